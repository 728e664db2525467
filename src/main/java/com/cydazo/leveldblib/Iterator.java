/*
 * Wraps a native leveldb iterator held as a long handle and passes that handle to a matching
 * native method for each call. Positioning calls (seekToFirst, seekToLast, next, prev) set where
 * the iterator sits, then valid(), getKey() and getValue() read it, and destroy() releases the
 * native side.
 */
package com.cydazo.leveldblib;

public class Iterator
{
    /**
     * Loads the native library named leveldb once, when the class is initialised, so the native
     * methods below can be bound.
     */
    static
    {
        System.loadLibrary("leveldb");
    }

    private long ptr_;

    public Iterator(long ptr)
    {
        this.ptr_ = ptr;
    }

    public void destroy()
    {
        destroyIt(ptr_);
    }

    private native void destroyIt(long ptr_);

    public void next()
    {
        next(ptr_);
    }

    private native void next(long ptr_);

    public void prev()
    {
        prev(ptr_);
    }

    private native void prev(long ptr_);

    public void seekToFirst()
    {
        seekToFirst(ptr_);
    }

    private native void seekToFirst(long ptr_);

    public void seekToLast()
    {
        seekToLast(ptr_);
    }

    private native void seekToLast(long ptr_);

    public boolean valid()
    {
        return valid(ptr_);
    }

    private native boolean valid(long ptr_);

    public byte[] getValue()
    {
        return value(ptr_);
    }

    private native byte[] value(long ptr_);

    public byte[] getKey()
    {
        return key(ptr_);
    }

    private native byte[] key(long ptr_);
}

/*
 * Java handle to a native LevelDB store: it loads the native library, opens the store by path and
 * passes byte-array keys and values to native calls. The pointer returned on opening is kept, and
 * every operation is skipped when it was zero.
 */
package com.cydazo.leveldblib;

import android.util.Log;

public class Db {
	
    private static final String TAG = "LEVELDBLIB";
    
    static {
        // Runs once, when the class is first used, before any native method can be called.
        System.loadLibrary("leveldb");
    }
    
    private long ptr_;
    private boolean status;
    
    public Db(String path) {
    	ptr_ = createDb(path);
    	status = (ptr_ != 0);
    	Log.d(TAG, "creating database: ptr = " + ptr_ + "; status = " + status + "; path = " + path);
    }
    
    public boolean getStatus() {
    	return status;
    }
    
    public void destroy() {
    	Log.d(TAG, "destroying database: ptr = " + ptr_ + "; status = " + status);
    	if (status) {
    		destroyDb(ptr_);
    	}
    }
    
    public Iterator newIterator() {
    	return (status) ? new Iterator(newIterator(ptr_)) : null;
    }
    
    public void put(byte[] key, byte[] value) {
    	if (status) {
    		put(ptr_, key, key.length, value, value.length);
    	}
    }
    
    public byte[] get(byte[] key) {
    	byte[] value = null;
    	if (status) {
    		value = get(ptr_, key, key.length);
    	}
    	// When the database failed to open, an empty array is returned instead of null.
    	return (status) ? value : new byte[0];
    }
    
    public void delete(byte[] key) {
    	if (status) {
    		delete(ptr_, key, key.length);
    	}
    }
    
    private native long createDb(String path);
    private native void destroyDb(long ptr);
    
    private native void put(long ptr, byte[] key, int key_length, byte[] value, int value_length);   
    private native byte[] get(long ptr, byte[] key, int key_length);   
    private native void delete(long ptr, byte[] key, int key_length);
    private native long newIterator(long ptr);

}

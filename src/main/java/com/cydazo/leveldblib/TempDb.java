/*
 * Makes a working copy of a leveldb directory in a sibling folder named tempdb, replacing any
 * earlier copy, and sets status to false if an IOException occurs. Both constructors skip
 * subdirectories and the LOCK file. The two-argument form can also leave .ldb table files empty
 * while copying CURRENT and the other files, and it deletes a directory named lost from the
 * source. getNewDir returns the copy's path only while status is true, and destroy deletes the
 * copy.
 */
package com.cydazo.leveldblib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class TempDb
{
    private boolean status = true;
    private String dir;
    private String dir2;

    public TempDb(String dir, boolean copyData)
    {
        this.dir = dir;
        // The copy sits beside the source, so for /x/world/db it is /x/world/tempdb.
        this.dir2 = new File(dir).getParentFile() + "/tempdb";

        try
        {
            File newDir = new File(dir2 + "/");
            if (newDir.exists())
            {
                // Deleting any earlier copy first keeps stale files from mixing with the new ones.
                FileManager.delete(newDir);
            }

            File oldDir = new File(dir);

            newDir.mkdirs();

            //Copy CURRENT file first when table data is left out
            if (!copyData)
            {
                File oldFile = new File(dir + "/CURRENT");
                File newFile = new File(dir2 + "/CURRENT");
                copyFile(oldFile, newFile);
            }

            File[] files = oldDir.listFiles();

            for (int i = 0; i < files.length; i++)
            {
                // This deletes the lost directory in the source itself, not in the copy, whatever
                // copyData is.
                if (("lost".equals(files[i].getName())) && (files[i].isDirectory()))
                {
                    FileManager.delete(files[i]);
                } else
                {
                    //Without table data, don't copy any ldb files but create empty ones so leveldb initialises
                    //properly
                    if (!copyData & (files[i].getName().endsWith(".ldb")))
                    {
                        File newFile = new File(dir2 + "/" + files[i].getName());
                        // Leaves a zero-length file with the same name in the copy.
                        newFile.createNewFile();
                    } else
                    {
                        if ((!files[i].isDirectory()) && (!files[i].getName().equals("LOCK")))
                        {
                            File newFile = new File(dir2 + "/" + files[i].getName());
                            copyFile(files[i], newFile);
                        }
                    }
                }
            }
        } catch (IOException e)
        {
            // An IOException stops the copy part-way, and files already written stay in tempdb.
            status = false;
        }
    }

    /**
     * Copies every plain file except LOCK, with no special handling for .ldb files or a lost
     * directory.
     */
    public TempDb(String dir)
    {
        this.dir = dir;
        this.dir2 = new File(dir).getParentFile() + "/tempdb";

        try
        {
            File tempDb2 = new File(this.dir2);

            if (tempDb2.exists()) FileManager.delete(tempDb2);
            File original = new File(dir);

            tempDb2.mkdirs();

            File[] files = original.listFiles();

            for (int i = 0; i < files.length; i++)
            {
                if ((!files[i].isDirectory()) && (!files[i].getName().equals("LOCK")))
                {
                    File newFile = new File(this.dir2 + "/" + files[i].getName());
                    copyFile(files[i], newFile);
                }
            }
        } catch (IOException e)
        {
            status = false;
        }
    }

    public boolean getStatus()
    {
        return status;
    }

    public String getNewDir()
    {
        // An empty string tells callers the copy failed.
        return status ? dir2 : "";
    }

    public void destroy()
    {
        try
        {
            File tempDb2 = new File(dir2);
            FileManager.delete(tempDb2);
        } catch (IOException e)
        {
            // A failed delete also clears status, so getNewDir returns an empty string afterwards.
            status = false;
        }
    }

    /**
     * The source file stays in place. Returns false if the source is missing or the target cannot
     * be created; errors during the copy propagate as IOException.
     */
    private boolean copyFile(File sourceFile, File destFile)
            throws IOException
    {
        if (!sourceFile.exists()) return false;
        if (!destFile.exists())
        {
            try
            {
                destFile.createNewFile();
            } catch (IOException e)
            {
                return false;
            }
        }
        FileChannel source = null;
        FileChannel destination = null;
        try
        {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            // Copies source.size() bytes from offset 0. Opening FileOutputStream truncates an
            // existing target, so an older file is overwritten.
            destination.transferFrom(source, 0L, source.size());
        } finally
        {
            // Closes the channels whether or not the transfer succeeded.
            if (source != null)
            {
                source.close();
            }
            if (destination != null)
            {
                destination.close();
            }
        }
        return true;
    }
}

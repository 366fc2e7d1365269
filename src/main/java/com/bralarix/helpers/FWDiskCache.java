/*
 * A file-backed string store with one shared instance. Each key is hashed with SHA-1 into a file
 * name inside the versioned folder. put writes the text as UTF-8, contains checks that the file
 * exists, and getString reads it back wrapped in a Snapshot. A failed read gives null; a failed
 * write is only logged.
 */
package com.bralarix.helpers;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

/**
 * Keeps text answers on disk under the app's cache folder, one file per key, in a folder per
 * version. The first call needs a context; later calls may pass null.
 */
public class FWDiskCache
{
    private static FWDiskCache instance;

    private final File directory;

    /**
     * Only the first call's context and version count. Later calls get the same instance whatever
     * they pass: cache(null, 2) after cache(ctx, 1) still uses http_1. A first call with a null
     * context throws.
     */
    public static synchronized FWDiskCache cache(Context context, int version)
    {
        if(instance == null)
            instance = new FWDiskCache(new File(context.getCacheDir(), "http_" + version));
        return instance;
    }

    private FWDiskCache(File directory)
    {
        this.directory = directory;
        directory.mkdirs();
    }

    public boolean contains(String key)
    {
        // Only says that the file exists; a later read of it may still fail.
        return fileFor(key).exists();
    }

    public Snapshot getString(String key)
    {
        try
        {
            // Reads the whole file at once as UTF-8. A missing or unreadable file gives null, not
            // an empty Snapshot.
            return new Snapshot(new String(Files.readAllBytes(fileFor(key).toPath()), StandardCharsets.UTF_8));
        }
        catch(IOException e)
        {
            return null;
        }
    }

    public synchronized void put(String key, String value)
    {
        // Made again in case the folder was removed, as the system may clear the cache folder.
        directory.mkdirs();
        // FileOutputStream replaces any existing file, so the latest answer for a url wins.
        try(FileOutputStream out = new FileOutputStream(fileFor(key)))
        {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Keys are URLs: the file name is their SHA-1 in hex.
     */
    private File fileFor(String key)
    {
        try
        {
            StringBuilder name = new StringBuilder();
            // Each byte becomes two hex digits, so every file name is 40 characters whatever the
            // key's length or characters.
            for(byte b : MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8)))
                name.append(String.format("%02x", b));
            return new File(directory, name.toString());
        }
        catch(Exception e)
        {
            // Any failure, including a null key, ends as an IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    public static class Snapshot
    {
        private final String value;

        Snapshot(String value)
        {
            this.value = value;
        }

        public String getString()
        {
            return value;
        }
    }
}

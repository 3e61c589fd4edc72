/*
 * Downloads a zip archive through a shared INetwork connection into rootPath plus resourceName,
 * then extracts its entries beside it, reporting stages and byte counts to a DownloadListener.
 * Control runs from downloadResource through the HTTP read loop to unpackFiles. The volatile
 * cancel flag, set by cancel from another thread, is polled before connecting, before reading and
 * after every chunk. On an I/O or network error or a cancel, the finally block closes streams and
 * removes the whole root directory through the recursive delete.
 */
package com.welberex.montezumahd.downloader;

import android.content.Context;

import com.welberex.montezumahd.network.INetwork;
import com.welberex.montezumahd.network.NetworkException;
import com.welberex.montezumahd.network.NetworkPool;
import com.welberex.montezumapartner.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ResourceDownloader
{

    /**
     * setTotal gets the HTTP content length, which is -1 when the server sends none, and
     * updateProgress gets the running byte count, not a percentage.
     */
    public interface DownloadListener
    {
        public static final int DOWNLOADING = 0;
        public static final int UNPACK = 1;

        abstract void updateMessage(int messageId, String message);

        abstract void updateProgress(int taskId, int progress);

        abstract void setTotal(int total);
    }

    protected volatile boolean cancel;
    protected final INetwork network;
    private static ResourceDownloader instance = null;

    private ResourceDownloader()
    {
        network = NetworkPool.getInstance().getNetwork();

    }

    public static ResourceDownloader getInstance()
    {
        // Created lazily on first call; the constructor takes its network from NetworkPool.
        if (instance == null)
        {
            instance = new ResourceDownloader();
        }
        return instance;
    }

    public boolean downloadResource(String url, String rootPath, String resourceName,
            DownloadListener listener, Context context)
    {
        // Clears any earlier cancel, so calling cancel before this method starts has no effect.
        cancel = false;
        File root = new File(rootPath);
        if (!root.mkdirs() && !root.exists())
        {
            return (false);
        }

        FileOutputStream out = null;
        HttpURLConnection httpConnection = null;
        InputStream in = null;
        File newFile = null;
        boolean needDelete = false;
        try
        {
            // rootPath is joined without a separator and so needs a trailing one: "/data/res/"
            // plus "pack.zip" gives "/data/res/pack.zip".
            newFile = new File(rootPath + resourceName);
            // A file already at that path makes the call fail without downloading.
            if (newFile.createNewFile())
            {
                out = new FileOutputStream(newFile);
            }
            else
            {
                return (false);
            }
            if (cancel)
            {
                needDelete = true;
                return (false);
            }
            listener.updateMessage(DownloadListener.DOWNLOADING, context.getResources().getString(R.string.connecting_string));
            // Holding the network's lock serializes this request with other code that locks the
            // same shared object.
            synchronized (network)
            {
                httpConnection = network.openConnection(url, new HashMap<String, String>(), 0, null, null);
                int contentLength = httpConnection.getContentLength();
                listener.setTotal(contentLength);
                in = httpConnection.getInputStream();
                int total = 0;

                byte[] buff = new byte[1024];
                int read = 0;
                listener.updateMessage(DownloadListener.DOWNLOADING, context.getResources().getString(R.string.download_string));
                if (cancel)
                {
                    needDelete = true;
                    return (false);
                }
                while ((read = in.read(buff)) >= 0)
                {
                    out.write(buff, 0, read);
                    // After three full 1024-byte reads and one of 200 bytes, progress reports
                    // 3272.
                    total += read;
                    listener.updateProgress(DownloadListener.DOWNLOADING, total);
                    if (cancel)
                    {
                        needDelete = true;
                        return (false);
                    }
                }
            }
            listener.updateMessage(DownloadListener.UNPACK, context.getResources().getString(R.string.unpack_string));
            // Unpacking runs outside the lock; a false result leaves the files in place, while an
            // IOException from it goes to the catch below and deletes the root.
            return (unpackFiles(rootPath, resourceName));
        }
        catch (IOException e)
        {
            e.printStackTrace();
            needDelete = true;
        }
        catch (NetworkException e)
        {
            e.printStackTrace();
            needDelete = true;
        }
        finally
        {
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                }
            }
            // Deletes all of rootPath, not only the downloaded file.
            if (needDelete && newFile.exists())
            {
                delete(rootPath);
            }
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                }
            }
            if (httpConnection != null)
            {
                httpConnection.disconnect();
            }
        }
        return (false);
    }

    /**
     * Deletes depth-first; a missing path counts as deleted, and the first child that cannot be
     * removed stops the walk and returns false, leaving the rest in place.
     */
    protected static boolean delete(String path)
    {
        boolean deleted = false;
        File f = new File(path);
        if (!f.exists())
        {
            deleted = true;
        }
        else if (f.isDirectory())
        {
            if (!path.endsWith(File.separator))
            {
                path += File.separator;
            }
            String files[] = f.list();
            for (String file : files)
            {
                if (!delete(path + file))
                {
                    return (deleted);
                }
            }
            deleted = f.delete();
        }
        else
        {
            deleted = f.delete();
        }
        return (deleted);
    }

    public void cancel()
    {
        // Takes effect only at the checkpoints in downloadResource; extraction keeps running once
        // started.
        cancel = true;
    }

    private boolean unpackFiles(String rootPath, String filename) throws IOException
    {
        ZipFile file = new ZipFile(rootPath + filename);
        try
        {
            String basePath = new File(rootPath + filename).getAbsoluteFile().getParentFile()
                    .getCanonicalPath();
            if (!basePath.endsWith(File.separator))
            {
                basePath += File.separator;
            }
            Enumeration<? extends ZipEntry> entries = file.entries();
            while (entries.hasMoreElements())
            {
                ZipEntry entry = entries.nextElement();
                if (entry.getName().equals(""))
                {
                    continue;
                }
                // Size 0 skips directory entries and also empty files, which are never created.
                if (entry.getSize() == 0)
                {
                    continue;
                }
                File newFile = new File(rootPath + entry.getName());
                // An entry such as "../x" resolves outside the archive's directory and stops
                // extraction with false, keeping files already written.
                if (!newFile.getCanonicalPath().startsWith(basePath))
                {
                    return (false);
                }
                // mkdirs returns false when the directories already exist, so only a still-missing
                // parent fails.
                if (!newFile.getParentFile().mkdirs())
                {
                    if (!newFile.getParentFile().exists())
                    {
                        return (false);
                    }
                }
                InputStream in = file.getInputStream(entry);
                // An existing target file also stops extraction with false.
                if (!newFile.createNewFile())
                {
                    return (false);
                }
                FileOutputStream out = new FileOutputStream(newFile);
                try
                {
                    byte[] buff = new byte[4096];
                    int read;
                    while ((read = in.read(buff)) >= 0)
                    {
                        out.write(buff, 0, read);
                    }
                }
                finally
                {
                    out.close();
                    in.close();
                }
            }
            return (true);
        }
        finally
        {
            // Closes the archive on every exit path, including early false returns.
            file.close();
        }
    }

    public boolean isCancel()
    {
        return cancel;
    }
}

package com.welberex.montezumahd.network;

import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Opens HTTP connections for the downloader.
 */
public interface INetwork
{
    /**
     * timeout is in milliseconds, 0 for none; a null method means GET and a null body sends
     * nothing.
     */
    HttpURLConnection openConnection(String url, Map<String, String> requestProperties, int timeout,
            String method, byte[] body) throws NetworkException;
}

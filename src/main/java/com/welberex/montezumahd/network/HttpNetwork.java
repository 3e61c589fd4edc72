/*
 * Opens an HttpURLConnection with the given timeout, method and headers. When a body is given, it
 * writes the body before returning. Any IOException along the way is rethrown as a
 * NetworkException.
 */
package com.welberex.montezumahd.network;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * INetwork on java.net.URL; the caller reads the response.
 */
public class HttpNetwork implements INetwork
{
    public HttpURLConnection openConnection(String url, Map<String, String> requestProperties,
            int timeout, String method, byte[] body) throws NetworkException
    {
        try
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // One timeout value bounds both connecting and each read.
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod(method != null ? method : "GET");
            // The map is iterated directly, so callers pass an empty map, not null, when there are
            // no headers.
            for (Map.Entry<String, String> property : requestProperties.entrySet())
            {
                connection.setRequestProperty(property.getKey(), property.getValue());
            }
            if (body != null)
            {
                connection.setDoOutput(true);
                // getOutputStream connects, so the request goes out here and the caller only reads
                // the response.
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            return (connection);
        }
        catch (IOException e)
        {
            throw new NetworkException(e);
        }
    }
}

/*
 * Wraps any cause, such as HttpNetwork's IOException, in one checked exception type.
 */
package com.welberex.montezumahd.network;

/**
 * A connection that could not be opened or sent.
 */
public class NetworkException extends Exception
{
    private static final long serialVersionUID = 1L;

    public NetworkException(Throwable cause)
    {
        super(cause);
    }
}

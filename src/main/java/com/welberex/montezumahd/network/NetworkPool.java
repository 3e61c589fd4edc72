/*
 * Creates one NetworkPool on the first getInstance call. That pool holds a single HttpNetwork,
 * which every getNetwork call returns.
 */
package com.welberex.montezumahd.network;

/**
 * Singleton that hands out the app's one INetwork.
 */
public class NetworkPool
{
    private static NetworkPool instance = null;
    private final INetwork network = new HttpNetwork();

    public static NetworkPool getInstance()
    {
        if (instance == null)
        {
            instance = new NetworkPool();
        }
        return instance;
    }

    public INetwork getNetwork()
    {
        return network;
    }
}

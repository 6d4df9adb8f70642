package com.garsadex.ssl.l3vpn.service;

/**
 * Result of opening the tun interface: its file descriptor, -1 when it could not be opened.
 */
public class TunOpenResult
{
    /**
     * The descriptor belongs to the service's tun; closing the tun invalidates it.
     */
    private int mFd;

    public TunOpenResult(int fd)
    {
        mFd = fd;
    }

    public int getFd()
    {
        return mFd;
    }
}

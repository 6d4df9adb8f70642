package com.garsadex.ssl.l3vpn.service;

/**
 * Login state of the vpn service as exchanged with native code; LOGIN_STATE_LAST is a sentinel,
 * not a real state.
 */
public enum LoginState
{
    /**
     * The int values cross into native code, so they must stay as they are.
     */
    LOGIN_STATE_OFFLINE(0), LOGIN_STATE_ONLINE(1), LOGIN_STATE_LAST(2);

    private int m_value;

    private LoginState(int value)
    {
        m_value = value;
    }

    public int intValue()
    {
        return m_value;
    }
}

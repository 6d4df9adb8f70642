package com.garsadex.ssl.l3vpn.service;

/**
 * One entry of the access-control list handed to native code (VpnServiceManager.nativeUpdateAclist);
 * nothing in this build fills such a list.
 */
public class AllowType
{
}

/*
 * Static helpers for checking connectivity and for deriving a host address and port from a base
 * URL. getFwknopIP uses isIP to return a dotted IPv4 literal unchanged. Otherwise it resolves the
 * host through parseHostGetIPAddress and takes the first address. getFwknopPort fills in a default
 * port from the scheme when the URL names none. The helpers share no state, and resolution or
 * parsing failures come back as an empty string, -1, null or false.
 */
package com.dravevo.redcore.lib.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetTool {

    //判断是否有网络连接
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = null;
            if (mConnectivityManager != null) {
                mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            }
            if (mNetworkInfo != null) {
                // A null context, a null manager or no active network each lead to false, so true
                // needs an active network that reports itself available.
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    public static String getFwknopIP(String baseUrl) {

        Uri theURI = Uri.parse(baseUrl);
        if (null != theURI) {
            String host = theURI.getHost();
            if (!TextUtils.isEmpty(host)) {
                if (isIP(host)) {
                    return host;
                } else {
                    String[] address = parseHostGetIPAddress(host);
                    if (null != address && address.length > 0) {
                        return address[0];
                    }
                }
            }
        }
        // The empty string covers a URL without a host and a name that resolves to nothing.
        return "";
    }

    public static int getFwknopPort(String baseUrl) {

        Uri theURI = Uri.parse(baseUrl);
        if(null != theURI) {
            int port = theURI.getPort();
            if (-1 == port) {
                String scheme = theURI.getScheme();
                if (!TextUtils.isEmpty(scheme)) {
                    if (scheme.equals("http")) {
                        return 80;
                    } else if (scheme.equals("https")) {
                        return 443;
                    }
                }
            }
            return port;
        }
        return -1;
    }

    public static String[] parseHostGetIPAddress(String host) {
        try {
            String[] SocketHostAddresses = null;
            // Each resolved address is turned into its text form, keeping the order the resolver
            // returned.
            InetAddress[] addrs = InetAddress.getAllByName(host);
            if (null != addrs && addrs.length > 0) {
                SocketHostAddresses = new String[addrs.length];
                for (int i=0;i<addrs.length;i++) {
                    SocketHostAddresses[i] = addrs[i].getHostAddress();
                }
            }
            return SocketHostAddresses;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            // An unknown host yields null, which getFwknopIP handles the same way as an empty
            // result.
            return  null;

        }
    }
    public static boolean isIP(String theInput) {
        // Requiring indexOf greater than zero means the first dot must come after the first
        // character.
        if(theInput.indexOf(".") > 0) {
            String addrs[] = theInput.split("\\.");
            if (addrs.length == 4) {
                for(String addr : addrs) {
                    int i = 0;
                    try {
                        i = Integer.parseInt(addr);
                    }catch (Exception ex) {
                        return false;
                    }
                    if (i < 0 || i > 255) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }
}

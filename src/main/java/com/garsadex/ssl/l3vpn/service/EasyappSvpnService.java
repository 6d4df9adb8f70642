/*
 * Bridges Android's VpnService lifecycle to VpnServiceManager: start, revoke and destroy events go
 * to the manager singleton, and the manager opens, protects and closes the tun through the
 * IManager object this service passes along. The tun descriptor lives in mTun, and open and close
 * are synchronized on the service, so at most one tun is held at a time.
 */
package com.garsadex.ssl.l3vpn.service;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Pair;

import com.garsadex.bugreport.logger.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The Android vpn service of the L3VPN tunnel. It only owns the tun interface, which it hands to
 * VpnServiceManager (its ICallback) as an IManager; VpnServiceManager drives the native engine.
 * Start it with the extras VpnServiceManager.LAUNCH_TYPE_KEY (LaunchMode) and
 * VpnServiceManager.LOGIN_STATE_KEY (LoginState).
 */
public class EasyappSvpnService extends VpnService
{
    private static final String TAG = "EasyappSvpnService";

    public interface ICallback
    {
        void onServiceStart(IManager service, LaunchMode mode, LoginState lState);

        void onServiceRevoke(IManager service);

        void onServiceStop();
    }

    public interface IManager
    {
        TunOpenResult openTunnel(TunConfig config);

        boolean protect(int fd);

        void closeTunnel();

        void stopVpnService();
    }

    private ParcelFileDescriptor mTun;

    /**
     * One instance for the life of the service, so the manager gets the same object in each
     * callback and can compare it across start, revoke and stop.
     */
    private final IManager mManager = new IManager()
    {
        @Override
        public TunOpenResult openTunnel(TunConfig config)
        {
            try
            {
                return EasyappSvpnService.this.openTunnel(config);
            }
            catch (UnknownHostException e)
            {
                Log.error(TAG, "tun config has a bad address", e);
                // A bad address in the config gives fd -1, the same result as a missing
                // permission, so the caller has a single failure value to check.
                return new TunOpenResult(-1);
            }
        }

        @Override
        public boolean protect(int fd)
        {
            return EasyappSvpnService.this.protect(fd);
        }

        @Override
        public void closeTunnel()
        {
            EasyappSvpnService.this.closeTunnel();
        }

        @Override
        public void stopVpnService()
        {
            // onDestroy closes the tunnel again; closeTunnel returns at once when mTun is null, so
            // the second call does nothing.
            closeTunnel();
            stopSelf();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // With no intent there is no mode or state to pass on, so the service stops instead of
        // calling the manager.
        if (null == intent)
        {
            Log.warn(TAG, "restarted without intent, stop.");
            stopSelf();
            return START_NOT_STICKY;
        }
        LaunchMode mode = (LaunchMode) intent.getSerializableExtra(VpnServiceManager.LAUNCH_TYPE_KEY);
        LoginState lState = (LoginState) intent.getSerializableExtra(VpnServiceManager.LOGIN_STATE_KEY);
        // Missing extras default to NET_TYPE_VPN and LOGIN_STATE_ONLINE.
        if (null == mode)
        {
            mode = LaunchMode.NET_TYPE_VPN;
        }
        if (null == lState)
        {
            lState = LoginState.LOGIN_STATE_ONLINE;
        }
        VpnServiceManager.getInstance().onServiceStart(mManager, mode, lState);
        // The system will not recreate the service after killing it; a new start must come from
        // the manager.
        return START_NOT_STICKY;
    }

    @Override
    public void onRevoke()
    {
        // The manager hears of the revoke before super.onRevoke stops the service; onDestroy then
        // closes the tun.
        VpnServiceManager.getInstance().onServiceRevoke(mManager);
        super.onRevoke();
    }

    @Override
    public void onDestroy()
    {
        // The tun is closed before the manager is told, so the manager never sees a stopped
        // service with an open descriptor.
        closeTunnel();
        VpnServiceManager.getInstance().onServiceStop();
        super.onDestroy();
    }

    // addresses are numeric, so InetAddress.getByName does no lookup
    private synchronized TunOpenResult openTunnel(TunConfig config) throws UnknownHostException
    {
        Builder builder = new Builder();
        // The tun gets one host address (/32); the routes decide which traffic enters it.
        builder.addAddress(InetAddress.getByName(config.virIp), 32);
        if (null != config.routes)
        {
            for (Pair<String, String> route : config.routes)
            {
                builder.addRoute(InetAddress.getByName(route.first), Integer.parseInt(route.second));
            }
        }
        if (null != config.dnsServer)
        {
            for (String dns : config.dnsServer)
            {
                if (!TextUtils.isEmpty(dns))
                {
                    builder.addDnsServer(InetAddress.getByName(dns));
                }
            }
        }
        builder.setMtu(config.mtu);
        builder.setSession(config.description);

        // allowed and disallowed apps cannot be mixed; the white list wins. An empty entry stands
        // for "no app" and is skipped.
        boolean allowed = false;
        // allowed turns true only once a package is really added. Example: whiteList ["", "a.b"
        // not installed] leaves it false, so the black list applies; if that is null as well,
        // every app uses the tunnel.
        if (null != config.whiteList)
        {
            for (String pkg : config.whiteList)
            {
                if (TextUtils.isEmpty(pkg))
                {
                    continue;
                }
                try
                {
                    builder.addAllowedApplication(pkg);
                    allowed = true;
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    Log.warn(TAG, "white app not installed: " + pkg);
                }
            }
        }
        if (!allowed && null != config.blackList)
        {
            for (String pkg : config.blackList)
            {
                if (TextUtils.isEmpty(pkg))
                {
                    continue;
                }
                try
                {
                    builder.addDisallowedApplication(pkg);
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    Log.warn(TAG, "black app not installed: " + pkg);
                }
            }
        }

        // Releases the previous descriptor first, so reopening does not leave the old tun open and
        // mTun holds only the new one.
        closeTunnel();
        mTun = builder.establish();
        // establish returns null when the app has no vpn permission.
        if (null == mTun)
        {
            Log.error(TAG, "establish tun failed, vpn permission missing.");
            return new TunOpenResult(-1);
        }
        // The descriptor stays owned by mTun; only closeTunnel closes it.
        return new TunOpenResult(mTun.getFd());
    }

    private synchronized void closeTunnel()
    {
        if (null == mTun)
        {
            return;
        }
        try
        {
            mTun.close();
        }
        catch (IOException e)
        {
            Log.error(TAG, "close tun failed", e);
        }
        // Cleared even when close fails, so the next call does not try the same descriptor again.
        mTun = null;
    }
}

/*
 * Bridges Java and the native svpnservice library for a layer-3 VPN. A single shared instance
 * receives tunnel-service lifecycle callbacks through EasyappSvpnService.ICallback, starts and
 * stops the native proxy, and offers tunnel helpers such as openTunnel and protect. Runtime
 * configuration is built as a CRLF-separated key:value string from SystemConfiguration,
 * ResourceManager and related singletons, and is pushed to native code on start and on each
 * accepted login-state change. Status values from dispatchVpnStatusChangedEvent are fanned out to
 * weakly held listeners. The service counts as running only while a tunnel manager is set and the
 * launch mode is not LAUNCH_TYPE_LAST, and most operations return early otherwise.
 */
package com.garsadex.ssl.l3vpn.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.LineSelectionModel;
import com.garsadex.ssl.GarsadexAuthManager;
import com.garsadex.ssl.l3vpn.service.networkInfo.IPacketInfoListener;
import com.garsadex.ssl.l3vpn.service.networkInfo.NetworkInterceptInfoModel;
import com.garsadex.ssl.l3vpn.service.networkInfo.PacketInfo;
import com.garsadex.ssl.service.setting.ResourceManager;
import com.garsadex.ssl.service.setting.SettingManager;
import com.garsadex.ssl.service.setting.SystemConfiguration;
import com.garsadex.ssl.service.utils.AndroidDnsServer;
import com.garsadex.ssl.service.utils.RomUtils;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Vpn service manager;
 * 
 */
@SuppressLint("NewApi")
public class VpnServiceManager implements EasyappSvpnService.ICallback
{
    private static String TAG = "VpnServiceManager";

    /**
     * The library is loaded during class initialization, so the native methods below can link
     * before any instance exists.
     */
    static
    {
        System.loadLibrary("svpnservice");
    }

    public static final String LOGIN_STATE_KEY = "vpnservice.launch.loginstate";
    public static final String LAUNCH_TYPE_KEY = "vpnservice.launch.nettype";

    /**
     * Main-looper handler; shutDownTunnel posts its logout step here so that step runs on the main
     * thread whatever thread called it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public native void nativeExit();

    public native void nativeNetworkChanged(boolean connectflag);

    private native void nativeUpdateState(int state);

    private native int nativeSetRunTimeInfo(String key, String info);

    private native void nativeUpdateRuntimeInfo(String info);

    private native void nativeUpdateAclist(List<AllowType> allowlist);

    private native void nativeUpdateRclist(List<ResType> rclist);

    private native void nativeUpdateAclEnable(int enable);

    private native int nativeRestartTun();

    private native boolean nativeStartProxy(int launchMode, int lState, String runtimeInfo,
                                            String workPath);

    private native void nativeStopProxy();

    /**
     * Returns a handle that startCapturePacket keeps in mCapturePtr; a result of 0 is treated as a
     * failed start.
     */
    private native long nativeStartCapturePacket(String outputPath,
                                                 int maxbufferSize,
                                                 long maxPacketSize,
                                                 long maxCaptureTime,
                                                 boolean tcpInclude);

    private native int nativeStopCapturePacket(long capturePtr);

    private native boolean nativeIsCaptureComplete(long capturePtr);

    private LoginState mState;
    /**
     * Current launch mode; LAUNCH_TYPE_LAST means no service is running, which checkServiceRunning
     * relies on.
     */
    private LaunchMode mMode;

    private Context mAppContext = null;
    private VpnConfigUtil mConfigUtil;

    /**
     * Becomes true once init has stored the application context; isInit reports it.
     */
    private AtomicBoolean mIsInit = new AtomicBoolean(false);

    // callback list
    private ArrayList<WeakReference<IVpnStatusChangedListener>> mList = new ArrayList<WeakReference<IVpnStatusChangedListener>>();

    /**
     * Last status passed to dispatchVpnStatusChangedEvent, reset to NONE when the tunnel is closed
     * or the service stops.
     */
    private VpnStatus mVpnStatus = VpnStatus.VPN_STATUS_NONE;
    /**
     * Mode from before the latest start; onUpdateNetPolicy restarts the tun device only when this
     * is not LAUNCH_TYPE_LAST.
     */
    private LaunchMode mLastMode;
    
    /**
     * Native capture handle, where 0 means no capture is active; every read and write except the
     * final return in startCapturePacket happens under mCaptureLock.
     */
    private long mCapturePtr = 0;
    private Object mCaptureLock = new Object();

    // singleton
    private VpnServiceManager()
    {
        // Both modes and the state start at their LAST values, so checkServiceRunning stays false
        // until onServiceStart sets a real mode.
        mVpnStatus = VpnStatus.VPN_STATUS_NONE;
        mMode = LaunchMode.LAUNCH_TYPE_LAST;
        mState = LoginState.LOGIN_STATE_LAST;
        mLastMode = LaunchMode.LAUNCH_TYPE_LAST;
        mConfigUtil = new VpnConfigUtil();
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and JVM
     * class-initialization locking makes it a single shared instance.
     */
    private static final class VpnServiceManagerHolder
    {
        public static final VpnServiceManager INSTANCE = new VpnServiceManager();
    }

    public static final VpnServiceManager getInstance()
    {
        return VpnServiceManagerHolder.INSTANCE;
    }

    /**
     * Stores the application context rather than the one passed in. It must be set before
     * onServiceStart, which reads its files directory, and before the tunnel configs and
     * getDnsServerFromJava, which pass it on.
     */
    public void init(Context context)
    {
        mAppContext = context.getApplicationContext();
        mIsInit.set(true);
    }

    public Boolean isInit()
    {
        return mIsInit.get();
    }

    /**
     * Saves the flag as the "shutdown_state" global setting, then forces the OFFLINE login state
     * whichever value was passed.
     */
    public synchronized void setShutDownStatus(boolean shutDown)
    {
        SettingManager.getInstance().setGlobalValue("shutdown_state", shutDown);
        updateLoginState(LoginState.LOGIN_STATE_OFFLINE);
    }

    public synchronized void networkChanged(boolean isconnect)
    {
        nativeNetworkChanged(isconnect);
    }

    /**
     * A null key or info is ignored, and the native result code is discarded.
     */
    public void setRunTimeInfo(String key, String info)
    {
        if (null == key || null == info)
        {
            return;
        }

        nativeSetRunTimeInfo(key, info);
    }

    /**
     * LOGIN_STATE_LAST is rejected as a target. For other states the runtime info is pushed before
     * the new state, so native code already holds the refreshed info when it receives that state.
     */
    public void updateLoginState(LoginState lState)
    {
        Log.info(TAG, "current mode is " + mMode.name() + "; current state is " + mState.name()
                      + "; new state is " + lState.name());

        if (lState == LoginState.LOGIN_STATE_LAST)
        {
            Log.info(TAG, "update launch mode failed, invalid launch mode.");
            return;
        }

        // An ONLINE request is preceded by an OFFLINE update, so native code receives OFFLINE then
        // ONLINE even when it was already ONLINE.
        if (LoginState.LOGIN_STATE_ONLINE == lState)
        {
            // update offline first
            nativeUpdateState(LoginState.LOGIN_STATE_OFFLINE.intValue());
        }
        // set current state;
        mState = lState;
        // update runtimeinfo
        updateRunTimeInfo();
        // update states
        nativeUpdateState(lState.intValue());
    }

    /**
     * Acts only while the service is running. It restarts the tun device when mLastMode is set,
     * then sends IPRcManager's L3 VPN resource list to native code if one is returned.
     */
    public void onUpdateNetPolicy()
    {
        Log.info(TAG, "onUpdateNetPolicy");
        if (!checkServiceRunning())
        {
            Log.info(TAG, "service is not running");
            return;
        }
        
        if (mLastMode != LaunchMode.LAUNCH_TYPE_LAST) {
        	onRestartTun();
        }
        
        List<ResType> reslist = IPRcManager.getInstance().getL3vpnResources();
        if (null != reslist)
        {
            nativeUpdateRclist(reslist);
        }

    }

    /**
     * Asks native code to rebuild the tun device; the returned code is ignored.
     */
    public void onRestartTun()
    {
        if (!checkServiceRunning())
        {
            Log.info(TAG, "service is not running");
            return;
        }

        Log.info(TAG, "restart tun!!");
        nativeRestartTun();
    }

    /**
     * Sends the string built by getRuntimeInfo; updateLoginState calls this before sending the new
     * state.
     */
    private void updateRunTimeInfo()
    {
        Log.info(TAG, "update runtime info");
        nativeUpdateRuntimeInfo(getRuntimeInfo());
    }

    // implement EasyappSvpnService.ICallback
    private EasyappSvpnService.IManager mTunManager = null;

    /**
     * The manager reference is replaced before anything else, even when the call is rejected for a
     * mode mismatch.
     */
    @Override
    public void onServiceStart(EasyappSvpnService.IManager service,
                               LaunchMode mode,
                               LoginState lState)
    {
        mTunManager = service;
        // When already running, only the login state is updated, and a mode different from the
        // running one is refused.
        if (checkServiceRunning())
        {
            if (mMode != mode)
            {
                Log.error(TAG, "invalid mode!!");
                return;
            }

            updateLoginState(lState);
        }
        else
        {
            Log.info(TAG, "start service mode is " + mode.name() + "; state is " + lState.name()
                          + ";");
            // Trace of a fresh start: after a stop mMode is LAUNCH_TYPE_LAST, so mLastMode becomes
            // LAST. onUpdateNetPolicy then skips the tun restart and only pushes resources.
            // Setting mLastMode to mMode afterwards makes later policy updates restart the tun
            // device.
            mLastMode = mMode;
            mMode = mode;
            mState = lState;
            onUpdateNetPolicy();
            mLastMode = mMode;
            // The native proxy uses the app's private files directory as its working path.
            String canonicalPath = mAppContext.getFilesDir().getAbsolutePath();
            // A failed start is reported to listeners as DISCONNECTED with error code 31, through
            // the same path that native status events use.
            if (!nativeStartProxy(mMode.intValue(), mState.intValue(), getRuntimeInfo(),
                                  canonicalPath))
            {
                // report failed message;
                dispatchVpnStatusChangedEvent(VpnStatus.VPN_STATUS_DISCONNECTED.intValue(), 31);
            }
            Log.info(TAG, "nativeStartProxy end." + Log.getTimestamp());
        }
    }

    /**
     * Closes the tunnel through the manager and stops the whole service. It then calls
     * onPermissionRevoke on each listener still reachable; cleared references are skipped but stay
     * in the list.
     */
    @Override
    public void onServiceRevoke(EasyappSvpnService.IManager service)
    {
        Log.info(TAG, "Tunnel service revoke");
        if (mTunManager != null)
        {
            mTunManager.closeTunnel();
        }
        stopService();

        synchronized (mList)
        {
            Iterator<WeakReference<IVpnStatusChangedListener>> it = mList.iterator();
            while (it.hasNext())
            {
                WeakReference<IVpnStatusChangedListener> wl = it.next();
                if (null != wl)
                {
                    IVpnStatusChangedListener listener = wl.get();
                    if (null != listener)
                    {
                        listener.onPermissionRevoke();
                    }
                }
            }
        }
    }

    /**
     * Resets only local fields; native code is not told, and mState and mLastMode keep their
     * values.
     */
    @Override
    public void onServiceStop()
    {

        mVpnStatus = VpnStatus.VPN_STATUS_NONE;
        mTunManager = null;
        mMode = LaunchMode.LAUNCH_TYPE_LAST;
    }

    public LaunchMode getLaunchMode()
    {
        return mMode;
    }

    /**
     * Removing any existing entry first keeps one listener from being registered twice. Only a
     * weak reference is stored, so a listener with no other strong reference can be collected and
     * is then skipped during dispatch.
     */
    public void registerListener(IVpnStatusChangedListener listener)
    {
        if (null == listener)
        {
            throw new IllegalArgumentException("registerListener is null, invalid arugment.");
        }

        // unregister listener first
        unregisterListener(listener);

        synchronized (mList)
        {
            WeakReference<IVpnStatusChangedListener> r = new WeakReference<IVpnStatusChangedListener>(listener);
            mList.add(r);
        }
    }

    /**
     * Removes the first entry whose referent is this same instance (an identity check, not
     * equals); an unknown listener leaves the list unchanged.
     */
    public void unregisterListener(IVpnStatusChangedListener listener)
    {
        if (null == listener)
        {
            throw new IllegalArgumentException("unregisterListener is null, invalid arugment.");
        }
        synchronized (mList)
        {
            Iterator<WeakReference<IVpnStatusChangedListener>> it = mList.iterator();
            while (it.hasNext())
            {
                WeakReference<IVpnStatusChangedListener> wl = it.next();
                if (wl.get() == listener)
                {
                    it.remove();
                    break;
                }
            }
        }

    }

    /**
     * closeTunnel acts only while mTunManager and a non-LAST mode are set, so it must run before
     * both are cleared here. The native proxy is stopped before the platform VPN service.
     */
    public void stopService()
    {
        // stop VPN service
        closeTunnel();
        Log.info(TAG, "stop vpn service!");
        nativeStopProxy();
        if (null != mTunManager)
        {
            mTunManager.stopVpnService();
        }
        mTunManager = null;
        mMode = LaunchMode.LAUNCH_TYPE_LAST;
    }

    /**
     * Does nothing when the service is not running. Otherwise it closes the tunnel and resets the
     * status to NONE, leaving the mode and manager in place.
     */
    public void closeTunnel()
    {
        if (!checkServiceRunning())
        {
            Log.info(TAG, "service is not running,cannot stop");
            return;
        }

        Log.info(TAG, "close tunnel!");
        mTunManager.closeTunnel();
        mVpnStatus = VpnStatus.VPN_STATUS_NONE;
    }

    /**
     * Returns at once when not running; the logout itself is deferred to the main thread.
     */
    public synchronized void shutDownTunnel()
    {
        if (!checkServiceRunning())
        {
            Log.warn(TAG, "L3Vpn is already not running!shutDownTunnel returned.");
            return;
        }

        // call vpnLogout() on the main thread
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                Log.info(TAG, "ShutdownTunnel,stop KeepLiveService,GarsadexAuthManager vpnLogout");
                // Checked again because the service may have stopped between posting and running
                // this runnable.
                if (getInstance().checkServiceRunning())
                {
                    GarsadexAuthManager.getInstance().vpnLogout();
                }
            }
        });
    }

    /**
     * Session id as currently held by SystemConfiguration.
     */
    public String getSession()
    {
        return SystemConfiguration.getInstance().getSessionId();
    }

    /**
     * Failures are only logged, and the caller gets no result.
     */
    public void protect(int socketfd)
    {
        if (mTunManager == null)
        {
            Log.error(TAG, "protect fd failed, mTunManager is NULL! fd = " + socketfd);
        }
        else
        {
            if (!mTunManager.protect(socketfd))
            {
                Log.error(TAG, "protect fd failed! fd = " + socketfd);
            }
        }
    }

    /**
     * Returns the tun file descriptor, or -1 for an empty uri or any failure. When isolation is
     * enabled the config comes from createIsolationConfig, otherwise from createVpnConfig.
     */
    public int openTunnel(String uri)
    {
        if (TextUtils.isEmpty(uri))
        {
            return -1;
        }

        Log.info(TAG, "open tunnel, host =  " + uri);

        TunConfig config;
        int fd = -1;
        // Any exception from building the config or opening the tunnel is logged and leaves fd at
        // -1.
        try
        {

            if (isIsolationEnable())
            {
                config = mConfigUtil.createIsolationConfig(uri);
            }
            else
            {
                config = mConfigUtil.createVpnConfig(uri);
            }

            TunOpenResult openRet = mTunManager.openTunnel(config);

            fd = openRet.getFd();

        }
        catch (Exception e)
        {
            Log.error(TAG, "open Tunnel Fail, ", e);
        }

        // report statistics info for open tunnel
        if (fd >= 0)
        {
            Log.info(TAG, "opt_l3vpn_open_tunnel_success");
        }
        else
        {
            Log.info(TAG, "opt_l3vpn_open_tunnel_failed");
        }

        Log.info(TAG, "open tunnel finish, fd = " + fd);

        return fd;
    }

    /**
     * Only PACKET_EVENT_GET_APPINFO is acted on, by forwarding the packet info to
     * NetworkInterceptInfoModel; other types are logged and dropped.
     */
    public void dispatchPacketEvent(int eType, PacketInfo info)
    {
        Log.info(TAG, "PacketInfo : source: " + info.srcHost + ":" + info.srcPort + ";dest :"
                      + info.host + ":" + info.port + ";uid is " + info.uid);

        if (eType == PacketEvent.PACKET_EVENT_NONE.intValue())
        {
            Log.info(TAG, "eType is invalid arugment.");
        }
        else if (eType == PacketEvent.PACKET_EVENT_GET_APPINFO.intValue())
        {
            showAndSaveNetinfo(info);
        }
        else
        {
            Log.info(TAG, "not supported.");
        }
    }

    private void showAndSaveNetinfo(PacketInfo info)
    {
        IPacketInfoListener listener = NetworkInterceptInfoModel.getInstance();
        if (null != listener)
        {
            listener.onPacketInfoCallback(info);
        }
    }

    // used to send socket vpnservice status to UI or monitor;
    public void dispatchVpnStatusChangedEvent(int status, int errcode)
    {
        Log.info(TAG, "current states is " + status);

        // ValueOf throws IllegalArgumentException for any int outside 0 to 4, including -1. Such a
        // status leaves mVpnStatus unchanged and reaches no listener.
        VpnStatus mstatus = VpnStatus.ValueOf(status);
        mVpnStatus = mstatus;
        switch (mstatus) {
        case VPN_STATUS_INIT:
            Log.info(TAG, "opt_l3vpn_init");
            break;
        case VPN_STATUS_CONNECTED:
            Log.info(TAG, "opt_l3vpn_event_tunnel_connect");
            break;
        case VPN_STATUS_RECONNECTING:
            Log.info(TAG, "opt_l3vpn_event_tunnel_reconnecting");
            break;
        case VPN_STATUS_DISCONNECTED:
            handleDisconnectedErrcode(errcode);
            break;
        default:
            break;
        }
        // Listeners run on the caller's thread while mList is locked and after mVpnStatus is
        // updated, so getmVpnStatus already returns the new status inside a callback.
        synchronized (mList) {
            Iterator<WeakReference<IVpnStatusChangedListener>> it = mList
                    .iterator();
            while (it.hasNext()) {
                WeakReference<IVpnStatusChangedListener> wl = it.next();
                if (null != wl) {
                    IVpnStatusChangedListener listener = wl.get();
                    if (null != listener) {
                        listener.onVpnStatusChanged(mstatus, errcode);
                    }
                }
            }
        }
    }

    /**
     * Only logs: two error codes get their own tag, and any other is logged with its number.
     */
    private void handleDisconnectedErrcode(int errcode) {
        switch (errcode) {
        case 12:
            Log.info(TAG, "opt_l3vpn_tunnel_stop");
            break;
        case 8:
            Log.info(TAG, "opt_l3vpn_event_timeout");
            break;
        default:
            Log.info(TAG, "opt_l3vpn_event_error " + errcode);
            break;
        }
    }

    /**
     * Requires both a tunnel manager and a launch mode other than LAUNCH_TYPE_LAST; stopService
     * and onServiceStop clear both.
     */
    public boolean checkServiceRunning()
    {
        return (null != mTunManager) && (mMode != LaunchMode.LAUNCH_TYPE_LAST);
    }

    /**
     * Emits CRLF-ended key:value lines in this order: Domain; Host and Port (left out when there
     * is no VpnInfo); filter; data with ip-to-dns entries; dnsserver; L3VPN; L3VPNENG; GMVERSION;
     * SSL; EMMLine; and Candidate. Candidate has no trailing CRLF.
     */
    private String getRuntimeInfo()
    {
        SystemConfiguration config = SystemConfiguration.getInstance();
        SystemConfiguration.VpnInfo vpnInfo = config.getVpnInfo();
        StringBuffer runtime = new StringBuffer();
        runtime.append("Domain:");
        runtime.append(config.getVpnDomain());
        runtime.append("\r\n");

        if (null != vpnInfo)
        {
            runtime.append("Host:");
            runtime.append(vpnInfo.getHost());
            runtime.append("\r\n");

            runtime.append("Port:" + vpnInfo.getPort() + "\r\n");

        }else
        {
            Log.error(TAG, "getRuntimeInfo vpnInfo is null!");
        }
        

        // Without DNS info, the filter, data, ip-to-dns and dnsserver parts are all left out.
        Map<String, String> runinfo = ResourceManager.getInstance().getDnsInfo();
        if (null != runinfo)
        {
            
            String str = runinfo.get("filter");
            if (null != str)
            {
                runtime.append("filter:");
                runtime.append(str);
                runtime.append("\r\n");
            }
            String data = runinfo.get("data");
            if (null != data)
            {
                // Colons in the data value become '#', so "a:b" is written as "data:a#b". No CRLF
                // follows yet, because ip-to-dns entries continue on the same line.
                data = data.replace(':', '#');
                runtime.append("data:" + data);
            }
            List<Map<String, Object>> dnsmaplist = NetworkWhiteListParser.getInstance().getIp2Dns();
            for (int i = 0; i < dnsmaplist.size(); i++) {
            	Map<String, Object> map = dnsmaplist.get(i);
            	Iterator<String> iter = map.keySet().iterator();
            	while (iter.hasNext()) {
            		String key = iter.next();
            		List<String> values = (List<String>) map.get(key);
            		for (int j = 0; j < values.size(); j++) {
            			// The ip-to-dns entries follow the data value as "-1_key_value" items
            			// separated by ';', and the first one writes the "data:" key when no data
            			// was present. For example, key "a" with values ["x","y"] and no data
            			// gives "data:-1_a_x;-1_a_y".
            			if (data == null) {
            				runtime.append("data:-1_" + key + "_" + values.get(j));
            				data = "";
            			} else {
            				runtime.append(";-1_" + key + "_" + values.get(j));
            			}
            		}
            	}
            }
            // Ends the data line; with neither data nor any ip-to-dns entry, this adds an empty
            // line.
            runtime.append("\r\n");
            
            // dnsserver list
            String dnsserver = runinfo.get("dnsserver");
            if (null != dnsserver)
            {
                runtime.append("dnsserver:");
                runtime.append(dnsserver);
                runtime.append("\r\n");
            }
        }

        // add cipher suite for multiple cipher;
        String l3vpnCipher = config.getLinkCipher("L3VPN");
        if (null != l3vpnCipher)
        {
            runtime.append("L3VPN:");
            runtime.append(l3vpnCipher);
            runtime.append("\r\n");
        }

        // add engin version for multiple engin version
        String l3vpnEng = config.getEnginValue("L3VPN");
        if (null != l3vpnEng)
        {
            runtime.append("L3VPNENG:");
            runtime.append(l3vpnEng);
            runtime.append("\r\n");
        }

        // add gm version for L3Vpn;
        String gmVersion = config.getGMVersion();
        if (null != gmVersion)
        {
            runtime.append("GMVERSION:");
            runtime.append(gmVersion);
            runtime.append("\r\n");
        }

        // add ssl vpn support.
        runtime.append("SSL:");
        // SSL and EMMLine are always written, as 1 or 0; EMMLine is 0 because isEMMLineEnable
        // returns false.
        runtime.append(config.sslProtocolSupported() ? "1" : "0");
        runtime.append("\r\n");


        // add EMM line support.
        runtime.append("EMMLine:");
        runtime.append(isEMMLineEnable() ? "1" : "0");
        runtime.append("\r\n");

        // add candidate info
        runtime.append("Candidate:");
        runtime.append(LineSelectionModel.getInstance().getCandidates());

        Log.info(TAG, runtime.toString());
        return runtime.toString();
    }

    public String getDnsServerFromJava() {
        final List<InetAddress> mDnsServers = 
        		(new AndroidDnsServer().getDnsServer(mAppContext));
        // dns get;
        String dnsservers = "";
        for (InetAddress inetAddress : mDnsServers) {
            String strtemp = inetAddress.getHostAddress();
            if (!TextUtils.isEmpty(strtemp) && !strtemp.startsWith("0."))
            {
                dnsservers += ";" + strtemp;
            }
        }
        String result = dnsservers.replaceFirst(";", "");
        Log.info(TAG, "getDnsServerFromJava getDnsServer=" + result);
        return result;
    }

    public VpnStatus getmVpnStatus()
    {
        return mVpnStatus;
    }

    public Intent prepare(Context context)
    {
        return EasyappSvpnService.prepare(context);
    }

    private boolean isVpnLineEnable()
    {
        return SystemConfiguration.getInstance().isVpnLineEnable();
    }

    private boolean isIsolationEnable()
    {
        return SystemConfiguration.getInstance().isIsolationEnable();
    }
    
    private boolean isEMMLineEnable() {
    	return false;
    }

    /**
     * Builds the TunConfig used by openTunnel. Both builders route the given host and the
     * configured VPN host, and take DNS servers from ResourceManager or a fixed fallback, extended
     * on matching ROMs.
     */
    private class VpnConfigUtil
    {
        private IPRcManager mManager = IPRcManager.getInstance();

        /**
         * Returns null when no VPN host is configured. Routes come from getLineRoutes when line
         * mode is enabled, otherwise from getVpnRoutes. The white list is passed as AppStore
         * returns it.
         */
        public TunConfig createVpnConfig(String host)
        {
            TunConfig config = null;
            String vpnHost = SystemConfiguration.getInstance().getVpnHost();
            if (TextUtils.isEmpty(vpnHost))
            {
                Log.error(TAG, "getVpnHost is empty.");
                return config;
            }
            List<String> vpnHosts = new ArrayList<String>();
            vpnHosts.add(host);
            vpnHosts.add(vpnHost);
            List<Pair<String, String>> routes = null;
            if (isVpnLineEnable())
            {
                routes = mManager.getLineRoutes(vpnHosts);
            }
            else
            {
                routes = mManager.getVpnRoutes(vpnHosts);
            }

            // A missing DNS map or an empty dnsserver value falls back to the two servers from
            // getDefaultServer, so the list given to addDnsServerFromJavaIfNeed is non-null.
            List<String> dnsserver = getDnsserver();
            if (null == dnsserver)
            {
                dnsserver = getDefaultServer();
            }

            // add fixed dns servers on huawei rom
            addDnsServerFromJavaIfNeed(mAppContext, dnsserver);

            config = createConfig(host, routes, dnsserver, AppStore.getInstance().getWhiteAppList(), null);

            return config;
        }

        /**
         * When RomUtils reports a matching ROM, appends six fixed addresses in order to the list
         * it is given, skipping any already present; otherwise the list is left as it is.
         */
        private void addDnsServerFromJavaIfNeed(Context context, List<String> dnsServers)
        {
            if (null == dnsServers)
            {
                dnsServers = new ArrayList();
            }

            String prefix = "10.8.2.";
            if (RomUtils.checkIsHuaweiRom())
            {
                Log.info(TAG, "check is  huawei rom. add fix host.");
                String dns1 = prefix + "1";
                if (!dnsServers.contains(dns1))
                {
                    dnsServers.add(dns1);
                }
                String dns2 = prefix + "2";
                if (!dnsServers.contains(dns2))
                {
                    dnsServers.add(dns2);
                }
                String googleDnsStr = "8.8.8.8";
                if (!dnsServers.contains(googleDnsStr))
                {
                    dnsServers.add(googleDnsStr);
                }
                String kDDnsStr = "208.67.222.222";
                if (!dnsServers.contains(kDDnsStr))
                {
                    dnsServers.add(kDDnsStr);
                }
                String kFirstDnsStr = "180.76.76.76";
                if (!dnsServers.contains(kFirstDnsStr))
                {
                    dnsServers.add(kFirstDnsStr);
                }
                String kSecondStr = "223.5.5.5";
                if (!dnsServers.contains(kSecondStr))
                {
                    dnsServers.add(kSecondStr);
                }
            }
            else
            {
                Log.info(TAG, "not huawei rom. skip fix host.");
            }
        }

        /**
         * Unlike createVpnConfig, always uses getLineRoutes. An absent or empty white list is
         * replaced by a list holding one empty string.
         */
        public TunConfig createIsolationConfig(String host)
        {

            TunConfig config = null;

            List<String> hosts = new ArrayList<String>();

            String vpnHost = SystemConfiguration.getInstance().getVpnHost();
            if (TextUtils.isEmpty(vpnHost))
            {
                Log.error(TAG, "getVpnHost is empty.");
                return config;
            }
            hosts.add(host);
            hosts.add(vpnHost);

            List<Pair<String, String>> routes = mManager.getLineRoutes(hosts);

            List<String> dnsserver = getDnsserver();
            if (null == dnsserver)
            {
                dnsserver = getDefaultServer();
            }

            // add fixed dns servers on huawei rom
            addDnsServerFromJavaIfNeed(mAppContext, dnsserver);

            List<String> whiteList = AppStore.getInstance().getWhiteAppList();
            if (null == whiteList)
            {
                whiteList = new ArrayList<String>();
                whiteList.add("");
            }
            else if (whiteList.size() == 0)
            {
                whiteList.add("");
            }

            config = createConfig(host, routes, dnsserver, whiteList, null);

            return config;
        }

        /**
         * MTU 1400, the description and NET_TYPE_VPN are fixed for every config; both callers pass
         * a null blacklist.
         */
        private TunConfig createConfig(String host,
                                       List<Pair<String, String>> routes,
                                       List<String> dnsserver,
                                       List<String> whitelist,
                                       List<String> blacklist)
        {
            TunConfig config = new TunConfig();

            config.virIp = host;
            config.routes = routes;
            config.dnsServer = dnsserver;
            config.mtu = 1400;
            config.description = "GARSADEX SSL VPN";
            config.launchMode = LaunchMode.NET_TYPE_VPN;
            config.whiteList = whitelist;
            config.blackList = blacklist;

            return config;
        }

        /**
         * Splits the dnsserver value on ';', so "a;b" gives ["a", "b"]. Returns null when there is
         * no DNS info or the value is empty.
         */
        private List<String> getDnsserver()
        {
            Map<String, String> map = ResourceManager.getInstance().getDnsInfo();
            List<String> server = new ArrayList<String>();
            if (null == map)
            {
                return null;
            }

            String dns = map.get("dnsserver");
            if (!TextUtils.isEmpty(dns))
            {
                String[] temp = dns.split(";");
                if (null == temp || temp.length == 0)
                {
                    return null;
                }

                for (String t : temp)
                {
                    server.add(t);
                }

                return server;
            }

            return null;
        }

        /**
         * Fixed two-address fallback, used when ResourceManager supplies no DNS servers.
         */
        private List<String> getDefaultServer()
        {
            List<String> plist = new ArrayList<String>();
            String dns1 = "114.114.114.114";
            plist.add(dns1);
            String dns2 = "8.8.8.8";
            plist.add(dns2);
            return plist;
        }
    }

    /**
     * Returns false for an empty path or when a capture is already active; otherwise the result is
     * true when the native handle is non-zero. Non-positive limits are replaced: the buffer size
     * by 262144 (256 × 1024), and the packet size and capture time by Long.MAX_VALUE.
     */
    public boolean startCapturePacket(String outputPath,
                                      int maxbufferSize,
                                      long maxPacketSize,
                                      long maxCaptureTime,
                                      boolean tcpInclude)
    {
        if (TextUtils.isEmpty(outputPath))
        {
            return false;
        }
        int bufferSize = (maxbufferSize <= 0) ? (256 * 1024) : maxbufferSize;
        long packetSize = (maxPacketSize <= 0) ? Long.MAX_VALUE : maxPacketSize;
        long captureTime = (maxCaptureTime <= 0) ? Long.MAX_VALUE : maxCaptureTime;
        // Checking and storing the handle under one lock stops two concurrent starts from both
        // reaching the native call.
        synchronized (mCaptureLock) {
            if (mCapturePtr != 0) {
                return false;
            }
            mCapturePtr = nativeStartCapturePacket(outputPath,
                                                   bufferSize,
                                                   packetSize,
                                                   captureTime,
                                                   tcpInclude);

        }
        return mCapturePtr != 0;
    }
    
    // 是否处于抓包状态
    public boolean isCapturing() {
        synchronized (mCaptureLock) {
            return mCapturePtr == 0 ? false : true;
        }
    }
    
    // 抓包完成
    public boolean isCaptureComplete() {
        synchronized (mCaptureLock) {
            // With no active capture, this reports the capture as complete.
            if (mCapturePtr == 0) {
                return true;
            }
            return nativeIsCaptureComplete(mCapturePtr);
        }
    }
    
    /**
     * The handle is cleared whatever the native stop returns, so a later start can proceed.
     */
    public void stopCapturePacket() {
        synchronized (mCaptureLock) {
            if (mCapturePtr == 0) {
                return;
            }
            nativeStopCapturePacket(mCapturePtr);
            mCapturePtr = 0;
        }
    }
}

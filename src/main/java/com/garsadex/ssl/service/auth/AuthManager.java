package com.garsadex.ssl.service.auth;

import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.service.setting.SystemConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * An interface class for authenticate with sslvpn server
 */

public final class AuthManager {

    public static final String AUTH_URL_KEY            = "auth.url.key";
    public static final String AUTH_TWFID_KEY          = "auth.twfid.key";
    public static final String AUTH_TICKET_KEY         = "auth.ticket.key";
    public static final String AUTH_MOBILEID_KEY       = "auth.mobileid.key";
    public static final String AUTH_VERSION_KEY       = "auth.version.key";

    private static final String TAG = "AuthManager";
    /**
     * Created eagerly, so getInstance always returns the same instance.
     */
    private static final AuthManager sAuthManager = new AuthManager();
    private List<AuthResultListener> mListener = new ArrayList<AuthResultListener>();
    /**
     * Handle of the native global listener; 0 means none exists. It is read and changed only while
     * holding the mListener lock.
     */
    private long mNativeListenerPtr = 0;

    public static AuthManager getInstance(){
        return sAuthManager;
    }

    AuthManager(){

    }

    /**
     * Initialize authenticate info with url and extra key/value pairs
     * @param url               sslvpn server address
     * @param headers           extra key/value pairs, may be null or empty
     *
     * @throws IllegalArgumentException if url is empty or does not start with http:// or https://
     */
    public void initAuthInfo(String url, Map<String, String> headers) {
        if (TextUtils.isEmpty(url)){
            throw new IllegalArgumentException("url cannot be empty");
        }

        if (url.startsWith("http://") || url.startsWith("https://")){
        }else{
            throw new IllegalArgumentException("url must start with https:// or http://.");
        }

        // Empty headers go to native code as null arrays rather than zero-length arrays.
        if (null == headers || headers.isEmpty()){
            nativeInitAuthInfo(url, null, null);
            return;
        }

        // keys[i] and values[i] come from the same map entry, so the two arrays stay aligned by
        // index.
        String[] keys = new String[headers.size()];
        String[] values = new String[headers.size()];
        Set<Map.Entry<String, String>> sets = headers.entrySet();
        int index = 0;
        for (Map.Entry<String, String> entry : sets){
            keys[index] = entry.getKey();
            values[index] = entry.getValue();
            index ++;
        }
        nativeInitAuthInfo(url, keys, values);
    }

    /**
     * Initialize authenticate info with url
     *
     * @param url               sslvpn server address
     *
     * @throws IllegalArgumentException if url is invalid
     */
    public void initAuthInfo(String url){
        initAuthInfo(url, null);
    }

    /**
     * Start to authenticate a certain type of authenticate method
     *
     * @param type              auth type, AUTH_TYPE_XXXX
     * @param authInfo          authentication info of user as key/value pairs
     *
     * @throws IllegalArgumentException if authInfo is empty or rejected
     */
    public void startAuth(AuthType type, Map<String, String> authInfo){
        if (null == authInfo || authInfo.size() == 0){
            throw new IllegalArgumentException("info cannot be empty, type = " + type);
        }

        String[] keys = new String[authInfo.size()];
        String[] values = new String[authInfo.size()];

        Set<Map.Entry<String, String>> info = authInfo.entrySet();
        int index = 0;
        for (Map.Entry<String, String> entry : info){
            keys[index] = entry.getKey();
            values[index] = entry.getValue();
            index ++;
        }

        // The native side checks the pairs against the auth type; a rejection becomes an
        // IllegalArgumentException with an empty message.
        if (!nativeStartAuth(type.intValue(), keys, values)){
            Log.error(TAG, "start auth failed, invalid argumenst, type =" + type);
            throw new IllegalArgumentException("");
        }
    }

    /**
     * Cancel current authentication.
     */
    public void cancel(){
        nativeCancel();
    }


    /**
     * Quit AuthThread
     */
    public void quit(){
        // Listeners are dropped and the native listener is freed before the native quit, so no
        // callbacks are dispatched during or after shutdown.
        synchronized (mListener){
            mListener.clear();
            if (0 != mNativeListenerPtr){
                nativeDestroyGlobalListener(mNativeListenerPtr);
                mNativeListenerPtr = 0;
            }
        }
        nativeQuit();
    }

    /**
     * Register a AuthResultListener
     * @param listener
     *
     * @see AuthResultListener
     */
    public void registerAuthListener(AuthResultListener listener){
        synchronized (mListener){
            if(mListener.contains(listener)){
                Log.warn(TAG, "listener:" + listener.toString() + " already register, noting to do.");
            }else{
                mListener.add(listener);
            }
            // A single native listener serves every Java listener, so it is created only when the
            // first listener registers.
            if (0 == mNativeListenerPtr){
                mNativeListenerPtr = nativeCreateGlobalListener();
            }
        }
    }

    /**
     * Unregister a AuthResultListener
     * @param listener
     * @see AuthResultListener
     */
    public void unregisterAuthListener(AuthResultListener listener){
        synchronized (mListener){
            mListener.remove(listener);
            // Removing the last listener frees the native listener. This also runs when the
            // listener was never registered and the list was already empty, in which case the
            // native destroy call receives 0.
            if (0 == mListener.size()){
                nativeDestroyGlobalListener(mNativeListenerPtr);
                mNativeListenerPtr = 0;
            }
        }
    }

    /**
     * Dispatch runs while holding the mListener lock and iterates over a copy of the list, so a
     * listener that registers or unregisters from inside a callback on the same thread does not
     * disturb the iteration.
     */
    protected void dispatchAuthSuccess(int authType, AuthResult result){
        synchronized (mListener){
            for(AuthResultListener listener : new ArrayList<AuthResultListener>(mListener)){
                if (null == listener){
                    continue;
                }
                // AuthType.valueOf throws for a code it does not know, which stops delivery to the
                // remaining listeners.
                listener.onAuthSuccess(AuthType.valueOf(authType), result);
            }
        }
    }

    protected void dispatchShouldNextAuth(int current, int next){
        synchronized (mListener){
            for(AuthResultListener listener : new ArrayList<AuthResultListener>(mListener)){
                if (null == listener){
                    continue;
                }
                listener.onShouldNextAuth(AuthType.valueOf(current), AuthType.valueOf(next));
            }
        }
    }

    protected void dispatchAuthFailed(int current, int errcode, String notes){
        synchronized (mListener){
            for(AuthResultListener listener : new ArrayList<AuthResultListener>(mListener)){
                if (null == listener){
                    continue;
                }
                listener.onAuthFailed(AuthType.valueOf(current), errcode, notes);
            }
        }
    }

    /**
     * encrypt pwd
     */
    public String encryptWithRSA(String pwd){
        SystemConfiguration config =  SystemConfiguration.getInstance();
        // Key and exponent come from configuration and default to "" when absent; with no key the
        // password is returned unencrypted.
        String staticKey = (String) config.get(2, "RSA_ENCRYPT_KEY", "");
        String exp = (String) config.get(2, "RSA_ENCRYPT_EXP", "");
        if (TextUtils.isEmpty(staticKey)){
            Log.info(TAG, "encrypt key is empty");
            return pwd;
        }
        String eFlag = SystemConfiguration.getInstance().getConfigEFlag();
        // The value "close" means send no flag, so native code receives "" instead.
        if (TextUtils.equals(eFlag, "close")) {
            eFlag = "";
            Log.info(TAG, "flag is close");
        }
        // An empty exponent defaults to 65537. A value that is not a number makes parseInt throw
        // NumberFormatException.
        int mExp = TextUtils.isEmpty(exp) ? 65537 : Integer.parseInt(exp);
        return nativeRSAEncryptWithKeyAndExponet(pwd, eFlag, staticKey, mExp);
    }

    public native void nativeUpdateEFlagAndMessageDigest(String eFlag, String digest);

    private native boolean nativeInitAuthInfo(String url, String[] keys, String[] values);

    private native void nativeCancel();

    private native void nativeQuit();

    private static void dispatchAuthEvent(int error){
    }

    private native boolean nativeStartAuth(int type, String[] keys, String[] values);

    private native long nativeCreateGlobalListener();

    private native void nativeDestroyGlobalListener(long listener);

    private native String nativeGetTwfid();

    private native String nativeRSAEncryptWithKeyAndExponet(String pwd, String eFlag, String staticKey, int mExp);

    public static class AuthResult{
        public AuthType       currAuth;
        public int            error;
        public String         notes;
        public String         twfid;
        public String         time;

        //ext
        public int            ticketEnable;
        public int            ticketType;
        public int            pwdPolicyMask;
        public String         aWorkVer;
        public String         aWorkStdVer;

        public AuthResult(int currAuth, int error, String notes, String twfid, String time,
                          int ticketEnable, int ticketType, int pwdPolicyMask, String aWorkVer, String aWorkStdVer){
            this.currAuth = AuthType.valueOf(currAuth);
            this.error = error;
            this.notes = notes;
            this.twfid = twfid;
            this.time = time;
            this.ticketEnable = ticketEnable;
            this.ticketType = ticketType;
            this.pwdPolicyMask = pwdPolicyMask;
            this.aWorkVer = aWorkVer;
            this.aWorkStdVer = aWorkStdVer;
        }

        @Override
        public String toString() {
            // Leaves out twfid, notes and error.
            return String.format(Locale.getDefault(),
                    "\nPwdPolicy:%d \nTime:%s \nTicketEnable:%d \nTicketType:%d \naWorkVer:%s \naWorkStdVer:%s",
                    pwdPolicyMask, time, ticketEnable, ticketType, aWorkVer, aWorkStdVer);
        }
    }

    public interface AuthResultListener{
        /**
         * @param type the authentication type that succeeded
         * @param result the authentication result
         * @see AuthResult
         */
        void onAuthSuccess(AuthType type, AuthResult result);

        /**
         *
         * @param current Current authentication type
         * @param next    Next authentication type to perform
         * @see AuthType
         */
        void onShouldNextAuth(AuthType current, AuthType next);

        /**
         * 身份认证失败
         * @param type Authentication method failed
         * @param error Error code
         * @param notes error info
         */
        void onAuthFailed(AuthType type, int error, String notes);
    }
}

/*
 * Stand-in for the VPN engine's native library "svpnservice" (libsvpnservice.so, a device-level
 * engine not in the tree): the native methods of
 *   com.garsadex.ssl.l3vpn.service.VpnServiceManager  (loads the library)
 *   com.garsadex.ssl.service.auth.AuthManager
 * It talks to no gateway and moves no packets. It checks the login locally and drives the Java
 * side through the same upcalls the engine makes:
 *   - nativeStartAuth: a password login (type 1) succeeds when user name and password are those of
 *     a VPN account of the stand-in server's data (vpn.json in the folder of the system property
 *     stub.data: one object, user name to password), any other type when all its values are
 *     given; the result goes to the registered
 *     listener as dispatchAuthSuccess(int, AuthResult) with a new session id (twfid), else as
 *     dispatchAuthFailed(int, int, String); dispatchAuthEvent(int) gets the error code.
 *   - nativeStartProxy (login state online): reports INIT, checks getSession(), asks for the tun
 *     through openTunnel(String) and reports CONNECTED through dispatchVpnStatusChangedEvent(int,
 *     int); it returns false when there is no session (Java then reports DISCONNECTED).
 *     As no packet passes through the stand-in, it needs no tun: where the platform gives none
 *     (fd -1; a JVM host has no vpn service, so VpnService.Builder.establish() returns null) the
 *     traffic keeps its normal route and the tunnel still counts as up.
 *   - nativeStopProxy / nativeExit: report DISCONNECTED (errcode 12, tunnel stopped).
 * The auth keys are those of com.garsadex.ssl.IConstants. Status codes: VpnStatus (0 INIT,
 * 1 CONNECTED, 2 RECONNECTING, 3 DISCONNECTED); login states: LoginState (0 offline, 1 online).
 */
#include <jni.h>

#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define AUTH_TYPE_LOCAL_PASS 1
#define AUTH_TYPE_CERT 2

#define STATUS_INIT 0
#define STATUS_CONNECTED 1
#define STATUS_RECONNECTING 2
#define STATUS_DISCONNECTED 3

#define LOGIN_STATE_ONLINE 1
#define ERR_TUNNEL_STOP 12

/* address the gateway would hand out for the tun interface */
#define VIRTUAL_IP "10.8.2.10"

#define KEY_USERNAME "auth.username.key"
#define KEY_PASSWORD "auth.password.key"
#define KEY_CERT_PATH "auth.cert.path.key"

/* ---------------------------------------------------------------- auth */

static char *g_auth_url;
static char g_twfid[33];
static jobject g_auth_listener;   /* global ref to the AuthManager, 0 when no listener */

static void set_url(JNIEnv *env, jstring url)
{
    const char *s;

    free(g_auth_url);
    g_auth_url = NULL;
    if (url == NULL)
        return;
    s = (*env)->GetStringUTFChars(env, url, NULL);
    if (s != NULL) {
        g_auth_url = strdup(s);
        (*env)->ReleaseStringUTFChars(env, url, s);
    }
}

/* the non-empty string values[i] for keys[i] == key (to be freed), else NULL */
static char *get_value(JNIEnv *env, jobjectArray keys, jobjectArray values, const char *key)
{
    jsize i, n = (*env)->GetArrayLength(env, keys);
    char *found = NULL;

    for (i = 0; i < n && found == NULL; i++) {
        jstring k = (jstring) (*env)->GetObjectArrayElement(env, keys, i);
        jstring v = (jstring) (*env)->GetObjectArrayElement(env, values, i);
        if (k != NULL && v != NULL && (*env)->GetStringUTFLength(env, v) > 0) {
            const char *ks = (*env)->GetStringUTFChars(env, k, NULL);
            if (ks != NULL && strcmp(ks, key) == 0) {
                const char *vs = (*env)->GetStringUTFChars(env, v, NULL);
                found = vs != NULL ? strdup(vs) : NULL;
                if (vs != NULL)
                    (*env)->ReleaseStringUTFChars(env, v, vs);
            }
            if (ks != NULL)
                (*env)->ReleaseStringUTFChars(env, k, ks);
        }
        (*env)->DeleteLocalRef(env, k);
        (*env)->DeleteLocalRef(env, v);
    }
    return found;
}

static int has_value(JNIEnv *env, jobjectArray keys, jobjectArray values, const char *key)
{
    char *v = get_value(env, keys, values, key);

    free(v);
    return v != NULL;
}

/* the next JSON string of *p (\\ and \" unescaped) into out, moving *p past it; 0 at the end */
static int next_string(const char **p, char *out, size_t size)
{
    const char *s = strchr(*p, '"');
    size_t n = 0;

    if (s == NULL)
        return 0;
    for (s++; *s != '\0' && *s != '"'; s++) {
        if (*s == '\\' && s[1] != '\0')
            s++;
        if (n + 1 < size)
            out[n++] = *s;
    }
    out[n] = '\0';
    *p = *s == '"' ? s + 1 : s;
    return 1;
}

/* 1 when the VPN accounts of the stand-in server's data give this user this password */
static int account_matches(JNIEnv *env, const char *user, const char *password)
{
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring dir = (jstring) (*env)->CallStaticObjectMethod(env, sys, get,
            (*env)->NewStringUTF(env, "stub.data"), (*env)->NewStringUTF(env, "stubs/server/data"));
    const char *ds = (*env)->GetStringUTFChars(env, dir, NULL);
    char path[4096], name[256], value[256], *text;
    const char *p;
    FILE *f;
    long size;
    int ok = 0;

    snprintf(path, sizeof(path), "%s/vpn.json", ds);
    (*env)->ReleaseStringUTFChars(env, dir, ds);
    f = fopen(path, "rb");
    if (f == NULL)
        return 0;
    fseek(f, 0, SEEK_END);
    size = ftell(f);
    rewind(f);
    text = calloc(1, size + 1);
    if (text != NULL && fread(text, 1, size, f) == (size_t) size) {
        for (p = text; !ok && next_string(&p, name, sizeof(name)) && next_string(&p, value, sizeof(value)); )
            ok = strcmp(name, user) == 0 && strcmp(value, password) == 0;
    }
    free(text);
    fclose(f);
    return ok;
}

static int all_values_given(JNIEnv *env, jobjectArray values)
{
    jsize i, n = (*env)->GetArrayLength(env, values);
    int ok = n > 0;

    for (i = 0; i < n && ok; i++) {
        jstring v = (jstring) (*env)->GetObjectArrayElement(env, values, i);
        ok = v != NULL && (*env)->GetStringUTFLength(env, v) > 0;
        (*env)->DeleteLocalRef(env, v);
    }
    return ok;
}

static void new_twfid(void)
{
    static const char hex[] = "0123456789abcdef";
    unsigned char buf[16];
    FILE *f = fopen("/dev/urandom", "rb");
    size_t i, got = 0;

    if (f != NULL) {
        got = fread(buf, 1, sizeof(buf), f);
        fclose(f);
    }
    for (i = got; i < sizeof(buf); i++)
        buf[i] = (unsigned char) (rand() ^ time(NULL));
    for (i = 0; i < sizeof(buf); i++) {
        g_twfid[2 * i] = hex[buf[i] >> 4];
        g_twfid[2 * i + 1] = hex[buf[i] & 15];
    }
    g_twfid[32] = '\0';
}

static void auth_event(JNIEnv *env, jobject thiz, int error)
{
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "dispatchAuthEvent", "(I)V");

    if (m != NULL)
        (*env)->CallStaticVoidMethod(env, cls, m, (jint) error);
}

static void auth_success(JNIEnv *env, jint type)
{
    jclass cls = (*env)->GetObjectClass(env, g_auth_listener);
    jclass rcls = (*env)->FindClass(env, "com/garsadex/ssl/service/auth/AuthManager$AuthResult");
    jmethodID ctor, dispatch;
    jobject result;
    char now[32];
    time_t t = time(NULL);

    if (rcls == NULL)
        return;
    ctor = (*env)->GetMethodID(env, rcls, "<init>",
            "(IILjava/lang/String;Ljava/lang/String;Ljava/lang/String;IIILjava/lang/String;Ljava/lang/String;)V");
    dispatch = (*env)->GetMethodID(env, cls, "dispatchAuthSuccess",
            "(ILcom/garsadex/ssl/service/auth/AuthManager$AuthResult;)V");
    if (ctor == NULL || dispatch == NULL)
        return;
    strftime(now, sizeof(now), "%Y-%m-%d %H:%M:%S", localtime(&t));
    result = (*env)->NewObject(env, rcls, ctor, type, (jint) 0,
            (*env)->NewStringUTF(env, ""), (*env)->NewStringUTF(env, g_twfid),
            (*env)->NewStringUTF(env, now), (jint) 0, (jint) 0, (jint) 0,
            (*env)->NewStringUTF(env, ""), (*env)->NewStringUTF(env, ""));
    if (result != NULL)
        (*env)->CallVoidMethod(env, g_auth_listener, dispatch, type, result);
}

static void auth_failed(JNIEnv *env, jint type, int error, const char *notes)
{
    jclass cls = (*env)->GetObjectClass(env, g_auth_listener);
    jmethodID dispatch = (*env)->GetMethodID(env, cls, "dispatchAuthFailed", "(IILjava/lang/String;)V");

    if (dispatch != NULL)
        (*env)->CallVoidMethod(env, g_auth_listener, dispatch, type, (jint) error,
                (*env)->NewStringUTF(env, notes));
}

JNIEXPORT void JNICALL
Java_com_garsadex_ssl_service_auth_AuthManager_nativeUpdateEFlagAndMessageDigest(JNIEnv *env,
        jobject thiz, jstring eflag, jstring digest)
{
    /* no gateway to report them to */
}

JNIEXPORT jboolean JNICALL
Java_com_garsadex_ssl_service_auth_AuthManager_nativeInitAuthInfo(JNIEnv *env, jobject thiz,
        jstring url, jobjectArray keys, jobjectArray values)
{
    set_url(env, url);
    return g_auth_url != NULL ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_garsadex_ssl_service_auth_AuthManager_nativeCancel(JNIEnv *env, jobject thiz)
{
    /* an authentication runs to its end inside nativeStartAuth; nothing is left to cancel */
}

JNIEXPORT void JNICALL
Java_com_garsadex_ssl_service_auth_AuthManager_nativeQuit(JNIEnv *env, jobject thiz)
{
    set_url(env, NULL);
    g_twfid[0] = '\0';
}

JNIEXPORT jboolean JNICALL
Java_com_garsadex_ssl_service_auth_AuthManager_nativeStartAuth(JNIEnv *env, jobject thiz,
        jint type, jobjectArray keys, jobjectArray values)
{
    int ok;
    char *user, *password;

    if (g_auth_url == NULL || keys == NULL || values == NULL
            || (*env)->GetArrayLength(env, keys) != (*env)->GetArrayLength(env, values))
        return JNI_FALSE;

    if (type == AUTH_TYPE_LOCAL_PASS) {
        user = get_value(env, keys, values, KEY_USERNAME);
        password = get_value(env, keys, values, KEY_PASSWORD);
        ok = user != NULL && password != NULL && account_matches(env, user, password);
        free(user);
        free(password);
    } else if (type == AUTH_TYPE_CERT)
        ok = has_value(env, keys, values, KEY_CERT_PATH);
    else
        ok = all_values_given(env, values);

    auth_event(env, thiz, ok ? 0 : 1);
    if ((*env)->ExceptionCheck(env) || g_auth_listener == NULL)
        return JNI_TRUE;
    if (ok) {
        new_twfid();
        auth_success(env, type);
    } else {
        auth_failed(env, type, 1, type == AUTH_TYPE_LOCAL_PASS ? "用户名或密码错误" : "认证信息不能为空");
    }
    return JNI_TRUE;
}

JNIEXPORT jlong JNICALL
Java_com_garsadex_ssl_service_auth_AuthManager_nativeCreateGlobalListener(JNIEnv *env, jobject thiz)
{
    if (g_auth_listener == NULL)
        g_auth_listener = (*env)->NewGlobalRef(env, thiz);
    return (jlong) (intptr_t) g_auth_listener;
}

JNIEXPORT void JNICALL
Java_com_garsadex_ssl_service_auth_AuthManager_nativeDestroyGlobalListener(JNIEnv *env, jobject thiz,
        jlong listener)
{
    /* 0 means none (AuthManager passes it when no listener was ever created) */
    if (listener != 0 && g_auth_listener != NULL) {
        (*env)->DeleteGlobalRef(env, g_auth_listener);
        g_auth_listener = NULL;
    }
}

JNIEXPORT jstring JNICALL
Java_com_garsadex_ssl_service_auth_AuthManager_nativeGetTwfid(JNIEnv *env, jobject thiz)
{
    return g_twfid[0] != '\0' ? (*env)->NewStringUTF(env, g_twfid) : NULL;
}

/* textbook RSA with java.math.BigInteger: hex(pwd ^ exp mod key); the key is hex */
JNIEXPORT jstring JNICALL
Java_com_garsadex_ssl_service_auth_AuthManager_nativeRSAEncryptWithKeyAndExponet(JNIEnv *env,
        jobject thiz, jstring pwd, jstring eflag, jstring key, jint exp)
{
    jclass big = (*env)->FindClass(env, "java/math/BigInteger");
    jclass str = (*env)->FindClass(env, "java/lang/String");
    jmethodID from_string, from_bytes, value_of, mod_pow, to_string, get_bytes;
    jobject n, e, m, c;
    jbyteArray bytes;

    if (big == NULL || str == NULL || pwd == NULL || key == NULL)
        return NULL;
    from_string = (*env)->GetMethodID(env, big, "<init>", "(Ljava/lang/String;I)V");
    from_bytes = (*env)->GetMethodID(env, big, "<init>", "(I[B)V");
    value_of = (*env)->GetStaticMethodID(env, big, "valueOf", "(J)Ljava/math/BigInteger;");
    mod_pow = (*env)->GetMethodID(env, big, "modPow",
            "(Ljava/math/BigInteger;Ljava/math/BigInteger;)Ljava/math/BigInteger;");
    to_string = (*env)->GetMethodID(env, big, "toString", "(I)Ljava/lang/String;");
    get_bytes = (*env)->GetMethodID(env, str, "getBytes", "()[B");
    if (!from_string || !from_bytes || !value_of || !mod_pow || !to_string || !get_bytes)
        return NULL;

    n = (*env)->NewObject(env, big, from_string, key, (jint) 16);
    if (n == NULL)
        return NULL;   /* NumberFormatException pending */
    e = (*env)->CallStaticObjectMethod(env, big, value_of, (jlong) exp);
    bytes = (jbyteArray) (*env)->CallObjectMethod(env, pwd, get_bytes);
    if (e == NULL || bytes == NULL)
        return NULL;
    m = (*env)->NewObject(env, big, from_bytes, (jint) 1, bytes);
    if (m == NULL)
        return NULL;
    c = (*env)->CallObjectMethod(env, m, mod_pow, e, n);
    if (c == NULL)
        return NULL;
    return (jstring) (*env)->CallObjectMethod(env, c, to_string, (jint) 16);
}

/* ---------------------------------------------------------------- tunnel */

static int g_proxy_started;
static int g_connected;
static int g_login_state;

static void status_event(JNIEnv *env, jobject thiz, int status, int errcode)
{
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID m = (*env)->GetMethodID(env, cls, "dispatchVpnStatusChangedEvent", "(II)V");

    if (m != NULL)
        (*env)->CallVoidMethod(env, thiz, m, (jint) status, (jint) errcode);
}

/* opens the tun through Java; returns its fd or -1 */
static int open_tun(JNIEnv *env, jobject thiz)
{
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID m = (*env)->GetMethodID(env, cls, "openTunnel", "(Ljava/lang/String;)I");
    jint fd;

    if (m == NULL)
        return -1;
    fd = (*env)->CallIntMethod(env, thiz, m, (*env)->NewStringUTF(env, VIRTUAL_IP));
    return (*env)->ExceptionCheck(env) ? -1 : fd;
}

static int has_session(JNIEnv *env, jobject thiz)
{
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID m = (*env)->GetMethodID(env, cls, "getSession", "()Ljava/lang/String;");
    jstring s;
    int ok;

    if (m == NULL)
        return 0;
    s = (jstring) (*env)->CallObjectMethod(env, thiz, m);
    ok = s != NULL && !(*env)->ExceptionCheck(env) && (*env)->GetStringUTFLength(env, s) > 0;
    (*env)->DeleteLocalRef(env, s);
    return ok;
}

/* brings the tunnel up for an online login (see the top: a missing tun is no failure);
 * reports CONNECTED on success */
static int connect_tunnel(JNIEnv *env, jobject thiz)
{
    if (!has_session(env, thiz))
        return 0;
    open_tun(env, thiz);
    if ((*env)->ExceptionCheck(env))
        return 0;
    g_connected = 1;
    status_event(env, thiz, STATUS_CONNECTED, 0);
    return 1;
}

static void stop_proxy(JNIEnv *env, jobject thiz)
{
    int was_connected = g_connected;

    g_connected = 0;
    g_proxy_started = 0;
    if (was_connected)
        status_event(env, thiz, STATUS_DISCONNECTED, ERR_TUNNEL_STOP);
}

JNIEXPORT void JNICALL
Java_com_garsadex_ssl_l3vpn_service_VpnServiceManager_nativeExit(JNIEnv *env, jobject thiz)
{
    stop_proxy(env, thiz);
    g_login_state = 0;
}

JNIEXPORT void JNICALL
Java_com_garsadex_ssl_l3vpn_service_VpnServiceManager_nativeNetworkChanged(JNIEnv *env, jobject thiz,
        jboolean connectflag)
{
    if (!g_connected)
        return;
    status_event(env, thiz, connectflag ? STATUS_CONNECTED : STATUS_RECONNECTING, 0);
}

JNIEXPORT void JNICALL
Java_com_garsadex_ssl_l3vpn_service_VpnServiceManager_nativeUpdateState(JNIEnv *env, jobject thiz,
        jint state)
{
    g_login_state = state;
    if (!g_proxy_started || state != LOGIN_STATE_ONLINE)
        return;
    /* a new online login: bring the tunnel up, or confirm it is up */
    if (g_connected)
        status_event(env, thiz, STATUS_CONNECTED, 0);
    else if (!connect_tunnel(env, thiz) && !(*env)->ExceptionCheck(env))
        status_event(env, thiz, STATUS_DISCONNECTED, 31);
}

JNIEXPORT jint JNICALL
Java_com_garsadex_ssl_l3vpn_service_VpnServiceManager_nativeSetRunTimeInfo(JNIEnv *env, jobject thiz,
        jstring key, jstring info)
{
    return 0;   /* nothing in the stand-in reads runtime info */
}

JNIEXPORT void JNICALL
Java_com_garsadex_ssl_l3vpn_service_VpnServiceManager_nativeUpdateRuntimeInfo(JNIEnv *env, jobject thiz,
        jstring info)
{
}

JNIEXPORT void JNICALL
Java_com_garsadex_ssl_l3vpn_service_VpnServiceManager_nativeUpdateAclist(JNIEnv *env, jobject thiz,
        jobject allowlist)
{
    /* no packets pass through the stand-in, so there is nothing to filter */
}

JNIEXPORT void JNICALL
Java_com_garsadex_ssl_l3vpn_service_VpnServiceManager_nativeUpdateRclist(JNIEnv *env, jobject thiz,
        jobject rclist)
{
    /* the routes of the resources reach the tun through openTunnel's TunConfig */
}

JNIEXPORT void JNICALL
Java_com_garsadex_ssl_l3vpn_service_VpnServiceManager_nativeUpdateAclEnable(JNIEnv *env, jobject thiz,
        jint enable)
{
}

JNIEXPORT jint JNICALL
Java_com_garsadex_ssl_l3vpn_service_VpnServiceManager_nativeRestartTun(JNIEnv *env, jobject thiz)
{
    int fd;

    if (!g_connected)
        return -1;
    fd = open_tun(env, thiz);
    if (!(*env)->ExceptionCheck(env))
        status_event(env, thiz, STATUS_CONNECTED, 0);
    return fd;
}

JNIEXPORT jboolean JNICALL
Java_com_garsadex_ssl_l3vpn_service_VpnServiceManager_nativeStartProxy(JNIEnv *env, jobject thiz,
        jint launchMode, jint lState, jstring runtimeInfo, jstring workPath)
{
    g_proxy_started = 1;
    g_connected = 0;
    g_login_state = lState;
    status_event(env, thiz, STATUS_INIT, 0);
    if ((*env)->ExceptionCheck(env))
        return JNI_FALSE;
    if (lState != LOGIN_STATE_ONLINE)
        return JNI_TRUE;   /* started offline: the tunnel comes up with the online state */
    if (!connect_tunnel(env, thiz)) {
        g_proxy_started = 0;
        return JNI_FALSE;
    }
    return JNI_TRUE;
}

JNIEXPORT void JNICALL
Java_com_garsadex_ssl_l3vpn_service_VpnServiceManager_nativeStopProxy(JNIEnv *env, jobject thiz)
{
    stop_proxy(env, thiz);
}

/* ---------------------------------------------------------------- packet capture */

/* A capture writes a pcap file; no packet passes through the stand-in, so it holds only the
 * header. It is complete once its time limit (ms) has passed. */
struct capture {
    FILE *out;
    long long started_ms;
    long long max_ms;
};

static long long now_ms(void)
{
    struct timespec ts;

    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

JNIEXPORT jlong JNICALL
Java_com_garsadex_ssl_l3vpn_service_VpnServiceManager_nativeStartCapturePacket(JNIEnv *env,
        jobject thiz, jstring outputPath, jint maxbufferSize, jlong maxPacketSize,
        jlong maxCaptureTime, jboolean tcpInclude)
{
    /* pcap global header: magic, v2.4, tz 0, sigfigs 0, snaplen, linktype 101 (raw IP) */
    uint32_t hdr[6] = { 0xa1b2c3d4u, 0x00040002u, 0, 0, 65535, 101 };
    struct capture *cap;
    const char *path;
    FILE *out;

    if (outputPath == NULL)
        return 0;
    path = (*env)->GetStringUTFChars(env, outputPath, NULL);
    if (path == NULL)
        return 0;
    out = fopen(path, "wb");
    (*env)->ReleaseStringUTFChars(env, outputPath, path);
    if (out == NULL)
        return 0;
    fwrite(hdr, sizeof(hdr), 1, out);
    fflush(out);
    cap = malloc(sizeof(*cap));
    if (cap == NULL) {
        fclose(out);
        return 0;
    }
    cap->out = out;
    cap->started_ms = now_ms();
    cap->max_ms = maxCaptureTime;
    return (jlong) (intptr_t) cap;
}

JNIEXPORT jint JNICALL
Java_com_garsadex_ssl_l3vpn_service_VpnServiceManager_nativeStopCapturePacket(JNIEnv *env,
        jobject thiz, jlong capturePtr)
{
    struct capture *cap = (struct capture *) (intptr_t) capturePtr;

    if (cap == NULL)
        return -1;
    fclose(cap->out);
    free(cap);
    return 0;
}

JNIEXPORT jboolean JNICALL
Java_com_garsadex_ssl_l3vpn_service_VpnServiceManager_nativeIsCaptureComplete(JNIEnv *env,
        jobject thiz, jlong capturePtr)
{
    struct capture *cap = (struct capture *) (intptr_t) capturePtr;

    if (cap == NULL)
        return JNI_TRUE;
    return now_ms() - cap->started_ms >= cap->max_ms ? JNI_TRUE : JNI_FALSE;
}

/*
 * Stand-in for the port-knock native library "spa" (libspa.so, not in the tree): the one native
 * method of com.dravevo.redcore.spa.RedcoreSPA. It builds a single-packet-authorization (fwknop)
 * access message with Debian's libfko and sends it by UDP.
 *
 * The parameter names in RedcoreSPA.java do not describe what data/Fwknop.java passes; the
 * arguments are read by position:
 *   1 deviceId   (no field of the SPA message holds it; used as user name only when 2 is empty)
 *   2 user name  ("redcore")
 *   3 client/server clock offset in seconds (timestamp offset)
 *   4 access     ("tcp/<port>")
 *   5 server host (name or IPv4 address)
 *   6 Rijndael key
 *   7 HMAC key   (HMAC-SHA256; none when empty)
 * The message asks for access for the packet's source address ("0.0.0.0,<access>") and goes to
 * the fwknop server's default SPA port, 62201/udp, on the server host.
 * Returns 0 once the packet is sent, otherwise a libfko error code (> 0) or -1.
 */
#include <jni.h>

#include <fko.h>

#include <netdb.h>
#include <stdio.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/types.h>
#include <unistd.h>

#define SPA_PORT "62201"

static int send_udp(const char *host, const char *data)
{
    struct addrinfo hints;
    struct addrinfo *res = NULL, *ai;
    int rc = -1;

    memset(&hints, 0, sizeof(hints));
    hints.ai_family = AF_INET;
    hints.ai_socktype = SOCK_DGRAM;
    if (getaddrinfo(host, SPA_PORT, &hints, &res) != 0 || res == NULL) {
        fprintf(stderr, "spa: cannot resolve %s\n", host);
        return -1;
    }
    for (ai = res; ai != NULL && rc != 0; ai = ai->ai_next) {
        int fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd < 0)
            continue;
        if (sendto(fd, data, strlen(data), 0, ai->ai_addr, ai->ai_addrlen) == (ssize_t) strlen(data))
            rc = 0;
        close(fd);
    }
    freeaddrinfo(res);
    if (rc != 0)
        fprintf(stderr, "spa: cannot send to %s:%s\n", host, SPA_PORT);
    return rc;
}

static int knock(const char *device_id, const char *user, int offset, const char *access,
                 const char *host, const char *key, const char *hmac_key)
{
    fko_ctx_t ctx = NULL;
    char message[256];
    char *spa_data = NULL;
    int hmac_len = (int) strlen(hmac_key);
    int rc;

    if (*host == '\0' || *access == '\0' || *key == '\0')
        return -1;
    if (snprintf(message, sizeof(message), "0.0.0.0,%s", access) >= (int) sizeof(message))
        return -1;

    rc = fko_new(&ctx);
    if (rc != FKO_SUCCESS) {
        fprintf(stderr, "spa: fko_new: %s\n", fko_errstr(rc));
        return rc;
    }
    rc = fko_set_username(ctx, *user != '\0' ? user : device_id);
    if (rc == FKO_SUCCESS)
        rc = fko_set_timestamp(ctx, offset);
    if (rc == FKO_SUCCESS)
        rc = fko_set_spa_message(ctx, message);
    if (rc == FKO_SUCCESS)
        rc = fko_set_spa_encryption_type(ctx, FKO_ENCRYPTION_RIJNDAEL);
    if (rc == FKO_SUCCESS && hmac_len > 0)
        rc = fko_set_spa_hmac_type(ctx, FKO_HMAC_SHA256);
    if (rc == FKO_SUCCESS)
        rc = fko_spa_data_final(ctx, key, (int) strlen(key), hmac_len > 0 ? hmac_key : NULL, hmac_len);
    if (rc == FKO_SUCCESS)
        rc = fko_get_spa_data(ctx, &spa_data);
    if (rc != FKO_SUCCESS) {
        fprintf(stderr, "spa: building the SPA message failed: %s\n", fko_errstr(rc));
    } else if (spa_data == NULL || send_udp(host, spa_data) != 0) {
        rc = -1;
    }
    fko_destroy(ctx);
    return rc;
}

static const char EMPTY[] = "";

/* Java strings as UTF-8 C strings; null becomes "". */
static const char *chars(JNIEnv *env, jstring s)
{
    const char *c;
    if (s == NULL)
        return EMPTY;
    c = (*env)->GetStringUTFChars(env, s, NULL);
    return c != NULL ? c : EMPTY;
}

static void release(JNIEnv *env, jstring s, const char *c)
{
    if (s != NULL && c != EMPTY)
        (*env)->ReleaseStringUTFChars(env, s, c);
}

JNIEXPORT jint JNICALL
Java_com_dravevo_redcore_spa_RedcoreSPA_fwknop(JNIEnv *env, jobject thiz, jstring jdevice_id,
                                               jstring juser, jint offset, jstring jaccess,
                                               jstring jhost, jstring jkey, jstring jhmac_key)
{
    const char *device_id = chars(env, jdevice_id);
    const char *user = chars(env, juser);
    const char *access = chars(env, jaccess);
    const char *host = chars(env, jhost);
    const char *key = chars(env, jkey);
    const char *hmac_key = chars(env, jhmac_key);
    int rc;

    (void) thiz;
    rc = knock(device_id, user, (int) offset, access, host, key, hmac_key);

    release(env, jdevice_id, device_id);
    release(env, juser, user);
    release(env, jaccess, access);
    release(env, jhost, host);
    release(env, jkey, key);
    release(env, jhmac_key, hmac_key);
    return rc;
}

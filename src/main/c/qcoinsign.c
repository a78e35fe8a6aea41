/*
 * UserConnection's native members (library "qcoinsign", loaded by LoadLib.loadlib).
 *
 * doSign: XTEA (64 rounds, big-endian words) in ECB mode with PKCS#5 padding to 8-byte blocks,
 *         under the fixed 128-bit key "qcoinsign-xtea-k" (ASCII). UserConnection sends the
 *         result in Base64 (ByteEncoder) as "parad".
 * getSign: MD5, lower-case hex, of the text followed by the fixed secret "qcoinsign-secret";
 *         the text is the request's "key=value" pairs sorted by key, joined with no separator.
 * The stand-in server (stubs/server, PassportRoutes) decrypts and checks with the same scheme.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

static const char KEY[16] = "qcoinsign-xtea-k";
static const char SECRET[] = "qcoinsign-secret";

static uint32_t word(const unsigned char *p) {
    return ((uint32_t) p[0] << 24) | ((uint32_t) p[1] << 16) | ((uint32_t) p[2] << 8) | p[3];
}

static void put_word(unsigned char *p, uint32_t v) {
    p[0] = v >> 24; p[1] = v >> 16; p[2] = v >> 8; p[3] = v;
}

static void xtea_encrypt(unsigned char *block, const uint32_t k[4]) {
    uint32_t v0 = word(block), v1 = word(block + 4), sum = 0, delta = 0x9E3779B9;
    for (int i = 0; i < 32; i++) {
        v0 += (((v1 << 4) ^ (v1 >> 5)) + v1) ^ (sum + k[sum & 3]);
        sum += delta;
        v1 += (((v0 << 4) ^ (v0 >> 5)) + v0) ^ (sum + k[(sum >> 11) & 3]);
    }
    put_word(block, v0);
    put_word(block + 4, v1);
}

JNIEXPORT jbyteArray JNICALL
Java_com_zentero_framework_login_UserConnection_doSign(JNIEnv *env, jobject self, jbyteArray data) {
    jsize len = (*env)->GetArrayLength(env, data);
    jsize out_len = (len / 8 + 1) * 8;
    unsigned char *buf = malloc(out_len);
    uint32_t k[4];
    for (int i = 0; i < 4; i++) {
        k[i] = word((const unsigned char *) KEY + 4 * i);
    }
    (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) buf);
    memset(buf + len, out_len - len, out_len - len);
    for (jsize i = 0; i < out_len; i += 8) {
        xtea_encrypt(buf + i, k);
    }
    jbyteArray out = (*env)->NewByteArray(env, out_len);
    (*env)->SetByteArrayRegion(env, out, 0, out_len, (jbyte *) buf);
    free(buf);
    return out;
}

/* MD5 through the JVM's java.security.MessageDigest. */
JNIEXPORT jstring JNICALL
Java_com_zentero_framework_login_UserConnection_getSign(JNIEnv *env, jobject self, jstring text) {
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    size_t n = strlen(chars), m = sizeof(SECRET) - 1;
    jbyteArray input = (*env)->NewByteArray(env, n + m);
    (*env)->SetByteArrayRegion(env, input, 0, n, (const jbyte *) chars);
    (*env)->SetByteArrayRegion(env, input, n, m, (const jbyte *) SECRET);
    (*env)->ReleaseStringUTFChars(env, text, chars);

    jclass md = (*env)->FindClass(env, "java/security/MessageDigest");
    jmethodID get = (*env)->GetStaticMethodID(env, md, "getInstance", "(Ljava/lang/String;)Ljava/security/MessageDigest;");
    jmethodID digest = (*env)->GetMethodID(env, md, "digest", "([B)[B");
    jobject inst = (*env)->CallStaticObjectMethod(env, md, get, (*env)->NewStringUTF(env, "MD5"));
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    jbyteArray hash = (*env)->CallObjectMethod(env, inst, digest, input);
    unsigned char h[16];
    char hex[33];
    (*env)->GetByteArrayRegion(env, hash, 0, 16, (jbyte *) h);
    for (int i = 0; i < 16; i++) {
        static const char digits[] = "0123456789abcdef";
        hex[2 * i] = digits[h[i] >> 4];
        hex[2 * i + 1] = digits[h[i] & 15];
    }
    hex[32] = 0;
    return (*env)->NewStringUTF(env, hex);
}

/* Stand-in for libNdkJniDemo.so, the native side of com.valbelix.library.encryption.JNIUtils.
 * No real cipher: startEncript packs the request as Base64 of a plain JSON object
 * {"token","method","path","time","params":{k:v},"arrays":{k:[v..]}}, and decodeServerData hands back
 * the bytes the server sent, which are the JSON reply itself. The stub server (stubs/server) shares this. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct { char *p; size_t n, cap; } buf;

static void put(buf *b, const char *s, size_t n) {
    if (b->n + n + 1 > b->cap) { b->cap = (b->n + n + 1) * 2; b->p = realloc(b->p, b->cap); }
    memcpy(b->p + b->n, s, n); b->n += n; b->p[b->n] = 0;
}

static void puts_(buf *b, const char *s) { put(b, s, strlen(s)); }

static void putstr(JNIEnv *env, buf *b, jstring s) {
    if (!s) { puts_(b, "null"); return; }
    jsize len = (*env)->GetStringLength(env, s);
    const jchar *c = (*env)->GetStringChars(env, s, NULL);
    char t[8];
    put(b, "\"", 1);
    for (jsize i = 0; i < len; i++) {
        jchar ch = c[i];
        if (ch == '"' || ch == '\\') { t[0] = '\\'; t[1] = (char) ch; put(b, t, 2); }
        else if (ch >= 0x20 && ch < 0x7f) { t[0] = (char) ch; put(b, t, 1); }
        else { snprintf(t, sizeof t, "\\u%04x", ch); put(b, t, 6); }
    }
    put(b, "\"", 1);
    (*env)->ReleaseStringChars(env, s, c);
}

static void putel(JNIEnv *env, buf *b, jobjectArray a, jsize i) {
    jstring s = (jstring) (*env)->GetObjectArrayElement(env, a, i);
    putstr(env, b, s);
    if (s) (*env)->DeleteLocalRef(env, s);
}

static jstring base64(JNIEnv *env, const unsigned char *d, size_t n, const char *suffix) {
    static const char *T = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    size_t m = (n + 2) / 3 * 4, k = 0;
    char *o = malloc(m + strlen(suffix) + 1);
    for (size_t i = 0; i < n; i += 3) {
        unsigned v = d[i] << 16 | (i + 1 < n ? d[i + 1] << 8 : 0) | (i + 2 < n ? d[i + 2] : 0);
        o[k++] = T[v >> 18 & 63]; o[k++] = T[v >> 12 & 63];
        o[k++] = i + 1 < n ? T[v >> 6 & 63] : '=';
        o[k++] = i + 2 < n ? T[v & 63] : '=';
    }
    strcpy(o + k, suffix);
    jstring r = (*env)->NewStringUTF(env, o);
    free(o);
    return r;
}

JNIEXPORT jint JNICALL Java_com_valbelix_library_encryption_JNIUtils_init(JNIEnv *env, jclass c, jobject ctx) {
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_valbelix_library_encryption_JNIUtils_startEncript(JNIEnv *env, jclass c,
        jobject ctx, jintArray nonce, jstring token, jstring method, jstring path, jobjectArray str, jint strCount,
        jobjectArray keys, jintArray counts, jint j, jint time) {
    buf b = {0};
    char t[32];
    puts_(&b, "{\"token\":"); putstr(env, &b, token);
    puts_(&b, ",\"method\":"); putstr(env, &b, method);
    puts_(&b, ",\"path\":"); putstr(env, &b, path);
    snprintf(t, sizeof t, ",\"time\":%d", time); puts_(&b, t);
    puts_(&b, ",\"params\":{");
    jsize n = str ? (*env)->GetArrayLength(env, str) : 0;
    if (strCount < n) n = strCount;
    for (jsize i = 0; i + 1 < n; i += 2) {
        if (i) put(&b, ",", 1);
        putel(env, &b, str, i); put(&b, ":", 1); putel(env, &b, str, i + 1);
    }
    puts_(&b, "},\"arrays\":{");
    jsize kn = keys ? (*env)->GetArrayLength(env, keys) : 0, cn = counts ? (*env)->GetArrayLength(env, counts) : 0;
    jint *cs = cn ? (*env)->GetIntArrayElements(env, counts, NULL) : NULL;
    for (jsize g = 0, pos = 0; g < j && g < cn && pos < kn; pos += cs[g] > 0 ? cs[g] : 1, g++) {
        if (g) put(&b, ",", 1);
        putel(env, &b, keys, pos); puts_(&b, ":[");
        for (jsize v = 1; v < cs[g] && pos + v < kn; v++) {
            if (v > 1) put(&b, ",", 1);
            putel(env, &b, keys, pos + v);
        }
        put(&b, "]", 1);
    }
    if (cs) (*env)->ReleaseIntArrayElements(env, counts, cs, JNI_ABORT);
    puts_(&b, "}}");
    jstring r = base64(env, (unsigned char *) b.p, b.n, "");
    free(b.p);
    return r;
}

JNIEXPORT jbyteArray JNICALL Java_com_valbelix_library_encryption_JNIUtils_decodeServerData(JNIEnv *env, jclass c,
        jobject ctx, jbyteArray data, jint n) {
    if (!data) return NULL;
    jsize len = (*env)->GetArrayLength(env, data);
    if (n < 0 || n > len) n = len;
    jbyte *d = (*env)->GetByteArrayElements(env, data, NULL);
    jbyteArray r = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, r, 0, n, d);
    (*env)->ReleaseByteArrayElements(env, data, d, JNI_ABORT);
    return r;
}

JNIEXPORT jstring JNICALL Java_com_valbelix_library_encryption_JNIUtils_getFinalData(JNIEnv *env, jclass c,
        jbyteArray data, jstring rsa, jint n) {
    jsize len = data ? (*env)->GetArrayLength(env, data) : 0;
    if (n < 0 || n > len) n = len;
    jbyte *d = len ? (*env)->GetByteArrayElements(env, data, NULL) : NULL;
    const char *s = rsa ? (*env)->GetStringUTFChars(env, rsa, NULL) : NULL;
    char *suffix = malloc((s ? strlen(s) : 0) + 2);
    strcpy(suffix, "#"); if (s) strcat(suffix, s);
    jstring r = base64(env, (unsigned char *) d, n, suffix);
    free(suffix);
    if (s) (*env)->ReleaseStringUTFChars(env, rsa, s);
    if (d) (*env)->ReleaseByteArrayElements(env, data, d, JNI_ABORT);
    return r;
}

JNIEXPORT jlong JNICALL Java_com_valbelix_library_encryption_JNIUtils_getTT(JNIEnv *env, jclass c, jlong i) {
    return i;
}

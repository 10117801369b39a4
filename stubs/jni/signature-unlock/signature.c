/* Stand-in for libsignature-unlock.so, the native side of com.valbelix.lib.util.signature.Signature.
 * getSignature(selfUid, targetUid, type) gives the FNV-1a 64-bit hash of "self:target:type" in 16 hex
 * digits; the stub server (stubs/server) recomputes it to accept a rewarded unlock. */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>

static uint64_t mix(JNIEnv *env, uint64_t h, jstring s, int sep) {
    if (s) {
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        for (const char *p = c; *p; p++) h = (h ^ (unsigned char) *p) * 1099511628211ULL;
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
    return sep ? (h ^ ':') * 1099511628211ULL : h;
}

JNIEXPORT jstring JNICALL Java_com_valbelix_lib_util_signature_Signature_getSignature(JNIEnv *env, jclass c,
        jstring self, jstring target, jstring type) {
    char out[17];
    uint64_t h = mix(env, mix(env, mix(env, 14695981039346656037ULL, self, 1), target, 1), type, 0);
    snprintf(out, sizeof out, "%016llx", (unsigned long long) h);
    return (*env)->NewStringUTF(env, out);
}

/*
 * Stand-in for the JNI library "native-lib" that utils.EDProcess loads (not in the first commit and
 * not to be had). It makes the app's transport values itself and checks them; it decodes nothing
 * that the app hides.
 *   encKey(s)        the transport token for s: 16 hex digits of a 64-bit FNV-1a hash of s
 *   encVal(s)        s XORed with the key "lspPrep", as hex (the stand-in server reads it back)
 *   decKey(t, u, b)  whether t is the token of b (or of u when b is empty)
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static const char KEY[] = "lspPrep";

static void token(const char *in, char out[17]) {
    unsigned long long h = 1469598103934665603ULL;
    for (; *in; in++) { h ^= (unsigned char) *in; h *= 1099511628211ULL; }
    snprintf(out, 17, "%016llx", h);
}

JNIEXPORT jstring JNICALL Java_com_symeVex_android_lspPrep_utils_EDProcess_encKey(JNIEnv *env, jclass c, jstring s) {
    const char *in = (*env)->GetStringUTFChars(env, s, 0); char out[17];
    token(in, out);
    (*env)->ReleaseStringUTFChars(env, s, in);
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jstring JNICALL Java_com_symeVex_android_lspPrep_utils_EDProcess_encVal(JNIEnv *env, jclass c, jstring s) {
    const char *in = (*env)->GetStringUTFChars(env, s, 0); size_t n = strlen(in), i;
    char *out = malloc(2 * n + 1);
    for (i = 0; i < n; i++) sprintf(out + 2 * i, "%02x", (unsigned char) (in[i] ^ KEY[i % (sizeof KEY - 1)]));
    out[2 * n] = 0;
    (*env)->ReleaseStringUTFChars(env, s, in);
    jstring r = (*env)->NewStringUTF(env, out); free(out); return r;
}

JNIEXPORT jboolean JNICALL Java_com_symeVex_android_lspPrep_utils_EDProcess_decKey(JNIEnv *env, jclass c, jstring t, jstring u, jstring b) {
    const char *tok = (*env)->GetStringUTFChars(env, t, 0), *user = (*env)->GetStringUTFChars(env, u, 0),
               *beta = (*env)->GetStringUTFChars(env, b, 0);
    char want[17];
    token(*beta ? beta : user, want);
    jboolean ok = strcmp(tok, want) == 0;
    (*env)->ReleaseStringUTFChars(env, t, tok); (*env)->ReleaseStringUTFChars(env, u, user); (*env)->ReleaseStringUTFChars(env, b, beta);
    return ok;
}

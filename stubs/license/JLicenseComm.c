/*
 * Stand-in for the licence vendor's JNI bridge libJLicenseComm.so, which can't be had here.
 * It reads the device's identity (/etc/machine-id and the host name) for real; everything about
 * licences and their migration refuses, as a licence service that isn't there would.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>

#define FN(name) Java_com_syrotro_license_jni_LicenseOperation_##name
#define REFUSED "licence service unavailable"

static void devInfo(char *out, size_t size) {
    char id[128] = "", host[256] = "";
    FILE *f = fopen("/etc/machine-id", "r");
    if (f) {
        if (fgets(id, sizeof id, f)) id[strcspn(id, "\r\n")] = 0;
        fclose(f);
    }
    gethostname(host, sizeof host - 1);
    snprintf(out, size, "machineId=%s;hostName=%s", id, host);
}

static void simpleCode(char *out) {
    char info[512];
    uint64_t h = 1469598103934665603ULL; /* FNV-1a, 64 bits */
    devInfo(info, sizeof info);
    for (const char *p = info; *p; p++) h = (h ^ (unsigned char) *p) * 1099511628211ULL;
    sprintf(out, "%016llX", (unsigned long long) h);
}

static jstring text(JNIEnv *env, const char *s) { return (*env)->NewStringUTF(env, s); }

JNIEXPORT jstring JNICALL FN(GetClientDevInfo)(JNIEnv *env, jclass c) {
    char info[512];
    devInfo(info, sizeof info);
    return text(env, info);
}

JNIEXPORT jstring JNICALL FN(getSimpleMachineCode)(JNIEnv *env, jclass c) {
    char code[17];
    simpleCode(code);
    return text(env, code);
}

JNIEXPORT jbyteArray JNICALL FN(getMachineCodeStream)(JNIEnv *env, jclass c) {
    char info[512];
    devInfo(info, sizeof info);
    jsize n = (jsize) strlen(info);
    jbyteArray bytes = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, bytes, 0, n, (const jbyte *) info);
    return bytes;
}

JNIEXPORT jint JNICALL FN(getMachineCodeFile)(JNIEnv *env, jclass c, jstring path) {
    char info[512];
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "w");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (!f) return -1;
    devInfo(info, sizeof info);
    int ok = fputs(info, f) >= 0;
    return fclose(f) == 0 && ok ? 0 : -1;
}

JNIEXPORT jboolean JNICALL FN(verifyMachineCode)(JNIEnv *env, jclass c, jstring machineNo) {
    char code[17];
    simpleCode(code);
    const char *p = (*env)->GetStringUTFChars(env, machineNo, NULL);
    jboolean same = strcmp(p, code) == 0;
    (*env)->ReleaseStringUTFChars(env, machineNo, p);
    return same;
}

JNIEXPORT jstring JNICALL FN(CheckMachineCodeFormat)(JNIEnv *env, jclass c, jstring file) {
    char info[512], content[512] = "";
    const char *p = (*env)->GetStringUTFChars(env, file, NULL);
    FILE *f = fopen(p, "r");
    (*env)->ReleaseStringUTFChars(env, file, p);
    if (!f) return text(env, "machine code file can't be read");
    size_t n = fread(content, 1, sizeof content - 1, f);
    content[n] = 0;
    fclose(f);
    devInfo(info, sizeof info);
    return text(env, strcmp(content, info) == 0 ? "OK" : "machine code file has a wrong format");
}

/* Licences and their migration: always refused, no key is ever made. */
#define REFUSE(name, ...) \
    JNIEXPORT jstring JNICALL FN(name)(JNIEnv *env, jclass c, __VA_ARGS__) { return text(env, REFUSED); }

JNIEXPORT jint JNICALL FN(generateLicenses)(JNIEnv *env, jclass c, jstring a, jstring b) { return -1; }
JNIEXPORT jint JNICALL FN(CreateMigraRequestFile)(JNIEnv *env, jclass c, jstring a, jstring b, jstring d) {
    return -1;
}
REFUSE(verifyLicense, jstring a, jstring b, jstring d, jstring e)
REFUSE(decryptLicense, jstring a)
REFUSE(DecMigraRequestFile, jstring a, jstring b)
REFUSE(CheckDevConsistency, jstring a, jstring b)
REFUSE(CheckLicenseCode, jstring a, jstring b)
REFUSE(CheckMigrateRequestFile, jstring a)

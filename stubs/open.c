/*
 * Stand-in for the device's proxy kernel, the native library "open" behind org.pelrevan.OPEN.
 * It switches no real IP: it keeps the kernel's state (initialised, proxy running) and answers
 * in the kernel's "code:rest" form, computed from its inputs, so that ProxyController and
 * GetIpTask run as on a device.
 */
#include <jni.h>
#include <stdio.h>

static int initialised;
static int running;

/* init: "0" the first time, "3" while a proxy is running (the kernel cannot init twice). */
JNIEXPORT jstring JNICALL Java_org_pelrevan_OPEN_openinit(JNIEnv *env, jclass cls, jobject context)
{
    const char *result = running ? "3:" : "0:";
    initialised = 1;
    return (*env)->NewStringUTF(env, result);
}

JNIEXPORT jstring JNICALL Java_org_pelrevan_OPEN_opencloseip(JNIEnv *env, jclass cls, jobject context)
{
    running = 0;
    return (*env)->NewStringUTF(env, "0:");
}

/*
 * username: the card's name, password: its password, nettype: the line type,
 * returnis: 1 puts the area after "--", else after the last "-".
 * Gives "0:<loopback address>-<port>-<area>" (or "--<area>"); 1 with no name or password,
 * 5 while a proxy is already running, 6 before init.
 */
JNIEXPORT jstring JNICALL Java_org_pelrevan_OPEN_openchangeip(JNIEnv *env, jclass cls, jobject context,
        jstring username, jstring password, jint nettype, jint returnis)
{
    char out[160];
    const char *name;
    unsigned int hash = 5381;
    if (username == NULL || password == NULL
            || (*env)->GetStringUTFLength(env, username) == 0 || (*env)->GetStringUTFLength(env, password) == 0) {
        return (*env)->NewStringUTF(env, "1:no name or password");
    }
    if (!initialised) {
        return (*env)->NewStringUTF(env, "6:kernel not initialised");
    }
    if (running) {
        return (*env)->NewStringUTF(env, "5:ip running");
    }
    name = (*env)->GetStringUTFChars(env, username, NULL);
    for (const char *p = name; *p; p++) {
        hash = hash * 33 + (unsigned char) *p;
    }
    (*env)->ReleaseStringUTFChars(env, username, name);
    running = 1;
    snprintf(out, sizeof out, "0:127.0.%u.%u-%u-%sline%d", (hash >> 8) % 256, 1 + hash % 254,
            10000 + hash % 50000, returnis == 1 ? "-" : "", (int) nettype);
    return (*env)->NewStringUTF(env, out);
}

/*
 * Stand-in for the game's native engine, libftd, which the project does not hold. It implements
 * the FTDLib natives that the Java code calls, with plain state: it records what it is told, counts
 * frames, and answers the store, song and purchase calls from what the player chose through the
 * handle com.rallavel.tnt.FTDEngine (its natives are at the end).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define LIB(type, name) JNIEXPORT type JNICALL Java_com_rallavel_tnt_FTDLib_##name
#define HANDLE(type, name) JNIEXPORT type JNICALL Java_com_rallavel_tnt_FTDEngine_##name
#define TOUCH(name) LIB(void, name)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y) { tell(#name " %d %g %g", id, x, y); }

static char told[65536], product[128], song[128];
static size_t toldLength;
static int steps, amazon, productChosen, outstanding, songAsked, stopAsked;
static double price;
static float volume;

static void tell(const char *format, ...) {
    va_list args;
    va_start(args, format);
    toldLength += vsnprintf(told + toldLength, sizeof told - toldLength - 1, format, args);
    va_end(args);
    if (toldLength > sizeof told - 2) toldLength = sizeof told - 2;
    strcpy(told + toldLength++, "\n");
}

static void copy(JNIEnv *env, jstring from, char *to, size_t size) {
    const char *chars = (*env)->GetStringUTFChars(env, from, NULL);
    snprintf(to, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, from, chars);
}

LIB(void, init)(JNIEnv *env, jclass c, jobject activity, jstring game, jstring package, jint width,
                jint height, jfloat scale, jstring language) {
    char g[128], p[128], l[32];
    copy(env, game, g, sizeof g);
    copy(env, package, p, sizeof p);
    copy(env, language, l, sizeof l);
    tell("init %s %s %d %d %g %s", g, p, width, height, scale, l);
}
LIB(void, step)(JNIEnv *env, jclass c) { steps++; }
TOUCH(touchBegan)
TOUCH(touchMoved)
TOUCH(touchEnded)
TOUCH(touchCancelled)
LIB(void, restoreGLContext)(JNIEnv *env, jclass c) { tell("restoreGLContext"); }
LIB(void, backButtonPressed)(JNIEnv *env, jclass c) { tell("backButtonPressed"); }
LIB(void, turnOnPauseMenu)(JNIEnv *env, jclass c) { tell("turnOnPauseMenu"); }
LIB(jboolean, isAmazonApp)(JNIEnv *env, jclass c) { return amazon; }

LIB(jboolean, playNewSong)(JNIEnv *env, jclass c) { int asked = songAsked; songAsked = 0; return asked; }
LIB(jboolean, stopPlayingSong)(JNIEnv *env, jclass c) { int asked = stopAsked; stopAsked = 0; return asked; }
LIB(jstring, getNewSong)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, song); }
LIB(jfloat, getSongVolume)(JNIEnv *env, jclass c) { return volume; }

LIB(void, setPurchasingEnabled)(JNIEnv *env, jclass c, jboolean enabled) { tell("setPurchasingEnabled %d", enabled); }
LIB(jstring, getProductIdToPurchase)(JNIEnv *env, jclass c) {
    if (!productChosen) return NULL;
    productChosen = 0;
    outstanding = 1;
    return (*env)->NewStringUTF(env, product);
}
LIB(jboolean, outstandingOrderExists)(JNIEnv *env, jclass c) { return outstanding; }
LIB(jdouble, getProductPrice)(JNIEnv *env, jclass c, jstring productId) {
    char id[128];
    copy(env, productId, id, sizeof id);
    return strcmp(id, product) ? 0 : price;
}
LIB(void, reportPurchaseResult)(JNIEnv *env, jclass c, jstring productId, jint state) {
    char id[128];
    copy(env, productId, id, sizeof id);
    if (!strcmp(id, product)) outstanding = 0;
    tell("reportPurchaseResult %s %d", id, state);
}

HANDLE(void, reset)(JNIEnv *env, jclass c) {
    toldLength = told[0] = product[0] = song[0] = 0;
    steps = amazon = productChosen = outstanding = songAsked = stopAsked = 0;
    price = volume = 0;
}
HANDLE(void, amazon)(JNIEnv *env, jclass c, jboolean on) { amazon = on; }
HANDLE(void, choose)(JNIEnv *env, jclass c, jstring productId, jdouble productPrice) {
    copy(env, productId, product, sizeof product);
    price = productPrice;
    productChosen = 1;
}
HANDLE(void, song)(JNIEnv *env, jclass c, jstring name, jfloat songVolume) {
    copy(env, name, song, sizeof song);
    volume = songVolume;
    songAsked = 1;
}
HANDLE(void, stopSong)(JNIEnv *env, jclass c) { stopAsked = 1; }
HANDLE(jstring, told)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, told); }
HANDLE(jint, steps)(JNIEnv *env, jclass c) { return steps; }

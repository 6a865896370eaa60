/*
 * STAND-IN for libartcm_jni, the JNI side of Qianxun's network-RTK correction client (the real library
 * can't be had here). It implements the 14 native methods of com.qx.wz.dj.rtcm.Ndk over the stand-in
 * librtcm (rtcm.c) and calls back Ndk's on* methods as its Java side expects. The service's account
 * check always refuses: start, resume and plan queries report the refused account (onActiveStatusChanged,
 * and onStatusChanged for the service), so onDataChanged and onPlanQueryChanged are never called from here.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#include "rtcm.h"

static jobject ndk;                       /* global ref to the Ndk singleton, taken by objInit */
static jmethodID on_status, on_active_status;

static char *utf(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

/* the account check, reported as account status and, when it stops the service, as service status */
static void check_account(JNIEnv *env, int service) {
    const char *message;
    int status = rtcm_check_account(&message);
    (*env)->CallVoidMethod(env, ndk, on_active_status, status, (*env)->NewStringUTF(env, message));
    if (service) (*env)->CallVoidMethod(env, ndk, on_status, status);
}

static void set_field(JNIEnv *env, jobject obj, const char *setter, const char *value) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), setter, "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, obj, m, value ? (*env)->NewStringUTF(env, value) : NULL);
}

static jobject new_object(JNIEnv *env, const char *name) {
    jclass c = (*env)->FindClass(env, name);
    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
}

JNIEXPORT void JNICALL Java_com_qx_wz_dj_rtcm_Ndk_objInit(JNIEnv *env, jobject self) {
    jclass c = (*env)->GetObjectClass(env, self);
    ndk = (*env)->NewGlobalRef(env, self);
    on_status = (*env)->GetMethodID(env, c, "onStatusChanged", "(I)V");
    on_active_status = (*env)->GetMethodID(env, c, "onActiveStatusChanged", "(ILjava/lang/String;)V");
}

JNIEXPORT void JNICALL Java_com_qx_wz_dj_rtcm_Ndk_init(JNIEnv *env, jobject self, jboolean auto_resume) {
    rtcm_auto_resume = auto_resume;
}

JNIEXPORT void JNICALL Java_com_qx_wz_dj_rtcm_Ndk_settingConifg(JNIEnv *env, jobject self, jstring dsk,
        jstring dss, jstring device_id, jstring device_type) {
    char *v[4] = {utf(env, dsk), utf(env, dss), utf(env, device_id), utf(env, device_type)};
    rtcm_setting(v[0], v[1], v[2], v[3]);
    for (int i = 0; i < 4; i++) free(v[i]);
}

JNIEXPORT void JNICALL Java_com_qx_wz_dj_rtcm_Ndk_setCoordinateSystem(JNIEnv *env, jobject self, jint type) {
    rtcm_coord_system = type;
}

JNIEXPORT jobject JNICALL Java_com_qx_wz_dj_rtcm_Ndk_getCoordinateSystem(JNIEnv *env, jobject self) {
    jobject info = new_object(env, "com/qx/wz/dj/rtcm/CoordSystemInfo");
    jmethodID set_current = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, info), "setCurrent", "(I)V");
    (*env)->CallVoidMethod(env, info, set_current, rtcm_coord_system);
    return info;    /* the list of systems comes from the service, which refused the account: none */
}

JNIEXPORT jobject JNICALL Java_com_qx_wz_dj_rtcm_Ndk_getAccount(JNIEnv *env, jobject self) {
    jobject info = new_object(env, "com/qx/wz/dj/rtcm/AccountInfo");
    rtcm_lock();
    set_field(env, info, "setDsk", rtcm_account.dsk);
    set_field(env, info, "setDss", rtcm_account.dss);
    set_field(env, info, "setDeviceId", rtcm_account.device_id);
    set_field(env, info, "setDeviceType", rtcm_account.device_type);
    rtcm_unlock();
    return info;    /* service type and expiry time belong to an accepted account: left unset */
}

JNIEXPORT void JNICALL Java_com_qx_wz_dj_rtcm_Ndk_start(JNIEnv *env, jobject self) {
    check_account(env, 1);
}

JNIEXPORT void JNICALL Java_com_qx_wz_dj_rtcm_Ndk_resume(JNIEnv *env, jobject self) {
    check_account(env, 1);
}

JNIEXPORT void JNICALL Java_com_qx_wz_dj_rtcm_Ndk_planQuery(JNIEnv *env, jobject self) {
    check_account(env, 0);
}

/* No session opens for a refused account: a position has nowhere to go and there is nothing to stop. */
JNIEXPORT void JNICALL Java_com_qx_wz_dj_rtcm_Ndk_sendGga(JNIEnv *env, jobject self, jstring gga) {
}

JNIEXPORT void JNICALL Java_com_qx_wz_dj_rtcm_Ndk_stop(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL Java_com_qx_wz_dj_rtcm_Ndk_cleanup(JNIEnv *env, jobject self) {
    rtcm_cleanup();
}

JNIEXPORT jint JNICALL Java_com_qx_wz_dj_rtcm_Ndk_authRetrySet(JNIEnv *env, jobject self, jint count,
        jint interval) {
    return rtcm_auth_retry_set(count, interval);
}

JNIEXPORT jint JNICALL Java_com_qx_wz_dj_rtcm_Ndk_authRetryClear(JNIEnv *env, jobject self) {
    return rtcm_auth_retry_clear();
}

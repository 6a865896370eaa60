/*
 * STAND-IN for the interface of librtcm, Qianxun's network-RTK correction client library, which can't be
 * had here (see rtcm.c). Used by the JNI stand-in artcm_jni.c.
 */
#ifndef RTCM_STANDIN_H
#define RTCM_STANDIN_H

/* status of an account the correction service refuses: it holds no subscription (as HTTP's Unauthorized) */
#define RTCM_ACCOUNT_REFUSED 401

struct rtcm_account {
    char *dsk, *dss, *device_id, *device_type;
};

/* the account settings are shared with callers' threads: read and write them under the lock */
void rtcm_lock(void);
void rtcm_unlock(void);
extern struct rtcm_account rtcm_account;

extern int rtcm_coord_system;
extern int rtcm_auto_resume;

void rtcm_setting(const char *dsk, const char *dss, const char *device_id, const char *device_type);
void rtcm_cleanup(void);
int rtcm_check_account(const char **message);
int rtcm_auth_retry_set(int count, int interval);
int rtcm_auth_retry_clear(void);

#endif

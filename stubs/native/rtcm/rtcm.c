/*
 * STAND-IN for librtcm, Qianxun's network-RTK correction client (the library and the correction service
 * behind it can't be had here). It keeps what the app hands it (account settings, coordinate system,
 * auth-retry policy); its account check, a subscription check against the correction service, ALWAYS
 * refuses, so no correction session opens and no data flows.
 */
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#include "rtcm.h"

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
struct rtcm_account rtcm_account;
int rtcm_coord_system;
int rtcm_auto_resume;
static int retry_count, retry_interval;

void rtcm_lock(void) { pthread_mutex_lock(&lock); }

void rtcm_unlock(void) { pthread_mutex_unlock(&lock); }

static void set(char **field, const char *value) {
    free(*field);
    *field = value ? strdup(value) : NULL;
}

void rtcm_setting(const char *dsk, const char *dss, const char *device_id, const char *device_type) {
    rtcm_lock();
    set(&rtcm_account.dsk, dsk);
    set(&rtcm_account.dss, dss);
    set(&rtcm_account.device_id, device_id);
    set(&rtcm_account.device_type, device_type);
    rtcm_unlock();
}

void rtcm_cleanup(void) {
    rtcm_setting(NULL, NULL, NULL, NULL);
    rtcm_coord_system = 0;
    rtcm_auth_retry_clear();
}

/* The subscription check: no correction service answers here, so every account (retries or not) is refused. */
int rtcm_check_account(const char **message) {
    *message = "account refused: no subscription to the correction service (stand-in)";
    return RTCM_ACCOUNT_REFUSED;
}

int rtcm_auth_retry_set(int count, int interval) {
    retry_count = count;
    retry_interval = interval;
    return 0;
}

int rtcm_auth_retry_clear(void) {
    return rtcm_auth_retry_set(0, 0);
}

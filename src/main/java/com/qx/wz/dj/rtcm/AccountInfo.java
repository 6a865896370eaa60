/*
 * Plain holder for the account details that Ndk.getAccount returns and RtcmManager.getAccount
 * hands to callers; every field has a setter except version, which keeps its initial value.
 */
package com.qx.wz.dj.rtcm;

public class AccountInfo {

    private String deviceId; // device id
    private String deviceType; // device type
    private String serviceType;
    private long expireTime;
    private String dsk; // dsk
    private String dss; // dss
    /**
     * Fixed at "2.0.1"; no setter changes it and toString leaves it out.
     */
    private String version = "2.0.1";

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDsk() {
        return dsk;
    }

    public String getDss() {
        return dss;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        // Prints every field except version; an account whose expiry was never set shows
        // "expire_time:0".
        return "deviceId:" + deviceId + " deviceType:" + deviceType
                + " serviceType:" + serviceType + " " + "expire_time:"
                + expireTime + " dsk:" + dsk + " dss:" + dss;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDsk(String dsk) {
        this.dsk = dsk;
    }

    public void setDss(String dss) {
        this.dss = dss;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

}

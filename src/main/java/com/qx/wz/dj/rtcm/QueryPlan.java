/*
 * One plan query result, made of a type and a long time; Ndk fills time from the flow value its
 * callback receives.
 */
package com.qx.wz.dj.rtcm;

/**
 * plan info
 */
public class QueryPlan {

    private int type;

    private long time;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}

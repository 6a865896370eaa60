package com.qx.wz.dj.rtcm;

/**
 * <p> 描述:鉴权重试策略 </p> <p>
 */
public class AuthRetryPolicy {
    /**
     * max retry count
     */
    public int count;

    /**
     * retry interval
     */
    public int interval;
}

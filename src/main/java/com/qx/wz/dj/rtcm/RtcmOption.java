/*
 * Immutable set of DK/SS credentials, device identity, application context and an optional
 * RtcmHandler, built through the nested Builder. Each setter validates its value as it is set, and
 * build rejects any of the five required fields left unset, so a built option always has them. The
 * service reads the credentials when it applies the config. It sends status and data to the stored
 * handler as well as to the listeners added through requestUpdates.
 */
package com.qx.wz.dj.rtcm;

import android.content.Context;
import android.os.Looper;

import org.apache.commons.lang3.Validate;

/**
 * rtcm option,included below:
 * <li>context
 * <li>deviceType
 * <li>dsk
 * <li>dss
 * <li>deviceId
 * <li>{@link RtcmListener}
 */
public final class RtcmOption {

    /**
     * Always the application context, because setContext converts what it receives.
     */
    private Context context;

    private String dss;

    private String dsk;

    private String deviceType;

    private String deviceId;

    /**
     * Null when no listener was set; the service then reaches only the listeners added through
     * requestUpdates.
     */
    private RtcmHandler rtcmHandler;

    public Builder toBuilder() {
        // The copy keeps the same RtcmHandler instance, so a rebuilt option delivers to the same
        // listener and looper.
        return new Builder(this);
    }

    @Override
    public String toString() {
        // Gives only the class name and identity hash, so the init and resetDsk logs in
        // RtcmManager show no field values.
        return super.toString();
    }

    private RtcmOption(Builder builder) {

        context = builder.context;
        dss = builder.dss;
        dsk = builder.dsk;
        deviceType = builder.deviceType;
        deviceId = builder.deviceId;
        rtcmHandler = builder.rtcmHandler;

    }

    public Context getContext() {
        return context;
    }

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

    /**
     * Package-private, so only code in this package, such as the service, reads the handler.
     */
    RtcmHandler getRtcmHandler() {
        return rtcmHandler;
    }

    public static class Builder {

        private Context context;

        private String dss;

        private String dsk;

        private String deviceType;

        private String deviceId;

        private RtcmHandler rtcmHandler;

        public Builder() {
        }

        /**
         * for copy
         */
        public Builder(RtcmOption option) {

            // Copies field by field; option must be non-null.
            context = option.context;
            dss = option.dss;
            dsk = option.dsk;
            deviceType = option.deviceType;
            deviceId = option.deviceId;
            rtcmHandler = option.rtcmHandler;
        }

        public Builder setContext(Context context) {

            // throws when context is null
            this.context = ObjectUtils.requireNonNullWithMessage(context, "context == null")
                                       .getApplicationContext();
            return this;
        }


        public Builder setDeviceType(String deviceType)
        {
            // A null value throws NullPointerException, a blank one IllegalArgumentException.
            this.deviceType = Validate.notBlank(deviceType, "deviceType is blank");
            return this;
        }

        public Builder setDsk(String dsk)
        {
            // As with the other string setters, a value made only of spaces is refused; a value
            // with spaces around its text is stored untrimmed.
            this.dsk = Validate.notBlank(dsk, "dsk is blank");
            return this;
        }

        public Builder setDss(String dss)
        {

            this.dss = Validate.notBlank(dss, "dss is blank");
            return this;
        }

        public Builder setDeviceId(String deviceId)
        {
            this.deviceId = Validate.notBlank(deviceId, "deviceId is blank");
            return this;
        }

        /**
         * set {@code RtcmListener}
         */
        public Builder setListener(RtcmListener listener)
        {
            // Passes a null looper and leaves the choice to Utils.looperOf.
            return setListener(listener, null);
        }

        public Builder setListener(RtcmListener listener, Looper looper)
        {
            // A null listener leaves in place any handler from an earlier call or from a copied
            // option.
            if (ObjectUtils.nonNull(listener)) {
                // The handler is bound to its looper now, when the listener is set, not at build
                // time.
                rtcmHandler = new RtcmHandler(listener, Utils.looperOf(looper));
            }
            return this;
        }

        public RtcmOption build()
        {
            // The listener is optional and only these five fields are required. Because the
            // setters already refuse null, these checks fail only for fields never set; a builder
            // without setDsk, for example, fails with "mDsk == null".
            ObjectUtils.requireNonNullWithMessage(this.context, "context == null");
            ObjectUtils.requireNonNullWithMessage(this.dss, "mDss == null");
            ObjectUtils.requireNonNullWithMessage(this.dsk, "mDsk == null");
            ObjectUtils.requireNonNullWithMessage(this.deviceType, "mDeviceType == null");
            ObjectUtils.requireNonNullWithMessage(this.deviceId, "mDeviceId == null");
            return new RtcmOption(this);
        }
    }
}

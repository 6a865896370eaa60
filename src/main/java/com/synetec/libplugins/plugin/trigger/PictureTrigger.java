/*
 * Base for picture triggers. Subclasses receive position and attitude updates and call
 * requestTrigger, which forwards to the listener only while enabled. The listener reports the
 * outcome back through the ResultCallback it was given.
 */
package com.synetec.libplugins.plugin.trigger;

import com.synetec.datastructs.Attitude;
import com.synetec.datastructs.Position;

public abstract class PictureTrigger {

    private boolean enabled;
    private Listener listener;

    public PictureTrigger(Listener listener) {
        this.listener = listener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns whether the request reached the listener. False means the trigger is disabled, not
     * that a picture failed.
     */
    public boolean requestTrigger(ResultCallback callback) {
        if (!enabled) {
            return false;
        }

        listener.onTrigger(callback);
        return true;
    }

    public abstract void onPosition(Position position);
    public abstract void onAttitude(Attitude attitude);

    public interface Listener {
        void onTrigger(ResultCallback callback);
    }

    public interface ResultCallback {
        void onResult(boolean success);
    }
}

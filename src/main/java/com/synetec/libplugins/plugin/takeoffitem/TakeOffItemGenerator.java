/*
 * Base for sources of pre-takeoff check items. Subclasses build their current item and call
 * publish when it changes, which forwards the item to the linked publisher. The publisher links
 * itself before initialize and unlinks before destroy.
 */
package com.synetec.libplugins.plugin.takeoffitem;

import com.synetec.datastructs.takeoffItem.TakeOffItem;

public abstract class TakeOffItemGenerator {
    private TakeOffItemPublisher mTakeoffItemPublisher;

    protected TakeOffItemPublisher getTakeoffItemPublisher() {
        return mTakeoffItemPublisher;
    }

    /**
     * marks the destruction of the generator
     */
    public abstract void destroy();

    public abstract TakeOffItem getTakeoffItem();

    public abstract void initialize();

    /**
     * Drops the update silently while unlinked, for example after endPublishingTakeoffItems has
     * set the publisher to null.
     */
    protected void publish() {
        if (mTakeoffItemPublisher == null)
            return;

        mTakeoffItemPublisher.publishTakeOffItem(getTakeoffItem());
    }

    public void setTakeoffItemPublisher(TakeOffItemPublisher takeoffItemPublisher) {
        mTakeoffItemPublisher = takeoffItemPublisher;
    }
}

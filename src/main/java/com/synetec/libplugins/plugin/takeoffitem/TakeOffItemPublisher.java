/*
 * Runs a pre-takeoff check session: it builds the check-item generators for a mission mode, sends
 * their combined list once, then relays each later single-item update over the reliable channel.
 * Starting a check first tears down any previous generators. It then creates the generic ones
 * (connection, plus mission upload for WAYPOINT) followed by the subclass's own, and links each
 * one back to this publisher. Only after the full list is sent are the generators initialized, so
 * their updates follow the list. Cancelling unlinks and destroys the current generators.
 */
package com.synetec.libplugins.plugin.takeoffitem;

import com.synetec.datastructs.MissionMode;
import com.synetec.datastructs.takeoffItem.TakeOffItem;
import com.synetec.datastructs.takeoffItem.TakeOffItemList;
import com.synetec.libplugins.plugin.command.ResponseSink;
import com.synetec.libplugins.plugin.command.chain.BaseCommand;
import com.synetec.libplugins.plugin.utils.MessageDispatcher;
import com.synetec.libplugins.protocol.message.response.TakeOffItemMessage;
import com.synetec.libplugins.protocol.message.response.TakeoffItemListMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings("PMD.MethodArgumentCouldBeFinal")
public abstract class TakeOffItemPublisher {
    private final ResponseSink mReliableChannel;
    private final MessageDispatcher mInternalMessageDispatcher;
    /**
     * Starts empty, so a cancel before any start destroys nothing. Each start replaces the field
     * with the list built by initTakeoffItemGenerators.
     */
    private List<TakeOffItemGenerator> mTakeOffItemGenerators = new CopyOnWriteArrayList<>();

    //region Constructors
    public TakeOffItemPublisher(ResponseSink reliableChannel, MessageDispatcher internalMessageDispatcher) {
        mReliableChannel = reliableChannel;
        mInternalMessageDispatcher = internalMessageDispatcher;
    }
    //endregion

    //region Protected/Private Methods
    protected abstract List<TakeOffItemGenerator> createTakeoffItemGenerators(MissionMode missionMode);

    /**
     * Generic generators come first, so their items precede the subclass items in the initial
     * list.
     */
    private List<TakeOffItemGenerator> createGenericTakeoffItemGenerators(MissionMode missionMode) {
        List<TakeOffItemGenerator> generatorList = new ArrayList<>();

        // Add generic generators
        generatorList.add(new ConnectionTakeOffItemGenerator(mInternalMessageDispatcher));
        // Only waypoint missions get the upload check; other modes get just the connection check
        // among the generic ones.
        if (missionMode == MissionMode.WAYPOINT) {
            // Built through the overridable getMissionUploadedTakeOffItem, so a subclass can
            // substitute its own upload generator.
            generatorList.add(getMissionUploadedTakeOffItem());
        }

        return generatorList;
    }

    private List<TakeOffItemGenerator> initTakeoffItemGenerators(MissionMode missionMode) {
        List<TakeOffItemGenerator> generatorList = createGenericTakeoffItemGenerators(missionMode);
        generatorList.addAll(createTakeoffItemGenerators(missionMode));

        // Link TakeOffItemGenerators to non-null TakeOffItemPublisher
        for (TakeOffItemGenerator generator : generatorList) {
            generator.setTakeoffItemPublisher(this);
        }

        return generatorList;
    }

    /**
     * The list message goes out before any generator is initialized. A message-driven update
     * therefore cannot reach the channel ahead of the list that introduces its item.
     */
    protected void beginPublishingTakeoffItems(ResponseSink reliableChannel) {
        List<TakeOffItem> takeOffItemList = new ArrayList<>();
        for (TakeOffItemGenerator generator : mTakeOffItemGenerators) {
            takeOffItemList.add(generator.getTakeoffItem());
        }

        TakeOffItemList takeoffItems = new TakeOffItemList(takeOffItemList);
        reliableChannel.publishResponse(new TakeoffItemListMessage(takeoffItems));

        // Initialize all the TakeoffItemGenerators
        for (TakeOffItemGenerator generator : mTakeOffItemGenerators) {
            generator.initialize();
        }
    }

    /**
     * Unlinking before destroy turns any publish during or after teardown into a no-op.
     */
    private void endPublishingTakeoffItems() {
        // Destroy the TakeoffItemGenerators
        for (TakeOffItemGenerator generator : mTakeOffItemGenerators) {
            generator.setTakeoffItemPublisher(null);
            generator.destroy();
        }
    }

    /**
     * Hook for subclasses; by default it builds an upload generator on the internal dispatcher.
     */
    protected TakeOffItemGenerator getMissionUploadedTakeOffItem() {
        return new MissionUploadedTakeOffItemGenerator(mInternalMessageDispatcher);
    }
    //endregion

    //region Public Methods
    public BaseCommand getCancelPreMissionCheckExecutor() {
        // Returned as a command, so the caller decides when the teardown runs.
        return new BaseCommand() {
            @Override
            public void execute() {
                endPublishingTakeoffItems();
            }
        };
    }

    public BaseCommand getStartPreMissionCheckExecutor(MissionMode missionMode) {
        return new BaseCommand() {
            @Override
            public void execute() {
                // Ends the previous session first, so generators from an earlier start are
                // unsubscribed before the list is replaced.
                endPublishingTakeoffItems();
                // missionMode is captured by the anonymous command, so each execution rebuilds for
                // the mode the command was created with.
                mTakeOffItemGenerators = initTakeoffItemGenerators(missionMode);
                beginPublishingTakeoffItems(getReliableChannel());
            }
        };
    }

    /**
     * Reached from generators through publish(). It sends one updated item, whereas
     * beginPublishingTakeoffItems sends the full list.
     */
    public void publishTakeOffItem(final TakeOffItem takeOffItem) {
        mReliableChannel.publishResponse(new TakeOffItemMessage(takeOffItem));
    }
    //endregion
}

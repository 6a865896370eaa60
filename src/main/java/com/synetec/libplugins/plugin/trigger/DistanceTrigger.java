/*
 * Requests a picture whenever the current position is at least minDistance from every position
 * already photographed, with a one-second floor between requests. onPosition compares against the
 * stored positions only while enabled. triggerPicture records the position before asking the base
 * class to fire. The result callback removes that position again when the picture fails, so the
 * spot can be retried. Attitude updates are ignored.
 */
package com.synetec.libplugins.plugin.trigger;

import com.synetec.coreutils.GeoMath;
import com.synetec.datastructs.Attitude;
import com.synetec.datastructs.Position;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DistanceTrigger extends PictureTrigger {
    final private static Logger LOGGER = LoggerFactory.getLogger(DistanceTrigger.class);

    /**
     * Static, so every instance shares it. It is compared against the time since the last accepted
     * request.
     */
    private static int minIntervalMs = 1000;

    private final double minDistance;
    /**
     * Grows by one entry per request and shrinks only when a result reports failure.
     */
    private final List<Position> previousPositions = new CopyOnWriteArrayList<>();
    private long lastTriggerTime = 0;

    public DistanceTrigger(Listener listener, double minDistance) {
        super(listener);
        this.minDistance = minDistance;
    }

    private void triggerPicture(final Position position) {
        // Example: with lastTriggerTime 10000 and time 10400, the 400 ms gap is under 1000, so the
        // position is skipped without being stored.
        final long time = System.currentTimeMillis();

        // avoid too frequent pictures
        if (time - lastTriggerTime < minIntervalMs) {
            return;
        }

        // Added before the request so the callback's remove can find it. If requestTrigger returns
        // false because the trigger is disabled, the position stays in the list.
        previousPositions.add(position);
        boolean triggered = requestTrigger(new ResultCallback() {
            @Override
            public void onResult(boolean success) {
                // Resetting to zero lifts the interval check once a result has arrived.
                lastTriggerTime = 0;

                if (!success) {
                    // remove it from the list because it has failed.
                    previousPositions.remove(position);
                }
            }
        });

        if (triggered) {
            lastTriggerTime = time;
        }
    }

    @Override
    public void onPosition(Position position) {
        // don't care about position if not enabled
        if (!isEnabled()) {
            return;
        }

        if (previousPositions.isEmpty()) {
            // Always trigger if this is the first picture
            triggerPicture(position);
            return;
        }

        double closestDistance = 3E08; //arbitrary number
        // Scans newest first and returns as soon as any stored position is closer than
        // minDistance; a distance exactly equal to minDistance still allows a picture. Example:
        // with minDistance 10 and stored spots 25 and 8 away, the 8 stops the scan.
        for (int index = previousPositions.size() - 1; index >= 0; index--) {
            Position previous = previousPositions.get(index);
            double distance = GeoMath.haversineDistance(
                    position.getLatitude(), position.getLongitude(),
                    previous.getLatitude(), previous.getLongitude());

            if (distance < minDistance) {
                // We have a close place
                return;
            }

            // Used only for the trace log below.
            closestDistance = Math.min(closestDistance, distance);
        }

        LOGGER.trace("Triggering photo with closest previous photo at %.2fm", closestDistance);
        triggerPicture(position);
    }

    @Override
    public void onAttitude(Attitude attitude) {
        // don't care for distance based re-photo
    }
}

/*
 * Helpers that read a Mission's items in order: they find the first gimbal pitch, derive capture
 * speed and timing from the trigger interval, and compute per-item capture state in
 * forEachItemWithCaptureState, which the waypoint helpers reuse; a photo name helper renumbers DJI
 * image files.
 */
package com.synetec.plugindji.helpers;

import com.synetec.datastructs.mission.GimbalPitchMissionItem;
import com.synetec.datastructs.mission.Mission;
import com.synetec.datastructs.mission.MissionItem;
import com.synetec.datastructs.mission.MissionItemType;
import com.synetec.datastructs.mission.SpeedMissionItem;

import dji.common.mission.waypoint.WaypointMissionExecuteState;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class MissionUtils {

    private MissionUtils() {
    }

    public static boolean isMoving(WaypointMissionExecuteState state) {
        return state == WaypointMissionExecuteState.MOVING || state == WaypointMissionExecuteState.CURVE_MODE_MOVING;
    }

    public static double getInitialGimbalPitch(Mission mission) {
        for (MissionItem item : mission.getMissionItems()) {
            if (item.getType() == MissionItemType.MISSION_ITEM_GIMBAL_PITCH) {
                return ((GimbalPitchMissionItem) item).getGimbalPitch();
            }
        }
        // With no gimbal pitch item the pitch defaults to 0.
        return 0;
    }

    public static int getPhotoIntervalMillis(Mission mission) {
        // Trigger interval 10 at speed 4 gives ceil(10000 / 4) = 2500 ms.
        return (int) Math.ceil((mission.getTriggerInterval() * 1000.0) / getCaptureSpeed(mission));
    }

    public static int getTriggerDistance(Mission mission) {
        return (int) Math.ceil(mission.getTriggerInterval() / getCaptureSpeed(mission));
    }

    /**
     * Returns the last speed item seen before the first END_CAPTURE item; the END_CAPTURE item
     * itself is not read, and 0 means none was found.
     */
    public static float getCaptureSpeed(Mission mission) {
        float speed = 0f;
        for (MissionItem item : mission.getMissionItems()) {
            // Consider speed only if it precedes capture
            if (item.getProperties().contains(MissionItem.PropertyFlag.END_CAPTURE)) {
                break;
            }
            if (item.getType() == MissionItemType.MISSION_ITEM_SPEED) {
                speed = (float) ((SpeedMissionItem) item).getSpeed();
            }
        }
        return speed;
    }

    public static List<Boolean> getWaypointCaptureFlags(Mission mission) {
        List<Boolean> flags = new ArrayList<>();
        // The leading false shifts the list so waypoint n sits at index n + 1.
        flags.add(false);
        forEachItemWithCaptureState(mission, (item, capture) -> {
            if (MissionItemType.MISSION_ITEM_WAYPOINT.equals(item.getType())) {
                flags.add(capture);
            }
        });
        return flags;
    }

    public static void forEachWaypointItem(Mission mission, MissionUtils.MissionItemVisitor visitor) {
        forEachItemWithCaptureState(mission, (item, capture) -> {
            if (MissionItemType.MISSION_ITEM_WAYPOINT.equals(item.getType())) {
                visitor.item(item, capture);
            }
        });
    }

    /**
     * An item with BEGIN_CAPTURE is reported as capturing and one with END_CAPTURE as not;
     * BEGIN_CAPTURE wins if both are set, and the state holds until the next marker.
     */
    public static void forEachItemWithCaptureState(Mission mission, MissionUtils.MissionItemVisitor visitor) {
        boolean capture = false;
        for (MissionItem item : mission.getMissionItems()) {
            if (item.getProperties().contains(MissionItem.PropertyFlag.BEGIN_CAPTURE)) {
                capture = true;
            } else if (item.getProperties().contains(MissionItem.PropertyFlag.END_CAPTURE)) {
                capture = false;
            }
            visitor.item(item, capture);
        }
    }

    public static boolean hasCaptureFrom(List<Boolean> capturePoints, int idx) {
        // An idx at or past the end returns false.
        for (int finalIdx = idx; finalIdx < capturePoints.size(); ++finalIdx) {
            if (capturePoints.get(finalIdx)) {
                return true;
            }
        }
        return false;
    }

    public static String shiftPhotoName(String name, int shifts) {
        Pattern pattern = Pattern.compile("DJI_(\\d{4})\\.jpg");
        Matcher matcher = pattern.matcher(name);
        if (matcher.matches()) {
            int photoIdx = Integer.parseInt(matcher.group(1));
            // Indices wrap modulo 1000: DJI_0998.jpg shifted by 3 gives 1001 % 1000 = 1, so
            // DJI_0001.jpg; names not matching the pattern yield an empty string.
            int newIdx = (photoIdx + shifts) % 1000;
            return "DJI_" + StringUtils.leftPad(String.valueOf(newIdx), 4, '0') + ".jpg";
        }
        return "";
    }

    /**
     * Callback receiving each item with the capture state in force at that item.
     */
    public interface MissionItemVisitor {
        void item(MissionItem item, boolean capture);
    }

}

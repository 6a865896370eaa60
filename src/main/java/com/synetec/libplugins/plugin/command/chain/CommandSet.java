package com.synetec.libplugins.plugin.command.chain;

import android.view.Surface;

import com.synetec.datastructs.ApproachSector;
import com.synetec.datastructs.MissionMode;
import com.synetec.datastructs.NavigationVector;
import com.synetec.datastructs.PhotoImageDistortionFixedType;
import com.synetec.datastructs.mission.Mission;
import com.synetec.libplugins.plugin.telemetry.TelemetryPublisher;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Every method returns a command to run later; CommandDispatcher treats a null return as not
 * implemented.
 */
public interface CommandSet {

    BaseCommand requestStatus();

    BaseCommand requestHealth();

    BaseCommand start();

    BaseCommand setApproachSector(ApproachSector value);

    BaseCommand importFile(File filename);

    BaseCommand loadMission(File filename, MissionMode mode);

    BaseCommand setLocale(Locale locale);

    BaseCommand uploadMission(Mission mission);

    BaseCommand setMissionMode(MissionMode mode);

    BaseCommand setNavigationVector(NavigationVector vector);

    BaseCommand setDistortionFix(PhotoImageDistortionFixedType id, String fixType);

    BaseCommand selectItem(String itemId);

    BaseCommand putProperty(String id, String value);

    BaseCommand putProperties(String type, String value, List<String> imageIds);

    BaseCommand setPreviewSurface(Surface surface);

    /**
     * DefaultCommandSet answers this by notifying the publisher rather than with a not-implemented
     * reply.
     */
    BaseCommand handleEvent(TelemetryPublisher publisher);

    BaseCommand stop();

    BaseCommand exportFile(File filename);

    /**
     * @param type the type of event to be send to the client plugin
     * @return the command to be run when the client plugin should be notified of some event
     */
    BaseCommand sendPluginEvent(String type);

    BaseCommand resume();

    BaseCommand saveFile(File filename);

    BaseCommand setProfile(String value);

    BaseCommand reset();

    BaseCommand openFile(File file);

    BaseCommand selectProfile(String name);

    BaseCommand takeOff();

    BaseCommand setTag(String value);

    BaseCommand land();

    BaseCommand setAlias(String alias);

    BaseCommand goHome();

    BaseCommand abort();

    BaseCommand arm();

    BaseCommand disarm();

    BaseCommand calibrate();

    BaseCommand prepare();

    BaseCommand upload();

    BaseCommand download();

    BaseCommand pause();

    BaseCommand continueMission();

    BaseCommand confirm();

    BaseCommand cancel();

    BaseCommand retry();

    BaseCommand finish();

    BaseCommand flush();

    BaseCommand reboot();

    BaseCommand shutdown();

    BaseCommand enable();

    BaseCommand disable();

    /**
     * CommandDispatcher has no method for this, so it is reachable only through a CommandSet
     * directly.
     */
    BaseCommand calibrateSensors();
}

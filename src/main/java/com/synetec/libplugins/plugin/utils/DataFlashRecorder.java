/*
 * Records drone telemetry into dataflash.log inside dataDir. onMessage turns each telemetry
 * message into a dataflash record. writeRecord queues records on a single-thread executor so they
 * reach the file in call order, and drops them while recording is closed. Recording opens when the
 * flying state enters an auto mission or when startMissionRecording is called. It closes on
 * stopRecording, or when the flying state leaves auto mission unless startMissionRecording was
 * called. Notes from writeNote are held while closed and written at the next open, and the last
 * attitude and position fill in picture records.
 */
package com.synetec.libplugins.plugin.utils;

import com.synetec.coreutils.dataflash.DataFlashWriter;
import com.synetec.coreutils.dataflash.DataFlashWriterBuilder;
import com.synetec.coreutils.dataflash.events.AttitudeDataFlashMessage;
import com.synetec.coreutils.dataflash.events.BatteryDataFlashMessage;
import com.synetec.coreutils.dataflash.events.CamMessage;
import com.synetec.coreutils.dataflash.events.DataFlashMessage;
import com.synetec.coreutils.dataflash.events.FlyingStateDataFlashMessage;
import com.synetec.coreutils.dataflash.events.GimbalMessage;
import com.synetec.coreutils.dataflash.events.GpsMessage;
import com.synetec.coreutils.dataflash.events.MipMessage;
import com.synetec.coreutils.dataflash.events.SatMessage;
import com.synetec.coreutils.dataflash.events.SdcMessage;
import com.synetec.coreutils.dataflash.events.StorageLocationMessage;
import com.synetec.coreutils.dataflash.events.StorageMessage;
import com.synetec.coreutils.dataflash.events.TextMessage;
import com.synetec.coreutils.dataflash.events.VelocityDataFlashMessage;
import com.synetec.coreutils.dataflash.events.WaypointMessage;
import com.synetec.datastructs.Attitude;
import com.synetec.datastructs.Battery;
import com.synetec.datastructs.MissionMode;
import com.synetec.datastructs.Position;
import com.synetec.datastructs.Satellites;
import com.synetec.datastructs.Velocity;
import com.synetec.datastructs.mission.Mission;
import com.synetec.datastructs.mission.WaypointMissionState;
import com.synetec.datastructs.states.FlyingStateType;
import com.synetec.libplugins.protocol.Message;
import com.synetec.libplugins.protocol.MessageType;
import com.synetec.libplugins.protocol.message.dronestate.AttitudeMessage;
import com.synetec.libplugins.protocol.message.dronestate.BatteryMessage;
import com.synetec.libplugins.protocol.message.dronestate.CameraAttitudeMessage;
import com.synetec.libplugins.protocol.message.dronestate.DroneStorageLocationMessage;
import com.synetec.libplugins.protocol.message.dronestate.DroneStorageMessage;
import com.synetec.libplugins.protocol.message.dronestate.FlyingStateMessage;
import com.synetec.libplugins.protocol.message.dronestate.PositionMessage;
import com.synetec.libplugins.protocol.message.dronestate.SatellitesMessage;
import com.synetec.libplugins.protocol.message.dronestate.VelocityMessage;
import com.synetec.libplugins.protocol.message.response.PictureTakenMessage;
import com.synetec.libplugins.protocol.message.response.WaypointMissionStateMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataFlashRecorder implements MessageListener {

  private static final Logger logger = LoggerFactory.getLogger(DataFlashRecorder.class);

  private boolean opened; // whether recording is active

  /**
   * Tracks whether the last flying state was an auto mission, so only the transition into one
   * starts recording.
   */
  private boolean inAutoMission;

  /**
   * Only startMissionRecording sets this, and nothing here clears it, so after that call leaving
   * auto mission no longer stops recording.
   */
  private boolean started;

  private ExecutorService writeExecutor;

  private Runnable readyCallback;

  private DataFlashWriter dataFlashWriter;

  /**
   * Notes from writeNote wait here while recording is closed; the list grows until the next open.
   */
  private List<SdcMessage> pendingRecords;

  protected File dataDir;

  private File logFile;

  protected DataFlashWriterBuilder writerFactory;

  private Attitude lastAttitude;

  private Position lastPosition;

  private MissionMode mode;

  private Mission mission;

  public DataFlashRecorder(MissionMode mode, Mission mission, File dataDir) {

    opened = false;
    inAutoMission = false;
    started = false;
    // One thread, which ends when idle, so a recorder left behind keeps no thread alive.
    ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    executor.allowCoreThreadTimeOut(true);
    writeExecutor = executor;
    pendingRecords = new ArrayList<>();
    this.dataDir = dataDir;
    this.logFile = new File(this.dataDir, "dataflash.log");
    logger.trace("Created: data will be written into " + logFile);
    writerFactory = new DataFlashWriterBuilder();
    this.mode = mode;
    this.mission = mission;
  }

  /**
   * The writer is closed on the write executor, after the records queued before it, and this
   * waits for that, so the file is complete when recording has stopped.
   */
  private void closeWriter() {
    if (!opened) {
      return;
    }
    if (dataFlashWriter != null) {
      logger.debug("Closing dataflash.");
      DataFlashWriter df = dataFlashWriter;
      try {
        writeExecutor.submit(() -> {
          df.close();
          return null;
        }).get();
      } catch (ExecutionException e) {
        // The writer's own failure is unwrapped from ExecutionException; either way the field
        // below is cleared.
        logger.error("Closing dataflash", e.getCause());
      } catch (InterruptedException e) {
        logger.error("Closing dataflash", e);
        // Restoring the interrupt flag lets the caller see the interruption after this returns.
        Thread.currentThread().interrupt();
      }
      // opened is not reset here; stopRecording clears it after this returns.
      dataFlashWriter = null;
    }
  }

  private Attitude getLastAttitude() {
    // Before the first ATTITUDE message this yields an all-zero Attitude, so picture records
    // always carry a value.
    return lastAttitude != null ? lastAttitude : new Attitude(0.0, 0.0, 0.0);
  }

  private Position getLastPosition() {
    return lastPosition != null ? lastPosition : new Position(0.0, 0.0, 0.0);
  }

  private String timestampUtc() {
    TimeZone tz = TimeZone.getTimeZone("UTC");
    // Locale.US keeps the digits ASCII; the time has minute precision and a literal Z, and
    // setTimeZone makes it UTC.
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US);
    df.setTimeZone(tz);
    return df.format(new Date());
  }

  private Long currentTimeMillis() {
    return new Date().getTime();
  }

  private void openWriter() {
    if (opened) {
      return;
    }

    if (!dataDir.exists()) {
      dataDir.mkdirs();
    }
    try {
      logger.debug("Opening dataflash for write.");
      // The file is opened in append mode, so each recording session adds to the same file after
      // its own begins marker.
      if (logFile.exists()) {
        logger.error("Dataflash file already exists. Will append.");
      }
      dataFlashWriter = writerFactory.open(new FileOutputStream(logFile, true));
      // One time per dataflash begin timestamp in UTC.
      dataFlashWriter.write(new TextMessage("DataFlash begins: " + timestampUtc()));
      // Write out records buffered before recording started
      for (DataFlashMessage r : pendingRecords) {
        dataFlashWriter.write(r);
      }
      pendingRecords.clear();
    } catch (IOException e) {
      // If opening fails, dataFlashWriter stays null. startRecording still sets opened, and the
      // queued write tasks then skip their null writer.
      logger.error("In creating DataFlashEventwriter", e);
    }
  }

  private void recordTakePicture() {
    long now = System.currentTimeMillis();
    // Passes the last values, or zero defaults before the first ones arrive.
    this.writePictureTaken(false, new PictureTakenMessage("", getLastPosition(), getLastAttitude(), now));
  }

  private synchronized void startRecording() {
    if (!opened) {
      openWriter();
      // The mission record's value is half the trigger interval only in AUTO with a mission.
      // Example: a trigger interval of 2.0 gives 1.0; MANUAL, or AUTO without a mission, gives
      // 0.0.
      String mip = mode == MissionMode.WAYPOINT ? "AUTO" : "MANUAL";
      double r = 0.0;
      if (mip.equals("AUTO")) {
        if (this.mission != null) {
          r = this.mission.getTriggerInterval() * 0.5;
        }
      }
      // opened must be true before writeRecord, which drops everything while recording is closed.
      opened = true;
      writeRecord(new MipMessage(mip, r));
      // The callback runs on every open, so again after each stop and restart, and it runs while
      // this object's lock is held.
      if (readyCallback != null) {
        readyCallback.run();
      }
    }
  }

  public void setReadyCallback(Runnable callback) {
    this.readyCallback = callback;
  }

  public void startMissionRecording() {
    started = true;
    startRecording();
  }

  /**
   * Blocks until the write executor has flushed the queued records and closed the file.
   */
  public synchronized void stopRecording() {
    if (opened) {
      closeWriter();
    }
    opened = false;
  }

  @Override
  public void onMessage(Message message) {
    MessageType t = message.getType();
    // Types without a case are ignored. CAMERA_ATTITUDE becomes a gimbal record and does not
    // update lastAttitude.
    switch (t) {
      case ATTITUDE: {
        onAttitude(((AttitudeMessage) message).getAttitude());
        break;
      }
      case CAMERA_ATTITUDE: {
        writeAttitude(((CameraAttitudeMessage) message).getCameraAttitude());
        break;
      }
      case BATTERY: {
        onBattery(((BatteryMessage) message).getBattery());
        break;
      }
      case POSITION: {
        onPosition(((PositionMessage) message).getPosition());
        break;
      }
      case SATELLITES: {
        onSatellites(((SatellitesMessage) message).getSatellites());
        break;
      }
      case VELOCITY: {
        onVelocity(((VelocityMessage) message).getVelocity());
        break;
      }
      case FLYING_STATE: {
        onFlyingState(((FlyingStateMessage) message).getFlyingStateType());
        break;
      }
      case WAYPOINT_MISSION_STATE: {
        onWaypointState(((WaypointMissionStateMessage) message).getWaypointMissionState());
        break;
      }
      case TAKE_PICTURE: {
        recordTakePicture();
        break;
      }
      case PICTURE_TAKEN: {
        onPictureTaken((PictureTakenMessage) message);
        break;
      }
      case DRONE_STORAGE: {
        onDroneStorage((DroneStorageMessage) message);
        break;
      }
      case DRONE_STORAGE_LOCATION: {
        onDroneStorageLocation((DroneStorageLocationMessage) message);
        break;
      }
    }
  }

  private void writeAttitude(Attitude a) {
    writeRecord(new GimbalMessage(a));
  }

  /**
   * Writes go to a single-thread executor so file I/O stays off the caller and records keep their
   * order. Each takes the writer open when it is queued.
   */
  protected synchronized void writeRecord(DataFlashMessage message) {
    // Records arriving while closed are dropped, not buffered; only writeNote keeps records for
    // later.
    if (!opened) {
      return;
    }
    DataFlashWriter df = this.dataFlashWriter;
    writeExecutor.execute(() -> {
      if (df != null) {
        df.write(message);
      }
    });
  }

  private void onFlyingState(FlyingStateType s) {
    // Trace: an auto-mission state while inAutoMission is false opens recording, and its own
    // record is then written. A non-auto state clears the flag and, unless started is set, closes
    // recording first, so that state's record is dropped.
    if (!inAutoMission && FlyingStateType.Companion.isInAutoMission(s)) {
      inAutoMission = true;
      startRecording();
    } else if (!FlyingStateType.Companion.isInAutoMission(s)) {
      inAutoMission = false;
      if (!started) {
        stopRecording();
      }
    }

    writeRecord(new FlyingStateDataFlashMessage(s));
  }

  private void onWaypointState(WaypointMissionState waypointState) {
    // The second argument is always false for waypoint records.
    writeRecord(
            new WaypointMessage(waypointState.getLastWaypointIndex(), false));
  }

  private void onAttitude(Attitude attitude) {
    // The cache is updated even while recording is closed, so later picture records use the latest
    // attitude.
    lastAttitude = attitude;
    writeRecord(new AttitudeDataFlashMessage(attitude));
  }

  private void onBattery(Battery battery) {
    writeRecord(new BatteryDataFlashMessage(battery));
  }

  private void onPictureTaken(PictureTakenMessage message) {
    // Failed captures are only logged and leave no record in the file.
    if (message.hasError()) {
      logger.error("onPictureTakenMessage() error: " + message.getErrorDescriptor().getProductMessage());
    } else {
      writePictureTaken(true, message);
    }
  }

  private void writePictureTaken(boolean checkFirst, PictureTakenMessage message) {
    // Each missing position or attitude on the message is replaced by the cached value, or by
    // zeros if none has arrived yet.
    CamMessage m = new CamMessage(message.getPictureIdentifier(),
            message.getTimeStamp(),
            message.getPosition() != null ? (message.getPosition()) : (getLastPosition()),
            message.getAttitude() != null ? (message.getAttitude()) : getLastAttitude(),
            checkFirst);
    writeRecord(m);
  }

  private void onPosition(Position position) {
    // Cached before writing, for the same reason as lastAttitude.
    lastPosition = position;
    writeRecord(new GpsMessage(position));
  }

  private void onVelocity(Velocity velocity) {
    writeRecord(new VelocityDataFlashMessage(velocity));
  }

  private void onSatellites(Satellites satellites) {
    writeRecord(new SatMessage(satellites));
  }

  private void onDroneStorage(DroneStorageMessage message) {
    writeRecord(new StorageMessage(message.getDroneStorage()));
  }

  private void onDroneStorageLocation(DroneStorageLocationMessage message) {
    writeRecord(new StorageLocationMessage(message.getDroneStorageLocation()));}

  public synchronized void writeNote(String note) {
    SdcMessage rec = new SdcMessage(note);
    // While closed, the note waits in pendingRecords and is written by the next openWriter; this
    // holds after a stop too.
    if (opened) {
      writeRecord(rec);
    } else {
      pendingRecords.add(rec);
    }
  }

  public Executor getExecutor() {
    // Tasks run on this executor are ordered with the queued records, since it has a single
    // thread.
    return writeExecutor;
  }
}

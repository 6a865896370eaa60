/*
 * Drives the mission commands of the plug-in service through the connected client and checks the
 * replies, flying states and files they produce. Each test sends commands with send and blocks on
 * await for a reply type, sometimes with a predicate; messages is the live queue, and seen is
 * scanned afterwards by the assertions. The mission helper builds a waypoint mission with capture
 * flags, flyableMissionUploaded uploads a two-waypoint one and returns a fresh folder for the
 * mission's files, and changes collapses repeated values found in seen. Waypoint starts follow a
 * successful upload, while free flight starts need only a folder.
 */
package com.synetec.plugindji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.synetec.datastructs.Attitude;
import com.synetec.datastructs.ErrorDescriptor;
import com.synetec.datastructs.MissionMode;
import com.synetec.datastructs.Position;
import com.synetec.datastructs.mission.HeadingMode;
import com.synetec.datastructs.mission.Mission;
import com.synetec.datastructs.mission.MissionItem;
import com.synetec.datastructs.mission.ReturnToLaunchMissionItem;
import com.synetec.datastructs.mission.SpeedMissionItem;
import com.synetec.datastructs.mission.WaypointMissionItem;
import com.synetec.datastructs.states.FlyingStateType;
import com.synetec.datastructs.takeoffItem.TakeOffItem;
import com.synetec.datastructs.takeoffItem.TakeOffItemState;
import com.synetec.libplugins.protocol.command.AbortFetchMissionPicturesCommand;
import com.synetec.libplugins.protocol.command.AbortMissionCommand;
import com.synetec.libplugins.protocol.command.BeginTakeoffItemListCommand;
import com.synetec.libplugins.protocol.command.EndTakeoffItemListCommand;
import com.synetec.libplugins.protocol.command.FetchMissionPicturesCommand;
import com.synetec.libplugins.protocol.command.GenerateMissionCommand;
import com.synetec.libplugins.protocol.command.ListMissionPicturesCommand;
import com.synetec.libplugins.protocol.message.response.MissionPicturesFetchedMessage;
import com.synetec.libplugins.protocol.message.response.MissionPicturesListMessage;
import com.synetec.libplugins.protocol.message.response.PictureFetchedMessage;
import com.synetec.libplugins.protocol.command.StartMissionCommand;
import com.synetec.libplugins.protocol.command.TakePictureCommand;
import com.synetec.libplugins.protocol.message.dronestate.FlyingStateMessage;
import com.synetec.libplugins.protocol.message.dronestate.InMissionMessage;
import com.synetec.libplugins.protocol.message.response.MissionUploadedMessage;
import com.synetec.libplugins.protocol.message.response.PictureTakenMessage;
import com.synetec.libplugins.protocol.message.response.WaypointMissionStateMessage;
import com.synetec.libplugins.protocol.message.response.TakeOffItemMessage;
import com.synetec.libplugins.protocol.message.response.TakeoffItemListMessage;
import com.synetec.plugindji.events.objects.GoHomeButtonEvent;
import com.synetec.plugindji.takeoffitem.TakeoffItemGeneratorDroneStorageState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dji.common.camera.SettingsDefinitions;
import dji.common.camera.StorageState;
import dji.common.mission.waypoint.WaypointMissionState;
import dji.sdk.mission.MissionControl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/** The mission jobs of PluginDJIService, from a host's client; the drone is the DJI stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MissionJobsTest extends ConnectedPluginTest {

    /**
     * JUnit creates a fresh folder tree before each test and deletes it afterwards, so every
     * mission directory starts empty.
     */
    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();

    // ---------------------------------------------------------------------------------------------

    private static List<String> ids(TakeoffItemListMessage list) {
        // Keeps the item ids in the order the list message carries them, so the assertions check
        // order as well as membership.
        return list.getTakeOffItemList().getList().stream().map(TakeOffItem::getId).collect(Collectors.toList());
    }

    @Test
    public void takeoffChecklistListsTheItemsThenUpdatesThemUntilEnded() throws Exception {
        // Free flight gets six items: the connection item and five DJI checks, with no mission or
        // flight-mode items.
        send(new BeginTakeoffItemListCommand(MissionMode.FREE_FLIGHT));
        assertEquals(List.of("SYNETEC-CONNECTION", "DJI-Camera", "DJI-StorageState", "DJI-Calibration",
                "DJI-Satellites", "DJI-HomeSet"), ids(await(TakeoffItemListMessage.class)));

        send(new BeginTakeoffItemListCommand(MissionMode.WAYPOINT));
        // Waypoint mode adds the mission-uploaded item and two more DJI checks, nine in all, seven
        // of them with the DJI- prefix.
        assertEquals(List.of("SYNETEC-CONNECTION", "SYNETEC-MISSIONUPLOADED", "DJI-Camera", "DJI-StorageState",
                "DJI-Calibration", "DJI-Satellites", "DJI-HomeSet", "DJI-FlightModeSwitch", "DJI-HomeDistance"),
                ids(await(TakeoffItemListMessage.class)));
        // the stand-in Phantom is ready: each DJI item turns green as the drone's state comes in
        Set<String> ready = new HashSet<>();
        // Seven is the count of DJI- ids in the waypoint list above; SYNETEC items are ignored,
        // and the loop has no deadline of its own, so it ends only once all seven have succeeded
        // or an await gives up.
        while (ready.size() < 7) {
            TakeOffItem item = await(TakeOffItemMessage.class).getTakeOffItem();
            // Updates for one id can repeat; the set counts each id once however many successes
            // arrive.
            if (item.getId().startsWith("DJI-") && item.getState() == TakeOffItemState.STATE_SUCCEEDED) {
                ready.add(item.getId());
            }
        }

        // a storage that holds fewer pictures than a mission capturing to its last waypoint takes
        TakeoffItemGeneratorDroneStorageState storage = new TakeoffItemGeneratorDroneStorageState(plugin().droneManager);
        // mission(0, 200) gives the first waypoint, the speed item, a waypoint 200 m north with
        // END_CAPTURE, then return to launch.
        Mission capturing = mission(0, 200);
        // Putting BEGIN_CAPTURE on the first waypoint and clearing the flags at index 2 removes
        // END_CAPTURE, so capture runs to the last waypoint: about 200 / 10 = 20 pictures at the
        // 10 m interval.
        capturing.getMissionItems().get(0).getProperties().add(MissionItem.PropertyFlag.BEGIN_CAPTURE);
        capturing.getMissionItems().get(2).getProperties().clear();
        // The generator is built on the live drone manager and fed directly, so its state is read
        // without going through the client.
        storage.onMissionSet(capturing);
        storage.onStorageStateUpdated(new StorageState(SettingsDefinitions.StorageLocation.SDCARD, 80, 10));
        assertEquals(TakeOffItemState.STATE_WARNING, storage.getTakeoffItem().getState());

        // After the end command, the first pause lets updates already under way arrive and be
        // discarded; the second, on an emptied queue, shows that no further item updates are sent.
        send(new EndTakeoffItemListCommand());
        Thread.sleep(300);
        messages.clear();
        Thread.sleep(500);
        assertTrue(messages.stream().noneMatch(TakeOffItemMessage.class::isInstance));
    }

    /** Waypoints north of the stand-in's home, 30 m up; pictures every 10 m from the first to the last. */
    private static Mission mission(double... northMetres) {
        // A list is built so the speed item can be spliced in after the first waypoint.
        List<MissionItem> items = new ArrayList<>();
        SpeedMissionItem speed = new SpeedMissionItem(5);
        speed.getProperties().add(MissionItem.PropertyFlag.BEGIN_CAPTURE);
        for (double north : northMetres) {
            // Dividing metres by 111,195, about the length of one degree of latitude, turns the
            // northward offset into degrees; longitude and the 30 m altitude stay fixed.
            items.add(new WaypointMissionItem(new Position(46.5197 + north / 111_195.0, 6.6323, 30), new Attitude(0, 0, 0)));
            // The list holds one item only right after the first waypoint is added, so the speed
            // item goes in exactly once; with mission(0) it ends up last.
            if (items.size() == 1) {
                items.add(speed);
            }
        }
        // END_CAPTURE goes on the last item before return to launch: the last waypoint, or the
        // speed item when only one offset is given.
        items.get(items.size() - 1).getProperties().add(MissionItem.PropertyFlag.END_CAPTURE);
        items.add(new ReturnToLaunchMissionItem());
        // Heading is AUTO here, unlike the MANUAL_YAW missions of the rules tests.
        return new Mission(items, "DISTANCE", 10, HeadingMode.AUTO, null, false);
    }

    @Test
    public void generatedMissionIsUploadedAndAnInvalidOneGetsItsError() throws Exception {
        // A single offset yields one waypoint, and the upload answers with an error carrying the
        // SDK_SIDE code rather than staying silent.
        send(new GenerateMissionCommand(mission(0)));
        ErrorDescriptor error = await(MissionUploadedMessage.class).getErrorDescriptor();
        assertTrue(error.hasCode(ErrorDescriptor.ErrorCode.SDK_SIDE));

        // Three waypoints 30 m apart upload without error.
        send(new GenerateMissionCommand(mission(0, 30, 60)));
        assertFalse(await(MissionUploadedMessage.class).hasError());
        // The SDK operator itself is checked, not only the reply: an accepted upload leaves it
        // ready to execute.
        assertEquals(WaypointMissionState.READY_TO_EXECUTE,
                MissionControl.getInstance().getWaypointMissionOperator().getCurrentState());
    }

    /**
     * Uploads a 40 m two-waypoint mission, failing the calling test if the upload errs, and
     * returns a new empty folder for the mission's log and pictures.
     */
    private File flyableMissionUploaded() throws Exception {
        send(new GenerateMissionCommand(mission(0, 40)));
        assertFalse(await(MissionUploadedMessage.class).hasError());
        return temp.newFolder();
    }

    @Test
    public void waypointMissionFliesShootsRecordsAndFinishes() throws Exception {
        File missionDir = flyableMissionUploaded();

        // Clearing seen makes the later scans cover only this flight.
        seen.clear();
        send(new StartMissionCommand(missionDir, MissionMode.WAYPOINT));
        // The waypoint state is awaited at index 1 here and at index 2 after the drone heads home.
        await(WaypointMissionStateMessage.class, m -> m.getWaypointMissionState().getLastWaypointIndex() == 1);
        awaitFlyingState(FlyingStateType.IN_WAYPOINT_MISSION);
        // A picture identifier is a DJI_ file name with four digits, then a colon and a number.
        assertTrue(await(PictureTakenMessage.class).getPictureIdentifier().matches("DJI_\\d{4}\\.jpg:\\d+"));
        // the mission's RTL item sends the drone home once the last waypoint is done
        awaitFlyingState(FlyingStateType.GOING_TO_LAND);
        await(WaypointMissionStateMessage.class, m -> m.getWaypointMissionState().getLastWaypointIndex() == 2);
        // By now the dataflash log in the folder given at start must hold camera records.
        assertTrue(Files.readString(new File(missionDir, "dataflash.log").toPath()).contains("CAM, "));
        awaitFlyingState(FlyingStateType.LANDED);
        // pictures along the 40 m leg, each where it was taken
        assertTrue(seen.stream().filter(PictureTakenMessage.class::isInstance)
                .map(m -> ((PictureTakenMessage) m).getPosition().getLatitude()).distinct().count() > 2);
        // the drone takes off for the mission, climbs to its altitude, and is in mission until it lands
        assertEquals(List.of(FlyingStateType.TAKING_OFF, FlyingStateType.GOING_TO_MISSION,
                FlyingStateType.IN_WAYPOINT_MISSION, FlyingStateType.GOING_TO_LAND, FlyingStateType.LANDING,
                FlyingStateType.LANDED), changes(FlyingStateMessage.class, FlyingStateMessage::getFlyingStateType));
        // Through take-off, the mission and landing, the in-mission flag changes to true and never
        // back.
        assertEquals(List.of(true), changes(InMissionMessage.class, InMissionMessage::getInMission));
    }

    /** The values that the messages seen of the type carried, each change once (the plug-in sends on two channels). */
    private <T, V> List<V> changes(Class<T> type, Function<T, V> value) {
        // Example: true, true, false, false, true gives true, false, true; only a repeat of the
        // value just before is dropped, so a real return to an earlier value still shows.
        List<V> values = new ArrayList<>();
        seen.stream().filter(type::isInstance).map(m -> value.apply(type.cast(m))).forEach(v -> {
            if (values.isEmpty() || !values.get(values.size() - 1).equals(v)) {
                values.add(v);
            }
        });
        return values;
    }

    @Test
    public void abortEndsAWaypointMissionAndAFreeFlight() throws Exception {
        // The upload helper runs as the argument is evaluated, so the mission is uploaded before
        // the start command is sent.
        send(new StartMissionCommand(flyableMissionUploaded(), MissionMode.WAYPOINT));
        awaitFlyingState(FlyingStateType.IN_WAYPOINT_MISSION);
        send(new AbortMissionCommand());
        // An abort leaves the drone hovering instead of sending it home, and the operator falls
        // back to READY_TO_UPLOAD.
        awaitFlyingState(FlyingStateType.LOITERING);
        assertEquals(WaypointMissionState.READY_TO_UPLOAD,
                MissionControl.getInstance().getWaypointMissionOperator().getCurrentState());

        // Free flight starts from an empty folder with no upload and needs its own abort to leave
        // the mission state.
        send(new StartMissionCommand(temp.newFolder(), MissionMode.FREE_FLIGHT));
        awaitFlyingState(FlyingStateType.IN_MANUAL_FLYING);
        await(InMissionMessage.class, InMissionMessage::getInMission);
        send(new AbortMissionCommand());
        await(InMissionMessage.class, m -> !m.getInMission());
    }

    @Test
    public void goHomeButtonPressedAndReleasedEndsTheMission() throws Exception {
        send(new StartMissionCommand(flyableMissionUploaded(), MissionMode.WAYPOINT));
        awaitFlyingState(FlyingStateType.IN_WAYPOINT_MISSION);
        // A press and then a release are emitted straight on the plug-in's event bus, not through
        // the client.
        plugin().eventBus.emit(new GoHomeButtonEvent(true));
        plugin().eventBus.emit(new GoHomeButtonEvent(false));
        // the mission is no longer followed: its last waypoint is never reported
        awaitFlyingState(FlyingStateType.GOING_TO_LAND);
        awaitFlyingState(FlyingStateType.LANDED);
        // In the full flight index 2 is reported on the way home; here it must never appear.
        assertTrue(seen.stream().noneMatch(m -> m instanceof WaypointMissionStateMessage
                && ((WaypointMissionStateMessage) m).getWaypointMissionState().getLastWaypointIndex() == 2));
    }

    @Test
    public void listingPicturesAlwaysGetsAReply() throws Exception {
        // before any mission was loaded
        send(new ListMissionPicturesCommand(temp.newFolder()));
        await(MissionPicturesListMessage.class);
        // a log that cannot be read
        File broken = temp.newFolder();
        // A dataflash.log holding only this line cannot be turned into a picture list.
        Files.writeString(new File(broken, "dataflash.log").toPath(), "STLO, 1\n");
        send(new ListMissionPicturesCommand(broken));
        // The failure comes back as a list reply that carries the PICTURE_SYNC code, not as a
        // missing reply.
        assertTrue(await(MissionPicturesListMessage.class).getErrorDescriptor().hasCode(ErrorDescriptor.ErrorCode.PICTURE_SYNC));
    }

    @Test
    public void freeFlightPicturesAreRecordedThenListedAndFetched() throws Exception {
        File missionDir = temp.newFolder();
        send(new StartMissionCommand(missionDir, MissionMode.FREE_FLIGHT));
        // Each picture command waits for its own reply before the next is sent, so the three shots
        // stay in order.
        for (int i = 1; i <= 3; i++) {
            send(new TakePictureCommand());
            String id = await(PictureTakenMessage.class).getPictureIdentifier();
            assertTrue(id, id.matches("DJI_\\d{4}\\.jpg:\\d+"));
        }
        send(new AbortMissionCommand());
        // The listing is requested only once the in-mission flag has gone false.
        await(InMissionMessage.class, m -> !m.getInMission());

        // the pictures on the camera, each with where the dataflash recorded it was taken
        send(new ListMissionPicturesCommand(missionDir));
        MissionPicturesListMessage list = await(MissionPicturesListMessage.class);
        assertFalse(list.getErrorDescriptor().hasError());
        // List identifiers are plain sequence numbers, not the file:number form of the taken
        // replies.
        assertEquals(List.of("1", "2", "3"), list.getPictures().stream()
                .map(MissionPicturesListMessage.PictureDescriptor::getIdentifier).collect(Collectors.toList()));
        assertTrue(list.getPictures().stream().allMatch(p -> p.getPosition() != null && p.getVelocity() != null));

        // an abort right behind the fetch stops it before any picture comes down
        File data = new File(missionDir, "data");
        // The abort follows with no wait, and the half-second pause gives any fetched picture time
        // to show up in messages.
        send(new FetchMissionPicturesCommand(missionDir));
        send(new AbortFetchMissionPicturesCommand());
        Thread.sleep(500);
        assertTrue(messages.stream().noneMatch(m -> m instanceof PictureFetchedMessage || m instanceof MissionPicturesFetchedMessage));

        // A second fetch of the same folder still works after the aborted one and brings down all
        // three pictures, each as its own reply, before the final success.
        send(new FetchMissionPicturesCommand(missionDir));
        for (int i = 1; i <= 3; i++) {
            assertTrue(await(PictureFetchedMessage.class).getFile().isFile());
        }
        assertTrue(await(MissionPicturesFetchedMessage.class).isSuccess());
        // The files land in a data folder under the mission folder, named as they are on the
        // camera.
        assertEquals(Set.of("DJI_0001.jpg", "DJI_0002.jpg", "DJI_0003.jpg"), Set.of(data.list()));
    }
}

/*
 * Checks JSON round trips of the plugin protocol. Each command and message is written by its
 * serializer, read back, and compared by class, by type and, where the test asserts it, by
 * equality. Serializing a decoded command again must give the same text, so no field is lost or
 * renamed on the way. Type names with no subclass come back as a plain Command or Message, and
 * unknown type names throw IllegalArgumentException in both serializers.
 */
package com.synetec.libplugins.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.synetec.datastructs.Attitude;
import com.synetec.datastructs.ErrorDescriptor;
import com.synetec.datastructs.MissionMode;
import com.synetec.datastructs.Position;
import com.synetec.datastructs.mission.HeadingMode;
import com.synetec.datastructs.mission.Mission;
import com.synetec.datastructs.mission.MissionItem;
import com.synetec.datastructs.mission.WaypointMissionItem;
import com.synetec.libplugins.protocol.command.AbortMissionCommand;
import com.synetec.libplugins.protocol.command.Command;
import com.synetec.libplugins.protocol.command.CommandSerializer;
import com.synetec.libplugins.protocol.command.EnableVendorLoggingCommand;
import com.synetec.libplugins.protocol.command.GenerateMissionCommand;
import com.synetec.libplugins.protocol.command.SetLocaleCommand;
import com.synetec.libplugins.protocol.command.StartMissionCommand;
import com.synetec.libplugins.protocol.message.MessageSerializer;
import com.synetec.libplugins.protocol.message.response.MissionPicturesListMessage;
import com.synetec.libplugins.protocol.message.response.NotImplementedMessage;
import com.synetec.libplugins.protocol.message.response.PictureFetchedMessage;
import com.synetec.libplugins.protocol.message.response.PictureTakenMessage;
import com.synetec.libplugins.protocol.message.response.TelemetryTCPPort;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ProtocolJsonTest {

    @Test
    public void commandsComeBackAsTheSameClassWithTheSameValues() {
        List<MissionItem> items = Arrays.asList(
                new WaypointMissionItem(new Position(46.5, 6.6, 30.0), new Attitude(90.0, -90.0, 0.0)),
                new WaypointMissionItem(new Position(46.6, 6.7, 35.0), new Attitude(180.0, -45.0, 0.0)));
        Mission mission = new Mission(items, "DISTANCE", 12.5, HeadingMode.AUTO, null, false);
        // The commands cover a range of content: no fields, a string, a Locale, a File with an
        // enum, and a nested Mission with a list of items.
        List<Command> sent = Arrays.asList(
                new AbortMissionCommand(),
                new EnableVendorLoggingCommand("user-7"),
                new SetLocaleCommand(Locale.FRANCE),
                new StartMissionCommand(new File("/data/missions/m1"), MissionMode.WAYPOINT),
                new GenerateMissionCommand(mission));

        for (Command command : sent) {
            String json = CommandSerializer.toJson(command);
            Command back = CommandSerializer.fromJson(json);
            // The class must match exactly, so a subclass read back as its base would fail.
            assertSame(command.getClass(), back.getClass());
            assertEquals(command.getType(), back.getType());
            // Writing the decoded command again must reproduce the first JSON string character for
            // character.
            assertEquals(json, CommandSerializer.toJson(back));
        }
        // StartMissionCommand and GenerateMissionCommand are also compared by value, because the
        // loop checks only class, type and text.
        StartMissionCommand start = (StartMissionCommand) CommandSerializer.fromJson(CommandSerializer.toJson(sent.get(3)));
        assertEquals(sent.get(3), start);
        assertEquals(new File("/data/missions/m1"), start.getMissionDir());
        Mission missionBack = ((GenerateMissionCommand) CommandSerializer.fromJson(CommandSerializer.toJson(sent.get(4)))).getMission();
        // The items are compared as a list, so their order must survive the round trip as well.
        assertEquals(items, missionBack.getMissionItems());
    }

    @Test
    public void messagesComeBackAsTheSameClassWithTheSameValues() {
        // The exact text fixes the field names and puts port ahead of type.
        assertEquals("{\"port\":41234,\"type\":\"TELEMETRY_TCP_PORT\"}", MessageSerializer.toJson(new TelemetryTCPPort(41234)));
        MissionPicturesListMessage.PictureDescriptor picture = new MissionPicturesListMessage.PictureDescriptor(
                "1", "DJI_0001.JPG", 1700000000L, new Position(46.5, 6.6, 30.0), null, new Attitude(1.0, 2.0, 3.0), null);
        List<Message> sent = Arrays.asList(
                new NotImplementedMessage(),
                new TelemetryTCPPort(41234),
                new PictureFetchedMessage(new File("/data/missions/m1/DJI_0001.JPG"), 10, 20),
                new MissionPicturesListMessage(Collections.singletonList(picture), new ErrorDescriptor()));

        for (Message message : sent) {
            Message back = MessageSerializer.fromJson(MessageSerializer.toJson(message));
            assertSame(message.getClass(), back.getClass());
            assertEquals(message.getType(), back.getType());
            // NotImplementedMessage is checked only by class and type.
            if (!(message instanceof NotImplementedMessage)) {
                assertEquals(message, back);
            }
        }
    }

    @Test
    public void typesWithoutAClassAreReadAsTheBaseAndUnknownNamesThrow() {
        // ENABLE_LOG is read as the base Command with its type set.
        Command command = CommandSerializer.fromJson("{\"type\":\"ENABLE_LOG\"}");
        assertSame(Command.class, command.getClass());
        assertEquals(MessageType.ENABLE_LOG, command.getType());

        Message message = MessageSerializer.fromJson("{\"type\":\"CONNECT\"}");
        assertSame(Message.class, message.getClass());
        assertEquals(MessageType.CONNECT, message.getType());

        // An unknown name is rejected rather than read as a base object.
        assertThrows(IllegalArgumentException.class, () -> CommandSerializer.fromJson("{\"type\":\"NO_SUCH_TYPE\"}"));
        assertThrows(IllegalArgumentException.class, () -> MessageSerializer.fromJson("{\"type\":\"NO_SUCH_TYPE\"}"));
    }

    @Test
    public void picturesTakenDifferByTheirPictureAndComeBackEqual() {
        PictureTakenMessage first = new PictureTakenMessage("IMG_0001", new Position(46.5, 6.6, 30.0), new Attitude(0.0, -90.0, 0.0), 1L);
        PictureTakenMessage second = new PictureTakenMessage("IMG_0002", new Position(46.6, 6.6, 30.0), new Attitude(0.0, -90.0, 0.0), 2L);
        // Pictures with different fields are unequal, and a picture read back from JSON equals its
        // source.
        assertNotEquals(first, second);
        assertEquals(first, MessageSerializer.fromJson(MessageSerializer.toJson(first)));
    }
}

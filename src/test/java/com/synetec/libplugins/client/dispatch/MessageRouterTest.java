package com.synetec.libplugins.client.dispatch;

import static org.junit.Assert.assertEquals;

import com.synetec.libplugins.client.EmptyMessageListener;
import com.synetec.libplugins.protocol.Message;
import com.synetec.libplugins.protocol.MessageType;
import com.synetec.libplugins.protocol.message.response.TelemetryTCPPort;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class MessageRouterTest {

    @Test
    public void telemetryPortReplyReachesItsTypedHandlerOnceAndEachListenerOncePerCallback() {
        List<Object> typed = new ArrayList<>();
        List<Object> plain = new ArrayList<>();
        MessageRouter router = new MessageRouter();
        router.addListener(new EmptyMessageListener() {
            @Override public void onMessage(Message message) { plain.add(message); }
            @Override public void onTelemetryPort(TelemetryTCPPort port) { plain.add(port.getPort()); }
        });
        router.addTypedHandler(MessageType.TELEMETRY_TCP_PORT, new EmptyMessageListener() {
            @Override public void onTelemetryPort(TelemetryTCPPort port) { typed.add(port.getPort()); }
        });

        router.dispatch(router.parseMessage("{\"port\":4321,\"type\":\"TELEMETRY_TCP_PORT\"}"));
        router.dispatch(router.parseMessage("{\"port\":4321,\"type\":\"TELEMETRY_TCP_PORT\"}"));

        TelemetryTCPPort reply = new TelemetryTCPPort(4321);
        assertEquals(List.of(4321), typed);
        assertEquals(List.of(4321, reply, 4321, reply), plain);
    }
}

/*
 * Publishes messages as JSON over a ZeroMQ PUB socket bound to a random TCP port. Socket creation,
 * binding, sends and closing all run as tasks on one single-thread executor. The socket is
 * therefore used only from that thread, and messages go out in the order publish was called.
 * Construction queues the bind and reports the chosen port through the ResponseSink. Sends also
 * need startPublishing, because publishing starts disabled. Each message is handed to the
 * MessageDispatcher, when one is set, before it is serialized.
 */
package com.synetec.libplugins.plugin.telemetry;

import com.synetec.libplugins.plugin.DroneStateHolder;
import com.synetec.libplugins.plugin.command.ResponseSink;
import com.synetec.libplugins.plugin.utils.MessageDispatcher;
import com.synetec.libplugins.protocol.Message;
import com.synetec.libplugins.protocol.message.MessageSerializer;
import com.synetec.libplugins.protocol.message.response.TelemetryTCPPort;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zeromq.ZContext;
import org.zeromq.ZMQ;
import org.zeromq.ZMQException;

public class TelemetryPublisher {

  private static final Logger logger = LoggerFactory.getLogger(TelemetryPublisher.class);

  private ZContext context;
  private ZMQ.Socket socket;
  private DroneStateHolder host;
  private MessageDispatcher dispatcher;

  private boolean publishingEnabled = false;
  private boolean running = false;
  /**
   * Stays -1 until the queued bind task has run, so getPort can return -1 right after
   * construction.
   */
  private int port = -1;
  private ResponseSink sender;
  private ExecutorService executor;

  public TelemetryPublisher(DroneStateHolder host, ResponseSink sender) {
    // Single thread; what is queued after stop() is dropped.
    executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), new ThreadPoolExecutor.DiscardPolicy());
    this.host = host;
    this.sender = sender;
    startServer();
  }

  private synchronized void startServer() {
    executor.execute(() -> {
      context = new ZContext();
      socket = context.createSocket(ZMQ.PUB);
      // ZeroMQ picks a free port from its default dynamic range and returns it.
      port = socket.bindToRandomPort("tcp://*");

      // Set only after the bind succeeds, so sendMessage ignores anything queued before a socket
      // exists.
      running = true;
      logger.debug("Running telemetry publisher on port " + port);
      sender.publishResponse(new TelemetryTCPPort(port));
    });
  }

  public void notifyReady() {
    this.host.sendAllStates();
  }

  public void pausePublishing() {
    this.publishingEnabled = false;
  }

  public void startPublishing() {
    this.publishingEnabled = true;
  }

  public int getPort() {
    return port;
  }

  public boolean isRunning() {
    return running;
  }

  /**
   * Closing is queued behind pending broadcasts, while running flips to false at once, so later
   * sends are dropped even before the context closes. The executor's thread ends after the close.
   */
  public synchronized void stop() {
    executor.execute(() -> {
      context.close();
    });
    // After shutdown, the DiscardPolicy silently drops any later execute call, including further
    // publish calls, instead of throwing.
    executor.shutdown();
    running = false;
  }

  private synchronized void sendMessage(String message) {
    // False before the bind finishes and after stop, so the message is only logged.
    if (!isRunning()) {
      logger.warn("Server not started. Ignoring message.");
      return;
    }
    try {
      socket.send(message);
    } catch (ZMQException exception) {
      logger.warn("Message could not be sent!");
    }
  }

  public void setDispatcher(MessageDispatcher dispatcher) {
    this.dispatcher = dispatcher;
  }

  private void publish(String message) {
    if (publishingEnabled) {
      sendMessage(message);
    } else {
      logger.debug("Publishing is disabled. Not publishing: " + message);
    }
  }

  public void publish(Message message) {
    executor.execute(() -> {
      // The field is read once into a local, so a concurrent setDispatcher cannot change it
      // between the null check and the call.
      MessageDispatcher dispatcher = this.dispatcher;
      if (dispatcher != null) {
        dispatcher.dispatch(message);
      }
      // Serialization runs even while publishing is disabled; only the send is skipped.
      publish(MessageSerializer.toJson(message));
    });
  }
}

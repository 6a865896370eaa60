/*
 * Builds CommandTask objects that all share one CommandDispatcher owned by the factory. Each task
 * gets the telemetry publisher and response sink set at the time of the call. setCommandSet and
 * setResponder configure the shared dispatcher, so changing them also affects tasks already
 * created.
 */
package com.synetec.libplugins.plugin.command;

import com.synetec.libplugins.plugin.command.chain.CommandDispatcher;
import com.synetec.libplugins.plugin.command.chain.CommandSet;
import com.synetec.libplugins.plugin.telemetry.TelemetryPublisher;
import com.synetec.libplugins.protocol.command.Command;

public class CommandTaskFactory {


    private CommandDispatcher handler = new CommandDispatcher();

    private TelemetryPublisher server;

    private ResponseSink responder;

    /**
     * Set the custom handler of commands.
     */
    public void setCommandSet(CommandSet commandSet) {
        handler.setCommandSet(commandSet);
    }

    public void setServer(TelemetryPublisher server) {
        this.server = server;
    }

    /**
     * Set the responding channel where all the outcomes can be sent
     */
    public void setResponder(ResponseSink responder) {
        this.responder = responder;
        handler.setChannel(responder);
    }

    /**
     * Set the server and responder before calling, since their current values are copied into the
     * task. task.setHandler must run before task.setResponder, which sets the dispatcher's
     * channel.
     */
    public CommandTask createTask(Command command) {
        CommandTask task = new CommandTask(command);
        task.setHandler(handler);
        task.setResponder(responder);
        task.setServer(server);
        return task;
    }


}

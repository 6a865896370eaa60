/*
 * Runs a fixed list of commands in the given order, giving every one of them the same channel as
 * the sequence itself.
 */
package com.synetec.libplugins.plugin.command.chain;

import com.synetec.libplugins.plugin.command.ResponseSink;

import java.util.Arrays;
import java.util.List;

public class SequenceCommand extends BaseCommand {

    final List<BaseCommand> commands;

    public SequenceCommand(BaseCommand... commands) {
        // Arrays.asList wraps the varargs array without copying it, giving a fixed-size list.
        this.commands = Arrays.asList(commands);
    }

    @Override
    public void execute() {
        // A child that throws stops the loop, so later children do not run.
        for (BaseCommand command : commands) {
            command.execute();
        }
    }

    @Override
    public void setReliableChannel(ResponseSink reliableChannel) {
        super.setReliableChannel(reliableChannel);

        for (BaseCommand command : commands) {
            command.setReliableChannel(reliableChannel);
        }
    }
}

package com.synetec.libplugins.plugin.command.chain;

import com.synetec.libplugins.plugin.command.ResponseSink;

/**
 * Presume one has a set of commands, which are always executed in sequence.
 * {@linkplain SequenceCommand} is the abstraction created to support this requirement.
 * <p/>
 * Responses of a command are published to the {@linkplain ResponseSink} set with
 * {@linkplain #setReliableChannel(ResponseSink)}.
 */
public abstract class BaseCommand {

    /**
     * Stays null until setReliableChannel is called; getReliableChannel refuses to hand out a null
     * channel.
     */
    private ResponseSink reliableChannel;

    public void setReliableChannel(ResponseSink reliableChannel) {
        this.reliableChannel = reliableChannel;
    }

    /**
     * @return the channel
     * @throws RuntimeException if {@linkplain #setReliableChannel(ResponseSink)} is not set before
     *                          this method is called.
     */
    public ResponseSink getReliableChannel() {
        if (reliableChannel == null) {
            throw new RuntimeException("setReliableChannel must be call before!");
        }
        return reliableChannel;
    }

    /**
     * @param nextAware a {@linkplain ChannelAware} which receives the channel after the current
     *                  command has been executed
     * @return a {@linkplain BaseCommand} which executes the current command with its own channel
     * and then hands that channel to {@code nextAware}.
     */
    public BaseCommand andThenChannel(final ChannelAware nextAware) {
        final BaseCommand current = this;
        return new BaseCommand() {

            @Override
            public void execute() {
                // The wrapper's own channel is read at execution time, so it must have been set on
                // the wrapper before execute runs.
                ResponseSink channel = getReliableChannel();
                // Overwrites whatever channel the wrapped command had, so both share the wrapper's
                // channel.
                current.setReliableChannel(channel);
                current.execute();
                // Only reached if current.execute returns normally; an exception skips handing
                // over the channel.
                nextAware.attachChannel(channel);
            }
        };
    }

    /**
     * @param next a {@linkplain BaseCommand} which will be executed after the current has finished
     * @return a {@linkplain BaseCommand} which chains the current and the next command, both using
     * its own {@linkplain ResponseSink}.
     */
    public BaseCommand andThen(final BaseCommand next) {
        final BaseCommand current = this;
        return new BaseCommand() {

            @Override
            public void execute() {
                // Read when execute runs, not when andThen is called; a wrapper without a channel
                // throws here.
                ResponseSink channel = getReliableChannel();
                current.setReliableChannel(channel);
                current.execute();
                // The next command gets its channel only after current has finished, and not at
                // all if current throws.
                next.setReliableChannel(channel);
                next.execute();
            }
        };
    }

    public abstract void execute();
}

/*
 * CommandServer callbacks for a bound server and a rejected client version.
 */
package com.synetec.libplugins.plugin.command;

public interface CommandServerListener {

    void onStarted();

    void onRejected();

}

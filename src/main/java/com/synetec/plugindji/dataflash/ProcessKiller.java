/*
 * Ends the app's own process, either at once or after a delay on a new background thread.
 */
package com.synetec.plugindji.dataflash;

public class ProcessKiller {

    public static void killProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
        }

    public static void killProcessDelayed(int ms){
        new Thread(() -> {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException ignored) {
            } finally {
                // This sits in finally, so an interrupted sleep still kills the process, just
                // sooner.
                killProcess();
            }
        }).start();
    }
}

/*
 * Holds the shared TAG string constant; its package-private constructor means instances can only
 * be made inside this package.
 */
package com.synetec.libplugins.plugin.camera;

public class CameraConstants {

  public static final String TAG = "f";

  CameraConstants() {}
}

package fastadapter.buildinfo;

/**
 * Build constants of the fastadapter library.
 */
public final class BuildInfo {

  /**
   * The library package name.
   */
  public static final String LIBRARY_PACKAGE_NAME = "com.mikepenz.fastadapter";

  /**
   * The library package name.
   * @deprecated see {@link #LIBRARY_PACKAGE_NAME}
   */
  @SuppressWarnings("DeprecatedIsStillUsed")
  @Deprecated
  public static final String LIBRARY_PACKAGE_NAME_LEGACY = "com.mikepenz.fastadapter";

  /**
   * The build type.
   */
  public static final String BUILD_TYPE = "release";

  /**
   * The build flavor, empty for this build.
   */
  public static final String FLAVOR = "";

  /**
   * Whether this is a debug build.
   */
  public static final boolean DEBUG = false;

  /**
   * The version name.
   */
  public static final String VERSION_NAME = "5.0.0-a03";

  /**
   * In milliseconds, so 5000 is five seconds. As a compile-time constant, it is inlined into
   * callers, which must be recompiled to see a new value.
   */
  public static final int TIMEOUT_MS = 5000;

}

/*
 * Base activity for a plugin screen that shows live drone telemetry and links to a companion
 * capture app. onCreate validates the manifest entry, sets up analytics, builds the views, then
 * asks for permissions. Only when that prompt completes does it connect a PluginClient to the
 * PluginController and subscribe to each telemetry message type, rendering each payload onto its
 * card on the main thread. Orientation changes are handled in-process, so onConfigurationChanged
 * re-inflates the layout and carries the displayed values across. Subclasses supply the plugin
 * intent and may hook permission results, the licenses screen and simulator support.
 */
package com.synetec.libplugins.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.tbruyelle.rxpermissions2.Permission;
import plugin.shared.core.R;
import app.plugin.PluginController;
import plugin.shared.core.licenses.LicensesHelper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mikepenz.aboutlibraries.LibsBuilder;
import com.synetec.coreutils.analytics.AnalyticsChannel;
import com.synetec.coreutils.analytics.FirebaseAnalyticsChannel;
import com.synetec.coreutils.analytics.events.PluginActivityDisplayedEvent;
import com.synetec.coreutils.analytics.events.PluginCaptureLaunchedEvent;
import com.synetec.coreutils.analytics.events.PluginCaptureNotInstalledEvent;
import com.synetec.coreutils.analytics.events.PluginPrivacyPolicyOpenedEvent;
import com.synetec.datastructs.Attitude;
import com.synetec.datastructs.Battery;
import com.synetec.datastructs.ConnectedDrone;
import com.synetec.datastructs.ConnectionState;
import com.synetec.datastructs.ErrorDescriptor;
import com.synetec.datastructs.Position;
import com.synetec.datastructs.Velocity;
import com.synetec.libplugins.client.PluginClient;
import com.synetec.libplugins.protocol.IntentProtocol;
import com.synetec.libplugins.protocol.message.MessageSerializer;
import com.synetec.libplugins.protocol.message.dronestate.AttitudeMessage;
import com.synetec.libplugins.protocol.message.dronestate.BatteryMessage;
import com.synetec.libplugins.protocol.message.dronestate.ConnectedDroneMessage;
import com.synetec.libplugins.protocol.message.dronestate.ConnectionStateMessage;
import com.synetec.libplugins.protocol.message.dronestate.InMissionMessage;
import com.synetec.libplugins.protocol.message.dronestate.PositionMessage;
import com.synetec.libplugins.protocol.message.dronestate.VelocityMessage;
import com.synetec.libplugins.protocol.message.response.DroneAlertMessage;
import com.synetec.libplugins.ui.permissions.PermissionPrompt;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BasePluginActivity extends RxAppCompatActivity {

  /**
   * Package whose presence decides whether the open-capture button launches it or shows the
   * missing-app dialog.
   */
  public static final String CAPTURE_APP_PACKAGE = "com.synetec.pix4dmapper";
  private static final String CAPTURE_APP_NAME = "FlightPlanner";
  private static final Logger logger = LoggerFactory.getLogger(BasePluginActivity.class);
  /**
   * Set in initAnalytics and non-null after it runs; a logging-only channel is used if Firebase
   * cannot be initialized.
   */
  protected AnalyticsChannel analytics;

  /**
   * Last drone reported by the plugin; null until the first ConnectedDroneMessage arrives, and
   * while null the capture app is launched without the drone extra.
   */
  private ConnectedDrone connectedDrone;

  private TextView droneTypeView;
  protected SingleStateCardView droneStatusView;
  private SingleStateCardView inMissionView;
  private MultiStateCardView positionView;
  private MultiStateCardView attitudeView;
  private MultiStateCardView velocityView;
  private SingleStateCardView batteryView;
  protected CheckBox simulatorCheckBox;

  /**
   * False until the first initViews call; separates the first layout (animate in) from a rebuild
   * after a configuration change (restore values).
   */
  private boolean initialized;
  protected PluginController eventBus = new PluginController();
  /**
   * Connection error dialog currently shown, or null; kept so a new error replaces the previous
   * dialog instead of stacking on it.
   */
  private AlertDialog errorDialog;

  /**
   * Fails fast at startup unless the manifest declares orientation in configChanges and launchMode
   * singleTask; the orientation flag is what routes rotations to onConfigurationChanged instead of
   * recreating the activity. If this component's info cannot be found, both checks are skipped.
   */
  private void checkManifestConfiguration() {
    ActivityInfo activityInfo = queryActivityInfo();
    if (activityInfo == null) {
      return;
    }
    // Masks only the orientation bit, so other flags declared with it, such as screenSize, still
    // pass.
    if ((activityInfo.configChanges & ActivityInfo.CONFIG_ORIENTATION) !=
        ActivityInfo.CONFIG_ORIENTATION) {
      throw new RuntimeException(
          "\"android:configChanges\" should set \"orientation\" in the declaration"
              + " of " + this.getClass().getSimpleName() + " in AndroidManifest.xml!");
    }
    if (activityInfo.launchMode != ActivityInfo.LAUNCH_SINGLE_TASK) {
      throw new RuntimeException(
          "\"android:launchMode\" should be set to \"singleTask\" in the declaration"
              + " of " + this.getClass().getSimpleName() + " in AndroidManifest.xml!");
    }
  }

  /**
   * Returns null instead of throwing when the package manager does not know this component.
   */
  private ActivityInfo queryActivityInfo() {
    ActivityInfo activityInfo;
    try {
      PackageManager m = this.getPackageManager();
      activityInfo = m.getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
    return activityInfo;
  }

  /**
   * Intent handed to the PluginClient created in subscribeToDroneEvents.
   */
  protected abstract Intent getPluginIntent();

  private String getAppName() {
    return getResources().getString(R.string.app_name);
  }

  /**
   * Connects a new PluginClient to the shared PluginController, then builds one pipeline per
   * message type. Each pipeline is bound to the activity lifecycle through RxLifecycle and
   * unwrapped to its payload. It is moved to the main thread because the handlers touch views, and
   * its errors are logged rather than rethrown.
   */
  private void subscribeToDroneEvents() {
    PluginClient pluginClient = new PluginClient(this, getPluginIntent(), null);
    eventBus.connectTo(pluginClient);

    eventBus.ofType(PositionMessage.class)
        .compose(bindToLifecycle())
        .map(PositionMessage::getPosition)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::showPosition, e -> logger.error("Error in Rx sub", e));

    eventBus.ofType(AttitudeMessage.class)
        .compose(bindToLifecycle())
        .map(AttitudeMessage::getAttitude)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::showAttitude, e -> logger.error("Error in Rx sub", e));

    eventBus.ofType(VelocityMessage.class)
        .compose(bindToLifecycle())
        .map(VelocityMessage::getVelocity)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::showVelocity, e -> logger.error("Error in Rx sub", e));

    eventBus.ofType(BatteryMessage.class)
        .compose(bindToLifecycle())
        .map(BatteryMessage::getBattery)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::showBattery, e -> logger.error("Error in Rx sub", e));

    eventBus.ofType(ConnectedDroneMessage.class)
        .compose(bindToLifecycle())
        .map(ConnectedDroneMessage::getConnectedDrone)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::showConnectedDrone, e -> logger.error("Error in Rx sub", e));

    eventBus.ofType(ConnectionStateMessage.class)
        .compose(bindToLifecycle())
        .map(ConnectionStateMessage::getConnectionState)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::showConnectionState, e -> logger.error("Error in Rx sub", e));

    eventBus.ofType(InMissionMessage.class)
        .compose(bindToLifecycle())
        .map(InMissionMessage::getInMission)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::showInMission, e -> logger.error("Error in Rx sub", e));

    // Only alerts carrying the CONNECTION error code reach the dialog; all other alerts are
    // dropped here.
    eventBus.ofType(DroneAlertMessage.class)
        .compose(bindToLifecycle())
        .map(DroneAlertMessage::getErrorDescriptor)
        .filter(descriptor -> descriptor.hasCode(ErrorDescriptor.ErrorCode.CONNECTION))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::showErrorDialog, e -> logger.error("Error in Rx sub", e));

    // Runs only after all eight subscriptions above are registered.
    eventBus.broadcast();
  }

  /**
   * Uses the layout's toolbar as the action bar, with its title and up arrow hidden; the app name
   * has its own text view instead.
   */
  private void setupToolbar() {
    setSupportActionBar(findViewById(R.id.toolbar));
    ActionBar actionbar = getSupportActionBar();
    if (actionbar != null) {
      actionbar.setDisplayShowTitleEnabled(false);
      actionbar.setDisplayHomeAsUpEnabled(false);
    }
  }

  /**
   * A NameNotFoundException from the lookup means the app is not installed; the returned info
   * itself is discarded.
   */
  private boolean isCaptureAppInstalled() {
    PackageManager packageManager = getPackageManager();
    boolean isInstalled;
    try {
      packageManager.getPackageInfo(CAPTURE_APP_PACKAGE, PackageManager.GET_ACTIVITIES);
      isInstalled = true;
    } catch (PackageManager.NameNotFoundException e) {
      isInstalled = false;
    }
    return isInstalled;
  }

  /**
   * Disclaimer, EULA and privacy policy pages all open in WebViewActivity, with the URL taken from
   * string resources under the web_view_url extra.
   */
  private void openDisclaimer() {
    Intent uriData = new Intent(this, WebViewActivity.class);
    uriData.putExtra("web_view_url", getString(R.string.uri_disclaimer));
    startActivity(uriData);
  }

  private void openEula() {
    Intent uriData = new Intent(this, WebViewActivity.class);
    uriData.putExtra("web_view_url", getString(R.string.uri_eula));
    startActivity(uriData);
    analytics.send(new PluginPrivacyPolicyOpenedEvent());
  }

  private void openPrivacyPolicy() {
    Intent uriData = new Intent(this, WebViewActivity.class);
    uriData.putExtra("web_view_url", getString(R.string.uri_privacy_policy));
    startActivity(uriData);
    analytics.send(new PluginPrivacyPolicyOpenedEvent());
  }

  /**
   * Builds the licenses screen from the overridable createLicensesBuilder and leaves launching it
   * to LicensesHelper.
   */
  private void showLicenses() {
    final LibsBuilder libsBuilder = createLicensesBuilder();
    final Intent intent = LicensesHelper.createIntent(this, libsBuilder, logger);
    LicensesHelper.start(this, intent);
  }

  /**
   * If the app is installed, launches it and records the launch. When both a launch intent and a
   * drone are known, the current drone goes along as a serialized ConnectedDroneMessage in a
   * one-element string array. If it is not installed, records that and opens the missing-app
   * dialog with the package and display name.
   */
  private void openCaptureApp() {
    if (isCaptureAppInstalled()) {
      PackageManager packageManager = getPackageManager();
      Intent launchCaptureIntent = packageManager.getLaunchIntentForPackage(CAPTURE_APP_PACKAGE);
      if (launchCaptureIntent != null && connectedDrone != null) {
        String json = MessageSerializer.toJson(new ConnectedDroneMessage(connectedDrone));
        launchCaptureIntent.putExtra(IntentProtocol.getCAPTURE_LAUNCH_MESSAGES(),
            new String[]{json});
      }
      // If the package has no launcher activity, the launch intent here is null and nothing is
      // started.
      if (launchCaptureIntent != null) {
        this.startActivity(launchCaptureIntent);
        analytics.send(new PluginCaptureLaunchedEvent());
      }
    } else {
      analytics.send(new PluginCaptureNotInstalledEvent());
      String message = getResources().getString(R.string.capture_app_not_installed);
      MissingApkDialogActivity.launchMissingApkDialog(this, message, CAPTURE_APP_PACKAGE,
          CAPTURE_APP_NAME);
    }
  }

  /**
   * Inflates the layout and binds all views; called from onCreate and again on every configuration
   * change. On a rebuild it snapshots the displayed values and restores them into the new views;
   * otherwise the fresh views would show no telemetry until new messages arrive.
   */
  protected void initViews() {
    setContentView(R.layout.activity_plugin);
    setupToolbar();

    String currentDroneType = null;
    String currentDroneStatus = null;
    String currentInMission = null;
    ArrayList<String> currentPosition = null;
    ArrayList<String> currentAttitude = null;
    ArrayList<String> currentVelocity = null;
    String currentBattery = null;
    // setContentView has already replaced the layout, but these fields still point at the old
    // views, so their values can be read before the fields are reassigned below.
    if (initialized) {
      currentDroneType = droneTypeView.getText().toString();
      currentDroneStatus = droneStatusView.getValue();
      currentInMission = inMissionView.getValue();
      currentPosition = positionView.getValues();
      currentAttitude = attitudeView.getValues();
      currentVelocity = velocityView.getValues();
      currentBattery = batteryView.getValue();
    }

    TextView appNameView = findViewById(R.id.plugin_app_name_text_view);
    appNameView.setText(getAppName());

    droneTypeView = findViewById(R.id.drone_type_text_view);
    droneStatusView = findViewById(R.id.drone_status_single_state_view);
    inMissionView = findViewById(R.id.in_mission_single_state_view);
    positionView = findViewById(R.id.position_multi_state_view);
    attitudeView = findViewById(R.id.attitude_multi_state_view);
    velocityView = findViewById(R.id.velocity_multi_state_view);
    batteryView = findViewById(R.id.battery_single_state_view);
    simulatorCheckBox = findViewById(R.id.use_simulator_check_box);

    if (!initialized) {
      initialized = true;
      // The entry animation runs only on the first layout, staggered across the whole view tree
      // starting at index 0.
      animateViewsIn(findViewById(R.id.activity_plugin_root_linear_layout), 0);
    } else {
      droneTypeView.setText(currentDroneType);
      droneStatusView.setValue(currentDroneStatus);
      inMissionView.setValue(currentInMission);
      positionView.setValues(currentPosition);
      attitudeView.setValues(currentAttitude);
      velocityView.setValues(currentVelocity);
      batteryView.setValue(currentBattery);
    }

    Button openCaptureButton = findViewById(R.id.open_capture_button);

    // When a subclass reports simulator support, the simulator checkbox is shown and the capture
    // button text shrinks to 10sp.
    if (isSimulatorSupported()) {
      simulatorCheckBox.setVisibility(View.VISIBLE);
      openCaptureButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
    }

    openCaptureButton.setOnClickListener(v -> openCaptureApp());
    // Repeated on every rebuild because the newly inflated name view has no click listener yet.
    setupAppNameClickFeedback();
  }

  /**
   * Clicking the app name shows the version snackbar; the null check covers a layout without that
   * view.
   */
  protected void setupAppNameClickFeedback() {
    TextView v = findViewById(R.id.plugin_app_name_text_view);
    if (v != null) {
      VersionSnackbarHelper.show(this, v, analytics);
    }
  }

  /**
   * Reached on orientation changes because the manifest check requires them to be declared. The
   * activity instance is kept and only its views are rebuilt, so subscriptions and the connected
   * drone survive.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    initViews();
  }

  @SuppressLint("CheckResult")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Order matters: analytics must exist before initViews, which passes it to the version
    // snackbar helper, and drone subscriptions wait until the permission prompt finishes.
    checkManifestConfiguration();
    initAnalytics();
    initViews();

    // Collects every permission result into one list for onPermissionsGranted, then drops it to a
    // Completable so subscribeToDroneEvents runs on completion. If the prompt errors, the error is
    // logged and drone events are never subscribed. The returned Disposable is not kept, hence the
    // CheckResult suppression.
    PermissionPrompt.request(this)
        .toList()
        .doOnSuccess(this::onPermissionsGranted)
        .ignoreElement()
        .subscribe(
            this::subscribeToDroneEvents,
            e -> logger.error("Failure requesting permissions.", e)
        );
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.main_menu, menu);
    return true;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menu_disclaimer) {
      openDisclaimer();
      return true;
    }
    if (item.getItemId() == R.id.menu_privacy_policy) {
      openPrivacyPolicy();
      return true;
    }
    if (item.getItemId() == R.id.menu_eula) {
      openEula();
      return true;
    }
    if (item.getItemId() == R.id.menu_show_licenses) {
      showLicenses();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onResume() {
    super.onResume();
    analytics.send(new PluginActivityDisplayedEvent());
  }

  /**
   * Fades and slides a view up into place, then recurses depth-first through its children. Each
   * view gets a start delay of 25 ms times its visit index, and the method returns the next unused
   * index. For a root with two leaf children, the delays are 0, 25 and 50 ms, and the return value
   * is 3.
   */
  private int animateViewsIn(View view, int index) {
    // Cancelling first stops a running animation from overriding the reset start values.
    view.animate().cancel();
    view.setTranslationY(100.f);
    view.setAlpha(0.f);
    view.animate()
        .alpha(1.f)
        .translationY(0.f)
        .setDuration(500)
        .setStartDelay(25 * index)
        .setInterpolator(new FastOutSlowInInterpolator());
    index++;
    if (view instanceof ViewGroup) {
      ViewGroup viewGroup = (ViewGroup) view;
      for (int i = 0, childCount = viewGroup.getChildCount(); i < childCount; i++) {
        View child = viewGroup.getChildAt(i);
        index = animateViewsIn(child, index);
      }
    }
    return index;
  }

  /**
   * Any dialog still showing is dismissed before the new one appears, so at most one connection
   * error is visible; the dismiss listener clears the field when the user closes it.
   */
  private void showErrorDialog(ErrorDescriptor errorDescriptor) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CaptureTheme_Dialog);
    builder.setMessage(errorDescriptor.getProductMessage())
        .setPositiveButton("OK", null);
    if (this.errorDialog != null) {
      this.errorDialog.dismiss();
    }
    this.errorDialog = builder.create();
    this.errorDialog.setOnDismissListener((dialog) -> this.errorDialog = null);
    this.errorDialog.show();
  }

  /**
   * A Firebase initialization failure surfaces as IllegalStateException. The fallback channel only
   * logs each event name at debug level, so callers never need a null check.
   */
  protected void initAnalytics() {
    try {
      analytics = new FirebaseAnalyticsChannel(FirebaseAnalytics.getInstance(getApplicationContext
          ()));
    } catch (IllegalStateException e) {
      logger.error("Cannot initialize analytics channel", e);
      analytics = event -> logger.debug("Analytics event not sent: {}", event.getName());
    }
  }

  /**
   * Hook that receives all permission results before drone events are subscribed; the default does
   * nothing.
   */
  protected void onPermissionsGranted(List<Permission> permissionList) {

  }

  /**
   * Overridable; the default shows license texts but hides version numbers on the licenses screen.
   */
  protected LibsBuilder createLicensesBuilder() {
    return new LibsBuilder()
        .withActivityTitle(getString(R.string.oss_licenses))
        .withVersionShown(false)
        .withLicenseShown(true);
  }

  /**
   * Latitude, longitude and altitude in that order, each with at most six fraction digits in the
   * default locale's format. For example, 46.51971234 becomes 46.519712 in a US locale, and large
   * values get grouping separators.
   */
  private void showPosition(Position position) {
    DecimalFormat decimalFormat = new DecimalFormat();
    decimalFormat.setMaximumFractionDigits(6);
    ArrayList<String> values = new ArrayList<>();
    values.add(decimalFormat.format(position.getLatitude()));
    values.add(decimalFormat.format(position.getLongitude()));
    values.add(decimalFormat.format(position.getAltitude()));
    positionView.setValues(values);
  }

  /**
   * Same six-digit formatting as position, ordered yaw, pitch, roll.
   */
  private void showAttitude(Attitude attitude) {
    DecimalFormat decimalFormat = new DecimalFormat();
    decimalFormat.setMaximumFractionDigits(6);
    ArrayList<String> values = new ArrayList<>();
    values.add(decimalFormat.format(attitude.getYaw()));
    values.add(decimalFormat.format(attitude.getPitch()));
    values.add(decimalFormat.format(attitude.getRoll()));
    attitudeView.setValues(values);
  }

  /**
   * Same six-digit formatting, ordered vx, vy, vz.
   */
  private void showVelocity(Velocity velocity) {
    DecimalFormat decimalFormat = new DecimalFormat();
    decimalFormat.setMaximumFractionDigits(6);
    ArrayList<String> values = new ArrayList<>();
    values.add(decimalFormat.format(velocity.getVx()));
    values.add(decimalFormat.format(velocity.getVy()));
    values.add(decimalFormat.format(velocity.getVz()));
    velocityView.setValues(values);
  }

  private void showBattery(Battery battery) {
    // A level of 87 is shown as 87%.
    String batteryLevelLabel = "" + battery.getBatteryLevel() + "%";
    batteryView.setValue(batteryLevelLabel);
  }

  /**
   * Keeps the drone for openCaptureApp; an empty name is shown as N/A.
   */
  private void showConnectedDrone(ConnectedDrone connectedDrone) {
    this.connectedDrone = connectedDrone;
    String droneName = connectedDrone.getDrone();
    if (droneName.equals("")) {
      droneName = "N/A";
    }
    droneTypeView.setText(droneName);
  }

  private void showConnectionState(ConnectionState connectionState) {
    String text;
    switch (connectionState.getState()) {
      case DISCONNECTED:
        text = "Disconnected";
        break;
      case CONNECTING:
        text = "Connecting";
        break;
      case CONNECTED:
        text = "Connected";
        break;
      // Any state other than the three handled above is labeled Undefined.
      default:
        text = "Undefined";
        break;
    }
    droneStatusView.setValue(text);
  }

  private void showInMission(boolean inMission) {
    if (inMission) {
      inMissionView.setValue("Yes");
    } else {
      inMissionView.setValue("No");
    }
  }

  /**
   * Subclasses return true to expose the simulator checkbox.
   */
  protected boolean isSimulatorSupported() {
    return false;
  }
}

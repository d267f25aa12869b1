package io.ionic.starter.modules;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import io.ionic.starter.MainActivity;

@CapacitorPlugin(name = "Health")
public class Health extends Plugin {
  public static final String TAG = "Capacitor/Console";
  /**
   * Static, so the launcher's result handler can finish the call after the activity returns.
   */
  public static PluginCall pendingCall;

  @PluginMethod
  // Starts the Google Fit connection; the call is kept for the launcher's result
  public void connect(PluginCall call) {
    // Only one call is held at a time; a second connect replaces the first.
    Health.pendingCall = call;
    MainActivity.GoogleFitLauncher.launch(null);
  }
}

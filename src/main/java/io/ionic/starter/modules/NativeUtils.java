/*
 * Capacitor plugin that gives JavaScript store, download, in-app browser, calendar and QR-scan
 * calls. Each method reads its options from the call data, fills defaults for missing keys and
 * hands off to a Helpers class or an activity. download and browser also store the plugin and call
 * in static fields, each call overwriting the last. download settles only when its download
 * callback fires, openMarket and calendarEvent settle right away, and browser and scanQR do not
 * settle the call in this class.
 */
package io.ionic.starter.modules;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import io.ionic.starter.Activities.QRActivity;
import io.ionic.starter.Helpers.Callback;
import io.ionic.starter.Helpers.CapacitorCalendar;
import io.ionic.starter.Helpers.FileResolver;
import io.ionic.starter.Helpers.Utils;

@CapacitorPlugin(name = "NativeUtils")
public class NativeUtils extends Plugin {
  public static PluginCall call;
  public static Plugin plugin;

  @PluginMethod
  public void openMarket(PluginCall call) {
    final String appPackageName = getContext().getPackageName();
    try {
      // If no app handles the market: link, the store's web page is opened instead.
      getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
    } catch (ActivityNotFoundException anfe) {
      getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
    }
    call.resolve();
  }

  @PluginMethod
  public void download(PluginCall call) {
    NativeUtils.plugin = this;
    NativeUtils.call = call;
    JSObject data = call.getData();
    String url = data.getString("url");
    String filename = data.getString("filename");
    // Missing keys get defaults: extension becomes "pdf", openFile false, headers an empty object
    // and the label "Downloading...".
    String extension = (data.has("extension")) ? data.getString("extension") : "pdf";
    Boolean openFile = data.getBoolean("openFile", false);
    // A missing data key gives null, so the downloader sends a GET instead of a JSON POST.
    JSObject body = (data.has("data")) ? call.getObject("data") : null;
    JSObject headers = (data.has("headers")) ? call.getObject("headers") : new JSObject();
    String downloadLabel = (data.has("downloadingLabel")) ? call.getString("downloadingLabel") : "Downloading...";

    Utils.downloadFile(getContext(), url, filename, extension, body, headers, openFile, downloadLabel, new Callback() { // Cuando termine de descargar el archivo...
      @Override
      public void run(String result, String error) {
        // Utils calls run only on failure, always with a message, so this always rejects.
        if(error != null) { call.reject(error); } // RESPUESTA DE ERROR
      }
      @Override
      public void runJSObject(JSObject returndata, String error) {
        // Utils passes a null error here, so this resolves with the filename, or with an empty
        // object when the file is not opened.
        if(error != null) { call.reject(error); } // RESPUESTA DE ERROR
        else { call.resolve(returndata); } // RESPUESTA EXITOSA
      }
    });
  }

  @PluginMethod
  public void browser(PluginCall call) {
    NativeUtils.plugin = this;
    NativeUtils.call = call;
    JSObject data = call.getData();
    String url = data.getString("url");
    String title = (data.has("title")) ? data.getString("title") : "";
    boolean external = (data.has("external")) ? data.getBool("external") : false;
    // Unlike the other options this has no default and may be null.
    String downloadLabel = call.getString("downloadingLabel");
    JSObject headers = (data.has("headers")) ? call.getObject("headers") : new JSObject();

    FileResolver.openWeb(getContext(), title, url, external, downloadLabel, headers);
  }

  @PluginMethod
  public void calendarEvent(PluginCall call) {
    JSObject data = call.getData();
    String event = data.getString("event");
    String start = data.getString("start");
    String end = (data.has("end")) ? data.getString("end") : null;

    try {
      CapacitorCalendar.addEvent(getContext(), event, start, end);
      // A malformed date and a missing calendar app both land in the catch with the same message.
      call.resolve(new JSObject());
    } catch(Exception e) {
      call.reject("Calendar not available");
    }
  }

  @PluginMethod
  public void scanQR(PluginCall call) {
    Intent intent = new Intent(this.bridge.getActivity(), QRActivity.class);
    QRActivity.call = call;
    this.bridge.getActivity().startActivity(intent);
  }
}

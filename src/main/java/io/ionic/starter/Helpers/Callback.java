/*
 * Two no-op result hooks; callers override only the ones they need.
 */
package io.ionic.starter.Helpers;

import com.getcapacitor.JSObject;

public abstract class Callback {
  public void run(String result, String error) {}
  public void runJSObject(JSObject result, String error) {}
}

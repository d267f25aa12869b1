/*
 * Hosts the Capacitor bridge with the Health and NativeUtils plugins and owns the Google sign-in
 * launcher, whose result settles Health.pendingCall with a server auth code. It also forwards deep
 * links to the web page at launch and for later intents. A link's URL path picks a JavaScript
 * function named deeplink_ plus that path, which is called with the full link as a string.
 */
package io.ionic.starter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.JSObject;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import io.ionic.starter.Contracts.GoogleContract;
import io.ionic.starter.modules.Health;
import io.ionic.starter.modules.NativeUtils;

import org.json.JSONObject;

import java.net.URL;

public class MainActivity extends BridgeActivity {


    public static ActivityResultLauncher<Void> GoogleFitLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Plugins are registered and the launcher created before super.onCreate, since the bridge
        // is set up there and result launchers must exist before the activity starts.
        registerPlugin(Health.class);
        registerPlugin(NativeUtils.class);

        initGoogleFitIntent();

        super.onCreate(savedInstanceState);
        handleDeeplink(getIntent());

    }

    private void initGoogleFitIntent() {
        GoogleFitLauncher = registerForActivityResult(new GoogleContract(), new ActivityResultCallback<Intent>() {
            @Override
            public void onActivityResult(Intent data) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try{
                    GoogleSignInAccount account = task.getResult(ApiException.class);

                    String serverAuthCode = account.getServerAuthCode();

                    JSObject result = new JSObject();
                    try {
                        result.put("code", serverAuthCode);
                        // Resolves the call stored by Health; a failed sign-in rejects it below.
                        Health.pendingCall.resolve(result);
                    }catch (Exception ex){
                        Health.pendingCall.reject("");
                    }
                }catch(ApiException e){
                    Log.w("FirebaseMessaging", "Google sign in failed", e);
                    Health.pendingCall.reject(e.getMessage(), e);
                }
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleDeeplink(intent);
    }

    private void handleDeeplink(Intent intent) {
        Uri data = intent.getData();
        // Intents without data, such as a plain launcher start, are ignored.
        if (data == null)return;

        String url = data.toString();
        try {
            // new URL throws for schemes Java has no handler for; such links, like any other
            // failure here, are dropped silently by the empty catch.
            String path = (new URL(url)).getPath();
            // Example: a path of /openPage gives functionName openPage and the script
            // window.deeplink_openPage with the quoted link; an empty path gives window.deeplink_.
            String functionName = (path.startsWith("/")) ? path.substring(1) : path;
            // Only identifier characters may become part of the function name
            if (!functionName.matches("\\w*")) return;
            WebView webview = getBridge().getWebView();
            webview.post(new Runnable() {
                @Override
                public void run() {
                    // JSONObject.quote escapes quotes and backslashes so the link stays a single
                    // JavaScript string literal.
                    String script = "window.deeplink_" + functionName + "(" + JSONObject.quote(url) + ")";
                    webview.evaluateJavascript(script, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) { }
                    });
                }
            });
        }catch (Exception e){}
    }
}

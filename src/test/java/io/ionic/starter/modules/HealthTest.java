/*
 * Checks Health.connect, which starts Google sign-in for a result using GoogleContract's options.
 * A successful result resolves the call with the account's server auth code, and a cancelled one
 * rejects it. startedSignIn takes the started intent, reads the sign-in options out of its config
 * bundle, and asserts the web client id and the Fit activity scope before the test feeds back a
 * result.
 */
package io.ionic.starter.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.getcapacitor.JSObject;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import io.ionic.starter.R;
import io.ionic.starter.WebApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HealthTest {

  /** The sign-in screen that connect started, checked for the options it asks for. */
  private ShadowActivity.IntentForResult startedSignIn(WebApp app) throws Exception {
    ShadowActivity.IntentForResult signIn = shadowOf(app.activity).getNextStartedActivityForResult();
    // The sign-in client's intent targets this Play services activity, and the options travel in a
    // bundle under the key config.
    assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", signIn.intent.getComponent().getClassName());
    SignInConfiguration config = signIn.intent.getBundleExtra("config").getParcelable("config");
    GoogleSignInOptions options = config.zba();
    // requestServerAuthCode stores the web client id as the server client id.
    assertEquals(app.activity.getString(R.string.google_web_client_id), options.getServerClientId());
    assertTrue(options.getScopes().contains(new Scope("https://www.googleapis.com/auth/fitness.activity.read")));
    return signIn;
  }

  @Test
  public void signInAnswersTheServerAuthCode() throws Exception {
    WebApp app = new WebApp();
    String call = app.call("Health", "connect", new JSObject());
    ShadowActivity.IntentForResult signIn = startedSignIn(app);

    // What Google's sign-in screen hands back for a signed-in account.
    GoogleSignInAccount account = GoogleSignInAccount.zab("{\"expirationTime\":\"4102444800\",\"grantedScopes\":[],"
      + "\"obfuscatedIdentifier\":\"user\",\"serverAuthCode\":\"4/abc\"}");
    // The account and a success status go under the extras the sign-in client reads when it parses
    // the result.
    Intent data = new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    // Delivers the result to the launcher registered for this intent, as the sign-in screen
    // returning would.
    shadowOf(app.activity).receiveResult(signIn.intent, Activity.RESULT_OK, data);

    JSObject answer = app.answer(call);
    assertTrue(answer.getBool("success"));
    // The code in the answer is the account's serverAuthCode.
    assertEquals("4/abc", answer.getJSObject("data").getString("code"));
  }

  @Test
  public void cancelledSignInRejectsTheCall() throws Exception {
    WebApp app = new WebApp();
    String call = app.call("Health", "connect", new JSObject());
    // A cancelled result with no data rejects the call.
    shadowOf(app.activity).receiveResult(startedSignIn(app).intent, Activity.RESULT_CANCELED, null);

    assertFalse(app.answer(call).getBool("success"));
  }
}

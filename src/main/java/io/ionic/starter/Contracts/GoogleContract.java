package io.ionic.starter.Contracts;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

import io.ionic.starter.R;

/**
 * Starts Google sign-in for Google Fit, asking for a server auth code for the web client id, and
 * hands the sign-in result back as it came.
 */
public class GoogleContract extends ActivityResultContract<Void, Intent> {

    // Google Fit's read scopes (play-services-basement's Scopes no longer lists them).
    static final String FITNESS_ACTIVITY_READ = "https://www.googleapis.com/auth/fitness.activity.read";
    /**
     * The sign-in intent asks for both Fitness read scopes; HealthTest checks only that the
     * activity scope is present.
     */
    static final String FITNESS_BODY_READ = "https://www.googleapis.com/auth/fitness.body.read";

    @Override
    public Intent createIntent(Context context, Void input) {
        // The server auth code is requested for the web client id in resources, which HealthTest
        // compares with getServerClientId.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(context.getString(R.string.google_web_client_id))
                .requestScopes(new Scope(FITNESS_ACTIVITY_READ), new Scope(FITNESS_BODY_READ))
                .build();
        return GoogleSignIn.getClient(context, options).getSignInIntent();
    }

    @Override
    public Intent parseResult(int resultCode, Intent intent) {
        // The result intent is returned as it came, so it can be null on a cancel, as HealthTest
        // sends it.
        return intent;
    }
}

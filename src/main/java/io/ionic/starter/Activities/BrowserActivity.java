/*
 * Shows a web page in a BrowserFragment given the intent's "url" and "downloadingLabel" extras
 * plus the shared static headers. When the activity finishes, it resolves NativeUtils.call to tell
 * the JavaScript side the browser closed.
 */
package io.ionic.starter.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.getcapacitor.JSObject;

import io.ionic.starter.Fragments.BrowserFragment;
import io.ionic.starter.R;
import io.ionic.starter.modules.NativeUtils;

public class BrowserActivity extends AppCompatActivity {


    /**
     * Static so a caller can fill it before starting the activity; each BrowserFragment created
     * here receives this same object.
     */
    public static JSObject headers = new JSObject();

    BrowserFragment fr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        initScreen();
    }


    private void initScreen(){
        Intent intent = getIntent();

        View back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        fr = new BrowserFragment();
        fr.downloadLabel = intent.getStringExtra("downloadingLabel");
        fr.url = intent.getStringExtra("url");
        fr.headers = headers;
        ft.replace(R.id.browser_fragment, fr);
        ft.commit();

    }

    @Override
    protected void onDestroy() {
        // isFinishing is false when the activity is destroyed for a configuration change, so the
        // pending call is resolved only when the screen really closes.
        if (isFinishing() && NativeUtils.call != null){
            NativeUtils.call.resolve(new JSObject());
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A false return means the fragment consumed the press, so the activity stays open.
        if (!fr.onBackPressed())return;

        super.onBackPressed();
    }
}

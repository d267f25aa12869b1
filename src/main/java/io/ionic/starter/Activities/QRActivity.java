/*
 * Opens a QR-only scanner as soon as it is created and settles the static PluginCall with the
 * outcome. A scan resolves it with the text under "data"; no contents rejects it with an empty
 * message. The activity then closes itself.
 */
package io.ionic.starter.Activities;

import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;

import io.ionic.starter.R;

public class QRActivity extends AppCompatActivity {

    public static PluginCall call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);


        // Registered in onCreate because activity result launchers must be registered before the
        // activity is started.
        ActivityResultLauncher<ScanOptions> barLauncher = registerForActivityResult(new ScanContract(), result -> {
            if(result.getContents() == null) {
                call.reject("");
            } else {
                JSObject resp = new JSObject();
                resp.put("data", result.getContents());
                call.resolve(resp);
            }
            finish();
        });



        ScanOptions options = new ScanOptions();
        options.setDesiredBarcodeFormats(ScanOptions.QR_CODE);
        options.setBeepEnabled(false);
        options.setBarcodeImageEnabled(true);

        barLauncher.launch(options);
    }
}

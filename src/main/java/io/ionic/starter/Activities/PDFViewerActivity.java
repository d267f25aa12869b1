/*
 * Displays a local PDF whose path comes in the "file" extra and, when a "url" extra is present,
 * offers a download button. Tapping it checks write-storage permission and asks for it under
 * request code 101 if missing. Once the permission is held or granted, the url, name and static
 * FileInfo go to Utils.downloadInDownloads, and the "downloadingLabel" text is shown as a toast.
 */
package io.ionic.starter.Activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.github.barteksc.pdfviewer.PDFView;

import io.ionic.starter.Helpers.FileInfo;
import io.ionic.starter.Helpers.Utils;
import io.ionic.starter.R;

import java.io.File;

public class PDFViewerActivity extends AppCompatActivity {


    /**
     * Static so the caller can set it before launching; it is passed as is to the download helper.
     */
    public static FileInfo file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfviewer);
        initScreen();
        loadPDF();
    }


    private void initScreen(){
        Intent intent = getIntent();
        String name = intent.getStringExtra("name");

        TextView titleView = findViewById(R.id.title);
        titleView.setText(name);
        View back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Without a "url" extra the download view gets no listener, so tapping it does nothing.
        if(intent.hasExtra("url")){
            View download = findViewById(R.id.download);
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkPermissionsAndDownload();
                }
            });
        }
    }


    private void checkPermissionsAndDownload(){
        // When permission is missing, the download waits for onRequestPermissionsResult; the 101
        // here must match the case handled there.
        if(!hasWriteExternalPermission()) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
        }else{
            downloadPDF();
        }
    }

    private boolean hasWriteExternalPermission() {
        int result = getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName());
        return result == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case 101:
                // An empty grantResults array means the request was interrupted; a denial or an
                // interruption leaves the download unstarted, with no message to the user.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadPDF();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    private void downloadPDF(){
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String name = intent.getStringExtra("name");
        String label = intent.getStringExtra("downloadingLabel");

        Utils.downloadInDownloads(this, url, name, file);

        // runOnUiThread runs the toast code at once when called on the UI thread, as from the
        // click or the permission callback, and otherwise posts it there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(PDFViewerActivity.this, label, Toast.LENGTH_SHORT);

                // Get the view from the toast
                View toastView = toast.getView();
                // The colours are changed only when getView returns a view; otherwise the toast
                // keeps its default styling.
                if (toastView != null) {
                    // Get the background of the toast and apply a color filter to change its color
                    toastView.getBackground().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
                    // Get the TextView from the toast and set the text color to white
                    TextView textView = toastView.findViewById(android.R.id.message);
                    textView.setTextColor(Color.WHITE);
                }
                toast.show();
            }
        });
    }


    private void loadPDF(){
        String path = getIntent().getStringExtra("file");
        PDFView pdfView = findViewById(R.id.pdfView);
        try{
            File f = new File(path);
            // The authority must equal the FileProvider authority declared for this package and
            // the file must lie under its configured paths, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", f);
            pdfView
                    .fromUri(uri)
                    .load();
        }catch (Exception e){
            // Any failure, including a missing "file" extra making new File throw, is only
            // printed, leaving the PDF view without a document.
            e.printStackTrace();
        }

    }

}

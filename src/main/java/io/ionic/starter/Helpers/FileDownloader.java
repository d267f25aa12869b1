/*
 * Downloads one URL on a background thread into the app's external files directory, saved as the
 * given name plus ".pdf", then reports to a Callback. DownloadFile fills the fields and starts the
 * task. doInBackground checks the target path, sends a GET (or a JSON POST when body is set) with
 * any headers, and copies the response to disk. onPostExecute then passes file and error to
 * callback.run on the main thread. On success error stays null; file is set just before writing,
 * so a failure while writing leaves both set.
 */
package io.ionic.starter.Helpers;

import android.content.Context;
import android.os.AsyncTask;

import com.getcapacitor.JSObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

public class FileDownloader extends AsyncTask<String, String, String> {

    private Context ctx;

    public Callback callback;
    public String file;
    public String error;
    private JSObject body;
    private JSObject headers;
    private String name;

    public static void DownloadFile(Context ctx,
                                    String url, String name,
                                    JSObject body, JSObject headers,
                                    Callback callback) {

        FileDownloader downloader = new FileDownloader();
        downloader.callback = callback;
        downloader.name = name;
        downloader.ctx = ctx;
        downloader.body = body;
        downloader.headers = headers;
        // Each call needs a new downloader, since an AsyncTask runs only once; url arrives in
        // doInBackground as url[0].
        downloader.execute(url);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... url) {
        int count;
        try {
            File baseDir = ctx.getExternalFilesDir(null);
            String target = baseDir.toString() + "/" + this.name + ".pdf";
            String basePath = baseDir.getCanonicalPath();
            // With base /x/files and name "../a", the target resolves to /x/a.pdf, which fails
            // this prefix test and becomes the error below; adding the separator also rejects a
            // sibling such as /x/files2.
            if (!new File(target).getCanonicalPath().startsWith(basePath + File.separator)) {
                throw new IOException("Invalid file name: " + this.name);
            }

            URL urlC = new URL(url[0]);
            HttpURLConnection connection=(HttpURLConnection)urlC.openConnection();
            if(this.headers != null) {
                Iterator<String> keys = this.headers.keys();
                while( keys.hasNext() ) {
                  String key = keys.next();
                  connection.setRequestProperty(key, this.headers.getString(key));
                }
            }

            // A non-null body turns the request into a JSON POST; it is written after the headers
            // above, because writing it connects.
            if(this.body != null) {
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setDoOutput(true);
                String jsonInputString = this.body.toString();

                try(OutputStream os = connection.getOutputStream()) {
                    byte[] input = jsonInputString.getBytes("utf-8");
                    os.write(input, 0, input.length);
                }
            }

            connection.connect();
            // An HTTP error status makes getInputStream throw, so it is reported as error.
            InputStream input = connection.getInputStream();

            this.file = target;
            // Both streams are closed even when reading or writing fails part way.
            try (input; OutputStream output = new FileOutputStream(this.file)) {
                byte data[] = new byte[1024];

                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.flush();
            }

        } catch (Exception e) {
            // Any failure is reduced to its message, or to the exception itself when it has none,
            // so error is never null after a failure.
            this.error = (e.getMessage() != null) ? e.getMessage() : e.toString();
        }
        // The result travels through fields, so the returned value is unused.
        return null;
    }

    @Override
    protected void onPostExecute(String message) {
        callback.run(file, this.error);
    }
}

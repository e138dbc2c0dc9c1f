package com.melnovex.util;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.melnovex.AppState;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;

import cz.msebera.android.httpclient.Header;

/**
 * Sends a file (the member's signature) to the back end and waits for the answer, so it must be
 * called off the main thread.
 */
public class FileUploader {

    /** True when the server stored the file. */
    public static boolean uploadFile(File file) {
        // An array, so the handler can write the result. SyncHttpClient runs the handler before
        // post returns, so stored[0] is settled by the return.
        final boolean[] stored = {false};
        RequestParams params = AppState.account.toQueryParams();
        try {
            params.put("file", file);
        } catch (FileNotFoundException e) {
            // A file that cannot be opened counts as not stored, and nothing is sent.
            return false;
        }
        SyncHttpClient client = new SyncHttpClient();
        client.setTimeout(60000);
        client.post(ServerUrl.of("https://203.0.113.10/TEDMS/temobile/upload_file.php"), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Only a "status" of "success", in any case, counts. Any other reply or a failure
                // leaves false.
                stored[0] = response.optString("status").equalsIgnoreCase("success");
            }
        });
        return stored[0];
    }
}

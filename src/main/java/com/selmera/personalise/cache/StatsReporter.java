/*
 * Sends a usage statistics event to the server without waiting for it. A header of device and app
 * details is nested in a JSON body with the event type, name and optional extra data. The body is
 * turned into a url by RequestSigner.buildJsonUrl and sent as an asynchronous GET.
 */
package com.selmera.personalise.cache;

import android.content.Context;
import android.os.Build;

import com.obbenix.library.AppPaths;
import com.obbenix.library.RequestSigner;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsReporter {

    public static JSONObject buildHeader(Context context){
        JSONObject json = new JSONObject();

        String uid = AppPaths.AppInfo.getUid(context);
        // The SDK level and version code are stored as strings, not numbers.
        String sysv = String.valueOf(Build.VERSION.SDK_INT);
        String flyv = String.valueOf(AppPaths.AppInfo.getVersionCode());
        String model = Build.MODEL;

        try {
            json.put("UID", uid);
            json.put("SystemVersion", sysv);
            json.put("FlyVersion", flyv);
            json.put("Model", model);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    // Fire-and-forget statistics request; the response is ignored.
    public static void report(Context context, int type, String name, JSONObject extra){
        // A new client is created for each report.
        OkHttpClient client = new OkHttpClient();
        JSONObject head = buildHeader(context);
        JSONObject body = new JSONObject();

        try{
            body.put("head", head);
            body.put("type", String.valueOf(type));
            body.put("name", name);

            if(extra != null){
                body.put("extra", extra);
            }
        }catch(JSONException e){
            e.printStackTrace();
            // If the body cannot be built, nothing is sent.
            return;
        }

        String api = RequestSigner.buildJsonUrl("Launcher_Classification-v1.statistics", body);
        Request request = new Request.Builder().url(api).build();

        // enqueue returns at once and runs the call on OkHttp's own threads.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) {

            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }
}

/*
 * Requests update information for this app, sending its package name, version name, version code,
 * device model and OS release to the signed updateApk endpoint. getData runs the GET synchronously
 * and returns the UpdateInfo parsed by ResponseParser.parseUpdateInfo. It returns null when the
 * body is empty or the request throws an IOException.
 */
package net.obbenix.www.remote;

import android.os.Build;
import android.text.TextUtils;

import com.obbenix.library.RequestSigner;
import com.network.http.client.HttpRequestBuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.obbenix.www.Launcher;
import net.obbenix.www.contans.bean.UpdateInfo;
import net.obbenix.www.parser.ResponseParser;
import net.obbenix.www.cache.AsyncRequest;

/**
 * @Desc </br> 获取更新信息
 */
public class UpdateInfoLoader extends AsyncRequest<UpdateInfo> {

    public UpdateInfo getData(Object... params) {
        String url = "";

        String packageName = "";
        String versionName = "";
        String version = "";
        Map<String, String> map = new HashMap<String, String>();
        // If the package lookup throws, these values stay empty strings and are still sent.
        try {
            packageName = Launcher.getInstance().getPackageName();
            versionName = Launcher.getInstance().getPackageManager().getPackageInfo(packageName, 0).versionName;
            version = String.valueOf(Launcher.getInstance().getPackageManager().getPackageInfo(packageName, 0).versionCode);
        } catch (Exception e) {
        }
        map.put("package_name", packageName);
        map.put("version_name", versionName);
        map.put("version", version);
        map.put("phone_model", Build.MODEL);
        // The OS release is sent under the key syetem_version, exactly as written.
        map.put("syetem_version", Build.VERSION.RELEASE);

        url = RequestSigner.buildUrl("Launcher_Support-v1.updateApk", map);

        String result = "";
        UpdateInfo updateInfo = null;
        // Any IOException is swallowed, which leaves updateInfo null.
        try {
            result = HttpRequestBuilder.get().
                    url(url).
                    build().
                    readTimeOut(8000L).
                    writeTimeOut(8000L).
                    connTimeOut(8000L).
                    executeSync().
                    body().
                    string();

            if (!TextUtils.isEmpty(result)) {
                updateInfo = ResponseParser.parseUpdateInfo(result);
            }
        } catch (IOException e) {
        }
        return updateInfo;
    }
}

/*
 * Reports the app's package, version, channel, device model and OS release to the signed
 * apkUpdateStic endpoint, together with a download flag, and ignores the reply. getDataAsync
 * builds the query map, signs it into a URL through RequestSigner.buildUrl and sends a GET whose
 * success and failure callbacks do nothing.
 */
package net.obbenix.www.remote;

import android.os.Build;

import com.obbenix.library.RequestSigner;
import com.network.http.client.HttpRequestBuilder;
import com.network.http.client.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import net.obbenix.www.Launcher;
import net.obbenix.www.cache.AsyncRequest;
import net.obbenix.www.helper.ChannelUtils;

import okhttp3.Call;

/**
 * @Desc </br>
 * 客户端上报apk更新数据
 * 上报接口：Launcher_Classification-v1.apkUpdateStic
 */

public class ApkUpdateReporter extends AsyncRequest<Object> {

	@Override
	public void getDataAsync(Object... params) {
		String url = "";

		String packageName = "";
		String versionName = "";
		String version = "";
		// If the package lookup throws, the three values stay empty strings and are still sent.
		try {
			packageName = Launcher.getInstance().getPackageName();
			versionName = Launcher.getInstance().getPackageManager().getPackageInfo(packageName, 0).versionName;
			version = String.valueOf(Launcher.getInstance().getPackageManager().getPackageInfo(packageName, 0).versionCode);
		} catch (Exception e) {
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("package_name", packageName);
		map.put("channel", ChannelUtils.getMetaData(Launcher.getInstance(), "TD_CHANNEL_ID"));
		map.put("phone_model", Build.MODEL);
		map.put("system_version", Build.VERSION.RELEASE);
		map.put("version_name", versionName);
		map.put("version", version);
		// params[0] must be present. String.valueOf turns it into text, so a null flag is sent as
		// the word null.
		map.put("isDownload", String.valueOf(params[0]));

		url = RequestSigner.buildUrl("Launcher_Classification-v1.apkUpdateStic", map);

		HttpRequestBuilder.get().url(url).build().execute(new StringCallback() {

			@Override
			public void onFailure(Call call, Exception e) {
			}

			@Override
			public void onResponse(String response) {
			}
		});
	}
}

/*
 * Loads the keyword list for the configured country, asking for 15 and serving a cached copy until
 * midnight when it can. requestAsync signs the request URL, then runs an AsyncTask. Its background
 * step reads the cache keyed by that URL and falls back to a synchronous GET. The keyWordBeans
 * field carries the parsed list from the background step to deliver on the main thread, which
 * calls back only for a list of exactly 15.
 */
package net.obbenix.www.remote;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.obbenix.library.AsyncTaskRunner;
import com.obbenix.library.RequestSigner;
import com.network.http.client.HttpRequestBuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obbenix.www.config.LauncherConfig;
import net.obbenix.www.contans.bean.KeyWordBean;
import net.obbenix.www.parser.ResponseParser;
import net.obbenix.www.cache.AsyncRequest;
import net.obbenix.www.cache.CacheManager;
import net.obbenix.www.cache.HttpCallback;
import net.obbenix.www.helper.TimeUtils;

/**
 * @Desc </br> //获取关键字列表
 */

public class KeyWordLoader extends AsyncRequest<List<KeyWordBean>> {
	private Context context;
	private List<KeyWordBean> keyWordBeans;

	@Override
	public void requestAsync(final HttpCallback<List<KeyWordBean>> callback, Object... params) {

		// params[0] must be a Context. It is kept for computing how long a cached reply lives.
		context = (Context) params[0];

		Map<String, String> map = new HashMap<String, String>();
		String url = "";

		map.put("country", LauncherConfig.getInstance().getCountry());
		map.put("knumber", "15");

		url = RequestSigner.buildUrl("Launcher_KeyWord-v1.getKeyWord", map);

		final String signedUrl = url;

		AsyncTaskRunner.execute(new AsyncTask<Void, Void, List<KeyWordBean>>() {

			protected List<KeyWordBean> doInBackground(Void... params) {
				return loadInBackground(params);
			}

			protected void onPostExecute(List<KeyWordBean> result) {
				deliver(result);
			}
			
			protected List<KeyWordBean> loadInBackground(Void... params) {

				// A cached body is parsed and returned without any size check.
				String result = CacheManager.getDefault().get(signedUrl);

				if (!TextUtils.isEmpty(result)) {
					keyWordBeans = ResponseParser.parseKeyWords(result);
					return keyWordBeans;
				} else {
					try {
						// 网络请求
						result = HttpRequestBuilder.get().
								url(signedUrl).
								build().
								readTimeOut(5000L).
								writeTimeOut(5000L).
								connTimeOut(5000L).
								executeSync().
								body().
								string();

						if (!TextUtils.isEmpty(result)) {
							keyWordBeans = ResponseParser.parseKeyWords(result);

							// The body is cached under the signed URL only when it yields exactly
							// 15 keywords. It expires after getSecondsUntilMidnight seconds, so a
							// shorter list is fetched again on the next request.
							if (keyWordBeans != null && keyWordBeans.size() == 15) {
								CacheManager.getDefault().put(signedUrl, result,
										TimeUtils.getSecondsUntilMidnight(context));
							}
						}
					} catch (IOException e) {

						e.printStackTrace();
						return null;
					}

					return keyWordBeans;
				}

			}
			// Reads the keyWordBeans field rather than its argument. It calls back only when that
			// list holds exactly 15 items and a callback was supplied; otherwise nothing is
			// delivered.
			protected void deliver(List<KeyWordBean> result) {
				if (keyWordBeans != null && keyWordBeans.size() == 15) {
					if (null != callback) {
						callback.onResponse(keyWordBeans);
					}
				}
			}
		}, new Void[0]);
	}

}

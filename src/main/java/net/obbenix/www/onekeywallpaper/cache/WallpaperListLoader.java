/*
 * Fetches one page of the wallpaper list, first trying a string cache keyed by the signed request
 * URL plus the page numbers. On a miss it issues a GET with all three timeouts set to 10000. It
 * parses the JSON reply into WallpaperInfo objects and caches the raw reply only when parsing
 * yields at least one item. parseWallpapers serves both paths and returns null on any error, a
 * nonzero error field or an empty data array. Results and failures reach the caller through the
 * HttpCallback.
 */
package net.obbenix.www.onekeywallpaper.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.network.http.client.HttpRequestBuilder;
import com.network.http.client.callback.StringCallback;
import com.obbenix.library.RequestSigner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obbenix.www.cache.CacheManager;
import net.obbenix.www.cache.HttpCallback;
import net.obbenix.www.onekeywallpaper.model.WallpaperInfo;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 壁纸列表加载器
 *
 */
public class WallpaperListLoader {
	/**
	 * A cache hit hands the parsed list to the callback at once. A miss fetches the list, stores
	 * it in the cache and then hands it to the callback.
	 */
	public synchronized void loadWallpapers(final Context context,
                                            int pageSize, int pageNum, final HttpCallback<List<WallpaperInfo>> inerCallBack) {

		// The page size, the page number and a fixed version of 1 go into the signed request
		// parameters.
		Map<String, String> map = new HashMap<String, String>();
		map.put("pagesize", String.valueOf(pageSize));
		map.put("pagenum", String.valueOf(pageNum));
		map.put("version", String.valueOf(1));
		final String url = RequestSigner.buildUrl(
                "Launcher_Wallpapper-v1.getWallPapperList", map);
        final String cacheKey =  url + pageSize + pageNum;
        String result = CacheManager.getDefault().get(cacheKey);
        // A cache hit is passed on even if it fails to parse; in that case the callback gets null
        // through onResponse.
        if (!TextUtils.isEmpty(result)) {
            Log.e("test", "缓存不为空");
            final List<WallpaperInfo> wallpapers = parseWallpapers(result);
            if (inerCallBack != null) {
                inerCallBack.onResponse(wallpapers);
            }
        } else {
            Log.e("test", "请求壁纸数据");
            // The request and its callbacks run asynchronously, and this synchronized method
            // returns before the reply arrives. The lock therefore covers only the cache check and
            // the request setup.
            HttpRequestBuilder
                    .get().
                    url(url).
                    build().
                    connTimeOut(10000L).
                    readTimeOut(10000L).
                    writeTimeOut(10000L).
                    execute(new StringCallback() {

                        @Override
                        public void onResponse(final String ret) {
                            // An empty body and a reply that yields no list both go to onFailure
                            // with a null call and a null exception, and nothing is cached.
                            if(TextUtils.isEmpty(ret)) {
                                if (inerCallBack != null) {
                                    inerCallBack.onFailure(null, null);
                                }
                                return;
                            }
                            final List<WallpaperInfo> wallpapers = parseWallpapers(ret);
                            if (wallpapers == null || wallpapers.size() <= 0) {
                                if (inerCallBack != null) {
                                    inerCallBack.onFailure(null, null);
                                }
                                return;
                            }
                            Log.e("test", "数据加载成功");
                            // Only a reply that parsed into at least one item is cached; it is
                            // stored as the raw string, so a later hit parses it again.
                            CacheManager.getDefault().put(cacheKey, ret, 16800);
                            if (inerCallBack != null) {
                                inerCallBack.onResponse(wallpapers);
                            }
                        }

                        @Override
                        public void onFailure(Call call, Exception ex) {
                            if (inerCallBack != null) {
                                inerCallBack.onFailure(call, ex);
                            }
                            Log.e("test", "数据加载失败 " + ex.toString());
                        }
                    });
        }

    }

    /**
     * Returns null, never an empty list, when the error field is not "0", the data array is empty,
     * or anything throws. json.get and getJSONArray throw when the key is missing or has the wrong
     * type, and the catch below turns that into null.
     */
    private List<WallpaperInfo> parseWallpapers(String ret) {
        List<WallpaperInfo> wallpapers = null;

        try {
            JSONObject json = new JSONObject(ret);
            Object error = json.get("error");
            // toString lets both a numeric 0 and a string "0" count as success.
            if(!"0".equals(error.toString())) {
                return wallpapers;
            }
            JSONArray jsonArray = json.getJSONArray("data");
            if (jsonArray == null || jsonArray.length() <= 0) {
                return wallpapers;
            }

            // the result is only handed out once every entry has been parsed
            List<WallpaperInfo> parsed = new ArrayList<WallpaperInfo>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                WallpaperInfo info = new WallpaperInfo();

                // Missing keys become empty strings rather than failing the whole page.
                info.setmName(jsonObj.has("name") ? jsonObj
                        .getString("name") : "");
                info.setmSrcUrl(jsonObj.has("src_url") ? jsonObj
                        .getString("src_url") : "");
                info.setmMidUrl(jsonObj.has("middle_url") ? jsonObj
                        .getString("middle_url") : "");
                info.setmSmallUrl(jsonObj.has("small_url") ? jsonObj
                        .getString("small_url") : "");

                parsed.add(info);
            }
            wallpapers = parsed;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wallpapers;
    }
}

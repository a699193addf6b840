/*
 * Holds one video parsed from a list entry, or, when isAd is set, an ad placeholder in
 * VideoAdapter's list.
 */
package net.obbenix.www.youtobe;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoItem {
    public String videoId;
    public String imageUrl;
    public String duration;
    public String title;
    public String url;
    public String viewCount;
    public String uploadTime;

    public String author;
    public String subtitle;

    public String country;

    /**
     * Placeholder fields set by VideoAdapter.addNativeAds: adIndex indexes the adapter's ad lists,
     * and adRendered records that the ad was bound.
     */
    public boolean isAd = false;
    public boolean adRendered = false;
    public int adIndex;

    /**
     * Every key is required, because getString throws JSONException on a missing key. subtitle
     * joins upload time and view count with five spaces, so "2 days" and "1000" become "2 days
     * 1000".
     */
    public static final VideoItem fromJson(JSONObject obj) throws JSONException {
        VideoItem item = new VideoItem();
        item.videoId = obj.getString("id");
        item.imageUrl = obj.getString("image_url");
        item.duration = obj.getString("time");
        item.title = obj.getString("title");
        item.url = obj.getString("href");
        item.viewCount = obj.getString("watch_number");
        item.uploadTime = obj.getString("upload_time");
        item.author = obj.getString("author");
        item.country = obj.getString("real_country");

        StringBuffer buffer = new StringBuffer();
        buffer.append(item.uploadTime).append("     ").append(item.viewCount);
        item.subtitle = buffer.toString();

        return item;
    }
}

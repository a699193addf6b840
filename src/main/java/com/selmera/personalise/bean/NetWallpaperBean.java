/*
 * Holds one online wallpaper's data. It is built from a JSON object, through the constructor or
 * fromJson, or from a Parcel when it is passed between components. writeToParcel and the Parcel
 * constructor must keep the same field order (id, url, largeThumbUrl, smallThumbUrl, the
 * fullScreen int, key), or every later field is read into the wrong one. The key never comes from
 * JSON, only from setKey or a parcel.
 */
package com.selmera.personalise.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One online wallpaper of the server's lists: its id, the full image and the two
 * thumbnails, and the key of the thumbnail last shown for it.
 */
public class NetWallpaperBean implements Parcelable {
    private String id = null;
    private String url = null;
    private String largeThumbUrl = null;
    private String smallThumbUrl = null;
    private boolean fullScreen = false;
    private String key = null;

    /**
     * Missing fields stay empty; "fullscreen" is optional and false unless true or 1.
     */
    public NetWallpaperBean(JSONObject json) {
        if (json != null) {
            // With a null json every field stays null, while a missing key gives optString's empty
            // string, so the two cases differ.
            id = json.optString("id");
            url = json.optString("src_url");
            largeThumbUrl = json.optString("middle_url");
            smallThumbUrl = json.optString("small_url");
            // Both forms count: "fullscreen": true passes optBoolean, and "fullscreen": 1 fails
            // optBoolean but gives optInt 1.
            fullScreen = json.optBoolean("fullscreen") || json.optInt("fullscreen") == 1;
        }
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected NetWallpaperBean(Parcel in) {
        id = in.readString();
        url = in.readString();
        largeThumbUrl = in.readString();
        smallThumbUrl = in.readString();
        // The boolean travels as the int 1 or 0 that writeToParcel writes.
        fullScreen = in.readInt() == 1;
        key = in.readString();
    }

    public static final Creator<NetWallpaperBean> CREATOR = new Creator<NetWallpaperBean>() {
        @Override
        public NetWallpaperBean createFromParcel(Parcel source) {
            return new NetWallpaperBean(source);
        }

        @Override
        public NetWallpaperBean[] newArray(int size) {
            return new NetWallpaperBean[size];
        }
    };

    /**
     * Null when the text is not a JSON object.
     */
    public static NetWallpaperBean fromJson(String json) {
        try {
            // Text that is not a JSON object throws JSONException, which is printed before null is
            // returned, so callers must check for null.
            return new NetWallpaperBean(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLargeThumbUrl() {
        return largeThumbUrl;
    }

    public String getSmallThumbUrl() {
        return smallThumbUrl;
    }

    /**
     * Returns the large thumbnail, not the full image that getUrl gives.
     */
    public String getImageUrl() {
        return largeThumbUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(url);
        dest.writeString(largeThumbUrl);
        dest.writeString(smallThumbUrl);
        dest.writeInt(fullScreen ? 1 : 0);
        // The key is written last, matching its read at the end of the Parcel constructor.
        dest.writeString(key);
    }
}

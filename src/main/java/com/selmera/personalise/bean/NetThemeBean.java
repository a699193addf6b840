/*
 * Holds one downloadable theme's metadata and preview image URLs, filled either from a JSON item
 * by the public constructor or from a JSON string by fromJson, and carried between components as a
 * Parcelable. The two JSON paths read different keys for the header image, and only fromJson
 * prefixes the URLs with the "uri" base; both split the semicolon-separated "previewimg" list and
 * sort it. Parcel writing and reading must keep the same field order, with the preview array
 * preceded by its count.
 */
package com.selmera.personalise.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.obbenix.library.FileNames;

import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class NetThemeBean implements Parcelable {
    private String name = null;
    private String description = null;
    private String author = null;
    private String size = null;
    private String url = null;
    private String fileName = null;
    private String headerPreviewImage = null;
    private String[] previewImages = null;

    /**
     * Reads fields in exactly the order writeToParcel writes them; a count of 0 leaves
     * previewImages null, so getPreviewImage then returns null.
     */
    public NetThemeBean(Parcel in) {
        this.name = in.readString();
        this.description = in.readString();
        this.author = in.readString();
        this.size = in.readString();
        this.url = in.readString();
        this.fileName = in.readString();
        this.headerPreviewImage = in.readString();

        int imagesLength = in.readInt();
        if (imagesLength > 0) {
            previewImages = new String[imagesLength];
            in.readStringArray(previewImages);
        }
    }

    /**
     * Lets the platform rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Creator<NetThemeBean> CREATOR = new Creator<NetThemeBean>() {
        @Override
        public NetThemeBean[] newArray(int size) {
            return new NetThemeBean[size];
        }

        @Override
        public NetThemeBean createFromParcel(Parcel source) {
            return new NetThemeBean(source);
        }
    };

    /**
     * Builds a theme from an item's JSON, with fileName derived from url by FileNames.getFileName.
     * A missing key stops parsing at that field; earlier fields keep their values and later ones
     * stay null.
     */
    public NetThemeBean(JSONObject json) {
        if (json != null) {
            try {
                name = json.getString("name");
                description = json.getString("description");
                author = json.getString("author");
                size = json.getString("size");
                url = json.getString("url");
                fileName = FileNames.getFileName(url);
                headerPreviewImage = json.getString("header_previewimg");

                // 解析预览图片的URL并按字母序排好预览顺序
                previewImages = json.getString("previewimg").split(";");
                // Plain String order, so "img10" sorts before "img2"; this sorted order is the
                // order getPreviewImage indexes.
                Arrays.sort(previewImages, new Comparator() {
                    // 按字母序从低到高
                    public int compareStrings(String str1, String str2) {
                        return str1.compareTo(str2);
                    }

                    public int compare(Object o1, Object o2) {
                        return compareStrings((String) o1, (String) o2);
                    }

                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Used by fromJson, which fills the fields itself.
     */
    private NetThemeBean() {

    }

    /**
     * 静态工厂方法，先构造，然后解析json
     **/
    public static NetThemeBean fromJson(String json) {
        NetThemeBean bean = new NetThemeBean();

        try {
            // Any missing key or malformed text throws JSONException, caught below, so the method
            // returns null rather than a partly filled bean.
            JSONObject result = new JSONObject(json);
            bean.name = result.getString("name");
            bean.description = result.getString("description");
            bean.author = result.getString("author");
            bean.size = result.getString("size");
            bean.url = result.getString("url");

            // Copied before the prefix is added, so fileName keeps the relative url while url
            // becomes absolute.
            bean.fileName = bean.url;

            bean.headerPreviewImage = result.getString("small_previewimg");
            // 解析预览图片的URL并按字母序排好预览顺序
            bean.previewImages = result.getString("previewimg").split(";");
            Arrays.sort(bean.previewImages, new Comparator() {
                // 按字母序从低到高
                public int compareStrings(String str1, String str2) {
                    return str1.compareTo(str2);
                }

                public int compare(Object o1, Object o2) {
                    return compareStrings((String) o1, (String) o2);
                }

            });

            // The base is read after everything else, so a missing "uri" still discards the whole
            // bean. Example: base "base/" and url "a.zip" give url "base/a.zip".
            String uriPrefix = result.getString("uri");

            bean.url = uriPrefix + bean.url;
            bean.headerPreviewImage = uriPrefix + bean.headerPreviewImage;
            // Every sorted preview entry gets the same prefix, keeping the sorted order.
            for (int i = 0; i < bean.previewImages.length; i++) {
                bean.previewImages[i] = uriPrefix + bean.previewImages[i];
            }
        } catch (JSONException e) {
            e.printStackTrace();
            bean = null;
        }

        return bean;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getAuthor() {
        return author;
    }

    public String getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getHeaderPreviewImage() {
        return headerPreviewImage;
    }

    /**
     * Returns null when there are no preview images or the index is at or past the end.
     */
    public String getPreviewImage(int index) {
        if (previewImages == null || previewImages.length <= index)
            return null;
        return previewImages[index];
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(author);
        dest.writeString(size);
        dest.writeString(url);
        dest.writeString(fileName);
        dest.writeString(headerPreviewImage);

        // The count goes first so the Parcel constructor can size the array before readStringArray
        // fills it; null and empty arrays both write 0 and come back as null.
        if (previewImages != null && previewImages.length > 0) {
            dest.writeInt(previewImages.length);
            dest.writeStringArray(previewImages);
        } else {
            dest.writeInt(0);
        }
    }

}

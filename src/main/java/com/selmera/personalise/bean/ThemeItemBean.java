/*
 * Parses one catalogue item from JSON; an item whose "class" is "theme" also gets a NetThemeBean
 * built from the same object, so that object must carry the theme keys too.
 */
package com.selmera.personalise.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeItemBean {

    private String url;
    private String picture;
    private String name;
    private String itemClass;
    private String type;
    private NetThemeBean theme;

    /**
     * Unlike the NetThemeBean constructor, a missing key here throws JSONException to the caller;
     * a null object yields an item with every field null.
     */
    public static final ThemeItemBean parse(JSONObject json) throws JSONException {
        ThemeItemBean item = new ThemeItemBean();
        if (json != null) {
            item.url = json.getString("url");
            item.picture = json.getString("picture");
            item.name = json.getString("name");
            item.itemClass = json.getString("class");
            item.type = json.getString("type");

            if ("theme".equals(item.itemClass))
                item.theme = new NetThemeBean(json);
        }

        return item;
    }

    public String getUrl() {
        return url;
    }

    public String getPicture() {
        return picture;
    }

    public String getName() {
        return name;
    }

    public String getItemClass() {
        return itemClass;
    }

    public String getType() {
        return type;
    }

    public NetThemeBean getTheme() {
        return theme;
    }

}

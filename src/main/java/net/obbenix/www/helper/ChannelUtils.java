/*
 * Resolves the app's release channel from the manifest meta-data, keeping a static default that
 * initChannel may replace; getMetaData does the lookup and works for any key.
 */
package net.obbenix.www.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class ChannelUtils {
    // 发布渠道(正式渠道/预发布渠道/其他)
    public static String channelOnline = "CHANNEL_ONLINE";
    public static String channelPre = "CHANNEL_PRE";
    public static String channelOther = "CHANNEL_OTHER";

    /**
     * Starts as channelOnline and stays so until initChannel finds a non-empty value.
     */
    public static String channel = channelOnline;// 正式渠道

    public static void initChannel(Context c) {
        String metaDataChannel =
                getMetaData(c, "FLY_LAUNCHER_CHANNEL");
        // An absent or empty entry leaves the current channel unchanged.
        if (!TextUtils.isEmpty(metaDataChannel)) {
            channel = metaDataChannel;
        }
     }


    public static String getMetaData(Context context, String key) {

        // Stays null when the context is null, the key is empty, the package lookup fails, there
        // is no meta-data bundle, or the key is missing or holds a non-string value.
        String metaData = null;
        if (null == context || TextUtils.isEmpty(key)) {
            return metaData;
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            if (null != packageManager) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (null != applicationInfo) {
                    if (null != applicationInfo.metaData) {
                        metaData = applicationInfo.metaData.getString(key);
                    }
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return metaData;
    }

}

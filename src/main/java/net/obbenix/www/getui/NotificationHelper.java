/*
 * Fetches at most one server-pushed recommendation per evening and shows it as a notification that
 * opens a theme or wallpaper preview. showNotification checks the time window, the in-memory
 * 22-hour gap and ConditionUtil. It then sends the stored id to the recommendation endpoint, and
 * the response's data object reaches handleNotification, which saves the returned id for the next
 * request. Plain "type.normal" items are posted at once, while "type.big" items are handed to
 * TimeConsumingService so a downloaded picture can be attached. Both paths post under notification
 * id 262, so a newer notification replaces an older one.
 */
package net.obbenix.www.getui;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.network.http.client.HttpRequestBuilder;
import com.network.http.client.callback.StringCallback;
import com.obbenix.library.ConditionUtil;
import com.obbenix.library.RequestSigner;
import com.selmera.personalise.OnlineThemeDetailActivity;
import com.selmera.personalise.OnlineWallpaperPreviewActivity;
import com.selmera.personalise.bean.NetThemeBean;
import com.selmera.personalise.bean.NetWallpaperBean;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.obbenix.www.R;
import net.obbenix.www.AppContext;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHelper {

    /**
     * Returns at once when canShow refuses. The stored id is 1 until a response has been saved.
     * The request is asynchronous, so any notification appears later from the callback, after this
     * method has returned.
     */
    public static void showNotification(final Context context) {
        if (!canShow(context)) return;
        SharedPreferences sp = getPreferences(context);
        int id = sp.getInt("NotificationId", 1);
        fetchNotification(context, id);
    }

    /**
     * Allows a request only from 19:00 to 21:59 local time (hours 19, 20 and 21). It also needs
     * more than 22 hours (79,200,000 ms) since the last non-empty response, and
     * ConditionUtil.canRequest must agree. Example: a response at 20:30 blocks requests until
     * 18:30 the next day, and the hour check then holds them until 19:00.
     */
    private static boolean canShow(Context context) {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour < 19 || hour > 21) {
            return false;
        }

        long current = System.currentTimeMillis();
        if ((current - lastNotificationTime) <= 22 * 60 * 60 * 1000L) {
            return false;
        }

        boolean good = ConditionUtil.canRequest(context);
        if (!good) {
            return false;
        }

        return true;
    }

    /**
     * Held only in memory, so it is 0 whenever the class is freshly loaded and the gap check then
     * passes. It is written from the network callback.
     */
    private static long lastNotificationTime = 0L;

    private static void fetchNotification(final Context context, int id) {
        Map<String, String> params = new HashMap<>();
        // The id saved from the previous response is sent back as the id parameter.
        params.put("id", id + "");
        String url = RequestSigner.buildUrl("Launcher_VoloNews-v1.getPersonalityRecommend", params);
        // Connect, read and write timeouts are each 20 seconds.
        HttpRequestBuilder.get().url(url).build().connTimeOut(20000).readTimeOut(20000).writeTimeOut(20000).execute(new StringCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                // A failure only logs and leaves lastNotificationTime unchanged, so a later call
                // in the same evening window can try again.
                Log.e("test", "推送请求失败");
            }

            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    handleResponse(context, response);
                    // The gap timer starts after any non-empty body, even one that handleResponse
                    // rejects or cannot parse.
                    lastNotificationTime = System.currentTimeMillis();
                }
            }
        });
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(AppContext.getPreferencesName(),
                Context.MODE_PRIVATE);
    }

    private static String handleResponse(Context context, String data) {
        try {
            JSONObject json = new JSONObject(data);
            String error = json.get("error").toString();
            // The value of error is compared through toString, so both a numeric 0 and the string
            // "0" pass. A missing error field or malformed JSON throws JSONException, which is
            // printed and otherwise ignored.
            if ("0".equals(error)) {
                JSONObject value = json.getJSONObject("data");
                handleNotification(context, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Public, so a data object from another source can be shown the same way. Missing string
     * fields read as empty strings, and a missing id reads as 1.
     */
    public static void handleNotification(Context context, JSONObject value) {
        int id = value.optInt("id", 1);
        String title = value.optString("title");
        String content = value.optString("content");
        String action = value.optString("action");
        SharedPreferences sp = getPreferences(context);
        // Saved synchronously with commit before the action is checked. The id therefore advances
        // even when the action or type matches nothing and no notification is shown.
        sp.edit().putInt("NotificationId", id).commit();
        // Each action needs a non-empty extra string that its bean class can parse into a non-null
        // bean; otherwise nothing is shown.
        if ("theme.preview".equals(action)) {
            String beanString = value.optString("extra");
            if (!TextUtils.isEmpty(beanString)) {
                NetThemeBean bean = NetThemeBean.fromJson(beanString);
                if (bean != null) {
                    String type = value.optString("type");
                    if ("type.normal".equals(type)) {
                        Intent intent = new Intent(context, OnlineThemeDetailActivity.class);
                        // CLEAR_TASK only takes effect together with NEW_TASK, so the preview
                        // opens as the root of a fresh task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("theme.pass.value.key", bean);

                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                                .setSmallIcon(R.drawable.status_theme_notification)
                                .setContentTitle(title)
                                .setContentText(content)
                                .setAutoCancel(true);
                        if (intent != null) {
                            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per
                            // target activity and replaces its extras, so tapping opens the newest
                            // bean.
                            builder.setContentIntent(PendingIntent.getActivity(
                                    context, 0, intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT));
                            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                                    .notify(262, builder.build());
                        }
                    } else if ("type.big".equals(type)) {
                        // Big-picture items are built by TimeConsumingService, which reads these
                        // extras under the same keys and takes the bean back as a Parcelable.
                        Intent intent = new Intent(context, TimeConsumingService.class);
                        intent.putExtra("action", action);
                        intent.putExtra("title", title);
                        intent.putExtra("content", content);
                        intent.putExtra("bean", bean);
                        context.startService(intent);
                    }
                }
            }
        } else if ("wallpaper.preview".equals(action)) {
            String beanString = value.optString("extra");
            if (!TextUtils.isEmpty(beanString)) {
                NetWallpaperBean bean = NetWallpaperBean.fromJson(beanString);
                if (bean != null) {
                    String type = value.optString("type");
                    if ("type.normal".equals(type)) {
                        Intent intent = new Intent(context, OnlineWallpaperPreviewActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("wallpaper.pass.bean.key", bean);

                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                                .setSmallIcon(R.drawable.status_theme_notification)
                                .setContentTitle(title)
                                .setContentText(content)
                                .setAutoCancel(true);
                        if (intent != null) {
                            builder.setContentIntent(PendingIntent.getActivity(
                                    context, 0, intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT));
                            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                                    .notify(262, builder.build());
                        }
                    } else if ("type.big".equals(type)) {
                        Intent intent = new Intent(context, TimeConsumingService.class);
                        intent.putExtra("action", action);
                        intent.putExtra("title", title);
                        intent.putExtra("content", content);
                        intent.putExtra("bean", bean);
                        context.startService(intent);
                    }
                }
            }
        }
    }

}

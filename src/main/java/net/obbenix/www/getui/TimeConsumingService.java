/*
 * Builds the big-picture form of a recommended theme or wallpaper notification. onHandleIntent
 * runs on the IntentService worker thread and starts an ImageLoadThread for the bean's image. It
 * waits up to ten seconds for the loader, then posts a notification under id 262 that opens the
 * matching preview activity. When the image is not ready in time or fails to load, the same
 * notification is posted without the picture.
 */
package net.obbenix.www.getui;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat.BigPictureStyle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.selmera.personalise.OnlineThemeDetailActivity;
import com.selmera.personalise.OnlineWallpaperPreviewActivity;
import com.selmera.personalise.bean.NetThemeBean;
import com.selmera.personalise.bean.NetWallpaperBean;

import java.util.concurrent.ExecutionException;

import net.obbenix.www.R;

public class TimeConsumingService extends IntentService {
    /**
     * The system creates the service through this no-argument constructor.
     */
    public TimeConsumingService(){
        super("TimeConsumingService");
    }

    public TimeConsumingService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Uses the application context rather than the service itself, because the service stops
        // once its queued intents are handled.
        Context context = getApplicationContext();
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        String action = intent.getStringExtra("action");
        // The action extra must be present, since a null action throws here. An action other than
        // the two known ones posts nothing.
        if (action.equals("theme.preview")) {
            NetThemeBean bean = intent.getParcelableExtra("bean");
            if (bean != null) {
                String headerUrl = bean.getHeaderPreviewImage();
                ImageLoadThread thread = new ImageLoadThread(headerUrl);
                thread.start();
                try {
                    // Waits at most 10 seconds. After a timeout the loader keeps running, but its
                    // result is ignored. An interrupt is printed, and the notification is still
                    // posted.
                    thread.join(10 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // bitmapLoaded is volatile and is written after bitmap, so reading it first also
                // makes the bitmap visible here. Both checks are needed because a failed load sets
                // bitmapLoaded while leaving bitmap null.
                boolean imageReady = thread.bitmapLoaded && (thread.bitmap != null);
                Intent previewIntent = new Intent(context, OnlineThemeDetailActivity.class);
                previewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                previewIntent.putExtra("theme.pass.value.key", bean);

                // Uses maximum priority and a different small icon from the plain notification in
                // NotificationHelper. It shares id 262, so it replaces a notification posted by
                // either path.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.notification_icon_theme)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_MAX);
                if (imageReady) {
                    BigPictureStyle bigStyle = new BigPictureStyle();
                    bigStyle.bigPicture(thread.bitmap);
                    // The summary text stands in for the content text while the notification is
                    // expanded with the picture.
                    bigStyle.setSummaryText(content);
                    builder.setStyle(bigStyle);
                }
                builder.setContentIntent(PendingIntent.getActivity(
                        context, 0, previewIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT));
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                        .notify(262, builder.build());
            }
        }else if("wallpaper.preview".equals(action)) {
            // Same steps as the theme branch, but it loads the wallpaper's image URL and opens the
            // wallpaper preview.
            NetWallpaperBean bean = intent.getParcelableExtra("bean");
            if (bean != null) {
                String headerUrl = bean.getImageUrl();
                ImageLoadThread thread = new ImageLoadThread(headerUrl);
                thread.start();
                try {
                    thread.join(10 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                boolean imageReady = thread.bitmapLoaded && (thread.bitmap != null);
                Intent previewIntent = new Intent(context, OnlineWallpaperPreviewActivity.class);
                previewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                previewIntent.putExtra("wallpaper.pass.bean.key", bean);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.notification_icon_theme)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_MAX);
                if (imageReady) {
                    BigPictureStyle bigStyle = new BigPictureStyle();
                    bigStyle.bigPicture(thread.bitmap);
                    bigStyle.setSummaryText(content);
                    builder.setStyle(bigStyle);
                }
                builder.setContentIntent(PendingIntent.getActivity(
                        context, 0, previewIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT));
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                        .notify(262, builder.build());
            }
        }
    }

    /**
     * Loads the URL with Glide's blocking get(), center-cropped to 688 by 420, and publishes the
     * result through its own fields. An empty URL leaves both fields unset, so no picture is shown.
     */
    class ImageLoadThread extends Thread {
        private String url;
        /**
         * Read by onHandleIntent after the wait. Each request has its own loader, so one still
         * running from an earlier request cannot change what a later notification shows.
         */
        Bitmap bitmap = null;
        /**
         * Stays false while the load is running and when the URL is empty. It becomes true after
         * either success or failure.
         */
        volatile boolean bitmapLoaded = false;

        public ImageLoadThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            if (!TextUtils.isEmpty(url)) {
                bitmapLoaded = false;
                try{
                    bitmap = Glide.with(getApplicationContext()).load(url)
                            .asBitmap().centerCrop().into(688, 420).get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    bitmap = null;
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    bitmap = null;
                }
                bitmapLoaded = true;
            }
        }
    }
}

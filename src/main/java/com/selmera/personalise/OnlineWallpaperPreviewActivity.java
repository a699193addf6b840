/*
 * Previews one online wallpaper on top of WallpaperPreviewActivity. loadContent reads the bean
 * from the intent, finishing if it is absent, then creates the handler and ImageCache and sets up
 * the views. onPreviewLaidOut first shows the thumbnail bitmap handed over by the wallpaper list,
 * then downloads the full image. PreviewImageCallback swaps in the full bitmap, posts a message
 * that reveals the controls and scrolls to the right edge, and checks brightness on a separate
 * thread. Blur and apply actions send stats after the base behaviour runs.
 */
package com.selmera.personalise;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.obbenix.library.AppPaths;
import com.obbenix.library.BitmapSizes;
import com.selmera.personalise.bean.NetWallpaperBean;
import com.selmera.personalise.cache.ImageCache;
import com.selmera.personalise.cache.StatsReporter;
import com.selmera.personalise.view.DurationOverScroller;

import java.lang.ref.WeakReference;

/**
 * Online wallpaper preview activity
 */

public class OnlineWallpaperPreviewActivity extends WallpaperPreviewActivity {
    private NetWallpaperBean wallpaper = null;
    private ImageCache imageLoader = null;
    private PreviewHandler handler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (imageLoader != null) {
            // imageLoader is null when loadContent finished early for a missing bean.
            imageLoader.release();
        }
    }

    @Override
    public void loadContent() {
        // Uses the same extra key the wallpaper fragment writes.
        wallpaper = getIntent().getParcelableExtra("wallpaper.pass.bean.key");
        if (wallpaper == null) {
            finish();
            return;
        }

        handler = new PreviewHandler(this);

        imageLoader = new ImageCache();

        initViews();
    }

    @Override
    public void onPreviewLaidOut() {
        String imagePath = wallpaper.getUrl();
        // The cache path is set before the download starts, so the file goes to the wallpaper
        // directory.
        imageLoader.setCachePath(AppPaths.CachePaths.WALLPAPER_DIR);
        imageLoader.loadFromUrl(imagePath, new PreviewImageCallback());
        int height;
        int width;
        // Full-screen wallpapers fill the scroll view. Others get a 1440:1280 width from the view
        // height, for example 960 high gives 960 * 1440 / 1280 = 1080 wide.
        if (wallpaper.isFullScreen()){
            height = scrollView.getHeight();
            width = scrollView.getWidth();
        } else {
            int PREVIEW_WIDTH = 1440;
            int PREVIEW_HEIGHT = 1280;
            height = scrollView.getHeight();
            width = height * PREVIEW_WIDTH / PREVIEW_HEIGHT;
        }
        LinearLayout.LayoutParams params
                = new LinearLayout.LayoutParams(width, height);

        scrollContent.addView(previewImage, params);
        previewImage.setVisibility(View.VISIBLE);
        // Shows the thumbnail stored under the bean's key by the list click until the full image
        // arrives.
        previewImage.setImageBitmap(ImageCache.takeTempBitmap(wallpaper.getKey()));
    }

    @Override
    public boolean useStreamWallpaper() {
        // False until the download has set originalBitmap, and true only for a portrait bitmap.
        return originalBitmap != null && originalBitmap.getWidth() < originalBitmap.getHeight();
    }

    private void initViews() {
        deleteView.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);

        DurationOverScroller overScroller = new DurationOverScroller(this,
                new AccelerateDecelerateInterpolator());
        overScroller.setDefaultDuration(3000);
        overScroller.embed(scrollView);
    }

    @Override
    public void switchBlurWallpaper(boolean blur) {
        super.switchBlurWallpaper(blur);
        StatsReporter.report(this, 2002, wallpaper.getId(), null);
    }

    @Override
    public void applyWallpaper() {
        super.applyWallpaper();
        StatsReporter.report(this, 2003, wallpaper.getId(), null);
    }

    /**
     * A weak reference keeps queued messages from holding the activity alive.
     */
    private static class PreviewHandler extends Handler {
        WeakReference<OnlineWallpaperPreviewActivity> activityRef;

        public PreviewHandler(OnlineWallpaperPreviewActivity activity) {
            this.activityRef = new WeakReference<OnlineWallpaperPreviewActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent once the full image is in place. It reveals the preview and controls, then
                // scrolls by the overflow width, for example 540 px for a 1620 px image in a 1080
                // px view, so the view ends at the right edge.
                case 4113:
                    OnlineWallpaperPreviewActivity activity = activityRef.get();
                    activity.waitingBar.setVisibility(View.GONE);
                    activity.previewImage.setVisibility(View.VISIBLE);
                    activity.bottomLayout.setVisibility(View.VISIBLE);
                    int distance = activity.previewImage.getWidth() - activity.scrollView.getWidth();
                    activity.scrollView.smoothScrollBy(distance, 0);
                    break;
            }
        }
    }

    private class PreviewImageCallback implements ImageCache.ImageCallback {
        @Override
        public void onLoaded(String key, Bitmap bitmap) {
            if (bitmap != null) {
                originalBitmap = bitmap;
                int height = scrollView.getHeight();
                // Scales the bitmap to the view height while keeping its aspect. For example, a
                // 2560x1600 bitmap in a 1920 px view becomes 3072 wide. Widths below the view
                // width are raised to it.
                int width = originalBitmap.getWidth() * height / originalBitmap.getHeight();
                if (width <= scrollView.getWidth()){
                    width = scrollView.getWidth();
                }
                LinearLayout.LayoutParams params
                        = new LinearLayout.LayoutParams(width, height);

                // The computed size is applied only when the image view has not been added yet.
                // Otherwise its current layout params are set again.
                if (previewImage.getParent() == null) {
                    scrollContent.addView(previewImage, params);
                } else {
                    params = (LinearLayout.LayoutParams) previewImage.getLayoutParams();
                    previewImage.setLayoutParams(params);
                }
                previewImage.setImageBitmap(bitmap);

                FlurryAgent.logEvent("Download wallpaper");
                handler.sendEmptyMessage(4113);

                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        int BRIGHTNESS_THRESHOLD = 180;
                        // Runs off the UI thread. A brightness of 180 or more sends message 4130
                        // to the base class's messageHandler.
                        long brightness = BitmapSizes.getBrightness(originalBitmap);
                        if (brightness >= BRIGHTNESS_THRESHOLD) {
                            messageHandler.sendEmptyMessage(4130);
                        }
                    }
                };
                thread.start();
            }
        }
    }
}

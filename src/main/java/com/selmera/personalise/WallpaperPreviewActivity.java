/*
 * Base screen for previewing a wallpaper bitmap full-screen, optionally blurred, and setting it as
 * the system wallpaper. Subclasses put the bitmap in originalBitmap through loadContent(), react
 * to the first layout in onPreviewLaidOut(), and choose between a center-cropped JPEG stream and
 * the raw bitmap. Views and content load only once both storage permissions are held. The set
 * button runs the wallpaper change on a worker thread, which then messages PreviewHandler on the
 * main thread to return home and close. A second message switches the page to a dark text color,
 * and the blur toggle and the home return both honour that choice.
 */
package com.selmera.personalise;

import android.Manifest;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.obbenix.library.BlurUtils;
import com.obbenix.library.ScreenUtils;
import com.obbenix.resources.ThemeColors;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * This activity is to preview the wallpaper before their will be change.
 */

public abstract class WallpaperPreviewActivity extends AppCompatActivity {
    protected View backButton = null;
    protected TextView titleText = null;
    protected View deleteView = null;
    protected HorizontalScrollView scrollView = null;
    protected LinearLayout scrollContent = null;
    protected ImageView previewImage = null;
    protected Button blurButton = null;
    protected View dividerLine = null;
    protected Button setWallpaperButton = null;
    protected LinearLayout bottomLayout = null;
    protected ProgressBar waitingBar = null;

    /**
     * Source bitmap supplied by the subclass. blurredBitmap is derived from it on the first blur
     * and cached; both are recycled in onDestroy().
     */
    protected Bitmap originalBitmap = null;
    protected Bitmap blurredBitmap = null;

    /**
     * Created on the main thread during construction, so its messages are handled there even when
     * sent from the wallpaper worker thread.
     */
    protected PreviewHandler messageHandler = new PreviewHandler(this);
    private boolean layoutDone = false;
    /**
     * A single toast, created on the first failed attempt and shown again on every later one.
     */
    private Toast toast = null;

    /**
     * blurEnabled picks which bitmap applyWallpaper() uses. useDarkText is set by message 4130 and
     * changes the blur button tint and the launcher color.
     */
    private boolean blurEnabled = false;
    private boolean useDarkText = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout draw behind transparent status and navigation bars; on the same API
        // levels initViews() lifts the bottom buttons above the navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // For make status bar and navigation bar transparent after '5.0'
            Window window = getWindow();
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_wallpaper_preview);

        // Request code 4 matches onRequestPermissionsResult(); without both permissions no view is
        // set up.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            initViews();
            loadContent();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            }, 4);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clear memory
        if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
            blurredBitmap.recycle();
            blurredBitmap = null;
        }
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        System.gc();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 4:
                // Both results must be granted; an empty array from a cancelled request ends the
                // screen.
                if (grantResults.length > 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    initViews();
                    loadContent();
                } else {
                    finish();
                }
        }
    }

    private void initViews() {
        //Title bar
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText = (TextView) findViewById(R.id.title);
        deleteView = findViewById(R.id.delete);
        dividerLine = findViewById(R.id.divider_line);

        // waiting bar
        waitingBar = (ProgressBar) findViewById(R.id.waiting_bar);

        // bottom layout
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (ScreenUtils.hasNavigationBar(this)) {
                int navigationBarHeight = ScreenUtils
                        .getNavigationBarHeight(WallpaperPreviewActivity.this);
                // The bottom margin equals the navigation bar height, so the buttons sit above the
                // bar that the content now draws behind.
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) bottomLayout.getLayoutParams();
                marginParams.bottomMargin = navigationBarHeight;
                bottomLayout.setLayoutParams(marginParams);
            }
        }

        //Horizontal scroll
        scrollView = (HorizontalScrollView) findViewById(R.id.horizontal_scroll);
        scrollContent = (LinearLayout) findViewById(R.id.scroll_content);
        // The preview view is created here rather than found in the layout, and it starts
        // invisible; this class only sets its bitmap.
        previewImage = new ImageView(this);
        previewImage.setVisibility(View.INVISIBLE);
        scrollView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // onPreviewLaidOut() runs only once, at the first pre-draw after measurement, and
                // not at all once loadContent() has finished the screen.
                if (!layoutDone && !isFinishing()) {
                    layoutDone = true;
                    onPreviewLaidOut();
                }
                return true;
            }
        });

        //Blur wallpaper
        blurButton = (Button) findViewById(R.id.blur_wallpaper_button);
        // Starts untinted, matching the blur-off state before any dark-text switch.
        blurButton.getBackground().clearColorFilter();
        blurButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips first, so switchBlurWallpaper() and any later applyWallpaper()
                // agree on which bitmap is current.
                blurEnabled = !blurEnabled;
                switchBlurWallpaper(blurEnabled);
            }
        });

        //Set wallpaper
        setWallpaperButton = (Button) findViewById(R.id.set_wallpaper_button);
        setWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyWallpaper();
                //Apply wallpaper
                FlurryAgent.logEvent("Apply wallpaper");
            }
        });
    }

    /**
     * Load the preview content.
     */
    public abstract void loadContent();

    /**
     * Called after preview layout has made.
     */
    public abstract void onPreviewLaidOut();

    /**
     * Set whether use the 'setStream' method to set wallpaper.
     *
     * @return Return true to use 'setStream' to set wallpaper.
     */
    public abstract boolean useStreamWallpaper();

    /**
     * Make wallpaper not blur or blur
     *
     * @param blur true to make the wallpaper blur, false to make it
     *             not blur
     */
    public void switchBlurWallpaper(boolean blur) {
        // Blur off shows originalBitmap; blur on shows the cached blurred copy, building it on
        // first use. If originalBitmap is still null, blurredBitmap stays null and the preview is
        // cleared.
        Bitmap resultBitmap = originalBitmap;
        if (blur) {
            if (blurredBitmap == null && originalBitmap != null) {
                blurredBitmap = BlurUtils.blur(this,
                        BlurUtils.BLUR_RADIUS, originalBitmap);
            }
            resultBitmap = blurredBitmap;
            previewImage.setImageBitmap(resultBitmap);
            blurButton.setBackgroundResource(R.drawable.wallpaper_blur_selected);
            // With dark text, the selected blur drawable is left untinted while the normal one is
            // tinted dark by MULTIPLY, the same rule message 4130 follows.
            if (useDarkText) {
                blurButton.getBackground().clearColorFilter();
            }

            //Turn on blur wallpaper
            FlurryAgent.logEvent("Blur wallpaper - on");
        } else {
            previewImage.setImageBitmap(resultBitmap);
            blurButton.setBackgroundResource(R.drawable.wallpaper_blur_normal);
            if (useDarkText) {
                int color = getResources().getColor(R.color.dark_text_color);
                blurButton.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            }

            //Turn off blur wallpaper
            FlurryAgent.logEvent("Blur wallpaper - off");
        }
    }

    /**
     * Apply the current (blurred or original) bitmap as wallpaper
     */
    public void applyWallpaper() {
        // A null or recycled choice, for example turning blur on before any bitmap loaded, shows
        // the not-found toast instead of setting anything.
        final Bitmap wallpaper = blurEnabled ? blurredBitmap : originalBitmap;
        if (wallpaper != null && !wallpaper.isRecycled()) {
            final ProgressDialog progress = new ProgressDialog(this);
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setMessage(getResources().getString(R.string.waitting_text));
            progress.setIndeterminate(false);
            // Not cancelable, so the spinner stays up until the handler leaves the screen.
            progress.setCancelable(false);
            progress.show();

            // Setting a wallpaper can be slow, so it runs off the main thread, using the bitmap
            // captured as final above.
            new Thread() {
                @Override
                public void run() {
                    try {
                        if (useStreamWallpaper()) {
                            setCroppedWallpaper(wallpaper);
                        } else {
                            WallpaperManager manager = WallpaperManager.getInstance(WallpaperPreviewActivity.this);
                            manager.setBitmap(wallpaper);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Sent in finally, so the screen returns home and closes whether the set
                        // succeeded or threw.
                        messageHandler.sendEmptyMessage(4129);
                    }
                }
            }.start();
        } else {
            if (toast == null) {
                toast = Toast.makeText(this, R.string.wallpaper_no_found_tip,
                        Toast.LENGTH_SHORT);
            }
            toast.show();
        }
    }

    /**
     * Set stream wallpaper
     */
    private void setCroppedWallpaper(Bitmap src) throws IOException {
        WallpaperManager manager = WallpaperManager
                .getInstance(WallpaperPreviewActivity.this);

        int width, height;

        Resources res = getResources();
        // width and height always end up as the portrait dimensions; in landscape the display
        // values are swapped.
        if (res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = res.getDisplayMetrics().widthPixels;
            height = res.getDisplayMetrics().heightPixels;
        } else {
            width = res.getDisplayMetrics().heightPixels;
            height = res.getDisplayMetrics().widthPixels;
        }

        int cropHeight, cropWidth;
        float scaleWidth = (float) width / src.getWidth();
        float scaleHeight = (float) height / src.getHeight();
        float scaleRatio = (float) width / height;

        Bitmap cropBitmap = null;
        // Center-crops the source to the screen's aspect ratio on whichever side overflows, then
        // scales by the smaller factor. For example, a 1080x1920 screen and a 2000x2000 source
        // give scaleWidth 0.54 < scaleHeight 0.96, a crop width of 0.5625*2000 = 1125 at x = 437,
        // and a scale of 0.96 to 1080x1920.
        if (scaleWidth < scaleHeight) {
            cropWidth = (int) (scaleRatio * src.getHeight());
            cropHeight = src.getHeight();
            int x = (src.getWidth() - cropWidth) / 2;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleHeight, scaleHeight);
            cropBitmap = Bitmap.createBitmap(src, x, 0,
                    cropWidth, cropHeight, matrix, true);
        } else {
            // For a tall source, for example 1080x3000, scaleWidth 1.0 is not below 0.64, so the
            // crop height is 1080/0.5625 = 1920 at y = 540 and the scale is 1.0.
            cropWidth = src.getWidth();
            cropHeight = (int) (src.getWidth() / scaleRatio);
            int y = (src.getHeight() - cropHeight) / 2;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleWidth);
            cropBitmap = Bitmap.createBitmap(src, 0, y,
                    cropWidth, cropHeight, matrix, true);
        }

        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // Compresses to JPEG at quality 100 in memory. If compression fails, nothing is set and no
        // exception reaches the caller.
        if (cropBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bout)) {
            BufferedInputStream bis = new BufferedInputStream(
                    new ByteArrayInputStream(bout.toByteArray()));

            // toByteArray() has already copied the bytes, so closing the output stream does not
            // affect the input stream handed to setStream().
            bout.close();

            manager.setStream(bis);

            bis.close();
        }
    }

    /**
     * Holds the activity weakly so that queued messages do not keep a closed activity in memory;
     * each case does nothing if the activity is gone.
     */
    protected static class PreviewHandler extends Handler {
        WeakReference<WallpaperPreviewActivity> activityRef;

        public PreviewHandler(WallpaperPreviewActivity activity) {
            activityRef = new WeakReference<WallpaperPreviewActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4129:
                    // Wallpaper has been set, go back to the launcher
                    WallpaperPreviewActivity activity = activityRef.get();
                    if (activity != null) {
                        // Before Android N it starts a specific launcher activity by explicit
                        // class name, passing a wallpaper-changed flag and the light or dark theme
                        // color chosen by useDarkText. From N on it simply opens the home screen.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            Intent intent = new Intent();
                            intent.setClassName("net.obbenix.www",
                                    "net.obbenix.www.Launcher");

                            intent.putExtra("flag.change.wallpaper", true);
                            int launchColor = ThemeColors.getLightThemeColor(activity);
                            if (activity.useDarkText) {
                                launchColor = ThemeColors.getDarkThemeColor(activity);
                            }
                            intent.putExtra("wallpaper.need.launcher.color.to.be", launchColor);
                            activity.startActivity(intent);
                        } else {
                            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            homeIntent.addCategory(Intent.CATEGORY_HOME);
                            activity.startActivity(homeIntent);
                        }

                        SharedPreferences sp = PreferenceManager.
                                getDefaultSharedPreferences(activity);
                        // commit() writes synchronously, so the false flag is stored before
                        // finish() closes the screen.
                        sp.edit().putBoolean("need.to.analysis.wallpaper.flag", false).commit();

                        activity.finish();
                    }
                    break;
                case 4130:
                    // Switch the page content to dark text
                    activity = activityRef.get();
                    if (activity != null) {
                        // Tints the page elements dark. The delete icon is tinted only when
                        // visible, and the blur button only while blur is off, matching
                        // switchBlurWallpaper().
                        int color = activity.getResources().getColor(R.color.dark_text_color);
                        activity.setWallpaperButton.setTextColor(color);
                        activity.dividerLine.setBackgroundColor(color);
                        activity.backButton.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                        if (activity.deleteView.getVisibility() == View.VISIBLE) {
                            activity.deleteView.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                        }
                        activity.titleText.setTextColor(color);
                        if (activity.blurEnabled == false) {
                            activity.blurButton.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                        }
                        // Recorded so that later blur toggles and the home return keep using the
                        // dark style.
                        activity.useDarkText = true;
                    }
                    break;
            }
        }
    }
}

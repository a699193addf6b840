/*
 * Base screen for one theme's details: title, size/author and description texts, a horizontal
 * strip of three preview images with a page indicator, and an apply/download button. Views are
 * built, and the subclass's loadContent() runs, only once both external-storage permissions are
 * held, either at creation or after the permission request returns. On the first pre-draw the
 * strip sizes and adds the three images, computes how far one indicator page scrolls, then asks
 * the subclass through setPreviewImages() to fill them. Touches on the strip move the active
 * indicator marker to match the scroll position.
 */
package com.selmera.personalise;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbenix.library.ScreenUtils;
import com.obbenix.library.view.LibPageIndicator;

public abstract class ThemeDetailsActivity extends AppCompatActivity {
    protected View backButton = null;

    protected TextView titleText = null;
    protected TextView sizeAuthorText = null;
    protected TextView descriptionText = null;
    protected HorizontalScrollView horizontalScroll = null;
    protected LinearLayout scrollContent = null;

    protected LibPageIndicator pageIndicator = null;
    /**
     * Three views are created in initViews(), added to scrollContent on first layout and handed to
     * setPreviewImages(). The marker loop, the image loops and the page math all assume this count
     * of three.
     */
    protected ImageView[] previewImages = new ImageView[3];
    protected Button applyDownloadButton = null;

    /**
     * Created on the main thread with the activity, so the posted image filling and the delayed
     * marker update both run there.
     */
    private Handler handler = new Handler();
    private boolean layoutDone = false;
    /**
     * Scroll distance in pixels that counts as one indicator page; it stays 0 until the first
     * layout pass sets it.
     */
    private int pageWidth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_detail);

        // Request code 1 ties this request to onRequestPermissionsResult(); without both
        // permissions no view is looked up or wired here.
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
            }, 1);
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

        //Title
        titleText = (TextView) findViewById(R.id.theme_title);

        //Size and author
        sizeAuthorText = (TextView) findViewById(R.id.size_author);

        //Description
        descriptionText = (TextView) findViewById(R.id.description);

        //Indicator
        pageIndicator = (LibPageIndicator) findViewById(R.id.page_indicator);
        for (int i = 0; i < 3; i++) {
            // One marker per preview image, with marker 0 active because the strip starts
            // unscrolled.
            pageIndicator.addMarker(i, new LibPageIndicator.MarkerDrawables(), true);
        }
        pageIndicator.setActiveMarker(0);

        //Horizontal scroll
        for (int i = 0; i < 3; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            previewImages[i] = imageView;
        }
        horizontalScroll = (HorizontalScrollView) findViewById(R.id.horizontal_scroll);
        scrollContent = (LinearLayout) findViewById(R.id.scroll_content);
        ScreenUtils.reset(this);
        final int previewWidth = ScreenUtils.dpToPx(198);
        final int previewHeight = ScreenUtils.dpToPx(352);
        horizontalScroll.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Pre-draw fires on every frame. layoutDone makes the images get added exactly
                // once, at the first pass where the scroll view has a measured size, and not at
                // all once loadContent() has finished the screen.
                if (!layoutDone && !isFinishing()) {
                    int horizontalWidth = horizontalScroll.getMeasuredWidth();
                    int horizontalHeight = horizontalScroll.getMeasuredHeight();
                    int imageWidth = previewWidth;
                    int imageHeight = previewHeight;
                    // Only the height is capped: when the strip is shorter than the preview, the
                    // width scales by the same ratio to keep the aspect. For example, a 500 px
                    // strip against a 704 px by 396 px preview gives a width of 396*500/704 = 281
                    // px by integer division.
                    if (previewHeight > horizontalHeight) {
                        imageHeight = horizontalHeight;
                        imageWidth = previewWidth * horizontalHeight / previewHeight;
                    }

                    int scrollContentWidth = 0;
                    for (int i = 0; i < 3; i++) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                imageWidth, imageHeight);
                        params.rightMargin = ScreenUtils.dpToPx(15);
                        scrollContent.addView(previewImages[i], params);
                        // Each image adds its width plus a 15 dp right margin, for example
                        // 3*(281+30) = 933 px at 2x density.
                        scrollContentWidth += params.rightMargin + imageWidth;
                    }

                    ViewGroup.LayoutParams params = scrollContent.getLayoutParams();
                    params.width = scrollContentWidth;
                    params.height = imageHeight;
                    scrollContent.setLayoutParams(params);
                    // The scrollable overflow is split in three. With 933 px of content in a 720
                    // px strip, each page spans (933-720)/3 = 71 px, so scrollX below 71 is page
                    // 0, below 142 is page 1, and anything further is page 2.
                    pageWidth = (scrollContentWidth - horizontalWidth) / 3;
                    // Set before posting so later pre-draws skip this block. The posted runnable
                    // calls setPreviewImages() after this pass returns, when the images are
                    // already attached to scrollContent.
                    layoutDone = true;

                    //Delay to set images
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setPreviewImages(previewImages, 3);
                        }
                    });
                }
                // Returning true lets the current frame draw.
                return true;
            }
        });
        horizontalScroll.setOnTouchListener(new View.OnTouchListener() {
            // Per-listener state: lastPage is the marker last shown, so setActiveMarker() runs
            // only when the page actually changes.
            int currentPage = 0;
            int lastPage = 0;

            Runnable scrollRunnable = new Runnable() {
                @Override
                public void run() {
                    updateActiveMarker();
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    updateActiveMarker();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A fling keeps scrolling after the finger lifts, so the marker is read again
                    // 300 ms later.
                    handler.postDelayed(scrollRunnable, 300);
                }
                // Returning false leaves the touch to the scroll view, so scrolling itself works
                // normally.
                return false;
            }

            private void updateActiveMarker() {
                int scrollX = horizontalScroll.getScrollX();
                // Unscrolled is page 0 also when the previews fit and pageWidth is 0 or less.
                if (scrollX == 0 || scrollX < pageWidth) {
                    currentPage = 0;
                } else if (scrollX < pageWidth * 2) {
                    currentPage = 1;
                } else {
                    currentPage = 2;
                }
                if (currentPage != lastPage) {
                    lastPage = currentPage;
                    pageIndicator.setActiveMarker(currentPage);
                }
            }
        });

        //Button
        applyDownloadButton = (Button) findViewById(R.id.apply_download_button);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Both results must be granted. An empty or short array, as from a cancelled
                // request, closes the screen.
                if (grantResults.length > 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    initViews();
                    loadContent();
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * Subclass hook, run only after initViews() so that every view field is already set.
     */
    abstract void loadContent();

    /**
     * Called on the main thread after the first layout, with the three attached preview views and
     * their count.
     */
    abstract void setPreviewImages(ImageView[] previewImages, int count);
}

package com.selmera.personalise.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * One list row holding two prebuilt panels of six cells each: one large cell, two small cells wide
 * and tall, plus five small cells. Only one panel is visible at a time.
 */
public class Win8StyleItemView extends FrameLayout {

    private Context context = null;

    private RelativeLayout firstPanel = null;
    private RelativeLayout secondPanel = null;

    private ImageView[] firstImages = null;
    private ImageView[] secondImages = null;

    public Win8StyleItemView(Context context) {
        super(context);
        this.context = context;
        initImages();
    }

    public Win8StyleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initImages();
    }

    public Win8StyleItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initImages();
    }

    private void initImages() {
        firstImages = new ImageView[6];
        secondImages = new ImageView[6];
    }

    public int layoutItems(int windowWidth, int padding) {
        // Two gaps separate three columns. For example, width 1000 with padding 6 gives 329 px
        // columns.
        int _1_3Width = (windowWidth - padding * 2) / 3;

        // cell height is 8/9 of its width
        int _1_3Height = (int) (0.8888889F * _1_3Width);

        // A large cell spans two small cells plus the gap between them. With 329 px columns and
        // 292 px cell height, that is 664 wide and 590 tall.
        int _2_3Width = _1_3Width * 2 + padding;
        int _2_3Height = _1_3Height * 2 + padding;

        // Row height is the large cell, a gap and one small row. For example, 590 + 6 + 292 = 888.
        int fullHeight = _2_3Height + _1_3Height + padding;

        firstPanel = new RelativeLayout(this.context);

        ImageView imageView;

        // First panel: large cell top-left at index 0, two small cells stacked on its right, three
        // small cells along the bottom.
        imageView = createImage(firstPanel, 0, 0, _2_3Width, _2_3Height);
        firstImages[0] = imageView;

        imageView = createImage(firstPanel, _2_3Width + padding, 0, _1_3Width, _1_3Height);
        firstImages[1] = imageView;

        imageView = createImage(firstPanel, _2_3Width + padding, _1_3Height + padding, _1_3Width,
                _1_3Height);
        firstImages[2] = imageView;

        imageView = createImage(firstPanel, 0, _2_3Height + padding, _1_3Width, _1_3Height);
        firstImages[3] = imageView;

        imageView = createImage(firstPanel, _1_3Width + padding, _2_3Height + padding, _1_3Width,
                _1_3Height);
        firstImages[4] = imageView;

        imageView = createImage(firstPanel, (_1_3Width + padding) * 2, _2_3Height + padding,
                _1_3Width, _1_3Height);
        firstImages[5] = imageView;

        // Both panels fill the row and overlap; getItemHolder shows one and hides the other.
        LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(firstPanel, layoutParams);

        secondPanel = new RelativeLayout(this.context);

        // Second panel mirrors the first: two small cells stacked on the left, the large cell on
        // the right at index 1, and the same bottom row.
        imageView = createImage(secondPanel, 0, 0, _1_3Width, _1_3Height);
        secondImages[0] = imageView;

        imageView = createImage(secondPanel, _1_3Width + padding, 0, _2_3Width, _2_3Height);
        secondImages[1] = imageView;

        imageView = createImage(secondPanel, 0, _1_3Height + padding, _1_3Width, _1_3Height);
        secondImages[2] = imageView;

        imageView = createImage(secondPanel, 0, (_1_3Height + padding) * 2, _1_3Width, _1_3Height);
        secondImages[3] = imageView;

        imageView = createImage(secondPanel, _1_3Width + padding, (_1_3Height + padding) * 2,
                _1_3Width, _1_3Height);
        secondImages[4] = imageView;

        imageView = createImage(secondPanel, (_1_3Width + padding) * 2, (_1_3Height + padding) * 2,
                _1_3Width, _1_3Height);
        secondImages[5] = imageView;

        addView(secondPanel, layoutParams);

        return fullHeight;
    }

    private ImageView createImage(RelativeLayout panel, int x, int y, int width, int height) {
        ImageView imageView = new ImageView(this.context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);

        // Cells are placed by left and top margins measured from the panel's top-left corner.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;

        panel.addView(imageView, layoutParams);
        return imageView;
    }

    public ItemHolder getItemHolder(int position) {
        // A new holder is made on every call, but it shares this view's image arrays.
        ItemHolder itemHolder = new ItemHolder();
        // rows alternate between the two mirrored panels
        if (position % 2 == 0) {
            firstPanel.setVisibility(View.VISIBLE);
            secondPanel.setVisibility(View.GONE);

            itemHolder.images = firstImages;
            // panelIndex equals the index of the panel's large cell (0 here, 1 in the second
            // panel); getView uses it to pick the large thumbnail.
            itemHolder.panelIndex = 0;
        } else {
            firstPanel.setVisibility(View.GONE);
            secondPanel.setVisibility(View.VISIBLE);
            itemHolder.images = secondImages;
            itemHolder.panelIndex = 1;
        }

        return itemHolder;
    }

    public class ItemHolder {
        public ImageView[] images = null;
        public int panelIndex = 0;
    }
}

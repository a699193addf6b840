/*
 * Backs a ListView of videos with native ad rows mixed in, using two view types so a recycled row
 * always matches its kind. refreshData replaces the shown items with a plain video list.
 * addNativeAds then builds a staged copy with ad placeholders and one inflated view per ad, and
 * addAdItems makes that stage live and redraws. A placeholder's adIndex points into activeAds and
 * adViews, so the two lists must stay in step. Clicks on video rows go through performItemClick,
 * which hands the item's URL to another app.
 */
package net.obbenix.www.youtobe;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;

import net.obbenix.www.R;

/**
 * Shows videos with native ads mixed in. Ads arrive in two steps: addNativeAds stages pendingAds,
 * pendingAdViews and baseVideos, then addAdItems swaps them into the visible list.
 */
public class VideoAdapter extends BaseAdapter {
    LayoutInflater inflater = null;

    /**
     * The list the ListView reads; positions given to getView and performItemClick index into it.
     */
    ArrayList<VideoItem> videos = null;
    /**
     * Staged list: the non-ad items of the live list with new ad placeholders inserted, copied
     * into videos by addAdItems.
     */
    ArrayList<VideoItem> baseVideos = null;
    /**
     * Ads now shown; index i pairs with adViews at i and with placeholders whose adIndex is i.
     * Each one is unregistered from its view before the list is replaced.
     */
    ArrayList<NativeAd> activeAds = null;
    ArrayList<NativeAd> pendingAds = null;
    ArrayList<View> adViews = null;
    ArrayList<View> pendingAdViews = null;
    Context context;

    /**
     * The list the rows are drawn in; its layout direction picks text gravity and its inner width
     * sizes ad media. Until setAnchorView runs it is null, so the width passed to bindAdView is 0
     * and the screen width is used instead.
     */
    View anchorView = null;

    public VideoAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        videos = new ArrayList<VideoItem>();
        baseVideos = new ArrayList<VideoItem>();
        activeAds = new ArrayList<NativeAd>();
        pendingAds = new ArrayList<NativeAd>();
        adViews = new ArrayList<View>();
        pendingAdViews = new ArrayList<View>();
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = null;

        // Out-of-range positions return null instead of throwing.
        if (position < 0 || position >= videos.size()) {
            return result;
        }

        // The view type decides both what to inflate and how to bind. Since getViewTypeCount
        // reports two types, a recycled convertView comes from a row of the same type.
        final int viewType = getItemViewType(position);
        if (convertView == null) {
            if (viewType == VIEW_TYPE_VIDEO) {
                result = inflater.inflate(R.layout.youtube_item, null);
                VideoViewHolder holder = new VideoViewHolder();
                holder.preview = (ImageView) result
                        .findViewById(R.id.video_preview);
                holder.title = (TextView) result.findViewById(R.id.video_title);
                holder.author = (TextView) result
                        .findViewById(R.id.video_author);
                holder.description = (TextView) result
                        .findViewById(R.id.video_description);
                // getLayoutDirection needs API 17. From there, a right-to-left list right-aligns
                // the three text fields. This is decided only when a row is inflated, so recycled
                // rows keep the gravity they got then.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if(anchorView != null && anchorView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                        holder.title.setGravity(Gravity.RIGHT);
                        holder.author.setGravity(Gravity.RIGHT);
                        holder.description.setGravity(Gravity.RIGHT);
                    }
                }
                result.setTag(holder);
                result.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                // Ad rows are a bare FrameLayout shell; the real ad view is attached to it during
                // binding below.
                result = new FrameLayout(this.context);
                result.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        } else {
            result = convertView;
        }

        if (viewType == VIEW_TYPE_VIDEO) {

            // The holder is null only if the recycled view was not built here, and then the row is
            // left as it is.
            VideoViewHolder holder = (VideoViewHolder) result.getTag();
            if (holder != null) {
                VideoItem item = videos.get(position);

                holder.title.setText(item.title);

                holder.author.setText(item.author);
                holder.description.setText(item.subtitle);
                // Glide loads into the recycled ImageView and shows the placeholder drawable until
                // the image is ready.
                Glide.with(context).load(item.imageUrl).centerCrop()
                        .placeholder(R.drawable.wallpaper_preview).crossFade()
                        .into(holder.preview);
            }
        } else {
            VideoItem adItem = videos.get(position);
            // The placeholder is filled only when its adIndex names a committed ad view; otherwise
            // the shell stays empty.
            if (adItem.adIndex >= 0 && adItem.adIndex < adViews.size()) {
                final NativeAd nativeAd = activeAds.get(adItem.adIndex);
                final View adView = adViews.get(adItem.adIndex);

                // Inner width of the list: 1080 wide with 24 px padding on each side gives 1032.
                int width = anchorView != null ? anchorView.getWidth()
                        - anchorView.getPaddingLeft()
                        - anchorView.getPaddingRight() : 0;

                // Each placeholder is bound once. adRendered then stays true, so scrolling back
                // does not rebind or re-register the ad, while a failed bind is tried again on the
                // next getView.
                if (!adItem.adRendered
                        && bindAdView(nativeAd, adView, context, width)) {
                    adItem.adRendered = true;
                }

                // The same ad view moves between shells as rows recycle, and Android refuses to
                // add a view that already has a parent. So the view is first detached from
                // whichever shell held it.
                ViewGroup parentView = (ViewGroup) adView.getParent();
                if (parentView != null) {
                    parentView.removeView(adView);
                }

                FrameLayout frame = (FrameLayout) result;
                frame.removeAllViews();
                frame.addView(adView);
            }
        }
        return result;
    }

    @Override
    public int getItemViewType(int position) {
        // Placeholders map to VIEW_TYPE_AD and all other items to VIEW_TYPE_VIDEO.
        return (videos.get(position).isAd ? VIEW_TYPE_AD : VIEW_TYPE_VIDEO);
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    /**
     * Unregisters every active ad from its view and forgets it, then copies the given items into
     * the live list. The caller's list itself is not kept, so later changes to it need another
     * call.
     */
    public synchronized void refreshData(ArrayList<VideoItem> videos) {
        if (activeAds.size() > 0) {
            for (int i = 0; i < activeAds.size(); i++) {
                NativeAd ad = activeAds.get(i);
                if (ad != null) {
                    ad.unregisterView();
                }
            }
        }

        activeAds.clear();

        this.videos.clear();

        this.videos.addAll(videos);

        this.notifyDataSetChanged();
    }

    /**
     * Only fills the staging lists and does not notify the list. A null or empty argument returns
     * early and leaves any earlier stage untouched. YouTubeLayout calls this from its ads callback
     * and then posts addAdItems to a handler.
     */
    public synchronized void addNativeAds(ArrayList<NativeAd> ads) {

        if (ads == null || ads.isEmpty()) {
            return;
        }

        pendingAds.clear();
        baseVideos.clear();
        pendingAdViews.clear();

        // Starts from the live list without its old placeholders, so repeated calls do not pile up
        // ads.
        for (VideoItem item : videos) {
            if (!item.isAd) {
                baseVideos.add(item);
            }
        }

        for (int i = 0; i < ads.size(); i++) {
            // Ad i targets index i*7+4 in a list that already holds the earlier ads, so the slots
            // are 4, 11 and 18. With 10 videos, ad 0 goes to 4 (size 11), while ads 1 and 2 miss
            // their slots and are appended at 11 and 12.
            int adPosition = i * AD_INTERVAL + AD_START;

            VideoItem adItem = new VideoItem();
            adItem.isAd = true;
            adItem.adRendered = false;
            // adIndex i pairs this placeholder with the entries this same iteration appends to
            // pendingAds and pendingAdViews.
            adItem.adIndex = i;

            if (adPosition < baseVideos.size()) {
                baseVideos.add(adPosition, adItem);
            } else {
                baseVideos.add(adItem);
            }

            NativeAd nativeAd = ads.get(i);

            // One view per ad, inflated up front and kept in pendingAdViews instead of going through
            // list recycling.
            View nativeAdContainer = inflater.inflate(R.layout.facebook_ad_unit,
                    null);
            AdViewHolder adHolder = new AdViewHolder();
            adHolder.icon = (ImageView) nativeAdContainer
                    .findViewById(R.id.nativeAdIcon);
            adHolder.title = (TextView) nativeAdContainer
                    .findViewById(R.id.nativeAdTitle);
            adHolder.body = (TextView) nativeAdContainer
                    .findViewById(R.id.nativeAdBody);
            adHolder.media = (MediaView) nativeAdContainer
                    .findViewById(R.id.nativeAdMedia);
            adHolder.callToAction = (TextView) nativeAdContainer
                    .findViewById(R.id.nativeAdCallToAction);

            nativeAdContainer.setTag(adHolder);

            pendingAds.add(nativeAd);
            pendingAdViews.add(nativeAdContainer);

        }

    }

    /**
     * Commits the stage from addNativeAds: unregisters the old ads, makes the staged ads, views
     * and list live, then redraws. The new placeholders start with adRendered false, so each one
     * is bound on first display.
     */
    public synchronized void addAdItems(int adCount) {
        if (activeAds.size() > 0) {
            for (int i = 0; i < activeAds.size(); i++) {
                NativeAd ad = activeAds.get(i);
                if (ad != null) {
                    ad.unregisterView();
                }
            }
        }
        activeAds.clear();

        activeAds.addAll(pendingAds);
        adViews.clear();
        adViews.addAll(pendingAdViews);

        this.videos.clear();
        this.videos.addAll(baseVideos);

        notifyDataSetChanged();
    }

    /**
     * Fills an inflated ad unit from the ad, sizes its media view to the cover image's aspect
     * ratio and registers the whole container for interaction. Returns false only when the
     * container has no AdViewHolder tag.
     */
    public static boolean bindAdView(final NativeAd nativeAd, View adContainer,
            Context context, int width) {
        boolean bound = false;

        AdViewHolder adHolder = (AdViewHolder) adContainer.getTag();
        if (adHolder != null) {
            adHolder.callToAction.setText(nativeAd.getAdCallToAction());

            adHolder.callToAction.setVisibility(View.VISIBLE);
            adHolder.title.setText(nativeAd.getAdTitle());
            adHolder.body.setText(nativeAd.getAdBody());

            nativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(),
                    adHolder.icon);

            NativeAd.Image coverImage = nativeAd.getAdCoverImage();
            int intrinsicWidth = coverImage.getWidth();
            int intrinsicHeight = coverImage.getHeight();

            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            int screenWidth = metrics.widthPixels;

            // With density 2 and width 1000, adWidth is 1000-60 = 940. With no width, a 1080 px
            // screen gives 1080-80 = 1000.
            int adWidth = (width <= 0 ? screenWidth - (int) (40 * metrics.density)
                    : width - (int) (30 * metrics.density));
            // Keeps the cover's aspect ratio in integer math: a 1200x628 cover at width 940 gives
            // 940*628/1200 = 491.
            int adHeight = adWidth * intrinsicHeight / intrinsicWidth;

            ViewGroup.LayoutParams mediaParam = adHolder.media
                    .getLayoutParams();
            mediaParam.width = adWidth;
            mediaParam.height = adHeight;
            adHolder.media.setLayoutParams(mediaParam);
            adHolder.media.setNativeAd(nativeAd);

            // Adds 110 dp to the media height: at density 2 with adHeight 491, the cell is 220+491
            // = 711 px.
            int cellHeight = (int) (110 * metrics.density) + adHeight;
            FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, cellHeight);
            adContainer.setLayoutParams(listParams);

            // refreshData and addAdItems undo this registration through unregisterView before
            // replacing the ads.
            nativeAd.registerViewForInteraction(adContainer);

            bound = true;
        }

        return bound;
    }

    /**
     * Ignores invalid positions and ad rows. The video's url first goes to an intent limited to
     * one app package. If starting it throws, for example because no activity in that package
     * matches, a plain ACTION_VIEW intent lets any handler open it, and a second failure is only
     * logged.
     */
    public void performItemClick(int position) {

        if (position < 0 || position >= videos.size()) {
            return;
        }

        VideoItem item = videos.get(position);
        if (item.isAd) {
            return;
        }

        Uri uri = Uri.parse(item.url);
        try {
            Intent it = new Intent();
            it.setPackage("com.google.android.youtube");
            it.setData(uri);
            context.startActivity(it);
        } catch(Exception e) {
            e.printStackTrace();
            try {
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(it);
            } catch (Exception re) {
                re.printStackTrace();
            }
        }
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    /**
     * Views of one inflated ad unit, set as that unit's tag by addNativeAds and read back by
     * bindAdView.
     */
    private class AdViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView body;
        public MediaView media;
        public TextView callToAction;
    }

    private class VideoViewHolder {
        public ImageView preview;
        public TextView title;
        public TextView author;
        public TextView description;
    }

    /**
     * VIEW_TYPE_COUNT must equal the number of distinct values getItemViewType returns.
     */
    private static final int VIEW_TYPE_VIDEO = 0;
    private static final int VIEW_TYPE_AD = 1;
    private static final int VIEW_TYPE_COUNT = 2;
    private static final int AD_INTERVAL = 7;
    private static final int AD_START = 4;
}

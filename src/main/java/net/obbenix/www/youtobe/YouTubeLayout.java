/*
 * A page that lists videos with pull-to-refresh and mixes in native ads. A YouTubePageEvent from
 * the bus starts the first load, and swipes start later ones. onResult replaces the list when its
 * first video changed and, unless that video's country is "CN", requests ads. AdLoadHandler loads
 * ads on a worker looper, and AdsLoadedListener stages them in the adapter and posts to
 * AdReadyHandler, which commits them with addAdItems.
 */
package net.obbenix.www.youtobe;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.flurry.android.FlurryAgent;
import com.obbenix.library.AppPaths;
import com.obbenix.library.ScreenUtils;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.obbenix.www.Launcher;
import net.obbenix.www.R;
import net.obbenix.www.service.BusProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouTubeLayout extends RelativeLayout implements
        SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener,
        VideoListLoader.VideoListCallback {

    private View titleBar;
    private SwipeRefreshLayout swipeRefresh;
    private ListView listView;
    private ProgressBar progressBar;

    private ArrayList<VideoItem> videos;
    private VideoAdapter adapter;

    private WifiWarningDialog wifiDialog;

    /**
     * Created on the worker looper by AdLoadHandler at the first request and reused for all later
     * ones.
     */
    NativeAdsManager adsManager = null;
    AdLoadHandler loadHandler = null;
    AdReadyHandler adHandler = null;

    private boolean loading = false;

    public YouTubeLayout(Context context) {
        super(context);
    }

    public YouTubeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Inflates the page without attaching it; onFinishInflate then wires up the children.
     */
    public static final YouTubeLayout newInstance(Launcher launcher,
            ViewGroup parent) {
        return (YouTubeLayout) launcher.getLayoutInflater().inflate(
                R.layout.youtube_page, parent, false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleBar = findViewById(R.id.youtube_title_bar);

        listView = (ListView) findViewById(R.id.you_to_be_list);
        progressBar = (ProgressBar) findViewById(R.id.waiting_bar);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.youtube_swipe_refresh);
        swipeRefresh.setOnRefreshListener(this);
        Resources resources = getContext().getResources();
        int refreshBarColor = resources
                .getColor(R.color.youtube_title_text_color);
        swipeRefresh.setColorSchemeColors(refreshBarColor);
        // This first trigger distance is replaced with 64 dp once onResult has run.
        swipeRefresh.setDistanceToTriggerSync(ScreenUtils.getDensity() * 100);

        adapter = new VideoAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    final int position, long id) {

                // One dialog instance serves every click.
                if (wifiDialog == null) {
                    wifiDialog = WifiWarningDialog.newInstance();
                }

                Context context = YouTubeLayout.this.getContext();
                Activity activity = null;
                // The dialog needs an Activity's FragmentManager; with any other context the video
                // plays without a warning.
                if (context != null && (context instanceof Activity)) {
                    activity = (Activity) context;
                }

                if(activity != null && wifiDialog.shouldShowWarning(context)) {
                    wifiDialog.show(activity.getFragmentManager(), "dialog");
                    // Set again on each click so the listener captures this row's position.
                    wifiDialog.setOnContinueClickListener(new WifiWarningDialog.OnContinueClickListener() {
                        @Override
                        public void onClick(View v) {
                            adapter.performItemClick(position);
                        }
                    });
                }else{
                    adapter.performItemClick(position);
                }

                // Logged on every click, including clicks that only open the warning dialog.
                FlurryAgent.logEvent("Click youtube item");
            }
        });

        // Gives the adapter the list for its right-to-left check and for the ad width.
        adapter.setAnchorView(listView);

        if (ScreenUtils.hasNavigationBar(getContext())) {
            ((ViewStub) findViewById(R.id.navigation_background_stub))
                    .inflate();
        }

        // Ad loading runs on the shared worker looper. AdReadyHandler, built without a looper,
        // binds to the thread running onFinishInflate, and that is where the adapter's live lists
        // change.
        loadHandler = new AdLoadHandler(AppPaths.Loopers.getWorkerLooper(), this);
        adHandler = new AdReadyHandler(this);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Padding is always forced to zero.
        super.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onResult(boolean valid, String content) {
        // An invalid result skips straight to resetting the refresh UI below.
        if (valid) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                final int count = jsonArray.length();

                if (videos == null) {
                    videos = new ArrayList<VideoItem>();
                }

                boolean added = false;
                // The old first id is the only change check. If the new first id matches it, the
                // loop breaks at i 0 and nothing is replaced, even if later entries differ.
                VideoItem previousFirstItem = (videos.isEmpty() ? null
                        : videos.get(0));

                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        VideoItem item = VideoItem.fromJson(obj);

                        if (i == 0) {
                            if (previousFirstItem != null
                                    && previousFirstItem.videoId
                                            .equals(item.videoId)) {
                                // No new item found
                                break;
                            } else {
                                // Otherwise the old list is cleared once, at i 0, and each new
                                // entry is appended.
                                videos.clear();
                                added = true;
                            }
                        }

                        videos.add(item);
                    }
                }

                if (added && !videos.isEmpty()) {
                    adapter.refreshData(videos);
                    // Ads are requested only when the first video's country is not "CN", compared
                    // without regard to case.
                    if (!"CN".equalsIgnoreCase(videos.get(0).country)) {
                        requestAds();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // These steps run on success and failure alike, so a failed load also stops the spinner
        // and hides the progress bar.
        swipeRefresh.setDistanceToTriggerSync(ScreenUtils.dpToPx(64.0F));
        swipeRefresh.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Do nothing
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

        if (totalItemCount <= 0) {
            return;
        }

        // The title bar follows the list at half speed, but only while the first row is the top
        // visible child. With a 100 px bar and the first row's top at 60, ty = -(60-100)/2 = 20,
        // so the bar scrolls up 20 px.
        if (firstVisibleItem == 0) {
            View firstChild = view.getChildAt(0);
            if (firstChild != null) {
                int top = firstChild.getTop();
                int ty = -(top - titleBar.getHeight()) / 2;
                titleBar.scrollTo(0, ty);
            }
        }
    }

    @Override
    public void onRefresh() {
        VideoListLoader.loadVideos(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The registration is removed in onDetachedFromWindow, so events reach the page only while
        // it is attached.
        BusProvider.getBus().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        BusProvider.getBus().unregister(this);
    }

    @Subscribe
    public void loadEvent(YouTubePageEvent event) {
        // Loads only when nothing has been shown yet, so reopening the page keeps the current
        // list; later updates come from pull-to-refresh.
        if ((videos == null || videos.isEmpty()) && adapter.getCount() == 0) {
            VideoListLoader.loadVideos(this);
            progressBar.setVisibility(View.VISIBLE);
        }

        FlurryAgent.logEvent("Open youtube page");
    }

    /**
     * Commits staged ads on the thread it was built on. The weak reference lets the layout be
     * collected while messages are still pending.
     */
    private static class AdReadyHandler extends Handler {
        private WeakReference<YouTubeLayout> layoutRef = null;

        public AdReadyHandler(YouTubeLayout layout) {
            layoutRef = new WeakReference<YouTubeLayout>(layout);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what code are ignored.
            if (msg != null && msg.what == MESSAGE_WHAT_AD_READY) {
                YouTubeLayout layout = layoutRef.get();
                if (layout != null) {
                    layout.adapter.addAdItems(msg.arg1);
                }
            }
        }
    }

    /**
     * Only posts a message; the ads manager itself is used on the worker looper.
     */
    public void requestAds() {
        loadHandler.sendEmptyMessage(MESSAGE_WHAT_REQUEST_AD);
    }

    public void resetState() {

    }

    private static class AdLoadHandler extends Handler {
        private WeakReference<YouTubeLayout> layoutRef = null;

        public AdLoadHandler(Looper looper, YouTubeLayout layout) {
            super(looper);
            layoutRef = new WeakReference<YouTubeLayout>(layout);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null || msg.what != MESSAGE_WHAT_REQUEST_AD) {
                return;
            }

            YouTubeLayout layout = layoutRef.get();
            if (layout != null) {
                // The manager is created once with a request size of 5 and gets its listener; each
                // later request reuses it and loads again.
                if (layout.adsManager == null) {
                    layout.adsManager = new NativeAdsManager(
                            layout.getContext(), AD_ID, 5);
                    AdsLoadedListener listener = new AdsLoadedListener(layout);
                    layout.adsManager.setListener(listener);
                }
                layout.adsManager.loadAds(NativeAd.MediaCacheFlag.ALL);
            }
        }
    }

    private static class AdsLoadedListener implements
            NativeAdsManager.Listener {
        private WeakReference<YouTubeLayout> layoutRef = null;

        public AdsLoadedListener(YouTubeLayout layout) {
            layoutRef = new WeakReference<YouTubeLayout>(layout);
        }

        @Override
        public void onAdsLoaded() {
            synchronized (this) {
                YouTubeLayout layout = layoutRef.get();
                if (layout != null) {
                    // Takes at most 5 ads and keeps only those with a cover image, since
                    // bindAdView sizes the media from it. For example, 7 unique ads are capped at
                    // 5, and if one of those has no cover, 4 are staged.
                    int nativeAdCount = layout.adsManager.getUniqueNativeAdCount();
                    if (nativeAdCount > 5) {
                        nativeAdCount = 5;
                    }
                    ArrayList<NativeAd> pendingAds = new ArrayList<NativeAd>(nativeAdCount);
                    for (int i = 0; i < nativeAdCount; i++) {
                        NativeAd nativeAd = layout.adsManager.nextNativeAd();
                        if (isValidAd(nativeAd)) {
                            nativeAd.setMediaViewAutoplay(true);
                            pendingAds.add(nativeAd);
                        }
                    }

                    // Staging happens on this callback's thread, and the commit is posted to
                    // AdReadyHandler so the live lists change on its thread.
                    layout.adapter.addNativeAds(pendingAds);
                    Message msg = layout.adHandler.obtainMessage();
                    msg.arg1 = nativeAdCount;
                    msg.what = MESSAGE_WHAT_AD_READY;
                    layout.adHandler.sendMessage(msg);
                }
            }
        }

        @Override
        public void onAdError(AdError error) {
            // Leave this blank.
        }

        private boolean isValidAd(NativeAd nativeAd) {
            return (nativeAd != null && nativeAd.getAdCoverImage() != null);
        }

    }

    private static final String AD_ID = "YOUR_FACEBOOK_PLACEMENT_ID";
    /**
     * Distinct what codes for the two handlers; each handler ignores the other's code.
     */
    private static final int MESSAGE_WHAT_AD_READY = 4610;
    private static final int MESSAGE_WHAT_REQUEST_AD = 4609;
}

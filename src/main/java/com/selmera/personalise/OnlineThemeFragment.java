/*
 * Shows a paged grid of online themes under a banner header, filled from a file cache first and
 * then from a remote list fetched 24 items per page. loadThemes creates the shared themes list,
 * parses any cached response into it and starts the first fetch. ThemeLoadCallback then feeds each
 * response through parseThemes, saves page-1 responses to the cache, and falls back to the cache
 * on failure. ThemeScrollListener asks for the next page when the grid rests at its end. The
 * fields page, noMoreData and canLoadMore are shared by the callback, the scroll listener and
 * onRefresh, and together they decide when another fetch may start.
 */
package com.selmera.personalise;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.flurry.android.FlurryAgent;
import com.obbenix.library.PackageChecker;
import com.obbenix.library.ScreenUtils;
import com.selmera.personalise.bean.NetThemeBean;
import com.selmera.personalise.cache.FileCache;
import com.selmera.personalise.cache.RemoteDataLoader;
import com.selmera.personalise.cache.StatsReporter;
import com.selmera.personalise.theme.ThemePackageFilter;
import com.selmera.personalise.theme.ThemeManager;
import com.selmera.personalise.view.HeaderGridView;
import com.selmera.personalise.view.LoadingLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Online theme fragment
 */
public class OnlineThemeFragment extends Fragment implements LoadingLayout.OnRefreshListener {
    private HeaderGridView gridView = null;
    private ThemeAdapter adapter = null;
    private LoadingLayout loadingLayout = null;
    /**
     * Backs the adapter and the click handler. It stays null until loadThemes, and the adapter's
     * getCount treats null as zero items.
     */
    private ArrayList<NetThemeBean> themes = null;
    /**
     * Holds only the latest fetch, because each request overwrites it, so onDestroy cancels that
     * one alone.
     */
    private AsyncTask<Void, Void, String> loadTask;
    /**
     * One-based page number, with 24 items requested per page. Page 1 is the only page whose parse
     * clears the list and whose response is written to the cache.
     */
    private int page = 1;
    /**
     * Set once any parsed page holds fewer than 24 items, including a cached one, and never
     * cleared in this class. After that, scroll paging stops.
     */
    private boolean noMoreData = false;
    /**
     * Set after a successful fetch and cleared after a failed one, so scroll paging waits for the
     * first page over the cached themes, and after a failure until a refresh succeeds.
     */
    private boolean canLoadMore = false;
    /**
     * One callback instance is shared by every fetch, so each response lands in the same themes
     * list.
     */
    private RemoteDataLoader.ResultCallback loadCallback = new ThemeLoadCallback();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_online_theme, null);

        gridView = (HeaderGridView) rootView.findViewById(R.id.grid_view);
        View adView = inflater.inflate(R.layout.launcher_ad_banner, null);
        // A height of 0 keeps the banner header collapsed until something else resizes it.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        adView.setLayoutParams(params);
        gridView.addHeaderView(adView);

        // The adapter is built before themes exists. getCount returns 0 until loadThemes at the
        // end of this method creates the list.
        adapter = new ThemeAdapter(getActivity());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the header view occupies the first two grid positions
                int index = position - 2;
                // Clicks on the header give a negative index and are ignored, as are positions
                // past the list.
                if (index >= 0 && index < themes.size()) {
                    NetThemeBean themeDetail = themes.get(index);
                    if (themeDetail == null) return;

                    // The file name is used as the package name for the install check,
                    // applying the theme and the store lookup.
                    String packageName = themeDetail.getFileName();
                    // Themes that pass this check are applied when already installed or looked up
                    // in the store otherwise. All others open the detail screen.
                    if (ThemePackageFilter.isLqTheme(packageName)) {
                        if (PackageChecker.isInstalled(getActivity(), packageName)) {
                            // The waiting dialog and the apply report follow only when applyTheme
                            // returns true.
                            if (ThemeManager.applyTheme(getActivity(), packageName)) {
                                ProgressDialog waitingDialog = new ProgressDialog(getActivity());
                                waitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                waitingDialog.setMessage(getActivity().getResources().getString(R.string.waitting_text));
                                waitingDialog.setIndeterminate(false);
                                waitingDialog.setCancelable(false);
                                waitingDialog.show();

                                // Stats code 1003 is sent alongside the Flurry apply event, 1002
                                // alongside download and 1001 alongside choose.
                                StatsReporter.report(getActivity(), 1003, packageName, null);
                                FlurryAgent.logEvent("Apply theme");
                            }
                        } else {
                            // First tries the Play Store app through a market URI pinned to its
                            // package. If no activity handles that, it opens the same listing as a
                            // web URL instead.
                            try {
                                Uri uri = Uri.parse("market://details?id=" + packageName);
                                Intent marketIntent = new Intent();
                                marketIntent.setPackage("com.android.vending");
                                marketIntent.setData(uri);
                                startActivity(marketIntent);
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                            }

                            StatsReporter.report(getActivity(), 1002, packageName, null);
                            FlurryAgent.logEvent("Download theme");
                        }
                    } else {
                        // The whole bean goes to the detail activity as a parcel extra under this
                        // key.
                        Intent intent = new Intent(getActivity(), OnlineThemeDetailActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("theme.pass.value.key", themeDetail);
                        getActivity().startActivity(intent);

                        StatsReporter.report(getActivity(), 1001, themeDetail.getFileName(), null);
                        FlurryAgent.logEvent("Choose theme");
                    }
                }
            }
        });
        gridView.setOnScrollListener(new ThemeScrollListener());
        loadingLayout = (LoadingLayout) rootView.findViewById(R.id.loading_foot);
        loadingLayout.setOnRefreshListener(this);

        loadThemes();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The true argument asks for the running fetch to be interrupted.
        loadTask.cancel(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Image loads are paused while the fragment is not in front and resumed in onResume. The
        // isPaused checks avoid repeating either call.
        if (!Glide.with(this).isPaused()) {
            Glide.with(this).pauseRequests();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Glide.with(this).isPaused()) {
            Glide.with(this).resumeRequests();
        }
    }

    @Override
    public void onRefresh() {
        // Retries the current page number. After a failed next-page fetch, page has already been
        // incremented, so the same page is requested again.
        loadTask = RemoteDataLoader.fetchThemeList(24, page, loadCallback);
        loadingLayout.showLoading();
    }

    /**
     * The list must exist before loadCachedThemes, which calls isEmpty on it. Because the list is
     * new and empty, the cache is always read here before the network fetch starts.
     */
    private void loadThemes() {
        themes = new ArrayList<>();
        loadCachedThemes();
        loadTask = RemoteDataLoader.fetchThemeList(24, page, loadCallback);
        loadingLayout.showLoading();
    }

    /**
     * Accepts a response only when its "error" string parses to 0. Page 1 replaces the list, so
     * fresh data overwrites cached entries, while later pages append. Any exception, such as
     * malformed JSON, a non-numeric error value or a missing data array, is printed and leaves the
     * list as parsed so far.
     */
    private void parseThemes(String result, ArrayList<NetThemeBean> themes) {
        synchronized (this) {
            try {
                JSONObject root = new JSONObject(result);
                int errflag = Integer.valueOf(root.getString("error"));
                if (errflag == 0) {
                    if (page == 1) {
                        themes.clear();
                    }

                    JSONArray data = root.getJSONArray("data");
                    // A short page marks the end. For example, a response with 10 items sets
                    // noMoreData, and scroll paging stops.
                    if (data.length() < 24) {
                        noMoreData = true;
                    }
                    for (int n = 0; n < data.length(); ++n) {
                        JSONObject element = data.getJSONObject(n);
                        if (themes != null) {
                            themes.add(new NetThemeBean(element));
                        }
                    }
                    // Runs only for accepted responses, so a rejected one leaves the grid
                    // unchanged.
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The cache is read only into an empty list, so the failure fallback never duplicates themes
     * already shown.
     */
    private void loadCachedThemes() {
        if (themes.isEmpty()) {
            String cachedData = FileCache.readCache(getActivity().getApplicationContext());
            if (cachedData != null && !cachedData.isEmpty()) {
                parseThemes(cachedData, themes);
            }
        }
    }

    private class ThemeScrollListener implements AbsListView.OnScrollListener {
        private int lastVisibleItem = 0;

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // onScroll subtracts the two header positions, so lastVisibleItem is one past the last
            // visible theme index. For example, with 24 themes, first position 14 and 12 visible
            // gives 24, which is at least 24, so the grid is at its end.
            if (lastVisibleItem >= adapter.getCount()) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // page times 24 must not exceed the item count, so a fetch starts only when
                    // every requested page came back full. With 24 themes on page 1 the test is 24
                    // <= 24 and page 2 is requested. While that fetch runs, 2 * 24 = 48 > 24
                    // blocks repeat requests.
                    if (canLoadMore && !noMoreData && page * 24 <= adapter.getCount()) {
                        page++;
                        loadingLayout.showLoading();
                        loadTask = RemoteDataLoader.fetchThemeList(24, page, loadCallback);
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            lastVisibleItem = firstVisibleItem + visibleItemCount - 2;
        }
    }

    /**
     * getItem returns null, so the click handler reads from themes directly instead of going
     * through the adapter.
     */
    private class ThemeAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;
        private String selectedId;

        public ThemeAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);

            ScreenUtils.reset(context);
            ThemeManager instance = ThemeManager.getInstance(getActivity());
            // Read once when the adapter is built, so the in-use badge marks the theme that was
            // active at that moment.
            selectedId = instance.getThemePackage();
        }

        @Override
        public int getCount() {
            return (themes != null) ? themes.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ThemeViewHolder viewHolder;
            if (view == null) {
                view = inflater.inflate(R.layout.item_online_theme_shop, null);

                viewHolder = new ThemeViewHolder();
                viewHolder.imageView = (ImageView) view.findViewById(R.id.theme_image);
                viewHolder.usingBadge = view.findViewById(R.id.using);
                view.setTag(viewHolder);

                // New cells take the grid's column width with a 510:510 ratio, so height equals
                // width. For example, a 340 px column gives 340 * 510 / 510 = 340. Recycled cells
                // keep their first size.
                int columnWidth = gridView.getColumnWidth();
                int PREVIEW_WIDTH = 510;
                int PREVIEW_HEIGHT = 510;
                int height = columnWidth * PREVIEW_HEIGHT / PREVIEW_WIDTH;
                view.setLayoutParams(new AbsListView.LayoutParams(columnWidth, height));
            } else {
                viewHolder = (ThemeViewHolder) view.getTag();
            }

            // For an out-of-range index pkgName stays null, no image is loaded and the badge is
            // hidden.
            String pkgName = null;
            if (i >= 0 && i < themes.size()) {
                NetThemeBean themeDetail = themes.get(i);
                pkgName = themeDetail.getFileName();
                // Loads are tied to the fragment, so the pause and resume calls in onPause and
                // onResume apply to them.
                Glide.with(OnlineThemeFragment.this)
                        .load(themeDetail.getHeaderPreviewImage())
                        .centerCrop()
                        .placeholder(R.drawable.wallpaper_preview)
                        .crossFade()
                        .into(viewHolder.imageView);
            }

            if (selectedId.equals(pkgName)) {
                viewHolder.usingBadge.setVisibility(View.VISIBLE);
            } else {
                viewHolder.usingBadge.setVisibility(View.GONE);
            }
            return view;
        }

        class ThemeViewHolder {
            public ImageView imageView;
            public View usingBadge;
        }
    }

    /**
     * On success it parses, hides the footer, enables scroll paging and saves the raw page-1 text
     * to the cache. On failure it shows the retry footer, which leads to onRefresh, blocks scroll
     * paging and falls back to the cache if nothing is shown.
     */
    private class ThemeLoadCallback implements RemoteDataLoader.ResultCallback {
        @Override
        public void onResult(boolean success, String result) {
            if (success) {
                parseThemes(result, themes);
                loadingLayout.hideLoading();
                canLoadMore = true;

                if (page == 1) {
                    FileCache.writeCache(getActivity().getApplicationContext(),
                            result);
                }
            } else {
                loadingLayout.showLoadFailed();
                canLoadMore = false;
                loadCachedThemes();
            }
        }
    }
}

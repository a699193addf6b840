/*
 * Shows remotely fetched ad banners in a pager with a page indicator, and moves to the next banner
 * on a timer. onFinishInflate finds the pager and indicator, gives the pager a custom scroller,
 * creates the handler and starts the fetch. onResult parses the reply, makes the view half as tall
 * as it is wide, and installs the adapter and one indicator marker per banner. When there is more
 * than one banner, it also starts a scheduler whose task posts page moves to the handler. Clicks
 * open a theme screen or a URL, and detaching stops the scheduler.
 */
package com.selmera.personalise.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.flurry.android.FlurryAgent;
import com.obbenix.library.view.LibPageIndicator;
import com.selmera.personalise.OnlineThemeDetailActivity;
import com.selmera.personalise.R;
import com.selmera.personalise.bean.ThemeItemBean;
import com.selmera.personalise.cache.RemoteDataLoader;
import com.selmera.personalise.cache.StatsReporter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LauncherAdBanner extends FrameLayout implements
		View.OnClickListener, RemoteDataLoader.ResultCallback {
	private ViewPager viewPager = null;
	private LibPageIndicator pageIndicator = null;
	private ArrayList<ThemeItemBean> banners = null;
	/**
	 * A new executor is created by each startAutoScroll call, and it is shut down when the view
	 * detaches.
	 */
	private ScheduledExecutorService scheduler;
	private MessageHandler messageHandler;
	/**
	 * Only AutoScrollTask advances this index, so a manual swipe does not change which page the
	 * next tick moves to.
	 */
	private int currentIndex = 0;

	public LauncherAdBanner(Context context) {
		super(context);
	}

	public LauncherAdBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LauncherAdBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		viewPager = (ViewPager) this.findViewById(R.id.ad_view_pager);
		ViewPagerScroller pagerScroller = new ViewPagerScroller(getContext());
		// The default duration of 1000 is set before the scroller is embedded, so it applies to
		// the pager's page changes.
		pagerScroller.setDefaultDuration(1000);
		pagerScroller.embed(viewPager);

		pageIndicator = (LibPageIndicator) this.findViewById(R.id.ad_indicator);
		// The Handler is built here, so it is bound to the looper of the thread that finishes
		// inflation.
		messageHandler = new MessageHandler(this);

		// The reply arrives through onResult, and the pager has no adapter until then.
		RemoteDataLoader.fetchAds(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		stopAutoScroll();
	}

	@Override
	public void onResult(boolean success, String data) {
		if (success) {
			try {
				JSONObject json = new JSONObject(data);

				// The error field arrives as a string. A non-numeric value throws and is caught
				// below, and any code other than 0 adds no banners.
				int code = Integer.valueOf(json.getString("error"));
				if (code == 0) {
					// Each successful reply appends to the existing list, so a later reply would
					// add its items after the earlier ones.
					if (banners == null) {
						banners = new ArrayList<ThemeItemBean>();
					}

					JSONArray array = json.getJSONArray("data");
					for (int i = 0; i < array.length(); ++i) {
						JSONObject child = array.getJSONObject(i);
						ThemeItemBean banner = ThemeItemBean
								.parse(child);
						banners.add(banner);
					}
				}

				if (banners == null || banners.isEmpty()) {
					return;
				}

				ViewGroup.LayoutParams layoutParams = getLayoutParams();
				// Integer division: a width of 1080 gives a height of 540.
				int adHeight = (int) Math.floor(getWidth() / 2);

				layoutParams.height = adHeight;
				setLayoutParams(layoutParams);

				BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(
						banners);
				viewPager.setAdapter(bannerPagerAdapter);

				// One marker is added per banner, and the listener below keeps the active marker
				// in step with the selected page.
				for (int i = 0; i < banners.size(); ++i) {
					pageIndicator.addMarker(i,
							new LibPageIndicator.MarkerDrawables(), true);
				}

				pageIndicator.setActiveMarker(0);
				viewPager.setCurrentItem(0);

				viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int state) {

					}

					@Override
					public void onPageScrolled(int position, float positionOffset,
											   int positionOffsetPixels) {

					}

					@Override
					public void onPageSelected(int position) {
						pageIndicator.setActiveMarker(position);
					}
				});

				// With a single banner there is nothing to cycle through, so no scheduler is
				// started.
				if (banners.size() > 1) {
					startAutoScroll();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void startAutoScroll() {
		scheduler = Executors.newSingleThreadScheduledExecutor();
		// The first tick comes after 5 seconds and then every 5 seconds, on the executor's own
		// thread.
		scheduler.scheduleAtFixedRate(new AutoScrollTask(), 5, 5,
				TimeUnit.SECONDS);
	}

	private void stopAutoScroll() {
		if (scheduler != null) {
			// shutdown lets no further ticks start.
			scheduler.shutdown();
		}
	}

	@Override
	public void onClick(View view) {
		// The target comes from the pager's current item, not from the clicked view's recorded
		// position.
		int index = viewPager.getCurrentItem();
		if (banners == null) {
			return;
		}

		if (index < 0 || index >= banners.size()) {
			return;
		}

		ThemeItemBean banner = banners.get(index);
		if (banner == null) {
			return;
		}

		// A theme item with a theme opens the detail screen with that theme as an extra. Any other
		// item opens its URL, if it has one, and is reported to stats.
		if ("theme".equals(banner.getItemClass()) && banner.getTheme() != null) {
			Intent intent = new Intent(getContext(),
					OnlineThemeDetailActivity.class);
			intent.putExtra("theme.pass.value.key", banner.getTheme());
			getContext().startActivity(intent);
		} else {

			String url = banner.getUrl();
			if (url != null && !url.isEmpty()) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				getContext().startActivity(intent);
			}

			try {
				JSONObject json = new JSONObject();
				// Position is 1-based, so the third banner (index 2) is reported as 3.
				json.put("position", index + 1);
				json.put("type", banner.getType());
				json.put("class", banner.getItemClass());
				StatsReporter.report(getContext(), 3001, banner.getName(), json);
				FlurryAgent.logEvent("Tap theme AD");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// Moves the pager on the UI thread when the auto-scroll task posts a message
	private static class MessageHandler extends Handler {
		/**
		 * The reference is weak so that queued messages do not keep the banner alive. Once the
		 * reference is cleared, a message does nothing.
		 */
		private WeakReference<LauncherAdBanner> bannerRef;

		public MessageHandler(LauncherAdBanner banner) {
			bannerRef = new WeakReference<LauncherAdBanner>(banner);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 17) {
				LauncherAdBanner banner = bannerRef.get();
				if (banner != null) {
					// arg1 carries the page chosen by AutoScrollTask, and the move is animated.
					int nextItem = msg.arg1;
					banner.viewPager.setCurrentItem(nextItem, true);
				}
			}
		}
	}

	private class AutoScrollTask implements Runnable {
		@Override
		public void run() {
			synchronized (viewPager) {
				// Runs on the scheduler thread. With 3 banners, the targets go 1, 2, 0, 1 and so
				// on.
				currentIndex = (currentIndex + 1) % banners.size();
				Message msg = messageHandler.obtainMessage();
				msg.what = 17;
				msg.arg1 = currentIndex;
				messageHandler.sendMessage(msg);
			}
		}
	}

	private class BannerPagerAdapter extends PagerAdapter {
		/**
		 * A copy of the list taken at construction, so later additions to banners do not change
		 * the page count.
		 */
		private ArrayList<ThemeItemBean> items = new ArrayList<ThemeItemBean>();
		/**
		 * A pool of every image view this adapter has created. isOccupied marks the views
		 * currently showing a page.
		 */
		private ArrayList<RecycleImageView> recycledViews;

		public BannerPagerAdapter(ArrayList<ThemeItemBean> _items) {
			if (_items != null && !_items.isEmpty()) {
				items.addAll(_items);
			}
			recycledViews = new ArrayList<RecycleImageView>();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object item) {
			return view == item;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Reuse a view that is no longer occupied by a page
			RecycleImageView imageView = null;
			// The pool is scanned for a free view, and a new one is created below only when none
			// is free.
			for (RecycleImageView view : recycledViews) {
				if (!view.isOccupied()) {
					imageView = view;
					imageView.setOccupied(true);
					imageView.setPosition(position);
				}
			}

			if (imageView == null) {
				imageView = new RecycleImageView(getContext());
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// Every page sends its clicks to the banner's onClick.
				imageView.setOnClickListener(LauncherAdBanner.this);
				imageView.setClickable(true);
				imageView.setOccupied(true);
				imageView.setPosition(position);
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				imageView.setLayoutParams(layoutParams);
				recycledViews.add(imageView);
			}
			container.addView(imageView);

			ThemeItemBean banner = items.get(position);
			// Glide shows the placeholder while the picture loads, and then centre-crops the
			// picture into the view.
			Glide.with(getContext()).load(banner.getPicture()).centerCrop().placeholder(R.drawable.wallpaper_preview).crossFade().into(imageView);

			// The view itself is the page key, which isViewFromObject compares by identity.
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			RecycleImageView imageView = null;
			// Views are matched by the position recorded in instantiateItem, then freed with
			// position -1 so they can be reused.
			for (RecycleImageView view : recycledViews) {
				if (view.getPosition() == position) {
					imageView = view;
					imageView.setOccupied(false);
					imageView.setPosition(-1);
				}
			}
			container.removeView(imageView);
		}
	}
}

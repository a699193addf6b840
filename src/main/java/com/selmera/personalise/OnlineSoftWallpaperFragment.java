/*
 * Shows online wallpapers grouped by type, with one radio button and one pager page per type.
 * requestTypes asks RemoteDataLoader for the type list, and TypeListCallback stores a successful
 * answer in the file cache under "Sortout". On failure it falls back to a fresh cached copy.
 * parseTypes fills the shared types list and always rebuilds the buttons, which then rebuild the
 * pages, so types, pages and the button tags stay in the same order. Swiping is blocked, so the
 * only way to change page is through the buttons. The loading footer shows progress and failure,
 * and a refresh from it starts the request again.
 */
package com.selmera.personalise;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selmera.personalise.bean.WallpaperTypeBean;
import com.selmera.personalise.cache.FileCache;
import com.selmera.personalise.cache.RemoteDataLoader;
import com.selmera.personalise.view.LoadingLayout;
import com.selmera.personalise.view.SortoutWallpaper_PageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineSoftWallpaperFragment extends Fragment implements
		View.OnClickListener,
		LoadingLayout.OnRefreshListener {
	private ViewPager viewPager;
	private Context context;
	private SortoutPagerAdapter pagerAdapter;
	/**
	 * Read directly by SortoutPagerAdapter; index i holds the page for types.get(i).
	 */
	ArrayList<View> pages = new ArrayList<View>(); // 布置填充的条目
	ArrayList<WallpaperTypeBean> types = new ArrayList<WallpaperTypeBean>(); // 全部类型

	private RadioGroup typeGroup; // 标签布局
	private ArrayList<View> viewList;
	private AsyncTask<Void, Void, String> loadTask;
	private boolean dataLoaded = true;
	private LinearLayout.LayoutParams buttonParams;
	TypeListCallback loadCallback = new TypeListCallback();
	private LoadingLayout loadingFooter = null;
	private boolean pendingLoad = false;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		View rootView = inflater.inflate(
				R.layout.fragment_online_sortout_wallpaper, null);
		typeGroup = (RadioGroup) rootView.findViewById(R.id.frg_group);
		viewPager = (ViewPager) rootView.findViewById(R.id.vp_viewpager);
		// Swiping between pages is disabled; pages change through the type buttons
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});
		pagerAdapter = new SortoutPagerAdapter();

		loadingFooter = (LoadingLayout) rootView.findViewById(R.id.loading_foot);
		loadingFooter.setOnRefreshListener(this); /* 设置监听回调 */
		requestTypes();

		return rootView;
	}

	private void buildTypeButtons() { /* 构建分类视图 */
		ColorStateList textColorSelecter = context
				.getResources()
				.getColorStateList(R.color.radio_button_textcolor_selecter);
		Typeface tfLight = Typeface.create("sans-serif-light",
				Typeface.NORMAL);
		RadioButton button;
		// Old buttons are removed first, so a repeated answer replaces them instead of adding a
		// second row.
		typeGroup.removeAllViews();
		int len = types.size();
		float dp = context.getResources().getDisplayMetrics().density;
		buttonParams = new LinearLayout.LayoutParams((int) (10 * dp),
				(int) (8 * dp));
		buttonParams.setMargins((int) (6 * dp), (int) (6 * dp), (int) (6 * dp),
				(int) (6 * dp));
		new RadioGroup.LayoutParams(
				RadioGroup.LayoutParams.WRAP_CONTENT,
				RadioGroup.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < len; i++) { // 生成button
			button = new RadioButton(context);
			// The tag is the type index. onClick uses it as the pager position, which works
			// because buildPages adds pages in the same order.
			button.setTag(i);
			button.setOnClickListener(this);
			button.setTextSize(12);
			button.setTextColor(textColorSelecter);
			button.setWidth(dpToPx(102));
			button.setGravity(Gravity.CENTER);
			// An empty bitmap drawable hides the default radio circle, leaving only the selector
			// background as the checked indicator.
			button.setButtonDrawable(new BitmapDrawable((Bitmap) null));
			button.setBackgroundResource(R.drawable.radiobutton_single_selecter);
			button.setTypeface(tfLight); // 设置轻体字
			button.setText(types.get(i).getEnName()); // 设置名名称
			typeGroup.addView(button);
			// The first button is checked so the selection matches page 0, which the freshly set
			// adapter shows.
			if (i == 0) {
				typeGroup.check(button.getId());
			}
		}
		buildPages(len);
	}

	private void buildPages(int len) {
		int typeId;
		WallpaperTypeBean tempBean; // 构建页面内容
		viewList = new ArrayList<View>();
		pages.clear();
		SortoutWallpaper_PageView pageView; // 页面view
		for (int i = 0; i < len; i++) { // 构建页面内容
			tempBean = types.get(i);
			// Type ids must be decimal integer strings. Otherwise parseInt throws, and the throw
			// happens outside parseTypes' try block.
			typeId = Integer.parseInt(tempBean.getId());
			pageView = new SortoutWallpaper_PageView(context, typeId);
			// The list was emptied above, so there is one page per type.
			pages.add(pageView);
		}
		// Setting the adapter again makes the pager re-read getCount and the rebuilt pages. The
		// adapter keeps the default item position, so existing pages would not be refreshed
		// otherwise.
		viewPager.setAdapter(pagerAdapter);
	}

	@Override
	public void onRefresh() { /* 刷新网络 */
		requestTypes();
		loadingFooter.showLoading();
	}

	@Override
	public void onDestroy() {
		Runtime.getRuntime().gc();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) { /* 按钮点击事件 */
		// The tag is always an Integer, because buildTypeButtons sets it on every button it
		// registers here.
		int index = (Integer) v.getTag();
		viewPager.setCurrentItem(index);
	}

	public void requestTypes() {
		loadTask = RemoteDataLoader.fetchWallpaperTypes(loadCallback);
	}

	private class TypeListCallback implements RemoteDataLoader.ResultCallback {
		@Override
		public void onResult(boolean success, String result) {
			if (success) {
				dataLoaded = true;
				if (types == null) {
					types = new ArrayList<WallpaperTypeBean>();
				}
				// The raw response is cached before parsing, so the failure branch can later show
				// this same data offline.
				FileCache.writeTaggedCache(context, result,
						"Sortout");
				parseTypes(result);
			} else {
				dataLoaded = false;
				loadingFooter.showLoadFailed();
				final String fromCache = FileCache.readFreshCache(context,
						"Sortout");
				// When no fresh cached copy exists, types and the buttons built earlier are left
				// as they are, with only the failure footer shown.
				if (fromCache != null) {
					parseTypes(fromCache);
				}
			}
		}
	}

	private void parseTypes(String data) {
		// The footer is hidden before parsing, and buildTypeButtons runs after the catch, so both
		// happen even for malformed data.
		loadingFooter.hideLoading();
		try {
			JSONObject allTypes = new JSONObject(data); // 整个JSON
			String errorCode = allTypes.getString("error");
			// Types are replaced only when "error" is "0". Any other code keeps the previous list.
			// A non-numeric code throws before clear, also keeping it.
			if (Integer.valueOf(errorCode) == 0) {
				// a new answer replaces the types shown so far
				types.clear();
				JSONArray jsonArray = allTypes.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = (JSONObject) jsonArray.get(i);
					// If an item fails to parse midway, the exception is caught with types holding
					// only the items read so far, and buttons are built for those.
					types.add(new WallpaperTypeBean(item));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		buildTypeButtons();
	}

	private class SortoutPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(pages.get(position));
			Runtime.getRuntime().gc();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
	}

	public int dpToPx(float dp) {
		Resources r = context.getResources();
		DisplayMetrics metrics = r.getDisplayMetrics();
		// Adds 0.5 so the cast rounds to nearest. For example, 102 dp at density 1.5 gives 153.5,
		// truncated to 153.
		return (int) (metrics.density * dp + 0.5f);
	}
}

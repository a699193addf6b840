/*
 * Shows a full-screen preview of one wallpaper, either an image file whose path comes from the
 * launching intent or the built-in wallpaper when that path is "default". loadContent reads the
 * path, creates the fade-in handler and image cache, and sets up the views. onPreviewLaidOut then
 * loads the bitmap, and it relies on loadContent having set wallpaperPath. WallpaperLoadCallback
 * sizes the preview to the scroll view, shows it with a fade-in, and measures brightness on a
 * worker thread. A file can be deleted after confirmation, and blur switches and applies are
 * reported with the file name.
 */
package com.selmera.personalise;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.obbenix.library.BitmapSizes;
import com.obbenix.library.FileNames;
import com.obbenix.resources.WallpaperUtils;
import com.selmera.personalise.cache.ImageCache;
import com.selmera.personalise.cache.StatsReporter;

import java.io.File;
import java.lang.ref.WeakReference;

public class LocalWallpaperPreviewActivity extends WallpaperPreviewActivity {

	private FadeInHandler handler = null;
	private ImageCache wallpaperLoader = null;
	private String wallpaperPath = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The loader is null when loadContent finished early because the intent had no path, so
		// release runs only when a cache was created.
		if (wallpaperLoader != null) {
			wallpaperLoader.release();
		}
	}
	
	@Override
	public void loadContent() {
		wallpaperPath = getIntent().getStringExtra("wallpaper.pass.path.key");
		if (wallpaperPath == null) {
			finish();
			return;
		}
		
		handler = new FadeInHandler(this);
		wallpaperLoader = new ImageCache();
		
		initViews();
	}
	
	@Override
	public void onPreviewLaidOut() {
		// The built-in wallpaper is loaded synchronously and passed straight to the same callback,
		// so both sources go through one display path.
		if (wallpaperPath.equalsIgnoreCase("default")) {			
			new WallpaperLoadCallback().onLoaded(wallpaperPath, WallpaperUtils.loadWallpaper(this));
		} else {
			wallpaperLoader.loadFromFile(wallpaperPath, new WallpaperLoadCallback());
		}
	}
	
	@Override
	public boolean useStreamWallpaper() {
		// True only for a loaded portrait bitmap. A square or landscape image, or no bitmap yet,
		// gives false.
		if (originalBitmap != null && originalBitmap.getWidth() < originalBitmap.getHeight()) {
			return true;
		} else {
			return false;
		}
	}
	
	private void initViews() {		
		// The built-in wallpaper has no file behind it, so its delete button is hidden rather than
		// wired to the dialog.
		if (wallpaperPath.equalsIgnoreCase("default")) {
			deleteView.setVisibility(View.GONE);
		} else {
			deleteView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					showDeleteDialog();
				}
			});
		}
		waitingBar.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
	}
	
	private void showDeleteDialog() {
		AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
		deleteDialog.setMessage(R.string.delete_message);
		deleteDialog.setTitle(R.string.delete_message_tips);
		deleteDialog.setPositiveButton(R.string.delete_message_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				deleteWallpaper();
			}
		});
		deleteDialog.setNegativeButton(R.string.delete_message_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		deleteDialog.create().show();
	}
	
	private void deleteWallpaper() {
		File file = new File(wallpaperPath);
		// When the file is already gone nothing happens and the activity stays open. Otherwise it
		// closes right after the delete.
		if (file.exists()) {
			file.delete();
			finish();
			FlurryAgent.logEvent("Delete wallpaper");
		}
	}

	@Override
	public void switchBlurWallpaper(boolean isSwitchBlur) {
		super.switchBlurWallpaper(isSwitchBlur);
		
		String itemName = FileNames.getFileName(wallpaperPath);
		StatsReporter.report(this, 2005, itemName, null);
	}

	@Override
	public void applyWallpaper() {
		super.applyWallpaper();
		
		String itemName = FileNames.getFileName(wallpaperPath);
		StatsReporter.report(this, 2006, itemName, null);
	}
	
	private static class FadeInHandler extends Handler {
		/**
		 * A weak reference lets the activity be collected while messages are still queued on this
		 * handler.
		 */
		WeakReference<LocalWallpaperPreviewActivity> activityRef;
		
		public FadeInHandler(LocalWallpaperPreviewActivity activity) {
			activityRef = new WeakReference<LocalWallpaperPreviewActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 4113 is the message sent from onLoaded once the preview image has been added. It
				// makes the image and bottom bar visible and fades the image in.
				case 4113: {
					LocalWallpaperPreviewActivity activity = activityRef.get();
					activity.previewImage.setVisibility(View.VISIBLE);
					activity.bottomLayout.setVisibility(View.VISIBLE);
					Animation anim = AnimationUtils.loadAnimation(activity, R.anim.personalize_fade_in);
					activity.previewImage.startAnimation(anim);
					break;
				}
				default:
					break;
			}
		}
	}
	
	private class WallpaperLoadCallback implements ImageCache.ImageCallback {
		
		@Override
		public void onLoaded(String imagePath, final Bitmap wallpaper) {
			if (wallpaper != null) {
				originalBitmap = wallpaper;
				
				final int screenHeight = scrollView.getHeight();
				// Width follows the bitmap's aspect ratio at scroll-view height, multiplying
				// before dividing to keep integer precision. For example, 1080x1920 in a 1600-high
				// view gives 1080*1600/1920 = 900. If the view is 1080 wide, the width is raised
				// to 1080.
				int wallpaperWidth = originalBitmap.getWidth() * screenHeight / originalBitmap.getHeight();
				final int screenWidth = scrollView.getWidth();
				if (wallpaperWidth < screenWidth) {
					wallpaperWidth = screenWidth;
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						wallpaperWidth, screenHeight);
				// The layout params fix the image's size inside the horizontal scroll content, so
				// a width larger than the screen can be scrolled.
				scrollContent.addView(previewImage, params);
				previewImage.setImageBitmap(wallpaper);

				handler.sendEmptyMessage(4113);

				// Bright wallpapers switch the page to dark text, measured off the UI thread
				new Thread() {
					public void run() {
						if (BitmapSizes.getBrightness(originalBitmap) >= 180L) {
							messageHandler.sendEmptyMessage(4130);
						}
					}
				}.start();
			}
		}
	}
	
}

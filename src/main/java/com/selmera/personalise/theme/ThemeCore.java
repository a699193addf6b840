/*
 * Turns a full theme's config and drawables into the bitmaps, colour matrix and tuning values that
 * icon rendering reads. The constructor hands the parser to loadConfig, which parses the theme XML
 * into componentIcons, resolves each listed drawable id into one of four bitmap lists, parses
 * colour matrices, and derives scale, padding and a ThemeBitmapComposer. The getters then pick one
 * bitmap at random from a list and swap in a copy rescaled to lastWidth × lastHeight, so each list
 * settles at the current icon size. Per-component icons and named shortcut icons are looked up in
 * componentIcons and rescaled the same way, but they are not cached.
 */
package com.selmera.personalise.theme;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.obbenix.library.BitmapSizes;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills and reads fields inherited from ThemeIconProvider: extractor, componentIcons, the four
 * bitmap lists, scale, padding, scaler, lastWidth and lastHeight.
 */
public class ThemeCore extends ThemeIconProvider {

	/**
	 * Colour matrices parsed from the theme's matrix strings; randomColorMatrix picks one of them
	 * when the composer is built.
	 */
	private List<ColorMatrix> colorMatrices;

	/**
	 * The result of loadConfig is ignored. With a null extractor nothing is loaded, so every
	 * bitmap getter returns null and every colour getter returns 0.
	 */
	public ThemeCore(ThemeResourcesExtractor resourcesExtractor,
					 ThemeXmlParser themeParser) {
		extractor = resourcesExtractor;
		loadConfig(themeParser);
	}

	/**
	 * Returns true once componentIcons is non-empty, even if every bitmap list stays empty. On a
	 * reload, existing lists are cleared rather than replaced. The parser's masks, backgrounds,
	 * foregrounds, folders and matrices fields are read only after parseThemeXml has run.
	 */
	private boolean loadConfig(ThemeXmlParser themeParser) {
		boolean success = false;
		if (extractor != null) {
			if (componentIcons != null) {
				componentIcons.clear();
			}
			componentIcons = themeParser.parseThemeXml(extractor);
			if (componentIcons != null && componentIcons.size() > 0) {
				// The masks ids fill iconBitmaps. Empty ids and drawables that are not
				// BitmapDrawable are skipped, so the list can be shorter than the id list.
				if (themeParser.masks != null
						&& themeParser.masks.size() > 0) {
					if (iconBitmaps == null) {
						iconBitmaps = new ArrayList<Bitmap>();
					} else {
						iconBitmaps.clear();
					}
					for (String id : themeParser.masks) {
						if (id != null && id.length() > 0) {
							Drawable wpDrawable = extractor
									.getDrawableResource(id);
							Bitmap wpBitmap = null;
							if (wpDrawable != null
									&& wpDrawable instanceof BitmapDrawable) {
								wpBitmap = ((BitmapDrawable) wpDrawable)
										.getBitmap();

								iconBitmaps.add(wpBitmap);
							}
						}
					}
				}

				// The backgrounds ids fill previewBitmaps, using the same skip rules.
				if (themeParser.backgrounds != null
						&& themeParser.backgrounds.size() > 0) {
					if (previewBitmaps == null) {
						previewBitmaps = new ArrayList<Bitmap>();
					} else {
						previewBitmaps.clear();
					}
					for (String id : themeParser.backgrounds) {
						if (id != null && id.length() > 0) {
							Drawable wpDrawable = extractor
									.getDrawableResource(id);
							Bitmap wpBitmap = null;
							if (wpDrawable != null
									&& wpDrawable instanceof BitmapDrawable) {
								wpBitmap = ((BitmapDrawable) wpDrawable)
										.getBitmap();

								previewBitmaps.add(wpBitmap);
							}
						}
					}
				}

				// The foregrounds ids fill backgroundBitmaps.
				if (themeParser.foregrounds != null
						&& themeParser.foregrounds.size() > 0) {
					if (backgroundBitmaps == null) {
						backgroundBitmaps = new ArrayList<Bitmap>();
					} else {
						backgroundBitmaps.clear();
					}
					for (String id : themeParser.foregrounds) {
						if (id != null && id.length() > 0) {
							Drawable bgDrawable = extractor
									.getDrawableResource(id);
							Bitmap bgBitmap = null;
							if (bgDrawable != null
									&& bgDrawable instanceof BitmapDrawable) {
								bgBitmap = ((BitmapDrawable) bgDrawable)
										.getBitmap();

								backgroundBitmaps.add(bgBitmap);
							}
						}
					}
				}

				// The folders ids fill overlayBitmaps.
				if (themeParser.folders != null
						&& themeParser.folders.size() > 0) {
					if (overlayBitmaps == null) {
						overlayBitmaps = new ArrayList<Bitmap>();
					} else {
						overlayBitmaps.clear();
					}
					for (String id : themeParser.folders) {
						if (id != null && id.length() > 0) {
							Drawable olDrawable = extractor
									.getDrawableResource(id);
							Bitmap olBitmap = null;
							if (olDrawable != null
									&& olDrawable instanceof BitmapDrawable) {
								olBitmap = ((BitmapDrawable) olDrawable)
										.getBitmap();

								overlayBitmaps.add(olBitmap);
							}
						}
					}
				}

				if (themeParser.matrices != null
						&& themeParser.matrices.size() > 0) {
					if (colorMatrices == null) {
						colorMatrices = new ArrayList<ColorMatrix>();
					} else {
						colorMatrices.clear();
					}
					for (String matrixString : themeParser.matrices) {
						if (matrixString != null && matrixString.length() > 0) {
							// The split needs exactly a comma followed by a space. The 20 floats
							// form Android's 4×5 ColorMatrix, filled row by row. A string with
							// only 5 values fills the first row and leaves the other 15 entries at
							// 0.
							String colorStrings[] = matrixString.split(", ");
							float matrixs[] = new float[20];
							for (int i = 0; i < colorStrings.length; i++) {
								matrixs[i] = Float.valueOf(colorStrings[i]);
							}
							ColorMatrix matrix = new ColorMatrix(matrixs);
							colorMatrices.add(matrix);
						}
					}
				}

				success = true;

				// Scale is kept only within 0 to 1. For example, "0.8" stays 0.8, while "1.2" or
				// "-0.5" become 1.0. The key is removed from the map after it is read, but
				// "border" stays.
				float scale = Float.valueOf(componentIcons.get("scale"));
				if (scale > 1.0 || scale < 0){
					scale = 1.0f;
				}
				this.scale = scale;
				componentIcons.remove("scale");
				String border = componentIcons.get("border");
				float borderFloat = 0;
				// A border of "0.06" sets padding to 0.06. A missing, empty or non-positive border
				// gives the default of 0.045.
				if(border != null && !border.isEmpty()){
					borderFloat = Float.valueOf(border);
				}
				if(borderFloat > 0){
					padding = borderFloat;
				}else{
					padding = 0.045f;
				}
				// The composer is built only when at least one matrix was parsed. Its matrix is
				// picked once per load, so every icon composed afterwards shares it.
				ColorMatrix colorMatrix = randomColorMatrix();
				if (colorMatrix != null) {
					scaler = new ThemeBitmapComposer(colorMatrix,
							getPadding(), getScale());
				}
			}
		}

		return success;
	}

	/**
	 * Picks a random mask and, when the last requested size is known and differs, replaces it in
	 * the list with a rescaled copy. That makes later picks of the same slot return at the right
	 * size without scaling again.
	 */
	@Override
	public synchronized Bitmap getIconMask() {
		Bitmap mask = null;
		if (iconBitmaps != null && iconBitmaps.size() > 0) {
			int num = 0;
			if (iconBitmaps.size() > 1) {
				// The index falls between 0 and size−1. For example, with 3 masks and a random
				// value of 0.7, the index is (int) 2.1, which is 2.
				num = (int) (iconBitmaps.size() * Math.random());
			}
			mask = iconBitmaps.get(num);
			// While lastWidth or lastHeight is 0, the bitmap is returned at its stored size.
			if (lastWidth > 0 && lastHeight > 0
					&& (mask.getWidth() != lastWidth || mask.getHeight() != lastHeight)) {

				Bitmap scaledBitmap = BitmapSizes.scaleBitmap(mask, lastWidth, lastHeight);
				synchronized (this) {
					// Removing and then adding keeps the list size the same but moves the scaled
					// copy to the end. Random picking does not depend on order, so this is
					// harmless.
					iconBitmaps.remove(mask);
					iconBitmaps.add(scaledBitmap);
					mask = scaledBitmap;
				}
			}
		}
		return mask;
	}

	/**
	 * Same pick-and-rescale rule as getIconMask, over previewBitmaps.
	 */
	@Override
	public synchronized Bitmap getIconBack() {
		Bitmap back = null;
		if (previewBitmaps != null && previewBitmaps.size() > 0) {
			int num = 0;
			if (previewBitmaps.size() > 1) {
				num = (int) (previewBitmaps.size() * Math.random());
			}
			back = previewBitmaps.get(num);
			if (lastWidth > 0 && lastHeight > 0
					&& (back.getWidth() != lastWidth || back
					.getHeight() != lastHeight)) {

				Bitmap scaledBitmap = BitmapSizes
						.scaleBitmap(back, lastWidth, lastHeight);
				synchronized (this) {
					previewBitmaps.remove(back);
					previewBitmaps.add(scaledBitmap);
					back = scaledBitmap;
				}
			}
		}
		return back;
	}

	/**
	 * Same pick-and-rescale rule as getIconMask, over backgroundBitmaps.
	 */
	@Override
	public synchronized Bitmap getIconTop() {
		Bitmap top = null;
		if (backgroundBitmaps != null && backgroundBitmaps.size() > 0) {
			int num = 0;
			if (backgroundBitmaps.size() > 1) {
				num = (int) (backgroundBitmaps.size() * Math.random());
			}
			top = backgroundBitmaps.get(num);
			if (lastWidth > 0 && lastHeight > 0
					&& (top.getWidth() != lastWidth || top
					.getHeight() != lastHeight)) {

				Bitmap scaledBitmap = BitmapSizes.scaleBitmap(top, lastWidth, lastHeight);
				synchronized (this) {
					backgroundBitmaps.remove(top);
					backgroundBitmaps.add(scaledBitmap);
					top = scaledBitmap;
				}
			}
		}
		return top;
	}

	/**
	 * Same pick-and-rescale rule as getIconMask, over overlayBitmaps.
	 */
	@Override
	public synchronized Bitmap getFolderIcon() {
		Bitmap folder = null;
		if (overlayBitmaps != null && overlayBitmaps.size() > 0) {
			int num = 0;
			if (overlayBitmaps.size() > 1) {
				num = (int) (overlayBitmaps.size() * Math.random());
			}
			folder = overlayBitmaps.get(num);
			if (lastWidth > 0 && lastHeight > 0
					&& (folder.getWidth() != lastWidth || folder.getHeight() != lastHeight)) {

				Bitmap scaledBitmap = BitmapSizes.scaleBitmap(folder, lastWidth, lastHeight);
				synchronized (this) {
					overlayBitmaps.remove(folder);
					overlayBitmaps.add(scaledBitmap);
					folder = scaledBitmap;
				}
			}
		}
		return folder;
	}

	/**
	 * Returns null when no matrices were parsed. Otherwise it returns a uniformly random element,
	 * using the same index rule as getIconMask.
	 */
	public ColorMatrix randomColorMatrix() {
		ColorMatrix matrix = null;
		if (colorMatrices != null && colorMatrices.size() > 0) {
			int num = 0;
			if (colorMatrices.size() > 1) {
				num = (int) (colorMatrices.size() * Math.random());
			}
			matrix = colorMatrices.get(num);
		}
		return matrix;
	}

	/**
	 * Reads the theme's "wallpaper" bitmap resource. ThemeManager uses it as the wallpaper, and
	 * its brightness chooses the theme colour.
	 */
	@Override
	public Bitmap getPreview() {
		Bitmap preview = null;
		if(extractor != null) {
			preview = extractor.getBitmapResource("wallpaper");
		}
		return preview;
	}

	/**
	 * The caller owns the returned stream; ThemeManager.applyWallpaper closes it after setting the
	 * wallpaper.
	 */
	@Override
	public InputStream openWallpaperStream() {
		InputStream inputStream = null;
		if (extractor != null) {
			inputStream = extractor
					.getRawStream("wallpaper");
		}
		return inputStream;
	}

	/**
	 * Looks up the flattened component name, for example "com.example/com.example.Main", in
	 * componentIcons. It then loads the mapped resource and rescales it on every call, since the
	 * result is not stored.
	 */
	@Override
	public Bitmap getComponentIcon(ComponentName componentName) {
		Bitmap bitmap = null;
		if (componentIcons != null) {
			String iconPath = null;
			if (componentName != null) {
				String componentNameString = componentName.flattenToString();
				iconPath = componentIcons.get(componentNameString);
			}
			if (iconPath != null && !iconPath.isEmpty()) {
				if (extractor != null) {
					bitmap = extractor.getBitmapResource(iconPath);
					if (bitmap != null && lastWidth > 0 && lastHeight > 0
							&& (bitmap.getWidth() != lastWidth || bitmap.getHeight() != lastHeight)) {
						bitmap = BitmapSizes.scaleBitmap(bitmap, lastWidth, lastHeight);
					}
				}
			}
		}
		return bitmap;
	}

	/**
	 * Only names containing "shortcut" are resolved. The key is the text between the first ":" and
	 * the first "#", or the end of the name. For example, "shortcut:foo#bar" gives start 9 and end
	 * 12, so the key is "foo".
	 */
	@Override
	public Bitmap getIconByName(String name) {
		Bitmap bitmap = null;
		if(!TextUtils.isEmpty(name)) {
			if (componentIcons != null) {
				String iconPath = null;
				if (name.contains("shortcut")) {
					int start = name.indexOf(":") + 1;
					int end;
					if (name.contains("#")) {
						end = name.indexOf("#");
					} else {
						end = name.length();
					}
					// A start of 0 means there was no ":". A start at or past the end rejects
					// names where "#" comes before ":" and names with an empty key.
					if (start < end && start > 0) {
						String str = name.substring(start, end);
						iconPath = componentIcons.get(str);
					}
				}
				if (iconPath != null && iconPath.length() > 0) {
					bitmap = extractor.getBitmapResource(iconPath);
					if (bitmap != null && lastWidth > 0 && lastHeight > 0
							&& (bitmap.getWidth() != lastWidth || bitmap.getHeight() != lastHeight)) {
						bitmap = BitmapSizes.scaleBitmap(bitmap, lastWidth, lastHeight);
					}
				}
			}
		}
		return bitmap;
	}


	/**
	 * Each colour getter reads one named colour resource from the theme and returns 0 when there
	 * is no extractor.
	 */
	public int getHealthyColor() {
		int color = 0;
		if (extractor != null) {
			color = extractor.getColorResource("boost_healthy_color");
		}
		return color;
	}

	public int getOverweightColor() {
		int color = 0;
		if (extractor != null) {
			color = extractor.getColorResource("boost_overweight_color");
		}
		return color;
	}

	public int getBackgroundColor() {
		int color = 0;
		if (extractor != null) {
			color = extractor.getColorResource("boost_background_color");
		}
		return color;
	}

	public int getProgressColor() {
		int color = 0;
		if (extractor != null) {
			color = extractor.getColorResource("boost_progress_color");
		}
		return color;
	}

	public int getWidgetColor()  {
		int color = 0;
		if (extractor != null) {
			color = extractor.getColorResource("widget_color");
		}
		return color;
	}

}

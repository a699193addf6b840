/*
 * Holds one icon theme in memory: a map from component or shortcut keys to drawable names, and
 * four pools of decoded bitmaps (masks in iconBitmaps, backgrounds in previewBitmaps, top layers
 * in backgroundBitmaps, folder images in overlayBitmaps). The constructor fills these once through
 * loadTheme, taking names from the parser and drawables from the extractor. Each pool getter picks
 * a random entry and, once lastWidth and lastHeight are set, caches a copy scaled to that size in
 * place of the original. Named icons are fetched on demand, and getScaler passes the theme scale
 * to a MaskedIconComposer.
 */
package com.selmera.personalise.theme;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.obbenix.library.BitmapSizes;

import java.io.InputStream;
import java.util.ArrayList;

public class ThemeIconPack extends ThemeIconProvider {

	/**
	 * The extractor must be assigned before loadTheme runs, because loadTheme does nothing without
	 * it.
	 */
	public ThemeIconPack(ThemeResourcesExtractor resExtractor, AppFilterParser xmlParser) {
		extractor = resExtractor;
		loadTheme(xmlParser);
	}

	/**
	 * Returns false and leaves all state alone when there is no extractor; otherwise it replaces
	 * the map and refills each pool whose name list is non-empty, keeping a pool's old contents
	 * when its list is null or empty.
	 */
	private boolean loadTheme(final AppFilterParser xmlParser) {
		if (extractor != null) {
			if (componentIcons != null) {
				componentIcons.clear();
			}
			componentIcons = xmlParser.readFilterMap(extractor);
			if (componentIcons != null) {
				if (componentIcons.size() > 0) {
					// The scale factor is only present when the theme declares one
					final String scaleValue = componentIcons.get("scale");
					if (scaleValue != null) {
						// Float.valueOf throws NumberFormatException for a non-numeric value.
						// Values outside 0 to 1 fall back to 1.0, so 1.5 becomes 1.0 while 0.8 is
						// kept.
						float scaleFactor = Float.valueOf(scaleValue).floatValue();
						if (scaleFactor > 1.0f || scaleFactor < 0.0f) {
							scaleFactor = 1.0f;
						}
						scale = scaleFactor;
					}
					// The scale entry is removed so it is never looked up as a component key.
					componentIcons.remove("scale");
				}
			}

			if (xmlParser.masks != null && xmlParser.masks.size() > 0) {
				if (iconBitmaps == null) {
					iconBitmaps = new ArrayList<>();
				} else {
					iconBitmaps.clear();
				}
				for (String path: xmlParser.masks) {
					if (path != null && path.length() > 0) {
						Drawable theDrawable = extractor.getDrawableResource(path);
						// Only BitmapDrawable resources are kept; a missing resource or any other
						// drawable type is skipped, so a pool can be smaller than its name list,
						// or empty.
						if (theDrawable != null && theDrawable instanceof BitmapDrawable) {
							final Bitmap maskBitmap = ((BitmapDrawable) theDrawable).getBitmap();
							iconBitmaps.add(maskBitmap);
						}
					}
				}
			}

			if (xmlParser.backgrounds != null && xmlParser.backgrounds.size() > 0) {
				if (previewBitmaps == null) {
					previewBitmaps = new ArrayList<>();
				} else {
					previewBitmaps.clear();
				}
				for (String path: xmlParser.backgrounds) {
					if (path != null && path.length() > 0) {
						Drawable theDrawable = extractor.getDrawableResource(path);
						if (theDrawable != null && theDrawable instanceof BitmapDrawable) {
							final Bitmap backBitmap = ((BitmapDrawable) theDrawable).getBitmap();
							previewBitmaps.add(backBitmap);
						}
					}
				}
			}

			if (xmlParser.foregrounds != null && xmlParser.foregrounds.size() > 0) {
				if (backgroundBitmaps == null) {
					backgroundBitmaps = new ArrayList<>();
				} else {
					backgroundBitmaps.clear();
				}
				for (String path: xmlParser.foregrounds) {
					if (path != null && path.length() > 0) {
						Drawable theDrawable = extractor.getDrawableResource(path);
						if (theDrawable != null && theDrawable instanceof BitmapDrawable) {
							final Bitmap topBitmap = ((BitmapDrawable) theDrawable).getBitmap();
							backgroundBitmaps.add(topBitmap);
						}
					}
				}
			}

			if (xmlParser.folders != null && xmlParser.folders.size() > 0) {
				if (overlayBitmaps == null) {
					overlayBitmaps = new ArrayList<>();
				} else {
					overlayBitmaps.clear();
				}
				for (String path: xmlParser.folders) {
					if (path != null && path.length() > 0) {
						Drawable theDrawable = extractor.getDrawableResource(path);
						if (theDrawable != null && theDrawable instanceof BitmapDrawable) {
							final Bitmap folderBitmap = ((BitmapDrawable) theDrawable).getBitmap();
							overlayBitmaps.add(folderBitmap);
						}
					}
				}
			}
			return true;
		}

		return false;
	}

	@Override
	public synchronized Bitmap getIconMask() {
		Bitmap rc = null;
			if (iconBitmaps != null && iconBitmaps.size() > 0) {
				final int size = iconBitmaps.size();
				// Math.random() lies in [0,1), so the index stays in range: with three entries a
				// draw of 0.7 gives (int) 2.1 = 2.
				final int index = (size > 1) ? (int) (size * Math.random()) : 0;
				rc = iconBitmaps.get(index);
				// The scaled copy replaces the original in the pool, so a later pick at the same
				// size needs no rescale; removing and appending moves it to the end of the list.
				if (lastWidth > 0 && lastHeight > 0
					 && (rc.getWidth() != lastWidth || rc.getHeight() != lastHeight)) {
					final Bitmap scaled = BitmapSizes.scaleBitmap(rc, lastWidth, lastHeight);
					synchronized (this) {
						iconBitmaps.remove(rc);
						iconBitmaps.add(scaled);
						rc = scaled;
					}
				}
			}
		return rc;
	}

	@Override
	public synchronized Bitmap getIconBack() {
		Bitmap rc = null;
			if (previewBitmaps != null && previewBitmaps.size() > 0) {
				final int size = previewBitmaps.size();
				// Same random pick and cache-on-rescale as getIconMask, over the background pool.
				final int index = (size > 1) ? (int) (size * Math.random()) : 0;
				rc = previewBitmaps.get(index);
				if (lastWidth > 0 && lastHeight > 0
					 && (rc.getWidth() != lastWidth || rc.getHeight() != lastHeight)) {
					final Bitmap scaled = BitmapSizes.scaleBitmap(rc, lastWidth, lastHeight);
					synchronized (this) {
						previewBitmaps.remove(rc);
						previewBitmaps.add(scaled);
						rc = scaled;
					}
				}
			}
		return rc;
	}

	@Override
	public synchronized Bitmap getIconTop() {
		Bitmap rc = null;
			if (backgroundBitmaps != null && backgroundBitmaps.size() > 0) {
				final int size = backgroundBitmaps.size();
				final int index = (size > 1) ? (int) (size * Math.random()) : 0;
				rc = backgroundBitmaps.get(index);
				if (lastWidth > 0 && lastHeight > 0
					 && (rc.getWidth() != lastWidth || rc.getHeight() != lastHeight)) {
					final Bitmap scaled = BitmapSizes.scaleBitmap(rc, lastWidth, lastHeight);
					synchronized (this) {
						backgroundBitmaps.remove(rc);
						backgroundBitmaps.add(scaled);
						rc = scaled;
					}
				}
			}
		return rc;
	}

	@Override
	public synchronized Bitmap getFolderIcon() {
		Bitmap rc = null;

			if (overlayBitmaps != null && overlayBitmaps.size() > 0) {
				final int size = overlayBitmaps.size();
				final int index = (size > 1) ? (int) (size * Math.random()) : 0;
				rc = overlayBitmaps.get(index);
				if (lastWidth > 0 && lastHeight > 0
					 && (rc.getWidth() != lastWidth || rc.getHeight() != lastHeight)) {
					final Bitmap scaled = BitmapSizes.scaleBitmap(rc, lastWidth, lastHeight);
					synchronized (this) {
						overlayBitmaps.remove(rc);
						overlayBitmaps.add(scaled);
						rc = scaled;
					}
				}
			}
	
		return rc;
	}

	@Override
	public Bitmap getComponentIcon(final ComponentName componentName) {
		Bitmap rc = null;
		if (componentIcons != null) {
			String drawableName = null;
			if (componentName != null) {
				// The lookup key is the flattened component, package and class joined by a slash.
				final String theString = componentName.flattenToString();
				drawableName = componentIcons.get(theString);
			}
			if (drawableName != null && !drawableName.isEmpty() && extractor != null) {
					// A bitmap resource is tried first; only when that yields null is the drawable
					// fetched and rendered into a bitmap.
					rc = extractor.getBitmapResource(drawableName);
					if (rc == null) {
						final Drawable dRC = extractor.getDrawableResource(drawableName);
						if (dRC != null) {
							rc = BitmapSizes.drawableToBitmap(dRC);
						}
					}
					// Scaled results are not cached, so every call at a differing size rescales
					// again.
					if (rc != null && (lastWidth > 0 && lastHeight > 0)
							 && (rc.getWidth() != lastWidth || rc.getHeight() != lastHeight)) {
					rc = BitmapSizes.scaleBitmap(rc, lastWidth, lastHeight);
				}
			}
		}
		return rc;
	}

	@Override
	public Bitmap getIconByName(final String drawableName) {
		Bitmap rc = null;
		if (!TextUtils.isEmpty(drawableName) && componentIcons != null) {
			int offset = 0;
			String dKey = null;
			if (drawableName.contains("shortcut")) {
				// the key lies between ':' and '#' (or the end of the string)
				offset = drawableName.indexOf(":") + 1;
				int offsetEnd = 0;
				if (drawableName.contains("#")) {
					offsetEnd = drawableName.indexOf("#");
				} else {
					offsetEnd = drawableName.length();
				}
				// offset is 0 when there is no ':', so such names yield no key, nor do names whose
				// '#' comes before the ':'. For "shortcut:abc#x" offset is 9 and offsetEnd 12,
				// giving the key "abc".
				if (offset < offsetEnd && offset > 0) {
					dKey = drawableName.substring(offset, offsetEnd);
				}
			
			}
			String dName = null;
			if (dKey != null) {
				dName = componentIcons.get(dKey);
			}		
			if (dName != null && dName.length() > 0) {
				rc = extractor.getBitmapResource(dName);
				if (rc == null) {
					final Drawable dRC = extractor.getDrawableResource(dName);
					if (dRC != null) {
						rc = BitmapSizes.drawableToBitmap(dRC);
					}
				}
				if (rc != null && (lastWidth > 0 && lastHeight > 0)
						&& (rc.getWidth() != lastWidth || rc.getHeight() != lastHeight)) {
					rc = BitmapSizes.scaleBitmap(rc, lastWidth, lastHeight);
				}
			}
		}
		return rc;
	}

	@Override
	public Bitmap getPreview() {
		if (componentIcons != null){
			// The wallpaper key names the theme wallpaper; getPreview decodes it as a bitmap while
			// openWallpaperStream opens the same resource as a raw stream.
			String preview = componentIcons.get("wallpaper");
			if (!TextUtils.isEmpty(preview) && extractor != null){
				return extractor.getBitmapResource(preview);
			}
		}
		return null;
	}
	
	@Override
	public InputStream openWallpaperStream() {
		if (componentIcons != null){
			String preview = componentIcons.get("wallpaper");
			if (!TextUtils.isEmpty(preview) && extractor != null){
				return extractor.getRawStream(preview);
			}
		}
		return null;
	}

	@Override
	public BaseIconComposer getScaler() {
		// Created once on first use with padding 0, so the composer keeps the scale current at
		// that moment and does not see later changes.
		if (scaler == null) {
			scaler = new MaskedIconComposer(0.0f, getScale());
		}
		return scaler;
	}
}

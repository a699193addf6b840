/*
 * Supplies icon bitmaps for launcher items, asking the theme's icon provider first and falling
 * back to a styled copy of the system default app icon. getIcon goes through lookupEntry, which
 * builds an entry the first time an intent URI is seen and caches it in entryCache. getIconForUser
 * lazily builds one fallback bitmap per UserKey into iconCache. getIcon and getIconForUser are
 * synchronized on the instance and share both maps. The constructor must read the launcher icon
 * density before building the default user's icon, because loadDrawable uses it.
 */
package net.obbenix.www.component;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.selmera.personalise.theme.IconProvider;
import com.selmera.personalise.theme.ThemeManager;

import java.util.HashMap;

import net.obbenix.www.IconSize;
import net.obbenix.www.user.IconStyler;
import net.obbenix.www.user.UserKey;

public class IconCache {

    private final Context context;
    private final IconStyler iconStyler;
    /**
     * Fallback bitmap per user; the constructor fills the default user's entry and getIconForUser
     * fills the rest on demand.
     */
    private final HashMap<UserKey, Bitmap> iconCache =
            new HashMap<UserKey, Bitmap>();
    /**
     * Entries are keyed by intent URI and are only ever added, never removed, within this class.
     */
    private final HashMap<CacheKey, CacheEntry> entryCache =
            new HashMap<CacheKey, CacheEntry>(50);
    private int launcherDensity;

    public IconCache(Context context) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        this.context = context;
        this.iconStyler = IconStyler.forContext(this.context);
        // Must be assigned before the createIcon call below, since loadDrawable reads this
        // density.
        this.launcherDensity = activityManager.getLauncherLargeIconDensity();

        final UserKey userKey = UserKey.getDefault();
        iconCache.put(userKey, createIcon(userKey));
    }

    /**
     * 得到图标
     */
    private Bitmap createIcon(UserKey userKey) {
        Drawable icon = getDefaultIcon();
        icon = iconStyler.styleIcon(icon, userKey);
        // Math.max guards drawables with no intrinsic size, which report -1; such a drawable
        // yields a 1×1 bitmap instead of a createBitmap failure on a non-positive size.
        Bitmap bitmap = Bitmap.createBitmap(
                Math.max(icon.getIntrinsicWidth(), 1),
                Math.max(icon.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        icon.draw(canvas);
        // Detaches the bitmap from the canvas once drawing is done.
        canvas.setBitmap(null);
        // 主题可替换默认图标
        Bitmap replaceBitmap = ThemeManager.getInstance(context).getIconProvider()
                .scaleBitmap(bitmap, IconSize.width, IconSize.height);
        // A theme-scaled bitmap wins; the unscaled drawn bitmap is used only when the provider
        // returns null.
        return replaceBitmap != null ? replaceBitmap : bitmap;
    }

    public Drawable getDefaultIcon() {
        return loadDrawable(Resources.getSystem(), android.R.mipmap.sym_def_app_icon);
    }

    private Drawable loadDrawable(Resources resources, int id) {
        Drawable drawable = null;
        try {
            // A missing resource is swallowed here so it takes the same null path as a null
            // result.
            drawable = resources.getDrawableForDensity(id, launcherDensity);
        } catch (Resources.NotFoundException e) {
            // ignore
        }
        if (drawable == null) {
            return getDefaultIcon();
        }
        return drawable;
    }

    public synchronized Bitmap getIcon(Intent intent) {
        if (intent == null) {
            /* 如果找不到 返回默认 */
            return getIconForUser(UserKey.getDefault());
        }
        // lookupEntry always returns a stored entry, creating one if needed, so no null check is
        // needed here.
        final CacheEntry entry = lookupEntry(intent);
        return entry.bitmap;
    }

    public synchronized Bitmap getIconForUser(UserKey userKey) {
        // The check-then-put runs while holding this object's lock, so createIcon runs once per
        // user key.
        if (!iconCache.containsKey(userKey)) {
            iconCache.put(userKey, createIcon(userKey));
        }
        return iconCache.get(userKey);
    }

    private CacheEntry lookupEntry(Intent intent) {
        // Because CacheKey compares URIs, two separately built intents with equal URIs share one
        // entry.
        CacheKey cacheKey = new CacheKey(intent);
        CacheEntry entry = entryCache.get(cacheKey);
        if (entry == null) {
            entry = new CacheEntry();
            entryCache.put(cacheKey, entry);
            final IconProvider iconProvider = ThemeManager.getInstance(context).getIconProvider();

            String iconKey = intent.toString();
            // For shortcut intents, the key becomes the text from "shortcut" up to the next space;
            // for example "... shortcut:phone flg=..." gives "shortcut:phone". With no space after
            // it, indexOf returns -1, the check fails and the full string is kept.
            if (iconKey.contains("shortcut")) {
                int scutStartPoi = iconKey.indexOf("shortcut");
                int scutEndPoi = iconKey.indexOf(" ", scutStartPoi);

                if (scutStartPoi >= 0 && scutStartPoi < scutEndPoi)
                    iconKey = iconKey.substring(scutStartPoi, scutEndPoi);
            }
            // An app's intent names its component, which the theme maps to the app's icon.
            entry.bitmap = intent.getComponent() != null
                    ? iconProvider.getComponentIcon(intent.getComponent(), IconSize.width, IconSize.height)
                    : iconProvider.getIconByName(iconKey, IconSize.width, IconSize.height);
            // The fallback is stored in the entry, so later lookups for this intent return it
            // without asking the theme again.
            if (entry.bitmap == null) {
                entry.bitmap = getIconForUser(UserKey.getDefault()); // fallback icon
            }
        }
        return entry;
    }

    private static class CacheEntry {
        public Bitmap bitmap;
    }

    private static class CacheKey {
        public Intent intent;

        CacheKey(Intent intent) {
            this.intent = intent;
        }

        /**
         * Intent does not override equals or hashCode, so keys compare the intents' URIs.
         */
        @Override
        public int hashCode() {
            // Hash and equality both use toUri(0), keeping them consistent for HashMap.
            return intent.toUri(0).hashCode();
        }

        @Override
        public boolean equals(Object o) {
            // Assumes the argument is a CacheKey; this map only ever compares keys of this type.
            return ((CacheKey) o).intent.toUri(0).equals(intent.toUri(0));
        }
    }
}

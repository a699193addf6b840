package android.app.wallpaper;

/**
 * Test-only stand-in: Robolectric 4.18.1's WallpaperManager shadow names this API-36 class in a
 * static field, and the sdk-35 android-all jar lacks it, so WallpaperManager cannot load without it.
 */
public final class WallpaperDescription {
}

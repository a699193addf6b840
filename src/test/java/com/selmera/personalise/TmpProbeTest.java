package com.selmera.personalise;

import com.selmera.personalise.theme.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TmpProbeTest {
	@Test
	public void probe() throws Exception {
		android.content.Context ctx = RuntimeEnvironment.getApplication();
		ThemePackageLoader l = new ThemePackageLoader(ctx, "/tmp/pt/net.obbenix.theme.fly.blue");
		System.out.println("PKG=" + l.getPackageName() + " RES=" + l.getResources());
		ThemeResourcesExtractor e = new ThemeResourcesExtractor(ctx, l);
		System.out.println("BMP=" + e.getBitmapResource("back") + " ASSET=" + (e.getAssets() == null ? null : e.getAssets().open("theme_config.xml")));
		ThemeResourcesExtractor own = new ThemeResourcesExtractor(ctx, "net.obbenix.www");
		System.out.println("OWN=" + own.getBitmapResource("icon_bg") + " ASSET=" + own.getAssets().open("theme_config.xml"));
		ThemeManager tm = ThemeManager.getInstance(ctx);
		android.graphics.Bitmap b = tm.getIconProvider().getIconByName("shortcut:phone", 48, 48);
		System.out.println("ICON=" + b + " " + (b == null ? "" : b.getWidth() + "x" + b.getHeight() + " corner=" + Integer.toHexString(b.getPixel(0,0)) + " edge=" + Integer.toHexString(b.getPixel(24,3)) + " c=" + Integer.toHexString(b.getPixel(24,24))));
	}
}

package com.selmera.personalise;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import standin.StandInServer;
import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@RunWith(RobolectricTestRunner.class)
public class TmpShotTest {
	static void shot(View v, String name) throws Exception {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		FileOutputStream out = new FileOutputStream("/tmp/pt/" + name + ".png");
		b.compress(Bitmap.CompressFormat.PNG, 100, out); out.close();
	}
	@Test
	public void shots() throws Exception {
		System.setProperty("standin.data", "/tmp/pt/data");
		StandInServer server = StandInServer.start(0);
		OnlineThemeFragmentTest.useServer(server.getUrl());
		final PersonalizeActivity store = Robolectric.buildActivity(PersonalizeActivity.class).setup().get();
		final GridView grid = (GridView) store.findViewById(R.id.grid_view);
		OnlineThemeFragmentTest.waitFor(() -> grid.getAdapter().getCount() == 7);
		OnlineThemeFragmentTest.waitFor(() -> false);
		shot(store.getWindow().getDecorView(), "store");
		store.findViewById(R.id.wallpaper_title).performClick();
		OnlineThemeFragmentTest.waitFor(() -> false);
		shot(store.getWindow().getDecorView(), "wallpapers");
		server.stop();
	}
}

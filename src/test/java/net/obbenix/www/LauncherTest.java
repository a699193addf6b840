package net.obbenix.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	static void installApps(String... packages) {
		ShadowPackageManager spm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		for (String pkg : packages) {
			ComponentName cn = new ComponentName(pkg, pkg + ".Main");
			spm.addActivityIfNotPresent(cn);
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			try {
				spm.addIntentFilterForActivity(cn, filter);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Test
	public void startShowsDockAndFirstPage() {
		installApps("com.example.zebra", "com.example.camera", "com.android.vending");
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		Workspace workspace = launcher.getWorkspace();
		System.out.println("pages " + workspace.getChildCount() + " current " + workspace.getCurrentPage()
				+ " dock " + launcher.getHotseat().getChildCount());
		for (int i = 0; i < workspace.getChildCount(); i++) {
			View p = workspace.getChildAt(i);
			System.out.println(" page " + i + " " + p.getClass().getSimpleName() + " children "
					+ (p instanceof CellLayout ? ((CellLayout) p).getChildCount() : -1));
			if (p instanceof CellLayout) {
				for (int j = 0; j < ((CellLayout) p).getChildCount(); j++) {
					View c = ((CellLayout) p).getChildAt(j);
					ItemInfo info = (ItemInfo) c.getTag();
					System.out.println("   " + c.getClass().getSimpleName() + " " + (info == null ? null : info.title + " " + info.cellX + "," + info.cellY + " " + info.spanX + "x" + info.spanY) + " " + c.getWidth() + "x" + c.getHeight() + " @" + c.getLeft() + "," + c.getTop());
				}
			}
		}
		assertTrue(launcher.getHotseat().getChildCount() > 0);
	}
}

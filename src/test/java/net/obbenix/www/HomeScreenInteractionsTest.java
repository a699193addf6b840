/*
 * Drives the launcher's home screen in Robolectric and checks what the user sees after page
 * effects, pinch gestures, the menu key, a grid change and screen cycling. Each test builds a
 * fresh Launcher through startLauncher, which installs two apps first so the pages have icons.
 * chooseEffect and drawHalfwayToNextPage are used together: the effect is picked in its own
 * activity while the launcher is paused and stopped, then a scrolled frame is drawn and the uses
 * of the effects' shared draw filter are counted. LauncherConfig.screenCycleEnabled is static
 * state, so tearDown puts it back after every test.
 */
package net.obbenix.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import net.obbenix.www.config.LauncherConfig;
import net.obbenix.www.effect.base.PageTransforms;
import net.obbenix.www.menu.MainMenuPopup;
import net.obbenix.www.preference.EffectActivity;
import net.obbenix.www.setting.SettingActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenInteractionsTest {

	@After
	public void tearDown() {
		// Resets the flag that screenCycleGoesFromTheLastPageToTheFirst turns on, so a later test
		// starts with cycling off.
		LauncherConfig.screenCycleEnabled = false;
	}

	/** Counts the draws made through the cell effects' shared draw filter. */
	static class EffectCanvas extends Canvas {
		/**
		 * Raised once per setDrawFilter call that passes PageTransforms.drawFilter itself,
		 * compared by reference, so an equal but different filter is not counted.
		 */
		int effectDraws;

		EffectCanvas(Bitmap bitmap) {
			super(bitmap);
		}

		@Override
		public void setDrawFilter(DrawFilter filter) {
			if (filter == PageTransforms.drawFilter) {
				effectDraws++;
			}
			super.setDrawFilter(filter);
		}
	}

	/**
	 * The apps are installed before the Launcher is built so its first load already finds them;
	 * setup drives the activity through create, start and resume.
	 */
	static ActivityController<Launcher> startLauncher() {
		LauncherTest.installApps("com.example.zebra", "com.example.camera");
		return Robolectric.buildActivity(Launcher.class).setup();
	}

	/** Taps the effect in the picker, which finishes, and returns home. */
	static void chooseEffect(ActivityController<Launcher> controller, String effect) {
		EffectActivity picker = Robolectric.buildActivity(EffectActivity.class).setup().get();
		// The grid is found by position, as the second child of the toolbar's parent, so a change
		// in that layout breaks this lookup.
		GridView grid = (GridView) ((ViewGroup) picker.findViewById(R.id.toolbar).getParent()).getChildAt(1);
		// The launcher is paused and stopped before the click and restarted afterwards, as when
		// the picker sits on top of it, so the choice is picked up when home resumes.
		controller.pause().stop();
		// The effect must be one of transition_effect_values; its index there is the grid position
		// clicked, and indexOf gives -1 for any other string.
		int position = Arrays.asList(picker.getResources().getStringArray(R.array.transition_effect_values)).indexOf(effect);
		grid.performItemClick(grid, position, position);
		// The picker must finish itself after a tap.
		assertTrue(picker.isFinishing());
		controller.restart().start().resume();
	}

	static int drawHalfwayToNextPage(Workspace workspace) {
		// Scrolls to currentPage * width - width / 2, half a page left of the current page: with
		// width 720 on page 2 that is 1440 - 360 = 1080, midway between pages 1 and 2, and on page
		// 0 it is -360.
		workspace.scrollTo(workspace.getCurrentPage() * workspace.getWidth() - workspace.getWidth() / 2, 0);
		// The workspace's parent is drawn into a bitmap the workspace's size, and the count of
		// draws through the effect filter is returned.
		EffectCanvas canvas = new EffectCanvas(Bitmap.createBitmap(workspace.getWidth(), workspace.getHeight(),
				Bitmap.Config.ARGB_8888));
		((View) workspace.getParent()).draw(canvas);
		return canvas.effectDraws;
	}

	@Test
	public void chosenEffectDrawsThePagesWhileScrolling() {
		ActivityController<Launcher> controller = startLauncher();
		Launcher launcher = controller.get();

		// Any count above zero passes for the cylinder effect; with "none" the filter must not be
		// used at all.
		chooseEffect(controller, "3D_Cylinder");
		assertTrue(drawHalfwayToNextPage(launcher.getWorkspace()) > 0);

		chooseEffect(controller, "none");
		assertEquals(0, drawHalfwayToNextPage(launcher.getWorkspace()));
	}

	@Test
	public void pinchInDoesItsDefaultAction() {
		Launcher launcher = startLauncher().get();
		View layer = launcher.findViewById(R.id.gesture_layout);
		long t = SystemClock.uptimeMillis();
		// Two pointers; the second gets id 1 so the two are told apart.
		MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		props[1].id = 1;
		// The fingers start 280 px apart (x 20 and 300) and end 60 px apart (x 130 and 190) on the
		// same row, which makes the pinch-in.
		MotionEvent.PointerCoords[] far = {coords(20, 300), coords(300, 300)};
		MotionEvent.PointerCoords[] near = {coords(130, 300), coords(190, 300)};

		// The first finger goes down alone: far holds both points, but with a count of 1 only the
		// first is read.
		layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, props, far, 0, 0, 1, 1, 0, 0, 0, 0));
		// The pointer index goes in the bits from 8 up of the action, so (1 << 8) marks pointer 1
		// as the one going down, and the count rises to 2.
		layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 2, props, far, 0, 0, 1, 1, 0, 0, 0, 0));
		layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 2, props, near, 0, 0, 1, 1, 0, 0, 0, 0));

		// The test expects the pinch-in to show the settings menu.
		assertTrue(launcher.getSettingsMenu().isShowing());
	}

	@Test
	public void threeFingerPinchDoesNotAlsoSwipeAtTheLastLift() {
		Launcher launcher = startLauncher().get();
		View layer = launcher.findViewById(R.id.gesture_layout);
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties(),
				new MotionEvent.PointerProperties()};
		props[1].id = 1;
		props[2].id = 2;
		// The first two fingers start 310 px apart vertically (y 330 and 20) and close to 10 px (y
		// 180 and 170); the third stays put at (60, 200).
		MotionEvent.PointerCoords[] far = {coords(160, 330), coords(160, 20), coords(60, 200)};
		MotionEvent.PointerCoords[] near = {coords(160, 180), coords(160, 170), coords(60, 200)};

		layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, props, far, 0, 0, 1, 1, 0, 0, 0, 0));
		layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 2, props, far, 0, 0, 1, 1, 0, 0, 0, 0));
		layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_POINTER_DOWN | (2 << 8), 3, props, far, 0, 0, 1, 1, 0, 0, 0, 0));
		// All three fingers move in one MOVE event.
		layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 3, props, near, 0, 0, 1, 1, 0, 0, 0, 0));
		// Fingers lift in reverse order; each POINTER_UP still counts the lifting finger, so the
		// count drops from 3 to 2 only in the next event.
		layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_POINTER_UP | (2 << 8), 3, props, near, 0, 0, 1, 1, 0, 0, 0, 0));
		layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_POINTER_UP | (1 << 8), 2, props, near, 0, 0, 1, 1, 0, 0, 0, 0));
		layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 1, props, near, 0, 0, 1, 1, 0, 0, 0, 0));

		assertTrue(launcher.getSettingsMenu().isShowing());
		// No activity may be started once the last finger lifts, so the pinch is not also taken as
		// a swipe.
		assertEquals(null, shadowOf(launcher).getNextStartedActivity());
	}

	/**
	 * Only x and y are set; every other field keeps its default.
	 */
	static MotionEvent.PointerCoords coords(float x, float y) {
		MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
		c.x = x;
		c.y = y;
		return c;
	}

	@Test
	public void menuKeyShowsSixItemsOverADimmedHome() {
		Launcher launcher = startLauncher().get();

		launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));

		MainMenuPopup menu = launcher.getSettingsMenu();
		assertTrue(menu.isShowing());
		assertTrue(launcher.findViewById(R.id.menu_dim).isShown());
		// Each of the six items must show a non-empty label inside the popup's contentView.
		int[] items = {R.id.rl_themes, R.id.rl_effects, R.id.rl_widgets, R.id.rl_feedback, R.id.rl_launcher_setting,
				R.id.rl_system_setting};
		for (int id : items) {
			assertTrue(((TextView) menu.contentView.findViewById(id)).getText().length() > 0);
		}
		// Tapping the effects item must start EffectActivity and close both the popup and the dim
		// layer.
		menu.contentView.findViewById(R.id.rl_effects).performClick();
		assertEquals(EffectActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		assertFalse(menu.isShowing());
		assertFalse(launcher.findViewById(R.id.menu_dim).isShown());
	}

	@Test
	public void grid5x6ShowsFiveColumnsSixRowsAndKeepsEveryItem() {
		ActivityController<Launcher> controller = startLauncher();
		Launcher launcher = controller.get();
		// Item count before the grid changes; the change must neither drop nor add workspace
		// items.
		int items = LauncherModel.workspaceItems.size();

		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Runs the queued fragment transaction so the "Setting" fragment can be found by tag right
		// away.
		settings.getFragmentManager().executePendingTransactions();
		ListPreference grid = (ListPreference) ((PreferenceFragment) settings.getFragmentManager()
				.findFragmentByTag("Setting")).findPreference(launcher.getString(R.string.preference_key_grid));
		controller.pause().stop();
		// ListPreference.setValue does not call the change listener, so the test calls it by hand
		// first and then stores the value, as picking an entry would.
		grid.getOnPreferenceChangeListener().onPreferenceChange(grid, "grid5x6");
		grid.setValue("grid5x6");
		controller.restart().start().resume();

		CellLayout page = launcher.getWorkspace().getCurrentCellLayout();
		assertEquals(5, page.getCountX());
		assertEquals(6, page.getCountY());
		assertEquals(items, LauncherModel.workspaceItems.size());
		for (ItemInfo item : LauncherModel.workspaceItems) {
			// Each item must end within 5 columns and 6 rows: an item at cellX 3 with spanX 2 ends
			// at 5 and fits, one at cellX 4 would not.
			assertTrue(item.cellX + item.spanX <= 5 && item.cellY + item.spanY <= 6);
		}
	}

	@Test
	public void screenCycleGoesFromTheLastPageToTheFirst() {
		Workspace workspace = startLauncher().get().getWorkspace();
		int last = workspace.getChildCount() - 1;
		workspace.snapToPage(last);

		// Snapping past the last page is refused while cycling is off, so the page stays at last.
		workspace.snapToPage(last + 1);
		assertEquals(last, workspace.getCurrentPage());

		LauncherConfig.screenCycleEnabled = true;
		// With cycling on, the same request wraps round to page 0.
		workspace.snapToPage(last + 1);
		assertEquals(0, workspace.getCurrentPage());
	}
}

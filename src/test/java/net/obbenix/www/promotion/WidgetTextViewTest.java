/*
 * Sets a theme colour through ThemeColors before the launcher starts and checks that the clock
 * widget's time text uses exactly that colour.
 */
package net.obbenix.www.promotion;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.obbenix.resources.ThemeColors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.obbenix.www.Launcher;
import net.obbenix.www.LauncherTest;
import net.obbenix.www.R;

@RunWith(RobolectricTestRunner.class)
public class WidgetTextViewTest {

	@Test
	public void clockTakesTheLauncherColourWhenTheThemeHasNoWidgetColour() {
		// The colour is set before the activity is built, so the widget can read it when it is
		// first inflated.
		ThemeColors.setThemeColor(RuntimeEnvironment.getApplication(), 0xFF123456);
		LauncherTest.installApps("com.example.mail"); // a phone holds at least one app
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		TextView time = (TextView) launcher.getWidgetFactory().getWidget("shortcut:deskclock").getView()
				.findViewById(R.id.widget_clock);
		assertEquals(0xFF123456, time.getCurrentTextColor());
	}
}

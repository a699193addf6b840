package net.obbenix.www.youtobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;

import net.obbenix.www.Launcher;
import net.obbenix.www.R;
import net.obbenix.www.remote.StandIn;
import net.obbenix.www.service.BusProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class YouTubeLayoutTest {

	@Test
	public void leftScreenListsVideosAndWarnsOffWifi() throws Exception {
		StandInServer server = StandIn.start();
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		YouTubeLayout page = (YouTubeLayout) ((ViewGroup) launcher.getWorkspace().getChildAt(0)).getChildAt(0);
		// what the workspace posts when the left page is shown
		BusProvider.getBus().post(new YouTubePageEvent());
		final ListView list = (ListView) page.findViewById(R.id.you_to_be_list);
		StandIn.waitFor(() -> list.getAdapter().getCount() > 0);
		server.stop();
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("First video", ((VideoItem) list.getAdapter().getItem(0)).title);

		list.performItemClick(null, 0, 0);
		launcher.getFragmentManager().executePendingTransactions();
		assertTrue(launcher.getFragmentManager().findFragmentByTag("dialog") instanceof WifiWarningDialog);
	}
}

package net.obbenix.www.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;

import net.obbenix.www.Launcher;
import net.obbenix.www.cache.HttpCallback;
import net.obbenix.www.contans.bean.CardBean;
import net.obbenix.www.contans.bean.KeyWordBean;
import net.obbenix.www.contans.bean.Popularbean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RemoteLoadersTest {

	@Test
	public void articleLoaderGivesPages() throws Exception {
		StandInServer server = StandIn.start();
		Robolectric.buildActivity(Launcher.class).setup();
		List<CardBean> first = new ArticleLoader().getData(5, 0);
		List<CardBean> second = new ArticleLoader().getData(5, 5);
		server.stop();
		assertFalse(first.isEmpty());
		assertFalse(second.isEmpty());
		assertNotEquals(((Popularbean) first.get(0)).getArticleId(), ((Popularbean) second.get(0)).getArticleId());
	}

	@Test
	public void keyWordLoaderCachesTheKeywords() throws Exception {
		StandInServer server = StandIn.start();
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		final List<List<KeyWordBean>> answers = new ArrayList<>();
		HttpCallback<List<KeyWordBean>> callback = new HttpCallback<List<KeyWordBean>>() {
			public void onFailure(Call call, Exception e) {
			}

			public void onResponse(List<KeyWordBean> response) {
				answers.add(response);
			}
		};
		new KeyWordLoader().requestAsync(callback, launcher);
		StandIn.waitFor(() -> answers.size() == 1);
		server.stop();
		new KeyWordLoader().requestAsync(callback, launcher);
		StandIn.waitFor(() -> answers.size() == 2);
		assertEquals(15, answers.get(1).size());
		assertEquals(answers.get(0).get(0).getKeyword(), answers.get(1).get(0).getKeyword());
	}
}

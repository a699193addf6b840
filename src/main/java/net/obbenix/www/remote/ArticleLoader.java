/*
 * Loads a page of news articles for the configured country and returns them as card beans. getData
 * builds the articles URL from limit, an optional offset and the country. It then runs the GET
 * synchronously, parses the list and strips duplicates with removeDuplicates. On an empty body or
 * an IOException it returns an empty list rather than null.
 */
package net.obbenix.www.remote;

import android.text.TextUtils;

import com.network.http.client.HttpRequestBuilder;
import com.obbenix.library.RequestSigner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.obbenix.www.config.LauncherConfig;
import net.obbenix.www.contans.bean.CardBean;
import net.obbenix.www.contans.bean.Popularbean;
import net.obbenix.www.parser.ResponseParser;
import net.obbenix.www.cache.AsyncRequest;

/**
 * @Description 获取文章列表
 */

public class ArticleLoader extends AsyncRequest<List<CardBean>> {

	public List<CardBean> getData(Object... params) {
		String url = "";

		int limit = (Integer) params[0];
		int skip = (Integer) params[1];
		List cardBeans = new ArrayList();

		String sCountry = LauncherConfig.getInstance().getCountry();

		// A country of cn, in any letter case, is requested as US. An empty country is sent
		// unchanged.
		if (!TextUtils.isEmpty(sCountry) && sCountry.toLowerCase().equals("cn")) {
			sCountry = "US";
		}
		// The offset is added only for a positive skip. For example, limit 20 and skip 0 asks for
		// the first 20 articles with no offset parameter.
		if (skip > 0) {
			url = RequestSigner.getServer("news_server_url", "http://api.hubii.com") + "/articles" + "?limit=" + String.valueOf(limit) + "&offset=" + String.valueOf(skip)
					+ "&country=" + sCountry;
		} else {
			url = RequestSigner.getServer("news_server_url", "http://api.hubii.com") + "/articles" + "?limit=" + String.valueOf(limit) + "&country=" + sCountry;
		}

				try {
					String result=HttpRequestBuilder.get().
							url(url).
							build().
							readTimeOut(8000L).
							writeTimeOut(8000L).
							connTimeOut(8000L).
							executeSync().
							body().
							string();

					if (!TextUtils.isEmpty(result)) {
							List<Popularbean> contents = ResponseParser.parsePopularList(result);

						if (contents != null) {
							List<Popularbean> beans = removeDuplicates(contents);

							if (beans != null && beans.size() > 0) {
								cardBeans.addAll(beans);
							}

						}
					}
				} catch (IOException e) {
					e.printStackTrace();

				}

		return cardBeans;
	}

	/**
	 * Keeps the first of each set of equal elements, in their original order, using Popularbean's
	 * equals and hashCode. It rewrites the given list in place and returns that same object, so
	 * [a, b, a, c] becomes [a, b, c].
	 */
	public static List<Popularbean> removeDuplicates(List<Popularbean> list) {

		Set<Popularbean> set = new LinkedHashSet<Popularbean>();
		set.addAll(list);
		list.clear();
		list.addAll(set);
		return list;

	}

}

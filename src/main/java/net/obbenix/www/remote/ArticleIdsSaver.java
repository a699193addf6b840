/*
 * Fetches the publications for a given id string from the news server and stores each one not yet
 * in the local database. getData runs the GET synchronously, parses the body with
 * ResponseParser.parseArticleIds, then checks each bean by keyId before saving. The database is
 * the only output, so the method returns null.
 */
package net.obbenix.www.remote;

import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.network.http.client.HttpRequestBuilder;
import com.obbenix.library.RequestSigner;

import java.io.IOException;
import java.util.List;

import net.obbenix.www.Launcher;
import net.obbenix.www.contans.bean.ArticlesIdsBean;
import net.obbenix.www.parser.ResponseParser;
import net.obbenix.www.cache.AsyncRequest;

/**
 * @Description 获取文章id列表的文章
 */

public class ArticleIdsSaver extends AsyncRequest<List<ArticlesIdsBean>> {

    public ArticleIdsSaver() {
    }

    public List<ArticlesIdsBean> getData(Object... params) {
        // params[0] must be a String. It is appended to the query as it stands.
        String articleIds = (String) params[0];

        String url = RequestSigner.getServer("news_server_url", "http://api.hubii.com") + "/publications?info=0" + "&ids=" + articleIds;
        try {
            String result = HttpRequestBuilder.get().
                    url(url).
                    build().
                    executeSync().
                    body().
                    string();

            if (!TextUtils.isEmpty(result)) {
                List<ArticlesIdsBean> contents = ResponseParser.parseArticleIds(result);

                if (contents != null && contents.size() > 0) {
                    for (ArticlesIdsBean articlesIdsBean : contents) {

                        try {
                            // A bean is saved only when no row with its keyId exists yet, so an
                            // existing row is never overwritten here.
                            ArticlesIdsBean articlesIdsTemp = DbUtils.create(Launcher.getInstance()).findFirst(Selector.from(ArticlesIdsBean.class).where("keyId", "=", articlesIdsBean.getKeyId()));

                            if (articlesIdsTemp == null) {
                                DbUtils.create(Launcher.getInstance()).saveOrUpdate(articlesIdsBean);
                            }
                        } catch (DbException e) {
                            // A database error on one bean is printed and the loop moves on to the
                            // next bean.
                            System.out.print("error");
                        }
                    }
                }

            }
        } catch (IOException e) {

            e.printStackTrace();
        }

        return null;
    }
}

/*
 * Turns server JSON strings into beans: update info, popular articles, keywords, publication
 * records and a country code. Each parser catches every exception itself and returns null, an
 * empty or partly built list, or an empty string instead of throwing. parsePopularList alone
 * reaches other parts of the app: it looks up publication names in the local database and passes
 * ids it cannot find to TaskLauncher.
 */
package net.obbenix.www.parser;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import java.util.ArrayList;
import java.util.List;

import net.obbenix.www.Launcher;
import net.obbenix.www.contans.bean.ArticlesIdsBean;
import net.obbenix.www.contans.bean.KeyWordBean;
import net.obbenix.www.contans.bean.Popularbean;
import net.obbenix.www.contans.bean.UpdateInfo;
import net.obbenix.www.helper.JsonSerializer;
import net.obbenix.www.service.TaskLauncher;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析服务器返回的json
 */
public class ResponseParser {

    /**
     * 解析更新消息
     */
    public static UpdateInfo parseUpdateInfo(String json) {
	// Returns null when "error" is not "0", and also on any parse failure, including a missing
	// "error" or "data" key.
	UpdateInfo updateInfo = null;
	try {
	    JSONObject itemObject = new JSONObject(json);

	    String error = itemObject.get("error").toString();
	    if (!"0".equals(error)) {
		return null;
	    }

	    updateInfo = new UpdateInfo();
	    // "data" is read through toString and re-parsed, so it may be a nested object or a string
	    // holding JSON.
	    String nodeData = itemObject.get("data").toString();
	    /** 解析 data */
	    JSONObject itemData = new JSONObject(nodeData);

	    // Absent keys keep these defaults: -1 for numbers and an empty string for text.
	    int id = -1;
	    int appid = -1;
	    String app_name = "";
	    String package_name = "";
	    String version_name = "";
	    int version = -1;
	    String phone_model = "";
	    String apk_url = "";
	    String update_log = "";
	    String update_writer = "";
	    String md5 = "";
	    String apk_name = "";
	    long target_size = -1;

	    if (itemData.has("id")) {
		id = itemData.getInt("id");
	    }
	    if (itemData.has("appid")) {
		appid = itemData.getInt("appid");
	    }
	    if (itemData.has("app_name")) {
		app_name = itemData.getString("app_name");
	    }
	    if (itemData.has("package_name")) {
		package_name = itemData.getString("package_name");
	    }
	    if (itemData.has("version_name")) {
		version_name = itemData.getString("version_name");
	    }
	    if (itemData.has("version")) {
		version = itemData.getInt("version");
	    }
	    if (itemData.has("phone_model")) {
		phone_model = itemData.getString("phone_model");
	    }
	    if (itemData.has("apk_url")) {
		apk_url = itemData.getString("apk_url");
	    }
	    if (itemData.has("update_log")) {
		update_log = itemData.getString("update_log");
	    }
	    if (itemData.has("update_writer")) {
		update_writer = itemData.getString("update_writer");
	    }
	    if (itemData.has("md5")) {
		md5 = itemData.getString("md5");
	    }
	    if (itemData.has("apk_name")) {
		apk_name = itemData.getString("apk_name");
	    }
	    if (itemData.has("target_size")) {
		target_size = itemData.getLong("target_size");
	    }

	    updateInfo.setId(id);
	    updateInfo.setAppid(appid);
	    updateInfo.setApp_name(app_name);
	    updateInfo.setPackage_name(package_name);
	    updateInfo.setVersion_name(version_name);
	    updateInfo.setVersion(version);
	    updateInfo.setPhone_model(phone_model);
	    updateInfo.setApk_url(apk_url);
	    updateInfo.setUpdate_log(update_log);
	    updateInfo.setUpdate_writer(update_writer);
	    updateInfo.setMd5(md5);
	    updateInfo.setTarget_size(target_size);
	    updateInfo.setApk_name(apk_name);

	} catch (Exception e) {
	    updateInfo = null;
	}
	return updateInfo;
    }

    /**
     * 分析服务器返回的热门文章列表
     */
    public static List<Popularbean> parsePopularList(String json) {
	// Null for an empty array or any parse error; otherwise one bean per element, in array order.
	List<Popularbean> beans = null;
	try {
	    JSONArray array = new JSONArray(json);

	    if (array != null && array.length() > 0) {
		beans = new ArrayList<Popularbean>();

		// Collects publication ids with no local record, without duplicates, so each is passed on
		// once per call.
		List<String> publicationIds = new ArrayList<String>();
		JSONObject object;
		for (int i = 0; i < array.length(); i++) {
		    object = array.getJSONObject(i);
		    Popularbean bean = new Popularbean();

		    String ArticleId;
		    if (object.has("ArticleId")) {
			ArticleId = object.getString("ArticleId");
		    } else {
			ArticleId = "";
		    }
		    bean.setArticleId(ArticleId);

		    String Header;
		    if (object.has("Header")) {
			Header = object.getString("Header");
		    } else {
			Header = "";
		    }
		    bean.setHeader(Header);

		    String CategoryClass;
		    if (object.has("CategoryClass")) {
			CategoryClass = object.getString("CategoryClass");
		    } else {
			CategoryClass = "";
		    }
		    bean.setCategoryClass(CategoryClass);

		    String PublicationId;
		    if (object.has("PublicationId")) {
			PublicationId = object.getString("PublicationId");
		    } else {
			PublicationId = "";
		    }
		    bean.setPublicationId(PublicationId);

		    // Queries the local database once per item, matching keyId to the item's
		    // PublicationId.
		    ArticlesIdsBean idBean = DbUtils.create(Launcher.getInstance()).findFirst(Selector.from(ArticlesIdsBean.class).where("keyId", "=", bean.getPublicationId()));
		    // A match fills in the publication name from the local record; otherwise the id is
		    // queued for dispatch below.
		    if (idBean != null) {
			bean.setPublicationName(idBean.getName());
		    } else {
			if (!publicationIds.contains(bean.getPublicationId())) {
			    publicationIds.add(bean.getPublicationId());
			}
		    }

		    String Published;
		    if (object.has("Published")) {
			Published = object.getString("Published");
		    } else {
			Published = "";
		    }
		    bean.setPublished(Published);

		    String Excerpt;
		    if (object.has("Excerpt")) {
			Excerpt = object.getString("Excerpt");
		    } else {
			Excerpt = "";
		    }
		    bean.setExcerpt(Excerpt);

		    JSONObject objectImage;
		    if (object.has("Image")) {
			objectImage = object.getJSONObject("Image");
		    } else {
			objectImage = null;
		    }

		    // Without an Image object, url, width and height are left as the bean holds them.
		    if (objectImage != null) {
			String url;
			if (objectImage.has("url")) {
			    url = objectImage.getString("url");
			} else {
			    url = "";
			}
			bean.setUrl(url);

			int width = -1;
			if (objectImage.has("width")) {
			    width = objectImage.getInt("width");
			}
			bean.setWidth(width);

			int height = -1;
			if (objectImage.has("height")) {
			    height = objectImage.getInt("height");
			}
			bean.setHeight(height);

		    }

		    // Item type 0 marks images wider than 240: width 300 gives 0, while 240 or the default
		    // -1 gives 1.
		    if (bean.getWidth() != -1 && bean.getWidth() > 240) {
			bean.setItemType(0);
		    } else {
			bean.setItemType(1);
		    }
		    beans.add(bean);
		}

		if (publicationIds != null && publicationIds.size() > 0) {
		    // Any unknown ids are joined by JsonSerializer and handed to TaskLauncher.dispatch
		    // with 5; clearing afterwards empties the local list.
		    TaskLauncher.dispatch(5, JsonSerializer.join(publicationIds));
		    publicationIds.clear();
		}
	    }

	} catch (Exception ex) {
	    // Any failure, including a bad element or a database error, discards the beans parsed so
	    // far.
	    ex.printStackTrace();
	    beans = null;
	}
	return beans;
    }

    /**
     * 解析关键字
     */
    public static List<KeyWordBean> parseKeyWords(String json) {
	// Returns the list only when "error" is "0" and "data" is a non-empty array; otherwise null.
	List<KeyWordBean> beans = new ArrayList<KeyWordBean>();
	try {
	    JSONObject jsonObject = new JSONObject(json);

	    String error = jsonObject.get("error").toString();
	    if ("0".equals(error)) {
		JSONArray array = jsonObject.getJSONArray("data");
		if (array != null && array.length() > 0) {
		    JSONObject object;
		    String keyword;
		    String url;
		    for (int i = 0; i < array.length(); i++) {
			object = array.getJSONObject(i);

			// keyword and url are required here: a missing one throws, and the catch below turns
			// the whole result into null.
			keyword = object.getString("keyword");
			url = object.getString("url");
			KeyWordBean bean = new KeyWordBean();
			bean.setKeyword(keyword);
			bean.setUrl(url);

			beans.add(bean);
		    }
		    return beans;
		}
	    }

	} catch (Exception ex) {
	}
	return null;
    }

    /**
     * 解析ArticleIds
     */
    public static List<ArticlesIdsBean> parseArticleIds(String json) {
	// Missing keys become empty strings; an empty array yields an empty list.
	List<ArticlesIdsBean> beans = new ArrayList<ArticlesIdsBean>();
	try {
	    JSONArray array = new JSONArray(json);

	    if (array != null && array.length() > 0) {

		JSONObject object;
		for (int i = 0; i < array.length(); i++) {
		    object = array.getJSONObject(i);

		    String id;
		    if (object.has("id")) {
			id = object.getString("id");
		    } else {
			id = "";
		    }
		    String name;
		    if (object.has("Name")) {
			name = object.getString("Name");
		    } else {
			name = "";
		    }

		    String description;
		    if (object.has("Description")) {
			description = object.getString("Description");
		    } else {
			description = "";
		    }
		    String url;
		    if (object.has("URL")) {
			url = object.getString("URL");
		    } else {
			url = "";
		    }
		    String logoURL;
		    if (object.has("LogoURL")) {
			logoURL = object.getString("LogoURL");
		    } else {
			logoURL = "";
		    }
		    ArticlesIdsBean bean = new ArticlesIdsBean();
		    bean.setKeyId(id);
		    bean.setName(name);
		    bean.setDescription(description);
		    bean.setURL(url);
		    bean.setLogoURL(logoURL);
		    beans.add(bean);
		}
		return beans;
	    }
	} catch (Exception e) {
	}
	// After a failure mid-array the items parsed before it are still returned, so callers may get
	// a partial list.
	return beans;
    }

    /**
     * 解析国家
     */
    public static String parseCountry(String json) {
	// Returns an empty string when "error" is not "0", on any parse error, or when no country is
	// given.
	String country = "";
	try {
	    JSONObject jsonObject = new JSONObject(json);

	    String error = jsonObject.get("error").toString();
	    if ("0".equals(error)) {
		String nodeData = jsonObject.get("data").toString();
		if (nodeData != null) {
		    /** 解析 data */
		    JSONObject itemData = new JSONObject(nodeData);

		    if (itemData.has("country")) {
			country = itemData.getString("country");
		    } else {
			country = "";
		    }
		    // The value "IANA" is treated as no country.
		    if (country.equals("IANA")) {
			country = "";
		    }
		}
	    }
	} catch (Exception e) {
	    country = "";
	}
	return country;
    }

}

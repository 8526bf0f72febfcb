/*
 * Builds the request parameters for each server call as Param maps, in a fixed key order. Methods
 * returning Param leave serialization to the caller; methods returning String turn the map into
 * JSON with one shared Gson instance. Several public methods share another's body, so changing one
 * changes the keys sent by all of them. Numbers such as page numbers and item ids are sent as
 * strings, and the JSON list helpers default to a page size of 10.
 */
package com.cyrano.fhfx.info.params;

import com.google.gson.Gson;

/**
 * 各接口的 param 参数
 */
public class ParamsFactory {
	/**
	 * Gson instances are thread-safe, so one static instance serves all calls.
	 */
	private static final Gson GSON = new Gson();
	/**
	 * Kept as a string so it serializes as "10", like the other values.
	 */
	private static final String PAGE_SIZE = "10";

	/**
	 * Keys come out in insertion order because Param is a LinkedHashMap, e.g.
	 * {"platform":"android"}.
	 */
	private static String json(Param param) {
		return GSON.toJson(param);
	}

	public static String getAppConfig() {
		return json(new Param().with("platform", "android"));
	}

	/**
	 * Returns the map so callers can add keys before serializing.
	 */
	public static Param getModuleAppVersion(String versionNum) {
		return new Param().with("platform", "android").with("version_num", versionNum);
	}

	public static Param getMagaizneInfo(String lastestId) {
		return new Param().with("item_id", lastestId);
	}

	/**
	 * Same map as getMagaizneInfo; both send only item_id.
	 */
	public static Param getMagazineArticlesListparamInfo(String lastestId) {
		return new Param().with("item_id", lastestId);
	}

	/**
	 * The magazineId argument goes out under the resource_id key.
	 */
	public static Param getMagazineSubscribe(String userId, String resourceType, String subscribeType, String magazineId, String status) {
		return new Param().with("user_id", userId).with("resource_type", resourceType).with("subscribe_type", subscribeType)
				.with("resource_id", magazineId).with("status", status);
	}

	/**
	 * Cancel and check requests send identical user_id and resource_id maps.
	 */
	public static Param getCancleSubscribe(String userId, String magazineId) {
		return new Param().with("user_id", userId).with("resource_id", magazineId);
	}

	public static Param getMagazineSubscribeCheck(String userId, String magazineId) {
		return new Param().with("user_id", userId).with("resource_id", magazineId);
	}

	public static Param getMagazineList(String columnId, String page) {
		return new Param().with("column_id", columnId).with("page", page);
	}

	public static Param getNewsPaperAllArticles(String itemId) {
		return new Param().with("item_id", itemId);
	}

	/**
	 * Adds item_id after user_id, e.g. ("u1", "i9") gives {"user_id":"u1","item_id":"i9"}.
	 */
	public static Param getNewsHistoryPaperParam(String userId, String historyItemId) {
		return getNewsPaperParam(userId).with("item_id", historyItemId);
	}

	public static Param getNewsPaperParam(String userId) {
		return new Param().with("user_id", userId);
	}

	public static Param newspaper_support(String magazineArticleId, String pageId, String isPdf, String isArticle) {
		return new Param().with("magazine_article_id", magazineArticleId).with("page_id", pageId).with("is_pdf", isPdf)
				.with("is_article", isArticle);
	}

	/**
	 * Starts from newspaper_support and adds user_id last, so the JSON has five keys in that
	 * order.
	 */
	public static String newspaper_supportapi(String magazineArticleId, String pageId, String isPdf, String isArticle, String userId) {
		return json(newspaper_support(magazineArticleId, pageId, isPdf, isArticle).with("user_id", userId));
	}

	/**
	 * Fixes is_pdf to "1", is_article to "0" and magazine_article_id to an empty string; e.g. page
	 * "7" gives {"magazine_article_id":"","page_id":"7","is_pdf":"1","is_article":"0"}.
	 */
	public static String getNewspaperSupport(String pageId) {
		return json(newspaper_support("", pageId, "1", "0"));
	}

	public static String dynamic_supportapi(String articleId, String userId) {
		return json(new Param().with("article_id", articleId).with("user_id", userId));
	}

	public static String getArticleCollectsCheck(String userId, String articleId) {
		return json(new Param().with("user_id", userId).with("article_id", articleId));
	}

	/**
	 * This and the collect and cancel-collect variants below all delegate to
	 * getArticleCollectsCheck, so they send the same user_id and article_id JSON.
	 */
	public static String getArticleCollectsCheck_dynamic(String userId, String articleId) {
		return getArticleCollectsCheck(userId, articleId);
	}

	public static String getMagazineCollection(String userId, String articleId) {
		return getArticleCollectsCheck(userId, articleId);
	}

	public static String getMagazineCollection_dynamic(String userId, String articleId) {
		return getArticleCollectsCheck(userId, articleId);
	}

	public static String getMagazinecancleCollection(String userId, String articleId) {
		return getArticleCollectsCheck(userId, articleId);
	}

	public static String getMagazinecancleCollection_dynamic(String userId, String articleId) {
		return getArticleCollectsCheck(userId, articleId);
	}

	public static String getWriteInCommentApi(String userId, String articleId, String content) {
		return json(new Param().with("user_id", userId).with("article_id", articleId).with("content", content));
	}

	/**
	 * The page is sent as a string, e.g. 2 becomes "2"; page_size comes from the caller, not
	 * PAGE_SIZE.
	 */
	public static String getArticleCommentApi(String articleId, int pageNumber, String pageSize) {
		return json(new Param().with("article_id", articleId).with("page", String.valueOf(pageNumber)).with("page_size", pageSize));
	}

	/**
	 * Fills page_size from PAGE_SIZE and sends the page under page_num rather than page.
	 */
	public static String getHybListInfo(String userId, int pageNumber) {
		return json(getHybListInfo(userId, PAGE_SIZE, String.valueOf(pageNumber)));
	}

	public static Param getHybListInfo(String userId, String pageSize, String pageNum) {
		return new Param().with("user_id", userId).with("page_size", pageSize).with("page_num", pageNum);
	}

	public static Param getNewsDetailsParam(String userId, String articleId) {
		return new Param().with("user_id", userId).with("article_id", articleId);
	}

	public static String getNewsDetailsParamApi(String userId, String articleId) {
		return json(getNewsDetailsParam(userId, articleId));
	}

	public static String getMagazineArticlesReadParamInfoApi(String articleId) {
		return json(new Param().with("article_id", articleId));
	}

	public static Param getZgbxbLayoutListInfo(String userId, String itemId, String pageId) {
		return new Param().with("user_id", userId).with("item_id", itemId).with("page_id", pageId);
	}

	/**
	 * The caller supplies page_size here, unlike the JSON list helpers that use PAGE_SIZE.
	 */
	public static Param getDynamicListParam(String userId, String classId, String pageSize, String page) {
		return new Param().with("user_id", userId).with("class_id", classId).with("page_size", pageSize).with("page", page);
	}

	public static String getLogin(String userName, String password, String imei) {
		return json(new Param().with("user_name", userName).with("password", password).with("imei", imei));
	}

	/**
	 * Collection and attention lists send the same three keys, e.g. page 3 gives "page":"3" and
	 * "page_size":"10".
	 */
	public static String getCollectionList(String userId, int page) {
		return json(new Param().with("user_id", userId).with("page", String.valueOf(page)).with("page_size", PAGE_SIZE));
	}

	public static String getAttentionList(String userId, int page) {
		return json(new Param().with("user_id", userId).with("page", String.valueOf(page)).with("page_size", PAGE_SIZE));
	}

	public static String getHotListenList(int page) {
		return json(new Param().with("page", String.valueOf(page)).with("page_size", PAGE_SIZE));
	}

	/**
	 * The int id is turned into a string before sending, e.g. 42 becomes "42".
	 */
	public static String getListenChapterList(int itemId) {
		return json(new Param().with("item_id", String.valueOf(itemId)));
	}

	public static String getActivationCdKey(String userId, String cdKey) {
		return json(new Param().with("user_id", userId).with("cd_key", cdKey));
	}

	public static String getActivationIdentification(String userId, String realName, String idNumber) {
		return json(new Param().with("user_id", userId).with("real_name", realName).with("id_number", idNumber));
	}

	/**
	 * Sends no page_size key, unlike the other paged helpers.
	 */
	public static String getMagazineHistoryList(String magazineId, int page) {
		return json(new Param().with("magazine_id", magazineId).with("page", String.valueOf(page)));
	}
}

/*
 * Lower-level request contract: each method sends one call and hands the raw response text to a
 * loopj TextHttpResponseHandler, which is left to parse it. Names mirror INewspaperAction with a
 * do prefix, with extra _dynamic comment methods.
 */
package com.cyrano.fhfx.newspaper.api;

import com.loopj.android.http.TextHttpResponseHandler;

/**
 * 文章相关接口请求
 */
public interface NewspaperApi {
	void doIssCollection(String user_id, String article_id, TextHttpResponseHandler handler);

	void dosetNewspaperComment_dynamic(String content, String user_id, String article_id, TextHttpResponseHandler handler);

	void doIssCollection_dynamic(String user_id, String article_id, TextHttpResponseHandler handler);

	void doCollection(String user_id, String article_id, TextHttpResponseHandler handler);

	void dogetArticleComment_dynamic(String article_id, int pageNumber, TextHttpResponseHandler handler);

	void doCollection_dynamic(String user_id, String article_id, TextHttpResponseHandler handler);

	void doCancelCollection(String user_id, String article_id, TextHttpResponseHandler handler);

	void doCancelCollection_dynamic(String user_id, String article_id, TextHttpResponseHandler handler);

	void doNewsPaperArticleSupport(String magazine_article_id, String page_id, String is_pdf, String is_article,
			TextHttpResponseHandler handler);

	/**
	 * Unlike dynamicArticleSupport, this takes no user id.
	 */
	void doDynamicSupport(String magazine_article_id, TextHttpResponseHandler handler);

	void dogetArticleComment(String article_id, int pageNumber, TextHttpResponseHandler handler);

	void dosetNewspaperComment(String content, String user_id, String article_id, TextHttpResponseHandler handler);

	/**
	 * pageNumber chooses which page of picked articles comes back for user_id.
	 */
	void doLoadPickedListData(String user_id, int pageNumber, TextHttpResponseHandler handler);

	void doGetArticleDataFromNet(int which, int catygory, String user_id, String article_id,
			TextHttpResponseHandler handler);
}

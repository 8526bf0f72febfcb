/*
 * Callback-based contract for the article screen's requests: detail, like, collect state and
 * toggling, comments, and a picked list. Most operations come in a plain form and a _dynamic form
 * that take the same ids. Results arrive through Callback onSuccess, and errors through onFailture
 * with a code and message.
 */
package com.cyrano.fhfx.newspaper.api;

import com.cyrano.fhfx.commen.ActionResponse;
import com.cyrano.fhfx.commen.Callback;
import com.cyrano.fhfx.info.ArticleCommentInfo;
import com.cyrano.fhfx.info.StatusInfo;
import com.cyrano.fhfx.newspaper.bean.FavoritesStatus;
import com.cyrano.fhfx.newspaper.bean.NewspaperNewestListInfo;
import com.cyrano.fhfx.newspaper.bean.NewspaperReadInfo;

/**
 * 文章详情、点赞、收藏、评论
 */
public interface INewspaperAction {
	void cancleCollection(String user_id, String article_id, Callback<StatusInfo> callback);

	void cancleCollection_dynamic(String user_id, String article_id, Callback<StatusInfo> callback);

	void collection(String user_id, String article_id, Callback<StatusInfo> callback);

	void collection_Dynamic(String user_id, String article_id, Callback<StatusInfo> callback);

	/**
	 * Returns a parsed FavoritesStatus, while the _Dynamic form below hands back raw JSON for the
	 * caller to parse.
	 */
	void isCollection(String user_id, String article_id, Callback<FavoritesStatus> callback);

	void isCollection_Dynamic(String user_id, String article_id, Callback<String> callback);

	/**
	 * which and catygory together pick the article source, as derived by the reading screen from
	 * its Intent.
	 */
	void getArticleDataFromNet(int which, int catygory, String user_id, String article_id,
			Callback<NewspaperReadInfo> callback);

	/**
	 * The callback receives the new like total as a string.
	 */
	void newsPaperArticleSupport(String magazine_article_id, String page_id, String is_pdf, String is_article,
			Callback<String> callback);

	/**
	 * The callback receives a status string, which the reading screen treats as counted when it is
	 * "1".
	 */
	void dynamicArticleSupport(String magazine_article_id, String user_id, Callback<String> callback);

	/**
	 * The reading screen always asks for page 1.
	 */
	void getArticleComment(String article_id, int pageNumber, Callback<ActionResponse<ArticleCommentInfo>> callback);

	void setNewspaperComment(String content, String user_id, String article_id, Callback<StatusInfo> callback);

	void loadPickedListData(String user_id, int pageNumber, Callback<ActionResponse<NewspaperNewestListInfo>> callback);
}

/*
 * Sends newspaper and industry-dynamic requests through NewspaperApiImpl, each with its own
 * anonymous TextHttpResponseHandler, and decodes the JSON text into StatusInfo, comment pages,
 * favourites state, article detail, picked lists or support strings. Each public method hands its
 * arguments to one impl call and returns at once. The handler later parses result.status_info
 * first and uses its status_code to decide whether to read more fields. The only state shared by
 * the handlers is the Gson instance and the impl reference set in the constructor. Several
 * handlers call back only on status 100, so other codes leave the caller with no callback.
 */
package com.cyrano.fhfx.newspaper.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.cyrano.fhfx.commen.ActionResponse;
import com.cyrano.fhfx.commen.Callback;
import com.cyrano.fhfx.commen.PageInfo;
import com.cyrano.fhfx.info.ArticleCommentInfo;
import com.cyrano.fhfx.info.StatusInfo;
import com.cyrano.fhfx.newspaper.bean.FavoritesStatus;
import com.cyrano.fhfx.newspaper.bean.NewspaperNewestListInfo;
import com.cyrano.fhfx.newspaper.bean.NewspaperReadInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the NewspaperApiImpl requests and turns each JSON reply into typed values for a Callback.
 * Every reply is read as {"result": {"status_info": ..., ...}}. An HTTP failure calls the
 * callback's onFailture with code -1; a JSONException only logs, so the caller then gets no call at
 * all.
 */
public class NewspaperAction implements INewspaperAction {
	/**
	 * Passed with code -1 to onFailture on every HTTP failure in this class, whatever HTTP status
	 * code or throwable arrived.
	 */
	private static final String NETWORK_ERROR = "网络不给力，请重试";
	private NewspaperApiImpl impl;
	/**
	 * One default-configured Gson reused by every handler; org.json first extracts the text under
	 * one key, and Gson then maps only that substring into a bean.
	 */
	private Gson mGson;
	
	/**
	 * The context argument is not stored; the object keeps only the Gson and the impl.
	 */
	public NewspaperAction(Context context){
		mGson = new GsonBuilder().create();
		impl = NewspaperApiImpl.getIncetance();
	}
	
	//取消收藏
	@Override
	public void cancleCollection(String user_id, String article_id,
			final Callback<StatusInfo> callback) {
		// Hands status_info to the caller whatever its status_code, so the caller must check the
		// code itself to learn whether the removal worked.
		impl.doCancelCollection(user_id, article_id, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					JSONObject json = new JSONObject(responseString);
					// getString returns the nested object as JSON text, which Gson parses a second
					// time; a missing result or status_info key throws JSONException here.
					StatusInfo statuInfo = mGson.fromJson(json.getJSONObject("result").getString("status_info"), StatusInfo.class);
					callback.onSuccess(statuInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// HTTP status, headers, body and throwable are all dropped; the caller sees only
				// -1 and the fixed message.
				callback.onFailture(-1, NETWORK_ERROR);
			}
		});
	}
	
	
	//获取行业动态评论
	public void getArticleComment_dynamic(String article_id,int pageNumber, final Callback<ActionResponse<ArticleCommentInfo>> callback){
		// The ActionResponse is built from status_code and status_message before branching, so the
		// 100 and 204 paths share it; any other status code returns without calling the callback.
		impl.dogetArticleComment_dynamic(article_id, pageNumber, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				
				try {
					System.out.println("获取行业动态评论"+responseString);
					JSONObject json = new JSONObject(responseString);
					StatusInfo info = mGson.fromJson(json.getJSONObject("result").getString("status_info"), StatusInfo.class);
					ActionResponse<ArticleCommentInfo>	resp = new ActionResponse<ArticleCommentInfo>(info.getStatus_code(), info.getStatus_message());
					if(info.getStatus_code()==100){
						// The anonymous TypeToken keeps the ArrayList element type at runtime, so
						// Gson builds ArticleCommentInfo items rather than generic maps.
						List<ArticleCommentInfo> comList = mGson.fromJson(json.getJSONObject("result").getString("comment_list"), new TypeToken<ArrayList<ArticleCommentInfo>>(){}.getType());
						PageInfo pageInfo =mGson.fromJson(json.getJSONObject("result").getString("page_info"), PageInfo.class);
						resp.setList(comList);
						// The status code is stored as text in the message, so a caller can tell a
						// filled page ("100") from an empty one ("204") by the message.
						resp.setMessage("100");
						resp.setPageInfo(pageInfo);
						callback.onSuccess(resp);
					}else if(info.getStatus_code()==204){
						// For 204 neither comment_list nor page_info is read, so setList and
						// setPageInfo are never called on this response.
						resp.setMessage("204");
						callback.onSuccess(resp);
					}
					
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				callback.onFailture(-1, NETWORK_ERROR);
				
			}
		});
	}





	
	//业界动态收藏取消按钮
	@Override
	public void cancleCollection_dynamic(String user_id, String article_id,
			final Callback<StatusInfo> callback) {
		System.out.println("张三shit1");
		// Same parsing as cancleCollection, but sent through doCancelCollection_dynamic;
		// status_info is passed on whatever its code.
		impl.doCancelCollection_dynamic(user_id, article_id, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					System.out.println("张三shit2"+responseString);
					JSONObject json = new JSONObject(responseString);
					StatusInfo statuInfo = mGson.fromJson(json.getJSONObject("result").getString("status_info"), StatusInfo.class);
					callback.onSuccess(statuInfo);
				} catch (JSONException e) {
					e.printStackTrace();
					System.out.println("张三shit3");
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				callback.onFailture(-1, NETWORK_ERROR);
				System.out.println("张三shit4");
			}
		});
	}
	//收藏按钮
	@Override
	public void collection(String user_id, String article_id,
			final Callback<StatusInfo> callback) {
		// Reports the server's status_info unchanged; success and refusal both reach onSuccess and
		// differ only in status_code.
		impl.doCollection(user_id, article_id, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					JSONObject json = new JSONObject(responseString);
					StatusInfo statuInfo = mGson.fromJson(json.getJSONObject("result").getString("status_info"), StatusInfo.class);
					
					
					
					
					callback.onSuccess(statuInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				callback.onFailture(-1, NETWORK_ERROR);
			}
		});
	}
	@Override
	public void collection_Dynamic(String user_id, String article_id,
			final Callback<StatusInfo> callback) {
		
		System.out.println("张三shit1");
		// Same flow as collection, using doCollection_dynamic; the raw reply is also printed
		// before parsing.
		impl.doCollection_dynamic(user_id, article_id, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				
				System.out.println("张三shit2行业动态收藏添加返回"+responseString);
				try {
					JSONObject json = new JSONObject(responseString);
					StatusInfo statuInfo = mGson.fromJson(json.getJSONObject("result").getString("status_info"), StatusInfo.class);
					callback.onSuccess(statuInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				callback.onFailture(-1, NETWORK_ERROR);
				System.out.println("张三shit3");
			}
		});
	}
	
	//是否收藏过文章
	@Override
	public void isCollection(String user_id, String article_id,
			final Callback<FavoritesStatus> callback) {
		// Only status 100 produces a callback with the article_favorites_info bean; any other code
		// ends the handler silently.
		impl.doIssCollection(user_id, article_id, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					JSONObject json = new JSONObject(responseString);
					StatusInfo info = mGson.fromJson(json.getJSONObject("result").getString("status_info"), StatusInfo.class);
					if(info.getStatus_code()==100){
						// A TypeToken of a non-generic class gives the same type as
						// FavoritesStatus.class.
						FavoritesStatus fs = mGson.fromJson(json.getJSONObject("result").getString("article_favorites_info"), new TypeToken<FavoritesStatus>(){}.getType());
						callback.onSuccess(fs);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				callback.onFailture(-1, NETWORK_ERROR);
			}
		});
	}
	@Override
	public void isCollection_Dynamic(String user_id, String article_id,
			final Callback<String> callback) {
		System.out.println("张三shit1");
		// Unlike isCollection, the result is not mapped into a bean: the caller receives the
		// user_collect_info value as raw text.
		impl.doIssCollection_dynamic(user_id, article_id, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					System.out.println("张三shit2"+responseString);
					JSONObject json = new JSONObject(responseString);
					StatusInfo info = mGson.fromJson(json.getJSONObject("result").getString("status_info"), StatusInfo.class);
					if(info.getStatus_code()==100){
						// If user_collect_info holds a JSON object, getString returns its JSON
						// text, so the caller must parse it; a missing key throws JSONException.
						String fs = json.getJSONObject("result").getString("user_collect_info");
						System.out.println("张三shit2."+fs);
						callback.onSuccess(fs);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					System.out.println("张三shit3");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				callback.onFailture(-1, NETWORK_ERROR);
				System.out.println("张三shit4");
			
			}
		});
	}
	
	//得到最后详情
	@Override
	public void getArticleDataFromNet(final int which, int catygory, String user_id,
			String article_id,final Callback<NewspaperReadInfo> callback) {
		// which and catygory are used twice: they go to the request and also pick which result
		// field is decoded as the article detail.
		impl.doGetArticleDataFromNet(which, catygory, user_id, article_id, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					System.out.println("最终详情返回which="+which+"详情"+responseString);
					// Stays null when no branch below matches, and that null is still passed to
					// onSuccess for a status-100 reply.
					NewspaperReadInfo readInfo = null;
					
					JSONObject json = new JSONObject(responseString);
					StatusInfo info = mGson.fromJson(json.getJSONObject("result").getString("status_info"), StatusInfo.class);
					if(info.getStatus_code()==100){
						//按类型选择要解析的字段
						if(which == 0 || catygory ==6)
						{
							// Checked first, so catygory 6 wins over any which; for example
							// which=3, catygory=6 reads newspaper_article_info. The reply is
							// parsed again here, giving the same data as json.
							readInfo = mGson.fromJson(new JSONObject(responseString).getJSONObject("result").getString("newspaper_article_info"), NewspaperReadInfo.class);
						
						}else if (which == 2 || ( which == 3 && catygory > 10))
						{
							// Reached only when which is not 0 and catygory is not 6; which=2
							// always matches, while which=3 needs catygory above 10, so which=3,
							// catygory=11 reads newspaper_news_article_info.
							readInfo = mGson.fromJson(new JSONObject(responseString).getJSONObject("result").getString("newspaper_news_article_info"), NewspaperReadInfo.class);
						
						}else if (which == 1|| catygory == 2)
						{
							// Last choice: which=1 always lands here, and which=3, catygory=2 also
							// does; which=3, catygory=5 matches nothing and leaves readInfo null.
							readInfo = mGson.fromJson(new JSONObject(responseString).getJSONObject("result").getString("magazine_article_info"), NewspaperReadInfo.class);
						
						}
						callback.onSuccess(readInfo);
					}
					
					
					
				} catch (JSONException e) {
					e.printStackTrace();
					System.out.println("zoubuzou4");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				callback.onFailture(-1, NETWORK_ERROR);
				
				
				
				System.out.println("zoubuzou5");
			}
		});
	}
	
	//点赞，返回点赞支持数
	@Override
	public void newsPaperArticleSupport(String magazine_article_id, String page_id, String is_pdf, String is_article, final Callback<String> callback ){
		

		// On status 100 the new support count is read from
		// result.support_resource_info.art_support_count and passed on as a string; other codes
		// give no callback.
		impl.doNewsPaperArticleSupport(magazine_article_id, page_id, is_pdf, is_article,new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					System.out.println("张三收藏点赞经历2");
					JSONObject json = new JSONObject(responseString);
					StatusInfo info = mGson.fromJson(json.getJSONObject("result").getString("status_info"), StatusInfo.class);
					if(info.getStatus_code()==100){
						// getJSONObject requires support_resource_info to be an object; if it is
						// absent or of another type a JSONException ends the handler with no
						// callback.
						String support_count = json.getJSONObject("result").getJSONObject("support_resource_info").getString("art_support_count");
						callback.onSuccess(support_count);
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				callback.onFailture(-1, NETWORK_ERROR);
				
				System.out.println("张三收藏点赞经历3");
			}
		});
	}
	
	//点赞行业动态
	@Override
	public void dynamicArticleSupport(String magazine_article_id, String user_id, final Callback<String> callback ){
		// Only the article id reaches the request; user_id is accepted but not passed to
		// doDynamicSupport.
		impl.doDynamicSupport(magazine_article_id, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					System.out.println("张三动态点赞"+responseString);
					JSONObject json = new JSONObject(responseString);
					StatusInfo info = mGson.fromJson(json.getJSONObject("result").getString("status_info"), StatusInfo.class);
					if(info.getStatus_code()==100){
						// The caller gets support_status as text from result.support_info, not a
						// count as in newsPaperArticleSupport.
						String support_status = json.getJSONObject("result").getJSONObject("support_info").getString("support_status");
						callback.onSuccess(support_status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				callback.onFailture(-1, NETWORK_ERROR);
			}
		});
	}






	
	
	//获取报纸期刊评论
	@Override
	public void getArticleComment(String article_id, int pageNumber,
			final Callback<ActionResponse<ArticleCommentInfo>> callback) {
		// Same decoding as getArticleComment_dynamic, sent through dogetArticleComment: 100 gives
		// comments plus page info, 204 gives an empty response tagged "204", other codes nothing.
		impl.dogetArticleComment(article_id, pageNumber, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					System.out.println("获取报纸期刊评论"+responseString);
					JSONObject json = new JSONObject(responseString);
					StatusInfo info = mGson.fromJson(json.getJSONObject("result").getString("status_info"), StatusInfo.class);
					ActionResponse<ArticleCommentInfo>	resp = new ActionResponse<ArticleCommentInfo>(info.getStatus_code(), info.getStatus_message());
					if(info.getStatus_code()==100){
						List<ArticleCommentInfo> comList = mGson.fromJson(json.getJSONObject("result").getString("comment_list"), new TypeToken<ArrayList<ArticleCommentInfo>>(){}.getType());
						PageInfo pageInfo =mGson.fromJson(json.getJSONObject("result").getString("page_info"), PageInfo.class);
						resp.setList(comList);
						resp.setMessage("100");
						resp.setPageInfo(pageInfo);
						callback.onSuccess(resp);
					}else if(info.getStatus_code()==204){
						resp.setMessage("204");
						callback.onSuccess(resp);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				callback.onFailture(-1, NETWORK_ERROR);
				
			}
		});
	}
	
	//设置报纸期刊评论
	@Override
	public void setNewspaperComment(String content, String user_id,
			String article_id, final Callback<StatusInfo> callback) {
		// Passes status_info to the caller for any status code, so a rejected comment still
		// arrives through onSuccess.
		impl.dosetNewspaperComment(content, user_id, article_id,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						try {
							System.out.println("查看报纸期刊评论后返回值"+responseString);
							JSONObject json = new JSONObject(responseString);
							StatusInfo info = mGson.fromJson(json.getJSONObject(
									"result").getString("status_info"),
									StatusInfo.class);
							System.out.println("comment"+info.getStatus_code());
							callback.onSuccess(info);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						callback.onFailture(-1, NETWORK_ERROR);
						
					}
				});
	}
	
	

	//得到精选列表
	@Override
	public void loadPickedListData(String user_id, int pageNumber,
			final Callback<ActionResponse<NewspaperNewestListInfo>> callback) {
		// Only status 100 reaches the callback; unlike the comment loaders there is no 204 branch,
		// so an empty or failed page gives no callback at all.
		impl.doLoadPickedListData(user_id, pageNumber,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						try {
							System.out.println("loadPickedListData"+responseString);
							JSONObject json = new JSONObject(responseString);
							StatusInfo info = mGson.fromJson(json.getJSONObject(
									"result").getString("status_info"),
									StatusInfo.class);
							if(info.getStatus_code()==100){
								// setMessage is not called here, unlike the comment loaders, so
								// callers cannot rely on a "100" message from this response.
								ActionResponse<NewspaperNewestListInfo> resp = new 
										ActionResponse<NewspaperNewestListInfo>(info.getStatus_code(), 
												info.getStatus_message());
								// Picked items are decoded from magazine_article_list into
								// NewspaperNewestListInfo beans; page_info comes from the same
								// result object.
								List<NewspaperNewestListInfo> clist = mGson.fromJson(json.getJSONObject("result").getString("magazine_article_list"), 
										new TypeToken<ArrayList<NewspaperNewestListInfo>>(){}.getType());
								PageInfo pageInfo = mGson.fromJson(json.getJSONObject("result").getString("page_info"), PageInfo.class);
								resp.setList(clist);
								resp.setPageInfo(pageInfo);
								callback.onSuccess(resp);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						callback.onFailture(-1, NETWORK_ERROR);
						
					}
				});
	}
	
	
	//业界动态评论设置
	public void setNewspaperComment_dynamic(String content, String user_id,
			String article_id, final Callback<StatusInfo> callback) {
		// Same flow as setNewspaperComment, sent through dosetNewspaperComment_dynamic;
		// status_info goes to onSuccess whatever its code.
		impl.dosetNewspaperComment_dynamic(content, user_id, article_id,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						try {
							System.out.println("上传行业动态评论返回后的返回值"+responseString);
							JSONObject json = new JSONObject(responseString);
							StatusInfo info = mGson.fromJson(json.getJSONObject(
									"result").getString("status_info"),
									StatusInfo.class);
							callback.onSuccess(info);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						callback.onFailture(-1, NETWORK_ERROR);
					}
				});
	}
	
}

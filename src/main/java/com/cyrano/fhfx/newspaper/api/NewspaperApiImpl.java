/*
 * Sends requests for articles, comments, likes and favourites to one remote REST endpoint through
 * HttpClient.post. Every method follows the same steps: it makes a fresh RequestParams, puts an
 * "act" value naming the remote operation, puts a "param" value built by ParamsFactory from the
 * arguments, and posts it. The caller's TextHttpResponseHandler receives the reply. No state is
 * kept between calls, so the methods can be called in any order. Each _dynamic variant differs
 * from its plain counterpart only in its act name and its ParamsFactory method.
 */
package com.cyrano.fhfx.newspaper.api;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.cyrano.fhfx.info.params.ParamsFactory;
import com.cyrano.fhfx.utils.HttpClient;
import com.cyrano.fhfx.utils.PersonUtil;

public class NewspaperApiImpl implements NewspaperApi {
	/**
	 * Created eagerly when the class loads, and getIncetance always returns this same object. The
	 * class has no instance fields, so callers that share it share no per-request state.
	 */
	public static final NewspaperApiImpl newsapi=new NewspaperApiImpl();

	public static NewspaperApiImpl getIncetance(){
		return newsapi;

	}

	@Override
	public void doIssCollection(String user_id,String article_id,
			TextHttpResponseHandler handler) {
		RequestParams p=new RequestParams();
		
		// Asks whether user_id already has article_id among its favourites. The answer arrives
		// only in the handler, so callers must wait for it before choosing between doCollection
		// and doCancelCollection.
		p.put("act","member.user.favorites.check");
		p.put("param",ParamsFactory.getArticleCollectsCheck(user_id,article_id));
		HttpClient.post("http://api.reader.example/open_api/rest2.php", p, handler);
	}

	@Override
	public void dosetNewspaperComment_dynamic(String content, String user_id,
			String article_id, TextHttpResponseHandler handler) {
		RequestParams p=new RequestParams();
		p.put("act","newspaper.localnews.comment.add");
		p.put("param",ParamsFactory.getWriteInCommentApi(user_id,article_id,content)); 
		HttpClient.post("http://api.reader.example/open_api/rest2.php", p, handler);
	}

	@Override
	public void doIssCollection_dynamic(String user_id, String article_id,
			TextHttpResponseHandler handler) {
		RequestParams p=new RequestParams();
		// Checks the favourite status of a dynamic article. The println below writes a URL to
		// standard output before the post and does not change the request that is sent.
		p.put("act","newspaper.news.article.collect.check");
		p.put("param",ParamsFactory.getArticleCollectsCheck_dynamic(user_id,article_id));
        System.out.println("张三shit行业动态检测接口http://api.reader.example/open_api/rest2.php?act=newspaper.news.article.collect.check&param="+ParamsFactory.getArticleCollectsCheck(user_id,article_id));
		HttpClient.post("http://api.reader.example/open_api/rest2.php", p, handler);
	}

	

	@Override
	public void doCollection(String user_id, String article_id,
			TextHttpResponseHandler handler) {
		RequestParams p=new RequestParams();
		p.put("act","member.user.favorites.add");
		p.put("param",ParamsFactory.getMagazineCollection(user_id,article_id)); 
		HttpClient.post("http://api.reader.example/open_api/rest2.php", p, handler);
		
	}

	@Override
	public void dogetArticleComment_dynamic(String article_id,
			int pageNumber, TextHttpResponseHandler handler) {
		RequestParams p=new RequestParams();
		p.put("act","newspaper.localnews.comment.list");
		// The page size is fixed at "10" and passed as a String, while pageNumber is passed
		// through as given, so every call asks for one page of ten comments.
		p.put("param",ParamsFactory.getArticleCommentApi(article_id,pageNumber,"10"));
		HttpClient.post("http://api.reader.example/open_api/rest2.php", p, handler);
	}

	@Override
	public void doCollection_dynamic(String user_id, String article_id,
			TextHttpResponseHandler handler) {
		RequestParams p=new RequestParams();
		p.put("act","newspaper.news.article.collect.add");
		p.put("param",ParamsFactory.getMagazineCollection_dynamic(user_id,article_id)); 
		HttpClient.post("http://api.reader.example/open_api/rest2.php", p, handler);
		
		
	}

	@Override
	public void doCancelCollection(String user_id, String article_id,
			TextHttpResponseHandler handler) {
		RequestParams p=new RequestParams();
		p.put("act","member.user.favorites.cancle");
		p.put("param", ParamsFactory.getMagazinecancleCollection(user_id,article_id));
		HttpClient.post("http://api.reader.example/open_api/rest2.php", p, handler);
	}

	@Override
	public void doCancelCollection_dynamic(String user_id, String article_id,
			TextHttpResponseHandler handler) {
		RequestParams p=new RequestParams();
		p.put("act","newspaper.news.article.collect.cancle");
		p.put("param", ParamsFactory.getMagazinecancleCollection_dynamic(user_id,article_id));
		HttpClient.post("http://api.reader.example/open_api/rest2.php", p, handler);
	}

	
	@Override
	public void doNewsPaperArticleSupport(String magazine_article_id, String page_id,
			String is_pdf, String is_article, TextHttpResponseHandler handler) {
		RequestParams p=new RequestParams();
		p.put("act", "newspaper.support");
		// The user id is not a parameter. It is read from PersonUtil.getCurrentUserId at call
		// time, so the like is recorded for whoever is signed in at that moment.
		p.put("param",ParamsFactory.newspaper_supportapi(magazine_article_id,page_id,is_pdf,is_article,PersonUtil.getCurrentUserId()));
		HttpClient.post("http://api.reader.example/open_api/rest2.php", p, handler);
	}
	

	@Override
	public void doDynamicSupport(String magazine_article_id, TextHttpResponseHandler handler) {
		
		RequestParams p=new RequestParams();
		p.put("act", "newspaper.article.support");
		// Appending "" turns the current user id into a String, which is the form
		// dynamic_supportapi receives here.
		p.put("param",ParamsFactory.dynamic_supportapi(magazine_article_id,PersonUtil.getCurrentUserId()+""));
		 System.out.println("行业动态点赞接口打印http://api.reader.example/open_api/rest2.php?act=newspaper.article.support&param="+ParamsFactory.dynamic_supportapi(magazine_article_id,PersonUtil.getCurrentUserId()+""));
		HttpClient.post("http://api.reader.example/open_api/rest2.php", p, handler);
	}

	/**
	 * 获取文章评论列表
	 */
	@Override
	public void dogetArticleComment(String article_id,
			int pageNumber, TextHttpResponseHandler handler) {
		 RequestParams p=new RequestParams();
		 p.put("act", "module.app.comment.list");
		 // Uses the same factory method and page size of ten as dogetArticleComment_dynamic; only
		 // the act value differs.
		 p.put("param", ParamsFactory.getArticleCommentApi(article_id,pageNumber,"10"));
		 HttpClient.post("http://api.reader.example/open_api/rest2.php", p, handler);
	}

	@Override
	public void dosetNewspaperComment(String content, String user_id,
			String article_id, TextHttpResponseHandler handler) {
		RequestParams p=new RequestParams();
		p.put("act","module.app.comment.add");
		p.put("param",ParamsFactory.getWriteInCommentApi(user_id, article_id, content));
		HttpClient.post("http://api.reader.example/open_api/rest2.php", p, handler);

	}

	@Override
	public void doLoadPickedListData(String user_id, int pageNumber,
			TextHttpResponseHandler handler) {
		RequestParams p=new RequestParams();
		p.put("act", "newspaper.latest.all.article");
		p.put("param", ParamsFactory.getHybListInfo(user_id,pageNumber));
		HttpClient.post("http://api.reader.example/open_api/rest2.php", p, handler);

	}

	@Override
	public void doGetArticleDataFromNet(int which, int catygory, String user_id,
			String article_id, TextHttpResponseHandler handler) {
		RequestParams p=new RequestParams();
		// Picks the act from which and catygory, testing the conditions in this order. For
		// example, which=3 with catygory=6 takes the first branch because catygory==6 is tested
		// first. which=3 with catygory=11 gets newspaper.news.article.info. which=3 with
		// catygory=10 falls through to the magazine act.
		if(which == 0 || catygory ==6){
			p.put("act", "newspaper.article.info.get");	
		}else if(which == 2 || (which == 3 && catygory > 10)){
			p.put("act", "newspaper.news.article.info");
		}else{
			p.put("act", "magazine.item.article.info.get");
		}
		// This condition is the union of the two branches above, so each act is paired with the
		// matching params. Both newspaper acts send getNewsDetailsParamApi(user_id, article_id).
		// The magazine act sends only article_id, so user_id is ignored on that path.
		if(which == 0 || which == 2  || catygory ==6 || (which == 3 && catygory>10)){
			if(which == 0 || catygory==6){
				System.out.println("最终页详情报纸接口"+which+">"+catygory+"http://api.reader.example/open_api/rest2.php?act=newspaper.article.info.get&param="+ParamsFactory.getNewsDetailsParamApi(user_id, article_id));
			}else if(which == 2 || (which == 3 && catygory>10)){
				System.out.println("最终页详情行业动态接口http://api.reader.example/open_api/rest2.php?act=newspaper.news.article.info&param="+ParamsFactory.getNewsDetailsParamApi(user_id, article_id));
			}
			p.put("param", ParamsFactory.getNewsDetailsParamApi(user_id, article_id));
		}else{
			System.out.println("最终页详情期刊接口"+which+"http://api.reader.example/open_api/rest2.php?act=magazine.item.article.info.get&param="+ParamsFactory.getMagazineArticlesReadParamInfoApi(article_id));
			p.put("param", ParamsFactory.getMagazineArticlesReadParamInfoApi(article_id));
		}
		// Posting happens only after both act and param are set; every branch above sets both, so
		// the request always carries the two keys.
		HttpClient.post("http://api.reader.example/open_api/rest2.php", p, handler);
	}

}

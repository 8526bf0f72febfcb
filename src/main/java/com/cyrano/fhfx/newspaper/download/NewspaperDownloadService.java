/*
 * Background downloader that stores a newspaper issue's articles page by page. The start Intent
 * carries either the page list or a single page; for a single page, the issue's page list is
 * fetched first. For each page the article list is requested, articles and new images are saved,
 * and the page row is updated; pageDone then counts the page off its Job and off the service-wide
 * running total. A Job broadcasts once, when all its pages are done, and the service stops itself
 * when running reaches zero across all jobs.
 */
package com.cyrano.fhfx.newspaper.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.cyrano.fhfx.info.StatusInfo;
import com.cyrano.fhfx.info.params.ParamsFactory;
import com.cyrano.fhfx.newspaper.bean.NewspaperNewestListImageInfo;
import com.cyrano.fhfx.newspaper.bean.NewspaperNewestListInfo;
import com.cyrano.fhfx.newspaper.bean.SpaceInformationInfo;
import com.cyrano.fhfx.utils.HttpClient;
import com.cyrano.fhfx.utils.PersonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载报纸（给一版时下载它所在的整期）：逐版取文章存入 newspaper_download，完成后广播 newspaper_download_ok（失败 download_error），带 itemId
 */
public class NewspaperDownloadService extends Service {
	private DbUtils mDbUtils;
	/**
	 * HTML escaping is off, so characters such as < or = in the parameters are sent as they are
	 * rather than as unicode escapes.
	 */
	private Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
	/**
	 * Shared by all jobs. Requests of 2 and 3 pages make 5, so the first job can broadcast while 3
	 * remain; only 0 stops the service.
	 */
	private int running;// 未完成的版面数

	/** 一次下载请求 */
	private static class Job {
		String itemId;
		/**
		 * Pages of this request not yet finished; the broadcast fires when it reaches 0.
		 */
		int left;
		/**
		 * Once set it stays set, so a single failed page makes the whole request report
		 * download_error.
		 */
		boolean failed;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mDbUtils = DbUtils.create(this, "newspaper_download");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The page list wins if present; otherwise a single page is expected. START_NOT_STICKY means a
	 * killed service is not restarted unless a start is still pending.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ArrayList<SpaceInformationInfo> pages = (ArrayList<SpaceInformationInfo>) intent
				.getSerializableExtra("spaceInformationInfos");
		if (pages == null) {
			downloadIssue((SpaceInformationInfo) intent.getSerializableExtra("spaceInformationInfo"));
		} else {
			download(pages);
		}
		return START_NOT_STICKY;
	}

	/**
	 * Needs a non-empty list, because the first page supplies the item id. Pages are requested in
	 * parallel and can finish in any order.
	 */
	private void download(ArrayList<SpaceInformationInfo> pages) {
		Job job = new Job();
		job.itemId = pages.get(0).getItem_id();
		job.left = pages.size();
		// Counted before the requests go out, so running covers every page whose reply is still to
		// come.
		running += pages.size();
		for (SpaceInformationInfo page : pages) {
			downloadPage(page, job);
		}
	}

	/** 只给一版时，先取这一版所在那一期的全部版面，再逐版下载整期 */
	private void downloadIssue(final SpaceInformationInfo page) {
		// A placeholder job of one stands for the issue lookup itself, so a failed lookup still
		// ends in one download_error broadcast and stops the service if nothing else is running.
		final Job job = new Job();
		job.itemId = page.getItem_id();
		job.left = 1;
		running++;
		RequestParams params = new RequestParams();
		params.put("act", "newspaper.all.page.img");
		params.put("param", mGson.toJson(ParamsFactory.getNewsHistoryPaperParam(PersonUtil.getCurrentUserId(),
				page.getItem_id())));
		HttpClient.post("http://api.reader.example/open_api/rest2.php", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				ArrayList<SpaceInformationInfo> pages = null;
				try {
					JSONObject result = new JSONObject(responseString).getJSONObject("result");
					StatusInfo statusInfo = mGson.fromJson(result.getString("status_info"), StatusInfo.class);
					// Only status code 100 yields pages. Any other code, or malformed JSON, takes
					// the failure path below.
					if (statusInfo.getStatus_code() == 100) {
						pages = mGson.fromJson(result.getString("page_list_info"),
								new TypeToken<ArrayList<SpaceInformationInfo>>() {
								}.getType());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (pages == null || pages.isEmpty()) {
					pageDone(page, job, false);
				} else {
					// Gives back the lookup's slot just before download adds one per page: 1
					// becomes 0, then 3 for three pages. The placeholder job is dropped without a
					// broadcast, and the new job reports instead.
					running--;
					download(pages);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				pageDone(page, job, false);
			}
		});
	}

	/**
	 * Success, a non-100 status, JSON or database errors and HTTP failure all end in pageDone for
	 * this page, which keeps the counters balanced.
	 */
	private void downloadPage(final SpaceInformationInfo page, final Job job) {
		RequestParams params = new RequestParams();
		params.put("act", "newspaper.layout.article.list");
		params.put("param", mGson.toJson(ParamsFactory.getZgbxbLayoutListInfo(PersonUtil.getCurrentUserId(),
				page.getItem_id(), page.getPage_id())));
		HttpClient.post("http://api.reader.example/open_api/rest2.php", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				boolean ok = false;
				try {
					JSONObject result = new JSONObject(responseString).getJSONObject("result");
					StatusInfo statusInfo = mGson.fromJson(result.getString("status_info"), StatusInfo.class);
					if (statusInfo.getStatus_code() == 100) {
						List<NewspaperNewestListInfo> articles = mGson.fromJson(result.getString("newspaper_article_list"),
								new TypeToken<List<NewspaperNewestListInfo>>() {
								}.getType());
						save(page, articles);
						ok = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (DbException e) {
					e.printStackTrace();
				}
				pageDone(page, job, ok);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				pageDone(page, job, false);
			}
		});
	}

	/**
	 * findById must run before saveOrUpdate, or every article would look already stored. Images
	 * are written only for articles not yet present, so a re-download skips them. The page is
	 * marked -1 only after all its articles are saved. A DbException stops the loop and reaches
	 * downloadPage, which reports the page as failed.
	 */
	private void save(SpaceInformationInfo page, List<NewspaperNewestListInfo> articles) throws DbException {
		for (NewspaperNewestListInfo article : articles) {
			boolean saved = mDbUtils.findById(NewspaperNewestListInfo.class, article.getMagazine_article_id()) != null;
			mDbUtils.saveOrUpdate(article);
			if (!saved && article.getArticle_image_list() != null) {
				mDbUtils.saveOrUpdateAll(article.getArticle_image_list());
			}
		}
		page.setLoad_state(-1);
		mDbUtils.saveOrUpdate(page);
	}

	/**
	 * A failed page is stored with load_state 0 so it can be retried, and a database error there
	 * is only logged. The page is then counted off its job, which broadcasts with the item id at
	 * 0, and off the service total, which stops the service at 0.
	 */
	private void pageDone(SpaceInformationInfo page, Job job, boolean ok) {
		if (!ok) {
			job.failed = true;
			// 未下载成功的版面可重新下载
			page.setLoad_state(0);
			try {
				mDbUtils.saveOrUpdate(page);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		if (--job.left == 0) {
			sendBroadcast(new Intent(job.failed ? "download_error" : "newspaper_download_ok").putExtra("itemId",
					job.itemId));
		}
		if (--running == 0) {
			stopSelf();
		}
	}
}

/*
 * Stores one issue for offline reading. The articles, their images and the issue itself go into
 * the magazine_download database on a new thread for each request. Afterwards the main thread
 * broadcasts "download_ok" with the issue id, but only if every write succeeded, and then stops
 * the service for that start id.
 */
package com.cyrano.fhfx.magazine.down;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.cyrano.fhfx.magazine.info.MagazineArticleListImageInfo;
import com.cyrano.fhfx.magazine.info.MagazineArticleListInfo;
import com.cyrano.fhfx.magazine.info.MagazineItemInfo;

import java.util.ArrayList;

/**
 * 下载一期期刊：保存文章、文章图片和该期 (load_state -1)，完成后广播 download_ok
 */
public class MagazineDownloadService extends Service {
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final ArrayList<MagazineArticleListInfo> articles = (ArrayList<MagazineArticleListInfo>) intent
				.getSerializableExtra("magazine_article_list");
		final MagazineItemInfo itemInfo = (MagazineItemInfo) intent.getSerializableExtra("magazineItemInfo");
		new Thread() {
			@Override
			public void run() {
				// Database writes run on this thread; the broadcast and stopSelf are posted back
				// to the main thread.
				final boolean saved = save(articles, itemInfo);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (saved) {
							sendBroadcast(new Intent("download_ok").putExtra("itemId", itemInfo.getItem_id()));
						}
						stopSelf(startId);
					}
				});
			}
		}.start();
		return START_NOT_STICKY;
	}

	/**
	 * Articles are saved in one batch first, then each image with its article's id, then the issue
	 * with load_state -1. The first DbException aborts the rest and returns false, so the issue is
	 * not marked after a partial save, while the earlier writes remain.
	 */
	private boolean save(ArrayList<MagazineArticleListInfo> articles, MagazineItemInfo itemInfo) {
		DbUtils db = DbUtils.create(this, "magazine_download");
		try {
			db.saveOrUpdateAll(articles);
			for (MagazineArticleListInfo article : articles) {
				if (article.getArticle_image_list() == null) {
					continue;
				}
				for (MagazineArticleListImageInfo image : article.getArticle_image_list()) {
					// The article id is copied into each image before saving, so the stored image
					// rows can be linked back to their article.
					image.setMagazine_article_id(article.getMagazine_article_id());
					db.saveOrUpdate(image);
				}
			}
			itemInfo.setLoad_state(-1);
			db.saveOrUpdate(itemInfo);
			return true;
		} catch (DbException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

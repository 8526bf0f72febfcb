/*
 * Shows one article picked from a list passed in the starting Intent, and lets the user like,
 * collect and comment on it through NewspaperAction. onCreate reads the list entry first and works
 * out which endpoint family applies. It then sends three independent requests: article detail,
 * collect state and the first page of comments. Every callback extends Cb, so failures become a
 * toast, while successes update fields that showSupport and showCollect draw. On back, the current
 * like count, list position and article id go back to the caller so it can refresh its row.
 */
package com.cyrano.fhfx.newspaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrano.fhfx.commen.ActionResponse;
import com.cyrano.fhfx.commen.Callback;
import com.cyrano.fhfx.dynamic.bean.DynamicListInfo;
import com.cyrano.fhfx.info.ArticleCommentInfo;
import com.cyrano.fhfx.info.StatusInfo;
import com.cyrano.fhfx.magazine.info.MagazineArticleListInfo;
import com.cyrano.fhfx.newspaper.api.NewspaperAction;
import com.cyrano.fhfx.newspaper.bean.FavoritesStatus;
import com.cyrano.fhfx.newspaper.bean.NewspaperNewestListInfo;
import com.cyrano.fhfx.newspaper.bean.NewspaperReadInfo;
import com.cyrano.fhfx.person.info.CollectedArticleInfo;
import com.cyrano.fhfx.utils.PersonUtil;
import com.cyrano.fhfx.view.ViewUtils;
import com.cyrano.zgjcb.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章阅读：详情、点赞、收藏、评论；返回时 resultCode 101 带回点赞数
 */
public class NewspaperArticlesReadActivity extends Activity implements View.OnClickListener {
	/**
	 * Sends every request for this screen; created in onCreate and used by all callbacks.
	 */
	private NewspaperAction mAction;
	// which：0 报纸，1 期刊，2 行业动态，3 收藏（category 决定类型：6 报纸，2 期刊，大于 10 行业动态）
	private int which;
	/**
	 * Set only for collected articles (which 3). For the other sources it stays 0 but is still
	 * passed to getArticleDataFromNet.
	 */
	private int category;
	/**
	 * True for industry news, whether opened directly or as a collected article with category
	 * above 10 (e.g. category 12). It sends the collect, comment and like calls to the _dynamic
	 * variants.
	 */
	private boolean dynamic;
	/**
	 * Index into the passed list, also sent back on exit.
	 */
	private int position;
	private String articleId;
	private String userId;
	/**
	 * Kept as a decimal string. It starts from the list entry (or "0" for collected articles),
	 * then is replaced by the detail reply and by each counted like.
	 */
	private String supportCount;
	/**
	 * Held only in memory: it starts false each time the screen opens and only blocks repeat taps
	 * during this visit.
	 */
	private boolean supported;
	/**
	 * Written only by showCollect, so the flag and the label stay in step; collect() reads it to
	 * choose add or cancel.
	 */
	private boolean collected;

	private TextView txt_support;
	private TextView txt_collect;
	private TextView txt_comment_empty;
	private LinearLayout layout_comments;
	private EditText edit_comment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newspaper_articles_read);
		((TextView) findViewById(R.id.txt_title)).setText(getIntent().getStringExtra("title"));
		// Must come before readArticleFromIntent, which indexes the list with it; a missing extra
		// selects the first entry.
		position = getIntent().getIntExtra("position", 0);
		readArticleFromIntent();
		// Needs which and category, so it must follow readArticleFromIntent. For example, which 3
		// with category 6 gives false and the newspaper endpoints.
		dynamic = which == 2 || (which == 3 && category > 10);
		userId = PersonUtil.getCurrentUserId();
		mAction = new NewspaperAction(this);

		txt_support = (TextView) findViewById(R.id.read_support);
		txt_collect = (TextView) findViewById(R.id.read_collect);
		txt_comment_empty = (TextView) findViewById(R.id.read_comment_empty);
		layout_comments = (LinearLayout) findViewById(R.id.read_comments);
		edit_comment = (EditText) findViewById(R.id.read_comment_input);
		txt_support.setOnClickListener(this);
		txt_collect.setOnClickListener(this);
		findViewById(R.id.read_comment_send).setOnClickListener(this);
		// Shows the count carried by the list entry until the detail reply replaces it.
		showSupport();

		// These three requests are independent and can complete in any order; each callback
		// touches only its own views and fields.
		loadArticle();
		checkCollection();
		loadComments();
	}

	/** 从传入的列表取出 position 处文章的 id 与点赞数 */
	private void readArticleFromIntent() {
		// Chooses the source by which extra is present, checked in this order. The else branch
		// expects newspaperNewestListInfos to be there, and position must be a valid index into
		// the chosen list, or get throws.
		Intent intent = getIntent();
		if (intent.hasExtra("magazine_articles")) {
			which = 1;
			MagazineArticleListInfo info = ((ArrayList<MagazineArticleListInfo>) intent
					.getSerializableExtra("magazine_articles")).get(position);
			articleId = String.valueOf(info.getMagazine_article_id());
			supportCount = String.valueOf(info.getArt_support_count());
		} else if (intent.hasExtra("dynamicListInfos")) {
			which = 2;
			DynamicListInfo info = ((ArrayList<DynamicListInfo>) intent.getSerializableExtra("dynamicListInfos"))
					.get(position);
			articleId = info.getArticle_id();
			supportCount = String.valueOf(info.getArt_support_count());
		} else if (intent.hasExtra("collectedArticleInfos")) {
			which = 3;
			CollectedArticleInfo info = ((ArrayList<CollectedArticleInfo>) intent
					.getSerializableExtra("collectedArticleInfos")).get(position);
			articleId = info.getArticle_id();
			category = info.getCategory_id();
			// Collected entries carry no like count, so 0 shows until the detail reply arrives.
			supportCount = "0";
		} else {
			which = 0;
			NewspaperNewestListInfo info = ((ArrayList<NewspaperNewestListInfo>) intent
					.getSerializableExtra("newspaperNewestListInfos")).get(position);
			articleId = String.valueOf(info.getMagazine_article_id());
			supportCount = String.valueOf(info.getArt_support_count());
		}
	}

	/**
	 * Fills the title, the author and date line, and the HTML body. A null reply leaves the views
	 * untouched. The reply's count overwrites the value taken from the list.
	 */
	private void loadArticle() {
		mAction.getArticleDataFromNet(which, category, userId, articleId, new Cb<NewspaperReadInfo>() {
			@Override
			public void onSuccess(NewspaperReadInfo info) {
				if (info == null) {
					return;
				}
				((TextView) findViewById(R.id.read_title)).setText(info.getTitle());
				((TextView) findViewById(R.id.read_info)).setText(info.getAuthor() + "  " + info.getPub_date());
				((TextView) findViewById(R.id.read_content)).setText(Html.fromHtml(info.getContent()));
				supportCount = String.valueOf(info.getArt_support_count());
				showSupport();
			}
		});
	}

	/**
	 * Industry news answers with raw JSON whose collect_status is compared with "1"; other
	 * articles arrive as FavoritesStatus. A JSON parse error is only logged and leaves collected
	 * false.
	 */
	private void checkCollection() {
		if (dynamic) {
			mAction.isCollection_Dynamic(userId, articleId, new Cb<String>() {
				@Override
				public void onSuccess(String json) {
					try {
						showCollect("1".equals(new JSONObject(json).getString("collect_status")));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			mAction.isCollection(userId, articleId, new Cb<FavoritesStatus>() {
				@Override
				public void onSuccess(FavoritesStatus status) {
					showCollect("1".equals(status.getFavorites_status()));
				}
			});
		}
	}

	/**
	 * Always fetches page 1 and rebuilds the rows from scratch, so calling it again after a
	 * comment is posted does not duplicate rows.
	 */
	private void loadComments() {
		Cb<ActionResponse<ArticleCommentInfo>> callback = new Cb<ActionResponse<ArticleCommentInfo>>() {
			@Override
			public void onSuccess(ActionResponse<ArticleCommentInfo> resp) {
				layout_comments.removeAllViews();
				// "100" 带列表，"204" 为没有评论
				if ("100".equals(resp.getMessage())) {
					for (ArticleCommentInfo comment : resp.getList()) {
						TextView row = (TextView) getLayoutInflater().inflate(R.layout.item_article_comment,
								layout_comments, false);
						row.setText(comment.getUser_name() + "：" + comment.getContent() + "\n" + comment.getAdd_time());
						layout_comments.addView(row);
					}
				}
				// The empty view appears for "204", for any other message, and for "100" with an
				// empty list, because only the row count decides.
				txt_comment_empty.setVisibility(layout_comments.getChildCount() == 0 ? View.VISIBLE : View.GONE);
			}
		};
		if (dynamic) {
			mAction.getArticleComment_dynamic(articleId, 1, callback);
		} else {
			mAction.getArticleComment(articleId, 1, callback);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.read_support:
				support();
				break;
			case R.id.read_collect:
				collect();
				break;
			case R.id.read_comment_send:
				sendComment();
				break;
		}
	}

	/**
	 * Sends a like at most once per visit. Industry news answers "1" when the like is counted, and
	 * the count is then raised locally ("5" becomes "6"). Any other status means already liked,
	 * but supported is set either way. Other articles get the new total back from the server, and
	 * it replaces supportCount as is.
	 */
	private void support() {
		if (supported) {
			ViewUtils.showImageToast(this, "您已赞过", false);
		} else if (dynamic) {
			mAction.dynamicArticleSupport(articleId, userId, new Cb<String>() {
				@Override
				public void onSuccess(String status) {
					// "1" 表示这次点赞已计入
					if ("1".equals(status)) {
						supportCount = String.valueOf(Integer.parseInt(supportCount) + 1);
					} else {
						ViewUtils.showImageToast(NewspaperArticlesReadActivity.this, "您已赞过", false);
					}
					supported = true;
					showSupport();
				}
			});
		} else {
			// Judging by the interface's parameter names, this passes an empty page id, is_pdf "0"
			// and is_article "1".
			mAction.newsPaperArticleSupport(articleId, "", "0", "1", new Cb<String>() {
				@Override
				public void onSuccess(String count) {
					supportCount = count;
					supported = true;
					showSupport();
				}
			});
		}
	}

	private void collect() {
		Cb<StatusInfo> callback = new Cb<StatusInfo>() {
			@Override
			public void onSuccess(StatusInfo status) {
				if (status.getStatus_code() == 100) {
					// showCollect updates collected first, so the toast below reads the new state:
					// after an add it says 收藏成功.
					showCollect(!collected);
					ViewUtils.showImageToast(NewspaperArticlesReadActivity.this, collected ? "收藏成功" : "已取消收藏", true);
				} else {
					ViewUtils.showImageToast(NewspaperArticlesReadActivity.this, status.getStatus_message(), false);
				}
			}
		};
		if (dynamic) {
			if (collected) {
				mAction.cancleCollection_dynamic(userId, articleId, callback);
			} else {
				mAction.collection_Dynamic(userId, articleId, callback);
			}
		} else if (collected) {
			mAction.cancleCollection(userId, articleId, callback);
		} else {
			mAction.collection(userId, articleId, callback);
		}
	}

	/**
	 * Blank or whitespace-only input is rejected before any request, and the trimmed text is what
	 * gets sent.
	 */
	private void sendComment() {
		String content = edit_comment.getText().toString().trim();
		if (content.length() == 0) {
			ViewUtils.showImageToast(this, "请输入评论内容", false);
			return;
		}
		Cb<StatusInfo> callback = new Cb<StatusInfo>() {
			@Override
			public void onSuccess(StatusInfo status) {
				if (status.getStatus_code() == 100) {
					edit_comment.setText("");
					// On code 100 the box is cleared and page 1 is reloaded so the new comment
					// shows. On failure the text stays for a retry.
					loadComments();
				} else {
					ViewUtils.showImageToast(NewspaperArticlesReadActivity.this, status.getStatus_message(), false);
				}
			}
		};
		if (dynamic) {
			mAction.setNewspaperComment_dynamic(content, userId, articleId, callback);
		} else {
			mAction.setNewspaperComment(content, userId, articleId, callback);
		}
	}

	private void showSupport() {
		txt_support.setText("赞 " + supportCount);
		// The selected state draws the label as already liked.
		txt_support.setSelected(supported);
	}

	private void showCollect(boolean collected) {
		this.collected = collected;
		txt_collect.setText(collected ? "已收藏" : "收藏");
	}

	public void onBack(View v) {
		onBackPressed();
	}

	/**
	 * setResult must run before super, which finishes the activity. resultCode 101 carries the
	 * count as a string together with position and id, so the caller can find its row.
	 */
	@Override
	public void onBackPressed() {
		setResult(101, new Intent().putExtra("art_support_count", supportCount).putExtra("position", position)
				.putExtra("id", articleId));
		super.onBackPressed();
	}

	/** NewspaperAction 请求失败时回调 onFailture：显示消息 */
	private abstract class Cb<T> implements Callback<T> {
		/**
		 * Subclasses only supply onSuccess; every failed request on this screen ends here as a
		 * toast of the server message.
		 */
		@Override
		public void onFailture(int code, String message) {
			ViewUtils.showImageToast(NewspaperArticlesReadActivity.this, message, false);
		}
	}
}

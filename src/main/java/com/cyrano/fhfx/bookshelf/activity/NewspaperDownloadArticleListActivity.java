/*
 * Shows the article list for one newspaper issue passed in the "newspaperInfo" extra, loading it
 * from the server or from the local "newspaper_download" cache. onCreate opens the database, reads
 * the issue, sets up the list and starts a refresh. onRefresh picks the source from the
 * "recomment" extra, and both paths fill the adapter and end the refresh. Tapping an article needs
 * login and reading permission, otherwise a dialog offers the login or activation screen. The
 * article reader returns an updated support count, which is applied to the adapter and, for cached
 * lists, to the database.
 */
package com.cyrano.fhfx.bookshelf.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.cyrano.fhfx.info.StatusInfo;
import com.cyrano.fhfx.info.params.ParamsFactory;
import com.cyrano.fhfx.newspaper.NewspaperArticlesReadActivity;
import com.cyrano.fhfx.newspaper.adapter.NewspaperNewestListAdapter;
import com.cyrano.fhfx.newspaper.bean.NewspaperNewestListImageInfo;
import com.cyrano.fhfx.newspaper.bean.NewspaperNewestListInfo;
import com.cyrano.fhfx.newspaper.bean.SpaceInformationInfo;
import com.cyrano.fhfx.person.activity.ActivitionAtivity;
import com.cyrano.fhfx.person.activity.LoginAndRegisterActivity;
import com.cyrano.fhfx.utils.HttpClient;
import com.cyrano.fhfx.utils.PermissionUtils;
import com.cyrano.fhfx.utils.PersonUtil;
import com.cyrano.fhfx.view.ViewUtils;
import com.cyrano.zgjcb.R;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NewspaperDownloadArticleListActivity extends FragmentActivity
        implements CanRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    private NewspaperNewestListAdapter mAdapter;
    /**
     * Handle to the "newspaper_download" database holding cached articles and their image rows.
     */
    private DbUtils mDbUtils;
    private ListView mListView;
    private CanRefreshLayout layout;

    private SpaceInformationInfo info;
    /**
     * Read from the "recomment" extra on each refresh; true selects the network source, false the
     * cache.
     */
    private boolean recomment;
    /**
     * Set true only when the cache query returned a list; onActivityResult writes support counts
     * back to the database only in that case.
     */
    private boolean hasCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newspaper_download_article_list);
        // Opened before initData because the first refresh may read the cache.
        mDbUtils = DbUtils.create(this, "newspaper_download");
        getArgumentsFromIntent();
        // info is set by getArgumentsFromIntent, so the title can only be set after that call.
        setTitle(info.getVolume());
        initView();
        initEvent();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void getArgumentsFromIntent() {
        info = (SpaceInformationInfo) getIntent().getSerializableExtra(
                "newspaperInfo");
    }

    private void setTitle(String title) {
        TextView txt_title = (TextView) findViewById(R.id.txt_title);
        if (txt_title != null) {
            txt_title.setText(title);
        }
    }

    private void initView() {
        layout = (CanRefreshLayout) findViewById(R.id.refresh);
        mListView = (ListView) findViewById(R.id.can_content_view);
        mAdapter = new NewspaperNewestListAdapter(this);
        mListView.setAdapter(mAdapter);

        // Only pull-to-refresh is used; the whole list arrives in one load.
        layout.setLoadMoreEnabled(false);

    }

    private void initEvent() {
        layout.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
    }

    private void initData() {
        // Nothing else here calls onRefresh, so the first load depends on this refresh reaching
        // the listener registered in initEvent.
        layout.autoRefresh();
    }

    @Override
    public void onRefresh() {
        recomment = getIntent().getBooleanExtra("recomment", false);
        if (getIntent() != null && recomment) {
            getArticleListFromNet(info);
        } else {
            try {
                // Cached articles are matched on the issue's item_id; each article's images live
                // in a separate table and are attached with one query per article, keyed by
                // magazine_article_id, before the list reaches the adapter.
                List<NewspaperNewestListInfo> list = mDbUtils.findAll(Selector
                        .from(
                                NewspaperNewestListInfo.class)
                        .where(WhereBuilder.b("item_id", "=",
                                info.getItem_id())));
                // A null result leaves the adapter unchanged and hasCache false.
                if (list != null) {
                    hasCache = true;
                    for (int i = 0; i < list.size(); i++) {
                        NewspaperNewestListInfo Info = list.get(i);
                        List<NewspaperNewestListImageInfo> findAll = mDbUtils
                                .findAll(Selector
                                        .from(
                                                NewspaperNewestListImageInfo.class)
                                        .where(WhereBuilder.b(
                                                "magazine_article_id", "=",
                                                Info.getMagazine_article_id())));
                        Info.setArticle_image_list(findAll);
                    }
                    mAdapter.setData(list);
                    layout.refreshComplete();
                } else {
                    layout.refreshComplete();
                }

            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // 用户未登录
        if (!PersonUtil.isLogin()) {
            showMessageDialog("请先登录再阅读哦", "去登录", 1);
            return;
        }
        // 用户未激活，没有阅读权限
        if (!PermissionUtils.checkLatestNewspaperPermission()) {
            showMessageDialog("您还没有阅读权限，快去激活吧", "立即激活", 2);
            return;
        }

        // The reader gets the adapter's whole list plus the tapped position, so it can page
        // through articles; 101 is the request code for its reply.
        startActivityForResult(new Intent(this,
                NewspaperArticlesReadActivity.class)
                .putExtra("newspaperNewestListInfos",
                        mAdapter.getData()).putExtra("position", position)
                .putExtra("title",
                        mAdapter.getData().get(position).getPage_name()), 101);
    }

    public void onBack(View v) {
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code, not the request code; a reply with result code 101 carries
        // the article's new support count, its position and its id.
        switch (resultCode) {
            case 101:
                if (data != null) {
                    String art_support_count = data
                            .getStringExtra("art_support_count");
                    int position = data.getIntExtra("position", -1);
                    String id = data.getStringExtra("id");
                    // Position defaults to -1 when the extra is missing, which skips the in-memory
                    // update.
                    if (mAdapter != null && position >= 0)
                        mAdapter.updateSupportCount(position, art_support_count);
                    // Only the cache path has database rows to update; lists loaded from the
                    // network are not stored here.
                    if (hasCache) {
                        try {
                            // Looks up the cached row by the returned article id and stores the
                            // count parsed as an int, e.g. "12" becomes 12.
                            NewspaperNewestListInfo Info = mDbUtils.findFirst(Selector
                                    .from(
                                            NewspaperNewestListInfo.class)
                                    .where(WhereBuilder.b(
                                            "magazine_article_id", "=", id)));
                            Info.setArt_support_count(Integer
                                    .parseInt(art_support_count));
                            mDbUtils.saveOrUpdate(Info);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /*************** 网络请求相关 ****************/
    private void getArticleListFromNet(SpaceInformationInfo info) {
        // HTML escaping is off, so characters such as < or = inside the request parameter are
        // written as-is in the JSON.
        final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
        RequestParams params = new RequestParams();
        // The POST body is the API action name plus a JSON-encoded parameter built from the
        // issue's item_id.
        params.put("act", "newspaper.latest.all.article");
        params.put("param",
                mGson.toJson(ParamsFactory.getNewsPaperAllArticles(info
                        .getItem_id())));
        HttpClient.post(this, "http://api.service.example/open_api/rest2.php", params,
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          final String responseString) {
                        Log.i("下载报纸文章列表", responseString);
                        try {
                            // Both the status and the article list sit under "result" as JSON
                            // text, and Gson decodes each separately.
                            JSONObject jsonObject = new JSONObject(
                                    responseString);
                            StatusInfo statusInfo = mGson.fromJson(jsonObject
                                            .getJSONObject("result")
                                            .getString("status_info"),
                                    StatusInfo.class);
                            // Only status code 100 replaces the list. Any other code leaves the
                            // current list on screen and shows the server's message.
                            if (statusInfo.getStatus_code() == 100) {
                                List<NewspaperNewestListInfo> list = mGson
                                        .fromJson(jsonObject
                                                        .getJSONObject("result")
                                                        .getString(
                                                                "magazine_article_list"),
                                                new TypeToken<List<NewspaperNewestListInfo>>() {
                                                }.getType());
                                mAdapter.setData(list);
                            } else {
                                ViewUtils.showImageToast(NewspaperDownloadArticleListActivity.this, statusInfo.getStatus_message(), false);
                            }

                        } catch (JsonSyntaxException e1) {
                            e1.printStackTrace();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        // Runs after either catch as well, so a malformed response still ends the
                        // refresh.
                        layout.refreshComplete();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        // On a failed request the current list stays on screen and the refresh is
                        // ended.
                        ViewUtils.showImageToast(NewspaperDownloadArticleListActivity.this, "网络异常，请重试", false);
                        layout.refreshComplete();
                    }
                });
    }

    /**
     * 消息对话框
     *
     * @param msg        提示消息
     * @param actionTxt  操作文案
     * @param actionId   操作ID：1：登录，2：激活
     */
    private void showMessageDialog(String msg, String actionTxt, final int actionId) {

        // The dialog is shown before its window content is replaced, and the views are looked up
        // after setContentView so they come from layout_dialog2.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        alertDialog.show();
        alertDialog.getWindow().setContentView(R.layout.layout_dialog2);

        TextView txt_msg = (TextView) alertDialog.findViewById(R.id.txt_msg);
        txt_msg.setText(msg);

        TextView btn_ensure = (TextView) alertDialog.findViewById(R.id.btn_ensure);
        btn_ensure.setText(actionTxt);

        View btn_cancel = alertDialog.findViewById(R.id.btn_cancel);

        btn_ensure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Any actionId other than 1 or 2 only dismisses the dialog.
                switch (actionId) {
                    case 1:// 登录
                        startActivity(new Intent(
                                NewspaperDownloadArticleListActivity.this,
                                LoginAndRegisterActivity.class));
                        break;
                    case 2:// 激活
                        startActivity(new Intent(
                                NewspaperDownloadArticleListActivity.this,
                                ActivitionAtivity.class));
                        break;
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }

}

/*
 * Shows one page of a newspaper issue: a header with the page image, title, download and like
 * buttons, then the list of that page's articles, with buttons that step to the previous or next
 * page. Each onStart runs initData, which starts the refresh layout. onRefresh then fetches the
 * whole page list once through getPageInfos, or, once mPageInfos is held, redraws the header and
 * fetches the articles of the page at index. Download state lives in a local newspaper_download
 * database that NewspaperDownloadService advances, and this fragment follows it through
 * broadcasts; likes are posted to the server and cached in a per-user database. The article and
 * like requests use mGson, which only getPageInfos creates, so they depend on the page list having
 * loaded first.
 */
package com.cyrano.fhfx.newspaper;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.canyinghao.canrefresh.CanRefreshLayout.OnRefreshListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyrano.fhfx.info.StatusInfo;
import com.cyrano.fhfx.info.params.Param;
import com.cyrano.fhfx.info.params.ParamsFactory;
import com.cyrano.fhfx.newspaper.adapter.NewspaperSpaceListAdapter;
import com.cyrano.fhfx.newspaper.bean.NewspaperNewestListInfo;
import com.cyrano.fhfx.newspaper.bean.SpaceInformationInfo;
import com.cyrano.fhfx.newspaper.bean.SupportResourceInfo;
import com.cyrano.fhfx.newspaper.download.NewspaperDownloadService;
import com.cyrano.fhfx.person.activity.ActivitionAtivity;
import com.cyrano.fhfx.person.activity.LoginAndRegisterActivity;
import com.cyrano.fhfx.person.activity.SettingsActivity;
import com.cyrano.fhfx.utils.HttpClient;
import com.cyrano.fhfx.utils.PermissionUtils;
import com.cyrano.fhfx.utils.PersonUtil;
import com.cyrano.fhfx.utils.SettingsSharedPreferences;
import com.cyrano.fhfx.utils.Utils;
import com.cyrano.fhfx.view.ViewUtils;
import com.cyrano.zgjcb.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Refresh listener for the pull-to-refresh layout and a single click handler for the page-turn,
 * download, like and retry views, dispatched by view id in onClick.
 */
public class NewspaperPageFragment extends Fragment implements OnRefreshListener, OnClickListener {
    protected static final int CODE_PAGE = 101;

    private View layout_contraller;// 操作按钮
    private View layout_network_error;// 网络异常按钮
    private View txt_turn_up;// 上一版
    private View txt_turn_down;// 下一版

    private ListView mListView;// 列表
    private NewspaperSpaceListAdapter mAdapter;

    private List<SpaceInformationInfo> mPageInfos;// 版面信息
    /**
     * Position in mPageInfos of the page on screen; the header, article, like and download lookups
     * all read the page at this position, and turnUp/turnDown wrap it through checkIndex.
     */
    private int index;// 版面位置

    private ImageView img_support;// 支持
    private ImageView img_page;// 版面图片
    private TextView txt_title;// 版面标题
    private ImageView img_download;// 下载
    private CanRefreshLayout refreshLayout;

    /**
     * Item id from the "itemId" argument. When empty, the latest issue is requested and the
     * latest-newspaper permission is checked; otherwise that past issue is requested and the
     * old-newspaper permission is checked.
     */
    private String historyItemID;
    /**
     * Built in getPageInfos with HTML escaping disabled, so characters such as < or & in the JSON
     * sent as "param" are not turned into unicode escapes.
     */
    private Gson mGson;
    private Animation mAnimation;
    private DbUtils mDbUtils;
    /**
     * Like records for one user; the database name includes the user id read when the view is
     * created.
     */
    private DbUtils mSupportDbUtils;

    private BroadcastReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so download results are heard for the
        // whole life of the fragment, including while it is stopped.
        register();// 注册广播
        if (getArguments() != null) {
            historyItemID = getArguments().getString("itemId");
        }
    }

    private void register() {
        receiver = new BroadcastReceiver() {
            // Starts true and is reset by every success broadcast, so a run of error broadcasts
            // for the same download shows the failure toast only once.
            boolean once = true;

            @Override
            public void onReceive(Context context, Intent intent) {
                // Only broadcasts whose itemId equals the item of the page on screen are handled;
                // before the page list has loaded, mPageInfos is null and every broadcast is
                // ignored.
                if (mPageInfos != null && intent.getStringExtra("itemId").equals(mPageInfos.get(index).getItem_id())) {
                    if (intent.getAction().equals("newspaper_download_ok")) {
                        once = true;
                        img_download.clearAnimation();
                        img_download.setImageResource(R.drawable.download_loaded);
                        ViewUtils.showImageToast(getActivity(), "下载成功，可在书架中查看", true);
                    } else {
                        // On failure the spinner stops and the button becomes clickable again so
                        // the user can retry.
                        if (once) {
                            once = false;
                            img_download.clearAnimation();
                            img_download.setImageResource(R.drawable.download_unload);
                            img_download.setClickable(true);
                            ViewUtils.showImageToast(getActivity(), "下载失败，请重试", false);
                        }
                    }
                }

            }
        };
        IntentFilter intentFilter = new IntentFilter("newspaper_download_ok");
        intentFilter.addAction("download_error");
        // Registered on the host activity, so the fragment must be attached when onCreate runs.
        getActivity().registerReceiver(receiver,intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_newspaper_page, container, false);
        // initView must run first, because initEvent attaches listeners to the views it looks up.
        initView(rootView);
        initEvent();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back from login, activation or settings reloads the page
        // and rechecks permissions.
        initData();
        // initView has already created mSupportDbUtils by now; a stored record for this page id
        // marks the like button selected.
        if (PersonUtil.isLogin() && mPageInfos != null) {
            try {
                SupportResourceInfo info = mSupportDbUtils.findById(SupportResourceInfo.class, mPageInfos.get(index).getPage_id());
                img_support.setSelected(info != null);
            } catch (DbException e) {
                e.printStackTrace();
            }
        } else {
            img_support.setSelected(false);
        }
    }

    private void initView(View rootView) {
        refreshLayout = (CanRefreshLayout) rootView.findViewById(R.id.refresh);
        layout_contraller = rootView.findViewById(R.id.layout_contraller);
        layout_network_error = rootView.findViewById(R.id.layout_network_error);

        mListView = (ListView) rootView.findViewById(R.id.can_content_view);
        txt_turn_up = rootView.findViewById(R.id.txt_turn_up);
        txt_turn_down = rootView.findViewById(R.id.txt_turn_down);

        //头文件
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_newspaper_page_header, null);
        txt_title = (TextView) headerView.findViewById(R.id.txt_title);
        txt_title.setSelected(true);
        img_download = (ImageView) headerView.findViewById(R.id.img_download);
        img_support = (ImageView) headerView.findViewById(R.id.img_support);
        img_page = (ImageView) headerView.findViewById(R.id.img_page);
        // Added as a non-selectable header, so list positions are shifted by one: the article at
        // adapter index i sits at list position i + 1.
        mListView.addHeaderView(headerView, null, false);
        // While the adapter is empty, the list shows the network-error view in its place.
        mListView.setEmptyView(layout_network_error);

        mAdapter = new NewspaperSpaceListAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mDbUtils = DbUtils.create(getActivity(), "newspaper_download");
        mSupportDbUtils = DbUtils.create(getActivity(), "supportNewspaper" + PersonUtil.getCurrentUserId());



        // Only pull-to-refresh is used; every refresh goes through onRefresh.
        refreshLayout.setLoadMoreEnabled(false);
    }

    private void initEvent() {
        refreshLayout.setOnRefreshListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Login is checked before the read permission, so a logged-out user always gets
                // the login dialog (action 1) rather than the activation dialog (action 2).
                if (!PersonUtil.isLogin()) {
                    Utils.showMessageDialog(getActivity(), "请先登录再阅读哦", "去登录", 1);
                } else {
                    if (!PermissionUtils.checkLatestNewspaperPermission()) {
                        Utils.showMessageDialog(getActivity(), "您还没有阅读权限，快去激活吧", "立即激活", 2);
                    } else {
                        Intent intent = new Intent(getActivity(), NewspaperArticlesReadActivity.class);
                        // Subtracts the header row; tapping the first article gives position 1,
                        // which is passed as 0.
                        intent.putExtra("position", position - 1);
                        intent.putExtra("newspaperNewestListInfos", mAdapter.getData());
                        // The title comes from the first page's item name, not from the page at
                        // index.
                        intent.putExtra("title", mPageInfos.get(0).getItem_name());
                        startActivity(intent);
                    }
                }
            }
        });

        txt_turn_up.setOnClickListener(this);
        txt_turn_down.setOnClickListener(this);
        img_download.setOnClickListener(this);
        img_support.setOnClickListener(this);
        layout_network_error.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_turn_up:
                turnUp();
                break;
            case R.id.txt_turn_down:
                turnDown();
                break;
            case R.id.img_download:
                if (checkBeforeDownload()) {
                    doDownload();
                }
                break;
            case R.id.layout_network_error:
                // Retry: autoRefresh calls onRefresh, which refetches the page list if it never
                // loaded.
                refreshLayout.autoRefresh();
                break;
            case R.id.img_support:
                if (checkBeforeSupport()) {
                    doSupport();
                }
                break;
        }

    }

    private void turnUp() {
        // Steps back with wrap-around; on the first page (index 0), checkIndex turns -1 into the
        // last page.
        --index;
        index = checkIndex(index);
        // autoRefresh ends in onRefresh, which redraws the header and loads the articles for the
        // new index.
        refreshLayout.autoRefresh();
        mListView.setSelection(0);
    }

    private void turnDown() {
        ++index;
        index = checkIndex(index);

        refreshLayout.autoRefresh();
        mListView.setSelection(0);
    }


    /**
     * The selected state of img_support stands for "already liked", so this check needs onStart or
     * refreshHeader to have set it from the like database.
     */
    private boolean checkBeforeSupport() {
        if (!PersonUtil.isLogin()) {
            showMessageDialog("请先登录再点赞哦", "去登录", 1);
        } else if (img_support.isSelected()) {
            ViewUtils.showImageToast(getActivity(), "您已赞过", false);
        } else {
            return true;
        }

        return false;
    }

    /**
     * Checks run in order: login, then the permission that matches the issue (historyItemID empty
     * means latest, otherwise old), then connectivity, then the mobile-data setting. The first
     * check that fails shows its message and returns false.
     */
    private boolean checkBeforeDownload() {
        if (!PersonUtil.isLogin()) {
            showMessageDialog("请先登录再下载哦", "去登录", 1);
        } else if (TextUtils.isEmpty(historyItemID) && !PermissionUtils.checkLatestNewspaperPermission()) {
            showMessageDialog("您还没有下载权限，快去激活吧", "立即激活", 2);
        } else if (!TextUtils.isEmpty(historyItemID) && !PermissionUtils.checkOldNewspaperPermission()) {
            showMessageDialog("您还没有下载权限，快去激活吧", "立即激活", 2);
        } else if (!Utils.isNetworkAvailable(getActivity())) {
            ViewUtils.showImageToast(getActivity(), "网络异常，请检查网络", false);
        } else if (!Utils.isWifi(getActivity())
                && !new SettingsSharedPreferences(getActivity()).get2G_3G_4G()) {
            showMessageDialog();
        } else {
            return true;
        }

        return false;

    }

    private void doDownload() {
        // Loaded once and shared with updateLoadUI.
        if (mAnimation == null) {
            mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
            mAnimation.setInterpolator(new LinearInterpolator());
        }
        ViewUtils.showImageToast(getActivity(), "正在下载", true);
        img_download.setImageResource(R.drawable.download_network_wait);
        Log.i("旋转动画", "旋转");
        img_download.startAnimation(mAnimation);
        // The button stays disabled until a success or error broadcast, or updateLoadUI, changes
        // it.
        img_download.setClickable(false);

        // 标记所有版面为下载中，再交给下载服务处理
        try {
            // Every page of the issue is saved with load_state 1 before the service starts, so
            // updateLoadUI shows the waiting spinner on any page the user turns to until the
            // service updates the rows.
            for (int i = 0; i < mPageInfos.size(); i++) mPageInfos.get(i).setLoad_state(1);
            mDbUtils.saveOrUpdateAll(mPageInfos);
            Log
                    .i("报纸保存", mDbUtils.findById(SpaceInformationInfo.class, mPageInfos.get(index).getPage_id()).toString());
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The whole page list goes to the service. The cast relies on Gson building an ArrayList
        // when it deserializes a List type token, which it does.
        getActivity().startService(new Intent(getActivity(), NewspaperDownloadService.class).putExtra("spaceInformationInfos", (ArrayList) mPageInfos));
    }


    /**
     * 执行点赞
     */
    private void doSupport() {
        // Uses mGson, so this only works once getPageInfos has run; the like button is only
        // reachable after the header has been filled from that response.
        String page_id = mPageInfos.get(index).getPage_id();
        RequestParams params = new RequestParams();
        params.add("act", "newspaper.support");
        params.add("param", ParamsFactory.getNewspaperSupport(page_id));
        HttpClient.post("http://api.newspaper.example/open_api/rest2.php", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("版面点赞返回数据", responseString);
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    StatusInfo statusInfo = mGson.fromJson(jsonObject.getJSONObject("result").getString("status_info"), StatusInfo.class);
                    // Only status_code 100 marks the page liked and caches the returned record,
                    // which is what later lookups by page id find. Any other status is dropped
                    // without a message.
                    if (statusInfo.getStatus_code() == 100) {
                        SupportResourceInfo mSupport = mGson.fromJson(jsonObject.getJSONObject("result").getString("support_resource_info"), SupportResourceInfo.class);
                        img_support.setSelected(true);
                        try {
                            mSupportDbUtils.saveOrUpdate(mSupport);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The response can arrive after the fragment has detached, when getActivity()
                // returns null.
                if (getActivity() != null) {
                    ViewUtils.showImageToast(getActivity(), "网络异常，请重试", false);
                }
            }
        });

    }

    /*
    * 初始化数据
    */
    private void initData() {
        // All three views are hidden while loading; a successful response or an error calls
        // showNetworkErrorView to show either the list and controls or the error view.
        layout_network_error.setVisibility(View.GONE);
        layout_contraller.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        if (!Utils.isNetworkAvailable(getActivity())) {// 网络异常
            showNetworkErrorView(true);
        } else {
            refreshLayout.autoRefresh();
        }
    }


    /**
     * true shows only the error view; false shows the controls and the list.
     */
    private void showNetworkErrorView(boolean show) {
        layout_network_error.setVisibility(show ? View.VISIBLE : View.GONE);
        layout_contraller.setVisibility(show ? View.GONE : View.VISIBLE);
        mListView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Wraps one step past either end. With 8 pages, -1 becomes 7 and 8 becomes 0; with no page
     * list yet, the result is 0. Values further out are returned unchanged.
     */
    private int checkIndex(int index) {
        if (mPageInfos == null) {
            index = 0;
        } else {
            if (index < 0) {
                index = mPageInfos.size() - 1;
            } else if (index == mPageInfos.size()) {
                index = 0;

            }
        }

        return index;
    }

    @Override
    public void onRefresh() {
        // The first refresh, or any refresh after a failed load, fetches the page list; later
        // refreshes only reload the current page.
        if (mPageInfos == null) {
            getPageInfos();
        } else {
            refreshHeader();
            refreshAdapter();
        }

    }

    private void refreshHeader() {
        SpaceInformationInfo info = mPageInfos.get(index);
        ImageLoader.getInstance().displayImage(info.getCover_img(), img_page);
        String volume = info.getVolume();
        // The volume text is cut from its first "第" onward, so a volume of "Vol 第3期" shows as
        // "第3期" between the publish date and the page name.
        txt_title.setText(info.getPub_date() + " " + volume.substring(volume.indexOf("第")) + " " + info.getPage_name());
        // The argument is the first page, but updateLoadUI reads the saved row of the page at
        // index.
        updateLoadUI(mPageInfos.get(0));

        // The like state is read again for each page, because turning pages changes the page id.
        if (PersonUtil.isLogin()) {
            try {
                SupportResourceInfo info1 = mSupportDbUtils.findById(SupportResourceInfo.class, info.getPage_id());
                img_support.setSelected(info1 != null);
            } catch (DbException e) {
                e.printStackTrace();
            }
        } else {
            img_support.setSelected(false);
        }
    }

    private void refreshAdapter() {
        SpaceInformationInfo info = mPageInfos.get(index);
        // The refresh spinner is stopped by the article request when it answers, not here.
        getArticlesFromNet(info.getItem_id(), info.getPage_id());


    }


    /**
     * 获取所有版面数据
     */
    private void getPageInfos() {
        // The single place mGson is created, which is why the article and like requests must come
        // after this call.
        mGson = new GsonBuilder().disableHtmlEscaping().create();
        RequestParams params = new RequestParams();
        Param param;
        // The latest issue when no history item was passed, otherwise the requested past issue.
        if (TextUtils.isEmpty(historyItemID)) {
            param = ParamsFactory.getNewsPaperParam(PersonUtil.getCurrentUserId());
        } else {
            param = ParamsFactory.getNewsHistoryPaperParam(PersonUtil.getCurrentUserId(), historyItemID);
        }
        params.put("act", "newspaper.all.page.img");
        params.put("param", mGson.toJson(param));
        System.out.println("版本信息接口http://api.newspaper.example/open_api/rest2.php?act=newspaper.all.page.img&param=" + mGson.toJson(param));
        HttpClient.post("http://api.newspaper.example/open_api/rest2.php", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("版面信息", responseString);
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    StatusInfo statusInfo = mGson.fromJson(jsonObject.getJSONObject("result").getString("status_info"), StatusInfo.class);
                    if (statusInfo.getStatus_code() == 100) {
                        // Replaces the page list but keeps index, which is 0 on the first load.
                        // Header and articles are then drawn for that index, and the article
                        // request later ends the refresh.
                        mPageInfos = mGson.fromJson(jsonObject.getJSONObject("result").getString("page_list_info"), new TypeToken<List<SpaceInformationInfo>>() {
                        }.getType());
                        refreshHeader();
                        refreshAdapter();
                        showNetworkErrorView(false);
                    } else {
                        // On any status other than 100, or on unparsable JSON, the error view is
                        // shown, mPageInfos stays null, and the next refresh tries the page list
                        // again.
                        showNetworkErrorView(true);
                        refreshLayout.refreshComplete();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showNetworkErrorView(true);
                    refreshLayout.refreshComplete();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showNetworkErrorView(true);
                refreshLayout.refreshComplete();
                if (getActivity() != null) {
                    ViewUtils.showImageToast(getActivity(), "网络异常，请重试", false);
                }
            }
        });
    }

    /**
     * 获取版面对应文章数据
     */
    private void getArticlesFromNet(String item_id, String page_id) {
        RequestParams params = new RequestParams();
        params.put("act", "newspaper.layout.article.list");
        params.put("param", mGson.toJson(ParamsFactory.getZgbxbLayoutListInfo(PersonUtil.getCurrentUserId(getActivity()), item_id,
                page_id)));
        HttpClient.post("http://api.newspaper.example/open_api/rest2.php", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("版面文章", responseString);
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    StatusInfo statusInfo = mGson.fromJson(jsonObject.getJSONObject("result").getString("status_info"), StatusInfo.class);
                    // Checked after parsing and before any UI work, so a response that arrives
                    // after detach changes nothing.
                    if (getActivity() == null) {
                        return;
                    }
                    if (statusInfo.getStatus_code() == 100) {
                        List<NewspaperNewestListInfo> list = mGson.fromJson(jsonObject.getJSONObject("result").getString("newspaper_article_list"), new TypeToken<List<NewspaperNewestListInfo>>() {
                        }.getType());
                        mAdapter.setData(list);
                        // Jumps back to the header so a new page starts at the top.
                        mListView.setSelection(0);
                        refreshLayout.refreshComplete();
                        showNetworkErrorView(false);
                    } else {
                        // Shows the server's message and keeps the previous articles in the list.
                        ViewUtils.showImageToast(getActivity(), statusInfo.getStatus_message(), false);
                        refreshLayout.refreshComplete();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showNetworkErrorView(true);
                refreshLayout.refreshComplete();
            }
        });
    }

    /**
     * 更新下载界面
     */
    private void updateLoadUI(SpaceInformationInfo spaceInformationInfo) {
        // Maps the saved row of the current page to the button: no row or any other state shows
        // the download icon, clickable; -1 shows it as downloaded, not clickable; 1 shows the
        // spinning wait icon, not clickable.
        SpaceInformationInfo info1 = null;
        try {
            info1 = mDbUtils.findById(SpaceInformationInfo.class, mPageInfos.get(index).getPage_id());
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (info1 == null) {
            img_download.setImageResource(R.drawable.download_unload);
            img_download.setClickable(true);
        } else if (info1.getLoad_state() == -1) {
            img_download.setImageResource(R.drawable.download_loaded);
            img_download.setClickable(false);
        } else if (info1.getLoad_state() == 1) {
            // Same lazy loading as doDownload, so whichever runs first creates the shared
            // animation.
            if (mAnimation == null && getActivity() != null) {
                mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
                mAnimation.setInterpolator(new LinearInterpolator());
            }
            img_download.setImageResource(R.drawable.download_network_wait);
            Log.i("旋转动画", "旋转");
            img_download.startAnimation(mAnimation);
            img_download.setClickable(false);
        } else {
            img_download.setImageResource(R.drawable.download_unload);
            img_download.setClickable(true);
        }

    }

    /*
    * 销毁
    * */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with register() in onCreate; the receiver holds the fragment and its views.
        getActivity().unregisterReceiver(receiver);
    }

    /*
     * 显示弹出窗口
     */
    private void showMessageDialog(String msg, String action, final int actionId) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.show();
        // The custom layout is set after show(), because AlertDialog installs its own content when
        // first shown and would replace a layout set earlier; the buttons are looked up only after
        // that.
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.layout_dialog2);
        TextView txt_msg = (TextView) alertDialog.findViewById(R.id.txt_msg);
        txt_msg.setText(msg);
        TextView btn_ensure = (TextView) alertDialog.findViewById(R.id.btn_ensure);
        btn_ensure.setText(action);
        View btn_cancel = alertDialog.findViewById(R.id.btn_cancel);
        btn_ensure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                switch (actionId) {
                    case 1:
                        startActivity(new Intent(getActivity(), LoginAndRegisterActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(getActivity(), ActivitionAtivity.class));
                        break;
                }

            }
        });

        btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * 限制2G/3G/4G网络下载窗口
     */
    private void showMessageDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        // Uses a different layout from the two-button dialog above, one with two message lines.
        window.setContentView(R.layout.layout_dialog);
        TextView txt_msg = (TextView) alertDialog.findViewById(R.id.txt_msg);
        TextView txt_msg1 = (TextView) alertDialog.findViewById(R.id.txt_msg1);
        txt_msg.setText("为保护您的流量，需要打开开关才");
        txt_msg1.setText("能在2G/3G/4G网络下进行下载");
        View btn_ensure = alertDialog.findViewById(R.id.btn_ensure);
        View btn_cancel = alertDialog.findViewById(R.id.btn_cancel);
        btn_ensure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                startActivity(new Intent(getActivity(), SettingsActivity.class));
            }
        });

        btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
}

/*
 * Shows one page of a newspaper issue: a cover image header, the page number, name and date, a
 * list of that page's articles fetched from the server, and support and download buttons. onCreate
 * reads the page list and index from the arguments, registers a download-finished receiver and
 * opens the download database. onCreateView builds the views, starts the article request and wires
 * the listeners. onStart then reads the database to set the download icon. The item_id chosen in
 * initView is shared by the request, the database lookup and the receiver. Tapping an article
 * opens the reader for a result, and result code 101 updates that article's support count.
 */
package com.cyrano.fhfx.newspaper.child;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.cyrano.fhfx.info.ModulePageInfo;
import com.cyrano.fhfx.info.StatusInfo;
import com.cyrano.fhfx.info.params.Param;
import com.cyrano.fhfx.info.params.ParamsFactory;
import com.cyrano.fhfx.newspaper.NewspaperArticlesReadActivity;
import com.cyrano.fhfx.newspaper.adapter.NewspaperSpaceListAdapter;
import com.cyrano.fhfx.newspaper.bean.NewspaperNewestListInfo;
import com.cyrano.fhfx.newspaper.bean.SpaceInformationInfo;
import com.cyrano.fhfx.newspaper.download.NewspaperDownloadService;
import com.cyrano.fhfx.utils.HttpClient;
import com.cyrano.fhfx.utils.MyImageLoader;
import com.cyrano.fhfx.utils.PermissionUtils;
import com.cyrano.fhfx.utils.PersonUtil;
import com.cyrano.fhfx.utils.Utils;
import com.cyrano.fhfx.view.ViewUtils;
import com.cyrano.zgjcb.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 类描述：版面的某一个版
 */
public class NewspaperSpaceChildFragment extends Fragment implements android.view.View.OnClickListener {

    //初始view
    private View rootView;
    /**
     * Inflated separately and added as the ListView header, so list positions are shifted by one:
     * position 0 is this header.
     */
    private View headerView;
    private ListView mListView;
    private ImageView newspaper_space_headerview;
    private ImageView imageView_support,imageView_download;
    private TextView text_space_name, text_space_edition, text_space_time;
    private DbUtils mDbUtils;
    /**
     * Created and registered in onCreate and unregistered in onDestroy, so it lives for the whole
     * fragment lifetime rather than only while visible.
     */
    private BroadcastReceiver receiver;
    //传过来固定数据
    private ArrayList<SpaceInformationInfo> spaceInformationInfos;
    private NewspaperSpaceListAdapter newspaperSpaceListAdapter;
    //获取数据
    private  ArrayList<NewspaperNewestListInfo> newspaperNewestListInfos;
    private Gson gson;
    private StatusInfo statusInfo;
    private ScrollView scrollView;
    private ModulePageInfo modulePageInfo;
    /**
     * Position of this page within spaceInformationInfos; it selects item_id, page_id, the cover
     * image and the header texts.
     */
    private int index;
    private String item_id,page_id;
    /**
     * Set by updateLoadUI: true when the download table has a row for item_id with load_state -1,
     * false when there is no row.
     */
    private boolean hasCache;
    /**
     * Rotation animation, loaded lazily and shared by updateLoadUI and onClick so it is inflated
     * at most once.
     */
    private Animation mAnimation;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        register();
        // The arguments must carry a serializable "infos" list and an int "index"; a missing
        // "infos" makes initView fail on get(index).
        spaceInformationInfos = (ArrayList<SpaceInformationInfo>) getArguments().getSerializable("infos");
        index = getArguments().getInt("index");
        //初始化数据库工具类
        mDbUtils = DbUtils.create(getActivity(), "newspaper_download");
    }

    /**
     * Listens for the "newspaper_download_ok" action and reacts only when the "itemId" extra
     * matches this page's item_id, since every page fragment receives the same broadcast.
     */
    private void register() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Stops the spin started in onClick or updateLoadUI once the download service
                // broadcasts completion of this page's issue.
                if (item_id.equals(intent.getStringExtra("itemId"))) {
                    imageView_download.clearAnimation();
                    imageView_download.setImageResource(R.drawable.download_loaded);
                }
            }
        };

        getActivity().registerReceiver(receiver, new IntentFilter("newspaper_download_ok"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must pair with the registerReceiver in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        //刷新下载的状态
        updateLoadUI();
    }

    /**
     * 根据数据库的下载状态判断界面该显示的状态
     */
    private void updateLoadUI() {
        try {
            // Three cases from the download table row for item_id: load_state -1 means downloaded,
            // no row means never downloaded, and any other state is treated as still downloading
            // and shows the spinner.
            SpaceInformationInfo spaceInformationInfo = mDbUtils.findFirst(Selector.from(SpaceInformationInfo.class)
                    .where(WhereBuilder.b("item_id", "=", item_id)));
            //判断是否下载过
            if (spaceInformationInfo != null && spaceInformationInfo.getLoad_state() == -1) {
                hasCache = true;
                imageView_download.setImageResource(R.drawable.download_loaded);
                // Disabled so a finished page cannot be downloaded again.
                imageView_download.setClickable(false);
            } else if (spaceInformationInfo == null) {
                hasCache = false;
            } else {
                //实例化
                if (mAnimation == null) {
                    mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
                    mAnimation.setInterpolator(new LinearInterpolator());
                }
//                图片旋转动画
                imageView_download.setImageResource(R.drawable.download_network_wait);
                Log.i("旋转动画", "旋转");
                //使用ImageView显示动画
                imageView_download.startAnimation(mAnimation);
                // Disabled while the download runs; only the receiver changes the icon afterwards,
                // and it does not re-enable clicks.
                imageView_download.setClickable(false);
            }
        } catch (DbException e) {
            // Database errors are only logged, so the icon keeps its layout default.
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_child_space, container, false);
        // Inflated with a null parent so setHeaderView can give it AbsListView layout params once
        // it has a measured width.
        headerView = inflater.inflate(R.layout.newspaper_space_header, null, false);
        //设置headerview 宽高比
        setHeaderView();
        initView();
        initEven();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode; 101 is the code the reader returns along with
        // the updated support count.
        switch (resultCode)
        {
            case 101:
                if (data!=null) {
                    String art_support_count=data.getStringExtra("art_support_count");
                    // Defaults to -1 when the extra is missing, and the guard below skips the
                    // update in that case.
                    int position = data.getIntExtra("position", -1);
                    if (newspaperSpaceListAdapter!=null&&position>=0)
                        newspaperSpaceListAdapter.updateSupportCount(position,art_support_count);
                }
                break;
        }
    }

    private void setHeaderView() {
        //这里要注意传入的是当前活动的引用，而不是上上下文，否则会报错
        final int widthlenght = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int heightlenght = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        // Screen height over width; for a 1080 by 1920 display this is about 1.778.
        final float f_DPR = (float) heightlenght / widthlenght;
        ViewTreeObserver vto2 = headerView.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                headerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);   //一定要记得手动移除，否则在跳转的时候很容易因为再次进入该方法而解析布局，导致直接闪退.
                // Height is the ratio times the measured width plus 200 px; on that 1080-wide
                // display it is 1.778 × 1080 + 200 ≈ 2120 px. AbsListView params are used because
                // the view is a ListView header.
                headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (f_DPR * headerView.getWidth() + 200)));
            }
        });
    }

    private void initView() {
        // item_id and page_id must be set here before the request below and before onStart calls
        // updateLoadUI.
        item_id = spaceInformationInfos.get(index).getItem_id();
        page_id = spaceInformationInfos.get(index).getPage_id();
        newspaperNewestListInfos = new ArrayList<>();
        // The request starts before the adapter exists; its callback relies on initEven having
        // created newspaperSpaceListAdapter, which onCreateView runs right after initView.
        loadNewspaperListInfo();
        text_space_time = (TextView) rootView.findViewById(R.id.space_textview_time);
        text_space_edition = (TextView) rootView.findViewById(R.id.space_textview_edition);
        text_space_name = (TextView) rootView.findViewById(R.id.space_textview_name);
        imageView_download = (ImageView) rootView.findViewById(R.id.space_download);
        imageView_support = (ImageView) rootView.findViewById(R.id.space_support);
        scrollView = (ScrollView) rootView.findViewById(R.id.ScrollView1);
        mListView = (ListView) rootView.findViewById(R.id.listview_space);
        // Keeping the ListView unfocusable and scrolling to 0,0 keeps the outer ScrollView at the
        // top instead of jumping to the list.
        mListView.setFocusable(false);
        scrollView.smoothScrollTo(0, 0);
        // Added before initEven calls setAdapter, which ListView requires before API 19.
        mListView.addHeaderView(headerView);
        newspaper_space_headerview = (ImageView) headerView.findViewById(R.id.newspaper_space_headerview);
    }

    private void initEven() {
        newspaper_space_headerview.setScaleType(ImageView.ScaleType.FIT_XY);
        MyImageLoader.loadBitmap(spaceInformationInfos.get(index).getCover_img(), newspaper_space_headerview, getActivity());
        newspaperSpaceListAdapter = new NewspaperSpaceListAdapter(getActivity(), newspaperNewestListInfos, -1);
        // 点赞由所在的版面页 (父 Fragment 或往期 Activity) 处理
        imageView_support.setOnClickListener((View.OnClickListener) (getParentFragment() != null ? getParentFragment() : getActivity()));
        imageView_support.setSelected(spaceInformationInfos.get(index).isSupport());
        mListView.setAdapter(newspaperSpaceListAdapter);
        // Builds the edition label from the page number, for example page_number 3 gives "第3版".
        text_space_edition.setText("第" + spaceInformationInfos.get(index).getPage_number() + "版");
        text_space_name.setText(spaceInformationInfos.get(index).getPage_name());
        text_space_time.setText(spaceInformationInfos.get(index).getPub_date());
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("王五权限1");
                // Checks run in order: login first, then newspaper permission, and only then is
                // the reader opened; each failure shows its own dialog.
                if (!PersonUtil.isLogin()) {
                    System.out.println("王五权限2");
                    Utils.showMessageDialog(getActivity(), "请先登录再阅读哦", "去登录",1);
                } else if (!PermissionUtils.checkLatestNewspaperPermission()) {
                    System.out.println("王五权限3");
                    Utils.showMessageDialog(getActivity(), "您还没有阅读权限，快去激活吧", "立即激活",2);
                } else {
                    System.out.println("王五权限4");
                    Intent intent = new Intent(getActivity(), NewspaperArticlesReadActivity.class);
                    intent.putExtra("newspaperNewestListInfos", newspaperNewestListInfos);
                    // Subtracts the header row, so tapping the first article (position 1) sends
                    // index 0, and a tap on the header gives -1 and opens nothing.
                    intent.putExtra("position", position-1);
                    if (position-1!=-1)
                        startActivityForResult(intent,101);
                }
            }
        });

        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        imageView_download.setOnClickListener(this);
    }

    private void loadNewspaperListInfo() {
        gson = new Gson();
        RequestParams params = new RequestParams();
        // The request parameter is built from the current user id, item_id and page_id and sent as
        // JSON in the "param" field under the given "act".
        Param param = ParamsFactory.getZgbxbLayoutListInfo(PersonUtil.getCurrentUserId(getActivity()), item_id,page_id);

        params.put("act", "newspaper.layout.article.list");
        params.put("param", gson.toJson(param));
        System.out.println("版面阅读列表接口http://api.reader.example/open_api/rest2.php?act=newspaper.layout.article.list&param=" + gson.toJson(param));

        //设置缓存
        HttpUtils httpUtils = new HttpUtils();
        //设置缓存过期的时间为10秒
        httpUtils.configCurrentHttpCacheExpiry(10 * 1000);

        // On success the body must contain result.status_info; status code 100 means success, and
        // any other code shows the server message.
        HttpClient.post("http://api.reader.example/open_api/rest2.php", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                System.out.println("版面阅读列表返回值" + responseString);
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    statusInfo = gson.fromJson(jsonObject.getJSONObject("result").getString("status_info"), StatusInfo.class);
                    gson = new GsonBuilder().disableHtmlEscaping().create();
                    if (statusInfo.getStatus_code() != 100) {
                        // The fragment may already be detached when the response arrives, so the
                        // toast is skipped when there is no activity.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), statusInfo.getStatus_message(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        newspaperNewestListInfos = gson.fromJson(jsonObject.getJSONObject("result").getString("newspaper_article_list"), new TypeToken<ArrayList<NewspaperNewestListInfo>>() {
                        }.getType());
                        // The parsed list is passed to the adapter, which is then set on the
                        // ListView again to show it.
                        newspaperSpaceListAdapter.add(newspaperNewestListInfos, -1);
                        mListView.setAdapter(newspaperSpaceListAdapter);
                    }

                } catch (JSONException e) {
                    // A malformed body is only logged and the list stays as it was.
                    e.printStackTrace();
                }
            }

            // Network failures are ignored and the list stays empty.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the download button is handled here, since support clicks go to the parent
        // listener.
        switch (v.getId()) {
            //下载
            case R.id.space_download:

                // Same login-then-permission order as article taps, but failures show image toasts
                // instead of dialogs.
                if (!PersonUtil.isLogin()) {
                    ViewUtils.showImageToast(getActivity(), "你没有登录，快去登陆吧",false);
                } else {
                    //判断是否有下载权限
                    if (!PermissionUtils.checkLatestNewspaperPermission()) {
                        ViewUtils.showImageToast(getActivity(), "你没有权限，快去激活账号吧",false);
                    } else {
                        //实例化
                        if (mAnimation == null) {
                            mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
                            mAnimation.setInterpolator(new LinearInterpolator());
                        }
                        imageView_download.setImageResource(R.drawable.download_network_wait);
                        Log.i("旋转动画", "旋转");
                        //使用ImageView显示动画
                        imageView_download.startAnimation(mAnimation);
                        // Blocks repeat taps while the service downloads; the receiver later swaps
                        // the spinner for the loaded icon.
                        imageView_download.setClickable(false);
                        //开启下载服务
                        getActivity().startService(new Intent(getActivity(), NewspaperDownloadService.class).putExtra("spaceInformationInfo", spaceInformationInfos.get(index)));
                    }
                }
                break;
            default:
                break;
        }

    }
}

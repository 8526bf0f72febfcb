/*
 * Shows a magazine recommendation page: a nested advertisement fragment above three grids for the
 * five-star, newest and hot columns. Building the view sets the headings, wires the "more" links
 * and grid clicks, then posts one list request per column id, 281, 280 and 282. Each asynchronous
 * response is parsed with the shared Gson instance. When its status is 100, the list is stored in
 * that column's field and added to the matching adapter. The click handlers read those fields, so
 * a "more" link passes whatever list is stored, which is null before its response arrives.
 */
package com.cyrano.fhfx.magazine.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.cyrano.fhfx.info.StatusInfo;
import com.cyrano.fhfx.info.params.ParamsFactory;
import com.cyrano.fhfx.magazine.activity.MagazineDirectoryActivity;
import com.cyrano.fhfx.magazine.activity.MagazineGrid;
import com.cyrano.fhfx.magazine.adapter.MagazineAdapter;
import com.cyrano.fhfx.magazine.info.Column_Info;
import com.cyrano.fhfx.magazine.info.Columndetail;
import com.cyrano.fhfx.utils.HttpClient;
import com.cyrano.fhfx.view.GradViewScroll;
import com.cyrano.zgjcb.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/*杂志推荐*/
public class MagazineRecommend extends Fragment {
    /**
     * Root content container; it stays invisible until the first column response succeeds.
     */
    private View ll_all;
    private GradViewScroll grid_hot, grid_new, grid_five;
    private MagazineAdapter adapterf, adaptern, adapterh;
    /**
     * columndetails holds the most recently parsed list of any column, while the other three keep
     * one list per column; the click handlers read and forward only those three.
     */
    private ArrayList<Columndetail> columndetails, columndetails_five, columndetails_hot,
            columndetails_new;
    /**
     * Static, so every instance shares it; with HTML escaping disabled, characters such as < and &
     * in the request JSON are written as they are rather than as unicode escapes.
     */
    protected static Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * All six click handlers reuse this one Intent, so extras from an earlier click stay on it
     * unless a later click overwrites the same key; for example, a "more" click after a grid click
     * still carries "where" and "Item_id".
     */
    private Intent intent = new Intent();
    private View include_module_new, include_module_hot, include_module_five;
    private TextView tv_new, tv_hot, tv_five;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so layout params declared on the layout root are not applied
        // against the container.
        View view = inflater.inflate(R.layout.fragment_recommend, null);
        initView(view);
        return view;
    }

    /**
     * One "more" link per module header; each opens the full grid for its column.
     */
    private TextView text_moref, text_moreh, text_moren;

    private void initView(View view) {
        ll_all = view.findViewById(R.id.ll_all);
        // Hidden here and shown only by getMagazineList after a successful status.
        ll_all.setVisibility(View.INVISIBLE);
        /*广告*/
        AdvertisementFragment adFragment = new AdvertisementFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("which", 1);
        adFragment.setArguments(bundle);
        // The child fragment manager ties the ad fragment to this fragment's lifecycle; replace
        // swaps out whatever currently occupies fl_adver.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_adver, adFragment);
        transaction.commit();
        // All three modules include the same header layout, so module_name and text_more are
        // looked up inside each include rather than across the whole view.
        include_module_new = view.findViewById(R.id.include_module_new);
        include_module_five = view.findViewById(R.id.include_module_five);
        include_module_hot = view.findViewById(R.id.include_module_hot);
        tv_new = (TextView) include_module_new.findViewById(R.id.module_name);
        tv_hot = (TextView) include_module_hot.findViewById(R.id.module_name);
        tv_five = (TextView) include_module_five.findViewById(R.id.module_name);
        tv_five.setText("五星名刊");
        tv_new.setText("最新更新");
        tv_hot.setText("热门推荐");
        text_moref = (TextView) include_module_five.findViewById(R.id.text_more);
        text_moref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("ppppp1");
                intent.setClass(getActivity(), MagazineGrid.class);
                // If the five-star response has not been stored yet, this extra is null and the
                // target receives no list.
                intent.putExtra("columndetails", columndetails_five);
                intent.putExtra("title", "五星名刊");
                // These column id strings match the routing in getMagazineList: 280 is five-star,
                // 281 newest, 282 hot.
                intent.putExtra("column_id", "280");
                startActivity(intent);
            }
        });
        text_moren = (TextView) include_module_new.findViewById(R.id.text_more);
        text_moren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("ppppp2");
                intent.setClass(getActivity(), MagazineGrid.class);
                intent.putExtra("columndetails", columndetails_new);
                intent.putExtra("title", "最新更新");
                intent.putExtra("column_id", "281");
                startActivity(intent);
            }
        });
        text_moreh = (TextView) include_module_hot.findViewById(R.id.text_more);
        text_moreh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("ppppp3");
                intent.setClass(getActivity(), MagazineGrid.class);
                intent.putExtra("columndetails", columndetails_hot);
                intent.putExtra("title", "热门推荐");
                intent.putExtra("column_id", "282");
                startActivity(intent);
            }
        });
        /*热门、最新、五星推荐*/
        adapterf = new MagazineAdapter(getActivity(), null, 6);
        // The adapters start with no data and are filled through addData as the responses arrive.
        adaptern = new MagazineAdapter(getActivity(), null, 6);
        adapterh = new MagazineAdapter(getActivity(), null, 6);
        /*三个九宫格*/
        grid_five = (GradViewScroll) view.findViewById(R.id.grid_five);//五星
        grid_new = (GradViewScroll) view.findViewById(R.id.grid_new);
        grid_hot = (GradViewScroll) view.findViewById(R.id.grid_hot);
        // The grids are made non-focusable so they do not take focus on their own.
        grid_five.setFocusable(false);
        grid_new.setFocusable(false);
        grid_hot.setFocusable(false);
        grid_five.setAdapter(adapterf);
        grid_new.setAdapter(adaptern);
        grid_hot.setAdapter(adapterh);
        // Listeners are attached before any request goes out; responses are routed by column id
        // rather than by arrival order, so the order of these calls does not matter.
        initEvent();
        getMagazineList("281");
        getMagazineList("280");
        getMagazineList("282");
    }

    /*九宫格点击事件*/
    private void initEvent() {
        grid_five.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent.setClass(getActivity(), MagazineDirectoryActivity.class);
                intent.putExtra("where", "MagazineRecommend");
                intent.putExtra("name", "五星名刊");
                intent.putExtra("columndetails", columndetails_five);
                // The click position is used directly as an index into columndetails_five, the
                // same list that was handed to adapterf.
                intent.putExtra("Category_id", columndetails_five.get(position).getCategory_id());
                intent.putExtra("Lastest_image", columndetails_five.get(position).getLastest_image());
                intent.putExtra("Item_name", columndetails_five.get(position).getItem_name());
                intent.putExtra("Lastest_id", columndetails_five.get(position).getLastest_id());
                intent.putExtra("Item_id", columndetails_five.get(position).getItem_id());
                startActivity(intent);
            }
        });

        grid_new.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent.setClass(getActivity(), MagazineDirectoryActivity.class);
                intent.putExtra("where", "MagazineRecommend");
                intent.putExtra("name", "最新更新");
                intent.putExtra("columndetails", columndetails_new);
                intent.putExtra("Category_id", columndetails_new.get(position).getCategory_id());
                intent.putExtra("Lastest_image", columndetails_new.get(position).getLastest_image());
                intent.putExtra("Item_name", columndetails_new.get(position).getItem_name());
                intent.putExtra("Lastest_id", columndetails_new.get(position).getLastest_id());
                intent.putExtra("Item_id", columndetails_new.get(position).getItem_id());
                startActivity(intent);
            }
        });

        grid_hot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent.setClass(getActivity(), MagazineDirectoryActivity.class);
                intent.putExtra("name", "热门推荐");
                intent.putExtra("where", "MagazineRecommend");
                intent.putExtra("columndetails", columndetails_hot);
                intent.putExtra("Category_id", columndetails_hot.get(position).getCategory_id());
                intent.putExtra("Lastest_image", columndetails_hot.get(position).getLastest_image());
                intent.putExtra("Item_name", columndetails_hot.get(position).getItem_name());
                intent.putExtra("Lastest_id", columndetails_hot.get(position).getLastest_id());
                intent.putExtra("Item_id", columndetails_hot.get(position).getItem_id());
                startActivity(intent);
            }
        });
    }

    /**
     * Holds the column_info of the latest successful response, whichever column that response was
     * for.
     */
    private Column_Info infos;

    /**
     * 获取栏目杂志列表
     */
    public void getMagazineList(final String column_id) {
        // Builds a form request with act and param fields; param is the JSON that ParamsFactory
        // produces for this column with "1" as its second argument.
        final RequestParams params = new RequestParams();
        params.put("act", "magazine.push.list.get");
        params.put("param",
                mGson.toJson(ParamsFactory.getMagazineList(column_id, "1")));
        // Posts asynchronously; the handler captures column_id, so each response updates its own
        // column even if replies arrive out of order.
        HttpClient.post("http://api.magazine-service.example/open_api/rest2.php", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    System.out.println("magazine_list_info.getContent()1" + responseString);
                    // Expected shape is result.status_info and result.column_info.columndetail; a
                    // missing key or malformed JSON throws JSONException, which is caught below
                    // and leaves every field and adapter unchanged.
                    JSONObject jsonObject = new JSONObject(responseString);
                    // getString returns the nested object as JSON text, which Gson then maps to
                    // StatusInfo.
                    StatusInfo staInfo = mGson.fromJson(jsonObject.getJSONObject("result")
                            .getString("status_info"), StatusInfo.class);
                    // Any other status code is ignored silently: nothing is stored and ll_all
                    // keeps its current visibility.
                    if (staInfo.getStatus_code() == 100) {
                        infos = mGson.fromJson(jsonObject.getJSONObject("result")
                                .getString("column_info"), Column_Info.class);
                        columndetails = mGson.fromJson(jsonObject.getJSONObject("result")
                                        .getJSONObject("column_info").getString("columndetail"),
                                new TypeToken<ArrayList<Columndetail>>() {
                                }.getType());
                        // Shown on the first successful column; a later failure for another column
                        // does not hide it again.
                        ll_all.setVisibility(View.VISIBLE);
                        // Routing example: "280" goes to five-star and "281" to newest, while any
                        // other id, including "282", falls through to hot.
                        if (column_id.equals("280")) {
                            columndetails_five = columndetails;
                            adapterf.addData(columndetails);
                        } else if (column_id.equals("281")) {
                            columndetails_new = columndetails;
                            adaptern.addData(columndetails);
                        } else {
                            columndetails_hot=columndetails;
                            adapterh.addData(columndetails);
                        }
                    }
                } catch (JSONException e) {
                    // Parse errors are only printed, with the same outcome as a network failure.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failures are only printed. The grid stays empty, and the content stays hidden
                // until a column loads.
                System.out.println("arg2" + responseString);
            }
        });
    }

    /**
     * Delegates to the host activity's back handling; getActivity() returns null while the
     * fragment is detached.
     */
    public void onBack(View v) {
        getActivity().onBackPressed();
    }
}

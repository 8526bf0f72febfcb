/*
 * Fetches listening lists from the remote API. Each public method supplies an action name, a param
 * string from ParamsFactory and a JSON key, then hands off to one generic POST routine. That
 * routine reads result.status_info and reports a non-100 code through callback.onFailture.
 * Otherwise it parses the array stored under the key into a typed list, wraps it in an
 * ActionResponse and passes it to callback.onSuccess. A body that fails to parse and a network
 * failure both end in onFailture with -1 and the same message.
 */
package com.cyrano.fhfx.listen.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.cyrano.fhfx.commen.ActionResponse;
import com.cyrano.fhfx.commen.Callback;
import com.cyrano.fhfx.info.StatusInfo;
import com.cyrano.fhfx.info.params.ParamsFactory;
import com.cyrano.fhfx.listen.info.ListenChapterInfo;
import com.cyrano.fhfx.listen.info.ListenItemInfo;
import com.cyrano.fhfx.utils.HttpClient;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 听书接口：精选列表、章节列表
 */
public class ListenAction {
    private static final String URL = "http://api.reader.example/open_api/rest2.php";
    /**
     * One Gson instance is reused by every response callback of this object.
     */
    private Gson mGson = new Gson();

    public ListenAction(Context context) {
    }

    // 精选听书
    public void doGetHotListenList(int page, Callback<ActionResponse<ListenItemInfo>> callback) {
        // The anonymous TypeToken subclass keeps ArrayList<ListenItemInfo> at runtime, which Gson
        // needs because generic types are erased. "listen_list" must match the key under which the
        // server puts the array.
        doGetList("listen.hot.list", ParamsFactory.getHotListenList(page), "listen_list",
                new TypeToken<ArrayList<ListenItemInfo>>() {
                }.getType(), callback);
    }

    // 章节列表
    public void doGetChapterList(int itemId, Callback<ActionResponse<ListenChapterInfo>> callback) {
        doGetList("listen.chapter.list", ParamsFactory.getListenChapterList(itemId), "chapter_list",
                new TypeToken<ArrayList<ListenChapterInfo>>() {
                }.getType(), callback);
    }

    /**
     * key names the field inside result that holds the JSON array. type must be the list type for
     * T, or Gson builds elements of the wrong class.
     */
    private <T> void doGetList(String act, String param, final String key, final Type type, final Callback<ActionResponse<T>> callback) {
        RequestParams params = new RequestParams();
        params.put("act", act);
        params.put("param", param);
        HttpClient.post(URL, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject result = new JSONObject(responseString).getJSONObject("result");
                    StatusInfo info = mGson.fromJson(result.getString("status_info"), StatusInfo.class);
                    // 100 is the only status treated as success; any other code is passed to the
                    // caller together with the server's message.
                    if (info.getStatus_code() != 100) {
                        callback.onFailture(info.getStatus_code(), info.getStatus_message());
                        return;
                    }
                    // The code is fixed at 100 because only that status reaches this line.
                    ActionResponse<T> response = new ActionResponse<T>(100, info.getStatus_message());
                    List<T> list = mGson.fromJson(result.getString(key), type);
                    response.setList(list);
                    callback.onSuccess(response);
                } catch (JSONException e) {
                    // A body that fails to parse goes down the same path as a network error, so
                    // the caller gets -1 rather than a server status.
                    onFailure(statusCode, headers, responseString, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.onFailture(-1, "网络不给力，请重试");
            }
        });
    }
}

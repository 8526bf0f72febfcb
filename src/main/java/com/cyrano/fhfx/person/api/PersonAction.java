/*
 * Sends the account requests (login, favorite and subscription lists, cancelling a favorite or a
 * subscription, and two kinds of activation) as form posts, and turns each reply into Callback
 * calls. Every public method goes through request(), which builds the post, picks the shared or a
 * timed HTTP client and reads result.status_info. Only when that status is 100 does a Parser read
 * the rest of result. List calls share listParser, which pairs the parsed list with page_info.
 * Calls that expect no data pass no parser and report success with null.
 */
package com.cyrano.fhfx.person.api;

import com.cyrano.fhfx.commen.ActionResponse;
import com.cyrano.fhfx.commen.Callback;
import com.cyrano.fhfx.commen.PageInfo;
import com.cyrano.fhfx.info.StatusInfo;
import com.cyrano.fhfx.info.params.ParamsFactory;
import com.cyrano.fhfx.person.info.AttentionMagazineInfo;
import com.cyrano.fhfx.person.info.CollectedArticleInfo;
import com.cyrano.fhfx.person.info.CountInfo;
import com.cyrano.fhfx.utils.HttpClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 用户相关请求：登录、收藏、关注、激活
 */
public class PersonAction {

    /**
     * Every call uses URL except doCancelAttention, which posts to PUBLISHER_URL.
     */
    private static final String URL = "http://api.reader.example/open_api/rest2.php";
    private static final String PUBLISHER_URL = "http://api.publisher.example/open_api/rest2.php";
    /**
     * Shown both for a failed transfer and for an unreadable body; the -1 code that goes with it
     * keeps these apart from server status codes.
     */
    private static final String NETWORK_ERROR = "网络不给力，请重试";

    /**
     * With escaping off, characters such as < > & = ' stay literal in toJson output, which only
     * doCancelAttention produces here. Every reply field is also read through this instance.
     */
    private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();

    /** Reads the payload of a reply whose status is 100. */
    private interface Parser<T> {
        /**
         * Runs inside request()'s try block, so a JSONException thrown here (a missing list key,
         * say) ends as onFailture(-1, NETWORK_ERROR) instead of a success.
         */
        T parse(JSONObject result, StatusInfo statusInfo) throws JSONException;
    }

    /**
     * The only call that passes a caller timeout; a timeoutMs of 0 or below falls back to the
     * shared client.
     */
    public void doLogin(String userName, String password, String imei, int timeoutMs, Callback<CountInfo> callback) {
        request(URL, "member.user.login", ParamsFactory.getLogin(userName, password, imei), timeoutMs,
                new Parser<CountInfo>() {
                    @Override
                    public CountInfo parse(JSONObject result, StatusInfo statusInfo) throws JSONException {
                        return mGson.fromJson(result.getString("user_info"), CountInfo.class);
                    }
                }, callback);
    }

    /**
     * Favorites come back as CollectedArticleInfo objects; an empty favorites_list gives an empty
     * list, not null.
     */
    public void doGetCollection(String userId, int page, Callback<ActionResponse<CollectedArticleInfo>> callback) {
        request(URL, "member.user.favorites.list", ParamsFactory.getCollectionList(userId, page), 0,
                listParser("favorites_list", CollectedArticleInfo.class), callback);
    }

    public void doGetAttention(String userId, int page, Callback<ActionResponse<AttentionMagazineInfo>> callback) {
        request(URL, "member.user.subscribe.list", ParamsFactory.getAttentionList(userId, page), 0,
                listParser("subscribe_list", AttentionMagazineInfo.class), callback);
    }

    public void doCancelArticleCollection(String userId, String articleId, Callback<Void> callback) {
        request(URL, "member.user.favorites.cancle", ParamsFactory.getMagazinecancleCollection(userId, articleId),
                0, null, callback);
    }

    /**
     * Differs from doCancelArticleCollection only in act name and param builder; both report
     * success with null.
     */
    public void doCancelArticleCollection_dynamic(String userId, String articleId, Callback<Void> callback) {
        request(URL, "newspaper.news.article.collect.cancle",
                ParamsFactory.getMagazinecancleCollection_dynamic(userId, articleId), 0, null, callback);
    }

    public void doCancelAttention(String userId, String resourceId, Callback<Void> callback) {
        // Unlike the other calls, the ParamsFactory result is turned into JSON text by mGson
        // before posting.
        request(PUBLISHER_URL, "member.user.subscribe.cancle",
                mGson.toJson(ParamsFactory.getCancleSubscribe(userId, resourceId)), 0, null, callback);
    }

    public void doActivateByCdKey(String userId, String cdKey, Callback<Void> callback) {
        request(URL, "member.user.activation.cdkey", ParamsFactory.getActivationCdKey(userId, cdKey), 0, null, callback);
    }

    public void doActivateByIdentification(String userId, String realName, String idNumber, Callback<Void> callback) {
        request(URL, "member.user.activation.identification",
                ParamsFactory.getActivationIdentification(userId, realName, idNumber), 0, null, callback);
    }

    /** The list under listKey as an ArrayList, with result.page_info. */
    private <T> Parser<ActionResponse<T>> listParser(final String listKey, final Class<T> type) {
        // parse is reached only for status 100, so the ActionResponse always carries code 100 with
        // the server's message. Example: a list of three objects gives a list of size 3, in array
        // order.
        return new Parser<ActionResponse<T>>() {
            @Override
            public ActionResponse<T> parse(JSONObject result, StatusInfo statusInfo) throws JSONException {
                JSONArray array = result.getJSONArray(listKey);
                ArrayList<T> list = new ArrayList<T>();
                for (int i = 0; i < array.length(); i++) {
                    // Each element is taken as text and mapped by Gson, so entries must be JSON
                    // objects whose keys match the fields of type.
                    list.add(mGson.fromJson(array.getString(i), type));
                }
                ActionResponse<T> response = new ActionResponse<T>(statusInfo.getStatus_code(), statusInfo.getStatus_message());
                response.setList(list);
                // page_info is required: if it is absent, getString throws and the whole reply
                // becomes a -1 failure even though the list parsed.
                response.setPageInfo(mGson.fromJson(result.getString("page_info"), PageInfo.class));
                return response;
            }
        };
    }

    /**
     * Posts act/param (timeoutMs 0 = the shared client's timeout); status 100 → onSuccess(parsed
     * payload, or null without a parser), another status → onFailture(code, message), no reply or
     * an unreadable one → onFailture(-1, …).
     */
    private <T> void request(String url, String act, String param, int timeoutMs, final Parser<T> parser,
                             final Callback<T> callback) {
        // Every call sends exactly two form fields: act names the operation and param carries its
        // arguments as one string.
        RequestParams params = new RequestParams();
        params.put("act", act);
        params.put("param", param);
        TextHttpResponseHandler handler = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                StatusInfo statusInfo;
                // Stays null for a non-100 status and for parser-less calls; in the latter case
                // onSuccess receives this null.
                T data = null;
                try {
                    // A body that is not JSON, or that lacks result or status_info, throws here
                    // and is reported as -1.
                    JSONObject result = new JSONObject(responseBody).getJSONObject("result");
                    statusInfo = mGson.fromJson(result.getString("status_info"), StatusInfo.class);
                    if (statusInfo.getStatus_code() == 100 && parser != null) {
                        data = parser.parse(result, statusInfo);
                    }
                } catch (JSONException e) {
                    // Returning here keeps statusInfo definitely assigned for the check below.
                    callback.onFailture(-1, NETWORK_ERROR);
                    return;
                }
                // Success or failure is decided once parsing is done, so each reply leads to
                // exactly one callback call.
                if (statusInfo.getStatus_code() == 100) {
                    callback.onSuccess(data);
                } else {
                    callback.onFailture(statusInfo.getStatus_code(), statusInfo.getStatus_message());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                // Any transport failure, including an HTTP error status, lands here; responseBody
                // and error are not passed on.
                callback.onFailture(-1, NETWORK_ERROR);
            }
        };
        // Only a positive timeout uses a separate client; 0 and negative values use the shared one
        // and its settings.
        if (timeoutMs > 0) {
            HttpClient.post(url, params, handler, timeoutMs);
        } else {
            HttpClient.post(url, params, handler);
        }
    }
}

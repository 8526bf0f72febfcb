/*
 * Lets a user redeem an activation key. The submit button trims the input and stops with a toast
 * on an empty key. A user who is not logged in gets a dialog whose button opens the login screen.
 * Otherwise the key is posted with the current user id. The reply only produces a toast: the fixed
 * success text, or on failure the server's message or the network error text.
 */
package com.cyrano.fhfx.person.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cyrano.fhfx.commen.Callback;
import com.cyrano.fhfx.person.api.PersonAction;
import com.cyrano.fhfx.utils.PersonUtil;
import com.cyrano.fhfx.utils.Utils;
import com.cyrano.fhfx.view.ViewUtils;
import com.cyrano.zgjcb.R;

/**
 * Description: 激活码激活
 */
public class CDKeyFragment extends Fragment {

    private EditText edt_cdkey;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cdkey, container, false);
        edt_cdkey = (EditText) view.findViewById(R.id.edt_cdkey);
        view.findViewById(R.id.btn_cdkey_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return view;
    }

    private void submit() {
        // The activity is read once and captured for the callbacks, which run after the reply
        // arrives.
        final Context context = getActivity();
        // Trimming makes a key of only spaces count as empty.
        String key = edt_cdkey.getText().toString().trim();
        if (key.length() == 0) {
            ViewUtils.showImageToast(context, "请输入激活码", false);
        } else if (!PersonUtil.isLogin()) {
            // actionId 1 makes the dialog's button open the login screen.
            Utils.showMessageDialog(context, "请先登录再激活哦", "去登录", 1);
        } else {
            // Rights are not changed here: a refusal leaves them, and new rights come with the next login.
            new PersonAction().doActivateByCdKey(PersonUtil.getCurrentUserId(), key, new Callback<Void>() {
                @Override
                public void onSuccess(Void object) {
                    ViewUtils.showImageToast(context, "激活成功", true);
                }

                @Override
                public void onFailture(int code, String message) {
                    ViewUtils.showImageToast(context, message, false);
                }
            });
        }
    }
}

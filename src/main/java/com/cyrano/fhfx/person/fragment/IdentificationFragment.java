/*
 * Lets a user activate with a real name and an ID number. Submitting trims both fields and checks
 * that neither is blank. A user who is not logged in is sent to a dialog whose button leads to
 * login. Otherwise both values go to the server with the current user id, and the reply becomes a
 * toast: the fixed success text, or the server's message or the network error text on failure.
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
 * Description: 信息认证激活 (真实姓名 + 身份证号)
 */
public class IdentificationFragment extends Fragment {

    private EditText edt_real_name;
    private EditText edt_id_number;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_identification, container, false);
        edt_real_name = (EditText) view.findViewById(R.id.edt_real_name);
        edt_id_number = (EditText) view.findViewById(R.id.edt_id_number);
        view.findViewById(R.id.btn_identification_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return view;
    }

    private void submit() {
        // The activity is taken once and captured, because the callbacks run later, once the reply
        // arrives.
        final Context context = getActivity();
        String realName = edt_real_name.getText().toString().trim();
        String idNumber = edt_id_number.getText().toString().trim();
        // Both fields are required and a blank one triggers a single shared prompt. The ID number
        // gets no format check here, so the server alone judges it.
        if (realName.length() == 0 || idNumber.length() == 0) {
            ViewUtils.showImageToast(context, "请输入真实姓名和身份证号", false);
        } else if (!PersonUtil.isLogin()) {
            // actionId 1 makes the dialog's confirm button start the login screen.
            Utils.showMessageDialog(context, "请先登录再激活哦", "去登录", 1);
        } else {
            // As with the CD key, rights are left as they are whatever the reply.
            new PersonAction().doActivateByIdentification(PersonUtil.getCurrentUserId(), realName, idNumber,
                    new Callback<Void>() {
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

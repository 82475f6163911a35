/*
 * Checks the new password on the client, then sends it through ModifyPswViewModel and waits for
 * postModifyPswResult. mNewPassword holds the submitted value between submit and the observer. On
 * success the observer writes it to MyApplication.passWord, SP "password" and the AccountDao
 * record for the current user and language, then closes the page. On failure every stored password
 * is left unchanged and the server's Msg, or a default text, is shown.
 */
package com.bj.jhwlkj.ytzc.activity.main.modifypassword;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.application.MyApplication;
import com.bj.jhwlkj.ytzc.custom.LoadingDialog;
import com.bj.jhwlkj.ytzc.custom.MyToast;
import com.bj.jhwlkj.ytzc.dao.acount.AccountDao;
import com.bj.jhwlkj.ytzc.entity.HttpResult;
import com.bj.jhwlkj.ytzc.util.SPUtils;
import com.bj.jhwlkj.ytzc.util.permission.PermissionActivity;
import com.bj.jhwlkj.ytzc.viewmodel.ModifyPswViewModel;

import xyz.tangram.arch.ModuleResult;

/**
 * 描述：修改密码。旧密码由模块取 MyApplication.passWord 发送，
 * 成功后本地保存的密码（内存、SP、账号库）都换成新密码，之后的请求才能通过校验
 */
public class ModifyPasswordActivity extends PermissionActivity {

    private EditText et_new_psw, et_confirm_psw;
    private ModifyPswViewModel mViewModel;
    private LoadingDialog dialog;
    /**
     * Set only when a request is sent, so the observer stores the value that was submitted, not
     * later edits to the fields.
     */
    private String mNewPassword;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);

        ((TextView) findViewById(R.id.tv_title)).setText(getS(R.string.screens_modify_psw_title));
        findViewById(R.id.rl_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_new_psw = findViewById(R.id.et_modify_psw_new);
        et_confirm_psw = findViewById(R.id.et_modify_psw_confirm);
        findViewById(R.id.btn_modify_psw_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        setupInputLayout();

        dialog = new LoadingDialog(this);
        mViewModel = ViewModelProviders.of(this).get(ModifyPswViewModel.class);
        mViewModel.postModifyPswResult.observe(this, mModifyPswObserver);
    }

    private void submit() {
        // Both fields are trimmed, so leading and trailing spaces are never part of the password,
        // and input made only of spaces counts as empty.
        String newPsw = et_new_psw.getText().toString().trim();
        String confirmPsw = et_confirm_psw.getText().toString().trim();
        if (TextUtils.isEmpty(newPsw) || TextUtils.isEmpty(confirmPsw)) {
            MyToast.makeText(getS(R.string.screens_psw_not_null));
        } else if (!newPsw.equals(confirmPsw)) {
            MyToast.makeText(getS(R.string.screens_psw_not_same));
        } else {
            mNewPassword = newPsw;
            dialog.show();
            mViewModel.postModifyPsw(newPsw, confirmPsw);
        }
    }

    private Observer<ModuleResult<HttpResult>> mModifyPswObserver = new Observer<ModuleResult<HttpResult>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<HttpResult> result) {
            dialog.dismiss();
            HttpResult data = result == null ? null : result.data;
            // Only an explicit success changes the stored credentials; a null result or null data
            // counts as a failure.
            if (data != null && data.getIsSuccess()) {
                MyToast.makeText(TextUtils.isEmpty(data.getMsg()) ? getS(R.string.screens_modify_psw_success) : data.getMsg());
                // All three stored copies are updated together, so later requests and the next
                // login use the same new password.
                MyApplication.passWord = mNewPassword;
                SPUtils.putString(ModifyPasswordActivity.this, "password", mNewPassword);
                // The record is saved with the language of the current locale.
                String language = getResources().getConfiguration().locale.getLanguage();
                new AccountDao(ModifyPasswordActivity.this).update(MyApplication.userName, mNewPassword, language);
                finish();
            } else {
                MyToast.makeText(data == null || TextUtils.isEmpty(data.getMsg()) ? getS(R.string.screens_modify_psw_fail) : data.getMsg());
            }
        }
    };

    @Override
    protected void onDestroy() {
        dialog.dismiss();
        super.onDestroy();
    }
}

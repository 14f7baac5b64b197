/*
 * Posts the typed password to the set endpoint, reusing PasswordBody and the same layout as the
 * check screen. The call runs on an IO thread and its reply is handled on the main thread. A reply
 * with code 0 shows the server's message, records in preferences that a password now exists and
 * closes the screen. Any other code, or an error, only shows a message and leaves the screen open.
 */
package com.caldanor.nmg.ui.activity;

import android.os.Bundle;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.caldanor.core.base.ApiCallback;
import com.caldanor.core.data.remote.ApiServiceManager;
import com.caldanor.core.network.retrofit.exeception.ApiException;
import com.caldanor.core.util.SpUtil;
import com.caldanor.core.util.ToastUtil;
import com.caldanor.nmg.R;
import com.caldanor.nmg.api.ApiService;
import com.caldanor.nmg.base.BaseActivity;
import com.caldanor.nmg.bean.BaseResult;
import com.caldanor.nmg.bean.ResetHealthPwdBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Sets the security password that guards the private health pages.
 */
public class SetPasswordActivity extends BaseActivity {
    @BindView(R.id.et_password)
    EditText etPassword;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_password;
    }

    @Override
    protected void initView(Bundle bundle) {
        setTitle("设置安全口令");
    }

    @OnClick(R.id.tv_confirm)
    void confirm() {
        ApiServiceManager.getInstance().createService(this, ApiService.class)
                .resetHealthPwd("api/v2/user/health/pwd/set", PasswordBody.of(etPassword))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiCallback<BaseResult<ResetHealthPwdBean>>() {
                    @Override
                    public void onError(ApiException e) {
                        ToastUtil.show(e.msg, false);
                    }

                    @Override
                    public void onSuccess(BaseResult<ResetHealthPwdBean> result) {
                        // The server's message is shown on every reply; the flag passed with it is
                        // true only for code 0, the same test that gates saving below.
                        ToastUtil.show(result.getMessage(), result.getCode() == 0);
                        if (result.getCode() == 0) {
                            // Set only on success, so a failed attempt leaves any earlier value of
                            // this preference untouched.
                            SpUtil.put("isHealthPwd", true);
                            finish();
                        }
                    }
                });
    }
}

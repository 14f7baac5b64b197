/*
 * Posts the typed security password to the auth endpoint on an IO thread and handles the reply on
 * the main thread. A reply with code 0 and an item stores the returned auth code and valid time in
 * preferences. It then rebuilds the AppEntranceBean from the JSON string it was started with,
 * hands it to LinkNavigator and closes. Any other reply, or a network error, shows a toast and
 * keeps the screen open for another try.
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
import com.caldanor.nmg.bean.AppEntranceBean;
import com.caldanor.nmg.bean.AuthenticationBean;
import com.caldanor.nmg.util.JsonUtil;
import com.caldanor.nmg.util.LinkNavigator;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Verifies the security password, keeps the token it earns and its validity, then reopens the
 * entry handed over as "bean".
 */
public class CheckPasswordActivity extends BaseActivity {
    @BindView(R.id.et_password)
    EditText etPassword;
    /**
     * Raw JSON of the entry to reopen; it is parsed only after a successful check, so a failed or
     * abandoned attempt never parses it.
     */
    private String bean;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_password;
    }

    @Override
    protected void initView(Bundle bundle) {
        setTitle("验证安全口令");
        bean = bundle.getString("bean");
    }

    @OnClick(R.id.tv_confirm)
    void confirm() {
        // Builds the body with the same PasswordBody helper as SetPasswordActivity and uses the
        // same activity_password layout; only the endpoint path differs.
        ApiServiceManager.getInstance().createService(this, ApiService.class)
                .authenticate("api/v2/user/health/pwd/auth", PasswordBody.of(etPassword))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiCallback<AuthenticationBean>() {
                    @Override
                    public void onError(ApiException e) {
                        ToastUtil.show(e.msg, false);
                    }

                    @Override
                    public void onSuccess(AuthenticationBean result) {
                        // A reply can reach onSuccess yet carry a non-zero code or no item; both
                        // count as failure, show the server's message and stop before anything is
                        // stored.
                        if (result.getCode() != 0 || result.getItem() == null) {
                            ToastUtil.show(result.getMessage(), false);
                            return;
                        }
                        // Both values are written before openDynamicLink runs, so anything it
                        // reads from preferences already sees the new token and validity.
                        SpUtil.put("healthAuthenticationToken", result.getItem().getAuthCode());
                        SpUtil.put("authenticationTokenValide", result.getItem().getValidTime());
                        LinkNavigator.openDynamicLink(JsonUtil.fromJson(bean, AppEntranceBean.class), CheckPasswordActivity.this);
                        // Finishing removes the password screen, so Back from the opened entry
                        // does not return to it.
                        finish();
                    }
                });
    }
}

/*
 * Lets the user enter the SMS code sent to a phone and, for type 0, logs in with the phone, that
 * code and smsId. Other types make the login button do nothing. A non-cancelable loading dialog
 * covers the request and is dismissed on both outcomes. On code 0 the login state is saved, an
 * EventMessage is posted on the default EventBus, and the host activity moves on.
 */
package com.caldanor.nmg.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caldanor.core.base.ApiCallback;
import com.caldanor.core.data.remote.ApiServiceManager;
import com.caldanor.core.event.EventMessage;
import com.caldanor.core.network.retrofit.exeception.ApiException;
import com.caldanor.core.util.ToastUtil;
import com.caldanor.nmg.R;
import com.caldanor.nmg.api.ApiService;
import com.caldanor.nmg.bean.LoginBean;
import com.caldanor.nmg.ui.activity.FacePhoneLoginActivity;
import com.caldanor.nmg.util.LoadingDialogUtil;
import com.caldanor.nmg.util.LoginStateUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

/**
 * The SMS code sent to phone is entered here; type 0 logs in with it.
 */
public class VerifyCodeFragment extends Fragment {
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.et_code)
    EditText etCode;
    /**
     * Read from the arguments in onCreateView; only 0 enables login.
     */
    private int type;
    private String phone;
    /**
     * The id that came with the sent code; Harness.login takes it from the sendVerifyCode item in
     * the same way.
     */
    private String smsId;

    public static VerifyCodeFragment newInstance(int type, String phone, String smsId) {
        VerifyCodeFragment fragment = new VerifyCodeFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("phone", phone);
        args.putString("smsId", smsId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verify_code, container, false);
        ButterKnife.bind(this, view);
        // Assumes the arguments that newInstance sets are present.
        type = getArguments().getInt("type");
        phone = getArguments().getString("phone");
        smsId = getArguments().getString("smsId");
        tvPhone.setText("验证码已发送至 " + phone);
        return view;
    }

    @OnClick(R.id.tv_login)
    void login() {
        // Returns before the dialog is shown, so nothing needs to be dismissed.
        if (type != 0) {
            return;
        }
        // Every callback path below dismisses this dialog first, because the dialog cannot be
        // cancelled by the user.
        LoadingDialogUtil.show(getActivity());
        // The query is built by string concatenation, with the code trimmed but otherwise sent as
        // typed.
        String url = "api/v2/user/sms/login?mob=" + phone + "&code=" + etCode.getText().toString().trim() + "&smsId=" + smsId;
        ApiServiceManager.getInstance().createService(getActivity(), ApiService.class)
                .loginDynamic(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiCallback<LoginBean>() {
                    @Override
                    public void onError(ApiException e) {
                        LoadingDialogUtil.dismiss();
                        ToastUtil.show(e.msg, false);
                    }

                    @Override
                    public void onSuccess(LoginBean loginBean) {
                        LoadingDialogUtil.dismiss();
                        // A null or different host fails the instanceof test, so a detached
                        // fragment stops here without saving anything.
                        if (!(getActivity() instanceof FacePhoneLoginActivity)) {
                            return;
                        }
                        if (loginBean.getCode() == 0) {
                            // The state is saved before the event is posted, so subscribers that
                            // read SpUtil already see the new login.
                            LoginStateUtil.saveLoginState(loginBean, getActivity());
                            EventBus.getDefault().post(new EventMessage<>(1));
                            ((FacePhoneLoginActivity) getActivity()).navigateAfterLogin();
                        } else {
                            // On a non-zero code the backend's message is shown, and the user
                            // stays on this screen to retry.
                            ToastUtil.show(loginBean.getMessage(), false);
                        }
                    }
                });
    }
}

/*
 * Runs a phone-and-SMS-code form in one of two modes, chosen by the "type" argument. Type 1 sends
 * the typed new password to the reset endpoint. Any other type registers the phone against wxCode
 * and then asks the hosting activity to log in with that same code. getCode checks the number and
 * asks the backend to send an SMS for the mode's purpose, and submit posts the form. Both go
 * through request, which calls on the IO scheduler, toasts the backend's message on the main
 * thread and runs a follow-up only on code 0. onCreateView must run before either click, because
 * it loads the mode and wxCode from the arguments.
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
import com.caldanor.core.network.retrofit.exeception.ApiException;
import com.caldanor.core.util.FragmentUtil;
import com.caldanor.core.util.ToastUtil;
import com.caldanor.nmg.R;
import com.caldanor.nmg.api.ApiService;
import com.caldanor.nmg.bean.BaseBean;
import com.caldanor.nmg.ui.activity.FacePhoneLoginActivity;
import com.caldanor.nmg.util.AreaUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Type 1 resets the account password (phone, SMS code, new password); type 2 binds the WeChat
 * code to a phone and then logs in with it.
 */
public class GetCodeFragment extends Fragment {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.et_password)
    EditText etPassword;
    /**
     * Set from the arguments in onCreateView. 1 selects reset mode, and every other value selects
     * bind mode.
     */
    private int type;
    /**
     * Null when the fragment comes from newInstance. In bind mode it is passed unchanged to both
     * registerWechat and loginWithWechatCode.
     */
    private String wxCode;

    /**
     * Leaves wxCode null, so it suits reset mode, where wxCode is never read.
     */
    public static GetCodeFragment newInstance(int type) {
        return newBindInstance(type, null);
    }

    /**
     * The values go into the arguments Bundle rather than fields, so they survive the fragment
     * being recreated by the system.
     */
    public static GetCodeFragment newBindInstance(int type, String wxCode) {
        GetCodeFragment fragment = new GetCodeFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("wxCode", wxCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_get_code, container, false);
        ButterKnife.bind(this, view);
        // Assumes the arguments exist, which only the two factories guarantee; a fragment built
        // with the bare constructor fails here.
        type = getArguments().getInt("type");
        wxCode = getArguments().getString("wxCode");
        tvTitle.setText(type == 1 ? "找回密码" : "绑定手机号");
        // Only reset mode sends a password, so bind mode hides the field.
        etPassword.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        return view;
    }

    @OnClick(R.id.tv_get_code)
    void getCode() {
        String phone = etPhone.getText().toString().trim();
        // The trimmed text must be 11 digits, a 1 and then 3-9. For example, "13800000004" passes
        // but "12800000000" is rejected before any request.
        if (!AreaUtil.isValidMobile(phone)) {
            ToastUtil.show("请输入正确的手机号", false);
            return;
        }
        // The purpose string ("RESET" or "BIND") follows the mode. onDone is null, so success only
        // shows the backend's message and the returned item is not used.
        request(ApiServiceManager.getInstance().createService(getActivity(), ApiService.class)
                .sendVerifyCode("api/v2/user/sms/token/noAuth", phone, type == 1 ? "RESET" : "BIND"), null);
    }

    @OnClick(R.id.tv_submit)
    void submit() {
        // No local checks are made here; an empty or wrong code is reported through the backend's
        // message.
        String phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        ApiService service = ApiServiceManager.getInstance().createService(getActivity(), ApiService.class);
        if (type == 1) {
            JSONObject body = new JSONObject();
            try {
                body.put("mobile", phone);
                body.put("code", code);
                body.put("password", etPassword.getText().toString().trim());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Sends the three fields as a JSON body with content type application/json. On code 0
            // the fragment pops itself off the back stack.
            request(service.postBooleanResult("api/v2/user/pwd/reset", RequestBody.create(MediaType.parse("application/json"), body.toString())),
                    () -> FragmentUtil.popBackStack(getFragmentManager()));
        } else {
            // On success the form is popped first, and then the host logs in with the same wxCode.
            // The cast assumes the host is FacePhoneLoginActivity.
            request(service.registerWechat(phone, code, wxCode), () -> {
                FragmentUtil.popBackStack(getFragmentManager());
                ((FacePhoneLoginActivity) getActivity()).loginWithWechatCode(wxCode);
            });
        }
    }

    /**
     * Shows the backend's message; onDone runs when the code is 0.
     */
    private void request(Observable<? extends BaseBean> call, Runnable onDone) {
        // The network call runs on the IO scheduler and the result comes back on the main thread,
        // because both callbacks touch toasts and fragments.
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiCallback<BaseBean>() {
                    @Override
                    public void onError(ApiException e) {
                        // Transport and HTTP failures arrive here, not in onSuccess; e.msg is
                        // shown with false as the second argument.
                        ToastUtil.show(e.msg, false);
                    }

                    @Override
                    public void onSuccess(BaseBean result) {
                        // The message is shown for every response code; the second argument is
                        // true exactly when the code is 0.
                        ToastUtil.show(result.getMessage(), result.getCode() == 0);
                        // A response can arrive after the fragment has been detached. Checking
                        // getActivity keeps onDone from popping or casting through a missing
                        // activity.
                        if (result.getCode() == 0 && onDone != null && getActivity() != null) {
                            onDone.run();
                        }
                    }
                });
    }
}

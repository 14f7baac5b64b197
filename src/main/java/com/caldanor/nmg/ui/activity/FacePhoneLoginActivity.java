/*
 * Runs a login screen that offers SMS-code login, phone-and-password login, face liveness login
 * and WeChat login. Password login chains three requests: loginByCa returns st and cat values,
 * loginByBn exchanges them for a token kept under "h_token", and authToken fetches the account
 * that LoginStateUtil saves. SMS sending and WeChat account binding continue in fragments added
 * over the form in container. The text watchers, the click handler and the request callbacks share
 * loginType, phoneInvalid, pwdEmpty and isLoading to decide whether the main button is enabled and
 * whether taps are ignored. fromSource, read from the launching bundle, decides whether success
 * and back return to the caller or open MainActivity.
 */
package com.caldanor.nmg.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.caldanor.core.event.EventMessage;
import com.caldanor.core.base.ApiCallback;
import com.caldanor.core.data.remote.ApiServiceManager;
import com.caldanor.core.network.retrofit.exeception.ApiException;
import com.caldanor.core.util.FragmentUtil;
import com.caldanor.core.util.CaldanorNetUtil;
import com.caldanor.core.util.LogUtil;
import com.caldanor.core.util.SpUtil;
import com.caldanor.core.util.SpanUtil;
import com.caldanor.core.util.StringUtil;
import com.caldanor.core.util.ToastUtil;
import com.caldanor.core.view.CustomClearEditText;
import com.caldanor.healthsharesdk.HealthShareSdk;
import com.caldanor.nmg.MainActivity;
import com.caldanor.nmg.R;
import com.caldanor.nmg.api.ApiService;
import com.caldanor.nmg.baiduface.FaceLivenessExpActivity;
import com.caldanor.nmg.base.BaseActivity;
import com.caldanor.nmg.bean.BaseResult;
import com.caldanor.nmg.bean.LoginBean;
import com.caldanor.nmg.bean.LoginCAData;
import com.caldanor.nmg.ui.fragment.GetCodeFragment;
import com.caldanor.nmg.ui.fragment.VerifyCodeFragment;
import com.caldanor.nmg.util.AreaUtil;
import com.caldanor.nmg.util.LoadingDialogUtil;
import com.caldanor.nmg.util.LoginStateUtil;
import com.tencent.qcloud.uikit.common.utils.PopWindowUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

public class FacePhoneLoginActivity extends BaseActivity {
    @BindView(R.id.pwd_input_layout)
    public TextInputLayout pwdLayout;
    @BindView(R.id.tv_new_user_hint)
    public TextView newUserHintTv;
    @BindView(R.id.ll_forget_pwd)
    public LinearLayout forgetPwdLayout;
    @BindView(R.id.container)
    public FrameLayout container;
    // 0: phone + sms code login, 1: phone + password login
    public int loginType = 0;
    @BindView(R.id.tv_phone_error_msg)
    public TextView validatePhoneMsg;
    @BindView(R.id.tv_user_agreement)
    public TextView userAgreementTv;
    @BindView(R.id.phone_input_layout)
    public TextInputLayout phoneInputLayout;


    @BindView(R.id.et_login_pwd)
    public CustomClearEditText loginPwdEt;
    @BindView(R.id.ll_wx_login)
    public LinearLayout llWxlogin;

    @BindView(R.id.iv_login_loading_gif)
    public ImageView  loginLoadingGifIv;
    @BindView(R.id.ll_login_or_get_code)
    public LinearLayout loginOrGetCodeLayout;
    @BindView(R.id.tv_login_or_get_code)
    public TextView loginOrGetCodeTv;
    /**
     * Obtained in initView and used for two things: the installed check that dims the WeChat
     * entry, and starting authorization; the authorization code comes back later through
     * onEventComing with code 22.
     */
    private HealthShareSdk wxLoginHelper;

    @BindView(R.id.et_login_phone)
    public CustomClearEditText loginPhoneEt;
    @BindView(R.id.tv_phone_pwd_or_code_login)
    public TextView phonePwdOrCodeLoginTv;

    @BindView(R.id.tv_user_private)
    TextView tvUserPrivate;
    @BindView(R.id.tv_child_private)
    TextView tvChildPrivate;
    @BindView(R.id.ll_agreement)
    LinearLayout llAgreement;
    @BindView(R.id.cb_sel)
    CheckBox cbSel;

    /**
     * Created once by initLoadingGif and stopped and recycled in onDestroy; it stays null if the
     * resource could not be read.
     */
    private GifDrawable loadingGif = null;
    /**
     * Set by showLoading and cleared by hideLoading. Every tap path except the main button returns
     * early while it is true; the main button is disabled by showLoading instead.
     */
    private boolean isLoading = false;
    /**
     * Starts true so an empty form keeps the main button disabled; only the phone watcher changes
     * it, and the password watcher reads it.
     */
    private boolean phoneInvalid = true;
    /**
     * Starts true and is changed only by the password watcher; the phone watcher reads it in
     * password mode so both fields must be filled.
     */
    private boolean pwdEmpty = true;
    /**
     * Stays -1 when the caller passes no "from" value. With 0, a successful login just finishes
     * and back opens MainActivity; any other value, -1 included, does the reverse.
     */
    private int fromSource = -1;
    /**
     * Mirrors the checkbox. Face login, the main button, WeChat login and loginWithPassword all
     * refuse to proceed with a toast while it is false.
     */
    private boolean agreementChecked = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_face_phone_login;
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        // Bundle.getInt returns 0 for a missing key, so the screen opens in SMS-code mode unless
        // the caller passes 1.
        loginType = arguments.getInt("loginType");
        fromSource = arguments.getInt("from", -1);
    }

    @Override
    protected void initView(Bundle bundle) {
        wxLoginHelper = HealthShareSdk.getInstance(this);
        // Disabled first because both fields start empty; the watchers below enable it only once
        // the input is complete for the current mode.
        loginOrGetCodeLayout.setEnabled(false);
        // Applies the mode read in readArguments before any input, so the password field is hidden
        // or shown from the start.
        updateLoginModeUi();
        initLoadingGif();

        // Recomputes phoneInvalid and the button state on each edit. Example: in mode 1 with a
        // valid number typed but pwdEmpty still true, the button stays disabled; in mode 0 the
        // same number enables it at once.
        loginPhoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The length check is what rejects an empty field; a cleared field marks the phone
                // invalid and disables the button in either mode.
                if(s != null && !s.equals("")  && s.toString().length() > 0){
                    if(AreaUtil.isValidMobile(s.toString())){
                        phoneInvalid = false;
                        if(loginType == 0){
                            loginOrGetCodeLayout.setEnabled(true);
                        }else{
                            if(!pwdEmpty){
                                loginOrGetCodeLayout.setEnabled(true);
                            }else{
                                loginOrGetCodeLayout.setEnabled(false);
                            }
                        }

                    }else{
                        phoneInvalid = true;
                        loginOrGetCodeLayout.setEnabled(false);
                    }
                }else{
                    phoneInvalid = true;
                    loginOrGetCodeLayout.setEnabled(false);
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        loginPhoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onPhoneFocusChanged(hasFocus);
            }
        });

        // Swaps the underline between yellow while focused and gray otherwise, and resets the hint
        // style the way clearPhoneError does for the phone field.
        loginPwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    loginPwdEt.setBackground(getResources().getDrawable(R.drawable.bottom_yellow_line));
                }else{
                    loginPwdEt.setBackground(getResources().getDrawable(R.drawable.bottom_gray_line));
                }
                pwdLayout.setHintTextAppearance(R.style.TextInputAppTheme);
            }
        });

        // Unlike the phone watcher it does not look at loginType; it enables the button only when
        // the text is non-empty and the phone watcher has already cleared phoneInvalid.
        loginPwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s != null && !s.equals("")  && s.toString().length() > 0){
                    pwdEmpty = false;
                    if(!phoneInvalid){
                        loginOrGetCodeLayout.setEnabled(true);
                    }else{
                        loginOrGetCodeLayout.setEnabled(false);
                    }

                }else{
                    pwdEmpty = true;
                    loginOrGetCodeLayout.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        cbSel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               agreementChecked = isChecked;
            }
        });

        // Each agreement text gets a clickable span that opens WebViewActivity with a fixed page
        // under the "url" key; taps are ignored while a request is loading.
        SpanUtil.setClickableText(userAgreementTv, getString(R.string.user_agreement_str), new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (isLoading) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("url", "https://docs.health.example/http_agree/chifeng/useragre.html");
                openActivity(WebViewActivity.class, bundle);
            }
        }, getResources().getColor(R.color.color_FB942D),  "《", "》");

        SpanUtil.setClickableText(tvUserPrivate, getString(R.string.user_private_str), new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (isLoading) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("url", "https://docs.health.example/http_agree/chifeng/privpoli.html");
                openActivity(WebViewActivity.class, bundle);
            }
        }, getResources().getColor(R.color.color_FB942D),  "《", "》");

        SpanUtil.setClickableText(tvChildPrivate, getString(R.string.user_child_private), new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (isLoading) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("url", "https://docs.health.example/http_agree/chifeng/childagree.html");
                openActivity(WebViewActivity.class, bundle);
            }
        }, getResources().getColor(R.color.color_FB942D),  "《", "》");

        // Only the opacity changes: half opacity when WeChat is not installed. The view stays
        // clickable and the click handler does not repeat the install check.
        if(!wxLoginHelper.isWxInstalled()){
            llWxlogin.setAlpha(0.5f);

        }else{
            llWxlogin.setAlpha(1f);
        }

    }
    /**
     * One handler for every button; each case applies its own isLoading and agreement checks
     * before acting.
     */
    @OnClick({  R.id.iv_face_phone_back, R.id.ll_face_login, R.id.tv_forget_pw, R.id.ll_login_or_get_code, R.id.tv_phone_pwd_or_code_login ,R.id.ll_wx_login
        })
    void viewClick(View view) {
        switch (view.getId()) {
            case R.id.iv_face_phone_back:
                handleBackPress();
                break;
            // Passes "resource" as "0" and forwards fromSource, so the liveness screen receives
            // the same source this screen was opened with.
            case R.id.ll_face_login:
                if(isLoading){
                    return;
                }
                if(!agreementChecked){
                    ToastUtil.show("请先勾选《健康赤峰用户服务协议》、《健康赤峰隐私政策》和《健康赤峰儿童隐私政策》", false);
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("resource", "0");
                bundle.putInt("from", fromSource);
                openActivity(FaceLivenessExpActivity.class, bundle);
                break;
            case R.id.tv_forget_pw:
                if(isLoading){
                    return;
                }
                // Opens the code fragment with argument 1 over the form; back then pops it because
                // onBackPressed sees a back-stack entry.
                FragmentUtil.addFragment(R.id.container, getSupportFragmentManager(), GetCodeFragment.newInstance(1), true);
                break;
            case R.id.ll_login_or_get_code:
                // No isLoading check here: showLoading disables this layout, so a second tap
                // during a request does not reach this case.
                if(!agreementChecked){
                    ToastUtil.show("请先勾选《健康赤峰用户服务协议》、《健康赤峰隐私政策》和《健康赤峰儿童隐私政策》", false);
                    return;
                }
                // Mode 0 sends the trimmed phone number for an SMS code; mode 1 reads both fields
                // itself inside loginWithPassword.
                if(loginType  == 0){
                    sendSmsCode(loginPhoneEt.getText().toString().trim());

                }else if(loginType == 1){
                    loginWithPassword();

                }

                break;
            case R.id.ll_wx_login:
                if(isLoading){
                    return;
                }
                if(!agreementChecked){
                    ToastUtil.show("请先勾选《健康赤峰用户服务协议》、《健康赤峰隐私政策》和《健康赤峰儿童隐私政策》", false);
                    return;
                }

                // Checked before startWxLogin so an offline device gets a toast instead of an
                // authorization attempt.
                if (!CaldanorNetUtil.isNetworkAvailable(this)) {
                    ToastUtil.show("设备当前未联网，请检查网络设置", false);
                    return;
                }
                wxLoginHelper.startWxLogin();
                break;

            // The watchers only run on edits, so switching modes recomputes the button state from
            // the current text. Example: going from 0 to 1 with a valid phone and an empty
            // password disables the button; going back to 0 enables it again.
            case R.id.tv_phone_pwd_or_code_login:
                String phone = loginPhoneEt.getText().toString().trim();
                String pwd = loginPwdEt.getText().toString();
                if(isLoading){
                    return;
                }
                if(loginType  == 0){
                    loginType = 1;
                    if(AreaUtil.isValidMobile(phone)){
                        if(StringUtil.isEmpty(pwd)){
                            loginOrGetCodeLayout.setEnabled(false);
                        }else{
                            loginOrGetCodeLayout.setEnabled(true);
                        }
                    }else{
                        loginOrGetCodeLayout.setEnabled(false);
                    }
                }else if(loginType == 1){
                    loginType = 0;
                    if(AreaUtil.isValidMobile(phone)){
                        loginOrGetCodeLayout.setEnabled(true);
                    }else{
                        loginOrGetCodeLayout.setEnabled(false);
                    }
                }
                // Called after loginType changes so the labels and visible fields match the new
                // mode.
                updateLoginModeUi();
                break;
        }
    }

    /**
     * Changes only visibility and labels; the enabled state of the main button is left to callers.
     * Mode 0 hides the password field and forget link and shows the new-user hint; mode 1 does the
     * opposite. Other values change nothing.
     */
    public void updateLoginModeUi() {

        if (loginType == 0) {
            pwdLayout.setVisibility(View.GONE);
            forgetPwdLayout.setVisibility(View.GONE);
            newUserHintTv.setVisibility(View.VISIBLE);

            loginOrGetCodeTv.setText("获取验证码");
            phonePwdOrCodeLoginTv.setText("手机号密码登录");
        } else if (loginType == 1) {
            pwdLayout.setVisibility(View.VISIBLE);
            forgetPwdLayout.setVisibility(View.VISIBLE);
            newUserHintTv.setVisibility(View.GONE);

            loginOrGetCodeTv.setText("登录");
            phonePwdOrCodeLoginTv.setText("手机号验证码登录");
        }
    }



    /**
     * If reading the GIF throws IOException, loadingGif stays null and the image view keeps
     * whatever drawable the layout gave it. Otherwise the animation is capped at 10 loops.
     */
    public void initLoadingGif(){
        try {
            if(loadingGif == null){
                loadingGif = new GifDrawable(this.getResources(), R.drawable.login_loading);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        if(loadingGif != null){
            loadingGif.setLoopCount(10);
            loginLoadingGifIv.setImageDrawable(loadingGif);
        }

    }
    /**
     * Compares the event position with the focused view's window bounds using strict inequalities.
     * Example: an EditText at (40, 300) sized 600×120 spans x 40–640 and y 300–420, so a touch at
     * (100, 350) returns false and one at (100, 500) returns true. A touch exactly on an edge
     * counts as outside.
     */
    public boolean isTouchOutsideEdit(View v, MotionEvent ev){
        if ( v != null && v instanceof EditText ) {
            int[] leftTop = { 0, 0 };
            v.getLocationInWindow( leftTop );
            int left = leftTop[ 0 ];
            int top = leftTop[ 1 ];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                // setFocusable(false) drops focus, which fires the focus listeners (the phone
                // check may show its error). setFocusableInTouchMode(true) makes the field
                // focusable again so a later tap can focus it.
                v.setFocusable(false);
                v.setFocusableInTouchMode(true);
                return true;
            }

        }
        // A null focus or a non-EditText focus returns false, so dispatchTouchEvent never reaches
        // the keyboard code without an EditText.
        return false;
    }

    /**
     * 点击edittext之外的地方，隐藏手机输入法
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is inspected; other actions go to the window and fall back to
        // onTouchEvent when no view consumes them.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            View v = getCurrentFocus();

            if ( isTouchOutsideEdit(v, ev) ) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }

            // The down event is still dispatched normally after the keyboard is hidden, so the tap
            // also reaches whatever was touched.
            return super.dispatchTouchEvent( ev );
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    //使用赤峰接口  密码登录
    void loginWithPassword() {
        if(!agreementChecked){
            ToastUtil.show("请先勾选《健康赤峰用户服务协议》、《健康赤峰隐私政策》和《健康赤峰儿童隐私政策》", false);
            return;
        }
        // The loading state stays on across all three chained requests. Each failure path calls
        // hideLoading, and a code-0 result passes control to loginByBnToken without hiding it.
        showLoading();
        ApiServiceManager.getInstance().createService(this, ApiService.class)
                .loginByCa("api/v2/user/cas/login/pwd", buildPwdLoginBody())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiCallback<LoginCAData>() {
                    @Override
                    public void onError(ApiException exception) {
                        // A finished activity is skipped so the callback does not touch views or
                        // show toasts for a screen that is closing.
                        if(isFinishing()){
                            return;
                        }
                        hideLoading();
                        ToastUtil.show(exception.msg, false);
                    }
                    @Override
                    public void onSuccess(LoginCAData loginCAData) {
                        if(isFinishing()){
                            return;
                        }
                        // Code 0 with an item continues to the next step using its st and cat.
                        // Code 103 shows a register prompt whose confirm switches to SMS-code
                        // mode. Any other code shows the server message.
                        if (loginCAData.getCode() ==0 && loginCAData.getItem() !=null) {
                            loginByBnToken(loginCAData.getItem().getSt(),loginCAData.getItem().getCat());
                        }else if (loginCAData.getCode()==103){
                            hideLoading();
                            PopWindowUtil.buildCustomDialog(FacePhoneLoginActivity.this, "", "当前手机号尚未注册健康赤峰账号，请先注册", "取消", "立即注册", false, true, new PopWindowUtil.EnsureListener() {
                                @Override
                                public void sure(Object bean) {
                                    loginType = 0;
                                    updateLoginModeUi();
                                }

                                @Override
                                public void cancel() {

                                }
                            });



                        }else {
                            hideLoading();
                            ToastUtil.show(loginCAData.getMessage(), false);
                        }
                    }
                });
    }

    /**
     * Builds the JSON body with the trimmed account and password, accessType 2 and a fixed service
     * address. A JSONException is only printed, so the body sent could be missing fields.
     */
    private RequestBody buildPwdLoginBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("account", loginPhoneEt.getText().toString().trim());
            body.put("password", loginPwdEt.getText().toString().trim());
            body.put("accessType", 2);
            body.put("service", "https://api.health.example:8001/api/v2/user/cas/login/pwd");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MediaType.parse("application/json"), body.toString());
    }

    /**
     * Runs only after a code-0 password response. It stores the returned item under "h_token"
     * before calling fetchLoginInfo, so the value is saved before the next request starts.
     */
    void loginByBnToken(String st,String cat){
                ApiServiceManager.getInstance().createService(this, ApiService.class)
                        .loginByBn("/api/v2/user/bn/login","https://api.health.example:8001//api/v2/user/bn/login",st,cat)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ApiCallback<BaseResult<String>>() {
                            @Override
                            public void onError(ApiException exception) {
                                if(isFinishing()){
                                    return;
                                }
                                hideLoading();
                                ToastUtil.show(exception.msg, false);
                            }
                            @Override
                            public void onSuccess(BaseResult<String> result) {
                                SpUtil.put("h_token", result.getItem());
                                fetchLoginInfo();
                            }
                        });
    }
    /**
     * Final step of password login, and the only one that hides loading on every outcome. Code 0
     * saves the login state, removes "userpwd", records last_login_type 0, posts event 1 and
     * navigates. Every other outcome clears the login state.
     */
    void fetchLoginInfo(){
        ApiServiceManager.getInstance().createService(this, ApiService.class)
                .authToken()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiCallback<LoginBean>() {
                    @Override
                    public void onError(ApiException exception) {
                        if(isFinishing()){
                            return;
                        }
                        ToastUtil.show(exception.msg, false);
                        hideLoading();
                        LoginStateUtil.clearLoginState();
                    }
                    @Override
                    public void onSuccess(LoginBean loginBean) {
                        if(isFinishing()){
                            return;
                        }
                        hideLoading();
                        if (loginBean != null) {
                            LogUtil.debug("devlog", "loginBean===>"+new Gson().toJson(loginBean));
                            if (loginBean.getCode() ==0) {
                                LoginStateUtil.saveLoginState(loginBean, FacePhoneLoginActivity.this);
                                SpUtil.remove("userpwd");
                                SpUtil.put("last_login_type", 0);
                                EventBus.getDefault().post(new EventMessage<>(1));
                                navigateAfterLogin();
                            }else if (loginBean.getCode()==103){
                                // Same register prompt as in loginWithPassword; confirming
                                // switches the form to SMS-code mode, and the login state is
                                // cleared whichever button is pressed.
                                PopWindowUtil.buildCustomDialog(FacePhoneLoginActivity.this, "", "当前手机号尚未注册健康赤峰账号，请先注册", "取消", "立即注册", false, true, new PopWindowUtil.EnsureListener() {
                                    @Override
                                    public void sure(Object bean) {
                                        loginType = 0;
                                        updateLoginModeUi();
                                    }

                                    @Override
                                    public void cancel() {

                                    }
                                });
                                LoginStateUtil.clearLoginState();




                            }else {
                                ToastUtil.show(loginBean.getMessage(), false);
                                LoginStateUtil.clearLoginState();
                            }
                        } else {
                            ToastUtil.show("登录失败", false);
                            LoginStateUtil.clearLoginState();

                        }

                    }
                });

    }
    /**
     * Shows the message, a red underline and the error hint style together; clearPhoneError
     * reverses all three.
     */
    public void showPhoneError(){
        validatePhoneMsg.setVisibility(View.VISIBLE);
        loginPhoneEt.setBackground(getResources().getDrawable(R.drawable.bottom_red_line));
        phoneInputLayout.setHintTextAppearance(R.style.TextInputErrorAppTheme);
    }
    /**
     * The focus flag picks yellow for a focused field or gray otherwise.
     */
    public void clearPhoneError(boolean hasFocus){
        validatePhoneMsg.setVisibility(View.GONE);
        if (hasFocus) {
            loginPhoneEt.setBackground(getResources().getDrawable(R.drawable.bottom_yellow_line));
        } else {
            loginPhoneEt.setBackground(getResources().getDrawable(R.drawable.bottom_gray_line));
        }
        phoneInputLayout.setHintTextAppearance(R.style.TextInputAppTheme);
    }
    /**
     * An error shows only when the field loses focus holding a non-empty invalid number; an empty
     * field never shows one. Gaining focus always clears the error.
     */
    public void onPhoneFocusChanged(boolean hasFocus){
        String phoneStr = loginPhoneEt.getText().toString().trim();
        if(hasFocus){
            clearPhoneError(true);

        }else{
            if(StringUtil.isEmpty(phoneStr)||AreaUtil.isValidMobile(phoneStr)){
                clearPhoneError(false);

            }else{
                showPhoneError();
            }

        }


    }
    //使用赤峰接口  获取验证码
    public void sendSmsCode(String phone) {
        showLoading();
        ApiServiceManager.getInstance().createService(this, ApiService.class)
                .sendVerifyCode("api/v2/user/sms/token/noAuth",phone,"LOGIN")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiCallback<BaseResult>() {
                    @Override
                    public void onError(ApiException exception) {
                        if(isFinishing()){
                            return;
                        }
                        ToastUtil.show(exception.msg, false);
                        hideLoading();
                    }
                    @Override
                    public void onSuccess(BaseResult baseResult) {
                        if(isFinishing()){
                            return;
                        }
                        hideLoading();
                        if (baseResult != null) {
                            if (baseResult.getCode() == 0) {
                                ToastUtil.show(baseResult.getMessage(), true);
                                String smsId = (String) baseResult.getItem();
                                FragmentUtil.addFragment(R.id.container, getSupportFragmentManager(), VerifyCodeFragment.newInstance(0, phone,smsId), true);

                            } else {
                                ToastUtil.show(baseResult.getMessage(), false);
                            }

                        } else {
                            ToastUtil.show("验证码发送失败", false);

                        }

                    }
                });
    }

    /**
     * Shows the GIF and disables the main button. hideLoading reverses both and null-checks the
     * views before touching them.
     */
    private void showLoading() {
       isLoading = true;
        loginLoadingGifIv.setVisibility(View.VISIBLE);
       loginOrGetCodeLayout.setEnabled(false);
    }
    private void hideLoading() {
        isLoading = false;
        if(loginLoadingGifIv !=null){
            loginLoadingGifIv.setVisibility(View.GONE);
        }
        if(loginOrGetCodeLayout !=null){
            loginOrGetCodeLayout.setEnabled(true);
        }
    }

    /**
     * Stops and recycles the GIF before the superclass teardown, and only when it was created.
     */
    @Override
    protected void onDestroy() {
        if(loadingGif != null){
            loadingGif.stop();
            if(!loadingGif.isRecycled()){
                loadingGif.recycle();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onEventComing(EventMessage event) {
        super.onEventComing(event);

        // 22: WeChat authorization code received
        if (event != null && event.getCode() == 22) {
            final String code = (String) event.getData();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginWithWechatCode(code);
                    }
                });
        }
    }

    /**
     * Uses LoadingDialogUtil instead of showLoading, so isLoading and the main button are
     * untouched during WeChat login. Code 0 with a non-empty token continues to
     * loginByWechatToken. Code 104 opens the binding fragment with mode 2 and the same
     * authorization code.
     */
    public void loginWithWechatCode(String code){
        LoadingDialogUtil.show(this);
        ApiServiceManager.getInstance().createService(this, ApiService.class)
                .loginWechat(code).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiCallback<BaseResult<String>>() {
                    @Override
                    public void onError(ApiException exception) {
                        if(isFinishing()){
                            return;
                        }
                        ToastUtil.show(exception.msg, false);
                        LoadingDialogUtil.dismiss();
                    }
                    @Override
                    public void onSuccess(BaseResult<String> result) {
                        if(isFinishing()){
                            return;
                        }
                        LoadingDialogUtil.dismiss();
                        if (result != null) {
                            if (result.getCode() == 0) {
                                String token = result.getItem();
                                if(!StringUtil.isEmpty(token)){
                                   loginByWechatToken(token);
                                }else{
                                    ToastUtil.show( "登录失败", false);

                                }

                            } else if(result.getCode() ==104){
                                ToastUtil.showInfo("该微信未绑定账户，请先绑定！");
                                FragmentUtil.addFragment(R.id.container, getSupportFragmentManager(), GetCodeFragment.newBindInstance(2,code), true);
                            }else{
                                ToastUtil.show(result.getMessage(), false);
                                LoginStateUtil.clearLoginState();

                            }
                        } else {
                            ToastUtil.show("登录失败", false);
                            LoginStateUtil.clearLoginState();

                        }
                    }
                });
    }

    /**
     * Fetches the account for the token and, on code 0, saves the login state, posts event 1 and
     * navigates. Unlike fetchLoginInfo it leaves "userpwd" and "last_login_type" unchanged.
     */
    private void loginByWechatToken(String token){
        LoadingDialogUtil.show(this);
        ApiServiceManager.getInstance().createService(this, ApiService.class)
                .authSsoToken(token).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiCallback<LoginBean>() {
                    @Override
                    public void onError(ApiException exception) {
                        if(isFinishing() ){
                            return;
                        }
                        ToastUtil.show(exception.msg, false);
                        LoadingDialogUtil.dismiss();
                    }
                    @Override
                    public void onSuccess(LoginBean loginBean) {
                        if(isFinishing() ){
                            return;
                        }
                        LoadingDialogUtil.dismiss();
                        if (loginBean != null) {
                            if (loginBean.getCode() == 0) {
                                ToastUtil.show("登录成功", true);
                                LoginStateUtil.saveLoginState(loginBean, FacePhoneLoginActivity.this);
                                EventBus.getDefault().post(new EventMessage<>(1));

                                navigateAfterLogin();

                            } else {

                                ToastUtil.show(loginBean.getMessage(), false);
                                LoginStateUtil.clearLoginState();

                            }
                        } else {
                            ToastUtil.show("登录失败", false);
                            LoginStateUtil.clearLoginState();

                        }

                    }
                });
    }
    /**
     * Mirrors handleBackPress: a source of 0 returns to the caller on success, while any other
     * source opens MainActivity.
     */
    public void navigateAfterLogin() {
        if (fromSource == 0) {
            finish();
        } else {
            goToMain();
        }
    }

    /**
     * A source of 0 opens MainActivity on back; any other source only finishes.
     */
    private void handleBackPress() {
        if (fromSource == 0) {
            goToMain();
        } else {
            finish();
        }
    }

    private void goToMain() {
        // Starts MainActivity first and then finishes, so this screen does not stay under it.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // With a code or verify fragment shown, back only pops it and the login form stays.
        boolean fragmentShown = getSupportFragmentManager().getBackStackEntryCount() > 0;
        // The count is taken before super because super pops the fragment; reading it afterwards
        // would see zero and also leave the screen.
        super.onBackPressed();
        if (!fragmentShown) {
            handleBackPress();
        }
    }
}

/*
 * Profile screen that reads the user's cached fields from SpUtil, shows them, and lets the user
 * change the avatar, nickname, gender, birthday and address. Each editor ends in updateUserInfo,
 * which sends one field plus the user id to the server. On success it updates both the matching
 * view and the SpUtil entry, so later screens and the next onResume see the new value. The avatar
 * takes a longer path: onActivityResult crops the picked or captured image, uploadPortrait sends
 * the file, and the returned URL is then saved through updateUserInfo with key "imagePath".
 * onResume rereads the verification state on every return and locks the gender and birthday rows
 * for verified users.
 */
package com.caldanor.nmg.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.caldanor.core.base.ApiCallback;
import com.caldanor.core.data.remote.ApiServiceManager;
import com.caldanor.core.event.EventMessage;
import com.caldanor.core.glide.GlideUtils;
import com.caldanor.core.network.retrofit.exeception.ApiException;
import com.caldanor.core.util.DensityUtils;
import com.caldanor.core.util.FragmentUtil;
import com.caldanor.core.util.LogUtil;
import com.caldanor.core.util.PhotoUtils;
import com.caldanor.core.util.SpUtil;
import com.caldanor.core.util.StringUtil;
import com.caldanor.core.util.ToastUtil;
import com.caldanor.nmg.R;
import com.caldanor.nmg.api.ApiService;
import com.caldanor.nmg.base.BaseActivity;
import com.caldanor.nmg.bean.UploadPicBean;
import com.caldanor.nmg.bean.UserInfoBean;
import com.caldanor.nmg.ui.dialogfragment.SelectPhotoFragment;
import com.caldanor.nmg.ui.fragment.ChangeNickNameFragment;
import com.caldanor.nmg.util.BirthdayPicker;
import com.caldanor.nmg.util.GenderPickerDialog;
import com.caldanor.nmg.util.IdCardUtils;
import com.caldanor.nmg.util.LoadingDialogUtil;
import com.caldanor.nmg.util.OnResultCallback;
import com.caldanor.nmg.view.AddressPicker;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的资料页面
 */
public class MyInfoActivity extends BaseActivity {

    /**
     * Path of the last cropped image, set just before it is uploaded.
     */
    private String photoPath;

    @BindView(R.id.ll_header_portrait)
    LinearLayout llHeaderPortrait;
    @BindView(R.id.iv_head_portrait)
    ImageView ivHeadPortrait;
    @BindView(R.id.ll_account)
    LinearLayout llAccount;
    @BindView(R.id.ll_nick_name)
    LinearLayout llNickName;
    @BindView(R.id.ll_real_auth)
    LinearLayout llRealAuth;
    @BindView(R.id.ll_gender)
    LinearLayout llGender;
    @BindView(R.id.ll_birthday)
    LinearLayout llBirthday;
    @BindView(R.id.ll_address)
    LinearLayout llAddress;
    @BindView(R.id.tv_account)
    TextView tvAccount;
    @BindView(R.id.tv_real_auth)
    TextView tvRealAuth;
    @BindView(R.id.tv_real_name)
    TextView tvRealName;
    @BindView(R.id.tv_gender)
    TextView tvGender;
    @BindView(R.id.tv_birthday)
    TextView tvBirthday;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.iv_gender_arrow)
    ImageView ivGenderArrow;
    @BindView(R.id.iv_birthday_arrow)
    ImageView ivBirthdayArrow;
    @BindView(R.id.tv_nick_name)
    TextView tvNickName;

    private String userId;
    private String headPortraitUrl;
    private String account;
    private String nickName;
    private String realName;
    private String gender;
    private String birthday;
    private String address;
    private String idCard;
    /**
     * Reread in onResume; it decides the default avatar, whether gender and birthday can be
     * edited, and which screen the verification row opens.
     */
    private boolean isRealAuth;
    /**
     * Index 0 is "男" and index 1 is "女"; the picker returns these labels, which convertGender
     * turns into server codes.
     */
    private List<String> genderOptions;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_info;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitle("我的资料");
        userId = (String) SpUtil.get("ownuserid", "");
        account = (String) SpUtil.get("useraccount", "");
        nickName = (String) SpUtil.get("usernickname", "");
        birthday = (String) SpUtil.get("userbirthday", "");
        address = (String) SpUtil.get("useraddress", "");


        // Only 11-character accounts are masked and shown, e.g. "13812345678" becomes "138" +
        // "****" + "5678"; for any other length tvAccount is left unset.
        if (account.length() == 11) {
            account = account.substring(0, 3) + "****" + account.substring(7);
            tvAccount.setText(account);
        }

        tvNickName.setText(nickName);
        if (!StringUtil.isEmpty(address)) {
            // The address is stored with "-" separators and shown without them, e.g. "A-B-C"
            // displays as "ABC"; the field keeps the dashed form for the picker.
            tvAddress.setText(address.replace("-", ""));
        }

        genderOptions = new ArrayList<>();
        genderOptions.add("男");
        genderOptions.add("女");
    }

    /**
     * 选择地址
     */
    private void selectAddress() {
        // The current dashed address is handed to the picker, and the chosen string is sent under
        // the key "address".
        AddressPicker.show(mContext, address, new OnResultCallback<String>() {
            @Override
            public void onResult(String address) {
                updateUserInfo("address", address);
                LogUtil.debug(TAG, "ADDRESS------" + address);
            }
        });

    }

    /**
     * 选择生日
     */
    private void selectBirthday() {
        BirthdayPicker.show(this, new OnResultCallback<String>() {
            @Override
            public void onResult(String birthday) {
                // The key "birthDay" must match the branch in updateUserInfo exactly, or the
                // server call succeeds but no view or cache entry is updated.
                updateUserInfo("birthDay", birthday);
            }
        });

    }

    /**
     * 选择性别popwindow
     */
    private void showGenderPicker() {
        GenderPickerDialog picker = new GenderPickerDialog(this, new GenderPickerDialog.OnGenderSelectListener() {
            @Override
            public void onSelect(String selectedGender, int index) {
                // The picker yields a label such as "男"; convertGender sends it as "MALE", and on
                // success the same method turns it back into the label for display.
                updateUserInfo("gender", convertGender(selectedGender));
            }
        }, genderOptions);
        picker.setCancelable(false);
        picker.show(0);

    }

    //动态设置请求参数
    private RequestBody buildJsonBody(String key, String value) {
        // Builds a body such as {"gender":"MALE","id":"<userId>"}; a JSONException is only
        // printed, so the body is still sent with whatever keys were added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(key, value);
            jsonObject.put("id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
    }


    /**
     * 加载头像，无头像时已认证用户按性别显示默认头像
     */
    private void loadHeadPortrait() {
        // A cached URL always wins and loads with head_icon as placeholder; without one, only
        // verified users get a default image, and then only when the cached gender is exactly
        // "MALE" or "FEMALE".
        headPortraitUrl = (String) SpUtil.get("userheadportrait", "");
        if (!StringUtil.isEmpty(headPortraitUrl))
            GlideUtils.loadImage(mContext, headPortraitUrl, R.drawable.head_icon, ivHeadPortrait);
        else {
            if (isRealAuth) {
                String gender = (String) SpUtil.get("owngender", "");
                if (gender.equals("MALE")) {
                    ivHeadPortrait.setImageResource(R.drawable.husband);
                } else if (gender.equals("FEMALE")) {
                    ivHeadPortrait.setImageResource(R.drawable.wife);
                }
            }
        }

    }

    /**
     * 上传头像
     *
     * @param path 头像图片路径
     */
    private void uploadPortrait(String path) {
        // The loading dialog is dismissed in either callback unless the activity is finishing; a
        // successful upload then reopens it through updateUserInfo.
        LoadingDialogUtil.show(this);
        File file = new File(path);
        // Sent as a multipart part named "file" with content type image/png.
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/png"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        ApiServiceManager.getInstance()
                .createService(this, ApiService.class)
                .uploadPic("file_service/api/v1/file/upload", body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiCallback<UploadPicBean>() {

                    @Override
                    public void onError(ApiException e) {
                        if (isFinishing()) {
                            return;
                        }
                        LoadingDialogUtil.dismiss();
                        ToastUtil.show(e.msg, false);
                    }

                    @Override
                    public void onSuccess(UploadPicBean uploadPicBean) {
                        if (isFinishing()) {
                            return;
                        }
                        LoadingDialogUtil.dismiss();
                        if (uploadPicBean != null) {
                            if (uploadPicBean.getCode() == 0) {
                                String imageUrl = uploadPicBean.getItem();
                                if (!StringUtil.isEmpty(imageUrl)) {
                                    LogUtil.info(TAG, "upload_portrait----" + imageUrl);
                                    updateUserInfo("imagePath", imageUrl);
                                } else {
                                    ToastUtil.show("上传头像失败", false);
                                }
                            }
                        } else {
                            ToastUtil.show("上传头像失败", false);
                        }
                    }
                });


    }

    /**
     * 修改资料
     *
     * @param key   修改的字段名
     * @param value 修改后的值
     */
    public void updateUserInfo(String key, String value) {
        // Shared by every editor on this screen; the key decides which branch runs on success, so
        // callers must pass one of the exact strings checked below.
        LoadingDialogUtil.show(this);
        ApiServiceManager.getInstance().createService(this, ApiService.class)
                .updateUser(buildJsonBody(key, value))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiCallback<UserInfoBean>() {

                    @Override
                    public void onError(ApiException e) {
                        // Callbacks arrive on the main thread and may come after the screen
                        // closed; the isFinishing check keeps them from touching views or the
                        // dialog then.
                        if (isFinishing()) {
                            return;
                        }
                        ToastUtil.showError(e.msg);
                        LoadingDialogUtil.dismiss();
                    }

                    @Override
                    public void onSuccess(UserInfoBean response) {
                        if (isFinishing()) {
                            return;
                        }
                        LoadingDialogUtil.dismiss();
                        if (response != null) {
                            if (response.getCode() == 0) {

                                ToastUtil.show(response.getMessage(), true);
                                if (key.equals("imagePath")) {
                                    if (ivHeadPortrait == null) {
                                        return;
                                    }
                                    // The avatar shown now is reused as the placeholder, so it
                                    // stays visible until the new URL finishes loading.
                                    ivHeadPortrait.setDrawingCacheEnabled(true); // 设置缓存图像
                                    Drawable drawable = ivHeadPortrait.getDrawable(); // 获取图片
                                    ivHeadPortrait.setDrawingCacheEnabled(false);
                                    GlideUtils.loadWithPlaceholderDrawable(mContext, value, 1.0f, drawable, ivHeadPortrait);
                                    // Caching the URL makes loadHeadPortrait show the new avatar
                                    // on the next onResume; the event with code 11 is posted for
                                    // other listeners.
                                    SpUtil.put("userheadportrait", value);
                                    EventBus.getDefault().post(new EventMessage<>(11));
                                } else if (key.equals("nickName")) {
                                    // Closes the nickname fragment that onViewClicked pushed, then
                                    // shows and caches the new name and posts an event with code
                                    // 18.
                                    FragmentUtil.popBackStack(getSupportFragmentManager());
                                    tvNickName.setText(value);
                                    SpUtil.put("usernickname", value);
                                    EventBus.getDefault().post(new EventMessage<>(18));
                                } else if (key.equals("gender")) {
                                    // The value here is the server code, e.g. "FEMALE", which is
                                    // cached as is and shown as "女".
                                    tvGender.setText(convertGender(value));
                                    SpUtil.put("owngender", value);
                                } else if (key.equals("birthDay")) {
                                    tvBirthday.setText(value);
                                    // Kept in the field, which onResume redraws the row from.
                                    birthday = value;
                                    SpUtil.put("userbirthday", value);
                                } else if (key.equals("address")) {
                                    if (!StringUtil.isEmpty(value)) {
                                        tvAddress.setText(value.replace("-", ""));
                                    }
                                    // The field is set even when empty, so the next address picker
                                    // starts from the latest value.
                                    address = value;
                                    SpUtil.put("useraddress", value);
                                }


                            } else {
                                ToastUtil.show(response.getMessage(), false);
                            }
                        } else
                            ToastUtil.show("修改失败", false);

                    }
                });

    }

    /**
     * Works in both directions: server codes become labels ("MALE" or "male" gives "男") and labels
     * become codes ("女" gives "FEMALE"). Empty, "UNKNOWN" and any other input give "".
     */
    public String convertGender(String gender) {
        if (StringUtil.isEmpty(gender)) {
            return "";
        }
        if (gender.equals("MALE") || gender.equals("male")) {
            return "男";
        } else if (gender.equals("FEMALE") || gender.equals("female")) {
            return "女";
        } else if (gender.equals("UNKNOWN")) {
            return "";
        } else if (gender.equals("男")) {
            return "MALE";
        } else if (gender.equals("女")) {
            return "FEMALE";
        }
        return "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Cancelled or failed picks and crops are ignored.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            // Codes 0 and 1 are both image sources. A null intent is treated as a camera capture
            // whose URI PhotoUtils holds; otherwise the URI comes from the intent. The last
            // argument 2 routes the crop result into the case below.
            case 0:
            case 1: //选择图片返回，裁剪头像
                PhotoUtils.cropImage(
                        this,
                        data == null ? PhotoUtils.getCapturedImageUri(this) : PhotoUtils.getUriFromIntent(this, data),
                        1, 1, 300, 300,
                        2);
                break;
            case 2: //裁剪完成，直接上传
                photoPath = PhotoUtils.getCropImagePath();
                uploadPortrait(photoPath);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reread on every resume, so changes cached while another screen was on top appear here.
        isRealAuth = (boolean) SpUtil.get("isrealauth", false);
        realName = (String) SpUtil.get("ownusername", "");
        idCard = (String) SpUtil.get("ownusercardid", "");
        gender = (String) SpUtil.get("owngender", "");

        // One LayoutParams object is shared by the gender and birthday texts: 22dp right margin
        // when the arrows are hidden, 9dp when they are shown.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvGender.getLayoutParams();

        //已认证
        if (isRealAuth) {
            // A missing gender, or "unknown" in any letter case, is derived from the ID card
            // number; a missing birthday is derived the same way below.
            if (StringUtil.isEmpty(gender) || "unknown".equalsIgnoreCase(gender)) {
                tvGender.setText(IdCardUtils.getGenderByIdCard(idCard));//根据身份证
            } else
                tvGender.setText(convertGender(gender));
            if (StringUtil.isEmpty(birthday)) {
                tvBirthday.setText(IdCardUtils.getBirthdayByIdCard(idCard));
            } else
                tvBirthday.setText(birthday);

            layoutParams.rightMargin = (int) DensityUtils.dp2px(this, 22f);
            tvGender.setLayoutParams(layoutParams);
            tvBirthday.setLayoutParams(layoutParams);
            // Disabled rows receive no clicks, so the bound click handler never opens the gender
            // or birthday pickers for verified users.
            llGender.setEnabled(false);
            llBirthday.setEnabled(false);
            ivGenderArrow.setVisibility(View.GONE);
            ivBirthdayArrow.setVisibility(View.GONE);

            tvRealName.setText(realName);

            tvRealAuth.setVisibility(View.VISIBLE);
        } else {
            layoutParams.rightMargin = (int) DensityUtils.dp2px(this, 9f);
            tvGender.setLayoutParams(layoutParams);
            tvBirthday.setLayoutParams(layoutParams);
            tvGender.setText(convertGender(gender));
            tvBirthday.setText(birthday);

            llGender.setEnabled(true);
            llBirthday.setEnabled(true);
            ivGenderArrow.setVisibility(View.VISIBLE);
            ivBirthdayArrow.setVisibility(View.VISIBLE);

            tvRealName.setText("");
            tvRealAuth.setVisibility(View.GONE);
        }
        // Runs last because the default-avatar choice depends on isRealAuth having been set above.
        loadHeadPortrait();

    }


    @OnClick({R.id.ll_header_portrait, R.id.ll_address,
            R.id.ll_real_auth, R.id.ll_gender, R.id.ll_nick_name,
            R.id.ll_birthday})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_header_portrait: //修改头像
                SelectPhotoFragment.newInstance().showDialog(getSupportFragmentManager());
                break;
            case R.id.ll_address: //居住地址
                selectAddress();
                break;
            case R.id.ll_real_auth: //实名认证

                // Verified users see the pass screen with their name and ID number passed as
                // extras; others are sent to the verification screen.
                if (isRealAuth) {
                    Bundle bundle = new Bundle();
                    bundle.putString("realName", realName);
                    bundle.putString("idCard", idCard);
                    openActivity(AuthPassActivity.class, bundle);
                } else
                    openActivity(CheckAuthenticationActivity.class);
                break;
            case R.id.ll_gender:
                showGenderPicker();
                break;
            case R.id.ll_nick_name: //nick name update
                // The current nickname text is handed to the fragment, which is placed in
                // R.id.container; updateUserInfo pops it after a successful save.
                FragmentUtil.addFragment(R.id.container, getSupportFragmentManager(), ChangeNickNameFragment.newInstance(tvNickName.getText().toString()), true);

                break;
            case R.id.ll_birthday:
                selectBirthday();
                break;

        }
    }
}

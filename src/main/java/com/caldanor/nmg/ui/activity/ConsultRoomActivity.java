/*
 * Shows a three-column grid of service entrances, read from a local config chosen by the app code,
 * plus fixed tiles for venue registration codes, scan records and code scanning. Some tiles call
 * the backend for an encrypted user token and then open a web page through LinkNavigator, using
 * one shared entrance object that is rewritten in place. The scan tile shows a dialog and then
 * opens a native scanner entrance. Scanner results come back through onActivityResult with request
 * code 1000 for health codes and 1001 for registration codes, and the requestCode field decides
 * which scanner onPermissionsGranted opens. Each resume refreshes two stored epidemic flags from
 * the backend, and every network callback runs on the main thread and stops early once the
 * activity is finishing.
 */
package com.caldanor.nmg.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.caldanor.chifeng.R;
import com.caldanor.core.barcode.ScanCameraActivity;
import com.caldanor.core.base.QuickActivity;
import com.caldanor.core.base.ApiCallback;
import com.caldanor.core.data.remote.ApiServiceManager;
import com.caldanor.core.network.retrofit.exeception.ApiException;
import com.caldanor.core.permission.EasyPermissions;
import com.caldanor.core.util.LogUtil;
import com.caldanor.core.util.ScreenUtil;
import com.caldanor.core.util.SpUtil;
import com.caldanor.core.util.StringUtil;
import com.caldanor.core.util.ToastUtil;
import com.caldanor.nmg.adapter.FragmentHomeFunctionAdapter;
import com.caldanor.nmg.api.ApiService;
import com.caldanor.nmg.base.BaseActivity;
import com.caldanor.nmg.bean.AppEntranceBean;
import com.caldanor.nmg.bean.BaseResult;
import com.caldanor.nmg.bean.EncryptedUserInfo;
import com.caldanor.nmg.bean.IsApplyRegistrationCode;
import com.caldanor.nmg.bean.LinkBean;
import com.caldanor.nmg.bean.RegisterCardBean;
import com.caldanor.nmg.bean.RoomCardBean;
import com.caldanor.nmg.ui.dialogfragment.CommonDialogFragment;
import com.caldanor.nmg.util.AreaUtil;
import com.caldanor.nmg.util.LoadingDialogUtil;
import com.caldanor.nmg.util.JsonUtil;
import com.caldanor.nmg.util.LinkNavigator;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ConsultRoomActivity extends BaseActivity implements QuickActivity.PermissionCallbacks {

    /**
     * Made visible only when appCode is "YQFK" in initView; for other codes it keeps the
     * visibility set by the layout.
     */
    @BindView(com.caldanor.nmg.R.id.rl_trip_info_registration)
    RelativeLayout rlTripInfoRegistration;
    @BindView(com.caldanor.nmg.R.id.tv_scan_tips)
    TextView tvScanTips;
    /**
     * City code from the launch intent, passed unchanged to every LinkNavigator.openAppEntrance
     * call on this screen.
     */
    private String cityCode;
    private FragmentHomeFunctionAdapter functionAdapter;
    /**
     * Grid data. The item click listener indexes this field by adapter position, so it must stay
     * the same list handed to the adapter in initView; it starts empty and is replaced only when
     * the config string parses.
     */
    private List<AppEntranceBean> entranceList;
    /**
     * Picks which config key initView reads; it must be non-null because initView calls equals on
     * it.
     */
    private String appCode;
    private String title;
    @BindView(R.id.back)
    public ImageButton ibBack;
    @BindView(R.id.rvList)
    public RecyclerView rvList;
    /**
     * One entrance object is reused for every action on this screen. It is created in initData,
     * and its link is changed in place before each LinkNavigator.openAppEntrance, so each branch must set
     * every link field it depends on.
     */
    private AppEntranceBean currentEntrance = null;
    /**
     * Selects the scanner opened once permissions are granted: 1001 opens the registration-code
     * scanner, any other value the health-code scanner. It starts at 1000, the scan-code dialog's
     * confirm sets 1001, and tapping a grid item with app code SYSJKM sets it back to 1000.
     */
    private int requestCode = 1000;

    /**
     * Puts the three values under the keys that initData reads back, so the key strings in both
     * places must match; appCode must not be null because initView calls equals on it.
     */
    public static void start(Context context, String cityCode, String title, String appCode) {
        Intent intent = new Intent(context, ConsultRoomActivity.class);
        intent.putExtra("cityCode", cityCode);
        intent.putExtra("title", title);
        intent.putExtra("appCode", appCode);
        context.startActivity(intent);
    }

    /**
     * 获取加密用户信息
     *
     * @param type 1:场所登记码  2:扫码登记记录  4:本人扫码记录
     */
    private void fetchUserCode(final int type) {
        // Both callbacks dismiss the loading dialog before the finishing check, so the dialog does
        // not outlive the request even when the screen is closing.
        LoadingDialogUtil.show(this);
        ApiServiceManager.getInstance().createService(this, ApiService.class)
                .getEncryptedUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiCallback<BaseResult<EncryptedUserInfo>>() {

                    @Override
                    public void onError(ApiException e) {
                        LoadingDialogUtil.dismiss();
                        // Once the activity is finishing, a late response starts no toast or
                        // navigation.
                        if (isFinishing()) {
                            return;
                        }
                        ToastUtil.showMessage(e.msg, false);
                    }

                    @Override
                    public void onSuccess(BaseResult<EncryptedUserInfo> result) {
                        LoadingDialogUtil.dismiss();
                        if (isFinishing()) {
                            return;
                        }
                        if (result == null) {
                            ToastUtil.showToast("加载失败");
                            return;
                        }
                        // Only code 0 with a non-empty content counts as success; any other code,
                        // or an empty content, shows a toast and opens nothing.
                        if (result.getCode() == 0) {//请求成功
                            String content = result.getItem().getContent();
                            if (StringUtil.isEmpty(content)) {
                                ToastUtil.showToast("初始化失败");
                            } else {
                                // The content is URL-encoded as UTF-8 before it goes into a query
                                // string, e.g. "a+b/c" becomes "a%2Bb%2Fc"; every Java platform
                                // must support UTF-8, so the catch is not expected to run.
                                try {
                                    switch (type) {
                                        case 1:
                                            // Type 1 needs a second request: the raw content is
                                            // sent to the existence check, and its encoded form
                                            // becomes the token of whichever page that check
                                            // selects.
                                            loadRegistrationCode(content, URLEncoder.encode(content, "UTF-8"));
                                            break;

                                        case 2:
                                            // Types 2 and 4 rewrite the title, app code, link type
                                            // and target of the shared entrance and open it at
                                            // once; they differ only in title, app code and the
                                            // record path of the target.
                                            currentEntrance.getLink().setTitle("查看扫码登记记录");
                                            currentEntrance.getLink().setAppCode("CXDJJL");
                                            currentEntrance.getLink().setType("DYNAMIC");
                                            currentEntrance.getLink().setForwardContent("https://www.service-portal.example/qrcode/record?token=" + URLEncoder.encode(content, "UTF-8"));
                                            LinkNavigator.openAppEntrance(ConsultRoomActivity.this, currentEntrance, cityCode);
                                            break;
                                        case 4:
                                            currentEntrance.getLink().setTitle("本人扫码记录");
                                            currentEntrance.getLink().setAppCode("JMSMJL");
                                            currentEntrance.getLink().setType("DYNAMIC");
                                            currentEntrance.getLink().setForwardContent("https://www.service-portal.example/qrcode/userRecord?token=" + URLEncoder.encode(content, "UTF-8"));
                                            LinkNavigator.openAppEntrance(ConsultRoomActivity.this, currentEntrance, cityCode);
                                            break;

                                        // Any other type only dismisses the dialog.
                                        default:
                                            break;
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            ToastUtil.showMessage("加载失败", false);
                        }
                    }
                });
    }

    private void openRegisterCode(String registrationCode) {
        // Drops the first 16 characters, which for scanner results is exactly the
        // "register_qrcode:" prefix checked in onActivityResult, e.g. "register_qrcode:ABC123"
        // becomes "ABC123"; a string shorter than 16 characters throws
        // StringIndexOutOfBoundsException.
        registrationCode = registrationCode.substring(16);
        // The operation id is appended to the URL without encoding.
        String verifyPhoneUrlParams = "&operation=register_qrcode&operationid=" + registrationCode + "&city=150400";
        String verifyPhoneURL = "https://www.service-portal.example/pass-v2/index.html#/code/healthCode?from=ihealth" + verifyPhoneUrlParams;
        // Opens the health-code page in the in-app browser under app code SYSDJM; the remaining
        // arguments are fixed values.
        LinkNavigator.openWebBrowser(mContext, verifyPhoneURL, "", "SYSDJM", false, "NONE", "1");
    }

    /**
     * 查询是否已申请场所到访人信息登记码，并打开对应页面
     *
     * @param registerCode 登记码
     * @param token        URL编码后的内容
     */
    private void loadRegistrationCode(String registerCode, String token) {
        // Called only from type 1 of fetchUserCode, after that request's loading dialog has been
        // dismissed, so no dialog is shown while this request runs.
        ApiServiceManager.getInstance().createService(this, ApiService.class)
                .checkExistQrCode(registerCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiCallback<BaseResult<IsApplyRegistrationCode>>() {

                    @Override
                    public void onError(ApiException e) {
                        LoadingDialogUtil.dismiss();
                        if (isFinishing()) {
                            return;
                        }
                        ToastUtil.showMessage(e.msg, false);
                    }

                    @Override
                    public void onSuccess(BaseResult<IsApplyRegistrationCode> result) {
                        LoadingDialogUtil.dismiss();
                        if (isFinishing()) {
                            return;
                        }
                        if (result == null) {
                            ToastUtil.showToast("加载失败");
                            return;
                        }
                        // A code other than 0, or a missing item, shows 加载失败 and leaves the shared
                        // entrance untouched.
                        if (result.getCode() == 0) {
                            IsApplyRegistrationCode item = result.getItem();
                            if (item != null) {
                                currentEntrance.getLink().setTitle("场所到访人信息登记码");
                                currentEntrance.getLink().setAppCode("SCGGCSDJM");
                                currentEntrance.getLink().setType("DYNAMIC");
                                // Exist 0 opens the info page and any other value opens the qrcode
                                // page; both use the already encoded token and the same title, app
                                // code and DYNAMIC type.
                                if (item.getExist() == 0) {
                                    currentEntrance.getLink().setForwardContent("https://www.service-portal.example/qrcode/info?token=" + token);
                                } else {
                                    currentEntrance.getLink().setForwardContent("https://www.service-portal.example/qrcode/qrcode?token=" + token);
                                }
                                LinkNavigator.openAppEntrance(ConsultRoomActivity.this, currentEntrance, cityCode);
                            } else {
                                ToastUtil.showMessage("加载失败", false);
                            }
                        } else {
                            ToastUtil.showMessage("加载失败", false);
                        }
                    }
                });
    }

    // 识别登记码
    private void checkRegisterCard(final String registerCode) {
        // The region code comes from stored preferences, with "150100" when nothing is stored. The
        // scanned registerCode is not sent in this request; it is only used afterwards to build
        // the follow-up URL.
        String code = (String) SpUtil.get("selectedAdressCode", "150100");
        LoadingDialogUtil.show(this);
        ApiServiceManager.getInstance().createService(this, ApiService.class)
                .getRegisterCard("api/v2/card/register", "", code, "CIF_APP", ShowCodeActivity.TYPE_CORONA)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiCallback<BaseResult<RegisterCardBean>>() {

                    @Override
                    public void onError(ApiException e) {
                        LoadingDialogUtil.dismiss();
                        if (isFinishing()) {
                            return;
                        }
                        ToastUtil.showMessage(e.msg, false);
                    }

                    @Override
                    public void onSuccess(BaseResult<RegisterCardBean> result) {
                        LoadingDialogUtil.dismiss();
                        if (isFinishing()) {
                            return;
                        }
                        if (result == null) {
                            ToastUtil.showToast("识别失败");
                            return;
                        }
                        // Decision order: a failure code or missing item shows 识别失败, an empty
                        // health code shows a notice, a black or gray colour tag shows a confirm
                        // dialog, and any other tag, including null, opens the registration page
                        // directly.
                        if (result.getCode() == 0) {
                            RegisterCardBean item = result.getItem();
                            if (item != null) {
                                if (StringUtil.isEmpty(item.getEHealthCode())) {
                                    // 未申领健康码时提醒
                                    final CommonDialogFragment.Builder commonDialogFragmentBuilder = CommonDialogFragment.builder();
                                    commonDialogFragmentBuilder.setTitle("提示");
                                    commonDialogFragmentBuilder.setContent("您还未申领健康码，请先申领健康码。");
                                    commonDialogFragmentBuilder.setConfirmText("确定");
                                    commonDialogFragmentBuilder.setConfirmColor(com.caldanor.nmg.R.color.color_FB942D);
                                    commonDialogFragmentBuilder.setSingleButton(true);
                                    // The confirm listener is empty, so this dialog only informs
                                    // the user.
                                    commonDialogFragmentBuilder.setConfirmListener(new CommonDialogFragment.OnConfirmListener() {
                                        @Override
                                        public void confirm() {
                                        }
                                    });
                                    commonDialogFragmentBuilder.build().show(ConsultRoomActivity.this);
                                } else {
                                    if ("black".equals(item.getColrTag())) {
                                        final CommonDialogFragment.Builder commonDialogFragmentBuilder = CommonDialogFragment.builder();
                                        commonDialogFragmentBuilder.setContent("您未申领过健康信息");
                                        commonDialogFragmentBuilder.setContentGravity(Gravity.CENTER);
                                        commonDialogFragmentBuilder.setConfirmText("确定");
                                        commonDialogFragmentBuilder.setConfirmColor(com.caldanor.nmg.R.color.color_20C37E);
                                        commonDialogFragmentBuilder.setCancelText("取消");
                                        // On confirm, the prefix is stripped as in
                                        // openRegisterCode and the phone verification page opens
                                        // under app code xgzs instead of the health-code page.
                                        commonDialogFragmentBuilder.setConfirmListener(() -> {
                                            String operationId = registerCode.substring(16);
                                            String verifyPhoneUrlParams = "&operation=register_qrcode&operationid=" + operationId + "&city=150400";
                                            String verifyPhoneURL = "https://www.service-portal.example/pass-v2/index.html#/verify/phone?from=ihealth" + verifyPhoneUrlParams;
                                            LinkNavigator.openWebBrowser(mContext, verifyPhoneURL, "", "xgzs", false, "NONE", "1");
                                        });
                                        commonDialogFragmentBuilder.build().show(ConsultRoomActivity.this);
                                    } else if ("gray".equals(item.getColrTag())) {
                                        final CommonDialogFragment.Builder commonDialogFragmentBuilder = CommonDialogFragment.builder();
                                        commonDialogFragmentBuilder.setContent("您申报的健康信息已过期，请重新申报。");
                                        commonDialogFragmentBuilder.setContentGravity(Gravity.CENTER);
                                        commonDialogFragmentBuilder.setConfirmText("确定");
                                        commonDialogFragmentBuilder.setConfirmColor(com.caldanor.nmg.R.color.color_20C37E);
                                        commonDialogFragmentBuilder.setCancelText("取消");
                                        commonDialogFragmentBuilder.setConfirmListener(() -> {
                                            String operationId = registerCode.substring(16);
                                            String verifyPhoneUrlParams = "&operation=register_qrcode&operationid=" + operationId + "&city=150400";
                                            String verifyPhoneURL = "https://www.service-portal.example/pass-v2/index.html#/verify/phone?from=ihealth" + verifyPhoneUrlParams;
                                            LinkNavigator.openWebBrowser(mContext, verifyPhoneURL, "", "xgzs", false, "NONE", "1");
                                        });
                                        commonDialogFragmentBuilder.build().show(ConsultRoomActivity.this);
                                    } else {
                                        openRegisterCode(registerCode);
                                    }
                                }
                            } else {
                                ToastUtil.showMessage("识别失败", false);
                            }
                        } else {
                            ToastUtil.showMessage("识别失败", false);
                        }
                    }
                });
    }

    /**
     * 更新新冠、鼠疫标记状态
     */
    private void updateEpidemicStatus(final int type) {
        // An empty region code is sent here, unlike checkRegisterCard, which reads one from
        // preferences.
        String selectedCode = "";
        ApiServiceManager.getInstance().createService(this, ApiService.class)
                .getRegisterCard("api/v2/card/register", "", selectedCode, "CIF_APP", type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiCallback<BaseResult<RegisterCardBean>>() {
                    // Failures show a toast and leave the stored flag unchanged.
                    @Override
                    public void onError(ApiException e) {
                        if (isFinishing()) {
                            return;
                        }
                        ToastUtil.showToast(e.msg);
                    }

                    @Override
                    public void onSuccess(BaseResult<RegisterCardBean> result) {
                        if (isFinishing()) {
                            return;
                        }

                        if (result == null) {
                            ToastUtil.showToast("加载失败");
                            return;
                        }
                        // A flag is written only when the code is 0 and both the item and its
                        // health code are non-null; an empty but non-null health code still
                        // counts. Tag black stores false and any other tag, including null, stores
                        // true, e.g. tag "green" with TYPE_PLAGUE stores ifplague = true.
                        if (result.getCode() == 0 && result.getItem() != null && result.getItem().getEHealthCode() != null) {
                            if ("black".equals(result.getItem().getColrTag())) {
                                // A type other than TYPE_CORONA or TYPE_PLAGUE writes nothing.
                                if (type == ShowCodeActivity.TYPE_CORONA) {
                                    SpUtil.put("ifcorona", false);
                                } else if (type == ShowCodeActivity.TYPE_PLAGUE) {
                                    SpUtil.put("ifplague", false);
                                }
                            } else {
                                if (type == ShowCodeActivity.TYPE_CORONA) {
                                    SpUtil.put("ifcorona", true);
                                } else if (type == ShowCodeActivity.TYPE_PLAGUE) {
                                    SpUtil.put("ifplague", true);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 启动二维码（健康码）扫码界面
     */
    public void scanHealthCode() {
        // Request code 1000 routes the result to the health-code branch of onActivityResult; the
        // scanner starts only when mContext is this activity, and otherwise the call does nothing.
        Intent intent = new Intent(mContext, ScanCameraActivity.class);
        if (mContext instanceof ConsultRoomActivity) {
            ((ConsultRoomActivity) mContext).startActivityForResult(intent, 1000);
        }
    }

    /**
     * 启动二维码（登记码）扫码界面
     */
    public void scanRegisterCode() {
        // Request code 1001 routes the result to the registration-code branch of onActivityResult.
        Intent intent = new Intent(mContext, ScanCameraActivity.class);
        startActivityForResult(intent, 1001);
    }

    @Override
    protected int getLayoutId() {
        return com.caldanor.nmg.R.layout.activity_consult_room;
    }

    @Override
    protected void initData(Bundle bundle) {
        super.initData(bundle);
        // Reads the three extras under the same keys that start writes.
        cityCode = bundle.getString("cityCode");
        appCode = bundle.getString("appCode");
        title = bundle.getString("title");
        // Builds the single entrance reused by every tile action: login and auth required, link
        // type NONE, title shown. Nothing else in this class changes these four settings.
        currentEntrance = new AppEntranceBean();
        LinkBean linkBean = new LinkBean();
        linkBean.setNeedAuth(true);
        linkBean.setNeedLogin(true);
        linkBean.setLinkType("NONE");
        linkBean.setShowTitle(true);
        currentEntrance.setLink(linkBean);
    }

    @Override
    public void onPermissionsDenied(List<String> denied, List<String> deniedForGood, Boolean goSystemSetting) {
        // goSystemSetting chooses between a message pointing to system settings and a plain denied
        // message. Camera is checked first, so when camera and storage are both denied only the
        // camera message appears, and other permissions produce no message.
        if (goSystemSetting) {
            if (denied.contains(Manifest.permission.CAMERA)) {
                ToastUtil.showMessage("摄像头权限未开启，请前往系统设置中开启摄像头权限", false);
            } else if (denied.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ToastUtil.showMessage("存储权限未开启，请前往系统设置中开启存储权限", false);
            }
        } else {
            if (denied.contains(Manifest.permission.CAMERA)) {
                ToastUtil.showMessage("摄像头权限 被禁用", false);
            } else if (denied.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ToastUtil.showMessage("存储权限 被禁用", false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The requestCode parameter shadows the field here, so routing uses only the code passed
        // to startActivityForResult. A null data intent, or a result_type other than 1, is ignored
        // without a message.
        if (requestCode == 1000) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    ToastUtil.showToast("解析二维码失败");
                    return;
                }
                if (1 == bundle.getInt("result_type")) {
                    String result = bundle.getString("result_string", "");
                    // A health code must contain a colon, and the text before the first colon must
                    // be exactly 64 characters. For example, "abc:xyz" is rejected because "abc"
                    // has length 3, and a result starting with a colon gives an empty first part
                    // and is rejected too.
                    if (!result.contains(":")) {
                        ToastUtil.showToast("请扫描正确的健康码");
                        return;
                    } else {
                        if (result.split(":")[0].length() != 64) {
                            ToastUtil.showToast("请扫描正确的健康码");
                            return;
                        }
                    }
                    // The full scanned string, including everything after the colon, is passed on.
                    EpidemicPreventionInfoCodeActivity.start(mContext, result);
                }
            }
        } else if (requestCode == 1001) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    ToastUtil.showMessage("解析二维码失败", false);
                    return;
                }
                if (1 == bundle.getInt("result_type")) {
                    String result = bundle.getString("result_string", "");
                    // Only results starting with "register_qrcode:" are checked; that 16-character
                    // prefix is what the later substring(16) calls remove.
                    if (result.startsWith("register_qrcode:")) {
                        checkRegisterCard(result);
                    } else {
                        ToastUtil.showMessage("暂不支持识别此二维码", false);
                    }
                }
            }
        }
    }

    @OnClick({R.id.ll_public_code, R.id.ll_public_record, R.id.ll_scan_record, R.id.ll_regulator_code, R.id.ll_scan_code})
    public void onClick(View view) {
        switch (view.getId()) {
            // Public code tile: fetches the encrypted token, then checks whether a registration
            // code exists.
            case com.caldanor.nmg.R.id.ll_public_code://公共码
                fetchUserCode(1);
                break;
            case com.caldanor.nmg.R.id.ll_public_record:
                fetchUserCode(2);
                break;
            case com.caldanor.nmg.R.id.ll_scan_code:
                // The scan-code tile first shows an explanation dialog, and only its confirm
                // prepares the scan. Confirm sets requestCode to 1001, so a later permission grant
                // opens the registration-code scanner, and it opens the shared entrance as a
                // NATIVE entrance with app code SYSDJM.
                final CommonDialogFragment.Builder commonDialogFragmentBuilder = CommonDialogFragment.builder();
                commonDialogFragmentBuilder.setTitle("提示");
                commonDialogFragmentBuilder.setContent("      扫一扫登记码：申领国家电子健康码的居民，通过“扫一扫登记码”功能，进行扫码登记。\n" +
                        "      居民扫码记录：居民可通过“居民扫码记录”查询本人扫码记录。");
                commonDialogFragmentBuilder.setContentPadding(20, 0);
                commonDialogFragmentBuilder.setSingleButton(true);
                commonDialogFragmentBuilder.setConfirmText("我已了解");
                commonDialogFragmentBuilder.setConfirmListener(() -> {
                    requestCode = 1001;
                    currentEntrance.getLink().setAppCode("SYSDJM");
                    currentEntrance.getLink().setType("NATIVE");
                    LinkNavigator.openAppEntrance(this, currentEntrance, cityCode);
                });
                commonDialogFragmentBuilder.build().show(ConsultRoomActivity.this);
                break;
            case com.caldanor.nmg.R.id.ll_scan_record://本人扫码记录
                fetchUserCode(4);
                break;
            // The regulator code tile only shows a coming-soon toast.
            case com.caldanor.nmg.R.id.ll_regulator_code:
                ToastUtil.showToast("即将开放，敬请期待！");
                break;
            default:
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so both flags are refreshed whenever the user returns; the two
        // requests are independent and may finish in either order.
        updateEpidemicStatus(ShowCodeActivity.TYPE_CORONA);
        updateEpidemicStatus(ShowCodeActivity.TYPE_PLAGUE);
    }

    @Override
    public void onPermissionRationale(int rationaleCode, EasyPermissions.RationaleCallback callback) {
        // Only rationale code 1 proceeds automatically; for any other code the callback is never
        // called.
        if (rationaleCode == 1) {
            if (callback != null) callback.proceed();
        }
    }

    @Override
    protected void initView(Bundle bundle) {
        setTitle(title);
        entranceList = new ArrayList<>();
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Unknown appCode values leave configKey empty, and that empty key is still passed to
        // readConfig. YQFK maps to "disasterControl"; the other four keys equal their app codes.
        String configKey = "";
        if (appCode.equals("YQFK")) {
            rlTripInfoRegistration.setVisibility(View.VISIBLE);
            configKey = "disasterControl";
        } else if (appCode.equals("CXFWJL")) {
            configKey = "CXFWJL";
        } else if (appCode.equals("ONLINE_CLINIC")) {
            configKey = "ONLINE_CLINIC";
        } else if (appCode.equals("YZSGL")) {
            configKey = "YZSGL";
        } else if (appCode.equals("JCJYCX")) {
            configKey = "JCJYCX";
        }

        try {
            // With no context the method returns before the layout manager and adapter are set, so
            // the grid stays empty.
            if (mContext == null) return;
            String citiesStr = AreaUtil.readConfig(configKey, mContext);
            LogUtil.logString("citiesStr", citiesStr);
            if (!StringUtil.isEmpty(citiesStr)) {
                // Any exception while reading or parsing is printed and leaves entranceList as the
                // empty list created above.
                RoomCardBean roomCardBean = JsonUtil.fromJson(citiesStr, RoomCardBean.class);
                LogUtil.logObject("citiesStr", roomCardBean);
                entranceList = roomCardBean.cardList;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        rvList.setLayoutManager(new GridLayoutManager(mContext, 3));
        // The adapter receives the entranceList reference and the click listener reads the same
        // field, so a position maps straight to the tapped entry.
        functionAdapter = new FragmentHomeFunctionAdapter(com.caldanor.nmg.R.layout.nmg_card_model_item, ScreenUtil.dp2px(4.8f), 3.0f, this.entranceList, 3);
        functionAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AppEntranceBean appEntranceBean = entranceList.get(position);
                if (appEntranceBean != null) {
                    LinkBean link = appEntranceBean.getLink();
                    if (link != null) {
                        // Only entries with app code SYSJKM reset requestCode to 1000; the entry
                        // is opened whatever this check finds.
                        if ("SYSJKM".equals(link.getAppCode())) {
                            requestCode = 1000;
                        }
                    }
                }
                LinkNavigator.openAppEntrance(mContext, entranceList.get(position), cityCode);
            }
        });
        rvList.setAdapter(functionAdapter);
    }

    @Override
    public void onPermissionsGranted(List<String> perms) {
        //申请资源权限成功
        if (requestCode == 1001) {
            scanRegisterCode();
        } else {
            //申请资源权限成功
            scanHealthCode();
        }
    }
}

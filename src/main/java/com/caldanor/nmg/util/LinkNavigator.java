/*
 * Routes taps on home-screen entries, mall items and health-info items to the matching screen, web
 * page, bottom sheet, dialog or external app. openAppEntrance and openAppEntryIgnoringUse follow
 * one sequence: an area gate, null and use checks, clearing the stored relationid, a login check,
 * an auth check, then a branch on the link type (NATIVE, DYNAMIC, NONE) and, inside it, on the app
 * code. All shared state lives in SpUtil keys such as isrealogin, authStatus, isHealthPwd and the
 * stored token with its validity time. DYNAMIC links that need the token go through
 * openDynamicLink, which first diverts to a password check or to passphrase setup when required.
 */
package com.caldanor.nmg.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.caldanor.core.util.SpUtil;
import com.caldanor.core.util.StringUtil;
import com.caldanor.core.util.ToastUtil;
import com.caldanor.nmg.MainActivity;
import com.caldanor.nmg.R;
import com.caldanor.nmg.base.BaseActivity;
import com.caldanor.nmg.bean.AppEntranceBean;
import com.caldanor.nmg.bean.HealthMallItemBean;
import com.caldanor.nmg.bean.HealthyInfoListBean;
import com.caldanor.nmg.bean.LinkBean;
import com.caldanor.nmg.cloud.activity.CloudMainActivity;
import com.caldanor.nmg.ui.activity.AppointmentRegisterActivity;
import com.caldanor.nmg.ui.activity.CheckAuthenticationActivity;
import com.caldanor.nmg.ui.activity.CheckPasswordActivity;
import com.caldanor.nmg.ui.activity.CloudModelActivity;
import com.caldanor.nmg.ui.activity.CommonListActivity;
import com.caldanor.nmg.ui.activity.ConsultRegisterActivity;
import com.caldanor.nmg.ui.activity.ConsultRoomActivity;
import com.caldanor.nmg.ui.activity.FacePhoneLoginActivity;
import com.caldanor.nmg.ui.activity.HealthCodeManageActivity;
import com.caldanor.nmg.ui.activity.HealthyInfoDetailActivity;
import com.caldanor.nmg.ui.activity.HospitalIntrodutionActivity;
import com.caldanor.nmg.ui.activity.HospitalPortfolioActivity;
import com.caldanor.nmg.ui.activity.IsReturnVisitActivity;
import com.caldanor.nmg.ui.activity.KeySpecialitiesActivity;
import com.caldanor.nmg.ui.activity.SetPasswordActivity;
import com.caldanor.nmg.ui.activity.WebBrowserActivity;
import com.caldanor.nmg.ui.dialogfragment.BottomSelectDialogFragment;
import com.caldanor.nmg.ui.dialogfragment.CommonDialogFragment;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so it keeps no state of its own; each routing decision
 * reads SpUtil values at the moment of the call.
 */
public class LinkNavigator {

    /**
     * Only the confirm button has a listener, which opens SetPasswordActivity. openDynamicLink
     * calls this when isHealthPwd is false, before any page opens.
     */
    private static void showSetSecurityPasswordDialog(Context context) {
        CommonDialogFragment.Builder dialog = CommonDialogFragment.builder();
        dialog.setTitle("设置安全口令？");
        dialog.setContent("为保证数据安全，请先验证账号并设置安全口令（用于今后查看隐私数据）。");
        dialog.setCancelText("取消");
        dialog.setConfirmText("确定");
        dialog.setConfirmListener(
                () -> context.startActivity(new Intent(context, SetPasswordActivity.class))
        );
        dialog.build().show(context);
    }

    /**
     * Each guard returns silently: the area must allow navigation, and the entry must be non-null,
     * in use and carry a link. cityCode is passed unchanged to the consult screens.
     */
    public static void openAppEntrance(Context context, AppEntranceBean appEntranceBean, String cityCode) {
        if (!AreaUtil.canNavigate(0)) return;
        if (appEntranceBean == null) return;
        if (!appEntranceBean.isUse()) return;
        LinkBean link = appEntranceBean.getLink();
        if (link == null) return;
        // The stored relationid is cleared for every entry that passes the guards, before login or
        // auth can stop the flow, so later screens start from an empty relationid.
        SpUtil.put("relationid", "");
        // The SpUtil value is cast to boolean, so isrealogin must be stored as a Boolean. With the
        // false default, a user with nothing stored goes to FacePhoneLoginActivity, and the entry
        // is not reopened afterward.
        if (link.isNeedLogin() && !(boolean) SpUtil.get("isrealogin", false)) {
            startActivityWithExtras(context, FacePhoneLoginActivity.class, null);
            return;
        }
        // checkRealNameAuth shows its own dialog and returns true when authStatus is not the
        // string TRUE. This method then returns before any routing, and that dialog's confirm
        // leads to CheckAuthenticationActivity instead of the entry.
        if (link.isNeedAuth() && checkRealNameAuth(context)) return;
        if ("NATIVE".equals(link.getType())) {
            // Every NATIVE tap records an analytics event keyed by the app code, even when the
            // code then matches no branch and nothing opens.
            MobclickAgent.onEvent(context, link.getAppCode());
            if ("YZSGH".equals(link.getAppCode())) {
                ConsultRegisterActivity.start(context, cityCode);
            } else if ("CZZX".equals(link.getAppCode())) {
                // These five CloudModelActivity codes differ only in the mode string passed first;
                // each one also passes cityCode and the entry title.
                CloudModelActivity.start(context, "first", cityCode, appEntranceBean.getTitle());
            } else if ("FRZX".equals(link.getAppCode())) {
                CloudModelActivity.start(context, "fever", cityCode, appEntranceBean.getTitle());
            } else if ("MBYY".equals(link.getAppCode())) {
                CloudModelActivity.start(context, "slow", cityCode, appEntranceBean.getTitle());
            } else if ("CYZFZ".equals(link.getAppCode())) {
                CloudModelActivity.start(context, "leaveHospital", cityCode, appEntranceBean.getTitle());
            } else if ("MZJYHFZ".equals(link.getAppCode())) {
                CloudModelActivity.start(context, "outpatient", cityCode, appEntranceBean.getTitle());
            } else if ("YSRK".equals(link.getAppCode())) {
                // Both items in this sheet only show a toast. No third item is set, and its
                // callback is empty.
                BottomSelectDialogFragment.Builder dialog = BottomSelectDialogFragment.builder();
                dialog.setFirstItem("注册登记");
                dialog.setSecondItem("初诊签到");
                dialog.setListener(new BottomSelectDialogFragment.Listener() {
                    @Override
                    public void onFirstItemClick() {
                        ToastUtil.show("即将开放，敬请期待！");
                    }

                    @Override
                    public void onThirdItemClick() {
                    }

                    @Override
                    public void onSecondItemClick() {
                        ToastUtil.show("即将开放，敬请期待！");
                    }
                });
                // The sheet needs a fragment manager, so context must be a BaseActivity here; any
                // other Context type throws ClassCastException at this cast.
                dialog.build().show(((BaseActivity) context).getSupportFragmentManager());
            } else if ("JYFW".equals(link.getAppCode())) {
                // JYFW and JHMY both open CommonListActivity and pass their own app code along
                // with the entry title.
                CommonListActivity.start(context, link.getAppCode(), appEntranceBean.getTitle());
            } else if ("JHMY".equals(link.getAppCode())) {
                CommonListActivity.start(context, link.getAppCode(), appEntranceBean.getTitle());
            } else if ("XGFY".equals(link.getAppCode())) {
                if (link.isNeedAuth() && checkRealNameAuth(context)) return;
                // In this two-item sheet, the first item always opens the declaration page with
                // link type NONE and openType 1. The second item's target depends on the stored
                // ifcorona flag.
                BottomSelectDialogFragment.Builder dialog = BottomSelectDialogFragment.builder();
                dialog.setFirstItem("申报健康信息");
                dialog.setSecondItem("出示健康码");
                dialog.setListener(new BottomSelectDialogFragment.Listener() {
                    @Override
                    public void onFirstItemClick() {
                        String url = "https://www.health-platform.example/nmg-pass-v2/index.html#/verify/phone?from=ihealth";
                        LinkNavigator.openWebBrowser(context, url, "", "xgsb", false, "NONE", "1");
                    }

                    @Override
                    public void onThirdItemClick() {
                    }

                    @Override
                    public void onSecondItemClick() {
                        // When ifcorona is true the health-code page opens. Otherwise a
                        // single-button prompt appears, and its confirm opens the same page as the
                        // first item, so that page is the only path forward until the flag is set.
                        if ((boolean) SpUtil.get("ifcorona", false)) {
                            String url = "https://www.health-platform.example/nmg-pass-v2/index.html#/code/healthCode?from=ihealth&openType=1";
                            // Unlike its neighbours, this call passes an empty link type rather
                            // than NONE; openWebBrowser forwards it unchanged as the linkType
                            // extra.
                            LinkNavigator.openWebBrowser(context, url, "", "xgzs", false, "", "1");
                        } else {
                            CommonDialogFragment.Builder dialog = CommonDialogFragment.builder();
                            dialog.setTitle("提示");
                            dialog.setContent("您未申报新冠肺炎防控健康信息，请先申报健康信息。");
                            dialog.setConfirmText("确定");
                            dialog.setConfirmColor(R.color.color_FB942D);
                            dialog.setSingleButton(true);
                            dialog.setConfirmListener(() -> {
                                String url = "https://www.health-platform.example/nmg-pass-v2/index.html#/verify/phone?from=ihealth";
                                LinkNavigator.openWebBrowser(context, url, "", "xgsb", false, "NONE", "1");
                            });
                            dialog.build().show(context);
                        }
                    }
                });
                dialog.build().show(((BaseActivity) context).getSupportFragmentManager());
            } else if ("SYFK".equals(link.getAppCode())) {
                if (link.isNeedAuth() && checkRealNameAuth(context)) return;
                // Follows the XGFY pattern, but with openType 2, the ifplague flag, and a third
                // item that only shows a toast.
                BottomSelectDialogFragment.Builder dialog = BottomSelectDialogFragment.builder();
                dialog.setFirstItem("申报健康信息");
                dialog.setSecondItem("出示健康码");
                dialog.setThirdItem("自毙动物/发热病人上报");
                dialog.setListener(new BottomSelectDialogFragment.Listener() {
                    @Override
                    public void onFirstItemClick() {
                        String url = "https://www.health-platform.example/ihealth-icity/nmg_pass/#/plagueApply?from=ihealth";
                        LinkNavigator.openWebBrowser(context, url, "", "shuyisb", false, "NONE", "2");
                    }

                    @Override
                    public void onThirdItemClick() {
                        ToastUtil.showToast("此功能未开放", false);
                    }

                    @Override
                    public void onSecondItemClick() {
                        // ifplague plays the same role for this sheet that ifcorona plays above.
                        // The fallback prompt again opens the declaration page, using app code
                        // shuyisb.
                        if ((boolean) SpUtil.get("ifplague", false)) {
                            String url = "https://www.health-platform.example/nmg-pass-v2/index.html#/code/healthCode?from=ihealth&openType=2";
                            LinkNavigator.openWebBrowser(context, url, "", "sysb", false, "NONE", "2");
                        } else {
                            CommonDialogFragment.Builder dialog = CommonDialogFragment.builder();
                            dialog.setTitle("提示");
                            dialog.setContent("您未申报鼠疫防控健康信息，请先申报健康信息。");
                            dialog.setConfirmText("确定");
                            dialog.setConfirmColor(R.color.color_FB942D);
                            dialog.setSingleButton(true);
                            dialog.setConfirmListener(() -> {
                                String url = "https://www.health-platform.example/nmg-pass-v2/index.html#/verify/phone?from=ihealth";
                                LinkNavigator.openWebBrowser(context, url, "", "shuyisb", false, "NONE", "2");
                            });
                            dialog.build().show(context);
                        }
                    }
                });
                dialog.build().show(((BaseActivity) context).getSupportFragmentManager());
            } else if ("YZSGL".equals(link.getAppCode())) {
                // The stored selectedAdressCode, or 150100 when nothing is stored, is passed to
                // ConsultRoomActivity together with the title and app code.
                String addressCode = SpUtil.get("selectedAdressCode", "150100").toString();
                ConsultRoomActivity.start(context, addressCode, appEntranceBean.getTitle(), link.getAppCode());
            } else if ("SYSJKM".equals(link.getAppCode()) || "SYSDJM".equals(link.getAppCode())) {
                // The camera permission is requested only when the caller is a
                // ConsultRoomActivity, which also receives the callback. From any other screen,
                // these two codes do nothing after the analytics event.
                String[] perms = {Manifest.permission.CAMERA};
                if (context instanceof ConsultRoomActivity)
                    ((ConsultRoomActivity) context).checkPermissions(1, 2000, perms, (ConsultRoomActivity) context);
            }
        } else if ("YZSGL".equals(link.getAppCode())) {
            // YZSGL matches here for any non-NATIVE type, and this test comes before DYNAMIC, so
            // it takes precedence over the DYNAMIC branch. A NATIVE YZSGL is handled above with
            // the same call.
            String addressCode = SpUtil.get("selectedAdressCode", "150100").toString();
            ConsultRoomActivity.start(context, addressCode, appEntranceBean.getTitle(), link.getAppCode());
        } else if ("DYNAMIC".equals(link.getType())) { // 需要增加签名的特殊处理
            // cszm and ymjz need the stored token appended, so they go through openDynamicLink;
            // its boolean result is ignored here.
            if ("cszm".equals(link.getAppCode()) || "ymjz".equals(link.getAppCode())) {
                openDynamicLink(appEntranceBean, context);
            } else if ("FEVER_CONSULTING".equals(link.getAppCode())) {
                // this entry opens nothing here
            } else {
                // Every other DYNAMIC link opens forwardContent unchanged, with the link's own
                // title, code, title flag and link type, and an empty openType.
                openWebBrowser(context, link.getForwardContent(), link.getTitle(), link.getAppCode(), link.isShowTitle(), link.getLinkType(), "");
            }
        } else if ("NONE".equals(link.getType())) {
            // 即将开放
            ToastUtil.show("即将开放，敬请期待！");
        }
    }

    /**
     * Puts the same extras as openWebBrowser plus isAddReferer, but starts the activity for a
     * result with request code 100, so the caller's onActivityResult receives it. The parameter is
     * a BaseActivity because a plain Context has no startActivityForResult.
     */
    public static void openWebBrowserForResult(BaseActivity context, String url, String title, String appCode, boolean enableTitle,
                                               String linktype, String openType, boolean fromConsultRegis) {
        Intent intent = new Intent(context, WebBrowserActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, if a WebBrowserActivity is already in the task, the
        // activities above it are finished and it is brought forward with this intent instead of
        // another browser being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("appCode", appCode);
        intent.putExtra("enableTitle", enableTitle);
        intent.putExtra("linkType", linktype);
        intent.putExtra("openType", openType);
        intent.putExtra("isAddReferer", fromConsultRegis);
        context.startActivityForResult(intent, 100);
    }

    /**
     * Most web navigation in this class ends here. The extras are keyed url, title, appCode,
     * enableTitle, linkType and openType, so WebBrowserActivity must read exactly those keys.
     */
    public static void openWebBrowser(Context context, String url, String title, String appCode, boolean enableTitle,
                                      String linktype, String openType) {
        Intent intent = new Intent(context, WebBrowserActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("appCode", appCode);
        intent.putExtra("enableTitle", enableTitle);
        intent.putExtra("linkType", linktype);
        intent.putExtra("openType", openType);
        context.startActivity(intent);
    }

    /**
     * The guards are the area gate, a non-null item and a non-empty lnk. A local item's lnk is
     * treated as a path under the platform host; any other lnk is used as a full URL.
     */
    public static void openHealthMallItem(Context context, HealthMallItemBean healthMallItemBean) {
        if (!AreaUtil.canNavigate(0)) return;
        if (healthMallItemBean == null) return;
        String lnk = healthMallItemBean.getLnk();
        if (StringUtil.isEmpty(lnk)) return;
        if (healthMallItemBean.isLocal()) {
            // This is plain concatenation: a lnk of mall/1.html becomes the host followed by
            // mall/1.html. A lnk that begins with a slash therefore produces a double slash after
            // the host.
            openWebBrowser(context, "https://www.health-platform.example/" + lnk, "", "", false, "", "");
        } else {
            openWebBrowser(context, lnk, "", "", false, "", "");
        }
    }

    /**
     * Shares its guard and dispatch shape with openAppEntrance but has its own app-code list and
     * auth handling. Codes that appear only in openAppEntrance do nothing here beyond the
     * analytics event.
     */
    public static void openAppEntryIgnoringUse(Context context, AppEntranceBean appEntranceBean, boolean showDialog) {
        if (!AreaUtil.canNavigate(0)) return;
        if (appEntranceBean == null) return;
        // For example, isUse false with showDialog true proceeds, while isUse false with
        // showDialog false returns silently. When isUse is true, the entry always proceeds.
        if (!showDialog && !appEntranceBean.isUse()) return;
        LinkBean link = appEntranceBean.getLink();
        if (link == null) return;
        SpUtil.put("relationid", "");
        if (link.isNeedLogin() && !(boolean) SpUtil.get("isrealogin", false)) {
            startActivityWithExtras(context, FacePhoneLoginActivity.class, null);
            return;
        }
        // Auth failure does not go through checkRealNameAuth here. JKMSL goes straight to
        // CheckAuthenticationActivity; every other code gets a single-button notice whose confirm
        // does nothing. Either way, routing stops.
        if (link.isNeedAuth() && !"TRUE".equals(SpUtil.get("authStatus", "").toString())) {
            if ("JKMSL".equals(link.getAppCode())) {
                startActivityWithExtras(context, CheckAuthenticationActivity.class, null);
            } else {
                CommonDialogFragment.Builder dialog = CommonDialogFragment.builder();
                dialog.setTitle("提示");
                dialog.setContent("您还未申领健康码，请先申领健康码。");
                dialog.setConfirmText("确定");
                dialog.setConfirmColor(R.color.color_FB942D);
                dialog.setSingleButton(true);
                dialog.setConfirmListener(() -> {
                });
                dialog.build().show(context);
            }
            return;
        }
        if ("NATIVE".equals(link.getType())) {
            MobclickAgent.onEvent(context, link.getAppCode());
            // WDJKM and JKMSL open the same health-code page with showBlack set, an empty title
            // and app code, and link type NONE.
            if ("WDJKM".equals(link.getAppCode())) {
                LinkNavigator.openWebBrowser(context, "https://www.health-platform.example/nmg-pass-v2/index.html#/code/healthCode?from=ihealth&openType=1&showBlack=true", "", "", false, "NONE", "");
            } else if ("zdzk".equals(link.getAppCode())) {
                startActivityWithExtras(context, KeySpecialitiesActivity.class, null);
            } else if ("jkda".equals(link.getAppCode())) {
                // jkda and jksc both start MainActivity, with an index extra of 2 and 3
                // respectively.
                Bundle bundle = new Bundle();
                bundle.putInt("index", 2);
                startActivityWithExtras(context, MainActivity.class, bundle);
            } else if ("jksc".equals(link.getAppCode())) {
                Bundle bundle = new Bundle();
                bundle.putInt("index", 3);
                startActivityWithExtras(context, MainActivity.class, bundle);
            } else if ("dzsbk".equals(link.getAppCode())) {
                openSocialSecurityCard(context);
            } else if ("JKMGL".equals(link.getAppCode())) {
                startActivityWithExtras(context, HealthCodeManageActivity.class, null);
            } else if ("LXKF".equals(link.getAppCode())) {
                // The second item uses ACTION_DIAL, which only opens the dialer with the number
                // filled in and places no call, so no call permission is needed.
                BottomSelectDialogFragment.Builder builder = BottomSelectDialogFragment.builder();
                builder.setFirstItem("留言");
                builder.setSecondItem("客服电话：400-555-0100");
                builder.setListener(new BottomSelectDialogFragment.Listener() {
                    @Override
                    public void onFirstItemClick() {
                        ToastUtil.show("此功能即将开放，敬请期待");
                    }

                    @Override
                    public void onThirdItemClick() {

                    }

                    @Override
                    public void onSecondItemClick() {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        // The tel: URI repeats the literal shown in the item label, so the two
                        // must be changed together.
                        Uri data = Uri.parse("tel:" + "400-555-0100");
                        intent.setData(data);
                        context.startActivity(intent);
                    }
                });
                builder.build().show(((BaseActivity) context).getSupportFragmentManager());
            } else if ("JKMSL".equals(link.getAppCode())) {
                LinkNavigator.openWebBrowser(context, "https://www.health-platform.example/nmg-pass-v2/index.html#/code/healthCode?from=ihealth&openType=1&showBlack=true", "", "", false, "NONE", "");
            } else if ("YYGH".equals(link.getAppCode())) {
                // 预约挂号
                AppointmentRegisterActivity.start(context, 2, SpUtil.get("selectedAdressCode", "150100").toString());
            } else if ("HOSPITAL_INFORMATION".equals(link.getAppCode())) {
                // Each of the two items opens a hospital screen with no extras; the third-item
                // callback is empty.
                BottomSelectDialogFragment.Builder builder = BottomSelectDialogFragment.builder();
                builder.setFirstItem("医院简介");
                builder.setSecondItem("医院业务量");
                builder.setListener(new BottomSelectDialogFragment.Listener() {
                    @Override
                    public void onFirstItemClick() {
                        startActivityWithExtras(context, HospitalIntrodutionActivity.class, null);
                    }

                    @Override
                    public void onThirdItemClick() {

                    }

                    @Override
                    public void onSecondItemClick() {
                        startActivityWithExtras(context, HospitalPortfolioActivity.class, null);
                    }
                });
                builder.build().show(((BaseActivity) context).getSupportFragmentManager());
            } else if ("ONLINE_CLINIC".equals(link.getAppCode())) {
                startActivityWithExtras(context, CloudMainActivity.class, null);
            } else if ("CXFWJL".equals(link.getAppCode())) {
                // CXFWJL, YQFK and JCJYCX all open ConsultRoomActivity the same way YZSGL does,
                // using the stored area code or 150100.
                String addressCode = SpUtil.get("selectedAdressCode", "150100").toString();
                ConsultRoomActivity.start(context, addressCode, appEntranceBean.getTitle(), link.getAppCode());
            } else if ("YQFK".equals(link.getAppCode())) {
                String addressCode = SpUtil.get("selectedAdressCode", "150100").toString();
                ConsultRoomActivity.start(context, addressCode, appEntranceBean.getTitle(), link.getAppCode());
            } else if ("JCJYCX".equals(link.getAppCode())) {
                String addressCode = SpUtil.get("selectedAdressCode", "150100").toString();
                ConsultRoomActivity.start(context, addressCode, appEntranceBean.getTitle(), link.getAppCode());
            } else if ("FEVER_CONSULTING".equals(link.getAppCode())) {
                // FEVER_CONSULTING opens a screen only in this method: the LinkBean itself is
                // passed to IsReturnVisitActivity. In openAppEntrance the same code opens nothing.
                IsReturnVisitActivity.start(context, link);
            }
        } else if ("DYNAMIC".equals(link.getType())) { // 需要增加签名的特殊处理
            if ("cszm".equals(link.getAppCode()) || "ymjz".equals(link.getAppCode())) {
                openDynamicLink(appEntranceBean, context);
            } else if ("JCJYCX".equals(link.getAppCode())) {
                openDynamicLink(appEntranceBean, context);
            } else {
                openWebBrowser(context, link.getForwardContent(), link.getTitle(), link.getAppCode(), link.isShowTitle(), link.getLinkType(), "");
            }
        } else if ("NONE".equals(link.getType())) {
            // 即将开放
            ToastUtil.show("即将开放，敬请期待！");
        }
    }

    /**
     * Shared starter for screens without their own start method; a null bundle starts the activity
     * with no extras.
     */
    private static void startActivityWithExtras(Context context, Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(context, clazz);
        if (bundle != null) intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * A null item returns before the area gate is checked. A sou of CONTENT passes mode 1 with the
     * id given twice; URL passes mode 2 with cou; any other sou, including null, opens nothing.
     */
    public static void openHealthyInfoItem(Context context, HealthyInfoListBean.ItemBean item) {
        if (item == null) return;
        if (!AreaUtil.canNavigate(0)) return;
        String id = item.getId();
        String sou = item.getSou();
        if ("CONTENT".equals(sou)) {
            HealthyInfoDetailActivity.start(context, id, 1, id, item.getUpt());
        } else if ("URL".equals(sou)) {
            HealthyInfoDetailActivity.start(context, id, 2, item.getCou(), item.getUpt());
        }
    }

    /**
     * If the named package is installed, it is opened through a custom-scheme deep link that
     * carries URL-encoded JSON. Otherwise a web page opens in whichever app handles ACTION_VIEW.
     */
    private static void openSocialSecurityCard(Context context) {
        String appId = "com.caldanor.icity.icityapp";
        if (PackageUtil.isInstalled(context, appId)) {
            try {
                // JSONObject.put can throw JSONException, URLEncoder.encode with a named charset
                // declares UnsupportedEncodingException, and startActivity throws
                // ActivityNotFoundException when nothing handles the link. The catch below only
                // logs all three.
                JSONObject dataJson = new JSONObject();
                dataJson.put("type", "app");
                dataJson.put("id", "3315");
                dataJson.put("isShare", "0");
                dataJson.put("title", "电子社保卡");
                dataJson.put("level", "2");
                dataJson.put("isSupportShortcut", "0");
                dataJson.put("isShowTopTitle", "1");
                dataJson.put("url", "https://new.city-services.example/city/apps/areas/jinan/social-security-cards/index.html");
                dataJson.put("code", "370100");

                String data = dataJson.toString();
                // The whole JSON text is URL-encoded into the data query parameter, so { becomes
                // %7B and a double quote becomes %22. The receiving app must decode it before
                // parsing.
                String url = "icity://openwith?data=" + URLEncoder.encode(data, "utf-8");
                Intent intent = new Intent();
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // If no app can handle ACTION_VIEW, startActivity throws; the exception is caught and
            // a toast is shown instead.
            try {
                String url = "http://app.city-services.example/h5.html";
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            } catch (Exception e) {
                ToastUtil.show("未安装浏览器");
            }
        }
    }

    /**
     * Returns true when authStatus is not the exact string TRUE, after showing a dialog whose
     * confirm opens CheckAuthenticationActivity; callers stop routing on true. A stored lowercase
     * true, or the empty default, both count as unauthenticated.
     */
    private static boolean checkRealNameAuth(Context context) {
        if (!"TRUE".equals(SpUtil.get("authStatus", "").toString())) {
            CommonDialogFragment.Builder dialog = CommonDialogFragment.builder();
            dialog.setTitle("提示");
            dialog.setContent("您还未进行实名认证,是否前去实名认证");
            dialog.setConfirmText("确定");
            dialog.setConfirmColor(R.color.color_FB942D);
            dialog.setSingleButton(true);
            dialog.setConfirmListener(() -> {
                startActivityWithExtras(context, CheckAuthenticationActivity.class, null);
            });
            dialog.build().show(context);
            return true;
        }
        return false;
    }

    /**
     * Builds the signed URL first, then opens it only if a security passphrase is set and the
     * token has not expired. Returns true only when the page opens. An expired token sends the
     * entry to CheckPasswordActivity, and a missing passphrase shows the setup dialog; both return
     * false.
     */
    public static boolean openDynamicLink(AppEntranceBean appEntranceBean, Context context) {
        // Both values default to empty strings, which are still appended as empty parameters.
        String token = SpUtil.get("healthAuthenticationToken", "").toString();
        String tokenValid = SpUtil.get("authenticationTokenValide", "").toString();
        String url = appEntranceBean.getLink().getForwardContent();
        // forwardContent must already contain a query string, since the suffix begins with &. A
        // validity time in yyyy-MM-dd HH:mm form is encoded with its space as + and its colon as
        // %3A.
        url += "&relationId=&relationType=SELF&validTime=" + URLEncoder.encode(tokenValid) +
                "&authCode=" + URLEncoder.encode(token);
        if ((boolean) SpUtil.get("isHealthPwd", false)) {
            if (isAuthTokenExpired()) {
                Bundle bundle = new Bundle();
                // The whole entry is serialized to JSON under the key bean, so the password screen
                // receives the full entry with its link.
                bundle.putString("bean", JsonUtil.toJson(appEntranceBean));
                Intent intent = new Intent(context, CheckPasswordActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
                return false;
            }
            openWebBrowser(context, url, appEntranceBean.getLink().getTitle(), appEntranceBean.getLink().getAppCode(), appEntranceBean.getLink().isShowTitle(), appEntranceBean.getLink().getLinkType(), "");
            return true;
        } else {
            showSetSecurityPasswordDialog(context);
        }
        return false;
    }

    /**
     * Compares the stored validity time with now. It returns true when now is after that time, and
     * also when the value is empty or fails to parse, so a missing or malformed time always forces
     * a password check. Example: a stored 10:30 with now 10:29 gives false, and now 10:31 gives
     * true.
     */
    private static Boolean isAuthTokenExpired() {
        Date nowDate = new Date();
        // The pattern has minute precision, so a stored 10:30 parses as 10:30:00 and already
        // counts as expired at 10:30:20. The format is lenient by default and uses the device's
        // time zone, so out-of-range fields roll over instead of failing.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String tokenValid = SpUtil.get("authenticationTokenValide", "").toString();
        if (!StringUtil.isEmpty(tokenValid)) {
            try {
                Date endDate = sdf.parse(tokenValid);
                if (nowDate.after(endDate)) {
                    return true;
                }
                return false;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return true;
    }
}

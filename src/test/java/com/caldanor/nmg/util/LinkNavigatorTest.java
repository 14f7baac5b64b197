/*
 * Robolectric tests for LinkNavigator, checking which activity, dialog, bottom sheet or toast each
 * app-entrance bean, dynamic link, browser call, mall item and info item leads to. Every test runs
 * against a StubBackend started in setUp and a MainActivity, while SpUtil values (selected address
 * code, isrealogin, authStatus, token validity) decide which gate an entrance stops at. The
 * helpers build beans from lenient JSON, idle the main looper and pop the next started intent, and
 * flatten an intent into "Screen|extra|extra" so that one assertEquals checks the target and its
 * extras. Native entrance codes are also checked against the last MobclickAgent log line.
 */
package com.caldanor.nmg.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import androidx.fragment.app.*;

import com.caldanor.backend.StubBackend;
import com.caldanor.core.util.SpUtil;
import com.caldanor.nmg.*;
import com.caldanor.nmg.bean.*;
import com.caldanor.nmg.ui.activity.*;
import com.caldanor.nmg.ui.dialogfragment.*;

import java.net.URLEncoder;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class LinkNavigatorTest {
    /**
     * P is removed from class names so that screen() gives short names; classes outside this
     * package keep their full name.
     */
    private static final String U = "https://h.example/p?a=1", P = "com.caldanor.nmg.ui.activity.";
    private static final Class<? extends Fragment> DIALOG = CommonDialogFragment.class, BOTTOM = BottomSelectDialogFragment.class;
    private StubBackend backend;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The backend is started before the activity so the app's requests have a server to reach.
        backend = Harness.startBackend();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static AppEntranceBean bean(String type, String code, boolean gated) {
        // gated sets both needLogin and needAuth; the bean title T and the link title LT differ so
        // that tests can tell which one is passed on.
        return JsonUtil.fromJson("{title:T,link:{type:" + type + ",appCode:" + code + ",needLogin:" + gated + ",needAuth:" + gated
                + ",title:LT,forwardContent:'" + U + "',linkType:NONE,showTitle:true}}", AppEntranceBean.class);
    }

    private static Intent next(Activity a) {
        // Idling first lets any start posted to the looper be recorded; the call removes the
        // intent it returns and gives null when nothing started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    private Intent open(Activity a, String type, String code, boolean gated) {
        // The third argument "c" is what later appears as the cityCode extra.
        LinkNavigator.openAppEntrance(a, bean(type, code, gated), "c");
        return next(a);
    }

    private Intent entry(AppEntranceBean e, boolean showDialog) {
        LinkNavigator.openAppEntryIgnoringUse(main, e, showDialog);
        return next(main);
    }

    private static String screen(Intent i) {
        return i.getComponent().getClassName().replace(P, "");
    }

    /**
     * A key missing from the extras adds "null"; for example, CloudModelActivity with type=first,
     * cityCode=c and title=T gives "CloudModelActivity|first|c|T".
     */
    private static String extras(Intent i, String... keys) {
        String out = screen(i);
        for (String key : keys) {
            out += "|" + i.getExtras().get(key);
        }
        return out;
    }

    private static View view(FragmentActivity a, Class<? extends Fragment> type, int id) {
        // The looper is idled so that a pending dialog transaction is committed before
        // Harness.fragment looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return Harness.fragment(a, type).requireView().findViewById(id);
    }

    private static String text(FragmentActivity a, Class<? extends Fragment> type, int id) {
        return ((TextView) view(a, type, id)).getText().toString();
    }

    private static String lastEvent() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MobclickAgent");
        // Throws IndexOutOfBoundsException when nothing has been logged under that tag.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void entranceGatesInOrder() {
        // The address code 999999 stops even a fully gated entrance before the login check, so
        // nothing starts.
        SpUtil.put("selectedAdressCode", "999999");
        assertNull(open(main, "NATIVE", "YZSGH", true));
        SpUtil.put("selectedAdressCode", "150400");
        // A null bean and a bean with use:false both start nothing.
        LinkNavigator.openAppEntrance(main, null, "c");
        LinkNavigator.openAppEntrance(main, JsonUtil.fromJson("{use:false,link:{type:NATIVE,appCode:YZSGH}}", AppEntranceBean.class), "c");
        assertNull(next(main));
        assertEquals("FacePhoneLoginActivity", screen(open(main, "NATIVE", "YZSGH", true)));
        // Logged in but with authStatus FALSE, the entrance shows a dialog instead of starting
        // anything, and its confirm button leads to CheckAuthenticationActivity.
        SpUtil.put("isrealogin", true);
        SpUtil.put("authStatus", "FALSE");
        assertNull(open(main, "NATIVE", "YZSGH", true));
        assertEquals("您还未进行实名认证,是否前去实名认证", text(main, DIALOG, R.id.tv_content));
        Harness.click(view(main, DIALOG, R.id.tv_confirm));
        assertEquals("CheckAuthenticationActivity", screen(next(main)));
        SpUtil.put("authStatus", "TRUE");
        // Once every gate passes, the target receives the "c" given to openAppEntrance as
        // cityCode.
        assertEquals("ConsultRegisterActivity|c", extras(open(main, "NATIVE", "YZSGH", true), "cityCode"));
    }

    private void codes(boolean ignoringUse, String... rows) {
        for (String row : rows) {
            // A row reads "CODE expected key..." split on spaces, so expected strings cannot
            // contain spaces; for example, "JHMY CommonListActivity|JHMY appCode" opens JHMY and
            // expects appCode JHMY.
            String[] r = row.split(" ");
            // ignoringUse picks openAppEntryIgnoringUse with showDialog false; otherwise the
            // normal gated entrance is used.
            Intent i = ignoringUse ? entry(bean("NATIVE", r[0], true), false) : open(main, "NATIVE", r[0], true);
            assertEquals(row, r[1], extras(i, Arrays.copyOfRange(r, 2, r.length)));
            assertEquals(r[0], lastEvent());
        }
    }

    @Test
    public void entranceCodesOpenAndNativeOnesAreReported() {
        // Both the login gate and the auth gate are passed for every code.
        SpUtil.put("isrealogin", true);
        SpUtil.put("authStatus", "TRUE");
        codes(false, "CZZX CloudModelActivity|first|c|T type cityCode title",
                "FRZX CloudModelActivity|fever type", "MBYY CloudModelActivity|slow type", "CYZFZ CloudModelActivity|leaveHospital type",
                "MZJYHFZ CloudModelActivity|outpatient type", "JYFW CommonListActivity|JYFW|T appCode title", "JHMY CommonListActivity|JHMY appCode",
                "YZSGL ConsultRoomActivity|150100|YZSGL|T cityCode appCode title");
        // An ungated DYNAMIC link opens the browser with forwardContent as url, the link title,
        // and the link's linkType and showTitle.
        assertEquals("WebBrowserActivity|" + U + "|LT|JKZX|true|NONE",
                extras(open(main, "DYNAMIC", "JKZX", false), "url", "title", "appCode", "enableTitle", "linkType"));
        // The event is still the last native code, so opening the dynamic link logs no event.
        assertEquals("YZSGL", lastEvent());
        // A link of type NONE only shows the coming-soon toast.
        open(main, "NONE", "HSJC", false);
        assertEquals("即将开放，敬请期待！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void consultRoomDialogsAndCamera() throws Exception {
        String mobile = "13800000001";
        Harness.login(backend, mobile);
        // One card for openType 1 and one for openType 2, which the room fetches from the backend.
        backend.setCard(mobile, 1, "hc1", "green");
        backend.setCard(mobile, 2, "hc2", "black");
        SpUtil.put("ifplague", true);
        ConsultRoomActivity room = Robolectric.buildActivity(ConsultRoomActivity.class, new Intent().putExtra("appCode", "YQFK")).setup().get();
        // Waits until the room has replaced the preset flags with the ones it derived from the two
        // cards.
        Harness.await(() -> (boolean) SpUtil.get("ifcorona", false) && !(boolean) SpUtil.get("ifplague", true));
        open(room, "NATIVE", "XGFY", false);
        Harness.click(view(room, BOTTOM, R.id.tv_second));
        // The second item of the bottom sheet opens the xgzs page with openType 1.
        assertEquals("WebBrowserActivity|xgzs|1", extras(next(room), "appCode", "openType"));
        open(room, "NATIVE", "SYFK", false);
        Harness.click(view(room, BOTTOM, R.id.tv_second));
        // The second plague item shows a dialog first, and its confirm opens shuyisb with openType
        // 2.
        assertEquals("您未申报鼠疫防控健康信息，请先申报健康信息。", text(room, DIALOG, R.id.tv_content));
        Harness.click(view(room, DIALOG, R.id.tv_confirm));
        assertEquals("WebBrowserActivity|shuyisb|2", extras(next(room), "appCode", "openType"));
        open(room, "NATIVE", "YSRK", false);
        Harness.click(view(room, BOTTOM, R.id.tv_first));
        assertEquals("即将开放，敬请期待！", ShadowToast.getTextOfLatestToast());

        open(main, "NATIVE", "SYSJKM", false);
        // Opening SYSJKM from MainActivity requests no permission.
        assertNull(shadowOf(main).getLastRequestedPermission());
        open(room, "NATIVE", "SYSDJM", false);
        var request = shadowOf(room).getLastRequestedPermission();
        // From the room, SYSDJM asks for CAMERA with request code 2000; once the permission is
        // granted, SYSJKM starts an activity for result with code 1000.
        assertEquals("2000[android.permission.CAMERA]", request.requestCode + Arrays.toString(request.requestedPermissions));
        shadowOf(room.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        open(room, "NATIVE", "SYSJKM", false);
        assertEquals(1000, shadowOf(room).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void dynamicLinkNeedsPasswordThenValidToken() throws Exception {
        StubBackend.User user = Harness.login(backend, "13800000002");
        AppEntranceBean e = bean("DYNAMIC", "cszm", false);
        // The user has no health password yet, so the dynamic link shows the set-password dialog
        // instead of a page.
        LinkNavigator.openAppEntrance(main, e, "c");
        assertEquals("设置安全口令？", text(main, DIALOG, R.id.tv_title));
        Harness.click(view(main, DIALOG, R.id.tv_confirm));
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, next(main)).setup().get();
        ((EditText) set.findViewById(R.id.et_password)).setText("246810");
        Harness.click(set.findViewById(R.id.tv_confirm));
        Harness.await(set::isFinishing);
        // The six digits entered reached the backend as the user's health password.
        assertEquals("246810", user.healthPwd);

        // Returns false and starts CheckPasswordActivity when no valid token is stored.
        assertFalse(LinkNavigator.openDynamicLink(e, main));
        CheckPasswordActivity check = Robolectric.buildActivity(CheckPasswordActivity.class, next(main)).setup().get();
        ((EditText) check.findViewById(R.id.et_password)).setText("246810");
        Harness.click(check.findViewById(R.id.tv_confirm));
        Harness.await(check::isFinishing);
        // U already has a query, so the parameters are added with '&': relationId is empty,
        // relationType is SELF, and validTime and authCode are the URL-encoded values that the
        // password check stored.
        String signed = U + "&relationId=&relationType=SELF&validTime=" + URLEncoder.encode((String) SpUtil.get("authenticationTokenValide", ""), "UTF-8")
                + "&authCode=" + URLEncoder.encode((String) SpUtil.get("healthAuthenticationToken", ""), "UTF-8");
        assertEquals(signed, next(check).getStringExtra("url"));
        // With a stored token that is still valid, the link opens at once and the call returns
        // true.
        assertTrue(LinkNavigator.openDynamicLink(e, main));
        assertEquals(signed, next(main).getStringExtra("url"));
        // A validTime in the past sends the user back to the password check.
        SpUtil.put("authenticationTokenValide", "2000-01-01 00:00");
        assertFalse(LinkNavigator.openDynamicLink(e, main));
        assertEquals("CheckPasswordActivity", screen(next(main)));

        SpUtil.put("authenticationTokenValide", "2999-01-01 00:00");
        // A new user with no health password gets the set-password dialog, even though the stored
        // token is still valid.
        Harness.login(backend, "13800000003"); // the next user on this device
        assertFalse(LinkNavigator.openDynamicLink(e, main));
        assertNull(next(main));
        assertEquals("设置安全口令？", text(main, DIALOG, R.id.tv_title));
    }

    @Test
    public void entryIgnoringUseGatesAndCodes() {
        AppEntranceBean off = JsonUtil.fromJson("{use:false,link:{type:NATIVE,appCode:zdzk}}", AppEntranceBean.class);
        // With use:false, only showDialog true opens the target.
        assertNull(entry(off, false));
        assertEquals("KeySpecialitiesActivity", screen(entry(off, true)));
        assertEquals("FacePhoneLoginActivity", screen(entry(bean("NATIVE", "JKMSL", true), false)));
        SpUtil.put("isrealogin", true);
        // Unlike openAppEntrance, an unverified user goes straight to CheckAuthenticationActivity
        // without a dialog.
        assertEquals("CheckAuthenticationActivity", screen(entry(bean("NATIVE", "JKMSL", true), false)));
        // WDJKM with no health code shows a dialog whose confirm starts nothing.
        assertNull(entry(bean("NATIVE", "WDJKM", true), false));
        assertEquals("您还未申领健康码，请先申领健康码。", text(main, DIALOG, R.id.tv_content));
        Harness.click(view(main, DIALOG, R.id.tv_confirm));
        assertNull(next(main));

        SpUtil.put("authStatus", "TRUE");
        SpUtil.put("selectedAdressCode", "150400");
        // WDJKM and JKMSL both open this health-code page, with the URL as the only extra checked.
        String code = "WebBrowserActivity|https://www.health-platform.example/nmg-pass-v2/index.html#/code/healthCode?from=ihealth&openType=1&showBlack=true url";
        codes(true, "WDJKM " + code, "JKMSL " + code, "jkda com.caldanor.nmg.MainActivity|2 index", "jksc com.caldanor.nmg.MainActivity|3 index",
                "JKMGL HealthCodeManageActivity", "YYGH AppointmentRegisterActivity|2|150400 type cityCode",
                "ONLINE_CLINIC com.caldanor.nmg.cloud.activity.CloudMainActivity", "CXFWJL ConsultRoomActivity|CXFWJL appCode",
                "YQFK ConsultRoomActivity|YQFK appCode", "JCJYCX ConsultRoomActivity|JCJYCX appCode", "FEVER_CONSULTING IsReturnVisitActivity");
        entry(bean("NATIVE", "LXKF", false), false);
        // The second LXKF item dials the hotline with ACTION_DIAL.
        Harness.click(view(main, BOTTOM, R.id.tv_second));
        Intent dial = next(main);
        assertEquals(Intent.ACTION_DIAL + " tel:400-555-0100", dial.getAction() + " " + dial.getData());
        entry(bean("NATIVE", "HOSPITAL_INFORMATION", false), false);
        Harness.click(view(main, BOTTOM, R.id.tv_first));
        assertEquals("HospitalIntrodutionActivity", screen(next(main)));
        entry(bean("NATIVE", "HOSPITAL_INFORMATION", false), false);
        Harness.click(view(main, BOTTOM, R.id.tv_second));
        assertEquals("HospitalPortfolioActivity", screen(next(main)));
        Intent web = entry(bean("NATIVE", "dzsbk", false), false);
        // Without the city app installed, dzsbk opens a web page with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW + " http://app.city-services.example/h5.html", web.getAction() + " " + web.getData());
        PackageInfo city = new PackageInfo();
        city.packageName = "com.caldanor.icity.icityapp";
        shadowOf(main.getPackageManager()).installPackage(city);
        // Once that package is installed, dzsbk opens a custom-scheme link instead, whose data
        // starts with a percent-encoded '{'.
        assertTrue(entry(bean("NATIVE", "dzsbk", false), false).getDataString().startsWith("icity://openwith?data=%7B"));
    }

    private static String load(Intent i) {
        WebBrowserActivity page = Robolectric.buildActivity(WebBrowserActivity.class, i).setup().get();
        // Gives the title, whether a back view exists, and the URL the WebView loaded.
        return page.getTitle() + "|" + (page.findViewById(R.id.back) != null) + "|" + shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void webBrowserExtrasTitleBarAndUrl() {
        LinkNavigator.openWebBrowser(main, U, "标题", "A", true, "L", "1");
        Intent i = next(main);
        assertEquals("WebBrowserActivity|A|L|1", extras(i, "appCode", "linkType", "openType"));
        // enableTitle true shows the title bar with its back view, and false below leaves no back
        // view.
        assertEquals("标题|true|" + U, load(i));
        LinkNavigator.openWebBrowserForResult(main, U, "t", "B", false, "M", "2", true);
        var r = shadowOf(main).getNextStartedActivityForResult();
        // The for-result variant uses request code 100 and also carries isAddReferer.
        assertEquals("100 WebBrowserActivity|B|M|2|true", r.requestCode + " " + extras(r.intent, "appCode", "linkType", "openType", "isAddReferer"));
        assertEquals("t|false|" + U, load(r.intent));
    }

    @Test
    public void mallAndInfoItems() {
        // A local link gets the site base prepended, an absolute link is used as it is, and an
        // empty link starts nothing.
        String[][] mall = {{"{lnk:'mall/1.html',local:true}", "https://www.health-platform.example/mall/1.html"}, {"{lnk:'" + U + "'}", U}, {"{lnk:''}", null}};
        for (String[] m : mall) {
            LinkNavigator.openHealthMallItem(main, JsonUtil.fromJson(m[0], HealthMallItemBean.class));
            Intent i = next(main);
            assertEquals(m[1], i == null ? null : i.getStringExtra("url"));
        }
        // CONTENT opens mode 1 with the item id, URL opens mode 2 with the cou URL, and VIDEO
        // starts nothing.
        String[][] info = {{"CONTENT", "HealthyInfoDetailActivity|1|7"}, {"URL", "HealthyInfoDetailActivity|2|" + U}, {"VIDEO", null}};
        for (String[] m : info) {
            LinkNavigator.openHealthyInfoItem(main, JsonUtil.fromJson("{id:'7',upt:u,cou:'" + U + "',sou:" + m[0] + "}", HealthyInfoListBean.ItemBean.class));
            Intent i = next(main);
            assertEquals(m[1], i == null ? null : extras(i, "mode", "content"));
        }
    }
}

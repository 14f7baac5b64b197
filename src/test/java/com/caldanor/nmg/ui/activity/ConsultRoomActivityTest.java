/*
 * Exercises ConsultRoomActivity against the stub backend with one user who has a real name and an
 * ID number and is logged in by SMS. open goes through ConsultRoomActivity.start from a plain
 * activity and builds the screen from the intent that start issued, so the extras are exactly the
 * ones start writes. The helpers wait on the main looper for a started activity or a
 * CommonDialogFragment, feed scanner results back, and read the latest toast. The tests cover the
 * grid for each appCode, the pages that carry the user code, scanned code handling, the card flags
 * refreshed on resume, and the placeholder and denied-camera paths.
 */
package com.caldanor.nmg.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.backend.StubBackend;
import com.caldanor.core.barcode.ScanCameraActivity;
import com.caldanor.core.data.remote.ApiServiceManager;
import com.caldanor.core.util.SpUtil;
import com.caldanor.nmg.Harness;
import com.caldanor.nmg.R;
import com.caldanor.nmg.api.ApiService;
import com.caldanor.nmg.ui.dialogfragment.CommonDialogFragment;

import java.net.URLDecoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConsultRoomActivityTest {
    /**
     * Registered with a password and logged in before every test.
     */
    private static final String MOBILE = "13800138000";
    /**
     * Common prefix of the user-code pages that opens builds its expectations from.
     */
    private static final String QR = "https://www.service-portal.example/qrcode/";
    private StubBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = Harness.startBackend();
        // The real name and ID number are set on the stub user before the SMS login.
        StubBackend.User user = backend.addUser(MOBILE, "pw123456");
        user.realName = "张三";
        user.idCard = "150102199003071234";
        Harness.login(backend, MOBILE);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private ActivityController<ConsultRoomActivity> open(String appCode) {
        // A bare activity to call start from; its shadow captures the intent that start issues.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ConsultRoomActivity.start(from, "150100", "标题" + appCode, appCode);
        // Returns the controller rather than the activity, so tests can pause and resume it.
        return Robolectric.buildActivity(ConsultRoomActivity.class, shadowOf(from).getNextStartedActivity()).setup();
    }

    private static Intent next(Activity a) throws Exception {
        // The next screen starts only after a background request, so the main looper is run until
        // an intent shows up.
        Harness.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static void confirm(ConsultRoomActivity a) throws Exception {
        // The dialog is added through the fragment manager after a click or a result, so the test
        // waits for it before pressing confirm.
        Harness.await(() -> Harness.fragment(a, CommonDialogFragment.class) != null);
        Harness.click(Harness.fragment(a, CommonDialogFragment.class).getView().findViewById(R.id.tv_confirm));
    }

    /** The scanner started for a result, taken off both started lists. */
    private static IntentForResult scanner(Activity a) {
        // A start for result is recorded in both started lists. Dropping the plain entry keeps
        // later next() calls from returning the scanner.
        shadowOf(a).getNextStartedActivity();
        IntentForResult scanner = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ScanCameraActivity.class.getName(), scanner.intent.getComponent().getClassName());
        return scanner;
    }

    private static void scan(Activity a, Intent scanner, String text) {
        // The scanner's result shape: result_type 1 with the decoded text in result_string.
        shadowOf(a).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result_type", 1).putExtra("result_string", text));
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void showsTitleAndConfiguredEntrancesAndOpensOne() throws Exception {
        ConsultRoomActivity a = open("YQFK").get();
        assertEquals("标题YQFK", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_trip_info_registration).getVisibility());
        RecyclerView grid = a.findViewById(R.id.rvList);
        // YQFK shows five entries; only cells that have been laid out have view holders to click.
        assertEquals(5, grid.getAdapter().getItemCount());
        View map = grid.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("疫情地图", ((TextView) map).getText().toString());
        Harness.click(map);
        assertEquals("https://www.health-platform.example/epidemic/map.html", next(a).getStringExtra("url"));

        RecyclerView reports = open("JCJYCX").get().findViewById(R.id.rvList);
        assertEquals(2, reports.getAdapter().getItemCount());
        Harness.click(reports.findViewHolderForAdapterPosition(0).itemView);
        // The JCJYCX report entry opens its page with a from parameter added.
        assertEquals("https://www.health-platform.example/report/check.html?from=ihealth", next((Activity) reports.getContext()).getStringExtra("url"));

        // CXFWJL has no entries and also hides the trip registration row.
        ConsultRoomActivity none = open("CXFWJL").get();
        assertEquals(0, ((RecyclerView) none.findViewById(R.id.rvList)).getAdapter().getItemCount());
        assertEquals(View.GONE, none.findViewById(R.id.rl_trip_info_registration).getVisibility());
    }

    /** Clicks id and checks the page opened is QR + page + "?token=" + the user code, URL-encoded. */
    private void opens(Activity a, int id, String page) throws Exception {
        // Fetches the user code through the API before the click, so the comparison uses what the
        // backend currently returns for this user.
        String content = ApiServiceManager.getInstance().createService(a, ApiService.class)
                .getEncryptedUserInfo().blockingFirst().getItem().getContent();
        Harness.click(a.findViewById(id));
        String url = next(a).getStringExtra("url");
        assertTrue(url, url.startsWith(QR + page + "?token="));
        // The URL has one query parameter, so the token is everything after the first "=".
        String token = url.substring(url.indexOf("=") + 1);
        assertEquals(content, URLDecoder.decode(token, "UTF-8"));
        // Any "=" in the user code must appear percent-encoded, otherwise the raw token would
        // contain it.
        assertTrue(token, !token.contains("="));
    }

    @Test
    public void publicCodeOpensInfoUntilACodeExistsThenTheCode() throws Exception {
        ConsultRoomActivity a = open("YQFK").get();
        opens(a, R.id.ll_public_code, "info");
        // A user who has a code is sent to "qrcode" instead of "info".
        backend.user(MOBILE).qrExist = 1;
        opens(a, R.id.ll_public_code, "qrcode");
    }

    @Test
    public void recordsOpenWithTheUserCode() throws Exception {
        ConsultRoomActivity a = open("YQFK").get();
        opens(a, R.id.ll_public_record, "record");
        opens(a, R.id.ll_scan_record, "userRecord");
    }

    @Test
    public void scannedRegisterCodeGoesByTheHealthCodeCard() throws Exception {
        // With camera permission granted, the scan button goes to a confirm dialog and then to the
        // scanner without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ConsultRoomActivity a = open("YQFK").get();
        Harness.click(a.findViewById(R.id.ll_scan_code));
        confirm(a);
        IntentForResult scanner = scanner(a);
        // The scan button starts the scanner with request code 1001; the health-code entrance
        // below uses 1000.
        assertEquals(1001, scanner.requestCode);
        // Text without a known prefix only raises a toast, and the screen stays put.
        scan(a, scanner.intent, "https://other");
        assertEquals("暂不支持识别此二维码", toast());

        // A register code scanned before any card exists brings up a dialog asking the user to
        // apply for a health code first.
        scan(a, scanner.intent, "register_qrcode:A1B2");
        Harness.await(() -> Harness.fragment(a, CommonDialogFragment.class) != null);
        TextView content = Harness.fragment(a, CommonDialogFragment.class).getView().findViewById(R.id.tv_content);
        assertTrue(content.getText().toString().contains("请先申领健康码"));
        confirm(a);
        // Black and gray cards need a dialog to be confirmed and then open the phone verification
        // page. A green card opens the health code page directly. Each URL carries the text after
        // "register_qrcode:", here A1B2, as operationid.
        for (String tag : new String[]{"black", "gray", "green"}) {
            backend.setCard(MOBILE, 1, "HC1", tag);
            scan(a, scanner.intent, "register_qrcode:A1B2");
            if (!tag.equals("green")) {
                confirm(a);
            }
            String url = next(a).getStringExtra("url");
            assertTrue(url, url.contains(tag.equals("green") ? "#/code/healthCode?" : "#/verify/phone?"));
            assertTrue(url, url.contains("&operationid=A1B2&"));
        }
    }

    @Test
    public void healthCodeEntranceScansAndPassesOnlyAValidCode() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ConsultRoomActivity a = open("YQFK").get();
        Harness.click(((RecyclerView) a.findViewById(R.id.rvList)).findViewHolderForAdapterPosition(0).itemView);
        IntentForResult scanner = scanner(a);
        assertEquals(1000, scanner.requestCode);
        // Rejected inputs are the 64-character key alone, a short part before the colon, and 65
        // characters before the colon. key + ":x:y" is accepted and passed on unchanged as the
        // healthCode extra.
        String key = "k".repeat(64);
        for (String bad : new String[]{key, "abc:xyz", key + "k:x"}) {
            // Cleared so each rejected input must raise its own toast.
            ShadowToast.reset();
            scan(a, scanner.intent, bad);
            assertEquals(bad, "请扫描正确的健康码", toast());
        }
        scan(a, scanner.intent, key + ":x:y");
        Intent shown = next(a);
        assertEquals(EpidemicPreventionInfoCodeActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(key + ":x:y", shown.getStringExtra("healthCode"));
    }

    @Test
    public void everyResumeStoresTheCardFlags() throws Exception {
        // Card 1 black and card 2 green are expected to store ifcorona false and ifplague true.
        // After yellow and black the flags flip, which shows that each resume fetches the cards
        // again.
        backend.setCard(MOBILE, 1, "HC1", "black");
        backend.setCard(MOBILE, 2, "HC2", "green");
        ActivityController<ConsultRoomActivity> c = open("YQFK");
        // The defaults passed to get are the opposite of the expected values, so an unset key
        // cannot satisfy the wait.
        Harness.await(() -> !(boolean) SpUtil.get("ifcorona", true) && (boolean) SpUtil.get("ifplague", false));
        backend.setCard(MOBILE, 1, "HC1", "yellow");
        backend.setCard(MOBILE, 2, "HC2", "black");
        c.pause().resume();
        Harness.await(() -> (boolean) SpUtil.get("ifcorona", false) && !(boolean) SpUtil.get("ifplague", true));
        // Points requests at a loopback port the test expects to fail, so the next resume hits a
        // network error.
        SpUtil.put("base_url", "http://127.0.0.1:1/");
        c.pause().resume();
        Harness.await(() -> "网络连接失败，请稍后重试".equals(toast()));
        // The failed refresh leaves the flags from the last successful resume.
        assertTrue((boolean) SpUtil.get("ifcorona", false) && !(boolean) SpUtil.get("ifplague", true));
    }

    @Test
    public void regulatorCodeIsComingAndDeniedCameraIsToasted() throws Exception {
        ConsultRoomActivity a = open("YQFK").get();
        Harness.click(a.findViewById(R.id.ll_regulator_code));
        // The regulator code entry only shows a coming-soon toast.
        assertEquals("即将开放，敬请期待！", toast());
        Harness.click(a.findViewById(R.id.ll_scan_code));
        confirm(a);
        // Camera permission is not granted in this test, so the screen requests it; the test
        // answers with a denial and expects the settings hint toast.
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("摄像头权限未开启，请前往系统设置中开启摄像头权限", toast());
    }
}

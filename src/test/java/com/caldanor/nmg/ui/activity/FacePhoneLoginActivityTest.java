/*
 * Drives FacePhoneLoginActivity end to end under Robolectric against a StubBackend started fresh
 * for each test. Each test opens the screen through open(), works its views or fragments, and then
 * checks toasts, dialogs, started intents, the saved preferences file and the EventBus codes that
 * onEvent collects. setUp registers this instance on EventBus so that codes posted during a test
 * land in events. tearDown then unregisters it, destroys every controller in opened, and stops the
 * backend. Asynchronous steps such as fragments appearing, SMS codes arriving or the activity
 * finishing are waited on with Harness.await rather than asserted at once.
 */
package com.caldanor.nmg.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.caldanor.backend.StubBackend;
import com.caldanor.core.event.EventMessage;
import com.caldanor.nmg.Harness;
import com.caldanor.nmg.MainActivity;
import com.caldanor.nmg.R;
import com.caldanor.nmg.baiduface.FaceLivenessExpActivity;
import com.caldanor.nmg.ui.fragment.GetCodeFragment;
import com.caldanor.nmg.ui.fragment.VerifyCodeFragment;
import com.caldanor.nmg.util.LoginStateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacePhoneLoginActivityTest {
    /**
     * Every user() registers this account. modeSwitchButtonStateAndPhoneError shows that it
     * enables the login button, while a 10-digit number and 12345678901 do not.
     */
    private static final String PHONE = "13800138000";
    /**
     * Compared with the class name of the started component. assertLoggedIn takes null when no
     * activity should be started.
     */
    private static final String MAIN = MainActivity.class.getName();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Holds event codes in the order onEvent receives them. It is cleared by hand when one test
     * logs in twice.
     */
    private final List<Integer> events = new ArrayList<>();
    /**
     * Every controller built by open() is kept here so tearDown can destroy it, including the
     * second activity opened in the wx test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private StubBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = Harness.startBackend();
        // Registration happens before any activity is built, so codes posted during create or
        // resume are recorded as well.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Activities are destroyed before the backend stops, so none of them is left running
        // against a stopped stub.
        opened.forEach(ActivityController::destroy);
        backend.stop();
    }

    @Subscribe
    public void onEvent(EventMessage<?> event) {
        // Only the code is kept; the payload is dropped. assertLoggedIn expects code 1, and the
        // network test expects no code 22.
        events.add(event.getCode());
    }

    /** Opens the screen with no extras (key null) or one int extra, the agreement ticked or not. */
    private FacePhoneLoginActivity open(String key, int value, boolean agree) {
        Intent intent = new Intent(app, FacePhoneLoginActivity.class);
        if (key != null) intent.putExtra(key, value);
        // setup() runs the full create/start/resume sequence, so the views and listeners exist
        // once this returns.
        ActivityController<FacePhoneLoginActivity> c = Robolectric.buildActivity(FacePhoneLoginActivity.class, intent).setup();
        opened.add(c);
        // The agreement box starts unticked, as agreementAndNetworkGuardEveryLogin shows, so every
        // login path is refused until cb_sel is clicked.
        if (agree) Harness.click(c.get().findViewById(R.id.cb_sel));
        return c.get();
    }

    /**
     * A null password gives an account that logs in only by SMS code. Every profile field is
     * filled to match the keys assertLoggedIn expects in preferences.
     */
    private StubBackend.User user(String pw) {
        StubBackend.User u = backend.addUser(PHONE, pw);
        u.nickName = "n"; u.realName = "张三"; u.idCard = "150102199001011234"; u.gender = "1";
        u.birthDay = "1990-01-01"; u.address = "a"; u.imagePath = "p";
        return u;
    }

    /**
     * Adds the package to the shadow package manager so that the app sees it as installed when
     * llWxlogin is clicked.
     */
    private static void installWechat() {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
    }

    private static View shown(FacePhoneLoginActivity a, Class<? extends Fragment> type) throws Exception {
        // The wait needs both the fragment and its view, because the caller calls findViewById on
        // the returned view.
        Harness.await(() -> Harness.fragment(a, type) != null && Harness.fragment(a, type).getView() != null);
        return Harness.fragment(a, type).getView();
    }

    private static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    private static void awaitToast(String text) throws Exception {
        // Only the latest toast is compared, so a matching toast that was replaced by a later one
        // does not count.
        Harness.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private Map<String, ?> saved() {
        // Reads a fresh snapshot of the preferences file on every call, so each assertion sees the
        // current values.
        return app.getSharedPreferences("caldanor_sp", 0).getAll();
    }

    private void assertLoggedIn(FacePhoneLoginActivity a, StubBackend.User u, String next) throws Exception {
        // The activity finishing is the signal that login completed. Preferences and the started
        // intent are checked only after that.
        Harness.await(a::isFinishing);
        // All thirteen login and profile keys must be present. Values are checked only for the
        // user id and the real-auth flag.
        assertTrue(saved().keySet().containsAll(Arrays.asList("isrealogin", "authStatus", "isrealauth", "ownuserid", "useraccount",
                "usernickname", "userbirthday", "useraddress", "userheadportrait", "ownusername", "ownusercardid", "owngender", "h_token")));
        assertEquals(u.id, saved().get("ownuserid"));
        assertEquals(true, saved().get("isrealauth"));
        assertTrue(events.contains(1));
        // getNextStartedActivity consumes the intent it returns, so a second assertLoggedIn on the
        // same activity would see null.
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(next, started == null ? null : started.getComponent().getClassName());
    }

    @Test
    public void passwordLogin() throws Exception {
        StubBackend.User u = user("secret1");
        // loginType 1 opens the screen in password mode, which is why the button already reads 登录.
        FacePhoneLoginActivity a = open("loginType", 1, true);
        assertEquals("登录", a.loginOrGetCodeTv.getText().toString());
        a.loginPhoneEt.setText(PHONE);
        a.loginPwdEt.setText("secret1");
        Harness.click(a.loginOrGetCodeLayout);
        assertLoggedIn(a, u, MAIN);
        // Logging in by password must not store the password itself.
        assertFalse(saved().containsKey("userpwd"));
    }

    @Test
    public void smsLoginFinishesWhenFromIsZero() throws Exception {
        StubBackend.User u = user(null);
        // from 0 makes a successful login finish the screen without starting MainActivity, hence
        // the null passed to assertLoggedIn.
        FacePhoneLoginActivity a = open("from", 0, true);
        a.loginPhoneEt.setText(PHONE);
        Harness.click(a.loginOrGetCodeLayout);
        // In code mode the button requests an SMS and shows VerifyCodeFragment. The test reads the
        // code straight from the backend.
        View f = shown(a, VerifyCodeFragment.class);
        type(f, R.id.et_code, backend.lastSmsCode(PHONE));
        Harness.click(f.findViewById(R.id.tv_login));
        assertLoggedIn(a, u, null);
    }

    @Test
    public void wechatLoginBindsThenGoesStraightThrough() throws Exception {
        installWechat();
        StubBackend.User u = user(null);
        FacePhoneLoginActivity a = open(null, 0, true);
        // The first wx login finds no bound account. It shows a toast and opens GetCodeFragment so
        // the user can bind a phone by SMS code.
        Harness.click(a.llWxlogin);
        View f = shown(a, GetCodeFragment.class);
        assertEquals("该微信未绑定账户，请先绑定！", ShadowToast.getTextOfLatestToast());
        type(f, R.id.et_phone, PHONE);
        Harness.click(f.findViewById(R.id.tv_get_code));
        // Requesting the code is asynchronous, so the test waits until the backend has recorded
        // one before typing it.
        Harness.await(() -> backend.lastSmsCode(PHONE) != null);
        type(f, R.id.et_code, backend.lastSmsCode(PHONE));
        Harness.click(f.findViewById(R.id.tv_submit));
        assertLoggedIn(a, u, MAIN);

        // Events and login state are cleared, so the second assertLoggedIn cannot pass on the
        // first login's event or saved state.
        events.clear();
        LoginStateUtil.clearLoginState();
        FacePhoneLoginActivity b = open(null, 0, true);
        Harness.click(b.llWxlogin);
        assertLoggedIn(b, u, MAIN);
        // Once the binding exists, wx login completes directly and the bind fragment never
        // appears.
        assertNull(Harness.fragment(b, GetCodeFragment.class));
    }

    @Test
    public void forgotPasswordThenOnlyTheNewOneWorks() throws Exception {
        StubBackend.User u = user("old123");
        FacePhoneLoginActivity a = open("loginType", 1, true);
        Harness.click(a.findViewById(R.id.tv_forget_pw));
        View f = shown(a, GetCodeFragment.class);
        type(f, R.id.et_phone, PHONE);
        Harness.click(f.findViewById(R.id.tv_get_code));
        Harness.await(() -> backend.lastSmsCode(PHONE) != null);
        type(f, R.id.et_code, backend.lastSmsCode(PHONE));
        type(f, R.id.et_password, "new456");
        Harness.click(f.findViewById(R.id.tv_submit));
        // A successful reset removes GetCodeFragment. Only after that is the old password tried
        // and refused, and the new one accepted.
        Harness.await(() -> Harness.fragment(a, GetCodeFragment.class) == null);
        a.loginPhoneEt.setText(PHONE);
        a.loginPwdEt.setText("old123");
        Harness.click(a.loginOrGetCodeLayout);
        awaitToast("账号或密码错误");
        a.loginPwdEt.setText("new456");
        Harness.click(a.loginOrGetCodeLayout);
        assertLoggedIn(a, u, MAIN);
    }

    @Test
    public void faceLoginOpensLivenessWithFrom() {
        Harness.click(open("from", 0, true).findViewById(R.id.ll_face_login));
        // The intent is read from the application's shadow, not the activity's. The extras show
        // resource as the string "0", while from is passed through as an int.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FaceLivenessExpActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("0", i.getStringExtra("resource"));
        assertEquals(0, i.getIntExtra("from", -1));
    }

    @Test
    public void wrongPasswordUnregisteredPhoneAndWrongCode() throws Exception {
        backend.addUser(PHONE, "secret1");
        FacePhoneLoginActivity a = open("loginType", 1, true);
        a.loginPhoneEt.setText(PHONE);
        a.loginPwdEt.setText("wrong1");
        Harness.click(a.loginOrGetCodeLayout);
        awaitToast("账号或密码错误");
        // An unregistered number does not produce a toast; it brings up a dialog. Its positive
        // button switches the screen into SMS-code mode.
        a.loginPhoneEt.setText("13900139000");
        Harness.click(a.loginOrGetCodeLayout);
        Harness.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(d).getMessage().toString().contains("尚未注册"));
        Harness.click(d.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("获取验证码", a.loginOrGetCodeTv.getText().toString());
        Harness.click(a.loginOrGetCodeLayout);
        View f = shown(a, VerifyCodeFragment.class);
        // Appending a digit ensures the typed code never matches the one the backend sent.
        type(f, R.id.et_code, backend.lastSmsCode("13900139000") + "1");
        Harness.click(f.findViewById(R.id.tv_login));
        awaitToast("验证码错误");
        assertFalse(a.isFinishing());
        // The first back press only pops VerifyCodeFragment. The second one finishes the activity,
        // and neither failed attempt leaves login keys saved.
        a.onBackPressed();
        assertNull(Harness.fragment(a, VerifyCodeFragment.class));
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertFalse(saved().containsKey("isrealogin") || saved().containsKey("h_token"));
    }

    @Test
    public void agreementAndNetworkGuardEveryLogin() {
        installWechat();
        FacePhoneLoginActivity a = open(null, 0, false);
        a.loginPhoneEt.setText(PHONE);
        a.loginPwdEt.setText("secret1");
        // Opened with no extras, the screen starts in code mode. After the wx click, clicking
        // phonePwdOrCodeLoginTv switches to password mode, so the fourth click tests the login
        // button in the other mode.
        for (int id : new int[]{R.id.ll_login_or_get_code, R.id.ll_face_login, R.id.ll_wx_login, R.id.ll_login_or_get_code}) {
            // The toast is reset each round, so each assertion sees only the toast from that
            // round's click.
            ShadowToast.reset();
            Harness.click(a.findViewById(id));
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请先勾选"));
            if (id == R.id.ll_wx_login) Harness.click(a.phonePwdOrCodeLoginTv);
        }
        // Besides the toast, a refused click must not show the loading image, send an SMS or start
        // any activity.
        assertEquals(View.GONE, a.loginLoadingGifIv.getVisibility());
        assertNull(backend.lastSmsCode(PHONE));
        assertNull(shadowOf(a).getNextStartedActivity());

        Harness.click(a.findViewById(R.id.cb_sel));
        // With the agreement ticked, the shadow connectivity service reports a disconnected
        // network. The wx click must then show the offline toast and post no code 22.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        Harness.click(a.llWxlogin);
        assertEquals("设备当前未联网，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertFalse(events.contains(22));
    }

    @Test
    public void agreementLinksOpenTheirPages() {
        FacePhoneLoginActivity a = open(null, 0, false);
        int[] ids = {R.id.tv_user_agreement, R.id.tv_user_private, R.id.tv_child_private};
        String[] pages = {"useragre", "privpoli", "childagree"};
        for (int i = 0; i < 3; i++) {
            TextView tv = a.findViewById(ids[i]);
            Spanned text = (Spanned) tv.getText();
            // Each agreement TextView carries a ClickableSpan. Firing the first one directly
            // stands in for a tap on the link.
            text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(tv);
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
            // The started URL is the shared prefix plus the page name at the same index in pages.
            assertEquals("https://docs.health.example/http_agree/chifeng/" + pages[i] + ".html", started.getStringExtra("url"));
        }
    }

    /**
     * pwdRows is a View visibility constant. Both the password row and the forgot-password row
     * must match it.
     */
    private static void assertMode(FacePhoneLoginActivity a, int pwdRows, String button, String other, boolean enabled) {
        assertEquals(pwdRows, a.pwdLayout.getVisibility());
        assertEquals(pwdRows, a.forgetPwdLayout.getVisibility());
        assertEquals(button, a.loginOrGetCodeTv.getText().toString());
        assertEquals(other, a.phonePwdOrCodeLoginTv.getText().toString());
        assertEquals(enabled, a.loginOrGetCodeLayout.isEnabled());
    }

    @Test
    public void modeSwitchButtonStateAndPhoneError() {
        FacePhoneLoginActivity a = open(null, 0, true);
        // With the phone field empty, the default code mode has its button disabled.
        assertMode(a, View.GONE, "获取验证码", "手机号密码登录", false);
        a.loginPhoneEt.setText("1380013800");
        assertFalse(a.loginOrGetCodeLayout.isEnabled());
        // Calling the focus listener directly simulates the field losing focus. A 10-digit number
        // then shows validatePhoneMsg and the red underline drawable.
        a.loginPhoneEt.getOnFocusChangeListener().onFocusChange(a.loginPhoneEt, false);
        assertEquals(View.VISIBLE, a.validatePhoneMsg.getVisibility());
        assertEquals(R.drawable.bottom_red_line, shadowOf(a.loginPhoneEt.getBackground()).getCreatedFromResId());
        a.loginPhoneEt.setText(PHONE);
        assertTrue(a.loginOrGetCodeLayout.isEnabled());
        a.loginPhoneEt.getOnFocusChangeListener().onFocusChange(a.loginPhoneEt, false);
        assertEquals(View.GONE, a.validatePhoneMsg.getVisibility());

        Harness.click(a.phonePwdOrCodeLoginTv);
        // Switching to password mode disables the button again until a password is typed, even
        // though the phone number is valid.
        assertMode(a, View.VISIBLE, "登录", "手机号验证码登录", false);
        a.loginPwdEt.setText("x");
        assertTrue(a.loginOrGetCodeLayout.isEnabled());
        // 12345678901 has eleven digits yet still disables the button, so the check is more than a
        // length test.
        a.loginPhoneEt.setText("12345678901");
        assertFalse(a.loginOrGetCodeLayout.isEnabled());
        a.loginPhoneEt.setText(PHONE);
        Harness.click(a.phonePwdOrCodeLoginTv);
        // Switching back to code mode keeps the typed phone number, so the button comes back
        // enabled.
        assertMode(a, View.GONE, "获取验证码", "手机号密码登录", true);
    }
}

package com.caldanor.nmg;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.caldanor.backend.StubBackend;
import com.caldanor.core.data.remote.ApiServiceManager;
import com.caldanor.core.util.SpUtil;
import com.caldanor.nmg.api.ApiService;
import com.caldanor.nmg.bean.LoginBean;
import com.caldanor.nmg.util.LoginStateUtil;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * The stubs/ backend on this machine with the app's base URL pointed at it, and the main looper
 * run until the results of background requests have arrived.
 */
public final class Harness {

    public static StubBackend startBackend() throws Exception {
        StubBackend backend = StubBackend.start();
        SpUtil.put("base_url", backend.baseUrl());
        return backend;
    }

    /** Runs the main looper until done holds; fails after 10 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Clicks view and runs the main looper (ButterKnife ignores a second click before that). */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment of that type that activity shows, or null. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** Registers mobile on the backend and logs it in by SMS, saving the state as the app does. */
    public static StubBackend.User login(StubBackend backend, String mobile) {
        ApiService api = ApiServiceManager.getInstance().createService(RuntimeEnvironment.getApplication(), ApiService.class);
        String smsId = (String) api.sendVerifyCode("api/v2/user/sms/token/noAuth", mobile, "LOGIN").blockingFirst().getItem();
        LoginBean bean = api.loginDynamic("api/v2/user/sms/login?mob=" + mobile + "&code=" + backend.lastSmsCode(mobile) + "&smsId=" + smsId).blockingFirst();
        LoginStateUtil.saveLoginState(bean, RuntimeEnvironment.getApplication());
        return backend.user(mobile);
    }
}

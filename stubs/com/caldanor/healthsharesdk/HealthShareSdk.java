/*
 * Imitates WeChat sign-in: with com.tencent.mm installed, startWxLogin posts EventMessage 22
 * carrying a code created once and kept in preferences; otherwise it shows a toast.
 */
package com.caldanor.healthsharesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.caldanor.core.event.EventMessage;

import org.greenrobot.eventbus.EventBus;

import java.util.UUID;

/**
 * Stand-in for the WeChat sign-in SDK (a sign-in service): when WeChat (com.tencent.mm) is
 * installed, startWxLogin delivers this device's authorization code as EventMessage(22, code).
 */
public class HealthShareSdk {
    private final Context context;

    private HealthShareSdk(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HealthShareSdk getInstance(Context context) {
        return new HealthShareSdk(context);
    }

    public boolean isWxInstalled() {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void startWxLogin() {
        if (!isWxInstalled()) {
            Toast.makeText(context, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("health_share_sdk", Context.MODE_PRIVATE);
        String code = sp.getString("wx_code", null);
        if (code == null) {
            code = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("wx_code", code).apply();
        }
        EventBus.getDefault().post(new EventMessage<>(22, code));
    }
}

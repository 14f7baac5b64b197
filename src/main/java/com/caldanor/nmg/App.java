/*
 * Initializes the static helpers once at process start, before any activity uses SpUtil, ToastUtil
 * or AreaUtil.
 */
package com.caldanor.nmg;

import android.app.Application;

import com.caldanor.core.util.SpUtil;
import com.caldanor.core.util.ToastUtil;
import com.caldanor.nmg.util.AreaUtil;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SpUtil.init(this);
        ToastUtil.init(this);
        AreaUtil.init(this);
    }
}

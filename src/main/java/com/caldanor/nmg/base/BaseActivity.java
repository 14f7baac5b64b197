/*
 * Activity base built on QuickActivity's permission handling that adds layout setup, a title bar
 * and EventBus wiring. Registration in onCreate is undone in onDestroy. Delivery happens on the
 * main thread, so onEventComing may touch views. setTitle reaches the custom title bar through
 * onTitleChanged.
 */
package com.caldanor.nmg.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.caldanor.core.base.QuickActivity;
import com.caldanor.core.event.EventMessage;
import com.caldanor.nmg.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * onCreate: extras (an empty Bundle when none) → readArguments → the layout, inside the title bar
 * unless hasTitleBar() is false → ButterKnife → initData → initView. EventMessages posted on the
 * EventBus reach onEventComing.
 */
public abstract class BaseActivity extends QuickActivity {
    protected Context mContext;
    /**
     * Uses the simple name of the concrete subclass, because getClass() runs on the real instance.
     */
    protected final String TAG = getClass().getSimpleName();
    private TextView titleTv;

    protected abstract int getLayoutId();

    protected boolean hasTitleBar() {
        return true;
    }

    protected void readArguments(Bundle arguments) {
    }

    protected void initData(Bundle bundle) {
    }

    protected void initView(Bundle bundle) {
    }

    protected void onEventComing(EventMessage event) {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The hooks never receive null: an activity started without extras gets an empty Bundle.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        // Runs before the layout exists, so readArguments can store values but cannot touch views.
        readArguments(extras);
        if (hasTitleBar()) {
            setContentView(R.layout.activity_base);
            titleTv = findViewById(R.id.tv_title);
            findViewById(R.id.back).setOnClickListener(v -> finish());
            // Inflated into base_content with attach set to true, so the subclass layout sits
            // below the title bar.
            getLayoutInflater().inflate(getLayoutId(), (ViewGroup) findViewById(R.id.base_content), true);
        } else {
            setContentView(getLayoutId());
        }
        // Bound after either branch, so @BindView fields find their views in the subclass layout
        // in both cases.
        ButterKnife.bind(this);
        // EventBus requires at least one @Subscribe method to register; onEventMessage below
        // provides it for every subclass.
        EventBus.getDefault().register(this);
        initData(extras);
        initView(extras);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // titleTv stays null when hasTitleBar() is false, and setTitle then changes nothing here.
        if (titleTv != null) {
            titleTv.setText(title);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(EventMessage event) {
        onEventComing(event);
    }

    public void openActivity(Class<?> clazz) {
        openActivity(clazz, null);
    }

    public void openActivity(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

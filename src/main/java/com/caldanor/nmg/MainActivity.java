/*
 * Loads the entrance data in initView through AreaUtil and JsonUtil. BaseActivity calls initView
 * after inflating the layout and binding ButterKnife, so rvList is already bound. Taps go to
 * LinkNavigator, and the profile button reads the isrealogin setting on every tap.
 */
package com.caldanor.nmg;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.caldanor.core.util.ScreenUtil;
import com.caldanor.core.util.SpUtil;
import com.caldanor.core.util.StringUtil;
import com.caldanor.nmg.adapter.FragmentHomeFunctionAdapter;
import com.caldanor.nmg.base.BaseActivity;
import com.caldanor.nmg.bean.AppEntranceBean;
import com.caldanor.nmg.bean.RoomCardBean;
import com.caldanor.nmg.ui.activity.FacePhoneLoginActivity;
import com.caldanor.nmg.ui.activity.MyInfoActivity;
import com.caldanor.nmg.util.AreaUtil;
import com.caldanor.nmg.util.JsonUtil;
import com.caldanor.nmg.util.LinkNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: the entrance grid that the assets config holds for the "index" extra (0 the home
 * page, 2 the health file, 3 the health mall), below 我的资料, which opens the profile once logged in.
 */
public class MainActivity extends BaseActivity {
    @BindView(R.id.rvList)
    RecyclerView rvList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView(Bundle bundle) {
        List<AppEntranceBean> entrances = new ArrayList<>();
        // BaseActivity passes an empty Bundle when there are no extras, so a missing index reads
        // as 0 and loads main_0.
        String config = AreaUtil.readConfig("main_" + bundle.getInt("index"), this);
        // With no config the list stays empty, so the grid shows nothing instead of failing.
        if (!StringUtil.isEmpty(config)) {
            entrances = JsonUtil.fromJson(config, RoomCardBean.class).cardList;
        }
        // Each item gets 4.8 dp of padding, and the span count of 3 matches the GridLayoutManager
        // below.
        FragmentHomeFunctionAdapter adapter = new FragmentHomeFunctionAdapter(R.layout.nmg_card_model_item, ScreenUtil.dp2px(4.8f), 3.0f, entrances, 3);
        // The entry is looked up by position at tap time, so it follows the adapter's current
        // data.
        adapter.setOnItemClickListener((a, view, position) -> LinkNavigator.openAppEntryIgnoringUse(this, adapter.getItem(position), false));
        rvList.setLayoutManager(new GridLayoutManager(this, 3));
        rvList.setAdapter(adapter);
    }

    @OnClick(R.id.tv_my_info)
    public void onViewClicked() {
        openActivity((boolean) SpUtil.get("isrealogin", false) ? MyInfoActivity.class : FacePhoneLoginActivity.class);
    }
}

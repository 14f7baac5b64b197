/*
 * Binds AppEntranceBean items to grid cells through BaseQuickAdapter.
 */
package com.caldanor.nmg.adapter;

import androidx.annotation.NonNull;

import com.caldanor.nmg.R;
import com.caldanor.nmg.bean.AppEntranceBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * The entrance grid: each item shows its title, spacingPx apart.
 */
public class FragmentHomeFunctionAdapter extends BaseQuickAdapter<AppEntranceBean, BaseViewHolder> {
    private final int spacingPx;

    public FragmentHomeFunctionAdapter(int layoutResId, int spacingPx, float ratio, List<AppEntranceBean> data, int spanCount) {
        super(layoutResId, data);
        this.spacingPx = spacingPx;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, AppEntranceBean item) {
        // Padding is set on all four sides at every bind, so recycled views get it too.
        // Neighbouring cells therefore end up 2 × spacingPx apart: 14 px each gives 28 px between
        // cells.
        holder.itemView.setPadding(spacingPx, spacingPx, spacingPx, spacingPx);
        holder.setText(R.id.tv_title, item.getTitle());
    }
}

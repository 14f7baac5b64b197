/*
 * Centered dialog that shows the image at a URL passed in through newInstance, loaded with Glide
 * into the QR image view once the view exists. Its isCancelable override returns false.
 */
package com.caldanor.nmg.ui.dialogfragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.caldanor.core.dialog.dialogfragment.BaseDialogFragment;
import com.caldanor.nmg.R;

public class ShareQrCodeFragment extends BaseDialogFragment {
    @BindView(R.id.iv_qrcode)
    ImageView ivQrCode;
    @BindView(R.id.tv_qrcode_name)
    TextView tvQrName;
    @BindView(R.id.tv_entrance)
    TextView tvEntrance;
    /**
     * Filled from the arguments in onViewCreated and null until then.
     */
    private String qrUrl;

    /**
     * Stores the URL in the arguments bundle rather than a field.
     */
    public static ShareQrCodeFragment newInstance(String qrUrl) {
        ShareQrCodeFragment fragment = new ShareQrCodeFragment();
        Bundle args = new Bundle();
        args.putString("qrUrl", qrUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read from the arguments, which outlive the fragment when the framework rebuilds it.
        qrUrl = getArguments().getString("qrUrl");
        Glide.with(mContext).load(qrUrl).into(ivQrCode);

    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public int getDialogHeight() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_fragment_share_qrcode;
    }

    @Override
    public int getDialogWidth() {
        return 0;
    }
}

/*
 * Centered version-update prompt built through VersionUpdateBuilder with a title, content, a
 * confirm listener and a force flag. Confirm closes the dialog and then calls the listener, while
 * the close button only dismisses. When forceUpdate is set, the close button is hidden and
 * isCancelable returns false, and outside taps never cancel in either case. The title, content and
 * flag are saved and restored across a rebuild.
 */
package com.caldanor.nmg.ui.dialogfragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.caldanor.core.dialog.dialogfragment.BaseDialogFragment;
import com.caldanor.core.util.StringUtil;
import com.caldanor.nmg.R;
import com.caldanor.nmg.base.BaseActivity;

public class VersionUpdateDialogFragment extends BaseDialogFragment {
    /**
     * When true, confirm is the only visible way out and isCancelable reports false.
     */
    private boolean forceUpdate;
    private OnConfirmListener listener;
    private String title;
    private String content;

    /**
     * For the framework, which rebuilds a shown dialog from its saved state; the listener does
     * not survive that, so confirm then only closes.
     */
    public VersionUpdateDialogFragment() {
    }

    /**
     * Copies every builder field; the listener is the only one onSaveInstanceState does not keep.
     */
    public VersionUpdateDialogFragment(VersionUpdateBuilder builder) {
        this.title = builder.title;
        this.content = builder.content;
        this.listener = builder.listener;
        this.forceUpdate = builder.forceUpdate;
    }

    public static VersionUpdateBuilder newBuilder() {
        return new VersionUpdateBuilder();
    }

    @BindView(R.id.dialog_title)
    TextView dialogTitle;

    @BindView(R.id.dialog_cancel_btn)
    ImageView dialogCancelBtn;
    @BindView(R.id.dialog_content)
    public TextView tvDialogContent;

    /**
     * Does nothing unless the context is a BaseActivity, and shows under a fixed tag.
     */
    public void showIfActivity(Context context) {
        if (context instanceof BaseActivity) {
            show(((BaseActivity) context).getSupportFragmentManager(), "VersionUpdateDialogFragment");
        }
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
    }

    @Override
    public int getDialogHeight() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_fragment_version_update;
    }

    @Override
    public int getDialogWidth() {
        return 0;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Restored first: the base class reads isCancelable here.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            content = savedInstanceState.getString("content");
            forceUpdate = savedInstanceState.getBoolean("forceUpdate");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("content", content);
        outState.putBoolean("forceUpdate", forceUpdate);
    }

    @Override
    public boolean isCancelable() {
        return !forceUpdate;
    }

    @OnClick({R.id.dialog_confirm_btn, R.id.dialog_cancel_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.dialog_confirm_btn:
                // Dismisses before calling back, so the listener runs after the dialog has started
                // closing. If setListener was never called, confirm just closes.
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
            case R.id.dialog_cancel_btn:
                dismissAllowingStateLoss();
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Outside taps never close it, whatever forceUpdate is.
        getDialog().setCanceledOnTouchOutside(false);
        // An empty title or content keeps the text the layout already has.
        if (!StringUtil.isEmpty(content)) {
            tvDialogContent.setText(content);
        }
        if (!StringUtil.isEmpty(title)) {
            dialogTitle.setText(title);
        }

        // Both branches set visibility so the close button always matches the flag.
        if (forceUpdate) {
            dialogCancelBtn.setVisibility(View.GONE);
        } else {
            dialogCancelBtn.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Called after confirm has dismissed the dialog.
     */
    public interface OnConfirmListener {
        public void onConfirm();
    }

    /**
     * Fields default to null and false, so an unconfigured builder gives an optional prompt with
     * the layout's own text and no action on confirm.
     */
    public static class VersionUpdateBuilder {
        private OnConfirmListener listener;
        private String title;
        private String content;
        private boolean forceUpdate;

        public VersionUpdateBuilder setListener(OnConfirmListener listener) {
            this.listener = listener;
            return this;
        }

        public VersionUpdateDialogFragment build() {
            return new VersionUpdateDialogFragment(this);
        }

        public VersionUpdateBuilder setForceUpdate(boolean forceUpdate) {
            this.forceUpdate = forceUpdate;
            return this;
        }

        public VersionUpdateBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public VersionUpdateBuilder setTitle(String title) {
            this.title = title;
            return this;
        }
    }
}

/*
 * A centred prompt whose content comes entirely from a Serializable Builder held by the fragment
 * and saved into its instance state. show(Context) adds it only when the context is a
 * FragmentActivity. onViewCreated applies the builder: the title is hidden when empty, the content
 * gets its text, gravity and padding in dp converted to pixels, and confirm gets an optional label
 * and colour resource. Cancel gets an optional label and is hidden in single-button mode. Every
 * click dismisses first, and only confirm reaches the listener.
 */
package com.caldanor.nmg.ui.dialogfragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.OnClick;

import com.caldanor.core.dialog.dialogfragment.BaseDialogFragment;
import com.caldanor.core.util.DensityUtils;
import com.caldanor.core.util.StringUtil;
import com.caldanor.nmg.R;

import java.io.Serializable;

/**
 * A centred prompt: title, content, confirm and (unless single-button) cancel. Both buttons
 * dismiss; confirm then calls the listener.
 */
public class CommonDialogFragment extends BaseDialogFragment {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    /**
     * Must be non-null by onViewCreated: it is set by the Builder constructor or restored from
     * saved state in onCreate.
     */
    private Builder builder;

    /**
     * For the framework, which rebuilds a shown dialog from its saved state with the builder's
     * texts; the listener does not survive that, so the buttons then only close it.
     */
    public CommonDialogFragment() {
    }

    public CommonDialogFragment(Builder builder) {
        this.builder = builder;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void show(Context context) {
        // Any other Context, such as an application context, leaves the dialog unshown and raises
        // no error.
        if (context instanceof FragmentActivity) {
            show(((FragmentActivity) context).getSupportFragmentManager(), "CommonDialogFragment");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Restored before super.onCreate, so the builder is in place before the superclass code
        // that follows runs.
        if (savedInstanceState != null) {
            builder = (Builder) savedInstanceState.getSerializable("builder");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The transient confirmListener is not written, so only the texts and layout settings
        // survive a restore.
        outState.putSerializable("builder", builder);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hidden rather than left blank when there is no title, so the layout keeps no empty row
        // at the top.
        tvTitle.setVisibility(StringUtil.isEmpty(builder.title) ? View.GONE : View.VISIBLE);
        tvTitle.setText(builder.title);
        tvContent.setText(builder.content);
        // This is Gravity.START unless setContentGravity changed it.
        tvContent.setGravity(builder.contentGravity);
        // The Builder stores dp; dp2px returns a float that the cast truncates, so for example
        // 24.75 becomes 24 pixels.
        int horizontal = (int) DensityUtils.dp2px(mContext, builder.paddingHorizontal);
        int vertical = (int) DensityUtils.dp2px(mContext, builder.paddingVertical);
        // The horizontal value pads both left and right, and the vertical value pads both top and
        // bottom.
        tvContent.setPadding(horizontal, vertical, horizontal, vertical);
        // With no confirmText, the confirm button keeps whatever label the layout gives it.
        if (!StringUtil.isEmpty(builder.confirmText)) {
            tvConfirm.setText(builder.confirmText);
        }
        // Zero, the int default, means no override; any other value is looked up as a colour
        // resource id through getResources().
        if (builder.confirmColor != 0) {
            tvConfirm.setTextColor(getResources().getColor(builder.confirmColor));
        }
        if (!StringUtil.isEmpty(builder.cancelText)) {
            tvCancel.setText(builder.cancelText);
        }
        // Single-button mode removes cancel entirely, so confirm is the only button left.
        tvCancel.setVisibility(builder.singleButton ? View.GONE : View.VISIBLE);
    }

    @OnClick({R.id.tv_confirm, R.id.tv_cancel})
    public void onViewClicked(View view) {
        // Dismissed before the listener runs, so the dialog is already closing when confirm's
        // callback starts.
        dismissAllowingStateLoss();
        // Cancel, or confirm with no listener (as after a restore from saved state), only
        // dismisses.
        if (view.getId() == R.id.tv_confirm && builder.confirmListener != null) {
            builder.confirmListener.confirm();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_fragment_common;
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
    public int getDialogWidth() {
        return 280;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    public interface OnConfirmListener {
        void confirm();
    }

    /**
     * Serializable, so onSaveInstanceState can store it whole; each setter returns this, so calls
     * can be chained.
     */
    public static class Builder implements Serializable {
        private String title;
        private String content;
        /**
         * Like the two padding values below, this default applies when its setter is not called:
         * START gravity, 16 dp horizontal and 8 dp vertical padding.
         */
        private int contentGravity = Gravity.START;
        private int paddingHorizontal = 16;
        private int paddingVertical = 8;
        private String confirmText;
        /**
         * Stays 0 unless setConfirmColor is called, and onViewCreated treats 0 as no colour
         * change.
         */
        private int confirmColor;
        private String cancelText;
        /**
         * False by default, so cancel shows unless setSingleButton(true) is called.
         */
        private boolean singleButton;
        /**
         * Transient, so serialization skips it and it is null after the fragment is rebuilt from
         * saved state.
         */
        private transient OnConfirmListener confirmListener;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setContentGravity(int contentGravity) {
            this.contentGravity = contentGravity;
            return this;
        }

        /**
         * Both values are in dp; onViewCreated converts them to pixels before padding the content.
         */
        public Builder setContentPadding(int horizontalDp, int verticalDp) {
            this.paddingHorizontal = horizontalDp;
            this.paddingVertical = verticalDp;
            return this;
        }

        public Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        /**
         * Takes a colour resource id, which onViewCreated resolves through
         * getResources().getColor.
         */
        public Builder setConfirmColor(int colorRes) {
            this.confirmColor = colorRes;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setSingleButton(boolean singleButton) {
            this.singleButton = singleButton;
            return this;
        }

        public Builder setConfirmListener(OnConfirmListener confirmListener) {
            this.confirmListener = confirmListener;
            return this;
        }

        /**
         * The fragment keeps this same Builder instance, so setters called after build still
         * affect a later onViewCreated.
         */
        public CommonDialogFragment build() {
            return new CommonDialogFragment(this);
        }
    }
}

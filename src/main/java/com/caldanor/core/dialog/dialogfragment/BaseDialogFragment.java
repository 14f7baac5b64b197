/*
 * Base for dialog fragments whose subclass fixes the layout and the window's look through abstract
 * getters. The lifecycle drives it: onAttach keeps the context needed for dp conversion, onCreate
 * applies cancelability, onCreateView inflates and binds the views, onStart sets gravity and size,
 * and onDestroyView unbinds. Subclasses may call updateDialogHeight again later to resize.
 */
package com.caldanor.core.dialog.dialogfragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.caldanor.core.util.DensityUtils;

/**
 * A dialog whose layout, gravity, size (dp, 0 = as the layout says) and cancelability come from
 * the subclass; its views are bound with ButterKnife.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * Set in onAttach; updateDialogHeight converts dp with it, so it is only usable once the
     * fragment is attached.
     */
    protected Context mContext;
    private Unbinder unbinder;

    public abstract int getLayoutId();

    public abstract int getGravity();

    public abstract int getDialogHeight();

    public abstract int getDialogWidth();

    @Override
    public abstract boolean isCancelable();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here, before the dialog is built, so the dialog picks it up when it is created.
        setCancelable(isCancelable());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null) {
            // A window feature must be requested before content is set on the dialog, which is why
            // this happens here and not in onStart.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(getLayoutId(), container, false);
        // Bound to the inflated view; the Unbinder is kept so onDestroyView can release the
        // bindings.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is not shown as a dialog, so sizing is skipped in
        // that case.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setGravity(getGravity());
            updateDialogHeight();
        }
    }

    /**
     * Applies getDialogWidth and getDialogHeight to the window again, for a height that changed.
     * A given height is the content's whole height, so the theme's inset background leaves it no
     * padding.
     */
    public void updateDialogHeight() {
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window == null) {
            return;
        }
        // Example: a width of 300 on a 3.0-density screen gives 900 px; 0 or a negative value
        // keeps the full width.
        int width = getDialogWidth() > 0 ? (int) DensityUtils.dp2px(mContext, getDialogWidth()) : WindowManager.LayoutParams.MATCH_PARENT;
        // 0 or less wraps the content, and the decor padding is then left as the theme set it.
        int height = getDialogHeight() > 0 ? (int) DensityUtils.dp2px(mContext, getDialogHeight()) : WindowManager.LayoutParams.WRAP_CONTENT;
        if (getDialogHeight() > 0) {
            window.getDecorView().setPadding(0, 0, 0, 0);
        }
        window.setLayout(width, height);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}

/*
 * A bottom sheet of up to three text choices plus cancel, set up through a Serializable Builder
 * that the fragment keeps and writes to its saved state. onCreate restores the builder before the
 * superclass runs. onViewCreated copies the three texts onto the rows and hides empty ones. Any
 * click dismisses first, then routes by view id to the listener, if there is one.
 */
package com.caldanor.nmg.ui.dialogfragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.caldanor.core.dialog.dialogfragment.BaseDialogFragment;
import com.caldanor.core.util.StringUtil;
import com.caldanor.nmg.R;

import java.io.Serializable;

/**
 * Up to three choices above a cancel row; an item without text is hidden. A choice dismisses the
 * dialog and then calls the listener.
 */
public class BottomSelectDialogFragment extends BaseDialogFragment {
    @BindView(R.id.tv_first)
    TextView tvFirst;
    @BindView(R.id.tv_second)
    TextView tvSecond;
    @BindView(R.id.tv_third)
    TextView tvThird;
    /**
     * Must be non-null by onViewCreated: it comes from the Builder constructor or from the saved
     * state restored in onCreate.
     */
    private Builder builder;

    /**
     * For the framework, which rebuilds a shown dialog from its saved state with the builder's
     * texts; the listener does not survive that, so the buttons then only close it.
     */
    public BottomSelectDialogFragment() {
    }

    public BottomSelectDialogFragment(Builder builder) {
        this.builder = builder;
    }

    /**
     * Start of configuration; nothing appears until build() and then show() are called.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Uses one fixed tag, so every instance is added to the manager under the same name.
     */
    public void show(FragmentManager manager) {
        show(manager, "BottomSelectDialogFragment");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Restored before super.onCreate, so the field is already set when the superclass code
        // that follows runs.
        if (savedInstanceState != null) {
            builder = (Builder) savedInstanceState.getSerializable("builder");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Only the texts are written; the transient listener is dropped by serialization.
        super.onSaveInstanceState(outState);
        outState.putSerializable("builder", builder);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Parallel arrays pair each text with its row by index, so texts[0] goes to tvFirst, and
        // so on. Setting only the first and third texts shows two rows, and the hidden middle row
        // leaves no gap because GONE takes no space.
        String[] texts = {builder.firstItem, builder.secondItem, builder.thirdItem};
        TextView[] items = {tvFirst, tvSecond, tvThird};
        for (int i = 0; i < items.length; i++) {
            items[i].setText(texts[i]);
            items[i].setVisibility(StringUtil.isEmpty(texts[i]) ? View.GONE : View.VISIBLE);
        }
    }

    @OnClick({R.id.tv_first, R.id.tv_second, R.id.tv_third, R.id.tv_cancel})
    public void onViewClicked(View view) {
        // The dialog is closing before any callback runs. The state-loss variant avoids the
        // exception a plain dismiss throws once the host's state has been saved.
        dismissAllowingStateLoss();
        // Null after a restore from saved state, since the listener is transient; the click then
        // only closes the dialog.
        if (builder.listener == null) {
            return;
        }
        // Cancel matches none of these branches, so it only dismisses.
        if (view.getId() == R.id.tv_first) {
            builder.listener.onFirstItemClick();
        } else if (view.getId() == R.id.tv_second) {
            builder.listener.onSecondItemClick();
        } else if (view.getId() == R.id.tv_third) {
            builder.listener.onThirdItemClick();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_fragment_bottom_select;
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public int getDialogHeight() {
        return 0;
    }

    @Override
    public int getDialogWidth() {
        return 0;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    /**
     * All three callbacks must be implemented; a row whose text is empty is hidden, so its
     * callback cannot be reached through that row.
     */
    public interface Listener {
        void onFirstItemClick();

        void onSecondItemClick();

        void onThirdItemClick();
    }

    /**
     * Serializable, so it fits in the saved-state bundle; each setter returns this, so calls can
     * be chained.
     */
    public static class Builder implements Serializable {
        private String firstItem;
        private String secondItem;
        private String thirdItem;
        /**
         * Transient, so serialization skips it and it comes back null after the fragment is
         * restored.
         */
        private transient Listener listener;

        public Builder setFirstItem(String firstItem) {
            this.firstItem = firstItem;
            return this;
        }

        public Builder setSecondItem(String secondItem) {
            this.secondItem = secondItem;
            return this;
        }

        public Builder setThirdItem(String thirdItem) {
            this.thirdItem = thirdItem;
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The fragment keeps this same Builder instance, so setters called after build still
         * change what a later onViewCreated shows.
         */
        public BottomSelectDialogFragment build() {
            return new BottomSelectDialogFragment(this);
        }
    }
}

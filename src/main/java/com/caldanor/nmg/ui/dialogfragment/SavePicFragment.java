/*
 * Bottom dialog that works in two modes chosen through SavePicBuilder. In mode 0 it offers camera
 * and album pickers to a MyInfoActivity host. In mode 1 it loads the image at imageUrl on a
 * background thread, tries to read a QR code from it, and offers to open the decoded text, save
 * the bitmap to the gallery, or close. Each permission-gated choice stores its action in
 * pendingAction before asking the host activity for permissions, and the grant and deny callbacks
 * branch on that field, so it must be set before checkPermissions is called. mode and imageUrl
 * survive a rebuild through the saved state, while the decoded text and bitmap are worked out
 * again.
 */
package com.caldanor.nmg.ui.dialogfragment;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.caldanor.core.base.QuickActivity;
import com.caldanor.core.dialog.dialogfragment.BaseDialogFragment;
import com.caldanor.core.permission.EasyPermissions;
import com.caldanor.core.util.CaldanorNetUtil;
import com.caldanor.core.util.FragmentUtil;
import com.caldanor.core.util.BitmapUtil;
import com.caldanor.core.util.StringUtil;
import com.caldanor.core.util.ToastUtil;
import com.caldanor.core.util.PhotoUtils;
import com.caldanor.nmg.R;
import com.caldanor.nmg.base.BaseActivity;
import com.caldanor.nmg.ui.activity.MyInfoActivity;
import com.caldanor.nmg.ui.activity.WebBrowserActivity;
import com.caldanor.nmg.ui.activity.WebViewActivity;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class SavePicFragment extends BaseDialogFragment implements QuickActivity.PermissionCallbacks {

    @BindView(R.id.tv_take_photos)
    TextView takePhotosTv;
    @BindView(R.id.tv_album_choice)
    TextView albumChoiceTv;
    @BindView(R.id.tv_btn_3)
    TextView btn3;
    @BindView(R.id.divider_line_top)
    ImageView dividerLineTop;
    @BindView(R.id.divider_line_3)
    ImageView dividerLine3;
    @BindView(R.id.tv_cancel)
    public TextView cancelTv;
    /**
     * Action awaiting a permission result: 1000 opens the camera, 1001 opens the album, 1002 saves
     * the loaded bitmap. It is read by onPermissionsGranted and onPermissionsDenied.
     */
    private int pendingAction;
    /**
     * 0 for picking a photo, 1 for acting on the QR image; any other value gives height 138 and
     * leaves the take-photo and album buttons without their mode-specific actions.
     */
    private int mode;
    /**
     * Set by the background load in onViewCreated, read by saveBitmapToAlbum, and cleared in
     * onDestroyView.
     */
    private Bitmap qrBitmap = null;
    private String imageUrl;
    /**
     * Text decoded from qrBitmap. While it is null or empty, the recognise and share rows stay
     * hidden and the shorter height is used.
     */
    private String resultText;
    /**
     * Created without a Looper argument, so it runs on the thread that constructs the fragment,
     * normally the main thread. The background task posts 0 when a code was decoded and 1
     * otherwise, and only 0 changes the view.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (takePhotosTv != null) {
                    takePhotosTv.setVisibility(View.VISIBLE);
                }
                if (dividerLineTop != null) {
                    dividerLineTop.setVisibility(View.VISIBLE);
                }
                if (btn3 != null) {
                    btn3.setVisibility(View.VISIBLE);
                }
                if (dividerLine3 != null) {
                    dividerLine3.setVisibility(View.VISIBLE);
                }
                // Shows the dialog at its taller size; getDialogHeight now returns 184 because
                // resultText is non-empty.
                updateDialogHeight();
            }
        }
    };

    /** For the framework, which rebuilds a shown dialog from its saved state. */
    public SavePicFragment() {
    }

    /**
     * Copies the builder's type and URL, which are the two values onSaveInstanceState keeps.
     */
    public SavePicFragment(SavePicBuilder builder) {
        this.mode = builder.type;
        this.imageUrl = builder.imageUrl;
    }

    public static SavePicBuilder newBuilder(int mode) {
        return new SavePicBuilder(mode);
    }

    private void saveBitmapToAlbum() {
        // The millisecond timestamp makes each save's file name differ, unless two saves fall in
        // the same millisecond.
        String fileName = "ihealthy_nmg_export_img_" + System.currentTimeMillis();
        BitmapUtil.saveBitmapToGallery(mContext, qrBitmap, fileName + ".png", true);
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public int getDialogHeight() {
        // Mode 1 hides the recognise and share rows until text is decoded, so it uses 92 before
        // decoding and 184 after; other modes use 138.
        if (mode == 1) {
            if (StringUtil.isEmpty(resultText)) {
                return 92;
            }
            return 184;
        }
        return 138;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_save_pic_dialog;
    }

    @Override
    public int getDialogWidth() {
        return 0;
    }


    @Override
    public boolean isCancelable() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Restores the builder values before super.onCreate, because a rebuilt fragment comes
        // through the no-argument constructor with mode 0 and a null URL.
        if (savedInstanceState != null) {
            mode = savedInstanceState.getInt("mode");
            imageUrl = savedInstanceState.getString("imageUrl");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mode", mode);
        outState.putString("imageUrl", imageUrl);
    }


    public void openAlbum() {
        // Does nothing unless the dialog's context is a BaseActivity.
        if (mContext instanceof BaseActivity) {
            PhotoUtils.openAlbum((BaseActivity) mContext, 1);
        }
    }

    public void openCamera() {
        if (mContext instanceof BaseActivity) {
            PhotoUtils.openCamera((BaseActivity) mContext, 0);
        }
    }

    /**
     * Shows nothing when the context is not a BaseActivity.
     */
    public synchronized void showIfActivity(Context context) {
        if (context instanceof BaseActivity) {
            show(((BaseActivity) context).getSupportFragmentManager(), "SavePicFragment");
        }
    }

    @Override
    public void onPermissionsDenied(List<String> permissions, List<String> deniedPermissions, Boolean goSystemSetting) {
        // goSystemSetting selects wording that points the user to system settings instead of a
        // plain disabled notice. In both cases the message depends on pendingAction, and the
        // dialog closes afterwards.
        if (goSystemSetting) {
            int size;
            switch (pendingAction) {
                case 1000:
                    // The camera action asked for two permissions. A single entry names which one,
                    // two entries get the combined message, and any other size shows nothing.
                    size = permissions.size();
                    if (size == 1) {
                        if (permissions.contains(Manifest.permission.CAMERA)) {
                            ToastUtil.showToast("摄像头权限未开启，请前往系统设置中开启摄像头权限", false);
                        } else if (permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            ToastUtil.showToast("存储权限未开启，请前往系统设置中开启存储权限", false);
                        }
                    } else if (size == 2) {
                        ToastUtil.showToast("摄像头、存储权限未开启，请前往系统设置中开启摄像头、存储权限", false);
                    }
                    break;
                case 1001:
                case 1002:
                    ToastUtil.showToast("存储权限未开启，请前往系统设置中开启存储权限", false);
                    break;
            }
        } else {
            switch (pendingAction) {
                case 1000:
                    int size = permissions.size();
                    if (size == 1) {
                        if (permissions.contains(Manifest.permission.CAMERA)) {
                            ToastUtil.showToast("摄像头权限 被禁用", false);
                        } else if (permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            ToastUtil.showToast("存储权限 被禁用", false);
                        }
                    } else if (size == 2) {
                        ToastUtil.showToast("摄像头、存储权限 被禁用", false);
                    }
                    break;
                case 1001:
                    ToastUtil.showToast("存储权限 被禁用", false);
                    break;
                case 1002:
                    ToastUtil.showToast("保存图片失败，存储权限 被禁用", false);
                    break;
            }
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        // Reset so a recreated view starts with the rows hidden and the 92 height until decoding
        // runs again. Removing queued messages stops a late 0 from reaching the handler.
        resultText = "";
        qrBitmap = null;
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    @OnClick({R.id.tv_take_photos, R.id.tv_album_choice, R.id.tv_btn_3, R.id.tv_cancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_take_photos:
                // The dialog closes before the permission check. Because this is still passed as
                // the callback, onPermissionsGranted can open the camera afterwards.
                dismissAllowingStateLoss();
                if (mode == 0) {
                    // Only a MyInfoActivity host gets the camera flow; from any other context the
                    // tap just closes the dialog.
                    if (mContext instanceof MyInfoActivity) {
                        pendingAction = 1000;
                        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        ((MyInfoActivity) mContext).checkPermissions(1, 2000, perms, this);
                    }
                } else if (mode == 1) {
                    if (!CaldanorNetUtil.isNetworkAvailable(mContext)) {
                        ToastUtil.showToast(R.string.network_error, false);
                        return;
                    }
                    // Copied to a local so the emptiness check and the start call see the same
                    // value, even if the background task writes resultText in between.
                    String text = resultText;
                    if (StringUtil.isEmpty(text)) {
                        ToastUtil.showToast("识别失败", false);
                        return;
                    }

                    WebViewActivity.start(mContext, "识别结果", text);
                }
                break;
            case R.id.tv_album_choice:
                // The album path does not dismiss first; the permission callbacks close the dialog
                // instead. In mode 1 this keeps qrBitmap alive until saveBitmapToAlbum runs,
                // because onDestroyView clears it.
                if (mode == 0) {
                    if (mContext instanceof MyInfoActivity) {
                        pendingAction = 1001;
                        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        ((MyInfoActivity) mContext).checkPermissions(1, 2000, perms, this);
                    }
                } else if (mode == 1) {
                    if (mContext instanceof WebBrowserActivity) {
                        pendingAction = 1002;
                        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        ((WebBrowserActivity) mContext).checkPermissions(1, 2000, perms, this);
                    }
                }
                break;
            // The third row only closes the dialog.
            case R.id.tv_btn_3:
                dismissAllowingStateLoss();
                break;
            case R.id.tv_cancel:
                dismissAllowingStateLoss();
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Mode 1 relabels the rows and keeps the recognise and share rows hidden until decoding
        // succeeds.
        if (mode == 1) {
            albumChoiceTv.setText("保存到相册");
            takePhotosTv.setText("识别二维码");
            btn3.setText("分享二维码");
            if (StringUtil.isEmpty(resultText)) {
                takePhotosTv.setVisibility(View.GONE);
                dividerLineTop.setVisibility(View.GONE);
                btn3.setVisibility(View.GONE);
                dividerLine3.setVisibility(View.GONE);
            }
            // Glide's submit(...).get() blocks, so the load and decode run off the main thread,
            // and results reach the view only through uiHandler.
            FragmentUtil.runInBackground(() -> {
                try {
                    // Requests the image at 480 by 480; a failed load shows up as
                    // ExecutionException.
                    qrBitmap = Glide.with(mContext).asBitmap().load(imageUrl).submit(480, 480).get();
                    if (qrBitmap == null) {
                        return;
                    }
                    resultText = BitmapUtil.decodeQrCode(qrBitmap);
                    if (!StringUtil.isEmpty(resultText)) {
                        uiHandler.sendEmptyMessage(0);
                    } else {
                        uiHandler.sendEmptyMessage(1);
                    }
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    uiHandler.sendEmptyMessage(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    uiHandler.sendEmptyMessage(1);
                }
            });
        }
    }

    @Override
    public void onPermissionRationale(int rationaleCode, EasyPermissions.RationaleCallback callback) {
        // Proceeds only for rationale code 1, the first argument onViewClicked passes to
        // checkPermissions. Other codes, or a null callback, get no call to proceed.
        if (rationaleCode == 1 && callback != null) {
            callback.proceed();
        }
    }

    @Override
    public void onPermissionsGranted(List<String> perms) {
        // Dispatches on the action saved before the request. An unset pendingAction of 0 matches
        // no case, so the dialog only dismisses.
        switch (pendingAction) {
            case 1000:
                openCamera();
                break;
            case 1001:
                openAlbum();
                break;
            case 1002:
                saveBitmapToAlbum();
                break;
        }
        dismissAllowingStateLoss();
    }

    /**
     * Collects the mode and image URL; build passes the builder to the constructor, which copies
     * both.
     */
    public static class SavePicBuilder {
        private String imageUrl;
        private int type;

        public SavePicBuilder(int type) {
            this.type = type;
        }

        public SavePicFragment build() {
            return new SavePicFragment(this);
        }

        public SavePicBuilder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }
    }
}

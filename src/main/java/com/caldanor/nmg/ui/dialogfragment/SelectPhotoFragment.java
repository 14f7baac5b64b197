/*
 * Bottom dialog offering camera, album or cancel to any BaseActivity host. Each choice closes the
 * dialog first. On Android M and later it opens the camera or album directly if the needed
 * permission is held, and otherwise asks for it; below M it opens directly. Requests go through
 * ActivityCompat on the host activity, so their result is delivered to that activity's
 * onRequestPermissionsResult.
 */
package com.caldanor.nmg.ui.dialogfragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.Gravity;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import butterknife.OnClick;

import com.caldanor.core.dialog.dialogfragment.BaseDialogFragment;
import com.caldanor.core.permission.EasyPermissions;
import com.caldanor.core.util.PhotoUtils;
import com.caldanor.nmg.R;
import com.caldanor.nmg.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

//打开相机、相册选择
public class SelectPhotoFragment extends BaseDialogFragment implements EasyPermissions.PermissionCallbacks{

    public static SelectPhotoFragment newInstance() {
        return new SelectPhotoFragment();
    }

    public synchronized void showDialog(FragmentManager manager) {
        show(manager, "BottomSelectDialogFragment");
    }
    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public int getDialogHeight() {
        return 138;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_select_photo_dialog;
    }

    @Override
    public int getDialogWidth() {
        return 0;
    }


    @Override
    public boolean isCancelable() {
        return true;
    }


    @OnClick({R.id.tv_take_photos, R.id.tv_cancel, R.id.tv_album_choice})
    public void onViewClicked(View view) {
        // A fresh list is made for each tap, so it holds at most the one missing permission.
        List<String> permission_list = new ArrayList<>();
        switch (view.getId()) {
            case R.id.tv_take_photos://拍照
                // The dialog closes before the permission request, which is made on the host
                // activity and does not depend on the dialog staying open.
                dismissAllowingStateLoss();
                if (mContext instanceof BaseActivity) {
                    // Below M, runtime permissions are granted at install, so the camera opens
                    // without a check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            PhotoUtils.openCamera((BaseActivity) mContext, 0);
                        } else {
                            permission_list.add(Manifest.permission.CAMERA);
                        }
                        //        权限检查
                        if (permission_list.size() != 0) {

                            String[] permissions_take_photos = new String[permission_list.size()];
                            permission_list.toArray(permissions_take_photos);
                            // Request code 1001 is the camera request. The camera is opened here
                            // only when the permission was already held, never after a request.
                            ActivityCompat.requestPermissions((BaseActivity) mContext, permissions_take_photos, 1001);
                        }
                    } else {
                        PhotoUtils.openCamera((BaseActivity) mContext, 0);
                    }
                }
                break;
            case R.id.tv_album_choice://相册中选择
                dismissAllowingStateLoss();
                if (mContext instanceof BaseActivity) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            PhotoUtils.openAlbum((BaseActivity) mContext, 1);
                        } else {
                            permission_list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                        if (permission_list.size() != 0) {
                            String[] permissions_sup_avatar = new String[permission_list.size()];
                            permission_list.toArray(permissions_sup_avatar);
                            // Album requests use code 1000 and WRITE_EXTERNAL_STORAGE.
                            ActivityCompat.requestPermissions((BaseActivity) mContext, permissions_sup_avatar, 1000);
                        }
                    } else {
                        PhotoUtils.openAlbum((BaseActivity) mContext, 1);
                    }
                }
                break;

            case R.id.tv_cancel:
                dismissAllowingStateLoss();
                break;
        }
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }
}

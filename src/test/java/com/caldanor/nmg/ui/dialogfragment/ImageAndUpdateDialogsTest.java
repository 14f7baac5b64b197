/*
 * Robolectric tests that drive three dialog fragments inside real activities: SavePicFragment as a
 * camera or album picker (mode 0) and as a long-press menu for a web image (mode 1),
 * ShareQrCodeFragment, and VersionUpdateDialogFragment. Each test shows a fragment through show(),
 * which idles the main looper so that the dialog and its view exist before view() looks anything
 * up. png() writes a QR bitmap to the cache directory and returns its file URL, which is fed to
 * the fragments directly or loaded by WebBrowserActivity. longPress() imitates the WebView image
 * hit test that makes the browser open SavePicFragment. NATIVE graphics mode runs real Android
 * graphics, so the bitmaps keep pixels that can be compressed and decoded back.
 */
package com.caldanor.nmg.ui.dialogfragment;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.caldanor.core.util.BitmapUtil;
import com.caldanor.nmg.Harness;
import com.caldanor.nmg.R;
import com.caldanor.nmg.ui.activity.MyInfoActivity;
import com.caldanor.nmg.ui.activity.WebBrowserActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** SavePicFragment (both modes), ShareQrCodeFragment and VersionUpdateDialogFragment. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageAndUpdateDialogsTest {
    /**
     * The shared application whose shadow holds granted permissions, content-resolver inserts,
     * started activities and network state for every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void modeZeroOpensCameraOrAlbumOrSaysWhatWasDenied() {
        MyInfoActivity a = Robolectric.setupActivity(MyInfoActivity.class);
        String[] both = {CAMERA, WRITE_EXTERNAL_STORAGE};
        // With both permissions granted, each click below goes straight to its intent instead of a
        // permission request.
        shadowOf(app).grantPermissions(both);
        SavePicFragment f = show(a, SavePicFragment.newBuilder(0).build());
        // Mode 0 and SelectPhotoFragment must both give a 138-pixel window with a whole 46-pixel
        // cancel row.
        fits(f, 138);
        fits(show(a, SelectPhotoFragment.newInstance()), 138);
        Harness.click(view(f, R.id.tv_take_photos));
        // Taking a photo starts the camera for result with request code 0, and the album pick
        // below uses code 1.
        IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(0, camera.requestCode);
        // A freshly shown fragment is used for the album click.
        Harness.click(view(show(a, SavePicFragment.newBuilder(0).build()), R.id.tv_album_choice));
        IntentForResult album = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        assertEquals(1, album.requestCode);

        // Once denied, the click asks for permissions with request code 2000, and the test
        // delivers the result itself; -1 is PERMISSION_DENIED and 0 is PERMISSION_GRANTED.
        shadowOf(app).denyPermissions(both);
        Harness.click(view(show(a, SavePicFragment.newBuilder(0).build()), R.id.tv_take_photos));
        a.onRequestPermissionsResult(2000, both, new int[] {-1, -1});
        // With no rationale for either permission, the toast names both and points to system
        // settings.
        assertEquals("摄像头、存储权限未开启，请前往系统设置中开启摄像头、存储权限", ShadowToast.getTextOfLatestToast());
        // With a rationale for CAMERA and the result {-1, 0} (camera denied, storage granted),
        // only the camera is reported.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        a = Robolectric.setupActivity(MyInfoActivity.class); // one request at a time per activity
        Harness.click(view(show(a, SavePicFragment.newBuilder(0).build()), R.id.tv_take_photos));
        a.onRequestPermissionsResult(2000, both, new int[] {-1, 0});
        assertEquals("摄像头权限 被禁用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void modeOneSavesTheImageAndReadsItsQrCode() throws Exception {
        // A QR code encoding this URL; the browser loads the PNG file itself as its page.
        String qrUrl = png("https://nmg.example/venue/1");
        WebBrowserActivity b = browser(qrUrl);
        // png(null) gives an all-white image with no code, so decoding it finds nothing.
        SavePicFragment blank = longPress(browser(png(null))), qr = longPress(b);
        // The share row turns visible only after the image has been decoded in the background,
        // hence the wait.
        Harness.await(() -> view(qr, R.id.tv_take_photos).getVisibility() == View.VISIBLE);
        assertEquals("分享二维码", ((TextView) view(qr, R.id.tv_btn_3)).getText());
        // 184, 138 and 92 are 4, 3 and 2 times the 46-pixel cancel row, for the QR, mode 0 and
        // blank menus.
        fits(qr, 184);
        // With storage granted, the save row writes at once, which shows as a toast and a single
        // content-resolver insert.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        Harness.click(view(qr, R.id.tv_album_choice));
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(app.getContentResolver()).getInsertStatements().size());

        // Each long press opens a new fragment, which decodes the image again before its share row
        // appears.
        SavePicFragment again = longPress(b);
        Harness.await(() -> view(again, R.id.tv_take_photos).getVisibility() == View.VISIBLE);
        Harness.click(view(again, R.id.tv_take_photos));
        // Sharing starts an activity that carries the decoded text in the "text" extra.
        assertEquals("https://nmg.example/venue/1", shadowOf(app).getNextStartedActivity().getStringExtra("text"));
        assertEquals(View.GONE, view(blank, R.id.tv_take_photos).getVisibility());
        fits(blank, 92);

        // With no active network, sharing shows network_error.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Harness.click(view(longPress(b), R.id.tv_take_photos));
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareQrCodeShowsTheImageCentredAndStays() throws Exception {
        ShareQrCodeFragment f = show(Robolectric.setupActivity(MyInfoActivity.class), ShareQrCodeFragment.newInstance(png("venue-7")));
        ImageView iv = (ImageView) view(f, R.id.iv_qrcode);
        // The image is set asynchronously, so the drawable is null until loading ends.
        Harness.await(() -> iv.getDrawable() != null);
        // Decoding the shown bitmap proves that the fragment displays the very image it was given.
        assertEquals("venue-7", BitmapUtil.decodeQrCode(((BitmapDrawable) iv.getDrawable()).getBitmap()));
        assertEquals(Gravity.CENTER, f.getDialog().getWindow().getAttributes().gravity);
        assertFalse(shadowOf(f.getDialog()).isCancelable());
    }

    @Test
    public void versionUpdateShowsTheBuilderTextsAndClosesBeforeTheListener() {
        MyInfoActivity a = Robolectric.setupActivity(MyInfoActivity.class);
        // A one-element array lets the listener lambda reach the fragment before the builder has
        // returned it.
        VersionUpdateDialogFragment[] f = new VersionUpdateDialogFragment[1];
        // This starts as true, so the assertion below also fails if the listener never runs.
        boolean[] showingAtConfirm = {true};
        f[0] = VersionUpdateDialogFragment.newBuilder().setTitle("新版本 2.0").setContent("修复登录问题")
                .setListener(() -> showingAtConfirm[0] = f[0].getDialog().isShowing()).build();
        f[0].showIfActivity(a);
        // showIfActivity commits the fragment asynchronously, so the looper is idled before views
        // are read.
        shadowOf(getMainLooper()).idle();
        assertEquals("新版本 2.0", ((TextView) view(f[0], R.id.dialog_title)).getText());
        assertEquals("修复登录问题", ((TextView) view(f[0], R.id.dialog_content)).getText());
        assertTrue(shadowOf(f[0].getDialog()).isCancelable());
        Harness.click(view(f[0], R.id.dialog_confirm_btn));
        // The dialog had already stopped showing when the confirm listener ran.
        assertFalse(showingAtConfirm[0]);

        // An empty title and no content fall back to the default texts, and a forced update hides
        // cancel and cannot be cancelled.
        VersionUpdateDialogFragment forced = VersionUpdateDialogFragment.newBuilder().setTitle("").setForceUpdate(true).build();
        forced.showIfActivity(a);
        shadowOf(getMainLooper()).idle();
        assertEquals("发现新版本", ((TextView) view(forced, R.id.dialog_title)).getText());
        assertEquals("新版本已发布，请更新后使用。", ((TextView) view(forced, R.id.dialog_content)).getText());
        assertEquals(View.GONE, view(forced, R.id.dialog_cancel_btn).getVisibility());
        assertFalse(shadowOf(forced.getDialog()).isCancelable());
    }

    @Test
    public void shownDialogsComeBackWhenTheActivityIsRecreated() throws Exception {
        ActivityController<MyInfoActivity> c = Robolectric.buildActivity(MyInfoActivity.class).setup();
        // Mode 1 is given its image URL directly instead of through a long press.
        show(c.get(), SavePicFragment.newBuilder(1).setImageUrl(png("venue-8")).build());
        show(c.get(), ShareQrCodeFragment.newInstance(png("venue-7")));
        VersionUpdateDialogFragment.newBuilder().setForceUpdate(true).build().showIfActivity(c.get());
        CommonDialogFragment.builder().setContent("设置安全口令？").build().show(c.get());
        BottomSelectDialogFragment.builder().setFirstItem("拍照").build().show(c.get().getSupportFragmentManager());
        // recreate() returns a new activity instance, and each of the five dialogs must be found
        // again in its fragment manager with the same arguments.
        MyInfoActivity a = c.recreate().get();
        shadowOf(getMainLooper()).idle();
        // The restored SavePicFragment decodes its image again, so its share row reappears.
        Harness.await(() -> view(Harness.fragment(a, SavePicFragment.class), R.id.tv_take_photos).getVisibility() == View.VISIBLE);
        ImageView iv = (ImageView) view(Harness.fragment(a, ShareQrCodeFragment.class), R.id.iv_qrcode);
        Harness.await(() -> iv.getDrawable() != null);
        assertEquals(View.GONE, view(Harness.fragment(a, VersionUpdateDialogFragment.class), R.id.dialog_cancel_btn).getVisibility());
        assertEquals("设置安全口令？", ((TextView) view(Harness.fragment(a, CommonDialogFragment.class), R.id.tv_content)).getText());
        assertEquals("拍照", ((TextView) view(Harness.fragment(a, BottomSelectDialogFragment.class), R.id.tv_first)).getText());
    }

    private static <T extends DialogFragment> T show(MyInfoActivity a, T f) {
        // No tag is given; lookups go through the instance or by type.
        f.show(a.getSupportFragmentManager(), null);
        shadowOf(getMainLooper()).idle();
        return f;
    }

    /** The window is height tall and its 取消 row shows whole in it. */
    private static void fits(DialogFragment f, int height) {
        Rect shown = new Rect();
        // The decor view height is in pixels after layout.
        assertEquals(height, f.getDialog().getWindow().getDecorView().getHeight());
        // getGlobalVisibleRect returns false when the row is clipped away completely.
        assertTrue(view(f, R.id.tv_cancel).getGlobalVisibleRect(shown));
        // A visible height of 46 means the row is not partly cut off by the window.
        assertEquals(46, shown.height());
    }

    private static View view(DialogFragment f, int id) {
        // Views are looked up in the fragment's content view, not in the dialog window.
        return f.getView().findViewById(id);
    }

    private WebBrowserActivity browser(String url) {
        Intent intent = new Intent(app, WebBrowserActivity.class).putExtra("url", url).putExtra("title", "图片").putExtra("enableTitle", true);
        return Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get();
    }

    /** A long press on the page's image offers SavePicFragment for it, as the app does. */
    private static SavePicFragment longPress(WebBrowserActivity b) {
        WebView web = b.findViewById(R.id.web_view);
        // The hit test claims an image under the finger whose URL is the page the browser loaded,
        // which is the PNG file.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, shadowOf(web).getLastLoadedUrl()));
        // This calls the long-click listener that the activity registered on its WebView.
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        shadowOf(getMainLooper()).idle();
        // Returns null when no SavePicFragment was shown under this tag.
        return (SavePicFragment) b.getSupportFragmentManager().findFragmentByTag("SavePicFragment");
    }

    /** The file:// URL of a PNG of text as a QR code, blank for null. */
    private String png(String text) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // new BitMatrix(200) has every bit clear, so a null text leaves all 200×200 pixels white.
        BitMatrix matrix = text == null ? new BitMatrix(200) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // Files are named by the text's hash code, so the same text rewrites the same file.
        File file = new File(app.getCacheDir(), text == null ? "blank.png" : text.hashCode() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "file://" + file.getPath();
    }
}

/*
 * Drives MyInfoActivity, the profile screen, under Robolectric against a StubBackend. open()
 * registers a user with a fixed profile, logs that user in through Harness and builds the
 * activity. Each test works a row, dialog or fragment, then checks the backend User record, the
 * values stored through SpUtil and the EventBus codes onEvent collects. Two tests need no activity
 * and call convertGender and IdCardUtils directly. When open() runs twice in one test, the second
 * call replaces user, ctl and a.
 */
package com.caldanor.nmg.ui.activity;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.caldanor.backend.StubBackend;
import com.caldanor.core.event.EventMessage;
import com.caldanor.core.util.PhotoUtils;
import com.caldanor.core.util.SpUtil;
import com.caldanor.nmg.Harness;
import com.caldanor.nmg.R;
import com.caldanor.nmg.ui.dialogfragment.SelectPhotoFragment;
import com.caldanor.nmg.ui.fragment.ChangeNickNameFragment;
import com.caldanor.nmg.util.IdCardUtils;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyInfoActivityTest {
    /**
     * The ID-card tests assert that this number yields 男 and 1990-01-02. The verified user also
     * gets a stored birthday of 1991-05-06, which lets the tests tell a stored value from a
     * derived one.
     */
    private static final String ID = "150402199001021234";
    private StubBackend backend;
    private StubBackend.User user;
    private ActivityController<MyInfoActivity> ctl;
    private MyInfoActivity a;
    private final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onEvent(EventMessage<?> e) {
        events.add(e.getCode());
    }

    @Before
    public void setUp() throws Exception {
        backend = Harness.startBackend();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        backend.stop();
    }

    /** A verified user has a real name, an ID card and a birthday; the other is FEMALE. */
    private void open(String mobile, boolean verified) {
        // The address is stored with dashes between its parts. The screen is expected to show it
        // with the dashes removed.
        StubBackend.User u = backend.addUser(mobile, "123456");
        u.nickName = "小明";
        u.address = "内蒙古自治区-赤峰市-松山区";
        if (verified) {
            u.realName = "张三";
            u.idCard = ID;
            u.birthDay = "1991-05-06";
        } else {
            // The unverified user has no real name, ID card or birthday, and its gender is stored
            // as FEMALE, which the screen shows as 女.
            u.gender = "FEMALE";
        }
        // Login comes before the activity is built, so the screen reads the logged-in profile when
        // it is created.
        user = Harness.login(backend, mobile);
        ctl = Robolectric.buildActivity(MyInfoActivity.class).setup();
        a = ctl.get();
    }

    private View v(int id) {
        return a.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    @Test
    public void showsProfileAndLocksVerifiedRows() {
        open("12345678901", true);
        // The account is masked to its first three and last four digits: 12345678901 becomes
        // 123****8901.
        assertEquals("123****8901", text(R.id.tv_account));
        assertEquals("小明", text(R.id.tv_nick_name));
        assertEquals("内蒙古自治区赤峰市松山区", text(R.id.tv_address));
        assertEquals("张三", text(R.id.tv_real_name));
        assertTrue(v(R.id.tv_real_auth).isShown());
        // The verified user has no stored gender, yet 男 is shown, which matches what IdCardUtils
        // returns for ID. The birthday, however, shows the stored 1991-05-06 rather than the ID's
        // 1990-01-02.
        assertEquals("男", text(R.id.tv_gender));
        assertEquals("1991-05-06", text(R.id.tv_birthday));
        // For a verified user, the gender and birthday rows are disabled and their arrows hidden.
        assertFalse(v(R.id.ll_gender).isEnabled() || v(R.id.ll_birthday).isEnabled());
        assertFalse(v(R.id.iv_gender_arrow).isShown() || v(R.id.iv_birthday_arrow).isShown());

        open("13800000000", false);
        assertEquals("女", text(R.id.tv_gender));
        // Concatenating the two texts asserts that both are empty in one check.
        assertEquals("", text(R.id.tv_real_name) + text(R.id.tv_birthday));
        assertFalse(v(R.id.tv_real_auth).isShown());
        assertTrue(v(R.id.ll_gender).isEnabled() && v(R.id.ll_birthday).isEnabled());
        assertTrue(v(R.id.iv_gender_arrow).isShown() && v(R.id.iv_birthday_arrow).isShown());
    }

    /**
     * Opens the photo choice through the header row and clicks an option. It returns the intent
     * that click started.
     */
    private Intent choose(int id) {
        Harness.click(v(R.id.ll_header_portrait));
        Harness.click(Harness.fragment(a, SelectPhotoFragment.class).getView().findViewById(id));
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void avatarIsTakenOrPickedCroppedAndUploaded() throws Exception {
        open("13800000000", false);
        // Before any permission is granted, feeding back a cancelled result leaves a request for
        // the matching permission: CAMERA for the camera option, WRITE_EXTERNAL_STORAGE for the
        // album.
        shadowOf(a).receiveResult(choose(R.id.tv_take_photos), Activity.RESULT_CANCELED, null);
        assertEquals(CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(a).receiveResult(choose(R.id.tv_album_choice), Activity.RESULT_CANCELED, null);
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);

        Intent camera = choose(R.id.tv_take_photos);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        // A successful camera result with no data starts a crop on the captured image URI.
        assertEquals(PhotoUtils.getCapturedImageUri(a), shadowOf(a).getNextStartedActivity().getData());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The album result carries the picked URI, and the crop intent that follows uses it as its
        // data.
        shadowOf(a).receiveResult(choose(R.id.tv_album_choice), Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals(picked, crop.getData());
        // Writes the decoded bytes to the crop output path, so a file exists when the crop result
        // arrives and is uploaded.
        Files.write(Paths.get(PhotoUtils.getCropImagePath()), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII="));
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
        // Code 11 marks that the upload finished. After it, the new image path on the backend must
        // sit under its files/ URL and also be stored under userheadportrait.
        Harness.await(() -> events.contains(11));
        assertTrue(user.imagePath.startsWith(backend.baseUrl() + "files/"));
        assertEquals(user.imagePath, SpUtil.get("userheadportrait", ""));
    }

    @Test
    public void nicknameIsEditedAndSaved() throws Exception {
        open("13800000000", false);
        Harness.click(v(R.id.ll_nick_name));
        // ChangeNickNameFragment opens prefilled with the current nickname.
        assertEquals("小明", text(R.id.et_nick_name));
        ((EditText) v(R.id.et_nick_name)).setText("大明");
        Harness.click(v(R.id.tv_save));
        // Saving posts code 18. The new name must then reach the backend, the row, the stored
        // value, and the fragment must be removed.
        Harness.await(() -> events.contains(18));
        assertEquals("大明", user.nickName);
        assertEquals("大明", text(R.id.tv_nick_name));
        assertEquals("大明", SpUtil.get("usernickname", ""));
        assertNull(Harness.fragment(a, ChangeNickNameFragment.class));
    }

    @Test
    public void genderIsPickedAndKeptAfterResume() throws Exception {
        open("13800000000", false);
        Harness.click(v(R.id.ll_gender));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Harness.await(() -> text(R.id.tv_gender).equals("男"));
        assertEquals("MALE", user.gender);
        // A pause and resume must not revert the shown gender.
        ctl.pause().resume();
        assertEquals("男", text(R.id.tv_gender));
    }

    @Test
    public void birthdayIsPickedAndSaved() throws Exception {
        open("13800000000", false);
        Harness.click(v(R.id.ll_birthday));
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, so 0 gives January and the saved text is 1990-01-02.
        dialog.updateDate(1990, 0, 2);
        dialog.getButton(BUTTON_POSITIVE).performClick();
        Harness.await(() -> text(R.id.tv_birthday).equals("1990-01-02"));
        assertEquals("1990-01-02", user.birthDay);
        assertEquals("1990-01-02", SpUtil.get("userbirthday", ""));
        ctl.pause().resume();
        assertEquals("1990-01-02", text(R.id.tv_birthday));
    }

    /**
     * Each call opens a new address dialog. It walks the dialog's view tree breadth-first by
     * appending children to the list while indexing through it. Only NumberPickers are kept, in
     * tree order, and the third is returned, the one this test uses as the district column.
     */
    private NumberPicker district() {
        Harness.click(v(R.id.ll_address));
        List<View> views = new ArrayList<>();
        views.add(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            for (int j = 0; views.get(i) instanceof ViewGroup && j < ((ViewGroup) views.get(i)).getChildCount(); j++) {
                views.add(((ViewGroup) views.get(i)).getChildAt(j));
            }
        }
        views.removeIf(view -> !(view instanceof NumberPicker));
        return (NumberPicker) views.get(2);
    }

    @Test
    public void addressIsPickedSavedAndReopened() throws Exception {
        open("13800000000", false);
        NumberPicker district = district();
        // The dialog starts on the district from the saved address.
        assertEquals("松山区", district.getDisplayedValues()[district.getValue()]);
        // Index 3 is the district the following assertions expect, shown as 宁城县.
        district.setValue(3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        Harness.await(() -> text(R.id.tv_address).equals("内蒙古自治区赤峰市宁城县"));
        assertEquals("内蒙古自治区-赤峰市-宁城县", user.address);
        assertEquals(user.address, SpUtil.get("useraddress", ""));
        // Reopening the dialog preselects the saved district again.
        assertEquals(3, district().getValue());
    }

    @Test
    public void realNameRowOpensAuthScreens() {
        open("12345678901", true);
        Harness.click(v(R.id.ll_real_auth));
        Intent pass = shadowOf(a).getNextStartedActivity();
        assertEquals(AuthPassActivity.class.getName(), pass.getComponent().getClassName());
        // A verified user opens AuthPassActivity with the name and ID card as extras. An
        // unverified user opens CheckAuthenticationActivity instead.
        assertEquals("张三" + ID, pass.getStringExtra("realName") + pass.getStringExtra("idCard"));
        open("13800000000", false);
        Harness.click(v(R.id.ll_real_auth));
        assertEquals(CheckAuthenticationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedUpdateShowsBackendMessageAndChangesNothing() throws Exception {
        open("13800000000", false);
        Harness.click(v(R.id.ll_nick_name));
        ((EditText) v(R.id.et_nick_name)).setText("  ");
        Harness.click(v(R.id.tv_save));
        Harness.await(() -> "昵称长度须为1-20个字符".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("小明", user.nickName + "");
        assertEquals("小明", text(R.id.tv_nick_name));
        assertEquals("小明", SpUtil.get("usernickname", ""));
        // After a refusal, nothing changes anywhere, the fragment stays open for another try, and
        // no code 18 is posted.
        assertNotNull(Harness.fragment(a, ChangeNickNameFragment.class));
        assertFalse(events.contains(18));
    }

    @Test
    public void genderCodesConvertBothWays() {
        // convertGender is called on a bare instance with no lifecycle. English codes map to
        // Chinese in either case, Chinese maps back to upper-case codes, and anything else,
        // including null, maps to "".
        MyInfoActivity m = new MyInfoActivity();
        String[][] cases = {{"MALE", "男"}, {"male", "男"}, {"FEMALE", "女"}, {"female", "女"}, {"男", "MALE"},
                {"女", "FEMALE"}, {"UNKNOWN", ""}, {"", ""}, {null, ""}, {"other", ""}};
        for (String[] c : cases) {
            // The input is passed as the failure message, and c[1] is the expected value.
            assertEquals(c[0], c[1], m.convertGender(c[0]));
        }
    }

    @Test
    public void idCardGivesGenderAndBirthday() {
        assertEquals("男1990-01-02", IdCardUtils.getGenderByIdCard(ID) + IdCardUtils.getBirthdayByIdCard(ID));
        // A lowercase x as the last character is accepted, and this number gives 女 and 2001-12-31.
        assertEquals("女2001-12-31", IdCardUtils.getGenderByIdCard("15040220011231002x")
                + IdCardUtils.getBirthdayByIdCard("15040220011231002x"));
        // Null, empty, a 17-character number and one with a letter inside all give "" for both
        // gender and birthday.
        for (String bad : new String[]{null, "", "15040219900102123", "1504021990010212A4"}) {
            assertEquals("", IdCardUtils.getGenderByIdCard(bad) + IdCardUtils.getBirthdayByIdCard(bad));
        }
    }
}

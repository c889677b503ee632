/*
 * Tests the profile page under Robolectric against the backend: the edit dialogs for name, gender,
 * area and industry with their checks, the avatar from the image picker and from the camera, the
 * password change, and a save that fails. Each test signs up a new account whose name ends in part
 * of a fresh phone number from newPhone(), so names do not clash between tests. Dialogs are opened
 * with dialogOn and each save is read through the toast that toastOn returns, which is why most
 * checks compare the toast text. The avatar check reads the uploaded image back from the backend
 * and compares its size.
 */
package com.belvatro.iot;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.belvatro.iot.Utils.ResOpt;
import com.belvatro.iot.domain.Domain;
import com.belvatro.iot.host.AppStart;
import com.belvatro.iot.presenter.page.ExitActivity;
import com.belvatro.iot.presenter.page.WrapActivity;
import com.belvatro.iot.presenter.page.setting.MofidyPswActivity;
import com.belvatro.iot.presenter.page.setting.UserProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Edit the profile, change the avatar, change the password while logged in. */
public class ProfileTest extends AccountTestBase {

    /**
     * Each call builds and sets up a new profile page, so it shows the account that is current at
     * that moment.
     */
    private static UserProfileActivity profile() {
        return Robolectric.buildActivity(UserProfileActivity.class).setup().get();
    }

    /**
     * The edit dialogs are support-library AlertDialogs; the avatar menu is a framework
     * AlertDialog and is cast separately in avatarMenu.
     */
    private static View button(Dialog dialog, int which) {
        return ((AlertDialog) dialog).getButton(which);
    }

    /** Picks an entry of a spinner as a person does and lets its listener run. */
    private static void pick(Spinner spinner, int position) {
        // A spinner's entries can load after the dialog opens, and the city entries follow the
        // province choice, so the test waits until the position exists before selecting it.
        AppStart.waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > position);
        spinner.setSelection(position);
        // setSelection alone does not make the listener run at once, so the test waits until the
        // spinner reports the new position.
        AppStart.waitFor(() -> spinner.getSelectedItemPosition() == position);
        AppStart.waitFor(() -> true);
    }

    @Test
    public void editNameGenderAreaIndustry() {
        // Signing up this account first makes its name already used when the second account tries
        // to take it.
        String taken = "taken" + newPhone().substring(5);
        signUp(taken, "secret1");
        String name = "edit" + newPhone().substring(5);
        signUp(name, "secret1");
        UserProfileActivity page = profile();
        assertEquals(name, text(page, R.id.tvName));

        Dialog dialog = dialogOn(page.findViewById(R.id.tvName));
        // The name field starts empty in the dialog, so the first save is refused and the dialog
        // stays open.
        assertEquals("名字不能为空啦~~", toastOn(button(dialog, DialogInterface.BUTTON_POSITIVE)));
        assertTrue(dialog.isShowing());
        type(dialog.getWindow().getDecorView(), R.id.etUsername, taken);
        assertEquals("该昵称已被使用", toastOn(button(dialog, DialogInterface.BUTTON_POSITIVE)));
        assertTrue(dialog.isShowing());
        type(dialog.getWindow().getDecorView(), R.id.etUsername, name + "x");
        assertEquals("修改成功", toastOn(button(dialog, DialogInterface.BUTTON_POSITIVE)));
        assertEquals(name + "x", text(page, R.id.tvName));

        View gender = page.findViewById(R.id.tvGender);
        assertTrue(gender.requestFocus()); // reached with the keyboard: the row has the focus
        shadowOf(page).setCurrentFocus(gender); // which Robolectric's activity reports only so
        dialog = dialogOn(gender);
        dialog.findViewById(R.id.rbWoman).performClick();
        assertEquals("修改成功", toastOn(button(dialog, DialogInterface.BUTTON_POSITIVE)));
        assertEquals("女", text(page, R.id.tvGender));

        dialog = dialogOn(page.findViewById(R.id.tvArea));
        // Province entry 1 and then city entry 2 are the choices that produce the area text
        // asserted below; the city spinner is picked only after its province.
        pick((Spinner) dialog.findViewById(R.id.spinner_province_search_event), 1);
        pick((Spinner) dialog.findViewById(R.id.spinner_city_search_event), 2);
        assertEquals("修改成功", toastOn(button(dialog, DialogInterface.BUTTON_POSITIVE)));
        assertEquals("上海市 静安区", text(page, R.id.tvArea));

        dialog = dialogOn(page.findViewById(R.id.tvIndustry));
        pick((Spinner) dialog.findViewById(R.id.spinner_type), 2);
        assertEquals("修改成功", toastOn(button(dialog, DialogInterface.BUTTON_POSITIVE)));
        // The industry label is taken from ResOpt.industry at the same index as the picked entry,
        // so the check follows that array rather than a fixed text.
        assertEquals(ResOpt.industry[2], text(page, R.id.tvIndustry));
    }

    /** Taps the avatar row and the entry of its menu. */
    private static void avatarMenu(UserProfileActivity page, String entry) {
        // The menu is found from the avatar row; its entries are compared with String.valueOf
        // because the adapter returns objects.
        android.app.AlertDialog menu = (android.app.AlertDialog) dialogOn(page.findViewById(R.id.llUser));
        ListView list = menu.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (entry.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        // Reached only when no entry matches, so a renamed entry fails here with its text.
        throw new AssertionError("no menu entry " + entry);
    }

    private static void jpeg(File file, int width, int height) throws Exception {
        // Creates the folder first, since the picture folder may not exist yet in Robolectric's
        // storage.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank bitmap of the given size is enough, because only the size of the uploaded
            // result is checked.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The avatar once it changes from the given one, as the backend serves it: its size. */
    private static String newAvatar(String old) throws Exception {
        // Waits until the account's avatar URL differs from the given one; passing an empty string
        // accepts any avatar at all.
        AppStart.waitFor(() -> !Domain.getInstance().cloneAccount().getUserAvatar().equals(old));
        // The image is downloaded from the backend and decoded with ImageIO, the desktop image
        // reader, giving its size as "WxH".
        try (InputStream in = new URL(Domain.getInstance().cloneAccount().getUserAvatar()).openStream()) {
            BufferedImage image = ImageIO.read(in);
            return image.getWidth() + "x" + image.getHeight();
        }
    }

    @Test
    public void changeTheAvatarFromTheGalleryAndTheCamera() throws Exception {
        signUp("avatar" + newPhone().substring(5), "secret1");
        // A 1600x1200 JPEG put in the picture folder is the first photo the picker lists.
        jpeg(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "big.jpg"), 1600, 1200);
        UserProfileActivity page = profile();

        avatarMenu(page, "从相册选择");
        MultiImageSelectorActivity picker = AppStart.next();
        ListView list = (ListView) picker.findViewById(1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        clickText(picker.getWindow().getDecorView(), "完成");
        // The picker's result code and intent are handed back to the profile page, which receives
        // them as its activity result.
        shadowOf(page).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The 1600x1200 picture comes back as 800x600, and the 900x1200 photo below as 600x800:
        // each time the longer side ends at 800.
        assertEquals("800x600", newAvatar(""));

        // A camera app is installed so the capture intent finds an activity to start.
        installCamera();
        String gallery = Domain.getInstance().cloneAccount().getUserAvatar();
        avatarMenu(page, "拍照");
        Intent capture = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The page names the output file in the capture intent, so the test writes the photo there
        // as a camera would.
        jpeg(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 900, 1200);
        // The camera returns RESULT_OK with no data; the page must read the photo from the output
        // file it chose.
        shadowOf(page).receiveResult(capture, android.app.Activity.RESULT_OK, null);
        assertEquals("600x800", newAvatar(gallery));
    }

    private static void clickText(View root, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view whose text matches; no match throws IndexOutOfBoundsException.
        found.get(0).performClick();
    }

    @Test
    public void changeThePasswordWhileLoggedIn() {
        // The phone number from the sign-up is kept to log in with afterwards.
        String phone = signUp("psw" + newPhone().substring(5), "secret1").getUserPhone();
        profile().findViewById(R.id.tvPsw).performClick();
        MofidyPswActivity page = AppStart.next();
        AppStart.waitFor(() -> page.findViewById(R.id.find_btn_click_retrieve) != null);
        // The checks come in this order: old password, new password, confirmation, and matching
        // confirmation; only then does the wrong old password reach the server.
        assertEquals("请输入旧密码", toastOn(page, R.id.find_btn_click_retrieve));
        type(page, R.id.find_et_original_password, "secret9");
        assertEquals("请输入新密码", toastOn(page, R.id.find_btn_click_retrieve));
        type(page, R.id.find_et_new_password, "secret2");
        assertEquals("请确认新密码", toastOn(page, R.id.find_btn_click_retrieve));
        type(page, R.id.find_et_confirm_pass, "secret3");
        assertEquals("请确认新密码一致", toastOn(page, R.id.find_btn_click_retrieve));
        type(page, R.id.find_et_confirm_pass, "secret2");
        assertEquals("密码错误", toastOn(page, R.id.find_btn_click_retrieve));
        type(page, R.id.find_et_original_password, "secret1");
        assertEquals("密码修改成功", toastOn(page, R.id.find_btn_click_retrieve));
        // A successful change opens the exit page and then a wrapped page, which the test takes in
        // that order.
        assertTrue(AppStart.next() instanceof ExitActivity);
        assertTrue(AppStart.next() instanceof WrapActivity);
        // After the change the old password is refused and only the new one logs in.
        assertEquals("用户名或密码错误", logIn(phone, "secret1"));
        assertEquals("登录成功", logIn(phone, "secret2"));
    }

    @Test
    public void aFailedSaveKeepsTheDialogAndTheChoice() throws Exception {
        signUp("keep" + newPhone().substring(5), "secret1");
        UserProfileActivity page = profile();
        Dialog dialog = dialogOn(page.findViewById(R.id.tvIndustry));
        pick((Spinner) dialog.findViewById(R.id.spinner_type), 2);
        // whileCut makes the call named "UpdateUHY" fail only while the block runs, so the save in
        // it shows the error toast.
        whileCut("UpdateUHY", () -> {
            assertEquals("异常错误", toastOn(button(dialog, DialogInterface.BUTTON_POSITIVE)));
        });
        assertTrue(dialog.isShowing());
        // The dialog stayed open with entry 2 still selected, so saving again without picking
        // succeeds and closes it.
        assertEquals("修改成功", toastOn(button(dialog, DialogInterface.BUTTON_POSITIVE)));
        assertEquals(ResOpt.industry[2], text(page, R.id.tvIndustry));
        assertFalse(dialog.isShowing());
    }
}

/*
 * Tests the user centre page of the main screen and the user info screen's head-photo upload
 * against the test server. After each test every activity is destroyed and the helper waits for
 * their request queues. pickAndCrop plays the gallery and crop apps: it answers the pick with a
 * content URI, writes a 250x250 JPEG at the crop's EXTRA_OUTPUT path, then returns RESULT_OK. The
 * uploaded bytes are compared with what the server stored for user u1.
 */
package com.fenlazo.toilet;

import static com.fenlazo.toilet.AppDriver.start;
import static com.fenlazo.toilet.AppDriver.tap;
import static com.fenlazo.toilet.AppDriver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import com.makeramen.roundedimageview.RoundedDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlazo.sys.SystemGlobalVar;
import com.fenlazo.toilet.usercenter.AboutUserActivity;
import com.fenlazo.toilet.usercenter.UserinfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** Jobs 12-13: the user centre and the user info screen with its head photo upload. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    @Before
    public void pointAtServer() throws Exception {
        AppDriver.useServer();
    }

    @After
    public void leavingTheScreensStopsTheirRequestQueues() {
        AppDriver.destroyAllAndWaitForTheirQueues();
    }

    /** Opens the user centre from the main screen's third bottom item and gives its page. */
    static View openUserCentre(MainActivity main) {
        // Clicking the third bottom item must move the pager to index 2.
        main.findViewById(R.id.navigation_user).performClick();
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(2, pager.getCurrentItem());
        // Reads the page's view through the adapter's item at index 2.
        return ((MainActivity.MainPagerAdapter) pager.getAdapter()).getItem(2).getView();
    }

    @Test
    public void userCentreShowsNameAndTakesThePhotoAccountManagementReturns() throws Exception {
        MainActivity main = MainScreenTest.loginAsAdmin();
        View centre = openUserCentre(main);
        assertEquals("管理员", ((TextView) centre.findViewById(R.id.name)).getText().toString());
        assertEquals("我的信息", ((TextView) centre.findViewById(R.id.title)).getText().toString());

        tap(centre.findViewById(R.id.ll_accountmanage));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(UserinfoActivity.class.getName(), opened.getComponent().getClassName());
        Bitmap photo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // Answers the user info request with result code 1100 and a 20x20 bitmap under "photo";
        // the centre must show that bitmap inside a RoundedDrawable.
        shadowOf(main).receiveResult(opened, 1100, new Intent().putExtra("photo", photo));
        ImageView head = centre.findViewById(R.id.iv);
        assertEquals(photo.getWidth(), ((RoundedDrawable) head.getDrawable()).getSourceBitmap().getWidth());

        tap(centre.findViewById(R.id.about_us));
        assertEquals(AboutUserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The exit button asks the same confirmation as the drawer's logout.
        tap(centre.findViewById(R.id.btn_exit));
        assertEquals("确定要退出登录吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Picks a gallery image and lets the crop write its file, as those apps would. */
    private static Intent pickAndCrop(UserinfoActivity info) throws Exception {
        tap(info.findViewById(R.id.ll_head_photo));
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The content URI is arbitrary; the screen must respond by starting the crop.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop app would write to the URI the screen passed as EXTRA_OUTPUT, so the test
        // creates its folder and writes a JPEG there.
        File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
        return crop;
    }

    @Test
    public void headPhotoIsCroppedUploadedAsMultipartAndReturned() throws Exception {
        MainScreenTest.loginAsAdmin();
        UserinfoActivity info = start(UserinfoActivity.class);
        assertEquals("admin", ((TextView) info.findViewById(R.id.tv_login_name)).getText().toString());
        assertEquals("管理员", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());

        pickAndCrop(info);
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful upload sets result code 1100 and puts the photo in the result intent for
        // the caller.
        assertEquals(1100, shadowOf(info).getResultCode());
        assertNotNull(shadowOf(info).getResultIntent().getParcelableExtra("photo"));
        // the file part carries exactly the re-saved crop
        File[] saved = info.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(Files.readAllBytes(saved[0].toPath()), AppDriver.server.photos.get("u1"));

        // a second photo in the same visit goes up alone
        ShadowToast.reset();
        pickAndCrop(info);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadWithoutASessionIsRefused() throws Exception {
        UserinfoActivity info = start(UserinfoActivity.class);
        // Without logging in there is no token, so the upload must fail with a toast and leave the
        // result code other than 1100.
        assertNull(((SystemGlobalVar) info.getApplication()).getToken());
        pickAndCrop(info);
        waitFor(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shadowOf(info).getResultCode() == 1100);
    }
}

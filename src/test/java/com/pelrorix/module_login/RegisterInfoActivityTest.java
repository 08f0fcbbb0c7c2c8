/*
 * Robolectric test of the profile screen after registration. It feeds a location fix and a
 * geocoded address to fill the area, then sets sex, birth date and area through dialogs. It runs
 * the album and camera avatar paths as far as the crop request, then submits and reads the profile
 * back from the test server. Each dialog is reached through dialog() together with withText or a
 * picker id.
 */
package com.pelrorix.module_login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.widget.NumberPicker;

import com.baidu.location.LocationClient;
import com.pelrorix.module_network.Bean.BaseInfoGetBean;
import com.pelrorix.module_network.Bean.Data;
import com.pelrorix.module_network.NetworkMethods;
import com.pelrorix.module_network.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

/** Location fills the area, each picker sets its field, the avatar uploads (the camera's photo goes to the crop too), the profile reaches the backend. */
@RunWith(RobolectricTestRunner.class)
public class RegisterInfoActivityTest extends LoginTests {

    /**
     * Returns the latest dialog's decor view, so item texts and picker ids inside it can be found.
     */
    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void profileIsCompleted() throws Exception {
        String phone = "13900000002";
        register(phone, "secret1");
        set("USERNAME", phone);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        RegisterInfoActivity a = Robolectric.buildActivity(RegisterInfoActivity.class).setup().get();

        Address where = new Address(Locale.CHINA);
        where.setAdminArea("浙江省");
        where.setLocality("杭州市");
        where.setSubLocality("西湖区");
        // The client's private geocoder is read by reflection so that its shadow returns the
        // address above for the fix.
        Field geocoder = LocationClient.class.getDeclaredField("geocoder");
        geocoder.setAccessible(true);
        shadowOf((Geocoder) geocoder.get(a.getMLocationClient())).setFromLocation(Collections.singletonList(where));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.15);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        // Time and elapsed time are set to now so the fix is current.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        // The area joins province, city and district with single spaces.
        until(() -> text(a, R.id.register_data_area).equals("浙江省 杭州市 西湖区"));

        click(a, R.id.register_data_sex);
        withText(dialog(), "女").performClick();
        assertEquals("女", text(a, R.id.register_data_sex));

        click(a, R.id.register_data_birth);
        ((NumberPicker) dialog().findViewById(R.id.year)).setValue(2010 - 1900);
        ((NumberPicker) dialog().findViewById(R.id.month)).setValue(4);
        ((NumberPicker) dialog().findViewById(R.id.day)).setValue(19);
        withText(dialog(), a.getString(R.string.save)).performClick();
        // The year picker counts from 1900, and month and day count from zero, so 110, 4 and 19
        // read back as 2010-05-20.
        assertEquals("2010-05-20", text(a, R.id.register_data_birth));

        click(a, R.id.register_data_area); // opens on the file's default, 广东省 深圳市 南山区
        ((NumberPicker) dialog().findViewById(R.id.district_wheel)).setValue(2);
        withText(dialog(), a.getString(R.string.wheel_confirm)).performClick();
        // District index 2 within the default city gives this area.
        assertEquals("广东省 深圳市 宝安区", text(a, R.id.register_data_area));

        click(a, R.id.register_change_img);
        withText(dialog(), "去相册选择头像").performClick();
        ShadowActivity shadow = shadowOf(a);
        // The album choice starts an ACTION_PICK request; the PNG written next is returned as its
        // result.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File face = new File(app.getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(face)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(face)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        File small = new File(Environment.getExternalStorageDirectory(), "small.png"); // what the crop app writes
        small.getParentFile().mkdirs();
        java.nio.file.Files.copy(face.toPath(), small.toPath());
        // An OK result with an empty intent ends the crop, and the avatar then comes from the file
        // copied above.
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The avatar is set once the upload answer arrives on another thread.
        until(() -> a.getBaseInfo().getAvatar() != null);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        a.onActivityResult(1, Activity.RESULT_OK, null); // the camera's answer: its photo in EXTRA_OUTPUT, no data
        // With storage mounted, the camera result also leads to a crop request.
        assertEquals("com.android.camera.action.CROP", shadow.getNextStartedActivityForResult().intent.getAction());

        shadowOf(app).clearNextStartedActivities(); // the picture, camera and crop requests
        type(a, R.id.register_data_name, "小明");
        click(a, R.id.btn_finish_register);
        // With the earlier requests cleared, the next start after submitting must be the login
        // screen.
        assertStarted(LoginActivity.class);
        assertEquals(true, get("HAVE_ADD_MSG", false));

        // A fresh login gives a token to read the saved profile back.
        String token = token(phone, "secret1");
        Data profile = TestServer.<BaseInfoGetBean>answer(o -> NetworkMethods.BaseInfoGet(phone, token, o)).getData();
        assertEquals("小明", profile.getName());
        // Sex 1 is what the female choice stores.
        assertEquals(1, profile.getSex());
        assertEquals("2010-05-20", profile.getBirthday());
        assertEquals("广东省 深圳市 宝安区", profile.getCity());
        // The avatar URL points under the server's files path, so the upload reached the server.
        assertTrue(profile.getAvatar().startsWith(server.url() + "files/"));
    }
}

/*
 * Tests the scanCode and location components. QR bitmaps from get_qrcode_bitmap and
 * get_qrcode_view are decoded back with the ZXing QRCodeReader, and releasing the view recycles
 * its bitmap. A scan is driven by feeding hand-built preview frames to the shadow camera of
 * QRCaptureActivity. Location requests from a page go through its permission request and then the
 * last known GPS fix, which answers at once when recent and fails after a wait when old.
 */
package com.pack.web.component.scancode;

import static com.pack.web.Calls.call;
import static com.pack.web.Calls.idle;
import static com.pack.web.Calls.map;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.billy.cc.core.component.CCResult;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.CanvasRQ;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pack.web.component.jsbridge.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScanLocationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Asks for a 300 by 300 QR bitmap with a blue foreground.
     */
    private Bitmap qr(String url) {
        return call(app, "scanCode", "get_qrcode_bitmap", map("url", url, "foreground_color", Color.BLUE,
                "qr_width", 300, "qr_height", 300))[0].getDataItem("qrcode_bitmap", null);
    }

    /**
     * Copies the bitmap's ARGB pixels into an array, binarizes them and decodes. It throws if no
     * code is found.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void qrcodeBitmapDecodesBackToItsUrl() throws Exception {
        assertEquals("http://localhost/pay?id=1", decode(qr("http://localhost/pay?id=1")));
        assertEquals("二维码", decode(qr("二维码")));
        // An empty URL fails, and the result text carries the failure message.
        assertTrue(call(app, "scanCode", "get_qrcode_bitmap", map("url", ""))[0].toString().contains("获取失败"));
    }

    @Test
    public void qrcodeViewShowsTheCodeUntilReleased() throws Exception {
        CanvasRQ view = call(app, "scanCode", "get_qrcode_view", map("url", "u1"))[0].getDataItem("qrcode_view", null);
        // qrBitmap is a private field of the view; reflection reads the bitmap it shows.
        Bitmap shown = ReflectionHelpers.getField(view, "qrBitmap");
        assertEquals("u1", decode(shown));
        // Making a second bitmap leaves the shown one unrecycled, but release_qrcode_view recycles
        // the second.
        Bitmap second = view.createBitmap("u2", null);
        assertFalse(shown.isRecycled());
        assertTrue(call(app, "scanCode", "release_qrcode_view", map("qrcode_view", view))[0].isSuccess());
        assertTrue(second.isRecycled());
    }

    /**
     * A plain activity makes the call, and the QRCaptureActivity is then built from the intent it
     * started. result[0] holds the call's array, whose slot 0 is filled when the scan ends.
     */
    private QRCaptureActivity scan(CCResult[][] result) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        result[0] = call(host, "scanCode", "gotoScanCode", map("scanText", "对准二维码"));
        return Robolectric.buildActivity(QRCaptureActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void scanGivesTheTextOfAPreviewFrame() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CCResult[][] result = new CCResult[1][];
        QRCaptureActivity activity = scan(result);
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        Bitmap code = qr("http://localhost/scan");
        // The frame uses a YUV 4:2:0 size, width*height luminance bytes plus half as many again
        // for chroma, and all bytes start at 255, white.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Copies the code into the luminance plane at offset (20, 20), with 255 for white
                // pixels and 0 for the rest.
                frame[(y + 20) * size.width + x + 20] = (byte) (code.getPixel(x, y) == Color.WHITE ? 255 : 0);
            }
        }
        // A frame with no code in it gives no result. The frame with the code gives its text and
        // finishes the activity.
        shadowOf(camera).invokePreviewCallback(new byte[frame.length]);
        assertNull(result[0][0]);
        shadowOf(camera).invokePreviewCallback(frame);
        idle();
        assertEquals("http://localhost/scan", result[0][0].getDataItem("result", ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedPermissionOrBackGivesAnError() {
        CCResult[][] result = new CCResult[1][];
        // Denying the permission ends the scan with an error. With the camera allowed, pressing
        // back also ends it with an error.
        scan(result).onRequestPermissionsResult(1, new String[1], new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertFalse(result[0][0].isSuccess());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        scan(result).onBackPressed();
        idle();
        assertFalse(result[0][0].isSuccess());
    }

    /**
     * A GPS fix at fixed coordinates, timestamped age milliseconds in the past.
     */
    private static Location fix(long age) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        fix.setTime(System.currentTimeMillis() - age);
        return fix;
    }

    /** A page asks, and the request it makes is answered. */
    private CCResult askFromAPage(int grant) {
        // From a WebActivity, getLocation answers nothing at first and asks for fine location.
        // When granting, the permission is also set on the app shadow before the result is
        // delivered.
        WebActivity page = Robolectric.buildActivity(WebActivity.class).setup().get();
        CCResult[] result = call(page, "location", "getLocation", map());
        assertNull(result[0]);
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        if (grant == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{grant});
        idle();
        return result[0];
    }

    @Test
    public void locationAsksThePageForPermissionThenTakesARecentFixElseFailsAfterTheWait() {
        // From the application context, with no permission, it fails with type:2, and a denied
        // page request does too. A fix 1 minute old is returned at once. One 6 minutes old gets no
        // answer until 20 simulated seconds pass, and then fails with type:1.
        assertTrue(call(app, "location", "getLocation", map())[0].toString().contains("type:2"));
        assertTrue(askFromAPage(PackageManager.PERMISSION_DENIED).toString().contains("type:2"));
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(60 * 1000));
        CCResult located = askFromAPage(PackageManager.PERMISSION_GRANTED);
        assertEquals("31.2,121.5", located.getDataItem("latitude", 0.0) + "," + located.getDataItem("longitude", 0.0));
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(6 * 60 * 1000));
        CCResult[] stale = call(app, "location", "getLocation", map());
        assertNull(stale[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(stale[0].toString().contains("type:1"));
    }
}

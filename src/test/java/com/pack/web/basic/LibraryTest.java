/*
 * Robolectric tests of library helpers, each using a freshly built Activity for its context and
 * cache directory. They cover the light status-bar flag modes and ImageLoader filling an ImageView
 * from a resource, a cached file and a local HTTP server. Also covered are GsonParamConverter
 * refusing Android objects, ShareInforBean thumbnails and its Parcel round trip, and the zxing
 * Utils file and zoom helpers. Image loading is asynchronous, so the loaded helper polls and idles
 * the looper until the view's drawable changes.
 */
package com.pack.web.basic;

import static com.pack.web.Calls.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.Utils;
import com.pack.web.basic.image.ImageLoader;
import com.pack.web.basic.umeng.ShareInforBean;
import com.pack.web.common.util.statusbar.StatusBarFontHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void statusBarFontModesSetAndClearTheLightStatusBarFlag() {
        View decor = activity.getWindow().getDecorView();
        // Light mode reports the ANDROID_M mode and sets the light-status-bar bit; setDarkMode
        // then clears it.
        assertEquals(StatusBarFontHelper.ANDROID_M, StatusBarFontHelper.setStatusBarMode(activity, true));
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        StatusBarFontHelper.setDarkMode(activity, StatusBarFontHelper.ANDROID_M);
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        assertEquals(StatusBarFontHelper.ANDROID_M, StatusBarFontHelper.setImmerseStatusBarMode(activity, false));
        // Immerse mode with false leaves exactly layout-fullscreen and layout-stable, so the light
        // bit and any other bits are gone.
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE, decor.getSystemUiVisibility());
    }

    /**
     * Polls up to 300 times at 10 ms, about 3 s, idling the main looper each round so posted
     * results apply; fails if the drawable is still the same object.
     */
    private Drawable loaded(ImageView view, Drawable before) throws Exception {
        for (int i = 0; i < 300 && view.getDrawable() == before; i++) {
            Thread.sleep(10);
            idle();
        }
        assertNotSame(before, view.getDrawable());
        return view.getDrawable();
    }

    @Test
    public void imageLoaderPutsResourcesFilesAndUrlsIntoTheView() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x6 PNG made with ImageIO is both the cached file and the HTTP response body.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
        Utils.writeToSdcard(png.toByteArray(), activity.getCacheDir() + "/", "a.png");
        // Port 0 lets the system pick a free port, read back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        ImageView view = new ImageView(activity);
        view.layout(0, 0, 40, 40);
        ImageLoader loader = ImageLoader.getInstance();
        loader.load(activity, android.R.drawable.ic_delete, view);
        // A null "before" waits for any drawable at all.
        loaded(view, null);
        loader.load(activity, activity.getCacheDir() + "/a.png", view);
        assertTrue(loaded(view, view.getDrawable()) instanceof BitmapDrawable);
        loader.load(view, url + "/a.png", view, android.R.drawable.ic_delete, 20, 20);
        assertTrue(loaded(view, view.getDrawable()) instanceof BitmapDrawable);
        // The missing path gets the server's 404, so the view first shows ic_menu_add and, after
        // loading fails, ic_delete.
        loader.load(activity, url + "/missing.png", view, android.R.drawable.ic_menu_add, android.R.drawable.ic_delete);
        Drawable placeholder = view.getDrawable();
        assertEquals(android.R.drawable.ic_menu_add, shadowOf(placeholder).getCreatedFromResId());
        assertEquals(android.R.drawable.ic_delete, shadowOf(loaded(view, placeholder)).getCreatedFromResId());
        server.stop(0);
    }

    @Test
    public void gsonConverterRoundTripsBeansButNotViewsFragmentsOrContexts() {
        GsonParamConverter gson = new GsonParamConverter();
        Map<?, ?> map = gson.json2Object(gson.object2Json(Collections.singletonMap("k", "v")), Map.class);
        assertEquals("v", map.get("k"));
        // A View, a Fragment and an Activity each serialize to null, and malformed JSON parses to
        // null instead of throwing.
        assertNull(gson.object2Json(new View(activity)));
        assertNull(gson.object2Json(new Fragment()));
        assertNull(gson.object2Json(activity));
        assertNull(gson.json2Object("{bad", Map.class));
    }

    @Test
    public void shareBeanAddsTheThumbnailOnceAndSurvivesAParcel() {
        String cdn = "https://images.cdn-one.example/a.jpg";
        String thumb = ShareInforBean.getThumbnailUrl(cdn);
        // A matching image URL gains the thumbnail suffix once; applying it again changes nothing,
        // and a localhost URL is returned untouched.
        assertEquals(cdn + "?imageMogr2/thumbnail/50000@", thumb);
        assertEquals(thumb, ShareInforBean.getThumbnailUrl(thumb));
        assertEquals("http://localhost/a.jpg", ShareInforBean.getThumbnailUrl("http://localhost/a.jpg"));
        Parcel parcel = Parcel.obtain();
        ShareInforBean bean = new ShareInforBean("u", "f", 7, "n", "s", "c");
        bean.setShareMinBean(new ShareInforBean.ShareMinBean());
        bean.shareMinBean.miniPath = "p";
        bean.writeToParcel(parcel, 0);
        // Reading must start from 0, since writing left the position at the end.
        parcel.setDataPosition(0);
        bean = ShareInforBean.CREATOR.createFromParcel(parcel);
        // Joining all seven values checks the constructor order and that the nested miniPath
        // survived the parcel.
        assertEquals("u f 7 n s c p", bean.umUrl + " " + bean.umFilepath + " " + bean.umResId + " "
                + bean.getShareName() + " " + bean.getShareUrl() + " " + bean.getShareContent() + " " + bean.getShareMinBean().miniPath);
    }

    @Test
    public void zxingUtilsWriteReadAndZoom() {
        String dir = activity.getCacheDir() + "/new/dir/";
        // writeToSdcard creates the missing new/dir folders and returns true; readFile gives null
        // for an absent file.
        assertTrue(Utils.writeToSdcard(new byte[]{1, 2, 3}, dir, "f"));
        assertArrayEquals(new byte[]{1, 2, 3}, Utils.readFile(dir + "f"));
        assertNull(Utils.readFile(dir + "none"));
        Bitmap zoomed = Utils.zoomBitmap(Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888), 15);
        // A 10x20 bitmap with 15 becomes 30x30, i.e. a square whose side is twice the second
        // argument.
        assertEquals("30x30", zoomed.getWidth() + "x" + zoomed.getHeight());
    }
}

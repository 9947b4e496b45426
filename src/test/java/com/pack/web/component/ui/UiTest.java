/*
 * Tests the "ui" component's actions, called with JSON params and an AppCompatActivity as context.
 * alert answers at once, confirm and actionSheet answer only when the user acts, toast shows its
 * message, and showLoading wraps the content with a loading text that hideLoading removes. With
 * only the application as context, loading and sheets fail.
 */
package com.pack.web.component.ui;

import static com.pack.web.Calls.call;
import static com.pack.web.Calls.idle;
import static com.pack.web.Calls.json;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.billy.cc.core.component.CCResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UiTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppCompatActivity activity;

    @Before
    public void openActivity() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // With one known content view, the loading wrapper can be found as the content's first
        // child.
        activity.setContentView(new TextView(activity));
    }

    private CCResult[] ui(String action, String params) {
        // The activity is passed as context, and params are given as JSON text.
        return call(activity, "ui", action, json(params));
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void alertShowsADialogAndSucceedsAtOnce() {
        assertTrue(ui("alert", "{\"title\":\"T\",\"message\":\"M\",\"confirmButton\":\"好\"}")[0].isSuccess());
        assertEquals("M", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("好", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertTrue(shadowOf(dialog()).isCancelable());
    }

    @Test
    public void confirmAnswersWhenAButtonIsTapped() {
        // confirm gives no answer until a button is tapped, and its dialog cannot be cancelled.
        // The positive button answers index 1 and the negative index 0, even when only a message
        // is given.
        CCResult[] confirmed = ui("confirm", "{\"message\":\"M\",\"confirmButton\":\"是\",\"cancelButton\":\"否\"}");
        assertNull(confirmed[0]);
        assertFalse(shadowOf(dialog()).isCancelable());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, (int) confirmed[0].getDataItem("index", -9));

        CCResult[] cancelled = ui("confirm", "{\"message\":\"M\"}");
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0, (int) cancelled[0].getDataItem("index", -9));
    }

    @Test
    public void toastShowsTheMessage() {
        assertTrue(ui("toast", "{\"message\":\"已复制\"}")[0].isSuccess());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showLoadingThenHideLoading() {
        // hideLoading fails when nothing is shown. After showLoading, the wrapper holds the
        // original view plus the loading text, and hiding leaves just the original view.
        assertFalse(ui("hideLoading", "{}")[0].isSuccess());
        assertTrue(ui("showLoading", "{}")[0].isSuccess());
        ViewGroup wrapper = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("加载中…", ((TextView) wrapper.getChildAt(1)).getText().toString());
        assertTrue(ui("hideLoading", "{}")[0].isSuccess());
        assertEquals(1, wrapper.getChildCount());
    }

    /**
     * Opens a three-item sheet and returns the popup's content layout. result[0] gets the call's
     * array, whose slot 0 is filled when the sheet closes.
     */
    private LinearLayout sheet(CCResult[][] result) {
        result[0] = ui("actionSheet", "{\"items\":[\"拍照\",\"相册\",\"文件\"]}");
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (LinearLayout) popup.getContentView();
    }

    @Test
    public void actionSheetGivesTheTappedItemOrMinusOne() {
        CCResult[][] result = new CCResult[1][];
        // Child 2 of the layout answers item index 1, "相册", so the children do not line up
        // one-to-one with the items. Closing the sheet restores the window alpha to 1.
        sheet(result).getChildAt(2).performClick();
        idle();
        assertEquals(1, (int) result[0][0].getDataItem("index", -9));
        assertEquals("相册", result[0][0].getDataItem("item", ""));
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0.01f);

        sheet(result);
        // Dismissing the sheet without a tap answers index -1.
        shadowOf(app).getLatestPopupWindow().dismiss();
        idle();
        assertEquals(-1, (int) result[0][0].getDataItem("index", -9));
    }

    @Test
    public void withoutAnActivityLoadingAndSheetsFail() {
        assertFalse(call(app, "ui", "showLoading", json("{}"))[0].isSuccess());
        assertFalse(call(app, "ui", "actionSheet", json("{\"items\":[\"a\"]}"))[0].isSuccess());
    }
}

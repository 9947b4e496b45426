/*
 * Serves the "ui" component by sending each call, by its action name, to a handler that shows a
 * dialog, toast, loading state or bottom sheet and reports through CC.sendCCResult with the call's
 * id. Each handler returns true when its result will be sent later from a user callback, and false
 * when it has already been sent; onCall passes that flag back. Loading state is shared between
 * showLoading and hideLoading through a Gloading.Holder found as the tag of a child of the
 * activity's content view.
 */
package com.pack.web.component.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.billy.android.loading.Gloading;
import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.billy.cc.core.component.IMainThread;
import com.mrgao.luckly_popupwindow.LucklyPopopWindow;
import com.pack.web.common.util.Utils;

import org.json.JSONArray;

public class UiComponent implements IComponent, IMainThread {

  @Override
  public String getName() {
    return "ui";
  }

  @Override
  public boolean onCall(CC cc) {
    // Stays false for unknown actions because their error result is sent right away.
    boolean sync = false;
    String actionName = cc.getActionName();
    switch (actionName) {
      case "alert":
        sync = alert(cc);
        break;
      case "confirm":
        sync = confirm(cc);
        break;
      case "toast":
        sync = toast(cc);
        break;
      case "showLoading":
        sync = showLoading(cc);
        break;
      case "hideLoading":
        sync = hideLoading(cc);
        break;
      case "actionSheet":
        sync = sheet(cc);
        break;
      default:
        CC.sendCCResult(cc.getCallId(), CCResult.errorUnsupportedActionName());
        break;
    }
    return sync;
  }

  private boolean showLoading(CC cc) {
    Activity activity;
    // An existing holder is reused, so the activity is wrapped again only when no tagged child is
    // found.
    Gloading.Holder holder = getGloadingHolderWithActivity(cc);
    if (holder == null) {
      activity = Utils.getActivityFromContext(cc.getContext());
      if (activity != null) {
        holder = Gloading.getDefault().wrap(activity);
      }
    }
    if (holder != null) {
      holder.showLoading();
      CC.sendCCResult(cc.getCallId(), CCResult.success());
    } else {
      // Reached when the context yields no activity, so there is nothing to show loading over.
      CC.sendCCResult(cc.getCallId(), CCResult.error(""));
    }
    return false;
  }

  private boolean hideLoading(CC cc) {
    Gloading.Holder holder = getGloadingHolderWithActivity(cc);
    if (holder != null) {
      // Hiding works by moving the holder to its success state; with no holder found the call ends
      // in an error.
      holder.showLoadSuccess();
      CC.sendCCResult(cc.getCallId(), CCResult.success());
    } else {
      CC.sendCCResult(cc.getCallId(), CCResult.error(""));
    }
    return false;
  }

  @Nullable
  private Gloading.Holder getGloadingHolderWithActivity(CC cc) {
    Gloading.Holder holder = null;
    Activity activity = Utils.getActivityFromContext(cc.getContext());
    if (activity != null) {
      // Only direct children of the content view are checked, and the first child whose tag is a
      // Gloading.Holder wins.
      ViewGroup contentView = activity.findViewById(android.R.id.content);
      int childCount = contentView.getChildCount();
      for (int i = 0; i < childCount; i++) {
        View child = contentView.getChildAt(i);
        Object tag = child.getTag();
        if (tag != null && tag instanceof Gloading.Holder) {
          holder = (Gloading.Holder) tag;
          break;
        }
      }
    }
    return holder;
  }

  private boolean sheet(CC cc) {
    boolean sync = false;
    final Activity activity = Utils.getActivityFromContext(cc.getContext());
    if (activity != null) {
      // True because the result is sent later, from the item click or dismiss listener.
      sync = true;
      final LucklyPopopWindow mLucklyPopopWindow = new LucklyPopopWindow(cc.getContext());
      // A missing items array gives an empty sheet rather than an error.
      JSONArray items = cc.getParamItem("items", null);
      final String[] ss;
      if (items != null) {
        ss = new String[items.length()];
        for (int i = 0; i < items.length(); i++) {
          ss[i] = items.optString(i);
        }
      } else {
        ss = new String[0];
      }
      mLucklyPopopWindow.setData(ss);
      mLucklyPopopWindow.addItemDecoration(1, Color.LTGRAY, 1);
      mLucklyPopopWindow.setOnItemClickListener(new LucklyPopopWindow.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
          // The clicked position indexes the same array shown in the sheet, so items ["A","B"]
          // with the second row tapped sends index 1 and item "B".
          CC.sendCCResult(cc.getCallId(), CCResult.success("index", position)
                  .addData("item", ss[position]));
          mLucklyPopopWindow.dismiss();
        }
      });
      mLucklyPopopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
          // Undoes the dimming before reporting index -1 for a dismissal.
          restoreBackground(activity);
          CC.sendCCResult(cc.getCallId(), CCResult.success("index", -1));
        }
      });
      mLucklyPopopWindow.showInBottom(activity.getWindow().getDecorView());
    } else {
      CC.sendCCResult(cc.getCallId(), CCResult.error(""));
    }
    return sync;
  }

  /**
   * 恢复背景亮度
   */
  private void restoreBackground(Activity activity) {
    Window window = activity.getWindow();
    WindowManager.LayoutParams lp = window.getAttributes();
    // The flag is cleared on the window directly, while the alpha reset of 1 only takes effect
    // once the attributes are set back.
    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    lp.alpha = 1f;
    window.setAttributes(lp);
  }

  private boolean confirm(CC cc) {
    final boolean confirmMode = true;
    showDialog(cc,confirmMode);
    // True because the result is sent later, when one of the two buttons is pressed.
    return true;
  }

  /**
   * @return 是否异步代码
   */
  private boolean alert(CC cc) {
    final boolean confirmMode = false;
    showDialog(cc,confirmMode);
    // An alert reports success as soon as it is shown, without waiting for the button.
    CC.sendCCResult(cc.getCallId(), CCResult.success());
    // sync code
    return false;
  }

  private void showDialog(CC cc, final boolean confirmMode){
    AlertDialog.Builder builder = new AlertDialog.Builder(cc.getContext())
            .setCancelable(!confirmMode);
    String title = cc.getParamItem("title", "");
    // Empty title or message is left off the dialog instead of being shown blank.
    if (!TextUtils.isEmpty(title)) {
      builder = builder.setTitle(title);
    }

    String message = cc.getParamItem("message", "");
    if (!TextUtils.isEmpty(message)) {
      builder = builder.setMessage(message);
    }

    if (confirmMode) {
      String cancel = cc.getParamItem("cancelButton", "取消");
      builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          dialog.cancel();
          // Cancel reports index 0; the confirm button reports index 1.
          CC.sendCCResult(cc.getCallId(), CCResult.success("index", 0));
        }
      });
    }

    String confirm = cc.getParamItem("confirmButton", "确定");
    builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        // In alert mode nothing is sent here, since alert already sent its success.
        if (confirmMode) {
          CC.sendCCResult(cc.getCallId(), CCResult.success("index", 1));
        }
      }
    });
    AlertDialog dialog = builder.create();
    dialog.show();
  }


  /**
   * @return 是否异步代码
   */
  private boolean toast(CC cc) {
    // A missing message shows an empty toast.
    String msg = cc.getParamItem("message", "");
    Toast.makeText(cc.getContext(), msg, Toast.LENGTH_SHORT).show();
    CC.sendCCResult(cc.getCallId(), CCResult.success());
    // sync code
    return false;
  }

  @Override
  public Boolean shouldActionRunOnMainThread(String actionName, CC cc) {
    // Every action touches views or windows, so all run on the main thread.
    return true;
  }
}

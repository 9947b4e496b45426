/*
 * Stand-in for LucklyPopopWindow (com.mrgao.luckly_popupwindow), which no registry serves here: written
 * from this project's calls. A PopupWindow listing its items, with dividers between them, shown at the
 * bottom of a window that it dims.
 */
package com.mrgao.luckly_popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class LucklyPopopWindow extends PopupWindow {
    private static final float DIM_ALPHA = 0.6f;
    private final Context context;
    private final LinearLayout list;
    private String[] data = new String[0];
    private int dividerHeight;
    private int dividerColor;
    private int dividerMargin;
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public LucklyPopopWindow(Context context) {
        super(context);
        this.context = context;
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setData(String[] data) {
        this.data = data;
        fillList();
    }

    /**
     * Dividers of that height (px), colour and side margin (px) between the items.
     */
    public void addItemDecoration(int height, int color, int margin) {
        dividerHeight = height;
        dividerColor = color;
        dividerMargin = margin;
        fillList();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Shows the list at the bottom of that view's window and dims the window behind it.
     */
    public void showInBottom(View parent) {
        if (context instanceof Activity) {
            WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
            lp.alpha = DIM_ALPHA;
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            ((Activity) context).getWindow().setAttributes(lp);
        }
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private void fillList() {
        list.removeAllViews();
        float density = context.getResources().getDisplayMetrics().density;
        for (int i = 0; i < data.length; i++) {
            if (i > 0 && dividerHeight > 0) {
                View divider = new View(context);
                divider.setBackgroundColor(dividerColor);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight);
                lp.setMargins(dividerMargin, 0, dividerMargin, 0);
                list.addView(divider, lp);
            }
            TextView item = new TextView(context);
            item.setText(data[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, (int) (14 * density), 0, (int) (14 * density));
            final int position = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
            list.addView(item, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}

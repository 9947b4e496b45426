/*
 * Pull-up loading footer that reuses CustomHeader's centered, padded single line of text and only
 * swaps the text; setSpinnerStyle ignores the style and returns this footer.
 */
package com.pack.web.basic.refresh;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * 上拉加载的底部：与头部相同的一行文字
 */
public class CustomFooter extends CustomHeader implements RefreshFooter {

    public CustomFooter(Context context) {
        super(context);
        setText("正在加载…");
    }

    @Override
    public CustomFooter setSpinnerStyle(SpinnerStyle style) {
        return this;
    }
}

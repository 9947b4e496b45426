/*
 * Shows a splash image with a countdown label, then calls the hiAppMain component's splashFinish
 * action when the countdown runs out or the label is tapped. initView reads the arguments, loads
 * the image and posts this Runnable on a Handler once at once and then once per second. Each run
 * shows counter and decrements it until zero. onDestroyView removes all pending runs.
 */
package com.pack.web.component.splash;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.billy.cc.core.component.CC;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pack.web.basic.base.BaseFragment;

public class SplashFragment extends BaseFragment implements Runnable {

    /**
     * Used when there are no arguments or they lack duration; MAX_COUNT_DOWN caps the seconds.
     */
    public static final int DEFAULT_COUNT_DOWN = 3;
    public static final int MAX_COUNT_DOWN = 5;

    @Override
    protected int getResourceId() {
        return R.layout.splash_fragment;
    }

    @Override
    protected void initData() {

    }

    private Handler mHandler;
    private TextView timeTextView;
    private int counter;

    @Override
    protected void initView() {
        mHandler = new Handler();
        timeTextView = rootView.findViewById(R.id.splash_time_textView);
        ImageView imageView = rootView.findViewById(R.id.splash_image);
        Bundle args = getArguments();
        if (args != null) {
            counter = args.getInt("duration", DEFAULT_COUNT_DOWN);
            String url = args.getString("imgUrl", "");
            if (!TextUtils.isEmpty(url)) {
                // Both the memory and disk caches are skipped, so each load fetches the URL
                // afresh.
                RequestOptions requestOptions = new RequestOptions()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE);
                Glide.with(this).load(url).apply(requestOptions).into(imageView);
            }
        } else {
            counter = DEFAULT_COUNT_DOWN;
        }
        // 时间限位
        counter = Math.max(Math.min(counter, MAX_COUNT_DOWN), 0);
        // 立即显示初始倒计时
        mHandler.postAtFrontOfQueue(this);
        for (int i = 0; i < counter; i++) {
            mHandler.postDelayed(this, (i + 1) * 1000);
        }
    }

    @Override
    protected int[] getClickableIds() {
        return new int[]{R.id.splash_time_textView};
    }

    @Override
    protected void onViewClick(int id) {
        if (R.id.splash_time_textView == id && mHandler != null) {
            // -1 makes the next run skip the label update and finish at once, and clearCountTask
            // then drops the remaining timed runs.
            counter = -1;
            mHandler.post(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing pending runs keeps a finish call from arriving after the view is gone.
        clearCountTask();
    }

    protected void clearCountTask() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void run() {
        if (counter >= 0 && timeTextView != null) {
            timeTextView.setText(String.valueOf(counter));
        }
        // Both zero and the tap value -1 end the splash; clearing first stops the later timed
        // posts, which would otherwise each call splashFinish again since counter stays at zero.
        if (counter <= 0) {
            clearCountTask();
            // do splash finish
            CC.obtainBuilder("hiAppMain")
                    .setActionName("splashFinish")
                    .build().call();
        } else {
            counter--;
        }
    }
}

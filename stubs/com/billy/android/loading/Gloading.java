/*
 * Stand-in for the Gloading library (com.billy.android.loading), which no registry serves here: written
 * from this project's calls. A wrapped view sits in a FrameLayout whose tag is its Holder; the Holder
 * shows a plain loading, failed or empty view over the content, or none.
 */
package com.billy.android.loading;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Gloading {
    private static final Gloading DEFAULT = new Gloading();

    public static Gloading getDefault() {
        return DEFAULT;
    }

    /**
     * Puts the view in a wrapper, in the view's place when it has a parent.
     */
    public Holder wrap(View view) {
        FrameLayout wrapper = new FrameLayout(view.getContext());
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(view);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            parent.removeViewAt(index);
            parent.addView(wrapper, index, params);
        }
        wrapper.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Holder holder = new Holder(wrapper);
        wrapper.setTag(holder);
        return holder;
    }

    /**
     * Wraps the activity's content view.
     */
    public Holder wrap(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return wrap(content.getChildAt(0));
    }

    public static class Holder {
        private final FrameLayout wrapper;
        private Runnable retryTask;
        private View statusView;

        private Holder(FrameLayout wrapper) {
            this.wrapper = wrapper;
        }

        public Holder withRetry(Runnable task) {
            retryTask = task;
            return this;
        }

        public ViewGroup getWrapper() {
            return wrapper;
        }

        public void showLoading() {
            show("加载中…", false);
        }

        public void showLoadSuccess() {
            show(null, false);
        }

        public void showLoadFailed() {
            show("加载失败，点击重试", true);
        }

        public void showEmpty() {
            show("暂无数据", false);
        }

        private void show(String text, boolean retry) {
            wrapper.removeView(statusView);
            statusView = null;
            if (text == null) {
                return;
            }
            TextView view = new TextView(wrapper.getContext());
            view.setText(text);
            view.setGravity(Gravity.CENTER);
            view.setBackgroundColor(Color.WHITE);
            view.setClickable(true);
            if (retry && retryTask != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        retryTask.run();
                    }
                });
            }
            statusView = view;
            wrapper.addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}

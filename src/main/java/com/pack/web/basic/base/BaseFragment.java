/*
 * Base fragment that builds its view once, wraps it in a Gloading holder so subclasses can switch
 * between loading, success, failed and empty states, and routes clicks by view id. onCreateView
 * takes a view from bindingRootView or inflates getResourceId, records screen size and density,
 * and caches the wrapper. onActivityCreated then runs initView, registers listeners for
 * getClickableIds, and runs initData. The show methods use mHolder, so they work only after
 * onCreateView has run.
 */
package com.pack.web.basic.base;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.billy.android.loading.Gloading;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    //传递给子类的，用来显示log的TAG的
    public String TAG = this.getClass().getSimpleName();
    protected int screenHeight = -1;
    protected float density;

    protected Gloading.Holder mHolder;
    //自定义控制，用于不鸟Fragment关联对应的view
    @Nullable
    protected View bindingRootView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return null;
    }


    //提供当前屏幕宽度
    public int screenWidth = -1;
    protected View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // The view is built once per instance; a later call returns the cached wrapper, so metrics
        // and holder are not refreshed.
        if ( rootView == null ) {
            // 子类未提供自定义 view 时，使用布局资源
            View rootView = bindingRootView(inflater, container);
            // A subclass must override bindingRootView or getResourceId, since the default
            // resource id is 0.
            if ( rootView == null ) rootView = inflater.inflate( getResourceId(), container, false );

            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            density = dm.density;


            // Retrying from the failed state calls onRetryClick.
            mHolder = Gloading.getDefault().wrap( rootView).withRetry(new Runnable() {
                @Override
                public void run() {
                    onRetryClick();
                }
            });
            // The field keeps the wrapper, not the inner view, so setOnClickListeners searches
            // through the wrapper to find ids.
            this.rootView = mHolder.getWrapper();

        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated( savedInstanceState );
        //设置当前界面显示
        initView();
        //这个设置监听要在initView之后
        setOnClickListeners( getClickableIds() );
        initData();
    }


    //设置当前界面
    protected int getResourceId() {
        return 0;
    }

    protected void initView() {
    }


    protected void initData() {
    }

    protected void onViewClick(@IdRes int id) {

    }

    @IdRes
    protected int[] getClickableIds() {
        return new int[]{};
    }

    @Override
    public void onClick(View v) {
        if ( v != null ) {
            @IdRes int id = v.getId();
            onViewClick( id );
        }
    }

    /**
     * Ids without a matching view are skipped, and nothing is registered when this is called
     * before the view exists.
     */
    protected void setOnClickListeners(@IdRes int... ids) {
        if ( rootView == null || ids == null || ids.length <= 0 )
            return;

        for ( int id : ids ) {
            View v = rootView.findViewById( id );
            if ( v != null )
                v.setOnClickListener( this );
        }
    }

    protected void onRetryClick() {
    }

    public void showLoading(){
        mHolder.showLoading();
    }
    public void showLoadFinished(){
        mHolder.showLoadSuccess();
    }

    public void showLoadFailed(){
        mHolder.showLoadFailed();
    }

    public void showEmpty(){
        mHolder.showEmpty();
    }
}

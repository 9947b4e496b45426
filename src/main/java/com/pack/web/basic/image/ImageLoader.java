/*
 * Wraps Glide behind one shared instance so callers can load a drawable resource, path, URL or any
 * other model into an ImageView. Some overloads also set placeholder and error drawables, a fixed
 * target size or disk caching. Each overload builds a Glide request from the given Context,
 * Activity, Fragment or View, and that argument decides whose lifecycle the request follows. The
 * two clear methods drop Glide's cached images.
 */
package com.pack.web.basic.image;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * 这个类 的作用：
 * 图片加载管理器 （GLIDE）
 */

public class ImageLoader {

    private ImageLoader() {
    }

    /**
     * The nested holder class is loaded only on the first getInstance call, so the single instance
     * is created lazily, and JVM class initialization makes that creation thread-safe.
     */
    private static class ImageLoaderHolder {
        private static final ImageLoader HOLDER = new ImageLoader();
    }

    public static ImageLoader getInstance() {
        return ImageLoaderHolder.HOLDER;
    }


    public void load(@NonNull Context context, @DrawableRes int imageId, @NonNull ImageView imageView) {
        Glide.with(context).load(imageId).into(imageView);
    }

    public void load(@NonNull Context context, @NonNull String path, @NonNull ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }


    public void load(@NonNull Activity activity, @NonNull String path, @NonNull ImageView imageView) {
        Glide.with(activity).load(path).into(imageView);
    }

    public void loadWithUnCompress(@NonNull Activity activity, @NonNull String path, @NonNull ImageView imageView) {
        Glide.with(activity).load(path).into(imageView);
    }

    public void load(@NonNull Fragment fragment, @NonNull String path, @NonNull ImageView imageView) {
        Glide.with(fragment).load(path).into(imageView);
    }

    /**
     * Takes any model Glide accepts, such as a Uri, File or byte array, and passes it on
     * unchanged.
     */
    public void load(@NonNull Context context, @NonNull Object path, @NonNull ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }

    public void load(Context context, String url, ImageView imageView, int idLoadingImg, int idErrorImg) {
        RequestOptions options = new RequestOptions().placeholder(idLoadingImg).error(idErrorImg);
        Glide.with(context).load(url).apply(options).into(imageView);

    }

    public void load(Activity activity, String url, ImageView imageView, int idLoadingImg, int idErrorImg) {
        RequestOptions options = new RequestOptions().placeholder(idLoadingImg).error(idErrorImg);
        Glide.with(activity).load(url).apply(options).into(imageView);
    }

    public void load(View view, String url, ImageView imageView, int idLoadingImg, int idErrorImg) {
        // Unlike the other placeholder overloads, this one caches both source and transformed
        // images on disk and center-crops the result to the view.
        RequestOptions options = new RequestOptions().placeholder(idLoadingImg).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().error(idErrorImg);
        Glide.with(view).load(url).apply(options).into(imageView);
    }
    public void load(View view, String url, ImageView imageView, int idErrorImg, int w, int h) {
        // The same drawable serves as placeholder and error image, and override fixes the decoded
        // size at w by h pixels. Any exception while building or starting the request is printed
        // and swallowed.
        try {
            RequestOptions options = new RequestOptions().override(w, h).placeholder(idErrorImg).error(idErrorImg);
            Glide.with(view).load(url).apply(options).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void load(Fragment fragment, String url, ImageView imageView, int idLoadingImg, int idErrorImg) {
        RequestOptions options = new RequestOptions().placeholder(idLoadingImg).error(idErrorImg);
        Glide.with(fragment).load(url).apply(options).into(imageView);
    }

    /**
     * Glide requires this call off the main thread, while clearMemory must run on the main thread.
     */
    public void clearDiskCache( Context context ){
        Glide.get( context ).clearDiskCache();
    }
    public void clearMemory(Context context) {
        Glide.get( context ).clearMemory();
    }
}

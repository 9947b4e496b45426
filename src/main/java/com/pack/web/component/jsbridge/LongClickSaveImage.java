/*
 * Offers to save a WebView image on long press and writes its bytes to the public Pictures
 * directory. The constructor makes the instance the WebView's long-click listener. onLongClick
 * filters image hits and shows a one-item dialog, and choosing the item calls save. save reads and
 * writes on a new thread, then posts the result toast to the main looper. readImage decodes data:
 * URLs inline and downloads http(s) URLs; any other scheme ends as a failed save.
 */
package com.pack.web.component.jsbridge;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.zxing.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 长按网页中的图片提示保存，图片（http(s) 或 data: 地址）写到外部存储的图片目录
 */
public class LongClickSaveImage implements View.OnLongClickListener {
    private final Context context;

    /**
     * Registering here means building an instance is enough; the WebView keeps it as its listener.
     */
    public LongClickSaveImage(Context context, WebView webView) {
        this.context = context;
        webView.setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        // The cast holds because the constructor attaches this listener only to a WebView.
        WebView.HitTestResult result = ((WebView) v).getHitTestResult();
        // Returning false for non-image hits leaves the event unconsumed, so other long-press
        // handling can still run.
        if (result == null || (result.getType() != WebView.HitTestResult.IMAGE_TYPE
                && result.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
            return false;
        }
        final String imageUrl = result.getExtra();
        new AlertDialog.Builder(context)
                .setItems(new String[]{"保存图片"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        save(imageUrl);
                    }
                })
                .show();
        return true;
    }

    private void save(final String imageUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                        .getAbsolutePath() + File.separator;
                String fileName = System.currentTimeMillis() + ".jpg";
                boolean saved;
                // Any exception from reading or writing, such as a malformed URL or a network
                // error, becomes the failure message instead of ending the thread.
                try {
                    saved = Utils.writeToSdcard(readImage(imageUrl), dir, fileName);
                } catch (Exception e) {
                    saved = false;
                }
                final String message = saved ? "图片已保存到 " + dir + fileName : "图片保存失败";
                // Toasts must be shown from the main thread, so the message is posted to the main
                // looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).start();
    }

    private static byte[] readImage(String imageUrl) throws Exception {
        // Everything after the first comma is the Base64 payload, e.g. data:image/png;base64,AAAA
        // decodes AAAA; with no comma indexOf is -1 and the whole string is decoded.
        if (imageUrl.startsWith("data:")) {
            return Base64.decode(imageUrl.substring(imageUrl.indexOf(',') + 1), Base64.DEFAULT);
        }
        // Only http and https are fetched; file:, content: or relative URLs throw here.
        if (!URLUtil.isNetworkUrl(imageUrl)) {
            throw new MalformedURLException(imageUrl);
        }
        // openStream blocks on the network, which is why readImage is called only from save's
        // background thread.
        InputStream in = new URL(imageUrl).openStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 8 KB chunks until read returns -1, holding the whole image in memory
            // before it is written.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}

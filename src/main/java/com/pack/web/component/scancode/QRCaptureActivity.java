/*
 * Scans a QR code from the camera preview and answers the CC call whose id arrives in the callid
 * extra. The camera opens at once or after the permission is granted, and the preview starts only
 * when both the camera and the surface exist, whichever comes second. Each preview frame is
 * decoded with ZXing until one yields text. Every result path goes through finishWith, which sends
 * a CCResult and finishes the activity, and onDestroy releases the camera.
 */
package com.pack.web.component.scancode;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫描二维码：相机预览帧用 ZXing 解码，第一个结果经 CC.sendCCResult 返回给 callid 对应的调用
 */
public class QRCaptureActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
    private static final int REQUEST_CAMERA = 1;
    /**
     * One reader is reused for every frame and is reset after each decode attempt.
     */
    private final QRCodeReader reader = new QRCodeReader();
    private Camera camera;
    /** 预览用的 surface，存在期间不为 null */
    private SurfaceHolder surface;
    private String callId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for finishWith, which addresses every result to this id.
        callId = getIntent().getStringExtra("callid");
        FrameLayout root = new FrameLayout(this);
        SurfaceView surfaceView = new SurfaceView(this);
        root.addView(surfaceView);
        TextView scanText = new TextView(this);
        scanText.setText(getIntent().getStringExtra("scanText"));
        root.addView(scanText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
        surfaceView.getHolder().addCallback(this);
        // Below M the permission is granted at install, so the camera opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        } else {
            openCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as when the request is interrupted, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            finishWith(CCResult.error("camera permission denied"));
        }
    }

    private void openCamera() {
        // Camera.open() with no argument opens the first back-facing camera.
        camera = Camera.open();
        // The callback is registered before startPreview, so the first frame already reaches
        // onPreviewFrame.
        camera.setPreviewCallback(this);
        startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        startPreview();
    }

    private void startPreview() {
        // Called from both openCamera and surfaceCreated; the first of them returns here and the
        // second starts the preview.
        if (camera == null || surface == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(surface);
            camera.startPreview();
        } catch (IOException e) {
            // setPreviewDisplay throws IOException when the surface cannot be used, and the call
            // then ends with an error.
            finishWith(CCResult.error("camera error"));
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the holder is cleared, so a later startPreview does not use the destroyed surface.
        surface = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Preview frames are NV21 by default, and their first width*height bytes are the luminance
        // plane that PlanarYUVLuminanceSource reads; at 1280x720 the whole frame is used as the
        // crop, which covers the first 921600 bytes, unflipped.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // The first frame that decodes ends the call with its text under the key result.
            finishWith(CCResult.success("result", result.getText()));
        } catch (ReaderException e) {
            // 这一帧没有二维码，等下一帧
        } finally {
            // Clears the reader's state between frames, whether or not decoding succeeded.
            reader.reset();
        }
    }

    @Override
    public void onBackPressed() {
        // Back answers the call with a canceled error before closing.
        finishWith(CCResult.error("canceled"));
    }

    private void finishWith(CCResult result) {
        // The result is sent first, then the activity closes; onDestroy does the camera cleanup.
        CC.sendCCResult(callId, result);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (camera != null) {
            // The callback is removed before stopping so no more frames arrive; release frees the
            // camera for other apps, and setting the field to null prevents a second release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}

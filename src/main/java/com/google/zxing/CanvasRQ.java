package com.google.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * 显示二维码的 View，二维码中间可放一个图标
 */
public class CanvasRQ extends View {
    /**
     * Requested pixel size of the code, used for each of width and height when no size is given.
     */
    private static final int DEFAULT_SIZE = 400;
    private static final int DEFAULT_IMAGE_HALFWIDTH = 20;

    private int qrWidth = DEFAULT_SIZE;
    private int qrHeight = DEFAULT_SIZE;
    private int imageHalfWidth = DEFAULT_IMAGE_HALFWIDTH;
    private int foregroundColor = Color.BLACK;
    private Bitmap qrBitmap;

    public CanvasRQ(Context context) {
        super(context);
    }

    /**
     * The view is described by the content of its code.
     */
    public void setUrl(String url) {
        setContentDescription(url);
    }

    /**
     * @param width  null: the default size
     * @param height null: the default size
     */
    public void setWidthAndHeight(Integer width, Integer height) {
        // Takes effect only at the next createBitmap; the current bitmap keeps its size.
        qrWidth = width != null ? width : DEFAULT_SIZE;
        qrHeight = height != null ? height : DEFAULT_SIZE;
    }

    /**
     * @param halfWidth half the icon's width; null: the default
     */
    public void setImageHalfWidth(Integer halfWidth) {
        imageHalfWidth = halfWidth != null ? halfWidth : DEFAULT_IMAGE_HALFWIDTH;
    }

    /**
     * @param color the dark modules' colour; the light ones are white
     */
    public void setForegroundColor(int color) {
        foregroundColor = color;
    }

    /**
     * Makes the QR code of str, with the icon (when given) scaled and drawn in its centre.
     */
    public Bitmap createBitmap(String str, Bitmap icon) throws WriterException {
        // TextUtils.isEmpty is true for both null and "", so neither reaches the writer.
        if (TextUtils.isEmpty(str)) {
            throw new WriterException("empty content");
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Level H can recover about 30% of the codewords, which lets the centre icon cover modules
        // and still leave the code readable.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // A quiet zone of one module instead of ZXing's default of four.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, qrWidth, qrHeight, hints);
        // The writer can return a larger matrix than requested when the code has more modules than
        // pixels asked for, so the real size is read back.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major index; with width 400 the pixel at x 3, y 2 is 2 * 400 + 3 = 803.
                pixels[y * width + x] = matrix.get(x, y) ? foregroundColor : Color.WHITE;
            }
        }
        qrBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        qrBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (icon != null) {
            Bitmap zoomed = Utils.zoomBitmap(icon, imageHalfWidth);
            // Centred; a 400-pixel code with a 40-pixel icon gives an offset of (400 - 40) / 2 =
            // 180 on each axis.
            new Canvas(qrBitmap).drawBitmap(zoomed, (width - zoomed.getWidth()) / 2f,
                    (height - zoomed.getHeight()) / 2f, null);
        }
        return qrBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing a recycled bitmap throws, so after recycle the view draws nothing.
        if (qrBitmap != null && !qrBitmap.isRecycled()) {
            // Drawn at its own size from the top-left corner, not scaled to the view.
            canvas.drawBitmap(qrBitmap, 0, 0, null);
        }
    }

    /**
     * Frees the QR code's bitmap.
     */
    public void recycle() {
        if (qrBitmap != null) {
            qrBitmap.recycle();
            // Cleared so onDraw and a second recycle call both skip it.
            qrBitmap = null;
        }
    }
}

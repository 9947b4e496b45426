/*
 * CC component named "scanCode" that opens a QR scanning screen and generates QR codes either as a
 * drawable view or as a bitmap. onCall picks a private action by action name and reports the
 * outcome with CC.sendCCResult under the call id. Its return value tells CC whether the result is
 * still to come. The view returned by get_qrcode_view is the live CanvasRQ instance, so callers
 * hand that same object back to release_qrcode_view to recycle it.
 */
package com.pack.web.component.scancode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.google.zxing.CanvasRQ;
import com.google.zxing.WriterException;

public class ScanCodeComponent implements IComponent{


    @Override
    public String getName() {
        // Callers reach this component with CC.obtainBuilder("scanCode"), for example through the
        // web bridge's callComponent handler.
        return "scanCode";
    }

    @Override
    public boolean onCall(CC cc) {
        boolean isAsync = false;
        String actionName = cc.getActionName();
        String callId = cc.getCallId();
        // An action name that is not listed is answered at once with an unsupported-action error.
        switch(actionName) {
            //打开扫描二维码界面
            case "gotoScanCode":
                isAsync = openScanCode(cc);
                break;
            case "get_qrcode_view":
                isAsync = getQrcodeView(cc);
                break;
            case "get_qrcode_bitmap":
                isAsync = getQrcodeBitmap(cc);
                break;
            case "release_qrcode_view":
                isAsync = releaseQrcodeView(cc);
                break;
            default:
                CCResult r = CCResult.errorUnsupportedActionName();
                CC.sendCCResult(callId, r);
                break;
        }
        return isAsync;
    }

    /**
     * Recycles the view only if it is a CanvasRQ; any other value, or none, still gets a success
     * result.
     */
    private boolean releaseQrcodeView(CC cc){
        View qrcodeView = (View)cc.getParamItem("qrcode_view");
        if(qrcodeView instanceof CanvasRQ){
            CanvasRQ canvasRQ = (CanvasRQ)qrcodeView;
            canvasRQ.recycle();
        }
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }

    private boolean getQrcodeView(CC cc){

        // Parameter types are taken by cast, so callers must pass String, Integer and Bitmap
        // values under these keys.
        String url = (String)cc.getParamItem("url");
        Integer foregroundColor = (Integer)cc.getParamItem("foreground_color");
        Integer halfWidth = (Integer)cc.getParamItem("half_width");
        Bitmap icon = (Bitmap)cc.getParamItem("icon");
        Integer qr_width = (Integer)cc.getParamItem("qr_width");
        Integer qr_height = (Integer)cc.getParamItem("qr_height");


        CanvasRQ canvasRQ = new CanvasRQ(cc.getContext());
        canvasRQ.setUrl(url);
        canvasRQ.setWidthAndHeight(qr_width, qr_height);
        canvasRQ.setImageHalfWidth(halfWidth);
        // Foreground color is optional; without it CanvasRQ keeps its own default.
        if(foregroundColor != null){
            canvasRQ.setForegroundColor(foregroundColor);
        }
        try {
            canvasRQ.createBitmap(url, icon);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        canvasRQ.invalidate();

        // The result holds the view object itself under "qrcode_view", not a rendered image.
        CC.sendCCResult(cc.getCallId(), CCResult.success("qrcode_view", canvasRQ));
        return false;
    }

    /**
     * Takes the same parameters as get_qrcode_view but returns only the generated bitmap under
     * "qrcode_bitmap", or an error result if encoding fails.
     */
    private boolean getQrcodeBitmap(CC cc){

        String url = (String)cc.getParamItem("url");
        Integer foregroundColor = (Integer)cc.getParamItem("foreground_color");
        Integer halfWidth = (Integer)cc.getParamItem("half_width");
        Bitmap icon = (Bitmap)cc.getParamItem("icon");
        Integer qr_width = (Integer)cc.getParamItem("qr_width");
        Integer qr_height = (Integer)cc.getParamItem("qr_height");

        boolean isScanSuccess = false;
        CanvasRQ canvasRQ = new CanvasRQ(cc.getContext());
        canvasRQ.setUrl(url);
        canvasRQ.setWidthAndHeight(qr_width, qr_height);
        canvasRQ.setImageHalfWidth(halfWidth);
        if(foregroundColor != null){
            canvasRQ.setForegroundColor(foregroundColor);
        }
        Bitmap qrcodeBitmap = null;
        try {
            qrcodeBitmap = canvasRQ.createBitmap(url, icon);
            CC.sendCCResult(cc.getCallId(), CCResult.success("qrcode_bitmap", qrcodeBitmap));
            isScanSuccess = true;
        } catch (WriterException e) {
            e.printStackTrace();
            CC.sendCCResult(cc.getCallId(), CCResult.error("获取失败"));
        }

        return isScanSuccess;
    }

    /**
     * Starts QRCaptureActivity with the call id under "callid" so the scanner can send the result
     * to this call later; returning true tells CC the result is still pending.
     */
    public boolean openScanCode(CC cc){
        Intent intent = new Intent(cc.getContext(), QRCaptureActivity.class);
        intent.putExtra("callid", cc.getCallId());
        String scanText = (String)cc.getParamItem("scanText");
        intent.putExtra("scanText", scanText);

        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a non-Activity
        // context, such as the application context.
        if (!(cc.getContext() instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        cc.getContext().startActivity(intent);
        return true;
    }
}

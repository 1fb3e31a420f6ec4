/*
 * Shares a web page link to a WeChat chat through the WeChat open SDK. userShareFriend first
 * checks that WeChat is installed. A background thread then downloads and shrinks the thumbnail
 * and posts back to the main thread, where sendWebpage builds and sends the request. A thumbnail
 * that fails to load gives null, and the page is still sent without one.
 */
package com.pelvoria.chekuang.wxapi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvoria.chekuang.http.MyHttpConnect;
import com.pelvoria.chekuang.wxpay.Constants;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 分享网页给微信好友（会话）。缩略图在子线程下载并压缩到 32KB 以内，然后回主线程发送。
 */
public class WXShareDo {

    /**
     * The byte limit for the thumbnail, 32 * 1024 = 32768 bytes, which compressToLimit enforces.
     */
    private static final int THUMB_MAX_BYTES = 32 * 1024;
    /**
     * Longest thumbnail side in pixels; smaller images are not enlarged.
     */
    private static final int THUMB_SIZE = 150;

    private Activity activity;
    private IWXAPI api;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public WXShareDo(Activity activity) {
        this.activity = activity;
        api = WXAPIFactory.createWXAPI(activity, Constants.APP_ID, false);
        api.registerApp(Constants.APP_ID);
    }

    public void userShareFriend(final String url, final String title, final String desc, final String thumbUrl) {
        if (!api.isWXAppInstalled()) {
            Toast.makeText(activity, "未安装微信，无法分享", Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Download and decoding stay off the main thread; only the send is posted back to
                // it.
                final byte[] thumb = loadThumb(thumbUrl);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sendWebpage(url, title, desc, thumb);
                    }
                });
            }
        }).start();
    }

    private void sendWebpage(String url, String title, String desc, byte[] thumb) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        if (thumb != null) {
            msg.thumbData = thumb;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A timestamp-based tag that identifies this request.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * 下载缩略图并压缩为不超过 32KB 的 JPEG，失败返回 null
     */
    private static byte[] loadThumb(String thumbUrl) {
        if (TextUtils.isEmpty(thumbUrl)) {
            return null;
        }
        InputStream in = MyHttpConnect.getStreamFromURL(thumbUrl);
        if (in == null) {
            return null;
        }
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            // The stream is closed whether or not decoding throws.
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (bitmap == null) {
            return null;
        }
        // Scales so the longer side is at most 150: 600x300 gives scale 0.25 and 150x75, while
        // 100x80 keeps scale 1.
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // createScaledBitmap can return the source itself when the size is unchanged, and that
        // bitmap is still needed.
        if (thumbBmp != bitmap) {
            bitmap.recycle();
        }
        return compressToLimit(thumbBmp);
    }

    private static byte[] compressToLimit(Bitmap bitmap) {
        Bitmap current = bitmap;
        int quality = 90;
        while (true) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            current.compress(Bitmap.CompressFormat.JPEG, quality, out);
            byte[] data = out.toByteArray();
            if (data.length <= THUMB_MAX_BYTES) {
                // Each exit recycles the bitmap held at that point, including the one passed in.
                current.recycle();
                return data;
            }
            // Quality steps through 90, 75, 60, 45 and 30. After that, each try halves the bitmap,
            // and it gives up with null once either side is 16 or less.
            if (quality > 30) {
                quality -= 15;
            } else if (current.getWidth() > 16 && current.getHeight() > 16) {
                Bitmap smaller = Bitmap.createScaledBitmap(current, current.getWidth() / 2, current.getHeight() / 2, true);
                current.recycle();
                current = smaller;
            } else {
                current.recycle();
                return null;
            }
        }
    }
}

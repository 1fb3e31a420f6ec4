// Stand-in for the Tencent Cloud OCR SDK (not served): only the members this app calls.
package com.tencent.ocr.sdk.common;

public interface ISDKKitResultListener
{
    void onProcessSucceed(String response, String srcBase64Image, String requestId);

    void onProcessFailed(String errorCode, String message, String requestId);
}

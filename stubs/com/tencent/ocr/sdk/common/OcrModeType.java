// Stand-in for the Tencent Cloud OCR SDK (not served): only the members this app calls.
package com.tencent.ocr.sdk.common;

public enum OcrModeType
{
    OCR_DETECT_AUTO_MANUAL
}

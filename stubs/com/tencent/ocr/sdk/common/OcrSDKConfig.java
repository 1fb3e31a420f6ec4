// Stand-in for the Tencent Cloud OCR SDK (not served): only the members this app calls.
package com.tencent.ocr.sdk.common;

/**
 * Holds the credentials, OCR type and mode passed through the builder; in this stub, an unset type
 * defaults to IDCardOCR_FRONT and an unset mode to OCR_DETECT_AUTO_MANUAL.
 */
public class OcrSDKConfig
{
    final String secretId;
    final String secretKey;
    final String tempToken;
    final OcrType ocrType;
    final OcrModeType modeType;

    private OcrSDKConfig(Builder builder)
    {
        secretId = builder.secretId;
        secretKey = builder.secretKey;
        tempToken = builder.tempToken;
        ocrType = builder.ocrType;
        modeType = builder.modeType;
    }

    public static Builder newBuilder(String secretId, String secretKey, String tempToken)
    {
        return new Builder(secretId, secretKey, tempToken);
    }

    public static class Builder
    {
        private final String secretId;
        private final String secretKey;
        private final String tempToken;
        private OcrType ocrType = OcrType.IDCardOCR_FRONT;
        private OcrModeType modeType = OcrModeType.OCR_DETECT_AUTO_MANUAL;

        private Builder(String secretId, String secretKey, String tempToken)
        {
            this.secretId = secretId;
            this.secretKey = secretKey;
            this.tempToken = tempToken;
        }

        public Builder ocrType(OcrType type)
        {
            ocrType = type;
            return this;
        }

        public Builder setModeType(OcrModeType type)
        {
            modeType = type;
            return this;
        }

        public OcrSDKConfig build()
        {
            return new OcrSDKConfig(this);
        }
    }
}

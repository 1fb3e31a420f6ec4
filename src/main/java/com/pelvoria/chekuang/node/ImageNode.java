/*
 * Carries one carousel image as three String fields, ImgUrl, Content and InfoId, each with a plain
 * getter and setter and no checks on null or empty values.
 */
package com.pelvoria.chekuang.node;

/**
 * @描述 轮播图片Node
 */
public class ImageNode {

    private String ImgUrl;
    private String Content;
    private String InfoId;

    public String getImgUrl() {
        return ImgUrl;
    }

    public void setImgUrl(String imgUrl) {
        ImgUrl = imgUrl;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getInfoId() {
        return InfoId;
    }

    public void setInfoId(String infoId) {
        InfoId = infoId;
    }
}

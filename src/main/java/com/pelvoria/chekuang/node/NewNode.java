/*
 * Holds one announcement as an id, a title and a publish time. All three are Strings kept exactly
 * as set, and the time value is never parsed.
 */
package com.pelvoria.chekuang.node;

/**
 * @描述 公告Node
 */
public class NewNode {

    private String Id;
    private String Title;
    private String PublishTime;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getPublishTime() {
        return PublishTime;
    }

    public void setPublishTime(String publishTime) {
        PublishTime = publishTime;
    }
}

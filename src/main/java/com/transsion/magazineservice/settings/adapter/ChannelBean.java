/*
 * Plain data for one channel: id, title, image url and whether it is selected, with bean-style
 * accessors that JSON libraries bind by name.
 */
package com.transsion.magazineservice.settings.adapter;

/**
 * One channel of the picker; Gson and fastjson both store it.
 */
public class ChannelBean {
    private String id;
    private String title;
    private String imgUrl;
    /**
     * Stays false when stored JSON has no select field.
     */
    private boolean select;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}

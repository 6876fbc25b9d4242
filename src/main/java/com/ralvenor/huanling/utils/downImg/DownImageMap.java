/*
 * Holds a queue of ImageUrlMap entries to download, along with a root save directory.
 */
package com.ralvenor.huanling.utils.downImg;

import java.util.ArrayList;

/**
 * 下载队列与保存根目录
 */
public class DownImageMap {
    private String SDPath;
    private ArrayList<ImageUrlMap> list = new ArrayList<>();

    public String getSDPath() {
        return SDPath;
    }

    public void setSDPath(String SDPath) {
        this.SDPath = SDPath;
    }

    public ArrayList<ImageUrlMap> getList() {
        return list;
    }

    /**
     * Appends a single entry and keeps the existing ones; the same entry can be added twice.
     */
    public void setList(ImageUrlMap imageUrlMap) {
        list.add(imageUrlMap);
    }
}

/*
 * A mutable holder with no validation. Each of its three string fields starts as null and changes
 * only through its own setter, so readers must allow for any of them being unset.
 */
package com.ralvenor.huanling.utils.downImg;

/**
 * 一条待下载的资源: 文件名, 网址, 保存的相对目录
 */
public class ImageUrlMap {
    private String imageName;
    private String imageUrl;
    private String SDPath;

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSDPath() {
        return SDPath;
    }

    public void setSDPath(String SDPath) {
        this.SDPath = SDPath;
    }
}

/*
 * Describes one bottom-sheet button with three Strings: a drawable resource name, the label and an
 * identifier used for click handling. Because the image is stored by name, a caller has to look it
 * up to get a resource id.
 */
package com.bj.jhwlkj.ytzc.entity;

/**
 * 底部弹出框中的一个按钮：图片资源名、标题和标识
 */
public class MainBottomSheetButtonEntity {

    /**
     * drawable 资源名
     */
    private String ImageResName;

    /**
     * 按钮文字
     */
    private String Title;

    /**
     * 点击时用来区分按钮的标识
     */
    private String Identifier;

    public String getImageResName() {
        return ImageResName;
    }

    public void setImageResName(String imageResName) {
        ImageResName = imageResName;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    /**
     * Compare this value, not the title, to tell buttons apart.
     */
    public String getIdentifier() {
        return Identifier;
    }

    public void setIdentifier(String identifier) {
        Identifier = identifier;
    }
}

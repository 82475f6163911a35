/*
 * A data holder for update info. Every field, including the forced-update flag, is kept as a
 * String, so callers compare text such as "true" rather than reading booleans.
 */
package com.bj.jhwlkj.ytzc.entity;

/**
 * 应用更新信息
 */
public class AppUpdateEntity {

    /**
     * 服务器上的版本号，如 "V1.0.2"
     */
    private String Version;

    /**
     * 下载地址，为空表示没有可用的更新
     */
    private String DownloadUrl;

    /**
     * 更新说明
     */
    private String UpdateDesc;

    /**
     * 是否强制更新，"true" 为强制
     */
    private String IsMustUpdate;

    public String getVersion() {
        return Version;
    }

    public void setVersion(String version) {
        Version = version;
    }

    public String getDownloadUrl() {
        return DownloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        DownloadUrl = downloadUrl;
    }

    public String getUpdateDesc() {
        return UpdateDesc;
    }

    public void setUpdateDesc(String updateDesc) {
        UpdateDesc = updateDesc;
    }

    /**
     * Returned as raw text that may be null, so compare it in the form "true".equals(value).
     */
    public String getIsMustUpdate() {
        return IsMustUpdate;
    }

    public void setIsMustUpdate(String isMustUpdate) {
        IsMustUpdate = isMustUpdate;
    }
}

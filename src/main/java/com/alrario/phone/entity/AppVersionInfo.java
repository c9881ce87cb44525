package com.alrario.phone.entity;

/**
 * The server's version info for this package. A store upgrade sends users to the store; any other
 * upgrade offers the APK at downloadUrl, size bytes long.
 */
public class AppVersionInfo {
    private int latestVersionCode;
    private int minAvailableVersion;
    private String versionDescription;
    private String downloadUrl;
    private long size;
    private boolean showUpdateWindow;
    private boolean gpUpgrade;

    public int getLatestVersionCode() {
        return latestVersionCode;
    }

    public int getMinAvailableVersion() {
        return minAvailableVersion;
    }

    public String getVersionDescription() {
        return versionDescription;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public long getSize() {
        return size;
    }

    public boolean isShowUpdateWindow() {
        return showUpdateWindow;
    }

    public boolean isGpUpgrade() {
        return gpUpgrade;
    }
}

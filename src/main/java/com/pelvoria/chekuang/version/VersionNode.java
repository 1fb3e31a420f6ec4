/*
 * Holds version information as an int Version, a Message, a PackageUrl string and an
 * IsForceUpgrade flag. The flag stays false until setForceUpgrade is called.
 */
package com.pelvoria.chekuang.version;

/**
 * @描述 版本信息Node
 */
public class VersionNode {

    private int Version;
    private String Message;
    private String PackageUrl;
    private boolean IsForceUpgrade;

    public int getVersion() {
        return Version;
    }

    public void setVersion(int version) {
        Version = version;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getPackageUrl() {
        return PackageUrl;
    }

    public void setPackageUrl(String packageUrl) {
        PackageUrl = packageUrl;
    }

    public void setForceUpgrade(boolean isForceUpgrade) {
        IsForceUpgrade = isForceUpgrade;
    }
}

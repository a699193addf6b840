/*
 * Holds the fields of an update answer as ResponseParser fills them. Only the version name and
 * number, apk url, update log, md5 and apk name can be read back through getters.
 */
package net.obbenix.www.contans.bean;

/**
 * The newest version the server offers, as ResponseParser reads it from an updateApk answer.
 */
public class UpdateInfo {
    /**
     * id, appid, app_name, package_name, phone_model, update_writer and target_size have setters
     * but no getters, so outside code can fill them but cannot read them back.
     */
    private int id;
    private int appid;
    private String app_name;
    private String package_name;
    private String version_name;
    private int version;
    private String phone_model;
    private String apk_url;
    private String update_log;
    private String update_writer;
    private String md5;
    /**
     * A long, so a size above 2 GB still fits.
     */
    private long target_size;
    private String apk_name;

    public void setId(int id) {
        this.id = id;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setPhone_model(String phone_model) {
        this.phone_model = phone_model;
    }

    public String getApk_url() {
        return apk_url;
    }

    public void setApk_url(String apk_url) {
        this.apk_url = apk_url;
    }

    public String getUpdate_log() {
        return update_log;
    }

    public void setUpdate_log(String update_log) {
        this.update_log = update_log;
    }

    public void setUpdate_writer(String update_writer) {
        this.update_writer = update_writer;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setTarget_size(long target_size) {
        this.target_size = target_size;
    }

    public String getApk_name() {
        return apk_name;
    }

    public void setApk_name(String apk_name) {
        this.apk_name = apk_name;
    }
}

/*
 * Carries a row id, a custom icon string and a delete flag. The constructor sets only id and
 * customIcon, and delete stays false until setDelete is called.
 */
package net.obbenix.www.contans.bean;

public class DbUpdateBean {
    private long id;
    private String customIcon;
    private boolean delete = false;

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public DbUpdateBean(long id, String customIcon) {
        this.id = id;
        this.customIcon = customIcon;
    }

    public String getCustomIcon() {
        return customIcon;
    }

    public void setCustomIcon(String customIcon) {
        this.customIcon = customIcon;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}

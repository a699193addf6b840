/*
 * Describes one theme: title, author, date and version text, an int code, a map of icon strings,
 * mask, layer and folder icon strings, preview and panel icon arrays, an md5 string, and four
 * panel layout numbers with non-zero defaults. Getters return and setters keep the very array and
 * HashMap references they are given, so a caller that edits a returned array or map changes this
 * theme too.
 */
package net.obbenix.www.contans.bean;

import java.util.HashMap;

public class ThemeBeam {
    private String title;
    /**
     * preview_icon and panelIcon start null, not empty, until their setters run.
     */
    private String[] preview_icon;
    /**
     * Because icons is a HashMap, it accepts a null key and its iteration order is not fixed.
     */
    private HashMap<String, String> icons;
    private String maskIcon;
    private String date;
    private String author;
    private String version;
    /**
     * code is an int kept apart from the String version, and neither setter derives one from the
     * other.
     */
    private int code;
    private String packNames;
    private String wallpapers;
    private String layerIcon;
    private String folderIcon;
    private String[] panelIcon;
    private String md5;
    /**
     * scaleValue defaults to 0.73f. Comparing it with the double 0.73 gives false, because the
     * float widens to a slightly different value.
     */
    private float scaleValue = 0.73f;
    /**
     * panelMode starts at 1, and setPanelMode takes any int without limits.
     */
    private int panelMode = 1;
    /**
     * panelCenterX and panelCenterY each default to 0.5f, and their setters accept any float
     * without bounding it.
     */
    private float panelCenterX = 0.5f;
    private float panelCenterY = 0.5f;


    public String getFolderIcon() {
        return folderIcon;
    }

    public void setFolderIcon(String folderIcon) {
        this.folderIcon = folderIcon;
    }

    public float getScaleValue() {
        return scaleValue;
    }

    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    public int getPanelMode() {
        return panelMode;
    }

    public void setPanelMode(int panelMode) {
        this.panelMode = panelMode;
    }

    public float getPanelCenterX() {
        return panelCenterX;
    }

    public void setPanelCenterX(float panelCenterX) {
        this.panelCenterX = panelCenterX;
    }

    public float getPanelCenterY() {
        return panelCenterY;
    }

    public void setPanelCenterY(float panelCenterY) {
        this.panelCenterY = panelCenterY;
    }

    public String[] getPanelIcon() {
        return panelIcon;
    }

    public void setPanelIcon(String[] panelIcon) {
        this.panelIcon = panelIcon;
    }


    public String getLayerIcon() {
        return layerIcon;
    }

    public void setLayerIcon(String layerIcon) {
        this.layerIcon = layerIcon;
    }

    public String getWallpapers() {
        return wallpapers;
    }

    public void setWallpapers(String wallpapers) {
        this.wallpapers = wallpapers;
    }

    public String getPackNames() {
        return packNames;
    }

    public void setPackNames(String packNames) {
        this.packNames = packNames;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public String[] getPreview_icon() {
        return preview_icon;
    }

    public void setPreview_icon(String[] preview_icon) {
        this.preview_icon = preview_icon;
    }

    public HashMap<String, String> getIcons() {
        return icons;
    }

    public void setIcons(HashMap<String, String> icons) {
        this.icons = icons;
    }


    public String getMaskIcon() {
        return maskIcon;
    }

    public void setMaskIcon(String maskIcon) {
        this.maskIcon = maskIcon;
    }


    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

}

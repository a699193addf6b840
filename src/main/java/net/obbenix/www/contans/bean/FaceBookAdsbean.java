/*
 * Extends CardBean with the text, image strings and NativeAd object of one Facebook native ad,
 * plus a String id. Plain getters and setters store exactly what they receive.
 */
package net.obbenix.www.contans.bean;

import com.facebook.ads.NativeAd;

public class FaceBookAdsbean extends CardBean {
    private String coverImage;
    private String iconForAd;
    /**
     * Keeps a reference to the NativeAd object itself, so that object stays reachable for as long
     * as this bean does.
     */
    private NativeAd mNativeAd;
    private String textForAdBody;
    private String titleForAd;
    /**
     * id is a String, unlike the long ids of the other beans, and nothing in this class fills it
     * from mNativeAd.
     */
    private String id ;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCoverImage() {
        return this.coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getIconForAd() {
        return this.iconForAd;
    }

    public void setIconForAd(String iconForAd) {
        this.iconForAd = iconForAd;
    }


    public NativeAd getmNativeAd() {
        return this.mNativeAd;
    }

    public void setmNativeAd(NativeAd nativeAd) {
        this.mNativeAd = nativeAd;
    }


    public String getTextForAdBody() {
        return this.textForAdBody;
    }

    public void setTextForAdBody(String textForAdBody) {
        this.textForAdBody = textForAdBody;
    }

    public String getTitleForAd() {
        return this.titleForAd;
    }

    public void setTitleForAd(String titleForAd) {
        this.titleForAd = titleForAd;
    }
}

/*
 * Carries one hot search keyword together with the url opened when it is chosen.
 */
package net.obbenix.www.contans.bean;

/**
 * One hot search keyword and the url it opens.
 */
public class KeyWordBean {
    private String keyword;
    private String url;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

/*
 * Holds one article entry as plain fields behind getters and setters that check nothing. Every
 * value is whatever its setter last stored, and each starts as null, or 0 for id.
 */
package net.obbenix.www.contans.bean;

/**
 * 消息体实体类
 */
public class ArticlesIdsBean {
    /**
     * Description, LogoURL, Name and URL are capitalized field names, so code that reads fields by
     * name sees those forms rather than the getter names.
     */
    private String Description;
    /**
     * 主键id
     */
    private long id;
    private String keyId;
    private String LogoURL;
    private String Name;
    private String URL;

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getLogoURL() {
        return LogoURL;
    }

    public void setLogoURL(String logoURL) {
        LogoURL = logoURL;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

}

package net.obbenix.www.contans.bean;

public class Popularbean extends CardBean {
    private String ArticleId;
    private String CategoryClass;
    private String Excerpt;
    private String Header;
    /**
     * Height and width start at -1, not 0, so an unset size can be told apart from a real zero.
     */
    private int height = -1;
    private String PublicationId;
    private String PublicationName;
    private String Published;
    private String url;
    private int width = -1;

    public String getExcerpt() {
        return this.Excerpt;
    }

    public void setExcerpt(String paramString) {
        this.Excerpt = paramString;
    }

    public String getArticleId() {
        return this.ArticleId;
    }

    public void setArticleId(String paramString) {
        this.ArticleId = paramString;
    }

    public String getCategoryClass() {
        return this.CategoryClass;
    }

    public void setCategoryClass(String paramString) {
        this.CategoryClass = paramString;
    }

    public String getHeader() {
        return this.Header;
    }

    public void setHeader(String paramString) {
        this.Header = paramString;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int paramInt) {
        this.height = paramInt;
    }

    public String getPublicationId() {
        return this.PublicationId;
    }

    public void setPublicationId(String paramString) {
        this.PublicationId = paramString;
    }

    public String getPublicationName() {
        return this.PublicationName;
    }

    public void setPublicationName(String paramString) {
        this.PublicationName = paramString;
    }

    public String getPublished() {
        return this.Published;
    }

    public void setPublished(String paramString) {
        this.Published = paramString;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String paramString) {
        this.url = paramString;
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(int paramInt) {
        this.width = paramInt;
    }

    /**
     * Equality rests only on ArticleId: two beans with the same id are equal even if every other
     * field differs. A null ArticleId on this bean throws NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof Popularbean) {
            Popularbean p = (Popularbean) o;
            return this.getArticleId().equals(p.getArticleId());
        } else {
            return false;
        }
    }

    /**
     * Uses only ArticleId, which keeps it consistent with equals. It also throws on a null
     * ArticleId, so set the id before putting the bean in a hash-based collection.
     */
    @Override
    public int hashCode() {
        return getArticleId().hashCode() * 29;
    }
}

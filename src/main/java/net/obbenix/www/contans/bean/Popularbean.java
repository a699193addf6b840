/*
 * Extends CardBean with one article's ids, text fields, link and image size. Equality depends only
 * on ArticleId, so two beans for the same article compare equal whatever their other fields hold.
 */
package net.obbenix.www.contans.bean;

public class Popularbean extends CardBean {
    private String ArticleId;
    private String CategoryClass;
    private String Excerpt;
    private String Header;
    /**
     * height and width start at -1 rather than 0 until a setter runs, which keeps a size that was
     * never set apart from one set to zero.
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

    public void setExcerpt(String excerpt) {
        this.Excerpt = excerpt;
    }

    public String getArticleId() {
        return this.ArticleId;
    }

    public void setArticleId(String articleId) {
        this.ArticleId = articleId;
    }

    public String getCategoryClass() {
        return this.CategoryClass;
    }

    public void setCategoryClass(String categoryClass) {
        this.CategoryClass = categoryClass;
    }

    public String getHeader() {
        return this.Header;
    }

    public void setHeader(String header) {
        this.Header = header;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getPublicationId() {
        return this.PublicationId;
    }

    public void setPublicationId(String publicationId) {
        this.PublicationId = publicationId;
    }

    public String getPublicationName() {
        return this.PublicationName;
    }

    public void setPublicationName(String publicationName) {
        this.PublicationName = publicationName;
    }

    public String getPublished() {
        return this.Published;
    }

    public void setPublished(String published) {
        this.Published = published;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof Popularbean) {
            Popularbean p = (Popularbean) o;
            // ArticleId must be non-null on this bean, since it is dereferenced. A null ArticleId
            // on p alone gives false.
            return this.getArticleId().equals(p.getArticleId());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Multiplying the ArticleId hash by 29 keeps equal ArticleIds on equal hashes, as equals
        // requires. For ArticleId "a" (hash 97) the result is 2813. ArticleId must not change
        // while the bean sits in a hashed collection.
        return getArticleId().hashCode() * 29;
    }
}

/*
 * Carries one home-screen row, its intent text, title and package name, for a feedback report; a
 * serializer reads the values back through the getters.
 */
package net.obbenix.www.contans.bean;

/**
 * One home-screen row as sent with feedback. JsonSerializer writes the fields through the getters.
 */
public class DbJsonBean {
    private String intent;
    private String title;
    private String packageName;

    public String getIntent() {
        return intent;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}

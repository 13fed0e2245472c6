/*
 * Data holder for one search entry with two String fields, knowledge and url, stored as given
 * without checks.
 */
package com.zalrelia.yunma.bean;

public class UserSearchBean {

    private String knowledge;
    private String url;

    public String getKnowledge() {
        return knowledge;
    }

    public void setKnowledge(String knowledge) {
        this.knowledge = knowledge;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

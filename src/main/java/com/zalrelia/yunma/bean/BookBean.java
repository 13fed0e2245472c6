/*
 * Plain data holder for one book entry: an id, a display name, an image URL, an allInfoId, a
 * recommend text, a studesc text and a topic. Each is a String stored exactly as given, with no
 * checks or defaults, so every field starts out null.
 */
package com.zalrelia.yunma.bean;

public class BookBean {

    private String id;
    private String name;
    /**
     * Kept as text; nothing here parses or checks it as a URL.
     */
    private String imageUrl;
    private String allInfoId;
    private String recommend;
    private String studesc;
    private String topic;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAllInfoId() {
        return allInfoId;
    }

    public void setAllInfoId(String allInfoId) {
        this.allInfoId = allInfoId;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public void setStudesc(String studesc) {
        this.studesc = studesc;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }
}

/*
 * Holds one game entry, filled from a JSON element by GameResponseListener and read by the adapter
 * and the click listener. The image value is both downloaded by ImageLoadTask and used as the
 * icon's tag. The url value is passed to the web view activity, and lid is sent to the click
 * tracker.
 */
package com.jalvero.phonetoken.model;

public class GameInfo {
    String image;
    String name;
    String url;
    String message;
    String lid;

    public String getLid() {
        return lid;
    }

    public void setLid(String lid) {
        this.lid = lid;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // The lid field is left out of this text.
        return "GameInfo{" +
                "image='" + image + '\'' +
                ", name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}

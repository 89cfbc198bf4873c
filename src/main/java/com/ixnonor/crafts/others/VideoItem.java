package com.ixnonor.crafts.others;

/**
 * A video of the player page: its id (the code the page plays), title and channel.
 */
public class VideoItem {
    private String code = "";
    private String title = "";
    private String channel = "";

    public void setVideoId(String videoId) {
        this.code = videoId;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getChannel() {
        return channel;
    }
}

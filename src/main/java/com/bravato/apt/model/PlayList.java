/*
 * A stored playlist: its id, the name shown in lists and a timestamp kept as text, held in plain
 * fields with unchecked getters and setters.
 */
package com.bravato.apt.model;

public class PlayList {
    private int playListId;
    private String name;
    private String timeStamp;

    public int getPlayListId() {
        return playListId;
    }

    public void setPlayListId(int playListId) {
        this.playListId = playListId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}

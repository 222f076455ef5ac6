package com.bravato.apt.subtitles;

/**
 * One timed caption: shown from start to end (milliseconds), content is HTML ("<br />" between
 * lines).
 */
public class Caption {
    public int start;
    public int end;
    public String content = "";
}

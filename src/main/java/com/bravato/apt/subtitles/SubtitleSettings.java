/*
 * Mutable holder bundling a subtitle's text, style, timing, top and bottom lines, and X/Y offsets.
 */
package com.bravato.apt.subtitles;

public class SubtitleSettings {
    public String text = "";
    public SubtitleStyle style;
    public SubtitleTiming timing;
    public SubtitleLine topLine;
    public SubtitleLine bottomLine;

    public int offsetX;
    public int offsetY;
}

package com.bravato.apt.subtitles;

/** One line (top or bottom) of SubtitleSettings; nothing in the app reads or writes its contents yet. */
public class SubtitleLine {
}

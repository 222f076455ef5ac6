package com.bravato.apt.subtitles;

/** The timing part of SubtitleSettings; nothing in the app reads or writes its contents yet. */
public class SubtitleTiming {
}

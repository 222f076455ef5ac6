package com.bravato.apt.subtitles;

/** The style part of SubtitleSettings; nothing in the app reads or writes its contents yet. */
public class SubtitleStyle {
}

package com.bravato.apt.subtitles;

import java.io.IOException;
import java.io.InputStream;

/**
 * A subtitle file format: reads a stream in the given encoding into timed captions. A file that
 * does not follow the format ends in SubtitleException.
 */
public interface TimedTextFileFormat {
    TimedTextObject parseFile(String fileName, InputStream is, String encoding) throws IOException, SubtitleException;
}

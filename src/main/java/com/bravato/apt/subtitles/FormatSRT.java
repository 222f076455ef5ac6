/*
 * Reads SubRip blocks one after another. Blank lines between blocks are skipped, and the timing
 * line is either the current line or the line after the number. The text lines up to the next
 * blank line become the caption. A stream that yields no captions is rejected.
 */
package com.bravato.apt.subtitles;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SubRip: blocks of a number, a "00:00:01,000 --> 00:00:04,000" line and text lines, separated
 * by blank lines.
 */
public class FormatSRT implements TimedTextFileFormat {
    /**
     * Accepts one- or two-digit minutes and seconds, a comma or dot before the fraction, and any
     * spacing around the arrow; "00:00:01,5 --> 00:00:04,000" gives 1500 and 4000 ms.
     */
    private static final Pattern TIMING = Pattern.compile(
            "(\\d+):(\\d{1,2}):(\\d{1,2})[,.](\\d{1,3})\\s*-->\\s*(\\d+):(\\d{1,2}):(\\d{1,2})[,.](\\d{1,3})");

    @Override
    public TimedTextObject parseFile(String fileName, InputStream is, String encoding) throws IOException, SubtitleException {
        TimedTextObject tto = new TimedTextObject(fileName);
        BufferedReader reader = TimedTextObject.open(is, encoding);
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.trim().isEmpty()) {
                continue;
            }
            // The block's number comes first; the timing line follows it.
            if (!line.contains("-->")) {
                line = reader.readLine();
            }
            // A stream that ends after a number line has no timing line and is rejected; find lets
            // position settings follow the times.
            Matcher m = TIMING.matcher(line == null ? "" : line);
            if (!m.find()) {
                throw new SubtitleException("Bad SRT timing line in " + fileName + ": " + line);
            }
            Caption caption = new Caption();
            caption.start = TimedTextObject.millis(m.group(1), m.group(2), m.group(3), m.group(4));
            caption.end = TimedTextObject.millis(m.group(5), m.group(6), m.group(7), m.group(8));
            StringBuilder text = new StringBuilder();
            // Lines are trimmed and joined with <br />, and the loop also stops at the end of the
            // stream.
            while ((line = reader.readLine()) != null && !line.trim().isEmpty()) {
                text.append(text.length() > 0 ? "<br />" : "").append(line.trim());
            }
            caption.content = text.toString();
            tto.add(caption);
        }
        if (tto.captions.isEmpty()) {
            throw new SubtitleException("No captions in " + fileName);
        }
        return tto;
    }
}

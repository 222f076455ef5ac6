/*
 * Reads an ASS or SSA stream line by line, tracks whether it is inside the [Events] section, keeps
 * the column names from that section's Format line, and turns each Dialogue line into a Caption
 * added to the TimedTextObject. The Format line must come before the first Dialogue line. A stream
 * with no Format line under [Events] is rejected even if it has no dialogue.
 */
package com.bravato.apt.subtitles;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Advanced SubStation Alpha (and SSA): the "Dialogue:" lines of the [Events] section, read by the
 * columns its "Format:" line names. Override blocks ({\...}) are dropped and \N becomes a line
 * break.
 */
public class FormatASS implements TimedTextFileFormat {
    /**
     * Hours may have any number of digits, minutes and seconds need two, and the fraction takes
     * one to three; "0:00:01.50" gives 1500 ms because millis pads the fraction to "500".
     */
    private static final Pattern TIME = Pattern.compile("(\\d+):(\\d{2}):(\\d{2})\\.(\\d{1,3})");

    @Override
    public TimedTextObject parseFile(String fileName, InputStream is, String encoding) throws IOException, SubtitleException {
        TimedTextObject tto = new TimedTextObject(fileName);
        BufferedReader reader = TimedTextObject.open(is, encoding);
        boolean inEvents = false;
        List<String> format = null;
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.startsWith("[")) {
                // Every section header resets the flag, so Dialogue lines under other sections are
                // ignored.
                inEvents = line.equalsIgnoreCase("[Events]");
            } else if (inEvents && line.startsWith("Format:")) {
                // All spaces are removed, so "Layer, Start, End, Text" becomes the exact names
                // looked up below, which are case-sensitive.
                format = Arrays.asList(line.substring(7).replace(" ", "").split(","));
            } else if (inEvents && line.startsWith("Dialogue:")) {
                if (format == null || !format.contains("Start") || !format.contains("End") || !format.contains("Text")) {
                    throw new SubtitleException("No Format line before the dialogue in " + fileName);
                }
                // The split limit keeps commas inside the final column whole, so dialogue text may
                // contain commas when Text is the last column.
                String[] values = line.substring(9).split(",", format.size());
                if (values.length < format.size()) {
                    throw new SubtitleException("Short dialogue line in " + fileName + ": " + line);
                }
                Caption caption = new Caption();
                caption.start = time(values[format.indexOf("Start")].trim(), fileName);
                caption.end = time(values[format.indexOf("End")].trim(), fileName);
                caption.content = values[format.indexOf("Text")].replaceAll("\\{[^}]*\\}", "")
                        .replace("\\N", "<br />").replace("\\n", "<br />").replace("\\h", " ");
                tto.add(caption);
            }
        }
        if (format == null) {
            throw new SubtitleException("No [Events] format in " + fileName);
        }
        return tto;
    }

    private int time(String value, String fileName) throws SubtitleException {
        Matcher m = TIME.matcher(value);
        if (!m.matches()) {
            throw new SubtitleException("Bad ASS time in " + fileName + ": " + value);
        }
        return TimedTextObject.millis(m.group(1), m.group(2), m.group(3), m.group(4));
    }
}

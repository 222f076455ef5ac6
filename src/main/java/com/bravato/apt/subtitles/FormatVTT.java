/*
 * Checks the WEBVTT first line, then gathers non-blank lines into blocks and hands each block to
 * addCue when a blank line or the end of the stream closes it. addCue looks for the timing line in
 * the block's first or second line and adds a Caption for it. Blocks whose first two lines hold no
 * arrow are dropped. The last block is still flushed because the do-while handles the null line
 * before it stops.
 */
package com.bravato.apt.subtitles;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * WebVTT: a "WEBVTT" first line, then cues (an optional identifier, a
 * "00:01.000 --> 00:04.000" line with optional settings, text lines). NOTE, STYLE and REGION
 * blocks are skipped.
 */
public class FormatVTT implements TimedTextFileFormat {
    /**
     * The hour part is optional and the fraction needs exactly three digits; "01:02.500" has no
     * hour group, which millis reads as 0, giving 62500 ms.
     */
    private static final Pattern TIMING = Pattern.compile(
            "(?:(\\d+):)?(\\d{2}):(\\d{2})\\.(\\d{3})\\s+-->\\s+(?:(\\d+):)?(\\d{2}):(\\d{2})\\.(\\d{3})");

    @Override
    public TimedTextObject parseFile(String fileName, InputStream is, String encoding) throws IOException, SubtitleException {
        TimedTextObject tto = new TimedTextObject(fileName);
        BufferedReader reader = TimedTextObject.open(is, encoding);
        String line = reader.readLine();
        if (line == null || !line.startsWith("WEBVTT")) {
            throw new SubtitleException("No WEBVTT header in " + fileName);
        }
        List<String> block = new ArrayList<>();
        do {
            line = reader.readLine();
            if (line != null && !line.trim().isEmpty()) {
                block.add(line);
            } else if (!block.isEmpty()) {
                addCue(tto, block, fileName);
                block.clear();
            }
        } while (line != null);
        return tto;
    }

    private void addCue(TimedTextObject tto, List<String> block, String fileName) throws SubtitleException {
        // A first line without an arrow is taken as the cue identifier.
        int timing = block.get(0).contains("-->") ? 0 : 1;
        if (timing >= block.size() || !block.get(timing).contains("-->")) {
            return;
        }
        Matcher m = TIMING.matcher(block.get(timing));
        if (!m.find()) {
            throw new SubtitleException("Bad WebVTT timing line in " + fileName + ": " + block.get(timing));
        }
        Caption caption = new Caption();
        caption.start = TimedTextObject.millis(m.group(1), m.group(2), m.group(3), m.group(4));
        caption.end = TimedTextObject.millis(m.group(5), m.group(6), m.group(7), m.group(8));
        // Text lines are joined as they are, untrimmed and with any cue markup kept.
        caption.content = String.join("<br />", block.subList(timing + 1, block.size()));
        tto.add(caption);
    }
}

/*
 * Tests of the SRT, ASS and WebVTT parsers, fed UTF-8 text through parseFile. cues() flattens the
 * parsed captions into "start-end content" strings in milliseconds. captions is a map keyed by
 * start time: floorEntry finds the caption on screen at a position, and iteration runs in start
 * order.
 */
package com.bravato.apt.subtitles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SubtitleFormatsTest {
    private static TimedTextObject parse(TimedTextFileFormat format, String text) throws Exception {
        return format.parseFile("sub", new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), "UTF-8");
    }

    /**
     * Iterates captions in key order, so the strings come out sorted by start time whatever order
     * the file used.
     */
    private static List<String> cues(TimedTextObject tto) {
        List<String> out = new ArrayList<>();
        for (Caption c : tto.captions.values()) {
            out.add(c.start + "-" + c.end + " " + c.content);
        }
        return out;
    }

    @Test
    public void srtGivesTimedCaptionsAndTheOneShownAtAPosition() throws Exception {
        // The leading BOM and CRLF endings are accepted. The two text lines join with <br /> with
        // the italic tag kept, and 01:02:03,040 becomes 3 723 040 ms.
        TimedTextObject tto = parse(new FormatSRT(), "\uFEFF1\r\n00:00:01,000 --> 00:00:04,500\r\nHello\r\n<i>there</i>\r\n\r\n"
                + "2\r\n01:02:03,040 --> 01:02:05,000\r\nLater\r\n");
        assertEquals(List.of("1000-4500 Hello<br /><i>there</i>", "3723040-3725000 Later"), cues(tto));
        // floorEntry(3000) takes the caption starting at or before 3000 ms, which is the one
        // starting at 1000.
        Caption shown = tto.captions.floorEntry(3000).getValue();
        assertEquals("Hello<br /><i>there</i>", shown.content);
    }

    @Test
    public void assReadsDialogueByItsFormatLine() throws Exception {
        // Fields are found by the Format line, and Text is last, so the comma in "One, two" stays
        // in the text. The {\i1} and {\i0} codes are dropped and \N becomes <br />. 0:00:02.50 is
        // read as 2500 ms, and the out-of-order Dialogue lines come out sorted.
        TimedTextObject tto = parse(new FormatASS(), "[Script Info]\nTitle: x\n\n[Events]\n"
                + "Format: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n"
                + "Dialogue: 0,0:00:02.50,0:00:04.00,Default,,0,0,0,,{\\i1}One, two{\\i0}\\Nthree\n"
                + "Dialogue: 0,0:00:01.00,0:00:02.00,Default,,0,0,0,,First\n");
        assertEquals(List.of("1000-2000 First", "2500-4000 One, two<br />three"), cues(tto));
    }

    @Test
    public void vttSkipsNotesAndReadsCuesWithOrWithoutIdentifiers() throws Exception {
        // The NOTE block is skipped, the "intro" identifier line is allowed, and the cue setting
        // after the time is ignored. The short 00:01.000 form gives 1000 ms and 01:00:00.000 gives
        // 3 600 000 ms.
        TimedTextObject tto = parse(new FormatVTT(), "WEBVTT\n\nNOTE a remark\n\nintro\n00:01.000 --> 00:02.000 align:start\nHi\n\n"
                + "01:00:00.000 --> 01:00:01.250\nA\nB\n");
        assertEquals(List.of("1000-2000 Hi", "3600000-3601250 A<br />B"), cues(tto));
    }

    @Test
    public void brokenFilesEndInSubtitleException() {
        // The cases are: an SRT arrow written "->", empty SRT input, VTT text without the WEBVTT
        // header, an ASS Dialogue with no Format line before it, and a Dialogue whose start time
        // lacks its fraction.
        assertThrows(SubtitleException.class, () -> parse(new FormatSRT(), "1\n00:00:01 -> 00:00:02\nHi\n"));
        assertThrows(SubtitleException.class, () -> parse(new FormatSRT(), ""));
        assertThrows(SubtitleException.class, () -> parse(new FormatVTT(), "1\n00:01.000 --> 00:02.000\nHi\n"));
        assertThrows(SubtitleException.class, () -> parse(new FormatASS(), "[Events]\nDialogue: 0,0:00:01.00,0:00:02.00,,,0,0,0,,Hi\n"));
        assertThrows(SubtitleException.class, () -> parse(new FormatASS(), "[Events]\nFormat: Start, End, Text\nDialogue: 0:00:01,0:00:02.00,Hi\n"));
    }
}

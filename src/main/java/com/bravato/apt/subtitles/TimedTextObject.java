package com.bravato.apt.subtitles;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.TreeMap;

/**
 * A parsed subtitle file: its captions in time order, keyed by start time.
 */
public class TimedTextObject {
    public String fileName;
    public TreeMap<Integer, Caption> captions = new TreeMap<>();

    public TimedTextObject(String fileName) {
        this.fileName = fileName;
    }

    /** Captions starting at the same time keep their order: a later one goes one ms further. */
    void add(Caption caption) {
        int key = caption.start;
        while (captions.containsKey(key)) {
            key++;
        }
        captions.put(key, caption);
    }

    /** A reader in the given encoding (UTF-8 when it is missing or unknown), byte order mark dropped. */
    static BufferedReader open(InputStream is, String encoding) throws java.io.IOException {
        Charset charset = encoding != null && !encoding.isEmpty() && Charset.isSupported(encoding)
                ? Charset.forName(encoding) : Charset.forName("UTF-8");
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, charset));
        reader.mark(1);
        if (reader.read() != '\uFEFF') {
            reader.reset();
        }
        return reader;
    }

    /** Milliseconds of a time given as hours, minutes, seconds and a decimal fraction ("5" is 500 ms). */
    static int millis(String h, String m, String s, String fraction) {
        int ms = Integer.parseInt((fraction + "00").substring(0, 3));
        return ((Integer.parseInt(h == null ? "0" : h) * 60 + Integer.parseInt(m)) * 60
                + Integer.parseInt(s)) * 1000 + ms;
    }
}

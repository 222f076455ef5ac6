/*
 * Plain JUnit test that runs every VideoSorter method over the same three videos, first ascending
 * and then descending, through check(), comparing the resulting order of names.
 */
package com.bravato.apt.commons;

import static org.junit.Assert.assertEquals;

import com.bravato.apt.model.Video;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;

import org.junit.Test;

public class VideoSorterTest {
    // b is the smallest by every key, then a, then c.
    private static Video video(String name, long date, long duration, int width, long size, String format) {
        // The date, duration and size values are stored as strings; only width is set as an int.
        Video v = new Video();
        v.setName(name);
        v.setDate(String.valueOf(date));
        v.setDuration(String.valueOf(duration));
        v.setWidth(width);
        v.setSize(String.valueOf(size));
        v.setFormat(format);
        return v;
    }

    private static void check(BiConsumer<ArrayList<Video>, Boolean> sorter) {
        // A-low is lowest by every key, b-mid is in the middle and c-high is highest. The format
        // key expects avi, MKV, mp4, which only holds if case is ignored, since 'M' sorts before
        // 'a' by character code.
        ArrayList<Video> videos = new ArrayList<>(Arrays.asList(
                video("b-mid", 200, 20, 720, 2000, "MKV"),
                video("A-low", 100, 10, 480, 1000, "avi"),
                video("c-high", 300, 30, 1080, 3000, "mp4")));
        // The list is sorted in place; true means ascending.
        sorter.accept(videos, true);
        assertEquals(List.of("A-low", "b-mid", "c-high"), names(videos));
        // Sorting the already ascending list descending must exactly reverse it.
        sorter.accept(videos, false);
        assertEquals(List.of("c-high", "b-mid", "A-low"), names(videos));
    }

    private static List<String> names(ArrayList<Video> videos) {
        List<String> names = new ArrayList<>();
        for (Video v : videos) names.add(v.getName());
        return names;
    }

    @Test
    public void eachKeySortsAscendingAndDescending() {
        check(VideoSorter::sortByDate);
        check(VideoSorter::sortByDuration);
        check(VideoSorter::sortByWidth);
        check(VideoSorter::sortBySize);
        check(VideoSorter::sortByName);
        check(VideoSorter::sortByFormat);
    }
}

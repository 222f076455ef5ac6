/*
 * Sorts a caller's list of Video objects in place by one field, chosen by which static method is
 * called. Each method hands Collections.sort a comparator that reads that field from both videos,
 * and the captured ascending flag picks one of two mirror-image branches. Numeric fields are
 * compared with > and <, and text fields are compared case-insensitively. No state is kept between
 * calls, and because Collections.sort is stable, videos with equal keys keep their earlier
 * relative order.
 */
package com.bravato.apt.commons;

import com.bravato.apt.model.Video;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class VideoSorter {

    /**
     * With ascending true the oldest comes first. Compares with > and < rather than subtracting,
     * so a large difference cannot overflow and flip the sign.
     */
    public static void sortByDate(ArrayList<Video> videos, final boolean ascending) {
        Collections.sort(videos, new Comparator<Video>() {
            @Override
            public int compare(Video o1, Video o2) {
                // The flag is fixed for the whole sort, so every comparison takes the same branch
                // and the ordering stays consistent.
                if (ascending) {
                    if (o1.getTimeFromDate() > o2.getTimeFromDate()) {
                        return 1;
                    } else if (o1.getTimeFromDate() < o2.getTimeFromDate()) {
                        return -1;
                    } else {
                        return 0;
                    }
                } else {
                    // Descending mirrors the ascending results: with dates 100 and 200 as o1 and
                    // o2, this returns 1, which places 200 first.
                    if (o1.getTimeFromDate() > o2.getTimeFromDate()) {
                        return -1;
                    } else if (o1.getTimeFromDate() < o2.getTimeFromDate()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            }
        });
    }

    /**
     * Shorter durations come first when ascending; for 30 and 90, compare(90, 30) returns 1, so 90
     * lands after 30. Equal durations return 0 and keep their prior order.
     */
    public static void sortByDuration(ArrayList<Video> videos, final boolean ascending) {
        Collections.sort(videos, new Comparator<Video>() {
            @Override
            public int compare(Video o1, Video o2) {
                if (ascending) {
                    if (o1.getRealDuration() > o2.getRealDuration()) {
                        return 1;
                    } else if (o1.getRealDuration() < o2.getRealDuration()) {
                        return -1;
                    } else {
                        return 0;
                    }
                } else {
                    if (o1.getRealDuration() > o2.getRealDuration()) {
                        return -1;
                    } else if (o1.getRealDuration() < o2.getRealDuration()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            }
        });
    }

    /**
     * Same three-way comparison on getRealWidth; it orders only by width, so videos of equal width
     * but different height stay in their earlier order.
     */
    public static void sortByWidth(ArrayList<Video> videos, final boolean ascending) {
        Collections.sort(videos, new Comparator<Video>() {
            @Override
            public int compare(Video o1, Video o2) {
                if (ascending) {
                    if (o1.getRealWidth() > o2.getRealWidth()) {
                        return 1;
                    } else if (o1.getRealWidth() < o2.getRealWidth()) {
                        return -1;
                    } else {
                        return 0;
                    }
                } else {
                    if (o1.getRealWidth() > o2.getRealWidth()) {
                        return -1;
                    } else if (o1.getRealWidth() < o2.getRealWidth()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            }
        });
    }

    /**
     * Ascending puts the smallest getRealSize first; descending returns the opposite sign in each
     * branch rather than negating a computed difference.
     */
    public static void sortBySize(ArrayList<Video> videos, final boolean ascending) {
        Collections.sort(videos, new Comparator<Video>() {
            @Override
            public int compare(Video o1, Video o2) {
                if (ascending) {
                    if (o1.getRealSize() > o2.getRealSize()) {
                        return 1;
                    } else if (o1.getRealSize() < o2.getRealSize()) {
                        return -1;
                    } else {
                        return 0;
                    }
                } else {
                    if (o1.getRealSize() > o2.getRealSize()) {
                        return -1;
                    } else if (o1.getRealSize() < o2.getRealSize()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            }
        });
    }

    /**
     * Descending swaps the operands instead of negating the result. compareToIgnoreCase folds
     * case, so "apple" sorts before "Banana" when ascending, although 'B' precedes 'a' in plain
     * compareTo. A null name throws NullPointerException from inside the sort.
     */
    public static void sortByName(ArrayList<Video> videos, final boolean ascending) {
        Collections.sort(videos, (o1, o2) -> {
            if (ascending) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            } else {
                return o2.getName().compareToIgnoreCase(o1.getName());
            }
        });
    }

    /**
     * Same case-insensitive, operand-swapping order as sortByName, applied to getFormat; a null
     * format likewise ends the sort with an exception.
     */
    public static void sortByFormat(ArrayList<Video> videos, final boolean ascending) {
        Collections.sort(videos, new Comparator<Video>() {
            @Override
            public int compare(Video o1, Video o2) {
                if (ascending) {
                    return o1.getFormat().compareToIgnoreCase(o2.getFormat());
                } else {
                    return o2.getFormat().compareToIgnoreCase(o1.getFormat());
                }
            }
        });
    }

}

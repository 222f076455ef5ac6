/*
 * Robolectric tests that drive TrackSelectionDialog against a real DefaultTrackSelector, whose
 * current selection setUp builds from five fake track groups and four fake renderers. Each test
 * opens the dialog through show() and collects a page's CheckedTextView choices with choices(). It
 * then clicks one, presses OK or Cancel, and checks the selector's parameters and the dismissed
 * counter. setUp must run selectTracks and onSelectionActivated first, because the dialog and
 * audioGroups both read getCurrentMappedTrackInfo.
 */
package com.bravato.apt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.MimeTypes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackSelectionDialogTest {
    private AppCompatActivity activity;
    private DefaultTrackSelector selector;
    private TrackGroupArray audioGroups;
    /**
     * Incremented by the dismiss callback passed in show(), so each test expects exactly one
     * dismissal.
     */
    private int dismissed;

    /**
     * A fake renderer that handles a format only when the format's MIME type maps to its own track
     * type. For example, the video renderer handles H264 but reports FORMAT_UNSUPPORTED_TYPE for
     * AAC, so each group maps to one renderer. It refuses mixed-MIME adaptation.
     */
    private static RendererCapabilities renderer(int trackType) {
        return new RendererCapabilities() {
            @Override public String getName() { return "r" + trackType; }
            @Override public int getTrackType() { return trackType; }
            @Override public int supportsFormat(Format format) {
                return MimeTypes.getTrackType(format.sampleMimeType) == trackType
                        ? RendererCapabilities.create(C.FORMAT_HANDLED, ADAPTIVE_SEAMLESS, TUNNELING_NOT_SUPPORTED)
                        : RendererCapabilities.create(C.FORMAT_UNSUPPORTED_TYPE);
            }
            @Override public int supportsMixedMimeTypeAdaptation() { return ADAPTIVE_NOT_SUPPORTED; }
        };
    }

    /**
     * Builds a group with one format carrying both audio fields (channels, sample rate) and video
     * fields (size), so one helper serves every track type. The id names both the group and its
     * format.
     */
    private static TrackGroup group(String id, String mime, String language) {
        return new TrackGroup(id, new Format.Builder().setId(id).setSampleMimeType(mime).setLanguage(language)
                .setChannelCount(2).setSampleRate(44100).setWidth(640).setHeight(360).build());
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        selector = new DefaultTrackSelector(activity);
        // The selector needs an invalidation listener and a bandwidth meter before selectTracks;
        // the no-op listener ignores parameter changes.
        selector.init(() -> {}, new DefaultBandwidthMeter.Builder(activity).build());
        // This order fixes the renderer indexes the tests use: 0 video, 1 audio, 2 text, 3
        // metadata.
        RendererCapabilities[] renderers = {renderer(C.TRACK_TYPE_VIDEO), renderer(C.TRACK_TYPE_AUDIO),
                renderer(C.TRACK_TYPE_TEXT), renderer(C.TRACK_TYPE_METADATA)};
        TrackGroupArray groups = new TrackGroupArray(group("v", MimeTypes.VIDEO_H264, null),
                group("en", MimeTypes.AUDIO_AAC, "en"), group("fr", MimeTypes.AUDIO_AAC, "fr"),
                group("sub", MimeTypes.TEXT_VTT, "en"), group("id3", MimeTypes.APPLICATION_ID3, null));
        // Activating the selection makes its mapping the selector's current mapped track info,
        // which the dialog reads.
        selector.onSelectionActivated(selector.selectTracks(renderers, groups,
                new MediaSource.MediaPeriodId(new Object()), Timeline.EMPTY).info);
        // Renderer 1's groups are "en" and "fr"; they are kept so the override the dialog sets can
        // be resolved back to a language.
        audioGroups = selector.getCurrentMappedTrackInfo().getTrackGroups(1);
    }

    private TrackSelectionDialog show() {
        assertTrue(TrackSelectionDialog.hasSelectableTracks(selector));
        TrackSelectionDialog dialog = TrackSelectionDialog.newInstanceForSelector(selector, d -> dismissed++);
        dialog.show(activity.getSupportFragmentManager(), null);
        // Runs the pending fragment transaction so the dialog and its views exist before the test
        // touches them.
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    /** The choices (None, Auto, then each track) of the page at position. */
    private List<CheckedTextView> choices(TrackSelectionDialog dialog, int position) {
        ViewPager pager = dialog.getDialog().findViewById(R.id.track_selection_dialog_view_pager);
        // Selecting the page and idling the looper makes the pager create that page's fragment.
        // The lookup tag follows the form FragmentPagerAdapter uses for its page fragments.
        pager.setCurrentItem(position);
        ShadowLooper.idleMainLooper();
        View page = dialog.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + position).getView();
        ViewGroup view = page.findViewById(R.id.exo_track_selection_view);
        List<CheckedTextView> result = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof CheckedTextView) result.add((CheckedTextView) view.getChildAt(i));
        }
        return result;
    }

    @Test
    public void okAppliesChosenTrackAndDisabledRenderer() {
        TrackSelectionDialog dialog = show();
        ViewPager pager = dialog.getDialog().findViewById(R.id.track_selection_dialog_view_pager);
        // Four renderers but only three pages: pages 0 to 2 serve the video, audio and text
        // renderers, and the metadata renderer gets none.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.exo_track_selection_title_audio), pager.getAdapter().getPageTitle(1));

        List<CheckedTextView> audio = choices(dialog, 1);
        // The audio choices are None, Auto, "en" and "fr", so index 3 picks the French track.
        assertEquals(4, audio.size());
        audio.get(3).performClick();
        // Choosing None on page 2 must disable renderer 2, the text renderer, as checked below.
        choices(dialog, 2).get(0).performClick();
        dialog.getDialog().findViewById(R.id.track_selection_dialog_ok_button).performClick();
        ShadowLooper.idleMainLooper();

        DefaultTrackSelector.Parameters parameters = selector.getParameters();
        DefaultTrackSelector.SelectionOverride override = parameters.getSelectionOverride(1, audioGroups);
        // The override points at a group index and a track index; resolving them through
        // audioGroups must give the French format.
        assertEquals("fr", audioGroups.get(override.groupIndex).getFormat(override.tracks[0]).language);
        assertTrue(parameters.getRendererDisabled(2));
        assertFalse(parameters.getRendererDisabled(1));
        assertEquals(1, dismissed);
    }

    @Test
    public void cancelLeavesParameters() {
        // A snapshot taken before the dialog opens; Cancel must leave the parameters equal to it.
        DefaultTrackSelector.Parameters before = selector.getParameters();
        TrackSelectionDialog dialog = show();
        // Picks "fr" so that a pending change exists, which Cancel must then discard.
        choices(dialog, 1).get(3).performClick();
        dialog.getDialog().findViewById(R.id.track_selection_dialog_cancel_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(before, selector.getParameters());
        assertNull(selector.getParameters().getSelectionOverride(1, audioGroups));
        assertEquals(1, dismissed);
    }
}

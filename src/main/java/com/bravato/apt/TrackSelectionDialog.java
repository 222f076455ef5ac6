package com.bravato.apt;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.material.tabs.TabLayout;
import com.google.common.primitives.Ints;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A dialog to select tracks. */
public final class TrackSelectionDialog extends DialogFragment {

    /**
     * Creates a dialog for a given {@link MappedTrackInfo}.
     *
     * @param titleId The title.
     * @param mappedTrackInfo The {@link MappedTrackInfo} to display.
     * @param initialParameters The {@link DefaultTrackSelector.Parameters} describing the initial
     *     track selection.
     * @param allowAdaptiveSelections Whether adaptive selections are allowed.
     * @param allowMultipleOverrides Whether tracks from multiple track groups can be selected.
     * @param onClickListener Called when the user clicks on the 'ok' button. The new parameters can
     *     be read using {@link #isRendererDisabled} and {@link #getOverrides}.
     * @param onDismissListener Called when the dialog is dismissed.
     */
    public static TrackSelectionDialog newInstance(
            int titleId,
            MappedTrackInfo mappedTrackInfo,
            DefaultTrackSelector.Parameters initialParameters,
            boolean allowAdaptiveSelections,
            boolean allowMultipleOverrides,
            DialogInterface.OnClickListener onClickListener,
            DialogInterface.OnDismissListener onDismissListener) {
        // State goes through initialize rather than fragment arguments, so it is kept across
        // configuration changes only because the constructor retains the instance.
        TrackSelectionDialog dialog = new TrackSelectionDialog();
        dialog.initialize(titleId, mappedTrackInfo, initialParameters, allowAdaptiveSelections,
                allowMultipleOverrides, onClickListener, onDismissListener);
        return dialog;
    }

    /**
     * Returns whether a track selection dialog will have content to display if initialized with the
     * specified {@link DefaultTrackSelector}.
     */
    public static boolean hasSelectableTracks(DefaultTrackSelector trackSelector) {
        // A null getCurrentMappedTrackInfo() result means there is nothing to show, so this returns false instead of
        // passing null on.
        MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        return mappedTrackInfo != null && hasSelectableTrackGroups(mappedTrackInfo);
    }

    /**
     * Returns whether a track selection dialog will have content to display if initialized with the
     * specified {@link MappedTrackInfo}.
     */
    public static boolean hasSelectableTrackGroups(MappedTrackInfo mappedTrackInfo) {
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            if (isSelectableGroup(mappedTrackInfo, i)) {
                return true;
            }
        }
        return false;
    }

    // Internal methods.

    private static boolean isSelectableGroup(MappedTrackInfo mappedTrackInfo, int index) {
        // An index counts only when getTrackGroups(index).length is non-zero and getRendererType(index) is audio, video or text.
        // initialize uses this same test to create pages, so this check and the dialog's content
        // always agree.
        return mappedTrackInfo.getTrackGroups(index).length != 0
                && isSupportedTrackType(mappedTrackInfo.getRendererType(index));
    }

    /**
     * Must stay in step with getTrackTypeTitle, which throws for any type not listed here.
     */
    private static boolean isSupportedTrackType(int trackType) {
        return trackType == C.TRACK_TYPE_AUDIO
                || trackType == C.TRACK_TYPE_VIDEO
                || trackType == C.TRACK_TYPE_TEXT;
    }

    /**
     * Keyed by renderer index, and indices that fail isSelectableGroup have no entry. trackTypes
     * is filled in the same ascending order, so pager position p maps to fragments.valueAt(p) and
     * trackTypes.get(p). For example, if only indices 0 and 2 qualify, position 1 is renderer 2.
     */
    private final SparseArray<TrackSelectionFragment> fragments;
    private final ArrayList<Integer> trackTypes;

    private int titleResId;
    private DialogInterface.OnClickListener okListener;
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Retaining the instance keeps the fragments, listeners and title, which are held only in
     * fields.
     */
    public TrackSelectionDialog() {
        fragments = new SparseArray<>();
        trackTypes = new ArrayList<>();
        // Retain whole dialog across configuration changes.
        setRetainInstance(true);
    }
    public static TrackSelectionDialog newInstanceForSelector(DefaultTrackSelector trackSelector,
                                                              DialogInterface.OnDismissListener onDismissListener) {
        // hasSelectableTracks checks this same getCurrentMappedTrackInfo() result for null and for selectable groups, so
        // it is the check to make before building this dialog.
        MappedTrackInfo mappedTrackInfo = Assertions.checkNotNull(trackSelector.getCurrentMappedTrackInfo());
        TrackSelectionDialog trackSelectionDialog = new TrackSelectionDialog();
        // This snapshot is captured by the OK listener and is the base applyOverrides builds from.
        // Whatever the selector holds when OK is pressed is not used.
        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
        // Multiple overrides are off because applyOverrides reads only the first override for each
        // renderer.
        trackSelectionDialog.initialize(
                R.string.track_selection_title,
                mappedTrackInfo,
                parameters,
                /* allowAdaptiveSelections= */ true,
                /* allowMultipleOverrides= */ false,
                /* onClickListener= */ (dialog, which) ->
                        applyOverrides(
                                parameters, mappedTrackInfo, trackSelectionDialog, trackSelector, dialog, which),
                onDismissListener);
        return trackSelectionDialog;
    }
    private static void applyOverrides(
            DefaultTrackSelector.Parameters parameters,
            MappedTrackInfo mappedTrackInfo,
            TrackSelectionDialog trackSelectionDialog,
            DefaultTrackSelector trackSelector,
            DialogInterface dialog,
            int which) {
        // The loop covers every index, including ones with no page. For those, false is passed to
        // setRendererDisabled and setSelectionOverride is skipped.
        DefaultTrackSelector.Parameters.Builder parametersBuilder = parameters.buildUpon();
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            parametersBuilder
                    .clearSelectionOverrides(i)
                    .setRendererDisabled(i, trackSelectionDialog.isRendererDisabled(i));
            List<DefaultTrackSelector.SelectionOverride> overrides = trackSelectionDialog.getOverrides(i);
            if (!overrides.isEmpty()) {
                // Only the first entry is applied. Any further overrides in the list are ignored.
                parametersBuilder.setSelectionOverride(i, mappedTrackInfo.getTrackGroups(i), overrides.get(0));
            }
        }
        trackSelector.setParameters(parametersBuilder);
    }
    private void initialize(
            int titleId,
            MappedTrackInfo mappedTrackInfo,
            DefaultTrackSelector.Parameters initialParameters,
            boolean allowAdaptiveSelections,
            boolean allowMultipleOverrides,
            DialogInterface.OnClickListener onClickListener,
            DialogInterface.OnDismissListener onDismissListener) {
        this.titleResId = titleId;
        this.okListener = onClickListener;
        this.dismissListener = onDismissListener;
        // Pages are added in ascending index order, and that order is what the pager positions
        // rely on.
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            if (isSelectableGroup(mappedTrackInfo, i)) {
                int trackType = mappedTrackInfo.getRendererType(i);
                TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
                TrackSelectionFragment trackSelectionFragment = new TrackSelectionFragment();
                // setup accepts a null override and stores it as an empty list.
                DefaultTrackSelector.SelectionOverride override =
                        initialParameters.getSelectionOverride(i, trackGroups);
                trackSelectionFragment.setup(
                        mappedTrackInfo,
                        i,
                        initialParameters.getRendererDisabled(i),
                        override,
                        allowAdaptiveSelections,
                        allowMultipleOverrides);
                fragments.put(i, trackSelectionFragment);
                trackTypes.add(trackType);
            }
        }
    }

    // DialogFragment implementation

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppCompatDialog dialog = new AppCompatDialog(/* context= */ getActivity(), R.style.TrackSelectionDialogThemeOverlay);
        dialog.setTitle(titleResId);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.track_selection_dialog, container, false);
        TabLayout tabLayout = dialogView.findViewById(R.id.track_selection_dialog_tab_layout);
        ViewPager viewPager = dialogView.findViewById(R.id.track_selection_dialog_view_pager);
        Button cancelButton = dialogView.findViewById(R.id.track_selection_dialog_cancel_button);
        Button okButton = dialogView.findViewById(R.id.track_selection_dialog_ok_button);
        // The child fragment manager is used because the pages are nested inside this dialog
        // fragment.
        viewPager.setAdapter(new TrackSelectionPagerAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        // With a single page the tab strip is hidden, and the dialog title alone labels it.
        tabLayout.setVisibility(fragments.size() > 1 ? View.VISIBLE : View.GONE);
        cancelButton.setOnClickListener(
                view -> {
                    onCancelClick(view);
                });
        okButton.setOnClickListener(
                view -> {
                    onOkClick(view);
                });
        return dialogView;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Invoked without a null check, so a non-null dismiss listener is required.
        dismissListener.onDismiss(dialogInterface);
    }

    // Other methods.

    /**
     * Returns whether the renderer is disabled.
     *
     * @param rendererIndex The renderer index.
     * @return Whether the renderer is disabled.
     */
    public boolean isRendererDisabled(int rendererIndex) {
        TrackSelectionFragment trackSelectionFragment = fragments.get(rendererIndex);
        return trackSelectionFragment != null && trackSelectionFragment.disabled;
    }

    /**
     * Returns the current selection overrides for the renderer.
     *
     * @param rendererIndex The renderer index.
     * @return The overrides, or an empty list if none exist.
     */
    public List<DefaultTrackSelector.SelectionOverride> getOverrides(int rendererIndex) {
        TrackSelectionFragment trackSelectionFragment = fragments.get(rendererIndex);
        // The returned list may be immutable, so callers must not modify it.
        return trackSelectionFragment == null ? Collections.emptyList() : trackSelectionFragment.overrides;
    }

    // Internal methods.

    private void onOkClick(View view) {
        // The listener runs before dismiss, so it can still read isRendererDisabled and
        // getOverrides. dismissListener fires afterwards through onDismiss.
        okListener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
        dismiss();
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private static String getTrackTypeTitle(Resources resources, int trackType) {
        switch (trackType) {
            case C.TRACK_TYPE_AUDIO:
                return resources.getString(R.string.exo_track_selection_title_audio);
            case C.TRACK_TYPE_VIDEO:
                return resources.getString(R.string.exo_track_selection_title_video);
            case C.TRACK_TYPE_TEXT:
                return resources.getString(R.string.exo_track_selection_title_text);
            default:
                // Only reached for types that isSupportedTrackType rejects, and such types never
                // get a page.
                throw new IllegalArgumentException();
        }
    }

    private final class TrackSelectionPagerAdapter extends FragmentPagerAdapter {

        public TrackSelectionPagerAdapter(FragmentManager fragmentManager) {
            // Only the visible page is resumed. The others stay started.
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // valueAt is used rather than get because positions run densely from 0 to size-1,
            // while the keys are renderer indices that may skip values.
            return fragments.valueAt(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTrackTypeTitle(getResources(), trackTypes.get(position));
        }
    }

    /**
     * Holds one renderer's choice. The dialog reads disabled and overrides when OK is pressed.
     */
    public static final class TrackSelectionFragment extends Fragment
            implements TrackSelectionView.TrackSelectionListener {

        private MappedTrackInfo mappedTrackInfo;
        private int rendererIndex;
        private boolean allowAdaptive;
        private boolean allowMultipleOverrides;

        boolean disabled;
        List<DefaultTrackSelector.SelectionOverride> overrides;

        public TrackSelectionFragment() {
            // Retain whole fragment to preserve selection across changes.
            setRetainInstance(true);
        }

        /**
         * Must be called before the fragment's view is created, since none of these values come
         * from a Bundle.
         */
        public void setup(
                MappedTrackInfo mappedTrackInfo,
                int rendererIndex,
                boolean disabled,
                @Nullable DefaultTrackSelector.SelectionOverride override,
                boolean allowAdaptive,
                boolean allowMultipleOverrides) {
            this.mappedTrackInfo = mappedTrackInfo;
            this.rendererIndex = rendererIndex;
            this.disabled = disabled;
            // These lists are not modified here. onTrackSelectionChanged replaces the whole list.
            this.overrides = override == null ? Collections.emptyList() : Collections.singletonList(override);
            this.allowAdaptive = allowAdaptive;
            this.allowMultipleOverrides = allowMultipleOverrides;
        }

        @Override
        public View onCreateView(
                LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.exo_track_selection_dialog, container,
                    /* attachToRoot= */ false);
            TrackSelectionView trackSelectionView = rootView.findViewById(R.id.exo_track_selection_view);
            // The disable option lets the user switch the renderer off, and that choice comes back
            // through onTrackSelectionChanged as isDisabled.
            trackSelectionView.setShowDisableOption(true);
            trackSelectionView.setAllowMultipleOverrides(allowMultipleOverrides);
            trackSelectionView.setAllowAdaptiveSelections(allowAdaptive);
            // Passing this as the listener routes every change to onTrackSelectionChanged.
            trackSelectionView.init(
                    buildTrackGroups(), disabled, buildOverrides(), /* trackFormatComparator= */ null, this);
            return rootView;
        }

        @Override
        public void onTrackSelectionChanged(
                boolean isDisabled, Map<TrackGroup, TrackSelectionOverride> overrides) {
            // Stored as the dialog's own types. The dialog reads these fields when OK is pressed.
            this.disabled = isDisabled;
            this.overrides = toSelectionOverrides(overrides);
        }

        /** This renderer's groups, as the view shows them, with the support the selector mapped. */
        private List<Tracks.Group> buildTrackGroups() {
            TrackGroupArray groups = mappedTrackInfo.getTrackGroups(rendererIndex);
            List<Tracks.Group> result = new ArrayList<>();
            for (int g = 0; g < groups.length; g++) {
                TrackGroup group = groups.get(g);
                int[] support = new int[group.length];
                for (int t = 0; t < group.length; t++) {
                    support[t] = mappedTrackInfo.getTrackSupport(rendererIndex, g, t);
                }
                boolean adaptive = mappedTrackInfo.getAdaptiveSupport(rendererIndex, g, false)
                        != RendererCapabilities.ADAPTIVE_NOT_SUPPORTED;
                result.add(new Tracks.Group(group, adaptive, support, new boolean[group.length]));
            }
            return result;
        }

        private Map<TrackGroup, TrackSelectionOverride> buildOverrides() {
            TrackGroupArray groups = mappedTrackInfo.getTrackGroups(rendererIndex);
            Map<TrackGroup, TrackSelectionOverride> result = new HashMap<>();
            for (DefaultTrackSelector.SelectionOverride override : overrides) {
                TrackGroup group = groups.get(override.groupIndex);
                result.put(group, new TrackSelectionOverride(group, Ints.asList(override.tracks)));
            }
            return result;
        }

        private List<DefaultTrackSelector.SelectionOverride> toSelectionOverrides(
                Map<TrackGroup, TrackSelectionOverride> overrides) {
            TrackGroupArray groups = mappedTrackInfo.getTrackGroups(rendererIndex);
            List<DefaultTrackSelector.SelectionOverride> result = new ArrayList<>();
            for (TrackSelectionOverride override : overrides.values()) {
                result.add(new DefaultTrackSelector.SelectionOverride(
                        groups.indexOf(override.mediaTrackGroup), Ints.toArray(override.trackIndices)));
            }
            return result;
        }
    }
}

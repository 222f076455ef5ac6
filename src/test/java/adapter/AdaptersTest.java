/*
 * Robolectric tests that drive ColorAdapter inside a five-column grid RecyclerView, and
 * LanguageAdapter and SubtitleAdapter through getView on a ListView. The colour test idles the
 * main looper so layout runs. It then clicks a cell and checks that only the picked holder shows
 * its selected view. The list tests check the bound TextViews and each row's activated state.
 */
package adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravato.apt.R;
import com.bravato.apt.model.Language;
import com.bravato.apt.model.Subtitle;
import com.bravato.apt.widget.GridSpacingItemDecoration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

import callback.ColorItemClickListener;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own activity, already
     * created, started and resumed.
     */
    private final Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    private ColorAdapter.ColorHolder holder(RecyclerView recycler, int position) {
        return (ColorAdapter.ColorHolder) recycler.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void colorAdapterReportsPickAndKeepsSelection() {
        // Wired as PlayerActivity's colour picker wires it.
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new GridLayoutManager(activity, 5));
        recycler.addItemDecoration(new GridSpacingItemDecoration(24, 5));
        // The initial selected index is 0, which the first assertion expects to be visible.
        ColorAdapter adapter = new ColorAdapter(new ArrayList<>(Arrays.asList("#FFFFFF", "#FF0000", "#00FF00")), 0);
        int[] picked = {-1};
        // The listener, not the adapter, moves the selection by setting the index and refreshing.
        // The assertions below therefore test this wiring as well.
        adapter.setOnItemClickListener(new ColorItemClickListener() {
            @Override public void onItemClick(int position) {
                adapter.setSelectedIndex(position);
                adapter.notifyDataSetChanged();
                picked[0] = position;
            }
            @Override public void onItemSelected(int position) {}
        });
        recycler.setAdapter(adapter);
        activity.setContentView(recycler);
        // Idling runs the pending layout pass, so the holders exist before
        // findViewHolderForAdapterPosition is called.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, holder(recycler, 0).getSelected().getVisibility());
        // Position 0 is in the first row because 0 is less than the span count 5.
        // GridSpacingItemDecoration therefore gives it a top offset equal to the spacing, 24.
        assertEquals(24, recycler.getLayoutManager().getTopDecorationHeight(holder(recycler, 0).itemView));

        // Idling after the click lets notifyDataSetChanged rebind the holders before they are
        // checked.
        holder(recycler, 1).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, picked[0]);
        assertEquals(View.VISIBLE, holder(recycler, 1).getSelected().getVisibility());
        // The previous cell's marker is hidden, so only one cell shows as selected.
        assertEquals(View.GONE, holder(recycler, 0).getSelected().getVisibility());
    }

    @Test
    public void languageAndSubtitleAdaptersShowTheirRows() {
        ListView list = new ListView(activity);
        LanguageAdapter languages = new LanguageAdapter(activity.getApplicationContext(), new ArrayList<>(Arrays.asList(
                new Language("English", "eng", "United Kingdom"), new Language("French", "fre", "France"))));
        // Selecting index 1 should make French's row activated and leave English's row not
        // activated.
        languages.setSelectedIndex(1);
        // A null convertView makes the adapter build a fresh row on each call.
        View french = languages.getView(1, null, list);
        assertEquals("French", ((TextView) french.findViewById(R.id.tvLanguageName)).getText().toString());
        assertTrue(french.isActivated());
        assertFalse(languages.getView(0, null, list).isActivated());

        Subtitle subtitle = new Subtitle();
        subtitle.setName("Movie.2020.srt");
        subtitle.setCountryName("Spanish");
        View row = new SubtitleAdapter(activity.getApplicationContext(), new ArrayList<>(Arrays.asList(subtitle)))
                .getView(0, null, list);
        assertEquals("Movie.2020.srt", ((TextView) row.findViewById(R.id.tvSubtitleName)).getText().toString());
        assertEquals("Spanish", ((TextView) row.findViewById(R.id.tvSubtitleLanguage)).getText().toString());
    }
}

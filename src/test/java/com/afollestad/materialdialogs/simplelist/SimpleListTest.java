/*
 * Checks, under Robolectric, that a two-item list shown in a MaterialDialog lays out one row per
 * item, that rebinding a reused row holder leaves J visible, and that clicking a row calls the
 * callback with the dialog, the row index and the item. The callback only records each call's
 * three arguments into picked, which the final assertions read.
 */
package com.afollestad.materialdialogs.simplelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SimpleListTest {
    @Test
    public void itemsShowInADialogAndAClickReachesTheCallback() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<Object[]> picked = new ArrayList<>();
        // Each callback call is stored as a three-element array in the order dialog, index, item.
        a_2 adapter = new a_2((dialog, index, item) -> picked.add(new Object[]{dialog, index, item}));
        adapter.l(new b_2.b_3(activity).f("Copy").m("copy-tag").a(Color.RED).h(new ColorDrawable(Color.BLUE)).d());
        adapter.l(new b_2.b_3(activity).f("Move").m("move-tag").d());
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .adapter(adapter, new LinearLayoutManager(activity)).show();
        // Runs the main-thread work queued by show(), so the dialog and its list exist before they
        // are read.
        ShadowLooper.idleMainLooper();

        RecyclerView list = dialog.getRecyclerView();
        // Measures and lays out the list by hand at 480 pixels wide and up to 800 high, so that
        // both rows exist as child views before they are counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getChildCount());
        // Child 1 is the second item, so its title is expected to read Move.
        TextView title = list.getChildAt(1).findViewById(android.R.id.title);
        assertEquals("Move", title.getText().toString());
        // A row that showed no icon shows the next item's icon once recycled for it.
        a_2.b_2 holder = adapter.onCreateViewHolder(list, 0);
        // Binding position 1 first and then 0 reproduces the reuse order described above on one
        // holder.
        adapter.onBindViewHolder(holder, 1);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.J.getVisibility());

        // A click on the second row is expected to give exactly one callback, with index 1 and an
        // item whose f() returns move-tag.
        list.getChildAt(1).performClick();
        assertEquals(1, picked.size());
        assertSame(dialog, picked.get(0)[0]);
        assertEquals(1, picked.get(0)[1]);
        assertEquals("move-tag", ((b_2) picked.get(0)[2]).f());
    }
}

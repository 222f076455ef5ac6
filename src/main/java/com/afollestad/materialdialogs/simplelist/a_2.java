package com.afollestad.materialdialogs.simplelist;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a list of b_2 items shown in a dialog; rows take their text color and font from the
 * dialog set through setDialog().
 */
public class a_2 extends RecyclerView.Adapter<a_2.b_2>
        implements com.afollestad.materialdialogs.internal.MDAdapter {

    private List<com.afollestad.materialdialogs.simplelist.b_2> e;
    private MaterialDialog d;
    private a_3 f;

    public interface a_3 {

        /**
         * Called when a list item is selected.
         *
         * @param dialog the dialog
         * @param index  the index of the selected item (starting from 0).
         * @param item   the selected {@link com.afollestad.materialdialogs.simplelist.b_2}.
         */
        void a(MaterialDialog dialog, int index, com.afollestad.materialdialogs.simplelist.b_2 item);

    }

    public a_2(a_3 listener) {
        this.e = new ArrayList<>(4);
        this.f = listener;
    }

    /**
     * Adds a new {@link com.afollestad.materialdialogs.simplelist.b_2} to the end of the list.
     *
     * @param item The new {@link com.afollestad.materialdialogs.simplelist.b_2} to add.
     */
    public void l(com.afollestad.materialdialogs.simplelist.b_2 item) {
        this.e.add(item);
        // The new item is always last, so after adding to an empty list this notifies position 0.
        this.notifyItemInserted(e.size() - 1);
    }

    /**
     * Clears the list of {@link com.afollestad.materialdialogs.simplelist.b_2}s.
     */
    public void m() {
        this.e.clear();
        // Every position is gone, so a whole-set change is reported rather than a range.
        this.notifyDataSetChanged();
    }

    @Override
    public b_2 onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(com.afollestad.materialdialogs.commons.R.layout.md_simplelist_item, parent, false);
        return new b_2(v, this);
    }

    @Override
    public void onBindViewHolder(final b_2 holder, final int position) {

        // Until setDialog() supplies the dialog, rows stay as inflated, since text color and font both
        // come from it.
        if (d == null) {
            return;
        }

        final com.afollestad.materialdialogs.simplelist.b_2 item = e.get(position);
        if (item.c() != null) {
            holder.J.setVisibility(View.VISIBLE);
            holder.J.setImageDrawable(item.c());
            holder.J.setPadding(item.d(),
                    item.d(), item.d(), item.d());
            // The icon view in the layout must have a background, otherwise getBackground()
            // returns null here.
            holder.J.getBackground().setColorFilter(item.a(),
                    PorterDuff.Mode.SRC_ATOP);
        } else {
            holder.J.setVisibility(View.GONE);
        }
        holder.K.setTextColor(d.getBuilder().getItemColor());
        holder.K.setText(item.b());
        d.setTypeface(holder.K, d.getBuilder().getRegularFont());
    }

    @Override
    public int getItemCount() {
        return e.size();
    }

    public com.afollestad.materialdialogs.simplelist.b_2 n(int index) {
        return e.get(index);
    }

    static class b_2 extends RecyclerView.ViewHolder implements View.OnClickListener {

        final ImageView J;
        final TextView K;
        final a_2 L;

        b_2(View v, a_2 adapter) {
            super(v);
            J = v.findViewById(android.R.id.icon);
            K = v.findViewById(android.R.id.title);

            this.L = adapter;
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Clicks are ignored without a listener; the dialog passed is null if setDialog() was never
            // called.
            if (L.f != null) {
                L.f.a(L.d, getAdapterPosition(), L.n(getAdapterPosition()));
            }
        }
    }

    @Override
    public void setDialog(MaterialDialog dialog) {
        this.d = dialog;
    }
}

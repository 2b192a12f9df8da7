/*
 * Maps RecyclerView adapter positions onto the subclass's item positions, with subheaders placed
 * in between. sections() builds a sorted list of the items that start a section and caches it.
 * subheadersBefore uses that list to sort each adapter position into a subheader or an item. After
 * any data change, notifyDataChanged must be used instead of notifyDataSetChanged alone, or the
 * cached list goes stale.
 */
package net.nordevo.android.ui.view.sectionedrecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter of items split into sections: a subheader stands before the first item
 * and between every two items for which onPlaceSubheaderBetweenItems is true. Subclasses speak in
 * item positions; the adapter positions that count the subheaders too are worked out here.
 */
public abstract class SectionedRecyclerViewAdapter<SH extends RecyclerView.ViewHolder, IH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types are 1 and 2 only, so subclasses that create holders cannot tell apart more kinds
     * of items.
     */
    private static final int TYPE_SUBHEADER = 1;
    private static final int TYPE_ITEM = 2;

    /**
     * The item position that each subheader stands before, in order. Null until first needed, so
     * subclasses can fill their lists after this constructor.
     */
    private List<Integer> sections;

    public abstract boolean onPlaceSubheaderBetweenItems(int itemPosition);

    public abstract IH onCreateItemViewHolder(ViewGroup parent, int viewType);

    public abstract SH onCreateSubheaderViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindItemViewHolder(IH holder, int itemPosition);

    public abstract void onBindSubheaderViewHolder(SH holder, int nextItemPosition);

    public abstract int getItemSize();

    /**
     * Recounts the sections and redraws the list, after the data changed.
     */
    public void notifyDataChanged() {
        // Dropping the cache makes the next call rebuild it from the new data.
        sections = null;
        notifyDataSetChanged();
    }

    private List<Integer> sections() {
        if (sections == null) {
            sections = new ArrayList<>();
            int size = getItemSize();
            // With 5 items and onPlaceSubheaderBetweenItems(2) true, the list is [0, 3]. With no
            // items it stays empty and no subheader appears.
            for (int i = 0; i < size; i++) {
                if (i == 0 || onPlaceSubheaderBetweenItems(i - 1))
                    sections.add(i);
            }
        }
        return sections;
    }

    /**
     * Counts the subheaders standing at or before this adapter position, or -1 when the position
     * is itself a subheader.
     */
    private int subheadersBefore(int adapterPosition) {
        List<Integer> list = sections();
        for (int s = 0; s < list.size(); s++) {
            // Subheader s sits at its item index plus the s subheaders before it. For [0, 3] that
            // gives adapter positions 0 and 4.
            int headerPosition = list.get(s) + s;
            if (headerPosition == adapterPosition)
                return -1;
            // Because headerPosition rises with s, the first subheader past the position gives the
            // count. For [0, 3], position 2 returns 1 and maps to item 1.
            if (headerPosition > adapterPosition)
                return s;
        }
        // Every subheader lies before the position, so for [0, 3] position 5 returns 2 and maps to
        // item 3.
        return list.size();
    }

    @Override
    public int getItemCount() {
        // The item count plus one row per subheader, so 5 items in two sections give 7 rows.
        return getItemSize() + sections().size();
    }

    @Override
    public int getItemViewType(int position) {
        return subheadersBefore(position) == -1 ? TYPE_SUBHEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SUBHEADER)
            return onCreateSubheaderViewHolder(parent, viewType);
        return onCreateItemViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int before = subheadersBefore(position);
        if (before == -1) {
            List<Integer> list = sections();
            for (int s = 0; s < list.size(); s++) {
                if (list.get(s) + s == position) {
                    // The subheader is bound with the item position it stands before, the same
                    // value stored in sections.
                    onBindSubheaderViewHolder((SH) holder, list.get(s));
                    return;
                }
            }
        } else {
            // Taking away the subheaders before it gives the subclass's item position.
            onBindItemViewHolder((IH) holder, position - before);
        }
    }
}

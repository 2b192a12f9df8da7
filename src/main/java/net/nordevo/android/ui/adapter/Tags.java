/*
 * Adapter for a checkable list of tags whose selection state lives on the ItemTag objects
 * themselves. Tapping a row flips both the checkbox and the tag's selected flag, and getTags
 * returns that same list, so callers read the chosen tags from it once the user is done.
 */
package net.nordevo.android.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.nordevo.android.R;
import net.nordevo.android.util.item.ItemTag;

public class Tags extends RecyclerView.Adapter<Tags.ViewHolder> {

    private Activity act;
    private List<ItemTag> itemTags;

    public Tags(Activity act, List<ItemTag> itemTags) {
        this.act = act;
        this.itemTags = itemTags;
    }

    /**
     * Returns the live list, including every selection flag changed by taps.
     */
    public List<ItemTag> getTags() {
        return itemTags;
    }

    @Override
    public int getItemCount() {
        if (itemTags == null) {
            return 0;
        } else {
            return itemTags.size();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_tag, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        final ItemTag tag = itemTags.get(i);

        viewHolder.textName.setText(tag.getName());
        // Both branches set the checkbox because a recycled holder keeps the previous row's
        // checked state.
        if (tag.isSelected()) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }
        // Toggles from the checkbox's current state: an unselected tag becomes checked with
        // selected true, and a second tap sets both back to false. The tag is fetched by the
        // position i captured at bind time.
        viewHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewHolder.checkBox.isChecked()) {
                    viewHolder.checkBox.setChecked(false);
                    itemTags.get(i).setSelected(false);
                } else {
                    viewHolder.checkBox.setChecked(true);
                    itemTags.get(i).setSelected(true);
                }
            }
        });
        // The checkbox takes no clicks itself, so a tap on it reaches the row listener and the box
        // and the flag stay in step.
        viewHolder.checkBox.setClickable(false);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textName;
        public View view;
        public CheckBox checkBox;

        public ViewHolder(View theView) {
            super(theView);
            view = theView;
            textName = theView.findViewById(R.id.textName);
            checkBox = theView.findViewById(R.id.checkBox);
        }
    }
}

/*
 * Adapter for a plain RecyclerView that lists spam numbers, each with a display name, the number
 * itself and a remove icon. Binding prefers a contact name found for the number through MainUtil
 * and falls back to the stored signature, and the remove icon opens a confirmation dialog for that
 * number.
 */
package net.nordevo.android.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.nordevo.android.R;
import net.nordevo.android.ui.dialog.DialogRemoveSpam;
import net.nordevo.android.util.MainUtil;
import net.nordevo.android.util.item.ItemSpam;

public class Spams extends RecyclerView.Adapter<Spams.ViewHolder> {

    private Activity act;
    /**
     * May be null; getItemCount then reports zero, so no bind reads it.
     */
    private List<ItemSpam> itemSpams;

    public Spams(Activity act, List<ItemSpam> itemSpams) {
        this.act = act;
        this.itemSpams = itemSpams;
    }

    @Override
    public int getItemCount() {
        if (itemSpams == null) {
            return 0;
        } else {
            return itemSpams.size();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_spams_item, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        final ItemSpam itemSpam = itemSpams.get(i);

        // The contact lookup runs on every bind, so a number saved as a contact shows that contact
        // name rather than the spam signature.
        String contact = MainUtil.getContact(act, itemSpam.getNumber());
        if (contact != null) {
            viewHolder.textSignature.setText(contact);
        } else {
            viewHolder.textSignature.setText(itemSpam.getSignature());
        }

        viewHolder.textNumber.setText(itemSpam.getNumber());

        // The dialog gets only the number; this adapter's list is not changed here.
        viewHolder.btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogRemoveSpam dialogRemoveSpam = new DialogRemoveSpam(act, itemSpam.getNumber());
                dialogRemoveSpam.show(act.getFragmentManager(), "RemoveSpam");
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textSignature, textNumber;
        public ImageView btnRemove;

        public ViewHolder(View theView) {
            super(theView);
            textSignature = theView.findViewById(R.id.textSignature);
            // textNumber is bound from the textEmail id in the layout.
            textNumber = theView.findViewById(R.id.textEmail);
            btnRemove = theView.findViewById(R.id.btnRemove);
        }
    }
}

/*
 * Adapter that lists contacts in a sectioned RecyclerView, grouped by the first character of each
 * signature. The subheader test and its text both read that first character from the itemContacts
 * list, so the list needs to be ordered by signature for each character to head a single group.
 * Tapping a row opens NumberActivity for the contact's number, and the remove icon opens a
 * confirmation dialog keyed by that number.
 */
package net.nordevo.android.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.nordevo.android.R;
import net.nordevo.android.ui.activity.NumberActivity;
import net.nordevo.android.ui.dialog.DialogRemoveContact;
import net.nordevo.android.ui.view.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import net.nordevo.android.util.item.ItemCall;
import net.nordevo.android.util.item.ItemContact;

public class Contacts extends SectionedRecyclerViewAdapter<Contacts.SubheaderHolder, Contacts.MovieViewHolder> {


    /**
     * Held by reference; getItemSize and every bind method read it by position.
     */
    private List<ItemContact> itemContacts;
    private OnItemClickListener onItemClickListener;
    private Activity act;

    public interface OnItemClickListener {
        public void onItemClicked(ItemCall itemCall);

    }

    public Contacts(Activity act, List<ItemContact> contacts) {
        itemContacts = contacts;
        this.act = act;
    }


    /**
     * First characters are compared exactly, so the test is case-sensitive: "anna" then "Bob"
     * gives true, and "Anna" then "anna" also gives true. An empty signature makes charAt(0)
     * throw, and position + 1 must be a valid index.
     */
    @Override
    public boolean onPlaceSubheaderBetweenItems(int position) {
        ItemContact cl = itemContacts.get(position);
        ItemContact cl2 = itemContacts.get(position + 1);
        if (cl.getSignature().charAt(0) != cl2.getSignature().charAt(0)) {
            return true;
        } else {

            return false;
        }
    }

    @Override
    public void onBindSubheaderViewHolder(SubheaderHolder holder, int position) {
        final ItemContact contact = itemContacts.get(position);
        // substring(0, 1) yields the same single character the comparison used, so the header
        // matches the character that started the group.
        holder.textHeader.setText(contact.getSignature().substring(0, 1));

    }

    @Override
    public Contacts.MovieViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        return new MovieViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contacts, parent, false));
    }

    @Override
    public Contacts.SubheaderHolder onCreateSubheaderViewHolder(ViewGroup parent, int viewType) {
        return new SubheaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contacts_header, parent, false));
    }

    @Override
    public void onBindItemViewHolder(MovieViewHolder holder, int position) {
        final ItemContact itemContact = itemContacts.get(position);


        holder.textSignature.setText(itemContact.getSignature());

        holder.btnMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent openNumber = new Intent(act, NumberActivity.class);
                // The number, not the signature, identifies the contact both here and in the
                // remove dialog.
                openNumber.putExtra("number", itemContact.getNumber());
                openNumber.putExtra("backId", 100);
                act.startActivity(openNumber);
            }
        });

        holder.btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removal is left to the dialog; this adapter's list is not changed here.
                DialogRemoveContact dialogRemoveContact = new DialogRemoveContact(act, itemContact.getNumber());
                dialogRemoveContact.show(act.getFragmentManager(), "RemoveContact");

            }
        });

    }

    @Override
    public int getItemSize() {
        return itemContacts.size();
    }

    /**
     * Views of one contact row, found once per holder so binding only sets text and listeners.
     */
    public static class MovieViewHolder extends RecyclerView.ViewHolder {
        public TextView textSignature;
        public ImageView btnRemove;
        public LinearLayout btnMain;

        public MovieViewHolder(View view) {
            super(view);

            btnRemove = view.findViewById(R.id.btnRemove);
            textSignature = view.findViewById(R.id.textSignature);
            btnMain = view.findViewById(R.id.btnMain);
        }
    }


    public static class SubheaderHolder extends RecyclerView.ViewHolder {
        TextView textHeader;

        public SubheaderHolder(View itemView) {
            super(itemView);
            textHeader = itemView.findViewById(R.id.textHeader);
        }
    }
}

/*
 * Adapter that shows call records in a sectioned RecyclerView, with a date subheader wherever the
 * sortdate of two neighbouring calls changes. The subheader test, the header text and every row
 * are read by position from the single itemCalls list, which the constructor sets and setList can
 * replace. Each row shows signature, number, an optional operator, the time, an optional note and
 * a direction icon. Tapping a row opens NumberActivity for that number, the more button opens a
 * number dialog, and a long press offers to delete the call through the DatabaseHandler made in
 * the constructor.
 */
package net.nordevo.android.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.nordevo.android.R;
import net.nordevo.android.handler.DatabaseHandler;
import net.nordevo.android.ui.activity.NumberActivity;
import net.nordevo.android.ui.dialog.DialogNumberUtils;
import net.nordevo.android.ui.dialog.DialogRemoveCall;
import net.nordevo.android.ui.view.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import net.nordevo.android.util.DateUtil;
import net.nordevo.android.util.item.ItemCall;
import net.nordevo.android.util.item.ItemNumber;

public class Calls extends SectionedRecyclerViewAdapter<Calls.SubheaderHolder, Calls.MovieViewHolder> {


    /**
     * Held by reference, not copied, so changes the caller makes to this list are what the next
     * bind reads.
     */
    private List<ItemCall> itemCalls;
    private OnItemClickListener onItemClickListener;
    private Activity act;
    /**
     * Created once per adapter from the activity and used only by the long-press delete.
     */
    private DatabaseHandler db;

    public interface OnItemClickListener {
        public void onItemClicked(ItemCall itemCall);
    }

    public Calls(Activity act, List<ItemCall> calls) {
        itemCalls = calls;
        this.act = act;
        db = new DatabaseHandler(act);
    }

    /**
     * Swaps the reference only and returns this so the call can be chained; nothing here redraws
     * the list.
     */
    public Calls setList(List<ItemCall> calls) {
        itemCalls = calls;
        return this;
    }


    /**
     * Compares the sortdate of the item at position with the one after it and returns true only
     * when they differ, so sortdates X, X, Y give false at 0 and true at 1. position + 1 must be a
     * valid index, and sortdate must not be null because equals is called on it.
     */
    @Override
    public boolean onPlaceSubheaderBetweenItems(int position) {
        ItemCall cl = itemCalls.get(position);
        ItemCall cl2 = itemCalls.get(position + 1);
        if (!cl.sortdate.equals(cl2.sortdate)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBindSubheaderViewHolder(SubheaderHolder holder, int position) {
        // The header shows the full date-time of the item at position as formatted by DateUtil,
        // not the sortdate used for grouping.
        final ItemCall call = itemCalls.get(position);
        holder.textHeader.setText(DateUtil.getDateTime(new Date(call.date)));
    }

    @Override
    public Calls.MovieViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        return new MovieViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_calls, parent, false));
    }

    @Override
    public Calls.SubheaderHolder onCreateSubheaderViewHolder(ViewGroup parent, int viewType) {
        return new SubheaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_calls_header, parent, false));
    }

    @Override
    public void onBindItemViewHolder(MovieViewHolder holder, int position) {
        final ItemCall itemCall = itemCalls.get(position);
        ItemNumber number = itemCall.getItemNumber();
        holder.textSignature.setText(itemCall.signature);
        // The operator is shown only when it has more than two characters, so a null, empty or
        // two-letter operator such as "AB" falls back to number and time.
        if (number != null && number.getOperator() != null && number.getOperator().length() > 2) {
            // date is a millisecond count, which SimpleDateFormat renders as hour and minute in
            // the default time zone.
            holder.textDesc.setText(itemCall.number + " - " + number.getOperator() + " - " + new SimpleDateFormat("HH:mm").format(itemCall.date));
        } else {
            holder.textDesc.setText(itemCall.number + " - " + new SimpleDateFormat("HH:mm").format(itemCall.date));
        }

        // Both branches set visibility because a recycled holder keeps whatever state the previous
        // row left on it.
        if (itemCall.note != null) {
            holder.textNote.setText(itemCall.note);
            holder.textNote.setVisibility(View.VISIBLE);
        } else {
            holder.textNote.setVisibility(View.GONE);
        }
        holder.btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogNumberUtils dialog = new DialogNumberUtils(act, itemCall.number);
                dialog.show(act.getFragmentManager(), "number_utils");
            }
        });

        holder.btnMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent openNumber = new Intent(act, NumberActivity.class);
                openNumber.putExtra("number", itemCall.number);
                openNumber.putExtra("backId", 100);
                act.startActivity(openNumber);
            }
        });

        holder.btnMain.setOnLongClickListener(view -> {
            // Returning true consumes the long press, so the plain click listener does not also
            // fire; the dialog callback deletes the call by its id.
            new DialogRemoveCall(act, remove -> db.removeCall(itemCall.id)).show(act.getFragmentManager(), "RemoveCall");
            return true;
        });

        // OUTGOING_TYPE gets the outgoing icon. Every other type value shows the incoming one.
        if (itemCall.type == DatabaseHandler.OUTGOING_TYPE) {
            holder.imageType.setImageDrawable(act.getResources().getDrawable(R.drawable.ic_outgoing));
        } else {
            holder.imageType.setImageDrawable(act.getResources().getDrawable(R.drawable.ic_incoming));
        }
    }

    @Override
    public int getItemSize() {
        return itemCalls.size();
    }

    /**
     * Views of one call row, looked up once when the holder is created so binding does not search
     * the layout again.
     */
    public static class MovieViewHolder extends RecyclerView.ViewHolder {
        public TextView textSignature, textDesc, textNote;
        public ImageButton btnMore;
        public ImageView imageType;
        public LinearLayout btnMain;

        public MovieViewHolder(View view) {
            super(view);

            btnMore = view.findViewById(R.id.btnMore);
            textSignature = view.findViewById(R.id.textSignature);
            textDesc = view.findViewById(R.id.textDesc);
            textNote = view.findViewById(R.id.textNote);
            imageType = view.findViewById(R.id.imageType);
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

/*
 * Binds a list of DataTests entries to RecyclerView rows, choosing the row layout and the day or
 * night colours from static fields of ActivityMain. onCreateViewHolder inflates a row and styles
 * its card and background once, onBindViewHolder refills colours, text and image on every reuse,
 * and TestsViewHolder looks up the child views and turns taps into calls on the click listeners.
 * Both listeners live in static fields, so whichever adapter instance set one last serves the rows
 * of every instance.
 */
package com.solsatra.benchmark;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

public class AdapterTests extends RecyclerView.Adapter<AdapterTests.TestsViewHolder> {

    /**
     * Held by reference, not copied: getItemCount and onBindViewHolder read the caller's list
     * directly, so its current contents are what the rows show.
     */
    List<DataTests> testList;
    /**
     * Used for colours, drawables and, through its application context, for Glide; it must be set
     * before the first row is created or bound.
     */
    Context context;

    /**
     * Static, so a setter call on any AdapterTests instance replaces the listener for the rows of
     * all instances; while it is null, taps do nothing.
     */
    private static OnItemClickListener listener;        //promenljive za selektovanje itema
    private static OnLongClickListener longListener;    //promenljive za dugo zadrzavanje itema

    public interface OnLongClickListener {      // u main-u mozes dodeliti i obradjivati koji kad se klikne na item
        void onLongClick(View view, int position);
    }
    /**
     * Writes the static field, so holders that already exist use the new listener on their next
     * tap.
     */
    public void setOnLongClickListener(OnLongClickListener longListener) {
        this.longListener = longListener;
    }
    public interface OnItemClickListener {      // u main-u mozes dodeliti i obradjivati koji kad se klikne na item
        void onItemClick(View view, int position);
    }
    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    @Override
    public TestsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // "card" or "card2" selects the big row layout; any other value, including an unknown one,
        // falls back to tests_layout.
        if (ActivityMain.layout.equals("card") || ActivityMain.layout.equals("card2")) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tests_layout_big, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tests_layout, parent, false);
        }
        CardView cardView = (CardView) view.findViewById(R.id.testLayout_cardView);
        RelativeLayout rootRelativeLayout = (RelativeLayout) view.findViewById(R.id.testLayout_rootRelativeLayout);
        if (ActivityMain.nightMode) {
            // Null-checked because findViewById returns null when the inflated layout has no view
            // with this id.
            if (cardView !=null) {
                cardView.setCardBackgroundColor(context.getResources().getColor(R.color.colorCard_Night));
            }
            // setBackground exists only from API 16 (JELLY_BEAN), so older devices set the same
            // selector through setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                rootRelativeLayout.setBackground(context.getResources().getDrawable(R.drawable.item_selector_night));
            } else {
                rootRelativeLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.item_selector_night));
            }
        } else {
            if (cardView !=null) {
                cardView.setCardBackgroundColor(context.getResources().getColor(R.color.colorCard));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                rootRelativeLayout.setBackground(context.getResources().getDrawable(R.drawable.item_selector));
            } else {
                rootRelativeLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.item_selector));
            }
        }
        return new TestsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TestsViewHolder holder, int position) {

        // Colours are set on every bind, not only on creation, because a recycled holder keeps the
        // colours of its previous binding and nightMode is a static field that can change between
        // binds.
        if (ActivityMain.nightMode) {
            holder.tests_title.setTextColor(context.getResources().getColor(R.color.colorText_Night));
            holder.tests_desc.setTextColor(context.getResources().getColor(R.color.colorTextLight_Night));
            holder.tests_tag.setTextColor(context.getResources().getColor(R.color.colorText_Night));
            holder.tests_date.setTextColor(context.getResources().getColor(R.color.colorTextLight_Night));
            holder.tests_commentCount.setTextColor(context.getResources().getColor(R.color.colorText_Night));
        } else {
            holder.tests_title.setTextColor(context.getResources().getColor(R.color.colorText));
            holder.tests_desc.setTextColor(context.getResources().getColor(R.color.colorTextLight));
            holder.tests_tag.setTextColor(context.getResources().getColor(R.color.colorText_Night));
            holder.tests_date.setTextColor(context.getResources().getColor(R.color.colorTextLight));
            holder.tests_commentCount.setTextColor(context.getResources().getColor(R.color.colorText_Night));
        }
        // Each value is read through testList.get(position); a position outside 0 to size minus
        // one throws IndexOutOfBoundsException.
        holder.tests_title.setText(testList.get(position).title);
        holder.tests_desc.setText(testList.get(position).desc);
        holder.tests_tag.setText(testList.get(position).tag);
        holder.tests_date.setText(testList.get(position).date);
        holder.tests_commentCount.setText(testList.get(position).commentCount);
        try {
            // The application context ties the load to the app rather than to an activity; the
            // image is centre-cropped, and the placeholder drawable is shown if loading fails. An
            // exception while starting the load is only printed, so the row still shows its text.
            Glide.with(context.getApplicationContext())
                    .load(testList.get(position).imageLink).centerCrop()
                    .error(R.drawable.placeholder).into(holder.tests_image);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public int getItemCount() {
        // The row count follows the list size; rows for added entries appear only after the
        // adapter is notified of the change.
        return testList.size();
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
    AdapterTests(List<DataTests> testList, Context context) {
        this.testList = testList;
        this.context = context;
    }

    /**
     * Looks up the row's child views once, so binds skip repeated findViewById calls; an id
     * missing from the inflated layout leaves its field null.
     */
    public static class TestsViewHolder extends RecyclerView.ViewHolder {
        CardView tests_CardView;
        TextView tests_title, tests_desc, tests_tag, tests_date, tests_commentCount;
        ImageView tests_image;
        TestsViewHolder(View itemView) {
            super(itemView);
            tests_CardView = (CardView)itemView.findViewById(R.id.testLayout_cardView);
            tests_image = (ImageView)itemView.findViewById(R.id.testLayout_image);
            tests_desc = (TextView)itemView.findViewById(R.id.testLayout_desc);
            tests_title = (TextView)itemView.findViewById(R.id.testLayout_title);
            tests_tag = (TextView)itemView.findViewById(R.id.testLayout_tag);
            tests_date = (TextView)itemView.findViewById(R.id.testLayout_date);
            tests_commentCount = (TextView)itemView.findViewById(R.id.testLayout_commentCount);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Passes the whole row view and the layout position read at tap time, so
                        // the index matches where the row sits now, not where it was bound.
                        listener.onItemClick(itemView, getLayoutPosition());
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longListener != null) {
                        longListener.onLongClick(itemView, getLayoutPosition());
                    }
                    // Returns true even with no listener, marking the long press as consumed so
                    // the click listener does not also fire for it.
                    return true;
                }
            });
        }
    }
}

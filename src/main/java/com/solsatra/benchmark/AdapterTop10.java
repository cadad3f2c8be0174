/*
 * Shows DataTests entries as RecyclerView rows, always in the big row layout, with day or night
 * colours taken from ActivityMain.nightMode. Creation styles the card and the row background once;
 * binding hides the tag, renders the description's HTML, refills colours and text, and starts a
 * Glide image load; the holder forwards taps and long presses. Both listener fields are static, so
 * every AdapterTop10 shares them and the most recent setter call wins.
 */
package com.solsatra.benchmark;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

public class AdapterTop10 extends RecyclerView.Adapter<AdapterTop10.TestsViewHolder> {

    /**
     * Held by reference, not copied, so getItemCount and onBindViewHolder always read the caller's
     * current list.
     */
    List<DataTests> testList;
    /**
     * Source of colours and drawables, and of the application context given to Glide; it must be
     * set before rows are created.
     */
    Context context;

    /**
     * Static: shared by all AdapterTop10 instances, and taps are ignored while it is null.
     */
    private static OnItemClickListener listener;        //promenljive za selektovanje itema
    private static OnLongClickListener longListener;    //promenljive za dugo zadrzavanje itema

    public interface OnLongClickListener {      // u main-u mozes dodeliti i obradjivati koji kad se klikne na item
        void onLongClick(View view, int position);
    }
    /**
     * Assigns the static field, so holders that already exist pick up the new listener.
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
        // Ignores ActivityMain.layout and always inflates tests_layout_big, so every row has the
        // same set of views.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tests_layout_big, parent, false);
        CardView cardView = (CardView) view.findViewById(R.id.testLayout_cardView);
        RelativeLayout rootRelativeLayout = (RelativeLayout) view.findViewById(R.id.testLayout_rootRelativeLayout);
        if (ActivityMain.nightMode) {
            // Checked because findViewById gives null when the layout lacks this id.
            if (cardView !=null) {
                cardView.setCardBackgroundColor(context.getResources().getColor(R.color.colorCard_Night));
            }
            // setBackground was added in API 16; below that the same drawable goes through
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {       // ukoliko je visa verzija sdk-a
                rootRelativeLayout.setBackground(context.getResources().getDrawable(R.drawable.item_selector_night));
            } else {                                                              // ukoliko je niza verzija sdk-a
                rootRelativeLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.item_selector_night));
            }
        } else {
            if (cardView !=null) {
                cardView.setCardBackgroundColor(context.getResources().getColor(R.color.colorCard));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {       // ukoliko je visa verzija sdk-a
                rootRelativeLayout.setBackground(context.getResources().getDrawable(R.drawable.item_selector));
            } else {                                                              // ukoliko je niza verzija sdk-a
                rootRelativeLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.item_selector));
            }
        }
        return new TestsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TestsViewHolder holder, int position) {
        // INVISIBLE, not GONE: the tag still takes its space, so the other views stay where they
        // would be with a tag shown.
        holder.tests_tag.setVisibility(View.INVISIBLE);

        // nightMode is a static flag read at bind time, so rows bound after it changes get the new
        // colours.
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
        holder.tests_title.setText(testList.get(position).title);
        // Html.fromHtml turns markup in desc into styled text, so tags such as bold show as
        // formatting instead of raw text.
        holder.tests_desc.setText(Html.fromHtml(testList.get(position).desc));
        holder.tests_tag.setText(testList.get(position).tag);
        holder.tests_date.setText(testList.get(position).date);
        holder.tests_commentCount.setText(testList.get(position).commentCount);
        try {
            // Glide loads through the application context, centre-crops the image and shows the
            // placeholder on failure; any exception from starting the load is only printed,
            // leaving the text in place.
            Glide.with(context.getApplicationContext())
                    .load(testList.get(position).imageLink).centerCrop()
                    .error(R.drawable.placeholder).into(holder.tests_image);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public int getItemCount() {
        // Row count equals the list size; additions show only after the adapter is notified.
        return testList.size();
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
    AdapterTop10(List<DataTests> testList, Context context) {
        this.testList = testList;
        this.context = context;
    }

    public static class TestsViewHolder extends RecyclerView.ViewHolder {
        CardView tests_CardView;
        TextView tests_title, tests_desc, tests_tag, tests_date, tests_commentCount;
        ImageView tests_image;
        /**
         * Finds each child view once per holder; a missing id leaves its field null.
         */
        TestsViewHolder(View itemView) {
            super(itemView);
            tests_CardView = itemView.findViewById(R.id.testLayout_cardView);
            tests_image = itemView.findViewById(R.id.testLayout_image);
            tests_desc = itemView.findViewById(R.id.testLayout_desc);
            tests_title = itemView.findViewById(R.id.testLayout_title);
            tests_tag = itemView.findViewById(R.id.testLayout_tag);
            tests_date = itemView.findViewById(R.id.testLayout_date);
            tests_commentCount = itemView.findViewById(R.id.testLayout_commentCount);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The layout position is read when the tap happens, so it reflects the
                        // row's current place in the list.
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
                    // True consumes the long press even without a listener, so the normal click
                    // does not follow it.
                    return true;
                }
            });
        }
    }
}

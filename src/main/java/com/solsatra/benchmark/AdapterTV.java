/*
 * Shows one row per DataTV entry in a RecyclerView, with a single view type and no divider.
 * onCreateViewHolder inflates a large or compact row from ActivityMain.layout and themes its card
 * and background from ActivityMain.nightMode. onBindViewHolder then sets the title, date and a
 * Glide image from the entry at the bound position. Clicks and long clicks go to static listener
 * fields shared by every AdapterTV instance.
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

public class AdapterTV extends RecyclerView.Adapter<AdapterTV.NewsViewHolder> {
    /**
     * Looks up the row's card, image, title and date views once and forwards taps to the static
     * listeners with the layout position, which here equals the index into newsList.
     */
    public static class NewsViewHolder extends RecyclerView.ViewHolder {
        CardView tv_CardView;
        ImageView tv_image;
        TextView tv_title;
        TextView tv_date;

        NewsViewHolder(View itemView) {
            super(itemView);
            tv_CardView = (CardView) itemView.findViewById(R.id.tvLayout_cardView);
            tv_image = (ImageView) itemView.findViewById(R.id.tvLayout_image);
            tv_title = (TextView) itemView.findViewById(R.id.tvLayout_title);
            tv_date = (TextView) itemView.findViewById(R.id.tvLayout_date);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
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
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
        }
    }
    /**
     * Stored by reference; getItemCount and onBindViewHolder read it directly, so the list must
     * not be null.
     */
    List<DataTV> newsList;
    Context context;
    /**
     * Static, so the last listener set on any AdapterTV is used by every row.
     */
    private static OnItemClickListener listener;
    private static OnLongClickListener longListener;
    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        AdapterTV.listener = listener;
    }
    public interface OnLongClickListener {
        void onLongClick(View itemView, int position);
    }
    public void setOnLongClickListener(OnLongClickListener longListener) {
        AdapterTV.longListener = longListener;
    }
    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // "card" or "card2" selects the large layout, anything else the compact one.
        if (ActivityMain.layout.equals("card") || ActivityMain.layout.equals("card2"))
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_layout_big, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_layout, parent, false);
        CardView cardView = (CardView) view.findViewById(R.id.tvLayout_cardView);
        RelativeLayout rootRelativeLayout = (RelativeLayout) view.findViewById(R.id.tvLayout_rootRelativeLayout);
        if (ActivityMain.nightMode) {
            // The null check lets a layout without the card id still get its themed row
            // background.
            if (cardView != null)
                cardView.setCardBackgroundColor(context.getResources().getColor(R.color.colorCard_Night));
            // setBackground needs API 16 (Jelly Bean); older versions fall back to
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                rootRelativeLayout.setBackground(context.getResources().getDrawable(R.drawable.item_selector_night));
            else
                rootRelativeLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.item_selector_night));
        } else {
            if (cardView != null)
                cardView.setCardBackgroundColor(context.getResources().getColor(R.color.colorCard));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                rootRelativeLayout.setBackground(context.getResources().getDrawable(R.drawable.item_selector));
            else
                rootRelativeLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.item_selector));
        }
        return new NewsViewHolder(view);
    }
    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {
        // Only the title colour follows night mode; the date keeps the colour from its layout.
        if (ActivityMain.nightMode)
            holder.tv_title.setTextColor(context.getResources().getColor(R.color.colorText_Night));
        else
            holder.tv_title.setTextColor(context.getResources().getColor(R.color.colorText));
        holder.tv_title.setText(newsList.get(position).title);
        holder.tv_date.setText(newsList.get(position).date);
        // Glide loads through the application context, centre-crops, and shows the placeholder on
        // failure; an exception while starting the request is printed so binding finishes.
        try {
            Glide.with(context.getApplicationContext()).load(newsList.get(position).imageLink).centerCrop().error(R.drawable.placeholder).into(holder.tv_image);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public int getItemCount() {
        // Exactly one row per entry, so an empty list shows nothing.
        return newsList.size();
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
    /**
     * context supplies colours, drawables and the Glide application context.
     */
    AdapterTV(List<DataTV> newsList, Context context) {
        this.newsList = newsList;
        this.context = context;
    }
}

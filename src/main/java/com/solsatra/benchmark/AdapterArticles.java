/*
 * Binds a list of DataNews entries into RecyclerView rows. The row layout is picked from
 * ActivityMain.layout and the colors from ActivityMain.nightMode, both read when holders are
 * created and bound. Click and long-click handlers live in static fields, so every adapter
 * instance shares them. Each holder reads them when it is tapped, not when it is built.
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

public class AdapterArticles extends RecyclerView.Adapter<AdapterArticles.NewsViewHolder> {

    /**
     * The caller's list is stored as is, so later changes to it appear only after the usual notify
     * calls on this adapter.
     */
    List<DataNews> newsList;
    Context context;

    /**
     * Static: the setter on any instance replaces the handler for all instances, including holders
     * that already exist.
     */
    private static OnItemClickListener listener;
    private static OnLongClickListener longListener;
    public void setOnLongClickListener(AdapterArticles.OnLongClickListener longClick) { longListener = longClick; }
    public void setOnItemClickListener(AdapterArticles.OnItemClickListener listen) { listener = listen; }

    public static class NewsViewHolder extends RecyclerView.ViewHolder {

        CardView news_CardView;
        ImageView news_image;
        TextView news_title;
        TextView news_tag;
        TextView news_date;
        TextView news_commentCount;

        NewsViewHolder(View itemView) {
            super(itemView);
            news_CardView = (CardView)itemView.findViewById(R.id.newsLayout_cardView);
            news_image = (ImageView)itemView.findViewById(R.id.newsLayout_image);
            news_title = (TextView)itemView.findViewById(R.id.newsLayout_title);
            news_tag = (TextView)itemView.findViewById(R.id.newsLayout_tag);
            news_date = (TextView)itemView.findViewById(R.id.newsLayout_date);
            news_commentCount = (TextView)itemView.findViewById(R.id.newsLayout_commentCount);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap before any listener is set does nothing.
                    if (listener != null) {
                        // getLayoutPosition is the position as of the last layout pass, which can
                        // differ from the adapter position while updates are pending.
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

                    // Returns true even with no listener, so the long press is consumed and no
                    // ordinary click follows it.
                    return true;
                }
            });
        }
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // "card" and "card2" both use the large row layout; any other value, including an unknown
        // one, uses the compact layout.
        if (ActivityMain.layout.equals("card") || ActivityMain.layout.equals("card2"))
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_layout_big, parent, false);
        else
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_layout, parent, false);

        CardView cardView = (CardView)v.findViewById(R.id.newsLayout_cardView);
        RelativeLayout rootLayout = (RelativeLayout)v.findViewById(R.id.newsLayout_rootRelativeLayout);

        if (ActivityMain.nightMode) {
            // The card view may be absent from the inflated layout, so it is only colored when
            // found; the root layout is used without a check, so both row layouts need it.
            if (cardView != null)
                cardView.setCardBackgroundColor(context.getResources().getColor(R.color.colorCard_Night));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                rootLayout.setBackground(context.getResources().getDrawable(R.drawable.item_selector_night));
            } else {
                rootLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.item_selector_night));
            }
        } else {
            if (cardView != null)
                cardView.setCardBackgroundColor(context.getResources().getColor(R.color.colorCard));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                rootLayout.setBackground(context.getResources().getDrawable(R.drawable.item_selector));
            } else {
                rootLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.item_selector));
            }
        }

        return new NewsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(NewsViewHolder newsViewHolder, int position) {
        // Colors are set again on every bind, so recycled holders follow the nightMode value at
        // bind time.
        if (ActivityMain.nightMode) {
            newsViewHolder.news_title.setTextColor(context.getResources().getColor(R.color.colorText_Night));
            newsViewHolder.news_tag.setTextColor(context.getResources().getColor(R.color.colorText_Night));
            newsViewHolder.news_date.setTextColor(context.getResources().getColor(R.color.colorTextLight_Night));
            newsViewHolder.news_commentCount.setTextColor(context.getResources().getColor(R.color.colorText_Night));
        } else {
            newsViewHolder.news_title.setTextColor(context.getResources().getColor(R.color.colorText));
            newsViewHolder.news_tag.setTextColor(context.getResources().getColor(R.color.colorText_Night));
            newsViewHolder.news_date.setTextColor(context.getResources().getColor(R.color.colorTextLight));
            newsViewHolder.news_commentCount.setTextColor(context.getResources().getColor(R.color.colorText_Night));
        }

        // The four texts are copied straight from the entry at this position, with no null
        // handling here.
        newsViewHolder.news_title.setText(newsList.get(position).title);
        newsViewHolder.news_tag.setText(newsList.get(position).tag);
        newsViewHolder.news_date.setText(newsList.get(position).date);
        newsViewHolder.news_commentCount.setText(newsList.get(position).commentCount);

        try {
            // Glide loads asynchronously against the application context, crops to fill the view,
            // and shows the placeholder drawable if the load fails. The catch only covers
            // exceptions thrown while the request is being set up.
            Glide.with(context.getApplicationContext())
                    .load(newsList.get(position).imageLink)
                    .centerCrop()
                    .error(R.drawable.placeholder)
                    .into(newsViewHolder.news_image);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Reads the stored list each time, so a null list throws here.
        return newsList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * context is used for resources in both onCreateViewHolder and onBindViewHolder, so it must
     * not be null.
     */
    AdapterArticles(List<DataNews> newsList, Context context) {
        this.newsList = newsList;
        this.context = context;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnLongClickListener {
        void onLongClick(View view, int position);
    }
}

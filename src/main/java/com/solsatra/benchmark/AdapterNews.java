/*
 * Feeds a RecyclerView with one row per DataNews entry plus one trailing divider row, so
 * getItemCount, getItemViewType and the bind step all count positions against newsList.size().
 * onCreateViewHolder picks a compact or large row layout from the static ActivityMain.layout
 * string and paints the card and row background for day or night from ActivityMain.nightMode.
 * onBindViewHolder then sets the text, text colours and a Glide image for the entry at the bound
 * position. Row clicks and long clicks go to static listener fields, so listeners set through any
 * AdapterNews instance are shared by every instance.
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

public class AdapterNews extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Caches the row's child views once per inflated row and wires its click handlers; an id
     * absent from the inflated layout leaves its field null.
     */
    public static class NewsViewHolder extends RecyclerView.ViewHolder {
        CardView news_CardView;
        ImageView news_image;
        TextView news_title;
        TextView news_tag;
        TextView news_date;
        TextView news_commentCount;

        NewsViewHolder(View itemView) {
            super(itemView);
            news_CardView = (CardView) itemView.findViewById(R.id.newsLayout_cardView);
            news_image = (ImageView) itemView.findViewById(R.id.newsLayout_image);
            news_title = (TextView) itemView.findViewById(R.id.newsLayout_title);
            news_tag = (TextView) itemView.findViewById(R.id.newsLayout_tag);
            news_date = (TextView) itemView.findViewById(R.id.newsLayout_date);
            news_commentCount = (TextView) itemView.findViewById(R.id.newsLayout_commentCount);
            // Reports a tap with getLayoutPosition, the position from the latest layout pass,
            // which indexes newsList because only news rows get this handler; nothing happens
            // while no listener is set.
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
                    // Returning true consumes the long press even when no listener is set, so
                    // Android does not follow it with an ordinary click.
                    return true;
                }
            });
        }
    }
    /**
     * Holds the single divider row shown after the last entry; it has no click handlers, so taps
     * on it never reach the listeners.
     */
    public static class DividerViewHolder extends RecyclerView.ViewHolder {
        TextView divider;

        DividerViewHolder(View itemView) {
            super(itemView);
            divider = (TextView)itemView.findViewById(R.id.x_divider_text);
        }
    }
    /**
     * Read live on every count and bind call; the constructor keeps the caller's list reference,
     * so changes to it show once the RecyclerView is told through a notify call.
     */
    List<DataNews> newsList;
    Context context;
    /**
     * Static, so setting a listener on one adapter replaces it for every AdapterNews and for
     * holders already created.
     */
    private static OnItemClickListener listener;
    private static OnLongClickListener longListener;

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        AdapterNews.listener = listener;
    }
    public interface OnLongClickListener {
        void onLongClick(View itemView, int position);
    }
    public void setOnLongClickListener(OnLongClickListener longListener) {
        AdapterNews.longListener = longListener;
    }
    /**
     * With three entries the count is four: positions 0 to 2 give type 0 (news) and position 3,
     * equal to size, gives type 1 (divider).
     */
    @Override
    public int getItemViewType(int position) {
        // The extra item after the last news entry is a divider
        return position == newsList.size() ? 1 : 0;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0:
                // "card" and "card2" both select the large row layout; any other value selects the
                // compact one.
                if (ActivityMain.layout.equals("card") || ActivityMain.layout.equals("card2"))
                    view = inflater.inflate(R.layout.news_layout_big, parent, false);
                else
                    view = inflater.inflate(R.layout.news_layout, parent, false);
                CardView cardView = (CardView) view.findViewById(R.id.newsLayout_cardView);
                RelativeLayout rootRelativeLayout = (RelativeLayout) view.findViewById(R.id.newsLayout_rootRelativeLayout);
                if (ActivityMain.nightMode) {
                    // The null check lets a layout without this card id still be themed through
                    // its row background.
                    if (cardView != null)
                        cardView.setCardBackgroundColor(context.getResources().getColor(R.color.colorCard_Night));
                    // setBackground exists only from API 16 (Jelly Bean); older devices use
                    // setBackgroundDrawable, which sets the same background.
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
                viewHolder = new NewsViewHolder(view);
                break;
            case 1:
                View v2 = inflater.inflate(R.layout.x_divider, parent, false);
                viewHolder = new DividerViewHolder(v2);
                break;
            // getItemViewType returns only 0 or 1, so this branch is not reached; it would inflate
            // a news row without the day or night theming done in case 0.
            default:
                if (ActivityMain.layout.equals("card") || ActivityMain.layout.equals("card2"))
                    view = inflater.inflate(R.layout.news_layout_big, parent, false);
                else
                    view = inflater.inflate(R.layout.news_layout, parent, false);
                viewHolder = new NewsViewHolder(view);
                break;
        }
        return viewHolder;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's own view type, fixed at creation, so each cast matches the
        // holder class made for that type.
        switch (holder.getItemViewType()) {
            case 0:
                NewsViewHolder vh1 = (NewsViewHolder) holder;
                configureNewsViewHolder(vh1, position);
                break;
            case 1:
                DividerViewHolder vh2 = (DividerViewHolder) holder;
                configureDividerViewHolder(vh2, position);
                break;
            default:
                NewsViewHolder vh3 = (NewsViewHolder) holder;
                configureNewsViewHolder(vh3, position);
                break;
        }
    }
    /**
     * position is not used; only the night mode flag decides the divider background.
     */
    public void configureDividerViewHolder(DividerViewHolder divider_holder, int position) {
        if (ActivityMain.nightMode)
            divider_holder.divider.setBackgroundColor(context.getResources().getColor(R.color.colorBackground_Night));
        else
            divider_holder.divider.setBackgroundColor(context.getResources().getColor(R.color.colorBackground));
    }
    public void configureNewsViewHolder(NewsViewHolder holder, int position) {
        // Title and date switch between the day and night palettes, while the tag and comment
        // count get the night text colour in both modes.
        if (ActivityMain.nightMode) {
            holder.news_title.setTextColor(context.getResources().getColor(R.color.colorText_Night));
            holder.news_tag.setTextColor(context.getResources().getColor(R.color.colorText_Night));
            holder.news_date.setTextColor(context.getResources().getColor(R.color.colorTextLight_Night));
            holder.news_commentCount.setTextColor(context.getResources().getColor(R.color.colorText_Night));
        } else {
            holder.news_title.setTextColor(context.getResources().getColor(R.color.colorText));
            holder.news_tag.setTextColor(context.getResources().getColor(R.color.colorText_Night));
            holder.news_date.setTextColor(context.getResources().getColor(R.color.colorTextLight));
            holder.news_commentCount.setTextColor(context.getResources().getColor(R.color.colorText_Night));
        }
        // position is below newsList.size() here because the divider position is routed to
        // configureDividerViewHolder instead.
        holder.news_title.setText(newsList.get(position).title);
        holder.news_tag.setText(newsList.get(position).tag);
        holder.news_date.setText(newsList.get(position).date);
        holder.news_commentCount.setText(newsList.get(position).commentCount);
        // The image loads asynchronously through the application context, centre-cropped, with the
        // placeholder drawable shown if loading fails; an exception thrown while starting the
        // request is printed and the text fields stay bound.
        try {
            Glide.with(context.getApplicationContext()).load(newsList.get(position).imageLink).centerCrop().error(R.drawable.placeholder).into(holder.news_image);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public int getItemCount() {
        // The extra one is the trailing divider, so an empty list still shows one row.
        return newsList.size() + 1;
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
    /**
     * Needs a non-null list, since the count and view-type methods call newsList.size(); context
     * supplies the colours, drawables and the Glide application context.
     */
    AdapterNews(List<DataNews> newsList, Context context) {
        this.newsList = newsList;
        this.context = context;
    }
}

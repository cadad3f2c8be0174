/*
 * Lists DataNews search results in a RecyclerView followed by one divider row, with positions
 * counted against newsList.size() in getItemCount and getItemViewType. onCreateViewHolder inflates
 * a large or compact row depending on ActivityMain.layout and themes its card and background from
 * ActivityMain.nightMode. onBindViewHolder fills the row's text, colours and Glide image from the
 * entry at that position. Click and long-click callbacks live in static fields, shared by every
 * AdapterSearch instance and by every holder type that wires them.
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

public class AdapterSearch extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Looks up the row's child views once and installs click handlers that forward to the static
     * listeners.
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
            // Passes getLayoutPosition, the index from the most recent layout pass, and does
            // nothing while no listener has been set.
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
                    // Consuming the long press with true stops Android from also delivering a
                    // click for the same touch.
                    return true;
                }
            });
        }
    }
    /**
     * Holds the trailing divider row; having no handlers, it never triggers the listeners.
     */
    public static class DividerViewHolder extends RecyclerView.ViewHolder {
        TextView divider;

        DividerViewHolder(View itemView) {
            super(itemView);
            divider = (TextView)itemView.findViewById(R.id.x_divider_text);
        }
    }
    /**
     * Binds two views by id and installs the same click and long-click forwarding as
     * NewsViewHolder, so a listener receives the same (itemView, position) pair from either holder
     * type.
     */
    public static class SearchViewHolder extends RecyclerView.ViewHolder {
        CardView search_CardView;
        TextView search_title;

        SearchViewHolder(View itemView) {
            super(itemView);
            search_CardView = (CardView) itemView.findViewById(R.id.text);
            search_title = (TextView) itemView.findViewById(R.id.end_padder);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares the static listener with NewsViewHolder; only the passed itemView
                    // tells the callback which kind of row was tapped.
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
                    return true;
                }
            });
        }
    }
    /**
     * Held by reference from the constructor and read on each count and bind, so edits to the
     * caller's list appear after the RecyclerView is notified.
     */
    List<DataNews> newsList;
    Context context;
    /**
     * Static: the last listener set on any AdapterSearch is the one every holder calls.
     */
    private static OnItemClickListener listener;
    private static OnLongClickListener longListener;

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        AdapterSearch.listener = listener;
    }
    public interface OnLongClickListener {
        void onLongClick(View itemView, int position);
    }
    public void setOnLongClickListener(OnLongClickListener longListener) {
        AdapterSearch.longListener = longListener;
    }
    /**
     * For two results the count is three: positions 0 and 1 are type 0 (result rows) and position
     * 2, equal to size, is type 1 (divider).
     */
    @Override
    public int getItemViewType(int position) {
        // The extra item after the last result is a divider
        return position == newsList.size() ? 1 : 0;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0:
                // Both "card" and "card2" pick the large layout; every other value picks the
                // compact one.
                if (ActivityMain.layout.equals("card") || ActivityMain.layout.equals("card2"))
                    view = inflater.inflate(R.layout.news_layout_big, parent, false);
                else
                    view = inflater.inflate(R.layout.news_layout, parent, false);
                CardView cardView = (CardView) view.findViewById(R.id.newsLayout_cardView);
                RelativeLayout rootRelativeLayout = (RelativeLayout) view.findViewById(R.id.newsLayout_rootRelativeLayout);
                if (ActivityMain.nightMode) {
                    // The null check keeps layouts without the card id working; their row
                    // background is still themed.
                    if (cardView != null)
                        cardView.setCardBackgroundColor(context.getResources().getColor(R.color.colorCard_Night));
                    // View.setBackground arrived in API 16 (Jelly Bean); below that
                    // setBackgroundDrawable applies the same selector.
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
            // Not reached while getItemViewType returns only 0 or 1; it would create a result row
            // without the theming done in case 0.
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
        // Uses the view type stored in the holder at creation, so each cast matches the class
        // built for that type in onCreateViewHolder.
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
     * position is ignored; only the night mode flag decides the divider background.
     */
    public void configureDividerViewHolder(DividerViewHolder divider_holder, int position) {
        if (ActivityMain.nightMode)
            divider_holder.divider.setBackgroundColor(context.getResources().getColor(R.color.colorBackground_Night));
        else
            divider_holder.divider.setBackgroundColor(context.getResources().getColor(R.color.colorBackground));
    }
    public void configureNewsViewHolder(NewsViewHolder holder, int position) {
        // Title and date follow the day or night palette, while tag and comment count get the
        // night text colour in both modes.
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
        // Only result positions reach here, so position stays below newsList.size() and get()
        // stays in range.
        holder.news_title.setText(newsList.get(position).title);
        holder.news_tag.setText(newsList.get(position).tag);
        holder.news_date.setText(newsList.get(position).date);
        holder.news_commentCount.setText(newsList.get(position).commentCount);
        // Glide fetches in the background using the application context, centre-crops into the
        // image view and falls back to the placeholder drawable on a failed load; an exception
        // while setting up the request is printed so the row keeps its text.
        try {
            Glide.with(context.getApplicationContext()).load(newsList.get(position).imageLink).centerCrop().error(R.drawable.placeholder).into(holder.news_image);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public int getItemCount() {
        // One more than the result count for the divider, so an empty result list still yields a
        // single divider row.
        return newsList.size() + 1;
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
    /**
     * The list must not be null because size() is called on it for every count; context provides
     * resources and the application context for Glide.
     */
    AdapterSearch(List<DataNews> newsList, Context context) {
        this.newsList = newsList;
        this.context = context;
    }
}

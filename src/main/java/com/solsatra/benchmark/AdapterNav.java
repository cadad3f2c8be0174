/*
 * Shows navigation rows in a RecyclerView from two parallel arrays, labels in text and drawable
 * resource IDs in icons, with row i using text[i] and icons[i]. Each bind applies the night or day
 * text color and selector background from ActivityMain.nightMode. A tap anywhere on a row goes to
 * a single static listener together with the row's layout position.
 */
package com.solsatra.benchmark;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdapterNav extends RecyclerView.Adapter<AdapterNav.NewsViewHolder> {

    Context context;

    String[] text;
    int[] icons;

    /**
     * Static so the static NewsViewHolder can reach it; a set through any AdapterNav replaces it
     * for all instances, and taps are ignored while it is null.
     */
    private static OnItemClickListener listener;

    public void setOnItemClickListener(final OnItemClickListener listener) {
        AdapterNav.listener = listener;
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_layout, parent, false);
        return new NewsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {

        // Color and background are set on every bind, so a row follows the current night mode
        // whenever it is rebound.
        if (ActivityMain.nightMode) {
            holder.navText.setTextColor(context.getResources().getColor(R.color.colorText_Night));
            holder.navRoot.setBackground(context.getResources().getDrawable(R.drawable.item_selector_night));
        } else {
            holder.navText.setTextColor(context.getResources().getColor(R.color.colorText));
            holder.navRoot.setBackground(context.getResources().getDrawable(R.drawable.item_selector));
        }

        holder.navText.setText(text[position]);
        // Indexed by the same position as text, so icons must hold at least text.length entries.
        holder.navIcon.setImageDrawable(context.getResources().getDrawable(icons[position]));

    }

    @Override
    public int getItemCount() {
        // Only text sets the row count.
        return text.length;
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    AdapterNav(int[] icons, String[] text, Context context) {
        this.text = text;
        this.icons = icons;
        this.context = context;
    }

    public static class NewsViewHolder extends RecyclerView.ViewHolder {

        ImageView navIcon;
        TextView navText;
        RelativeLayout navRoot;


        /**
         * The click listener is attached once per holder, and getLayoutPosition is read when the
         * tap happens, so the reported position is where the row sits at that moment.
         */
        NewsViewHolder(final View itemView) {
            super(itemView);
            navRoot = itemView.findViewById(R.id.navRoot);
            navIcon = itemView.findViewById(R.id.navIcon);
            navText = itemView.findViewById(R.id.navText);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(itemView, getLayoutPosition());
                    }
                }
            });
        }

    }


    public interface OnItemClickListener {
        void onItemClick(View view, final int position);
    }
}

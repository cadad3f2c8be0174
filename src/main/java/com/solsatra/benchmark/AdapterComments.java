/*
 * Turns a list of DataComments into comment cards for a RecyclerView, followed by one divider row
 * at the end. The adapter reports one more item than the list holds, and getItemViewType marks
 * that last position as type 1. onCreateViewHolder inflates a card or a divider for each type, and
 * onBindViewHolder routes each holder to configureCommentsViewHolder or
 * configureDividerViewHolder. Colors, icons and text sizes are read from ActivityMain.nightMode
 * and ActivityMain.fontSize. Like, dislike and quote taps go to static listeners, and a like or
 * dislike tap locks all four vote views on that card until the holder is bound again.
 */
package com.solsatra.benchmark;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AdapterComments extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference as passed to the constructor. Positions 0 to size-1 index straight into
     * it, and position size is the divider footer.
     */
    ArrayList<DataComments> commentsList;
    Context context;

    /**
     * The three listeners are static so the static CommentsViewHolder can reach them without an
     * adapter reference. As a result, a setter call on any AdapterComments instance replaces that
     * listener for every instance. Each stays null until set, and the click handlers skip the call
     * while it is null.
     */
    private static OnLikeClickListener like_listener;
    private static OnDislikeClickListener dislike_listener;
    private static OnQuoteClickListener quote_listener;

    public void setOnLikeClickListener(final OnLikeClickListener listener) {
        like_listener = listener;
    }

    public void setOnDislikeClickListener(final OnDislikeClickListener listener) {
        dislike_listener = listener;
    }

    public void setOnQuoteClickListener(final OnQuoteClickListener listener) {
        quote_listener = listener;
    }

    /**
     * With three comments, positions 0 to 2 return 0 and position 3 returns 1, the footer added by
     * getItemCount.
     */
    @Override
    public int getItemViewType(int position) {

        // the extra last item is a divider footer
        if(position == commentsList.size())
            return 1;

        return 0;
    }

    /**
     * Card and root background colors are set here once per created holder, not on bind, so a
     * change of ActivityMain.nightMode reaches the card background only of holders inflated after
     * the change. Resources come from the adapter's context field, not from the parent's context.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case 0:

                View view = layoutInflater.inflate(R.layout.comments_layout, parent, false);
                CardView cardView = view.findViewById(R.id.commentsLayout_cardView);
                RelativeLayout layout = view.findViewById(R.id.commentsLayout_rootRelativeLayout);

                if (ActivityMain.nightMode) {
                    cardView.setCardBackgroundColor(context.getResources().getColor(R.color.colorCard_Night));
                    layout.setBackgroundColor(context.getResources().getColor(R.color.colorCard_Night));
                } else {
                    cardView.setCardBackgroundColor(context.getResources().getColor(R.color.colorCard));
                    layout.setBackgroundColor(context.getResources().getColor(R.color.colorCard));
                }

                viewHolder = new CommentsViewHolder(view);
                break;

            case 1:
                View viewLoading = layoutInflater.inflate(R.layout.x_divider, parent, false);
                viewHolder = new DividerViewHolder(viewLoading);
                break;
            // Builds the same card as case 0; getItemViewType only returns 0 or 1.
            default:
                View view2 = layoutInflater.inflate(R.layout.comments_layout, parent, false);
                CardView cardView2 = view2.findViewById(R.id.commentsLayout_cardView);
                RelativeLayout layout2 = view2.findViewById(R.id.commentsLayout_rootRelativeLayout);

                if (ActivityMain.nightMode) {
                    cardView2.setCardBackgroundColor(context.getResources().getColor(R.color.colorCard_Night));
                    layout2.setBackgroundColor(context.getResources().getColor(R.color.colorCard_Night));
                } else {
                    cardView2.setCardBackgroundColor(context.getResources().getColor(R.color.colorCard));
                    layout2.setBackgroundColor(context.getResources().getColor(R.color.colorCard));
                }

                viewHolder = new CommentsViewHolder(view2);
                break;
        }

        return viewHolder;
    }

    /**
     * Dispatches on the holder's own view type, so each cast matches the class that
     * onCreateViewHolder built for that type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {
            case 0:
                CommentsViewHolder commentsViewHolder = (CommentsViewHolder) holder;
                configureCommentsViewHolder(commentsViewHolder, position);
                break;
            case 1:
                DividerViewHolder dividerViewHolder = (DividerViewHolder) holder;
                configureDividerViewHolder(dividerViewHolder, position);
                break;
            default:
                CommentsViewHolder nothingViewHolder = (CommentsViewHolder) holder;
                configureCommentsViewHolder(nothingViewHolder, position);
                break;
        }
    }

    /**
     * Holds the views of one comment card. Its click handlers report getLayoutPosition(), and
     * because the divider sits last, that position is the comment's index in commentsList.
     */
    public static class CommentsViewHolder extends RecyclerView.ViewHolder {

        CardView comments_CardView;
        ImageView comments_image;
        TextView comments_name;
        TextView comments_date;
        TextView comments_webText;
        TextView comments_like;
        TextView comments_dislike;
        ImageView comments_likeImg;
        ImageView comments_dislikeImg;


        AppCompatButton comments_quote;

        CommentsViewHolder(View view) {
            super(view);
            comments_CardView = view.findViewById(R.id.commentsLayout_cardView);
            comments_image = view.findViewById(R.id.commentsLayout_image);
            comments_name = view.findViewById(R.id.commentsLayout_name);
            comments_date = view.findViewById(R.id.commentsLayout_date);
            comments_webText = view.findViewById(R.id.commentsLayout_text);
            comments_like = view.findViewById(R.id.comments_likeText);
            comments_dislike = view.findViewById(R.id.comments_dislikeText);
            comments_likeImg = view.findViewById(R.id.comments_likeImage);
            comments_dislikeImg = view.findViewById(R.id.comments_dislikeImage);
            comments_quote = view.findViewById(R.id.commentsLayout_quote);



            // Tapping the like text notifies the like listener, then disables all four vote views
            // and dims both icons to alpha 50. The like image, dislike text and dislike image
            // handlers below do the same, with the dislike ones calling the dislike listener.
            comments_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    if(like_listener!=null)
                    {
                        like_listener.onLikeClick(comments_like,getLayoutPosition());
                    }

                    // Locks voting on this card at once. On the next bind,
                    // configureCommentsViewHolder sets clickability again from the comment's voted
                    // flag, so the lock lasts past a rebind only if that flag is true by then.
                    comments_like.setClickable(false);
                    comments_likeImg.setClickable(false);
                    comments_dislike.setClickable(false);
                    comments_dislikeImg.setClickable(false);

                    // setImageAlpha exists from API 16 (Jelly Bean); on older versions only
                    // clickability changes and the icons keep their alpha.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        comments_dislikeImg.setImageAlpha(50);
                        comments_likeImg.setImageAlpha(50);
                    }

                }
            });


            // A quote tap only notifies the listener; it changes no vote state.
            comments_quote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    if(quote_listener!=null)
                    {
                        quote_listener.onQuoteClick(comments_quote,getLayoutPosition());
                    }

                }
            });

            comments_likeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    if(like_listener!=null)
                    {
                        // The like text view, not the tapped image, is passed to the listener, so
                        // both like views report the same view.
                        like_listener.onLikeClick(comments_like,getLayoutPosition());
                    }

                    comments_like.setClickable(false);
                    comments_likeImg.setClickable(false);
                    comments_dislike.setClickable(false);
                    comments_dislikeImg.setClickable(false);


                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        comments_dislikeImg.setImageAlpha(50);
                        comments_likeImg.setImageAlpha(50);
                    }
                }
            });

            // Disables the same four views and applies the same dimming as a like tap, so after
            // either vote neither button can be pressed.
            comments_dislike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    if(dislike_listener!=null)
                    {
                        dislike_listener.onDislikeClick(comments_dislike,getLayoutPosition());
                    }

                    comments_dislike.setClickable(false);
                    comments_dislikeImg.setClickable(false);
                    comments_like.setClickable(false);
                    comments_likeImg.setClickable(false);


                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        comments_dislikeImg.setImageAlpha(50);
                        comments_likeImg.setImageAlpha(50);
                    }

                }
            });

            comments_dislikeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    if(dislike_listener!=null)
                    {
                        // Passes the dislike text view, matching what the dislike text handler
                        // reports.
                        dislike_listener.onDislikeClick(comments_dislike,getLayoutPosition());
                    }

                    comments_dislike.setClickable(false);
                    comments_dislikeImg.setClickable(false);
                    comments_like.setClickable(false);
                    comments_likeImg.setClickable(false);


                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        comments_dislikeImg.setImageAlpha(50);
                        comments_likeImg.setImageAlpha(50);
                    }
                }
            });
        }
    }

    /**
     * Row shown at the footer position; only the background of its text view changes per bind.
     */
    public static class DividerViewHolder extends RecyclerView.ViewHolder {

        TextView divider;

        DividerViewHolder(View view) {
            super(view);

            divider = view.findViewById(R.id.x_divider_text);
        }
    }





    /**
     * Colors the divider with the background color of the current mode on every bind.
     */
    public void configureDividerViewHolder(final DividerViewHolder divider_holder, final int position) {

        if (ActivityMain.nightMode) {
            divider_holder.divider.setBackgroundColor(context.getResources().getColor(R.color.colorBackground_Night));
        } else {
            divider_holder.divider.setBackgroundColor(context.getResources().getColor(R.color.colorBackground));
        }
    }

    /**
     * Fills a card from commentsList at commentsPosition. Every property that depends on the
     * comment or the mode is set here, because a recycled holder may still carry another comment's
     * values. Clickability must be set before the icon alpha, since the alpha branches below read
     * it back through isClickable().
     */
    public void configureCommentsViewHolder(final CommentsViewHolder holder, final int commentsPosition) {

        // A recycled holder takes the vote state of the comment it now shows.
        boolean votable = !commentsList.get(commentsPosition).voted;
        holder.comments_like.setClickable(votable);
        holder.comments_likeImg.setClickable(votable);
        holder.comments_dislike.setClickable(votable);
        holder.comments_dislikeImg.setClickable(votable);

        if (ActivityMain.nightMode) {
            holder.comments_name.setTextColor(context.getResources().getColor(R.color.colorText_Night));
            holder.comments_date.setTextColor(context.getResources().getColor(R.color.colorTextLight_Night));
            holder.comments_webText.setTextColor(context.getResources().getColor(R.color.colorText_Night));
            holder.comments_like.setTextColor(context.getResources().getColor(R.color.colorText_Night));
            holder.comments_dislike.setTextColor(context.getResources().getColor(R.color.colorText_Night));
            holder.comments_likeImg.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_like_white));
            holder.comments_dislikeImg.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_dislike_white));

            // The icon alpha follows the clickable flag of the like image, set above from the
            // comment's vote. In night mode, enabled icons are fully opaque (255) and disabled ones
            // use 50.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                if(holder.comments_likeImg.isClickable())
                {
                    holder.comments_likeImg.setImageAlpha(255);
                    holder.comments_dislikeImg.setImageAlpha(255);
                }
                else
                {
                    holder.comments_likeImg.setImageAlpha(50);
                    holder.comments_dislikeImg.setImageAlpha(50);
                }

            }


        } else {
            holder.comments_name.setTextColor(context.getResources().getColor(R.color.colorText));
            holder.comments_date.setTextColor(context.getResources().getColor(R.color.colorTextLight));
            holder.comments_webText.setTextColor(context.getResources().getColor(R.color.colorText));
            holder.comments_like.setTextColor(context.getResources().getColor(R.color.colorText));
            holder.comments_dislike.setTextColor(context.getResources().getColor(R.color.colorText));
            holder.comments_likeImg.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_like));
            holder.comments_dislikeImg.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_dislike));
            // Day mode gives enabled icons alpha 135 rather than 255; disabled icons use 50 in
            // both modes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                if(holder.comments_likeImg.isClickable())
                {
                    holder.comments_likeImg.setImageAlpha(135);
                    holder.comments_dislikeImg.setImageAlpha(135);
                }
                else
                {
                    holder.comments_likeImg.setImageAlpha(50);
                    holder.comments_dislikeImg.setImageAlpha(50);
                }

            }
        }

        // forum smiley images are replaced with bundled drawables
        holder.comments_webText.setText(Html.fromHtml(commentsList.get(commentsPosition).getText(), new Html.ImageGetter() {
            // Html.fromHtml calls this for each img tag with its src. Recognized smiley addresses
            // map to bundled drawables, two of them to the same s_cool, and any other source gets
            // the transparent drawable, so every image comes from the app's resources.
            public Drawable getDrawable(String source) {

                Drawable d;

                switch(source) {

                    case "http://forum.benchmark.rs/images/smilies/smile.gif":
                        d = context.getResources().getDrawable(R.drawable.s_smile);
                        break;
                    case "http://forum.benchmark.rs/images/smilies/biggrin.gif":
                        d = context.getResources().getDrawable(R.drawable.s_grin);
                        break;
                    case "http://forum.benchmark.rs/images/smilies/vb_kez.gif":
                        d = context.getResources().getDrawable(R.drawable.s_laughing);
                        break;
                    case "http://forum.benchmark.rs/images/smilies/vb_mig.gif":
                        d = context.getResources().getDrawable(R.drawable.s_wink);
                        break;
                    case "http://forum.benchmark.rs/images/smilies/vb_cool2.gif":
                        d = context.getResources().getDrawable(R.drawable.s_cool);
                        break;
                    case "http://forum.benchmark.rs/images/smilies/smoke.gif":
                        d = context.getResources().getDrawable(R.drawable.s_cool);
                        break;
                    case "http://forum.benchmark.rs/images/smilies/vb_devil.gif":
                        d = context.getResources().getDrawable(R.drawable.s_naughty);
                        break;
                    case "http://forum.benchmark.rs/images/smilies/vb_mad2.gif":
                        d = context.getResources().getDrawable(R.drawable.s_angry);
                        break;
                    default:
                        d = context.getResources().getDrawable(R.drawable.s_transparent);
                        break;
                }

                // Html draws the drawable within its bounds, so without bounds set here the image
                // would take no space; the intrinsic size keeps each bundled image at its own
                // dimensions.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                return d;
            }

        }, null));



        // LinkMovementMethod makes the link spans produced by fromHtml respond to taps;
        // getInstance returns one shared instance, so setting it on each bind creates no new
        // object.
        holder.comments_webText.setLinksClickable(true);
        holder.comments_webText.setLinkTextColor(context.getResources().getColor(R.color.colorAccent));
        holder.comments_webText.setMovementMethod(LinkMovementMethod.getInstance());

        holder.comments_name.setText(commentsList.get(commentsPosition).getName());

        // If the date is shorter than 18 characters, is null, or its first ten characters are not
        // a valid MM.dd.yyyy date, an exception is thrown and the catch shows the raw date string
        // instead.
        try {

            // reorder the date from MM.dd.yyyy to dd.MM.yyyy and append the time
            String datum = commentsList.get(commentsPosition).getDate().substring(0,10);

            // Characters 13 to 17 of the date string, five characters copied as text without
            // parsing.
            String vreme = commentsList.get(commentsPosition).getDate().substring(13,18);

            DateFormat inputFormat = new SimpleDateFormat("MM.dd.yyyy");
            // With leniency off, parse throws on out-of-range fields instead of rolling them over;
            // a lenient parser would turn month 13 into January of the following year.
            inputFormat.setLenient(false);


            DateFormat outputFormat = new SimpleDateFormat("dd.MM.yyyy");
            outputFormat.setLenient(false);

            Date oldDate = inputFormat.parse(datum);

            holder.comments_date.setText(outputFormat.format(oldDate) + " u " + vreme);

        } catch (Exception e) {
            e.printStackTrace();
            holder.comments_date.setText(commentsList.get(commentsPosition).getDate());
        }

        holder.comments_like.setText(commentsList.get(commentsPosition).getLike());
        holder.comments_dislike.setText(commentsList.get(commentsPosition).getDislike());


        // The body uses ActivityMain.fontSize in dp, the date 4 less and the name 2 more; with
        // fontSize 16 that gives 16, 12 and 18.
        holder.comments_webText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ActivityMain.fontSize);
        holder.comments_date.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ActivityMain.fontSize-4);
        holder.comments_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ActivityMain.fontSize+2);



        // Glide is given the application context, so the request is tied to the application's
        // lifecycle rather than to an activity's. A failed load shows R.drawable.placeholder, and
        // any exception thrown while starting the load is printed and the bind carries on.
        try {
            Glide.with(context.getApplicationContext())
                    .load(commentsList.get(commentsPosition).getImageLink())
                    .centerCrop()
                    .error(R.drawable.placeholder)
                    .into(holder.comments_image);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // Adds one row for the divider footer, so an empty list still shows exactly one item, the
        // divider.
        return commentsList.size() + 1;
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    /**
     * Stores the list and context as given; listeners are attached separately through the three
     * setters.
     */
    AdapterComments(ArrayList<DataComments> commentsList, Context context) {
        this.commentsList = commentsList;
        this.context=context;
    }

    /**
     * Receives the like text view and the layout position, which is the comment's index in
     * commentsList.
     */
    public interface OnLikeClickListener {
         void onLikeClick(View view, final int commentsLayoutPosition);
    }

    public interface OnDislikeClickListener {
        void onDislikeClick(View view, final int commentsLayoutPosition);
    }

    public interface OnQuoteClickListener {
        void onQuoteClick(View view, final int commentsLayoutPosition);
    }

}

/*
 * Binds a list of AdvRowItem records into either vertical cards with a favorite toggle or grid
 * cards without one, plus a loading footer supplied through EndlessRecyclerViewAdapter. The static
 * VIEW_TYPE chooses both the layout inflated in onCreateDataViewHolder and the view ids ViewHolder
 * looks up, so it has to be set before rows are created and stay put while they live.
 * onBindDataViewHolder fills in the text, a relative age from difference, the image through Glide
 * and, for vertical rows, the favorite state read from FavoritePreferences. Toggling the button
 * writes that state back. Tapping a card stores the row's id in AdvShowActivity.postId and then
 * starts that activity.
 */
package ssgh.app.amlakyasami.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.rdo.endlessrecyclerviewadapter.EndlessRecyclerViewAdapter;
import com.varunest.sparkbutton.SparkButton;
import com.varunest.sparkbutton.SparkEventListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ssgh.app.amlakyasami.AdvShowActivity;
import ssgh.app.amlakyasami.FavoritePreferences;
import ssgh.app.amlakyasami.R;
import ssgh.app.amlakyasami.model.AdvRowItem;

public class AdvRecyclerViewAdapter extends EndlessRecyclerViewAdapter<AdvRowItem, AdvRecyclerViewAdapter.ViewHolder, AdvRecyclerViewAdapter.FooterViewHolder> {
    /**
     * Highest adapter position that has already run the entry animation; it starts at -1 so
     * position 0 animates on its first bind.
     */
    private int lastPosition = -1;
    private Context context;
    /**
     * Last inflated row view, written in onCreateDataViewHolder and handed straight to the new
     * holder.
     */
    private View view;
    /**
     * Replaced with a new instance on each bind and on each favorite change, so it carries no
     * state between calls.
     */
    private FavoritePreferences favoritePreferences;
    /**
     * Static, so one setting is shared by every instance of this adapter, with vertical as the
     * default; holders and layouts created after a change follow the new value, while those
     * already created keep their views.
     */
    public static int VIEW_TYPE_VERTICAL = 1, VIEW_TYPE_GRID = 2, VIEW_TYPE = VIEW_TYPE_VERTICAL;

    /**
     * The base class receives the list and context and supplies the data and inflater fields used
     * below; the context is also kept here for fonts, preferences, Glide and starting activities.
     */
    public AdvRecyclerViewAdapter(Context context, List<AdvRowItem> data) {
        super(data, context);
        this.context = context;

    }
    /**
     * Provide a reference to the views for each data item
     * Complex data items may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView advTitle;
        private TextView advDate;
        private ImageView advImage;
        private TextView advType;
        private CardView adv_card;
        private SparkButton adv_favorite_btn;

        public ViewHolder(View itemView) {
            super(itemView);

            // Same VIEW_TYPE check as onCreateDataViewHolder, so the ids looked up here match the
            // layout inflated there; in grid mode adv_favorite_btn stays null, which is why
            // binding touches it only for vertical rows.
            if (VIEW_TYPE == VIEW_TYPE_VERTICAL) {

                advTitle = (TextView) itemView.findViewById(R.id.adv_title_txt);
                advDate = (TextView) itemView.findViewById(R.id.adv_date_txt);
                advImage = (ImageView) itemView.findViewById(R.id.adv_img);
                advType = (TextView) itemView.findViewById(R.id.adv_type_txt);
                adv_card = (CardView) itemView.findViewById(R.id.adv_card);
                adv_favorite_btn = (SparkButton) itemView.findViewById(R.id.adv_favorite_btn);

                // The listener reads the holder's position when the event fires rather than
                // capturing an item, so it acts on whatever row this recycled holder shows at that
                // moment.
                adv_favorite_btn.setEventListener(new SparkEventListener() {
                    @Override
                    public void onEvent(ImageView button, boolean buttonState) {
                            // buttonState is the new checked state: unchecked removes the row's id
                            // from favorites, checked adds it.
                            if (!buttonState) {
                                removeFromFavorite(data.get(getPosition()).getId());
                            } else {
                                addToFavorite(data.get(getPosition()).getId());
                            }
                    }

                    @Override
                    public void onEventAnimationEnd(ImageView button, boolean buttonState) {

                    }

                    @Override
                    public void onEventAnimationStart(ImageView button, boolean buttonState) {

                    }
                });

                adv_card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The id goes through the static AdvShowActivity.postId field, not an
                        // Intent extra, so it is written before startActivity is called.
                        Intent showAdvPostIntent = new Intent(context.getApplicationContext(), AdvShowActivity.class);
                        AdvShowActivity.postId = data.get(getLayoutPosition()).getId();

                        // startActivity is called on the stored Context, which need not be an
                        // Activity, and Android requires FLAG_ACTIVITY_NEW_TASK in that case.
                        showAdvPostIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(showAdvPostIntent);
                    }
                });

            } else if(VIEW_TYPE == VIEW_TYPE_GRID) {

                // The grid layout uses its own special_ ids and has no favorite button, so only
                // the card click is wired here.
                advTitle = (TextView) itemView.findViewById(R.id.special_adv_title_txt);
                advDate = (TextView) itemView.findViewById(R.id.special_adv_date_txt);
                advImage = (ImageView) itemView.findViewById(R.id.special_adv_img);
                advType = (TextView) itemView.findViewById(R.id.special_adv_type_txt);
                adv_card = (CardView) itemView.findViewById(R.id.special_adv_card);

                adv_card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent showAdvPostIntent = new Intent(context.getApplicationContext(), AdvShowActivity.class);
                        AdvShowActivity.postId = data.get(getLayoutPosition()).getId();
                        context.startActivity(showAdvPostIntent);
                    }
                });
            }
        }



    }

    /**
     * Create new views (invoked by the layout manager)
     */
    @Override
    public ViewHolder onCreateDataViewHolder(ViewGroup viewGroup, int viewType) {
        // The viewType argument is ignored; the static VIEW_TYPE alone picks the layout, in step
        // with the id lookups in ViewHolder.
        if (VIEW_TYPE == VIEW_TYPE_VERTICAL) {

            view = inflater.inflate(R.layout.adv_list, viewGroup, false);

        } else if(VIEW_TYPE == VIEW_TYPE_GRID) {

            view = inflater.inflate(R.layout.special_adv_list, viewGroup, false);

        }

        return new ViewHolder(view);
    }
    /**
     * Replace the contents of a view (invoked by the layout manager)
     */
    @Override
    public void onBindDataViewHolder(ViewHolder holder, int position) {

        final AdvRowItem currentItem = data.get(position);

        // Both typefaces are loaded from assets on every bind, before the try block, one for the
        // title and one for the date and type text.
        Typeface frBold = Typeface.createFromAsset(context.getAssets(), "fonts/IRANSansMobile(FaNum)_Bold.ttf");
        Typeface frRegular = Typeface.createFromAsset(context.getAssets(), "fonts/IRANSansMobile(FaNum).ttf");

        try {

            // check if this post exists in favorite preference file; only vertical rows have the
            // favorite button
            favoritePreferences = new FavoritePreferences();
            if (VIEW_TYPE == VIEW_TYPE_VERTICAL) {
                // Both branches call setChecked so that a recycled button never keeps the previous
                // row's favorite state.
                if (favoritePreferences.searchPost(context, currentItem.getId())) {
                    // if it is in fact exists change state to next state
                    holder.adv_favorite_btn.setChecked(true);
                } else {
                    holder.adv_favorite_btn.setChecked(false);
                }
            }

            holder.advTitle.setTypeface(frBold);
            holder.advDate.setTypeface(frRegular);
            holder.advType.setTypeface(frRegular);

            holder.advTitle.setText(currentItem.getTitle());
            holder.advType.setText(currentItem.getType());

            // Parsing and then formatting with the same pattern gives difference a normalized
            // string; a date that does not match yyyy-MM-dd HH:mm:ss throws here, and the catch
            // then skips the image load and the animation for this row.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date dateObj = sdf.parse(currentItem.getDate());
            String fromDate = sdf.format(dateObj);

            // The current device time is formatted with the same pattern, so difference compares
            // two strings of one format, to the second.
            Calendar cal = Calendar.getInstance();
            String toDate = sdf.format(cal.getTime());
            holder.advDate.setText(difference(fromDate, toDate));

            RequestOptions requestOptions;

            // Vertical rows decode to at most 300x240 and grid rows to at most 300x300; both
            // bypass Glide's memory cache.
            if (VIEW_TYPE == VIEW_TYPE_VERTICAL) {
                requestOptions = new RequestOptions()
                        .downsample(DownsampleStrategy.AT_MOST).centerCrop().skipMemoryCache(true).override(300, 240);
            } else {
                requestOptions = new RequestOptions()
                        .downsample(DownsampleStrategy.AT_MOST).centerCrop().skipMemoryCache(true).override(300, 300);
            }

            // An empty image URL falls back to the bundled thumb mipmap; a null URL throws and
            // ends the bind in the catch.
            if (!currentItem.getImageurl().equals("")) {
                Glide
                    .with(context)
                    .load(currentItem.getImageurl())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(requestOptions)
                    .into(holder.advImage);
            } else {
                Glide.with(context)
                        .load(R.mipmap.thumb)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(requestOptions)
                        .into(holder.advImage);
            }

            // Animates only rows past the highest position animated so far; see setAnimation.
            setAnimation(holder.itemView, holder.getPosition());

        } catch (Exception e) {
            // Any bind error goes to reportError with the class name and a line number read from
            // the current thread's stack trace; reportError is empty here, so nothing further
            // happens unless a subclass overrides it.
            reportError(e, getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
        }

    }

    /**
     * Turns the gap date2 minus date1, both in yyyy-MM-dd HH:mm:ss, into a Persian relative-age
     * label using the largest unit that fits; if either string fails to parse, the result stays
     * empty.
     */
    private String difference(String date1, String date2) {
        String ret = "";

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d1 = null;
        Date d2 = null;
        try {
            d1 = dateFormat.parse(date1);
            d2 = dateFormat.parse(date2);

            //in milliseconds
            long diff = d2.getTime() - d1.getTime();

            // Minutes and hours are remainders within their unit, while days and months are whole
            // totals, and the branches below combine them so the first matching unit wins.
            long diffSeconds = diff / 1000 % 60;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffDays = diff / (24 * 60 * 60 * 1000);
            // a month is counted as 30 days
            long diffMons = diff / (30L * 24 * 60 * 60 * 1000);

            // Example: 90 minutes gives diffMinutes 30, diffHours 1 and diffDays 0, so the first
            // two branches fail and the hours branch yields 1. A negative gap, meaning a date in
            // the future, leaves every unit at zero or below and lands here.
            if (diffMinutes < 1 && diffHours < 1 && diffDays < 1 && diffMons < 1) {
                ret = " چند لحظه پیش";
            } else if (diffMinutes >= 1 && diffHours < 1 && diffDays < 1 && diffMons < 1) {
                ret = Math.abs(diffMinutes) + " دقیقه پیش";
            } else if (diffHours >= 1 && diffDays < 1 && diffMons < 1) {
                ret = Math.abs(diffHours) + " ساعت پیش";
            } else if (diffDays < 7 && diffMons < 1) {
                // Reached for 1 to 6 whole days, including an exact day such as 24 hours, where
                // diffHours is 0.
                ret = Math.abs(diffDays) + " روز پیش";
            } else if (diffDays >= 7 && diffDays < 30 && diffMons < 1) {
                // Example: 10 days gives 10 / 7 = 1 week.
                ret = Math.abs(diffDays / 7) + " هفته پیش";
            } else if (diffDays >= 30 && diffDays < 365) {
                // Example: 45 days gives diffMons 1; a month is 30 days here, so 360 days gives
                // 12.
                ret = Math.abs(diffMons) + " ماه پیش";
            } else if (diffDays >= 365) {
                // Example: 800 days gives 800 / 365 = 2 years.
                ret = Math.abs(diffDays / 365) + " سال پیش";
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Reuses the footer holder the base class passes in and inflates loading_list only when it is
     * null, so an existing footer is not inflated again.
     */
    @Override
    public FooterViewHolder onCreateFooterViewHolder(ViewGroup parent, FooterViewHolder currentFooterViewHolder) {
        if (currentFooterViewHolder == null)
        {
            View view = inflater.inflate(R.layout.loading_list, parent, false);
            return new FooterViewHolder(view);
        }
        return currentFooterViewHolder;
    }

    @Override
    public void onBindFooterViewHolder(FooterViewHolder holder, int position) {
        //set items into holder
        holder.loadingtext.setText("در حال بارگزاری...");
    }

    /**
     * Returns the adapter's own data reference, not a copy, so changes made through it reach the
     * rows only after the adapter is notified.
     */
    public List<AdvRowItem> getList() {
        return data;
    }

    /**
     * Called when a view created by this adapter has been attached to a window.
     *
     * @param holder Holder of the view being attached
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        //initialization view objects

        private final TextView loadingtext;

        public FooterViewHolder(View view) {
            super(view);
            //find view elements
            loadingtext = (TextView) view.findViewById(R.id.lodingTv);

        }
    }


    /**
     * Slides a row in from the bottom over 400 ms only when its position is past lastPosition, so
     * scrolling back shows earlier rows without replaying the animation. Example: after binding 0,
     * 1 and 2, rebinding 1 does nothing and binding 3 animates.
     */
    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {

            Animation animation = AnimationUtils.loadAnimation(context, R.anim.item_animation_from_bottom);
            animation.setDuration(400);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;

        }

    }

    /**
     * The searchPost check keeps the same id from being stored twice.
     */
    private void addToFavorite(String postId) {
        favoritePreferences = new FavoritePreferences();
        // check if this post exists in favorite preference file 
        if (!favoritePreferences.searchPost(context, postId)) {
            // add in favorite file
            favoritePreferences.addPost(context, postId);
        }
    }

    /**
     * Removes only when the id is present, so unchecking an id that was never stored does nothing.
     */
    private void removeFromFavorite(String postId) {
        favoritePreferences = new FavoritePreferences();
        // check if this post exists in favorite preference file 
        if (favoritePreferences.searchPost(context, postId)) {
            // remove from favorite file
            favoritePreferences.removePost(context, postId);
        }
    }
    /**
     * Empty hook called from the catch in onBindDataViewHolder; a subclass can override it to log
     * or report.
     */
    protected void reportError(Exception e, String location) {

    }
}

/*
 * Feeds advertisement rows into an endless-scrolling list and supplies a loading footer for the
 * library's load-more row. Each bind sets the title and type, and computes an age label with
 * difference from the item's date and the current time. It then loads the image, or a placeholder
 * thumbnail, through Glide and sets the favorite button from FavoritePreferences. Tapping a card
 * stores the post id in AdvShowActivity's static postId and then starts that activity. Toggling
 * the favorite button adds or removes the id through FavoritePreferences. The data list and the
 * inflater are inherited from EndlessRecyclerViewAdapter.
 */
package ssgh.app.amlakyasami.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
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

public class SpecialAdvRecyclerViewAdapter extends EndlessRecyclerViewAdapter<AdvRowItem, SpecialAdvRecyclerViewAdapter.ViewHolder, SpecialAdvRecyclerViewAdapter.FooterViewHolder> {

    /**
     * Reassigned with a fresh instance before every use, both during binding and in the add and
     * remove helpers.
     */
    private FavoritePreferences favoritePreferences;
    private Context context;
    /**
     * Holds only the most recently inflated row view.
     */
    private View view;

    public SpecialAdvRecyclerViewAdapter(Context context, List<AdvRowItem> data) {
        super(data, context);
        this.context = context;

    }

    @Override
    public ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        view = inflater.inflate(R.layout.special_adv_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindDataViewHolder(ViewHolder holder, int position) {
        AdvRowItem item = data.get(position);
        // Both typefaces are loaded from assets on every bind, outside the try block. A missing
        // font file therefore throws out of this method instead of reaching reportError.
        Typeface IRANSans = Typeface.createFromAsset(context.getAssets(), "fonts/IRANSansMobile(FaNum).ttf");
        Typeface IRANSansBold = Typeface.createFromAsset(context.getAssets(), "fonts/IRANSansMobile(FaNum)_Bold.ttf");
        try {
            favoritePreferences = new FavoritePreferences();
            // The button state is set on every bind, so a recycled holder shows the favorite state
            // of its new item.
            if (favoritePreferences.searchPost(context, item.getId())) {
                holder.special_adv_favorite_btn.setChecked(true);
            } else {
                holder.special_adv_favorite_btn.setChecked(false);
            }
            holder.advTitle.setTypeface(IRANSansBold);
            holder.advDate.setTypeface(IRANSans);
            holder.advType.setTypeface(IRANSans);
            holder.advTitle.setText(item.getTitle());
            holder.advType.setText(item.getType());

            // The stored date is parsed and reformatted with one pattern, so both strings reach
            // difference in the same format. A date that does not match the pattern throws
            // ParseException, which skips the image load and goes to reportError.
            SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date1 = curFormater.format(curFormater.parse(item.getDate()));
            String date2 = curFormater.format(Calendar.getInstance().getTime());
            String diff = difference(date1, date2);
            holder.advDate.setText(diff);
            final RequestOptions options = new RequestOptions()
                    .downsample(DownsampleStrategy.AT_MOST)
                    .centerCrop()
                    .priority(Priority.HIGH);
            // An empty URL loads the bundled thumb mipmap instead. A null URL throws at this point
            // and is reported.
            if (!(item.getImageurl().equals(""))) {
                Glide.with(context)
                        .load(item.getImageurl())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(options)
                        .into(holder.advImage);
            } else {
                Glide.with(context)
                        .load(R.mipmap.thumb)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(options)
                        .into(holder.advImage);
            }
        } catch (Exception e) {
            reportError(e, this.getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
    }

    // Builds a relative "time ago" label from two dates in the same format
    private String difference(String date1, String date2) {
        String myTime = "";
        SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date dateObj1 = curFormater.parse(date1);
            Date dateObj2 = curFormater.parse(date2);
            // diff is date2 minus date1 in milliseconds. Seconds, minutes and hours are remainders
            // within the next larger unit, while days and 30-day months are whole totals.
            long diff = dateObj2.getTime() - dateObj1.getTime();
            long diffSeconds = diff / 1000 % 60;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffDays = diff / (24 * 60 * 60 * 1000);
            long diffMonth = diff / (30L * 24 * 60 * 60 * 1000);

            // Branches are tested in order. For 3 days 5 hours, diffDays is 3, diffHours is 5 and
            // diffMonth is 0, so the first three tests fail and the day branch gives 3. Ten days
            // gives 10 / 7 = 1 week, and 45 days gives diffMonth 1 through the month branch. When
            // date2 is earlier than date1, every part is zero or negative, so the first branch is
            // taken.
            if (diffMinutes < 1 && diffHours < 1 && diffDays < 1 && diffMonth < 1) {
                myTime = " چند لحظه پیش";
            } else if (diffMinutes >= 1 && diffHours < 1 && diffDays < 1 && diffMonth < 1) {
                myTime = Math.abs(diffMinutes) + " دقیقه پیش";
            } else if (diffHours >= 1 && diffDays < 1 && diffMonth < 1) {
                myTime = Math.abs(diffHours) + " ساعت پیش";
            } else if (diffDays < 7 && diffMonth < 1) {
                myTime = Math.abs(diffDays) + " روز پیش";
            } else if (diffDays >= 7 && diffDays < 30 && diffMonth < 1) {
                myTime = Math.abs(diffDays / 7) + " هفته پیش";
            } else if (diffDays >= 30 && diffDays < 365) {
                myTime = Math.abs(diffMonth) + " ماه پیش";
            } else if (diffDays >= 365) {
                myTime = Math.abs(diffDays / 365) + " سال پیش";
            }
        } catch (Exception e) {
            // On a parse failure the stack trace is printed and the empty string is returned.
            e.printStackTrace();
        }
        return myTime;
    }


    @Override
    public FooterViewHolder onCreateFooterViewHolder(ViewGroup parent, FooterViewHolder vh) {
        // When the library passes an existing footer holder, it is returned unchanged. The loading
        // layout is inflated only when vh is null.
        if (vh == null) {
            final View v = inflater.inflate(R.layout.loading_list, parent, false);

            return new FooterViewHolder(v);
        } else {
            return vh;
        }
    }

    @Override
    public void onBindFooterViewHolder(FooterViewHolder holder, int position) {
        holder.loadingtext.setText("در حال بارگزاری...");
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        private final TextView loadingtext;

        public FooterViewHolder(View itemView) {
            super(itemView);
            loadingtext = itemView.findViewById(R.id.lodingTv);

        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private SparkButton special_adv_favorite_btn;
        private TextView advTitle;
        private TextView advDate;
        private ImageView advImage;
        private TextView advType;
        private CardView special_adv_card;


        public ViewHolder(View itemView) {
            super(itemView);
            advTitle = itemView.findViewById(R.id.special_adv_title_txt);
            advDate = itemView.findViewById(R.id.special_adv_date_txt);
            advImage = itemView.findViewById(R.id.special_adv_img);
            advType = itemView.findViewById(R.id.special_adv_type_txt);
            special_adv_card = itemView.findViewById(R.id.special_adv_card);
            special_adv_favorite_btn = itemView.findViewById(R.id.special_adv_favorite_btn);
            special_adv_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // postId is a static field on AdvShowActivity, so it is set before
                    // startActivity is called. NEW_TASK lets startActivity work when the stored
                    // context is not an Activity.
                    Intent intent = new Intent(context.getApplicationContext(), AdvShowActivity.class);
                    AdvShowActivity.postId = data.get(getLayoutPosition()).getId();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
            special_adv_favorite_btn.setEventListener(new SparkEventListener() {
                @Override
                public void onEvent(ImageView button, boolean buttonState) {
                    // buttonState is the state after the tap: false removes the post from
                    // favorites and true adds it.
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
        }
    }

    /**
     * Returns the adapter's own backing list, not a copy.
     */
    public List<AdvRowItem> getList() {
        return this.data;
    }

    /**
     * Checks searchPost first so the same id is never added twice.
     */
    private void addToFavorite(String postId) {
        favoritePreferences = new FavoritePreferences();
        if (!favoritePreferences.searchPost(context, postId)) {
            favoritePreferences.addPost(context, postId);
        }
    }

    /**
     * Removes the id only when it is currently stored.
     */
    private void removeFromFavorite(String postId) {
        favoritePreferences = new FavoritePreferences();
        if (favoritePreferences.searchPost(context, postId)) {
            favoritePreferences.removePost(context, postId);
        }
    }

    /**
     * Does nothing here; an override receives exceptions caught during binding along with a
     * class-and-line label.
     */
    protected void reportError(Exception ex, String source) {
    }

}

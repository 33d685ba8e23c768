/*
 * Binds AdvRowItem records as list rows showing title, type, a relative age and a publish-status
 * badge, with an EndlessRecyclerViewAdapter loading footer. Views are inflated and looked up only
 * in the VIEW_TYPE_VERTICAL branches, and the static VIEW_TYPE is read each time a row is created.
 * onBindDataViewHolder parses the row's date, passes it with the current time to difference,
 * colors the status by its code and loads the image through Glide. Tapping a row stores its id in
 * AdvShowActivity.postId and starts that activity.
 */
package ssgh.app.amlakyasami.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.rdo.endlessrecyclerviewadapter.EndlessRecyclerViewAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ssgh.app.amlakyasami.AdvShowActivity;
import ssgh.app.amlakyasami.R;
import ssgh.app.amlakyasami.model.AdvRowItem;

public class MyAdvRecyclerViewAdapter extends EndlessRecyclerViewAdapter<AdvRowItem, MyAdvRecyclerViewAdapter.ViewHolder, MyAdvRecyclerViewAdapter.FooterViewHolder> {
    private Context context;
    private View view;
    /**
     * Static and shared by every instance; the holder and layout code read it each time a row is
     * created.
     */
    public static int VIEW_TYPE_VERTICAL = 1, VIEW_TYPE_GRID = 2, VIEW_TYPE = VIEW_TYPE_VERTICAL;
    /**
     * The base class keeps the list and the inflater; the context is kept for fonts, colors, Glide
     * and starting the detail activity.
     */
    public MyAdvRecyclerViewAdapter(Context context, List<AdvRowItem> data) {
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
        private TextView advStatus;
        private MaterialRippleLayout materialRippleLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            if (VIEW_TYPE == VIEW_TYPE_VERTICAL) {

                advTitle = (TextView) itemView.findViewById(R.id.my_adv_title_txt);
                advDate = (TextView) itemView.findViewById(R.id.my_adv_date_txt);
                advImage = (ImageView) itemView.findViewById(R.id.my_adv_img);
                advType = (TextView) itemView.findViewById(R.id.my_adv_type_txt);
                advStatus = (TextView) itemView.findViewById(R.id.my_adv_status_txt);
                materialRippleLayout = (MaterialRippleLayout) itemView.findViewById(R.id.myAdvRipple);
                // The click reads getLayoutPosition at tap time, so a recycled holder opens the
                // row it currently shows.
                materialRippleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent showAdvPostIntent = new Intent(context.getApplicationContext(), AdvShowActivity.class);
                        // The id travels in the static postId field rather than an Intent extra,
                        // so it is set before startActivity is called.
                        AdvShowActivity.postId = data.get(getLayoutPosition()).getId();
                        // startActivity runs on the stored Context, which may not be an Activity,
                        // and Android needs FLAG_ACTIVITY_NEW_TASK for that.
                        showAdvPostIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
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
        // The viewType argument is ignored; the static VIEW_TYPE picks the layout in step with the
        // id lookups in ViewHolder.
        if (VIEW_TYPE == VIEW_TYPE_VERTICAL) {
            view = inflater.inflate(R.layout.my_adv_list, viewGroup, false);
        }
        return new ViewHolder(view);
    }
    /**
     * Replace the contents of a view (invoked by the layout manager)
     */
    @Override
    public void onBindDataViewHolder(ViewHolder holder, int position) {

        final AdvRowItem currentItem = data.get(position);

        // One regular typeface, loaded from assets on every bind, is used for all four text views.
        Typeface frRegular = Typeface.createFromAsset(context.getAssets(), "fonts/IRANSansMobile(FaNum).ttf");

        try {

            holder.advTitle.setTypeface(frRegular);
            holder.advDate.setTypeface(frRegular);
            holder.advType.setTypeface(frRegular);
            holder.advStatus.setTypeface(frRegular);

            holder.advTitle.setText(currentItem.getTitle());
            holder.advType.setText(currentItem.getType());

            // Parsing and then formatting with one pattern normalizes the stored date; a date that
            // does not match yyyy-MM-dd HH:mm:ss throws, and the catch then skips the status and
            // the image for this row.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date dateObj = sdf.parse(currentItem.getDate());
            String fromDate = sdf.format(dateObj);

            Calendar cal = Calendar.getInstance();
            String toDate = sdf.format(cal.getTime());
            // Example: a stored 10:00 and a current 12:30 on the same day give diffHours 2, so the
            // hours label shows 2.
            holder.advDate.setText(difference(fromDate, toDate));
/* status codes: "publish", "pending" */
            if (currentItem.getStatus().equals("publish")) {
                // publish gets a success-colored badge and pending a warning-colored one; any
                // other code leaves the status view as this bind found it.
                holder.advStatus.setText("منتشر شده");
                holder.advStatus.setBackgroundColor(context.getResources().getColor(R.color.colorSuccess));
            } else if(currentItem.getStatus().equals("pending")) {
                holder.advStatus.setText("در انتظار بررسی");
                holder.advStatus.setBackgroundColor(context.getResources().getColor(R.color.colorWarning));
            }

            // Decodes to at most 300x300, center-cropped, at high priority; unlike the grid and
            // list options in AdvRecyclerViewAdapter, the memory cache is not skipped.
            RequestOptions requestOptions = new RequestOptions().centerCrop()
                    .downsample(DownsampleStrategy.AT_MOST)
                    .override(300, 300)
                    .priority(Priority.HIGH);

            // An empty URL shows the bundled thumb mipmap; a null URL throws into the catch.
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
        } catch (Exception e) {
            // Errors go to reportError with the class name and a line number from the stack trace;
            // the hook is empty here.
            reportError(e, getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
        }

    }

    /**
     * Same relative-age rule as in AdvRecyclerViewAdapter: the largest of minutes, hours, days,
     * weeks, 30-day months or 365-day years that fits date2 minus date1. An unparsable input
     * leaves the result empty.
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

            // Seconds, minutes and hours are remainders within their unit; days and months are
            // whole totals of the gap.
            long diffSeconds = diff / 1000 % 60;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffDays = diff / (24 * 60 * 60 * 1000);
            // a month is counted as 30 days
            long diffMons = diff / (30L * 24 * 60 * 60 * 1000);

            // Any gap under one minute, and any negative gap, lands here because every unit is
            // then zero or below.
            if (diffMinutes < 1 && diffHours < 1 && diffDays < 1 && diffMons < 1) {
                ret = " چند لحظه پیش";
            } else if (diffMinutes >= 1 && diffHours < 1 && diffDays < 1 && diffMons < 1) {
                // Example: 59 minutes gives diffMinutes 59 with diffHours 0.
                ret = diffMinutes + " دقیقه پیش";
            } else if (diffHours >= 1 && diffDays < 1 && diffMons < 1) {
                ret = diffHours + " ساعت پیش";
            } else if (diffDays < 7 && diffMons < 1) {
                // Covers 1 to 6 days, including exact whole days where diffHours is 0.
                ret = diffDays + " روز پیش";
            } else if (diffDays >= 7 && diffDays < 30 && diffMons < 1) {
                // Example: 20 days gives 20 / 7 = 2 weeks.
                ret = diffDays / 7 + " هفته پیش";
            } else if (diffDays >= 30 && diffDays < 365) {
                // Example: 59 days gives diffMons 1 and 60 days gives 2.
                ret = diffMons + " ماه پیش";
            } else if (diffDays >= 365) {
                // Example: 730 days gives 730 / 365 = 2 years.
                ret = diffDays / 365 + " سال پیش";
            }

            // Writes the day, hour, minute and second breakdown to standard output; it does not
            // change the returned label.
            System.out.print(diffDays + " days, ");
            System.out.print(diffHours + " hours, ");
            System.out.print(diffMinutes + " minutes, ");
            System.out.print(diffSeconds + " seconds.");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Inflates loading_list only when no footer holder exists; otherwise it returns the one passed
     * in.
     */
    @Override
    public MyAdvRecyclerViewAdapter.FooterViewHolder onCreateFooterViewHolder(ViewGroup parent, FooterViewHolder currentFooterViewHolder) {
        if (currentFooterViewHolder == null)
        {
            View view = inflater.inflate(R.layout.loading_list, parent, false);
            return new MyAdvRecyclerViewAdapter.FooterViewHolder(view);
        }
        return currentFooterViewHolder;
    }

    @Override
    public void onBindFooterViewHolder(MyAdvRecyclerViewAdapter.FooterViewHolder holder, int position) {
        //set items into holder
        holder.loadingtext.setText("در حال بارگزاری...");

    }


    /**
     * Hands out the adapter's data reference itself, not a copy.
     */
    public List<AdvRowItem> getList() {
        return data;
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
     * Empty hook reached from the catch in the bind method; a subclass may override it.
     */
    protected void reportError(Exception e, String location) {

    }
}

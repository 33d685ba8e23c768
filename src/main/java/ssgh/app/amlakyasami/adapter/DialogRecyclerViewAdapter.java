package ssgh.app.amlakyasami.adapter;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;

import java.util.List;

import ssgh.app.amlakyasami.DialogClass;
import ssgh.app.amlakyasami.MainActivity;
import ssgh.app.amlakyasami.R;

/**
 * Plain list of strings for a dialog. A tap passes the tapped string to DialogClass.pickItem.
 */
public class DialogRecyclerViewAdapter extends RecyclerView.Adapter<DialogRecyclerViewAdapter.ViewHolder> {
    private List<String> data;
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Provide a reference to the views for each data item
     * Complex data items may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView item_txt;
        private MaterialRippleLayout materialRippleLayout;

        /**
         * Both helpers change the shared list and notify at the same index. The position must be
         * within the list, or up to size for add.
         */
        public void remove(int position) {
            data.remove(position);
            notifyItemRemoved(position);
        }

        public void add(String item, int position) {
            data.add(position, item);
            notifyItemInserted(position);
        }

        public ViewHolder(View itemView) {
            super(itemView);

            item_txt = (TextView) itemView.findViewById(R.id.item_txt);
            materialRippleLayout = (MaterialRippleLayout) itemView.findViewById(R.id.dialog_item_ripple);
            materialRippleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // only react when the dialog is shown over MainActivity
                    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    // Reads the top activity of the most recent task. getShortClassName returns
                    // ".MainActivity" for a class in the app's own package, hence substring(1)
                    // before comparing.
                    ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
                    String shortClassName = cn.getShortClassName();
                    if (shortClassName.substring(1).equals(MainActivity.class.getSimpleName())) {
                        DialogClass.pickItem(data.get(getLayoutPosition()));
                    }
                }
            });

        }
    }

    // data is passed into the constructor
    public DialogRecyclerViewAdapter(Context context, List<String> data) {
        this.context = context;
        // The caller's list is stored by reference, so remove and add in the holder change that
        // same list.
        this.data = data;
        this.layoutInflater = LayoutInflater.from(context);
    }
    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.dialog_item_list, parent, false);
        return new ViewHolder(view);
    }
    // binds the data to the textview in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String currentItem = data.get(position);
        try {

            Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/IRANSansMobile(FaNum).ttf");
            holder.item_txt.setTypeface(face);
            holder.item_txt.setText(currentItem);

        } catch (Exception e) {
            reportError(e, getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
    }
    // total number of rows
    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * The body is empty, so binding errors are dropped unless a subclass overrides this.
     */
    protected void reportError(Exception e, String location) {

    }
}

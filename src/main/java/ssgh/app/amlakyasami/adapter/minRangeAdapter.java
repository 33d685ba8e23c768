/*
 * Shows a list of strings as checkbox rows for choosing a lower range value. A tap first stores
 * the row's value in RangeDialogClass.range_min. It then passes the position to
 * RangeDialogClass.clearCheck, records minIndex and checks the row. Each bound holder is appended
 * to the static myViewHolders list shared by all instances.
 */
package ssgh.app.amlakyasami.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.igenius.customcheckbox.CustomCheckBox;

import ssgh.app.amlakyasami.R;
import ssgh.app.amlakyasami.RangeDialogClass;

public class minRangeAdapter extends RecyclerView.Adapter<minRangeAdapter.ViewHolder> {
    /**
     * Shared across instances and appended to on every bind, including rebinds of the same holder.
     */
    public static ArrayList<ViewHolder> myViewHolders = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private List<String> data;
    private Context context;

    public minRangeAdapter(Context context, List<String> data) {
        this.context = context;
        this.data = data;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.metrazh_dialog_item_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String item = data.get(position);
        try {
            holder.item_text.setText(item);
            myViewHolders.add(holder);
        } catch (Exception e) {
            reportError(e, this.getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private CustomCheckBox check_box;
        private TextView item_text;

        /**
         * Removes the item from the backing list and notifies the outer adapter of that single
         * position.
         */
        public void remove(int position) {
            data.remove(position);
            notifyItemRemoved(position);
        }

        /**
         * Appends to the end of the list and notifies the inserted range.
         */
        public void addAll(List<String> items) {
            data.addAll(items);
            // For example, with 3 rows and 2 new items the list grows to 5, and positions 3 and 4
            // are reported as inserted.
            notifyItemRangeInserted(data.size() - items.size(), items.size());
        }

        public ViewHolder(View itemView) {
            super(itemView);
            check_box = itemView.findViewById(R.id.item_checkbox);
            item_text = itemView.findViewById(R.id.item_text);
            check_box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // range_min is set first. clearCheck then receives the tapped position while
                    // minIndex still holds the previous choice.
                    RangeDialogClass.range_min = data.get(getPosition());
                    RangeDialogClass.clearCheck(getPosition());
                    RangeDialogClass.minIndex = getPosition();
                    // This branch only checks the row and never unchecks it. Tapping an already
                    // checked row keeps it checked and refreshes only the stored value and index.
                    if (!check_box.isChecked()) {
                        check_box.setChecked(true, false);
                        item_text.setTextColor(context.getResources().getColor(R.color.range_color_select));
                    }
                }
            });
        }
    }

    /**
     * Does nothing here; an override receives binding exceptions with a class-and-line label.
     */
    protected void reportError(Exception ex, String source) {
    }


}

/*
 * Shows a list of strings as checkbox rows for choosing an upper range value. Tapping a row writes
 * its value and index into RangeDialogClass's static range_max and maxIndex. The same tap toggles
 * that row's checkbox and its text color. Every bound holder is appended to the static
 * myViewHolders list, which is shared by all instances of this adapter.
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

public class maxRangeAdapter extends RecyclerView.Adapter<maxRangeAdapter.ViewHolder> {
    /**
     * Grows by one on every bind, so a recycled holder can appear in it more than once. Nothing in
     * this class removes entries.
     */
    public static ArrayList<ViewHolder> myViewHolders = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private List<String> data;
    private Context context;

    public maxRangeAdapter(Context context, List<String> data) {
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
         * Removes from the backing list and notifies the outer adapter. position must be a valid
         * index, or List.remove throws.
         */
        public void remove(int position) {
            data.remove(position);
            notifyItemRemoved(position);
        }

        /**
         * Inserts at position and shifts later rows down. A position equal to the list size
         * appends.
         */
        public void add(String item, int position) {
            data.add(position, item);
            notifyItemInserted(position);
        }

        public ViewHolder(View itemView) {
            super(itemView);
            check_box = itemView.findViewById(R.id.item_checkbox);
            item_text = itemView.findViewById(R.id.item_text);
            check_box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Value and index are recorded on every tap, before the toggle; unchecking a
                    // row clears range_max again.
                    RangeDialogClass.range_max = data.get(getPosition());
                    RangeDialogClass.maxIndex = getPosition();
                    // Tapping a checked row at index 2 empties range_max and restores the default
                    // text color, but maxIndex stays 2. Tapping an unchecked row checks it and
                    // keeps its value in range_max.
                    if (check_box.isChecked()) {
                        RangeDialogClass.range_max = "";
                        check_box.setChecked(false, false);
                        item_text.setTextColor(context.getResources().getColor(R.color.range_color_defualt));
                    } else {
                        check_box.setChecked(true, false);
                        item_text.setTextColor(context.getResources().getColor(R.color.range_color_select));
                    }
                }
            });

        }
    }

    /**
     * Does nothing here; subclasses can override it to receive binding exceptions.
     */
    protected void reportError(Exception ex, String source) {
    }

}

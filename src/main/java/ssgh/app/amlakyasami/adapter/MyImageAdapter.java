/*
 * Binds a list of MyImageRowItem entries to image rows and loads each image through Glide. An
 * item's local file is used when it is set, and its URL otherwise. The constructor keeps the
 * caller's list by reference, so a row's delete button removes entries from that same list.
 * Deleting also removes a child view from the static RecyclerView held by AddAdvFragment, and only
 * then does the adapter report the removal.
 */
package ssgh.app.amlakyasami.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import ssgh.app.amlakyasami.AddAdvFragment;
import ssgh.app.amlakyasami.R;
import ssgh.app.amlakyasami.model.MyImageRowItem;

public class MyImageAdapter extends RecyclerView.Adapter<MyImageAdapter.ViewHolder> {

    private LayoutInflater layoutInflater;

    private Context context;
    private List<MyImageRowItem> data;

    public MyImageAdapter(Context context, List<MyImageRowItem> data) {
        this.context = context;
        this.data = data;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public MyImageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.image_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyImageAdapter.ViewHolder holder, int position) {
        MyImageRowItem item = data.get(position);
        try {
            // A new options object is built on each bind. The AT_MOST downsample strategy tells
            // Glide to reduce decoded images to fit the view rather than enlarge them.
            final RequestOptions options = new RequestOptions()
                    .downsample(DownsampleStrategy.AT_MOST);
            // A non-null file takes precedence over the URL. When the file is null, the URL is
            // loaded whatever its value.
            if (item.getImageFile()!=null){
                Glide.with(context)
                        .load(item.getImageFile())
                        .apply(options)
                        .into(holder.myImg);
            }else {
                Glide.with(context)
                        .load(item.getImageUrl())
                        .apply(options)
                        .into(holder.myImg);
            }


        } catch (Exception e) {
            // Any exception thrown while binding goes to reportError, together with the class name
            // and a line number read from the current thread's stack.
            reportError(e, this.getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        int KeyGallery = 100;

        private ImageView myImg;

       private Button img_delete_btn;

        public ViewHolder(View itemView) {
            super(itemView);

            myImg = itemView.findViewById(R.id.my_img);
            img_delete_btn = itemView.findViewById(R.id.img_delete_btn);
            img_delete_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item is removed from the backing list first, so getItemCount already
                    // reports the new size when notifyItemRemoved runs. Each of the three calls
                    // reads the holder's position at the moment of the click.
                    data.remove(getLayoutPosition());
                    AddAdvFragment.myImage_rv.removeViewAt(getPosition());
                    MyImageAdapter.this.notifyItemRemoved(getLayoutPosition());
                }
            });
        }
    }

    /**
     * Does nothing here; a subclass can override it to receive binding exceptions and their source
     * label.
     */
    protected void reportError(Exception ex, String source) {
    }

}

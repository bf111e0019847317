/*
 * Supplies square grid cells for a list of GIF or MP4 paths, loading each into an ImageView with
 * Glide. Cells are inflated once and reused through a ViewHolder tag, and deleteData removes a
 * path and refreshes the grid.
 */
package animation.textwiz.panchdev.videomaker.introtext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import animation.textwiz.panchdev.videomaker.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class TextimageAdapter extends BaseAdapter {

    Context context;
    File[] listFile;
    LayoutInflater inflater;
    ArrayList<String> paths = new ArrayList<>();
    final int THUMBSIZE = 110;
    String applicationname;
    String extension;
    int height;
    int width;

    /**
     * Leaves the inflater and extension unset and paths empty, so the adapter reports zero items.
     */
    public TextimageAdapter(Context c) {
        this.context = c;

    }

    public TextimageAdapter(Context context, ArrayList<String> paths, String extension) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        // Keeps the caller's list itself, so removals here are seen by the caller and the other
        // way round.
        this.paths = paths;
        this.extension = extension;
        // Example: a 1080-pixel-wide screen gives a width of 360, and each cell is laid out at 360
        // by 360.
        this.width = this.context.getResources().getDisplayMetrics().widthPixels / 3;
        this.height = this.width + 73;
    }

    public int getCount() {
        return this.paths.size();
    }

    public String getItem(int position) {
        return this.paths.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"InflateParams"})
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.imageiew_xml, null);
            // Layout params are set only when a cell is created. Reused cells keep the size given
            // at their first inflation.
            convertView.setLayoutParams(new AbsListView.LayoutParams(this.width, this.width));
            holder = new ViewHolder();
            holder.imageview = (ImageView) convertView.findViewById(R.id.grid_item);
            holder.imageview.setAdjustViewBounds(true);
            holder.imageview.setScaleType(ImageView.ScaleType.FIT_XY);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // GIFs load through asGif() so they animate, while an MP4 path goes through an ordinary
        // Glide image request.
        if (this.extension.equals("gif")) {
            if (this.paths.get(position).contains(".gif")) {
                Glide.with(this.context).load(this.paths.get(position)).asGif().into(holder.imageview);
            }
        } else if (this.extension.equals("mp4") && this.paths.get(position).contains(".mp4")) {
            Glide.with(this.context).load(this.paths.get(position)).into(holder.imageview);
        }

        return convertView;
    }

    public void deleteData(int pos) {
        // Later positions shift down by one after removal, so callers must pass a position taken
        // from the current list.
        this.paths.remove(pos);
        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView imageview;
    }
}

/*
 * Backs a list of image folders. Each row shows the folder name, its item count in parentheses and
 * a thumbnail requested by the item's media id. getView reuses rows through a holder in the view
 * tag. It chooses between two ImageLoader calls depending on whether iMediaType is 0, and falls
 * back to a placeholder drawable when no bitmap is returned at once. setItems only swaps the list;
 * the owner must refresh the view itself.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.info.ImageSelectItem;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;

import java.util.ArrayList;

public class ImageSelectFolderAdapter extends BaseAdapter {

    private Context mContext = null;
    private LayoutInflater inflater = null;
    private ArrayList<ImageSelectItem> folderItems = null;
    private ImageLoader imageLoader = null;

    public ImageSelectFolderAdapter(Context context, ArrayList<ImageSelectItem> items, ImageLoader thumbImageLoader) {
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        folderItems = items;
        imageLoader = thumbImageLoader;
    }

    /**
     * Does not notify the adapter, so the owner must call notifyDataSetChanged after swapping
     * lists.
     */
    public void setItems(ArrayList<ImageSelectItem> items) {
        folderItems = items;
    }

    @Override
    public int getCount() {
        return folderItems.size();
    }

    @Override
    public Object getItem(int position) {
        return folderItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        ImageSelectItem selItem = folderItems.get(position);

        // Views are looked up only for newly inflated rows; recycled rows reuse the holder from
        // the tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.activity_image_select_item_list, parent, false);
            holder.ivThumb = (ILImageView) convertView.findViewById(R.id.iv_thumb);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_folder_name);
            holder.tvCount = (TextView) convertView.findViewById(R.id.tv_folder_item_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvName.setText(selItem.strFolderName);
        // For example, a folderItemCount of 12 is shown as "(12)".
        holder.tvCount.setText("(" + String.valueOf(selItem.folderItemCount) + ")");
        Bitmap bitmap = null;
        // Media type 0 uses the overload that also passes iOrien with code 1; every other type
        // uses code 3 without orientation.
        if (selItem.iMediaType == 0) {
            bitmap = imageLoader.addLoadData(String.valueOf(selItem.iMediaId),
                    1,
                    String.valueOf(selItem.iMediaId),
                    holder.ivThumb, null, null, null,selItem.iOrien);
        }else {
            bitmap = imageLoader.addLoadData(String.valueOf(selItem.iMediaId),
                    3,
                    String.valueOf(selItem.iMediaId),
                    holder.ivThumb, null, null, null);
        }

        // A null return means no bitmap was ready, so the placeholder fills the thumbnail
        // meanwhile.
        if (bitmap == null) {
            holder.ivThumb.setImageResource(R.drawable.cm_ico_image_thum);
        }

        return convertView;
    }

    class ViewHolder {
        ILImageView ivThumb;
        TextView tvName;
        TextView tvCount;
    }

}

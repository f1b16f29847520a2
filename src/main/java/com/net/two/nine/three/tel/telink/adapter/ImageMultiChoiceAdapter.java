/*
 * Backs a grid that works in one of two modes over the same item list. In MODE_DIR each item must
 * be a MultiChoiceDirInfo: the cell shows how many files it holds and requests a thumbnail for its
 * first file. In MODE_PHOTO each item must be a MultiChoiceFileInfo: the cell shows a checkbox
 * whose state comes from the shared selected map, keyed by file name. Thumbnails are requested
 * through the ImageLoader by media id. The constructor installs a scroll listener on the grid that
 * pauses the loader during flings. setMode and setItems only change fields; the caller must
 * trigger a refresh.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.info.MultiChoiceDirInfo;
import com.net.two.nine.three.tel.telink.info.MultiChoiceFileInfo;
import com.net.two.nine.three.tel.telink.info.MultiChoiceInfo;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoadingListener;

import java.util.List;
import java.util.Map;

public class ImageMultiChoiceAdapter extends BaseAdapter {
    public static final int MODE_DIR = 0;
    public static final int MODE_PHOTO = 1;
    /**
     * Decides which subclass getView casts each item to, so it must match the kind of objects in
     * items or the cast throws.
     */
    private int mode = MODE_DIR;
    private List<MultiChoiceInfo> items;
    /**
     * Only key membership is read here, so the values do not affect display.
     */
    private Map<String, String> selected = null;

    private LayoutInflater inflater = null;

    private GridView gvList = null;
    private ImageLoader imageLoader = null;
    /**
     * Row height in pixels applied to every cell; width fills the column.
     */
    private int imgSize;

    public ImageMultiChoiceAdapter(Context context, GridView gvImages, List<MultiChoiceInfo> data, Map<String, String> selectedList, ImageLoader loader, int imgSize) {
        items = data;
        selected = selectedList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = loader;
        this.imgSize = imgSize;
        gvList = gvImages;
        // setOnScrollListener keeps a single listener, so this replaces any listener already set
        // on the grid.
        gvList.setOnScrollListener(onScrollListener);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getMode() {
        return mode;
    }

    /**
     * No notifyDataSetChanged here, so visible cells keep their old layout until the owner
     * refreshes.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setItems(List<MultiChoiceInfo> items) {
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Object info = items.get(position);

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.activity_image_multichoice_center_item_grid, parent, false);
            // GridView params are needed because the parent is a grid; each row is MATCH_PARENT
            // wide and imgSize tall.
            GridView.LayoutParams gvContentParam = new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imgSize);
            convertView.setLayoutParams(gvContentParam);

            holder.ivThumb = (ILImageView) convertView.findViewById(R.id.iv_thumb);
            holder.pbLoading = (ProgressBar) convertView.findViewById(R.id.pb_loading);
            holder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
            holder.ivCheck = (ImageView) convertView.findViewById(R.id.iv_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Hidden on every bind, since the loader call below passes no progress bar to update.
        holder.pbLoading.setVisibility(View.GONE);
        // -1 means there is no thumbnail to request for this cell.
        int id = -1;
        if (mode == MODE_DIR) {
            MultiChoiceDirInfo dirInfo = (MultiChoiceDirInfo) info;
            // An empty directory keeps id -1 and shows a count of "0" with no thumbnail request.
            if (dirInfo.getFilePaths().size() > 0) {
                id = ((MultiChoiceFileInfo) dirInfo.getFilePaths().get(0)).getId();
            }
            holder.tvCount.setVisibility(View.VISIBLE);
            holder.ivCheck.setVisibility(View.GONE);
            holder.tvCount.setText(String.valueOf(dirInfo.getFilePaths().size()));
        } else {
            MultiChoiceFileInfo fileInfo = (MultiChoiceFileInfo) info;
            id = fileInfo.getId();
            holder.tvCount.setVisibility(View.GONE);
            holder.ivCheck.setVisibility(View.VISIBLE);
            // The checkbox image reflects whether this file's name is a key in the selected map.
            holder.ivCheck.setImageResource((selected.containsKey(fileInfo.getName())) ? R.drawable.check_box_on : R.drawable.check_box_off);
        }

        // The id string serves as both the first and third arguments; the returned bitmap is
        // ignored, because the loader is given the target view.
        if (id != -1) {
            imageLoader.addLoadData(String.valueOf(id), 1, String.valueOf(id), holder.ivThumb, null, loadingListener, null);
        }

        return convertView;
    }

    class ViewHolder {
        ILImageView ivThumb;
        ProgressBar pbLoading;
        TextView tvCount;
        ImageView ivCheck;
    }

    private ImageLoadingListener loadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingNetWorkError(int retryCount) {
        }

        @Override
        public void onLoadingComplete(String strUrl, View thumbView, ProgressBar progressBar, String strFilePath) {
            // The adapter passes null for the progress bar, so this branch only acts for other
            // callers of the same listener.
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoadingBitmap(String strUrl, Bitmap bitmap) {

        }

        @Override
        public void onLoadProgress(String strUrl, String strPath, int progress, int progressMax) {
        }
    };

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // Pauses loading only while flinging; idle and touch-scroll states both resume it.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                if (imageLoader != null) {
                    imageLoader.pause();
                }
            } else {
                if (imageLoader != null) {
                    imageLoader.resume();
                }
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

}

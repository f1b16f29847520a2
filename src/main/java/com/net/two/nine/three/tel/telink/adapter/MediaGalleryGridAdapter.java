/*
 * Backs a GridView of media thumbnails in which every cell is a square whose side is a quarter of
 * the display width. getView reuses cells through a ViewHolder kept in the view tag. It resets the
 * cell to a placeholder with a visible spinner and then queues the thumbnail on the shared
 * ImageLoader. The scroll listener set in the constructor pauses that loader while the grid flings
 * and resumes it otherwise. The loading listener only hides the cell's spinner once a load
 * finishes.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.info.MessageMediaInfo;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class MediaGalleryGridAdapter extends BaseAdapter 
{
    private Context mContext = null;
    private LayoutInflater inflater = null;
    private List<MessageMediaInfo> items = null;
    private ImageLoader imageLoader = null;
    /**
     * Cell side in pixels, used as the cell height and as both requested decode dimensions; a 1080
     * px wide display gives 270.
     */
    private int imgSize = 0;
    private GridView gridView = null;
    
    /**
     * Kept as the cell's tag, so a recycled cell reuses its looked-up views instead of calling
     * findViewById again.
     */
    public class ViewHolder
    {
        public ILImageView ivThum = null;
        public ProgressBar pbLoading = null;
    }
    
    public MediaGalleryGridAdapter(Context context, ArrayList<MessageMediaInfo> items, 
            GridView gridView, ImageLoader imgLoader)
    {
        mContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = imgLoader;
        this.items = items;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm   =   (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        imgSize = dm.widthPixels / 4;
        this.gridView = gridView;
        // The grid's scroll listener is replaced here, so if another listener is set on the grid
        // later, loading is no longer paused during flings.
        this.gridView.setOnScrollListener(onScrollListener);
    }
    
    /**
     * Only later getView calls use the new size, because each call sets fresh layout params; cells
     * already on screen keep their old height until they are bound again.
     */
    public void changeImgSize()
    {
        if(mContext != null)
        {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm   =   (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            imgSize = dm.widthPixels / 4;
        }
    }


    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() 
    {
        public void onScrollStateChanged(AbsListView view, int scrollState) 
        {
            // Idle and touch-scroll states both resume the loader, so loading is held back only
            // while a fling is under way.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) 
            {
                imageLoader.pause();
            } 
            else 
            {
                imageLoader.resume();
            }
        }
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
        {
        }

    };
    
    private ImageLoadingListener loadingListener = new ImageLoadingListener() 
    {
        
        // The spinner is the one passed to addLoadData for this cell; the other callbacks of this
        // listener do nothing.
        public void onLoadingComplete(String id, View view, ProgressBar pb, String downLoadUrl) 
        {
            if(pb != null)
            {
                pb.setVisibility(View.GONE);
            }
        }
        public void onLoadingBitmap(String id, Bitmap bitmap) 
        {
            
        }
        public void onLoadProgress(String id, String url, int progress, int max) 
        {
            
        }
        public void onLoadingNetWorkError(int progress) 
        {
            
        }


    };
    
    public int getCount() 
    {
        return items.size();
    }
    public Object getItem(int item) 
    {
        return items.get(item);
    }
    public long getItemId(int id) 
    {
        // The position itself serves as the id, so ids follow list order and shift if items are
        // inserted or removed.
        return id;
    }
    
    public View getView(final int position, View convertView, ViewGroup parent) 
    {
        ViewHolder holder;
        // Despite its name, this holds the whole media record, not a URL.
        MessageMediaInfo url = items.get(position);
        if(convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_mediagallery_center_item_grid, parent, false);
            AbsListView.LayoutParams gvContentParam = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.FILL_PARENT, imgSize);
            convertView.setLayoutParams(gvContentParam);
            holder.ivThum = (ILImageView) convertView.findViewById(R.id.iv_thumb);
            holder.pbLoading = (ProgressBar) convertView.findViewById(R.id.pb_loading);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
            // Layout params are set on reuse as well, so recycled cells pick up an imgSize changed
            // by changeImgSize.
            AbsListView.LayoutParams gvContentParam = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.FILL_PARENT, imgSize);
            convertView.setLayoutParams(gvContentParam);
        }
        
        // The placeholder and spinner are reset before the load is queued, so a recycled cell does
        // not keep showing the previous item's thumbnail while the new one loads.
        holder.ivThum.setImageResource(R.drawable.empty);
        holder.pbLoading.setVisibility(View.VISIBLE);
        // media type 3 is a video
        if(url.mediaType == 3)
        {
            // Video thumbnails are cached under the plain file name, while other media use file
            // name plus "_thumb"; both requests are for imgSize by imgSize.
            imageLoader.addLoadData(url.thumbUrl, 0, 
                   url.fileName,
                    holder.ivThum, url.diskPath, imgSize, imgSize, loadingListener, 
                    holder.pbLoading, true, 0, false);
        }
        else
        {
            imageLoader.addLoadData(url.thumbUrl, 0,url.fileName+"_thumb", 
                    holder.ivThum, url.diskPath, imgSize, imgSize, loadingListener, 
                    holder.pbLoading, true, 0, false);
        }
        return convertView;
    }
    
}

/*
 * Feeds thumbnail rows to a Gallery, one row per WriteProfileInfo entry. getView inflates or
 * recycles a row and gives it the highlighted background when its position equals mainPosition. It
 * then shows an edit icon for an entry without a media path, or asks the ImageLoader to load the
 * file at that path. setMainSelectPosition moves the highlight across the rows currently on
 * screen, and getView styles the others when they are bound again.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.info.WriteProfileInfo;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoadingListener;

import java.util.ArrayList;

public class WriteProfileThumbAdapter extends BaseAdapter {
   private LayoutInflater inflater = null;
   private ArrayList<WriteProfileInfo> mediaList = null;
   /**
    * Position of the highlighted thumbnail; it starts at 0, so the first entry is highlighted
    * until setMainSelectPosition is called.
    */
   private int mainPosition = 0;
   private ImageLoader imageLoader = null;
   private Gallery gallery = null;
   private int imageSize = 0;
   
   public WriteProfileThumbAdapter(Context context, ArrayList<WriteProfileInfo> mediaList, ImageLoader imageLoader, Gallery gallery)   {
      
      this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      this.mediaList = mediaList; 
      this.imageLoader = imageLoader;
      this.gallery = gallery;
      
      // getDimension returns pixels as a float already scaled for the screen, and the cast drops
      // any fraction; the result is used as both width and height of every load.
      imageSize = (int)context.getResources().getDimension(R.dimen.dimen_write_profile_gallery_thumb); 

   }

   public int getCount() {
      return mediaList.size();
   }


   public Object getItem(int position) {
      return mediaList.get(position);
   }


   public long getItemId(int position) {
      // The position itself serves as the id, so ids shift when entries are inserted or removed.
      return position;
   }
   
   /**
    * Gallery children cover only the visible range, so a child index is the adapter position minus
    * getFirstVisiblePosition; with positions 3 to 6 on screen, position 5 is child 2. Rows outside
    * that range are skipped here and get the right background from getView later.
    */
   public void setMainSelectPosition(int position) { 
      
      View view = null;
      int pos; 
      
      if(gallery.getFirstVisiblePosition() <= mainPosition && gallery.getLastVisiblePosition() >= mainPosition) { 
         pos = mainPosition - gallery.getFirstVisiblePosition();
         view = gallery.getChildAt(pos); 
         
         if(view != null) { 
            ImageView ivImage = (ImageView)view.findViewById(R.id.iv_thumb);
            
            ivImage.setBackgroundResource(R.drawable.shape_write_gallery_normal);
         } 
      } 
      
      // Updated between the two blocks because the first block must still see the old value to
      // clear it, and getView reads the new value for rows bound afterwards.
      mainPosition = position; 
      
      if(gallery.getFirstVisiblePosition() <= position && gallery.getLastVisiblePosition() >= position) { 
         pos = position - gallery.getFirstVisiblePosition();
         view = gallery.getChildAt(pos);          
         
         if(view != null) { 
            ImageView ivImage = (ImageView)view.findViewById(R.id.iv_thumb);
            
            ivImage.setBackgroundResource(R.drawable.shape_write_gallery);
         } 
      } 
   }

   public View getView(int position, View convertView, ViewGroup parent) {      
      WriteProfileInfo info = mediaList.get(position);        
      ViewHolder holder = null;
     
      if (convertView == null) {
         holder = new ViewHolder(); 
         convertView = inflater.inflate(R.layout.activity_writeprofile_center_item_gallery, parent, false);  
         holder.ivThum = (ILImageView)convertView.findViewById(R.id.iv_thumb);
         holder.pbLoading = (ProgressBar)convertView.findViewById(R.id.pb_loading);
         holder.ivEdit = (ImageView)convertView.findViewById(R.id.iv_edit);
         convertView.setTag(holder);
     } else {
        holder = (ViewHolder)convertView.getTag();
     }  
     
     // A recycled row still shows the previous entry's image and spinner state, so both are reset
     // before this entry is bound.
     holder.pbLoading.setVisibility(View.VISIBLE);      
     holder.ivThum.setImageResource(R.drawable.empty);  
     
     info.thumbImageView = holder.ivThum;
     info.thumbPb = holder.pbLoading;  
     
     if(mainPosition == position) { 
         holder.ivThum.setBackgroundResource(R.drawable.shape_write_gallery);
     } else { 
         holder.ivThum.setBackgroundResource(R.drawable.shape_write_gallery_normal);
     }
     
     // An entry without a media path shows the edit icon and no spinner, and no load is started
     // for it.
     if(info.mediaPath == null) {          
         holder.ivEdit.setVisibility(View.VISIBLE);
         holder.ivThum.setImageResource(R.drawable.empty);
         holder.pbLoading.setVisibility(View.GONE);
         
     } else {          
         holder.ivEdit.setVisibility(View.GONE);         
         
         // mediaPath must contain a '/', otherwise pos is -1 and substring(0, -1) throws. For
         // "/sdcard/a/b.jpg", pos is 9, fileName is "b.jpg" and path is "/sdcard/a", without the
         // trailing slash.
         int pos = info.mediaPath.lastIndexOf("/");          
         String fileName = info.mediaPath.substring(pos + 1);             
         String path = info.mediaPath.substring(0, pos);
         
         imageLoader.addLoadData("", 6, fileName, holder.ivThum, path, imageSize, imageSize, loadingListener, holder.pbLoading, true, 0, false); 

     }
     
      return convertView;
   }
   
   public class ViewHolder { 
      
      public ILImageView ivThum = null;
      public ProgressBar pbLoading = null;
      public ImageView ivEdit = null;
      
   }
   
   /**
    * One listener is shared by every row; it handles only completion, by hiding the progress bar
    * it is given, and the other callbacks do nothing.
    */
   private ImageLoadingListener loadingListener = new ImageLoadingListener() { 
      @Override
      public void onLoadingComplete(String key, View view, ProgressBar pb, String downLoadUrl) {  
         if(pb != null) {
             pb.setVisibility(View.GONE);
         } 
      }

      @Override
      public void onLoadingBitmap(String key, Bitmap bm) { 
      }

      @Override
      public void onLoadProgress(String key, String downLoadUrl, int pro, int max) {  
      }

      @Override
      public void onLoadingNetWorkError(int retryCount) {  
      }
   };
}

/*
 * Shows one media item per ViewPager page and decides for each page whether to show a cached file,
 * load a thumbnail, or download the original. instantiateItem stores the page's image view,
 * spinner and percent label on the item's MessageMediaInfo, so loader callbacks that only receive
 * a URL or id can find them through itemTable and loadCountTable. Only the page that is current
 * when it is built starts network loads, and other pages show only what is already on disk. A
 * thumbnail load for the user's own image chains into loading the original through
 * thumbLoadingListener. Video pages get a play button that opens a local copy, or first downloads
 * it behind a progress dialog. Loader and download callbacks post UI work to a Handler created
 * with the adapter.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.dialog.DialogMultiProgress;
import com.net.two.nine.three.tel.telink.info.MessageMediaInfo;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoadingListener;
import com.net.two.nine.three.tel.telink.utils.socket.TalkHttpDownloadTask;
import com.net.two.nine.three.tel.telink.utils.view.ImageViewZoom;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MediaGalleryPagerAdapter extends PagerAdapter 
{
    private Context mContext = null;
    private LayoutInflater inflater = null;
    private List<MessageMediaInfo> items = null;
    private ImageLoader thumbImageLoader = null;
    private OnItemChangeListener onItemChangeListener = null; 
    private ImageViewZoom.OnImageUsedEventListener lockListener = null;
    private DialogMultiProgress downLoadDlg = null;
    private Toast errorToast = null;
    
    /**
     * Keyed by file name plus "_thumb". Entries are added only for the user's own images whose
     * original is not yet cached, which lets thumbLoadingListener find the item and chain to its
     * original.
     */
    public Hashtable<String,MessageMediaInfo> itemTable = null;
    /**
     * Keyed by original URL. The containsKey checks keep the first item stored for a URL, and
     * oriLoadingListener uses that item's percent label for progress.
     */
    public Hashtable<String,MessageMediaInfo> loadCountTable = null;
    /**
     * The most recent video download; the dialog's cancel button acts on this task only.
     */
    private TalkHttpDownloadTask downLoadTask = null;

    public MediaGalleryPagerAdapter(Context context, ArrayList<MessageMediaInfo> items, 
            ViewPager viewPager, ImageLoader thumb, ImageLoader ori)
    {
        mContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        // The pager is kept so instantiateItem can compare each position with the current item.
        this.viewPager = viewPager;
        this.thumbImageLoader = thumb;
        this.oriImageLoader = ori;
       
        itemTable = new Hashtable<String, MessageMediaInfo>();
        loadCountTable = new Hashtable<String, MessageMediaInfo>();
    }
    
    public void dismissAdapterDialog()
    {
        
        // Clears the reference after dismissing. The download callbacks dismiss the dialog without
        // clearing it, so a later call here sees isShowing false and leaves the stale reference in
        // place.
        if(downLoadDlg != null && downLoadDlg.isShowing())
        {
            downLoadDlg.dismiss();
            downLoadDlg = null;
        }
    }
    
    public static interface OnItemChangeListener 
    {
        public void onPagerPosition(int position);
    }
    
    public void setOnItemChangeListener(OnItemChangeListener onItemChangeListener)
    {
        this.onItemChangeListener = onItemChangeListener;
    }
    
    private ImageLoader oriImageLoader = null;
    private ViewPager viewPager = null;
    
    /**
     * Assumes the loader passes back the cache name as id. The view is cast to ImageViewZoom, so
     * this listener must only be given page image views.
     */
    public ImageLoadingListener thumbLoadingListener = new ImageLoadingListener() 
    {
        
        public void onLoadingComplete(String id, View view, ProgressBar pb, String downLoadUrl) 
        {
            if(pb != null)
            {
                pb.setVisibility(View.GONE);
            }
            // Video thumbnails are loaded under the plain file name, which never matches a
            // "_thumb" key, so those loads stop here without chaining.
            MessageMediaInfo galleryInfo = itemTable.get(id);
            if(galleryInfo != null)
            {
                if(loadCountTable == null)
                {
                    loadCountTable = new Hashtable<String, MessageMediaInfo>();
                }
                
                if(!loadCountTable.containsKey(galleryInfo.oriUrl))
                {
                    loadCountTable.put(galleryInfo.oriUrl, galleryInfo);
                }
                
                // The original is loaded into the same view and spinner that showed the thumbnail,
                // under file name plus "_ori", so the full image replaces the thumbnail in place.
                oriImageLoader.addLoadData(galleryInfo.oriUrl, 0, galleryInfo.fileName+"_ori", 
                        (ImageViewZoom)view, galleryInfo.diskPath,
                        oriLoadingListener, pb);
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
    
    public ImageLoadingListener oriLoadingListener = new ImageLoadingListener() 
    {
        
        public void onLoadingComplete(String id, View view, ProgressBar pb, String downLoadUrl) 
        {
            // The percent label of the item registered for this URL is hidden once the original
            // finishes; URLs never registered only get their spinner hidden.
            if(loadCountTable.containsKey(downLoadUrl))
            {
                MessageMediaInfo galleryInfo = loadCountTable.get(downLoadUrl);
                if(galleryInfo!= null)
                {
                    galleryInfo.tvCount.setVisibility(View.GONE);
                }
            }
            if(pb != null)
            {
                pb.setVisibility(View.GONE);
            }   
        }
        public void onLoadingBitmap(String id, Bitmap bitmap) 
        {
            
        }
        public void onLoadProgress(String id, final String downLoadUrl, final int progress, final int max) 
        {
            // Posted to the handler because the loader may report progress off the UI thread.
            handle.post(new Runnable()
            {
                @Override
                public void run() 
                {
                    if(loadCountTable.containsKey(downLoadUrl))
                    {
                        MessageMediaInfo galleryInfo = loadCountTable.get(downLoadUrl);
                        // The spinner is shown again in case an earlier step hid it, so a running
                        // download always has a visible spinner.
                        if(galleryInfo.pb!= null && galleryInfo.pb.getVisibility() == View.GONE)
                        {
                            galleryInfo.pb.setVisibility(View.VISIBLE);
                        }
                        
                        if(galleryInfo!= null)
                        {
                            // A first report of 0 only reveals the label. Later reports show whole
                            // percent: 512 of 2048 gives 512*100/2048 = 25, shown as "25%".
                            // Assumes max is positive once progress is non-zero.
                            if(progress == 0)
                            {
                                galleryInfo.tvCount.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                int pre = progress * 100 / max;
                                galleryInfo.tvCount.setText(pre+"%");
                            }
                        }
                    }
                    
                    
                }
            });
        }
        public void onLoadingNetWorkError(int progress) 
        {
        }

    };
    
    public int getCount()
    {
        return items.size();
    }
    
    /**
     * Each page's key object is its root view, because instantiateItem returns that view.
     */
    public boolean isViewFromObject(View pager, Object obj) 
    {
        return pager == obj;
    }
    
    public void setOnScrollLockListener(ImageViewZoom.OnImageUsedEventListener lockListener)
    {
        this.lockListener = lockListener;
    }
    
    /**
     * Uses the View-based PagerAdapter overloads, which are deprecated in favour of the ViewGroup
     * ones, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    public Object instantiateItem(final View pager, final int position) 
    {
        final View view = inflater.inflate(R.layout.activity_mediagallery_center_item_pager, null);
        final ImageViewZoom viewPageImg = (ImageViewZoom) view.findViewById(R.id.iv_media);
        ProgressBar pbLoading = (ProgressBar) view.findViewById(R.id.pb_media_load);
        Button btnPlay = (Button) view.findViewById(R.id.btn_media_play);
        TextView tvLoadCount = (TextView) view.findViewById(R.id.tv_media_load_count);
        // Applied to each page as it is built, so setOnScrollLockListener must be called before
        // pages are created for them to get it.
        viewPageImg.setOnImageUsedEventListener(lockListener);
        final MessageMediaInfo galleryInfo = items.get(position);
        
        // These references are overwritten whenever a page for this item is built again, so
        // callbacks always reach the newest page's views.
        galleryInfo.imageView = viewPageImg;
        galleryInfo.pb = pbLoading;
        galleryInfo.tvCount = tvLoadCount; 

        viewPageImg.setVisibility(View.VISIBLE);
        pbLoading.setVisibility(View.VISIBLE);
        tvLoadCount.setVisibility(View.GONE);
        
        // media type 3 is a video
        if(galleryInfo.mediaType == 3)
        {
            // A video page starts with the play button and no spinner, so it shows no spinner
            // while its thumbnail loads.
            btnPlay.setVisibility(View.VISIBLE);
            pbLoading.setVisibility(View.GONE);
            btnPlay.setTag(galleryInfo);
            btnPlay.setOnClickListener(onClick);
        }
        else
        {
            btnPlay.setVisibility(View.GONE);
        }
        // Placeholder first, so the page has an image even when no load is started below.
        viewPageImg.setImageResource(R.drawable.empty);
        ((ViewPager) pager).addView(view, 0);
        // getCurrentItem is read when the page is built. A neighbour built while another page is
        // current takes the disk-only branch below and is not reloaded when it later becomes
        // current.
        if(position == viewPager.getCurrentItem())
        {
            // The tag links the image view back to its item; neighbour pages are tagged only when
            // a cached file is found.
            viewPageImg.setTag(galleryInfo);
            
            // 游览缩略图,游览中可以显示默认图片，或者下载缩略图
            if(galleryInfo.mediaType == 3)
            {
                // Passing no spinner means thumbLoadingListener has none to hide, and no itemTable
                // entry exists, so nothing chains to an original.
                thumbImageLoader.addLoadData(galleryInfo.thumbUrl, 0, galleryInfo.fileName, 
                        viewPageImg, galleryInfo.diskPath, this.thumbLoadingListener, null);
            }
            else
            {
                // 301 marks media sent by this user
                if(galleryInfo.isMyMedia == 301)
                {
                    
                    // The user's own image: if the original is already cached as file name plus
                    // "_ori" it is loaded directly; otherwise the thumbnail is loaded first and
                    // registered so its completion starts the original.
                    File f = new File(galleryInfo.diskPath,galleryInfo.fileName+"_ori");
                    if(f.exists() && f.length()>0)
                    {
                        pbLoading.setVisibility(View.GONE);
                        oriImageLoader.addLoadData(galleryInfo.oriUrl, 0, galleryInfo.fileName+"_ori", 
                                viewPageImg, galleryInfo.diskPath, this.oriLoadingListener, pbLoading);
                    }
                    else
                    {
                        if(itemTable == null)
                        {
                            itemTable = new Hashtable<String, MessageMediaInfo>();
                        }
                        itemTable.put(galleryInfo.fileName+"_thumb", galleryInfo);
                        
                        thumbImageLoader.addLoadData(galleryInfo.thumbUrl, 0, galleryInfo.fileName+"_thumb", 
                                viewPageImg, galleryInfo.diskPath, this.thumbLoadingListener, pbLoading);
                    }
                }
                else
                {
                    // Received media is looked for under the plain file name, then under file name
                    // plus ".jpg"; an item named "abc" with no such file is checked again as
                    // "abc.jpg".
                    String name = galleryInfo.fileName;
                    File f = new File(galleryInfo.diskPath,name);
                    if(!(f.exists() && f.length()>0))
                    {
                        // A downloaded original is stored under file name plus ".jpg"
                        name = galleryInfo.fileName+".jpg";
                        f = new File(galleryInfo.diskPath,name);
                    }
                    if(f.exists() && f.length()>0)
                    {
                        pbLoading.setVisibility(View.GONE);
                        
                        Bitmap bitmap = null;
                        // The file is decoded here on the calling thread rather than through the
                        // loader. Decode size comes from the loader's config; without one it is
                        // half the screen, so 1080x1920 gives 540x960.
                        if(oriImageLoader.getImageLoaderConfig() != null)
                        {
                            bitmap = ImageUtil.getFileToBitmap(galleryInfo.diskPath, name, 
                                    oriImageLoader.getImageLoaderConfig().getDefaultWidth(), 
                                    oriImageLoader.getImageLoaderConfig().getDefaultHeight());
                        }else{
                            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                            DisplayMetrics dm = new DisplayMetrics();  
                            wm.getDefaultDisplay().getMetrics(dm);
                            int width  = dm.widthPixels;
                            int height = dm.heightPixels;
                            bitmap = ImageUtil.getFileToBitmap(galleryInfo.diskPath, name,width/2, height/2);
                        }
                        
                        
                        // If decoding returns null the placeholder stays and the spinner is
                        // already hidden.
                        if(bitmap != null)
                        {
                            viewPageImg.setImageBitmap(bitmap);
                        }
                    }
                    else
                    {
                        if(loadCountTable == null)
                        {
                            loadCountTable = new Hashtable<String, MessageMediaInfo>();
                        }
                        
                        // The item is registered under its original URL before the load is queued,
                        // so the first progress report already finds its percent label.
                        if(!loadCountTable.containsKey(galleryInfo.oriUrl))
                        {
                            loadCountTable.put(galleryInfo.oriUrl, galleryInfo);
                        }
                        
                        // Downloads are stored under file name plus ".jpg", the second name the
                        // disk check above looks for.
                        oriImageLoader.addLoadData(galleryInfo.oriUrl, 0, galleryInfo.fileName+".jpg", 
                                viewPageImg, galleryInfo.diskPath,this.oriLoadingListener, pbLoading);
                    }
                }
            }
        }
        else
        {
            // Neighbour pages: a video gets its thumbnail only when the video file itself is
            // cached; otherwise it keeps the placeholder.
            if(galleryInfo.mediaType == 3)
            {
                File f = new File(galleryInfo.diskPath,galleryInfo.fileName);
                if(f.exists() && f.length()>0)
                {
                    viewPageImg.setTag(galleryInfo);
                    pbLoading.setVisibility(View.GONE);
                    thumbImageLoader.addLoadData(galleryInfo.thumbUrl, 0, galleryInfo.fileName, 
                            viewPageImg, galleryInfo.diskPath,this.thumbLoadingListener, null);
                }
            }
            else
            {
                // The user's own image on a neighbour page is shown only from a cached "_ori"
                // file; if there is none, the placeholder and visible spinner stay.
                if(galleryInfo.isMyMedia == 301)
                {
                
                    File f = new File(galleryInfo.diskPath,galleryInfo.fileName+"_ori");
                    if(f.exists() && f.length()>0)
                    {
                        viewPageImg.setTag(galleryInfo);
                        pbLoading.setVisibility(View.GONE);
                        oriImageLoader.addLoadData(galleryInfo.oriUrl, 0, galleryInfo.fileName+"_ori", 
                                viewPageImg, galleryInfo.diskPath, this.oriLoadingListener, pbLoading);
                    }
                }
                else
                {
                    // Received media on a neighbour page follows the same two-name disk check and
                    // decode as the current page, but never downloads.
                    String name = galleryInfo.fileName;
                    File f = new File(galleryInfo.diskPath,name);
                    if(!(f.exists() && f.length()>0))
                    {
                        // A downloaded original is stored under file name plus ".jpg"
                        name = galleryInfo.fileName+".jpg";
                        f = new File(galleryInfo.diskPath,name);
                    }
                    if(f.exists() && f.length()>0)
                    {
                        viewPageImg.setTag(galleryInfo);
                        pbLoading.setVisibility(View.GONE);
                        
                        Bitmap bitmap = null;
                        if(oriImageLoader.getImageLoaderConfig() != null)
                        {
                            bitmap = ImageUtil.getFileToBitmap(galleryInfo.diskPath, name, 
                                    oriImageLoader.getImageLoaderConfig().getDefaultWidth(), 
                                    oriImageLoader.getImageLoaderConfig().getDefaultHeight());
                        }else{
                            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                            DisplayMetrics dm = new DisplayMetrics();  
                            wm.getDefaultDisplay().getMetrics(dm);
                            int width  = dm.widthPixels;
                            int height = dm.heightPixels;
                            bitmap = ImageUtil.getFileToBitmap(galleryInfo.diskPath, name,width/2, height/2);
                        }
                        
                        
                        if(bitmap != null)
                        {
                            viewPageImg.setImageBitmap(bitmap);
                        }
                    }
                }
            }
        }
        return view;
    }
    
    /**
     * The play button's tag holds its item, set when the page was built.
     */
    private View.OnClickListener onClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) 
        {
            if(v.getId() == R.id.btn_media_play)
            {
                MessageMediaInfo galleryInfo = (MessageMediaInfo) v.getTag();
                playMovieItem(galleryInfo);
            }
        }
        
    };
    
    /**
     * Handles the cancel button of the download dialog by cancelling the most recent download
     * task; any other view id is ignored.
     */
    private View.OnClickListener onclickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) 
        {
            if(v.getId() == R.id.iv_download_cancel)
            {
                if(downLoadTask != null)
                {
                    downLoadTask.cancelDownLoad();
                }
            }
            
        }
        
    };
    
    /**
     * A recorded movie path is used only if that file exists; otherwise the path is the default
     * cache folder "chatroom/<msgId>" plus the file name.
     */
    private void playMovieItem(MessageMediaInfo info)
    {
        String filePath = null;
        if(!TextUtils.isEmpty(info.moveFilePath))
        {
            filePath = info.moveFilePath;
            File f = new File(filePath);
            if(!f.exists())
            {
                filePath = null;
            }
        }
        
        if(filePath == null)
        {
            filePath = FileIOUtil.getDefaultDiskCachePath(mContext, "chatroom"
                    + File.separator + info.msgId) + info.fileName;
        }
        
        File f = new File(filePath);
        if(f.exists() && f.length() > 0)
        {
            // An existing non-empty file goes through the same completion callback as a finished
            // download, so both cases open the viewer the same way.
            downloadListener.onDownLoadComplete(info, "", filePath,null,null);
        }
        else
        {
            // Each call makes a new dialog and task and replaces the stored references, so cancel
            // applies only to the latest one.
            downLoadDlg = new DialogMultiProgress(mContext, 0,onclickListener);
            downLoadDlg.show();
            
            downLoadTask = new TalkHttpDownloadTask(mContext, info, info.oriUrl,
                    filePath, null,null,downloadListener);
            downLoadTask.executeTask();         
        }
    }
    
    /**
     * Created with no Looper argument, so it posts to the thread that constructs the adapter,
     * which must have a Looper.
     */
    private Handler handle = new Handler();
    private TalkHttpDownloadTask.DownloadListener downloadListener = new TalkHttpDownloadTask.DownloadListener()
    {

        @Override
        public void onDownLoadComplete(final Object key, String urlString, final String outPath,
                View view, ProgressBar pb) 
        {
            handle.post(new Runnable()
            {
                @Override
                public void run() 
                {
                    if(downLoadDlg != null && downLoadDlg.isShowing())
                    {
                        downLoadDlg.dismiss();
                    }
                }
            });
            
            // Only the dialog dismissal is posted; the viewer intent is started on whatever thread
            // reports completion, using a file Uri with a video MIME type.
            Intent i = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(new File(outPath));
            i.setDataAndType(uri, "video/*");
            mContext.startActivity(i);
        }

        @Override
        public void onDownLoadProgress(Object key, String outPath, final int progress, final int max) 
        {
            handle.post(new Runnable()
            {
                @Override
                public void run() 
                {
                    if(downLoadDlg != null && downLoadDlg.isShowing())
                    {
                        // Takes the total from the first report that finds the dialog's max still
                        // 0, then updates only the progress.
                        if(downLoadDlg.getMax() == 0)
                        {
                            downLoadDlg.setMax(max);
                        }
                        downLoadDlg.setProgress(progress);
                    }
                }
            });
        }

        @Override
        public void onDownLoadCancel(Object key, String urlString, String outPath, View view,
                ProgressBar pb) 
        {
            handle.post(new Runnable()
            {
                @Override
                public void run() 
                {
                    // One Toast is reused and its text replaced, so repeated cancel or failure
                    // reports do not queue several toasts.
                    if(errorToast == null)
                    {
                        errorToast = Toast.makeText(mContext,mContext.getString(R.string.cancel_download), Toast.LENGTH_SHORT);
                    }
                    else
                    {
                        errorToast.setText(mContext.getString(R.string.cancel_download));
                    }
                    
                    errorToast.show();
                    
                    if(downLoadDlg != null && downLoadDlg.isShowing())
                    {
                        downLoadDlg.dismiss();
                    }
                }
            });
        }

        @Override
        public void onDownLoadFail(Object msgobj, String urlString, String outPath, View view,
                ProgressBar pb) 
        {
            handle.post(new Runnable()
            {
                @Override
                public void run() 
                {
                    if(errorToast == null)
                    {
                        errorToast = Toast.makeText(mContext,mContext.getString(R.string.cannot_download), Toast.LENGTH_SHORT);
                    }
                    else
                    {
                        errorToast.setText(mContext.getString(R.string.cannot_download));
                    }
                    
                    errorToast.show();
                    
                    if(downLoadDlg != null && downLoadDlg.isShowing())
                    {
                        downLoadDlg.dismiss();
                    }
                }
            });
        }
        
    };

    /**
     * The bitmap is cleared before the page is removed. The item still holds this page's views
     * until a new page for it is built.
     */
    public void destroyItem(View pager, int position, Object view) 
    {
        View v = (View) view;
        ImageViewZoom viewPageImg = (ImageViewZoom) v.findViewById(R.id.iv_media);
        viewPageImg.setImageBitmap(null);
        ((ViewPager) pager).removeView(v);
    }

}

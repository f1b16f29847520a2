/*
 * Loads bitmaps for image views on a small pool of worker threads and keeps decoded bitmaps in an
 * in-memory map with least-recently-used eviction. A caller's addLoadData either serves a memory
 * hit at once or queues an ImageInfo, and LoadThread workers take queued items through
 * getFirstItem. Workers fetch each image from HTTP (with a disk file plus a "done" marker), from
 * local files, MediaStore thumbnails or contact photos. Results are cached with putMemory and
 * posted as ImageTask or AnimationImageTask to the Handler built with the loader, so view updates
 * run on that thread's looper. processList and waitMap make a second request for a file name
 * already in flight wait for the first result. init must run before any load call, since it sets
 * the config and starts the threads, and release stops the workers and recycles the cache.
 */
package com.net.two.nine.three.tel.telink.utils.cache;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.Md5FileNameGenerator;
import com.net.two.nine.three.tel.telink.utils.view.AnimationImageView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class ImageLoader {
    /**
     * Buffer size for the buffered HTTP streams. The copy loop in the first downloadUrlToStream
     * uses its own 10240-byte chunk.
     */
    private static final int IO_BUFFER_SIZE = 8192;

    /**
     * The worker picks its load branch by comparing mediaType with these values.
     */
    public final static int MEDIA_TYPE_WEB = 0;
    public final static int MEDIA_TYPE_THUMB = 1;
    public final static int MEDIA_TYPE_CONTACT = 2;
    public final static int MEDIA_TYPE_VIDEO_THUMB = 3;
    public final static int MEDIA_TYPE_AUTH = 4;
    public static final int MEDIA_TYPE_EMOTICON = 5;
    public static final int MEDIA_TYPE_LOCAL = 6;

    /**
     * With ORDER_DESC new requests go to the head of loadQueue and overflow is trimmed from the
     * tail, so the newest requests load first. ORDER_ASC appends and trims from the head.
     */
    public final static int ORDER_DESC = 0;
    public final static int ORDER_ASC = 1;

    /**
     * -1 means no limit on the number of cached bitmaps; putMemory skips eviction for this value.
     */
    private final int DEFAULT_MAX_CACHE_SIZE = -1;

    private ImageLoaderConfig imageLoaderConfig = null;
    /**
     * Cached bitmaps keyed by file name. memorySort holds the same keys in access order, oldest
     * first, and putMemory evicts from its head.
     */
    private Map<String, Bitmap> memoryBitmap = new HashMap<String, Bitmap>();
    private List<String> memorySort = new ArrayList<String>();
    /**
     * Pending requests. processList maps file names that a worker is currently handling, guarded
     * by lockObj.
     */
    private List<ImageInfo> loadQueue = new ArrayList<ImageInfo>();
    private Map<String, ImageInfo> processList = new HashMap<String, ImageInfo>();
    /**
     * Bound to the looper of the thread that constructs the loader; every view update and dialog
     * is posted through it.
     */
    private Handler handler = new Handler();
    /**
     * Workers loop while isRunning is set. While isPause is set they wait() until resume or
     * release notifies them.
     */
    private boolean isRunning = false;
    private boolean isPause = false;
    private Context context = null;
    private int maxCache = DEFAULT_MAX_CACHE_SIZE;
    /**
     * isCacheAnimation animates memory hits served directly in addLoadData; isStartAnimation
     * animates bitmaps delivered by ImageTask after a worker load.
     */
    private boolean isCacheAnimation = false;
    private Object lockObj = new Object();

    /**
     * Default for loadThreadCnt.
     */
    private final int LOAD_THREAD_MAX_SIZE = 4;
    private ImageLoader.LoadThread[] loadThread = null;
    private int loadThreadCnt = LOAD_THREAD_MAX_SIZE;
    private boolean isStartAnimation = false;
    /**
     * When set, a failed web download shows a check-network dialog instead of being retried.
     */
    private boolean isOriProfile = false;
    private int orderby = ORDER_DESC;
    /**
     * 0 makes getFirstItem take the queue head; a positive value N makes it take index N-1, or the
     * last item if the queue is shorter.
     */
    private int displayMaxItemSize = 0;
    private Resources resource;
    /**
     * Requests parked because another worker was already loading the same file name; commitWaitMap
     * delivers the first result to them.
     */
    private HashMap<String, List<ImageInfo>> waitMap = new HashMap<String, List<ImageInfo>>();

    public ImageLoader() {
    }

    /**
     * -1 disables the limit. The limit is checked only when putMemory inserts, so lowering it
     * evicts at most one entry per insert.
     */
    public void setMaxCache(int maxCacheNum) {
        this.maxCache = maxCacheNum;
    }

    /**
     * Creates a default config whose missing values are filled from the context in the
     * two-argument init.
     */
    public void init(Context context) throws IllegalArgumentException {
        imageLoaderConfig = new ImageLoaderConfig();
        init(context, imageLoaderConfig);
    }

    public void setCacheAnimation(boolean isCacheAnimation) {
        this.isCacheAnimation = isCacheAnimation;
    }

    public void setStartAnimation(boolean isStartAnimation) {
        this.isStartAnimation = isStartAnimation;
    }

    /**
     * Takes effect only if called before init, which sizes the thread array from it.
     * getSleepThread, release and resume also loop up to this count, so it must still match the
     * array afterwards.
     */
    public void setLoadThreadCnt(int cnt) {
        this.loadThreadCnt = cnt;
    }

    public void setResource(Resources res) {
        this.resource = res;
    }

    /**
     * isRunning is set before the threads start so their loops do not exit at once. Each worker
     * runs at priority 3, below the default priority 5.
     */
    public void init(Context context, ImageLoaderConfig config) throws IllegalArgumentException {
        this.context = context;
        this.imageLoaderConfig = config;
        imageLoaderConfig.fillEmptyValuesWithDefault(context);
        isRunning = true;

        loadThread = new ImageLoader.LoadThread[loadThreadCnt];
        for (int i = 0; i < loadThreadCnt; i++) {
            loadThread[i] = new ImageLoader.LoadThread();
            Thread t = new Thread(loadThread[i]);
            t.setPriority(3);
            t.start();
        }
    }

    /**
     * Returns the idle worker with the highest index, or worker 0 when all are busy. Example: with
     * 4 workers and workers 1 and 3 idle, worker 3 is returned. Unpaused workers also poll the
     * queue every 10 ms, so a queued item is picked up even when the notify finds no waiting
     * thread.
     */
    private synchronized ImageLoader.LoadThread getSleepThread() {
        ImageLoader.LoadThread lThread = null;
        for (int i = 0; i < loadThreadCnt; i++) {
            if (loadThread[i].isRunState == false) {
                lThread = loadThread[i];
            }
        }
        if (lThread == null) {
            lThread = loadThread[0];
        }

        return lThread;
    }

    public ImageLoaderConfig getImageLoaderConfig() {
        return imageLoaderConfig;
    }

    /**
     * Sets the profile-picture flag for the rest of the loader's life; nothing clears it.
     */
    public void isOriginalProfilePic() {
        this.isOriProfile = true;
    }

    public boolean isRun() {
        return isRunning;
    }

    /**
     * isRunning is cleared before the notify so woken workers leave their loop. Every cached
     * bitmap is recycled, including any a view is still showing.
     */
    public synchronized void release() {
        isRunning = false;

        for (int i = 0; i < loadThreadCnt; i++) {
            if (loadThread[i] != null) {
                synchronized (loadThread[i]) {
                    loadThread[i].notify();
                }
            }
        }

        memorySort.clear();
        loadQueue.clear();
        Set<Map.Entry<String, Bitmap>> set = memoryBitmap.entrySet();
        for (Map.Entry<String, Bitmap> elem : set) {
            Bitmap bitmap = elem.getValue();
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        memoryBitmap.clear();
    }

    /**
     * Recycles and drops all cached bitmaps but keeps the workers running and leaves memorySort as
     * it is.
     */
    public synchronized void clearCache() {
        Set<Map.Entry<String, Bitmap>> set = memoryBitmap.entrySet();
        for (Map.Entry<String, Bitmap> elem : set) {
            Bitmap bitmap = elem.getValue();
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        memoryBitmap.clear();
    }

    /**
     * Workers finish their current item and then block in wait() until resume or release.
     */
    public synchronized void pause() {
        isPause = true;
    }

    /**
     * Wakes every worker that blocked in wait() during the pause.
     */
    public synchronized void resume() {
        isPause = false;
        for (int i = 0; i < loadThreadCnt; i++) {
            if (loadThread[i] != null) {
                synchronized (loadThread[i]) {
                    loadThread[i].notify();
                }
            }
        }
    }

    /**
     * Each convenience overload fills in the config's default width and height and, unless given,
     * caching on, orientation 0 and no circle mask.
     */
    public Bitmap addLoadData(String downloadUrl, int mediaType, String fileName, ILImageView imageView, String diskPath, ImageLoadingListener loadingListener, ProgressBar pb) {
        return addLoadData(downloadUrl, mediaType, fileName, imageView, diskPath, imageLoaderConfig.getDefaultWidth(), imageLoaderConfig.getDefaultHeight(), loadingListener, pb, true, 0, false);
    }

    public Bitmap addLoadData(String downloadUrl, int mediaType, String fileName, ILImageView imageView, String diskPath, ImageLoadingListener loadingListener, ProgressBar pb, boolean isCaching, boolean isMask) {
        return addLoadData(downloadUrl, mediaType, fileName, imageView, diskPath, imageLoaderConfig.getDefaultWidth(), imageLoaderConfig.getDefaultHeight(), loadingListener, pb, isCaching, 0, isMask);
    }

    public Bitmap addLoadData(String downloadUrl, int mediaType, String fileName, ILImageView imageView, String diskPath, ImageLoadingListener loadingListener, ProgressBar pb, int orientation) {
        return addLoadData(downloadUrl, mediaType, fileName, imageView, diskPath, imageLoaderConfig.getDefaultWidth(), imageLoaderConfig.getDefaultHeight(), loadingListener, pb, true, orientation, false);
    }

    public Bitmap addLoadData(String downloadUrl, int mediaType, String fileName, ILImageView imageView, String diskPath, ImageLoadingListener loadingListener, ProgressBar pb, boolean isCaching) {
        return addLoadData(downloadUrl, mediaType, fileName, imageView, diskPath, imageLoaderConfig.getDefaultWidth(), imageLoaderConfig.getDefaultHeight(), loadingListener, pb, isCaching, 0, false);
    }

    /**
     * The cache file name is the MD5 generator applied to the decimal string of the URL's
     * hashCode, so two URLs with equal hashCode values share one file name.
     */
    public Bitmap addLoadData(String downloadUrl, int mediaType, ILImageView imageView, String diskPath, ImageLoadingListener loadingListener, ProgressBar pb) {
        return addLoadData(downloadUrl, mediaType, Md5FileNameGenerator.generate(downloadUrl.hashCode() + ""), imageView, diskPath, imageLoaderConfig.getDefaultWidth(), imageLoaderConfig.getDefaultHeight(), loadingListener, pb, true, 0, false);
    }

    public Bitmap addLoadData(String downloadUrl, int mediaType, ILImageView imageView, String diskPath, int imageWidth, int imageHeidht, ImageLoadingListener loadingListener, ProgressBar pb) {
        return addLoadData(downloadUrl, mediaType, Md5FileNameGenerator.generate(downloadUrl.hashCode() + ""), imageView, diskPath, imageWidth, imageHeidht, loadingListener, pb, true, 0, false);
    }

    /**
     * On a memory hit the bitmap is applied at once on the caller's thread and returned. On a miss
     * the request is queued and null is returned. With a null imageView nothing is queued and only
     * the cached bitmap, if any, is returned. setDownLoadName records which file the view now
     * expects, and the posted tasks compare against it to drop results for views that were rebound
     * in the meantime.
     */
    public synchronized Bitmap addLoadData(String downloadUrl, int mediaType, String fileName, ILImageView imageView, String diskPath, int imageWidth, int imageHeidht, ImageLoadingListener loadingListener, ProgressBar pb, boolean isCaching, int orientation, boolean isMask) {
        ImageInfo imageInfo = new ImageInfo(downloadUrl, mediaType, fileName, imageView, diskPath, imageWidth, imageHeidht, loadingListener, pb, isCaching, orientation, isMask);
        Bitmap bitmap = getMemory(imageInfo.fileName);
        if (imageInfo.imageView != null) {
            imageInfo.imageView.setDownLoadName(imageInfo.fileName);
            if (bitmap != null && !bitmap.isRecycled()) {

                // Masks the cached bitmap again on every hit through ImageUtil; the masked copy is
                // not stored in the cache.
                if (imageInfo.isCircleMask) {
                    Bitmap maskedBitmap = ImageUtil.getMaskedBitmap(this.context.getResources(), bitmap, false);
                    imageInfo.imageView.setImageBitmap(maskedBitmap);
                } else {
                    imageInfo.imageView.setImageBitmap(bitmap);
                }


                if (isCacheAnimation)
                    imageInfo.imageView.startShowingAnimation();

                if (imageInfo.loadingListener != null) {
                    imageInfo.loadingListener.onLoadingComplete(imageInfo.fileName, imageInfo.imageView, imageInfo.pb, imageInfo.downloadUrl);
                }
            } else {
                if (orderby == ORDER_DESC) {
                    loadQueue.add(0, imageInfo);
                } else {
                    loadQueue.add(imageInfo);
                }

                // Trimming runs after the insert, so with ORDER_DESC the request just added sits
                // at the head and survives the trim.
                removeOverQueue();

                // While paused nothing is notified; resume wakes the workers later.
                if (!isPause) {
                    ImageLoader.LoadThread lThread = getSleepThread();
                    synchronized (lThread) {
                        lThread.notify();
                    }
                }
                bitmap = null;
            }
        }
        return bitmap;
    }

    public void setOrderby(int orderby) {
        this.orderby = orderby;
    }

    /**
     * Only clears the view's expected name, so a delivery already posted for this view is skipped.
     * The queued request still loads and is cached.
     */
    public synchronized void cancelBeforeLoad(ILImageView imageView) {
        imageView.setDownLoadName("");
    }

    /**
     * Removes from the end opposite to insertion until the size is at most the configured queue
     * size. Example: queue size 20, ORDER_DESC, 21 items, so the tail item (the oldest) is
     * dropped. Dropped requests get no callback.
     */
    private synchronized void removeOverQueue() {
        if (loadQueue.size() > imageLoaderConfig.getQueueSize()) {
            if (orderby == ORDER_DESC) {
                loadQueue.remove(loadQueue.size() - 1);
            } else {
                loadQueue.remove(0);
            }
            removeOverQueue();
        }
    }

    /**
     * A hit moves the key to the end of memorySort, making it the most recently used. A recycled
     * entry is purged from both structures and reported as a miss.
     */
    private synchronized Bitmap getMemory(String key) {
        Bitmap bitmap = null;
        if (memoryBitmap.containsKey(key)) {
            bitmap = memoryBitmap.get(key);
            if (bitmap != null && !bitmap.isRecycled()) {
                memorySort.remove(key);
                memorySort.add(key);
            } else {
                this.memoryBitmap.remove(key);
                memorySort.remove(key);
                bitmap = null;
            }
        }

        return bitmap;
    }

    /**
     * With isGenerate set, the key is hashed the same way as the overloads that take no file name,
     * so a download URL can be passed directly. After release it does nothing.
     */
    public synchronized void popMemory(String key, boolean isGenerate) {
        if (!isRunning)
            return;

        String mdkey = key;
        if (isGenerate)
            mdkey = Md5FileNameGenerator.generate(key.hashCode() + "");

        if (memoryBitmap.containsKey(mdkey)) {
            Bitmap bitmap = this.memoryBitmap.remove(mdkey);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        if (memorySort.contains(mdkey)) {
            memorySort.remove(mdkey);
        }
    }

    /**
     * When adding one more entry would exceed maxCache, the least recently used key is evicted
     * first. Example: maxCache 3 with 3 entries, so the head of memorySort is popped and recycled.
     * This happens even when the key is already cached. If the key exists, the cached bitmap is
     * kept and returned and the new one is recycled, so callers must use the return value. After
     * release, popMemory returns early and nothing is evicted.
     */
    public synchronized Bitmap putMemory(ImageInfo imageInfo, Bitmap bitmap) {
        Bitmap ret = null;
        if (maxCache != -1) {
            if (memoryBitmap.size() + 1 > maxCache) {
                if (memorySort.size() > 0)
                    popMemory(memorySort.get(0), false);
            }
        }

        if (memoryBitmap.containsKey(imageInfo.fileName)) {
            ret = memoryBitmap.get(imageInfo.fileName);
            if (ret != bitmap && bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            memorySort.remove(imageInfo.fileName);
            memorySort.add(imageInfo.fileName);
        } else {
            ret = bitmap;
            memorySort.remove(imageInfo.fileName);
            this.memoryBitmap.put(imageInfo.fileName, bitmap);
            memorySort.add(imageInfo.fileName);
        }
        return ret;
    }

    /**
     * Example: displayMaxItemSize 5 with 8 queued removes index 4; with 3 queued it removes the
     * last item, index 2. Returns null on an empty queue.
     */
    public synchronized ImageInfo getFirstItem() {
        ImageInfo imageInfo = null;
        if (loadQueue.size() > 0) {
            if (displayMaxItemSize != 0) {
                if (displayMaxItemSize <= loadQueue.size()) {
                    imageInfo = loadQueue.remove(displayMaxItemSize - 1);
                } else {
                    imageInfo = loadQueue.remove(loadQueue.size() - 1);
                }
            } else {
                imageInfo = loadQueue.remove(0);
            }
        }
        return imageInfo;
    }

    public void setDisplayMaxItemSize(int displayMaxItemSize) {
        this.displayMaxItemSize = displayMaxItemSize;
    }

    /**
     * Returns true if another worker already registered this file name. The entry is overwritten
     * either way, so a later removal by either worker clears it.
     */
    public synchronized boolean addProcessMap(ImageInfo imageInfo) {
        boolean ret = false;
        synchronized (lockObj) {
            if (processList.containsKey(imageInfo.fileName)) {
                ret = true;
            }
            processList.put(imageInfo.fileName, imageInfo);
        }
        return ret;
    }

    private synchronized void addWaitMap(ImageInfo imageInfo) {
        List<ImageInfo> waitList = null;
        if (waitMap.containsKey(imageInfo.fileName)) {
            waitList = waitMap.get(imageInfo.fileName);
        } else {
            waitList = new ArrayList<ImageInfo>();
        }
        waitList.add(imageInfo);
        waitMap.put(imageInfo.fileName, waitList);
    }

    /**
     * Posts one ImageTask per parked request, each with the same bitmap, and removes the group.
     * Parked requests for a file name never loaded successfully are not posted from here.
     */
    private synchronized void commitWaitMap(String fileName, Bitmap bitmap) {
        if (waitMap.containsKey(fileName)) {
            List<ImageInfo> waitList = waitMap.remove(fileName);
            for (int i = 0; i < waitList.size(); i++) {
                handler.post(new ImageTask(waitList.get(i), bitmap));
            }
        }
    }

    /**
     * The defined method to download the file.
     *
     * @param lock
     * @param imageInfo
     * @param key
     * @param image_url
     * @param diskPath
     * @param fileName
     * @param loadingListener
     * @return 1:success,
     * 2:download fail,
     * 3:server did not answer with HTTP OK
     */
    public int downloadUrlToStream(Runnable lock, ImageInfo imageInfo, String key, String image_url, String diskPath, String fileName, ImageLoadingListener loadingListener) {
        // Starts at -1, so any path that leaves neither 1, 2 nor 3 returns -1.
        int result = -1;
        HttpURLConnection c = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;
        File file = null;
        int totlaSize = -1;
        try {
            if (null != diskPath) {
                File fDir = new File(diskPath);
                if (!fDir.exists()) {
                    fDir.mkdirs();
                }
            }

            // The stale marker is deleted before downloading, so a partly rewritten file is never
            // taken as complete by the worker's marker check.
            File fileDone = new File(diskPath, fileName + "done");

            if (fileDone.exists()) {
                fileDone.delete();
            }

            URL url = new URL(image_url);
            c = (HttpURLConnection) url.openConnection();
            c.setDoOutput(false);
            c.setRequestMethod("GET");
            c.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
            c.setRequestProperty("Connection", "Close");

            in = new BufferedInputStream(c.getInputStream(), IO_BUFFER_SIZE);
            // getInputStream is called first, so an HTTP error status normally surfaces there as
            // an IOException and yields 2. Returning 3 leaves file null, so the finally block
            // neither deletes a file nor writes a marker.
            int responseCode = c.getResponseCode();

            if (responseCode != HttpURLConnection.HTTP_OK) {
                return 3;
            }

            // -1 when the server sends no Content-Length.
            totlaSize = c.getContentLength();

            file = new File(diskPath, fileName);

            out = new BufferedOutputStream(new FileOutputStream(file), IO_BUFFER_SIZE);
            int len = 0;
            int writeSize = 0;
            byte[] tmp = new byte[10240];
            if (loadingListener != null) {
                // Reports 0 bytes before the first read; each chunk then reports the running total
                // against the announced length.
                loadingListener.onLoadProgress(key, image_url, writeSize, totlaSize);
            }
            while ((len = in.read(tmp)) != -1) {
                writeSize += len;
                if (loadingListener != null) {
                    loadingListener.onLoadProgress(key, image_url, writeSize, totlaSize);
                }
                out.write(tmp, 0, len);
                // Sleeps 1 ms per chunk while holding the worker's own monitor, which is the
                // object passed as lock.
                synchronized (lock) {
                    Thread.sleep(1);
                }
            }
            // With no announced length, the bytes read become the expected size, so a complete
            // copy still gets its marker.
            if (totlaSize == -1) totlaSize = writeSize;
            result = 1;
        } catch (IOException e) {
            Log.e("OV_CACHE_TALK", e.toString(), e);
            if (FileIOUtil.checkSdCardWriteException(e)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LayoutUtil.showDefaultDialog(ImageLoader.this.context, ImageLoader.this.context.getString(R.string.exception_not_enough_storage), ImageLoader.this.context.getString(R.string.cm_ok_btn), null, false, null, null);
                    }
                });
            }
            // On an I/O failure the result is 2. If FileIOUtil classifies the exception as a
            // storage write error, an out-of-storage dialog is posted to the handler thread.
            result = 2;
        } catch (Exception e) {
            Log.e("OV_CACHE_TALK", e.toString(), e);
            if (FileIOUtil.checkSdCardWriteException(e)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LayoutUtil.showDefaultDialog(ImageLoader.this.context, ImageLoader.this.context.getString(R.string.exception_not_enough_storage), ImageLoader.this.context.getString(R.string.cm_ok_btn), null, false, null, null);
                    }
                });
            }
            result = 2;
        } finally {
            // Cleanup runs on success and failure alike; close errors are ignored.
            if (c != null)
                c.disconnect();
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (final IOException e) {
            }
            // a "done" marker is written only when the whole announced length arrived
            if (file != null && totlaSize != -1) {
                // The marker is written only when the announced length arrived in full; otherwise
                // the file is deleted. With no Content-Length, the length read in full counts.
                if (file.length() != totlaSize) {
                    file.delete();
                } else {
                    // If creating the marker fails, the file stays without a marker and a later
                    // caching request downloads it again.
                    try {
                        File fileDone = new File(diskPath, fileName + "done");
                        fileDone.createNewFile();
                    } catch (Exception e) {
                    }
                }
            }
        }


        return result;
    }

    /**
     * The defined method to download the file.
     *
     * @param image_url
     * @param os
     * @return true if the whole response was copied to the stream
     */

    public boolean downloadUrlToStream(String image_url, OutputStream os) {
        // Copies the response byte by byte into os without checking the status code. Closing the
        // buffered wrapper also closes os, so the caller must not write to it afterwards. Any
        // exception returns false, and the out-of-storage dialog is posted when FileIOUtil
        // classifies the exception as a storage write error.
        HttpURLConnection c = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;
        try {
            URL url = new URL(image_url);
            c = (HttpURLConnection) url.openConnection();
            in = new BufferedInputStream(c.getInputStream(), IO_BUFFER_SIZE);
            out = new BufferedOutputStream(os, IO_BUFFER_SIZE);
            int b;
            while ((b = in.read()) != -1) {
                out.write(b);
            }
        } catch (IOException e) {
            Log.e("OV_CACHE_TALK", e.toString(), e);
            if (FileIOUtil.checkSdCardWriteException(e)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LayoutUtil.showDefaultDialog(ImageLoader.this.context, ImageLoader.this.context.getString(R.string.exception_not_enough_storage), ImageLoader.this.context.getString(R.string.cm_ok_btn), null, false, null, null);
                    }
                });
            }
            return false;
        } catch (Exception e) {
            Log.e("OV_CACHE_TALK", e.toString(), e);
            if (FileIOUtil.checkSdCardWriteException(e)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LayoutUtil.showDefaultDialog(ImageLoader.this.context, ImageLoader.this.context.getString(R.string.exception_not_enough_storage), ImageLoader.this.context.getString(R.string.cm_ok_btn), null, false, null, null);
                    }
                });
            }
            return false;
        } finally {
            if (c != null)
                c.disconnect();
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (final IOException e) {
            }
        }
        return true;
    }

    /**
     * Returns the live cache map rather than a copy; reads and writes through it bypass the
     * loader's lock.
     */
    public Map<String, Bitmap> getLoaderImageMap() {
        return memoryBitmap;
    }

    /**
     * One load request with its target view, source, size and per-request state used by the worker
     * and the delivery tasks.
     */
    public class ImageInfo {
        public String downloadUrl;
        public int mediaType;
        public String fileName;
        public ILImageView imageView;
        public String diskPath;
        public int imageWidth;
        public int imageHeight;
        public ProgressBar pb;
        public ImageLoadingListener loadingListener;
        /**
         * Number of failed download attempts, used to cap requeueing.
         */
        public int retryCount = 0;
        /**
         * Set by the worker when the bitmap came from memory; ImageTask then skips the start
         * animation.
         */
        public boolean isCacheLoad = false;
        public boolean isCaching;
        public int iOrientation;
        public boolean isCircleMask;

        /**
         * Requires a non-null imageView. Animation is turned off when the view already carries
         * this file name as its image id (the same image bound again) and turned on otherwise.
         */
        public ImageInfo(String downloadUrl, int mediaType, String fileName, ILImageView imageView, String diskPath, int imageWidth, int imageHeight, ImageLoadingListener loadingListener, ProgressBar pb, boolean isCaching, int iOrientation) {
            if (!TextUtils.isEmpty(imageView.getImageId()) && imageView.getImageId().equals(fileName)) {
                imageView.setShowingAnimation(false);
            } else {
                imageView.setShowingAnimation(true);
            }

            imageView.setImageId(fileName);
            this.diskPath = diskPath;
            this.fileName = fileName;
            this.downloadUrl = downloadUrl;
            this.imageView = imageView;
            this.imageHeight = imageHeight;
            this.imageWidth = imageWidth;
            this.pb = pb;
            this.loadingListener = loadingListener;
            this.mediaType = mediaType;
            this.isCaching = isCaching;
            this.iOrientation = iOrientation;
            this.isCircleMask = false;
        }

        /**
         * Same as the other constructor but accepts a null view and takes the circle-mask flag.
         */
        public ImageInfo(String downloadUrl, int mediaType, String fileName, ILImageView imageView, String diskPath, int imageWidth, int imageHeight, ImageLoadingListener loadingListener, ProgressBar pb, boolean isCaching, int iOrientation, boolean isCircleMask) {
            if (imageView != null) {
                if (!TextUtils.isEmpty(imageView.getImageId()) && imageView.getImageId().equals(fileName)) {
                    imageView.setShowingAnimation(false);
                } else {
                    imageView.setShowingAnimation(true);
                }

                imageView.setImageId(fileName);
            }

            this.diskPath = diskPath;
            this.fileName = fileName;
            this.downloadUrl = downloadUrl;
            this.imageView = imageView;
            this.imageHeight = imageHeight;
            this.imageWidth = imageWidth;
            this.pb = pb;
            this.loadingListener = loadingListener;
            this.mediaType = mediaType;
            this.isCaching = isCaching;
            this.iOrientation = iOrientation;
            this.isCircleMask = isCircleMask;
        }
    }

    /**
     * Worker loop run by each pool thread. isRunState is true while it handles an item and is read
     * by getSleepThread without locking.
     */
    private class LoadThread implements Runnable {
        public boolean isRunState = false;

        @Override
        public void run() {
            while (isRunning) {
                try {
                    ImageInfo imageInfo = getFirstItem();

                    if (imageInfo != null) {
                        isRunState = true;

                        // True if another worker is already handling this file name.
                        boolean isProcess = addProcessMap(imageInfo);

                        // Memory is checked again because another worker may have cached the file
                        // since it was queued.
                        Bitmap bitmap = getMemory(imageInfo.fileName);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            imageInfo.isCacheLoad = true;
                        } else {
                            imageInfo.isCacheLoad = false;

                            if (imageInfo.mediaType == MEDIA_TYPE_WEB) {
                                // With caching on, a file carrying a done marker is decoded from
                                // disk when no other worker is loading it. If another worker is
                                // loading it, this request is parked in waitMap and the loop moves
                                // on at once, skipping the sleep. If the disk decode fails, the
                                // file is downloaded again.
                                if (imageInfo.isCaching) {
                                    File f = new File(imageInfo.diskPath == null ? imageLoaderConfig.getDiskCachePath() : imageInfo.diskPath, imageInfo.fileName + "done");
                                    if (f.exists() && !isProcess) {
                                        bitmap = ImageUtil.getFileToBitmap(imageInfo.diskPath == null ? imageLoaderConfig.getDiskCachePath() : imageInfo.diskPath, imageInfo.fileName, imageInfo.imageWidth, imageInfo.imageHeight);
                                    } else if (isProcess) {
                                        addWaitMap(imageInfo);
                                        continue;
                                    }
                                }

                                if (bitmap == null || bitmap.isRecycled()) {
                                    // Web images are always written to disk first and decoded from
                                    // the file at the requested width and height.
                                    int result = downloadUrlToStream(this, imageInfo, imageInfo.fileName, imageInfo.downloadUrl, imageInfo.diskPath == null ? imageLoaderConfig.getDiskCachePath() : imageInfo.diskPath, imageInfo.fileName, imageInfo.loadingListener);
                                    if (1 == result) {
                                        bitmap = ImageUtil.getFileToBitmap(imageInfo.diskPath == null ? imageLoaderConfig.getDiskCachePath() : imageInfo.diskPath, imageInfo.fileName, imageInfo.imageWidth, imageInfo.imageHeight);
                                    } else {
                                        // For profile pictures a failure shows a check-network
                                        // dialog after 1 second, with no retry and no listener
                                        // call.
                                        if (isOriProfile == true) {
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    LayoutUtil.showDefaultDialog(context, context.getString(R.string.cm_cmt_check_network), context.getString(R.string.cm_ok_btn), null, true, null, null);

                                                }
                                            }, 1000);
                                        } else {
                                            // Only result 2 is retried, by putting the request
                                            // back at the head of the queue. Requeueing happens
                                            // while retryCount is 0, 1 or 2, giving at most 3
                                            // retries. The listener receives the count after the
                                            // increment, e.g. 1 after the first failure.
                                            if (result == 2) {
                                                if (imageInfo.retryCount < 3) {
                                                    synchronized (ImageLoader.this) {
                                                        loadQueue.add(0, imageInfo);
                                                    }
                                                }
                                                imageInfo.retryCount++;
                                            }
                                            if (imageInfo.loadingListener != null) {
                                                imageInfo.loadingListener.onLoadingNetWorkError(imageInfo.retryCount);
                                            }
                                        }
                                        synchronized (lockObj) {
                                            processList.remove(imageInfo.fileName);
                                        }
                                        continue;
                                    }
                                }
                            } else if (imageInfo.mediaType == MEDIA_TYPE_LOCAL) {
                                if (imageInfo.isCaching) {
                                    bitmap = ImageUtil.getFileToBitmap(imageInfo.diskPath == null ? imageLoaderConfig.getDiskCachePath() : imageInfo.diskPath, imageInfo.fileName, imageInfo.imageWidth, imageInfo.imageHeight);
                                }
                            } else if (imageInfo.mediaType == MEDIA_TYPE_THUMB) {
                                // find() succeeds on any non-digit, so only an all-digit id such
                                // as "123" is looked up, while "12a" is skipped. A parseInt
                                // failure, as on an empty id, is caught by the loop's catch.
                                Pattern p = Pattern.compile("[^0-9]+");
                                boolean result = p.matcher(imageInfo.downloadUrl).find();
                                if (!result) {
                                    bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), Integer.parseInt(imageInfo.downloadUrl), MediaStore.Video.Thumbnails.MICRO_KIND, null);
                                    bitmap = ImageUtil.getRotatedBitmap(bitmap, imageInfo.iOrientation);
                                }
                            } else if (imageInfo.mediaType == MEDIA_TYPE_VIDEO_THUMB) {
                                Pattern p = Pattern.compile("[^0-9]+");
                                boolean result = p.matcher(imageInfo.downloadUrl).find();
                                if (!result) {
                                    bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), Integer.parseInt(imageInfo.downloadUrl), MediaStore.Video.Thumbnails.MICRO_KIND, null);
                                }
                            } else if (imageInfo.mediaType == MEDIA_TYPE_CONTACT) {
                                // The id is parsed without a digit check.
                                // openContactPhotoInputStream returns null for a contact without a
                                // photo, and that case ends with a null bitmap.
                                Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Integer.parseInt(imageInfo.downloadUrl));
                                if (uri != null) {
                                    InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
                                    bitmap = BitmapFactory.decodeStream(in);
                                }
                            } else if (imageInfo.mediaType == MEDIA_TYPE_EMOTICON) {
                                File f = new File(imageInfo.diskPath == null ? imageLoaderConfig.getDiskCachePath() : imageInfo.diskPath, imageInfo.fileName);
                                if (!f.exists() || !(imageInfo.imageView instanceof AnimationImageView)) {
                                    int result = downloadUrlToStream(this, imageInfo, imageInfo.fileName, imageInfo.downloadUrl, imageInfo.diskPath == null ? imageLoaderConfig.getDiskCachePath() : imageInfo.diskPath, imageInfo.fileName, imageInfo.loadingListener);
                                    if (1 == result) {
                                        File file = new File(imageInfo.diskPath == null ? imageLoaderConfig.getDiskCachePath() : imageInfo.diskPath, imageInfo.fileName);
                                        if (file.exists() && imageInfo.imageView instanceof AnimationImageView) {
                                            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                                        }
                                    } else {
                                        if (imageInfo.retryCount < 3) {
                                            synchronized (ImageLoader.this) {
                                                loadQueue.add(0, imageInfo);
                                            }
                                        }
                                        imageInfo.retryCount++;
                                        synchronized (lockObj) {
                                            processList.remove(imageInfo.fileName);
                                        }
                                        continue;
                                    }
                                } else {
                                    bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                                }
                            }
                        }
                        // putMemory may return an already cached bitmap in place of this one, so
                        // the returned bitmap is the one delivered.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            if (imageInfo.isCircleMask) {
                                bitmap = ImageUtil.getMaskedBitmap(context.getResources(), bitmap);
                            }
                            bitmap = putMemory(imageInfo, bitmap);

                            if (imageInfo.mediaType == MEDIA_TYPE_EMOTICON) {
                                handler.post(new AnimationImageTask(imageInfo, bitmap));
                            } else {
                                handler.post(new ImageTask(imageInfo, bitmap));
                                commitWaitMap(imageInfo.fileName, bitmap);
                            }
                        } else {
                            if (imageInfo.loadingListener != null) {
                                imageInfo.loadingListener.onLoadingBitmap(imageInfo.fileName, bitmap);
                            }
                        }
                        // Clears the in-flight mark so later requests for this file are not
                        // parked.
                        synchronized (lockObj) {
                            processList.remove(imageInfo.fileName);
                        }
                    }

                    isRunState = false;

                    // Paused workers block until notified. Otherwise both branches sleep 10 ms
                    // while holding their own monitor and then poll the queue again.
                    if (isPause) {
                        synchronized (this) {
                            wait();
                        }
                    } else if (loadQueue.size() > 0 && !isPause) {
                        synchronized (this) {
                            Thread.sleep(10);
                        }
                    } else {
                        synchronized (this) {
                            Thread.sleep(10);
                        }
                    }
                } catch (Exception e) {
                    // Any exception is logged and the loop continues; the current item is dropped
                    // without a callback.
                    Log.e("OV_TALK", e.toString(), e);
                }
            }
        }
    }

    /**
     * Runs on the handler thread and delivers a loaded bitmap only if the view still expects this
     * file name, so results for rebound or cancelled views are discarded.
     */
    private class ImageTask implements Runnable {
        Bitmap bitmap = null;
        ImageInfo imageInfo = null;

        public ImageTask(ImageInfo imageInfo, Bitmap bitmap) {
            this.bitmap = bitmap;
            this.imageInfo = imageInfo;
        }

        @Override
        public void run() {
            // The start animation runs only for bitmaps not taken from memory at worker time. The
            // listener then gets onLoadingComplete followed by onLoadingBitmap.
            if (!(TextUtils.isEmpty(imageInfo.imageView.getDownLoadName())) && imageInfo.fileName.equals(imageInfo.imageView.getDownLoadName())) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    imageInfo.imageView.setImageBitmap(bitmap);
                }

                if (!imageInfo.isCacheLoad && isStartAnimation)
                    imageInfo.imageView.startShowingAnimation();

                if (imageInfo.loadingListener != null) {
                    imageInfo.loadingListener.onLoadingComplete(imageInfo.fileName, imageInfo.imageView, imageInfo.pb, imageInfo.downloadUrl);
                    imageInfo.loadingListener.onLoadingBitmap(imageInfo.fileName, bitmap);
                }
            }
        }
    }

    /**
     * Emoticon delivery, with the same file-name check as ImageTask. It hands the bitmap to the
     * view cast to AnimationImageView and passes null to onLoadingBitmap instead of the bitmap.
     */
    private class AnimationImageTask implements Runnable {
        Bitmap bitmap = null;
        ImageInfo imageInfo = null;

        public AnimationImageTask(ImageInfo imageInfo, Bitmap bitmap) {
            this.bitmap = bitmap;
            this.imageInfo = imageInfo;
        }

        @Override
        public void run() {
            if (!(TextUtils.isEmpty(imageInfo.imageView.getDownLoadName())) && imageInfo.fileName.equals(imageInfo.imageView.getDownLoadName())) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    ((AnimationImageView) imageInfo.imageView).setAnimationImageBitmap(bitmap);
                }

                if (imageInfo.loadingListener != null) {
                    imageInfo.loadingListener.onLoadingComplete(imageInfo.fileName, imageInfo.imageView, imageInfo.pb, imageInfo.downloadUrl);
                    imageInfo.loadingListener.onLoadingBitmap(imageInfo.fileName, null);
                }
            }
        }
    }
}

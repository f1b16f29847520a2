/*
 * Holds the settings for an image cache: the FIFO queue size, the memory and disk cache sizes, the
 * disk cache directory, and the compression format and quality. Callers set any values they want,
 * then call fillEmptyValuesWithDefault to give every still-null setting a value derived from the
 * device. The boxed types let null mean "not set". Setting a disk path also creates that directory
 * on disk.
 */
package com.net.two.nine.three.tel.telink.utils.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap.CompressFormat;
import android.os.Environment;

import java.io.File;

public class ImageLoaderConfig {

    private final static int DEFAULT_QUEUE_SIZE = 8;                //Fifo默认缓存的图的数量

    private final static CompressFormat DEFAULT_COMPRESS_FORMAT = CompressFormat.JPEG;  //图的存储格式

    private final static int DEFAULT_COMPRESS_QUALITY = 100;        //图的质量

    /**
     * defaultWidth and defaultHeight are primitives that start at 0, and
     * fillEmptyValuesWithDefault never touches them.
     */
    private int defaultWidth;
    private int defaultHeight;
    private Integer queueSize;                             //Fifo内存缓存的容量
    private Integer memoryCacheSize;
    private String diskCachePath;                           //磁盘缓存的目录
    private Long diskCacheSize;

    private CompressFormat compressFormat;
    private Integer compressQuality;

    public int getDefaultWidth() {
        return defaultWidth;
    }

    public void setDefaultWidth(int defaultWidth) {
        this.defaultWidth = defaultWidth;
    }

    public int getDefaultHeight() {
        return defaultHeight;
    }

    public void setDefaultHeight(int defaultHeight) {
        this.defaultHeight = defaultHeight;
    }

    public Integer getQueueSize() {
        return queueSize;
    }

    public void setQueueSize(Integer queueSize) {
        this.queueSize = queueSize;
    }

    public Integer getMemoryCacheSize() {
        return memoryCacheSize;
    }

    public void setMemoryCacheSize(Integer memoryCacheSize) {
        this.memoryCacheSize = memoryCacheSize;
    }

    public String getDiskCachePath() {
        return diskCachePath;
    }

    public void setDiskCachePath(String diskCachePath) {
        // The directory is created if it is missing, but the result of mkdirs is not checked, so
        // the path is stored even if creation failed.
        File f = new File(diskCachePath);
        if (!f.exists()) {
            f.mkdirs();
        }
        this.diskCachePath = diskCachePath;
    }

    public Long getDiskCacheSize() {
        return diskCacheSize;
    }

    public void setDiskCacheSize(Long diskCacheSize) {
        this.diskCacheSize = diskCacheSize;
    }

    public CompressFormat getCompressFormat() {
        return compressFormat;
    }

    public void setCompressFormat(CompressFormat compressFormat) {
        this.compressFormat = compressFormat;
    }

    public Integer getCompressQuality() {
        return compressQuality;
    }

    public void setCompressQuality(Integer compressQuality) {
        this.compressQuality = compressQuality;
    }

    /**
     * Only null fields are replaced, so values set earlier are kept. Call this before reading any
     * getter that must not return null.
     */
    public void fillEmptyValuesWithDefault(Context context) throws IllegalArgumentException {
        if (getQueueSize() == null) {
            setQueueSize(DEFAULT_QUEUE_SIZE);
        }
        if (getMemoryCacheSize() == null) {
            setMemoryCacheSize(getDefaultMemoryCacheSize(context));
        }
        if (getDiskCachePath() == null) {
            setDiskCachePath(getDefaultDiskCachePath(context));
        }
        if (getDiskCacheSize() == null) {
            setDiskCacheSize(getDefaultDiskCacheSize(context));
        }
        if (getCompressFormat() == null) {
            setCompressFormat(DEFAULT_COMPRESS_FORMAT);
        }
        if (getCompressQuality() == null) {
            setCompressQuality(DEFAULT_COMPRESS_QUALITY);
        }
    }

    /**
     * 默认缓存目录
     */
    private String getDefaultDiskCachePath(Context context) {
        String cachePath;
        // External cache storage is used only when its directory exists and storage is mounted;
        // otherwise the app's internal cache directory is used.
        if (context.getExternalCacheDir() != null
                && Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            cachePath = context.getExternalCacheDir().getAbsolutePath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        // The path gets a "bitmaps" subdirectory with a trailing separator, for example
        // "<cacheDir>/bitmaps/", so callers can append file names directly.
        cachePath += File.separator + "bitmaps" + File.separator;
        File f = new File(cachePath);
        if (!f.exists()) {
            f.mkdirs();
        }
        return cachePath;
    }

    /**
     * 内存缓存大小
     */
    private int getDefaultMemoryCacheSize(Context context) {
        final ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        int memClass = activityManager.getMemoryClass();
        // The memory class is in megabytes, and the cache takes one eighth of it in bytes. For
        // example, a memory class of 64 gives 1024*1024*64/8 = 8,388,608 bytes.
        return 1024 * 1024 * memClass / 8;
    }

    /**
     * 外部存储的缓存大小
     */
    private long getDefaultDiskCacheSize(Context context) {
        final ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        int memClass = activityManager.getMemoryClass();
        // This default is one quarter of the memory class, so 64 gives 16,777,216 bytes. The
        // product is computed in int and then widened to long.
        return 1024 * 1024 * memClass / 4;
    }

}

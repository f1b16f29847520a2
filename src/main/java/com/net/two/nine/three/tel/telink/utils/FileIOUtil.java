/*
 * Static helpers for the app's local media and file storage. They query the device media store for
 * images and videos and turn each row into list items, or group images by parent folder; extract a
 * scaled JPEG thumbnail from a video; resolve a content Uri to a file path; and pick or create a
 * cache directory. The rest delete, rename and copy files and check free space and storage mount
 * state, and copyFile reports an out-of-space failure by posting a dialog through a supplied
 * Handler. Every method is static and every field is a path or suffix constant, so calls share no
 * state.
 */
package com.net.two.nine.three.tel.telink.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.MediaStore;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.info.ImageSelectItem;
import com.net.two.nine.three.tel.telink.info.MultiChoiceDirInfo;
import com.net.two.nine.three.tel.telink.info.MultiChoiceFileInfo;
import com.net.two.nine.three.tel.telink.info.MultiChoiceInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileIOUtil
{
  public static final String CACHE_PAGE = "page";
  public static final String CACHE_UPLOAD_DIR = "page_upload";
  /**
   * These four constants begin with a slash while the other directory names do not, so code that
   * joins them to a base path must account for the difference.
   */
  public static final String CACHE_PHOTO_DIR = "/photo";
  public static final String CACHE_MOVIE_DIR = "/video";
  public static final String CACHE_VOICE_DIR = "/voice";
  public static final String CACHE_TEMP_DIR = "/temp";
  public static final String CACHE_FRIEND_DIR = "friend";
  public static final String CACHE_EMOTICON_DIR = "emoticon";
  public static final String CACHE_EMOTICON_PREVIEW_DIR = "emoticon_preview";
  public static final String CACHE_GROUP_DIR = "group";
  public static final String CACHE_GROUP_TEMP_DIR = "group/temp";
  public static final String CACHE_RESERVATION_DIR = "reservation";
  public static final String CACHE_CHATROOM_BASE_DIR = "chatroom";   
    public static final String CACHE_WALKIE_BASE_DIR = "walkietalkie";
  public static final String CACHE_WRITEPROFILE_DIR = "writeprofile";
  
  public static final String TAIL_ORI = "_ori";
  public static final String TAIL_THUMB = "_thumb";
  public static final String TAIL_THUMB_STORE = "_thumb_store";
  
  /**
   * Groups every external image by the name of its parent folder, not its full path, so two
   * folders with the same name in different places merge into one entry. Files inside a group keep
   * the query's ascending path order, but the groups themselves come back in HashMap order, which
   * is unspecified.
   */
  public static List<MultiChoiceInfo> getMediaDataPath(Activity activity)
  {
    Map<String, MultiChoiceInfo> mediaMap = new HashMap<String, MultiChoiceInfo>();     
      
    String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };     
      
    // Only the ID and file path columns are fetched, sorted by path so that files from one folder
    // are added to their group in path order.
    Cursor cursor = activity.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATA+" ASC");
      
    if ((cursor != null) && (cursor.getCount() > 0))
    {
        int imageIdColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
        int pathColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

        while (cursor.moveToNext())
        {     
            int id = cursor.getInt(imageIdColumnIndex);// get Image ID       
            String filePath = cursor.getString(pathColumnIndex);// get Image Path 
            
            File f = new File(filePath);
            // The group key is only the last path component: "/a/Camera/x.jpg" and
            // "/b/Camera/y.jpg" both land in the "Camera" group.
            String dirName = f.getParentFile().getName();     
            if(!mediaMap.containsKey(dirName))
            {  
                MultiChoiceDirInfo dirInfo = new MultiChoiceDirInfo();
                MultiChoiceFileInfo fileInfo = new MultiChoiceFileInfo();
                
                fileInfo.setId(id);
                dirInfo.setName(dirName);
                
                fileInfo.setName(filePath);
                dirInfo.getFilePaths().add(fileInfo);                  
                mediaMap.put(dirName, dirInfo);
            }     
            else        
            {  
                MultiChoiceDirInfo dirInfo = (MultiChoiceDirInfo)mediaMap.get(dirName);
                MultiChoiceFileInfo fileInfo = new MultiChoiceFileInfo();
                
                fileInfo.setId(id);
                fileInfo.setName(filePath);
                dirInfo.getFilePaths().add(fileInfo); 
            }      
        }     
    }
      
    // An empty or null cursor yields an empty list, never null.
    return new ArrayList<MultiChoiceInfo>(mediaMap.values());      
  }
  
  /**
   * Lists every external image, newest first by DATE_ADDED, as ImageSelectItem entries carrying
   * media ID, path, orientation and bucket (folder) name.
   */
  public static ArrayList<ImageSelectItem> getImagePath(Activity activity)     
  {
    ArrayList<ImageSelectItem> mediaList = new ArrayList<ImageSelectItem>();
    
    String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA , MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};     
    Cursor cursor = activity.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
      
    if ((cursor != null) && (cursor.getCount() > 0))
    {
        int imageIdColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
        int pathColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        int imageOrientation = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
        int folder = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

        while (cursor.moveToNext())
        {     
            int id = cursor.getInt(imageIdColumnIndex);// get Image ID       
            String filePath = cursor.getString(pathColumnIndex);// get Image Path         
            int orien = cursor.getInt(imageOrientation);
            String folderName = cursor.getString(folder);
            
            ImageSelectItem item = new ImageSelectItem();
            // iType is set to 1 for every item built here and in the video readers; iMediaType is
            // left at its default for images and set to 1 only for videos.
            item.iType = 1;
            item.iMediaId = id;
            item.strPath = filePath;
            item.iOrien = orien;
            item.strFolderName = folderName;
            
            mediaList.add(item);
        }     
    }
        
    return mediaList;  
  }
  
  /**
   * Same mapping as the Activity overload, but reads a cursor the caller supplies and owns. The
   * cursor must contain the ID, DATA, ORIENTATION and BUCKET_DISPLAY_NAME columns, and it is
   * neither reset nor closed here.
   */
  public static ArrayList<ImageSelectItem> getImagePath(Cursor cursor)     
  {
    ArrayList<ImageSelectItem> mediaList = new ArrayList<ImageSelectItem>();
      
    if ((cursor != null) && (cursor.getCount() > 0))
    {
        int imageIdColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
        int pathColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        int imageOrientation = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
        int folder = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

        // moveToNext starts from the cursor's current position, so rows before it are skipped if
        // the caller has already moved the cursor.
        while (cursor.moveToNext())
        {     
            int id = cursor.getInt(imageIdColumnIndex);// get Image ID       
            String filePath = cursor.getString(pathColumnIndex);// get Image Path         
            int orien = cursor.getInt(imageOrientation);
            String folderName = cursor.getString(folder);
            
            ImageSelectItem item = new ImageSelectItem();
            item.iType = 1;
            item.iMediaId = id;
            item.strPath = filePath;
            item.iOrien = orien;
            item.strFolderName = folderName;
            
            mediaList.add(item);
        }     
    }
        
    return mediaList;  
  }
  
  // 로컬의 모든 비디오를 리턴함
  public static ArrayList<ImageSelectItem> getVideoPath(Activity activity)     
  {
    // Videos are read the same way as images, newest first, but without an orientation column, so
    // iOrien keeps its default.
    ArrayList<ImageSelectItem> mediaList = new ArrayList<ImageSelectItem>();
    
    String[] projection = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME};  
    
    Cursor cursor = activity.managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC"); 
    
    if ((cursor != null) && (cursor.getCount() > 0))     
    {     
        int imageIdColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);     
        int pathColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);   
        int folder = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
        
        while (cursor.moveToNext())     
        {     
            int id = cursor.getInt(imageIdColumnIndex);// get Image ID        
            String filePath = cursor.getString(pathColumnIndex);// get Image Path          
            String folderName = cursor.getString(folder);
            
            ImageSelectItem item = new ImageSelectItem();
            item.iType = 1;
            item.iMediaType = 1;
            item.iMediaId = id;
            item.strPath = filePath;
            item.strFolderName = folderName;
            
            mediaList.add(item);
        }     
    }
        
    return mediaList;  
  }
  
  /**
   * Cursor-owned variant of the video reader; the caller supplies the query with ID, DATA and
   * BUCKET_DISPLAY_NAME columns and remains responsible for closing it.
   */
  public static ArrayList<ImageSelectItem> getVideoPath(Cursor cursor)     
  {
    ArrayList<ImageSelectItem> mediaList = new ArrayList<ImageSelectItem>();  
    
    if ((cursor != null) && (cursor.getCount() > 0))     
    {     
        int imageIdColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);     
        int pathColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);   
        int folder = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
        
        while (cursor.moveToNext())     
        {     
            int id = cursor.getInt(imageIdColumnIndex);// get Image ID        
            String filePath = cursor.getString(pathColumnIndex);// get Image Path          
            String folderName = cursor.getString(folder);
            
            ImageSelectItem item = new ImageSelectItem();
            item.iType = 1;
            item.iMediaType = 1;
            item.iMediaId = id;
            item.strPath = filePath;
            item.strFolderName = folderName;
            
            mediaList.add(item);
        }     
    }
        
    return mediaList;  
  }
  
  /**
   * Extracts a full-screen frame from the video at inPath, shrinks it so its longer side is at
   * most 400 pixels, and writes it to outPath as a JPEG at quality 95. It returns false when any
   * step throws, including when no frame can be extracted and the bitmap is null.
   */
  public static boolean videoThumbToFile(String inPath, String outPath)     
  {
    boolean ret = true;
    int THUMB_NAIL_MAX_WIDTH  = 400;
    int THUMB_NAIL_MAX_HEIGHT = 400;
    
    Bitmap bMap = null;
    Bitmap thumbNail = null;
    
    try
    {
      bMap = ThumbnailUtils.createVideoThumbnail(inPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
      
      int width = bMap.getWidth();
      int height = bMap.getHeight();
      int scaleWidth = 0;
      int scaleHeight = 0;
      
      if (width > THUMB_NAIL_MAX_WIDTH) {
        scaleWidth = width / THUMB_NAIL_MAX_WIDTH + 1;
      } 
      
      if (height > THUMB_NAIL_MAX_HEIGHT) {
        scaleHeight = height / THUMB_NAIL_MAX_HEIGHT + 1;
      } 
      
      int scale;
      
      if (scaleWidth > scaleHeight)
      {
        scale = scaleWidth;
      } 
      else
      {
        if (scaleWidth == scaleHeight)
        {
          scale = scaleWidth;
        } 
        else
        {
          scale = scaleHeight;
        } 
      } 
      
      boolean isLandScape = false;
      
      if (width > height) {
        isLandScape = true;
      } 
      
      // The longer side drives the resize and the aspect ratio is kept: a 1920x1080 frame becomes
      // 400 x (400*1080/1920) = 400x225, and a 720x1280 frame becomes (400*720/1280) x 400 =
      // 225x400. A frame already within 400 on its longer side is written unchanged.
      if (isLandScape)
      {
        if (width > THUMB_NAIL_MAX_WIDTH)
        {
          thumbNail = Bitmap.createScaledBitmap(bMap, THUMB_NAIL_MAX_WIDTH, THUMB_NAIL_MAX_WIDTH * height / width, true);
        } 
        else
        {
          thumbNail = bMap;
        } 
      } 
      else
      {
        if (height > THUMB_NAIL_MAX_HEIGHT)
        {
          thumbNail = Bitmap.createScaledBitmap(bMap, THUMB_NAIL_MAX_HEIGHT * width / height, THUMB_NAIL_MAX_HEIGHT, true);
        } 
        else
        {
          thumbNail = bMap;
        } 
      } 
      
      // The stream is closed only on the success path; an exception during compress skips this
      // close.
      FileOutputStream fos = new FileOutputStream(new File(outPath));     
      thumbNail.compress(Bitmap.CompressFormat.JPEG, 95, fos);          
      fos.close();    
    }
    catch (Exception e)   
    {   
      Log.e("OV_TALK", e.toString(), e);      
      ret = false;
    }  
    finally 
    {
      // Both bitmaps are recycled whether or not writing succeeded, releasing their pixel memory.
      if (thumbNail != null) {
        thumbNail.recycle();
      } 
      
      if (bMap != null) {
        bMap.recycle();
      } 
    } 
    
    return ret;     
  }
  
  /**
   * Resolves a content Uri to a filesystem path by reading the DATA column of its first row; it
   * returns null when the resolver returns no cursor.
   */
  public static String getFilePathFromContentUri(Uri selectedVideoUri, ContentResolver contentResolver) {     
      String filePath = null;

      String[] filePathColumn = {MediaStore.MediaColumns.DATA};

      Cursor cursor = contentResolver.query(selectedVideoUri,filePathColumn, null, null, null);

      if (cursor == null) {
          return null;
      }
   
      // Returns null when the query has no rows or no DATA column.
      try {
          if (cursor.moveToFirst()) {
              int columnIndex = cursor.getColumnIndex(filePathColumn[0]);    
              if (columnIndex >= 0) {
                  filePath = cursor.getString(columnIndex);
              }
          }
      } finally {
          cursor.close();
      }
      return filePath;
  }

  /**
   * Returns an absolute directory path ending in a separator, creating the directory if needed.
   * The external cache is used when it exists and storage is mounted; otherwise the internal cache
   * is used. The trailing separator lets callers append a file name directly.
   */
  public static String getDefaultDiskCachePath(Context context, String lastDirPath) {     
      String cachePath;     
      
      if ((context.getExternalCacheDir() != null) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {     
          cachePath = context.getExternalCacheDir().getAbsolutePath();     
      } 
      else {     
          cachePath = context.getCacheDir().getPath();     
      }     
      
      // Example: with an internal cache of "/data/x/cache" and lastDirPath "page", the result is
      // "/data/x/cache/page/".
      final String strPath = cachePath + File.separator + lastDirPath + File.separator;
      
      File fCachePath = new File(strPath);
      
      if(fCachePath.exists() == false) {
        fCachePath.mkdirs();
      }
      
      return strPath;     
  } 
  
  /**
   * Deletes the direct children of a directory without descending into it; a child that is a
   * non-empty directory will not be removed by File.delete.
   */
  public static void removeDirFiles(String strPath)
  {
    File dir = new File(strPath);
    String[] children;
    File f;
    
    children = dir.list();
    
    if (children != null)
    {
      for (int i=0; i<children.length; i++)  
      {
        String filename = children[i];  
        
        // The child name is appended straight to strPath, so strPath must end with a separator, as
        // paths from getDefaultDiskCachePath do.
        f = new File(strPath + filename);
        
        if (f.exists()) {
          f.delete();
        } 
      } 
    } 
  }
  
  public static void deleteFile(String filePath)
  {
    File f = new File (filePath);
    
    if(f.exists()) {
        f.delete();
    }
  }
  
  public static void deleteFile(String dir, String fileName)
  {
    File f = new File(dir, fileName);
    
    if (f.exists()) {
        f.delete();
    }
  }
  
  /**
   * Moves sourcePath to targetPath, replacing an existing target.
   */
  public static void renameFile(String sourcePath, String targetPath)
  {
    File oldf = new File(sourcePath);
    File newf = new File(targetPath);    
    
    // The existing target is deleted first because renameTo may fail when the destination already
    // exists.
    if (newf.exists())
      newf.delete();
    
    oldf.renameTo(newf);
  }
  
  public static void renameFile(String oldDir, String oldFile, String renameDir, String renameFileName)
  {
    File oldf = new File(oldDir, oldFile);
    File newf = new File(renameDir, renameFileName);
    
    if(newf.exists())
        newf.delete();
    
    oldf.renameTo(newf);
  }
  
  /**
   * Exceptions raised while building the File objects, such as a null path, are turned into a
   * false result.
   */
  public static boolean copyFile(String src, String dst, Handler handler, final Context context) 
  {
    try
      {
        return copyFile(new File(src), new File(dst), handler, context);
      }
      catch (Exception e)
      {
        return false;
      }
  }
  
  /**
   * Copies src to dst through a 1024-byte buffer and returns true only if every read and write
   * succeeded. dst is created or truncated by FileOutputStream.
   */
  public static boolean copyFile(File src, File dst, Handler handler, final Context context)   
  {   
    boolean result = true;
    
    InputStream inputStream = null;   
    OutputStream out = null;   
    try  
    {   
      inputStream = new FileInputStream(src);   
      out = new FileOutputStream(dst);   
      
      byte[] buf = new byte[1024];   
      int len; 
      
      // The loop ends when read returns -1 at end of file; a non-empty buffer never yields 0.
      while ((len = inputStream.read(buf)) > 0) { 
        out.write(buf, 0, len); 
      }
    } 
    catch (Exception e) 
    { 
      Log.e("OV_TALK", e.toString(), e);  
      
      // Only an out-of-space failure gets a user-visible dialog; other failures are just logged
      // and return false.
      if (checkSdCardWriteException(e) == true)
      {  
        if (handler != null)
        {  
          // Posting through the handler runs the dialog on the handler's thread, so copyFile can
          // run on a worker thread. With a null handler no dialog is shown.
          handler.post(new Runnable()
        {
          public void run()
          {
            LayoutUtil.showDefaultDialog(context, context.getString(R.string.exception_not_enough_storage), context.getString(R.string.cm_ok_btn), null, false, null, null);  
          }
        });
        } 
      } 
      
      result = false;
    } 
    finally
    {
      try
      {
        if (inputStream != null) {
          inputStream.close();
        } 
        
        if (out != null) {
          out.close();
        } 
      }       
      catch (Exception e) 
      {       
      }
    }
    
    return result;
  } 
  
  /**
   * Does the same as removeDirFiles but also swallows any exception; strPath must likewise end
   * with a separator.
   */
  public static void removeFiles(String strPath)
  {
    try
    {
      File dir = new File(strPath);
      String[] children;
      File f;
      
      children = dir.list();
      
      if (children != null)
      {
        for (int i = 0; i < children.length; i++)
        {
          String filename = children[i];
          f = new File(strPath + filename);
          
          if (f.exists()) {
            f.delete();
          }   
        } 
      }  
    } 
    catch (Exception e) 
    {   
    }   
  } 
  
  /**
   * Recursively deletes a directory tree, then the directory itself. Any exception is swallowed,
   * which stops the walk at that point.
   */
  public static void removeDirs(String strPath)
  {
    try
    {
      File oDir = new File(strPath);
      
      if (oDir.exists() == true)
      {
        File[] allFiles = oDir.listFiles();
        int i;
        File f;
        
        for (i=0; i<allFiles.length; i++)
        {
          f = allFiles[i];
          
          // Subdirectories are emptied before the delete below, because File.delete cannot remove
          // a non-empty directory.
          if ((f.exists() == true) && (f.isDirectory() == true)) {
            removeDirs(f.getAbsolutePath());
          } 
          
          if (f.exists() == true) {
            f.delete();
          } 
        } 
      }  
      
      // Reached even when the directory did not exist, in which case delete simply does nothing.
      oDir.delete();
    }
    catch (Exception e)
    {
    }
  } 
  
  /**
   * Returns true only when the exception message matches one of two no-space-left texts; a null
   * exception or message yields false.
   */
  public static boolean checkSdCardWriteException(final Exception e)
  {
    boolean result = false;
    
    if ((e != null) && (e.getMessage() != null))
    {
      Log.e("FILE", e.toString(), e);
      // The first text is compared ignoring case and the second exactly.
      if ((e.getMessage().equalsIgnoreCase("write failed: ENOSPC (No space left on device)") == true) || (e.getMessage().equals("No space left on device"))) {
        result = true;
      }
    }  
    
    return result;
  }
  
  /**
   * Returns true when the data partition has strictly more free bytes than writeFileSize.
   */
  public static boolean checkInternalStorage(final long writeFileSize)
  {
    boolean result = false;
    
    File path = Environment.getDataDirectory();
      StatFs stat = new StatFs(path.getPath());
      long blockSize = stat.getBlockSize();
      long availableBlocks = stat.getAvailableBlocks();  
    // Example: 4096-byte blocks with 1000 available give 4,096,000 bytes; a request of exactly
    // 4,096,000 leaves 0, so the result is false.
    long storageSize = blockSize * availableBlocks;
    
    if (storageSize - writeFileSize > 0) {
      result = true;
    } 
    
    return result;
  }
  
  /**
   * Applies the same strict free-byte test to external storage, but returns false without
   * measuring unless that storage is mounted writable.
   */
  public static boolean checkExternalStorage(final long writeFileSize)
  {
    boolean result = false;
    
    if (isStorage(true) == true)
    {
      File path = Environment.getExternalStorageDirectory();
      StatFs stat = new StatFs(path.getPath());
      long blockSize = stat.getBlockSize();
      long availableBlocks = stat.getAvailableBlocks();
      long storageSize = blockSize * availableBlocks;
      
    if (storageSize - writeFileSize > 0) {
      result = true;
    } 
    } 
    
    return result;
  }
  
  public static boolean isStorage(boolean requireWriteAccess)
  {
    String state = Environment.getExternalStorageState();
    
    // A read-write mount always passes; a read-only mount passes only when the caller does not
    // need write access.
    if (Environment.MEDIA_MOUNTED.equals(state)) {
        return true;
    } 
    else if (!requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
        return true;
    } 
    else {
        return false;
    }
  } 
  
  // 20mb 이상일 경우 체크
  public static boolean checkMovieSize(String moviePath) 
  {
    boolean isOver = false;
    File mFile = new File(moviePath);
    // The limit is 20 * 1024 * 1024 = 20,971,520 bytes; a file of exactly that size is not over.
    long maxFileSize = 20 * 1024 * 1024;
 
    // A missing file also has length 0, so it, like an empty file, is reported as not over the
    // limit.
    if(mFile.length() != 0)   
    {   
      if(mFile.length() > maxFileSize)   
      {   
        isOver = true;
      }   
    }  
    
    return isOver;
  } 
}

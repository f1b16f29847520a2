/*
 * Downloads a list of emoticon images one at a time in list order, chaining each next download
 * from the callback of the previous one. For each item it fetches a thumbnail to "<id>_thumb",
 * then the full file to "<id>", both in the "emoticon" disk-cache folder. Only one
 * TalkHttpDownloadTask is live at a time, held in emoDownTask. startEmoticonDownLoad must be
 * called to begin. Progress, completion, failure and cancel are passed to an EmoticonDownListener
 * as the tab id plus the item's list index.
 */
package com.net.two.nine.three.tel.telink.utils.view.emoticon;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.net.two.nine.three.tel.telink.db.renewal.EmoticonItemInfo;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.socket.TalkHttpDownloadTask;

import java.util.List;

public class EmoticonDownLoadWrapper {

    /**
     * Callbacks receive the tab id given to the constructor and the item's index in the item list;
     * they fire only for the full file stage, not the thumbnail, except that a cancel is reported
     * at either stage.
     */
    public interface EmoticonDownListener {
        void onEmoDownProgress(String tabId, int index, int pro, int max);

        void onEmoDownComplete(String tabId, int index);

        void onEmoDownCancel(String tabId, int index);

        void onEmoDownFail(String tabId, int index);
    }

    private Context mContext = null;
    private TalkHttpDownloadTask emoDownTask = null;
    private String downTabId = null;
    private List<EmoticonItemInfo> emoItems = null;
    private EmoticonDownListener emoListener = null;
    /**
     * Passed as the first argument of ImageUtil.getDownLoadURL for both stages.
     */
    private String downTarget = "7";
    /**
     * Read from the "COMMON" preferences in the constructor and passed with every URL request.
     */
    private String strSelectedLanguage = "";

    // Each item is fetched as a thumbnail first, then the original, then the next item follows.
    private TalkHttpDownloadTask.DownloadListener downloadListener = new TalkHttpDownloadTask.DownloadListener() {
        @Override
        public void onDownLoadProgress(Object key, String outPath, int pro,
                                       int max) {
            // The key is the Integer list index handed to the task when it was created, so the
            // cast cannot fail for tasks built here.
            int listIndex = (Integer) key;
            // Thumbnail progress is filtered out, so pro and max describe only the full file.
            if (emoListener != null && !outPath.endsWith("_thumb")) {
                emoListener.onEmoDownProgress(downTabId, listIndex, pro, max);
            }
        }

        @Override
        public void onDownLoadFail(Object key, String urlString,
                                   String outPath, View view, ProgressBar pb) {
            int listIndex = (Integer) key;
            if (emoListener != null) {
                // A failed thumbnail is not reported; the chain moves straight on to the full file
                // (type "0") for the same index.
                if (outPath.endsWith("_thumb")) {
                    String emoticonId = emoItems.get(listIndex).getEmoId();
                    String oriPath = FileIOUtil.getDefaultDiskCachePath(
                            mContext, "emoticon")
                            + emoticonId;
                    String downUrl = ImageUtil.getDownLoadURL(mContext,
                            downTarget, emoticonId, "0", strSelectedLanguage);
                    emoDownTask = new TalkHttpDownloadTask(
                            mContext, listIndex, downUrl, oriPath, null, null,
                            downloadListener);
                    emoDownTask.executeTask();
                } else {
                    // A failed full file is reported and no further download is started, so later
                    // items stay undownloaded.
                    emoListener.onEmoDownFail(downTabId, listIndex);
                }
            }
        }

        @Override
        public void onDownLoadComplete(Object key, String urlString,
                                       String outPath, View view, ProgressBar pb) {
            int listIndex = (Integer) key;
            // Thumbnail done: fetch the full file for the same index with no completion callback
            // yet.
            if (outPath.endsWith("_thumb")) {
                String emoticonId = emoItems.get(listIndex).getEmoId();
                String oriPath = FileIOUtil.getDefaultDiskCachePath(mContext,
                        "emoticon")
                        + emoticonId;
                String downUrl = ImageUtil.getDownLoadURL(mContext, downTarget,
                        emoticonId, "0", strSelectedLanguage);
                emoDownTask = new TalkHttpDownloadTask(mContext, listIndex,
                        downUrl, oriPath, null, null, downloadListener);
                emoDownTask.executeTask();
            } else {
                if (emoListener != null) {
                    emoListener.onEmoDownComplete(downTabId, listIndex);
                }
                // With three items, finishing index 2 gives 3, which is not below size 3, so the
                // chain ends; there is no separate all-done callback.
                listIndex += 1;
                if (listIndex < emoItems.size()) {
                    String emoticonId = emoItems.get(listIndex).getEmoId();
                    String thumbPath = FileIOUtil.getDefaultDiskCachePath(
                            mContext, "emoticon")
                            + emoticonId + "_thumb";
                    String downUrl = ImageUtil.getDownLoadURL(mContext,
                            downTarget, emoticonId, "1", strSelectedLanguage);
                    emoDownTask = new TalkHttpDownloadTask(mContext,
                            listIndex, downUrl, thumbPath, null, null,
                            downloadListener);
                    emoDownTask.executeTask();
                }
            }
        }

        @Override
        public void onDownLoadCancel(Object key, String urlString,
                                     String outPath, View view, ProgressBar pb) {
            int listIndex = (Integer) key;
            if (emoListener != null) {
                emoListener.onEmoDownCancel(downTabId, listIndex);
            }
        }
    };

    public EmoticonDownLoadWrapper(Context context, String tabId,
                                   List<EmoticonItemInfo> items, EmoticonDownListener listener) {
        mContext = context;
        downTabId = tabId;
        emoItems = items;
        emoListener = listener;
        // Falls back to "LT0001" when no language has been stored.
        strSelectedLanguage = context.getSharedPreferences("COMMON", Context.MODE_PRIVATE)
                .getString("LANGUAGE", "LT0001");
    }

    /**
     * A null or empty list, or a null context, starts nothing and produces no callback.
     */
    public void startEmoticonDownLoad() {
        if (mContext != null && emoItems != null && emoItems.size() > 0) {
            String emoticonId = emoItems.get(0).getEmoId();
            String thumbPath = FileIOUtil.getDefaultDiskCachePath(mContext,
                    "emoticon") + emoticonId + "_thumb";
            String downUrl = ImageUtil.getDownLoadURL(mContext, downTarget,
                    emoticonId, "1", strSelectedLanguage);
            emoDownTask = new TalkHttpDownloadTask(mContext, 0, downUrl, thumbPath, null, null, downloadListener);
            emoDownTask.executeTask();
        }
    }

    /**
     * Each stage replaces emoDownTask, so this cancels whichever stage is running; before start it
     * does nothing.
     */
    public void cancelEmoticonDownLoad() {
        if (emoDownTask != null) {
            emoDownTask.cancelDownLoad();
        }
    }
}

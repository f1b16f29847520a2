package com.net.two.nine.three.tel.telink;

import android.app.Application;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.net.two.nine.three.tel.telink.db.global.GlobalSQLiteExecute;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.info.MessageMediaInfo;
import com.net.two.nine.three.tel.telink.utils.CountryUtil;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.RelationMap;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoaderConfig;
import com.net.two.nine.three.tel.telink.utils.socket.chat.ChatDisconnectMsgSocket;
import com.net.two.nine.three.tel.telink.utils.view.emoticon.EmoticonResource;

import java.util.ArrayList;

import net.brinenor.tracking.android.Nex8Tracker;

/**
 * Holds what the screens and TalkService share: the databases, the relation map, the country
 * tables, the image loaders, the emoticons and the chat sender used while the chat link is down.
 */
public class CalviviaTalkApplication extends Application
{
	// Result URI handed back by ISPresult.
	public Uri m_uriResult = null;
	// Media list handed from startMediaGalleryActivity to MediaGalleryActivity.
	public ArrayList<MessageMediaInfo> globalMediaList = null;

	private RelationMap relationMap = null;
	private PlayOTOSQLiteExecute playotoSql = null;
	private GlobalSQLiteExecute globalSql = null;
	private CountryUtil cUtil = null;
	private ImageLoader bigImageLoader = null;
	private ImageLoader userThumbLoader = null;
	private ImageLoader emoticonImageLoader = null;
	private EmoticonResource emoticonResource = null;
	private ChatDisconnectMsgSocket chatDisconnectMsgSocket = null;
	private Nex8Tracker tracker = null;

	@Override
	public void onCreate()
	{
		super.onCreate();

		relationMap = new RelationMap();
		// The map is made first because the database readers fill it.
		playotoSql = new PlayOTOSQLiteExecute(this, relationMap);
		// Loads the stored friends and groups into the shared map.
		playotoSql.getExecuteFRelation().setFRelationInfoMap(relationMap);
		playotoSql.getExecuteGRelation().setGRelationInfoMap(relationMap);
		globalSql = new GlobalSQLiteExecute(this);
		cUtil = new CountryUtil(this, globalSql);

		// Sizes are read once at start-up, in the orientation of that moment.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int displayWidth = metrics.widthPixels;
		int displayHeight = metrics.heightPixels;

		ImageLoaderConfig bigConfig = new ImageLoaderConfig();
		// Full-size images decode to screen size; thumbnails and emoticons to a square a quarter
		// of the width, e.g. 270 x 270 on a 1080-wide screen.
		bigConfig.setDefaultWidth(displayWidth);
		bigConfig.setDefaultHeight(displayHeight);
		bigConfig.setDiskCachePath(FileIOUtil.getDefaultDiskCachePath(this, "chatroom"));
		bigConfig.setQueueSize(2);
		bigImageLoader = new ImageLoader();
		bigImageLoader.setMaxCache(4);
		bigImageLoader.init(this, bigConfig);

		ImageLoaderConfig thumbConfig = new ImageLoaderConfig();
		thumbConfig.setDefaultWidth(displayWidth / 4);
		thumbConfig.setDefaultHeight(displayWidth / 4);
		thumbConfig.setDiskCachePath(FileIOUtil.getDefaultDiskCachePath(this, "friend"));
		thumbConfig.setQueueSize(30);
		userThumbLoader = new ImageLoader();
		userThumbLoader.init(this, thumbConfig);

		ImageLoaderConfig emoticonConfig = new ImageLoaderConfig();
		emoticonConfig.setDefaultWidth(displayWidth / 4);
		emoticonConfig.setDefaultHeight(displayWidth / 4);
		emoticonConfig.setDiskCachePath(FileIOUtil.getDefaultDiskCachePath(this, "emoticon"));
		emoticonConfig.setQueueSize(30);
		emoticonImageLoader = new ImageLoader();
		emoticonImageLoader.init(this, emoticonConfig);

		// Every tab is given: the emoticon views themselves show only the favorite ones.
		emoticonResource = new EmoticonResource(this, playotoSql.getExecuteEmoticon().getEmoticonHistoryItems(),
				playotoSql.getExecuteEmoticon().getEmoticons(false), emoticonImageLoader, playotoSql);

		tracker = Nex8Tracker.getInstance(this);
	}

	public PlayOTOSQLiteExecute getPlayotoSql()
	{
		return playotoSql;
	}

	public GlobalSQLiteExecute getGlobalSql()
	{
		return globalSql;
	}

	public CountryUtil getcUtil()
	{
		return cUtil;
	}

	/**
	 * Refills the country tables in the current language. The same object is kept, so the
	 * references the screens hold stay valid.
	 */
	public void reSetcUtil()
	{
		// Cleared first, so no entries from the old language remain.
		cUtil.clearInfo();
		cUtil.reSetInfo();
	}

	public RelationMap getRelationMap()
	{
		return relationMap;
	}

	public ImageLoader getBigImageLoader()
	{
		return bigImageLoader;
	}

	public ImageLoader getUserThumbLoader()
	{
		return userThumbLoader;
	}

	public EmoticonResource getEmoticonResource()
	{
		return emoticonResource;
	}

	/**
	 * Reloads the tabs and the history from the database after tabs were bought, removed or
	 * reordered.
	 */
	public void resetEmoticons()
	{
		emoticonResource.initEmoticons(playotoSql.getExecuteEmoticon().getEmoticonHistoryItems(),
				playotoSql.getExecuteEmoticon().getEmoticons(false));
	}

	/**
	 * Records a sent emoticon as the newest history entry and rebuilds the history page.
	 */
	public void setEmoticonHistory(String emoId)
	{
		// Written to the database first, then read back, so the history page matches what is
		// stored.
		playotoSql.getExecuteEmoticon().commintEmoHistoryInfo(true, emoId);
		emoticonResource.setHistoryItem(playotoSql.getExecuteEmoticon().getEmoticonHistoryItems());
	}

	/**
	 * Made on first use: its constructor starts the sending thread.
	 */
	public synchronized ChatDisconnectMsgSocket getChatDisconnectMsgSocket()
	{
		// Synchronized so that concurrent first calls build only one sender.
		if(chatDisconnectMsgSocket == null)
			chatDisconnectMsgSocket = new ChatDisconnectMsgSocket(this, playotoSql);
		return chatDisconnectMsgSocket;
	}

	public Nex8Tracker getTracker()
	{
		return tracker;
	}
}

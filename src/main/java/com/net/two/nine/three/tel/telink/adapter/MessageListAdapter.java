/*
 * Binds chat messages to ListView rows: a centred row for some message types and a left or right
 * bubble for the rest, with voice, image or video, notice or emoticon text inside the bubble.
 * getView does the binding. It reuses one MessageViewHolder per row, links holder and message both
 * ways, and reads state set through setters such as myId, masterId, isGroup and the room id that
 * derives msgPath. Voice playback keeps a current message and a FIFO queue under one write lock,
 * and setRemainAudioTime updates the playing row through the message's holder. Action emoticon
 * animations are stopped five seconds after they start by a Handler.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.EmoticonItemInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;
import com.net.two.nine.three.tel.telink.fragment.activity.chatroom.MessageStateUtil;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.TimeManager;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoadingListener;
import com.net.two.nine.three.tel.telink.utils.view.AnimationImageView;
import com.net.two.nine.three.tel.telink.utils.view.emoticon.EmoticonResource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The message list passed to the constructor is stored by reference, not copied, so a caller that
 * adds or removes items must call notifyDataSetChanged on the UI thread for the ListView to
 * redraw.
 */
public class MessageListAdapter extends BaseAdapter {
    /**
     * Used only for the thumbnails of types 5, 15 and 3, always with msgPath as the folder
     * argument.
     */
    private ImageLoader msgImageLoader;
    /**
     * Used for other senders' profile pictures and for action emoticon images; the profile picture
     * block in getView is skipped entirely when this is null.
     */
    private ImageLoader imageLoader;
    private ImageLoadingListener imageLoadingListener;

    private View.OnClickListener onClick;
    private View.OnLongClickListener onLongClick;
    private View.OnLongClickListener onActionEmoLongClick;
    private LayoutInflater inflater;
    /**
     * Compared with each message's sender id to decide whether a bubble is drawn on the right with
     * send state, or on the left with nickname and profile picture; it stays empty until setMyId
     * is called.
     */
    private String myId = "";
    private String roomId = "";
    private String masterId = "";
    private String strLocale = "";
    public int imageThumbSize = 0;
    private List<MsgInfo> items;
    /**
     * Only the write lock of this pair is used, so every guarded section is exclusive; it guards
     * playMessageQueue and the swap of playMessageInfo.
     */
    private ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    private Lock writeLock = readWriteLock.writeLock();

    /**
     * The voice message being loaded or played; getView compares it by identity (==), so the same
     * MsgInfo object the list holds must be passed in, not an equal copy.
     */
    private MsgInfo playMessageInfo = null;
    /**
     * FIFO of voice messages: addNextPlayMessageInfo appends at the end and getNextPlayMessageInfo
     * removes from the front.
     */
    private List<MsgInfo> playMessageQueue = new ArrayList<MsgInfo>();
    /**
     * A value of 1 makes getView show the read count on other people's bubbles; any other value
     * shows a single space there. Defaults to 1.
     */
    private int isGroup = 1;
    private EmoticonResource emoticonResource = null;
    /**
     * Created on the thread that constructs the adapter; the delayed stop of each action emoticon
     * animation runs on it.
     */
    private Handler aniHandler = new Handler();
    private Context context;
    private int layoutId;
    private String strSelectedLanguage = "";
    private float iMsgFontSize;
    private int textMsgBoxPadding; // 기본적은 텍스트 패딩 값
    private int textMsgNoticePadding; //상단  notice가 추가될 경우 패딩 값
    /**
     * Padding on the side of the bubble that carries its arrow: the right side for own messages
     * and the left side for others'.
     */
    private int textMsgBoxArrow;
    /**
     * The starting values 25 and 40 are always replaced in the constructor by dimension resources,
     * so getView never sees them.
     */
    private int mediaMsgBoxPadding = 25;
    private int mediaMsgBoxArrow = 40;
    private MessageStateUtil messageStateUtil = null;

    /**
     * Stores the listeners and loaders, then reads the language and font size preferences and
     * converts the padding dimensions to pixels once, so getView does no resource lookups for
     * these values. The listView argument is not kept.
     */
    public MessageListAdapter(Context context, int layoutId, ArrayList<MsgInfo> items,
                              ListView listView, ImageLoader imageLoader,
                              ImageLoader msgImageLoader, View.OnClickListener onClick,
                              EmoticonResource emoticonResource, View.OnLongClickListener onLongClick,
                              View.OnLongClickListener onActionEmoLongClick,
                              MessageStateUtil util) {
        this.emoticonResource = emoticonResource;
        this.onActionEmoLongClick = onActionEmoLongClick;
        this.onLongClick = onLongClick;
        this.onClick = onClick;
        this.layoutId = layoutId;
        this.items = items;
        this.imageLoader = imageLoader;
        this.msgImageLoader = msgImageLoader;
        this.context = context;
        this.messageStateUtil = util;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The language code from the "COMMON" preferences is used for the emoticon download URL,
        // and TimeManager turns it into the locale string that formats every message time.
        SharedPreferences sp = context.getSharedPreferences("COMMON", Context.MODE_PRIVATE);
        this.strSelectedLanguage = sp.getString("LANGUAGE", "LT0001");
        strLocale = TimeManager.setLocaleString(strSelectedLanguage);

        SharedPreferences spf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
        int iFontSizeMode = 0;
        // Font size mode from the "TALK" preferences, 1 when unset, which getTextSize maps to the
        // normal chat font dimension.
        iFontSizeMode = spf.getInt("FONT_SIZE", 1);
        iMsgFontSize = getTextSize(iFontSizeMode);

        // getDimensionPixelSize rounds each dimension to whole pixels, which setPadding needs as
        // ints.
        textMsgBoxPadding = context.getResources().getDimensionPixelSize(R.dimen.common_3);
        textMsgNoticePadding = context.getResources().getDimensionPixelSize(R.dimen.common_6);
        textMsgBoxArrow = context.getResources().getDimensionPixelSize(R.dimen.common_10);
        mediaMsgBoxPadding = context.getResources().getDimensionPixelSize(R.dimen.message_media_padding);
        mediaMsgBoxArrow = context.getResources().getDimensionPixelSize(R.dimen.message_media_padding_arrow);

    }

    /**
     * Changes the font size at runtime; notifyDataSetChanged rebinds the visible rows so getView
     * applies the new pixel size to each tvTextContent.
     */
    public void setTextSize(int iFontSizeMode) {
        iMsgFontSize = getTextSize(iFontSizeMode);
        notifyDataSetChanged();
    }

    /**
     * Maps modes 0 to 3 to the small, normal, large and extra large chat font dimensions in pixels
     * from getDimension; getView applies the value with COMPLEX_UNIT_PX so no second density
     * scaling happens.
     */
    private float getTextSize(int iFontSizeMode) {
        float fTextSize = iFontSizeMode;

        switch (iFontSizeMode) {
            case 0:
                return context.getResources().getDimension(R.dimen.chat_msg_font_size_small);
            case 1:
                return context.getResources().getDimension(R.dimen.chat_msg_font_size_normal);
            case 2:
                return context.getResources().getDimension(R.dimen.chat_msg_font_size_large);
            case 3:
                return context.getResources().getDimension(R.dimen.chat_msg_font_size_extra_large);
            default:
                return fTextSize;
        }
    }

    /**
     * Builds an absolute path in this room's folder under the disk cache and creates missing
     * parent folders first, but not the file itself. The file name is appended directly to the
     * returned cache path. roomId is read here, so setChatRoomId should be called before this.
     */
    public String getPhotoPath(String strFileName) {
        String path = FileIOUtil.getDefaultDiskCachePath(context, "chatroom" + File.separator + this.roomId) + strFileName;
        File tempFile = new File(path);
        if (!tempFile.getParentFile().exists()) {
            tempFile.getParentFile().mkdirs();
        }
        return tempFile.getAbsolutePath();
    }

    /**
     * Replacing the resource rebinds the visible rows; messages bound before any resource existed
     * still have isSpan false, so their spans are built on this rebind.
     */
    public void setEmoticonResource(EmoticonResource emoticonResource) {
        this.emoticonResource = emoticonResource;
        notifyDataSetChanged();
    }

    /**
     * Appends under the write lock without a duplicate check, so a message added twice is returned
     * twice.
     */
    public void addNextPlayMessageInfo(MsgInfo messageInfo) {

        writeLock.lock();
        try {
            playMessageQueue.add(messageInfo);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Removes and returns the head of the queue, or returns null when the queue is empty.
     */
    public MsgInfo getNextPlayMessageInfo() {
        MsgInfo messageInfo = null;
        writeLock.lock();
        try {
            if (playMessageQueue.size() > 0) {
                messageInfo = playMessageQueue.remove(0);
            }
        } finally {
            writeLock.unlock();
        }

        return messageInfo;

    }

    public void clearPlayMesages() {
        writeLock.lock();
        try {
            playMessageQueue.clear();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Swaps the playing message under the lock. When null is passed while a message is set and
     * that message still has a row, that row's time label is first reset to the full length stored
     * in Temp1.
     */
    public void setPlayMessageInfo(MsgInfo messageInfo) {

        writeLock.lock();
        try {
            if (messageInfo == null && playMessageInfo != null) {
                if (playMessageInfo.getHolder() != null) {
                    // Temp1 must hold digits or be empty. Empty is stored back as "0"; any other
                    // text makes Long.parseLong throw NumberFormatException. Example: "42000"
                    // divided by 1000 gives 42, which getSecondToFormatString formats.
                    if (TextUtils.isEmpty(playMessageInfo.getTemp1())) {
                        playMessageInfo.setTemp1("0");
                    }
                    playMessageInfo.getHolder().messageView.msgBody.tvVicTime.setText(StringUtil.getSecondToFormatString((int) (Long.parseLong(playMessageInfo.getTemp1()) / 1000)));

                }
            }
            playMessageInfo = messageInfo;

        } finally {
            writeLock.unlock();
        }

    }

    public MsgInfo getPlayMessageInfo() {
        return playMessageInfo;

    }

    /**
     * Read on every bind of another person's bubble but does not notify; rows already shown keep
     * their count label until they are rebound.
     */
    public void setIsGroup(int isGroup) {
        this.isGroup = isGroup;
    }

    public void setImageLoadingListener(ImageLoadingListener imageLoadingListener) {
        this.imageLoadingListener = imageLoadingListener;
    }

    /**
     * Does not notify; rows already shown keep their side until they are rebound.
     */
    public void setMyId(String myId) {
        this.myId = myId;
    }

    /**
     * Also caches msgPath, the folder getView passes to msgImageLoader for thumbnails; before this
     * is called that folder is an empty string.
     */
    public void setChatRoomId(String roomId) {
        this.roomId = roomId;
        msgPath = FileIOUtil.getDefaultDiskCachePath(context, "chatroom" + File.separator + roomId);
    }


    /**
     * getView appends the literal "( Master )" to the nickname of the sender whose friend info
     * auth id equals this id.
     */
    public void setMasterId(String gmId) {
        this.masterId = gmId;
    }

    /**
     * Updates the label of the playing row. Empty Temp1 becomes "0", and maxTime is Temp1 divided
     * by 1000. The incoming value is divided by 10 and then capped at maxTime unless maxTime is 0.
     * Example: remainTime 457 and temp "30000" give 45 and a cap of 30, so 30 is formatted and
     * shown. Nothing happens when no message is playing or it has no row.
     */
    public void setRemainAudioTime(int remainTime, String temp) {
        int maxTime = 0;

        if (TextUtils.isEmpty(temp)) {
            temp = "0";
        }
        maxTime = (int) (Long.parseLong(temp) / 1000);

        remainTime = remainTime / 10;

        if (playMessageInfo != null && playMessageInfo.getHolder() != null) {
            if (remainTime > maxTime && maxTime != 0) {
                remainTime = maxTime;
            }

            String strNewTime = StringUtil.getSecondToFormatString(remainTime);

            // The tag holds the last text this method wrote, and equal text skips setText, so
            // repeated callbacks with the same value cost nothing; getView writes the label text
            // without touching this tag.
            String strCurrentTime = (String) playMessageInfo.getHolder().messageView.msgBody.tvVicTime.getTag();
            if (!strNewTime.equals(strCurrentTime)) {
                playMessageInfo.getHolder().messageView.msgBody.tvVicTime.setText(strNewTime);
                playMessageInfo.getHolder().messageView.msgBody.tvVicTime.setTag(strNewTime);
            }

        }

    }

    /**
     * Works only for a type 1 message with a key in Temp1 and a row (non-null holder). The key is
     * looked up in actionEmoticonMap: an unknown key hides the image, and an entry of emo type 2
     * with a non-zero animation resource plays again for five seconds.
     */
    public void clickAnimationForMsg(MsgInfo msg) {
        if (msg.getHolder() != null) {
            if (msg.getMsgType() == 1 && !TextUtils.isEmpty(msg.getTemp1())) {
                MessageViewHolder holder = msg.getHolder();
                EmoticonItemInfo eInfo = null;
                if (emoticonResource != null) {
                    eInfo = emoticonResource.actionEmoticonMap.get(msg.getTemp1());
                }

                if (eInfo == null) {
                    holder.messageView.msgBody.ivActionEmo.setVisibility(View.GONE);
                } else if (eInfo.getEmoType() == 2) {
                    if (holder.msgInfo.getAni() != 0) {
                        holder.messageView.msgBody.ivActionEmo.setImageResource(holder.msgInfo.getAni());
                        // The resource from getAni must inflate to an AnimationDrawable or this
                        // cast throws ClassCastException; the drawable is kept on the message so
                        // the delayed runnable can find and stop it.
                        holder.msgInfo.setAniDr((AnimationDrawable) holder.messageView.msgBody.ivActionEmo.getDrawable());
                        holder.msgInfo.getAniDr().start();
                        final MsgInfo msgit = holder.msgInfo;

                        // The runnable holds the message, not the view, and after 5000 ms stops
                        // whatever AnimationDrawable the message then holds if it is still
                        // running.
                        aniHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (msgit.getAniDr() != null && msgit.getAniDr().isRunning()) {
                                    msgit.getAniDr().stop();
                                }
                            }

                        }, 5000);
                    }
                }
            }
        }
    }

    /**
     * Replays the action emoticons of the visible rows. first and last are adapter positions, but
     * getChildAt counts from the first visible child, so the loop uses offsets 0 to last - first;
     * with first 10 and last 14 it visits children 0 to 4. Children whose tag is not a
     * MessageViewHolder are skipped.
     */
    public void startAnimationForMsg(ListView listView, int first, int last) {
        for (int i = 0; i <= last - first; i++) {
            View v = listView.getChildAt(i);
            if (v != null && v.getTag() != null && v.getTag() instanceof MessageViewHolder) {
                MessageViewHolder msgViewHolder = (MessageViewHolder) v.getTag();
                if (msgViewHolder.msgInfo != null) {
                    // Same rules as clickAnimationForMsg. Each start posts its own 5000 ms stop,
                    // so calling this repeatedly queues one stop per call and per row.
                    if (msgViewHolder.msgInfo.getMsgType() == 1 && !TextUtils.isEmpty(msgViewHolder.msgInfo.getTemp1())) {
                        EmoticonItemInfo info = null;
                        if (emoticonResource != null) {
                            info = emoticonResource.actionEmoticonMap.get(msgViewHolder.msgInfo.getTemp1());
                        }
                        if (info == null) {
                            msgViewHolder.messageView.msgBody.ivActionEmo.setVisibility(View.GONE);
                        } else if (info.getEmoType() == 2) {
                            if (msgViewHolder.msgInfo.getAni() != 0) {
                                msgViewHolder.messageView.msgBody.ivActionEmo.setImageResource(msgViewHolder.msgInfo.getAni());
                                msgViewHolder.msgInfo.setAniDr((AnimationDrawable) msgViewHolder.messageView.msgBody.ivActionEmo.getDrawable());
                                msgViewHolder.msgInfo.getAniDr().start();

                                final MsgInfo msgit = msgViewHolder.msgInfo;
                                aniHandler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (msgit.getAniDr() != null && msgit.getAniDr().isRunning()) {
                                            msgit.getAniDr().stop();
                                        }
                                    }

                                }, 5000);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Count and items come straight from the shared list held by reference.
     */
    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The position serves as the id, so ids shift when messages are inserted before a row.
     */
    public long getItemId(int position) {
        return position;
    }
    /**
     * Folder argument for msgImageLoader; it is set by setChatRoomId and stays empty until then.
     */
    private String msgPath = "";

    /**
     * Binds one message in a fixed order: reuse or build the holder, relink holder and message,
     * reset tags and listeners, pick content by message type, then pick side, background, padding
     * and state by sender. A recycled row keeps whatever the previous message left visible, so
     * each branch sets every view it may show.
     */
    public View getView(int position, View row, ViewGroup parent) {
        MessageViewHolder holder;
        final MsgInfo msg = items.get(position);

        // A null row means there is nothing to recycle: layoutId is inflated, its child views are
        // resolved once into the holder, and the holder is stored as the row tag, which the else
        // branch and startAnimationForMsg read back.
        if (row == null) {
            holder = new MessageViewHolder();

            row = inflater.inflate(layoutId, parent, false);
            initMessageView(holder.messageView, row);
            initOtherView(holder.otherView, row);
            row.setTag(holder);
        } else {
            holder = (MessageViewHolder) row.getTag();
        }

        // The message and the holder point at each other. This lets the playback and animation
        // methods reach the row that currently shows a message. The older message of a recycled
        // holder loses its link, so its getHolder never points at a row bound to another message.
        if (holder.msgInfo != null && holder.msgInfo != msg && holder.msgInfo.getHolder() == holder) {
            holder.msgInfo.setHolder(null);
        }
        msg.setHolder(holder);
        holder.msgInfo = msg;
        holder.messageView.msgBody.llViewAll.setTag(msg);
        holder.messageView.itemRoot.setTag(msg);
        holder.otherView.itemRoot.setTag(msg);
        holder.messageView.msgBody.tvTextContent.setTag(msg);

        // Listeners are reattached on every bind because a branch below can swap itemRoot's long
        // click for onActionEmoLongClick, and the next message bound to this row must not inherit
        // that.
        holder.messageView.msgBody.llViewAll.setOnClickListener(onClick);
        holder.messageView.itemRoot.setOnClickListener(onClick);
        holder.otherView.itemRoot.setOnClickListener(onClick);
        holder.messageView.itemRoot.setOnLongClickListener(onLongClick);
        holder.otherView.itemRoot.setOnLongClickListener(onLongClick);
        // Hidden by default; only types 33 and 1 turn it back on, and only when a short version of
        // the content exists.
        holder.messageView.msgBody.llViewAll.setVisibility(View.GONE);
        //타입에 따른 뷰 숨기고 보여주기
        if (msg.getMsgType() == 0 || msg.getMsgType() == 11
                || msg.getMsgType() == 12 || msg.getMsgType() == 13
                || msg.getMsgType() == 20 || msg.getMsgType() == 110
                || msg.getMsgType() == 34 || msg.getMsgType() == 35 || msg.getMsgType() == 36 || msg.getMsgType() == 37
                || msg.getMsgType() == 38 || msg.getMsgType() == 42) {
            // Centred row: the bubble half of the shared row layout is hidden and only otherView
            // shows.
            holder.messageView.itemRoot.setVisibility(View.GONE);
            holder.otherView.itemRoot.setVisibility(View.VISIBLE);

            // Types 0 and 110 show the content alone; the other centred types show the content
            // plus a formatted time in the second layout.
            if (msg.getMsgType() == 0 || msg.getMsgType() == 110) {
                holder.otherView.llChatRoomOther2.setVisibility(View.GONE);
                holder.otherView.tvContent.setVisibility(View.VISIBLE);
                holder.otherView.tvContent.setText(msg.getMsgContent());

            } else {
                holder.otherView.llChatRoomOther2.setVisibility(View.VISIBLE);
                holder.otherView.tvContent.setVisibility(View.GONE);
                holder.otherView.tvChatRoomOtherMsg.setText(msg.getMsgContent());
                holder.otherView.tvChatRoomOtherTime.setText(TimeManager.nanoToChatViewString(msg.getMsgTime(), strLocale));
            }

        } else {
            // Bubble row: otherView is hidden and the content views are chosen by type below.
            holder.messageView.itemRoot.setVisibility(View.VISIBLE);
            holder.otherView.itemRoot.setVisibility(View.GONE);

            // Set on every bind, so rows built before setTextSize still pick up the current size.
            holder.messageView.msgBody.tvTextContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, iMsgFontSize);

            // Type 2 is a voice message: among the content views only rlVoiceContent shows, and
            // both it and the play button carry the message as tag for the click handler.
            if (msg.getMsgType() == 2) {
                holder.messageView.msgBody.ivTextContentPic.setVisibility(View.GONE);
                holder.messageView.msgBody.tvTextContent.setVisibility(View.GONE);
                holder.messageView.msgBody.rlVoiceContent.setVisibility(View.VISIBLE);
                holder.messageView.msgBody.ivImgContent.setVisibility(View.GONE);
                holder.messageView.msgBody.ivVideoContent.setVisibility(View.GONE);
                holder.messageView.msgBody.ivActionEmo.setVisibility(View.GONE);
                holder.messageView.msgBody.rlVoiceContent.setOnClickListener(onClick);
                holder.messageView.msgBody.rlVoiceContent.setTag(msg);
                holder.messageView.msgBody.rlVoiceContent.setOnLongClickListener(onLongClick);

                holder.messageView.msgBody.ibtnVicContent.setOnClickListener(onClick);
                holder.messageView.msgBody.ibtnVicContent.setTag(msg);


                holder.messageView.msgBody.tvVicTime.setTextColor(context.getResources().getColor(R.color.common_blue));

                // The identity check against playMessageInfo decides between the live look of the
                // playing row and the idle look.
                if (playMessageInfo == msg) {
                    // When isVoiceLoad is true, a spinner replaces the play button and the label
                    // shows Temp1 divided by 1000; empty Temp1 is stored back into the message as
                    // "0".
                    if (playMessageInfo.isVoiceLoad()) {
                        if (TextUtils.isEmpty(msg.getTemp1())) {
                            msg.setTemp1("0");
                        }
                        holder.messageView.msgBody.tvVicTime.setText(StringUtil.getSecondToFormatString((int) (Long.parseLong(msg.getTemp1()) / 1000)));
                        holder.messageView.msgBody.pbVicLoading.setVisibility(View.VISIBLE);
                        holder.messageView.msgBody.ibtnVicContent.setVisibility(View.GONE);
                    } else {
                        holder.messageView.msgBody.ibtnVicContent.setVisibility(View.VISIBLE);
                        holder.messageView.msgBody.pbVicLoading.setVisibility(View.GONE);
                        // A pause state of 0 or 2 shows the play icon; any other value shows the
                        // pause icon.
                        if (msg.getIsVoicePause() == 0 || msg.getIsVoicePause() == 2) {
                            holder.messageView.msgBody.ibtnVicContent.setBackgroundResource(R.drawable.blog_ico_sound_control_play);
                        } else {
                            holder.messageView.msgBody.ibtnVicContent.setBackgroundResource(R.drawable.blog_ico_sound_control_pause);
                        }
                    }
                } else {
                    // Idle voice row: Temp1 divided by 1000 gives the label, and an empty Temp1
                    // falls back to 1, which divides to 0. Example: "65000" gives 65.
                    long temp = 1;
                    if (!TextUtils.isEmpty(msg.getTemp1())) {
                        temp = Long.parseLong(msg.getTemp1());
                    }
                    holder.messageView.msgBody.tvVicTime.setText(StringUtil.getSecondToFormatString((int) (temp / 1000)));
                    holder.messageView.msgBody.ibtnVicContent.setVisibility(View.VISIBLE);
                    holder.messageView.msgBody.pbVicLoading.setVisibility(View.GONE);
                    holder.messageView.msgBody.ibtnVicContent.setBackgroundResource(R.drawable.blog_ico_sound_control_play);
                }

                // A voice max of 0 falls back to 1000 so the bar has a range; progress is restored
                // from the message so a recycled row shows this message's own position.
                if (msg.getVoiceMax() == 0) {
                    holder.messageView.msgBody.pbVicContent.setMax(1000);
                } else {
                    holder.messageView.msgBody.pbVicContent.setMax(msg.getVoiceMax());
                }
                holder.messageView.msgBody.pbVicContent.setProgress(msg.getVoiceProgress());
            } else if (msg.getMsgType() == 5 || msg.getMsgType() == 15
                    || msg.getMsgType() == 3) {
                // Types 5, 15 and 3 show the image view, and type 3 also shows the video overlay
                // on it.
                holder.messageView.msgBody.ivTextContentPic.setVisibility(View.GONE);
                holder.messageView.msgBody.tvTextContent.setVisibility(View.GONE);
                holder.messageView.msgBody.rlVoiceContent.setVisibility(View.GONE);
                holder.messageView.msgBody.ivImgContent.setVisibility(View.VISIBLE);
                if (msg.getMsgType() == 3) {
                    holder.messageView.msgBody.ivVideoContent.setVisibility(View.VISIBLE);
                } else {
                    holder.messageView.msgBody.ivVideoContent.setVisibility(View.GONE);
                }
                holder.messageView.msgBody.ivActionEmo.setVisibility(View.GONE);
                holder.messageView.msgBody.ivImgContent.setTag(msg);
                holder.messageView.msgBody.ivImgContent.setOnClickListener(onClick);
                holder.messageView.msgBody.ivImgContent.setOnLongClickListener(onLongClick);

                // Thumbnail width and height are stored on the message as strings; values below 1
                // make calculateThumbParams fall back to WRAP_CONTENT.
                int width = StringUtil.transStringToInteger(msg.getThumbWidth());
                int height = StringUtil.transStringToInteger(msg.getThumbHeight());
                calculateThumbParams(holder, width, height);

                //로컬 썸네일, 로컬 원본 순으로 찾고 없으면 썸네일을 다운로드한다
                if (!TextUtils.isEmpty(msg.getTemp2())) {
                    // Temp2 holds a local file path. The "_thumb" file next to it is tried first
                    // and then the file itself; either way the loader gets mode 6, only the file
                    // name, and msgPath as folder rather than Temp2's folder.
                    File f = new File(msg.getTemp2());
                    String strPath = msg.getTemp2() + "_thumb";
                    File fThumb = new File(strPath);

                    if (fThumb.exists()) {
                        if (msgImageLoader.addLoadData("", 6, fThumb.getName(),
                                holder.messageView.msgBody.ivImgContent, msgPath, imageLoadingListener, null) == null) {
                            // A null result from addLoadData leaves the view with the
                            // cm_ico_image_load placeholder.
                            holder.messageView.msgBody.ivImgContent.setImageResource(R.drawable.cm_ico_image_load);
                        }
                    } else if (f.exists()) {
                        if (msgImageLoader.addLoadData("", 6, f.getName(),
                                holder.messageView.msgBody.ivImgContent, msgPath, imageLoadingListener, null) == null) {
                            holder.messageView.msgBody.ivImgContent.setImageResource(R.drawable.cm_ico_image_load);
                        }
                    } else {
                        // No local file exists, so the thumbnail is requested by URL type "3" and
                        // the message id, with mode 0 and the name "<msgId>_thumb" in msgPath.
                        String strUrl = ImageUtil.getDownLoadURL(context, "3", msg.getMsgId(), "1");
                        if (msgImageLoader.addLoadData(strUrl, 0,
                                msg.getMsgId() + "_thumb", holder.messageView.msgBody.ivImgContent, msgPath,
                                imageLoadingListener, null) == null) {
                            holder.messageView.msgBody.ivImgContent.setImageResource(R.drawable.cm_ico_image_load);
                        }
                    }
                } else {
                    // An empty Temp2 takes the same download path as a missing local file.
                    String strUrl = ImageUtil.getDownLoadURL(context, "3", msg.getMsgId(), "1");
                    if (msgImageLoader.addLoadData(strUrl, 0,
                            msg.getMsgId() + "_thumb", holder.messageView.msgBody.ivImgContent, msgPath,
                            imageLoadingListener, null) == null) {
                        holder.messageView.msgBody.ivImgContent.setImageResource(R.drawable.cm_ico_image_load);
                    }
                }

            }
            else if (msg.getMsgType() == 7) {
                // Types 7 and 8 show the content text with the leading picture and hide the voice,
                // image and emoticon views.
                holder.messageView.msgBody.ivTextContentPic.setVisibility(View.VISIBLE);
                holder.messageView.msgBody.tvTextContent.setText(msg.getMsgContent());
                holder.messageView.msgBody.tvTextContent.setVisibility(View.VISIBLE);
                holder.messageView.msgBody.rlVoiceContent.setVisibility(View.GONE);
                holder.messageView.msgBody.ivImgContent.setVisibility(View.GONE);
                holder.messageView.msgBody.ivVideoContent.setVisibility(View.GONE);
                holder.messageView.msgBody.ivActionEmo.setVisibility(View.GONE);
            } else if (msg.getMsgType() == 8) {
                holder.messageView.msgBody.ivTextContentPic.setVisibility(View.VISIBLE);
                holder.messageView.msgBody.tvTextContent.setText(msg.getMsgContent());
                holder.messageView.msgBody.tvTextContent.setVisibility(View.VISIBLE);
                holder.messageView.msgBody.rlVoiceContent.setVisibility(View.GONE);
                holder.messageView.msgBody.ivImgContent.setVisibility(View.GONE);
                holder.messageView.msgBody.ivVideoContent.setVisibility(View.GONE);
                holder.messageView.msgBody.ivActionEmo.setVisibility(View.GONE);
            }
            else if (msg.getMsgType() == 9) {

                // Type 9 shows one of two fixed strings instead of the content: cm_no_answer when
                // the current user sent it, callhistory_missed_call otherwise.
                holder.messageView.msgBody.ivTextContentPic.setVisibility(View.VISIBLE);
                holder.messageView.msgBody.tvTextContent.setVisibility(View.VISIBLE);

                if (msg.getSenderId().equals(myId)) {
                    holder.messageView.msgBody.tvTextContent.setText(context.getString(R.string.cm_no_answer));
                } else {
                    holder.messageView.msgBody.tvTextContent.setText(context.getString(R.string.callhistory_missed_call));
                }

                holder.messageView.msgBody.rlVoiceContent.setVisibility(View.GONE);
                holder.messageView.msgBody.ivImgContent.setVisibility(View.GONE);
                holder.messageView.msgBody.ivVideoContent.setVisibility(View.GONE);
                holder.messageView.msgBody.ivActionEmo.setVisibility(View.GONE);
            } else if (msg.getMsgType() == 33) {
                // Type 33 shows the short content with the view-all link when a short content
                // exists, and otherwise the full content with no link.
                if (!TextUtils.isEmpty(msg.getMsgContentShort())) {
                    holder.messageView.msgBody.llViewAll.setVisibility(View.VISIBLE);
                    holder.messageView.msgBody.tvTextContent.setText(msg.getMsgContentShort());
                } else {
                    holder.messageView.msgBody.llViewAll.setVisibility(View.GONE);
                    holder.messageView.msgBody.tvTextContent.setText(msg.getMsgContent());
                }
                holder.messageView.msgBody.tvTextContent.setVisibility(View.VISIBLE);
                holder.messageView.msgBody.rlVoiceContent.setVisibility(View.GONE);
                holder.messageView.msgBody.ivImgContent.setVisibility(View.GONE);
                holder.messageView.msgBody.ivVideoContent.setVisibility(View.GONE);
                holder.messageView.msgBody.ivActionEmo.setVisibility(View.GONE);
            } else if (msg.getMsgType() == 1) {
                // Type 1 is text that may contain emoticon codes, with an optional action emoticon
                // key in Temp1; the short content is preferred here, which matches the text
                // settingEmoticonImg converts.
                holder.messageView.msgBody.ivTextContentPic.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(msg.getMsgContentShort())) {
                    holder.messageView.msgBody.llViewAll.setVisibility(View.VISIBLE);
                    // The spannable is built once for each message and kept in it. Once the
                    // emoticon resource is set, isSpan stays true even when the result is null, so
                    // a message without codes is not scanned again.
                    if (!msg.isSpan()) {
                        msg.setSpanString(settingEmoticonImg(msg));
                        msg.setSpan(emoticonResource != null);
                    }
                    if (msg.getSpanString() != null) {
                        holder.messageView.msgBody.tvTextContent.setText(msg.getSpanString());
                    } else {
                        holder.messageView.msgBody.tvTextContent.setText(msg.getMsgContentShort());
                    }
                } else {
                    // While no emoticon resource is set, settingEmoticonImg returns null and
                    // isSpan stays false, so the plain text shows now and spans are built on a
                    // later bind.
                    if (!msg.isSpan()) {
                        msg.setSpanString(settingEmoticonImg(msg));
                        msg.setSpan(emoticonResource != null);
                    }
                    if (msg.getSpanString() != null) {
                        holder.messageView.msgBody.tvTextContent.setText(msg.getSpanString());
                    } else {
                        holder.messageView.msgBody.tvTextContent.setText(msg.getMsgContent());
                    }

                }
                holder.messageView.msgBody.tvTextContent.setVisibility(View.VISIBLE);
                holder.messageView.msgBody.tvTextContent.setOnLongClickListener(onLongClick);
                holder.messageView.msgBody.rlVoiceContent.setVisibility(View.GONE);
                holder.messageView.msgBody.ivImgContent.setVisibility(View.GONE);
                holder.messageView.msgBody.ivVideoContent.setVisibility(View.GONE);
                // A non-empty Temp1 shows the action emoticon. With no text, the text view hides
                // and long-pressing the row goes to onActionEmoLongClick. That swap lasts only for
                // this bind, because the top of getView reattaches onLongClick.
                if (!TextUtils.isEmpty(msg.getTemp1())) {
                    if (TextUtils.isEmpty(msg.getMsgContent())) {
                        holder.messageView.msgBody.tvTextContent.setVisibility(View.GONE);
                        holder.messageView.itemRoot.setOnLongClickListener(onActionEmoLongClick);
                    } else {
                        holder.messageView.msgBody.tvTextContent.setVisibility(View.VISIBLE);
                    }
                    holder.messageView.msgBody.ivActionEmo.setVisibility(View.VISIBLE);
                    holder.messageView.msgBody.ivActionEmo.setTag(msg);
                    // The emoticon image is cached in the "emoticon" folder under the disk cache,
                    // named by the key and fetched with URL type "7" in the selected language; a
                    // bitmap returned at once is put on the view directly.
                    String savePath = FileIOUtil.getDefaultDiskCachePath(context, "emoticon");
                    String downloadUrl = ImageUtil.getDownLoadURL(context, "7", msg.getTemp1(), "0", strSelectedLanguage);
                    String fileName = msg.getTemp1();
                    Bitmap bmp = imageLoader.addLoadData(downloadUrl, 5, fileName, holder.messageView.msgBody.ivActionEmo, savePath, null, null);
                    if (bmp != null) {
                        holder.messageView.msgBody.ivActionEmo.setAnimationImageBitmap(bmp);
                    }

                } else {
                    holder.messageView.msgBody.ivActionEmo.setVisibility(View.GONE);
                }
            } else {
                holder.messageView.msgBody.tvTextContent.setText(msg.getMsgContent());
                holder.messageView.msgBody.tvTextContent.setVisibility(View.VISIBLE);
                holder.messageView.msgBody.rlVoiceContent.setVisibility(View.GONE);
                holder.messageView.msgBody.ivImgContent.setVisibility(View.GONE);
                holder.messageView.msgBody.ivVideoContent.setVisibility(View.GONE);
                holder.messageView.msgBody.ivActionEmo.setVisibility(View.GONE);
            }

            // All four state blocks get the message tag and click listener on every bind; the
            // sender branch below decides which of them is visible.
            holder.messageView.msgBody.llMyMsgState.setTag(msg);
            holder.messageView.msgBody.llMyMsgState.setOnClickListener(onClick);
            holder.messageView.msgBody.llMyMsgStateBottom.setTag(msg);
            holder.messageView.msgBody.llMyMsgStateBottom.setOnClickListener(onClick);

            holder.messageView.msgBody.llOtherMsgState.setTag(msg);
            holder.messageView.msgBody.llOtherMsgState.setOnClickListener(onClick);
            holder.messageView.msgBody.llOtherMsgStateBottom.setTag(msg);
            holder.messageView.msgBody.llOtherMsgStateBottom.setOnClickListener(onClick);

            // Own message: right aligned. setPadding takes left, top, right, bottom, so own
            // bubbles use (padding, padding, arrow, padding) and others' bubbles use the mirror
            // (arrow, padding, padding, padding); type 33 adds textMsgNoticePadding on top.
            if (msg.getSenderId().equals(myId)) {
                holder.messageView.llBody.setGravity(Gravity.RIGHT);
                holder.messageView.msgBody.tvTextContent.setTextColor(context.getResources().getColor(R.color.color_026));
                // A message whose whole text is one emoticon, marked in settingEmoticonImg, gets
                // no bubble background.
                if (msg.isEmoticonBig()) {
                    holder.messageView.msgBody.llMsg.setBackgroundDrawable(null);
                } else {
                    if (msg.getMsgType() == 33) {
                        holder.messageView.msgBody.llMsg.setBackgroundResource(R.drawable.cm_etc_comment_box_me_notice);
                        holder.messageView.msgBody.llMsg.setPadding(textMsgBoxPadding, textMsgBoxPadding + textMsgNoticePadding, textMsgBoxArrow, textMsgBoxPadding);
                    } else {
                        holder.messageView.msgBody.llMsg.setBackgroundResource(R.drawable.cm_etc_comment_box_me);
                        holder.messageView.msgBody.llMsg.setPadding(textMsgBoxPadding, textMsgBoxPadding, textMsgBoxArrow, textMsgBoxPadding);
                    }
                    // Media types 5, 15 and 3 replace the text padding set just above with the
                    // media values.
                    if (msg.getMsgType() == 5 || msg.getMsgType() == 15
                            || msg.getMsgType() == 3) {
                        holder.messageView.msgBody.llMsg.setPadding(mediaMsgBoxPadding, mediaMsgBoxPadding, mediaMsgBoxArrow, mediaMsgBoxPadding);
                    }
                }
                // When the action emoticon shows, its gravity follows the side and the background
                // is chosen again: no bubble without text, otherwise the same choice as above.
                // This runs after that block, so its result is the one kept.
                if (holder.messageView.msgBody.ivActionEmo.getVisibility() == View.VISIBLE) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.messageView.msgBody.ivActionEmo.getLayoutParams();
                    params.gravity = Gravity.RIGHT;
                    holder.messageView.msgBody.ivActionEmo.setLayoutParams(params);
                    if (TextUtils.isEmpty(msg.getMsgContent())) {
                        holder.messageView.msgBody.llMsg.setBackgroundDrawable(null);
                    } else {
                        if (msg.getMsgType() == 33) {
                            holder.messageView.msgBody.llMsg.setBackgroundResource(R.drawable.cm_etc_comment_box_me_notice);
                            holder.messageView.msgBody.llMsg.setPadding(textMsgBoxPadding, textMsgBoxPadding + textMsgNoticePadding, textMsgBoxArrow, textMsgBoxPadding);
                        } else {
                            holder.messageView.msgBody.llMsg.setBackgroundResource(R.drawable.cm_etc_comment_box_me);
                            holder.messageView.msgBody.llMsg.setPadding(textMsgBoxPadding, textMsgBoxPadding, textMsgBoxArrow, textMsgBoxPadding);
                        }
                        if (msg.getMsgType() == 5 || msg.getMsgType() == 15
                                || msg.getMsgType() == 3) {
                            holder.messageView.msgBody.llMsg.setPadding(mediaMsgBoxPadding, mediaMsgBoxPadding, mediaMsgBoxArrow, mediaMsgBoxPadding);
                        }
                    }
                }

                // Nickname and profile picture belong to others' rows only.
                holder.messageView.otherMessageState.ivOtherImg.setVisibility(View.GONE);
                holder.messageView.otherMessageState.tvOtherNick.setVisibility(View.GONE);
                holder.messageView.msgBody.llMyMsgState.setVisibility(View.VISIBLE);
                holder.messageView.msgBody.llMyMsgStateBottom.setVisibility(View.VISIBLE);
                holder.messageView.msgBody.llOtherMsgState.setVisibility(View.GONE);
                holder.messageView.msgBody.llOtherMsgStateBottom.setVisibility(View.GONE);

                //  상태별 보여주기
                if (msg.isSending()) {
                    // While sending, only the sending icon shows; time and count stay hidden until
                    // sending ends.
                    holder.messageView.myMessageState.llSendFail.setVisibility(View.GONE);
                    holder.messageView.myMessageState.ivSending.setVisibility(View.VISIBLE);
                    holder.messageView.myMessageState.pbUpload.setVisibility(View.GONE);
                    holder.messageView.myMessageState.ibtnUploadCancel.setVisibility(View.GONE);
                    holder.messageView.msgBody.llMyMsgState.setVisibility(View.GONE);
                    holder.messageView.msgBody.llMyMsgStateBottom.setVisibility(View.GONE);
                } else {
                    // 업로드 일때 프로그레스
                    if (msg.isUpload()) {
                        // Uploading: a progress bar (max 1000 when no upload max is known) and a
                        // cancel button that carries the message.
                        holder.messageView.myMessageState.ivSending.setVisibility(View.GONE);
                        holder.messageView.myMessageState.llSendFail.setVisibility(View.GONE);
                        holder.messageView.myMessageState.pbUpload.setVisibility(View.VISIBLE);
                        if (msg.getUploadMax() == 0) {
                            holder.messageView.myMessageState.pbUpload.setMax(1000);
                        } else {
                            holder.messageView.myMessageState.pbUpload.setMax(msg.getUploadMax());
                        }
                        holder.messageView.myMessageState.pbUpload.setProgress(msg.getUploadProgress());
                        holder.messageView.myMessageState.ibtnUploadCancel.setVisibility(View.VISIBLE);
                        holder.messageView.myMessageState.ibtnUploadCancel.setOnClickListener(onClick);
                        holder.messageView.myMessageState.ibtnUploadCancel.setTag(msg);
                        holder.messageView.msgBody.llMyMsgState.setVisibility(View.GONE);
                        holder.messageView.msgBody.llMyMsgStateBottom.setVisibility(View.GONE);
                    } else {
                        //  메시지 아이디가 - 이면 메시지 전송실패이다.
                        if (msg.getMsgId().startsWith("-")) {
                            // A message id starting with "-" marks a failed send: fail background,
                            // text padding, then media padding for types 5, 15 and 3, and resend
                            // and delete buttons tagged with the message. This replaces even the
                            // empty background of a big emoticon.
                            holder.messageView.msgBody.llMsg.setBackgroundResource(R.drawable.cm_etc_comment_box_me_fail);
                            holder.messageView.msgBody.llMsg.setPadding(textMsgBoxPadding, textMsgBoxPadding, textMsgBoxArrow, textMsgBoxPadding);
                            if (msg.getMsgType() == 5 || msg.getMsgType() == 15
                                    || msg.getMsgType() == 3) {
                                holder.messageView.msgBody.llMsg.setPadding(mediaMsgBoxPadding, mediaMsgBoxPadding, mediaMsgBoxArrow, mediaMsgBoxPadding);
                            }

                            holder.messageView.myMessageState.ivSending.setVisibility(View.GONE);
                            holder.messageView.myMessageState.llSendFail.setVisibility(View.VISIBLE);
                            holder.messageView.myMessageState.ibtnReSend.setTag(msg);
                            holder.messageView.myMessageState.ibtnReSend.setOnClickListener(onClick);
                            holder.messageView.myMessageState.ibtnReSendDel.setTag(msg);
                            holder.messageView.myMessageState.ibtnReSendDel.setOnClickListener(onClick);
                            holder.messageView.myMessageState.pbUpload.setVisibility(View.GONE);
                            holder.messageView.myMessageState.ibtnUploadCancel.setVisibility(View.GONE);

                            holder.messageView.msgBody.llMyMsgState.setVisibility(View.GONE);
                            holder.messageView.msgBody.llMyMsgStateBottom.setVisibility(View.GONE);
                        } else {
                            // Sent: no send-state widgets. A big emoticon shows time and count
                            // under it, right aligned, instead of beside the bubble.
                            holder.messageView.myMessageState.ivSending.setVisibility(View.GONE);
                            holder.messageView.myMessageState.llSendFail.setVisibility(View.GONE);
                            holder.messageView.myMessageState.pbUpload.setVisibility(View.GONE);
                            holder.messageView.myMessageState.ibtnUploadCancel.setVisibility(View.GONE);

                            if (msg.isEmoticonBig()) {
                                holder.messageView.msgBody.llMyMsgState.setVisibility(View.GONE);
                                holder.messageView.msgBody.llMyMsgStateBottom.setVisibility(View.VISIBLE);
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.messageView.msgBody.llMyMsgStateBottom.getLayoutParams();
                                params.gravity = Gravity.RIGHT;
                                holder.messageView.msgBody.llMyMsgStateBottom.setLayoutParams(params);
                            } else {
                                holder.messageView.msgBody.llMyMsgStateBottom.setVisibility(View.GONE);
                            }

                            // An action emoticon without text also moves the state under it, and
                            // one with text keeps the state beside the bubble; this overrides the
                            // big emoticon choice above.
                            if (!TextUtils.isEmpty(msg.getTemp1())) {
                                if (TextUtils.isEmpty(msg.getMsgContent())) {
                                    holder.messageView.msgBody.llMyMsgState.setVisibility(View.GONE);
                                    holder.messageView.msgBody.llMyMsgStateBottom.setVisibility(View.VISIBLE);
                                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.messageView.msgBody.llMyMsgStateBottom.getLayoutParams();
                                    params.gravity = Gravity.RIGHT;
                                    holder.messageView.msgBody.llMyMsgStateBottom.setLayoutParams(params);
                                } else {
                                    holder.messageView.msgBody.llMyMsgState.setVisibility(View.VISIBLE);
                                    holder.messageView.msgBody.llMyMsgStateBottom.setVisibility(View.GONE);
                                }
                            }

                            // date 설정
                            if (msg.getMsgTime() != 0) {
                                // Top and bottom labels get the same text because only one of the
                                // two blocks is visible.
                                holder.messageView.msgBody.tvMyMsgStateTime.setText(TimeManager.nanoToChatViewString(msg.getMsgTime(), strLocale));
                                holder.messageView.msgBody.tvMyMsgStateTimeBottom.setText(TimeManager.nanoToChatViewString(msg.getMsgTime(), strLocale));

                            }

                            // Called on each bind of a sent own message, before the counts below
                            // are read.
                            messageStateUtil.messageUpdateInfo(msg);

                            // The shown count is receive count plus send count, and a sum of 0 or
                            // less shows a single space. Example: 2 received and 1 sent shows "3".
                            int disCount = msg.getReceiveCount() + msg.getSendCount();
                            String strCount = " ";
                            if (disCount > 0) {
                                strCount = String.valueOf(disCount);
                            }
                            holder.messageView.msgBody.tvMyMsgStateCount.setText(strCount);
                            holder.messageView.msgBody.tvMyMsgStateCountBottom.setText(strCount);

                        }
                    }
                }
            } else {
                // Another person's message: left aligned, with the own state blocks hidden.
                holder.messageView.msgBody.llMyMsgState.setVisibility(View.GONE);
                holder.messageView.msgBody.llMyMsgStateBottom.setVisibility(View.GONE);
                holder.messageView.llBody.setGravity(Gravity.LEFT);
                holder.messageView.msgBody.tvTextContent.setTextColor(context.getResources().getColor(R.color.color_026));
                // A big emoticon gets no bubble and its state under it; other messages keep the
                // state beside the bubble.
                if (msg.isEmoticonBig()) {
                    holder.messageView.msgBody.llMsg.setBackgroundDrawable(null);
                    holder.messageView.msgBody.llOtherMsgState.setVisibility(View.GONE);
                    holder.messageView.msgBody.llOtherMsgStateBottom.setVisibility(View.VISIBLE);
                } else {
                    holder.messageView.msgBody.llOtherMsgState.setVisibility(View.VISIBLE);
                    holder.messageView.msgBody.llOtherMsgStateBottom.setVisibility(View.GONE);
                    if (msg.getMsgType() == 33) {
                        holder.messageView.msgBody.llMsg.setBackgroundResource(R.drawable.cm_etc_comment_box_friend_notice);
                        holder.messageView.msgBody.llMsg.setPadding(textMsgBoxArrow, textMsgBoxPadding + textMsgNoticePadding, textMsgBoxPadding, textMsgBoxPadding);
                    } else {
                        holder.messageView.msgBody.llMsg.setBackgroundResource(R.drawable.cm_etc_comment_box_friend);
                        holder.messageView.msgBody.llMsg.setPadding(textMsgBoxArrow, textMsgBoxPadding, textMsgBoxPadding, textMsgBoxPadding);
                    }
                    // Type 2 with read check 3 gets the read variant of the bubble background; the
                    // padding set just above stays.
                    if (msg.getMsgType() == 2 && msg.getReadCheck() == 3) {
                        holder.messageView.msgBody.llMsg.setBackgroundResource(R.drawable.cm_etc_comment_box_friend_read);
                    }
                    // Media padding mirrored for the left side, with the arrow padding on the
                    // left.
                    if (msg.getMsgType() == 5 || msg.getMsgType() == 15
                            || msg.getMsgType() == 3) {
                        holder.messageView.msgBody.llMsg.setPadding(mediaMsgBoxArrow, mediaMsgBoxPadding, mediaMsgBoxPadding, mediaMsgBoxPadding);
                    }
                }
                // An action emoticon without text moves the state under it; with text the state
                // stays beside the bubble.
                if (!TextUtils.isEmpty(msg.getTemp1())) {
                    if (TextUtils.isEmpty(msg.getMsgContent())) {
                        holder.messageView.msgBody.llOtherMsgState.setVisibility(View.GONE);
                        holder.messageView.msgBody.llOtherMsgStateBottom.setVisibility(View.VISIBLE);
                    } else {
                        holder.messageView.msgBody.llOtherMsgState.setVisibility(View.VISIBLE);
                        holder.messageView.msgBody.llOtherMsgStateBottom.setVisibility(View.GONE);
                    }
                }

                // Same background choice as for own messages when the action emoticon shows, with
                // left gravity and mirrored padding.
                if (holder.messageView.msgBody.ivActionEmo.getVisibility() == View.VISIBLE) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.messageView.msgBody.ivActionEmo.getLayoutParams();
                    params.gravity = Gravity.LEFT;
                    holder.messageView.msgBody.ivActionEmo.setLayoutParams(params);
                    if (TextUtils.isEmpty(msg.getMsgContent())) {
                        holder.messageView.msgBody.llMsg.setBackgroundDrawable(null);
                    } else {
                        if (msg.getMsgType() == 33) {
                            holder.messageView.msgBody.llMsg.setBackgroundResource(R.drawable.cm_etc_comment_box_friend_notice);
                            holder.messageView.msgBody.llMsg.setPadding(textMsgBoxArrow, textMsgBoxPadding + textMsgNoticePadding, textMsgBoxPadding, textMsgBoxPadding);
                        } else {
                            holder.messageView.msgBody.llMsg.setBackgroundResource(R.drawable.cm_etc_comment_box_friend);
                            holder.messageView.msgBody.llMsg.setPadding(textMsgBoxArrow, textMsgBoxPadding, textMsgBoxPadding, textMsgBoxPadding);
                        }
                        if (msg.getMsgType() == 5 || msg.getMsgType() == 15
                                || msg.getMsgType() == 3) {
                            holder.messageView.msgBody.llMsg.setPadding(mediaMsgBoxArrow, mediaMsgBoxPadding, mediaMsgBoxPadding, mediaMsgBoxPadding);
                        }
                    }
                }


                holder.messageView.otherMessageState.ivOtherImg.setVisibility(View.VISIBLE);
                holder.messageView.otherMessageState.tvOtherNick.setVisibility(View.VISIBLE);
                holder.messageView.otherMessageState.ivOtherImg.setTag(msg);
                holder.messageView.otherMessageState.ivOtherImg.setOnClickListener(onClick);
                // 다른사람일 경우
                // date 설정
                holder.messageView.msgBody.tvOtherMsgStateTime.setText(TimeManager.nanoToChatViewString(msg.getMsgTime(), strLocale));
                // Both time labels are filled because either block may be the visible one.
                holder.messageView.msgBody.tvOtherMsgStateTimeBottom.setText(TimeManager.nanoToChatViewString(msg.getMsgTime(), strLocale));

                // The read count on others' rows appears only when isGroup is 1, computed the same
                // way as for own messages.
                if (this.isGroup == 1) {
                    messageStateUtil.messageUpdateInfo(msg);
                    int disCount = msg.getReceiveCount() + msg.getSendCount();
                    String strCount = " ";
                    if (disCount > 0) {
                        strCount = String.valueOf(disCount);
                    }
                    holder.messageView.msgBody.tvOtherMsgStateCount.setText(strCount);
                    holder.messageView.msgBody.tvOtherMsgStateCountBottom.setText(strCount);
                } else {
                    holder.messageView.msgBody.tvOtherMsgStateCount.setText(" ");
                    holder.messageView.msgBody.tvOtherMsgStateCountBottom.setText(" ");
                }


                if (msg.getFriendInfo() != null) {

                    // 방장이면 닉네임 뒤에 표시를 붙인다
                    if (!"".equals(masterId) && masterId.equals(msg.getFriendInfo().getAuthId())) {
                        // masterId is checked for empty first, so an empty auth id never earns the
                        // " ( Master )" suffix.
                        holder.messageView.otherMessageState.tvOtherNick.setText(msg.getFriendInfo().getSaveName() + "( Master )");
                    } else {
                        holder.messageView.otherMessageState.tvOtherNick.setText(msg.getFriendInfo().getSaveName());
                    }
                } else {
                    holder.messageView.otherMessageState.tvOtherNick.setText("");
                }

                // Own send-state widgets are hidden on others' rows, since a recycled row may have
                // shown them for an own message.
                holder.messageView.myMessageState.ivSending.setVisibility(View.GONE);
                holder.messageView.myMessageState.llSendFail.setVisibility(View.GONE);
                holder.messageView.myMessageState.pbUpload.setVisibility(View.GONE);
                holder.messageView.myMessageState.ibtnUploadCancel.setVisibility(View.GONE);

                // Without friend info, the sender's picture is requested by sender id with URL
                // type "0". A friend saved under the cm_unknown name, or with an empty or "0"
                // image checksum, gets the default picture; otherwise the picture is requested. A
                // null from addLoadData also leaves the default picture.
                if (imageLoader != null) {
                    if (msg.getFriendInfo() == null) {
                        String strUrl = ImageUtil.getDownLoadURL(context, "0", msg.getSenderId(), "1");
                        if (imageLoader.addLoadData(strUrl, 0, msg.getSenderId(),
                                holder.messageView.otherMessageState.ivOtherImg, null, null, null, true, true) == null) {
                            holder.messageView.otherMessageState.ivOtherImg.setImageResource(R.drawable.cm_etc_profile_photo_friend_60);
                        }
                    } else {
                        if (msg.getFriendInfo().getSaveName().equals(context.getString(R.string.cm_unknown))) {
                            holder.messageView.otherMessageState.ivOtherImg.setImageResource(R.drawable.cm_etc_profile_photo_friend_60);
                        } else if (TextUtils.isEmpty(msg.getFriendInfo().getImgCheckSum())
                                || "0".equals(msg.getFriendInfo().getImgCheckSum())) {
                            // cancelBeforeLoad is called on this view before the default picture
                            // is set, since no new load is queued for it in this branch.
                            imageLoader.cancelBeforeLoad(holder.messageView.otherMessageState.ivOtherImg);
                            holder.messageView.otherMessageState.ivOtherImg.setImageResource(R.drawable.cm_etc_profile_photo_friend_60);
                        } else {
                            String strUrl = ImageUtil.getDownLoadURL(context, "0", msg.getSenderId(), "1");
                            if (imageLoader.addLoadData(strUrl, 0, msg.getSenderId(),
                                    holder.messageView.otherMessageState.ivOtherImg, null, null, null, true, true) == null) {
                                holder.messageView.otherMessageState.ivOtherImg.setImageResource(R.drawable.cm_etc_profile_photo_friend_60);
                            }
                        }
                    }
                }
            }
        }

        return row;
    }

    /**
     * Turns emoticon codes into ImageSpans, scanning the short content when present and the full
     * content otherwise. Returns null when no resource is set, the content is null, or the text
     * has no "<"; once a "<" is found it returns a Spannable even if no code matched.
     */
    public Spannable settingEmoticonImg(MsgInfo msg) {
        Spannable ss = null;
        if (this.emoticonResource == null || msg.getMsgContent() == null) {
            return null;
        }
        // -1 marks a size not read yet; each size is read once from its dimension resource on
        // first use and then kept.
        if (emoticonTextSize == -1) {
            emoticonTextSize = context.getResources().getDimensionPixelSize(R.dimen.dimen_emoticon_txt_size);
        }
        if (emoticonSingleSize == -1) {
            emoticonSingleSize = context.getResources().getDimensionPixelSize(R.dimen.dimen_emoticon_single_size);
        }
        String spanStr = "";
        if (TextUtils.isEmpty(msg.getMsgContentShort())) {
            spanStr = msg.getMsgContent();
        } else {
            spanStr = msg.getMsgContentShort();
        }
        int startIndex = 0;

        // Each pass finds the next "<" from startIndex, then the first ">" after it.
        while ((startIndex = spanStr.indexOf(emoHeader, startIndex)) != -1) {
            if (null == ss) {
                ss = spannableFactory.newSpannable(spanStr);
            }

            // A "<" with no later ">" ends the scan and keeps the spans already set.
            int endIndex = spanStr.indexOf(emoEndHeader, startIndex);
            if (endIndex == -1) {
                break;
            }
            // 끝 태그 앞에 있는 마지막 시작 태그를 찾는다
            int startCheckIndex = startIndex + emoHeader.length();
            // Moves the start to the last "<" before that ">", so stray opening marks stay as
            // text. Example: in "a<b<c>" the marks are at 1 and 3 and ">" at 5; the start moves to
            // 3 and the code is "<c>", indexes 3 to 6.
            int tempIndex = -1;
            while (((tempIndex = spanStr.indexOf(emoHeader, startCheckIndex)) != -1) && (tempIndex < endIndex)) {
                startIndex = tempIndex;
                startCheckIndex = startIndex + emoHeader.length();
            }
            endIndex += emoEndHeader.length();
            String emoCode = spanStr.substring(startIndex, endIndex);
            Bitmap bmp = null;
            // A code that is the whole text is drawn at the single size unless Temp1 is set; a
            // found bitmap then marks the message as a big emoticon, which drops its bubble
            // background in getView. Codes inside other text use the text size.
            if (spanStr.length() == emoCode.length()) {
                if (TextUtils.isEmpty(msg.getTemp1())) {
                    bmp = emoticonResource.getEmoticonBitmap(emoCode, emoticonSingleSize, emoticonSingleSize);
                } else {
                    bmp = emoticonResource.getEmoticonBitmap(emoCode, emoticonTextSize, emoticonTextSize);
                }
                if (bmp != null) {
                    msg.setEmoticonBig(true);
                }
            } else {
                bmp = emoticonResource.getEmoticonBitmap(emoCode, emoticonTextSize, emoticonTextSize);
            }
            // A code with no bitmap stays as plain text.
            if (bmp != null) {
                ss.setSpan(new ImageSpan(bmp), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Scanning resumes after the matched code, so spans never overlap.
            startIndex = endIndex;
        }

        return ss;
    }

    /**
     * One factory shared by all adapters; it creates the Spannable lazily on the first "<".
     */
    private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

    /**
     * Delimiters of an emoticon code; a code is everything from a "<" to the next ">", both
     * included.
     */
    public final String emoHeader = "<";
    public final String emoEndHeader = ">";
    /**
     * Pixel sizes for emoticon bitmaps inside text and for a lone emoticon, -1 until
     * settingEmoticonImg first reads them.
     */
    private int emoticonTextSize = -1;
    private int emoticonSingleSize = -1;

    /**
     * Stored as each row's tag. One row layout holds both the bubble (messageView) and the centred
     * view (otherView), and getView shows one and hides the other. msgInfo points at the message
     * bound last; it is the reverse of the link MsgInfo.getHolder gives.
     */
    public class MessageViewHolder {
        public class MessageView {
            public class MessageBody {
                public ImageView ivTextContentPic;
                public TextView tvTextContent;
                public LinearLayout llViewAll;
                public ILImageView ivImgContent;
                public ImageView ivVideoContent;
                public AnimationImageView ivActionEmo;

                public RelativeLayout rlVoiceContent;
                public ImageButton ibtnVicContent;
                public ProgressBar pbVicLoading;
                public ProgressBar pbVicContent;
                public TextView tvVicTime;

                public LinearLayout llMsg;
                public LinearLayout llMyMsgState;
                public TextView tvMyMsgStateTime;
                public TextView tvMyMsgStateCount;
                public LinearLayout llOtherMsgState;
                public TextView tvOtherMsgStateTime;
                public TextView tvOtherMsgStateCount;
                public LinearLayout llMyMsgStateBottom;
                public TextView tvMyMsgStateTimeBottom;
                public TextView tvMyMsgStateCountBottom;
                public LinearLayout llOtherMsgStateBottom;
                public TextView tvOtherMsgStateTimeBottom;
                public TextView tvOtherMsgStateCountBottom;

            }

            public class OtherMessageState {
                public ILImageView ivOtherImg;
                public TextView tvOtherNick;
            }

            public class MyMessageState {
                public LinearLayout llSendFail;
                public ProgressBar pbUpload;
                public ImageButton ibtnUploadCancel;
                public ImageButton ibtnReSend;
                public ImageButton ibtnReSendDel;
                public ImageView ivSending;
            }

            public LinearLayout itemRoot;
            public LinearLayout llBody;
            public MessageBody msgBody = new MessageBody();
            public OtherMessageState otherMessageState = new OtherMessageState();
            public MyMessageState myMessageState = new MyMessageState();

        }

        public class OtherView {
            public LinearLayout itemRoot;
            public TextView tvContent;

            public LinearLayout llChatRoomOther2;
            public TextView tvChatRoomOtherMsg;
            public TextView tvChatRoomOtherTime;
        }

        public MessageView messageView = new MessageView();
        public OtherView otherView = new OtherView();

        public MsgInfo msgInfo = null;
    }

    /**
     * Resolves bubble views once per inflated row. Top state blocks are searched inside llBody and
     * bottom ones inside itemRoot, and each child inside its own block, because top and bottom
     * blocks reuse the same child ids; a search from the row would return the first match for
     * both.
     */
    private void initMessageView(MessageViewHolder.MessageView mv, View v) {
        mv.itemRoot = (LinearLayout) v.findViewById(R.id.item_msg);
        mv.llBody = (LinearLayout) v.findViewById(R.id.ll_chatroom_body);
        mv.msgBody.ivActionEmo = (AnimationImageView) mv.itemRoot.findViewById(R.id.iv_chatroom_action_emoticon);
        mv.msgBody.llMsg = (LinearLayout) mv.itemRoot.findViewById(R.id.ll_chatroom_msg);

        mv.msgBody.ivImgContent = (ILImageView) mv.itemRoot.findViewById(R.id.iv_chatroom_msg_img);
        mv.msgBody.ivVideoContent = (ImageView) mv.itemRoot.findViewById(R.id.iv_chatroom_msg_video);

        mv.msgBody.ivTextContentPic = (ImageView) mv.itemRoot.findViewById(R.id.iv_chatroom_msg_text_pic);
        mv.msgBody.tvTextContent = (TextView) mv.itemRoot.findViewById(R.id.tv_chatroom_msg_text);
        mv.msgBody.llViewAll = (LinearLayout) mv.itemRoot.findViewById(R.id.ll_chatroom_msg_view_all);
        mv.msgBody.rlVoiceContent = (RelativeLayout) mv.itemRoot.findViewById(R.id.rl_chatroom_msg_voice);
        mv.msgBody.ibtnVicContent = (ImageButton) mv.msgBody.rlVoiceContent.findViewById(R.id.ibtn_common_voice_play);
        mv.msgBody.pbVicContent = (ProgressBar) mv.msgBody.rlVoiceContent.findViewById(R.id.pb_common_voice);
        mv.msgBody.pbVicLoading = (ProgressBar) mv.msgBody.rlVoiceContent.findViewById(R.id.pb_common_voice_play);
        mv.msgBody.tvVicTime = (TextView) mv.msgBody.rlVoiceContent.findViewById(R.id.tv_common_voice_time);
        mv.msgBody.llMyMsgState = (LinearLayout) mv.llBody.findViewById(R.id.ll_right_state);
        mv.msgBody.tvMyMsgStateTime = (TextView) mv.msgBody.llMyMsgState.findViewById(R.id.tv_msg_state_right_time);
        mv.msgBody.tvMyMsgStateCount = (TextView) mv.msgBody.llMyMsgState.findViewById(R.id.tv_msg_state_right_count);

        mv.msgBody.llOtherMsgState = (LinearLayout) mv.llBody.findViewById(R.id.ll_left_state);
        mv.msgBody.tvOtherMsgStateTime = (TextView) mv.msgBody.llOtherMsgState.findViewById(R.id.tv_msg_state_left_time);
        mv.msgBody.tvOtherMsgStateCount = (TextView) mv.msgBody.llOtherMsgState.findViewById(R.id.tv_msg_state_left_count);

        mv.msgBody.llMyMsgStateBottom = (LinearLayout) mv.itemRoot.findViewById(R.id.ll_right_state_bottom);
        mv.msgBody.tvMyMsgStateTimeBottom = (TextView) mv.msgBody.llMyMsgStateBottom.findViewById(R.id.tv_msg_state_right_time);
        mv.msgBody.tvMyMsgStateCountBottom = (TextView) mv.msgBody.llMyMsgStateBottom.findViewById(R.id.tv_msg_state_right_count);

        mv.msgBody.llOtherMsgStateBottom = (LinearLayout) mv.itemRoot.findViewById(R.id.ll_left_state_bottom);
        mv.msgBody.tvOtherMsgStateTimeBottom = (TextView) mv.msgBody.llOtherMsgStateBottom.findViewById(R.id.tv_msg_state_left_time);
        mv.msgBody.tvOtherMsgStateCountBottom = (TextView) mv.msgBody.llOtherMsgStateBottom.findViewById(R.id.tv_msg_state_left_count);

        mv.otherMessageState.ivOtherImg = (ILImageView) mv.itemRoot.findViewById(R.id.iv_chatroom_picture);
        mv.otherMessageState.tvOtherNick = (TextView) mv.itemRoot.findViewById(R.id.tv_chatroom_nick);
        mv.myMessageState.pbUpload = (ProgressBar) mv.itemRoot.findViewById(R.id.pb_upload);
        mv.myMessageState.ibtnUploadCancel = (ImageButton) mv.itemRoot.findViewById(R.id.ibtn_upload_cancel);

        mv.myMessageState.llSendFail = (LinearLayout) mv.itemRoot.findViewById(R.id.ll_send_fail);
        mv.myMessageState.ibtnReSend = (ImageButton) mv.itemRoot.findViewById(R.id.ibtn_resend);
        mv.myMessageState.ibtnReSendDel = (ImageButton) mv.itemRoot.findViewById(R.id.ibtn_resend_delete);

        mv.myMessageState.ivSending = (ImageView) mv.itemRoot.findViewById(R.id.iv_sending);

    }

    /**
     * Resolves the centred row's views from the row root; getView toggles item_other against
     * item_msg.
     */
    private void initOtherView(MessageViewHolder.OtherView ov, View v) {
        ov.itemRoot = (LinearLayout) v.findViewById(R.id.item_other);
        ov.tvContent = (TextView) v.findViewById(R.id.tv_chatroom_other);
        ov.llChatRoomOther2 = (LinearLayout) v.findViewById(R.id.ll_chatroom_other_2);
        ov.tvChatRoomOtherMsg = (TextView) v.findViewById(R.id.tv_chatroom_other_msg);
        ov.tvChatRoomOtherTime = (TextView) v.findViewById(R.id.tv_chatroom_other_time);
    }


    /**
     * Sizes the image view from the stored thumbnail size while keeping its aspect ratio: the
     * shorter side snaps to one of three steps and the longer side scales with it, then both
     * shrink if the longer side passes the maximum. Small images are enlarged as well.
     */
    private void calculateThumbParams(MessageViewHolder holder, int width, int height) {
        if (width < 1 || height < 1) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.messageView.msgBody.ivImgContent.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            holder.messageView.msgBody.ivImgContent.setLayoutParams(params);
            return;
        }

        // Steps are read from the "TALK" preferences on every call, defaulting to 100, 200 and 400
        // pixels.
        SharedPreferences spf = context.getSharedPreferences("TALK", Context.MODE_PRIVATE);
        int thumbMin = spf.getInt("CHATROOM_THUMB_MIN", 100);
        int thumbMid = spf.getInt("CHATROOM_THUMB_MID", 200);
        int thumbMax = spf.getInt("CHATROOM_THUMB_MAX", 400);

        // The longer side goes into widSizeDim and the shorter into heiSizeDim; a square image
        // counts as wide.
        boolean isWidth = width >= height ? true : false;
        int widSizeDim = isWidth ? width : height;
        int heiSizeDim = isWidth ? height : width;
        int valueStand = -1;
        float rateParams = 0;
        // Example with defaults: 800x600 has shorter side 600 > 200, so the step is 400 and the
        // rate 400/600 ≈ 0.667, and the longer side becomes (int)(800 * 0.667) = 533. A 50x80
        // image has shorter side 50 ≤ 100, so it grows to 100 and 160.
        if (heiSizeDim <= thumbMin) {
            valueStand = thumbMin;
        } else if (heiSizeDim > thumbMin && heiSizeDim <= thumbMid) {
            valueStand = thumbMid;
        } else {
            valueStand = thumbMax;
        }
        rateParams = (float) valueStand / heiSizeDim;
        heiSizeDim = valueStand;
        widSizeDim = (int) (widSizeDim * rateParams);
        // Continuing 800x600: 533 > 400, so the longer side is capped at 400 with rate 400/533 ≈
        // 0.750, and the shorter side becomes (int)(400 * 0.750) = 300, giving 400x300.
        if (widSizeDim > thumbMax) {
            valueStand = thumbMax;
            rateParams = (float) valueStand / widSizeDim;
            widSizeDim = valueStand;
            heiSizeDim = (int) (heiSizeDim * rateParams);
        }
        // The sides go back to width and height by the orientation found earlier, so 50x80 ends as
        // width 100 and height 160.
        width = isWidth ? widSizeDim : heiSizeDim;
        height = isWidth ? heiSizeDim : widSizeDim;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.messageView.msgBody.ivImgContent.getLayoutParams();
        params.width = width;
        params.height = height;
        holder.messageView.msgBody.ivImgContent.setLayoutParams(params);
    }

    private GRelationInfo superGroupInfo = null;
    /**
     * Only stores the value; no rows are rebound.
     */
    public void setSuperGroupInfo(GRelationInfo info){
        this.superGroupInfo = info;
    }
}

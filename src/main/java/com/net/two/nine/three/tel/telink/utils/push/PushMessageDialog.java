/*
 * Shows an incoming push message as a small activity that can appear over the lock screen, with
 * two buttons. onCreate sets the window flags, binds the views and buttons, registers a screen-off
 * receiver, takes the shared thumbnail loader and emoticon resource from the application, and
 * copies the intent extras into fields through processIntent; onNewIntent refreshes those fields.
 * Each onResume sends message 800029 to the handler. The handler picks the sender's name and
 * avatar from the relation map, then fills the title and content, turning emoticon tokens into
 * images through settingEmoticonImg.
 */
package com.net.two.nine.three.tel.telink.utils.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.fragment.activity.MainFragmentActivity;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.TimeManager;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;
import com.net.two.nine.three.tel.telink.utils.view.emoticon.EmoticonResource;

import java.util.Locale;

public class PushMessageDialog extends Activity {


    private ILImageView ivPic = null;
    private TextView tvTitle = null;
    private TextView tvContent = null;
    private ImageLoader imageLoader = null;
    private EmoticonResource emoticonResource = null;
    private String msgContent = null;
    private String userName = null;
    private int isGroup = 0;
    private String senderId = null;
    private String groupSender = null;
    private int msgType = 0;


    private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();
    /**
     * Only message 800029, sent from onResume, is acted on; every run restarts the sender name
     * from the "U" extra so a new intent does not keep the previous sender.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case 800029:
                    if(!TextUtils.isEmpty(userName)){
                        senderName = userName;
                    }else{
                        senderName = "TELINK";
                    }

                    boolean isLoaded = false;
                    CalviviaTalkApplication app = (CalviviaTalkApplication)getApplication();
                    // The 331331 case takes the avatar and name from senderId and always requests
                    // the thumbnail. Every other value, including the -1 default for a missing "I"
                    // extra, uses groupSender and requests the thumbnail only when the relation
                    // entry has a checksum that is neither empty nor "0".
                    if(isGroup == 331331){
                        String filePath = FileIOUtil.getDefaultDiskCachePath(PushMessageDialog.this, "friend");
                        String thumbURL = ImageUtil.getDownLoadURL(PushMessageDialog.this, "0", senderId, "1");
                        // Only a non-null bitmap returned here counts as loaded; otherwise the
                        // default push icon is set below.
                        Bitmap bitmap = imageLoader.addLoadData(thumbURL, 0, senderId, ivPic, filePath, null, null);
                        if(bitmap != null){
                            isLoaded = true;
                        }
                        FRelationInfo info = app.getRelationMap().getFRelationInfo(senderId);
                        // A saved name from the relation map replaces the name taken from the
                        // intent.
                        if(info != null) senderName = info.getSaveName();
                    }else{
                        FRelationInfo info = app.getRelationMap().getFRelationInfo(groupSender);
                        if(info != null) senderName = info.getSaveName();

                        String filePath = FileIOUtil.getDefaultDiskCachePath(PushMessageDialog.this, "friend");
                        String thumbURL = ImageUtil.getDownLoadURL(PushMessageDialog.this, "0", groupSender, "1");
                        if(info != null){
                            if(!TextUtils.isEmpty(info.getImgCheckSum()) && !info.getImgCheckSum().equals("0")){
                                Bitmap bitmap = imageLoader.addLoadData(thumbURL, 0, groupSender, ivPic, filePath, null, null);
                                if(bitmap != null){
                                    isLoaded = true;
                                }
                            }
                        }
                    }
                    if(!isLoaded){
                        ivPic.setImageResource(R.drawable.icon_push_dialog_default);
                    }

                    // senderName is null only when a relation entry has a null saved name; then
                    // the title and content stay as they were.
                    if(senderName != null){
                        tvTitle.post(new Runnable() {
                            @Override
                            public void run() {
                                tvTitle.setText(senderName);
                                if(msgContent != null){
                                    // A null result means the message has no "<" or there is no
                                    // emoticon resource, so the raw text is shown instead.
                                    Spannable emoSpan = PushMessageDialog.this.settingEmoticonImg(msgContent);
                                    if(emoSpan==null){
                                        tvContent.setText(msgContent);
                                    }else{
                                        tvContent.setText(emoSpan);
                                    }
                                }else{
                                    tvContent.setText(getResources().getString(R.string.cm_title_new_msg));
                                }
                            }
                        });
                    }

                    break;
            }
        }
    };

    /**
     * Starting value before the first handler run; each run overwrites it.
     */
    private String senderName = "TELINK";

    //key 이벤트를 screen off 이벤트만 받기 위해서 filter set
    BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {

        private static final String screenOff = "android.intent.action.SCREEN_OFF";

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(screenOff))
            {
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the dialog show above the keyguard and wake the screen when it starts.
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        setContentView(R.layout.dialog_push_message);

        ivPic = (ILImageView)findViewById(R.id.iv_app);
        tvTitle = (TextView)findViewById(R.id.tv_title);
        tvContent = (TextView)findViewById(R.id.tv_content);
        findViewById(R.id.btn_common_bottom_left).setOnClickListener(onClickListener);
        findViewById(R.id.btn_common_bottom_right).setOnClickListener(onClickListener);

        IntentFilter offfilter = new IntentFilter("android.intent.action.SCREEN_OFF");
        // Registered here and unregistered in onDestroy, so the pair stays balanced over the
        // activity's life.
        registerReceiver( screenOffReceiver , offfilter);

        CalviviaTalkApplication app = (CalviviaTalkApplication)getApplication();
        imageLoader = app.getUserThumbLoader();
        emoticonResource = app.getEmoticonResource();
        processIntent();
        // Runs after setContentView, so views that are already inflated keep the text they loaded.
        // Strings fetched later, such as the fallback content in the handler, use the chosen
        // locale.
        setAppLanguage();
    }
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);
        processIntent();
    }
    protected void setAppLanguage(){
        SharedPreferences spfSetting =	getSharedPreferences("COMMON", MODE_PRIVATE);
        // The "LANGUAGE" code in the "COMMON" preferences defaults to "LT0001" and is turned into
        // a locale string by TimeManager.setLocaleString before it is applied.
        String strSelectedLanguage =  spfSetting.getString("LANGUAGE", "LT0001");
        String strDeviceLanguage = TimeManager.setLocaleString(strSelectedLanguage);

        setLanguage(strDeviceLanguage);
    }
    protected void setLanguage(String locale){
        Locale loc = new Locale(locale);
        // Locale.setDefault changes the default for the whole process, not just this activity; the
        // new configuration is then pushed into the base context's resources.
        Locale.setDefault(loc);
        Configuration config = new Configuration();
        config.locale = loc;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }
    private void processIntent() {
        // A missing "I" extra gives -1 and a missing "M" gives 0; the string extras stay null when
        // absent.
        isGroup = getIntent().getIntExtra("I", -1);
        senderId = getIntent().getStringExtra("S");
        groupSender = getIntent().getStringExtra("GU");
        msgContent = getIntent().getStringExtra("V");
        userName = getIntent().getStringExtra("U");
        msgType = getIntent().getIntExtra("M", 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, including the resume that follows onNewIntent, so the display
        // reflects the extras stored last.
        handler.sendEmptyMessage(800029);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //Device Off Receiver
        unregisterReceiver(screenOffReceiver);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId())
            {
                case R.id.btn_common_bottom_left:           //NO
                    // The NO button sends the whole task to the background, then closes this
                    // dialog.
                    moveTaskToBack(true);
                    finish();
                    break;

                case R.id.btn_common_bottom_right:          //View
                {
                    SharedPreferences spfComm = getSharedPreferences("COMMON", MODE_PRIVATE);
                    // A non-empty lock password sets IS_BACKGROUND. commit writes synchronously,
                    // so the flag is stored before the main activity starts.
                    if(!spfComm.getString("LOCK_PASSWORD", "").equals("")){
                        spfComm.edit().putBoolean("IS_BACKGROUND", true).commit();
                    }

                    Intent mainIntent = new Intent(PushMessageDialog.this, MainFragmentActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses a running main activity, drops the
                    // activities above it and hands it the extras as a new intent. Only "I", "S"
                    // and "M" are forwarded, not the group sender or the content.
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    mainIntent.putExtra("I", isGroup);
                    mainIntent.putExtra("S", senderId);
                    mainIntent.putExtra("M", msgType);
                    startActivity(mainIntent);
                    finish();
                    break;
                }
            }
        }
    };
    public final String emoHeader = "<";
    public final String emoEndHeader = ">";
    private int emoticonTextSize = -1;
    /**
     * Returns null when there is no emoticon resource or no "<" in the text. Otherwise it returns
     * a Spannable over the whole text in which each "<...>" token with a known bitmap is covered
     * by an ImageSpan. Example: for "hi <a<b> x" the scan finds "<" at 3 and ">" at 7. The inner
     * loop moves the start to the "<" at 5, so the token "<b>" spans 5 to 8. Scanning resumes at 8
     * and stops.
     */
    public Spannable settingEmoticonImg( String msgContents){
        if(emoticonResource == null) return null;
        // The pixel size is fetched once; -1 marks it as not yet read, and the same value is used
        // for both width and height.
        if(emoticonTextSize == -1) emoticonTextSize = getResources().getDimensionPixelSize(R.dimen.dimen_emoticon_txt_size);
        int startIndex = 0, endIndex;
        Spannable emoticonSpan = null;
        while(true){
            startIndex = msgContents.indexOf(emoHeader, startIndex);
            if(startIndex == -1) break;
            // Created lazily on the first "<", so a span object is returned even if no token later
            // gets an image.
            if(emoticonSpan == null){
                emoticonSpan = spannableFactory.newSpannable(msgContents);
            }
            endIndex = msgContents.indexOf(emoEndHeader, startIndex);
            // A "<" with no later ">" ends the scan; spans already set are kept.
            if(endIndex == -1) break;

            // move to the last header before the end marker
            while(true){
    			int startCheckIndex = startIndex+emoHeader.length();
    			int tempIndex = msgContents.indexOf(emoHeader, startCheckIndex);
    			if(tempIndex!=-1 && tempIndex<endIndex){
    				startIndex = tempIndex;
    			}else{
    				break;
    			}
    		}
            // Adding the marker length makes endIndex exclusive, so the token includes its closing
            // ">".
            endIndex = endIndex+emoEndHeader.length();
            String emoId = msgContents.substring(startIndex, endIndex);
            Bitmap bitmap = emoticonResource.getEmoticonBitmap(emoId, emoticonTextSize, emoticonTextSize);
            if(bitmap != null) {
                int 	start = startIndex;
                int 	end = endIndex;
                ImageSpan imageSpan = new ImageSpan(bitmap);
                emoticonSpan.setSpan( imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Continuing past the token keeps the same characters from being matched again.
            startIndex = endIndex;
        }
        return emoticonSpan;
    }
}

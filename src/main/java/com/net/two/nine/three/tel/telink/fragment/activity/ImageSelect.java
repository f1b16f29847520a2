/*
 * Lets the user browse the device's images or videos by folder and pick media to hand back to the
 * calling screen. On each resume a MediaStore cursor is taken and GetMediaTask groups its rows
 * into an "all" entry plus one entry per folder; the result becomes the folder list. Tapping a
 * folder fills a padded grid, and grid taps either toggle a multi-selection, open ImageFillter for
 * a single image, or return a video or wallpaper path at once. Multi-image picks go to a config
 * screen from a chat room, or through ResizeTask, which writes scaled copies before ImageFillter
 * opens. Selection lives in a map and an ordered list that are shared with the grid adapter.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.adapter.ImageSelectFolderAdapter;
import com.net.two.nine.three.tel.telink.adapter.ImagesSelectAdapter;
import com.net.two.nine.three.tel.telink.dialog.DialogMultiProgress;
import com.net.two.nine.three.tel.telink.info.ImageSelectItem;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoaderConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ImageSelect extends FragmentActivity {


    /**
     * Request code for ImageFillter; its RESULT_OK reply is forwarded to the caller in
     * onActivityResult.
     */
    public final static int ACTIVITY_RESULT_GET_IMAGE = 5000;
    public final static String INTENT_MAX_SIZE = "INTENT_MAX_SIZE";
    public final static String INTENT_FROM_CHAT_ROOM = "INTENT_FROM_CHAT_ROOM";
    public final static String INTENT_TEMP_ID = "INTENT_TEMP_ID";
    public final static String INTENT_FROM_CHAT_ROOM_PATH = "INTENT_FROM_CHAT_ROOM_PATH";

    /**
     * Intent extra that picks between MODE_IMAGE and MODE_VIDEO; it decides which MediaStore table
     * is queried and how grid taps behave.
     */
    public final static String SELECT_MODE = "SELECT_MODE";
    public final static int MODE_IMAGE = 0;
    public final static int MODE_VIDEO = 1;

    public final static String EXTRA_SELECT_ITEMS = "SELECT_ITEMS";

    public final static String EXTRA_PHOTOS_DIR = "PHOTOS_DIR";
    public final static String EXTRA_VIDEO_DIR = "VIDEO_DIR";

    private GridView gvList = null;
    private ImagesSelectAdapter adapter = null;
    /**
     * Selection kept twice: the map gives quick membership checks by path, and arrSelected keeps
     * tap order for ResizeTask and the chat-room config screen. Both are passed by reference to
     * the grid adapter, so they must be changed in place, never reassigned.
     */
    private Map<String, String> selected = new HashMap<String, String>();
    private ArrayList<String> arrSelected = new ArrayList<String>();

    /**
     * Grid column count; it sets the thumbnail size and the number of blank padding cells added
     * around each folder's items.
     */
    private static final int MAX_CULUMN_SIZE = 4;
    /**
     * Selection limit, read from INTENT_MAX_SIZE (32 when the extra is absent); a value of 1
     * switches the grid to single-pick mode.
     */
    private int MAX_CHOICE_SIZE = 0;

    private int imgSize;
    private TextView tvIndex;

    private Button btnNext;
    private ArrayList<ImageSelectItem> allItems = null;
    private ImageLoader thumbImageLoader = new ImageLoader();
    private ImageLoader folderImageLoader = new ImageLoader();
    private int iMode;
    private boolean isChatRoom = false;
    private String chatRoomPath = "";
    private String strTempId;
    private RelativeLayout rlFolder = null;
    private RelativeLayout rlTopBack = null;
    private ListView lvFolderList = null;
    private ImageSelectFolderAdapter isfAdapter = null;
    private ArrayList<ImageSelectItem> folderItems = null;
    private Map<String, ArrayList<ImageSelectItem>> folderMap = null;
    private final int MAX_MB_SIZE = 60;
    /**
     * Largest video accepted outside a chat room: 1024 * 1024 * 60 = 62,914,560 bytes.
     */
    private final long MAX_VIDEO_SIZE = 1024 * 1024 * MAX_MB_SIZE;
    /**
     * Starting number for the files ResizeTask writes, taken from the "CURRENT_POSITION" extra and
     * also passed on to ImageFillter.
     */
    private int iSaveCurPosition;
    /**
     * Cursor taken in onResume and read by GetMediaTask; while it stays null the task asks
     * FileIOUtil to query with the activity context instead.
     */
    private Cursor cursor = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_image_select);

        // State must be restored before initView, which reads isChatRoom to decide whether the
        // take-picture row is shown.
        if (savedInstanceState == null) {
            getIntentData();
        } else {
            loadSaveInstanceState(savedInstanceState);
        }

        // initialize image loader
        initImageLoader();

        // initialize views
        initView();
    }


    private void getIntentData() {

        // When an extra is absent the defaults are image mode, a limit of 32, position 0 and not a
        // chat room.
        iMode = getIntent().getIntExtra(SELECT_MODE, MODE_IMAGE);
        MAX_CHOICE_SIZE = getIntent().getIntExtra(INTENT_MAX_SIZE, 32);
        isChatRoom = getIntent().getBooleanExtra(INTENT_FROM_CHAT_ROOM, false);
        iSaveCurPosition = getIntent().getIntExtra("CURRENT_POSITION", 0);
        strTempId = getIntent().getStringExtra(INTENT_TEMP_ID);
        chatRoomPath = getIntent().getStringExtra(INTENT_FROM_CHAT_ROOM_PATH);
        isOpenWallPaper = getIntent().getBooleanExtra("CALL_WALL_PAPER", false);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The keys mirror the intent extras so that loadSaveInstanceState can read the same names
        // back after the activity is recreated.
        outState.putInt(INTENT_MAX_SIZE, MAX_CHOICE_SIZE);
        outState.putInt(SELECT_MODE, iMode);
        outState.putBoolean(INTENT_FROM_CHAT_ROOM, isChatRoom);
        outState.putInt("CURRENT_POSITION", iSaveCurPosition);
        outState.putString(INTENT_TEMP_ID, strTempId);
        outState.putString(INTENT_FROM_CHAT_ROOM_PATH, chatRoomPath);
        outState.putBoolean("CALL_WALL_PAPER", isOpenWallPaper);

    }

    private void loadSaveInstanceState(Bundle savedInstanceState) {
        // Bundle getters give 0 or false for a missing key, but every key read here is written in
        // onSaveInstanceState, so the values come back whole.
        MAX_CHOICE_SIZE = savedInstanceState.getInt(INTENT_MAX_SIZE);
        iMode = savedInstanceState.getInt(SELECT_MODE);
        isChatRoom = savedInstanceState.getBoolean(INTENT_FROM_CHAT_ROOM);
        iSaveCurPosition = savedInstanceState.getInt("CURRENT_POSITION");
        strTempId = savedInstanceState.getString(INTENT_TEMP_ID);
        chatRoomPath = savedInstanceState.getString(INTENT_FROM_CHAT_ROOM_PATH);
        isOpenWallPaper = savedInstanceState.getBoolean("CALL_WALL_PAPER");
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws any open grid so check marks match the shared selection when the user returns
        // from another screen.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // The media list is rebuilt on every resume, so a photo or video captured through the
        // take-picture button appears once the camera app returns.
        GetMediaTask getMedia = new GetMediaTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (iMode == MODE_IMAGE) {
                // Both queries sort by DATE_ADDED descending, so the first row is the newest item
                // and becomes the cover of the "all" folder.
                String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
                CursorLoader cl = new CursorLoader(this,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                        MediaStore.Images.Media.DATE_ADDED + " DESC");
                cursor = cl.loadInBackground();
            } else {
                String[] projection = new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.BUCKET_DISPLAY_NAME};
                CursorLoader cl = new CursorLoader(this,
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                        MediaStore.Video.Media.DATE_ADDED + " DESC");
                cursor = cl.loadInBackground();
            }
            getMedia.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Before Honeycomb no cursor is assigned, so GetMediaTask takes the branch that
            // queries through FileIOUtil with the activity.
            getMedia.execute();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (thumbImageLoader != null)
            thumbImageLoader.release();
    }

    private void initImageLoader() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        // Each grid cell is a quarter of the screen width; on a 1080-pixel-wide screen imgSize is
        // 270 and thumbnails are decoded at 135 by 135.
        imgSize = displayMetrics.widthPixels / MAX_CULUMN_SIZE;

        ImageLoaderConfig thumbConfig = new ImageLoaderConfig();
        thumbConfig.setDefaultWidth(imgSize / 2);
        thumbConfig.setDefaultHeight(imgSize / 2);
        thumbConfig.setQueueSize(40);

        thumbImageLoader.setMaxCache(80);
        thumbImageLoader.setOrderby(1);
        // The thumbnail loader and the folder-cover loader share one config, so both decode at
        // half a cell, but they keep separate cache limits of 80 and 40.
        thumbImageLoader.init(this, thumbConfig);

        folderImageLoader.setMaxCache(40);
        folderImageLoader.setOrderby(1);
        folderImageLoader.init(this, thumbConfig);
    }

    /**
     * Sets up the starting state: the folder list is showing, while the grid and the next button
     * stay hidden until a folder is opened and something is selected.
     */
    private void initView() {
        rlFolder = (RelativeLayout) findViewById(R.id.rl_folder_list);
        rlTopBack = (RelativeLayout) findViewById(R.id.rl_top_back);
        lvFolderList = (ListView) findViewById(R.id.lv_folder_list);
        tvIndex = (TextView) findViewById(R.id.tv_image_select_index);
        gvList = (GridView) findViewById(R.id.gv_image_select);

        findViewById(R.id.btn_image_select_home).setOnClickListener(onClickListener);
        if (!isChatRoom) {
            findViewById(R.id.rl_take).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_image_select_take_picture).setOnClickListener(onClickListener);
        } else {
            findViewById(R.id.rl_take).setVisibility(View.GONE);
        }
        btnNext = (Button) findViewById(R.id.btn_image_select_next);
        btnNext.setOnClickListener(onClickListener);
        btnNext.setVisibility(View.GONE);

        gvList.setOnItemClickListener(onGridItemClickListener);
        gvList.setVisibility(View.GONE);

        tvIndex.setText(getString(R.string.cm_album));
        lvFolderList.setOnItemClickListener(onListItemClickListener);

    }

    /**
     * Updates the title to the "( selected / limit )" form, for example "( 3 / 32 )", and shows
     * the next button only in multi-select mode once a selection exists.
     */
    private void addSelectItem(String path) {
        selected.put(path, path);
        arrSelected.add(path);
        tvIndex.setText(String.format("( %d / %d )", selected.size(), MAX_CHOICE_SIZE));
        if (MAX_CHOICE_SIZE > 1) {
            if (selected.size() > 0) {
                if (btnNext.getVisibility() != View.VISIBLE)
                    btnNext.setVisibility(View.VISIBLE);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * ArrayList.remove(Object) drops the first matching path, so the order of the other selections
     * is kept; the next button hides when nothing is left selected.
     */
    private void removeSelectItem(String path) {
        if (selected.containsKey(path)) {
            selected.remove(path);
        }
        arrSelected.remove(path);

        tvIndex.setText(String.format("( %d / %d )", selected.size(), MAX_CHOICE_SIZE));
        if (selected.size() == 0) {
            if (btnNext.getVisibility() != View.GONE) btnNext.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();


    }

    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The home button doubles as back: from the folder list it closes the screen, and
                // from a grid it returns to the folder list and clears the selection.
                case R.id.btn_image_select_home:
                    if (rlFolder.getVisibility() == View.VISIBLE) {
                        finish();
                    } else {
                        backFolderList();
                    }
                    break;
                case R.id.ll_image_select_take_picture:

                    // The camera is started without a result; a new capture is picked up by the
                    // media reload in onResume.
                    if (iMode == MODE_IMAGE) {
                        Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                        startActivity(intent);
                    } else {
                        Intent video = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        video.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 5242880L);
                        startActivity(video);
                    }
                    break;
                case R.id.btn_image_select_next:
                    // In a chat room the selected paths and chat path go straight to the config
                    // screen; elsewhere ResizeTask first writes scaled copies of the images.
                    if (isChatRoom) {

                        if (selected.size() > 0) {
                            ImageSelectConfigActivity.startImageSelConfigActivityForResult(ImageSelect.this, arrSelected, chatRoomPath);
                        } else {
                            finish();
                        }
                    } else {

                        if (selected.size() > 0) {

                            ResizeTask resizeTask = new ResizeTask();
                            resizeTask.executeTask();
                        }

                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Builds the folder model off the main thread into its own lists and publishes them to the
     * activity fields only in onPostExecute, so the adapters never see lists that are still being
     * filled.
     */
    class GetMediaTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<ImageSelectItem> allItems = new ArrayList<ImageSelectItem>();
        private ArrayList<ImageSelectItem> folderItems = new ArrayList<ImageSelectItem>();
        private Map<String, ArrayList<ImageSelectItem>> folderMap = new HashMap<String, ArrayList<ImageSelectItem>>();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<ImageSelectItem> temp;

            if (iMode == MODE_IMAGE) {
                if (cursor == null) {
                    temp = FileIOUtil.getImagePath(ImageSelect.this);
                } else {
                    temp = FileIOUtil.getImagePath(cursor);
                }
            } else {
                if (cursor == null) {
                    temp = FileIOUtil.getVideoPath(ImageSelect.this);
                } else {
                    temp = FileIOUtil.getVideoPath(cursor);
                }
            }

            // The lists filled here belong to this task. They are handed to the activity and its
            // adapters on the main thread in onPostExecute.
            if (allItems == null) {
                allItems = new ArrayList<ImageSelectItem>();
            } else {
                allItems.clear();
            }
            if (folderItems == null) {
                folderItems = new ArrayList<ImageSelectItem>();
            } else {
                folderItems.clear();
            }
            if (folderMap == null) {
                folderMap = new HashMap<String, ArrayList<ImageSelectItem>>();
            } else {
                folderMap.clear();
            }

            // With no media every list stays empty, and the folder list shows nothing.
            if (temp.size() > 0) {
                if (allItems.size() == 0) {
                    allItems.addAll(temp);
                    // The "all" entry always comes first in folderItems; it shows the newest item
                    // as its cover and maps to the complete allItems list.
                    ImageSelectItem all = new ImageSelectItem();
                    all.strFolderName = getString(R.string.category_all);
                    all.iMediaId = temp.get(0).iMediaId;
                    all.iOrien = temp.get(0).iOrien;
                    if (iMode == MODE_IMAGE) {
                        all.iMediaType = 0;
                    } else {
                        all.iMediaType = 1;
                    }
                    all.folderItemCount = temp.size();
                    folderItems.add(all);

                    if (!folderMap.containsKey(all.strFolderName)) {
                        folderMap.put(all.strFolderName, allItems);
                    }

                    // Folders are added in the order their first item appears. For example, rows
                    // from Camera, Camera, Download, Camera, Download give [all, Camera,
                    // Download], and the map lists hold three Camera items and two Download items.
                    for (int i = 0; i < temp.size(); i++) {
                        ImageSelectItem item = temp.get(i);
                        if (!folderMap.containsKey(item.strFolderName)) {
                            ImageSelectItem folderItem = new ImageSelectItem();
                            folderItem.strFolderName = item.strFolderName;
                            folderItem.iMediaId = item.iMediaId;
                            folderItem.iOrien = item.iOrien;
                            if (iMode == MODE_IMAGE) {
                                folderItem.iMediaType = 0;
                            } else {
                                folderItem.iMediaType = 1;
                            }

                            folderItems.add(folderItem);
                            ArrayList<ImageSelectItem> arr = new ArrayList<ImageSelectItem>();
                            arr.add(item);
                            folderMap.put(item.strFolderName, arr);
                        } else {
                            ArrayList<ImageSelectItem> arr = folderMap.get(item.strFolderName);
                            arr.add(item);
                            folderMap.put(item.strFolderName, arr);
                        }
                    }

                    // Counts are set in a second pass because the folder entries are created
                    // before their lists are complete; the pass also recomputes the "all" count
                    // from allItems.
                    for (int i = 0; i < folderItems.size(); i++) {
                        if (folderMap.containsKey(folderItems.get(i).strFolderName)) {
                            ArrayList<ImageSelectItem> arr = folderMap.get(folderItems.get(i).strFolderName);
                            folderItems.get(i).folderItemCount = arr.size();
                        }
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread, so swapping the activity fields here cannot race with the
            // click listeners that read folderItems and folderMap.
            ImageSelect.this.allItems = allItems;
            ImageSelect.this.folderItems = folderItems;
            ImageSelect.this.folderMap = folderMap;
            if (isfAdapter == null) {
                isfAdapter = new ImageSelectFolderAdapter(ImageSelect.this, folderItems, folderImageLoader);
                lvFolderList.setAdapter(isfAdapter);
            } else {
                isfAdapter.setItems(folderItems);
                isfAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Leaving a grid drops the whole selection, so reopening a folder starts with nothing
     * selected, and the take-picture row comes back unless this is a chat room.
     */
    private void backFolderList() {
        arrSelected.clear();
        selected.clear();

        rlFolder.setVisibility(View.VISIBLE);
        rlTopBack.setVisibility(View.VISIBLE);
        gvList.setVisibility(View.GONE);
        btnNext.setVisibility(View.GONE);
        tvIndex.setText(getString(R.string.cm_album));
        if (!isChatRoom) {
            findViewById(R.id.rl_take).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_image_select_take_picture).setOnClickListener(onClickListener);
        } else {
            findViewById(R.id.rl_take).setVisibility(View.GONE);
        }
    }

    /**
     * When true, grid taps return the tapped image path directly as "PIC_PATH" instead of building
     * a selection.
     */
    private boolean isOpenWallPaper = false;

    /**
     * Opens a folder as a grid whose item list is padded so that positions line up with the
     * adapter's layout.
     */
    private OnItemClickListener onListItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ImageSelectItem item = folderItems.get(position);

            if (folderMap.containsKey(item.strFolderName)) {
                ArrayList<ImageSelectItem> imageItems = folderMap.get(item.strFolderName);
                ArrayList<ImageSelectItem> items = new ArrayList<ImageSelectItem>();
                if (imageItems.size() > 0) {

                    // Four blank cells, one full row, go before the media, and another four are
                    // added after it.
                    for (int i = 0; i < MAX_CULUMN_SIZE; i++) {
                        ImageSelectItem t = new ImageSelectItem();
                        items.add(t);
                    }
                    items.addAll(imageItems);

                    // The tail fills the last media row. For 10 items, 10 % 4 is 2, so the tail is
                    // 2 and the adapter gets 4 + 10 + 2 + 4 = 20 cells, or five rows; for 8 items
                    // the tail is 0.
                    int tailSize = 0;
                    if (imageItems.size() % MAX_CULUMN_SIZE == 0)
                        tailSize = 0;
                    else
                        tailSize = MAX_CULUMN_SIZE - imageItems.size() % MAX_CULUMN_SIZE;

                    for (int i = 0; i < tailSize; i++) {
                        ImageSelectItem t = new ImageSelectItem();
                        // Tail fillers are marked with iType 1 and iMediaId -1, unlike the plain
                        // blank rows, so the adapter can tell the two kinds of padding apart.
                        t.iType = 1;
                        t.iMediaId = -1;
                        items.add(t);
                    }

                    for (int i = 0; i < MAX_CULUMN_SIZE; i++) {
                        ImageSelectItem t = new ImageSelectItem();
                        items.add(t);
                    }

                    // The adapter is created once with the shared selection collections and the
                    // limit, and only its item list is replaced for later folders.
                    if (adapter == null) {
                        adapter = new ImagesSelectAdapter(ImageSelect.this, gvList, items, selected, arrSelected,
                                thumbImageLoader, imgSize, MAX_CHOICE_SIZE, isOpenWallPaper);
                        gvList.setAdapter(adapter);
                    } else {
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }
                }
                tvIndex.setText((String.format("( %d / %d )", selected.size(), MAX_CHOICE_SIZE)));
                // Wallpaper mode replaces the title and swaps the grid listener, so taps return a
                // single path instead of toggling a selection.
                if (isOpenWallPaper) {
                    tvIndex.setText(getString(R.string.chat_bg_select_album));
                    gvList.setOnItemClickListener(onWallPaperListener);
                }
                gvList.setVisibility(View.VISIBLE);
                rlTopBack.setVisibility(View.GONE);
                rlFolder.setVisibility(View.GONE);
                findViewById(R.id.rl_take).setVisibility(View.GONE);
            }

        }

    };

    /**
     * Positions index the padded item list, and padding cells fail the empty-path check, so taps
     * on them do nothing.
     */
    private OnItemClickListener onGridItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (adapter != null) {
                ArrayList<ImageSelectItem> items = adapter.getItems();
                ImageSelectItem info = items.get(position);
                if (!TextUtils.isEmpty(info.strPath)) {
                    if (iMode == MODE_IMAGE) {
                        if (MAX_CHOICE_SIZE > 1) {
                            ImageView ivCheck = null;
                            // The check icon is found by converting the adapter position into a
                            // child index relative to the first visible cell, because GridView
                            // children exist only for cells on screen.
                            if ((gvList.getFirstVisiblePosition() <= position) && (gvList.getLastVisiblePosition() >= position)) {
                                int viewPos = position - gvList.getFirstVisiblePosition();
                                View v = gvList.getChildAt(viewPos);
                                if (v != null)
                                    ivCheck = (ImageView) v.findViewById(R.id.iv_check);
                            }

                            if (selected.containsKey(info.strPath)) {
                                ivCheck.setImageResource(R.drawable.cm_ico_new_check_box_n);
                                removeSelectItem(info.strPath);
                            } else {
                                // A new pick is accepted only while the count is below the limit;
                                // further taps at the limit change nothing.
                                if (MAX_CHOICE_SIZE > selected.size()) {
                                    ivCheck.setImageResource(R.drawable.cm_ico_new_check_box_p);
                                    addSelectItem(info.strPath);
                                }
                            }
                        } else {
                            // In single-pick mode the path is added only long enough to build the
                            // ImageFillter intent, then removed, so the selection is empty again
                            // when the user comes back.
                            addSelectItem(info.strPath);
                            Intent intent = new Intent(ImageSelect.this, ImageFillter.class);
                            intent.putStringArrayListExtra(EXTRA_SELECT_ITEMS, new ArrayList<String>(selected.values()));
                            intent.putExtra("CURRENT_POSITION", iSaveCurPosition);
                            intent.putExtra(ImageSelect.INTENT_TEMP_ID, strTempId);
                            startActivityForResult(intent, ACTIVITY_RESULT_GET_IMAGE);
                            removeSelectItem(info.strPath);
                        }

                    } else {
                        // A video whose file no longer exists is reported in a dialog instead of
                        // being returned.
                        File vFile = new File(info.strPath);
                        if (!vFile.exists()) {
                            LayoutUtil.showDefaultDialog(
                                    ImageSelect.this,
                                    getString(R.string.unable_find_file),
                                    getString(R.string.cm_ok_btn), null, true, null,
                                    null);
                        } else {
                            if (isChatRoom) {
                                // Chat rooms use FileIOUtil.checkMovieSize, where true means the
                                // limit is exceeded; other callers compare the file length with
                                // MAX_VIDEO_SIZE.
                                if (FileIOUtil.checkMovieSize(info.strPath)) {
                                    LayoutUtil.showDefaultDialog(
                                            ImageSelect.this,
                                            String.format(
                                                    getString(R.string.chat_video_size_limit_pop_up),
                                                    "20"),
                                            getString(R.string.cm_ok_btn), null, true, null,
                                            null);
                                } else {
                                    // The chosen video goes back to the caller as EXTRA_VIDEO_DIR
                                    // with RESULT_OK.
                                    Intent intent = new Intent();
                                    intent.putExtra(EXTRA_VIDEO_DIR, info.strPath);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            } else {
                                if (vFile.length() > MAX_VIDEO_SIZE) {
                                    LayoutUtil.showDefaultDialog(
                                            ImageSelect.this,
                                            String.format(getString(R.string.page_video_upload_file_size_warn), MAX_MB_SIZE + ""),
                                            getString(R.string.cm_ok_btn), null, true, null,
                                            null);
                                } else {
                                    Intent intent = new Intent();
                                    intent.putExtra(EXTRA_VIDEO_DIR, info.strPath);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }

                            }

                        }
                    }
                }
            }
        }
    };
    /**
     * Used only in wallpaper mode; taps on padding cells are ignored by the same empty-path check.
     */
    private OnItemClickListener onWallPaperListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (adapter != null) {
                ArrayList<ImageSelectItem> items = adapter.getItems();
                ImageSelectItem info = items.get(position);
                if (!TextUtils.isEmpty(info.strPath)) {
                    Intent intent = new Intent();
                    intent.putExtra("PIC_PATH", info.strPath);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    };


    /**
     * Builds the output file for one resized image, creating its folders and deleting any old
     * file. For example, with a temp id of "abc", position 2 and ".jpg", the name ends in
     * "/ori/abc_2.jpg" under the page_upload cache folder.
     */
    private String getPhotoPath(int position, String strExtension) {
        String filePath = FileIOUtil.getDefaultDiskCachePath(ImageSelect.this, "writeprofile") + "page_upload";
        File photoFile = new File(filePath + "/" + strTempId + "/" + "fillter/" + "/ori/" + strTempId + "_" + position + strExtension);

        if (!photoFile.getParentFile().exists()) photoFile.getParentFile().mkdirs();
        if (photoFile.exists()) photoFile.delete();
        return photoFile.getAbsolutePath();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK replies are forwarded; on cancel the picker stays open with its current
        // state.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case ACTIVITY_RESULT_GET_IMAGE:
                    Intent intent = new Intent();
                    // The list of photo paths returned by ImageFillter is passed on unchanged to
                    // this activity's caller.
                    intent.putStringArrayListExtra(EXTRA_PHOTOS_DIR, data.getStringArrayListExtra(EXTRA_PHOTOS_DIR));
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                // A reply to request code 2002 passes its parcelable EXTRA_SELECT_ITEMS list back
                // to the caller in the same way.
                case 2002:
                    Intent i = new Intent();
                    i.putParcelableArrayListExtra(EXTRA_SELECT_ITEMS, data.getParcelableArrayListExtra(EXTRA_SELECT_ITEMS));
                    setResult(RESULT_OK, i);
                    finish();
                    break;


            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private Handler handler = new Handler();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // The repeat-count check means only the first event of a held back key is handled; back
        // from a grid returns to the folder list instead of closing the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (gvList.getVisibility() == View.VISIBLE) {
                backFolderList();
                ret = true;
            } else {
                ret = super.onKeyDown(keyCode, event);
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }


    /**
     * Writes scaled copies of the multi-selection behind a progress dialog, then opens
     * ImageFillter with the new paths in selection order.
     */
    class ResizeTask extends AsyncTask<Void, Integer, Void> {

        private DialogMultiProgress multiResize = null;
        private ArrayList<String> strResizePath = new ArrayList<>();
        private ArrayList<String> strOriPath;

        /**
         * Runs on the main thread when the next button is tapped; the dialog is sized to the
         * selection count, and strOriPath refers to the same list as arrSelected.
         */
        public ResizeTask() {
            multiResize = new DialogMultiProgress(ImageSelect.this, selected.size());
            strOriPath = arrSelected;
            multiResize.show();
        }

        @SuppressLint("InlinedApi")
        public final void executeTask(Void... params) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                super.executeOnExecutor(THREAD_POOL_EXECUTOR, params);
            else
                super.execute(params);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The loop counter starts at iSaveCurPosition so output names continue from that
            // number, while the list index subtracts it. With a start of 3 and two picks, the
            // files are numbered 3 and 4 and the published progress is 4 and 5.
            for (int i = iSaveCurPosition; i < (iSaveCurPosition + strOriPath.size()); i++) {
                String ext = "";
                if (strOriPath.get(i - iSaveCurPosition) != null) {
                    // The extension is taken from the last dot, so "/a/b.jpg" gives ".jpg"; when
                    // no dot appears after the first character, the whole path is used instead.
                    if (strOriPath.get(i - iSaveCurPosition).lastIndexOf(".") > 0) {
                        ext = strOriPath.get(i - iSaveCurPosition).substring(strOriPath.get(i - iSaveCurPosition).lastIndexOf("."));
                    } else {
                        ext = strOriPath.get(i - iSaveCurPosition);
                    }
                }

                // GIFs are passed through by their original path without decoding, and every other
                // image is decoded into the file from getPhotoPath.
                if (ext.equals(".gif") || ext.equals(".GIF")) {
                    strResizePath.add(strOriPath.get(i - iSaveCurPosition));
                } else {
                    String strOutPath = getPhotoPath(i, ext);
                    File f = new File(strOutPath);
                    if (f.exists()) f.delete();
                    if (strOriPath.get(i - iSaveCurPosition) != null) {
                        ImageUtil.safeDecodeBitmapFile(ImageSelect.this, strOriPath.get(i - iSaveCurPosition), strOutPath, handler);
                    }
                    strResizePath.add(strOutPath);
                }
                publishProgress(i + 1);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            if (multiResize != null)
                multiResize.setProgress(progress[0]);
        }

        /**
         * Runs on the main thread after every path has been handled, so ImageFillter receives one
         * path per selection in tap order.
         */
        @Override
        protected void onPostExecute(Void unused) {
            if (multiResize != null)
                multiResize.dismiss();
            Intent intent = new Intent(ImageSelect.this, ImageFillter.class);
            intent.putStringArrayListExtra(EXTRA_SELECT_ITEMS, strResizePath);
            intent.putExtra(ImageSelect.INTENT_TEMP_ID, strTempId);
            startActivityForResult(intent, ACTIVITY_RESULT_GET_IMAGE);
        }
    }

}

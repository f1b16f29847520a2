/*
 * Shows a paged grid of emoticons for the selected tab, a strip of bottom tabs, and a download
 * screen for packs whose files are missing. init must run first, because it inflates the layout
 * and binds every view. setEmoticonResource then rebuilds the tabs and calls setPagerAdapter,
 * which shows one of three things: the pager, the download prompt, or an empty-history message.
 * The selected tab id is read from emoticonResource.strMode when a resource is set, and from the
 * strMode field otherwise. While a download runs, isLock blocks tab switching, and the download
 * callbacks post their UI work to view queues and rebuild the pager after the last item.
 */
package com.net.two.nine.three.tel.telink.utils.view.emoticon;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.EmoticonItemInfo;
import com.net.two.nine.three.tel.telink.db.renewal.EmoticonTabInfo;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.fragment.activity.EmoticonDownLoadList;
import com.net.two.nine.three.tel.telink.fragment.activity.EmoticonEditActivity;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.view.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class Emoticon extends RelativeLayout {
    /**
     * 연관된 activity
     */
    private Context mContext = null;
    /**
     * 상점의 이미지
     */
    private ArrayList<ILImageView> arrShopImgs = new ArrayList<ILImageView>();
    /**
     * 이모티콘의 이름(상점)
     */
    private ArrayList<TextView> arrShopNames = new ArrayList<TextView>();
    /**
     * 이모티콘 구매 가격(상점)
     */
    private ArrayList<TextView> arrShopStates = new ArrayList<TextView>();
    /**
     * 콜백으로 받는 객체
     */
    private OnEmoticonSelect onEmoticonSelect = null;
    /**
     * 이모티콘 창이 숨겨지면 나타나는 layout
     */
    private LinearLayout llEmoticonHide = null;
    /**
     * viewpager에 지정되는 Adapter
     */
    private EmoticonAdapter mAdapter = null;
    /**
     * 이모티콘 페이지를 나열하는 viewpager
     */
    private ViewPager mPager = null;
    /**
     * viewpager의 현재 페이지를 표시해주는 indicator
     */
    private CirclePageIndicator mIndicator = null;
    /**
     * 탭
     */
    private HorizontalScrollView hscvTab = null;
    /**
     * 탭
     */
    private LinearLayout llTab = null;
    /**
     * 이모티콘 창 표시 여부
     */
    private boolean isEcoShow = false;
    /**
     * 하단 탭 목록
     */
    private ArrayList<EmoticonTabLayout> arrTabs = new ArrayList<EmoticonTabLayout>();

    /**
     * 탭 클릭 리스너
     */
    private OnEmoticonTabSelect onEmoticonTabSelect = new OnEmoticonTabSelect() {
        @Override
        public void onSelect(String tabId) {
            // isLock is true from the moment a download starts until it fails, completes or is
            // cancelled, so during that time every tab tap is ignored, including settings and
            // shop.
            if (!isLock) {
                // 환경설정 클릭
                if (tabId.equals("EMOTICON_SETTING")) {
                    mContext.startActivity(new Intent(mContext, EmoticonEditActivity.class));
                } else if (tabId.equals("EMOTICON_MORE")) { // 상점 클릭
                    mContext.startActivity(new Intent(mContext, EmoticonDownLoadList.class));
                } else if (!getStrMode().equals(tabId)) {
                    setStrMode(tabId);
                    setTab();
                    setPagerAdapter();
                }
            }

        }
    };
    /**
     * 레이아웃의 위치가 실시간으로 변환 되면 height 값이 바뀜 그럴때마다 적용하기위해 전역으로 만듬
     */
    private int height = -1;
    /**
     * 이모티콘 하부 탭의 높이
     */
    private int bottomHeight = -1;
    private LinearLayout llEmoticonBody;
    /**
     * Set by the download button and cleared by the cancel click and by the fail and last-complete
     * callbacks.
     */
    boolean isLock = false;
    private LinearLayout llEmoticonDownload;
    private ILImageView ivEmoticonDownloadThumb;
    private TextView tvEmoticonDownloadName;
    private Button btnEmoticonDownload;
    private LinearLayout llEmoticonDownloadState;
    private ProgressBar pbEmoticonDownload;
    private ImageView ivEmoticonDownloadCancel;
    /**
     * Used only to delete tabs that report themselves unavailable while the tab strip is built.
     */
    private PlayOTOSQLiteExecute talkSql;
    /**
     * 이모티콘 탭 구분 String값
     */
    private String strMode = "EMOCITON_BASE";

    /**
     * When non-null, its strMode, not this class's field, is the tab id returned by getStrMode.
     */
    public EmoticonResource emoticonResource;
    /**
     * 실행 관리자 Handler클래스
     */
    Handler handler = new Handler();

    /**
     * Shown as the pack name on the download screen; only the item click listener assigns it.
     */
    public String strTabName;

    private TextView tvEmoticonDownloadState;

    /**
     * Neither constructor inflates anything; init must be called before any other method touches
     * the child views.
     */
    public Emoticon(Context context) {
        super(context);
    }

    public Emoticon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The context argument is ignored; only the callback is stored.
     */
    public void setItem(Context context, OnEmoticonSelect onEmoticonSelect) {
        this.onEmoticonSelect = onEmoticonSelect;
    }

    public void setInit(OnEmoticonSelect onEmoticonSelect) {
        this.onEmoticonSelect = onEmoticonSelect;
    }

    /**
     * 이모티콘창 초기화
     */
    public void init(Context context, OnEmoticonSelect onEmoticonSelect, PlayOTOSQLiteExecute talkSql) {
        // Read once here; setPagerAdapter subtracts it from the height given to changeSize.
        bottomHeight = context.getResources().getDimensionPixelSize(R.dimen.emoticon_bottom_height);

        mContext = context;
        this.onEmoticonSelect = onEmoticonSelect;
        this.talkSql = talkSql;
        /* get layout inflater */
        LayoutInflater infService = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 레이아웃 설정
        infService.inflate(R.layout.common_emoticon, this, true);

        // 이모티콘 창이 숨겨질 때 나타나는 layout
        llEmoticonHide = (LinearLayout) findViewById(R.id.ll_emoticon_hide);

        // 이모티콘 페이지를 나열하는 viewpager
        mPager = (ViewPager) findViewById(R.id.pg_emoticon);
        // viewpager의 현재 페이지를 표시해주는 indicator
        mIndicator = (CirclePageIndicator) findViewById(R.id.ic_emoticon);
        // 하단 탭 스크롤 뷰
        hscvTab = (HorizontalScrollView) findViewById(R.id.hscv_emoticon_tab);
        // 하단 탭들
        llTab = (LinearLayout) findViewById(R.id.ll_emoticon_tab);

        llEmoticonBody = (LinearLayout) findViewById(R.id.ll_emoticon_body);
        // 다운로드 선택 화면
        llEmoticonDownload = (LinearLayout) findViewById(R.id.ll_emoticon_download);
        // 다운로드 대상 이모티콘 thumb 이미지
        ivEmoticonDownloadThumb = (ILImageView) findViewById(R.id.iv_emoticon_download_thumb);
        // 다운로드 대상 이모티콘 이름
        tvEmoticonDownloadName = (TextView) findViewById(R.id.tv_emoticon_download_name);
        // 다운로드 버튼
        btnEmoticonDownload = (Button) findViewById(R.id.btn_emoticon_download);
        // 다운로드 중 뷰
        llEmoticonDownloadState = (LinearLayout) findViewById(R.id.ll_emoticon_download_state);
        // 다운로드 중 progressBar
        pbEmoticonDownload = (ProgressBar) findViewById(R.id.pb_emoticon_download);
        // 다운로드 취소 버튼
        ivEmoticonDownloadCancel = (ImageView) findViewById(R.id.iv_emoticon_download_cancel);
        // 다운로드 시 %
        tvEmoticonDownloadState = (TextView) findViewById(R.id.tv_emoticon_download_progress);
    }

    /**
     * Falls back to the base tab id while no resource has been supplied.
     */
    private String getStrMode() {
        return emoticonResource == null ? "EMOCITON_BASE" : emoticonResource.strMode;
    }

    /**
     * StrMode 설정해줌 -> 사용자가 클릭한 유형에 따라
     *
     * @param strMode
     */
    private void setStrMode(String strMode) {
        SharedPreferences app_pref = mContext.getSharedPreferences("TALK", Context.MODE_PRIVATE);
        app_pref.edit().putString("LAST_EMOTICON_TAB", "EMOCITON_BASE").commit();
        // The field is updated in both branches, and the resource copy only when a resource
        // exists, because that copy is what getStrMode returns.
        if (emoticonResource == null)
            this.strMode = strMode;
        else {
            this.strMode = strMode;
            emoticonResource.strMode = strMode;

        }
    }

    /**
     * 하단 탭의 선택여부를 설정
     */
    public void setTab() {
        for (EmoticonTabLayout tab : arrTabs) {
            // Exactly the tabs whose id matches the current mode are highlighted; all others are
            // cleared.
            if (tab.tabItem.getTabId().equals(getStrMode())) {
                tab.setClick();
            } else {
                tab.setUnClick();
            }
        }
    }

    /**
     * 하단 탭을 추가 및 viewpager의 아답터 셋팅.
     */
    public void setEmoticonResource(EmoticonResource emoticonresource) {
        emoticonResource = emoticonresource;
        if (emoticonResource != null) {
            strMode = emoticonResource.strMode;
            // Tabs are cleared synchronously here, but the loop that rebuilds them is posted to
            // llTab's queue. That loop therefore runs after the install check and setPagerAdapter
            // below have already used the current mode.
            emoticonResource.isReset = false;
            arrTabs.clear();
            llTab.removeAllViews();
            llTab.post(new Runnable() {
                @Override
                public void run() {
                    // 하단의 탭들에 대한 정보 추가
                    for (int i = 0; i < emoticonResource.arrEmoticons.size(); i++) {
                        EmoticonTabInfo tabInfo = emoticonResource.arrEmoticons.get(i);
                        // A tab that is no longer available is removed from the database and gets
                        // no view.
                        if (tabInfo.isAvailable()) {
                            // Only favourite tabs get a view. If the selected tab is not a
                            // favourite, only the strMode field is reset, and getStrMode does not
                            // read that field while a resource is set.
                            if (tabInfo.getIsFavorite() == 1) {
                                EmoticonTabLayout tab = new EmoticonTabLayout(mContext, tabInfo, emoticonResource.emoticonImageLoader,
                                        onEmoticonTabSelect);
                                arrTabs.add(tab);
                                llTab.addView(tab);
                            } else if (tabInfo.getTabId().equals(strMode)) {
                                strMode = "EMOCITON_BASE";
                            }
                        } else {
                            talkSql.getExecuteEmoticon().deleteEmoticonTab(tabInfo.getTabId());
                        }
                    }
                }
            });

            // If the current tab's pack is not installed, the panel falls back to the base tab,
            // and setStrMode updates both copies of the mode.
            if (!emoticonResource.isInstallEmoticon(getStrMode())) {
                setStrMode("EMOCITON_BASE");
            }
            if (emoticonResource != null)
                emoticonResource.strMode = strMode;
            setPagerAdapter();
        }
    }

    /**
     * viewpager에 height값을 동적으로 지정함. 하부탭의 높이를 제외한 크기로 초기화
     *
     * @param height
     */
    public void changeSize(int height) {
        // The stored height is applied at once only when a resource exists; otherwise it waits for
        // the next setPagerAdapter call.
        this.height = height;
        if (emoticonResource != null)
            setPagerAdapter();
    }

    public void setPagerAdapter() {
        if (emoticonResource != null) {
            boolean isBasic = false;
            // The base and history tabs are built in, so they never show the download prompt.
            if (getStrMode().equals("EMOCITON_BASE") || getStrMode().equals("EMOTICON_HISTORY")) {
                isBasic = true;
            }

            EmoticonInfoWraper emoWraper = emoticonResource.getEmoticonWraper(getStrMode());

            // A pack with no wrapper, or with any file missing, gets the download screen instead
            // of the pager.
            if (!isBasic && (emoWraper == null || !emoWraper.isAllFileAvailable(mContext))) {
                llEmoticonBody.setVisibility(GONE);
                llEmoticonDownload.setVisibility(VISIBLE);
                ivEmoticonDownloadThumb.setVisibility(View.VISIBLE);

                String savePath = FileIOUtil.getDefaultDiskCachePath(mContext, "emoticon");
                String downloadUrl = ImageUtil.getDownLoadURL(mContext, "6", getStrMode(), "1");
                // The loader may return a cached bitmap at once; if it returns null, the
                // placeholder stays until the image loads.
                Bitmap bitmap = emoticonResource.emoticonImageLoader.addLoadData(downloadUrl, 0, getStrMode(), ivEmoticonDownloadThumb, savePath, null, null);
                if (bitmap == null)
                    ivEmoticonDownloadThumb.setImageResource(R.drawable.cm_ico_image_thum);

                tvEmoticonDownloadName.setText(strTabName);

                // The button label depends on the price. A non-empty price other than "0" shows
                // the purchased text; an empty or "0" price shows download with the free label.
                EmoticonTabInfo tabInfo = emoticonResource.getEmoticonTab(emoticonResource.strMode);
                if (!TextUtils.isEmpty(tabInfo.getEmoPrice()) && !tabInfo.getEmoPrice().equals("0")) {
                    btnEmoticonDownload.setText(mContext.getString(R.string.stamp_download_purchased));
                } else {
                    btnEmoticonDownload.setText(String.format("%s(%s)", mContext.getString(R.string.text_donwload), mContext.getString(R.string.emoticon_free)));
                }
                btnEmoticonDownload.setVisibility(View.VISIBLE);
                llEmoticonDownloadState.setVisibility(View.GONE);
                tvEmoticonDownloadState.setVisibility(View.GONE);

                // One listener serves both the download button and the cancel icon and tells them
                // apart by view id.
                btnEmoticonDownload.setOnClickListener(onClickListener);

            } else if (getStrMode().equals("EMOTICON_HISTORY") && emoticonResource.getEmoticonWraper(getStrMode()) != null && emoticonResource.getEmoticonWraper(getStrMode()).getAllEmoticonItems().size() == 0) {
                // A history tab with no items shows only a message line, with no thumbnail, button
                // or progress.
                llEmoticonBody.setVisibility(GONE);
                llEmoticonDownload.setVisibility(VISIBLE);

                btnEmoticonDownload.setVisibility(View.GONE);
                ivEmoticonDownloadThumb.setVisibility(View.GONE);
                llEmoticonDownloadState.setVisibility(View.GONE);
                tvEmoticonDownloadState.setVisibility(View.GONE);

                tvEmoticonDownloadName.setText(mContext.getString(R.string.emo_history_none_item));
            } else {

                llEmoticonBody.setVisibility(VISIBLE);
                llEmoticonDownload.setVisibility(GONE);

                // pager 아답터 생성
                mAdapter = new EmoticonAdapter(mContext, onEmoticonSelect, getStrMode(), height == -1 ? -1 : height - bottomHeight, emoticonResource, emoticonResource.emoticonImageLoader);
                // A height of -1 means not yet measured and is passed through unchanged. Otherwise
                // the bottom tab height is removed first, so a height of 700 with a tab height of
                // 100 gives 600 to the pager.
                mAdapter.setHeight(height == -1 ? -1 : height - bottomHeight);
                if (mAdapter != null) {
                    mPager.setAdapter(mAdapter);
                    // Restores the page that onPageChangeListener last saved in this tab's
                    // wrapper.
                    mPager.setCurrentItem(emoWraper.getPagePosition());
                    mIndicator.setViewPager(mPager);
                    mIndicator.setOnPageChangeListener(onPageChangeListener);

                    int curPos = emoWraper.getPagePosition();
                    // The indicator always ends on page 0 here; passing through page 1 first makes
                    // the final call a real change of position even when it was already at 0.
                    if (curPos == 0) {
                        mIndicator.setCurrentItem(1);
                        mIndicator.setCurrentItem(0);
                    } else {
                        mIndicator.setCurrentItem(curPos);
                    }
                }
            }
        }

    }

    /**
     * 하부 탭뷰의 표시 상태를 설정
     *
     * @param visable
     */
    public void setVisableBottomTab(int visable) {
        hscvTab.setVisibility(visable);
    }

    /**
     * 이모티콘탭이 보여지는 모드 키보드와 전환되거나 탭 전환시 사용
     */
    public void emoticonShow() {
        // Grid loading is switched back on before the pager is rebuilt, so that the new adapter's
        // pages fill their grids.
        isEcoShow = true;
        llEmoticonHide.setVisibility(View.GONE);
        if (mAdapter != null) {
            // 그리드 로드가 꺼져 있으면 다시 켬
            if (!mAdapter.isLoadGrid())
                mAdapter.setGridLoad(true);
        }
        setTab();
        setPagerAdapter();
    }

    /**
     * 이모티콘 탭이 닫혀질때 호출
     */
    public void emoticonHide() {
        isEcoShow = false;
        llEmoticonHide.setVisibility(View.VISIBLE);
    }

    /**
     * 이모티콘의 상태를 반환(Show모드면 true hide모드면 false)
     *
     * @return
     */
    public boolean isEmoticonVisable() {
        return isEcoShow;
    }

    /**
     * 계산
     */
    private int calculateProgress(int ing, int max) {
        // Integer percentage, truncated: 30 of 60 gives 50, and 1 of 3 gives 33. A max of 0 throws
        // ArithmeticException.
        int value = ing * 100 / max;
        return value;
    }

    public interface OnEmoticonSelect {
        public void onEmoticonSelect(String categ, int grp, int index);
    }

    public interface OnEmoticonTabSelect {
        public void onSelect(String tabId);
    }

    // 전환시 이벤트
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int pos) {
            // Stores the page in the wrapper of the current tab, so returning to that tab reopens
            // the same page.
            EmoticonInfoWraper emoWraper = emoticonResource.getEmoticonWraper(getStrMode());
            emoWraper.setPagePosition(pos);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    // 하부 탭 클릭 리스너
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        //클릭시호출
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg, int pos, long arg3) {
            // The list position is used directly as an index into arrEmoticons, so list rows must
            // match that list one to one.
            String selectId = emoticonResource.arrEmoticons.get(pos).getTabId();
            //하부 탭 클릭시
            if (!selectId.equals(getStrMode())) {
                // 선택된 하부탭의 tabId를 변수에 저장함
                setStrMode(emoticonResource.arrEmoticons.get(pos).getTabId());
                strTabName = emoticonResource.arrEmoticons.get(pos).getEmoName();

                // pager번경(그래서 key도 변경되어야함)
                if (emoticonResource != null)
                    setPagerAdapter();
            }
        }
    };
    /**
     * Created when a download starts; the cancel click relies on it.
     */
    private EmoticonDownLoadWrapper emoDownWrapper = null;
    /**
     * Holds the number of items in the pack being downloaded, not an index. The progress and
     * completion checks divide by it or compare against it.
     */
    private int itemIndex = 0;

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_emoticon_download: // 다운로드 시작
                    EmoticonInfoWraper downWraper = emoticonResource.getEmoticonWraper(getStrMode());
                    // With no wrapper for the tab, the click does nothing and the lock is not
                    // taken.
                    if (downWraper == null)
                        break;
                    // The lock is taken before the download starts, so tab taps are already
                    // ignored when the first callback arrives.
                    isLock = true;
                    btnEmoticonDownload.setVisibility(View.GONE);
                    llEmoticonDownloadState.setVisibility(View.VISIBLE);
                    ivEmoticonDownloadCancel.setOnClickListener(onClickListener);
                    tvEmoticonDownloadState.setVisibility(View.VISIBLE);

                    List<EmoticonItemInfo> itemList = downWraper.getAllEmoticonItems();
                    if (itemList != null) {
                        itemIndex = itemList.size();
                        emoDownWrapper = new EmoticonDownLoadWrapper(mContext, getStrMode(), itemList, downListener);
                        emoDownWrapper.startEmoticonDownLoad();
                    }
                    break;

                case R.id.iv_emoticon_download_cancel: // 다운로드 취소
                    isLock = false;
                    emoDownWrapper.cancelEmoticonDownLoad();
                    break;

                default:
                    break;
            }
        }
    };

    private EmoticonDownLoadWrapper.EmoticonDownListener downListener = new EmoticonDownLoadWrapper.EmoticonDownListener() {

        /**
         * 다운로드 진행사항
         */
        @Override
        public void onEmoDownProgress(final String tabId, final int index, final int ing, final int max) {
            // Every callback does its view changes inside a Runnable posted to a view's queue,
            // instead of touching the views from the calling code.
            llEmoticonDownloadState.post(new Runnable() {
                @Override
                public void run() {
                    btnEmoticonDownload.setVisibility(View.GONE);
                    llEmoticonDownloadState.setVisibility(View.VISIBLE);
                    tvEmoticonDownloadState.setVisibility(View.VISIBLE);

                    // Each item counts as 100 units. For example, with 5 items the maximum is 500,
                    // and item 2 at 30 of 60 gives 200 + 50 = 250. The text then shows 250 / 5 =
                    // 50%.
                    int fullProgress = (itemIndex * 100);
                    int tempProgress = (index * 100) + calculateProgress(ing, max);
                    // The bar's maximum is set only on the very first callback, the one for item 0
                    // at 0.
                    if (ing == 0 && index == 0) {
                        pbEmoticonDownload.setMax(fullProgress);
                    }
                    pbEmoticonDownload.setProgress(tempProgress);
                    tvEmoticonDownloadState.setText(tempProgress / itemIndex + "%");
                }
            });
        }

        /**
         * 다운로드 실패
         */
        @Override
        public void onEmoDownFail(final String tabId, int index) {
            // Unlocks tabs, restores the download button, resets progress to zero and shows a
            // network message.
            btnEmoticonDownload.post(new Runnable() {
                @Override
                public void run() {
                    isLock = false;
                    btnEmoticonDownload.setVisibility(View.VISIBLE);
                    llEmoticonDownloadState.setVisibility(View.GONE);
                    tvEmoticonDownloadState.setVisibility(View.GONE);
                    pbEmoticonDownload.setMax(0);
                    pbEmoticonDownload.setProgress(0);
                    tvEmoticonDownloadState.setText("0%");
                    Toast.makeText(mContext, mContext.getString(R.string.cm_cmt_check_network), Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * 다운로드 완료
         */
        @Override
        public void onEmoDownComplete(final String tabId, final int index) {
            // Only completion of the last item, where index + 1 equals the item count, triggers a
            // rebuild. setPagerAdapter then re-checks the files and shows the pager if they are
            // all present.
            if (itemIndex == index + 1) {
                hscvTab.post(new Runnable() {
                    @Override
                    public void run() {
                        isLock = false;
                        setPagerAdapter();
                        pbEmoticonDownload.setMax(0);
                        pbEmoticonDownload.setProgress(0);
                        tvEmoticonDownloadState.setText("0%");
                    }
                });
            }
        }

        /**
         * 다운로드 취소
         */
        @Override
        public void onEmoDownCancel(String tabId, int index) {
            // Restores the button and resets progress; isLock was already cleared by the cancel
            // click.
            btnEmoticonDownload.post(new Runnable() {
                @Override
                public void run() {
                    btnEmoticonDownload.setVisibility(View.VISIBLE);
                    llEmoticonDownloadState.setVisibility(View.GONE);
                    tvEmoticonDownloadState.setVisibility(View.GONE);
                    pbEmoticonDownload.setMax(0);
                    pbEmoticonDownload.setProgress(0);
                    tvEmoticonDownloadState.setText("0%");
                }
            });
        }
    };

}

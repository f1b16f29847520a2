/*
 * Right-side slide menu for the dial screen. It builds a fixed list of settings entries, shows
 * them through CallRightAdapter and turns a tap into one call on OnDialRightEventListener. The
 * constructor runs in a fixed order. The base constructor first inflates the layout and sets
 * mContext, then makeMenuData fills menuItems using string resources from mContext, and then
 * initLayout hands that filled list to the adapter. Each entry is identified only by its
 * itemResId, so the icon id doubles as the action key in switchSelectMenu.
 */
package com.net.two.nine.three.tel.telink.activity.view.right;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.adapter.CallRightAdapter;
import com.net.two.nine.three.tel.telink.info.RightSlideItem;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;

import java.util.ArrayList;

public class DialRightSlideDialog extends BaseRightSlideDialog {

    private ListView lvCallmenu = null;
    /**
     * May be null. Every dispatch checks it, so a null listener only closes the dialog.
     */
    private OnDialRightEventListener menuEventListener = null;

    /**
     * The same list instance is passed to the adapter, and switchSelectMenu indexes into it by
     * click position, so the list order must match the rows on screen.
     */
    private ArrayList<RightSlideItem> menuItems = new ArrayList<RightSlideItem>();

    private CallRightAdapter crAdapter = null;

    public DialRightSlideDialog(Context context, OnDialRightEventListener listener, ImageLoader coverImageLoader) {
        super(context, R.layout.dialog_dial_right_set);

        menuEventListener = listener;

        // Must run after the super call, because it reads mContext, and before initLayout, so that
        // the adapter gets a populated list.
        makeMenuData();

        initLayout(coverImageLoader);
    }

    /**
     * Finds the list view inside the layout inflated by the base constructor, so this only works
     * after setContentView has run there.
     */
    private void initLayout(ImageLoader coverImageLoader) {
        lvCallmenu = (ListView) findViewById(R.id.lv_call_menu_right);

        crAdapter = new CallRightAdapter(mContext, menuItems, coverImageLoader);

        lvCallmenu.setAdapter(crAdapter);

        lvCallmenu.setOnItemClickListener(itemClickLister);
    }

    private AdapterView.OnItemClickListener itemClickLister = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switchSelectMenu(position);
        }
    };

    /**
     * Maps the tapped row to its action by the item's itemResId, not by position. For example,
     * position 1 is buyCreditItem, whose id is settings_ico_buy_credit, so onBuyCredit is called.
     * An id with no matching case does nothing and leaves the dialog open.
     */
    private void switchSelectMenu(int position) {
        if (menuItems != null && menuItems.size() > 0) {
            // Position comes from the ListView click, so it is within the list the adapter was
            // given.
            RightSlideItem item = menuItems.get(position);
            switch (item.itemResId) {
                // The -100 key set in makeMenuData marks the account entry, which has no settings
                // icon of its own.
                case -100:
                    // Each handled case cancels the dialog before calling the listener, so the
                    // menu is already closing when the listener opens the next screen.
                    cancel();
                    if (menuEventListener != null) {
                        menuEventListener.onMyInfo();
                    }
                    break;
                case R.drawable.settings_ico_quality://call quality
                    cancel();
                    if (menuEventListener != null) {
                        menuEventListener.onCallQuality();
                    }
                    break;
                // No entry with this id is added by makeMenuData, so this case fires only if such
                // an item is added to menuItems.
                case R.drawable.settings_ico_ringer://ringer option
                    cancel();
                    if (menuEventListener != null) {
                        menuEventListener.onRingerOption();
                    }
                    break;
                case R.drawable.settings_ico_buy_credit://buy credit
                    cancel();
                    if (menuEventListener != null) {
                        menuEventListener.onBuyCredit();
                    }
                    break;
                case R.drawable.settings_ico_pay_history://payment history
                    cancel();
                    if (menuEventListener != null) {
                        menuEventListener.onPaymentHistory();
                    }
                    break;
                case R.drawable.settings_ico_usage://usage
                    cancel();
                    if (menuEventListener != null) {
                        menuEventListener.onUsage();
                    }
                    break;
                case R.drawable.settings_ico_050_number://050 manager
                    cancel();
                    if (menuEventListener != null) {
                        menuEventListener.on050Setting();
                    }
                    break;
                case R.drawable.settings_ico_compare://call rate
                    cancel();
                    if (menuEventListener != null) {
                        menuEventListener.onCompareRate();
                    }
                    break;
            }
        }
    }

    public interface OnDialRightEventListener {
        void onMyInfo();

        void onCallQuality();

        void onRingerOption();

        void onBuyCredit();

        void onPaymentHistory();

        void onUsage();

        void on050Setting();

        void onCompareRate();
    }

    /**
     * Adds seven entries in display order: account, buy credit, payment history, usage, call
     * quality, call rate and the 050 manager. All of them have isBody and isArrow true, itemSwith
     * null, and itemcount and itemToggle set to -1. Only itemResId and itemName differ between
     * entries.
     */
    private void makeMenuData() {
        //============my info==========================================================
        RightSlideItem myInfoItem = new RightSlideItem();
        myInfoItem.isBody = true;
        myInfoItem.itemResId = -100;// marker id for the my info entry
        myInfoItem.itemName = mContext.getString(R.string.cm_my_account);
        myInfoItem.itemSwith = null;
        myInfoItem.itemcount = -1;
        myInfoItem.itemToggle = -1;
        myInfoItem.isArrow = true;
        menuItems.add(myInfoItem);

        //==========buy credit==========================================================
        RightSlideItem buyCreditItem = new RightSlideItem();
        buyCreditItem.isBody = true;
        // This drawable id is also the key that switchSelectMenu matches, so changing the icon
        // here means changing the matching case as well.
        buyCreditItem.itemResId = R.drawable.settings_ico_buy_credit;
        buyCreditItem.itemName = mContext.getString(R.string.cm_buy_credit);
        buyCreditItem.itemSwith = null;
        buyCreditItem.itemcount = -1;
        buyCreditItem.itemToggle = -1;
        buyCreditItem.isArrow = true;
        menuItems.add(buyCreditItem);

        //===========payment history=====================================================
        RightSlideItem historyItem = new RightSlideItem();
        historyItem.isBody = true;
        historyItem.itemResId = R.drawable.settings_ico_pay_history;
        historyItem.itemName = mContext.getString(R.string.cm_dial_history);
        historyItem.itemSwith = null;
        historyItem.itemcount = -1;
        historyItem.itemToggle = -1;
        historyItem.isArrow = true;
        menuItems.add(historyItem);

        //===========usage============================================================
        RightSlideItem usageItem = new RightSlideItem();
        usageItem.isBody = true;
        usageItem.itemResId = R.drawable.settings_ico_usage;
        usageItem.itemName = mContext.getString(R.string.cm_usage);
        usageItem.itemSwith = null;
        usageItem.itemcount = -1;
        usageItem.itemToggle = -1;
        usageItem.isArrow = true;
        menuItems.add(usageItem);

        //==========call quality=======================================================
        RightSlideItem callQualityItem = new RightSlideItem();
        callQualityItem.isBody = true;
        callQualityItem.itemResId = R.drawable.settings_ico_quality;
        callQualityItem.itemName = mContext.getString(R.string.cm_call_quality);
        callQualityItem.itemSwith = null;
        callQualityItem.itemcount = -1;
        callQualityItem.itemToggle = -1;
        callQualityItem.isArrow = true;
        menuItems.add(callQualityItem);

        //=========call rate=======================================
        RightSlideItem callRateItem = new RightSlideItem();
        // Its label comes from callmode_compare, and its click dispatches to onCompareRate.
        callRateItem.isBody = true;
        callRateItem.itemResId = R.drawable.settings_ico_compare;
        callRateItem.itemName = mContext.getString(R.string.callmode_compare);
        callRateItem.itemSwith = null;
        callRateItem.itemcount = -1;
        callRateItem.itemToggle = -1;
        callRateItem.isArrow = true;
        menuItems.add(callRateItem);
        //===========050 number manager===================================================
        RightSlideItem manager050Item = new RightSlideItem();
        manager050Item.isBody = true;
        // Matches the settings_ico_050_number case, which calls on050Setting.
        manager050Item.itemResId = R.drawable.settings_ico_050_number;
        manager050Item.itemName = mContext.getString(R.string.manager_050_subs_credit);
        manager050Item.itemSwith = null;
        manager050Item.itemcount = -1;
        manager050Item.itemToggle = -1;
        manager050Item.isArrow = true;
        menuItems.add(manager050Item);
    }

}

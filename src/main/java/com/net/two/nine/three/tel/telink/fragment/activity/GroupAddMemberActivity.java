/*
 * Shows a list of friends for one group, either to pick new members to invite or, in delete mode,
 * to remove existing members. onResume starts DataLoadTask, which reads friends and group users
 * from playotoSql off the main thread, filters them in setListData, and swaps the result into
 * fListItems in onPostExecute. Row taps toggle entries in the shared selected list, which the
 * horizontal strip renders live through SelectedHorizontialAdapter. The apply button posts a 1955
 * request and the per-row delete button posts a 1960 request through HttpSendTask.
 * packetResultHandler parses each reply and, on success, writes the change to the local database.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.adapter.GroupAddMemberAdapter;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GUserRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1975;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;
import com.net.two.nine.three.tel.telink.utils.view.CommonEditText;
import com.net.two.nine.three.tel.telink.utils.view.HorizontialListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupAddMemberActivity
  extends BaseFragmentActivity
{
  /**
   * Intent extra keys. onCreate reads the extras with literal strings equal to these values, so
   * renaming a constant alone does not change the lookup.
   */
  public static final String EXTRA_GROUP_ID = "EXTRA_GROUP_ID";
  public static final String EXTRA_IS_CALL_CHATROOM = "EXTRA_IS_CALL_CHATROOM";
  public static final String EXTRA_IS_DELETE_MODE = "EXTRA_IS_DELETE_MODE";
  public static final String EXTRA_SELECT_ITEMS = "EXTRA_SELECT_ITEMS";
  /**
   * Read from the intent in onCreate, or null if the extra is absent. It is sent in both request
   * packets and stamped on every local record this screen writes.
   */
  private String groupId = "";
  /**
   * Chooses the title, the filter in setListData and the adapter mode, and hides the bottom bar
   * and strip.
   */
  private boolean isDelMode = false;
  private CommonEditText etFriendsSearch = null;
  private HorizontialListView hlvFriendsList = null;
  private SelectedHorizontialAdapter horiAdapter = null;
  private ImageView ivListShadow = null;
  private ListView lvFriendsList = null;
  private GroupAddMemberAdapter gaMemberAdapter = null;
  private Button btnBottomLeft = null;
  private Button btnBottomRight = null;
  /**
   * Full unfiltered list shown on this screen. onPostExecute replaces the whole list object, and
   * searchFItems always filters from it, so the adapter may hold a filtered copy instead.
   */
  private ArrayList<FRelationInfo> fListItems = new ArrayList<FRelationInfo>();
  /**
   * One list object shared by GroupAddMemberAdapter and SelectedHorizontialAdapter. Insertion
   * order is the order shown in the strip and sent in the 1955 packet. Membership uses contains
   * and remove, so it relies on FRelationInfo equality.
   */
  private ArrayList<FRelationInfo> selected = new ArrayList<FRelationInfo>();
  /**
   * Holds the row whose removal request is in flight, from the delete tap until deleteGroupUser
   * handles the 1960 reply.
   */
  private FRelationInfo delUserInfo = null;
  /**
   * Only the left title-bar control does anything: it closes the screen.
   */
  private View.OnClickListener titleBtnClick = new View.OnClickListener()
  {
    public void onClick(View view)
    {
      switch (view.getId())
      {
      case R.id.ll_cm_title_bar_left:
        GroupAddMemberActivity.this.finish();
        break;
      default:
        break;
      }
    }
  };
  private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener()
  {
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
      // position indexes the adapter's current data, which after a search is the filtered list,
      // not fListItems.
      FRelationInfo item = GroupAddMemberActivity.this.gaMemberAdapter.getAdapterData().get(position);
      if ((item instanceof FRelationInfo))
      {
        // Only the tapped row's check image is changed; the list itself is not rebuilt.
        ImageView checkImage = (ImageView)view.findViewById(R.id.iv_modify_body_check);
        FRelationInfo friendInfo = item;
        // Toggle the selection state of the tapped friend
        if (GroupAddMemberActivity.this.selected.contains(friendInfo))
        {
          GroupAddMemberActivity.this.selected.remove(friendInfo);
          checkImage.setImageResource(R.drawable.cm_ico_new_check_box_n);
        }
        else
        {
          checkImage.setImageResource(R.drawable.cm_ico_new_check_box_p);
          GroupAddMemberActivity.this.selected.add(friendInfo);
        }
        // With 3 friends selected the title becomes the member-add label followed by " (3)"; at
        // zero the plain label returns.
        if (GroupAddMemberActivity.this.selected.size() > 0) {
          LayoutUtil.setTitleName(GroupAddMemberActivity.this, R.id.tv_cm_title_bar_title, GroupAddMemberActivity.this.getString(R.string.group_make_btn_member_add) + " (" + GroupAddMemberActivity.this.selected.size() + ")");
        } else {
          LayoutUtil.setTitleName(GroupAddMemberActivity.this, R.id.tv_cm_title_bar_title, GroupAddMemberActivity.this.getString(R.string.group_make_btn_member_add));
        }
        // The strip reads selected directly, so it must be refreshed after every change to
        // selected.
        GroupAddMemberActivity.this.horiAdapter.notifyDataSetChanged();
      }
    }
  };
  private AdapterView.OnItemClickListener horiClickListener = new AdapterView.OnItemClickListener()
  {
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
      // position refers to the strip, so the friend's index in the full list is looked up to find
      // the matching row.
      int index = GroupAddMemberActivity.this.fListItems.indexOf(GroupAddMemberActivity.this.selected.get(position));
      // Uncheck the matching row only if it is currently visible
      if ((GroupAddMemberActivity.this.lvFriendsList.getFirstVisiblePosition() <= index) && (GroupAddMemberActivity.this.lvFriendsList.getLastVisiblePosition() >= index))
      {
        // Visible rows are children counted from the first visible position. For example, first
        // visible 5 and index 7 give child 2.
        int childIndex = index - GroupAddMemberActivity.this.lvFriendsList.getFirstVisiblePosition();
        ImageView checkImage = (ImageView)GroupAddMemberActivity.this.lvFriendsList.getChildAt(childIndex).findViewById(R.id.iv_modify_body_check);
        checkImage.setImageResource(R.drawable.cm_ico_new_check_box_n);
      }
      // The entry is removed by strip position, after the row image has already been reset.
      GroupAddMemberActivity.this.selected.remove(position);
      GroupAddMemberActivity.this.horiAdapter.notifyDataSetChanged();
    }
  };
  private View.OnClickListener activityClickListener = new View.OnClickListener()
  {
    public void onClick(View view)
    {
      switch (view.getId())
      {
      case R.id.btn_modify_body_del:
        // The delete button's tag must hold an FRelationInfo; any other tag makes this cast throw.
        GroupAddMemberActivity.this.delUserInfo = ((FRelationInfo)view.getTag());
        SharedPreferences prefs = GroupAddMemberActivity.this.getSharedPreferences("TALK", MODE_PRIVATE);
        // The session id comes from the "TALK" preferences and is empty if it was never stored.
        String sessionId = prefs.getString("SESSION_ID", "");
        String sendData = TalkNewMakePacket.make1960(sessionId, GroupAddMemberActivity.this.groupId, GroupAddMemberActivity.this.delUserInfo.getAuthId());
        // The handler switches on 1960, the same code passed here, so the two values must change
        // together.
        HttpSendTask http1960 = new HttpSendTask(GroupAddMemberActivity.this.getProgressDialLog(), GroupAddMemberActivity.this.packetResultHandler, 1960, false, "POST", GroupAddMemberActivity.this, 2, GroupAddMemberActivity.this.playotoSql);
        http1960.executeTask("http://messaging.example:9080/message", "1960", "1960", sendData, sessionId);
        break;
      case R.id.btn_common_bottom_left:
        GroupAddMemberActivity.this.finish();
        break;
      case R.id.btn_common_bottom_right:
        // Sends an invite request for the current selection; the reply is handled in the 1955
        // case.
        GroupAddMemberActivity.this.sendAddMember();
        break;
      default:
        break;
      }
    }
  };
  private TextWatcher textChangedListener = new TextWatcher()
  {
    public void afterTextChanged(Editable s) {}
    
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
      // Filtering runs on every keystroke, and an empty field restores the full list.
      GroupAddMemberActivity.this.searchFItems(s.toString());
    }
  };
  /**
   * Swaps the search field's border drawable depending on whether the field has focus.
   */
  View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener()
  {
    public void onFocusChange(View view, boolean hasFocus)
    {
      if (hasFocus) {
        GroupAddMemberActivity.this.etFriendsSearch.setBackgroundResource(R.drawable.cm_stroke_blue_l_r_u);
      } else {
        GroupAddMemberActivity.this.etFriendsSearch.setBackgroundResource(R.drawable.cm_stroke_gray_l_r_u);
      }
    }
  };
  /**
   * Created while the activity is being constructed, so it is bound to the main thread's Looper
   * and may touch views and lists directly.
   */
  private Handler packetResultHandler = new Handler()
  {
    public void handleMessage(Message message)
    {
      switch (message.what)
      {
      // Invite reply. A missing body or a parse failure shows the network dialog; retCode 1
      // commits the invites; -510 shows the group_get_out_alert dialog; any other code goes to
      // processErrorRet.
      case 1955:
      {
        Bundle bundle = (Bundle)message.obj;
        if (bundle.containsKey("MSG_BODY_DATA"))
        {
          String bodyData = bundle.getString("MSG_BODY_DATA");
          TalkNewParseBase parse = new TalkNewParseBase();
          if (parse.parse(bodyData))
          {
            if (parse.retCode == 1L)
            {
              // Must run before finish because it reads selected to build the rows it stores.
              GroupAddMemberActivity.this.commitGroupUser();
              Toast.makeText(GroupAddMemberActivity.this, GroupAddMemberActivity.this.getString(R.string.s_group_invite_complete_202), Toast.LENGTH_SHORT).show();
              GroupAddMemberActivity.this.finish();
              break;
            }
            if (parse.retCode == -510L)
            {
              LayoutUtil.showDefaultDialog(GroupAddMemberActivity.this, GroupAddMemberActivity.this.getString(R.string.group_get_out_alert), GroupAddMemberActivity.this.getString(R.string.cm_ok_btn), null, true, null, null);
              break;
            }
            GroupAddMemberActivity.this.processErrorRet(parse.retCode, 1955);
            break;
          }
          LayoutUtil.showDefaultDialog(GroupAddMemberActivity.this, GroupAddMemberActivity.this.getString(R.string.cm_cmt_check_network), GroupAddMemberActivity.this.getString(R.string.cm_ok_btn), null, true, null, null);
          break;
        }
        LayoutUtil.showDefaultDialog(GroupAddMemberActivity.this, GroupAddMemberActivity.this.getString(R.string.cm_cmt_check_network), GroupAddMemberActivity.this.getString(R.string.cm_ok_btn), null, true, null, null);
        break;
      }
      // Removal reply. It branches like the 1955 case, except that unknown codes show a toast
      // instead of calling processErrorRet.
      case 1960:
      {
        Bundle bundle = (Bundle)message.obj;
        if (bundle.containsKey("MSG_BODY_DATA"))
        {
          String bodyData = bundle.getString("MSG_BODY_DATA");
          TalkNewParse1975 parse = new TalkNewParse1975();
          if (parse.parse(bodyData))
          {
            if (parse.retCode == 1L)
            {
              GroupAddMemberActivity.this.deleteGroupUser(parse);
              Toast.makeText(GroupAddMemberActivity.this, GroupAddMemberActivity.this.getString(R.string.s_group_member_del_202), Toast.LENGTH_SHORT).show();
              break;
            }
            if (parse.retCode == -510L)
            {
              LayoutUtil.showDefaultDialog(GroupAddMemberActivity.this, GroupAddMemberActivity.this.getString(R.string.group_get_out_alert), GroupAddMemberActivity.this.getString(R.string.cm_ok_btn), null, true, null, null);
              break;
            }
            // For example, the network text followed by "(1960)".
            String errorText = new StringBuilder(String.valueOf(GroupAddMemberActivity.this.getString(R.string.cm_cmt_check_network))).append("(").append(1960).append(")").toString();
            Toast.makeText(GroupAddMemberActivity.this, errorText, Toast.LENGTH_SHORT).show();
            break;
          }
          LayoutUtil.showDefaultDialog(GroupAddMemberActivity.this, GroupAddMemberActivity.this.getString(R.string.cm_cmt_check_network), GroupAddMemberActivity.this.getString(R.string.cm_ok_btn), null, true, null, null);
          break;
        }
        LayoutUtil.showDefaultDialog(GroupAddMemberActivity.this, GroupAddMemberActivity.this.getString(R.string.cm_cmt_check_network), GroupAddMemberActivity.this.getString(R.string.cm_ok_btn), null, true, null, null);
        break;
      }
      default:
        break;
      }
    }
  };
  
  /**
   * Stores one GUserRelationInfo row per selected friend, with isBlock 2, isMember 1 and isInvite
   * 1. setListData treats isInvite 1 as already in the group, so after the next reload these
   * friends drop out of the add list. The progress dialog is shown and dismissed inside the same
   * main-thread call.
   */
  private void commitGroupUser()
  {
    if (getProgressDialLog() != null) {
      getProgressDialLog().show();
    }
    for (int i = 0; i < this.selected.size(); i++)
    {
      GUserRelationInfo user = new GUserRelationInfo();
      user.setAuthId(this.selected.get(i).getAuthId());
      user.setGroupId(this.groupId);
      user.setIsBlock(2);
      user.setIsMember(1);
      user.setFRelationInfoUser(this.selected.get(i));
      user.setIsInvite(1);
      this.playotoSql.getExecuteGRelation().commitGUserRelationInfo(user, true);
    }
    if ((getProgressDialLog() != null) && (getProgressDialLog().isShowing())) {
      getProgressDialLog().dismiss();
    }
  }
  
  /**
   * Records the removal as a type-35 chat message in the group's room. The message uses the
   * server's msgId and regDate, an empty sender and the removed authId as its content. The method
   * then drops the row from fListItems and sends an ACTION_TELINK_UPDATE_CHAT_LIST broadcast with
   * no extras.
   */
  private void deleteGroupUser(TalkNewParse1975 parse)
  {
    if (getProgressDialLog() != null) {
      getProgressDialLog().show();
    }
    SharedPreferences prefs = getSharedPreferences("TALK", MODE_PRIVATE);
    MsgInfo msgInfo = new MsgInfo();
    msgInfo.setMsgId(parse.msgId);
    msgInfo.setCheckMsgId(parse.msgId);
    msgInfo.setSenderId("");
    msgInfo.setMsgType(35);
    msgInfo.setMsgContent(this.delUserInfo.getAuthId());
    msgInfo.setMsgTime(parse.regDate);
    msgInfo.setGroupId(this.groupId);
    ARIACipher cipher = null;
    try
    {
      // The key comes from "DBEN_KEY" in the preferences. If the constructor throws, cipher stays
      // null and null is passed on.
      cipher = new ARIACipher(prefs.getString("DBEN_KEY", ""));
    }
    catch (Exception e) {}
    this.playotoSql.getExecuteChatRoom().receiveMessageCommit(this, true, msgInfo, this.groupId, this.groupId, cipher, null, true);
    // Removes the row from the full list by equality, using the object saved when the delete
    // button was tapped.
    this.fListItems.remove(this.delUserInfo);
    if (this.gaMemberAdapter != null) {
      this.gaMemberAdapter.notifyDataSetChanged();
    }
    Intent intent = new Intent();
    intent.setAction("ACTION_TELINK_UPDATE_CHAT_LIST");
    sendBroadcast(intent);
    if ((getProgressDialLog() != null) && (getProgressDialLog().isShowing())) {
      getProgressDialLog().dismiss();
    }
  }
  
  /**
   * Must run after setContentView, because every view is looked up in that layout.
   */
  private void initLayout()
  {
    this.etFriendsSearch = ((CommonEditText)findViewById(R.id.et_create_group_add_member_search));
    this.hlvFriendsList = ((HorizontialListView)findViewById(R.id.hlv_create_group_add_member_user_list));
    this.ivListShadow = ((ImageView)findViewById(R.id.iv_listview_shadow));
    this.lvFriendsList = ((ListView)findViewById(R.id.lv_create_group_add_member_list));
    this.btnBottomLeft = ((Button)findViewById(R.id.btn_common_bottom_left));
    this.btnBottomRight = ((Button)findViewById(R.id.btn_common_bottom_right));
    this.etFriendsSearch.addTextChangedListener(this.textChangedListener);
    this.etFriendsSearch.setFocusChangedListener(this.focusChangeListener);
    this.btnBottomLeft.setText(getString(R.string.cm_cancel_btn));
    this.btnBottomRight.setText(getString(R.string.cm_apply_btn));
    this.lvFriendsList.setOnItemClickListener(this.listItemClickListener);
    this.btnBottomLeft.setOnClickListener(this.activityClickListener);
    this.btnBottomRight.setOnClickListener(this.activityClickListener);
    // The adapter receives the current fListItems object and the shared selected list.
    // onPostExecute later replaces fListItems, so it passes the new list in with setAdapterData.
    this.gaMemberAdapter = new GroupAddMemberAdapter(this, R.layout.activity_friendslist_right_modify_item_wapper, this.fListItems, this.selected, this.lvFriendsList, this.userThumbLoader, this.activityClickListener);
    this.gaMemberAdapter.setIsDelMode(this.isDelMode);
    this.gaMemberAdapter.setListShadow(this.ivListShadow);
    this.lvFriendsList.setAdapter(this.gaMemberAdapter);
    this.horiAdapter = new SelectedHorizontialAdapter(this);
    this.hlvFriendsList.setAdapter(this.horiAdapter);
    this.hlvFriendsList.setOnItemClickListener(this.horiClickListener);
    // In delete mode only the per-row delete buttons act, so the apply/cancel bar and the
    // selection strip are hidden.
    if (this.isDelMode)
    {
      findViewById(R.id.ll_bottom_action).setVisibility(View.GONE);
      this.hlvFriendsList.setVisibility(View.GONE);
    }
  }
  
  /**
   * Builds a new result list and never changes fListItems.
   */
  private void searchFItems(String searchString)
  {
    if (searchString.length() > 0)
    {
      ArrayList<FRelationInfo> searchItems = new ArrayList<FRelationInfo>();
      for (int i = 0; i < this.fListItems.size(); i++)
      {
        FRelationInfo friendInfo = this.fListItems.get(i);
        // Match exact, case-insensitive, or by initial consonants
        if ((friendInfo.getSaveName().indexOf(searchString) != -1)
            || (friendInfo.getSaveName().toLowerCase().indexOf(searchString.toLowerCase()) != -1)
            || (StringUtil.convertToChosung(friendInfo.getSaveName()).indexOf(searchString) != -1)) {
          searchItems.add(this.fListItems.get(i));
        }
      }
      this.gaMemberAdapter.setAdapterData(searchItems);
      return;
    }
    this.gaMemberAdapter.setAdapterData(this.fListItems);
  }
  
  /**
   * Does nothing when nothing is selected. Otherwise it sends the selected authIds, in selection
   * order, with groupId.
   */
  private void sendAddMember()
  {
    if ((this.selected != null) && (this.selected.size() > 0))
    {
      ArrayList<String> authIds = new ArrayList<String>();
      for (int i = 0; i < this.selected.size(); i++) {
        authIds.add(this.selected.get(i).getAuthId());
      }
      SharedPreferences prefs = getSharedPreferences("TALK", MODE_PRIVATE);
      String sessionId = prefs.getString("SESSION_ID", "");
      String sendData = TalkNewMakePacket.make1955(sessionId, authIds, this.groupId);
      HttpSendTask http1955 = new HttpSendTask(getProgressDialLog(), this.packetResultHandler, 1955, false, "POST", this, 2, this.playotoSql);
      http1955.executeTask("http://messaging.example:9080/message", "1955", "1955", sendData, sessionId);
    }
  }
  
  /**
   * Called from doInBackground. It only appends to tempItems and reads preferences; it never
   * touches views or the activity's lists.
   */
  private void setListData(List<FRelationInfo> friendsList, List<GUserRelationInfo> groupUserList, ArrayList<FRelationInfo> tempItems)
  {
    SharedPreferences prefs = getSharedPreferences("TALK", MODE_PRIVATE);
    // Empty if no user id is stored, in which case no friend is skipped as self.
    String myId = prefs.getString("USER_ID_TELINK2", "");
    if (this.isDelMode)
    {
      // Delete mode lists the group's members except the current user
      for (GUserRelationInfo info : groupUserList)
      {
        // Delete mode lists group users with isInvite 2 whose authId differs from the stored user
        // id.
        if ((!info.getAuthId().equals(prefs.getString("USER_ID_TELINK2", ""))) && (info.getIsInvite() == 2)) {
          tempItems.add(info.getFRelationInfoUser());
        }
      }
      return;
    }
    // Group users with isInvite 1 or 2, keyed by authId. A duplicate authId keeps the last one.
    HashMap<String, GUserRelationInfo> groupUserMap = new HashMap<String, GUserRelationInfo>();
    for (int i = 0; i < groupUserList.size(); i++)
    {
      if ((groupUserList.get(i).getIsInvite() == 2) || (groupUserList.get(i).getIsInvite() == 1)) {
        groupUserMap.put(groupUserList.get(i).getAuthId(), groupUserList.get(i));
      }
    }
    // Add mode lists friends who are not yet in the group
    for (int j = 0; j < friendsList.size(); j++)
    {
      FRelationInfo friendInfo = friendsList.get(j);
      try
      {
        // A friend is kept only if isDelete is not 1, it is not the current user, and it is not
        // already in the map. If any check throws, for example on a null authId, the error is
        // logged and that friend is skipped.
        if ((friendInfo.getIsDelete() != 1) && (!friendInfo.getAuthId().equals(myId)) && (!groupUserMap.containsKey(friendInfo.getAuthId()))) {
          tempItems.add(friendInfo);
        }
      }
      catch (Exception e)
      {
        Log.e("OV_TALK", e.toString(), e);
      }
    }
  }
  
  /**
   * requestWindowFeature must come before setContentView, as Android requires. The title is chosen
   * with delete mode taking precedence over the chatroom flag.
   */
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    setContentView(R.layout.activity_grouplist_right_creategroup_addmem);
    this.groupId = getIntent().getStringExtra("EXTRA_GROUP_ID");
    this.isDelMode = getIntent().getBooleanExtra("EXTRA_IS_DELETE_MODE", false);
    String title;
    if (this.isDelMode) {
      title = getString(R.string.group_member_del);
    } else if (getIntent().getBooleanExtra("EXTRA_IS_CALL_CHATROOM", false)) {
      title = getString(R.string.s_group_chatroom_invite_pop);
    } else {
      title = getString(R.string.group_make_btn_member_add);
    }
    LayoutUtil.setTileBar(this, R.layout.title_common, R.id.ll_cm_title_bar_left, true, -1, R.id.ll_cm_title_bar_right_1, false, -1, R.id.ll_cm_title_bar_right_2, false, -1, R.id.tv_cm_title_bar_title, title, this.titleBtnClick);
    initLayout();
  }
  
  protected void onDestroy()
  {
    super.onDestroy();
  }
  
  protected void onPause()
  {
    super.onPause();
  }
  
  protected void onResume()
  {
    super.onResume();
    // The list is rebuilt on every resume. selected is not cleared here, so earlier choices
    // survive returning to the screen.
    new DataLoadTask().executeTask(new Void[0]);
  }
  
  /**
   * Keeps no copy of its own and reads selected live on every call, so it is correct only after
   * notifyDataSetChanged follows each change to selected.
   */
  public class SelectedHorizontialAdapter
    extends BaseAdapter
  {
    private LayoutInflater Inflater;
    
    public SelectedHorizontialAdapter(Context context)
    {
      // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
      this.Inflater = ((LayoutInflater)context.getSystemService("layout_inflater"));
    }
    
    public int getCount()
    {
      return GroupAddMemberActivity.this.selected.size();
    }
    
    public Object getItem(int position)
    {
      return GroupAddMemberActivity.this.selected.get(position);
    }
    
    public long getItemId(int position)
    {
      // The position doubles as the id because entries have no stable key.
      return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
      // Inflates only when no recycled view is offered. Otherwise the recycled view is reused and
      // only its name text is reset.
      if (convertView == null) {
        convertView = this.Inflater.inflate(R.layout.activity_grouplist_right_creategroup_addmem_hori_item, parent, false);
      }
      TextView tvName = (TextView)convertView.findViewById(R.id.tv_group_add_member_hori_item);
      tvName.setText(GroupAddMemberActivity.this.selected.get(position).getSaveName());
      return convertView;
    }
  }
  
  /**
   * Each instance fills its own tempItems and can be executed once, so onResume creates a new task
   * each time.
   */
  class DataLoadTask
    extends AsyncTask<Void, Void, Void>
  {
    private ArrayList<FRelationInfo> tempItems = new ArrayList<FRelationInfo>();
    
    DataLoadTask() {}
    
    @SuppressLint({"InlinedApi"})
    public final void executeTask(Void... params)
    {
      // From HONEYCOMB on, the task is sent to the thread pool so it runs in parallel with other
      // tasks; older versions use plain execute.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
      } else {
        super.execute(params);
      }
    }
    
    protected Void doInBackground(Void... params)
    {
      // If playotoSql is null, tempItems stays empty and onPostExecute shows an empty list.
      if (GroupAddMemberActivity.this.playotoSql != null)
      {
        GRelationInfo groupInfo = GroupAddMemberActivity.this.playotoSql.getExecuteGRelation().searchGRelationInfo(GroupAddMemberActivity.this.groupId);
        List<FRelationInfo> friendsList = GroupAddMemberActivity.this.playotoSql.getExecuteFRelation().getFRelationInfoList(2, 2, 2, 1);
        List<GUserRelationInfo> groupUserList = groupInfo.getSortGroupUsers(GroupAddMemberActivity.this);
        GroupAddMemberActivity.this.setListData(friendsList, groupUserList, this.tempItems);
      }
      return null;
    }
    
    protected void onPostExecute(Void unused)
    {
      // The swap happens on the main thread, so the click and search code never sees a half-filled
      // list.
      GroupAddMemberActivity.this.fListItems = this.tempItems;
      if (GroupAddMemberActivity.this.gaMemberAdapter != null)
      {
        GroupAddMemberActivity.this.gaMemberAdapter.setAdapterData(GroupAddMemberActivity.this.fListItems);
        // The strip is refreshed as well, because selected may hold entries from before the
        // reload.
        GroupAddMemberActivity.this.gaMemberAdapter.notifyDataSetChanged();
      }
      if (GroupAddMemberActivity.this.horiAdapter != null) {
        GroupAddMemberActivity.this.horiAdapter.notifyDataSetChanged();
      }
    }
    
    protected void onPreExecute() {}
  }
}

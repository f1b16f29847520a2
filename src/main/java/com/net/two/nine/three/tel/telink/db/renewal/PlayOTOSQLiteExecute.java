/*
 * Groups the per-table helpers of one chat database behind a single object and runs changes that
 * span several of them. The constructor opens the database through PlayOTOSQLiteOpenHelper, gives
 * every helper the same write and read handles, and wires the helpers to each other; callers then
 * use the getters or the combined methods here. Methods with an isTransactionLook flag wrap their
 * steps in one writeDB transaction when it is true, and pass false to the helpers' own flag so the
 * helpers join that transaction. After a relation row changes, updateRelationMap pushes the fresh
 * row into the shared RelationMap.
 */
package com.net.two.nine.three.tel.telink.db.renewal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.net.two.nine.three.tel.telink.db.ExecuteReservation;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.RelationMap;

import java.io.File;
import java.util.List;

public class PlayOTOSQLiteExecute {
    /**
     * Owns the database file and schema; its two handles are fetched once in the constructor and
     * shared by every helper below.
     */
    private PlayOTOSQLiteOpenHelper dbHelper;

    private SQLiteDatabase writeDB;
    private SQLiteDatabase readDB;

    private ExecuteFRelationInfo executeFRelation = null;
    private ExecuteGRelationInfo executeGRelation = null;
    private ExecuteChatRoomInfo executeChatRoom = null;
    private ExecuteMsgInfo executeMsg = null;
    private ExecuteEmoticon executeEmoticon = null;
    private ExecuteReservation executeReservation = null;
    private RelationMap relationMap = null;

    /*********************************************
     * PlayOTOSQLiteExecute Methods
     *********************************************/
    /**
     * Creator
     *
     * @param context
     */
    public PlayOTOSQLiteExecute(Context context, RelationMap delegate) {
        // Opening happens here, so building this object runs onCreate or onUpgrade of the helper
        // when the file is new or older than the current version.
        this.dbHelper = new PlayOTOSQLiteOpenHelper(context);

        writeDB = dbHelper.getWritableDatabase();
        readDB = dbHelper.getReadableDatabase();

        this.relationMap = delegate;

        // Order matters: ExecuteGRelationInfo needs the friend helper, and ExecuteChatRoomInfo
        // needs the friend, group and message helpers, so each is built after what it receives.
        executeFRelation = new ExecuteFRelationInfo(writeDB, readDB, context, relationMap);
        executeGRelation = new ExecuteGRelationInfo(writeDB, readDB, context, executeFRelation, relationMap);
        executeMsg = new ExecuteMsgInfo(writeDB, readDB);
        executeChatRoom = new ExecuteChatRoomInfo(writeDB, readDB, executeFRelation, executeGRelation, executeMsg, relationMap);
        executeEmoticon = new ExecuteEmoticon(writeDB, readDB);
        executeReservation = new ExecuteReservation(writeDB, context);

        // The group helper and the chat room helper refer to each other, so the group helper gets
        // its chat room link only after both exist.
        executeGRelation.setExecuteChatRoomInfo(executeChatRoom);
    }

    /**
     * close
     */
    public void close() {
        // Only writeDB is closed; setting it to null makes a second call skip the close.
        try {
            if (this.writeDB != null) {
                this.writeDB.close();
                this.writeDB = null;
            }
        } catch (Exception e) {
            Log.e("OV_TALK", e.toString(), e);
        }
    }

    /**
     * writeLockStart
     */
    public void writeLockStart() {
        // Starts a transaction that the caller ends with writeLockFailEnd; writeLockCommit in
        // between decides whether ending it keeps or discards the changes.
        writeDB.beginTransaction();
    }

    /**
     * writeLockCommit
     */
    public void writeLockCommit() {
        // Only marks the transaction as successful; nothing is written until writeLockFailEnd
        // calls endTransaction.
        writeDB.setTransactionSuccessful();
    }

    /**
     * writeLockFailEnd
     */
    public void writeLockFailEnd() {
        // Ends the transaction: it commits if writeLockCommit ran since writeLockStart, and rolls
        // every change back if it did not.
        writeDB.endTransaction();
    }

    /*********************************************
     * Execute...Info Get
     *********************************************/
    /**
     * getExecuteFRelation
     *
     * @return
     */
    public ExecuteFRelationInfo getExecuteFRelation() {
        return executeFRelation;
    }

    /**
     * getExecuteGRelation
     *
     * @return
     */
    public ExecuteGRelationInfo getExecuteGRelation() {
        return executeGRelation;
    }

    /**
     * getExecuteChatRoom
     *
     * @return
     */
    public ExecuteChatRoomInfo getExecuteChatRoom() {
        return executeChatRoom;
    }

    /**
     * getExecuteMsg
     *
     * @return
     */
    public ExecuteMsgInfo getExecuteMsg() {
        return executeMsg;
    }

    /**
     * getExecuteEmoticon
     *
     * @return
     */
    public ExecuteEmoticon getExecuteEmoticon() {
        return executeEmoticon;
    }

    /**
     * getExecuteReservation
     *
     * @return
     */
    public ExecuteReservation getExecuteReservation() {
        return executeReservation;
    }

    /**
     * updateReadMessage
     *
     * @param isTransactionLook
     * @param relationID
     * @param isGroup
     * @param messageIDs
     * @param readUser
     */
    public void updateReadMessage(boolean isTransactionLook, String relationID, int isGroup, List<String> messageIDs, int readUser) {
        // With the flag false the caller must manage the transaction, and each step below is kept
        // on its own even if a later one fails.
        if (isTransactionLook)
            writeDB.beginTransaction();

        try {
            // Marks each listed message as read by readUser; an empty list skips this, so only the
            // room's count is cleared.
            for (int i = 0; i < messageIDs.size(); i++)
                executeMsg.updateMessageReadState(false, messageIDs.get(i), readUser);
            // The room's unread count is reset once after all messages, whatever the list size.
            executeChatRoom.clearChatReceiveCount(false, relationID, isGroup);

            // Reached only if no step threw, so an exception leaves the transaction unmarked and
            // endTransaction rolls back every step.
            if (isTransactionLook)
                writeDB.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("OV_TALK", e.toString(), e);

        } finally {
            // Exceptions are logged and not rethrown, so callers get no sign that the update was
            // rolled back.
            if (isTransactionLook)
                writeDB.endTransaction();
        }
    }

    /**
     * updateReadMessage
     *
     * @param isTransactionLook
     * @param relationID
     * @param isGroup
     * @param messageID
     * @param readUser
     */
    public void updateReadMessage(boolean isTransactionLook, String relationID, int isGroup, String messageID, int readUser) {
        // Same steps as the list version, for a single message ID.
        if (isTransactionLook)
            writeDB.beginTransaction();

        try {
            executeMsg.updateMessageReadState(false, messageID, readUser);
            executeChatRoom.clearChatReceiveCount(false, relationID, isGroup);

            if (isTransactionLook)
                writeDB.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("OV_TALK", e.toString(), e);

        } finally {
            if (isTransactionLook)
                writeDB.endTransaction();
        }
    }

    /*********************************************
     * ChatRoom Info Methods
     *********************************************/


    /**
     * gRelationInfoDelete
     *
     * @param isTransactionLook
     * @param groupID
     * @param isGroupAuth
     */
    public void gRelationInfoDelete(boolean isTransactionLook, String groupID, int isGroupAuth) {
        // Removes a group's chat room and marks its group relation as deleted, as one unit when
        // the flag is true.
        if (isTransactionLook)
            writeDB.beginTransaction();

        try {
            // isGroupAuth is passed where the chat room helper and updateRelationMap expect the
            // room type.
            executeChatRoom.deleteChatRoomInfo(groupID, isGroupAuth);
            // Sets the group relation's delete state to 1 instead of removing the row.
            executeGRelation.updateDeleteGRelationInfo(false, groupID, 1);
            // Runs after the writes so the relation map receives the row as it now stands.
            updateRelationMap(groupID, isGroupAuth);

            if (isTransactionLook)
                writeDB.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("OV_TALK", e.toString(), e);

        } finally {
            if (isTransactionLook)
                writeDB.endTransaction();
        }
    }


    /**
     * deleteChatRoom
     *
     * @param toID        : to id
     * @param isGroup    : is-group
     * @return : success/failure
     */
    public boolean deleteChatRoom(Context context, String toID, int isGroup) {
        // Stays true unless an exception is caught; it gates the directory removal in finally.
        boolean returnBool = true;
        try {
            // Picks prefix S when isGroup is 2, otherwise G, so toID "abc" with isGroup 2 gives
            // "S_abc".
            String chatRoomName = String.format("%s_%s", isGroup == 2 ? "S" : "G", toID);
            String delPath = FileIOUtil.getDefaultDiskCachePath(context, "chatroom" + File.separator + chatRoomName);
            FileIOUtil.deleteFile(delPath);

            // File deletion above runs before and outside the transaction, so a later rollback
            // does not restore the file.
            writeDB.beginTransaction();

            // Delete Message Info
            executeMsg.deleteMessages(toID, isGroup);

            // Delete ChatRoom Info
            executeChatRoom.deleteChatRoomInfo(toID, isGroup);

            // group relation deletion
            if (isGroup == ChatRoomInfo.CHATROOM_GROUP)
                executeGRelation.deleteGroup(toID, false);

            // Messages, room row and, for groups, the group relation are then committed together
            // or not at all.
            writeDB.setTransactionSuccessful();
        } catch (Exception e) {
            returnBool = false;
            Log.e("OV_TALK", e.toString(), e);
        } finally {
            // Runs on success and failure alike, so the transaction is always closed.
            writeDB.endTransaction();

            // remove the chat room's cached files
            if (returnBool) {
                // Here the prefix is G only when isGroup equals ChatRoomInfo.CHATROOM_GROUP; the
                // cache folder is removed only after a committed transaction.
                String chatRoomName = String.format("%s_%s", isGroup == ChatRoomInfo.CHATROOM_GROUP ? "G" : "S", toID);
                String msgPath = FileIOUtil.getDefaultDiskCachePath(context, "chatroom" + File.separator + chatRoomName);
                FileIOUtil.removeDirs(msgPath);
            }
        }

        return returnBool;
    }


    /**
     * clearChatMessage
     *
     * @param toID        : to id
     * @param isGroup    : is-group
     * @return : success/failure
     */
    public boolean clearChatMessage(Context context, String toID, int isGroup) {
        // Empties a conversation but keeps its chat room: messages are deleted and the room info
        // is reset, not removed.
        boolean returnBool = true;
        try {
            // Always opens its own transaction; there is no flag to join a caller's.
            writeDB.beginTransaction();

            // Delete Message Info
            executeMsg.deleteMessages(toID, isGroup);

            // Clear ChatRoom Info
            executeChatRoom.clearChatInfo(toID, isGroup);

            // If deleteMessages or clearChatInfo throws, this is skipped and both are rolled back.
            writeDB.setTransactionSuccessful();
        } catch (Exception e) {
            returnBool = false;
            Log.e("OV_TALK", e.toString(), e);
        } finally {
            writeDB.endTransaction();

            // The cache folder "chatroom/G_<toID>" or "chatroom/S_<toID>" is removed only when the
            // database changes were committed.
            if (returnBool) {
                String chatRoomName = String.format("%s_%s", isGroup == ChatRoomInfo.CHATROOM_GROUP ? "G" : "S", toID);
                String msgPath = FileIOUtil.getDefaultDiskCachePath(context, "chatroom" + File.separator + chatRoomName);
                FileIOUtil.removeDirs(msgPath);
            }
        }

        return returnBool;
    }


    /*********************************************
     * chatroom / relation delete / out update
     *********************************************/

    /**
     * updateDelete
     *
     * @param isTransactionLook
     * @param relationID
     * @param isGroup
     * @param isDelete
     */
    public void updateDelete(boolean isTransactionLook, String relationID, int isGroup, int isDelete) {
        // Applies one delete state to a relation and to its chat room, then refreshes the relation
        // map.
        if (isTransactionLook)
            writeDB.beginTransaction();

        try {
            // Only CHATROOM_SINGLE goes to the friend table; any other isGroup value updates the
            // group table.
            if (isGroup == ChatRoomInfo.CHATROOM_SINGLE)
                executeFRelation.updateDeleteFRelationInfo(false, relationID, isDelete);
            else
                executeGRelation.updateDeleteGRelationInfo(false, relationID, isDelete);

            // The chat room is updated for either relation type, keyed by relationID and isGroup.
            executeChatRoom.updateDelete(false, relationID, isGroup, isDelete);
            updateRelationMap(relationID, isGroup);

            if (isTransactionLook)
                writeDB.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("OV_TALK", e.toString(), e);

        } finally {
            if (isTransactionLook)
                writeDB.endTransaction();
        }
    }


    /*********************************************
     * Private Methods
     *********************************************/
    private void updateRelationMap(String relationID, int isGroup) {
        // Does nothing when no RelationMap was supplied to the constructor.
        if (this.relationMap != null) {
            Object obj = null;
            // Only CHATROOM_GROUP is looked up as a group; every other value is looked up as a
            // friend.
            if (isGroup == ChatRoomInfo.CHATROOM_GROUP)
                obj = executeGRelation.searchGRelationInfo(relationID);
            else
                obj = executeFRelation.searchFriend(relationID);

            // Passes on whatever the search returned, so the map always receives the row as read
            // from the database after the write.
            this.relationMap.updateRelaionInfo(relationID, isGroup, obj);
        }
    }

    /*********************************************
     * Is-Alert-Off Update
     *********************************************/

    /**
     * updateIsAlertOff
     *
     * @param isTransactionLook
     * @param relationID
     * @param isGroup
     * @param isAlertOff
     */
    public void updateIsAlertOff(boolean isTransactionLook, String relationID, int isGroup, int isAlertOff) {
        // Same pattern as updateDelete: relation table chosen by CHATROOM_SINGLE, then chat room,
        // then relation map.
        if (isTransactionLook)
            writeDB.beginTransaction();

        try {
            if (isGroup == ChatRoomInfo.CHATROOM_SINGLE)
                executeFRelation.updateIsAlertOff(false, relationID, isAlertOff);
            else
                executeGRelation.updateIsAlertOff(false, relationID, isAlertOff);
            // The chat room keeps its own copy of the alert-off value, so it is written alongside
            // the relation.
            executeChatRoom.updateIsAlertOff(false, relationID, isGroup, isAlertOff);
            updateRelationMap(relationID, isGroup);

            if (isTransactionLook)
                writeDB.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("OV_TALK", e.toString(), e);

        } finally {
            if (isTransactionLook)
                writeDB.endTransaction();
        }
    }


    /*********************************************
     * Is-Block Update
     *********************************************/

    /**
     * updateIsBlock
     *
     * @param isTransactionLook
     * @param relationID
     * @param isGroup
     * @param isBlock
     */
    public void updateIsBlock(boolean isTransactionLook, String relationID, int isGroup, int isBlock) {
        // Unlike the alert-off update, only the relation table is changed here; the chat room row
        // is not touched.
        if (isTransactionLook)
            writeDB.beginTransaction();

        try {
            if (isGroup == ChatRoomInfo.CHATROOM_SINGLE)
                executeFRelation.updateIsBlock(false, relationID, isBlock);
            else
                executeGRelation.updateIsBlock(false, relationID, isBlock);
            // Refreshes the map so the new block state reaches it.
            updateRelationMap(relationID, isGroup);

            if (isTransactionLook)
                writeDB.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("OV_TALK", e.toString(), e);

        } finally {
            if (isTransactionLook)
                writeDB.endTransaction();
        }
    }

    /*********************************************
     * removeAllData
     *********************************************/
    public void removeAllData() {
        // Clears the rows of ten tables in one transaction; the tables themselves remain.
        try {
            writeDB.beginTransaction();
            // A null where clause deletes every row of the table.
            writeDB.delete(ChatRoomInfo.TABLE_NAME, null, null);
            writeDB.delete(ContactInfo.TABLE_NAME, null, null);
            writeDB.delete(FRelationInfo.TABLE_NAME, null, null);
            writeDB.delete(GRelationInfo.TABLE_NAME, null, null);
            writeDB.delete(GUserRelationInfo.TABLE_NAME, null, null);
            writeDB.delete(MsgInfo.TABLE_NAME, null, null);
            writeDB.delete(CountryPlaceInfo.TABLE_NAME, null, null);
            writeDB.delete(EmoticonTabInfo.TABLE_NAME, null, null);
            writeDB.delete(EmoticonItemInfo.TABLE_NAME, null, null);
            writeDB.delete(EmoticonHistoryInfo.TABLE_NAME, null, null);
            // The GUserMessageInfo and reservation tables created in onCreate are not cleared by
            // this method.
            writeDB.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("OV_TALK", e.toString(), e);
        } finally {
            writeDB.endTransaction();
        }
    }

    /*********************************************
     * Request Get Friends / Group Method
     *********************************************/
    /**
     * getGFNewCount
     *
     * @return
     */
    public int getGFNewCount() {
        // Sum of the new friend count and the new group count.
        int fNewCnt = executeFRelation.getNewFriendCount();
        int gNewCnt = executeGRelation.getNewGroupCount();
        return fNewCnt + gNewCnt;
    }

    /*********************************************
     * test method
     *********************************************/
    /**
     * testGFNewList
     *
     * @param isGroup
     * @return
     */
    public String testGFNewList(boolean isGroup) {
        String fList = executeFRelation.testNewFriendsList();
        String gList = executeGRelation.testNewGroupList();

        // Both lists are always built; isGroup only decides which one is returned, the friend list
        // when false.
        if (isGroup == false)
            gList = fList;

        return gList;
    }

    /*********************************************
     * F / G RelationInfo ReleaseNew
     *********************************************/

    /**
     * updateRelationInfoReleaseNew
     *
     * @param isTransactionLook
     */
    public void updateRelationInfoReleaseNew(boolean isTransactionLook) {
        // Clears the new marks on friend and group relations together when the flag is true.
        if (isTransactionLook)
            writeDB.beginTransaction();

        try {
            // Both calls pass false so they join this method's transaction instead of managing
            // their own.
            executeFRelation.updateFRelationInfoReleaseNew(false);
            executeGRelation.updateGRelationInfoReleaseNew(false);

            if (isTransactionLook)
                writeDB.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("OV_TALK", e.toString(), e);

        } finally {
            if (isTransactionLook)
                writeDB.endTransaction();
        }
    }

    /*********************************************
     * removeRoamingData
     *********************************************/
    public void removeRoamingData() {
        // Clears friends, groups, group members, chat rooms and messages in one transaction.
        try {
            writeDB.beginTransaction();
            // Contacts, country places, emoticon tables and reservations keep their rows, unlike
            // removeAllData.
            writeDB.delete(FRelationInfo.TABLE_NAME, null, null);
            writeDB.delete(GRelationInfo.TABLE_NAME, null, null);
            writeDB.delete(GUserRelationInfo.TABLE_NAME, null, null);
            writeDB.delete(ChatRoomInfo.TABLE_NAME, null, null);
            writeDB.delete(MsgInfo.TABLE_NAME, null, null);
            writeDB.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("OV_TALK", e.toString(), e);
        } finally {
            writeDB.endTransaction();
        }
    }
}

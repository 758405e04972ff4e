/*
 * Stores push messages, user-defined tags and tag-grouped menus in a local SQLite database, along
 * with one advertisement image row, and answers the list, count, search and summary queries that
 * callers make through AppDao. Every caller shares one helper instance. Each method takes a
 * database handle from it, runs its query or update, and in most cases closes the handle before it
 * returns. Messages and menus refer to tags by title text: a message's tagIds and a menu's mTags
 * hold comma-separated tag titles, so renaming or removing a tag means rewriting those strings. A
 * message counts as a transaction when PushApplication.isTransactionType accepts its data JSON.
 * The numeric type inside that JSON, or the dataType column, splits transactions into a
 * 10-and-above kind and a 0-to-9 kind. onCreate and onUpgrade together bring the schema to version
 * 9.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.lorredex.core.PushApplication;
import com.crashlytics.android.Crashlytics;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

import app.constants.AppConstants;
import app.model.AdImage;
import app.model.BaseEntity;
import app.model.Menu2;
import app.model.Message2;
import app.model.Tag;
import app.model.TransactionSummary;

/**
 * Singleton SQLite helper that implements {@code AppDao}.
 */
public class MessageDbHelper extends SQLiteOpenHelper implements AppDao {

    /**
     * The single shared helper. getInstance creates it on first use, and every later call reuses
     * it.
     */
    private static MessageDbHelper instance;

    private MessageDbHelper(Context context) {
        // Opens the file CityPush.sqlite at schema version 9. SQLiteOpenHelper calls onCreate for
        // a new file and onUpgrade when the stored version is lower than 9.
        super(context, "CityPush.sqlite", null, 9);
    }


    /**
     * Lazily creates the shared helper. Only the context passed on the first call is kept;
     * contexts passed on later calls are ignored.
     */
    public static MessageDbHelper getInstance(Context context) {

        if (null == instance)
            instance = new MessageDbHelper(context);
        return instance;
    }

    /**
     * Doubles single quotes so a value can be placed inside an SQL string literal.
     */
    private static String escapeSql(String value) {
        // Example: the value O'Neil becomes O''Neil, so inside '...' the quote is read as a
        // literal character and does not end the string.
        return value == null ? null : value.replace("'", "''");
    }


    @Override
    public Message2 saveMessage(Message2 message2, int type) {
        // Inserts one message row under the given type. Both dates are stored as epoch
        // milliseconds, so getSentDate and getReceivedDate must be non-null.
        Log.d("DatabaseDAOImpl", "saveMessage: type: " + type);
        ContentValues initialValues = new ContentValues();
        initialValues.put("serverId", message2.getServerId());
        initialValues.put("message", message2.getMessage());
        initialValues.put("sentDate", message2.getSentDate().getTime());
        initialValues.put("receivedDate", message2.getReceivedDate().getTime());
        initialValues.put("read", message2.isRead());
        initialValues.put("data", message2.getData());
        initialValues.put("type", type);
        initialValues.put("topicName", message2.getTopic());
        initialValues.put("amount", message2.getAmount());
        initialValues.put("dataType", message2.getDataType());

        SQLiteDatabase sqLiteDatabase = getWritableDatabase();

        // insert returns the new row id, or -1 when the insert fails. That value is set on the
        // message as it is, so callers can detect a failure by looking for -1.
        long id = sqLiteDatabase.insert("ansar_message", null, initialValues);
        sqLiteDatabase.close();
        message2.setId(id);
        return message2;
    }

    @Override
    public void deleteMessage(String serverId) {

        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        // The server id is escaped and quoted into the WHERE clause. Every row with that serverId
        // is deleted, not just the first one.
        sqLiteDatabase.delete("ansar_message", " serverId='" + escapeSql(serverId) + "'", null);
        sqLiteDatabase.close();

    }

    @Override
    public void deleteMessages(List<Integer> ids) {

        // Builds the IN list text. For ids [3, 5] the loop yields "(3,5,", and the substring below
        // drops the trailing comma to give "(3,5)". The list must not be empty: with no ids only
        // ")" is left, and execSQL fails on the statement.
        String module = "(";
        for (Integer id1 : ids) {
            module = module.concat(id1.toString()).concat(",");
        }
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        sqLiteDatabase.execSQL("DELETE FROM ansar_message WHERE id IN " + module.substring(0, module.length() - 1).concat(")"));
        sqLiteDatabase.close();

    }

    @Override
    public List<Message2> getMessages(String filters) {
        List<Message2> message2s = new ArrayList<Message2>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The column positions read below (0 to 6) follow the order of this projection array, not
        // the order of the table.
        Cursor cursor = db.query("ansar_message", new String[]{"id",
                        "serverId", "message", "sentDate", "receivedDate",
                        "read", "data", "topicName"},
                null, null, null, null, filters, null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                long id = cursor.getLong(0);
                String serverId = cursor.getString(1);
                String message = cursor.getString(2);
                Timestamp sentDate = new Timestamp(cursor.getLong(3));
                Timestamp receivedDate = new Timestamp(cursor.getLong(4));
                boolean read = (cursor.getInt(5) != 0);
                String data = cursor.getString(6);
                String topicName = cursor.getString(cursor.getColumnIndex("topicName"));
                // Any row that carries a data payload is a transaction and is skipped here.
                if (data == null || data.equals("")) {
                    Message2 message2 = new Message2();
                    message2.setId(id);
                    message2.setServerId(serverId);
                    message2.setMessage(message);
                    message2.setSentDate(sentDate);
                    message2.setReceivedDate(receivedDate);
                    message2.setRead(read);
                    message2.setData(data);
                    message2.setTopic(topicName);

                    message2s.add(message2);
                }
                // move to next message
                cursor.moveToNext();
            }
        }
        cursor.close();
        db.close();
        return message2s;

    }

    @Override
    public int getTransactionUnreadMessagesCount(int type, List<String> tagFilter) {
        int count = 0;
        SQLiteDatabase db = this.getReadableDatabase();

        String filterQuery = "";

        // A null or empty filter leaves filterQuery empty, so the query then scans every message.
        if (tagFilter != null && tagFilter.size() > 0)
            filterQuery = buildTagIdsClause(tagFilter);

        String selectQuery = "select * from ansar_message" + filterQuery + " order by receivedDate DESC";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                boolean read = (cursor.getInt(cursor.getColumnIndex("read")) != 0);
                String data = cursor.getString(cursor.getColumnIndex("data"));
                // A null data becomes "" so that isTransactionType always receives a string.
                if (data == null)
                    data = "";

                if (PushApplication.isTransactionType(data) && !read) {
                    // If the JSON cannot be parsed or has no integer "type", dataType stays 0.
                    // Such a row is still counted under type 2 and type 3.
                    int dataType = 0;
                    try {
                        dataType = new JSONObject(data).getInt("type");
                    } catch (JSONException e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                    }

                    if (type == 1 && dataType >= 10)
                        count++;
                    if (type == 2 && dataType < 10)
                        count++;
                    if (type == 3)
                        count++;
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        db.close();
        return count;
    }

    @Override
    public int getNormalUnreadMessagesCount() {
        int count = 0;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("ansar_message",
                new String[]{"read", "data"},
                null,
                null,
                null,
                null,
                "receivedDate" + " " + "DESC",
                null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                boolean read = (cursor.getInt(0) != 0);
                String data = cursor.getString(1);

                if (!PushApplication.isTransactionType(data) && !read) {
                    count++;
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        db.close();
        return count;
    }

    @Override
    public List<Message2> getTransactionMessages(int type, List<String> tagFilter) {
        Log.d("DatabaseDAOImpl", "getTransactionMessages: key: " + type);

        List<Message2> list = new ArrayList<Message2>();

        SQLiteDatabase db = this.getReadableDatabase();
        String filterQuery = "";

        if (tagFilter.size() > 0)
            filterQuery = buildTagIdsClause(tagFilter);

        String selectQuery =
                "select * from ansar_message" + filterQuery + " order by receivedDate DESC";
        Cursor cursor = db.rawQuery(selectQuery, null);

        Message2 message2;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // With select *, the positions follow the column order that onCreate gives
                    // ansar_message: 0 id, 1 serverId, 2 message, 3 sentDate, 4 receivedDate, 5
                    // read, 6 data, 7 type, 8 tagIds, 9 topicName, 10 amount.
                    long id = cursor.getLong(0);
                    String serverId = cursor.getString(1);
                    String message = cursor.getString(2);
                    Timestamp sentDate = new Timestamp(cursor.getLong(3));
                    Timestamp receivedDate = new Timestamp(cursor.getLong(4));
                    boolean read = (cursor.getInt(5) != 0);
                    String data = cursor.getString(6);
                    int messageType = cursor.getInt(7);
                    long amount = cursor.getLong(10);
                    // desc is looked up by name because it is added later by ALTER TABLE, after
                    // the columns that are read by position.
                    String desc = cursor.getString(cursor.getColumnIndex("desc"));

                    // dataType is reset for every row, so a row whose JSON fails to parse keeps 0
                    // and does not inherit the previous row's value.
                    int dataType = 0;

                    if (PushApplication.isTransactionType(data)) {
                        try {
                            dataType = new JSONObject(data).getInt("type");
                        } catch (JSONException e) {
                            Crashlytics.logException(e);
                            e.printStackTrace();
                        }

                        // At most one of the three branches below matches for a given type, so
                        // each row is added to the list no more than once per call.
                        if (type == 1 && dataType >= 10) {
                            message2 = new Message2();
                            message2.setId(id);
                            message2.setServerId(serverId);
                            message2.setMessage(message);
                            message2.setSentDate(sentDate);
                            message2.setReceivedDate(receivedDate);
                            message2.setRead(read);
                            message2.setData(data);
                            message2.setType(messageType);
                            message2.setAmount(amount);
                            message2.setDesc(desc);
                            list.add(message2);
                        }
                        if (type == 2 && dataType < 10) {
                            message2 = new Message2();
                            message2.setId(id);
                            message2.setServerId(serverId);
                            message2.setMessage(message);
                            message2.setSentDate(sentDate);
                            message2.setReceivedDate(receivedDate);
                            message2.setRead(read);
                            message2.setData(data);
                            message2.setType(messageType);
                            message2.setAmount(amount);
                            message2.setDesc(desc);
                            list.add(message2);
                        }
                        if (type == 3) {
                            message2 = new Message2();
                            message2.setId(id);
                            message2.setServerId(serverId);
                            message2.setMessage(message);
                            message2.setSentDate(sentDate);
                            message2.setReceivedDate(receivedDate);
                            message2.setRead(read);
                            message2.setData(data);
                            message2.setType(messageType);
                            message2.setAmount(amount);
                            message2.setDesc(desc);
                            list.add(message2);
                        }
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        db.close();
        Log.d("DatabaseDAOImpl", "getTransactionMessages: list size: " + list.size());
        return list;
    }

    /**
     * Builds a WHERE clause that matches any of the titles by substring. Example: ["a","b"] gives
     * " WHERE ( tagIds LIKE '%a%' OR tagIds LIKE '%b%' ) ". The result always starts with WHERE,
     * so callers put it first. With an empty list only " ) " would be produced, which is why every
     * caller in this class checks the size before calling it.
     */
    private String buildTagIdsClause(List<String> tagFilter) {
        String filterQuery = "";
        boolean first = true;
        for (String tagId : tagFilter) {
            if (first) {
                filterQuery += " WHERE ( tagIds LIKE '%" + escapeSql(tagId) + "%'";
                first = false;
            } else {
                filterQuery += " OR tagIds LIKE '%" + escapeSql(tagId) + "%'";
            }
        }
        filterQuery += " ) ";
        return filterQuery;
    }

    /**
     * Matches messages whose data JSON contains "title":"X" for any given X. When where is true, a
     * WHERE already precedes this clause, so it joins with AND. Example: ["Bill"] with where false
     * gives " WHERE ( data LIKE '%"title":"Bill"%' ) ". Because the match is on raw text, only
     * JSON written with no spaces around the colon will match.
     */
    private String buildTitleClause(List<String> tagFilter, boolean where) {
        String filterQuery;
        if (where)
            filterQuery = " AND (";
        else
            filterQuery = " WHERE (";
        boolean first = true;

        for (String tagId : tagFilter) {
            if (first) {
                filterQuery += " data LIKE '%\"title\":\"" + escapeSql(tagId) + "\"%'";
                first = false;
            } else {
                filterQuery += " OR data LIKE '%\"title\":\"" + escapeSql(tagId) + "\"%'";
            }
        }
        filterQuery += " ) ";
        return filterQuery;
    }

    /**
     * Runs an UPDATE or DELETE and returns how many rows it changed; the statement is closed
     * afterwards.
     */
    private static int executeUpdateDelete(SQLiteDatabase db, String sql) {
        // try-with-resources closes the compiled statement even when execution throws, because
        // SQLiteStatement is Closeable.
        try (SQLiteStatement statement = db.compileStatement(sql)) {
            return statement.executeUpdateDelete();
        }
    }

    /**
     * Builds an OR group over topicName, using the same where rule as buildTitleClause. Each topic
     * is a value from AppConstants.messageFiltersMeaning. Its position in that list picks the
     * stored form at the same position in AppConstants.messageFilters, so each topic must appear
     * in messageFiltersMeaning.
     */
    private String buildTopicClause(List<String> tagFilter, boolean where) {
        String filterQuery = "";
        boolean first = true;
        for (String topic : tagFilter) {
            int index = AppConstants.messageFiltersMeaning.indexOf(topic);
            String config = AppConstants.messageFilters.get(index);

            if (first) {
                filterQuery += (where ? " AND" : " WHERE") + " ( topicName LIKE '%" + config + "%'";
                first = false;
            } else {
                filterQuery += " OR topicName LIKE '%" + config + "%'";
            }
        }
        filterQuery += " ) ";
        return filterQuery;
    }

    @Override
    public boolean updateReadState(boolean isTransaction, List<String> tagFilter) {
        boolean changed = false;
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // A boolean true in ContentValues is stored as 1. The raw UPDATE below writes '1' instead,
        // which INTEGER column affinity stores as the number 1, so both paths read back as
        // non-zero through getInt.
        values.put("read", true);

        int affectedRows = 0;
        if (isTransaction) {
            if (tagFilter != null) {
                if (tagFilter.size() > 0) {
                    String filterQuery = "";
                    if (tagFilter.size() > 0) {
                        filterQuery = buildTagIdsClause(tagFilter);
                    }
                    String selectQuery = "UPDATE ansar_message SET read = '1' " + filterQuery;
                    affectedRows = executeUpdateDelete(db, selectQuery);
                }
                else {
                    affectedRows = db.update("ansar_message", values, " data not null and data !=''", null);
                }
            }

        } else {
            affectedRows = db.update("ansar_message", values, " data is null or data=''", null);
        }
        db.close(); // Closing database connection
        if (affectedRows > 0)
            changed = true;
        return changed;

    }

    @Override
    public boolean checkDuplicateTag(String title) {
        boolean found = false;
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.query("ansar_tags", null, "tTitle=?", new String[]{title}, null, null, null);
        if (cursor.moveToFirst()) {
            found = true;
        }
        cursor.close();

        db.close();
        return found;
    }

    @Override
    public Tag saveTag(Tag tag) {

        ContentValues initialValues = new ContentValues();
        initialValues.put("tTitle", tag.getTitle().trim().replaceAll("\\s+", " "));
        initialValues.put("tColor", tag.getColor());
        initialValues.put("usedCount", 0);

        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        long id = sqLiteDatabase.insert("ansar_tags", null, initialValues);
        if (id != -1)
            tag.setId((int) id);
        sqLiteDatabase.close();
        return tag;
    }

    @Override
    public boolean updateTag(Tag tag) {
        boolean success = false;
        String tagTitle = "";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query("ansar_tags", new String[]{"id", "tTitle", "tColor"},
                "id= " + tag.getId(), null, null, null, null, null);
        ContentValues contentValues = new ContentValues();
        if (cursor.moveToFirst()) {
            tagTitle = cursor.getString(1);
            if (!cursor.getString(2).equals(tag.getColor()) && !tag.getColor().trim().equals(""))
                contentValues.put("tColor", tag.getColor());
            if (!tagTitle.equals(tag.getTitle()) && !tag.getTitle().trim().equals("")) {
                contentValues.put("tTitle", tag.getTitle());
                // Both rename helpers take and close a handle from this same helper. That can
                // leave db closed by the time the update below runs.
                replaceTagInMenus(tagTitle, tag.getTitle());
                replaceTagInMessages(tagTitle, tag.getTitle());
            }
        }
        // Reopens the handle if one of the rename helpers closed it, so the update below has an
        // open database.
        if (!db.isOpen())
            db = this.getWritableDatabase();
        int affectedRows = 0;
        if (contentValues.size() > 0) {
            affectedRows = db.update("ansar_tags", contentValues, " id=" + tag.getId(), null);
        }

        // The cursor stays open until here, after the update, although it is no longer read once
        // the stored title and color have been taken.
        cursor.close(); // Dont forget to close the cursor
        db.close();

        if (affectedRows > 0)
            success = true;
        return success;
    }

    /**
     * Update messages after replacing the item
     */
    private void replaceTagInMessages(String oldTag, String newTag) {
        SQLiteDatabase database = this.getWritableDatabase();
        String selectQuery = "select * from ansar_message where tagIds like '%" + escapeSql(oldTag) + "%'";
        Cursor icursor = database.rawQuery(selectQuery, null);
        if (icursor != null && icursor.moveToFirst()) {
            while (!icursor.isAfterLast()) {
                // updateMessageTagIds takes and closes its own handle for each matching row.
                int id = icursor.getInt(0);
                String tagIds = icursor.getString(8);
                if (tagIds != null && !tagIds.trim().equals("")) {
                    updateMessageTagIds(id, tagIds.replace(oldTag, newTag));
                }
                icursor.moveToNext();
            }
            icursor.close();
        }
        database.close();
    }

    /**
     * Update menus after replacing the item
     */
    private void replaceTagInMenus(String oldTag, String newTag) {
        SQLiteDatabase database = this.getWritableDatabase();
        String selectQuery = "select * from ansar_menus where mTags like '%" + escapeSql(oldTag) + "%'";
        Cursor icursor = database.rawQuery(selectQuery, null);
        if (icursor != null && icursor.moveToFirst()) {
            while (!icursor.isAfterLast()) {
                int id = icursor.getInt(0);
                String tagIds = icursor.getString(2);
                if (tagIds != null && !tagIds.trim().equals("")) {
                    updateMenuTags(id, tagIds.replace(oldTag, newTag));
                }
                icursor.moveToNext();
            }
            icursor.close();
        }
        database.close();
    }

    @Override
    public List<Tag> getAllTags() {
        List<Tag> list = new ArrayList<Tag>();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query("ansar_tags", null, null, null, null, null, "usedCount desc, id desc");

        // Storing cursor data in array list
        Tag tag ;
        // moveToFirst on an empty result is harmless; the getCount check then skips the loop and
        // the list stays empty.
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            while (!cursor.isAfterLast()) {
                // Create object to pass the data in item
                tag = new Tag();
                tag.setId(cursor.getInt(cursor.getColumnIndex("id")));
                tag.setTitle(cursor.getString(cursor.getColumnIndex("tTitle")));
                tag.setColor(cursor.getString(cursor.getColumnIndex("tColor")));
                tag.setUsedCount(cursor.getInt(cursor.getColumnIndex("usedCount")));

                list.add(tag);
                cursor.moveToNext();
            }
        }

        cursor.close(); // Dont forget to close the cursor
        db.close();
        return list;
    }

    @Override
    public List<String> getCardTags(String serverId) {
        List<String> cardTags = new ArrayList<String>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query("ansar_message", null,
                "serverId=?", new String[]{serverId}, null, null, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            String cTags = cursor.getString(cursor.getColumnIndex("tagIds"));
            if (cTags == null || cTags.trim().equals("")) {
                // no tags stored for this message
            } else {
                StringTokenizer tokenizer = new StringTokenizer(cTags, ",");
                int tokens = tokenizer.countTokens();
                for (int i = 0; i < tokens; i++) {
                    cardTags.add(tokenizer.nextToken());
                }
            }
        }
        cursor.close();
        db.close();
        return cardTags;
    }

    @Override
    public String getTagColor(String title) {
        String color = "";
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.query("ansar_tags", new String[]{"tColor"}, " tTitle=?",
                new String[]{title}, null, null, null, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            color = cursor.getString(cursor.getColumnIndex("tColor"));
        }
        cursor.close();

        return color.toUpperCase();

    }

    @Override
    public Tag getTagById(int id) {
        Tag tag = null;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query("ansar_tags", null, "id=" + id, null, null, null, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            tag = new Tag();
            tag.setId(cursor.getInt(cursor.getColumnIndex("id")));
            tag.setTitle(cursor.getString(cursor.getColumnIndex("tTitle")));
            tag.setColor(cursor.getString(cursor.getColumnIndex("tColor")));
        }
        cursor.close();

        return tag;
    }

    @Override
    public void saveCardTags(String tagIds, String serverId) {
        List<String> existTags = getCardTags(serverId);
        String[] curTags = tagIds.split(",");
        ContentValues contentValues = new ContentValues();
        contentValues.put("tagIds", tagIds);
        SQLiteDatabase db = this.getWritableDatabase();
        db.update("ansar_message", contentValues, "serverId=?", new String[]{serverId});
        db.close();

        for (String curTag : curTags) {
            // split keeps empty pieces, for example from a trailing comma, so blank pieces are
            // skipped here.
            if (!existTags.contains(curTag) && !curTag.trim().equals("")) {
                updateTagUsedCount(curTag);
            }
        }
    }


    @Override
    public Menu2 getMenuById(int id) {
        Menu2 menu = null;
        Log.i("devuser", "id=" + id);
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query("ansar_menus", null, "id=" + id, null, null, null, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            menu = new Menu2();
            menu.setId(cursor.getInt(cursor.getColumnIndex("id")));
            menu.setTitle(cursor.getString(cursor.getColumnIndex("mTitle")));
            menu.setTags(cursor.getString(cursor.getColumnIndex("mTags")));
            menu.setIconName(cursor.getString(cursor.getColumnIndex("mIcon")));
        }
        cursor.close();

        return menu;
    }

    @Override
    public List<Menu2> getAllMenus() {
        List<Menu2> list = new ArrayList<Menu2>();
        // select all query

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query("ansar_menus", null, null, null, null, null, "id desc");

        // Storing cursor data in array list
        Menu2 menu ;
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            while (!cursor.isAfterLast()) {
                // Create object to pass the data in item
                menu = new Menu2();
                menu.setId(cursor.getInt(cursor.getColumnIndex("id")));
                menu.setTitle(cursor.getString(cursor.getColumnIndex("mTitle")));
                menu.setTags(cursor.getString(cursor.getColumnIndex("mTags")));
                menu.setIconName(cursor.getString(cursor.getColumnIndex("mIcon")));

                list.add(menu);
                cursor.moveToNext();
            }
        }

        cursor.close(); // Dont forget to close the cursor
        db.close();
        return list;
    }

    @Override
    public void deleteMenu(int id) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        sqLiteDatabase.delete("ansar_menus", " id=" + id, null);
        sqLiteDatabase.close();
    }

    @Override
    public void deleteTag(int id) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        sqLiteDatabase.delete("ansar_tags", " id=" + id, null);
        sqLiteDatabase.close();
    }

    @Override
    public void deleteTagByTitle(String tagTitle) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        sqLiteDatabase.delete("ansar_tags", " tTitle=?", new String[]{tagTitle});
        sqLiteDatabase.close();

    }

    @Override
    public void updateTagUsedCount(String tagTitle) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query("ansar_tags", new String[]{"usedCount"}, " tTitle=?",
                new String[]{tagTitle}, null, null, null, null);
        cursor.moveToFirst();
        int count = 0;
        if (cursor.getCount() > 0) {
            count = cursor.getInt(cursor.getColumnIndex("usedCount"));
        }
        cursor.close();

        count++;
        ContentValues values = new ContentValues();
        values.put("usedCount", count);
        db.update("ansar_tags", values, " tTitle=?", new String[]{tagTitle});
        db.close();

    }

    @Override
    public boolean updateMenu(int id, Menu2 menu2) {
        boolean success = false;

        SQLiteDatabase db = this.getWritableDatabase();
        int affectedRows = 0;
        ContentValues values = new ContentValues();

        values.put("mTitle", menu2.getTitle().trim().replaceAll("\\s+", " "));
        values.put("mTags", menu2.getTags());

        affectedRows = db.update("ansar_menus", values, " id=" + id, null);
        db.close(); // Closing database connection

        if (affectedRows > 0)
            success = true;
        return success;
    }

    @Override
    public boolean updateMenuTags(int id, String newTags) {
        boolean success = false;

        SQLiteDatabase db = this.getWritableDatabase();
        int affectedRows = 0;
        ContentValues values = new ContentValues();
        values.put("mTags", newTags);
        affectedRows = db.update("ansar_menus", values, " id=" + id, null);
        db.close();

        if (affectedRows > 0)
            success = true;
        return success;

    }

    @Override
    public boolean updateMessageTagIds(int id, String tagIds) {
        boolean success = false;

        SQLiteDatabase db = this.getWritableDatabase();
        int affectedrows = 0;
        ContentValues values = new ContentValues();
        values.put("tagIds", tagIds);
        affectedrows = db.update("ansar_message", values, " id=" + id, null);
        db.close(); // Closing database connection

        if (affectedrows > 0)
            success = true;
        return success;
    }

    @Override
    public boolean checkDuplicateMenu(String title) {
        boolean found = false;
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.query("ansar_menus", null, "mTitle=?", new String[]{title}, null, null, null);
        if (cursor.moveToFirst()) {
            found = true;
        }
        cursor.close();

        db.close();

        return found;
    }

    @Override
    public Menu2 saveMenu(Menu2 menu2) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("mTags", menu2.getTags());
        // The title is stored normalized, and the duplicate check below uses the same form.
        initialValues.put("mTitle", menu2.getTitle().trim().replaceAll("\\s+", " "));
        initialValues.put("mIcon", "ico_default");

        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        Cursor cursor = sqLiteDatabase.query("ansar_menus", null, "mTitle=?",
                new String[]{initialValues.getAsString("mTitle")}, null, null, null);
        cursor.moveToFirst();

        int id = 0;
        // The duplicate check and the insert use the same handle and the same normalized title, so
        // "Car " and "Car" count as the same menu.
        if (cursor.getCount() == 0) {
            id = (int) sqLiteDatabase.insert("ansar_menus", null, initialValues);
        }

        cursor.close();

        menu2.setId(id);
        sqLiteDatabase.close();
        return menu2;
    }

    @Override
    public List<String> getMenuTagsById(int id) {
        List<String> tags = new ArrayList<String>();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query("ansar_menus", null, "id=" + id, null, null, null, null);

        cursor.moveToFirst();
        if (cursor.getCount() != 0) {
            String menuTags = cursor.getString(cursor.getColumnIndex("mTags"));
            if (menuTags != null && !menuTags.trim().equals("")) {
                StringTokenizer tokenizer = new StringTokenizer(menuTags, ",");
                int tokens = tokenizer.countTokens();

                for (int i = 0; i < tokens; i++) {
                    String tag = tokenizer.nextToken();
                    tags.add(tag);
                }
            }
        }

        cursor.close();
        db.close();
        return tags;
    }

    @Override
    public List<String> getMenuTitleByTag(String tag) {
        List<String> menuTitles = new ArrayList<String>();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query("ansar_menus", null, "mTags=?", new String[]{tag}, null, null, null);

        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            while (!cursor.isAfterLast()) {
                String menuTitle = cursor.getString(cursor.getColumnIndex("mTitle"));
                menuTitles.add(menuTitle);
                cursor.moveToNext();
            }
        }

        cursor.close();
        db.close();
        return menuTitles;
    }

    @Override
    public void removeTagFromMenu(String tag) {
        SQLiteDatabase database = this.getWritableDatabase();
        String selectQuery = "select * from ansar_menus where mTags like '%" + escapeSql(tag) + "%'";
        Cursor mcursor = database.rawQuery(selectQuery, null);
        if (mcursor != null && mcursor.moveToFirst()) {
            while (!mcursor.isAfterLast()) {
                int id = mcursor.getInt(0);
                String tags = mcursor.getString(2);

                String finalTags = "";

                if (tags == null || tags.trim().equals("")) {
                    // pass to next item
                } else {
                    StringTokenizer tokenizer = new StringTokenizer(tags, ",");

                    while (tokenizer.hasMoreTokens()) {
                        String cursorTag = tokenizer.nextToken();
                        if (!cursorTag.equals(tag))
                            finalTags = finalTags.concat(cursorTag).concat(",");
                    }

                    // When no tag is left, the menu is deleted instead of being stored with an
                    // empty tag list.
                    if (finalTags.equals("")) {
                        deleteMenu(id);
                    } else {
                        // Drops the trailing comma the loop leaves; for example "a,c," is stored
                        // as "a,c".
                        updateMenuTags(id, finalTags.substring(0, finalTags.length() - 1));
                    }
                }
                mcursor.moveToNext();
            }
            mcursor.close();
        }
        database.close();
    }

    @Override
    public void removeTagFromMessages(String tag) {
        SQLiteDatabase database = this.getWritableDatabase();
        String selectQuery = "select * from ansar_message where tagIds like '%" + escapeSql(tag) + "%'";
        Cursor mcursor = database.rawQuery(selectQuery, null);
        if (mcursor != null && mcursor.moveToFirst()) {
            while (!mcursor.isAfterLast()) {
                int id = mcursor.getInt(0);
                String tags = mcursor.getString(8);

                String finalTags = "";

                if (tags == null || tags.trim().equals("")) {
                    // pass to next item
                } else {
                    StringTokenizer tokenizer = new StringTokenizer(tags, ",");

                    while (tokenizer.hasMoreTokens()) {
                        String cursorTag = tokenizer.nextToken();
                        if (!cursorTag.equals(tag))
                            finalTags = finalTags.concat(cursorTag).concat(",");
                    }

                    if (!finalTags.equals("")) {
                        finalTags = finalTags.substring(0, finalTags.length() - 1);
                    }
                    updateMessageTagIds(id, finalTags);
                }
                mcursor.moveToNext();
            }
            mcursor.close();
        }
        database.close();
    }

    @Override
    public boolean updateReadStateServerMessageByType(int type, List<String> tagFilter) {
        boolean changed = true;
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("read", true);

        int affectedRows = 0;

        // Type 1 is dataType 10 and above, type 2 is 0 to 9; plain messages (-1) are never marked.
        String typeClause = type == 1 ? " dataType >= 10 " : " ( dataType < 10 AND dataType > -1 ) ";
        String selectQuery = "UPDATE ansar_message SET read = '1' " + (tagFilter.size() > 0 ? buildTagIdsClause(tagFilter) + " AND " + typeClause : " WHERE " + typeClause);
        affectedRows = executeUpdateDelete(db, selectQuery);
        if (affectedRows == 0)
            changed = false;
        return changed;
    }


    @Override
    public void clearData() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("ansar_message", null, null);
        db.delete("ansar_menus", null, null);
        db.delete("ansar_tags", null, null);
        insertDefaultData(db);
        db.close();
    }

    @Override
    public AdImage getAdImage() {

        AdImage adImage = null;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query("ansar_adv_image", new String[]{"url", "expDate"},
                null, null, null, null, null, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            adImage = new AdImage();
            String url = cursor.getString(cursor.getColumnIndex("url"));
            adImage.setUrl(url);
            Long expTime = cursor.getLong(cursor.getColumnIndex("expDate"));
            Timestamp exDate = new Timestamp(expTime);
            adImage.setExpDate(exDate);
            cursor.close();
            db.close();
        } else {
            cursor.close();
            db.close();

        }
        return adImage;
    }

    @Override
    public void saveAdImage(AdImage adImage) {
        ContentValues initialValues = new ContentValues();
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        sqLiteDatabase.delete("ansar_adv_image", null, null);
        initialValues.put("url", adImage.getUrl());
        initialValues.put("expDate", adImage.getExpDate().getTime());
        sqLiteDatabase.insert("ansar_adv_image", null, initialValues);
        sqLiteDatabase.close();
    }

    @Override
    public List<BaseEntity> findAllTransactionTypes() {
        List<BaseEntity> list = new ArrayList<BaseEntity>();
        List<String> titles = new ArrayList<String>();

        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT data FROM ansar_message";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            BaseEntity baseEntity;
            while (!cursor.isAfterLast()) {
                String data = cursor.getString(0);
                if (data != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String title = jsonObject.getString("title");
                        if (!titles.contains(title)) {
                            titles.add(title);
                            baseEntity = new BaseEntity();
                            baseEntity.setTitle(title);
                            list.add(baseEntity);
                        }
                    } catch (JSONException e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                    }
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        db.close();
        return list;

    }

    @Override
    public List<Message2> findByCondition(Timestamp sentDateFrom, Timestamp sentDateTo,
                                          Long amountFrom, Long amountTo, String limit, String message,
                                          String category, int hasDebit, List<String> tagIds,
                                          List<String> titles, List<String> topics) {

        String filterQuery = "";
        List<Message2> list = new ArrayList<Message2>();
        SQLiteDatabase db = this.getReadableDatabase();

        String limitClause = "";
        if (!limit.equals(""))
            limitClause = " limit " + limit;

        // hasWhere records whether a WHERE has been written yet, so each following builder knows
        // whether to start with WHERE or AND.
        boolean hasWhere = false;
        if (tagIds != null && tagIds.size() > 0) {
            filterQuery = buildTagIdsClause(tagIds);
            hasWhere = true;
        }

        if (titles != null && titles.size() > 0) {
            filterQuery += buildTitleClause(titles, hasWhere);
            hasWhere = true;
        }

        if (topics != null && topics.size() > 0) {
            filterQuery += buildTopicClause(topics, hasWhere);
            hasWhere = true;
        }

        // Example: tagIds ["a"], amountFrom 100, hasDebit -1, a null message and category
        // "transaction" give " WHERE ( tagIds LIKE '%a%' )  AND  amount >= 100 AND  type != 0 ".
        String filters = buildFilterClause(sentDateFrom, sentDateTo, amountFrom, amountTo, hasWhere,message,category,hasDebit);
        String selectQuery = "select * from ansar_message" + filterQuery+ filters + " order by receivedDate DESC " + limitClause;

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                long id = cursor.getLong(0);
                String serverId = cursor.getString(1);
                String message2 = cursor.getString(2);
                Timestamp sentDate = new Timestamp(cursor.getLong(3));
                Timestamp receivedDate = new Timestamp(cursor.getLong(4));
                boolean read = (cursor.getInt(5) != 0);
                String data = cursor.getString(6);
                int type = cursor.getInt(7);
                String topicName = cursor.getString(cursor.getColumnIndex("topicName"));
                Long amount = cursor.getLong(cursor.getColumnIndex("amount"));
                // desc and amount are read by name, since desc was added by ALTER TABLE after the
                // columns that are read by position.
                String desc = cursor.getString(cursor.getColumnIndex("desc"));

                Message2 messageItem = new Message2();
                messageItem.setId(id);
                messageItem.setServerId(serverId);
                messageItem.setMessage(message2);
                messageItem.setSentDate(sentDate);
                messageItem.setReceivedDate(receivedDate);
                messageItem.setRead(read);
                messageItem.setData(data);
                messageItem.setType(type);
                messageItem.setTopic(topicName);
                messageItem.setAmount(amount);
                messageItem.setDesc(desc);

                list.add(messageItem);
                cursor.moveToNext();
            }
        }
        cursor.close();
        db.close();
        return list;
    }

    private String buildFilterClause(Timestamp sentDateFrom, Timestamp sentDateTo,
                                     Long amountFrom, Long amountTo, boolean hasWhere, String message, String category, int hasDebit) {

        String filters;
        if (hasWhere)
            filters = " AND ";
        else
            filters = " WHERE ";

        boolean hasFilter = false;
        if (sentDateFrom != null) {

            filters += " sentDate >= " + sentDateFrom.getTime();
            hasFilter = true;
        }
        if (sentDateTo != null) {
            String temp = " sentDate <= " + sentDateTo.getTime();
            if (hasFilter)
                filters += " AND " + temp;
            else
                filters += temp;
            hasFilter = true;
        }

        if (amountFrom != null) {
            String temp = " amount >= " + amountFrom;
            if (hasFilter)
                filters += " AND " + temp;
            else
                filters += temp;
            hasFilter = true;
        }

        if (amountTo != null) {
            String temp = " amount <= " + amountTo;
            if (hasFilter)
                filters += " AND " + temp;
            else
                filters += temp;
            hasFilter = true;
        }

        if (message != null) {
            String temp = " message like '%" + escapeSql(message) + "%'";
            if (hasFilter)
                filters += " AND " + temp;
            else
                filters += temp;
            hasFilter = true;
        }

        if (hasDebit != -1) {
            String d = "";
            if (hasDebit == 0) {
                d = " dataType >= 10 ";
            } else if (hasDebit == 1) {
                d = " ( dataType < 10 AND dataType > -1 )";
            } else {
                d = " dataType > -1 ";
            }
            if (hasFilter)
                filters += " AND " + d;
            else
                filters += d;
            hasFilter = true;
        }

        String typeFilter;

        if (category.equals("transaction"))
            typeFilter = " type != 0 ";
        else
            typeFilter = " type = 0 ";

        if (hasFilter)
            filters += " AND " + typeFilter;
        else
            filters += typeFilter;

        return filters;
    }




    @Override
    public TransactionSummary calculateMenuTotalTransactionData(String tagIds) {
        TransactionSummary summary = new TransactionSummary();
        SQLiteDatabase db = this.getReadableDatabase();
        String filterQuery = "";

        if (tagIds != null && !tagIds.trim().equals("")) {
            // An empty piece, as from "a,,b", yields LIKE '%%', which matches every row whose
            // tagIds is not null.
            String[] myTags = tagIds.split(",");
            List<String> tags = Arrays.asList(myTags);
            filterQuery = buildTagIdsClause(tags);
        }

        // A non-empty filterQuery already starts with WHERE from buildTagIdsClause, so the type
        // condition joins it with AND.
        if (!filterQuery.equals(""))
            filterQuery += " AND type != 0 ";
        else
            filterQuery += " WHERE type != 0 ";

        String selectQuery = "SELECT * FROM ansar_message" + filterQuery;

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            long sum = 0;
            int count = 0;
            long credit = 0;

            while (!cursor.isAfterLast()) {
                long amount = cursor.getLong(cursor.getColumnIndex("amount"));
                int dataType = cursor.getInt(cursor.getColumnIndex("dataType"));

                // Any negative dataType other than -1, for example -2, falls through to sum.
                if (dataType >= 10) {
                    credit += amount;
                } else {
                    if (dataType == -1) {
                        // left out of the sum
                    } else {
                        sum += amount;
                    }
                }
                count++;
                cursor.moveToNext();
            }
            summary.setSum(sum - credit);
            summary.setCount(count);
            cursor.close();
        }
        db.close();
        return summary;
    }

    @Override
    public String getMessageDescription(String serverId) {
        String desc = "";
        SQLiteDatabase database = this.getWritableDatabase();
        String selectQuery = "select desc from ansar_message where serverId='" + escapeSql(serverId) + "'";

        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            if (cursor.getString(0) != null)
                desc = cursor.getString(0);
        }
        if (cursor != null)
            cursor.close();
        database.close();
        return desc;
    }

    @Override
    public void saveOrUpdateMessageDescription(String desc, String serverId) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("desc", desc);

        database.update("ansar_message", values, " serverId='" + escapeSql(serverId) + "'", null);
        database.close();
    }

    @Override
    public List<Message2> findLastMessage() {
        List<Message2> list = new ArrayList<Message2>();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query("ansar_message", null,
                null, null, null, null, "receivedDate DESC", "10");
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Message2 message = new Message2();
                message.setId(cursor.getInt(cursor.getColumnIndex("id")));
                message.setServerId(cursor.getString(cursor.getColumnIndex("serverId")));
                message.setData(cursor.getString(cursor.getColumnIndex("data")));
                list.add(message);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String query;

        query = "CREATE TABLE IF NOT EXISTS ansar_message(id INTEGER PRIMARY KEY AUTOINCREMENT, serverId VARCHAR, " +
                "message VARCHAR, sentDate INTEGER, receivedDate INTEGER, read INTEGER , data VARCHAR , " +
                "type INTEGER , tagIds VARCHAR , topicName VARCHAR, amount INTEGER)";

        db.execSQL(query);

        query = "CREATE TABLE IF NOT EXISTS ansar_tags(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "tTitle VARCHAR, tColor VARCHAR)";
        db.execSQL(query);

        query = "CREATE TABLE IF NOT EXISTS ansar_menus(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "mTitle VARCHAR, mTags VARCHAR, mIcon VARCHAR)";
        db.execSQL(query);

        query = "CREATE TABLE IF NOT EXISTS ansar_adv_image(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "url VARCHAR, expDate INTEGER)";
        db.execSQL(query);

        // The seed must run after the tables exist and before the ALTER statements.
        insertDefaultData(db);

        query = "ALTER TABLE ansar_message ADD COLUMN dataType INTEGER";
        db.execSQL(query);

        query = "ALTER TABLE ansar_message ADD COLUMN desc VARCHAR";
        db.execSQL(query);

        query = "ALTER TABLE ansar_tags ADD COLUMN usedCount INTEGER";
        db.execSQL(query);

    }

    private void insertDefaultData(SQLiteDatabase db) {
        // Menu rows name their tags by title in mTags, so each title there must match one of the
        // tag titles inserted here exactly, separated by a bare comma. The fixed ids clash with
        // existing rows, which is why this runs only on a new database or after clearData has
        // emptied the tables.
        db.execSQL("INSERT INTO ansar_tags (id,tTitle,tColor) values (1,'بنزین','#4D4D4D')");
        db.execSQL("INSERT INTO ansar_tags (id,tTitle,tColor) values (2,'بیمه ماشین', '#41C200')");
        db.execSQL("INSERT INTO ansar_tags (id,tTitle,tColor) values (3,'تعمیرات ماشین','#F54747')");
        db.execSQL("INSERT INTO ansar_menus (id,mTitle,mTags,mIcon) values (1,'ماشین','بنزین,بیمه ماشین,تعمیرات ماشین','ico_car')");

        db.execSQL("INSERT INTO ansar_tags (id,tTitle,tColor) values (7,'تفریح','#FF78CB')");
        db.execSQL("INSERT INTO ansar_tags (id,tTitle,tColor) values (8,'خوراک','#FAD900')");
        db.execSQL("INSERT INTO ansar_tags (id,tTitle,tColor) values (9,'پوشاک','#A632DB')");
        db.execSQL("INSERT INTO ansar_tags (id,tTitle,tColor) values (10,'تحصیل','#00ceb1')");
        db.execSQL("INSERT INTO ansar_menus (id,mTitle,mTags,mIcon) values (3,'خرجی','تفریح,خوراک,پوشاک,تحصیل','ico_expense')");


        db.execSQL("INSERT INTO ansar_tags (id,tTitle,tColor) values (14,'حقوق ماهانه','#A632DB')");
        db.execSQL("INSERT INTO ansar_tags (id,tTitle,tColor) values (15,'سود بانکی','#0079BF')");
        db.execSQL("INSERT INTO ansar_tags (id,tTitle,tColor) values (16,'حق التدریس','#41C200')");
        db.execSQL("INSERT INTO ansar_tags (id,tTitle,tColor) values (17,'اجاره بها','#FF78CB')");
        db.execSQL("INSERT INTO ansar_menus (id,mTitle,mTags,mIcon) values (5,'درآمدها','حقوق ماهانه,سود بانکی,حق التدریس,اجاره بها','ico_income')");


        db.execSQL("INSERT INTO ansar_tags (id,tTitle,tColor) values (18,'قسط ماشین','#FF9F19')");
        db.execSQL("INSERT INTO ansar_tags (id,tTitle,tColor) values (19,'قسط مسکن','#00ceb1')");
        db.execSQL("INSERT INTO ansar_menus (id,mTitle,mTags,mIcon) values (6,'اقساط','قسط ماشین,قسط مسکن','ico_installments')");

        db.execSQL("INSERT INTO ansar_tags (id,tTitle,tColor) values (21,'قبض برق','#FAD900')");
        db.execSQL("INSERT INTO ansar_tags (id,tTitle,tColor) values (22,'قبض تلفن','#00C2E0')");
        db.execSQL("INSERT INTO ansar_tags (id,tTitle,tColor) values (23,'قبض آب', '#0079BF')");
        db.execSQL("INSERT INTO ansar_tags (id,tTitle,tColor) values (25,'قبض گاز','#FF9F19')");
        db.execSQL("INSERT INTO ansar_menus (id,mTitle,mTags,mIcon) values (7,'قبوض','قبض برق,قبض تلفن,قبض آب,قبض گاز','ico_bills')");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        String query;

        if (oldVersion < 6) {
            query = "ALTER TABLE ansar_message ADD COLUMN topicName VARCHAR";
            db.execSQL(query);
        }

        // CREATE TABLE IF NOT EXISTS leaves existing tables and their data untouched and only
        // creates tables that are absent.
        query = "CREATE TABLE IF NOT EXISTS ansar_message(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "serverId VARCHAR, message VARCHAR, sentDate INTEGER, receivedDate INTEGER, " +
                "read INTEGER , data VARCHAR , type INTEGER , tagIds VARCHAR , topicName VARCHAR, amount INTEGER)";
        db.execSQL(query);

        query = "CREATE TABLE IF NOT EXISTS ansar_tags(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "tTitle VARCHAR, tColor VARCHAR)";
        db.execSQL(query);

        query = "CREATE TABLE IF NOT EXISTS ansar_menus(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "mTitle VARCHAR, mTags VARCHAR, mIcon VARCHAR)";
        db.execSQL(query);

        query = "CREATE TABLE IF NOT EXISTS ansar_adv_image(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "url VARCHAR, expDate INTEGER)";
        db.execSQL(query);

        if (oldVersion < 8) {
            query = "ALTER TABLE ansar_message ADD COLUMN dataType INTEGER";
            db.execSQL(query);
            query = "ALTER TABLE ansar_message ADD COLUMN desc VARCHAR";
            db.execSQL(query);

        }

        // The check is on the target version, so it runs for every upgrade to 9, whatever the old
        // version was.
        if (newVersion == 9) {
            query = "ALTER TABLE ansar_tags ADD COLUMN usedCount INTEGER";
            db.execSQL(query);
            // Tags that existed before the column was added get 0, so their counts start from a
            // number and sort next to new tags.
            query = "UPDATE ansar_tags SET usedCount=0 WHERE usedCount is null ";
            db.execSQL(query);
        }

    }
}

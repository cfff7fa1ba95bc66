/*
 * Wraps one SQLite database file in a single shared object that the app's screens use for reading
 * and writing tests, audio, notifications, cache and test-taken records. getInstance builds the
 * object and opens the connection once, and every other method then works on that same database
 * handle, so openDatabase must run before any query. Small generic helpers (insertRow, update,
 * delete, countRows, the query variants) sit beside table-specific methods that use them. Typical
 * flows check for an existing row with countRows and then insert or update, as setCacheData,
 * insertTestJson and insertTtaken do.
 */
package com.symeVex.android.lspPrep.database;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.symeVex.android.lspPrep.barCodeScanDetail.BarcodeSettings;
import com.symeVex.android.lspPrep.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class ClassroomDatabase {

    /**
     * Helper given the file name and schema version; it yields the SQLiteDatabase that
     * openDatabase stores.
     */
    private final DatabaseHelper openHelper;
    /**
     * Null until openDatabase runs; every method below dereferences it.
     */
    private SQLiteDatabase database;
    private final Context context;
    public static ClassroomDatabase instance;
    /**
     * Shared by all instances; countRows overwrites it with the count from its latest call.
     */
    public static int rowCount = 0;

    /**
     * Only sets up the helper for "classroom_prog.db" at version 13; nothing is opened here, so a
     * caller using this constructor directly must call openDatabase itself.
     */
    public ClassroomDatabase(Context context) {
        this.context = context;
        openHelper = new DatabaseHelper(this.context,
                "classroom_prog.db",
                null,
                13);
    }

    // Returns the shared instance, creating and opening it on first use
    public static ClassroomDatabase getInstance(Context context) {
        // An IllegalStateException from construction or opening is swallowed, so the caller may
        // get null if the constructor threw, or the already-assigned instance if opening threw.
        try {
            if(instance == null) {
                instance = new ClassroomDatabase(context);
                instance.openDatabase();
            }
        } catch (IllegalStateException e) {
            //ignore
        }

        return instance;
    }

    /**
     * Returns the number of rows changed; identical to updateRows.
     */
    public int update(String table, ContentValues contentValues, String where, String[] whereParams){
        return database.update(table, contentValues, where, whereParams);
    }

    /**
     * SQLiteDatabase.insert itself reports failure as -1; the 0 here is returned only when some
     * other exception escapes and is logged.
     */
    public long insertRow(String tableName, ContentValues contentValues) {
        long rowId = 0;
        try {
            rowId = database.insert(tableName, null, contentValues);
        }
        catch(Exception e) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Error", Log.getStackTraceString(e));
        }
        return rowId;
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor rawQuery(String sql, String[] args){
        return database.rawQuery(sql, args);
    }

    /**
     * Same call as queryRows: no selection arguments, grouping or limit, so any values must be
     * written into the where text; the caller closes the cursor.
     */
    public Cursor query (String table, String[] columns, String where, String orderBy){
        return database.query(
                false, table, columns, where, null, null, null,
                orderBy, null
        );
    }

    /**
     * Rows are sorted by "id" ascending, so the value comes from the matching row with the lowest
     * id; null when nothing matches.
     */
    public String queryFirstString(String table, String column, String where){
        Cursor c =  database.query(
                false, table, new String[]{column}, where, null, null, null,
                "id", null
        );

        // is cursor empty?
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            return c.getString(0);

        } finally {
            c.close();
        }
    }

    /**
     * Section number, test and user are all bound as strings; rows come back in ascending id
     * order, each mapped field by field into a BarcodeSettings.
     */
    public List<BarcodeSettings> getAudioRecords(int sectionNo, String testId, String userId){
        List<BarcodeSettings> itemList = new ArrayList<BarcodeSettings>();
        try {
            String where_cond = " WHERE section_no = ? AND test_id = ? AND user_id = ?";
            String sql = "select * from " + "audio_table" + where_cond + " order by " + "id" + " ASC";

            // SQLite compares the bound text "2" with a numeric section_no by column affinity, so
            // sectionNo 2 still matches integer rows.
            Cursor cursor = rawQuery(sql, new String[]{String.valueOf(sectionNo), String.valueOf(testId), String.valueOf(userId)});

            if (cursor.moveToFirst()) {
                do {

                    BarcodeSettings item = new BarcodeSettings();
                    item.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    item.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    item.setTestId(cursor.getString(cursor.getColumnIndex("test_id")));
                    item.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                    item.setSectionNo(cursor.getInt(cursor.getColumnIndex("section_no")));
                    item.setInstructions(cursor.getString(cursor.getColumnIndex("instructions")));
                    item.setVideoLink(cursor.getString(cursor.getColumnIndex("video_link")));
                    item.setAudioLink(cursor.getString(cursor.getColumnIndex("audio_link")));
                    item.setQuestionId(cursor.getString(cursor.getColumnIndex("question_id")));
                    item.setQuesNo(cursor.getInt(cursor.getColumnIndex("ques_no")));
                    item.setPartNo(cursor.getInt(cursor.getColumnIndex("part_no")));
                    item.setPlayed(cursor.getInt(cursor.getColumnIndex("played")));

                    itemList.add(item);

                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Error", Log.getStackTraceString(e));
        }
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "DB", itemList.size()+" list size");
        return itemList;
    }

    public void deleteNotifications(String currentDate) {
        // LIKE lets the caller pass a pattern; a plain date string matches only that exact text,
        // without regard to case for ASCII letters.
        database.delete("Notifications", "date like ?", new String[]{String.valueOf(currentDate)});
    }

    public void deleteAudioRecords(String testId, String userId){
        // Both counts are only logged; they do not affect what is deleted.
        int count_main = countRows("audio_section_table", "test_id = ? AND user_id = ?", new String[]{String.valueOf(testId), String.valueOf(userId)});
        int count_detail = countRows("audio_table", "test_id = ? AND user_id = ?", new String[]{String.valueOf(testId), String.valueOf(userId)});
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "deleteAudioRecords", "count_main=" + count_main + " count_detail="+ count_detail);
        // Detail rows in audio_table are removed before the matching audio_section_table rows.
        delete("audio_table", "test_id = ? AND user_id = ?", new String[]{String.valueOf(testId), String.valueOf(userId)});
        delete("audio_section_table", "test_id = ? AND user_id = ?", new String[]{String.valueOf(testId), String.valueOf(userId)});

        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "deleteAudioRecords", "deleted table entries");
    }

    public void deleteSectionTiming(String testId, String userId, int sec_no) {
        try {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "DB", "deleteFirstRow call sec_no="+sec_no);
            // The section number is bound as text, like the other two arguments.
            database.execSQL("delete from " + "sectional_timing" + " where test_id = ? AND user_id = ? AND section_no = ?",
                    new Object[]{String.valueOf(testId), String.valueOf(userId), String.valueOf(sec_no)});
        } catch(Exception e){
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "DB", Log.getStackTraceString(e));
        }
    }

    /**
     * Inserts unconditionally, so repeated calls for the same question add duplicate rows; the
     * insert result is discarded.
     */
    public void insertTestDetails(String user_id, String test_id, int section_no, String ques_type, String question_id, String answer_given, String correct, int result, int time) {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("user_id", user_id);
        contentvalues.put("test_id", test_id);
        contentvalues.put("section_no", section_no);
        contentvalues.put("ques_type", ques_type);
        contentvalues.put("question_id", question_id);
        contentvalues.put("answer_given", answer_given);
        contentvalues.put("correct", correct);
        contentvalues.put("result", result);
        contentvalues.put("time", time);
        database.insert("test_details", null, contentvalues);
    }

    /**
     * Inserts only when no test_json row exists for this test and user, so an existing row is left
     * untouched rather than updated; note testType is stored in the test_started column.
     */
    public void insertTestJson(String user_id, String main_cat_id, String test_id, String jsonstring, int isMock, int language, String test_name, int totalQues, String time, long time_to_resume_test, int testType, int entered_via_analysis) {
        try {
            int isRecord = countRows("test_json", "test_id = ? AND user_id = ?", new String[]{String.valueOf(test_id), String.valueOf(user_id)});
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "insertTestJson", "isRecord=" + isRecord);
            if(isRecord<1) {
                ContentValues contentvalues = new ContentValues();
                contentvalues.put("test_id", test_id);
                contentvalues.put("user_id", user_id);
                contentvalues.put("main_cat_id", main_cat_id);
                contentvalues.put("Jsonstring", jsonstring);
                contentvalues.put("isMock", isMock);
                contentvalues.put("language", language);
                contentvalues.put("test_name", test_name);
                contentvalues.put("totalquestions", totalQues);
                contentvalues.put("time", time);
                contentvalues.put("entered_via_analysis", entered_via_analysis);
                contentvalues.put("time_to_resume_test", time_to_resume_test);
                contentvalues.put("test_started", testType);
                database.insert("test_json", null, contentvalues);
            }
        }
        catch(Exception e) {}
    }

    public void delete(String table, String where, String[] param){
        database.delete(table, where, param);
    }

    /**
     * Returns false, not an exception, when the handle is null or the check throws.
     */
    public boolean isOpen(){
        boolean retVal = false;
        try {
            retVal = database.isOpen();
        } catch (Exception e) {}
        return retVal;
    }

    /**
     * Returns null rather than an empty array when no rows match; a NULL value in the column
     * yields a null element.
     */
    public String[] queryStringColumn(boolean distinct, String table, String column, String where, String orderBy){
        ArrayList<String> result_list=new ArrayList<String>();
        Cursor c =  null;
        try {
            c = database.query(
                    distinct, table, new String[]{column}, where, null, null, null,
                    orderBy, null
            );

            // is cursor empty?
            if (!c.moveToFirst()) {
                return null;
            }

            do {
                result_list.add(c.getString(c.getColumnIndex(column)));
            } while (c.moveToNext());

            // The array is sized from the cursor count, which equals the list size since every row
            // was added.
            String[] result = result_list.toArray(new String[c.getCount()]);

            return result;
        } finally {
            c.close();
        }
    }

    /**
     * Deletes every row in Notifications and returns how many went.
     */
    public int clearNotifications() {
        return database.delete("Notifications", null, null);
    }

    public int updateRows(String table, ContentValues contentValues, String where, String[] whereParams) {
        return database.update(table, contentValues, where, whereParams);
    }

    /**
     * Falls back to a read-only handle if a writable one cannot be had, so later writes can then
     * fail.
     */
    public void openDatabase() {
        try{
            database = openHelper.getWritableDatabase();
        } catch(Exception e){
            database = openHelper.getReadableDatabase();
        }
    }

    /**
     * Passes no arguments, so the where text must not contain ? placeholders.
     */
    public int countRows(String table, String where){
        return countRows(table, where, null);
    }

    /**
     * Counts by fetching all columns of the matching rows and reading the cursor's size; for
     * example three cache_table rows of one type give 3.
     */
    private int countRows(String table, String where, String[] whereArgs){
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "getFullCount", "table="+table+" where="+where);
        Cursor c =  database.query(
                false, table, null, where, whereArgs, null, null,
                null, null
        );

        try {
            c.moveToFirst();
            rowCount = c.getCount();
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "getFullCount", "no="+rowCount);
            return rowCount;
        } finally {
            c.close();
        }
    }

    public Cursor queryRows(String table, String[] columns, String where, String orderBy){
        return database.query(
                false, table, columns, where, null, null, null,
                orderBy, null
        );
    }

    /**
     * cache_date holds an expiry time written by setCacheData, so only entries whose expiry is
     * still after the current date-time string are returned, newest id first; the comparison is on
     * the stored values as SQLite compares them.
     */
    public String getCacheData(String cache_type){
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "getCacheData", "inside cache_type="+cache_type);
        String sql = "select * from " + "cache_table" + " where cache_type = ? AND cache_date > ? " + " order by " + "id" + " DESC";
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "getCacheData", "sql="+sql);
        Cursor cursor = rawQuery(sql, new String[] {cache_type, CommonUtil.getCurrentDateTime()});

        if (cursor != null && cursor.getCount() > 0) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "checkNotifications", "cursor=" + cursor.getCount());
            cursor.moveToFirst();
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "getCacheData", "cursor val=\n id="+ cursor.getInt(cursor.getColumnIndex("id"))
                            + "\n date="+cursor.getString(cursor.getColumnIndex("cache_date"))
                            + "\n expiry="+cursor.getInt(cursor.getColumnIndex("cache_expiry"))
                            + "\n type="+cursor.getString(cursor.getColumnIndex("cache_type"))
                            + "\n data="+cursor.getString(cursor.getColumnIndex("cache_data"))
                            + "\n"
            );
            String cacheData = cursor.getString(cursor.getColumnIndex("cache_data"));
            cursor.close();
            return cacheData;
        }
        if(cursor!=null)
            cursor.close();

        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "getCacheData", "else close");

        // An empty string, not null, signals a missing or expired entry.
        return "";
    }

    /**
     * The stored cache_date is the expiry moment computed from expiry via getFutureDate, not the
     * time of writing.
     */
    public void setCacheData(int expiry, String cache_type, String cache_data){
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "setCacheData", "inside cache_type="+cache_type);
        int count = countRows("cache_table", "cache_type = ?", new String[]{String.valueOf(cache_type)});
        ContentValues contentValues = new ContentValues();
        contentValues.put("cache_date", CommonUtil.getFutureDate(expiry));
        contentValues.put("cache_expiry", expiry);
        contentValues.put("cache_type", cache_type);
        contentValues.put("cache_data", cache_data);
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "setCacheData", "count="+count);
        // A zero count inserts a new row; otherwise every existing row of this cache_type is
        // overwritten with the new date, expiry and data.
        if(count<=0) {
            insertRow("cache_table", contentValues);
        } else {
            updateRows("cache_table", contentValues, "cache_type = ?", new String[]{String.valueOf(cache_type)});
        }
    }

    /**
     * Adds a row only when this exact test, user and ttakenId triple is absent, so repeated calls
     * leave one row; errors are dropped.
     */
    public void insertTtaken(String user_id, String test_id, String ttakenId) {
        try {
            int isRecord = countRows("ttaken_table", "test_id = ? AND user_id = ? AND ttakenId = ?",
                    new String[]{String.valueOf(test_id), String.valueOf(user_id), String.valueOf(ttakenId)});
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "insertTtaken", "isRecord1=" + isRecord);
            if (isRecord < 1) {
                ContentValues contentvalues = new ContentValues();
                contentvalues.put("test_id", test_id);
                contentvalues.put("user_id", user_id);
                contentvalues.put("ttakenId", ttakenId);
                database.insert("ttaken_table", null, contentvalues);
            }
        }
        catch(Exception e) {}
    }

    /**
     * Returns null when no rows match; Cursor.getInt reads a NULL column as 0.
     */
    public Integer[] queryIntColumn(boolean distinct, String table, String column, String where, String orderBy){
        ArrayList<Integer> result_list=new ArrayList<>();
        Cursor c =  null;
        try {
            c = database.query(
                    distinct, table, new String[]{column}, where, null, null, null,
                    orderBy, null
            );

            // is cursor empty?
            if (!c.moveToFirst()) {
                return null;
            }

            do {
                result_list.add(c.getInt(c.getColumnIndex(column)));
            } while (c.moveToNext());

            Integer[] result = result_list.toArray(new Integer[c.getCount()]);

            return result;
        } finally {
            c.close();
        }
    }

    /**
     * The query overload with a trailing CancellationSignal argument exists only from API 16.
     */
    @TargetApi(16)
    public int getLastTestJsonId(String user_id){
        int count = 0;
        try{
            // Ordered by id descending with limit 1, so the loop runs at most once and count ends
            // as the highest test_json id for this user; user_id is matched with LIKE, so % or _
            // in it act as wildcards.
            Cursor cursor=database.query(true, "test_json", new String[] { "id" }, "user_id LIKE ?", new String[] { String.valueOf(user_id) }, null, null, "id DESC", "1", null);
            if (cursor.moveToFirst()) {
                do {
                    count = cursor.getInt(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch(Exception e){ e.printStackTrace();}
        // 0 means no matching row or a caught error.
        return count;
    }

    /**
     * Returns the stored value for the test and user, "N" when no row exists, or "" if the query
     * throws.
     */
    public String getTestAttempted(String test_id, String user_id) {
        String test_attempted = "";
        try {
            Cursor query = database.rawQuery("SELECT test_attempted FROM " + "test_info"  + " WHERE test_id = ? AND user_id = ?",
                    new String[]{String.valueOf(test_id), String.valueOf(user_id)});
            if (query.getCount() > 0) {
                query.moveToFirst();
                test_attempted = query.getString(0);
            } else {
                test_attempted = "N";
            }
            query.close();
        } catch (Exception e) {}
        return test_attempted;
    }
}

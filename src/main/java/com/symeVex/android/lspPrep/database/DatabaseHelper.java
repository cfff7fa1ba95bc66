/*
 * Opens the local SQLite database file classroom_prog.db through SQLiteOpenHelper. onCreate builds
 * fourteen tables holding test results, answer details, stored test JSON, resume state, section
 * timing, cached data, audio and video playback state, and notifications. onUpgrade drops each of
 * those tables by name and calls onCreate again, so the table list there and the statements in
 * onCreate must name the same tables.
 */
package com.symeVex.android.lspPrep.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.symeVex.android.lspPrep.utils.CommonUtil;

public class DatabaseHelper extends SQLiteOpenHelper {

	Context context;

	/**
	 * The name and version arguments are ignored. The file is always classroom_prog.db and the
	 * schema version is always 13, so a caller passing version 5 still opens version 13. Raising
	 * that literal is what makes onUpgrade run on installed copies.
	 */
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, "classroom_prog.db", factory, 13);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Any exception is logged and swallowed, so onCreate returns normally. The statements run
		// in order, so a failure skips every table after the failing one. SQLiteOpenHelper still
		// commits its transaction and records version 13, so onCreate is not run again for that
		// file.
		try {
			// SQLite uses declared types such as DATETIME, LONG, INTEGER(5) and TEXT(1) only for
			// column affinity and does not enforce the lengths. When an insert omits them, DTflag
			// and test_attempted start as 'N' and test_type starts as 1.
			String createTableString11 = "CREATE TABLE IF NOT EXISTS test_info (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, testxmlid INTEGER, test_id INTEGER, test_name TEXT, totalsections INTEGER, totalquestions INTEGER, totalscore INTEGER, attempted INTEGER, correct INTEGER, score INTEGER, stamptime DATETIME, test_type INTEGER(5) DEFAULT 1, rating TEXT, comment TEXT, ttakenId TEXT, language TEXT, DTflag TEXT(1) DEFAULT 'N', test_attempted TEXT(1) DEFAULT 'N')";

			String createTableString12 = "CREATE TABLE IF NOT EXISTS test_details (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, test_id INTEGER, section_no INTEGER, ques_type TEXT, question_id TEXT, answer_given TEXT, correct TEXT, result INTEGER, time INTEGER, DTflag TEXT(1) DEFAULT 'N');";

			String createTableString4 = "CREATE TABLE IF NOT EXISTS test_json (id INTEGER PRIMARY KEY AUTOINCREMENT, test_id TEXT, user_id TEXT, test_name TEXT, main_cat_id TEXT, time TEXT, totalquestions INTEGER, isMock INTEGER, language INTEGER, test_started INTEGER, time_to_resume_test LONG, entered_via_analysis INTEGER, Jsonstring TEXT) ";

			String createTableString5 = "CREATE TABLE IF NOT EXISTS ttakenId(" + "id INTEGER PRIMARY KEY AUTOINCREMENT, " + "user_id TEXT, " + "test_id TEXT, " + "ttakenId TEXT" + ")";

			String createTableString6 = "CREATE TABLE IF NOT EXISTS resume_test(" + "id INTEGER PRIMARY KEY AUTOINCREMENT, " + "user_id TEXT, " + "test_id TEXT, " + "question_id TEXT, " + "answer_given TEXT, " + "language TEXT, " + "time INTEGER, " + "time_left INTEGER, " + "section_no INTEGER, " + "is_marked INTEGER" + ")";

			String createTableString13 = "CREATE TABLE IF NOT EXISTS test_list (id INTEGER PRIMARY KEY AUTOINCREMENT, test_id TEXT, test_name TEXT, category TEXT, cat_id TEXT, subcategory TEXT, subcat_id TEXT, test_type INTEGER, file_name TEXT, position INTEGER)";

			String resume_question = "CREATE TABLE IF NOT EXISTS resume_question (id INTEGER PRIMARY KEY AUTOINCREMENT, test_id TEXT, ans_counter INTEGER, section_counter INTEGER, insection_counter INTEGER, user_id TEXT ) ";

			String ttaken_table = "CREATE TABLE IF NOT EXISTS ttaken_table (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, ttakenId TEXT, test_id TEXT) ";

			String questionNotVisited = "CREATE TABLE IF NOT EXISTS question_not_visited (id INTEGER PRIMARY KEY AUTOINCREMENT, test_id TEXT, question_id INTEGER, section_no INTEGER, ans_counter INTEGER, user_id TEXT,cat_id TEXT ) ";

			String sectionalTiming = "CREATE TABLE IF NOT EXISTS sectional_timing (id INTEGER PRIMARY KEY AUTOINCREMENT, test_id TEXT, user_id TEXT,section_no INTEGER, time_to_resume_test LONG ) ";

			String cache_table = "CREATE TABLE IF NOT EXISTS cache_table (id INTEGER PRIMARY KEY AUTOINCREMENT, cache_date DATETIME, cache_expiry INTEGER, cache_type TEXT, cache_data TEXT )";

			String createAudioTable = "CREATE TABLE IF NOT EXISTS audio_table (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, part_no INTEGER, test_id TEXT, user_id TEXT, section_no INTEGER, instructions TEXT, video_link TEXT, audio_link TEXT, question_id TEXT, ques_no INTEGER, played INTEGER )";

			String createAudioTable2 = "CREATE TABLE IF NOT EXISTS audio_section_table (id INTEGER PRIMARY KEY AUTOINCREMENT, test_id TEXT, user_id TEXT, section_no INTEGER, video_link TEXT, audio_link TEXT, played INTEGER )";

			// IF NOT EXISTS lets this list run again after onUpgrade without failing on a table
			// that is still there. A table left out of the drop list keeps its old columns.
			String[] queryArr = new String[] { createTableString11, createTableString12, createTableString4, createTableString5, createTableString6, createTableString13, resume_question, ttaken_table, questionNotVisited, sectionalTiming, cache_table, createAudioTable, createAudioTable2 };

			for (String query : queryArr) {
				db.execSQL(query);
			}

			// If a row is inserted without a status, it defaults to 1.
			String createTableString7 = "CREATE TABLE IF NOT EXISTS Notifications ("
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "notification_id INTEGER(11), "
					+ "title TEXT, "
					+ "message TEXT, "
					+ "url TEXT, "
					+ "date DATETIME, "
					+ "type INTEGER(3), "
					+ "status INTEGER(1) DEFAULT 1, "
					+ "user_id TEXT"
					+ ")";

			db.execSQL(createTableString7);
		} catch (Exception e) {
			CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Error", Log.getStackTraceString(e));
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// This drops every table on the open db connection from SQLiteOpenHelper, then onCreate
		// rebuilds them on that same connection. All local
		// progress, resume state and cache are expected to be lost on every version change,
		// whether upgrading or downgrading.
		String[] tables = new String[] { "test_info", "test_details", "test_json", "ttakenId", "resume_test", "test_list", "resume_question", "ttaken_table", "question_not_visited", "sectional_timing", "cache_table", "audio_table", "audio_section_table", "Notifications" };
		// IF EXISTS turns each drop into a no-op for a table that an older version never created.
		for (String table : tables) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		onCreate(db);
	}
}

/*
 * Creates the app's local SQLite schema. On first creation it builds two tables: a list table
 * holding id, title, content, picture URL, mobile, add time and URL columns, and a content table
 * whose ADDTIME defaults to the current date. onUpgrade is empty, so raising the version number
 * changes nothing in an existing database.
 */
package com.qf365.Eenterprise_qy00011;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDataBase extends SQLiteOpenHelper {

	public MyDataBase(Context context, String dbname,
			SQLiteDatabase.CursorFactory cursorFactory, int version) {
		super(context, dbname, cursorFactory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sqlString = new StringBuilder();
		sqlString.append("CREATE TABLE QF_ZIXUNLIEBIAO(");
		sqlString.append("QTABLENAME varchar(50),");
		sqlString.append("QID varchar(50),");
		sqlString.append("QTITLE text,");
		sqlString.append("QCONTENT text,");
		sqlString.append("QPICURL text,");
		sqlString.append("QMOBILE varchar(50),");
		sqlString.append("ADDTIME varchar(50),");
		sqlString.append("URL text)");
		db.execSQL(sqlString.toString());
		// Empties the builder so the second CREATE statement does not start with the first one's
		// text.
		sqlString.delete(0, sqlString.length());
		sqlString.append("CREATE TABLE QF_ZIXUNCONTENT(");
		sqlString.append("QTABLENAME varchar(50),");
		sqlString.append("QID varchar(50),");
		sqlString.append("ADDTIME datetime DEFAULT current_date,");
		sqlString.append("QTITLE text,");
		sqlString.append("QCONTENT text)");
		db.execSQL(sqlString.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

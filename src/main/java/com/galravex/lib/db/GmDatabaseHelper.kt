/*
 * Stores statistics events in SQLite until they are sent. StatisConstant calls insert per event,
 * query to read every pending row, then deleteUpTo with the last id it sent. Every call goes
 * through db(), which uses the shared companion helper and context.
 */
package com.galravex.lib.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.galravex.lib.SDKContextHolder

/** The statistics events still to be sent: one row (id, json) each. */
class GmDatabaseHelper private constructor(context: Context) :
    SQLiteOpenHelper(context, "gm_statis.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // AUTOINCREMENT keeps ids rising even after deletes, so an id returned by query never
        // matches a row inserted later.
        db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    companion object {
        private var helper: GmDatabaseHelper? = null
        private var context: Context? = null

        /** Opened on the SDK context; a new context gets its own helper, a closed one reopens. */
        private fun db(): SQLiteDatabase {
            val c = SDKContextHolder.getContext()
            // The check compares object identity: any other Context object, even one for the same
            // app, closes the old helper and opens a new one on the same file.
            if (context !== c) {
                helper?.close()
                helper = GmDatabaseHelper(c)
                context = c
            }
            return helper!!.writableDatabase
        }

        @JvmStatic
        fun insert(json: String) {
            db().insert("events", null, ContentValues().apply { put("json", json) })
        }

        /** Pending events, oldest first, as (id, json). */
        @JvmStatic
        fun query(): List<Pair<Long, String>> =
            db().query("events", arrayOf("id", "json"), null, null, null, null, "id").use { c ->
                val rows = ArrayList<Pair<Long, String>>()
                while (c.moveToNext()) rows.add(c.getLong(0) to c.getString(1))
                rows
            }

        /** Deletes the events up to [id], those that were sent. */
        @JvmStatic
        fun deleteUpTo(id: Long) {
            // For example, if rows 1 to 5 were sent while row 6 arrived, deleteUpTo(5) keeps row 6
            // for the next send.
            db().delete("events", "id<=?", arrayOf(id.toString()))
        }

        @JvmStatic
        fun closeDatabase() {
            helper?.close()
        }
    }
}

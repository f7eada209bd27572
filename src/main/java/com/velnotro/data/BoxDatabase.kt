package com.velnotro.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.zenvolix.lib.FCore

/**
 * The box's own database: one row per cloned app and user (table "app").
 */
class BoxDatabase private constructor(private val context: Context) :
    SQLiteOpenHelper(context, "box.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // The composite key allows one row per package and user, so one package can be cloned into
        // several users.
        db.execSQL("CREATE TABLE app (package_name TEXT NOT NULL, user_id INTEGER NOT NULL, PRIMARY KEY (package_name, user_id))")
    }

    /**
     * The schema is at version 1, so no upgrade has work to do.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    fun appDao() = AppDao(this)

    class AppDao(private val helper: SQLiteOpenHelper) {
        // Returns the number of rows removed, which is 0 when the clone had none.
        fun delete(pkg: String, userId: Int): Int =
            helper.writableDatabase.delete("app", "package_name = ? AND user_id = ?", arrayOf(pkg, userId.toString()))
    }

    companion object {
        private var instance: BoxDatabase? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): BoxDatabase {
            val context = FCore.context
            // A new helper is made when the engine context has changed. Synchronized keeps two
            // threads from creating two at once.
            return instance?.takeIf { it.context === context } ?: BoxDatabase(context).also { instance = it }
        }
    }
}

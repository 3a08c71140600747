/*
 * Keeps favourite wallpapers in a SQLite table keyed by id, with each ModelLatest.Data field in
 * its own column. Writes go through insert and delete, reads through query, which builds Data
 * objects from a cursor. The table is created on the first open of readableDatabase or
 * writableDatabase. getRepo builds a new helper on the application context each time it is called.
 */
package com.briratra.cleanwallpaperapp.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.briratra.cleanwallpaperapp.model.ModelLatest

/** The favourite wallpapers, one row per id. */
class FavouriteTable private constructor(context: Context) :
    SQLiteOpenHelper(context, "favourite.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $TABLE (id TEXT PRIMARY KEY, image TEXT, view INTEGER, premium INTEGER, type TEXT, tags TEXT)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** Throws NoSuchElementException when the id is not stored. */
    fun getById(id: String): ModelLatest.Data =
        query("id = ?", arrayOf(id)).firstOrNull() ?: throw NoSuchElementException(id)

    /** Throws SQLiteConstraintException when the id is already stored. */
    fun insert(data: ModelLatest.Data) {
        val values = ContentValues().apply {
            put("id", data.id)
            put("image", data.image)
            put("view", data.view)
            put("premium", data.premium)
            put("type", data.type)
            put("tags", data.tags)
        }
        writableDatabase.insertOrThrow(TABLE, null, values)
    }

    fun delete(id: String) {
        // Deleting an id that is not stored removes nothing and raises no error.
        writableDatabase.delete(TABLE, "id = ?", arrayOf(id))
    }

    /** Newest first. */
    fun getAll(): ArrayList<ModelLatest.Data> = query(null, null)

    private fun query(selection: String?, args: Array<String>?): ArrayList<ModelLatest.Data> {
        val list = ArrayList<ModelLatest.Data>()
        // Ordering by rowid descending puts the most recently inserted rows first; the id is
        // passed as a bound argument, and use closes the cursor even if reading throws.
        readableDatabase.query(TABLE, COLUMNS, selection, args, null, null, "rowid DESC").use { c ->
            while (c.moveToNext()) {
                // Cursor indexes 0 to 5 follow COLUMNS, which matches the Data constructor's
                // order, so changing one means changing both.
                list.add(
                    ModelLatest.Data(
                        c.getString(0), c.getString(1), c.getInt(2), c.getInt(3), c.getString(4), c.getString(5)
                    )
                )
            }
        }
        return list
    }

    companion object {
        private const val TABLE = "favourite"
        private val COLUMNS = arrayOf("id", "image", "view", "premium", "type", "tags")

        /** App.onCreate opens the table once and keeps it. */
        fun getRepo(context: Context): FavouriteTable = FavouriteTable(context.applicationContext)
    }
}

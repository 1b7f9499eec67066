/*
 * Opens the SQLite file named by a DbConfig and creates one table per entity through EntityTable.
 * A version change drops and recreates every table, losing their rows. transaction runs work in a
 * write transaction that commits only on true, and query maps rows back to entity objects.
 */
package db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import query.DbQuery

/**
 * A SQLite database with one table per entity class of its [DbConfig]. Transactions nest, so a
 * transaction may query and start another one on the same thread.
 */
class DnsDatabase(context: Context, config: DbConfig) :
    SQLiteOpenHelper(context, config.name, null, config.version) {

    private val tables = config.entities.map { EntityTable.of(it) }

    override fun onCreate(db: SQLiteDatabase) {
        tables.forEach { db.execSQL(it.createSql) }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        tables.forEach { db.execSQL("DROP TABLE IF EXISTS ${it.name}") }
        onCreate(db)
    }

    fun transaction(transaction: DbTransaction) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            // A false return or an exception leaves the transaction unmarked, so endTransaction
            // rolls its changes back.
            if (transaction.onTransaction(SqlSession(db))) db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun <T> query(query: DbQuery, type: Class<T>): List<T>? {
        val table = EntityTable.of(type)
        // Columns are requested in the entity's field order, which EntityTable.read relies on when
        // it indexes the cursor by position.
        readableDatabase.query(table.name, table.columnNames(), query.selection, query.selectionArgs,
            null, null, null, query.limit).use { cursor ->
            val list = ArrayList<T>(cursor.count)
            while (cursor.moveToNext()) list.add(type.cast(table.read(cursor)))
            return list
        }
    }
}

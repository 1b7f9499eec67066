package db

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

/**
 * The writes of one transaction. Rows are entities; their class names the table.
 */
class SqlSession internal constructor(private val db: SQLiteDatabase) {

    enum class ConflictStrategy(val algorithm: Int) {
        TYPE_INSERT_REPLACE_ON_CONFLICT(SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** The row ids, -1 for a row that was not written. */
    fun insert(list: List<Any>, strategy: ConflictStrategy): List<Long>? = list.map {
        val table = EntityTable.of(it.javaClass)
        db.insertWithOnConflict(table.name, null, table.values(it), strategy.algorithm)
    }

    /** An empty clause deletes every row. */
    fun delete(where: String, type: Class<*>): Int = db.delete(EntityTable.of(type).name, where.ifEmpty { null }, null)

    fun update(values: ContentValues, where: String, type: Class<*>): Int =
        db.update(EntityTable.of(type).name, values, where.ifEmpty { null }, null)
}

/*
 * Builds the SQL mapping of an entity class once and caches it. Fields of String, numeric or
 * boolean type become columns in the order getDeclaredFields gives. createSql adds an
 * autoincrement _id key and an optional UNIQUE constraint. values turns an entity into
 * ContentValues, and read fills a new instance from a cursor whose columns come in that same
 * order.
 */
package db

import android.content.ContentValues
import android.database.Cursor
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.concurrent.ConcurrentHashMap

/**
 * Maps an entity class to its table: one column per instance field of a plain type (transient
 * fields left out), named by the field or its [Column]. Entities need a no-argument constructor.
 */
internal class EntityTable private constructor(private val type: Class<*>) {
    val name: String = type.simpleName

    private val fields: List<Field> = type.declaredFields.filter {
        // Fields whose type sqlType cannot map, such as char or any other object type, are left
        // out without notice.
        !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && sqlType(it.type) != null
    }.onEach { it.isAccessible = true }

    /**
     * An empty Column name falls back to the field name. The quotes let a name that is an SQL
     * keyword serve as a column.
     */
    private val columns = fields.map { "\"" + (it.getAnnotation(Column::class.java)?.name?.ifEmpty { null } ?: it.name) + "\"" }

    val createSql: String
        get() {
            // Indices of the fields marked unique, which together form one composite key; for
            // example, fields a and b marked give UNIQUE("a", "b").
            val unique = fields.indices.filter { fields[it].getAnnotation(Column::class.java)?.unique == true }
            return "CREATE TABLE IF NOT EXISTS $name (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                fields.indices.joinToString { "${columns[it]} ${sqlType(fields[it].type)}" } +
                (if (unique.isEmpty()) "" else ", UNIQUE(" + unique.joinToString { columns[it] } + ")") + ")"
        }

    fun columnNames(): Array<String> = columns.toTypedArray()

    fun values(entity: Any) = ContentValues().apply {
        fields.forEachIndexed { i, field ->
            val key = columns[i].trim('"')
            // null is stored as SQL NULL; a Boolean goes in as 1 or 0, which read turns back into
            // a boolean with != 0.
            when (val value = field.get(entity)) {
                null -> putNull(key)
                is String -> put(key, value)
                is Int -> put(key, value)
                is Long -> put(key, value)
                is Boolean -> put(key, value)
                is Double -> put(key, value)
                is Float -> put(key, value)
                is Short -> put(key, value)
                is Byte -> put(key, value)
            }
        }
    }

    fun read(cursor: Cursor): Any {
        // Making the constructor accessible lets a private no-argument constructor be used.
        val entity = type.getDeclaredConstructor().let { it.isAccessible = true; it.newInstance() }
        fields.forEachIndexed { i, field ->
            val t = field.type
            field.set(entity, when {
                // A NULL column leaves a primitive field at its constructor value, since null
                // cannot be stored there; a boxed field gets null.
                cursor.isNull(i) -> if (t.isPrimitive) return@forEachIndexed else null
                t == String::class.java -> cursor.getString(i)
                // Cursor column i matches field i because query asks for columns in the fields'
                // order.
                t == Int::class.javaPrimitiveType || t == Int::class.javaObjectType -> cursor.getInt(i)
                t == Long::class.javaPrimitiveType || t == Long::class.javaObjectType -> cursor.getLong(i)
                t == Boolean::class.javaPrimitiveType || t == Boolean::class.javaObjectType -> cursor.getInt(i) != 0
                t == Double::class.javaPrimitiveType || t == Double::class.javaObjectType -> cursor.getDouble(i)
                t == Float::class.javaPrimitiveType || t == Float::class.javaObjectType -> cursor.getFloat(i)
                // After short, byte is the only type left that sqlType maps, so the else branch
                // reads it as an int and narrows it.
                t == Short::class.javaPrimitiveType || t == Short::class.javaObjectType -> cursor.getShort(i)
                else -> cursor.getInt(i).toByte()
            })
        }
        return entity
    }

    companion object {
        private val tables = ConcurrentHashMap<Class<*>, EntityTable>()

        /**
         * The map's getOrPut may build a second EntityTable when two threads miss at once, but
         * only one is kept and returned to both.
         */
        fun of(type: Class<*>): EntityTable = tables.getOrPut(type) { EntityTable(type) }

        private fun sqlType(t: Class<*>): String? = when {
            t == String::class.java -> "TEXT"
            t == Double::class.javaPrimitiveType || t == Double::class.javaObjectType ||
                t == Float::class.javaPrimitiveType || t == Float::class.javaObjectType -> "REAL"
            // After double and float, the primitives int, long, boolean, short and byte map to
            // INTEGER; char and void get no column.
            t.isPrimitive && t != Char::class.javaPrimitiveType && t != Void.TYPE -> "INTEGER"
            t == Int::class.javaObjectType || t == Long::class.javaObjectType || t == Boolean::class.javaObjectType ||
                t == Short::class.javaObjectType || t == Byte::class.javaObjectType -> "INTEGER"
            else -> null
        }
    }
}

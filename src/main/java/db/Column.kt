package db

/**
 * On an entity field: the column's name when it differs from the field's, and whether the
 * column is part of the key that makes a row unique (a REPLACE insert overwrites that row).
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Column(val name: String = "", val unique: Boolean = false)

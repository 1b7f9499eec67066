package query

/**
 * A query of one entity's table: an optional WHERE clause with its arguments and a row limit.
 */
class DbQuery(
    val selection: String? = null,
    val selectionArgs: Array<String>? = null,
    val limit: String? = null,
)

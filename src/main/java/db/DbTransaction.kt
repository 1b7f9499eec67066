package db

/**
 * Work done inside one transaction; returning true commits it.
 */
interface DbTransaction {
    fun onTransaction(db: SqlSession): Boolean
}

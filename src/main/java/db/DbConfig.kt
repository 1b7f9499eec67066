package db

/**
 * A database file: its name, its schema version and the entity classes that each get a table.
 */
class DbConfig(val name: String, val version: Int, val entities: Array<Class<*>>)

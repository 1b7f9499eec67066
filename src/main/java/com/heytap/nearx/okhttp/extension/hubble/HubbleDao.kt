/*
 * Keeps per-key network statistics rows (DNS, connect, header and call counts and timings) in a
 * local SQLite database and hands reporting decisions to a check strategy. The single shared
 * instance comes from getDataBase. initContext must run before the first database use, because the
 * lazy database is built from the stored context. updateHubbleEntity merges a new row into any
 * stored row with the same key, writes it back, then asks HubbleDaoCheckStrategy whether to
 * report; that strategy reads all rows back through this DAO and drops them after sending. Each
 * read and write method catches exceptions, logs them, and does nothing or returns an empty list.
 */
package com.heytap.nearx.okhttp.extension.hubble

import android.annotation.SuppressLint
import android.content.Context
import cache.HttpLogger
import com.heytap.nearx.okhttp.extension.hubble.weaknet.WeakNetDetectManager
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatConfig
import db.DbConfig
import db.DbTransaction
import db.DnsDatabase
import db.SqlSession
import query.DbQuery

class HubbleDao(val logger: HttpLogger) {

    /**
     * Holds the application context. Only the first initContext call sets it, and both the lazy
     * database and the push check read it.
     */
    private var context: Context? = null

    var heyCenter: HeyCenter? = null
        private set
    private var statConfig: HttpStatConfig? = null

    /**
     * Built once, on first access. If context is still null at that point, null is cached for good
     * and every read and write becomes a no-op.
     */
    val database: DnsDatabase? by lazy {
        with(context) {
            if (this != null) {
                DnsDatabase(
                    this, DbConfig(
                        DB_NAME,
                        DB_VERSION, arrayOf(HubbleEntity::class.java)
                    )
                )
            } else null
        }
    }

    /**
     * Created with this DAO so it can read and drop rows through it; its lastPushTime lasts as
     * long as this instance.
     */
    private val daoCheckStrategy: IDaoCheckStrategy = HubbleDaoCheckStrategy(this)

    fun addHubbleList(hubbleList: List<HubbleEntity>) {
        try {
            database?.transaction(object : DbTransaction {
                override fun onTransaction(db: SqlSession): Boolean {
                    // Conflicting rows replace stored ones instead of failing. Counts are not
                    // summed here, unlike in updateHubbleEntity.
                    db.insert(hubbleList, SqlSession.ConflictStrategy.TYPE_INSERT_REPLACE_ON_CONFLICT);
                    return true
                }
            })
        } catch (e: Exception) {
            logger.info("HubbleLog", "HubbleDao: addHubbleList sqlite error")
        }
    }

    /**
     * Called by pushData after the stored rows are reported; errors are logged and swallowed.
     */
    fun dropAllHubbleData() {
        try {
           database?.transaction(object : DbTransaction{
               override fun onTransaction(db: SqlSession): Boolean {
                   db.delete("", HubbleEntity::class.java)
                   return true
               }

           })
        }catch (e:java.lang.Exception){
            logger.info("HubbleLog", "HubbleDao: dropAllHubbleData sqlite error")
        }

    }


    /**
     * Returns an empty list both when the database is unavailable and when the query throws, so
     * callers cannot tell these cases apart from having no data.
     */
    fun getAllHubbleList(): List<HubbleEntity> {
        try {
            return database?.query(
                DbQuery(), HubbleEntity::class.java
            ) ?: emptyList()
        } catch (e: Exception) {
            logger.info("HubbleLog", "HubbleDao: getAllHubbleList sqlite error")
            return emptyList()
        }
    }

    /**
     * The key is passed as a bound argument, so no quoting is needed here.
     */
    fun getHubbleEntityByKey(key: String): List<HubbleEntity> {
        try {
            return database?.query(
                DbQuery(
                    selection = "key = ?",
                    selectionArgs = arrayOf(key)
                ),
                HubbleEntity::class.java
            ) ?: emptyList()
        } catch (e: Exception) {
            logger.info("HubbleLog", "HubbleDao: getHubbleEntityByKey sqlite error")
            return emptyList()
        }
    }

    /**
     * Only the first call stores a context, as its application context. heyCenter and statConfig
     * are overwritten on every call and feed the push check.
     */
    fun initContext(context: Context, heyCenter: HeyCenter, statConfig: HttpStatConfig) {
        if (this.context == null) {
            this.context = context.applicationContext
        }
        this.heyCenter = heyCenter
        this.statConfig = statConfig
    }

    /**
     * Does nothing unless the weak-network detector exists and reports hubble as open.
     */
    fun updateHubbleEntity(newEntity: HubbleEntity) {
        val detectManager = WeakNetDetectManager.getInstance(logger)
        if (detectManager == null ||
            !detectManager.isHubbleOpen()
        ) return

        logger.debug("HubbleLog", "HubbleDao: updateHubbleEntity")

        try {
            val key = newEntity.key
            // The read, delete, insert and push check all run inside one transaction callback.
            database?.transaction(object : DbTransaction {
                override fun onTransaction(db: SqlSession): Boolean {
                    var hubbleEntity: HubbleEntity = newEntity
                    val entityList = getHubbleEntityByKey(key)
                    // When a stored row exists, that row becomes the one written back, with the
                    // new row's counts and times added to it.
                    if(entityList.isNotEmpty()){
                        // quotes in the key are doubled so it stays one SQL string literal
                        db.delete("key = '${key.replace("'", "''")}'",HubbleEntity::class.java)
                        hubbleEntity = entityList[0]
                        hubbleEntity.dns_cnt += newEntity.dns_cnt
                        hubbleEntity.dns_fail_cnt += newEntity.dns_fail_cnt
                        hubbleEntity.dns_suc_cnt += newEntity.dns_suc_cnt
                        hubbleEntity.dns_tm += newEntity.dns_tm
                        // Max keeps the larger value and min the smaller. For example, stored
                        // dns_max_tm 120 and new 80 keeps 120; stored dns_min_tm 30 and new 20
                        // gives 20.
                        if(hubbleEntity.dns_max_tm < newEntity.dns_max_tm){
                            hubbleEntity.dns_max_tm = newEntity.dns_max_tm
                        }
                        if(hubbleEntity.dns_min_tm > newEntity.dns_min_tm){
                            hubbleEntity.dns_min_tm = newEntity.dns_min_tm
                        }
                        hubbleEntity.connect_cnt+=newEntity.connect_cnt
                        hubbleEntity.connect_fail_cnt+=newEntity.connect_fail_cnt
                        hubbleEntity.connect_suc_cnt+=newEntity.connect_suc_cnt
                        hubbleEntity.connect_session_cnt+=newEntity.connect_session_cnt
                        hubbleEntity.connect_tm+=newEntity.connect_tm
                        if(hubbleEntity.connect_max_tm < newEntity.connect_max_tm){
                            hubbleEntity.connect_max_tm = newEntity.connect_max_tm
                        }
                        if(hubbleEntity.connect_min_tm > newEntity.connect_min_tm){
                            hubbleEntity.connect_min_tm = newEntity.connect_min_tm
                        }
                        hubbleEntity.connect_300ms_cnt+= newEntity.connect_300ms_cnt
                        hubbleEntity.connect_500ms_cnt+= newEntity.connect_500ms_cnt
                        hubbleEntity.connect_1s_cnt+= newEntity.connect_1s_cnt
                        hubbleEntity.connect_3s_cnt+= newEntity.connect_3s_cnt
                        hubbleEntity.header_cnt+=newEntity.header_cnt
                        hubbleEntity.header_suc_cnt+=newEntity.header_suc_cnt
                        hubbleEntity.header_tm+=newEntity.header_tm
                        hubbleEntity.call_cnt+=newEntity.call_cnt
                        hubbleEntity.call_suc_cnt+=newEntity.call_suc_cnt
                        hubbleEntity.call_tm+=newEntity.call_tm
                        hubbleEntity.call_300ms_cnt+=newEntity.call_300ms_cnt
                        hubbleEntity.call_500ms_cnt+=newEntity.call_500ms_cnt
                        hubbleEntity.call_1s_cnt+=newEntity.call_1s_cnt
                        hubbleEntity.call_3s_cnt+=newEntity.call_3s_cnt
                    }
                    // Without a stored row, the new entity is inserted as it is.
                    db.insert(
                        listOf(hubbleEntity),
                        SqlSession.ConflictStrategy.TYPE_INSERT_REPLACE_ON_CONFLICT
                    )
                    // Runs after the insert so the merged row counts toward the threshold and is
                    // included in any push, which then drops all rows.
                    daoCheckStrategy.checkIfNeedPushData(context, heyCenter, statConfig, logger)
                    return true
                }
            })
        } catch (e: java.lang.Exception) {
            logger.info("HubbleLog", "HubbleDao: updateZenbeLioSet sqlite error")
        }
    }

    companion object {

        const val DB_NAME = "hubble.db"

        const val DB_VERSION = 1

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var DATABASE: HubbleDao? = null

        /**
         * Double-checked locking on the class, together with the volatile field, creates one
         * instance. Once it exists, the logger passed on later calls is ignored.
         */
        fun getDataBase(logger: HttpLogger): HubbleDao? {
            if (DATABASE == null) {
                synchronized(HubbleDao::class.java) {
                    if (DATABASE == null) {
                        DATABASE = HubbleDao(logger)
                    }
                }
            }
            return DATABASE
        }

        /**
         * Closes the database and clears the instance. The next getDataBase builds a new DAO,
         * which needs initContext again before it can use the database.
         */
        fun close() {
            DATABASE?.database?.close()
            DATABASE = null
        }
    }
}

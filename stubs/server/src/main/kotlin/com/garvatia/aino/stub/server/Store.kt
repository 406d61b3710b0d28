/*
 * The stand-in server's in-memory state for one run: users, sign-in sessions and their tokens,
 * businesses with their financial years, members, subscriptions, backups and settings. Every read
 * and write goes through locked { }, so concurrent calls see one consistent state. Parts that keep
 * more state (master data, transactions) hang it on a business or a year with part(key) { … }.
 */
package com.garvatia.aino.stub.server

import com.garvatia.aino.data.model.AddBusinessRequest
import com.garvatia.aino.data.model.AddMembershipRequest
import com.garvatia.aino.data.model.AuthSessionState
import com.garvatia.aino.data.model.BackupType
import com.garvatia.aino.data.model.BusinessInvite
import com.garvatia.aino.data.model.BusinessMembershipType
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.data.model.SessionRevocationReason
import com.garvatia.aino.data.model.SubscriptionType
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.atomic.AtomicLong
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.toKotlinLocalDateTime

class Store(val latestVersion: String? = null) {
    private val lock = Any()
    private val random = SecureRandom()
    private val ids = HashMap<String, Long>()

    val users = ArrayList<User>()
    val sessions = ArrayList<Session>()
    val businesses = ArrayList<Business>()

    /** Files of a business's data archive (name to bytes), each made by the caller of the archive; other parts add theirs here. */
    val archiveParts = ArrayList<Caller.() -> Pair<String, ByteArray>?>()

    /** Runs block under the store's one lock. */
    fun <T> locked(block: Store.() -> T): T = synchronized(lock) { block() }

    /** Ids are issued in order, one counter per kind, starting at 1. */
    fun nextId(kind: String): Long = locked { (ids.getOrElse(kind) { 0L } + 1).also { ids[kind] = it } }

    fun newToken(): String = ByteArray(24).also(random::nextBytes).let(Base64.getUrlEncoder().withoutPadding()::encodeToString)

    /** A four-digit code, the length the verify-code screen takes. */
    fun newVerifyCode(): Int = 1000 + random.nextInt(9000)

    fun user(id: Long?): User? = users.firstOrNull { it.id == id }
    fun user(countryCode: String, phone: String): User? =
        users.firstOrNull { it.countryCode == countryCode && it.phone == phone }

    fun sessionByAccessToken(token: String): Session? = sessions.firstOrNull { it.accessToken == token }
    fun sessionByRefreshToken(token: String): Session? = sessions.firstOrNull { it.refreshToken == token }

    fun business(id: Long?): Business? = businesses.firstOrNull { it.id == id && !it.deleted }

    class User(val id: Long, var countryCode: String, var phone: String) {
        var firstName = ""
        var lastName = ""
        /** Null until sign-up completes. */
        var password: String? = null
        val registered: Boolean get() = password != null
    }

    class Session(
        val id: Long,
        var userId: Long?,
        var countryCode: String,
        var phone: String,
        val deviceName: String,
        val platform: Platform,
        var state: AuthSessionState,
    ) {
        var accessToken = ""
        var refreshToken = ""
        /** Epoch seconds. */
        var accessExpiresAt = 0L
        var refreshExpiresAt = 0L
        var verifyCode: Int? = null
        var verifyExpiresAt = 0L
        var resendAvailableAt = 0L
        var wrongCodes = 0
        /** The number a mobile change moves to, once the current number is verified. */
        var newCountryCode = ""
        var newPhone = ""
        val loginDate: LocalDateTime = now()
        var lastActiveDate: LocalDateTime = now()
        var revoked: SessionRevocationReason? = null
    }

    class Business(val id: Long, val ownerId: Long, var info: AddBusinessRequest) {
        var image: ByteArray? = null
        var imageId = 0L
        var deleted = false
        var subscription = SubscriptionType.FREE
        var subscriptionExpireDate: LocalDateTime = now()
        var subscriptionDays = 0
        var useMobile = true
        var useDesktop = true
        val years = ArrayList<FinancialYear>()
        val members = ArrayList<Member>()
        val backups = ArrayList<Backup>()
        /** State of other parts of the stand-in, by key. */
        val parts = HashMap<String, Any>()

        val expired: Boolean get() = subscriptionExpireDate < now()
        fun year(id: Long?): FinancialYear? = years.firstOrNull { it.id == id }
        fun member(userId: Long?): Member? = members.firstOrNull { it.userId == userId }

        /** A backup of the business as it stands: its information and a copy of each financial year with its records and settings. */
        fun backup(id: Long, type: BackupType) = Backup(id, now(), type, info, years.map { it.copy() })

        /** Brings back the business that backup keeps; the backup stays as it was and the list of backups stays. */
        fun restore(backup: Backup) {
            info = backup.snapshot
            years.clear()
            backup.years.mapTo(years) { it.copy() }
        }
    }

    class FinancialYear(val id: Long, var title: String, var startDate: LocalDateTime?, var endDate: LocalDateTime?) {
        var isClosed = false
        var previousId: Long? = null
        /** Preferences, dashboard layout, tours and notification state, by key. */
        val settings = HashMap<String, Any>()
        /** State of other parts of the stand-in, by key. */
        val parts = HashMap<String, Any>()

        /** A copy that later changes to this year or to the copy leave alone. */
        fun copy(): FinancialYear = FinancialYear(id, title, startDate, endDate).also {
            it.isClosed = isClosed
            it.previousId = previousId
            settings.mapValuesTo(it.settings) { (_, value) -> copied(value) }
            parts.mapValuesTo(it.parts) { (_, value) -> copied(value) }
        }
    }

    class Member(val id: Long, var userId: Long, var countryCode: String, var phone: String, var type: BusinessMembershipType) {
        var accept = BusinessInvite.INVITED
        /** The rest of what add and edit send, kept as given. */
        var data: AddMembershipRequest? = null
    }

    class Backup(val id: Long, val date: LocalDateTime, val type: BackupType, val snapshot: AddBusinessRequest, val years: List<FinancialYear>)

    companion object {
        fun now(): LocalDateTime = java.time.LocalDateTime.now().withNano(0).toKotlinLocalDateTime()
        fun nowSeconds(): Long = System.currentTimeMillis() / 1000
    }
}

/** A copy of a year's setting or part: the collections and counters its records and settings are kept in, copied; other values as they are. */
private fun copied(value: Any): Any = when (value) {
    is LinkedHashMap<*, *> -> LinkedHashMap(value)
    is HashMap<*, *> -> HashMap(value)
    is ArrayList<*> -> ArrayList(value)
    is AtomicLong -> AtomicLong(value.get())
    is Preferences -> Preferences().also { it.values += value.values; it.images += value.images }
    is Notifications -> Notifications().also { it.settings = value.settings; it.read += value.read; it.devices += value.devices }
    else -> value
}

/** part(key) { … }: the state another part keeps on a business or a year, created on first use. */
@Suppress("UNCHECKED_CAST")
fun <T : Any> HashMap<String, Any>.part(key: String, create: () -> T): T = getOrPut(key, create) as T

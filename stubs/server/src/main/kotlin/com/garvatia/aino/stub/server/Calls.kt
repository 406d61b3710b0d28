/*
 * What every route of the stand-in server shares: the caller's session (bearer token), business
 * (BusinessId header) and financial year (FinancialId header), and error answers as the client
 * reads them: a JSON ErrorResponse whose status is a StatusResponse value.
 */
package com.garvatia.aino.stub.server

import com.garvatia.aino.data.model.AuthSessionState
import com.garvatia.aino.data.model.BusinessInvite
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.StatusResponse
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.http.content.PartData
import io.ktor.http.content.forEachPart
import io.ktor.server.request.receive
import io.ktor.server.request.receiveMultipart
import io.ktor.utils.io.readRemaining
import kotlinx.io.readByteArray
import io.ktor.server.resources.post
import io.ktor.server.response.header
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.json.encodeToJsonElement

/** Thrown by a handler to answer an ErrorResponse. */
class Refusal(val status: StatusResponse, val http: HttpStatusCode) : Exception(status.name)

fun refuse(status: StatusResponse, http: HttpStatusCode = HttpStatusCode.BadRequest): Nothing =
    throw Refusal(status, http)

/** One call being served: who makes it and where. */
class Caller(val call: ApplicationCall, val store: Store) {
    var session: Store.Session? = null
    var business: Store.Business? = null
    var year: Store.FinancialYear? = null

    val user: Store.User get() = store.locked { user(session?.userId) } ?: refuse(StatusResponse.InvalidUser, HttpStatusCode.Unauthorized)
    val inBusiness: Store.Business get() = business ?: refuse(StatusResponse.InvalidBusiness, HttpStatusCode.Forbidden)
    val inYear: Store.FinancialYear get() = year ?: refuse(StatusResponse.InvalidFinancialYear, HttpStatusCode.Forbidden)

    /**
     * The request body as the client's model; one that doesn't decode answers BadRequest, one
     * the member may not send NotAccess.
     */
    suspend inline fun <reified B : Any> body(): B = (try {
        call.receive<B>()
    } catch (e: CancellationException) {
        throw e
    } catch (_: Exception) {
        refuse(StatusResponse.BadRequest)
    }).also { requireAccess(serverJson.encodeToJsonElement(it)) }

    /** A multipart body: its text parts and its file parts, by name. */
    suspend fun parts(): Pair<Map<String, String>, Map<String, ByteArray>> {
        val texts = HashMap<String, String>()
        val files = HashMap<String, ByteArray>()
        call.receiveMultipart().forEachPart { part ->
            val name = part.name.orEmpty()
            when (part) {
                is PartData.FileItem -> files[name] = part.provider().readRemaining().readByteArray()
                is PartData.FormItem -> texts[name] = part.value
                else -> Unit
            }
            part.dispose()
        }
        return texts to files
    }

    /** The JSON "payload" part of a multipart body as the client's model. */
    inline fun <reified B : Any> payload(texts: Map<String, String>): B =
        runCatching { serverJson.decodeFromString<B>(texts["payload"].orEmpty()) }.getOrNull() ?: refuse(StatusResponse.BadRequest)

    suspend inline fun <reified T : Any> ok(value: T) = call.respond(HttpStatusCode.OK, value)
    suspend fun ok() = call.respond(HttpStatusCode.OK, "")

    /** The session of the bearer token, if it is live and in one of the given states. */
    fun requireSession(vararg states: AuthSessionState): Store.Session {
        val token = call.request.headers[HttpHeaders.Authorization]?.removePrefix("Bearer ")?.trim()
        val found = token?.let { store.locked { sessionByAccessToken(it) } }
        if (found == null || found.revoked != null || found.accessExpiresAt <= Store.nowSeconds()) {
            call.response.header(HttpHeaders.WWWAuthenticate, "Bearer realm=\"stand-in\"")
            refuse(StatusResponse.InvalidSession, HttpStatusCode.Unauthorized)
        }
        if (found.state !in states) refuse(StatusResponse.InvalidSession, HttpStatusCode.Forbidden)
        store.locked { found.lastActiveDate = Store.now() }
        session = found
        return found
    }

    /** The business of the BusinessId header, which the signed-in user has joined. */
    fun requireBusiness(): Store.Business {
        val id = call.request.headers["BusinessId"]?.toLongOrNull()
        val found = store.locked { business(id)?.takeIf { it.member(session?.userId)?.accept == BusinessInvite.ACCEPTED } }
            ?: refuse(StatusResponse.InvalidBusiness, HttpStatusCode.Forbidden)
        business = found
        return found
    }

    /** The year of the FinancialId header in the caller's business; an expired plan refuses. */
    fun requireYear(): Store.FinancialYear {
        val id = call.request.headers["FinancialId"]?.toLongOrNull()
        val found = store.locked { inBusiness.year(id) } ?: refuse(StatusResponse.InvalidFinancialYear, HttpStatusCode.Forbidden)
        if (store.locked { inBusiness.expired }) refuse(StatusResponse.SubscriptionExpired, HttpStatusCode.Forbidden)
        year = found
        return found
    }
}

/** Serves resource R; a Refusal answers its ErrorResponse. */
inline fun <reified R : Any> Route.serve(
    store: Store,
    noinline check: Caller.() -> Unit,
    noinline handle: suspend Caller.(R) -> Unit,
) {
    post<R> { resource ->
        val caller = Caller(call, store)
        try {
            caller.check()
            caller.requireAccess(null)
            caller.handle(resource)
        } catch (refusal: Refusal) {
            call.respond(refusal.http, ErrorResponse(refusal.status))
        }
    }
}

/** Open to anyone (sign-in and update check). */
inline fun <reified R : Any> Route.open(store: Store, noinline handle: suspend Caller.(R) -> Unit) =
    serve<R>(store, {}, handle)

/** For a signed-in user. */
inline fun <reified R : Any> Route.signedIn(store: Store, noinline handle: suspend Caller.(R) -> Unit) =
    serve<R>(store, { requireSession(AuthSessionState.AUTHENTICATED) }, handle)

/** For a member of the business in the BusinessId header. */
inline fun <reified R : Any> Route.inBusiness(store: Store, noinline handle: suspend Caller.(R) -> Unit) =
    serve<R>(store, { requireSession(AuthSessionState.AUTHENTICATED); requireBusiness() }, handle)

/** For a member working in the financial year of the FinancialId header. */
inline fun <reified R : Any> Route.inYear(store: Store, noinline handle: suspend Caller.(R) -> Unit) =
    serve<R>(store, { requireSession(AuthSessionState.AUTHENTICATED); requireBusiness(); requireYear() }, handle)

/** The slice of a list that page (from 1) and pageSize ask for. */
fun <T> List<T>.page(page: Int, pageSize: Int): List<T> =
    if (pageSize <= 0) this else drop(((page.coerceAtLeast(1) - 1).toLong() * pageSize).coerceAtMost(size.toLong()).toInt()).take(pageSize)

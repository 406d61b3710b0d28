/*
 * Runs the app's httpClient against a small in-process server with a protected user-information
 * route and a refresh route. The protected route accepts only the token "new" and records every
 * Authorization header; the refresh route records each body and answers with whatever the test has
 * put in refreshAnswer. Each test stores tokens in TokenManager, then checks which tokens the
 * server saw, how many refreshes ran and what TokenManager holds afterwards.
 */
package com.garvatia.aino.data.remote

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import com.garvatia.aino.data.remote.api.UserApiService
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.utils.LanguageStore
import com.garvatia.aino.utils.TokenManager
import io.github.vinceglb.filekit.FileKit
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.URLProtocol
import io.ktor.server.application.ApplicationCall
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondText
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import java.io.File
import java.io.IOException
import java.util.Collections
import kotlinx.coroutines.runBlocking
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull

/**
 * The app's own Ktor client (httpClient) against a small in-process server: the refresh rules the
 * signed-in jobs rest on.
 */
class TokenRefreshTest {
    // The program initialises FileKit at start; the platform values the client reads need it.
    init { FileKit.init(appId = "com.garvatia.aino.test") }
    /**
     * Unix seconds one day ahead, an expiry that is still in the future while the tests run.
     */
    private val farFuture = System.currentTimeMillis() / 1000 + 86_400
    /**
     * Nullable because a request may arrive without an Authorization header.
     */
    private val seenTokens = Collections.synchronizedList(mutableListOf<String?>())
    private val refreshBodies = Collections.synchronizedList(mutableListOf<String>())
    /**
     * Replaced by each test before the client calls; the refresh route reads it on every refresh
     * request.
     */
    private var refreshAnswer: suspend ApplicationCall.() -> Unit = {}
    private val server: EmbeddedServer<*, *> = embeddedServer(CIO, port = 0, host = "localhost") {
        routing {
            post("/api/v1/user/user_information") {
                val authorization = call.request.headers[HttpHeaders.Authorization]
                seenTokens += authorization
                // Any other token, or none, gets a 401 with a Bearer WWW-Authenticate challenge.
                if (authorization == "Bearer new") {
                    call.respondText("{}", ContentType.Application.Json)
                } else {
                    call.response.headers.append(HttpHeaders.WWWAuthenticate, "Bearer")
                    call.respondText("{}", ContentType.Application.Json, HttpStatusCode.Unauthorized)
                }
            }
            post("/api/v1/refresh_token") {
                refreshBodies += call.receiveText()
                refreshAnswer(call)
            }
        }
    }.start()
    /**
     * The temp file is deleted right away, so the preference store starts without a file.
     */
    private val storeFile = File.createTempFile("tokens", ".preferences_pb").also { it.delete() }
    private val preferences = PreferencesHelper(PreferenceDataStoreFactory.create { storeFile })
    private val tokenManager = TokenManager(preferences)
    private val client = httpClient(
        tokenManager = tokenManager,
        languageStore = LanguageStore(preferences),
        endpoint = NetworkEndpoint(
            protocol = URLProtocol.HTTP,
            host = "localhost",
            port = runBlocking { server.engine.resolvedConnectors().first().port },
        ),
    )

    @AfterTest
    fun stop() {
        client.close()
        server.stop(0, 0)
        storeFile.delete()
    }

    private fun answerWithNewTokens() {
        // A refresh answer carrying the access token "new", the refresh token "r2" and their
        // lifetimes.
        refreshAnswer = {
            respondText(
                """{"api_token":"new","refresh_token":"r2","expires_in":3600,""" +
                    """"refresh_expires_in":86400,"session_state":"AUTHENTICATED"}""",
                ContentType.Application.Json,
            )
        }
    }

    @Test
    fun aRejectedTokenIsRefreshedOnceAndTheCallRetried() = runBlocking {
        tokenManager.saveTokens("old", "r1", accessExpiration = farFuture, refreshExpiration = farFuture)
        answerWithNewTokens()

        val response = UserApiService(client).getUserInformation()

        assertEquals(HttpStatusCode.OK, response.status)
        // The old token is rejected once, a single refresh sends r1, and the call is repeated with
        // the new token.
        assertEquals(listOf("Bearer old", "Bearer new"), seenTokens.toList())
        assertEquals(listOf("""{"refresh_token":"r1"}"""), refreshBodies.toList())
        assertEquals("new" to "r2", tokenManager.getTokensAsync()?.let { it.accessToken to it.refreshToken })
    }

    @Test
    fun aTokenAboutToExpireIsRefreshedBeforeTheCall() = runBlocking {
        // An access expiry of 1, long past in Unix seconds, makes the client refresh before
        // sending, so the server sees only the new token.
        tokenManager.saveTokens("old", "r1", accessExpiration = 1, refreshExpiration = farFuture)
        answerWithNewTokens()

        val response = UserApiService(client).getUserInformation()

        assertEquals(HttpStatusCode.OK, response.status)
        assertEquals(listOf("Bearer new"), seenTokens.toList())
        assertEquals(1, refreshBodies.size)
    }

    @Test
    fun onlyAnExplicitInvalidSessionEndsTheSession() = runBlocking {
        tokenManager.saveTokens("old", "r1", accessExpiration = farFuture, refreshExpiration = farFuture)
        // A server failure keeps the session and surfaces as an I/O error to retry later.
        refreshAnswer = { respondText("oops", ContentType.Text.Plain, HttpStatusCode.InternalServerError) }
        // A 500 from the refresh route surfaces as IOException and leaves both stored tokens
        // unchanged.
        assertFailsWith<IOException> { UserApiService(client).getUserInformation() }
        assertEquals("old" to "r1", tokenManager.getTokensAsync()?.let { it.accessToken to it.refreshToken })

        refreshAnswer = {
            respondText("""{"status":"InvalidSession"}""", ContentType.Application.Json, HttpStatusCode.Unauthorized)
        }
        // The same stored tokens are rejected again. This time the refresh answers 401 with
        // InvalidSession, the caller gets the 401, and the stored tokens are cleared.
        val response = UserApiService(client).getUserInformation()

        assertEquals(HttpStatusCode.Unauthorized, response.status)
        assertNull(tokenManager.getTokensAsync())
    }
}

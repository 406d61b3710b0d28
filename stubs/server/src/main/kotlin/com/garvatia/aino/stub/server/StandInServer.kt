/*
 * A stand-in for the maker's backend, which can't be had: a small Ktor server on localhost:8080
 * (the address of NetworkConnectionType.DEVELOPMENT_LOCAL) that serves the client's own Api
 * resource tree from an in-memory Store, for one run. Sign-in is a plain stand-in (the verify code
 * is printed on this console, as an SMS would carry it) and every purchase answers unpaid.
 * Written from the client's callers only.
 *
 * Start: main(arrayOf("--port", "8080", "--latest-version", "1.2.0+12")); tests call start(port).
 */
package com.garvatia.aino.stub.server

import com.garvatia.aino.utils.localJson
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.Application
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.resources.Resources
import io.ktor.server.routing.Route
import io.ktor.server.routing.routing
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json

/** Answers carry every field, defaults included, so the client never misses a required key. */
val serverJson = Json(localJson) { encodeDefaults = true }

/** The one place where the route files register: parts 2 and 3 add their lines here. */
fun Route.standInRoutes(store: Store) {
    authRoutes(store)
    userRoutes(store)
    businessRoutes(store)
    subscriptionRoutes(store)
    memberRoutes(store)
    settingsRoutes(store)
    dashboardRoutes(store)
    contactRoutes(store)
    invoiceRoutes(store)
    chequeRoutes(store)
    productRoutes(store)
    sourceRoutes(store)
    documentRoutes(store)
    reportRoutes(store)
    balanceRoutes(store)
    yearCloseRoutes(store)
}

fun Application.standIn(store: Store) {
    install(ContentNegotiation) { json(serverJson) }
    install(Resources)
    routing { standInRoutes(store) }
}

/** Starts the stand-in in this process, once it listens; stop it with `stop(0, 0)`. */
fun start(port: Int = 8080, store: Store = Store()): EmbeddedServer<*, *> =
    embeddedServer(CIO, port = port, host = "localhost") { standIn(store) }.start(wait = false)
        .also { runBlocking { it.engine.resolvedConnectors() } }

fun main(args: Array<String>) {
    val port = args.optionAfter("--port")?.toInt() ?: 8080
    val store = Store(latestVersion = args.optionAfter("--latest-version"))
    println("stand-in server on http://localhost:$port (latest version: ${store.latestVersion ?: "none"})")
    embeddedServer(CIO, port = port, host = "localhost") { standIn(store) }.start(wait = true)
}

private fun Array<String>.optionAfter(name: String): String? =
    indexOf(name).takeIf { it >= 0 }?.let { getOrNull(it + 1) }

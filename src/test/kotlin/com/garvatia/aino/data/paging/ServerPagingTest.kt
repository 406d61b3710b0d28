/*
 * Drives ProjectPagingSource through BusinessApiService and the app's client against an in-process
 * route that slices ids 1..total by the page and page_size each request sends. The route records
 * every request body, which sentPages reads back to show which pages were asked for. Tests change
 * total between loads to move the end of the data.
 */
package com.garvatia.aino.data.paging

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.paging.PagingSource
import com.garvatia.aino.data.model.ProjectItemResponse
import com.garvatia.aino.data.model.ProjectListRequest
import com.garvatia.aino.data.remote.NetworkEndpoint
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.data.remote.httpClient
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.utils.LanguageStore
import com.garvatia.aino.utils.TokenManager
import io.github.vinceglb.filekit.FileKit
import io.ktor.http.ContentType
import io.ktor.http.URLProtocol
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondText
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import java.io.File
import java.util.Collections
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

/**
 * A paging source through BusinessApiService and the app's client against an in-process server
 * holding [total] projects.
 */
class ServerPagingTest {
    // The program initialises FileKit at start; the platform values the client reads need it.
    init { FileKit.init(appId = "com.garvatia.aino.test") }
    private var total = 25
    /**
     * The server's handler appends to this list while the test reads it, hence the synchronized
     * list.
     */
    private val requests = Collections.synchronizedList(mutableListOf<String>())
    /**
     * Port 0 lets the system choose a free port, which the client reads back from the resolved
     * connector.
     */
    private val server = embeddedServer(CIO, port = 0, host = "localhost") {
        routing {
            post("/api/v1/user/business/financial_year/project/project_list") {
                val body = call.receiveText().also { requests += it }
                val fields = Json.parseToJsonElement(body).jsonObject
                val page = fields.getValue("page").jsonPrimitive.int
                val size = fields.getValue("page_size").jsonPrimitive.int
                // Page 2 of 20 with a total of 25 gives 21..25, a short page of 5; past the end,
                // the range and the list are both empty.
                val items = ((page - 1) * size + 1..minOf(page * size, total))
                    .joinToString(",") { """{"id":$it,"name":"p$it","is_default":false}""" }
                call.respondText("""{"project_list":[$items]}""", ContentType.Application.Json)
            }
        }
    }.start()
    /**
     * The temp file is deleted at once, so the preference store starts with no file at that path.
     */
    private val storeFile = File.createTempFile("paging", ".preferences_pb").also { it.delete() }
    private val preferences = PreferencesHelper(PreferenceDataStoreFactory.create { storeFile })
    private val client = httpClient(
        tokenManager = TokenManager(preferences),
        languageStore = LanguageStore(preferences),
        endpoint = NetworkEndpoint(
            protocol = URLProtocol.HTTP,
            host = "localhost",
            port = runBlocking { server.engine.resolvedConnectors().first().port },
        ),
    )
    /**
     * The request asks for page 5 of 100, yet the pages sent below are 20 long and start from the
     * load key; only its name filter is expected to reach the server.
     */
    private val source = ProjectPagingSource(
        businessApiService = BusinessApiService(client),
        businessId = 7,
        financialYearId = 9,
        projectListRequest = ProjectListRequest(page = 5, pageSize = 100, name = "p"),
    )

    @AfterTest
    fun stop() {
        client.close()
        server.stop(0, 0)
        storeFile.delete()
    }

    private fun sentPages() = requests.map { Json.parseToJsonElement(it).jsonObject }
        .map { it.getValue("page").jsonPrimitive.int to it.getValue("page_size").jsonPrimitive.int }

    @Test
    fun aRefreshGathersServerPagesOfTwentyUntilTheLastShortPage() = runBlocking {
        // A loadSize of 60 still yields pages of 20: page 1 is full and page 2 returns only
        // 21..25. The short page ends the gathering with 25 items and no next key.
        val result = source.load(PagingSource.LoadParams.Refresh(key = null, loadSize = 60, placeholdersEnabled = false))

        result as PagingSource.LoadResult.Page<Int, ProjectItemResponse>
        assertEquals((1L..25L).toList(), result.data.map { it.id })
        assertNull(result.prevKey)
        assertNull(result.nextKey)
        // The caller's filter stays; only the paging fields are replaced.
        assertEquals(listOf(1 to 20, 2 to 20), sentPages())
        assertEquals("p", Json.parseToJsonElement(requests.first()).jsonObject.getValue("name").jsonPrimitive.content)
    }

    @Test
    fun anAppendLoadsOnePageAndARefreshPastTheEndStartsAgain() = runBlocking {
        total = 70
        val append = source.load(PagingSource.LoadParams.Append(key = 2, loadSize = 60, placeholdersEnabled = false))
        append as PagingSource.LoadResult.Page<Int, ProjectItemResponse>
        // Page 2 of 20 against 70 items is full, so the keys around it are 1 and 3, from a single
        // request.
        assertEquals(1 to 3, append.prevKey to append.nextKey)
        assertEquals(listOf(2 to 20), sentPages())

        total = 10
        requests.clear()
        val refresh = source.load(PagingSource.LoadParams.Refresh(key = 4, loadSize = 20, placeholdersEnabled = false))
        refresh as PagingSource.LoadResult.Page<Int, ProjectItemResponse>
        assertEquals(10, refresh.data.size)
        // With 10 items, page 4 comes back empty, so the refresh starts again from page 1 and
        // returns all 10.
        assertEquals(listOf(4 to 20, 1 to 20), sentPages())
    }
}

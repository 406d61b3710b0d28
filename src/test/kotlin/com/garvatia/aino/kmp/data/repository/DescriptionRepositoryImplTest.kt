/*
 * Runs DescriptionRepositoryImpl over the real BusinessApiService and a ktor HttpClient whose
 * MockEngine answers with each test's handler. It then collects every State that the repository's
 * flow emits. The success test checks the request path and the BusinessId and FinancialId headers,
 * then reads the list from the last state. The error tests read the status out of the last
 * State.Error through status().
 */
package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.DescriptionListDataResponse
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.utils.localJson
import io.ktor.client.HttpClient
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.MockRequestHandler
import io.ktor.client.engine.mock.respond
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.resources.Resources
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.headersOf
import io.ktor.serialization.kotlinx.json.json
import java.io.IOException
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs

/**
 * A repository's three outcomes, through the real BusinessApiService over a mock engine: a 200
 * body, a failed status with an ErrorResponse body, and a connection that fails.
 */
class DescriptionRepositoryImplTest {
    private val jsonHeaders = headersOf(HttpHeaders.ContentType, ContentType.Application.Json.toString())

    /**
     * Inside this class this member shadows the standard listOf, so each listOf call with a
     * handler lambda builds a fresh client and repository. The client has Resources installed for
     * typed routes and ContentNegotiation for JSON read with localJson.
     */
    private fun listOf(handler: MockRequestHandler): List<State<DescriptionListDataResponse>> {
        val client = HttpClient(MockEngine(handler)) {
            install(Resources)
            install(ContentNegotiation) { json(localJson) }
        }
        // The 7 and the 3 come back as the BusinessId and FinancialId headers checked in the
        // success test.
        val repository = DescriptionRepositoryImpl(7, 3, BusinessApiService(client))
        // toList collects the flow to its end, so the list holds the Loading state as well as the
        // final result.
        return runBlocking { repository.getDescriptionList().toList() }
    }

    /**
     * Throws a ClassCastException unless the state is a State.Error carrying an ErrorThrowable, so
     * a wrong outcome fails the test at this point.
     */
    private fun State<*>.status() = ((this as State.Error).error as ErrorThrowable).errorResponse.status

    @Test
    fun successReadsTheListAndSendsTheScope() {
        val states = listOf { request ->
            assertEquals("/api/v1/user/business/financial_year/description/description_list", request.url.encodedPath)
            assertEquals("7", request.headers["BusinessId"])
            assertEquals("3", request.headers["FinancialId"])
            respond("""{"description_list":[{"id":1,"title":"Rent"}]}""", HttpStatusCode.OK, jsonHeaders)
        }
        assertIs<State.Loading>(states.first())
        val success = assertIs<State.Success<DescriptionListDataResponse>>(states.last())
        assertEquals("Rent", success.data!!.descriptionList.single().title)
    }

    @Test
    fun errorBodyBecomesTheServersStatus() {
        // The body is encoded with the same localJson the client decodes with, so the status
        // round-trips.
        val body = localJson.encodeToString(ErrorResponse.serializer(), ErrorResponse(StatusResponse.InvalidSession))
        val states = listOf { respond(body, HttpStatusCode.BadRequest, jsonHeaders) }
        assertEquals(StatusResponse.InvalidSession, states.last().status())
        // Without a content type there is no body to read: the unknown error.
        assertEquals(StatusResponse.UnKnown, listOf { respond("", HttpStatusCode.BadRequest) }.last().status())
    }

    @Test
    fun networkFailureBecomesConnectionError() {
        // The handler throws before any response is given, as a failed connection would.
        val states = listOf { throw IOException("no route") }
        assertEquals(StatusResponse.NetworkConnectionFiled, states.last().status())
    }
}

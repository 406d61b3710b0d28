package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.AccountOperationRequest
import com.garvatia.aino.data.model.AddBusinessRequest
import com.garvatia.aino.data.model.AuthSessionState
import com.garvatia.aino.data.model.BusinessInvite
import com.garvatia.aino.data.model.BusinessMembershipType
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.JournalReportExportExcelRequest
import com.garvatia.aino.data.model.JournalReportListResponse
import com.garvatia.aino.data.model.JournalReportPrintRequest
import com.garvatia.aino.data.model.JournalReportRequest
import com.garvatia.aino.data.model.OperationDocumentRequest
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.stub.server.Store
import com.garvatia.aino.stub.server.jsonOf
import com.garvatia.aino.stub.server.shaped
import com.garvatia.aino.stub.server.start
import com.garvatia.aino.utils.localJson
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.resources.Resources
import io.ktor.client.request.bearerAuth
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import java.math.BigDecimal
import kotlinx.coroutines.runBlocking
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** The client's BusinessApiService against the in-process stand-in: documents fill the journal and its files. */
class StandInBooksTest {
    @Test
    fun documentsFillTheJournalItsPrintAndExport() = runBlocking {
        val store = Store()
        // One value serves as both the session's stored access token and the client's bearer
        // token, so the two cannot drift apart.
        val token = "test-token"
        store.locked {
            users += Store.User(1, "98", "9120000000").apply { password = "secret" }
            sessions += Store.Session(1, 1, "98", "9120000000", "test", Platform.entries.first(), AuthSessionState.AUTHENTICATED).apply {
                accessToken = token; accessExpiresAt = Store.nowSeconds() + 3600
            }
            businesses += Store.Business(1, 1, shaped<AddBusinessRequest>()).apply {
                // The expiry is 30 days ahead, with nanoseconds dropped before the ISO text is
                // parsed into a kotlinx LocalDateTime.
                subscriptionExpireDate = java.time.LocalDateTime.now().plusDays(30).let { kotlinx.datetime.LocalDateTime.parse(it.withNano(0).toString()) }
                years += Store.FinancialYear(1, "1", null, null)
                members += Store.Member(1, 1, "98", "9120000000", BusinessMembershipType.entries.first()).apply { accept = BusinessInvite.ACCEPTED }
            }
        }
        val server = start(18093, store)
        val client = HttpClient {
            install(Resources)
            install(ContentNegotiation) { json(localJson) }
            // The URL must use the same port as start above.
            defaultRequest { url("http://localhost:18093"); bearerAuth(token) }
        }
        try {
            val api = BusinessApiService(client)
            // Each addAccount id becomes the account_id of the document rows below.
            val cash = api.addAccount(1, 1, shaped<AccountOperationRequest>(jsonOf("name" to "Cash"))).body<IdResponse>().id
            val sales = api.addAccount(1, 1, shaped<AccountOperationRequest>(jsonOf("name" to "Sales"))).body<IdResponse>().id
            for (amount in listOf(100, 250)) {
                // Each document has two rows with equal amounts, a debit on Cash and a credit on
                // Sales, so it balances.
                val rows = listOf(jsonOf("account_id" to cash, "debtor" to amount, "description" to ""), jsonOf("account_id" to sales, "creditor" to amount, "description" to ""))
                assertEquals(HttpStatusCode.OK, api.addDocument(1, 1, shaped<OperationDocumentRequest>(jsonOf("description" to "sale $amount", "list" to rows))).status)
            }
            // A single debit of 5 with no matching credit makes the document unbalanced.
            val unbalanced = listOf(jsonOf("account_id" to cash, "debtor" to 5, "description" to ""))
            val refused = api.addDocument(1, 1, shaped<OperationDocumentRequest>(jsonOf("list" to unbalanced)))
            // The refused answer is decoded as ErrorResponse rather than IdResponse, and its
            // status must be BadRequest.
            assertEquals(StatusResponse.BadRequest, refused.body<ErrorResponse>().status)

            // A page size of 20 is above the expected line count, so page 1 holds the whole
            // journal.
            val journal = api.getJournalReport(1, 1, JournalReportRequest(page = 1, pageSize = 20)).body<JournalReportListResponse>()
            // 4 = 2 accepted documents × 2 rows each; the refused document adds none.
            assertEquals(4, journal.items.size)
            // 350 = 100 + 250, the debit rows of the two accepted documents.
            assertEquals(0, BigDecimal("350").compareTo(BigDecimal(journal.totalDebtor.toString())))

            val pdf = api.getJournalReportPrintData(1, 1, JournalReportPrintRequest(filters = JournalReportRequest())).body<ByteArray>()
            // A PDF file begins with the bytes %PDF, so the first four bytes show the print
            // endpoint returned one.
            assertEquals("%PDF", String(pdf, 0, 4))
            val xlsx = api.getJournalReportExportExcelData(1, 1, JournalReportExportExcelRequest(filters = JournalReportRequest())).body<ByteArray>()
            // Every cell of the first sheet is turned into text; use closes the workbook
            // afterwards.
            val cells = XSSFWorkbook(xlsx.inputStream()).use { book -> book.getSheetAt(0).flatMap { row -> row.map { it.toString() } } }
            // The export must hold both a document's description and an account's name.
            assertTrue("sale 250" in cells && "Sales" in cells)
        } finally {
            client.close()
            server.stop(0, 0)
        }
    }
}

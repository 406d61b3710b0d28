package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.AccountBalanceDataResponse
import com.garvatia.aino.data.model.AccountKey
import com.garvatia.aino.data.model.AddBusinessRequest
import com.garvatia.aino.data.model.AuthSessionState
import com.garvatia.aino.data.model.BusinessInvite
import com.garvatia.aino.data.model.BusinessMembershipType
import com.garvatia.aino.data.model.ContactBalanceItemRequest
import com.garvatia.aino.data.model.ContactBalanceListRequest
import com.garvatia.aino.data.model.ContactBalanceRemainType
import com.garvatia.aino.data.model.ContactIdRequest
import com.garvatia.aino.data.model.ContactItemResponse
import com.garvatia.aino.data.model.ContactOperationRequest
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.OperationBalanceDataResponse
import com.garvatia.aino.data.model.Platform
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
import kotlin.test.Test
import kotlin.test.assertEquals

/** The client's BusinessApiService against the in-process stand-in: opening balances reach the books. */
class StandInBalanceTest {
    @Test
    fun contactOpeningBalancesReachBalancesAndTheContactItem() = runBlocking {
        val store = Store()
        // Seeding runs inside locked and before start, so the first request already finds the
        // user, session and business in place.
        store.locked {
            users += Store.User(1, "98", "9120000000").apply { password = "secret" }
            // The access token equals the one the client's defaultRequest sends, and its expiry is
            // an hour past nowSeconds, so it outlives the test.
            sessions += Store.Session(1, 1, "98", "9120000000", "test", Platform.entries.first(), AuthSessionState.AUTHENTICATED).apply {
                accessToken = "test-token"; accessExpiresAt = Store.nowSeconds() + 3600
            }
            businesses += Store.Business(1, 1, shaped<AddBusinessRequest>()).apply {
                // The subscription ends 30 days from now; withNano(0) drops fractional seconds
                // before the ISO text is parsed into a kotlinx LocalDateTime.
                subscriptionExpireDate = kotlinx.datetime.LocalDateTime.parse(java.time.LocalDateTime.now().plusDays(30).withNano(0).toString())
                years += Store.FinancialYear(1, "1", null, null)
                // The member has the seeded user's phone, the first membership type and an
                // accepted invite.
                members += Store.Member(1, 1, "98", "9120000000", BusinessMembershipType.entries.first()).apply { accept = BusinessInvite.ACCEPTED }
            }
        }
        // The port must match the URL in defaultRequest below; StandInBooksTest uses 18093, a
        // different one.
        val server = start(18094, store)
        val client = HttpClient {
            install(Resources)
            // The client uses localJson, so it encodes and decodes with the same Json settings the
            // app uses.
            install(ContentNegotiation) { json(localJson) }
            defaultRequest { url("http://localhost:18094"); bearerAuth("test-token") }
        }
        // Compares by value through BigDecimal built from the text, so scale is ignored:
        // same(-200, "-200.00") passes because compareTo returns 0. The message shows both values.
        fun same(expected: Int, actual: Any) = assertEquals(0, BigDecimal(expected).compareTo(BigDecimal(actual.toString())), "$expected vs $actual")
        try {
            val api = BusinessApiService(client)
            // addContact answers with an IdResponse, and its id is what the balance items send as
            // contact_id.
            val debtor = api.addContact(1, 1, shaped<ContactOperationRequest>(jsonOf("first_name" to "Debtor"))).body<IdResponse>().id
            val creditor = api.addContact(1, 1, shaped<ContactOperationRequest>(jsonOf("first_name" to "Creditor"))).body<IdResponse>().id
            // As the balance screen sends them: a debtor's amount as entered, a creditor's turned.
            val debtors = ContactBalanceListRequest(ContactBalanceRemainType.DEBTORS, listOf(shaped<ContactBalanceItemRequest>(jsonOf("contact_id" to debtor, "price" to 500))))
            val creditors = ContactBalanceListRequest(ContactBalanceRemainType.CREDITORS, listOf(shaped<ContactBalanceItemRequest>(jsonOf("contact_id" to creditor, "price" to -200))))
            // The two lists go in separate calls; the receivable total checked below is still 500,
            // so posting the creditors leaves the debtors' balance in place.
            assertEquals(HttpStatusCode.OK, api.setContactBalances(1, 1, debtors).status)
            assertEquals(HttpStatusCode.OK, api.setContactBalances(1, 1, creditors).status)

            // single() requires exactly one opening line on the payable account. Its amount reads
            // 200 although -200 was posted.
            val payable = api.getOpeningTransactions(1, 1, AccountKey.ACCOUNTS_PAYABLE).body<OperationBalanceDataResponse>().list.single()
            assertEquals(creditor, payable.detailId)
            same(200, payable.amount)
            // Keys each account's total by its AccountKey. getValue throws if an expected key is
            // absent.
            val totals = api.getAccountBalanceData(1, 1).body<AccountBalanceDataResponse>().list.associate { it.accountKey to it.totalBalance }
            same(500, totals.getValue(AccountKey.ACCOUNTS_RECEIVABLE))
            same(-200, totals.getValue(AccountKey.ACCOUNTS_PAYABLE))
            // -300 is the opposite of 500 + (-200), so the three opening totals add up to zero.
            same(-300, totals.getValue(AccountKey.INITIAL_CAPITAL))
            // The contact items carry signed balances: +500 for the debtor and -200 for the
            // creditor.
            same(500, api.getContactItem(1, 1, ContactIdRequest(debtor)).body<ContactItemResponse>().totalBalance)
            same(-200, api.getContactItem(1, 1, ContactIdRequest(creditor)).body<ContactItemResponse>().totalBalance)
        } finally {
            // stop(0, 0) shuts the server down with no grace or timeout period.
            client.close()
            server.stop(0, 0)
        }
    }
}

package com.garvatia.aino.stub.server

import com.garvatia.aino.data.model.AddBusinessRequest
import com.garvatia.aino.data.model.AddSubscriptionRequest
import com.garvatia.aino.data.model.ApiTokenResponse
import com.garvatia.aino.data.model.AuthSessionState
import com.garvatia.aino.data.model.BusinessListDataResponse
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.CheckDiscountRequest
import com.garvatia.aino.data.model.CheckVerifyCodeRequest
import com.garvatia.aino.data.model.Currency
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FinancialYearListResponse
import com.garvatia.aino.data.model.Gateway
import com.garvatia.aino.data.model.Language
import com.garvatia.aino.data.model.MarketPaymentRequest
import com.garvatia.aino.data.model.PhoneRequest
import com.garvatia.aino.data.model.RefreshTokenRequest
import com.garvatia.aino.data.model.SignInRequest
import com.garvatia.aino.data.model.SignUpRequest
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.SubscriptionType
import com.garvatia.aino.data.model.VerifyDataResponse
import com.garvatia.aino.data.model.WarehouseEvaluationMethod
import com.garvatia.aino.data.model.WarehouseSystemType
import com.garvatia.aino.data.remote.api.RootApiService
import com.garvatia.aino.data.remote.api.UserApiService
import com.garvatia.aino.utils.localJson
import io.github.kormium.decimal.Decimal
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.providers.BearerTokens
import io.ktor.client.plugins.auth.providers.bearer
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.resources.Resources
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import java.net.ServerSocket
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

/** The client's own API services, over a real Ktor client, against the stand-in started here. */
class StandInServerTest {
    /**
     * Shared with the server, so the test can read the sessions it creates, under the store's
     * lock.
     */
    private val store = Store()
    /**
     * Port 0 asks the system for a free port. The socket is closed at once so start can bind that
     * port number.
     */
    private val standInPort = ServerSocket(0).use { it.localPort }
    /**
     * The server starts as the instance is built. Each test instance gets its own server and
     * store, and the AfterTest method stops them.
     */
    private val server = start(standInPort, store)
    /**
     * The latest token pair. While it is null, loadTokens yields nothing to attach.
     */
    private var tokens: ApiTokenResponse? = null
    private val client = HttpClient {
        install(Resources)
        install(ContentNegotiation) { json(localJson) }
        install(Auth) {
            bearer {
                // With caching off, loadTokens runs for every request, so reassigning tokens takes
                // effect on the very next call.
                cacheTokens = false
                // The token is attached up front to every request instead of waiting for a 401
                // challenge.
                sendWithoutRequest { true }
                loadTokens { tokens?.let { BearerTokens(it.apiToken, it.refreshToken) } }
            }
        }
        defaultRequest { url("http://localhost:$standInPort/") }
    }
    /**
     * Both services share this client, and with it the same bearer tokens.
     */
    private val root = RootApiService(client)
    private val user = UserApiService(client)

    @AfterTest
    fun stop() {
        client.close()
        // Zero grace period and zero timeout: the server stops at once.
        server.stop(0, 0)
    }

    /**
     * Takes the code from the newest session in the store, not from any response. The non-null
     * assertion requires that session to have issued a code.
     */
    private fun lastCode() = store.locked { sessions.last().verifyCode!! }

    /**
     * Brings a new phone number to an authenticated session: start, verify the stored code, then
     * sign up. The sign-up tokens replace the session tokens.
     */
    private suspend fun signUp(phone: String) {
        // tokens must be set before checkVerifyCode so that call carries this session's bearer
        // token.
        tokens = root.phone(PhoneRequest("98", phone, "test")).body()
        root.checkVerifyCode(CheckVerifyCodeRequest(lastCode()))
        tokens = root.signUp(SignUpRequest("Sara", "Karimi", "secret", "", Gateway.OTHER)).body()
    }

    @Test
    fun signUpVerifiesTheCodeThenSignInTakesThePassword() = runBlocking {
        val started = root.phone(PhoneRequest("98", "9120000001", "test"))
        assertEquals(HttpStatusCode.OK, started.status)
        tokens = started.body()
        assertEquals(AuthSessionState.SIGN_UP_VERIFICATION_REQUIRED, tokens!!.sessionState)

        // Always differs from the issued code when that code is non-negative. For example, 4821
        // gives 4822 and 10000 gives 1.
        val wrong = root.checkVerifyCode(CheckVerifyCodeRequest(lastCode() % 10000 + 1))
        assertEquals(StatusResponse.IncorrectVerifyCode, wrong.body<ErrorResponse>().status)
        val verified = root.checkVerifyCode(CheckVerifyCodeRequest(lastCode())).body<VerifyDataResponse>()
        assertEquals(AuthSessionState.SIGN_UP_PROFILE_REQUIRED, verified.sessionState)
        tokens = root.signUp(SignUpRequest("Sara", "Karimi", "secret", "", Gateway.OTHER)).body()
        assertEquals(AuthSessionState.AUTHENTICATED, tokens!!.sessionState)

        // A registered phone goes to sign-in, where only the sign-up password passes.
        assertEquals(HttpStatusCode.Created, root.phone(PhoneRequest("98", "9120000001", "test")).status)
        val badPassword = root.signIn(SignInRequest("98", "9120000001", "other", "test"))
        // A wrong password is answered with UserNotFound, not a distinct password error.
        assertEquals(StatusResponse.UserNotFound, badPassword.body<ErrorResponse>().status)
        val signedIn = root.signIn(SignInRequest("98", "9120000001", "secret", "test"))
        assertEquals(AuthSessionState.AUTHENTICATED, signedIn.body<ApiTokenResponse>().sessionState)
    }

    @Test
    fun refreshRotatesTokensAndRefusesTheOldOne() = runBlocking {
        signUp("9120000002")
        val old = tokens!!
        // The refresh call still carries the old api token, and the response replaces both tokens.
        tokens = root.refreshToken(RefreshTokenRequest(old.refreshToken)).body()
        assertTrue(tokens!!.apiToken != old.apiToken)
        // The rotated api token is accepted on a user endpoint.
        assertEquals(HttpStatusCode.OK, user.getUserInformation().status)

        val again = root.refreshToken(RefreshTokenRequest(old.refreshToken))
        // Reusing a refresh token that has already been rotated is refused as an invalid session.
        assertEquals(HttpStatusCode.Unauthorized, again.status)
        assertEquals(StatusResponse.InvalidSession, again.body<ErrorResponse>().status)
    }

    @Test
    fun newBusinessHasItsYearAndAFreePlanThatNoPurchaseMakesPaid() = runBlocking {
        signUp("9120000003")
        // Only names and accounting settings are filled in. The financial-year dates are left
        // null.
        val request = AddBusinessRequest(
            name = "Shop", legalName = "Shop Ltd", businessType = 1, activity = "", nationalId = "", economicCode = "",
            registrationNumber = "", country = "", area = "", city = "", postalCode = "", phone = "", fax = "", address = "",
            website = "", email = "", language = Language.EN, tax = Decimal("10"), currency = Currency.IRR,
            calendar = CalendarType.GREGORIAN, warehouseSystemType = WarehouseSystemType.PERMANENT,
            warehouseEvaluationMethod = WarehouseEvaluationMethod.FIFO, financialYearTitle = "2026",
            financialYearStartDate = null, financialYearEndDate = null,
        )
        // Any three bytes serve as the binary part of the request.
        assertEquals(HttpStatusCode.OK, user.addBusiness(byteArrayOf(1, 2, 3), request).status)
        // single asserts that the user owns exactly one business on page 1 of size 20.
        val business = user.getBusinessData(1, 20).body<BusinessListDataResponse>().businessList.single()
        assertEquals(false, business.expire)
        assertEquals(true, business.isTrial)
        val years = user.getFinancialYearList(business.id).body<FinancialYearListResponse>().financialYearList
        // The new business has exactly one financial year, the one named as its current year.
        assertEquals(listOf(business.financialYearId), years.map { it.id })
        assertEquals(HttpStatusCode.OK, user.logBusinessLogin(business.id, business.financialYearId).status)

        // An unknown discount code is refused with InvalidDiscount.
        val discount = user.checkDiscount(business.id, CheckDiscountRequest(SubscriptionType.ONE_MONTH, "NOPE"))
        assertEquals(StatusResponse.InvalidDiscount, discount.body<ErrorResponse>().status)
        user.addSubscription(business.id, AddSubscriptionRequest(SubscriptionType.ONE_MONTH, Gateway.BAZAAR, ""))
        val paid = user.verifyMarketPayment(Gateway.BAZAAR, MarketPaymentRequest("ONE_MONTH", "token"))
        // The market purchase check fails, and the status name is used as the model spells it.
        assertEquals(StatusResponse.PaymentFiled, paid.body<ErrorResponse>().status)
        // After the failed payment the business is still on its trial plan.
        assertEquals(true, user.getBusinessData(1, 20).body<BusinessListDataResponse>().businessList.single().isTrial)
    }
}

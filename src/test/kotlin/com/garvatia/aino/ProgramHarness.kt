package com.garvatia.aino

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import com.garvatia.aino.data.model.AddBusinessRequest
import com.garvatia.aino.data.model.CheckVerifyCodeRequest
import com.garvatia.aino.data.model.Gateway
import com.garvatia.aino.data.model.PhoneRequest
import com.garvatia.aino.data.model.SignInRequest
import com.garvatia.aino.data.model.SignUpRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.VerifyDataResponse
import com.garvatia.aino.utils.TokenManager
import com.garvatia.aino.kmp.data.di.initKoin
import com.garvatia.aino.kmp.data.repository.UserRepository
import com.garvatia.aino.kmp.ui.utils.applyBusinessContext
import com.garvatia.aino.kmp.ui.utils.toBusinessContextSelection
import com.garvatia.aino.kmp.ui.viewmodel.AddBusinessViewModel
import com.garvatia.aino.kmp.ui.viewmodel.UserViewModel
import com.garvatia.aino.platform.Helper
import com.garvatia.aino.platform.MarketPayment
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.stub.server.Store
import com.garvatia.aino.stub.server.jsonOf
import com.garvatia.aino.stub.server.shaped
import com.garvatia.aino.stub.server.start
import io.github.vinceglb.filekit.FileKit
import java.nio.file.Files
import kotlin.test.fail
import kotlinx.coroutines.runBlocking
import okio.Path.Companion.toOkioPath
import org.koin.core.Koin
import org.koin.dsl.module

/**
 * The program as Main joins it, for job tests: the stand-in on localhost:8080 (the address the
 * DEVELOPMENT_LOCAL setting of the test run names), Koin built by initKoin with the desktop
 * platform module's members over a temporary preferences file, and one user signed up through
 * UserViewModel with one business chosen as the business screen chooses it.
 */
object Program {
    val store = Store()
    private val server = start(8080, store)
    init {
        // Main initialises FileKit before Koin; the platform paths read it.
        FileKit.init(appId = "com.garvatia.aino.test")
    }
    val koin: Koin = initKoin(
        module {
            single { Helper(get()) }
            single { MarketPayment() }
            single { PreferencesHelper(PreferenceDataStoreFactory.createWithPath(produceFile = { Files.createTempDirectory("program").resolve("app.preferences_pb").toOkioPath() })) }
        },
    ).koin

    inline fun <reified T : Any> get(): T = koin.get()

    /** The code the stand-in printed for the newest session. */
    fun lastVerifyCode(): Int = store.locked { sessions.last().verifyCode } ?: fail("no code was sent")

    /** Phone, verify code and sign-up, as the sign-in screens call them and keep their tokens; returns the phone number. */
    fun signUp(phone: String, password: String = "secret"): String {
        val user = get<UserViewModel>()
        val session = awaitSuccess({ user.phoneData.value }) { user.phone(PhoneRequest("98", phone, "test")) }!!
        keep { savePendingAuthContext("98", phone); updateTokens(session) }
        verify()
        val tokens = awaitSuccess({ user.signUpData.value }) { user.signUp(SignUpRequest("Sara", "Karimi", password, "", Gateway.OTHER)) }!!
        keep { updateTokens(tokens) }
        return phone
    }

    /** The verify-code screen: the newest code, then the tokens or session state it answers with. */
    fun verify(): VerifyDataResponse {
        val user = get<UserViewModel>()
        val data = awaitSuccess({ user.checkVerifyCodeData.value }) { user.checkVerifyCode(CheckVerifyCodeRequest(lastVerifyCode())) }!!
        keep { data.tokenResponse?.let { updateTokens(it) } ?: updateSessionState(data.sessionState) }
        return data
    }

    fun keep(block: suspend TokenManager.() -> Unit) = runBlocking { get<TokenManager>().block() }

    /** The sign-in screen: the user's password, then the tokens it answers with. */
    fun signIn(phone: String, password: String = "secret") {
        val user = get<UserViewModel>()
        val tokens = awaitSuccess({ user.signInData.value }) { user.signIn(SignInRequest("98", phone, password, "test")) }!!
        keep { updateTokens(tokens) }
    }

    /**
     * Signed in as one user with one business open; the business-scoped modules are loaded. A read
     * while another user's tokens are kept (another test signed in as them) signs that user in again.
     */
    val business: Long get() = openBusiness.also {
        val token = get<TokenManager>().getTokens()?.accessToken
        val signedIn = store.locked { token?.let { sessionByAccessToken(it) }?.takeIf { it.revoked == null }?.userId == user("98", "9121110000")?.id }
        if (!signedIn) signIn("9121110000")
    }

    private val openBusiness: Long by lazy {
        signUp("9121110000")
        val add = get<AddBusinessViewModel>()
        awaitSuccess({ add.addBusinessData.value }) { add.addBusiness(null, shaped<AddBusinessRequest>(jsonOf("name" to "Shop"))) }
        val id = store.locked { businesses.last().id }
        runBlocking {
            val item = get<UserRepository>().findBusiness(id) ?: fail("business $id not found")
            applyBusinessContext(get(), item.toBusinessContextSelection(""))
        }
        id
    }
}

/**
 * Runs action (which launches a view model call) and waits until the state that read returns is
 * a new settled value: neither the one held before, nor Loading or Empty.
 */
fun <T> awaitState(read: () -> State<T>, timeoutMillis: Long = 20_000, action: () -> Unit): State<T> {
    val before = read()
    action()
    val until = System.currentTimeMillis() + timeoutMillis
    while (System.currentTimeMillis() < until) {
        val state = read()
        if (state !== before && state !is State.Loading && state !is State.Empty) return state
        Thread.sleep(20)
    }
    fail("no answer within $timeoutMillis ms")
}

fun <T> awaitSuccess(read: () -> State<T>, action: () -> Unit): T? =
    when (val state = awaitState(read, action = action)) {
        is State.Success -> state.data
        else -> fail("expected success, got $state")
    }

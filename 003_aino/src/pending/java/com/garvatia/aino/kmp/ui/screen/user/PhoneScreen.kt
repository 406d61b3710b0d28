package com.garvatia.aino.kmp.ui.screen.user

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.navigation.NavHostController
import com.garvatia.aino.data.model.ApiTokenResponse
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.Language
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.localMainNavController
import com.garvatia.aino.kmp.localRootNavController
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.CountryCode
import com.garvatia.aino.kmp.ui.theme.icon.ir
import com.garvatia.aino.kmp.ui.theme.localSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.viewmodel.UserViewModel
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.utils.ClientEnvironment
import com.garvatia.aino.utils.LanguageStore
import com.garvatia.aino.utils.TokenManager
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

private val countryCodeItems: List<CountryCode> = listOf(
    CountryCode(
        id = 1,
        code = "+98",
        iconResId = ir
    )
)

fun getCountryCodeItems(): List<CountryCode> = countryCodeItems

/**
 * Strips whitespace and a leading "+" and returns a code without "+". For example, " +98" gives
 * "98". An unlisted code falls back to the first item's code, and "98" is returned only when the
 * list is empty.
 */
fun resolveEnabledCountryCode(defaultCountryCode: String): String {
    val normalizedDefault = defaultCountryCode.trim().removePrefix("+")

    return countryCodeItems.firstOrNull { item ->
        item.code.removePrefix("+") == normalizedDefault
    }?.code?.removePrefix("+")
        ?: countryCodeItems.firstOrNull()?.code?.removePrefix("+")
        ?: "98"
}

@Composable
fun PhoneScreen(
    viewModel: UserViewModel = koinViewModel(),
    preferencesHelper: PreferencesHelper = koinInject(),
    tokenManager: TokenManager = koinInject(),
    mainNavController: NavHostController = localMainNavController.current,
    languageStore: LanguageStore = koinInject(),
    mySnackBar: StackedSnakbarHostState = localSnackBarHostState.current
) {
    val phoneData = viewModel.phoneData
    val countryCode = rememberSaveable { mutableStateOf("") }
    val phone = rememberSaveable { mutableStateOf("") }
    val defaultLanguage = remember { Language.FA }
    val lang = preferencesHelper.getString("language", defaultLanguage.name)
        .collectAsState(defaultLanguage.name).value

    // Keyed on the stored preference, so a change there replaces the saved selection.
    val language = rememberSaveable(lang) {
        mutableStateOf(
            ClientEnvironment.resolveLanguage(lang, defaultLanguage)
        )
    }

    val isButtonLoading = rememberSaveable { mutableStateOf(false) }

    val authScope = rememberCoroutineScope()

    val state = phoneData.value
    val screenHelper = koinInject<ScreenHelper>()
    val rootNavController = localRootNavController.current
    val snackBar = localSnackBarHostState.current
    // Errors that are not ErrorThrowable are mapped to an unknown status, so a message can still
    // be shown.
    val errorResponse: ErrorResponse? = if (state is State.Error) {
        (state.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    } else null
    val errorMessageText = errorResponse?.let { errorMessage(it) } ?: ""

    fun onPhoneResult(result: State<ApiTokenResponse>) {
        when (result) {
            is State.Empty -> { }
            is State.Loading -> { isButtonLoading.value = true }
            is State.Success -> {
                isButtonLoading.value = false
                // OK means an existing account and signs in with the returned token. Created means
                // registration. Any other success status only stops the loading indicator.
                if (result.status == HttpStatusCode.OK) {
                    // An OK response must carry data; a null here throws.
                    val user = result.data!!
                    // Runs in the composition's scope, so leaving the screen cancels an unfinished
                    // sign-in.
                    authScope.launch {
                        signInWithToken(
                            tokenManager = tokenManager,
                            countryCode = countryCode,
                            phone = phone,
                            user = user,
                            mainNavController = mainNavController
                        )
                    }
                } else if (result.status == HttpStatusCode.Created) {
                    authScope.launch {
                        registerWithPhone(
                            tokenManager = tokenManager,
                            mainNavController = mainNavController,
                            countryCode = countryCode,
                            phone = phone
                        )
                    }
                }
            }
            is State.Error -> {isButtonLoading.value = false}
        }
    }

    // Keyed on both the state and its message text, so the effect runs again whenever either
    // changes. The done flag keeps a rerun from signing in, registering or showing an error twice.
    DisposableEffect(state, errorMessageText) {
        // Success and error results are handled only once; `done` marks them as consumed.
        when (state) {
            is State.Empty -> onPhoneResult(state)
            is State.Loading -> onPhoneResult(state)
            is State.Success -> {
                if (!state.done) {
                    onPhoneResult(state)
                    state.done = true
                }
            }
            is State.Error -> {
                if (!state.done) {
                    // The error is reported through snackbar or navigation before onPhoneResult
                    // clears the button's loading flag.
                    errorResponse?.handleErrorResponse(
                        screenHelper,
                        rootNavController,
                        snackBar,
                        errorMessageText
                    )
                    onPhoneResult(state)
                    state.done = true
                }
            }
        }

        onDispose {
        }
    }

    PhoneContent(
        isLoading = isButtonLoading.value,
        language = language.value,
        onLanguageChange = remember(authScope, languageStore) {
            { lang ->
                authScope.launch {
                    languageStore.setLanguage(lang)
                }
            }
        },
        onSubmit = remember(countryCode, phone, viewModel) {
            { countryCode1, phone1 ->
                countryCode.value = countryCode1
                phone.value = phone1

                viewModel.getUserToken(code = "")
            }
        }
    )
}

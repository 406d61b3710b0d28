/*
 * Renders the phone verification step: a four-digit code entry that submits codes through
 * UserViewModel, counts down until a resend is allowed, and leaves the screen by going back or by
 * passing the result on. VerifyCodeScreen owns the saveable state (entered code, error, lock,
 * loading flags and tick counter) and watches the view model's checkVerifyCodeData and
 * resendCodeData. It acts on each State once, through that state's done flag, inside a
 * DisposableEffect. VerifyCodeContent holds no state except the countdown loop; it draws the form
 * from those values and reports back, done and resend clicks upward. Codes come either from the
 * OTP field's completion or from the SMS user-consent listener, and both paths convert them to
 * ASCII digits before parsing them to an Int.
 */
package com.garvatia.aino.kmp.ui.screen.user

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularWavyProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Numpad
import com.garvatia.aino.data.model.CheckVerifyCodeRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.AppBarWithCenteredIconContent
import com.garvatia.aino.kmp.ui.component.OtpTextField
import com.garvatia.aino.kmp.ui.component.PatternFormLayout
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.utils.rememberStroke
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.UserViewModel
import com.garvatia.aino.platform.PlatformBackHandler
import com.garvatia.aino.platform.SmsUserConsentListener
import com.garvatia.aino.utils.TokenManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import kotlin.time.Duration.Companion.seconds

/**
 * The OTP field's box count and the SMS parsing both use this length; shorter digit runs are
 * rejected and longer ones are cut to their first four digits.
 */
private const val VERIFICATION_CODE_LENGTH = 4
/**
 * These are the Unicode isolate marks LRI and PDI, used to bracket the phone number so
 * bidirectional reordering in right-to-left strings cannot move the '+' or the digits.
 */
private const val LEFT_TO_RIGHT_ISOLATE = '\u2066'
private const val POP_DIRECTIONAL_ISOLATE = '\u2069'

// Wraps the number in directional isolates so it stays left-to-right inside RTL text.
private fun getPhoneNumberText(
    countryCode: String,
    phone: String,
): String {
    // Any leading '+' is removed so the one added below is never doubled; for example, country
    // code ' +44 ' and phone '7700' give LRI, '+447700', PDI.
    val normalizedCountryCode = countryCode.trim().removePrefix("+")
    val normalizedPhone = phone.trim()

    return "$LEFT_TO_RIGHT_ISOLATE+$normalizedCountryCode$normalizedPhone$POP_DIRECTIONAL_ISOLATE"
}

/**
 * Maps Persian and Arabic-Indic digit forms to ASCII '0'..'9' so codes typed on such keyboards or
 * found in localized SMS text parse with toIntOrNull; every other character passes through
 * unchanged.
 */
private fun Char.toEnglishDigit(): Char {
    return when (this) {
        '۰', '٠' -> '0'
        '۱', '١' -> '1'
        '۲', '٢' -> '2'
        '۳', '٣' -> '3'
        '۴', '٤' -> '4'
        '۵', '٥' -> '5'
        '۶', '٦' -> '6'
        '۷', '٧' -> '7'
        '۸', '٨' -> '8'
        '۹', '٩' -> '9'
        else -> this
    }
}

private fun String.toEnglishDigits(): String {
    // Converts one character at a time, so the length is preserved and the later filter still sees
    // one entry per original character.
    return map { character -> character.toEnglishDigit() }.joinToString(separator = "")
}

private fun String.toVerificationCodeTextOrNull(): String? {
    // Converts digits first, then drops every non-digit, keeps at most four and returns null
    // unless exactly four remain. For example, '۱۲۳۴' becomes '1234', 'code: 12' gives null and
    // '123456' gives '1234'.
    return toEnglishDigits()
        .filter { character -> character in '0'..'9' }
        .take(VERIFICATION_CODE_LENGTH)
        .takeIf { verificationCode -> verificationCode.length == VERIFICATION_CODE_LENGTH }
}

private fun String.toVerificationCodeOrNull(): Int? {
    // Parsing to Int drops leading zeros ('0123' becomes 123) because the request carries a
    // number; four ASCII digits always fit in an Int, so null here only comes from a null text.
    return toVerificationCodeTextOrNull()?.toIntOrNull()
}

/**
 * restoreAuthenticatedSessionOnBack makes back restore a suspended session instead of clearing
 * tokens; the profile and mobile-change flags and the new number are only forwarded to
 * handleVerifyCodeResult. verificationResendAvailableIn is the number of seconds before resend is
 * allowed.
 */
@Composable
fun VerifyCodeScreen(
    countryCode: String,
    phone: String,
    verificationResendAvailableIn: Long = 60L,
    restoreAuthenticatedSessionOnBack: Boolean = false,
    navigateToProfileOnAuthenticated: Boolean = false,
    mobileChangeNewCountryCode: String? = "",
    mobileChangeNewPhone: String? = "",
    navigateToMobileChangeNewNumberOnVerified: Boolean = false,
    viewModel: UserViewModel = koinViewModel(),
    tokenManager: TokenManager = koinInject(),
    mainNavController: NavHostController = LocalMainNavController.current,
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current
) {
    val checkVerifyCodeData by viewModel.checkVerifyCodeData
    val resendCodeData by viewModel.resendCodeData
    // These flags survive configuration change and state restore; isDoneLoading disables the OTP
    // field while a check is in flight.
    val isResendLoading = rememberSaveable { mutableStateOf(false) }
    val isDoneLoading = rememberSaveable { mutableStateOf(false) }

    val focusRequester = remember {
        FocusRequester()
    }

    val coroutineScope = rememberCoroutineScope()
    val code = rememberSaveable { mutableStateOf("") }
    val isError = rememberSaveable { mutableStateOf(false) }
    val isDone = rememberSaveable { mutableStateOf(false) }
    // A TooManyCheckVerifyCode error sets this lock. The lock blocks SMS auto-submit, manual
    // submit and field input, and only a successful resend clears it.
    val isVerificationLocked = rememberSaveable { mutableStateOf(false) }
    // The seconds are clamped to the Int range because the tick state is an Int; a zero or
    // negative value becomes 0, which enables resend at once and triggers the automatic resend
    // below.
    val initialResendTicks = verificationResendAvailableIn
        .coerceIn(0L, Int.MAX_VALUE.toLong())
        .toInt()
    // Keyed on the incoming seconds, so a new value restarts the countdown while a rotation keeps
    // the remaining count.
    val ticks = rememberSaveable(verificationResendAvailableIn) {
        mutableIntStateOf(initialResendTicks)
    }
    // Allows only one automatic resend for an expired code; keying on the number and the seconds
    // means a different target or a new countdown gets a fresh flag.
    val hasAutoResentExpiredCode =
        rememberSaveable(countryCode, phone, verificationResendAvailableIn) {
            mutableStateOf(false)
        }
    val confirmationCodeSentSuccessString = stringResource(TextKey.verification_code_sent)
    val mobileNumberChangedSuccessfullyString =
        stringResource(TextKey.mobile_number_changed_successfully)

    val screenHelper: ScreenHelper = koinInject()
    val rootNavController = LocalRootNavController.current
    val snackBarHostState = LocalSnackBarHostState.current

    // First restore or clear the tokens, then pop. If nothing could be popped, navigate to
    // NavGraphUser or Phone while popping the whole graph inclusively, so that route is left as
    // the only destination. Both steps run in one coroutine, so the token call comes before any
    // navigation.
    PlatformBackHandler(enabled = true) {
        coroutineScope.launch {
            if (restoreAuthenticatedSessionOnBack) {
                tokenManager.restoreSuspendedAuthenticatedSession()
            } else {
                tokenManager.clearTokens()
            }

            if (mainNavController.navigateUp()) {
                return@launch
            }

            if (restoreAuthenticatedSessionOnBack) {
                mainNavController.navigate(Routes.NavGraphUser) {
                    popUpTo(mainNavController.graph.id) {
                        inclusive = true
                    }
                    launchSingleTop = true
                }
            } else {
                mainNavController.navigate(Routes.Phone) {
                    popUpTo(mainNavController.graph.id) {
                        inclusive = true
                    }
                    launchSingleTop = true
                }
            }
        }
    }

    // Codes from SMS are ignored while locked, and a code equal to what is already in the field is
    // not submitted again, so a repeated callback does not start a second check.
    SmsUserConsentListener(senderAddress = null) { smsVerificationCode ->
        if (isVerificationLocked.value) {
            return@SmsUserConsentListener
        }

        val sanitizedCode = smsVerificationCode.toVerificationCodeTextOrNull()
        if (sanitizedCode != null && code.value != sanitizedCode) {
            code.value = sanitizedCode
            // The digits are written into the field before submitting, so the boxes show the code
            // that was sent.
            val verifyCode = sanitizedCode.toVerificationCodeOrNull() ?: return@SmsUserConsentListener
            viewModel.checkVerifyCode(
                CheckVerifyCodeRequest(
                    verifyCode = verifyCode,
                ),
            )
        }
    }

    // Runs when the screen opens with no time left (initialResendTicks is 0) and requests a fresh
    // code once; the saveable flag stops this from resending after recomposition or restore.
    LaunchedEffect(countryCode, phone, verificationResendAvailableIn) {
        if (initialResendTicks <= 0 && hasAutoResentExpiredCode.value.not()) {
            hasAutoResentExpiredCode.value = true
            viewModel.resendCode()
        }
    }

    // A failed resend with no ErrorThrowable cause still gets an ErrorResponse with status
    // UnKnown, so handleErrorResponse and errorMessage have a response to work with.
    val resendErrorResponse = (resendCodeData as? State.Error)?.let { state ->
        (state.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(
            status = StatusResponse.UnKnown
        )
    }
    val resendErrorMessage = resendErrorResponse?.errorMessage().orEmpty()

    // The effect restarts whenever the resend state or its message changes. Each Success or Error
    // is handled once through its mutable done flag, so a restart with the same state object does
    // not show the snackbar or reset the countdown a second time.
    DisposableEffect(resendCodeData, resendErrorMessage) {
        when (val state = resendCodeData) {
            is State.Empty -> Unit
            is State.Loading -> isResendLoading.value = true
            is State.Success -> {
                if (state.done.not()) {
                    isResendLoading.value = false
                    isVerificationLocked.value = false
                    // A new code was sent: unlock, clear the old entry and restart the countdown
                    // from the server's value, falling back to 60 seconds when the response has
                    // none.
                    code.value = ""
                    ticks.intValue = state.data?.verificationResendAvailableIn
                        ?.coerceIn(0L, Int.MAX_VALUE.toLong())
                        ?.toInt()
                        ?: 60
                    focusRequester.requestFocus()
                    mySnackBar.showSuccessSnackbar(
                        confirmationCodeSentSuccessString,
                        duration = StackedSnackbarDuration.Short
                    )
                    state.done = true
                }
            }

            is State.Error -> {
                if (state.done.not()) {
                    // Passes display of the error to handleErrorResponse and then only clears the
                    // spinner; the lock, code and countdown stay as they were.
                    resendErrorResponse?.handleErrorResponse(
                        screenHelper,
                        rootNavController,
                        snackBarHostState,
                        resendErrorMessage
                    )
                    isResendLoading.value = false
                    state.done = true
                }
            }
        }
        onDispose { }
    }

    // Uses the same UnKnown fallback as the resend error, here for the code check.
    val errorResponse = (checkVerifyCodeData as? State.Error)?.let { state ->
        (state.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(
            status = StatusResponse.UnKnown
        )
    }
    val errorMessage = errorResponse?.errorMessage().orEmpty()

    // Follows the same pattern as the resend effect, for code checks: Loading disables the field,
    // Success hands off once to handleVerifyCodeResult, and Error branches on its status.
    DisposableEffect(checkVerifyCodeData, errorMessage) {
        when (val state = checkVerifyCodeData) {
            is State.Empty -> {

            }

            is State.Loading -> {
                isDoneLoading.value = true
            }

            is State.Success -> {
                if (state.done.not()) {
                    // Success keeps the tokens or session state, shows the done state, then
                    // navigates on by the session state.
                    coroutineScope.launch {
                        // isDoneLoading and isDone are passed as state holders, so the helper can
                        // change the spinner and done state after this effect returns; orEmpty
                        // turns null new-number arguments into empty strings.
                        handleVerifyCodeResult(
                            isDoneLoading, state, tokenManager, isDone, mainNavController,
                            restoreAuthenticatedSessionOnBack, navigateToMobileChangeNewNumberOnVerified,
                            mobileChangeNewCountryCode.orEmpty(), mobileChangeNewPhone.orEmpty(),
                            navigateToProfileOnAuthenticated, mySnackBar, mobileNumberChangedSuccessfullyString,
                            countryCode, phone, verificationResendAvailableIn,
                        )
                    }
                    state.done = true
                }
            }

            is State.Error -> {
                if (state.done.not()) {
                    errorResponse?.handleErrorResponse(
                        screenHelper,
                        rootNavController,
                        snackBarHostState,
                        errorMessage
                    )
                    // Loading ends before the status switch, so the field is enabled again unless
                    // the branch below sets the lock.
                    isDoneLoading.value = false

                    // Rebuilds the same response as errorResponse above so the code can branch on
                    // its status.
                    val error = (state.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(
                        status = StatusResponse.UnKnown
                    )
                    when (error.status) {
                        // Wrong code: mark the error, clear the boxes and return focus for another
                        // try.
                        StatusResponse.IncorrectVerifyCode -> {
                            coroutineScope.launch {
                                isError.value = true
                                code.value = ""
                                focusRequester.requestFocus()
                            }
                        }

                        // Too many attempts: set the lock without requesting focus; only a
                        // successful resend lifts it.
                        StatusResponse.TooManyCheckVerifyCode -> {
                            coroutineScope.launch {
                                isVerificationLocked.value = true
                                isError.value = true
                                code.value = ""
                            }
                        }

                        else -> {
                            // Other failures clear the entry without the error mark; focus returns
                            // only when not locked, because a locked field is disabled.
                            code.value = ""
                            if (isVerificationLocked.value.not()) {
                                focusRequester.requestFocus()
                            }
                        }
                    }
                    state.done = true
                }
            }
        }

        onDispose {
        }
    }

    // code and ticks are passed as state holders that the content edits directly; the other values
    // are read here and passed as plain snapshots.
    VerifyCodeContent(
        countryCode = countryCode,
        phone = phone,
        isDoneLoading = isDoneLoading.value,
        isResendLoading = isResendLoading.value,
        focusRequester = focusRequester,
        code = code,
        isError = isError.value,
        isDone = isDone.value,
        isVerificationLocked = isVerificationLocked.value,
        ticks = ticks,
        onBackClick = {
            coroutineScope.launch {
                // Follows the same order as the system back handler: the session step, then
                // navigateUp, then a graph reset when nothing was popped.
                if (restoreAuthenticatedSessionOnBack) {
                    tokenManager.restoreSuspendedAuthenticatedSession()
                } else {
                    tokenManager.clearTokens()
                }

                if (mainNavController.navigateUp()) {
                    return@launch
                }

                if (restoreAuthenticatedSessionOnBack) {
                    mainNavController.navigate(Routes.NavGraphUser) {
                        popUpTo(mainNavController.graph.id) {
                            inclusive = true
                        }
                        launchSingleTop = true
                    }
                } else {
                    mainNavController.navigate(Routes.Phone) {
                        popUpTo(mainNavController.graph.id) {
                            inclusive = true
                        }
                        launchSingleTop = true
                    }
                }
            }
        },
        onDoneClick = { completedCode ->
            if (isVerificationLocked.value) {
                return@VerifyCodeContent
            }

            viewModel.checkVerifyCode(
                CheckVerifyCodeRequest(
                    verifyCode = completedCode
                )
            )
        },
        onResendClick = { viewModel.resendCode() }
    )
}

/**
 * Every parameter has a default so the preview can call it with no arguments; the default state
 * holders are created without remember, so the screen passes its own.
 */
@Composable
fun VerifyCodeContent(
    countryCode: String = "",
    phone: String = "",
    isDoneLoading: Boolean = false,
    isResendLoading: Boolean = false,
    focusRequester: FocusRequester = FocusRequester(),
    code: MutableState<String> = mutableStateOf(""),
    isError: Boolean = false,
    isDone: Boolean = false,
    isVerificationLocked: Boolean = false,
    ticks: MutableIntState = mutableIntStateOf(60),
    onBackClick: () -> Unit = {},
    onDoneClick: (code: Int) -> Unit = {},
    onResendClick: () -> Unit = {}
) {
    // Focuses the OTP field on first composition and again each time the lock is lifted.
    LaunchedEffect(isVerificationLocked) {
        if (isVerificationLocked.not()) {
            focusRequester.requestFocus()
        }
    }

    // Keyed on ticks > 0, so the loop starts again when a resend sets a positive count after
    // reaching zero, and is not restarted by each tick while the key stays true. For example, 60
    // counts down to 0 in about 60 seconds, and then the resend button is enabled.
    LaunchedEffect(ticks.intValue > 0) {
        while (ticks.intValue > 0) {
            delay(1.seconds)
            ticks.intValue -= 1
        }
    }

    Scaffold(
        modifier = Modifier.fillMaxSize()
    ) {
        Box(
            modifier = Modifier.fillMaxSize()
        ) {
            PatternFormLayout(
                topContent = {
                    AppBarWithCenteredIconContent(
                        title = stringResource(TextKey.verify_mobile_number),
                        icon = PhosphorIcons.Duotone.Numpad,
                        onBackClick = onBackClick
                    )
                },
                formContent = {
                    Column (
                        modifier = Modifier.width(350.dp)
                    ) {
                        Text(
                            text = stringResource(TextKey.verification_code_required),
                            modifier = Modifier.align(Alignment.CenterHorizontally),
                            style = MaterialTheme.typography.titleMedium,
                            color = MaterialTheme.colorScheme.onSurface,
                            fontSize = 15.sp
                        )
                        Text(
                            text = stringResource(
                                TextKey.verification_code_was_sent_to_value,
                                getPhoneNumberText(
                                    countryCode = countryCode,
                                    phone = phone,
                                )
                            ),
                            modifier = Modifier
                                .align(Alignment.CenterHorizontally)
                                .padding(top = 10.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                        Spacer(modifier = Modifier.height(10.dp))

                        // The field writes straight into the shared code state and is disabled
                        // while a check runs or while locked; onDone ignores a completion that
                        // does not parse to four digits.
                        OtpTextField(
                            code = code.value,
                            onValueChange = { value ->
                                code.value = value
                            },
                            codeLength = VERIFICATION_CODE_LENGTH,
                            error = isError,
                            done = isDone,
                            enabled = isDoneLoading.not() && isVerificationLocked.not(),
                            onDone = { completedCode ->
                                completedCode.toVerificationCodeOrNull()?.let(onDoneClick)
                            },
                            focusRequester = focusRequester
                        )

                        // The spinner shows only while a code check is loading.
                        if (isDoneLoading) {
                            CircularWavyProgressIndicator(
                                modifier = Modifier
                                    .size(15.dp)
                                    .align(Alignment.CenterHorizontally),
                                stroke = rememberStroke(2.5.dp),
                                trackStroke = rememberStroke(2.5.dp)
                            )
                        }

                        // onClick repeats the ticks check that enabled already applies, so resend
                        // is only requested at zero.
                        TextButton(
                            onClick = {
                                if (ticks.intValue <= 0) {
                                    onResendClick()
                                }
                            },
                            modifier = Modifier
                                .align(Alignment.CenterHorizontally)
                                .pointerHoverIcon(icon = PointerIcon.Hand),
                            enabled = ticks.intValue <= 0
                        ) {
                            if (isResendLoading) {
                                CircularWavyProgressIndicator(
                                    modifier = Modifier.size(15.dp),
                                    stroke = rememberStroke(2.5.dp),
                                    trackStroke = rememberStroke(2.5.dp)
                                )
                            } else {
                                // The label adds the remaining seconds in parentheses, for example
                                // ' (42)', and drops the count at zero.
                                Text(
                                    text = stringResource(TextKey.resend) + if (ticks.intValue > 0) " (${ticks.intValue})" else ""
                                )
                            }
                        }
                    }
                }
            )
        }
    }
}

@Preview
@Composable
private fun Preview() {
    AinoTheme {
        // Draws the content with every default: an empty number and a running 60-second countdown.
        VerifyCodeContent()
    }
}

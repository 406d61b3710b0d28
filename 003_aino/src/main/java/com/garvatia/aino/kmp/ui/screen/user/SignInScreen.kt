/*
 * Sign-in screen for a phone-and-password account, split into a stateful part and a form that
 * holds little state of its own. SignInScreen reads the sign-in and password-reset results from
 * UserViewModel. It turns each result into loading flags, error messages and navigation inside two
 * DisposableEffect blocks, then hands callbacks to SignInContent. SignInContent draws the country
 * prefix and the phone and password fields, checks the inputs with the private validators when
 * login is tapped, and passes the number it reads back to the callbacks. Each result state object
 * is handled once, guarded by its done flag, and in this file the view model requests are sent
 * only from the two button callbacks.
 */
package com.garvatia.aino.kmp.ui.screen.user

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.CircularWavyProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.CompositionLocalProvider
import androidx.navigation.NavHostController
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Eye
import com.adamglin.phosphoricons.regular.EyeSlash
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import com.adamglin.phosphoricons.duotone.Lock
import com.adamglin.phosphoricons.duotone.SignIn
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.PhoneRequest
import com.garvatia.aino.data.model.SignInRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.AppBarWithCenteredIconContent
import com.garvatia.aino.kmp.ui.component.MyButton
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.PatternFormLayout
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.component.validatePassword
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.theme.icon.Af
import com.garvatia.aino.kmp.ui.theme.icon.Iq
import com.garvatia.aino.kmp.ui.theme.icon.Ir
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.utils.rememberStroke
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.UserViewModel
import com.garvatia.aino.platform.getDeviceInfo
import com.garvatia.aino.utils.TokenManager
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * countryCode picks the flag, mask and expected length in SignInContent. phone only seeds the
 * phone field; the number actually sent is the one in the field when a button is tapped. The
 * defaulted parameters let a caller supply its own view model, token manager, navigation
 * controller and snackbar host instead of the injected ones.
 */
@Composable
fun SignInScreen(
    countryCode: String,
    phone: String,
    viewModel: UserViewModel = koinViewModel(),
    tokenManager: TokenManager = koinInject(),
    mainNavController: NavHostController = LocalMainNavController.current,
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
) {

    // Delegated reads of the view model's state holders, so a new State value recomposes this
    // screen and restarts the matching effect below.
    val signInResult by viewModel.signInData
    val resetPasswordResult by viewModel.resetPasswordData
    // Saved across recreation of the screen. It is set true only by a Loading state and set false
    // again once that result is handled; it drives the login button's loading look.
    var isButtonLoading by rememberSaveable { mutableStateOf(false) }
    // Same lifecycle as isButtonLoading, but for the reset request; it swaps the forgot-password
    // text for a spinner.
    var isResetLoading by rememberSaveable { mutableStateOf(false) }
    // The number as edited when the reset was asked for; its verify code goes to that number.
    var resetPhone by rememberSaveable { mutableStateOf(phone) }

    // Created here rather than inside SignInContent so that the sign-in error branch below can put
    // a message on the password field and move focus to it.
    val passwordTextField = rememberTextField()
    val authScope = rememberCoroutineScope()
    // Resolved during composition so the effect body can assign it to the password field.
    val incorrectPasswordError = stringResource(TextKey.password_is_incorrect)
    val screenHelper: ScreenHelper = koinInject()
    val rootNavController = LocalRootNavController.current
    val resultSnackBar = LocalSnackBarHostState.current


    // Null unless the sign-in state is Error. An error that is not an ErrorThrowable, or one whose
    // errorResponse is null, becomes ErrorResponse(StatusResponse.UnKnown), so in the Error case
    // there is always a response to report.
    val signInError = when (val result = signInResult) {
        is State.Empty -> null
        is State.Loading -> null
        is State.Success -> null
        is State.Error -> (result.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    }
    // Empty when there is no error; it is used both as an effect key and as the message handed to
    // handleErrorResponse.
    val signInErrorString = signInError?.errorMessage() ?: ""
    // Keyed on the state and on its message, so a change in either restarts the effect. The done
    // flag on the state object is what stops a restart or a recomposition with the same state from
    // handling one result twice.
    DisposableEffect(signInResult, signInErrorString) {
        when (val state = signInResult) {
            is State.Empty -> Unit

            is State.Loading -> {
                isButtonLoading = true
            }

            is State.Success -> {
                // Only the first run that sees this Success object acts on it; later runs skip it.
                if (!state.done) {
                    isButtonLoading = false
                    // Any other status ends the loading but navigates nowhere. For OK the data is
                    // taken with !!, so an OK success must carry data.
                    if (state.status == HttpStatusCode.OK) {
                        val data = state.data!!
                        // Runs in the composition's coroutine scope, which is cancelled when this
                        // screen leaves composition.
                        authScope.launch {
                            completeSignIn(tokenManager, data, mainNavController)
                        }
                    }
                    // Set synchronously, before the launched coroutine runs, so a restart of this
                    // effect cannot start a second completeSignIn for the same result.
                    state.done = true
                }
            }

            is State.Error -> {
                if (!state.done) {
                    // Each sign-in error is first passed to the shared handler with the resolved
                    // message. signInError is non-null here because the state is Error.
                    signInError.handleErrorResponse(
                        screenHelper,
                        rootNavController,
                        resultSnackBar,
                        signInErrorString
                    )
                    isButtonLoading = false
                    val error = (state.error as? ErrorThrowable)?.errorResponse
                    // Only a UserNotFound status from an ErrorThrowable also marks the password
                    // field with the incorrect-password text and focuses it. Any other error, or
                    // an error with no ErrorThrowable, leaves the fields untouched.
                    if (error?.status == StatusResponse.UserNotFound) {
                        passwordTextField.error.value = incorrectPasswordError
                        passwordTextField.focusRequester.requestFocus()
                    }
                    state.done = true
                }
            }
        }
        onDispose { }
    }

    // Built the same way as signInError: null outside Error, and UnKnown when no ErrorResponse can
    // be read.
    val resetPasswordError = when (val result = resetPasswordResult) {
        is State.Empty -> null
        is State.Loading -> null
        is State.Success -> null
        is State.Error -> (result.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    }
    val resetPasswordErrorString = resetPasswordError?.errorMessage() ?: ""
    // Same one-shot handling as the sign-in effect, applied to the reset request.
    DisposableEffect(resetPasswordResult, resetPasswordErrorString) {
        when (val state = resetPasswordResult) {
            is State.Empty -> Unit

            is State.Loading -> {
                isResetLoading = true
            }

            is State.Success -> {
                if (!state.done) {
                    isResetLoading = false
                    // The !! relies on every reset Success carrying data. Unlike sign-in, the HTTP
                    // status is not checked before navigating.
                    val data = state.data!!
                    // Trimming the back stack, saving and navigation run in order inside one
                    // coroutine.
                    authScope.launch {
                        mainNavController.apply {
                            // Pops until only one entry is left. The verification code is then
                            // pushed on top of it, so back from there leads to that root entry and
                            // not to this screen.
                            while (previousBackStackEntry != null) {
                                popBackStack()
                            }
                        }
                        // Saves the pending number and the reset session, then opens the
                        // verification code with the resend time from the reset response.
                        continueToVerifyCode(tokenManager, countryCode, resetPhone, data, mainNavController)
                    }
                    // Marked before the coroutine runs, so a restart of this effect cannot trim
                    // the stack and navigate a second time.
                    state.done = true
                }
            }

            is State.Error -> {
                if (!state.done) {
                    // Reset errors are only reported through the shared handler; neither field
                    // gets a message or focus.
                    resetPasswordError.handleErrorResponse(
                        screenHelper,
                        rootNavController,
                        resultSnackBar,
                        resetPasswordErrorString
                    )
                    isResetLoading = false
                    state.done = true
                }
            }
        }
        onDispose { }
    }

    // editedPhone is the number SignInContent reads from its own field, not the phone parameter,
    // so edits made on this screen are what both requests use. The password is sent trimmed.
    // resetPhone is stored before the reset request so the success branch forwards the same number
    // that was submitted.
    SignInContent(
        countryCode = countryCode,
        phone = phone,
        isButtonLoading = isButtonLoading,
        isResetLoading = isResetLoading,
        passwordTextField = passwordTextField,
        onBackClick = {
            mainNavController.navigateUp()
        },
        onSingInClick = { editedPhone ->
            viewModel.signIn(
                SignInRequest(
                    countryCode = countryCode,
                    phone = editedPhone,
                    password = passwordTextField.textField.value.text.trim(),
                    deviceInfo = getDeviceInfo()
                )
            )
        },
        onResetPasswordClick = { editedPhone ->
            resetPhone = editedPhone
            viewModel.resetPassword(
                PhoneRequest(
                    countryCode = countryCode,
                    phone = editedPhone,
                    deviceInfo = getDeviceInfo()
                )
            )
        },
    )
}

/**
 * Apart from its own phone field and the password-visibility toggle, it holds no state. Everything
 * it submits leaves through the two callbacks, so the defaults let it be drawn on its own.
 * passwordTextField comes from the caller so server errors can be shown on it.
 */
@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
fun SignInContent(
    countryCode: String = "",
    phone: String = "",
    isButtonLoading: Boolean = false,
    isResetLoading: Boolean = false,
    passwordTextField: FieldStates = rememberTextField(),
    onBackClick: () -> Unit = {},
    onSingInClick: (String) -> Unit = {},
    onResetPasswordClick: (String) -> Unit = {},
) {

    // The mask given here is overwritten in formContent, on every composition, by the mask for
    // countryCode.
    val phoneTextField = rememberTextField(
        mainText = TextFieldValue(phone),
        mask = "### ### ####"
    )

    // Plain remember rather than rememberSaveable, so the password goes back to hidden after the
    // screen is recreated.
    var isPasswordVisible by remember { mutableStateOf(false) }
    // Resolved up front so the validators, which run in the click handler, receive plain strings.
    val enterMobileNumberError = stringResource(TextKey.mobile_number_required)
    val invalidMobileNumberLengthError =
        stringResource(TextKey.mobile_number_length_is_incorrect)
    val enterYourPasswordError = stringResource(TextKey.enter_your_passcode)
    val passwordTooShort = stringResource(TextKey.password_must_be_at_least_6_characters)

    Scaffold(
        modifier = Modifier.fillMaxSize()
    ) { paddingValues ->
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {

            PatternFormLayout(
                topContent = {
                    AppBarWithCenteredIconContent(
                        title = stringResource(TextKey.sign_in),
                        icon = PhosphorIcons.Duotone.SignIn,
                        onBackClick = onBackClick
                    )
                },
                formContent = {
                    // Phone mask depends on the selected country
                    phoneTextField.mask.value = when (countryCode) {
                        "93" -> "## ### ####"
                        "98" -> "### ### ####"
                        "964" -> "### ### ####"
                        else -> ""
                    }
                    Column(
                        modifier = Modifier
                            .width(350.dp)
                            .padding(bottom = 10.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {

                        // Forces left-to-right order for the prefix row and phone field, so the
                        // flag and code stay to the left of the number even under a right-to-left
                        // layout.
                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                                    Row(
                                        modifier = Modifier.wrapContentSize(),
                                        horizontalArrangement = Arrangement.Center,
                                        verticalAlignment = Alignment.CenterVertically,
                                    ) {
                                        // Flag chosen from the same three codes as the mask; any
                                        // other code shows the Ir image.
                                        Image(
                                            imageVector = when (countryCode) {
                                                "93" -> Af
                                                "98" -> Ir
                                                "964" -> Iq
                                                else -> Ir
                                            }, contentDescription = null, modifier = Modifier
                                                .width(22.dp)
                                                .clip(RoundedCornerShape(3.dp))
                                        )
                                        Spacer(modifier = Modifier.width(5.dp))
                                        // The prefix text takes countryCode as its argument and
                                        // keeps left-to-right text direction.
                                        Text(
                                            text = (stringResource(
                                                TextKey.plus_value,
                                                countryCode
                                            )),
                                            color = MaterialTheme.colorScheme.onSurface,
                                            style = MaterialTheme.typography.bodyLarge.copy(
                                                textDirection = TextDirection.Ltr
                                            ),
                                            textAlign = TextAlign.Center
                                        )
                                        Spacer(modifier = Modifier.width(10.dp))
                                        // A 1 dp by 20 dp filled spacer, drawn as a vertical
                                        // divider between the prefix and the number.
                                        Spacer(
                                            modifier = Modifier
                                                .width(1.dp)
                                                .height(20.dp)
                                                .background(MaterialTheme.colorScheme.onSurface)
                                        )
                                        Spacer(modifier = Modifier.width(10.dp))
                                    }
                            // Fills the row width left after the prefix. The cap of 10 equals the
                            // digit count validatePhoneFormat requires for 98, 964 and other
                            // codes.
                            CustomTextField(
                                modifier = Modifier.weight(1f),
                                focusRequester = phoneTextField.focusRequester,
                                placeholder = stringResource(TextKey.mobile_number),
                                error = phoneTextField.error.value,
                                value = phoneTextField.textField.value,
                                keyboardType = KeyboardType.Phone,
                                maxLength = 10,
                                textDirection = TextDirection.Ltr,
                                onValueChange = { phoneTextField.textField.value = it },
                            )
                            }
                        }

                        Spacer(modifier = Modifier.height(15.dp))

                        // The eye icon flips isPasswordVisible, which switches between no
                        // transformation and PasswordVisualTransformation. The stored text is the
                        // same either way, and input is capped at 72 characters.
                        CustomTextField(
                            modifier = Modifier.fillMaxWidth(),
                            leadingIcon = PhosphorIcons.Duotone.Lock,
                            trailingIcon = if (isPasswordVisible) PhosphorIcons.Regular.EyeSlash else PhosphorIcons.Regular.Eye,
                            onTrailingIconClick = { isPasswordVisible = !isPasswordVisible },
                            focusRequester = passwordTextField.focusRequester,
                            error = passwordTextField.error.value,
                            placeholder = stringResource(TextKey.password),
                            value = passwordTextField.textField.value,
                            keyboardType = KeyboardType.Password,
                            visualTransformation = if (isPasswordVisible) VisualTransformation.None else PasswordVisualTransformation(),
                            maxLength = 72,
                            textDirection = TextDirection.Ltr,
                            onValueChange = { passwordTextField.textField.value = it },
                        )

                        Spacer(modifier = Modifier.height(15.dp))


                        // The three checks run left to right and stop at the first failure, so
                        // only that field gets an error and focus. For example, an empty phone
                        // never reaches the length or password check.
                        MyButton(
                            modifier = Modifier.fillMaxWidth(),
                            bodyModifier = Modifier.align(Alignment.CenterHorizontally),
                            text = stringResource(TextKey.log_in),
                            textColor = MaterialTheme.colorScheme.onPrimary,
                            isLoading = isButtonLoading,
                            colors = ButtonDefaults.buttonColors(
                                containerColor = MaterialTheme.colorScheme.primary,
                                disabledContainerColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.8f)
                            ),
                            onClick = {
                                if (validatePhone(phoneTextField, enterMobileNumberError) &&
                                    validatePhoneFormat(
                                        phoneTextField,
                                        countryCode,
                                        invalidMobileNumberLengthError
                                    ) &&
                                    validatePassword(
                                        passwordTextField,
                                        enterYourPasswordError,
                                        passwordTooShort
                                    )
                                ) {
                                    // Passes the value from getPhone, the same value whose length
                                    // was just checked.
                                    onSingInClick(getPhone(phoneTextField))
                                }
                            }
                        )
                        Spacer(modifier = Modifier.height(10.dp))
                        // The reset link runs none of the validators and sends whatever getPhone
                        // returns. While isResetLoading is true, a 15 dp spinner replaces its
                        // text.
                        TextButton(
                            onClick = { onResetPasswordClick(getPhone(phoneTextField)) },
                            modifier = Modifier.pointerHoverIcon(PointerIcon.Hand).align(Alignment.CenterHorizontally)
                        ) {
                            if (isResetLoading) {
                                CircularWavyProgressIndicator(
                                    modifier = Modifier.size(15.dp),
                                    stroke = rememberStroke(2.5.dp),
                                    trackStroke = rememberStroke(2.5.dp),
                                )
                            } else {
                                Text(
                                    text = stringResource(TextKey.forgot_your_password),
                                    color = MaterialTheme.colorScheme.primary,
                                    style = MaterialTheme.typography.bodyLarge,
                                )
                            }
                        }
                    }
                }
            )
        }
    }
}

/**
 * Checks only that the field's text is non-blank after trimming. On failure it sets the message,
 * focuses the field and returns false. On success it clears any earlier phone error and returns
 * true.
 */
private fun validatePhone(textFieldData: FieldStates, enterMobileNumberError: String) = when {
    textFieldData.textField.value.text.trim().isBlank() -> {
        textFieldData.error.value = enterMobileNumberError
        textFieldData.focusRequester.requestFocus()
        false
    }

    else -> {
        textFieldData.error.value = ""
        true
    }
}

/**
 * Compares the length of getPhone's result with a count for each country code: 9 for 93, and 10
 * for 98, 964 and any other code. These match the number of # characters in the masks set in
 * formContent. For example, with 93 a 10-digit number fails, and the field gets
 * invalidMobileNumberLengthError and focus.
 */
private fun validatePhoneFormat(
    textFieldData: FieldStates,
    countryCode: String,
    invalidMobileNumberLengthError: String,
) =
    when (getPhone(textFieldData).length) {
        // Expected number of digits for the country code
        when (countryCode) {
            "93" -> 9
            "98" -> 10
            "964" -> 10
            else -> 10
        } -> {
            // A match also clears any message left on the phone field.
            textFieldData.error.value = ""
            true
        }

        else -> {
            textFieldData.error.value = invalidMobileNumberLengthError
            textFieldData.focusRequester.requestFocus()
            false
        }
    }

/**
 * Renders the full SignInScreen with code 98 and an empty number. Its view model, token manager
 * and navigation dependencies therefore come from the Koin defaults and composition locals, not
 * from SignInContent's stubs.
 */
@Preview
@Composable
private fun Preview() {
    AinoTheme {
        SignInScreen(
            countryCode = "98",
            phone = "",
        )
    }
}

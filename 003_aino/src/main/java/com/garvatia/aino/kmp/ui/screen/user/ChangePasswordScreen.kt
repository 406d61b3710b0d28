/*
 * Builds the change-password screen: a stateful entry point connects UserViewModel results to a
 * stateless form, and a forgot-password path starts a reset using the phone stored on the user's
 * profile. On entry the screen requests user information. Three DisposableEffect blocks then watch
 * the user-information, change-password and reset-password states, and each acts once per result
 * object by setting its done flag. The form checks the current, new and repeated passwords locally
 * and only then calls back with the trimmed current and new passwords, which the screen sends as a
 * ChangePasswordRequest. The reset path needs a country code and phone resolved from the profile;
 * its success response is handed to ChangePasswordAction.
 */
package com.garvatia.aino.kmp.ui.screen.user

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularWavyProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Eye
import com.adamglin.phosphoricons.regular.EyeSlash
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import com.adamglin.phosphoricons.duotone.Lock
import com.adamglin.phosphoricons.duotone.Password
import com.garvatia.aino.data.model.ChangePasswordRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.PhoneRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.UserInformationResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.AppBarWithCenteredIconContent
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.MyButton
import com.garvatia.aino.kmp.ui.component.PatternFormLayout
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.component.validateNewPassword
import com.garvatia.aino.kmp.ui.component.validateRepeatNewPassword
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.utils.rememberStroke
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.UserViewModel
import com.garvatia.aino.platform.getDeviceInfo
import com.garvatia.aino.utils.TokenManager
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * Prefixes tried in list order by resolveResetPhoneContext when the profile has no separate
 * country code; the first prefix the full phone starts with wins, so reordering the list can
 * change which code is picked.
 */
private val knownResetCountryCodes = listOf("964", "98", "93")

//region ChangePasswordScreen
@Composable
fun ChangePasswordScreen(
    mainNavController: NavHostController = LocalMainNavController.current,
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    tokenManager: TokenManager = koinInject(),
    viewModel: UserViewModel = koinViewModel(),
) {
    // Reading the .value of each state here subscribes the composition to it, so every new State
    // object from the view model recomposes the screen and restarts the matching effect below.
    val changePasswordData = viewModel.changePasswordData.value
    val resetPasswordData = viewModel.resetPasswordData.value
    val userInformationData = viewModel.userInformationData.value

    // Created here rather than inside ChangePasswordContent so the screen can put a server-side
    // error on the current password field and move focus to it.
    val currentPasswordTextField = rememberTextField()

    // The loading flags are saveable, so a spinner already showing survives recreation until a
    // Success or Error result clears it.
    val isButtonLoading = rememberSaveable { mutableStateOf(false) }
    val isResetLoading = rememberSaveable { mutableStateOf(false) }
    // Both start empty and are only filled once user information arrives and resolves. While they
    // are blank, the forgot-password link shows an error snackbar instead of sending a request.
    val resetCountryCode = rememberSaveable { mutableStateOf("") }
    val resetPhone = rememberSaveable { mutableStateOf("") }

    // Scope tied to this composition; ChangePasswordAction runs in it, so it is cancelled if the
    // screen leaves composition first.
    val authScope = rememberCoroutineScope()

    // Captured as plain strings during composition so the effect bodies and click lambdas below
    // can use them.
    val passwordChangeSuccessString = stringResource(TextKey.password_changed_successfully)
    val incorrectCurrentPasswordString = stringResource(TextKey.current_password_is_incorrect)
    val invalidReceivedDataString = stringResource(TextKey.received_data_is_not_valid_please_try_again)

    // Keyed on Unit, so user information is requested once each time the screen enters
    // composition, not on every recomposition.
    LaunchedEffect(Unit) {
        viewModel.getUserInformation()
    }

    // Error handling for the results goes through the root navigation and the shared snackbar host
    val helper = koinInject<ScreenHelper>()
    val rootNavController = LocalRootNavController.current
    val localSnackBar = LocalSnackBarHostState.current

    // Only an Error state yields a value; an error that is not an ErrorThrowable becomes an
    // ErrorResponse with status UnKnown, so handleErrorResponse always gets a response to act on.
    val userInfoError = (userInformationData as? State.Error)?.let {
        (it.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    }
    // Empty when there is no error. It is also an effect key, so a changed message restarts the
    // effect, but the done flag stops the error from being handled twice.
    val userInfoErrorMessage = userInfoError?.let { it.errorMessage() } ?: ""
    DisposableEffect(userInformationData, userInfoErrorMessage) {
        when (userInformationData) {
            is State.Success -> {
                // done lives on the State object, so the profile is parsed only once per result
                // even though the effect restarts whenever its keys change.
                if (!userInformationData.done) {
                    // If resolution returns null, both reset fields keep their previous values,
                    // which start as empty strings.
                    userInformationData.data?.resolveResetPhoneContext()?.let { (countryCode, phone) ->
                        resetCountryCode.value = countryCode
                        resetPhone.value = phone
                    }
                    userInformationData.done = true
                }
            }

            is State.Error -> {
                // The error is passed to the shared handler once, and the result is then marked
                // handled.
                if (!userInformationData.done) {
                    userInfoError?.handleErrorResponse(
                        helper,
                        rootNavController,
                        localSnackBar,
                        userInfoErrorMessage,
                    )
                    userInformationData.done = true
                }
            }

            is State.Loading -> {}
            is State.Empty -> {}
        }
        // Nothing to release; the effects are used only to react to key changes.
        onDispose {}
    }

    val changePasswordError = (changePasswordData as? State.Error)?.let {
        (it.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    }
    val changePasswordErrorMessage = changePasswordError?.let { it.errorMessage() } ?: ""
    DisposableEffect(changePasswordData, changePasswordErrorMessage) {
        when (changePasswordData) {
            is State.Success -> {
                // Order on success: clear the spinner, show the success snackbar, then leave the
                // screen with navigateUp, and mark the result handled so a later recomposition
                // does not pop a second screen.
                if (!changePasswordData.done) {
                    isButtonLoading.value = false
                    mySnackBar.showSuccessSnackbar(
                        passwordChangeSuccessString,
                        duration = StackedSnackbarDuration.Short,
                    )
                    mainNavController.navigateUp()
                    changePasswordData.done = true
                }
            }

            is State.Error -> {
                if (!changePasswordData.done) {
                    // Generic handling (navigation or snackbar) runs first, then the
                    // field-specific check below.
                    changePasswordError?.handleErrorResponse(
                        helper,
                        rootNavController,
                        localSnackBar,
                        changePasswordErrorMessage,
                    )
                    isButtonLoading.value = false

                    val errorResponse = changePasswordError ?: ErrorResponse(StatusResponse.UnKnown)
                    // A UserNotFound status from the change-password call is shown as a wrong
                    // current password: the message goes on that field and focus moves there so
                    // the user can retype it.
                    if (errorResponse.status == StatusResponse.UserNotFound) {
                        currentPasswordTextField.error.value = incorrectCurrentPasswordString
                        currentPasswordTextField.focusRequester.requestFocus()
                    }
                    changePasswordData.done = true
                }
            }

            is State.Loading -> {
                // The submit button shows loading from the Loading state onward, and the Success
                // and Error branches turn it off. No done check is needed, because setting true
                // again has no further effect.
                isButtonLoading.value = true
            }

            is State.Empty -> {}
        }
        onDispose {}
    }

    val resetError = (resetPasswordData as? State.Error)?.let {
        (it.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    }
    val resetErrorMessage = resetError?.let { it.errorMessage() } ?: ""
    DisposableEffect(resetPasswordData, resetErrorMessage) {
        when (resetPasswordData) {
            is State.Success -> {
                if (!resetPasswordData.done) {
                    isResetLoading.value = false
                    // The phone parts are read into locals before launch, so the coroutine uses
                    // the values current at success time even if the saveable states change later.
                    val responseData = resetPasswordData.data!!
                    val countryCode = resetCountryCode.value
                    val phoneNumber = resetPhone.value
                    authScope.launch {
                        // ChangePasswordAction receives the coroutine's own scope through
                        // invoke(this), along with the token manager, the phone used for the reset
                        // and the reset response.
                        ChangePasswordAction(
                            tokenManager = tokenManager,
                            countryCode = countryCode,
                            phone = phoneNumber,
                            data = responseData,
                            mainNavController = mainNavController,
                        ).invoke(this)
                    }
                    // Marked right after the coroutine is launched, not when it finishes, so a
                    // recomposition while the action runs cannot launch it a second time.
                    resetPasswordData.done = true
                }
            }

            is State.Error -> {
                if (!resetPasswordData.done) {
                    resetError?.handleErrorResponse(
                        helper,
                        rootNavController,
                        localSnackBar,
                        resetErrorMessage,
                    )
                    isResetLoading.value = false
                    resetPasswordData.done = true
                }
            }

            is State.Loading -> {
                // The link swaps its label for a spinner while the reset request is in flight.
                isResetLoading.value = true
            }

            is State.Empty -> {}
        }
        onDispose {}
    }

    // The screen keeps the requests and navigation, while ChangePasswordContent keeps the input
    // state and validation and reports back only through these callbacks.
    ChangePasswordContent(
        isButtonLoading = isButtonLoading.value,
        isResetLoading = isResetLoading.value,
        currentPasswordTextField = currentPasswordTextField,
        onBackClick = {
            mainNavController.navigateUp()
        },
        onForgotPasswordClick = {
            val countryCode = resetCountryCode.value
            val phoneNumber = resetPhone.value
            if (countryCode.isNotBlank() && phoneNumber.isNotBlank()) {
                // Sent only when both resolved parts are non-blank. For example, if user
                // information is still loading or failed, both are empty and the else branch shows
                // the long error snackbar instead.
                viewModel.resetPassword(
                    PhoneRequest(
                        countryCode = countryCode,
                        phone = phoneNumber,
                        deviceInfo = getDeviceInfo(),
                    ),
                )
            } else {
                mySnackBar.showErrorSnackbar(invalidReceivedDataString, duration = StackedSnackbarDuration.Long)
            }
        },
        onResetPasswordClick = { currentPassword, password ->
            viewModel.changePassword(
                ChangePasswordRequest(
                    oldPassword = currentPassword,
                    newPassword = password,
                ),
            )
        },
    )
}
//endregion ChangePasswordScreen

//region Preview
@Preview
@Composable
private fun Preview() {
    // Rendered with every parameter left at its default, so the preview shows the idle form with
    // no-op callbacks.
    AinoTheme {
        ChangePasswordContent()
    }
}
//endregion Preview

//region ChangePasswordContent
@Suppress("DEPRECATION")
@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
fun ChangePasswordContent(
    isButtonLoading: Boolean = false,
    isResetLoading: Boolean = false,
    currentPasswordTextField: FieldStates = rememberTextField(),
    onBackClick: () -> Unit = {},
    onForgotPasswordClick: () -> Unit = {},
    onResetPasswordClick: (String, String) -> Unit = { _, _ -> },
) {
    // The visibility toggles for the current and repeated passwords are saveable, but the
    // new-password toggle uses plain remember and goes back to hidden when the composition is
    // recreated.
    val isCurrentPasswordVisible = rememberSaveable { mutableStateOf(false) }

    // The new and repeated password fields are owned here, so only their trimmed contents leave
    // this function through onResetPasswordClick; the repeated value itself is never sent.
    val passwordTextField = rememberTextField()
    val isPasswordVisible = remember { mutableStateOf(false) }

    val repeatPasswordTextField = rememberTextField()
    val isRepeatPasswordVisible = rememberSaveable { mutableStateOf(false) }

    // Validation messages are resolved during composition because the submit lambda that uses them
    // runs outside it.
    val enterCurrentPasswordString = stringResource(TextKey.enter_current_password)
    val currentPasswordTooShortString = stringResource(TextKey.current_password_must_be_at_least_6_characters)
    val enterNewPasswordString = stringResource(TextKey.enter_new_password)
    val newPasswordTooShortString = stringResource(TextKey.new_password_must_be_at_least_6_characters)
    val newPasswordMismatchString = stringResource(TextKey.new_password_and_repeated_password_do_not_match)

    Scaffold(
        modifier = Modifier.fillMaxSize(),
    ) { innerPadding ->

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            PatternFormLayout(
                topContent = {
                    AppBarWithCenteredIconContent(
                        title = stringResource(TextKey.change_password),
                        icon = PhosphorIcons.Duotone.Password,
                        onBackClick = onBackClick,
                    )
                },
                formContent = {
                    Column(
                        modifier = Modifier
                            .width(350.dp)
                            .padding(bottom = 10.dp),
                    ) {

                        // Value, error text and focus all come from the FieldStates passed in by
                        // the screen, so both validation and server errors show up here.
                        CustomTextField(
                            modifier = Modifier.fillMaxWidth(),
                            leadingIcon = PhosphorIcons.Duotone.Lock,
                            value = currentPasswordTextField.textField.value,
                            onValueChange = {
                                currentPasswordTextField.textField.value = it
                            },
                            placeholder = stringResource(TextKey.current_password),
                            maxLength = 72,
                            focusRequester = currentPasswordTextField.focusRequester,
                            keyboardType = KeyboardType.Password,
                            imeAction = ImeAction.Next,
                            visualTransformation = if (isCurrentPasswordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
                            trailingIcon = if (isCurrentPasswordVisible.value) PhosphorIcons.Regular.EyeSlash else PhosphorIcons.Regular.Eye,
                            onTrailingIconClick = {
                                isCurrentPasswordVisible.value = !isCurrentPasswordVisible.value
                            },
                            error = currentPasswordTextField.error.value,
                            textDirection = TextDirection.Ltr,
                        )

                        Spacer(modifier = Modifier.height(6.dp))

                        // Calls onForgotPasswordClick directly; whether a request is sent depends
                        // on the checks in the screen's callback.
                        TextButton(
                            onClick = { onForgotPasswordClick() },
                            modifier = Modifier
                                .pointerHoverIcon(PointerIcon.Hand)
                                .align(Alignment.CenterHorizontally),
                        ) {
                            // Swaps the label for a small wavy progress indicator while
                            // isResetLoading is true.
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

                        Spacer(modifier = Modifier.height(15.dp))

                        CustomTextField(
                            modifier = Modifier.fillMaxWidth(),
                            leadingIcon = PhosphorIcons.Duotone.Lock,
                            value = passwordTextField.textField.value,
                            onValueChange = {
                                passwordTextField.textField.value = it
                            },
                            placeholder = stringResource(TextKey.new_password),
                            maxLength = 72,
                            visualTransformation = if (isPasswordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
                            trailingIcon = if (isPasswordVisible.value) PhosphorIcons.Regular.EyeSlash else PhosphorIcons.Regular.Eye,
                            onTrailingIconClick = {
                                isPasswordVisible.value = !isPasswordVisible.value
                            },
                            focusRequester = passwordTextField.focusRequester,
                            keyboardType = KeyboardType.Password,
                            imeAction = ImeAction.Next,
                            error = passwordTextField.error.value,
                            textDirection = TextDirection.Ltr,
                        )
                        // Fed the raw, untrimmed text of the new password field, so it updates on
                        // every keystroke.
                        PasswordStrengthSection(
                            password = passwordTextField.textField.value.text,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(start = 15.dp, end = 15.dp, top = 8.dp),
                        )

                        Spacer(modifier = Modifier.height(15.dp))
                        // No imeAction is set here, unlike the two fields above, so this last
                        // field uses the CustomTextField default.
                        CustomTextField(
                            modifier = Modifier.fillMaxWidth(),
                            leadingIcon = PhosphorIcons.Duotone.Lock,
                            value = repeatPasswordTextField.textField.value,
                            onValueChange = {
                                repeatPasswordTextField.textField.value = it
                            },
                            placeholder = stringResource(TextKey.repeat_password),
                            maxLength = 72,
                            focusRequester = repeatPasswordTextField.focusRequester,
                            keyboardType = KeyboardType.Password,
                            visualTransformation = if (isRepeatPasswordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
                            trailingIcon = if (isRepeatPasswordVisible.value) PhosphorIcons.Regular.EyeSlash else PhosphorIcons.Regular.Eye,
                            onTrailingIconClick = {
                                isRepeatPasswordVisible.value = !isRepeatPasswordVisible.value
                            },
                            error = repeatPasswordTextField.error.value,
                            textDirection = TextDirection.Ltr,
                        )

                        Spacer(modifier = Modifier.height(15.dp))

                        // The validators chain with &&, so they stop at the first failing field:
                        // it gets its error and focus, while later fields are not re-checked and
                        // keep whatever error they showed before.
                        MyButton(
                            modifier = Modifier.fillMaxWidth(),
                            bodyModifier = Modifier.align(Alignment.CenterHorizontally),
                            text = stringResource(TextKey.submit),
                            isLoading = isButtonLoading,
                            colors = ButtonDefaults.buttonColors(
                                containerColor = MaterialTheme.colorScheme.primary,
                                disabledContainerColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.8f),
                            ),
                            onClick = {
                                if (validateCurrentPassword(
                                        currentPasswordTextField,
                                        enterCurrentPasswordString,
                                        currentPasswordTooShortString,
                                    ) &&
                                    validateNewPassword(passwordTextField, enterNewPasswordString, newPasswordTooShortString) &&
                                    validateRepeatNewPassword(repeatPasswordTextField, passwordTextField, newPasswordMismatchString)
                                ) {
                                    // Current and new passwords are trimmed before sending,
                                    // matching the trimmed lengths the validators checked.
                                    onResetPasswordClick(
                                        currentPasswordTextField.textField.value.text.trim(),
                                        passwordTextField.textField.value.text.trim(),
                                    )
                                }
                            },
                            textColor = MaterialTheme.colorScheme.onPrimary,
                        )
                    }
                },
            )
        }
    }
}
//endregion ChangePasswordContent

//region validateCurrentPassword
private fun validateCurrentPassword(
    textFieldData: FieldStates,
    enterCurrentPasswordMessage: String,
    currentPasswordTooShortMessage: String,
): Boolean {
    // Checks run in order and only the first matching branch applies, so a blank field always
    // reports the blank message, never the too-short one.
    return when {
        // Blank after trimming covers both an empty field and one with only whitespace.
        textFieldData.textField.value.text.trim().isBlank() -> {
            textFieldData.error.value = enterCurrentPasswordMessage
            textFieldData.focusRequester.requestFocus()
            false
        }

        // Length is counted after trimming: for example "  abc  " trims to "abc", length 3, which
        // is below 6 and fails even though the raw text has 7 characters.
        textFieldData.textField.value.text.trim().length < 6 -> {
            textFieldData.error.value = currentPasswordTooShortMessage
            textFieldData.focusRequester.requestFocus()
            false
        }

        else -> {
            // Passing clears any earlier message, including one set by the server's UserNotFound
            // handling.
            textFieldData.error.value = ""
            true
        }
    }
}
//endregion validateCurrentPassword

// Splits the user's stored phone into country code and local number, guessing the code from known prefixes when missing
private fun UserInformationResponse.resolveResetPhoneContext(): Pair<String, String>? {
    // A leading plus sign is removed from both sources so they can be compared as plain digit
    // strings.
    val fullPhone = phone.trim().removePrefix("+")
    val countryCodeCandidate = countryCode.trim().removePrefix("+")
    // An explicit country code always takes priority. Only when it is blank is the code guessed
    // from knownResetCountryCodes, and it stays empty if no prefix matches.
    val resolvedCountryCode = countryCodeCandidate.ifBlank {
        knownResetCountryCodes.firstOrNull { fullPhone.startsWith(it) }.orEmpty()
    }
    // Example: phone "+989121234567", with blank countryCode and phoneNumber, gives fullPhone
    // "989121234567". "964" does not match, "98" does, so the local part is "9121234567". If the
    // code did not prefix the phone, removePrefix would leave the full phone unchanged.
    val resolvedPhoneNumber = phoneNumber.trim().ifBlank {
        fullPhone.removePrefix(resolvedCountryCode)
    }

    // Returns null unless both parts are non-blank. That covers an unmatched guess, where the code
    // is empty, and a phone that is just the code, where the local part is empty.
    return if (resolvedCountryCode.isNotBlank() && resolvedPhoneNumber.isNotBlank()) {
        resolvedCountryCode to resolvedPhoneNumber
    } else {
        null
    }
}

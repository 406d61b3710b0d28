/*
 * Implements the reset-password screen by joining a user view model's change-reset-password state
 * to a stateless form. Submitting the form sends the trimmed new password through
 * viewModel.changeResetPassword. The state that comes back is read during composition and sent
 * through a keyed DisposableEffect. A per-state done flag makes each Success or Error act only
 * once. Success launches finishPasswordReset in a composition-scoped coroutine, Error goes to the
 * shared handleErrorResponse, and the back arrow launches restoreSessionOnBack.
 */
package com.garvatia.aino.kmp.ui.screen.user

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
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
import com.garvatia.aino.data.model.ApiTokenResponse
import com.garvatia.aino.data.model.ChangeResetPasswordRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.AppBarWithCenteredIconContent
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.MyButton
import com.garvatia.aino.kmp.ui.component.PatternFormLayout
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.component.validateNewPassword
import com.garvatia.aino.kmp.ui.component.validateRepeatNewPassword
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.UserViewModel
import com.garvatia.aino.utils.TokenManager
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * Stateful entry point: every dependency has a default taken from composition locals or Koin
 * injection, so callers usually pass only restoreAuthenticatedSessionOnBack.
 */
@Suppress("unused")
@Composable
fun ResetPasswordScreen(
    restoreAuthenticatedSessionOnBack: Boolean = false,
    mainNavController: NavHostController = LocalMainNavController.current,
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    tokenManager: TokenManager = koinInject(),
    viewModel: UserViewModel = koinViewModel(),
) {
    val changeResetPasswordStateFlow by viewModel.changeResetPasswordData
    // Drives the submit button's spinner and survives configuration changes; handleState alone
    // sets or clears it.
    var isLoading by rememberSaveable { mutableStateOf(false) }
    // Coroutines launched here are cancelled when this screen leaves composition.
    val coroutineAuthScope = rememberCoroutineScope()
    // Resolved during composition because the success path runs inside a coroutine, where
    // stringResource cannot be called.
    val passwordChangeSuccessSnackbarTitle = stringResource(TextKey.password_changed_successfully)
    // The state is read once and shared by the error handling and the effect below
    val currentState = changeResetPasswordStateFlow
    // Whenever the state is Error this is non-null: if the cause is not an ErrorThrowable or
    // carries no response, it falls back to an UnKnown status.
    val errorResponse: ErrorResponse? = if (currentState is State.Error) {
        (currentState.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    // Outside an error state this is an empty string; it also serves as one of the effect's keys.
    val errorMessage = errorResponse?.let { it.errorMessage() } ?: ""
    val screenHelper: ScreenHelper = koinInject()
    val rootNavController = LocalRootNavController.current
    val localSnackBar = LocalSnackBarHostState.current

    // Local helper that maps each state to the loading flag; Empty leaves isLoading as it was.
    fun handleState(state: State<ApiTokenResponse>) {
        when(state){
            is State.Empty -> {}
            is State.Loading -> {
                isLoading = true
            }
            is State.Success -> {
                isLoading = false
                // Assumes a successful result always carries data.
                val data = state.data!!
                // Runs the post-reset steps in the screen's scope, so the effect itself returns at
                // once.
                coroutineAuthScope.launch {
                    finishPasswordReset(
                        tokenManager = tokenManager,
                        data = data,
                        mySnackBar = mySnackBar,
                        passwordChangeSuccessString = passwordChangeSuccessSnackbarTitle,
                        mainNavController = mainNavController
                    )
                }
            }
            is State.Error -> {
                isLoading = false
            }
        }
    }

    // Restarts whenever the state object or message changes. The done flag stops the same Success
    // or Error from acting twice, for example when the screen re-enters composition while the view
    // model still holds the old result.
    DisposableEffect(currentState, errorMessage) {
        currentState.let { state ->
            when(state){
                is State.Empty -> handleState(state)
                is State.Loading -> handleState(state)
                is State.Success -> {
                    // An already handled success is skipped, so the session is not finished a
                    // second time.
                    if (state.done) {
                        return@let
                    }
                    handleState(state)
                    // Marked only after handling, so the next run of the effect with this same
                    // state does nothing.
                    state.done = true
                }
                is State.Error -> {
                    // Skipping a handled error keeps the snackbar or navigation from repeating.
                    if (state.done) {
                        return@let
                    }
                    // The shared error handler gets the screen helper, the root navigation
                    // controller, the snackbar host and the mapped message. It runs before
                    // handleState clears the spinner.
                    errorResponse.handleErrorResponse(
                        screenHelper,
                        rootNavController,
                        localSnackBar,
                        errorMessage
                    )
                    handleState(state)
                    state.done = true
                }
            }
        }
        // Nothing to release; the effect is used only for its keyed side effects.
        onDispose { }
    }

    // Keyed so the same callback instance is reused until the scope, flag, token manager or
    // controller changes.
    val onBack = remember(
        coroutineAuthScope,
        restoreAuthenticatedSessionOnBack,
        tokenManager,
        mainNavController
    ) {
        {
            coroutineAuthScope.launch {
                restoreSessionOnBack(
                    restoreAuthenticatedSessionOnBack = restoreAuthenticatedSessionOnBack,
                    tokenManager = tokenManager,
                    mainNavController = mainNavController
                )
            }
            // launch returns a Job, so the explicit Unit gives the lambda the type () -> Unit.
            Unit
        }
    }
    // Rebuilt only when the view model changes.
    val onResetPassword = remember(viewModel) {
        { password: String ->
            viewModel.changeResetPassword(ChangeResetPasswordRequest(password))
            // Forces the lambda's type to (String) -> Unit whatever changeResetPassword returns.
            Unit
        }
    }

    // The content holds only the form state; loading and both actions come from this screen.
    ResetPasswordContent(
        isButtonLoading = isLoading,
        onBackClick = onBack,
        onResetPasswordClick = onResetPassword,
    )
}

/**
 * All parameters have defaults, so the preview can render it with no arguments.
 */
@Composable
fun ResetPasswordContent(
    isButtonLoading: Boolean = false,
    onBackClick: () -> Unit = {},
    onResetPasswordClick: (String) -> Unit = { _ -> },
) {
    val newPasswordTextField = rememberTextField()
    // Uses plain remember, so this toggle goes back to masked after a configuration change, while
    // the repeat field's toggle is saveable.
    var newPasswordVisibility by remember { mutableStateOf(false) }
    val repeatNewPasswordTextField = rememberTextField()
    var repeatNewPasswordVisibility by rememberSaveable { mutableStateOf(false) }
    // Messages are resolved here because the button's onClick is not composable.
    val emptyNewPasswordMessage = stringResource(TextKey.enter_new_password)
    val invalidNewPasswordMessage = stringResource(TextKey.new_password_must_be_at_least_6_characters)
    val repeatNewPasswordMismatchMessage = stringResource(
        TextKey.new_password_and_repeated_password_do_not_match
    )

    Scaffold(
        modifier = Modifier.fillMaxSize()
    ) { padding ->
        Box(
            modifier = Modifier.fillMaxSize()
        ) {
            // PatternFormLayout receives the app bar as topContent and the form column as
            // formContent.
            PatternFormLayout(
                topContent = {
                    AppBarWithCenteredIconContent(
                        //appBar title
                        title = stringResource(TextKey.change_password),
                        //centered icon
                        icon = PhosphorIcons.Duotone.Password,
                        //back arrow button
                        onBackClick = onBackClick
                    )
                },
                formContent = {
                Column(
                    modifier = Modifier
                        .width(350.dp)
                        .padding(bottom = 10.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Tapping the trailing icon switches between masked and plain text; EyeSlash
                    // shows while the password is visible, and ImeAction.Next moves focus on.
                    CustomTextField(
                        modifier = Modifier.fillMaxWidth(),
                        label = stringResource(TextKey.new_password),
                        value = newPasswordTextField.textField.value,
                        onValueChange = { newPasswordTextField.textField.value = it },
                        leadingIcon = PhosphorIcons.Duotone.Lock,
                        error = newPasswordTextField.error.value,
                        keyboardType = KeyboardType.Password,
                        visualTransformation = if (newPasswordVisibility) VisualTransformation.None else PasswordVisualTransformation(),
                        trailingIcon = if (newPasswordVisibility) PhosphorIcons.Regular.EyeSlash else PhosphorIcons.Regular.Eye,
                        onTrailingIconClick = { newPasswordVisibility = !newPasswordVisibility },
                        focusRequester = newPasswordTextField.focusRequester,
                        imeAction = ImeAction.Next,
                        textDirection = TextDirection.Ltr
                    )

                    // Recomputed from the current new-password text on every edit.
                    PasswordStrengthSection(
                        password = newPasswordTextField.textField.value.text,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 15.dp, top = 8.dp, end = 15.dp)
                    )

                    Spacer(Modifier.height(15.dp))

                    // Passes no imeAction, so CustomTextField's default applies.
                    CustomTextField(
                        modifier = Modifier.fillMaxWidth(),
                        label = stringResource(TextKey.repeat_password),
                        value = repeatNewPasswordTextField.textField.value,
                        onValueChange = { repeatNewPasswordTextField.textField.value = it },
                        leadingIcon = PhosphorIcons.Duotone.Lock,
                        error = repeatNewPasswordTextField.error.value,
                        keyboardType = KeyboardType.Password,
                        visualTransformation = if (repeatNewPasswordVisibility) VisualTransformation.None else PasswordVisualTransformation(),
                        trailingIcon = if (repeatNewPasswordVisibility) PhosphorIcons.Regular.EyeSlash else PhosphorIcons.Regular.Eye,
                        onTrailingIconClick = { repeatNewPasswordVisibility = !repeatNewPasswordVisibility },
                        focusRequester = repeatNewPasswordTextField.focusRequester,
                        textDirection = TextDirection.Ltr
                    )

                    Spacer(Modifier.height(15.dp))

                    // While isButtonLoading is true the button shows its loading state. The value
                    // sent is trimmed, so "  abc123 " is submitted as "abc123".
                    MyButton(
                        Modifier.fillMaxWidth(),
                        Modifier.align(Alignment.CenterHorizontally),
                        stringResource(TextKey.submit),
                        MaterialTheme.colorScheme.onPrimary,
                        isLoading = isButtonLoading,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.primary,
                            disabledContainerColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.8f)
                        ),
                        onClick = {
                            if (!validateNewPassword(
                                    newPasswordTextField,
                                    emptyNewPasswordMessage,
                                    invalidNewPasswordMessage
                                )
                            ) {
                                // Validation stops at the first failure; the new password is
                                // checked first, so a mismatch is never reported while it is
                                // invalid.
                                return@MyButton
                            }
                            if (!validateRepeatNewPassword(
                                    repeatNewPasswordTextField,
                                    newPasswordTextField,
                                    repeatNewPasswordMismatchMessage
                                )
                            ) {
                                // Submission happens only when both fields pass, so the callback
                                // never gets a password that failed these checks.
                                return@MyButton
                            }

                            onResetPasswordClick(newPasswordTextField.textField.value.text.trim())
                        }
                    )
                }
                }
            )
        }
    }
}

/**
 * Renders the content with its defaults: not loading and with no-op callbacks.
 */
@Composable
@Preview
private fun Preview() {
    AinoTheme {
        ResetPasswordContent()
    }
}

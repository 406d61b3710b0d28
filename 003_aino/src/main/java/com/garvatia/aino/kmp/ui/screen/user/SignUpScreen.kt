/*
 * Builds the sign-up screen. SignUpScreen connects a UserViewModel, a token manager, the
 * navigation controller and the snackbar host to SignUpContent, a form that keeps its own field
 * state and reports the trimmed names and password through onSingUpClick. The screen turns that
 * callback into a SignUpRequest for viewModel.signUp, then reacts to the view model's signUpData:
 * Loading shows the button spinner, Success passes the response to completeSignUp inside a
 * coroutine, and two error statuses navigate back. PasswordStrengthSection recomputes a three-rule
 * strength meter from the password text on each recomposition, and the validators stop submission
 * at the first field that fails.
 */
package com.garvatia.aino.kmp.ui.screen.user

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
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
import com.adamglin.phosphoricons.duotone.CheckCircle
import com.adamglin.phosphoricons.duotone.Lock
import com.adamglin.phosphoricons.duotone.User
import com.adamglin.phosphoricons.duotone.UserPlus
import com.adamglin.phosphoricons.duotone.XCircle
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.SignUpRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.extentions.Result
import com.garvatia.aino.kmp.ui.component.AppBarWithCenteredIconContent
import com.garvatia.aino.kmp.ui.component.MyButton
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.PatternFormLayout
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.component.validatePassword
import com.garvatia.aino.kmp.ui.component.validateRepeatPassword
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.UserViewModel
import com.garvatia.aino.platform.platform
import com.garvatia.aino.utils.AppConfig
import com.garvatia.aino.utils.TokenManager
import com.garvatia.aino.utils.forPaymentPlatform

import kotlinx.coroutines.launch

import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * Each dependency has a default from Koin or a composition local, so a caller such as a test can
 * pass its own view model, token manager, navigation controller or snackbar host instead.
 */
@Composable
fun SignUpScreen(
    viewModel: UserViewModel = koinViewModel(),
    tokenManager: TokenManager = koinInject(),
    mainNavController: NavHostController = LocalMainNavController.current,
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
) {

    // The delegated read subscribes this composable to the view model's state, so each new
    // signUpData value recomposes the screen and runs the Result block below again.
    val signUpData by viewModel.signUpData

    // rememberSaveable keeps the spinner flag across activity recreation, so a request still in
    // flight does not lose its loading indicator when the device rotates.
    val isButtonLoading = rememberSaveable { mutableStateOf(false) }
    // This scope belongs to the composition, so a completeSignUp call still running is cancelled
    // when this screen leaves composition.
    val authScope = rememberCoroutineScope()
    // The message is resolved here during composition and captured as a plain String, because the
    // coroutine launched below runs outside composition.
    val registrationSuccessMessage = stringResource(TextKey.sign_up_completed)

    // This block runs as part of composition, on every recomposition, and picks a branch from the
    // current State; Empty leaves the button flag unchanged.
    signUpData.Result { state ->
        when (state) {
            is State.Empty -> {}
            is State.Loading -> isButtonLoading.value = true
            is State.Success -> {
                isButtonLoading.value = false
                // A Success state must carry data; if data is null, the !! throws a
                // NullPointerException before any coroutine starts.
                val data = state.data!!
                // completeSignUp receives the response, the snackbar host, the localized success
                // text and the navigation controller. It runs in authScope, so this composable
                // does not block while it works.
                authScope.launch {
                    completeSignUp(
                        tokenManager = tokenManager,
                        data = data,
                        mySnackBar = mySnackBar,
                        registrationSuccessString = registrationSuccessMessage,
                        mainNavController = mainNavController
                    )
                }
            }
            is State.Error -> {
                // The spinner is cleared for every error, so the button can be pressed again even
                // when the screen stays open.
                isButtonLoading.value = false
                // An error that is not an ErrorThrowable carries no status, so the screen stays.
                val errorResponse = (state.error as? ErrorThrowable)?.errorResponse
                // The account already exists or still awaits verification: leave this screen
                if (errorResponse?.status == StatusResponse.SignUpDone || errorResponse?.status == StatusResponse.CodeNotVerified)
                    mainNavController.navigateUp()
            }
        }
    }

    // Only this callback builds the request: it copies the three form values into SignUpRequest
    // and derives the platform field from AppConfig.GATEWAY and the current platform before
    // calling viewModel.signUp.
    SignUpContent(
        isButtonLoading = isButtonLoading.value,
        onBackClick = {
            mainNavController.navigateUp()
        },
        onSingUpClick = { name, lastName, password ->
            val signUpRequest = SignUpRequest(
                firstName = name,
                lastName = lastName,
                password = password,
                referralCode = "",
                platform = AppConfig.GATEWAY.forPaymentPlatform(platform)
            )
            viewModel.signUp(signUpRequest)
        }
    )
}

/**
 * SignUpContent knows nothing about the network. It only shows isButtonLoading and calls
 * onSingUpClick after local validation passes, so the Preview below can render it with its
 * defaults.
 */
@Composable
fun SignUpContent(
    isButtonLoading: Boolean = false,
    onBackClick: () -> Unit = {},
    onSingUpClick: (name: String, lastName: String, password: String) -> Unit = { _: String, _: String, _: String -> },
) {
    // Each rememberTextField holder groups a field's text value, error text and FocusRequester.
    // The validators read and write all three, and the matching CustomTextField below renders
    // them.
    val firstName = rememberTextField()
    val lastName = rememberTextField()

    val password = rememberTextField()
    // Plain remember is used here, so password visibility resets to hidden when the activity is
    // recreated. The repeat field uses rememberSaveable, so its toggle keeps its value.
    val showPassword = remember { mutableStateOf(false) }

    val repeatPassword = rememberTextField()
    val showRepeatPassword = rememberSaveable { mutableStateOf(false) }

    // All validation messages are resolved once per composition and captured by the button's
    // onClick, which runs outside composition.
    val enterYourName = stringResource(TextKey.first_name_required)
    val enterYourLastName = stringResource(TextKey.last_name_required)
    val enterYourUserPassword = stringResource(TextKey.enter_your_passcode)
    val passwordMinimumError = stringResource(TextKey.password_must_be_at_least_6_characters)
    val passwordNotMatchError = stringResource(TextKey.passcode_and_repeated_passcode_do_not_match)

    Scaffold(
        modifier = Modifier.fillMaxSize(),
    ) { innerPadding ->
        Box(modifier = Modifier.fillMaxSize()) {
            // The top slot holds the app bar with its back action, and the form slot holds a
            // column fixed at 350 dp wide.
            PatternFormLayout(
                topContent = {
                    AppBarWithCenteredIconContent(
                        title = stringResource(TextKey.subscription),
                        icon = PhosphorIcons.Duotone.UserPlus,
                        onBackClick = onBackClick,
                    )
                },
                formContent = {
                    Column(
                        modifier = Modifier
                            .width(350.dp)
                            .padding(bottom = 10.dp)
                    ) {
                        // The name fields accept at most 100 characters. ImeAction.Next lets the
                        // keyboard move focus forward from each field.
                        CustomTextField(
                            modifier = Modifier.fillMaxWidth(),
                            leadingIcon = PhosphorIcons.Duotone.User,
                            focusRequester = firstName.focusRequester,
                            keyboardType = KeyboardType.Text,
                            imeAction = ImeAction.Next,
                            value = firstName.textField.value,
                            placeholder = stringResource(TextKey.first_name),
                            maxLength = 100,
                            error = firstName.error.value,
                            onClearClick = {
                                firstName.textField.value = firstName.textField.value.copy("")
                            },
                            onValueChange = { textField ->
                                firstName.textField.value = textField
                            }
                        )
                        Spacer(modifier = Modifier.height(15.dp))
                        CustomTextField(
                            modifier = Modifier.fillMaxWidth(),
                            leadingIcon = PhosphorIcons.Duotone.User,
                            focusRequester = lastName.focusRequester,
                            keyboardType = KeyboardType.Text,
                            imeAction = ImeAction.Next,
                            value = lastName.textField.value,
                            placeholder = stringResource(TextKey.last_name),
                            maxLength = 100,
                            error = lastName.error.value,
                            onClearClick = {
                                lastName.textField.value = lastName.textField.value.copy("")
                            },
                            onValueChange = { textField ->
                                lastName.textField.value = textField
                            }
                        )
                        Spacer(modifier = Modifier.height(15.dp))
                        // The password and repeat fields cap input at 72 characters and force
                        // left-to-right text, so the characters keep a stable order in
                        // right-to-left locales. The trailing eye icon flips the visibility flag,
                        // which switches the field between masked and plain text.
                        CustomTextField(
                            modifier = Modifier.fillMaxWidth(),
                            leadingIcon = PhosphorIcons.Duotone.Lock,
                            focusRequester = password.focusRequester,
                            keyboardType = KeyboardType.Password,
                            imeAction = ImeAction.Next,
                            value = password.textField.value,
                            placeholder = stringResource(TextKey.password),
                            maxLength = 72,
                            visualTransformation = if (showPassword.value) VisualTransformation.None else PasswordVisualTransformation(),
                            trailingIcon = if (showPassword.value) PhosphorIcons.Regular.EyeSlash else PhosphorIcons.Regular.Eye,
                            error = password.error.value,
                            textDirection = TextDirection.Ltr,
                            onValueChange = { textField ->
                                password.textField.value = textField
                            },
                            onTrailingIconClick = {
                                showPassword.value = !showPassword.value
                            }
                        )
                        // The meter reads the raw, untrimmed text, so it updates on every
                        // keystroke independently of the validation that runs on submit.
                        PasswordStrengthSection(
                            password = password.textField.value.text,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(start = 15.dp, top = 8.dp, end = 15.dp)
                        )
                        Spacer(modifier = Modifier.height(15.dp))
                        CustomTextField(
                            modifier = Modifier.fillMaxWidth(),
                            leadingIcon = PhosphorIcons.Duotone.Lock,
                            focusRequester = repeatPassword.focusRequester,
                            keyboardType = KeyboardType.Password,
                            value = repeatPassword.textField.value,
                            placeholder = stringResource(TextKey.repeat_password),
                            maxLength = 72,
                            visualTransformation = if (showRepeatPassword.value) VisualTransformation.None else PasswordVisualTransformation(),
                            trailingIcon = if (showRepeatPassword.value) PhosphorIcons.Regular.EyeSlash else PhosphorIcons.Regular.Eye,
                            error = repeatPassword.error.value,
                            textDirection = TextDirection.Ltr,
                            onValueChange = { textField ->
                                repeatPassword.textField.value = textField
                            },
                            onTrailingIconClick = {
                                showRepeatPassword.value = !showRepeatPassword.value
                            }
                        )
                        Spacer(modifier = Modifier.height(15.dp))
                        // onClick checks the fields in screen order and returns at the first
                        // failure, so only that field gets a fresh error. Fields after it keep
                        // whatever error text they showed before this press.
                        MyButton(
                            modifier = Modifier.fillMaxWidth(),
                            bodyModifier = Modifier.align(Alignment.CenterHorizontally),
                            text = stringResource(TextKey.subscription),
                            textColor = MaterialTheme.colorScheme.onPrimary,
                            isLoading = isButtonLoading,
                            colors = ButtonDefaults.buttonColors(
                                containerColor = MaterialTheme.colorScheme.primary,
                                disabledContainerColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.8f)
                            ),
                            onClick = {
                                if (!validateFirstName(firstName, enterYourName)) return@MyButton
                                if (!validateLastName(lastName, enterYourLastName)) return@MyButton
                                if (!validatePassword(
                                        password,
                                        enterYourUserPassword,
                                        passwordMinimumError
                                    )
                                ) return@MyButton
                                if (!validateRepeatPassword(
                                        repeatPassword,
                                        password,
                                        passwordNotMatchError
                                    )
                                ) return@MyButton
                                onSingUpClick(
                                    firstName.textField.value.text.trim(),
                                    lastName.textField.value.text.trim(),
                                    password.textField.value.text.trim()
                                )
                            },
                        )
                    }
                },
            )
        }
    }
}

/**
 * Shows three password rules with pass or fail icons, plus a progress bar and label coloured by
 * how many rules pass. It is recomputed from the password string on each recomposition.
 */
@Composable
fun PasswordStrengthSection(
    password: String,
    modifier: Modifier = Modifier
) {
    // isLetter and isDigit are Unicode-aware, so letters and digits from any script count toward
    // the combination rule.
    val minLengthRequirement = password.length >= 8
    val hasLetter = password.any { it.isLetter() }
    val hasDigit = password.any { it.isDigit() }
    val combinationRequirement = hasLetter && hasDigit
    // Any character that is neither a letter nor a digit passes this rule, spaces included: "abc
    // 1234" satisfies all three checks.
    val specialCharRequirement = password.any { !it.isLetterOrDigit() }

    val requirementItems = listOf(
        PasswordRequirement(
            text = stringResource(TextKey.characters_maximum_20),
            satisfied = minLengthRequirement
        ),
        PasswordRequirement(
            text = stringResource(TextKey.at_least_one_letter_and_one_number),
            satisfied = combinationRequirement
        ),
        PasswordRequirement(
            text = stringResource(TextKey.at_least_one_special_character_example_and),
            satisfied = specialCharRequirement
        )
    )

    // strengthCount ranges from 0 to 3. For "abc12345" the length and combination rules pass and
    // the special-character rule fails, giving 2 and a progress of 2/3, about 0.67.
    val strengthCount = requirementItems.count { it.satisfied }
    val strengthProgress = strengthCount.toFloat() / requirementItems.size
    // animateFloatAsState moves the bar smoothly to each new target instead of jumping; the label
    // only names the animation for tooling.
    val animatedProgress by animateFloatAsState(
        targetValue = strengthProgress,
        label = "passwordStrength"
    )
    // A count of 0 or 1 reads weak, 2 reads medium and 3 reads strong. An empty password therefore
    // shows weak with an empty bar.
    val strengthLabelText = stringResource(
        when (strengthCount) {
            0, 1 -> TextKey.weak
            2 -> TextKey.medium
            else -> TextKey.strong
        }
    )

    // The colour uses the same thresholds as the label, so the bar and the strength text always
    // match: rosewood, then orange, then green.
    val strengthColor = when (strengthCount) {
        0, 1 -> LocalColorScheme.current.rosewood
        2 -> LocalColorScheme.current.orange
        else -> LocalColorScheme.current.green
    }

    val passwordMustText = stringResource(TextKey.password_must_meet_these_requirements)
    // The localized strength word is passed as the format argument of the password_strength_value
    // template.
    val strengthText = stringResource(TextKey.password_strength_value, strengthLabelText)

    Column(
        modifier = modifier
    ) {
        Text(
            text = passwordMustText,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyMedium
        )

        Spacer(modifier = Modifier.height(8.dp))

        // Each rule gets a green check or a rosewood cross, and unmet rules also use the dimmer
        // onSurfaceVariant text colour.
        requirementItems.forEach { requirement ->
            val requirementColor = if (requirement.satisfied) {
                LocalColorScheme.current.green
            } else {
                LocalColorScheme.current.rosewood
            }
            val textColor = if (requirement.satisfied) {
                MaterialTheme.colorScheme.onSurface
            } else {
                MaterialTheme.colorScheme.onSurfaceVariant
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // contentDescription is null because the Text beside the icon already states the
                // rule; the icon only repeats its pass or fail state.
                Icon(
                    imageVector = if (requirement.satisfied) {
                        PhosphorIcons.Duotone.CheckCircle
                    } else {
                        PhosphorIcons.Duotone.XCircle
                    },
                    contentDescription = null,
                    tint = requirementColor
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = requirement.text,
                    color = textColor,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }

        Spacer(modifier = Modifier.height(12.dp))

        // The progress lambda reads the animated value, so the indicator follows the animation
        // frame by frame.
        LinearProgressIndicator(
            progress = { animatedProgress },
            modifier = Modifier.fillMaxWidth(),
            color = strengthColor,
            trackColor = MaterialTheme.colorScheme.surfaceVariant
        )

        Spacer(modifier = Modifier.height(4.dp))

        Text(
            text = strengthText,
            color = strengthColor,
            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold)
        )
    }
}

/**
 * Returns true and replaces the error with an empty string when the trimmed first name has any
 * non-whitespace character. Otherwise it sets errorMessage and moves focus to the field, so an
 * input of only spaces fails.
 */
private fun validateFirstName(
    textFieldData: FieldStates,
    errorMessage: String,
): Boolean {
    val firstName = textFieldData.textField.value.text.trim()
    return if (firstName.isBlank().not()) {
        textFieldData.error.value = ""
        true
    } else {
        textFieldData.error.value = errorMessage
        textFieldData.focusRequester.requestFocus()
        false
    }
}

/**
 * Works exactly like validateFirstName, applied to the last-name field and its own error message.
 */
private fun validateLastName(
    textFieldData: FieldStates,
    errorMessage: String,
): Boolean {
    val lastName = textFieldData.textField.value.text.trim()
    return if (lastName.isBlank().not()) {
        textFieldData.error.value = ""
        true
    } else {
        textFieldData.error.value = errorMessage
        textFieldData.focusRequester.requestFocus()
        false
    }
}

/**
 * Renders the form with its defaults: no spinner, and callbacks that ignore back and sign-up
 * presses. No view model or navigation is involved.
 */
@Preview
@Composable
private fun Preview() {
    AinoTheme {
        SignUpContent(
        )
    }
}

/*
 * Lets the user edit their first and last name and submit the change through the user view model.
 * The stateful screen composable reads the view model's change-information state and reacts to it
 * in a DisposableEffect, while the stateless content composable owns the two text fields and
 * validates them. It passes trimmed values up through a callback that calls
 * viewModel.changeInformation. The result comes back through changeInformationData: Loading turns
 * on the button spinner, Success shows a snackbar and navigates up, and Error goes to
 * handleErrorResponse. A mutable done flag on the state object keeps each Success or Error from
 * being handled twice.
 */
package com.garvatia.aino.kmp.ui.screen.user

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
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.IdentificationCard
import com.adamglin.phosphoricons.duotone.User
import com.garvatia.aino.data.model.ChangeInformationRequest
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
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.MyButton
import com.garvatia.aino.kmp.ui.component.PatternFormLayout
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.UserViewModel
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * Stateful entry point: connects the view model, navigation and snackbar host to
 * ChangeAccountInformationContent, which only sees plain values and callbacks.
 */
@Composable
fun ChangeAccountInformationScreen(
    mainNavController: NavHostController = LocalMainNavController.current,
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    firstName: String,
    lastName: String,
    viewModel: UserViewModel = koinViewModel()
) {

    // Delegated read, so this composable recomposes whenever the view model publishes a new state.
    val changeInformationData by viewModel.changeInformationData
    // Copied into a plain local because Kotlin cannot smart-cast a delegated property; the
    // is-checks below rely on this copy.
    val state: State<String> = changeInformationData
    // Saveable so the spinner flag survives configuration changes; only Success or Error reset it
    // to false.
    val isButtonLoading = rememberSaveable { mutableStateOf(false) }

    // Resolved during composition because the effect block below is not composable and cannot look
    // up strings itself.
    val profileUpdateSuccessString = stringResource(TextKey.your_profile_was_saved)

    val screenHelper: ScreenHelper = koinInject()
    val rootNavigationController = LocalRootNavController.current
    // Read straight from the composition local, so errors use the ambient host even when a
    // different mySnackBar is passed in for success messages.
    val snackBar = LocalSnackBarHostState.current
    // An Error whose cause is not an ErrorThrowable falls back to
    // ErrorResponse(StatusResponse.UnKnown), so errorResponse is never null while the state is
    // Error.
    val errorResponse = if (state is State.Error) {
        (state.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    // Empty string for every non-error state; it is also a key of the effect below.
    val errorText = errorResponse?.let { it.errorMessage() } ?: ""

    // Restarts whenever a new state object or error text arrives. The done flags stop a re-run on
    // an already handled state from repeating its snackbar or navigation.
    DisposableEffect(state, errorText) {
        when (state) {
            is State.Empty -> {
            }

            is State.Loading -> {
                // Disables further submits through the button's loading state until a result
                // arrives.
                isButtonLoading.value = true
            }

            is State.Success -> {
                // done lives on the state object itself, so seeing the same Success instance again
                // (for example after returning with a retained view model) does nothing.
                if (!state.done) {
                    isButtonLoading.value = false
                    mySnackBar.showSuccessSnackbar(
                        profileUpdateSuccessString,
                        duration = StackedSnackbarDuration.Short
                    )
                    // Leaves the screen after the snackbar has been queued, so the message stays
                    // visible on the previous destination.
                    mainNavController.navigateUp()
                    state.done = true
                }
            }

            is State.Error -> {
                if (!state.done) {

                    // Safe to call without a null check because the State.Error branch guarantees
                    // the fallback set above.
                    errorResponse.handleErrorResponse(
                        screenHelper, rootNavigationController, snackBar, errorText
                    )

                    isButtonLoading.value = false
                    state.done = true
                }
            }
        }
        // Nothing to release; DisposableEffect requires an onDispose block.
        onDispose { }
    }

    // Remembered per controller so the lambda keeps the same identity across recompositions.
    val onBackClick: () -> Unit = remember(mainNavController) {
        {
            mainNavController.navigateUp()
        }
    }

    // Parameters are named firstName1/lastName1 so they do not shadow the screen's
    // firstName/lastName arguments; keyed on viewModel so a new instance gets a fresh lambda.
    val onChangeAccountInformationClick: (String, String) -> Unit = remember(viewModel) {
        { firstName1: String, lastName1: String ->
            viewModel.changeInformation(
                ChangeInformationRequest(
                    firstName = firstName1,
                    lastName = lastName1
                )
            )
        }
    }

    // firstName and lastName only seed the text fields; edits stay inside the content until
    // submit.
    ChangeAccountInformationContent(
        firstName = firstName,
        lastName = lastName,
        isButtonLoading = isButtonLoading.value,
        onBackClick = onBackClick,
        onChangeAccountInformationClick = onChangeAccountInformationClick
    )
}


/**
 * Stateless form. Its defaults (empty names, no loading, no-op callbacks) let it render on its
 * own, as the preview does.
 */
@Composable
fun ChangeAccountInformationContent(
    firstName: String = "",
    lastName: String = "",
    isButtonLoading: Boolean = false,
    onBackClick: () -> Unit = {},
    onChangeAccountInformationClick: (firstName: String, lastName: String) -> Unit = { _, _ -> }
) {

    // Each FieldStates bundles the text value, an error message and a focus requester that the
    // validators below use.
    val firstNameTextField = rememberTextField(
        value = TextFieldValue(firstName)
    )
    val lastNameTextField = rememberTextField(
        value = TextFieldValue(lastName)
    )

    // Resolved here because the button's onClick is not composable and needs the messages for
    // validation.
    val enterYourNameString = stringResource(TextKey.first_name_required)
    val enterYourLastNameString = stringResource(TextKey.last_name_required)

    Scaffold(
        modifier = Modifier
            .fillMaxSize()
    ) { padding ->

        Box(modifier = Modifier.fillMaxSize()) {

            PatternFormLayout(
                topContent = {

                    AppBarWithCenteredIconContent(
                        title = stringResource(TextKey.edit_profile),
                        icon = PhosphorIcons.Duotone.IdentificationCard,
                        onBackClick = onBackClick,
                    )

                }, formContent = {

                    Column(
                        modifier = Modifier
                            .width(350.dp)
                            .padding(bottom = 10.dp)
                    ) {

                        // Input is capped at 100 characters. Clearing keeps the existing
                        // TextFieldValue and only empties its text.
                        CustomTextField(
                            modifier = Modifier
                                .fillMaxWidth(),
                            leadingIcon = PhosphorIcons.Duotone.User,
                            error = firstNameTextField.error.value,
                            focusRequester = firstNameTextField.focusRequester,
                            value = firstNameTextField.textField.value,
                            onValueChange = { value ->
                                firstNameTextField.textField.value = value
                            },
                            keyboardType = KeyboardType.Text,
                            imeAction = ImeAction.Next,
                            placeholder = stringResource(TextKey.first_name),
                            onClearClick = {
                                firstNameTextField.textField.value = firstNameTextField.textField.value.copy(text = "")
                            }, maxLength = 100
                        )

                        Spacer(modifier = Modifier.height(15.dp))

                        CustomTextField(
                            modifier = Modifier
                                .fillMaxWidth(),
                            leadingIcon = PhosphorIcons.Duotone.User,
                            error = lastNameTextField.error.value,
                            focusRequester = lastNameTextField.focusRequester,
                            value = lastNameTextField.textField.value,
                            onValueChange = { value ->
                                lastNameTextField.textField.value = value
                            },
                            keyboardType = KeyboardType.Text,
                            imeAction = ImeAction.Next,
                            placeholder = stringResource(TextKey.last_name),
                            onClearClick = {
                                lastNameTextField.textField.value = lastNameTextField.textField.value.copy(text = "")
                            }, maxLength = 100
                        )

                        Spacer(modifier = Modifier.height(15.dp))

                        // Submit validates both fields before calling back with trimmed text;
                        // while isButtonLoading is true the button shows its loading state.
                        MyButton(
                            modifier = Modifier
                                .fillMaxWidth(),
                            bodyModifier = Modifier
                                .align(Alignment.CenterHorizontally),
                            text = stringResource(TextKey.submit),
                            textColor = MaterialTheme.colorScheme.onPrimary,
                            onClick = {
                                if (!validateFirstName(
                                        firstNameTextField, enterYourNameString
                                    ) || !validateLastName(
                                        lastNameTextField, enterYourLastNameString
                                    )
                                ) {
                                    // Because || short-circuits, a blank first name stops
                                    // validation before the last name is checked. For example,
                                    // with both fields blank only the first-name error appears and
                                    // takes focus; the last-name error shows once the first name
                                    // is filled.
                                    return@MyButton
                                }
                                onChangeAccountInformationClick(
                                    firstNameTextField.textField.value.text.trim(),
                                    lastNameTextField.textField.value.text.trim()
                                )
                            },
                            isLoading = isButtonLoading,
                            colors = ButtonDefaults.buttonColors(
                                containerColor = MaterialTheme.colorScheme.primary,
                                disabledContainerColor = MaterialTheme.colorScheme.primary.copy(0.8f)
                            )
                        )
                    }

                })

        }
    }
}

/**
 * Returns false for empty or whitespace-only input such as "   ", sets the error message and moves
 * focus to the field. Otherwise it clears any earlier error and returns true.
 */
private fun validateFirstName(
    textFieldData: FieldStates, errorMessage: String
): Boolean {
    if (textFieldData.textField.value.text.trim().isBlank()) {
        textFieldData.error.value = errorMessage
        textFieldData.focusRequester.requestFocus()
        return false
    }
    textFieldData.error.value = ""
    return true
}


/**
 * Same rule as validateFirstName, applied to the last-name field with its own message.
 */
private fun validateLastName(
    textFieldData: FieldStates, errorMessage: String
): Boolean {
    if (textFieldData.textField.value.text.trim().isBlank()) {
        textFieldData.error.value = errorMessage
        textFieldData.focusRequester.requestFocus()
        return false
    }
    textFieldData.error.value = ""
    return true
}

/**
 * Design-time preview of the empty form inside the app theme, with no view model or navigation
 * involved.
 */
@Preview
@Composable
private fun Preview() {
    AinoTheme {
        ChangeAccountInformationContent()
    }
}

/*
 * A bottom sheet that moves a business's subscription to another business the user picks, once
 * they confirm with their password. It reads two states from BusinessViewModel: the transfer
 * targets, which fill the destination dropdown, and the transfer result. A LaunchedEffect watches
 * the transfer result and closes the sheet on success, marks a wrong password, or reloads the
 * targets when the chosen destination can no longer be used. The transfer button sends a request
 * built from the chosen destination, the source subscription id taken from the targets and the
 * typed password. While a transfer is loading, the inputs, buttons and swipe-to-hide are blocked.
 */
package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Eye
import com.adamglin.phosphoricons.regular.EyeSlash
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import com.adamglin.phosphoricons.duotone.Briefcase
import com.adamglin.phosphoricons.duotone.Lock
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.TransferSubscriptionRequest
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AinoModalBottomSheet
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.ScrollColumn
import com.garvatia.aino.kmp.ui.component.MyButton
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.validatePassword
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.BusinessViewModel

/**
 * onDone runs only when the sheet closes after a successful transfer, while onDismissed runs on
 * every close, after onDone.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TransferSubscriptionSheet(
    sourceBusinessId: Long,
    businessName: String,
    viewModel: BusinessViewModel,
    onDismissed: () -> Unit,
    onDone: () -> Unit,
) {
    val targetsState by viewModel.subscriptionTransferTargets
    val transferState by viewModel.transferSubscriptionData
    // targets is non-null only while the targets state is Success, so during loading or after an
    // error the dropdown and the transfer button stay disabled.
    val targets = (targetsState as? State.Success)?.data
    val isSubmitting = transferState is State.Loading
    // Setting visible to false starts the sheet's close. completed records that the close came
    // from a success, so onDismissed can tell it apart from a cancel.
    var visible by remember { mutableStateOf(true) }
    var completed by remember { mutableStateOf(false) }
    // Only the id is kept, and the matching business is looked up again on each recomposition
    // below. If reloaded targets no longer contain that id, destination becomes null even though
    // the id is still set.
    var selectedDestinationId by remember { mutableStateOf<Long?>(null) }
    var destinationError by remember { mutableStateOf("") }
    var passwordVisible by remember { mutableStateOf(false) }
    // Created once per sheet so the password text, its error and its focus requester survive
    // recomposition. The whole bundle is passed to validatePassword.
    val passwordFields = remember {
        FieldStates(
            mutableStateOf(TextFieldValue()),
            mutableStateOf(""),
            mutableStateOf(""),
            FocusRequester()
        )
    }
    // Rebuilt only when targets changes. Null targets or an empty business list give an empty
    // list, which disables the dropdown and the transfer button.
    val destinationItems = remember(targets) {
        mutableStateListOf<SimpleListItem>().apply {
            addAll(targets?.businesses.orEmpty().map { SimpleListItem(id = it.id, name = it.name) })
        }
    }
    val destination = targets?.businesses?.firstOrNull { it.id == selectedDestinationId }
    val transferException = (transferState as? State.Error)?.error
    // Falls back to UnKnown when there is no error, when the error is not an ErrorThrowable, or
    // when it carries no response. The same applies to targetsStatus below.
    val transferStatus = (transferException as? ErrorThrowable)?.errorResponse?.status ?: StatusResponse.UnKnown
    val targetsException = (targetsState as? State.Error)?.error
    val targetsStatus = (targetsException as? ErrorThrowable)?.errorResponse?.status ?: StatusResponse.UnKnown

    // Clears the old choice and its error before reloading, since the previous destination may not
    // appear in the new list.
    fun reloadTargetsAfterStateChange() {
        selectedDestinationId = null
        destinationError = ""
        viewModel.loadSubscriptionTransferTargets(sourceBusinessId)
    }

    // Resolved here in composable scope because the click handler and the effect below cannot call
    // stringResource themselves.
    val incorrectPasswordMessage = stringResource(key = TextKey.password_is_incorrect)
    val passcodeRequiredMessage = stringResource(key = TextKey.enter_your_passcode)
    val passwordTooShortMessage = stringResource(key = TextKey.password_must_be_at_least_6_characters)
    val destinationRequiredMessage = stringResource(key = TextKey.subscription_transfer_destination_required)
    val successMessage = stringResource(key = TextKey.subscription_transfer_success)
    val snackbarHost = LocalSnackBarHostState.current

    // Reruns whenever transferState changes. Loading and any error status not matched below do
    // nothing here and are left to the error text under the password field.
    LaunchedEffect(transferState) {
        when {
            transferState is State.Success -> {
                // Clears the typed password as soon as the transfer succeeds, before the sheet
                // finishes closing.
                passwordFields.textField.value = TextFieldValue()
                completed = true
                visible = false
            }

            // A wrong password is shown on the password field itself and focus moves there. The
            // general error text further down skips this status so the message does not appear
            // twice.
            transferException != null && transferStatus == StatusResponse.SubscriptionTransferIncorrectPassword -> {
                passwordFields.error.value = incorrectPasswordMessage
                passwordFields.focusRequester.requestFocus()
            }

            // These two statuses mean the chosen destination is no longer a valid target, so the
            // selection is cleared and the list is fetched again.
            transferException != null &&
                (transferStatus == StatusResponse.SubscriptionTransferDestinationActive ||
                    transferStatus == StatusResponse.SubscriptionTransferInsufficientTime) -> {
                reloadTargetsAfterStateChange()
            }
        }
    }

    AinoModalBottomSheet(
        visible = visible,
        onDismissed = {
            passwordFields.textField.value = TextFieldValue()
            if (completed) {
                // Order on a successful close is onDone, then the success snackbar, then
                // onDismissed.
                onDone()
                snackbarHost.showSuccessSnackbar(successMessage, duration = StackedSnackbarDuration.Short)
            }
            onDismissed()
        },
        containerColor = MaterialTheme.colorScheme.surface,
        confirmValueChange = { value -> !isSubmitting || value != SheetValue.Hidden },
    ) { dismiss ->
        ScrollColumn(
            Modifier.fillMaxWidth(),
            rememberScrollState(),
            Modifier
                .padding(horizontal = 20.dp)
                .padding(bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text(
                buildAnnotatedString {
                    // The business name is wrapped in «» before it goes into the localized
                    // template, and the same wrapped text is then searched for so that only it is
                    // bolded.
                    val transferDescription = stringResource(
                        TextKey.subscription_transfer_description,
                        *arrayOf("«$businessName»"),
                    )
                    val boldSegment = "«$businessName»"
                    append(transferDescription)
                    // For example, the name Cafe gives the segment «Cafe» of length 6. If it
                    // starts at index 10, characters 10 to 16 are bolded. If the translation
                    // leaves the placeholder out, indexOf returns -1 and no style is added.
                    val boldStart = transferDescription.indexOf(boldSegment)
                    if (boldStart >= 0) {
                        addStyle(
                            style = SpanStyle(fontWeight = FontWeight.Bold),
                            start = boldStart,
                            end = boldStart + boldSegment.length,
                        )
                    }
                },
                fontSize = 15.sp,
                lineHeight = 26.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )

            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = MaterialTheme.colorScheme.errorContainer,
                contentColor = MaterialTheme.colorScheme.onErrorContainer,
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.error.copy(alpha = 0.35f)),
            ) {
                Text(
                    text = stringResource(key = TextKey.subscription_transfer_warning),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                    lineHeight = 22.sp,
                )
            }

            // Enabled only when no transfer is running and at least one target is loaded. While
            // targets are loading it shows its own loading state instead.
            CustomDropdownMenuBox(
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(key = TextKey.subscription_transfer_destination),
                leadingIcon = PhosphorIcons.Duotone.Briefcase,
                enabled = !isSubmitting && targets != null && destinationItems.isNotEmpty(),
                isLoading = targetsState is State.Loading,
                searchEnabled = false,
                selectedItemName = destination?.name.orEmpty(),
                items = destinationItems,
                selectedItemId = selectedDestinationId,
                errorMessage = destinationError,
                onItemSelected = { value, _, _, _, _ ->
                    selectedDestinationId = value
                    destinationError = ""
                },
                onRemoveSelectedItem = { selectedDestinationId = null },
            )

            // The targets loaded without error but offer no destination.
            if (targets != null && destinationItems.isEmpty()) {
                Text(
                    text = stringResource(key = TextKey.subscription_transfer_no_destinations),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            targetsException?.let {
                Text(errorMessage(targetsStatus), color = MaterialTheme.colorScheme.error)
            }

            // Retry appears after a load error or an empty list. It clears the selection and
            // reloads, the same path the effect uses.
            if (targetsException != null || (targets != null && destinationItems.isEmpty())) {
                TextButton(
                    onClick = { reloadTargetsAfterStateChange() },
                    enabled = !isSubmitting,
                ) {
                    Text(
                        text = stringResource(key = TextKey.retry),
                        lineHeight = 20.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }

            // The field becomes read-only while submitting, and edits arriving then are ignored by
            // onValueChange. Input is capped at 72 characters and always laid out left to right.
            CustomTextField(
                modifier = Modifier.fillMaxWidth(),
                value = passwordFields.textField.value,
                label = stringResource(key = TextKey.password),
                leadingIcon = PhosphorIcons.Duotone.Lock,
                keyboardType = KeyboardType.Password,
                visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
                trailingIcon = if (passwordVisible) PhosphorIcons.Regular.EyeSlash else PhosphorIcons.Regular.Eye,
                focusRequester = passwordFields.focusRequester,
                readOnly = isSubmitting,
                maxLength = 72,
                textDirection = TextDirection.Ltr,
                onValueChange = { textField ->
                    if (!isSubmitting) {
                        // Any accepted edit removes the previous error, including the "incorrect
                        // password" message set by the effect.
                        passwordFields.textField.value = textField
                        passwordFields.error.value = ""
                    }
                },
                error = passwordFields.error.value,
                onTrailingIconClick = { passwordVisible = !passwordVisible },
            )

            transferException?.let {
                // All transfer errors except a wrong password are shown here, that one being shown
                // on the field instead.
                if (transferStatus != StatusResponse.SubscriptionTransferIncorrectPassword) {
                    Text(errorMessage(transferStatus), color = MaterialTheme.colorScheme.error)
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top,
            ) {
                // dismiss comes from the sheet's content lambda and closes through the same
                // onDismissed path. completed is false here, so onDone is not called.
                TextButton(onClick = { dismiss() }, enabled = !isSubmitting) {
                    Text(
                        text = stringResource(key = TextKey.cancel),
                        lineHeight = 20.sp,
                    )
                }
                Spacer(Modifier.width(10.dp))
                // The enabled rule matches the dropdown's, so targets is non-null whenever onClick
                // can run.
                MyButton(
                    text = stringResource(key = TextKey.transfer_subscription),
                    isLoading = isSubmitting,
                    isEnabled = !isSubmitting && targets != null && destinationItems.isNotEmpty(),
                    onClick = {
                        val validPassword = validatePassword(
                            passwordFields,
                            passcodeRequiredMessage,
                            passwordTooShortMessage,
                        )
                        if (destination == null) {
                            // A missing destination shows its error on the dropdown. It is cleared
                            // when an item is picked or the targets are reloaded.
                            destinationError = destinationRequiredMessage
                        }
                        if (destination != null && validPassword) {
                            // Sent only when both a destination and a valid password exist. The
                            // result returns through transferState and the effect above.
                            viewModel.transferSubscription(
                                TransferSubscriptionRequest(
                                    sourceBusinessId = sourceBusinessId,
                                    destinationBusinessId = destination.id,
                                    sourceSubscriptionId = targets!!.sourceSubscriptionId,
                                    password = passwordFields.textField.value.text,
                                )
                            )
                        }
                    },
                )
            }
        }
    }
}

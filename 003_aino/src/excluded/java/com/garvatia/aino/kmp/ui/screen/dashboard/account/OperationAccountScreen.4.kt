/*
 * Builds the create-or-edit account screen and runs its form. OperationAccountScreen loads the
 * account detail when given an id and reads the loading flags from the view model. It passes these
 * to OperationAccountContent along with add and edit callbacks. OperationAccountContent seeds form
 * state from the detail and a reset counter, validates the reference account on save, and sends a
 * request through one of the two callbacks. When the screen leaves or the id changes, the view
 * model form is cleared and the counter is bumped.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.account

import androidx.compose.material3.Card
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.bold.Check
import com.adamglin.phosphoricons.duotone.ListStar
import com.garvatia.aino.data.model.AccountOperationRequest
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.AppBarWithCenteredIconContent
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesHandlerState
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.AccountOperationViewModel

@Composable
internal fun OperationAccountScreen(
    accountId: Long?,
    viewModel: AccountOperationViewModel,
    mainNavController: NavHostController,
    mySnackBar: StackedSnakbarHostState,
    isDialog: Boolean = false
) {

    // The counter lives only while this composable stays in composition, and it feeds every
    // reset-keyed remember in the content below.
    var formResetKey by remember { mutableStateOf(0) }

    if (accountId != null) {
        // Keyed on the id, so a different id triggers a new fetch. A null id means create mode and
        // fetches nothing.
        LaunchedEffect(accountId) {
            viewModel.getAccountDetail(accountId)
        }
    }

    // Bumping the key makes the form rebuild its fields the next time it is shown.
    DisposableEffect(accountId) {
        // This runs when the screen leaves composition, and also when accountId changes, before
        // the effect restarts with the new id.
        onDispose {
            viewModel.clearForm()
            formResetKey++
        }
    }

    // These hold the state objects the view model exposes at first composition. Reading .value in
    // the call below makes this screen recompose when they change.
    val accountDetail: MutableState<AccountOperationRequest?> = remember { viewModel.accountDetail }
    val isSaveLoading: MutableState<Boolean> = remember { viewModel.isSaveLoading }
    val isDetailLoading: MutableState<Boolean> = remember { viewModel.isDetailLoading }

    Surface {
        OperationAccountContent(
            onBack = { mainNavController.navigateUp() },
            onSubmit = { viewModel.addAccount(it) },
            onUpdate = { viewModel.editAccount(it) },
            isEdit = accountId != null,
            accountId = accountId,
            accountDetail = accountDetail.value,
            isSaveLoading = isSaveLoading.value,
            isDetailLoading = isDetailLoading.value,
            formResetKey = formResetKey,
            isDialog = isDialog
        )
    }
}

@Composable
internal fun OperationAccountContent(
    onBack: () -> Unit,
    onSubmit: (AccountOperationRequest) -> Unit = {},
    onUpdate: (AccountOperationRequest) -> Unit = {},
    isEdit: Boolean,
    accountId: Long?,
    accountDetail: AccountOperationRequest?,
    isSaveLoading: Boolean,
    isDetailLoading: Boolean,
    formResetKey: Int,
    isDialog: Boolean
) {
    // The strings are resolved during composition so that submitForm, a plain function, can use
    // them without composable calls.
    val pleaseEnterAccountNameString = stringResource(TextKey.account_name_cannot_be_wrong)
    val referenceAccountNotAllowedForMainGroupString =
        stringResource(TextKey.reference_account_not_allowed_for_main_group)
    val pleaseSelectReferenceAccountString = stringResource(TextKey.please_select_reference_account)
    val referenceAccountCannotBeCurrentString = stringResource(TextKey.reference_account_cannot_be_current)

    // Appending the counter changes the id after each reset, for example from "NameField0" to
    // "NameField1", so a different field state is requested.
    val nameField = FieldStates.getAndRemember(
        id = "NameField" + formResetKey,
        required = true,
        initialValue = accountDetail?.name ?: "",
        ifBlankErrorText = pleaseEnterAccountNameString,
    )

    // These are keyed on accountDetail too, so when the detail finishes loading they are reseeded
    // from it and replace any selections made in the meantime.
    val selectedParentId: MutableState<Long?> =
        remember(formResetKey, accountDetail) { mutableStateOf(accountDetail?.refAccId) }
    val selectedParentName: MutableState<String?> = remember(formResetKey) { mutableStateOf(null) }
    val selectedDetailType: MutableState<String?> =
        remember(formResetKey, accountDetail) { mutableStateOf(accountDetail?.typeName) }
    val allowDocument = remember(formResetKey, accountDetail) {
        mutableStateOf(accountDetail?.documentation ?: false)
    }
    val isLocked = remember(formResetKey, accountDetail) { mutableStateOf(accountDetail?.lock ?: false) }
    // This is keyed only on the reset counter, so a shown error survives a detail reload.
    val parentAccountError: MutableState<String?> = remember(formResetKey) { mutableStateOf(null) }

    // Used as the base for copy, so request fields this form does not edit carry over. In create
    // mode only id is set, and it is null.
    val initialAccount = remember(accountDetail) { accountDetail ?: AccountOperationRequest(id = accountId) }

    val unsavedChangesHandler = remember(onBack) { UnsavedChangesHandlerState(onBack) }

    // A blank name disables the save button and also makes submitForm return early.
    val canSubmit = nameField.text.isNotBlank()

    fun submitForm() {
        if (!canSubmit) return
        val parentId = selectedParentId.value
        // With no reference account, the message depends on the detail type: a null type gives the
        // main-group message, any other type asks the user to select an account.
        if (parentId == null) {
            parentAccountError.value =
                if (selectedDetailType.value == null) referenceAccountNotAllowedForMainGroupString
                else pleaseSelectReferenceAccountString
            return
        }
        // Only edit mode has its own id, so this is the only mode where the account can pick
        // itself as its reference.
        if (isEdit && parentId == accountId) {
            parentAccountError.value = referenceAccountCannotBeCurrentString
            return
        }
        parentAccountError.value = null
        val request = initialAccount.copy(
            name = nameField.text,
            typeName = selectedDetailType.value,
            documentation = allowDocument.value,
            lock = isLocked.value,
            refAccId = parentId
        )
        // The same validated request goes to onUpdate in edit mode and to onSubmit otherwise.
        if (isEdit) onUpdate(request) else onSubmit(request)
    }

    Card {
        AppBarWithCenteredIconContent(
            if (isEdit) stringResource(TextKey.edit_account) else stringResource(TextKey.new_account),
            PhosphorIcons.Duotone.ListStar,
            { unsavedChangesHandler.handleBackNavigation() },
            iconBoxSize = 100.dp,
            iconSize = 25.dp,
            showBackButton = true
        ) {
            // Because && binds tighter than ||, the button shows loading while saving, or in edit
            // mode while the detail loads. Create mode ignores detail loading.
            AppBarButton(
                onClick = { submitForm() },
                icon = PhosphorIcons.Bold.Check,
                iconSize = 18.dp,
                isLoading = isSaveLoading || isEdit && isDetailLoading,
                enabled = canSubmit
            )
        }
    }
}

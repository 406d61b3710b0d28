package com.garvatia.aino.kmp.ui.screen.dashboard.account

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.tooling.preview.Preview
import com.garvatia.aino.data.model.AccountOperationRequest
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.formStringSaver
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.utils.clearField
import com.garvatia.aino.kmp.ui.utils.updateText
import com.garvatia.aino.utils.localJson

@Preview
@Composable
private fun OperationAccountPreview() {
    AinoTheme {
        OperationAccountContent()
    }
}

/**
 * Shared by submission, baseline and change detection, so all three apply the same normalization.
 * A name is trimmed, a missing detail type becomes ACCOUNT, and a blank parent name becomes null.
 * overrideId defaults to accountId.
 */
private fun buildAccountRequest(
    accountId: Long?,
    accountName: FieldStates,
    detailType: MutableState<DetailType?>,
    referenceAccountId: MutableState<Long?>,
    referenceAccountName: MutableState<String>,
    allowDocument: MutableState<Boolean>,
    chartLocked: MutableState<Boolean>,
    overrideId: Long? = accountId
): AccountOperationRequest {
    return AccountOperationRequest(
        accountId = overrideId,
        name = accountName.textField.value.text.trim(),
        detailType = detailType.value ?: DetailType.ACCOUNT,
        accountParentId = referenceAccountId.value,
        accountParentName = referenceAccountName.value.takeIf { it.isNotBlank() },
        isSelectable = allowDocument.value,
        isLocked = chartLocked.value,
    )
}

private fun updateBaseline(
    originalAccountSnapshot: MutableState<AccountOperationRequest?>,
    accountId: Long?,
    accountName: FieldStates,
    detailType: MutableState<DetailType?>,
    referenceAccountId: MutableState<Long?>,
    referenceAccountName: MutableState<String>,
    allowDocument: MutableState<Boolean>,
    chartLocked: MutableState<Boolean>,
    overrideId: Long?
) {
    originalAccountSnapshot.value = buildAccountRequest(
        accountId = accountId,
        accountName = accountName,
        detailType = detailType,
        referenceAccountId = referenceAccountId,
        referenceAccountName = referenceAccountName,
        allowDocument = allowDocument,
        chartLocked = chartLocked,
        overrideId = overrideId
    )
}

private fun resetForm(
    accountName: FieldStates,
    parentAccountError: MutableState<String>,
    detailType: MutableState<DetailType?>,
    referenceAccountId: MutableState<Long?>,
    referenceAccountName: MutableState<String>,
    allowDocument: MutableState<Boolean>,
    chartLocked: MutableState<Boolean>
) {
    // Restores the new-account defaults: detail type ACCOUNT, no parent, documents allowed, chart
    // unlocked, no errors.
    accountName.clearField()
    parentAccountError.value = ""
    detailType.value = DetailType.ACCOUNT
    referenceAccountId.value = null
    referenceAccountName.value = ""
    allowDocument.value = true
    chartLocked.value = false
}

private fun resetFormToDefaults(
    accountName: FieldStates,
    parentAccountError: MutableState<String>,
    detailType: MutableState<DetailType?>,
    referenceAccountId: MutableState<Long?>,
    referenceAccountName: MutableState<String>,
    allowDocument: MutableState<Boolean>,
    chartLocked: MutableState<Boolean>,
    originalAccountSnapshot: MutableState<AccountOperationRequest?>,
    accountId: Long?
) {
    resetForm(
        accountName = accountName,
        parentAccountError = parentAccountError,
        detailType = detailType,
        referenceAccountId = referenceAccountId,
        referenceAccountName = referenceAccountName,
        allowDocument = allowDocument,
        chartLocked = chartLocked
    )
    // The baseline is taken after the reset so a freshly reset form reports no changes. Its id is
    // null.
    updateBaseline(
        originalAccountSnapshot = originalAccountSnapshot,
        accountId = accountId,
        accountName = accountName,
        detailType = detailType,
        referenceAccountId = referenceAccountId,
        referenceAccountName = referenceAccountName,
        allowDocument = allowDocument,
        chartLocked = chartLocked,
        overrideId = null
    )
}

private fun populateForm(
    accountName: FieldStates,
    detailType: MutableState<DetailType?>,
    referenceAccountId: MutableState<Long?>,
    referenceAccountName: MutableState<String>,
    allowDocument: MutableState<Boolean>,
    chartLocked: MutableState<Boolean>,
    originalAccountSnapshot: MutableState<AccountOperationRequest?>,
    accountId: Long?,
    account: AccountOperationRequest
) {
    accountName.updateText(account.name)
    detailType.value = account.detailType
    referenceAccountId.value = account.accountParentId
    // A null parent name is held as "" in the field; buildAccountRequest turns it back into null.
    referenceAccountName.value = account.accountParentName ?: ""
    allowDocument.value = account.isSelectable
    chartLocked.value = account.isLocked
    // The baseline is rebuilt from the form fields after they are filled, not copied from the
    // account, so it goes through the same normalization as later comparisons. The id comes from
    // the loaded account.
    updateBaseline(
        originalAccountSnapshot = originalAccountSnapshot,
        accountId = accountId,
        accountName = accountName,
        detailType = detailType,
        referenceAccountId = referenceAccountId,
        referenceAccountName = referenceAccountName,
        allowDocument = allowDocument,
        chartLocked = chartLocked,
        overrideId = account.accountId
    )
}

private fun validateForm(
    accountName: FieldStates,
    pleaseEnterAccountNameString: String,
    referenceAccountId: MutableState<Long?>,
    isEdit: Boolean,
    initialAccount: AccountOperationRequest?,
    parentAccountError: MutableState<String>,
    referenceAccountNotAllowedForMainGroupString: String,
    pleaseSelectReferenceAccountString: String,
    accountId: Long?,
    referenceAccountCannotBeCurrentString: String
): Boolean {
    // The name is checked first. On failure the parent check is skipped, so any earlier parent
    // error stays visible.
    val name = accountName.textField.value.text.trim()
    if (name.isEmpty()) {
        accountName.error.value = pleaseEnterAccountNameString
        accountName.focusRequester.requestFocus()
        return false
    }
    // The name error is cleared only once the name is non-empty.
    accountName.error.value = ""
    val parentId = referenceAccountId.value
    // An edited account without a parent is a main group and must stay without one
    val isRootAccount = isEdit && (initialAccount?.accountParentId == null)
    // A main group passes as soon as it has no parent; the missing-parent and self-parent checks
    // do not apply.
    if (isRootAccount) {
        if (parentId != null) {
            parentAccountError.value = referenceAccountNotAllowedForMainGroupString
            return false
        }
        parentAccountError.value = ""
        return true
    }
    // New accounts, and edited accounts that had a parent, must have a reference account.
    if (parentId == null) {
        parentAccountError.value = pleaseSelectReferenceAccountString
        return false
    }
    // An account cannot be its own parent. This applies only when editing with a known id, since a
    // new account has no id to match.
    if (isEdit && accountId != null && parentId == accountId) {
        parentAccountError.value = referenceAccountCannotBeCurrentString
        return false
    }
    parentAccountError.value = ""
    return true
}

private fun submitForm(
    canSubmit: Boolean,
    accountId: Long?,
    isEdit: Boolean,
    onUpdate: (AccountOperationRequest) -> Unit,
    onSubmit: (AccountOperationRequest) -> Unit,
    accountName: FieldStates,
    pleaseEnterAccountNameString: String,
    referenceAccountId: MutableState<Long?>,
    initialAccount: AccountOperationRequest?,
    parentAccountError: MutableState<String>,
    referenceAccountNotAllowedForMainGroupString: String,
    pleaseSelectReferenceAccountString: String,
    referenceAccountCannotBeCurrentString: String,
    detailType: MutableState<DetailType?>,
    referenceAccountName: MutableState<String>,
    allowDocument: MutableState<Boolean>,
    chartLocked: MutableState<Boolean>
) {
    // When submission is disallowed, nothing is validated, so no error messages appear.
    if (!canSubmit) return
    if (!validateForm(
        accountName = accountName,
        pleaseEnterAccountNameString = pleaseEnterAccountNameString,
        referenceAccountId = referenceAccountId,
        isEdit = isEdit,
        initialAccount = initialAccount,
        parentAccountError = parentAccountError,
        referenceAccountNotAllowedForMainGroupString = referenceAccountNotAllowedForMainGroupString,
        pleaseSelectReferenceAccountString = pleaseSelectReferenceAccountString,
        accountId = accountId,
        referenceAccountCannotBeCurrentString = referenceAccountCannotBeCurrentString
    )) return
    val request = buildAccountRequest(
        accountId = accountId,
        accountName = accountName,
        detailType = detailType,
        referenceAccountId = referenceAccountId,
        referenceAccountName = referenceAccountName,
        allowDocument = allowDocument,
        chartLocked = chartLocked,
        overrideId = accountId
    )
    // The same request goes to onUpdate when editing and to onSubmit otherwise.
    if (isEdit) onUpdate(request) else onSubmit(request)
}

private fun hasFormChanges(
    originalAccountSnapshot: MutableState<AccountOperationRequest?>,
    accountId: Long?,
    accountName: FieldStates,
    detailType: MutableState<DetailType?>,
    referenceAccountId: MutableState<Long?>,
    referenceAccountName: MutableState<String>,
    allowDocument: MutableState<Boolean>,
    chartLocked: MutableState<Boolean>
): Boolean {
    // With no baseline yet, the form always reports no changes.
    val baseline = originalAccountSnapshot.value ?: return false
    val current = buildAccountRequest(
        accountId = accountId,
        accountName = accountName,
        detailType = detailType,
        referenceAccountId = referenceAccountId,
        referenceAccountName = referenceAccountName,
        allowDocument = allowDocument,
        chartLocked = chartLocked,
        overrideId = accountId
    )
    // The comparison uses AccountOperationRequest's equals against the normalized baseline.
    return current != baseline
}

// Saves the snapshot as JSON; a blank or unreadable string restores to null
private fun operationAccountSnapshotSaver() = formStringSaver(
    { state: MutableState<AccountOperationRequest?> ->
        state.value?.let { localJson.encodeToString(AccountOperationRequest.serializer(), it) } ?: ""
    },
    { encoded: String ->
        mutableStateOf(
            encoded
                .takeIf { it.isNotBlank() }
                ?.let { saved ->
                    runCatching { localJson.decodeFromString(AccountOperationRequest.serializer(), saved) }
                        .getOrNull()
                }
        )
    }
)

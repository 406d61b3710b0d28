package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource

// Grid items of the data update tab; each card asks for confirmation before its update runs.
private fun LazyGridScope.dataUpdateItems(
    invoiceDocumentsTitle: String,
    isUpdatingInvoiceDocuments: Boolean,
    isBusy: Boolean,
    showConfirmationDialog: MutableState<Boolean>,
    pendingActionState: MutableState<DataUpdateAction?>,
    contactCashFlowDocumentsTitle: String,
    isUpdatingContactCashFlowDocuments: Boolean
) {
    // remember has no keys, so each onRun lambda keeps the state holders from the first
    // composition; callers must pass the same MutableState instances every time.
    item {
        DataUpdateActionCard(
            title = invoiceDocumentsTitle,
            description = stringResource(TextKey.invoice_documents_update_description),
            isRunning = isUpdatingInvoiceDocuments,
            enabled = !isBusy,
            onRun = remember { { requestInvoiceDocumentsUpdate(showConfirmationDialog, pendingActionState) } }
        )
    }

    // Both cards take enabled from !isBusy, so while any update is busy neither card is enabled.
    item {
        DataUpdateActionCard(
            title = contactCashFlowDocumentsTitle,
            description = stringResource(TextKey.contact_cash_flow_documents_update_description),
            isRunning = isUpdatingContactCashFlowDocuments,
            enabled = !isBusy,
            onRun = remember {
                {
                    // The pending action is recorded before the dialog opens, so it is already set
                    // when the dialog appears.
                    setPendingAction(pendingActionState, DataUpdateAction.CONTACT_CASH_FLOW_DOCUMENTS)
                    showConfirmationDialog.value = true
                }
            }
        )
    }

}

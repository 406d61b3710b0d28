package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment.Companion.CenterHorizontally
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.MyBox
import com.garvatia.aino.kmp.ui.component.MyButton
import com.garvatia.aino.kmp.ui.component.MyText
import com.garvatia.aino.kmp.ui.component.ScrollLazyVerticalGrid
import com.garvatia.aino.kmp.ui.screen.dialog.ConfirmDialog
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Names the update the shared confirmation dialog is about to run.
 */
private enum class DataUpdateAction {
    INVOICE_DOCUMENTS,
    CONTACT_CASH_FLOW_DOCUMENTS,
}

@Composable
private fun DataUpdateTab(
    columns: Int,
    isUpdatingInvoiceDocuments: Boolean,
    isUpdatingContactCashFlowDocuments: Boolean,
    onUpdateInvoiceDocuments: () -> Unit,
    onUpdateContactCashFlowDocuments: () -> Unit,
) {
    // Only one update may run at a time
    val isBusy = isUpdatingInvoiceDocuments || isUpdatingContactCashFlowDocuments
    // Kept as a MutableState object rather than a delegated var because ConfirmDialog receives the
    // state itself.
    val showConfirmationDialog = remember { mutableStateOf(false) }
    // Records which update the open dialog will run. It is cleared on both confirm and dismiss, so
    // a later confirm cannot run an earlier choice.
    var pendingAction by remember { mutableStateOf<DataUpdateAction?>(null) }
    val invoiceDocumentsTitle = stringResource(TextKey.update_invoice_documents)
    val contactCashFlowDocumentsTitle = stringResource(TextKey.update_receipt_and_payment_documents)

    // One dialog serves both actions: its title and message come from pendingAction, and fall back
    // to empty strings when nothing is pending.
    ConfirmDialog(
        showConfirmationDialog,
        pendingAction?.let {
            when (it) {
                DataUpdateAction.INVOICE_DOCUMENTS -> invoiceDocumentsTitle
                DataUpdateAction.CONTACT_CASH_FLOW_DOCUMENTS -> contactCashFlowDocumentsTitle
            }
        } ?: "",
        pendingAction?.let {
            // The confirmation message reuses the same localized title shown in the dialog
            // heading.
            val actionTitle = when (it) {
                DataUpdateAction.INVOICE_DOCUMENTS -> invoiceDocumentsTitle
                DataUpdateAction.CONTACT_CASH_FLOW_DOCUMENTS -> contactCashFlowDocumentsTitle
            }
            stringResource(TextKey.confirm_run_action, actionTitle)
        } ?: "",
        stringResource(TextKey.run),
        stringResource(TextKey.cancel),
        onConfirm = {
            showConfirmationDialog.value = false
            when (pendingAction) {
                DataUpdateAction.INVOICE_DOCUMENTS -> onUpdateInvoiceDocuments()
                DataUpdateAction.CONTACT_CASH_FLOW_DOCUMENTS -> onUpdateContactCashFlowDocuments()
                // A confirm with nothing pending does nothing.
                null -> Unit
            }

            pendingAction = null
        },
        onDismiss = {
            showConfirmationDialog.value = false
            pendingAction = null
        },
    )

    ScrollLazyVerticalGrid(
        columns = GridCells.Fixed(columns),
        modifier = Modifier.fillMaxSize().padding(horizontal = 20.dp),
        contentPadding = PaddingValues(vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item {
            // Tapping only opens the dialog; the update starts from onConfirm. Both cards share
            // !isBusy, so neither can be started while either update runs.
            DataUpdateActionCard(
                title = invoiceDocumentsTitle,
                description = stringResource(TextKey.invoice_documents_updater_description),
                isRunning = isUpdatingInvoiceDocuments,
                enabled = !isBusy,
                onRun = {
                    showConfirmationDialog.value = true
                    pendingAction = DataUpdateAction.INVOICE_DOCUMENTS
                },
            )
        }
        item {
            DataUpdateActionCard(
                title = contactCashFlowDocumentsTitle,
                description = stringResource(TextKey.contact_cash_flow_documents_updater_description),
                isRunning = isUpdatingContactCashFlowDocuments,
                enabled = !isBusy,
                onRun = {
                    showConfirmationDialog.value = true
                    pendingAction = DataUpdateAction.CONTACT_CASH_FLOW_DOCUMENTS
                },
            )
        }
    }
}

@Composable
private fun DataUpdateActionCard(title: String, description: String, isRunning: Boolean, enabled: Boolean, onRun: () -> Unit) {
    MyBox(Modifier.fillMaxWidth()) {
        Column(
            Modifier.fillMaxWidth().padding(20.dp),
            Arrangement.Center,
            CenterHorizontally,
        ) {
            MyText(title, Modifier.fillMaxWidth(), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            Spacer(Modifier.height(8.dp))
            MyText(
                text = description,
                modifier = Modifier.fillMaxWidth(),
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
                color = AinoTheme.extendedColors.gray,
            )
            Spacer(modifier = Modifier.height(20.dp))
            MyButton(
                onClick = onRun,
                text = if (isRunning) stringResource(TextKey.loading) else stringResource(TextKey.run),
                enabled = enabled,
                showProgress = isRunning,
            )
        }
    }
}

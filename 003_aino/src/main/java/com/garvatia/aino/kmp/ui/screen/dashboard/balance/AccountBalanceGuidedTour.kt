/*
 * Decides when the account-balance guided tour may start, and builds its ordered steps. Each
 * step's key comes from an AccountBalanceTourTarget entry, so steps and targets are linked only
 * through that key string. Titles and descriptions are resolved through stringResource.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.runtime.Composable
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Bank
import com.adamglin.phosphoricons.duotone.FileText
import com.adamglin.phosphoricons.duotone.Package
import com.adamglin.phosphoricons.duotone.User
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.tour.GuidedTourStep
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Returns true only when three things hold: the shareholder check has finished, at least one
 * shareholder is registered, and the shareholder dialog is hidden. For example, a finished check
 * with shareholders but an open dialog yields false.
 */
fun shouldStartAccountBalanceTour(
    isShareholderCheckComplete: Boolean,
    hasRegisteredShareholders: Boolean,
    isShareholderDialogVisible: Boolean,
): Boolean {
    return isShareholderCheckComplete && hasRegisteredShareholders && !isShareholderDialogVisible
}

/**
 * Must be called during composition, because each title and description goes through
 * stringResource.
 */
@Composable
fun accountBalanceGuidedTourSteps(): List<GuidedTourStep> {
    // List order is the tour order: the five targets with gridIndex 0 come first, then the two
    // with gridIndex 1. The three document steps share the FileText icon, and debtors and
    // creditors share User.
    return listOf(
        GuidedTourStep(
            key = AccountBalanceTourTarget.OpeningPeriod.key,
            title = stringResource(TextKey.opening_balance),
            description = stringResource(TextKey.opening_bank_balance_guide),
            icon = PhosphorIcons.Duotone.Bank,
        ),
        GuidedTourStep(
            key = AccountBalanceTourTarget.Inventory.key,
            title = stringResource(TextKey.inventory),
            description = stringResource(TextKey.opening_inventory_guide),
            icon = PhosphorIcons.Duotone.Package,
        ),
        GuidedTourStep(
            key = AccountBalanceTourTarget.Debtors.key,
            title = stringResource(TextKey.debtors),
            description = stringResource(TextKey.opening_debtors_guide),
            icon = PhosphorIcons.Duotone.User,
        ),
        GuidedTourStep(
            key = AccountBalanceTourTarget.ReceivableDocuments.key,
            title = stringResource(TextKey.accounts_receivable_documents),
            description = stringResource(TextKey.opening_receivable_cheques_guide),
            icon = PhosphorIcons.Duotone.FileText,
        ),
        GuidedTourStep(
            key = AccountBalanceTourTarget.CollectingDocuments.key,
            title = stringResource(TextKey.documents_in_collection),
            description = stringResource(TextKey.collecting_cheques_guide),
            icon = PhosphorIcons.Duotone.FileText,
        ),
        GuidedTourStep(
            key = AccountBalanceTourTarget.Creditors.key,
            title = stringResource(TextKey.payables),
            description = stringResource(TextKey.opening_creditors_guide),
            icon = PhosphorIcons.Duotone.User,
        ),
        GuidedTourStep(
            key = AccountBalanceTourTarget.PayableDocuments.key,
            title = stringResource(TextKey.notes_payable),
            description = stringResource(TextKey.opening_payable_cheques_guide),
            icon = PhosphorIcons.Duotone.FileText,
        ),
    )
}

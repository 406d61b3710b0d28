/*
 * Maps navigation back-stack entries to the operation screens for products, printers, contacts,
 * sources, accounts, projects, memberships, groups, balances, invoices, cash flows, transfers,
 * documents, business settings and salaries. Each route function decodes the entry into its typed
 * route class with toRoute, then passes that class's fields to the matching screen. String fields
 * are turned into enums with valueOf where needed. Dialog destinations split the work in two: a
 * route function decodes the arguments, and a content function builds the screen inside
 * OperationDialogRouteSurface. Several dialog contents pass inDialog = true, so one screen serves
 * both its full-screen and its dialog destination.
 */
package com.garvatia.aino.kmp.navigation.navgraph

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.GroupType
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.screen.dashboard.account.OperationAccountScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.balance.OperationBalanceScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.cashflow.OperationCashFlowScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.content.OperationContactScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.document.OperationDocumentScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.groups.OperationGroupScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.invoice.OperationInvoiceScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.membership.OperationMembershipScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.product.OperationProductScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.projects.OperationProjectScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.salary.OperationSalaryScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.setting.OperationBusinessScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.source.OperationSourceScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.transfer.OperationTransferScreen
import com.garvatia.aino.printing.OperationPrinterScreen

/**
 * Holds one composable per destination. Full-screen variants take an AnimatedContentScope and a
 * NavBackStackEntry, the same pair a navigation-compose composable destination hands its content.
 * Dialog variants take only the entry.
 */
internal object ComposableSingletons {
    @Composable
    private fun ProductRoute(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // toRoute decodes the entry's arguments against the fields of the given route class, so
        // the type parameter must be the class this destination was registered with.
        val args = backStackEntry.toRoute<Routes.OperationProduct>()
        OperationProductScreen(
            productId = args.productId,
        )
    }

    @Composable
    private fun PrinterRoute(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Decodes the full-screen printer route. DialogPrinterContent decodes
        // Routes.DialogOperationPrinter instead and adds inDialog = true, so both destinations
        // share one screen.
        OperationPrinterScreen(
            printerId = entry.toRoute<Routes.OperationPrinter>().printerId,
        )
    }

    @Composable
    private fun DialogPrinterContent(entry: NavBackStackEntry) {
        OperationPrinterScreen(
            printerId = entry.toRoute<Routes.DialogOperationPrinter>().printerId,
            inDialog = true,
        )
    }

    @Composable
    private fun DialogPrinterRoute(entry: NavBackStackEntry) {
        // The screen is passed as a trailing composable lambda, so it is composed only where
        // OperationDialogRouteSurface invokes it.
        OperationDialogRouteSurface { DialogPrinterContent(entry) }
    }

    @Composable
    private fun ContactRoute(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val args = backStackEntry.toRoute<Routes.OperationContact>()
        OperationContactScreen(
            contactId = args.contactId,
        )
    }

    @Composable
    private fun SourceRoute(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val args = backStackEntry.toRoute<Routes.OperationSource>()
        OperationSourceScreen(
            sourceId = args.sourceId,
            type = args.sourceType?.let { SourceType.valueOf(it) },
        )
    }

    @Composable
    private fun AccountRoute(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val args = backStackEntry.toRoute<Routes.OperationAccount>()
        OperationAccountScreen(
            accountId = args.accountId,
        )
    }

    @Composable
    private fun ProjectRoute(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val args = backStackEntry.toRoute<Routes.OperationProjectScreen>()
        OperationProjectScreen(
            projectId = args.projectId,
        )
    }

    @Composable
    private fun MembershipRoute(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val args = backStackEntry.toRoute<Routes.OperationMembership>()
        OperationMembershipScreen(
            membershipId = args.membershipId,
        )
    }

    @Composable
    private fun GroupRoute(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val args = backStackEntry.toRoute<Routes.OperationGroupScreen>()
        OperationGroupScreen(
            groupType = GroupType.valueOf(args.groupType),
            groupId = args.groupId,
        )
    }

    @Composable
    private fun BusinessRoute(
        scope: AnimatedContentScope,
        it: NavBackStackEntry,
    ) {
        // Reads no route arguments, so every entry produces the same screen.
        OperationBusinessScreen()
    }

    @Composable
    private fun BalanceRoute(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val args = backStackEntry.toRoute<Routes.OperationBalanceScreen>()
        // Fields are renamed on the way in: the route's itemKey becomes operationKey, and readOnly
        // becomes readonly.
        OperationBalanceScreen(
            operationKey = args.itemKey,
            readonly = args.readOnly,
        )
    }

    @Composable
    private fun DialogInvoiceContent(args: Routes.DialogOperationInvoice) {
        OperationInvoiceScreen(
            invoiceId = args.invoiceId,
        )
    }

    @Composable
    private fun DialogInvoiceRoute(
        backStackEntry: NavBackStackEntry,
    ) {
        val args = backStackEntry.toRoute<Routes.DialogOperationInvoice>()
        OperationDialogRouteSurface { DialogInvoiceContent(args) }
    }

    @Composable
    private fun DialogReceiveContent(args: Routes.DialogOperationReceive) {
        // Receipts and payments share this screen. Only the constant direction differs from
        // DialogPaymentContent. copyFromCashFlowId is passed as copiedCashFlowId, and the route's
        // type is passed as invoiceType.
        OperationCashFlowScreen(
            type = CashFlowDirection.RECEIVE,
            cashFlowId = args.cashFlowId,
            copiedCashFlowId = args.copyFromCashFlowId,
            invoiceId = args.invoiceId,
            invoiceType = args.type,
        )
    }

    @Composable
    private fun DialogReceiveRoute(
        backStackEntry: NavBackStackEntry,
    ) {
        val args = backStackEntry.toRoute<Routes.DialogOperationReceive>()
        OperationDialogRouteSurface { DialogReceiveContent(args) }
    }

    @Composable
    private fun DialogPaymentContent(args: Routes.DialogOperationPayment) {
        // Mirrors DialogReceiveContent with CashFlowDirection.PAYMENT. It reads its fields from
        // the separate route class Routes.DialogOperationPayment.
        OperationCashFlowScreen(
            type = CashFlowDirection.PAYMENT,
            cashFlowId = args.cashFlowId,
            copiedCashFlowId = args.copyFromCashFlowId,
            invoiceId = args.invoiceId,
            invoiceType = args.type,
        )
    }

    @Composable
    private fun DialogPaymentRoute(
        backStackEntry: NavBackStackEntry,
    ) {
        val args = backStackEntry.toRoute<Routes.DialogOperationPayment>()
        OperationDialogRouteSurface { DialogPaymentContent(args) }
    }

    @Composable
    private fun DialogTransferContent(args: Routes.DialogOperationTransfer) {
        // Passes no inDialog argument, unlike the account, contact, source, project, group and
        // printer dialogs.
        OperationTransferScreen(
            transferId = args.transferId,
        )
    }

    @Composable
    private fun DialogTransferRoute(
        backStackEntry: NavBackStackEntry,
    ) {
        val args = backStackEntry.toRoute<Routes.DialogOperationTransfer>()
        OperationDialogRouteSurface { DialogTransferContent(args) }
    }

    @Composable
    private fun DialogDocumentContent(args: Routes.DialogOperationDocument) {
        OperationDocumentScreen(
            documentId = args.documentId,
        )
    }

    @Composable
    private fun DialogDocumentRoute(
        backStackEntry: NavBackStackEntry,
    ) {
        val args = backStackEntry.toRoute<Routes.DialogOperationDocument>()
        OperationDialogRouteSurface { DialogDocumentContent(args) }
    }

    @Composable
    private fun DialogBusinessContent() {
        // Calls the same argument-free screen as BusinessRoute, now inside the dialog surface.
        OperationBusinessScreen()
    }

    @Composable
    private fun DialogBusinessRoute(
        it: NavBackStackEntry,
    ) {
        // The entry is not read, because the business screen takes no arguments.
        OperationDialogRouteSurface { DialogBusinessContent() }
    }

    @Composable
    private fun DialogSalaryContent(it: NavBackStackEntry) {
        // Each argument comes from its own toRoute call on the same entry. copyFromSalaryId is
        // passed as copiedSalaryId.
        OperationSalaryScreen(
            salaryId = it.toRoute<Routes.DialogOperationSalary>().salaryId,
            copiedSalaryId = it.toRoute<Routes.DialogOperationSalary>().copyFromSalaryId,
        )
    }

    @Composable
    private fun DialogSalaryRoute(
        it: NavBackStackEntry,
    ) {
        OperationDialogRouteSurface { DialogSalaryContent(it) }
    }

    @Composable
    private fun DialogAccountContent(args: Routes.DialogOperationAccount) {
        // Reuses the screen from AccountRoute and sets inDialog = true, which separates this
        // destination from the full-screen one.
        OperationAccountScreen(
            accountId = args.accountId,
            inDialog = true,
        )
    }

    @Composable
    private fun DialogAccountRoute(
        backStackEntry: NavBackStackEntry,
    ) {
        val args = backStackEntry.toRoute<Routes.DialogOperationAccount>()
        OperationDialogRouteSurface { DialogAccountContent(args) }
    }

    @Composable
    private fun DialogContactContent(args: Routes.DialogOperationContact) {
        // Reuses the screen from ContactRoute and sets inDialog = true.
        OperationContactScreen(
            contactId = args.contactId,
            inDialog = true,
        )
    }

    @Composable
    private fun DialogContactRoute(
        backStackEntry: NavBackStackEntry,
    ) {
        val args = backStackEntry.toRoute<Routes.DialogOperationContact>()
        OperationDialogRouteSurface { DialogContactContent(args) }
    }

    @Composable
    private fun DialogSourceContent(args: Routes.DialogOperationSource) {
        OperationSourceScreen(
            sourceId = args.sourceId,
            type = args.sourceType?.let { SourceType.valueOf(it) },
            inDialog = true,
        )
    }

    @Composable
    private fun DialogSourceRoute(
        backStackEntry: NavBackStackEntry,
    ) {
        val args = backStackEntry.toRoute<Routes.DialogOperationSource>()
        OperationDialogRouteSurface { DialogSourceContent(args) }
    }

    @Composable
    private fun DialogProjectContent(args: Routes.DialogOperationProjectScreen) {
        // Reuses the screen from ProjectRoute and sets inDialog = true.
        OperationProjectScreen(
            projectId = args.projectId,
            inDialog = true,
        )
    }

    @Composable
    private fun DialogProjectRoute(
        backStackEntry: NavBackStackEntry,
    ) {
        val args = backStackEntry.toRoute<Routes.DialogOperationProjectScreen>()
        OperationDialogRouteSurface { DialogProjectContent(args) }
    }

    @Composable
    private fun DialogGroupContent(
        args: Routes.DialogOperationGroupScreen,
        type: GroupType,
    ) {
        OperationGroupScreen(
            groupType = type,
            groupId = args.groupId,
            inDialog = true,
        )
    }

    @Composable
    private fun DialogGroupRoute(
        backStackEntry: NavBackStackEntry,
    ) {
        val args = backStackEntry.toRoute<Routes.DialogOperationGroupScreen>()
        // The enum is resolved before OperationDialogRouteSurface is called. A groupType that
        // matches no GroupType constant therefore throws before any surface content is composed
        // and never reaches OperationGroupScreen.
        val type = GroupType.valueOf(args.groupType)
        OperationDialogRouteSurface { DialogGroupContent(args, type) }
    }
}

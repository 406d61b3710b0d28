/*
 * Maps each operation-flow route to the composable that draws it. Every value is a lambda that a
 * nav host registers for one destination: it decodes the typed route from the back stack entry
 * with toRoute and forwards the route's ids to an operation screen. Full-screen variants run as
 * AnimatedContentScope extensions. Dialog variants take only the entry and wrap their screen in
 * OperationDialogRouteSurface, usually passing showScreen = true. Enum-typed arguments travel as
 * strings and are turned back into constants with valueOf, and each lambda depends only on the
 * entry it receives.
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
 * Route content for the operation flow nav host: full screens receive an [AnimatedContentScope],
 * dialog routes wrap their screen in [OperationDialogRouteSurface].
 */
object ComposableSingletonsOperationFlowNavHost {
    /**
     * Decodes the OperationProduct route from the entry's arguments and hands its productId to the
     * product screen; the AnimatedContentScope receiver is available but not used here.
     */
    internal val operationProductContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry ->
            val route = backStackEntry.toRoute<Routes.OperationProduct>()
            OperationProductScreen(
                productId = route.productId
            )
        }

    /**
     * The full-screen printer passes only printerId, so the screen's showScreen parameter keeps
     * whatever default the screen declares.
     */
    internal val operationPrinterContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { entry ->
            val printerId = entry.toRoute<Routes.OperationPrinter>().printerId
            OperationPrinterScreen(
                printerId = printerId
            )
        }

    internal val dialogOperationPrinterContent: @Composable (NavBackStackEntry) -> Unit =
        { entry ->
            OperationDialogRouteSurface {
                // The route is decoded inside the surface's content lambda, so decoding runs as
                // part of that content's composition rather than before the surface is entered.
                val printerId = entry.toRoute<Routes.DialogOperationPrinter>().printerId
                // showScreen = true is the only difference from the full-screen printer
                // destination, which leaves the flag at its default.
                OperationPrinterScreen(
                    printerId = printerId,
                    showScreen = true
                )
            }
        }

    /**
     * Same shape as the product route: the single contactId from OperationContact goes straight to
     * the contact screen.
     */
    internal val operationContactContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry ->
            val contactId = backStackEntry.toRoute<Routes.OperationContact>().contactId
            OperationContactScreen(
                contactId = contactId
            )
        }

    /**
     * sourceType is carried as a nullable string. A null stays null, while a non-null name is
     * mapped with SourceType.valueOf, which throws IllegalArgumentException when the string
     * matches no constant exactly.
     */
    internal val operationSourceContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry ->
            val route = backStackEntry.toRoute<Routes.OperationSource>()
            val sourceId = route.sourceId
            val type = route.sourceType?.let { SourceType.valueOf(it) }
            OperationSourceScreen(sourceId, type)
        }

    /**
     * Passes only accountId, so this full-screen account route differs from the dialog account
     * route only in the showScreen flag it omits.
     */
    internal val operationAccountContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry ->
            val accountId = backStackEntry.toRoute<Routes.OperationAccount>().accountId
            OperationAccountScreen(
                accountId = accountId
            )
        }

    /**
     * The projectId is read from the OperationProjectScreen route type, which is a different type
     * from the dialog's DialogOperationProjectScreen.
     */
    internal val operationProjectContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry ->
            val projectId = backStackEntry.toRoute<Routes.OperationProjectScreen>().projectId
            OperationProjectScreen(
                projectId = projectId
            )
        }

    /**
     * Passes the membershipId from the route to the membership screen; this is the one screen here
     * with no dialog counterpart.
     */
    internal val operationMembershipContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry ->
            val membershipId = backStackEntry.toRoute<Routes.OperationMembership>().membershipId
            OperationMembershipScreen(
                membershipId = membershipId
            )
        }

    /**
     * groupType is converted with GroupType.valueOf and no null handling, so the route must always
     * carry an exact constant name or composition fails with IllegalArgumentException.
     */
    internal val operationGroupContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry ->
            val route = backStackEntry.toRoute<Routes.OperationGroupScreen>()
            val groupId = route.groupId
            OperationGroupScreen(
                groupType = GroupType.valueOf(route.groupType),
                groupId = groupId
            )
        }

    /**
     * The business screen takes no route arguments, so the back stack entry is ignored entirely.
     */
    internal val operationBusinessContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        {
            OperationBusinessScreen()
        }

    /**
     * Both arguments come from the route, so the same balance screen opens for the entry named by
     * itemKey in either read-only or editable form depending on readOnly.
     */
    internal val operationBalanceContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { backStackEntry ->
            val route = backStackEntry.toRoute<Routes.OperationBalanceScreen>()
            OperationBalanceScreen(
                itemKey = route.itemKey,
                readOnly = route.readOnly
            )
        }

    /**
     * Unlike the printer dialog, this route is decoded before entering the surface, and the inner
     * content lambda captures the decoded value.
     */
    internal val dialogOperationInvoiceContent: @Composable (NavBackStackEntry) -> Unit =
        { backStackEntry ->
            val route = backStackEntry.toRoute<Routes.DialogOperationInvoice>()
            OperationDialogRouteSurface {
                // Only the invoiceId is forwarded, positionally, as the invoice screen's first
                // argument.
                OperationInvoiceScreen(route.invoiceId)
            }
        }

    internal val dialogOperationReceiveContent: @Composable (NavBackStackEntry) -> Unit =
        { backStackEntry ->
            val route = backStackEntry.toRoute<Routes.DialogOperationReceive>()
            OperationDialogRouteSurface {
                // The direction is fixed to RECEIVE. The remaining arguments are positional, so
                // their order must match OperationCashFlowScreen's parameters: cashFlowId,
                // copyFromCashFlowId, invoiceId, type.
                OperationCashFlowScreen(
                    CashFlowDirection.RECEIVE,
                    route.cashFlowId,
                    route.copyFromCashFlowId,
                    route.invoiceId,
                    route.type
                )
            }
        }

    internal val dialogOperationPaymentContent: @Composable (NavBackStackEntry) -> Unit =
        { backStackEntry ->
            val route = backStackEntry.toRoute<Routes.DialogOperationPayment>()
            OperationDialogRouteSurface {
                // Mirrors the receive dialog with PAYMENT, so both route types must keep the same
                // four fields for this shared positional call.
                OperationCashFlowScreen(
                    CashFlowDirection.PAYMENT,
                    route.cashFlowId,
                    route.copyFromCashFlowId,
                    route.invoiceId,
                    route.type
                )
            }
        }

    internal val dialogOperationTransferContent: @Composable (NavBackStackEntry) -> Unit =
        { backStackEntry ->
            val route = backStackEntry.toRoute<Routes.DialogOperationTransfer>()
            OperationDialogRouteSurface {
                // Forwards only transferId; no other route data reaches the transfer screen.
                OperationTransferScreen(route.transferId)
            }
        }

    internal val dialogOperationDocumentContent: @Composable (NavBackStackEntry) -> Unit =
        { backStackEntry ->
            val route = backStackEntry.toRoute<Routes.DialogOperationDocument>()
            OperationDialogRouteSurface {
                // Forwards only documentId to the document screen inside the dialog surface.
                OperationDocumentScreen(route.documentId)
            }
        }

    /**
     * Stored as a property so the surface receives the same lambda instance on every call instead
     * of a newly created one.
     */
    internal val dialogOperationBusinessSurfaceContent: @Composable () -> Unit =
        {
            OperationBusinessScreen()
        }

    /**
     * The business dialog has no route arguments, so the entry is ignored and only the stored
     * surface content is shown.
     */
    internal val dialogOperationBusinessContent: @Composable (NavBackStackEntry) -> Unit =
        {
            OperationDialogRouteSurface(dialogOperationBusinessSurfaceContent)
        }

    internal val dialogOperationSalaryContent: @Composable (NavBackStackEntry) -> Unit =
        { entry ->
            OperationDialogRouteSurface {
                // salaryId and copyFromSalaryId are both read from the DialogOperationSalary route
                // and passed positionally as the screen's first two arguments.
                val salaryId = entry.toRoute<Routes.DialogOperationSalary>().salaryId
                OperationSalaryScreen(
                    salaryId,
                    entry.toRoute<Routes.DialogOperationSalary>().copyFromSalaryId
                )
            }
        }

    internal val dialogOperationAccountContent: @Composable (NavBackStackEntry) -> Unit =
        { backStackEntry ->
            val route = backStackEntry.toRoute<Routes.DialogOperationAccount>()
            OperationDialogRouteSurface {
                // The account dialog reuses the full-screen account screen and sets showScreen =
                // true.
                OperationAccountScreen(
                    accountId = route.accountId,
                    showScreen = true
                )
            }
        }

    internal val dialogOperationContactContent: @Composable (NavBackStackEntry) -> Unit =
        { backStackEntry ->
            val route = backStackEntry.toRoute<Routes.DialogOperationContact>()
            OperationDialogRouteSurface {
                // The contact dialog reuses the full-screen contact screen and sets showScreen =
                // true.
                OperationContactScreen(
                    contactId = route.contactId,
                    showScreen = true
                )
            }
        }

    internal val dialogOperationSourceContent: @Composable (NavBackStackEntry) -> Unit =
        { backStackEntry ->
            val route = backStackEntry.toRoute<Routes.DialogOperationSource>()
            OperationDialogRouteSurface {
                val sourceId = route.sourceId
                // Applies the same nullable-string-to-SourceType conversion as the full-screen
                // source route, with the same exception for an unknown name.
                val type = route.sourceType?.let { SourceType.valueOf(it) }
                // showScreen is passed by name after two positional arguments, matching the
                // full-screen call apart from this flag.
                OperationSourceScreen(sourceId, type, showScreen = true)
            }
        }

    internal val dialogOperationProjectContent: @Composable (NavBackStackEntry) -> Unit =
        { backStackEntry ->
            val route = backStackEntry.toRoute<Routes.DialogOperationProjectScreen>()
            OperationDialogRouteSurface {
                // The project dialog reuses the project screen and sets showScreen = true.
                OperationProjectScreen(
                    projectId = route.projectId,
                    showScreen = true
                )
            }
        }

    internal val dialogOperationGroupContent: @Composable (NavBackStackEntry) -> Unit =
        { backStackEntry ->
            val route = backStackEntry.toRoute<Routes.DialogOperationGroupScreen>()
            val groupType = GroupType.valueOf(route.groupType)
            OperationDialogRouteSurface {
                // groupType was already converted before the surface was entered, so an unknown
                // name fails before any dialog content is composed.
                OperationGroupScreen(
                    groupType = groupType,
                    groupId = route.groupId,
                    showScreen = true
                )
            }
        }
}

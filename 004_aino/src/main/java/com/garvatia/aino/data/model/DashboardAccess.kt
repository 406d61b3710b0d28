/*
 * Maps dashboard shortcut ids to permission strings, works out which widget types and shortcut ids
 * a user may see from a permission callback, and prunes a saved layout to match. dashboardAccess
 * builds a DashboardLayoutResponse, and withAccess then uses that response to filter a
 * DashboardLayout's widgets, their shortcut lists and grid positions. Every permission test passes
 * through dashboardPermissionAllowed, so access rules stay in one place.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.security.membership.MembershipAccessPolicy

/**
 * Several ids share one permission, for example "new-product" and "new-service" both need
 * "product.save". mapOf keeps insertion order, so allowed shortcut ids come out in this listing's
 * order.
 */
val dashboardShortcutPermissions: Map<String, String> = mapOf(
    "new-salary" to "salary_document.save",
    "new-other-receipt" to "receive.other",
    "other-receipts" to "receive.other",
    "new-other-payment" to "payment.other",
    "other-payments" to "payment.other",
    "new-contact" to "contact.save",
    "new-receipt" to "receive.save",
    "new-payment" to "payment.save",
    "shareholders" to "shareholder.view",
    "new-product" to "product.save",
    "new-service" to "product.save",
    "update-prices" to "product.update_price_list",
    "new-transfer" to "transfer.save",
    "new-sale" to "sale_invoice.save",
    "new-sale-return" to "sale_return_invoice.save",
    "new-income" to "income.save",
    "new-purchase" to "purchase_invoice.save",
    "new-purchase-return" to "purchase_return_invoice.save",
    "new-cost" to "cost.save",
    "new-waste" to "waste_invoice.save",
    "new-document" to "document.save",
    "opening-balance" to "opening_balance.view",
    "close-year" to "close_financial_year.save",
    "business-settings" to "settings.business_info",
    "financial-settings" to "settings.financial",
    "users" to "settings.users",
    "print-settings" to "settings.print",
    "user-logs" to "reports.user_logs",
    "contacts" to "contact.view",
    "products" to "product.view",
    "sources" to "bank.view",
    "cash-sources" to "cash.view",
    "wallet-sources" to "petty_cash.view",
    "sales" to "sale_invoice.view",
    "purchases" to "purchase_invoice.view",
    "documents" to "document.view",
    "received" to "received_cheque.view",
    "paid" to "paid_cheque.view",
    "sale-returns" to "sale_return_invoice.view",
    "purchase-returns" to "purchase_return_invoice.view",
    "waste" to "waste_invoice.view",
    "accounts" to "account.view",
    "projects" to "project.view",
    "payments" to "payment.view",
    "receipts" to "receive.view",
    "costs" to "cost.view",
    "income" to "income.view",
    "transfers" to "transfer.view",
    "salary" to "salary_document.view",
    "profit" to "reports.profit_loss",
    "balance" to "reports.balance_sheet",
    "trial" to "reports.trial_balance",
    "inventory" to "reports.inventory",
    "debtors" to "reports.debtors_creditors",
    "sales-product" to "reports.sales_by_product",
    "purchases-product" to "reports.purchases_by_product",
    "journal" to "reports.journal",
    "ledger" to "reports.ledger",
    "capital" to "reports.capital_statement",
    "account-book" to "reports.account_book",
    "details" to "reports.detail_account_explorer",
    "sale-invoices" to "reports.sales_by_invoice",
    "purchase-invoices" to "reports.purchases_by_invoice",
    "invoice-contacts" to "reports.invoice_summary_by_contact",
    "account" to "reports.account_explorer",
)

/**
 * Holds ids whose permission starts with "reports.", such as "profit" or "ledger". It is computed
 * once from the map above and decides which widget may hold each shortcut.
 */
val dashboardReportShortcutIds: Set<String> = dashboardShortcutPermissions
    .filterValues { it.startsWith("reports.") }
    .keys

/**
 * Every dashboard check goes through here, passing the caller's hasPermission on to
 * MembershipAccessPolicy.
 */
fun dashboardPermissionAllowed(
    permission: String,
    hasPermission: (String) -> Boolean,
): Boolean = MembershipAccessPolicy.hasPermissionWithDependencies(permission, hasPermission)

fun dashboardAccess(hasPermission: (String) -> Boolean): DashboardLayoutResponse {
    val widgets = DashboardWidgetType.entries
        .filter { type -> type.available && type.permission?.let { dashboardPermissionAllowed(it, hasPermission) } != false }
    // "new-other-receipt" therefore needs both "receive.other" and "receive.save". "notifications"
    // is appended with no check.
    val shortcuts = dashboardShortcutPermissions
        .filter { (id, permission) ->
            dashboardPermissionAllowed(permission, hasPermission) &&
                // Creating an "other" receipt/payment also needs the plain save permission
                when (id) {
                    "new-other-receipt" -> dashboardPermissionAllowed("receive.save", hasPermission)
                    "new-other-payment" -> dashboardPermissionAllowed("payment.save", hasPermission)
                    else -> true
                }
        }
        .keys
        .toList() + "notifications"
    val reports = listOfNotNull(
        "reports".takeIf {
            // Adds the single id "reports" when at least one report permission passes; otherwise
            // the list stays empty.
            dashboardShortcutPermissions.values.any { permission ->
                permission.startsWith("reports.") && dashboardPermissionAllowed(permission, hasPermission)
            }
        },
    )
    return DashboardLayoutResponse(
        allowedWidgetTypes = widgets,
        allowedShortcutIds = shortcuts + reports,
    )
}

fun DashboardLayout.withAccess(access: DashboardLayoutResponse): DashboardLayout {
    val allowedTypes = access.allowedWidgetTypes.toSet()
    val allowedShortcuts = access.allowedShortcutIds.toSet()
    // distinctBy runs after the access filter, so the first allowed widget of each type survives
    // and later duplicates are dropped.
    val accessibleWidgets = widgets
        .filter { it.type.available && it.type in allowedTypes }
        .distinctBy { it.type }
        .map { widget ->
            widget.copy(
                settings = widget.settings.copy(
                    shortcuts = widget.settings.shortcuts
                        .filter { shortcutId ->
                            // Quick access holds only non-report shortcuts, the reports widget only report ones
                            shortcutId in allowedShortcuts &&
                                when (widget.type) {
                                    // For example, "profit" is dropped here but kept in a REPORTS
                                    // widget. "notifications" and "reports" are not in
                                    // dashboardReportShortcutIds, so only non-report widgets can
                                    // keep them.
                                    DashboardWidgetType.QUICK_ACCESS -> shortcutId !in dashboardReportShortcutIds
                                    DashboardWidgetType.REPORTS -> shortcutId in dashboardReportShortcutIds
                                    else -> true
                                }
                        }
                        .distinct(),
                ),
            )
        }
    // Grid positions whose widgetId is not in this set point at removed widgets and are filtered
    // out.
    val widgetIds = accessibleWidgets.map { it.id }.toSet()
    return copy(
        widgets = accessibleWidgets,
        grids = if (accessibleWidgets.isEmpty()) {
            // With no widgets left, grids are cleared entirely rather than kept with empty
            // position lists.
            emptyList()
        } else {
            grids.map { grid ->
                grid.copy(positions = grid.positions.filter { it.widgetId in widgetIds })
            }
        },
    )
}

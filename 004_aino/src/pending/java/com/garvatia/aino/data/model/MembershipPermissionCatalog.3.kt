package com.garvatia.aino.data.model

object MembershipPermissionCatalog {

    /**
     * Permission keys granted to an invoice-only membership: invoice groups without profit,
     * view actions of the ledger-related groups and a few selected actions of the rest.
     */
    private fun invoiceOnlyPermissions(): Set<String> {
        // Matched with `in` below; in these groups only an action keyed exactly
        // "sale_invoice.invoice_profit" is dropped.
        val invoiceGroups =
            setOf(
                "sale_invoice",
                "purchase_invoice",
                "sale_return_invoice",
                "purchase_return_invoice",
                "waste_invoice",
            )
        // Groups not named below contribute nothing. The ledger-related groups keep only actions
        // whose key ends in ".view"; toSet drops any key produced twice.
        val requested =
            getOperationGroups()
                .flatMap { group ->
                    when (val key = group.key) {
                        "category" -> group.actions
                        "product" -> group.actions.filterNot { it.key == "product.account_card" }
                        "contact" ->
                            group.actions.filterNot {
                                // Contacts can be viewed but neither edited nor opened as an
                                // account card.
                                it.key == "contact.edit" || it.key == "contact.account_card"
                            }
                        "receive" -> group.actions.filterNot { it.key == "receive.other" }
                        "payment" -> group.actions.filterNot { it.key == "payment.other" }
                        "seller" -> group.actions.filter { it.key == "seller.view" }
                        "cash", "bank", "petty_cash", "document", "account", "project" ->
                            group.actions.filter { it.key.endsWith(".view") }
                        in invoiceGroups ->
                            group.actions.filterNot { it.key == "sale_invoice.invoice_profit" }
                        "settings" -> group.actions.filter { it.key == "settings.print" }
                        else -> emptyList()
                    }
                }.map { it.key }
                .toSet()
        // The requested keys are passed through sanitizeSubmittedOperationSelection, so the
        // returned set is whatever that call keeps from this request.
        return sanitizeSubmittedOperationSelection(requested)
    }

    /**
     * Permission keys granted to a standard membership: every action except the restricted
     * ones listed per group.
     */
    private fun standardPermissions(): Set<String> {
        // Unlike the invoice-only set, groups not named below fall to the else branch and keep
        // every action, so any group added to getOperationGroups is fully granted here unless a
        // branch restricts it.
        val requested =
            getOperationGroups()
                .flatMap { group ->
                    when (group.key) {
                        "account" -> group.actions.filter { it.key == "account.view" }
                        "dashboard" ->
                            group.actions.filter {
                                it.key in
                                    setOf(
                                        "dashboard.sale_invoice",
                                        "dashboard.purchase_invoice",
                                        "dashboard.received_cheques",
                                        "dashboard.paid_cheques",
                                    )
                            }
                        "seller" -> group.actions.filter { it.key == "seller.view" }
                        "product" -> group.actions.filterNot { it.key == "product.account_card" }
                        "shareholder" -> emptyList()
                        "document" -> group.actions.filter { it.key == "document.view" }
                        "contact" -> group.actions.filterNot { it.key == "contact.account_card" }
                        "reports" -> group.actions.filter { it.key == "reports.user_logs" }
                        "settings" ->
                            group.actions.filter {
                                it.key == "settings.print" || it.key == "settings.previous_years"
                            }
                        "opening_balance" -> emptyList()
                        "close_financial_year" -> emptyList()
                        "sale_invoice" ->
                            group.actions.filterNot { it.key == "sale_invoice.invoice_profit" }
                        "salary_document" -> group.actions.filter { it.key == "salary_document.view" }
                        else -> group.actions
                    }
                }.map { it.key }
                .toSet()
        // The requested keys are passed through sanitizeSubmittedOperationSelection, so the
        // returned set is whatever that call keeps from this request.
        return sanitizeSubmittedOperationSelection(requested)
    }
}

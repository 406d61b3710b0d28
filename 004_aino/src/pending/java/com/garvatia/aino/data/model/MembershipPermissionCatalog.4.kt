package com.garvatia.aino.data.model

/**
 * Permission keys take the form "group.action". Each set function builds a new set on every call.
 */
object MembershipPermissionCatalog {

    // ---------------------------------------------------------------------------------------------
    // Role permission sets
    // ---------------------------------------------------------------------------------------------

    private fun accountantPermissions(): Set<String> {
        // Groups here are read-only for the accountant, apart from sale_invoice.invoice_profit.
        val readOnlyInvoiceGroups = setOf(
            "sale_invoice",
            "purchase_invoice",
            "sale_return_invoice",
            "purchase_return_invoice",
            "waste_invoice"
        )
        // Groups here get every action they define.
        val fullCrudGroups = setOf(
            "receive",
            "payment",
            "shareholder",
            "transfer",
            "received_cheque",
            "paid_cheque",
            "income",
            "cost",
            "document",
            "salary_document",
            "account",
            "opening_balance",
            "close_financial_year",
            "reports",
            "dashboard",
            "project"
        )

        // Each group takes the first branch that matches, so the named groups are checked before
        // the set lookups. Any group not listed falls to the else branch and gives the accountant
        // nothing until it is added here. The returned set is what
        // sanitizeSubmittedOperationSelection makes of the filtered keys, not the raw filter
        // output.
        return getOperationGroups()
            .flatMap { group ->
                when {
                    // These groups match on the ".view" suffix, so "bank.view" is kept while
                    // "bank.excel" and "bank.print" are dropped.
                    group.key == "category" ||
                        group.key == "seller" ||
                        group.key == "cash" ||
                        group.key == "bank" ||
                        group.key == "petty_cash" -> group.actions.filter { it.key.endsWith(".view") }

                    group.key == "contact" -> group.actions.filter {
                        it.key == "contact.view" ||
                            it.key == "contact.account_card"
                    }

                    group.key == "product" -> group.actions.filter {
                        it.key == "product.view" ||
                            it.key == "product.account_card"
                    }

                    // The invoice_profit key exists only in the sale_invoice group. The other
                    // invoice groups therefore get their view actions alone.
                    readOnlyInvoiceGroups.contains(group.key) -> group.actions.filter {
                        it.key.endsWith(".view") ||
                            it.key == "sale_invoice.invoice_profit"
                    }

                    // Every action of these groups is kept, including any action added to them
                    // later.
                    fullCrudGroups.contains(group.key) -> group.actions

                    // Settings are granted except settings.users.
                    group.key == "settings" -> group.actions.filter { it.key != "settings.users" }

                    else -> emptyList()
                }
            }
            .map { it.key }
            .toSet()
            .let(::sanitizeSubmittedOperationSelection)
    }

    private fun masterViewPermissions(): Set<String> = setOf(
        "category.view",
        "contact.view",
        "product.view",
        "project.view"
    )

    private fun sourceViewPermissions(): Set<String> = setOf(
        "bank.view",
        "cash.view",
        "petty_cash.view",
        "bank.excel",
        "cash.excel",
        "petty_cash.excel",
        "bank.print",
        "cash.print",
        "petty_cash.print"
    )

    /**
     * This is the view set plus save and edit only. No other action for bank, cash or petty_cash
     * is added.
     */
    private fun sourceAccountingPermissions(): Set<String> = sourceViewPermissions() + setOf(
        "bank.save",
        "bank.edit",
        "cash.save",
        "cash.edit",
        "petty_cash.save",
        "petty_cash.edit"
    )

    private fun cashFlowViewPermissions(): Set<String> = setOf(
        "receive.view",
        "payment.view",
        "income.view",
        "cost.view"
    )

    private fun cashFlowOperationPermissions(): Set<String> = cashFlowViewPermissions() + setOf(
        "receive.save",
        "receive.edit",
        "receive.excel",
        "receive.print",
        "payment.save",
        "payment.edit",
        "payment.excel",
        "payment.print",
        "income.save",
        "income.edit",
        "income.excel",
        "income.print",
        "cost.save",
        "cost.edit",
        "cost.excel",
        "cost.print"
    )

    private fun chequeViewPermissions(): Set<String> = setOf(
        "received_cheque.view",
        "paid_cheque.view"
    )

    private fun chequeOperationPermissions(): Set<String> = chequeViewPermissions() + setOf(
        "received_cheque.collect",
        "received_cheque.deposit_to_bank",
        "received_cheque.return",
        "received_cheque.change_to_normal",
        "received_cheque.excel",
        "received_cheque.print",
        "received_cheque.reference_view",
        "received_cheque.transactions_view",
        "paid_cheque.collect",
        "paid_cheque.return",
        "paid_cheque.change_to_normal",
        "paid_cheque.excel",
        "paid_cheque.print",
        "paid_cheque.reference_view",
        "paid_cheque.transactions_view"
    )

    private fun invoiceViewPermissions(): Set<String> = setOf(
        "sale_invoice.view",
        "purchase_invoice.view",
        "sale_return_invoice.view",
        "purchase_return_invoice.view",
        "waste_invoice.view"
    )

    /**
     * waste_invoice has no discount or change_status key here, and price_list is granted only for
     * sale_invoice.
     */
    private fun invoiceEntryPermissions(): Set<String> = setOf(
        "sale_invoice.save",
        "sale_invoice.edit",
        "sale_invoice.print",
        "sale_invoice.excel",
        "sale_invoice.change_price",
        "sale_invoice.discount",
        "sale_invoice.change_status",
        "sale_invoice.price_list",
        "purchase_invoice.save",
        "purchase_invoice.edit",
        "purchase_invoice.print",
        "purchase_invoice.excel",
        "purchase_invoice.change_price",
        "purchase_invoice.discount",
        "purchase_invoice.change_status",
        "sale_return_invoice.save",
        "sale_return_invoice.edit",
        "sale_return_invoice.print",
        "sale_return_invoice.excel",
        "sale_return_invoice.change_price",
        "sale_return_invoice.discount",
        "sale_return_invoice.change_status",
        "purchase_return_invoice.save",
        "purchase_return_invoice.edit",
        "purchase_return_invoice.print",
        "purchase_return_invoice.excel",
        "purchase_return_invoice.change_price",
        "purchase_return_invoice.discount",
        "purchase_return_invoice.change_status",
        "waste_invoice.save",
        "waste_invoice.edit",
        "waste_invoice.print",
        "waste_invoice.excel",
        "waste_invoice.change_price"
    )

    /**
     * The checkout key follows the money direction. Sales and purchase returns take "receive",
     * while purchases and sale returns take "payment".
     */
    private fun invoiceCheckoutPermissions(): Set<String> = setOf(
        "sale_invoice.receive",
        "purchase_invoice.payment",
        "sale_return_invoice.payment",
        "purchase_return_invoice.receive"
    )

    /**
     * This overlaps invoiceViewPermissions and invoiceEntryPermissions on the print and excel
     * keys. The set union removes the duplicates. It holds no save or edit key, and it is the only
     * place sale_invoice.invoice_profit is granted.
     */
    private fun invoiceFinancialPermissions(): Set<String> =
        invoiceViewPermissions() +
            invoiceCheckoutPermissions() + setOf(
            "sale_invoice.print",
            "sale_invoice.excel",
            "sale_invoice.invoice_profit",
            "purchase_invoice.print",
            "purchase_invoice.excel",
            "sale_return_invoice.print",
            "sale_return_invoice.excel",
            "purchase_return_invoice.print",
            "purchase_return_invoice.excel",
            "waste_invoice.print",
            "waste_invoice.excel"
        )

    private fun accountingViewPermissions(): Set<String> = setOf(
        "document.view",
        "salary_document.view",
        "account.view",
        "opening_balance.view",
        "shareholder.view"
    )

    /**
     * Transfer keys are granted here even though accountingViewPermissions holds no transfer key.
     */
    private fun accountingDocumentPermissions(): Set<String> = accountingViewPermissions() + setOf(
        "document.save",
        "document.edit",
        "document.excel",
        "document.print",
        "document.approve",
        "document.lock",
        "salary_document.save",
        "salary_document.edit",
        "account.save",
        "account.edit",
        "opening_balance.save",
        "transfer.view",
        "transfer.save",
        "transfer.edit",
        "transfer.excel",
        "transfer.print"
    )

    private fun operationalReportPermissions(): Set<String> = setOf(
        "reports.inventory",
        "reports.debtors_creditors",
        "reports.sales_by_product",
        "reports.purchases_by_product",
        "reports.sales_by_invoice",
        "reports.purchases_by_invoice",
        "reports.tax",
        "reports.invoice_summary_by_contact"
    )

    /**
     * This is a superset of operationalReportPermissions, adding the ledger and statement reports.
     */
    private fun reportReaderPermissions(): Set<String> = operationalReportPermissions() + setOf(
        "reports.balance_sheet",
        "reports.profit_loss",
        "reports.capital_statement",
        "reports.journal",
        "reports.account_book",
        "reports.ledger",
        "reports.trial_balance",
        "reports.account_explorer",
        "reports.detail_account_explorer",
        "reports.merged_journal",
        "reports.merged_ledger"
    )

    private fun dashboardReaderPermissions(): Set<String> = setOf(
        "dashboard.profit_loss",
        "dashboard.sale_invoice",
        "dashboard.purchase_invoice",
        "dashboard.received_cheques",
        "dashboard.paid_cheques"
    )
}

/*
 * Defines the fixed catalogue of dashboard shortcuts, each pairing an id with a text key, a
 * navigation route and, where given, a report flag and a group. The catalogue is built in
 * declaration order and then reordered once, when first initialised, by each id's position in the
 * private order list, so users see the order of that list rather than of the constructor calls.
 * belongsTo splits the catalogue between widgets: a REPORTS widget takes only report-flagged
 * shortcuts, and every other widget type takes only the rest. shortcutGroup maps an id to a group
 * by name alone, and any id it does not list lands in purchase and sale reports; "sales-product"
 * is one example.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import com.garvatia.aino.data.model.DashboardWidgetType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.navigation.Routes

// Display order of the shortcuts, by id.
private val dashboardShortcutOrder = listOf(
    "new-contact", "contacts",
    "new-receipt", "new-payment", "receipts", "payments", "shareholders",
    "new-product", "new-service", "products", "update-prices",
    "sources", "cash-sources", "wallet-sources",
    "new-transfer", "transfers", "received", "paid",
    "new-sale", "sales", "new-sale-return", "sale-returns",
    "new-income", "income", "new-purchase", "purchases",
    "new-purchase-return", "purchase-returns",
    "new-cost", "costs", "new-waste", "waste",
    "new-document", "documents", "opening-balance", "accounts",
    "close-year",
    "salary", "new-salary",
    "new-other-receipt", "other-receipts",
    "new-other-payment", "other-payments",
    "reports", "projects", "business-settings", "financial-settings",
    "users", "print-settings", "notifications",
    "balance", "profit", "capital",
    "journal", "account-book", "ledger", "trial",
    "account", "details", "debtors", "inventory",
    "sales-product", "purchases-product",
    "sale-invoices", "purchase-invoices", "invoice-contacts",
    "user-logs",
)

/**
 * The sort key is the id's index in dashboardShortcutOrder, found by a linear scan on each
 * comparison, which runs only once, when this top-level value is first initialised. An id missing
 * from the order list gets index -1 and so sorts ahead of everything. A new id "x" declared here
 * but not added there would show before "new-contact", so add each new id to both lists.
 * sortedWith is stable, so entries with equal keys keep their declaration order. Every id declared
 * here currently appears in the order list exactly once.
 */
@Suppress("LongMethod")
val dashboardShortcuts: List<DashboardShortcut> = listOf(
    DashboardShortcut("new-contact", TextKey.new_contact, Routes.DialogOperationContact(), group = DashboardShortcutGroup.CONTACTS),
    DashboardShortcut("contacts", TextKey.contacts, Routes.Contact),
    DashboardShortcut("new-product", TextKey.new_product, Routes.DialogOperationProduct(null, "PRODUCT"), group = DashboardShortcutGroup.PRODUCTS_AND_SERVICES),
    DashboardShortcut("new-service", TextKey.new_service, Routes.DialogOperationProduct(null, "SERVICE"), group = DashboardShortcutGroup.PRODUCTS_AND_SERVICES),
    DashboardShortcut("products", TextKey.products_and_services, Routes.Product()),
    DashboardShortcut("update-prices", TextKey.update_price_list, Routes.Product(null, true), group = DashboardShortcutGroup.PRODUCTS_AND_SERVICES),
    DashboardShortcut("new-receipt", TextKey.new_receipt, Routes.OperationReceive(type = "CONTACT"), group = DashboardShortcutGroup.CONTACTS),
    DashboardShortcut("receipts", TextKey.receipts, Routes.CashFlow("RECEIVE", "CONTACT")),
    DashboardShortcut("new-payment", TextKey.new_payment, Routes.OperationPayment(type = "CONTACT"), group = DashboardShortcutGroup.CONTACTS),
    DashboardShortcut("payments", TextKey.payments, Routes.CashFlow("PAYMENT", "CONTACT")),
    DashboardShortcut("sources", TextKey.banks, Routes.SourceList("BANK")),
    DashboardShortcut("cash-sources", TextKey.cashboxes, Routes.SourceList("CASH"), group = DashboardShortcutGroup.BANKING),
    DashboardShortcut("wallet-sources", TextKey.petty_cash_accounts, Routes.SourceList("WALLET"), group = DashboardShortcutGroup.BANKING),
    DashboardShortcut("new-sale", TextKey.new_sale, Routes.OperationInvoice(initialInvoiceType = "SALE"), group = DashboardShortcutGroup.SALES_INCOME),
    DashboardShortcut("sales", TextKey.sales_invoices, Routes.Invoice("SALE")),
    DashboardShortcut("new-purchase", TextKey.new_purchase, Routes.OperationInvoice(initialInvoiceType = "PURCHASE"), group = DashboardShortcutGroup.PURCHASES_EXPENSES),
    DashboardShortcut("purchases", TextKey.purchase_invoices, Routes.Invoice("PURCHASE")),
    DashboardShortcut("new-document", TextKey.new_journal_entry, Routes.OperationDocument(), group = DashboardShortcutGroup.ACCOUNTING),
    DashboardShortcut("documents", TextKey.journal_entries, Routes.Document),
    DashboardShortcut("received", TextKey.received_checks, Routes.ReceivedCheque),
    DashboardShortcut("paid", TextKey.issued_checks, Routes.PaidCheque),
    DashboardShortcut("new-transfer", TextKey.new_funds_transfer, Routes.OperationTransfer(), group = DashboardShortcutGroup.BANKING),
    DashboardShortcut("transfers", TextKey.funds_transfer, Routes.Transfer),
    DashboardShortcut("new-cost", TextKey.new_expense, Routes.OperationPayment(type = "COST"), group = DashboardShortcutGroup.PURCHASES_EXPENSES),
    DashboardShortcut("costs", TextKey.expenses, Routes.CashFlow("PAYMENT", "COST")),
    DashboardShortcut("new-income", TextKey.new_income, Routes.OperationReceive(type = "INCOME"), group = DashboardShortcutGroup.SALES_INCOME),
    DashboardShortcut("income", TextKey.incomes, Routes.CashFlow("RECEIVE", "INCOME")),
    DashboardShortcut("new-sale-return", TextKey.new_sale_return, Routes.OperationInvoice(initialInvoiceType = "RETURN_FROM_SALE"), group = DashboardShortcutGroup.SALES_INCOME),
    DashboardShortcut("sale-returns", TextKey.sales_returns, Routes.Invoice("RETURN_FROM_SALE")),
    DashboardShortcut("new-purchase-return", TextKey.new_purchase_return, Routes.OperationInvoice(initialInvoiceType = "RETURN_FROM_PURCHASE"), group = DashboardShortcutGroup.PURCHASES_EXPENSES),
    DashboardShortcut("purchase-returns", TextKey.purchase_returns, Routes.Invoice("RETURN_FROM_PURCHASE")),
    DashboardShortcut("new-waste", TextKey.new_waste, Routes.OperationInvoice(initialInvoiceType = "WASTE"), group = DashboardShortcutGroup.PURCHASES_EXPENSES),
    DashboardShortcut("waste", TextKey.product_waste, Routes.Invoice("WASTE")),
    DashboardShortcut("accounts", TextKey.accounts_table, Routes.Account),
    DashboardShortcut("opening-balance", TextKey.opening_trial_balance, Routes.Balance, group = DashboardShortcutGroup.ACCOUNTING),
    DashboardShortcut("salary", TextKey.payroll, Routes.Salary),
    DashboardShortcut("new-salary", TextKey.new_salary, Routes.OperationSalary(), group = DashboardShortcutGroup.OTHER),
    DashboardShortcut("other-receipts", TextKey.other_receipts, Routes.CashFlow("RECEIVE", "OTHER"), group = DashboardShortcutGroup.OTHER),
    DashboardShortcut("new-other-receipt", TextKey.other_receipt, Routes.OperationReceive(type = "OTHER"), group = DashboardShortcutGroup.OTHER),
    DashboardShortcut("other-payments", TextKey.other_payments, Routes.CashFlow("PAYMENT", "OTHER"), group = DashboardShortcutGroup.OTHER),
    DashboardShortcut("new-other-payment", TextKey.other_payment, Routes.OperationPayment(type = "OTHER"), group = DashboardShortcutGroup.OTHER),
    DashboardShortcut("reports", TextKey.all_reports, Routes.BrowseTab, group = DashboardShortcutGroup.REPORTS),
    DashboardShortcut("profit", TextKey.profit_loss, Routes.IncomeStatement, report = true, group = DashboardShortcutGroup.FINANCIAL_REPORTS),
    DashboardShortcut("balance", TextKey.balance_sheet, Routes.BalanceSheet, report = true, group = DashboardShortcutGroup.FINANCIAL_REPORTS),
    DashboardShortcut("trial", TextKey.trial_balance, Routes.TrialBalanceReport, report = true, group = DashboardShortcutGroup.ACCOUNTING_REPORTS),
    DashboardShortcut("debtors", TextKey.debtors_and_creditors, Routes.DebtorCreditorReport, report = true, group = DashboardShortcutGroup.CONTACT_REPORTS),
    DashboardShortcut("sales-product", TextKey.sales_by_product, Routes.SalesByProductReport, report = true),
    DashboardShortcut("purchases-product", TextKey.purchases_by_product, Routes.PurchasesByProductReport, report = true),
    DashboardShortcut("inventory", TextKey.inventory_report, Routes.InventoryReport, report = true, group = DashboardShortcutGroup.PRODUCT_REPORTS),
    DashboardShortcut("sale-invoices", TextKey.sales_by_invoice, Routes.SalesByInvoiceReport, report = true, group = DashboardShortcutGroup.PURCHASE_SALE_REPORTS),
    DashboardShortcut("purchase-invoices", TextKey.purchases_by_invoice, Routes.PurchasesByInvoiceReport, report = true, group = DashboardShortcutGroup.PURCHASE_SALE_REPORTS),
    DashboardShortcut("invoice-contacts", TextKey.invoice_contacts, Routes.InvoiceSummaryByContactReport, report = true, group = DashboardShortcutGroup.PURCHASE_SALE_REPORTS),
    DashboardShortcut("account", TextKey.account_review, Routes.AccountReviewReport, report = true, group = DashboardShortcutGroup.ACCOUNTING_REPORTS),
    DashboardShortcut("details", TextKey.detail_account_explorer, Routes.DetailAccountReviewReport, report = true, group = DashboardShortcutGroup.ACCOUNTING_REPORTS),
    DashboardShortcut("capital", TextKey.capital_statement, Routes.CapitalStatement, report = true, group = DashboardShortcutGroup.FINANCIAL_REPORTS),
    DashboardShortcut("account-book", TextKey.ledger_accounts, Routes.LedgerReport, report = true, group = DashboardShortcutGroup.ACCOUNTING_REPORTS),
    DashboardShortcut("ledger", TextKey.general_ledger, Routes.GeneralLedgerReport, report = true, group = DashboardShortcutGroup.ACCOUNTING_REPORTS),
    DashboardShortcut("journal", TextKey.general_journal, Routes.JournalReport, report = true, group = DashboardShortcutGroup.ACCOUNTING_REPORTS),
    DashboardShortcut("shareholders", TextKey.shareholders, Routes.Shareholder, group = DashboardShortcutGroup.CONTACTS),
    DashboardShortcut("projects", TextKey.projects, Routes.ProjectScreen, group = DashboardShortcutGroup.SETTINGS),
    DashboardShortcut("close-year", TextKey.close_financial_year, Routes.CloseFinancialYear, group = DashboardShortcutGroup.ACCOUNTING),
    DashboardShortcut("business-settings", TextKey.business_information, Routes.OperationBusiness, group = DashboardShortcutGroup.SETTINGS),
    DashboardShortcut("financial-settings", TextKey.financial_settings, Routes.FinancialSetting, group = DashboardShortcutGroup.SETTINGS),
    DashboardShortcut("user-logs", TextKey.user_logs, Routes.UserLogs, report = true, group = DashboardShortcutGroup.OTHER_REPORTS),
    DashboardShortcut("notifications", TextKey.notifications, Routes.NotificationSetting, group = DashboardShortcutGroup.SETTINGS),
    DashboardShortcut("users", TextKey.users_access, Routes.Membership, group = DashboardShortcutGroup.SETTINGS),
    DashboardShortcut("print-settings", TextKey.print_settings, Routes.PrintSetting, group = DashboardShortcutGroup.SETTINGS),
).sortedWith(compareBy { dashboardShortcutOrder.indexOf(it.id) })

/** Whether this shortcut belongs to a widget of the given type. */
fun DashboardShortcut.belongsTo(type: DashboardWidgetType): Boolean =
    if (type == DashboardWidgetType.REPORTS) report else !report

// Group of a shortcut id; ids not listed fall under purchase and sale reports.
internal fun shortcutGroup(id: String): DashboardShortcutGroup = when (id) {
    "products" -> DashboardShortcutGroup.PRODUCTS_AND_SERVICES
    "receipts", "payments", "contacts" -> DashboardShortcutGroup.CONTACTS
    "sales", "sale-returns", "income" -> DashboardShortcutGroup.SALES_INCOME
    "purchases", "purchase-returns", "costs", "waste" -> DashboardShortcutGroup.PURCHASES_EXPENSES
    "sources", "transfers", "received", "paid" -> DashboardShortcutGroup.BANKING
    "documents", "accounts" -> DashboardShortcutGroup.ACCOUNTING
    "salary" -> DashboardShortcutGroup.OTHER
    "projects" -> DashboardShortcutGroup.SETTINGS
    "profit", "balance", "capital" -> DashboardShortcutGroup.FINANCIAL_REPORTS
    "journal", "account-book", "trial", "account", "details", "ledger" -> DashboardShortcutGroup.ACCOUNTING_REPORTS
    "debtors" -> DashboardShortcutGroup.CONTACT_REPORTS
    "inventory" -> DashboardShortcutGroup.PRODUCT_REPORTS
    else -> DashboardShortcutGroup.PURCHASE_SALE_REPORTS
}

/*
 * Translates routes to browser paths and parses paths back into routes, with an optional business
 * scope and a home-origin marker. On the way out, pathFor builds a bare path in unscopedPathFor,
 * and scopedPathFor prefixes the business root when the route needs business context. pathFor then
 * appends dashboard_tab=home when needed, and withQuery writes optional arguments while dropping
 * null and blank values. On the way in, locationFromPath splits off the business scope, matches
 * the rest in routeFromParsedPath and restores omitted defaults. Several routes share one path, so
 * a round trip can return a different route.
 */
package com.garvatia.aino.kmp.navigation

import com.garvatia.aino.data.model.GroupType
import com.garvatia.aino.data.model.SourceType
import io.ktor.http.encodeURLParameter

/**
 * Enum names used to validate the type query parameter of operation source and operation group
 * paths, computed once.
 */
private val sourceTypeNames = SourceType.entries.mapTo(mutableSetOf()) { it.name }
private val groupTypeNames = GroupType.entries.mapTo(mutableSetOf()) { it.name }

/**
 * True only when the text after prefix is a whole positive Long: "/product/12" matches, while
 * "/product/0", "/product/x" and "/product/12/edit" do not.
 */
private fun String.startsWithId(prefix: String): Boolean =
    startsWith(prefix) && removePrefix(prefix).toLongOrNull()?.let { it > 0 } == true

/**
 * Returns null for zero, negative or non-numeric text. After a passing startsWithId it is never
 * null, so the ?: return null at call sites only satisfies the non-null parameter.
 */
private fun String.idAfter(prefix: String): Long? =
    removePrefix(prefix).toLongOrNull()?.takeIf { it > 0 }

/**
 * Converts [Routes] to browser paths and back. [routeFromPath] returns null for
 * unsupported/invalid paths.
 */
object WebRouteCodec {
    /**
     * Cash flow and cheque paths leave direction out when it equals this value, and parsing
     * restores it when absent, so RECEIVE round-trips through a path with no direction.
     */
    private const val DEFAULT_RECEIVE_DIRECTION = "RECEIVE"

    /**
     * Returns null for any route without a path, before the home check runs. The marker test calls
     * WebNavigationPlanner.planFor without fromHome, so it compares against the canonical plan's
     * home slot.
     */
    fun pathFor(
        route: Routes,
        businessId: Long? = null,
        fromHome: Boolean = false,
    ): String? {
        val path = scopedPathFor(route, businessId) ?: return null
        // A route that is its own home in the navigation plan, or is already the home tab, gets no
        // marker. Every other route opened from home carries "dashboard_tab=home", which
        // locationFromPath reads back as fromHome.
        if (!fromHome ||
            route == Routes.HomeTab ||
            route == Routes.Dashboard ||
            WebNavigationPlanner.planFor(route)?.home == route
        ) return path
        // Example: "/product/5" becomes "/product/5?dashboard_tab=home", and
        // "/invoice_list?due=true" becomes "/invoice_list?due=true&dashboard_tab=home".
        return path + (if (path.contains('?')) "&" else "?") + "dashboard_tab=home"
    }

    /**
     * The /business/{id} root is added only for a positive id and a route whose
     * requiresBusinessContextOnWeb is true; otherwise the bare path is returned and the id is
     * dropped.
     */
    private fun scopedPathFor(route: Routes, businessId: Long?): String? {
        val path = unscopedPathFor(route) ?: return null
        if (businessId == null || businessId <= 0 || !route.requiresBusinessContextOnWeb()) return path
        val businessRoot = "/business/$businessId"
        return when (route) {
            // Tabs map onto fixed segments instead of appending their bare path. With id 42,
            // HomeTab gives "/business/42/home" rather than "/business/42/", BrowseTab gives
            // "/business/42/browse", and BusinessTab gives the root itself.
            Routes.Dashboard, Routes.HomeTab -> "$businessRoot/home"
            Routes.BrowseTab -> "$businessRoot/browse"
            Routes.BusinessTab -> businessRoot
            else -> "$businessRoot$path"
        }
    }

    /**
     * Exhaustive over Routes, so each new route needs a path or null here, plus a matching branch
     * in routeFromParsedPath if it should parse back.
     */
    private fun unscopedPathFor(route: Routes): String? = when (route) {
        // Infrastructural
        Routes.NavGraphUser, Routes.NavGraphDashboard -> null
        // routeFromParsedPath has no branch that produces any of these routes.
        Routes.None, Routes.Filter, Routes.PrivacyPolicy, Routes.TermsAndConditions,
        Routes.InvoiceProductSelection,
        -> null
        is Routes.DialogOperationProduct,
        is Routes.DialogOperationContact,
        is Routes.DialogOperationPrinter,
        is Routes.DialogOperationSource,
        is Routes.DialogOperationAccount,
        is Routes.DialogOperationInvoice,
        is Routes.DialogOperationReceive,
        is Routes.DialogOperationPayment,
        is Routes.DialogOperationTransfer,
        is Routes.DialogOperationDocument,
        is Routes.DialogOperationSalary,
        Routes.DialogOperationBusiness,
        is Routes.DialogOperationProjectScreen,
        is Routes.DialogOperationGroupScreen,
        is Routes.SecurityLockChoose,
        -> null

        // Auth
        Routes.Splash,
        Routes.Phone,
        is Routes.SignIn,
        is Routes.VerifyCode,
        -> "/login"
        // All four sign-in routes above share "/login", which parses back only as Routes.Phone.
        Routes.SignUp -> "/sign-up"
        is Routes.ResetPassword -> "/reset-password"

        // Business
        Routes.Business -> "/businesses"
        is Routes.Subscription ->
            "/subscription/${route.businessId}".withQuery("reference" to route.businessReferenceCode)

        // Profile
        Routes.Profile -> "/profile"
        Routes.Session -> "/sessions"
        Routes.ChangePassword -> "/change-password"
        is Routes.ChangeMobileNumber -> "/change-mobile-number"
        is Routes.ChangeAccountInformation -> "/account-information"
        is Routes.Backup -> "/backup/${route.businessId}"

        // Settings
        Routes.Dashboard -> "/"
        Routes.Setting -> "/settings"
        Routes.AboutAino -> "/about"
        Routes.Membership -> "/membership_list"
        Routes.PrintSetting -> "/settings/print"
        Routes.PrinterSetting -> "/settings/printers"
        Routes.NotificationSetting -> "/settings/notifications"
        Routes.FinancialSetting -> "/settings/financial"
        Routes.CloseFinancialYear -> "/settings/close-financial-year"
        Routes.Shareholder -> "/shareholder_list"
        // Dashboard and HomeTab both encode to "/", and only HomeTab comes back from parsing.
        Routes.HomeTab -> "/"
        Routes.BrowseTab -> "/browse"
        // Unscoped "/business" is the tab; its scoped form is the bare business root built in
        // scopedPathFor.
        Routes.BusinessTab -> "/business"

        // Products
        is Routes.Product ->
            "/product_list".withQuery("ids" to route.productIds)
        is Routes.ProductView -> "/product/${route.productId}"

        // Contacts
        Routes.Contact -> "/contact_list"
        is Routes.ContactView -> "/contact/${route.contactId}"

        // Sources
        Routes.Source -> "/source_list"
        is Routes.SourceList ->
            "/source_list".withQuery("type" to route.sourceType)
        is Routes.SourceView ->
            "/source/${route.sourceId}".withQuery("transactions" to route.showTransactions.trueOrNull())

        // Balances
        Routes.Account -> "/account_list"
        Routes.Balance -> "/balance"

        // Invoices
        is Routes.Invoice ->
            "/invoice_list".withQuery("type" to route.invoiceType, "due" to route.dueFilter.trueOrNull())
        is Routes.InvoiceView -> "/invoice/${route.invoiceId}"

        // Cash flows
        is Routes.CashFlow ->
            "/cash_flow_list".withQuery("direction" to route.direction.unlessDefaultReceive(), "type" to route.type)
        is Routes.CashFlowView ->
            "/cash_flow/${route.cashFlowId}".withQuery("direction" to route.direction.unlessDefaultReceive(), "type" to route.type)
        Routes.Transfer -> "/transfer_list"
        is Routes.TransferView -> "/transfer/${route.transferId}"
        Routes.Document -> "/document_list"
        is Routes.DocumentView -> "/document/${route.documentId}"
        // Paid and received cheques have separate list paths, but a single cheque carries its
        // direction in the query.
        Routes.PaidCheque -> "/paid_cheque_list"
        Routes.ReceivedCheque -> "/received_cheque_list"
        is Routes.ChequeView -> "/cheque/${route.chequeId}".withQuery("direction" to route.direction.unlessDefaultReceive())
        Routes.Salary -> "/salary_list"
        is Routes.SalaryView -> "/salary/${route.salaryId}"

        // Reports
        Routes.BalanceSheet -> "/balance_sheet"
        Routes.CapitalStatement -> "/capital_statement"
        Routes.JournalReport -> "/journal"
        Routes.LedgerReport -> "/ledger"
        Routes.GeneralLedgerReport -> "/general-ledger"
        Routes.TrialBalanceReport -> "/trial-balance"
        Routes.AccountReviewReport -> "/explore-accounts"
        Routes.DetailAccountReviewReport -> "/explore-sub-account"
        is Routes.AccountTransactions ->
            "/account-transactions/${route.accountId}".withQuery(
                "name" to route.accountName,
                "start" to route.startDate,
                "end" to route.endDate,
                "project" to route.projectId?.toString(),
                "project_name" to route.projectName,
                "detail_type" to route.detailType,
                "detail_id" to route.detailId?.toString(),
                "detail_name" to route.detailName,
            )
        Routes.InventoryReport -> "/inventory_report"
        Routes.SalesByProductReport -> "/sales-by-product"
        Routes.PurchasesByProductReport -> "/purchase-by-product"
        Routes.SalesByInvoiceReport -> "/sales-by-invoice"
        Routes.PurchasesByInvoiceReport -> "/purchase-by-invoice"
        Routes.InvoiceSummaryByContactReport -> "/invoice-summary-by-contact"
        Routes.DebtorCreditorReport -> "/debtors_creditors"
        Routes.IncomeStatement -> "/income_statement"
        Routes.UserLogs -> "/user_logs"

        // Misc / settings
        Routes.AddBusiness -> "/businesses/add"
        Routes.AppearanceSetting -> "/settings/appearance"
        Routes.SecurityLockSetting -> "/settings/security"

        // Operation panes
        is Routes.OperationFlow -> unscopedPathFor(route.operationStartDestination())
        is Routes.OperationProduct -> "/operation/product".withQuery("id" to route.productId?.toString())
        is Routes.OperationPrinter -> "/operation/printer".withQuery("id" to route.printerId)
        is Routes.OperationContact -> "/operation/contact".withQuery("id" to route.contactId?.toString())
        is Routes.OperationSource -> "/operation/source".withQuery("id" to route.sourceId?.toString(), "type" to route.sourceType)
        is Routes.OperationAccount -> "/operation/account".withQuery("id" to route.accountId?.toString())
        is Routes.OperationInvoice ->
            "/operation/invoice".withQuery(
                "id" to route.invoiceId?.toString(),
                "copy_from" to route.copyFromInvoiceId?.toString(),
                "copy_type" to route.copyInvoiceType,
                "type" to route.initialInvoiceType,
                "return_from" to route.returnFromInvoiceId?.toString(),
            )
        is Routes.OperationReceive ->
            operationCashFlowPath("/operation/receive", route.cashFlowId, route.copyFromCashFlowId, route.invoiceId, route.type)
        is Routes.OperationPayment ->
            operationCashFlowPath("/operation/payment", route.cashFlowId, route.copyFromCashFlowId, route.invoiceId, route.type)
        is Routes.OperationTransfer -> "/operation/transfer".withQuery("id" to route.transferId?.toString())
        is Routes.OperationDocument ->
            "/operation/document".withQuery("id" to route.documentId?.toString(), "copy_from" to route.copyFromDocumentId?.toString())
        is Routes.OperationSalary ->
            "/operation/salary".withQuery("id" to route.salaryId?.toString(), "copy" to route.copyFromSalaryId?.toString())
        // An OperationFlow reuses its start destination's path, so parsing that path returns the
        // destination rather than the flow.
        Routes.OperationBusiness -> "/operation/business"
        // The project list is a plain screen path and is parsed back among the balance paths.
        Routes.ProjectScreen -> "/project_list"
        is Routes.OperationProjectScreen -> "/operation/project".withQuery("id" to route.projectId?.toString())
        is Routes.OperationMembership -> "/operation/membership".withQuery("id" to route.membershipId?.toString())
        is Routes.OperationGroupScreen ->
            "/operation/group".withQuery("id" to route.groupId?.toString(), "type" to route.groupType)
        is Routes.OperationBalanceScreen ->
            "/operation/balance".withQuery("key" to route.itemKey, "read_only" to route.readOnly.trueOrNull())
    }

    /**
     * Keeps only the route and discards the business id and home flag.
     */
    fun routeFromPath(rawPath: String): Routes? = locationFromPath(rawPath)?.route

    /**
     * runCatching turns any exception thrown during parsing into null, so callers get either a
     * full location or null.
     */
    fun locationFromPath(rawPath: String): WebRouteLocation? = runCatching {
        val url = ParsedWebPath(rawPath)
        // When a business scope is found, its inner routePath replaces url.path for matching.
        val scope = url.businessScope()
        val route = routeFromParsedPath(url, scope?.routePath) ?: return@runCatching null
        // A scoped path whose route does not need business context is rejected, which mirrors
        // scopedPathFor never scoping such routes. Unscoped paths are accepted either way, with a
        // null businessId.
        if (scope != null && !route.requiresBusinessContextOnWeb()) return@runCatching null
        // fromHome is true only when dashboard_tab is exactly "home".
        WebRouteLocation(
            route = route,
            businessId = scope?.businessId,
            fromHome = url["dashboard_tab"] == "home",
        )
    }.getOrNull()

    /**
     * Returns null for an unknown path, a missing required value or an invalid type name.
     */
    private fun routeFromParsedPath(url: ParsedWebPath, pathOverride: String? = null): Routes? {
        val path = pathOverride ?: url.path
        return when {
            // "/dashboard" is accepted as an alias, though pathFor never produces it.
            path == "/" || path == "/dashboard" -> Routes.HomeTab

            // Auth
            path == "/login" -> Routes.Phone
            path == "/sign-up" -> Routes.SignUp
            // Rebuilt with its default arguments; nothing from the URL goes into it.
            path == "/reset-password" -> Routes.ResetPassword()

            // Business
            path == "/businesses" -> Routes.Business
            path == "/businesses/add" -> Routes.AddBusiness
            // The reference code is optional and becomes an empty string when absent, matching
            // withQuery dropping a blank one.
            path.startsWithId("/subscription/") -> Routes.Subscription(
                businessId = path.idAfter("/subscription/") ?: return null,
                businessReferenceCode = url["reference"].orEmpty(),
            )

            // Profile
            path == "/profile" -> Routes.Profile
            path == "/sessions" -> Routes.Session
            path == "/change-password" -> Routes.ChangePassword
            // Both are rebuilt without data, ChangeMobileNumber with its defaults and
            // ChangeAccountInformation with two empty strings, since their paths carry no query.
            path == "/change-mobile-number" -> Routes.ChangeMobileNumber()
            path == "/account-information" -> Routes.ChangeAccountInformation("", "")
            path.startsWithId("/backup/") -> Routes.Backup(
                businessId = path.idAfter("/backup/") ?: return null,
            )

            // Host tabs
            path == "/browse" -> Routes.BrowseTab
            path == "/business" -> Routes.BusinessTab

            // Settings
            path == "/settings" -> Routes.Setting
            path == "/about" -> Routes.AboutAino
            path == "/settings/print" -> Routes.PrintSetting
            path == "/settings/printers" -> Routes.PrinterSetting
            path == "/settings/notifications" -> Routes.NotificationSetting
            path == "/settings/financial" -> Routes.FinancialSetting
            path == "/settings/close-financial-year" -> Routes.CloseFinancialYear
            path == "/settings/appearance" -> Routes.AppearanceSetting
            path == "/settings/security" -> Routes.SecurityLockSetting
            path == "/membership_list" -> Routes.Membership
            path == "/shareholder_list" -> Routes.Shareholder

            // Products
            path == "/product_list" -> Routes.Product(url["ids"])
            // The ids value is passed through raw, null when absent.
            path.startsWithId("/product/") -> Routes.ProductView(path.idAfter("/product/") ?: return null)

            // Contacts
            path == "/contact_list" -> Routes.Contact
            path.startsWithId("/contact/") -> Routes.ContactView(path.idAfter("/contact/") ?: return null)

            // Sources
            path == "/source_list" -> url["type"]?.let(Routes::SourceList) ?: Routes.Source
            // In the /source_list branch before this one, a present type selects SourceList with
            // that raw, unchecked value, and an absent type gives Source. A SourceList with a
            // blank type therefore comes back as Source.
            path.startsWithId("/source/") ->
                Routes.SourceView(
                    sourceId = path.idAfter("/source/") ?: return null,
                    showTransactions = url.boolean("transactions"),
                )

            // Balances
            path == "/account_list" -> Routes.Account
            path == "/balance" -> Routes.Balance
            path == "/project_list" -> Routes.ProjectScreen

            // Invoices
            path == "/invoice_list" ->
                Routes.Invoice(invoiceType = url["type"], dueFilter = url.boolean("due"))
            path.startsWithId("/invoice/") ->
                Routes.InvoiceView(path.idAfter("/invoice/") ?: return null)

            // Cash flows
            path == "/cash_flow_list" ->
                Routes.CashFlow(direction = url["direction"] ?: DEFAULT_RECEIVE_DIRECTION, type = url["type"])
            // A missing direction falls back to DEFAULT_RECEIVE_DIRECTION, undoing
            // unlessDefaultReceive; any other value is taken as given.
            path.startsWithId("/cash_flow/") ->
                Routes.CashFlowView(
                    cashFlowId = path.idAfter("/cash_flow/") ?: return null,
                    direction = url["direction"] ?: DEFAULT_RECEIVE_DIRECTION,
                    type = url["type"],
                )
            path == "/transfer_list" -> Routes.Transfer
            path.startsWithId("/transfer/") ->
                Routes.TransferView(path.idAfter("/transfer/") ?: return null)
            path == "/document_list" -> Routes.Document
            path.startsWithId("/document/") ->
                Routes.DocumentView(path.idAfter("/document/") ?: return null)
            path == "/paid_cheque_list" -> Routes.PaidCheque
            path == "/received_cheque_list" -> Routes.ReceivedCheque
            path.startsWithId("/cheque/") ->
                Routes.ChequeView(
                    chequeId = path.idAfter("/cheque/") ?: return null,
                    direction = url["direction"] ?: DEFAULT_RECEIVE_DIRECTION,
                )
            path == "/salary_list" -> Routes.Salary
            path.startsWithId("/salary/") ->
                Routes.SalaryView(path.idAfter("/salary/") ?: return null)

            // Reports
            path == "/balance_sheet" -> Routes.BalanceSheet
            path == "/capital_statement" -> Routes.CapitalStatement
            path == "/journal" -> Routes.JournalReport
            path == "/ledger" -> Routes.LedgerReport
            path == "/general-ledger" -> Routes.GeneralLedgerReport
            path == "/trial-balance" -> Routes.TrialBalanceReport
            path == "/explore-accounts" -> Routes.AccountReviewReport
            path == "/explore-sub-account" -> Routes.DetailAccountReviewReport
            // Only the account id is required. Missing names come back as empty strings and the
            // other filters as null, mirroring how withQuery drops null and blank values.
            path.startsWithId("/account-transactions/") ->
                Routes.AccountTransactions(
                    accountId = path.idAfter("/account-transactions/") ?: return null,
                    accountName = url["name"].orEmpty(),
                    startDate = url["start"],
                    endDate = url["end"],
                    projectId = url.long("project"),
                    projectName = url["project_name"].orEmpty(),
                    detailType = url["detail_type"],
                    detailId = url.long("detail_id"),
                    detailName = url["detail_name"].orEmpty(),
                )
            path == "/inventory_report" -> Routes.InventoryReport
            path == "/sales-by-product" -> Routes.SalesByProductReport
            path == "/purchase-by-product" -> Routes.PurchasesByProductReport
            path == "/sales-by-invoice" -> Routes.SalesByInvoiceReport
            path == "/purchase-by-invoice" -> Routes.PurchasesByInvoiceReport
            path == "/invoice-summary-by-contact" -> Routes.InvoiceSummaryByContactReport
            path == "/debtors_creditors" -> Routes.DebtorCreditorReport
            path == "/income_statement" -> Routes.IncomeStatement
            path == "/user_logs" -> Routes.UserLogs

            // Operation panes
            path == "/operation/product" -> Routes.OperationProduct(productId = url.long("id"))
            // Printer ids stay raw strings, unlike the numeric ids of the other operation panes.
            path == "/operation/printer" -> Routes.OperationPrinter(printerId = url["id"])
            path == "/operation/contact" -> Routes.OperationContact(contactId = url.long("id"))
            // An unknown source type rejects the whole path
            path == "/operation/source" -> Routes.OperationSource(sourceId = url.long("id"), sourceType = url["type"]?.let { if (it in sourceTypeNames) it else return null })
            path == "/operation/account" -> Routes.OperationAccount(accountId = url.long("id"))
            path == "/operation/invoice" -> Routes.OperationInvoice(
                invoiceId = url.long("id"),
                copyFromInvoiceId = url.long("copy_from"),
                copyInvoiceType = url["copy_type"],
                returnFromInvoiceId = url.long("return_from"),
                initialInvoiceType = url["type"],
            )
            // Receive and payment queries are read by extension functions on the parsed URL; on
            // the way out both are written by operationCashFlowPath.
            path == "/operation/receive" -> url.operationReceive()
            path == "/operation/payment" -> url.operationPayment()
            path == "/operation/transfer" -> Routes.OperationTransfer(transferId = url.long("id"))
            path == "/operation/document" -> Routes.OperationDocument(documentId = url.long("id"), copyFromDocumentId = url.long("copy_from"))
            path == "/operation/salary" -> Routes.OperationSalary(salaryId = url.long("id"), copyFromSalaryId = url.long("copy"))
            path == "/operation/business" -> Routes.OperationBusiness
            path == "/operation/project" -> Routes.OperationProjectScreen(projectId = url.long("id"))
            path == "/operation/membership" -> Routes.OperationMembership(membershipId = url.long("id"))
            // Unlike operation source, a group type is required, so a missing or unknown type
            // rejects the whole path.
            path == "/operation/group" ->
                Routes.OperationGroupScreen(groupId = url.long("id"), groupType = url["type"]?.takeIf { it in groupTypeNames } ?: return null)
            // A path without a balance item key gives null, and read_only appears only when true.
            path == "/operation/balance" -> Routes.OperationBalanceScreen(itemKey = url["key"] ?: return null, readOnly = url.boolean("read_only"))
            else -> null
        }
    }

    /**
     * Receive and payment differ only in base path and share these query keys.
     */
    private fun operationCashFlowPath(
        path: String,
        cashFlowId: Long?,
        copyFromCashFlowId: Long?,
        invoiceId: Long?,
        type: String?,
    ): String =
        path.withQuery(
            "id" to cashFlowId?.toString(),
            "copy_from" to copyFromCashFlowId?.toString(),
            "invoice_id" to invoiceId?.toString(),
            "type" to type,
        )

    /**
     * Keeps only pairs with a non-blank value, URL-encodes key and value, and joins them with &.
     * Example: "/invoice_list".withQuery("type" to "X", "due" to null) gives
     * "/invoice_list?type=X". It always opens the query with ?, so it is called on paths that have
     * none.
     */
    private fun String.withQuery(vararg values: Pair<String, String?>): String {
        val query = values
            .filter { !it.second.isNullOrBlank() }
            .joinToString("&") { (key, value) -> "${key.encodeURLParameter()}=${value.orEmpty().encodeURLParameter()}" }
        return if (query.isEmpty()) this else "$this?$query"
    }

    /**
     * Flags are written only when true. Example: dueFilter false leaves "due" out, and parsing
     * reads its absence back as false.
     */
    private fun Boolean.trueOrNull(): String? = takeIf { it }?.let { "true" }
    /**
     * Null for the default RECEIVE direction, so withQuery omits it; any other value is kept.
     */
    private fun String.unlessDefaultReceive(): String? = takeUnless { it == DEFAULT_RECEIVE_DIRECTION }
}

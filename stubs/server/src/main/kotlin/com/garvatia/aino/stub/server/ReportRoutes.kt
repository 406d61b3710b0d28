/*
 * Stand-in report routes, each computed from the year's stored records: the journal lists the journal
 * lines; ledgers, trial balance and account reviews sum them per account and date range; inventory
 * and trade reports sum the invoices' product rows; debtors and creditors sum per contact; the user
 * log lists the records added, edited or deleted and the prints and exports made. Each report's print
 * and Excel export answer the same rows.
 */
package com.garvatia.aino.stub.server

import com.garvatia.aino.data.model.AccountKey
import com.garvatia.aino.data.model.AccountReportPrintGroup
import com.garvatia.aino.data.model.AccountReviewListResponse
import com.garvatia.aino.data.model.AccountReviewRequest
import com.garvatia.aino.data.model.BalanceSheetReportExportExcelRequest
import com.garvatia.aino.data.model.BalanceSheetReportPrintRequest
import com.garvatia.aino.data.model.BalanceSheetReportRequest
import com.garvatia.aino.data.model.BalanceSheetReportResponse
import com.garvatia.aino.data.model.CapitalStatementReportListResponse
import com.garvatia.aino.data.model.CapitalStatementReportRequest
import com.garvatia.aino.data.model.DebtorCreditorReportListResponse
import com.garvatia.aino.data.model.DebtorCreditorReportRequest
import com.garvatia.aino.data.model.DetailAccountReviewAccountListRequest
import com.garvatia.aino.data.model.DetailAccountReviewAccountListResponse
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.data.model.GeneralLedgerAccountListRequest
import com.garvatia.aino.data.model.GeneralLedgerAccountListResponse
import com.garvatia.aino.data.model.GeneralLedgerReportListResponse
import com.garvatia.aino.data.model.GeneralLedgerReportRequest
import com.garvatia.aino.data.model.InventoryReportListResponse
import com.garvatia.aino.data.model.InvoiceSummaryByContactListResponse
import com.garvatia.aino.data.model.InvoiceSummaryByContactRequest
import com.garvatia.aino.data.model.InvoiceTradeReportListResponse
import com.garvatia.aino.data.model.InvoiceTradeReportRequest
import com.garvatia.aino.data.model.JournalReportListResponse
import com.garvatia.aino.data.model.JournalReportRequest
import com.garvatia.aino.data.model.LedgerReportListResponse
import com.garvatia.aino.data.model.LedgerReportRequest
import com.garvatia.aino.data.model.ProductTradeReportListResponse
import com.garvatia.aino.data.model.ProductTradeReportRequest
import com.garvatia.aino.data.model.ProfitLossReportExportExcelRequest
import com.garvatia.aino.data.model.ProfitLossReportItemType
import com.garvatia.aino.data.model.ProfitLossReportPrintRequest
import com.garvatia.aino.data.model.ProfitLossReportRequest
import com.garvatia.aino.data.model.ProfitLossReportResponse
import com.garvatia.aino.data.model.TrialBalanceListResponse
import com.garvatia.aino.data.model.TrialBalanceRequest
import com.garvatia.aino.data.model.UserLogItemResponse
import com.garvatia.aino.data.model.UserLogListDataResponse
import com.garvatia.aino.data.model.UserLogListRequest
import com.garvatia.aino.data.model.UserLogOperation
import com.garvatia.aino.data.model.WarehouseEvaluationMethod
import com.garvatia.aino.data.model.WarehouseSystemType
import com.garvatia.aino.data.model.descriptionKey
import com.garvatia.aino.data.remote.resources.Api.User.Business.FinancialYear.Report
import com.garvatia.aino.i18n.Strings
import io.ktor.http.HttpHeaders
import io.ktor.server.application.ApplicationCallPipeline
import io.ktor.server.request.path
import io.ktor.server.routing.Route
import io.ktor.server.routing.RoutingNode
import io.ktor.server.application.call
import java.math.BigDecimal
import kotlinx.serialization.json.JsonObject

fun Route.reportRoutes(store: Store) {
    logCalls(store)
    report<Report.Journal, Report.JournalPrint, Report.JournalExportExcel, JournalReportRequest, JournalReportListResponse>(store, "journal=general_journal", fields = listOf("#", "date", "document_number=number", "account", "detail=subsidiary", "description=details", "debtor=debit", "creditor=credit"), total = Caller::ledgerTotal, shown = ::ledgerCells) { it.inRange(lines()) }
    report<Report.Ledger, Report.LedgerPrint, Report.LedgerExportExcel, LedgerReportRequest, LedgerReportListResponse>(store, "ledger=ledger_accounts", fields = ledgerColumns, total = Caller::ledgerTotal, shown = ::ledgerCells) { ledger(it) }
    report<Report.GeneralLedger, Report.GeneralLedgerPrint, Report.GeneralLedgerExportExcel, GeneralLedgerReportRequest, GeneralLedgerReportListResponse>(store, "general_ledger", fields = ledgerColumns, total = { JsonObject(ledgerTotal(it) - "quantity") }) { ledger(it) }
    report<Report.DetailAccountReview, Report.DetailAccountReviewPrint, Report.DetailAccountReviewExportExcel, LedgerReportRequest, LedgerReportListResponse>(store, "detail_account_review=subsidiary_account_review", fields = ledgerColumns, total = Caller::ledgerTotal, shown = ::ledgerCells) { ledger(it) }
    report<Report.TrialBalanceTransactions, Report.TrialBalanceTransactionsPrint, Report.TrialBalanceTransactionsExportExcel, LedgerReportRequest, LedgerReportListResponse>(store, "trial_balance_transactions=view_transactions", fields = ledgerColumns, total = Caller::ledgerTotal, shown = ::ledgerCells) { ledger(it) }
    report<Report.AccountReview, Report.AccountReviewPrint, Report.AccountReviewExportExcel, AccountReviewRequest, AccountReviewListResponse>(store, "account_review", fields = accountReviewColumns) { accountReview(it) }
    report<Report.TrialBalance, Report.TrialBalancePrint, Report.TrialBalanceExportExcel, TrialBalanceRequest, TrialBalanceListResponse>(store, "trial_balance", { trialTotals(it) }, trialBalanceColumns, { rows -> JsonObject(trialTotals(rows).single().second as JsonObject + jsonOf("name" to text("total"))).let { JsonObject(it + blankZeros(it, trialAmounts)) } }, { JsonObject(it + blankZeros(it, trialAmounts)) }, ::trialBalanceShown) { perAccount(it) }
    inYear<Report.GeneralLedgerAccounts>(store) {
        val req = request<GeneralLedgerAccountListRequest>()
        val rows = perAccount(req)
        ok(req.listAnswer<GeneralLedgerAccountListResponse>(rows, "all_account_ids" to rows.mapNotNull { it.long("account_id") }))
    }
    inYear<Report.DetailAccountReviewAccounts>(store) {
        val req = request<DetailAccountReviewAccountListRequest>()
        // The panel shows the diagnosis as it comes, after the balance: the business's word for debit or credit.
        ok(req.listAnswer<DetailAccountReviewAccountListResponse>(perAccount(req)))
    }
    report<Report.DebtorsCreditors, Report.DebtorsCreditorsPrint, Report.DebtorsCreditorsExportExcel, DebtorCreditorReportRequest, DebtorCreditorReportListResponse>(
        store, "debtors_creditors=debtors_and_creditors", { rows -> totals(rows) + arrayOf("total_diagnosis" to diagnosis(rows.sum("debtor") - rows.sum("creditor"))) }, debtorCreditorColumns,
        { rows -> jsonOf("is_employee" to text("total"), "debtor" to rows.sum("debtor"), "creditor" to rows.sum("creditor"), "balance" to (rows.sum("debtor") - rows.sum("creditor")).abs(), "diagnosis" to diagnosis(rows.sum("debtor") - rows.sum("creditor"))) },
    ) { debtorsCreditors(it) }
    report<Report.Inventory, Report.InventoryPrint, Report.InventoryExportExcel, kotlinx.serialization.json.JsonObject, InventoryReportListResponse>(
        store, "inventory=inventory_report", { rows -> arrayOf("total_amount" to rows.sum("remaining_amount")) }, inventoryColumns,
        { rows -> jsonOf("average_price" to text("total"), "amount" to rows.sum("remaining_amount")) },
    ) { inventory(it) }
    report<Report.SalesByProduct, Report.SalesByProductPrint, Report.SalesByProductExportExcel, ProductTradeReportRequest, ProductTradeReportListResponse>(store, "sales_by_product", { tradeTotals(it) }, productTradeColumns("sales"), Caller::tradeTotal) { byProduct(it, "SALE", "RETURN_FROM_SALE") }
    report<Report.PurchasesByProduct, Report.PurchasesByProductPrint, Report.PurchasesByProductExportExcel, ProductTradeReportRequest, ProductTradeReportListResponse>(store, "purchases_by_product", { tradeTotals(it) }, productTradeColumns("purchase"), Caller::tradeTotal) { byProduct(it, "PURCHASE", "RETURN_FROM_PURCHASE") }
    report<Report.SalesByInvoice, Report.SalesByInvoicePrint, Report.SalesByInvoiceExportExcel, InvoiceTradeReportRequest, InvoiceTradeReportListResponse>(store, "sales_by_invoice", { invoiceTotals(it) }) { byInvoice(it, "SALE") }
    report<Report.PurchasesByInvoice, Report.PurchasesByInvoicePrint, Report.PurchasesByInvoiceExportExcel, InvoiceTradeReportRequest, InvoiceTradeReportListResponse>(store, "purchases_by_invoice", { invoiceTotals(it) }) { byInvoice(it, "PURCHASE") }
    report<Report.InvoiceSummaryByContact, Report.InvoiceSummaryByContactPrint, Report.InvoiceSummaryByContactExportExcel, InvoiceSummaryByContactRequest, InvoiceSummaryByContactListResponse>(
        store, "invoice_summary_by_contact", { rows -> arrayOf("total_invoice_count" to rows.sumOf { it.int("invoice_count") ?: 0 }, "total_amount" to rows.sum("amount"), "total_paid" to rows.sum("paid"), "total_remaining" to rows.sum("remaining"),
            "total_discount" to rows.sum("discount"), "total_profit" to rows.sum("profit")) }, invoiceSummaryColumns,
        { rows -> jsonOf("mobile" to text("total"), "invoice_count" to rows.sum("invoice_count"), "total_amount" to rows.sum("total_amount"), "paid" to rows.sum("paid"), "remaining" to rows.sum("remaining"), "discount" to rows.sum("discount"), "profit" to rows.sum("profit")) },
    ) { summaryByContact(it) }
    report<Report.CapitalStatement, Report.CapitalStatementPrint, Report.CapitalStatementExportExcel, CapitalStatementReportRequest, CapitalStatementReportListResponse>(store, "capital_statement") { req ->
        // Only the capital (shareholder-detail) accounts' lines: a shareholder's lines on other accounts (a sale, a receivable) are not capital.
        val capital = all("account").filter { it.str("detail_type") == DetailType.SHAREHOLDER.name }.mapNotNull { it.long("id") }
        req.inRange(lines()).filter { it.long("account_id") in capital }.map {
            val id = it.long("contact_id") ?: it.long("shareholder_id")
            val contact = store.locked { records("contact")[id] }
            JsonObject(it + jsonOf("contact_id" to id, "person" to contactName(id).ifEmpty { it.str("account") }, "accounting_code" to (contact?.long("accounting_code") ?: 0), "amount" to it.dec("creditor") - it.dec("debtor")))
        }
    }
    inYear<Report.ProfitLoss>(store) { ok(profitLoss(request<ProfitLossReportRequest>())) }
    inYear<Report.ProfitLossPrint>(store) { val req = request<ProfitLossReportPrintRequest>(); answerPdf("profit_loss", profitLossTable(req)) }
    inYear<Report.ProfitLossExportExcel>(store) { val req = request<ProfitLossReportExportExcelRequest>(); answerXlsx("profit_loss", profitLossTable(req)) }
    inYear<Report.BalanceSheet>(store) { ok(balanceSheet(request<BalanceSheetReportRequest>())) }
    inYear<Report.BalanceSheetPrint>(store) { val req = request<BalanceSheetReportPrintRequest>(); answerPdf("balance_sheet", balanceSheetTable(req)) }
    inYear<Report.BalanceSheetExportExcel>(store) { val req = request<BalanceSheetReportExportExcelRequest>(); answerXlsx("balance_sheet", balanceSheetTable(req)) }
    inYear<Report.UserLogList>(store) {
        val req = request<UserLogListRequest>()
        val log = store.locked { inBusiness.parts.part("log") { ArrayList<JsonObject>() }.toList() }.reversed()
        ok(req.listAnswer<UserLogListDataResponse>(log))
    }
}

/** A report's list route (request B, answer T) and its print and Excel export (its columns, fields, the workbook's those columns(request) keeps, closed by its totals row, total), all from the rows of rows(request) that its column filters keep. */
private inline fun <reified R : Any, reified P : Any, reified X : Any, reified B : Any, reified T : Any> Route.report(
    store: Store, name: String, noinline sums: Caller.(List<JsonObject>) -> Array<Pair<String, Any?>> = Caller::totals, fields: List<String> = emptyList(),
    noinline total: (Caller.(List<JsonObject>) -> JsonObject)? = null, noinline shown: (JsonObject) -> JsonObject = { it }, noinline columns: (JsonObject) -> List<String> = { fields }, noinline rows: Caller.(JsonObject) -> List<JsonObject>,
) {
    inYear<R>(store) { val req = request<B>(); val found = rows(req); ok(req.listAnswer<T>(found, *sums(req.filtered(found)))) }
    // The files keep the rows in the list's order: the filters read as B, the defaults the client leaves out (its order) filled in.
    printOf<P, JsonObject>(store, name, fields, total) { reshape<B, JsonObject>(reshape(it)).ordered(it.filtered(rows(it))).map(shown) }
    excelOf<X, JsonObject>(store, name, fields, total, columns) { reshape<B, JsonObject>(reshape(it)).ordered(it.filtered(rows(it))).map(shown) }
}

/** A ledger report's or the general journal's row as its screen draws it: a zero debit or credit blank, a blank subsidiary "-", a count of 0 where it has none. */
private fun ledgerCells(row: JsonObject) = JsonObject(row + blankZeros(row, listOf("debtor", "creditor")) + jsonOf("detail" to row.str("detail").ifBlank { "-" }, "quantity" to row.dec("quantity")))

/** The fields of a row whose amount is zero, blank as the trial balance and ledger screens leave them. */
private fun blankZeros(row: JsonObject, fields: List<String>) = fields.filter { row.dec(it).signum() == 0 }.associateWith { kotlinx.serialization.json.JsonPrimitive("") }

/** The trial balance's amounts (its print groups' debit and credit columns). */
private val trialAmounts = listOf("opening_debit", "opening_credit", "prior_debit", "prior_credit", "turnover_debit", "turnover_credit", "balance_debit", "balance_credit")

/** The ledger reports' columns (LedgerReportColumn, by ordinal) as the fields of their rows. */
private val ledgerColumns = listOf("#", "date", "document_number=number", "account", "detail=subsidiary", "description=details", "debtor=debit", "creditor=credit", "balance", "diagnosis=recognition", "quantity=count")

/** The ledger reports' totals row: the sums under debit, credit and count, the ending balance and its side, "total" under details. */
private fun Caller.ledgerTotal(rows: List<JsonObject>): JsonObject = (rows.sum("debtor") - rows.sum("creditor")).let { balance ->
    jsonOf("description" to text("total"), "debtor" to rows.sum("debtor"), "creditor" to rows.sum("creditor"), "balance" to balance.abs(), "diagnosis" to diagnosis(balance), "quantity" to rows.sum("quantity"))
}

/** The account review's columns (AccountReviewColumn, by ordinal). */
private val accountReviewColumns = listOf("#", "name=account", "turnover_debit=turnover-debit", "turnover_credit=turnover-credit", "balance_debit=balance-debit", "balance_credit=balance-credit")

/** The trial balance's print groups (AccountReportPrintGroup ids 100-104), each group its debit and credit columns. */
private val trialBalanceColumns = List(100) { "" } + listOf(
    "name=account", "opening_debit=opening_trial_balance-debit|opening_credit=opening_trial_balance-credit", "prior_debit=previous_balance-debit|prior_credit=previous_balance-credit",
    "turnover_debit=turnover-debit|turnover_credit=turnover-credit", "balance_debit=balance-debit|balance_credit=balance-credit",
)

/** The trial balance workbook's columns: the print groups that its screen shows at the request's column count. */
private fun trialBalanceShown(req: JsonObject) = AccountReportPrintGroup.trialBalance(reshape<JsonObject, TrialBalanceRequest>(req.filters()).columnCount).map { trialBalanceColumns[it.id] }

/** The debtors and creditors report's columns (DebtorCreditorReportColumn, by ordinal). */
private val debtorCreditorColumns = listOf(
    "#", "code", "category", "name", "phone", "mobile", "is_supplier=supplier", "is_customer=customer", "is_shareholder=shareholder", "is_employee=employee",
    "debtor=debit", "creditor=credit", "balance", "diagnosis=recognition",
)

/** The invoice summary by contact's columns (invoiceSummaryByContactColumns, by position). */
private val invoiceSummaryColumns = listOf(
    "#", "code", "category", "name=nickname", "mobile", "invoice_count=count", "first_invoice", "last_invoice", "total_amount", "paid", "remaining", "discount", "profit",
)

/** The inventory report's columns (InventoryReportColumn's print ids 0-21). */
private val inventoryColumns = listOf(
    "code", "barcode", "product_code", "category=group", "name", "sales_price", "average_sales_price", "purchase_cost=purchase_price", "average_purchase_price",
    "opening_amount", "unit", "opening_quantity=opening_stock", "increase", "decrease", "quantity", "sub_unit_quantity", "in_transit=inventory_in_transit", "reorder_point", "minimum_order",
    "last_supplier", "average_price", "amount",
)

/** The sales or purchases by product report's columns (productTradeReportColumns, by position), its trade columns under its side's titles. */
private fun productTradeColumns(side: String) = listOf(
    "#", "code", "category", "name", "product_code", "unit", "trade_quantity=${side}_quantity", "trade_amount=${side}_amount", "return_quantity", "return_amount", "average_price",
)

/** The product trade reports' totals row: "total" under the trade quantity, the trade and return amounts summed. */
private fun Caller.tradeTotal(rows: List<JsonObject>): JsonObject =
    jsonOf("trade_quantity" to text("total"), "trade_amount" to rows.sum("trade_amount"), "return_amount" to rows.sum("return_amount"))

/** A statement's rows as its screen shows them: each account, and below an opened one (expanded_item_ids) its sub-accounts, indented by level. */
private fun List<JsonObject>.opened(expanded: List<Long>): List<JsonObject> = flatMap { row ->
    listOf(JsonObject(row + jsonOf("name" to "  ".repeat(row.int("level") ?: 0) + row.str("name")))) + if (row.long("id") in expanded) row.list("children").opened(expanded) else emptyList()
}

/** The income statement's print or workbook: the statement route's accounts, then its result line (profit or loss). */
private fun Caller.profitLossTable(req: JsonObject): Table {
    val answer = serverJson.encodeToJsonElement(ProfitLossReportResponse.serializer(), profitLoss(req.filters())) as JsonObject
    val result = jsonOf("name" to text(if (answer.bool("is_profit")) "profit" else "loss"), "balance" to answer.dec("profit_loss"))
    return table("profit_loss=income_statement", answer.list("account_list").opened(req.ids("expanded_item_ids")) + result, req, listOf("name=account", "balance"))
}

/** The balance sheet's print or workbook: each side's accounts and total (assets, liabilities, equity), then the total of liabilities and equity. */
private fun Caller.balanceSheetTable(req: JsonObject): Table {
    val answer = serverJson.encodeToJsonElement(BalanceSheetReportResponse.serializer(), balanceSheet(req.filters())) as JsonObject
    val rows = listOf("assets", "liabilities", "equity").flatMap { side ->
        answer.list(side).opened(req.ids("expanded_item_ids")) + jsonOf("name" to text("total_$side"), "balance" to answer.dec("total_$side"))
    }
    return table("balance_sheet", rows + jsonOf("name" to text("total_liabilities_plus_equity"), "balance" to answer.dec("total_liabilities_and_equity")), req, listOf("name=account", "balance"))
}

/**
 * Keeps each call that adds, edits or deletes a record of the year, prints or exports in its business's user log, as the
 * operation it was (the client names it), with the record or report it was on and the operation's description text.
 */
private fun Route.logCalls(store: Store) = (this as RoutingNode).intercept(ApplicationCallPipeline.Monitoring) {
    val businessId = call.request.headers["BusinessId"]?.toLongOrNull() ?: return@intercept
    val yearId = call.request.headers["FinancialId"]?.toLongOrNull()
    fun records() = store.locked { business(businessId)?.year(yearId)?.parts.orEmpty().filterKeys { it.startsWith("records:") }.mapValues { LinkedHashMap(it.value as Rows) } }
    val before = records()
    proceed()
    val token = call.request.headers[HttpHeaders.Authorization]?.removePrefix("Bearer ")?.trim() ?: return@intercept
    val name = call.request.path().substringAfterLast('/')
    val after = records()
    val changes = after.flatMap { (kind, rows) -> rows.filter { (id, r) -> before[kind]?.get(id) != r }.map { (id, r) -> Triple(kind, r, if (before[kind]?.get(id) == null) "CREATED" else "UPDATED") } } +
        before.flatMap { (kind, rows) -> rows.filterKeys { it !in after[kind].orEmpty() }.values.map { Triple(kind, it, "DELETED") } }
    fun subject(kind: String, r: JsonObject) = when (kind) {
        "records:invoice" -> r.str("invoice_type") + "_INVOICE"
        "records:source" -> r.str("type")
        else -> kind.removePrefix("records:").uppercase()
    }
    val target = name.substringAfter('_')
    val done = changes.filter { (kind) -> kind.removePrefix("records:").let { it == target || target == "cash_flow" && it in setOf("receive", "payment") } }
        .firstNotNullOfOrNull { (kind, r, verb) -> UserLogOperation.entries.firstOrNull { it.name == "${subject(kind, r)}_$verb" }?.let { it to r } }
    val report = name.removeSuffix("_print").removeSuffix("_export_excel")
    val operation = when {
        name.endsWith("_print") -> UserLogOperation.EXPORT_PRINT
        name.endsWith("_export_excel") -> UserLogOperation.EXPORT_EXCEL
        else -> done?.first ?: return@intercept
    }
    store.locked {
        val user = sessionByAccessToken(token)?.userId?.let { user(it) } ?: return@locked
        val business = business(businessId) ?: return@locked
        val log = business.parts.part("log") { ArrayList<JsonObject>() }
        val language = business.info.language
        val title = done?.second?.let { r -> r.str("name").ifBlank { nameOf(r) }.ifBlank { (r.long("number") ?: r.long("id")).toString() } }
            ?: listOf(report, report.removeSuffix("_list")).firstNotNullOfOrNull { runCatching { Strings.text(it, language) }.getOrNull() } ?: report
        log += jsonOf(
            "id" to log.size + 1, "date" to Store.now(), "user_name" to "${user.firstName} ${user.lastName}".trim(),
            "operation" to operation, "title" to title, "description" to Strings.text(operation.descriptionKey(), language, title),
        )
    }
}

fun Caller.ledger(req: JsonObject): List<JsonObject> = running(
    req.inRange(lines()).filter {
        (req.long("account_id") == null || req.long("account_id") in accountAndParents(it.long("account_id"))) &&
            (req.ids("account_ids").isEmpty() || accountAndParents(it.long("account_id")).any { id -> id in req.ids("account_ids") }) &&
            (req.long("contact_id") == null || it.long("contact_id") == req.long("contact_id")) &&
            (req.long("source_id") == null || it.long("source_id") == req.long("source_id")) &&
            (req.long("product_id") == null || it.long("product_id") == req.long("product_id"))
    }
)

/**
 * Debtor and creditor turnover and balance per account, of the request's contact, source or product when it names one. On the
 * trial balance's 6 or 8 columns (column_count) the year's lines before the range's start stand under its previous balance, on 8
 * the year's opening entry under its opening trial balance; the balance sums them all.
 */
fun Caller.perAccount(req: JsonObject): List<JsonObject> = (if ((req.int("column_count") ?: 4) >= 6) JsonObject(req - "start_date") else req).inRange(lines()).filter { line ->
    listOf("contact_id", "source_id", "product_id").all { req.long(it) == null || line.long(it) == req.long(it) }
}.groupBy { it.long("account_id") }.map { (id, rows) ->
    val name = accountName(id)
    val debtor = rows.sum("debtor")
    val creditor = rows.sum("creditor")
    val balance = debtor - creditor
    val (opening, other) = rows.partition { req.int("column_count") == 8 && it.bool("opening") }
    val (prior, turnover) = other.partition { it.day() < req.str("start_date") }
    jsonOf(
        "id" to (id ?: 0), "account_id" to id, "name" to name, "account" to name, "account_name" to name,
        "debtor" to debtor, "creditor" to creditor, "turnover_debit" to turnover.sum("debtor"), "turnover_credit" to turnover.sum("creditor"),
        "opening_debit" to opening.sum("debtor"), "opening_credit" to opening.sum("creditor"), "prior_debit" to prior.sum("debtor"), "prior_credit" to prior.sum("creditor"),
        "balance_debit" to balance.max(BigDecimal.ZERO), "balance_credit" to balance.negate().max(BigDecimal.ZERO),
        "balance" to balance.abs(), "diagnosis" to diagnosis(balance),
    )
}

/**
 * The account review's rows: the accounts under the request's parent account (the top ones when it names none) with the turnover
 * of the accounts below them, or for an account with none below it, its turnover per contact, source or product (detail rows).
 */
private fun Caller.accountReview(req: JsonObject): List<JsonObject> {
    val parent = req.long("parent_account_id")
    val lines = req.inRange(lines()).map { it to accountAndParents(it.long("account_id")) }
    val accounts = all("account")
    val children = accounts.filter { it.long("account_parent_id") == parent }
    fun row(rows: List<JsonObject>, vararg fields: Pair<String, Any?>): JsonObject {
        val balance = rows.sum("debtor") - rows.sum("creditor")
        return jsonOf(*fields, "turnover_debit" to rows.sum("debtor"), "turnover_credit" to rows.sum("creditor"),
            "balance_debit" to balance.max(BigDecimal.ZERO), "balance_credit" to balance.negate().max(BigDecimal.ZERO))
    }
    if (parent != null && children.isEmpty()) return lines.map { it.first }.filter { it.long("account_id") == parent }.groupBy { line ->
        line.long("contact_id")?.let { "CONTACT" to it } ?: line.long("source_id")?.let { store.locked { records("source")[it] }?.str("type") to it }
            ?: line.long("product_id")?.let { store.locked { records("product")[it] }?.str("type") to it } ?: ("NONE" to null)
    }.map { (detail, rows) ->
        row(rows, "id" to (detail.second ?: parent), "account_id" to parent, "name" to rows.first().str("detail").ifEmpty { accountName(parent) },
            "detail_type" to detail.first, "detail_id" to detail.second)
    }
    return children.map { a -> a to lines.filter { a.long("id") in it.second }.map { it.first } }.filter { it.second.isNotEmpty() }.map { (a, rows) ->
        row(rows, "id" to a.long("id"), "account_id" to a.long("id"), "name" to a.str("name"), "has_children" to accounts.any { it.long("account_parent_id") == a.long("id") })
    }
}

private fun trialTotals(rows: List<JsonObject>): Array<Pair<String, Any?>> = arrayOf("totals" to jsonOf(*trialAmounts.map { it to rows.sum(it) }.toTypedArray()))

fun Caller.debtorsCreditors(req: JsonObject): List<JsonObject> {
    val lines = req.inRange(lines())
    return all("contact").map { c ->
        val item = contactItem(c, lines)
        val balance = item.dec("total_debtor") - item.dec("total_creditor")
        JsonObject(item + jsonOf("contact_id" to c.long("id"), "code" to c.long("accounting_code"), "name" to nameOf(c), "category" to item.str("group_name"),
            "is_shareholder" to c.bool("is_shareholder"), "is_employee" to c.bool("is_employee"),
            "debtor" to item.dec("total_debtor"), "creditor" to item.dec("total_creditor"), "balance" to balance.abs(), "diagnosis" to diagnosis(balance)))
    }.filter { it.dec("debtor").signum() != 0 || it.dec("creditor").signum() != 0 }
        // The display chip keeps the contacts whose balance is on its side (zero: none).
        .filter { row -> displayedSide(req.str("display_type")).let { it == null || (row.dec("debtor") - row.dec("creditor")).signum() == it } }
}

private fun displayedSide(displayType: String): Int? = mapOf("DEBTORS" to 1, "CREDITORS" to -1, "ZERO" to 0)[displayType]

fun Caller.inventory(req: JsonObject): List<JsonObject> = all("product").filter { it.str("type") != "SERVICE" }.map { p ->
    val year = productRows(jsonOf("product_id" to p.long("id"), "end_date" to req["end_date"], "project_id" to req["project_id"]))
    // What stood before the report's start (the opening balance's and carried stock, the year's moves before the start date) opens it.
    val (before, rows) = year.partition { it.str("type") == "INVENTORY" || it.day() < req.str("start_date") }
    val opening = before.sum("input") - before.sum("output")
    val input = rows.sum("input")
    val output = rows.sum("output")
    val value = stockValue(p, year, req.long("project_id"))
    // The average price of the product's sale and purchase rows, weighed by quantity, their tax left out as the trade reports leave it.
    fun average(type: String) = rows.filter { it.str("type") == type }.let { r -> r.sum("amount").takeIf { it.signum() != 0 }?.let { (r.sum("total_price") - r.sum("tax_price")).divide(it, java.math.MathContext.DECIMAL64) } ?: BigDecimal.ZERO }
    jsonOf(
        "product_id" to p.long("id"), "code" to p.long("accounting_code"), "barcode" to p.str("barcode"), "product_code" to p.str("code"),
        "category" to p.str("group_name"), "name" to p.str("name"), "unit" to p.str("main_unit"), "sales_price" to p.dec("sales_price"),
        "input_quantity" to input, "output_quantity" to output, "remaining_quantity" to opening + input - output, "quantity" to opening + input - output,
        "remaining_amount" to value, "purchase_cost" to p.dec("purchase_price"), "opening_quantity" to opening, "opening_amount" to stockValue(p, before, req.long("project_id")),
        "increase" to input, "decrease" to output, "average_price" to (if ((opening + input - output).signum() == 0) p.dec("purchase_price") else value.divide(opening + input - output, java.math.MathContext.DECIMAL64)), "amount" to value,
        "last_supplier" to rows.lastOrNull { it.str("type") == "PURCHASE" }?.str("contact_name"),
        "average_sales_price" to average("SALE"), "average_purchase_price" to average("PURCHASE"), "reorder_point" to p.dec("reorder_point"),
    )
}.filter { row ->
    // The display chip keeps the products whose stock is below, above or at zero, or come down to their reorder point.
    val stock = row.dec("quantity")
    when (req.str("display_type")) {
        "NEGATIVE" -> stock.signum() < 0
        "POSITIVE" -> stock.signum() > 0
        "ZERO" -> stock.signum() == 0
        "REORDER_POINT" -> row.dec("reorder_point").let { it.signum() > 0 && stock <= it }
        else -> true
    }
}

/**
 * The value of the stock a product's moves leave, by the year's evaluation method (the one the close of the year before chose
 * for it, else the business's): on FIFO the newest of its purchases and opening stock (their tax left out, as the trade reports
 * leave it), on LIFO the oldest, on the weighted average at their average price; what stands beyond them at that average.
 * A product never bought in the year keeps its card's purchase price.
 */
fun Caller.stockValue(product: JsonObject?, moves: List<JsonObject>): BigDecimal {
    val quantity = moves.sum("input") - moves.sum("output")
    fun List<JsonObject>.bought() = filter { it.str("type") in setOf("PURCHASE", "INVENTORY") && it.dec("amount").signum() > 0 }.map { it.dec("amount") to it.dec("total_price") - it.dec("tax_price") }
    // A period's moves that hold no purchase take the prices of the product's purchases in the year.
    val bought = moves.bought().ifEmpty { product?.let { productRows(jsonOf("product_id" to it.long("id"))).bought() }.orEmpty() }
    if (bought.isEmpty()) return quantity * (product?.dec("purchase_price") ?: BigDecimal.ZERO)
    val average = bought.fold(BigDecimal.ZERO) { s, it -> s + it.second }.divide(bought.fold(BigDecimal.ZERO) { s, it -> s + it.first }, java.math.MathContext.DECIMAL64)
    val method = store.locked { (inBusiness.year(inYear.previousId)?.settings?.get("close") as? JsonObject)?.str("new_year_warehouse_evaluation_method")?.ifEmpty { null } ?: inBusiness.info.warehouseEvaluationMethod.name }
    var left = quantity
    var value = BigDecimal.ZERO
    if (method != WarehouseEvaluationMethod.AVERAGE.name) for ((amount, price) in if (method == WarehouseEvaluationMethod.FIFO.name) bought.reversed() else bought) {
        val taken = amount.min(left.max(BigDecimal.ZERO))
        value += price.multiply(taken).divide(amount, java.math.MathContext.DECIMAL64)
        left -= taken
    }
    return value + left * average
}

/** What a sale's (or a return's) row of a product cost: the change its move makes in the product's stock value (stockValue) over the year's moves. */
private fun Caller.stockCost(row: JsonObject): BigDecimal {
    val moves = productRows(jsonOf("product_id" to row.long("product_id")))
    val n = moves.indexOfFirst { it.long("id") == row.long("id") && it.str("type") == row.str("type") }
    val product = store.locked { records("product")[row.long("product_id")] }
    val change = stockValue(product, moves.take(n)) - stockValue(product, moves.take(n + 1))
    return if (moves[n].dec("output").signum() > 0) change else change.negate()
}

/** What a project's moves of a product hold: each move at the change it makes in the year's stock value (stockCost); without a project, stockValue. */
private fun Caller.stockValue(product: JsonObject?, moves: List<JsonObject>, project: Long?): BigDecimal =
    if (project == null) stockValue(product, moves) else moves.fold(BigDecimal.ZERO) { s, it -> if (it.dec("output").signum() > 0) s - stockCost(it) else s + stockCost(it) }

fun Caller.byProduct(req: JsonObject, type: String, returnType: String): List<JsonObject> {
    // Each row's amount leaves its tax out.
    val rows = req.inRange(all("invoice").filter { !it.bool("draft") }.flatMap { invoiceProducts(it) }).map { JsonObject(it + jsonOf("total_price" to it.dec("total_price") - it.dec("tax_price"))) }
    return rows.filter { it.str("type") == type || it.str("type") == returnType }.groupBy { it.long("product_id") }.map { (id, r) ->
        val trade = r.filter { it.str("type") == type }
        val back = r.filter { it.str("type") == returnType }
        jsonOf(
            "product_id" to id, "name" to productName(id), "product_name" to productName(id), "quantity" to trade.sum("amount"),
            "code" to r.first().long("product_accounting_code"), "product_code" to r.first().str("product_code"),
            "trade_quantity" to trade.sum("amount"), "return_quantity" to back.sum("amount"),
            "average_price" to (trade.sum("amount").takeIf { it.signum() != 0 }?.let { trade.sum("total_price").divide(it, java.math.MathContext.DECIMAL64) } ?: BigDecimal.ZERO),
            "trade_amount" to trade.sum("total_price"), "return_amount" to back.sum("total_price"), "amount" to trade.sum("total_price") - back.sum("total_price"),
        )
    }.filter { row ->
        // The display chip keeps the products or the services.
        val service = store.locked { records("product")[row.long("product_id")] }?.str("type") == "SERVICE"
        when (req.str("display_type")) { "PRODUCTS" -> !service; "SERVICES" -> service; else -> true }
    }
}

private fun tradeTotals(rows: List<JsonObject>): Array<Pair<String, Any?>> =
    arrayOf("total_trade_amount" to rows.sum("trade_amount"), "total_return_amount" to rows.sum("return_amount"))

private fun Caller.byInvoice(req: JsonObject, type: String): List<JsonObject> =
    req.inRange(all("invoice").filter { it.str("invoice_type") == type && !it.bool("draft") })
        .filter { i -> req.long("product_id") == null || i.list("product_list").any { it.long("product_id") == req.long("product_id") } }
        .map { invoiceItem(it) }.map {
        val rows = invoiceProducts(it).filter { r -> req.long("product_id") == null || r.long("product_id") == req.long("product_id") }
        val quantity = rows.sum("amount")
        JsonObject(it + jsonOf("quantity" to quantity, "amount" to rows.sum("total_price"), "discount" to rows.sum("discount_price"), "tax" to rows.sum("tax_price"),
            "unit" to (if (req.long("product_id") == null) "" else rows.firstOrNull()?.str("main_unit")),
            "final_amount" to it.dec("total_price"), "total_amount" to it.dec("total_price"), "person" to it.str("contact_name"), "invoice_id" to it.long("id"), "checkout" to it.dec("total_checkout_price"), "remaining" to it.dec("remaining_price"),
            "number" to it.long("invoice_number"), "unit_price" to (quantity.takeIf { q -> q.signum() != 0 }?.let { q -> rows.sum("total_price").divide(q, java.math.MathContext.DECIMAL64) } ?: BigDecimal.ZERO)))
    }

private fun invoiceTotals(rows: List<JsonObject>): Array<Pair<String, Any?>> = arrayOf(
    "total_quantity" to rows.sum("quantity"), "total_amount" to rows.sum("amount"), "total_discount" to rows.sum("discount"), "total_tax" to rows.sum("tax"),
    "total_final_amount" to rows.sum("final_amount"), "total_checkout" to rows.sum("checkout"), "total_remaining" to rows.sum("remaining"),
)

private fun Caller.summaryByContact(req: JsonObject): List<JsonObject> =
    req.inRange(all("invoice").filter { !it.bool("draft") && (req.str("invoice_type").isEmpty() || it.str("invoice_type") == req.str("invoice_type")) })
        .map { invoiceItem(it) }.groupBy { it.long("contact_id") }.map { (id, r) ->
            val sold = mapOf("SALE" to BigDecimal.ONE, "RETURN_FROM_SALE" to BigDecimal.ONE.negate())
            // A sold or returned product costs what its stock cost (stockCost); a service its card's purchase price.
            val profit = r.filter { it.str("invoice_type") in sold }.flatMap { i -> invoiceProducts(i).map { (it.dec("total_price") - it.dec("tax_price") - if (it.str("product_type") == "SERVICE") it.dec("amount") * it.dec("product_purchase_price") else stockCost(it)) * sold.getValue(i.str("invoice_type")) } }
            jsonOf("contact_id" to id, "contact_name" to contactName(id), "name" to contactName(id), "invoice_count" to r.size, "code" to r.first().long("contact_code"), "mobile" to r.first().str("contact_mobile"),
                "first_invoice" to r.minOf { it.str("date") }, "last_invoice" to r.maxOf { it.str("date") }, "profit" to profit.fold(BigDecimal.ZERO, BigDecimal::add),
                "amount" to r.sum("total_price"), "total_amount" to r.sum("total_price"), "paid" to r.sum("total_checkout_price"), "remaining" to r.sum("remaining_price"), "discount" to r.sum("discount_price"))
        }

/**
 * The income statement's rows: the period's revenue and expense accounts (those under sales, purchases, revenue and expenses,
 * then any other top account off the balance sheet, whose result it takes) as the tree its screen draws, each with its credit
 * less debit and the accounts below it that moved. On periodic inventory the
 * opening stock (before the period) and the ending stock (at its end), at the inventory report's valuation, enter the cost of
 * sales around the purchases; under a project, of that project's moves alone. The rows' sum is the period's result.
 */
fun Caller.profitRows(req: JsonObject): List<JsonObject> {
    val lines = req.inRange(lines()).map { it to accountAndParents(it.long("account_id")) }
    val accounts = all("account")
    fun node(a: JsonObject, level: Int): JsonObject? {
        val rows = lines.filter { a.long("id") in it.second }.map { it.first }.ifEmpty { return null }
        val amount = rows.sum("creditor") - rows.sum("debtor")
        return jsonOf(
            "id" to a.long("id"), "parent_id" to a["account_parent_id"], "level" to level, "name" to a.str("name"), "account_key" to a["account_key"],
            "detail_type" to a["detail_type"], "item_type" to ProfitLossReportItemType.ACCOUNT, "amount" to amount, "balance" to amount,
            "children" to accounts.filter { it.long("account_parent_id") == a.long("id") }.mapNotNull { node(it, level + 1) },
        )
    }
    fun root(key: AccountKey) = listOfNotNull(node(keyAccount(key), 0))
    val (start, end) = req.day("start_date") to req.day("end_date")
    val stock = if (store.locked { inBusiness.info.warehouseSystemType } != WarehouseSystemType.PERIODICAL) emptyList() else {
        // A service is no stock: only the products' moves are valued.
        val products = all("product").filter { it.str("type") != "SERVICE" }.associateBy { it.long("id") }
        val moves = productRows(jsonOf("project_id" to req["project_id"])).filter { it.long("product_id") in products }
        fun value(kept: (JsonObject) -> Boolean) = moves.filter(kept).groupBy { it.long("product_id") }
            .entries.fold(BigDecimal.ZERO) { s, (id, rows) -> s + stockValue(products[id], rows, req.long("project_id")) }
        listOf(
            Triple(ProfitLossReportItemType.OPENING_INVENTORY, "beginning_inventory", value { it.str("type") == "INVENTORY" || it.day() < start }.negate()),
            Triple(ProfitLossReportItemType.ENDING_INVENTORY, "ending_inventory", value { end.isEmpty() || it.day() <= end }),
        ).mapIndexed { n, (type, name, amount) ->
            jsonOf("id" to -(n + 1L), "parent_id" to null, "name" to text(name), "account_key" to AccountKey.INVENTORY, "item_type" to type, "amount" to amount, "balance" to amount)
        }
    }
    val named = listOf(AccountKey.ASSETS, AccountKey.LIABILITIES, AccountKey.SHAREHOLDERS_EQUITY, AccountKey.SALES, AccountKey.PURCHASES, AccountKey.REVENUE, AccountKey.EXPENSES)
        .map { keyAccount(it).long("id") }
    val others = accounts.filter { it.long("account_parent_id") == null && it.long("id") !in named }.mapNotNull { node(it, 0) }
    return root(AccountKey.SALES) + stock.take(1) + root(AccountKey.PURCHASES) + stock.drop(1) + root(AccountKey.REVENUE) + root(AccountKey.EXPENSES) + others
}

private fun Caller.profitLoss(req: JsonObject): ProfitLossReportResponse {
    val rows = profitRows(req)
    val total = rows.sum("amount")
    val periodic = store.locked { inBusiness.info.warehouseSystemType } == WarehouseSystemType.PERIODICAL
    return shaped(jsonOf("account_list" to rows.shown(), "profit_loss" to total.abs(), "is_profit" to (total.signum() >= 0), "is_periodical_inventory" to periodic))
}

/** Statement rows as the client reads them: each amount under "balance". */
private fun List<JsonObject>.shown(): List<JsonObject> = map { JsonObject(it + jsonOf("balance" to it.dec("amount"))) }

/** Each balance-sheet account's balance on its side (assets, liabilities, equity), and the period's result of the other accounts in equity. */
private fun Caller.balanceRows(req: JsonObject): List<JsonObject> {
    val sides = mapOf(AccountKey.ASSETS to "assets", AccountKey.LIABILITIES to "liabilities", AccountKey.SHAREHOLDERS_EQUITY to "equity").mapKeys { keyAccount(it.key).long("id") }
    // On periodic inventory the stock's change over the period (the income statement's ending less opening stock) moves from the
    // income summary into the inventory account, so the result is the statement's.
    val stock = profitRows(req).filter { it.str("item_type") != ProfitLossReportItemType.ACCOUNT.name }.sum("amount")
    val closing = listOf(jsonOf(*keyed(AccountKey.INVENTORY), "debtor" to stock), jsonOf(*keyed(AccountKey.INCOME_SUMMARY), "creditor" to stock)).takeIf { stock.signum() != 0 }.orEmpty()
    val accounts = (req.inRange(lines()) + closing).groupBy { it.long("account_id") }.map { (id, rows) ->
        val side = sides[accountAndParents(id).lastOrNull()]
        jsonOf("id" to id, "name" to accountName(id), "account_key" to store.locked { records("account")[id] }?.get("account_key"), "side" to side, "amount" to (rows.sum("debtor") - rows.sum("creditor")).let { if (side == "assets") it else it.negate() })
    }
    val result = accounts.filter { it.str("side").isEmpty() }.sum("amount")
    return accounts.filter { it.str("side").isNotEmpty() } +
        jsonOf("id" to 0, "name" to Strings.text("closing_net_result", store.locked { inBusiness.info.language }), "side" to "equity", "amount" to result)
}

private fun Caller.balanceSheet(req: JsonObject): BalanceSheetReportResponse {
    val rows = balanceRows(req)
    val assets = rows.filter { it.str("side") == "assets" }
    val liabilities = rows.filter { it.str("side") == "liabilities" }
    val equity = rows.filter { it.str("side") == "equity" }
    return shaped(
        jsonOf(
            "assets" to assets.shown(), "liabilities" to liabilities.shown(), "equity" to equity.shown(),
            "total_assets" to assets.sum("amount"), "total_liabilities" to liabilities.sum("amount"), "total_equity" to equity.sum("amount"),
            "total_liabilities_and_equity" to liabilities.sum("amount") + equity.sum("amount"),
        )
    )
}

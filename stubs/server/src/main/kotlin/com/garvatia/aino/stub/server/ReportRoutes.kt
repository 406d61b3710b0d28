/*
 * Stand-in report routes, each computed from the year's stored records: the journal lists the journal
 * lines; ledgers, trial balance and account reviews sum them per account and date range; inventory
 * and trade reports sum the invoices' product rows; debtors and creditors sum per contact; the user
 * log lists the records added, edited or deleted and the prints and exports made. Each report's print
 * and Excel export answer the same rows.
 */
package com.garvatia.aino.stub.server

import com.garvatia.aino.data.model.AccountKey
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
import com.garvatia.aino.data.model.ProfitLossReportPrintRequest
import com.garvatia.aino.data.model.ProfitLossReportRequest
import com.garvatia.aino.data.model.ProfitLossReportResponse
import com.garvatia.aino.data.model.TrialBalanceListResponse
import com.garvatia.aino.data.model.TrialBalanceRequest
import com.garvatia.aino.data.model.UserLogItemResponse
import com.garvatia.aino.data.model.UserLogListDataResponse
import com.garvatia.aino.data.model.UserLogListRequest
import com.garvatia.aino.data.model.UserLogOperation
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
    report<Report.Journal, Report.JournalPrint, Report.JournalExportExcel, JournalReportRequest, JournalReportListResponse>(store, "journal", fields = listOf("#", "date", "document_number=number", "account", "detail=subsidiary", "description=details", "debtor=debit", "creditor=credit")) { it.inRange(lines()) }
    report<Report.Ledger, Report.LedgerPrint, Report.LedgerExportExcel, LedgerReportRequest, LedgerReportListResponse>(store, "ledger") { ledger(it) }
    report<Report.GeneralLedger, Report.GeneralLedgerPrint, Report.GeneralLedgerExportExcel, GeneralLedgerReportRequest, GeneralLedgerReportListResponse>(store, "general_ledger") { ledger(it) }
    report<Report.DetailAccountReview, Report.DetailAccountReviewPrint, Report.DetailAccountReviewExportExcel, LedgerReportRequest, LedgerReportListResponse>(store, "detail_account_review") { ledger(it) }
    report<Report.TrialBalanceTransactions, Report.TrialBalanceTransactionsPrint, Report.TrialBalanceTransactionsExportExcel, LedgerReportRequest, LedgerReportListResponse>(store, "trial_balance_transactions") { ledger(it) }
    report<Report.AccountReview, Report.AccountReviewPrint, Report.AccountReviewExportExcel, AccountReviewRequest, AccountReviewListResponse>(store, "account_review") { accountReview(it) }
    report<Report.TrialBalance, Report.TrialBalancePrint, Report.TrialBalanceExportExcel, TrialBalanceRequest, TrialBalanceListResponse>(store, "trial_balance", { trialTotals(it) }) { perAccount(it) }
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
        store, "debtors_creditors", { rows -> totals(rows) + arrayOf("total_diagnosis" to diagnosis(rows.sum("debtor") - rows.sum("creditor"))) },
    ) { debtorsCreditors(it) }
    report<Report.Inventory, Report.InventoryPrint, Report.InventoryExportExcel, kotlinx.serialization.json.JsonObject, InventoryReportListResponse>(
        store, "inventory", { rows -> arrayOf("total_amount" to rows.sum("remaining_amount")) },
    ) { inventory(it) }
    report<Report.SalesByProduct, Report.SalesByProductPrint, Report.SalesByProductExportExcel, ProductTradeReportRequest, ProductTradeReportListResponse>(store, "sales_by_product", { tradeTotals(it) }) { byProduct(it, "SALE", "RETURN_FROM_SALE") }
    report<Report.PurchasesByProduct, Report.PurchasesByProductPrint, Report.PurchasesByProductExportExcel, ProductTradeReportRequest, ProductTradeReportListResponse>(store, "purchases_by_product", { tradeTotals(it) }) { byProduct(it, "PURCHASE", "RETURN_FROM_PURCHASE") }
    report<Report.SalesByInvoice, Report.SalesByInvoicePrint, Report.SalesByInvoiceExportExcel, InvoiceTradeReportRequest, InvoiceTradeReportListResponse>(store, "sales_by_invoice", { invoiceTotals(it) }) { byInvoice(it, "SALE") }
    report<Report.PurchasesByInvoice, Report.PurchasesByInvoicePrint, Report.PurchasesByInvoiceExportExcel, InvoiceTradeReportRequest, InvoiceTradeReportListResponse>(store, "purchases_by_invoice", { invoiceTotals(it) }) { byInvoice(it, "PURCHASE") }
    report<Report.InvoiceSummaryByContact, Report.InvoiceSummaryByContactPrint, Report.InvoiceSummaryByContactExportExcel, InvoiceSummaryByContactRequest, InvoiceSummaryByContactListResponse>(
        store, "invoice_summary_by_contact", { rows -> arrayOf("total_invoice_count" to rows.sumOf { it.int("invoice_count") ?: 0 }, "total_amount" to rows.sum("amount"), "total_paid" to rows.sum("paid"), "total_remaining" to rows.sum("remaining"),
            "total_discount" to rows.sum("discount"), "total_profit" to rows.sum("profit")) },
    ) { summaryByContact(it) }
    report<Report.CapitalStatement, Report.CapitalStatementPrint, Report.CapitalStatementExportExcel, CapitalStatementReportRequest, CapitalStatementReportListResponse>(store, "capital_statement") { req ->
        val shareholders = store.locked { inYear.parts.part("shareholders") { ArrayList<JsonObject>() }.toList() }.mapNotNull { it.long("contact_id") ?: it.long("contactId") }
        val capital = all("account").filter { it.str("detail_type") == DetailType.SHAREHOLDER.name }.mapNotNull { it.long("id") }
        req.inRange(lines()).filter { it.long("contact_id") in shareholders || it.long("account_id") in capital }.map {
            val id = it.long("contact_id") ?: it.long("shareholder_id")
            val contact = store.locked { records("contact")[id] }
            JsonObject(it + jsonOf("contact_id" to id, "person" to contactName(id).ifEmpty { it.str("account") }, "accounting_code" to (contact?.long("accounting_code") ?: 0), "amount" to it.dec("creditor") - it.dec("debtor")))
        }
    }
    inYear<Report.ProfitLoss>(store) { ok(profitLoss(request<ProfitLossReportRequest>())) }
    inYear<Report.ProfitLossPrint>(store) { val req = request<ProfitLossReportPrintRequest>(); answerPdf("profit_loss", table("profit_loss", profitRows(req.filters()), req, emptyList())) }
    inYear<Report.ProfitLossExportExcel>(store) { val req = request<ProfitLossReportExportExcelRequest>(); answerXlsx("profit_loss", table("profit_loss", profitRows(req.filters()), req, emptyList())) }
    inYear<Report.BalanceSheet>(store) { ok(balanceSheet(request<BalanceSheetReportRequest>())) }
    inYear<Report.BalanceSheetPrint>(store) { val req = request<BalanceSheetReportPrintRequest>(); answerPdf("balance_sheet", table("balance_sheet", balanceRows(req.filters()), req, emptyList())) }
    inYear<Report.BalanceSheetExportExcel>(store) { val req = request<BalanceSheetReportExportExcelRequest>(); answerXlsx("balance_sheet", table("balance_sheet", balanceRows(req.filters()), req, emptyList())) }
    inYear<Report.UserLogList>(store) {
        val req = request<UserLogListRequest>()
        val log = store.locked { inBusiness.parts.part("log") { ArrayList<JsonObject>() }.toList() }.reversed()
        ok(req.listAnswer<UserLogListDataResponse>(log))
    }
}

/** A report's list route (request B, answer T) and its print and Excel export, all from rows(request). */
private inline fun <reified R : Any, reified P : Any, reified X : Any, reified B : Any, reified T : Any> Route.report(
    store: Store, name: String, noinline sums: Caller.(List<JsonObject>) -> Array<Pair<String, Any?>> = Caller::totals, fields: List<String> = emptyList(), noinline rows: Caller.(JsonObject) -> List<JsonObject>,
) {
    inYear<R>(store) { val req = request<B>(); val found = rows(req); ok(req.listAnswer<T>(found, *sums(found))) }
    printOf<P, JsonObject>(store, name, fields, rows)
    excelOf<X, JsonObject>(store, name, fields, rows)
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

/** Debtor and creditor turnover and balance per account, of the request's contact, source or product when it names one. */
fun Caller.perAccount(req: JsonObject): List<JsonObject> = req.inRange(lines()).filter { line ->
    listOf("contact_id", "source_id", "product_id").all { req.long(it) == null || line.long(it) == req.long(it) }
}.groupBy { it.long("account_id") }.map { (id, rows) ->
    val name = accountName(id)
    val debtor = rows.sum("debtor")
    val creditor = rows.sum("creditor")
    val balance = debtor - creditor
    jsonOf(
        "id" to (id ?: 0), "account_id" to id, "name" to name, "account" to name, "account_name" to name,
        "debtor" to debtor, "creditor" to creditor, "turnover_debit" to debtor, "turnover_credit" to creditor,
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

private fun trialTotals(rows: List<JsonObject>): Array<Pair<String, Any?>> = arrayOf(
    "totals" to jsonOf(
        "turnover_debit" to rows.sum("turnover_debit"), "turnover_credit" to rows.sum("turnover_credit"),
        "balance_debit" to rows.sum("balance_debit"), "balance_credit" to rows.sum("balance_credit"),
    )
)

fun Caller.debtorsCreditors(req: JsonObject): List<JsonObject> {
    val lines = req.inRange(lines())
    return all("contact").map { c ->
        val item = contactItem(c, lines)
        val balance = item.dec("total_debtor") - item.dec("total_creditor")
        JsonObject(item + jsonOf("contact_id" to c.long("id"), "code" to c.long("accounting_code"), "name" to nameOf(c), "category" to item.str("group_name"),
            "debtor" to item.dec("total_debtor"), "creditor" to item.dec("total_creditor"), "balance" to balance.abs(), "diagnosis" to diagnosis(balance)))
    }.filter { it.dec("debtor").signum() != 0 || it.dec("creditor").signum() != 0 }
        // The display chip keeps the contacts whose balance is on its side (zero: none).
        .filter { row -> displayedSide(req.str("display_type")).let { it == null || (row.dec("debtor") - row.dec("creditor")).signum() == it } }
}

private fun displayedSide(displayType: String): Int? = mapOf("DEBTORS" to 1, "CREDITORS" to -1, "ZERO" to 0)[displayType]

fun Caller.inventory(req: JsonObject): List<JsonObject> = all("product").map { p ->
    val rows = productRows(jsonOf("product_id" to p.long("id"), "start_date" to req["start_date"], "end_date" to req["end_date"]))
    val input = rows.sum("input")
    val output = rows.sum("output")
    // The average price of the product's sale and purchase rows, weighed by quantity.
    fun average(type: String) = rows.filter { it.str("type") == type }.let { r -> r.sum("amount").takeIf { it.signum() != 0 }?.let { r.sum("total_price").divide(it, java.math.MathContext.DECIMAL64) } ?: BigDecimal.ZERO }
    jsonOf(
        "product_id" to p.long("id"), "code" to p.long("accounting_code"), "barcode" to p.str("barcode"), "product_code" to p.str("code"),
        "category" to p.str("group_name"), "name" to p.str("name"), "unit" to p.str("main_unit"), "sales_price" to p.dec("sales_price"),
        "input_quantity" to input, "output_quantity" to output, "remaining_quantity" to input - output, "quantity" to input - output,
        "remaining_amount" to (input - output) * p.dec("purchase_price"), "purchase_cost" to p.dec("purchase_price"),
        "increase" to input, "decrease" to output, "average_price" to p.dec("purchase_price"), "amount" to (input - output) * p.dec("purchase_price"),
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

fun Caller.byProduct(req: JsonObject, type: String, returnType: String): List<JsonObject> {
    val rows = req.inRange(all("invoice").filter { !it.bool("draft") }.flatMap { invoiceProducts(it) })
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
            val profit = r.flatMap { i -> invoiceProducts(i).map { (it.dec("total_price") - it.dec("amount") * it.dec("product_purchase_price")) * (sold[i.str("invoice_type")] ?: BigDecimal.ZERO) } }
            jsonOf("contact_id" to id, "contact_name" to contactName(id), "name" to contactName(id), "invoice_count" to r.size, "code" to r.first().long("contact_code"),
                "first_invoice" to r.minOf { it.str("date") }, "last_invoice" to r.maxOf { it.str("date") }, "profit" to profit.fold(BigDecimal.ZERO, BigDecimal::add),
                "amount" to r.sum("total_price"), "total_amount" to r.sum("total_price"), "paid" to r.sum("total_checkout_price"), "remaining" to r.sum("remaining_price"), "discount" to r.sum("discount_price"))
        }

/** Sales less purchases and the costs of documents, per kind of invoice. */
fun Caller.profitRows(req: JsonObject): List<JsonObject> {
    val invoices = req.inRange(all("invoice").filter { !it.bool("draft") })
    fun sum(type: String) = invoices.filter { it.str("invoice_type") == type }.fold(BigDecimal.ZERO) { s, i -> s + invoiceTotal(i) }
    return listOf(
        jsonOf("id" to 1, "name" to keyAccount(AccountKey.MERCHANDISE_SALES).str("name"), "amount" to sum("SALE") - sum("RETURN_FROM_SALE")),
        jsonOf("id" to 2, "name" to keyAccount(AccountKey.MERCHANDISE_PURCHASES).str("name"), "amount" to (sum("PURCHASE") - sum("RETURN_FROM_PURCHASE")).negate()),
    )
}

private fun Caller.profitLoss(req: JsonObject): ProfitLossReportResponse {
    val rows = profitRows(req)
    val total = rows.sum("amount")
    return shaped(jsonOf("account_list" to rows.shown(), "profit_loss" to total.abs(), "is_profit" to (total.signum() >= 0)))
}

/** Statement rows as the client reads them: each amount under "balance". */
private fun List<JsonObject>.shown(): List<JsonObject> = map { JsonObject(it + jsonOf("balance" to it.dec("amount"))) }

/** Each balance-sheet account's balance on its side (assets, liabilities, equity), and the period's result of the other accounts in equity. */
private fun Caller.balanceRows(req: JsonObject): List<JsonObject> {
    val sides = mapOf(AccountKey.ASSETS to "assets", AccountKey.LIABILITIES to "liabilities", AccountKey.SHAREHOLDERS_EQUITY to "equity").mapKeys { keyAccount(it.key).long("id") }
    val accounts = req.inRange(lines()).groupBy { it.long("account_id") }.map { (id, rows) ->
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

/*
 * Stand-in routes for closing a financial year: its close data (net profit, tax and distribution,
 * shareholders, checks and the documents of an earlier close) and the close itself, which takes a
 * backup, marks the year closed and opens the next year (or, when it exists, re-closes into it) with
 * the year's master data and its closing source, contact, inventory, cheque and other asset,
 * liability and equity balances as opening balances, with the close's tax, distributed profit and
 * retained profit added on the accounts they go to. The two document updates have nothing to rebuild: every
 * journal line is computed from the stored records on each read.
 */
package com.garvatia.aino.stub.server

import com.garvatia.aino.data.model.AccountKey
import com.garvatia.aino.data.model.BackupType
import com.garvatia.aino.data.model.CloseFinancialYearRequest
import com.garvatia.aino.data.model.CloseFinancialYearResponse
import com.garvatia.aino.data.model.FinancialYearCloseDataResponse
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.remote.resources.Api.User.Business.FinancialYear.Setting
import com.garvatia.aino.utils.DateHelper
import io.ktor.server.routing.Route
import java.math.BigDecimal
import java.math.MathContext
import kotlinx.datetime.toJavaLocalDateTime
import kotlinx.datetime.toKotlinLocalDateTime
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject

/** The kinds of records a new year takes over from the year it follows. */
private val masterKinds = listOf("contact", "product", "source", "account", "group", "project", "description", "product_price")

fun Route.yearCloseRoutes(store: Store) {
    inYear<Setting.CloseFinancialYearData>(store) { ok(shaped<FinancialYearCloseDataResponse>(closeData(null))) }
    inYear<Setting.CloseFinancialYear>(store) {
        val req = request<CloseFinancialYearRequest>()
        val data = closeData(req)
        val check = data["validation"] as JsonObject
        val negative = (check["negative_sources"] as? JsonArray).orEmpty()
        if (!check.bool("balance_sheet_balanced") || !check.bool("shareholders_valid") || negative.isNotEmpty()) refuse(StatusResponse.BadRequest)
        val closing = closingBalances(req.bool("balance_contacts"), data)
        val business = inBusiness
        val year = inYear
        val answer = store.locked {
            // The close's backup keeps the business as it stands before the close changes anything.
            business.backups.add(business.backup(nextId("backup"), BackupType.FINANCIAL))
            val next = business.years.firstOrNull { it.previousId == year.id }
            val target = next ?: newYear(business, year, req)
            if (next == null) {
                for (kind in masterKinds) target.parts["records:$kind"] = Rows(records(kind))
                year.parts["shareholders"]?.let { target.parts["shareholders"] = ArrayList(it as ArrayList<*>) }
            }
            for ((kind, rows) in closing) target.parts["records:balance:$kind"] = Rows(rows.associateBy { it.long("id")!! })
            val total = lines().sum("debtor")
            val documents = listOfNotNull(
                ("TAX" to data.dec("tax_amount")).takeIf { it.second.signum() != 0 },
                ("PROFIT_ALLOCATION" to data.dec("profit_distribution_amount")).takeIf { it.second.signum() != 0 },
                "PERMANENT_CLOSE" to total, "OPENING" to total,
            ).mapIndexed { n, (role, amount) ->
                jsonOf("id" to nextId("close_document"), "role" to role, "number" to n + 1, "description" to "${year.title} $role",
                    "total_debtor" to amount, "total_creditor" to amount)
            }
            year.settings["close"] = req
            year.settings["close_documents"] = documents
            year.isClosed = true
            CloseFinancialYearResponse(year.id, target.id, next != null, business.yearItem(target), true)
        }
        // The next year's opening cheque lists stand as its cheques.
        this.year = store.locked { business.year(answer.targetFinancialYearId) }
        openingCheques()
        ok(answer)
    }
    inYear<Setting.UpdateInvoiceDocuments>(store) { ok() }
    inYear<Setting.UpdateContactCashFlowDocuments>(store) { ok() }
}

/** The close data of the caller's year, with the figures of req or of the year's earlier close. */
private fun Caller.closeData(req: JsonObject?): JsonObject {
    val business = inBusiness
    val year = inYear
    val (next, earlier, documents) = store.locked {
        Triple(business.years.firstOrNull { it.previousId == year.id }, year.settings["close"] as? JsonObject, year.settings["close_documents"])
    }
    val given = req ?: earlier ?: jsonOf()
    val profit = profitRows(jsonOf()).sum("amount")
    val taxPercent = given.str("tax_percent").toBigDecimalOrNull() ?: BigDecimal.ZERO
    val tax = given.str("tax_amount").toBigDecimalOrNull() ?: (profit.max(BigDecimal.ZERO) * taxPercent).divide(BigDecimal(100), MathContext.DECIMAL64)
    val sharePercent = given.str("profit_distribution_percent").toBigDecimalOrNull() ?: BigDecimal(100)
    val shared = given.str("profit_distribution_amount").toBigDecimalOrNull() ?: ((profit - tax).max(BigDecimal.ZERO) * sharePercent).divide(BigDecimal(100), MathContext.DECIMAL64)
    val holders = store.locked { year.parts.part("shareholders") { ArrayList<JsonObject>() }.toList() }.map {
        val id = it.long("contact_id") ?: it.long("contactId")
        jsonOf("contact_id" to id, "name" to it.str("name").ifBlank { contactName(id) }, "percent" to it.dec("percent"))
    }
    val lines = lines()
    val negative = all("source").filter { s -> lines.filter { it.long("source_id") == s.long("id") }.let { it.sum("debtor") < it.sum("creditor") } }
    return jsonOf(
        "financial_year_id" to year.id, "title" to year.title, "start_date" to year.startDate, "end_date" to year.endDate, "is_closed" to year.isClosed,
        "next_financial_year_id" to next?.id, "next_financial_year_title" to next?.title,
        "net_profit" to profit, "tax_percent" to taxPercent, "tax_amount" to tax, "profit_distribution_percent" to sharePercent,
        "profit_distribution_amount" to shared, "warehouse_evaluation_method" to given["new_year_warehouse_evaluation_method"],
        "profit_account" to (given.str("profit_account").ifEmpty { "profit_and_loss_shares" }), "custom_profit_account_id" to given["custom_profit_account_id"],
        "balance_contacts" to (given["balance_contacts"]?.let { given.bool("balance_contacts") } ?: true), "shareholders" to holders,
        "profit_accounts" to all("account").map { jsonOf("id" to it.long("id"), "name" to it.str("name")) },
        // The stand-in's balance sheet takes equity as assets less liabilities, so it always balances.
        "validation" to jsonOf(
            "balance_sheet_balanced" to true, "negative_sources" to negative.map { it.str("name") },
            "shareholders_valid" to (holders.sum("percent").compareTo(BigDecimal(100)) == 0),
        ),
        "documents" to (documents ?: emptyList<JsonObject>()),
    )
}

/** The year after year, as req names and dates it (by default the day after year's end, for a year, named by its start's year in the business's calendar). */
private fun Store.newYear(business: Store.Business, year: Store.FinancialYear, req: JsonObject): Store.FinancialYear {
    val close = serverJson.decodeFromJsonElement(CloseFinancialYearRequest.serializer(), req)
    val start = close.newYearStartDate ?: year.endDate?.toJavaLocalDateTime()?.plusDays(1)?.toKotlinLocalDateTime()
    val end = close.newYearEndDate ?: start?.toJavaLocalDateTime()?.plusYears(1)?.minusDays(1)?.toKotlinLocalDateTime()
    val title = close.newYearTitle?.takeIf { it.isNotBlank() } ?: start?.let { DateHelper.fromGregorian(business.info.calendar, it.date).year.toString() } ?: "${business.years.size + 1}"
    return Store.FinancialYear(nextId("financial_year"), title, start, end).also {
        it.previousId = year.id
        business.years.add(it)
    }
}

/**
 * The year's closing balances of sources, contacts (when asked), products, held cheques and the other asset, liability and equity
 * accounts but capital, with the close's profit (its close data: tax, distribution and what is left) added, as opening balance rows by kind.
 */
private fun Caller.closingBalances(contacts: Boolean, close: JsonObject): Map<String, List<JsonObject>> {
    val lines = lines()
    fun balance(key: String, id: Long?) = lines.filter { it.long(key) == id }.let { it.sum("debtor") - it.sum("creditor") }
    val rows = LinkedHashMap<String, MutableList<JsonObject>>()
    fun add(kind: String, vararg fields: Pair<String, Any?>) = rows.getOrPut(kind) { ArrayList() }.add(jsonOf("id" to store.nextId("balance"), *fields))
    for (s in all("source")) balance("source_id", s.long("id")).takeIf { it.signum() != 0 }?.let { add("source:${s.str("type")}", "source_id" to s.long("id"), "price" to it) }
    // The profit distributed to the shareholders, split by their percents; on Accounts payable it is owed to each as a contact.
    val shared = close.dec("profit_distribution_amount")
    val shares = close.list("shareholders").map { it.long("contact_id") to (shared * it.dec("percent")).divide(BigDecimal(100), MathContext.DECIMAL64) }
    val owed = shares.toMap().takeIf { close.str("profit_account") == "accounts_payable" }.orEmpty()
    for (c in all("contact")) ((if (contacts) balance("contact_id", c.long("id")) else BigDecimal.ZERO) - (owed[c.long("id")] ?: BigDecimal.ZERO)).takeIf { it.signum() != 0 }?.let {
        add(if (it.signum() > 0) "contact:DEBTORS" else "contact:CREDITORS", "contact_id" to c.long("id"), "price" to it)
    }
    for (p in all("product").filter { it.str("type") != "SERVICE" }) {
        val moves = productRows(jsonOf("product_id" to p.long("id")))
        val stock = moves.let { it.sum("input") - it.sum("output") }
        if (stock.signum() != 0) add("inventory", "product_id" to p.long("id"), "amount" to stock, "price" to stockValue(p, moves).divide(stock, MathContext.DECIMAL64))
    }
    // The cheques still held, each in the opening list of the account the books hold it on: received ones as notes receivable
    // or in collection, paid ones as notes payable; those the year opened with among them, as their status stands now.
    for (q in all("cheque")) {
        val kind = mapOf("RECEIVE:REGULAR" to "received_cheque", "RECEIVE:IN_COLLECTION" to "collecting_cheque", "PAYMENT:REGULAR" to "paid_cheque")["${q.str("direction")}:${q.str("status")}"] ?: continue
        add(kind, "contact_id" to q["contact_id"], "pay_to" to contactName(q.long("contact_id")).ifEmpty { q.str("pay_to") }, "due_date" to q["date"], "price" to q.dec("amount_price"), "number" to q.str("number"),
            "sayyad_number" to q.str("sayyad_number"), "bank_name" to q.str("bank_name"), "bank_branch" to q.str("bank_branch"),
            "bank_id" to (if (kind == "received_cheque") null else q.long("bank_in_collection_id") ?: q.long("bank_id")), "receiving_date" to (q.list("status_list").lastOrNull()?.get("date") ?: q["receiving_date"]))
    }
    // A credit to an account (and shareholder), added to the row of its kind that already carries them.
    fun credit(kind: String, id: Long?, amount: BigDecimal, vararg fields: Pair<String, Any?>) {
        val list = rows.getOrPut(kind) { ArrayList() }
        val carried = list.indexOfFirst { it.long("account_id") == id && it.long("shareholder_id") == fields.toMap()["shareholder_id"] }
        val sum = amount + (list.getOrNull(carried)?.let { it.dec("creditor") - it.dec("debtor") } ?: BigDecimal.ZERO)
        if (carried >= 0) list.removeAt(carried)
        if (sum.signum() != 0) add(kind, "account_id" to id, "debtor" to sum.negate().max(BigDecimal.ZERO), "creditor" to sum.max(BigDecimal.ZERO), "description" to "", *fields)
    }
    // Every other asset, liability or equity account (the tax's, a document's, legal reserve and retained earnings, each shareholder's
    // profit and loss share), gathered by account and shareholder as the balance sheet gathers them; openingLines balances the rest on capital.
    val sides = listOf(AccountKey.ASSETS, AccountKey.LIABILITIES, AccountKey.SHAREHOLDERS_EQUITY).associateBy { keyAccount(it).long("id") }
    val legal = listOf(AccountKey.LEGAL_RESERVE, AccountKey.RETAINED_EARNINGS).map { keyAccount(it).long("id") }
    val apart = listOf(AccountKey.NOTES_RECEIVABLE, AccountKey.COLLECTION_IN_PROGRESS, AccountKey.NOTES_PAYABLE, AccountKey.INITIAL_CAPITAL).map { keyAccount(it).long("id") }
    for ((key, kept) in lines.filter { l -> l.long("account_id") !in apart && listOf("contact_id", "source_id", "product_id").all { l.long(it) == null } }.groupBy { it.long("account_id") to it.long("shareholder_id") }) {
        val side = sides[accountAndParents(key.first).lastOrNull()] ?: continue
        credit(if (key.first in legal) "legal" else "other:${side.name}", key.first, kept.sum("creditor") - kept.sum("debtor"), "shareholder_id" to key.second, "description" to contactName(key.second))
    }
    // The close's tax on income tax payable, the distribution on Profit and loss shares (a line a shareholder) or on the account
    // chosen (one line, on its side of the balance sheet), and the profit left after both on retained earnings.
    val tax = close.dec("tax_amount")
    credit("other:LIABILITIES", keyAccount(AccountKey.INCOME_TAX_PAYABLE).long("id"), tax)
    when (close.str("profit_account")) {
        "profit_and_loss_shares" -> for ((holder, amount) in shares)
            credit("other:SHAREHOLDERS_EQUITY", keyAccount(AccountKey.PROFIT_AND_LOSS_SHARES).long("id"), amount, "shareholder_id" to holder, "description" to contactName(holder))
        "custom" -> close.long("custom_profit_account_id").let { id ->
            credit("other:${(sides[accountAndParents(id).lastOrNull()] ?: AccountKey.SHAREHOLDERS_EQUITY).name}", id, shared)
        }
    }
    credit("legal", keyAccount(AccountKey.RETAINED_EARNINGS).long("id"), close.dec("net_profit") - tax - shared)
    return rows
}

/*
 * Stand-in routes for a year's opening balances: every set_*_balances call replaces the stored list
 * of its kind (sources per type, debtor and creditor contacts, product inventories, legal reserve and
 * retained earnings, paid, received and collecting cheques, and other accounts per account key), and
 * the *_transactions calls answer those lists (legal reserve and retained earnings a row each, from the
 * year's accounts of those keys). openingLines() reads them as journal lines dated at
 * the year's start, with capital taking what balances them, so the ledger and every balance built
 * on it include them. Each row of the cheque lists also stands as a cheque of the year (openingCheques).
 */
package com.garvatia.aino.stub.server

import com.garvatia.aino.data.model.AccountBalanceDataResponse
import com.garvatia.aino.data.model.AccountKey
import com.garvatia.aino.data.model.CapitalBalanceDataResponse
import com.garvatia.aino.data.model.CollectingChequeBalanceListRequest
import com.garvatia.aino.data.model.CollectingDocumentsBalanceDataResponse
import com.garvatia.aino.data.model.ContactBalanceListRequest
import com.garvatia.aino.data.model.InventoryBalanceDataResponse
import com.garvatia.aino.data.model.LegalReserveRetainedEarningsBalanceDataResponse
import com.garvatia.aino.data.model.LegalReserveRetainedEarningsBalanceListRequest
import com.garvatia.aino.data.model.OperationBalanceDataResponse
import com.garvatia.aino.data.model.OtherBalanceDataResponse
import com.garvatia.aino.data.model.OtherBalanceListRequest
import com.garvatia.aino.data.model.PaidChequeBalanceListRequest
import com.garvatia.aino.data.model.PayableDocumentsBalanceDataResponse
import com.garvatia.aino.data.model.ProductInventoryListRequest
import com.garvatia.aino.data.model.ReceivableDocumentsBalanceDataResponse
import com.garvatia.aino.data.model.ReceivedChequeBalanceListRequest
import com.garvatia.aino.data.model.SourceBalanceListRequest
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.remote.resources.Api.User.Business.FinancialYear.Balance
import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.Route
import java.math.BigDecimal
import java.math.MathContext
import kotlinx.serialization.json.JsonObject

/** The account key of each source type's opening balances. */
val sourceKeys = mapOf("BANK" to AccountKey.BANK_ACCOUNTS, "CASH" to AccountKey.CASH_ON_HAND, "WALLET" to AccountKey.PETTY_CASH)

fun Route.balanceRoutes(store: Store) {
    inYear<Balance.AccountBalanceData>(store) {
        val totals = openingLines().groupBy { it.str("account_key") to it.bool("is_other") }.map { (key, rows) ->
            jsonOf("account_key" to key.first, "is_other" to key.second, "total_balance" to rows.sum("debtor") - rows.sum("creditor"))
        }
        ok(shaped<AccountBalanceDataResponse>(jsonOf("list" to totals)))
    }
    inYear<Balance.OpeningTransactions>(store) { resource ->
        val key = resource.accountKey
        val type = sourceKeys.entries.firstOrNull { it.value == key }?.key
        val rows = when {
            type != null -> balances("source:$type").map { b ->
                val source = store.locked { records("source")[b.long("source_id")] }
                jsonOf("id" to b.long("id"), "detail_id" to b.long("source_id"), "name" to source?.str("name"),
                    "accounting_code" to source?.long("accounting_code"), "amount" to b.dec("price"))
            }
            key == AccountKey.ACCOUNTS_RECEIVABLE || key == AccountKey.ACCOUNTS_PAYABLE -> {
                val payable = key == AccountKey.ACCOUNTS_PAYABLE
                balances(if (payable) "contact:CREDITORS" else "contact:DEBTORS").map { b ->
                    val contact = store.locked { records("contact")[b.long("contact_id")] }
                    jsonOf("id" to b.long("id"), "detail_id" to b.long("contact_id"), "name" to contact?.let(::nameOf),
                        "accounting_code" to contact?.long("accounting_code"), "amount" to if (payable) b.dec("price").negate() else b.dec("price"))
                }
            }
            else -> emptyList()
        }
        ok(shaped<OperationBalanceDataResponse>(jsonOf("list" to rows)))
    }
    inYear<Balance.OtherOpeningTransactions>(store) { resource ->
        val rows = balances("other:${resource.accountKey.name}").map { b ->
            val detail = when {
                b.long("contact_id") != null -> "CONTACT" to store.locked { records("contact")[b.long("contact_id")] }?.let { nameOf(it) to it.long("accounting_code") }
                b.long("source_id") != null -> store.locked { records("source")[b.long("source_id")] }.let { (it?.str("type") ?: "BANK") to it?.let { s -> s.str("name") to s.long("accounting_code") } }
                b.long("product_id") != null -> "PRODUCT" to store.locked { records("product")[b.long("product_id")] }?.let { it.str("name") to it.long("accounting_code") }
                else -> null
            }
            JsonObject(b + jsonOf("account_name" to accountName(b.long("account_id")), "detail_type" to detail?.first,
                "detail_name" to (detail?.second?.first ?: ""), "detail_accounting_code" to detail?.second?.second))
        }
        ok(shaped<OtherBalanceDataResponse>(jsonOf("list" to rows)))
    }
    inYear<Balance.CapitalOpeningTransactions>(store) {
        ok(shaped<CapitalBalanceDataResponse>(jsonOf("list" to capitalLines(openingLines()))))
    }
    inYear<Balance.LegalReserveRetainedEarningsOpeningTransactions>(store) {
        val stored = balances("legal")
        val rows = listOf(AccountKey.LEGAL_RESERVE, AccountKey.RETAINED_EARNINGS).map { keyAccount(it) }.map { a ->
            val b = stored.firstOrNull { it.long("account_id") == a.long("id") }
            jsonOf("id" to a.long("id"), "account_id" to a.long("id"), "account_name" to a.str("name"), "debtor" to (b ?: a).dec("debtor"), "creditor" to (b ?: a).dec("creditor"))
        }
        ok(shaped<LegalReserveRetainedEarningsBalanceDataResponse>(jsonOf("list" to rows)))
    }
    inYear<Balance.InventoryTransactions>(store) {
        val rows = balances("inventory").map { b ->
            val product = store.locked { records("product")[b.long("product_id")] }
            jsonOf("id" to b.long("id"), "product_id" to b.long("product_id"), "product_name" to product?.str("name"),
                "accounting_code" to product?.long("accounting_code"), "unit" to product?.str("main_unit"), "barcode" to product?.str("barcode"),
                "code" to product?.str("code"), "quantity" to b.dec("amount"), "unit_price" to b.dec("price"), "total" to b.dec("amount") * b.dec("price"))
        }
        ok(shaped<InventoryBalanceDataResponse>(jsonOf("list" to rows)))
    }
    inYear<Balance.ReceivableDocumentsTransactions>(store) {
        ok(shaped<ReceivableDocumentsBalanceDataResponse>(jsonOf("list" to balances("received_cheque").map { receivedCheque(it) })))
    }
    inYear<Balance.CollectingDocumentsTransactions>(store) {
        ok(shaped<CollectingDocumentsBalanceDataResponse>(jsonOf("list" to balances("collecting_cheque").map { receivedCheque(it) })))
    }
    inYear<Balance.PayableDocumentsTransactions>(store) {
        val rows = balances("paid_cheque").map { b ->
            val bank = store.locked { records("source")[b.long("bank_id")] }
            val cheque = openingCheque(b)
            JsonObject(b + jsonOf("date" to b["due_date"], "amount_price" to b.dec("price"), "bank_name" to bank?.str("name"),
                "bank_accounting_code" to bank?.long("accounting_code"), "status" to (cheque?.str("status") ?: "REGULAR"), "first_status" to (cheque?.str("first_status") ?: "REGULAR")))
        }
        ok(shaped<PayableDocumentsBalanceDataResponse>(jsonOf("list" to rows)))
    }

    inYear<Balance.SetSourceBalances>(store) {
        val req = request<SourceBalanceListRequest>()
        req.list("items").forEach { find("source", it.long("source_id")) }
        setBalances("source:${req.str("source_type")}", req.list("items")); ok()
    }
    inYear<Balance.SetContactBalances>(store) {
        val req = request<ContactBalanceListRequest>()
        req.list("items").forEach { find("contact", it.long("contact_id")) }
        setBalances("contact:${req.str("balance_remain_type")}", req.list("items")); ok()
    }
    inYear<Balance.SetProductInventories>(store) {
        val items = request<ProductInventoryListRequest>().list("items")
        items.forEach { find("product", it.long("product_id")) }
        setBalances("inventory", items); ok()
    }
    inYear<Balance.SetLegalReserveRetainedEarningsBalances>(store) {
        val items = request<LegalReserveRetainedEarningsBalanceListRequest>().list("items")
        items.forEach { find("account", it.long("account_id")) }
        setBalances("legal", items); ok()
    }
    inYear<Balance.SetPaidChequeBalances>(store) { setBalances("paid_cheque", request<PaidChequeBalanceListRequest>().list("items")); openingCheques(); ok() }
    inYear<Balance.SetReceivedChequeBalances>(store) { setBalances("received_cheque", request<ReceivedChequeBalanceListRequest>().list("items")); openingCheques(); ok() }
    inYear<Balance.SetCollectingChequeBalances>(store) {
        val items = request<CollectingChequeBalanceListRequest>().list("items")
        items.forEach { find("source", it.long("bank_id")) }
        setBalances("collecting_cheque", items); openingCheques(); ok()
    }
    inYear<Balance.SetOtherBalances>(store) {
        val req = request<OtherBalanceListRequest>()
        req.list("items").forEach { find("account", it.long("account_id")) }
        setBalances("other:${req.str("account_key")}", req.list("items")); ok()
    }
}

/** The stored opening balances of one kind, in id order. */
fun Caller.balances(kind: String): List<JsonObject> = all("balance:$kind")

/** Replaces the kind's list: a row that names a stored id keeps it, the others get new ids. */
private fun Caller.setBalances(kind: String, items: List<JsonObject>) {
    if (store.locked { inYear.isClosed }) refuse(StatusResponse.FinancialYearClosed, HttpStatusCode.Forbidden)
    store.locked {
        val rows = records("balance:$kind")
        val kept = items.mapNotNull { it.long("id") }.filter { it in rows }.toSet()
        rows.keys.retainAll(kept)
        for (item in items) {
            val id = item.long("id")?.takeIf { it in kept } ?: store.nextId("balance")
            rows[id] = JsonObject(item + jsonOf("id" to id))
        }
    }
}

private fun Caller.receivedCheque(b: JsonObject): JsonObject {
    val contact = store.locked { records("contact")[b.long("contact_id")] }
    val bank = b.long("bank_id")?.let { store.locked { records("source")[it] } }
    val cheque = openingCheque(b)
    return JsonObject(
        b + jsonOf(
            "date" to b["due_date"], "amount_price" to b.dec("price"), "contact_name" to contact?.let(::nameOf),
            "contact_accounting_code" to contact?.long("accounting_code"), "status" to (cheque?.str("status") ?: if (bank != null) "IN_COLLECTION" else "REGULAR"),
            "first_status" to (cheque?.str("first_status") ?: "REGULAR"), "bank_in_collection_id" to bank?.long("id"), "bank_in_collection_name" to bank?.str("name"),
            "bank_in_collection_accounting_code" to bank?.long("accounting_code"), "handover_date_to_bank" to b["receiving_date"],
        )
    )
}

/** The opening cheque lists' kinds, each with its direction and the status its cheques open with. */
private val openingChequeKinds = mapOf("received_cheque" to ("RECEIVE" to "REGULAR"), "collecting_cheque" to ("RECEIVE" to "IN_COLLECTION"), "paid_cheque" to ("PAYMENT" to "REGULAR"))

/** The cheque an opening cheque list's row stands for in the year's received or issued checks. */
fun Caller.openingCheque(b: JsonObject): JsonObject? = all("cheque").firstOrNull { it.long("balance_id") == b.long("id") }

/**
 * Each row of the year's opening cheque lists stands as a cheque of the year, with no cash flow, in its opening status, so
 * its status changes post as the other cheques' do; the cheque follows its row while its status is the one it opened with
 * (its row is then open to edits) and goes with a removed row.
 */
fun Caller.openingCheques() = store.locked {
    val rows = openingChequeKinds.keys.flatMap { kind -> balances(kind).map { kind to it } }
    val cheques = records("cheque")
    cheques.values.removeIf { q -> q.long("balance_id") != null && q.str("status") == q.str("first_status") && rows.none { it.second.long("id") == q.long("balance_id") } }
    for ((kind, b) in rows) {
        val (direction, status) = openingChequeKinds.getValue(kind)
        val held = cheques.values.firstOrNull { it.long("balance_id") == b.long("id") }
        if (held != null && held.str("status") != held.str("first_status")) continue
        val id = held?.long("id") ?: store.nextId("cheque")
        cheques[id] = JsonObject((held ?: jsonOf()) + jsonOf(
            "id" to id, "cheque_id" to id, "balance_id" to b.long("id"), "cash_flow_id" to null, "direction" to direction, "number" to b.str("number"),
            "sayyad_number" to b.str("sayyad_number"), "date" to b["due_date"], "record_date" to inYear.startDate, "amount_price" to b.dec("price"),
            "contact_id" to b.long("contact_id"), "pay_to" to b.str("pay_to"), "bank_name" to b.str("bank_name"), "bank_branch" to b.str("bank_branch"),
            "bank_image" to b["bank_image"], "bank_id" to (if (kind == "paid_cheque") b.long("bank_id") else null),
            "bank_in_collection_id" to (if (kind == "collecting_cheque") b.long("bank_id") else null), "receiving_date" to b["receiving_date"],
            "status" to status, "first_status" to status, "description" to "",
        ))
    }
}

/** The year's opening balances as journal lines, capital last: it takes what balances the others. */
fun Caller.openingLines(): List<JsonObject> {
    val date = store.locked { inYear.startDate }
    val lines = ArrayList<JsonObject>()
    fun line(key: AccountKey, signed: BigDecimal, vararg fields: Pair<String, Any?>) {
        lines += jsonOf(
            "date" to date, "description" to "", "document_type" to "AUTOMATIC", "document_number" to 0, "opening" to true,
            "account_key" to key, "is_other" to false, "debtor" to signed.max(BigDecimal.ZERO), "creditor" to signed.negate().max(BigDecimal.ZERO),
        ).let { JsonObject(it + jsonOf(*fields)) }
    }
    for ((type, key) in sourceKeys) for (b in balances("source:$type"))
        line(key, b.dec("price"), "source_id" to b.long("source_id"), "account" to sourceName(b.long("source_id")))
    for ((type, key) in listOf("DEBTORS" to AccountKey.ACCOUNTS_RECEIVABLE, "CREDITORS" to AccountKey.ACCOUNTS_PAYABLE)) for (b in balances("contact:$type"))
        line(key, b.dec("price"), "contact_id" to b.long("contact_id"), "account" to contactName(b.long("contact_id")))
    for (b in balances("inventory"))
        line(AccountKey.INVENTORY, b.dec("amount") * b.dec("price"), "product_id" to b.long("product_id"), "account" to productName(b.long("product_id")))
    for (b in balances("legal"))
        line(AccountKey.LEGAL_RESERVE, b.dec("debtor") - b.dec("creditor"), "account_id" to b.long("account_id"), "account" to accountName(b.long("account_id")))
    for ((kind, key) in listOf("received_cheque" to AccountKey.NOTES_RECEIVABLE, "collecting_cheque" to AccountKey.COLLECTION_IN_PROGRESS, "paid_cheque" to AccountKey.NOTES_PAYABLE))
        for (b in balances(kind)) line(key, if (key == AccountKey.NOTES_PAYABLE) b.dec("price").negate() else b.dec("price"), *keyed(key), "description" to b.str("number"))
    for (key in listOf(AccountKey.ASSETS, AccountKey.LIABILITIES, AccountKey.SHAREHOLDERS_EQUITY)) for (b in balances("other:${key.name}")) line(
        key, b.dec("debtor") - b.dec("creditor"), "is_other" to true, "account_id" to b.long("account_id"), "account" to accountName(b.long("account_id")),
        "contact_id" to b.long("contact_id"), "source_id" to b.long("source_id"), "product_id" to b.long("product_id"), "description" to b.str("description"),
        "shareholder_id" to b.long("shareholder_id"),
    )
    val capital = lines.sum("creditor") - lines.sum("debtor")
    if (capital.signum() != 0) for (c in capitalShares(capital))
        line(AccountKey.INITIAL_CAPITAL, c.dec("amount"), *keyed(AccountKey.INITIAL_CAPITAL), "shareholder_id" to c.long("contact_id"), "description" to c.str("name"))
    return lines
}

/** A line's account fields for the year's account of a system key. */
fun Caller.keyed(key: AccountKey): Array<Pair<String, Any?>> = keyAccount(key).let { arrayOf("account_id" to it.long("id"), "account" to it.str("name")) }

/** The capital split by the shareholders' percents (all of it, unnamed, when there are none). */
private fun Caller.capitalShares(capital: BigDecimal): List<JsonObject> {
    val holders = store.locked { inYear.parts.part("shareholders") { ArrayList<JsonObject>() }.toList() }
    if (holders.isEmpty()) return listOf(jsonOf("amount" to capital, "name" to ""))
    return holders.map { h ->
        val id = h.long("contact_id") ?: h.long("contactId")
        jsonOf("contact_id" to id, "name" to h.str("name").ifBlank { contactName(id) },
            "amount" to (capital * h.dec("percent")).divide(BigDecimal(100), MathContext.DECIMAL64))
    }
}

/** The capital lines as the capital balance list shows them, one per shareholder. */
private fun Caller.capitalLines(lines: List<JsonObject>): List<JsonObject> =
    lines.filter { it.str("account_key") == AccountKey.INITIAL_CAPITAL.name }.mapIndexed { n, it ->
        val contact = it.long("shareholder_id")?.let { id -> store.locked { records("contact")[id] } }
        jsonOf("id" to (it.long("shareholder_id") ?: (n + 1).toLong()), "shareholder" to it.str("description"),
            "accounting_code" to contact?.long("accounting_code"), "debtor" to it.dec("debtor"), "creditor" to it.dec("creditor"))
    }

/** The opening inventory as product rows of type INVENTORY, dated at the year's start. */
fun Caller.openingStock(): List<JsonObject> {
    val date = store.locked { inYear.startDate }
    return balances("inventory").map { b ->
        val product = store.locked { records("product")[b.long("product_id")] }
        jsonOf(
            "id" to b.long("id"), "type" to "INVENTORY", "date" to date, "product_id" to b.long("product_id"), "product_name" to product?.str("name"),
            "amount" to b.dec("amount"), "price" to b.dec("price"), "total_price" to b.dec("amount") * b.dec("price"),
        )
    }
}

/*
 * The stand-in's books: the year's opening balances and every stored document, invoice, receipt,
 * payment and transfer of the year read as journal lines (one debtor or creditor amount against an account, contact, source or product;
 * an invoice's contact line against its sales or purchase account and its tax's VAT account).
 * Contact, source and product transactions, the journal, ledgers, trial balance and the other reports
 * are all computed from these lines.
 */
package com.garvatia.aino.stub.server

import com.garvatia.aino.data.model.AccountKey
import com.garvatia.aino.data.model.PreferenceKey
import com.garvatia.aino.i18n.Strings
import java.math.BigDecimal
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** The year's journal lines, in date then document order. */
fun Caller.lines(): List<JsonObject> {
    val lines = ArrayList<JsonObject>(openingLines())
    fun line(from: JsonObject, vararg fields: Pair<String, Any?>) {
        lines += JsonObject(
            jsonOf(
                "date" to from["date"], "description" to from.str("description"), "project_id" to from["project_id"],
                "is_draft" to from.bool("draft"), "reference" to from.long("reference"),
            ) + jsonOf(*fields)
        )
    }
    for (d in all("document")) d.list("list").forEach { r ->
        line(
            d, "document_id" to d.long("id"), "document_number" to d.long("number"), "document_type" to "MANUAL",
            "account_id" to r.long("account_id"), "account" to r.str("account_name").ifEmpty { accountName(r.long("account_id")) },
            "detail" to r.str("detail_name"), "contact_id" to r["contact_id"], "source_id" to r["source_id"], "product_id" to r["product_id"],
            "debtor" to r.dec("debtor"), "creditor" to r.dec("creditor"), "description" to r.str("description").ifEmpty { d.str("description") },
        )
    }
    for (i in all("invoice")) {
        val total = invoiceTotal(i)
        val tax = i.list("product_list").sum("tax_price")
        val sale = i.str("invoice_type") in setOf("SALE", "RETURN_FROM_PURCHASE")
        line(
            i, "invoice_id" to i.long("id"), "document_number" to i.long("document_number"), "document_type" to "AUTOMATIC",
            "contact_id" to i["contact_id"], "account" to contactName(i.long("contact_id")),
            "account_id" to (chosenAccount(i, invoiceContactDefaults[i.str("invoice_type")])
                ?: keyAccount(if ("SALE" in i.str("invoice_type")) AccountKey.ACCOUNTS_RECEIVABLE else AccountKey.ACCOUNTS_PAYABLE).long("id")),
            "debtor" to (if (sale) total else BigDecimal.ZERO), "creditor" to (if (sale) BigDecimal.ZERO else total),
        )
        val (goods, services) = invoiceAccounts[i.str("invoice_type")] ?: continue
        // The service rows (less their tax) go to the services' account (a return's: the default account chosen for it, if any), the rest to the goods'.
        val service = i.list("product_list").filter { r -> store.locked { records("product")[r.long("product_id")] }?.str("type") == "SERVICE" }
            .let { it.sum("total_price") - it.sum("tax_price") }
        val counters = listOf(keyAccount(goods).long("id") to total - tax - service,
            (chosenAccount(i, serviceReturnDefaults[i.str("invoice_type")]) ?: keyAccount(services).long("id")) to service)
        for ((counter, amount) in counters.filterIndexed { n, (_, amount) -> amount.signum() != 0 || n == 0 && service.signum() == 0 }) line(
            i, "invoice_id" to i.long("id"), "document_number" to i.long("document_number"), "document_type" to "AUTOMATIC",
            "account_id" to counter, "account" to accountName(counter),
            "debtor" to (if (sale) BigDecimal.ZERO else amount), "creditor" to (if (sale) amount else BigDecimal.ZERO),
        )
        // The rows' tax goes to the VAT account: sales VAT for a sale or its return, purchase VAT for a purchase or its return.
        if (tax.signum() != 0) line(
            i, "invoice_id" to i.long("id"), "document_number" to i.long("document_number"), "document_type" to "AUTOMATIC",
            *keyed(if ("SALE" in i.str("invoice_type")) AccountKey.SALES_VAT else AccountKey.PURCHASE_VAT),
            "debtor" to (if (sale) BigDecimal.ZERO else tax), "creditor" to (if (sale) tax else BigDecimal.ZERO),
        )
    }
    for ((kind, receive) in listOf("receive" to true, "payment" to false)) for (c in all(kind)) c.list("list").forEach { r ->
        val price = r.dec("price")
        val common = arrayOf(
            "cash_flow_id" to c.long("id"), "cash_flow_direction" to if (receive) "RECEIVE" else "PAYMENT",
            "cash_flow_type" to c.str("type"), "document_number" to c.long("document_number"), "document_type" to "AUTOMATIC",
        )
        line(c, *common, *rowAccount(r, receive),
            "debtor" to if (receive) price else BigDecimal.ZERO, "creditor" to if (receive) BigDecimal.ZERO else price)
        line(c, *common, "contact_id" to c["contact_id"], "account_id" to partyAccount(c, receive), "account" to contactName(c.long("contact_id")),
            "debtor" to if (receive) BigDecimal.ZERO else price, "creditor" to if (receive) price else BigDecimal.ZERO)
    }
    // A cheque moves between holders with each status change, from the holder of the status it came in with (an opening
    // cheque in collection: the collection account): the notes account while regular, the
    // collection account while at the bank, the bank once collected (less its fee to banking
    // expenses) and the party again once returned; its lines carry the number of the journal entry its
    // status changes took.
    for (q in all("cheque")) {
        val receive = q.str("direction") == "RECEIVE"
        var from = chequeHolder(q, jsonOf("status" to q["first_status"]), receive)
        q.list("status_list").forEach { s ->
            val to = chequeHolder(q, s, receive)
            val price = q.dec("amount_price")
            val common = arrayOf("cheque_id" to q.long("id"), "document_number" to q.long("document_number"), "document_type" to "AUTOMATIC", "cash_flow_direction" to q.str("direction"))
            line(s, *common, *(if (receive) to else from), "debtor" to price, "creditor" to BigDecimal.ZERO)
            line(s, *common, *(if (receive) from else to), "debtor" to BigDecimal.ZERO, "creditor" to price)
            val fee = s.dec("wage_price")
            if (fee.signum() > 0) {
                line(s, *common, *keyed(AccountKey.BANKING_EXPENSES), "debtor" to fee, "creditor" to BigDecimal.ZERO)
                line(s, *common, *to, "debtor" to BigDecimal.ZERO, "creditor" to fee)
            }
            from = to
        }
    }
    for (t in all("transfer")) {
        val common = arrayOf("transfer_id" to t.long("id"), "document_number" to t.long("document_number"), "document_type" to "AUTOMATIC")
        line(t, *common, "source_id" to t["destination_id"], "account" to t.str("destination_name"), "debtor" to t.dec("price"), "creditor" to BigDecimal.ZERO)
        line(t, *common, "source_id" to t["origin_id"], "account" to t.str("origin_name"), "debtor" to BigDecimal.ZERO, "creditor" to t.dec("price"))
    }
    // A payroll, on the accounts of the settings it was saved with: each employee's earning fields and the employer's and
    // unemployment insurance debit their accounts; the insurances, tax, loan and deduction fields credit theirs, and the net
    // credits the employee on the credit account (debits the debit account when the deductions pass the earnings).
    for (s in all("salary")) {
        val settings = s["settings"] as? JsonObject ?: JsonObject(emptyMap())
        val common = arrayOf("salary_id" to s.long("id"), "document_number" to s.long("document_number"), "document_type" to "AUTOMATIC")
        fun post(account: String?, id: Long?, amount: BigDecimal, vararg more: Pair<String, Any?>) {
            if (amount.signum() != 0) line(s, *common, "account_id" to (id ?: settings.long(account.orEmpty())), *more,
                "debtor" to amount.max(BigDecimal.ZERO), "creditor" to amount.negate().max(BigDecimal.ZERO))
        }
        s.list("rows").forEach { r ->
            var net = -(r.dec("employeeInsurance") + r.dec("loan") + r.dec("tax"))
            r.list("amounts").forEach { a ->
                val field = settings.list("fields").firstOrNull { it.str("key") == a.str("fieldKey") } ?: return@forEach
                val amount = if (field.str("kind") == "EARNING") a.dec("amount") else a.dec("amount").negate()
                post(null, field.long("accountId"), amount)
                net += amount
            }
            post("employerInsuranceAccountId", null, r.dec("employerInsurance"))
            post("unemploymentInsuranceAccountId", null, r.dec("unemploymentInsurance"))
            post("insuranceAccountId", null, -(r.dec("employeeInsurance") + r.dec("employerInsurance") + r.dec("unemploymentInsurance")))
            post("taxAccountId", null, -r.dec("tax"))
            post("loanAccountId", null, -r.dec("loan"))
            post(if (net.signum() < 0) "debtorAccountId" else "creditorAccountId", null, -net, "contact_id" to r["contactId"])
        }
    }
    // Each line names its account, and the contact, source or product it posts to as its subsidiary (detail).
    return lines.map { val account = lineAccount(it); JsonObject(it + jsonOf("account_id" to account, "account" to accountName(account).ifEmpty { it.str("account") },
        "detail" to it.str("detail").ifEmpty { detailName(it) }, "document_id" to (it.long("document_id") ?: entryDocument(it)))) }.sortedWith(compareBy({ it.day() }, { it.long("document_number") ?: 0L }))
        .mapIndexed { n, it -> JsonObject(it + jsonOf("id" to n + 1, "transaction_id" to n + 1)) }
}

/** What a receipt's or payment's row moves: its source, or for a row without one its cheque's notes account, its account or its contact. */
private fun Caller.rowAccount(r: JsonObject, receive: Boolean): Array<Pair<String, Any?>> = when (r.str("type")) {
    "CHEQUE" -> keyed(if (receive) AccountKey.NOTES_RECEIVABLE else AccountKey.NOTES_PAYABLE)
    "CHEQUE_SPENT" -> keyed(AccountKey.NOTES_RECEIVABLE)
    "ACCOUNT" -> arrayOf("account_id" to r["account_id"], "account" to accountName(r.long("account_id")))
    "CONTACT" -> arrayOf("contact_id" to r["contact_id"], "account" to contactName(r.long("contact_id")))
    else -> arrayOf("source_id" to r["source_id"], "account" to sourceName(r.long("source_id")))
}

/** Where a cheque's amount stands in a status (s, one of its status changes; null: as received or paid). */
private fun Caller.chequeHolder(q: JsonObject, s: JsonObject?, receive: Boolean): Array<Pair<String, Any?>> = when (s?.str("status")) {
    "IN_COLLECTION" -> keyed(AccountKey.COLLECTION_IN_PROGRESS)
    "COLLECTED" -> (s.long("bank_id") ?: q.long("bank_in_collection_id") ?: q.long("bank_id")).let { arrayOf("source_id" to it, "account" to sourceName(it)) }
    // A returned cheque goes back to its party on the account its receipt or payment took (by its direction when none was chosen).
    "RETURNED" -> s.long("account_id")?.takeIf { s.long("contact_id") == null }?.let { arrayOf("account_id" to it, "account" to accountName(it)) }
        ?: (s.long("contact_id") ?: q.long("contact_id")).let { arrayOf("contact_id" to it, "account" to contactName(it),
            "account_id" to store.locked { records(if (receive) "receive" else "payment")[q.long("cash_flow_id")] }?.let { partyAccount(it, receive) }) }
    else -> keyed(if (receive) AccountKey.NOTES_RECEIVABLE else AccountKey.NOTES_PAYABLE)
}

/** The accounts that take the other side of each kind of invoice: its goods' and its services'. */
private val invoiceAccounts = mapOf(
    "SALE" to (AccountKey.MERCHANDISE_SALES to AccountKey.SERVICE_REVENUE), "RETURN_FROM_SALE" to (AccountKey.SALES_RETURNS to AccountKey.SERVICE_SALES_RETURNS),
    "PURCHASE" to (AccountKey.MERCHANDISE_PURCHASES to AccountKey.SERVICE_PURCHASES), "RETURN_FROM_PURCHASE" to (AccountKey.PURCHASE_RETURNS to AccountKey.SERVICE_PURCHASE_RETURNS),
)

/** The Default accounts settings: the one chosen for each kind of invoice's contact, and for a return's services. */
private val invoiceContactDefaults = mapOf(
    "SALE" to PreferenceKey.DEFAULT_ACCOUNT_SALE_INVOICE_RECEIVE, "RETURN_FROM_SALE" to PreferenceKey.DEFAULT_ACCOUNT_SALE_RETURN_PAYMENT,
    "PURCHASE" to PreferenceKey.DEFAULT_ACCOUNT_PURCHASE_PAYMENT, "RETURN_FROM_PURCHASE" to PreferenceKey.DEFAULT_ACCOUNT_PURCHASE_RETURN_RECEIVE,
)
private val serviceReturnDefaults = mapOf(
    "RETURN_FROM_SALE" to PreferenceKey.DEFAULT_ACCOUNT_SERVICE_SALE_RETURN, "RETURN_FROM_PURCHASE" to PreferenceKey.DEFAULT_ACCOUNT_SERVICE_PURCHASE_RETURN,
)

/** The Default accounts settings as they stand when a record is saved, kept on it so that a later change leaves its postings. */
fun Caller.savedDefaults(): Pair<String, JsonObject> = "default_accounts" to JsonObject(store.locked {
    PreferenceKey.entries.filter { it.name.startsWith("DEFAULT_ACCOUNT_") }.associate { it.name to JsonPrimitive(inYear.preferences.values[it] ?: "0") }
})

/** The account a record was saved with for a Default accounts setting (none when unset or saved as 0). */
private fun chosenAccount(r: JsonObject, key: PreferenceKey?): Long? = key?.let { (r["default_accounts"] as? JsonObject)?.long(it.name) }?.takeIf { it != 0L }

/** The account a receipt's or payment's party posts to: its own, or for a contact the default account chosen for receipts from or payments to contacts (none: by its direction). */
private fun Caller.partyAccount(c: JsonObject, receive: Boolean): Long? = c.long("account_id")
    ?: chosenAccount(c, if (receive) PreferenceKey.DEFAULT_ACCOUNT_RECEIVE_FROM_CONTACT else PreferenceKey.DEFAULT_ACCOUNT_PAYMENT_TO_CONTACT)

/** The year's account of a system key. */
fun Caller.keyAccount(key: AccountKey): JsonObject = store.locked { records("account").values.first { it.str("account_key") == key.name } }

/** Lines with a running balance and its diagnosis (the business's word for debit or credit, none at zero). */
fun Caller.running(lines: List<JsonObject>): List<JsonObject> {
    var balance = BigDecimal.ZERO
    return lines.map {
        balance += it.dec("debtor") - it.dec("creditor")
        JsonObject(it + jsonOf("balance" to balance.abs(), "diagnosis" to diagnosis(balance)))
    }
}

/** A balance's side as the client shows it, in the business's language: debit, credit, or none for a zero balance. */
fun Caller.diagnosis(balance: BigDecimal): String = when (balance.signum()) { 1 -> "debit"; -1 -> "credit"; else -> null }
    ?.let { Strings.text(it, store.locked { inBusiness.info.language }) }.orEmpty()

/** Lines in the request's date range (start_date, end_date) and project. */
fun JsonObject.inRange(lines: List<JsonObject>): List<JsonObject> = lines.filter {
    (str("start_date").isEmpty() || it.day() >= str("start_date")) && (str("end_date").isEmpty() || it.day() <= str("end_date")) &&
        (long("project_id") == null || it.long("project_id") == long("project_id"))
}

fun invoiceTotal(i: JsonObject): BigDecimal =
    i.list("product_list").sum("total_price") + i.dec("transportation_price") + i.list("additions_list").sum("price") - i.list("deductions_list").sum("price")

/** The name of a line's contact, source or product. */
private fun Caller.detailName(line: JsonObject): String =
    contactName(line.long("contact_id")).ifEmpty { sourceName(line.long("source_id")) }.ifEmpty { productName(line.long("product_id")) }

fun Caller.contactName(id: Long?): String = id?.let { store.locked { records("contact")[it] } }?.let(::nameOf) ?: ""
fun Caller.sourceName(id: Long?): String = id?.let { store.locked { records("source")[it] } }?.str("name") ?: ""
fun Caller.accountName(id: Long?): String = id?.let { store.locked { records("account")[it] } }?.str("name") ?: ""
fun Caller.productName(id: Long?): String = id?.let { store.locked { records("product")[it] } }?.str("name") ?: ""
fun Caller.projectName(id: Long?): String = id?.let { store.locked { records("project")[it] } }?.str("name") ?: ""

fun nameOf(contact: JsonObject): String = contact.str("alias").ifBlank {
    listOf(contact.str("first_name"), contact.str("last_name")).filter { it.isNotBlank() }.joinToString(" ").ifBlank { contact.str("company") }
}

/** Debtor and creditor sums and balance of some lines, under the names the answers use. */
fun Caller.totals(lines: List<JsonObject>): Array<Pair<String, Any?>> {
    val debtor = lines.sum("debtor")
    val creditor = lines.sum("creditor")
    return arrayOf(
        "total_debtor" to debtor, "total_creditor" to creditor, "total_balance" to (debtor - creditor).abs(),
        "ending_balance" to (debtor - creditor).abs(), "ending_diagnosis" to diagnosis(debtor - creditor),
    )
}

/**
 * The account a line posts to: its own, its system key's, or for a line named only by its detail, its source's
 * cash, bank or petty-cash account, or its contact's receivable (a receipt) or payable (a payment) account.
 */
private fun Caller.lineAccount(line: JsonObject): Long? = line.long("account_id") ?: when {
    line.str("account_key").isNotEmpty() -> AccountKey.valueOf(line.str("account_key"))
    line.long("source_id") != null -> sourceKeys[store.locked { records("source")[line.long("source_id")] }?.str("type")]
    line.long("contact_id") != null -> if (line.str("cash_flow_direction") == "PAYMENT") AccountKey.ACCOUNTS_PAYABLE else AccountKey.ACCOUNTS_RECEIVABLE
    else -> null
}?.let { keyAccount(it).long("id") }

/** The accounting document an invoice, receipt, payment, cheque's status changes or transfer stand in: numbered once from the documents' ids and kept on it. */
private fun Caller.entryDocument(line: JsonObject): Long? {
    val (kind, id) = when {
        line.long("invoice_id") != null -> "invoice" to line.long("invoice_id")
        line.long("transfer_id") != null -> "transfer" to line.long("transfer_id")
        line.long("cheque_id") != null -> "cheque" to line.long("cheque_id")
        line.long("salary_id") != null -> "salary" to line.long("salary_id")
        line.long("cash_flow_id") != null -> (if (line.str("cash_flow_direction") == "PAYMENT") "payment" else "receive") to line.long("cash_flow_id")
        else -> return null
    }
    return store.locked { records(kind)[id]?.let { it.long("document_id") ?: store.nextId("document").also { doc -> change(kind, id, "document_id" to doc) } } }
}

/** A new journal entry: the next document id and the next number of the year's one entry sequence, which manual and automatic entries share. */
fun Caller.newEntry(): Array<Pair<String, Any?>> = arrayOf("document_id" to store.nextId("document"), "document_number" to nextEntryNumber())

fun Caller.nextEntryNumber(): Long = store.locked { inYear.parts.part("entry_number") { AtomicLong() }.incrementAndGet() }

/** An account and the accounts above it, up to its root. */
fun Caller.accountAndParents(id: Long?): List<Long> = generateSequence(id) { store.locked { records("account")[it] }?.long("account_parent_id") }.toList()

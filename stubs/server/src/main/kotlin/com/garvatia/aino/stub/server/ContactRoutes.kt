/*
 * Stand-in routes for contacts: stored as the ContactOperationRequest that add and edit send; their
 * balances, transactions, product trade, drafts and other-account lists are computed from the
 * year's journal lines and invoices.
 */
package com.garvatia.aino.stub.server

import com.garvatia.aino.data.model.ChequeListDataResponse
import com.garvatia.aino.data.model.ChequeListPrintRequest
import com.garvatia.aino.data.model.ChequeListRequest
import com.garvatia.aino.data.model.ContactDraftListDataResponse
import com.garvatia.aino.data.model.ContactDraftListPrintRequest
import com.garvatia.aino.data.model.ContactDraftListRequest
import com.garvatia.aino.data.model.ContactIdRequest
import com.garvatia.aino.data.model.ContactItemResponse
import com.garvatia.aino.data.model.ContactListDataResponse
import com.garvatia.aino.data.model.ContactListPrintRequest
import com.garvatia.aino.data.model.ContactListRequest
import com.garvatia.aino.data.model.ContactMergeTransactionsRequest
import com.garvatia.aino.data.model.ContactMultiIdRequest
import com.garvatia.aino.data.model.ContactOperationDataResponse
import com.garvatia.aino.data.model.ContactOperationRequest
import com.garvatia.aino.data.model.ContactOtherAccountListDataResponse
import com.garvatia.aino.data.model.ContactOtherAccountListRequest
import com.garvatia.aino.data.model.ContactOtherListDataResponse
import com.garvatia.aino.data.model.ContactOtherListPrintRequest
import com.garvatia.aino.data.model.ContactOtherListRequest
import com.garvatia.aino.data.model.ContactProductTradeListDataResponse
import com.garvatia.aino.data.model.ContactProductTradeListPrintRequest
import com.garvatia.aino.data.model.ContactProductTradeListRequest
import com.garvatia.aino.data.model.ContactTransactionDetailsListDataResponse
import com.garvatia.aino.data.model.ContactTransactionListDataResponse
import com.garvatia.aino.data.model.ContactTransactionListPrintRequest
import com.garvatia.aino.data.model.ContactTransactionListRequest
import com.garvatia.aino.data.model.ContactViewExportExcelRequest
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.remote.resources.Api.User.Business.FinancialYear.Contact
import io.ktor.server.routing.Route
import kotlinx.serialization.json.JsonObject

fun Route.contactRoutes(store: Store) {
    // The business data archive holds the contacts of every year as one workbook.
    store.archived("contacts", contactColumns) { contactItems(jsonOf("include_hidden" to true)) }
    inYear<Contact.ContactList>(store) {
        // Pinned contacts stay first whatever column orders the rest, as products do.
        val req = request<ContactListRequest>()
        ok(JsonObject(req - "order").listAnswer<ContactListDataResponse>(req.ordered(contactItems(req)).sortedByDescending { it.bool("is_pinned") }))
    }
    inYear<Contact.GetContactItem>(store) { val req = request<ContactIdRequest>(); ok(shaped<ContactItemResponse>(contactItem(find("contact", req.long("contact_id")), req.inRange(lines())))) }
    inYear<Contact.ContactDetails>(store) { ok(shaped<ContactOperationRequest>(find("contact", request<ContactIdRequest>().long("contact_id")))) }
    inYear<Contact.ContactOperationData>(store) {
        val id = request<ContactIdRequest>().long("contact_id")
        ok(shaped<ContactOperationDataResponse>(jsonOf("contact" to id?.let { find("contact", it) }, "product_price_list" to all("product_price"))))
    }
    inYear<Contact.AddContact>(store) { ok(IdResponse(insert("contact", checkedContact(request<ContactOperationRequest>()), "contact_id"))) }
    inYear<Contact.EditContact>(store) { ok(IdResponse(update("contact", checkedContact(request<ContactOperationRequest>()), "contact_id"))) }
    inYear<Contact.DeleteContact>(store) {
        val ids = request<ContactMultiIdRequest>().list("list").mapNotNull { it.long("contact_id") }
        val used = lines().mapNotNull { it.long("contact_id") }.toSet()
        if (ids.any { it in used }) refuse(StatusResponse.ContactHasTransaction)
        delete("contact", ids); ok()
    }
    inYear<Contact.MergeContactTransactions>(store) {
        val req = request<ContactMergeTransactionsRequest>()
        val target = find("contact", req.long("target_contact_id")).long("id")
        val merged = req.ids("contact_ids").filter { it != target }.onEach { find("contact", it) }
        store.locked {
            for (kind in listOf("invoice", "receive", "payment", "document", "cheque")) {
                val rows = records(kind)
                rows.replaceAll { _, r -> relink(r, merged, target) }
            }
            merged.forEach { records("contact").remove(it) }
        }
        ok()
    }
    inYear<Contact.PinContact>(store) { change("contact", request<ContactIdRequest>().long("contact_id"), "is_pinned" to true); ok() }
    inYear<Contact.UnPinContact>(store) { change("contact", request<ContactIdRequest>().long("contact_id"), "is_pinned" to false); ok() }
    inYear<Contact.ShowContact>(store) { request<ContactMultiIdRequest>().list("list").forEach { change("contact", it.long("contact_id"), "is_hidden" to false) }; ok() }
    inYear<Contact.HideContact>(store) { request<ContactMultiIdRequest>().list("list").forEach { change("contact", it.long("contact_id"), "is_hidden" to true) }; ok() }

    inYear<Contact.ContactTransactionList>(store) {
        val req = request<ContactTransactionListRequest>()
        val rows = contactLines(req)
        ok(req.listAnswer<ContactTransactionListDataResponse>(rows, *totals(rows)))
    }
    inYear<Contact.ContactTransactionDetailsList>(store) {
        val req = request<ContactTransactionListRequest>()
        val rows = contactDetails(req)
        ok(req.listAnswer<ContactTransactionDetailsListDataResponse>(rows, *totals(rows)))
    }
    inYear<Contact.ContactProductTradeList>(store) { val req = request<ContactProductTradeListRequest>(); ok(req.listAnswer<ContactProductTradeListDataResponse>(contactTrade(req))) }
    inYear<Contact.ContactDraftList>(store) { val req = request<ContactDraftListRequest>(); ok(req.listAnswer<ContactDraftListDataResponse>(contactDrafts(req))) }
    inYear<Contact.ContactOtherList>(store) {
        val req = request<ContactOtherListRequest>()
        val rows = contactOthers(req)
        ok(req.listAnswer<ContactOtherListDataResponse>(rows, *totals(rows)))
    }
    inYear<Contact.ContactOtherAccountList>(store) {
        val req = request<ContactOtherAccountListRequest>()
        val accounts = contactOthers(req).groupBy { it.long("account_id") }.map { (id, rows) ->
            jsonOf("account_id" to id, "account_name" to rows.first().str("account"), *totals(rows))
        }
        ok(shaped<ContactOtherAccountListDataResponse>(jsonOf("account_list" to accounts)))
    }
    inYear<Contact.ContactChequeList>(store) { val req = request<ChequeListRequest>(); ok(req.listAnswer<ChequeListDataResponse>(chequeItems(req))) }

    printOf<Contact.ContactListPrint, ContactListPrintRequest>(store, "contacts", contactColumns) { contactItems(it) }
    excelOf<Contact.ContactListExportExcel, ContactListPrintRequest>(store, "contacts", contactColumns) { contactItems(it) }
    printOf<Contact.ContactTransactionListPrint, ContactTransactionListPrintRequest>(store, "contact_transactions=transactions", contactTransactionColumns) { it.filtered(contactLines(it)) }
    excelOf<Contact.ContactTransactionListExportExcel, ContactTransactionListRequest>(store, "contact_transactions=transactions", contactTransactionColumns) { it.filtered(contactLines(it)) }
    printOf<Contact.ContactTransactionDetailsListPrint, ContactTransactionListPrintRequest>(store, "contact_transaction_details=transactions_with_details", contactTransactionDetailColumns) { it.filtered(contactDetails(it)) }
    excelOf<Contact.ContactTransactionDetailsListExportExcel, ContactTransactionListRequest>(store, "contact_transaction_details=transactions_with_details", contactTransactionDetailColumns) { it.filtered(contactDetails(it)) }
    printOf<Contact.ContactProductTradeListPrint, ContactProductTradeListPrintRequest>(store, "contact_product_trade=products_services", contactProductTradeColumns) { it.filtered(contactTrade(it)) }
    excelOf<Contact.ContactProductTradeListExportExcel, ContactProductTradeListRequest>(store, "contact_product_trade=products_services", contactProductTradeColumns) { it.filtered(contactTrade(it)) }
    printOf<Contact.ContactDraftListPrint, ContactDraftListPrintRequest>(store, "contact_drafts=draft", contactDraftColumns) { it.filtered(contactDrafts(it)) }
    excelOf<Contact.ContactDraftListExportExcel, ContactDraftListRequest>(store, "contact_drafts=draft", contactDraftColumns) { it.filtered(contactDrafts(it)) }
    printOf<Contact.ContactOtherListPrint, ContactOtherListPrintRequest>(store, "contact_other=other", contactOtherColumns) { it.filtered(contactOthers(it)) }
    excelOf<Contact.ContactOtherListExportExcel, ContactOtherListRequest>(store, "contact_other=other", contactOtherColumns) { it.filtered(contactOthers(it)) }
    inYear<Contact.ContactViewExportExcel>(store) {
        val req = request<ContactViewExportExcelRequest>()
        // A sheet for each tab the request names, of its rows under its own filters, titled as the view's tab.
        fun tab(key: String, name: String, fields: List<String>, rows: (JsonObject) -> List<JsonObject>) = (req[key] as JsonObject).let { f -> table(name, f.ordered(rows(f)), f, fields) }
        answerXlsx(
            "contact", tab("transaction_filters", "contact=transactions", contactTransactionColumns) { it.filtered(contactLines(it)) },
            tab("transaction_details_filters", "contact=transactions_with_details", contactTransactionDetailColumns) { it.filtered(contactDetails(it)) },
            tab("product_trade_filters", "contact=products_services", contactProductTradeColumns) { it.filtered(contactTrade(it)) },
            chequeTable(req["received_cheque_request"] as JsonObject), chequeTable(req["paid_cheque_request"] as JsonObject),
            tab("draft_filters", "contact=draft", contactDraftColumns) { it.filtered(contactDrafts(it)) },
        )
    }
}

private fun Caller.checkedContact(c: JsonObject): JsonObject =
    coded("contact", c.also { if (nameOf(it).isBlank()) refuse(StatusResponse.BadRequest) }, c.long("contact_id"))

/** A record with its accounting code: one sent stays, an automatic one (none sent) keeps the stored one, else takes the next free one of its kind, as a source's does. */
fun Caller.coded(kind: String, r: JsonObject, id: Long?): JsonObject {
    val code = r.long("accounting_code") ?: id?.let { find(kind, it).long("accounting_code") } ?: ((all(kind).mapNotNull { it.long("accounting_code") }.maxOrNull() ?: 0) + 1)
    return JsonObject(r + jsonOf("accounting_code" to code))
}

/** A stored record with the merged contacts' ids pointed at the target, its rows too. */
private fun relink(r: JsonObject, merged: List<Long>, target: Long?): JsonObject {
    val changed = r.mapValues { (k, v) ->
        when {
            k.endsWith("contact_id") && (v as? kotlinx.serialization.json.JsonPrimitive)?.content?.toLongOrNull() in merged -> json(target)
            v is kotlinx.serialization.json.JsonArray -> json(v.map { e -> if (e is JsonObject) relink(e, merged, target) else e })
            else -> v
        }
    }
    return JsonObject(changed)
}

/** A contact as the list shows it: its record, balances (its total balance signed, debtor above zero) and what it traded. */
fun Caller.contactItem(c: JsonObject, lines: List<JsonObject>): JsonObject {
    val id = c.long("id")
    val invoices = all("invoice").filter { it.long("contact_id") == id }
    fun summary(type: String) = invoices.filter { it.str("invoice_type") == type }.let {
        jsonOf("count" to it.size, "total_price" to it.fold(java.math.BigDecimal.ZERO) { s, i -> s + invoiceTotal(i) })
    }
    val own = lines.filter { it.long("contact_id") == id }
    return JsonObject(
        c + jsonOf(
            "nick_name" to nameOf(c), "province" to c.str("area"), "is_active" to !c.bool("is_hidden"),
            "group_name" to (c.long("group_id")?.let { store.locked { records("group")[it] }?.str("name") } ?: ""),
            "is_customer" to invoices.any { it.str("invoice_type") == "SALE" }, "is_supplier" to invoices.any { it.str("invoice_type") == "PURCHASE" },
            "sale_invoice_summary" to summary("SALE"), "purchase_invoice_summary" to summary("PURCHASE"),
            *totals(own), "total_balance" to own.sum("debtor") - own.sum("creditor"),
            // The list's Diagnosis column: Dr, Cr, or "-" at zero, as the contact list shows it.
            "recognition" to when ((own.sum("debtor") - own.sum("creditor")).signum()) { 1 -> text("dr"); -1 -> text("cr"); else -> "-" },
        )
    )
}

/** The contact view's tabs' columns (ContactTransactionColumn, ContactTransactionDetailsColumn, ContactProductTradeColumn, ContactDraftColumn, ContactOtherColumn, by ordinal). */
private val contactTransactionColumns = listOf("#", "date", "document_number=number", "description=details", "debtor=debit", "creditor=credit", "balance", "diagnosis=recognition", "reference")
private val contactTransactionDetailColumns = listOf("#", "date", "document_number=number", "description=details", "reference", "quantity", "unit_price=unit_amount", "debtor=debit", "creditor=credit", "balance", "diagnosis=recognition")
private val contactProductTradeColumns = listOf("#", "accounting_code=code", "group_name=group", "product_name=product", "purchase_amount=purchase_count", "sale_amount=sales_count", "purchase_total=total_purchases", "sale_total=total_sales")
private val contactDraftColumns = listOf("#", "date", "number", "description=details", "contact_name=contact", "total_price=amount", "project")
private val contactOtherColumns = listOf("#", "date", "description=details", "debtor=debit", "creditor=credit", "balance", "diagnosis=recognition")

/** The contact list's columns (ContactColumn, by ordinal) as the fields of its rows. */
private val contactColumns = listOf(
    "", "#", "accounting_code=code", "group_name=group", "nick_name=nickname", "company", "ending_balance=balance", "recognition",
    "province", "city", "mobile", "phone", "national_id", "economic_code", "registration_number", "is_active=active",
)

fun Caller.contactItems(req: JsonObject): List<JsonObject> {
    val lines = lines()
    return all("contact").filter { req.bool("include_hidden") || !it.bool("is_hidden") }
        .filter { req.long("group_id") == null || it.long("group_id") == req.long("group_id") }
        .map { contactItem(it, lines) }
        .filter {
            when (req.str("type")) {
                "CUSTOMERS" -> it.bool("is_customer"); "SUPPLIERS" -> it.bool("is_supplier"); else -> true
            }
        }.sortedByDescending { it.bool("is_pinned") }
}

fun Caller.contactLines(req: JsonObject): List<JsonObject> =
    running(req.inRange(lines()).filter { it.long("contact_id") == req.long("contact_id") })

/**
 * A contact's entries, an invoice's carrying its product rows (quantity in the row's unit and the unit price) and, for its files,
 * those rows as the tab shows them under its columns (lines): the product, its quantity and unit, the unit price.
 */
private fun Caller.contactDetails(req: JsonObject): List<JsonObject> = contactLines(req).map { line ->
    val items = line.long("invoice_id")?.let { id -> store.locked { records("invoice")[id] } }?.let { invoiceProducts(it) }.orEmpty().map {
        JsonObject(it + jsonOf("quantity" to it.dec("amount"), "unit_name" to it.str(if (it.str("unit_type") == "SUB") "sub_unit" else "main_unit")))
    }
    JsonObject(line + jsonOf("invoice_items" to items, "lines" to items.map {
        jsonOf("date" to it["date"], "description" to it.str("product_name").ifBlank { it.str("description") }, "unit_price" to it["unit_price"],
            "quantity" to if (it.str("unit_name").isBlank()) it["quantity"] else "${shown("quantity", it.str("quantity"))} ${it.str("unit_name")}")
    }))
}

private fun Caller.contactTrade(req: JsonObject): List<JsonObject> =
    req.inRange(all("invoice")).filter { it.long("contact_id") == req.long("contact_id") && !it.bool("draft") }.flatMap { i ->
        // Each row's amount leaves its tax out, as the sales and purchases by product reports do.
        i.list("product_list").map { JsonObject(it + jsonOf("invoice_type" to i.str("invoice_type"), "total_price" to it.dec("total_price") - it.dec("tax_price"))) }
    }.groupBy { it.long("product_id") }.map { (id, rows) ->
        val sales = rows.filter { it.str("invoice_type") == "SALE" }
        val purchases = rows.filter { it.str("invoice_type") == "PURCHASE" }
        val product = id?.let { store.locked { records("product")[it] } }
        jsonOf(
            "id" to id, "product_id" to id, "accounting_code" to product?.long("accounting_code"), "group_name" to product?.str("group_name"),
            "product_name" to productName(id), "sale_amount" to sales.sum("amount"), "sale_total" to sales.sum("total_price"),
            "purchase_amount" to purchases.sum("amount"), "purchase_total" to purchases.sum("total_price"),
        )
    }

private fun Caller.contactDrafts(req: JsonObject): List<JsonObject> =
    all("invoice").filter { it.long("contact_id") == req.long("contact_id") && it.bool("draft") }.map { invoiceItem(it) }

private fun Caller.contactOthers(req: JsonObject): List<JsonObject> = running(
    req.inRange(lines()).filter {
        it.long("contact_id") == req.long("contact_id") && it.long("document_id") != null &&
            (req.long("account_id") == null || it.long("account_id") == req.long("account_id"))
    }
)

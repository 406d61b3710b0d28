/*
 * Stand-in routes for receipts and payments (cash flows) and the cheques they carry. A receipt or
 * payment is stored as the request add sends; each of its rows with a cheque number becomes a stored
 * cheque (received or paid) whose status the cheque routes change, each change listed in its history.
 */
package com.garvatia.aino.stub.server

import com.garvatia.aino.data.model.AddPaymentRequest
import com.garvatia.aino.data.model.AddReceiveRequest
import com.garvatia.aino.data.model.CashFlowDetailRequest
import com.garvatia.aino.data.model.CashFlowDetailsDataResponse
import com.garvatia.aino.data.model.CashFlowListPrintRequest
import com.garvatia.aino.data.model.CashFlowListRequest
import com.garvatia.aino.data.model.CashFlowMultiIdRequest
import com.garvatia.aino.data.model.CashFlowTransactionListDataResponse
import com.garvatia.aino.data.model.CashFlowTransactionListRequest
import com.garvatia.aino.data.model.ChequeDetailRequest
import com.garvatia.aino.data.model.ChequeDetailsDataResponse
import com.garvatia.aino.data.model.ChequeDocumentListRequest
import com.garvatia.aino.data.model.ChequeIdRequest
import com.garvatia.aino.data.model.ChequeListDataResponse
import com.garvatia.aino.data.model.ChequeListPrintRequest
import com.garvatia.aino.data.model.ChequeListRequest
import com.garvatia.aino.data.model.DocumentListDataResponse
import com.garvatia.aino.data.model.EditPaymentRequest
import com.garvatia.aino.data.model.EditReceiveRequest
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.PassPaidChequeRequest
import com.garvatia.aino.data.model.PassReceivedChequeRequest
import com.garvatia.aino.data.model.PassReceivingChequeRequest
import com.garvatia.aino.data.model.PrintCashFlowReceiptRequest
import com.garvatia.aino.data.model.ReceivingChequeRequest
import com.garvatia.aino.data.model.ReturnPaidChequeRequest
import com.garvatia.aino.data.model.ReturnReceivedChequeRequest
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.remote.resources.Api.User.Business.FinancialYear.Cheque
import com.garvatia.aino.data.remote.resources.Api.User.Business.FinancialYear.Payment
import com.garvatia.aino.data.remote.resources.Api.User.Business.FinancialYear.Receive
import com.garvatia.aino.utils.getDateNow
import io.ktor.server.routing.Route
import kotlinx.serialization.json.JsonObject

fun Route.chequeRoutes(store: Store) {
    inYear<Receive.AddReceive>(store) { ok(IdResponse(addCashFlow("receive", request<AddReceiveRequest>()))) }
    inYear<Receive.EditReceive>(store) { editCashFlow("receive", request<EditReceiveRequest>(), "receive_id"); ok() }
    inYear<Payment.AddPayment>(store) { ok(IdResponse(addCashFlow("payment", request<AddPaymentRequest>()))) }
    inYear<Payment.EditPayment>(store) { editCashFlow("payment", request<EditPaymentRequest>(), "payment_id"); ok() }
    inYear<Payment.DeleteCashFlow>(store) {
        val req = request<CashFlowMultiIdRequest>()
        val kind = kindOf(req.str("direction"))
        val ids = req.list("list").mapNotNull { it.long("cash_flow_id") }
        if (all("cheque").any { it.long("cash_flow_id") in ids && it.str("status") != "REGULAR" }) refuse(StatusResponse.ChequeHasTransaction)
        ids.map { find(kind, it) }.forEach { spendCheques(it, "REGULAR") }
        delete(kind, ids)
        store.locked { records("cheque").values.removeIf { it.long("cash_flow_id") in ids && it.str("direction") == req.str("direction") } }
        ok()
    }
    inYear<Payment.CashFlowList>(store) { val req = request<CashFlowListRequest>(); ok(req.listAnswer<com.garvatia.aino.data.model.CashFlowListDataResponse>(cashFlowItems(req))) }
    inYear<Payment.CashFlowDetails>(store) { ok(cashFlowDetails(request<CashFlowDetailRequest>().long("cash_flow_id"))) }
    inYear<Payment.CashFlowOperationData>(store) { ok(cashFlowDetails(request<CashFlowDetailRequest>().long("cash_flow_id"))) }
    inYear<Payment.CashFlowTransactionList>(store) {
        val req = request<CashFlowTransactionListRequest>()
        ok(req.listAnswer<CashFlowTransactionListDataResponse>(listOf("receive", "payment").flatMap { k -> all(k) }
            .filter { it.long("id") == req.long("cash_flow_id") || (req.long("cash_flow_id") == null && it.long("invoice_id") == req.long("invoice_id")) }
            .flatMap { cashFlowRows(it) }))
    }
    inYear<Payment.CashFlowListPrint>(store) { answerPdf("cash_flows", cashFlowTable(request<CashFlowListPrintRequest>())) }
    inYear<Payment.CashFlowListExportExcel>(store) { answerXlsx("cash_flows", cashFlowTable(request<CashFlowListPrintRequest>())) }
    store.archived("receipts", cashFlowColumns) { cashFlowItems(jsonOf("direction" to "RECEIVE")) }
    store.archived("payments", cashFlowColumns) { cashFlowItems(jsonOf("direction" to "PAYMENT")) }
    inYear<Payment.PrintCashFlowReceipts>(store) {
        val req = body<PrintCashFlowReceiptRequest>()
        val kind = kindOf(req.direction.name)
        val remains = contactItems(JsonObject(emptyMap()))
        answerPdf("receipts", *req.cashFlowIds.map { id ->
            val c = cashFlowItem(find(kind, id), kind)
            val remain = remains.firstOrNull { it.long("id") == c.long("contact_id") }?.str("ending_balance").orEmpty()
            val head = listOf(
                inBusiness.info.name, labelled(true to ("number" to c.str("number")), true to ("date" to plain(c.str("date")))),
                labelled(true to ("contact" to c.str("contact_name")), true to ("account" to c.str("account_name")), true to ("description" to c.str("description"))),
            )
            // A cheque row's source is its cheque: its number, date, contact and bank, as the view's row shows them.
            val rows = cashFlowRows(c).map { r -> JsonObject(r + jsonOf("source_name" to r.str("source_name").ifEmpty {
                listOf(r.str("cheque_number"), plain(r.str("cheque_date")), r.str("cheque_contact_name"), r.str("cheque_bank_name")).filter { it.isNotBlank() }.joinToString(" - ")
            })) }
            val foot = listOfNotNull(labelled(true to ("total_amount" to shown("", c.str("amount_price")))),
                labelled(req.showContactRemain to ("remaining_balance" to shown("", remain))).ifBlank { null })
            document(kind.uppercase(), kind, head, listOf("#", "type", "source_name=source", "description", "price=amount"), rows, foot, req.pageType.name)
        }.toTypedArray())
    }

    inYear<Cheque.ChequeList>(store) { val req = request<ChequeListRequest>(); ok(req.listAnswer<ChequeListDataResponse>(chequeItems(req))) }
    inYear<Cheque.ChequeDetails>(store) {
        val cheque = chequeItem(find("cheque", request<ChequeDetailRequest>().long("cheque_id")))
        ok(shaped<ChequeDetailsDataResponse>(jsonOf("cheque" to cheque, "status_list" to cheque.list("status_list"))))
    }
    inYear<Cheque.ChequeDocumentList>(store) {
        val req = request<ChequeDocumentListRequest>()
        val cheque = find("cheque", req.long("cheque_id"))
        ok(req.listAnswer<DocumentListDataResponse>(cheque.list("status_list")))
    }
    inYear<Cheque.ChequeListPrint>(store) { answerPdf("cheques", chequeTable(request<ChequeListPrintRequest>())) }
    store.archived("received_cheques=received_checks", chequeColumns) { chequeItems(jsonOf("direction" to "RECEIVE")) }
    store.archived("issued_cheques=issued_checks", paidChequeColumns) { chequeItems(jsonOf("direction" to "PAYMENT")).map { cleared(it) } }
    inYear<Cheque.ChequeListExportExcel>(store) { answerXlsx("cheques", chequeTable(request<ChequeListPrintRequest>())) }
    inYear<Cheque.PassReceivedCheque>(store) { request<PassReceivedChequeRequest>().let { setCheque(it, "received_cheque_id", "COLLECTED", "bank_id" to it.long("source_id")) }; ok() }
    inYear<Cheque.NormalReceivedCheque>(store) { setCheque(request<ChequeIdRequest>(), "cheque_id", "REGULAR"); ok() }
    inYear<Cheque.ReturnReceivedCheque>(store) { setCheque(request<ReturnReceivedChequeRequest>(), "received_cheque_id", "RETURNED"); ok() }
    inYear<Cheque.SetReceivingCheque>(store) { request<ReceivingChequeRequest>().let { setCheque(it, "received_cheque_id", "IN_COLLECTION", "bank_in_collection_id" to it.long("bank_id")) }; ok() }
    inYear<Cheque.PassReceivingCheque>(store) { setCheque(request<PassReceivingChequeRequest>(), "received_cheque_id", "COLLECTED"); ok() }
    inYear<Cheque.PassPaidCheque>(store) { setCheque(request<PassPaidChequeRequest>(), "paid_cheque_id", "COLLECTED"); ok() }
    inYear<Cheque.NormalPaidCheque>(store) { setCheque(request<ChequeIdRequest>(), "cheque_id", "REGULAR"); ok() }
    inYear<Cheque.ReturnPaidCheque>(store) { setCheque(request<ReturnPaidChequeRequest>(), "paid_cheque_id", "RETURNED"); ok() }
}

private fun kindOf(direction: String) = if (direction == "PAYMENT") "payment" else "receive"

/** A receipt or payment needs a row, each with an amount; its cheque rows become cheques. */
private fun Caller.addCashFlow(kind: String, c: JsonObject): Long {
    if (c.list("list").isEmpty() || c.list("list").any { it.dec("price").signum() <= 0 }) refuse(StatusResponse.BadRequest)
    dated(c)
    // Ids run across receipts and payments; an automatic number follows the last of its own kind. Its journal
    // entry takes the next document id and entry number now, so the entries keep the order they were made in.
    val number = c.long("number") ?: ((all(kind).mapNotNull { it.long("number") }.maxOrNull() ?: 0) + 1)
    return insert(kind, JsonObject(c + jsonOf("number" to number, *newEntry()) + savedDefaults()), "cash_flow_id", "cash_flow").also { addCheques(kind, find(kind, it)); spendCheques(find(kind, it), "SPENT") }
}

private fun Caller.editCashFlow(kind: String, c: JsonObject, idKey: String) {
    val id = c.long(idKey) ?: refuse(StatusResponse.BadRequest)
    dated(c)
    if (all("cheque").any { it.long("cash_flow_id") == id && it.str("direction") == direction(kind) && it.str("status") != "REGULAR" })
        refuse(if (kind == "receive") StatusResponse.ReceiveChequeStatusChanged else StatusResponse.PaymentChequeStatusChanged)
    spendCheques(find(kind, id), "REGULAR")
    update(kind, JsonObject(c + jsonOf("cash_flow_id" to id) + savedDefaults()), "cash_flow_id")
    store.locked { records("cheque").values.removeIf { it.long("cash_flow_id") == id && it.str("direction") == direction(kind) } }
    addCheques(kind, find(kind, id))
    spendCheques(find(kind, id), "SPENT")
}

/** A payment's endorsed check rows spend the received cheques they name; an edit or delete of the payment gives them back (REGULAR). */
private fun Caller.spendCheques(c: JsonObject, status: String) = c.list("list").mapNotNull { it.long("spend_cheque_id") }.forEach { change("cheque", it, "status" to status) }

private fun direction(kind: String) = if (kind == "payment") "PAYMENT" else "RECEIVE"

private fun Caller.addCheques(kind: String, c: JsonObject) = c.list("list").filter { it.str("type") != "CHEQUE_SPENT" && it.str("cheque_no").isNotBlank() }.forEach { row ->
    insert(
        "cheque",
        jsonOf(
            "cash_flow_id" to c.long("id"), "cash_flow_type" to c.str("type"), "direction" to direction(kind), "number" to row.str("cheque_no"),
            "sayyad_number" to row.str("cheque_sayyad_number"), "date" to row["cheque_date"], "record_date" to c["date"],
            "amount_price" to row.dec("price"), "contact_id" to (row.long("cheque_contact_id") ?: c.long("contact_id")), "project_id" to c.long("project_id"),
            "bank_name" to row.str("cheque_bank_name"), "bank_branch" to row.str("cheque_bank_branch"), "bank_image" to row["cheque_bank_image"],
            "bank_id" to (row.long("cheque_bank_id") ?: row.long("source_id")), "status" to "REGULAR", "description" to row.str("description").ifEmpty { c.str("description") },
        ),
        "cheque_id",
    )
}

/** Moves a cheque to a status, after checking it is of the side the route serves. */
private fun Caller.setCheque(req: JsonObject, idKey: String, status: String, vararg more: Pair<String, Any?>) {
    val cheque = find("cheque", dated(req).long(idKey))
    val history = cheque.list("status_list") + jsonOf(
        "id" to cheque.list("status_list").size + 1, "status" to status, "state" to status, "date" to (req["date"] ?: json(Store.now())),
        "description" to req.str("description"), "reference" to req.str("reference"), "amount_price" to cheque.dec("amount_price"),
        // What the books post for the change: the bank, the fee and the party a returned cheque goes back to.
        "bank_id" to (req.long("source_id") ?: req.long("bank_id")), "wage_price" to req.dec("wage_price"),
        "contact_id" to req.long("contact_id"), "account_id" to req.long("account_id"),
    )
    change("cheque", cheque.long("id"), "status" to status, "status_list" to history, *(if (cheque.long("document_id") == null) newEntry() else emptyArray()), *more)
}

fun Caller.chequeItem(c: JsonObject): JsonObject {
    // A paid cheque names no bank: it is drawn on one of the business's banks, the source of its bank_id.
    val bank = c.long("bank_id")?.takeIf { c.str("bank_name").isEmpty() }?.let { store.locked { records("source")[it] } }
    return JsonObject(c + jsonOf(
        "bank_name" to (bank?.str("name") ?: c.str("bank_name")), "bank_accounting_code" to bank?.long("accounting_code"),
        "contact_name" to contactName(c.long("contact_id")).ifEmpty { c.str("pay_to") },
        "contact_accounting_code" to c.long("contact_id")?.let { store.locked { records("contact")[it] }?.long("accounting_code") },
        "project" to projectName(c.long("project_id")),
    ))
}

fun Caller.chequeItems(req: JsonObject): List<JsonObject> = all("cheque")
    .filter { req.str("direction").isEmpty() || it.str("direction") == req.str("direction") }
    .filter { req.long("contact_id") == null || it.long("contact_id") == req.long("contact_id") }
    .filter { req.long("project_id") == null || it.long("project_id") == req.long("project_id") }
    // A list's tab sends its status as the type, the filter sheet as the status; an overdue cheque is an open one (as the cheque widgets take it) past its date.
    .filter { q -> listOf(req.str("type"), req.str("status")).all { it.isEmpty() || it == q.str("status") || it == "OVERDUE" && q.str("status") in setOf("REGULAR", "IN_COLLECTION") && q.day().isNotEmpty() && q.day() < getDateNow().toString() } }
    .map { chequeItem(it) }

private fun Caller.cashFlowItem(c: JsonObject, kind: String): JsonObject = JsonObject(
    c + jsonOf(
        "amount_price" to c.list("list").sum("price"), "contact_name" to contactName(c.long("contact_id")),
        "contact_accounting_code" to c.long("contact_id")?.let { store.locked { records("contact")[it] }?.long("accounting_code") },
        "account_name" to accountName(c.long("account_id")), "direction" to direction(kind), "project" to projectName(c.long("project_id")),
        "invoice_number" to c.long("invoice_id")?.let { store.locked { records("invoice")[it] }?.long("number") },
        "number" to (c.long("number") ?: c.long("id")),
        // Its journal entry's number, the one its journal lines carry.
        "document_number" to c.long("document_number"),
    )
)

/** The receipt and payment lists' columns (ContactCashFlowColumn, whose first columns OtherCashFlowColumn shares). */
private val cashFlowColumns = listOf("", "#", "number", "document_number=accounting_journal_entry", "date", "description=details", "amount_price=amount", "project", "invoice_number=invoice")

/** The received cheque list's columns (ReceiveChequeColumn). */
private val chequeColumns = listOf("#", "number", "sayyad_number=sayyad_id", "date", "amount_price=amount", "contact_name=payer", "bank_name=bank", "bank_branch=branch", "status", "record_date=receipt_date", "project")

/** The paid cheque list's columns (PaymentChequeColumn): no branch, the contact paid to and the payment date. */
private val paidChequeColumns = listOf("#", "number", "sayyad_number=sayyad_id", "date", "amount_price=amount", "contact_name=pay_to", "bank_name=bank", "status", "record_date=payment_date", "project")

/** A received or paid cheque list's print or export (a cheque list's tab, a contact view's cheque tab) under its direction's columns and title. */
fun Caller.chequeTable(req: JsonObject): Table = req.filters().let { f ->
    val paid = f.str("direction") == "PAYMENT"
    val items = req.selected(f.ordered(chequeItems(f))).map { if (paid) cleared(it) else it }
    table(if (paid) "cheques=issued_checks" else "cheques=received_checks", items, req, if (paid) paidChequeColumns else chequeColumns)
}

/** An issued cheque's row with its COLLECTED reading "Cleared", as the issued checks' list shows it. */
private fun Caller.cleared(row: JsonObject) = if (row.str("status") == "COLLECTED") JsonObject(row + jsonOf("status" to text("cleared"))) else row

/** The Items tab's columns (SourceCashFlowColumn), with the account and contact of each row. */
private val itemCashFlowColumns = listOf("#", "number", "document_number=accounting_journal_entry", "date", "account_name=account", "contact_name=contact", "description=details", "amount_price=amount", "project")

/** The receipts' or payments' list print or export (titled by its direction), as its tab (All or Items) shows them. */
private fun Caller.cashFlowTable(req: JsonObject): Table = req.filters().let { f ->
    table(if (f.str("direction") == "PAYMENT") "payments" else "receipts", req.selected(f.ordered(cashFlowItems(f))), req, if (f.str("list_type") == "ITEMS") itemCashFlowColumns else cashFlowColumns)
}

private fun Caller.cashFlowItems(req: JsonObject): List<JsonObject> {
    val kind = kindOf(req.str("direction"))
    return all(kind).filter { req.str("type").isEmpty() || it.str("type") == req.str("type") }.map { cashFlowItem(it, kind) }
}

private fun Caller.cashFlowDetails(id: Long?): CashFlowDetailsDataResponse {
    val kind = listOf("receive", "payment").firstOrNull { k -> store.locked { records(k).containsKey(id) } } ?: refuse(StatusResponse.BadRequest)
    val c = find(kind, id)
    return shaped(
        jsonOf(
            // The form names one party (contact or account) for the whole amount: it is the entry's one source.
            "cash_flow" to cashFlowItem(c, kind), "source_cash_flow_list" to listOf(cashFlowItem(c, kind)),
            "transaction_list" to cashFlowRows(c),
        )
    )
}

/**
 * A receipt's or payment's rows as its transactions list reads them: amount, source, contact, account and cheque names;
 * an endorsed row's cheque is the received cheque it spends, and an issued cheque's bank is the business's bank it is drawn on.
 */
private fun Caller.cashFlowRows(c: JsonObject): List<JsonObject> = c.list("list").mapIndexed { n, r ->
    val spent = r.long("spend_cheque_id")?.let { id -> store.locked { records("cheque")[id] } }?.let { chequeItem(it) }
    JsonObject(
        r + jsonOf(
            "id" to (c.long("id") ?: 0L) * 1000 + n + 1, "cash_flow_id" to c.long("id"), "cash_flow_number" to (c.long("number") ?: c.long("id")),
            "date" to c["date"], "amount_price" to r.dec("price"), "source_name" to sourceName(r.long("source_id")),
            "contact_name" to contactName(r.long("contact_id")), "account_name" to accountName(r.long("account_id")),
            "product_name" to productName(r.long("product_id")), "cheque_number" to (spent?.str("number") ?: r.str("cheque_no")),
            "cheque_contact_name" to (spent?.str("contact_name") ?: contactName(r.long("cheque_contact_id"))),
            "cheque_date" to (spent?.get("date") ?: r["cheque_date"]), "cheque_sayyad_number" to (spent?.str("sayyad_number") ?: r.str("cheque_sayyad_number")),
            "cheque_bank_name" to (spent?.str("bank_name") ?: r.str("cheque_bank_name").ifEmpty { sourceName(r.long("cheque_bank_id")) }),
            "cheque_bank_branch" to (spent?.str("bank_branch") ?: r.str("cheque_bank_branch")),
        )
    )
}

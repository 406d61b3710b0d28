/*
 * Stand-in routes for journal documents, transfers between sources, and payroll (salaries). Each is
 * stored as the operation request that add and edit send. A document must balance (its debtor rows
 * sum to its creditor rows); a locked one can't be edited or deleted.
 */
package com.garvatia.aino.stub.server

import com.garvatia.aino.data.model.AccountKey
import com.garvatia.aino.data.model.DocumentIdRequest
import com.garvatia.aino.data.model.DocumentItemResponse
import com.garvatia.aino.data.model.DocumentListDataResponse
import com.garvatia.aino.data.model.DocumentListPrintRequest
import com.garvatia.aino.data.model.DocumentListRequest
import com.garvatia.aino.data.model.DocumentLockRequest
import com.garvatia.aino.data.model.DocumentMultiIdRequest
import com.garvatia.aino.data.model.DocumentTransactionListRequest
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.OperationDocumentRequest
import com.garvatia.aino.data.model.OperationSalaryRequest
import com.garvatia.aino.data.model.OperationTransferRequest
import com.garvatia.aino.data.model.PrintAccountingDocumentRequest
import com.garvatia.aino.data.model.PrintSalaryRequest
import com.garvatia.aino.data.model.SalaryPrintKind
import com.garvatia.aino.data.model.SalaryDetailsDataResponse
import com.garvatia.aino.data.model.SalaryField
import com.garvatia.aino.data.model.SalaryFieldKind
import com.garvatia.aino.data.model.SalaryIdRequest
import com.garvatia.aino.data.model.SalaryListDataResponse
import com.garvatia.aino.data.model.SalaryListPrintRequest
import com.garvatia.aino.data.model.SalaryListRequest
import com.garvatia.aino.data.model.SalaryMultiIdRequest
import com.garvatia.aino.data.model.SalarySettingsResponse
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.TransactionListDataResponse
import com.garvatia.aino.data.model.TransferDetailsDataResponse
import com.garvatia.aino.data.model.TransferIdRequest
import com.garvatia.aino.data.model.TransferListDataResponse
import com.garvatia.aino.data.model.TransferListPrintRequest
import com.garvatia.aino.data.model.TransferListRequest
import com.garvatia.aino.data.model.TransferMultiIdRequest
import com.garvatia.aino.data.remote.resources.Api.User.Business.FinancialYear.Document
import com.garvatia.aino.data.remote.resources.Api.User.Business.FinancialYear.Salary
import com.garvatia.aino.data.remote.resources.Api.User.Business.FinancialYear.Transfer
import io.ktor.server.routing.Route
import java.math.BigDecimal
import kotlinx.serialization.json.JsonObject

fun Route.documentRoutes(store: Store) {
    inYear<Document.DocumentList>(store) { val req = request<DocumentListRequest>(); ok(req.listAnswer<DocumentListDataResponse>(documentItems(req))) }
    inYear<Document.DocumentViewDetails>(store) {
        val id = request<DocumentIdRequest>().long("document_id")
        ok(shaped<DocumentItemResponse>(store.locked { records("document")[id] }?.let { documentItem(it) } ?: entryDocumentItem(id)))
    }
    inYear<Document.DocumentDetails>(store) { ok(shaped<OperationDocumentRequest>(find("document", request<DocumentIdRequest>().long("document_id")))) }
    inYear<Document.DocumentOperationData>(store) { ok(shaped<OperationDocumentRequest>(find("document", request<DocumentIdRequest>().long("document_id")))) }
    inYear<Document.DocumentTransactionList>(store) {
        val req = request<DocumentTransactionListRequest>()
        ok(req.listAnswer<TransactionListDataResponse>(lines().filter { it.long("document_id") == req.long("document_id") }.map { JsonObject(it + jsonOf("account_name" to it.str("account"), "detail_name" to it.str("detail"))) }))
    }
    inYear<Document.AddDocument>(store) {
        val d = checkedDocument(request<OperationDocumentRequest>())
        val id = insert("document", d, "document_id")
        if (d.long("number") == null) change("document", id, "number" to nextEntryNumber())
        ok(IdResponse(id))
    }
    inYear<Document.EditDocument>(store) {
        val d = checkedDocument(request<OperationDocumentRequest>())
        if (find("document", d.long("document_id")).bool("lock")) refuse(StatusResponse.DocumentIsLocked)
        ok(IdResponse(update("document", d, "document_id")))
    }
    inYear<Document.DeleteDocument>(store) {
        val ids = request<DocumentMultiIdRequest>().list("list").mapNotNull { it.long("document_id") }
        if (ids.any { find("document", it).bool("lock") }) refuse(StatusResponse.DocumentIsLocked)
        delete("document", ids); ok()
    }
    inYear<Document.ChangeDocumentLock>(store) {
        val req = request<DocumentLockRequest>()
        req.list("list").forEach { change("document", it.long("document_id"), "lock" to req.bool("lock")) }; ok()
    }
    printOf<Document.DocumentListPrint, DocumentListPrintRequest>(store, "documents=journal_entries", documentColumns) { documentItems(it) }
    excelOf<Document.DocumentListExportExcel, DocumentListPrintRequest>(store, "documents=journal_entries", documentColumns) { documentItems(it) }
    store.archived("documents=journal_entries", documentColumns) { documentItems(jsonOf()) }
    inYear<Document.PrintAccountingDocuments>(store) {
        val req = body<PrintAccountingDocumentRequest>()
        answerPdf("documents", *req.documentIds.map { id ->
            val d = store.locked { records("document")[id] } ?: entryDocumentItem(id)
            val rows = lines().filter { it.long("document_id") == id }
            val head = listOf(inBusiness.info.name, labelled(true to ("number" to (d.long("number") ?: id).toString()), true to ("date" to plain(d.str("date"))), true to ("description" to d.str("description"))))
            val foot = listOf(labelled(true to ("debit" to shown("", rows.sum("debtor").toPlainString())), true to ("credit" to shown("", rows.sum("creditor").toPlainString()))))
            document("DOCUMENT", "accounting_document", head, listOf("#", "account", "detail=subsidiary", "description", "debtor=debit", "creditor=credit"), rows, foot, req.pageType.name)
        }.toTypedArray())
    }

    inYear<Transfer.TransferList>(store) { val req = request<TransferListRequest>(); ok(req.listAnswer<TransferListDataResponse>(transferItems())) }
    inYear<Transfer.TransferDetails>(store) { ok(shaped<OperationTransferRequest>(find("transfer", request<TransferIdRequest>().long("transfer_id")))) }
    inYear<Transfer.TransferOperationData>(store) { ok(shaped<OperationTransferRequest>(find("transfer", request<TransferIdRequest>().long("transfer_id")))) }
    inYear<Transfer.TransferViewDetails>(store) {
        ok(shaped<TransferDetailsDataResponse>(jsonOf("transfer" to transferItem(find("transfer", request<TransferIdRequest>().long("transfer_id"))))))
    }
    inYear<Transfer.AddTransfer>(store) {
        // Its journal entry takes the next document id and entry number now, so the entries keep the order they were made in.
        ok(IdResponse(insert("transfer", JsonObject(checkedTransfer(request<OperationTransferRequest>()) + jsonOf(*newEntry())), "transfer_id")))
    }
    inYear<Transfer.EditTransfer>(store) { ok(IdResponse(update("transfer", checkedTransfer(request<OperationTransferRequest>()), "transfer_id"))) }
    inYear<Transfer.DeleteTransfer>(store) { delete("transfer", request<TransferMultiIdRequest>().list("list").mapNotNull { it.long("transfer_id") }); ok() }
    printOf<Transfer.TransferListPrint, TransferListPrintRequest>(store, "transfers", transferColumns) { transferItems() }
    excelOf<Transfer.TransferListExportExcel, TransferListPrintRequest>(store, "transfers", transferColumns) { transferItems() }
    store.archived("transfers", transferColumns) { transferItems() }

    inYear<Salary.SalaryList>(store) { val req = request<SalaryListRequest>(); ok(req.listAnswer<SalaryListDataResponse>(salaryItems())) }
    inYear<Salary.SalaryDetails>(store) { ok(shaped<OperationSalaryRequest>(salaryItem(find("salary", request<SalaryIdRequest>().long("salaryId"))))) }
    inYear<Salary.SalaryOperationData>(store) {
        val id = request<SalaryIdRequest>().long("salaryId")
        ok(shaped<OperationSalaryRequest>(id?.let { find("salary", it) } ?: jsonOf("settings" to salarySettings())))
    }
    inYear<Salary.SalaryViewDetails>(store) { ok(shaped<SalaryDetailsDataResponse>(jsonOf("salary" to salaryItem(find("salary", request<SalaryIdRequest>().long("salaryId")))))) }
    inYear<Salary.AddSalary>(store) {
        // Its journal entry takes the next document id and entry number now, so the entries keep the order they were made in.
        ok(IdResponse(insert("salary", JsonObject(checkedSalary(request<OperationSalaryRequest>()) + jsonOf(*newEntry())), "salaryId")))
    }
    inYear<Salary.EditSalary>(store) { ok(IdResponse(update("salary", checkedSalary(request<OperationSalaryRequest>()), "salaryId"))) }
    inYear<Salary.DeleteSalary>(store) { delete("salary", request<SalaryMultiIdRequest>().list("list").mapNotNull { it.long("salaryId") }); ok() }
    inYear<Salary.SalarySettings>(store) { ok(if (it.useDefaults) defaultSalarySettings() else shaped<SalarySettingsResponse>(salarySettings())) }
    inYear<Salary.SaveSalarySettings>(store) {
        val settings = body<SalarySettingsResponse>()
        store.locked { inYear.settings["salary_settings"] = settings }
        ok(settings)
    }
    printOf<Salary.SalaryListPrint, SalaryListPrintRequest>(store, "salaries", salaryColumns) { salaryItems() }
    excelOf<Salary.SalaryListExportExcel, SalaryListPrintRequest>(store, "salaries", salaryColumns) { salaryItems() }
    store.archived("salaries", salaryColumns) { salaryItems() }
    inYear<Salary.PrintSalaries>(store) {
        val req = body<PrintSalaryRequest>()
        answerPdf("salaries", *req.salaryIds.flatMap { id ->
            val s = salaryItem(find("salary", id))
            val rows = s.list("rows").map { r ->
                val gross = r.list("amounts").sum("amount")
                val deductions = r.dec("employeeInsurance") + r.dec("loan") + r.dec("tax")
                JsonObject(r + jsonOf("name" to contactName(r.long("contactId")), "gross" to gross, "deductions" to deductions, "payable" to gross - deductions))
            }
            val head = listOf(inBusiness.info.name, labelled(true to ("number" to s.str("number")), true to ("date" to plain(s.str("date"))), req.showDescription to ("description" to s.str("description"))))
            val foot = listOf(labelled(true to ("salary_gross" to shown("", s.str("gross"))), true to ("deductions" to shown("", s.str("deductions"))), true to ("salary_payable" to shown("", s.str("amountPrice")))))
            // A payslip print is a slip of each employee: the employee's gross, insurance, loan, tax, deductions and net on a page of their own.
            val slips = rows.map { r ->
                val items = listOf("gross" to "salary_gross", "employeeInsurance" to "salary_employee_insurance", "loan" to "salary_loan", "tax" to "tax", "deductions" to "deductions", "payable" to "salary_payable")
                    .map { (field, key) -> jsonOf("item" to text(key), "amount" to r.dec(field)) }
                document("", "salary_slip", head + labelled(true to ("employee" to r.str("name"))), listOf("item=description", "amount"), items, emptyList(), req.pageType.name)
            }
            val lists = if (req.kind == SalaryPrintKind.SLIP) slips else listOf(document("", "payroll", head,
                listOf("#", "name=employee", "gross=salary_gross", "employeeInsurance=salary_employee_insurance", "loan=salary_loan", "tax", "deductions", "payable=salary_payable"), rows, foot, req.pageType.name))
            lists.map { list -> req.title?.takeIf { it.isNotBlank() }?.let { Table(it, list.columns, list.rows, list.fields, list.head, list.foot, paper = list.paper) } ?: list }
        }.toTypedArray())
    }
}

/** A document needs rows, each on an account with one amount, and debtor and creditor sums equal. */
private fun Caller.checkedDocument(d: JsonObject): JsonObject {
    val rows = d.list("list")
    if (rows.isEmpty()) refuse(StatusResponse.BadRequest)
    rows.forEach { find("account", it.long("account_id")) }
    if (rows.sum("debtor").compareTo(rows.sum("creditor")) != 0 || rows.sum("debtor").signum() == 0) refuse(StatusResponse.BadRequest)
    return dated(d)
}

private fun Caller.checkedTransfer(t: JsonObject): JsonObject {
    val origin = find("source", t.long("origin_id"))
    val destination = find("source", t.long("destination_id"))
    if (t.dec("price").signum() <= 0 || origin == destination) refuse(StatusResponse.BadRequest)
    return JsonObject(dated(t) + jsonOf("origin_name" to origin.str("name"), "destination_name" to destination.str("name")))
}

private fun Caller.checkedSalary(s: JsonObject): JsonObject {
    val rows = s.list("rows")
    if (rows.isEmpty()) refuse(StatusResponse.BadRequest)
    rows.forEach { find("contact", it.long("contactId")) }
    return dated(s)
}

fun Caller.documentItem(d: JsonObject): JsonObject = JsonObject(
    d + jsonOf(
        "type" to "MANUAL", "amount_price" to d.list("list").sum("debtor"), "creditor_amount_price" to d.list("list").sum("creditor"),
        "is_draft" to d.bool("draft"), "project" to projectName(d.long("project_id")),
    )
)

/** The automatic document of an invoice, receipt, payment, cheque or transfer, from its journal lines. */
private fun Caller.entryDocumentItem(id: Long?): JsonObject = entryDocumentItem(id, lines().filter { it.long("document_id") == id }.ifEmpty { refuse(StatusResponse.BadRequest) })

private fun Caller.entryDocumentItem(id: Long?, rows: List<JsonObject>): JsonObject =
    JsonObject(rows.first() + jsonOf("id" to id, "type" to "AUTOMATIC", "number" to rows.first().long("document_number"), "amount_price" to rows.sum("debtor"), "creditor_amount_price" to rows.sum("creditor"),
        "project" to projectName(rows.first().long("project_id"))))

/** The journal entry list's columns (DocumentColumn, by ordinal) as the fields of its rows. */
private val documentColumns = listOf("", "#", "", "number", "reference", "date", "description", "amount_price=amount", "is_draft=status", "type=manual", "project")

/** The transfer list's columns (TransferColumn). */
private val transferColumns = listOf(
    "", "#", "number", "document_number=accounting_journal_entry", "date", "description", "origin", "origin_reference=reference",
    "destination", "destination_reference=reference", "amount_price=amount", "project_name=project",
)

/** The payroll list's columns (SalaryColumn). */
private val salaryColumns = listOf("", "#", "number", "documentNumber=accounting_journal_entry", "date", "description", "amountPrice=total", "projectName=project")

/** The year's journal entries: the manual documents and the automatic entries of the books' other records (the All tab), or those of one kind. */
private fun Caller.documentItems(req: JsonObject): List<JsonObject> = (all("document").map { documentItem(it) } +
    lines().filter { it.str("document_type") == "AUTOMATIC" && it.long("document_id") != null }.groupBy { it.long("document_id") }.map { (id, rows) -> entryDocumentItem(id, rows) })
    .sortedWith(compareBy({ it.day() }, { it.long("number") ?: 0L }))
    .filter { req.str("lock").isEmpty() || it.bool("lock") == req.bool("lock") }
    .filter { req.str("status") != "DRAFT" || it.bool("is_draft") }
    .filter { req.str("status") !in setOf("MANUAL", "AUTOMATIC") || it.str("type") == req.str("status") }

private fun Caller.transferItem(t: JsonObject): JsonObject = JsonObject(
    t + jsonOf(
        "origin" to t.str("origin_name"), "destination" to t.str("destination_name"),
        // The list reads the amount as amount_price, and a transfer saved with an automatic number takes its id.
        "amount_price" to t.dec("price"), "number" to (t.long("number") ?: t.long("id")),
        // Its journal entry's number, the one its journal rows carry.
        "document_number" to t.long("document_number"),
    )
)
private fun Caller.transferItems(): List<JsonObject> = all("transfer").map { transferItem(it) }

private fun Caller.salarySettings(): JsonObject = store.locked { inYear.settings["salary_settings"] as? SalarySettingsResponse }
    ?.let { serverJson.encodeToJsonElement(SalarySettingsResponse.serializer(), it) as JsonObject } ?: jsonOf()

/** The settings' "default" button: each slot on the default chart's account of its kind, and base salary as the one earning. */
private fun Caller.defaultSalarySettings(): SalarySettingsResponse {
    fun id(key: AccountKey) = keyAccount(key).long("id")
    val base = keyAccount(AccountKey.BASE_SALARY_EXPENSE)
    return SalarySettingsResponse(
        id(AccountKey.OTHER_RECEIVABLES), id(AccountKey.PAYROLL_PAYABLE), id(AccountKey.INSURANCE_PREMIUM_PAYABLE), id(AccountKey.EMPLOYER_SOCIAL_SECURITY_EXPENSE),
        id(AccountKey.UNEMPLOYMENT_INSURANCE_EXPENSE), id(AccountKey.PAYROLL_TAX_PAYABLE), id(AccountKey.EMPLOYEE_LOANS),
        listOf(SalaryField("${SalaryFieldKind.EARNING.name}:${base.long("id")}", base.long("id")!!, base.str("name"), SalaryFieldKind.EARNING)),
    )
}

private fun Caller.salaryItem(s: JsonObject): JsonObject {
    val rows = s.list("rows")
    val gross = rows.fold(BigDecimal.ZERO) { sum, r -> sum + r.list("amounts").sum("amount") }
    val deductions = rows.fold(BigDecimal.ZERO) { sum, r -> sum + r.dec("employeeInsurance") + r.dec("loan") + r.dec("tax") }
    val employer = rows.fold(BigDecimal.ZERO) { sum, r -> sum + r.dec("employerInsurance") + r.dec("unemploymentInsurance") }
    return JsonObject(
        s + jsonOf(
            "id" to s.long("id"), "employeeCount" to rows.size, "gross" to gross, "deductions" to deductions, "employerCost" to employer,
            "amountPrice" to gross - deductions, "number" to (s.long("number") ?: s.long("id")),
            // Its journal entry and the number its lines carry.
            "documentId" to s.long("document_id"), "documentNumber" to s.long("document_number"),
        )
    )
}

private fun Caller.salaryItems(): List<JsonObject> = all("salary").map { salaryItem(it) }

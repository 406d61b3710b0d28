/*
 * Stand-in routes for invoices (sale, purchase, returns, waste): stored as the AddInvoiceRequest that
 * add sends and edit changes; list items, details, product rows and payment summaries are computed
 * from the stored invoice, its contact and products, and the receipts and payments that name it.
 */
package com.garvatia.aino.stub.server

import com.garvatia.aino.data.model.AddInvoiceRequest
import com.garvatia.aino.data.model.ContactProductInvoiceListDataResponse
import com.garvatia.aino.data.model.ContactProductInvoiceListRequest
import com.garvatia.aino.data.model.EditInvoiceRequest
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.InvoiceDetailResponse
import com.garvatia.aino.data.model.InvoiceIdRequest
import com.garvatia.aino.data.model.InvoiceListDataResponse
import com.garvatia.aino.data.model.InvoiceListPrintRequest
import com.garvatia.aino.data.model.InvoiceListRequest
import com.garvatia.aino.data.model.InvoiceMultiIdBooleanRequest
import com.garvatia.aino.data.model.InvoiceMultiIdRequest
import com.garvatia.aino.data.model.InvoiceOperationDataResponse
import com.garvatia.aino.data.model.InvoiceProductListDataResponse
import com.garvatia.aino.data.model.InvoiceProductListRequest
import com.garvatia.aino.data.model.InvoiceTransactionSummaryResponse
import com.garvatia.aino.data.model.PreferenceListResponse
import com.garvatia.aino.data.model.PrintInvoiceAddressLabelRequest
import com.garvatia.aino.data.model.PrintInvoiceRequest
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.remote.resources.Api.User.Business.FinancialYear.Invoice
import io.ktor.http.ContentType
import io.ktor.server.routing.Route
import java.io.ByteArrayOutputStream
import java.math.BigDecimal
import kotlinx.serialization.json.JsonObject
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle

fun Route.invoiceRoutes(store: Store) {
    inYear<Invoice.InvoiceList>(store) { val req = request<InvoiceListRequest>(); ok(req.listAnswer<InvoiceListDataResponse>(invoiceItems(req))) }
    inYear<Invoice.InvoiceDetails>(store) { ok(shaped<InvoiceDetailResponse>(invoiceDetail(find("invoice", request<InvoiceIdRequest>().long("invoice_id"))))) }
    inYear<Invoice.InvoiceOperationData>(store) {
        val id = request<InvoiceIdRequest>().long("invoice_id")
        val invoice = id?.let { find("invoice", it) }
        ok(
            shaped<InvoiceOperationDataResponse>(
                jsonOf(
                    "invoice" to invoice?.let { invoiceDetail(it) }, "invoice_product_list" to (invoice?.let { invoiceProducts(it) } ?: emptyList()),
                    "product_price_list" to all("product_price"),
                )
            )
        )
    }
    inYear<Invoice.InvoiceOperationPreferences>(store) { ok(shaped<PreferenceListResponse>()) }
    inYear<Invoice.InvoiceProductList>(store) {
        val req = request<InvoiceProductListRequest>()
        ok(req.listAnswer<InvoiceProductListDataResponse>(invoiceProducts(find("invoice", req.long("invoice_id")))))
    }
    inYear<Invoice.ContactProductInvoiceList>(store) {
        val req = request<ContactProductInvoiceListRequest>()
        val rows = all("invoice").filter { req.long("contact_id") == null || it.long("contact_id") == req.long("contact_id") }
            .flatMap { invoiceProducts(it) }.filter { req.long("product_id") == null || it.long("product_id") == req.long("product_id") }
        ok(req.listAnswer<ContactProductInvoiceListDataResponse>(rows))
    }
    inYear<Invoice.InvoiceTransactionSummary>(store) {
        val item = invoiceItem(find("invoice", request<InvoiceIdRequest>().long("invoice_id")))
        ok(shaped<InvoiceTransactionSummaryResponse>(jsonOf("sum_price" to item["total_checkout_price"]), item))
    }
    inYear<Invoice.AddInvoice>(store) {
        val i = checkedInvoice(request<AddInvoiceRequest>())
        // An automatic number follows the last invoice of its own type (sales apart from purchases).
        val number = i.long("number") ?: ((all("invoice").filter { it.str("invoice_type") == i.str("invoice_type") }.mapNotNull { it.long("number") }.maxOrNull() ?: 0) + 1)
        ok(IdResponse(insert("invoice", JsonObject(i + jsonOf("number" to number, *newEntry())), "invoice_id")))
    }
    inYear<Invoice.EditInvoice>(store) { ok(IdResponse(update("invoice", checkedInvoice(request<EditInvoiceRequest>()), "invoice_id"))) }
    inYear<Invoice.DeleteInvoice>(store) {
        val ids = request<InvoiceMultiIdRequest>().list("list").mapNotNull { it.long("invoice_id") }
        if (all("receive").any { it.long("invoice_id") in ids }) refuse(StatusResponse.InvoiceHasReceive)
        if (all("payment").any { it.long("invoice_id") in ids }) refuse(StatusResponse.InvoiceHasPayment)
        if (all("invoice").any { it.long("return_id") in ids }) refuse(StatusResponse.InvoiceHasReturnInvoice)
        delete("invoice", ids); ok()
    }
    inYear<Invoice.ChangeInvoiceCheckout>(store) {
        val req = request<InvoiceMultiIdBooleanRequest>()
        req.list("list").forEach { change("invoice", it.long("invoice_id"), "checkout" to req.bool("enable")) }; ok()
    }
    inYear<Invoice.ChangeInvoiceReturn>(store) {
        val req = request<InvoiceMultiIdBooleanRequest>()
        req.list("list").forEach { change("invoice", it.long("invoice_id"), "returned" to req.bool("enable")) }; ok()
    }
    printOf<Invoice.InvoiceListPrint, InvoiceListPrintRequest>(store, "invoices", invoiceColumns) { it.filtered(invoiceItems(it)) }
    excelOf<Invoice.InvoiceListExportExcel, InvoiceListPrintRequest>(store, "invoices", invoiceColumns) { it.filtered(invoiceItems(it)) }
    inYear<Invoice.PrintInvoices>(store) {
        val req = body<PrintInvoiceRequest>()
        val prints = req.invoiceIds.map { invoicePrint(find("invoice", it), req) }.toTypedArray()
        req.thermal?.let { answerThermal("invoices", it, *prints) } ?: answerPdf("invoices", *prints)
    }
    inYear<Invoice.PrintInvoiceAddressLabels>(store) {
        val req = body<PrintInvoiceAddressLabelRequest>()
        val b = inBusiness.info
        // Each invoice's sender label, then its receiver label, each with the number asked: a label printer prints a label a page.
        val labels = req.invoiceIds.distinct().map { invoiceItem(find("invoice", it)) }.flatMap { i ->
            val number = listOf(labelled(req.printInvoiceNumber to ("number" to i.str("invoice_number"))))
            listOfNotNull(
                (number + labelled(true to ("sender" to b.name)) + b.address +
                    labelled(true to ("city" to b.city), true to ("postal_code" to b.postalCode)) +
                    labelled(true to ("phone" to b.phone))).takeIf { req.printSender },
                (number + labelled(true to ("receiver" to i.str("contact_name"))) + i.str("contact_address") +
                    labelled(true to ("city" to i.str("contact_city")), true to ("postal_code" to i.str("contact_postal_code"))) +
                    labelled(true to ("mobile" to i.str("contact_mobile")))).takeIf { req.printReceiver },
            ).map { lines -> lines.filter(String::isNotBlank) }
        }
        val sheets = labelPages(req, labels)
        req.thermal?.let { answerThermal("address_labels", it, sheets, cut = false) } ?: answerFile("address_labels.pdf", ContentType.Application.Pdf, sheets)
    }
    store.archived("invoices", invoiceColumns) { invoiceItems(jsonOf()) }
}

/** The invoice list's columns (InvoiceColumn), and the type of each invoice (its list's tab). */
private val invoiceColumns = listOf(
    "", "#", "document_number=accounting_journal_entry", "invoice_number=number", "date", "reference", "contact_name=contact", "total_price=amount",
    "total_checkout_price=settled", "remaining_price=remaining", "due_date", "status", "project", "invoice_type=type",
)

/** An invoice's print as its request asks: the business, the party, its rows and its totals. */
private fun Caller.invoicePrint(record: JsonObject, req: PrintInvoiceRequest): Table {
    val i = invoiceItem(record)
    val b = inBusiness.info
    val contact = i.long("contact_id")?.let { store.locked { records("contact")[it] } } ?: JsonObject(emptyMap())
    val business = labelled(
        req.businessNationalId to ("national_id" to b.nationalId), req.businessEconomicCode to ("economic_code" to b.economicCode),
        req.businessRegistrationNumber to ("registration_number" to b.registrationNumber), req.businessCountry to ("country" to b.country),
        req.businessArea to ("province" to b.area), req.businessCity to ("city" to b.city), req.businessAddress to ("address" to b.address),
        req.businessPostalCode to ("postal_code" to b.postalCode), req.businessPhone to ("phone" to b.phone),
    )
    val party = labelled(
        req.contactNationalId to ("national_id" to contact.str("national_id")), req.contactEconomicCode to ("economic_code" to contact.str("economic_code")),
        req.contactRegistrationNumber to ("registration_number" to contact.str("registration_number")), req.contactCountry to ("country" to contact.str("country")),
        req.contactArea to ("province" to contact.str("area")), req.contactCity to ("city" to contact.str("city")), req.contactAddress to ("address" to contact.str("address")),
        req.contactPostalCode to ("postal_code" to contact.str("postal_code")), req.contactPhone to ("phone" to contact.str("mobile").ifBlank { contact.str("phone") }),
    )
    val remain = contactItems(JsonObject(emptyMap())).firstOrNull { it.long("id") == i.long("contact_id") }?.str("ending_balance")
    val head = listOfNotNull(
        if (req.showBusinessInfo) listOf(b.name, business).filter { it.isNotBlank() }.joinToString("  ") else null,
        labelled(true to ("number" to i.str("invoice_number")), true to ("date" to plain(i.str("date"))), req.showDueDate to ("due_date" to plain(i.str("due_date")))),
        "${text("contact")}: ${i.str("contact_name")}  $party".trim(),
    )
    val columns = listOfNotNull("#", "product_name", "product_accounting_code=code".takeIf { req.showCode }, "amount=count", "unit_price",
        "discount_price=discount".takeIf { req.showDiscount }, "tax_price=tax".takeIf { req.showTax }, "total_price=total")
    val foot = listOfNotNull(
        labelled(true to ("sum" to shown("", i.str("sum_price"))), req.showDiscount to ("discount" to shown("", i.str("discount_price"))),
            req.showTax to ("tax" to shown("", i.str("tax_price"))), true to ("total_amount" to shown("", i.str("total_price")))),
        if (req.showTransaction) labelled(true to ("total_paid" to shown("", i.str("total_checkout_price"))), true to ("remaining" to shown("", i.str("remaining_price")))) else null,
        if (req.showContactRemain) labelled(true to ("remaining_balance" to shown("", remain.orEmpty()))) else null,
    )
    val group = if (record.bool("draft")) "DRAFT_INVOICE" else if (i.str("type") == "SALE") "SALE_INVOICE" else ""
    return document(group, if (i.str("type") == "SALE") "sales_invoice" else "invoice", head, columns, invoiceProducts(record), foot, req.pageType.name)
}

/**
 * The address labels' pages: on a label printer (the request's thermal options) a label a page, as
 * wide as the printer prints and as tall as the label, the label in its middle; on a sheet (its
 * page_type) as many labels as fit, each in a cell of the label and its padding on each side, row
 * by row from the top. A label's lines start inside its top corner, broken between words, in a
 * frame when show_border.
 */
private fun labelPages(req: PrintInvoiceAddressLabelRequest, labels: List<List<String>>): ByteArray = PDDocument().use { doc ->
    val font = fontOf(doc)
    val mm = 72 / 25.4f
    val (size, inset) = 9f to 3 * mm
    val (width, height) = req.labelWidthMm * mm to req.labelHeightMm * mm
    val box = req.thermal?.let { PDRectangle(it.widthDots * 72f / it.dpi, height) } ?: paperOf(req.pageType.name)
    val (cellWidth, cellHeight) = if (req.thermal != null) box.width to height else (width + 2 * req.horizontalPaddingMm * mm) to (height + 2 * req.verticalPaddingMm * mm)
    val across = (box.width / cellWidth).toInt().coerceAtLeast(1)
    val down = (box.height / cellHeight).toInt().coerceAtLeast(1)
    fun words(line: String) = line.filter { c -> runCatching { font.encode("$c") }.isSuccess }.split(' ').fold(mutableListOf<String>()) { rows, word ->
        if (rows.isNotEmpty() && font.getStringWidth("${rows.last()} $word") / 1000 * size <= width - 2 * inset) rows[rows.lastIndex] += " $word" else rows += word
        rows
    }
    labels.chunked(across * down).ifEmpty { listOf(emptyList()) }.forEach { page ->
        PDPageContentStream(doc, PDPage(box).also(doc::addPage)).use { stream ->
            page.forEachIndexed { n, lines ->
                val left = n % across * cellWidth + (cellWidth - width) / 2
                val top = box.height - n / across * cellHeight - (cellHeight - height) / 2
                if (req.showBorder) stream.run { addRect(left + 0.5f, top - height + 0.5f, width - 1, height - 1); stroke() }
                lines.flatMap(::words).forEachIndexed { row, text ->
                    val y = top - inset - size - row * (size + 3)
                    if (y >= top - height + inset) stream.run { setFont(font, size); beginText(); newLineAtOffset(left + inset, y); showText(text); endText() }
                }
            }
        }
    }
    ByteArrayOutputStream().also { doc.save(it) }.toByteArray()
}

/** An invoice needs its products, and each product row a product and an amount. */
private fun Caller.checkedInvoice(i: JsonObject): JsonObject {
    val rows = i.list("product_list")
    if (rows.isEmpty() || rows.any { it.long("product_id") == null || it.dec("amount").signum() <= 0 }) refuse(StatusResponse.BadRequest)
    rows.forEach { find("product", it.long("product_id")) }
    i.long("contact_id")?.let { find("contact", it) }
    return dated(JsonObject(i + savedDefaults()))
}

fun Caller.invoiceStatus(i: JsonObject, paid: BigDecimal, total: BigDecimal): String = when {
    i.bool("draft") -> "DRAFT"
    i.bool("returned") -> "RETURNED"
    i.bool("checkout") || (total.signum() > 0 && paid >= total) -> "CHECKOUT"
    paid.signum() > 0 -> "INCOMPLETELY_CHECKOUT"
    else -> "CONFIRMED"
}

/** An invoice as lists show it: contact, number, totals and what was received or paid on it. */
fun Caller.invoiceItem(i: JsonObject): JsonObject {
    val contact = i.long("contact_id")?.let { store.locked { records("contact")[it] } }
    val total = invoiceTotal(i)
    val paid = (all("receive") + all("payment")).filter { it.long("invoice_id") == i.long("id") }.flatMap { it.list("list") }.sum("price")
    val project = i.long("project_id")?.let { store.locked { records("project")[it] } }
    return JsonObject(
        i + jsonOf(
            "type" to i.str("invoice_type"), "status" to invoiceStatus(i, paid, total), "invoice_number" to (i.long("number") ?: i.long("id")),
            "contact_name" to (contact?.let(::nameOf) ?: ""), "contact_code" to contact?.long("accounting_code"),
            "contact_accounting_code" to contact?.long("accounting_code"), "contact_country" to contact?.str("country"),
            "contact_province" to contact?.str("area"), "contact_city" to contact?.str("city"), "contact_address" to contact?.str("address"),
            "contact_phone" to contact?.str("phone"), "contact_mobile" to contact?.str("mobile"), "contact_postal_code" to contact?.str("postal_code"),
            "contact_national_id" to contact?.str("national_id"), "project" to (project?.str("name") ?: ""),
            "count" to i.list("product_list").sum("amount"), "sum_price" to i.list("product_list").fold(BigDecimal.ZERO) { s, r -> s + r.dec("amount") * r.dec("unit_price") },
            "discount_price" to i.list("product_list").sum("discount_price"), "tax_price" to i.list("product_list").sum("tax_price"),
            "total_price" to total, "total_checkout_price" to paid, "remaining_price" to (total - paid).max(BigDecimal.ZERO),
        )
    )
}

private fun Caller.invoiceDetail(i: JsonObject): JsonObject =
    JsonObject(invoiceItem(i) + jsonOf("product_list" to invoiceProducts(i), "invoice_product_list" to invoiceProducts(i)))

/** An invoice's product rows, each with its product and invoice. */
fun Caller.invoiceProducts(i: JsonObject): List<JsonObject> = i.list("product_list").mapIndexed { n, row ->
    val product = row.long("product_id")?.let { store.locked { records("product")[it] } }
    JsonObject(
        row + jsonOf(
            "id" to (i.long("id")!! * 1000 + n), "type" to i.str("invoice_type"), "invoice_id" to i.long("id"), "contact_id" to i["contact_id"], "project_id" to i["project_id"],
            "contact_name" to contactName(i.long("contact_id")), "product_name" to (product?.str("name") ?: ""),
            "product_accounting_code" to product?.long("accounting_code"), "group_name" to product?.str("group_name"),
            "barcode" to product?.str("barcode"), "product_code" to product?.str("code"), "invoice_number" to (i.long("number") ?: i.long("id")),
            "date" to i["date"], "main_unit" to product?.str("main_unit"), "sub_unit" to product?.str("sub_unit"),
            "conversion_unit" to product?.str("conversion_unit"), "product_sales_price" to product?.str("sales_price"),
            "product_purchase_price" to product?.str("purchase_price"), "product_type" to product?.str("type"),
            "is_sales_taxable" to product?.get("is_sales_taxable"), "sales_tax" to product?.get("sales_tax"),
            "is_purchase_taxable" to product?.get("is_purchase_taxable"), "purchase_tax" to product?.get("purchase_tax"),
        )
    )
}

fun Caller.invoiceItems(req: JsonObject): List<JsonObject> = all("invoice")
    .filter { req.str("type").isEmpty() || it.str("invoice_type") == req.str("type") }
    .map { invoiceItem(it) }
    .filter { req.str("status").isEmpty() || it.str("status") == req.str("status") }

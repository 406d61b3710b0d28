/*
 * Stand-in routes for products and product price lists. A product is stored as the
 * ProductOperationRequest that add and edit send (the multipart form's payload part, its images kept
 * beside it); inventory, transactions, customers and vendors, drafts and other lists are computed
 * from the stored invoices' product rows and the documents' lines.
 */
package com.garvatia.aino.stub.server

import com.garvatia.aino.data.model.AuthSessionState
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.ProductBarcodeRequest
import com.garvatia.aino.data.model.ProductBulkPriceUpdateRequest
import com.garvatia.aino.data.model.ProductCustomerVendorListDataResponse
import com.garvatia.aino.data.model.ProductCustomerVendorListRequest
import com.garvatia.aino.data.model.ProductDraftListDataResponse
import com.garvatia.aino.data.model.ProductIdRequest
import com.garvatia.aino.data.model.ProductItemResponse
import com.garvatia.aino.data.model.ProductListDataResponse
import com.garvatia.aino.data.model.ProductListPrintRequest
import com.garvatia.aino.data.model.ProductListRequest
import com.garvatia.aino.data.model.ProductMultiIdRequest
import com.garvatia.aino.data.model.ProductOperationDataResponse
import com.garvatia.aino.data.model.ProductOperationRequest
import com.garvatia.aino.data.model.ProductOtherAccountListDataResponse
import com.garvatia.aino.data.model.ProductOtherListDataResponse
import com.garvatia.aino.data.model.ProductPriceIdRequest
import com.garvatia.aino.data.model.ProductPriceListDataResponse
import com.garvatia.aino.data.model.ProductPriceListItemResponse
import com.garvatia.aino.data.model.ProductPriceListRequest
import com.garvatia.aino.data.model.ProductPriceOperationRequest
import com.garvatia.aino.data.model.ProductTransactionListDataResponse
import com.garvatia.aino.data.model.ProductTransactionListRequest
import com.garvatia.aino.data.model.ProductUnitListResponse
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.remote.resources.Api.User.Business.FinancialYear.Product
import com.garvatia.aino.data.remote.resources.Api.User.Business.FinancialYear.ProductPrice
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.PartData
import io.ktor.http.content.forEachPart
import io.ktor.server.request.receiveMultipart
import io.ktor.server.resources.get
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.routing.Route
import io.ktor.utils.io.toByteArray
import java.math.BigDecimal
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject

fun Route.productRoutes(store: Store) {
    inYear<Product.ProductList>(store) {
        // Pinned products stay first whatever column orders the rest.
        val req = request<ProductListRequest>()
        ok(JsonObject(req - "order").listAnswer<ProductListDataResponse>(req.ordered(productItems(req)).sortedByDescending { it.bool("is_pinned") }))
    }
    inYear<Product.GetProductItem>(store) { ok(shaped<ProductItemResponse>(productItem(find("product", request<ProductIdRequest>().long("product_id"))))) }
    inYear<Product.GetProductByBarcode>(store) {
        val code = request<ProductBarcodeRequest>().str("barcode")
        val product = all("product").firstOrNull { code.isNotBlank() && it.str("barcode") == code } ?: refuse(StatusResponse.BadRequest)
        ok(shaped<ProductItemResponse>(productItem(product)))
    }
    inYear<Product.ProductDetails>(store) { ok(shaped<ProductOperationRequest>(productItem(find("product", request<ProductIdRequest>().long("product_id"))))) }
    inYear<Product.ProductOperationData>(store) {
        val id = request<ProductIdRequest>().long("product_id")
        ok(shaped<ProductOperationDataResponse>(jsonOf("product" to id?.let { productItem(find("product", it)) }, "product_price_list" to all("product_price"), "product_units" to units())))
    }
    inYear<Product.ProductUnitList>(store) { ok(shaped<ProductUnitListResponse>(units())) }
    inYear<Product.AddProduct>(store) { ok(IdResponse(insert("product", productForm(), "product_id"))) }
    inYear<Product.EditProduct>(store) { ok(IdResponse(update("product", productForm(), "product_id"))) }
    inYear<Product.DeleteProduct>(store) {
        val ids = request<ProductMultiIdRequest>().list("list").mapNotNull { it.long("product_id") }
        if (all("invoice").any { i -> i.list("product_list").any { it.long("product_id") in ids } }) refuse(StatusResponse.ProductIsInStuck)
        delete("product", ids); ok()
    }
    inYear<Product.UpdatePrice>(store) {
        val req = request<ProductBulkPriceUpdateRequest>()
        val key = if ((req["target"] as? JsonObject)?.str("type") == "PURCHASE_PRICE") "purchase_price" else "sales_price"
        // A price list target changes the product's price of that list (its row in price_list).
        val listId = (req["target"] as? JsonObject)?.takeIf { it.str("type") == "PRICE_LIST" }?.long("price_list_template_id")
        for (id in req.ids("product_ids")) {
            val product = find("product", id)
            val prices = product.list("price_list")
            val listPrice = prices.firstOrNull { it.long("id") == listId }
            val old = if (req.bool("based_on_purchase_price")) product.dec("purchase_price") else if (listId != null) listPrice?.dec("price") ?: BigDecimal.ZERO else product.dec(key)
            val value = req.dec("value")
            val change = if (req.str("mode").contains("PERCENT")) old * value / BigDecimal(100) else value
            val new = when {
                req.str("change_type").contains("DECREASE") -> old - change
                req.str("change_type").contains("SET") -> value
                else -> old + change
            }.max(BigDecimal.ZERO)
            if (listId == null) change("product", id, key to new)
            else change("product", id, "price_list" to if (listPrice == null) prices + jsonOf("id" to listId, "price" to new) else prices.map { if (it === listPrice) jsonOf("id" to listId, "price" to new) else it })
        }
        ok()
    }
    inYear<Product.PinProduct>(store) { change("product", request<ProductIdRequest>().long("product_id"), "is_pinned" to true); ok() }
    inYear<Product.UnpinProduct>(store) { change("product", request<ProductIdRequest>().long("product_id"), "is_pinned" to false); ok() }
    inYear<Product.ShowProduct>(store) { request<ProductMultiIdRequest>().list("list").forEach { change("product", it.long("product_id"), "is_hidden" to false) }; ok() }
    inYear<Product.HideProduct>(store) { request<ProductMultiIdRequest>().list("list").forEach { change("product", it.long("product_id"), "is_hidden" to true) }; ok() }
    inYear<Product.ProductTransactionList>(store) {
        val req = request<ProductTransactionListRequest>().amountIsTotal()
        val rows = productRows(req)
        ok(req.listAnswer<ProductTransactionListDataResponse>(rows, "total_input" to rows.sum("input"), "total_output" to rows.sum("output")))
    }
    inYear<Product.ProductCustomerVendorList>(store) {
        val req = request<ProductCustomerVendorListRequest>()
        val rows = customersVendors(req)
        ok(
            req.listAnswer<ProductCustomerVendorListDataResponse>(
                rows, "total_purchase_amount" to rows.sum("purchase_amount"), "total_sale_amount" to rows.sum("sale_amount"),
                "total_purchase" to rows.sum("purchase_total"), "total_sale" to rows.sum("sale_total"),
            )
        )
    }
    inYear<Product.ProductDraftList>(store) {
        val req = request<JsonObject>().amountIsTotal()
        val rows = productRows(req, drafts = true)
        ok(req.listAnswer<ProductDraftListDataResponse>(rows, "total_input" to rows.sum("input"), "total_output" to rows.sum("output")))
    }
    inYear<Product.ProductOtherList>(store) {
        val req = request<JsonObject>()
        val rows = productOthers(req)
        ok(req.listAnswer<ProductOtherListDataResponse>(rows, *totals(rows)))
    }
    inYear<Product.ProductOtherAccountList>(store) {
        val accounts = productOthers(request<JsonObject>()).distinctBy { it.long("account_id") }.map { JsonObject(it + jsonOf("account_name" to it.str("account"))) }
        ok(shaped<ProductOtherAccountListDataResponse>(jsonOf("account_list" to accounts)))
    }
    printOf<Product.ProductListPrint, ProductListPrintRequest>(store, "products=products_and_services", productColumns) { productItems(it).map { productCells(it) } }
    store.archived("products=products_and_services", productColumns) { productItems(jsonOf("include_hidden" to true)).map { productCells(it) } }
    excelOf<Product.ProductListExportExcel, ProductListPrintRequest>(store, "products=products_and_services", productColumns) { productItems(it).map { productCells(it) } }
    printOf<Product.ProductTransactionListPrint, JsonObject>(store, "product_transactions=transactions", productTransactionColumns) { it.amountIsTotal().filtered(productRows(it)) }
    excelOf<Product.ProductTransactionListExportExcel, JsonObject>(store, "product_transactions=transactions", productTransactionColumns) { it.amountIsTotal().filtered(productRows(it)) }
    printOf<Product.ProductCustomerVendorListPrint, JsonObject>(store, "product_customers_vendors=customers_and_vendors", productCustomerVendorColumns) { customersVendors(it) }
    excelOf<Product.ProductCustomerVendorListExportExcel, JsonObject>(store, "product_customers_vendors=customers_and_vendors", productCustomerVendorColumns) { customersVendors(it) }
    printOf<Product.ProductDraftListPrint, JsonObject>(store, "product_drafts=draft", productDraftColumns) { it.amountIsTotal().filtered(productRows(it, drafts = true)) }
    excelOf<Product.ProductDraftListExportExcel, JsonObject>(store, "product_drafts=draft", productDraftColumns) { it.amountIsTotal().filtered(productRows(it, drafts = true)) }
    printOf<Product.ProductOtherListPrint, JsonObject>(store, "product_other=other_accounts", productOtherColumns) { productOthers(it) }
    excelOf<Product.ProductOtherListExportExcel, JsonObject>(store, "product_other=other_accounts", productOtherColumns) { productOthers(it) }
    inYear<Product.ProductViewExportExcel>(store) {
        val req = request<JsonObject>()
        // A sheet for each tab the request names, of its rows under its own filters, titled as the view's tab.
        fun tab(key: String, name: String, fields: List<String>, rows: (JsonObject) -> List<JsonObject>) = (req[key] as JsonObject).let { f -> table(name, f.ordered(rows(f)), f, fields) }
        answerXlsx(
            "product", tab("transaction_filters", "product=transactions", productTransactionColumns) { it.amountIsTotal().filtered(productRows(it)) },
            tab("customer_vendor_filters", "product=customers_and_vendors", productCustomerVendorColumns) { customersVendors(it) },
            tab("draft_filters", "product=draft", productDraftColumns) { it.amountIsTotal().filtered(productRows(it, drafts = true)) },
        )
    }

    get<Product.ProductImage> { resource ->
        val caller = Caller(call, store)
        try {
            caller.requireSession(AuthSessionState.AUTHENTICATED); caller.requireBusiness(); caller.requireYear()
            val bytes = store.locked { caller.productImages()[resource.image] }
            if (bytes == null) call.respond(HttpStatusCode.NotFound) else call.respondBytes(bytes, ContentType.Image.JPEG)
        } catch (refusal: Refusal) {
            call.respond(refusal.http, ErrorResponse(refusal.status))
        }
    }

    inYear<ProductPrice.ProductPriceList>(store) { val req = request<ProductPriceListRequest>(); ok(req.listAnswer<ProductPriceListDataResponse>(priceItems())) }
    inYear<ProductPrice.GetProductPriceItem>(store) {
        val id = request<ProductPriceIdRequest>().long("product_price_id")
        ok(shaped<ProductPriceListItemResponse>(priceItems().firstOrNull { it.long("id") == id } ?: refuse(StatusResponse.BadRequest)))
    }
    inYear<ProductPrice.AddProductPrice>(store) { ok(IdResponse(insert("product_price", request<ProductPriceOperationRequest>().require("name"), "product_price_id"))) }
    inYear<ProductPrice.EditProductPrice>(store) { ok(IdResponse(update("product_price", request<ProductPriceOperationRequest>().require("name"), "product_price_id"))) }
    inYear<ProductPrice.DeleteProductPrice>(store) { delete("product_price", listOfNotNull(request<ProductPriceIdRequest>().long("product_price_id"))); ok() }
}

/** The payload part of the product form (its image parts kept by name), as a checked request. */
private suspend fun Caller.productForm(): JsonObject {
    var payload: ProductOperationRequest? = null
    val images = HashMap<String, ByteArray>()
    try {
        call.receiveMultipart().forEachPart { part ->
            when {
                part is PartData.FormItem && part.name == "payload" -> payload = serverJson.decodeFromString(ProductOperationRequest.serializer(), part.value)
                part is PartData.FileItem -> images[part.name ?: ""] = part.provider().toByteArray()
            }
            part.dispose()
        }
    } catch (e: kotlin.coroutines.cancellation.CancellationException) {
        throw e
    } catch (_: Exception) {
        refuse(StatusResponse.BadRequest)
    }
    val product = serverJson.encodeToJsonElement(payload ?: refuse(StatusResponse.BadRequest)).jsonObject.require("name")
    val code = product.long("accounting_code")
    if (code != null && all("product").any { it.long("accounting_code") == code && it.long("id") != product.long("product_id") }) refuse(StatusResponse.AccountingCodeIsDuplicated)
    val barcode = product.str("barcode")
    if (barcode.isNotBlank() && all("product").any { it.str("barcode") == barcode && it.long("id") != product.long("product_id") }) refuse(StatusResponse.BarcodeCodeIsDuplicated)
    // A new image (its file sent under "image_<token>") gets a name, under which product_image serves it.
    val named = product.list("images").map { image ->
        val bytes = images["image_${image.str("token")}"]
        if (image.long("name") != null || bytes == null) image else store.nextId("product_image").let { name ->
            store.locked { productImages()[name] = bytes }
            JsonObject(image + jsonOf("name" to name))
        }
    }
    val main = named.filter { it.long("name") != null }.let { list -> list.firstOrNull { it.bool("is_main") } ?: list.minByOrNull { it.int("order") ?: 0 } }
    return coded("product", JsonObject(product + jsonOf("images" to named, "image_name" to (main?.long("name") ?: 0))), product.long("product_id"))
}

private fun Caller.productImages() = inYear.parts.part("product_images") { HashMap<Long, ByteArray>() }

private fun Caller.units(): JsonObject =
    jsonOf("units" to all("product").flatMap { listOf(it.str("main_unit"), it.str("sub_unit")) }.filter { it.isNotBlank() }.distinct())

private fun Caller.priceItems(): List<JsonObject> = all("product_price").mapIndexed { n, it -> JsonObject(it + jsonOf("order" to n + 1)) }

/** Product rows of the year's opening inventory and invoices: what came in (opening, purchases, returns from sale) and went out. */
fun Caller.productRows(req: JsonObject, drafts: Boolean = false): List<JsonObject> {
    val productId = req.long("product_id")
    var stock = BigDecimal.ZERO
    val opening = if (drafts) emptyList() else openingStock()
    return (opening + all("invoice").filter { it.bool("draft") == drafts }.flatMap { invoiceProducts(it) })
        .filter { productId == null || it.long("product_id") == productId }
        .let { req.inRange(it) }
        .sortedBy { it.str("date") }
        .map {
            val incoming = it.str("type") in setOf("PURCHASE", "RETURN_FROM_SALE", "INVENTORY")
            val amount = it.dec("amount")
            stock += if (incoming) amount else -amount
            JsonObject(
                it + jsonOf(
                    "input" to (if (incoming) amount else BigDecimal.ZERO), "output" to (if (incoming) BigDecimal.ZERO else amount),
                    "remaining" to stock, "inventory" to stock, "document_number" to it.long("invoice_number"),
                    // What the product view's transactions and drafts read: amounts in and out, the running balance and the unit price.
                    "input_amount" to (if (incoming) amount else BigDecimal.ZERO), "output_amount" to (if (incoming) BigDecimal.ZERO else amount),
                    "balance" to stock, "main_unit_price" to (it["unit_price"] ?: it["price"]),
                )
            )
        }
}

fun Caller.productItem(p: JsonObject): JsonObject {
    val rows = productRows(jsonOf("product_id" to p.long("id")))
    return JsonObject(
        p + jsonOf(
            "inventory" to rows.sum("input") - rows.sum("output"), "is_active" to !p.bool("is_hidden"),
            "inventory_control" to p.bool("is_inventory_controlled"), "lead_time" to p.int("lead_time_days"), "product_code" to p.str("code"),
        )
    )
}

/** A product view list's Amount filter is on the line's total, the column it shows under Amount (a row's amount is its quantity). */
private fun JsonObject.amountIsTotal(): JsonObject = JsonObject(
    this - setOf("amount", "second_amount", "amount_filter_type") + listOfNotNull(
        this["amount"]?.let { "total_price" to it }, this["second_amount"]?.let { "second_total_price" to it },
        this["amount_filter_type"]?.let { "total_price_filter_type" to it },
    )
)

/** The product view's tabs' columns (ProductTransactionColumn, ProductCustomerVendorColumn, ProductDraftColumn, ProductOtherColumn, by ordinal). */
private val productTransactionColumns = listOf("#", "date", "document_number=number", "description=details", "contact_name=contact", "input_amount=in", "output_amount=out", "balance", "total_price=amount", "main_unit_price=unit_amount")
private val productCustomerVendorColumns = listOf("#", "accounting_code=code", "contact_name=contact", "purchase_amount=purchase_count", "sale_amount=sales_count", "purchase_total=total_purchases", "sale_total=total_sales")
private val productDraftColumns = listOf("#", "date", "description=details", "contact_name=contact", "input_amount=in", "output_amount=out", "total_price=amount")
private val productOtherColumns = listOf("#", "date", "description=details", "debtor=debit", "creditor=credit", "balance", "diagnosis=recognition", "main_amount=quantity")

/** The product list's columns (ProductColumn). */
private val productColumns = listOf(
    "", "#", "", "accounting_code=code", "group_name=group", "name", "product_code", "barcode", "main_unit=primary_unit", "sub_unit=secondary_unit",
    "sales_price", "purchase_price", "inventory=quantity", "type=product_type", "is_active=active", "description",
)

/** A product list's row as its files show it: a service's quantity in words, as the list reads it. */
private fun Caller.productCells(row: JsonObject): JsonObject = if (row.str("type") != "PRODUCT") JsonObject(row + jsonOf("inventory" to text("service"))) else row

fun Caller.productItems(req: JsonObject): List<JsonObject> = all("product")
    .filter { req.bool("include_hidden") || !it.bool("is_hidden") }
    .filter { req.long("group_id") == null || it.long("group_id") == req.long("group_id") }
    .filter { req.str("type").isEmpty() || it.str("type") == req.str("type") }
    .filter { req.ids("product_ids").isEmpty() || it.long("id") in req.ids("product_ids") }
    .map { productItem(it) }.sortedByDescending { it.bool("is_pinned") }

private fun Caller.customersVendors(req: JsonObject): List<JsonObject> =
    productRows(req).groupBy { it.long("contact_id") }.map { (id, rows) ->
        val sales = rows.filter { it.str("type") == "SALE" }
        val purchases = rows.filter { it.str("type") == "PURCHASE" }
        jsonOf(
            "id" to id, "contact_id" to id, "contact_name" to contactName(id), "sale_amount" to sales.sum("amount"),
            "accounting_code" to id?.let { store.locked { records("contact")[it] } }?.long("accounting_code"),
            "sale_total" to sales.sum("total_price"), "purchase_amount" to purchases.sum("amount"), "purchase_total" to purchases.sum("total_price"),
        )
    }

/** A product's lines on other accounts, with their running balance and the quantity the tab shows (none on a journal line: 0). */
private fun Caller.productOthers(req: JsonObject): List<JsonObject> = running(
    req.inRange(lines()).filter {
        it.long("product_id") == req.long("product_id") && it.long("document_id") != null &&
            (req.long("account_id") == null || it.long("account_id") == req.long("account_id"))
    }
).map { JsonObject(it + jsonOf("main_amount" to it.dec("main_amount"))) }

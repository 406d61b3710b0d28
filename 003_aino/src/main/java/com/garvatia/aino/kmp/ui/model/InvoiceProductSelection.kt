/*
 * Encodes invoice product selection requests and results to JSON text through the shared localJson
 * instance and decodes them back, next to two constant string keys. Each decoder wraps the parse
 * in runCatching, so malformed or mismatched text returns null instead of throwing.
 */
package com.garvatia.aino.kmp.ui.model

import com.garvatia.aino.utils.localJson

const val INVOICE_PRODUCT_SELECTION_REQUEST_KEY = "invoice_product_selection_request"

const val INVOICE_PRODUCT_SELECTION_RESULT_KEY = "invoice_product_selection_result"

fun InvoiceProductSelectionRequest.toPersistableString(): String {
    return localJson.encodeToString(InvoiceProductSelectionRequest.serializer(), this)
}

fun String.toInvoiceProductSelectionRequestOrNull(): InvoiceProductSelectionRequest? {
    // A null result covers any decode failure, so callers cannot tell bad syntax from a wrong
    // shape and need their own fallback.
    return runCatching {
        localJson.decodeFromString(InvoiceProductSelectionRequest.serializer(), this)
    }.getOrNull()
}

fun InvoiceProductSelectionResult.toPersistableString(): String {
    return localJson.encodeToString(InvoiceProductSelectionResult.serializer(), this)
}

fun String.toInvoiceProductSelectionResultOrNull(): InvoiceProductSelectionResult? {
    return runCatching {
        localJson.decodeFromString(InvoiceProductSelectionResult.serializer(), this)
    }.getOrNull()
}

// The product screen hands back its chosen rows in this form, read by toInvoiceProductSelectionResultOrNull.
fun List<InvoiceProductSelectionItem>.toInvoiceProductSelectionResultJson(): String =
    InvoiceProductSelectionResult(selectedItems = this).toPersistableString()

/*
 * Keeps several barcodes in one semicolon-joined string. Splitting accepts ASCII and Arabic
 * semicolons and line breaks. Every value is trimmed, Arabic-Indic digits become ASCII, empty
 * values are dropped, and duplicates are removed keeping the first occurrence. Building always
 * joins with plain semicolons. The append, resolve and contains helpers normalize the incoming
 * value the same way before comparing it with the split list.
 */
package com.garvatia.aino.kmp.utils

private val BarcodeValueSeparators = charArrayOf(';', '؛', '\n', '\r')

fun normalizeBarcodeValue(value: String): String = value.trim().normalizeBarcodeDigits()

fun splitBarcodeValues(value: String): List<String> =
    value
        .split(*BarcodeValueSeparators)
        .mapNotNull { raw -> normalizeBarcodeValue(raw).takeIf(String::isNotEmpty) }
        .distinct()

fun buildBarcodeText(values: List<String>): String =
    values
        .mapNotNull { raw -> normalizeBarcodeValue(raw).takeIf(String::isNotEmpty) }
        .distinct()
        .joinToString(";")

fun appendBarcodeValue(
    barcodeText: String,
    value: String,
): String {
    val normalizedBarcode = normalizeBarcodeValue(value)
    // An empty value still rewrites the text into canonical form: "a\n a;;b" comes back as "a;b".
    if (normalizedBarcode.isEmpty()) return buildBarcodeText(splitBarcodeValues(barcodeText))

    val currentValues = splitBarcodeValues(barcodeText)
    return if (normalizedBarcode in currentValues) {
        buildBarcodeText(currentValues)
    } else {
        buildBarcodeText(currentValues + normalizedBarcode)
    }
}

fun resolveBarcodeScanTextUpdate(
    barcodeText: String,
    value: String,
): BarcodeScanTextUpdate? {
    val normalizedBarcode = normalizeBarcodeValue(value)
    // Unlike appendBarcodeValue, an empty value yields null instead of a rewritten text.
    if (normalizedBarcode.isEmpty()) return null

    val currentValues = splitBarcodeValues(barcodeText)
    // A repeated scan still returns the canonical text, with isNewValue false and the list
    // unchanged.
    val isNewValue = normalizedBarcode !in currentValues
    val nextText =
        if (isNewValue) {
            buildBarcodeText(currentValues + normalizedBarcode)
        } else {
            buildBarcodeText(currentValues)
        }

    return BarcodeScanTextUpdate(
        barcode = normalizedBarcode,
        text = nextText,
        isNewValue = isNewValue,
    )
}

fun barcodeTextContainsValue(
    barcodeText: String,
    value: String,
): Boolean {
    val normalizedBarcode = normalizeBarcodeValue(value)
    if (normalizedBarcode.isEmpty()) return false

    return normalizedBarcode in splitBarcodeValues(barcodeText)
}

// Maps Arabic-Indic and Extended Arabic-Indic digits to ASCII digits.
private fun String.normalizeBarcodeDigits(): String =
    fold(StringBuilder(length)) { acc, char ->
        acc.append(
            when (char) {
                in '٠'..'٩' -> '0' + (char - '٠')
                in '۰'..'۹' -> '0' + (char - '۰')
                else -> char
            },
        )
    }.toString()

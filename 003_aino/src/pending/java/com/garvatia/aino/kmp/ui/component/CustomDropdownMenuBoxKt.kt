package com.garvatia.aino.kmp.ui.component

import com.garvatia.aino.data.model.ChequeItemResponse
import com.garvatia.aino.data.model.GroupType
import kotlinx.serialization.json.Json

const val DROPDOWN_RESULT_REQUEST_KEY = "custom_dropdown_result_request"

fun DropdownGroupType.toGroupType(): GroupType = when (this) {
    DropdownGroupType.PRODUCT -> GroupType.PRODUCT
    DropdownGroupType.CONTACT -> GroupType.CONTACT
}

internal fun ChequeItemResponse.receivedChequeDropdownName(): String {
    val chequeNumber = number.ifBlank { sayyadNumber }
    return buildString {
        if (!chequeNumber.isNullOrBlank()) {
            append(chequeNumber)
        }
        if (!contactName.isNullOrBlank()) {
            if (isNotEmpty()) {
                append(" - ")
            }
            append(contactName)
        }
    }.ifBlank {
        contactName.ifBlank { number.ifBlank { sayyadNumber } }
    }
}

internal fun ChequeItemResponse.matchesReceivedChequeDropdownQuery(query: String): Boolean {
    val normalizedQuery = query.normalizeReceivedChequeSearchText()
    // A blank or separator-only query matches every item.
    if (normalizedQuery.isBlank()) return true

    val searchableText = listOf(
        contactName,
        number,
        sayyadNumber,
        receivedChequeDropdownName(),
        "${contactName.orEmpty()} ${number.orEmpty()}",
        "${number.orEmpty()} ${contactName.orEmpty()}",
    )
        .joinToString(" ")
        .normalizeReceivedChequeSearchText()

    // Every token must occur as a substring somewhere, in any order, so "ali 12" matches a cheque
    // with contact "Ali" and number "1234".
    return normalizedQuery
        .split(Regex("\\s+"))
        .filter { it.isNotBlank() }
        .all { token -> token in searchableText }
}

/**
 * Maps Persian and Arabic-Indic digits to ASCII and separators to spaces, so '۳' becomes '3' and
 * "۱۲-۳" matches "12 3".
 */
private fun String.normalizeReceivedChequeSearchText(): String = buildString(length) {
    trim().lowercase().forEach { char ->
        append(
            when (char) {
                in '۰'..'۹' -> '0' + (char - '۰')
                in '٠'..'٩' -> '0' + (char - '٠')
                '-', '_', '/', '\\', ',', '،', '٬' -> ' '
                else -> char
            },
        )
    }
}.trim()

fun dropdownNewItemResultKey(
    type: DropdownType,
    ownerKey: String,
): String {
    // Throws IllegalArgumentException on a blank key, because each owner needs its own result key.
    require(ownerKey.isNotBlank()) {
        "A stable viewModelKey is required for a dropdown that can create items."
    }
    return "CustomDropdownMenuBox-Result-${type.name}-$ownerKey"
}

private fun DropdownResultRequest.toPersistableString(): String =
    Json.encodeToString(DropdownResultRequest.serializer(), this)

/**
 * Malformed stored text yields null instead of throwing.
 */
private fun String.toDropdownResultRequestOrNull(): DropdownResultRequest? = runCatching {
    Json.decodeFromString(DropdownResultRequest.serializer(), this)
}.getOrNull()

private fun DropdownNewItemResult.toPersistableString(): String =
    Json.encodeToString(DropdownNewItemResult.serializer(), this)

private fun String.toDropdownNewItemResultOrNull(): DropdownNewItemResult? = runCatching {
    Json.decodeFromString(DropdownNewItemResult.serializer(), this)
}.getOrNull()

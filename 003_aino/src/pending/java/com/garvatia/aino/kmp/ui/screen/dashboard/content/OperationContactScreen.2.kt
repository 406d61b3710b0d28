package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.tooling.preview.Preview
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.platform.PickedDeviceContact
import com.garvatia.aino.platform.PickedDevicePhoneType

private fun FieldStates.toContactFieldSnapshot(): ContactFieldSnapshot {
    val fieldValue = textField.value
    return ContactFieldSnapshot(
        text = fieldValue.text,
        selectionStart = fieldValue.selection.start,
        selectionEnd = fieldValue.selection.end,
        error = error.value,
        mask = mask.value,
    )
}

private fun ContactFieldSnapshot.toFieldStates(): FieldStates {
    // Offsets are clamped to the text so a restored selection never points past it; text "abc"
    // with selectionEnd 7 becomes 3.
    val safeSelectionStart = selectionStart.coerceIn(0, text.length)
    val safeSelectionEnd = selectionEnd.coerceIn(0, text.length)
    // Each restore creates a new FocusRequester, so focus is not carried over from the snapshot.
    return FieldStates(
        textField = mutableStateOf(
            TextFieldValue(
                text = text,
                selection = TextRange(safeSelectionStart, safeSelectionEnd),
            ),
        ),
        error = mutableStateOf(error),
        mask = mutableStateOf(mask),
        focusRequester = FocusRequester(),
    )
}

private fun BankAccountFormState.toStateSnapshot(): BankAccountStateSnapshot = BankAccountStateSnapshot(
    id = id,
    bankField = bankField.toContactFieldSnapshot(),
    accountNumberField = accountNumberField.toContactFieldSnapshot(),
    cardNumberField = cardNumberField.toContactFieldSnapshot(),
    shebaField = shebaField.toContactFieldSnapshot(),
)

private fun BankAccountStateSnapshot.toFormState(): BankAccountFormState = BankAccountFormState(
    id = id,
    bankField = bankField.toFieldStates(),
    accountNumberField = accountNumberField.toFieldStates(),
    cardNumberField = cardNumberField.toFieldStates(),
    shebaField = shebaField.toFieldStates(),
)

private fun newFieldStates(): FieldStates = FieldStates(
    textField = mutableStateOf(TextFieldValue()),
    error = mutableStateOf(""),
    mask = mutableStateOf(""),
    focusRequester = FocusRequester(),
)

@Preview(heightDp = 2000)
@Composable
private fun OperationContactPreview() {
    AinoTheme {
        OperationContactScreen(
            navigateBack = {},
            onAddAndClick = {},
            showSnack = {},
        )
    }
}

private fun PickedDeviceContact.toContactFormValues(): PickedContactFormValues {
    // Entries with no digits are dropped, and duplicates are removed after normalizing, so "+1
    // 555" and "+1555" count as one number.
    val normalizedPhones = phoneNumbers
        .mapNotNull { phone ->
            phone.value.toFormPhoneNumber()?.let { normalized ->
                phone.copy(value = normalized)
            }
        }
        .distinctBy { it.value }
    val usedPhoneIndexes = linkedSetOf<Int>()

    // Takes the first not yet used phone of the given type and marks it as used.
    fun takePhone(type: PickedDevicePhoneType): String =
        normalizedPhones.withIndex()
            .firstOrNull { it.index !in usedPhoneIndexes && it.value.type == type }
            ?.also { usedPhoneIndexes += it.index }
            ?.value
            ?.value
            .orEmpty()

    // Order matters: mobile, fax and other each claim the first unused number of their type before
    // the leftovers become extras. A second MOBILE number goes to the extras.
    val mobile = takePhone(PickedDevicePhoneType.MOBILE)
    val fax = takePhone(PickedDevicePhoneType.FAX)
    val phone = takePhone(PickedDevicePhoneType.OTHER)
    // At most three leftover numbers are kept, in their original order, and any beyond that are
    // dropped.
    val extras = normalizedPhones
        .filterIndexed { index, _ -> index !in usedPhoneIndexes }
        .map { it.value }
        .take(3)
    val fullName = listOf(givenName, middleName)
        .filter { it.isNotBlank() }
        .joinToString(" ")
    val lastName = listOf(familyName, nameSuffix)
        .filter { it.isNotBlank() }
        .joinToString(" ")
    // Each part is trimmed, blank and duplicate parts are removed, and the rest go one per line.
    // The 500 limit applies to the joined text.
    val description = listOf(jobTitle, department, note)
        .map(String::trim)
        .filter(String::isNotBlank)
        .distinct()
        .joinToString("\n")

    // The name falls back from nickname to display name to organization, skipping blank values.
    return PickedContactFormValues(
        name = nickname
            .ifBlank { displayName }
            .ifBlank { organization }
            .toFormValue(ContactTextLimit.NAME),
        namePrefix = namePrefix.toFormValue(ContactTextLimit.FULL_NAME),
        givenName = fullName.toFormValue(ContactTextLimit.FULL_NAME),
        familyName = lastName.toFormValue(ContactTextLimit.FULL_NAME),
        organization = organization.toFormValue(ContactTextLimit.ORGANIZATION),
        description = description.toFormValue(ContactTextLimit.DESCRIPTION),
        country = country.toFormValue(ContactTextLimit.ADDRESS),
        region = region.toFormValue(ContactTextLimit.ADDRESS),
        city = city.toFormValue(ContactTextLimit.ADDRESS),
        postalCode = postalCode.toFormValue(ContactTextLimit.POSTAL_CODE),
        streetAddress = streetAddress.toFormValue(ContactTextLimit.STREET_ADDRESS),
        phone = phone,
        mobile = mobile,
        fax = fax,
        phone1 = extras.getOrElse(0) { "" },
        phone2 = extras.getOrElse(1) { "" },
        phone3 = extras.getOrElse(2) { "" },
        website = websites.firstOrNull().orEmpty().toFormValue(ContactTextLimit.WEBSITE),
        email = emailAddresses.firstOrNull().orEmpty().toFormValue(ContactTextLimit.EMAIL),
    )
}

/**
 * Trimming comes first, so the limit counts only the visible text.
 */
private fun String.toFormValue(maxLength: Int): String =
    trim().take(maxLength)

private fun String.toFormPhoneNumber(): String? {
    val value = trim()
    val digits = value.filter(Char::isDigit)
    if (digits.isEmpty()) return null
    // A '+' is kept only when it is the first character after trimming; " +98 (912) 123-4567 "
    // gives "+989121234567". The 15-character cap includes the '+'.
    val normalized = if (value.startsWith('+')) "+$digits" else digits
    return normalized.take(ContactTextLimit.PHONE)
}

private fun BankAccountFormState.toSnapshot(): BankAccountSnapshot = BankAccountSnapshot(
    bank = bankField.textField.value.text,
    accountNumber = accountNumberField.textField.value.text,
    cardNumber = cardNumberField.textField.value.text,
    sheba = shebaField.textField.value.text,
)

private object ContactTextLimit {
    const val NAME = 100
    const val FULL_NAME = 50
    const val ORGANIZATION = 100
    const val DESCRIPTION = 500
    const val WEBSITE = 200
    const val EMAIL = 100
    const val PHONE = 15
    const val POSTAL_CODE = 10
    const val ADDRESS = 50
    const val STREET_ADDRESS = 150
}

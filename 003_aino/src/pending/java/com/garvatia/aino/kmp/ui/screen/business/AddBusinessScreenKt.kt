package com.garvatia.aino.kmp.ui.screen.business

import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.utils.endOfDay
import com.garvatia.aino.utils.startOfDay
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime

private fun addBusinessContentStartDateSelected(
    onChangeStartDate:
        (LocalDateTime) -> Unit,
    it: LocalDate,
) {
    onChangeStartDate(startOfDay(it))
}

private fun addBusinessContentEndDateSelected(
    onChangeEndDate:
        (LocalDateTime) -> Unit,
    it: LocalDate,
) {
    // The end bound goes through endOfDay while the start uses startOfDay, so the two picked dates
    // are widened differently.
    onChangeEndDate(endOfDay(it))
}

/**
 * Reads each field's text at submit time. The legal-name field is taken first here but passed
 * second.
 */
private fun addBusinessContentSubmit(
    legalNameTextField: FieldStates,
    onSubmit: (
        businessName: String,
        legalName: String,
        activity: String,
        nationalId: String,
        economicCode: String,
        registrationNumber: String,
        country: String,
        area: String,
        city: String,
        postalCode: String,
        address: String,
        phoneNumber: String,
        faxNumber: String,
        website: String,
        email: String,
    ) -> Unit,
    businessNameTextField: FieldStates,
    activityTextField: FieldStates,
    nationalIdTextField: FieldStates,
    economicCodeTextField: FieldStates,
    registrationNumberTextField: FieldStates,
    countryTextField: FieldStates,
    areaTextField: FieldStates,
    cityTextField: FieldStates,
    postalCodeTextField: FieldStates,
    addressTextField: FieldStates,
    phoneTextField: FieldStates,
    faxTextField: FieldStates,
    websiteTextField: FieldStates,
    mailTextField: FieldStates,
) {
    // Falls back to the business name when no legal name was entered
    val legalName =
        legalNameTextField.textField.value.text
            .trim()
            .ifBlank { businessNameTextField.textField.value.text.trim() }

    // Arguments are positional and all String, so swapped values still compile; keep this order
    // matching onSubmit's parameters. Every value is trimmed, and an empty field arrives as an
    // empty string, never null.
    onSubmit(
        businessNameTextField.textField.value.text.trim(),
        legalName,
        activityTextField.textField.value.text.trim(),
        nationalIdTextField.textField.value.text.trim(),
        economicCodeTextField.textField.value.text.trim(),
        registrationNumberTextField.textField.value.text.trim(),
        countryTextField.textField.value.text.trim(),
        areaTextField.textField.value.text.trim(),
        cityTextField.textField.value.text.trim(),
        postalCodeTextField.textField.value.text.trim(),
        addressTextField.textField.value.text.trim(),
        phoneTextField.textField.value.text.trim(),
        faxTextField.textField.value.text.trim(),
        websiteTextField.textField.value.text.trim(),
        mailTextField.textField.value.text.trim(),
    )
}

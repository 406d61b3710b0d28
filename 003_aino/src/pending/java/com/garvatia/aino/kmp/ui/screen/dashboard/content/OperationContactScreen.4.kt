package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garvatia.aino.data.model.ContactOperationRequest
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.tour.GuidedTourState
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.ui.utils.updateText
import com.garvatia.aino.kmp.ui.viewmodel.ContactViewModel
import com.garvatia.aino.kmp.utils.CurrencyHelper
import com.garvatia.aino.platform.PickedDevicePhoneNumber
import com.garvatia.aino.platform.PickedDevicePhoneType
import com.garvatia.aino.utils.textToLongOrNull
import io.github.kormium.decimal.Decimal

// Helpers that reset, fill, check, validate and submit the contact form, a phone picker for
// device contacts, and two small callbacks that forward a request to the contact view model.

// Clears the form, takes the empty form as the new baseline and optionally focuses the nickname.
private fun resetFormToDefaults(
    nicknameField: FieldStates,
    accountingCodeField: FieldStates,
    titleField: FieldStates,
    firstNameField: FieldStates,
    lastNameField: FieldStates,
    companyField: FieldStates,
    financialCreditField: FieldStates,
    nationalIdField: FieldStates,
    economicCodeField: FieldStates,
    registrationNumberField: FieldStates,
    branchCodeField: FieldStates,
    descriptionField: FieldStates,
    countryField: FieldStates,
    provinceField: FieldStates,
    cityField: FieldStates,
    postalCodeField: FieldStates,
    addressField: FieldStates,
    phoneField: FieldStates,
    mobileField: FieldStates,
    faxField: FieldStates,
    phone1Field: FieldStates,
    phone2Field: FieldStates,
    phone3Field: FieldStates,
    websiteField: FieldStates,
    emailField: FieldStates,
    selectedGroupId: MutableState<Long?>,
    selectedPriceListId: MutableState<Long?>,
    selectedPriceListName: MutableState<String>,
    bankAccounts: SnapshotStateList<BankAccountFormState>,
    bankAccountIdCounter: MutableState<Long>,
    originalContactSnapshot: MutableState<ContactFormSnapshot?>,
    contactId: Long?,
    normalizeCardNumber: (String) -> String,
    bankNameRequiredMessage: String,
    requestFocus: Boolean = false,
) {
    // The form is cleared before the baseline is taken, so the baseline is the empty form. An
    // untouched new form then reports no changes.
    resetForm(
        accountingCodeField, nicknameField, titleField, firstNameField, lastNameField,
        companyField, financialCreditField, nationalIdField, economicCodeField, registrationNumberField,
        branchCodeField, descriptionField, countryField, provinceField, cityField, postalCodeField,
        addressField, phoneField, mobileField, faxField, phone1Field, phone2Field, phone3Field, websiteField,
        emailField, selectedGroupId, selectedPriceListId, selectedPriceListName, bankAccounts,
        bankAccountIdCounter,
    )
    // A null contact id is recorded, because the cleared form no longer belongs to a loaded
    // contact.
    updateBaseline(
        originalContactSnapshot, contactId, bankAccounts, selectedGroupId,
        selectedPriceListId, accountingCodeField, nicknameField, titleField, firstNameField, lastNameField,
        companyField, financialCreditField, nationalIdField, economicCodeField, registrationNumberField,
        branchCodeField, descriptionField, countryField, provinceField, cityField, postalCodeField,
        addressField, phoneField, mobileField, faxField, phone1Field, phone2Field, phone3Field, websiteField,
        emailField, normalizeCardNumber, bankNameRequiredMessage, null,
    )
    if (requestFocus) {
        nicknameField.focusRequester.requestFocus()
    }
}

/**
 * Fills the form from a loaded contact, rebuilds its bank accounts and records the filled form as
 * the change baseline.
 */
private fun populateForm(
    accountingCodeField: FieldStates,
    nicknameField: FieldStates,
    titleField: FieldStates,
    firstNameField: FieldStates,
    lastNameField: FieldStates,
    companyField: FieldStates,
    financialCreditField: FieldStates,
    nationalIdField: FieldStates,
    economicCodeField: FieldStates,
    registrationNumberField: FieldStates,
    branchCodeField: FieldStates,
    descriptionField: FieldStates,
    countryField: FieldStates,
    provinceField: FieldStates,
    cityField: FieldStates,
    postalCodeField: FieldStates,
    addressField: FieldStates,
    phoneField: FieldStates,
    mobileField: FieldStates,
    faxField: FieldStates,
    phone1Field: FieldStates,
    phone2Field: FieldStates,
    phone3Field: FieldStates,
    websiteField: FieldStates,
    emailField: FieldStates,
    selectedGroupId: MutableState<Long?>,
    selectedPriceListId: MutableState<Long?>,
    selectedPriceListName: MutableState<String>,
    priceListItems: SnapshotStateList<SimpleListItem>,
    bankAccounts: SnapshotStateList<BankAccountFormState>,
    currencyHelper: CurrencyHelper,
    bankAccountIdCounter: MutableState<Long>,
    normalizeCardNumber: (String) -> String,
    originalContactSnapshot: MutableState<ContactFormSnapshot?>,
    contactId: Long?,
    bankNameRequiredMessage: String,
    contact: ContactOperationRequest,
) {
    // A stored accounting code of 0 is shown as an empty field, the same as no code. Submit
    // rejects a typed 0, so an empty field is the only way to leave the code unset. For example,
    // 0L gives "" and 42L gives "42".
    updateText(accountingCodeField, contact.accountingCode?.takeIf { it != 0L }?.toString().orEmpty())
    updateText(nicknameField, contact.alias)
    updateText(titleField, contact.title)
    updateText(firstNameField, contact.firstName)
    updateText(lastNameField, contact.lastName)
    updateText(companyField, contact.company)
    // A zero credit is shown as an empty field, like a missing one. Any other amount is formatted
    // by the currency helper.
    updateText(financialCreditField, contact.financialCredit?.takeIf { it != Decimal.ZERO }?.let { currencyHelper.getMoneyText(it, false) }.orEmpty())
    updateText(nationalIdField, contact.nationalId)
    updateText(economicCodeField, contact.economicCode)
    updateText(registrationNumberField, contact.registrationNumber)
    updateText(branchCodeField, contact.branchCode)
    updateText(descriptionField, contact.description)
    updateText(countryField, contact.country)
    updateText(provinceField, contact.area)
    updateText(cityField, contact.city)
    updateText(postalCodeField, contact.postalCode)
    updateText(addressField, contact.address)
    updateText(phoneField, contact.phone)
    updateText(mobileField, contact.mobile)
    updateText(faxField, contact.fax)
    updateText(phone1Field, contact.phone1)
    updateText(phone2Field, contact.phone2)
    updateText(phone3Field, contact.phone3)
    updateText(websiteField, contact.website)
    updateText(emailField, contact.email)
    selectedGroupId.value = contact.groupId
    selectedPriceListId.value = contact.priceListId
    // The name is looked up in the loaded price list items. If the list is not loaded yet, or has
    // no item with this id, the name stays empty while the id is still set.
    selectedPriceListName.value = priceListItems
        .firstOrNull { it.id == contact.priceListId }
        ?.name
        .orEmpty()
    // The list is cleared and the counter reset before rebuilding, so loaded accounts get ids 0 to
    // n-1. For example, three accounts get ids 0, 1 and 2 and leave the counter at 3 for the next
    // added account.
    bankAccounts.clear()
    bankAccountIdCounter.value = 0L
    contact.bankAccounts.forEach { account ->
        val id = bankAccountIdCounter.value
        bankAccountIdCounter.value = id + 1L
        val bankAccount = BankAccountFormState(id)
        updateText(bankAccount.bankField, account.bankName)
        updateText(bankAccount.accountNumberField, account.accountNumber)
        // The card number is normalized before it enters the field, so the field holds the
        // normalized form rather than the raw stored text.
        updateText(bankAccount.cardNumberField, normalizeCardNumber(account.cardNumber))
        updateText(bankAccount.shebaField, account.sheba)
        bankAccounts.add(bankAccount)
    }
    // The baseline is taken after every field and bank account is filled, so a freshly loaded
    // contact counts as unchanged until the user edits it.
    updateBaseline(
        originalContactSnapshot, contactId, bankAccounts, selectedGroupId,
        selectedPriceListId, accountingCodeField, nicknameField, titleField, firstNameField, lastNameField,
        companyField, financialCreditField, nationalIdField, economicCodeField, registrationNumberField,
        branchCodeField, descriptionField, countryField, provinceField, cityField, postalCodeField,
        addressField, phoneField, mobileField, faxField, phone1Field, phone2Field, phone3Field, websiteField,
        emailField, normalizeCardNumber, bankNameRequiredMessage, contact.contactId,
    )
}

// Compares the current form with the stored baseline; without a baseline nothing counts as changed.
private fun hasFormChanges(
    originalContactSnapshot: MutableState<ContactFormSnapshot?>,
    contactId: Long?,
    bankAccounts: SnapshotStateList<BankAccountFormState>,
    selectedGroupId: MutableState<Long?>,
    selectedPriceListId: MutableState<Long?>,
    accountingCodeField: FieldStates,
    nicknameField: FieldStates,
    titleField: FieldStates,
    firstNameField: FieldStates,
    lastNameField: FieldStates,
    companyField: FieldStates,
    financialCreditField: FieldStates,
    nationalIdField: FieldStates,
    economicCodeField: FieldStates,
    registrationNumberField: FieldStates,
    branchCodeField: FieldStates,
    descriptionField: FieldStates,
    countryField: FieldStates,
    provinceField: FieldStates,
    cityField: FieldStates,
    postalCodeField: FieldStates,
    addressField: FieldStates,
    phoneField: FieldStates,
    mobileField: FieldStates,
    faxField: FieldStates,
    phone1Field: FieldStates,
    phone2Field: FieldStates,
    phone3Field: FieldStates,
    websiteField: FieldStates,
    emailField: FieldStates,
    normalizeCardNumber: (String) -> String,
    bankNameRequiredMessage: String,
): Boolean {
    // With no baseline, nothing counts as changed.
    val baseline = originalContactSnapshot.value ?: return false
    val currentSnapshot = buildContactSnapshot(
        contactId, bankAccounts,
        selectedGroupId, selectedPriceListId, accountingCodeField, nicknameField, titleField, firstNameField,
        lastNameField, companyField, financialCreditField, nationalIdField, economicCodeField,
        registrationNumberField, branchCodeField, descriptionField, countryField, provinceField, cityField,
        postalCodeField, addressField, phoneField, mobileField, faxField, phone1Field, phone2Field, phone3Field,
        websiteField, emailField, normalizeCardNumber, bankNameRequiredMessage, contactId,
    )
    // Only the snapshot data and the bank account lists are compared.
    return currentSnapshot.data != baseline.data ||
        currentSnapshot.bankAccounts != baseline.bankAccounts
}

// Validates the form, focuses the first invalid field and otherwise sends the contact to add or update.
private fun submitForm(
    canSubmit: Boolean,
    guidedTourState: GuidedTourState?,
    nicknameField: FieldStates,
    nicknameRequiredMessage: String,
    accountingCodeField: FieldStates,
    invalidAccountingCodeMessage: String,
    bankExpanded: MutableState<Boolean>,
    isEdit: Boolean,
    contactId: Long?,
    onUpdate: (ContactOperationRequest) -> Unit,
    onSubmit: (ContactOperationRequest) -> Unit,
    bankAccounts: SnapshotStateList<BankAccountFormState>,
    normalizeCardNumber: (String) -> String,
    bankNameRequiredMessage: String,
    selectedGroupId: MutableState<Long?>,
    selectedPriceListId: MutableState<Long?>,
    titleField: FieldStates,
    firstNameField: FieldStates,
    lastNameField: FieldStates,
    companyField: FieldStates,
    financialCreditField: FieldStates,
    nationalIdField: FieldStates,
    economicCodeField: FieldStates,
    registrationNumberField: FieldStates,
    branchCodeField: FieldStates,
    descriptionField: FieldStates,
    countryField: FieldStates,
    provinceField: FieldStates,
    cityField: FieldStates,
    postalCodeField: FieldStates,
    addressField: FieldStates,
    phoneField: FieldStates,
    mobileField: FieldStates,
    faxField: FieldStates,
    phone1Field: FieldStates,
    phone2Field: FieldStates,
    phone3Field: FieldStates,
    websiteField: FieldStates,
    emailField: FieldStates,
) {
    // Submitting is ignored while the guided tour is active, so tour taps cannot send a request.
    if (!canSubmit || guidedTourState?.isActive == true) return

    var isValid = true

    // Text is trimmed first, so a nickname of only spaces counts as empty.
    val nickname = nicknameField.textField.value.text.trim()
    if (nickname.isEmpty()) {
        nicknameField.error.value = nicknameRequiredMessage
        nicknameField.focusRequester.requestFocus()
        isValid = false
    } else {
        nicknameField.error.value = ""
    }

    val rawAccountingCode = accountingCodeField.textField.value.text
    val accountingCode = rawAccountingCode.textToLongOrNull()
    // Only non-blank text that parses to exactly zero is rejected here. Blank text passes and
    // means no accounting code.
    if (rawAccountingCode.isNotBlank() && accountingCode == 0L) {
        accountingCodeField.error.value = invalidAccountingCodeMessage
        // Focus goes here only when no earlier check failed, so the first invalid field in form
        // order (nickname, accounting code, bank account) gets the focus.
        if (isValid) accountingCodeField.focusRequester.requestFocus()
        isValid = false
    } else {
        accountingCodeField.error.value = ""
    }

    val (preparedBankAccounts, invalidBankAccount) = prepareBankAccounts(
        bankAccounts, normalizeCardNumber,
        bankNameRequiredMessage,
    )
    if (invalidBankAccount != null) {
        // The bank section is expanded first so that the invalid bank field is on screen when it
        // is asked to take focus.
        if (!bankExpanded.value) bankExpanded.value = true
        if (isValid) invalidBankAccount.bankField.focusRequester.requestFocus()
        isValid = false
    }

    // Every check above runs before this return, so all error messages appear together instead of
    // one per submit.
    if (!isValid) return

    // Edit mode without a contact id falls through to onSubmit and is sent as a new contact.
    if (isEdit && contactId != null) {
        onUpdate(
            buildContactData(
                contactId, selectedGroupId,
                selectedPriceListId, accountingCodeField, nicknameField, titleField, firstNameField,
                lastNameField, companyField, financialCreditField, nationalIdField, economicCodeField,
                registrationNumberField, branchCodeField, descriptionField, countryField, provinceField,
                cityField, postalCodeField, addressField, phoneField, mobileField, faxField, phone1Field,
                phone2Field, phone3Field, websiteField, emailField, bankAccounts, normalizeCardNumber,
                bankNameRequiredMessage, contactId, preparedBankAccounts,
            ),
        )
    } else {
        onSubmit(
            buildContactData(
                contactId, selectedGroupId,
                selectedPriceListId, accountingCodeField, nicknameField, titleField, firstNameField,
                lastNameField, companyField, financialCreditField, nationalIdField, economicCodeField,
                registrationNumberField, branchCodeField, descriptionField, countryField, provinceField,
                cityField, postalCodeField, addressField, phoneField, mobileField, faxField, phone1Field,
                phone2Field, phone3Field, websiteField, emailField, bankAccounts, normalizeCardNumber,
                bankNameRequiredMessage, preparedBankAccounts = preparedBankAccounts,
            ),
        )
    }
}

// Returns the first not yet used phone of the given type and marks it as used; "" when none is left.
private fun takePhone(
    normalizedPhones: List<PickedDevicePhoneNumber>,
    usedPhoneIndexes: MutableSet<Int>,
    type: PickedDevicePhoneType,
): String {
    // The index skips phones already taken. For example, with phones [mobile, home, mobile], used
    // indexes {0} and type mobile, the result is 2.
    val index = normalizedPhones.indices.firstOrNull { candidateIndex ->
        candidateIndex !in usedPhoneIndexes && normalizedPhones[candidateIndex].type == type
    } ?: -1
    if (index < 0) return ""

    // The index is marked as used, so the next call for the same type returns the next matching
    // phone instead of repeating this one.
    usedPhoneIndexes += index
    return normalizedPhones[index].value
}

private fun submitContact(
    viewModel: ContactViewModel,
    request: ContactOperationRequest,
) {
    viewModel.addContact(request)
}

private fun updateContact(
    viewModel: ContactViewModel,
    request: ContactOperationRequest,
) {
    viewModel.editContact(request)
}

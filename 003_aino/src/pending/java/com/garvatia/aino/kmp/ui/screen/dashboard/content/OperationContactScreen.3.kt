package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garvatia.aino.data.model.ContactBankAccountRequest
import com.garvatia.aino.data.model.ContactOperationRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.utils.clearField
import com.garvatia.aino.utils.textToDecimal
import com.garvatia.aino.utils.textToLongOrNull

private fun readContactDetailData(
    contactDetailData: MutableState<State<ContactOperationRequest>>,
): State<ContactOperationRequest> = contactDetailData.value

private fun readAddContactResetKey(addContactResetKey: MutableState<Int>): Int =
    addContactResetKey.value

private fun writeAddContactResetKey(addContactResetKey: MutableState<Int>, value: Int) {
    addContactResetKey.value = value
}

private fun readBankAccountIdCounter(bankAccountIdCounter: MutableState<Long>): Long =
    bankAccountIdCounter.value

private fun writeBankAccountIdCounter(bankAccountIdCounter: MutableState<Long>, value: Long) {
    bankAccountIdCounter.value = value
}

private fun readAppliedNewContactResetKey(appliedNewContactResetKey: MutableState<Int?>): Int? =
    appliedNewContactResetKey.value

private fun writeAppliedNewContactResetKey(appliedNewContactResetKey: MutableState<Int?>, value: Int?) {
    appliedNewContactResetKey.value = value
}

private fun readAppliedLoadedContactKey(appliedLoadedContactKey: MutableState<String?>): String? =
    appliedLoadedContactKey.value

private fun writeAppliedLoadedContactKey(appliedLoadedContactKey: MutableState<String?>, value: String?) {
    appliedLoadedContactKey.value = value
}

/**
 * This returns every field, selection and bank row to empty. It does not touch the reset keys or
 * the stored baseline snapshot.
 */
private fun resetForm(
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
    bankAccounts: SnapshotStateList<BankAccountFormState>,
    bankAccountIdCounter: MutableState<Long>
) {
    accountingCodeField.clearField()
    nicknameField.clearField()
    titleField.clearField()
    firstNameField.clearField()
    lastNameField.clearField()
    companyField.clearField()
    financialCreditField.clearField()
    nationalIdField.clearField()
    economicCodeField.clearField()
    registrationNumberField.clearField()
    branchCodeField.clearField()
    descriptionField.clearField()
    countryField.clearField()
    provinceField.clearField()
    cityField.clearField()
    postalCodeField.clearField()
    addressField.clearField()
    phoneField.clearField()
    mobileField.clearField()
    faxField.clearField()
    phone1Field.clearField()
    phone2Field.clearField()
    phone3Field.clearField()
    websiteField.clearField()
    emailField.clearField()
    selectedGroupId.value = null
    selectedPriceListId.value = null
    // The price-list name is a non-null String state, so it is reset to "" while the two id
    // selections are reset to null.
    selectedPriceListName.value = ""
    // The rows are cleared first, and then the id counter restarts at 0. Rows added after a reset
    // therefore get ids again from the start.
    bankAccounts.clear()
    bankAccountIdCounter.value = 0L
}

// Returns the filled-in accounts and the first account that lacks a bank name.
private fun prepareBankAccounts(
    bankAccounts: SnapshotStateList<BankAccountFormState>,
    normalizeCardNumber: (String) -> String,
    bankNameRequiredMessage: String
): Pair<List<ContactBankAccountRequest>, BankAccountFormState?> {
    val preparedAccounts = mutableListOf<ContactBankAccountRequest>()
    var invalidAccount: BankAccountFormState? = null
    bankAccounts.forEach { account ->
        val bankName = account.bankField.textField.value.text.trim()
        val accountNumber = account.accountNumberField.textField.value.text.trim()
        // The card number is the only field passed through normalizeCardNumber rather than trim().
        // The blank check below sees the normalized value, so card text that normalizes to ""
        // counts as empty.
        val cardNumber = normalizeCardNumber(account.cardNumberField.textField.value.text)
        val sheba = account.shebaField.textField.value.text.trim()
        // A row counts as filled if any of the four values is non-empty. For example, a row with
        // only an account number "123" and no bank name is reported as invalid, while a row with
        // all four fields empty is skipped without error.
        val hasAnyValue = listOf(bankName, accountNumber, cardNumber, sheba).any { it.isNotEmpty() }
        // The old error is cleared before the blank check, so a row the user has since emptied
        // loses its stale "bank name required" message instead of keeping it.
        account.bankField.error.value = ""
        if (!hasAnyValue) return@forEach
        if (bankName.isEmpty()) {
            // Only the first offending row is returned, but the loop keeps going so every
            // offending row gets its error message set.
            if (invalidAccount == null) {
                invalidAccount = account
            }
            account.bankField.error.value = bankNameRequiredMessage
            // Rows without a bank name are left out of the returned list, so the list holds only
            // rows that have a bank name.
            return@forEach
        }
        preparedAccounts += ContactBankAccountRequest(
            bankName = bankName,
            accountNumber = accountNumber,
            cardNumber = cardNumber,
            sheba = sheba
        )
    }
    return preparedAccounts to invalidAccount
}

/**
 * The id defaults to contactId, but callers may pass a different id, including null, independently
 * of contactId.
 */
private fun buildContactData(
    contactId: Long?,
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
    bankAccounts: SnapshotStateList<BankAccountFormState>,
    normalizeCardNumber: (String) -> String,
    bankNameRequiredMessage: String,
    id: Long? = contactId,
    preparedBankAccounts: List<ContactBankAccountRequest>? = null
): ContactOperationRequest {
    // When the caller passes an already prepared list, the rows are not read again and their error
    // messages stay as they are. Otherwise prepareBankAccounts runs here, which rewrites every
    // row's bank error. Its invalid-row result is dropped, so rows missing a bank name are simply
    // omitted from the request.
    val accounts = preparedBankAccounts ?: prepareBankAccounts(
        bankAccounts = bankAccounts,
        normalizeCardNumber = normalizeCardNumber,
        bankNameRequiredMessage = bankNameRequiredMessage
    ).first
    // Every text field is trimmed before it goes into the request. The exceptions are
    // accountingCode and financialCredit, which are parsed, and bankAccounts, which comes from the
    // prepared list.
    return ContactOperationRequest(
        id = id,
        contactGroupId = selectedGroupId.value,
        priceListId = selectedPriceListId.value,
        accountingCode = accountingCodeField.textField.value.text.textToLongOrNull(),
        nickName = nicknameField.textField.value.text.trim(),
        title = titleField.textField.value.text.trim(),
        firstName = firstNameField.textField.value.text.trim(),
        lastName = lastNameField.textField.value.text.trim(),
        companyName = companyField.textField.value.text.trim(),
        financialCredit = financialCreditField.textField.value.text.textToDecimal(),
        nationalCode = nationalIdField.textField.value.text.trim(),
        economicCode = economicCodeField.textField.value.text.trim(),
        commercialCode = registrationNumberField.textField.value.text.trim(),
        branchCode = branchCodeField.textField.value.text.trim(),
        description = descriptionField.textField.value.text.trim(),
        country = countryField.textField.value.text.trim(),
        province = provinceField.textField.value.text.trim(),
        city = cityField.textField.value.text.trim(),
        postalCode = postalCodeField.textField.value.text.trim(),
        address = addressField.textField.value.text.trim(),
        phone = phoneField.textField.value.text.trim(),
        mobile = mobileField.textField.value.text.trim(),
        fax = faxField.textField.value.text.trim(),
        phone1 = phone1Field.textField.value.text.trim(),
        phone2 = phone2Field.textField.value.text.trim(),
        phone3 = phone3Field.textField.value.text.trim(),
        webSite = websiteField.textField.value.text.trim(),
        email = emailField.textField.value.text.trim(),
        bankAccounts = accounts,
    )
}

/**
 * This builds the request through buildContactData without a prepared list. Taking a snapshot
 * therefore also re-validates the bank rows and updates their error messages.
 */
private fun buildContactSnapshot(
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
    id: Long? = contactId
): ContactFormSnapshot {
    val request = buildContactData(
        contactId = contactId,
        selectedGroupId = selectedGroupId,
        selectedPriceListId = selectedPriceListId,
        accountingCodeField = accountingCodeField,
        nicknameField = nicknameField,
        titleField = titleField,
        firstNameField = firstNameField,
        lastNameField = lastNameField,
        companyField = companyField,
        financialCreditField = financialCreditField,
        nationalIdField = nationalIdField,
        economicCodeField = economicCodeField,
        registrationNumberField = registrationNumberField,
        branchCodeField = branchCodeField,
        descriptionField = descriptionField,
        countryField = countryField,
        provinceField = provinceField,
        cityField = cityField,
        postalCodeField = postalCodeField,
        addressField = addressField,
        phoneField = phoneField,
        mobileField = mobileField,
        faxField = faxField,
        phone1Field = phone1Field,
        phone2Field = phone2Field,
        phone3Field = phone3Field,
        websiteField = websiteField,
        emailField = emailField,
        bankAccounts = bankAccounts,
        normalizeCardNumber = normalizeCardNumber,
        bankNameRequiredMessage = bankNameRequiredMessage,
        id = id
    )
    // The raw per-row state is kept alongside the request. This is needed because the request
    // drops blank and invalid bank rows, so comparing requests alone would miss edits to those
    // rows.
    return ContactFormSnapshot(
        contact = request,
        bankAccountsState = bankAccounts.map { it.toSnapshot() }
    )
}

/**
 * This stores the current form contents as the reference snapshot that later edits are compared
 * against. It has the same side effect on bank-row errors as buildContactSnapshot.
 */
private fun updateBaseline(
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
    id: Long?
) {
    originalContactSnapshot.value = buildContactSnapshot(
        contactId = contactId,
        bankAccounts = bankAccounts,
        selectedGroupId = selectedGroupId,
        selectedPriceListId = selectedPriceListId,
        accountingCodeField = accountingCodeField,
        nicknameField = nicknameField,
        titleField = titleField,
        firstNameField = firstNameField,
        lastNameField = lastNameField,
        companyField = companyField,
        financialCreditField = financialCreditField,
        nationalIdField = nationalIdField,
        economicCodeField = economicCodeField,
        registrationNumberField = registrationNumberField,
        branchCodeField = branchCodeField,
        descriptionField = descriptionField,
        countryField = countryField,
        provinceField = provinceField,
        cityField = cityField,
        postalCodeField = postalCodeField,
        addressField = addressField,
        phoneField = phoneField,
        mobileField = mobileField,
        faxField = faxField,
        phone1Field = phone1Field,
        phone2Field = phone2Field,
        phone3Field = phone3Field,
        websiteField = websiteField,
        emailField = emailField,
        normalizeCardNumber = normalizeCardNumber,
        bankNameRequiredMessage = bankNameRequiredMessage,
        id = id
    )
}

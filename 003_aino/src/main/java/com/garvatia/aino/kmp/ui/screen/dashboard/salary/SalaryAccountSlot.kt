/*
 * Maps each of seven salary account roles to a label key and to one nullable account id in the
 * salary settings. Callers can then read or replace any role's account by choosing a slot instead
 * of naming the field. Reading and writing for a slot always go through the same settings field.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import com.garvatia.aino.data.model.SalarySettingsResponse
import com.garvatia.aino.i18n.TextKey

internal enum class SalaryAccountSlot(val label: TextKey) {
    DEBTOR(TextKey.salary_debtor_account),
    CREDITOR(TextKey.salary_creditor_account),
    INSURANCE(TextKey.salary_insurance_account),
    EMPLOYER(TextKey.salary_employer_insurance),
    UNEMPLOYMENT(TextKey.salary_unemployment_insurance),
    TAX(TextKey.salary_tax_account),
    LOAN(TextKey.salary_loan);

    /**
     * Returns the id stored in this slot's settings field, which may be null.
     */
    fun id(s: SalarySettingsResponse): Long? = when (this) {
        DEBTOR -> s.debtorAccountId
        CREDITOR -> s.creditorAccountId
        INSURANCE -> s.insuranceAccountId
        EMPLOYER -> s.employerInsuranceAccountId
        UNEMPLOYMENT -> s.unemploymentInsuranceAccountId
        TAX -> s.taxAccountId
        LOAN -> s.loanAccountId
    }

    /**
     * Returns a copy of s in which only this slot's field is set to id. Passing null clears that
     * account; s itself is not modified.
     */
    fun update(s: SalarySettingsResponse, id: Long?): SalarySettingsResponse = when (this) {
        DEBTOR -> s.copy(debtorAccountId = id)
        CREDITOR -> s.copy(creditorAccountId = id)
        INSURANCE -> s.copy(insuranceAccountId = id)
        EMPLOYER -> s.copy(employerInsuranceAccountId = id)
        UNEMPLOYMENT -> s.copy(unemploymentInsuranceAccountId = id)
        TAX -> s.copy(taxAccountId = id)
        LOAN -> s.copy(loanAccountId = id)
    }
}

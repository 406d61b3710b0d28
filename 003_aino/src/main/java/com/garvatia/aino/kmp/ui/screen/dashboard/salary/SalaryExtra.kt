/*
 * Lists a salary row's extra figures, pairing each with a label key and a flag that tells whether
 * it is money.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import com.garvatia.aino.data.model.SalaryRowRequest
import com.garvatia.aino.i18n.TextKey

import io.github.kormium.decimal.Decimal

internal enum class SalaryExtra(val title: TextKey, val money: Boolean = true) {
    EMPLOYER(TextKey.salary_employer_insurance),
    UNEMPLOYMENT(TextKey.salary_unemployment_insurance),
    EMPLOYEE(TextKey.salary_employee_insurance),
    LOAN(TextKey.salary_loan),
    TAX(TextKey.tax),
    /**
     * Days, leave and hours are counts rather than amounts, so only these three set money to
     * false.
     */
    DAYS(TextKey.salary_working_days, money = false),
    LEAVE(TextKey.salary_remaining_leave, money = false),
    HOURS(TextKey.salary_working_hours, money = false),

    ;

    /**
     * The exhaustive when maps each entry to its own field of the row.
     */
    fun value(row: SalaryRowRequest): Decimal = when (this) {
        EMPLOYER -> row.employerInsurance
        UNEMPLOYMENT -> row.unemploymentInsurance
        EMPLOYEE -> row.employeeInsurance
        LOAN -> row.loan
        TAX -> row.tax
        DAYS -> row.workingDays
        LEAVE -> row.remainingLeave
        HOURS -> row.workingHours
    }
}

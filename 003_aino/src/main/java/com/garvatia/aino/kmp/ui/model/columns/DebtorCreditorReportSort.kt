/*
 * Maps each sortable debtor/creditor report column to the pair of OrderColumn values for ascending
 * and descending order, through the TableSort interface. Each entry takes its titleKey from the
 * same-named DebtorCreditorReportColumn entry and pairs it with the _ASC and _DESC constants of
 * the same name in DebtorCreditorReportOrderColumn. Picking a direction means reading sortASC or
 * sortDESC from one entry. The enum holds no mutable state.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.DebtorCreditorReportOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.ui.model.TableSort

/**
 * None of the three constructor parameters has a default, so every entry must name both
 * directions.
 */
enum class DebtorCreditorReportSort(
    override val titleKey: @Composable () -> String,
    override val sortASC: OrderColumn,
    override val sortDESC: OrderColumn,
) : TableSort {
    /**
     * Entries follow the column order of DebtorCreditorReportFilter, without its OrderColumn
     * entry.
     */
    Code(
        titleKey = DebtorCreditorReportColumn.Code.titleKey,
        sortASC = DebtorCreditorReportOrderColumn.CODE_ASC,
        sortDESC = DebtorCreditorReportOrderColumn.CODE_DESC,
    ),
    Category(
        titleKey = DebtorCreditorReportColumn.Category.titleKey,
        sortASC = DebtorCreditorReportOrderColumn.CATEGORY_ASC,
        sortDESC = DebtorCreditorReportOrderColumn.CATEGORY_DESC,
    ),
    Name(
        titleKey = DebtorCreditorReportColumn.Name.titleKey,
        sortASC = DebtorCreditorReportOrderColumn.NAME_ASC,
        sortDESC = DebtorCreditorReportOrderColumn.NAME_DESC,
    ),
    Phone(
        titleKey = DebtorCreditorReportColumn.Phone.titleKey,
        sortASC = DebtorCreditorReportOrderColumn.PHONE_ASC,
        sortDESC = DebtorCreditorReportOrderColumn.PHONE_DESC,
    ),
    Mobile(
        titleKey = DebtorCreditorReportColumn.Mobile.titleKey,
        sortASC = DebtorCreditorReportOrderColumn.MOBILE_ASC,
        sortDESC = DebtorCreditorReportOrderColumn.MOBILE_DESC,
    ),
    /**
     * The BOOLEAN-filtered role columns still get their own ascending and descending constants,
     * like the text columns.
     */
    Supplier(
        titleKey = DebtorCreditorReportColumn.Supplier.titleKey,
        sortASC = DebtorCreditorReportOrderColumn.SUPPLIER_ASC,
        sortDESC = DebtorCreditorReportOrderColumn.SUPPLIER_DESC,
    ),
    Customer(
        titleKey = DebtorCreditorReportColumn.Customer.titleKey,
        sortASC = DebtorCreditorReportOrderColumn.CUSTOMER_ASC,
        sortDESC = DebtorCreditorReportOrderColumn.CUSTOMER_DESC,
    ),
    Shareholder(
        titleKey = DebtorCreditorReportColumn.Shareholder.titleKey,
        sortASC = DebtorCreditorReportOrderColumn.SHAREHOLDER_ASC,
        sortDESC = DebtorCreditorReportOrderColumn.SHAREHOLDER_DESC,
    ),
    Employee(
        titleKey = DebtorCreditorReportColumn.Employee.titleKey,
        sortASC = DebtorCreditorReportOrderColumn.EMPLOYEE_ASC,
        sortDESC = DebtorCreditorReportOrderColumn.EMPLOYEE_DESC,
    ),
    /**
     * Debtor, Creditor and Balance, the PRICE-filtered columns, each have their own constants for
     * both directions.
     */
    Debtor(
        titleKey = DebtorCreditorReportColumn.Debtor.titleKey,
        sortASC = DebtorCreditorReportOrderColumn.DEBTOR_ASC,
        sortDESC = DebtorCreditorReportOrderColumn.DEBTOR_DESC,
    ),
    Creditor(
        titleKey = DebtorCreditorReportColumn.Creditor.titleKey,
        sortASC = DebtorCreditorReportOrderColumn.CREDITOR_ASC,
        sortDESC = DebtorCreditorReportOrderColumn.CREDITOR_DESC,
    ),
    Balance(
        titleKey = DebtorCreditorReportColumn.Balance.titleKey,
        sortASC = DebtorCreditorReportOrderColumn.BALANCE_ASC,
        sortDESC = DebtorCreditorReportOrderColumn.BALANCE_DESC,
    ),
    /**
     * Diagnosis has a sort entry here but no entry in DebtorCreditorReportFilter.
     */
    Diagnosis(
        titleKey = DebtorCreditorReportColumn.Diagnosis.titleKey,
        sortASC = DebtorCreditorReportOrderColumn.DIAGNOSIS_ASC,
        sortDESC = DebtorCreditorReportOrderColumn.DIAGNOSIS_DESC,
    ),
}

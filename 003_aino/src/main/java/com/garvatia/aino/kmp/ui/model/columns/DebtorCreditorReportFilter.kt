/*
 * Describes, per debtor/creditor report column, the filter input it offers through the Filter
 * interface: its title, input kind and limits. Titles come from the same-named
 * DebtorCreditorReportColumn entries, so a filter label and its column header share one lambda.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterListType
import io.github.kormium.decimal.Decimal

/**
 * The constructor defaults give a visible filter with no input kind, an empty option list, 100
 * characters, a zero number ceiling and no digits-only rule, so each entry overrides only what
 * differs.
 */
enum class DebtorCreditorReportFilter(
    override val titleKey: @Composable () -> String,
    override val list: List<FilterListType> = arrayListOf(),
    override val visibility: Boolean = true,
    override val filterType: FilterFiledType = FilterFiledType.NONE,
    override val maxLength: Int = 100,
    override val maxNumberValue: Decimal = Decimal.ZERO,
    override val textDigitsOnly: Boolean = false,
) : Filter {
    /**
     * Has an empty title and keeps the NONE input type, unlike every other entry.
     */
    OrderColumn(titleKey = { "" }),
    /**
     * Six characters fit every value up to the 999999 ceiling, such as 123456, but not 1000000.
     */
    Code(
        titleKey = DebtorCreditorReportColumn.Code.titleKey,
        filterType = FilterFiledType.NUMBER,
        maxLength = 6,
        maxNumberValue = Decimal.of(999999L),
    ),
    Category(
        titleKey = DebtorCreditorReportColumn.Category.titleKey,
        filterType = FilterFiledType.TEXT,
    ),
    Name(
        titleKey = DebtorCreditorReportColumn.Name.titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 200
    ),
    /**
     * Allows up to 20 characters, digits only; Mobile uses the same limits.
     */
    Phone(
        titleKey = DebtorCreditorReportColumn.Phone.titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 20,
        textDigitsOnly = true,
    ),
    Mobile(
        titleKey = DebtorCreditorReportColumn.Mobile.titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 20,
        textDigitsOnly = true,
    ),
    /**
     * Supplier, Customer, Shareholder and Employee take a BOOLEAN filter and keep the default
     * limits.
     */
    Supplier(
        titleKey = DebtorCreditorReportColumn.Supplier.titleKey,
        filterType = FilterFiledType.BOOLEAN,
    ),
    Customer(
        titleKey = DebtorCreditorReportColumn.Customer.titleKey,
        filterType = FilterFiledType.BOOLEAN,
    ),
    Shareholder(
        titleKey = DebtorCreditorReportColumn.Shareholder.titleKey,
        filterType = FilterFiledType.BOOLEAN,
    ),
    Employee(
        titleKey = DebtorCreditorReportColumn.Employee.titleKey,
        filterType = FilterFiledType.BOOLEAN,
    ),
    /**
     * Debtor, Creditor and Balance use the PRICE input and keep the default zero maxNumberValue.
     */
    Debtor(
        titleKey = DebtorCreditorReportColumn.Debtor.titleKey,
        filterType = FilterFiledType.PRICE,
    ),
    Creditor(
        titleKey = DebtorCreditorReportColumn.Creditor.titleKey,
        filterType = FilterFiledType.PRICE,
    ),
    Balance(
        titleKey = DebtorCreditorReportColumn.Balance.titleKey,
        filterType = FilterFiledType.PRICE,
    ),
}

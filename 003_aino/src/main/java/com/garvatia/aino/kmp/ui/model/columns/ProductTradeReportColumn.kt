/*
 * Builds the product trade report's table columns for a given report type, then derives the filter
 * and sort options from that column list. The filter and sort builders look up each title lambda
 * by field, so they reuse exactly the titles the table shows, including the sales or purchase
 * wording. Callers must therefore build the columns first and pass that list in. The titles stay
 * as @Composable lambdas, so they are resolved to localized strings only when invoked inside
 * composition.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.data.model.ProductTradeReportOrderColumn
import com.garvatia.aino.data.model.ProductTradeReportType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource
import io.github.kormium.decimal.Decimal

/**
 * Returns eleven columns, one per ProductTradeReportField except OrderColumn. RowNumber's title is
 * the literal "#" and is not looked up through stringResource. Name is the only column with
 * increaseWidth set. The reportType argument is captured by the two trade title lambdas, so their
 * wording is fixed for the returned list, and a new list is needed for the other type.
 */
fun productTradeReportColumns(
    reportType: ProductTradeReportType
): List<ProductTradeTableColumn> = listOf(
    ProductTradeTableColumn(
        field = ProductTradeReportField.RowNumber,
        titleKey = { "#" },
        width = 55
    ),
    ProductTradeTableColumn(
        field = ProductTradeReportField.Code,
        titleKey = { stringResource(TextKey.code) },
        width = 85
    ),
    ProductTradeTableColumn(
        field = ProductTradeReportField.Category,
        titleKey = { stringResource(TextKey.category) },
        width = 180
    ),
    ProductTradeTableColumn(
        field = ProductTradeReportField.Name,
        titleKey = { stringResource(TextKey.name) },
        width = 220,
        increaseWidth = true
    ),
    ProductTradeTableColumn(
        field = ProductTradeReportField.ProductCode,
        titleKey = { stringResource(TextKey.product_code) },
        width = 110
    ),
    ProductTradeTableColumn(
        field = ProductTradeReportField.Unit,
        titleKey = { stringResource(TextKey.unit) },
        width = 105
    ),
    ProductTradeTableColumn(
        field = ProductTradeReportField.TradeQuantity,
        titleKey = {
            stringResource(
                when (reportType) {
                    // The when has no else branch, so it must cover every ProductTradeReportType
                    // value to compile; for example, SALES gives the sales_quantity text.
                    ProductTradeReportType.SALES -> TextKey.sales_quantity
                    // PURCHASES gives the purchase_quantity text for the same TradeQuantity field,
                    // so the data column is shared and only its title changes.
                    ProductTradeReportType.PURCHASES -> TextKey.purchase_quantity
                }
            )
        },
        width = 125
    ),
    ProductTradeTableColumn(
        field = ProductTradeReportField.TradeAmount,
        titleKey = {
            stringResource(
                when (reportType) {
                    // The same exhaustive choice applies to the amount title: SALES gives
                    // sales_amount.
                    ProductTradeReportType.SALES -> TextKey.sales_amount
                    // PURCHASES gives purchase_amount for the same TradeAmount field.
                    ProductTradeReportType.PURCHASES -> TextKey.purchase_amount
                }
            )
        },
        width = 145
    ),
    ProductTradeTableColumn(
        field = ProductTradeReportField.ReturnQuantity,
        titleKey = { stringResource(TextKey.return_quantity) },
        width = 125
    ),
    ProductTradeTableColumn(
        field = ProductTradeReportField.ReturnAmount,
        titleKey = { stringResource(TextKey.return_amount) },
        width = 145
    ),
    ProductTradeTableColumn(
        field = ProductTradeReportField.AveragePrice,
        titleKey = { stringResource(TextKey.average_price) },
        width = 145
    )
)

/**
 * Returns ten filter options, one for each column except RowNumber. Each title is taken from the
 * given columns, so every one of these ten fields must be present or the lookup throws. Code is a
 * NUMBER filter capped at 6 characters and at 999999, so both limits allow at most six digits.
 * Quantities use DECIMAL_NUMBER, and the two amounts plus AveragePrice use PRICE. ProductCode and
 * the numeric fields other than Code pass no maxLength.
 */
fun productTradeFilterOptions(
    columns: List<ProductTradeTableColumn>
): List<ProductTradeFilterOption> = listOf(
    ProductTradeFilterOption(
        field = ProductTradeReportField.Code,
        titleKey = columns.columnTitle(ProductTradeReportField.Code),
        filterType = FilterFiledType.NUMBER,
        maxLength = 6,
        maxNumberValue = Decimal.of(999999L)
    ),
    ProductTradeFilterOption(
        field = ProductTradeReportField.Category,
        titleKey = columns.columnTitle(ProductTradeReportField.Category),
        filterType = FilterFiledType.TEXT,
        maxLength = 100
    ),
    ProductTradeFilterOption(
        field = ProductTradeReportField.Name,
        titleKey = columns.columnTitle(ProductTradeReportField.Name),
        filterType = FilterFiledType.TEXT,
        maxLength = 200
    ),
    ProductTradeFilterOption(
        field = ProductTradeReportField.ProductCode,
        titleKey = columns.columnTitle(ProductTradeReportField.ProductCode),
        filterType = FilterFiledType.TEXT
    ),
    ProductTradeFilterOption(
        field = ProductTradeReportField.Unit,
        titleKey = columns.columnTitle(ProductTradeReportField.Unit),
        filterType = FilterFiledType.TEXT,
        maxLength = 50
    ),
    ProductTradeFilterOption(
        field = ProductTradeReportField.TradeQuantity,
        titleKey = columns.columnTitle(ProductTradeReportField.TradeQuantity),
        filterType = FilterFiledType.DECIMAL_NUMBER
    ),
    ProductTradeFilterOption(
        field = ProductTradeReportField.TradeAmount,
        titleKey = columns.columnTitle(ProductTradeReportField.TradeAmount),
        filterType = FilterFiledType.PRICE
    ),
    ProductTradeFilterOption(
        field = ProductTradeReportField.ReturnQuantity,
        titleKey = columns.columnTitle(ProductTradeReportField.ReturnQuantity),
        filterType = FilterFiledType.DECIMAL_NUMBER
    ),
    ProductTradeFilterOption(
        field = ProductTradeReportField.ReturnAmount,
        titleKey = columns.columnTitle(ProductTradeReportField.ReturnAmount),
        filterType = FilterFiledType.PRICE
    ),
    ProductTradeFilterOption(
        field = ProductTradeReportField.AveragePrice,
        titleKey = columns.columnTitle(ProductTradeReportField.AveragePrice),
        filterType = FilterFiledType.PRICE
    )
)

/**
 * Returns ten sort options, in the same field order as the filters and again without RowNumber.
 * Each pairs a title with its ascending and descending ProductTradeReportOrderColumn values, and
 * the option stores no field. TradeQuantity, for example, maps to TRADE_QUANTITY_ASC and
 * TRADE_QUANTITY_DESC.
 */
fun productTradeSortOptions(
    columns: List<ProductTradeTableColumn>
): List<ProductTradeSortOption> = listOf(
    ProductTradeSortOption(
        titleKey = columns.sortTitle(ProductTradeReportField.Code),
        sortASC = ProductTradeReportOrderColumn.CODE_ASC,
        sortDESC = ProductTradeReportOrderColumn.CODE_DESC
    ),
    ProductTradeSortOption(
        titleKey = columns.sortTitle(ProductTradeReportField.Category),
        sortASC = ProductTradeReportOrderColumn.CATEGORY_ASC,
        sortDESC = ProductTradeReportOrderColumn.CATEGORY_DESC
    ),
    ProductTradeSortOption(
        titleKey = columns.sortTitle(ProductTradeReportField.Name),
        sortASC = ProductTradeReportOrderColumn.NAME_ASC,
        sortDESC = ProductTradeReportOrderColumn.NAME_DESC
    ),
    ProductTradeSortOption(
        titleKey = columns.sortTitle(ProductTradeReportField.ProductCode),
        sortASC = ProductTradeReportOrderColumn.PRODUCT_CODE_ASC,
        sortDESC = ProductTradeReportOrderColumn.PRODUCT_CODE_DESC
    ),
    ProductTradeSortOption(
        titleKey = columns.sortTitle(ProductTradeReportField.Unit),
        sortASC = ProductTradeReportOrderColumn.UNIT_ASC,
        sortDESC = ProductTradeReportOrderColumn.UNIT_DESC
    ),
    ProductTradeSortOption(
        titleKey = columns.sortTitle(ProductTradeReportField.TradeQuantity),
        sortASC = ProductTradeReportOrderColumn.TRADE_QUANTITY_ASC,
        sortDESC = ProductTradeReportOrderColumn.TRADE_QUANTITY_DESC
    ),
    ProductTradeSortOption(
        titleKey = columns.sortTitle(ProductTradeReportField.TradeAmount),
        sortASC = ProductTradeReportOrderColumn.TRADE_AMOUNT_ASC,
        sortDESC = ProductTradeReportOrderColumn.TRADE_AMOUNT_DESC
    ),
    ProductTradeSortOption(
        titleKey = columns.sortTitle(ProductTradeReportField.ReturnQuantity),
        sortASC = ProductTradeReportOrderColumn.RETURN_QUANTITY_ASC,
        sortDESC = ProductTradeReportOrderColumn.RETURN_QUANTITY_DESC
    ),
    ProductTradeSortOption(
        titleKey = columns.sortTitle(ProductTradeReportField.ReturnAmount),
        sortASC = ProductTradeReportOrderColumn.RETURN_AMOUNT_ASC,
        sortDESC = ProductTradeReportOrderColumn.RETURN_AMOUNT_DESC
    ),
    ProductTradeSortOption(
        titleKey = columns.sortTitle(ProductTradeReportField.AveragePrice),
        sortASC = ProductTradeReportOrderColumn.AVERAGE_PRICE_ASC,
        sortDESC = ProductTradeReportOrderColumn.AVERAGE_PRICE_DESC
    )
)

// Throws NoSuchElementException when no column has the given field.
private fun List<ProductTradeTableColumn>.columnTitle(
    field: ProductTradeReportField
): @Composable () -> String = first { it.field == field }.titleKey

/**
 * Does the same lookup as columnTitle and also throws NoSuchElementException for a missing field.
 * If two columns share a field, the first one's title wins. It returns the column's lambda itself,
 * not a string.
 */
private fun List<ProductTradeTableColumn>.sortTitle(
    field: ProductTradeReportField
): @Composable () -> String = first { it.field == field }.titleKey

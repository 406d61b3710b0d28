/*
 * Holds the editable state of one invoice line as Compose state holders, builds the holders for
 * its text fields, and links typed text to amounts. Amounts are read by parsing the text of the
 * quantity, unit price and discount fields each time the base is computed. A decimal result is
 * written back into a field as formatted text, so the text fields stay the single source of what
 * the user sees.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.input.TextFieldValue

import com.garvatia.aino.data.model.InvoiceUnitType
import com.garvatia.aino.data.model.ProductItemResponse
import com.garvatia.aino.data.model.ProductPriceItemResponse
import com.garvatia.aino.data.model.ProductType
import com.garvatia.aino.kmp.ui.component.FieldStates

import com.garvatia.aino.utils.formatDecimal
import com.garvatia.aino.utils.textToDecimal
import io.github.kormium.decimal.Decimal

/**
 * Each default is evaluated per construction, so every new row gets its own holders: quantity
 * starts at "1", price, discount and tax at "0", and conversionRate at one. copy() passes the
 * existing MutableState objects on, so a copied row shares its holders with the original unless
 * new ones are passed.
 */
internal data class InvoiceRowState(
    val id: Long,
    val productId: MutableState<Long?> = mutableStateOf(null),
    val productItem: MutableState<ProductItemResponse?> = mutableStateOf(null),

    val productName: MutableState<String> = mutableStateOf(""),
    val productAccountingCode: MutableState<Long> = mutableStateOf(0L),
    val productType: MutableState<ProductType?> = mutableStateOf(null),
    val productSalesPrice: MutableState<Decimal> = mutableStateOf(Decimal.ZERO),
    val productPurchasePrice: MutableState<Decimal> = mutableStateOf(Decimal.ZERO),
    val productInventory: MutableState<Decimal> = mutableStateOf(Decimal.ZERO),
    val productMinimumOrder: MutableState<Decimal> = mutableStateOf(Decimal.ZERO),
    val productLastSalesPrice: MutableState<Decimal?> = mutableStateOf(null),
    val productPriceList: MutableState<List<ProductPriceItemResponse>> = mutableStateOf(emptyList()),
    val copiedFromRowId: MutableState<Long?> = mutableStateOf(null),
    val productError: MutableState<String> = mutableStateOf(""),
    val description: FieldStates = newInvoiceFieldStates(),

    val unitType: MutableState<InvoiceUnitType> = mutableStateOf(InvoiceUnitType.MAIN),
    val unitName: MutableState<String> = mutableStateOf(""),
    val mainUnit: MutableState<String> = mutableStateOf(""),
    val subUnit: MutableState<String> = mutableStateOf(""),
    val conversionRate: MutableState<Decimal> = mutableStateOf(Decimal.ONE),
    val baseUnitPrice: MutableState<Decimal> = mutableStateOf(Decimal.ZERO),

    val taxRate: MutableState<Decimal> = mutableStateOf(Decimal.ZERO),
    val isTaxable: MutableState<Boolean> = mutableStateOf(false),

    val quantity: FieldStates = newInvoiceFieldStates("1"),
    val unitPrice: FieldStates = newInvoiceFieldStates("0"),
    val discount: FieldStates = newInvoiceFieldStates("0"),
    val discountCalculationMode: MutableState<InvoiceDiscountCalculationMode> = mutableStateOf(InvoiceDiscountCalculationMode.AMOUNT),
    val discountPercent: MutableState<Decimal> = mutableStateOf(Decimal.ZERO),
    val tax: FieldStates = newInvoiceFieldStates("0"),
)

/** A text field's state holders, starting with the given text. */
internal fun newInvoiceFieldStates(text: String = ""): FieldStates = FieldStates(
    textField = mutableStateOf(TextFieldValue(text)),
    error = mutableStateOf(""),
    mask = mutableStateOf(""),
    focusRequester = FocusRequester(),
)

/** The line before tax: quantity × unit price, less the discount. */
internal fun operationInvoiceContentRowBase(row: InvoiceRowState): Decimal =
    row.quantity.textField.value.text.textToDecimal() * row.unitPrice.textField.value.text.textToDecimal() -
        row.discount.textField.value.text.textToDecimal()

/**
 * Writes a decimal back as formatted text, for example a base of 17 computed from quantity "2",
 * price "10" and discount "3". It replaces the whole TextFieldValue, so any selection in the field
 * is replaced by the default one of a new TextFieldValue. The discount is always subtracted as an
 * amount here, since discountCalculationMode is not read.
 */
internal fun operationInvoiceContentUpdateTextField(field: FieldStates, value: Decimal) {
    field.textField.value = TextFieldValue(value.formatDecimal())
}

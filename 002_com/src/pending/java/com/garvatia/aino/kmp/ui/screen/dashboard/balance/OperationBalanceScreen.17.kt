package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Hash
import com.adamglin.phosphoricons.duotone.Package
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.data.model.Product
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.DropdownProductType
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.component.MoneyTextField
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.utils.asLabelValue
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.utils.CurrencyHelper
import com.garvatia.aino.utils.textToDecimal

import org.koin.compose.koinInject

/**
 * All field values and errors live in the sheet state, so this form holds no state of its own. The
 * currencyHelper comes from Koin unless one is passed in.
 */
@Composable
private fun InventoryBalanceRowForm(
    sheet: InventoryBalanceRowSheetState,
    platform: Platform,
    currencyHelper: CurrencyHelper = koinInject()
) {
    // When the picked item is a Product, its unit, barcode and code are copied into the sheet.
    // Otherwise those fields are set to empty strings. Both selecting and clearing reset
    // productError.
    CustomDropdownMenuBox(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.product),
        iconLeadingIcon = PhosphorIcons.Duotone.Package,
        isRequired = true,
        selectedId = sheet.productId.value,
        error = sheet.productError.value,
        view = DropdownType.PRODUCTS,
        filterType = DropdownProductType.PRODUCT,
        isPlaining = true,
        onSelect = { id, name, code, item, _ ->
            val product = item as? Product
            sheet.productId.value = id
            sheet.productName.value = name
            sheet.accountingCode.value = code
            sheet.unit.value = product?.unit1 ?: ""
            sheet.barcode.value = product?.barcode ?: ""
            sheet.code.value = product?.code ?: ""
            sheet.productError.value = ""
        },
        onClick = {
            sheet.productId.value = null
            sheet.productName.value = ""
            sheet.accountingCode.value = null
            sheet.unit.value = ""
            sheet.barcode.value = ""
            sheet.code.value = ""
            sheet.productError.value = ""
        },
        searchKey = "BalanceInventoryProduct"
    )

    Spacer(modifier = Modifier.size(12.dp))

    // Quantity is limited to 19 characters with at most 4 fraction digits. Any edit clears
    // quantityError.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        platform = platform,
        singleLine = true,
        value = sheet.quantity.value,
        onValueChange = { incoming ->
            val previousDigits = sheet.quantity.value.text.filter { it.isDigit() }
            val nextDigits = incoming.text.filter { it.isDigit() }
            sheet.quantity.value = incoming
            if (previousDigits == nextDigits) {
                // When the digit sequence is unchanged, the edit only touched separators or
                // formatting, so the caret is moved to the end. Otherwise the caret position from
                // the incoming value is kept.
                sheet.quantity.value = TextFieldValue(
                    text = incoming.text,
                    selection = TextRange(incoming.text.length)
                )
            }
        },
        onDecimalChange = { decimal ->
            sheet.quantity.value = TextFieldValue(
                text = decimal.toString(),
                selection = TextRange(decimal.toString().length)
            )
        },
        onTextChange = { _ ->
            sheet.quantityError.value = ""
        },
        label = stringResource(TextKey.quantity),
        keyboardType = KeyboardType.Decimal,
        imeAction = ImeAction.Next,
        leadingIcon = PhosphorIcons.Duotone.Hash,
        maxLength = 19,
        maxFractionDigits = 4,
        isQuantityInput = true,
        isRequired = true,
        error = sheet.quantityError.value
    )

    Spacer(modifier = Modifier.size(12.dp))

    // A parsed amount is rewritten using the selected currency's digitsAfterSeparator, with the
    // caret placed after the formatted text. Any edit clears unitPriceError.
    MoneyTextField(
        modifier = Modifier.fillMaxWidth(),
        platform = platform,
        value = sheet.unitPrice.value,
        onInputChange = { incoming ->
            val previousDigits = sheet.unitPrice.value.text.filter { it.isDigit() }
            val nextDigits = incoming.text.filter { it.isDigit() }
            sheet.unitPrice.value = incoming
            if (previousDigits == nextDigits) {
                // Same caret rule as the quantity field. An edit that leaves the digits unchanged
                // puts the caret at the end. A real digit edit keeps the incoming selection.
                sheet.unitPrice.value = TextFieldValue(
                    text = incoming.text,
                    selection = TextRange(incoming.text.length)
                )
            }
        },
        onTextChange = { _ ->
            sheet.unitPriceError.value = ""
        },
        onAmountChange = { decimal ->
            sheet.unitPrice.value = TextFieldValue(
                text = decimal.formatCurrency(
                    digits = currencyHelper.selectedCurrency().digitsAfterSeparator
                ),
                selection = TextRange(
                    decimal.formatCurrency(
                        digits = currencyHelper.selectedCurrency().digitsAfterSeparator
                    ).length
                )
            )
        },
        label = stringResource(TextKey.unit_amount),
        isRequired = true,
        error = sheet.unitPriceError.value
    )

    // The total is recomputed from the raw field text on every recomposition.
    Spacer(modifier = Modifier.size(8.dp))
    // Row total: quantity times unit price
    val total = sheet.quantity.value.text
        .textToDecimal()
        .times(sheet.unitPrice.value.text.textToDecimal())
    // A negative total is shown in parentheses rather than with a minus sign.
    Text(
        text = stringResource(TextKey.total_amount).asLabelValue(
            total.formatCurrency(
                wrapParenthesesForNegative = true
            )
        ),
        modifier = Modifier
            .padding(horizontal = 10.dp, vertical = 4.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium
    )
}

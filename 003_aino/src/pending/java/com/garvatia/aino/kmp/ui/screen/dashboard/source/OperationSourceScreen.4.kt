package com.garvatia.aino.kmp.ui.screen.dashboard.source

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Bank
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AppBarWithCenteredIconContent
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.SelectionFilterChip
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesHandlerState
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Thin wrapper that picks the edit or add title and hands every state unchanged to
 * operationSourceContentBody.
 */
@Composable
private fun operationSourceContentColumn(
    scope: ColumnScope,
    isEdit: Boolean,
    unsavedChangesHandler: UnsavedChangesHandlerState,
    isSaveLoading: Boolean,
    isDetailLoading: Boolean,
    allowedSourceTypes: Set<SourceType>,
    onUpdate: (Any?) -> Unit,
    onSubmit: (Any?) -> Unit,
    canSubmit: Boolean,
    selectedType: MutableState<SourceType?>,
    nameField: FieldStates,
    selectedBank: MutableState<Any?>,
    pleaseSelectSourceLogoString: String,
    pleaseEnterSourceNameString: String,
    accountingCodeField: FieldStates,
    invalidAccountingCodeMessage: String,
    sourceId: Long?,
    branchField: FieldStates,
    accountNumberField: FieldStates,
    cardNumberField: FieldStates,
    shebaField: FieldStates,
    accountHolderField: FieldStates,
    posNumberField: FieldStates,
    internetBankMobileField: FieldStates,
    paymentSwitchNumberField: FieldStates,
    paymentTerminalNumberField: FieldStates,
    shopAcceptorNumberField: FieldStates,
    descriptionField: FieldStates,
    isDefault: MutableState<Boolean>,
    normalizeCardNumber: (Any?) -> Any?,
) {
    // The back callback is remembered per handler, so recompositions reuse the same lambda and a
    // new one is built only when unsavedChangesHandler changes.
    AppBarWithCenteredIconContent(
        title = if (isEdit) stringResource(TextKey.edit_money_source) else stringResource(TextKey.add_money_source),
        icon = PhosphorIcons.Duotone.Bank,
        onBack = remember(unsavedChangesHandler) {
            { unsavedChangesHandler.handleBackNavigation() }
        },
        iconSize = 100.dp,
        iconPaddingBottom = 25.dp,
        clearFocusOnTapOutside = true,
    ) {
        // Arguments are positional and start with isSaveLoading, not isEdit as in this function's
        // parameters. Several neighbours share a type (Boolean, FieldStates, String), so a
        // reordered body parameter list would still compile but silently swap values.
        operationSourceContentBody(
            isSaveLoading, isEdit, isDetailLoading, allowedSourceTypes, onUpdate, onSubmit,
            canSubmit, selectedType, nameField, selectedBank, pleaseSelectSourceLogoString,
            pleaseEnterSourceNameString, accountingCodeField, invalidAccountingCodeMessage,
            sourceId, branchField, accountNumberField, cardNumberField, shebaField,
            accountHolderField, posNumberField, internetBankMobileField,
            paymentSwitchNumberField, paymentTerminalNumberField, shopAcceptorNumberField,
            descriptionField, isDefault, normalizeCardNumber,
        )
    }
}

// Makes a grid item span the whole row.
private fun LazyGridItemSpanScope.fullRowSpan(columnCount: Int): GridItemSpan = GridItemSpan(columnCount)

// One chip per source type; types not in allowedSourceTypes are shown disabled.
@Composable
private fun LazyGridItemScope.SourceTypeChipsItem(
    typeTitles: Map<SourceType, String>,
    selectedType: MutableState<SourceType?>,
    allowedSourceTypes: Set<SourceType>,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Every enum entry gets a chip in declaration order, including ones not allowed. A type
        // missing from typeTitles shows an empty label rather than failing.
        SourceType.entries.forEach { type ->
            SelectionFilterChip(
                selected = selectedType.value == type,
                onClick = { selectedType.value = type },
                label = typeTitles[type].orEmpty(),
                enabled = type in allowedSourceTypes,
            )
        }
    }
}

private fun clearAccountingCode(accountingCodeField: FieldStates, it: TextFieldValue) {
    // copy keeps the rest of the current TextFieldValue and only empties the text, unlike
    // setAccountingCode, which replaces the whole value.
    accountingCodeField.textField.value = it.copy(text = "")
}

private fun setAccountingCode(accountingCodeField: FieldStates, value: TextFieldValue) {
    accountingCodeField.textField.value = value
}

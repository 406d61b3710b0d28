package com.garvatia.aino.kmp.ui.screen.dashboard.transfer

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.ArrowLineUpRight
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.MoneyTextField
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.utils.CurrencyHelper

/**
 * The whole form state is passed in only because the first default origin resets the baseline
 * snapshot, which covers every field.
 */
@Composable
private fun LazyGridItemScope.OriginSourceItem(
    typeTitles: Map<SourceType, String>,
    selectedOriginType: MutableState<SourceType?>,
    selectedOriginId: MutableState<String?>,
    selectedOriginName: MutableState<String>,
    originReferenceField: FieldStates,
    originWageField: FieldStates,
    platform: Platform,
    originError: MutableState<String>,
    isEdit: Boolean,
    originDefaultApplied: MutableState<Boolean>,
    originalSnapshot: MutableState<Snapshot?>,
    amountField: FieldStates,
    destinationWageField: FieldStates,
    dateField: FieldStates,
    calendarType: CalendarType,
    transferHour: MutableState<String>,
    transferMinute: MutableState<String>,
    numberField: FieldStates,
    selectedProjectId: MutableState<String?>,
    selectedProjectName: MutableState<String>,
    selectedDestinationId: MutableState<String?>,
    selectedDestinationName: MutableState<String>,
    selectedDestinationType: MutableState<SourceType?>,
    descriptionField: FieldStates,
    destinationReferenceField: FieldStates
) {
    val originLabel = stringResource(TextKey.origin)
    val originIcon = PhosphorIcons.Duotone.ArrowLineUpRight
    val originIconTint = LocalColorScheme.current.onRosewoodContainer
    val originIconContainer = LocalColorScheme.current.rosewoodContainer

    // Changing the source type clears the chosen id, name and error, because a selection made
    // under one type does not apply to another.
    TransferSourceSection(
        label = originLabel,
        icon = originIcon,
        iconTint = originIconTint,
        iconContainerColor = originIconContainer,
        typeTitles = typeTitles,
        selectedType = selectedOriginType,
        selectedId = selectedOriginId,
        selectedName = selectedOriginName,
        referenceField = originReferenceField,
        walletReferenceField = originWageField,
        testTagPrefix = "TransferOriginSource",
        platform = platform,
        error = originError,
        onTypeSelected = { type ->
            selectedOriginType.value = type
            selectedOriginId.value = null
            selectedOriginName.value = ""
            originError.value = ""
        },
        onBaselineReset = {
            // Capture the default origin as the unchanged baseline only once, and only when adding.
            if (!isEdit && !originDefaultApplied.value) {
                // The baseline snapshot is taken from every current field, including the default
                // origin just filled in, so an untouched new form compares as unchanged.
                updateBaseline(
                    originalSnapshot = originalSnapshot,
                    amountField = amountField,
                    originWageField = originWageField,
                    destinationWageField = destinationWageField,
                    dateField = dateField,
                    calendarType = calendarType,
                    transferHour = transferHour,
                    transferMinute = transferMinute,
                    numberField = numberField,
                    selectedProjectId = selectedProjectId,
                    selectedProjectName = selectedProjectName,
                    selectedOriginId = selectedOriginId,
                    selectedOriginName = selectedOriginName,
                    selectedOriginType = selectedOriginType,
                    selectedDestinationId = selectedDestinationId,
                    selectedDestinationName = selectedDestinationName,
                    selectedDestinationType = selectedDestinationType,
                    descriptionField = descriptionField,
                    originReferenceField = originReferenceField,
                    destinationReferenceField = destinationReferenceField,
                    pattern = null
                )
                // The flag is set after the snapshot, so later origin changes count as edits and
                // no longer move the baseline.
                originDefaultApplied.value = true
            }
        }
    )
}

/**
 * The amount field shows the text held in amountField; a computed result is re-rendered with
 * getMoneyText and the cursor moves to the end of that text.
 */
@Composable
private fun LazyGridItemScope.AmountItem(
    amountField: FieldStates,
    amountError: MutableState<String>,
    platform: Platform,
    currencyHelper: CurrencyHelper
) {
    // Each change callback clears amountError, so a validation message disappears as soon as the
    // amount is edited.
    MoneyTextField(
        modifier = Modifier.fillMaxWidth(),
        textFieldValue = amountField.textField.value,
        label = stringResource(TextKey.amount),
        imeAction = ImeAction.Next,
        platform = platform,
        isErrorField = true,
        error = amountError.value,
        onValueChange = { value ->
            amountField.textField.value = value
            amountError.value = ""
        },
        onFormattedValueChange = {
            amountField.textField.value = it
            amountError.value = ""
        },
        onResultChange = { result ->
            amountField.textField.value = amountField.textField.value.copy(
                text = currencyHelper.getMoneyText(result, false),
                selection = TextRange(currencyHelper.getMoneyText(result, false).length)
            )
            amountError.value = ""
        }
    )
}

/**
 * Multi-column grids give the amount one cell, so it can share a row; a single-column grid gets
 * the whole row. For example, 3 columns gives span 1 and 1 column also gives span 1.
 */
private fun LazyGridItemSpanScope.amountSpan(columnCount: Int): GridItemSpan =
    if (columnCount > 1) GridItemSpan(1) else GridItemSpan(columnCount)

package com.garvatia.aino.kmp.ui.screen.dashboard.transfer

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableState
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.ArrowLineDownLeft
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.utils.CurrencyHelper
import kotlinx.datetime.Instant

// Grid items of the transfer form: the amount field, the origin section and the destination section.
private fun LazyGridScope.operationTransferContentGrid(
    columnCount: Int,
    amountField: FieldStates<String>,
    amountError: MutableState<String>,
    platform: Platform,
    currencyHelper: CurrencyHelper,
    typeTitles: Map<SourceType, String>,
    selectedOriginType: MutableState<SourceType?>,
    selectedOriginId: MutableState<Long?>,
    selectedOriginName: MutableState<String>,
    originReferenceField: FieldStates<String>,
    originWageField: FieldStates<String>,
    originError: MutableState<String>,
    isEdit: Boolean,
    originDefaultApplied: MutableState<Boolean>,
    originalSnapshot: MutableState<OperationFormSnapshot?>,
    destinationWageField: FieldStates<String>,
    dateField: FieldStates<Instant>,
    calendarType: CalendarType,
    transferHour: MutableState<Int?>,
    transferMinute: MutableState<Int?>,
    numberField: FieldStates<String>,
    selectedProjectId: MutableState<Long?>,
    selectedProjectName: MutableState<String>,
    selectedDestinationId: MutableState<Long?>,
    selectedDestinationName: MutableState<String>,
    selectedDestinationType: MutableState<SourceType?>,
    descriptionField: FieldStates<String>,
    destinationReferenceField: FieldStates<String>,
    destinationError: MutableState<String>,
    destinationDefaultApplied: MutableState<Boolean>
) {
    item(span = { operationTransferContentSpan1(columnCount, this) }) {
        operationTransferContentAmountItem(amountField, amountError, platform, currencyHelper, this)
    }

    item(span = { operationTransferContentSpan2(columnCount, this) }) {
        // The origin item receives the destination and shared fields as well as its own.
        operationTransferContentOriginItem(
            typeTitles, selectedOriginType, selectedOriginId, selectedOriginName, originReferenceField,
            originWageField, platform, originError, isEdit, originDefaultApplied, originalSnapshot,
            amountField, destinationWageField, dateField, calendarType, transferHour, transferMinute,
            numberField, selectedProjectId, selectedProjectName, selectedDestinationId,
            selectedDestinationName, selectedDestinationType, descriptionField, destinationReferenceField, this
        )
    }

    // With more than one column, the destination takes a single cell. With one column,
    // GridItemSpan(columnCount) spans the full row.
    item(span = {
        if (columnCount > 1) GridItemSpan(1) else GridItemSpan(columnCount)
    }) {
        TransferSourceSection(
            stringResource(TextKey.Destination),
            PhosphorIcons.Duotone.ArrowLineDownLeft,
            LocalColorScheme.current.onOliveGreenContainer,
            LocalColorScheme.current.oliveGreenContainer,
            typeTitles,
            selectedDestinationType,
            selectedDestinationId,
            selectedDestinationName,
            destinationReferenceField,
            destinationWageField,
            "TransferDestinationSource",
            platform,
            destinationError,
            { type ->
                selectedDestinationType.value = type
                // A new destination type clears the selected id and name, since a choice made
                // under the previous type would not match the new one.
                selectedDestinationId.value = null
                selectedDestinationName.value = ""
                // The old error message is also cleared, so the new type starts without a stale
                // message.
                destinationError.value = ""
            },
            {
                // Runs only when creating, and only once: the first time this callback fires,
                // originalSnapshot is rebuilt from the current form state. The flag then blocks
                // later calls, so the baseline does not move again. In edit mode the snapshot is
                // left as it is.
                if (!isEdit && !destinationDefaultApplied.value) {
                    operationTransferContentUpdateBaseline(
                        originalSnapshot, amountField, originWageField, destinationWageField, dateField, calendarType,
                        numberField, selectedProjectId, selectedProjectName, selectedOriginId, selectedOriginName,
                        selectedOriginType, selectedDestinationId, selectedDestinationName, selectedDestinationType,
                        descriptionField, originReferenceField, destinationReferenceField, transferHour,
                        transferMinute, null
                    )
                    // Set only after the baseline update, so the update has already run once when
                    // the flag turns on.
                    destinationDefaultApplied.value = true
                }
            }
        )
    }

}

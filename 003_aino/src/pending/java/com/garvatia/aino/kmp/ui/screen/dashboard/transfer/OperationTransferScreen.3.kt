package com.garvatia.aino.kmp.ui.screen.dashboard.transfer

import androidx.compose.runtime.MutableState
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.OperationTransferRequest
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.sourceDisplayName
import com.garvatia.aino.kmp.ui.utils.clearField
import com.garvatia.aino.kmp.ui.utils.updateText
import com.garvatia.aino.utils.formatDecimal
import com.garvatia.aino.utils.getNow
import com.garvatia.aino.utils.textToDecimal
import com.garvatia.aino.utils.textToLongOrNull
import com.garvatia.aino.utils.toDateSlash
import com.garvatia.aino.utils.toDateSlashString
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime

// Reads the current form state into a request; an unparsable date falls back to today.
private fun operationTransferContentBuildSnapshot(
    amountField: FieldStates,
    originWageField: FieldStates,
    destinationWageField: FieldStates,
    dateField: FieldStates,
    calendarType: CalendarType,
    numberField: FieldStates,
    selectedProjectId: MutableState<Long?>,
    selectedProjectName: MutableState<String>,
    selectedOriginId: MutableState<Long?>,
    selectedOriginName: MutableState<String?>,
    selectedOriginType: MutableState<SourceType?>,
    selectedDestinationId: MutableState<Long?>,
    selectedDestinationName: MutableState<String?>,
    selectedDestinationType: MutableState<SourceType?>,
    descriptionField: FieldStates,
    originReferenceField: FieldStates,
    destinationReferenceField: FieldStates,
    transferHour: MutableState<Int>,
    transferMinute: MutableState<Int>,
    id: Long?
): OperationTransferRequest {
    val priceDec = amountField.textField.value.text.textToDecimal()
    val originWageDec = originWageField.textField.value.text.textToDecimal()
    val destinationWageDec = destinationWageField.textField.value.text.textToDecimal()
    val dateStr = dateField.textField.value.text
    // Validation rejects an empty or unparsable date before a request is built. This fallback
    // therefore mostly shapes snapshots taken while the date text is invalid.
    val localDateDate = dateStr.toDateSlash(calendarType) ?: getNow().date
    val transferTimeValue = operationTransferContentTransferTime(transferHour, transferMinute)
    // Seconds and nanoseconds come from the same time value as hour and minute, so the date part
    // and the time part are assembled independently.
    val finalDate = LocalDateTime(
        year = localDateDate.year,
        month = localDateDate.month,
        day = localDateDate.day,
        hour = transferTimeValue.hour,
        minute = transferTimeValue.minute,
        second = transferTimeValue.second,
        nanosecond = transferTimeValue.nanosecond
    )
    return OperationTransferRequest(
        id = id,
        number = numberField.textField.value.text.trim().textToLongOrNull(),
        projectId = selectedProjectId.value,
        projectName = selectedProjectName.value.ifBlank { null },
        originId = selectedOriginId.value,
        originName = selectedOriginName.value,
        originType = selectedOriginType.value,
        destinationId = selectedDestinationId.value,
        destinationName = selectedDestinationName.value,
        destinationType = selectedDestinationType.value,
        price = priceDec,
        description = descriptionField.textField.value.text,
        originReference = originReferenceField.textField.value.text,
        destinationReference = destinationReferenceField.textField.value.text,
        originWagePrice = originWageDec,
        destinationWagePrice = destinationWageDec,
        date = finalDate,
    )
}

/**
 * Stores the current form, read the same way as a request, in originalSnapshot.
 */
private fun operationTransferContentUpdateBaseline(
    originalSnapshot: MutableState<OperationTransferRequest?>,
    amountField: FieldStates,
    originWageField: FieldStates,
    destinationWageField: FieldStates,
    dateField: FieldStates,
    calendarType: CalendarType,
    numberField: FieldStates,
    selectedProjectId: MutableState<Long?>,
    selectedProjectName: MutableState<String>,
    selectedOriginId: MutableState<Long?>,
    selectedOriginName: MutableState<String?>,
    selectedOriginType: MutableState<SourceType?>,
    selectedDestinationId: MutableState<Long?>,
    selectedDestinationName: MutableState<String?>,
    selectedDestinationType: MutableState<SourceType?>,
    descriptionField: FieldStates,
    originReferenceField: FieldStates,
    destinationReferenceField: FieldStates,
    transferHour: MutableState<Int>,
    transferMinute: MutableState<Int>,
    id: Long?
) {
    originalSnapshot.value = operationTransferContentBuildSnapshot(
        amountField,
        originWageField,
        destinationWageField,
        dateField,
        calendarType,
        numberField,
        selectedProjectId,
        selectedProjectName,
        selectedOriginId,
        selectedOriginName,
        selectedOriginType,
        selectedDestinationId,
        selectedDestinationName,
        selectedDestinationType,
        descriptionField,
        originReferenceField,
        destinationReferenceField,
        transferHour,
        transferMinute,
        id
    )
}

/**
 * Puts every field back to its empty state. The date becomes the given today string, and the time
 * becomes the current hour and minute. Both default-applied flags are cleared. Unless keepTypes is
 * set, both source types return to BANK.
 */
private fun operationTransferContentResetForm(
    numberField: FieldStates,
    descriptionField: FieldStates,
    amountField: FieldStates,
    originReferenceField: FieldStates,
    destinationReferenceField: FieldStates,
    originWageField: FieldStates,
    destinationWageField: FieldStates,
    selectedProjectId: MutableState<Long?>,
    selectedProjectName: MutableState<String>,
    selectedOriginId: MutableState<Long?>,
    selectedOriginName: MutableState<String?>,
    selectedDestinationId: MutableState<Long?>,
    selectedDestinationName: MutableState<String?>,
    originError: MutableState<String?>,
    destinationError: MutableState<String?>,
    amountError: MutableState<String?>,
    dateField: FieldStates,
    today: String,
    selectedOriginType: MutableState<SourceType?>,
    selectedDestinationType: MutableState<SourceType?>,
    transferHour: MutableState<Int>,
    transferMinute: MutableState<Int>,
    originDefaultApplied: MutableState<Boolean>,
    destinationDefaultApplied: MutableState<Boolean>,
    keepTypes: Boolean = false
) {
    numberField.clearField()
    descriptionField.clearField()
    amountField.clearField()
    originReferenceField.clearField()
    destinationReferenceField.clearField()
    originWageField.clearField()
    destinationWageField.clearField()
    selectedProjectId.value = null
    selectedProjectName.value = ""
    selectedOriginId.value = null
    selectedOriginName.value = ""
    selectedDestinationId.value = null
    selectedDestinationName.value = ""
    // "No error" is written as the empty string here and in validation, not as null.
    originError.value = ""
    destinationError.value = ""
    amountError.value = ""
    dateField.updateText(today)
    // The time is read separately from today, so it reflects the moment of the reset rather than
    // the moment today was formatted.
    val defaultTime = getNow().time
    transferHour.value = defaultTime.hour
    transferMinute.value = defaultTime.minute
    originDefaultApplied.value = false
    destinationDefaultApplied.value = false
    // With keepTypes the source types survive, but ids and names above are always cleared. A kept
    // type therefore starts with no selection.
    if (!keepTypes) {
        selectedOriginType.value = SourceType.BANK
        selectedDestinationType.value = SourceType.BANK
    }
}

/**
 * Resets the form and then takes a fresh baseline from the result. The baseline snapshot always
 * has a null id.
 */
private fun operationTransferContentResetFormToDefaults(
    numberField: FieldStates,
    descriptionField: FieldStates,
    amountField: FieldStates,
    originReferenceField: FieldStates,
    destinationReferenceField: FieldStates,
    originWageField: FieldStates,
    destinationWageField: FieldStates,
    selectedProjectId: MutableState<Long?>,
    selectedProjectName: MutableState<String>,
    selectedOriginId: MutableState<Long?>,
    selectedOriginName: MutableState<String?>,
    selectedDestinationId: MutableState<Long?>,
    selectedDestinationName: MutableState<String?>,
    originError: MutableState<String?>,
    destinationError: MutableState<String?>,
    amountError: MutableState<String?>,
    dateField: FieldStates,
    today: String,
    selectedOriginType: MutableState<SourceType?>,
    selectedDestinationType: MutableState<SourceType?>,
    transferHour: MutableState<Int>,
    transferMinute: MutableState<Int>,
    originDefaultApplied: MutableState<Boolean>,
    destinationDefaultApplied: MutableState<Boolean>,
    originalSnapshot: MutableState<OperationTransferRequest?>,
    calendarType: CalendarType,
    keepTypes: Boolean = false
) {
    operationTransferContentResetForm(
        numberField,
        descriptionField,
        amountField,
        originReferenceField,
        destinationReferenceField,
        originWageField,
        destinationWageField,
        selectedProjectId,
        selectedProjectName,
        selectedOriginId,
        selectedOriginName,
        selectedDestinationId,
        selectedDestinationName,
        originError,
        destinationError,
        amountError,
        dateField,
        today,
        selectedOriginType,
        selectedDestinationType,
        transferHour,
        transferMinute,
        originDefaultApplied,
        destinationDefaultApplied,
        keepTypes
    )
    // This must run after the reset so the baseline records the cleared form. The id is null
    // because a reset form represents a new transfer.
    operationTransferContentUpdateBaseline(
        originalSnapshot,
        amountField,
        originWageField,
        destinationWageField,
        dateField,
        calendarType,
        numberField,
        selectedProjectId,
        selectedProjectName,
        selectedOriginId,
        selectedOriginName,
        selectedOriginType,
        selectedDestinationId,
        selectedDestinationName,
        selectedDestinationType,
        descriptionField,
        originReferenceField,
        destinationReferenceField,
        transferHour,
        transferMinute,
        null
    )
}

/**
 * Copies a stored transfer into the form fields. Names go through sourceDisplayName, and a missing
 * project name becomes "".
 */
private fun operationTransferContentPopulateForm(
    numberField: FieldStates,
    selectedProjectId: MutableState<Long?>,
    selectedProjectName: MutableState<String>,
    selectedOriginType: MutableState<SourceType?>,
    selectedOriginId: MutableState<Long?>,
    selectedOriginName: MutableState<String?>,
    selectedDestinationType: MutableState<SourceType?>,
    selectedDestinationId: MutableState<Long?>,
    selectedDestinationName: MutableState<String?>,
    amountField: FieldStates,
    descriptionField: FieldStates,
    originReferenceField: FieldStates,
    destinationReferenceField: FieldStates,
    originWageField: FieldStates,
    destinationWageField: FieldStates,
    dateField: FieldStates,
    calendarType: CalendarType,
    transferHour: MutableState<Int>,
    transferMinute: MutableState<Int>,
    originDefaultApplied: MutableState<Boolean>,
    destinationDefaultApplied: MutableState<Boolean>,
    transfer: OperationTransferRequest
) {
    // Only positive numbers are shown; anything else leaves the field empty.
    numberField.updateText(transfer.number?.takeIf { it > 0L }?.toString().orEmpty())
    selectedProjectId.value = transfer.projectId
    selectedProjectName.value = transfer.projectName ?: ""

    selectedOriginType.value = transfer.originType
    selectedOriginId.value = transfer.originId
    // The stored name is the display form built from name and accounting code. Later snapshots
    // send this display string as originName, not the raw name from the loaded transfer.
    selectedOriginName.value = sourceDisplayName(transfer.originName, transfer.originAccountingCode)
    selectedDestinationType.value = transfer.destinationType
    selectedDestinationId.value = transfer.destinationId
    selectedDestinationName.value = sourceDisplayName(transfer.destinationName, transfer.destinationAccountingCode)

    // The amount round-trips through formatDecimal here and textToDecimal in the snapshot.
    amountField.updateText(transfer.price.formatDecimal())
    descriptionField.updateText(transfer.description)
    originReferenceField.updateText(transfer.originReference)
    destinationReferenceField.updateText(transfer.destinationReference)

    originWageField.updateText(transfer.originWagePrice.formatDecimal())
    destinationWageField.updateText(transfer.destinationWagePrice.formatDecimal())

    // The date is shown in the active calendar. toDateSlash parses it back with the same
    // calendarType when the snapshot is built.
    dateField.updateText(transfer.date.date.toDateSlashString(calendarType))
    // Only hour and minute are kept in form state, so seconds of the stored date are not carried
    // back from these fields.
    transferHour.value = transfer.date.time.hour
    transferMinute.value = transfer.date.time.minute

    // Loading a transfer marks both defaults as applied, the opposite of what a reset does.
    originDefaultApplied.value = true
    destinationDefaultApplied.value = true
}

/**
 * Checks run in a fixed order and stop at the first failure. Number and date failures switch to
 * tab 0 and request focus. Amount, origin and destination failures switch to tab 1 and only set an
 * error message.
 */
private fun operationTransferContentValidateForm(
    numberField: FieldStates,
    pleaseEnterValidValueString: String,
    dateField: FieldStates,
    calendarType: CalendarType,
    pleaseEnterDateString: String,
    amountField: FieldStates,
    amountError: MutableState<String?>,
    pleaseEnterAmountString: String,
    selectedOriginId: MutableState<Long?>,
    originError: MutableState<String?>,
    pleaseSelectOriginString: String,
    selectedDestinationId: MutableState<Long?>,
    destinationError: MutableState<String?>,
    pleaseSelectDestinationString: String,
    selectedMainTab: MutableState<Int>
): Boolean {
    val numberTokenStr = numberField.textField.value.text.trim()
    val parsedNumber = numberTokenStr.textToLongOrNull()
    // An entered number must lie in 1 until 100,000,000; an empty field is allowed.
    if (parsedNumber != null && (parsedNumber < 1L || parsedNumber >= 100_000_000L)) {
        // For example, 99,999,999 passes and 100,000,000 or 0 fails.
        selectedMainTab.value = 0
        numberField.error.value = pleaseEnterValidValueString
        numberField.focusRequester.requestFocus()
        return false
    } else {
        numberField.error.value = ""
    }
    val dateStr = dateField.textField.value.text.trim()
    // The text must parse with the same calendar type used to display it, so a date written for
    // another calendar fails here.
    if (dateStr.isNotEmpty() && dateStr.toDateSlash(calendarType) != null) {
        dateField.error.value = ""
    } else {
        selectedMainTab.value = 0
        dateField.error.value = pleaseEnterDateString
        dateField.focusRequester.requestFocus()
        return false
    }
    // Zero and negative amounts are both rejected. The wage fields are not checked.
    if (amountField.textField.value.text.textToDecimal() <= Decimal.ZERO) {
        selectedMainTab.value = 1
        amountError.value = pleaseEnterAmountString
        return false
    } else {
        amountError.value = ""
    }
    val originId = selectedOriginId.value
    if (originId == null) {
        selectedMainTab.value = 1
        originError.value = pleaseSelectOriginString
        return false
    } else {
        originError.value = ""
    }
    val destinationId = selectedDestinationId.value
    if (destinationId == null) {
        selectedMainTab.value = 1
        destinationError.value = pleaseSelectDestinationString
        return false
    } else {
        destinationError.value = ""
    }
    // Origin and destination must differ.
    if (originId == destinationId) {
        selectedMainTab.value = 1
        destinationError.value = pleaseSelectDestinationString
        return false
    }
    return true
}

// New transfers are sent without an id; a missing origin or destination becomes 0.
private fun operationTransferContentBuildAddRequest(
    transferId: Long?,
    amountField: FieldStates,
    originWageField: FieldStates,
    destinationWageField: FieldStates,
    dateField: FieldStates,
    calendarType: CalendarType,
    numberField: FieldStates,
    selectedProjectId: MutableState<Long?>,
    selectedProjectName: MutableState<String>,
    selectedOriginId: MutableState<Long?>,
    selectedOriginName: MutableState<String?>,
    selectedOriginType: MutableState<SourceType?>,
    selectedDestinationId: MutableState<Long?>,
    selectedDestinationName: MutableState<String?>,
    selectedDestinationType: MutableState<SourceType?>,
    descriptionField: FieldStates,
    originReferenceField: FieldStates,
    destinationReferenceField: FieldStates,
    transferHour: MutableState<Int>,
    transferMinute: MutableState<Int>
): OperationTransferRequest {
    // transferId only reaches the snapshot; the copy below always replaces it with null.
    return operationTransferContentBuildSnapshot(
        amountField,
        originWageField,
        destinationWageField,
        dateField,
        calendarType,
        numberField,
        selectedProjectId,
        selectedProjectName,
        selectedOriginId,
        selectedOriginName,
        selectedOriginType,
        selectedDestinationId,
        selectedDestinationName,
        selectedDestinationType,
        descriptionField,
        originReferenceField,
        destinationReferenceField,
        transferHour,
        transferMinute,
        transferId
    ).copy(
        id = null,
        originId = (selectedOriginId.value ?: 0L),
        destinationId = (selectedDestinationId.value ?: 0L)
    )
}

/**
 * Same as the add request but keeps the given id. A missing origin or destination also becomes 0.
 */
private fun operationTransferContentBuildEditRequest(
    amountField: FieldStates,
    originWageField: FieldStates,
    destinationWageField: FieldStates,
    dateField: FieldStates,
    calendarType: CalendarType,
    numberField: FieldStates,
    selectedProjectId: MutableState<Long?>,
    selectedProjectName: MutableState<String>,
    selectedOriginId: MutableState<Long?>,
    selectedOriginName: MutableState<String?>,
    selectedOriginType: MutableState<SourceType?>,
    selectedDestinationId: MutableState<Long?>,
    selectedDestinationName: MutableState<String?>,
    selectedDestinationType: MutableState<SourceType?>,
    descriptionField: FieldStates,
    originReferenceField: FieldStates,
    destinationReferenceField: FieldStates,
    transferHour: MutableState<Int>,
    transferMinute: MutableState<Int>,
    id: Long
): OperationTransferRequest {
    return operationTransferContentBuildSnapshot(
        amountField,
        originWageField,
        destinationWageField,
        dateField,
        calendarType,
        numberField,
        selectedProjectId,
        selectedProjectName,
        selectedOriginId,
        selectedOriginName,
        selectedOriginType,
        selectedDestinationId,
        selectedDestinationName,
        selectedDestinationType,
        descriptionField,
        originReferenceField,
        destinationReferenceField,
        transferHour,
        transferMinute,
        id
    ).copy(
        id = id,
        originId = (selectedOriginId.value ?: 0L),
        destinationId = (selectedDestinationId.value ?: 0L)
    )
}

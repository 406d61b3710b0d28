/*
 * Compose pieces of a worker-to-worker transfer form, all working on state that the caller owns as
 * MutableState and FieldStates objects. A section card lets the user choose a worker type, shows
 * that type's picker backed by a Koin view model whose key is the caller's prefix plus the type,
 * and writes the chosen id and name back into the caller's states. It also holds reference-number
 * and wage inputs. A submit button wraps every form state in one remembered handler that calls
 * submitForm. A date item renders a date field with date and time pickers inside a lazy-grid cell.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.transfer

import com.garvatia.aino.kmp.ui.component.SuperMenuItem
import androidx.compose.runtime.LaunchedEffect

// Left out of the build: OperationTransferScreen.kt's pieces of another design that the screen does not reach:
// the worker-selection TransferSourceSection (SourceType.Franchise/Employee/Seasonal, Franchise/Employee/Seasonal
// option screens and view models, PersianNumberInput, MoneyReadOnlyCalculatedInput, TransferSourceTypeSelector),
// SubmitTransferButton (SuperMenuItem, AppBarButton(loading)) that nothing calls, and operationTransferContentDateItem
// (DateTextField with time picker, operationTransferContentDate*/TimeSelected helpers) that nothing calls.

@Composable
private fun TransferSourceSection(
    title: String,
    icon: ImageVector,
    iconColor: Color,
    iconBackground: Color,
    chipTitles: Map<SourceType, String>,
    selectedType: MutableState<SourceType>,
    selectedId: MutableState<Long>,
    selectedName: MutableState<String>,
    referenceField: FieldStates,
    wageField: FieldStates,
    sourceViewModelKeyPrefix: String,
    platform: Platform? = Platform.UNKNOW,
    errorMessage: MutableState<String>,
    onTypeChanged: (SourceType) -> Unit,
    onAutoSelection: (() -> Unit)? = null,
    currencyHelper: CurrencyHelper = koinInject()
) {
    // The card has 24dp corners and a 1dp border in the highest container tone.
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainerLow
        ),
        shape = RoundedCornerShape(24.dp),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.surfaceContainerHighest)
    ) {
        // Used by the reference input's next and previous actions to move focus down or up.
        val localFocusManager = LocalFocusManager.current
        // Remembered for each card and handed to the franchise and seasonal pickers; the employee
        // picker gets none.
        val snackbarHostState = remember { SnackbarHostState() }
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .background(
                            color = iconBackground,
                            shape = RoundedCornerShape(12.dp)
                        )
                        .padding(8.dp)
                ) {
                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                        tint = iconColor,
                        modifier = Modifier.size(18.dp)
                    )
                }
                Spacer(modifier = Modifier.width(10.dp))
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
                    color = MaterialTheme.colorScheme.onSurface
                )
            }

            // This function only reads selectedType. Changing the type depends on the caller's
            // onTypeChanged updating that state.
            TransferSourceTypeSelector(
                title = "نوع کارگر",
                selectedType = selectedType.value,
                chipTitles = chipTitles,
                onTypeChanged = onTypeChanged,
            )

            // Auto-select when the chosen source type offers exactly one option.
            selectedType.value.let { sourceType ->
                val count = when (sourceType) {
                    SourceType.Franchise -> {
                        // This uses the same key as the franchise picker below, so the count comes
                        // from the list that picker shows; the same holds for the seasonal and
                        // employee branches.
                        val viewModel = koinViewModel<FranchiseOptionSelectScreenModel>(
                            key = "${sourceViewModelKeyPrefix}_FRANCHISE"
                        )
                        // A null list counts as zero items, so auto-selection does not fire.
                        val items = viewModel.viewModelState.value.item ?: emptyList()
                        items.size
                    }

                    SourceType.Seasonal -> {
                        val viewModel = koinViewModel<SeasonalOptionSelectScreenModel>(
                            key = "${sourceViewModelKeyPrefix}_SEASONAL"
                        )
                        val items = viewModel.viewModelState.value.item ?: emptyList()
                        items.size
                    }

                    SourceType.Employee -> {
                        val viewModel = koinViewModel<EmployeeOptionSelectScreenModel>(
                            key = "${sourceViewModelKeyPrefix}_EMPLOYEE"
                        )
                        val items = viewModel.viewModelState.value.item ?: emptyList()
                        items.size
                    }
                }
                // This check runs when the type or the item count changes, so onAutoSelection is
                // called once each time the list comes to hold exactly one item.
                LaunchedEffect(sourceType, count) {
                    // The section never picks the lone item itself; choosing it is left to the
                    // caller's callback.
                    if (count == 1 && onAutoSelection != null) {
                        onAutoSelection()
                    }
                }
            }

            // Clears the reference field's error when the card first appears and whenever the
            // worker type changes.
            LaunchedEffect(selectedType.value) {
                referenceField.error.value = ""
            }
            // Exactly one picker is shown, matching the type. Each onSelect writes the id and name
            // and clears errorMessage, so the error text below disappears once a worker is chosen.
            when (selectedType.value) {
                SourceType.Franchise -> {
                    // Shown without a header and with no padding, so the picker fits inside the
                    // card's own padding.
                    FranchiseOptionSelectScreen(
                        platform = platform,
                        selectedFranchiseId = selectedId.value,
                        paddingValues = PaddingValues(0.dp),
                        title="انتخاب کارگر",
                        showHeader = false,
                        viewModelKey = "${sourceViewModelKeyPrefix}_FRANCHISE",
                        snackbarHostState = snackbarHostState,
                        onSelect = { id, name ->
                            selectedId.value = id
                            selectedName.value = name
                            errorMessage.value = ""
                        }
                    )
                }

                SourceType.Employee -> {
                    // Same as the franchise picker, but with the employee key and without the
                    // snackbar host.
                    EmployeeOptionSelectScreen(
                        platform = platform,
                        selectedEmployeeId = selectedId.value,
                        paddingValues = PaddingValues(0.dp),
                        title="انتخاب کارگر",
                        showHeader = false,
                        viewModelKey = "${sourceViewModelKeyPrefix}_EMPLOYEE",
                        onSelect = { id, name ->
                            selectedId.value = id
                            selectedName.value = name
                            errorMessage.value = ""
                        }
                    )
                }

                SourceType.Seasonal -> {
                    // Same pattern, using the seasonal key and the shared snackbar host.
                    SeasonalOptionSelectScreen(
                        platform = platform,
                        selectedSeasonalWorkerId = selectedId.value,
                        paddingValues = PaddingValues(0.dp),
                        title="انتخاب کارگر",
                        showHeader = false,
                        viewModelKey = "${sourceViewModelKeyPrefix}_SEASONAL",
                        snackbarHostState = snackbarHostState,
                        onSelect = { id, name ->
                            selectedId.value = id
                            selectedName.value = name
                            errorMessage.value = ""
                        }
                    )
                }
            }

            // The error text is set by the caller, and only a non-blank message is shown.
            if (errorMessage.value.isNotBlank()) {
                Text(
                    text = errorMessage.value,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall
                )
            }

            // The "-REF" key keeps the origin and destination inputs apart when they share a
            // screen. The done action does nothing.
            PersianNumberInput(
                state = referenceField,
                label = "شماره حواله",
                type = PersianNumberInputType.Number,
                key = "$sourceViewModelKeyPrefix-REF",
                platform = platform,
                keyboardActions = PersianNumberInputKeyboardActions(
                    next = {
                        localFocusManager.moveFocus(FocusDirection.Down)
                    },
                    done = { },
                    previous = {
                        localFocusManager.moveFocus(FocusDirection.Up)
                    },
                )
            )

            // While the input holds a result, the helper line shows the wage formatted by
            // currencyHelper; otherwise it shows a fixed hint.
            MoneyReadOnlyCalculatedInput(
                state = wageField,
                label = "دستمزد",
                platform = platform,
                key = "$sourceViewModelKeyPrefix-WAGE",
                helper = { isResult -> if (isResult) "دستمزد: ${currencyHelper.format(wageField.value)}" else "عدد فقط قابل اصلاح است" }
            )
        }
    }
}

// ═══════════════════════════════════════════════════════════════
//  Submit Button
// ═══════════════════════════════════════════════════════════════
@Composable
private fun SubmitTransferButton(
    onUpdate: (OperationTransferRequest) -> Unit,
    onSubmit: (OperationTransferRequest, Boolean) -> Unit,
    canSubmit: Boolean,
    numberField: FieldStates,
    selectedMainTab: MutableState<Int>,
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
    isEdit: Boolean,
    initialTransfer: OperationTransferRequest?,
    transferId: Long?,
    originWageField: FieldStates,
    destinationWageField: FieldStates,
    transferHour: MutableState<Int>,
    transferMinute: MutableState<Int>,
    selectedProjectId: MutableState<Long?>,
    selectedProjectName: MutableState<String>,
    selectedOriginName: MutableState<String>,
    selectedOriginType: MutableState<SourceType?>,
    selectedDestinationName: MutableState<String>,
    selectedDestinationType: MutableState<SourceType?>,
    descriptionField: FieldStates,
    originReferenceField: FieldStates,
    destinationReferenceField: FieldStates,
    isSubmitLoading: Boolean,
    submitMenuItems: List<SuperMenuItem>,
) {
    // The handler is rebuilt only when a key changes. MutableState and FieldStates keys compare as
    // the same objects, so new values inside them do not rebuild it, but submitForm reads them
    // when the button is clicked. Changed plain values such as canSubmit or isEdit do rebuild it.
    val onClick = remember(
        canSubmit, numberField, selectedMainTab, pleaseEnterValidValueString, dateField, calendarType,
        pleaseEnterDateString, amountField, amountError, pleaseEnterAmountString, selectedOriginId, originError,
        pleaseSelectOriginString, selectedDestinationId, destinationError, pleaseSelectDestinationString,
        isEdit, initialTransfer, transferId, onUpdate, originWageField, destinationWageField,
        transferHour, transferMinute, selectedProjectId, selectedProjectName, selectedOriginName,
        selectedOriginType, selectedDestinationName, selectedDestinationType, descriptionField,
        originReferenceField, destinationReferenceField, onSubmit
    ) {
        {
            // The arguments are passed by position, and several neighbours share a type
            // (FieldStates, MutableState<Long?>, String), so the order must match submitForm's
            // parameters; a swapped pair would still compile.
            submitForm(
                canSubmit, isEdit, initialTransfer, transferId, onUpdate, onSubmit, numberField,
                pleaseEnterValidValueString, dateField, calendarType, pleaseEnterDateString, amountField,
                amountError, pleaseEnterAmountString, selectedOriginId, originError, pleaseSelectOriginString,
                selectedDestinationId, destinationError, pleaseSelectDestinationString, selectedMainTab,
                originWageField, destinationWageField, selectedProjectId, selectedProjectName, selectedOriginName,
                selectedOriginType, selectedDestinationName, selectedDestinationType, descriptionField,
                originReferenceField, destinationReferenceField, transferHour, transferMinute, false
            )
        }
    }

    // The button is disabled unless canSubmit, shows loading from isSubmitLoading, and is given
    // submitMenuItems as its menu.
    AppBarButton(
        onClick = onClick,
        icon = PhosphorIcons.Bold.Check,
        iconSize = 18.dp,
        loading = isSubmitLoading,
        menuItems = submitMenuItems,
        enabled = canSubmit,
    )
}

/**
 * Draws the transfer date field. Its title is the localized date label followed by the current
 * time from the hour and minute states. Each change and pick is passed to a helper, and the
 * remember keys match the states that helper uses.
 */
@Composable
    private fun operationTransferContentDateItem(
        dateField: FieldStates,
        calendarType: CalendarType,
        transferHour: MutableState<Int>,
        transferMinute: MutableState<Int>,
        scope: LazyGridItemScope
    ) {
        // apply runs the field with the grid item scope as receiver; its result is discarded.
        scope.apply {
            // The field is not read-only, so typed text goes through onTextChange and
            // onValueChange as well as through the pickers.
            DateTextField(
                modifier = Modifier.fillMaxWidth(),
                value = dateField.textField.value,
                title = stringResource(TextKey.date) + " (" + operationTransferContentTransferTime(transferHour, transferMinute).getTimeFormat() + ")",
                leadingIcon = PhosphorIcons.Duotone.CalendarBlank,
                focusRequester = dateField.focusRequester,
                readOnly = false,
                imeAction = ImeAction.Next,
                calendarType = calendarType,
                singleLine = true,
                showDatePicker = true,
                showTimePicker = true,
                initialTime = operationTransferContentTransferTime(transferHour, transferMinute),
                errorMessage = dateField.error.value,
                onValueChange = remember(dateField) { { value -> operationTransferContentDateValueChange(dateField, value) } },
                onTextChange = remember(dateField) { { value -> operationTransferContentDateTextChange(dateField, value) } },
                onDateSelected = remember(calendarType, dateField) {
                    { value -> operationTransferContentDateSelected(calendarType, dateField, value) }
                },
                onTimeSelected = remember(transferHour, transferMinute, dateField) {
                    { value -> operationTransferContentTimeSelected(transferHour, transferMinute, dateField, value) }
                }
            )
        }
    }

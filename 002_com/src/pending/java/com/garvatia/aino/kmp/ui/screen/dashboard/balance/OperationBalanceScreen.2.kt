package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.data.model.State
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.extentions.Result
import com.garvatia.aino.kmp.ui.component.AinoModalBottomSheet
import com.garvatia.aino.kmp.ui.component.PatternFormLayout
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesDialog
import com.garvatia.aino.kmp.ui.screen.dialog.rememberUnsavedChangesHandler
import com.garvatia.aino.kmp.ui.theme.LocalCalendar
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.defaultListViewTypeForPlatform
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.OperationBalanceViewModel
import com.garvatia.aino.platform.PlatformBackHandler
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.platform.getPlatform
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import org.koin.compose.koinInject

@Composable
fun OperationBalanceContent(
    itemKey: BalanceItemKey,
    viewModel: OperationBalanceViewModel,
    readOnly: Boolean = false,
    preferencesHelper: PreferencesHelper = koinInject(),
    preferencesFKeys: PreferencesFKeys = koinInject(),
    mySnackBar: StackedSnakbarHostState? = LocalSnackBarHostState.current,
    onBackClick: (() -> Unit)? = {},
) {
    val calendarType = LocalCalendar.current
    val coroutineScope = rememberCoroutineScope()
    val platform = getPlatform()
    val defaultListViewType = defaultListViewTypeForPlatform(platform, ListViewType.TABLE_VERTICAL)
    // A blank stored name, or one that is not a ListViewType (valueOf throws), falls back to the
    // platform default.
    val listViewType = preferencesHelper.getString(
        preferencesFKeys.operationBalanceListViewType,
        defaultListViewType.name
    ).collectAsState(defaultListViewType.name).value.let { storedType ->
        if (storedType.isBlank()) defaultListViewType else runCatching {
            ListViewType.valueOf(storedType)
        }.getOrDefault(defaultListViewType)
    }
    val operationConfig = buildOperationConfig(itemKey)
    // In read-only mode the actions column is removed, so no row actions are offered.
    val operationColumns = remember(readOnly, operationConfig.columns) {
        if (readOnly) operationConfig.columns.filterNot { it.isActions } else operationConfig.columns
    }
    val operationUiState = operationUiStateFor(viewModel, itemKey)
    val canModifyRows = !readOnly
    // For generated-row items, rows may be edited but not added or removed.
    val canCreateOrDeleteRows = canModifyRows && itemKey !in generatedOperationRowKeys
    val rows = operationUiState.rows
    val submitState by viewModel.submitStateFor(itemKey).collectAsState(State.Empty)
    val rowIdCounterHolder = rememberSaveable(itemKey) { mutableStateOf(0L) }
    var rowIdCounter by rowIdCounterHolder
    val isRowSheetVisibleHolder = rememberSaveable(itemKey) { mutableStateOf(false) }
    var isRowSheetVisible by isRowSheetVisibleHolder
    val sheetStateHolder = rememberSaveable(itemKey, stateSaver = balanceSheetStateSaver) {
        mutableStateOf<BalanceRowSheetState?>(null)
    }
    var sheetState by sheetStateHolder
    // This is not keyed by itemKey, so it keeps the previous item's name across a switch. That is
    // what lets the reset effect tell a real item change apart from a recreation with the same
    // item.
    var appliedBalanceItemKey by rememberSaveable { mutableStateOf<String?>(null) }
    var hasSeenInitialLoading by rememberSaveable(itemKey) { mutableStateOf(false) }
    var rowsBaselineFingerprint by rememberSaveable(itemKey) { mutableStateOf<String?>(null) }
    val hasUserModifiedRowsHolder = rememberSaveable(itemKey) { mutableStateOf(false) }
    var hasUserModifiedRows by hasUserModifiedRowsHolder
    var hasRequestedInitialLoad by remember(itemKey) { mutableStateOf(false) }

    // Clears the sheet state as well, so a later restore does not reopen stale content.
    fun closeRowSheet() {
        isRowSheetVisible = false
        sheetState = null
    }

    val saveSuccessMessage = when (itemKey) {
        BalanceItemKey.INVENTORY -> stringResource(TextKey.opening_inventory_saved)
        BalanceItemKey.BANK,
        BalanceItemKey.CASH,
        BalanceItemKey.PETTY_CASH -> stringResource(TextKey.source_balance_saved)

        else -> stringResource(TextKey.information_saved)
    }

    // Reset the per-item state when another balance item is shown.
    LaunchedEffect(itemKey) {
        // Runs the reset only when the item actually changes, so state restored for the same item
        // is kept.
        if (appliedBalanceItemKey != itemKey.name) {
            rowIdCounter = 0
            isRowSheetVisible = false
            sheetState = null
            hasSeenInitialLoading = false
            rowsBaselineFingerprint = null
            hasUserModifiedRows = false
            appliedBalanceItemKey = itemKey.name
        }
    }

    // Recomputed only when the rows or the columns change. It is compared with the baseline to
    // detect edits.
    val rowsFingerprint = remember(rows, operationConfig.columns) {
        rows.toBalanceRowsFingerprint(operationConfig.columns)
    }

    // Requests the load at most once per composition for an item, because hasRequestedInitialLoad
    // is remembered rather than saved. After a process restore where the baseline and loaded rows
    // are already present, no reload is made. The baseline is cleared first so that it is taken
    // from the rows of this load.
    LaunchedEffect(itemKey, rowsBaselineFingerprint, operationUiState.isLoaded) {
        val hasRowsFromUiState = rowsBaselineFingerprint != null && operationUiState.isLoaded
        if (!hasRowsFromUiState && !hasRequestedInitialLoad) {
            rowsBaselineFingerprint = null
            hasRequestedInitialLoad = true
            viewModel.loadTransactionsFor(itemKey)
        }
    }
    // Marks that a load actually ran, so the baseline effect waits for fresh rows.
    LaunchedEffect(operationUiState.isLoading) {
        if (operationUiState.isLoading) hasSeenInitialLoading = true
    }
    // The baseline is captured once, while it is null, and only after a loading phase has been
    // seen. Rows that were already present before loading started therefore never become the
    // baseline.
    LaunchedEffect(itemKey, hasSeenInitialLoading, operationUiState.isLoaded, rowsFingerprint) {
        if (hasSeenInitialLoading && operationUiState.isLoaded && rowsBaselineFingerprint == null) {
            rowsBaselineFingerprint = rowsFingerprint
        }
    }
    // Submitting needs a captured baseline and loaded rows, and is blocked while a submit is in
    // flight, which prevents a double submit.
    val canSubmitBalances = canModifyRows &&
            rowsBaselineFingerprint != null &&
            operationUiState.isLoaded &&
            submitState !is State.Loading

    // A read-only screen never reports unsaved rows. Otherwise rows count as unsaved either when
    // the user explicitly flagged a change, or when the current fingerprint differs from the
    // captured baseline.
    fun hasUnsavedRows(): Boolean = canModifyRows &&
            (hasUserModifiedRows || (rowsBaselineFingerprint != null && rowsBaselineFingerprint != rowsFingerprint))

    val unsavedChangesHandler = rememberUnsavedChangesHandler(::hasUnsavedRows, onBackClick)
    // Disabled while the unsaved-changes dialog or the row sheet is showing, so those handle back
    // first.
    PlatformBackHandler(!unsavedChangesHandler.isDialogVisible && !isRowSheetVisible) {
        unsavedChangesHandler.handleBackNavigation()
    }

    submitState.Result()

    PatternFormLayout(
        0.dp,
        null,
        0.dp,
        if (itemKey in wideOperationContentKeys) 1400.dp else 1000.dp,
        if (itemKey in wideOperationContentKeys) 800.dp else 600.dp,
        false,
        appBarContent = {
            OperationBalanceAppBarContent(
                operationConfig,
                canModifyRows,
                itemKey,
                unsavedChangesHandler,
                operationUiState,
                mySnackBar,
                onBackClick,
                canSubmitBalances,
                viewModel,
                saveSuccessMessage,
                submitState,
                this
            )
        },
        formContent = {
            OperationBalanceFormContent(
                itemKey,
                rows,
                operationColumns,
                listViewType,
                operationUiState,
                canModifyRows,
                canCreateOrDeleteRows,
                viewModel,
                preferencesHelper,
                preferencesFKeys,
                coroutineScope,
                sheetStateHolder,
                isRowSheetVisibleHolder,
                calendarType,
                hasUserModifiedRowsHolder,
                this
            )
        }
    )
    val labels = BalanceFieldLabels(
        stringResource(TextKey.bank),
        stringResource(TextKey.cashbox),
        stringResource(TextKey.petty_cash),
        stringResource(TextKey.contact),
        stringResource(TextKey.product),
        stringResource(TextKey.service),
        stringResource(TextKey.wallet),
        stringResource(TextKey.shareholder),
        stringResource(TextKey.amount),
        stringResource(TextKey.quantity),
        stringResource(TextKey.unit_amount),
        stringResource(TextKey.account),
        stringResource(TextKey.subsidiary),
        stringResource(TextKey.debit),
        stringResource(TextKey.credit)
    )
    val payerLabel = stringResource(TextKey.payer)
    val documentLabels = BalanceDocumentLabels(
        stringResource(TextKey.pay_to),
        stringResource(TextKey.number),
        stringResource(TextKey.branch),
        stringResource(TextKey.date),
        stringResource(TextKey.assignment_date)
    )
    val documentErrors = BalanceDocumentErrorTexts(
        stringResource(TextKey.value_required, documentLabels.number),
        stringResource(TextKey.value_required, documentLabels.branch),
        stringResource(TextKey.value_required, documentLabels.date),
        stringResource(TextKey.value_required, documentLabels.contactName),
        stringResource(TextKey.value_required, documentLabels.transferDate)
    )
    val errorTexts = BalanceFieldErrorTexts(
        stringResource(TextKey.select_value, labels.bank),
        stringResource(TextKey.select_value, labels.cash),
        stringResource(TextKey.select_value, labels.pettyCash),
        stringResource(TextKey.select_value, labels.person),
        stringResource(TextKey.select_value, payerLabel),
        stringResource(TextKey.select_value, labels.product),
        stringResource(TextKey.select_value, labels.service),
        stringResource(TextKey.select_value, labels.wallet),
        stringResource(TextKey.select_value, labels.shareholder),
        stringResource(TextKey.select_value, labels.detail),
        stringResource(TextKey.select_value, labels.account),
        stringResource(TextKey.value_required, labels.amount),
        stringResource(TextKey.value_required, labels.quantity),
        stringResource(TextKey.value_required, labels.unitPrice)
    )
    val debtorInvalidString = stringResource(TextKey.a_valid_debit_amount_required)

    // Copied into a local val so that the null check and the later use see the same value.
    val currentSheet = sheetState
    AinoModalBottomSheet(
        isRowSheetVisible && currentSheet != null,
        { closeRowSheet() },
        containerColor = MaterialTheme.colorScheme.surface
    ) { dismissAction ->
        OperationBalanceRowSheetContent(
            currentSheet,
            itemKey,
            platform,
            canModifyRows,
            viewModel,
            rowIdCounterHolder,
            errorTexts,
            calendarType,
            documentErrors,
            debtorInvalidString,
            hasUserModifiedRowsHolder,
            this,
            dismissAction
        )
    }
    UnsavedChangesDialog(unsavedChangesHandler)
}

/**
 * A null sheet state is saved as null. JSON that cannot be decoded restores as null, which keeps
 * the sheet hidden instead of failing.
 */
private val balanceSheetStateSaver: Saver<BalanceRowSheetState?, String> = Saver(
    save = { state -> state?.let { balanceSheetJson.encodeToString(it) } },
    restore = { saved ->
        runCatching { balanceSheetJson.decodeFromString<BalanceRowSheetState>(saved) }.getOrNull()
    }
)

/**
 * These items get the wider and taller content bounds: 1400 and 800 instead of 1000 and 600.
 */
private val wideOperationContentKeys = setOf(
    BalanceItemKey.RECEIVABLE,
    BalanceItemKey.PIECE,
    BalanceItemKey.OPENING_BALANCE,
    BalanceItemKey.INVENTORY,
    BalanceItemKey.INVENTORY_FISCAL
)

/**
 * Items whose rows can be edited but never created or deleted by the user.
 */
private val generatedOperationRowKeys = setOf(
    BalanceItemKey.OPENING_BALANCE,
    BalanceItemKey.PETTY_CASH
)

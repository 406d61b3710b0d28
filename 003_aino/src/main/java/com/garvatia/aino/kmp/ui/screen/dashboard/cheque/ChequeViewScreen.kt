/*
 * Shows one cheque's details and status history, and lets the user move it to another status
 * through a menu and a confirmation dialog. ChequeViewScreen loads the cheque through
 * ChequeViewModel, falls back to a cached copy while a reload runs, and reloads on every resume
 * after the first. chequeOperationsFor picks the status changes that fit the cheque's direction
 * and state, and each is kept only if the access profile grants its permission. Picking a menu
 * item opens ChequeOperationDialog, which validates its fields and hands them to the matching view
 * model call. Each call's result comes back through one shared handler, which closes the dialog
 * and reloads the cheque on success.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cheque

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Bank
import com.adamglin.phosphoricons.duotone.CalendarBlank
import com.adamglin.phosphoricons.duotone.CurrencyCircleDollar
import com.adamglin.phosphoricons.duotone.Hash
import com.adamglin.phosphoricons.duotone.Note
import com.adamglin.phosphoricons.duotone.User
import com.adamglin.phosphoricons.duotone.Wrench
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.ChequeDetailsDataResponse
import com.garvatia.aino.data.model.ChequeStateType
import com.garvatia.aino.data.model.ChequeStatusItemResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalBrowseNavController
import com.garvatia.aino.kmp.extentions.OnResume
import com.garvatia.aino.kmp.extentions.Result
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.DetailSpecItem
import com.garvatia.aino.kmp.ui.component.DetailSpecsCard
import com.garvatia.aino.kmp.ui.component.DropdownSourceType
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.component.EmptyView
import com.garvatia.aino.kmp.ui.component.LoadingView
import com.garvatia.aino.kmp.ui.component.contactDisplayName
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.component.sourceDisplayName
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.theme.LocalCalendar
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.ChequeViewModel
import com.garvatia.aino.utils.DateTimeFormat
import com.garvatia.aino.utils.getNow
import com.garvatia.aino.utils.textToDecimal
import com.garvatia.aino.utils.toDateSlash
import com.garvatia.aino.utils.toDateSlashString
import kotlinx.datetime.LocalDateTime
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/** The status changes a cheque view offers; each names the view model call it makes. */
private enum class ChequeOperation {
    /**
     * The two groups are not interchangeable: the first five apply only to received cheques and
     * the last three only to paid ones, as chequeOperationsFor shows.
     */
    SEND_TO_BANK, COLLECT_RECEIVED, COLLECT_IN_COLLECTION, RETURN_RECEIVED, NORMALIZE_RECEIVED,
    CLEAR_PAID, RETURN_PAID, NORMALIZE_PAID,
}

/**
 * Shows one received or paid cheque, its status history, and the status changes its current state
 * allows: send to bank, collect, return, or back to normal.
 */
@Composable
fun ChequeViewScreen(
    chequeId: Long,
    direction: CashFlowDirection,
    viewModel: ChequeViewModel = koinViewModel(),
    browseNavController: NavHostController = LocalBrowseNavController.current,
    businessValue: BusinessValue = koinInject(),
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
) {
    // The screen reads the view model's detail state directly, so every state change it emits
    // recomposes this screen.
    val detailState by viewModel.chequeDetailData
    // While a reload is loading or has failed, the cached copy for this id keeps the details
    // visible, so the screen does not flash back to a spinner after each status change.
    val details = (detailState as? State.Success)?.data ?: viewModel.getCachedChequeDetail(chequeId)
    // This only matters when no details exist yet: the when below checks details first, so the
    // loading view shows only when nothing is cached.
    val isDetailLoading = detailState is State.Loading
    // Null means no dialog is open; a menu item sets it to its operation, and a successful result
    // or cancel sets it back to null.
    val operation = remember { mutableStateOf<ChequeOperation?>(null) }
    // Driven only by onOperationResult; it disables the dialog buttons and puts the spinner on the
    // more button while a request runs.
    val isOperationLoading = remember { mutableStateOf(false) }
    // Keyed on chequeId, so opening another cheque starts again with the flag down.
    val shouldRefreshOnResume = remember(chequeId) { mutableStateOf(false) }
    val statusChangedText = stringResource(TextKey.status_changed)
    // Remembered so LaunchedEffect, OnResume and onOperationResult all share one lambda that loads
    // this cheque.
    val loadDetail = remember(viewModel, chequeId) { { viewModel.loadChequeViewDetail(chequeId) } }

    // Runs on first composition and again whenever the id or direction changes; the direction goes
    // to the view model before the load starts.
    LaunchedEffect(chequeId, direction) {
        viewModel.setChequeDirection(direction)
        loadDetail()
    }
    // The first callback only raises the flag, which leaves the first load to the LaunchedEffect
    // above; each later callback reloads, so changes made on other screens show up on return.
    OnResume {
        if (shouldRefreshOnResume.value) loadDetail() else shouldRefreshOnResume.value = true
    }

    // Every status change ends the same way: close the dialog, reload the cheque, tell the user.
    val onOperationResult: (State<String>) -> Unit = { state ->
        isOperationLoading.value = state is State.Loading
        if (state is State.Success) {
            // Clearing the operation removes the dialog; on a failure the dialog stays open with
            // its fields, ready for another try.
            operation.value = null
            loadDetail()
            mySnackBar.showSuccessSnackbar(statusChangedText, duration = StackedSnackbarDuration.Short)
        }
    }
    // Each of the eight view model results goes through Result to the same handler, so whichever
    // call the dialog made reports back here.
    viewModel.setReceivingChequeData.value.Result(result = onOperationResult)
    viewModel.passReceivedChequeData.value.Result(result = onOperationResult)
    viewModel.passReceivingChequeData.value.Result(result = onOperationResult)
    viewModel.returnReceivedChequeData.value.Result(result = onOperationResult)
    viewModel.normalReceivedChequeData.value.Result(result = onOperationResult)
    viewModel.passPaidChequeData.value.Result(result = onOperationResult)
    viewModel.returnPaidChequeData.value.Result(result = onOperationResult)
    viewModel.normalPaidChequeData.value.Result(result = onOperationResult)

    // The permission key is this group, a dot, then the operation's permission: SEND_TO_BANK on a
    // received cheque needs "received_cheque.deposit_to_bank", RETURN_PAID needs
    // "paid_cheque.return".
    val permissionGroup = if (direction == CashFlowDirection.RECEIVE) "received_cheque" else "paid_cheque"
    // With no details the list is empty, so the menu and more button stay hidden. Example: a
    // regular received cheque offers three changes, but a user holding only
    // "received_cheque.collect" sees just the collect item.
    val operations = details?.let { chequeOperationsFor(direction, it.cheque.status) }.orEmpty()
        .filter { businessValue.accessProfile.hasPermission("$permissionGroup.${it.permission()}") }
    val onSurface = MaterialTheme.colorScheme.onSurface
    // Menu order follows the list order from chequeOperationsFor, after filtering.
    val menuItems = operations.mapIndexed { index, op ->
        PopUpMenuItem(
            order = index,
            id = op.popUpItem(),
            label = chequeOperationTitle(op),
            color = onSurface,
            iconColor = onSurface,
            action = { operation.value = op },
        )
    }

    // The outer column fills the screen with the surface color and centers the Scaffold, which
    // screenContentMaxWidth limits on wide screens.
    Column(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surface),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // When no operation is allowed, showMoreButton is false and moreButtons draws nothing.
        Scaffold(
            modifier = Modifier.fillMaxHeight().screenContentMaxWidth(),
            topBar = {
                AppBar(
                    title = stringResource(
                        if (direction == CashFlowDirection.RECEIVE) TextKey.received_check else TextKey.check_payment
                    ),
                    onBackClick = { browseNavController.navigateUp() },
                    showMoreButton = menuItems.isNotEmpty(),
                    moreButtons = {
                        if (menuItems.isNotEmpty()) {
                            // ⋮ opens the view's menu, as the other view screens' more buttons do.
                            val showMenu = remember { mutableStateOf(false) }
                            // Shows loading while a status change runs, so the user can see the
                            // request still going after the dialog's buttons are disabled.
                            AppBarButton(
                                icon = DotsTwoOutlineVerticalBold,
                                iconSize = 20.dp,
                                isLoading = isOperationLoading.value,
                                onClick = { showMenu.value = true },
                            )
                            // Menu items only set the operation; the dialog below does the work.
                            MyPopupMenu(menuItems = menuItems, expanded = showMenu.value, onDismiss = { showMenu.value = false })
                        }
                    },
                )
            },
            containerColor = MaterialTheme.colorScheme.surface,
        ) { paddingValues ->
            Column(
                // Only the details scroll: the loading and empty views fill the height themselves.
                modifier = Modifier.fillMaxSize().padding(paddingValues).padding(horizontal = 16.dp)
                    .then(if (details != null) Modifier.verticalScroll(rememberScrollState()) else Modifier),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // The order matters: cached or loaded details win over the loading view, and the
                // empty view is left only when neither is present.
                when {
                    details != null -> ChequeDetailsContent(details, direction)
                    isDetailLoading -> LoadingView()
                    else -> EmptyView(title = stringResource(TextKey.select_a_check))
                }
            }
        }
    }

    // Read once so the submit lambda's when uses the operation the dialog was opened with.
    val current = operation.value
    // The dialog needs details for the return defaults, so it does not open until a cheque is
    // loaded.
    if (current != null && details != null) {
        ChequeOperationDialog(
            operation = current,
            isLoading = isOperationLoading.value,
            onDismiss = { operation.value = null },
            onSubmit = { date, sourceId, wage, reference, description ->
                val defaults = details.returnPaidChequeDefaults
                when (current) {
                    // The dialog refuses to submit SEND_TO_BANK or COLLECT_RECEIVED without a
                    // bank, so sourceId is set here; the let skips the call if it is not.
                    ChequeOperation.SEND_TO_BANK -> sourceId?.let { viewModel.setReceivingCheque(chequeId, it, date, reference) }
                    ChequeOperation.COLLECT_RECEIVED ->
                        sourceId?.let { viewModel.passReceivedCheque(chequeId, it, date, wage, reference) }
                    // A cheque already in collection sits in a bank, so no bank is asked for; only
                    // date, fee and reference go with it.
                    ChequeOperation.COLLECT_IN_COLLECTION -> viewModel.passReceivingCheque(chequeId, date, wage, reference)
                    // The return call gets only the date and description; the dialog's fee and
                    // reference fields are not shown for returns.
                    ChequeOperation.RETURN_RECEIVED -> viewModel.returnReceivedCheque(chequeId, date, description)
                    // Normalizing sends only the id; the dialog asks for no date, and the date it
                    // builds is not used here.
                    ChequeOperation.NORMALIZE_RECEIVED -> viewModel.normalReceivedCheque(chequeId)
                    ChequeOperation.CLEAR_PAID -> viewModel.passPaidCheque(chequeId, date)
                    // The contact and account ids come from the details' returnPaidChequeDefaults;
                    // when those are missing, both are passed as null.
                    ChequeOperation.RETURN_PAID ->
                        viewModel.returnPaidCheque(chequeId, date, description, defaults?.contactId, defaults?.accountId)
                    ChequeOperation.NORMALIZE_PAID -> viewModel.normalPaidCheque(chequeId)
                }
            },
        )
    }
}

/** What a cheque in this state may turn into, for received and paid cheques. */
private fun chequeOperationsFor(direction: CashFlowDirection, status: ChequeStateType): List<ChequeOperation> =
    when (direction) {
        // Both inner whens cover every ChequeStateType without an else, so a new state fails to
        // compile until each direction gives it a list.
        CashFlowDirection.RECEIVE -> when (status) {
            // A regular received cheque can go to a bank, be collected directly, or be returned.
            ChequeStateType.REGULAR -> listOf(
                ChequeOperation.SEND_TO_BANK, ChequeOperation.COLLECT_RECEIVED, ChequeOperation.RETURN_RECEIVED,
            )
            // Normalizing is offered here as well, taking a cheque in collection back out of the
            // bank.
            ChequeStateType.IN_COLLECTION -> listOf(
                ChequeOperation.COLLECT_IN_COLLECTION, ChequeOperation.RETURN_RECEIVED, ChequeOperation.NORMALIZE_RECEIVED,
            )
            // A finished received cheque can only be taken back to normal.
            ChequeStateType.COLLECTED, ChequeStateType.RETURNED -> listOf(ChequeOperation.NORMALIZE_RECEIVED)
            // A spent received cheque offers nothing, so the screen shows no menu.
            ChequeStateType.SPENT -> emptyList()
        }
        // Paid cheques have no send-to-bank step: they are cleared or returned straight from
        // regular.
        CashFlowDirection.PAYMENT -> when (status) {
            // A regular paid cheque can be cleared or returned.
            ChequeStateType.REGULAR -> listOf(ChequeOperation.CLEAR_PAID, ChequeOperation.RETURN_PAID)
            // A cleared or returned paid cheque can only be taken back to normal.
            ChequeStateType.COLLECTED, ChequeStateType.RETURNED -> listOf(ChequeOperation.NORMALIZE_PAID)
            // These two states offer a paid cheque nothing.
            ChequeStateType.IN_COLLECTION, ChequeStateType.SPENT -> emptyList()
        }
    }

/** The cheque permission that allows this change. */
private fun ChequeOperation.permission(): String = when (this) {
    // Collect and clear share one permission, as do both returns and both normalizes, so a single
    // grant covers both directions' forms.
    ChequeOperation.SEND_TO_BANK -> "deposit_to_bank"
    // Collecting a received cheque, collecting one in collection, and clearing a paid one all need
    // "collect".
    ChequeOperation.COLLECT_RECEIVED, ChequeOperation.COLLECT_IN_COLLECTION, ChequeOperation.CLEAR_PAID -> "collect"
    // Returning needs "return" for either direction.
    ChequeOperation.RETURN_RECEIVED, ChequeOperation.RETURN_PAID -> "return"
    // Both normalize operations need "change_to_normal".
    ChequeOperation.NORMALIZE_RECEIVED, ChequeOperation.NORMALIZE_PAID -> "change_to_normal"
}

/**
 * Several operations share one menu id, but within any single list from chequeOperationsFor the
 * ids are all different.
 */
private fun ChequeOperation.popUpItem(): PopUpItem = when (this) {
    // Sending to the bank is the only operation with the in-collection id.
    ChequeOperation.SEND_TO_BANK -> PopUpItem.MARK_AS_IN_COLLECTION
    // Collecting and clearing all take the settled id.
    ChequeOperation.COLLECT_RECEIVED, ChequeOperation.COLLECT_IN_COLLECTION, ChequeOperation.CLEAR_PAID -> PopUpItem.MARK_AS_SETTLED
    // Both returns take the returned id.
    ChequeOperation.RETURN_RECEIVED, ChequeOperation.RETURN_PAID -> PopUpItem.MARK_AS_RETURNED
    // Both normalizes take the unsettled id.
    ChequeOperation.NORMALIZE_RECEIVED, ChequeOperation.NORMALIZE_PAID -> PopUpItem.MARK_AS_UNSETTLED
}

/**
 * Used for both the menu labels and the dialog title, so the two always match.
 */
@Composable
private fun chequeOperationTitle(operation: ChequeOperation): String = stringResource(
    when (operation) {
        ChequeOperation.SEND_TO_BANK -> TextKey.send_check_to_bank_for_collection
        ChequeOperation.COLLECT_RECEIVED -> TextKey.collect_received_check
        ChequeOperation.COLLECT_IN_COLLECTION -> TextKey.collect_check_in_collection
        ChequeOperation.RETURN_RECEIVED -> TextKey.return_received_check
        ChequeOperation.NORMALIZE_RECEIVED -> TextKey.normalize_received_check
        ChequeOperation.CLEAR_PAID -> TextKey.clear_issued_check
        ChequeOperation.RETURN_PAID -> TextKey.return_issued_check
        ChequeOperation.NORMALIZE_PAID -> TextKey.normalize_issued_check
    }
)

/** A status's word as the cheque lists name it: an issued cheque's COLLECTED reads cleared. */
@Composable
private fun chequeStateTitle(state: ChequeStateType, direction: CashFlowDirection): String = getStatusDetails(state, direction).first

/**
 * Draws the cheque's own fields in one card, then one card per status entry below it; blank text
 * fields show "-".
 */
@Composable
private fun ChequeDetailsContent(details: ChequeDetailsDataResponse, direction: CashFlowDirection) {
    // Every field in the card below is read from details.cheque.
    val cheque = details.cheque
    // The bank row joins only the non-blank parts: name "A", branch "" and account "B" read "A ·
    // B", and all three blank read "-".
    DetailSpecsCard(
        items = listOf(
            DetailSpecItem(stringResource(TextKey.cheque_number, ""), cheque.number.ifBlank { "-" }, PhosphorIcons.Duotone.Hash),
            DetailSpecItem(stringResource(TextKey.amount), cheque.amountPrice.formatCurrency(), PhosphorIcons.Duotone.CurrencyCircleDollar),
            DetailSpecItem(
                stringResource(TextKey.date),
                cheque.date.getDateFormatCompose(DateTimeFormat.DD_MN_YYYY).ifBlank { "-" },
                PhosphorIcons.Duotone.CalendarBlank,
            ),
            DetailSpecItem(
                stringResource(TextKey.contact),
                contactDisplayName(cheque.contactName, cheque.contactAccountingCode),
                PhosphorIcons.Duotone.User,
            ),
            DetailSpecItem(
                stringResource(TextKey.bank),
                listOf(cheque.bankName, cheque.bankBranch, cheque.bankAccountNo).filter { it.isNotBlank() }.joinToString(" · ")
                    .ifBlank { "-" },
                PhosphorIcons.Duotone.Bank,
            ),
            DetailSpecItem(stringResource(TextKey.status), chequeStateTitle(cheque.status, direction), PhosphorIcons.Duotone.Note),
            DetailSpecItem(stringResource(TextKey.project), cheque.project.ifBlank { "-" }, PhosphorIcons.Duotone.Wrench),
        )
    )
    // Status cards follow statusList's order as received; nothing here sorts them.
    details.statusList.forEach { status -> ChequeStatusCard(status, direction) }
}

@Composable
private fun ChequeStatusCard(status: ChequeStatusItemResponse, direction: CashFlowDirection) {
    // Only status and date are always present; the other rows appear when their data exists.
    val items = buildList {
        // Each entry's status goes through chequeStateTitle with the screen's direction.
        add(DetailSpecItem(stringResource(TextKey.status), chequeStateTitle(status.state, direction), PhosphorIcons.Duotone.Note))
        // A blank formatted date shows "-", as on the main card.
        add(
            DetailSpecItem(
                stringResource(TextKey.date),
                status.date.getDateFormatCompose(DateTimeFormat.DD_MN_YYYY).ifBlank { "-" },
                PhosphorIcons.Duotone.CalendarBlank,
            )
        )
        // The bank row is keyed on sourceId, not on the name being non-blank.
        if (status.sourceId != null) {
            add(
                DetailSpecItem(
                    stringResource(TextKey.bank),
                    sourceDisplayName(status.sourceName, status.sourceAccountingCode),
                    PhosphorIcons.Duotone.Bank,
                )
            )
        }
        // Likewise, the contact row is keyed on contactId.
        if (status.contactId != null) {
            add(
                DetailSpecItem(
                    stringResource(TextKey.contact),
                    contactDisplayName(status.contactName, status.contactAccountingCode),
                    PhosphorIcons.Duotone.User,
                )
            )
        }
        // A zero fee is hidden rather than shown as an amount.
        if (!status.wagePrice.isZero()) {
            add(DetailSpecItem(stringResource(TextKey.fee), status.wagePrice.formatCurrency(), PhosphorIcons.Duotone.CurrencyCircleDollar))
        }
        // Blank references are left out.
        if (status.reference.isNotBlank()) {
            add(DetailSpecItem(stringResource(TextKey.reference), status.reference, PhosphorIcons.Duotone.Hash))
        }
        // Blank descriptions are left out.
        if (status.description.isNotBlank()) {
            add(DetailSpecItem(stringResource(TextKey.description), status.description, PhosphorIcons.Duotone.Note))
        }
    }
    // One card holds all the rows built above for this status entry.
    DetailSpecsCard(items = items)
}

/**
 * Asks for what the chosen status change needs: the date always, the bank when the cheque goes to
 * or is collected into one, the fee and reference for a collection, the description for a return.
 */
@Composable
private fun ChequeOperationDialog(
    operation: ChequeOperation,
    isLoading: Boolean,
    onDismiss: () -> Unit,
    onSubmit: (date: LocalDateTime, sourceId: Long?, wage: io.github.kormium.decimal.Decimal, reference: String, description: String) -> Unit,
) {
    // The date field is shown and parsed in the user's calendar, so typing and checking use the
    // same calendar.
    val calendarType = LocalCalendar.current
    // Every field is keyed on the operation, so a different operation starts with fresh fields:
    // today's date, no bank, and empty text.
    val date = remember(operation) { mutableStateOf(TextFieldValue(getNow().date.toDateSlashString(calendarType))) }
    // Empty means no error; set only by the confirm button.
    val dateError = remember(operation) { mutableStateOf("") }
    val sourceId: MutableState<Long?> = remember(operation) { mutableStateOf(null) }
    val sourceName = remember(operation) { mutableStateOf("") }
    // Set by the confirm button and cleared as soon as a bank is picked.
    val sourceError = remember(operation) { mutableStateOf("") }
    val wage = remember(operation) { mutableStateOf(TextFieldValue("")) }
    val reference = remember(operation) { mutableStateOf(TextFieldValue("")) }
    val description = remember(operation) { mutableStateOf(TextFieldValue("")) }
    // Resulting fields: SEND_TO_BANK has date, bank and reference; COLLECT_RECEIVED adds the fee;
    // COLLECT_IN_COLLECTION has date, fee and reference; returns have date and description;
    // CLEAR_PAID has date only; normalizes show no field.
    val needsSource = operation == ChequeOperation.SEND_TO_BANK || operation == ChequeOperation.COLLECT_RECEIVED
    val needsWage = operation == ChequeOperation.COLLECT_RECEIVED || operation == ChequeOperation.COLLECT_IN_COLLECTION
    val needsReference = needsSource || needsWage
    val needsDescription = operation == ChequeOperation.RETURN_RECEIVED || operation == ChequeOperation.RETURN_PAID
    val needsDate = operation != ChequeOperation.NORMALIZE_RECEIVED && operation != ChequeOperation.NORMALIZE_PAID
    // Both messages are resolved here during composition so the confirm handler can use them.
    val dateInvalid = stringResource(TextKey.date_required)
    val sourceRequired = stringResource(TextKey.select_value, stringResource(TextKey.bank))

    // Tapping outside or pressing back is ignored while a request runs, so the dialog cannot close
    // before its result arrives.
    AlertDialog(
        onDismissRequest = { if (!isLoading) onDismiss() },
        title = { Text(chequeOperationTitle(operation)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Starts as today's date in slash form for the current calendar.
                if (needsDate) {
                    CustomTextField(
                        modifier = Modifier.fillMaxWidth(),
                        value = date.value,
                        onValueChange = { date.value = it },
                        label = stringResource(TextKey.date),
                        error = dateError.value,
                    )
                }
                // Picking a bank clears its error at once; removing the pick does not set it again
                // until the next confirm.
                if (needsSource) {
                    CustomDropdownMenuBox(
                        modifier = Modifier.fillMaxWidth(),
                        label = stringResource(TextKey.bank),
                        leadingIcon = PhosphorIcons.Duotone.Bank,
                        dropdownType = DropdownType.SOURCES,
                        sourceType = DropdownSourceType.BANK,
                        selectedItemId = sourceId.value,
                        selectedItemName = sourceName.value,
                        errorMessage = sourceError.value,
                        onItemSelected = { id, name, _, _, _ ->
                            sourceId.value = id
                            sourceName.value = name
                            sourceError.value = ""
                        },
                        onRemoveSelectedItem = {
                            sourceId.value = null
                            sourceName.value = ""
                        },
                    )
                }
                // Entered as text with a decimal keyboard and turned into a Decimal only on
                // confirm.
                if (needsWage) {
                    CustomTextField(
                        modifier = Modifier.fillMaxWidth(),
                        value = wage.value,
                        onValueChange = { wage.value = it },
                        label = stringResource(TextKey.bank_service_fee),
                        keyboardType = KeyboardType.Decimal,
                    )
                }
                // Only the operations that take a bank or a fee ask for a reference.
                if (needsReference) {
                    CustomTextField(
                        modifier = Modifier.fillMaxWidth(),
                        value = reference.value,
                        onValueChange = { reference.value = it },
                        label = stringResource(TextKey.reference),
                    )
                }
                // Multi-line, since a return's reason can run long.
                if (needsDescription) {
                    CustomTextField(
                        modifier = Modifier.fillMaxWidth(),
                        value = description.value,
                        onValueChange = { description.value = it },
                        label = stringResource(TextKey.description),
                        singleLine = false,
                    )
                }
            }
        },
        confirmButton = {
            TextButton(
                enabled = !isLoading,
                onClick = {
                    val parsedDate = if (needsDate) date.value.text.toDateSlash(calendarType) else getNow().date
                    dateError.value = if (parsedDate == null) dateInvalid else ""
                    sourceError.value = if (needsSource && sourceId.value == null) sourceRequired else ""
                    if (parsedDate != null && sourceError.value.isEmpty()) {
                        // Both errors are set before the check, so a bad date and a missing bank
                        // show together. Without a date field, today's date is used. The parsed
                        // day gets the current clock time. Submitting does not close the dialog;
                        // that happens only in onOperationResult on success.
                        onSubmit(
                            LocalDateTime(parsedDate, getNow().time),
                            sourceId.value,
                            wage.value.text.textToDecimal(),
                            reference.value.text,
                            description.value.text,
                        )
                    }
                },
            ) { Text(stringResource(TextKey.confirm)) }
        },
        dismissButton = {
            TextButton(enabled = !isLoading, onClick = onDismiss) { Text(stringResource(TextKey.cancel)) }
        },
    )
}

/*
 * Edits, creates or copies a receipt or payment, keeping all input in a `CashFlowForm` of Compose
 * state that survives recomposition for one load id. When an id is given, the screen clears the
 * view model's operation state, fetches the entry and fills the form from the detail result. On
 * save it checks the date, runs `validate`, then builds one of four request objects (receive or
 * payment, add or edit) from the form. Add and edit results show a snackbar, clear the state and
 * go back. `OperationCashFlowContent` renders the header fields and one card per transaction row.
 * Which fields a row shows, and which ids its request carries, depend on the row's
 * `CashFlowTransactionType` and on the direction.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Wrench
import com.garvatia.aino.data.model.AddPaymentRequest
import com.garvatia.aino.data.model.AddReceiveRequest
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.CashFlowDetailsDataResponse
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowTransactionType
import com.garvatia.aino.data.model.CashFlowType
import com.garvatia.aino.data.model.ChequeItemResponse
import com.garvatia.aino.data.model.EditPaymentRequest
import com.garvatia.aino.data.model.EditReceiveRequest
import com.garvatia.aino.data.model.PaymentItemRequest
import com.garvatia.aino.data.model.PaymentSourceRequest
import com.garvatia.aino.data.model.ReceiveItemRequest
import com.garvatia.aino.data.model.ReceiveSourceRequest
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.extentions.Result
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.DropdownSourceType
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.component.EmptyView
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.MyButton
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.theme.LocalCalendar
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.handleState
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.utils.updateText
import com.garvatia.aino.kmp.ui.viewmodel.CashFlowViewModel
import com.garvatia.aino.utils.formatDecimal
import com.garvatia.aino.utils.getNow
import com.garvatia.aino.utils.textToDecimal
import com.garvatia.aino.utils.toDateSlash
import com.garvatia.aino.utils.toDateSlashString
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.atTime
import org.koin.compose.viewmodel.koinViewModel

/**
 * Creates, edits or copies a receipt or a payment (by [direction]). With cashFlowId the entry is
 * loaded and edited; with copyFromCashFlowId its rows are loaded into a new entry. invoiceId ties a
 * new entry to an invoice, and cashFlowType (a CashFlowType name) picks its kind.
 */
@Composable
fun OperationCashFlowScreen(
    direction: CashFlowDirection,
    cashFlowId: Long? = null,
    copyFromCashFlowId: Long? = null,
    invoiceId: Long? = null,
    cashFlowType: String? = null,
    isDialog: Boolean = false,
    viewModel: CashFlowViewModel = koinViewModel(),
    mainNavController: NavHostController = LocalMainNavController.current,
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    onBack: () -> Unit = { mainNavController.navigateUp() },
) {
    // The same calendar type formats the dates put into the form and parses them back on submit,
    // so both directions agree.
    val calendarType = LocalCalendar.current
    val isReceive = direction == CashFlowDirection.RECEIVE
    // When both ids are given, the edit id wins over the copy id.
    val loadId = cashFlowId ?: copyFromCashFlowId
    // Keyed on loadId, so a different entry id gets a fresh form. A missing or unrecognised
    // cashFlowType name falls back to CONTACT, and the date starts as today.
    val form = remember(loadId) {
        CashFlowForm(
            type = cashFlowType?.let { runCatching { CashFlowType.valueOf(it) }.getOrNull() } ?: CashFlowType.CONTACT,
            invoiceId = invoiceId,
            date = getNow().date.toDateSlashString(calendarType),
        )
    }
    // The add and edit streams are picked by direction, so a receipt screen only reacts to receipt
    // results and a payment screen only to payment results.
    val cashFlowDetailData by viewModel.cashFlowDetailData
    val addData by if (isReceive) viewModel.addReceiveData else viewModel.addPaymentData
    val editData by if (isReceive) viewModel.editReceiveData else viewModel.editPaymentData
    // The detail flag is recreated with the form when loadId changes; the save flag lives for the
    // whole screen.
    val isDetailLoading = remember(loadId) { mutableStateOf(false) }
    val isSaveLoading = remember { mutableStateOf(false) }
    // These texts are resolved here during composition because they are used inside the submit and
    // success callbacks, which are not composable.
    val savedText = stringResource(TextKey.receipt_or_payment_recorded, stringResource(if (isReceive) TextKey.receipt else TextKey.payment))
    val editedText = stringResource(if (isReceive) TextKey.receipt_edited else TextKey.payment_edited)
    val requiredText = stringResource(TextKey.required_field)
    val amountRequiredText = stringResource(TextKey.amount_required)
    val dateRequiredText = stringResource(TextKey.date_required)
    val chequeAddedText = stringResource(TextKey.cheque_already_added)

    // Runs on entry and whenever loadId changes: the operation state is cleared first, then the
    // entry is fetched only when an id exists.
    LaunchedEffect(loadId) {
        viewModel.clearOperationCashFlowState()
        if (loadId != null) viewModel.getCashFlowOperationData(loadId)
    }

    // keepIds is true only when editing. A copy therefore loads the rows without their server ids
    // or the entry number, so the save goes out as a new entry.
    if (loadId != null) {
        cashFlowDetailData.Result { state ->
            isDetailLoading.handleState(state, onSuccess = { it.data?.let { data -> form.fill(data, keepIds = cashFlowId != null, calendarType) } })
        }
    }

    // After a successful add: a short success snackbar, then the operation state is cleared before
    // leaving the screen. The edit handler below does the same with its own text.
    addData.Result { state ->
        isSaveLoading.handleState(state, onSuccess = {
            mySnackBar.showSuccessSnackbar(savedText, duration = StackedSnackbarDuration.Short)
            viewModel.clearOperationCashFlowState()
            onBack()
        })
    }

    editData.Result { state ->
        isSaveLoading.handleState(state, onSuccess = {
            mySnackBar.showSuccessSnackbar(editedText, duration = StackedSnackbarDuration.Short)
            viewModel.clearOperationCashFlowState()
            onBack()
        })
    }

    // A copy has no cashFlowId, so it is titled as a new receipt or payment. The save button spins
    // while the detail is loading or a save is running.
    OperationCashFlowContent(
        title = stringResource(
            when {
                cashFlowId != null && isReceive -> TextKey.edit_receipt
                cashFlowId != null -> TextKey.edit_payment
                isReceive -> TextKey.new_receipt
                else -> TextKey.new_payment
            }
        ),
        form = form,
        isReceive = isReceive,
        isSaveLoading = isSaveLoading.value || isDetailLoading.value,
        onBackClick = onBack,
        onSubmit = {
            val date = form.date.textField.value.text.toDateSlash(calendarType)?.atTime(0, 0)
            form.date.error.value = if (date == null) dateRequiredText else ""
            if (form.validate(requiredText, amountRequiredText, isReceive, chequeAddedText) && date != null) {
                // The date is parsed as midnight, and its error is set before validate runs, so
                // all field errors show at once. A request is sent only when validate passes and
                // the date parsed.
                when {
                    isReceive && cashFlowId != null -> viewModel.editReceive(form.editReceiveRequest(cashFlowId, date, calendarType))
                    isReceive -> viewModel.addReceive(form.addReceiveRequest(date, calendarType))
                    cashFlowId != null -> viewModel.editPayment(form.editPaymentRequest(cashFlowId, date, calendarType))
                    else -> viewModel.addPayment(form.addPaymentRequest(date, calendarType))
                }
            }
        },
    )
}

/** The header fields of a receipt or payment, its source rows and its transaction rows. */
internal class CashFlowForm(type: CashFlowType, val invoiceId: Long?, date: String) {
    /**
     * Switching the type keeps both the chosen account and the chosen contact. Only the one that
     * matches the current type is validated and sent (see partyContactId and partyAccountId).
     */
    val type = mutableStateOf(type)
    val accountId = mutableStateOf<Long?>(null)
    val accountName = mutableStateOf("")
    val contactId = mutableStateOf<Long?>(null)
    val contactName = mutableStateOf("")
    val partyError = mutableStateOf("")
    val projectId = mutableStateOf<Long?>(null)
    val projectName = mutableStateOf("")
    val number: FieldStates = operationField()
    val date: FieldStates = operationField(date)
    val description: FieldStates = operationField()
    /**
     * The source rows are filled only by fill here and are sent back as loaded.
     */
    val sources: SnapshotStateList<CashFlowSourceRowState> = mutableStateListOf()
    val transactions: SnapshotStateList<CashFlowTransactionRowState> = mutableStateListOf()
    /**
     * Local row keys, used as LazyColumn keys. They keep increasing across adds and reloads, so no
     * two rows ever share one; they are separate from each row's server persistedId.
     */
    private var nextRowId = 1L

    /**
     * A new row has no persistedId, so the request treats it as a new line.
     */
    fun addTransaction(type: CashFlowTransactionType) {
        transactions.add(CashFlowTransactionRowState(id = nextRowId++, type = type))
    }

    /** Loads a saved entry; a copy (keepIds false) keeps the rows but not their ids or number. */
    fun fill(data: CashFlowDetailsDataResponse, keepIds: Boolean, calendarType: CalendarType) {
        // Header values are copied from the response whatever keepIds is; only the number depends
        // on it.
        val cashFlow = data.cashFlow
        type.value = cashFlow.type
        accountId.value = cashFlow.accountId
        accountName.value = cashFlow.accountName
        contactId.value = cashFlow.contactId
        contactName.value = cashFlow.contactName
        projectId.value = cashFlow.projectId
        projectName.value = cashFlow.project
        // A copy leaves the number field as it was, so the new entry does not reuse the original's
        // number.
        if (keepIds) number.updateText(cashFlow.number.toString())
        // A null date leaves the form's current date, which is today for a fresh form.
        cashFlow.date?.let { date.updateText(it.date.toDateSlashString(calendarType)) }
        // Amounts below are written without thousands separators, as plain text that textToDecimal
        // reads back on submit.
        description.updateText(cashFlow.description)
        // Clearing before adding makes a repeated fill replace the rows instead of appending them.
        sources.clear()
        data.sourceCashFlowList.forEach { source ->
            sources.add(CashFlowSourceRowState(id = nextRowId++).apply {
                // A null persistedId makes a copied row go out as a new line rather than an update
                // of the original.
                persistedId.value = if (keepIds) source.id else null
                accountId.value = source.accountId
                accountName.value = source.accountName
                contactId.value = source.contactId
                contactName.value = source.contactName
                amount.updateText(source.amountPrice.formatDecimal(useThousandsSeparator = false))
                description.updateText(source.description)
            })
        }
        // Transaction rows get fresh local ids from the same counter, and each keeps its server
        // type.
        transactions.clear()
        data.transactionList.forEach { item ->
            transactions.add(CashFlowTransactionRowState(id = nextRowId++, type = item.type).apply {
                // For a copy the row id is dropped; all choices, amounts and cheque fields are
                // kept.
                persistedId.value = if (keepIds) item.id else null
                sourceId.value = item.sourceId
                sourceName.value = item.sourceName
                contactId.value = item.contactId
                contactName.value = item.contactName
                accountId.value = item.accountId
                accountName.value = item.accountName
                productId.value = item.productId
                productName.value = item.productName
                amount.updateText(item.amountPrice.formatDecimal(useThousandsSeparator = false))
                wagePrice.updateText(item.wagePrice.formatDecimal(useThousandsSeparator = false))
                reference.updateText(item.reference)
                description.updateText(item.description)
                chequeNo.updateText(item.chequeNumber)
                chequeSayyadNumber.updateText(item.chequeSayyadNumber)
                chequeContactId.value = item.chequeContactId
                chequeContactName.value = item.chequeContactName
                chequeBankId.value = item.chequeBankId
                chequeBankName.value = item.chequeBankName
                chequeBankImage.value = item.chequeBankImage
                chequeBankBranch.updateText(item.chequeBankBranch)
                // A missing cheque date leaves the cheque date field as it is.
                item.chequeDate?.let { chequeDate.updateText(it.date.toDateSlashString(calendarType)) }
                spendChequeId.value = item.spendChequeId
            })
        }
    }

    /** Marks the empty required fields (the party, each row's amount and its choice) and a received cheque endorsed twice; true when the entry can be sent. */
    fun validate(requiredText: String, amountRequiredText: String, isReceive: Boolean, chequeAddedText: String): Boolean {
        // A CONTACT entry needs a contact; every other type needs an account. The id that doesn't
        // apply is not checked.
        partyError.value = when {
            type.value == CashFlowType.CONTACT && contactId.value == null -> requiredText
            type.value != CashFlowType.CONTACT && accountId.value == null -> requiredText
            else -> ""
        }
        // The amount check applies to every row type. An amount whose textToDecimal value is zero
        // or negative, such as 0 or -5, gets amountRequiredText.
        transactions.forEach { row ->
            row.amount.error.value = if (row.amount.textField.value.text.textToDecimal().signum() <= 0) amountRequiredText else ""
            // A receipt's cheque names its bank as text; a payment's cheque picks the bank it is drawn on.
            val (chosen, error) = when (row.type) {
                // Each row type is paired with the chosen id it needs and the error state that
                // shows under that chooser.
                CashFlowTransactionType.CASH, CashFlowTransactionType.BANK, CashFlowTransactionType.WALLET -> row.sourceId.value to row.sourceError
                // A received cheque names its bank as free text, so it skips both the required
                // check and the duplicate check below.
                CashFlowTransactionType.CHEQUE -> if (isReceive) return@forEach else row.chequeBankId.value to row.chequeBankError
                CashFlowTransactionType.CHEQUE_SPENT -> row.spendChequeId.value to row.spendChequeError
                CashFlowTransactionType.ACCOUNT -> row.accountId.value to row.accountError
                CashFlowTransactionType.CONTACT -> row.contactId.value to row.contactError
            }
            // A row whose needed choice is unset gets requiredText; otherwise its old error is
            // cleared.
            error.value = if (chosen == null) requiredText else ""
            // A received cheque is spent once: a later endorsed row that names it again is refused.
            if (row.type == CashFlowTransactionType.CHEQUE_SPENT && chosen != null && transactions.takeWhile { it !== row }.any { it.type == row.type && it.spendChequeId.value == chosen }) error.value = chequeAddedText
        }
        // Passes only when the party is set, at least one transaction exists, and no row shows an
        // amount or choice error. With no rows it returns false without marking any field.
        return partyError.value.isEmpty() && transactions.isNotEmpty() && transactions.none { it.amount.error.value.isNotEmpty() } &&
            transactions.none { listOf(it.sourceError, it.chequeBankError, it.spendChequeError, it.accountError, it.contactError).any { e -> e.value.isNotEmpty() } }
    }

    /**
     * The type decides which party goes in the request: a CONTACT entry sends only the contact id,
     * any other type sends only the account id.
     */
    private fun partyContactId() = if (type.value == CashFlowType.CONTACT) contactId.value else null
    private fun partyAccountId() = if (type.value == CashFlowType.CONTACT) null else accountId.value
    /**
     * Number text that is not a whole number gives null in the request.
     */
    private fun numberValue() = number.textField.value.text.toLongOrNull()

    /**
     * Receipt and payment sources carry the same fields; only the request class differs.
     */
    private fun receiveSources() = sources.map {
        ReceiveSourceRequest(it.persistedId.value, it.accountId.value, it.contactId.value, it.amount.textField.value.text.textToDecimal(), it.description.textField.value.text)
    }

    private fun paymentSources() = sources.map {
        PaymentSourceRequest(it.persistedId.value, it.accountId.value, it.contactId.value, it.amount.textField.value.text.textToDecimal(), it.description.textField.value.text)
    }

    /**
     * A receipt line carries the cheque's bank as a name, with its branch, image and cheque
     * contact id. A cheque date that doesn't parse is sent as null.
     */
    private fun receiveItems(calendarType: CalendarType) = transactions.map {
        ReceiveItemRequest(
            subReceiveId = it.persistedId.value, type = it.type, accountId = it.accountId.value, contactId = it.contactId.value,
            sourceId = it.sourceId.value, productId = it.productId.value, price = it.amount.textField.value.text.textToDecimal(),
            reference = it.reference.textField.value.text, description = it.description.textField.value.text,
            wagePrice = it.wagePrice.textField.value.text.textToDecimal(), chequeNo = it.chequeNo.textField.value.text,
            chequeSayyadNumber = it.chequeSayyadNumber.textField.value.text, chequeContactId = it.chequeContactId.value,
            chequeDate = it.chequeDate.textField.value.text.toDateSlash(calendarType)?.atTime(0, 0),
            chequeBankName = it.chequeBankName.value, chequeBankBranch = it.chequeBankBranch.textField.value.text,
            chequeBankImage = it.chequeBankImage.value,
        )
    }

    /**
     * A payment line carries the bank as chequeBankId, plus the chequeContactName and the
     * spendChequeId of an endorsed received cheque.
     */
    private fun paymentItems(calendarType: CalendarType) = transactions.map {
        PaymentItemRequest(
            subPaymentId = it.persistedId.value, type = it.type, accountId = it.accountId.value, contactId = it.contactId.value,
            sourceId = it.sourceId.value, productId = it.productId.value, price = it.amount.textField.value.text.textToDecimal(),
            reference = it.reference.textField.value.text, description = it.description.textField.value.text,
            wagePrice = it.wagePrice.textField.value.text.textToDecimal(), chequeNo = it.chequeNo.textField.value.text,
            chequeSayyadNumber = it.chequeSayyadNumber.textField.value.text, chequeContactName = it.chequeContactName.value,
            chequeDate = it.chequeDate.textField.value.text.toDateSlash(calendarType)?.atTime(0, 0),
            chequeBankId = it.chequeBankId.value, spendChequeId = it.spendChequeId.value,
        )
    }

    /**
     * Only the add requests carry the entry type and invoiceId; the edit requests identify the
     * entry by id instead.
     */
    fun addReceiveRequest(date: LocalDateTime, calendarType: CalendarType) = AddReceiveRequest(
        type.value, partyAccountId(), partyContactId(), invoiceId, projectId.value, numberValue(), date,
        description.textField.value.text, receiveSources(), receiveItems(calendarType),
    )

    /**
     * Takes the same fields as addReceiveRequest, minus type and invoiceId.
     */
    fun editReceiveRequest(id: Long, date: LocalDateTime, calendarType: CalendarType) = EditReceiveRequest(
        id, partyAccountId(), partyContactId(), projectId.value, numberValue(), date,
        description.textField.value.text, receiveSources(), receiveItems(calendarType),
    )

    fun addPaymentRequest(date: LocalDateTime, calendarType: CalendarType) = AddPaymentRequest(
        type.value, partyAccountId(), partyContactId(), invoiceId, projectId.value, numberValue(), date,
        description.textField.value.text, paymentSources(), paymentItems(calendarType),
    )

    fun editPaymentRequest(id: Long, date: LocalDateTime, calendarType: CalendarType) = EditPaymentRequest(
        id, partyAccountId(), partyContactId(), projectId.value, numberValue(), date,
        description.textField.value.text, paymentSources(), paymentItems(calendarType),
    )
}

/**
 * Draws the save bar, the header, the row-type buttons and the list of row cards for one form.
 */
@Composable
private fun OperationCashFlowContent(
    title: String,
    form: CashFlowForm,
    isReceive: Boolean,
    isSaveLoading: Boolean,
    onBackClick: () -> Unit,
    onSubmit: () -> Unit,
) {
    // Only payments can add a CHEQUE_SPENT row. ACCOUNT and CONTACT rows are not offered here;
    // they appear only when fill loads them.
    val rowTypes = if (isReceive) {
        listOf(CashFlowTransactionType.CASH, CashFlowTransactionType.BANK, CashFlowTransactionType.WALLET, CashFlowTransactionType.CHEQUE)
    } else {
        listOf(CashFlowTransactionType.CASH, CashFlowTransactionType.BANK, CashFlowTransactionType.WALLET, CashFlowTransactionType.CHEQUE, CashFlowTransactionType.CHEQUE_SPENT)
    }
    Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surface)) {
        AppBar(title = title, showMoreButton = true, onBackClick = onBackClick) {
            // Save does not block while loading; it only shows the spinner state passed in.
            MyButton(text = stringResource(TextKey.save), isLoading = isSaveLoading, onClick = onSubmit)
        }
        // The header and the add buttons are list items too, so they scroll with the rows.
        LazyColumn(
            modifier = Modifier.fillMaxSize().screenContentMaxWidth().padding(horizontal = 15.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item {
                CashFlowHeaderFields(form)
            }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(TextKey.add_row), style = MaterialTheme.typography.titleSmall)
                    rowTypes.forEach { type ->
                        val ui = cashFlowTransactionTypeUi(type)
                        TextButton(onClick = { form.addTransaction(type) }) {
                            Icon(ui.icon, null, tint = ui.color)
                            Text(ui.label)
                        }
                    }
                }
            }
            // The empty view has a fixed height and no scroll of its own, because it sits inside
            // the lazy list.
            if (form.transactions.isEmpty()) {
                item {
                    EmptyView(
                        title = stringResource(TextKey.no_transaction_added),
                        description = stringResource(TextKey.tap_plus_to_add_a_transaction),
                        modifier = Modifier.fillMaxWidth().height(300.dp),
                        scrollable = false,
                    )
                }
            }
            // Keyed by the local row id, so deleting one row keeps the field state of the others
            // with their own cards.
            itemsIndexed(form.transactions, key = { _, row -> row.id }) { _, row ->
                CashFlowTransactionRowFields(row, isReceive, onDelete = { form.transactions.remove(row) })
            }
        }
    }
}

/**
 * Renders the header: type chips, the party chooser that matches the type, number and date, an
 * optional project and a description.
 */
@Composable
private fun CashFlowHeaderFields(form: CashFlowForm) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A chip is shown for every CashFlowType. Choosing one clears the party error but
            // keeps both chosen parties.
            CashFlowType.entries.forEach { type ->
                FilterChip(
                    selected = form.type.value == type,
                    onClick = { form.type.value = type; form.partyError.value = "" },
                    label = { Text(stringResource(type.label())) },
                    shape = RoundedCornerShape(12.dp),
                )
            }
        }
        // Only one party chooser is visible at a time, and both report errors through partyError.
        if (form.type.value == CashFlowType.CONTACT) {
            CustomDropdownMenuBox(
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(TextKey.contact),
                dropdownType = DropdownType.CONTACTS,
                errorMessage = form.partyError.value,
                selectedItemId = form.contactId.value,
                selectedItemName = form.contactName.value,
                onItemSelected = { id, name, _, _, _ -> form.contactId.value = id; form.contactName.value = name; form.partyError.value = "" },
                onRemoveSelectedItem = { form.contactId.value = null; form.contactName.value = "" },
            )
        } else {
            CustomDropdownMenuBox(
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(TextKey.account),
                dropdownType = DropdownType.ACCOUNTS,
                errorMessage = form.partyError.value,
                selectedItemId = form.accountId.value,
                selectedItemName = form.accountName.value,
                onItemSelected = { id, name, _, _, _ -> form.accountId.value = id; form.accountName.value = name; form.partyError.value = "" },
                onRemoveSelectedItem = { form.accountId.value = null; form.accountName.value = "" },
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The number field opens a numeric keyboard; its text becomes the request number
            // through toLongOrNull.
            OperationTextField(form.number, TextKey.number, Modifier.weight(1f), KeyboardType.Number)
            OperationTextField(form.date, TextKey.date, Modifier.weight(1f))
        }
        // The project has no error state and is never validated, so it can stay empty.
        CustomDropdownMenuBox(
            modifier = Modifier.fillMaxWidth(),
            label = stringResource(TextKey.project),
            leadingIcon = PhosphorIcons.Duotone.Wrench,
            dropdownType = DropdownType.PROJECTS,
            selectedItemId = form.projectId.value,
            selectedItemName = form.projectName.value,
            onItemSelected = { id, name, _, _, _ -> form.projectId.value = id; form.projectName.value = name },
            onRemoveSelectedItem = { form.projectId.value = null; form.projectName.value = "" },
        )
        // The description is sent as typed, even when empty.
        OperationTextField(form.description, TextKey.description, Modifier.fillMaxWidth())
    }
}

/**
 * Draws one transaction card: a title with a delete button, the chooser for its type, then amount,
 * fee, reference and description.
 */
@Composable
private fun CashFlowTransactionRowFields(row: CashFlowTransactionRowState, isReceive: Boolean, onDelete: () -> Unit) {
    val ui = cashFlowTransactionTypeUi(row.type)
    Column(
        modifier = Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surfaceContainer, RoundedCornerShape(18.dp)).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(ui.icon, null, tint = ui.color)
            Text(ui.label, modifier = Modifier.weight(1f).padding(horizontal = 8.dp), style = MaterialTheme.typography.titleSmall)
            TextButton(onClick = onDelete) { Text(stringResource(TextKey.delete)) }
        }
        when (row.type) {
            // Cash, bank and wallet rows all choose from sources, filtered by the matching source
            // type; any type that is neither CASH nor BANK falls to WALLET.
            CashFlowTransactionType.CASH, CashFlowTransactionType.BANK, CashFlowTransactionType.WALLET -> CustomDropdownMenuBox(
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(TextKey.source),
                dropdownType = DropdownType.SOURCES,
                sourceType = when (row.type) {
                    CashFlowTransactionType.CASH -> DropdownSourceType.CASH
                    CashFlowTransactionType.BANK -> DropdownSourceType.BANK
                    else -> DropdownSourceType.WALLET
                },
                errorMessage = row.sourceError.value,
                selectedItemId = row.sourceId.value,
                selectedItemName = row.sourceName.value,
                onItemSelected = { id, name, _, _, _ -> row.sourceId.value = id; row.sourceName.value = name; row.sourceError.value = "" },
                onRemoveSelectedItem = { row.sourceId.value = null; row.sourceName.value = "" },
            )
            // Cheque number, Sayyad id and cheque date are shared by both directions; only the
            // bank input differs.
            CashFlowTransactionType.CHEQUE -> {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OperationTextField(row.chequeNo, TextKey.cheque_number, Modifier.weight(1f), KeyboardType.Number, stringResource(TextKey.cheque_number, ""))
                    OperationTextField(row.chequeSayyadNumber, TextKey.sayyad_id, Modifier.weight(1f), KeyboardType.Number)
                    OperationTextField(row.chequeDate, TextKey.date, Modifier.weight(1f))
                }
                // On a receipt the bank is typed freely and stored as a plain string in
                // chequeBankName.
                if (isReceive) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        CustomTextField(
                            modifier = Modifier.weight(1f),
                            value = androidx.compose.ui.text.input.TextFieldValue(row.chequeBankName.value),
                            onValueChange = { row.chequeBankName.value = it.text },
                            label = stringResource(TextKey.bank),
                            error = row.chequeBankError.value,
                        )
                        OperationTextField(row.chequeBankBranch, TextKey.branch, Modifier.weight(1f))
                    }
                } else {
                    // On a payment the bank is chosen among bank sources, which sets chequeBankId
                    // and clears its error.
                    CustomDropdownMenuBox(
                        modifier = Modifier.fillMaxWidth(),
                        label = stringResource(TextKey.bank),
                        dropdownType = DropdownType.SOURCES,
                        sourceType = DropdownSourceType.BANK,
                        errorMessage = row.chequeBankError.value,
                        selectedItemId = row.chequeBankId.value,
                        selectedItemName = row.chequeBankName.value,
                        onItemSelected = { id, name, _, _, _ -> row.chequeBankId.value = id; row.chequeBankName.value = name; row.chequeBankError.value = "" },
                        onRemoveSelectedItem = { row.chequeBankId.value = null; row.chequeBankName.value = "" },
                    )
                }
            }
            // Choosing a received cheque copies its amount into the row's amount field, but only
            // when the extra value is a ChequeItemResponse. No name is stored here, and removing
            // the cheque leaves the amount as it was.
            CashFlowTransactionType.CHEQUE_SPENT -> CustomDropdownMenuBox(
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(TextKey.received_check),
                dropdownType = DropdownType.RECEIVED_CHEQUES,
                errorMessage = row.spendChequeError.value,
                selectedItemId = row.spendChequeId.value,
                onItemSelected = { id, _, _, cheque, _ ->
                    row.spendChequeId.value = id; row.spendChequeError.value = ""
                    (cheque as? ChequeItemResponse)?.let { row.amount.updateText(it.amountPrice.formatDecimal(useThousandsSeparator = false)) }
                },
                onRemoveSelectedItem = { row.spendChequeId.value = null },
            )
            // An account row, shown only for rows loaded by fill.
            CashFlowTransactionType.ACCOUNT -> CustomDropdownMenuBox(
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(TextKey.account),
                dropdownType = DropdownType.ACCOUNTS,
                errorMessage = row.accountError.value,
                selectedItemId = row.accountId.value,
                selectedItemName = row.accountName.value,
                onItemSelected = { id, name, _, _, _ -> row.accountId.value = id; row.accountName.value = name; row.accountError.value = "" },
                onRemoveSelectedItem = { row.accountId.value = null; row.accountName.value = "" },
            )
            // A contact row, shown only for rows loaded by fill.
            CashFlowTransactionType.CONTACT -> CustomDropdownMenuBox(
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(TextKey.contact),
                dropdownType = DropdownType.CONTACTS,
                errorMessage = row.contactError.value,
                selectedItemId = row.contactId.value,
                selectedItemName = row.contactName.value,
                onItemSelected = { id, name, _, _, _ -> row.contactId.value = id; row.contactName.value = name; row.contactError.value = "" },
                onRemoveSelectedItem = { row.contactId.value = null; row.contactName.value = "" },
            )
        }
        // Amount and fee use the decimal keyboard; both are read with textToDecimal when the
        // request is built.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OperationTextField(row.amount, TextKey.amount, Modifier.weight(1f), KeyboardType.Decimal)
            OperationTextField(row.wagePrice, TextKey.fee, Modifier.weight(1f), KeyboardType.Decimal)
            OperationTextField(row.reference, TextKey.reference, Modifier.weight(1f))
        }
        OperationTextField(row.description, TextKey.description, Modifier.fillMaxWidth())
    }
}

/**
 * Typing in any of these fields clears that field's error at once. The label defaults to the text
 * of the key unless labelText is given.
 */
@Composable
private fun OperationTextField(
    field: FieldStates,
    label: TextKey,
    modifier: Modifier,
    keyboardType: KeyboardType = KeyboardType.Text,
    labelText: String = stringResource(label),
) {
    CustomTextField(
        modifier = modifier,
        value = field.textField.value,
        onValueChange = { field.textField.value = it; field.error.value = "" },
        label = labelText,
        focusRequester = field.focusRequester,
        keyboardType = keyboardType,
        error = field.error.value,
    )
}

/**
 * OTHER is shown with the account label.
 */
private fun CashFlowType.label(): TextKey = when (this) {
    CashFlowType.CONTACT -> TextKey.contact
    CashFlowType.INCOME -> TextKey.income
    CashFlowType.COST -> TextKey.expense
    CashFlowType.OTHER -> TextKey.account
}

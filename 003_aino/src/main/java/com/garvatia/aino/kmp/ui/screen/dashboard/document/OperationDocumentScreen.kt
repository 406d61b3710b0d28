/*
 * Creates, edits or copies a manual journal entry using a form with header fields and reorderable
 * rows, each holding a debit or a credit. OperationDocumentScreen drives the view model: it clears
 * old state, loads the entry to edit or copy into initialDocument, and reacts to add or edit
 * results by resetting the form or going back. OperationDocumentContent owns all form state, which
 * is rebuilt whenever formResetKey changes. It fills that state from initialDocument, validates on
 * save and hands a finished OperationDocumentRequest to onSubmit. DocumentRowFields renders one
 * row in either table or card layout through DocumentCell. DocumentDetailField picks the
 * subsidiary picker that matches the chosen account's detail type.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.document

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.runtime.CompositionLocalProvider
import com.garvatia.aino.kmp.ui.component.LocalHorizontalEnable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.duotone.ListStar
import com.adamglin.phosphoricons.duotone.SquaresFour
import com.adamglin.phosphoricons.duotone.Wrench
import com.adamglin.phosphoricons.regular.DotsSixVertical
import com.adamglin.phosphoricons.regular.Plus
import com.garvatia.aino.data.model.AccountItemResponse
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.data.model.DocumentItemRequest
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.data.model.OperationDocumentRequest
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.data.model.State
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.extentions.Result
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.DropdownContactType
import com.garvatia.aino.kmp.ui.component.DropdownProductType
import com.garvatia.aino.kmp.ui.component.DropdownSourceType
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.component.MyButton
import com.garvatia.aino.kmp.ui.component.OperationRowActionMenu
import com.garvatia.aino.kmp.ui.component.OperationRowDragHandle
import com.garvatia.aino.kmp.ui.component.OperationSummaryTotal
import com.garvatia.aino.kmp.ui.component.OperationViewTypeTabs
import com.garvatia.aino.kmp.ui.component.RowColumnContent
import com.garvatia.aino.kmp.ui.component.detailTypeSelectionIcon
import com.garvatia.aino.kmp.ui.component.detailTypeSelectionLabel
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.theme.LocalCalendar
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.handleState
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.DocumentViewModel
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.utils.formatDecimal
import com.garvatia.aino.utils.getNow
import com.garvatia.aino.utils.textToDecimal
import com.garvatia.aino.utils.textToLongOrNull
import com.garvatia.aino.utils.toDateSlash
import com.garvatia.aino.utils.toDateSlashString
import io.github.kormium.decimal.Decimal
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDateTime
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import sh.calvin.reorderable.ReorderableCollectionItemScope
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.rememberReorderableLazyListState

/**
 * Creates, edits or copies a manual journal entry. With documentId the entry is loaded and edited;
 * with copyFromDocumentId its rows are loaded into a new entry.
 */
@Composable
fun OperationDocumentScreen(
    documentId: Long? = null,
    copyFromDocumentId: Long? = null,
    viewModel: DocumentViewModel = koinViewModel(),
    mainNavController: NavHostController = LocalMainNavController.current,
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    isDialog: Boolean = false,
    onBack: () -> Unit = { mainNavController.navigateUp() },
) {
    // Add, edit and detail states are read by delegation. Each new state recomposes the screen and
    // reaches the Result observers below.
    val addDocumentData by viewModel.addDocumentData
    val editDocumentData by viewModel.editDocumentData
    val documentDetailData by viewModel.documentDetailData
    // Edit and copy both load an existing entry. documentId wins if both are given, and null means
    // a blank new entry.
    val loadId = documentId ?: copyFromDocumentId
    // Keyed on loadId, so moving to another entry starts with no initial data instead of showing
    // the previous entry's.
    val initialDocument = remember(loadId) { mutableStateOf<OperationDocumentRequest?>(null) }
    val isDetailLoading = remember(loadId) { mutableStateOf(false) }
    // Shared by the add and edit observers. Whichever request is running drives the save button's
    // spinner and its enabled state.
    val isSaveLoading = remember { mutableStateOf(false) }
    // Every form state in OperationDocumentContent is remembered with this value as key. Bumping
    // it after a successful add therefore gives a fresh, empty form.
    val formResetKey = remember { mutableStateOf(0) }
    // Resolved during composition and captured by the snackbar callbacks in the observers below.
    val createdText = stringResource(TextKey.journal_entry_recorded)
    val updatedText = stringResource(TextKey.journal_entry_updated)
    val loadFailedText = stringResource(TextKey.journal_entry_load_failed)

    // Runs once per loadId. It clears the add, edit and detail state held in the view model before
    // starting its own load, so the observers see only this screen's requests.
    LaunchedEffect(loadId) {
        viewModel.clearDocumentOperations()
        viewModel.clearDocumentDetail()
        initialDocument.value = null
        if (loadId != null) viewModel.getDocumentOperationData(loadId)
    }

    // handleState keeps isDetailLoading in step with the detail request. While it is true, the
    // Save button stays disabled.
    documentDetailData.Result { state ->
        isDetailLoading.handleState(
            state,
            onSuccess = {
                // A copy keeps the rows but is saved as a new entry.
                initialDocument.value = if (documentId == null) {
                    // Both fields are nulled because submit copies documentId and number from
                    // initialDocument straight into the request.
                    it.data?.copy(documentId = null, number = null)
                } else {
                    it.data
                }
            },
            onError = { mySnackBar.showErrorSnackbar(loadFailedText, duration = StackedSnackbarDuration.Short) },
        )
    }

    // After an add, a dialog or a copy returns to the caller. A plain new entry stays open and
    // bumps formResetKey, so the next entry starts on an empty form.
    addDocumentData.Result { state ->
        isSaveLoading.handleState(
            state,
            onSuccess = {
                mySnackBar.showSuccessSnackbar(createdText, duration = StackedSnackbarDuration.Short)
                viewModel.clearDocumentOperations()
                if (isDialog || copyFromDocumentId != null) onBack() else formResetKey.value += 1
            },
        )
    }

    // A successful edit always leaves the screen, after clearing the operation state.
    editDocumentData.Result { state ->
        isSaveLoading.handleState(
            state,
            onSuccess = {
                mySnackBar.showSuccessSnackbar(updatedText, duration = StackedSnackbarDuration.Short)
                viewModel.clearDocumentOperations()
                onBack()
            },
        )
    }

    // isEdit depends only on documentId, so a copy gets the new-entry title.
    OperationDocumentContent(
        isEdit = documentId != null,
        initialDocument = initialDocument.value,
        isSaveLoading = isSaveLoading.value,
        isDetailLoading = isDetailLoading.value,
        formResetKey = formResetKey.value,
        onBackClick = onBack,
        onSubmit = { request ->
            if (documentId != null) {
                // Forces the edited entry's id onto the request. New and copied entries go to
                // addDocument exactly as built.
                viewModel.editDocument(request.copy(documentId = documentId))
            } else {
                viewModel.addDocument(request)
            }
        },
    )
}

@Composable
fun OperationDocumentContent(
    isEdit: Boolean = false,
    initialDocument: OperationDocumentRequest? = null,
    isSaveLoading: Boolean = false,
    isDetailLoading: Boolean = false,
    formResetKey: Int = 0,
    onBackClick: () -> Unit = {},
    onSubmit: (OperationDocumentRequest) -> Unit = {},
    preferencesHelper: PreferencesHelper = koinInject(),
    preferencesFKeys: PreferencesFKeys = koinInject(),
) {
    // The calendar type decides both the default date text and how submit parses it back, so the
    // two stay consistent.
    val calendarType = LocalCalendar.current
    val scope = rememberCoroutineScope()
    // All form state from here down is keyed on formResetKey. A new key discards the rows and
    // fields and recreates them with their defaults.
    val rows = remember(formResetKey) { mutableStateListOf<DocumentRowState>() }
    // Supplies row ids, which serve as LazyColumn and reorder keys. The counter only grows until a
    // reset, so ids stay unique within one form.
    val nextRowId = remember(formResetKey) { mutableStateOf(0L) }
    val description = remember(formResetKey) { mutableStateOf(TextFieldValue("")) }
    val descriptionError = remember(formResetKey) { mutableStateOf("") }
    // Defaults to today's date, formatted with slashes for the current calendar.
    val date = remember(formResetKey) { mutableStateOf(TextFieldValue(getNow().date.toDateSlashString(calendarType))) }
    val dateError = remember(formResetKey) { mutableStateOf("") }
    val reference = remember(formResetKey) { mutableStateOf(TextFieldValue("")) }
    val projectId = remember(formResetKey) { mutableStateOf<Long?>(null) }
    val projectName = remember(formResetKey) { mutableStateOf("") }
    val draft = remember(formResetKey) { mutableStateOf(false) }
    val formError = remember(formResetKey) { mutableStateOf("") }
    // TABLE is used until the preference emits and for any stored name that is not a ListViewType.
    val viewType by preferencesHelper.getString(preferencesFKeys.documentOperationListViewType, ListViewType.TABLE.name)
        .collectAsState(ListViewType.TABLE.name)
    val listViewType = runCatching { ListViewType.valueOf(viewType) }.getOrDefault(ListViewType.TABLE)

    // Post-increment: the first call returns id 0 and moves the counter to 1, the next returns 1,
    // and so on.
    fun newRow(): DocumentRowState = DocumentRowState(id = nextRowId.value++)

    // Reruns on a reset or when the loaded entry arrives, and replaces every row. A new entry
    // starts with two empty rows. One row alone could never pass submit, because each row needs a
    // single non-zero side and the totals must match.
    LaunchedEffect(formResetKey, initialDocument) {
        rows.clear()
        val document = initialDocument
        if (document == null) {
            rows.add(newRow())
            rows.add(newRow())
            return@LaunchedEffect
        }
        // Header fields are overwritten only when a document is present. With null they keep the
        // defaults from the keyed remember calls.
        description.value = TextFieldValue(document.description)
        // Only the date part is shown. The time of day stays in initialDocument and is reused by
        // submit.
        date.value = TextFieldValue(document.date.date.toDateSlashString(calendarType))
        reference.value = TextFieldValue(document.reference?.toString() ?: "")
        projectId.value = document.projectId
        projectName.value = document.projectName ?: ""
        draft.value = document.draft
        document.list.forEach { item ->
            val row = newRow()
            row.accountId.value = item.accountId
            row.accountName.value = item.accountName
            row.detailType.value = item.detailType
            row.detailName.value = item.detailName
            row.productId.value = item.productId
            row.contactId.value = item.contactId
            row.sourceId.value = item.sourceId
            row.description.textField.value = TextFieldValue(item.description)
            // Zero amounts load as empty text, so each row shows only its non-zero side. Example:
            // debtor 150 and creditor 0 fill just the debit field with 150.
            row.debtor.value = TextFieldValue(item.debtor?.takeIf { !it.isZero() }?.formatDecimal() ?: "")
            row.creditor.value = TextFieldValue(item.creditor?.takeIf { !it.isZero() }?.formatDecimal() ?: "")
            rows.add(row)
        }
        // An entry loaded with no lines still gets one editable row.
        if (rows.isEmpty()) rows.add(newRow())
    }

    // Recomputed on every recomposition from the raw field text, so the footer totals follow each
    // edit.
    val totalDebtor = rows.fold(Decimal.ZERO) { sum, row -> sum + row.debtor.value.text.textToDecimal() }
    val totalCreditor = rows.fold(Decimal.ZERO) { sum, row -> sum + row.creditor.value.text.textToDecimal() }

    val accountRequired = stringResource(TextKey.select_account)
    val amountRequired = stringResource(TextKey.a_valid_debit_amount_required)
    val descriptionRequired = stringResource(TextKey.journal_entry_description_required)
    val notBalanced = stringResource(TextKey.total_debits_and_credits_must_be_equal)
    val dateInvalid = stringResource(TextKey.entry_date_is_not_valid)

    // Clears all header errors first and checks every field, so all problems show at once. The
    // balance is checked only when everything else passed.
    fun submit() {
        var valid = true
        formError.value = ""
        descriptionError.value = ""
        dateError.value = ""
        if (description.value.text.isBlank()) {
            descriptionError.value = descriptionRequired
            valid = false
        }
        // Null means the text is not a valid date for the current calendar type.
        val parsedDate = date.value.text.toDateSlash(calendarType)
        if (parsedDate == null) {
            dateError.value = dateInvalid
            valid = false
        }
        // Resets each row's account and amount errors before checking, so a corrected row loses
        // its message.
        rows.forEach { row ->
            row.accountError.value = ""
            row.debtorError.value = ""
            if (row.accountId.value == null) {
                row.accountError.value = accountRequired
                valid = false
            }
            val debtor = row.debtor.value.text.textToDecimal()
            val creditor = row.creditor.value.text.textToDecimal()
            // A row carries a debit or a credit, never both and never neither.
            if (debtor.isZero() == creditor.isZero()) {
                row.debtorError.value = amountRequired
                valid = false
            }
        }
        // Example: debits of 100 and 50 against a single credit of 140 give 150 against 140, so
        // the form stops here with the balance message.
        if (valid && totalDebtor != totalCreditor) {
            formError.value = notBalanced
            valid = false
        }
        // parsedDate == null already cleared valid. Repeating the check lets Kotlin smart-cast
        // parsedDate to non-null for LocalDateTime below.
        if (!valid || parsedDate == null) return
        // Edited and copied entries keep their original time of day. A new entry takes the current
        // time.
        val time = initialDocument?.date?.time ?: getNow().time
        // accountId!! holds because the rows were all checked for a null account earlier in this
        // same call. Nothing changes them between that check and the mapping.
        onSubmit(
            OperationDocumentRequest(
                documentId = initialDocument?.documentId,
                number = initialDocument?.number,
                projectId = projectId.value,
                projectName = projectName.value,
                reference = reference.value.text.textToLongOrNull(),
                date = LocalDateTime(parsedDate, time),
                description = description.value.text,
                draft = draft.value,
                list = rows.map { row ->
                    DocumentItemRequest(
                        accountId = row.accountId.value!!,
                        accountName = row.accountName.value,
                        detailType = row.detailType.value,
                        detailName = row.detailName.value,
                        productId = row.productId.value,
                        contactId = row.contactId.value,
                        sourceId = row.sourceId.value,
                        debtor = row.debtor.value.text.textToDecimal(),
                        creditor = row.creditor.value.text.textToDecimal(),
                        description = row.description.textField.value.text,
                    )
                },
            )
        )
    }

    // Shared by the LazyColumn and the reorder state, so drag positions map onto the list's item
    // indexes.
    val lazyListState = rememberLazyListState()
    val reorderState = rememberReorderableLazyListState(lazyListState) { from, to ->
        // The first item of the list is the form header, so row indexes are shifted by one.
        val fromIndex = from.index - 1
        val toIndex = to.index - 1
        // Both indexes must be row positions. A drag onto the header (index 0) or the footer gives
        // -1 or rows.size and is ignored. Example: moving list item 3 to list item 1 moves rows[2]
        // to rows[0].
        if (fromIndex in rows.indices && toIndex in rows.indices) rows.add(toIndex, rows.removeAt(fromIndex))
    }
    // One scroll state shared by the header row and every table row, so all columns scroll
    // sideways together.
    val horizontalScroll = rememberScrollState()

    CompositionLocalProvider(LocalHorizontalEnable provides true) { Scaffold(
        modifier = Modifier.fillMaxSize().screenContentMaxWidth(),
        topBar = {
            AppBar(
                title = stringResource(if (isEdit) TextKey.edit_journal_entry else TextKey.new_journal_entry),
                onBackClick = onBackClick,
            )
        },
        containerColor = MaterialTheme.colorScheme.surface,
    ) { paddingValues ->
        LazyColumn(
            state = lazyListState,
            modifier = Modifier.fillMaxSize().padding(paddingValues).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Fixed key for the header item. The reorder callback relies on this item being first
            // in the list.
            item(key = "header") {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    CustomTextField(
                        modifier = Modifier.fillMaxWidth(),
                        value = date.value,
                        onValueChange = { date.value = it },
                        label = stringResource(TextKey.date),
                        error = dateError.value,
                    )
                    CustomTextField(
                        modifier = Modifier.fillMaxWidth(),
                        value = reference.value,
                        onValueChange = { reference.value = it },
                        label = stringResource(TextKey.reference),
                        keyboardType = KeyboardType.Number,
                    )
                    // Selecting a project stores its id and name. Clearing resets both, so submit
                    // then sends projectId null and an empty name.
                    CustomDropdownMenuBox(
                        modifier = Modifier.fillMaxWidth(),
                        label = stringResource(TextKey.project),
                        leadingIcon = PhosphorIcons.Duotone.Wrench,
                        dropdownType = DropdownType.PROJECTS,
                        selectedItemId = projectId.value,
                        selectedItemName = projectName.value,
                        onItemSelected = { id, name, _, _, _ ->
                            projectId.value = id
                            projectName.value = name
                        },
                        onRemoveSelectedItem = {
                            projectId.value = null
                            projectName.value = ""
                        },
                    )
                    CustomTextField(
                        modifier = Modifier.fillMaxWidth(),
                        value = description.value,
                        onValueChange = { description.value = it },
                        label = stringResource(TextKey.description),
                        error = descriptionError.value,
                        singleLine = false,
                    )
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(checked = draft.value, onCheckedChange = { draft.value = it })
                        Text(stringResource(TextKey.draft))
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        // Overwrites every row's description with the header text, including rows
                        // that already had their own.
                        TextButton(onClick = {
                            rows.forEach { it.description.textField.value = TextFieldValue(description.value.text) }
                        }) {
                            Text(stringResource(TextKey.copy_description_to_all_rows))
                        }
                        // Saves the choice to preferences. The form switches layout when the flow
                        // emits the new name back.
                        OperationViewTypeTabs(
                            currentType = listViewType,
                            onTypeSelected = { type ->
                                scope.launch { saveDocumentOperationListViewType(preferencesHelper, preferencesFKeys, type) }
                            },
                        )
                    }
                    // Column headers appear only in table layout. In card layout each field
                    // carries its own label instead.
                    if (listViewType == ListViewType.TABLE) {
                        Row(
                            modifier = Modifier.horizontalScroll(horizontalScroll).height(42.dp)
                                .background(MaterialTheme.colorScheme.surfaceContainer, RoundedCornerShape(12.dp)),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            HeaderColumnContent(DocumentItemColumn.Order)
                            HeaderColumnContent(DocumentItemColumn.Account)
                            HeaderColumnContent(DocumentItemColumn.Detail)
                            HeaderColumnContent(DocumentItemColumn.Description)
                            HeaderColumnContent(DocumentItemColumn.Debtor)
                            HeaderColumnContent(DocumentItemColumn.Creditor)
                            HeaderColumnContent(DocumentItemColumn.Actions, isLast = true)
                        }
                    }
                }
            }
            // Keys are row ids rather than positions, so each row's composed state follows it when
            // rows are moved, copied or removed.
            itemsIndexed(rows, key = { _, row -> row.id }) { index, row ->
                ReorderableItem(reorderState, key = row.id) {
                    if (listViewType == ListViewType.TABLE) {
                        Row(
                            modifier = Modifier.horizontalScroll(horizontalScroll),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // this@ReorderableItem hands the item's drag scope down to the Order
                            // cell, where the drag handle needs it.
                            DocumentRowFields(this@ReorderableItem, index, row, rows, isTable = true, newRow = ::newRow)
                        }
                    } else {
                        Surface(
                            shape = RoundedCornerShape(16.dp),
                            color = MaterialTheme.colorScheme.surfaceContainerLow,
                        ) {
                            Column(
                                modifier = Modifier.fillMaxWidth().padding(12.dp),
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    // In card layout the cells still share one Row. DocumentCell
                                    // gives each of them weight 1f.
                                    DocumentRowFields(this@ReorderableItem, index, row, rows, isTable = false, newRow = ::newRow)
                                }
                            }
                        }
                    }
                }
            }
            item(key = "footer") {
                Column(
                    modifier = Modifier.padding(vertical = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Appends a row at the end, with the next id and empty fields.
                    TextButton(onClick = { rows.add(newRow()) }) {
                        Icon(PhosphorIcons.Regular.Plus, null, Modifier.size(16.dp))
                        Text(stringResource(TextKey.add_row))
                    }
                    OperationSummaryTotal(
                        label = stringResource(TextKey.total_debit),
                        value = totalDebtor.formatCurrency(),
                    )
                    OperationSummaryTotal(
                        label = stringResource(TextKey.total_credit),
                        value = totalCreditor.formatCurrency(),
                    )
                    if (formError.value.isNotEmpty()) {
                        Text(formError.value, color = MaterialTheme.colorScheme.error)
                    }
                    // Disabled while a save runs or the entry is still loading. This stops a
                    // second tap during a save, or a submit before the loaded rows arrive.
                    MyButton(
                        modifier = Modifier.fillMaxWidth(),
                        text = stringResource(TextKey.save),
                        isLoading = isSaveLoading,
                        isEnabled = !isSaveLoading && !isDetailLoading,
                        onClick = { submit() },
                    )
                }
            }
        }
    } }
}

/**
 * One journal line: drag handle and number, account, subsidiary, description, debit, credit and
 * the copy/delete actions. In the table each field sits in its DocumentItemColumn cell.
 */
@Composable
private fun RowScope.DocumentRowFields(
    reorderScope: ReorderableCollectionItemScope,
    index: Int,
    row: DocumentRowState,
    rows: SnapshotStateList<DocumentRowState>,
    isTable: Boolean,
    newRow: () -> DocumentRowState,
) {
    // run only groups the cells. They are emitted in the same column order as the table header:
    // Order, Account, Detail, Description, Debtor, Creditor, Actions.
    run {
        DocumentCell(DocumentItemColumn.Order, isTable) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // with(reorderScope) brings the drag scope into receiver position, which
                // OperationRowDragHandle needs.
                with(reorderScope) { OperationRowDragHandle(icon = PhosphorIcons.Regular.DotsSixVertical) }
                Text((index + 1).toString())
            }
        }
        // Removing the account clears its id, name and detail type. With detailType null,
        // DocumentDetailField renders nothing for this row.
        DocumentCell(DocumentItemColumn.Account, isTable) {
            CustomDropdownMenuBox(
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(TextKey.account),
                leadingIcon = PhosphorIcons.Duotone.ListStar,
                dropdownType = DropdownType.ACCOUNTS,
                selectedItemId = row.accountId.value,
                selectedItemName = row.accountName.value,
                errorMessage = row.accountError.value,
                onItemSelected = { id, name, _, item, _ ->
                    row.accountId.value = id
                    row.accountName.value = name
                    row.accountError.value = ""
                    // A new account clears the subsidiary; its kind follows the account.
                    row.detailType.value = (item as? AccountItemResponse)?.detailType
                    row.detailName.value = ""
                    row.productId.value = null
                    row.contactId.value = null
                    row.sourceId.value = null
                },
                onRemoveSelectedItem = {
                    row.accountId.value = null
                    row.accountName.value = ""
                    row.detailType.value = null
                },
            )
        }
        DocumentCell(DocumentItemColumn.Detail, isTable) {
            DocumentDetailField(row)
        }
        DocumentCell(DocumentItemColumn.Description, isTable) {
            CustomTextField(
                modifier = Modifier.fillMaxWidth(),
                value = row.description.textField.value,
                onValueChange = { row.description.textField.value = it },
                label = if (isTable) "" else stringResource(TextKey.description),
                focusRequester = row.description.focusRequester,
            )
        }
        // Typing into one amount empties the other, so a row keeps only one side. Clearing this
        // field leaves the other side untouched.
        DocumentCell(DocumentItemColumn.Debtor, isTable) {
            CustomTextField(
                modifier = Modifier.fillMaxWidth(),
                value = row.debtor.value,
                onValueChange = {
                    row.debtor.value = it
                    if (it.text.isNotEmpty()) row.creditor.value = TextFieldValue("")
                },
                label = if (isTable) "" else stringResource(TextKey.debit),
                keyboardType = KeyboardType.Decimal,
                error = row.debtorError.value,
            )
        }
        // The mirror of the debit field: any credit text empties the debit.
        DocumentCell(DocumentItemColumn.Creditor, isTable) {
            CustomTextField(
                modifier = Modifier.fillMaxWidth(),
                value = row.creditor.value,
                onValueChange = {
                    row.creditor.value = it
                    if (it.text.isNotEmpty()) row.debtor.value = TextFieldValue("")
                },
                label = if (isTable) "" else stringResource(TextKey.credit),
                keyboardType = KeyboardType.Decimal,
                error = row.creditorError.value,
            )
        }
        // Copy inserts directly below the original with a fresh id, taking account, subsidiary and
        // description but not the amounts. The position is looked up again with indexOf because
        // the row may have moved since this cell was composed. Delete does nothing when only one
        // row is left.
        DocumentCell(DocumentItemColumn.Actions, isTable, isLast = true) {
            OperationRowActionMenu(
                onCopyClick = {
                    val copy = newRow()
                    copy.accountId.value = row.accountId.value
                    copy.accountName.value = row.accountName.value
                    copy.detailType.value = row.detailType.value
                    copy.detailName.value = row.detailName.value
                    copy.productId.value = row.productId.value
                    copy.contactId.value = row.contactId.value
                    copy.sourceId.value = row.sourceId.value
                    copy.description.textField.value = row.description.textField.value
                    rows.add(rows.indexOf(row) + 1, copy)
                },
                onDeleteClick = { if (rows.size > 1) rows.remove(row) },
            )
        }
    }
}

/**
 * In table layout the content goes to RowColumnContent with the column's config. In card layout
 * each cell gets equal weight in the row.
 */
@Composable
private fun RowScope.DocumentCell(
    column: DocumentItemColumn,
    isTable: Boolean,
    isLast: Boolean = false,
    content: @Composable () -> Unit,
) {
    if (isTable) {
        RowColumnContent(columnConfig = column, isLast = isLast, content = content)
    } else {
        Column(modifier = Modifier.weight(1f)) { content() }
    }
}

/**
 * The subsidiary picker for the kind the chosen account asks for: contacts and shareholders,
 * money sources, or products and services. Other kinds take no subsidiary.
 */
@Composable
private fun DocumentDetailField(row: DocumentRowState) {
    // A row with no detail type, either because no account is chosen or the account has none,
    // renders nothing.
    val detailType = row.detailType.value ?: return
    // Used as an expression without an else, this when must cover every DetailType. A new kind
    // therefore fails to compile until it is handled here.
    val dropdownType = when (detailType) {
        DetailType.CONTACT, DetailType.SHAREHOLDER -> DropdownType.CONTACTS
        DetailType.BANK, DetailType.CASH, DetailType.WALLET -> DropdownType.SOURCES
        DetailType.PRODUCT, DetailType.SERVICE -> DropdownType.PRODUCTS
        DetailType.NONE, DetailType.ACCOUNT -> return
    }
    // selectedItemId takes the first non-null of contact, source and product id. Picking a new
    // account clears all three, and this picker sets one, so the lookup finds the id in use.
    CustomDropdownMenuBox(
        modifier = Modifier.fillMaxWidth(),
        label = detailType.detailTypeSelectionLabel(),
        leadingIcon = detailType.detailTypeSelectionIcon(),
        dropdownType = dropdownType,
        contactType = if (detailType == DetailType.SHAREHOLDER) DropdownContactType.SHAREHOLDER else DropdownContactType.ALL,
        sourceType = when (detailType) {
            DetailType.CASH -> DropdownSourceType.CASH
            DetailType.WALLET -> DropdownSourceType.WALLET
            else -> DropdownSourceType.BANK
        },
        productType = if (detailType == DetailType.SERVICE) DropdownProductType.SERVICE else DropdownProductType.PRODUCT,
        selectedItemId = row.contactId.value ?: row.sourceId.value ?: row.productId.value,
        selectedItemName = row.detailName.value,
        errorMessage = row.detailError.value,
        onItemSelected = { id, name, _, _, _ ->
            row.detailName.value = name
            row.detailError.value = ""
            when (dropdownType) {
                // The picked id goes to the field that matches the dropdown. Products and services
                // land in productId through the else branch.
                DropdownType.CONTACTS -> row.contactId.value = id
                DropdownType.SOURCES -> row.sourceId.value = id
                else -> row.productId.value = id
            }
        },
        onRemoveSelectedItem = {
            row.detailName.value = ""
            row.contactId.value = null
            row.sourceId.value = null
            row.productId.value = null
        },
    )
}

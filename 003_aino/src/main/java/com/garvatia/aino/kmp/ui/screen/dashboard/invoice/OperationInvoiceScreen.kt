/*
 * Builds the screen that creates, edits, copies or returns an invoice. OperationInvoiceScreen asks
 * the view model for the source invoice when one is given. It passes the loaded response, the
 * loading flags and a reset counter into OperationInvoiceContent, and it reacts to the view
 * model's load, add and edit results. OperationInvoiceContent keeps the whole form in remembered
 * Compose state keyed on the reset counter. It fills that state from the loaded response, lets
 * InvoiceRowCard, InvoiceNumberField and InvoicePriceRows edit it, recomputing row tax as values
 * change, and on save validates it into an AddInvoiceRequest that the screen sends as an add or an
 * edit. Product picking runs through the navigation back stack entry's SavedStateHandle: the
 * request is stored on the current entry and the picked products come back through
 * collectInvoiceProductSelection.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.duotone.Package
import com.adamglin.phosphoricons.duotone.User
import com.adamglin.phosphoricons.duotone.Wrench
import com.adamglin.phosphoricons.regular.Plus
import com.garvatia.aino.data.model.AddInvoiceRequest
import com.garvatia.aino.data.model.EditInvoiceRequest
import com.garvatia.aino.data.model.InvoiceItemRequest
import com.garvatia.aino.data.model.InvoiceOperationDataResponse
import com.garvatia.aino.data.model.InvoicePriceItemRequest
import com.garvatia.aino.data.model.InvoiceType
import com.garvatia.aino.data.model.InvoiceUnitType
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.data.model.ProductItemResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.extentions.Result
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.MyButton
import com.garvatia.aino.kmp.ui.component.OperationRowActionMenu
import com.garvatia.aino.kmp.ui.component.OperationSummaryTotal
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.model.INVOICE_PRODUCT_SELECTION_REQUEST_KEY
import com.garvatia.aino.kmp.ui.model.INVOICE_PRODUCT_SELECTION_RESULT_KEY
import com.garvatia.aino.kmp.ui.model.InvoiceProductSelectionRequest
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.toInvoiceProductSelectionResultOrNull
import com.garvatia.aino.kmp.ui.model.toPersistableString
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.theme.LocalCalendar
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.handleState
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceViewModel
import com.garvatia.aino.platform.getPlatform
import com.garvatia.aino.utils.formatDecimal
import com.garvatia.aino.utils.getNow
import com.garvatia.aino.utils.textToDecimal
import com.garvatia.aino.utils.textToLongOrNull
import com.garvatia.aino.utils.toDateSlash
import com.garvatia.aino.utils.toDateSlashString
import io.github.kormium.decimal.Decimal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.onEach
import kotlinx.datetime.LocalDateTime
import org.koin.compose.viewmodel.koinViewModel

/**
 * Creates, edits, copies or returns an invoice. With invoiceId the invoice is edited; with
 * copyFromInvoiceId its lines fill a new invoice of copyInvoiceType; with returnFromInvoiceId they
 * fill a return invoice of initialInvoiceType that refers back to it.
 */
@Composable
fun OperationInvoiceScreen(
    invoiceId: Long? = null,
    copyFromInvoiceId: Long? = null,
    copyInvoiceType: String? = null,
    initialInvoiceType: String? = null,
    returnFromInvoiceId: Long? = null,
    viewModel: InvoiceViewModel = koinViewModel(),
    mainNavController: NavHostController = LocalMainNavController.current,
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    isDialog: Boolean = false,
    onBack: () -> Unit = { mainNavController.navigateUp() },
) {
    // The three view model states are read by delegation, so this composable recomposes whenever a
    // load, add or edit result changes, and each result is handled through its Result block below.
    val operationData by viewModel.invoiceOperationData
    val addInvoiceData by viewModel.addInvoiceData
    val editInvoiceData by viewModel.editInvoiceData
    // Only one source invoice is loaded, chosen in this order: edit, then copy, then return. For
    // example, with invoiceId 5 and copyFromInvoiceId 7 both given, invoice 5 is loaded and the
    // screen edits it.
    val loadId = invoiceId ?: copyFromInvoiceId ?: returnFromInvoiceId
    // Keyed on loadId, so opening a different source invoice drops the previous response and its
    // loading flag instead of briefly showing the old invoice.
    val loaded = remember(loadId) { mutableStateOf<InvoiceOperationDataResponse?>(null) }
    val isDetailLoading = remember(loadId) { mutableStateOf(false) }
    // Not keyed on loadId, because add and edit share this one flag and it must survive a reload.
    val isSaveLoading = remember { mutableStateOf(false) }
    // Counter whose only role is to be bumped. Every form field in OperationInvoiceContent is
    // remembered with it as a key, so any change recreates the whole form from defaults.
    val formResetKey = remember { mutableStateOf(0) }
    // Matches the route's type string against the enum names exactly; a null or unknown name gives
    // null. copyInvoiceType takes precedence over initialInvoiceType, and the callers fall back to
    // the loaded invoice's type and then to SALE.
    val routeType = (copyInvoiceType ?: initialInvoiceType)?.let { name -> InvoiceType.entries.firstOrNull { it.name == name } }
    // Resolved during composition because the success callback below runs outside composition and
    // cannot look up a string itself. The type uses the same fallback chain as the form's
    // invoiceType.
    val createdText = stringResource(TextKey.item_created, invoiceTitle(routeType ?: loaded.value?.invoice?.type ?: InvoiceType.SALE))
    val updatedText = stringResource(TextKey.invoice_updated)

    // Clears earlier operation results and loaded data before fetching. A success left over from a
    // previous visit would otherwise trigger the snackbar and navigation again as soon as this
    // screen composes. With a null loadId nothing is fetched and the form stays blank.
    LaunchedEffect(loadId) {
        viewModel.clearInvoiceOperations()
        viewModel.clearInvoiceOperationData()
        loaded.value = null
        if (loadId != null) viewModel.getInvoiceOperationData(loadId)
    }
    // On success the response is stored in loaded, and the content's initializing effect, keyed on
    // initialData, copies it into the form fields.
    operationData.Result { state ->
        isDetailLoading.handleState(state, onSuccess = { loaded.value = it.data })
    }
    // Handles a successful create. The success is shown first, and the view model's operation
    // results are cleared before any navigation.
    addInvoiceData.Result { state ->
        isSaveLoading.handleState(
            state,
            onSuccess = { result ->
                mySnackBar.showSuccessSnackbar(createdText, duration = StackedSnackbarDuration.Short)
                viewModel.clearInvoiceOperations()
                if (isDialog || loadId != null) {
                    // Adds only happen when invoiceId is null, so a non-null loadId here means a
                    // copy or a return. Those flows, like the dialog, close and go back instead of
                    // staying on a fresh form.
                    onBack()
                } else {
                    // A plain new invoice: the form is reset to blank under the new route. The
                    // created invoice's view opens only if the response carries an id.
                    formResetKey.value += 1
                    result.data?.id?.let { mainNavController.navigate(Routes.InvoiceView(invoiceId = it)) }
                }
            },
        )
    }
    // Handles a successful edit, which always leaves the form, either by navigating up or through
    // onBack when there is nothing to navigate up to.
    editInvoiceData.Result { state ->
        isSaveLoading.handleState(
            state,
            onSuccess = {
                mySnackBar.showSuccessSnackbar(updatedText, duration = StackedSnackbarDuration.Short)
                viewModel.clearInvoiceOperations()
                // Back to the view it was opened from when the flow holds one, as the transfer and
                // payroll forms go up or exit.
                if (!mainNavController.navigateUp()) onBack()
            },
        )
    }

    // isEdit is true only for invoiceId. Copies and returns are treated as new invoices, so the
    // content does not carry over their number or draft status.
    OperationInvoiceContent(
        invoiceType = routeType ?: loaded.value?.invoice?.type ?: InvoiceType.SALE,
        isEdit = invoiceId != null,
        initialData = loaded.value,
        isSaveLoading = isSaveLoading.value,
        isDetailLoading = isDetailLoading.value,
        formResetKey = formResetKey.value,
        onBackClick = onBack,
        onSelectProducts = { request ->
            // The product list in selection mode reads the request from, and hands the picked
            // products back to, this entry (its previous one).
            mainNavController.currentBackStackEntry?.savedStateHandle?.set(INVOICE_PRODUCT_SELECTION_REQUEST_KEY, request.toPersistableString())
            mainNavController.navigate(Routes.InvoiceProductSelection)
        },
        onSubmit = { request ->
            if (invoiceId != null) {
                // Every field of the content's request is carried over except invoiceType and
                // returnId, so an edit cannot change the invoice's type or its return link.
                viewModel.editInvoice(
                    EditInvoiceRequest(
                        invoiceId = invoiceId,
                        contactId = request.contactId,
                        projectId = request.projectId,
                        date = request.date,
                        dueDate = request.dueDate,
                        number = request.number,
                        reference = request.reference,
                        transportationPrice = request.transportationPrice,
                        transportationContactId = request.transportationContactId,
                        description = request.description,
                        draft = request.draft,
                        productList = request.productList,
                        additionsList = request.additionsList,
                        deductionsList = request.deductionsList,
                    )
                )
            } else {
                // returnId is added only here, because the content always builds its request with
                // returnId null. For plain creates and copies returnFromInvoiceId is null.
                viewModel.addInvoice(request.copy(returnId = returnFromInvoiceId))
            }
        },
    )
}

/**
 * Holds the entire editable form in local state and never calls a view model. It reports a
 * validated request through onSubmit, and the product-picker button appears only when
 * onSelectProducts is not null.
 */
@Composable
fun OperationInvoiceContent(
    invoiceType: InvoiceType = InvoiceType.SALE,
    isEdit: Boolean = false,
    initialData: InvoiceOperationDataResponse? = null,
    isSaveLoading: Boolean = false,
    isDetailLoading: Boolean = false,
    formResetKey: Int = 0,
    onBackClick: () -> Unit = {},
    onSubmit: (AddInvoiceRequest) -> Unit = {},
    onSelectProducts: ((InvoiceProductSelectionRequest) -> Unit)? = null,
    platform: Platform = getPlatform(),
) {
    val calendarType = LocalCalendar.current
    // Each form field from here to formError is remembered with formResetKey. Bumping the key
    // therefore replaces the rows, price lists and header values with fresh empty ones on the next
    // composition.
    val rows = remember(formResetKey) { mutableStateListOf<InvoiceRowState>() }
    // Running counter that gives rows their LazyColumn keys. The initializer clears rows without
    // resetting it, so ids never repeat within one form. For example, the blank row added before
    // data arrives gets id 0, and when a two-product invoice then loads, its rows get ids 1 and 2.
    val nextRowId = remember(formResetKey) { mutableStateOf(0L) }
    val additions = remember(formResetKey) { mutableStateListOf<InvoicePriceRow>() }
    val deductions = remember(formResetKey) { mutableStateListOf<InvoicePriceRow>() }
    val contactId = remember(formResetKey) { mutableStateOf<Long?>(null) }
    val contactName = remember(formResetKey) { mutableStateOf("") }
    val contactError = remember(formResetKey) { mutableStateOf("") }
    val projectId = remember(formResetKey) { mutableStateOf<Long?>(null) }
    val projectName = remember(formResetKey) { mutableStateOf("") }
    // The date defaults to today, formatted in the current calendar; it is parsed back with the
    // same calendar on submit.
    val date = remember(formResetKey) { mutableStateOf(TextFieldValue(getNow().date.toDateSlashString(calendarType))) }
    val dateError = remember(formResetKey) { mutableStateOf("") }
    val dueDate = remember(formResetKey) { mutableStateOf(TextFieldValue("")) }
    val number = remember(formResetKey) { mutableStateOf(TextFieldValue("")) }
    val reference = remember(formResetKey) { mutableStateOf(TextFieldValue("")) }
    val description = remember(formResetKey) { mutableStateOf(TextFieldValue("")) }
    val transportation = remember(formResetKey) { mutableStateOf(TextFieldValue("")) }
    val draft = remember(formResetKey) { mutableStateOf(false) }
    val formError = remember(formResetKey) { mutableStateOf("") }
    // Sale and sale-return invoices use a product's sales price, tax and description. PURCHASE,
    // RETURN_FROM_PURCHASE, WASTE and INVENTORY use the purchase side.
    val isSaleSide = invoiceType == InvoiceType.SALE || invoiceType == InvoiceType.RETURN_FROM_SALE

    // Post-increment: the new row takes the current counter value and the counter advances, so
    // consecutive calls give ids 0, 1, 2 and so on.
    fun newRow(): InvoiceRowState = InvoiceRowState(id = nextRowId.value++)

    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    // The lifecycle owner is a NavBackStackEntry only when this form is hosted as a navigation
    // destination. Otherwise the handle is null and picked products are never collected.
    val selectionHandle = (LocalLifecycleOwner.current as? NavBackStackEntry)?.savedStateHandle
    // Restarts collection whenever the reset key changes, because a reset creates a new rows list
    // and the old collector would keep writing into the discarded one.
    LaunchedEffect(selectionHandle, formResetKey, invoiceType) {
        selectionHandle?.let { collectInvoiceProductSelection(it, rows, invoiceType, nextRowId, coroutineScope, listState) }
    }

    // Runs on every reset and on every new initialData. Rows, additions and deductions are always
    // rebuilt. With no data, the header fields keep whatever they hold and a single blank row is
    // added.
    LaunchedEffect(formResetKey, initialData) {
        rows.clear()
        additions.clear()
        deductions.clear()
        val data = initialData
        if (data == null) {
            rows.add(newRow())
            return@LaunchedEffect
        }
        val invoice = data.invoice
        contactId.value = invoice.contactId
        contactName.value = invoice.contactName
        projectId.value = invoice.projectId
        projectName.value = invoice.project
        // The date is replaced only when the source invoice has one; otherwise today's date stays.
        // The due date is always overwritten, with an empty field when the invoice has none.
        invoice.date?.let { date.value = TextFieldValue(it.date.toDateSlashString(calendarType)) }
        dueDate.value = TextFieldValue(invoice.dueDate?.date?.toDateSlashString(calendarType) ?: "")
        // The number is filled only when editing, so copies and returns start with a blank number
        // field.
        if (isEdit) number.value = TextFieldValue(invoice.invoiceNumber.toString())
        reference.value = TextFieldValue(invoice.reference)
        description.value = TextFieldValue(invoice.description)
        // A zero transportation price shows as an empty field rather than a formatted zero.
        transportation.value = TextFieldValue(invoice.transportationPrice.takeIf { !it.isZero() }?.formatDecimal() ?: "")
        // Draft status is kept only when editing; a copied or returned invoice starts as not
        // draft.
        draft.value = isEdit && invoice.status == com.garvatia.aino.data.model.InvoiceStatus.DRAFT
        // Price rows get their index as id; new rows added later take the maximum id plus one.
        invoice.additionsList.forEachIndexed { index, item -> additions.add(InvoicePriceRow(index.toLong(), item.name, item.price)) }
        invoice.deductionsList.forEachIndexed { index, item -> deductions.add(InvoicePriceRow(index.toLong(), item.name, item.price)) }
        // Each stored product line becomes a row with a fresh id. Its stored tax is loaded as is
        // and not recomputed, because updateTax only runs on user edits and on product choice.
        data.invoiceProductList.forEach { item ->
            val row = newRow()
            row.productId.value = item.productId
            row.productName.value = item.productName
            row.productAccountingCode.value = item.productAccountingCode
            row.productType.value = item.productType
            row.unitType.value = item.unitType
            row.unitName.value = item.unitName
            row.mainUnit.value = item.mainUnit
            row.subUnit.value = item.subUnit
            row.conversionRate.value = item.conversionRate
            // The taxable flag and rate come from the sale or purchase side, so later edits to
            // quantity, price or discount recompute the tax at the rate matching this invoice
            // type.
            row.isTaxable.value = if (isSaleSide) item.isSalesTaxable else item.isPurchaseTaxable
            row.taxRate.value = if (isSaleSide) item.salesTax else item.purchaseTax
            row.description.textField.value = TextFieldValue(item.description)
            row.quantity.textField.value = TextFieldValue(item.amount.formatDecimal())
            row.unitPrice.textField.value = TextFieldValue(item.unitPrice.formatDecimal())
            row.discount.textField.value = TextFieldValue(item.discountPrice.formatDecimal())
            row.tax.textField.value = TextFieldValue(item.taxPrice.formatDecimal())
            rows.add(row)
        }
        // An invoice with no product lines still gets one blank row, so the form never shows an
        // empty row list.
        if (rows.isEmpty()) rows.add(newRow())
    }

    // All totals are recomputed on each composition from the current field text. For example, a
    // row with quantity 2, price 100, discount 10 and tax 19 gives 209. With additions of 5,
    // deductions of 4 and transportation of 10, the grand total is 220.
    val rowsTotal = rows.fold(Decimal.ZERO) { sum, row -> sum + row.total() }
    val additionsTotal = additions.fold(Decimal.ZERO) { sum, item -> sum + item.price }
    val deductionsTotal = deductions.fold(Decimal.ZERO) { sum, item -> sum + item.price }
    val grandTotal = rowsTotal + additionsTotal - deductionsTotal + transportation.value.text.textToDecimal()

    // The messages are resolved here because submit is a plain function and cannot read string
    // resources.
    val contactRequired = stringResource(TextKey.select_value, stringResource(TextKey.contact))
    val productRequired = stringResource(TextKey.select_value, stringResource(TextKey.product))
    val rowRequired = stringResource(TextKey.invoice_row_required)
    val dateInvalid = stringResource(TextKey.invoice_date_is_not_valid)

    // Every check runs before returning, so all errors show at once. The error states are cleared
    // first, so fixed fields lose their old messages.
    fun submit() {
        var valid = true
        formError.value = ""
        contactError.value = ""
        dateError.value = ""
        // Waste invoices need no contact, which matches the header hiding the contact picker for
        // WASTE.
        if (contactId.value == null && invoiceType != InvoiceType.WASTE) {
            contactError.value = contactRequired
            valid = false
        }
        val parsedDate = date.value.text.toDateSlash(calendarType)
        if (parsedDate == null) {
            dateError.value = dateInvalid
            valid = false
        }
        // Only rows with a product are submitted; blank rows are dropped silently.
        val filledRows = rows.filter { it.productId.value != null }
        // A blank row counts as an error only when there are several rows. With rows [filled,
        // blank], the blank one is marked. With a single blank row, no row error is set, and the
        // empty filledRows check below raises the form error instead.
        rows.forEach { row -> row.productError.value = if (row.productId.value == null && rows.size > 1) productRequired else "" }
        if (rows.any { it.productError.value.isNotEmpty() }) valid = false
        if (filledRows.isEmpty()) {
            formError.value = rowRequired
            valid = false
        }
        // The repeated parsedDate null test lets the compiler treat parsedDate as non-null in the
        // LocalDateTime calls below.
        if (!valid || parsedDate == null) return
        // The time of day is taken from the source invoice when there is one, otherwise from now,
        // and is applied to both the date and the due date.
        val time = initialData?.invoice?.date?.time ?: getNow().time
        onSubmit(
            AddInvoiceRequest(
                invoiceType = invoiceType,
                contactId = contactId.value,
                returnId = null,
                projectId = projectId.value,
                date = LocalDateTime(parsedDate, time),
                dueDate = dueDate.value.text.takeIf { it.isNotBlank() }?.toDateSlash(calendarType)?.let { LocalDateTime(it, time) },
                number = number.value.text.textToLongOrNull(),
                reference = reference.value.text,
                transportationPrice = transportation.value.text.textToDecimal(),
                description = description.value.text,
                draft = draft.value,
                productList = filledRows.map { row ->
                    InvoiceItemRequest(
                        productId = row.productId.value!!,
                        description = row.description.textField.value.text,
                        amount = row.quantity.textField.value.text.textToDecimal(),
                        unitPrice = row.unitPrice.textField.value.text.textToDecimal(),
                        unitType = row.unitType.value,
                        discountPrice = row.discount.textField.value.text.textToDecimal(),
                        taxPrice = row.tax.textField.value.text.textToDecimal(),
                        totalPrice = row.total(),
                    )
                },
                additionsList = additions.map { InvoicePriceItemRequest(it.name, it.price) },
                deductionsList = deductions.map { InvoicePriceItemRequest(it.name, it.price) },
            )
        )
    }

    // The content is capped at screenContentMaxWidth. The title is either the edit title or a
    // per-type record title from invoiceRecordTitle.
    Scaffold(
        modifier = Modifier.fillMaxSize().screenContentMaxWidth(),
        topBar = {
            AppBar(
                title = stringResource(if (isEdit) TextKey.edit_invoice else invoiceRecordTitle(invoiceType)),
                onBackClick = onBackClick,
            )
        },
        containerColor = MaterialTheme.colorScheme.surface,
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(paddingValues).padding(horizontal = 16.dp),
            state = listState,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The header and footer use string keys and rows use their Long ids, so the three
            // kinds of key never collide in the LazyColumn.
            item(key = "header") {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // No contact picker for WASTE, matching the validation that skips the contact
                    // check for that type.
                    if (invoiceType != InvoiceType.WASTE) {
                        CustomDropdownMenuBox(
                            modifier = Modifier.fillMaxWidth(),
                            label = stringResource(TextKey.contact),
                            leadingIcon = PhosphorIcons.Duotone.User,
                            dropdownType = DropdownType.CONTACTS,
                            selectedItemId = contactId.value,
                            selectedItemName = contactName.value,
                            errorMessage = contactError.value,
                            onItemSelected = { id, name, _, _, _ ->
                                contactId.value = id
                                contactName.value = name
                                contactError.value = ""
                            },
                            onRemoveSelectedItem = {
                                contactId.value = null
                                contactName.value = ""
                            },
                        )
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // Both dates are free text and are parsed only when saving; an unparseable
                        // due date is sent as null rather than reported.
                        CustomTextField(
                            modifier = Modifier.weight(1f),
                            value = date.value,
                            onValueChange = { date.value = it },
                            label = stringResource(TextKey.date),
                            error = dateError.value,
                        )
                        CustomTextField(
                            modifier = Modifier.weight(1f),
                            value = dueDate.value,
                            onValueChange = { dueDate.value = it },
                            label = stringResource(TextKey.due_date),
                        )
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // The number is free text; on submit it goes through textToLongOrNull.
                        CustomTextField(
                            modifier = Modifier.weight(1f),
                            value = number.value,
                            onValueChange = { number.value = it },
                            label = stringResource(TextKey.number),
                            keyboardType = KeyboardType.Number,
                        )
                        CustomTextField(
                            modifier = Modifier.weight(1f),
                            value = reference.value,
                            onValueChange = { reference.value = it },
                            label = stringResource(TextKey.reference),
                        )
                    }
                    // The project is optional and is not checked on submit.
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
                }
            }
            // Keying cards by row id keeps each card's field state attached to the right row when
            // copies are inserted or rows are removed in the middle.
            items(rows, key = { it.id }) { row ->
                InvoiceRowCard(row, rows, isSaleSide, newRow = ::newRow)
            }
            item(key = "footer") {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Row {
                        // Appends a blank row at the end.
                        TextButton(onClick = { rows.add(newRow()) }) {
                            Icon(PhosphorIcons.Regular.Plus, null, Modifier.size(16.dp))
                            Text(stringResource(TextKey.add_row))
                        }
                        // The button is shown only when a selection callback exists.
                        if (onSelectProducts != null) {
                            // The request carries only the invoice type.
                            TextButton(onClick = { onSelectProducts(InvoiceProductSelectionRequest(invoiceType = invoiceType)) }) {
                                Icon(PhosphorIcons.Duotone.Package, null, Modifier.size(16.dp))
                                Text(stringResource(TextKey.products_and_services))
                            }
                        }
                    }
                    // Additions and deductions are edited in place, and their sums feed grandTotal
                    // as plus and minus terms.
                    InvoicePriceRows(stringResource(TextKey.additions), additions)
                    InvoicePriceRows(stringResource(TextKey.deductions), deductions)
                    // The transportation field is hidden for WASTE.
                    if (invoiceType != InvoiceType.WASTE) {
                        CustomTextField(
                            modifier = Modifier.fillMaxWidth(),
                            value = transportation.value,
                            onValueChange = { transportation.value = it },
                            label = stringResource(TextKey.transportation_amount),
                            keyboardType = KeyboardType.Decimal,
                        )
                    }
                    CustomTextField(
                        modifier = Modifier.fillMaxWidth(),
                        value = description.value,
                        onValueChange = { description.value = it },
                        label = stringResource(TextKey.description),
                        singleLine = false,
                    )
                    // The draft checkbox is hidden for WASTE.
                    if (invoiceType != InvoiceType.WASTE) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(checked = draft.value, onCheckedChange = { draft.value = it })
                            Text(stringResource(TextKey.draft))
                        }
                    }
                    // grandTotal already includes transportation and the additions and deductions,
                    // not just the product rows.
                    OperationSummaryTotal(label = stringResource(TextKey.total_amount), value = grandTotal.formatCurrency())
                    // Only the no-product-row message is shown here; field errors appear on their
                    // own fields.
                    if (formError.value.isNotEmpty()) Text(formError.value, color = MaterialTheme.colorScheme.error)
                    // Disabled while a save is in flight or the source invoice is still loading,
                    // so the form cannot be submitted before the loaded data has filled it.
                    MyButton(
                        modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
                        text = stringResource(TextKey.save),
                        isLoading = isSaveLoading,
                        isEnabled = !isSaveLoading && !isDetailLoading,
                        onClick = { submit() },
                    )
                }
            }
        }
    }
}

/**
 * The products picked in the product list's selection mode come back on the form's entry (handle):
 * each is added as a row with its quantity, in place of the rows still without a product.
 */
internal suspend fun collectInvoiceProductSelection(
    handle: SavedStateHandle,
    rows: SnapshotStateList<InvoiceRowState>,
    invoiceType: InvoiceType,
    nextRowId: MutableState<Long>,
    coroutineScope: CoroutineScope,
    listState: LazyListState,
) {
    // getStateFlow emits the stored value at once and then each new one. When a result parses and
    // has at least one selected item, rows still without a product are removed first, so the
    // picked products take their place. An empty or unparseable result leaves the rows as they
    // are. The collector receives the handle, rows, type, row counter, scope and list state; its
    // other arguments are new states created for this call.
    handle.getStateFlow<String?>(INVOICE_PRODUCT_SELECTION_RESULT_KEY, null)
        .onEach { if (it?.toInvoiceProductSelectionResultOrNull()?.selectedItems?.isNotEmpty() == true) rows.removeAll { row -> row.productId.value == null } }
        .collect(
            OperationInvoiceContentInvoiceProductSelectionCollector<Unit>(
                handle, mutableStateOf(false), rows, mutableStateOf(invoiceType), false, mutableStateOf(0L), mutableStateOf(""),
                mutableStateOf(0), mutableStateOf(true), nextRowId, coroutineScope, listState, listState, mutableStateOf(ListViewType.LIST),
            )
        )
}

/** Quantity × unit price, less the discount, plus the tax. */
private fun InvoiceRowState.total(): Decimal =
    quantity.textField.value.text.textToDecimal() * unitPrice.textField.value.text.textToDecimal() -
        discount.textField.value.text.textToDecimal() + tax.textField.value.text.textToDecimal()

/** The tax of a taxable product at its rate, on the line after its discount. */
private fun InvoiceRowState.updateTax() {
    // Non-taxable rows keep whatever tax text they hold, including a hand-typed value.
    if (!isTaxable.value) return
    // The tax is the base times the rate divided by 100. For example, a base of 200 at a rate of 9
    // writes 18 into the tax field.
    operationInvoiceContentUpdateTextField(tax, operationInvoiceContentRowBase(this) * taxRate.value / Decimal.of(100))
}

/**
 * Maps each type to its record title; WASTE and INVENTORY share the waste title. The when is
 * exhaustive, so a new enum entry will not compile until it is mapped.
 */
private fun invoiceRecordTitle(type: InvoiceType): TextKey = when (type) {
    InvoiceType.SALE -> TextKey.record_sales_invoice
    InvoiceType.PURCHASE -> TextKey.record_purchase_invoice
    InvoiceType.RETURN_FROM_SALE -> TextKey.record_sales_return_invoice
    InvoiceType.RETURN_FROM_PURCHASE -> TextKey.record_purchase_return_invoice
    InvoiceType.WASTE, InvoiceType.INVENTORY -> TextKey.record_waste_invoice
}

/**
 * One editable line: product, quantity, unit price, discount, tax, details and a live line total.
 * Edits write straight into the row's states, so the parent's totals follow.
 */
@Composable
private fun InvoiceRowCard(
    row: InvoiceRowState,
    rows: SnapshotStateList<InvoiceRowState>,
    isSaleSide: Boolean,
    newRow: () -> InvoiceRowState,
) {
    Surface(shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surfaceContainerLow) {
        Column(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Only when the chosen item is a ProductItemResponse are the unit, price and tax
                // filled; otherwise only the id and name change. Removing the product clears the
                // id and name but leaves the numbers in place.
                CustomDropdownMenuBox(
                    modifier = Modifier.weight(1f),
                    label = stringResource(TextKey.product),
                    leadingIcon = PhosphorIcons.Duotone.Package,
                    dropdownType = DropdownType.PRODUCTS,
                    selectedItemId = row.productId.value,
                    selectedItemName = row.productName.value,
                    errorMessage = row.productError.value,
                    onItemSelected = { id, name, _, item, _ ->
                        row.productId.value = id
                        row.productName.value = name
                        row.productError.value = ""
                        (item as? ProductItemResponse)?.let { product -> row.applyProduct(product, isSaleSide) }
                    },
                    onRemoveSelectedItem = {
                        row.productId.value = null
                        row.productName.value = ""
                    },
                )
                // A copy duplicates the product, the unit, the tax settings and the five text
                // fields, records its source in copiedFromRowId, and is inserted right after the
                // original. The extra product details that applyProduct sets, such as prices,
                // units and conversion rate, are not copied. Delete is ignored when this is the
                // last row.
                OperationRowActionMenu(
                    onCopyClick = {
                        val copy = newRow()
                        copy.productId.value = row.productId.value
                        copy.productName.value = row.productName.value
                        copy.unitType.value = row.unitType.value
                        copy.unitName.value = row.unitName.value
                        copy.isTaxable.value = row.isTaxable.value
                        copy.taxRate.value = row.taxRate.value
                        copy.copiedFromRowId.value = row.id
                        copy.description.textField.value = row.description.textField.value
                        copy.quantity.textField.value = row.quantity.textField.value
                        copy.unitPrice.textField.value = row.unitPrice.textField.value
                        copy.discount.textField.value = row.discount.textField.value
                        copy.tax.textField.value = row.tax.textField.value
                        rows.add(rows.indexOf(row) + 1, copy)
                    },
                    onDeleteClick = { if (rows.size > 1) rows.remove(row) },
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Changes to quantity, unit price or discount recompute the tax. The count label
                // ends with the row's unit name.
                InvoiceNumberField(row.quantity, stringResource(TextKey.count) + " " + row.unitName.value, Modifier.weight(1f)) { row.updateTax() }
                InvoiceNumberField(row.unitPrice, stringResource(TextKey.unit_amount), Modifier.weight(1f)) { row.updateTax() }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                InvoiceNumberField(row.discount, stringResource(TextKey.discount), Modifier.weight(1f)) { row.updateTax() }
                // Editing the tax itself triggers nothing, so a hand-entered tax stays until
                // quantity, price or discount changes again.
                InvoiceNumberField(row.tax, stringResource(TextKey.tax), Modifier.weight(1f)) {}
            }
            CustomTextField(
                modifier = Modifier.fillMaxWidth(),
                value = row.description.textField.value,
                onValueChange = { row.description.textField.value = it },
                label = stringResource(TextKey.details),
            )
            // The line total is recomputed from the text fields on each composition.
            Text(
                stringResource(TextKey.total_amount) + ": " + row.total().formatCurrency(),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/** Fills a line from the chosen product: its unit, its sale or purchase price and its tax rate. */
private fun InvoiceRowState.applyProduct(product: ProductItemResponse, isSaleSide: Boolean) {
    // Every product detail is stored on the row, replacing values from any earlier product. The
    // quantity and discount are left as they were.
    productItem.value = product
    productAccountingCode.value = product.accountingCode
    productType.value = product.type
    productSalesPrice.value = product.salesPrice
    productPurchasePrice.value = product.purchasePrice
    productInventory.value = product.inventory
    productMinimumOrder.value = product.minimumOrder
    productLastSalesPrice.value = product.lastSalesPrice
    productPriceList.value = product.priceList
    // The unit always resets to the main unit, even if the row had used the sub-unit before.
    unitType.value = InvoiceUnitType.MAIN
    mainUnit.value = product.mainUnit
    subUnit.value = product.subUnit
    unitName.value = product.mainUnit
    conversionRate.value = product.conversionRate
    // Sale-side invoices price at the sales price and purchase-side invoices at the purchase
    // price. The value is kept as baseUnitPrice and also written into the editable field.
    val price = if (isSaleSide) product.salesPrice else product.purchasePrice
    baseUnitPrice.value = price
    unitPrice.textField.value = TextFieldValue(price.formatDecimal())
    isTaxable.value = if (isSaleSide) product.isSalesTaxable else product.isPurchaseTaxable
    taxRate.value = if (isSaleSide) product.salesTax else product.purchaseTax
    // A product description is written only into a blank details field, so text the user typed is
    // never overwritten.
    if (description.textField.value.text.isBlank()) {
        description.textField.value = TextFieldValue(if (isSaleSide) product.salesDescription else product.purchaseDescription)
    }
    // Called last so the tax uses the new price, taxable flag and rate.
    updateTax()
}

/**
 * Writes the new text before calling onChanged, so the callback, such as updateTax, already reads
 * the edited value.
 */
@Composable
private fun InvoiceNumberField(field: FieldStates, label: String, modifier: Modifier, onChanged: () -> Unit) {
    CustomTextField(
        modifier = modifier,
        value = field.textField.value,
        onValueChange = {
            field.textField.value = it
            onChanged()
        },
        label = label,
        keyboardType = KeyboardType.Decimal,
        error = field.error.value,
        focusRequester = field.focusRequester,
    )
}

/** The invoice's named additions or deductions, each a name and an amount. */
@Composable
private fun InvoicePriceRows(title: String, items: SnapshotStateList<InvoicePriceRow>) {
    // A plain Column, not lazy. Each edit replaces the element at its index with a copy, which is
    // what makes the list and the totals recompose.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(title, style = MaterialTheme.typography.titleSmall)
        items.forEachIndexed { index, item ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                CustomTextField(
                    modifier = Modifier.weight(1f),
                    value = TextFieldValue(item.name),
                    onValueChange = { items[index] = item.copy(name = it.text) },
                    label = stringResource(TextKey.name),
                )
                // A zero amount shows as empty. Each keystroke is parsed to a decimal at once and
                // shown again in formatDecimal form.
                CustomTextField(
                    modifier = Modifier.weight(1f),
                    value = TextFieldValue(if (item.price.isZero()) "" else item.price.formatDecimal()),
                    onValueChange = { items[index] = item.copy(price = it.text.textToDecimal()) },
                    label = stringResource(TextKey.amount),
                    keyboardType = KeyboardType.Decimal,
                )
                // Deletes by index, with no minimum; the list may become empty.
                OperationRowActionMenu(onCopyClick = null, onDeleteClick = { items.removeAt(index) })
            }
        }
        // The new id is the largest existing id plus one, or 0 when the list is empty. For
        // example, ids 0, 1 and 3 give 4.
        TextButton(onClick = { items.add(InvoicePriceRow((items.maxOfOrNull { it.id } ?: -1L) + 1, "", Decimal.ZERO)) }) {
            Icon(PhosphorIcons.Regular.Plus, null, Modifier.size(16.dp))
            Text(title)
        }
    }
}

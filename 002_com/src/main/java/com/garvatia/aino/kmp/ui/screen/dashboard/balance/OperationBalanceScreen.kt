/*
 * Lets the user view and edit the opening balance rows of one balance item, which is picked by a
 * key string. OperationBalanceContent turns the matching per-item state of
 * OperationBalanceViewModel into BalanceOperationRow lists and shows them in a searchable table.
 * The table's add and edit actions open a bottom sheet holding the form for that item's
 * sheet-state type. Accepting the sheet runs handleRowSubmit, which validates the fields, numbers
 * new rows downward from -1 and upserts them into the view model. The app bar's check button then
 * saves every row with setBalances. An open sheet survives recreation as JSON, and a fingerprint
 * of the rows, taken after the first load, detects unsaved changes.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Shape
import com.garvatia.aino.utils.toDecimalOrNull
import androidx.navigation.NavHostController
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.isOpeningBalanceEditable
import com.garvatia.aino.kmp.localMainNavController
import com.garvatia.aino.kmp.ui.component.OperationFormStateScope
import com.garvatia.aino.kmp.ui.component.formStringSaver
import com.garvatia.aino.kmp.ui.model.columns.BankBalanceColumn
import com.garvatia.aino.kmp.ui.model.columns.CapitalBalanceColumn
import com.garvatia.aino.kmp.ui.model.columns.CashBalanceColumn
import com.garvatia.aino.kmp.ui.model.columns.CollectingDocsBalanceColumn
import com.garvatia.aino.kmp.ui.model.columns.CreditorsBalanceColumn
import com.garvatia.aino.kmp.ui.model.columns.DebtorsBalanceColumn
import com.garvatia.aino.kmp.ui.model.columns.InventoryBalanceColumn
import com.garvatia.aino.kmp.ui.model.columns.LegalReserveRetainedEarningsBalanceColumn
import com.garvatia.aino.kmp.ui.model.columns.OtherAssetsBalanceColumn
import com.garvatia.aino.kmp.ui.model.columns.OtherEquityBalanceColumn
import com.garvatia.aino.kmp.ui.model.columns.OtherLiabilitiesBalanceColumn
import com.garvatia.aino.kmp.ui.model.columns.PayableDocsBalanceColumn
import com.garvatia.aino.kmp.ui.model.columns.PettyCashBalanceColumn
import com.garvatia.aino.kmp.ui.model.columns.ReceivableDocsBalanceColumn
import com.garvatia.aino.kmp.ui.viewmodel.OperationBalanceViewModel
import kotlinx.serialization.json.Json
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.input.TextFieldValue
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Bank
import com.adamglin.phosphoricons.duotone.Vault
import com.adamglin.phosphoricons.duotone.Wallet
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.CollectingDocumentsBalanceDataResponse
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.data.model.LegalReserveRetainedEarningsBalanceDataResponse
import com.garvatia.aino.data.model.PayableDocumentsBalanceDataResponse
import com.garvatia.aino.data.model.ReceivableDocumentsBalanceDataResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.DropdownSourceType
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.contactDisplayName
import com.garvatia.aino.kmp.ui.component.productDisplayName
import com.garvatia.aino.kmp.ui.component.sourceDisplayName
import com.garvatia.aino.utils.formatDecimal
import com.garvatia.aino.utils.reversed
import com.garvatia.aino.utils.toDateSlashString
import com.garvatia.aino.data.model.InventoryBalanceItemResponse
import com.garvatia.aino.data.model.OperationBalanceItemResponse
import com.garvatia.aino.data.model.OtherBalanceItemResponse
import com.garvatia.aino.data.model.PayableDocumentsBalanceItemResponse
import com.garvatia.aino.data.model.ReceivableDocumentsBalanceItemResponse
import com.garvatia.aino.kmp.ui.model.columns.BalanceOperationColumn
import com.garvatia.aino.utils.toDateTimeString
import androidx.compose.ui.text.style.TextAlign
import com.garvatia.aino.data.model.CapitalBalanceItemResponse
import com.garvatia.aino.data.model.LegalReserveRetainedEarningsBalanceItemResponse
import com.garvatia.aino.kmp.ui.model.columns.RowNumberColumn
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.utils.DateTimeFormat
import com.garvatia.aino.utils.textToDecimal
import com.garvatia.aino.utils.toDateTime
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.kmp.ui.component.ScrollColumn
import com.garvatia.aino.kmp.ui.utils.stringResource
import androidx.compose.foundation.layout.size
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.component.MoneyTextField
import com.garvatia.aino.kmp.utils.CurrencyHelper
import com.garvatia.aino.kmp.utils.formatMoneyText
import androidx.compose.ui.text.TextRange
import com.adamglin.phosphoricons.duotone.User
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import coil3.compose.AsyncImage
import com.adamglin.phosphoricons.duotone.Hash
import com.adamglin.phosphoricons.duotone.TreeStructure
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.DateTextField
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.BankScreen
import com.garvatia.aino.kmp.ui.theme.LocalCalendar
import com.garvatia.aino.utils.getDateNow
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import com.adamglin.phosphoricons.duotone.Package
import com.garvatia.aino.data.model.ProductItemResponse as Product
import com.garvatia.aino.kmp.ui.component.DropdownProductType
import com.garvatia.aino.kmp.ui.utils.asLabelValue
import androidx.compose.foundation.layout.Column
import com.adamglin.phosphoricons.duotone.ListStar
import com.adamglin.phosphoricons.duotone.Note
import com.garvatia.aino.data.model.AccountKey
import com.garvatia.aino.kmp.ui.component.isLessThanOrEqualTo
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.stringResourceValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.kmp.extentions.Result
import com.garvatia.aino.kmp.ui.component.AinoModalBottomSheet
import com.garvatia.aino.kmp.ui.component.PatternFormLayout
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesDialog
import com.garvatia.aino.kmp.ui.screen.dialog.rememberUnsavedChangesHandler
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.defaultListViewTypeForPlatform
import com.garvatia.aino.platform.PlatformBackHandler
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.platform.getPlatform
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import com.garvatia.aino.data.model.ChequeStateType
import com.garvatia.aino.utils.toDateSlash
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime
import androidx.compose.runtime.State as ComposeState
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewScreenSizes
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.Check
import com.adamglin.phosphoricons.bold.X
import androidx.compose.foundation.ScrollState
import com.garvatia.aino.kmp.ui.component.MyButton
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import androidx.compose.foundation.layout.ColumnScope
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesHandlerState
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import com.garvatia.aino.utils.toDateSlashString
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.unit.Dp
import androidx.compose.foundation.layout.RowScope
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.component.RowColumnBankContent
import com.garvatia.aino.kmp.ui.component.RowColumnContent
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import compose.icons.FeatherIcons
import compose.icons.feathericons.Edit
import compose.icons.feathericons.Trash
import com.garvatia.aino.data.model.ContactItemResponse
import com.garvatia.aino.data.model.SourceItemResponse
import com.garvatia.aino.kmp.ui.component.RowContent
import androidx.compose.foundation.background
import androidx.compose.runtime.MutableState
import com.garvatia.aino.data.model.BankName
import com.garvatia.aino.kmp.ui.model.BankDetails
import com.garvatia.aino.platform.getBankDetails
import kotlinx.datetime.LocalDate
import com.garvatia.aino.data.model.InventoryBalanceDataResponse
import com.garvatia.aino.data.model.OperationBalanceDataResponse
import com.garvatia.aino.data.model.OtherBalanceDataResponse
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.ui.graphics.Color
import com.adamglin.phosphoricons.duotone.MagnifyingGlass
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Rows
import com.adamglin.phosphoricons.regular.Table
import com.garvatia.aino.kmp.ui.component.MyTab
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.component.TabContentArrangement
import com.garvatia.aino.kmp.ui.model.TabItem
import com.garvatia.aino.kmp.ui.utils.rememberBalanceRowPagingItems
import androidx.compose.ui.graphics.vector.ImageVector
import com.garvatia.aino.kmp.ui.component.DropdownContactType
import com.adamglin.phosphoricons.duotone.SquaresFour
import com.garvatia.aino.data.model.CapitalBalanceDataResponse
import com.garvatia.aino.kmp.ui.component.AinoBottomSheetDismissAction
import com.garvatia.aino.kmp.ui.component.AddFloatingButton
import com.garvatia.aino.kmp.ui.component.isScrollingUp

/**
 * Items whose tables carry many columns. PatternFormLayout gives these keys 1400 dp and 800 dp
 * instead of 1000 dp and 600 dp, and every other key takes the smaller pair.
 */
internal val wideOperationContentKeys = setOf(
    BalanceItemKey.INVENTORY, BalanceItemKey.DOCUMENTS_RECEIVABLE,
    BalanceItemKey.COLLECTING_DOCUMENTS, BalanceItemKey.PAYABLE_DOCUMENTS,
    BalanceItemKey.OTHER_ASSETS, BalanceItemKey.OTHER_LIABILITIES, BalanceItemKey.OTHER_EQUITY,
)

/**
 * Items whose rows are edited here but never added or removed. OperationBalanceContent clears
 * canCreateOrDeleteRows for these keys, which hides the add button, and BalanceRowTableSection
 * hides the delete icon for them. createDefaultSheetState also has no blank sheet for either key.
 */
internal val generatedOperationRowKeys = setOf(BalanceItemKey.CAPITAL, BalanceItemKey.LEGAL_RESERVE_RETAINED_EARNINGS)

/**
 * Navigation entry point for one balance item. The key arrives as a string. The view model and
 * BusinessValue default to Koin lookups, so a caller may pass its own instances instead.
 */
@Composable
fun OperationBalanceScreen(
    itemKey: String,
    readOnly: Boolean = false,
    mainNavController: NavHostController = localMainNavController.current,
    viewModel: OperationBalanceViewModel = koinViewModel(),
    businessValue: BusinessValue = koinInject(),
) {
    // An unknown item key falls back to the bank item.
    val selectedItemKey = remember(itemKey) {
        // remember(itemKey) parses the key once per key value. valueOf matches the exact constant
        // name, so "CASH" gives CASH, while "cash" throws and getOrDefault turns the failure into
        // the same fallback.
        runCatching { BalanceItemKey.valueOf(itemKey) }.getOrDefault(BalanceItemKey.BANK)
    }
    // The screen is read-only when the caller asks for it or when isOpeningBalanceEditable returns
    // false for businessValue.financialYearIsFirst. Example: readOnly false and the function
    // returning true give an editable screen; flipping either one makes it read-only.
    val openingBalanceReadOnly = readOnly || !isOpeningBalanceEditable(businessValue.financialYearIsFirst)

    // Scopes the form state under the screen name "balance" with the selected key as the identity
    // key, so each balance item gets its own identity inside the scope.
    OperationFormStateScope(
        screenName = "balance",
        contentKey = selectedItemKey,
    ) {
        // Passes on the resolved key and read-only flag. The back action is the main nav
        // controller's navigateUp.
        OperationBalanceScreenContent(
            selectedItemKey = selectedItemKey,
            viewModel = viewModel,
            openingBalanceReadOnly = openingBalanceReadOnly,
            mainNavController = mainNavController,
        )
    }
}

private const val BALANCE_SHEET_SOURCE = "source"

private const val BALANCE_SHEET_CONTACT = "contact"

private const val BALANCE_SHEET_RECEIVABLE = "receivable"

private const val BALANCE_SHEET_PAYABLE = "payable"

private const val BALANCE_SHEET_INVENTORY = "inventory"

private const val BALANCE_SHEET_OTHER = "other"

private const val BALANCE_SHEET_LEGAL = "legal"

/**
 * One JSON configuration serves both the sheet snapshot saver and the rows fingerprint, so both
 * write and read text in the same format.
 */
private val balanceOperationStateJson = Json {
    // Saved text may hold fields that BalanceSheetSnapshot does not declare; those fields are
    // skipped and the rest still decodes.
    ignoreUnknownKeys = true
    // Fields still at their default values are written too, so the encoded text never depends on
    // which fields happen to hold defaults. Two equal row lists therefore give equal fingerprints.
    encodeDefaults = true
    // Lenient parsing lets a snapshot decode even when its JSON is not strictly formed, for
    // example when it has unquoted string values.
    isLenient = true
}

/**
 * formatBalanceValue parses the values of these columns as decimals and shows them as currency
 * with its symbol. The inventory unit price and total are in this set, but the quantity is not.
 */
private val amountColumns = setOf(
    BankBalanceColumn.Amount,
    CashBalanceColumn.Amount,
    PettyCashBalanceColumn.Amount,
    InventoryBalanceColumn.UnitPrice,
    InventoryBalanceColumn.Total,
    DebtorsBalanceColumn.Amount,
    ReceivableDocsBalanceColumn.Amount,
    CollectingDocsBalanceColumn.Amount,
    PayableDocsBalanceColumn.Amount,
    OtherAssetsBalanceColumn.Debtor,
    OtherAssetsBalanceColumn.Creditor,
    OtherLiabilitiesBalanceColumn.Debtor,
    OtherLiabilitiesBalanceColumn.Creditor,
    CapitalBalanceColumn.Debtor,
    CapitalBalanceColumn.Creditor,
    LegalReserveRetainedEarningsBalanceColumn.Debtor,
    LegalReserveRetainedEarningsBalanceColumn.Creditor,
    OtherEquityBalanceColumn.Debtor,
    OtherEquityBalanceColumn.Creditor,
)

/**
 * Only the creditors amount goes through reversed() before currency formatting. This matches
 * handleRowSubmit, which stores creditor amounts reversed, and createSheetStateFromItem, which
 * reverses them again for the form.
 */
private val amountReverseColumns = setOf(CreditorsBalanceColumn.Amount)

/**
 * The inventory quantity is shown as a plain decimal through formatDecimal, without a currency
 * symbol.
 */
private val quantityColumns = setOf(InventoryBalanceColumn.Quantity)

/**
 * Raw values in these columns are date-time strings. formatBalanceValue parses them with
 * toDateTime and shows only the date as YYYY_MM_DD, or an empty cell when parsing fails.
 */
private val dateColumns = setOf(
    ReceivableDocsBalanceColumn.Date,
    CollectingDocsBalanceColumn.Date,
    CollectingDocsBalanceColumn.TransferDate,
    PayableDocsBalanceColumn.Date,
)

/**
 * Builds a filled edit sheet for the row whose id is rowId, using the list the view model
 * currently holds for the item. It returns null when that state is not a Success, when no row has
 * the id, and for CAPITAL, which has no branch; onEditRowClick then opens nothing. Amounts become
 * text again through formatDecimal, and dates become slash strings in the given calendar.
 */
private fun createSheetStateFromItem(
    itemKey: BalanceItemKey,
    viewModel: OperationBalanceViewModel,
    rowId: Long,
    calendarType: CalendarType
): BalanceRowSheetState? {
    // Each branch builds fresh mutable states from the loaded item, so typing in the sheet leaves
    // the view model's row untouched until handleRowSubmit upserts it.
    return when (itemKey) {
        BalanceItemKey.INVENTORY -> {
            // Inventory rows are looked up in the inventory list. Quantity and unit price become
            // editable text, while unit, barcode and code are carried along so that resubmitting
            // keeps them.
            val item = inventoryItems(viewModel).firstOrNull { it.id == rowId } ?: return null
            InventoryBalanceRowSheetState(
                rowId = mutableStateOf(item.id),
                productId = mutableStateOf(item.productId),
                productLabel = mutableStateOf(productDisplayName(item.productName, item.accountingCode)),
                accountingCode = mutableStateOf(item.accountingCode),
                unit = mutableStateOf(item.unit),
                barcode = mutableStateOf(item.barcode),
                code = mutableStateOf(item.code),
                quantity = mutableStateOf(TextFieldValue(formatDecimal(item.quantity))),
                unitPrice = mutableStateOf(TextFieldValue(formatDecimal(item.unitPrice))),
            )
        }
        // Bank, cash and petty cash share one sheet type and differ only in the dropdown source
        // type, icon and label chosen below. The inner else cannot be reached, because the outer
        // branch admits only these three keys.
        BalanceItemKey.BANK, BalanceItemKey.CASH, BalanceItemKey.PETTY_CASH -> {
            val item = operationBalanceItems(viewModel, itemKey).firstOrNull { it.id == rowId } ?: return null
            val sourceType = when (itemKey) {
                BalanceItemKey.BANK -> DropdownSourceType.BANK
                BalanceItemKey.CASH -> DropdownSourceType.CASH
                BalanceItemKey.PETTY_CASH -> DropdownSourceType.WALLET
                else -> throw NoWhenBranchMatchedException()
            }
            // In the SourceBalanceRowSheetState adapter, sourceId is the sheet's own id and rowId
            // is the selected source. So the row's id goes to sourceId and the source's detailId
            // goes to rowId. A non-null sheet id makes BalanceRowFormSheet show the edit title and
            // makes handleRowSubmit keep the same id.
            SourceBalanceRowSheetState(
                sourceId = mutableStateOf(item.id),
                sourceType = sourceType,
                sourceIcon = when (itemKey) {
                    BalanceItemKey.BANK -> PhosphorIcons.Duotone.Bank
                    BalanceItemKey.CASH -> PhosphorIcons.Duotone.Vault
                    else -> PhosphorIcons.Duotone.Wallet
                },
                sourceLabelRes = when (itemKey) {
                    BalanceItemKey.BANK -> TextKey.bank
                    BalanceItemKey.CASH -> TextKey.cashbox
                    else -> TextKey.petty_cash
                },
                rowId = mutableStateOf(item.detailId),
                rowName = mutableStateOf(sourceDisplayName(item.name, item.accountingCode)),
                accountingCode = mutableStateOf(item.accountingCode),
                amount = mutableStateOf(TextFieldValue(formatDecimal(item.amount))),
            )
        }
        // Debtors and creditors share the contact sheet, and the row's detailId is the chosen
        // contact.
        BalanceItemKey.DEBTORS, BalanceItemKey.CREDITORS -> {
            val item = operationBalanceItems(viewModel, itemKey).firstOrNull { it.id == rowId } ?: return null
            // Creditor amounts are stored reversed, so they are reversed again here and the form
            // shows the value as it was typed.
            val itemAmount = if (itemKey == BalanceItemKey.CREDITORS) item.amount.reversed() else item.amount
            // Through the adapter, rowId becomes the sheet id and contactId becomes the selected
            // contact id.
            ContactBalanceRowSheetState(
                rowId = mutableStateOf(item.id),
                contactId = mutableStateOf(item.detailId),
                contactLabel = mutableStateOf(contactDisplayName(item.name, item.accountingCode)),
                accountingCode = mutableStateOf(item.accountingCode),
                amount = mutableStateOf(TextFieldValue(formatDecimal(itemAmount))),
            )
        }
        // The three other-balance items read their rows from otherBalanceItems and fill in the
        // account, the detail and both sides.
        BalanceItemKey.OTHER_ASSETS, BalanceItemKey.OTHER_LIABILITIES, BalanceItemKey.OTHER_EQUITY -> {
            val item = otherBalanceItems(viewModel, itemKey).firstOrNull { it.id == rowId } ?: return null
            // The detail type is taken from the row itself. A type not listed below shows the
            // detail name raw.
            val detailType = item.detailType
            // The adapter's bankId parameter feeds the sourceId slot, so item.sourceId becomes the
            // selected bank, cash or wallet detail. The description keeps its text and starts with
            // an empty error and mask.
            OtherBalanceRowSheetState(
                rowId = mutableStateOf(item.id),
                accountId = mutableStateOf(item.accountId),
                accountName = mutableStateOf(item.accountName),
                detailType = mutableStateOf(detailType),
                detailName = mutableStateOf(
                    when (detailType) {
                        DetailType.CONTACT, DetailType.SHAREHOLDER -> contactDisplayName(item.detailName, item.detailAccountingCode)
                        DetailType.BANK, DetailType.CASH, DetailType.WALLET -> sourceDisplayName(item.detailName, item.detailAccountingCode)
                        DetailType.PRODUCT, DetailType.SERVICE -> productDisplayName(item.detailName, item.detailAccountingCode)
                        else -> item.detailName
                    }
                ),
                productId = mutableStateOf(item.productId),
                contactId = mutableStateOf(item.contactId),
                bankId = mutableStateOf(item.sourceId),
                textFieldStates = FieldStates(
                    mutableStateOf(TextFieldValue(item.description)),
                    mutableStateOf(""),
                    mutableStateOf(""),
                    FocusRequester()
                ),
                debtor = mutableStateOf(TextFieldValue(formatDecimal(item.debtor))),
                creditor = mutableStateOf(TextFieldValue(formatDecimal(item.creditor))),
            )
        }
        // Receivable cheques and cheques in collection share one sheet type. Only the state that
        // is read differs, and both lists hold ReceivableDocumentsBalanceItemResponse rows.
        BalanceItemKey.DOCUMENTS_RECEIVABLE, BalanceItemKey.COLLECTING_DOCUMENTS -> {
            val item = when (itemKey) {
                // A state that is not Success, or an id that is not in the list, gives null, and
                // the elvis return below then ends the function with null.
                BalanceItemKey.DOCUMENTS_RECEIVABLE -> (viewModel.receivableDocsTransactionsState
                    .value as? State.Success<ReceivableDocumentsBalanceDataResponse>)
                    ?.data
                    ?.list
                    ?.firstOrNull { it.id == rowId }
                BalanceItemKey.COLLECTING_DOCUMENTS -> (viewModel.collectingDocsTransactionsState
                    .value as? State.Success<CollectingDocumentsBalanceDataResponse>)
                    ?.data
                    ?.list
                    ?.firstOrNull { it.id == rowId }
                else -> null
            } ?: return null
            // Dates keep only the date part of the stored LocalDateTime and are written as slash
            // strings in the current calendar; a null date gives an empty field. The collection
            // fields are filled for receivable rows as well, holding whatever the item carries.
            ReceivableDocsBalanceRowSheetState(
                rowId = mutableStateOf(item.id),
                contactId = mutableStateOf(item.contactId),
                contactLabel = mutableStateOf(contactDisplayName(item.contactName, item.contactAccountingCode)),
                docNumber = mutableStateOf(TextFieldValue(item.number)),
                checkSerial = mutableStateOf(TextFieldValue(item.sayyadNumber)),
                amount = mutableStateOf(TextFieldValue(formatDecimal(item.amountPrice))),
                bankName = mutableStateOf(TextFieldValue(item.bankName)),
                bankImage = mutableStateOf(item.bankImage),
                bankBranch = mutableStateOf(TextFieldValue(item.bankBranch)),
                receiptDate = mutableStateOf(
                    TextFieldValue(item.date?.date?.toDateSlashString(calendarType) ?: "")
                ),
                bankInCollectionId = mutableStateOf(item.bankInCollectionId),
                bankInCollectionName = mutableStateOf(
                    sourceDisplayName(item.bankInCollectionName, item.bankInCollectionAccountingCode)
                ),
                bankInCollectionAccountingCode = mutableStateOf(item.bankInCollectionAccountingCode),
                handoverDate = mutableStateOf(
                    TextFieldValue(item.handoverDateToBank?.date?.toDateSlashString(calendarType) ?: "")
                ),
            )
        }
        // Payable cheques have a chosen bank but a typed payee, so the payee becomes free text
        // built from the stored name and accounting code.
        BalanceItemKey.PAYABLE_DOCUMENTS -> {
            val item = (viewModel.payableDocsTransactionsState.value as? State.Success<PayableDocumentsBalanceDataResponse>)
                ?.data
                ?.list
                ?.firstOrNull { it.id == rowId }
                ?: return null
            // contactLabel is a TextFieldValue here, unlike the receivable sheet's contact name,
            // because the payee field of this form is an ordinary text field with no contact id.
            PayableDocsBalanceRowSheetState(
                rowId = mutableStateOf(item.id),
                bankId = mutableStateOf(item.bankId),
                bankLabel = mutableStateOf(sourceDisplayName(item.bankName, item.bankAccountingCode)),
                bankAccountingCode = mutableStateOf(item.bankAccountingCode),
                contactLabel = mutableStateOf(
                    TextFieldValue(contactDisplayName(item.contactName, item.contactAccountingCode))
                ),
                docNumber = mutableStateOf(TextFieldValue(item.number)),
                checkSerial = mutableStateOf(TextFieldValue(item.sayyadNumber)),
                amount = mutableStateOf(TextFieldValue(formatDecimal(item.amountPrice))),
                dueDate = mutableStateOf(
                    TextFieldValue(item.date?.date?.toDateSlashString(calendarType) ?: "")
                ),
            )
        }
        // Legal reserve and retained earnings rows keep accountId and accountName as plain values,
        // not states. The form shows the account as fixed text, and only the debit and credit
        // sides can change.
        BalanceItemKey.LEGAL_RESERVE_RETAINED_EARNINGS -> {
            val item = (viewModel.legalReserveRetainedEarningsTransactionsState.value as? State.Success<LegalReserveRetainedEarningsBalanceDataResponse>)
                ?.data
                ?.list
                ?.firstOrNull { it.id == rowId }
                ?: return null
            LegalReserveRetainedEarningsBalanceRowSheetState(
                rowId = mutableStateOf(item.id),
                accountId = item.accountId,
                accountName = item.accountName,
                debtor = mutableStateOf(TextFieldValue(formatDecimal(item.debtor))),
                creditor = mutableStateOf(TextFieldValue(formatDecimal(item.creditor))),
            )
        }
        else -> null
    }
}

/**
 * Map bank balance items to generic table rows for the operation balance list.
 */
private fun List<OperationBalanceItemResponse>.toBankBalanceRows(): List<BalanceOperationRow> =
    map { item ->
        BalanceOperationRow(
            objectId = item.id,
            values = mapOf(
                BankBalanceColumn.Bank           to formatNameWithAccountingCode(item.name, item.accountingCode, 4),
                BankBalanceColumn.Amount         to item.amount.toString(),
            ),
            searchableValue = item.name,
        )
    }

/**
 * Same shape as the bank rows. The name is combined with its accounting code using padLength 4,
 * the amount stays as raw decimal text until a cell is drawn, and search uses the plain name.
 */
private fun List<OperationBalanceItemResponse>.toCashBalanceRows(): List<BalanceOperationRow> =
    map { item ->
        BalanceOperationRow(
            objectId = item.id,
            values = mapOf(
                CashBalanceColumn.Cash           to formatNameWithAccountingCode(item.name, item.accountingCode, 4),
                CashBalanceColumn.Amount         to item.amount.toString(),
            ),
            searchableValue = item.name,
        )
    }

/**
 * Petty cash rows mirror cash rows and also use padLength 4 for the code.
 */
private fun List<OperationBalanceItemResponse>.toPettyCashBalanceRows(): List<BalanceOperationRow> =
    map { item ->
        BalanceOperationRow(
            objectId = item.id,
            values = mapOf(
                PettyCashBalanceColumn.PettyCash to formatNameWithAccountingCode(item.name, item.accountingCode, 4),
                PettyCashBalanceColumn.Amount    to item.amount.toString(),
            ),
            searchableValue = item.name,
        )
    }

/**
 * Inventory rows use padLength 6 and carry unit, barcode, code, quantity, unit price and total as
 * raw text. The total is taken from the item; it is not recomputed from quantity and price here.
 */
private fun List<InventoryBalanceItemResponse>.toInventoryBalanceRows(): List<BalanceOperationRow> =
    map { item ->
        BalanceOperationRow(
            objectId = item.id,
            values = mapOf(
                InventoryBalanceColumn.Product   to formatNameWithAccountingCode(item.productName, item.accountingCode, 6),
                InventoryBalanceColumn.Unit      to item.unit,
                InventoryBalanceColumn.Barcode   to item.barcode,
                InventoryBalanceColumn.Code      to item.code,
                InventoryBalanceColumn.Quantity  to item.quantity.toString(),
                InventoryBalanceColumn.UnitPrice to item.unitPrice.toString(),
                InventoryBalanceColumn.Total     to item.total.toString(),
            ),
            searchableValue = item.productName,
        )
    }

/**
 * Debtor rows show the person with padLength 6. The amount is formatted as currency only when the
 * cell is drawn.
 */
private fun List<OperationBalanceItemResponse>.toDebtorsBalanceRows(): List<BalanceOperationRow> =
    map { item ->
        BalanceOperationRow(
            objectId = item.id,
            values = mapOf(
                DebtorsBalanceColumn.Person to formatNameWithAccountingCode(item.name, item.accountingCode, 6),
                DebtorsBalanceColumn.Amount to item.amount.toString(),
            ),
            searchableValue = item.name,
        )
    }

/**
 * isCreateOperation becomes canModify. A cheque whose first status is null, or still equals its
 * current status, can be edited and deleted. A cheque whose status has moved away from its first
 * status shows no action icons and ignores clicks. Null bank images are dropped by the row
 * adapter.
 */
private fun List<ReceivableDocumentsBalanceItemResponse>.toReceivableDocsBalanceRows(): List<BalanceOperationRow> =
    map { item ->
        BalanceOperationRow(
            objectId = item.id,
            values = mapOf(
                ReceivableDocsBalanceColumn.Payer to item.contactName.contactDisplayName(item.contactAccountingCode),
                ReceivableDocsBalanceColumn.Number to item.number,
                ReceivableDocsBalanceColumn.SayyadNumber to item.sayyadNumber,
                ReceivableDocsBalanceColumn.Amount to item.amountPrice.toString(),
                ReceivableDocsBalanceColumn.Bank to item.bankName,
                ReceivableDocsBalanceColumn.Branch to item.bankBranch,
                ReceivableDocsBalanceColumn.Date to item.date.toDateTimeString(),
            ),
            images = mapOf(ReceivableDocsBalanceColumn.Bank to item.bankImage),
            searchableValue = item.contactName,
            isCreateOperation = item.firstStatus == null || item.firstStatus == item.status,
        )
    }

/**
 * Collecting rows add the in-collection bank and its transfer date. Search joins the payer and
 * that bank's name with a space, so a query for either name finds the row.
 */
private fun List<ReceivableDocumentsBalanceItemResponse>.toCollectingDocsBalanceRows(): List<BalanceOperationRow> =
    map { item ->
        BalanceOperationRow(
            objectId = item.id,
            values = mapOf(
                CollectingDocsBalanceColumn.Payer to item.contactName.contactDisplayName(item.contactAccountingCode),
                CollectingDocsBalanceColumn.Number to item.number,
                CollectingDocsBalanceColumn.SayyadNumber to item.sayyadNumber,
                CollectingDocsBalanceColumn.Amount to item.amountPrice.toString(),
                CollectingDocsBalanceColumn.Bank to item.bankName,
                CollectingDocsBalanceColumn.Branch to item.bankBranch,
                CollectingDocsBalanceColumn.Date to item.date.toDateTimeString(),
                CollectingDocsBalanceColumn.FlowBank to item.bankInCollectionName.sourceDisplayName(item.bankInCollectionAccountingCode),
                CollectingDocsBalanceColumn.TransferDate to item.handoverDateToBank.toDateTimeString(),
            ),
            images = mapOf(CollectingDocsBalanceColumn.Bank to item.bankImage),
            searchableValue = listOf(item.contactName, item.bankInCollectionName).joinToString(" "),
            isCreateOperation = item.firstStatus == null || item.firstStatus == item.status,
        )
    }

/**
 * Payable rows are searched on the payee and bank names. The same first-status rule as for
 * receivable cheques decides whether they can be modified.
 */
private fun List<PayableDocumentsBalanceItemResponse>.toPayableDocsBalanceRows(): List<BalanceOperationRow> =
    map { item ->
        BalanceOperationRow(
            objectId = item.id,
            values = mapOf(
                PayableDocsBalanceColumn.Bank to item.bankName.sourceDisplayName(item.bankAccountingCode),
                PayableDocsBalanceColumn.Payee to item.contactName.contactDisplayName(item.contactAccountingCode),
                PayableDocsBalanceColumn.Number to item.number,
                PayableDocsBalanceColumn.SayyadNumber to item.sayyadNumber,
                PayableDocsBalanceColumn.Amount to item.amountPrice.toString(),
                PayableDocsBalanceColumn.Date to item.date.toDateTimeString(),
            ),
            searchableValue = listOf(item.contactName, item.bankName).joinToString(" "),
            isCreateOperation = item.firstStatus == null || item.firstStatus == item.status,
        )
    }

/**
 * Creditor amounts stay as stored here. formatBalanceValue reverses them when drawing, because
 * this Amount column is in amountReverseColumns.
 */
private fun List<OperationBalanceItemResponse>.toCreditorsBalanceRows(): List<BalanceOperationRow> =
    map { item ->
        BalanceOperationRow(
            objectId = item.id,
            values = mapOf(
                CreditorsBalanceColumn.Person to formatNameWithAccountingCode(item.name, item.accountingCode, 6),
                CreditorsBalanceColumn.Amount to item.amount.toString(),
            ),
            searchableValue = item.name,
        )
    }

/**
 * The three other-balance tables differ only in their column objects and share
 * mapToOtherBalanceRows.
 */
private fun List<OtherBalanceItemResponse>.toOtherAssetsBalanceRows(): List<BalanceOperationRow> =
    mapToOtherBalanceRows(
        accountColumn = OtherAssetsBalanceColumn.Account,
        detailColumn = OtherAssetsBalanceColumn.Detail,
        descriptionColumn = OtherAssetsBalanceColumn.Description,
        debtorColumn = OtherAssetsBalanceColumn.Debtor,
        creditorColumn = OtherAssetsBalanceColumn.Creditor,
    )

private fun List<OtherBalanceItemResponse>.toOtherLiabilitiesBalanceRows(): List<BalanceOperationRow> =
    mapToOtherBalanceRows(
        accountColumn = OtherLiabilitiesBalanceColumn.Account,
        detailColumn = OtherLiabilitiesBalanceColumn.Detail,
        descriptionColumn = OtherLiabilitiesBalanceColumn.Description,
        debtorColumn = OtherLiabilitiesBalanceColumn.Debtor,
        creditorColumn = OtherLiabilitiesBalanceColumn.Creditor,
    )

private fun List<OtherBalanceItemResponse>.toOtherEquityBalanceRows(): List<BalanceOperationRow> =
    mapToOtherBalanceRows(
        accountColumn = OtherEquityBalanceColumn.Account,
        detailColumn = OtherEquityBalanceColumn.Detail,
        descriptionColumn = OtherEquityBalanceColumn.Description,
        debtorColumn = OtherEquityBalanceColumn.Debtor,
        creditorColumn = OtherEquityBalanceColumn.Creditor,
    )

// Shared mapping for the "other" balance tables; the detail name is formatted by its detail type.
private fun List<OtherBalanceItemResponse>.mapToOtherBalanceRows(
    accountColumn: BalanceOperationColumn,
    detailColumn: BalanceOperationColumn,
    descriptionColumn: BalanceOperationColumn,
    debtorColumn: BalanceOperationColumn,
    creditorColumn: BalanceOperationColumn,
): List<BalanceOperationRow> {
    // The search text joins the account name, the raw detail name and the formatted detail name. A
    // query can therefore match the detail's name on its own or the displayed text that includes
    // its code.
    return map { item ->
        val detailName = when (item.detailType) {
            // Shareholders are formatted as contacts.
            DetailType.CONTACT, DetailType.SHAREHOLDER -> {
                item.detailName.contactDisplayName(item.detailAccountingCode)
            }

            DetailType.CASH, DetailType.BANK, DetailType.WALLET -> {
                item.detailName.sourceDisplayName(item.detailAccountingCode)
            }

            // Services are formatted as products. Any type not listed falls through to
            // the raw detailName.
            DetailType.PRODUCT, DetailType.SERVICE -> {
                item.detailName.productDisplayName(item.detailAccountingCode)
            }

            else -> item.detailName
        }

        // objectId becomes the row id through the adapter. canModify keeps its default of true, so
        // other-balance rows can always be edited.
        BalanceOperationRow(
            objectId = item.id,
            values = mapOf(
                accountColumn to item.accountName,
                detailColumn to detailName,
                descriptionColumn to item.description,
                debtorColumn to item.debtor.toString(),
                creditorColumn to item.creditor.toString(),
            ),
            searchableValue = listOf(item.accountName, item.detailName, detailName).joinToString(" "),
        )
    }
}

// Mapping helpers
private fun List<CapitalBalanceItemResponse>.toCapitalBalanceRows() =
    this.map { result ->
        BalanceOperationRow(
            id = result.id,
            values = mapOf(
                CapitalBalanceColumn.Shareholder to contactDisplayName(
                    result.shareholder,
                    result.accountingCode
                ),
                CapitalBalanceColumn.Debtor to result.debtor.toString(),
                CapitalBalanceColumn.Creditor to result.creditor.toString(),
            ),
            name = result.shareholder
        )
    }

/**
 * Rows of this item are searched by account name. Their id comes from the item, and canModify
 * stays true.
 */
private fun List<LegalReserveRetainedEarningsBalanceItemResponse>.toLegalReserveRetainedEarningsBalanceRows() =
    this.map { result ->
        BalanceOperationRow(
            id = result.id,
            values = mapOf(
                LegalReserveRetainedEarningsBalanceColumn.Account to result.accountName,
                LegalReserveRetainedEarningsBalanceColumn.Debtor to result.debtor.toString(),
                LegalReserveRetainedEarningsBalanceColumn.Creditor to result.creditor.toString(),
            ),
            name = result.accountName
        )
    }

/**
 * Numeric, code, date and bank columns are centred, as is the row-number column. Names,
 * descriptions and any column not listed start-align. The set is rebuilt on every call.
 */
private fun BalanceOperationColumn.textAlign(): TextAlign {
    val shouldCenter = this == RowNumberColumn ||
            this in setOf(
        BankBalanceColumn.Amount,
        CashBalanceColumn.Amount,
        PettyCashBalanceColumn.Amount,
        InventoryBalanceColumn.Unit,
        InventoryBalanceColumn.Barcode,
        InventoryBalanceColumn.Code,
        InventoryBalanceColumn.Quantity,
        InventoryBalanceColumn.UnitPrice,
        InventoryBalanceColumn.Total,
        DebtorsBalanceColumn.Amount,
        ReceivableDocsBalanceColumn.Number,
        ReceivableDocsBalanceColumn.SayyadNumber,
        ReceivableDocsBalanceColumn.Amount,
        ReceivableDocsBalanceColumn.Bank,
        ReceivableDocsBalanceColumn.Branch,
        ReceivableDocsBalanceColumn.Date,
        CollectingDocsBalanceColumn.Number,
        CollectingDocsBalanceColumn.SayyadNumber,
        CollectingDocsBalanceColumn.Amount,
        CollectingDocsBalanceColumn.Bank,
        CollectingDocsBalanceColumn.Branch,
        CollectingDocsBalanceColumn.Date,
        CollectingDocsBalanceColumn.TransferDate,
        CollectingDocsBalanceColumn.Date,
        CreditorsBalanceColumn.Amount,
        PayableDocsBalanceColumn.Number,
        PayableDocsBalanceColumn.SayyadNumber,
        PayableDocsBalanceColumn.Amount,
        PayableDocsBalanceColumn.Date,
        OtherAssetsBalanceColumn.Debtor,
        OtherAssetsBalanceColumn.Creditor,
        OtherLiabilitiesBalanceColumn.Debtor,
        OtherLiabilitiesBalanceColumn.Creditor,
        CapitalBalanceColumn.Debtor,
        CapitalBalanceColumn.Creditor,
        LegalReserveRetainedEarningsBalanceColumn.Debtor,
        LegalReserveRetainedEarningsBalanceColumn.Creditor,
        OtherEquityBalanceColumn.Debtor,
        OtherEquityBalanceColumn.Creditor,
    )
    return if (shouldCenter) TextAlign.Center else TextAlign.Start
}

/**
 * Composable because the currency and date formatters it calls are composable. The checks run in a
 * fixed order: the row-number column ignores rawValue, a blank value shows nothing, and then the
 * column's set picks the format. Example: rowIndex 0 in the number column shows "1", "2500" in
 * BankBalanceColumn.Amount becomes currency with its symbol, and a column in no set shows its raw
 * text.
 */
@Composable
private fun formatBalanceValue(column: BalanceOperationColumn, rawValue: String, rowIndex: Int): String {
    // Row numbers are 1-based and come from the display index, so they renumber after a search
    // filters the rows.
    if (column == RowNumberColumn) return (rowIndex + 1).toString()
    if (rawValue.isBlank()) return ""
    return when {
        column.isAmountColumn() -> rawValue.textToDecimal().formatCurrency(withSymbol = true)
        // Creditor amounts are reversed before formatting, which undoes the reversal applied when
        // the row was saved.
        column.isAmountReverseColumn() -> rawValue.textToDecimal().reversed().formatCurrency(withSymbol = true)
        column.isQuantityColumn() -> rawValue.textToDecimal().formatDecimal()
        // A date that toDateTime cannot parse gives an empty cell rather than the raw text.
        column.isDateColumn() -> {
            val dateTime = rawValue.toDateTime()
            dateTime?.getDateFormatCompose(DateTimeFormat.YYYY_MM_DD).orEmpty()
        }

        else -> rawValue
    }
}

/**
 * The four column sets share no column, so the order of the checks in formatBalanceValue does not
 * change any result.
 */
private fun BalanceOperationColumn.isAmountColumn() = this in amountColumns

private fun BalanceOperationColumn.isAmountReverseColumn() = this in amountReverseColumns

private fun BalanceOperationColumn.isQuantityColumn() = this in quantityColumns

private fun BalanceOperationColumn.isDateColumn() = this in dateColumns

/**
 * Builds the screen title and the column list for the item. Titles join a section name (assets,
 * liabilities or equity) and the item name with " - ", and every column list gets the row-number
 * column in front.
 */
@Composable
private fun buildOperationConfig(itemKey: BalanceItemKey): BalanceOperationConfig {
    // The three section titles are resolved once and reused by the branches.
    val assetsTitle = stringResource(TextKey.assets)
    val liabilitiesTitle = stringResource(TextKey.liabilities)
    val equityTitle = stringResource(TextKey.equity)

    return when (itemKey) {
        BalanceItemKey.INVENTORY -> BalanceOperationConfig(
            title = buildTitle(assetsTitle, stringResource(TextKey.inventory)),
            columns = withRowNumber(InventoryBalanceColumn.entries)
        )

        BalanceItemKey.BANK -> BalanceOperationConfig(
            title = buildTitle(assetsTitle, stringResource(TextKey.bank)),
            columns = withRowNumber(BankBalanceColumn.entries)
        )

        BalanceItemKey.CASH -> BalanceOperationConfig(
            title = buildTitle(assetsTitle, stringResource(TextKey.cashbox)),
            columns = withRowNumber(CashBalanceColumn.entries)
        )

        BalanceItemKey.PETTY_CASH -> BalanceOperationConfig(
            title = buildTitle(assetsTitle, stringResource(TextKey.petty_cash)),
            columns = withRowNumber(PettyCashBalanceColumn.entries)
        )

        BalanceItemKey.DEBTORS -> BalanceOperationConfig(
            title = buildTitle(assetsTitle, stringResource(TextKey.debtors)),
            columns = withRowNumber(DebtorsBalanceColumn.entries)
        )

        // Creditors go under liabilities and use the payables label.
        BalanceItemKey.CREDITORS -> BalanceOperationConfig(
            title = buildTitle(liabilitiesTitle, stringResource(TextKey.payables)),
            columns = withRowNumber(CreditorsBalanceColumn.entries)
        )

        BalanceItemKey.OTHER_ASSETS -> BalanceOperationConfig(
            title = buildTitle(assetsTitle, stringResource(TextKey.other_assets)),
            columns = withRowNumber(OtherAssetsBalanceColumn.entries)
        )

        BalanceItemKey.OTHER_LIABILITIES -> BalanceOperationConfig(
            title = buildTitle(liabilitiesTitle, stringResource(TextKey.other_liabilities)),
            columns = withRowNumber(OtherLiabilitiesBalanceColumn.entries)
        )

        // Other equity uses the generic "other" label after the equity section title.
        BalanceItemKey.OTHER_EQUITY -> BalanceOperationConfig(
            title = buildTitle(equityTitle, stringResource(TextKey.other)),
            columns = withRowNumber(OtherEquityBalanceColumn.entries)
        )

        BalanceItemKey.DOCUMENTS_RECEIVABLE -> BalanceOperationConfig(
            title = buildTitle(assetsTitle, stringResource(TextKey.accounts_receivable_documents)),
            columns = withRowNumber(ReceivableDocsBalanceColumn.entries)
        )

        BalanceItemKey.COLLECTING_DOCUMENTS -> BalanceOperationConfig(
            title = buildTitle(assetsTitle, stringResource(TextKey.documents_in_collection)),
            columns = withRowNumber(CollectingDocsBalanceColumn.entries)
        )

        BalanceItemKey.PAYABLE_DOCUMENTS -> BalanceOperationConfig(
            title = buildTitle(liabilitiesTitle, stringResource(TextKey.notes_payable)),
            columns = withRowNumber(PayableDocsBalanceColumn.entries)
        )

        BalanceItemKey.CAPITAL -> BalanceOperationConfig(
            title = buildTitle(equityTitle, stringResource(TextKey.capital)),
            columns = withRowNumber(CapitalBalanceColumn.entries)
        )

        // With includeItem false, buildTitle returns the equity title alone, and the empty item
        // title is never used.
        BalanceItemKey.LEGAL_RESERVE_RETAINED_EARNINGS -> BalanceOperationConfig(
            title = buildTitle(equityTitle, "", false),
            columns = withRowNumber(LegalReserveRetainedEarningsBalanceColumn.entries)
        )
    }
}

// Puts the row-number column in front of the given columns.
private fun withRowNumber(columns: List<BalanceOperationColumn>): List<BalanceOperationColumn> {
    // Example: [Bank, Amount] becomes [RowNumberColumn, Bank, Amount]. The row number's cell value
    // comes from the display index in formatBalanceValue, not from the row's values.
    return listOf(RowNumberColumn) + columns
}

/**
 * True for the seven detail types that have a subsidiary dropdown in BalanceOtherDetailField. For
 * null and any other type no subsidiary is needed, and handleRowSubmit then skips the subsidiary
 * check.
 */
private fun requiresDetailSelection(detailType: DetailType?): Boolean {
    return when (detailType) {
        DetailType.CONTACT,
        DetailType.SHAREHOLDER,
        DetailType.BANK,
        DetailType.CASH,
        DetailType.WALLET,
        DetailType.PRODUCT,
        DetailType.SERVICE -> true

        else -> false
    }
}

/**
 * Bottom-sheet layout used by operationBalanceSheetContent: an app bar with a close icon, the
 * item's fields, then cancel and accept buttons side by side with equal weight.
 */
@Composable
private fun BalanceRowFormSheet(
    itemKey: BalanceItemKey,
    sheet: BalanceRowSheetState,
    platform: Platform,
    onDismiss: () -> Unit,
    onSubmit: () -> Boolean
) {
    val scrollState = rememberScrollState()
    // A sheet without an id is a new row, so the title reads add_row. A sheet with an id reads
    // edit.
    val title = if (sheet.id.value == null)
        stringResource(TextKey.add_row) else stringResource(TextKey.edit)

    ScrollColumn(
        modifier = Modifier.fillMaxWidth(),
        scrollState = scrollState,
        contentModifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp)
    ) {
        CenterTextAppBar(
            title = title,
            navigationIcon = Icons.Close,
            onNavigationClick = onDismiss
        )

        Spacer(modifier = Modifier.height(24.dp))

        // Each key has a wrapper that hands the sheet to BalanceRowFormFields, which picks the
        // form by the sheet's own type. The cash and petty cash wrappers get the platform
        // themselves.
        when (itemKey) {
            BalanceItemKey.INVENTORY -> InventoryRowFormFields(sheet, platform)
            BalanceItemKey.BANK -> BankRowFormFields(sheet, platform)
            BalanceItemKey.CASH -> CashRowFormFields(sheet)
            BalanceItemKey.PETTY_CASH -> PettyCashRowFormFields(sheet)
            BalanceItemKey.DEBTORS -> DebtorsRowFormFields(sheet, platform)
            BalanceItemKey.CREDITORS -> CreditorsRowFormFields(sheet, platform)
            BalanceItemKey.OTHER_ASSETS -> OtherAssetsRowFormFields(sheet, platform)
            BalanceItemKey.OTHER_LIABILITIES -> OtherLiabilitiesRowFormFields(sheet, platform)
            BalanceItemKey.OTHER_EQUITY -> OtherEquityRowFormFields(sheet, platform)
            BalanceItemKey.DOCUMENTS_RECEIVABLE -> ReceivableDocsRowFormFields(sheet, platform)
            BalanceItemKey.COLLECTING_DOCUMENTS -> CollectingDocsRowFormFields(sheet, platform)
            BalanceItemKey.PAYABLE_DOCUMENTS -> PayableDocsRowFormFields(sheet, platform)
            BalanceItemKey.CAPITAL -> CapitalRowFormFields(sheet, platform)
            BalanceItemKey.LEGAL_RESERVE_RETAINED_EARNINGS ->
                LegalReserveRetainedEarningsRowFormFields(sheet, platform)

            else -> Unit
        }

        Spacer(modifier = Modifier.height(18.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            AppButton(
                modifier = Modifier.weight(1f),
                label = stringResource(TextKey.cancel),
                style = ButtonStyle.NoneBoldPrimaryOutline,
                onClick = onDismiss
            )

            // Accept closes the sheet only when onSubmit returns true. On failure, the errors that
            // onSubmit wrote stay visible in the form.
            AppButton(
                modifier = Modifier.weight(1f),
                label = stringResource(TextKey.accept),
                style = ButtonStyle.NoneBoldPrimary,
                icon = Icons.Check,
                onClick = {
                    val saved = onSubmit()
                    if (saved)
                        onDismiss()
                },
            )
        }
    }
}

/**
 * Form for bank, cash and petty cash rows: a source dropdown limited to the sheet's source type,
 * and a required amount field.
 */
@Composable
private fun SourceBalanceRowForm(
    itemKey: BalanceItemKey,
    sheet: SourceBalanceRowSheetState,
    platform: Platform,
    currencyHelper: CurrencyHelper = koinInject(),
) {
    // dropdownOpenKey flows down the adapter's chain of key aliases to the dropdown's cache key,
    // so bank, cash and petty cash sheets use separate keys. A pick stores the id, name and
    // accounting code and clears the error. The code is null when the picked data is not a
    // SourceItemResponse.
    CustomDropdownMenuBox(
        label = stringResource(sheet.labelRes),
        modifier = Modifier.fillMaxWidth(),
        isRequired = true,
        value = sheet.selectedId.value,
        name = sheet.selectedName.value,
        dropdownOpenKey = "BalanceSource-${itemKey.name}",
        errorMessage = sheet.selectionError.value,
        icon = sheet.icon,
        type = DropdownType.SOURCES,
        dropdownSourceType = sheet.dropdownSourceType,
        isSearchable = true,
        onDropDownItemSelect = { sourceId, titleName, _, data, _ ->
            sheet.selectedId.value = sourceId
            sheet.selectedName.value = titleName
            sheet.accountingCode.value = (data as? SourceItemResponse)?.accountingCode
            sheet.selectionError.value = ""
        },
        onClose = {
            sheet.selectedId.value = null
            sheet.selectedName.value = ""
            sheet.accountingCode.value = null
            sheet.selectionError.value = ""
        },
    )

    Spacer(modifier = Modifier.size(12.dp))

    // The adapter calls every text callback on each change. onValueChange and
    // onFormattedValueChange therefore both write the amount, and any edit clears the amount
    // error.
    MoneyTextField(
        modifier = Modifier.fillMaxWidth(),
        platform = platform,
        label = stringResource(TextKey.amount),
        isRequired = true,
        textFieldValue = sheet.amount.value,
        errorMessage = sheet.amountError.value,
        onValueChange = { value ->
            sheet.amount.value = value
            sheet.amountError.value = ""
        },
        onFormattedValueChange = {
            sheet.amount.value = it
        },
        onCurrencyCalculatorDialogResult = { result ->
            sheet.amount.value = TextFieldValue(currencyHelper.format(result))
            sheet.amountError.value = ""
        },
    )
}

@Composable
private fun ContactBalanceRowForm(
    itemKey: BalanceItemKey,
    sheet: ContactBalanceRowSheetState,
    platform: Platform,
    currencyHelper: CurrencyHelper = koinInject(),
) {
    // Selecting a contact sets the id, name and accounting code together and clears the error. A
    // missing name becomes "" and data that is not a contact gives a null code. Clearing resets all four,
    // so no code from an earlier contact is kept.
    CustomDropdownMenuBox(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.contact),
        imageVector = PhosphorIcons.Duotone.User,
        tag = "BalanceContact-${itemKey.name}",
        isFullName = true,
        isMandatory = true,
        dropdownType = DropdownType.CONTACTS,
        selectedId = sheet.selectedId.value,
        selectedText = sheet.selectedName.value,
        errorMessage = sheet.selectionError.value,
        onSelected = { id, name, _, data, _ ->
            sheet.selectedId.value = id
            sheet.selectedName.value = name.orEmpty()
            sheet.accountingCode.value = (data as? ContactItemResponse)?.accountingCode
            sheet.selectionError.value = ""
        },
        onClear = {
            sheet.selectedId.value = null
            sheet.selectedName.value = ""
            sheet.accountingCode.value = null
            sheet.selectionError.value = ""
        },
    )
    Spacer(Modifier.size(12.dp))
    // On the final snapshot the amount is reformatted
    // with zero decimals as a non-currency value, and the cursor is moved to the end of the new
    // text.
    MoneyTextField(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.amount),
        moneyValue = sheet.amount.value,
        platform = platform,
        errorMessage = sheet.amountError.value,
        isMandatory = true,
        onMoneyChange = { sheet.amount.value = it },
        onValueChanged = { sheet.amount.value = it },
        onFinalValueSnapShot = { result ->
            val formatted =
                result.FormatAnyPrice("", isCurrency = false, decimals = 0)
            sheet.amount.value = TextFieldValue(formatted, TextRange(formatted.length))
        },
    )
}

/**
 * Shared form for receivable cheques and cheques in collection. Payer, number, Sayyad id, amount,
 * bank, branch and date are common to both. The collection bank and its assignment date appear
 * only for COLLECTING_DOCUMENTS.
 */
@Composable
private fun ReceivableDocsBalanceRowForm(
    itemKey: BalanceItemKey,
    sheet: ReceivableDocsBalanceRowSheetState,
    platform: Platform,
    currencyHelper: CurrencyHelper = koinInject(),
) {
    val localCalendar = LocalCalendar.current
    val isCollecting = itemKey == BalanceItemKey.COLLECTING_DOCUMENTS
    // Today's date is formatted once per calendar and used to prefill the dates of new rows.
    val todayStr = remember(localCalendar) {
        getDateNow().toDateSlashString(localCalendar)
    }

    // Whether the bank picker is open lives only in this composition; it is not saved across
    // recreation.
    val showBankDialog = remember { mutableStateOf(false) }

    // New rows start with today's date in any empty date field
    LaunchedEffect(sheet.id.value, localCalendar) {
        if (sheet.id.value == null && sheet.date.value.text.isBlank()) {
            sheet.date.value = sheet.date.value.copy(text = todayStr, selection = TextRange(todayStr.length))
        }
        // Only collecting rows get a default transfer date. The effect runs again when the sheet
        // id or the calendar changes. An edit sheet, whose id is set, keeps its fields as they are
        // even when blank.
        if (isCollecting && sheet.id.value == null
            && sheet.transferDate.value.text.isBlank()
        ) {
            sheet.transferDate.value = sheet.transferDate.value.copy(text = todayStr, selection = TextRange(todayStr.length))
        }
    }

    // The payer name is the text the dropdown reports for the pick. No accounting code is kept for
    // the payer, and the tag separates the receivable and collecting dropdowns.
    CustomDropdownMenuBox(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.Payer),
        leadingIcon = PhosphorIcons.Duotone.User,
        value = sheet.contactId.value,
        name = sheet.contactName.value,
        isRequired = true,
        error = sheet.contactNameError.value,
        onValueChange = { id, name, error, _, _ ->
            sheet.contactId.value = id
            sheet.contactName.value = name
            sheet.contactNameError.value = error
        },
        onClear = {
            sheet.contactId.value = null
            sheet.contactName.value = ""
            sheet.contactNameError.value = ""
        },
        tag = "BalancePayer-" + itemKey.name,
        dropdownType = DropdownType.CONTACTS,
        isSearchable = true
    )

    Spacer(modifier = Modifier.size(12.dp))

    // Cheque number: required and at most 30 characters. handleRowSubmit trims it and rejects it
    // when blank.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.Number),
        leadingIcon = PhosphorIcons.Duotone.Hash,
        value = sheet.number.value,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        maxLength = 30,
        isRequired = true,
        error = sheet.numberError.value,
        onValueChange = { sheet.number.value = it },
        onFocusLost = { sheet.number.value = it },
    )

    Spacer(modifier = Modifier.size(12.dp))

    // Sayyad id: optional and at most 16 characters. It is trimmed on submit and never checked.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.Sayyad_id),
        leadingIcon = PhosphorIcons.Duotone.Hash,
        value = sheet.sayyadNumber.value,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        maxLength = 16,
        onValueChange = { sheet.sayyadNumber.value = it },
        onFocusLost = { sheet.sayyadNumber.value = it },
    )

    Spacer(modifier = Modifier.size(12.dp))

    // Required amount. handleRowSubmit parses its text and rejects any value at or below zero.
    MoneyTextField(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.Amount),
        value = sheet.amount.value,
        isRequired = true,
        error = sheet.amountError.value,
        platform = platform,
        onValueChange = { sheet.amount.value = it },
        onFocusLost = { sheet.amount.value = it },
        onValueChangeDecimal = { sheet.amountDecimal.value = it },
    )

    Spacer(modifier = Modifier.size(12.dp))

    // The bank text field is read-only. Its text and the bank image are set only through the
    // BankScreen picker, which the icon button over the field opens.
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            label = stringResource(TextKey.Bank),
            leadingIcon = PhosphorIcons.Duotone.Bank,
            value = sheet.bankName.value,
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Next,
            readOnly = true,
            maxLength = 100,
            isRequired = true,
            error = sheet.bankError.value,
            onValueChange = { sheet.bankName.value = it },
            onFocusLost = { sheet.bankName.value = it },
        )

        // Offset into the field's top-end corner so the button sits inside the field, and shows a
        // hand pointer on hover.
        IconButton(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .offset(x = (-10).dp, y = (10).dp)
                .pointerHoverIcon(PointerIcon.Hand),
            onClick = {
                showBankDialog.value = true
            }
        ) {
            // A bank counts as chosen once its name text is not blank.
            val hasBank = sheet.bankName.value.text.isNotBlank()
            // The generic bank icon is shown when no bank is chosen, so
            // the button is never empty.
            if (!hasBank || sheet.bankImage.value == null) {
                Icon(
                    imageVector = PhosphorIcons.Duotone.Bank,
                    contentDescription = "Select Bank"
                )
            } else {
                // With a bank named and an image present, the bank's own logo and colours replace
                // the generic icon.
                ReceivableBankIcon(sheet)
            }
        }
    }

    Spacer(modifier = Modifier.size(12.dp))

    // Branch: required and at most 50 characters, trimmed and checked for blank on submit.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.Branch),
        leadingIcon = PhosphorIcons.Duotone.TreeStructure,
        value = sheet.branch.value,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        maxLength = 50,
        isRequired = true,
        error = sheet.branchError.value,
        onValueChange = { sheet.branch.value = it },
        onFocusLost = { sheet.branch.value = it },
    )

    Spacer(modifier = Modifier.size(12.dp))

    // The DateTextField adapter runs all four date callbacks for one pick. onDateSelected and
    // onDateRawSelected therefore both write the same slash text with the caret at its end.
    DateTextField(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.Date),
        value = sheet.date.value,
        readOnly = false,
        isRequired = true,
        error = sheet.dateError.value,
        onValueChange = { sheet.date.value = it },
        onDateSelected = {
            sheet.dateRaw.value = it
            sheet.date.value = TextFieldValue(
                it.toDateSlashString(localCalendar),
                TextRange(it.toDateSlashString(localCalendar).length)
            )
        },
        onDateRawSelected = {
            sheet.dateRaw.value = it
            sheet.date.value = TextFieldValue(
                it.toDateSlashString(localCalendar),
                TextRange(it.toDateSlashString(localCalendar).length)
            )
        }
    )

    if (isCollecting) {
        Spacer(modifier = Modifier.size(12.dp))

        // The fourth lambda value is the picked item's data, so the accounting code is read from
        // it when it is a SourceItemResponse. The third value is the error text the adapter
        // passes, and the list is limited to bank sources.
        CustomDropdownMenuBox(
            modifier = Modifier.fillMaxWidth(),
            label = stringResource(TextKey.Bank_collection_account),
            leadingIcon = PhosphorIcons.Duotone.Bank,
            value = sheet.flowBankId.value,
            name = sheet.flowBankName.value,
            isRequired = true,
            error = sheet.flowBankError.value,
            onValueChange = { id, name, error, code, _ ->
                sheet.flowBankId.value = id
                sheet.flowBankName.value = name
                sheet.flowBankAccountingCode.value = (code as? SourceItemResponse)?.accountingCode
                sheet.flowBankError.value = error
            },
            onClear = {
                sheet.flowBankId.value = null
                sheet.flowBankName.value = ""
                sheet.flowBankAccountingCode.value = null
                sheet.flowBankError.value = ""
            },
            tag = "BalanceFlowBank-" + itemKey.name,
            dropdownType = DropdownType.SOURCES,
            sourceType = DropdownSourceType.BANK,
            isSearchable = true
        )

        Spacer(modifier = Modifier.size(12.dp))

        // Assignment date with a clear icon. Like the receipt date, it is parsed from its text on
        // submit and is required for collecting rows.
        DateTextField(
            modifier = Modifier.fillMaxWidth(),
            label = stringResource(TextKey.Assignment_date),
            value = sheet.transferDate.value,
            readOnly = false,
            showClearIcon = true,
            isRequired = true,
            error = sheet.transferDateError.value,
            onValueChange = { sheet.transferDate.value = it },
            onDateSelected = { gregorian ->
                sheet.transferDateRaw.value = gregorian
                sheet.transferDate.value = TextFieldValue(
                    gregorian.toDateSlashString(localCalendar),
                    TextRange(gregorian.toDateSlashString(localCalendar).length)
                )
            },
            onDateRawSelected = { raw ->
                sheet.transferDateRaw.value = raw
                sheet.transferDate.value = TextFieldValue(
                    raw.toDateSlashString(localCalendar),
                    TextRange(raw.toDateSlashString(localCalendar).length)
                )
            }
        )
    }

    // BankScreen is always composed, and its visibility follows showBankDialog. A selection sets
    // the name with the caret at the end, stores the bank, clears the bank error
    // and closes the dialog.
    BankScreen(
        expanded = showBankDialog,
        onDismiss = { showBankDialog.value = false },
        onSelectBank = { bank, bankDetails ->
            sheet.bankName.value = TextFieldValue(
                text = bankDetails.name,
                selection = TextRange(bankDetails.name.length)
            )

            sheet.bankImage.value = bank
            sheet.bankError.value = ""
            showBankDialog.value = false
        }
    )
}

/**
 * Form for opening inventory: a product dropdown, quantity, unit price and a running total.
 */
@Composable
private fun InventoryBalanceRowForm(
    sheet: InventoryBalanceRowSheetState,
    platform: Platform,
    currencyHelper: CurrencyHelper = koinInject()
) {
    // The adapter calls onSelect only for a non-null id; the pick copies the product's main unit,
    // barcode and code into the sheet. onClick is the removal handler here, because the adapter
    // chains it into clearValue and onApiError, and onApiError becomes the dropdown's
    // remove-selected-item action.
    CustomDropdownMenuBox(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.product),
        iconLeadingIcon = PhosphorIcons.Duotone.Package,
        isRequired = true,
        selectedId = sheet.productId.value,
        name = sheet.productName.value,
        error = sheet.productError.value,
        view = DropdownType.PRODUCTS,
        filterType = DropdownProductType.PRODUCT,
        isPlaining = true,
        onSelect = { id, name, code, item, _ ->
            val product = item as? Product
            sheet.productId.value = id
            sheet.productName.value = name
            sheet.accountingCode.value = product?.accountingCode
            sheet.unit.value = product?.unit1 ?: ""
            sheet.barcode.value = product?.barcode ?: ""
            sheet.code.value = product?.code ?: ""
            sheet.productError.value = ""
        },
        onClick = {
            sheet.productId.value = null
            sheet.productName.value = ""
            sheet.accountingCode.value = null
            sheet.unit.value = ""
            sheet.barcode.value = ""
            sheet.code.value = ""
            sheet.productError.value = ""
        },
        searchKey = "BalanceInventoryProduct"
    )

    Spacer(modifier = Modifier.size(12.dp))

    // When an edit leaves the digits unchanged, as when a separator is added or removed, the caret
    // moves to the end of the text. Example: "1234" becoming "1,234" keeps the digits 1234, so the
    // caret is placed after the last character. Any change to the text clears the quantity error
    // through onTextChange.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        platform = platform,
        singleLine = true,
        value = sheet.quantity.value,
        onValueChange = { incoming ->
            val previousDigits = sheet.quantity.value.text.filter { it.isDigit() }
            val nextDigits = incoming.text.filter { it.isDigit() }
            sheet.quantity.value = incoming
            if (previousDigits == nextDigits) {
                sheet.quantity.value = TextFieldValue(
                    text = incoming.text,
                    selection = TextRange(incoming.text.length)
                )
            }
        },
        onTextChange = { _ ->
            sheet.quantityError.value = ""
        },
        label = stringResource(TextKey.quantity),
        keyboardType = KeyboardType.Decimal,
        imeAction = ImeAction.Next,
        leadingIcon = PhosphorIcons.Duotone.Hash,
        maxLength = 19,
        maxFractionDigits = 4,
        isQuantityInput = true,
        isRequired = true,
        error = sheet.quantityError.value
    )

    Spacer(modifier = Modifier.size(12.dp))

    // Uses the same caret rule as the quantity. A decimal reported by the field is rewritten as
    // money text from getMoneyText without the grouping separator, with the caret at the end.
    MoneyTextField(
        modifier = Modifier.fillMaxWidth(),
        platform = platform,
        value = sheet.unitPrice.value,
        onInputChange = { incoming ->
            val previousDigits = sheet.unitPrice.value.text.filter { it.isDigit() }
            val nextDigits = incoming.text.filter { it.isDigit() }
            sheet.unitPrice.value = incoming
            if (previousDigits == nextDigits) {
                sheet.unitPrice.value = TextFieldValue(
                    text = incoming.text,
                    selection = TextRange(incoming.text.length)
                )
            }
        },
        onTextChange = { _ ->
            sheet.unitPriceError.value = ""
        },
        onAmountChange = { decimal ->
            val text = currencyHelper.getMoneyText(decimal, false)
            sheet.unitPrice.value = TextFieldValue(text = text, selection = TextRange(text.length))
        },
        label = stringResource(TextKey.unit_amount),
        isRequired = true,
        error = sheet.unitPriceError.value
    )

    Spacer(modifier = Modifier.size(8.dp))
    // Row total: quantity times unit price
    val total = sheet.quantity.value.text
        .textToDecimal()
        .times(sheet.unitPrice.value.text.textToDecimal())
    // The total is quantity times unit price, both parsed from their texts on every composition.
    // Example: "3" and "2500" show 7500 as currency. The formatCurrency adapter wraps a negative
    // product in parentheses.
    Text(
        text = stringResource(TextKey.total_amount).asLabelValue(
            total.formatCurrency(
                wrapParenthesesForNegative = true
            )
        ),
        modifier = Modifier
            .padding(horizontal = 10.dp, vertical = 4.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium
    )
}

// Form for other balance rows: an account picker, a description field and the debtor and
// creditor fields, laid out in a column on compact widths and in a row otherwise.
@Composable
private fun OtherBalanceRowForm(
    itemKey: BalanceItemKey,
    sheet: OtherBalanceRowSheetState,
    platform: Platform,
    currencyHelper: CurrencyHelper = koinInject()
) {
    // OTHER_EQUITY, and any other key that reaches this form, picks from shareholders' equity
    // accounts.
    val accountTypeKeys = when (itemKey) {
        BalanceItemKey.OTHER_ASSETS -> listOf(AccountKey.ASSETS)
        BalanceItemKey.OTHER_LIABILITIES -> listOf(AccountKey.LIABILITIES)
        else -> listOf(AccountKey.SHAREHOLDERS_EQUITY)
    }
    // Accounts left out of the picker. Many of them match items that have their own table on this
    // screen, such as bank, cash, petty cash, inventory, receivables, payables, cheque documents,
    // capital and the legal reserve.
    val excludeAccountTypeKeys = listOf(
        AccountKey.BANK_ACCOUNTS,
        AccountKey.CASH_ON_HAND,
        AccountKey.PETTY_CASH,
        AccountKey.INVENTORY,
        AccountKey.ACCOUNTS_RECEIVABLE,
        AccountKey.NOTES_RECEIVABLE,
        AccountKey.COLLECTION_IN_PROGRESS,
        AccountKey.ACCOUNTS_PAYABLE,
        AccountKey.NOTES_PAYABLE,
        AccountKey.INITIAL_CAPITAL,
        AccountKey.CAPITAL_ADJUSTMENTS,
        AccountKey.LEGAL_RESERVE,
        AccountKey.OWNER_DRAWINGS,
        AccountKey.PROFIT_AND_LOSS_SHARES,
        AccountKey.RETAINED_EARNINGS
    )
    // Remembered per sheet so the callback keeps the same identity across recompositions. The
    // dropdown adapter calls onSelect only for a non-null id.
    val onAccountSelect = remember(sheet) {
        { id: Long, name: String, code: String, recordItem: Any?, isLeaf: Boolean ->
            sheet.onAccountSelected(id, name, code, recordItem, isLeaf)
        }
    }
    // Clears the selected account together with its detail fields
    val onAccountApiError = remember(sheet) {
        {
            sheet.accountId.value = null
            sheet.accountName.value = ""
            sheet.detailType.value = null
            sheet.clearDetail()
        }
    }
    // accountError reaches the dropdown as its error through the isValidate chain. The adapter
    // hands onApiError to the dropdown as its remove-selected-item action, so clearing the account
    // runs onAccountApiError and also empties the detail fields.
    CustomDropdownMenuBox(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.account),
        icon = PhosphorIcons.Duotone.ListStar,
        iconEnabled = true,
        isValidate = sheet.accountError.value,
        type = DropdownType.ACCOUNTS,
        onSelect = onAccountSelect,
        onApiError = onAccountApiError,
        selectedItem = sheet.accountId.value,
        name = sheet.accountName.value,
        tag = "BalanceOtherAccount-${itemKey.name}",
        maxLines = 1,
        accountTypeKeys = accountTypeKeys,
        excludeAccountTypeKeys = excludeAccountTypeKeys
    )

    // Draws nothing unless the chosen account has a detail type that needs a subsidiary.
    BalanceOtherDetailField(sheet = sheet)

    Spacer(modifier = Modifier.size(12.dp))

    // The adapter calls onValueChange and onDetailClick on every change, so the text is written
    // twice and its error is cleared. The description is optional and limited to 200 characters.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.description),
        phosphorIcon = PhosphorIcons.Duotone.Note,
        textFieldValue = sheet.description.textField.value,
        focusRequester = sheet.description.focusRequester,
        imeAction = ImeAction.Next,
        keyboardType = KeyboardType.Text,
        singleLine = false,
        isValidate = sheet.description.error.value,
        maxLength = 200,
        onValueChange = remember(sheet) { { value: TextFieldValue -> sheet.onDescriptionChange(value) } },
        onDetailClick = remember(sheet) { { value: TextFieldValue -> sheet.onDetailValueChange(value) } }
    )

    Spacer(modifier = Modifier.size(12.dp))

    // Widths up to WindowType.MD stack the debit and credit fields. Wider windows put them side by
    // side with equal weight.
    val isCompactWidth = isLessThanOrEqualTo(
        maxWidth = LocalWindowSize.current.width,
        range = WindowType.MD
    )
    if (isCompactWidth) {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            OtherBalanceDebtorField(
                sheet = sheet,
                platform = platform,
                currencyHelper = currencyHelper,
                modifier = Modifier.fillMaxWidth()
            )
            OtherBalanceCreditorField(
                sheet = sheet,
                platform = platform,
                currencyHelper = currencyHelper,
                modifier = Modifier.fillMaxWidth()
            )
        }
    } else {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            OtherBalanceDebtorField(
                sheet = sheet,
                platform = platform,
                currencyHelper = currencyHelper,
                modifier = Modifier.weight(1f)
            )
            OtherBalanceCreditorField(
                sheet = sheet,
                platform = platform,
                currencyHelper = currencyHelper,
                modifier = Modifier.weight(1f)
            )
        }
    }
}

// Legal reserve and retained earnings balance row form: lays out the debtor and
// creditor fields in a column on compact widths and in a row otherwise.
@Composable
private fun LegalReserveRetainedEarningsBalanceRowForm(
    sheet: LegalReserveRetainedEarningsBalanceRowSheetState,
    platform: Platform,
    currencyHelper: CurrencyHelper = koinInject(),
) {
    // This item's account is fixed, so it is shown as a label and value rather than a picker.
    Text(
        text = stringResourceValue(TextKey.account, sheet.accountName),
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier =
            Modifier
                .padding(
                    start = 4.dp,
                    end = 4.dp,
                    bottom = 8.dp,
                ),
    )
    // Both fields are wrapped as lambdas that take a Modifier, so one pair of definitions serves
    // both the column layout and the row layout.
    val debtorField: @Composable (Modifier) -> Unit = { modifier ->
        LegalReserveDebtorField(sheet, platform, currencyHelper, modifier)
    }
    val creditorField: @Composable (Modifier) -> Unit = { modifier ->
        legalReserveCreditorField(sheet, platform, currencyHelper, modifier)
    }
    val sheetWidth = LocalWindowSize.current.width
    if (sheetWidth.isLessThanOrEqualTo(WindowType.MD)) {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            debtorField(Modifier.fillMaxWidth())
            creditorField(Modifier.fillMaxWidth())
        }
    } else {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            debtorField(Modifier.weight(1f))
            creditorField(Modifier.weight(1f))
        }
    }
}

/**
 * Main body of the balance screen. It owns the per-item saveable UI state: the row-id counter,
 * sheet visibility and contents, the rows baseline and the user-modified flag. It ties loading,
 * unsaved-change detection, the row sheet and saving together.
 */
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
    // The list view type is read from preferences as a string. A blank or unknown name falls back
    // to the platform default. Example: a stored "TABLE" gives ListViewType.TABLE, while a name
    // that matches no entry gives the default.
    val listViewType = preferencesHelper.getString(
        preferencesFKeys.operationBalanceListViewType,
        defaultListViewType.name
    ).collectAsState(defaultListViewType.name).value.let { storedType ->
        if (storedType.isBlank()) defaultListViewType else runCatching {
            ListViewType.valueOf(storedType)
        }.getOrDefault(defaultListViewType)
    }
    // Rebuilt on each composition because the titles come from composable string resources.
    val operationConfig = buildOperationConfig(itemKey)
    // A read-only screen drops every action column, so no edit or delete icons are drawn.
    val operationColumns = remember(readOnly, operationConfig.columns) {
        if (readOnly) operationConfig.columns.filterNot { it.isActions } else operationConfig.columns
    }
    // Reads the view model's current state for the item and maps it to rows, a loading flag, an
    // error and a loaded flag.
    val operationUiState = operationUiStateFor(viewModel, itemKey)
    val canModifyRows = !readOnly
    // Capital and legal reserve rows can be edited but not added or removed.
    val canCreateOrDeleteRows = canModifyRows && itemKey !in generatedOperationRowKeys
    val rows = operationUiState.rows
    // Stays Empty until the submit flow emits.
    val submitState by viewModel.submitStateFor(itemKey).collectAsState(State.Empty)
    // Counter for the ids of new rows, kept per item across recreation. It starts at 0, and
    // handleRowSubmit gives each new row one less than the counter and then stores that value. So
    // the first new row gets -1, the next -2, and so on.
    val rowIdCounterHolder = rememberSaveable(itemKey) { mutableStateOf(0L) }
    var rowIdCounter by rowIdCounterHolder
    val isRowSheetVisibleHolder = rememberSaveable(itemKey) { mutableStateOf(false) }
    var isRowSheetVisible by isRowSheetVisibleHolder
    // The open sheet is saved as JSON through balanceSheetStateSaver, so a half-filled form comes
    // back after recreation.
    val sheetStateHolder = rememberSaveable(itemKey, stateSaver = balanceSheetStateSaver) {
        mutableStateOf<BalanceRowSheetState?>(null)
    }
    var sheetState by sheetStateHolder
    // Not keyed by itemKey, so the value survives a key change and lets the reset effect tell that
    // another item is now shown.
    var appliedBalanceItemKey by rememberSaveable { mutableStateOf<String?>(null) }
    // Becomes true once a loading state has been seen for this item. The baseline is captured only
    // after that.
    var hasSeenInitialLoading by rememberSaveable(itemKey) { mutableStateOf(false) }
    // JSON fingerprint of the rows as first loaded; null until it has been captured.
    var rowsBaselineFingerprint by rememberSaveable(itemKey) { mutableStateOf<String?>(null) }
    // Set by deleting a row or by a successful row submit.
    val hasUserModifiedRowsHolder = rememberSaveable(itemKey) { mutableStateOf(false) }
    var hasUserModifiedRows by hasUserModifiedRowsHolder
    // Plain remember, not saveable. After recreation, the load effect may request the item's rows
    // once more if no baseline was restored.
    var hasRequestedInitialLoad by remember(itemKey) { mutableStateOf(false) }

    // Hiding the sheet also drops its state, so the next add or edit starts from a freshly built
    // sheet.
    fun closeRowSheet() {
        isRowSheetVisible = false
        sheetState = null
    }

    // Message shown after a successful save. Inventory and the three source items have their own
    // texts; all other items use the generic one.
    val saveSuccessMessage = when (itemKey) {
        BalanceItemKey.INVENTORY -> stringResource(TextKey.opening_inventory_saved)
        BalanceItemKey.BANK,
        BalanceItemKey.CASH,
        BalanceItemKey.PETTY_CASH -> stringResource(TextKey.source_balance_saved)

        else -> stringResource(TextKey.information_saved)
    }

    // Reset the per-item state when another balance item is shown.
    LaunchedEffect(itemKey) {
        // The stored key name makes the reset run only when the key really changed, not when the
        // screen is recreated with the same key and restored state.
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

    // Recomputed when the rows or columns change. It encodes each row's id, its values in column
    // order and its bank image names.
    val rowsFingerprint = remember(rows, operationConfig.columns) {
        rows.toBalanceRowsFingerprint(operationConfig.columns)
    }

    // Requests the item's rows when no baseline exists or the rows are not loaded, at most once
    // per composition through hasRequestedInitialLoad. The baseline is reset so that it is taken
    // again from the fresh rows.
    LaunchedEffect(itemKey, rowsBaselineFingerprint, operationUiState.isLoaded) {
        val hasRowsFromUiState = rowsBaselineFingerprint != null && operationUiState.isLoaded
        if (!hasRowsFromUiState && !hasRequestedInitialLoad) {
            rowsBaselineFingerprint = null
            hasRequestedInitialLoad = true
            viewModel.loadTransactionsFor(itemKey)
        }
    }
    // Records that a load started, so a Success already present before the request is not taken as
    // the baseline.
    LaunchedEffect(operationUiState.isLoading) {
        if (operationUiState.isLoading) hasSeenInitialLoading = true
    }
    // Takes the baseline from the first loaded rows after a load was seen. Later row changes leave
    // it as it is, so comparing fingerprints shows the edits made since loading.
    LaunchedEffect(itemKey, hasSeenInitialLoading, operationUiState.isLoaded, rowsFingerprint) {
        if (hasSeenInitialLoading && operationUiState.isLoaded && rowsBaselineFingerprint == null) {
            rowsBaselineFingerprint = rowsFingerprint
        }
    }
    // Saving needs editable rows, a captured baseline, loaded rows and no submit already running.
    val canSubmitBalances = canModifyRows &&
            rowsBaselineFingerprint != null &&
            operationUiState.isLoaded &&
            submitState !is State.Loading

    // Unsaved when a row was deleted or submitted, or when the current fingerprint differs from
    // the baseline. A read-only screen never reports changes.
    fun hasUnsavedRows(): Boolean = canModifyRows &&
            (hasUserModifiedRows || (rowsBaselineFingerprint != null && rowsBaselineFingerprint != rowsFingerprint))

    // The handler gets hasUnsavedRows as its check and onBackClick as its exit action.
    val unsavedChangesHandler = rememberUnsavedChangesHandler({ hasUnsavedRows() }, onBackClick)
    // The platform back handler is disabled while the unsaved-changes dialog or the row sheet is
    // showing, so it does not act while either is open.
    PlatformBackHandler(!unsavedChangesHandler.isDialogVisible && !isRowSheetVisible) {
        unsavedChangesHandler.handleBackNavigation()
    }

    submitState.Result()

    // The positional arguments set the layout; the two widths grow for items in
    // wideOperationContentKeys.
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
    // The labels are positional, so their order must match the declaration of BalanceFieldLabels.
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
    // Each document error fills value_required with the matching document label.
    val documentErrors = BalanceDocumentErrorTexts(
        stringResource(TextKey.value_required, documentLabels.number),
        stringResource(TextKey.value_required, documentLabels.branch),
        stringResource(TextKey.value_required, documentLabels.date),
        stringResource(TextKey.value_required, documentLabels.contactName),
        stringResource(TextKey.value_required, documentLabels.transferDate)
    )
    // Selection errors fill select_value with a label, while the amount, quantity and unit-price
    // errors fill value_required. The positional order must match BalanceFieldErrorTexts.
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
    // Used when both sides of an other-balance row are filled or both are empty, and when both
    // sides of a legal reserve row are filled.
    val debtorInvalidString = stringResource(TextKey.a_valid_debit_amount_required)

    // Local copy, so the visibility check and the sheet passed to the content read the same value.
    val currentSheet = sheetState
    // Shown only while it is visible and a sheet exists. Dismissing clears both through
    // closeRowSheet.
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

// Validates the fields of the open row sheet, reports errors to the sheet, gives a new row
// the next counter id (currentCounter - 1) and sends the finished item to the view model.
// Returns true when the item was submitted.
private fun handleRowSubmit(
    item: BalanceItemKey,
    sheet: BalanceRowSheetState,
    viewModel: OperationBalanceViewModel,
    currentCounter: Long,
    onCounterChanged: (Long) -> Unit,
    amountErrors: BalanceFieldErrorTexts,
    calendarType: CalendarType,
    docErrors: BalanceDocumentErrorTexts,
    otherDebtorBothFillErrorText: String,
): Boolean {
    // Each branch clears its errors first and then checks the fields in a fixed order, stopping at
    // the first failure, so only one error is shown at a time. Example: a cheque with no number
    // and a zero amount shows only the number error.
    return when (sheet) {
        is SourceBalanceRowSheetState -> {
            val selectedId = sheet.selectedId.value
            val amount = sheet.amount.value.text.textToDecimal()
            // The selection error names the kind of source the sheet is for.
            val errMsg = when (item) {
                BalanceItemKey.BANK -> amountErrors.selectBank
                BalanceItemKey.CASH -> amountErrors.selectCash
                else -> amountErrors.selectPettyCash
            }
            sheet.selectionError.value = ""
            sheet.amountError.value = ""
            when {
                selectedId == null -> {
                    sheet.selectionError.value = errMsg
                    false
                }

                // Zero and negative amounts are rejected.
                amount <= Decimal.ZERO -> {
                    sheet.amountError.value = amountErrors.enterAmount
                    false
                }

                else -> {
                    // An edit keeps its id. A new row takes currentCounter - 1 and stores it both
                    // in the sheet and in the counter, so with the counter at -2 the row gets -3.
                    // Because the sheet now holds that id, accepting the same sheet again updates
                    // the same row.
                    val newId = sheet.id.value ?: (currentCounter - 1L).also {
                        sheet.id.value = it
                        onCounterChanged(it)
                    }
                    // For the bank, cash and petty cash keys that use this sheet, the amount
                    // passes through unchanged.
                    val signedAmount = if (item == BalanceItemKey.CREDITORS) amount.reversed() else amount
                    viewModel.upsertBalanceItem(
                        item,
                        OperationBalanceItemResponse(
                            newId,
                            selectedId,
                            sheet.selectedName.value,
                            sheet.accountingCode.value,
                            signedAmount,
                        )
                    )
                    true
                }
            }
        }

        is ContactBalanceRowSheetState -> {
            val selectedId = sheet.selectedId.value
            val amount = sheet.amount.value.text.textToDecimal()
            sheet.selectionError.value = ""
            sheet.amountError.value = ""
            when {
                selectedId == null -> {
                    sheet.selectionError.value = amountErrors.selectPerson
                    false
                }

                amount <= Decimal.ZERO -> {
                    sheet.amountError.value = amountErrors.enterAmount
                    false
                }

                else -> {
                    val newId = sheet.id.value ?: (currentCounter - 1L).also {
                        sheet.id.value = it
                        onCounterChanged(it)
                    }
                    // Creditor amounts are stored reversed; createSheetStateFromItem and
                    // formatBalanceValue reverse them again for display.
                    val signedAmount = if (item == BalanceItemKey.CREDITORS) amount.reversed() else amount
                    viewModel.upsertBalanceItem(
                        item,
                        OperationBalanceItemResponse(
                            newId,
                            selectedId,
                            sheet.selectedName.value,
                            sheet.accountingCode.value,
                            signedAmount,
                        )
                    )
                    true
                }
            }
        }

        is ReceivableDocsBalanceRowSheetState -> {
            val isCollectingDocs = item == BalanceItemKey.COLLECTING_DOCUMENTS
            val contactId = sheet.contactId.value
            val number = sheet.number.value.text.trim()
            val sayyad = sheet.sayyadNumber.value.text.trim()
            val amount = sheet.amount.value.text.textToDecimal()
            val branch = sheet.branch.value.text.trim()
            // Dates are parsed back from their slash text in the current calendar. Text that does
            // not parse gives null and fails the date check.
            val dateRaw = sheet.date.value.text.toDateSlash(calendarType)
            val flowBankId = sheet.flowBankId.value
            // The transfer date is parsed for both items but is only checked and saved for cheques
            // in collection.
            val transferDateRaw = sheet.transferDate.value.text.toDateSlash(calendarType)
            val bankNameText = sheet.bankName.value.text.trim()
            val bankImage = sheet.bankImage.value

            sheet.contactNameError.value = ""
            sheet.numberError.value = ""
            sheet.amountError.value = ""
            sheet.bankError.value = ""
            sheet.branchError.value = ""
            sheet.dateError.value = ""
            sheet.flowBankError.value = ""
            sheet.transferDateError.value = ""

            when {
                contactId == null -> {
                    sheet.contactNameError.value = amountErrors.selectPayer
                    false
                }

                number.isBlank() -> {
                    sheet.numberError.value = docErrors.enterNumber
                    false
                }

                amount <= Decimal.ZERO -> {
                    sheet.amountError.value = amountErrors.enterAmount
                    false
                }

                // A bank needs both a name and an image, and in this form both are set by the bank
                // picker.
                bankNameText.isBlank() || bankImage == null -> {
                    sheet.bankError.value = amountErrors.selectBank
                    false
                }

                branch.isBlank() -> {
                    sheet.branchError.value = docErrors.enterBranch
                    false
                }

                dateRaw == null -> {
                    sheet.dateError.value = docErrors.enterDate
                    false
                }

                // These last two checks apply only to cheques in collection.
                isCollectingDocs && flowBankId == null -> {
                    sheet.flowBankError.value = amountErrors.selectBank
                    false
                }

                isCollectingDocs && transferDateRaw == null -> {
                    sheet.transferDateError.value = docErrors.enterTransferDate
                    false
                }

                else -> {
                    val newId = sheet.id.value ?: (currentCounter - 1L).also {
                        sheet.id.value = it
                        onCounterChanged(it)
                    }
                    // Saved with status REGULAR and no previous status, so
                    // toReceivableDocsBalanceRows marks the row as modifiable. Dates are stored at
                    // midnight, and the collection fields are emptied for receivable rows.
                    viewModel.upsertReceivableDocsItem(
                        item,
                        ReceivableDocumentsBalanceItemResponse(
                            id = newId,
                            number = number,
                            sayyadNumber = sayyad,
                            date = LocalDateTime(dateRaw.year, dateRaw.month, dateRaw.day, 0, 0, 0, 0),
                            amount = amount,
                            contactId = contactId,
                            contactName = sheet.contactName.value,
                            bankName = sheet.bankName.value.text,
                            branch = branch,
                            bankAccountImage = sheet.bankImage.value,
                            chequeStateType = ChequeStateType.REGULAR,
                            previousChequeStateType = null,
                            flowBankId = if (isCollectingDocs) flowBankId else null,
                            flowBankName = if (isCollectingDocs) sheet.flowBankName.value else "",
                            transferDate = if (isCollectingDocs && transferDateRaw != null)
                                LocalDateTime(transferDateRaw.year, transferDateRaw.month, transferDateRaw.day, 0, 0, 0, 0) else null,
                        )
                    )
                    true
                }
            }
        }

        is PayableDocsBalanceRowSheetState -> {
            val bankId = sheet.bankId.value
            // The payee is free text and must not be blank after trimming.
            val contactName = sheet.contactName.value.text.trim()
            val number = sheet.number.value.text.trim()
            val sayyad = sheet.sayyadNumber.value.text.trim()
            val amount = sheet.amount.value.text.textToDecimal()
            val dateRaw = sheet.date.value.text.toDateSlash(calendarType)
            sheet.bankError.value = ""
            sheet.contactNameError.value = ""
            sheet.numberError.value = ""
            sheet.amountError.value = ""
            sheet.dateError.value = ""
            when {
                bankId == null -> {
                    sheet.bankError.value = amountErrors.selectBank
                    false
                }

                contactName.isBlank() -> {
                    sheet.contactNameError.value = docErrors.enterContactName
                    false
                }

                number.isBlank() -> {
                    sheet.numberError.value = docErrors.enterNumber
                    false
                }

                amount <= Decimal.ZERO -> {
                    sheet.amountError.value = amountErrors.enterAmount
                    false
                }

                dateRaw == null -> {
                    sheet.dateError.value = docErrors.enterDate
                    false
                }

                else -> {
                    val newId = sheet.id.value ?: (currentCounter - 1L).also {
                        sheet.id.value = it
                        onCounterChanged(it)
                    }
                    // A missing bank accounting code is saved as 0. Both statuses are REGULAR, so
                    // the first-status rule keeps the row modifiable.
                    viewModel.upsertPayableDocsItem(
                        PayableDocumentsBalanceItemResponse(
                            id = newId,
                            number = number,
                            sayyadNumber = sayyad,
                            date = LocalDateTime(dateRaw.year, dateRaw.month, dateRaw.day, 0, 0, 0, 0),
                            amount = amount,
                            contactName = contactName,
                            bankId = bankId,
                            bankName = sheet.bankName.value,
                            bankAccountingCode = sheet.bankAccountingCode.value ?: 0L,
                            chequeStateType = ChequeStateType.REGULAR,
                            previousChequeStateType = ChequeStateType.REGULAR,
                        )
                    )
                    true
                }
            }
        }

        is InventoryBalanceRowSheetState -> {
            val productId = sheet.productId.value
            val quantity = sheet.quantity.value.text.textToDecimal()
            val unitPrice = sheet.unitPrice.value.text.textToDecimal()
            sheet.productError.value = ""
            sheet.quantityError.value = ""
            sheet.unitPriceError.value = ""
            when {
                productId == null -> {
                    sheet.productError.value = amountErrors.selectProduct
                    false
                }

                // Quantity and unit price must both be above zero.
                quantity <= Decimal.ZERO -> {
                    sheet.quantityError.value = amountErrors.enterQuantity
                    false
                }

                unitPrice <= Decimal.ZERO -> {
                    sheet.unitPriceError.value = amountErrors.enterUnitPrice
                    false
                }

                else -> {
                    val newId = sheet.id.value ?: (currentCounter - 1L).also {
                        sheet.id.value = it
                        onCounterChanged(it)
                    }
                    // The total is recomputed as quantity times unit price, so 3 × 2500 saves
                    // 7500.
                    viewModel.upsertInventoryItem(
                        InventoryBalanceItemResponse(
                            id = newId,
                            productId = sheet.productId.value,
                            productName = sheet.productName.value,
                            accountingCode = sheet.accountingCode.value,
                            unit = sheet.unit.value,
                            barcode = sheet.barcode.value,
                            code = sheet.code.value,
                            quantity = quantity,
                            unitPrice = unitPrice,
                            total = quantity * unitPrice,
                        )
                    )
                    true
                }
            }
        }

        is OtherBalanceRowSheetState -> {
            // Errors are cleared through the sheet's own clearErrors before the checks run.
            sheet.clearErrors()
            val accountId = sheet.accountId.value
            if (accountId == null) {
                sheet.accountError.value = amountErrors.selectAccount
                false
            } else {
                val dt = sheet.detailType.value
                val needsDt = requiresDetailSelection(dt)
                // Contacts and shareholders use contactId, the three source types use sourceId,
                // and products and services use productId. A type without a subsidiary counts as
                // filled.
                val hasDt = when (dt) {
                    DetailType.CONTACT -> sheet.contactId.value != null
                    DetailType.SHAREHOLDER -> sheet.contactId.value != null
                    DetailType.BANK, DetailType.CASH, DetailType.WALLET ->
                        sheet.sourceId.value != null

                    DetailType.PRODUCT -> sheet.productId.value != null
                    DetailType.SERVICE -> sheet.productId.value != null
                    else -> true
                }
                if (needsDt && !hasDt) {
                    // The message names the kind of subsidiary the account expects.
                    sheet.detailError.value = when (dt) {
                        DetailType.CONTACT -> amountErrors.selectPerson
                        DetailType.SHAREHOLDER -> amountErrors.selectShareholder
                        DetailType.BANK -> amountErrors.selectBank
                        DetailType.CASH -> amountErrors.selectCash
                        DetailType.WALLET -> amountErrors.selectWallet
                        DetailType.PRODUCT -> amountErrors.selectProduct
                        DetailType.SERVICE -> amountErrors.selectService
                        else -> amountErrors.selectDetail
                    }
                    return false
                }
                val debtor = sheet.debtor.value.text.textToDecimal()
                val creditor = sheet.creditor.value.text.textToDecimal()
                val debtorPositive = debtor > Decimal.ZERO
                val creditorPositive = creditor > Decimal.ZERO
                // Exactly one side must be above zero. Example: debit 100 and credit 0 passes,
                // while 0 and 0, or 100 and 50, fail. A negative side does not count as above
                // zero, so -5 and 0 also fails.
                if ((debtorPositive && creditorPositive) || (!debtorPositive && !creditorPositive)) {
                    sheet.debtorError.value = otherDebtorBothFillErrorText
                    false
                } else {
                    val newId = sheet.id.value ?: (currentCounter - 1L).also {
                        sheet.id.value = it
                        onCounterChanged(it)
                    }
                    // The saved detail name is the text shown in the form.
                    viewModel.upsertOtherBalanceItem(
                        item,
                        OtherBalanceItemResponse(
                            id = newId,
                            accountId = sheet.accountId.value,
                            accountName = sheet.accountName.value,
                            sourceId = sheet.sourceId.value,
                            productId = sheet.productId.value,
                            contactId = sheet.contactId.value,
                            detailName = sheet.detailName.value,
                            description = sheet.description.textField.value.text,
                            debtor = debtor,
                            creditor = creditor,
                        )
                    )
                    true
                }
            }
        }

        is LegalReserveRetainedEarningsBalanceRowSheetState -> {
            sheet.clearErrors()
            val debtor = sheet.debtor.value.text.textToDecimal()
            val creditor = sheet.creditor.value.text.textToDecimal()
            val debtorPositive = debtor > Decimal.ZERO
            val creditorPositive = creditor > Decimal.ZERO
            // Only rows with both sides above zero are refused here, so a row with both sides zero
            // is accepted.
            if (debtorPositive && creditorPositive) {
                sheet.debtorError.value = otherDebtorBothFillErrorText
                false
            } else {
                // Rows of this item are not created here, so a sheet without an id is refused and
                // the sheet stays open.
                val id = sheet.id.value ?: return false
                viewModel.upsertLegalReserveRetainedEarningsItem(
                    LegalReserveRetainedEarningsBalanceItemResponse(
                        id = id,
                        accountId = sheet.accountId,
                        accountName = sheet.accountName,
                        debtor = debtor,
                        creditor = creditor,
                    )
                )
                true
            }
        }
    }
}

// Joins the category and item titles, or returns the category title alone.
private fun buildTitle(categoryTitle: String, itemTitle: String, includeItem: Boolean = true): String =
    if (includeItem) "$categoryTitle - $itemTitle" else categoryTitle

@Composable
private fun OperationBalanceScreenContent(
    selectedItemKey: BalanceItemKey,
    viewModel: OperationBalanceViewModel,
    openingBalanceReadOnly: Boolean,
    mainNavController: NavHostController
) {
    OperationBalanceContent(
        itemKey = selectedItemKey,
        viewModel = viewModel,
        readOnly = openingBalanceReadOnly,
        onBackClick = { mainNavController.navigateUp() }
    )
}

/**
 * The save button in the app bar.
 */
@Composable
private fun OperationBalanceContentAppBarAction(
    operationUiState: BalanceOperationUiState,
    mySnackBar: StackedSnakbarHostState,
    onBackClick: () -> Unit,
    canSubmitBalances: Boolean,
    viewModel: OperationBalanceViewModel,
    itemKey: BalanceItemKey,
    saveSuccessMessage: String,
    submitState: ComposeState<com.garvatia.aino.data.model.State<Unit>>
) {
    // Does nothing unless saving is allowed. setBalances gets a callback that shows a short
    // success snackbar and then leaves through onBackClick. The spinner shows while a submit or a
    // load runs, and the button is hidden when saving is not allowed.
    AppBarButton(
        onClick = {
            if (!canSubmitBalances) return@AppBarButton
            viewModel.setBalances(itemKey) {
                mySnackBar.showSuccessSnackbar(
                    saveSuccessMessage,
                    duration = StackedSnackbarDuration.Short
                )
                onBackClick()
            }
        },
        icon = PhosphorIcons.Bold.Check,
        iconSize = 18.dp,
        isLoading = submitState.value is com.garvatia.aino.data.model.State.Loading ||
            operationUiState.isLoading,
        isVisible = canSubmitBalances
    )
}

@PreviewScreenSizes
@Preview
@Composable
private fun OperationBalancePreview() {
    AinoTheme {
    }
}

// Body of the transactions section: a search field and view-type tabs
// laid out for compact or wide windows, followed by the balance row table.
@Composable
private fun balanceTransactionsContentBody(
    horizontalPadding: Dp,
    searchTextField: FieldStates,
    itemKey: BalanceItemKey,
    visibleRows: List<BalanceRow>,
    columns: List<BalanceColumn>,
    listViewType: ListViewType,
    rowListState: LazyListState,
    rowTableState: LazyListState,
    isLoading: Boolean,
    error: Throwable?,
    enableRowActions: Boolean,
    onRetry: () -> Unit,
    onEditRowClick: (BalanceRow) -> Unit,
    onDeleteRowClick: (BalanceRow) -> Unit,
    onListViewTypeChange: (ListViewType) -> Unit,
    paddingValue: PaddingValues
) {
    // Fills the height with a 20 dp bottom gap, and its children are spaced 16 dp apart.
    Column(
        Modifier
            .fillMaxHeight()
            .padding(horizontal = horizontalPadding)
            .padding(bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        val isMdWidth = LocalWindowSize.current.width
            .isLessThanOrEqualTo(WindowType.MD)
        // Compact windows stack the search field above the tabs; wider ones put them in one row.
        if (isMdWidth) {
            // onSubmit reaches the field's clear action through the BalanceSearchField adapter, so
            // it empties the query.
            BalanceSearchField(
                modifier = Modifier.fillMaxWidth(),
                value = searchTextField.textField.value,
                focusRequester = searchTextField.focusRequester,
                error = searchTextField.error.value,
                onValueChange = { value ->
                    compactSearchValueChanged(searchTextField, value)
                },
                onSubmit = { value ->
                    compactSearchValueChangedAlt(searchTextField, value)
                }
            )
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                BalanceViewTypeTabs(
                    modifier = Modifier.width(120.dp),
                    currentType = listViewType,
                    onTypeSelected = onListViewTypeChange
                )
            }
        } else {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Takes spare width up to 500 dp without being forced to fill it, which leaves
                // room for the tabs.
                BalanceSearchField(
                    modifier = Modifier
                        .weight(1f, fill = false)
                        .widthIn(max = 500.dp),
                    value = searchTextField.textField.value,
                    focusRequester = searchTextField.focusRequester,
                    error = searchTextField.error.value,
                    onValueChange = { value ->
                        wideSearchValueChanged(searchTextField, value)
                    },
                    onSubmit = { value ->
                        wideSearchValueChangedAlt(searchTextField, value)
                    }
                )
                Spacer(Modifier.width(12.dp))
                BalanceViewTypeTabs(
                    modifier = Modifier.width(150.dp),
                    currentType = listViewType,
                    onTypeSelected = onListViewTypeChange
                )
            }
        }
        // Gets the filtered rows, while the unfiltered rows stay with the caller for the add
        // button.
        BalanceRowTableSection(
            itemKey = itemKey,
            visibleRows = visibleRows,
            columns = columns,
            listViewType = listViewType,
            rowListState = rowListState,
            rowTableState = rowTableState,
            isLoading = isLoading,
            error = error,
            enableRowActions = enableRowActions,
            onRetry = onRetry,
            onEditRowClick = onEditRowClick,
            onDeleteRowClick = onDeleteRowClick
        )
    }
}

// An index outside the available types falls back to the current type, so nothing is selected.
private fun selectViewTypeTab(
    availableTypes: List<ListViewType>,
    currentType: ListViewType,
    onTypeSelected: (ListViewType) -> Unit,
    index: Int
) {
    val newType = if (index in availableTypes.indices) availableTypes[index] else currentType
    // Choosing the tab that is already selected calls nothing.
    if (newType != currentType) {
        onTypeSelected(newType)
    }
}

private fun balanceRowKey(row: BalanceOperationRow): Any? = row.id

/**
 * The adapter maps showDivider to isLast, so only the last header cell gets the flag.
 */
@Composable
private fun RowScope.BalanceRowTableHeader(columns: List<BalanceOperationColumn>) {
    columns.forEachIndexed { index, column ->
        HeaderColumnContent(
            column = column,
            showDivider = index == columns.lastIndex
        )
    }
}

/**
 * Draws one row's cells. Action cells hold an edit icon and, when allowed, a delete icon; other
 * cells format the raw value, and the two bank columns also show the bank image.
 */
@Composable
private fun RowScope.BalanceRowTableCells(
    columns: List<BalanceOperationColumn>,
    enableActions: Boolean,
    row: BalanceOperationRow,
    index: Int,
    onEditRowClick: (Any?) -> Unit,
    showDeleteAction: Boolean,
    onDeleteRowClick: (Any?) -> Unit
) {
    columns.forEachIndexed { columnIndex, column ->
        if (column.isActions && enableActions) {
            RowColumnContent(
                column = column,
                showDivider = columnIndex == columns.lastIndex
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(2.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // A row whose canModify is false gets an empty actions cell.
                    if (row.canModify) {
                        IconButton(
                            onClick = { onEditRowClick(row.id) },
                            modifier = Modifier.pointerHoverIcon(PointerIcon.Hand),
                            content = {
                                Icon(
                                    imageVector = FeatherIcons.Edit,
                                    contentDescription = "ویرایش",
                                    tint = MaterialTheme.colorScheme.primary
                                )
                            }
                        )
                        if (showDeleteAction) {
                            IconButton(
                                onClick = { onDeleteRowClick(row.id) },
                                modifier = Modifier.pointerHoverIcon(PointerIcon.Hand),
                                content = {
                                    Icon(
                                        imageVector = FeatherIcons.Trash,
                                        contentDescription = "حذف",
                                        tint = MaterialTheme.colorScheme.error
                                    )
                                }
                            )
                        }
                    }
                }
            }
        } else {
            // A column missing from the row's values is drawn as an empty cell.
            val rawValue = row.values[column] ?: ""
            val formattedValue = formatBalanceValue(column, rawValue, index)
            if (column == ReceivableDocsBalanceColumn.Bank || column == CollectingDocsBalanceColumn.Bank) {
                RowColumnBankContent(
                    text = formattedValue,
                    drawableId = row.bankImages[column],
                    column = column,
                    showDivider = columnIndex == columns.lastIndex
                )
            } else {
                RowColumnTextContent(
                    text = formattedValue,
                    textAlign = textAlign(column),
                    column = column,
                    showDivider = columnIndex == columns.lastIndex
                )
            }
        }
    }
}

// Saves the open row sheet as a JSON snapshot; a blank or unreadable value restores no sheet.
private val balanceSheetStateSaver = formStringSaver<BalanceRowSheetState?>(
    { state ->
        state?.let { balanceOperationStateJson.encodeToString(it.toSnapshot()) }.orEmpty()
    },
    { encoded ->
        encoded.takeIf { it.isNotBlank() }?.let {
            // Text that fails to decode gives no sheet instead of breaking the restore.
            runCatching {
                balanceOperationStateJson.decodeFromString<BalanceSheetSnapshot>(it).toSheetState()
            }.getOrNull()
        }
    }
)

/**
 * Column values are joined with single spaces, and a column missing from values adds an empty
 * string. For example, columns [A, B] with only A = "Cash" give "Cash ".
 */
// A table row opens the edit sheet only when actions are enabled and the row can be modified.
@Composable
private fun BalanceRowTableRow(
    row: BalanceOperationRow,
    enableActions: Boolean,
    onEditRowClick: (Long) -> Unit,
    content: @Composable RowScope.() -> Unit
) {
    // Every row reacts to clicks, but a click opens the edit sheet only when actions are enabled
    // and the row may be modified.
    RowContent(
        clickable = true,
        onClick = {
            if (enableActions && row.canModify) {
                onEditRowClick(row.id)
            }
        },
        content = content
    )
}

/**
 * Sheet body with a check action in its app bar. The form is chosen by the sheet's type, as in
 * BalanceRowFormFields, and the sheet closes only when the submit succeeds.
 */
@Composable
private fun ColumnScope.BalanceRowFormSheetContent(
    title: String,
    itemKey: BalanceItemKey,
    sheet: BalanceRowSheetState,
    platform: Platform,
    onDismiss: () -> Unit,
    onSubmit: () -> Boolean
) {
    Spacer(Modifier.size(10.dp))
    AppBar(
        title = title,
        showBack = true,
        centerTitle = true,
        elevated = false,
        onBack = onDismiss,
        actions = {
            AppBarButton(
                onClick = {
                    // The sheet closes only after a successful submit.
                    if (onSubmit()) {
                        onDismiss()
                    }
                },
                icon = PhosphorIcons.Bold.Check,
                iconSize = 18.dp
            )
        }
    )
    Spacer(Modifier.size(16.dp))
    when (sheet) {
        is SourceBalanceRowSheetState -> SourceBalanceRowForm(itemKey, sheet, platform)
        is ContactBalanceRowSheetState -> ContactBalanceRowForm(itemKey, sheet, platform)
        is ReceivableDocsBalanceRowSheetState -> ReceivableDocsBalanceRowForm(itemKey, sheet, platform)
        is PayableDocsBalanceRowSheetState -> PayableDocsBalanceRowForm(sheet, platform)
        is InventoryBalanceRowSheetState -> InventoryBalanceRowForm(sheet, platform)
        is OtherBalanceRowSheetState -> OtherBalanceRowForm(itemKey, sheet, platform)
        is LegalReserveRetainedEarningsBalanceRowSheetState -> LegalReserveRetainedEarningsBalanceRowForm(sheet, platform)
    }
}

// The accounting name is shown when present, otherwise the plain name.
private fun SourceBalanceRowSheetState.selectSource(id: Long, name: String, accountingName: String, data: Any?) {
    val source = data as? SourceItemResponse
    selectedId.value = id
    selectedName.value = accountingName.ifBlank { name }
    accountingCode.value = source?.accountingCode
    selectionError.value = ""
}

private fun SourceBalanceRowSheetState.updateAmount(value: TextFieldValue) {
    amount.value = value
}

/**
 * Keeps the value's selection but empties its text.
 */
private fun SourceBalanceRowSheetState.clearAmount(value: TextFieldValue) {
    amount.value = value.copy(text = "")
}

// Writes a calculator result as money text and puts the cursor at its end.
private fun SourceBalanceRowSheetState.applyCalculatorResult(currencyHelper: CurrencyHelper, result: Decimal) {
    val text = currencyHelper.getMoneyText(result, false)
    amount.value = amount.value.copy(text = text, selection = TextRange(text.length))
}

// The accounting name is shown when present, otherwise the plain name.
private fun ContactBalanceRowSheetState.selectContact(id: Long, name: String, accountingName: String, data: Any?) {
    val contact = data as? ContactItemResponse
    selectedId.value = id
    selectedName.value = accountingName.ifBlank { name }
    accountingCode.value = contact?.accountingCode
    selectionError.value = ""
}

private fun ContactBalanceRowSheetState.updateAmount(value: TextFieldValue) {
    amount.value = value
}

// Input callbacks and small helpers used by the balance row forms
// (contact, receivable documents and payable documents) on the operation balance screen.

private fun onContactAmountCleared(sheet: ContactBalanceRowSheetState, it: TextFieldValue) {
    sheet.amount.value = it.copy("")
}

private fun onContactAmountCalculated(
    currencyHelper: CurrencyHelper,
    sheet: ContactBalanceRowSheetState,
    result: Decimal,
) {
    // Calculator results are written as money text without the grouping separator, with the caret
    // at the end.
    val simpleAmount = currencyHelper.getMoneyText(result, false)
    sheet.amount.value = sheet.amount.value.copy(
        text = simpleAmount,
        selection = TextRange(simpleAmount.length)
    )
}

private fun onReceivableContactSelected(
    sheet: ReceivableDocsBalanceRowSheetState,
    id: Long,
    name: String,
    accountingName: String,
    data: Any?,
    isNew: Boolean,
) {
    val d = data as? ContactItemResponse
    sheet.contactId.value = id
    // The shown name prefers the accounting name, then the contact's nickname, then the plain
    // name. Example: a blank accountingName and a ContactItemResponse nicknamed "North shop" show
    // "North shop".
    sheet.contactName.value = accountingName.ifBlank { d?.nickName ?: name }
    sheet.contactNameError.value = ""
}

private fun onReceivableNumberCleared(sheet: ReceivableDocsBalanceRowSheetState, it: TextFieldValue) {
    sheet.number.value = it.copy("")
    sheet.numberError.value = ""
}

private fun onReceivableNumberChanged(sheet: ReceivableDocsBalanceRowSheetState, value: TextFieldValue) {
    sheet.number.value = value
    sheet.numberError.value = ""
}

private fun onReceivableSayyadNumberCleared(sheet: ReceivableDocsBalanceRowSheetState, it: TextFieldValue) {
    sheet.sayyadNumber.value = it.copy("")
}

private fun onReceivableSayyadNumberChanged(
    sheet: ReceivableDocsBalanceRowSheetState,
    value: TextFieldValue,
) {
    sheet.sayyadNumber.value = value
}

private fun onReceivableAmountChanged(sheet: ReceivableDocsBalanceRowSheetState, value: TextFieldValue) {
    sheet.amount.value = value
}

private fun onReceivableAmountCleared(sheet: ReceivableDocsBalanceRowSheetState, it: TextFieldValue) {
    sheet.amount.value = it.copy("")
}

private fun onReceivableAmountCalculated(
    currencyHelper: CurrencyHelper,
    sheet: ReceivableDocsBalanceRowSheetState,
    result: Decimal,
) {
    val simpleAmount = currencyHelper.getMoneyText(result, false)
    sheet.amount.value = sheet.amount.value.copy(
        text = simpleAmount,
        selection = TextRange(simpleAmount.length)
    )
}

private fun onReceivableBankNameCleared(sheet: ReceivableDocsBalanceRowSheetState, it: TextFieldValue) {
    // Clearing the bank name also drops the image, so the bank check on submit fails until a bank
    // is picked again.
    sheet.bankName.value = it.copy("")
    sheet.bankImage.value = null
    sheet.bankError.value = ""
}

private fun onReceivableBankNameChanged(
    sheet: ReceivableDocsBalanceRowSheetState,
    value: TextFieldValue,
) {
    sheet.bankName.value = value
    sheet.bankError.value = ""
}

@Composable
private fun ReceivableBankIcon(sheet: ReceivableDocsBalanceRowSheetState) {
    if (sheet.bankImage.value != null) {
        // The non-null assertion relies on the null check just above, which reads the same state.
        val bankDetails = sheet.bankImage.value!!.getBankDetails()
        Icon(
            modifier = Modifier
                .size(35.dp)
                .background(color = bankDetails.backgroundColor, shape = CircleShape)
                .padding(5.dp),
            painter = bankDetails.image,
            contentDescription = null,
            tint = bankDetails.color
        )
    } else {
        Icon(
            modifier = Modifier
                .size(35.dp)
                .background(
                    color = MaterialTheme.colorScheme.surfaceContainer,
                    shape = CircleShape
                )
                .padding(5.dp),
            imageVector = PhosphorIcons.Duotone.Bank,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurface
        )
    }
}

private fun onReceivableBranchCleared(sheet: ReceivableDocsBalanceRowSheetState, it: TextFieldValue) {
    sheet.branch.value = it.copy("")
    sheet.branchError.value = ""
}

private fun onReceivableBranchChanged(sheet: ReceivableDocsBalanceRowSheetState, value: TextFieldValue) {
    sheet.branch.value = value
    sheet.branchError.value = ""
}

private fun onReceivableDateChanged(sheet: ReceivableDocsBalanceRowSheetState, value: TextFieldValue) {
    sheet.date.value = value
    sheet.dateError.value = ""
}

private fun onReceivableDateSelected(
    calendarType: CalendarType,
    sheet: ReceivableDocsBalanceRowSheetState,
    date: LocalDate,
) {
    val txt = date.toDateSlashString(calendarType)
    sheet.date.value = sheet.date.value.copy(text = txt, selection = TextRange(txt.length))
    sheet.dateError.value = ""
}

private fun onReceivableDatePicked(
    calendarType: CalendarType,
    sheet: ReceivableDocsBalanceRowSheetState,
    date: LocalDate,
) {
    val txt = date.toDateSlashString(calendarType)
    sheet.date.value = sheet.date.value.copy(text = txt, selection = TextRange(txt.length))
    sheet.dateError.value = ""
}

private fun onReceivableFlowBankSelected(
    sheet: ReceivableDocsBalanceRowSheetState,
    id: Long,
    name: String,
    accountingName: String,
    data: Any?,
    isNew: Boolean,
) {
    val d = data as? SourceItemResponse
    sheet.flowBankId.value = id
    sheet.flowBankName.value = accountingName.ifBlank { name }
    sheet.flowBankAccountingCode.value = d?.accountingCode
    sheet.flowBankError.value = ""
}

private fun onReceivableTransferDateChanged(
    sheet: ReceivableDocsBalanceRowSheetState,
    value: TextFieldValue,
) {
    sheet.transferDate.value = value
    sheet.transferDateError.value = ""
}

private fun onReceivableTransferDateSelected(
    calendarType: CalendarType,
    sheet: ReceivableDocsBalanceRowSheetState,
    date: LocalDate,
) {
    val txt = date.toDateSlashString(calendarType)
    sheet.transferDate.value =
        sheet.transferDate.value.copy(text = txt, selection = TextRange(txt.length))
    sheet.transferDateError.value = ""
}

private fun onReceivableTransferDatePicked(
    calendarType: CalendarType,
    sheet: ReceivableDocsBalanceRowSheetState,
    date: LocalDate,
) {
    val txt = date.toDateSlashString(calendarType)
    sheet.transferDate.value =
        sheet.transferDate.value.copy(text = txt, selection = TextRange(txt.length))
    sheet.transferDateError.value = ""
}

private fun onReceivableBankPicked(
    sheet: ReceivableDocsBalanceRowSheetState,
    showBankDialog: MutableState<Boolean>,
    bank: BankName,
    bankDetails: BankDetails,
) {
    sheet.bankImage.value = bank
    // The name is set without a selection range, so the caret sits at the start of the text.
    sheet.bankName.value = TextFieldValue(bankDetails.name)
    sheet.bankError.value = ""
    showBankDialog.value = false
}

private fun onPayableBankSelected(
    sheet: PayableDocsBalanceRowSheetState,
    id: Long,
    name: String,
    accountingName: String,
    data: Any?,
    isNew: Boolean,
) {
    val d = data as? SourceItemResponse
    sheet.bankId.value = id
    // Prefers the accounting name and falls back to the plain name.
    sheet.bankName.value = accountingName.ifBlank { name }
    sheet.bankAccountingCode.value = d?.accountingCode
    sheet.bankError.value = ""
}

private fun onPayableContactNameCleared(sheet: PayableDocsBalanceRowSheetState, it: TextFieldValue) {
    sheet.contactName.value = it.copy("")
    sheet.contactNameError.value = ""
}

private fun onPayableContactNameChanged(sheet: PayableDocsBalanceRowSheetState, value: TextFieldValue) {
    sheet.contactName.value = value
    sheet.contactNameError.value = ""
}

private fun onPayableNumberCleared(sheet: PayableDocsBalanceRowSheetState, it: TextFieldValue) {
    sheet.number.value = it.copy("")
    sheet.numberError.value = ""
}

private fun onPayableNumberChanged(sheet: PayableDocsBalanceRowSheetState, value: TextFieldValue) {
    sheet.number.value = value
    sheet.numberError.value = ""
}

private fun onPayableSayyadNumberCleared(sheet: PayableDocsBalanceRowSheetState, it: TextFieldValue) {
    sheet.sayyadNumber.value = it.copy("")
}

private fun onPayableSayyadNumberChanged(
    sheet: PayableDocsBalanceRowSheetState,
    value: TextFieldValue,
) {
    sheet.sayyadNumber.value = value
}

private fun onPayableAmountChanged(sheet: PayableDocsBalanceRowSheetState, value: TextFieldValue) {
    sheet.amount.value = value
}

private fun onPayableAmountCleared(sheet: PayableDocsBalanceRowSheetState, it: TextFieldValue) {
    sheet.amount.value = it.copy("")
}

private fun onPayableAmountCalculated(
    currencyHelper: CurrencyHelper,
    sheet: PayableDocsBalanceRowSheetState,
    result: Decimal,
) {
    val simpleAmount = currencyHelper.getMoneyText(result, false)
    sheet.amount.value = sheet.amount.value.copy(
        text = simpleAmount,
        selection = TextRange(simpleAmount.length)
    )
}

// Creditor money field of the other-balance row sheet.
@Composable
private fun OtherBalanceCreditorField(
    sheet: OtherBalanceRowSheetState,
    platform: Platform,
    currencyHelper: CurrencyHelper,
    modifier: Modifier,
) {
    // The adapter also calls onDefaultClick when the text becomes empty, which writes an empty
    // copy of the same value back.
    MoneyTextField(
        value = sheet.creditor.value,
        onValueChange = { value -> sheet.creditor.value = value },
        modifier = modifier,
        label = stringResource(TextKey.credit),
        platform = platform,
        errorMessage = sheet.creditorError.value,
        onDefaultClick = { value -> sheet.creditor.value = value.copy(text = "") },
        onSettleClick = { result ->
            val textValue = currencyHelper.getMoneyText(result, false)
            sheet.creditor.value = sheet.creditor.value.copy(
                text = textValue, selection = TextRange(textValue.length),
            )
        },
    )
}

private fun LegalReserveRetainedEarningsBalanceRowSheetState.onLegalDebtorChange(value: TextFieldValue) {
    debtor.value = value
}

private fun LegalReserveRetainedEarningsBalanceRowSheetState.clearLegalDebtor(it: TextFieldValue) {
    val empty = it.copy(text = "")
    debtor.value = empty
}

// Debtor money field of the legal-reserve retained-earnings row sheet.
@Composable
private fun LegalReserveDebtorField(
    sheet: LegalReserveRetainedEarningsBalanceRowSheetState,
    platform: Platform,
    currencyHelper: CurrencyHelper,
    modifier: Modifier,
) {
    // As with the credit field, an emptied text is written again as empty through
    // clearLegalDebtor.
    MoneyTextField(
        value = sheet.debtor.value,
        onValueChange = { value -> sheet.onLegalDebtorChange(value) },
        modifier = modifier,
        label = stringResource(TextKey.debit),
        platform = platform,
        errorMessage = sheet.debtorError.value,
        onDefaultClick = { value -> sheet.clearLegalDebtor(value) },
        onSettleClick = { result ->
            val textValue = currencyHelper.getMoneyText(result, false)
            sheet.debtor.value = sheet.debtor.value.copy(
                text = textValue, selection = TextRange(textValue.length),
            )
        },
    )
}

@Composable
private fun legalReserveCreditorField(
    sheet: LegalReserveRetainedEarningsBalanceRowSheetState,
    platform: Platform,
    currencyHelper: CurrencyHelper,
    modifier: Modifier
) {
    // onClear is the adapter's default for onDefaultClick, so an emptied credit text is written
    // once more as empty.
    MoneyTextField(
        modifier = modifier,
        label = stringResource(TextKey.credit),
        value = sheet.creditor.value,
        errorMessage = sheet.creditorError.value,
        onValueChange = { sheet.creditor.value = it },
        onClear = { sheet.creditor.value = it.copy(text = "") },
        platform = platform,
        onPriceSet = { price ->
            val moneyText = currencyHelper.getMoneyText(
                price = price,
                withGroupingSeparator = false
            )
            sheet.creditor.value = sheet.creditor.value.copy(
                text = moneyText,
                selection = TextRange(moneyText.length)
            )
        }
    )
}

// The detail name prefers the picked item's accounting name and falls back to its plain name.
private fun selectOtherBalanceProduct(
    sheet: OtherBalanceRowSheetState,
    id: Long,
    name: String,
    accountingName: String
) {
    sheet.productId.value = id
    sheet.detailName.value = accountingName.ifBlank { name }
    sheet.detailError.value = ""
}

private fun selectOtherBalanceContact(
    sheet: OtherBalanceRowSheetState,
    id: Long,
    name: String,
    accountingName: String
) {
    sheet.contactId.value = id
    sheet.detailName.value = accountingName.ifBlank { name }
    sheet.detailError.value = ""
}

private fun selectOtherBalanceSource(
    sheet: OtherBalanceRowSheetState,
    id: Long,
    name: String,
    accountingName: String
) {
    sheet.sourceId.value = id
    sheet.detailName.value = accountingName.ifBlank { name }
    sheet.detailError.value = ""
}

/**
 * Returns the loaded rows for the five keys backed by OperationBalanceDataResponse. A state that
 * is not Success, and any other key, gives an empty list.
 */
private fun OperationBalanceViewModel.operationBalanceItems(
    itemKey: BalanceItemKey,
): List<OperationBalanceItemResponse> {
    return when (itemKey) {
        BalanceItemKey.BANK ->
            (bankTransactionsState.value as? State.Success<OperationBalanceDataResponse>)?.data?.list ?: emptyList()
        BalanceItemKey.CASH ->
            (cashTransactionsState.value as? State.Success<OperationBalanceDataResponse>)?.data?.list ?: emptyList()
        BalanceItemKey.PETTY_CASH ->
            (pettyCashTransactionsState.value as? State.Success<OperationBalanceDataResponse>)?.data?.list ?: emptyList()
        BalanceItemKey.DEBTORS ->
            (debtorsTransactionsState.value as? State.Success<OperationBalanceDataResponse>)?.data?.list ?: emptyList()
        BalanceItemKey.CREDITORS ->
            (creditorsTransactionsState.value as? State.Success<OperationBalanceDataResponse>)?.data?.list ?: emptyList()
        else -> emptyList()
    }
}

/**
 * Empty unless the inventory state is a Success with a list.
 */
private fun OperationBalanceViewModel.inventoryItems(): List<InventoryBalanceItemResponse> {
    return (inventoryTransactionsState.value as? State.Success<InventoryBalanceDataResponse>)?.data?.list ?: emptyList()
}

/**
 * Same rule for the three other-balance states.
 */
private fun OperationBalanceViewModel.otherBalanceItems(
    itemKey: BalanceItemKey,
): List<OtherBalanceItemResponse> {
    return when (itemKey) {
        BalanceItemKey.OTHER_ASSETS ->
            (otherAssetsTransactionsState.value as? State.Success<OtherBalanceDataResponse>)?.data?.list ?: emptyList()
        BalanceItemKey.OTHER_LIABILITIES ->
            (otherLiabilitiesTransactionsState.value as? State.Success<OtherBalanceDataResponse>)?.data?.list ?: emptyList()
        BalanceItemKey.OTHER_EQUITY ->
            (otherEquityTransactionsState.value as? State.Success<OtherBalanceDataResponse>)?.data?.list ?: emptyList()
        else -> emptyList()
    }
}

/**
 * Starts the load for the item's own state; the when covers every key.
 */
private fun OperationBalanceViewModel.loadTransactionsFor(itemKey: BalanceItemKey) {
    when (itemKey) {
        BalanceItemKey.INVENTORY -> loadInventoryTransactions()
        BalanceItemKey.BANK -> loadBankTransactions()
        BalanceItemKey.CASH -> loadCashTransactions()
        BalanceItemKey.PETTY_CASH -> loadPettyCashTransactions()
        BalanceItemKey.DEBTORS -> loadDebtorsTransactions()
        BalanceItemKey.CREDITORS -> loadCreditorsTransactions()
        BalanceItemKey.OTHER_ASSETS -> loadOtherAssetsTransactions()
        BalanceItemKey.OTHER_LIABILITIES -> loadOtherLiabilitiesTransactions()
        BalanceItemKey.OTHER_EQUITY -> loadOtherEquityTransactions()
        BalanceItemKey.DOCUMENTS_RECEIVABLE -> loadReceivableDocumentsTransactions()
        BalanceItemKey.COLLECTING_DOCUMENTS -> loadCollectingDocumentsTransactions()
        BalanceItemKey.PAYABLE_DOCUMENTS -> loadPayableDocumentsTransactions()
        BalanceItemKey.CAPITAL -> loadCapitalTransactions()
        BalanceItemKey.LEGAL_RESERVE_RETAINED_EARNINGS -> loadLegalReserveRetainedEarningsTransactions()
    }
}

/**
 * With no else branch, the compiler forces a branch for each new key.
 */
private fun OperationBalanceViewModel.operationUiStateFor(itemKey: BalanceItemKey): BalanceOperationUiState {
    return when (itemKey) {
        BalanceItemKey.INVENTORY ->
            inventoryTransactionsState.value.toOperationUiState { inventoryOperationRows(it) }
        BalanceItemKey.BANK ->
            bankTransactionsState.value.toOperationUiState { bankOperationRows(it) }
        BalanceItemKey.CASH ->
            cashTransactionsState.value.toOperationUiState { cashOperationRows(it) }
        BalanceItemKey.PETTY_CASH ->
            pettyCashTransactionsState.value.toOperationUiState { pettyCashOperationRows(it) }
        BalanceItemKey.DEBTORS ->
            debtorsTransactionsState.value.toOperationUiState { debtorsOperationRows(it) }
        BalanceItemKey.CREDITORS ->
            creditorsTransactionsState.value.toOperationUiState { creditorsOperationRows(it) }
        BalanceItemKey.OTHER_ASSETS ->
            otherAssetsTransactionsState.value.toOperationUiState { otherAssetsOperationRows(it) }
        BalanceItemKey.OTHER_LIABILITIES ->
            otherLiabilitiesTransactionsState.value.toOperationUiState { otherLiabilitiesOperationRows(it) }
        BalanceItemKey.OTHER_EQUITY ->
            otherEquityTransactionsState.value.toOperationUiState { otherEquityOperationRows(it) }
        BalanceItemKey.DOCUMENTS_RECEIVABLE ->
            receivableDocsTransactionsState.value.toOperationUiState { receivableDocsOperationRows(it) }
        BalanceItemKey.COLLECTING_DOCUMENTS ->
            collectingDocsTransactionsState.value.toOperationUiState { collectingDocsOperationRows(it) }
        BalanceItemKey.PAYABLE_DOCUMENTS ->
            payableDocsTransactionsState.value.toOperationUiState { payableDocsOperationRows(it) }
        BalanceItemKey.CAPITAL ->
            capitalTransactionsState.value.toOperationUiState { capitalOperationRows(it) }
        BalanceItemKey.LEGAL_RESERVE_RETAINED_EARNINGS ->
            legalReserveRetainedEarningsTransactionsState.value.toOperationUiState { legalReserveOperationRows(it) }
    }
}

// Maps a loading state to the list screen's UI state, building rows only on success.
private fun <T> State<out T>.toOperationUiState(
    rows: (T) -> List<BalanceOperationRow>,
): BalanceOperationUiState {
    // Rows are built only on Success. A Success with null data gives no rows through the invoke
    // operator below.
    return when (this) {
        is State.Success -> BalanceOperationUiState(rows = rows(data), success = true)
        // Loading, Error and Empty all give no rows and leave isLoaded false.
        State.Loading -> BalanceOperationUiState(isLoading = true)
        is State.Error -> BalanceOperationUiState(error = error)
        State.Empty -> BalanceOperationUiState()
    }
}

/**
 * Table area of the screen: a search field, view-type tabs, the row table and the add button.
 */
@Composable
private fun BalanceTransactionsContent(
    itemKey: BalanceItemKey,
    rows: List<BalanceOperationRow>,
    columns: List<BalanceOperationColumn>,
    listViewType: ListViewType,
    isLoading: Boolean,
    error: Throwable?,
    enableRowActions: Boolean,
    enableCreateAction: Boolean,
    onRetry: () -> Unit,
    onListViewTypeChange: (ListViewType) -> Unit,
    onAddRowClick: () -> Unit,
    onEditRowClick: (Long) -> Unit,
    onDeleteRowClick: (Long) -> Unit,
    horizontalPadding: Dp = 20.dp
) {
    // Separate scroll states for the list view and the table view, so the add button can follow
    // whichever one is shown.
    val rowListState = rememberLazyListState()
    val rowTableState = rememberLazyListState()
    val searchTextField = rememberTextField()
    val searchQuery = searchTextField.textField.value.text
    // The rows are filtered again only when the item, the rows or the query change.
    val visibleRows = remember(itemKey, rows, searchQuery) {
        rows.filterByBalanceSearch(itemKey, searchQuery)
    }

    // Clear the search whenever another balance item is shown.
    LaunchedEffect(itemKey) {
        searchTextField.textField.value = TextFieldValue("")
    }

    // The add button sits in the scaffold's floating-action slot.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        containerColor = Color.Transparent,
        floatingActionButton = {
            balanceTransactionsContentFab(
                enableCreateAction = enableCreateAction,
                isLoading = isLoading,
                error = error,
                listViewType = listViewType,
                rowListState = rowListState,
                rowTableState = rowTableState,
                rows = rows,
                onAddRowClick = onAddRowClick
            )
        }
    ) { scaffoldPadding ->
        balanceTransactionsContentBody(
            horizontalPadding = horizontalPadding,
            searchTextField = searchTextField,
            itemKey = itemKey,
            visibleRows = visibleRows,
            columns = columns,
            listViewType = listViewType,
            rowListState = rowListState,
            rowTableState = rowTableState,
            isLoading = isLoading,
            error = error,
            enableRowActions = enableRowActions,
            onRetry = onRetry,
            onEditRowClick = onEditRowClick,
            onDeleteRowClick = onDeleteRowClick,
            onListViewTypeChange = onListViewTypeChange,
            paddingValues = scaffoldPadding
        )
    }
}

@Composable
private fun BalanceSearchField(
    modifier: Modifier = Modifier,
    inputValue: TextFieldValue,
    focusRequester: FocusRequester,
    errorMessage: String?,
    onValueChanged: (TextFieldValue) -> Unit,
    onClearInput: (TextFieldValue) -> Unit
) {
    // At least 55 dp high, rounded by 16 dp and limited to 50 characters. The placeholder is the
    // localized search text.
    CustomTextField(
        modifier = modifier,
        modifierTextField = Modifier.heightIn(min = 55.dp),
        textFieldShape = RoundedCornerShape(16.dp),
        textFieldContainerColor = MaterialTheme.colorScheme.surfaceContainerLowest,
        leadingIcon = PhosphorIcons.Duotone.MagnifyingGlass,
        hasFocus = true,
        input = inputValue,
        placeholder = TextKey.search.stringResource(),
        maxLength = 50,
        focusRequester = focusRequester,
        errorMessage = errorMessage,
        onClearInput = onClearInput,
        onValueChanged = onValueChanged
    )
}

@Composable
private fun BalanceViewTypeTabs(
    modifier: Modifier = Modifier,
    currentType: ListViewType,
    availableTypes: List<ListViewType> = listOf(ListViewType.TABLE, ListViewType.TABLE_VERTICAL),
    onTypeSelected: (ListViewType) -> Unit,
) {
    // A type outside availableTypes selects the first tab. Example: currentType TABLE_VERTICAL
    // gives index 1 with the default list.
    val selectedIndex = remember(currentType, availableTypes) {
        availableTypes.indexOf(currentType).takeIf { it >= 0 } ?: 0
    }
    // TABLE_VERTICAL shows the rows icon, and every other type shows the table icon.
    val tabItems = availableTypes.map { viewType ->
        when (viewType) {
            ListViewType.TABLE_VERTICAL -> TabItem(icon = PhosphorIcons.Regular.Rows)
            else -> TabItem(icon = PhosphorIcons.Regular.Table)
        }
    }.toMutableList()
    // Indexes outside the list, and the tab already selected, are ignored.
    val onTabClick = remember(availableTypes, currentType, onTypeSelected) {
        { index: Int ->
            val nextType = availableTypes.getOrNull(index)
            if (nextType != null && nextType != currentType) {
                onTypeSelected(nextType)
            }
        }
    }
    MyTab(
        modifier = modifier,
        selectedIndex = selectedIndex,
        tabItems = tabItems,
        tabHeight = 30.dp,
        shouldIgnoreOrientation = true,
        contentArrangement = TabContentArrangement.Column,
        onTabClick = onTabClick,
    )
}

@Composable
private fun BalanceRowTableSection(
    itemKey: BalanceItemKey,
    rows: List<BalanceOperationRow>,
    columns: List<BalanceOperationColumn>,
    listViewType: ListViewType,
    listLazyListState: LazyListState,
    tableLazyListState: LazyListState,
    isLoading: Boolean,
    error: Throwable?,
    enableActions: Boolean,
    onRetry: () -> Unit,
    onEditRowClick: (Long) -> Unit,
    onDeleteRowClick: (Long) -> Unit,
) {
    // Wraps the in-memory rows as paging items, together with the loading flag and the error.
    val pagingItems = rememberBalanceRowPagingItems(
        rows = rows,
        isLoading = isLoading,
        error = error,
    )
    // Delete is offered only when actions are on and the item's rows are not generated ones.
    val canDeleteRows = enableActions && itemKey !in generatedOperationRowKeys

    // Rows are keyed by id. Refresh and retry both reload the item.
    Table(
        horizontalPadding = 0.dp,
        listLazyListState = listLazyListState,
        tableLazyListState = tableLazyListState,
        items = pagingItems,
        itemKey = { it.id },
        columns = columns.toMutableList(),
        listViewType = listViewType,
        onRefresh = onRetry,
        onRetry = onRetry,
        headerContent = { BalanceRowTableHeader(columns) },
        itemContent = { index, rowData ->
            BalanceRowContent(
                isAnyVisible = true,
                index = index,
                item = rowData,
                columns = columns,
                shouldShowOperationMenu = enableActions,
                onEditRowClick = onEditRowClick,
                shouldShowDeleteRow = canDeleteRows,
                onDeleteRowClick = onDeleteRowClick,
            )
        },
        emptyMessage = stringResource(TextKey.no_transaction_recorded),
        isReorderEnabled = false,
    )
}

/**
 * Encodes the rows as JSON with balanceOperationStateJson. Each row contributes its id, its values
 * in column order (missing ones as "") and its bank image names, so any change in a value, an
 * image, the row order or the row count changes the string.
 */
private fun List<BalanceOperationRow>.toBalanceRowsFingerprint(
    columns: List<BalanceOperationColumn>,
): String {
    return BalanceRowsBaseline(
        rows = map { row ->
            BalanceRowBaseline(
                id = row.id,
                values = columns.map { row.values[it].orEmpty() },
                bankImages = columns.map { row.bankImages[it]?.name.orEmpty() },
            )
        }
    ).let { baseline ->
        balanceOperationStateJson.encodeToString(
            BalanceRowsBaseline.serializer(),
            baseline,
        )
    }
}

private fun List<BalanceOperationRow>.filterByBalanceSearch(
    itemKey: BalanceItemKey,
    query: String,
): List<BalanceOperationRow> {
    // Example: the query " Bank  main" becomes "bank  main", giving the tokens bank and main. A
    // row whose search text contains both is kept, in any order. A blank query keeps every row.
    val normalizedQuery = query.toBalanceSearchText()
    val tokens = normalizedQuery.splitToBalanceSearchTokens()
    if (tokens.isEmpty()) return this

    return filter { row ->
        val searchableText = row.searchableNameFor(itemKey).toBalanceSearchText()
        // Each token must appear somewhere in the row text as a substring.
        tokens.all(searchableText::contains)
    }
}

private fun BalanceOperationRow.searchableNameFor(
    itemKey: BalanceItemKey,
): String {
    // A row's own search name is used first; the column values are joined only when it is blank.
    if (searchName.isNotBlank()) {
        return searchName
    }
    return itemKey.searchNameColumns().joinToString(separator = " ") { column ->
        searchableNameForColumn(row = this, column = column)
    }
}

/**
 * Columns used for search when a row has no search name. The when covers every key.
 */
private fun BalanceItemKey.searchNameColumns(): List<BalanceOperationColumn> {
    return when (this) {
        BalanceItemKey.INVENTORY -> listOf(InventoryBalanceColumn.Product)
        BalanceItemKey.BANK -> listOf(BankBalanceColumn.Bank)
        BalanceItemKey.CASH -> listOf(CashBalanceColumn.Cash)
        BalanceItemKey.PETTY_CASH -> listOf(PettyCashBalanceColumn.PettyCash)
        BalanceItemKey.DEBTORS -> listOf(DebtorsBalanceColumn.Person)
        BalanceItemKey.CREDITORS -> listOf(CreditorsBalanceColumn.Person)
        BalanceItemKey.OTHER_ASSETS -> listOf(
            OtherAssetsBalanceColumn.Account,
            OtherAssetsBalanceColumn.Detail
        )
        BalanceItemKey.OTHER_LIABILITIES -> listOf(
            OtherLiabilitiesBalanceColumn.Account,
            OtherLiabilitiesBalanceColumn.Detail
        )
        BalanceItemKey.OTHER_EQUITY -> listOf(
            OtherEquityBalanceColumn.Account,
            OtherEquityBalanceColumn.Detail
        )
        BalanceItemKey.DOCUMENTS_RECEIVABLE -> listOf(ReceivableDocsBalanceColumn.Payer)
        BalanceItemKey.COLLECTING_DOCUMENTS -> listOf(
            CollectingDocsBalanceColumn.Payer,
            CollectingDocsBalanceColumn.FlowBank
        )
        BalanceItemKey.PAYABLE_DOCUMENTS -> listOf(
            PayableDocsBalanceColumn.Payee,
            PayableDocsBalanceColumn.Bank
        )
        BalanceItemKey.CAPITAL -> listOf(CapitalBalanceColumn.Shareholder)
        BalanceItemKey.LEGAL_RESERVE_RETAINED_EARNINGS -> listOf(
            LegalReserveRetainedEarningsBalanceColumn.Account
        )
    }
}

// Maps Arabic kaf/yeh to their Persian forms and turns zero-width and direction marks into spaces.
private fun String.toBalanceSearchText(): String {
    // The query and the row text both pass through here, so a word typed with either form of those
    // letters matches the other. The text is trimmed and lowercased first.
    return trim()
        .lowercase()
        .map { char ->
            when (char) {
                '\u064A' -> '\u06CC'
                '\u0643' -> '\u06A9'
                '\u200C', '\u200F', '\u200E' -> ' '
                else -> char
            }
        }
        .joinToString(separator = "")
}

private fun String.splitToBalanceSearchTokens(): List<String> {
    // Blank pieces from repeated whitespace are dropped, so "a  b" gives two tokens.
    return split(' ', '\t', '\n', '\r')
        .filter { it.isNotBlank() }
}

/**
 * Stores the text, the selection and the field's error and mask in one snapshot.
 */
private fun TextFieldValue.toBalanceSnapshot(
    error: String = "",
    mask: String = "",
): BalanceTextSnapshot {
    return BalanceTextSnapshot(
        text = text,
        selectionStart = selection.start,
        selectionEnd = selection.end,
        error = error,
        mask = mask,
    )
}

/**
 * A null snapshot gives an empty value. Selection bounds are clamped to the text length, so a
 * saved range 3..9 on the text "12" comes back as 2..2.
 */
private fun BalanceTextSnapshot?.toTextFieldValue(): TextFieldValue {
    val snapshot = this ?: BalanceTextSnapshot()
    val safeSelectionStart = snapshot.selectionStart.coerceIn(0, snapshot.text.length)
    val safeSelectionEnd = snapshot.selectionEnd.coerceIn(0, snapshot.text.length)
    return TextFieldValue(
        text = snapshot.text,
        selection = TextRange(
            start = safeSelectionStart,
            end = safeSelectionEnd,
        ),
    )
}

private fun FieldStates.toBalanceSnapshot(): BalanceTextSnapshot {
    return textField.value.toBalanceSnapshot(
        error = error.value,
        mask = mask.value,
    )
}

/**
 * The focus requester is not saved; a new one is created on restore.
 */
private fun BalanceTextSnapshot?.toFieldStates(): FieldStates {
    val snapshot = this ?: BalanceTextSnapshot()
    return FieldStates(
        textField = mutableStateOf(snapshot.toTextFieldValue()),
        error = mutableStateOf(snapshot.error),
        mask = mutableStateOf(snapshot.mask),
        focusRequester = FocusRequester(),
    )
}

/**
 * Icon, label and dropdown type for a restored source sheet. Any type other than CASH or WALLET
 * gets the bank set.
 */
private fun sourceSheetVisuals(
    type: DropdownSourceType,
): Triple<ImageVector, TextKey, DropdownSourceType> = when (type) {
    DropdownSourceType.CASH -> Triple(
        PhosphorIcons.Duotone.Vault,
        TextKey.cashbox,
        DropdownSourceType.CASH
    )

    DropdownSourceType.WALLET -> Triple(
        PhosphorIcons.Duotone.Wallet,
        TextKey.petty_cash,
        DropdownSourceType.WALLET
    )

    else -> Triple(
        PhosphorIcons.Duotone.Bank,
        TextKey.bank,
        DropdownSourceType.BANK
    )
}

/**
 * Flattens any row sheet state into one BalanceSheetSnapshot. Only the fields that subtype has are
 * filled; the rest keep the snapshot's defaults. Each value is paired with its error, so
 * validation messages are recorded along with the input. Inventory fills accountingCode with
 * its own, and some fields are stored only as text or as a name: bankName and
 * contactName keep just .text, and bankImage keeps its name, or null when no image is set.
 */
private fun BalanceRowSheetState.toSnapshot(): BalanceSheetSnapshot {
    // The kind string written here is the value toSheetState switches on. If one side is changed
    // without the other, saved sheets restore as null.
    return when (this) {
        is SourceBalanceRowSheetState -> BalanceSheetSnapshot(
            kind = "source",
            id = id.value,
            dropdownSourceType = dropdownSourceType.name,
            selectedId = selectedId.value,
            selectedName = selectedName.value,
            accountingCode = accountingCode.value,
            selectionError = selectionError.value,
            amount = amount.value.toBalanceSnapshot(amountError.value),
        )

        is ContactBalanceRowSheetState -> BalanceSheetSnapshot(
            kind = "contact",
            id = id.value,
            contactType = contactType.name,
            selectedId = selectedId.value,
            selectedName = selectedName.value,
            accountingCode = accountingCode.value,
            selectionError = selectionError.value,
            amount = amount.value.toBalanceSnapshot(amountError.value),
        )

        is ReceivableDocsBalanceRowSheetState -> BalanceSheetSnapshot(
            kind = "receivable",
            id = id.value,
            contactId = contactId.value,
            contactName = contactName.value,
            contactNameError = contactNameError.value,
            number = number.value.toBalanceSnapshot(numberError.value),
            sayyadNumber = sayyadNumber.value.toBalanceSnapshot(),
            amount = amount.value.toBalanceSnapshot(amountError.value),
            bankName = bankName.value.text,
            bankImage = bankImage.value?.name,
            bankError = bankError.value,
            branch = branch.value.toBalanceSnapshot(branchError.value),
            date = date.value.toBalanceSnapshot(dateError.value),
            flowBankId = flowBankId.value,
            flowBankName = flowBankName.value,
            flowBankAccountingCode = flowBankAccountingCode.value,
            flowBankError = flowBankError.value,
            transferDate = transferDate.value.toBalanceSnapshot(transferDateError.value),
        )

        is PayableDocsBalanceRowSheetState -> BalanceSheetSnapshot(
            kind = "payable",
            id = id.value,
            bankId = bankId.value,
            bankName = bankName.value,
            bankAccountingCode = bankAccountingCode.value,
            bankError = bankError.value,
            contactName = contactName.value.text,
            contactNameError = contactNameError.value,
            number = number.value.toBalanceSnapshot(numberError.value),
            sayyadNumber = sayyadNumber.value.toBalanceSnapshot(),
            amount = amount.value.toBalanceSnapshot(amountError.value),
            date = date.value.toBalanceSnapshot(dateError.value),
        )

        is InventoryBalanceRowSheetState -> BalanceSheetSnapshot(
            kind = "inventory",
            id = id.value,
            productError = productError.value,
            productId = productId.value,
            productName = productName.value,
            accountingCode = accountingCode.value,
            unit = unit.value,
            barcode = barcode.value,
            code = code.value,
            quantity = quantity.value.toBalanceSnapshot(quantityError.value),
            unitPrice = unitPrice.value.toBalanceSnapshot(unitPriceError.value),
        )

        is OtherBalanceRowSheetState -> BalanceSheetSnapshot(
            kind = "other",
            id = id.value,
            accountId = accountId.value,
            accountName = accountName.value,
            accountError = accountError.value,
            detailType = detailType.value?.name,
            detailName = detailName.value,
            productId = productId.value,
            contactId = contactId.value,
            sourceId = sourceId.value,
            detailError = detailError.value,
            description = description.toBalanceSnapshot(),
            debtor = debtor.value.toBalanceSnapshot(debtorError.value),
            creditor = creditor.value.toBalanceSnapshot(creditorError.value),
        )

        is LegalReserveRetainedEarningsBalanceRowSheetState -> BalanceSheetSnapshot(
            kind = "legal",
            id = id.value,
            accountId = accountId,
            accountName = accountName,
            debtor = debtor.value.toBalanceSnapshot(debtorError.value),
            creditor = creditor.value.toBalanceSnapshot(creditorError.value),
        )
    }
}

// Turns a balance sheet snapshot into the matching row sheet state for its kind; unknown kinds give null.
private fun BalanceSheetSnapshot.toSheetState(): BalanceRowSheetState? = when (kind) {
    "source" -> {
        // A missing or unknown source type name restores as a bank sheet.
        val sourceType = dropdownSourceType
            ?.let { runCatching { DropdownSourceType.valueOf(it) }.getOrNull() }
            ?: DropdownSourceType.BANK
        val visuals = sourceSheetVisuals(sourceType)
        // The adapter's type parameter flows into selectedSourceType.
        SourceBalanceRowSheetState(
            id = mutableStateOf(id),
            type = visuals.third,
            icon = visuals.first,
            labelRes = visuals.second,
            selectedId = mutableStateOf(selectedId),
            selectedName = mutableStateOf(selectedName),
            accountingCode = mutableStateOf(accountingCode),
            selectionError = mutableStateOf(selectionError),
            amountFv = mutableStateOf(amount.toTextFieldValue()),
            amountError = mutableStateOf(amount?.error.orEmpty()),
        )
    }

    "contact" -> {
        // A missing or unknown contact type restores as ALL.
        ContactBalanceRowSheetState(
            id = mutableStateOf(id),
            type = contactType?.let { runCatching { DropdownContactType.valueOf(it) }.getOrNull() } ?: DropdownContactType.ALL,
            selectedId = mutableStateOf(selectedId),
            selectedName = mutableStateOf(selectedName),
            accountingCode = mutableStateOf(accountingCode),
            selectionError = mutableStateOf(selectionError),
            amountFv = mutableStateOf(amount.toTextFieldValue()),
            amountError = mutableStateOf(amount?.error.orEmpty()),
        )
    }

    "receivable" -> {
        // The bank name comes back with the caret at its end. An unknown bank image name becomes
        // null, which fails the bank check until a bank is picked again.
        ReceivableDocsBalanceRowSheetState(
            id = mutableStateOf(id),
            contactId = mutableStateOf(contactId),
            contactName = mutableStateOf(contactName),
            contactNameError = mutableStateOf(contactNameError),
            numberFv = mutableStateOf(number.toTextFieldValue()),
            numberError = mutableStateOf(number?.error.orEmpty()),
            sayyadNumberFv = mutableStateOf(sayyadNumber.toTextFieldValue()),
            amountFv = mutableStateOf(amount.toTextFieldValue()),
            amountError = mutableStateOf(amount?.error.orEmpty()),
            bankName = mutableStateOf(TextFieldValue(bankName, TextRange(bankName.length))),
            bankImage = mutableStateOf(bankImage?.let { runCatching { BankName.valueOf(it) }.getOrNull() }),
            bankError = mutableStateOf(bankError),
            branchFv = mutableStateOf(branch.toTextFieldValue()),
            branchError = mutableStateOf(branch?.error.orEmpty()),
            dateFv = mutableStateOf(date.toTextFieldValue()),
            dateError = mutableStateOf(date?.error.orEmpty()),
            flowBankId = mutableStateOf(flowBankId),
            flowBankName = mutableStateOf(flowBankName),
            flowBankAccountingCode = mutableStateOf(flowBankAccountingCode),
            flowBankError = mutableStateOf(flowBankError),
            transferDateFv = mutableStateOf(transferDate.toTextFieldValue()),
            transferDateError = mutableStateOf(transferDate?.error.orEmpty()),
        )
    }

    "payable" -> {
        // The payee text comes back with the caret at its end; payable sheets have no saved
        // contact id.
        PayableDocsBalanceRowSheetState(
            id = mutableStateOf(id),
            bankId = mutableStateOf(bankId),
            bankName = mutableStateOf(bankName),
            bankAccountingCode = mutableStateOf(bankAccountingCode),
            bankError = mutableStateOf(bankError),
            contactName = mutableStateOf(TextFieldValue(contactName, TextRange(contactName.length))),
            contactNameError = mutableStateOf(contactNameError),
            numberFv = mutableStateOf(number.toTextFieldValue()),
            numberError = mutableStateOf(number?.error.orEmpty()),
            sayyadNumberFv = mutableStateOf(sayyadNumber.toTextFieldValue()),
            amountFv = mutableStateOf(amount.toTextFieldValue()),
            amountError = mutableStateOf(amount?.error.orEmpty()),
            dateFv = mutableStateOf(date.toTextFieldValue()),
            dateError = mutableStateOf(date?.error.orEmpty()),
        )
    }

    "inventory" -> {
        InventoryBalanceRowSheetState(
            id = mutableStateOf(id),
            productError = mutableStateOf(productError),
            productId = mutableStateOf(productId),
            productName = mutableStateOf(productName),
            accountingCode = mutableStateOf(accountingCode),
            unit = mutableStateOf(unit),
            barcode = mutableStateOf(barcode),
            code = mutableStateOf(code),
            quantityFv = mutableStateOf(quantity.toTextFieldValue()),
            quantityError = mutableStateOf(quantity?.error.orEmpty()),
            unitPriceFv = mutableStateOf(unitPrice.toTextFieldValue()),
            unitPriceError = mutableStateOf(unitPrice?.error.orEmpty()),
        )
    }

    "legal" -> {
        // The account id and name come back as plain values, as in the live sheet.
        LegalReserveRetainedEarningsBalanceRowSheetState(
            id = mutableStateOf(id),
            accountId = accountId,
            accountName = accountName,
            debtorFv = mutableStateOf(debtor.toTextFieldValue()),
            creditorFv = mutableStateOf(creditor.toTextFieldValue()),
            debtorError = mutableStateOf(debtor?.error.orEmpty()),
            creditorError = mutableStateOf(creditor?.error.orEmpty()),
        )
    }

    "other" -> {
        // An unknown detail type name restores as null, which hides the subsidiary field.
        OtherBalanceRowSheetState(
            id = mutableStateOf(id),
            accountId = mutableStateOf(accountId),
            accountName = mutableStateOf(accountName),
            accountError = mutableStateOf(accountError),
            detailType = mutableStateOf(detailType?.let { runCatching { DetailType.valueOf(it) }.getOrNull() }),
            detailName = mutableStateOf(detailName),
            productId = mutableStateOf(productId),
            contactId = mutableStateOf(contactId),
            sourceId = mutableStateOf(sourceId),
            detailError = mutableStateOf(detailError),
            descriptionFs = description.toFieldStates(),
            debtorFv = mutableStateOf(debtor.toTextFieldValue()),
            creditorFv = mutableStateOf(creditor.toTextFieldValue()),
            debtorError = mutableStateOf(debtor?.error.orEmpty()),
            creditorError = mutableStateOf(creditor?.error.orEmpty()),
        )
    }

    else -> null
}

/**
 * Delegates to the shared component helper and passes padLength on unchanged.
 */
private fun formatNameWithAccountingCode(name: String, accountingCode: Long?, padLength: Int): String = com.garvatia.aino.kmp.ui.component.nameWithAccountingCode(name, accountingCode, padLength)

// Builds the empty sheet state that matches the kind of balance item; null for kinds without a sheet.
private fun createDefaultSheetState(key: BalanceItemKey): BalanceRowSheetState? {
    // CAPITAL and LEGAL_RESERVE_RETAINED_EARNINGS fall to else, so add opens no sheet for them.
    return when (key) {
        BalanceItemKey.INVENTORY -> InventoryBalanceRowSheetState(mutableStateOf(null))
        BalanceItemKey.DEBTORS, BalanceItemKey.CREDITORS ->
            ContactBalanceRowSheetState(mutableStateOf(null))
        BalanceItemKey.OTHER_ASSETS, BalanceItemKey.OTHER_LIABILITIES, BalanceItemKey.OTHER_EQUITY ->
            OtherBalanceRowSheetState(mutableStateOf(null))
        BalanceItemKey.DOCUMENTS_RECEIVABLE, BalanceItemKey.COLLECTING_DOCUMENTS ->
            ReceivableDocsBalanceRowSheetState(mutableStateOf(null))
        BalanceItemKey.PAYABLE_DOCUMENTS ->
            PayableDocsBalanceRowSheetState(mutableStateOf(null))
        // The three source items differ only in dropdown type, icon and label.
        BalanceItemKey.BANK -> SourceBalanceRowSheetState(
            mutableStateOf(null),
            selectedSourceType = DropdownSourceType.BANK,
            sourceIcon = PhosphorIcons.Duotone.Bank,
            sourceLabel = TextKey.bank
        )
        BalanceItemKey.CASH -> SourceBalanceRowSheetState(
            mutableStateOf(null),
            selectedSourceType = DropdownSourceType.CASH,
            sourceIcon = PhosphorIcons.Duotone.Vault,
            sourceLabel = TextKey.cashbox
        )
        BalanceItemKey.PETTY_CASH -> SourceBalanceRowSheetState(
            mutableStateOf(null),
            selectedSourceType = DropdownSourceType.WALLET,
            sourceIcon = PhosphorIcons.Duotone.Wallet,
            sourceLabel = TextKey.petty_cash
        )
        else -> null
    }
}

// Shows the subsidiary dropdown (contact, source or product) that matches the sheet's
// detail type and wires its selection to the sheet; other detail types show nothing.
@Composable
private fun BalanceOtherDetailField(sheet: OtherBalanceRowSheetState) {
    // The subsidiary dropdown follows the account's detail type; for any other type this
    // composable draws nothing.
    when (sheet.detailType.value) {
        DetailType.CONTACT, DetailType.SHAREHOLDER -> {
            Spacer(Modifier.size(12.dp))
            // Shareholder details list only shareholder contacts. The sheet's hash code in the key
            // gives each sheet instance its own dropdown key. A pick stores only the id and name,
            // and the detail error stays until the next submit clears it.
            CustomDropdownMenuBox(
                label = stringResource(TextKey.subsidiary),
                leadingIcon = PhosphorIcons.Duotone.SquaresFour,
                required = true,
                contactType = if (sheet.detailType.value == DetailType.SHAREHOLDER) DropdownContactType.SHAREHOLDER else DropdownContactType.ALL,
                item = DropdownType.CONTACTS,
                errorMessage = sheet.detailError.value,
                selectedItem = sheet.contactId.value,
                name = sheet.detailName.value,
                onSelect = { id, name, _, _, _ -> sheet.contactId.value = id; sheet.detailName.value = name ?: "" },
                clearValue = { sheet.contactId.value = null; sheet.detailName.value = "" },
                searchable = true,
                key = "BalanceOtherDetailContact-${sheet.hashCode()}",
            )
        }
        // The source dropdown type follows the detail type: BANK, CASH, and WALLET for the rest.
        DetailType.BANK, DetailType.CASH, DetailType.WALLET -> {
            Spacer(Modifier.size(12.dp))
            CustomDropdownMenuBox(
                label = stringResource(TextKey.subsidiary),
                leadingIcon = PhosphorIcons.Duotone.SquaresFour,
                required = true,
                sourceType = when (sheet.detailType.value) {
                    DetailType.BANK -> DropdownSourceType.BANK
                    DetailType.CASH -> DropdownSourceType.CASH
                    else -> DropdownSourceType.WALLET
                },
                item = DropdownType.SOURCES,
                errorMessage = sheet.detailError.value,
                selectedItem = sheet.sourceId.value,
                name = sheet.detailName.value,
                onSelect = { id, name, _, _, _ -> sheet.sourceId.value = id; sheet.detailName.value = name ?: "" },
                clearValue = { sheet.sourceId.value = null; sheet.detailName.value = "" },
                searchable = true,
                key = "BalanceOtherDetailSource-${sheet.hashCode()}",
            )
        }
        // PRODUCT lists products, and SERVICE lists services.
        DetailType.PRODUCT, DetailType.SERVICE -> {
            Spacer(Modifier.size(12.dp))
            CustomDropdownMenuBox(
                label = stringResource(TextKey.subsidiary),
                leadingIcon = PhosphorIcons.Duotone.SquaresFour,
                required = true,
                productType = when (sheet.detailType.value) {
                    DetailType.PRODUCT -> DropdownProductType.PRODUCT
                    else -> DropdownProductType.SERVICE
                },
                item = DropdownType.PRODUCTS,
                errorMessage = sheet.detailError.value,
                selectedItem = sheet.productId.value,
                name = sheet.detailName.value,
                onSelect = { id, name, _, _, _ -> sheet.productId.value = id; sheet.detailName.value = name ?: "" },
                clearValue = { sheet.productId.value = null; sheet.detailName.value = "" },
                searchable = true,
                key = "BalanceOtherDetailProduct-${sheet.hashCode()}",
            )
        }
        else -> return
    }
}

// Add-row button, shown only when rows can be created and the list loaded without error;
// it collapses while the visible list scrolls down.
@Composable
private fun BalanceTransactionsAddButton(
    enableCreateAction: Boolean,
    isLoading: Boolean,
    error: Throwable?,
    listViewType: ListViewType,
    rowListState: LazyListState,
    rowTableState: LazyListState,
    rows: List<BalanceOperationRow>,
    onAddRowClick: () -> Unit,
) {
    if (enableCreateAction && !isLoading && error == null) {
        val text = stringResource(TextKey.add_row)
        // The button stays extended while the shown list scrolls up; other view types keep it
        // extended.
        val extended = when (listViewType) {
            ListViewType.TABLE_VERTICAL -> rowListState.isScrollingUp()
            ListViewType.TABLE -> rowTableState.isScrollingUp()
            else -> true
        }
        // isLast becomes the component's isEmpty flag. It is true when the item has no rows at
        // all, not merely when a search hides them.
        AddFloatingButton(
            text = text,
            extended = extended,
            isLast = rows.isEmpty(),
            onClick = onAddRowClick
        )
    }
}

private fun setSearchText(searchTextField: FieldStates, it: TextFieldValue) {
    searchTextField.textField.value = it
}

/**
 * Keeps the value's selection but empties its text.
 */
private fun clearSearchText(searchTextField: FieldStates, it: TextFieldValue) {
    searchTextField.textField.value = it.copy(text = "")
}

private fun setSearchTextFromList(searchTextField: FieldStates, it: TextFieldValue) {
    searchTextField.textField.value = it
}

private fun clearSearchTextFromList(searchTextField: FieldStates, it: TextFieldValue) {
    searchTextField.textField.value = it.copy(text = "")
}

// Bottom sheet content: shows the row form for the current sheet, if any.
@Composable
private fun operationBalanceSheetContent(
    currentSheet: BalanceRowSheetState?,
    itemKey: BalanceItemKey,
    platform: Platform,
    canModifyRows: Boolean,
    viewModel: OperationBalanceViewModel,
    rowIdCounter: MutableState<Long>,
    errorTexts: BalanceFieldErrorTexts,
    calendarType: CalendarType,
    documentErrors: BalanceDocumentErrorTexts,
    debtorInvalidString: String,
    hasUserModifiedRows: MutableState<Boolean>,
    sheetScope: ColumnScope,
    dismiss: AinoBottomSheetDismissAction,
) {
    val sheet = currentSheet ?: return
    // Remembered, so the dismiss callback keeps its identity while dismiss is unchanged.
    val onDismiss = remember(dismiss) {
        { dismiss.invoke() }
    }
    // Rebuilt when any input changes, so the submit always uses the current sheet, error texts and
    // counter holder.
    val onSubmit = remember(
        canModifyRows,
        itemKey,
        sheet,
        viewModel,
        errorTexts,
        calendarType,
        documentErrors,
        debtorInvalidString,
        rowIdCounter,
        hasUserModifiedRows,
    ) {
        {
            submitBalanceRows(
                canModifyRows = canModifyRows,
                itemKey = itemKey,
                sheet = sheet,
                viewModel = viewModel,
                errorTexts = errorTexts,
                calendarType = calendarType,
                documentErrors = documentErrors,
                debtorInvalidString = debtorInvalidString,
                rowIdCounter = rowIdCounter,
                hasUserModifiedRows = hasUserModifiedRows,
            )
        }
    }
    BalanceRowFormSheet(
        itemKey = itemKey,
        sheet = sheet,
        platform = platform,
        onDismiss = onDismiss,
        onSubmit = onSubmit
    )
}

/**
 * Each helper maps a response's list to rows and gives an empty list when the response or its list
 * is null.
 */
private fun bankBalanceRowsOrEmpty(response: OperationBalanceDataResponse?): List<BalanceOperationRow> =
    response?.list?.toBankBalanceRows() ?: emptyList()

private fun cashBalanceRowsOrEmpty(response: OperationBalanceDataResponse?): List<BalanceOperationRow> =
    response?.list?.toCashBalanceRows() ?: emptyList()

private fun pettyCashBalanceRowsOrEmpty(response: OperationBalanceDataResponse?): List<BalanceOperationRow> =
    response?.list?.toPettyCashBalanceRows() ?: emptyList()

private fun inventoryBalanceRowsOrEmpty(response: InventoryBalanceDataResponse?): List<BalanceOperationRow> =
    response?.list?.toInventoryBalanceRows() ?: emptyList()

private fun debtorsBalanceRowsOrEmpty(response: OperationBalanceDataResponse?): List<BalanceOperationRow> =
    response?.list?.toDebtorsBalanceRows() ?: emptyList()

private fun receivableDocsBalanceRowsOrEmpty(
    response: ReceivableDocumentsBalanceDataResponse?,
): List<BalanceOperationRow> = response?.list?.toReceivableDocsBalanceRows() ?: emptyList()

private fun collectingDocsBalanceRowsOrEmpty(
    response: CollectingDocumentsBalanceDataResponse?,
): List<BalanceOperationRow> = response?.list?.toCollectingDocsBalanceRows() ?: emptyList()

private fun creditorsBalanceRowsOrEmpty(response: OperationBalanceDataResponse?): List<BalanceOperationRow> =
    response?.list?.toCreditorsBalanceRows() ?: emptyList()

private fun payableDocsBalanceRowsOrEmpty(
    response: PayableDocumentsBalanceDataResponse?,
): List<BalanceOperationRow> = response?.list?.toPayableDocsBalanceRows() ?: emptyList()

private fun otherAssetsBalanceRowsOrEmpty(response: OtherBalanceDataResponse?): List<BalanceOperationRow> =
    response?.list?.toOtherAssetsBalanceRows() ?: emptyList()

private fun otherLiabilitiesBalanceRowsOrEmpty(response: OtherBalanceDataResponse?): List<BalanceOperationRow> =
    response?.list?.toOtherLiabilitiesBalanceRows() ?: emptyList()

private fun capitalBalanceRowsOrEmpty(response: CapitalBalanceDataResponse?): List<BalanceOperationRow> =
    response?.list?.toCapitalBalanceRows() ?: emptyList()

private fun legalReserveBalanceRowsOrEmpty(
    response: LegalReserveRetainedEarningsBalanceDataResponse?,
): List<BalanceOperationRow> = response?.list?.toLegalReserveRetainedEarningsBalanceRows() ?: emptyList()

private fun otherEquityBalanceRowsOrEmpty(response: OtherBalanceDataResponse?): List<BalanceOperationRow> =
    response?.list?.toOtherEquityBalanceRows() ?: emptyList()

/**
 * Form for payable cheques: a bank dropdown, a free-text payee, number, Sayyad id, amount and due
 * date.
 */
@Composable
private fun PayableDocsBalanceRowForm(
    sheet: PayableDocsBalanceRowSheetState,
    platform: Platform,
    currencyHelper: CurrencyHelper = koinInject(),
) {
    val calendarType = LocalCalendar.current
    // Today's date as slash text, computed once per calendar.
    val defaultDateText = remember(calendarType) { toDateSlashString(getDateNow(), calendarType) }

    // A new row with no date yet starts with today's date.
    LaunchedEffect(sheet.id.value, calendarType) {
        if (sheet.id.value == null && sheet.date.value.text.isBlank()) {
            sheet.date.value = sheet.date.value.copy(
                text = defaultDateText,
                selection = TextRange(defaultDateText.length),
            )
        }
    }

    // Picking a bank sets id, name and accounting code; clearing resets them all.
    CustomDropdownMenuBox(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.bank),
        leadingIcon = PhosphorIcons.Duotone.Bank,
        isErrorVisible = true,
        error = sheet.bankError.value,
        dropdownType = DropdownType.SOURCES,
        onItemSelected = { id: Long?, name: String?, _: String?, data: Any?, _: Boolean? ->
            sheet.bankId.value = id
            sheet.bankName.value = name ?: ""
            sheet.bankAccountingCode.value = (data as? SourceItemResponse)?.accountingCode
            sheet.bankError.value = ""
        },
        selectedText = sheet.bankName.value,
        onClear = {
            sheet.bankId.value = null
            sheet.bankName.value = ""
            sheet.bankAccountingCode.value = null
            sheet.bankError.value = ""
        },
        selectedId = sheet.bankId.value,
        saveKey = "BalancePayableBank",
        sourceType = DropdownSourceType.BANK,
        isSearchEnabled = true,
    )
    Spacer(Modifier.size(12.dp))
    // Free-text payee of at most 100 characters. Losing focus writes back the same value.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        leadingIcon = PhosphorIcons.Duotone.User,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        value = sheet.contactName.value,
        label = stringResource(TextKey.pay_to),
        maxLength = 100,
        isErrorVisible = true,
        error = sheet.contactNameError.value,
        onValueChange = { value: TextFieldValue ->
            sheet.contactName.value = value
            sheet.contactNameError.value = ""
        },
        onFocusLost = { value: TextFieldValue ->
            sheet.contactName.value = value
        },
    )
    Spacer(Modifier.size(12.dp))
    // Number of at most 30 characters, checked for blank on submit.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        leadingIcon = PhosphorIcons.Duotone.Hash,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        value = sheet.number.value,
        label = stringResource(TextKey.number),
        maxLength = 30,
        isErrorVisible = true,
        error = sheet.numberError.value,
        onValueChange = { value: TextFieldValue ->
            sheet.number.value = value
            sheet.numberError.value = ""
        },
        onFocusLost = { value: TextFieldValue ->
            sheet.number.value = value
        },
    )
    Spacer(Modifier.size(12.dp))
    // Optional Sayyad id of at most 16 characters.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        leadingIcon = PhosphorIcons.Duotone.Hash,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        value = sheet.sayyadNumber.value,
        label = stringResource(TextKey.sayyad_id),
        maxLength = 16,
        onValueChange = { value: TextFieldValue ->
            sheet.sayyadNumber.value = value
        },
        onFocusLost = { value: TextFieldValue ->
            sheet.sayyadNumber.value = value
        },
    )
    Spacer(Modifier.size(12.dp))
    // A decimal reported by the field is rewritten through currencyHelper.format, with the caret
    // at the end.
    MoneyTextField(
        modifier = Modifier.fillMaxWidth(),
        platform = platform,
        value = sheet.amount.value,
        label = stringResource(TextKey.amount),
        isErrorVisible = true,
        error = sheet.amountError.value,
        onValueChange = { value: TextFieldValue ->
            sheet.amount.value = value
            sheet.amountError.value = ""
        },
        onFocusLost = { value: TextFieldValue ->
            sheet.amount.value = value
        },
        onDecimalChange = { decimal: Decimal ->
            val text = currencyHelper.format(decimal)
            sheet.amount.value = TextFieldValue(text = text, selection = TextRange(text.length))
        },
    )
    Spacer(Modifier.size(12.dp))
    // Through the adapter, one pick runs all four date callbacks. onDatePicked and onDateConfirmed
    // therefore both write the text, and the date error is cleared.
    DateTextField(
        modifier = Modifier.fillMaxWidth(),
        isReadOnly = false,
        value = sheet.date.value,
        label = stringResource(TextKey.date),
        isErrorVisible = true,
        error = sheet.dateError.value,
        onValueChange = { value: TextFieldValue ->
            sheet.date.value = value
            sheet.dateError.value = ""
        },
        onDatePicked = { date: LocalDate ->
            val text = toDateSlashString(date, calendarType)
            sheet.date.value = TextFieldValue(text = text, selection = TextRange(text.length))
        },
        onDateConfirmed = { date: LocalDate ->
            val text = toDateSlashString(date, calendarType)
            sheet.date.value = TextFieldValue(text = text, selection = TextRange(text.length))
            sheet.dateError.value = ""
        },
    )
}

// The call sites above name the config, row and dropdown arguments in their own words; these
// adapters hand them on to the settled declarations.
private fun BalanceOperationConfig(columns: List<BalanceOperationColumn>, title: String) =
    BalanceOperationConfig(screenTitle = title, columns = columns)

/**
 * Row adapter. id defaults to objectId, the search name to searchableValue and canModify to
 * isCreateOperation. Null bank images are dropped, so a column has an image entry only when a bank
 * is known.
 */
private fun BalanceOperationRow(
    values: Map<BalanceOperationColumn, String>,
    objectId: Long = 0,
    id: Long = objectId,
    images: Map<BalanceOperationColumn, BankName?> = emptyMap(),
    searchableValue: String = "",
    name: String = searchableValue,
    isCreateOperation: Boolean = true,
) = BalanceOperationRow(
    id = id,
    values = values,
    bankImages = images.mapNotNull { (column, bank) -> bank?.let { column to it } }.toMap(),
    searchName = name,
    canModify = isCreateOperation,
)

/**
 * Dropdown adapter. Each alias defaults to the one before it, and the last alias in a chain is
 * what reaches the dropdown. Example: icon passed alone flows into imageVector and then
 * iconLeadingIcon, which is sent as leadingIcon. On a pick, onValueChange runs first, onSelect
 * runs only for a non-null id, and onItemSelected runs last. onApiError, the end of the clear
 * chain, becomes the remove-selected-item action, and the error shows only while isErrorVisible is
 * true.
 */
@Composable
private fun CustomDropdownMenuBox(
    modifier: Modifier = Modifier,
    label: String = "",
    leadingIcon: ImageVector? = null,
    icon: ImageVector? = leadingIcon,
    imageVector: ImageVector? = icon,
    iconLeadingIcon: ImageVector? = imageVector,
    isRequired: Boolean = false,
    isMandatory: Boolean = isRequired,
    required: Boolean = isMandatory,
    value: Long? = null,
    selectedId: Long? = value,
    selectedItem: Long? = selectedId,
    name: String = "",
    selectedText: String = name,
    errorMessage: String? = null,
    error: String? = errorMessage,
    isValidate: String? = error,
    isErrorVisible: Boolean = true,
    dropdownType: DropdownType = DropdownType.SIMPLE,
    type: DropdownType = dropdownType,
    view: DropdownType = type,
    item: DropdownType = view,
    sourceType: DropdownSourceType = DropdownSourceType.ALL,
    dropdownSourceType: DropdownSourceType = sourceType,
    contactType: DropdownContactType = DropdownContactType.ALL,
    productType: DropdownProductType = DropdownProductType.ALL,
    filterType: DropdownProductType = productType,
    accountTypeKeys: List<AccountKey>? = null,
    excludeAccountTypeKeys: List<AccountKey>? = null,
    isSearchable: Boolean = true,
    searchable: Boolean = isSearchable,
    isSearchEnabled: Boolean = searchable,
    tag: String? = null,
    dropdownOpenKey: String? = tag,
    key: String? = dropdownOpenKey,
    searchKey: String? = key,
    saveKey: String? = searchKey,
    isFullName: Boolean = false,
    isPlaining: Boolean = false,
    iconEnabled: Boolean = true,
    maxLines: Int = 1,
    onDropDownItemSelect: (Long?, String, String, Any?, Boolean) -> Unit = { _, _, _, _, _ -> },
    onSelected: (Long?, String, String, Any?, Boolean) -> Unit = onDropDownItemSelect,
    onValueChange: (Long?, String, String, Any?, Boolean) -> Unit = onSelected,
    onSelect: (Long, String, String, Any?, Boolean) -> Unit = { _, _, _, _, _ -> },
    onItemSelected: (Long?, String, String?, Any?, Boolean) -> Unit = { _, _, _, _, _ -> },
    onClose: () -> Unit = {},
    onClear: () -> Unit = onClose,
    onClick: () -> Unit = onClear,
    clearValue: () -> Unit = onClick,
    onApiError: () -> Unit = clearValue,
) = CustomDropdownMenuBox(
    modifier = modifier,
    label = label,
    leadingIcon = iconLeadingIcon,
    searchEnabled = isSearchEnabled,
    errorMessage = isValidate?.takeIf { isErrorVisible },
    dropdownType = item,
    selectedItemId = selectedItem,
    selectedItemName = selectedText,
    onItemSelected = { id, itemName, code, data, isLeaf ->
        // The payer and bank forms read onValueChange's third value as the field's error: a selection clears it.
        onValueChange(id, itemName, "", data, isLeaf)
        if (id != null) onSelect(id, itemName, code.orEmpty(), data, isLeaf)
        onItemSelected(id, itemName, code, data, isLeaf)
    },
    onRemoveSelectedItem = onApiError,
    cacheKey = saveKey,
    contactType = contactType,
    productType = filterType,
    sourceType = dropdownSourceType,
    accountsKey = accountTypeKeys,
    excludeAccountsKey = excludeAccountTypeKeys,
)

/**
 * Money field adapter. Every text change runs all six text callbacks in list order, and when the
 * text becomes empty it also runs onDefaultClick, which defaults to onClear. onAmountChange, which
 * defaults through onDecimalChange to onValueChangeDecimal, is the decimal callback passed on. The
 * error shows only while isErrorVisible is true.
 */
@Composable
private fun MoneyTextField(
    modifier: Modifier = Modifier,
    platform: Platform,
    label: String = "",
    value: TextFieldValue = TextFieldValue(),
    textFieldValue: TextFieldValue = value,
    moneyValue: TextFieldValue = textFieldValue,
    isRequired: Boolean = false,
    isMandatory: Boolean = isRequired,
    errorMessage: String? = null,
    error: String? = errorMessage,
    isErrorVisible: Boolean = true,
    leadingIcon: ImageVector? = null,
    onValueChange: (TextFieldValue) -> Unit = {},
    onValueChanged: (TextFieldValue) -> Unit = {},
    onMoneyChange: (TextFieldValue) -> Unit = {},
    onFormattedValueChange: (TextFieldValue) -> Unit = {},
    onInputChange: (TextFieldValue) -> Unit = {},
    onTextChange: (TextFieldValue) -> Unit = {},
    onFocusLost: (TextFieldValue) -> Unit = {},
    onClear: (TextFieldValue) -> Unit = {},
    onDefaultClick: (TextFieldValue) -> Unit = onClear,
    onValueChangeDecimal: (Decimal) -> Unit = {},
    onDecimalChange: (Decimal) -> Unit = onValueChangeDecimal,
    onAmountChange: (Decimal) -> Unit = onDecimalChange,
    onCurrencyCalculatorDialogResult: (Decimal) -> Unit = {},
    onFinalValueSnapShot: (Decimal) -> Unit = onCurrencyCalculatorDialogResult,
    onSettleClick: (Decimal) -> Unit = onFinalValueSnapShot,
    onPriceSet: (Decimal) -> Unit = onSettleClick,
) = MoneyTextField(
    value = moneyValue,
    onValueChange = { changed ->
        listOf(onValueChange, onValueChanged, onMoneyChange, onFormattedValueChange, onInputChange, onTextChange)
            .forEach { it(changed) }
        if (changed.text.isEmpty()) onDefaultClick(changed)
    },
    modifier = modifier,
    label = label,
    error = error?.takeIf { isErrorVisible },
    leadingIcon = leadingIcon,
    onValueChangeDecimal = onAmountChange,
)

/**
 * Text field adapter. Each change runs onValueChange, onValueChanged, onTextChange and
 * onDetailClick, then onDecimalChange when the text parses as a decimal. The clear button hands
 * the current value with empty text to onClearInput, and modifierTextField is chained after
 * modifier.
 */
@Composable
private fun CustomTextField(
    modifier: Modifier = Modifier,
    modifierTextField: Modifier = Modifier,
    value: TextFieldValue = TextFieldValue(),
    textFieldValue: TextFieldValue = value,
    input: TextFieldValue = textFieldValue,
    label: String = "",
    placeholder: String? = null,
    leadingIcon: ImageVector? = null,
    phosphorIcon: ImageVector? = leadingIcon,
    focusRequester: FocusRequester = remember { FocusRequester() },
    keyboardType: KeyboardType = KeyboardType.Text,
    imeAction: ImeAction = ImeAction.Next,
    maxLength: Int = Int.MAX_VALUE,
    isRequired: Boolean = false,
    errorMessage: String? = null,
    error: String? = errorMessage,
    isValidate: String? = error,
    isErrorVisible: Boolean = true,
    singleLine: Boolean = true,
    readOnly: Boolean = false,
    hasFocus: Boolean = false,
    platform: Platform? = null,
    isQuantityInput: Boolean = false,
    maxFractionDigits: Int = 0,
    textFieldShape: Shape? = null,
    textFieldContainerColor: Color = MaterialTheme.colorScheme.surfaceContainerLowest,
    onValueChange: (TextFieldValue) -> Unit = {},
    onValueChanged: (TextFieldValue) -> Unit = {},
    onTextChange: (TextFieldValue) -> Unit = {},
    onDetailClick: (TextFieldValue) -> Unit = {},
    onFocusLost: (TextFieldValue) -> Unit = {},
    onClearInput: (TextFieldValue) -> Unit = {},
    onDecimalChange: (Decimal) -> Unit = {},
) = CustomTextField(
    modifier = modifier.then(modifierTextField),
    value = input,
    onValueChange = { changed ->
        listOf(onValueChange, onValueChanged, onTextChange, onDetailClick).forEach { it(changed) }
        changed.text.toDecimalOrNull()?.let(onDecimalChange)
    },
    label = label,
    placeholder = placeholder,
    leadingIcon = phosphorIcon,
    focusRequester = focusRequester,
    keyboardType = keyboardType,
    imeAction = imeAction,
    maxLength = maxLength,
    error = isValidate?.takeIf { isErrorVisible },
    singleLine = singleLine,
    readOnly = readOnly,
    containerColor = textFieldContainerColor,
    onClearClick = { onClearInput(input.copy(text = "")) },
)

// Sheet states as the restore and edit paths above name their fields: a row id is the sheet id,
// a label is the selected name.
private fun SourceBalanceRowSheetState(
    id: MutableState<Long?> = mutableStateOf(null),
    sourceId: MutableState<Long?> = id,
    selectedId: MutableState<Long?> = mutableStateOf(null),
    rowId: MutableState<Long?> = selectedId,
    type: DropdownSourceType = DropdownSourceType.BANK,
    sourceType: DropdownSourceType = type,
    selectedSourceType: DropdownSourceType = sourceType,
    icon: ImageVector = PhosphorIcons.Duotone.Bank,
    sourceIcon: ImageVector = icon,
    labelRes: TextKey = TextKey.bank,
    sourceLabelRes: TextKey = labelRes,
    sourceLabel: TextKey = sourceLabelRes,
    selectedName: MutableState<String> = mutableStateOf(""),
    rowName: MutableState<String> = selectedName,
    accountingCode: MutableState<Long?> = mutableStateOf(null),
    selectionError: MutableState<String> = mutableStateOf(""),
    amount: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue("")),
    amountFv: MutableState<TextFieldValue> = amount,
    amountError: MutableState<String> = mutableStateOf(""),
) = SourceBalanceRowSheetState(
    sourceId, selectedSourceType, sourceIcon, sourceLabel, rowId, rowName, accountingCode, selectionError, amountFv,
    amountError,
)

/**
 * Contact sheet adapter. rowId, which defaults to id, is the sheet id, and contactId, which
 * defaults to selectedId, is the chosen contact. When both names of a pair are passed, the later
 * one wins.
 */
private fun ContactBalanceRowSheetState(
    type: DropdownContactType = DropdownContactType.ALL,
    id: MutableState<Long?> = mutableStateOf(null),
    rowId: MutableState<Long?> = id,
    selectedId: MutableState<Long?> = mutableStateOf(null),
    contactId: MutableState<Long?> = selectedId,
    selectedName: MutableState<String> = mutableStateOf(""),
    contactLabel: MutableState<String> = selectedName,
    accountingCode: MutableState<Long?> = mutableStateOf(null),
    selectionError: MutableState<String> = mutableStateOf(""),
    amount: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue("")),
    amountFv: MutableState<TextFieldValue> = amount,
    amountError: MutableState<String> = mutableStateOf(""),
) = ContactBalanceRowSheetState(
    rowId, type, contactId, contactLabel, accountingCode, selectionError, amountFv, amountError,
)

/**
 * Inventory adapter. productLabel defaults to productName and rowId to id, and quantityFv and
 * unitPriceFv default to the plain names.
 */
private fun InventoryBalanceRowSheetState(
    productName: MutableState<String> = mutableStateOf(""),
    id: MutableState<Long?> = mutableStateOf(null),
    rowId: MutableState<Long?> = id,
    productError: MutableState<String> = mutableStateOf(""),
    productId: MutableState<Long?> = mutableStateOf(null),
    productLabel: MutableState<String> = productName,
    accountingCode: MutableState<Long?> = mutableStateOf(null),
    unit: MutableState<String> = mutableStateOf(""),
    barcode: MutableState<String> = mutableStateOf(""),
    code: MutableState<String> = mutableStateOf(""),
    quantity: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue("")),
    quantityFv: MutableState<TextFieldValue> = quantity,
    quantityError: MutableState<String> = mutableStateOf(""),
    unitPrice: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue("")),
    unitPriceFv: MutableState<TextFieldValue> = unitPrice,
    unitPriceError: MutableState<String> = mutableStateOf(""),
) = InventoryBalanceRowSheetState(
    rowId, productError, productId, productLabel, accountingCode, unit, barcode, code, quantityFv, quantityError,
    unitPriceFv, unitPriceError,
)

/**
 * Legal reserve adapter. The account is required and is passed as plain values.
 */
private fun LegalReserveRetainedEarningsBalanceRowSheetState(
    accountId: Long?,
    accountName: String,
    id: MutableState<Long?> = mutableStateOf(null),
    rowId: MutableState<Long?> = id,
    debtor: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue("")),
    debtorFv: MutableState<TextFieldValue> = debtor,
    creditor: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue("")),
    creditorFv: MutableState<TextFieldValue> = creditor,
    debtorError: MutableState<String> = mutableStateOf(""),
    creditorError: MutableState<String> = mutableStateOf(""),
) = LegalReserveRetainedEarningsBalanceRowSheetState(
    rowId, accountId, accountName, debtorFv, creditorFv, debtorError, creditorError,
)

/**
 * Payable adapter. bankLabel defaults to bankName, contactLabel to contactName, docNumber to
 * numberFv, checkSerial to sayyadNumberFv and dueDate to dateFv; the later alias is the one passed
 * on.
 */
private fun PayableDocsBalanceRowSheetState(
    bankName: MutableState<String> = mutableStateOf(""),
    id: MutableState<Long?> = mutableStateOf(null),
    rowId: MutableState<Long?> = id,
    bankId: MutableState<Long?> = mutableStateOf(null),
    bankLabel: MutableState<String> = bankName,
    bankAccountingCode: MutableState<Long?> = mutableStateOf(null),
    bankError: MutableState<String> = mutableStateOf(""),
    contactName: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue("")),
    contactLabel: MutableState<TextFieldValue> = contactName,
    contactNameError: MutableState<String> = mutableStateOf(""),
    numberFv: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue("")),
    docNumber: MutableState<TextFieldValue> = numberFv,
    numberError: MutableState<String> = mutableStateOf(""),
    sayyadNumberFv: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue("")),
    checkSerial: MutableState<TextFieldValue> = sayyadNumberFv,
    amount: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue("")),
    amountFv: MutableState<TextFieldValue> = amount,
    amountError: MutableState<String> = mutableStateOf(""),
    dateFv: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue("")),
    dueDate: MutableState<TextFieldValue> = dateFv,
    dateError: MutableState<String> = mutableStateOf(""),
) = PayableDocsBalanceRowSheetState(
    rowId, bankId, bankLabel, bankAccountingCode, bankError, contactLabel, contactNameError, docNumber, numberError,
    checkSerial, amountFv, amountError, dueDate, dateError,
)

/**
 * Receivable adapter with the same alias pattern. The bank-in-collection names default to the
 * flow-bank ones, and handoverDate defaults to transferDateFv.
 */
private fun ReceivableDocsBalanceRowSheetState(
    contactName: MutableState<String> = mutableStateOf(""),
    id: MutableState<Long?> = mutableStateOf(null),
    rowId: MutableState<Long?> = id,
    contactId: MutableState<Long?> = mutableStateOf(null),
    contactLabel: MutableState<String> = contactName,
    contactNameError: MutableState<String> = mutableStateOf(""),
    numberFv: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue("")),
    docNumber: MutableState<TextFieldValue> = numberFv,
    numberError: MutableState<String> = mutableStateOf(""),
    sayyadNumberFv: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue("")),
    checkSerial: MutableState<TextFieldValue> = sayyadNumberFv,
    amount: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue("")),
    amountFv: MutableState<TextFieldValue> = amount,
    amountError: MutableState<String> = mutableStateOf(""),
    bankName: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue("")),
    bankImage: MutableState<BankName?> = mutableStateOf(null),
    bankError: MutableState<String> = mutableStateOf(""),
    branchFv: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue("")),
    bankBranch: MutableState<TextFieldValue> = branchFv,
    branchError: MutableState<String> = mutableStateOf(""),
    dateFv: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue("")),
    receiptDate: MutableState<TextFieldValue> = dateFv,
    dateError: MutableState<String> = mutableStateOf(""),
    flowBankId: MutableState<Long?> = mutableStateOf(null),
    bankInCollectionId: MutableState<Long?> = flowBankId,
    flowBankName: MutableState<String> = mutableStateOf(""),
    bankInCollectionName: MutableState<String> = flowBankName,
    flowBankAccountingCode: MutableState<Long?> = mutableStateOf(null),
    bankInCollectionAccountingCode: MutableState<Long?> = flowBankAccountingCode,
    flowBankError: MutableState<String> = mutableStateOf(""),
    transferDateFv: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue("")),
    handoverDate: MutableState<TextFieldValue> = transferDateFv,
    transferDateError: MutableState<String> = mutableStateOf(""),
) = ReceivableDocsBalanceRowSheetState(
    rowId, contactId, contactLabel, contactNameError, docNumber, numberError, checkSerial, amountFv, amountError,
    bankName, bankImage, bankError, bankBranch, branchError, receiptDate, dateError, bankInCollectionId,
    bankInCollectionName, bankInCollectionAccountingCode, flowBankError, handoverDate, transferDateError,
)

/**
 * Date field adapter. One picked date runs all four date callbacks in order, and isReadOnly, which
 * defaults to readOnly, is the flag passed on.
 */
@Composable
private fun DateTextField(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    modifier: Modifier = Modifier,
    label: String = "",
    error: String? = null,
    isErrorVisible: Boolean = true,
    readOnly: Boolean = false,
    isReadOnly: Boolean = readOnly,
    isRequired: Boolean = false,
    showClearIcon: Boolean = false,
    onDateSelected: (LocalDate) -> Unit = {},
    onDateRawSelected: (LocalDate) -> Unit = {},
    onDatePicked: (LocalDate) -> Unit = {},
    onDateConfirmed: (LocalDate) -> Unit = {},
) = DateTextField(
    value = value,
    onValueChange = onValueChange,
    modifier = modifier,
    label = label,
    error = error?.takeIf { isErrorVisible },
    readOnly = isReadOnly,
    onDateSelected = { date -> listOf(onDateSelected, onDateRawSelected, onDatePicked, onDateConfirmed).forEach { it(date) } },
)

/**
 * Other-balance adapter. bankId defaults to sourceId and textFieldStates to descriptionFs, and the
 * later names are the ones passed on.
 */
private fun OtherBalanceRowSheetState(
    accountName: MutableState<String> = mutableStateOf(""),
    id: MutableState<Long?> = mutableStateOf(null),
    rowId: MutableState<Long?> = id,
    accountId: MutableState<Long?> = mutableStateOf(null),
    accountError: MutableState<String> = mutableStateOf(""),
    detailType: MutableState<DetailType?> = mutableStateOf(null),
    detailName: MutableState<String> = mutableStateOf(""),
    productId: MutableState<Long?> = mutableStateOf(null),
    contactId: MutableState<Long?> = mutableStateOf(null),
    sourceId: MutableState<Long?> = mutableStateOf(null),
    bankId: MutableState<Long?> = sourceId,
    detailError: MutableState<String> = mutableStateOf(""),
    descriptionFs: FieldStates = FieldStates(
        mutableStateOf(TextFieldValue("")), mutableStateOf(""), mutableStateOf(""), FocusRequester()
    ),
    textFieldStates: FieldStates = descriptionFs,
    debtor: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue(text = "")),
    debtorFv: MutableState<TextFieldValue> = debtor,
    creditor: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue(text = "")),
    creditorFv: MutableState<TextFieldValue> = creditor,
    debtorError: MutableState<String> = mutableStateOf(""),
    creditorError: MutableState<String> = mutableStateOf(""),
) = OtherBalanceRowSheetState(
    rowId, accountId, accountName, accountError, detailType, detailName, productId, contactId, bankId, detailError,
    textFieldStates, debtorFv, creditorFv, debtorError, creditorError,
)

/**
 * Receiver-style forms of the display-name helpers, used by the row builders.
 */
private fun String.contactDisplayName(accountingCode: Long?) = contactDisplayName(this, accountingCode)
private fun String.sourceDisplayName(accountingCode: Long?) = sourceDisplayName(this, accountingCode)
private fun String.productDisplayName(accountingCode: Long?) = productDisplayName(this, accountingCode)

/**
 * Search field adapter. onSubmit is passed on as the clear-input action.
 */
@Composable
private fun BalanceSearchField(
    value: TextFieldValue,
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester,
    error: String?,
    onValueChange: (TextFieldValue) -> Unit,
    onSubmit: (TextFieldValue) -> Unit,
) = BalanceSearchField(
    modifier = modifier,
    inputValue = value,
    focusRequester = focusRequester,
    errorMessage = error,
    onValueChanged = onValueChange,
    onClearInput = onSubmit,
)

/**
 * These cell adapters map showDivider to the component's isLast flag.
 */
@Composable
private fun RowScope.HeaderColumnContent(column: BalanceOperationColumn, showDivider: Boolean) =
    HeaderColumnContent(columnConfig = column, isLast = showDivider)

@Composable
private fun RowScope.RowColumnContent(
    column: BalanceOperationColumn,
    showDivider: Boolean = false,
    content: @Composable () -> Unit = {},
) = RowColumnContent(columnConfig = column, isLast = showDivider, content = content)

@Composable
private fun RowScope.RowColumnBankContent(
    text: String,
    drawableId: BankName?,
    column: BalanceOperationColumn,
    showDivider: Boolean,
) = RowColumnBankContent(name = text, bankImage = drawableId, columnConfig = column, isLast = showDivider)

/**
 * A top-level function that takes the view model as a parameter has the same JVM signature as the
 * extension function of the same name. Each wrapper here therefore needs a distinct JVM name for
 * both to compile.
 */
@JvmName("inventoryItemsForm")
private fun inventoryItems(viewModel: OperationBalanceViewModel) = viewModel.inventoryItems()

@JvmName("operationBalanceItemsForm")
private fun operationBalanceItems(viewModel: OperationBalanceViewModel, itemKey: BalanceItemKey) =
    viewModel.operationBalanceItems(itemKey)

@JvmName("otherBalanceItemsForm")
private fun otherBalanceItems(viewModel: OperationBalanceViewModel, itemKey: BalanceItemKey) =
    viewModel.otherBalanceItems(itemKey)

@JvmName("operationUiStateForForm")
private fun operationUiStateFor(viewModel: OperationBalanceViewModel, itemKey: BalanceItemKey) =
    viewModel.operationUiStateFor(itemKey)

// The row builders of operationUiStateFor, one per balance item.
private fun bankOperationRows(response: OperationBalanceDataResponse?) = bankBalanceRowsOrEmpty(response)
private fun cashOperationRows(response: OperationBalanceDataResponse?) = cashBalanceRowsOrEmpty(response)
private fun pettyCashOperationRows(response: OperationBalanceDataResponse?) = pettyCashBalanceRowsOrEmpty(response)
private fun inventoryOperationRows(response: InventoryBalanceDataResponse?) = inventoryBalanceRowsOrEmpty(response)
private fun debtorsOperationRows(response: OperationBalanceDataResponse?) = debtorsBalanceRowsOrEmpty(response)
private fun receivableDocsOperationRows(response: ReceivableDocumentsBalanceDataResponse?) =
    receivableDocsBalanceRowsOrEmpty(response)
private fun collectingDocsOperationRows(response: CollectingDocumentsBalanceDataResponse?) =
    collectingDocsBalanceRowsOrEmpty(response)
private fun creditorsOperationRows(response: OperationBalanceDataResponse?) = creditorsBalanceRowsOrEmpty(response)
private fun payableDocsOperationRows(response: PayableDocumentsBalanceDataResponse?) = payableDocsBalanceRowsOrEmpty(response)
private fun otherAssetsOperationRows(response: OtherBalanceDataResponse?) = otherAssetsBalanceRowsOrEmpty(response)
private fun otherLiabilitiesOperationRows(response: OtherBalanceDataResponse?) = otherLiabilitiesBalanceRowsOrEmpty(response)
private fun capitalOperationRows(response: CapitalBalanceDataResponse?) = capitalBalanceRowsOrEmpty(response)
private fun legalReserveOperationRows(response: LegalReserveRetainedEarningsBalanceDataResponse?) =
    legalReserveBalanceRowsOrEmpty(response)
private fun otherEquityOperationRows(response: OtherBalanceDataResponse?) = otherEquityBalanceRowsOrEmpty(response)

// A Success state's data may be null; the row builders then give no rows.
private operator fun <T> ((T) -> List<BalanceOperationRow>).invoke(data: T?): List<BalanceOperationRow> =
    data?.let { this(it) } ?: emptyList()

/**
 * Success maps to isLoaded, and the other flags keep their defaults.
 */
private fun BalanceOperationUiState(rows: List<BalanceOperationRow>, success: Boolean) =
    BalanceOperationUiState(rows = rows, isLoaded = success)

/**
 * Maps screenName and contentKey onto the scope's screenKey and identityKey.
 */
@Composable
private fun OperationFormStateScope(screenName: String, contentKey: Any?, content: @Composable () -> Unit) =
    OperationFormStateScope(screenKey = screenName, identityKey = contentKey, content = content)

/**
 * A null exit action makes leaving without saving do nothing.
 */
@Composable
private fun rememberUnsavedChangesHandler(hasChanges: () -> Boolean, onExitWithoutSaving: (() -> Unit)?) =
    rememberUnsavedChangesHandler(hasChanges) { onExitWithoutSaving?.invoke() }

// Shows the submit state's errors through the shared handler; no other result is acted on here.
@Composable
private fun <T> com.garvatia.aino.data.model.State<T>.Result() = Result { }

/**
 * Draws nothing when isVisible is false.
 */
@Composable
private fun AppBarButton(
    onClick: () -> Unit,
    icon: ImageVector,
    iconSize: Dp,
    isLoading: Boolean,
    isVisible: Boolean,
) {
    if (isVisible) AppBarButton(onClick = onClick, icon = icon, iconSize = iconSize, isLoading = isLoading)
}

// The app bar of the balance form: the item's title, back through the unsaved-changes check, and
// the save action while rows may be changed.
@Composable
private fun OperationBalanceAppBarContent(
    operationConfig: BalanceOperationConfig,
    canModifyRows: Boolean,
    itemKey: BalanceItemKey,
    unsavedChangesHandler: UnsavedChangesHandlerState,
    operationUiState: BalanceOperationUiState,
    mySnackBar: StackedSnakbarHostState?,
    onBackClick: (() -> Unit)?,
    canSubmitBalances: Boolean,
    viewModel: OperationBalanceViewModel,
    saveSuccessMessage: String,
    submitState: com.garvatia.aino.data.model.State<Unit>,
    appBarScope: ColumnScope,
) {
    // The save action reads the latest submit state through this holder.
    val currentSubmitState = rememberUpdatedState(submitState)
    // Back in the app bar goes through the unsaved-changes handler, as the platform back does.
    AppBar(
        title = operationConfig.screenTitle,
        onBackClick = { unsavedChangesHandler.handleBackNavigation() },
        showMoreButton = true,
        moreButtons = {
            if (canModifyRows && mySnackBar != null) {
                // The save action exists only on editable screens that have a snackbar host for
                // reporting success.
                OperationBalanceContentAppBarAction(
                    operationUiState,
                    mySnackBar,
                    { onBackClick?.invoke() },
                    canSubmitBalances,
                    viewModel,
                    itemKey,
                    saveSuccessMessage,
                    currentSubmitState,
                )
            }
        }
    )
}

// The form body: the rows of the item, whose add and edit open the row sheet and whose delete
// removes the row from the view model.
@Composable
private fun OperationBalanceFormContent(
    itemKey: BalanceItemKey,
    rows: List<BalanceOperationRow>,
    operationColumns: List<BalanceOperationColumn>,
    listViewType: ListViewType,
    operationUiState: BalanceOperationUiState,
    canModifyRows: Boolean,
    canCreateOrDeleteRows: Boolean,
    viewModel: OperationBalanceViewModel,
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    coroutineScope: CoroutineScope,
    sheetStateHolder: MutableState<BalanceRowSheetState?>,
    isRowSheetVisibleHolder: MutableState<Boolean>,
    calendarType: CalendarType,
    hasUserModifiedRowsHolder: MutableState<Boolean>,
    formScope: ColumnScope,
) = BalanceTransactionsContent(
    itemKey = itemKey,
    rows = rows,
    columns = operationColumns,
    listViewType = listViewType,
    isLoading = operationUiState.isLoading,
    error = operationUiState.error,
    enableRowActions = canModifyRows,
    enableCreateAction = canCreateOrDeleteRows,
    onRetry = { viewModel.loadTransactionsFor(itemKey) },
    onListViewTypeChange = { viewType ->
        coroutineScope.launch { saveOperationBalanceListViewType(preferencesHelper, preferencesFKeys, viewType) }
    },
    onAddRowClick = {
        createDefaultSheetState(itemKey)?.let { sheet ->
            sheetStateHolder.value = sheet
            // Opens a blank sheet for the item; items with no blank sheet open nothing.
            isRowSheetVisibleHolder.value = true
        }
    },
    onEditRowClick = { rowId ->
        createSheetStateFromItem(itemKey, viewModel, rowId, calendarType)?.let { sheet ->
            sheetStateHolder.value = sheet
            // Opens the sheet filled from the row; a row that cannot be found opens nothing.
            isRowSheetVisibleHolder.value = true
        }
    },
    onDeleteRowClick = { rowId ->
        viewModel.removeBalanceItem(itemKey, rowId)
        hasUserModifiedRowsHolder.value = true
    },
)

/**
 * Forwards to operationBalanceSheetContent with the same arguments.
 */
@Composable
private fun OperationBalanceRowSheetContent(
    currentSheet: BalanceRowSheetState?,
    itemKey: BalanceItemKey,
    platform: Platform,
    canModifyRows: Boolean,
    viewModel: OperationBalanceViewModel,
    rowIdCounter: MutableState<Long>,
    errorTexts: BalanceFieldErrorTexts,
    calendarType: CalendarType,
    documentErrors: BalanceDocumentErrorTexts,
    debtorInvalidString: String,
    hasUserModifiedRows: MutableState<Boolean>,
    sheetScope: ColumnScope,
    dismiss: AinoBottomSheetDismissAction,
) = operationBalanceSheetContent(
    currentSheet, itemKey, platform, canModifyRows, viewModel, rowIdCounter, errorTexts, calendarType, documentErrors,
    debtorInvalidString, hasUserModifiedRows, sheetScope, dismiss,
)

// Checks and saves the sheet's row through handleRowSubmit; a saved row marks the rows changed.
private fun submitBalanceRows(
    canModifyRows: Boolean,
    itemKey: BalanceItemKey,
    sheet: BalanceRowSheetState,
    viewModel: OperationBalanceViewModel,
    errorTexts: BalanceFieldErrorTexts,
    calendarType: CalendarType,
    documentErrors: BalanceDocumentErrorTexts,
    debtorInvalidString: String,
    rowIdCounter: MutableState<Long>,
    hasUserModifiedRows: MutableState<Boolean>,
): Boolean {
    // A read-only screen refuses every submit.
    if (!canModifyRows) return false
    val saved = handleRowSubmit(
        itemKey, sheet, viewModel, rowIdCounter.value, { rowIdCounter.value = it }, errorTexts, calendarType,
        documentErrors, debtorInvalidString,
    )
    // Only a successful save marks the rows as changed; a failed validation leaves the flag as it
    // was.
    if (saved) hasUserModifiedRows.value = true
    return saved
}

/**
 * Capitalized aliases let the receivable form use these names for the lower-case keys.
 */
private val TextKey.Companion.Payer get() = TextKey.payer
private val TextKey.Companion.Number get() = TextKey.number
private val TextKey.Companion.Sayyad_id get() = TextKey.sayyad_id
private val TextKey.Companion.Amount get() = TextKey.amount
private val TextKey.Companion.Bank get() = TextKey.bank
private val TextKey.Companion.Branch get() = TextKey.branch
private val TextKey.Companion.Date get() = TextKey.date
private val TextKey.Companion.Bank_collection_account get() = TextKey.bank_collection_account
private val TextKey.Companion.Assignment_date get() = TextKey.assignment_date
/**
 * accept reads the confirm text.
 */
private val TextKey.Companion.accept get() = TextKey.confirm

// Submit reads the dates and the amount from their texts, so the picked values themselves are
// kept nowhere.
private val ReceivableDocsBalanceRowSheetState.dateRaw: MutableState<LocalDate?> get() = mutableStateOf(null)
private val ReceivableDocsBalanceRowSheetState.transferDateRaw: MutableState<LocalDate?> get() = mutableStateOf(null)
private val ReceivableDocsBalanceRowSheetState.amountDecimal: MutableState<Decimal?> get() = mutableStateOf(null)

@Composable
private fun BankName.getBankDetails() = com.garvatia.aino.platform.getBankDetails(this)

@Composable
private fun ScrollColumn(
    modifier: Modifier,
    scrollState: ScrollState,
    contentModifier: Modifier,
    content: @Composable ColumnScope.() -> Unit,
) = ScrollColumn(modifier = modifier, state = scrollState, contentModifier = contentModifier, content = content)

/**
 * Bold icons for the sheet's close and accept actions.
 */
private object Icons {
    val Close: ImageVector get() = PhosphorIcons.Bold.X
    val Check: ImageVector get() = PhosphorIcons.Bold.Check
}

@Composable
private fun CenterTextAppBar(title: String, navigationIcon: ImageVector, onNavigationClick: () -> Unit) =
    AppBar(title = title, backIcon = navigationIcon, onBackClick = onNavigationClick)

/**
 * The two button looks used by the row sheet.
 */
private enum class ButtonStyle { NoneBoldPrimary, NoneBoldPrimaryOutline }

@Composable
private fun AppButton(
    modifier: Modifier = Modifier,
    label: String,
    style: ButtonStyle,
    icon: ImageVector? = null,
    onClick: () -> Unit,
) = when (style) {
    // The filled button spans the full width and applies the weight modifier to its body. The
    // outlined button takes the modifier itself and shows a hand pointer on hover.
    ButtonStyle.NoneBoldPrimary -> MyButton(modifier = Modifier.fillMaxWidth(), bodyModifier = modifier, text = label, startIcon = icon, onClick = onClick)
    ButtonStyle.NoneBoldPrimaryOutline -> androidx.compose.material3.OutlinedButton(
        onClick = onClick,
        modifier = modifier.pointerHoverIcon(PointerIcon.Hand),
    ) {
        Text(text = label)
    }
}

// The row form of each balance item, as BalanceRowFormSheetContent shows it.
@Composable
private fun BalanceRowFormFields(itemKey: BalanceItemKey, sheet: BalanceRowSheetState, platform: Platform) {
    // The form is chosen by the sheet's type, and itemKey reaches only the forms that vary by
    // item.
    when (sheet) {
        is SourceBalanceRowSheetState -> SourceBalanceRowForm(itemKey, sheet, platform)
        is ContactBalanceRowSheetState -> ContactBalanceRowForm(itemKey, sheet, platform)
        is ReceivableDocsBalanceRowSheetState -> ReceivableDocsBalanceRowForm(itemKey, sheet, platform)
        is PayableDocsBalanceRowSheetState -> PayableDocsBalanceRowForm(sheet, platform)
        is InventoryBalanceRowSheetState -> InventoryBalanceRowForm(sheet, platform)
        is OtherBalanceRowSheetState -> OtherBalanceRowForm(itemKey, sheet, platform)
        is LegalReserveRetainedEarningsBalanceRowSheetState -> LegalReserveRetainedEarningsBalanceRowForm(sheet, platform)
    }
}

@Composable
private fun InventoryRowFormFields(sheet: BalanceRowSheetState, platform: Platform) =
    BalanceRowFormFields(BalanceItemKey.INVENTORY, sheet, platform)

@Composable
private fun BankRowFormFields(sheet: BalanceRowSheetState, platform: Platform) =
    BalanceRowFormFields(BalanceItemKey.BANK, sheet, platform)

/**
 * The cash and petty cash wrappers take the platform from getPlatform instead of a parameter.
 */
@Composable
private fun CashRowFormFields(sheet: BalanceRowSheetState) = BalanceRowFormFields(BalanceItemKey.CASH, sheet, getPlatform())

@Composable
private fun PettyCashRowFormFields(sheet: BalanceRowSheetState) =
    BalanceRowFormFields(BalanceItemKey.PETTY_CASH, sheet, getPlatform())

@Composable
private fun DebtorsRowFormFields(sheet: BalanceRowSheetState, platform: Platform) =
    BalanceRowFormFields(BalanceItemKey.DEBTORS, sheet, platform)

@Composable
private fun CreditorsRowFormFields(sheet: BalanceRowSheetState, platform: Platform) =
    BalanceRowFormFields(BalanceItemKey.CREDITORS, sheet, platform)

@Composable
private fun OtherAssetsRowFormFields(sheet: BalanceRowSheetState, platform: Platform) =
    BalanceRowFormFields(BalanceItemKey.OTHER_ASSETS, sheet, platform)

@Composable
private fun OtherLiabilitiesRowFormFields(sheet: BalanceRowSheetState, platform: Platform) =
    BalanceRowFormFields(BalanceItemKey.OTHER_LIABILITIES, sheet, platform)

@Composable
private fun OtherEquityRowFormFields(sheet: BalanceRowSheetState, platform: Platform) =
    BalanceRowFormFields(BalanceItemKey.OTHER_EQUITY, sheet, platform)

@Composable
private fun ReceivableDocsRowFormFields(sheet: BalanceRowSheetState, platform: Platform) =
    BalanceRowFormFields(BalanceItemKey.DOCUMENTS_RECEIVABLE, sheet, platform)

@Composable
private fun CollectingDocsRowFormFields(sheet: BalanceRowSheetState, platform: Platform) =
    BalanceRowFormFields(BalanceItemKey.COLLECTING_DOCUMENTS, sheet, platform)

@Composable
private fun PayableDocsRowFormFields(sheet: BalanceRowSheetState, platform: Platform) =
    BalanceRowFormFields(BalanceItemKey.PAYABLE_DOCUMENTS, sheet, platform)

/**
 * No sheet type is specific to capital, so whatever sheet arrives is dispatched by its own type.
 */
@Composable
private fun CapitalRowFormFields(sheet: BalanceRowSheetState, platform: Platform) =
    BalanceRowFormFields(BalanceItemKey.CAPITAL, sheet, platform)

@Composable
private fun LegalReserveRetainedEarningsRowFormFields(sheet: BalanceRowSheetState, platform: Platform) =
    BalanceRowFormFields(BalanceItemKey.LEGAL_RESERVE_RETAINED_EARNINGS, sheet, platform)

/**
 * Maps expanded to visible and onSelectBank to the picker's item click.
 */
@Composable
private fun BankScreen(
    expanded: MutableState<Boolean>,
    onDismiss: () -> Unit,
    onSelectBank: (BankName, com.garvatia.aino.kmp.ui.model.BankDetails) -> Unit,
) = BankScreen(visible = expanded, onDismiss = onDismiss, onItemClick = onSelectBank)

/**
 * The product's main unit fills the inventory row's unit.
 */
private val Product.unit1: String get() = mainUnit

/**
 * Example: -250 with wrapping on gives the formatted 250 in parentheses. Zero and positive values
 * are formatted as usual.
 */
@Composable
private fun Decimal.formatCurrency(wrapParenthesesForNegative: Boolean): String =
    if (wrapParenthesesForNegative && signum() < 0) "(${abs().formatCurrency()})" else formatCurrency()

private fun isLessThanOrEqualTo(maxWidth: Dp, range: WindowType) =
    isLessThanOrEqualTo(width = maxWidth, windowType = range)

// Picking an account takes its detail type and drops the detail chosen for the previous account.
private fun OtherBalanceRowSheetState.onAccountSelected(id: Long, name: String, code: String, recordItem: Any?, isLeaf: Boolean) {
    accountId.value = id
    accountName.value = name
    // Data that is not an AccountItemResponse leaves the detail type null, so no subsidiary is
    // required.
    detailType.value = (recordItem as? com.garvatia.aino.data.model.AccountItemResponse)?.detailType
    clearDetail()
    accountError.value = ""
}

/**
 * Typing in the description clears its error.
 */
private fun OtherBalanceRowSheetState.onDescriptionChange(value: TextFieldValue) {
    description.textField.value = value
    description.error.value = ""
}

private fun OtherBalanceRowSheetState.onDetailValueChange(value: TextFieldValue) {
    description.textField.value = value
}

// Debtor money field of the other-balance row sheet.
@Composable
private fun OtherBalanceDebtorField(
    sheet: OtherBalanceRowSheetState,
    platform: Platform,
    currencyHelper: CurrencyHelper,
    modifier: Modifier,
) {
    // Same wiring as the credit field: an emptied text is written again as empty through
    // onDefaultClick.
    MoneyTextField(
        value = sheet.debtor.value,
        onValueChange = { value -> sheet.debtor.value = value },
        modifier = modifier,
        label = stringResource(TextKey.debit),
        platform = platform,
        errorMessage = sheet.debtorError.value,
        onDefaultClick = { value -> sheet.debtor.value = value.copy(text = "") },
        onSettleClick = { result ->
            val textValue = currencyHelper.getMoneyText(result, false)
            sheet.debtor.value = sheet.debtor.value.copy(
                text = textValue, selection = TextRange(textValue.length),
            )
        },
    )
}

/**
 * The compact and wide layouts use separate names for the same setters; the Alt variants empty the
 * query.
 */
private fun compactSearchValueChanged(searchTextField: FieldStates, value: TextFieldValue) = setSearchText(searchTextField, value)
private fun compactSearchValueChangedAlt(searchTextField: FieldStates, value: TextFieldValue) = clearSearchText(searchTextField, value)
private fun wideSearchValueChanged(searchTextField: FieldStates, value: TextFieldValue) =
    setSearchTextFromList(searchTextField, value)
private fun wideSearchValueChangedAlt(searchTextField: FieldStates, value: TextFieldValue) =
    clearSearchTextFromList(searchTextField, value)

/**
 * Short names for the row and column types used by the table body.
 */
private typealias BalanceRow = BalanceOperationRow
private typealias BalanceColumn = BalanceOperationColumn

/**
 * Overload that takes id callbacks. Its parameters erase to the same JVM types as the row-callback
 * version, so it needs its own JVM name. Ids become rows here and become ids again in
 * BalanceRowTableSection, which looks each row up in visibleRows; an id that is not among the
 * visible rows is dropped.
 */
@JvmName("balanceTransactionsContentBodyByRowId")
@Composable
private fun balanceTransactionsContentBody(
    horizontalPadding: Dp,
    searchTextField: FieldStates,
    itemKey: BalanceItemKey,
    visibleRows: List<BalanceOperationRow>,
    columns: List<BalanceOperationColumn>,
    listViewType: ListViewType,
    rowListState: LazyListState,
    rowTableState: LazyListState,
    isLoading: Boolean,
    error: Throwable?,
    enableRowActions: Boolean,
    onRetry: () -> Unit,
    onEditRowClick: (Long) -> Unit,
    onDeleteRowClick: (Long) -> Unit,
    onListViewTypeChange: (ListViewType) -> Unit,
    paddingValues: PaddingValues,
) = balanceTransactionsContentBody(
    horizontalPadding = horizontalPadding,
    searchTextField = searchTextField,
    itemKey = itemKey,
    visibleRows = visibleRows,
    columns = columns,
    listViewType = listViewType,
    rowListState = rowListState,
    rowTableState = rowTableState,
    isLoading = isLoading,
    error = error,
    enableRowActions = enableRowActions,
    onRetry = onRetry,
    onEditRowClick = { row: BalanceRow -> onEditRowClick(row.id) },
    onDeleteRowClick = { row: BalanceRow -> onDeleteRowClick(row.id) },
    onListViewTypeChange = onListViewTypeChange,
    paddingValue = paddingValues,
)

/**
 * Overload that takes row callbacks. An id from the table is looked up in visibleRows and the row
 * is passed on; an id that is not found does nothing.
 */
@JvmName("balanceRowTableSectionByRow")
@Composable
private fun BalanceRowTableSection(
    itemKey: BalanceItemKey,
    visibleRows: List<BalanceOperationRow>,
    columns: List<BalanceOperationColumn>,
    listViewType: ListViewType,
    rowListState: LazyListState,
    rowTableState: LazyListState,
    isLoading: Boolean,
    error: Throwable?,
    enableRowActions: Boolean,
    onRetry: () -> Unit,
    onEditRowClick: (BalanceOperationRow) -> Unit,
    onDeleteRowClick: (BalanceOperationRow) -> Unit,
) = BalanceRowTableSection(
    itemKey = itemKey,
    rows = visibleRows,
    columns = columns,
    listViewType = listViewType,
    listLazyListState = rowListState,
    tableLazyListState = rowTableState,
    isLoading = isLoading,
    error = error,
    enableActions = enableRowActions,
    onRetry = onRetry,
    onEditRowClick = { id -> visibleRows.firstOrNull { it.id == id }?.let(onEditRowClick) },
    onDeleteRowClick = { id -> visibleRows.firstOrNull { it.id == id }?.let(onDeleteRowClick) },
)

/**
 * Maps the tab arguments onto the shared tab component's parameter names.
 */
@Composable
private fun MyTab(
    modifier: Modifier,
    selectedIndex: Int,
    tabItems: List<TabItem>,
    tabHeight: Dp,
    shouldIgnoreOrientation: Boolean,
    contentArrangement: TabContentArrangement,
    onTabClick: (Int) -> Unit,
) = MyTab(
    modifier = modifier,
    currentTab = selectedIndex,
    tabList = tabItems,
    height = tabHeight,
    contentArrangement = contentArrangement,
    onClick = onTabClick,
)

/**
 * Maps the submit-side names onto the response fields: amount to amountPrice, branch to
 * bankBranch, the cheque states to status and firstStatus, and the flow bank to the
 * bankInCollection fields.
 */
private fun ReceivableDocumentsBalanceItemResponse(
    id: Long,
    number: String,
    sayyadNumber: String,
    date: LocalDateTime?,
    amount: Decimal,
    contactId: Long?,
    contactName: String,
    bankName: String,
    branch: String,
    bankAccountImage: BankName?,
    chequeStateType: ChequeStateType,
    previousChequeStateType: ChequeStateType?,
    flowBankId: Long?,
    flowBankName: String,
    transferDate: LocalDateTime?,
) = ReceivableDocumentsBalanceItemResponse(
    id = id,
    number = number,
    sayyadNumber = sayyadNumber,
    date = date,
    amountPrice = amount,
    contactId = contactId,
    contactName = contactName,
    bankName = bankName,
    bankBranch = branch,
    bankImage = bankAccountImage,
    status = chequeStateType,
    firstStatus = previousChequeStateType,
    bankInCollectionId = flowBankId,
    bankInCollectionName = flowBankName,
    handoverDateToBank = transferDate,
)

/**
 * Payable mapping with the same cheque-state to status naming.
 */
private fun PayableDocumentsBalanceItemResponse(
    id: Long,
    number: String,
    sayyadNumber: String,
    date: LocalDateTime?,
    amount: Decimal,
    contactName: String,
    bankId: Long?,
    bankName: String,
    bankAccountingCode: Long,
    chequeStateType: ChequeStateType,
    previousChequeStateType: ChequeStateType?,
) = PayableDocumentsBalanceItemResponse(
    id = id,
    number = number,
    sayyadNumber = sayyadNumber,
    date = date,
    amountPrice = amount,
    contactName = contactName,
    bankId = bankId,
    bankName = bankName,
    bankAccountingCode = bankAccountingCode,
    status = chequeStateType,
    firstStatus = previousChequeStateType,
)

/**
 * Only true shows the currency; false and null leave it off.
 */
@Composable
private fun Decimal.formatCurrency(withSymbol: Boolean?): String = formatCurrency(currency = withSymbol == true)

/**
 * Needs its own JVM name because it has the same JVM signature as the textAlign extension.
 */
@JvmName("textAlignForm")
private fun textAlign(column: BalanceOperationColumn) = column.textAlign()

@Composable
private fun RowScope.RowColumnTextContent(
    text: String,
    textAlign: TextAlign,
    column: BalanceOperationColumn,
    showDivider: Boolean,
) = RowColumnTextContent(text = text, textAlign = textAlign, columnConfig = column, isLast = showDivider)

@Composable
private fun RowContent(clickable: Boolean, onClick: () -> Unit, content: @Composable RowScope.() -> Unit) =
    RowContent(tableRowClickEnabled = clickable, onClick = onClick, content = content)

// formStringSaver for a state that may be null: a null state saves nothing.
@JvmName("nullableFormStringSaver")
private fun <T> formStringSaver(save: androidx.compose.runtime.saveable.SaverScope.(T) -> String?, restore: (String) -> T) =
    Saver<T, String>(
        save = { com.garvatia.aino.kmp.ui.component.FormStatePayloads.saveString(save(it) ?: return@Saver null) },
        restore = { com.garvatia.aino.kmp.ui.component.FormStatePayloads.restoreString(it)?.let(restore) },
    )

/**
 * The actions go into the more-buttons slot, and the back button follows showBack.
 */
@Composable
private fun AppBar(
    title: String,
    showBack: Boolean,
    centerTitle: Boolean,
    elevated: Boolean,
    onBack: () -> Unit,
    actions: @Composable () -> Unit,
) = AppBar(title = title, showBackButton = showBack, onBackClick = onBack, showMoreButton = true, moreButtons = actions)

@Composable
private fun balanceTransactionsContentFab(
    enableCreateAction: Boolean,
    isLoading: Boolean,
    error: Throwable?,
    listViewType: ListViewType,
    rowListState: LazyListState,
    rowTableState: LazyListState,
    rows: List<BalanceOperationRow>,
    onAddRowClick: () -> Unit,
) = BalanceTransactionsAddButton(
    enableCreateAction, isLoading, error, listViewType, rowListState, rowTableState, rows, onAddRowClick,
)

/**
 * extended maps to isScrollingUp, and isLast maps to isEmpty.
 */
@Composable
private fun AddFloatingButton(text: String, extended: Boolean, isLast: Boolean, onClick: () -> Unit) =
    AddFloatingButton(text = text, isScrollingUp = extended, isEmpty = isLast, onClick = onClick)

// A column's value as the row's search text takes it; a column missing from values adds "".
private fun searchableNameForColumn(row: BalanceOperationRow, column: BalanceOperationColumn): String =
    row.values[column].orEmpty()

private fun toDateSlashString(date: LocalDate, calendarType: CalendarType) = date.toDateSlashString(calendarType)

// An amount as the money fields show it after a calculator result: grouped, with no currency.
private fun CurrencyHelper.format(value: Decimal): String = getMoneyText(value, false)

/**
 * Table adapter. A placeholder without a loaded item is keyed by its index, and the list view
 * finds an item's index in the loaded snapshot. Reordering is off here, so onMove is null.
 */
@Composable
private fun <T : Any> Table(
    horizontalPadding: Dp,
    listLazyListState: LazyListState,
    tableLazyListState: LazyListState,
    items: androidx.paging.compose.LazyPagingItems<T>,
    itemKey: (T) -> Any,
    columns: List<com.garvatia.aino.kmp.ui.model.TableColumn>,
    listViewType: ListViewType,
    onRefresh: () -> Unit,
    onRetry: () -> Unit,
    headerContent: @Composable RowScope.() -> Unit,
    itemContent: @Composable (Int, T) -> Unit,
    emptyMessage: String,
    isReorderEnabled: Boolean,
) = Table(
    padding = horizontalPadding,
    lazyListState = listLazyListState,
    lazyTableState = tableLazyListState,
    list = items,
    key = { index -> items.peek(index)?.let(itemKey) ?: index },
    columns = columns.toMutableList(),
    listViewType = listViewType,
    onRefresh = onRefresh,
    onRetry = onRetry,
    tableHeader = headerContent,
    tableRow = { index, item -> itemContent(index, item) },
    listContent = { item -> itemContent(items.itemSnapshotList.items.indexOf(item), item) },
    emptyTitle = emptyMessage,
    onMove = if (isReorderEnabled) { _, _ -> } else null,
)

// One row of the balance table: a click edits the row, and the cells show its values and actions.
@Composable
private fun BalanceRowContent(
    isAnyVisible: Boolean,
    index: Int,
    item: BalanceOperationRow,
    columns: List<BalanceOperationColumn>,
    shouldShowOperationMenu: Boolean,
    onEditRowClick: (Long) -> Unit,
    shouldShowDeleteRow: Boolean,
    onDeleteRowClick: (Long) -> Unit,
) = BalanceRowTableRow(row = item, enableActions = shouldShowOperationMenu, onEditRowClick = onEditRowClick) {
    // Ids arrive untyped, and only Long ids are forwarded.
    BalanceRowTableCells(
        columns = columns,
        enableActions = shouldShowOperationMenu,
        row = item,
        index = index,
        onEditRowClick = { id -> (id as? Long)?.let(onEditRowClick) },
        showDeleteAction = shouldShowDeleteRow,
        onDeleteRowClick = { id -> (id as? Long)?.let(onDeleteRowClick) },
    )
}

/**
 * Maps withGroupingSeparator onto the helper's comma flag.
 */
private fun CurrencyHelper.getMoneyText(price: Decimal, withGroupingSeparator: Boolean) =
    getMoneyText(value = price, comma = withGroupingSeparator)

// An amount as text with the given decimals, optionally followed by the currency name.
private fun Decimal.FormatAnyPrice(currencyName: String, isCurrency: Boolean, decimals: Int) =
    formatMoneyText(value = this, decimals = decimals, currencyName = currencyName, currency = isCurrency)

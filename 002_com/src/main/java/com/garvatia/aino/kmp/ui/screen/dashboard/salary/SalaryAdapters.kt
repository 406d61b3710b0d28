/*
 * Forwards the salary screens' calls to shared components, models and view-model methods,
 * renaming, reordering or trimming parameters on the way. Many forms share a name, such as several
 * AppBar, MyTab and PopUpMenuItem overloads, and are told apart by parameter names, order or
 * types, so a call with named arguments picks one form. Most bodies pass values straight through.
 * A few add their own steps: the account dropdown reads the selected account's name through its
 * own AccountViewModel, the money field turns typed text into a Decimal, and the two Table forms
 * build list keys from paged items with the index as fallback. printSalary writes the chosen print
 * type and paper into MutableState values the caller owns, before it starts the print.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import com.garvatia.aino.kmp.ui.component.HandlePrintState
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.kmp.ui.component.RowColumnCheckBoxContent
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import com.garvatia.aino.kmp.ui.component.PlatformPullToRefreshBox
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.utils.DateTimeFormat
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.OperationSalaryRequest
import com.garvatia.aino.utils.toDateSlash
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PrintSalaryRequest
import com.garvatia.aino.data.model.SalaryIdRequest
import com.garvatia.aino.data.model.SalaryMultiIdRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.viewmodel.SalaryViewModel
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyListScope
import com.garvatia.aino.data.model.AccountKey
import com.garvatia.aino.data.model.DetailType
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.TextUnit
import com.garvatia.aino.kmp.ui.component.AinoBottomSheetDismissAction
import com.garvatia.aino.platform.PreferencesHelper
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import com.garvatia.aino.kmp.ui.viewmodel.AccountViewModel
import org.koin.compose.viewmodel.koinViewModel
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.SalaryAmountRequest
import com.garvatia.aino.data.model.SalaryFieldKind
import com.garvatia.aino.data.model.SalaryField
import com.garvatia.aino.data.model.SalaryRowRequest
import com.garvatia.aino.data.model.SalarySettingsResponse
import com.garvatia.aino.kmp.ui.component.DetailSpecItem
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.component.OperationSummaryCard
import com.garvatia.aino.kmp.ui.component.OperationSummaryRowItem
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.TabItem
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.utils.toDecimalOrNull
import io.github.kormium.decimal.Decimal
import sh.calvin.reorderable.ReorderableCollectionItemScope
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Note

// The salary files call settled components and models under other names and shapes; each form
// here hands on to the settled one.

internal fun DetailSpecItem(name: String, value: String, icon: ImageVector) = DetailSpecItem(label = name, value = value, icon = icon)

/**
 * fieldAmount below matches on the fieldKey set here, so key must equal the SalaryField's key for
 * this amount to be found.
 */
internal fun SalaryAmountRequest(key: String, amount: Decimal) = SalaryAmountRequest(fieldKey = key, amount = amount)

/**
 * Names map onto the model's own: employerContribution goes to employerInsurance, unemployment to
 * unemploymentInsurance, employeeContribution to employeeInsurance, holidayDays to remainingLeave
 * and overtimeHours to workingHours, so a value passed under one name is read back from the model
 * under the other.
 */
internal fun SalaryRowRequest(
    contactId: Long,
    contactName: String,
    description: String,
    amounts: List<SalaryAmountRequest>,
    employerContribution: Decimal,
    unemployment: Decimal,
    employeeContribution: Decimal,
    loan: Decimal,
    tax: Decimal,
    workingDays: Decimal,
    holidayDays: Decimal,
    overtimeHours: Decimal,
) = SalaryRowRequest(
    contactId = contactId, contactName = contactName, description = description, amounts = amounts,
    employerInsurance = employerContribution, unemploymentInsurance = unemployment,
    employeeInsurance = employeeContribution, loan = loan, tax = tax, workingDays = workingDays,
    remainingLeave = holidayDays, workingHours = overtimeHours,
)

// Parameters in another order than the constructor's, so the two stand side by side.
internal fun SalaryRowColumn(width: Int, title: String, flex: Boolean): TableColumn =
    SalaryRowColumn(title = title, width = width, increaseWidth = flex)

/**
 * Sets only the title; subtitle, spacing and font size keep the TabItem defaults.
 */
internal fun TabItem(label: String) = TabItem(title = label)

/**
 * itemSpace is passed as braekOffset, and the other values keep their names.
 */
internal fun TabItem(title: String, subTitle: String, itemSpace: Dp, fontSize: TextUnit) =
    TabItem(title = title, subTitle = subTitle, braekOffset = itemSpace, fontSize = fontSize)

/**
 * Suspends like setString, so it has to be called from a coroutine.
 */
internal suspend fun PreferencesHelper.putString(key: String, value: String) = setString(key, value)

/**
 * In the shared formatter the currency flag is withSymbol OR showUnit: withSymbol = false and
 * showUnit = true gives currency = true, and both false give currency = false.
 */
@Composable
internal fun Decimal.formatCurrency(
    trimTrailingZero: Boolean = false,
    includePersianZeros: Boolean = false,
    withSymbol: Boolean = false,
    showUnit: Boolean = false,
): String = formatCurrency(currency = withSymbol || showUnit)

/**
 * Same rule as the extension above: currency is on when withCurrency or withUnit is true. The
 * qualified receiver call goes to the shared formatter's currency parameter, not to this function.
 */
@Composable
internal fun formatCurrency(number: Decimal, withCurrency: Boolean, withUnit: Boolean, withDecimal: Boolean): String =
    number.formatCurrency(currency = withCurrency || withUnit)

/**
 * The first amount whose fieldKey equals the field's key wins, so a duplicate key later in the
 * list is never read. A field with no amount counts as zero; for example, amounts [basic=100,
 * bonus=20] give 20 for bonus and ZERO for overtime.
 */
internal fun fieldAmount(field: SalaryField, row: SalaryRowRequest): Decimal =
    row.amounts.firstOrNull { it.fieldKey == field.key }?.amount ?: Decimal.ZERO

/**
 * The extra computes its own value from the row.
 */
internal fun extraAmount(extra: SalaryExtra, row: SalaryRowRequest): Decimal = extra.value(row)

/**
 * A row's total is its net under the given settings, so it changes when the settings change even
 * if the row does not.
 */
internal fun SalaryRowRequest.salaryRowTotal(settings: SalarySettingsResponse): Decimal = net(settings)

/**
 * Same figure as salaryRowTotal, with the row as an argument instead of the receiver.
 */
internal fun net(row: SalaryRowRequest, settings: SalarySettingsResponse): Decimal = row.net(settings)

/**
 * Only the title reaches the warning snackbar.
 */
internal fun StackedSnakbarHostState.showWarning(title: String) = showWarningSnackbar(title = title)

/**
 * Wraps a plain list as LazyPagingItems so list screens can reuse the paged Table. The qualified
 * name calls the utils function, not this extension of the same name.
 */
@Composable
internal fun <T : Any> List<T>.rememberBalanceRowPagingItems(isLoading: Boolean): LazyPagingItems<T> =
    com.garvatia.aino.kmp.ui.utils.rememberBalanceRowPagingItems(this, isLoading)

// The summary card of the row totals, then the total banner when there is one.
@Composable
internal fun salarySummaryContent(rows: List<OperationSummaryRowItem>, total: DetailSpecItem?) {
    // The card is drawn first, so the total banner always sits below it.
    OperationSummaryCard(rows)
    // Only the total's label and value text reach the banner, so its icon and any onValueClick are
    // not used here.
    if (total != null) com.garvatia.aino.kmp.ui.component.OperationSummaryTotal(total.label, total.value)
}

/**
 * Returns the receiver itself, so item.row and item name the same SalaryDisplayRow.
 */
internal val SalaryDisplayRow.row: SalaryDisplayRow get() = this

/**
 * Gives the row's own key, in the shape that Table's keyProvider takes.
 */
internal fun salaryRowKey(row: SalaryDisplayRow): Any = row.key

/**
 * Draws one header cell per column, in list order, so the cells line up with the row cells built
 * from the same columns.
 */
@Composable
internal fun RowScope.salaryRowsTableHeader(columns: List<TableColumn>) {
    // Only the last cell gets isLast: with three columns, lastIndex is 2 and only index 2 is
    // flagged. An empty list draws no cells.
    columns.forEachIndexed { index, column -> HeaderColumnContent(column, isLast = index == columns.lastIndex) }
}

/**
 * Spacing becomes the table padding, rowActions the list-view content and loadingRows the loading
 * state. The columns are copied into a new mutable list on each call, so the caller's list is
 * never handed to the table.
 */
@Composable
internal fun <T : Any> Table(
    items: LazyPagingItems<T>,
    columns: List<TableColumn>,
    viewType: ListViewType,
    listState: LazyListState,
    tableState: LazyListState,
    modifier: Modifier,
    spacing: Dp,
    keyProvider: (T) -> Any,
    header: @Composable RowScope.() -> Unit,
    tableRow: @Composable ReorderableCollectionItemScope.(Int, T) -> Unit,
    rowActions: @Composable ReorderableCollectionItemScope.(T) -> Unit,
    onMove: ((Int, Int) -> Unit)?,
    loadingRows: Boolean,
    showFooter: Boolean,
    emptyTitle: String,
    emptyDescription: String,
) = com.garvatia.aino.kmp.ui.component.Table(
    modifier = modifier,
    padding = spacing,
    lazyListState = listState,
    lazyTableState = tableState,
    list = items,
    key = { index -> items.peek(index)?.let(keyProvider) ?: index },
    columns = columns.toMutableList(),
    listViewType = viewType,
    tableHeader = header,
    tableRow = tableRow,
    listContent = rowActions,
    emptyTitle = emptyTitle,
    emptyDescription = emptyDescription,
    showLoadingState = loadingRows,
    onMove = onMove,
)

/**
 * The more button is always requested. While isLoading is true its area stays empty, and once
 * false the caller's action is shown.
 */
@Composable
internal fun AppBar(
    title: String,
    showBackButton: Boolean,
    isLoading: Boolean,
    onNavigationClick: () -> Unit,
    isEnabledAction: Boolean,
    action: @Composable () -> Unit,
) = com.garvatia.aino.kmp.ui.component.AppBar(
    title = title,
    showBackButton = showBackButton,
    onBackClick = onNavigationClick,
    showMoreButton = true, moreButtons = { if (!isLoading) action() },
)

/**
 * A blank error, such as "" or "  ", becomes null, so the dropdown shows no error message for it.
 * tag is used as the dropdown's cacheKey.
 */
@Composable
internal fun CustomDropdownMenuBox(
    label: String,
    icon: ImageVector?,
    type: DropdownType,
    selectedId: Long?,
    selectedName: String,
    enabled: Boolean,
    isRequired: Boolean,
    isLoading: Boolean,
    error: String,
    onSelect: (Long?, String, String?, Any?, Boolean) -> Unit,
    onClear: () -> Unit,
    tag: String,
    clearable: Boolean,
    multiSelect: Boolean,
    modifier: Modifier = Modifier,
) = com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox(
    modifier = modifier,
    label = label,
    leadingIcon = icon,
    enabled = enabled,
    errorMessage = error.ifBlank { null },
    allowClearSelection = clearable,
    isLoading = isLoading,
    dropdownType = type,
    selectedItemId = selectedId,
    selectedItemName = selectedName,
    onItemSelected = onSelect,
    onRemoveSelectedItem = onClear,
    cacheKey = tag,
)

/**
 * Each edit goes to onValueChange first and then to onValueChangeTextField when one is given.
 * onDone receives the value from the composition that built this lambda. Without onDone the IME
 * action has no handler. The default FocusRequester is remembered per call site, so it survives
 * recomposition.
 */
@Composable
internal fun CustomTextField(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    label: String = "",
    modifier: Modifier = Modifier,
    onDone: ((TextFieldValue) -> Unit)? = null,
    icon: ImageVector? = null,
    trailingVector: ImageVector? = null,
    onValueChangeTextField: ((TextFieldValue) -> Unit)? = null,
    focusRequester: FocusRequester = remember { FocusRequester() },
    readOnly: Boolean = false,
    singleLine: Boolean = true,
    maxLength: Int = Int.MAX_VALUE,
    imeAction: ImeAction = ImeAction.Next,
    keyboardType: KeyboardType = KeyboardType.Text,
    error: String? = null,
    enabled: Boolean = true,
    hint: String? = null,
    onDeleteClick: (() -> Unit)? = null,
) = com.garvatia.aino.kmp.ui.component.CustomTextField(
    placeholder = hint,
    onClearClick = onDeleteClick,
    modifier = modifier,
    value = value,
    onValueChange = { onValueChange(it); onValueChangeTextField?.invoke(it) },
    label = label,
    leadingIcon = icon,
    trailingIcon = trailingVector,
    focusRequester = focusRequester,
    keyboardType = keyboardType,
    imeAction = imeAction,
    maxLength = maxLength,
    error = error,
    singleLine = singleLine,
    readOnly = readOnly,
    enabled = enabled,
    onImeAction = onDone?.let { done -> { done(value) } },
)

/**
 * All three callbacks fire on each edit. Text that toDecimalOrNull returns null for is reported to
 * onValueChangeDecimal as Decimal.ZERO rather than being skipped.
 */
@Composable
internal fun MoneyTextField(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    onValueChangeTextField: (TextFieldValue) -> Unit,
    modifier: Modifier = Modifier,
    label: String = "",
    readOnly: Boolean = false,
    onValueChangeDecimal: (Decimal) -> Unit = { },
) = com.garvatia.aino.kmp.ui.component.MoneyTextField(
    value = value,
    // The amount goes out before the typed text, so a caller that writes both into one field keeps the text and its cursor.
    onValueChange = { onValueChangeDecimal(it.text.toDecimalOrNull() ?: Decimal.ZERO); onValueChange(it); onValueChangeTextField(it) },
    modifier = modifier,
    label = label,
    readOnly = readOnly,
)

/**
 * selectedIndex is the current tab and onSelect receives the tapped tab's index.
 */
@Composable
internal fun MyTab(modifier: Modifier = Modifier, selectedIndex: Int, onSelect: (Int) -> Unit, items: List<TabItem>) =
    com.garvatia.aino.kmp.ui.component.MyTab(modifier = modifier, currentTab = selectedIndex, tabList = items, onClick = onSelect)

/**
 * text is the banner's label and amount its value, both already formatted strings.
 */
@Composable
internal fun OperationSummaryTotal(text: String, amount: String, modifier: Modifier = Modifier) =
    com.garvatia.aino.kmp.ui.component.OperationSummaryTotal(label = text, value = amount, modifier = modifier)

/**
 * clickable maps to tableRowClickEnabled, and the shared row decides whether onClick can fire.
 */
@Composable
internal fun RowContent(clickable: Boolean, onClick: () -> Unit, content: @Composable RowScope.() -> Unit) =
    com.garvatia.aino.kmp.ui.component.RowContent(tableRowClickEnabled = clickable, onClick = onClick, content = content)

/**
 * isScrolled decides whether the tab row scrolls.
 */
@Composable
internal fun MyTab(
    modifier: Modifier = Modifier,
    select: Int,
    list: List<TabItem>,
    minSpaceBetweenTabIsScroll: Dp,
    isScrolled: Boolean,
    onSelect: (Int) -> Unit,
) = com.garvatia.aino.kmp.ui.component.MyTab(
    modifier = modifier, currentTab = select, tabList = list, scrollable = isScrolled, onClick = onSelect,
)

/**
 * Sets only the title and the back action; the other bar settings keep their defaults.
 */
@Composable
internal fun AppBar(title: String, onBack: () -> Unit) =
    com.garvatia.aino.kmp.ui.component.AppBar(title = title, onBackClick = onBack)

/**
 * imageVector is passed as the card's icon, and the checked state stays with the caller through
 * onCheckedChange.
 */
@Composable
internal fun CheckableCard(
    title: String,
    imageVector: ImageVector,
    isChecked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) = com.garvatia.aino.kmp.ui.component.CheckableCard(
    title = title, icon = imageVector, isChecked = isChecked, onCheckedChange = onCheckedChange, modifier = modifier,
)

/**
 * The sheet is shown while showBottomSheet is true. onDismiss maps to onDismissed, and content
 * gets a dismiss action it can call to close the sheet.
 */
@Composable
internal fun AinoModalBottomSheet(
    showBottomSheet: Boolean,
    onDismiss: () -> Unit,
    containerColor: Color,
    content: @Composable ColumnScope.(dismiss: AinoBottomSheetDismissAction) -> Unit,
) = com.garvatia.aino.kmp.ui.component.AinoModalBottomSheet(
    visible = showBottomSheet, onDismissed = onDismiss, containerColor = containerColor, content = content,
)

/**
 * Same mapping as the form above. Only parameter order and names differ, which keeps the two
 * signatures apart.
 */
@Composable
internal fun AinoModalBottomSheet(
    onDismissRequest: () -> Unit,
    visible: Boolean,
    containerColor: Color,
    content: @Composable ColumnScope.(dismiss: AinoBottomSheetDismissAction) -> Unit,
) = com.garvatia.aino.kmp.ui.component.AinoModalBottomSheet(
    visible = visible, onDismissed = onDismissRequest, containerColor = containerColor, content = content,
)

/**
 * showClose decides the back button, onClose is its action and buttons fill the more area, which
 * is always requested.
 */
@Composable
internal fun AppBar(
    title: String,
    showClose: Boolean,
    showDivider: Boolean,
    onClose: () -> Unit,
    buttons: @Composable () -> Unit,
) = com.garvatia.aino.kmp.ui.component.AppBar(title = title, showBackButton = showClose, onBackClick = onClose, showMoreButton = true, moreButtons = buttons)

/**
 * enable is passed as enabled, and isLoading defaults to false.
 */
@Composable
internal fun AppBarButton(
    icon: ImageVector,
    iconSize: Dp,
    isLoading: Boolean = false,
    enable: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) = com.garvatia.aino.kmp.ui.component.AppBarButton(
    modifier = modifier, onClick = onClick, icon = icon, iconSize = iconSize, isLoading = isLoading, enabled = enable,
)

/**
 * index is the current tab and onClick receives the tapped tab's index.
 */
@Composable
internal fun MyTab(modifier: Modifier = Modifier, index: Int, tabs: List<TabItem>, onClick: (Int) -> Unit) =
    com.garvatia.aino.kmp.ui.component.MyTab(modifier = modifier, currentTab = index, tabList = tabs, onClick = onClick)

/**
 * value is the field's label and validate its error text. openToCheckAll allows choosing all
 * accounts, allowNewItems is passed as accountsKey and detailTypeEntitiesList as detailTypes.
 */
@Composable
internal fun CustomDropdownMenuBox(
    dropdownRange: DropdownType,
    openToCheckAll: Boolean,
    value: String,
    validate: String?,
    enable: Boolean,
    required: Boolean = false,
    afterChoose: (Long, String, String?, Any?, Boolean) -> Unit,
    afterRemove: () -> Unit = {},
    selectedItem: Long? = null,
    controlTag: String,
    allowNewItems: List<AccountKey>? = null,
    detailTypeEntitiesList: List<DetailType>? = null,
) {
    // The settings hold account ids alone: the field shows the name read by id, so a pick, the
    // defaults and saved settings show their account.
    val names = koinViewModel<AccountViewModel>(key = "$controlTag-name")
    // The AccountViewModel above is keyed by "$controlTag-name", so each field asks for names
    // through its own instance. This effect reruns whenever selectedItem changes: an id loads that
    // account, and null clears the loaded item.
    LaunchedEffect(selectedItem) { if (selectedItem != null) names.getAccountItem(selectedItem) else names.clearAccountItem() }
    // A name is shown only for a Success state whose account id matches selectedItem. After a
    // switch from id 5 to id 8, the loaded account 5 no longer matches, so the field is empty
    // until account 8 arrives.
    val shownName = (names.accountItemData.collectAsState().value as? State.Success)?.data?.takeIf { it.id == selectedItem }?.name
    // shownName.orEmpty() gives "" while nothing matching is loaded.
    com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox(
        label = value,
        enabled = enable,
        errorMessage = validate,
        dropdownType = dropdownRange,
        selectedItemId = selectedItem,
        selectedItemName = shownName.orEmpty(),
        // A pick always carries its account id; the dropdown reports a clearing through afterRemove.
        onItemSelected = { id, name, display, item, auto -> if (id != null) afterChoose(id, name, display, item, auto) },
        onRemoveSelectedItem = afterRemove,
        cacheKey = controlTag,
        accountsKey = allowNewItems,
        detailTypes = detailTypeEntitiesList,
        allowAllAccountSelection = openToCheckAll,
    )
}

/**
 * lazyListState becomes the column's state and contentPaddingValues its content padding. Items are
 * added by the LazyListScope content lambda.
 */
@Composable
internal fun ScrollLazyColumn(
    contentPaddingValues: PaddingValues,
    lazyListState: LazyListState,
    verticalArrangement: Arrangement.Vertical,
    modifier: Modifier = Modifier,
    content: LazyListScope.() -> Unit,
) = com.garvatia.aino.kmp.ui.component.ScrollLazyColumn(
    modifier = modifier, state = lazyListState, contentPadding = contentPaddingValues,
    verticalArrangement = verticalArrangement, content = content,
)

// A menu entry without its permission (memberOnly = false) is disabled.
internal fun PopUpMenuItem(
    id: Int,
    item: PopUpItem,
    title: String,
    icon: ImageVector?,
    titleColor: Color,
    iconTint: Color,
    enabled: Boolean = true,
    memberOnly: Boolean = true,
    onClick: () -> Unit,
) = PopUpMenuItem(
    order = id, id = item, label = title, icon = icon, color = titleColor, iconColor = iconTint,
    enabled = enabled && memberOnly, action = onClick,
)

// isNegative is carried by the colours the caller passes. The menu item leads, so this form stands
// beside the one above.
internal fun PopUpMenuItem(
    tag: PopUpItem,
    id: Int,
    title: String,
    icon: ImageVector?,
    iconColor: Color,
    textColor: Color,
    isNegative: Boolean = false,
    isEnabled: Boolean = true,
    onItemClick: () -> Unit,
) = PopUpMenuItem(
    order = id, id = tag, label = title, icon = icon, color = textColor, iconColor = iconColor,
    enabled = isEnabled, action = onItemClick,
)

// With neither icon given, the row shows the note icon.
internal fun DetailSpecItem(
    label: String,
    value: String,
    icon: ImageVector? = null,
    leadingIcon: ImageVector? = null,
    onClick: (() -> Unit)? = null,
) = DetailSpecItem(label = label, value = value, icon = icon ?: leadingIcon ?: PhosphorIcons.Duotone.Note, onValueClick = onClick)

/**
 * The title is optional, and null is passed through as it is.
 */
@Composable
internal fun DetailSpecsCard(specs: List<DetailSpecItem>, title: String? = null) =
    com.garvatia.aino.kmp.ui.component.DetailSpecsCard(items = specs, title = title)

// The empty flag is includeZero under its callers' name; Boolean? keeps this form apart from it.
@Composable
internal fun salaryTotalSpec(rows: List<SalaryRowRequest>, settings: SalarySettingsResponse, empty: Boolean?) =
    salaryTotalSpec(rows, settings, includeZero = empty == true)

/**
 * Here and in salaryTotalSpec above, a null empty counts as false: null and false leave
 * includeZero off, and only true turns it on.
 */
@Composable
internal fun salaryAccountSpecs(
    rows: List<SalaryRowRequest>,
    settings: SalarySettingsResponse,
    kind: SalaryFieldKind?,
    empty: Boolean?,
) = salaryAccountSpecs(rows, settings, kind, includeZero = empty == true)

/**
 * Passes the title and onLeftIconClick as the back action; the shared bar's other settings keep
 * their defaults.
 */
@Composable
internal fun AppBar(title: String, elevation: Boolean, onLeftIconClick: () -> Unit) =
    com.garvatia.aino.kmp.ui.component.AppBar(title = title, onBackClick = onLeftIconClick)

/**
 * showNavigation decides the back button, and actions fill the more area, which is always
 * requested.
 */
@Composable
internal fun AppBar(title: String, showNavigation: Boolean, onNavigationClick: () -> Unit, actions: @Composable () -> Unit) =
    com.garvatia.aino.kmp.ui.component.AppBar(
        title = title, showBackButton = showNavigation, onBackClick = onNavigationClick, showMoreButton = true, moreButtons = actions,
    )

/**
 * Only PopUpMenuItem entries reach the menu. For example, [item, null, "x"] becomes [item], and a
 * list without menu items gives an empty menu.
 */
@Composable
internal fun MyPopupMenu(items: List<Any?>, expanded: Boolean, onDismissRequest: () -> Unit) =
    com.garvatia.aino.kmp.ui.component.MyPopupMenu(
        menuItems = items.filterIsInstance<PopUpMenuItem>(), expanded = expanded, onDismiss = onDismissRequest,
    )

/**
 * isScrollable decides whether the tab row scrolls, and onTabSelected receives the tapped index.
 */
@Composable
internal fun MyTab(
    modifier: Modifier,
    currentTab: Int,
    tabList: List<TabItem>,
    isScrollable: Boolean,
    onTabSelected: (Int) -> Unit,
) = com.garvatia.aino.kmp.ui.component.MyTab(
    modifier = modifier, currentTab = currentTab, tabList = tabList, scrollable = isScrollable, onClick = onTabSelected,
)

// A plain list shown through the paged Table, one content row per item.
@Composable
internal fun <T : Any> Table(items: List<T>, key: (T) -> Any, onRefresh: () -> Unit, content: @Composable (T) -> Unit) {
    // Built with isLoading = false, so the wrapped list is never shown as loading.
    val list = com.garvatia.aino.kmp.ui.utils.rememberBalanceRowPagingItems(items, false)
    // A key comes from the item that peek finds at that index, or else the index itself. Each item
    // is drawn by content in the list view, and a refresh calls onRefresh.
    com.garvatia.aino.kmp.ui.component.Table(
        list = list,
        key = { index -> list.peek(index)?.let(key) ?: index },
        onRefresh = onRefresh,
        listContent = { content(it) },
    )
}

/**
 * Wraps the given requests as the request's list, in the same order.
 */
internal fun SalaryMultiIdRequest(salaryIdRequests: List<SalaryIdRequest>) = SalaryMultiIdRequest(list = salaryIdRequests)

/**
 * The export is always requested with excel = true.
 */
internal fun SalaryViewModel.exportSalaryDetail(salaryId: Long, visibilityPrices: Boolean) =
    exportSalaryDetail(id = salaryId, excel = true)

/**
 * Applies OperationSalaryNavigateOptions to this builder, so salary navigation gets those options.
 */
internal fun NavOptionsBuilder.salaryOptionsBuilder() = OperationSalaryNavigateOptions(this)

/**
 * A suspend call, so it runs from a coroutine such as a LaunchedEffect.
 */
internal suspend fun loadSalaryOnStart(viewModel: SalaryViewModel, refresh: () -> Unit) = clearAndRefresh(viewModel, refresh)

/**
 * A null error is replaced with ErrorResponse(StatusResponse.UnKnown). StateDisposableEffect
 * returns a function, which is then applied to this scope to give the effect's result.
 */
internal fun DisposableEffectScope.salaryResultEffect(
    state: State<*>,
    error: ErrorResponse?,
    screenHelper: ScreenHelper,
    navController: NavHostController,
    snackBar: StackedSnakbarHostState,
    errorMessage: String,
): DisposableEffectResult = StateDisposableEffect(
    state, error ?: ErrorResponse(StatusResponse.UnKnown), screenHelper, navController, snackBar, errorMessage,
)(this)

// The chosen print type is kept for the print state; a request (none while the sheet is only
// closed) sets the paper and prints.
internal fun printSalary(
    printType: MutableState<PrintType?>,
    pageType: MutableState<PageType>,
    viewModel: SalaryViewModel,
    newPrintType: PrintType,
    request: PrintSalaryRequest?,
) {
    // The type is written even when request is null, so the print state knows which type was
    // chosen.
    printType.value = newPrintType
    // A null request ends the call here, and neither the paper nor a print is touched.
    if (request != null) {
        // The paper is written before printing starts, so whoever reads pageType for this print
        // sees the request's paper.
        pageType.value = request.pageType
        // The ids, paper and other print options all travel in the request.
        viewModel.printSalaries(request)
    }
}

/**
 * onPrintClick has the same shape as printSalary's last two parameters, so a caller can hand both
 * straight to it.
 */
@Composable
internal fun SalaryPrintBottomSheet(
    showBottomSheet: MutableState<Boolean>,
    salaryIds: List<Long>,
    defaultTitle: String,
    settingsPreferenceKey: String,
    isLoading: PrintType?,
    onPrintClick: (PrintType, PrintSalaryRequest?) -> Unit,
) = SalaryPrintBottomSheet(
    showBottomSheet = showBottomSheet, salaryIds = salaryIds, defaultTitle = defaultTitle,
    settingsPreferenceKey = settingsPreferenceKey, isLoading = isLoading, onDone = onPrintClick,
)

/**
 * type is passed on as the request's settings.
 */
internal fun OperationSalaryRequest(date: LocalDateTime, type: SalarySettingsResponse) =
    OperationSalaryRequest(date = date, settings = type)

/**
 * Forwards the controller and onExit to the top-level navigateUpOrExit.
 */
internal fun NavHostController.navigateUpOrExit(onExit: () -> Unit) = navigateUpOrExit(this, onExit)

/**
 * Null text is passed on to toDateSlash, and the result is nullable.
 */
internal fun toDateSlash(text: String?, calendarType: CalendarType): LocalDate? = text.toDateSlash(calendarType)

// Collection keeps this form apart from the salaryIdRequests one.
internal fun SalaryMultiIdRequest(salaries: Collection<SalaryIdRequest>) = SalaryMultiIdRequest(list = salaries.toList())

/**
 * Typed form: the items go to the menu unfiltered.
 */
@Composable
internal fun MyPopupMenu(expanded: Boolean, menuItems: List<PopUpMenuItem>, onDismissRequest: () -> Unit) =
    com.garvatia.aino.kmp.ui.component.MyPopupMenu(menuItems = menuItems, expanded = expanded, onDismiss = onDismissRequest)

/**
 * startBtn decides the back button, and buttons fill the more area, which is always requested.
 */
@Composable
internal fun AppBar(startBtn: Boolean, title: String, onBackClick: () -> Unit, buttons: @Composable () -> Unit) =
    com.garvatia.aino.kmp.ui.component.AppBar(title = title, showBackButton = startBtn, onBackClick = onBackClick, showMoreButton = true, moreButtons = buttons)

/**
 * Formats the date with the given DateTimeFormat through the composable extension, so it must be
 * called from a composable.
 */
@Composable
internal fun getDateFormatCompose(date: LocalDateTime, format: DateTimeFormat): String = date.getDateFormatCompose(format)

// The view's profile column: an optional header, then one card per group of specs.
@Composable
internal fun DetailProfileStack(header: (@Composable () -> Unit)? = null, groups: List<List<DetailSpecItem>>) {
    // The header, when given, comes before all cards.
    header?.invoke()
    // Each group becomes its own untitled card in list order, and an empty group still gets a
    // card. An empty groups list draws just the header.
    groups.forEach { com.garvatia.aino.kmp.ui.component.DetailSpecsCard(items = it) }
}

/**
 * ArrowBack is the only key, and AinoTopAppBar shows its back button only for it.
 */
internal enum class IconKey { ArrowBack }

// A top bar with the back button and the caller's menu button and its dropdown at the end.
@Composable
internal fun AinoTopAppBar(
    title: String,
    leadingKey: IconKey,
    onLeadingClick: () -> Unit,
    menuContent: @Composable () -> Unit,
    dropdownMenuContent: @Composable () -> Unit,
) = com.garvatia.aino.kmp.ui.component.AppBar(
    title = title,
    showBackButton = leadingKey == IconKey.ArrowBack,
    onBackClick = onLeadingClick,
    showMoreButton = true, moreButtons = {
        androidx.compose.foundation.layout.Box {
            // The menu content is drawn first, and the dropdown shares its Box, so the dropdown is
            // placed against the same button area.
            menuContent()
            // Drawn after the menu content, so inside the Box it sits above it.
            dropdownMenuContent()
        }
    },
)

/**
 * Drives the shared MyTab with the selected index, the tabs and the selection callback.
 */
@Composable
internal fun AinoTabRow(
    selectedTabIndex: Int,
    tabs: List<TabItem>,
    onTabSelected: (Int) -> Unit,
    pageOffsetProvider: () -> Float,
) = com.garvatia.aino.kmp.ui.component.MyTab(currentTab = selectedTabIndex, tabList = tabs, onClick = onTabSelected)

/**
 * Each page sits in its own pull-to-refresh box. All pages share isRefreshing and onRefresh, so
 * pulling on any page starts the same refresh.
 */
@Composable
internal fun AinoHorizontalPager(
    modifier: Modifier,
    state: PagerState,
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    content: @Composable PagerScope.(page: Int) -> Unit,
) = HorizontalPager(state = state, modifier = modifier) { page ->
    PlatformPullToRefreshBox(isRefreshing = isRefreshing, onRefresh = onRefresh) { content(page) }
}

// onClick leads, so this form stands beside the clickable one above.
@Composable
internal fun RowContent(onClick: () -> Unit, selected: Boolean, content: @Composable RowScope.() -> Unit) =
    com.garvatia.aino.kmp.ui.component.RowContent(isSelected = selected, onClick = onClick, content = content)

/**
 * A null onCheckedChange is passed on as null.
 */
@Composable
internal fun RowScope.RowColumnCheckBoxContent(checked: Boolean, onCheckedChange: ((Boolean) -> Unit)?, column: TableColumn) =
    RowColumnCheckBoxContent(checked = checked, onCheckedChange = onCheckedChange, columnConfig = column)

/**
 * A single id becomes a one-entry list, so it goes through the same deleteSalary call as a batch.
 */
internal fun SalaryViewModel.salaryDelete(salaryId: Long) = deleteSalary(SalaryMultiIdRequest(list = listOf(SalaryIdRequest(salaryId))))

/**
 * Ids keep their order. An empty list still sends a request, with an empty list.
 */
internal fun SalaryViewModel.salaryDelete(salaryIds: List<Long>) = deleteSalary(SalaryMultiIdRequest(list = salaryIds.map(::SalaryIdRequest)))

/**
 * onDismiss is passed as onDone, so the caller's dismissal runs when the print state finishes.
 */
@Composable
internal fun State<FileResult>.HandlePrintState(
    isButtonLoading: MutableState<PrintType?>,
    printType: PrintType?,
    pageType: PageType,
    onDismiss: () -> Unit,
) = HandlePrintState(isButtonLoading = isButtonLoading, printType = printType, pageType = pageType, onDone = onDismiss)

// The cell that closes the row (showEndDivider) is the row's last.
@Composable
internal fun RowScope.RowColumnTextContent(text: String?, column: TableColumn, showEndDivider: Boolean) =
    RowColumnTextContent(text = text, column = column, isLast = showEndDivider)

/**
 * The platform check is left to isMobileUiPlatform.
 */
internal val Platform.isMobile: Boolean get() = com.garvatia.aino.kmp.ui.utils.isMobileUiPlatform(this)

package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.ui.utils.isMobileUiPlatform
import com.garvatia.aino.kmp.ui.viewmodel.GroupViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ProductViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ProjectViewModel
import com.garvatia.aino.kmp.ui.viewmodel.SourceViewModel
import com.garvatia.aino.platform.getPlatform
import org.koin.compose.viewmodel.koinViewModel
import kotlin.random.Random
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.navigation.NavHostController
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.AccountItemResponse
import com.garvatia.aino.data.model.AccountKey
import com.garvatia.aino.data.model.DetailType
import org.koin.compose.koinInject
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.unit.IntRect
import androidx.lifecycle.SavedStateHandle
import com.garvatia.aino.data.model.SourceType
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.PopupProperties
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import org.jetbrains.compose.resources.stringResource
import kotlin.math.roundToInt
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.MagnifyingGlass
import com.garvatia.aino.kmp.ui.viewmodel.AccountViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ChequeViewModel
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import com.garvatia.aino.data.model.ChequeItemResponse
import com.garvatia.aino.data.model.ContactItemResponse
import com.garvatia.aino.data.model.GroupItemResponse
import com.garvatia.aino.data.model.ProductItemResponse
import com.garvatia.aino.data.model.ProjectItemResponse
import com.garvatia.aino.data.model.SourceItemResponse
import com.garvatia.aino.kmp.navigation.Routes
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.Dp
import com.adamglin.phosphoricons.bold.X
import com.garvatia.aino.data.model.InventoryType
import com.garvatia.aino.kmp.ui.screen.dashboard.account.AccountChooseScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.cheque.ChequeChooseScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.content.ContactChooseScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.groups.GroupChooseScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.product.ProductChooseScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.projects.ProjectChooseScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.source.SourceChooseScreen
import com.garvatia.aino.kmp.ui.viewmodel.ContactViewModel
import androidx.compose.runtime.movableContentOf
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.unit.round
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.ui.focus.FocusProperties
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.XCircle
import com.garvatia.aino.data.model.GroupType
import kotlinx.serialization.json.Json
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.ui.geometry.Size
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.compose.LocalLifecycleOwner

/**
 * Multi-select dropdown. The caller owns selectedItems and gets the whole new list from
 * onSelectedItemsChange on each toggle. This function only holds the open, focus, search-text and
 * anchor-geometry states, creates the type's view model under a per-instance key and hands
 * everything to CustomMultiDropdownMenuBoxContent. closeOnSelect defaults to true only for SIMPLE,
 * so the entity types stay open for several picks unless the caller says otherwise.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CustomMultiDropdownMenuBox(
    modifier: Modifier = Modifier,
    cornerShape: Shape? = RoundedCornerShape(15.dp),
    backgroundColor: Color = MaterialTheme.colorScheme.surfaceContainerLowest,
    showBorder: Boolean = true,
    label: String,
    icon: ImageVector? = null,
    enabled: Boolean = true,
    errorMessage: String? = "",
    type: DropdownType = DropdownType.SIMPLE,
    searchEnabled: Boolean = true,
    selectedItems: List<SimpleListItem>,
    onSelectedItemsChange: (List<SimpleListItem>) -> Unit,
    items: SnapshotStateList<SimpleListItem> = mutableStateListOf(),
    closeOnSelect: Boolean = type == DropdownType.SIMPLE,
    /** در صورت پاس‌دادن، به‌ازای هر کلید ViewModel جدا ساخته می‌شود. */
    viewModelKey: String? = null,
    sourceType: DropdownSourceType? = DropdownSourceType.ALL,
    productType: DropdownProductType? = DropdownProductType.ALL,
    /** فقط برای DropdownType.GROUPS: فیلتر پیش‌فرض دسته‌بندی. */
    groupType: DropdownGroupType? = DropdownGroupType.PRODUCT,
    /** افزودن گزینه‌ی «بدون پروژه» به فهرست. */
    includeWithoutProjectOption: Boolean = false,
    /** فقط دسته‌بندی‌های درختی: در ابتدای باز شدن فهرست، تا این تعداد سطح باز شوند (۰ = فقط پوشه‌های ریشه). */
    defaultGroupExpandLevel: Int = 0,
    /** فقط دسته‌بندی‌های درختی: نمایش زیردسته‌ها فقط در زیر سطر والد محدوده. */
    groupRootOnly: Boolean = false,
) {
    // isFocused drives the border and label colours, expanded opens the hosted menu, and
    // textFieldValue holds the raw typed text; searchQuery keeps the same text for filtering.
    val isFocused = remember { mutableStateOf(false) }
    val expanded = remember { mutableStateOf(false) }
    val textFieldValue = remember { mutableStateOf(TextFieldValue("")) }
    val searchQuery = remember { mutableStateOf("") }
    // anchorSize is the field's pixel size, written by MultiDropdownAnchorField, and sets the menu
    // width. menuAnchorBounds is the window rectangle that HostedExposedDropdownMenu positions
    // against; it stays IntRect.Zero unless the menu is hosted.
    val anchorSize = remember { mutableStateOf(IntSize.Zero) }
    val menuAnchorBounds = remember { mutableStateOf(IntRect.Zero) }
    val isHostedMenu = isDropdownMenuHosted()

    // Bumped by addSelection after a closing pick; every choose screen receives its value as
    // refreshTrigger.
    val refreshTrigger = remember { mutableStateOf(0) }

    val density = LocalDensity.current
    // Converted from pixels only when the size or density changes; for example a 900 px wide field
    // at density 3 gives 300.dp. Before the first layout the width is 0, and menuWidthModifier
    // then sets no width at all.
    val menuWidthDp = remember(anchorSize.value, density) {
        with(density) {
            if (anchorSize.value.width > 0) anchorSize.value.width.toDp() else 0.dp
        }
    }

    // rememberSaveable keeps a generated key across recreation, so the koin view models below come
    // back as the same instances. The random part keeps two dropdowns of the same type on one
    // screen from sharing a view model. A change of viewModelKey or type yields a new key.
    val resolvedViewModelKey = rememberSaveable(viewModelKey, type) {
        viewModelKey ?: "CustomMultiDropdownMenuBox-${type.name}-${Random.nextLong()}"
    }
    // Trimmed, and for CONTACTS, PRODUCTS and SOURCES also passed through
    // stripAccountingCodePrefix. The choose screens search with this value, not with the raw text
    // in the field.
    val effectiveSearchQuery = remember(type, searchQuery.value) {
        searchQuery.value.toDropdownSearchQuery(type)
    }
    // derivedStateOf reads the SnapshotStateList, so adding or removing items refilters without a
    // new remember key. With searchEnabled false the whole list shows whatever is typed. Example:
    // items Tea and Coffee with query "CO" keep only Coffee, because the match ignores case and
    // may sit anywhere in the name.
    val filteredItems = remember(items, effectiveSearchQuery, searchEnabled) {
        derivedStateOf {
            val query = if (searchEnabled) effectiveSearchQuery else ""
            if (query.isEmpty()) {
                items
            } else {
                items.filter { item ->
                    item.name.contains(
                        query,
                        ignoreCase = true,
                    )
                }
            }
        }
    }

    // Only the view model that the type's choose screen needs is created; the rest stay null and
    // are passed down as null. CONTACTS, ACCOUNTS and RECEIVED_CHEQUES get none here, and the
    // multi-select menu content shows a single grey row for them.
    val productViewModel: ProductViewModel? = if (type == DropdownType.PRODUCTS) {
        koinViewModel<ProductViewModel>(key = resolvedViewModelKey)
    } else {
        null
    }
    val sourceViewModel: SourceViewModel? = if (type == DropdownType.SOURCES) {
        koinViewModel<SourceViewModel>(key = resolvedViewModelKey)
    } else {
        null
    }
    val projectViewModel: ProjectViewModel? = if (type == DropdownType.PROJECTS) {
        koinViewModel<ProjectViewModel>(key = resolvedViewModelKey)
    } else {
        null
    }
    val groupViewModel: GroupViewModel? = if (type == DropdownType.GROUPS) {
        koinViewModel<GroupViewModel>(key = resolvedViewModelKey)
    } else {
        null
    }
    // Edit and delete flags for the group choose screen. Every other type gets
    // GroupPopupPermissions() without the access profile being read.
    val groupPermissions = groupPopupPermissions(type)
    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // Computed once per composition lifetime; true only on the web build when the UI is treated as
    // mobile.
    val isMobileWeb = remember {
        getPlatform() == Platform.WEB && isMobileUiPlatform(getPlatform())
    }
    // Opens the menu and moves focus to the anchor field with the soft keyboard. It does nothing
    // while the box is disabled or has no search. On mobile web focus is cleared first, so
    // requestFocus starts from an unfocused field.
    val requestSearchInput = remember(enabled, searchEnabled, focusManager, keyboardController) {
        {
            if (enabled && searchEnabled) {
                expanded.value = true
                if (isMobileWeb) {
                    focusManager.clearFocus(true)
                }
                focusRequester.requestFocus()
                keyboardController?.show()
            }
        }
    }
    // Passed to each choose screen's AppBar as its extra buttons, giving the open menu a search
    // button that refocuses the anchor field.
    val searchMoreButtons: @Composable () -> Unit = {
        DropdownSearchButton(enabled = enabled, searchEnabled = searchEnabled, requestSearchInput = requestSearchInput)
    }
    val isExpanded = expanded.value
    // The value requested by ExposedDropdownMenuBox is ignored: each call flips the current state,
    // and a disabled box never changes it. The lambda is remembered per enabled, so a new one is
    // made only when that flag changes.
    val onExpandedChange = remember(enabled) { { _: Boolean -> if (enabled) setMultiExpanded(expanded, !expanded.value) } }
    ExposedDropdownMenuBox(
        expanded = isExpanded,
        onExpandedChange = onExpandedChange,
        modifier = modifier
            .fillMaxWidth()
            .then(
                if (isHostedMenu) {
                    // Records the box's window bounds on every layout pass;
                    // HostedExposedDropdownMenu receives them as anchorBounds.
                    val trackMenuAnchor =
                        remember { { coordinates: LayoutCoordinates ->
                            onMenuAnchorPositioned(menuAnchorBounds, coordinates)
                        } }
                    Modifier.onGloballyPositioned(trackMenuAnchor)
                } else {
                    Modifier
                },
            ),
    ) {
        // A null cornerShape falls back to the same 15.dp rounded shape, and a null errorMessage
        // to an empty one, which the content treats as no error.
        CustomMultiDropdownMenuBoxContent(
            showBorder = showBorder,
            errorMessage = errorMessage.orEmpty(),
            cornerShape = cornerShape ?: RoundedCornerShape(15.dp),
            selectedItems = selectedItems,
            focusManager = focusManager,
            isFocused = isFocused,
            backgroundColor = backgroundColor,
            focusRequester = focusRequester,
            enabled = enabled,
            searchEnabled = searchEnabled,
            icon = icon,
            anchorSize = anchorSize,
            expanded = expanded,
            textFieldValue = textFieldValue,
            searchQuery = searchQuery,
            label = label,
            onSelectedItemsChange = onSelectedItemsChange,
            menuAnchorBounds = menuAnchorBounds,
            type = type,
            menuWidthDp = menuWidthDp,
            filteredItems = filteredItems,
            closeOnSelect = closeOnSelect,
            refreshTrigger = refreshTrigger,
            searchMoreButtons = searchMoreButtons,
            productViewModel = productViewModel,
            resolvedViewModelKey = resolvedViewModelKey,
            effectiveSearchQuery = effectiveSearchQuery,
            productType = productType,
            sourceViewModel = sourceViewModel,
            sourceType = sourceType,
            includeWithoutProjectOption = includeWithoutProjectOption,
            projectViewModel = projectViewModel,
            groupPermissions = groupPermissions,
            groupViewModel = groupViewModel,
            groupType = groupType,
            defaultGroupExpandLevel = defaultGroupExpandLevel,
            groupRootOnly = groupRootOnly,
        )
    }
}

/**
 * Removable chip for one selected item: a bordered surface holding the single-line name and a
 * 20.dp error-coloured corner box with the close icon. Only the 14.dp icon itself takes clicks,
 * and with enabled false the click is ignored.
 */
@Composable
fun MultiDropdownTag(
    text: String,
    enabled: Boolean,
    onRemove: () -> Unit
) {
    Surface(
        color = MaterialTheme.colorScheme.surfaceContainerLowest,
        shape = RoundedCornerShape(8.dp),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
        tonalElevation = 0.dp,
    ) {
        Row(
            modifier = Modifier.padding(start = 0.dp, end = 0.dp, top = 0.dp, bottom = 0.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = text,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMediumEmphasized,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(start = 4.dp, end = 4.dp, top = 2.dp, bottom = 2.dp)
            )
            Box(
                modifier = Modifier.size(20.dp)
                    .background(
                        MaterialTheme.colorScheme.error,
                        RoundedCornerShape(topEnd = 8.dp, bottomStart = 8.dp)
                    ),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = "Remove",
                    tint = MaterialTheme.colorScheme.onError,
                    modifier = Modifier
                        .size(14.dp)
                        .clip(CircleShape)
                        .clickable(
                            enabled = enabled,
                            onClick = onRemove
                        )
                )
            }
        }
    }
}

/**
 * Builds the text shown for a selection. The three accounting-code types go through their own
 * display-name helpers together with the code; every other type shows the name unchanged.
 * Accounts, projects, groups and cheques always arrive here with a null code.
 */
private fun formatSelectedName(type: DropdownType, name: String, accountingCode: Long?): String {
    return when (type) {
        DropdownType.SOURCES -> sourceDisplayName(name, accountingCode)
        DropdownType.PRODUCTS -> productDisplayName(name, accountingCode)
        DropdownType.CONTACTS -> contactDisplayName(name, accountingCode)
        else -> name
    }
}

/**
 * Turns typed or chosen text into the form used for searching and for selectedName. The text is
 * always trimmed, and for the types whose display names formatSelectedName builds with a code, it
 * is also passed through stripAccountingCodePrefix.
 */
private fun String.toDropdownSearchQuery(type: DropdownType): String {
    val query = trim()
    if (!type.hasAccountingCodeDisplayPrefix()) return query
    return stripAccountingCodePrefix(query)
}

/**
 * True for exactly the three types that formatSelectedName formats with an accounting code; the
 * two lists must stay in step when a type is added.
 */
private fun DropdownType.hasAccountingCodeDisplayPrefix(): Boolean =
    this == DropdownType.CONTACTS || this == DropdownType.PRODUCTS || this == DropdownType.SOURCES

/**
 * Decides whether one account passes the account dropdown's filters. It returns false when the id
 * is not in accounts, or when the account is not selectable and allowAllSelection is off. It also
 * fails a detail type outside a non-empty detailTypes, an account with no key of itself or its
 * ancestors in a non-empty accountsKey, and one with any such key in excludeAccountsKey. Null and
 * empty lists both mean no filter.
 */
fun accountMatchesDropdownFilters(
    accountId: Long,
    accounts: List<AccountItemResponse>,
    accountsKey: List<AccountKey>?,
    detailTypes: List<DetailType>?,
    excludeAccountsKey: List<AccountKey>?,
    allowAllSelection: Boolean
): Boolean {
    // Indexed by id once, so each parent lookup in the walk below is a map access; with duplicate
    // ids the last account in the list wins.
    val accountsById = accounts.associateBy { it.id }
    val account = accountsById[accountId] ?: return false
    if (!allowAllSelection && !account.isSelectable) return false

    val allowedDetailTypes = detailTypes?.toSet()?.takeIf { it.isNotEmpty() }
    if (allowedDetailTypes != null && account.detailType !in allowedDetailTypes) return false

    // Account keys of the account and all of its ancestors; visited guards against parent cycles
    val hierarchyKeys = buildSet {
        // Example: C (id 3, no key, parent 2) sits under B (id 2, key K2, parent 1), which sits
        // under A (id 1, key K1, no parent); the walk from C gives {K2, K1}. With accountsKey
        // [K1], C passes; with excludeAccountsKey [K2], it is rejected. A parent id missing from
        // accounts ends the walk early.
        val visited = mutableSetOf<Long>()
        var current: AccountItemResponse? = account
        while (current != null && visited.add(current.id)) {
            current.accountKey?.let(::add)
            current = current.parentId?.let(accountsById::get)
        }
    }

    val allowedAccountKeys = accountsKey?.toSet()?.takeIf { it.isNotEmpty() }
    if (allowedAccountKeys != null && hierarchyKeys.none(allowedAccountKeys::contains)) return false

    val excludedAccountKeys = excludeAccountsKey?.toSet()?.takeIf { it.isNotEmpty() }
    // Exclusion is checked after inclusion, so an account whose hierarchy matches both lists is
    // rejected.
    if (excludedAccountKeys != null && hierarchyKeys.any(excludedAccountKeys::contains)) return false

    return true
}

/**
 * Returns the user's default source or project id from the access profile, chosen by the source
 * kind: ALL has no default, and the petty-cash default serves WALLET. Other dropdown types return
 * null before BusinessValue is injected, and ids of 0 or below count as no default.
 */
@Composable
private fun userDefaultDropdownItemId(
    dropdownType: DropdownType,
    dropdownSourceType: DropdownSourceType
): Long? {
    if (dropdownType != DropdownType.SOURCES && dropdownType != DropdownType.PROJECTS) return null

    val businessValue = koinInject<BusinessValue>()
    val defaults = businessValue.accessProfile.defaults
    val defaultId = when (dropdownType) {
        DropdownType.SOURCES -> when (dropdownSourceType) {
            DropdownSourceType.ALL -> null
            DropdownSourceType.BANK -> defaults.bankId
            DropdownSourceType.CASH -> defaults.cashId
            DropdownSourceType.WALLET -> defaults.pettyCashId
        }
        DropdownType.PROJECTS -> defaults.projectId
        else -> null
    }
    return defaultId?.takeIf { it > 0L }
}

/**
 * Answers whether the add button may create an item. It is true whenever the add button is hidden
 * or the type is not in the creatable set, so those cases never block. Otherwise each type needs
 * its save permission, and SOURCES with ALL needs any one of the bank, cash or petty-cash save
 * permissions.
 */
@Composable
private fun canCreateDropdownItem(
    dropdownType: DropdownType,
    dropdownSourceType: DropdownSourceType,
    isShowAddButton: Boolean
): Boolean {
    if (!isShowAddButton) return true

    val creatableTypes = setOf(
        DropdownType.ACCOUNTS,
        DropdownType.PRODUCTS,
        DropdownType.CONTACTS,
        DropdownType.SOURCES,
        DropdownType.PROJECTS,
        DropdownType.GROUPS,
    )
    if (dropdownType !in creatableTypes) return true

    val businessValue = koinInject<BusinessValue>()
    val profile = businessValue.accessProfile
    return when (dropdownType) {
        DropdownType.SOURCES -> when (dropdownSourceType) {
            DropdownSourceType.BANK -> profile.hasPermission("bank.save")
            DropdownSourceType.CASH -> profile.hasPermission("cash.save")
            DropdownSourceType.WALLET -> profile.hasPermission("petty_cash.save")
            DropdownSourceType.ALL -> listOf("bank.save", "cash.save", "petty_cash.save")
                .any(profile::hasPermission)
        }
        DropdownType.ACCOUNTS -> profile.hasPermission("account.save")
        DropdownType.PRODUCTS -> profile.hasPermission("product.save")
        DropdownType.CONTACTS -> profile.hasPermission("contact.save")
        DropdownType.PROJECTS -> profile.hasPermission("project.save")
        DropdownType.GROUPS -> profile.hasPermission("category.save")
        else -> true
    }
}

/**
 * Only GROUPS reads the access profile; the two flags reach GroupChooseScreen as canEditGroup and
 * canDeleteGroup.
 */
@Composable
private fun groupPopupPermissions(type: DropdownType): GroupPopupPermissions {
    if (type != DropdownType.GROUPS) return GroupPopupPermissions()

    val businessValue: BusinessValue = koinInject()
    val accessProfile = businessValue.accessProfile
    return GroupPopupPermissions(
        canEdit = accessProfile.hasPermission("category.edit"),
        canDelete = accessProfile.hasPermission("category.delete"),
    )
}

/**
 * Maps the dropdown's source kind onto the model SourceType for the create-source route. ALL has
 * no single kind and yields null, so the route then carries no source type.
 */
private fun DropdownSourceType.toSourceTypeOrNull(): SourceType? {
    return when (this) {
        DropdownSourceType.CASH -> SourceType.CASH
        DropdownSourceType.BANK -> SourceType.BANK
        DropdownSourceType.WALLET -> SourceType.WALLET
        DropdownSourceType.ALL -> null
    }
}

/**
 * Applies focus properties that depend on whether the dropdown is in selection-only mode.
 */
fun Modifier.dropdownSearchFocusGate(selectionOnly: State<Boolean>): Modifier {
    // The focusProperties block reads selectionOnly whenever focus is asked for, so flipping the
    // state changes focusability without a new modifier. customDropdownMenuBoxField passes
    // expandedReadOnly here on mobile web.
    return this.focusProperties {
        applySelectionOnlyFocus(selectionOnly)
    }
}

/**
 * A width of 0.dp means the anchor has not been measured yet, and the menu keeps its own width.
 * Otherwise requiredWidth pins the menu to the anchor's width, even where the incoming constraints
 * are narrower.
 */
private fun menuWidthModifier(menuWidthDp: androidx.compose.ui.unit.Dp): Modifier {
    return if (menuWidthDp > 0.dp) {
        Modifier.requiredWidth(menuWidthDp)
    } else {
        Modifier
    }
}

// Accessors for the remembered state of CustomDropdownMenuBox.

private fun isFocused(isFocusedDelegate: MutableState<Boolean>): Boolean =
    isFocusedDelegate.value

private fun setIsFocused(isFocusedDelegate: MutableState<Boolean>, value: Boolean) {
    isFocusedDelegate.value = value
}

fun expanded(expandedDelegate: MutableState<Boolean>): Boolean =
    expandedDelegate.value

private fun setExpanded(expandedDelegate: MutableState<Boolean>, value: Boolean) {
    expandedDelegate.value = value
}

private fun isGroupSearchActive(isGroupSearchActiveDelegate: MutableState<Boolean>): Boolean =
    isGroupSearchActiveDelegate.value

private fun setIsGroupSearchActive(isGroupSearchActiveDelegate: MutableState<Boolean>, value: Boolean) {
    isGroupSearchActiveDelegate.value = value
}

fun selectedId(selectedIdDelegate: MutableState<Long?>): Long? =
    selectedIdDelegate.value

private fun setSelectedId(selectedIdDelegate: MutableState<Long?>, value: Long?) {
    selectedIdDelegate.value = value
}

fun selectedName(selectedNameDelegate: MutableState<String>): String =
    selectedNameDelegate.value

private fun setSelectedName(selectedNameDelegate: MutableState<String>, value: String) {
    selectedNameDelegate.value = value
}

fun selectedDisplayName(selectedDisplayNameDelegate: MutableState<String>): String =
    selectedDisplayNameDelegate.value

private fun setSelectedDisplayName(selectedDisplayNameDelegate: MutableState<String>, value: String) {
    selectedDisplayNameDelegate.value = value
}

private fun textFieldValue(textFieldValueDelegate: MutableState<TextFieldValue>): TextFieldValue =
    textFieldValueDelegate.value

private fun setTextFieldValue(textFieldValueDelegate: MutableState<TextFieldValue>, value: TextFieldValue) {
    textFieldValueDelegate.value = value
}

private fun searchQuery(searchQueryDelegate: MutableState<String>): String =
    searchQueryDelegate.value

private fun setSearchQuery(searchQueryDelegate: MutableState<String>, value: String) {
    searchQueryDelegate.value = value
}

private fun anchorSize(anchorSizeDelegate: MutableState<IntSize>): IntSize =
    anchorSizeDelegate.value

private fun setAnchorSize(anchorSizeDelegate: MutableState<IntSize>, value: IntSize) {
    anchorSizeDelegate.value = value
}

private fun menuAnchorBounds(menuAnchorBoundsDelegate: MutableState<IntRect>): IntRect =
    menuAnchorBoundsDelegate.value

private fun setMenuAnchorBounds(menuAnchorBoundsDelegate: MutableState<IntRect>, value: IntRect) {
    menuAnchorBoundsDelegate.value = value
}

private fun refreshTrigger(refreshTriggerDelegate: MutableState<Int>): Int =
    refreshTriggerDelegate.value

private fun setRefreshTrigger(refreshTriggerDelegate: MutableState<Int>, value: Int) {
    refreshTriggerDelegate.value = value
}

private fun pendingRefreshAfterDialog(pendingRefreshAfterDialogDelegate: MutableState<Boolean>): Boolean =
    pendingRefreshAfterDialogDelegate.value

private fun setPendingRefreshAfterDialog(pendingRefreshAfterDialogDelegate: MutableState<Boolean>, value: Boolean) {
    pendingRefreshAfterDialogDelegate.value = value
}

private fun pendingNewAccountSelectionId(pendingNewAccountSelectionIdDelegate: MutableState<Long?>): Long? =
    pendingNewAccountSelectionIdDelegate.value

private fun setPendingNewAccountSelectionId(pendingNewAccountSelectionIdDelegate: MutableState<Long?>, value: Long?) {
    pendingNewAccountSelectionIdDelegate.value = value
}

private fun userClearedSelection(userClearedSelectionDelegate: MutableState<Boolean>): Boolean =
    userClearedSelectionDelegate.value

private fun setUserClearedSelection(userClearedSelectionDelegate: MutableState<Boolean>, value: Boolean) {
    userClearedSelectionDelegate.value = value
}

private fun pendingAutoSelectionId(pendingAutoSelectionIdDelegate: MutableState<Long?>): Long? =
    pendingAutoSelectionIdDelegate.value

private fun setPendingAutoSelectionId(pendingAutoSelectionIdDelegate: MutableState<Long?>, value: Long?) {
    pendingAutoSelectionIdDelegate.value = value
}

private fun filteredItems(filteredItemsDelegate: State<List<SimpleListItem>>): List<SimpleListItem> =
    filteredItemsDelegate.value

private fun shouldAutoSelectDefault(shouldAutoSelectDefaultDelegate: State<Boolean>): Boolean =
    shouldAutoSelectDefaultDelegate.value

/**
 * Reads the encoded result stored under newItemResultKey and decodes it. It is null when there is
 * no handle, no stored value, or the decoder returns null.
 */
private fun pendingNewItemResult(
    savedStateHandle: SavedStateHandle?,
    newItemResultKey: String,
): DropdownNewItemResult? {
    return savedStateHandle
        ?.get<String>(newItemResultKey)
        ?.toDropdownNewItemResultOrNull()
}

private fun lastRequestedItemId(lastRequestedItemIdDelegate: MutableState<Long?>): Long? =
    lastRequestedItemIdDelegate.value

private fun setLastRequestedItemId(lastRequestedItemIdDelegate: MutableState<Long?>, value: Long?) {
    lastRequestedItemIdDelegate.value = value
}

private fun isKeyboardVisible(isKeyboardVisibleDelegate: MutableState<Boolean>): Boolean =
    isKeyboardVisibleDelegate.value

/**
 * isKeyboardVisible is read by onDropdownExpandedChange, together with expanded, to choose what a
 * tap on the mobile field does.
 */
fun setIsKeyboardVisible(isKeyboardVisibleDelegate: MutableState<Boolean>, value: Boolean) {
    isKeyboardVisibleDelegate.value = value
}

// Accessors for the remembered state of CustomMultiDropdownMenuBox.

private fun multiIsFocused(isFocusedDelegate: MutableState<Boolean>): Boolean =
    isFocusedDelegate.value

private fun setMultiIsFocused(isFocusedDelegate: MutableState<Boolean>, value: Boolean) {
    isFocusedDelegate.value = value
}

private fun multiExpanded(expandedDelegate: MutableState<Boolean>): Boolean =
    expandedDelegate.value

/**
 * The multi-select box flips its menu through this setter from onExpandedChange.
 */
private fun setMultiExpanded(expandedDelegate: MutableState<Boolean>, value: Boolean) {
    expandedDelegate.value = value
}

private fun multiTextFieldValue(textFieldValueDelegate: MutableState<TextFieldValue>): TextFieldValue =
    textFieldValueDelegate.value

private fun setMultiTextFieldValue(textFieldValueDelegate: MutableState<TextFieldValue>, value: TextFieldValue) {
    textFieldValueDelegate.value = value
}

/** Opens the dropdown and focuses the search field (used by CustomDropdownMenuBox). */
internal fun requestDropdownSearchInput(
    enabled: Boolean,
    searchEnabled: Boolean,
    isMobilePlatform: Boolean,
    type: DropdownType,
    expandedReadOnly: MutableState<Boolean>,
    isMobileWeb: Boolean,
    focusManager: FocusManager,
    focusRequester: FocusRequester,
    keyboardController: SoftwareKeyboardController?,
    expanded: MutableState<Boolean>,
) {
    // Nothing happens while the dropdown is disabled or has no search.
    if (enabled && searchEnabled) {
        expanded.value = true
        // On native and web mobile, non-SIMPLE types make the field editable by setting
        // expandedReadOnly to false, which the field reads for its read-only flag and the web
        // focus gate reads for focusability.
        if (isMobilePlatform && type != DropdownType.SIMPLE) {
            expandedReadOnly.value = false
        }
        // Desktop, mobile web and SIMPLE dropdowns take focus and show the keyboard at once. On
        // native mobile, non-SIMPLE types only get the opened, editable field, with no focus or
        // keyboard request. Mobile web clears focus first, so the request starts from an unfocused
        // field.
        if (!isMobilePlatform || isMobileWeb || type == DropdownType.SIMPLE) {
            if (isMobileWeb) {
                focusManager.clearFocus(true)
            }
            focusRequester.requestFocus()
            keyboardController?.show()
        }
    }
}

/** Search button shown by CustomDropdownMenuBox. */
@Composable
internal fun DropdownSearchButton(
    enabled: Boolean,
    searchEnabled: Boolean,
    requestSearchInput: () -> Unit,
) {
    // The button is disabled when the dropdown is disabled or has no search, the same guard the
    // request functions apply.
    AppBarButton(
        onClick = requestSearchInput,
        icon = PhosphorIcons.Bold.MagnifyingGlass,
        iconSize = 18.dp,
        enabled = enabled && searchEnabled,
    )
}

/** Closes the dropdown and the search input, hiding the keyboard. */
internal fun closeDropdownSearch(
    expandedReadOnly: MutableState<Boolean>,
    focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?,
    expanded: MutableState<Boolean>,
    isGroupSearchActive: MutableState<Boolean>,
) {
    // expandedReadOnly goes back to true, so the next open on native mobile starts without the
    // keyboard. Clearing focus also makes the field's focus handler put the selected display name
    // back in place of any typed text.
    expanded.value = false
    isGroupSearchActive.value = false
    expandedReadOnly.value = true
    focusManager.clearFocus(true)
    keyboardController?.hide()
}

/** Applies a chosen item to the dropdown state and reports it. */
internal fun selectDropdownItem(
    type: DropdownType,
    onChooseScreenBackClick: () -> Unit,
    onItemSelected: (Long, String, String, Any?, Boolean) -> Unit,
    savedStateHandle: SavedStateHandle?,
    newItemResultKey: String,
    pendingAutoSelectionId: MutableState<Long?>,
    selectedId: MutableState<Long?>,
    selectedName: MutableState<String>,
    selectedDisplayName: MutableState<String>,
    textFieldValue: MutableState<TextFieldValue>,
    searchQuery: MutableState<String>,
    userClearedSelection: MutableState<Boolean>,
    idValue: Long,
    name: String,
    accountingCode: Long?,
    item: Any?,
    isAuto: Boolean,
) {
    // Example: with default 42 queued, a pick of id 42 is reported with isAuto true even when the
    // caller passed false; any other id keeps the flag it was given.
    val resolvedIsAuto = isAuto || pendingAutoSelectionId.value == idValue
    // The stored name is the trimmed, prefix-stripped form, and the display adds the accounting
    // code back for the code types; the cursor is placed at the end of the display text.
    val searchableName = name.toDropdownSearchQuery(type)
    val display = formatSelectedName(type, searchableName, accountingCode)
    selectedId.value = idValue
    selectedName.value = searchableName
    selectedDisplayName.value = display
    textFieldValue.value = TextFieldValue(display, TextRange(display.length))
    searchQuery.value = searchableName
    // The states are written before the menu closes. Closing clears focus, and the field's focus
    // handler then copies selectedDisplayName into the text field, so that state must already hold
    // the new display name.
    onChooseScreenBackClick()
    userClearedSelection.value = false
    pendingAutoSelectionId.value = null
    // The caller receives the stripped name and the display name separately, together with the
    // item object the choose screen callback handed over.
    onItemSelected(idValue, searchableName, display, item, resolvedIsAuto)
    // A stored new-item result is removed once it belongs to this type, whichever item is picked.
    // A result for another type stays in the saved state.
    val pendingResult = savedStateHandle?.get<String>(newItemResultKey)?.toDropdownNewItemResultOrNull()
    // Removing the key keeps the resume observer from handling the same result again.
    if (pendingResult?.type == type && savedStateHandle != null) {
        savedStateHandle[newItemResultKey] = null
    }
}

/** Resets the selection and any pending new-item result. */
internal fun clearDropdownSelection(
    savedStateHandle: SavedStateHandle?,
    newItemResultKey: String,
    type: DropdownType,
    sourceViewModel: SourceViewModel?,
    projectViewModel: ProjectViewModel?,
    groupViewModel: GroupViewModel?,
    chequeViewModel: ChequeViewModel?,
    onClearSelection: () -> Unit,
    textFieldValue: MutableState<TextFieldValue>,
    searchQuery: MutableState<String>,
    selectedId: MutableState<Long?>,
    selectedDisplayName: MutableState<String>,
    selectedName: MutableState<String>,
    userClearedSelection: MutableState<Boolean>,
    pendingAutoSelectionId: MutableState<Long?>,
    expanded: MutableState<Boolean>,
    shouldCloseDropdown: Boolean,
) {
    // Resets text and selection to empty and marks the clear as the user's, so the default-id
    // effect no longer queues an automatic pick.
    textFieldValue.value = TextFieldValue("", TextRange(0))
    searchQuery.value = ""
    selectedId.value = null
    selectedDisplayName.value = ""
    selectedName.value = ""
    userClearedSelection.value = true
    pendingAutoSelectionId.value = null
    // Drops any stored new-item result, so a later resume cannot reselect the created item.
    savedStateHandle?.set(newItemResultKey, null)
    // Only the view model of the current type is cleared, through its own clear method; each call
    // is skipped when that view model is null.
    if (type == DropdownType.SOURCES && sourceViewModel != null) {
        sourceViewModel.clearDefaultSource()
    }
    if (type == DropdownType.PROJECTS && projectViewModel != null) {
        projectViewModel.clearDefaultProject()
    }
    if (type == DropdownType.GROUPS && groupViewModel != null) {
        groupViewModel.clearGroupItem()
    }
    if (type == DropdownType.RECEIVED_CHEQUES && chequeViewModel != null) {
        chequeViewModel.clearChequeDetail()
    }
    // The clear button passes true; a deleted group passes false and leaves the menu as it is.
    if (shouldCloseDropdown) {
        expanded.value = false
    }
    // The caller hears of the clear last, after every state and the saved result have been reset.
    onClearSelection()
}

/** Handles an item created on another screen for this dropdown type. */
internal fun handleDropdownNewItemResult(
    type: DropdownType,
    accountViewModel: AccountViewModel?,
    onChooseScreenBackClick: () -> Unit,
    refreshTrigger: MutableState<Int>,
    pendingRefreshAfterDialog: MutableState<Boolean>,
    pendingNewAccountSelectionId: MutableState<Long?>,
    selectedId: MutableState<Long?>,
    selectedName: MutableState<String>,
    selectedDisplayName: MutableState<String>,
    textFieldValue: MutableState<TextFieldValue>,
    searchQuery: MutableState<String>,
    userClearedSelection: MutableState<Boolean>,
    result: DropdownNewItemResult,
) {
    // Results written for another dropdown type are ignored here and stay in the saved state.
    if (result.type != type) return
    // Bumping refreshTrigger changes the value every choose screen receives. The pending flag is
    // dropped because this bump already stands for the dialog's refresh.
    refreshTrigger.value += 1
    pendingRefreshAfterDialog.value = false
    if (type == DropdownType.ACCOUNTS) {
        // Accounts are selected once the reloaded list contains the new id
        if (pendingNewAccountSelectionId.value != result.id) {
            // The id check means repeated resumes with the same stored result start the account
            // list load only once.
            pendingNewAccountSelectionId.value = result.id
            accountViewModel?.getAccountList()
        }
        onChooseScreenBackClick()
        return
    }
    // Other types keep only the id, with an empty display name. For GROUPS and RECEIVED_CHEQUES,
    // the lookup effects in CustomDropdownMenuBox then fetch the item and select it by name.
    selectedId.value = result.id
    selectedName.value = ""
    selectedDisplayName.value = ""
    textFieldValue.value = TextFieldValue("", TextRange(0))
    searchQuery.value = ""
    // The stored result is not removed here. It stays until selectDropdownItem sees a pick of this
    // type or clearDropdownSelection runs.
    onChooseScreenBackClick()
    userClearedSelection.value = false
}

/** Checks on resume for a pending refresh and a new-item result stored in the saved state. */
internal fun DisposableEffectScope.observeDropdownNewItemResult(
    lifecycleOwner: LifecycleOwner,
    savedStateHandle: SavedStateHandle?,
    newItemResultKey: String,
    handleNewItemResult: (DropdownNewItemResult) -> Unit,
    pendingRefreshAfterDialog: MutableState<Boolean>,
    refreshTrigger: MutableState<Int>,
): DisposableEffectResult {
    // The observer is registered with the owner's lifecycle. Adding it to a lifecycle that is
    // already resumed replays ON_RESUME, so a result stored before this effect started is still
    // handled at once.
    val lifecycle = lifecycleOwner.lifecycle
    val observer = LifecycleEventObserver { _, event ->
        if (event != Lifecycle.Event.ON_RESUME) return@LifecycleEventObserver
        // A dialog opened by the add or edit button sets pendingRefreshAfterDialog. The first
        // resume after it bumps refreshTrigger once, even when the dialog stored no result.
        if (pendingRefreshAfterDialog.value) {
            refreshTrigger.value += 1
            pendingRefreshAfterDialog.value = false
        }
        // The result is read on every resume without being removed here, so handleNewItemResult
        // may see the same result more than once.
        val encoded = savedStateHandle?.get<String>(newItemResultKey)
        val result = encoded?.toDropdownNewItemResultOrNull()
        if (result != null) {
            handleNewItemResult(result)
        }
    }
    lifecycle.addObserver(observer)
    // onDispose removes the observer when the owner, handle or key changes, or when the field
    // leaves composition.
    return onDispose {
        lifecycle.removeObserver(observer)
    }
}

/**
 * Saved-state key for the DropdownResultRequest that groupCreated writes before opening a dialog.
 * DROPDOWN_RESULT_REQUEST_KEY and the literal in onCreateNewItemClick hold the same text.
 */
private const val CUSTOM_DROPDOWN_RESULT_REQUEST_KEY: String = "custom_dropdown_result_request"

/**
 * Single-select dropdown: an anchor text field that opens a menu listing the items of
 * [dropdownType] (the plain [items] for SIMPLE, the type's choose screen otherwise). Every pick is
 * reported through [onItemSelected] as (id, name, display name, item, isAuto).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CustomDropdownMenuBox(
    modifier: Modifier = Modifier,
    cornerShape: Shape = RoundedCornerShape(15.dp),
    backgroundColor: Color = MaterialTheme.colorScheme.surfaceContainerLowest,
    isLabel: Boolean = true,
    label: String = "",
    leadingIcon: ImageVector? = null,
    enabled: Boolean = true,
    searchEnabled: Boolean = true,
    errorMessage: String? = null,
    allowClearSelection: Boolean = true,
    isShowAddButton: Boolean = false,
    isLoading: Boolean = false,
    dropdownType: DropdownType = DropdownType.SIMPLE,
    items: List<SimpleListItem> = emptyList(),
    selectedItemId: Long? = null,
    selectedItemName: String = "",
    onItemSelected: (Long?, String, String?, Any?, Boolean) -> Unit = { _, _, _, _, _ -> },
    onRemoveSelectedItem: () -> Unit = {},
    cacheKey: String? = null,
    contactType: DropdownContactType = DropdownContactType.ALL,
    productType: DropdownProductType = DropdownProductType.ALL,
    productInventoryType: InventoryType? = null,
    sourceType: DropdownSourceType = DropdownSourceType.ALL,
    groupType: DropdownGroupType = DropdownGroupType.PRODUCT,
    accountsKey: List<AccountKey>? = null,
    detailTypes: List<DetailType>? = null,
    excludeAccountsKey: List<AccountKey>? = null,
    allowAllAccountSelection: Boolean = true,
    defaultAccountExpandLevel: Int = 0,
    includeWithoutProjectOption: Boolean = false,
    defaultGroupExpandLevel: Int = 0,
    excludedGroupId: Long? = null,
) {
    val type = dropdownType
    val isFocused = remember { mutableStateOf(false) }
    val expanded = remember { mutableStateOf(false) }
    // expandedReadOnly is true while the menu is open for picking only. On native mobile it makes
    // the field read-only; on mobile web the focus gate uses it to block focus. A search request,
    // or typing, sets it to false.
    val expandedReadOnly = remember { mutableStateOf(true) }
    // Read by onDropdownExpandedChange, together with expanded, to decide what a tap on the mobile
    // field does.
    val isKeyboardVisible = remember { mutableStateOf(false) }
    // Written by the product and contact choose screens' group-search callbacks and reset to false
    // by closeDropdownSearch.
    val isGroupSearchActive = remember { mutableStateOf(false) }
    // selectedName holds the searchable form of the selection (trimmed, code prefix stripped) and
    // selectedDisplayName the shown text; both start from the caller's selectedItemName.
    val selectedId = remember { mutableStateOf(selectedItemId) }
    val selectedName = remember { mutableStateOf(selectedItemName) }
    val selectedDisplayName = remember { mutableStateOf(selectedItemName) }
    val textFieldValue = remember { mutableStateOf(TextFieldValue(selectedItemName)) }
    val searchQuery = remember { mutableStateOf("") }
    val anchorSize = remember { mutableStateOf(IntSize.Zero) }
    val menuAnchorBounds = remember { mutableStateOf(IntRect.Zero) }
    val refreshTrigger = remember { mutableStateOf(0) }
    // Set when a create or edit dialog is opened; the next resume or new-item result bumps
    // refreshTrigger and clears it.
    val pendingRefreshAfterDialog = remember { mutableStateOf(false) }
    // True after the user empties the field or presses clear, which keeps the default id from
    // being queued; selectDropdownItem sets it back to false on every pick.
    val userClearedSelection = remember { mutableStateOf(false) }
    // A default id waiting to be picked. selectDropdownItem reports a pick of that id with isAuto
    // true and then clears it.
    val pendingAutoSelectionId = remember { mutableStateOf<Long?>(null) }
    // The id of an account created through the add button, held until the reloaded account tree
    // contains it.
    val pendingNewAccountSelectionId = remember { mutableStateOf<Long?>(null) }

    // The caller's selection wins whenever it changes.
    LaunchedEffect(selectedItemId, selectedItemName) {
        selectedId.value = selectedItemId
        // The caller's name may carry an accounting code, so selectedName gets the stripped search
        // form while the display name keeps the text as given; the cursor goes to its end.
        selectedName.value = selectedItemName.toDropdownSearchQuery(type)
        selectedDisplayName.value = selectedItemName
        textFieldValue.value = TextFieldValue(selectedItemName, TextRange(selectedItemName.length))
    }

    val density = LocalDensity.current
    // Recomputed on each composition from the measured anchor width, e.g. 900 px at density 3
    // gives 300.dp; it is 0 before the first layout.
    val menuWidthDp = with(density) { if (anchorSize.value.width > 0) anchorSize.value.width.toDp() else 0.dp }
    // Saved across recreation, so view models and the result key stay the same. The random part
    // separates two dropdowns of the same type, and a change of cacheKey or type gives a new key.
    val resolvedViewModelKey = rememberSaveable(cacheKey, type) {
        cacheKey ?: "CustomDropdownMenuBox-${type.name}-${Random.nextLong()}"
    }
    // The key under which a created item's result is stored for this dropdown, built from the type
    // and the view-model key. A non-null but blank cacheKey fails the require in
    // dropdownNewItemResultKey.
    val newItemResultKey = remember(type, resolvedViewModelKey) { dropdownNewItemResultKey(type, resolvedViewModelKey) }
    // Normalized per type like the multi-select query; the choose screens search with it, and it
    // is what filters the SIMPLE list below.
    val effectiveSearchQuery = remember(type, searchQuery.value) { searchQuery.value.toDropdownSearchQuery(type) }
    val filteredItems = remember(items, effectiveSearchQuery, searchEnabled) {
        derivedStateOf {
            val query = if (searchEnabled) effectiveSearchQuery else ""
            if (query.isEmpty()) items else items.filter { it.name.contains(query, ignoreCase = true) }
        }
    }

    // One view model per type, keyed so each dropdown instance has its own; the choose screen in
    // the menu receives the same instance.
    val accountViewModel: AccountViewModel? =
        if (type == DropdownType.ACCOUNTS) koinViewModel<AccountViewModel>(key = resolvedViewModelKey) else null
    val contactViewModel: ContactViewModel? =
        if (type == DropdownType.CONTACTS) koinViewModel<ContactViewModel>(key = resolvedViewModelKey) else null
    val productViewModel: ProductViewModel? =
        if (type == DropdownType.PRODUCTS) koinViewModel<ProductViewModel>(key = resolvedViewModelKey) else null
    val sourceViewModel: SourceViewModel? =
        if (type == DropdownType.SOURCES) koinViewModel<SourceViewModel>(key = resolvedViewModelKey) else null
    val projectViewModel: ProjectViewModel? =
        if (type == DropdownType.PROJECTS) koinViewModel<ProjectViewModel>(key = resolvedViewModelKey) else null
    val groupViewModel: GroupViewModel? =
        if (type == DropdownType.GROUPS) koinViewModel<GroupViewModel>(key = resolvedViewModelKey) else null
    val chequeViewModel: ChequeViewModel? =
        if (type == DropdownType.RECEIVED_CHEQUES) koinViewModel<ChequeViewModel>(key = resolvedViewModelKey) else null
    val groupPermissions = groupPopupPermissions(type)
    // canCreate is also true when the add button is hidden, so only a shown button is gated by
    // permission.
    val canCreate = canCreateDropdownItem(type, sourceType, isShowAddButton)
    val defaultItemId = userDefaultDropdownItemId(type, sourceType)
    // Only queues the default id; nothing is selected here. The queue is skipped when something is
    // already selected or the user cleared the field, and the effect reruns only when the default
    // id itself changes.
    LaunchedEffect(defaultItemId) {
        if (selectedId.value == null && defaultItemId != null && !userClearedSelection.value) {
            pendingAutoSelectionId.value = defaultItemId
        }
    }

    val mainNavController = mainNavController()
    // The handle of the entry that shows this field: the controller's current entry is a dialog's while one is open.
    val savedStateHandle = ((LocalLifecycleOwner.current as? androidx.navigation.NavBackStackEntry) ?: mainNavController.currentBackStackEntry)?.savedStateHandle
    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val isMobilePlatform = remember { isMobileUiPlatform(getPlatform()) }
    val isMobileWeb = remember { getPlatform() == Platform.WEB && isMobilePlatform }

    // Shared close action, used by the menu's X button, its dismiss request, every pick, the group
    // edit action and the add button.
    val onChooseScreenBackClick = {
        closeDropdownSearch(expandedReadOnly, focusManager, keyboardController, expanded, isGroupSearchActive)
    }
    // Single entry point for picks from every choose screen and from the lookup effects. The
    // arguments are, in order: id, name, accounting code, item and isAuto.
    val updateSelection: (Long, String, Long?, Any?, Boolean) -> Unit = { id, name, accountingCode, item, isAuto ->
        selectDropdownItem(
            type, onChooseScreenBackClick, onItemSelected, savedStateHandle, newItemResultKey,
            pendingAutoSelectionId, selectedId, selectedName, selectedDisplayName, textFieldValue,
            searchQuery, userClearedSelection, id, name, accountingCode, item, isAuto,
        )
    }
    // The Boolean says whether to close the menu after clearing.
    val clearSelectionState: (Boolean) -> Unit = { shouldCloseDropdown ->
        clearDropdownSelection(
            savedStateHandle, newItemResultKey, type, sourceViewModel, projectViewModel, groupViewModel,
            chequeViewModel, onRemoveSelectedItem, textFieldValue, searchQuery, selectedId,
            selectedDisplayName, selectedName, userClearedSelection, pendingAutoSelectionId, expanded,
            shouldCloseDropdown,
        )
    }
    // Only SIMPLE syncs with the items list. The effect restarts for each new list instance and
    // passes what snapshotFlow emits to DropdownSelectionSyncCollector, together with
    // updateSelection and the selection states.
    if (type == DropdownType.SIMPLE) {
        LaunchedEffect(items) {
            snapshotFlow { items }.collect(
                DropdownSelectionSyncCollector(updateSelection, selectedId, selectedDisplayName, selectedName)
            )
        }
    }
    // A group known only by its id (one the caller holds without its name, or one just made with
    // the add button) is looked up, then selected by name as a pick is, so the caller hears of it.
    if (groupViewModel != null) {
        val groupItem by groupViewModel.groupItemData.collectAsState()
        LaunchedEffect(selectedId.value, selectedDisplayName.value) {
            // Example: a caller passing selectedItemId 12 with an empty name starts
            // getGroupItem(12). Once the pick fills the display name, this effect's condition
            // fails and no further lookup is made.
            selectedId.value?.takeIf { selectedDisplayName.value.isEmpty() }?.let(groupViewModel::getGroupItem)
        }
        // The id check drops a response for an earlier selection that arrives after the selection
        // changed.
        LaunchedEffect(groupItem) {
            (groupItem as? com.garvatia.aino.data.model.State.Success)?.data
                ?.takeIf { it.id == selectedId.value && selectedDisplayName.value.isEmpty() }
                ?.let { groupSelected(updateSelection, userClearedSelection, it) }
        }
    }
    // So is a received cheque known only by its id (a saved payment row's, or the one just picked, whose name the form holds not).
    if (chequeViewModel != null) {
        // The effect reads the detail it was started for: a later lookup's Loading must not hide it, and an equal Success after it starts no effect again.
        val chequeDetail = chequeViewModel.chequeDetailData.value
        LaunchedEffect(selectedId.value, selectedDisplayName.value) {
            // Same rule as for groups: a lookup runs only while the selected id has no display
            // name.
            selectedId.value?.takeIf { selectedDisplayName.value.isEmpty() }?.let(chequeViewModel::getChequeDetail)
        }
        // The detail is accepted only when its cheque still matches the selected id and no name
        // has been set meanwhile; chequeSelected then names it through receivedChequeDropdownName.
        LaunchedEffect(chequeDetail) {
            (chequeDetail as? com.garvatia.aino.data.model.State.Success)?.data?.cheque
                ?.takeIf { it.id == selectedId.value && selectedDisplayName.value.isEmpty() }
                ?.let { chequeSelected(updateSelection, userClearedSelection, it) }
        }
    }
    // An account just made with the add button is selected once the reloaded list (a tree) holds its id.
    if (accountViewModel != null) {
        val accountList = accountViewModel.accountListData.value
        LaunchedEffect(accountList, pendingNewAccountSelectionId.value) {
            // With no pending account, the effect ends at once.
            val pendingId = pendingNewAccountSelectionId.value ?: return@LaunchedEffect
            val roots = (accountList as? com.garvatia.aino.data.model.State.Success)?.data?.filterNotNull()
            // Walks the tree level by level: the roots, then all their children, then the
            // grandchildren, until a level is empty; null roots give an empty walk. Example: A
            // with children B and C, and B with child D, is visited as A, B, C, D.
            generateSequence(roots) { level -> level.flatMap { it.children }.ifEmpty { null } }
                .flatten().firstOrNull { it.id == pendingId }
                ?.let { accountSelected(updateSelection, it); pendingNewAccountSelectionId.value = null }
        }
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed by owner, handle and result key, so the observer is replaced whenever any of them
    // changes.
    DisposableEffect(lifecycleOwner, savedStateHandle, newItemResultKey) {
        observeDropdownNewItemResult(
            lifecycleOwner, savedStateHandle, newItemResultKey,
            { result ->
                handleDropdownNewItemResult(
                    type, accountViewModel, onChooseScreenBackClick, refreshTrigger, pendingRefreshAfterDialog,
                    pendingNewAccountSelectionId, selectedId, selectedName,
                    selectedDisplayName, textFieldValue, searchQuery, userClearedSelection, result,
                )
            },
            pendingRefreshAfterDialog, refreshTrigger,
        )
    }
    val requestSearchInput = {
        requestDropdownSearchInput(
            enabled, searchEnabled, isMobilePlatform, type, expandedReadOnly, isMobileWeb, focusManager,
            focusRequester, keyboardController, expanded,
        )
    }
    val searchMoreButtons: @Composable () -> Unit = {
        DropdownSearchButton(enabled, searchEnabled, requestSearchInput)
    }

    // onExpandedChange goes through onDropdownExpandedChange, which on mobile chooses between a
    // read-only open and a keyboard search instead of a plain toggle. The box's window bounds are
    // recorded on every layout for the hosted menu.
    ExposedDropdownMenuBox(
        expanded = expanded.value,
        onExpandedChange = { requested ->
            onDropdownExpandedChange(
                enabled, isMobilePlatform, type, searchEnabled, requestSearchInput, expandedReadOnly,
                focusRequester, focusManager, keyboardController, expanded, isKeyboardVisible, requested,
            )
        },
        modifier = modifier.onGloballyPositioned { onMenuAnchorPositioned(menuAnchorBounds, it) },
    ) {
        // The ExposedDropdownMenuBoxScope is captured so the field function can call menuAnchor on
        // it.
        val scope = this
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Box(modifier = Modifier.fillMaxWidth()) {
                // Modifier is passed for both the leading and trailing modifier slots; the label
                // is blanked when isLabel is false.
                customDropdownMenuBoxField(
                    enabled, searchEnabled, isMobilePlatform, isMobileWeb, expandedReadOnly, type, scope,
                    Modifier, cornerShape, backgroundColor, focusRequester, focusManager, keyboardController,
                    Modifier, leadingIcon, onRemoveSelectedItem, sourceViewModel, projectViewModel,
                    chequeViewModel, isFocused, textFieldValue, selectedDisplayName, anchorSize, expanded,
                    selectedId, selectedName, searchQuery, userClearedSelection,
                    if (isLabel) label else "", allowClearSelection, isShowAddButton, clearSelectionState,
                    canCreate, productType, sourceType, groupType, onChooseScreenBackClick, savedStateHandle,
                    newItemResultKey, mainNavController, isLoading, pendingRefreshAfterDialog,
                )
            }
            // The error line appears only for a non-blank message, placed by the column's 4.dp
            // spacing below the field.
            if (!errorMessage.isNullOrBlank()) {
                Text(
                    text = errorMessage,
                    modifier = Modifier.padding(start = 8.dp),
                    color = MaterialTheme.colorScheme.error,
                    fontSize = 11.sp,
                )
            }
        }
        // The hosted menu is positioned against menuAnchorBounds. An outside dismissal takes the
        // same close path as the X button, resetting focus, keyboard and read-only mode.
        HostedExposedDropdownMenu(
            expanded = expanded.value,
            onDismissRequest = onChooseScreenBackClick,
            anchorBounds = menuAnchorBounds.value,
            shape = RoundedCornerShape(15.dp),
            containerColor = MaterialTheme.colorScheme.surface,
        ) {
            CustomDropdownMenuContent(
                type, menuWidthDp, filteredItems, expanded, updateSelection, onChooseScreenBackClick,
                searchMoreButtons, effectiveSearchQuery, accountsKey, detailTypes, excludeAccountsKey,
                allowAllAccountSelection, defaultAccountExpandLevel, resolvedViewModelKey, accountViewModel,
                refreshTrigger, contactViewModel, isGroupSearchActive, contactType, productViewModel,
                productType, productInventoryType, sourceViewModel, sourceType, userClearedSelection,
                includeWithoutProjectOption, projectViewModel, groupPermissions, groupViewModel,
                clearSelectionState, groupType, savedStateHandle, newItemResultKey, mainNavController,
                defaultGroupExpandLevel, excludedGroupId, selectedId, pendingRefreshAfterDialog, chequeViewModel,
            )
        }
    }
}

// Text field inside the dropdown frame: shows the typed search text while focused
// and the selected item's name otherwise.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun BoxScope.customDropdownMenuBoxField(
    enabled: Boolean,
    searchEnabled: Boolean,
    isMobilePlatform: Boolean,
    isMobileWeb: Boolean,
    expandedReadOnly: MutableState<Boolean>,
    type: DropdownType,
    scope: ExposedDropdownMenuBoxScope,
    inputModifier: Modifier,
    cornerShape: Shape,
    backgroundColor: Color,
    focusRequester: FocusRequester,
    focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?,
    inputModifierThen: Modifier,
    icon: ImageVector?,
    onClearSelection: () -> Unit,
    sourceViewModel: SourceViewModel?,
    projectViewModel: ProjectViewModel?,
    chequeViewModel: ChequeViewModel?,
    isFocused: MutableState<Boolean>,
    textFieldValue: MutableState<TextFieldValue>,
    selectedDisplayName: MutableState<String>,
    anchorSize: MutableState<IntSize>,
    expanded: MutableState<Boolean>,
    selectedId: MutableState<Long?>,
    selectedName: MutableState<String>,
    searchQuery: MutableState<String>,
    userClearedSelection: MutableState<Boolean>,
    displayedLabel: String,
    allowClearSelection: Boolean,
    isShowAddButton: Boolean,
    clearSelectionState: (Boolean) -> Unit,
    canCreateDropdownItem: Boolean,
    productType: DropdownProductType,
    sourceType: DropdownSourceType,
    groupType: DropdownGroupType,
    onChooseScreenBackClick: () -> Unit,
    savedStateHandle: SavedStateHandle?,
    newItemResultKey: String,
    mainNavController: NavHostController,
    isDropdownLoading: Boolean,
    pendingRefreshAfterDialog: MutableState<Boolean>
) {
    // When unfocused, the field shows the confirmed display name, so text typed without a pick is
    // not shown once focus leaves.
    val visibleValue = if (isFocused.value) {
        textFieldValue.value
    } else {
        TextFieldValue(
            text = selectedDisplayName.value,
            selection = TextRange(selectedDisplayName.value.length)
        )
    }
    // Typing is blocked while disabled, without search, or on native mobile while the menu is read-only.
    val isInputReadOnly = !enabled ||
            !searchEnabled ||
            (isMobilePlatform && !isMobileWeb && expandedReadOnly.value && type != DropdownType.SIMPLE)

    // The lambda is rebuilt only when one of its keys changes. The states it writes are the same
    // remembered objects across compositions.
    TextField(
        value = visibleValue,
        onValueChange = remember(searchEnabled, enabled, type, sourceViewModel, projectViewModel, chequeViewModel, onClearSelection) {
            { newValue: TextFieldValue ->
                onDropdownValueChange(
                    searchEnabled, enabled, isMobilePlatform, type, expandedReadOnly,
                    sourceViewModel, projectViewModel, chequeViewModel, onClearSelection,
                    selectedId, selectedName, selectedDisplayName, textFieldValue, searchQuery,
                    userClearedSelection, expanded, newValue,
                )
            }
        },
        readOnly = isInputReadOnly,
        enabled = enabled,
        leadingIcon = icon?.let { iconVector ->
            {
                Icon(
                    imageVector = iconVector,
                    contentDescription = null,
                    tint = if (isFocused.value) {
                        MaterialTheme.colorScheme.primary
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    }
                )
            }
        },
        trailingIcon = {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // The clear button appears only while the visible text is not blank, and it calls
                // clearSelectionState(true), which also closes the menu.
                if (allowClearSelection && visibleValue.text.isNotBlank()) {
                    IconButton(
                        onClick = {
                            clearSelectionState(true)
                        },
                        modifier = Modifier.size(28.dp)
                    ) {
                        Icon(
                            imageVector = Icons.Default.Clear,
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
                // The add button follows the field's enabled flag. Permission is checked inside
                // onCreateNewItemClick, which returns early when canCreateDropdownItem is false.
                if (isShowAddButton) {
                    IconButton(
                        onClick = {
                            onCreateNewItemClick(
                                enabled, canCreateDropdownItem, onChooseScreenBackClick,
                                savedStateHandle, newItemResultKey, type, mainNavController,
                                productType, sourceType, groupType, pendingRefreshAfterDialog,
                            )
                        },
                        enabled = enabled,
                        modifier = Modifier.size(28.dp)
                    ) {
                        Icon(
                            Icons.Default.AddCircle,
                            null,
                            tint = MaterialTheme.colorScheme.primary
                        )
                    }
                }
                // While loading, the spinner takes the place of the expand arrow; SIMPLE dropdowns
                // show no arrow.
                if (isDropdownLoading) {
                    CircularProgressIndicator(
                        strokeWidth = 3.dp,
                        modifier = Modifier.size(17.dp)
                    )
                } else if (type != DropdownType.SIMPLE) {
                    ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded.value)
                }
            }
        },
        label = {
            if (visibleValue.text.isNotEmpty() || isFocused.value) {
                Text(displayedLabel, color = MaterialTheme.colorScheme.primary)
            }
        },
        modifier = scope.run {
            // Records the field's pixel size for the menu width and makes the field the menu
            // anchor, editable only when search is enabled; with enabled false, tapping does not
            // open the menu.
            inputModifier
                .fillMaxWidth()
                .onGloballyPositioned(
                    remember {
                        { coordinates: LayoutCoordinates ->
                            anchorSize.value = coordinates.size
                        }
                    }
                )
                .menuAnchor(
                    if (searchEnabled) {
                        ExposedDropdownMenuAnchorType.PrimaryEditable
                    } else {
                        ExposedDropdownMenuAnchorType.PrimaryNotEditable
                    },
                    enabled = enabled
                )
        }
            .heightIn(min = fieldMinHeight(true))
            .clip(cornerShape)
            .background(backgroundColor)
            .then(
                if (isMobileWeb && searchEnabled && type != DropdownType.SIMPLE) {
                    // On mobile web the field cannot take focus while expandedReadOnly is true, so
                    // opening the menu for picking does not bring up the keyboard.
                    Modifier.dropdownSearchFocusGate(expandedReadOnly)
                } else {
                    Modifier
                }
            )
            .focusRequester(focusRequester)
            .onFocusChanged(
                remember(enabled, type, searchEnabled, focusManager, keyboardController) {
                    { focusState: FocusState ->
                        isFocused.value = focusState.isFocused
                        // Losing focus drops any typed text by resetting the field to the display
                        // name, and closes the menu. For non-SIMPLE types it also hides the
                        // keyboard and forces focus away.
                        if (!focusState.isFocused) {
                            textFieldValue.value = TextFieldValue(selectedDisplayName.value)
                            expanded.value = false
                            if (type != DropdownType.SIMPLE) {
                                keyboardController?.hide()
                                focusManager.clearFocus(force = true)
                            }
                        } else {
                            // Gaining focus starts editing from the display name, with the cursor
                            // at its end.
                            textFieldValue.value = TextFieldValue(
                                text = selectedDisplayName.value,
                                selection = TextRange(selectedDisplayName.value.length)
                            )
                        }
                    }
                }
            )
            .then(inputModifierThen),
        textStyle = MaterialTheme.typography.bodyLarge.copy(
            color = MaterialTheme.colorScheme.onSurface
        ),
        singleLine = true,
        colors = TextFieldDefaults.colors(
            focusedContainerColor = Color.Transparent,
            unfocusedContainerColor = Color.Transparent,
            disabledContainerColor = Color.Transparent,
            errorContainerColor = Color.Transparent,
            cursorColor = MaterialTheme.colorScheme.onSurface,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
            disabledIndicatorColor = Color.Transparent
        )
    )
}

@Composable
private fun itemNameText(item: SimpleListItem) {
    Text(item.name)
}

/**
 * Accounts pass no accounting code, so their display is the plain account name. The LaunchedEffect
 * for new accounts also reports through here.
 */
private fun accountSelected(
    updateSelection: (Long, String, Long?, Any?, Boolean) -> Unit,
    account: AccountItemResponse
) {
    updateSelection(account.id, account.name, null, account, false)
}

/**
 * Contacts are shown and searched by nickName, with the accounting code added by the contact
 * display helper.
 */
private fun contactSelected(
    updateSelection: (Long, String, Long?, Any?, Boolean) -> Unit,
    contact: ContactItemResponse
) {
    updateSelection(
        contact.id,
        contact.nickName,
        contact.accountingCode,
        contact,
        false
    )
}

/**
 * Mirrors the contact screen's group-search mode into isGroupSearchActive, which
 * closeDropdownSearch resets.
 */
private fun contactGroupSearchActiveChanged(
    isGroupSearchActive: MutableState<Boolean>,
    active: Boolean
) {
    isGroupSearchActive.value = active
}

private fun productSelected(
    updateSelection: (Long, String, Long?, Any?, Boolean) -> Unit,
    product: ProductItemResponse
) {
    updateSelection(
        product.id,
        product.name,
        product.accountingCode,
        product,
        false
    )
}

private fun productGroupSearchActiveChanged(
    isGroupSearchActive: MutableState<Boolean>,
    active: Boolean
) {
    isGroupSearchActive.value = active
}

private fun sourceSelected(
    updateSelection: (Long, String, Long?, Any?, Boolean) -> Unit,
    userClearedSelection: MutableState<Boolean>,
    source: SourceItemResponse
) {
    updateSelection(
        source.id,
        source.name,
        source.accountingCode,
        source,
        false
    )
    userClearedSelection.value = false
}

private fun projectSelected(
    updateSelection: (Long, String, Long?, Any?, Boolean) -> Unit,
    userClearedSelection: MutableState<Boolean>,
    project: ProjectItemResponse
) {
    updateSelection(
        project.id,
        project.name,
        null,
        project,
        false
    )
    userClearedSelection.value = false
}

/**
 * The group lookup effect in CustomDropdownMenuBox calls this too, so a group known only by its id
 * reaches the caller just like a pick.
 */
private fun groupSelected(
    updateSelection: (Long, String, Long?, Any?, Boolean) -> Unit,
    userClearedSelection: MutableState<Boolean>,
    group: GroupItemResponse
) {
    updateSelection(
        group.id,
        group.name,
        null,
        group,
        false
    )
    userClearedSelection.value = false
}

/**
 * Clears the selection without closing the menu, and only when the deleted group is the selected
 * one; deleting any other group leaves the selection alone.
 */
private fun groupDeleted(
    clearSelectionState: (Boolean) -> Unit,
    selectedId: MutableState<Long?>,
    deletedId: Long
) {
    if (selectedId.value == deletedId) {
        clearSelectionState(false)
    }
}

/**
 * Called for a group's edit action. It closes the menu, records this dropdown's result key and
 * type under the request key, marks a refresh for the next resume, and opens the group dialog with
 * the group's id and the group type's name.
 */
private fun groupCreated(
    onChooseScreenBackClick: () -> Unit,
    savedStateHandle: SavedStateHandle?,
    newItemResultKey: String,
    type: DropdownType,
    mainNavController: NavHostController,
    groupType: DropdownGroupType,
    pendingRefreshAfterDialog: MutableState<Boolean>,
    group: GroupItemResponse
) {
    onChooseScreenBackClick()
    savedStateHandle?.set(
        CUSTOM_DROPDOWN_RESULT_REQUEST_KEY,
        DropdownResultRequest(newItemResultKey, type).toPersistableString()
    )
    pendingRefreshAfterDialog.value = true
    mainNavController.navigate(
        Routes.DialogOperationGroupScreen(group.id, groupType.name)
    )
}

/**
 * The display name comes from receivedChequeDropdownName, which joins the number and the contact;
 * cheques pass no accounting code.
 */
private fun chequeSelected(
    updateSelection: (Long, String, Long?, Any?, Boolean) -> Unit,
    userClearedSelection: MutableState<Boolean>,
    cheque: ChequeItemResponse
) {
    updateSelection(
        cheque.id,
        cheque.receivedChequeDropdownName(),
        null,
        cheque,
        false
    )
    userClearedSelection.value = false
}

/** Content of the hosted dropdown menu: a simple item list or the native choose screen of [type]. */
@Composable
private fun ColumnScope.CustomDropdownMenuContent(
    type: DropdownType,
    menuWidthDp: Dp,
    filteredItemsState: State<List<SimpleListItem>>,
    expandedState: MutableState<Boolean>,
    updateSelection: (Long, String, Long?, Any?, Boolean) -> Unit,
    onChooseScreenBackClick: () -> Unit,
    searchMoreButtons: @Composable () -> Unit,
    effectiveSearchQuery: String,
    accountsKey: List<AccountKey>?,
    detailTypes: List<DetailType>?,
    excludeAccountsKey: List<AccountKey>?,
    allowAllAccountSelection: Boolean,
    defaultAccountExpandLevel: Int,
    resolvedViewModelKey: String,
    accountViewModel: AccountViewModel?,
    refreshTriggerState: MutableState<Int>,
    contactViewModel: ContactViewModel?,
    isGroupSearchActiveState: MutableState<Boolean>,
    contactType: DropdownContactType,
    productViewModel: ProductViewModel?,
    productType: DropdownProductType,
    productInventoryType: InventoryType?,
    sourceViewModel: SourceViewModel?,
    sourceType: DropdownSourceType,
    userClearedSelectionState: MutableState<Boolean>,
    includeWithoutProjectOption: Boolean,
    projectViewModel: ProjectViewModel?,
    groupPermissions: GroupPopupPermissions,
    groupViewModel: GroupViewModel?,
    clearSelectionState: (Boolean) -> Unit,
    groupType: DropdownGroupType,
    savedStateHandle: SavedStateHandle?,
    newItemResultKey: String,
    mainNavController: NavHostController,
    defaultGroupExpandLevel: Int,
    excludedGroupId: Long?,
    selectedIdState: MutableState<Long?>,
    pendingRefreshAfterDialogState: MutableState<Boolean>,
    chequeViewModel: ChequeViewModel?,
) {
    // The states are read through delegates, so reading filteredItems, refreshTrigger and
    // selectedId here makes this content recompose when they change.
    val filteredItems by filteredItemsState
    var expanded by expandedState
    val refreshTrigger by refreshTriggerState
    var isGroupSearchActive by isGroupSearchActiveState
    var userClearedSelection by userClearedSelectionState
    val selectedId by selectedIdState
    var pendingRefreshAfterDialog by pendingRefreshAfterDialogState

    when (type) {
        DropdownType.SIMPLE -> {
            // An empty filter result shows one blank row whose click only closes the menu.
            if (filteredItems.isEmpty()) {
                DropdownMenuItem(
                    text = {},
                    onClick = { expanded = false },
                    modifier = Modifier.pointerHoverIcon(PointerIcon.Hand)
                )
            } else {
                // Each row reports the SimpleListItem itself as the item, with no accounting code.
                filteredItems.forEach { item ->
                    DropdownMenuItem(
                        text = {
                            Text(
                                text = item.name,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                        },
                        onClick = { updateSelection(item.id, item.name, null, item, false) },
                        modifier = Modifier.pointerHoverIcon(PointerIcon.Hand)
                    )
                }
            }
        }

        // Each entity type gets the same frame: a 400.dp tall box as wide as the anchor, an AppBar
        // whose X closes the menu and whose extra button is the search button, and the type's
        // choose screen filling the rest.
        DropdownType.ACCOUNTS -> {
            Box(
                modifier = menuWidthModifier(menuWidthDp).requiredHeight(400.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    AppBar(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp)
                            .padding(top = 5.dp),
                        title = "",
                        showBackButton = true,
                        showMoreButton = true,
                        backIcon = PhosphorIcons.Bold.X,
                        isPadding = false,
                        onBackClick = onChooseScreenBackClick,
                        moreButtons = searchMoreButtons
                    )
                    // Receives the open state, the normalized search text and refreshTrigger, plus
                    // the caller's account filters and the expand level.
                    AccountChooseScreen(
                        modifier = Modifier.fillMaxWidth().weight(1f),
                        expanded = expanded,
                        searchText = effectiveSearchQuery,
                        refreshTrigger = refreshTrigger,
                        onAccountSelected = { account -> accountSelected(updateSelection, account) },
                        accountsKey = accountsKey,
                        detailTypes = detailTypes,
                        excludeAccountsKey = excludeAccountsKey,
                        viewModelKey = resolvedViewModelKey,
                        allowAllSelection = allowAllAccountSelection,
                        defaultExpandLevel = defaultAccountExpandLevel,
                        viewModel = accountViewModel ?: koinViewModel(
                            key = resolvedViewModelKey
                        ),
                    )
                }
            }
        }

        DropdownType.SOURCES -> {
            Box(
                modifier = menuWidthModifier(menuWidthDp).requiredHeight(400.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    AppBar(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp)
                            .padding(top = 5.dp),
                        title = "",
                        showBackButton = true,
                        showMoreButton = true,
                        backIcon = PhosphorIcons.Bold.X,
                        isPadding = false,
                        onBackClick = onChooseScreenBackClick,
                        moreButtons = searchMoreButtons
                    )
                    // The source list is also limited to the requested source kind.
                    SourceChooseScreen(
                        modifier = Modifier.fillMaxWidth().weight(1f)
                            .padding(top = 5.dp),
                        expanded = expanded,
                        searchText = effectiveSearchQuery,
                        refreshTrigger = refreshTrigger,
                        onSourceSelected = { source ->
                            sourceSelected(updateSelection, userClearedSelectionState, source)
                        },
                        viewModelKey = resolvedViewModelKey,
                        viewModel = sourceViewModel ?: koinViewModel(key = resolvedViewModelKey),
                        sourceType = sourceType,
                    )
                }
            }
        }

        DropdownType.PRODUCTS -> {
            Box(
                modifier = menuWidthModifier(menuWidthDp).requiredHeight(400.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    AppBar(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp)
                            .padding(top = 5.dp),
                        title = "",
                        showBackButton = true,
                        showMoreButton = true,
                        backIcon = PhosphorIcons.Bold.X,
                        isPadding = false,
                        onBackClick = onChooseScreenBackClick,
                        moreButtons = searchMoreButtons
                    )
                    // The product screen reports when its group search is active; this is mirrored
                    // into isGroupSearchActive.
                    ProductChooseScreen(
                        modifier = Modifier.fillMaxWidth().weight(1f)
                            .padding(top = 5.dp),
                        expanded = expanded,
                        searchText = effectiveSearchQuery,
                        refreshTrigger = refreshTrigger,
                        onProductSelected = { product -> productSelected(updateSelection, product) },
                        onGroupSearchActiveChange = { isActive ->
                            productGroupSearchActiveChanged(isGroupSearchActiveState, isActive)
                        },
                        viewModelKey = resolvedViewModelKey,
                        viewModel = productViewModel ?: koinViewModel(
                            key = resolvedViewModelKey
                        ),
                        productType = productType,
                        productInventoryType = productInventoryType,
                    )
                }
            }
        }

        DropdownType.CONTACTS -> {
            Box(
                modifier = menuWidthModifier(menuWidthDp).requiredHeight(400.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    AppBar(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp)
                            .padding(top = 5.dp),
                        title = "",
                        showBackButton = true,
                        showMoreButton = true,
                        backIcon = PhosphorIcons.Bold.X,
                        isPadding = false,
                        onBackClick = onChooseScreenBackClick,
                        moreButtons = searchMoreButtons
                    )
                    // Like products, plus the contact kind filter; the pick is named by nickName.
                    ContactChooseScreen(
                        modifier = Modifier.fillMaxWidth().weight(1f)
                            .padding(top = 5.dp),
                        expanded = expanded,
                        searchText = effectiveSearchQuery,
                        refreshTrigger = refreshTrigger,
                        onContactSelected = { contact -> contactSelected(updateSelection, contact) },
                        onGroupSearchActiveChange = { isActive ->
                            contactGroupSearchActiveChanged(isGroupSearchActiveState, isActive)
                        },
                        viewModelKey = resolvedViewModelKey,
                        viewModel = contactViewModel ?: koinViewModel(
                            key = resolvedViewModelKey
                        ),
                        contactType = contactType,
                    )
                }
            }
        }

        DropdownType.PROJECTS -> {
            Box(
                modifier = menuWidthModifier(menuWidthDp).requiredHeight(400.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    AppBar(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp)
                            .padding(top = 5.dp),
                        title = "",
                        showBackButton = true,
                        showMoreButton = true,
                        backIcon = PhosphorIcons.Bold.X,
                        isPadding = false,
                        onBackClick = onChooseScreenBackClick,
                        moreButtons = searchMoreButtons
                    )
                    // includeWithoutProjectOption is passed through to the project list.
                    ProjectChooseScreen(
                        modifier = Modifier.fillMaxWidth().weight(1f)
                            .padding(top = 5.dp),
                        expanded = expanded,
                        searchText = effectiveSearchQuery,
                        refreshTrigger = refreshTrigger,
                        includeWithoutProjectOption = includeWithoutProjectOption,
                        onProjectSelected = { project ->
                            projectSelected(updateSelection, userClearedSelectionState, project)
                        },
                        viewModelKey = resolvedViewModelKey,
                        viewModel = projectViewModel ?: koinViewModel(key = resolvedViewModelKey),
                    )
                }
            }
        }

        DropdownType.GROUPS -> {
            Box(
                modifier = menuWidthModifier(menuWidthDp).requiredHeight(400.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    AppBar(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp)
                            .padding(top = 5.dp),
                        title = "",
                        showBackButton = true,
                        showMoreButton = true,
                        backIcon = PhosphorIcons.Bold.X,
                        isPadding = false,
                        onBackClick = onChooseScreenBackClick,
                        moreButtons = searchMoreButtons
                    )
                    // Edit and delete are offered per the category permissions. A deleted group
                    // that is selected clears the selection, and editing opens the group dialog
                    // through groupCreated.
                    GroupChooseScreen(
                        modifier = Modifier.fillMaxWidth().weight(1f),
                        expanded = expanded,
                        searchText = effectiveSearchQuery,
                        refreshTrigger = refreshTrigger,
                        groupType = groupType,
                        canEditGroup = groupPermissions.canEdit,
                        canDeleteGroup = groupPermissions.canDelete,
                        viewModel = groupViewModel ?: koinViewModel(key = resolvedViewModelKey),
                        viewModelKey = resolvedViewModelKey,
                        defaultExpandLevel = defaultGroupExpandLevel,
                        excludedGroupId = excludedGroupId,
                        onGroupSelected = { group ->
                            groupSelected(updateSelection, userClearedSelectionState, group)
                        },
                        onGroupDeleted = { deletedId ->
                            groupDeleted(clearSelectionState, selectedIdState, deletedId)
                        },
                        onGroupEdit = { group ->
                            groupCreated(
                                onChooseScreenBackClick, savedStateHandle, newItemResultKey, type,
                                mainNavController, groupType, pendingRefreshAfterDialogState, group
                            )
                        }
                    )
                }
            }
        }

        DropdownType.RECEIVED_CHEQUES -> {
            Box(
                modifier = menuWidthModifier(menuWidthDp).requiredHeight(400.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    AppBar(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp)
                            .padding(top = 5.dp),
                        title = "",
                        showBackButton = true,
                        showMoreButton = true,
                        backIcon = PhosphorIcons.Bold.X,
                        isPadding = false,
                        onBackClick = onChooseScreenBackClick,
                        moreButtons = searchMoreButtons
                    )
                    ChequeChooseScreen(
                        modifier = Modifier.fillMaxWidth().weight(1f)
                            .padding(top = 5.dp),
                        expanded = expanded,
                        searchText = effectiveSearchQuery,
                        refreshTrigger = refreshTrigger,
                        onChequeSelected = { cheque ->
                            chequeSelected(updateSelection, userClearedSelectionState, cheque)
                        },
                        viewModelKey = resolvedViewModelKey,
                        viewModel = chequeViewModel ?: koinViewModel(
                            key = resolvedViewModelKey
                        ),
                    )
                }
            }
        }
    }
}

// Helpers of the multi-select anchor field (MultiDropdownAnchorField).

private fun updateAnchorSize(anchorSize: MutableState<IntSize>, coordinates: LayoutCoordinates) {
    anchorSize.value = coordinates.size
}

/**
 * Ignored entirely while the box is disabled. Otherwise it mirrors focus and opens the menu the
 * moment the field gains focus.
 */
private fun handleFocusChange(
    enabled: Boolean,
    isFocused: MutableState<Boolean>,
    expanded: MutableState<Boolean>,
    state: FocusState,
) {
    if (!enabled) return
    isFocused.value = state.isFocused

    // Auto-expand dropdown when field gains focus
    if (state.isFocused && !expanded.value) {
        expanded.value = true
    }
}

private fun currentTextFieldValue(textFieldValue: MutableState<TextFieldValue>): TextFieldValue =
    textFieldValue.value

/**
 * Typing is ignored while the box is disabled or has no search. Otherwise it opens the menu and
 * keeps the raw text both in the field and in searchQuery, from which effectiveSearchQuery is
 * derived.
 */
private fun handleValueChange(
    searchEnabled: Boolean,
    enabled: Boolean,
    expanded: MutableState<Boolean>,
    textFieldValue: MutableState<TextFieldValue>,
    searchQuery: MutableState<String>,
    newValue: TextFieldValue,
) {
    if (!searchEnabled || !enabled) return
    if (!expanded.value) {
        expanded.value = true
    }
    textFieldValue.value = newValue
    searchQuery.value = newValue.text
}

/**
 * Label of the multi-select field: 12.sp once focused or holding text, 13.sp when empty and
 * unfocused, and primary-coloured only while focused.
 */
@Composable
private fun labelContent(
    label: String,
    isFocused: MutableState<Boolean>,
    textFieldValue: MutableState<TextFieldValue>,
) {
    val fontSize = if (isFocused.value || textFieldValue.value.text.isNotBlank()) {
        12.sp
    } else {
        13.sp
    }
    val color = if (isFocused.value) {
        MaterialTheme.colorScheme.primary
    } else {
        MaterialTheme.colorScheme.onSurfaceVariant
    }

    Text(
        text = label,
        color = color,
        fontSize = fontSize
    )
}

@Composable
private fun iconContent(icon: ImageVector, isFocused: MutableState<Boolean>) {
    DropdownTrailingIcon(icon, isFocused)
}

/**
 * Standard expand arrow, flipped with expanded, with small padding around it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun expandIcon(expanded: MutableState<Boolean>) {
    val modifier = Modifier.padding(horizontal = 6.dp, vertical = 5.dp)
    ExposedDropdownMenuDefaults.TrailingIcon(
        expanded = expanded.value,
        modifier = modifier
    )
}

// Toggles the item by id: a picked item is dropped, any other is appended. With closeOnSelect the
// menu and the search are reset, so the next open starts from an empty query.
private fun addSelection(
    selectedItems: List<SimpleListItem>,
    onSelectedItemsChange: (List<SimpleListItem>) -> Unit,
    closeOnSelect: Boolean,
    focusManager: FocusManager,
    textFieldValue: MutableState<TextFieldValue>,
    searchQuery: MutableState<String>,
    refreshTrigger: MutableState<Int>,
    expanded: MutableState<Boolean>,
    item: SimpleListItem,
) {
    // Example: with [A(1), B(2)] selected, picking id 2 reports [A] and picking C(3) reports [A,
    // B, C]. Nothing is kept here; the caller's next selectedItems is what the next toggle works
    // from.
    onSelectedItemsChange(
        if (selectedItems.any { it.id == item.id }) selectedItems.filterNot { it.id == item.id }
        else selectedItems + item
    )
    if (closeOnSelect) {
        expanded.value = false
        searchQuery.value = ""
        textFieldValue.value = TextFieldValue("")
        // refreshTrigger is bumped so the choose screens receive a new value after a closing pick,
        // and then focus is forced away.
        refreshTrigger.value++
        focusManager.clearFocus(force = true)
    }
}

/**
 * Removes every entry with the id and reports the remaining list.
 */
private fun removeSelection(
    onSelectedItemsChange: (List<SimpleListItem>) -> Unit,
    selectedItems: List<SimpleListItem>,
    id: Long,
) {
    onSelectedItemsChange(selectedItems.filterNot { it.id == id })
}

// Content of the multi-select dropdown menu, built for each dropdown type.
@Composable
private fun ColumnScope.CustomMultiDropdownMenuContent(
    type: DropdownType,
    menuWidthDp: Dp,
    filteredItems: State<List<SimpleListItem>>,
    expanded: MutableState<Boolean>,
    selectedItems: List<SimpleListItem>,
    onSelectedItemsChange: (List<SimpleListItem>) -> Unit,
    closeOnSelect: Boolean,
    focusManager: FocusManager,
    textFieldValue: MutableState<TextFieldValue>,
    searchQuery: MutableState<String>,
    refreshTrigger: MutableState<Int>,
    searchMoreButtons: @Composable () -> Unit,
    productViewModel: ProductViewModel?,
    resolvedViewModelKey: String,
    effectiveSearchQuery: String,
    productType: DropdownProductType,
    sourceViewModel: SourceViewModel?,
    sourceType: DropdownSourceType,
    includeWithoutProjectOption: Boolean,
    projectViewModel: ProjectViewModel?,
    groupPermissions: GroupPopupPermissions,
    groupViewModel: GroupViewModel?,
    groupType: DropdownGroupType,
    defaultGroupExpandLevel: Int,
    groupRootOnly: Boolean,
) {
    // Only PRODUCTS, SOURCES, PROJECTS, GROUPS and SIMPLE have their own content here.
    when (type) {
        DropdownType.PRODUCTS -> {
            Box(
                modifier = menuWidthModifier(menuWidthDp).requiredHeight(400.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // In the multi-select menu the X only collapses the menu; focus and keyboard
                    // are left as they are.
                    AppBar(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp)
                            .padding(top = 5.dp),
                        title = "",
                        showMoreButton = true,
                        backIcon = PhosphorIcons.Bold.X,
                        isPadding = false,
                        onBackClick = {
                            expanded.value = false
                        },
                    ) {
                        searchMoreButtons()
                    }
                    // Each product pick toggles that product by id through selectProduct.
                    ProductChooseScreen(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .padding(top = 5.dp),
                        expanded = expanded.value,
                        searchText = effectiveSearchQuery,
                        refreshTrigger = refreshTrigger.value,
                        onProductSelected = { selectedProduct ->
                            selectProduct(
                                selectedItems, onSelectedItemsChange, closeOnSelect, focusManager, textFieldValue,
                                searchQuery, refreshTrigger, expanded, selectedProduct,
                            )
                        },
                        viewModelKey = resolvedViewModelKey,
                        viewModel = productViewModel ?: koinViewModel<ProductViewModel>(key = resolvedViewModelKey),
                        productType = productType
                    )
                }
            }
        }
        DropdownType.SOURCES -> {
            Box(
                modifier = menuWidthModifier(menuWidthDp).requiredHeight(400.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    AppBar(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp)
                            .padding(top = 5.dp),
                        title = "",
                        showMoreButton = true,
                        backIcon = PhosphorIcons.Bold.X,
                        isPadding = false,
                        onBackClick = {
                            expanded.value = false
                        },
                    ) {
                        searchMoreButtons()
                    }
                    // Source chips are named with sourceDisplayName, so they include the
                    // accounting code.
                    SourceChooseScreen(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .padding(top = 5.dp),
                        expanded = expanded.value,
                        searchText = effectiveSearchQuery,
                        refreshTrigger = refreshTrigger.value,
                        onSourceSelected = { selectedSource ->
                            selectSource(
                                selectedItems, onSelectedItemsChange, closeOnSelect, focusManager, textFieldValue,
                                searchQuery, refreshTrigger, expanded, selectedSource,
                            )
                        },
                        viewModelKey = resolvedViewModelKey,
                        viewModel = sourceViewModel ?: koinViewModel<SourceViewModel>(key = resolvedViewModelKey),
                        sourceType = sourceType
                    )
                }
            }
        }
        DropdownType.PROJECTS -> {
            Box(
                modifier = menuWidthModifier(menuWidthDp).requiredHeight(400.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    AppBar(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp)
                            .padding(top = 5.dp),
                        title = "",
                        showMoreButton = true,
                        backIcon = PhosphorIcons.Bold.X,
                        isPadding = false,
                        onBackClick = {
                            expanded.value = false
                        },
                    ) {
                        searchMoreButtons()
                    }
                    ProjectChooseScreen(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .padding(top = 5.dp),
                        expanded = expanded.value,
                        searchText = effectiveSearchQuery,
                        refreshTrigger = refreshTrigger.value,
                        includeWithoutProjectOption = includeWithoutProjectOption,
                        onProjectSelected = { selectedProject ->
                            selectProject(
                                selectedItems, onSelectedItemsChange, closeOnSelect, focusManager, textFieldValue,
                                searchQuery, refreshTrigger, expanded, selectedProject,
                            )
                        },
                        viewModelKey = resolvedViewModelKey,
                        viewModel = projectViewModel ?: koinViewModel<ProjectViewModel>(key = resolvedViewModelKey),
                    )
                }
            }
        }
        DropdownType.GROUPS -> {
            Box(
                modifier = menuWidthModifier(menuWidthDp).requiredHeight(400.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    AppBar(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp)
                            .padding(top = 5.dp),
                        title = "",
                        showMoreButton = true,
                        backIcon = PhosphorIcons.Bold.X,
                        isPadding = false,
                        onBackClick = {
                            expanded.value = false
                        },
                    ) {
                        searchMoreButtons()
                    }
                    // groupRootOnly is passed on as rootOnly, and only the permission flags reach
                    // the screen for edit and delete.
                    GroupChooseScreen(
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .weight(1f),
                        expanded = expanded.value,
                        searchText = effectiveSearchQuery,
                        refreshTrigger = refreshTrigger.value,
                        onGroupSelected = { selectedGroup ->
                            selectGroup(
                                selectedItems, onSelectedItemsChange, closeOnSelect, focusManager, textFieldValue,
                                searchQuery, refreshTrigger, expanded, selectedGroup,
                            )
                        },
                        canEditGroup = groupPermissions.canEdit,
                        canDeleteGroup = groupPermissions.canDelete,
                        viewModelKey = resolvedViewModelKey,
                        viewModel = groupViewModel ?: koinViewModel<GroupViewModel>(key = resolvedViewModelKey),
                        groupType = groupType,
                        defaultExpandLevel = defaultGroupExpandLevel,
                        rootOnly = groupRootOnly,
                    )
                }
            }
        }
        DropdownType.SIMPLE -> {
            val menuFilteredItems = filteredItems.value
            // An empty filter result shows a grey No results row whose click only closes the menu.
            if (menuFilteredItems.isEmpty()) {
                DropdownMenuItem(
                    onClick = { expanded.value = false },
                    modifier = Modifier.pointerHoverIcon(PointerIcon.Hand),
                    text = { Text("No results", color = Color.Gray) },
                )
            } else {
                menuFilteredItems.forEach { item ->
                    DropdownMenuItem(
                        modifier = Modifier.pointerHoverIcon(PointerIcon.Hand),
                        text = { Text(item.name) },
                        onClick = {
                            selectItem(
                                item, selectedItems, onSelectedItemsChange, closeOnSelect, focusManager,
                                textFieldValue, searchQuery, refreshTrigger, expanded,
                            )
                        },
                    )
                }
            }
        }
        else -> {
            // Any other type gets a single grey row that closes the menu when clicked.
            DropdownMenuItem(
                onClick = { expanded.value = false },
                text = { Text("Not supported", color = Color.Gray) },
            )
        }
    }
}

/**
 * Content of the multi-select dropdown box: the anchor text field, the error text,
 * the chips of the selected items and the hosted dropdown menu.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
private fun ExposedDropdownMenuBoxScope.CustomMultiDropdownMenuBoxContent(
    showBorder: Boolean,
    errorMessage: String,
    cornerShape: Shape,
    selectedItems: List<SimpleListItem>,
    focusManager: FocusManager,
    isFocused: MutableState<Boolean>,
    backgroundColor: Color,
    focusRequester: FocusRequester,
    enabled: Boolean,
    searchEnabled: Boolean,
    icon: ImageVector?,
    anchorSize: MutableState<IntSize>,
    expanded: MutableState<Boolean>,
    textFieldValue: MutableState<TextFieldValue>,
    searchQuery: MutableState<String>,
    label: String,
    onSelectedItemsChange: (List<SimpleListItem>) -> Unit,
    menuAnchorBounds: MutableState<IntRect>,
    type: DropdownType,
    menuWidthDp: Dp,
    filteredItems: State<List<SimpleListItem>>,
    closeOnSelect: Boolean,
    refreshTrigger: MutableState<Int>,
    searchMoreButtons: @Composable () -> Unit,
    productViewModel: ProductViewModel?,
    resolvedViewModelKey: String,
    effectiveSearchQuery: String,
    productType: DropdownProductType?,
    sourceViewModel: SourceViewModel?,
    sourceType: DropdownSourceType?,
    includeWithoutProjectOption: Boolean,
    projectViewModel: ProjectViewModel?,
    groupPermissions: GroupPopupPermissions,
    groupViewModel: GroupViewModel?,
    groupType: DropdownGroupType?,
    defaultGroupExpandLevel: Int,
    groupRootOnly: Boolean,
) {
    // Captured so the anchor field can call menuAnchor from outside this receiver.
    val menuBoxScope = this
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Box(
            modifier = Modifier.fillMaxWidth().then(
                if (showBorder) {
                    // Border colour precedence: an error wins over focus, and focus wins over the
                    // neutral outline.
                    Modifier.border(
                        1.dp,
                        when {
                            errorMessage.isNotBlank() -> MaterialTheme.colorScheme.error
                            isFocused.value -> MaterialTheme.colorScheme.primary
                            else -> MaterialTheme.colorScheme.outlineVariant
                        },
                        cornerShape,
                    )
                } else {
                    Modifier
                }
            )
        ) {
            MultiDropdownAnchorField(
                menuBoxScope,
                cornerShape,
                backgroundColor,
                focusRequester,
                enabled,
                searchEnabled,
                icon,
                anchorSize,
                isFocused,
                expanded,
                textFieldValue,
                searchQuery,
                label,
            )
        }

        if (errorMessage.isNotBlank()) {
            Text(
                text = errorMessage,
                modifier = Modifier.padding(start = 8.dp),
                color = MaterialTheme.colorScheme.error,
                fontSize = 11.sp,
            )
        }

        // Chips appear below the field only when something is selected, wrapping onto new lines as
        // needed.
        if (selectedItems.isNotEmpty()) {
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                MultiDropdownSelectedChips(selectedItems, enabled, onSelectedItemsChange)
            }
        }

        // Dismissing closes the menu and forces focus away; the lambda is remembered per focus
        // manager.
        HostedExposedDropdownMenu(
            expanded.value,
            remember(focusManager) { { closeMultiDropdownMenu(focusManager, expanded) } },
            menuAnchorBounds.value,
            RoundedCornerShape(15.dp),
            MaterialTheme.colorScheme.surface,
        ) {
            // Null type filters from the public signature fall back to ALL for products and
            // sources, and to PRODUCT for groups.
            CustomMultiDropdownMenuContent(
                type,
                menuWidthDp,
                filteredItems,
                expanded,
                selectedItems,
                onSelectedItemsChange,
                closeOnSelect,
                focusManager,
                textFieldValue,
                searchQuery,
                refreshTrigger,
                searchMoreButtons,
                productViewModel,
                resolvedViewModelKey,
                effectiveSearchQuery,
                productType ?: DropdownProductType.ALL,
                sourceViewModel,
                sourceType ?: DropdownSourceType.ALL,
                includeWithoutProjectOption,
                projectViewModel,
                groupPermissions,
                groupViewModel,
                groupType ?: DropdownGroupType.PRODUCT,
                defaultGroupExpandLevel,
                groupRootOnly,
            )
        }
    }
}

// Content of a multi-dropdown tag: the single-line label followed by a remove button.
@Composable
private fun MultiDropdownTagContent(
    text: String,
    enabled: Boolean,
    onRemove: () -> Unit,
) {
    Row(
        modifier = Modifier.padding(start = 10.dp, top = 3.dp, end = 2.dp, bottom = 3.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = text,
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 12.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )

        SquareIconButton(
            icon = PhosphorIcons.Regular.XCircle,
            size = 26.dp,
            iconSize = 16.dp,
            tint = MaterialTheme.colorScheme.onSurface,
            enabled = enabled,
            onClick = onRemove,
        )
    }
}

// The dropdown search field can't take focus while the dropdown is selection-only.
private fun FocusProperties.applySelectionOnlyFocus(selectionOnly: State<Boolean>) {
    canFocus = !selectionOnly.value
}

/**
 * Public key holding the same text as CUSTOM_DROPDOWN_RESULT_REQUEST_KEY.
 */
const val DROPDOWN_RESULT_REQUEST_KEY = "custom_dropdown_result_request"

/**
 * Exhaustive over DropdownGroupType, so a new value needs a branch here before the code compiles.
 */
fun DropdownGroupType.toGroupType(): GroupType = when (this) {
    DropdownGroupType.PRODUCT -> GroupType.PRODUCT
    DropdownGroupType.CONTACT -> GroupType.CONTACT
}

/**
 * Builds the cheque's label from number, falling back to sayyadNumber when number is blank,
 * followed by " - " and the contact name. Example: a blank number, sayyadNumber 987 and contact
 * Store A give "987 - Store A". When both parts are blank, it falls back to contactName, then
 * number, then sayyadNumber in turn.
 */
internal fun ChequeItemResponse.receivedChequeDropdownName(): String {
    val chequeNumber = number.ifBlank { sayyadNumber }
    return buildString {
        if (!chequeNumber.isNullOrBlank()) {
            append(chequeNumber)
        }
        if (!contactName.isNullOrBlank()) {
            if (isNotEmpty()) {
                append(" - ")
            }
            append(contactName)
        }
    }.ifBlank {
        contactName.ifBlank { number.ifBlank { sayyadNumber } }
    }
}

/**
 * True when every whitespace-separated token of the normalized query occurs somewhere in the
 * normalized fields; a blank query matches every cheque. Example: "12 store" matches number 0012
 * with contact Store A, because both tokens are substrings, in either order.
 */
internal fun ChequeItemResponse.matchesReceivedChequeDropdownQuery(query: String): Boolean {
    val normalizedQuery = query.normalizeReceivedChequeSearchText()
    if (normalizedQuery.isBlank()) return true

    // The combined contact-and-number strings in both orders let a query span the two fields. The
    // joined text is normalized the same way as the query, so both sides compare alike.
    val searchableText = listOf(
        contactName,
        number,
        sayyadNumber,
        receivedChequeDropdownName(),
        "${contactName.orEmpty()} ${number.orEmpty()}",
        "${number.orEmpty()} ${contactName.orEmpty()}",
    )
        .joinToString(" ")
        .normalizeReceivedChequeSearchText()

    return normalizedQuery
        .split(Regex("\\s+"))
        .filter { it.isNotBlank() }
        .all { token -> token in searchableText }
}

/**
 * Trims and lowercases the text, maps both listed ranges of non-ASCII decimal digits to ASCII by
 * their offset from the range start, and turns the listed separators into spaces, then trims
 * again. Example: "AB-12/34" becomes "ab 12 34".
 */
private fun String.normalizeReceivedChequeSearchText(): String = buildString(length) {
    this@normalizeReceivedChequeSearchText.trim().lowercase().forEach { char ->
        append(
            when (char) {
                in '۰'..'۹' -> '0' + (char - '۰')
                in '٠'..'٩' -> '0' + (char - '٠')
                '-', '_', '/', '\\', ',', '،', '٬' -> ' '
                else -> char
            },
        )
    }
}.trim()

/**
 * Example: PRODUCTS with owner key invoice-1 gives
 * CustomDropdownMenuBox-Result-PRODUCTS-invoice-1. A blank owner key throws
 * IllegalArgumentException from the require.
 */
fun dropdownNewItemResultKey(
    type: DropdownType,
    ownerKey: String,
): String {
    require(ownerKey.isNotBlank()) {
        "A stable viewModelKey is required for a dropdown that can create items."
    }
    return "CustomDropdownMenuBox-Result-${type.name}-$ownerKey"
}

/**
 * Decides what a tap on the single-select field does. The requested value is not read; the next
 * state comes from the current states alone, and a disabled field never changes.
 */
private fun onDropdownExpandedChange(
    enabled: Boolean,
    isMobilePlatform: Boolean,
    type: DropdownType,
    searchEnabled: Boolean,
    requestSearchInput: () -> Unit,
    expandedReadOnly: MutableState<Boolean>,
    focusRequester: FocusRequester,
    focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?,
    expandedState: MutableState<Boolean>,
    isKeyboardVisibleState: MutableState<Boolean>,
    requestedExpanded: Boolean,
) {
    if (!enabled) return

    if (isMobilePlatform && type != DropdownType.SIMPLE && searchEnabled) {
        // Open menu with visible keyboard: nothing to do
        if (!expandedState.value || !isKeyboardVisibleState.value) {
            when {
                // Open but without a keyboard: the tap asks for search input, which on native
                // mobile makes the field editable.
                expandedState.value && !isKeyboardVisibleState.value -> {
                    requestSearchInput()
                }

                // Closed while the keyboard is up: open in editable mode and keep focus in the
                // field.
                !expandedState.value && isKeyboardVisibleState.value -> {
                    expandedState.value = true
                    expandedReadOnly.value = false
                    focusRequester.requestFocus()
                }

                // Closed with no keyboard: open for picking only, and push focus and the keyboard
                // away.
                !expandedState.value && !isKeyboardVisibleState.value -> {
                    expandedState.value = true
                    expandedReadOnly.value = true
                    focusManager.clearFocus(true)
                    keyboardController?.hide()
                }
            }
        }
        return
    }

    // Non-mobile platforms, SIMPLE dropdowns and dropdowns without search just toggle.
    expandedState.value = !expandedState.value
}

private fun onMenuAnchorPositioned(
    menuAnchorBoundsState: MutableState<IntRect>,
    coordinates: LayoutCoordinates,
) {
    // The window position is rounded to pixels and combined with the measured size; e.g. position
    // (10.4, 20.6) with size 300 by 56 gives IntRect(10, 21, 310, 77).
    menuAnchorBoundsState.value = IntRect(coordinates.positionInWindow().round(), coordinates.size)
}

/**
 * Stores only the measured size, the same as updateAnchorSize.
 */
private fun onAnchorPositioned(
    anchorSizeState: MutableState<IntSize>,
    coordinates: LayoutCoordinates,
) {
    anchorSizeState.value = coordinates.size
}

/**
 * Focus handler for the single-select field; a disabled field ignores focus changes.
 */
private fun onDropdownFocusChanged(
    enabled: Boolean,
    isMobilePlatform: Boolean,
    type: DropdownType,
    searchEnabled: Boolean,
    expandedReadOnly: MutableState<Boolean>,
    focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?,
    isFocusedState: MutableState<Boolean>,
    selectedDisplayNameState: MutableState<String>,
    textFieldValueState: MutableState<TextFieldValue>,
    expandedState: MutableState<Boolean>,
    state: FocusState,
) {
    if (!enabled) return

    // On mobile, a read-only opened menu must not bring up the keyboard
    val shouldSuppressMobileInput = state.isFocused && isMobilePlatform && type != DropdownType.SIMPLE &&
            searchEnabled && expandedReadOnly.value
    if (shouldSuppressMobileInput) {
        // isFocused stays false so the field keeps showing the display name.
        isFocusedState.value = false
        focusManager.clearFocus(true)
        keyboardController?.hide()
        return
    }

    // Computed before isFocused is updated, because the old value is lost afterwards.
    val gainingFocus = state.isFocused && !isFocusedState.value
    isFocusedState.value = state.isFocused

    // Losing focus replaces typed text with the display name, with the cursor at the end.
    if (!state.isFocused) {
        textFieldValueState.value = TextFieldValue(
            text = selectedDisplayNameState.value,
            selection = TextRange(selectedDisplayNameState.value.length)
        )
    }

    // Only non-mobile platforms open the menu on gaining focus, and only when it is closed.
    if (gainingFocus && !isMobilePlatform && !expandedState.value) {
        expandedState.value = true
    }
}

/**
 * Icon tinted primary while the field is focused.
 */
@Composable
private fun DropdownTrailingIcon(
    imageVector: ImageVector,
    isFocusedState: MutableState<Boolean>,
) {
    Icon(
        imageVector = imageVector,
        contentDescription = null,
        modifier = Modifier.size(24.dp),
        tint =
            if (isFocusedState.value)
                MaterialTheme.colorScheme.primary
            else
                MaterialTheme.colorScheme.onSurface
    )
}

/**
 * Typing handler of the single-select field; it is ignored while the field is disabled or has no
 * search.
 */
private fun onDropdownValueChange(
    searchEnabled: Boolean,
    enabled: Boolean,
    isMobilePlatform: Boolean,
    type: DropdownType,
    expandedReadOnly: MutableState<Boolean>,
    sourceViewModel: SourceViewModel?,
    projectViewModel: ProjectViewModel?,
    chequeViewModel: ChequeViewModel?,
    onClearSelection: () -> Unit,
    selectedIdState: MutableState<Long?>,
    selectedNameState: MutableState<String>,
    selectedDisplayNameState: MutableState<String>,
    textFieldValueState: MutableState<TextFieldValue>,
    searchQueryState: MutableState<String>,
    userClearedSelectionState: MutableState<Boolean>,
    expandedState: MutableState<Boolean>,
    newValue: TextFieldValue,
) {
    if (!searchEnabled || !enabled) return

    // Any typing on a mobile platform, web included, makes a non-SIMPLE field editable.
    if (isMobilePlatform && type != DropdownType.SIMPLE) {
        expandedReadOnly.value = false
    }

    // Blank text, spaces included, counts as a clear: the whole selection is reset and the clear
    // is counted as the user's.
    val isClearingText = newValue.text.isBlank()
    if (isClearingText) {
        // Checked before the reset, so the view models and the caller hear of the clear only when
        // something was there. Typed text counts too, because typing writes selectedName below;
        // e.g. typing a single space into an already empty field resets silently.
        val hadSelection = selectedIdState.value != null ||
                selectedNameState.value.isNotBlank() ||
                selectedDisplayNameState.value.isNotBlank()

        textFieldValueState.value = TextFieldValue(text = "")
        searchQueryState.value = ""
        selectedDisplayNameState.value = ""
        selectedNameState.value = ""
        selectedIdState.value = null
        userClearedSelectionState.value = true

        if (hadSelection) {
            if (type == DropdownType.SOURCES && sourceViewModel != null) {
                sourceViewModel.clearDefaultSource()
            }
            if (type == DropdownType.PROJECTS && projectViewModel != null) {
                projectViewModel.clearDefaultProject()
            }
            if (type == DropdownType.RECEIVED_CHEQUES && chequeViewModel != null) {
                chequeViewModel.clearChequeDetail()
            }
            onClearSelection()
        }
        return
    }

    // Typing opens the menu if it was closed.
    if (!expandedState.value) {
        expandedState.value = true
    }

    textFieldValueState.value = newValue
    // The query is normalized for the dropdown type. The display name keeps the confirmed
    // selection, so text typed without a pick is dropped when focus leaves.
    val searchableValue = newValue.text.toDropdownSearchQuery(type)
    searchQueryState.value = searchableValue
    selectedNameState.value = searchableValue
}

@Composable
private fun DropdownFieldLabel(
    visibleValue: TextFieldValue,
    displayedLabel: String,
    isFocusedState: MutableState<Boolean>,
) {
    // Slightly larger label while the field is empty and unfocused
    val fontSize = if (isFocusedState.value) 12.sp
    else if (visibleValue.text.isBlank()) 13.sp
    else 12.sp

    Text(
        text = displayedLabel,
        color =
            if (isFocusedState.value)
                MaterialTheme.colorScheme.primary
            else
                MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = fontSize
    )
}

/**
 * Add button action; it does nothing while disabled or without permission.
 */
private fun onCreateNewItemClick(
    enabled: Boolean,
    canCreateDropdownItem: Boolean,
    onChooseScreenBackClick: () -> Unit,
    savedStateHandle: SavedStateHandle?,
    newItemResultKey: String,
    type: DropdownType,
    mainNavController: NavHostController,
    productType: DropdownProductType,
    sourceType: DropdownSourceType?,
    groupType: DropdownGroupType,
    pendingRefreshAfterDialogState: MutableState<Boolean>,
) {
    if (!enabled || !canCreateDropdownItem) return

    // Closes the menu, focus and keyboard before the dialog opens.
    onChooseScreenBackClick()

    // Remember which dropdown asked for the new item so the result can be routed back
    savedStateHandle?.set(
        "custom_dropdown_result_request",
        DropdownResultRequest(
            resultKey = newItemResultKey,
            type = type
        ).toPersistableString()
    )

    // Marks a refresh for the first resume after the dialog, whether or not the dialog stores a
    // result.
    pendingRefreshAfterDialogState.value = true

    // Open the create dialog for the dropdown's type
    when (type) {
        DropdownType.SOURCES -> {
            // A null or ALL source kind opens the source dialog without a kind.
            val selectedSourceType = sourceType?.toSourceTypeOrNull()
            mainNavController.navigate(
                Routes.DialogOperationSource(
                    sourceType = selectedSourceType?.name
                )
            )
        }

        DropdownType.ACCOUNTS -> {
            mainNavController.navigate(Routes.DialogOperationAccount())
        }

        DropdownType.PRODUCTS -> {
            // Pass the product type on unless it is ALL
            val selectedProductType = productType
                .takeIf { it != DropdownProductType.ALL }
                ?.name

            mainNavController.navigate(
                Routes.DialogOperationProduct(
                    productType = selectedProductType
                )
            )
        }

        DropdownType.CONTACTS -> {
            mainNavController.navigate(Routes.DialogOperationContact())
        }

        DropdownType.PROJECTS -> {
            mainNavController.navigate(Routes.DialogOperationProjectScreen())
        }

        // The group dialog receives the model group type's name.
        DropdownType.GROUPS -> {
            mainNavController.navigate(
                Routes.DialogOperationGroupScreen(
                    groupType = groupType.toGroupType().name
                )
            )
        }

        else -> Unit
    }
}


/**
 * Anchor field of the multi-select box. It is always an editable anchor and shows the raw typed
 * text rather than the selection, which appears only as chips. It opens the menu when it gains
 * focus or is typed into.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun MultiDropdownAnchorField(
    scope: ExposedDropdownMenuBoxScope,
    cornerShape: Shape,
    backgroundColor: Color,
    focusRequester: FocusRequester,
    enabled: Boolean,
    searchEnabled: Boolean,
    icon: ImageVector?,
    anchorSize: MutableState<IntSize>,
    isFocused: MutableState<Boolean>,
    expanded: MutableState<Boolean>,
    textFieldValue: MutableState<TextFieldValue>,
    searchQuery: MutableState<String>,
    label: String
) {
    val modifier = Modifier.fillMaxWidth()
    val onPositioned = remember { { coordinates: LayoutCoordinates ->
        updateAnchorSize(anchorSize, coordinates)
    } }
    // menuAnchor is called on the box scope, after the size has been recorded for the menu width.
    val anchored = scope.run {
        modifier.onGloballyPositioned(onPositioned)
            .menuAnchor(type = ExposedDropdownMenuAnchorType.PrimaryEditable)
    }.heightIn(min = fieldMinHeight(true))
    val framed = anchored.clip(cornerShape)
        .background(backgroundColor)
        .focusRequester(focusRequester)
        .onFocusChanged(remember(enabled) {
            { state: FocusState -> handleFocusChange(enabled, isFocused, expanded, state) }
        })

    val value = currentTextFieldValue(textFieldValue)
    // The read-only flag blocks typing, but the menu can still open through focus while enabled.
    val isReadOnly = !enabled || !searchEnabled
    TextField(
        value = value, enabled = enabled, onValueChange = remember(searchEnabled, enabled) {
            { v: TextFieldValue -> handleValueChange(searchEnabled, enabled, expanded, textFieldValue, searchQuery, v) }
        }, modifier = framed,
        readOnly = isReadOnly,
        textStyle = MaterialTheme.typography.bodyLarge.copy(color = MaterialTheme.colorScheme.onSurface),
        label = { labelContent(label, isFocused, textFieldValue) },
        leadingIcon = icon?.let { iv -> { iconContent(iv, isFocused) } },
        trailingIcon = { expandIcon(expanded) },
        singleLine = true,
        colors = TextFieldDefaults.colors(focusedContainerColor = Color.Transparent,
            unfocusedContainerColor = Color.Transparent,
            disabledContainerColor = Color.Transparent,
            errorContainerColor = Color.Transparent,
            cursorColor = MaterialTheme.colorScheme.onSurface,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent)
    )
}


/**
 * One chip per selected item. Each remove lambda is remembered together with the list it filters,
 * so it removes from the list of its last composition.
 */
@Composable
private fun FlowRowScope.MultiDropdownSelectedChips(
    selectedItems: List<SimpleListItem>,
    enabled: Boolean,
    onSelectedItemsChange: (List<SimpleListItem>) -> Unit
) {
    selectedItems.forEach { item ->
        val onRemove = remember(onSelectedItemsChange, selectedItems, item) {
            { removeItem(item, onSelectedItemsChange, selectedItems) }
        }
        MultiDropdownTag(text = item.name, onRemove = onRemove, enabled = enabled)
    }
}

private fun removeItem(
    item: SimpleListItem,
    onSelectedItemsChange: (List<SimpleListItem>) -> Unit,
    selectedItems: List<SimpleListItem>
) {
    removeSelection(onSelectedItemsChange, selectedItems, item.id)
}

// Closes the menu and clears the focus.
private fun closeMultiDropdownMenu(
    focusManager: FocusManager,
    expanded: MutableState<Boolean>
) {
    setExpanded(expanded, false)
    focusManager.clearFocus(true)
}

@Composable
private fun ItemText(item: SimpleListItem) {
    Text(item.name)
}

private fun selectItem(
    item: SimpleListItem,
    selectedItems: List<SimpleListItem>,
    onSelectedItemsChange: (List<SimpleListItem>) -> Unit,
    closeOnSelect: Boolean,
    focusManager: FocusManager,
    textFieldValue: MutableState<TextFieldValue>,
    searchQuery: MutableState<String>,
    refreshTrigger: MutableState<Int>,
    expanded: MutableState<Boolean>
) {
    addSelection(
        selectedItems,
        onSelectedItemsChange,
        closeOnSelect,
        focusManager,
        textFieldValue,
        searchQuery,
        refreshTrigger,
        expanded,
        item
    )
}

/**
 * Product chips carry the plain product name; because toggling is by id, picking a product already
 * chosen removes it.
 */
private fun selectProduct(
    selectedItems: List<SimpleListItem>,
    onSelectedItemsChange: (List<SimpleListItem>) -> Unit,
    closeOnSelect: Boolean,
    focusManager: FocusManager,
    textFieldValue: MutableState<TextFieldValue>,
    searchQuery: MutableState<String>,
    refreshTrigger: MutableState<Int>,
    expanded: MutableState<Boolean>,
    product: ProductItemResponse
) {
    val item = SimpleListItem(id = product.id, name = product.name)
    addSelection(
        selectedItems,
        onSelectedItemsChange,
        closeOnSelect,
        focusManager,
        textFieldValue,
        searchQuery,
        refreshTrigger,
        expanded,
        item
    )
}

/**
 * Source chips include the accounting code through sourceDisplayName.
 */
private fun selectSource(
    selectedItems: List<SimpleListItem>,
    onSelectedItemsChange: (List<SimpleListItem>) -> Unit,
    closeOnSelect: Boolean,
    focusManager: FocusManager,
    textFieldValue: MutableState<TextFieldValue>,
    searchQuery: MutableState<String>,
    refreshTrigger: MutableState<Int>,
    expanded: MutableState<Boolean>,
    source: SourceItemResponse
) {
    val item = SimpleListItem(
        id = source.id,
        name = sourceDisplayName(source.name, source.accountingCode)
    )
    addSelection(
        selectedItems,
        onSelectedItemsChange,
        closeOnSelect,
        focusManager,
        textFieldValue,
        searchQuery,
        refreshTrigger,
        expanded,
        item
    )
}

private fun selectProject(
    selectedItems: List<SimpleListItem>,
    onSelectedItemsChange: (List<SimpleListItem>) -> Unit,
    closeOnSelect: Boolean,
    focusManager: FocusManager,
    textFieldValue: MutableState<TextFieldValue>,
    searchQuery: MutableState<String>,
    refreshTrigger: MutableState<Int>,
    expanded: MutableState<Boolean>,
    project: ProjectItemResponse
) {
    val item = SimpleListItem(id = project.id, name = project.name)
    addSelection(
        selectedItems,
        onSelectedItemsChange,
        closeOnSelect,
        focusManager,
        textFieldValue,
        searchQuery,
        refreshTrigger,
        expanded,
        item
    )
}

private fun selectGroup(
    selectedItems: List<SimpleListItem>,
    onSelectedItemsChange: (List<SimpleListItem>) -> Unit,
    closeOnSelect: Boolean,
    focusManager: FocusManager,
    textFieldValue: MutableState<TextFieldValue>,
    searchQuery: MutableState<String>,
    refreshTrigger: MutableState<Int>,
    expanded: MutableState<Boolean>,
    group: GroupItemResponse
) {
    val item = SimpleListItem(id = group.id, name = group.name)
    addSelection(
        selectedItems,
        onSelectedItemsChange,
        closeOnSelect,
        focusManager,
        textFieldValue,
        searchQuery,
        refreshTrigger,
        expanded,
        item
    )
}

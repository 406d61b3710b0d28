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

/**
 * Multi-select dropdown whose data source depends on type. Selection is not held here: the caller
 * owns selectedItems and gets every change through onSelectedItemsChange. Only the ViewModel
 * matching type is created; the other three stay null.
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
    val isFocused = remember { mutableStateOf(false) }
    val expanded = remember { mutableStateOf(false) }
    val textFieldValue = remember { mutableStateOf(TextFieldValue("")) }
    val searchQuery = remember { mutableStateOf("") }
    // IntSize.Zero marks "not measured yet" and keeps menuWidthDp at 0.dp.
    val anchorSize = remember { mutableStateOf(IntSize.Zero) }
    val menuAnchorBounds = remember { mutableStateOf<LayoutCoordinates?>(null) }
    val isHostedMenu = isDropdownMenuHosted()

    val refreshTrigger = remember { mutableStateOf(0) }

    val density = LocalDensity.current
    // Stays 0.dp until the anchor has been measured. For example, a 720 px wide anchor at density
    // 2 gives 360.dp.
    val menuWidthDp = remember(anchorSize.value, density) {
        with(density) {
            if (anchorSize.value.width > 0) anchorSize.value.width.toDp() else 0.dp
        }
    }

    // Without a caller key, each box gets a random key so it owns its ViewModel instead of sharing
    // one per type. Because it is remembered on (viewModelKey, type), the key stays stable across
    // recompositions. It changes only when one of those two inputs changes, which then yields a
    // fresh ViewModel.
    val resolvedViewModelKey = remember(viewModelKey, type) {
        viewModelKey ?: "CustomMultiDropdownMenuBox-${type.name}-${Random.nextLong()}"
    }
    // The raw text is normalised per type before filtering, so the filter and the ViewModels below
    // see the same query.
    val effectiveSearchQuery = remember(type, searchQuery.value) {
        toDropdownSearchQuery(searchQuery.value, type)
    }
    // The remember keys catch a new list instance or a new query. derivedStateOf also tracks reads
    // of the SnapshotStateList, so adding to or removing from the same list refilters without new
    // keys. An empty query, or search turned off, returns items itself rather than a filtered
    // copy.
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
    val groupPermissions = groupPopupPermissions(type)
    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // Evaluated once per composition. The platform is treated as fixed for the life of this box.
    val isMobileWeb = remember {
        getPlatform() == Platform.WEB && isMobileUiPlatform(getPlatform())
    }
    // Re-created only when one of its keys changes. focusRequester and expanded are remembered, so
    // the captured references stay valid.
    val requestSearchInput = remember(enabled, searchEnabled, focusManager, keyboardController) {
        {
            requestSearchInputFocus(
                enabled = enabled,
                searchEnabled = searchEnabled,
                isMobileWeb = isMobileWeb,
                focusManager = focusManager,
                focusRequester = focusRequester,
                keyboardController = keyboardController,
                expanded = expanded,
            )
        }
    }
    val searchMoreButtons: @Composable () -> Unit = {
        searchMoreButtonsContent(enabled = enabled, searchEnabled = searchEnabled, requestSearchInput = requestSearchInput)
    }
    // Reading the state here makes the box recompose whenever the menu opens or closes.
    val isExpanded = expanded.value
    // Keyed on enabled, so a disabled box stops reacting to expand requests on the next
    // composition.
    val onExpandedChange = remember(enabled) { { value: Boolean -> handleExpandedChange(enabled, expanded, value) } }
    ExposedDropdownMenuBox(
        expanded = isExpanded,
        onExpandedChange = onExpandedChange,
        modifier = modifier
            .fillMaxWidth()
            .then(
                if (isHostedMenu) {
                    // Anchor bounds are tracked only for a hosted menu. Remembering the lambda
                    // hands onGloballyPositioned the same instance on every recomposition.
                    val trackMenuAnchor =
                        remember { { coordinates: LayoutCoordinates ->
                            updateMenuAnchorBounds(menuAnchorBounds, coordinates)
                        } }
                    Modifier.onGloballyPositioned(trackMenuAnchor)
                } else {
                    Modifier
                },
            ),
    ) {
        menuContent(
            showBorder = showBorder,
            errorMessage = errorMessage,
            cornerShape = cornerShape,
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
            scope = this,
        )
    }
}

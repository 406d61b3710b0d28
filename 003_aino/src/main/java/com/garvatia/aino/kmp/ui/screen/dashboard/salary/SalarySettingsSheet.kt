/*
 * Provides a salary settings editor with three pages: account slots first, then one page for each
 * field kind. The working copy is held as a JSON string and decoded again after every change. All
 * edits, including applied defaults, go through `update`. Saving is blocked until every account
 * slot has an id. Field removal goes through a confirm dialog. Reordering goes through
 * `moveField`, which shifts fields within one kind and leaves the other kinds where they were.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.ArrowsClockwise
import com.adamglin.phosphoricons.bold.Check
import com.garvatia.aino.data.model.AccountKey
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.SalaryField
import com.garvatia.aino.data.model.SalaryFieldKind
import com.garvatia.aino.data.model.SalarySettingsResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.component.ScrollColumn
import com.garvatia.aino.kmp.ui.component.ScrollLazyColumn
import com.garvatia.aino.kmp.ui.model.TabItem
import com.garvatia.aino.kmp.ui.component.MyTab
import com.garvatia.aino.kmp.ui.model.DialogType
import com.garvatia.aino.kmp.ui.screen.dialog.ConfirmDialog
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.utils.localJson
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import sh.calvin.reorderable.rememberReorderableLazyListState

/**
 * Edits a copy of `initial` and returns the result only through `onSave`. `loading` and a
 * `Loading` value of `defaultsState` both lock the whole form, and loaded defaults replace the
 * current edits.
 */
@Composable
fun SalarySettingsSheet(
    initial: SalarySettingsResponse,
    loading: Boolean,
    onDismiss: () -> Unit,
    onSave: (SalarySettingsResponse) -> Unit,
    defaultsState: State<SalarySettingsResponse> = State.Empty,
    onLoadDefaults: () -> Unit = {}
) {
    // A String can be stored by `rememberSaveable` directly, so the settings survive state
    // restoration with no custom Saver. `settings` is decoded again only when this string changes.
    var settingsJson by rememberSaveable { mutableStateOf(localJson.encodeToString(initial)) }
    val settings = remember(settingsJson) {
        localJson.decodeFromString<SalarySettingsResponse>(settingsJson)
    }
    // Set by the confirm button when any account slot has no id. It is cleared again by that
    // button or when defaults are applied.
    var error by rememberSaveable { mutableStateOf(false) }
    // `removeFieldKey` holds the key of the field waiting for deletion. `removeConfirm` is passed
    // as a state object so `ConfirmDialog` can read it as its show flag.
    var removeFieldKey by rememberSaveable { mutableStateOf<String?>(null) }
    val removeConfirm = rememberSaveable { mutableStateOf(false) }
    // Page 0 holds the account slots, and pages 1 and 2 each hold one field kind, matching the
    // three tabs below.
    val pagerState = rememberPagerState(pageCount = { 3 })
    val scope = rememberCoroutineScope()
    val confirmDescription = stringResource(TextKey.confirm)
    val defaultsDescription = stringResource(TextKey.default)
    val defaultsLoading = defaultsState is State.Loading
    // While either the save or the defaults load is running, both app bar buttons and every
    // dropdown are disabled, and a confirmed deletion is skipped.
    val busy = loading || defaultsLoading

    // Writing a new string triggers the `remember(settingsJson)` decode, so every caller sees the
    // updated `settings` on the next recomposition.
    fun update(value: SalarySettingsResponse) {
        settingsJson = localJson.encodeToString(value)
    }

    val screenHelper: ScreenHelper = koinInject()
    val mainNavController = LocalRootNavController.current
    val mySnackBarHostState = LocalSnackBarHostState.current
    // An `Error` state uses the `ErrorResponse` carried by an `ErrorThrowable`, or falls back to
    // an unknown status. Any other state yields null and an empty message.
    val defaultsError = if (defaultsState is State.Error) {
        (defaultsState.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    val defaultsErrorMsg = defaultsError?.errorMessage() ?: ""

    // Applies loaded defaults once and reports a failed load once.
    DisposableEffect(defaultsState, defaultsErrorMsg) {
        when (defaultsState) {
            State.Empty, is State.Loading -> {}

            is State.Success -> if (!defaultsState.done) {
                defaultsState.data?.let {
                    // Replacing the settings also clears the validation error and any pending
                    // deletion, so the dialog cannot act on a key from the old list.
                    update(it)
                    error = false
                    removeFieldKey = null
                    removeConfirm.value = false
                }
                defaultsState.done = true
            }

            is State.Error -> if (!defaultsState.done) {
                // `defaultsError` is never null here, because the state is an `Error`.
                defaultsError.handleErrorResponse(
                    screenHelper,
                    mainNavController,
                    mySnackBarHostState,
                    defaultsErrorMsg
                )
                defaultsState.done = true
            }
        }

        // Nothing needs releasing; the effect exists only to run again when its keys change.
        onDispose {}
    }

    Column(
        Modifier
            .fillMaxWidth()
            .fillMaxHeight(0.9f)
            .padding(horizontal = 20.dp, vertical = 10.dp)
            .testTag("salary-settings-sheet"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(modifier = Modifier.height(10.dp))
        AppBar(
            title = stringResource(TextKey.settings),
            showClose = true,
            showDivider = false,
            onClose = onDismiss
        ) {
            // Asks for defaults. The result arrives later through `defaultsState` and is applied
            // by the effect above.
            AppBarButton(
                icon = PhosphorIcons.Bold.ArrowsClockwise,
                iconSize = 18.dp,
                isLoading = defaultsLoading,
                enable = !busy,
                modifier = Modifier
                    .testTag("salary-settings-reset")
                    .semantics { contentDescription = defaultsDescription },
                onClick = onLoadDefaults
            )
            Spacer(modifier = Modifier.width(8.dp))
            AppBarButton(
                icon = PhosphorIcons.Bold.Check,
                iconSize = 18.dp,
                isLoading = loading,
                enable = !busy,
                modifier = Modifier.semantics { contentDescription = confirmDescription },
                onClick = {
                    error = SalaryAccountSlot.entries.any { it.id(settings) == null }
                    if (error) {
                        scope.launch {
                            pagerState.animateScrollToPage(0)
                        }
                    } else {
                        onSave(settings)
                    }
                }
            )
        }
        Spacer(modifier = Modifier.height(16.dp))
        // Reading `currentPage` keeps the selected tab in step with swipes, and a tab click
        // animates the pager to that index.
        val pagerIndex = pagerState.currentPage
        MyTab(
            modifier = Modifier
                .fillMaxWidth()
                .testTag("salary-settings-tabs"),
            index = pagerIndex,
            tabs = listOf(
                TabItem(stringResource(TextKey.accounts)),
                TabItem(stringResource(TextKey.payments)),
                TabItem(stringResource(TextKey.deductions))
            )
        ) {
            scope.launch { pagerState.animateScrollToPage(it) }
        }
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .testTag("salary-settings-pager"),
            verticalAlignment = Alignment.Top
        ) { page ->
            if (page == 0) {
                ScrollColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = rememberScrollState(),
                    contentModifier = Modifier.padding(vertical = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // One required dropdown per slot, keyed by the slot so each keeps its own
                    // state. Removing a choice sets the id to null, which makes the next save fail
                    // validation.
                    SalaryAccountSlot.entries.forEach { slot ->
                        key(slot) {
                            CustomDropdownMenuBox(
                                dropdownRange = DropdownType.ACCOUNTS,
                                openToCheckAll = false,
                                value = stringResource(slot.label),
                                validate = null,
                                enable = !busy,
                                required = true,
                                afterChoose = { id, _, _, _, _ ->
                                    update(slot.update(settings, id))
                                },
                                afterRemove = {
                                    update(slot.update(settings, null))
                                },
                                selectedItem = slot.id(settings),
                                controlTag = "SalarySettings:${slot.name}",
                                detailTypeEntitiesList = listOf(
                                    DetailType.NONE,
                                    DetailType.ACCOUNT,
                                    DetailType.CONTACT
                                )
                            )
                        }
                    }
                }
            } else {
                // Page 1 maps to the first `SalaryFieldKind` entry and page 2 to the second.
                val kind = SalaryFieldKind.entries[page - 1]
                // The filter keeps the order of `settings.fields`, so the rows appear in the saved
                // order.
                val fields = settings.fields.filter { it.kind == kind }
                SalarySettingsFieldsPage(
                    fields = fields,
                    kind = kind,
                    enabled = !busy,
                    onMove = { fromKey, toKey ->
                        update(settings.moveField(fromKey, toKey))
                    },
                    onDelete = { field ->
                        removeFieldKey = field.key
                        removeConfirm.value = true
                    },
                    onAdd = { id, name ->
                        if (settings.fields.none { it.accountId == id && it.kind == kind }) {
                            // An account is added at most once per kind. Its key is built from
                            // kind and id, for example `EARNING:42`, so the same account under
                            // another kind gets a separate key.
                            update(
                                settings.copy(
                                    fields = settings.fields + SalaryField("${kind.name}:$id", id, name, kind)
                                )
                            )
                        }
                    }
                )
            }
        }
        // The message stays visible until a later save attempt passes or defaults are applied.
        if (error) {
            Text(stringResource(TextKey.salary_settings_invalid), color = MaterialTheme.colorScheme.error)
        }
    }

    val confirmDeleteTitle = stringResource(TextKey.delete)
    val confirmDeleteMessage = stringResource(TextKey.salary_remove_field)
    val confirmDeleteButton = stringResource(TextKey.delete)
    val confirmDeleteCancel = stringResource(TextKey.cancel)
    ConfirmDialog(
        show = removeConfirm,
        title = confirmDeleteTitle,
        message = confirmDeleteMessage,
        confirmText = confirmDeleteButton,
        cancelText = confirmDeleteCancel,
        type = DialogType.RED,
        onConfirm = {
            if (!busy) {
                // Only the field whose key matches is removed. The dialog state is reset whether
                // or not the removal ran.
                update(
                    settings.copy(
                        fields = settings.fields.filterNot { it.key == removeFieldKey }
                    )
                )
            }
            removeConfirm.value = false
            removeFieldKey = null
        },
        onCancel = {
            removeConfirm.value = false
            removeFieldKey = null
        },
    )
}

/**
 * Lists the fields of one kind as reorderable rows and puts an add dropdown below them. Moves,
 * deletions and additions are only reported upward, and the parent applies them.
 */
@Composable
private fun SalarySettingsFieldsPage(
    fields: List<SalaryField>,
    kind: SalaryFieldKind,
    enabled: Boolean,
    onMove: (String, String) -> Unit,
    onDelete: (SalaryField) -> Unit,
    onAdd: (Long, String) -> Unit
) {
    val lazyState = rememberLazyListState()
    // Item keys are the `field.key` strings set in `items` below, which is why the casts hold.
    // Drag moves are ignored while the page is disabled.
    val reorderState = rememberReorderableLazyListState(lazyState) { from, to ->
        if (enabled) onMove(from.key as String, to.key as String)
    }
    // Incremented after each manual add. It is part of both `key(kind, addKey)` and the control
    // tag, so the add dropdown is recreated empty for the next pick.
    var addKey by rememberSaveable { mutableIntStateOf(0) }
    val deleteDescription = stringResource(TextKey.delete)
    Column(Modifier
        .fillMaxSize()
        .padding(top = 16.dp, bottom = 10.dp)) {
        ScrollLazyColumn(
            contentPaddingValues = PaddingValues(bottom = 10.dp),
            lazyListState = lazyState,
            verticalArrangement = Arrangement.spacedBy(10.dp),
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .testTag("salary-settings-fields:${kind.name}"),
        ) {
            items(
                fields,
                key = { it.key }
            ) { field ->
                SalaryFieldRow(
                    field = field,
                    reorderState = reorderState,
                    enabled = enabled,
                    deleteDescription = deleteDescription,
                    onDelete = onDelete
                )
            }
        }
        Spacer(modifier = Modifier.height(12.dp))
        key(kind, addKey) {
            CustomDropdownMenuBox(
                dropdownRange = DropdownType.ACCOUNTS,
                openToCheckAll = false,
                value = stringResource(
                    if (kind == SalaryFieldKind.EARNING) TextKey.salary_add_earning else TextKey.salary_add_deduction
                ),
                validate = null,
                enable = enabled,
                afterChoose = { id, name, _, _, auto ->
                    if (!auto) {
                        onAdd(id, name)
                        addKey++
                    }
                },
                controlTag = "SalaryField:${kind.name}:$addKey",
                allowNewItems = if (kind == SalaryFieldKind.EARNING) listOf(AccountKey.EXPENSES) else null,
                detailTypeEntitiesList = listOf(
                    DetailType.NONE,
                    DetailType.ACCOUNT,
                    DetailType.CONTACT
                )
            )
        }
    }
}

/**
 * Reorders the fields of a single kind and leaves the positions of the other kinds untouched.
 * Example: fields `[E1, D1, E2, E3]` and a move of `E3` onto `E1` give the kind list `[E3, E1,
 * E2]`, which is merged back as `[E3, D1, E1, E2]`.
 */
private fun SalarySettingsResponse.moveField(
    fromKey: String,
    toKey: String
): SalarySettingsResponse {
    val field = fields.firstOrNull { it.key == fromKey } ?: return this
    // A field with no kind cannot be reordered, so the settings are returned unchanged.
    val kind = field.kind ?: return this
    val result = fields.filter { it.kind == kind }.toMutableList()
    val fromIndex = result.indexOfFirst { it.key == fromKey }
    val toIndex = result.indexOfFirst { it.key == toKey }
    // Unknown keys or a move onto itself return the same instance, so the caller re-encodes
    // identical content.
    if (fromIndex < 0 || toIndex < 0 || fromIndex == toIndex) return this
    // Removing before inserting shifts the indices. For example, moving index 0 to 2 in `[A, B,
    // C]` removes `A` to get `[B, C]`, then inserts it at 2 to get `[B, C, A]`.
    result.add(toIndex, result.removeAt(fromIndex))
    // The iterator yields exactly as many items as there are fields of this kind, so `next()` is
    // called once for each and never runs past the end.
    val iterator = result.iterator()
    val reordered = fields.map {
        if (it.kind == kind) iterator.next() else it
    }
    return copy(fields = reordered)
}

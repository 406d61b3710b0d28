/*
 * Builds the invoice submit button, whose main click runs one default action from a popup menu of
 * submit actions. resolveInvoiceSubmitMenuItem picks that default from the caller's preferred
 * action name. Each composition rebuilds the menu: items are sorted by order and wrapped so a
 * click either runs the action or, in customize mode, saves it as the default, and a Customize
 * entry that toggles this mode is appended. Saving runs asynchronously through
 * onPreferredActionChange, and isSavingDefault disables the items and the main click until it
 * finishes.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.bold.Check
import com.adamglin.phosphoricons.regular.SlidersHorizontal
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.stringResource

import java.util.concurrent.CancellationException

import kotlinx.coroutines.launch

// Picks the enabled item matching the preferred action, falling back to the enabled submit item.
internal fun resolveInvoiceSubmitMenuItem(
    preferredAction: String?,
    menuItems: List<PopUpMenuItem>,
): PopUpMenuItem? {
    // The string is compared with the enum name. A preferred action whose item is disabled falls
    // through to SUBMIT, and the result is null when neither is enabled, for example on an empty
    // list.
    return menuItems.firstOrNull { it.id.name == preferredAction && it.enabled }
        ?: menuItems.firstOrNull { it.id == PopUpItem.SUBMIT && it.enabled }
}

@Composable
internal fun InvoiceSubmitButton(
    menuItems: List<PopUpMenuItem>,
    preferredAction: String?,
    onPreferredActionChange: suspend (PopUpItem) -> Unit,
    onSubmit: () -> Unit,
    isLoading: Boolean,
    enabled: Boolean,
) {
    var customizeDefaults by remember { mutableStateOf(false) }
    var isSavingDefault by remember { mutableStateOf(false) }
    // Keyed on preferredAction, so a new value from the caller replaces the local copy; between
    // such changes a successful save updates it directly, moving the default badge without waiting
    // for the caller.
    var savedPreferredAction by remember(preferredAction) { mutableStateOf(preferredAction) }
    val preferredItem = resolveInvoiceSubmitMenuItem(savedPreferredAction, menuItems)
    val coroutineScope = rememberCoroutineScope()
    val snackbarHostState = LocalSnackBarHostState.current
    val saveFailedText = stringResource(TextKey.invoice_default_action_save_failed)
    val defaultText = stringResource(TextKey.default)

    // Persists the selected item as the default action; ignored while a save is running.
    fun saveDefaultAction(selectedItem: PopUpMenuItem) {
        // Choosing the item that is already the default does nothing, so no redundant save is
        // started.
        if (!selectedItem.enabled || isSavingDefault || selectedItem.id == preferredItem?.id) return
        isSavingDefault = true
        coroutineScope.launch {
            try {
                onPreferredActionChange(selectedItem.id)
                // Reached only if onPreferredActionChange returns without throwing; on failure the
                // old default and customize mode stay, so the user can pick again.
                savedPreferredAction = selectedItem.id.name
                customizeDefaults = false
            } catch (error: CancellationException) {
                // Cancellation is rethrown so it propagates normally instead of being reported as
                // a failed save.
                throw error
            } catch (error: Exception) {
                snackbarHostState.showErrorSnackbar(saveFailedText)
            } finally {
                // Runs on success, failure and cancellation, so items and the main click are
                // enabled again.
                isSavingDefault = false
            }
        }
    }

    // With no menu items there is no menu at all, not even the Customize entry.
    val popUpMenuItem = if (menuItems.isEmpty()) {
        emptyList<PopUpMenuItem>()
    } else {
        val items = mutableListOf<PopUpMenuItem>()
        val sortedMenuItems = menuItems.sortedBy { it.order }
        // The last sorted item always gets a bottom divider, separating it from the appended
        // Customize entry. In customize mode clicks do not dismiss the menu, so a default can be
        // picked while it stays open.
        sortedMenuItems.forEachIndexed { index, item ->
            items += item.copy(
                hasBottomDivider = item.hasBottomDivider || index == sortedMenuItems.lastIndex,
                onClickDismiss = item.onClickDismiss && !customizeDefaults,
                enabled = item.enabled && !isSavingDefault,
                action = {
                    if (customizeDefaults) saveDefaultAction(item) else item.action()
                },
                trailingContent = {
                    when {
                        // In customize mode every item shows a checkbox, checked only for the
                        // current default.
                        customizeDefaults -> InvoiceDefaultActionCheckbox(
                            label = defaultText,
                            actionLabel = item.label,
                            checked = item.id == preferredItem?.id,
                            enabled = item.enabled && !isSavingDefault,
                            onSelect = { saveDefaultAction(item) },
                        )

                        // Outside customize mode only the default item shows the badge; the others
                        // have no trailing content.
                        item.id == preferredItem?.id -> {
                            Text(
                                text = defaultText,
                                modifier = Modifier
                                    .clip(CircleShape)
                                    .background(color = MaterialTheme.colorScheme.primaryContainer)
                                    .padding(horizontal = 5.dp, vertical = 1.dp),
                                color = MaterialTheme.colorScheme.onPrimaryContainer,
                                style = MaterialTheme.typography.labelSmall.copy(
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight.Light,
                                    lineHeight = 14.sp,
                                ),
                            )
                        }
                    }
                },
            )
        }
        // Places Customize after every item: with orders 1, 3 and 7 it gets order 8.
        val customizeOrder = (sortedMenuItems.lastOrNull()?.order ?: 0) + 1
        items += PopUpMenuItem(
            order = customizeOrder,
            id = PopUpItem.CUSTOMIZE,
            label = stringResource(TextKey.customize),
            icon = PhosphorIcons.Regular.SlidersHorizontal,
            iconColor = MaterialTheme.colorScheme.onSurface,
            color = MaterialTheme.colorScheme.onSurface,
            onClickDismiss = false,
            enabled = !isSavingDefault,
            action = { customizeDefaults = !customizeDefaults },
        )
        items
    }
    AppBarButton(
        onClick = {
            if (!isSavingDefault) {
                // Runs the default item's own unwrapped action, so customize mode has no effect
                // here; onSubmit is used only when no enabled default was resolved.
                preferredItem?.action?.invoke() ?: onSubmit()
            }
        },
        icon = PhosphorIcons.Bold.Check,
        iconSize = 18.dp,
        isLoading = isLoading,
        menuItems = popUpMenuItem,
        enabled = enabled,
        contentDescription = stringResource(TextKey.invoice_submit_options),
        onMenuDismiss = { customizeDefaults = false },
    )
}

/**
 * Only a change to checked calls onSelect; unchecking is ignored, so the default can be changed by
 * picking another item but never cleared.
 */
@Composable
private fun InvoiceDefaultActionCheckbox(
    label: String,
    actionLabel: String,
    checked: Boolean,
    enabled: Boolean,
    onSelect: () -> Unit,
) {
    Checkbox(
        checked = checked,
        onCheckedChange = { if (it) onSelect() },
        modifier = Modifier.semantics {
            // Combines the default label with the item's label so each checkbox is distinguishable
            // to screen readers.
            contentDescription = "$label: $actionLabel"
        },
        enabled = enabled,
    )
}

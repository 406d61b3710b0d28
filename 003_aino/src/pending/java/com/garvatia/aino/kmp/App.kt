package com.garvatia.aino.kmp

import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.kmp.ui.component.AinoModalBottomSheet
import com.garvatia.aino.kmp.ui.viewmodel.AppUpdateViewModel
import com.garvatia.aino.platform.Helper
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.platform.getPlatform

@Composable
private fun UpdateBottomSheets(
    updateViewModel: AppUpdateViewModel,
    helper: Helper,
    isUpdateRequired: Boolean
) {
    val updateResponse = updateViewModel.updateResponse.value
    val updateUrl = updateResponse?.updateUrl
    val installState = updateViewModel.installState.value
    val platform = getPlatform()
    // Web can always act; other platforms need a non-blank update URL.
    val isUpdateActionEnabled = when (platform) {
        Platform.WEB -> true
        else ->
            updateUrl != null && updateUrl.isNotBlank()
    }
    // In-app install needs a JSON manifest URL on WIN or MAC. Any other URL falls back to the
    // regular update action.
    val canRunInAppInstall = updateUrl != null && isDesktopUpdateManifestUrl(updateUrl) &&
        (platform == Platform.WIN || platform == Platform.MAC)
    // A required update or a running install keeps the update sheet open.
    val blockDismissal = (isUpdateRequired && isUpdateActionEnabled) ||
        installState.isRunning
    val showUpdatedSheet = updateViewModel.showUpdatedSheet.value
    val dismissUpdatedSheet = remember(updateViewModel) {
        { updateViewModel.dismissUpdatedSheet() }
    }
    AinoModalBottomSheet(
        showSheet = showUpdatedSheet,
        onDismissRequest = dismissUpdatedSheet,
        containerColor = MaterialTheme.colorScheme.surface,
        dragHandle = { BottomSheetDefaults.DragHandle() }
    ) {
        UpdatedSheetContent(updateViewModel = updateViewModel)
    }
    // The post-update sheet takes precedence. The update sheet stays hidden until it closes, and
    // also needs a response.
    val showSheet = !showUpdatedSheet &&
        updateViewModel.showUpdateSheet.value && updateResponse != null
    val sheetContainerColor = MaterialTheme.colorScheme.surface
    // With no drag handle, a blocked sheet gives no drag affordance.
    val sheetDragHandle: (@Composable () -> Unit)? = if (blockDismissal) {
        null
    } else {
        { BottomSheetDefaults.DragHandle() }
    }
    // Keyed on blockDismissal so the lambda sees the current value. While blocked, dismiss
    // requests are ignored.
    val dismissUpdateSheet = remember(blockDismissal, updateViewModel) {
        {
            if (!blockDismissal) {
                updateViewModel.dismissUpdateSheet(true)
            }
        }
    }
    // Returning false for Hidden vetoes swipe and scrim dismissal while blocked. Other sheet
    // states stay allowed.
    val onUpdateSheetValueChange = remember(blockDismissal) {
        { targetValue: SheetValue ->
            !blockDismissal || targetValue != SheetValue.Hidden
        }
    }
    AinoModalBottomSheet(
        showSheet = showSheet,
        onDismissRequest = dismissUpdateSheet,
        containerColor = sheetContainerColor,
        dragHandle = sheetDragHandle,
        confirmValueChange = onUpdateSheetValueChange
    ) {
        if (updateResponse != null) {
            AppUpdateSheetContent(
                updateResponse = updateResponse,
                installState = installState,
                blockDismissal = blockDismissal,
                isUpdateRequired = isUpdateRequired,
                isUpdateActionEnabled = isUpdateActionEnabled,
                platform = platform,
                updateViewModel = updateViewModel,
                canRunInAppInstall = canRunInAppInstall,
                helper = helper
            )
        }
    }
}

private fun isDesktopUpdateManifestUrl(value: String): Boolean {
    // Query and fragment are dropped before the check, so "app.json?v=2#x" becomes "app.json" and
    // matches.
    val normalized = value.substringBefore('?').substringBefore('#').trim()
    return normalized.endsWith(".json", ignoreCase = true)
}

/**
 * Null or any value other than "true" (case-insensitive) reads as false.
 */
private fun String?.toBooleanPref() = this?.equals("true", ignoreCase = true) ?: false
private fun Boolean.toPrefString() = if (this) "true" else "false"

private suspend fun clearLockoutState(preferencesHelper: PreferencesHelper) {
    preferencesHelper.setLong(
        key = "passcode_failed_attempts",
        value = 0L
    )
    preferencesHelper.setLong(
        key = "passcode_lockout_until",
        value = 0L
    )
    preferencesHelper.setLong(
        key = "passcode_lockout_level",
        value = 0L
    )
    preferencesHelper.setLong(
        key = "passcode_lockout_duration",
        value = 0L
    )
}

/**
 * Blank or unknown names return the default. The name match is case-sensitive.
 */
private inline fun <reified T : Enum<T>> String.toEnumOrDefault(default: T): T {
    if (this.isBlank()) {
        return default
    }
    return runCatching { enumValueOf<T>(this) }.getOrDefault(default)
}

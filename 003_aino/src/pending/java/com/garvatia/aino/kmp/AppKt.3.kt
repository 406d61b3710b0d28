package com.garvatia.aino.kmp

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.SheetValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.garvatia.aino.data.model.AppUpdateResponse
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.kmp.ui.component.AinoBottomSheetDismissAction
import com.garvatia.aino.kmp.ui.component.UpdateAvailableSheetContent
import com.garvatia.aino.kmp.ui.component.UpdateCompletedSheetContent
import com.garvatia.aino.kmp.ui.viewmodel.AppUpdateInstallState
import com.garvatia.aino.kmp.ui.viewmodel.AppUpdateViewModel
import com.garvatia.aino.platform.Helper

@Composable
private fun ColumnScope.UpdateAvailableSheetBody(
    updateResponse: AppUpdateResponse?,
    installState: AppUpdateInstallState,
    blockUpdateDismissal: Boolean,
    isUpdateRequired: Boolean,
    updateEnabled: Boolean,
    currentPlatform: Platform,
    updateViewModel: AppUpdateViewModel,
    inAppUpdateEnabled: Boolean,
    helper: Helper,
    dismissSheetAction: AinoBottomSheetDismissAction,
) {
    // Nothing is shown while there is no update response.
    updateResponse?.let { response ->
        val actualDismissSheetAction = if (blockUpdateDismissal) {
            // A null action gives the content no dismiss callback while dismissal is blocked.
            null
        } else {
            // Keyed on dismissSheetAction so the wrapper lambda stays the same object across
            // recompositions.
            remember(dismissSheetAction) { { dismissSheetAction() } }
        }

        UpdateAvailableSheetContent(
            releases = response.releases,
            isForceUpdate = isUpdateRequired,
            showInAppUpdate = updateEnabled,
            inAppUpdateState = installState,
            onUpdateClick = remember(
                currentPlatform,
                updateViewModel,
                response,
                inAppUpdateEnabled,
                isUpdateRequired,
                dismissSheetAction,
                helper,
            ) {
                {
                    // Order matters: web is checked first, so web never takes the in-app path even
                    // when in-app updates are enabled.
                    when {
                        currentPlatform == Platform.WEB ->
                            updateViewModel.installWebUpdate(response)

                        inAppUpdateEnabled ->
                            updateViewModel.installInAppUpdate(response)

                        else -> {
                            updateViewModel.openExternalUpdate(response) { link ->
                                helper.openLink(link)
                            }
                            // A required update keeps the sheet open after the link is opened.
                            // Only optional updates close it here.
                            if (!isUpdateRequired) {
                                dismissSheetAction()
                            }
                        }
                    }
                }
            },
            onPauseInAppUpdate = remember(updateViewModel) {
                { updateViewModel.toggleInAppUpdatePause() }
            },
            onOpenDownloadLink = installState.installerUrl?.let { link ->
                remember(updateViewModel, response, link, helper) {
                    {
                        // Opens the installer link from the install state in place of the
                        // response's own url. The rest of the response is unchanged.
                        updateViewModel.openExternalUpdate(response.copy(url = link)) { openLink ->
                            helper.openLink(openLink)
                        }
                    }
                }
            },
            onDismiss = actualDismissSheetAction,
        )
    }
}

@Composable
private fun ColumnScope.UpdateCompletedSheetBody(
    updateViewModel: AppUpdateViewModel,
    dismissSheetAction: AinoBottomSheetDismissAction,
) {
    UpdateCompletedSheetContent(
        releaseNotes = updateViewModel.completedReleaseNotes.value,
        onDismiss = remember(dismissSheetAction) { { dismissSheetAction() } },
    )
}

// A sheet that blocks dismissal may not move to the hidden state.
private fun canChangeUpdateSheetState(blockUpdateDismissal: Boolean, value: SheetValue): Boolean =
    !blockUpdateDismissal || value != SheetValue.Hidden

/*
 * Drives the app update flow: it asks RootRepository for an update, decides whether to show the
 * update sheet, and runs a web or in-app package install. It also detects, after a later load,
 * that a pending update took effect, so release notes can be shown. Compose state fields carry
 * what the UI reads, while private jobs and the pause flag coordinate running work. Preferences
 * hold a dismissal record that enforces a one-day cooldown, and a pending-update record written
 * before any install or external open. installState.isRunning blocks new checks and installs while
 * one runs.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import kotlin.ranges.coerceAtLeast
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garvatia.aino.data.model.AppUpdateResponse
import com.garvatia.aino.data.model.CheckUpdateRequest
import com.garvatia.aino.data.model.ReleaseNotesResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.data.repository.RootRepository
import com.garvatia.aino.platform.AppUpdateInstallException
import com.garvatia.aino.platform.AppUpdateInstallPhase
import com.garvatia.aino.platform.AppUpdateInstallProgress
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.platform.applyWebAppUpdate
import com.garvatia.aino.platform.currentWebAppRelease
import com.garvatia.aino.platform.installAppUpdatePackage
import com.garvatia.aino.platform.platform
import com.garvatia.aino.utils.localJson
import com.garvatia.aino.utils.millisecond
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import java.util.concurrent.CancellationException

/**
 * Decides whether the recorded pending update has been applied. The build must have reached the
 * pending build. Then, if a web release was recorded, the loaded one must be non-empty and differ
 * from it; otherwise any positive pending build counts. Example: current 42, pending 42, no web
 * release gives true; current 41 gives false; pending 0 with no web release gives false, which is
 * the cleared state.
 */
fun hasCompletedAppUpdate(
    currentBuildNumber: Int,
    pendingBuild: Long,
    pendingWebRelease: String,
    currentWebRelease: String
): Boolean {
    if (currentBuildNumber.coerceAtLeast(0) < pendingBuild) return false

    return if (pendingWebRelease.isNotEmpty()) {
        // The recorded value is the web release loaded when the update was persisted, so a
        // different value means another release has since been loaded.
        currentWebRelease.isNotEmpty() && pendingWebRelease != currentWebRelease
    } else {
        pendingBuild > 0L
    }
}

class AppUpdateViewModel(
    private val rootRepository: RootRepository,
    private val preferencesHelper: PreferencesHelper,
) : ViewModel() {
    val updateState = mutableStateOf<State<AppUpdateResponse>>(State.Empty)
    val updateResponse = mutableStateOf<AppUpdateResponse?>(null)
    val showUpdateSheet = mutableStateOf(false)
    val showUpdatedSheet = mutableStateOf(false)
    val completedReleaseNotes = mutableStateOf<List<ReleaseNotesResponse>>(emptyList())
    val installState = mutableStateOf(AppUpdateInstallState())

    /**
     * 86,400,000, or 24 hours in milliseconds: the wait before a dismissed, unchanged update is
     * offered again.
     */
    private val updateDismissCooldownMillis = 24L * 60L * 60L * 1000L

    private var checkUpdateJob: Job? = null
    private var installUpdateJob: Job? = null
    /**
     * Set only by offerWebUpdate and not reset in this class, so later checks that find no native
     * update fall back to offering the web update.
     */
    private var webUpdateAvailable = false
    private val installPauseRequested = MutableStateFlow(false) // Internal coordination signal, not durable app state.

    fun checkForUpdates(versionName: String, buildNumber: Int) {
        val normalizedVersionName = versionName.trim()
        val normalizedBuildNumber = buildNumber.coerceAtLeast(0)
        // Skips a blank version, or a 0.0.0 version without a positive build; from here on,
        // negative builds are treated as 0.
        if (normalizedVersionName.isBlank() || (normalizedBuildNumber <= 0 && normalizedVersionName == "0.0.0")) return

        if (installState.value.isRunning) return

        // Only one check runs at a time; a call made while one is active is dropped, not queued.
        if (checkUpdateJob?.isActive == true) return
        checkUpdateJob = viewModelScope.launch {
            rootRepository.checkUpdate(
                CheckUpdateRequest(
                    normalizedVersionName,
                    normalizedBuildNumber,
                    platform,
                ),
            ).onStart { updateState.value = State.Loading }
                .collect { state ->
                    updateState.value = state
                    if (state is State.Success) {
                        handleUpdateResponse(state.data, normalizedBuildNumber)
                    }
                }
        }
    }

    private suspend fun handleUpdateResponse(response: AppUpdateResponse?, currentBuildNumber: Int) {
        if (installState.value.isRunning) return

        // A missing, unavailable or not-newer response falls back to the web update if one was
        // offered; otherwise it hides the sheet and resets installState to idle.
        if (response == null || !response.updateAvailable || !hasNewerBuildThan(response, currentBuildNumber)) {
            if (webUpdateAvailable) {
                offerWebUpdate()
                return
            }

            updateResponse.value = null
            showUpdateSheet.value = false
            installState.value = AppUpdateInstallState()
            return
        }

        val shouldPresentUpdate = shouldOfferUpdate(response, currentBuildNumber)
        updateResponse.value = response
        // OR-ing with the current value lets a check open the sheet but never close one already
        // showing.
        showUpdateSheet.value = shouldPresentUpdate || showUpdateSheet.value
    }

    /**
     * Applies the dismissal cooldown. Example: target build 50, current 49, not forced. A stored
     * dismissal of build 48 offers at once. A dismissal of build 50 with the same version name
     * offers only once 86,400,000 ms have passed.
     */
    private suspend fun shouldOfferUpdate(
        response: AppUpdateResponse,
        currentBuildNumber: Int,
    ): Boolean {
        val targetBuildNumber = targetBuildNumber(response)
        // A target at or below the running build is not offered, even when forced.
        if (targetBuildNumber != null && targetBuildNumber <= currentBuildNumber) return false
        // A forced update with a URL bypasses the cooldown.
        if (response.forceUpdate && !response.updateUrl.isNullOrBlank()) return true

        val targetVersionName = targetVersionName(response)
        // With neither a build nor a version, there is nothing to match a dismissal against, so
        // the update is offered.
        if (targetBuildNumber == null && targetVersionName.isNullOrBlank()) return true

        val dismissedVersionName = preferencesHelper.getString("update_dismissed_version_name", "").first()
        val dismissedBuildNumber = preferencesHelper.getLong("update_dismissed_build_number", 0L).first()
        val dismissedAt = preferencesHelper.getLong("update_dismissed_at", 0L).first()
        // Any mismatch with the dismissed identity means a different update was dismissed, so no
        // cooldown applies. Builds are compared when known and version names otherwise; version
        // names are also compared when both are known.
        val dismissedNewerBuild = targetBuildNumber != null && dismissedBuildNumber != targetBuildNumber.toLong()
        val dismissedNewerVersion = targetBuildNumber == null && dismissedVersionName != targetVersionName
        val dismissedNewerSameBuildVersion = targetBuildNumber != null &&
            !targetVersionName.isNullOrBlank() &&
            dismissedVersionName != targetVersionName
        if (
            dismissedNewerBuild ||
            dismissedNewerVersion ||
            dismissedNewerSameBuildVersion
        ) return true
        // A non-positive timestamp is treated as never dismissed.
        if (dismissedAt <= 0L) return true

        return millisecond - dismissedAt >= updateDismissCooldownMillis
    }

    // Offers a web update, showing the sheet only when no other update response is present.
    fun offerWebUpdate() {
        webUpdateAvailable = true
        if (updateResponse.value == null) {
            updateResponse.value = AppUpdateResponse(true, false)
            showUpdateSheet.value = true
        }
    }

    /**
     * Sets PREPARING, records the pending update, then applies the web update with the target
     * build or 0. Failures other than cancellation become FAILED with the error message.
     */
    fun installWebUpdate(response: AppUpdateResponse) {
        if (installState.value.isRunning) return

        if (installUpdateJob?.isActive == true) return
        installUpdateJob = viewModelScope.launch {
            installState.value = AppUpdateInstallState(status = AppUpdateInstallStatus.PREPARING)
            try {
                // Saved before applying, so loadPendingUpdateIfNeeded can later recognise the
                // update as completed.
                persistPendingUpdate(response)
                applyWebAppUpdate(targetBuildNumber(response) ?: 0)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                installState.value = AppUpdateInstallState(
                    status = AppUpdateInstallStatus.FAILED,
                    errorMessage = error.message,
                )
            }
        }
    }

    /**
     * Opens the URL only after the pending record is saved, so a later load can show the updated
     * sheet; a missing or blank URL does nothing.
     */
    fun openExternalUpdate(response: AppUpdateResponse, open: (String) -> Unit) {
        val updateUrl = response.updateUrl?.takeIf { it.isNotBlank() } ?: return
        viewModelScope.launch {
            persistPendingUpdate(response)
            open(updateUrl)
        }
    }

    fun openUpdateSheet() {
        if (updateResponse.value != null) {
            showUpdateSheet.value = true
        }
    }

    /**
     * Hands updateUrl to the platform installer, which polls the pause flag and reports progress
     * that is mapped into installState. A blank URL, a running install or an active job makes the
     * call do nothing.
     */
    fun installInAppUpdate(response: AppUpdateResponse) {
        val updateUrl = response.updateUrl?.takeIf { it.isNotBlank() } ?: return
        if (installState.value.isRunning) return
        if (installUpdateJob?.isActive == true) return

        installUpdateJob = viewModelScope.launch {
            // Cleared first so a pause left over from an earlier attempt does not stall this one.
            installPauseRequested.value = false
            installState.value = AppUpdateInstallState(
                status = AppUpdateInstallStatus.PREPARING,
            )
            try {
                persistPendingUpdate(response)
                installAppUpdatePackage(
                    updateUrl,
                    targetBuildNumber(response),
                    { installPauseRequested.value },
                    { progress ->
                        installState.value = progress.toInstallState(
                            isPaused = installPauseRequested.value,
                        )
                    },
                )
            } catch (error: CancellationException) {
                throw error // Scope cancellation must propagate so this job stops running.
            } catch (error: Throwable) {
                // Clearing the pending record stops loadPendingUpdateIfNeeded from reporting this
                // build as installed. An AppUpdateInstallException also hands its installerUrl to
                // the UI.
                installPauseRequested.value = false
                clearPendingUpdate()
                installState.value = AppUpdateInstallState(
                    status = AppUpdateInstallStatus.FAILED,
                    errorMessage = error.message,
                    installerUrl = (error as? AppUpdateInstallException)?.installerUrl,
                )
            }
        }
    }

    /**
     * Acts only while DOWNLOADING or PAUSED. The flag and the status change together, because the
     * next progress report derives PAUSED from the flag.
     */
    fun toggleInAppUpdatePause() {
        val current = installState.value
        when (current.status) {
            AppUpdateInstallStatus.DOWNLOADING -> {
                installPauseRequested.value = true
                installState.value = current.copy(status = AppUpdateInstallStatus.PAUSED)
            }
            AppUpdateInstallStatus.PAUSED -> {
                installPauseRequested.value = false
                installState.value = current.copy(status = AppUpdateInstallStatus.DOWNLOADING)
            }
            else -> Unit
        }
    }

    /**
     * Shows the updated sheet with the saved release notes when hasCompletedAppUpdate confirms the
     * recorded pending update; otherwise it does nothing.
     */
    fun loadPendingUpdateIfNeeded(currentBuildNumber: Int) {
        viewModelScope.launch {
            val pendingBuildNumber = preferencesHelper.getLong("update_pending_build_number", 0L).first()
            val pendingWebRelease = preferencesHelper.getString("update_pending_web_release", "").first()
            val loadedWebRelease = currentWebAppRelease()
            val completedPendingUpdate = hasCompletedAppUpdate(
                currentBuildNumber,
                pendingBuildNumber,
                pendingWebRelease,
                loadedWebRelease,
            )
            if (!completedPendingUpdate) return@launch

            val releasesPayload = preferencesHelper.getString("update_pending_releases", "").first()
            val releases = if (releasesPayload.isBlank()) {
                emptyList()
            } else {
                // A malformed payload yields no notes, but the updated sheet is still shown.
                runCatching {
                    localJson.decodeFromString(ListSerializer(ReleaseNotesResponse.serializer()), releasesPayload)
                }.getOrDefault(emptyList())
            }
            completedReleaseNotes.value = releases
            showUpdatedSheet.value = true
        }
    }

    /**
     * With trackCooldown, records the current response as dismissed before hiding the sheet; a
     * running install keeps its state.
     */
    fun dismissUpdateSheet(trackCooldown: Boolean = false) {
        if (trackCooldown) {
            updateResponse.value?.let(::recordUpdateDismissed)
        }
        if (!installState.value.isRunning) {
            // Completed and failed results are reset when the sheet closes.
            installState.value = AppUpdateInstallState()
        }
        showUpdateSheet.value = false
    }

    /**
     * Clearing the pending record makes later loadPendingUpdateIfNeeded calls return early, so the
     * updated sheet appears once per update.
     */
    fun dismissUpdatedSheet() {
        showUpdatedSheet.value = false
        completedReleaseNotes.value = emptyList()
        viewModelScope.launch {
            clearPendingUpdate()
        }
    }

    /**
     * Records the target build (0 if unknown), the version name, the release notes as JSON, and
     * the web release loaded now, which hasCompletedAppUpdate later compares against.
     */
    private suspend fun persistPendingUpdate(response: AppUpdateResponse) {
        val buildNumber = targetBuildNumber(response)?.toLong() ?: 0L
        val releasesPayload = localJson.encodeToString(
            ListSerializer(ReleaseNotesResponse.serializer()),
            response.releases,
        )
        preferencesHelper.setValues(
            mapOf(
                "update_pending_version_name" to (targetVersionName(response) ?: ""),
                "update_pending_releases" to releasesPayload,
                "update_pending_web_release" to currentWebAppRelease(),
            ),
            mapOf("update_pending_build_number" to buildNumber),
        )
    }

    private suspend fun clearPendingUpdate() {
        preferencesHelper.setValues(
            mapOf(
                "update_pending_version_name" to "",
                "update_pending_releases" to "",
                "update_pending_web_release" to "",
            ),
            mapOf("update_pending_build_number" to 0L),
        )
    }

    /**
     * Feeds shouldOfferUpdate. Forced updates with a URL, and targets with neither a build nor a
     * version, are not recorded.
     */
    private fun recordUpdateDismissed(response: AppUpdateResponse) {
        if (response.forceUpdate && !response.updateUrl.isNullOrBlank()) return
        val targetVersionName = targetVersionName(response)
        val targetBuildNumber = targetBuildNumber(response)
        if (targetVersionName.isNullOrBlank() && targetBuildNumber == null) return

        // The writes run in their own coroutine, so dismissUpdateSheet returns before they finish.
        viewModelScope.launch {
            preferencesHelper.setString("update_dismissed_version_name", targetVersionName.orEmpty())
            preferencesHelper.setLong("update_dismissed_build_number", targetBuildNumber?.toLong() ?: 0L)
            preferencesHelper.setLong("update_dismissed_at", millisecond)
        }
    }

    private fun hasNewerBuildThan(response: AppUpdateResponse, currentBuildNumber: Int): Boolean {
        val targetBuildNumber = targetBuildNumber(response)
        // An unknown target build counts as newer; a negative current build compares as 0.
        return targetBuildNumber == null || targetBuildNumber > currentBuildNumber.coerceAtLeast(0)
    }

    /**
     * Prefers a positive latestBuildNumber, then the highest positive release build, then null.
     * Example: latest null and release builds 12, null, 0, 15 give 15.
     */
    private fun targetBuildNumber(response: AppUpdateResponse): Int? {
        return response.latestBuildNumber?.takeIf { it > 0 }
            ?: response.releases.mapNotNull { it.buildNumber?.takeIf { buildNumber -> buildNumber > 0 } }.maxOrNull()
    }

    /**
     * Prefers a non-blank latestVersionName, else the first non-blank release version in list
     * order, not the highest.
     */
    private fun targetVersionName(response: AppUpdateResponse): String? {
        return response.latestVersionName?.takeIf { it.isNotBlank() }
            ?: response.releases.firstNotNullOfOrNull { release -> release.versionName.takeIf { it.isNotBlank() } }
    }

    /**
     * Only the DOWNLOADING phase consults the pause flag; the percent is carried over unchanged.
     */
    private fun AppUpdateInstallProgress.toInstallState(isPaused: Boolean): AppUpdateInstallState {
        val status = when (phase) {
            AppUpdateInstallPhase.DOWNLOADING -> {
                if (isPaused) AppUpdateInstallStatus.PAUSED else AppUpdateInstallStatus.DOWNLOADING
            }
            AppUpdateInstallPhase.VERIFYING -> AppUpdateInstallStatus.VERIFYING
            AppUpdateInstallPhase.PREPARING -> AppUpdateInstallStatus.PREPARING
            AppUpdateInstallPhase.INSTALLING -> AppUpdateInstallStatus.INSTALLING
            AppUpdateInstallPhase.RESTARTING -> AppUpdateInstallStatus.RESTARTING
        }
        return AppUpdateInstallState(status = status, progressPercent = percent)
    }
}

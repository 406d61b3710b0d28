/*
 * Signs the user out in one coroutine on the Main dispatcher. In order, it notifies the
 * notification coordinator, clears stored tokens and session preferences, navigates to the Phone
 * route with the back stack emptied, and deletes on-disk caches. Only one such coroutine runs at a
 * time.
 */
package com.garvatia.aino.kmp.navigation

import androidx.navigation.NavHostController
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.data.model.PreferencesKeys
import com.garvatia.aino.extetion.div
import com.garvatia.aino.kmp.notifications.NotificationCoordinator
import com.garvatia.aino.platform.DIO
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.platform.cacheDirectory
import com.garvatia.aino.platform.platform
import com.garvatia.aino.utils.TokenManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.io.files.SystemFileSystem
import org.koin.mp.KoinPlatform

class ScreenHelper(
    private val preferencesHelper: PreferencesHelper,
    private val tokenManager: TokenManager,
) {
    /**
     * SupervisorJob keeps one failed sign-out from cancelling the scope, so later calls can still
     * launch.
     */
    private val signOutScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var signOutJob: Job? = null

    fun signOut(navHostController: NavHostController) {
        // Runs on every call, even when a sign-out is already active and the rest of the method is
        // skipped.
        tokenManager.clearTokenCache()
        signOutJob?.takeIf { it.isActive }?.let { return }
        signOutJob = signOutScope.launch {
            try {
                // Notification sign-out failures are ignored.
                runCatching {
                    KoinPlatform.getKoin().get<NotificationCoordinator>().signOut()
                }
                tokenManager.clearTokens()
                clearSessionPreferences()
            } catch (throwable: Exception) {
                println("${throwable.message}")
            }

            runCatching {
                // Navigates only if the current graph contains Phone; popping inclusively up to
                // the graph id leaves Phone as the only back-stack entry.
                if (navHostController.graph.findNode(Routes.Phone) != null) {
                    navHostController.navigate(Routes.Phone) {
                        popUpTo(navHostController.graph.id) { inclusive = true }
                        launchSingleTop = true
                    }
                }
            }.onFailure { throwable ->
                println("${throwable.message}")
            }

            // Cache deletion runs on DIO and starts only after navigation has been requested.
            withContext(DIO) {
                clearSessionCacheDirectories()
            }
        }
    }

    private suspend fun clearSessionPreferences() {
        // Session keys are blanked to empty strings and 0, and the passcode flags are reset to
        // "false". Both maps are written in a single setValues call.
        val stringKeys = PreferencesKeys.SESSION_CONTEXT_STRING_KEYS.associateWith { "" } +
                mapOf(
                    "passcode_locked" to "false",
                    "passcode_manual_lock" to "false",
                )
        val longKeys = PreferencesKeys.SESSION_CONTEXT_LONG_KEYS.associateWith { 0L } +
                mapOf("passcode_last_active" to 0L)

        preferencesHelper.setValues(
            stringKeys,
            longKeys,
        )
    }

    // Clear app caches for the signed-out session.
    private fun clearSessionCacheDirectories() {
        // On WEB nothing is deleted. Elsewhere, only the direct entries of the database and image
        // cache folders are removed, then each folder itself.
        if (platform == Platform.WEB) return

        listOf("database", "image").forEach { directoryName ->
            val directory = cacheDirectory / directoryName
            if (!SystemFileSystem.exists(directory)) return@forEach
            SystemFileSystem.list(directory).forEach { file ->
                SystemFileSystem.delete(file, mustExist = false)
            }
            SystemFileSystem.delete(directory, mustExist = false)
        }
    }
}

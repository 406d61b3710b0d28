/*
 * Renders the settings screen for the app's passcode lock, with rows to turn the passcode on or
 * off, change it, allow biometric unlock and pick an auto-lock delay. Every setting lives in
 * PreferencesHelper as a string and is read back through flows, so the UI redraws only when the
 * store emits. Turning the passcode off and changing it are protected actions:
 * requestProtectedAction stores the action and opens a verification dialog. Either a passcode
 * submission or a biometric success then reaches handleProtectedActionVerified, which runs the
 * action. All preference writes run in coroutines from the composition's scope and are not awaited
 * by the UI.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalBusinessNavController
import com.garvatia.aino.kmp.security.PasscodeSecurity
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.ItemButton
import com.garvatia.aino.kmp.ui.component.ScrollColumn
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.AutoLockOption
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.SecurityLockChooseScreen
import com.garvatia.aino.kmp.ui.screen.dialog.ChooseListDialog
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.BiometricAvailability
import com.garvatia.aino.platform.BiometricController
import com.garvatia.aino.platform.BiometricPromptConfig
import com.garvatia.aino.platform.BiometricResult
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.platform.rememberBiometricController
import com.garvatia.aino.utils.millisecond

/**
 * These hold "true" and "false", which toBooleanStrictOrFalse reads back as true and false.
 */
private val trueString = true.toString()
private val falseString = false.toString()

/**
 * Public entry point. By default it gets dependencies from Koin and composition locals, so tests
 * or previews can pass their own.
 */
@Composable
fun SecurityLockSettingScreen(
    preferencesHelper: PreferencesHelper = koinInject(),
    biometricController: BiometricController = rememberBiometricController(),
    businessNavController: NavHostController = LocalBusinessNavController.current,
    snackBarHost: StackedSnakbarHostState = LocalSnackBarHostState.current,
) {
    // Back navigation pops the business nav graph rather than closing the screen itself.
    SecurityLockSettingContent(
        preferencesHelper = preferencesHelper,
        biometricController = biometricController,
        snackBarHost = snackBarHost,
        onBackClick = { businessNavController.navigateUp() },
    )
}

@Composable
private fun SecurityLockSettingContent(
    preferencesHelper: PreferencesHelper,
    biometricController: BiometricController,
    snackBarHost: StackedSnakbarHostState,
    onBackClick: () -> Unit,
) {
    val columnState = rememberScrollState()
    val scope = rememberCoroutineScope()
    // These flags are local to this composition, so the dialogs reset when the screen leaves
    // composition.
    val showPasscodeSetupDialog = remember { mutableStateOf(false) }
    val showPasscodeVerificationDialog = remember { mutableStateOf(false) }
    // Holds the action that waits for verification. requestProtectedAction sets it,
    // handleProtectedActionVerified consumes it, and the effect below clears it when the dialog
    // closes.
    val pendingProtectedAction = remember { mutableStateOf<ProtectedPasscodeAction?>(null) }
    val autoLockDialogVisible = remember { mutableStateOf(false) }

    // The initial value "false" means the first frame shows the passcode as off until the store
    // emits its real value.
    val passcodeEnabledPref by preferencesHelper.getString(
        "passcode_enabled",
        "false",
    ).collectAsState(initial = "false")
    val biometricEnabledPref by preferencesHelper.getString(
        "passcode_biometric",
        "false",
    ).collectAsState(initial = "false")
    // A missing auto-lock preference falls back to the DISABLED option's stored value.
    val autoLockPref by preferencesHelper.getString(
        "passcode_auto_lock",
        AutoLockOption.DISABLED.preferenceValue,
    ).collectAsState(initial = AutoLockOption.DISABLED.preferenceValue)

    // Only a case-insensitive "true" counts as enabled. Any other string, such as "1" or "yes",
    // reads as false.
    val passcodeEnabled = passcodeEnabledPref.toBooleanStrictOrFalse()
    val biometricEnabled = biometricEnabledPref.toBooleanStrictOrFalse()
    // Keyed on the raw string, so the stored value is parsed again only when it changes.
    val selectedAutoLock = remember(autoLockPref) { AutoLockOption.fromPreference(autoLockPref) }
    // While this is UNKNOWN, biometric verification is hidden. Trying to enable biometrics then
    // falls into the "unsupported" snackbar branch of unlockWithBiometricClick.
    val biometricAvailability = remember { mutableStateOf(BiometricAvailability.UNKNOWN) }

    // Asks the platform for biometric availability once, when the screen first composes.
    LaunchedEffect(Unit) {
        biometricAvailability.value = biometricController.availability()
    }

    // Asks again each time the passcode flag flips, so the biometric row reflects the device state
    // after a passcode is set or removed.
    LaunchedEffect(passcodeEnabled) {
        biometricAvailability.value = biometricController.availability()
    }

    // These strings are resolved here during composition because the biometric prompt is built
    // later inside a plain coroutine, where stringResource cannot be called.
    val biometricPromptTitle = stringResource(TextKey.biometric_authentication)
    val biometricPromptSubtitle = stringResource(TextKey.verify_your_identity_to_unlock_the_app)
    val biometricPromptCancel = stringResource(TextKey.cancel)

    // Drop the pending action once the verification dialog is closed.
    LaunchedEffect(showPasscodeVerificationDialog.value) {
        // Because the clear happens whenever the flag is false, cancelling verification leaves no
        // stale action that a later success could run.
        if (!showPasscodeVerificationDialog.value) {
            pendingProtectedAction.value = null
        }
    }

    // This one setup dialog handles both first-time enabling and the Change flow after
    // verification. It closes right away while the save runs on its own coroutine.
    if (showPasscodeSetupDialog.value) {
        SecurityLockChooseScreen(
            visible = showPasscodeSetupDialog,
            verificationMode = false,
            isLockScreen = false,
            showAutoPromptBiometric = false,
            onChoosePasscode = { passcode ->
                scope.launch {
                    // savePasscode also turns the passcode on, so the enabled flag flips only once
                    // this write reaches the store.
                    savePasscode(preferencesHelper, passcode)
                }
                showPasscodeSetupDialog.value = false
            },
        )
    }

    val biometricNotEnrolled = stringResource(TextKey.enable_device_biometrics)
    val biometricNotAvailable = stringResource(TextKey.biometrics_unsupported)
    // Biometric verification is offered only when the user turned it on and the device reports
    // AVAILABLE. For example, turned on but NOT_ENROLLED means passcode entry only.
    val canVerifyProtectedActionWithBiometric = biometricEnabled && (biometricAvailability.value == BiometricAvailability.AVAILABLE)

    // Shown only while a protected action waits. A passcode submission and a biometric success
    // both end in handleProtectedActionVerified.
    if (showPasscodeVerificationDialog.value) {
        SecurityLockChooseScreen(
            visible = showPasscodeVerificationDialog,
            allowCancel = true,
            verificationMode = true,
            showBiometricOption = canVerifyProtectedActionWithBiometric,
            onBiometricClick = {
                launchProtectedActionBiometricVerification(
                    scope = scope,
                    biometricController = biometricController,
                    biometricPromptTitle = biometricPromptTitle,
                    biometricPromptSubtitle = biometricPromptSubtitle,
                    biometricPromptCancel = biometricPromptCancel,
                    pendingProtectedAction = pendingProtectedAction,
                    showPasscodeVerificationDialog = showPasscodeVerificationDialog,
                    showPasscodeSetupDialog = showPasscodeSetupDialog,
                    preferencesHelper = preferencesHelper,
                )
            },
            isLockScreen = false,
            onSubmitVerification = {
                handleProtectedActionVerified(
                    pendingProtectedAction = pendingProtectedAction,
                    showPasscodeVerificationDialog = showPasscodeVerificationDialog,
                    scope = scope,
                    showPasscodeSetupDialog = showPasscodeSetupDialog,
                    preferencesHelper = preferencesHelper,
                )
            },
            showAutoPromptBiometric = canVerifyProtectedActionWithBiometric,
            isVisible = true,
        )
    }

    Column(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surface).paddingEndPortraitTop(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Scaffold(
            modifier = Modifier.fillMaxHeight().screenContentMaxWidth(),
            topBar = { AppBar(title = stringResource(TextKey.security_lock), onBackClick = onBackClick) },
            containerColor = MaterialTheme.colorScheme.background,
        ) { innerPadding ->
            ScrollColumn(
                modifier = Modifier.fillMaxSize().padding(innerPadding),
                state = columnState,
            ) {
                // While either passcode dialog is open, the passcode switch is disabled and row
                // taps are ignored. A second toggle therefore cannot overwrite
                // pendingProtectedAction mid-verification.
                val isPasscodeDialogVisible = showPasscodeSetupDialog.value || showPasscodeVerificationDialog.value
                Column(
                    modifier = Modifier
                        .fillMaxWidth().padding(horizontal = 15.dp)
                        .background(MaterialTheme.colorScheme.surfaceContainer, shape = RoundedCornerShape(22.dp)).clip(
                            RoundedCornerShape(22.dp),
                        ),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The switch shows as on while the setup dialog is open, so turning it on
                    // looks immediate before the save completes.
                    ItemButton(
                        title = stringResource(TextKey.passcode),
                        valueContent = {
                            Switch(
                                modifier = if (isPasscodeDialogVisible) Modifier else Modifier.pointerHoverIcon(PointerIcon.Hand),
                                checked = passcodeEnabled || showPasscodeSetupDialog.value,
                                onCheckedChange = { enabled ->
                                    passCodeToggleClick(
                                        showPasscodeSetupDialog,
                                        passcodeEnabled,
                                        pendingProtectedAction,
                                        showPasscodeVerificationDialog,
                                        enabled,
                                    )
                                },
                                enabled = !isPasscodeDialogVisible,
                            )
                        },
                        onClick = {
                            if (isPasscodeDialogVisible.not()) {
                                // Inverts the shown state so a row tap acts like a switch tap.
                                // With the passcode enabled, isChecked is true, false is passed
                                // on, and the Disable verification opens.
                                val isChecked = passcodeEnabled || showPasscodeSetupDialog.value
                                passCodeToggleClick(
                                    showPasscodeSetupDialog,
                                    passcodeEnabled,
                                    pendingProtectedAction,
                                    showPasscodeVerificationDialog,
                                    isChecked.not(),
                                )
                            }
                        },
                    )
                    HorizontalDivider(
                        modifier = Modifier.padding(horizontal = 15.dp),
                        thickness = 0.5.dp,
                        color = MaterialTheme.colorScheme.outlineVariant,
                    )
                    ItemButton(
                        title = stringResource(TextKey.change_passcode),
                        onClick = {
                            if (passcodeEnabled) {
                                // Changing an existing passcode first requires verification. The
                                // Change branch then reopens the setup dialog.
                                requestProtectedAction(
                                    pendingProtectedAction,
                                    showPasscodeVerificationDialog,
                                    ProtectedPasscodeAction.Change,
                                )
                            } else {
                                // With no passcode set, Change skips verification and goes
                                // straight to setup, which enables the passcode on save.
                                showPasscodeSetupDialog.value = true
                            }
                        },
                    )
                }

                Text(
                    modifier = Modifier.padding(start = 18.dp, top = 15.dp, bottom = 5.dp),
                    text = stringResource(TextKey.other_settings),
                    style = MaterialTheme.typography.titleSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Spacer(modifier = Modifier.height(6.dp))
                // The second card groups the settings that only take effect while a passcode is
                // enabled.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 15.dp)
                        .background(MaterialTheme.colorScheme.surfaceContainer, shape = RoundedCornerShape(22.dp))
                        .clip(RoundedCornerShape(22.dp)),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Reads the availability during composition so both callbacks below use the
                    // same value.
                    val availability = biometricAvailability.value
                    // The switch is disabled without a passcode, and unlockWithBiometricClick also
                    // returns early in that case, so neither path can turn biometrics on.
                    ItemButton(
                        title = stringResource(TextKey.unlock_with_biometrics),
                        valueContent = {
                            Switch(
                                modifier = if (passcodeEnabled) Modifier.pointerHoverIcon(PointerIcon.Hand) else Modifier,
                                checked = biometricEnabled,
                                onCheckedChange = {
                                    unlockWithBiometricClick(
                                        passcodeEnabled,
                                        availability,
                                        scope,
                                        preferencesHelper,
                                        snackBarHost,
                                        biometricNotEnrolled,
                                        biometricNotAvailable,
                                        it,
                                    )
                                },
                                enabled = passcodeEnabled,
                            )
                        },
                        onClick = {
                            if (passcodeEnabled) {
                                // The row tap inverts the stored biometric flag, just as the
                                // switch would.
                                val checked = biometricEnabled
                                unlockWithBiometricClick(
                                    passcodeEnabled,
                                    availability,
                                    scope,
                                    preferencesHelper,
                                    snackBarHost,
                                    biometricNotEnrolled,
                                    biometricNotAvailable,
                                    checked.not(),
                                )
                            }
                        },
                    )
                    HorizontalDivider(
                        modifier = Modifier.padding(horizontal = 15.dp),
                        thickness = 0.5.dp,
                        color = MaterialTheme.colorScheme.outlineVariant,
                    )
                    // The label comes from the stored option. The picker opens only while a
                    // passcode is enabled, but the label is shown either way.
                    ItemButton(
                        title = stringResource(TextKey.auto_lock),
                        value = stringResource(autoLockLabel(selectedAutoLock)),
                        onClick = {
                            if (passcodeEnabled) {
                                autoLockDialogVisible.value = true
                            }
                        },
                    )
                }
            }
        }
    }

    // Each item's id is its enum ordinal, and onItemClick maps it back by indexing entries. Ids
    // and indices line up because both come from the same entries list.
    ChooseListDialog(
        visible = autoLockDialogVisible,
        message = stringResource(TextKey.auto_lock),
        list = AutoLockOption.entries.map { option ->
            SimpleListItem(
                id = option.ordinal.toLong(),
                key = option.preferenceValue,
                name = stringResource(autoLockLabel(option)),
            )
        },
        dismissText = stringResource(TextKey.cancel),
        onDismiss = { autoLockDialogVisible.value = false },
        onItemClick = { selectedId ->
            val selectedValue = AutoLockOption.entries.getOrNull(selectedId.toInt())
            if (selectedValue != null) {
                // An id outside entries gives null, so nothing is saved and the dialog stays open.
                // A valid pick saves the option's preferenceValue.
                scope.launch {
                    preferencesHelper.setString("passcode_auto_lock", selectedValue.preferenceValue)
                }
                // The dialog closes at once without waiting for the write. The label updates when
                // the preference flow emits.
                autoLockDialogVisible.value = false
            }
        },
    )
}

/**
 * Examples: "TRUE" gives true, "false" gives false, and null gives false.
 */
private fun String?.toBooleanStrictOrFalse(): Boolean = this?.equals("true", ignoreCase = true) ?: false

/**
 * Resets all four lockout counters to 0. Both disabling and saving call it, so a new or removed
 * passcode starts with no failed attempts or active lockout.
 */
private suspend fun clearLockoutState(preferencesHelper: PreferencesHelper) {
    preferencesHelper.setLong("passcode_failed_attempts", 0L)
    preferencesHelper.setLong("passcode_lockout_until", 0L)
    preferencesHelper.setLong("passcode_lockout_level", 0L)
    preferencesHelper.setLong("passcode_lockout_duration", 0L)
}

/**
 * An exhaustive when used as an expression, so a new AutoLockOption will not compile until it gets
 * a label here.
 */
private fun autoLockLabel(option: AutoLockOption) = when (option) {
    AutoLockOption.IMMEDIATE -> TextKey.immediately
    AutoLockOption.ONE_MINUTE -> TextKey.after_1_minute
    AutoLockOption.FIVE_MINUTES -> TextKey.after_5_minutes
    AutoLockOption.ONE_HOUR -> TextKey.after_1_hour
    AutoLockOption.FIVE_HOURS -> TextKey.after_5_hours
    AutoLockOption.DISABLED -> TextKey.disabled
}

/**
 * A true value always opens setup. A false value asks for verification only when a passcode is
 * enabled, otherwise it does nothing.
 */
private fun passCodeToggleClick(
    showPasscodeSetupDialog: MutableState<Boolean>,
    passcodeEnabled: Boolean,
    pendingProtectedAction: MutableState<ProtectedPasscodeAction?>,
    showPasscodeVerificationDialog: MutableState<Boolean>,
    checked: Boolean,
) {
    if (checked) {
        showPasscodeSetupDialog.value = true
    } else if (passcodeEnabled) {
        requestProtectedAction(
            pendingProtectedAction,
            showPasscodeVerificationDialog,
            ProtectedPasscodeAction.Disable,
        )
    }
}

/**
 * Enabling depends on the platform availability, while disabling always writes "false" with no
 * check.
 */
private fun unlockWithBiometricClick(
    passcodeEnabled: Boolean,
    availability: BiometricAvailability,
    scope: CoroutineScope,
    preferencesHelper: PreferencesHelper,
    snackBarHost: StackedSnakbarHostState,
    biometricNotEnrolled: String,
    biometricNotAvailable: String,
    unlockBiometricEnabled: Boolean,
) {
    // Guards both callers, since the switch callback can fire regardless of the row's own check.
    if (passcodeEnabled.not()) return
    if (unlockBiometricEnabled) {
        when (availability) {
            // Only when AVAILABLE is the flag stored. Every other state shows a snackbar and
            // leaves the flag unchanged.
            BiometricAvailability.AVAILABLE -> {
                scope.launch {
                    preferencesHelper.setString("passcode_biometric", trueString)
                }
            }

            // NOT_ENROLLED gets its own message, telling the user to set up device biometrics.
            BiometricAvailability.NOT_ENROLLED -> {
                scope.launch {
                    snackBarHost.showErrorSnackbar(
                        title = biometricNotEnrolled,
                        duration = StackedSnackbarDuration.Short,
                    )
                }
            }

            else -> {
                // Covers every other state, including UNKNOWN before the availability query
                // returns.
                scope.launch {
                    snackBarHost.showErrorSnackbar(
                        title = biometricNotAvailable,
                        duration = StackedSnackbarDuration.Short,
                    )
                }
            }
        }
    } else {
        // Turning biometrics off needs no availability check and no verification.
        scope.launch {
            preferencesHelper.setString("passcode_biometric", falseString)
        }
    }
}

/**
 * Runs its writes in sequence: it clears the stored passcode to an empty string, turns off
 * biometrics and both lock flags, then resets the lockout counters.
 */
private suspend fun disablePasscode(preferencesHelper: PreferencesHelper) {
    preferencesHelper.setString("passcode_enabled", falseString)
    preferencesHelper.setString("passcode", "")
    preferencesHelper.setString("passcode_biometric", falseString)
    preferencesHelper.setString("passcode_locked", falseString)
    preferencesHelper.setString("passcode_manual_lock", falseString)
    clearLockoutState(preferencesHelper)
}

/**
 * The passcode is stored only after PasscodeSecurity.encodeForStorage. The function then marks the
 * passcode enabled and unlocked and records the current time as last-active, so an auto-lock timer
 * starts from now.
 */
internal suspend fun savePasscode(preferencesHelper: PreferencesHelper, passcode: String) {
    val encodedPasscode = PasscodeSecurity.encodeForStorage(passcode)
    preferencesHelper.setString("passcode", encodedPasscode)
    preferencesHelper.setString("passcode_enabled", trueString)
    preferencesHelper.setString("passcode_locked", falseString)
    preferencesHelper.setString("passcode_manual_lock", falseString)
    preferencesHelper.setLong("passcode_last_active", millisecond)
    clearLockoutState(preferencesHelper)
}

private fun handleProtectedActionVerified(
    pendingProtectedAction: MutableState<ProtectedPasscodeAction?>,
    showPasscodeVerificationDialog: MutableState<Boolean>,
    scope: CoroutineScope,
    showPasscodeSetupDialog: MutableState<Boolean>,
    preferencesHelper: PreferencesHelper,
) {
    // The action is read and cleared before anything else, so a second callback for the same
    // verification finds null and returns.
    val action = pendingProtectedAction.value ?: return
    pendingProtectedAction.value = null
    // Closing here also triggers the clearing effect, which is harmless because the action is
    // already null.
    showPasscodeVerificationDialog.value = false
    when (action) {
        // Disable runs in its own coroutine because the writes suspend.
        ProtectedPasscodeAction.Disable -> scope.launch {
            disablePasscode(preferencesHelper)
        }
        ProtectedPasscodeAction.Change -> {
            // Change opens setup again, and its save overwrites the stored passcode.
            showPasscodeSetupDialog.value = true
        }
    }
}

private fun requestProtectedAction(
    pendingProtectedAction: MutableState<ProtectedPasscodeAction?>,
    showPasscodeVerificationDialog: MutableState<Boolean>,
    action: ProtectedPasscodeAction,
) {
    // The action is set before the dialog shows, so any verification callback finds something to
    // run.
    pendingProtectedAction.value = action
    showPasscodeVerificationDialog.value = true
}

private fun launchProtectedActionBiometricVerification(
    scope: CoroutineScope,
    biometricController: BiometricController,
    biometricPromptTitle: String,
    biometricPromptSubtitle: String,
    biometricPromptCancel: String,
    pendingProtectedAction: MutableState<ProtectedPasscodeAction?>,
    showPasscodeVerificationDialog: MutableState<Boolean>,
    showPasscodeSetupDialog: MutableState<Boolean>,
    preferencesHelper: PreferencesHelper,
) {
    // Waits for the platform prompt inside a coroutine, then sends a success into the same path a
    // verified passcode takes.
    scope.launch {
        when (
            biometricController.authenticate(
                BiometricPromptConfig(
                    title = biometricPromptTitle,
                    subtitle = biometricPromptSubtitle,
                    negativeButtonText = biometricPromptCancel,
                ),
            )
        ) {
            BiometricResult.Success -> {
                handleProtectedActionVerified(
                    pendingProtectedAction = pendingProtectedAction,
                    showPasscodeVerificationDialog = showPasscodeVerificationDialog,
                    scope = scope,
                    showPasscodeSetupDialog = showPasscodeSetupDialog,
                    preferencesHelper = preferencesHelper,
                )
            }

            // Cancel and failure do nothing, so the verification dialog and its pending action
            // remain and the user can retry or type the passcode.
            BiometricResult.Canceled -> Unit
            is BiometricResult.Failed -> Unit
        }
    }
}

/*
 * Shows the app-lock passcode dialog and handles both of its modes from one submit lambda. The
 * typed text, the first setup entry and a local error live in remembered state. Verification reads
 * the stored passcode from PreferencesHelper in a coroutine, while setup compares two entries
 * within composition. The dialog and the Confirm button call back to the caller, which owns the
 * visible flag and what happens after a passcode is set or verified.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.security.PasscodeSecurity
import com.garvatia.aino.kmp.ui.component.AinoDialog
import com.garvatia.aino.kmp.ui.component.MyButton
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.PreferencesHelper
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * The passcode dialog of the app lock. In setup mode the passcode is typed twice and handed to
 * onChoosePasscode; in verification mode it is checked against the stored passcode, and
 * onSubmitVerification runs once it matches (onVerificationFailed on each miss).
 */
@Composable
fun SecurityLockChooseScreen(
    visible: MutableState<Boolean>,
    verificationMode: Boolean,
    isLockScreen: Boolean,
    showAutoPromptBiometric: Boolean,
    onChoosePasscode: (String) -> Unit = {},
    allowCancel: Boolean = !isLockScreen,
    showBiometricOption: Boolean = false,
    onBiometricClick: () -> Unit = {},
    onSubmitVerification: () -> Unit = {},
    isVisible: Boolean = true,
    enabled: Boolean = true,
    errorText: String? = null,
    onVerificationFailed: () -> Unit = {},
    onLegacyPasscodeVerified: (String) -> Unit = {},
) {
    // Returning before any remember call means a hidden dialog keeps no state, so showing it again
    // starts with an empty field, no first entry and no error.
    if (!isVisible) return
    val preferencesHelper = koinInject<PreferencesHelper>()
    val scope = rememberCoroutineScope()
    val passcode = remember { mutableStateOf(TextFieldValue()) }
    // Null means setup is on its first round; a value means the next submit is the repeat.
    val firstEntry = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val mismatchText = stringResource(TextKey.passcode_and_repeated_passcode_do_not_match)
    val wrongText = stringResource(TextKey.password_is_incorrect)

    // Keyed on both flags, so the biometric prompt runs on first show and again whenever either
    // flag changes while both are true.
    LaunchedEffect(showAutoPromptBiometric, showBiometricOption) {
        if (showAutoPromptBiometric && showBiometricOption) onBiometricClick()
    }

    val submit: () -> Unit = submit@{
        val typed = passcode.value.text
        // Blank input and a disabled dialog both make Confirm and the keyboard Done action do
        // nothing.
        if (typed.isBlank() || !enabled) return@submit
        if (verificationMode) {
            scope.launch {
                // first() reads the stored value once per submit rather than keeping a collection
                // open.
                val stored = preferencesHelper.getString("passcode", "").first()
                if (PasscodeSecurity.verify(typed, stored)) {
                    // A stored value that PasscodeSecurity does not see as encoded still verifies,
                    // and the plain typed passcode is then handed back before onSubmitVerification
                    // runs.
                    if (!PasscodeSecurity.isEncoded(stored)) onLegacyPasscodeVerified(typed)
                    error.value = null
                    onSubmitVerification()
                } else {
                    error.value = wrongText
                    onVerificationFailed()
                }
                // Runs after both outcomes, so a wrong attempt leaves an empty field with the
                // error under it.
                passcode.value = TextFieldValue()
            }
        } else if (firstEntry.value == null) {
            // The first setup entry is kept and the field is cleared, which switches the label to
            // the repeat prompt.
            firstEntry.value = typed
            passcode.value = TextFieldValue()
        } else if (firstEntry.value == typed) {
            // On a match the field and firstEntry are left as they are, and the caller decides
            // what happens next.
            onChoosePasscode(typed)
        } else {
            error.value = mismatchText
            // A mismatch restarts setup from the first entry.
            firstEntry.value = null
            passcode.value = TextFieldValue()
        }
    }

    // Back press, outside taps and the Cancel button all close the dialog only when allowCancel is
    // true, and it defaults to false on the lock screen.
    AinoDialog(
        onDismissRequest = { if (allowCancel) visible.value = false },
        properties = DialogProperties(dismissOnBackPress = allowCancel, dismissOnClickOutside = allowCancel),
    ) {
        Column(
            modifier = Modifier
                .width(360.dp)
                .background(MaterialTheme.colorScheme.surface)
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(TextKey.security_lock),
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface,
            )
            OutlinedTextField(
                modifier = Modifier.fillMaxWidth(),
                value = passcode.value,
                onValueChange = { passcode.value = it; error.value = null },
                label = {
                    Text(
                        stringResource(
                            if (!verificationMode && firstEntry.value != null) TextKey.repeat_your_passcode
                            else TextKey.enter_your_passcode
                        )
                    )
                },
                singleLine = true,
                readOnly = !enabled,
                isError = (errorText ?: error.value) != null,
                supportingText = (errorText ?: error.value)?.let { { Text(it) } },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword, imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { submit() }),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                if (showBiometricOption) {
                    TextButton(onClick = onBiometricClick) { Text(stringResource(TextKey.biometric_authentication)) }
                }
                if (allowCancel) {
                    TextButton(onClick = { visible.value = false }) { Text(stringResource(TextKey.cancel)) }
                }
                // Confirm calls the same submit as the keyboard Done action.
                MyButton(text = stringResource(TextKey.confirm), isEnabled = enabled, onClick = submit)
            }
        }
    }
}

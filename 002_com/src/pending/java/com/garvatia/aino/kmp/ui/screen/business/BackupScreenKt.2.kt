package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Lock
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.MyButton
import com.garvatia.aino.kmp.ui.component.validatePassword
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Password prompt for restoring the named backup. The caller owns the field state and the loading
 * flag, and onRestoreClick fires only after the password passes validation.
 */
@Composable
fun RestoreBackupContent(
    backupName: String,
    passwordTextField: FieldStates,
    isRestoreButtonLoading: Boolean = false,
    onBackClick: () -> Unit,
    onRestoreClick: () -> Unit
) {
    // Both messages are resolved during composition and captured by the restore click handler,
    // which passes them to validatePassword.
    val enterYourPasswordString = stringResource(TextKey.enter_your_password)
    val passwordTooShortString = stringResource(TextKey.password_too_short)
    // Remembered so the toggle survives recomposition. It starts false and is flipped only by the
    // trailing icon.
    val isPasswordVisible = remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .padding(bottom = 20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            modifier = Modifier.fillMaxWidth(),
            text = stringResource(
                TextKey.restore_backup_password,
                "«$backupName»",
            ),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 15.sp,
            lineHeight = 26.sp
        )
        Spacer(modifier = Modifier.height(15.dp))
        CustomTextField(
            modifier = Modifier.width(400.dp),
            textFieldValue = passwordTextField.textField.value,
            onValueChange = {
                passwordTextField.textField.value = it
                passwordTextField.error.value = null
            },
            textHint = stringResource(TextKey.password),
            errorText = passwordTextField.error.value,
            leadingIcon = PhosphorIcons.Duotone.Lock,
            isPassword = isPasswordVisible.value,
            focusRequester = passwordTextField.focusRequester,
            keyboardType = KeyboardType.Password,
            maxLength = 72,
            singleLine = true,
            textDirection = TextDirection.Ltr,
            switchTrailingIconClick = {
                isPasswordVisible.value = !isPasswordVisible.value
            }
        )
        Spacer(modifier = Modifier.height(15.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            TextButton(
                modifier = Modifier
                    .pointerHoverIcon(PointerIcon.Hand)
                    .width(80.dp)
                    .height(45.dp),
                onClick = { onBackClick() },
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.Transparent,
                    disabledContainerColor = Color.Transparent
                ),
                contentPadding = PaddingValues(0.dp),
            ) { Text(text = stringResource(TextKey.back)) }
            Spacer(modifier = Modifier.width(10.dp))
            MyButton(
                text = stringResource(TextKey.restore_backup),
                colors = ButtonDefaults.buttonColors(
                    containerColor = LocalColorScheme.current.rosewoodContainer,
                    disabledContainerColor = LocalColorScheme.current.rosewoodContainer.copy(
                        0.8f
                    )
                ),
                isLoading = isRestoreButtonLoading,
                contentColor = LocalColorScheme.current.onRosewoodContainer,
            ) {
                // A failing check skips onRestoreClick, so the caller never sees an invalid
                // password.
                if (validatePassword(
                        passwordTextField, enterYourPasswordString, passwordTooShortString
                    )
                ) {
                    onRestoreClick()
                }
            }
        }
    }
}

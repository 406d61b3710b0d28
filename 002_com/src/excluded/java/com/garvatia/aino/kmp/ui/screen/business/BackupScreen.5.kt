/*
 * Draws a screen for restoring a backup: a top bar with a back button, a title, the backup name, a
 * numeric passcode field with a show/hide toggle, and a restore button at the bottom that can show
 * a loading state. The caller owns the passcode field state through FieldStates and gets back and
 * restore clicks as callbacks. The only local state is whether the passcode is shown. The whole
 * layout runs right-to-left, and a preview draws it with default values inside the app theme.
 */
package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Every parameter has a default, so the screen can be called with no arguments, as the preview
 * below does.
 */
@Composable
fun RestoreBackupContent(
    backupName: String = "",
    passwordTextField: FieldStates = rememberTextField(),
    isRestoreButtonLoading: Boolean = false,
    onBackClick: () -> Unit = {},
    onRestoreClick: () -> Unit = {},
) {
    // Starts as false, so the passcode is masked at first; plain remember keeps the flag across
    // recompositions but not once the composable leaves composition.
    val isPasswordVisible = remember { mutableStateOf(false) }
    // Both messages are resolved here so that the validation lambda further down only reads plain
    // strings.
    val enterYourPasswordString = stringResource(TextKey.enter_your_passcode)
    val passwordTooShortString =
        stringResource(TextKey.password_must_be_at_least_6_characters)
    // Forcing Rtl mirrors everything inside, so in the passcode row the lock icon sits at the
    // right edge and the eye toggle at the left.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {},
                    colors = appColors().topAppbarColors(),
                    navigationIcon = {
                        AINOIconButton(
                            onClick = onBackClick,
                            icon = AppIcons.ArrowBack,
                            colors = appColors().iconColors(),
                        )
                    },
                )
            },
            bottomBar = {
                Row(
                    Modifier
                        .padding(vertical = 16.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                ) {
                    // The button gets only the loading flag and the click callback; whether the
                    // passcode is valid is not passed to it here.
                    AINOButton(
                        size = ExtraLarge,
                        onClick = onRestoreClick,
                        loading = isRestoreButtonLoading,
                    ) {
                        Text(stringResource(TextKey.restore_data))
                    }
                }
            },
            contentWindowInsets = WindowInsets.surface,
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .fillMaxSize(),
        ) { paddingValues ->
            Column(
                Modifier
                    .padding(paddingValues)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = stringResource(TextKey.restore_backup_title),
                    style = AINOTypography().headlineLarge,
                    color = AINOColorScheme().onSurface,
                )
                // These two spacers together leave a 40dp gap between the title and the backup
                // name.
                Spacer(modifier = Modifier.height(16.dp))
                Spacer(modifier = Modifier.height(24.dp))
                Text(
                    text = backupName,
                    style = AINOTypography().titleMedium,
                    color = AINOColorScheme().primary,
                )
                Spacer(modifier = Modifier.height(32.dp))
                // Bottom alignment together with the 16dp bottom padding on both icon boxes sets
                // where the icons sit relative to the text field, and the 70dp side padding
                // narrows the whole row.
                Row(
                    verticalAlignment = Alignment.Bottom,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 70.dp),
                ) {
                    Box(modifier = Modifier.padding(bottom = 16.dp, end = 8.dp)) {
                        FeatherIcons.Lock(
                            modifier = Modifier.wrapContentSize(),
                            tint = AINOColorScheme().onSurface,
                        )
                    }
                    // weight(1f) gives the field all the width the two icon boxes leave over. The
                    // validation returns a pair of invalid flag and message: an empty string gives
                    // (true, enter-passcode text), "123" gives (true, too-short text), and
                    // "123456" gives (false, "").
                    AinoOutlinedTextField(
                        inputWrapper = passwordTextField,
                        modifier = Modifier.weight(1f),
                        placeholder = { Text(stringResource(TextKey.enter_your_passcode)) },
                        regexLimitation = Regex("^[0-9]+$"),
                        singleLine = true,
                        visualTransformation = if (isPasswordVisible.value)
                            VisualTransformation.None
                        else
                            PasswordVisualTransformation(),
                        validationFunc = {
                            val emptyMessage =
                                if (it.isEmpty()) enterYourPasswordString else passwordTooShortString
                            val notValid = it.length < 6
                            Pair(notValid, if (notValid) emptyMessage else "")
                        },
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.NumberPassword,
                        ),
                    )
                    Box(modifier = Modifier.padding(bottom = 16.dp, start = 8.dp)) {
                        // Flipping the flag recomposes the row, which switches both the field's
                        // visual transformation and the icon drawn below.
                        IconButton(onClick = { isPasswordVisible.value = !isPasswordVisible.value }) {
                            if (isPasswordVisible.value) {
                                // EyeOff is drawn while the passcode is shown unmasked, and Eye
                                // while it is masked.
                                FeatherIcons.EyeOff(
                                    modifier = Modifier.wrapContentSize(),
                                    tint = AINOColorScheme().onBackground,
                                )
                            } else {
                                FeatherIcons.Eye(
                                    modifier = Modifier.wrapContentSize(),
                                    tint = AINOColorScheme().onBackground,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

@Preview
@Composable
private fun Preview() {
    // AinoTheme is wrapped around the screen so that the color and typography calls inside have a
    // theme to read from in the preview.
    AinoTheme {
        RestoreBackupContent()
    }
}

package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularWavyProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Image
import com.garvatia.aino.data.model.Language
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.model.ScreenOrientation
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesHandlerState
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.rememberStroke
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.getBusinessLogo

/**
 * Header of the add-business screen: the logo preview with a choose button, an optional image menu
 * and a loading spinner.
 */
@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
private fun ColumnScope.addBusinessContentColumnContent(
    currentStep: MutableState<Int>,
    unsavedChangesHandler: UnsavedChangesHandlerState,
    imageBitmap: ImageBitmap?,
    isChooseImageLoading: Boolean,
    onShowFilePicker: () -> Unit,
    imageMenuItems: List<SimpleListItem>,
    isChooseMenuExpanded: MutableState<Boolean>,
) {
    Box(modifier = Modifier.fillMaxSize()) {
        // Back is routed through handleBackNavigation with the current step and the
        // unsaved-changes handler instead of leaving the screen directly.
        AppBar(
            title = stringResource(TextKey.set_up_new_business),
            onBackPressed = {
                handleBackNavigation(unsavedChangesHandler, currentStep)
            }
        )
        Column(
            modifier = Modifier.fillMaxWidth().align(Alignment.Center),
        ) {
            // Only portrait gets the 40dp top gap; landscape stays compact vertically.
            if (LocalWindowSize.current.screenOrientation == ScreenOrientation.PORTRAIT) {
                Spacer(Modifier.height(40.dp))
            }
            Box(
                modifier = Modifier.align(Alignment.CenterHorizontally)
            ) {
                // Both branches use the same 120dp circle with a 4dp border, so swapping the
                // chosen image and the default logo does not shift the layout.
                if (imageBitmap != null) {
                    Image(
                        bitmap = imageBitmap,
                        contentDescription = null,
                        modifier = Modifier.size(120.dp).clip(CircleShape).border(
                            4.dp,
                            MaterialTheme.colorScheme.primary,
                            CircleShape
                        )
                    )
                } else {
                    Image(
                        painter = getBusinessLogo(),
                        contentDescription = null,
                        modifier = Modifier.size(120.dp).clip(CircleShape).border(
                            4.dp,
                            MaterialTheme.colorScheme.primary,
                            CircleShape
                        )
                    )
                }
                // The 30dp button sits over the bottom-start corner of the 120dp logo.
                Box(
                    modifier = Modifier.align(Alignment.BottomStart)
                ) {
                    Button(
                        onClick = {
                            // With a logo already chosen, offer the menu instead of the picker
                            if (imageBitmap != null) {
                                isChooseMenuExpanded.value = true
                            } else {
                                onShowFilePicker()
                            }
                        },
                        modifier = Modifier.size(30.dp).clip(
                            CircleShape
                        ).pointerHoverIcon(PointerIcon.Hand),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.primary,
                            disabledContainerColor = MaterialTheme.colorScheme.primary
                        ),
                        contentPadding = PaddingValues(0.dp)
                    ) {
                        Icon(
                            imageVector = PhosphorIcons.Regular.Image,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp)
                        )
                    }
                    // The menu shares the button's Box so it opens at the button; dismissing
                    // resets the flag.
                    MyPopupMenu(
                        menuList = imageMenuItems,
                        isVisible = isChooseMenuExpanded.value,
                        onDismiss = { isChooseMenuExpanded.value = false }
                    )
                }
                // The spinner is drawn last, so it appears centered on top of the logo while an
                // image is loading.
                if (isChooseImageLoading) {
                    CircularWavyProgressIndicator(
                        modifier = Modifier.size(30.dp).align(Alignment.Center),
                        stroke = rememberStroke(3.dp),
                        trackStroke = rememberStroke(3.dp)
                    )
                }
            }
        }
    }
}

private fun onBusinessNameCleared(businessNameTextField: FieldStates, value: TextFieldValue) {
    // copy keeps the rest of the incoming value and empties only the text.
    businessNameTextField.textField.value = value.copy(text = "")
    // Clearing also removes any shown validation error.
    businessNameTextField.error.value = ""
}

private fun onBusinessNameChanged(businessNameTextField: FieldStates, value: TextFieldValue) {
    businessNameTextField.textField.value = value
    // Any edit clears the error message so a stale validation error is not shown against the new
    // text.
    businessNameTextField.error.value = ""
}

// Items whose key is not a Language name are ignored
private fun ColumnScope.onLanguageItemSelected(onLanguageSelected: (Language) -> Unit, item: Any?) {
    (item as? SimpleListItem)?.key?.let {
        // Language.valueOf throws on a key that is not an exact, case-sensitive enum constant
        // name. runCatching turns that into null so the selection is dropped. A non-SimpleListItem
        // item or a null key is dropped the same way.
        runCatching { Language.valueOf(it) }.getOrNull()?.let { language ->
            onLanguageSelected(language)
        }
    }
}

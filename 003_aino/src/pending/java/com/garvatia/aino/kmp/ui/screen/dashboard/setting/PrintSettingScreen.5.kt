package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Signature
import com.adamglin.phosphoricons.duotone.Stamp
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import com.garvatia.aino.kmp.ui.utils.stringResource

// Text field for a signature entry, followed by buttons that open the menus for its
// signature image and its stamp image.
@Composable
private fun SignatureFieldRow(
    fieldState: SignatureFieldState,
    onSignatureClick: () -> Unit,
    onSignatureDraw: () -> Unit,
    onSignatureRemove: () -> Unit,
    onSignatureView: (PreferenceImageState) -> Unit,
    onStampClick: () -> Unit,
    onStampRemove: () -> Unit,
    onStampView: (PreferenceImageState) -> Unit
) {
    val selectPhotoTitle = stringResource(TextKey.select_photo)
    val deletePhotoTitle = stringResource(TextKey.delete_photo)
    val viewPhotoTitle = stringResource(TextKey.view_photo)
    val drawSignatureTitle = stringResource(TextKey.draw_signature)

    // Each button has its own expanded flag, so opening one menu leaves the other closed.
    val expandedSignatureMenu = remember { mutableStateOf(false) }
    val expandedStampMenu = remember { mutableStateOf(false) }

    // These colors are read during composition and serve as remember keys, so a theme change
    // rebuilds both menus.
    val textColor = MaterialTheme.colorScheme.onSurface
    val removeColor = MaterialTheme.colorScheme.error

    val hasSignature = fieldState.signatureImage.hasImage()
    // Rebuilt only when a title, a color or the presence of a signature image changes, so the menu
    // items follow the current image state. Each callback closes the menu before calling its
    // handler, so the menu does not stay open behind the picker, drawing screen or viewer.
    val signatureMenuItems = remember(
        selectPhotoTitle, deletePhotoTitle, viewPhotoTitle, drawSignatureTitle, textColor, removeColor, hasSignature
    ) {
        buildSignatureMenuItems(
            selectPhotoTitle = selectPhotoTitle,
            deletePhotoTitle = deletePhotoTitle,
            viewPhotoTitle = viewPhotoTitle,
            drawSignatureTitle = drawSignatureTitle,
            onSelectPhoto = {
                expandedSignatureMenu.value = false
                onSignatureClick()
            },
            onDrawSignature = {
                expandedSignatureMenu.value = false
                onSignatureDraw()
            },
            onDeletePhoto = {
                expandedSignatureMenu.value = false
                onSignatureRemove()
            },
            onViewPhoto = {
                expandedSignatureMenu.value = false
                onSignatureView(fieldState.signatureImage)
            },
            hasImage = fieldState.signatureImage.hasImage(),
            enableDrawing = fieldState.signatureImage.hasImage(),
            showDrawingAction = true,
            textColor = textColor,
            removeColor = removeColor
        )
    }

    val hasStamp = fieldState.stampImage.hasImage()
    // drawSignatureTitle is not a key here because the stamp menu passes no draw handler and hides
    // the drawing action.
    val stampMenuItems = remember(selectPhotoTitle, deletePhotoTitle, viewPhotoTitle, textColor, removeColor, hasStamp) {
        buildSignatureMenuItems(
            selectPhotoTitle = selectPhotoTitle,
            deletePhotoTitle = deletePhotoTitle,
            viewPhotoTitle = viewPhotoTitle,
            drawSignatureTitle = drawSignatureTitle,
            onSelectPhoto = {
                expandedStampMenu.value = false
                onStampClick()
            },
            onDrawSignature = null,
            onDeletePhoto = {
                expandedStampMenu.value = false
                onStampRemove()
            },
            onViewPhoto = {
                expandedStampMenu.value = false
                onStampView(fieldState.stampImage)
            },
            hasImage = fieldState.stampImage.hasImage(),
            enableDrawing = fieldState.stampImage.hasImage(),
            showDrawingAction = false,
            textColor = textColor,
            removeColor = removeColor
        )
    }

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text field whatever width the two image buttons leave.
        CustomTextField(
            modifier = Modifier.weight(1f),
            label = stringResource(fieldState.labelRes),
            textFieldValue = fieldState.textField.textField.value,
            leadingIcon = PhosphorIcons.Duotone.Signature,
            error = fieldState.textField.error.value,
            imeAction = ImeAction.Next,
            onValueChange = { newValue ->
                fieldState.textField.textField.value = newValue
            },
            onTextChanged = { newValue ->
                fieldState.textField.error.value = null
            }
        )

        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(contentAlignment = Alignment.TopStart) {
                val signatureSelected = fieldState.signatureImage.hasImage()

                // Unlike the stamp button, this button always opens the menu, because the
                // signature menu also offers drawing when no image is set.
                SignatureActionButton(
                    icon = PhosphorIcons.Duotone.Signature,
                    contentDescription = stringResource(TextKey.select_signature_image),
                    selected = signatureSelected,
                    containerColor = MaterialTheme.colorScheme.primaryContainer,
                    contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
                    onClick = { expandedSignatureMenu.value = true }
                )

                // The menu sits in the same Box as its button, so it opens at the button's
                // top-start corner.
                MyPopupMenu(
                    items = signatureMenuItems,
                    expanded = expandedSignatureMenu.value,
                    onDismissRequest = { expandedSignatureMenu.value = false }
                )
            }

            Box(contentAlignment = Alignment.TopStart) {
                val stampSelected = fieldState.stampImage.hasImage()

                SignatureActionButton(
                    icon = PhosphorIcons.Duotone.Stamp,
                    contentDescription = stringResource(TextKey.select_stamp_image),
                    selected = stampSelected,
                    containerColor = LocalColorScheme.current.oliveGreenContainer,
                    contentColor = LocalColorScheme.current.onOliveGreenContainer,
                    onClick = {
                        // Without a stamp image the picker opens directly instead of the menu
                        if (fieldState.stampImage.hasImage()) {
                            expandedStampMenu.value = true
                        } else {
                            onStampClick()
                        }
                    }
                )

                MyPopupMenu(
                    items = stampMenuItems,
                    expanded = expandedStampMenu.value,
                    onDismissRequest = { expandedStampMenu.value = false }
                )
            }
        }
    }
}

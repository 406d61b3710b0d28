package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Eye
import com.adamglin.phosphoricons.regular.Image
import com.adamglin.phosphoricons.regular.Signature
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.data.model.PreferenceKey
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.utils.cropkit.CropScale
import com.garvatia.aino.utils.toPrefString
import java.util.LinkedHashMap

@Composable
private fun SignatureActionButton(
    icon: ImageVector,
    contentDescription: String,
    selected: Boolean,
    containerColor: Color,
    contentColor: Color,
    onClick: () -> Unit,
    size: Dp = 44.dp,
    iconSize: Dp = 22.dp
) {
    IconButton(
        onClick = onClick,
        modifier = Modifier
            .size(size)
            .pointerHoverIcon(PointerIcon.Hand),
        colors = IconButtonDefaults.iconButtonColors(
            containerColor = containerColor,
            contentColor = contentColor
        ),
        shape = CircleShape
    ) {
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            modifier = Modifier.size(iconSize),
            tint = contentColor
        )
    }
}

/**
 * All three are reset together so hasImage() returns false afterwards.
 */
private fun PreferenceImageState.clear() {
    value.value = ""
    pendingBytes.value = null
    pendingFormat.value = null
}

/**
 * A blank stored value counts as no image unless bytes are still pending.
 */
private fun PreferenceImageState.hasImage(): Boolean {
    return value.value.isNotBlank() || pendingBytes.value != null
}

/**
 * Always free-form, whatever the image state.
 */
private fun PreferenceImageState.cropScale(): CropScale {
    return CropScale.Free
}

/**
 * Items come in a fixed order: view, draw, choose, remove. Ids stay 1 to 4 even when some items
 * are left out.
 */
private fun buildSignatureMenuItems(
    choosePhotoLabel: String,
    removePhotoLabel: String,
    viewPhotoLabel: String,
    drawSignatureLabel: String,
    onChoose: () -> Unit,
    onDraw: (() -> Unit)?,
    onRemove: () -> Unit,
    onView: () -> Unit,
    showView: Boolean,
    showRemove: Boolean,
    showDraw: Boolean,
    onSurfaceColor: Color,
    errorColor: Color
): List<PopUpMenuItem> = buildList {
    if (showView) {
        add(
            PopUpMenuItem(
                id = 1,
                idKey = PopUpItem.VIEW_PHOTO,
                title = viewPhotoLabel,
                icon = PhosphorIcons.Regular.Eye,
                colorTitle = onSurfaceColor,
                colorIcon = onSurfaceColor,
                onClick = onView
            )
        )
    }
    // Draw needs both the flag and a handler; a null handler hides it even when showDraw is true.
    if (showDraw && onDraw != null) {
        add(
            PopUpMenuItem(
                id = 2,
                idKey = PopUpItem.DRAW_SIGNATURE,
                title = drawSignatureLabel,
                icon = PhosphorIcons.Regular.Signature,
                colorTitle = onSurfaceColor,
                colorIcon = onSurfaceColor,
                onClick = onDraw
            )
        )
    }
    // Choose is always shown, so the menu is never empty.
    add(
        PopUpMenuItem(
            id = 3,
            idKey = PopUpItem.CHOOSE_PHOTO,
            title = choosePhotoLabel,
            icon = PhosphorIcons.Regular.Image,
            colorTitle = onSurfaceColor,
            colorIcon = onSurfaceColor,
            onClick = onChoose
        )
    )
    // Remove is styled with the error color to mark it as destructive.
    if (showRemove) {
        add(
            PopUpMenuItem(
                id = 4,
                idKey = PopUpItem.REMOVE_PHOTO,
                title = removePhotoLabel,
                icon = PhosphorIcons.Regular.Trash,
                colorTitle = errorColor,
                colorIcon = errorColor,
                onClick = onRemove
            )
        )
    }
}

/**
 * Keys are written in insertion order, and a key repeated across fields keeps only the last value
 * written. Image entries take the stored string only; pending bytes are not included.
 */
private fun PrintSectionState.collectValues(): Map<PreferenceKey, String> {
    val map = LinkedHashMap<PreferenceKey, String>()
    map[config.titleKey] = titleField.textField.value.text.trim()
    map[config.subtitleKey] = subtitleField.textField.value.text.trim()
    map[config.signatureToggleKey] = showSignature.value.toPrefString()
    // Each signature field adds three entries: its trimmed text, its signature image and its stamp
    // image.
    signatureFields.forEach { field ->
        map[field.textKey] = field.textField.textField.value.text.trim()
        map[field.signatureImage.key] = field.signatureImage.value.value
        map[field.stampImage.key] = field.stampImage.value.value
    }
    return map
}

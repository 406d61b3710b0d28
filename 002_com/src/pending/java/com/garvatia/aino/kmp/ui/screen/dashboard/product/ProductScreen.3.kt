package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.MagnifyingGlass
import com.garvatia.aino.data.model.ProductItemResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.utils.AppConfig

private val PRODUCT_ITEM_MENU_BUTTON_SIZE = 40.dp

@Composable
private fun ProductImagePreviewButton(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    Box(
        modifier = modifier
            .size(40.dp)
            .clip(CircleShape)
            .background(Color.Black.copy(alpha = 0.45f))
            .clickable(onClick = onClick)
            .pointerHoverIcon(PointerIcon.Hand),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = PhosphorIcons.Regular.MagnifyingGlass,
            contentDescription = stringResource(TextKey.crop_zoom),
            modifier = Modifier.size(22.dp),
            tint = Color.White,
        )
    }
}

private fun productImageUrl(item: ProductItemResponse): String {
    // The path is appended straight after API_URL, so API_URL must end with a slash.
    return "${AppConfig.API_URL}user/business/financial_year/product/product_image?product_id=${item.id}&image=${item.imageName}"
}

@Composable
private fun ProductItemMoreMenu(
    modifier: Modifier = Modifier,
    visible: Boolean,
    showMenu: MutableState<Boolean>,
    menuItems: List<PopUpMenuItem>,
) {
    // The fixed-size Box keeps its space even when the button is hidden, so the row layout does
    // not shift.
    Box(
        modifier = modifier.size(PRODUCT_ITEM_MENU_BUTTON_SIZE),
        contentAlignment = Alignment.Center,
    ) {
        if (visible) {
            // Dropping the Material minimum touch size (48dp) keeps the IconButton at the 40dp set
            // below instead of being padded out.
            CompositionLocalProvider(
                LocalMinimumInteractiveComponentSize provides Dp.Unspecified,
            ) {
                IconButton(
                    onClick = { showMenu.value = true },
                    modifier = Modifier.size(PRODUCT_ITEM_MENU_BUTTON_SIZE),
                ) {
                    Icon(
                        imageVector = Icons.Default.MoreVert,
                        contentDescription = stringResource(TextKey.more),
                    )
                }
            }
        }
        // Requiring visible means hiding the button also hides the menu. showMenu is not cleared
        // here, so the menu reopens if visible turns true while it is still set.
        val expanded = visible && showMenu.value
        // Keyed on showMenu so the same dismiss lambda is reused across recompositions and rebuilt
        // only for a different state object.
        val onDismiss = remember(showMenu) { { showMenu.value = false } }
        MyPopupMenu(
            psItems = menuItems,
            expanded = expanded,
            onDismiss = onDismiss,
        )
    }
}

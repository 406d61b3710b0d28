/*
 * Renders one square cell of a lazy grid of product images. The cell shows a local bitmap, a
 * remote image or an add placeholder, and has a popup menu for that image. The class is built once
 * with the image list, labels, colours and callbacks, and the grid calls invoke for each index. A
 * single MutableState, imageMenuKey, shared with the caller, records whose menu is open. Clicking
 * a cell stores that image's key, and every menu action or dismissal stores null. Viewing writes
 * selectedImageForPreview, so whoever reads that state decides how a preview appears.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil3.PlatformContext
import coil3.compose.AsyncImage
import coil3.network.NetworkHeaders
import coil3.network.httpHeaders
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.duotone.PlusCircle
import com.adamglin.phosphoricons.regular.Eye
import com.adamglin.phosphoricons.regular.Star
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.model.ProductImageUiState

/**
 * Both MutableState fields are owned by the caller and written from here, so the menu and preview
 * state survive beyond any single cell's composition.
 */
class ProductImageItemContent(
    private val items: List<ProductImageUiState>,
    private val imageMenuKey: MutableState<Any?>,
    private val setMainImageLabel: String,
    private val viewImageLabel: String,
    private val deleteImageLabel: String,
    private val onSurfaceColor: Color,
    private val onSetMain: (ProductImageUiState) -> Unit,
    private val selectedImageForPreview: MutableState<ProductImageUiState?>,
    private val errorColor: Color,
    private val onDelete: (ProductImageUiState) -> Unit,
    private val context: PlatformContext,
    private val imageRequestHeaders: NetworkHeaders,
    private val onSurfaceVariantColor: Color,
    private val mainImageLabel: String,
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        val it = items[index]
        val imageKey = it.key
        // A cell's menu is expanded only while the stored key equals this image's key. For
        // example, after a click on the image keyed "b", only cells keyed "b" show their menu, and
        // a stored null closes them all.
        val expanded = imageMenuKey.value == imageKey
        // Each menu item is rebuilt only when its label, colour or item changes. Every action clears imageMenuKey
        // afterwards so the menu closes once the action runs.
        val setMainPopUpItem =
            remember(setMainImageLabel, it, onSurfaceColor) {
                PopUpMenuItem(
                    order = 1,
                    id = PopUpItem.SET_MAIN_PHOTO,
                    label = setMainImageLabel,
                    icon = PhosphorIcons.Regular.Star,
                    iconColor = onSurfaceColor,
                    color = onSurfaceColor,
                    action = {
                        onSetMain(it)
                        imageMenuKey.value = null
                    },
                )
            }
        val viewPopUpItem =
            remember(viewImageLabel, it, onSurfaceColor) {
                PopUpMenuItem(
                    order = 2,
                    id = PopUpItem.VIEW_PHOTO,
                    label = viewImageLabel,
                    icon = PhosphorIcons.Regular.Eye,
                    iconColor = onSurfaceColor,
                    color = onSurfaceColor,
                    action = {
                        selectedImageForPreview.value = it
                        imageMenuKey.value = null
                    },
                )
            }
        val deletePopUpItem =
            remember(deleteImageLabel, it, errorColor) {
                PopUpMenuItem(
                    order = 3,
                    id = PopUpItem.REMOVE_PHOTO,
                    label = deleteImageLabel,
                    icon = PhosphorIcons.Regular.Trash,
                    iconColor = errorColor,
                    color = errorColor,
                    action = {
                        onDelete(it)
                        imageMenuKey.value = null
                    },
                )
            }
        // The main image has no set-main entry because it already is main. For isMain true the
        // menu is view then delete, and otherwise it is set main, view, delete.
        val menuItems =
            if (it.isMain) {
                listOf(viewPopUpItem, deletePopUpItem)
            } else {
                listOf(
                    setMainPopUpItem,
                    viewPopUpItem,
                    deletePopUpItem,
                )
            }
        // aspectRatio(1f) makes the cell as tall as the grid column is wide, and the 16dp clip
        // also trims the cropped image drawn inside.
        Box(
            modifier =
                Modifier
                    .aspectRatio(1f)
                    .clip(RoundedCornerShape(16.dp))
                    .background(MaterialTheme.colorScheme.surfaceContainerLowest),
            contentAlignment = Alignment.TopStart,
        ) {
            // A non-null bitmap wins even when remoteUrl is also set. The remote URL is tried only
            // when it is neither null nor blank, and anything else falls through to the plus-icon
            // placeholder.
            when {
                it.bitmap != null -> {
                    Image(
                        bitmap = it.bitmap!!,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                }

                !it.remoteUrl.isNullOrBlank() -> {
                    // The request carries the caller-supplied HTTP headers with each download and
                    // crossfades the image in once it loads. ContentScale.Crop fills the square
                    // and may cut off the edges of non-square photos.
                    AsyncImage(
                        model =
                            ImageRequest
                                .Builder(context)
                                .data(it.remoteUrl)
                                .httpHeaders(imageRequestHeaders)
                                .crossfade(true)
                                .build(),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                }

                else -> {
                    // The placeholder stays clickable through the overlay below, so an image
                    // without a bitmap or URL still opens its menu.
                    Box(
                        modifier =
                            Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            imageVector = PhosphorIcons.Duotone.PlusCircle,
                            contentDescription = null,
                            modifier = Modifier.size(32.dp),
                            tint = onSurfaceVariantColor,
                        )
                    }
                }
            }
            // The interaction source is remembered so it stays the same object across
            // recompositions. Passing it with a null indication means no ripple or highlight is
            // drawn on press.
            val imageInteractionSource = remember { MutableInteractionSource() }
            // The click lambda is keyed on the state holder and the item, so it is rebuilt only
            // when this cell shows a different image. It opens the menu by writing this image's
            // key into the shared state.
            val onImageClick =
                remember(
                    imageMenuKey,
                    it,
                ) {
                    { imageMenuKey.value = it.key }
                }
            // Transparent overlay that opens this image's menu on click
            Box(
                modifier =
                    Modifier
                        .matchParentSize()
                        .clip(RoundedCornerShape(16.dp))
                        .background(Color.Transparent)
                        .clickable(
                            interactionSource = imageInteractionSource,
                            indication = null,
                            onClick = onImageClick,
                        ).pointerHoverIcon(PointerIcon.Hand),
            )
            // The main-image banner is drawn after the overlay and aligned to the bottom. Its
            // shape rounds only the bottom corners at 16dp to match the cell's clip.
            if (it.isMain) {
                Box(
                    modifier =
                        Modifier
                            .align(Alignment.BottomCenter)
                            .fillMaxWidth()
                            .background(
                                MaterialTheme.colorScheme.primary.copy(alpha = 0.85f),
                                RoundedCornerShape(
                                    bottomStart = 16.dp,
                                    bottomEnd = 16.dp,
                                ),
                            ).padding(horizontal = 12.dp, vertical = 6.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // The label uses onPrimary so it contrasts with the 85%-opaque primary
                    // background behind it.
                    Text(
                        text = mainImageLabel,
                        color = MaterialTheme.colorScheme.onPrimary,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }
            // Dismissing clears the shared key without running any menu action, which closes the
            // menu for every cell.
            val onDismiss = remember(imageMenuKey) { { imageMenuKey.value = null } }
            // The menu gets the list already chosen by isMain, and the expanded flag derived from
            // the shared key decides whether it is shown.
            MyPopupMenu(
                menuItems = menuItems,
                expanded = expanded,
                onDismiss = onDismiss,
            )
        }
    }
}

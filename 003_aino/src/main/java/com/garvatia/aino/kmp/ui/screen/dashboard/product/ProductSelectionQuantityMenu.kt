/*
 * Shows a focusable popup for editing a product quantity, placed inside the part of the window
 * that the given insets leave free. ProductSelectionQuantityMenu works out those visible bounds
 * and a height cap, passes the bounds and margin to ProductQuantityPopupPositionProvider, and
 * hosts the content in a scrollable Surface. The content fills a text field from the current
 * quantity, focuses it on entry, and reads the text back as a Decimal only when the check button
 * is pressed, turning negatives into zero. A submit through the popup calls the caller's onSubmit
 * and then onDismiss, so the caller gets the value before it is told to close the menu.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.bold.check
import com.adamglin.phosphoricons.duotone.hash
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.utils.formatDecimal
import com.garvatia.aino.utils.textToDecimal
import io.github.kormium.decimal.Decimal

@Composable
internal fun ProductSelectionQuantityMenu(
    expanded: Boolean,
    quantity: Decimal,
    unitName: String,
    platform: Platform,
    onDismiss: () -> Unit,
    onSubmit: (Decimal) -> Unit,
    windowInsets: WindowInsets = WindowInsets.safeDrawing,
) {
    // Returning early takes the Popup and its content out of composition, so the remembered field
    // state is dropped and each reopening starts again from quantity.
    if (!expanded) return

    val density = LocalDensity.current
    val windowSize = LocalWindowInfo.current.containerSize
    // Window area left free by the insets
    val visibleBounds = with(density) {
        // Insets are read with a fixed Ltr direction, so left and right are physical edges.
        // Example: a 1080x2400 window with top 100 and bottom 150 gives IntRect(0, 100, 1080,
        // 2250).
        val left = windowInsets.getLeft(this, LayoutDirection.Ltr)
        val top = windowInsets.getTop(this)
        val right = windowSize.width - windowInsets.getRight(this, LayoutDirection.Ltr)
        val bottom = windowSize.height - windowInsets.getBottom(this)
        IntRect(left, top, right, bottom)
    }
    // The margin is in pixels, so it scales with density: at density 2.625, 8dp becomes 21 px.
    val verticalMargin = with(density) { 8.dp.roundToPx() }
    // Keyed on bounds and margin, so the provider is rebuilt only when the window, insets or
    // density change.
    val productQuantityPopupPositionProvider = remember(visibleBounds, verticalMargin) {
        ProductQuantityPopupPositionProvider(
            visibleBounds = visibleBounds,
            margin = verticalMargin,
        )
    }
    // Leaves one margin above and one below. With the bounds above, 2150 - 2*21 = 2108 px, about
    // 803dp at density 2.625. The floor at zero stops a very small window from giving heightIn a
    // negative limit.
    val maxHeight = with(density) {
        (visibleBounds.height - verticalMargin * 2).coerceAtLeast(0).toDp()
    }

    // focusable = true lets the popup's text field take keyboard focus, and it routes back presses
    // and outside clicks to onDismiss.
    Popup(
        popupPositionProvider = productQuantityPopupPositionProvider,
        onDismissRequest = onDismiss,
        properties = PopupProperties(focusable = true),
    ) {
        Surface(
            modifier = Modifier.testTag("product-selection-quantity-popup"),
            shape = RoundedCornerShape(15.dp),
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = MenuDefaults.TonalElevation,
            shadowElevation = MenuDefaults.ShadowElevation,
        ) {
            // Width stays between 280dp and 340dp, and IntrinsicSize.Max sizes it to the widest
            // child inside that range. heightIn comes before verticalScroll so the scroll gets a
            // bounded height and can scroll on short windows.
            Column(
                modifier = Modifier
                    .widthIn(min = 280.dp, max = 340.dp)
                    .heightIn(max = maxHeight)
                    .padding(vertical = 8.dp)
                    .width(IntrinsicSize.Max)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
            ) {
                // Wrapping onSubmit makes every submit also close the popup after the value is
                // delivered.
                ProductSelectionQuantityMenuContent(
                    quantity = quantity,
                    unitName = unitName,
                    platform = platform,
                    onDismiss = onDismiss,
                    onSubmit = { value ->
                        onSubmit(value)
                        onDismiss()
                    },
                )
            }
        }
    }
}

@Composable
private fun ProductSelectionQuantityMenuContent(
    quantity: Decimal,
    unitName: String,
    platform: Platform,
    onDismiss: () -> Unit,
    onSubmit: (Decimal) -> Unit,
) {
    // A negative quantity starts the field at zero rather than showing a minus sign.
    val initialQuantityText = formatDecimal(quantity.coerceAtLeast(Decimal.ZERO), false)
    // The selection is set to the text length, so the caret sits after the last character. For
    // "12.5" that is TextRange(4), and typing appends.
    val quantityField = rememberTextField(
        initialValue = TextFieldValue(
            text = initialQuantityText,
            selection = TextRange(initialQuantityText.length),
        ),
    )

    // Keyed on Unit, so it runs once each time the content enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        quantityField.focusRequester.requestFocus()
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("product-selection-quantity-menu")
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The back button dismisses without submitting. The check button in moreButtons is the
        // only submit path here.
        AppBar(
            modifier = Modifier.testTag("product-selection-quantity-menu-header"),
            title = stringResource(TextKey.quantity),
            showBackButton = true,
            onBackClick = onDismiss,
            showMoreButton = true, moreButtons = {
                AppBarButton(
                    modifier = Modifier.testTag("product-selection-quantity-submit"),
                    icon = PhosphorIcons.Bold.check,
                    iconSize = 18.dp,
                    contentDescription = stringResource(TextKey.submit),
                    onClick = {
                        onSubmit(
                            quantityField.textField.value.text.textToDecimal()
                                .coerceAtLeast(Decimal.ZERO)
                        )
                    },
                )
            },
        )
        // The unit symbol stands after the field, as CustomTextField takes no suffix.
        val suffix: (@Composable () -> Unit)? = unitName.takeIf { it.isNotBlank() }?.let { symbol ->
                {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Spacer(modifier = Modifier.width(4.dp))
                        Text(
                            text = symbol,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 13.sp,
                            fontFamily = MaterialTheme.typography.bodyLarge.fontFamily,
                        )
                    }
                }
            }
        // The field takes weight 1f, so the unit label keeps its natural width and the field fills
        // the rest of the row. A blank or whitespace-only unitName leaves suffix null, and then
        // the field takes the whole row.
        Row(verticalAlignment = Alignment.CenterVertically) {
        CustomTextField(
            modifier = Modifier.weight(1f).testTag("product-selection-quantity-input"),
            leadingIcon = PhosphorIcons.Duotone.hash,
            focusRequester = quantityField.focusRequester,
            keyboardType = KeyboardType.Decimal,
            imeAction = ImeAction.Next,
            value = quantityField.textField.value,
            label = stringResource(TextKey.quantity),
            maxLength = 19,
            singleLine = true,
            readOnly = false,
            onClearClick = {
                quantityField.textField.value = quantityField.textField.value.copy(text = "")
            },
            onValueChange = {
                quantityField.textField.value = it
            }
        )
        // Nothing is drawn after the field when suffix is null.
        suffix?.invoke()
        }
    }
}

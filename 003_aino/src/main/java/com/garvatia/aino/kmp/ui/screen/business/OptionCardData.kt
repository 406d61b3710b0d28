/*
 * Bundles what one add-on option card shows: its id, text keys, current and original price, icons,
 * colors and selection state, plus remaining days, button enablement and ownership.
 */
package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.garvatia.aino.i18n.TextKey

/**
 * Only remainingDays, buttonEnabled and isOwned have defaults (null, true, false), so every other
 * field must be given; priceSuffix and remainingDays accept null.
 */
private data class OptionCardData(
    val id: AddOnId,
    val titleRes: TextKey,
    val subtitleRes: TextKey,
    val price: Long,
    val originalPrice: Long,
    val priceSuffix: String?,
    val icon: ImageVector,
    val platformIcons: List<ImageVector>,
    val backgroundColor: Color,
    val tint: Color,
    val selected: Boolean,
    val remainingDays: Int? = null,
    val buttonEnabled: Boolean = true,
    val isOwned: Boolean = false,
)

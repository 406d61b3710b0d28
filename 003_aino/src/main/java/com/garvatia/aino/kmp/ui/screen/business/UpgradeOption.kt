/*
 * Pairs a business subscription platform with its final and original prices, remaining and total
 * days, and whether it is owned. It also carries the same text, icon and color fields as
 * UpgradeDescriptor.
 */
package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.garvatia.aino.data.model.BusinessSubscriptionPlatform
import com.garvatia.aino.i18n.TextKey

data class UpgradeOption(
    val platform: BusinessSubscriptionPlatform,
    val titleRes: TextKey,
    val subtitleRes: TextKey,
    val finalPrice: Long,
    val originalPrice: Long,
    val remainDay: Int,
    val totalDay: Int,
    val icon: ImageVector,
    val backgroundColor: Color,
    val tint: Color,
    val isOwned: Boolean
)

/*
 * Holds composable lambdas for the operation contact screen as fields of one object, each created
 * once and reused. Two lambdas are small icon contents: a close X tinted with the error color, and
 * a user icon followed by a select-from-contacts label laid out in a RowScope. The third is
 * preview content that builds two sample price lists and passes them to OperationContactContent.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.bold.X
import com.adamglin.phosphoricons.regular.User
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Composable lambdas of the operation contact screen kept as singletons: the
 * select-from-contacts button content, a close icon and the preview content.
 */
internal object ComposableSingletonsOperationContactScreenKt {
    /**
     * The icon is sized at 20dp and has a null contentDescription, so accessibility services do
     * not announce it on its own.
     */
    internal val lambdaMinus1632373124: @Composable () -> Unit = {
        // Close icon tinted with the theme error color.
        Icon(
            imageVector = PhosphorIcons.Bold.X,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.error,
        )
    }

    /**
     * The 8dp end padding is applied before size, so it sits outside the 18dp icon. The item takes
     * 26dp of width and keeps a gap before the label text.
     */
    internal val lambdaMinus1178169434: @Composable RowScope.() -> Unit = {
        // Icon and label of the select-from-contacts text button.
        Icon(
            imageVector = PhosphorIcons.Regular.User,
            contentDescription = null,
            modifier = Modifier
                .padding(end = 8.dp)
                .size(18.dp),
        )
        Text(stringResource(TextKey.select_from_contacts))
    }

    /**
     * The first label joins the price_list and normal strings with a space. The second reuses
     * price_list with " 2" appended, so both labels share the same localized prefix.
     */
    internal val lambdaMinus1038208128: @Composable () -> Unit = {
        // Sample price lists for the preview.
        val normalPriceList = stringResource(TextKey.price_list) + " " + stringResource(TextKey.normal)
        val pricePriceList = stringResource(TextKey.price_list) + " 2"
        val samplePriceLists = remember(
            normalPriceList,
            pricePriceList,
        ) {
            // A snapshot state list keyed on both labels, rebuilt whenever either localized string
            // changes. Ids 1 and 2 pair with the fixed titles "standard" and "vip", while subTitle
            // carries the localized text.
            mutableStateListOf(
                SimpleListItem(
                    id = 1L,
                    title = "standard",
                    subTitle = normalPriceList,
                ),
                SimpleListItem(
                    id = 2L,
                    title = "vip",
                    subTitle = pricePriceList,
                ),
            )
        }

        OperationContactContent(samplePriceLists)
    }
}

/*
 * Holds the composable lambdas behind a phone screen: a pager page that draws one of six
 * onboarding slides, an empty row slot, two country-code renderers and a wrapper that draws
 * PhoneContent. The slide lambda maps the page index to a title, a description and an icon with a
 * matching container and on-container colour pair. It then lays these out in a centred,
 * width-capped scrolling column. The title's measured width is kept in saveable state and fed back
 * to size the squiggle drawn under it. The two country-code lambdas both draw a flag next to its
 * code, one sized to its content for the selected value and one filling its slot with a hand
 * cursor for list rows.
 */
package com.garvatia.aino.kmp.ui.screen.user

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialShapes
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.toShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.ChartLineUp
import com.adamglin.phosphoricons.duotone.Devices
import com.adamglin.phosphoricons.duotone.Invoice
import com.adamglin.phosphoricons.duotone.Package
import com.adamglin.phosphoricons.duotone.User
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.RebuildingSaketSquiggles
import com.garvatia.aino.kmp.ui.component.ScrollColumn
import com.garvatia.aino.kmp.ui.model.CountryCode
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import com.garvatia.aino.kmp.ui.theme.icon.IcAinoLogoWhite
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Each member is a stored composable value, so every use shares the same lambda instance rather
 * than building a new one.
 */
object `ComposableSingletons$PhoneScreenKt` {
    /**
     * Pager page content, called with the page index; the six slides are indices 0 to 5, and any
     * other index still draws a slide with empty texts.
     */
    internal val `lambda$1258348685`: @Composable (PagerScope.(Int) -> Unit) =
        { page: Int ->
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {

                // Each index from 0 to 5 picks its own string key; any other index gets an empty
                // title, which then measures to no width.
                val slideTitle = when (page) {
                    0 -> stringResource(TextKey.welcome_to_aino)
                    1 -> stringResource(TextKey.always_with_you_on_every_device)
                    2 -> stringResource(TextKey.effortless_invoicing)
                    3 -> stringResource(TextKey.easily_define_products_and_services)
                    4 -> stringResource(TextKey.smart_customer_management)
                    5 -> stringResource(TextKey.detailed_and_flexible_reports)
                    else -> ""
                }

                // Uses the same index mapping as the title, so page 3 pairs the
                // products-and-services title with the inventory price tracking description.
                val slideDescription = when (page) {
                    0 -> stringResource(TextKey.all_in_one_accounting)
                    1 -> stringResource(TextKey.cloud_access_anywhere)
                    2 -> stringResource(TextKey.fast_invoice_creation)
                    3 -> stringResource(TextKey.inventory_price_tracking)
                    4 -> stringResource(TextKey.customer_ledger_review)
                    5 -> stringResource(TextKey.sales_expense_profit_reports)
                    else -> ""
                }

                // Page 2, for example, yields the Invoice icon on the rosewood container tinted
                // with onRosewoodContainer. Any index outside 0 to 5 falls back to the logo on
                // golden brown.
                val (slideImage, slideBackground, slideColor) = when (page) {
                    0 -> Triple(
                        IcAinoLogoWhite,
                        LocalColorScheme.current.lavenderContainer,
                        LocalColorScheme.current.onLavenderContainer
                    )

                    1 -> Triple(
                        PhosphorIcons.Duotone.Devices,
                        LocalColorScheme.current.oliveGreenContainer,
                        LocalColorScheme.current.onOliveGreenContainer
                    )

                    2 -> Triple(
                        PhosphorIcons.Duotone.Invoice,
                        LocalColorScheme.current.rosewoodContainer,
                        LocalColorScheme.current.onRosewoodContainer
                    )

                    3 -> Triple(
                        PhosphorIcons.Duotone.Package,
                        LocalColorScheme.current.navyBlueContainer,
                        LocalColorScheme.current.onNavyBlueContainer
                    )

                    4 -> Triple(
                        PhosphorIcons.Duotone.User,
                        LocalColorScheme.current.amberContainer,
                        LocalColorScheme.current.onAmberContainer
                    )

                    5 -> Triple(
                        PhosphorIcons.Duotone.ChartLineUp,
                        LocalColorScheme.current.mauveContainer,
                        LocalColorScheme.current.onMauveContainer
                    )

                    else -> Triple(
                        IcAinoLogoWhite,
                        LocalColorScheme.current.goldenBrownContainer,
                        LocalColorScheme.current.onGoldenBrownContainer
                    )
                }

                // The scroll wrapper keeps tall slides reachable on short screens; modifierContent
                // fills the pager page so the inner column has a height to centre against.
                ScrollColumn(
                    modifier = Modifier.align(Alignment.Center),
                    scrollState = rememberScrollState(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    modifierContent = Modifier.fillMaxSize()
                ) {
                    // The padding is applied after widthIn, so it sits inside the 450 dp cap and
                    // leaves at most 410 dp for content. fillMaxHeight with Arrangement.Center
                    // centres the slide vertically.
                    Column(
                        modifier = Modifier
                            .fillMaxHeight()
                            .widthIn(min = 0.dp, max = 450.dp)
                            .padding(20.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {

                        // A 140 dp pill filled with the page's container colour, which the 75 dp
                        // icon below is centred on.
                        Box(
                            modifier = Modifier
                                .size(140.dp)
                                .background(
                                    color = slideBackground,
                                    shape = MaterialShapes.Pill.toShape()
                                ),
                            contentAlignment = Alignment.Center
                        ) {
                            // Decorative only, so it has no content description; the tint is the
                            // on-container colour paired with the pill's fill.
                            Icon(
                                imageVector = slideImage,
                                contentDescription = null,
                                modifier = Modifier.size(75.dp),
                                tint = slideColor
                            )
                        }

                        Spacer(Modifier.height(26.dp))

                        // This inner column wraps to the title's width and is centred by its
                        // parent, while Alignment.Start keeps the squiggle starting at the title's
                        // left edge.
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Measured title width, used to size the squiggle underneath it
                            val textWidth = rememberSaveable { mutableIntStateOf(0) }
                            // onGloballyPositioned reports the width in pixels after layout.
                            // Writing it into textWidth triggers a recomposition that resizes the
                            // squiggle. On the first frame the stored value is still 0.
                            Text(
                                modifier = Modifier.onGloballyPositioned { coordinates ->
                                    textWidth.intValue = coordinates.size.width
                                },
                                text = slideTitle,
                                style = MaterialTheme.typography.titleLarge,
                                textAlign = TextAlign.Center,
                                fontSize = 23.sp,
                                color = MaterialTheme.colorScheme.onSurface
                            )
                            // The squiggle reuses the slide's container colour, so it matches the
                            // icon pill. startSquiggles receives the title width in dp: a 460 px
                            // title at density 2.0 gives 230 dp.
                            RebuildingSaketSquiggles(
                                color = slideBackground,
                                iconSize = 20.dp,
                                iconSpacing = 1.dp,
                                padding = 20.dp,
                                startSquiggles = with(LocalDensity.current) { textWidth.intValue.toDp() }
                            )
                        }

                        Spacer(Modifier.height(20.dp))

                        // The 12 dp side padding keeps the centred, 28 sp spaced description
                        // narrower than the title block above it.
                        Text(
                            modifier = Modifier.padding(horizontal = 12.dp),
                            text = slideDescription,
                            fontSize = 16.sp,
                            textAlign = TextAlign.Center,
                            lineHeight = 28.sp,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
            }
        }

    /**
     * Empty row content; wherever this is passed, that slot draws nothing.
     */
    internal val `lambda$-519747767`: @Composable (RowScope.() -> Unit) = {}

    /**
     * Renders the selected country code. The caller's modifier is extended with wrapContentSize,
     * so the row shrinks to the flag plus the code instead of stretching.
     */
    internal val `lambda$1984775162`: @Composable ((Modifier, CountryCode) -> Unit) =
        { modifier: Modifier, it: CountryCode ->
            Row(
                modifier = modifier.wrapContentSize(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The flag is fixed at 24 dp wide and clipped to 3 dp rounded corners, the same as
                // in the list-row renderer below.
                Image(
                    it.icon, contentDescription = null, modifier = Modifier
                        .width(24.dp)
                        .clip(RoundedCornerShape(3.dp))
                )

                Spacer(Modifier.width(5.dp))

                // TextDirection.Ltr keeps the code's characters in left-to-right order even when
                // the surrounding layout is right-to-left.
                Text(
                    text = it.code,
                    style = MaterialTheme.typography.bodyLarge.copy(
                        textDirection = TextDirection.Ltr
                    ),
                    color = MaterialTheme.colorScheme.onSurface,
                    textAlign = TextAlign.Center
                )
            }
        }

    /**
     * Renders one country in a list; the Int argument is ignored. The row fills its slot and shows
     * a hand cursor on hover, which only matters on pointer-driven platforms.
     */
    internal val `lambda$1725858459`: @Composable ((CountryCode, Int) -> Unit) =
        { it: CountryCode, _: Int ->
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .pointerHoverIcon(PointerIcon.Hand),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    it.icon,
                    contentDescription = null,
                    modifier = Modifier
                        .width(24.dp)
                        .clip(RoundedCornerShape(3.dp))
                )

                Spacer(Modifier.width(5.dp))

                // Unlike the selected-value renderer, this text keeps the default style and text
                // direction and is aligned to the start.
                Text(
                    text = it.code,
                    color = MaterialTheme.colorScheme.onSurface,
                    textAlign = TextAlign.Start
                )
            }
        }

    /**
     * A no-argument composable whose only job is to draw PhoneContent.
     */
    internal val `lambda$-570356046`: @Composable (() -> Unit) = {
        PhoneContent()
    }
}

/*
 * Holds the about screen's composable pieces as fields of one object: lazy-list item entries, a
 * label, story and value cards, two width-adaptive layouts, a trust seal row and a preview. Each
 * card lambda takes its Modifier from the caller, so the layout that places it decides whether it
 * fills the width or shares a row by weight. The two layouts read maxWidth from a
 * BoxWithConstraintsScope receiver and switch between stacked and side-by-side arrangements at
 * fixed dp thresholds. Text comes from stringResource with TextKey entries, and colours are read
 * from LocalColorScheme or MaterialTheme each time a lambda composes.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.about

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Buildings
import com.adamglin.phosphoricons.duotone.ChartLineUp
import com.adamglin.phosphoricons.duotone.ChatCircleText
import com.adamglin.phosphoricons.duotone.CheckCircle
import com.adamglin.phosphoricons.duotone.Devices
import com.adamglin.phosphoricons.duotone.Globe
import com.adamglin.phosphoricons.duotone.Users
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import com.garvatia.aino.kmp.ui.theme.icon.IcEnamad
import com.garvatia.aino.kmp.ui.utils.stringResource

internal object ComposableSingletonsAboutAinoScreen {
    /**
     * The LazyItemScope receiver lets this lambda be passed directly as the content of a lazy list
     * item.
     */
    @JvmField
    // Hoisted composable lambdas for the about screen.
    val aboutStoryItem: @Composable LazyItemScope.() -> Unit = @Composable { AboutStory() }

    @JvmField
    val aboutValuesItem: @Composable LazyItemScope.() -> Unit = @Composable { AboutValues() }

    /**
     * The padding sits inside the label around the text; the label draws no background or shape of
     * its own.
     */
    @JvmField
    val countOnAinoLabel: @Composable () -> Unit = @Composable {
        Text(
            text = stringResource(TextKey.count_on_aino),
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 7.dp),
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelLarge
        )
    }

    /**
     * Title, description, icon and colour pair are fixed here; only the modifier varies, which is
     * how storyAndMission gives the same card full width in a column and half width in a row.
     */
    @JvmField
    val storyCard: @Composable (Modifier) -> Unit = @Composable { modifier ->
        StoryCard(
            title = stringResource(TextKey.aino_story),
            description = stringResource(TextKey.aino_history),
            icon = PhosphorIcons.Duotone.ChatCircleText,
            containerColor = LocalColorScheme.current.amberContainer,
            contentColor = LocalColorScheme.current.onAmberContainer,
            modifier = modifier
        )
    }

    /**
     * Has the same (Modifier) signature as storyCard, so storyAndMission can place the two cards
     * symmetrically in either arrangement.
     */
    @JvmField
    val missionCard: @Composable (Modifier) -> Unit = @Composable { modifier ->
        StoryCard(
            title = stringResource(TextKey.our_mission),
            description = stringResource(TextKey.aino_mission),
            icon = PhosphorIcons.Duotone.ChartLineUp,
            containerColor = LocalColorScheme.current.oliveGreenContainer,
            contentColor = LocalColorScheme.current.onOliveGreenContainer,
            modifier = modifier
        )
    }

    @JvmField
    val storyAndMission: @Composable BoxWithConstraintsScope.() -> Unit =
        @Composable {
            // The comparison is strict: a maxWidth of 759dp stacks the cards, while exactly 760dp
            // or wider puts them side by side.
            val compactLayout = maxWidth < 760.dp
            if (compactLayout) {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    storyCard(Modifier.fillMaxWidth())
                    missionCard(Modifier.fillMaxWidth())
                }
            } else {
                // Modifier.weight is only available inside a RowScope, so it is built here and
                // passed into each card.
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Both cards get weight 1f, so the row width left after the 12dp gap is split
                    // into two equal halves.
                    storyCard(Modifier.weight(1f))
                    missionCard(Modifier.weight(1f))
                }
            }
        }

    /**
     * Every value card has the (Modifier) -> Unit shape, which lets valueCards hold all of them in
     * one list and size them uniformly.
     */
    @JvmField
    val cloudAvailabilityCard: @Composable (Modifier) -> Unit = @Composable { modifier ->
        ValueCard(
            title = stringResource(TextKey.cloud_availability),
            description = stringResource(TextKey.online_business_access),
            icon = PhosphorIcons.Duotone.Globe,
            containerColor = LocalColorScheme.current.navyBlueContainer,
            contentColor = LocalColorScheme.current.onNavyBlueContainer,
            modifier = modifier
        )
    }

    @JvmField
    val teamCollaborationCard: @Composable (Modifier) -> Unit = @Composable { modifier ->
        ValueCard(
            title = stringResource(TextKey.team_collaboration),
            description = stringResource(TextKey.team_access_management),
            icon = PhosphorIcons.Duotone.Users,
            containerColor = LocalColorScheme.current.oliveGreenContainer,
            contentColor = LocalColorScheme.current.onOliveGreenContainer,
            modifier = modifier
        )
    }

    @JvmField
    val multipleBusinessesCard: @Composable (Modifier) -> Unit = @Composable { modifier ->
        ValueCard(
            title = stringResource(TextKey.multiple_businesses),
            description = stringResource(TextKey.independent_businesses),
            icon = PhosphorIcons.Duotone.Buildings,
            containerColor = LocalColorScheme.current.amberContainer,
            contentColor = LocalColorScheme.current.onAmberContainer,
            modifier = modifier
        )
    }

    @JvmField
    val availableEverywhereCard: @Composable (Modifier) -> Unit = @Composable { modifier ->
        ValueCard(
            title = stringResource(TextKey.available_everywhere),
            description = stringResource(TextKey.cross_platform_access),
            icon = PhosphorIcons.Duotone.Devices,
            containerColor = LocalColorScheme.current.lavenderContainer,
            contentColor = LocalColorScheme.current.onLavenderContainer,
            modifier = modifier
        )
    }

    /**
     * Unlike the other value cards, this one takes its container colours from
     * MaterialTheme.colorScheme instead of LocalColorScheme.
     */
    @JvmField
    val noAccountingExpertiseCard: @Composable (Modifier) -> Unit = @Composable { modifier ->
        ValueCard(
            title = stringResource(TextKey.no_accounting_expertise),
            description = stringResource(TextKey.simple_financial_workflows),
            icon = PhosphorIcons.Duotone.CheckCircle,
            containerColor = MaterialTheme.colorScheme.secondaryContainer,
            contentColor = MaterialTheme.colorScheme.onSecondaryContainer,
            modifier = modifier
        )
    }

    @JvmField
    val financialToolkitCard: @Composable (Modifier) -> Unit = @Composable { modifier ->
        ValueCard(
            title = stringResource(TextKey.financial_toolkit),
            description = stringResource(TextKey.financial_toolkit_details),
            icon = PhosphorIcons.Duotone.ChartLineUp,
            containerColor = LocalColorScheme.current.plumContainer,
            contentColor = LocalColorScheme.current.onPlumContainer,
            modifier = modifier
        )
    }

    @JvmField
    val valueCards: @Composable BoxWithConstraintsScope.() -> Unit =
        @Composable {
            // Thresholds are strict upper bounds: 759dp gives 1 column, 760dp to 999dp give 2
            // columns, and 1000dp or more give 3. The result is always at least 1, which chunked
            // requires.
            val columns = when {
                maxWidth < 760.dp -> 1
                maxWidth < 1000.dp -> 2
                else -> 3
            }
            // The order of this list is the reading order of the grid, filled row by row from left
            // to right.
            val cards = listOf<@Composable (Modifier) -> Unit>(
                cloudAvailabilityCard,
                teamCollaborationCard,
                multipleBusinessesCard,
                availableEverywhereCard,
                noAccountingExpertiseCard,
                financialToolkitCard
            )
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // chunked splits the cards into rows of at most `columns` items. With the six
                // cards, 2 columns gives three rows of two and 3 columns gives two rows of three.
                cards.chunked(columns).forEach { rowCards ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // Each card gets weight 1f, so every card in a row has the same width.
                        rowCards.forEach { card ->
                            card(Modifier.weight(1f))
                        }
                        // Pads a short last row with equal-weight spacers so its cards keep the
                        // same width as cards in full rows. For example, seven cards at 3 columns
                        // would leave a last row of one card plus two spacers, so that card takes
                        // a third of the width. With the current six cards the division is exact
                        // and no spacer is added.
                        repeat(columns - rowCards.size) { Spacer(Modifier.weight(1f)) }
                    }
                }
            }
        }

    @JvmField
    val trustSealContent: @Composable () -> Unit = @Composable {
        Row(
            modifier = Modifier.padding(horizontal = 18.dp, vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // A 58dp rounded badge in the primary container colour, with the 36dp icon centred
            // inside it.
            Box(
                modifier = Modifier
                    .size(58.dp)
                    .background(
                        MaterialTheme.colorScheme.primaryContainer,
                        RoundedCornerShape(18.dp)
                    ),
                contentAlignment = Alignment.Center
            ) {
                // The icon's content description uses the same string as the heading beside it.
                Icon(
                    imageVector = IcEnamad,
                    contentDescription = stringResource(TextKey.electronic_trust_seal),
                    modifier = Modifier.size(36.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
            }

            Spacer(Modifier.width(14.dp))

            // weight(1f) gives the text column all the width left after the badge and the 14dp
            // spacer, so long text wraps inside that space instead of widening the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top
            ) {
                Text(
                    text = stringResource(TextKey.electronic_trust_seal),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
                Spacer(Modifier.height(3.dp))
                Text(
                    text = stringResource(TextKey.view),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }

    /**
     * Renders AboutAinoContent with no arguments.
     */
    @JvmField
    val aboutAinoContentPreview: @Composable () -> Unit = @Composable { AboutAinoContent() }
}

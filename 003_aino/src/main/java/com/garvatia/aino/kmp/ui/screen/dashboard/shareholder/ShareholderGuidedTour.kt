package com.garvatia.aino.kmp.ui.screen.dashboard.shareholder

import androidx.compose.runtime.Composable

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.CheckSquareOffset
import com.adamglin.phosphoricons.duotone.Percent
import com.adamglin.phosphoricons.duotone.User
import com.adamglin.phosphoricons.duotone.UserPlus
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.tour.GuidedTourStep
import com.garvatia.aino.kmp.ui.utils.stringResource

/** Keys of the tour targets that live in the add sheet. */
val shareholderSheetTourTargetKeys: Set<String> =
    ShareholderTourTarget.entries.filter { it.requiresAddSheet }.map { it.key }.toSet()

/** Keys of the tour targets that live on the main screen. */
val shareholderMainTourTargetKeys: Set<String> =
    ShareholderTourTarget.entries.filter { !it.requiresAddSheet }.map { it.key }.toSet()

/** The guided tour steps, in order. */
@Composable
fun shareholderGuidedTourSteps(): List<GuidedTourStep> = listOf(
    GuidedTourStep(
        key = ShareholderTourTarget.Add.key,
        title = stringResource(TextKey.add_shareholder),
        description = stringResource(TextKey.add_shareholder_guide),
        icon = PhosphorIcons.Duotone.UserPlus,
    ),
    GuidedTourStep(
        key = ShareholderTourTarget.SelectShareholder.key,
        title = stringResource(TextKey.select_shareholder),
        description = stringResource(TextKey.select_shareholder_guide),
        icon = PhosphorIcons.Duotone.User,
    ),
    GuidedTourStep(
        key = ShareholderTourTarget.Percent.key,
        title = stringResource(TextKey.enter_percentage),
        description = stringResource(TextKey.ownership_percent_guide),
        icon = PhosphorIcons.Duotone.Percent,
    ),
    GuidedTourStep(
        key = ShareholderTourTarget.Total.key,
        title = stringResource(TextKey.total),
        description = stringResource(TextKey.ownership_total_guide),
        icon = PhosphorIcons.Duotone.Percent,
    ),
    GuidedTourStep(
        key = ShareholderTourTarget.Save.key,
        title = stringResource(TextKey.save),
        description = stringResource(TextKey.save_shareholders_guide),
        icon = PhosphorIcons.Duotone.CheckSquareOffset,
    ),
)

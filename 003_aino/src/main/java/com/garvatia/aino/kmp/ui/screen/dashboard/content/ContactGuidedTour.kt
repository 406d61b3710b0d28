/*
 * Builds the steps of the contact tour, where each step pairs a ContactTourTarget key with a
 * title, a guide text and a duotone icon. The title text reuses the field's own label key, such as
 * accounting_code or nickname, while the description uses a separate guide key.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.runtime.Composable
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Briefcase
import com.adamglin.phosphoricons.duotone.CheckSquareOffset
import com.adamglin.phosphoricons.duotone.Hash
import com.adamglin.phosphoricons.duotone.SquaresFour
import com.adamglin.phosphoricons.duotone.TreeStructure
import com.adamglin.phosphoricons.duotone.User
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.tour.GuidedTourStep
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * This function must be called from composition, because every title and description is looked up
 * through the composable stringResource. The function does not use remember, so each call or
 * recomposition looks up all twelve strings again and returns a new list. A step's key is what
 * ties it to its target, so two steps with the same key could not be told apart by that key.
 */
@Composable
internal fun contactGuidedTourSteps(): List<GuidedTourStep> {
    // Six steps, from accounting code to save. Each key comes from a ContactTourTarget
    // entry, so a new step needs a matching target there.
    return listOf(
        GuidedTourStep(
            key = ContactTourTarget.AccountingCode.key,
            title = stringResource(TextKey.accounting_code),
            description = stringResource(TextKey.contact_code_guide),
            icon = PhosphorIcons.Duotone.Hash
        ),
        GuidedTourStep(
            key = ContactTourTarget.Nickname.key,
            title = stringResource(TextKey.nickname),
            description = stringResource(TextKey.contact_nickname_guide),
            icon = PhosphorIcons.Duotone.User
        ),
        GuidedTourStep(
            key = ContactTourTarget.Group.key,
            title = stringResource(TextKey.group),
            description = stringResource(TextKey.contact_group_guide),
            icon = PhosphorIcons.Duotone.SquaresFour
        ),
        GuidedTourStep(
            key = ContactTourTarget.Title.key,
            title = stringResource(TextKey.contact_title),
            description = stringResource(TextKey.contact_title_guide),
            icon = PhosphorIcons.Duotone.TreeStructure
        ),
        GuidedTourStep(
            key = ContactTourTarget.Company.key,
            title = stringResource(TextKey.company),
            description = stringResource(TextKey.company_name_guide),
            icon = PhosphorIcons.Duotone.Briefcase
        ),
        GuidedTourStep(
            key = ContactTourTarget.Save.key,
            title = stringResource(TextKey.save),
            description = stringResource(TextKey.save_contact_guide),
            icon = PhosphorIcons.Duotone.CheckSquareOffset
        )
    )
}

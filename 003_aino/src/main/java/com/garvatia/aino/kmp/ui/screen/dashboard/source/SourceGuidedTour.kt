/*
 * Builds the guided tour for adding a source of one type: a tour id for each type and four
 * localized steps. Each step's key is the `SourceTourTarget` key, `source.<entry name>`. Steps run
 * in the order accounting code, details, default, save. `sourceGuidedTourSteps` is composable
 * because it reads strings through `stringResource`, so it must be called during composition.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.source

import androidx.compose.runtime.Composable
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Bank
import com.adamglin.phosphoricons.duotone.CheckSquareOffset
import com.adamglin.phosphoricons.duotone.Hash
import com.adamglin.phosphoricons.duotone.SealCheck
import com.adamglin.phosphoricons.duotone.Vault
import com.adamglin.phosphoricons.duotone.Wallet
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.tour.GuidedTourStep
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Each type gets its own id. For example, WALLET gives `add_source_wallet_v1`. Changing the `_v1`
 * suffix produces a new id.
 */
fun sourceGuidedTourId(type: SourceType): String =
    "add_source_${type.name.lowercase()}_v1"

@Composable
fun sourceGuidedTourSteps(type: SourceType): List<GuidedTourStep> {
    // This localized label fills the placeholder in most step texts. CASH uses the `cashbox` text,
    // not a `cash` key.
    val sourceName = when (type) {
        SourceType.BANK -> stringResource(TextKey.bank)
        SourceType.CASH -> stringResource(TextKey.cashbox)
        SourceType.WALLET -> stringResource(TextKey.wallet)
    }
    val sourceIcon = when (type) {
        SourceType.BANK -> PhosphorIcons.Duotone.Bank
        SourceType.CASH -> PhosphorIcons.Duotone.Vault
        SourceType.WALLET -> PhosphorIcons.Duotone.Wallet
    }

    // Steps are listed in this order. The Save target has a null grid index, while the other three
    // use grid positions 0 to 2.
    return listOf(
        GuidedTourStep(
            key = SourceTourTarget.AccountingCode.key,
            title = stringResource(TextKey.accounting_code),
            description = stringResource(TextKey.source_accounting_code_guide, sourceName),
            icon = PhosphorIcons.Duotone.Hash,
        ),
        GuidedTourStep(
            key = SourceTourTarget.Details.key,
            title = stringResource(TextKey.source_details, sourceName),
            description = if (type == SourceType.BANK) {
                // BANK gets its own details guide with no name argument. CASH and WALLET share the
                // generic name guide, which takes `sourceName`.
                stringResource(TextKey.bank_details_guide)
            } else {
                stringResource(TextKey.source_name_guide, sourceName)
            },
            icon = sourceIcon,
        ),
        GuidedTourStep(
            key = SourceTourTarget.Default.key,
            title = stringResource(TextKey.default_source, sourceName),
            description = stringResource(TextKey.default_source_guide, sourceName),
            icon = PhosphorIcons.Duotone.SealCheck,
        ),
        GuidedTourStep(
            key = SourceTourTarget.Save.key,
            title = stringResource(TextKey.save),
            description = stringResource(TextKey.save_source_guide, sourceName),
            icon = PhosphorIcons.Duotone.CheckSquareOffset,
        ),
    )
}

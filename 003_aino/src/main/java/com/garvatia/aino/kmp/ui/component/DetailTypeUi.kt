/*
 * Maps each DetailType value to the label and icon shown when picking a detail type. The label
 * function reads localized text through stringResource, so it must run inside composition, while
 * the icon function is plain and can be called anywhere. Both use exhaustive when expressions, so
 * adding a DetailType constant forces a new branch in each.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Bank
import com.adamglin.phosphoricons.duotone.ListStar
import com.adamglin.phosphoricons.duotone.Package
import com.adamglin.phosphoricons.duotone.SquaresFour
import com.adamglin.phosphoricons.duotone.Star
import com.adamglin.phosphoricons.duotone.User
import com.adamglin.phosphoricons.duotone.Vault
import com.adamglin.phosphoricons.duotone.Wallet
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource

@Composable
fun DetailType.detailTypeSelectionLabel(): String {
    return when (this) {
        DetailType.PRODUCT -> stringResource(TextKey.product)
        DetailType.SERVICE -> stringResource(TextKey.service)
        DetailType.BANK -> stringResource(TextKey.bank)
        DetailType.CASH -> stringResource(TextKey.cashbox)
        DetailType.WALLET -> stringResource(TextKey.wallet)
        DetailType.CONTACT -> stringResource(TextKey.contact)
        DetailType.SHAREHOLDER -> stringResource(TextKey.shareholder)
        DetailType.ACCOUNT -> stringResource(TextKey.account)
        // NONE takes the subsidiary text key rather than a text meaning none.
        DetailType.NONE -> stringResource(TextKey.subsidiary)
    }
}

fun DetailType.detailTypeSelectionIcon(): ImageVector {
    return when (this) {
        DetailType.PRODUCT -> PhosphorIcons.Duotone.Package
        DetailType.SERVICE -> PhosphorIcons.Duotone.Star
        DetailType.BANK -> PhosphorIcons.Duotone.Bank
        DetailType.CASH -> PhosphorIcons.Duotone.Vault
        DetailType.WALLET -> PhosphorIcons.Duotone.Wallet
        // CONTACT and SHAREHOLDER share one icon, so only their labels tell them apart.
        DetailType.CONTACT, DetailType.SHAREHOLDER -> PhosphorIcons.Duotone.User
        DetailType.ACCOUNT -> PhosphorIcons.Duotone.ListStar
        DetailType.NONE -> PhosphorIcons.Duotone.SquaresFour
    }
}

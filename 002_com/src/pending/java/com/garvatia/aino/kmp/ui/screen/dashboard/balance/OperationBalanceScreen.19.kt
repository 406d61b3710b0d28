package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.isLessThanOrEqualTo
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.stringResourceValue
import com.garvatia.aino.kmp.utils.CurrencyHelper
import org.koin.compose.koinInject

// Legal reserve and retained earnings balance row form: lays out the debtor and
// creditor fields in a column on compact widths and in a row otherwise.
@Composable
private fun LegalReserveRetainedEarningsBalanceRowForm(
    sheet: LegalReserveRetainedEarningsBalanceRowSheetState,
    platform: Platform,
    currencyHelper: CurrencyHelper = koinInject(),
) {
    Text(
        text = stringResourceValue(TextKey.account, sheet.accountName),
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier =
            Modifier
                .padding(
                    start = 4.dp,
                    end = 4.dp,
                    bottom = 8.dp,
                ),
    )
    // Takes its Modifier as a parameter so the same field can fill the width in the column layout
    // or take a weight in the row layout.
    val debtorField: @Composable (Modifier) -> Unit = { modifier ->
        BalanceMoneyField(
            value = sheet.debtDisplayText,
            onValueChange = { input, interactionSource ->
                val parsed =
                    parseMoneyInput(
                        input = input,
                        originCurrency = platform.currencyCode,
                        currencyHelper = currencyHelper,
                    )
                val debtor = sheet.face.debtor
                sheet.onItemsChange(
                    sheet.items.map { item ->
                        if (item.legalReserveRetainedEarningsBalance?.id == debtor.id) {
                            // Keep the raw input as typed for display, store the parsed toman
                            // value, then have withBalances recompute the derived balances from
                            // both.
                            item.copy(
                                legalReserveRetainedEarningsBalance =
                                item.legalReserveRetainedEarningsBalance
                                    .copy(
                                        debtorAmount = input,
                                        debtorToman = parsed.toman,
                                    ).withBalances(platform),
                            )
                        } else {
                            // Only the item whose balance id matches the debtor is replaced; all
                            // other items are passed back unchanged.
                            item
                        }
                    },
                )
                notifyBalanceRowDraftChanged(interactionSource)
            },
            label = BalanceFormCopy.DebtorLabel,
            bold = isLegalReserveRetainedEarningsDebtorAccount(sheet.face.debtor),
            modifier = modifier,
        )
    }
    // Mirrors the debtor field but writes creditor amounts. Its bold flag is the negation of the
    // debtor's, so exactly one of the two fields is bold.
    val creditorField: @Composable (Modifier) -> Unit = { modifier ->
        BalanceMoneyField(
            value = sheet.creditDisplayText,
            onValueChange = { input, interactionSource ->
                val parsed =
                    parseMoneyInput(
                        input = input,
                        originCurrency = platform.currencyCode,
                        currencyHelper = currencyHelper,
                    )
                val creditor = sheet.face.creditor
                sheet.onItemsChange(
                    sheet.items.map { item ->
                        if (item.legalReserveRetainedEarningsBalance?.id == creditor.id) {
                            // Matched against the creditor's id, which may be a different item
                            // from the one the debtor field edits.
                            item.copy(
                                legalReserveRetainedEarningsBalance =
                                item.legalReserveRetainedEarningsBalance
                                    .copy(
                                        creditorAmount = input,
                                        creditorToman = parsed.toman,
                                    ).withBalances(platform),
                            )
                        } else {
                            item
                        }
                    },
                )
                notifyBalanceRowDraftChanged(interactionSource)
            },
            label = BalanceFormCopy.CreditorLabel,
            bold = !isLegalReserveRetainedEarningsDebtorAccount(sheet.face.debtor),
            modifier = modifier,
        )
    }
    val sheetWidth = LocalWindowSize.current.width
    // Widths up to MD stack the two fields; wider windows place them side by side.
    if (sheetWidth.isLessThanOrEqualTo(WindowType.MD)) {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            debtorField(Modifier.fillMaxWidth())
            creditorField(Modifier.fillMaxWidth())
        }
    } else {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Equal weights split the row width evenly between debtor and creditor.
            debtorField(Modifier.weight(1f))
            creditorField(Modifier.weight(1f))
        }
    }
}

/*
 * Renders one salary row on the shared cash-flow transaction card. The card is typed as a contact,
 * uses the contact name as its title and row.net(settings) as its amount, and has the description
 * as its only info segment. A badge adds working days and working hours, formatted into the
 * salary_work_duration text after stripTrailingZeros and toPlainString, and colored from the app's
 * own color scheme. Callers may pass amountActions, which are forwarded to the card's amount area
 * and also force that area to show.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Note
import com.garvatia.aino.data.model.CashFlowTransactionType
import com.garvatia.aino.data.model.SalaryRowRequest
import com.garvatia.aino.data.model.SalarySettingsResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.DetailBadge
import com.garvatia.aino.kmp.ui.component.DetailHeaderBadgeItem
import com.garvatia.aino.kmp.ui.screen.dashboard.cashflow.CashFlowTransactionCardItem
import com.garvatia.aino.kmp.ui.screen.dashboard.cashflow.CashFlowTransactionInfoSegment
import com.garvatia.aino.kmp.ui.screen.dashboard.cashflow.CashFlowTransactionItemCard
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import com.garvatia.aino.kmp.ui.utils.stringResource

import io.github.kormium.decimal.Decimal

/**
 * Shows one salary row as a contact card. Its amount is row.net(settings), and a blank
 * description appears as "-".
 */
@Composable
fun SalaryEmployeeCard(
    row: SalaryRowRequest,
    settings: SalarySettingsResponse,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    background: Color = MaterialTheme.colorScheme.surfaceContainer,
    amountContainerColor: Color = MaterialTheme.colorScheme.surfaceContainerLow,
    amountActions: (@Composable RowScope.() -> Unit)? = null,
) {
    // The olive-green badge colors come from LocalColorScheme, not MaterialTheme.colorScheme,
    // which supplies only the background defaults.
    val colors = LocalColorScheme.current
    // showAmount is true when amountActions is non-null or the net is above zero, so a row netting
    // 0 or less with no actions hides its amount, while the same row with actions shows it.
    // row.net(settings) is evaluated separately for the amount and for this check.
    CashFlowTransactionItemCard(
        item = CashFlowTransactionCardItem(
            type = CashFlowTransactionType.CONTACT,
            title = row.contactName,
            amountPrice = row.net(settings),
            infoSegments = listOf(
                CashFlowTransactionInfoSegment(
                    icon = PhosphorIcons.Duotone.Note,
                    text = row.description.ifBlank { "-" },
                ),
            ),
        ),
        modifier = modifier,
        background = background,
        amountContainerColor = amountContainerColor,
        amountLabel = stringResource(TextKey.sum),
        showAmount = amountActions != null || row.net(settings) > Decimal.ZERO,
        amountActions = amountActions,
        badgeContent = {
            DetailBadge(
                item = DetailHeaderBadgeItem(
                    text = stringResource(
                        TextKey.salary_work_duration,
                        row.workingDays.stripTrailingZeros().toPlainString(),
                        row.workingHours.stripTrailingZeros().toPlainString(),
                    ),
                    contentColor = colors.onOliveGreenContainer,
                    backgroundColor = colors.oliveGreenContainer,
                ),
            )
        },
        onClick = onClick,
    )
}

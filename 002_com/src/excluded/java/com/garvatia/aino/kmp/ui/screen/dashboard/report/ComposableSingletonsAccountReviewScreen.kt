/*
 * Holds three composable lambdas as shared object values for the account review screen: a row
 * content showing the localized accounts text, a header row built from AccountReviewColumn values,
 * and a primary-tinted magnifying glass icon. Because each lambda is a property of a single
 * object, every caller reads the same instance and nothing is rebuilt per use.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.MagnifyingGlass
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.component.HeaderGroupContent
import com.garvatia.aino.kmp.ui.model.columns.AccountReviewColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

internal object ComposableSingletonsAccountReviewScreen {
    val `lambda-1` : @Composable (RowScope.() -> Unit)= {
        Text(stringResource(TextKey.accounts))
    }
    /**
     * Header cells come out left to right in this order: Order labelled "#", Account, a turnover
     * group over its debit and credit columns, a balance group over its debit and credit columns,
     * and finally Transactions with an empty label and the divider flag set.
     */
    val `lambda-2` : @Composable (RowScope.() -> Unit)= {
        HeaderColumnContent(AccountReviewColumn.Order, label = "#")
        HeaderColumnContent(AccountReviewColumn.Account)
        HeaderGroupContent(
            label = stringResource(TextKey.turnover),
            childColumns = listOf(AccountReviewColumn.TurnoverDebit, AccountReviewColumn.TurnoverCredit)
        )
        HeaderGroupContent(
            label = stringResource(TextKey.balance),
            childColumns = listOf(AccountReviewColumn.BalanceDebit, AccountReviewColumn.BalanceCredit)
        )
        HeaderColumnContent(AccountReviewColumn.Transactions, divider = true, label = "")
    }
    /**
     * The content description uses the view_transactions text so the 20.dp icon still has a
     * localized accessible label.
     */
    val `lambda-3` : @Composable (() -> Unit)= {
        Icon(
            imageVector = PhosphorIcons.Duotone.MagnifyingGlass,
            contentDescription = stringResource(TextKey.view_transactions),
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.primary
        )
    }
}

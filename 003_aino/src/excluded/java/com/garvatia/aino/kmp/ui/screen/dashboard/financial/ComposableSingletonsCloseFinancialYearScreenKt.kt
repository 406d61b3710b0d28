/*
 * Keeps three composable lambdas as fields of one object, so each lambda is built once and the
 * same instance is used every time. Two of them are lazy-list item bodies that show an InfoBanner
 * with localized text. The third builds a sample FinancialYearCloseDataResponse and passes it to
 * CloseFinancialYearContent. The sample numbers agree with each other: 25 percent of the share
 * capital 12915252737 is the profit amount 3228813184.25, and 12915252737 minus that leaves the
 * remaining amount 9686439552.75.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.financial

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.FinancialYearCloseDataResponse
import com.garvatia.aino.data.model.FinancialYearCloseShareholderResponse
import com.garvatia.aino.data.model.FinancialYearCloseValidationResponse
import com.garvatia.aino.data.model.FinancialYearProfitAccount
import com.garvatia.aino.data.model.WarehouseEvaluationMethod
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Holds only the shared lambdas and keeps no other state.
 */
internal object `ComposableSingletons$CloseFinancialYearScreenKt` {
    /**
     * Item body for the legacy reclosing blocked notice and its hint; isSuccess is not passed, so
     * InfoBanner's default applies.
     */
    internal val `lambda$-765973511`: @Composable LazyItemScope.() -> Unit = {
        InfoBanner(
            message = stringResource(TextKey.legacy_reclosing_blocked),
            detail = stringResource(TextKey.legacy_reclosing_blocked_hint)
        )
    }

    // Sample data used to preview the close financial year content
    internal val `lambda$-1313702138`: @Composable () -> Unit = {
        val data = FinancialYearCloseDataResponse(
            financialYearId = 5,
            title = stringResource(TextKey.close_preview_financial_year_title),
            previouslyClosed = false,
            shareCapital = "12915252737",
            profitRatioPercent = "25",
            profitAmount = "3228813184.25",
            allocatedPercent = "100",
            remainingAmount = "9686439552.75",
            evaluationMethod = WarehouseEvaluationMethod.FIFO,
            profitAccount = FinancialYearProfitAccount.PROFIT_AND_LOSS_SHARES,
            reevaluation = true,
            shareholders = listOf(
                FinancialYearCloseShareholderResponse(
                    id = 1,
                    name = stringResource(TextKey.close_preview_first_shareholder),
                    sharePercent = "50"
                ),
                FinancialYearCloseShareholderResponse(
                    id = 2,
                    name = stringResource(TextKey.close_preview_second_shareholder),
                    sharePercent = "50"
                ),
            ),
            validation = FinancialYearCloseValidationResponse(canClose = true, stockReady = true),
            issues = emptyList()
        )
        CloseFinancialYearContent(data = data)
    }

    /**
     * Same banner as the reclosing notice, but with the balance transfer completed texts and
     * isSuccess set to true.
     */
    internal val `lambda$-69001670`: @Composable LazyItemScope.() -> Unit = {
        InfoBanner(
            message = stringResource(TextKey.balance_transfer_completed),
            detail = stringResource(TextKey.balance_transfer_completed_description),
            isSuccess = true
        )
    }
}

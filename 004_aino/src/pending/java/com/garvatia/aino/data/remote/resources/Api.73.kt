package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * Ktor Resources prefixes each nested path with its parent's, so every class keeps a parent
 * property. With all defaults, GeneralLedger() resolves to
 * /api/1/user/business/financial_year/report/general_ledger.
 */
@Resource("/api/{version}")
@Serializable
class Api(val version: Int = 1) {

    //region <<< User >>>
    @Resource("user")
    @Serializable
    class User(val parent: Api = Api()) {

        //region <<< Business >>>
        @Resource("business")
        @Serializable
        class Business(val parent: User = User()) {

            //region <<< FinancialYear >>>
            @Resource("financial_year")
            @Serializable
            class FinancialYear(val parent: Business = Business()) {

                //region <<< Report >>>
                @Resource("report")
                @Serializable
                class Report(val parent: FinancialYear = FinancialYear()) {

                    /**
                     * Leaf report endpoints. Each takes a Report parent so the full report prefix
                     * is kept.
                     */
                    @Resource("detail_account_review_print")
                    @Serializable
                    class DetailAccountReviewPrint (val parent: Report = Report())

                    @Resource("general_ledger")
                    @Serializable
                    class GeneralLedger (val parent: Report = Report())

                    @Resource("general_ledger_accounts")
                    @Serializable
                    class GeneralLedgerAccounts (val parent: Report = Report())
                }
                //endregion
            }
            //endregion
        }
        //endregion
    }
    //endregion
}

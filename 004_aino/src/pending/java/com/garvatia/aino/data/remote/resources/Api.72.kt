package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Resource("/api/{version}")
@Serializable
class Api {
    @Resource("user")
    @Serializable
    class User(val parent: Api = Api()) {

        @Resource("business")
        @Serializable
        class Business(val parent: User = User()) {
            @Resource("financial_year")
            @Serializable
            class FinancialYear(val parent: Business = Business()) {
                @Resource("report")
                @Serializable
                class Report(val parent: FinancialYear = FinancialYear()) {
                    /**
                     * Full path is
                     * /api/{version}/user/business/financial_year/report/detail_account_review;
                     * the two siblings below differ only in the last segment.
                     */
                    @Serializable
                    @Resource("detail_account_review")
                    class DetailAccountReview(val parent: Report = Report())

                    @Serializable
                    @Resource("detail_account_review_accounts")
                    class DetailAccountReviewAccounts(val parent: Report = Report())

                    @Serializable
                    @Resource("detail_account_review_export_excel")
                    class DetailAccountReviewExportExcel(val parent: Report = Report())
                }
            }
        }
    }
}

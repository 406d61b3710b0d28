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
                @Resource("shareholder")
                @Serializable
                class Shareholder(val parent: FinancialYear = FinancialYear()) {

                    /**
                     * The path is appended to every parent's, giving
                     * "/api/{version}/user/business/financial_year/shareholder/shareholder_list".
                     */
                    @Resource("shareholder_list")
                    @Serializable
                    class ShareholderList(val parent: Shareholder = Shareholder())

                    @Resource("edit_shareholder")
                    @Serializable
                    class EditShareholder(val parent: Shareholder = Shareholder())
                }

                @Resource("source")
                @Serializable
                class Source(val parent: FinancialYear = FinancialYear())
            }
        }
    }
}

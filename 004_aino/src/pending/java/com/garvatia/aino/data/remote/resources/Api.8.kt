package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * Nested resources append their paths to this one, so AccountList resolves to
 * /api/{version}/user/business/financial_year/account/account_list.
 */
@Resource("/api/{version}")
@Serializable
class Api(val version: String) {

    /**
     * The parent property links each class to the path above it, and the {version} value fills
     * that placeholder.
     */
    @Resource("user")
    @Serializable
    class User(val parent: Api) {
        @Resource("business")
        @Serializable
        class Business(val parent: User) {
            @Resource("financial_year")
            @Serializable
            class FinancialYear(val parent: Business) {
                @Resource("account")
                @Serializable
                class Account(val parent: FinancialYear = FinancialYear()) {
                    @Resource("account_list")
                    @Serializable
                    class AccountList(val parent: Account = Account())

                    @Resource("account_details")
                    @Serializable
                    class AccountDetails(val parent: Account = Account())

                    @Resource("account_names")
                    @Serializable
                    class AccountNames(val parent: Account = Account())

                }
            }
        }
    }
}

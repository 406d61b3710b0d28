package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Resource("/api/{version}")
@Serializable
class Api {
    @Resource("user")
    @Serializable
    class User(private val parent: Api = Api()) {

        @Resource("business")
        @Serializable
        class Business(private val parent: User = User()) {

            @Resource("financial_year")
            @Serializable
            class FinancialYear(private val parent: Business = Business()) {
                @Resource("account")
                @Serializable
                class Account(private val parent: FinancialYear = FinancialYear()) {

                    /**
                     * Resolves to
                     * /api/{version}/user/business/financial_year/account/delete_account.
                     */
                    @Resource("delete_account")
                    @Serializable
                    class DeleteAccount(val parent: Account = Account())

                    @Resource("edit_account")
                    @Serializable
                    class EditAccount(val parent: Account = Account())

                    @Resource("get_account_item")
                    @Serializable
                    class GetAccountItem(val parent: Account = Account())
                }

                /**
                 * Sits under financial_year, not under account.
                 */
                @Resource("balance")
                @Serializable
                class Balance(val parent: FinancialYear = FinancialYear())
            }
        }
    }
}

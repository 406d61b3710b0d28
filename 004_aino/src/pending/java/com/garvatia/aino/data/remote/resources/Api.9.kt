package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * Ktor builds a resource's path from its parent property, prefixing the parent's segment, so every
 * nested class below inherits this root path.
 */
@Serializable
@Resource("/api/{version}")
class Api {

    @Serializable
    @Resource("user")
    class User(private val parent: Api = Api()) {

        @Serializable
        @Resource("business")
        class Business(private val parent: User = User()) {
            @Serializable
            @Resource("financial_year")
            class FinancialYear(private val parent: Business = Business()) {
                @Serializable
                @Resource("account")
                class Account(private val parent: FinancialYear = FinancialYear()) {

                    /**
                     * The path resolves to the root path followed by
                     * user/business/financial_year/account/add_account.
                     */
                    @Serializable
                    @Resource("add_account")
                    class AddAccount(val parent: Account = Account())

                    @Serializable
                    @Resource("account_simple_list")
                    class AccountSimpleList(val parent: Account = Account())

                    @Serializable
                    @Resource("account_operation_data")
                    class AccountOperationData(val parent: Account = Account())
                }

            }
        }
    }

}

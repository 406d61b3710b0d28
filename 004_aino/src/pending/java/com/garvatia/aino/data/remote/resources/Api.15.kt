package com.garvatia.aino.data.remote.resources

import com.garvatia.aino.data.model.AccountKey
import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

// Nested Ktor resources; each one keeps its parent so the full path can be built.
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
                @Resource("balance")
                @Serializable
                class Balance(val parent: FinancialYear = FinancialYear()) {

                    /**
                     * accountKey is not in the path template, so Ktor sends it as a query
                     * parameter. With no default, every request must supply one, while the default
                     * parent fills in the Balance chain.
                     */
                    @Resource("opening_transactions")
                    @Serializable
                    class OpeningTransactions(
                        val parent: Balance = Balance(),
                        val accountKey: AccountKey,
                    )

                    /**
                     * Only the last path segment differs from OpeningTransactions. The Balance
                     * parent and the accountKey query rule are the same.
                     */
                    @Resource("other_opening_transactions")
                    @Serializable
                    class OtherOpeningTransactions(
                        val parent: Balance = Balance(),
                        val accountKey: AccountKey,
                    )
                }
            }
        }
    }

}

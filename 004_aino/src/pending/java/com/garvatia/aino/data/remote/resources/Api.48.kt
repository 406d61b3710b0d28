package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * Ktor joins each nested resource's path onto its parent's, so the defaults make AddPayment()
 * resolve to /api/v1/user/business/financial_year/payment/add_payment.
 */
@Serializable
@Resource("/api/{version}")
class Api(val version: String = "v1") {
    @Serializable
    @Resource("user")
    class User(val parent: Api = Api()) {
        @Serializable
        @Resource("business")
        class Business(val parent: User = User()) {
            @Serializable
            @Resource("financial_year")
            class FinancialYear(val parent: Business = Business()) {
                @Serializable
                @Resource("login")
                class Login(val parent: FinancialYear = FinancialYear())
                @Serializable
                @Resource("payment")
                class Payment(val parent: FinancialYear = FinancialYear()) {

                    @Serializable
                    @Resource("add_payment")
                    class AddPayment(val parent: Payment = Payment()){

                    }
                }

            }
        }
    }

}

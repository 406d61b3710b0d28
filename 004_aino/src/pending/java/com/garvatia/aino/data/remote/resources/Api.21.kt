package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * Each nested class extends its parent's path, so ChequeListPrint resolves to
 * /api/{version}/user/business/financial_year/cheque/cheque_list_print.
 */
@Serializable
@Resource("/api/{version}")
class Api {
    @Serializable
    @Resource("user")
    class User(val parent: Api = Api()) {

        @Serializable
        @Resource("business")
        class Business(val parent: User = User()) {

            @Serializable
            @Resource("financial_year")
            class FinancialYear(val parent: Business = Business()) {

                //CHEQUE
                @Serializable
                @Resource("cheque")
                class Cheque(val parent: FinancialYear = FinancialYear()) {

                    @Serializable
                    @Resource("cheque_list_print")
                    class ChequeListPrint(val parent: Cheque = Cheque())


                    @Serializable
                    @Resource("normal_paid_cheque")
                    class NormalPaidCheque(val parent: Cheque = Cheque())


                    @Serializable
                    @Resource("normal_received_cheque")
                    class NormalReceivedCheque(val parent: Cheque = Cheque())
                }
            }
        }
    }
}

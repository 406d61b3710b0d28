package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * {version} is filled from a Double, so the default produces the path segment "1.0", not "1".
 */
@Serializable
@Resource("/api/{version}")
class Api(val version: Double = 1.0) {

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
                @Resource("receive")
                class Receive(val parent: FinancialYear = FinancialYear()) {

                    /**
                     * Each nested resource prefixes its parent's path, so a default AddReceive
                     * resolves to /api/1.0/user/business/financial_year/receive/add_receive.
                     */
                    @Serializable
                    @Resource("add_receive")
                    class AddReceive(val parent: Receive = Receive())

                    @Serializable
                    @Resource("edit_receive")
                    class EditReceive(val parent: Receive = Receive())

                }

                @Serializable
                @Resource("report")
                class Report(val parent: FinancialYear = FinancialYear())
            }
        }
    }
}

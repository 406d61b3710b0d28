package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/api/{version}")
class Api {

    /**
     * Each nested resource prepends its parent's path through the parent property; the default
     * lets callers build the whole chain without arguments.
     */
    @Serializable
    @Resource("user")
    class User(val parent: Api = Api()) {

        @Serializable
        @Resource("business")
        class Business(val parent: User = User()) {

            @Serializable
            @Resource("financial_year_list")
            class FinancialYearList(val parent: Business = Business())

            @Serializable
            @Resource("membership")
            class Membership(val parent: Business = Business()) {
                /**
                 * Resolves under user/business/membership/add_membership.
                 */
                @Serializable
                @Resource("add_membership")
                class AddMembership(val parent: Membership = Membership())
            }

        }
    }
}

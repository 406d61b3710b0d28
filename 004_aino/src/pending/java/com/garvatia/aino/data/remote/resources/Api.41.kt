package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * Root of the Ktor resource tree. Each nested class takes its enclosing resource as parent, so
 * GroupList() with defaults resolves to /api/v3/user/business/financial_year/group/group_list;
 * another version replaces only v3.
 */
@Serializable
@Resource("/api/{version}")
class Api(val version: String = "v3") {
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
                @Resource("group")
                class Group(val parent: FinancialYear = FinancialYear()) {

                    @Serializable
                    @Resource("get_group_item")
                    class GetGroupItem(val parent: Group = Group());

                    @Serializable
                    @Resource("group_details")
                    class GroupDetails(val parent: Group = Group())

                    @Serializable
                    @Resource("group_list")
                    class GroupList(val parent: Group = Group())
                }
            }
        }
    }
}

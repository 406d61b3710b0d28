package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/api/{version}")
class Api {

    /**
     * The parent property nests this path under Api, giving /api/{version}/user; the default lets
     * callers build it without arguments.
     */
    @Serializable
    @Resource("user")
    class User(val parent: Api = Api()) {

        /**
         * Resolves to /api/{version}/user/business_list through the parent chain.
         */
        @Serializable
        @Resource("business_list")
        class BusinessList(val parent: User = User())

        @Serializable
        @Resource("business_type_list")
        class BusinessTypeList(val parent: User = User())

        @Serializable
        @Resource("change_information")
        class ChangeInformation(val parent: User = User())

        @Serializable
        @Resource("change_mobile_number")
        class ChangeMobileNumber(val parent: User = User())
    }
}

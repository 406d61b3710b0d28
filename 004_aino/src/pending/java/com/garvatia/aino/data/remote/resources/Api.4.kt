package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * Ktor fills {version} from the version property, so the default builds "/api/v1".
 */
@Serializable
@Resource("/api/{version}")
class Api(val version: String = "v1") {

    @Serializable
    @Resource("sign_up")
    class SignUp(val parent: Api = Api())

    @Serializable
    @Resource("user")
    class User(val parent: Api = Api()) {

        /**
         * Nested paths chain through parent, giving "/api/v1/user/add_business".
         */
        @Serializable
        @Resource("add_business")
        class AddBusiness(val parent: User = User())

        @Serializable
        @Resource("business")
        class Business(val parent: User = User())

        @Serializable
        @Resource("accept_invite_business")
        class AcceptInviteBusiness(val parent: User = User())
    }
}

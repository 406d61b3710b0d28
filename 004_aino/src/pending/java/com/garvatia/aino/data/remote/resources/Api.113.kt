package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Resource("/api/{version}")
@Serializable
class Api() {
    @Serializable
    @Resource("user")
    class User(val parent: Api = Api()) {
        /**
         * Resolves to /api/{version}/user/change_user_password; the sibling routes below nest the
         * same way.
         */
        @Serializable
        @Resource("change_user_password")
        class ChangeUserPassword(val parent: User = User())

        @Serializable
        @Resource("current_session_status")
        class CurrentSessionStatus(val parent: User = User())

        @Serializable
        @Resource("delete_business")
        class DeleteBusiness(val parent: User = User())

        @Serializable
        @Resource("deny_invite_business")
        class DenyInviteBusiness(val parent: User = User())
    }
}

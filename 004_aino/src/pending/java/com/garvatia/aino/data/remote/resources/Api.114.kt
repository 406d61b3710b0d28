package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

// Type-safe Ktor resources; each nested resource holds its parent User.
@Resource("/api/{version}")
@Serializable
class Api {
    /**
     * Nested resource paths append to their parent's, so this one resolves under the Api path as
     * "user".
     */
    @Resource("user")
    @Serializable
    class User(
        val parent: Api = Api()
    ) {
        /**
         * The default parent lets callers write LeaveBusiness() and still get the full path ending
         * in "user/leave_business".
         */
        @Resource("leave_business")
        @Serializable
        class LeaveBusiness(
            val parent: User = User()
        )

        @Resource("sign_out_other_session")
        @Serializable
        class SignOutOtherSession(
            val parent: User = User()
        )

        @Resource("sign_out_session")
        @Serializable
        class SignOutSession(
            val parent: User = User()
        )

        @Resource("subscription_list")
        @Serializable
        class SubscriptionList(
            val parent: User = User()
        )
    }
}

package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/*
 * Typed request resources. Each nested resource keeps its parent resource as a property, so the full
 * request path is built from the chain of parents.
 */
@Serializable
@Resource("/api/{version}")
class Api(private val version: String = "v1") {

    /**
     * Omitting the Api argument fills {version} with v1, so every default-built path starts with
     * /api/v1.
     */
    @Serializable
    @Resource("user")
    class User(val parent: Api = Api()) {

        @Serializable
        @Resource("business")
        class Business(val parent: User = User()) {
            @Serializable
            @Resource("membership")
            class Membership(val parent: Business = Business()) {

                /**
                 * With all default parents, this resolves to
                 * /api/v1/user/business/membership/membership_detail; the sibling edit and delete
                 * resources differ only in the last segment.
                 */
                @Serializable
                @Resource("membership_detail")
                class MembershipDetail(val parent: Membership = Membership())

                @Serializable
                @Resource("edit_membership")
                class EditMembership(val parent: Membership = Membership())

                @Serializable
                @Resource("delete_membership")
                class DeleteMembership(val parent: Membership = Membership())
            }
        }
    }
}

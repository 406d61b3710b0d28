package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * version fills the {version} segment of the path.
 */
@Serializable
@Resource("/api/{version}")
class Api(val version: String = "v1") {

    /**
     * Each nested path appends to its parent's, so RefreshToken() resolves to
     * "/api/v1/refresh_token".
     */
    @Serializable
    @Resource("refresh_token")
    class RefreshToken(val parent: Api = Api())

    @Serializable
    @Resource("sign_in")
    class SignIn(val parent: Api = Api())

    @Serializable
    @Resource("reset_password")
    class ResetPassword(val parent: Api = Api())

    @Serializable
    @Resource("resend_code")
    class ResendCode(val parent: Api = Api())


}

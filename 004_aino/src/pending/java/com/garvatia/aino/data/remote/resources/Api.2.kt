package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * Ktor resource root for the versioned API. The nested resources CheckUpdate,
 * CheckVerifyCode, MyketPayment and Phone each hold a parent Api.
 */
@Serializable
@Resource("/api/{version}")
class Api{

    /**
     * Ktor appends each nested path to its parent's, so this resolves under /api/{version}; the
     * default parent lets callers omit it.
     */
    @Serializable
    @Resource("check_update")
    class CheckUpdate(val parent:Api=Api())

    @Serializable
    @Resource("check_verify_code")
    class CheckVerifyCode(val parent: Api=Api())

    @Serializable
    @Resource("phone")
    class Phone(val parent:Api=Api())

    @Serializable
    @Resource("myket_payment")
    class MyketPayment(val parent: Api=Api())
}

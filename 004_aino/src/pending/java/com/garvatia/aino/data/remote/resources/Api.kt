package com.garvatia.aino.data.remote.resources

import com.garvatia.aino.data.model.ApiVersion
import io.ktor.resources.Resource

/**
 * The version path segment defaults to the current API version unless a caller passes another.
 */
@Resource("/api/{version}")
@kotlinx.serialization.Serializable
class Api(
    val version: String = ApiVersion.current.pathSegment
) {
    /**
     * The parent Api property nests this path, producing
     * /api/{version}/admin_restore_financial_year.
     */
    @Resource("admin_restore_financial_year")
    @kotlinx.serialization.Serializable
    class AdminRestoreFinancialYear(val parent: Api = Api())

    @Resource("bazaar_payment")
    @kotlinx.serialization.Serializable
    class BazaarPayment(val parent: Api = Api())

    @Resource("change_reset_password")
    @kotlinx.serialization.Serializable
    class ChangeResetPassword(val parent: Api = Api())
}

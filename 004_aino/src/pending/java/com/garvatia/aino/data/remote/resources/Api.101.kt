package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * The version property fills the {version} segment, so Api() builds /api/v1.
 */
@Serializable
@Resource("/api/{version}")
class Api(val version: String = "v1") {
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
                @Resource("source")
                class Source(val parent: FinancialYear = FinancialYear()) {

                    /**
                     * Each class extends its parent property's path, so AddSource() resolves to
                     * /api/v1/user/business/financial_year/source/add_source.
                     */
                    @Serializable
                    @Resource("add_source")
                    class AddSource(val parent: Source = Source())

                    @Serializable
                    @Resource("default_source")
                    class DefaultSource(val parent: Source = Source())

                    @Serializable
                    @Resource("delete_source")
                    class DeleteSource(val parent: Source = Source())
                }
            }
        }
    }
}

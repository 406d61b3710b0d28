package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * Ktor builds each nested resource's URL by prefixing its parent's path, so every parent property
 * is needed; version fills the {version} segment.
 */
@Resource("/api/{version}")
@Serializable
class Api(val version: String) {

    // **************************** User ******************************

    @Resource("user")
    @Serializable
    class User(private val parent: Api) {

        @Resource("business")
        @Serializable
        class Business(private val parent: User) {

            @Resource("financial_year")
            @Serializable
            class FinancialYear(private val parent: Business){

                //---------------------- Source ---------------------

                @Resource("source")
                @Serializable
                class Source(private val parent: FinancialYear = FinancialYear()){

                    /**
                     * Resolves to /api/{version}/user/business/financial_year/source/get_source,
                     * for example /api/2/user/business/financial_year/source/get_source when
                     * version is "2".
                     */
                    @Resource("get_source")
                    @Serializable
                    class GetSource(private val parent: Source = Source())

                    @Resource("get_source_item")
                    @Serializable
                    class GetSourceItem(private val parent: Source = Source())

                    @Resource("edit_source")
                    @Serializable
                    class EditSource(private val parent: Source = Source())
                }
            }
        }
    }
}

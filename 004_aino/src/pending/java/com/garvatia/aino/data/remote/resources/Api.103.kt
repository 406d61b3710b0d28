package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

// Nested resource chain from User down to Source and its detail, list and operation-data resources.
@Serializable
@Resource("/api/{version}")
class Api {

    /**
     * Each nested resource keeps its parent as a property, so Ktor puts the parent's path in front
     * of its own segment.
     */
    @Serializable
    @Resource("user")
    class User(private val parent: Api) {

        @Serializable
        @Resource("business")
        class Business(private val parent: User) {

            @Serializable
            @Resource("financial_year")
            class FinancialYear(private val parent: Business) {

                @Serializable
                @Resource("source")
                class Source(private val parent: FinancialYear) {

                    @Serializable
                    @Resource("source_details")
                    class SourceDetails(val parent: Source = Source())

                    /**
                     * For example, SourceList resolves to
                     * /api/{version}/user/business/financial_year/source/source_list. The three
                     * leaf resources differ only in that last segment.
                     */
                    @Serializable
                    @Resource("source_list")
                    class SourceList(val parent: Source = Source())

                    @Serializable
                    @Resource("source_operation_data")
                    class SourceOperationData(val parent: Source = Source())
                }
            }
        }
    }
}

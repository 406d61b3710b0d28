package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/api/{version}")
class Api(val version: String) {

    /**
     * Ktor builds a nested resource's path by prefixing its parent's path. Defaulting each parent
     * down to Config.Url.VERSION lets callers construct leaves with no arguments.
     */
    @Serializable
    @Resource("user")
    class User(val parent: Api = Api(Config.Url.VERSION)) {

        @Serializable
        @Resource("business")
        class Business(val parent: User = User()) {

            @Serializable
            @Resource("financial_year")
            class FinancialYear(val parent: Business = Business()) {

                @Serializable
                @Resource("description")
                class Description(val parent: FinancialYear = FinancialYear()) {
                    /**
                     * With all parent defaults, AddDescription() resolves to
                     * /api/<Config.Url.VERSION>/user/business/financial_year/description/add_description.
                     */
                    @Serializable
                    @Resource("add_description")
                    class AddDescription(val parent: Description = Description())

                    @Serializable
                    @Resource("delete_description")
                    class DeleteDescription(val parent: Description = Description())

                    @Serializable
                    @Resource("description_list")
                    class DescriptionList(val parent: Description = Description())
                }

                @Serializable
                @Resource("document")
                class Document(val parent: FinancialYear = FinancialYear())
            }
        }
    }
}

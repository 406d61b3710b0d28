package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

// Nested resource classes for the user, business, financial year and setting routes,
// and the edit routes under settings.
@Resource("/api/{version}")
@Serializable
class Api {

    /**
     * Ktor prefixes each nested resource's path with its parent property's path, so User resolves
     * under /api/{version}/user; the default parent lets it be built without arguments.
     */
    @Resource("user")
    @Serializable
    class User(val parent: Api = Api()) {

        @Resource("business")
        @Serializable
        class Business(val parent: User = User()) {

            @Resource("financial_year")
            @Serializable
            class FinancialYear(val parent: Business = Business()) {

                @Resource("setting")
                @Serializable
                class Setting(val parent: FinancialYear = FinancialYear()) {
                    /**
                     * Resolves to
                     * /api/{version}/user/business/financial_year/setting/edit_financial; the two
                     * sibling edit routes differ only in their last segment.
                     */
                    @Resource("edit_financial")
                    @Serializable
                    class EditFinancial(val parent: Setting = Setting())

                    @Resource("edit_financial_year")
                    @Serializable
                    class EditFinancialYear(val parent: Setting = Setting())

                    @Resource("edit_preference")
                    @Serializable
                    class EditPreference(val parent: Setting = Setting())
                }

            }

        }

    }
}

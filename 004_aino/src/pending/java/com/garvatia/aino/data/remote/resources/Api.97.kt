package com.garvatia.aino.data.remote.resources

import com.garvatia.aino.data.model.PreferenceKey
import io.ktor.resources.Resource
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Resource("/api/{version}")
class Api {

    /**
     * Each nested resource appends its segment to its parent's path, so the default parent chain
     * builds the full URL prefix.
     */
    @Serializable
    @Resource("user")
    class User(
        val parent: Api = Api()
    ) {
        @Serializable
        @Resource("business")
        class Business(
            val parent: User = User()
        ) {
            @Serializable
            @Resource("financial_year")
            class FinancialYear(
                val parent: Business = Business()
            ) {
                @Serializable
                @Resource("setting")
                class Setting(
                    val parent: FinancialYear = FinancialYear()
                ) {
                    /**
                     * preference_key and image are not in the path template, so Ktor resources
                     * sends them as query parameters. preferenceKey has no default and must always
                     * be passed.
                     */
                    @Serializable
                    @Resource("preference_image")
                    class PreferenceImage(
                        val parent: Setting = Setting(),
                        @SerialName("preference_key")
                        val preferenceKey: PreferenceKey?,
                        @SerialName("image")
                        val image: String? = null
                    )

                    @Serializable
                    @Resource("preference_list")
                    class PreferenceList(
                        val parent: Setting = Setting()
                    )
                }
            }
        }
    }
}

package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * Root of every typed route; {version} is filled from version, so the default builds "/api/1".
 * Each nested class gets its parent's path prefixed through its parent property.
 */
@Serializable
@Resource("/api/{version}")
class Api(private val version: Int = 1) {


    //////////////////
    //// User
    //////////////////

    @Serializable
    @Resource("user")
    class User(private val parent: Api = Api()) {


        //////////////////
        //// Business
        //////////////////

        @Serializable
        @Resource("business")
        class Business(private val parent: User = User()) {


            //////////////////
            //// Financial Year
            //////////////////

            @Serializable
            @Resource("financial_year")
            class FinancialYear(private val parent: Business = Business()) {


                //////////////////
                //// Setting
                //////////////////

                @Serializable
                @Resource("setting")
                class Setting(private val parent: FinancialYear = FinancialYear()) {

                    /**
                     * With all defaults this resolves to
                     * "/api/1/user/business/financial_year/setting/dashboard_widget".
                     */
                    @Serializable
                    @Resource("dashboard_widget")
                    class DashboardWidgetData(val parent: Setting = Setting())

                    @Serializable
                    @Resource("edit_business")
                    class EditBusiness(val parent: Setting = Setting())

                    @Serializable
                    @Resource("edit_business_logo")
                    class EditBusinessLogo(val parent: Setting = Setting())



                }



            }
        }
    }


}

package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Resource(
    path = "/api/{version}"
)
@Serializable
class Api {

    /**
     * Each nested resource appends its path to its parent property's path, so ProductPriceList
     * maps to /api/{version}/user/business/financial_year/product_price/product_price_list.
     */
    @Serializable
    @Resource(path = "user")
    class User(val parent: Api = Api()) {

        @Serializable
        @Resource(path = "business")
        class Business(val parent: User = User()) {

            @Serializable
            @Resource(path = "financial_year")
            class FinancialYear(val parent: Business = Business()) {

                @Serializable
                @Resource(path = "product_price")
                class ProductPrice(val parent: FinancialYear = FinancialYear()) {

                    @Serializable
                    @Resource(path = "product_price_list")
                    class ProductPriceList(val parent: ProductPrice = ProductPrice())
                }

                @Serializable
                @Resource(path = "project")
                class Project(val parent: FinancialYear = FinancialYear()) {

                    @Serializable
                    @Resource(path = "add_project")
                    class AddProject(val parent: Project = Project())
                }
            }
        }
    }
}

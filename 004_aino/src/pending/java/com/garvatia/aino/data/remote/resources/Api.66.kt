package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * Root of the resource tree; each nested class builds its path by appending its segment to the
 * path of its parent property.
 */
@Resource("/api/{version}")
@Serializable
class Api {
    @Serializable
    @Resource("user")
    class User(private val parent: Api = Api()) {

        @Serializable
        @Resource("business")
        class Business(private val parent: User = User()) {

            @Serializable
            @Resource("financial_year")
            class FinancialYear(private val parent: Business = Business()) {

                @Serializable
                @Resource("project")
                class Project(private val parent: FinancialYear = FinancialYear()) {

                    @Serializable
                    @Resource("project_details")
                    class ProjectDetails(val parent: Project = Project())

                    @Serializable
                    @Resource("project_list")
                    class ProjectList(val parent: Project = Project())

                    @Serializable
                    @Resource("get_project_item")
                    class GetProjectItem(val parent: Project = Project())

                }
            }
        }
    }
}

package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

// Nested resource types from User down to the project routes for editing, deleting and
// defaulting a project; each route keeps a link to its parent resource.
@Resource("/api/{version}")
@Serializable
class Api {

    /**
     * The parent property makes Ktor prefix the enclosing resource's path; its default value lets
     * a route be built with no arguments.
     */
    @Resource("user")
    @Serializable
    data class User(val parent: Api = Api()) {

        @Resource("business")
        @Serializable
        data class Business(val parent: User = User()) {

            @Resource("financial_year")
            @Serializable
            data class FinancialYear(
                val parent: Business = Business(),
            ) {

                @Resource("project")
                @Serializable
                data class Project(
                    val parent: FinancialYear = FinancialYear(),
                ) {

                    /**
                     * Resolves to
                     * /api/{version}/user/business/financial_year/project/default_project, since
                     * each parent's path is prepended in turn.
                     */
                    @Resource("default_project")
                    @Serializable
                    class DefaultProject(
                        val parent: Project = Project(),
                    )

                    @Resource("delete_project")
                    @Serializable
                    class DeleteProject(
                        val parent: Project = Project(),
                    )

                    /**
                     * Swapping these two annotations does not change the path.
                     */
                    @Serializable
                    @Resource("edit_project")
                    class EditProject(
                        val parent: Project = Project(),
                    )
                }
            }
        }
    }
}

package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource

// Nested resource chain User > Business > FinancialYear > Project >
// ProjectOperationData; each level's parent defaults to a fresh instance
// of the level above.
@Resource("/api/{version}")
class Api {
    /**
     * Ktor appends each nested resource's path to its parent's, so this resolves to
     * /api/{version}/user.
     */
    @Resource("user")
    class User(private val parent: Api = Api()) {
        @Resource("business")
        class Business(private val parent: User = User()) {
            @Resource("financial_year")
            class FinancialYear(private val parent: Business = Business()) {
                @Resource("project")
                class Project(private val parent: FinancialYear = FinancialYear()) {
                    companion object

                    /**
                     * The full resolved path is
                     * /api/{version}/user/business/financial_year/project/project_operation_data.
                     */
                    @Resource("project_operation_data")
                    class ProjectOperationData(val parent: Project = Project()) {
                        companion object
                    }
                }
            }
        }
    }
}

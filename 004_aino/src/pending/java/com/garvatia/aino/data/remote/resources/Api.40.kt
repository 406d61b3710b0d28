package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/api/{version}")
class Api {

	/**
	 * Each nested resource keeps its enclosing one as parent, so Ktor prefixes that path segment
	 * before its own.
	 */
	@Serializable
	@Resource("user")
	class User(val parent: Api = Api()) {
		@Serializable
		@Resource("business")
		class Business(val parent: User = User()) {
			@Serializable
			@Resource("financial_year")
			class FinancialYear(val parent: Business = Business()) {
				
				@Serializable
				@Resource("group")
				class Group(val parent: FinancialYear = FinancialYear()) {
					/**
					 * Resolves to /api/{version}/user/business/financial_year/group/add_group.
					 */
					@Serializable
					@Resource("add_group")
					class AddGroup(val parent: Group = Group())
					@Serializable
					@Resource("delete_group")
					class DeleteGroup(val parent: Group = Group())
					@Serializable
					@Resource("edit_group")
					class EditGroup(val parent: Group = Group())
				}
			}
		}
	}

}

package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/*
 * Nested resource types for the user, business, financial year, report and
 * report export endpoints.
 */
@Serializable
@Resource("/api/{version}")
class Api(val version: String = "v1") {

	/**
	 * Ktor nests paths through the parent property typed as the enclosing resource; defaults let
	 * leaves be built without arguments.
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
				@Resource("report")
				class Report(val parent: FinancialYear = FinancialYear()) {

					/**
					 * With all defaults this resolves to
					 * /api/v1/user/business/financial_year/report/inventory, since each parent
					 * prefixes its own path.
					 */
					@Serializable
					@Resource("inventory")
					class Inventory(val parent: Report = Report())

					@Serializable
					@Resource("general_ledger_print")
					class GeneralLedgerPrint(val parent: Report = Report())

					@Serializable
					@Resource("general_ledger_export_excel")
					class GeneralLedgerExportExcel(val parent: Report = Report())
				}
			}
		}
	}

}

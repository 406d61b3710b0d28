package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Resource("/api/{version}")
@Serializable
class Api {

    @Resource("user")
    @Serializable
    class User {
        /**
         * The parent property nests this path under Api's; it is private and fixed, so callers
         * cannot set it.
         */
        private val parent: Api = Api()

        @Resource("business")
        @Serializable
        class Business {
            private val parent: User = User()

            @Resource("financial_year")
            @Serializable
            class FinancialYear {
                private val parent: Business = Business()

                @Resource("cheque")
                @Serializable
                class Cheque(val parent: FinancialYear = FinancialYear()) {

                    @Resource("cheque_document_list")
                    @Serializable
                    class ChequeDocumentList(val parent: Cheque = Cheque())

                    @Resource("cheque_list")
                    @Serializable
                    class ChequeList(val parent: Cheque = Cheque())

                    @Resource("cheque_list_export_excel")
                    @Serializable
                    class ChequeListExportExcel(val parent: Cheque = Cheque())

                }

            }
        }
    }
}

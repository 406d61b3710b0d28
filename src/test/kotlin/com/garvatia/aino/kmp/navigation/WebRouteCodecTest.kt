/*
 * Checks WebRouteCodec in both directions: from a route to a path with pathFor, and back with
 * routeFromPath or locationFromPath. It also checks the helpers around it:
 * operationStartDestination, WebNavigationPlanner.planFor and DesktopOperationWindowManager. The
 * round-trip asserts compare whole route objects, so every field a route carries must survive its
 * path.
 */
package com.garvatia.aino.kmp.navigation

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class WebRouteCodecTest {
    @Test
    fun businessRoutesRoundTripUnderTheirBusiness() {
        // The business id goes into the path prefix and fromHome becomes dashboard_tab=home;
        // locationFromPath reads both back into a WebRouteLocation.
        val path = WebRouteCodec.pathFor(Routes.InvoiceView(5), businessId = 7, fromHome = true)
        assertEquals("/business/7/invoice/5?dashboard_tab=home", path)
        assertEquals(WebRouteLocation(Routes.InvoiceView(5), businessId = 7, fromHome = true), WebRouteCodec.locationFromPath(path!!))

        val transactions = Routes.AccountTransactions(accountId = 3, accountName = "Cash & bank", projectId = 9)
        val encoded = WebRouteCodec.pathFor(transactions)!!
        // The account name is percent-encoded: each space becomes %20 and the ampersand becomes
        // %26, so it cannot split the query.
        assertEquals("/account-transactions/3?name=Cash%20%26%20bank&project=9", encoded)
        assertEquals(transactions, WebRouteCodec.routeFromPath(encoded))

        // The direction leaves no trace in the path, yet decoding gives RECEIVE back, so RECEIVE
        // is what a bare cash flow path decodes to.
        assertEquals("/cash_flow_list", WebRouteCodec.pathFor(Routes.CashFlow(direction = "RECEIVE")))
        assertEquals(Routes.CashFlow(direction = "RECEIVE"), WebRouteCodec.routeFromPath("/cash_flow_list"))
        // The home tab path decodes even under a business prefix.
        assertEquals(Routes.HomeTab, WebRouteCodec.routeFromPath("/business/7/home"))
    }

    @Test
    fun badPathsDecodeToNothing() {
        // Each of these gives null: a login path under a business, an id of 0, an unknown
        // operation type, an operation path the codec does not map, and a dialog route that has no
        // path at all.
        assertNull(WebRouteCodec.routeFromPath("/business/7/login"))
        assertNull(WebRouteCodec.routeFromPath("/invoice/0"))
        assertNull(WebRouteCodec.routeFromPath("/operation/group?type=NOPE"))
        assertNull(WebRouteCodec.routeFromPath("/operation/balance"))
        assertNull(WebRouteCodec.pathFor(Routes.DialogOperationInvoice(3)))
    }

    @Test
    fun operationFlowsOpenAtTheirStartPane() {
        val flow = Routes.OperationFlow(start = OperationFlowEntry.RECEIVE, cashFlowType = "SALE")
        assertEquals(Routes.OperationReceive(type = "SALE"), flow.operationStartDestination())
        // An unknown start falls back to a blank OperationInvoice.
        assertEquals(Routes.OperationInvoice(), Routes.OperationFlow(start = "unknown").operationStartDestination())
        // The flow encodes as the path of its start pane, with the cash flow type as the query.
        assertEquals("/operation/receive?type=SALE", WebRouteCodec.pathFor(flow))

        val receive = WebRouteCodec.routeFromPath("/operation/receive?id=4&copy_from=2&type=SALE")
        assertEquals(Routes.OperationReceive(cashFlowId = 4, copyFromCashFlowId = 2, type = "SALE"), receive)
        val plan = WebNavigationPlanner.planFor(receive!!)!!
        // The plan's main route is the flow alone, equal to one built from its start and type
        // only. The OPERATION layer keeps the full route, with its id and copy source.
        assertEquals(flow, plan.main)
        assertEquals(receive, plan.routeFor(WebNavLayer.OPERATION))
        assertEquals(true, plan.requiresBusinessContext)
    }

    @Test
    fun operationWindowsGetFreshIdsAndCloseById() {
        val manager = DesktopOperationWindowManager()
        val first = manager.open(Routes.OperationInvoice())
        val second = manager.open(Routes.OperationPayment(invoiceId = 8), screenId = "invoice")
        manager.close(first)
        assertEquals(listOf(DesktopOperationWindow(second, Routes.OperationPayment(invoiceId = 8), "invoice")), manager.windows.toList())
        // Ids are not reused: the third open gets 3 even though one window was closed.
        assertEquals(3L, manager.open(Routes.OperationTransfer()))
    }
}

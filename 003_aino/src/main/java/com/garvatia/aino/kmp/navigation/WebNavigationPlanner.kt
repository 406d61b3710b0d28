/*
 * Maps each route to a WebNavigationPlan by filling its slots: a main route, a dashboard tab with
 * home, browse and business sub-routes, or an operation pane. planFor is the entry point. It takes
 * the per-route plan from canonicalPlanFor and, for routes opened from home, may rewrap that plan
 * under the home tab. canonicalPlanFor hands dashboard layouts to dashboardPlan and operation
 * panes to operationPlan, and returns null for routes with no web plan. WebRouteCodec.pathFor also
 * calls planFor when deciding whether a path needs its home marker.
 */
package com.garvatia.aino.kmp.navigation

internal object WebNavigationPlanner {
    /**
     * Returns null exactly when canonicalPlanFor does. With fromHome set, a plan whose
     * requiresBusinessContext is true, or any Subscription or Backup route, becomes a home-tab
     * dashboard plan carrying the route in its home slot. The four tab routes are excluded, so
     * they keep their own layout. Example: Backup(7) from home gives main Dashboard, dashboard
     * HomeTab, home Backup(7); without fromHome it stays a single-route plan.
     */
    fun planFor(route: Routes, fromHome: Boolean = false): WebNavigationPlan? {
        val plan = canonicalPlanFor(route) ?: return null
        return if (
            fromHome &&
            (plan.requiresBusinessContext || route is Routes.Subscription || route is Routes.Backup) &&
            route != Routes.HomeTab &&
            route != Routes.Dashboard &&
            route != Routes.BrowseTab &&
            route != Routes.BusinessTab
        ) dashboardPlan(Routes.HomeTab, route) else plan
    }

    /**
     * A when expression with no else branch, so every Routes subtype must be placed in a group
     * here before the code compiles.
     */
    private fun canonicalPlanFor(route: Routes): WebNavigationPlan? = when (route) {
        // Graph containers, dialogs, legal pages, the filter, product selection and the lock
        // chooser have no plan, and planFor returns null for them too.
        Routes.NavGraphUser,
        Routes.NavGraphDashboard,
        Routes.None, Routes.PrivacyPolicy, Routes.TermsAndConditions,
        Routes.Filter,
        Routes.InvoiceProductSelection,
        is Routes.DialogOperationProduct,
        is Routes.DialogOperationContact,
        is Routes.DialogOperationPrinter,
        is Routes.DialogOperationSource,
        is Routes.DialogOperationAccount,
        is Routes.DialogOperationInvoice,
        is Routes.DialogOperationReceive,
        is Routes.DialogOperationPayment,
        is Routes.DialogOperationTransfer,
        is Routes.DialogOperationDocument,
        is Routes.DialogOperationSalary,
        Routes.DialogOperationBusiness,
        is Routes.DialogOperationProjectScreen,
        is Routes.DialogOperationGroupScreen,
        is Routes.SecurityLockChoose -> null

        // Every sign-in step collapses to the same plan built from Routes.Phone; the SignIn and
        // VerifyCode arguments are not kept.
        Routes.Splash,
        Routes.Phone,
        is Routes.SignIn,
        is Routes.VerifyCode -> WebNavigationPlan(Routes.Phone)
        Routes.SignUp -> WebNavigationPlan(Routes.SignUp)
        is Routes.ResetPassword -> WebNavigationPlan(route)

        // These account-level screens stand alone outside the dashboard, although planFor may
        // still move Subscription and Backup under the home tab.
        Routes.Business,
        is Routes.Subscription,
        Routes.Profile,
        Routes.Session,
        Routes.ChangePassword,
        is Routes.ChangeMobileNumber,
        is Routes.ChangeAccountInformation,
        is Routes.Backup,
        Routes.AddBusiness -> WebNavigationPlan(route)

        // HomeTab is its own hub here, which makes planFor(route)?.home == route hold for HomeTab
        // in pathFor.
        Routes.Dashboard,
        Routes.HomeTab -> dashboardPlan(
            tab = Routes.HomeTab,
            hub = Routes.HomeTab,
        )

        // The route sits in the home slot, so its canonical home equals itself and pathFor never
        // adds the home marker to it.
        Routes.NotificationSetting -> dashboardPlan(Routes.HomeTab, route)

        Routes.BrowseTab -> dashboardPlan(
            tab = Routes.BrowseTab,
            browse = Routes.BrowseTab,
        )
        Routes.BusinessTab -> dashboardPlan(
            tab = Routes.BusinessTab,
            business = Routes.BusinessTab,
        )
        // AboutAino is passed as the tab itself, with all three sub-route slots left empty.
        Routes.AboutAino -> dashboardPlan(route)

        is Routes.Invoice,
        is Routes.CashFlow,
        Routes.Transfer,
        Routes.Document,
        Routes.PaidCheque,
        Routes.ReceivedCheque,
        Routes.Salary,
        Routes.BalanceSheet,
        Routes.CapitalStatement,
        Routes.JournalReport,
        Routes.LedgerReport,
        Routes.GeneralLedgerReport,
        Routes.TrialBalanceReport,
        Routes.AccountReviewReport,
        Routes.DetailAccountReviewReport,
        is Routes.AccountTransactions,
        Routes.InventoryReport,
        Routes.SalesByProductReport,
        Routes.PurchasesByProductReport,
        Routes.SalesByInvoiceReport,
        Routes.PurchasesByInvoiceReport,
        Routes.InvoiceSummaryByContactReport,
        Routes.DebtorCreditorReport,
        Routes.IncomeStatement,
        Routes.UserLogs,
        is Routes.InvoiceView,
        is Routes.CashFlowView,
        is Routes.TransferView,
        is Routes.SalaryView,
        is Routes.DocumentView,
        is Routes.ChequeView -> dashboardPlan(
            tab = Routes.BrowseTab,
            browse = route,
        )

        is Routes.Product,
        is Routes.ProductView,
        Routes.Contact,
        is Routes.ContactView,
        Routes.Source,
        is Routes.SourceList,
        is Routes.SourceView,
        Routes.Account,
        Routes.Balance,
        Routes.Setting,
        Routes.Membership,
        Routes.PrintSetting,
        Routes.PrinterSetting,
        Routes.FinancialSetting,
        Routes.CloseFinancialYear,
        Routes.Shareholder,
        Routes.AppearanceSetting,
        Routes.SecurityLockSetting,
        Routes.ProjectScreen -> dashboardPlan(
            tab = Routes.BusinessTab,
            business = route,
        )

        is Routes.OperationFlow -> operationPlan(route.operationStartDestination())
        is Routes.OperationProduct,
        is Routes.OperationContact,
        is Routes.OperationPrinter,
        is Routes.OperationSource,
        is Routes.OperationAccount,
        is Routes.OperationInvoice,
        is Routes.OperationReceive,
        is Routes.OperationPayment,
        is Routes.OperationTransfer,
        is Routes.OperationDocument,
        is Routes.OperationSalary,
        Routes.OperationBusiness,
        is Routes.OperationProjectScreen,
        is Routes.OperationMembership,
        is Routes.OperationGroupScreen,
        is Routes.OperationBalanceScreen -> operationPlan(route)
    }

    /**
     * The main route is always Dashboard, and tab fills the dashboard slot. Callers in this file
     * set at most one of hub, browse or business, and when one is set it matches the tab; the
     * others stay null.
     */
    private fun dashboardPlan(
        tab: Routes,
        hub: Routes? = null,
        browse: Routes? = null,
        business: Routes? = null,
    ): WebNavigationPlan = WebNavigationPlan(
        main = Routes.Dashboard,
        dashboard = tab,
        home = hub,
        browse = browse,
        business = business,
    )

    /**
     * The main route is an OperationFlow naming the start pane, and the operation slot holds the
     * original route.
     */
    private fun operationPlan(route: Routes): WebNavigationPlan {
        // Only receive, payment, transfer, salary and document get their own start name; product,
        // contact, account, business and every other operation fall back to "invoice".
        val start = when (route) {
            is Routes.OperationReceive -> "receive"
            is Routes.OperationPayment -> "payment"
            is Routes.OperationTransfer -> "transfer"
            is Routes.OperationSalary -> "salary"
            is Routes.OperationDocument -> "document"
            else -> "invoice"
        }
        // Only receive and payment pass a type on. Example: OperationPayment with type T gives
        // OperationFlow("payment", T), while OperationTransfer gives OperationFlow("transfer",
        // null).
        val cashFlowType = when (route) {
            is Routes.OperationReceive -> route.type
            is Routes.OperationPayment -> route.type
            else -> null
        }
        return WebNavigationPlan(
            main = Routes.OperationFlow(start, cashFlowType),
            operation = route,
        )
    }

}

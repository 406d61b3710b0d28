package com.garvatia.aino.kmp.data.di

import com.garvatia.aino.kmp.data.repository.AccountRepository
import com.garvatia.aino.kmp.data.repository.BalanceRepository
import com.garvatia.aino.kmp.data.repository.CashFlowRepository
import com.garvatia.aino.kmp.data.repository.ChequeRepository
import com.garvatia.aino.kmp.data.repository.ContactRepository
import com.garvatia.aino.kmp.data.repository.DescriptionRepository
import com.garvatia.aino.kmp.data.repository.DocumentRepository
import com.garvatia.aino.kmp.data.repository.GroupRepository
import com.garvatia.aino.kmp.data.repository.InvoiceRepository
import com.garvatia.aino.kmp.data.repository.OperationBalanceRepository
import com.garvatia.aino.kmp.data.repository.ProductPriceRepository
import com.garvatia.aino.kmp.data.repository.ProductRepository
import com.garvatia.aino.kmp.data.repository.ProjectRepository
import com.garvatia.aino.kmp.data.repository.ReportRepository
import com.garvatia.aino.kmp.data.repository.SalaryRepository
import com.garvatia.aino.kmp.data.repository.SettingsRepository
import com.garvatia.aino.kmp.data.repository.ShareholderRepository
import com.garvatia.aino.kmp.data.repository.SourceRepository
import com.garvatia.aino.kmp.data.repository.TransferRepository
import com.garvatia.aino.kmp.data.repository.UserLogRepository
import com.garvatia.aino.kmp.ui.viewmodel.AccountBalanceViewModel
import com.garvatia.aino.kmp.ui.viewmodel.AccountOperationViewModel
import com.garvatia.aino.kmp.ui.viewmodel.AccountReviewViewModel
import com.garvatia.aino.kmp.ui.viewmodel.AccountTransactionsViewModel
import com.garvatia.aino.kmp.ui.viewmodel.AccountViewModel
import com.garvatia.aino.kmp.ui.viewmodel.CapitalStatementReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.CashFlowViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ChequeViewModel
import com.garvatia.aino.kmp.ui.viewmodel.CloseFinancialYearViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ContactViewModel
import com.garvatia.aino.kmp.ui.viewmodel.DashboardViewModel
import com.garvatia.aino.kmp.ui.viewmodel.DashboardWidgetsViewModel
import com.garvatia.aino.kmp.ui.viewmodel.DebtorCreditorReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.DescriptionViewModel
import com.garvatia.aino.kmp.ui.viewmodel.DetailAccountReviewViewModel
import com.garvatia.aino.kmp.ui.viewmodel.DocumentViewModel
import com.garvatia.aino.kmp.ui.viewmodel.FinancialSettingViewModel
import com.garvatia.aino.kmp.ui.viewmodel.GeneralLedgerReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.GroupViewModel
import com.garvatia.aino.kmp.ui.viewmodel.InventoryReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceSummaryByContactViewModel
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceTradeReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceViewModel
import com.garvatia.aino.kmp.ui.viewmodel.JournalReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.LedgerReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.MembershipViewModel
import com.garvatia.aino.kmp.ui.viewmodel.OperationBalanceViewModel
import com.garvatia.aino.kmp.ui.viewmodel.PrintSettingViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ProductPriceViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ProductTradeReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ProductViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ProjectViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.SalaryViewModel
import com.garvatia.aino.kmp.ui.viewmodel.SettingsViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ShareholderViewModel
import com.garvatia.aino.kmp.ui.viewmodel.SourceViewModel
import com.garvatia.aino.kmp.ui.viewmodel.TransferViewModel
import com.garvatia.aino.kmp.ui.viewmodel.TrialBalanceViewModel
import com.garvatia.aino.kmp.ui.viewmodel.UserLogViewModel
import org.koin.core.module.Module
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

// Koin registration of the business repositories (singletons) and view models (factories).
// Each definition body is an appBusinessModuleDefinitionN helper declared elsewhere in this file.
fun appBusinessModule(): Module = module {
    // Each single is built lazily on its first lookup and then cached for the life of the Koin
    // application. The parameters passed in as it only reach the first construction. Later lookups
    // get the cached instance and never see their own parameters.
    single<ProductRepository> { appBusinessModuleDefinition0(this, it) }
    single<ContactRepository> { appBusinessModuleDefinition1(this, it) }
    single<GroupRepository> { appBusinessModuleDefinition2(this, it) }
    single<DescriptionRepository> { appBusinessModuleDefinition3(this, it) }
    single<SourceRepository> { appBusinessModuleDefinition4(this, it) }
    single<ProjectRepository> { appBusinessModuleDefinition5(this, it) }
    single<ProductPriceRepository> { appBusinessModuleDefinition6(this, it) }
    single<DocumentRepository> { appBusinessModuleDefinition7(this, it) }
    single<InvoiceRepository> { appBusinessModuleDefinition8(this, it) }
    single<CashFlowRepository> { appBusinessModuleDefinition9(this, it) }
    single<TransferRepository> { appBusinessModuleDefinition10(this, it) }
    single<AccountRepository> { appBusinessModuleDefinition11(this, it) }
    single<ChequeRepository> { appBusinessModuleDefinition12(this, it) }
    single<BalanceRepository> { appBusinessModuleDefinition13(this, it) }
    single<OperationBalanceRepository> { appBusinessModuleDefinition14(this, it) }
    single<SettingsRepository> { appBusinessModuleDefinition15(this, it) }
    single<ShareholderRepository> { appBusinessModuleDefinition16(this, it) }
    single<ReportRepository> { appBusinessModuleDefinition17(this, it) }
    single<UserLogRepository> { appBusinessModuleDefinition18(this, it) }
    // View model definitions give each ViewModelStoreOwner its own instance, kept by that owner's
    // store. Two screens asking for the same view model type therefore do not share state, unlike
    // the repositories above.
    viewModel<DashboardWidgetsViewModel> { appBusinessModuleDefinition19(this, it) }
    viewModel<DashboardViewModel> { appBusinessModuleDefinition20(this, it) }
    viewModel<ProductViewModel> { appBusinessModuleDefinition21(this, it) }
    viewModel<ContactViewModel> { appBusinessModuleDefinition22(this, it) }
    viewModel<GroupViewModel> { appBusinessModuleDefinition23(this, it) }
    viewModel<DescriptionViewModel> { appBusinessModuleDefinition24(this, it) }
    viewModel<SourceViewModel> { appBusinessModuleDefinition25(this, it) }
    viewModel<ProjectViewModel> { appBusinessModuleDefinition26(this, it) }
    viewModel<ProductPriceViewModel> { appBusinessModuleDefinition27(this, it) }
    viewModel<DocumentViewModel> { appBusinessModuleDefinition28(this, it) }
    viewModel<InvoiceViewModel> { appBusinessModuleDefinition29(this, it) }
    viewModel<CashFlowViewModel> { appBusinessModuleDefinition30(this, it) }
    // The registration order inside module does not control which definition is built first. Koin
    // resolves dependencies when they are looked up, not when they are declared, so
    // SalaryRepository can sit among the view models and still serve SalaryViewModel and any other
    // consumer.
    single<SalaryRepository> { appBusinessModuleDefinition31(this, it) }
    viewModel<SalaryViewModel> { appBusinessModuleDefinition32(this, it) }
    viewModel<TransferViewModel> { appBusinessModuleDefinition33(this, it) }
    viewModel<AccountViewModel> { appBusinessModuleDefinition34(this, it) }
    viewModel<AccountOperationViewModel> { appBusinessModuleDefinition35(this, it) }
    viewModel<ChequeViewModel> { appBusinessModuleDefinition36(this, it) }
    viewModel<SettingsViewModel> { appBusinessModuleDefinition37(this, it) }
    viewModel<PrintSettingViewModel> { appBusinessModuleDefinition38(this, it) }
    viewModel<FinancialSettingViewModel> { appBusinessModuleDefinition39(this, it) }
    viewModel<CloseFinancialYearViewModel> { appBusinessModuleDefinition40(this, it) }
    viewModel<ShareholderViewModel> { appBusinessModuleDefinition41(this, it) }
    viewModel<AccountBalanceViewModel> { appBusinessModuleDefinition42(this, it) }
    viewModel<OperationBalanceViewModel> { appBusinessModuleDefinition43(this, it) }
    viewModel<ReportViewModel> { appBusinessModuleDefinition44(this, it) }
    viewModel<InventoryReportViewModel> { appBusinessModuleDefinition45(this, it) }
    viewModel<ProductTradeReportViewModel> { appBusinessModuleDefinition46(this, it) }
    viewModel<InvoiceTradeReportViewModel> { appBusinessModuleDefinition47(this, it) }
    viewModel<InvoiceSummaryByContactViewModel> { appBusinessModuleDefinition48(this, it) }
    viewModel<DebtorCreditorReportViewModel> { appBusinessModuleDefinition49(this, it) }
    viewModel<CapitalStatementReportViewModel> { appBusinessModuleDefinition50(this, it) }
    viewModel<JournalReportViewModel> { appBusinessModuleDefinition51(this, it) }
    viewModel<LedgerReportViewModel> { appBusinessModuleDefinition52(this, it) }
    viewModel<GeneralLedgerReportViewModel> { appBusinessModuleDefinition53(this, it) }
    viewModel<DetailAccountReviewViewModel> { appBusinessModuleDefinition54(this, it) }
    viewModel<TrialBalanceViewModel> { appBusinessModuleDefinition55(this, it) }
    viewModel<AccountReviewViewModel> { appBusinessModuleDefinition56(this, it) }
    viewModel<AccountTransactionsViewModel> { appBusinessModuleDefinition57(this, it) }
    viewModel<UserLogViewModel> { appBusinessModuleDefinition58(this, it) }
    // Each type appears only once in this module. A second registration for the same type would
    // replace the first one when overrides are allowed, or fail at startup when they are not.
    viewModel<MembershipViewModel> { appBusinessModuleDefinition59(this, it) }
}

/*
 * Builds the Koin dependency graph: the modules below declare how the container creates platform
 * services, the network client, the database and its DAOs, repositories, use cases and view
 * models. Callers pass the result of getModules to Koin at startup, and each definition's
 * constructor arguments are then resolved by type from whatever modules are loaded together.
 * Repositories draw on DAOs, DAOs draw on the single database instance, and use cases and view
 * models draw on repositories. Most services are singletons, while view models are either
 * factories or lifecycle-bound viewModel definitions.
 */
package com.garvatia.aino.kmp.data.di

import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.kmp.data.repository.BalanceRepository
import com.garvatia.aino.kmp.data.repository.ChequeRepository
import com.garvatia.aino.kmp.data.repository.OperationBalanceRepository
import com.garvatia.aino.kmp.data.repository.ReportRepository
import com.garvatia.aino.kmp.data.repository.SettingsRepository
import com.garvatia.aino.kmp.data.repository.ShareholderRepository
import com.garvatia.aino.kmp.data.repository.UserLogRepository
import com.garvatia.aino.kmp.data.repository.UserRepository
import com.garvatia.aino.kmp.ui.viewmodel.AccountBalanceViewModel
import com.garvatia.aino.kmp.ui.viewmodel.AccountReviewViewModel
import com.garvatia.aino.kmp.ui.viewmodel.AccountTransactionsViewModel
import com.garvatia.aino.kmp.ui.viewmodel.CapitalStatementReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ChequeViewModel
import com.garvatia.aino.kmp.ui.viewmodel.CloseFinancialYearViewModel
import com.garvatia.aino.kmp.ui.viewmodel.DebtorCreditorReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.DetailAccountReviewViewModel
import com.garvatia.aino.kmp.ui.viewmodel.FinancialSettingViewModel
import com.garvatia.aino.kmp.ui.viewmodel.GeneralLedgerReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.InventoryReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceSummaryByContactViewModel
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceTradeReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.JournalReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.LedgerReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.MembershipViewModel
import com.garvatia.aino.kmp.ui.viewmodel.OperationBalanceViewModel
import com.garvatia.aino.kmp.ui.viewmodel.PrintSettingViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ProductTradeReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.SettingsViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ShareholderViewModel
import com.garvatia.aino.kmp.ui.viewmodel.TrialBalanceViewModel
import com.garvatia.aino.kmp.ui.viewmodel.UserLogViewModel
import org.koin.core.module.Module
import org.koin.core.module.dsl.factoryOf
import org.koin.core.module.dsl.singleOf
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

/**
 * Returns the platform module, then the network module only when useNetwork is true, then the four
 * shared modules. For example, true yields six modules and false yields five. Any definition that
 * asks for HttpClientFactory or AppService fails to resolve when useNetwork is false, because
 * those two are declared only in networkModule.
 */
fun getModules(useNetwork: Boolean): List<Module> {
    // getPlatformDataModule is called here on every call to getModules, so each call gets a
    // freshly built Module instance rather than a shared one.
    val list = if (useNetwork) listOf(getPlatformDataModule(), networkModule) else listOf(getPlatformDataModule())
    // The + creates a new list, so the cached originModules list is never modified by this
    // concatenation.
    return list + originModules
}

/**
 * The list is built on first access and the same list instance is reused afterwards. Koin resolves
 * definitions across all loaded modules at lookup time, so the order here does not control
 * dependency order.
 */
val originModules by lazy { listOf(
    viewModelModule, databaseModule, useCaseModule, repositoryModule
) }

/**
 * Both are singletons, so one HTTP client factory and one service instance are shared by
 * everything that injects them.
 */
private val networkModule = module {
    singleOf(::HttpClientFactory)
    singleOf(::AppService)
}

/**
 * Declared as a function rather than a val, so every call constructs a new module object holding
 * its own AuthManager definition.
 */
fun getPlatformDataModule() = module {
    singleOf(::AuthManager)
}

/**
 * The cache service, the database factory and the database created from it are all singletons, so
 * the database is opened at most once per container.
 */
private val databaseModule = module {
    singleOf(::AppCacheService)
    singleOf(::DatabaseFactory)

    // The database is created lazily the first time something requests it, normally when the first
    // DAO below is resolved. Its registered type is whatever createDatabase returns, and the DAO
    // definitions look it up as AppDatabase.
    single { get<DatabaseFactory>().createDatabase() }
}

/**
 * Each DAO is obtained once from the shared database and cached as a singleton, so every
 * repository that injects a given DAO receives the same instance.
 */
private val repositoryModule = module {
    single { get<AppDatabase>().productDao() }
    single { get<AppDatabase>().contactDao() }
    single { get<AppDatabase>().invoiceDao() }
    single { get<AppDatabase>().invoiceItemDao() }
    single { get<AppDatabase>().invoiceCustomFinishingDao() }
    single { get<AppDatabase>().purchaseBillDao() }
    single { get<AppDatabase>().chequeDao() }
    single { get<AppDatabase>().shareholderDao() }
    single { get<AppDatabase>().shareholderShareDao() }
    single { get<AppDatabase>().shareholderDueDao() }
    single { get<AppDatabase>().projectDao() }
    single { get<AppDatabase>().shareOperationDao() }
    single { get<AppDatabase>().shareOperationItemDao() }
    single { get<AppDatabase>().dueOperationDao() }
    single { get<AppDatabase>().dueOperationItemDao() }
    single { get<AppDatabase>().profitDistributionDao() }
    single { get<AppDatabase>().profitDistributionItemDao() }

    // singleOf matches each repository constructor's parameters by type against the DAOs above and
    // other loaded definitions. A missing dependency surfaces only when that repository is first
    // requested.
    singleOf(::BusinessRepository)
    singleOf(::ProductRepository)
    singleOf(::ContactRepository)
    singleOf(::ContactGroupRepository)
    singleOf(::ProjectRepository)
    singleOf(::ProjectGroupRepository)
    singleOf(::InvoiceRepository)
    singleOf(::InvoiceItemRepository)
    singleOf(::InvoiceCustomFinishingRepository)
    singleOf(::PurchaseBillRepository)
    singleOf(::PurchaseBillItemRepository)
    singleOf(::PurchaseBillCustomFinishingRepository)
    singleOf(::ChequeRepository)
    singleOf(::ShareholderRepository)
    singleOf(::ShareOperationRepository)
    singleOf(::DueOperationRepository)
    singleOf(::ShareholderShareRepository)
    singleOf(::ShareholderDueRepository)
    singleOf(::ProfitDistributionRepository)
    singleOf(::UserLogRepository)
    singleOf(::AcDocumentRepository)
    singleOf(::AccountRepository)
    singleOf(::GoodsForSaleRepository)
    singleOf(::OperationBalanceRepository)
    singleOf(::BalanceRepository)
    singleOf(::ReportRepository)
    singleOf(::UserRepository)
    singleOf(::SettingsRepository)
}

/**
 * Use cases are singletons, so any state they hold lives for the whole container and is shared by
 * every view model that injects them.
 */
val useCaseModule = module {
    singleOf(::GetFilteredProductsUseCase)
    singleOf(::GetFilteredProductUseCase)
    singleOf(::AddProductUseCase)
    singleOf(::EditProductUseCase)
    singleOf(::DeleteProductUseCase)
    singleOf(::GetFilteredContactsUseCase)
    singleOf(::GetAllContactUseCase)
    singleOf(::AddContactUseCase)
    singleOf(::EditContactUseCase)
    singleOf(::DeleteContactUseCase)
    singleOf(::GetFilteredProjectsUseCase)
    singleOf(::AddProjectUseCase)
    singleOf(::EditProjectUseCase)
    singleOf(::DeleteProjectUseCase)
    singleOf(::GetSaleInvoiceProductUseCase)
    singleOf(::GetFilteredInvoicesUseCase)
    singleOf(::GetFilteredInvoiceUseCase)
    singleOf(::GetFilteredInvoiceByContactUseCase)
    singleOf(::AddSaleInvoiceUseCase)
    singleOf(::EditSaleInvoiceUseCase)
    singleOf(::DeleteInvoiceUseCase)
    singleOf(::GetPurchaseBillProductUseCase)
    singleOf(::GetFilteredPurchaseBillUseCase)
    singleOf(::GetFilteredPurchaseBillByContactUseCase)
    singleOf(::AddPurchaseBillUseCase)
    singleOf(::EditPurchaseBillUseCase)
    singleOf(::DeletePurchaseBillUseCase)
    singleOf(::GetAllChequeUseCase)
    singleOf(::GetInvoiceChequeUseCase)
    singleOf(::GetFilteredShareholdersUseCase)
    singleOf(::AddShareholderUseCase)
    singleOf(::AddShareholderWithAcDocumentUseCase)
    singleOf(::EditShareholderUseCase)
    singleOf(::DeleteShareholderUseCase)
    singleOf(::GetFilteredShareOperationUseCase)
    singleOf(::AddShareOperationUseCase)
    singleOf(::AddShareOperationWithAcDocumentUseCase)
    singleOf(::GetFilteredDueOperationUseCase)
    singleOf(::AddDueOperationUseCase)
    singleOf(::AddDueOperationWithAcDocumentUseCase)
    singleOf(::GetFilteredProfitDistributionUseCase)
    singleOf(::AddProfitDistributionUseCase)
    singleOf(::AddProfitDistributionWithAcDocumentUseCase)
    singleOf(::GetFilteredUserLogUseCase)
    singleOf(::UpdateBillStateUseCase)
    singleOf(::CheckPurchaseAccountExistsUseCase)
    singleOf(::CheckAccountBalanceExistsUseCase)
    singleOf(::GetFilteredGoodsForSaleUseCase)
    singleOf(::CheckIsInInventoryProductUseCase)
    singleOf(::GetSaleGoodsInsertItemsUseCase)
}

/**
 * Every entry here is a factory, so each request builds a new instance that is not retained across
 * a ViewModelStoreOwner's configuration changes.
 */
private val viewModelModule = module {
    factoryOf(::MainViewModel)

    // Business and app-level orchestrators
    factoryOf(::MainModuleViewModel)
    factoryOf(::LoginViewModel)
    factoryOf(::BusinessViewModel)

    // Auth & Onboarding
    factoryOf(::SignUpViewModel)
    factoryOf(::OTPViewModel)
    factoryOf(::InvoiceSequenceViewModel)
    factoryOf(::BusinessActivityTypeViewModel)
    factoryOf(::BusinessSettlementTypeViewModel)
    // The constructor argument comes from the parameters the caller supplies when requesting this
    // view model, not from the container. A request without parameters cannot satisfy it.
    factory { parameters -> CreateBusinessViewModel(parameters.get()) }
    factoryOf(::SelectFinancialYearViewModel)
    factoryOf(::CreateFinancialYearViewModel)

    // Contacts
    factoryOf(::ContactsViewModel)
    factoryOf(::AddContactViewModel)
    factoryOf(::EditContactViewModel)

    // Products
    factoryOf(::ProductsViewModel)
    factoryOf(::AddProductViewModel)
    factoryOf(::EditProductViewModel)

    // Projects
    factoryOf(::ProjectsViewModel)
    factoryOf(::AddProjectViewModel)
    factoryOf(::EditProjectViewModel)
    factoryOf(::AddProjectCategoryViewModel)

    // Invoices & Purchases
    factoryOf(::AddSaleInvoiceViewModel)
    factoryOf(::AddPurchaseBillViewModel)
    factoryOf(::InvoiceSummaryViewModel)
    factoryOf(::PurchaseSummaryViewModel)

    // Cheques & Receipts
    factoryOf(::ChequesViewModel)
    factoryOf(::AddExpenseByChequeViewModel)
    factoryOf(::AddIncomeByChequeViewModel)
    factoryOf(::AddChequeBookViewModel)
    factoryOf(::RegisterExpenseByChequeViewModel)
    factoryOf(::RegisterIncomeByChequeViewModel)

    // Capital & Users
    factoryOf(::CapitalStructureViewModel)
    factoryOf(::CapitalStructureTabletViewModel)
    factoryOf(::CapitalStructureMobileViewModel)
    factoryOf(::UserLogViewModel)

    // Settings
    factoryOf(::SettingsViewModel)
    factoryOf(::BusinessProfileViewModel)
    factoryOf(::InvoiceSettingViewModel)
    factoryOf(::PrintSettingViewModel)
    factoryOf(::FinancialSettingViewModel)
    factoryOf(::InvoiceRelatedAccountViewModel)
    factoryOf(::CloseFinancialYearViewModel)

    // Report
    factoryOf(::ReportViewModel)
    factoryOf(::InventoryReportViewModel)
    factoryOf(::InvoiceTradeReportViewModel)
    factoryOf(::ProductTradeReportViewModel)
    factoryOf(::InvoiceSummaryByContactViewModel)
    factoryOf(::DebtorCreditorReportViewModel)
    factoryOf(::CapitalStatementReportViewModel)
    factoryOf(::JournalReportViewModel)
    factoryOf(::LedgerReportViewModel)
    factoryOf(::GeneralLedgerReportViewModel)
    factoryOf(::DetailAccountReviewViewModel)
    factoryOf(::AccountReviewViewModel)
    factoryOf(::AccountTransactionsViewModel)
    factoryOf(::TrialBalanceViewModel)

    // Balance sheets
    factoryOf(::BalanceViewModel)
    factoryOf(::AccountBalanceViewModel)
    factoryOf(::OperationBalanceViewModel)

    // Transactions
    factoryOf(::DocumentTypeViewModel)
    factoryOf(::AddLoanViewModel)
    factoryOf(::AddReturnLoanViewModel)
    factoryOf(::AddDepositToCashViewModel)
    factoryOf(::TranslatePreviewViewModel)
}

/**
 * Unlike viewModelModule, most entries here use viewModel, so Koin keeps one instance per
 * ViewModelStoreOwner. Several classes, such as SettingsViewModel and ReportViewModel, are also
 * declared as factories in viewModelModule.
 */
val appBusinessModule = module {
    // Invoices / POS tablet
    factoryOf(::TabletSaleListViewModel)
    // Cheques
    viewModel { ChequeViewModel(get()) }
    // Settings
    viewModel { SettingsViewModel(get(), get()) }
    viewModel { PrintSettingViewModel(get()) }
    viewModel { FinancialSettingViewModel(get()) }
    viewModel { CloseFinancialYearViewModel(get()) }
    // Capital
    viewModel { ShareholderViewModel(get()) }
    // Balance sheets
    viewModel { AccountBalanceViewModel(get()) }
    viewModel { OperationBalanceViewModel(get()) }
    // Report
    viewModel { ReportViewModel(get()) }
    viewModel { InventoryReportViewModel(get()) }
    // The first argument is taken from call-site parameters and the second is resolved from the
    // container, so callers must pass exactly the value for the first slot.
    viewModel { parameters -> ProductTradeReportViewModel(parameters.get(), get()) }
    // Same split as the line above: the first argument comes from the caller's parameters and the
    // second from the container.
    viewModel { parameters -> InvoiceTradeReportViewModel(parameters.get(), get()) }
    viewModel { InvoiceSummaryByContactViewModel(get()) }
    viewModel { DebtorCreditorReportViewModel(get()) }
    viewModel { CapitalStatementReportViewModel(get()) }
    viewModel { JournalReportViewModel(get()) }
    viewModel { LedgerReportViewModel(get()) }
    viewModel { GeneralLedgerReportViewModel(get()) }
    viewModel { DetailAccountReviewViewModel(get()) }
    // The third argument is read from the PreferencesFKeys instance each time a view model is
    // created, so a new instance sees the property's value at that moment.
    viewModel { TrialBalanceViewModel(get(), get(), get<PreferencesFKeys>().trialBalancePageState) }
    viewModel { AccountReviewViewModel(get()) }
    viewModel { AccountTransactionsViewModel(get()) }
    // Users
    viewModel { UserLogViewModel(get()) }
    // Membership
    viewModel {
        // BusinessValue is looked up when the view model is built, and its business and financial
        // year ids are passed in as constructor values. A view model that already exists keeps the
        // ids it was given.
        val businessValue = get<BusinessValue>()
        MembershipViewModel(businessValue.businessId, businessValue.financialYearId, get())
    }
}

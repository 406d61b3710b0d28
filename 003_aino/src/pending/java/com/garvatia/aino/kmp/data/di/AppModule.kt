package com.garvatia.aino.kmp.data.di

import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.data.remote.api.RootApiService
import com.garvatia.aino.data.remote.api.UserApiService
import com.garvatia.aino.kmp.data.repository.RootRepository
import com.garvatia.aino.kmp.data.repository.RootRepositoryImpl
import com.garvatia.aino.kmp.data.repository.UserRepository
import com.garvatia.aino.kmp.data.repository.UserRepositoryImpl
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.notifications.NotificationCoordinator
import com.garvatia.aino.kmp.ui.viewmodel.AddBusinessViewModel
import com.garvatia.aino.kmp.ui.viewmodel.AppUpdateViewModel
import com.garvatia.aino.kmp.ui.viewmodel.BackupViewModel
import com.garvatia.aino.kmp.ui.viewmodel.BusinessSubscriptionViewModel
import com.garvatia.aino.kmp.ui.viewmodel.BusinessViewModel
import com.garvatia.aino.kmp.ui.viewmodel.PrinterViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ProfileViewModel
import com.garvatia.aino.kmp.ui.viewmodel.SessionViewModel
import com.garvatia.aino.kmp.ui.viewmodel.UserViewModel
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.printing.DevicePrinterStore
import com.garvatia.aino.utils.TokenManager
import io.ktor.client.HttpClient
import org.koin.core.module.Module
import org.koin.core.module.dsl.viewModel
import org.koin.core.scope.Scope
import org.koin.dsl.module
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.kmp.data.repository.AccountRepository
import com.garvatia.aino.kmp.data.repository.AccountRepositoryImpl
import com.garvatia.aino.kmp.data.repository.BalanceRepository
import com.garvatia.aino.kmp.data.repository.BalanceRepositoryImpl
import com.garvatia.aino.kmp.data.repository.CashFlowRepository
import com.garvatia.aino.kmp.data.repository.CashFlowRepositoryImpl
import com.garvatia.aino.kmp.data.repository.ChequeRepository
import com.garvatia.aino.kmp.data.repository.ChequeRepositoryImpl
import com.garvatia.aino.kmp.data.repository.ContactRepository
import com.garvatia.aino.kmp.data.repository.ContactRepositoryImpl
import com.garvatia.aino.kmp.data.repository.DescriptionRepository
import com.garvatia.aino.kmp.data.repository.DescriptionRepositoryImpl
import com.garvatia.aino.kmp.data.repository.DocumentRepository
import com.garvatia.aino.kmp.data.repository.DocumentRepositoryImpl
import com.garvatia.aino.kmp.data.repository.GroupRepository
import com.garvatia.aino.kmp.data.repository.GroupRepositoryImpl
import com.garvatia.aino.kmp.data.repository.InvoiceRepository
import com.garvatia.aino.kmp.data.repository.InvoiceRepositoryImpl
import com.garvatia.aino.kmp.data.repository.OperationBalanceRepository
import com.garvatia.aino.kmp.data.repository.OperationBalanceRepositoryImpl
import com.garvatia.aino.kmp.data.repository.ProductPriceRepository
import com.garvatia.aino.kmp.data.repository.ProductPriceRepositoryImpl
import com.garvatia.aino.kmp.data.repository.ProductRepository
import com.garvatia.aino.kmp.data.repository.ProductRepositoryImpl
import com.garvatia.aino.kmp.data.repository.ProjectRepository
import com.garvatia.aino.kmp.data.repository.ProjectRepositoryImpl
import com.garvatia.aino.kmp.data.repository.SettingsRepository
import com.garvatia.aino.kmp.data.repository.SettingsRepositoryImpl
import com.garvatia.aino.kmp.data.repository.SourceRepository
import com.garvatia.aino.kmp.data.repository.SourceRepositoryImpl
import com.garvatia.aino.kmp.data.repository.TransferRepository
import com.garvatia.aino.kmp.data.repository.TransferRepositoryImpl
import org.koin.core.parameter.ParametersHolder
import com.garvatia.aino.kmp.data.repository.ReportRepository
import com.garvatia.aino.kmp.data.repository.ReportRepositoryImpl
import com.garvatia.aino.kmp.data.repository.SalaryRepository
import com.garvatia.aino.kmp.data.repository.SalaryRepositoryImpl
import com.garvatia.aino.kmp.data.repository.ShareholderRepository
import com.garvatia.aino.kmp.data.repository.ShareholderRepositoryImpl
import com.garvatia.aino.kmp.data.repository.UserLogRepository
import com.garvatia.aino.kmp.data.repository.UserLogRepositoryImpl
import com.garvatia.aino.kmp.ui.viewmodel.AccountOperationViewModel
import com.garvatia.aino.kmp.ui.viewmodel.AccountViewModel
import com.garvatia.aino.kmp.ui.viewmodel.CashFlowViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ContactViewModel
import com.garvatia.aino.kmp.ui.viewmodel.DashboardViewModel
import com.garvatia.aino.kmp.ui.viewmodel.DashboardWidgetsViewModel
import com.garvatia.aino.kmp.ui.viewmodel.DescriptionViewModel
import com.garvatia.aino.kmp.ui.viewmodel.DocumentViewModel
import com.garvatia.aino.kmp.ui.viewmodel.GroupViewModel
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ProductPriceViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ProductViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ProjectViewModel
import com.garvatia.aino.kmp.ui.viewmodel.SalaryViewModel
import com.garvatia.aino.kmp.ui.viewmodel.SourceViewModel
import com.garvatia.aino.kmp.ui.viewmodel.TransferViewModel
import com.garvatia.aino.data.model.PreferencesFKeys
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
import org.koin.core.module.dsl.factoryOf
import org.koin.core.module.dsl.singleOf

/**
 * Singles here are built lazily on first lookup rather than at startKoin, so a failing constructor
 * only surfaces when something first asks for it.
 */
val appMainModule: Module = module(createdAtStart = false) {
    appMainModuleDefinitions(this)
}

// Registers the app's main Koin definitions: singletons and view model factories.
private val appMainModule = module {
    // Printer data store instance
    single { DevicePrinterStore() }
    // Printer view model instance
    viewModel { PrinterViewModel(get(), get(), get(), get(), null) }
    single { NotificationCoordinator(get()) }
    // One shared instance, built on first request.
    single { RootApiService(get()) }
    single { UserApiService(get()) }
    single { BusinessApiService(get()) }
    single { RootRepository(get()) }
    single { UserRepository(get()) }

    // Each owner gets its own instance, kept for the life of its ViewModel store.
    viewModel { UserViewModel(get()) }
    viewModel { AppUpdateViewModel(get()) }

    // Each get() is matched by parameter type; a type missing from every loaded module throws when
    // this view model is created.
    viewModel { BusinessViewModel(get(), get(), get(), get()) }

    viewModel { AddBusinessViewModel(get()) }
    viewModel { ProfileViewModel(get()) }
    viewModel { BusinessSubscriptionViewModel(get()) }
    viewModel { SessionViewModel(get()) }
    viewModel { BackupViewModel(get()) }

    // Declaration order doesn't matter, because Koin resolves lazily, so earlier definitions may
    // depend on this one.
    single { ScreenHelper() }
}

val appBusinessModule: Module = module(createdAtStart = false) {
}

/**
 * Definition order here does not matter: Koin resolves each get() lazily when an instance is first
 * requested, so a repository may be listed after the view models that need it.
 */
val appBusinessModule = module {
    // single builds each repository once per Koin context, so the businessId and financialYearId
    // read in its factory stay fixed for that instance even if BusinessValue later resolves to
    // other values.
    single { shareholderRepository() }
    single { reportRepository() }
    single { userLogRepository() }
    // viewModel gives each ViewModelStore owner its own instance, and a new one is built after
    // that owner is cleared.
    viewModel { dashboardWidgetsVm() }
    viewModel { dashboardVm() }
    viewModel { productVm() }
    viewModel { contactVm() }
    viewModel { groupVm() }
    viewModel { descriptionVm() }
    viewModel { sourceVm() }
    viewModel { projectVm() }
    viewModel { productPriceVm() }
    viewModel { documentVm() }
    viewModel { invoiceVm() }
    viewModel { cashFlowVm() }
    single { salaryRepository() }
    viewModel { salaryVm() }
    viewModel { transferVm() }
    viewModel { accountVm() }
    viewModel { accountOperationVm() }
}

/**
 * getModules does not include this module. Several types here are also declared in viewModelModule
 * with factoryOf, and here they get explicit arguments and Koin's view model scope.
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
    // The first constructor argument comes from parameters supplied at the injection call site.
    // The second comes from the graph. Requesting this without a parameter fails.
    viewModel { parameters -> ProductTradeReportViewModel(parameters.get(), get()) }
    viewModel { parameters -> InvoiceTradeReportViewModel(parameters.get(), get()) }
    viewModel { InvoiceSummaryByContactViewModel(get()) }
    viewModel { DebtorCreditorReportViewModel(get()) }
    viewModel { CapitalStatementReportViewModel(get()) }
    viewModel { JournalReportViewModel(get()) }
    viewModel { LedgerReportViewModel(get()) }
    viewModel { GeneralLedgerReportViewModel(get()) }
    viewModel { DetailAccountReviewViewModel(get()) }
    // Only the trialBalancePageState member of PreferencesFKeys is passed in, read from the graph
    // when the view model is created, not the whole PreferencesFKeys object.
    viewModel { TrialBalanceViewModel(get(), get(), get<PreferencesFKeys>().trialBalancePageState) }
    viewModel { AccountReviewViewModel(get()) }
    viewModel { AccountTransactionsViewModel(get()) }
    // Users
    viewModel { UserLogViewModel(get()) }
    // Membership
    viewModel {
        // businessId and financialYearId are read when the view model is created and passed as
        // plain arguments, so the view model does not hold BusinessValue itself.
        val businessValue = get<BusinessValue>()
        MembershipViewModel(businessValue.businessId, businessValue.financialYearId, get())
    }
}

/**
 * Definition order does not matter because each lambda resolves its dependencies when first
 * called. PreferencesHelper, HttpClient and TokenManager are not declared here, so another module
 * loaded alongside this one must provide them or the first lookup throws.
 */
private fun appMainModuleDefinitions(module: Module) {
    with(module) {
        // One shared store, so every PrinterViewModel sees the same instance.
        single<DevicePrinterStore> { createDevicePrinterStore() }
        // viewModel gives each ViewModelStoreOwner its own instance, kept until that owner is
        // cleared.
        viewModel { createPrinterViewModel() }
        // Its BusinessApiService is declared below; the lazy lookup makes that fine.
        single { createNotificationCoordinator() }

        // All three services receive the same HttpClient instance.
        single { createRootApiService() }
        single { createUserApiService() }
        single { createBusinessApiService() }

        // The binding is to the interface type only, so asking for RootRepositoryImpl directly
        // finds no definition.
        single<RootRepository> { createRootRepository() }
        single<UserRepository> { createUserRepository() }

        viewModel { createUserViewModel() }
        viewModel { createAppUpdateViewModel() }
        viewModel { createBusinessViewModel() }
        viewModel { createAddBusinessViewModel() }
        viewModel { createProfileViewModel() }
        viewModel { createBusinessSubscriptionViewModel() }
        viewModel { createSessionViewModel() }
        viewModel { createBackupViewModel() }

        single { createScreenHelper() }
    }
}

private fun Scope.createDevicePrinterStore(): DevicePrinterStore {
    return DevicePrinterStore(get<PreferencesHelper>())
}

private fun Scope.createPrinterViewModel(): PrinterViewModel {
    return PrinterViewModel(get<DevicePrinterStore>())
}

private fun Scope.createNotificationCoordinator(): NotificationCoordinator {
    return NotificationCoordinator(
        get<BusinessApiService>(),
        get<PreferencesHelper>()
    )
}

private fun Scope.createRootApiService(): RootApiService {
    return RootApiService(
        get<HttpClient>()
    )
}

private fun Scope.createUserApiService(): UserApiService {
    return UserApiService(
        get<HttpClient>()
    )
}

private fun Scope.createBusinessApiService(): BusinessApiService {
    return BusinessApiService(
        get<HttpClient>()
    )
}

private fun Scope.createRootRepository(): RootRepository {
    return RootRepositoryImpl(
        get<RootApiService>()
    )
}

private fun Scope.createUserRepository(): UserRepository {
    return UserRepositoryImpl(
        get<UserApiService>()
    )
}

private fun Scope.createUserViewModel(): UserViewModel {
    return UserViewModel(
        get<RootRepository>(),
        get<UserRepository>()
    )
}

private fun Scope.createAppUpdateViewModel(): AppUpdateViewModel {
    return AppUpdateViewModel(
        get<RootRepository>(),
        get<PreferencesHelper>()
    )
}

private fun Scope.createBusinessViewModel(): BusinessViewModel {
    return BusinessViewModel(
        get<UserRepository>()
    )
}

private fun Scope.createAddBusinessViewModel(): AddBusinessViewModel {
    return AddBusinessViewModel(
        get<UserRepository>()
    )
}

private fun Scope.createProfileViewModel(): ProfileViewModel {
    return ProfileViewModel(
        get<UserRepository>()
    )
}

private fun Scope.createBusinessSubscriptionViewModel(): BusinessSubscriptionViewModel {
    return BusinessSubscriptionViewModel(
        get<UserRepository>()
    )
}

private fun Scope.createSessionViewModel(): SessionViewModel {
    return SessionViewModel(
        get<UserRepository>()
    )
}

private fun Scope.createBackupViewModel(): BackupViewModel {
    return BackupViewModel(
        get<UserRepository>()
    )
}

private fun Scope.createScreenHelper(): ScreenHelper {
    return ScreenHelper(
        get<PreferencesHelper>(),
        get<TokenManager>()
    )
}

/**
 * Every factory here builds its repository the same way, so repositories resolved from one scope
 * share the same business and financial year pair.
 */
private fun createProductRepository(scope: Scope, parametersHolder: ParametersHolder): ProductRepository {
    // The ids are read from the BusinessValue that the calling scope resolves, once, when this
    // repository is created. If that scope has no BusinessValue, Koin throws and no repository is
    // built.
    val value = scope.get<BusinessValue>()
    // Arguments go in the order business id, financial year id, then the API service. Every
    // factory in this file passes them in that order, so a change to one constructor's signature
    // must be mirrored in its factory.
    return ProductRepositoryImpl(value.businessId, value.financialYearId, scope.get<BusinessApiService>())
}

private fun createContactRepository(scope: Scope, parametersHolder: ParametersHolder): ContactRepository {
    val value = scope.get<BusinessValue>()
    return ContactRepositoryImpl(value.businessId, value.financialYearId, scope.get<BusinessApiService>())
}

private fun createGroupRepository(scope: Scope, parametersHolder: ParametersHolder): GroupRepository {
    val value = scope.get<BusinessValue>()
    return GroupRepositoryImpl(value.businessId, value.financialYearId, scope.get<BusinessApiService>())
}

private fun createDescriptionRepository(scope: Scope, parametersHolder: ParametersHolder): DescriptionRepository {
    val value = scope.get<BusinessValue>()
    return DescriptionRepositoryImpl(value.businessId, value.financialYearId, scope.get<BusinessApiService>())
}

private fun createSourceRepository(scope: Scope, parametersHolder: ParametersHolder): SourceRepository {
    val value = scope.get<BusinessValue>()
    return SourceRepositoryImpl(value.businessId, value.financialYearId, scope.get<BusinessApiService>())
}

private fun createProjectRepository(scope: Scope, parametersHolder: ParametersHolder): ProjectRepository {
    val value = scope.get<BusinessValue>()
    return ProjectRepositoryImpl(value.businessId, value.financialYearId, scope.get<BusinessApiService>())
}

private fun createProductPriceRepository(scope: Scope, parametersHolder: ParametersHolder): ProductPriceRepository {
    val value = scope.get<BusinessValue>()
    return ProductPriceRepositoryImpl(value.businessId, value.financialYearId, scope.get<BusinessApiService>())
}

private fun createDocumentRepository(scope: Scope, parametersHolder: ParametersHolder): DocumentRepository {
    val value = scope.get<BusinessValue>()
    return DocumentRepositoryImpl(value.businessId, value.financialYearId, scope.get<BusinessApiService>())
}

private fun createInvoiceRepository(scope: Scope, parametersHolder: ParametersHolder): InvoiceRepository {
    val value = scope.get<BusinessValue>()
    return InvoiceRepositoryImpl(value.businessId, value.financialYearId, scope.get<BusinessApiService>())
}

private fun createCashFlowRepository(scope: Scope, parametersHolder: ParametersHolder): CashFlowRepository {
    val value = scope.get<BusinessValue>()
    return CashFlowRepositoryImpl(value.businessId, value.financialYearId, scope.get<BusinessApiService>())
}

private fun createTransferRepository(scope: Scope, parametersHolder: ParametersHolder): TransferRepository {
    val value = scope.get<BusinessValue>()
    return TransferRepositoryImpl(value.businessId, value.financialYearId, scope.get<BusinessApiService>())
}

private fun createAccountRepository(scope: Scope, parametersHolder: ParametersHolder): AccountRepository {
    val value = scope.get<BusinessValue>()
    return AccountRepositoryImpl(value.businessId, value.financialYearId, scope.get<BusinessApiService>())
}

private fun createChequeRepository(scope: Scope, parametersHolder: ParametersHolder): ChequeRepository {
    val value = scope.get<BusinessValue>()
    return ChequeRepositoryImpl(value.businessId, value.financialYearId, scope.get<BusinessApiService>())
}

/**
 * Balances come from the same business and financial year pair as the other repositories resolved
 * from this scope.
 */
private fun createBalanceRepository(scope: Scope, parametersHolder: ParametersHolder): BalanceRepository {
    val value = scope.get<BusinessValue>()
    return BalanceRepositoryImpl(value.businessId, value.financialYearId, scope.get<BusinessApiService>())
}

/**
 * Operation balances use the same two ids as the balance repository above, so both read from the
 * same business and year.
 */
private fun createOperationBalanceRepository(scope: Scope, parametersHolder: ParametersHolder): OperationBalanceRepository {
    val value = scope.get<BusinessValue>()
    return OperationBalanceRepositoryImpl(value.businessId, value.financialYearId, scope.get<BusinessApiService>())
}

/**
 * Settings are tied to a business and financial year too, since they take the same two ids as
 * every other repository here.
 */
private fun createSettingsRepository(scope: Scope, parametersHolder: ParametersHolder): SettingsRepository {
    val value = scope.get<BusinessValue>()
    return SettingsRepositoryImpl(value.businessId, value.financialYearId, scope.get<BusinessApiService>())
}

// This file is one section of the app's Koin module definitions. It holds the
// factory functions that build repositories and view models from the business
// values and the shared services they depend on.

private fun Scope.shareholderRepository(): ShareholderRepository {
    // The ids are copied out of BusinessValue when the repository is built; the last constructor
    // argument is resolved by its declared type.
    val bv = get<BusinessValue>()
    return ShareholderRepositoryImpl(bv.businessId, bv.financialYearId, get())
}

private fun Scope.reportRepository(): ReportRepository {
    val bv = get<BusinessValue>()
    return ReportRepositoryImpl(bv.businessId, bv.financialYearId, get())
}

private fun Scope.userLogRepository(): UserLogRepository {
    val bv = get<BusinessValue>()
    return UserLogRepositoryImpl(bv.businessId, bv.financialYearId, get())
}

private fun Scope.dashboardWidgetsVm() = DashboardWidgetsViewModel(
    get<SettingsRepository>(),
    get<PreferencesHelper>(),
    get<BusinessValue>()
)

private fun Scope.dashboardVm() = DashboardViewModel(get<SettingsRepository>(), get<UserRepository>())

/**
 * Each bare get() is resolved by the parameter type at its position; a type with no definition in
 * any loaded module fails only when this view model is first requested.
 */
private fun Scope.productVm() = ProductViewModel(get(), get(), get())

private fun Scope.contactVm() = ContactViewModel(get(), get(), get(), get())

private fun Scope.groupVm() = GroupViewModel(get())

private fun Scope.descriptionVm() = DescriptionViewModel(get())

private fun Scope.sourceVm() = SourceViewModel(get())

private fun Scope.projectVm() = ProjectViewModel(get())

private fun Scope.productPriceVm() = ProductPriceViewModel(get())

private fun Scope.documentVm() = DocumentViewModel(get())

private fun Scope.invoiceVm() = InvoiceViewModel(get(), get())

private fun Scope.cashFlowVm() = CashFlowViewModel(get())

private fun Scope.salaryRepository(): SalaryRepository {
    val bv = get<BusinessValue>()
    return SalaryRepositoryImpl(bv.businessId, bv.financialYearId, get())
}

private fun Scope.salaryVm() = SalaryViewModel(get())

private fun Scope.transferVm() = TransferViewModel(get())

private fun Scope.accountVm() = AccountViewModel(get())

private fun Scope.accountOperationVm() = AccountOperationViewModel(get())

/**
 * Modules are loaded in list order: platform data, then network only when useNetwork is true, then
 * originModules. Without the network module, HttpClientFactory and AppService have no definition,
 * so anything that asks for them fails when it is resolved.
 */
fun getModules(useNetwork: Boolean): List<Module> {
    // getPlatformDataModule() builds a new Module on every call, so each getModules call gets its
    // own platform module instance.
    val list = if (useNetwork) listOf(getPlatformDataModule(), networkModule) else listOf(getPlatformDataModule())
    return list + originModules
}

val originModules = listOf(
    viewModelModule, databaseModule, useCaseModule, repositoryModule
)

/**
 * HttpClientFactory and AppService exist only when getModules is called with useNetwork set to
 * true.
 */
private val networkModule = module {
    // Declared as a single, so all AppService users share one factory instance.
    singleOf(::HttpClientFactory)
    singleOf(::AppService)
}

fun getPlatformDataModule() = module {
    // AuthManager is a single within the platform module, created on first request.
    singleOf(::AuthManager)
}

private val databaseModule = module {
    singleOf(::AppCacheService)
    singleOf(::DatabaseFactory)

    // AppDatabase is created lazily by DatabaseFactory on first request. After that, one instance
    // is shared by every DAO definition below.
    single { get<DatabaseFactory>().createDatabase() }
}

private val repositoryModule = module {
    // Each DAO is a single taken from the one AppDatabase, so all repositories share the same DAO
    // instances.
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

    // singleOf resolves every constructor parameter by type. Each DAO, repository or service a
    // constructor names must be defined in one of the loaded modules, or resolution fails on first
    // use.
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
 * Every use case is a single, so one instance is shared by all view models that inject it.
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
 * factoryOf creates a new instance on every request. Nothing here is kept between injections or
 * tied to a view model store.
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
    // The single constructor argument must be passed as an injection parameter. It is not looked
    // up in the graph.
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

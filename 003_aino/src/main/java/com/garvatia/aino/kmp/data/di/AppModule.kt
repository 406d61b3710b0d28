/*
 * Wires the app's object graph for Koin in two lazy modules. appMainModule holds what works before
 * a business is chosen: the printer store, the notification coordinator, three API services built
 * from the container's HttpClient, the root and user repositories, and the view models that need
 * only those. appBusinessModule builds repositories that each capture a businessId and
 * financialYearId read from BusinessValue together with the business API service, then view models
 * on top of them. Business definitions also reach into the main module for BusinessApiService and
 * UserRepository, so both modules must be loaded in the same container before business screens
 * resolve anything.
 */
package com.garvatia.aino.kmp.data.di

import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.data.remote.api.RootApiService
import com.garvatia.aino.data.remote.api.UserApiService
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
import com.garvatia.aino.kmp.data.repository.ReportRepository
import com.garvatia.aino.kmp.data.repository.ReportRepositoryImpl
import com.garvatia.aino.kmp.data.repository.RootRepository
import com.garvatia.aino.kmp.data.repository.RootRepositoryImpl
import com.garvatia.aino.kmp.data.repository.SalaryRepository
import com.garvatia.aino.kmp.data.repository.SalaryRepositoryImpl
import com.garvatia.aino.kmp.data.repository.SettingsRepository
import com.garvatia.aino.kmp.data.repository.SettingsRepositoryImpl
import com.garvatia.aino.kmp.data.repository.ShareholderRepository
import com.garvatia.aino.kmp.data.repository.ShareholderRepositoryImpl
import com.garvatia.aino.kmp.data.repository.SourceRepository
import com.garvatia.aino.kmp.data.repository.SourceRepositoryImpl
import com.garvatia.aino.kmp.data.repository.TransferRepository
import com.garvatia.aino.kmp.data.repository.TransferRepositoryImpl
import com.garvatia.aino.kmp.data.repository.UserLogRepository
import com.garvatia.aino.kmp.data.repository.UserLogRepositoryImpl
import com.garvatia.aino.kmp.data.repository.UserRepository
import com.garvatia.aino.kmp.data.repository.UserRepositoryImpl
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.notifications.NotificationCoordinator
import com.garvatia.aino.kmp.ui.viewmodel.AccountBalanceViewModel
import com.garvatia.aino.kmp.ui.viewmodel.AccountOperationViewModel
import com.garvatia.aino.kmp.ui.viewmodel.AccountReviewViewModel
import com.garvatia.aino.kmp.ui.viewmodel.AccountTransactionsViewModel
import com.garvatia.aino.kmp.ui.viewmodel.AccountViewModel
import com.garvatia.aino.kmp.ui.viewmodel.AddBusinessViewModel
import com.garvatia.aino.kmp.ui.viewmodel.AppUpdateViewModel
import com.garvatia.aino.kmp.ui.viewmodel.BackupViewModel
import com.garvatia.aino.kmp.ui.viewmodel.BusinessSubscriptionViewModel
import com.garvatia.aino.kmp.ui.viewmodel.BusinessViewModel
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
import com.garvatia.aino.kmp.ui.viewmodel.PrinterViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ProductPriceViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ProductTradeReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ProductViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ProfileViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ProjectViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.SalaryViewModel
import com.garvatia.aino.kmp.ui.viewmodel.SessionViewModel
import com.garvatia.aino.kmp.ui.viewmodel.SettingsViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ShareholderViewModel
import com.garvatia.aino.kmp.ui.viewmodel.SourceViewModel
import com.garvatia.aino.kmp.ui.viewmodel.TransferViewModel
import com.garvatia.aino.kmp.ui.viewmodel.TrialBalanceViewModel
import com.garvatia.aino.kmp.ui.viewmodel.UserLogViewModel
import com.garvatia.aino.kmp.ui.viewmodel.UserViewModel
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.printing.DevicePrinterStore
import com.garvatia.aino.utils.TokenManager
import io.ktor.client.HttpClient
import org.koin.core.module.Module
import org.koin.core.module.dsl.viewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.dsl.module

/**
 * createdAtStart = false keeps every definition lazy, so nothing is built until first requested.
 * The body passes this module's receiver to appMainModuleDefinitions, which registers into this
 * same Module.
 */
val appMainModule: Module = module(createdAtStart = false) {
    appMainModuleDefinitions(this)
}

// Koin registration of the business repositories (singletons) and view models (factories).
val appBusinessModule: Module = module(createdAtStart = false) {
    // Each create helper gets the definition's Scope as this and the ParametersHolder as it. A
    // single is built on first request and then cached. The repository therefore keeps the ids it
    // read from BusinessValue at that moment until this module is unloaded. For example, if
    // BusinessValue gives businessId 7 and financialYearId 3 when ProductRepository is first
    // requested, every later request returns that same instance holding 7 and 3.
    single<ProductRepository> { createProductRepository(this, it) }
    single<ContactRepository> { createContactRepository(this, it) }
    single<GroupRepository> { createGroupRepository(this, it) }
    single<DescriptionRepository> { createDescriptionRepository(this, it) }
    single<SourceRepository> { createSourceRepository(this, it) }
    single<ProjectRepository> { createProjectRepository(this, it) }
    single<ProductPriceRepository> { createProductPriceRepository(this, it) }
    single<DocumentRepository> { createDocumentRepository(this, it) }
    single<InvoiceRepository> { createInvoiceRepository(this, it) }
    single<CashFlowRepository> { createCashFlowRepository(this, it) }
    single<TransferRepository> { createTransferRepository(this, it) }
    single<AccountRepository> { createAccountRepository(this, it) }
    single<ChequeRepository> { createChequeRepository(this, it) }
    single<BalanceRepository> { createBalanceRepository(this, it) }
    single<OperationBalanceRepository> { createOperationBalanceRepository(this, it) }
    single<SettingsRepository> { createSettingsRepository(this, it) }
    // These three use Scope extension helpers instead of the (scope, parameters) form. They still
    // produce the same kind of cached, id-bound repository.
    single<ShareholderRepository> { shareholderRepository() }
    single<ReportRepository> { reportRepository() }
    single<UserLogRepository> { userLogRepository() }
    // Each request to a viewModel definition creates a new instance; the owner that requests it
    // decides how long it lives. Because definitions are matched by type, a constructor parameter
    // typed with one of the repository interfaces above resolves to the cached single.
    viewModel<DashboardWidgetsViewModel> { dashboardWidgetsVm() }
    // UserRepository is defined only in appMainModule, so this definition fails unless that module
    // is loaded too.
    viewModel<DashboardViewModel> { dashboardVm() }
    viewModel<ProductViewModel> { productVm() }
    viewModel<ContactViewModel> { contactVm() }
    viewModel<GroupViewModel> { groupVm() }
    viewModel<DescriptionViewModel> { descriptionVm() }
    viewModel<SourceViewModel> { sourceVm() }
    viewModel<ProjectViewModel> { projectVm() }
    viewModel<ProductPriceViewModel> { productPriceVm() }
    viewModel<DocumentViewModel> { documentVm() }
    viewModel<InvoiceViewModel> { invoiceVm() }
    viewModel<CashFlowViewModel> { cashFlowVm() }
    // Koin resolves lazily, so registering SalaryRepository among the view models does not affect
    // creation order. SalaryViewModel finds it whenever it is first requested.
    single<SalaryRepository> { salaryRepository() }
    viewModel<SalaryViewModel> { salaryVm() }
    viewModel<TransferViewModel> { transferVm() }
    viewModel<AccountViewModel> { accountVm() }
    viewModel<AccountOperationViewModel> { accountOperationVm() }
    // Untyped get() calls infer the requested type from the constructor parameter. Changing a
    // constructor's parameter types therefore changes what is resolved here, with no edit to this
    // line.
    viewModel<ChequeViewModel> { ChequeViewModel(get()) }
    viewModel<SettingsViewModel> { SettingsViewModel(get(), get()) }
    viewModel<PrintSettingViewModel> { PrintSettingViewModel(get()) }
    viewModel<FinancialSettingViewModel> { FinancialSettingViewModel(get()) }
    viewModel<CloseFinancialYearViewModel> { CloseFinancialYearViewModel(get()) }
    viewModel<ShareholderViewModel> { ShareholderViewModel(get()) }
    viewModel<AccountBalanceViewModel> { AccountBalanceViewModel(get()) }
    viewModel<OperationBalanceViewModel> { OperationBalanceViewModel(get()) }
    viewModel<ReportViewModel> { ReportViewModel(get()) }
    viewModel<InventoryReportViewModel> { InventoryReportViewModel(get()) }
    // it.get() reads a value from the parameters supplied when the view model is requested, not
    // from the container. Callers must pass a matching value with parametersOf, or resolution
    // throws. The second argument comes from the container as usual.
    viewModel<ProductTradeReportViewModel> { ProductTradeReportViewModel(it.get(), get()) }
    // Same as above: the first argument must be supplied by the caller at request time.
    viewModel<InvoiceTradeReportViewModel> { InvoiceTradeReportViewModel(it.get(), get()) }
    viewModel<InvoiceSummaryByContactViewModel> { InvoiceSummaryByContactViewModel(get()) }
    viewModel<DebtorCreditorReportViewModel> { DebtorCreditorReportViewModel(get()) }
    viewModel<CapitalStatementReportViewModel> { CapitalStatementReportViewModel(get()) }
    viewModel<JournalReportViewModel> { JournalReportViewModel(get()) }
    viewModel<LedgerReportViewModel> { LedgerReportViewModel(get()) }
    viewModel<GeneralLedgerReportViewModel> { GeneralLedgerReportViewModel(get()) }
    viewModel<DetailAccountReviewViewModel> { DetailAccountReviewViewModel(get()) }
    // The third argument is read from the PreferencesFKeys definition each time a
    // TrialBalanceViewModel is created. Each new instance therefore gets whatever
    // trialBalancePageState that object holds at that moment.
    viewModel<TrialBalanceViewModel> { TrialBalanceViewModel(get(), get(), get<PreferencesFKeys>().trialBalancePageState) }
    viewModel<AccountReviewViewModel> { AccountReviewViewModel(get()) }
    viewModel<AccountTransactionsViewModel> { AccountTransactionsViewModel(get()) }
    viewModel<UserLogViewModel> { UserLogViewModel(get()) }
    // MembershipViewModel takes the raw ids from BusinessValue at its own creation time. If
    // BusinessValue gave different ids when the repository singles were first built, this view
    // model and those repositories hold different pairs.
    viewModel<MembershipViewModel> { get<BusinessValue>().let { MembershipViewModel(it.businessId, it.financialYearId, get()) } }
}

/**
 * with(module) lets the definitions below be written as in a module block while targeting the
 * module passed in. Their order inside is free, because each lambda runs only when its type is
 * first requested.
 */
private fun appMainModuleDefinitions(module: Module) {
    with(module) {
        // As a single, the store is shared by every PrinterViewModel created from the next
        // definition.
        single<DevicePrinterStore> { createDevicePrinterStore() }
        viewModel { createPrinterViewModel() }
        // NotificationCoordinator needs only BusinessApiService and PreferencesHelper. It resolves
        // without appBusinessModule being loaded.
        single { createNotificationCoordinator() }

        // Each API service resolves HttpClient from the container on its first build and is then
        // cached. Resolution throws if no HttpClient definition is loaded at that time.
        single { createRootApiService() }
        single { createUserApiService() }
        single { createBusinessApiService() }

        // Binding to the interface type is what lets the view models below ask for RootRepository
        // or UserRepository and receive the Impl.
        single<RootRepository> { createRootRepository() }
        single<UserRepository> { createUserRepository() }

        // Most view models from here on depend only on UserRepository. Each request builds a fresh
        // instance over the cached repositories.
        viewModel { createUserViewModel() }
        viewModel { createAppUpdateViewModel() }
        viewModel { createBusinessViewModel() }
        viewModel { createAddBusinessViewModel() }
        viewModel { createProfileViewModel() }
        viewModel { createBusinessSubscriptionViewModel() }
        viewModel { createSessionViewModel() }
        viewModel { createBackupViewModel() }

        // ScreenHelper is built once from PreferencesHelper and TokenManager. The first request
        // fails if either has no definition in the container.
        single { createScreenHelper() }
    }
}

/**
 * Scope extension helpers like this one run inside a definition lambda, so get() resolves against
 * the scope running that definition.
 */
private fun Scope.createDevicePrinterStore(): DevicePrinterStore {
    return DevicePrinterStore(get<PreferencesHelper>())
}

private fun Scope.createPrinterViewModel(): PrinterViewModel {
    return PrinterViewModel(get<DevicePrinterStore>())
}

/**
 * The coordinator gets the same cached BusinessApiService that business repositories receive.
 */
private fun Scope.createNotificationCoordinator(): NotificationCoordinator {
    return NotificationCoordinator(
        get<BusinessApiService>(),
        get<PreferencesHelper>()
    )
}

/**
 * The three service factories differ only in the class they construct around the resolved client.
 */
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

/**
 * The return type is the interface, so the value matches the single<RootRepository> binding it is
 * registered under.
 */
private fun Scope.createRootRepository(): RootRepository {
    return RootRepositoryImpl(
        get<RootApiService>()
    )
}

/**
 * UserRepositoryImpl gets the cached UserApiService, so every view model using UserRepository goes
 * through one service instance.
 */
private fun Scope.createUserRepository(): UserRepository {
    return UserRepositoryImpl(
        get<UserApiService>()
    )
}

/**
 * This is the only view model here built from both repositories.
 */
private fun Scope.createUserViewModel(): UserViewModel {
    return UserViewModel(
        get<RootRepository>(),
        get<UserRepository>()
    )
}

/**
 * Pairs the root repository with PreferencesHelper, not with UserRepository.
 */
private fun Scope.createAppUpdateViewModel(): AppUpdateViewModel {
    return AppUpdateViewModel(
        get<RootRepository>(),
        get<PreferencesHelper>()
    )
}

/**
 * Business, add-business, profile, subscription, session and backup view models all take the same
 * single UserRepository.
 */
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

/**
 * Arguments are resolved at first request and kept for the life of the single.
 */
private fun Scope.createScreenHelper(): ScreenHelper {
    return ScreenHelper(
        get<PreferencesHelper>(),
        get<TokenManager>()
    )
}

/**
 * Every create-repository helper follows this shape: resolve BusinessValue, then pass its
 * businessId and financialYearId with BusinessApiService into the Impl. Each helper resolves
 * BusinessValue separately. The pairs held by different repositories match only if BusinessValue
 * yields the same ids at each of their first requests.
 */
private fun createProductRepository(scope: Scope, parametersHolder: ParametersHolder): ProductRepository {
    val value = scope.get<BusinessValue>()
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

/**
 * InvoiceRepository built here is the one handed to the invoice view model through its untyped
 * get() calls.
 */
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

private fun createBalanceRepository(scope: Scope, parametersHolder: ParametersHolder): BalanceRepository {
    val value = scope.get<BusinessValue>()
    return BalanceRepositoryImpl(value.businessId, value.financialYearId, scope.get<BusinessApiService>())
}

private fun createOperationBalanceRepository(scope: Scope, parametersHolder: ParametersHolder): OperationBalanceRepository {
    val value = scope.get<BusinessValue>()
    return OperationBalanceRepositoryImpl(value.businessId, value.financialYearId, scope.get<BusinessApiService>())
}

/**
 * SettingsRepository is shared by the dashboard and dashboard widgets view models through this
 * single.
 */
private fun createSettingsRepository(scope: Scope, parametersHolder: ParametersHolder): SettingsRepository {
    val value = scope.get<BusinessValue>()
    return SettingsRepositoryImpl(value.businessId, value.financialYearId, scope.get<BusinessApiService>())
}

/**
 * The third argument is resolved from ShareholderRepositoryImpl's constructor parameter type, not
 * named here.
 */
private fun Scope.shareholderRepository(): ShareholderRepository {
    val bv = get<BusinessValue>()
    return ShareholderRepositoryImpl(bv.businessId, bv.financialYearId, get())
}

/**
 * Same shape as the shareholder helper. The report view models above receive this single.
 */
private fun Scope.reportRepository(): ReportRepository {
    val bv = get<BusinessValue>()
    return ReportRepositoryImpl(bv.businessId, bv.financialYearId, get())
}

/**
 * Same shape; the third dependency's type comes from UserLogRepositoryImpl's constructor.
 */
private fun Scope.userLogRepository(): UserLogRepository {
    val bv = get<BusinessValue>()
    return UserLogRepositoryImpl(bv.businessId, bv.financialYearId, get())
}

/**
 * Passes BusinessValue whole, so this view model sees the object as it is at creation time, not
 * just the ids cached in repositories.
 */
private fun Scope.dashboardWidgetsVm() = DashboardWidgetsViewModel(
    get<SettingsRepository>(),
    get<PreferencesHelper>(),
    get<BusinessValue>()
)

/**
 * Typed gets pin each argument's type here, unlike the untyped helpers below.
 */
private fun Scope.dashboardVm() = DashboardViewModel(get<SettingsRepository>(), get<UserRepository>())

/**
 * Untyped get() calls resolve whatever types the constructor declares. If two parameters share a
 * type, both receive the same single.
 */
private fun Scope.productVm() = ProductViewModel(get(), get(), get())

/**
 * Four container lookups, each matched by the corresponding constructor parameter type.
 */
private fun Scope.contactVm() = ContactViewModel(get(), get(), get(), get())

private fun Scope.groupVm() = GroupViewModel(get())

private fun Scope.descriptionVm() = DescriptionViewModel(get())

private fun Scope.sourceVm() = SourceViewModel(get())

private fun Scope.projectVm() = ProjectViewModel(get())

private fun Scope.productPriceVm() = ProductPriceViewModel(get())

private fun Scope.documentVm() = DocumentViewModel(get())

/**
 * Both arguments are resolved by parameter type at each creation.
 */
private fun Scope.invoiceVm() = InvoiceViewModel(get(), get())

private fun Scope.cashFlowVm() = CashFlowViewModel(get())

/**
 * Same shape as the other business repositories. Its ids are fixed when SalaryRepository is first
 * requested.
 */
private fun Scope.salaryRepository(): SalaryRepository {
    val bv = get<BusinessValue>()
    return SalaryRepositoryImpl(bv.businessId, bv.financialYearId, get())
}

/**
 * Receives the cached SalaryRepository, or builds it on first use.
 */
private fun Scope.salaryVm() = SalaryViewModel(get())

private fun Scope.transferVm() = TransferViewModel(get())

private fun Scope.accountVm() = AccountViewModel(get())

/**
 * A new instance each request, over whatever single matches its one constructor parameter.
 */
private fun Scope.accountOperationVm() = AccountOperationViewModel(get())

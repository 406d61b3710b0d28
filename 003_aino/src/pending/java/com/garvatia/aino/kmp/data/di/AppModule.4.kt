package com.garvatia.aino.kmp.data.di

import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.kmp.data.repository.ReportRepository
import com.garvatia.aino.kmp.data.repository.ReportRepositoryImpl
import com.garvatia.aino.kmp.data.repository.SalaryRepository
import com.garvatia.aino.kmp.data.repository.SalaryRepositoryImpl
import com.garvatia.aino.kmp.data.repository.SettingsRepository
import com.garvatia.aino.kmp.data.repository.ShareholderRepository
import com.garvatia.aino.kmp.data.repository.ShareholderRepositoryImpl
import com.garvatia.aino.kmp.data.repository.UserLogRepository
import com.garvatia.aino.kmp.data.repository.UserLogRepositoryImpl
import com.garvatia.aino.kmp.data.repository.UserRepository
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
import com.garvatia.aino.platform.PreferencesHelper
import org.koin.core.module.dsl.viewModel
import org.koin.core.scope.Scope
import org.koin.dsl.module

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

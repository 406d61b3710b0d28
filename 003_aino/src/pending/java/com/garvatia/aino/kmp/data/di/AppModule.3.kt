package com.garvatia.aino.kmp.data.di

import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.remote.api.BusinessApiService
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
import org.koin.core.scope.Scope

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

package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.CashFlowType
import com.garvatia.aino.data.model.ChequeStatus
import com.garvatia.aino.data.model.ContactBalanceType
import com.garvatia.aino.data.model.ContactDraftListRequest
import com.garvatia.aino.data.model.ContactDraftOrderColumn
import com.garvatia.aino.data.model.ContactType
import com.garvatia.aino.data.model.DocumentStatus
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.GroupType
import com.garvatia.aino.data.model.InventoryType
import com.garvatia.aino.data.model.InvoiceStatus
import com.garvatia.aino.data.model.InvoiceType
import com.garvatia.aino.data.model.ProductType
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.kmp.ui.component.getFilterType
import com.garvatia.aino.kmp.ui.model.ContactDetailFilterState
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.columns.ContactDraftFilter
import com.garvatia.aino.utils.firstDayTime
import com.garvatia.aino.utils.lastDayTime
import com.garvatia.aino.utils.toDate
import com.garvatia.aino.utils.toDecimal
import com.garvatia.aino.utils.toDecimalOrNull
import io.github.kormium.decimal.Decimal
import kotlin.reflect.KClass
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime

// Turns the contact draft filter state into a draft list request, reading each
// filter's value as the type its column needs.
private fun MutableMap<ContactDraftFilter, FilterMutableItem>.getContactDraftRequest(
    contactId: Long?,
    detailFilters: ContactDetailFilterState,
): ContactDraftListRequest {
    // Snapshot each mutable item's current filter type, value and second value, so every read
    // below sees one consistent state.
    val parameters = mapValues { (_, e) ->
        FilterItem(e.filterType.value, e.value.value, e.secondValue.value)
    }
    // The lookups below key by the filter's toString(), so keys are converted once here.
    val filters = parameters.mapKeys { it.key.toString() }.toMutableMap()

    // A missing sort value falls back to DATE_DESC. A stored name that matches no
    // ContactDraftOrderColumn constant makes valueOf throw rather than fall back.
    val orderColumn =
        parameters[ContactDraftFilter.OrderColumn]?.value?.let {
            ContactDraftOrderColumn.valueOf(it)
        }
            ?: ContactDraftOrderColumn.DATE_DESC
    
    // The class picks the branch of the when below. With Long, "12" becomes 12L, while an
    // unparsable or missing value becomes null and the request gets no lower bound.
    val numberClass: KClass<*> = Long::class
    // The first value is the lower bound of the number range. The trailing as? Long turns any
    // result that is not a Long into null instead of failing.
    val numberFrom = filters[ContactDraftFilter.Number.toString()]?.value.run {
        when (numberClass) {
            Long::class -> this?.toLongOrNull()
            Decimal::class -> this?.toDecimalOrNull()
            String::class -> this
            Boolean::class -> this?.toBoolean()
            LocalDateTime::class -> {
                // A date lower bound starts at firstDayTime, so the whole first day is included.
                this?.toDate()?.let { LocalDateTime(it, firstDayTime) }
            }
            
            LocalDate::class -> this?.toDate()
            ProductType::class -> this?.let { ProductType.valueOf(it) }
            InventoryType::class -> this?.let { InventoryType.valueOf(it) }
            ContactType::class -> this?.let { ContactType.valueOf(it) }
            ContactBalanceType::class -> this?.let { ContactBalanceType.valueOf(it) }
            SourceType::class -> this?.let { SourceType.valueOf(it) }
            GroupType::class -> this?.let { GroupType.valueOf(it) }
            InvoiceType::class -> this?.let { InvoiceType.valueOf(it) }
            InvoiceStatus::class -> this?.let { InvoiceStatus.valueOf(it) }
            CashFlowType::class -> this?.let { CashFlowType.valueOf(it) }
            DocumentStatus::class -> this?.let { DocumentStatus.valueOf(it) }
            ChequeStatus::class -> this?.let { ChequeStatus.valueOf(it) }
            else -> null
        }
    } as? Long
    // The second value is the upper bound. Only range-capable types are parsed here, and anything
    // else yields null.
    val numberTo = filters[ContactDraftFilter.Number.toString()]?.secondValue.run {
        when (numberClass) {
            Long::class -> this?.toLongOrNull()
            Decimal::class -> this?.toDecimalOrNull()
            LocalDate::class -> this?.toDate()
            LocalDateTime::class -> {
                // A date upper bound ends at lastDayTime, so the whole last day is included.
                this?.toDate()?.let { LocalDateTime(it, lastDayTime) }
            }
            
            else -> null
        }
    } as? Long
    val numberFilterType = filters.getFilterType(ContactDraftFilter.Number)

    // Text filters are passed through unparsed, so the user's input reaches the request as typed.
    val descriptionClass: KClass<*> = String::class
    val description = filters[ContactDraftFilter.Description.toString()]?.value.run {
        when (descriptionClass) {
            Long::class -> this?.toLongOrNull()
            Decimal::class -> this?.toDecimalOrNull()
            String::class -> this
            Boolean::class -> this?.toBoolean()
            LocalDateTime::class -> {
                this?.toDate()?.let { LocalDateTime(it, firstDayTime) }
            }
            
            LocalDate::class -> this?.toDate()
            ProductType::class -> this?.let { ProductType.valueOf(it) }
            InventoryType::class -> this?.let { InventoryType.valueOf(it) }
            ContactType::class -> this?.let { ContactType.valueOf(it) }
            ContactBalanceType::class -> this?.let { ContactBalanceType.valueOf(it) }
            SourceType::class -> this?.let { SourceType.valueOf(it) }
            GroupType::class -> this?.let { GroupType.valueOf(it) }
            InvoiceType::class -> this?.let { InvoiceType.valueOf(it) }
            InvoiceStatus::class -> this?.let { InvoiceStatus.valueOf(it) }
            CashFlowType::class -> this?.let { CashFlowType.valueOf(it) }
            DocumentStatus::class -> this?.let { DocumentStatus.valueOf(it) }
            ChequeStatus::class -> this?.let { ChequeStatus.valueOf(it) }
            else -> null
        }
    } as? String
    val descriptionFilterType = filters.getFilterType(ContactDraftFilter.Description)

    // Read the same way as the description filter: the raw text plus its own filter type.
    val personClass: KClass<*> = String::class
    val person = filters[ContactDraftFilter.Person.toString()]?.value.run {
        when (personClass) {
            Long::class -> this?.toLongOrNull()
            Decimal::class -> this?.toDecimalOrNull()
            String::class -> this
            Boolean::class -> this?.toBoolean()
            LocalDateTime::class -> {
                this?.toDate()?.let { LocalDateTime(it, firstDayTime) }
            }
            
            LocalDate::class -> this?.toDate()
            ProductType::class -> this?.let { ProductType.valueOf(it) }
            InventoryType::class -> this?.let { InventoryType.valueOf(it) }
            ContactType::class -> this?.let { ContactType.valueOf(it) }
            ContactBalanceType::class -> this?.let { ContactBalanceType.valueOf(it) }
            SourceType::class -> this?.let { SourceType.valueOf(it) }
            GroupType::class -> this?.let { GroupType.valueOf(it) }
            InvoiceType::class -> this?.let { InvoiceType.valueOf(it) }
            InvoiceStatus::class -> this?.let { InvoiceStatus.valueOf(it) }
            CashFlowType::class -> this?.let { CashFlowType.valueOf(it) }
            DocumentStatus::class -> this?.let { DocumentStatus.valueOf(it) }
            ChequeStatus::class -> this?.let { ChequeStatus.valueOf(it) }
            else -> null
        }
    } as? String
    val personFilterType = filters.getFilterType(ContactDraftFilter.Person)

    // Amounts parse as Decimal, so "1500.75" keeps its fraction. Text that does not parse gives
    // null rather than throwing.
    val amountClass: KClass<*> = Decimal::class
    val amount = filters[ContactDraftFilter.Amount.toString()]?.value.run {
        when (amountClass) {
            Long::class -> this?.toLongOrNull()
            Decimal::class -> this?.toDecimalOrNull()
            String::class -> this
            Boolean::class -> this?.toBoolean()
            LocalDateTime::class -> {
                this?.toDate()?.let { LocalDateTime(it, firstDayTime) }
            }
            
            LocalDate::class -> this?.toDate()
            ProductType::class -> this?.let { ProductType.valueOf(it) }
            InventoryType::class -> this?.let { InventoryType.valueOf(it) }
            ContactType::class -> this?.let { ContactType.valueOf(it) }
            ContactBalanceType::class -> this?.let { ContactBalanceType.valueOf(it) }
            SourceType::class -> this?.let { SourceType.valueOf(it) }
            GroupType::class -> this?.let { GroupType.valueOf(it) }
            InvoiceType::class -> this?.let { InvoiceType.valueOf(it) }
            InvoiceStatus::class -> this?.let { InvoiceStatus.valueOf(it) }
            CashFlowType::class -> this?.let { CashFlowType.valueOf(it) }
            DocumentStatus::class -> this?.let { DocumentStatus.valueOf(it) }
            ChequeStatus::class -> this?.let { ChequeStatus.valueOf(it) }
            else -> null
        }
    } as? Decimal
    // The upper amount bound follows the same rules as the lower one. A missing or unparsable
    // second value leaves the range open above.
    val secondAmount = filters[ContactDraftFilter.Amount.toString()]?.secondValue.run {
        when (amountClass) {
            Long::class -> this?.toLongOrNull()
            Decimal::class -> this?.toDecimalOrNull()
            LocalDate::class -> this?.toDate()
            LocalDateTime::class -> {
                this?.toDate()?.let { LocalDateTime(it, lastDayTime) }
            }
            
            else -> null
        }
    } as? Decimal
    val amountFilterType = filters.getFilterType(ContactDraftFilter.Amount)

    // The column's project filter is free text. The project id chosen in the detail filters is
    // sent separately as projectId.
    val projectClass: KClass<*> = String::class
    val project = filters[ContactDraftFilter.Project.toString()]?.value.run {
        when (projectClass) {
            Long::class -> this?.toLongOrNull()
            Decimal::class -> this?.toDecimalOrNull()
            String::class -> this
            Boolean::class -> this?.toBoolean()
            LocalDateTime::class -> {
                this?.toDate()?.let { LocalDateTime(it, firstDayTime) }
            }
            
            LocalDate::class -> this?.toDate()
            ProductType::class -> this?.let { ProductType.valueOf(it) }
            InventoryType::class -> this?.let { InventoryType.valueOf(it) }
            ContactType::class -> this?.let { ContactType.valueOf(it) }
            ContactBalanceType::class -> this?.let { ContactBalanceType.valueOf(it) }
            SourceType::class -> this?.let { SourceType.valueOf(it) }
            GroupType::class -> this?.let { GroupType.valueOf(it) }
            InvoiceType::class -> this?.let { InvoiceType.valueOf(it) }
            InvoiceStatus::class -> this?.let { InvoiceStatus.valueOf(it) }
            CashFlowType::class -> this?.let { CashFlowType.valueOf(it) }
            DocumentStatus::class -> this?.let { DocumentStatus.valueOf(it) }
            ChequeStatus::class -> this?.let { ChequeStatus.valueOf(it) }
            else -> null
        }
    } as? String
    val projectFilterType = filters.getFilterType(ContactDraftFilter.Project)
    
    // The date range comes only from the detail filters and is always sent as BETWEEN. The number,
    // description, person, amount and project values come from the column filters above.
    return ContactDraftListRequest(
        contactId = contactId,
        orderColumn = orderColumn,
        projectId = detailFilters.projectId,
        startDate = detailFilters.startDate,
        endDate = detailFilters.endDate,
        dateFilterType = FilterType.BETWEEN,
        numberFrom = numberFrom,
        numberTo = numberTo,
        numberFilterType = numberFilterType,
        description = description,
        descriptionFilterType = descriptionFilterType,
        person = person,
        personFilterType = personFilterType,
        amountFrom = amount?.toDecimal(),
        amountTo = secondAmount?.toDecimal(),
        amountFilterType = amountFilterType,
        project = project,
        projectFilterType = projectFilterType,
    )
}

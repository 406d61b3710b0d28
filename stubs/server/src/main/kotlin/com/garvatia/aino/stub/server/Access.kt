/*
 * What a member may do in a business on the stand-in: the permission a request needs, read from its
 * path (.../<section>/<operation>) and, where the section holds several kinds of record (invoices,
 * receipts and payments, sources, cheques), from its body or the stored record it names. The
 * member's saved permissions decide it by the client's own MembershipAccessPolicy; owners and
 * managers may do everything.
 */
package com.garvatia.aino.stub.server

import com.garvatia.aino.data.model.BusinessAccessProfileResponse
import com.garvatia.aino.data.model.MembershipPermissionCatalog
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.security.membership.MembershipAccessPolicy
import io.ktor.http.HttpStatusCode
import io.ktor.server.request.path
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/** Sections whose records are all of one permission group. */
private val sectionGroups = mapOf(
    "account" to "account", "balance" to "opening_balance", "contact" to "contact", "document" to "document",
    "group" to "category", "product" to "product", "product_price" to "product", "project" to "project",
    "salary" to "salary_document", "shareholder" to "shareholder", "transfer" to "transfer",
)

/** Sections whose group follows the record: checked once the body is read. */
private val typedSections = setOf("invoice", "receive", "payment", "source", "cheque")

private val invoiceGroups = mapOf(
    "SALE" to "sale_invoice", "PURCHASE" to "purchase_invoice", "RETURN_FROM_SALE" to "sale_return_invoice",
    "RETURN_FROM_PURCHASE" to "purchase_return_invoice", "WASTE" to "waste_invoice",
)

private val sourceGroups = mapOf("BANK" to "bank", "CASH" to "cash", "WALLET" to "petty_cash")

/** Operations whose action their name doesn't tell. */
private val operationActions = mapOf(
    "merge_contact_transactions" to "merge_transactions", "update_price" to "update_price_list", "change_document_lock" to "lock",
    "change_invoice_checkout" to "change_status", "set_receiving_cheque" to "deposit_to_bank", "pass_receiving_cheque" to "collect",
    "pass_received_cheque" to "collect", "pass_paid_cheque" to "collect", "return_received_cheque" to "return",
    "return_paid_cheque" to "return", "normal_received_cheque" to "change_to_normal", "normal_paid_cheque" to "change_to_normal",
)

/** Reports whose permission is named otherwise than their path. */
private val reportPermissions = mapOf(
    "account_review" to "account_explorer", "detail_account_review" to "detail_account_explorer",
    "detail_account_review_accounts" to "detail_account_explorer", "general_ledger" to "ledger",
    "general_ledger_accounts" to "ledger", "ledger" to "account_book", "trial_balance_transactions" to "trial_balance",
    "user_log_list" to "user_logs",
)

private val settingPermissions = mapOf(
    "edit_business" to "settings.business_info", "edit_business_logo" to "settings.business_info",
    "edit_financial" to "settings.financial", "edit_financial_year" to "settings.financial",
)

private fun action(operation: String): String = operationActions[operation] ?: when {
    operation.endsWith("_export_excel") -> "excel"
    operation.endsWith("_print") || operation.startsWith("print_") -> "print"
    operation.startsWith("add_") || operation.startsWith("set_") -> "save"
    operation.startsWith("edit_") -> "edit"
    operation.startsWith("delete_") -> "delete"
    else -> "view"
}

/** The group of a record of a typed section, from the body or the stored record it names. */
private fun Caller.typedGroup(section: String, operation: String, body: JsonObject): String? {
    fun stored(kind: String, idKey: String): JsonObject? = (body.long(idKey) ?: body.list("list").firstOrNull()?.long(idKey))
        ?.let { id -> store.locked { records(kind)[id] } }
    return when (section) {
        "invoice" -> invoiceGroups[body.str("invoice_type").ifBlank { body.str("type") }.ifBlank { stored("invoice", "invoice_id")?.str("invoice_type").orEmpty() }]
        "source" -> sourceGroups[body.str("source_type").ifBlank { stored("source", "source_id")?.str("source_type").orEmpty() }]
        "cheque" -> when {
            "paid" in operation || body.str("direction") == "PAYMENT" -> "paid_cheque"
            "receiv" in operation || body.str("direction") == "RECEIVE" -> "received_cheque"
            else -> null
        }
        else -> {
            val payment = body.str("direction").ifBlank { if (section == "receive") "RECEIVE" else "PAYMENT" } == "PAYMENT"
            when (body.str("type").ifBlank { stored(if (payment) "payment" else "receive", "cash_flow_id")?.str("type").orEmpty() }) {
                "INCOME" -> "income"
                "COST" -> "cost"
                else -> if (payment) "payment" else "receive"
            }
        }
    }
}

/**
 * Refuses with NotAccess a member's request that the member's permissions don't allow. Called as a
 * call starts (body null) and as its body is read; each section is checked at one of the two.
 */
fun Caller.requireAccess(body: JsonElement?) {
    val member = store.locked { business?.member(session?.userId) } ?: return
    val (section, operation) = call.request.path().split('/').takeLast(2).takeIf { it.size == 2 } ?: return
    if ((section in typedSections) != (body != null)) return
    val key = when (section) {
        "report" -> "reports." + operation.removeSuffix("_export_excel").removeSuffix("_print").let { reportPermissions[it] ?: it }
        "setting" -> settingPermissions[operation]
        in typedSections -> (body as? JsonObject)?.let { typedGroup(section, operation, it) }?.let { "$it.${action(operation)}" }
        else -> sectionGroups[section]?.let { "$it.${action(operation)}" }
    }
    if (key == null || key !in MembershipPermissionCatalog.operationKeys) return
    val profile = BusinessAccessProfileResponse(member.id, member.type, member.data?.permissions.orEmpty())
    if (!MembershipAccessPolicy.hasPermissionWithDependencies(key, profile::hasPermission)) refuse(StatusResponse.NotAccess, HttpStatusCode.Forbidden)
}

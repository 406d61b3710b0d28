/*
 * Stand-in routes for the plain master data of a year: sources (bank, cash, wallet) and their
 * transactions, the chart of accounts, groups, projects, descriptions and shareholders. Each is stored
 * as the operation request that add and edit send; source transactions come from the journal lines.
 */
package com.garvatia.aino.stub.server

import com.garvatia.aino.data.model.AccountIdRequest
import com.garvatia.aino.data.model.AccountKey
import com.garvatia.aino.data.model.AccountIdsRequest
import com.garvatia.aino.data.model.AccountItemResponse
import com.garvatia.aino.data.model.AccountListDataResponse
import com.garvatia.aino.data.model.AccountListRequest
import com.garvatia.aino.data.model.AccountNameResponse
import com.garvatia.aino.data.model.AccountOperationRequest
import com.garvatia.aino.data.model.DefaultSourceRequest
import com.garvatia.aino.data.model.DescriptionIdRequest
import com.garvatia.aino.data.model.DescriptionListDataResponse
import com.garvatia.aino.data.model.DescriptionListRequest
import com.garvatia.aino.data.model.DescriptionOperationRequest
import com.garvatia.aino.data.model.EditShareholderRequest
import com.garvatia.aino.data.model.GroupIdRequest
import com.garvatia.aino.data.model.GroupItemResponse
import com.garvatia.aino.data.model.GroupListDataResponse
import com.garvatia.aino.data.model.GroupListRequest
import com.garvatia.aino.data.model.GroupOperationRequest
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.ProjectIdRequest
import com.garvatia.aino.data.model.ProjectItemResponse
import com.garvatia.aino.data.model.ProjectListDataResponse
import com.garvatia.aino.data.model.ProjectListRequest
import com.garvatia.aino.data.model.ProjectOperationRequest
import com.garvatia.aino.data.model.ShareholderListDataResponse
import com.garvatia.aino.data.model.SourceIdRequest
import com.garvatia.aino.data.model.SourceItemResponse
import com.garvatia.aino.data.model.SourceListDataResponse
import com.garvatia.aino.data.model.SourceListRequest
import com.garvatia.aino.data.model.SourceOperationRequest
import com.garvatia.aino.data.model.SourceTransactionListDataResponse
import com.garvatia.aino.data.model.SourceTransactionListPrintRequest
import com.garvatia.aino.data.model.SourceTransactionListRequest
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.remote.resources.Api.User.Business.FinancialYear.Account
import com.garvatia.aino.data.remote.resources.Api.User.Business.FinancialYear.Description
import com.garvatia.aino.data.remote.resources.Api.User.Business.FinancialYear.Group
import com.garvatia.aino.data.remote.resources.Api.User.Business.FinancialYear.Project
import com.garvatia.aino.data.remote.resources.Api.User.Business.FinancialYear.Shareholder
import com.garvatia.aino.data.remote.resources.Api.User.Business.FinancialYear.Source
import com.garvatia.aino.i18n.Strings
import io.ktor.server.routing.Route
import kotlinx.serialization.json.JsonObject

fun Route.sourceRoutes(store: Store) {
    inYear<Source.SourceList>(store) { val req = request<SourceListRequest>(); ok(req.listAnswer<SourceListDataResponse>(sourceItems(req))) }
    // The archive's sources: their codes as the source list shows them (four digits), their accounts and balances.
    store.archived("sources=bank_and_cash", listOf("#", "source_code=code", "name", "type", "branch", "account_no=account_number", "card_no=card_number", "sheba=iban", "inventory=balance")) {
        sourceItems(jsonOf()).map { JsonObject(it + jsonOf("source_code" to it.str("accounting_code").padStart(4, '0'), "account_no" to store.locked { records("source")[it.long("id")] }?.str("account_no"))) }
    }
    inYear<Source.GetSourceItem>(store) { val req = request<SourceIdRequest>(); ok(shaped<SourceItemResponse>(sourceItem(find("source", req.long("source_id")), req))) }
    inYear<Source.DefaultSource>(store) {
        val type = request<DefaultSourceRequest>().str("type")
        val source = all("source").filter { it.str("type") == type }.let { s -> s.firstOrNull { it.bool("is_default") } ?: s.firstOrNull() }
        ok(shaped<SourceItemResponse>(source?.let { sourceItem(it) } ?: refuse(StatusResponse.BadRequest)))
    }
    inYear<Source.SourceDetails>(store) { ok(shaped<SourceOperationRequest>(find("source", body<SourceIdRequest>().id))) }
    inYear<Source.SourceOperationData>(store) { ok(shaped<SourceOperationRequest>(find("source", body<SourceIdRequest>().id))) }
    inYear<Source.AddSource>(store) { ok(IdResponse(saveSource(request<SourceOperationRequest>(), null))) }
    inYear<Source.EditSource>(store) { val req = request<SourceOperationRequest>(); ok(IdResponse(saveSource(req, req.long("source_id")))) }
    inYear<Source.DeleteSource>(store) {
        val id = body<SourceIdRequest>().id
        if (lines().any { it.long("source_id") == id }) refuse(StatusResponse.SourceHasTransaction)
        delete("source", listOfNotNull(id)); ok()
    }
    inYear<Source.SourceTransactionList>(store) {
        val req = request<SourceTransactionListRequest>()
        val rows = sourceLines(req)
        ok(req.listAnswer<SourceTransactionListDataResponse>(rows, *totals(rows)))
    }
    printOf<Source.SourceTransactionListPrint, SourceTransactionListPrintRequest>(store, "source_transactions=transactions", sourceTransactionColumns) { it.filtered(sourceLines(it)) }
    excelOf<Source.SourceTransactionListExportExcel, SourceTransactionListRequest>(store, "source_transactions=transactions", sourceTransactionColumns) { it.filtered(sourceLines(it)) }

    inYear<Account.AccountList>(store) { val req = request<AccountListRequest>(); ok(req.listAnswer<AccountListDataResponse>(accountTree(accountItems(req)))) }
    inYear<Account.AccountSimpleList>(store) { ok(accountItems(jsonOf()).map { shaped<AccountItemResponse>(it) }) }
    inYear<Account.GetAccountItem>(store) { ok(shaped<AccountItemResponse>(accountItem(find("account", request<AccountIdRequest>().long("account_id"))))) }
    inYear<Account.AccountDetails>(store) { ok(accountOperation(find("account", request<AccountIdRequest>().long("account_id")))) }
    inYear<Account.AccountOperationData>(store) { ok(accountOperation(find("account", request<AccountIdRequest>().long("account_id")))) }
    inYear<Account.AccountNames>(store) {
        ok(request<AccountIdsRequest>().ids("account_ids").map { shaped<AccountNameResponse>(jsonOf("account_id" to it, "name" to accountName(it))) })
    }
    inYear<Account.AddAccount>(store) { ok(IdResponse(insert("account", checkedAccount(request<AccountOperationRequest>()), "account_id"))) }
    inYear<Account.EditAccount>(store) {
        val req = checkedAccount(request<AccountOperationRequest>())
        if (find("account", req.long("account_id")).bool("is_locked")) refuse(StatusResponse.AccountIsLocked)
        ok(IdResponse(update("account", req, "account_id")))
    }
    inYear<Account.DeleteAccount>(store) {
        val id = request<AccountIdRequest>().long("account_id")
        if (all("account").any { it.long("account_parent_id") == id }) refuse(StatusResponse.AccountHasChild)
        if (lines().any { it.long("account_id") == id }) refuse(StatusResponse.AccountHasTransaction)
        delete("account", listOfNotNull(id)); ok()
    }

    inYear<Group.GroupList>(store) { val req = request<GroupListRequest>(); ok(req.listAnswer<GroupListDataResponse>(groupItems(req))) }
    inYear<Group.GetGroupItem>(store) { ok(shaped<GroupItemResponse>(groupItem(find("group", request<GroupIdRequest>().long("group_id"))))) }
    inYear<Group.GroupDetails>(store) { ok(shaped<GroupOperationRequest>(find("group", request<GroupIdRequest>().long("group_id")))) }
    inYear<Group.GroupOperationData>(store) { ok(shaped<GroupOperationRequest>(find("group", request<GroupIdRequest>().long("group_id")))) }
    inYear<Group.AddGroup>(store) { ok(IdResponse(insert("group", request<GroupOperationRequest>().require("name"), "group_id"))) }
    inYear<Group.EditGroup>(store) { ok(IdResponse(update("group", request<GroupOperationRequest>().require("name"), "group_id"))) }
    inYear<Group.DeleteGroup>(store) { delete("group", listOfNotNull(request<GroupIdRequest>().long("group_id"))); ok() }

    inYear<Project.ProjectList>(store) { val req = request<ProjectListRequest>(); ok(req.listAnswer<ProjectListDataResponse>(all("project"))) }
    inYear<Project.GetProjectItem>(store) { ok(shaped<ProjectItemResponse>(find("project", request<ProjectIdRequest>().long("project_id")))) }
    inYear<Project.DefaultProject>(store) { ok(shaped<ProjectItemResponse>(all("project").firstOrNull { it.bool("is_default") } ?: refuse(StatusResponse.BadRequest))) }
    inYear<Project.ProjectDetails>(store) { ok(shaped<ProjectOperationRequest>(find("project", request<ProjectIdRequest>().long("project_id")))) }
    inYear<Project.ProjectOperationData>(store) { ok(shaped<ProjectOperationRequest>(find("project", request<ProjectIdRequest>().long("project_id")))) }
    inYear<Project.AddProject>(store) { ok(IdResponse(saveProject(insert("project", request<ProjectOperationRequest>().require("name"), "project_id")))) }
    inYear<Project.EditProject>(store) { ok(IdResponse(saveProject(update("project", request<ProjectOperationRequest>().require("name"), "project_id")))) }
    inYear<Project.DeleteProject>(store) {
        val id = request<ProjectIdRequest>().long("project_id")
        if (lines().any { it.long("project_id") == id }) refuse(StatusResponse.ProjectHasTransaction)
        delete("project", listOfNotNull(id)); ok()
    }

    inYear<Description.DescriptionList>(store) { val req = request<DescriptionListRequest>(); ok(req.listAnswer<DescriptionListDataResponse>(all("description"))) }
    inYear<Description.AddDescription>(store) { ok(IdResponse(insert("description", request<DescriptionOperationRequest>().require("title"), "description_id"))) }
    inYear<Description.DeleteDescription>(store) { delete("description", listOfNotNull(request<DescriptionIdRequest>().long("description_id"))); ok() }

    inYear<Shareholder.ShareholderList>(store) {
        val list = store.locked { inYear.parts.part("shareholders") { ArrayList<JsonObject>() }.toList() }
        ok(shaped<ShareholderListDataResponse>(jsonOf("list" to list.map { JsonObject(it + jsonOf("contact_name" to contactName(it.long("contact_id") ?: it.long("contactId")))) })))
    }
    inYear<Shareholder.EditShareholder>(store) {
        val list = request<EditShareholderRequest>().list("list")
        store.locked { inYear.parts.part("shareholders") { ArrayList<JsonObject>() }.apply { clear(); addAll(list) } }
        ok()
    }
}

/** A source needs a name; a default one leaves the others of its type not default. */
private fun Caller.saveSource(s: JsonObject, id: Long?): Long {
    s.require("name")
    // An automatic accounting code (none sent) keeps the stored one, else takes the next free one.
    val code = s.long("accounting_code") ?: id?.let { find("source", it).long("accounting_code") } ?: ((all("source").mapNotNull { it.long("accounting_code") }.maxOrNull() ?: 0) + 1)
    val coded = JsonObject(s + jsonOf("accounting_code" to code))
    val saved = if (id == null) insert("source", coded, "source_id") else update("source", coded, "source_id")
    if (s.bool("is_default")) all("source").filter { it.str("type") == s.str("type") && it.long("id") != saved }.forEach { change("source", it.long("id"), "is_default" to false) }
    return saved
}

private fun Caller.saveProject(id: Long): Long {
    if (find("project", id).bool("is_default")) all("project").filter { it.long("id") != id }.forEach { change("project", it.long("id"), "is_default" to false) }
    return id
}

/**
 * A source as its card and pickers show it: a cash box or wallet drawn by its type (a bank by its
 * logo), its balance (inventory) from its transactions (the journal lines on it: opening balance,
 * receipts, payments, transfers, cheques collected into it less their fees), within the period and
 * project the request names (a source view's detail filters).
 */
fun Caller.sourceItem(s: JsonObject, req: JsonObject = JsonObject(emptyMap())): JsonObject {
    val lines = req.inRange(lines()).filter { it.long("source_id") == s.long("id") }
    return JsonObject(
        s + jsonOf(
            "image" to if (s.str("type") == "BANK") s["bank_image"] else s["type"], "account_no" to s.str("account_no").filter { it.isDigit() }.ifEmpty { "0" },
            "inventory" to lines.sum("debtor") - lines.sum("creditor"),
        )
    )
}

private fun Caller.sourceItems(req: JsonObject): List<JsonObject> = all("source")
    .filter { req.str("source_type").isEmpty() || it.str("type") == req.str("source_type") }
    .filter { req.str("name").isEmpty() || it.str("name").contains(req.str("name"), ignoreCase = true) }
    .map { sourceItem(it) }

/** A source view's transaction list columns (SourceTransactionColumn). */
private val sourceTransactionColumns = listOf(
    "#", "date", "document_number=number", "description=details", "debtor=debit", "creditor=credit", "balance", "diagnosis=recognition", "reference",
)

fun Caller.sourceLines(req: JsonObject): List<JsonObject> =
    running(req.inRange(lines()).filter { it.long("source_id") == req.long("source_id") })

private fun Caller.checkedAccount(a: JsonObject): JsonObject {
    a.require("name")
    val parent = a.long("account_parent_id")
    if (parent != null) {
        if (parent == a.long("account_id")) refuse(StatusResponse.AccountReferenceIsCurrent)
        find("account", parent)
    }
    return a
}

/** An account as its form reads it, with its parent's name. */
private fun Caller.accountOperation(a: JsonObject): AccountOperationRequest =
    shaped(jsonOf("account_parent_name" to accountName(a.long("account_parent_id"))), a)

private fun Caller.accountItem(a: JsonObject): JsonObject = JsonObject(a + jsonOf("parent_id" to a["account_parent_id"], "is_selectable" to a.bool("is_selectable")))

private fun Caller.accountItems(req: JsonObject): List<JsonObject> = all("account")
    .filter { req.str("name").isEmpty() || it.str("name").contains(req.str("name"), ignoreCase = true) }
    .map { accountItem(it) }

/**
 * A new year's chart of accounts: the client's own default tree (AccountKey), one account a key under
 * its parent key's account, named in the business's language.
 */
fun Caller.defaultAccounts(): Rows {
    val language = inBusiness.info.language
    val ids = HashMap<AccountKey, Long>()
    return AccountKey.entries.associateTo(Rows()) { key ->
        val id = store.nextId("account").also { ids[key] = it }
        val name = runCatching { Strings.text(key.textKey, language) }.getOrDefault(key.name)
        id to jsonOf("id" to id, "account_id" to id, "name" to name, "account_key" to key, "detail_type" to key.detailType,
            "account_parent_id" to key.parentKey?.let(ids::get), "is_selectable" to key.isSelection, "is_locked" to key.isLock)
    }
}

/** Accounts as a tree: each top account with its children nested under it, each at its level. */
fun accountTree(items: List<JsonObject>): List<JsonObject> {
    val ids = items.mapNotNull { it.long("id") }.toSet()
    fun node(a: JsonObject, level: Int): JsonObject =
        JsonObject(a + jsonOf("level" to level, "children" to items.filter { it.long("parent_id") == a.long("id") }.map { node(it, level + 1) }))
    return items.filter { it.long("parent_id") == null || it.long("parent_id") !in ids }.map { node(it, 0) }
}

private fun Caller.groupItem(g: JsonObject): JsonObject = JsonObject(g + jsonOf("parent_id" to g["group_parent_id"]))

private fun Caller.groupItems(req: JsonObject): List<JsonObject> = all("group")
    .filter { req.str("group_type").isEmpty() || it.str("type") == req.str("group_type") }
    .filter { it.str("name").contains(req.str("name").trim(), ignoreCase = true) }
    .filter { !req.bool("root_only") || it.long("group_parent_id") == null }
    .map { groupItem(it) }

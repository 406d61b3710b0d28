/*
 * Defines a fixed catalogue of membership permissions as groups of fully qualified
 * "<group>.<action>" keys, together with a table of the keys each key requires and the inverse of
 * that table. Raw key lists are trimmed and filtered against the catalogue. A selection is closed
 * under its requirements when a key is added, and it loses every transitive dependent when a key
 * is removed. A narrower operation view keeps 29 groups, and for six of them only a whitelist of
 * actions; operation-level selections are cut back to that view. Each BusinessMembershipType gets
 * a default set: owners and managers get the whole catalogue, and every other type gets a set
 * filtered from the operation groups, checked through MembershipAccessPolicy and normalized.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.security.membership.MembershipAccessPolicy

object MembershipPermissionCatalog {
    /**
     * Each group() call prefixes its actions with the group key, so the "view" action of the
     * "cash" group becomes "cash.view". List order is kept by operationGroups and by the role
     * builders that flatMap over it, and so it decides insertion order in their LinkedHashSets.
     * Some action names repeat a group name, such as "sale_invoice.receive" and
     * "dashboard.sale_invoice". These are distinct keys, linked only through dependencyMap.
     */
    val groups: List<MembershipPermissionGroupDefinition> = listOf(
        group(
            "category",
            action("view"),
            action("save"),
            action("edit"),
            action("delete")
        ),
        group(
            "contact",
            action("view"),
            action("save"),
            action("delete"),
            action("excel"),
            action("print"),
            action("statement_link"),
            action("edit"),
            action("merge_transactions"),
            action("account_card")
        ),
        group(
            "receive",
            action("view"),
            action("save"),
            action("delete"),
            action("excel"),
            action("print"),
            action("edit"),
            action("other")
        ),
        group(
            "payment",
            action("view"),
            action("save"),
            action("delete"),
            action("excel"),
            action("print"),
            action("edit"),
            action("other")
        ),
        group(
            "shareholder",
            action("view"),
            action("save")
        ),
        group(
            "seller",
            action("view"),
            action("save"),
            action("edit"),
            action("delete"),
            action("select"),
            action("change_percent")
        ),
        group(
            "product",
            action("view"),
            action("save"),
            action("delete"),
            action("excel"),
            action("print"),
            action("edit"),
            action("update_price_list"),
            action("barcode"),
            action("account_card")
        ),
        group(
            "cash",
            action("view"),
            action("save"),
            action("edit"),
            action("delete"),
            action("excel"),
            action("print")
        ),
        group(
            "bank",
            action("view"),
            action("save"),
            action("edit"),
            action("delete"),
            action("excel"),
            action("print")
        ),
        group(
            "petty_cash",
            action("view"),
            action("save"),
            action("edit"),
            action("delete"),
            action("excel"),
            action("print")
        ),
        group(
            "transfer",
            action("view"),
            action("save"),
            action("delete"),
            action("excel"),
            action("print"),
            action("edit")
        ),
        group(
            "received_cheque",
            action("view"),
            action("collect"),
            action("deposit_to_bank"),
            action("return"),
            action("change_to_normal"),
            action("excel"),
            action("print"),
            action("reference_view"),
            action("transactions_view"),
            action("transactions_delete")
        ),
        group(
            "paid_cheque",
            action("view"),
            action("collect"),
            action("return"),
            action("change_to_normal"),
            action("excel"),
            action("print"),
            action("reference_view"),
            action("transactions_view"),
            action("transactions_delete")
        ),
        group(
            "sale_invoice",
            action("view"),
            action("save"),
            action("delete"),
            action("receive"),
            action("print"),
            action("excel"),
            action("change_price"),
            action("discount"),
            action("change_status"),
            action("edit"),
            action("approve"),
            action("price_list"),
            action("invoice_profit"),
            action("tax_system")
        ),
        group(
            "purchase_invoice",
            action("view"),
            action("save"),
            action("delete"),
            action("payment"),
            action("print"),
            action("excel"),
            action("change_price"),
            action("discount"),
            action("change_status"),
            action("edit"),
            action("approve")
        ),
        group(
            "sale_return_invoice",
            action("view"),
            action("save"),
            action("delete"),
            action("payment"),
            action("print"),
            action("excel"),
            action("change_price"),
            action("discount"),
            action("change_status"),
            action("edit"),
            action("approve")
        ),
        group(
            "purchase_return_invoice",
            action("view"),
            action("save"),
            action("delete"),
            action("receive"),
            action("print"),
            action("excel"),
            action("change_price"),
            action("discount"),
            action("change_status"),
            action("edit"),
            action("approve")
        ),
        group(
            "waste_invoice",
            action("view"),
            action("save"),
            action("delete"),
            action("print"),
            action("excel"),
            action("change_price"),
            action("edit")
        ),
        group(
            "installment_contract",
            action("view"),
            action("save"),
            action("delete"),
            action("commands"),
            action("print")
        ),
        group(
            "income",
            action("view"),
            action("save"),
            action("delete"),
            action("print"),
            action("excel"),
            action("edit")
        ),
        group(
            "cost",
            action("view"),
            action("save"),
            action("delete"),
            action("print"),
            action("excel"),
            action("edit")
        ),
        group(
            "manufacturing_formula",
            action("view"),
            action("save"),
            action("delete"),
            action("print")
        ),
        group(
            "manufacturing_order",
            action("view"),
            action("save"),
            action("delete"),
            action("print"),
            action("change_items"),
            action("change_status"),
            action("edit")
        ),
        group(
            "production_order",
            action("view"),
            action("save"),
            action("delete"),
            action("print"),
            action("edit")
        ),
        group(
            "document",
            action("view"),
            action("save"),
            action("delete"),
            action("print"),
            action("excel"),
            action("edit"),
            action("lock"),
            action("approve")
        ),
        group(
            "merged_document",
            action("view"),
            action("save"),
            action("delete"),
            action("print"),
            action("edit")
        ),
        group(
            "salary_document",
            action("print"),
            action("excel"),
            action("view"),
            action("save"),
            action("delete"),
            action("edit")
        ),
        group(
            "account",
            action("view"),
            action("save"),
            action("edit"),
            action("delete")
        ),
        group(
            "opening_balance",
            action("view"),
            action("save")
        ),
        group(
            "close_financial_year",
            action("save")
        ),
        group(
            "warehouse",
            action("view"),
            action("save"),
            action("delete")
        ),
        group(
            "warehouse_receipt",
            action("view"),
            action("save"),
            action("delete"),
            action("print"),
            action("edit"),
            action("invoice_amount")
        ),
        group(
            "stocktaking",
            action("view"),
            action("save"),
            action("delete"),
            action("print")
        ),
        group(
            "reports",
            action("balance_sheet"),
            action("profit_loss"),
            action("capital_statement"),
            action("journal"),
            action("account_book"),
            action("ledger"),
            action("trial_balance"),
            action("account_explorer"),
            action("detail_account_explorer"),
            action("merged_journal"),
            action("merged_ledger"),
            action("debtors_creditors"),
            action("contact_statement"),
            action("inventory"),
            action("product_statement"),
            action("serial_number"),
            action("sales_by_product"),
            action("purchases_by_product"),
            action("sales_by_invoice"),
            action("purchases_by_invoice"),
            action("tax"),
            action("invoice_summary_by_contact"),
            action("sales_by_seller"),
            action("installments_status"),
            action("bank_turnover"),
            action("cash_turnover"),
            action("petty_cash_turnover"),
            action("project_card"),
            action("user_logs")
        ),
        group(
            "dashboard",
            action("profit_loss"),
            action("incomes"),
            action("costs"),
            action("sale_invoice"),
            action("purchase_invoice"),
            action("banking"),
            action("sale_chart"),
            action("purchase_chart"),
            action("income_chart"),
            action("cost_chart"),
            action("paid_cheques"),
            action("received_cheques"),
            action("top_sales"),
            action("top_purchases"),
            action("last_documents"),
            action("debtors_creditors"),
            action("sales_by_seller"),
            action("account"),
            action("installments"),
            action("inventory")
        ),
        group(
            "project",
            action("view"),
            action("save"),
            action("edit"),
            action("delete")
        ),
        group(
            "settings",
            action("business_info"),
            action("financial"),
            action("currency_rate"),
            action("users"),
            action("print"),
            action("form_builder"),
            action("sms_panel"),
            action("notifications"),
            action("previous_years")
        ),
        group(
            "archive",
            action("view"),
            action("send"),
            action("download"),
            action("delete")
        ),
        group(
            "discounted_items",
            action("view"),
            action("save"),
            action("delete")
        ),
        group(
            "inquiry",
            action("identity"),
            action("banking")
        )
    )

    /**
     * Flat set of every qualified key across all 40 groups, including groups outside the operation
     * view such as archive and inquiry. It is the gate for normalize, normalizeSelection,
     * unselectPermission and both graph walks: any string not in it is dropped or ends the
     * recursion. Because it reads groups, it must stay declared after that property, since object
     * fields initialize from top to bottom.
     */
    private val allKeys = groups.flatMap { it.actions }.map { it.key }.toSet()

    /**
     * Groups that make up the operation view, 29 of the 40. The installment, manufacturing,
     * production, merged document, warehouse, warehouse receipt, stocktaking, archive, discounted
     * items and inquiry groups are left out. Their keys therefore never appear in operationKeys,
     * nor in any default set except the owner/manager one.
     */
    private val operationGroupKeys = setOf(
        "category", "contact", "receive", "payment", "shareholder", "seller", "product",
        "cash", "bank", "petty_cash", "transfer", "received_cheque", "paid_cheque",
        "sale_invoice", "purchase_invoice", "sale_return_invoice", "purchase_return_invoice", "waste_invoice",
        "income", "cost", "document", "salary_document", "account",
        "opening_balance", "close_financial_year", "reports", "dashboard", "project", "settings"
    )

    /**
     * Per-group action whitelists applied inside operationGroups; a group missing from this map
     * keeps every action. Entries must be full keys such as "contact.view", because they are
     * compared with the prefixed action keys. These lists drop contact.statement_link,
     * product.barcode, sale_invoice.tax_system, nine report actions and three settings actions.
     * The dashboard entry holds the permission of each DashboardWidgetType entry that is available
     * and has a non-null permission, so the dashboard actions that survive depend on that enum.
     */
    private val operationActionKeysByGroup = mapOf(
        "contact" to setOf(
            "contact.view", "contact.save", "contact.delete", "contact.excel", "contact.print",
            "contact.edit", "contact.merge_transactions", "contact.account_card"
        ),
        "product" to setOf(
            "product.view", "product.save", "product.delete", "product.excel", "product.print",
            "product.edit", "product.update_price_list", "product.account_card"
        ),
        "sale_invoice" to setOf(
            "sale_invoice.view", "sale_invoice.save", "sale_invoice.delete", "sale_invoice.receive",
            "sale_invoice.print", "sale_invoice.excel", "sale_invoice.change_price",
            "sale_invoice.discount", "sale_invoice.change_status", "sale_invoice.edit",
            "sale_invoice.approve", "sale_invoice.price_list", "sale_invoice.invoice_profit"
        ),
        "reports" to setOf(
            "reports.balance_sheet", "reports.profit_loss", "reports.capital_statement",
            "reports.journal", "reports.account_book", "reports.ledger", "reports.trial_balance",
            "reports.account_explorer", "reports.detail_account_explorer", "reports.merged_journal",
            "reports.merged_ledger", "reports.inventory", "reports.debtors_creditors",
            "reports.sales_by_product", "reports.purchases_by_product", "reports.sales_by_invoice", "reports.purchases_by_invoice",
            "reports.tax", "reports.invoice_summary_by_contact", "reports.user_logs"
        ),
        "dashboard" to DashboardWidgetType.entries
            .filter { it.available }
            .mapNotNull { it.permission }
            .toSet(),
        "settings" to setOf(
            "settings.business_info", "settings.financial", "settings.users", "settings.print",
            "settings.notifications", "settings.previous_years"
        )
    )

    // Operation groups only, each limited to its allowed actions; groups left without actions are dropped.
    val operationGroups: List<MembershipPermissionGroupDefinition> by lazy {
        // Built lazily on first access, after every eager field exists. Group order and action
        // order follow groups, not the whitelist sets. Example: the contact group has nine actions
        // and its whitelist keeps eight, so the copy runs from contact.view to
        // contact.account_card without contact.statement_link.
        groups.mapNotNull { definition ->
            if (definition.key !in operationGroupKeys) return@mapNotNull null
            // A null lookup means no whitelist, which is not the same as an empty one. An empty
            // whitelist would filter out every action, and the group would then be dropped by
            // takeIf below.
            val allowedKeys = operationActionKeysByGroup[definition.key]
            // filter keeps the group's own action order, and whitelist entries that match no
            // action in the group are ignored.
            val actions = if (allowedKeys == null) definition.actions else definition.actions.filter { it.key in allowedKeys }
            // copy keeps the group key and replaces only the action list. takeIf returns null for
            // an empty list, and mapNotNull discards it; this is how a dashboard group with no
            // qualifying widget permission would disappear completely.
            definition.copy(actions = actions).takeIf { it.actions.isNotEmpty() }
        }
    }

    /**
     * Flat set of every key in operationGroups, used by operationPermissionsFor as the filter for
     * all operation-level selections. Reading it for the first time also builds operationGroups.
     */
    val operationKeys: Set<String> by lazy { operationGroups.flatMap { it.actions }.map { it.key }.toSet() }

    /**
     * Turns raw strings into catalogue keys. Nulls and unknown values are dropped, whitespace is
     * trimmed before the lookup, and duplicates are removed keeping the first occurrence. Example:
     * [" cash.view", null, "cash.view", "x.y"] gives ["cash.view"]. No dependencies are added;
     * normalizeSelection does that. An empty input gives an empty list.
     */
    fun normalize(values: Iterable<String?>): List<String> {
        return values
            .mapNotNull { it?.trim()?.takeIf { value -> value in allKeys } }
            .distinct()
    }

    /**
     * Filters the same way as normalize, but every surviving dashboard key is replaced by the
     * single value "dashboard.login" before duplicates are removed. Example: ["dashboard.banking",
     * "bank.view", "dashboard.sale_chart"] gives ["dashboard.login", "bank.view"]. The position of
     * the first dashboard key decides where dashboard.login ends up.
     */
    fun normalizeOperation(values: Iterable<String?>): List<String> {
        return values
            .mapNotNull { value ->
                val key = value?.trim()?.takeIf { it in allKeys } ?: return@mapNotNull null
                // Only keys already found in allKeys reach this prefix test, so an unknown string
                // that starts with "dashboard." is dropped rather than turned into
                // dashboard.login.
                if (key.startsWith("dashboard.")) "dashboard.login" else key
            }
            .distinct()
    }

    /**
     * Picks the starting permission set for a membership type. Owner and manager get allKeys
     * itself, which includes the non-operation groups and skips the access-policy check. Every
     * other type gets a set that has passed through sanitizeSubmittedOperationSelection. That set
     * holds only operation keys, plus the dependencies of those keys wherever the dependencies are
     * themselves operation keys. The role sets are rebuilt on every call.
     */
    fun defaultPermissionsFor(type: BusinessMembershipType): Set<String> =
        when (type) {
            // The when is used as an expression over an enum, so adding a BusinessMembershipType
            // value without a branch here fails to compile.
            BusinessMembershipType.OWNER,
            BusinessMembershipType.MANAGER -> allKeys
            // The four computed role sets are built from operationGroups, so their contents follow
            // the whitelists in operationActionKeysByGroup.
            BusinessMembershipType.READONLY -> readOnlyPermissions()
            BusinessMembershipType.ONLY_INVOICE -> invoiceOnlyPermissions()
            BusinessMembershipType.ACCOUNTANTS -> accountantPermissions()
            BusinessMembershipType.STANDARD -> standardPermissions()
        }

    /**
     * Closes a selection under dependencyMap. The result first holds the known input keys in input
     * order, then each dependency in the order a depth-first walk from each input key reaches it;
     * unknown input keys are dropped. Example: {"product.barcode"} gives [product.barcode,
     * product.save, product.view, category.view]. product.save brings product.view, which brings
     * category.view, and the later direct reference to category.view is skipped as already
     * visited.
     */
    fun normalizeSelection(permissionKeys: Set<String>): Set<String> {
        // LinkedHashSet keeps insertion order, and later filters such as operationPermissionsFor
        // preserve it.
        val result = LinkedHashSet<String>()
        // Copying the known inputs first keeps every selected key ahead of the dependencies added
        // below.
        permissionKeys.filterTo(result) { it in allKeys }
        // Each top-level key gets a fresh visiting set, so a dependency shared by two selected
        // keys is walked twice. The result set absorbs the repeat, and each walk still visits any
        // key at most once.
        permissionKeys.forEach { key ->
            addWithDependencies(key, result, mutableSetOf())
        }
        return result
    }

    /**
     * Keeps only keys in operationKeys, in the input's iteration order, and adds nothing. Example:
     * {"archive.view", "cash.view"} gives {"cash.view"}, because archive is outside the operation
     * groups.
     */
    fun operationPermissionsFor(permissionKeys: Set<String>): Set<String> =
        permissionKeys.filterTo(LinkedHashSet()) { it in operationKeys }

    /**
     * Dependencies are added first and the operation filter runs after. A dependency that lies
     * outside operationKeys is therefore added and then removed again, while an operation key
     * reached only through a dependency stays. Example: {"cash.save"} gives {"cash.save",
     * "cash.view"}.
     */
    fun normalizeOperationSelection(permissionKeys: Set<String>): Set<String> =
        operationPermissionsFor(normalizeSelection(permissionKeys))

    /**
     * Serves both submitted selections and every computed role set. Anything outside operationKeys
     * is discarded before the policy check, so the check never sees keys such as archive.view or
     * warehouse.view.
     */
    fun sanitizeSubmittedOperationSelection(permissionKeys: Set<String>): Set<String> {
        val requested = operationPermissionsFor(permissionKeys)
        // Keep only requested permissions that the access policy grants when checked
        // against the requested set alone.
        val accepted = requested.filterTo(LinkedHashSet()) { key ->
            MembershipAccessPolicy.hasPermissionWithDependencies(key, { requested.contains(it) })
        }
        // The accepted keys are closed under their dependencies again and then cut back to
        // operation keys. The returned set can therefore contain keys that were not requested but
        // are required by an accepted key.
        return normalizeOperationSelection(accepted)
    }

    /**
     * Adds one key and everything it transitively requires, and closes the current selection again
     * as well. An unknown key is dropped, and so is any unknown key already in currentSelection.
     * Example: selecting "sale_invoice.price_list" on an empty set also adds
     * sale_invoice.change_price, sale_invoice.view, contact.view, category.view, product.view and
     * project.view. No operation filter runs here, so non-operation keys such as
     * warehouse_receipt.save stay in the result.
     */
    fun selectPermission(permissionKey: String, currentSelection: Set<String>): Set<String> =
        normalizeSelection(currentSelection + permissionKey)

    /**
     * Removes a key together with every key that requires it, directly or through a chain, and
     * drops unknown keys; nothing is added. If currentSelection was closed under dependencies, the
     * result is still closed, because any remaining key that required a removed key would itself
     * be a dependent and so would have been removed. Example: unselecting "cash.view" from
     * {cash.view, cash.save, transfer.view, bank.view} leaves {bank.view}, because cash.save and
     * transfer.view both require cash.view.
     */
    fun unselectPermission(permissionKey: String, currentSelection: Set<String>): Set<String> {
        val toRemove = LinkedHashSet<String>()
        // If permissionKey is not a catalogue key, toRemove stays empty, and the call only strips
        // unknown keys from the selection.
        addWithDependents(permissionKey, toRemove, mutableSetOf())
        return currentSelection.filterTo(LinkedHashSet()) { it in allKeys && it !in toRemove }
    }

    /**
     * Returns direct requirements only, not the transitive closure. A key with no entry, such as
     * category.view or bank.view, returns an empty set. dependencyMap and dependentMap are eager
     * fields declared further down. None of the eager initializers above them calls this function
     * or dependentsFor, so both maps are filled before the first call.
     */
    fun dependenciesFor(permissionKey: String): Set<String> = dependencyMap[permissionKey].orEmpty()

    /**
     * Returns direct dependents from the inverted map. Example: "sale_invoice.change_price"
     * returns {"sale_invoice.price_list"} and "product.save" returns {"product.barcode"}. A key
     * that nothing requires returns an empty set.
     */
    fun dependentsFor(permissionKey: String): Set<String> = dependentMap[permissionKey].orEmpty()

    /**
     * Depth-first walk over dependencyMap that adds a key and everything it requires to target.
     * visiting belongs to one top-level call and blocks revisits, so a cycle in dependencyMap
     * would end the walk instead of recursing without limit.
     */
    private fun addWithDependencies(
        permissionKey: String,
        target: MutableSet<String>,
        visiting: MutableSet<String>
    ) {
        // An unknown key ends this branch without being added. add returns false for a key already
        // reached in this walk, which ends the branch too.
        if (permissionKey !in allKeys || !visiting.add(permissionKey)) return
        // Each key is added before its dependencies, so in the result a newly added key comes
        // before the keys it requires.
        target.add(permissionKey)
        dependenciesFor(permissionKey).forEach { dependency ->
            addWithDependencies(dependency, target, visiting)
        }
    }

    /**
     * Mirror of addWithDependencies over dependentMap: collects a key and every key that
     * transitively requires it. Example: starting from "sale_invoice.change_price" it collects
     * sale_invoice.change_price and sale_invoice.price_list. It stops there because nothing
     * requires price_list.
     */
    private fun addWithDependents(
        permissionKey: String,
        target: MutableSet<String>,
        visiting: MutableSet<String>
    ) {
        // These are the same guards as in addWithDependencies: an unknown key or a key already
        // visited in this walk ends the branch.
        if (permissionKey !in allKeys || !visiting.add(permissionKey)) return
        target.add(permissionKey)
        dependentsFor(permissionKey).forEach { dependent ->
            addWithDependents(dependent, target, visiting)
        }
    }

    /**
     * Builds the read-only default. It takes every view action of the operation groups and every
     * whitelisted reports and dashboard action, adds a fixed list of extra actions, and runs the
     * whole set through the policy check and normalization. settings and close_financial_year have
     * no view action and add nothing in the first step. settings.previous_years comes only from
     * the extras.
     */
    private fun readOnlyPermissions(): Set<String> {
        // The LinkedHashSet keeps view keys in group order, and the extras are appended after
        // them.
        val result = operationGroups
            .flatMap { group ->
                if (group.key == "reports" || group.key == "dashboard") {
                    // reports and dashboard have no view action, so they are taken whole. Their
                    // actions were already cut to the whitelists inside operationGroups.
                    group.actions
                } else {
                    // The suffix test matches keys such as cash.view but not
                    // received_cheque.reference_view or transactions_view, whose last five
                    // characters are "_view".
                    group.actions.filter { it.key.endsWith(".view") }
                }
            }
            .mapTo(LinkedHashSet()) { it.key }

        // Extra permissions granted to read-only members beyond the view actions.
        result.add("receive.other")
        result.add("payment.other")
        // transactions_view ends in "_view" rather than ".view", so the suffix filter above misses
        // it and it has to be listed here.
        result.add("received_cheque.transactions_view")
        result.add("paid_cheque.transactions_view")
        // invoice_profit requires only sale_invoice.view, which the view filter already added.
        result.add("sale_invoice.invoice_profit")
        result.add("settings.previous_years")
        // contact.account_card requires project.view and category.view, and the view filter above
        // supplies both.
        result.add("contact.account_card")
        result.add("product.account_card")

        // The extras go through the same policy check as the view keys, and the returned set holds
        // only operation keys.
        return sanitizeSubmittedOperationSelection(result)
    }

    // Permissions each permission key requires.
    private val dependencyMap: Map<String, Set<String>> = mapOf(
        "category.save" to setOf("category.view"),
        "category.edit" to setOf("category.view"),
        "category.delete" to setOf("category.view"),
        "contact.view" to setOf("category.view"),
        "contact.save" to setOf("contact.view", "category.view"),
        "contact.delete" to setOf("contact.view", "category.view"),
        "contact.excel" to setOf("contact.view", "category.view"),
        "contact.print" to setOf("contact.view", "category.view"),
        "contact.statement_link" to setOf("contact.view", "category.view"),
        "contact.edit" to setOf("contact.view", "category.view"),
        "contact.merge_transactions" to setOf("contact.view"),
        "contact.account_card" to setOf("contact.view", "category.view", "project.view"),
        "receive.view" to setOf("contact.view", "category.view", "bank.view", "cash.view", "petty_cash.view", "project.view"),
        "receive.save" to setOf("receive.view", "contact.view", "category.view", "bank.view", "cash.view", "petty_cash.view", "project.view", "account.view"),
        "receive.delete" to setOf("receive.view", "contact.view", "category.view", "bank.view", "cash.view", "petty_cash.view", "project.view"),
        "receive.excel" to setOf("receive.view", "contact.view", "category.view", "bank.view", "cash.view", "petty_cash.view", "project.view"),
        "receive.print" to setOf("receive.view", "contact.view", "category.view", "bank.view", "cash.view", "petty_cash.view", "project.view"),
        "receive.edit" to setOf("receive.view", "contact.view", "category.view", "bank.view", "cash.view", "petty_cash.view", "project.view", "account.view"),
        "receive.other" to setOf("receive.view", "contact.view", "category.view", "bank.view", "cash.view", "petty_cash.view", "project.view"),
        "payment.view" to setOf("contact.view", "category.view", "bank.view", "cash.view", "petty_cash.view", "project.view"),
        "payment.save" to setOf("payment.view", "contact.view", "category.view", "bank.view", "cash.view", "petty_cash.view", "project.view", "account.view"),
        "payment.delete" to setOf("payment.view", "contact.view", "category.view", "bank.view", "cash.view", "petty_cash.view", "project.view"),
        "payment.excel" to setOf("payment.view", "contact.view", "category.view", "bank.view", "cash.view", "petty_cash.view", "project.view"),
        "payment.print" to setOf("payment.view", "contact.view", "category.view", "bank.view", "cash.view", "petty_cash.view", "project.view"),
        "payment.edit" to setOf("payment.view", "contact.view", "category.view", "bank.view", "cash.view", "petty_cash.view", "project.view", "account.view"),
        "payment.other" to setOf("payment.view", "contact.view", "category.view", "bank.view", "cash.view", "petty_cash.view", "project.view"),
        "shareholder.view" to setOf("contact.view", "category.view"),
        "shareholder.save" to setOf("shareholder.view", "contact.view", "category.view"),
        "seller.view" to setOf("contact.view", "category.view", "account.view"),
        "seller.save" to setOf("seller.view", "contact.view", "category.view", "account.view"),
        "seller.edit" to setOf("seller.view", "contact.view", "category.view", "account.view"),
        "seller.delete" to setOf("seller.view", "contact.view", "category.view", "account.view"),
        "seller.select" to setOf("seller.view", "contact.view", "category.view", "account.view"),
        "seller.change_percent" to setOf("seller.view", "contact.view", "category.view", "account.view"),
        "product.view" to setOf("category.view"),
        "product.save" to setOf("product.view", "category.view"),
        "product.delete" to setOf("product.view", "category.view"),
        "product.excel" to setOf("product.view", "category.view"),
        "product.print" to setOf("product.view", "category.view"),
        "product.edit" to setOf("product.view", "category.view"),
        "product.update_price_list" to setOf("product.view", "category.view"),
        "product.barcode" to setOf("product.save", "product.view", "category.view"),
        "product.account_card" to setOf("product.view", "category.view", "project.view"),
        "cash.save" to setOf("cash.view"),
        "cash.edit" to setOf("cash.view"),
        "cash.delete" to setOf("cash.view"),
        "cash.excel" to setOf("cash.view"),
        "cash.print" to setOf("cash.view"),
        "bank.save" to setOf("bank.view"),
        "bank.edit" to setOf("bank.view"),
        "bank.delete" to setOf("bank.view"),
        "bank.excel" to setOf("bank.view"),
        "bank.print" to setOf("bank.view"),
        "petty_cash.save" to setOf("petty_cash.view"),
        "petty_cash.edit" to setOf("petty_cash.view"),
        "petty_cash.delete" to setOf("petty_cash.view"),
        "petty_cash.excel" to setOf("petty_cash.view"),
        "petty_cash.print" to setOf("petty_cash.view"),
        "transfer.view" to setOf("bank.view", "cash.view", "petty_cash.view", "project.view"),
        "transfer.save" to setOf("transfer.view", "bank.view", "cash.view", "petty_cash.view", "project.view"),
        "transfer.delete" to setOf("transfer.view", "bank.view", "cash.view", "petty_cash.view", "project.view"),
        "transfer.excel" to setOf("transfer.view", "bank.view", "cash.view", "petty_cash.view", "project.view"),
        "transfer.print" to setOf("transfer.view", "bank.view", "cash.view", "petty_cash.view", "project.view"),
        "transfer.edit" to setOf("transfer.view", "bank.view", "cash.view", "petty_cash.view", "project.view"),
        "received_cheque.collect" to setOf("received_cheque.view", "bank.view", "cash.view", "petty_cash.view"),
        "received_cheque.deposit_to_bank" to setOf("received_cheque.view", "bank.view"),
        "received_cheque.return" to setOf("received_cheque.view"),
        "received_cheque.change_to_normal" to setOf("received_cheque.view"),
        "received_cheque.excel" to setOf("received_cheque.view"),
        "received_cheque.print" to setOf("received_cheque.view"),
        "received_cheque.reference_view" to setOf("received_cheque.view", "receive.view", "opening_balance.view"),
        "received_cheque.transactions_view" to setOf("received_cheque.view"),
        "received_cheque.transactions_delete" to setOf("received_cheque.view"),
        "paid_cheque.collect" to setOf("paid_cheque.view"),
        "paid_cheque.return" to setOf("paid_cheque.view"),
        "paid_cheque.change_to_normal" to setOf("paid_cheque.view"),
        "paid_cheque.excel" to setOf("paid_cheque.view"),
        "paid_cheque.print" to setOf("paid_cheque.view"),
        "paid_cheque.reference_view" to setOf("paid_cheque.view", "payment.view", "opening_balance.view"),
        "paid_cheque.transactions_view" to setOf("paid_cheque.view"),
        "paid_cheque.transactions_delete" to setOf("paid_cheque.view"),
        "sale_invoice.view" to setOf("contact.view", "category.view", "product.view", "project.view"),
        "sale_invoice.save" to setOf("sale_invoice.view", "contact.view", "category.view", "product.view", "project.view"),
        "sale_invoice.delete" to setOf("sale_invoice.view", "contact.view", "category.view", "product.view", "project.view"),
        "sale_invoice.receive" to setOf("sale_invoice.view", "contact.view", "category.view", "product.view", "project.view", "receive.save", "receive.view", "bank.view", "cash.view", "petty_cash.view"),
        "sale_invoice.print" to setOf("sale_invoice.view", "contact.view", "category.view", "product.view", "project.view"),
        "sale_invoice.excel" to setOf("sale_invoice.view", "contact.view", "category.view", "product.view", "project.view"),
        "sale_invoice.change_price" to setOf("sale_invoice.view", "contact.view", "category.view", "product.view", "project.view"),
        "sale_invoice.discount" to setOf("sale_invoice.view", "contact.view", "category.view", "product.view", "project.view"),
        "sale_invoice.change_status" to setOf("sale_invoice.view", "contact.view", "category.view", "product.view", "project.view"),
        "sale_invoice.edit" to setOf("sale_invoice.view", "contact.view", "category.view", "product.view", "project.view"),
        "sale_invoice.approve" to setOf("sale_invoice.save", "sale_invoice.edit", "sale_invoice.view", "contact.view", "category.view", "product.view", "project.view"),
        "sale_invoice.price_list" to setOf("sale_invoice.change_price", "sale_invoice.view", "contact.view", "category.view", "product.view", "project.view"),
        "sale_invoice.invoice_profit" to setOf("sale_invoice.view"),
        "sale_invoice.tax_system" to setOf("sale_invoice.view", "contact.view", "category.view", "product.view", "project.view"),
        "purchase_invoice.view" to setOf("contact.view", "category.view", "product.view", "project.view"),
        "purchase_invoice.save" to setOf("purchase_invoice.view", "contact.view", "category.view", "product.view", "project.view"),
        "purchase_invoice.delete" to setOf("purchase_invoice.view", "contact.view", "category.view", "product.view", "project.view"),
        "purchase_invoice.payment" to setOf("purchase_invoice.view", "contact.view", "category.view", "product.view", "project.view", "payment.save", "payment.view", "bank.view", "cash.view", "petty_cash.view"),
        "purchase_invoice.print" to setOf("purchase_invoice.view", "contact.view", "category.view", "product.view", "project.view"),
        "purchase_invoice.excel" to setOf("purchase_invoice.view", "contact.view", "category.view", "product.view", "project.view"),
        "purchase_invoice.change_price" to setOf("purchase_invoice.view", "contact.view", "category.view", "product.view", "project.view"),
        "purchase_invoice.discount" to setOf("purchase_invoice.view", "contact.view", "category.view", "product.view", "project.view"),
        "purchase_invoice.change_status" to setOf("purchase_invoice.view", "contact.view", "category.view", "product.view", "project.view"),
        "purchase_invoice.edit" to setOf("purchase_invoice.view", "contact.view", "category.view", "product.view", "project.view"),
        "purchase_invoice.approve" to setOf("purchase_invoice.save", "purchase_invoice.edit", "purchase_invoice.view", "contact.view", "category.view", "product.view", "project.view"),
        "sale_return_invoice.view" to setOf("contact.view", "category.view", "product.view", "project.view"),
        "sale_return_invoice.save" to setOf("sale_return_invoice.view", "contact.view", "category.view", "product.view", "project.view"),
        "sale_return_invoice.delete" to setOf("sale_return_invoice.view", "contact.view", "category.view", "product.view", "project.view"),
        "sale_return_invoice.payment" to setOf("sale_return_invoice.view", "contact.view", "category.view", "product.view", "project.view", "payment.save", "payment.view", "bank.view", "cash.view", "petty_cash.view"),
        "sale_return_invoice.print" to setOf("sale_return_invoice.view", "contact.view", "category.view", "product.view", "project.view"),
        "sale_return_invoice.excel" to setOf("sale_return_invoice.view", "contact.view", "category.view", "product.view", "project.view"),
        "sale_return_invoice.change_price" to setOf("sale_return_invoice.view", "contact.view", "category.view", "product.view", "project.view"),
        "sale_return_invoice.discount" to setOf("sale_return_invoice.view", "contact.view", "category.view", "product.view", "project.view"),
        "sale_return_invoice.change_status" to setOf("sale_return_invoice.view", "contact.view", "category.view", "product.view", "project.view"),
        "sale_return_invoice.edit" to setOf("sale_return_invoice.view", "contact.view", "category.view", "product.view", "project.view"),
        "sale_return_invoice.approve" to setOf("sale_return_invoice.save", "sale_return_invoice.edit", "sale_return_invoice.view", "contact.view", "category.view", "product.view", "project.view"),
        "purchase_return_invoice.view" to setOf("contact.view", "category.view", "product.view", "project.view"),
        "purchase_return_invoice.save" to setOf("purchase_return_invoice.view", "contact.view", "category.view", "product.view", "project.view"),
        "purchase_return_invoice.delete" to setOf("purchase_return_invoice.view", "contact.view", "category.view", "product.view", "project.view"),
        "purchase_return_invoice.receive" to setOf("purchase_return_invoice.view", "contact.view", "category.view", "product.view", "project.view", "receive.save", "receive.view", "bank.view", "cash.view", "petty_cash.view"),
        "purchase_return_invoice.print" to setOf("purchase_return_invoice.view", "contact.view", "category.view", "product.view", "project.view"),
        "purchase_return_invoice.excel" to setOf("purchase_return_invoice.view", "contact.view", "category.view", "product.view", "project.view"),
        "purchase_return_invoice.change_price" to setOf("purchase_return_invoice.view", "contact.view", "category.view", "product.view", "project.view"),
        "purchase_return_invoice.discount" to setOf("purchase_return_invoice.view", "contact.view", "category.view", "product.view", "project.view"),
        "purchase_return_invoice.change_status" to setOf("purchase_return_invoice.view", "contact.view", "category.view", "product.view", "project.view"),
        "purchase_return_invoice.edit" to setOf("purchase_return_invoice.view", "contact.view", "category.view", "product.view", "project.view"),
        "purchase_return_invoice.approve" to setOf("purchase_return_invoice.save", "purchase_return_invoice.edit", "purchase_return_invoice.view", "contact.view", "category.view", "product.view", "project.view"),
        "waste_invoice.view" to setOf("product.view", "category.view", "project.view"),
        "waste_invoice.save" to setOf("waste_invoice.view", "product.view", "category.view", "project.view"),
        "waste_invoice.delete" to setOf("waste_invoice.view", "product.view", "category.view", "project.view"),
        "waste_invoice.print" to setOf("waste_invoice.view", "product.view", "category.view", "project.view"),
        "waste_invoice.excel" to setOf("waste_invoice.view", "product.view", "category.view", "project.view"),
        "waste_invoice.change_price" to setOf("waste_invoice.view", "product.view", "category.view", "project.view"),
        "waste_invoice.edit" to setOf("waste_invoice.view", "product.view", "category.view", "project.view"),
        "installment_contract.view" to setOf("contact.view", "category.view", "sale_invoice.view", "product.view", "project.view"),
        "installment_contract.save" to setOf("installment_contract.view", "contact.view", "category.view", "sale_invoice.view", "product.view", "project.view"),
        "installment_contract.delete" to setOf("installment_contract.view", "contact.view", "category.view", "sale_invoice.view", "product.view", "project.view"),
        "installment_contract.commands" to setOf("installment_contract.view", "contact.view", "category.view", "sale_invoice.view", "product.view", "project.view"),
        "installment_contract.print" to setOf("installment_contract.view", "contact.view", "category.view", "sale_invoice.view", "product.view", "project.view"),
        "income.view" to setOf("contact.view", "category.view", "product.view", "project.view"),
        "income.save" to setOf("income.view", "contact.view", "category.view", "product.view", "project.view", "bank.view", "cash.view", "petty_cash.view", "account.view"),
        "income.delete" to setOf("income.view", "contact.view", "category.view", "product.view", "project.view"),
        "income.print" to setOf("income.view", "contact.view", "category.view", "product.view", "project.view"),
        "income.excel" to setOf("income.view", "contact.view", "category.view", "product.view", "project.view"),
        "income.edit" to setOf("income.view", "contact.view", "category.view", "product.view", "project.view", "bank.view", "cash.view", "petty_cash.view", "account.view"),
        "cost.view" to setOf("contact.view", "category.view", "product.view", "project.view"),
        "cost.save" to setOf("cost.view", "contact.view", "category.view", "product.view", "project.view", "bank.view", "cash.view", "petty_cash.view", "account.view"),
        "cost.delete" to setOf("cost.view", "contact.view", "category.view", "product.view", "project.view"),
        "cost.print" to setOf("cost.view", "contact.view", "category.view", "product.view", "project.view"),
        "cost.excel" to setOf("cost.view", "contact.view", "category.view", "product.view", "project.view"),
        "cost.edit" to setOf("cost.view", "contact.view", "category.view", "product.view", "project.view", "bank.view", "cash.view", "petty_cash.view", "account.view"),
        "manufacturing_formula.view" to setOf("contact.view", "category.view", "product.view", "warehouse.view", "project.view"),
        "manufacturing_formula.save" to setOf("manufacturing_formula.view", "contact.view", "category.view", "product.view", "warehouse.view", "project.view"),
        "manufacturing_formula.delete" to setOf("manufacturing_formula.view", "contact.view", "category.view", "product.view", "warehouse.view", "project.view"),
        "manufacturing_formula.print" to setOf("manufacturing_formula.view", "contact.view", "category.view", "product.view", "warehouse.view", "project.view"),
        "manufacturing_order.view" to setOf("manufacturing_formula.view", "contact.view", "category.view", "product.view", "warehouse.view", "project.view"),
        "manufacturing_order.save" to setOf("manufacturing_order.view", "manufacturing_formula.view", "contact.view", "category.view", "product.view", "warehouse.view", "project.view"),
        "manufacturing_order.delete" to setOf("manufacturing_order.view", "manufacturing_formula.view", "contact.view", "category.view", "product.view", "warehouse.view", "project.view"),
        "manufacturing_order.print" to setOf("manufacturing_order.view", "manufacturing_formula.view", "contact.view", "category.view", "product.view", "warehouse.view", "project.view"),
        "manufacturing_order.change_items" to setOf("manufacturing_order.save", "manufacturing_order.view", "manufacturing_formula.view", "contact.view", "category.view", "product.view", "warehouse.view", "project.view"),
        "manufacturing_order.change_status" to setOf("manufacturing_order.save", "manufacturing_order.view", "manufacturing_formula.view", "contact.view", "category.view", "product.view", "warehouse.view", "project.view"),
        "manufacturing_order.edit" to setOf("manufacturing_order.view", "manufacturing_formula.view", "contact.view", "category.view", "product.view", "warehouse.view", "project.view"),
        "production_order.view" to setOf("sale_invoice.view", "contact.view", "category.view", "product.view", "project.view", "manufacturing_order.view", "manufacturing_formula.view", "warehouse.view"),
        "production_order.save" to setOf("production_order.view", "sale_invoice.view", "contact.view", "category.view", "product.view", "project.view", "manufacturing_order.view", "manufacturing_formula.view", "warehouse.view"),
        "production_order.delete" to setOf("production_order.view", "sale_invoice.view", "contact.view", "category.view", "product.view", "project.view", "manufacturing_order.view", "manufacturing_formula.view", "warehouse.view"),
        "production_order.print" to setOf("production_order.view", "sale_invoice.view", "contact.view", "category.view", "product.view", "project.view", "manufacturing_order.view", "manufacturing_formula.view", "warehouse.view"),
        "production_order.edit" to setOf("production_order.view", "sale_invoice.view", "contact.view", "category.view", "product.view", "project.view", "manufacturing_order.view", "manufacturing_formula.view", "warehouse.view"),
        "document.view" to setOf("contact.view", "category.view", "product.view", "project.view"),
        "document.save" to setOf("document.view", "contact.view", "category.view", "product.view", "project.view", "bank.view", "cash.view", "petty_cash.view", "account.view"),
        "document.delete" to setOf("document.view", "contact.view", "category.view", "product.view", "project.view"),
        "document.print" to setOf("document.view", "contact.view", "category.view", "product.view", "project.view"),
        "document.excel" to setOf("document.view", "contact.view", "category.view", "product.view", "project.view"),
        "document.edit" to setOf("document.view", "contact.view", "category.view", "product.view", "project.view", "bank.view", "cash.view", "petty_cash.view", "account.view"),
        "document.lock" to setOf("document.view", "contact.view", "category.view", "product.view", "project.view"),
        "document.approve" to setOf("document.save", "document.edit", "document.view", "contact.view", "category.view", "product.view", "project.view", "bank.view", "cash.view", "petty_cash.view", "account.view"),
        "merged_document.view" to setOf("document.view", "contact.view", "category.view", "product.view", "project.view", "account.view"),
        "merged_document.save" to setOf("merged_document.view", "document.view", "contact.view", "category.view", "product.view", "project.view", "account.view"),
        "merged_document.delete" to setOf("merged_document.view", "document.view", "contact.view", "category.view", "product.view", "project.view", "account.view"),
        "merged_document.print" to setOf("merged_document.view", "document.view", "contact.view", "category.view", "product.view", "project.view", "account.view"),
        "merged_document.edit" to setOf("merged_document.view", "document.view", "contact.view", "category.view", "product.view", "project.view", "account.view"),
        "salary_document.print" to setOf("salary_document.view"),
        "salary_document.excel" to setOf("salary_document.view"),
        "salary_document.view" to setOf("contact.view", "category.view", "account.view", "project.view"),
        "salary_document.save" to setOf("document.view", "contact.view", "category.view", "product.view", "project.view", "salary_document.view", "account.view"),
        "salary_document.delete" to setOf("salary_document.view", "contact.view", "category.view", "account.view", "project.view"),
        "salary_document.edit" to setOf("document.view", "contact.view", "category.view", "product.view", "project.view", "salary_document.view", "account.view"),
        "account.save" to setOf("account.view"),
        "account.edit" to setOf("account.view"),
        "account.delete" to setOf("account.view"),
        "opening_balance.view" to setOf("bank.view", "cash.view", "petty_cash.view", "account.view", "product.view", "category.view", "contact.view", "project.view"),
        "opening_balance.save" to setOf("opening_balance.view", "bank.view", "cash.view", "petty_cash.view", "account.view", "product.view", "category.view", "contact.view", "project.view", "received_cheque.view", "paid_cheque.view", "shareholder.view"),
        "close_financial_year.save" to setOf("bank.view", "cash.view", "petty_cash.view", "account.view", "product.view", "category.view", "contact.view", "project.view", "received_cheque.view", "paid_cheque.view", "shareholder.view"),
        "warehouse.save" to setOf("warehouse.view"),
        "warehouse.delete" to setOf("warehouse.view"),
        "warehouse_receipt.view" to setOf("warehouse.view", "project.view", "product.view", "category.view"),
        "warehouse_receipt.save" to setOf("warehouse_receipt.view", "warehouse.view", "project.view", "product.view", "category.view"),
        "warehouse_receipt.delete" to setOf("warehouse_receipt.view", "warehouse.view", "project.view", "product.view", "category.view"),
        "warehouse_receipt.print" to setOf("warehouse_receipt.view", "warehouse.view", "project.view", "product.view", "category.view"),
        "warehouse_receipt.edit" to setOf("warehouse_receipt.view", "warehouse.view", "project.view", "product.view", "category.view"),
        "warehouse_receipt.invoice_amount" to setOf("warehouse_receipt.view", "warehouse.view", "project.view", "product.view", "category.view"),
        "stocktaking.view" to setOf("warehouse.view", "project.view", "product.view", "category.view"),
        "stocktaking.save" to setOf("stocktaking.view", "warehouse.view", "project.view", "product.view", "category.view"),
        "stocktaking.delete" to setOf("stocktaking.view", "warehouse.view", "project.view", "product.view", "category.view"),
        "stocktaking.print" to setOf("stocktaking.view", "warehouse.view", "project.view", "product.view", "category.view"),
        "reports.balance_sheet" to setOf("project.view"),
        "reports.profit_loss" to setOf("project.view"),
        "reports.capital_statement" to setOf("project.view"),
        "reports.journal" to setOf("project.view", "account.view"),
        "reports.account_book" to setOf("project.view", "account.view"),
        "reports.ledger" to setOf("project.view", "account.view"),
        "reports.trial_balance" to setOf("project.view", "account.view"),
        "reports.account_explorer" to setOf("project.view", "account.view"),
        "reports.detail_account_explorer" to setOf("project.view", "account.view", "contact.view", "category.view", "product.view", "bank.view", "cash.view", "petty_cash.view"),
        "reports.merged_journal" to setOf("project.view", "account.view"),
        "reports.merged_ledger" to setOf("project.view", "account.view"),
        "reports.debtors_creditors" to setOf("project.view", "contact.view", "category.view"),
        "reports.contact_statement" to setOf("project.view", "contact.view", "category.view"),
        "reports.inventory" to setOf("project.view", "product.view", "category.view"),
        "reports.product_statement" to setOf("project.view", "product.view", "category.view"),
        "reports.serial_number" to setOf("project.view", "product.view", "category.view"),
        "reports.sales_by_product" to setOf("project.view", "product.view", "category.view"),
        "reports.purchases_by_product" to setOf("project.view", "product.view", "category.view"),
        "reports.sales_by_invoice" to setOf("project.view", "product.view", "category.view"),
        "reports.purchases_by_invoice" to setOf("project.view", "product.view", "category.view"),
        "reports.tax" to setOf("project.view", "product.view", "category.view"),
        "reports.invoice_summary_by_contact" to setOf("project.view"),
        "reports.sales_by_seller" to setOf("seller.view", "contact.view", "category.view", "account.view", "project.view"),
        "reports.installments_status" to setOf("installment_contract.view", "contact.view", "category.view", "sale_invoice.view", "product.view", "project.view"),
        "reports.bank_turnover" to setOf("project.view", "bank.view"),
        "reports.cash_turnover" to setOf("project.view", "cash.view"),
        "reports.petty_cash_turnover" to setOf("project.view", "petty_cash.view"),
        "reports.project_card" to setOf("project.view"),
        "dashboard.profit_loss" to setOf("reports.profit_loss", "project.view"),
        "dashboard.incomes" to setOf("reports.trial_balance", "project.view", "account.view"),
        "dashboard.costs" to setOf("reports.trial_balance", "project.view", "account.view"),
        "dashboard.sale_invoice" to setOf("sale_invoice.view", "contact.view", "category.view", "product.view", "project.view"),
        "dashboard.purchase_invoice" to setOf("purchase_invoice.view", "contact.view", "category.view", "product.view", "project.view"),
        "dashboard.banking" to setOf("bank.view"),
        "dashboard.sale_chart" to setOf("sale_invoice.view", "contact.view", "category.view", "product.view", "project.view"),
        "dashboard.purchase_chart" to setOf("purchase_invoice.view", "contact.view", "category.view", "product.view", "project.view"),
        "dashboard.income_chart" to setOf("reports.trial_balance", "project.view", "account.view"),
        "dashboard.cost_chart" to setOf("reports.trial_balance", "project.view", "account.view"),
        "dashboard.paid_cheques" to setOf("paid_cheque.view"),
        "dashboard.received_cheques" to setOf("received_cheque.view"),
        "dashboard.top_sales" to setOf("sale_invoice.view", "reports.sales_by_product", "project.view", "product.view", "category.view"),
        "dashboard.top_purchases" to setOf("purchase_invoice.view", "reports.purchases_by_product", "project.view", "product.view", "category.view"),
        "dashboard.last_documents" to setOf("document.view", "contact.view", "category.view", "product.view", "project.view"),
        "dashboard.debtors_creditors" to setOf("reports.debtors_creditors", "project.view", "contact.view", "category.view"),
        "dashboard.sales_by_seller" to setOf("sale_invoice.view", "reports.sales_by_seller", "seller.view", "contact.view", "category.view", "account.view", "project.view"),
        "dashboard.account" to setOf("reports.account_explorer", "project.view", "account.view"),
        "dashboard.installments" to setOf("reports.installments_status", "installment_contract.view", "contact.view", "category.view", "sale_invoice.view", "product.view", "project.view"),
        "dashboard.inventory" to setOf("reports.inventory", "project.view", "product.view", "category.view"),
        "project.save" to setOf("project.view"),
        "project.edit" to setOf("project.view"),
        "project.delete" to setOf("project.view"),
        "archive.send" to setOf("archive.view"),
        "archive.download" to setOf("archive.view"),
        "archive.delete" to setOf("archive.view"),
        "discounted_items.save" to setOf("discounted_items.view", "category.view", "contact.view", "product.view"),
        "discounted_items.delete" to setOf("discounted_items.view")
    )

    // Reverse of dependencyMap: for each permission, the permissions that require it.
    private val dependentMap: Map<String, Set<String>> = dependencyMap.entries
        .flatMap { (permission, dependencies) -> dependencies.map { it to permission } }
        .groupBy({ it.first }, { it.second })
        .mapValues { it.value.toSet() }

    /**
     * Creates an action with its bare name. group() rewrites the key into the qualified form, so
     * an action built here is not yet a catalogue key.
     */
    private fun action(key: String) = MembershipPermissionActionDefinition(key = key)

    // Action keys are stored fully qualified as "<group>.<action>".
    private fun group(key: String, vararg actions: MembershipPermissionActionDefinition) =
        MembershipPermissionGroupDefinition(
            key = key,
            actions = actions.map { it.copy(key = "$key.${it.key}") }
        )

    /**
     * Permission keys granted to an invoice-only membership: invoice groups without profit,
     * view actions of the ledger-related groups and a few selected actions of the rest.
     */
    private fun invoiceOnlyPermissions(): Set<String> {
        // Only sale_invoice has an invoice_profit action, so the shared filter for these five
        // groups changes only that group.
        val invoiceGroups =
            setOf(
                "sale_invoice",
                "purchase_invoice",
                "sale_return_invoice",
                "purchase_return_invoice",
                "waste_invoice",
            )
        // Operation groups that the when does not name fall to else and contribute nothing:
        // shareholder, transfer, both cheque groups, income, cost, salary_document,
        // opening_balance, close_financial_year, reports and dashboard. The remaining groups are
        // filtered case by case, and the request then goes through the policy check and
        // normalization.
        val requested =
            operationGroups
                .flatMap { group ->
                    when (val key = group.key) {
                        "category" -> group.actions
                        "product" -> group.actions.filterNot { it.key == "product.account_card" }
                        "contact" ->
                            group.actions.filterNot {
                                // contact.edit and contact.account_card are removed, while
                                // contact.save, contact.delete and contact.merge_transactions
                                // stay.
                                it.key == "contact.edit" || it.key == "contact.account_card"
                            }
                        "receive" -> group.actions.filterNot { it.key == "receive.other" }
                        "payment" -> group.actions.filterNot { it.key == "payment.other" }
                        "seller" -> group.actions.filter { it.key == "seller.view" }
                        "cash", "bank", "petty_cash", "document", "account", "project" ->
                            group.actions.filter { it.key.endsWith(".view") }
                        in invoiceGroups ->
                            group.actions.filterNot { it.key == "sale_invoice.invoice_profit" }
                        "settings" -> group.actions.filter { it.key == "settings.print" }
                        else -> emptyList()
                    }
                }.map { it.key }
                .toSet()
        return sanitizeSubmittedOperationSelection(requested)
    }

    /**
     * Permission keys granted to a standard membership: every action except the restricted
     * ones listed per group.
     */
    private fun standardPermissions(): Set<String> {
        // Unlike the invoice-only set, groups not named below fall to the else branch and keep
        // every action, so any group added to operationGroups is fully granted here unless a
        // branch restricts it.
        val requested =
            operationGroups
                .flatMap { group ->
                    when (group.key) {
                        "account" -> group.actions.filter { it.key == "account.view" }
                        "dashboard" ->
                            group.actions.filter {
                                // The widget names are matched against the dashboard actions that
                                // survived the operationGroups whitelist, so a name missing from
                                // that whitelist yields nothing.
                                it.key in
                                    setOf(
                                        "dashboard.sale_invoice",
                                        "dashboard.purchase_invoice",
                                        "dashboard.received_cheques",
                                        "dashboard.paid_cheques",
                                    )
                            }
                        "seller" -> group.actions.filter { it.key == "seller.view" }
                        "product" -> group.actions.filterNot { it.key == "product.account_card" }
                        "shareholder" -> emptyList()
                        "document" -> group.actions.filter { it.key == "document.view" }
                        "contact" -> group.actions.filterNot { it.key == "contact.account_card" }
                        "reports" -> group.actions.filter { it.key == "reports.user_logs" }
                        "settings" ->
                            group.actions.filter {
                                // settings.previous_years is kept alongside settings.print. users,
                                // business_info, financial and notifications are left out.
                                it.key == "settings.print" || it.key == "settings.previous_years"
                            }
                        "opening_balance" -> emptyList()
                        "close_financial_year" -> emptyList()
                        "sale_invoice" ->
                            group.actions.filterNot { it.key == "sale_invoice.invoice_profit" }
                        "salary_document" -> group.actions.filter { it.key == "salary_document.view" }
                        else -> group.actions
                    }
                }.map { it.key }
                .toSet()
        // Dependencies are added after the policy check, so an excluded key comes back only if an
        // accepted key requires it. shareholder.view, for instance, is required only by
        // shareholder.save, opening_balance.save and close_financial_year.save, none of which is
        // requested here, so it stays out.
        return sanitizeSubmittedOperationSelection(requested)
    }

    // ---------------------------------------------------------------------------------------------
    // Role permission sets
    // ---------------------------------------------------------------------------------------------

    private fun accountantPermissions(): Set<String> {
        // These groups keep only their view action, plus sale_invoice.invoice_profit, which exists
        // only in the sale_invoice group.
        val readOnlyInvoiceGroups = setOf(
            "sale_invoice",
            "purchase_invoice",
            "sale_return_invoice",
            "purchase_return_invoice",
            "waste_invoice"
        )
        // Groups listed here keep every action that survived the operationGroups whitelist.
        // reports and dashboard are therefore limited by those whitelists rather than granted in
        // full.
        val fullCrudGroups = setOf(
            "receive",
            "payment",
            "shareholder",
            "transfer",
            "received_cheque",
            "paid_cheque",
            "income",
            "cost",
            "document",
            "salary_document",
            "account",
            "opening_balance",
            "close_financial_year",
            "reports",
            "dashboard",
            "project"
        )

        // The when branches are tested in order, and the first match wins. Every one of the 29
        // current operation groups matches a named branch: five view-only groups, contact,
        // product, five invoice groups, sixteen full groups and settings. The else branch applies
        // only to a group not named in any branch.
        return operationGroups
            .flatMap { group ->
                when {
                    // Master data and money sources are view-only here. The full groups that need
                    // them get their views from this branch; receive.save, for example, requires
                    // bank.view, cash.view and petty_cash.view.
                    group.key == "category" ||
                        group.key == "seller" ||
                        group.key == "cash" ||
                        group.key == "bank" ||
                        group.key == "petty_cash" -> group.actions.filter { it.key.endsWith(".view") }

                    // contact.account_card requires project.view, which the project entry in
                    // fullCrudGroups supplies.
                    group.key == "contact" -> group.actions.filter {
                        it.key == "contact.view" ||
                            it.key == "contact.account_card"
                    }

                    // product.account_card requires project.view and category.view, both granted
                    // by other branches of this set.
                    group.key == "product" -> group.actions.filter {
                        it.key == "product.view" ||
                            it.key == "product.account_card"
                    }

                    // Every invoice key ending in ".view" is kept, and the invoice_profit test can
                    // match only inside sale_invoice.
                    readOnlyInvoiceGroups.contains(group.key) -> group.actions.filter {
                        it.key.endsWith(".view") ||
                            it.key == "sale_invoice.invoice_profit"
                    }

                    fullCrudGroups.contains(group.key) -> group.actions

                    // Keeps every settings action left by the whitelist except settings.users:
                    // business_info, financial, print, notifications and previous_years.
                    group.key == "settings" -> group.actions.filter { it.key != "settings.users" }

                    else -> emptyList()
                }
            }
            .map { it.key }
            .toSet()
            .let(::sanitizeSubmittedOperationSelection)
    }

    /**
     * Four master-data view keys. These builders list literal keys only and add no dependencies.
     * Passing a union of them through normalizeSelection or normalizeOperationSelection adds the
     * keys they require.
     */
    private fun masterViewPermissions(): Set<String> = setOf(
        "category.view",
        "contact.view",
        "product.view",
        "project.view"
    )

    /**
     * Nine keys: view, excel and print for bank, cash and petty_cash. Each excel and print key
     * requires its matching view, which is included.
     */
    private fun sourceViewPermissions(): Set<String> = setOf(
        "bank.view",
        "cash.view",
        "petty_cash.view",
        "bank.excel",
        "cash.excel",
        "petty_cash.excel",
        "bank.print",
        "cash.print",
        "petty_cash.print"
    )

    /**
     * Adds save and edit for the three sources to the nine view-level keys, fifteen keys in all;
     * delete is not included.
     */
    private fun sourceAccountingPermissions(): Set<String> = sourceViewPermissions() + setOf(
        "bank.save",
        "bank.edit",
        "cash.save",
        "cash.edit",
        "petty_cash.save",
        "petty_cash.edit"
    )

    /**
     * View keys of the four cash-flow groups. receive.view and payment.view each require the
     * contact, category, bank, cash, petty_cash and project views, none of which is listed here.
     */
    private fun cashFlowViewPermissions(): Set<String> = setOf(
        "receive.view",
        "payment.view",
        "income.view",
        "cost.view"
    )

    /**
     * Twenty keys: the four views plus save, edit, excel and print for each group. delete,
     * receive.other and payment.other are not included.
     */
    private fun cashFlowOperationPermissions(): Set<String> = cashFlowViewPermissions() + setOf(
        "receive.save",
        "receive.edit",
        "receive.excel",
        "receive.print",
        "payment.save",
        "payment.edit",
        "payment.excel",
        "payment.print",
        "income.save",
        "income.edit",
        "income.excel",
        "income.print",
        "cost.save",
        "cost.edit",
        "cost.excel",
        "cost.print"
    )

    /**
     * The list views of the received and paid cheque groups.
     */
    private fun chequeViewPermissions(): Set<String> = setOf(
        "received_cheque.view",
        "paid_cheque.view"
    )

    /**
     * Seventeen keys: every cheque action except received_cheque.transactions_delete and
     * paid_cheque.transactions_delete. The two reference_view keys also require receive.view or
     * payment.view and opening_balance.view, which come from outside this set.
     */
    private fun chequeOperationPermissions(): Set<String> = chequeViewPermissions() + setOf(
        "received_cheque.collect",
        "received_cheque.deposit_to_bank",
        "received_cheque.return",
        "received_cheque.change_to_normal",
        "received_cheque.excel",
        "received_cheque.print",
        "received_cheque.reference_view",
        "received_cheque.transactions_view",
        "paid_cheque.collect",
        "paid_cheque.return",
        "paid_cheque.change_to_normal",
        "paid_cheque.excel",
        "paid_cheque.print",
        "paid_cheque.reference_view",
        "paid_cheque.transactions_view"
    )

    /**
     * The view key of each of the five invoice groups.
     */
    private fun invoiceViewPermissions(): Set<String> = setOf(
        "sale_invoice.view",
        "purchase_invoice.view",
        "sale_return_invoice.view",
        "purchase_return_invoice.view",
        "waste_invoice.view"
    )

    /**
     * Thirty-four entry keys across the five invoice groups. Each group gets save, edit, print,
     * excel and change_price, and every group except waste_invoice also gets discount and
     * change_status. sale_invoice additionally gets price_list. No view, delete, approve or
     * checkout key is listed, so the views must come from invoiceViewPermissions or from
     * normalization.
     */
    private fun invoiceEntryPermissions(): Set<String> = setOf(
        "sale_invoice.save",
        "sale_invoice.edit",
        "sale_invoice.print",
        "sale_invoice.excel",
        "sale_invoice.change_price",
        "sale_invoice.discount",
        "sale_invoice.change_status",
        "sale_invoice.price_list",
        "purchase_invoice.save",
        "purchase_invoice.edit",
        "purchase_invoice.print",
        "purchase_invoice.excel",
        "purchase_invoice.change_price",
        "purchase_invoice.discount",
        "purchase_invoice.change_status",
        "sale_return_invoice.save",
        "sale_return_invoice.edit",
        "sale_return_invoice.print",
        "sale_return_invoice.excel",
        "sale_return_invoice.change_price",
        "sale_return_invoice.discount",
        "sale_return_invoice.change_status",
        "purchase_return_invoice.save",
        "purchase_return_invoice.edit",
        "purchase_return_invoice.print",
        "purchase_return_invoice.excel",
        "purchase_return_invoice.change_price",
        "purchase_return_invoice.discount",
        "purchase_return_invoice.change_status",
        "waste_invoice.save",
        "waste_invoice.edit",
        "waste_invoice.print",
        "waste_invoice.excel",
        "waste_invoice.change_price"
    )

    /**
     * One checkout key for each invoice group that has one, which excludes waste_invoice. Each key
     * requires receive.save or payment.save, plus the bank, cash and petty_cash views, none of
     * which is in this set.
     */
    private fun invoiceCheckoutPermissions(): Set<String> = setOf(
        "sale_invoice.receive",
        "purchase_invoice.payment",
        "sale_return_invoice.payment",
        "purchase_return_invoice.receive"
    )

    /**
     * Twenty keys: the five invoice views, the four checkout keys, print and excel for every
     * invoice group, and sale_invoice.invoice_profit. The three parts share no key, so the count
     * is their sum.
     */
    private fun invoiceFinancialPermissions(): Set<String> =
        invoiceViewPermissions() +
            invoiceCheckoutPermissions() + setOf(
            "sale_invoice.print",
            "sale_invoice.excel",
            "sale_invoice.invoice_profit",
            "purchase_invoice.print",
            "purchase_invoice.excel",
            "sale_return_invoice.print",
            "sale_return_invoice.excel",
            "purchase_return_invoice.print",
            "purchase_return_invoice.excel",
            "waste_invoice.print",
            "waste_invoice.excel"
        )

    /**
     * View keys for the ledger-side groups. shareholder.view and salary_document.view both require
     * contact.view and category.view, which are not included.
     */
    private fun accountingViewPermissions(): Set<String> = setOf(
        "document.view",
        "salary_document.view",
        "account.view",
        "opening_balance.view",
        "shareholder.view"
    )

    /**
     * Twenty-one keys: the five views, document save, edit, excel, print, approve and lock,
     * salary_document and account save and edit, opening_balance.save, and every transfer action
     * except delete. document.approve requires document.save and document.edit, and both are
     * listed.
     */
    private fun accountingDocumentPermissions(): Set<String> = accountingViewPermissions() + setOf(
        "document.save",
        "document.edit",
        "document.excel",
        "document.print",
        "document.approve",
        "document.lock",
        "salary_document.save",
        "salary_document.edit",
        "account.save",
        "account.edit",
        "opening_balance.save",
        "transfer.view",
        "transfer.save",
        "transfer.edit",
        "transfer.excel",
        "transfer.print"
    )

    /**
     * Eight report keys, each inside the reports whitelist of operationActionKeysByGroup, so none
     * is removed by the operation filter.
     */
    private fun operationalReportPermissions(): Set<String> = setOf(
        "reports.inventory",
        "reports.debtors_creditors",
        "reports.sales_by_product",
        "reports.purchases_by_product",
        "reports.sales_by_invoice",
        "reports.purchases_by_invoice",
        "reports.tax",
        "reports.invoice_summary_by_contact"
    )

    /**
     * Nineteen keys: the eight above plus eleven accounting reports. reports.user_logs is the one
     * whitelisted report key left out.
     */
    private fun reportReaderPermissions(): Set<String> = operationalReportPermissions() + setOf(
        "reports.balance_sheet",
        "reports.profit_loss",
        "reports.capital_statement",
        "reports.journal",
        "reports.account_book",
        "reports.ledger",
        "reports.trial_balance",
        "reports.account_explorer",
        "reports.detail_account_explorer",
        "reports.merged_journal",
        "reports.merged_ledger"
    )

    /**
     * Five dashboard keys: the four widgets the standard role gets, plus dashboard.profit_loss,
     * which requires reports.profit_loss. Whether each key survives an operation filter depends on
     * the dashboard whitelist built from DashboardWidgetType.
     */
    private fun dashboardReaderPermissions(): Set<String> = setOf(
        "dashboard.profit_loss",
        "dashboard.sale_invoice",
        "dashboard.purchase_invoice",
        "dashboard.received_cheques",
        "dashboard.paid_cheques"
    )
}

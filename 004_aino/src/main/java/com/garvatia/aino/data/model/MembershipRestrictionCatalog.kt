/*
 * Keeps a fixed catalog of membership restriction definitions, each a key with an optional
 * selector type. Entries made by ownRecords carry no selector. The object derives a set of all
 * keys from the catalog. It narrows the catalog to operations through the hand-written
 * operationKeys set, then splits those operations by whether a selector type is present. Callers
 * find a single entry with definitionFor.
 */
package com.garvatia.aino.data.model

object MembershipRestrictionCatalog {
    /**
     * Holds 24 entries: seven with a selector type, followed by seventeen own-record entries. Keys
     * are distinct, and the list order is the order every derived collection follows.
     */
    val definitions = listOf(
        MembershipRestrictionDefinition(
            key = "bank",
            selectorType = MembershipRestrictionSelectorType.SOURCE_BANK
        ),
        MembershipRestrictionDefinition(
            key = "cash",
            selectorType = MembershipRestrictionSelectorType.SOURCE_CASH
        ),
        MembershipRestrictionDefinition(
            key = "petty_cash",
            selectorType = MembershipRestrictionSelectorType.SOURCE_WALLET
        ),
        MembershipRestrictionDefinition(
            key = "warehouse",
            selectorType = MembershipRestrictionSelectorType.WAREHOUSE
        ),
        MembershipRestrictionDefinition(
            key = "project",
            selectorType = MembershipRestrictionSelectorType.PROJECT
        ),
        MembershipRestrictionDefinition(
            key = "contact_group",
            selectorType = MembershipRestrictionSelectorType.CONTACT_GROUP
        ),
        MembershipRestrictionDefinition(
            key = "product_group",
            selectorType = MembershipRestrictionSelectorType.PRODUCT_GROUP
        ),
        ownRecords("document"),
        ownRecords("salary_document"),
        ownRecords("transfer"),
        ownRecords("sale_invoice"),
        ownRecords("purchase_invoice"),
        ownRecords("sale_return_invoice"),
        ownRecords("purchase_return_invoice"),
        ownRecords("waste_invoice"),
        ownRecords("warehouse_receipt"),
        ownRecords("receive"),
        ownRecords("payment"),
        ownRecords("income"),
        ownRecords("cost"),
        ownRecords("receive_other"),
        ownRecords("payment_other"),
        ownRecords("manufacturing_order"),
        ownRecords("production_order")
    )

    /**
     * Built eagerly from all 24 definition keys, so it includes keys that are not in
     * operationKeys, such as warehouse.
     */
    val allKeys = definitions.map { it.key }.toSet()
    /**
     * A key listed here only affects the derived sets if definitions also contains it.
     */
    val operationKeys = setOf(
        "bank",
        "cash",
        "petty_cash",
        "project",
        "contact_group",
        "product_group",
        "document",
        "salary_document",
        "transfer",
        "sale_invoice",
        "purchase_invoice",
        "sale_return_invoice",
        "purchase_return_invoice",
        "waste_invoice",
        "receive",
        "payment",
        "income",
        "cost",
        "receive_other",
        "payment_other"
    )

    /**
     * Filtered on first access and kept in catalog order, not in the order of operationKeys.
     */
    val operationDefinitions by lazy {
        definitions.filter { it.key in operationKeys }
    }

    /**
     * Using LinkedHashSet keeps catalog order; here that gives bank, cash, petty_cash, project,
     * contact_group, product_group.
     */
    val targetedOperationKeys: Set<String> by lazy {
        operationDefinitions
            .filter { it.selectorType != null }
            .mapTo(LinkedHashSet()) { it.key }
    }

    /**
     * Gives the 14 operation keys with a null selector, from document through payment_other.
     */
    val ownRecordOperationKeys: Set<String> by lazy {
        operationDefinitions
            .filter { it.selectorType == null }
            .mapTo(LinkedHashSet()) { it.key }
    }

    /**
     * Searches the list in order; a key not in the catalog returns null.
     */
    fun definitionFor(key: String): MembershipRestrictionDefinition? {
        return definitions.firstOrNull { it.key == key }
    }

    /**
     * Leaves the selector type at its null default, which is how the own-record sets recognize
     * these entries.
     */
    private fun ownRecords(key: String): MembershipRestrictionDefinition {
        return MembershipRestrictionDefinition(key = key)
    }
}

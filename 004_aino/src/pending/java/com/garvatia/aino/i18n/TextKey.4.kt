package com.garvatia.aino.i18n

import kotlin.jvm.JvmInline

/**
 * Wraps a lookup key so that key strings are not mixed up with other strings in signatures.
 * Because it is a value class, a TextKey is usually just its String at runtime. It is boxed only
 * where it is used as a nullable, generic or Any value. Equality compares the wrapped string, so
 * two separately built keys with the same text are equal.
 */
@JvmInline
value class TextKey(val value: String) {
    /**
     * The entries are kept in plain ASCII order of their names. Each string literal is spelled
     * exactly like its property name. Keep both rules when adding or renaming an entry, so a key
     * can be found by name and its text matches what callers write.
     */
    companion object {
        /**
         * An inline getter has no backing field. Every call site gets its own copy of the TextKey
         * construction, which becomes just the string literal. As a result, changing a literal
         * here only reaches callers once they are recompiled. Already compiled callers keep the
         * text they were built with.
         */
        inline val cny: TextKey get() = TextKey("cny")

        /**
         * A name that is a prefix of another sorts before it, so "cny" comes before "cny_name".
         * The same rule puts "contact" before "contact_aino" and "copy" before
         * "copy_a_user_access_first".
         */
        inline val cny_name: TextKey get() = TextKey("cny_name")

        inline val code: TextKey get() = TextKey("code")

        inline val coil: TextKey get() = TextKey("coil")

        inline val collaboration_request: TextKey get() = TextKey("collaboration_request")

        inline val collapse_group: TextKey get() = TextKey("collapse_group")

        inline val collect: TextKey get() = TextKey("collect")

        inline val collect_check_in_bank: TextKey get() = TextKey("collect_check_in_bank")

        inline val collect_check_in_collection: TextKey get() = TextKey("collect_check_in_collection")

        inline val collect_received_check: TextKey get() = TextKey("collect_received_check")

        inline val collected: TextKey get() = TextKey("collected")

        inline val collecting_cheques_guide: TextKey get() = TextKey("collecting_cheques_guide")

        inline val color: TextKey get() = TextKey("color")

        inline val column_value: TextKey get() = TextKey("column_value")

        inline val columns: TextKey get() = TextKey("columns")

        inline val comma_separator: TextKey get() = TextKey("comma_separator")

        inline val commands: TextKey get() = TextKey("commands")

        inline val commuting_expense: TextKey get() = TextKey("commuting_expense")

        inline val company: TextKey get() = TextKey("company")

        inline val company_name_guide: TextKey get() = TextKey("company_name_guide")

        inline val completed: TextKey get() = TextKey("completed")

        inline val completed_steps: TextKey get() = TextKey("completed_steps")

        inline val confirm: TextKey get() = TextKey("confirm")

        inline val confirm_and_pay: TextKey get() = TextKey("confirm_and_pay")

        inline val confirm_close_financial_year: TextKey get() = TextKey("confirm_close_financial_year")

        inline val confirm_delete_backup: TextKey get() = TextKey("confirm_delete_backup")

        inline val confirm_delete_description: TextKey get() = TextKey("confirm_delete_description")

        inline val confirm_delete_group: TextKey get() = TextKey("confirm_delete_group")

        inline val confirm_delete_item: TextKey get() = TextKey("confirm_delete_item")

        inline val confirm_delete_price_title: TextKey get() = TextKey("confirm_delete_price_title")

        inline val confirm_exit: TextKey get() = TextKey("confirm_exit")

        inline val confirm_leave_business: TextKey get() = TextKey("confirm_leave_business")

        inline val confirm_reclose_financial_year: TextKey get() = TextKey("confirm_reclose_financial_year")

        inline val confirm_run_action: TextKey get() = TextKey("confirm_run_action")

        inline val confirm_sign_out: TextKey get() = TextKey("confirm_sign_out")

        inline val confirmed: TextKey get() = TextKey("confirmed")

        inline val conflicting_printer_models: TextKey get() = TextKey("conflicting_printer_models")

        inline val connected_seller: TextKey get() = TextKey("connected_seller")

        inline val connection_failed: TextKey get() = TextKey("connection_failed")

        inline val connection_restored: TextKey get() = TextKey("connection_restored")

        inline val consumable_supplies_expense: TextKey get() = TextKey("consumable_supplies_expense")

        inline val contact: TextKey get() = TextKey("contact")

        inline val contact_aino: TextKey get() = TextKey("contact_aino")

        inline val contact_balancing_entry: TextKey get() = TextKey("contact_balancing_entry")

        inline val contact_cash_flow_documents_update_description: TextKey get() = TextKey("contact_cash_flow_documents_update_description")

        inline val contact_code_guide: TextKey get() = TextKey("contact_code_guide")

        inline val contact_created: TextKey get() = TextKey("contact_created")

        inline val contact_group_guide: TextKey get() = TextKey("contact_group_guide")

        inline val contact_groups: TextKey get() = TextKey("contact_groups")

        inline val contact_has_transactions: TextKey get() = TextKey("contact_has_transactions")

        inline val contact_information: TextKey get() = TextKey("contact_information")

        inline val contact_is_shareholder: TextKey get() = TextKey("contact_is_shareholder")

        inline val contact_ledger_card: TextKey get() = TextKey("contact_ledger_card")

        inline val contact_load_failed: TextKey get() = TextKey("contact_load_failed")

        inline val contact_merge_details: TextKey get() = TextKey("contact_merge_details")

        inline val contact_name_changed_from_value_to_value: TextKey get() = TextKey("contact_name_changed_from_value_to_value")

        inline val contact_nickname_guide: TextKey get() = TextKey("contact_nickname_guide")

        inline val contact_number: TextKey get() = TextKey("contact_number")

        inline val contact_payment: TextKey get() = TextKey("contact_payment")

        inline val contact_receipt: TextKey get() = TextKey("contact_receipt")

        inline val contact_reports: TextKey get() = TextKey("contact_reports")

        inline val contact_support_guide: TextKey get() = TextKey("contact_support_guide")

        inline val contact_title: TextKey get() = TextKey("contact_title")

        inline val contact_title_guide: TextKey get() = TextKey("contact_title_guide")

        inline val contact_type: TextKey get() = TextKey("contact_type")

        inline val contact_updated: TextKey get() = TextKey("contact_updated")

        inline val contact_value_was_created: TextKey get() = TextKey("contact_value_was_created")

        inline val contact_value_was_deleted: TextKey get() = TextKey("contact_value_was_deleted")

        inline val contact_value_was_hidden: TextKey get() = TextKey("contact_value_was_hidden")

        inline val contact_value_was_pinned: TextKey get() = TextKey("contact_value_was_pinned")

        inline val contact_value_was_shown: TextKey get() = TextKey("contact_value_was_shown")

        inline val contact_value_was_unpinned: TextKey get() = TextKey("contact_value_was_unpinned")

        inline val contact_value_was_updated: TextKey get() = TextKey("contact_value_was_updated")

        /**
         * Underscore is 0x5F in ASCII and sorts below the lowercase letters. That is why every
         * "contact_" entry comes before "contacts", and "count_value" comes before "country".
         */
        inline val contacts: TextKey get() = TextKey("contacts")

        inline val contacts_and_products: TextKey get() = TextKey("contacts_and_products")

        inline val contacts_guide: TextKey get() = TextKey("contacts_guide")

        inline val contacts_merged: TextKey get() = TextKey("contacts_merged")

        inline val continue_guide: TextKey get() = TextKey("continue_guide")

        inline val continue_to_restore_the_backup: TextKey get() = TextKey("continue_to_restore_the_backup")

        inline val control_accounts: TextKey get() = TextKey("control_accounts")

        inline val conversion_factor: TextKey get() = TextKey("conversion_factor")

        inline val copy: TextKey get() = TextKey("copy")

        inline val copy_a_user_access_first: TextKey get() = TextKey("copy_a_user_access_first")

        inline val copy_count_mismatch: TextKey get() = TextKey("copy_count_mismatch")

        inline val copy_description_to_all_rows: TextKey get() = TextKey("copy_description_to_all_rows")

        inline val copy_invoice: TextKey get() = TextKey("copy_invoice")

        inline val copy_permissions: TextKey get() = TextKey("copy_permissions")

        inline val copy_row: TextKey get() = TextKey("copy_row")

        inline val copy_volume: TextKey get() = TextKey("copy_volume")

        inline val cost_cheque_locked: TextKey get() = TextKey("cost_cheque_locked")

        inline val count: TextKey get() = TextKey("count")

        inline val count_on_aino: TextKey get() = TextKey("count_on_aino")

        inline val count_value: TextKey get() = TextKey("count_value")

        inline val country: TextKey get() = TextKey("country")

        inline val cpcl_dpi_required: TextKey get() = TextKey("cpcl_dpi_required")

        /**
         * Short names are ordered by the same character comparison. "cr" falls after
         * "cpcl_dpi_required" because 'r' sorts after 'p' in the second position.
         */
        inline val cr: TextKey get() = TextKey("cr")

        inline val create_account: TextKey get() = TextKey("create_account")

        inline val create_backup: TextKey get() = TextKey("create_backup")

        inline val create_bank: TextKey get() = TextKey("create_bank")

        inline val create_barcode: TextKey get() = TextKey("create_barcode")

        inline val create_business_or_wait_for_invite: TextKey get() = TextKey("create_business_or_wait_for_invite")

        inline val create_cashbox: TextKey get() = TextKey("create_cashbox")

        inline val create_contact: TextKey get() = TextKey("create_contact")

        inline val create_description: TextKey get() = TextKey("create_description")

        inline val create_first_invoice: TextKey get() = TextKey("create_first_invoice")

        inline val create_group: TextKey get() = TextKey("create_group")

        inline val create_inventory_receipt: TextKey get() = TextKey("create_inventory_receipt")

        inline val create_journal_entry: TextKey get() = TextKey("create_journal_entry")

        inline val create_payment: TextKey get() = TextKey("create_payment")

        inline val create_petty_cash: TextKey get() = TextKey("create_petty_cash")

        inline val create_price_list: TextKey get() = TextKey("create_price_list")

        inline val create_product: TextKey get() = TextKey("create_product")

        inline val create_project: TextKey get() = TextKey("create_project")

        inline val create_purchase_invoice: TextKey get() = TextKey("create_purchase_invoice")

        inline val create_purchase_return: TextKey get() = TextKey("create_purchase_return")

        inline val create_receipt: TextKey get() = TextKey("create_receipt")

        inline val create_sales_invoice: TextKey get() = TextKey("create_sales_invoice")

        inline val create_sales_return: TextKey get() = TextKey("create_sales_return")

        inline val create_transfer: TextKey get() = TextKey("create_transfer")

        inline val create_waste_invoice: TextKey get() = TextKey("create_waste_invoice")

        inline val credit: TextKey get() = TextKey("credit")

        inline val credit_limit: TextKey get() = TextKey("credit_limit")

        inline val creditors: TextKey get() = TextKey("creditors")

        inline val crop: TextKey get() = TextKey("crop")

        inline val crop_desktop_hint: TextKey get() = TextKey("crop_desktop_hint")

        inline val crop_flip_horizontal: TextKey get() = TextKey("crop_flip_horizontal")

        inline val crop_image: TextKey get() = TextKey("crop_image")

        inline val crop_mobile_hint: TextKey get() = TextKey("crop_mobile_hint")

        inline val crop_reset: TextKey get() = TextKey("crop_reset")

        inline val crop_rotate: TextKey get() = TextKey("crop_rotate")

        inline val crop_zoom: TextKey get() = TextKey("crop_zoom")

        inline val cross_platform_access: TextKey get() = TextKey("cross_platform_access")

        inline val cubic_meter: TextKey get() = TextKey("cubic_meter")

        inline val currency: TextKey get() = TextKey("currency")

        inline val currency_rate_conversion_table: TextKey get() = TextKey("currency_rate_conversion_table")

        inline val currency_revaluation_gain: TextKey get() = TextKey("currency_revaluation_gain")

        inline val currency_revaluation_loss: TextKey get() = TextKey("currency_revaluation_loss")

        inline val currency_selection_locked: TextKey get() = TextKey("currency_selection_locked")

        inline val current_assets: TextKey get() = TextKey("current_assets")

        inline val current_balance: TextKey get() = TextKey("current_balance")

        inline val current_fiscal_year: TextKey get() = TextKey("current_fiscal_year")

        inline val current_invoice_type: TextKey get() = TextKey("current_invoice_type")

        inline val current_liabilities: TextKey get() = TextKey("current_liabilities")

        inline val current_password: TextKey get() = TextKey("current_password")

        inline val current_password_is_incorrect: TextKey get() = TextKey("current_password_is_incorrect")

        /**
         * The digit is part of the key name. Its literal must contain the same "6", or the name
         * and the string stop matching.
         */
        inline val current_password_must_be_at_least_6_characters: TextKey get() = TextKey("current_password_must_be_at_least_6_characters")

        inline val current_step: TextKey get() = TextKey("current_step")

        inline val custom_period: TextKey get() = TextKey("custom_period")

        inline val custom_title: TextKey get() = TextKey("custom_title")

        inline val customer: TextKey get() = TextKey("customer")

        inline val customer_balance: TextKey get() = TextKey("customer_balance")

        inline val customer_ledger_review: TextKey get() = TextKey("customer_ledger_review")

        inline val customer_supplier_vendor_statement: TextKey get() = TextKey("customer_supplier_vendor_statement")

        inline val customers: TextKey get() = TextKey("customers")

        inline val customers_and_vendors: TextKey get() = TextKey("customers_and_vendors")

        inline val customize: TextKey get() = TextKey("customize")

        inline val cylinder: TextKey get() = TextKey("cylinder")

        inline val daily: TextKey get() = TextKey("daily")

        inline val dark: TextKey get() = TextKey("dark")

        inline val dashboard: TextKey get() = TextKey("dashboard")

        inline val date: TextKey get() = TextKey("date")

        inline val date_and_time: TextKey get() = TextKey("date_and_time")

        inline val date_range: TextKey get() = TextKey("date_range")

        inline val date_required: TextKey get() = TextKey("date_required")

        inline val date_restriction: TextKey get() = TextKey("date_restriction")

        inline val day: TextKey get() = TextKey("day")
    }
}

package com.garvatia.aino.i18n

import kotlin.jvm.JvmInline

// Companion properties build a fresh TextKey for their translation key on every access.
@JvmInline
value class TextKey(
    val key: String
) {
    /**
     * Every property is a getter with no backing field, so the companion holds no state and builds
     * nothing when the class loads. Each read makes a new TextKey. Where the value class is not
     * boxed it is passed as the bare String. Uses as a nullable, generic or Any value box it, and
     * each such use gets a new wrapper.
     */
    companion object {
        /**
         * Entries are kept in alphabetical order of the key, and each string literal equals its
         * property name. TextKey equality compares only the key string, so two reads of the same
         * property are equal even though they are separate instances. Renaming a property without
         * touching its literal leaves the looked-up key unchanged. Editing only the literal
         * changes the key while the name stays.
         */
        public val enable_device_biometrics: TextKey get() = TextKey("enable_device_biometrics")

        /**
         * end, end_date and end_parenthesized are distinct keys. Prefix order here carries no
         * meaning beyond the alphabetical sorting of the list.
         */
        public val end: TextKey get() = TextKey("end")

        public val end_date: TextKey get() = TextKey("end_date")

        public val end_date_must_be_after_start_date: TextKey get() = TextKey("end_date_must_be_after_start_date")

        public val end_parenthesized: TextKey get() = TextKey("end_parenthesized")

        public val ending_inventory: TextKey get() = TextKey("ending_inventory")

        public val ending_period_inventory: TextKey get() = TextKey("ending_period_inventory")

        public val endorse_check: TextKey get() = TextKey("endorse_check")

        public val endorsed: TextKey get() = TextKey("endorsed")

        public val endorsed_check: TextKey get() = TextKey("endorsed_check")

        public val ends_with: TextKey get() = TextKey("ends_with")

        public val english: TextKey get() = TextKey("english")

        public val enter_ble_notification_uuid: TextKey get() = TextKey("enter_ble_notification_uuid")

        public val enter_ble_uuids: TextKey get() = TextKey("enter_ble_uuids")

        public val enter_business_name: TextKey get() = TextKey("enter_business_name")

        public val enter_current_password: TextKey get() = TextKey("enter_current_password")

        public val enter_end_date: TextKey get() = TextKey("enter_end_date")

        public val enter_financial_year_title: TextKey get() = TextKey("enter_financial_year_title")

        public val enter_legal_name: TextKey get() = TextKey("enter_legal_name")

        public val enter_new_password: TextKey get() = TextKey("enter_new_password")

        public val enter_percentage: TextKey get() = TextKey("enter_percentage")

        public val enter_printer_host: TextKey get() = TextKey("enter_printer_host")

        public val enter_printer_name: TextKey get() = TextKey("enter_printer_name")

        public val enter_start_date: TextKey get() = TextKey("enter_start_date")

        public val enter_the_due_date_for_invoice_value: TextKey get() = TextKey("enter_the_due_date_for_invoice_value")

        public val enter_your_passcode: TextKey get() = TextKey("enter_your_passcode")

        public val entered_code_is_incorrect: TextKey get() = TextKey("entered_code_is_incorrect")

        public val entered_discount_code_is_not_valid: TextKey get() = TextKey("entered_discount_code_is_not_valid")

        public val entered_quantity_is_not_valid: TextKey get() = TextKey("entered_quantity_is_not_valid")

        public val entry_date_is_not_valid: TextKey get() = TextKey("entry_date_is_not_valid")

        public val entry_number: TextKey get() = TextKey("entry_number")

        public val entry_number_is_not_valid: TextKey get() = TextKey("entry_number_is_not_valid")

        public val entry_order: TextKey get() = TextKey("entry_order")

        public val entry_total: TextKey get() = TextKey("entry_total")

        /**
         * This is a val on the companion, not a function, so it does not override or clash with
         * Any.equals. TextKey.equals yields a TextKey, and TextKey.equals(other) still means the
         * inherited comparison on the companion object.
         */
        public val equals: TextKey get() = TextKey("equals")

        public val equity: TextKey get() = TextKey("equity")

        public val equity_accounts: TextKey get() = TextKey("equity_accounts")

        public val esfand: TextKey get() = TextKey("esfand")

        public val eur: TextKey get() = TextKey("eur")

        public val eur_name: TextKey get() = TextKey("eur_name")

        public val excel_export: TextKey get() = TextKey("excel_export")

        /**
         * The suffix is part of the key string itself. excel_export_was_taken_from_value and
         * excel_export are unrelated keys, and one never falls back to the other.
         */
        public val excel_export_was_taken_from_value: TextKey get() = TextKey("excel_export_was_taken_from_value")

        public val excel_output: TextKey get() = TextKey("excel_output")

        public val exclude: TextKey get() = TextKey("exclude")

        public val expand_chart: TextKey get() = TextKey("expand_chart")

        public val expand_group: TextKey get() = TextKey("expand_group")

        public val expense: TextKey get() = TextKey("expense")

        public val expense_chart: TextKey get() = TextKey("expense_chart")

        public val expense_total_mismatch: TextKey get() = TextKey("expense_total_mismatch")

        public val expenses: TextKey get() = TextKey("expenses")

        public val expired: TextKey get() = TextKey("expired")

        public val expiry_date: TextKey get() = TextKey("expiry_date")

        public val expiry_date_value: TextKey get() = TextKey("expiry_date_value")

        public val export_and_print: TextKey get() = TextKey("export_and_print")

        public val export_and_print_address_label: TextKey get() = TextKey("export_and_print_address_label")

        public val export_and_print_invoice: TextKey get() = TextKey("export_and_print_invoice")

        public val export_and_print_receive_receipt: TextKey get() = TextKey("export_and_print_receive_receipt")

        public val export_and_print_was_taken_from_value: TextKey get() = TextKey("export_and_print_was_taken_from_value")

        public val export_to_excel: TextKey get() = TextKey("export_to_excel")

        public val fabric_bolt: TextKey get() = TextKey("fabric_bolt")

        public val face_id_purpose: TextKey get() = TextKey("face_id_purpose")

        public val failed_attempts_limit: TextKey get() = TextKey("failed_attempts_limit")

        public val failed_to_load_user_information: TextKey get() = TextKey("failed_to_load_user_information")

        public val farvardin: TextKey get() = TextKey("farvardin")

        public val fast_invoice_creation: TextKey get() = TextKey("fast_invoice_creation")

        public val fax: TextKey get() = TextKey("fax")

        public val feature_coming_soon: TextKey get() = TextKey("feature_coming_soon")

        public val february: TextKey get() = TextKey("february")

        public val fee: TextKey get() = TextKey("fee")

        /**
         * The getter sits on its own line only for width. It behaves like the single-line entries
         * and also returns a new TextKey on each read.
         */
        public val fetch_close_financial_year_data_failed: TextKey
            get() = TextKey("fetch_close_financial_year_data_failed")

        public val fifo: TextKey get() = TextKey("fifo")

        public val fifo_full_title: TextKey get() = TextKey("fifo_full_title")

        /**
         * Number words are separate keys. fifteen, fifty, five and five_hundred share no lookup,
         * so each needs its own entry wherever keys are resolved.
         */
        public val fifteen: TextKey get() = TextKey("fifteen")

        public val fifth_position: TextKey get() = TextKey("fifth_position")

        public val fifty: TextKey get() = TextKey("fifty")

        public val file_could_not_be_saved_please_try_again: TextKey
            get() = TextKey("file_could_not_be_saved_please_try_again")

        public val file_count: TextKey get() = TextKey("file_count")

        public val file_saved: TextKey get() = TextKey("file_saved")

        public val file_type: TextKey get() = TextKey("file_type")

        public val filter: TextKey get() = TextKey("filter")

        public val final_capital: TextKey get() = TextKey("final_capital")

        public val finance: TextKey get() = TextKey("finance")

        public val financial_close_amount_must_be_allocatable: TextKey
            get() = TextKey("financial_close_amount_must_be_allocatable")

        public val financial_close_backup_failed: TextKey get() = TextKey("financial_close_backup_failed")

        public val financial_close_description_value: TextKey
            get() = TextKey("financial_close_description_value")

        public val financial_information: TextKey get() = TextKey("financial_information")

        public val financial_manager: TextKey get() = TextKey("financial_manager")

        public val financial_reports: TextKey get() = TextKey("financial_reports")

        public val financial_settings: TextKey get() = TextKey("financial_settings")

        public val financial_settings_load_failed: TextKey get() = TextKey("financial_settings_load_failed")

        public val financial_settings_value_were_updated: TextKey
            get() = TextKey("financial_settings_value_were_updated")

        public val financial_toolkit: TextKey get() = TextKey("financial_toolkit")

        public val financial_toolkit_details: TextKey get() = TextKey("financial_toolkit_details")

        public val financial_year_backup_notice: TextKey get() = TextKey("financial_year_backup_notice")

        public val financial_year_business_is_invalid: TextKey
            get() = TextKey("financial_year_business_is_invalid")

        public val financial_year_close_backup_restore_notice: TextKey
            get() = TextKey("financial_year_close_backup_restore_notice")

        public val financial_year_close_review_notice: TextKey
            get() = TextKey("financial_year_close_review_notice")

        public val financial_year_data_unavailable: TextKey get() = TextKey("financial_year_data_unavailable")

        public val financial_year_ending_prefix: TextKey get() = TextKey("financial_year_ending_prefix")

        public val financial_year_entity_mapping_not_found: TextKey
            get() = TextKey("financial_year_entity_mapping_not_found")

        public val financial_year_not_found: TextKey get() = TextKey("financial_year_not_found")

        public val financial_year_title_changed_from_value_to_value: TextKey
            get() = TextKey("financial_year_title_changed_from_value_to_value")

        public val financial_year_value_was_closed: TextKey get() = TextKey("financial_year_value_was_closed")

        public val financial_year_value_was_updated: TextKey
            get() = TextKey("financial_year_value_was_updated")

        public val finish: TextKey get() = TextKey("finish")

        public val first_invoice: TextKey get() = TextKey("first_invoice")

        public val first_invoice_guide: TextKey get() = TextKey("first_invoice_guide")

        public val first_name: TextKey get() = TextKey("first_name")

        public val first_name_required: TextKey get() = TextKey("first_name_required")

        public val first_position: TextKey get() = TextKey("first_position")

        public val first_sale: TextKey get() = TextKey("first_sale")

        public val fiscal_year: TextKey get() = TextKey("fiscal_year")

        public val fiscal_year_end_date: TextKey get() = TextKey("fiscal_year_end_date")

        public val fiscal_year_end_date_required: TextKey get() = TextKey("fiscal_year_end_date_required")

        public val fiscal_year_ending_value: TextKey get() = TextKey("fiscal_year_ending_value")

        public val fiscal_year_information: TextKey get() = TextKey("fiscal_year_information")

        public val fiscal_year_is_not_valid: TextKey get() = TextKey("fiscal_year_is_not_valid")

        public val fiscal_year_start_date: TextKey get() = TextKey("fiscal_year_start_date")

        public val fiscal_year_start_date_required: TextKey get() = TextKey("fiscal_year_start_date_required")

        public val fiscal_year_title: TextKey get() = TextKey("fiscal_year_title")

        public val fiscal_year_title_required: TextKey get() = TextKey("fiscal_year_title_required")

        public val five: TextKey get() = TextKey("five")

        public val five_hundred: TextKey get() = TextKey("five_hundred")

        public val fixed_asset_insurance: TextKey get() = TextKey("fixed_asset_insurance")

        public val fixed_assets: TextKey get() = TextKey("fixed_assets")

        public val flow_control_none: TextKey get() = TextKey("flow_control_none")

        public val follow_up_priority: TextKey get() = TextKey("follow_up_priority")

        public val font_size: TextKey get() = TextKey("font_size")

        public val forgot_your_password: TextKey get() = TextKey("forgot_your_password")

        public val form_builder: TextKey get() = TextKey("form_builder")

        public val forty: TextKey get() = TextKey("forty")

        public val four: TextKey get() = TextKey("four")

        public val four_hundred: TextKey get() = TextKey("four_hundred")

        public val fourteen: TextKey get() = TextKey("fourteen")

        public val fourth_position: TextKey get() = TextKey("fourth_position")

        /**
         * Kotlin identifiers may hold digits after the first character, so the property name can
         * match the key exactly without quoting or renaming.
         */
        public val free_24_7_support: TextKey get() = TextKey("free_24_7_support")

        public val free_subscription: TextKey get() = TextKey("free_subscription")

        public val free_updates_and_access_to_new_features: TextKey
            get() = TextKey("free_updates_and_access_to_new_features")

        public val freight_expense: TextKey get() = TextKey("freight_expense")

        public val freight_revenue: TextKey get() = TextKey("freight_revenue")

        public val frequently_used_descriptions: TextKey get() = TextKey("frequently_used_descriptions")

        public val friday: TextKey get() = TextKey("friday")

        public val from: TextKey get() = TextKey("from")

        public val from_date: TextKey get() = TextKey("from_date")

        public val from_time: TextKey get() = TextKey("from_time")

        public val full_fiscal_year: TextKey get() = TextKey("full_fiscal_year")

        public val full_name: TextKey get() = TextKey("full_name")

        public val full_screen_reminder_hint: TextKey get() = TextKey("full_screen_reminder_hint")

        public val funds_in_transit: TextKey get() = TextKey("funds_in_transit")

        public val funds_transfer: TextKey get() = TextKey("funds_transfer")

        public val furniture_depreciation_expense: TextKey get() = TextKey("furniture_depreciation_expense")

        public val gallery: TextKey get() = TextKey("gallery")

        public val gallon: TextKey get() = TextKey("gallon")

        public val garment: TextKey get() = TextKey("garment")

        public val gbp: TextKey get() = TextKey("gbp")

        public val gbp_name: TextKey get() = TextKey("gbp_name")

        public val general: TextKey get() = TextKey("general")

        public val general_expenses: TextKey get() = TextKey("general_expenses")

        public val general_journal: TextKey get() = TextKey("general_journal")

        public val general_journal_summary: TextKey get() = TextKey("general_journal_summary")

        public val general_ledger: TextKey get() = TextKey("general_ledger")
    }
}

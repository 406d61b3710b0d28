/*
 * Gives each text key a typed handle. TextKey wraps one key string, and its companion exposes a
 * long run of named getter-only properties, each of which returns a TextKey built from a string
 * literal. A caller reads a property such as TextKey.account and gets a key whose value is
 * "account". Nothing is looked up, cached or validated along the way. The companion has no fields,
 * so reading keys shares no state and needs no call order. Equality, hashing and text output all
 * come from the wrapped string, so a key read from a property and one built by hand from the same
 * string are interchangeable.
 */
package com.garvatia.aino.i18n

/**
 * Wraps a single text key string. Because it is a JVM inline value class, it is passed as a plain
 * String wherever the type is used non-nullably. It is boxed only where it is nullable, generic or
 * typed as Any. Equality and hashCode come from value alone, so two instances built from the same
 * string are equal. The constructor does no checking, so an empty or unlisted string is accepted
 * as readily as one of the names below.
 */
@JvmInline
value class TextKey(val value: String) {
    /**
     * Replaces the generated value-class text, which would read TextKey(value=a4), with the bare
     * string. So "$key" gives "a4" and "label: " + key gives "label: a4". Any code that turns a
     * key into text through toString sees exactly the string passed to the constructor, with
     * nothing added.
     */
    override fun toString(): String = value

    /**
     * Each member here is a property with only a getter and no backing field. The companion object
     * therefore stores nothing, and its properties can be read in any order. Every read evaluates
     * TextKey("...") afresh. Because TextKey is an inline value class, on a non-null path that
     * evaluation comes down to loading the string literal. JVM string literals with equal text are
     * interned, so repeated reads of one property hand back the same String reference.
     */
    companion object {
        /**
         * Two-character keys like "a4" and "a5" hash close together. String.hashCode gives
         * 97*31+52 = 3059 for "a4" and 97*31+53 = 3060 for "a5", and TextKey's hashCode is that
         * same number. Hash tables still tell the two apart through equals, which compares the
         * whole strings.
         */
        val a4: TextKey get() = TextKey("a4")
        val a5: TextKey get() = TextKey("a5")
        val a_conversion_factor_greater_than_zero_required: TextKey get() = TextKey("a_conversion_factor_greater_than_zero_required")
        val a_description_is_required_for_a_waste_invoice: TextKey get() = TextKey("a_description_is_required_for_a_waste_invoice")
        val a_new_update_is_available: TextKey get() = TextKey("a_new_update_is_available")
        val a_valid_credit_amount_required: TextKey get() = TextKey("a_valid_credit_amount_required")
        val a_valid_debit_amount_required: TextKey get() = TextKey("a_valid_debit_amount_required")
        val a_valid_value_required: TextKey get() = TextKey("a_valid_value_required")
        val a_waste_invoice_cannot_be_recorded_as_a_draft: TextKey get() = TextKey("a_waste_invoice_cannot_be_recorded_as_a_draft")
        val aban: TextKey get() = TextKey("aban")
        val about_aino: TextKey get() = TextKey("about_aino")
        val accepted: TextKey get() = TextKey("accepted")
        val access: TextKey get() = TextKey("access")
        val access_time_restriction: TextKey get() = TextKey("access_time_restriction")
        val access_to_previous_financial_years: TextKey get() = TextKey("access_to_previous_financial_years")
        val access_your_data_anywhere_on_all_devices: TextKey get() = TextKey("access_your_data_anywhere_on_all_devices")
        /**
         * Keys that share a prefix are unrelated values. TextKey.account equals only a key that
         * wraps exactly "account", so TextKey.account == TextKey.accounts is false. Grouping keys
         * by prefix would have to inspect value with string functions rather than rely on
         * equality.
         */
        val account: TextKey get() = TextKey("account")
        val account_books: TextKey get() = TextKey("account_books")
        val account_chart: TextKey get() = TextKey("account_chart")
        val account_created: TextKey get() = TextKey("account_created")
        val account_explorer: TextKey get() = TextKey("account_explorer")
        val account_has_children: TextKey get() = TextKey("account_has_children")
        val account_has_transactions: TextKey get() = TextKey("account_has_transactions")
        val account_holder_name: TextKey get() = TextKey("account_holder_name")
        val account_key_bank_accounts: TextKey get() = TextKey("account_key_bank_accounts")
        val account_load_failed: TextKey get() = TextKey("account_load_failed")
        val account_locked: TextKey get() = TextKey("account_locked")
        val account_name_changed_from_value_to_value: TextKey get() = TextKey("account_name_changed_from_value_to_value")
        val account_name_required: TextKey get() = TextKey("account_name_required")
        val account_number: TextKey get() = TextKey("account_number")
        val account_review: TextKey get() = TextKey("account_review")
        val account_transactions: TextKey get() = TextKey("account_transactions")
        val account_updated: TextKey get() = TextKey("account_updated")
        val account_value_was_created: TextKey get() = TextKey("account_value_was_created")
        val account_value_was_deleted: TextKey get() = TextKey("account_value_was_deleted")
        val account_value_was_updated: TextKey get() = TextKey("account_value_was_updated")
        val accountant: TextKey get() = TextKey("accountant")
        val accounting: TextKey get() = TextKey("accounting")
        val accounting_app: TextKey get() = TextKey("accounting_app")
        val accounting_code: TextKey get() = TextKey("accounting_code")
        val accounting_code_is_duplicated: TextKey get() = TextKey("accounting_code_is_duplicated")
        val accounting_code_is_not_valid: TextKey get() = TextKey("accounting_code_is_not_valid")
        val accounting_document: TextKey get() = TextKey("accounting_document")
        val accounting_journal_entry: TextKey get() = TextKey("accounting_journal_entry")
        val accounting_reports: TextKey get() = TextKey("accounting_reports")
        val accounts: TextKey get() = TextKey("accounts")
        val accounts_and_notes_payable: TextKey get() = TextKey("accounts_and_notes_payable")
        val accounts_include_children: TextKey get() = TextKey("accounts_include_children")
        val accounts_payable: TextKey get() = TextKey("accounts_payable")
        val accounts_receivable: TextKey get() = TextKey("accounts_receivable")
        val accounts_receivable_documents: TextKey get() = TextKey("accounts_receivable_documents")
        val accounts_table: TextKey get() = TextKey("accounts_table")
        val accounts_with_transactions: TextKey get() = TextKey("accounts_with_transactions")
        val accumulated_building_depreciation: TextKey get() = TextKey("accumulated_building_depreciation")
        val accumulated_depreciation: TextKey get() = TextKey("accumulated_depreciation")
        val accumulated_furniture_depreciation: TextKey get() = TextKey("accumulated_furniture_depreciation")
        val accumulated_vehicle_depreciation: TextKey get() = TextKey("accumulated_vehicle_depreciation")
        val activate_subscription: TextKey get() = TextKey("activate_subscription")
        /**
         * setOf(TextKey.active, TextKey("active")) has size 1, because the two compare equal by
         * their wrapped string. A set of keys therefore collapses repeats even when some come from
         * these properties and some from raw strings.
         */
        val active: TextKey get() = TextKey("active")
        val active_sessions: TextKey get() = TextKey("active_sessions")
        val active_subscription: TextKey get() = TextKey("active_subscription")
        val activity_field: TextKey get() = TextKey("activity_field")
        val add_bank_account: TextKey get() = TextKey("add_bank_account")
        val add_banking_title: TextKey get() = TextKey("add_banking_title")
        val add_cashbox: TextKey get() = TextKey("add_cashbox")
        val add_contact: TextKey get() = TextKey("add_contact")
        val add_contacts_title: TextKey get() = TextKey("add_contacts_title")
        val add_description: TextKey get() = TextKey("add_description")
        val add_expense: TextKey get() = TextKey("add_expense")
        val add_group: TextKey get() = TextKey("add_group")
        val add_income: TextKey get() = TextKey("add_income")
        val add_item: TextKey get() = TextKey("add_item")
        val add_money_source: TextKey get() = TextKey("add_money_source")
        val add_opening_balance: TextKey get() = TextKey("add_opening_balance")
        val add_payment: TextKey get() = TextKey("add_payment")
        val add_person: TextKey get() = TextKey("add_person")
        val add_photo: TextKey get() = TextKey("add_photo")
        val add_price_title: TextKey get() = TextKey("add_price_title")
        val add_product: TextKey get() = TextKey("add_product")
        val add_product_service: TextKey get() = TextKey("add_product_service")
        val add_products_title: TextKey get() = TextKey("add_products_title")
        val add_project: TextKey get() = TextKey("add_project")
        val add_receipt: TextKey get() = TextKey("add_receipt")
        val add_row: TextKey get() = TextKey("add_row")
        val add_service: TextKey get() = TextKey("add_service")
        val add_shareholder: TextKey get() = TextKey("add_shareholder")
        val add_shareholder_guide: TextKey get() = TextKey("add_shareholder_guide")
        val add_shareholders_title: TextKey get() = TextKey("add_shareholders_title")
        val add_to_dashboard: TextKey get() = TextKey("add_to_dashboard")
        val add_transaction_hint: TextKey get() = TextKey("add_transaction_hint")
        val add_user: TextKey get() = TextKey("add_user")
        val add_widget: TextKey get() = TextKey("add_widget")
        val addition_name_is_required_in_row_value: TextKey get() = TextKey("addition_name_is_required_in_row_value")
        val additions: TextKey get() = TextKey("additions")
        val address: TextKey get() = TextKey("address")
        val address_information: TextKey get() = TextKey("address_information")
        val advance_receipts: TextKey get() = TextKey("advance_receipts")
        val advanced: TextKey get() = TextKey("advanced")
        val advertising_expense: TextKey get() = TextKey("advertising_expense")
        val aed: TextKey get() = TextKey("aed")
        val aed_name: TextKey get() = TextKey("aed_name")
        val afn: TextKey get() = TextKey("afn")
        val afn_name: TextKey get() = TextKey("afn_name")
        val after_1_hour: TextKey get() = TextKey("after_1_hour")
        val after_1_minute: TextKey get() = TextKey("after_1_minute")
        val after_5_hours: TextKey get() = TextKey("after_5_hours")
        val after_5_minutes: TextKey get() = TextKey("after_5_minutes")
        val aino_accounting: TextKey get() = TextKey("aino_accounting")
        val aino_address: TextKey get() = TextKey("aino_address")
        val aino_capabilities: TextKey get() = TextKey("aino_capabilities")
        val aino_copyright: TextKey get() = TextKey("aino_copyright")
        val aino_history: TextKey get() = TextKey("aino_history")
        val aino_logo: TextKey get() = TextKey("aino_logo")
        val aino_mission: TextKey get() = TextKey("aino_mission")
        val aino_overview: TextKey get() = TextKey("aino_overview")
        val aino_phone: TextKey get() = TextKey("aino_phone")
        val aino_social_media: TextKey get() = TextKey("aino_social_media")
        val aino_story: TextKey get() = TextKey("aino_story")
        /**
         * A when (key) { TextKey.all -> ... } branch compares with equals, so any key whose value
         * is "all" takes that branch, wherever it was built. The hash of "all" is 97*961 + 108*31
         * + 108 = 96673.
         */
        val all: TextKey get() = TextKey("all")
        val all_in_one_accounting: TextKey get() = TextKey("all_in_one_accounting")
        val all_levels: TextKey get() = TextKey("all_levels")
        val all_reports: TextKey get() = TextKey("all_reports")
        val all_widgets_added: TextKey get() = TextKey("all_widgets_added")
        val allocatable_net_profit_value: TextKey get() = TextKey("allocatable_net_profit_value")
        val allow_duplicate_rows_in_invoices: TextKey get() = TextKey("allow_duplicate_rows_in_invoices")
        val allow_invoices_when_credit_limit_is_insufficient: TextKey get() = TextKey("allow_invoices_when_credit_limit_is_insufficient")
        val allow_invoices_when_inventory_is_insufficient: TextKey get() = TextKey("allow_invoices_when_inventory_is_insufficient")
        val allow_journal_entry_posting: TextKey get() = TextKey("allow_journal_entry_posting")
        val always_with_you_on_every_device: TextKey get() = TextKey("always_with_you_on_every_device")
        val amber: TextKey get() = TextKey("amber")
        val amount: TextKey get() = TextKey("amount")
        val amount_is_outside_allocatable_range: TextKey get() = TextKey("amount_is_outside_allocatable_range")
        val amount_required: TextKey get() = TextKey("amount_required")
        val an_unknown_error_occurred_please_try_again: TextKey get() = TextKey("an_unknown_error_occurred_please_try_again")
        /**
         * Here "and" is a standard-library infix function name, not a keyword, so it needs no
         * backticks, and TextKey.and reads this property. Its hash is 96727, which is 54 more than
         * the hash of "all". Only the last two characters differ: (110-108)*31 + (100-108) = 62 -
         * 8 = 54.
         */
        val and: TextKey get() = TextKey("and")
        val android_and_ios: TextKey get() = TextKey("android_and_ios")
        val annual_income_tax: TextKey get() = TextKey("annual_income_tax")
        val api_version_is_not_valid: TextKey get() = TextKey("api_version_is_not_valid")
        val app_appearance: TextKey get() = TextKey("app_appearance")
        val app_calendar: TextKey get() = TextKey("app_calendar")
        val app_load_failed: TextKey get() = TextKey("app_load_failed")
        val app_name: TextKey get() = TextKey("app_name")
        val app_theme: TextKey get() = TextKey("app_theme")
        val apply: TextKey get() = TextKey("apply")
        val approve: TextKey get() = TextKey("approve")
        val approved: TextKey get() = TextKey("approved")
        val april: TextKey get() = TextKey("april")
        val arabic: TextKey get() = TextKey("arabic")
        val archive: TextKey get() = TextKey("archive")
        val assets: TextKey get() = TextKey("assets")
        val assets_asset_account_balance: TextKey get() = TextKey("assets_asset_account_balance")
        val assignment_date: TextKey get() = TextKey("assignment_date")
        val at_least_one_letter_and_one_number: TextKey get() = TextKey("at_least_one_letter_and_one_number")

        val at_least_one_special_character_example_and: TextKey get() = TextKey("at_least_one_special_character_example_and")
        val attention: TextKey get() = TextKey("attention")
        val august: TextKey get() = TextKey("august")
        val auto_cut_unsupported: TextKey get() = TextKey("auto_cut_unsupported")
        val auto_lock: TextKey get() = TextKey("auto_lock")
        val auto_update_purchase_price: TextKey get() = TextKey("auto_update_purchase_price")
        val auto_update_sales_price: TextKey get() = TextKey("auto_update_sales_price")
        val automatic: TextKey get() = TextKey("automatic")
        val automatic_person_balance_document: TextKey get() = TextKey("automatic_person_balance_document")
        val autumn: TextKey get() = TextKey("autumn")
        val available_everywhere: TextKey get() = TextKey("available_everywhere")
        val average_price: TextKey get() = TextKey("average_price")
        val average_purchase_price: TextKey get() = TextKey("average_purchase_price")
        val average_sales_price: TextKey get() = TextKey("average_sales_price")
        val azar: TextKey get() = TextKey("azar")
        val backup: TextKey get() = TextKey("backup")
        val backup_cooldown: TextKey get() = TextKey("backup_cooldown")
        val backup_created: TextKey get() = TextKey("backup_created")
        val backup_deleted: TextKey get() = TextKey("backup_deleted")
        val backup_limit: TextKey get() = TextKey("backup_limit")
        val backup_restore_failed: TextKey get() = TextKey("backup_restore_failed")
        val backup_restore_file_missing: TextKey get() = TextKey("backup_restore_file_missing")
        val backup_restore_incompatible_schema: TextKey get() = TextKey("backup_restore_incompatible_schema")
        val backup_restore_invalid_archive: TextKey get() = TextKey("backup_restore_invalid_archive")
        val backup_restore_invalid_data: TextKey get() = TextKey("backup_restore_invalid_data")
        val backup_restore_not_found: TextKey get() = TextKey("backup_restore_not_found")
        val backup_restore_unsupported_format: TextKey get() = TextKey("backup_restore_unsupported_format")
        /**
         * backup_restored and backup_restored_successfully are separate strings of 15 and 28
         * characters. They never compare equal, even though one starts with the other.
         */
        val backup_restored: TextKey get() = TextKey("backup_restored")
        val backup_restored_successfully: TextKey get() = TextKey("backup_restored_successfully")
        val backup_value_was_created: TextKey get() = TextKey("backup_value_was_created")
        val backup_value_was_deleted: TextKey get() = TextKey("backup_value_was_deleted")
        val backup_value_was_restored: TextKey get() = TextKey("backup_value_was_restored")
        val bad_debt_expense: TextKey get() = TextKey("bad_debt_expense")
        val bag: TextKey get() = TextKey("bag")
        val bahman: TextKey get() = TextKey("bahman")
        /**
         * Comparing a TextKey directly to a String with == does not compile, because the two types
         * are unrelated. To test against a raw string, compare key.value instead:
         * TextKey.balance.value == "balance" is true.
         */
        val balance: TextKey get() = TextKey("balance")
        val balance_settled: TextKey get() = TextKey("balance_settled")
        val balance_sheet: TextKey get() = TextKey("balance_sheet")
        val balance_sheet_is_balanced: TextKey get() = TextKey("balance_sheet_is_balanced")
        val balance_sheet_is_not_balanced: TextKey get() = TextKey("balance_sheet_is_not_balanced")
        val balance_side: TextKey get() = TextKey("balance_side")
        val balance_transfer_completed: TextKey get() = TextKey("balance_transfer_completed")
        val balance_transfer_completed_description: TextKey get() = TextKey("balance_transfer_completed_description")
        val balance_value_value: TextKey get() = TextKey("balance_value_value")
        val bale: TextKey get() = TextKey("bale")
        val bale_support: TextKey get() = TextKey("bale_support")
        val bank: TextKey get() = TextKey("bank")
        val bank_account_turnover: TextKey get() = TextKey("bank_account_turnover")
        val bank_account_value_was_created: TextKey get() = TextKey("bank_account_value_was_created")
        val bank_account_value_was_deleted: TextKey get() = TextKey("bank_account_value_was_deleted")
        val bank_account_value_was_updated: TextKey get() = TextKey("bank_account_value_was_updated")
        val bank_accounts: TextKey get() = TextKey("bank_accounts")
        val bank_and_cash: TextKey get() = TextKey("bank_and_cash")
        val bank_ansar: TextKey get() = TextKey("bank_ansar")
        val bank_ayande: TextKey get() = TextKey("bank_ayande")
        val bank_blue: TextKey get() = TextKey("bank_blue")
        val bank_cash: TextKey get() = TextKey("bank_cash")
        val bank_cashbox_wallet_account_turnover: TextKey get() = TextKey("bank_cashbox_wallet_account_turnover")
        val bank_collection_account: TextKey get() = TextKey("bank_collection_account")
        val bank_details_guide: TextKey get() = TextKey("bank_details_guide")
        val bank_dey: TextKey get() = TextKey("bank_dey")
        val bank_eghtesade_novin: TextKey get() = TextKey("bank_eghtesade_novin")
        val bank_etebare_tosee: TextKey get() = TextKey("bank_etebare_tosee")
        val bank_gardeshgari: TextKey get() = TextKey("bank_gardeshgari")
        val bank_ghavamin: TextKey get() = TextKey("bank_ghavamin")
        val bank_guarantees: TextKey get() = TextKey("bank_guarantees")
        val bank_hekmat: TextKey get() = TextKey("bank_hekmat")
        val bank_iran_venezoela: TextKey get() = TextKey("bank_iran_venezoela")
        val bank_iran_zamin: TextKey get() = TextKey("bank_iran_zamin")
        val bank_karafarin: TextKey get() = TextKey("bank_karafarin")
        val bank_keshavarzi: TextKey get() = TextKey("bank_keshavarzi")
        val bank_khavarmiane: TextKey get() = TextKey("bank_khavarmiane")
        val bank_kosar: TextKey get() = TextKey("bank_kosar")
        val bank_late_penalties: TextKey get() = TextKey("bank_late_penalties")
        val bank_maskan: TextKey get() = TextKey("bank_maskan")
        val bank_mehr: TextKey get() = TextKey("bank_mehr")
        val bank_mehre_eghtesad: TextKey get() = TextKey("bank_mehre_eghtesad")
        /**
         * The property name and the string are written separately on each line, and nothing ties
         * them together. Renaming bank_melli would leave its value as "bank_melli". Editing only
         * the literal would change what every caller receives while the name stays the same.
         */
        val bank_melat: TextKey get() = TextKey("bank_melat")
        val bank_melli: TextKey get() = TextKey("bank_melli")
        val bank_name_required: TextKey get() = TextKey("bank_name_required")
        val bank_parsian: TextKey get() = TextKey("bank_parsian")
        val bank_pasargad: TextKey get() = TextKey("bank_pasargad")
        val bank_post_bank: TextKey get() = TextKey("bank_post_bank")
        val bank_refah: TextKey get() = TextKey("bank_refah")
        val bank_resalat: TextKey get() = TextKey("bank_resalat")
        val bank_saderat: TextKey get() = TextKey("bank_saderat")
        val bank_saman: TextKey get() = TextKey("bank_saman")
        val bank_sanat_maadan: TextKey get() = TextKey("bank_sanat_maadan")
        val bank_sarmaye: TextKey get() = TextKey("bank_sarmaye")
        val bank_sepah: TextKey get() = TextKey("bank_sepah")
        val bank_service_fee: TextKey get() = TextKey("bank_service_fee")
        val bank_service_fees: TextKey get() = TextKey("bank_service_fees")
        val bank_shahr: TextKey get() = TextKey("bank_shahr")
        val bank_sina: TextKey get() = TextKey("bank_sina")
        val bank_tejarat: TextKey get() = TextKey("bank_tejarat")
        val bank_tosee_saderat: TextKey get() = TextKey("bank_tosee_saderat")
        val bank_tosee_taavon: TextKey get() = TextKey("bank_tosee_taavon")
        val bank_turnover: TextKey get() = TextKey("bank_turnover")
        val banking: TextKey get() = TextKey("banking")
        val banking_expenses: TextKey get() = TextKey("banking_expenses")
        val banking_guide: TextKey get() = TextKey("banking_guide")
        val banking_information: TextKey get() = TextKey("banking_information")
        val banks: TextKey get() = TextKey("banks")
        val bar_chart: TextKey get() = TextKey("bar_chart")
        val barcode: TextKey get() = TextKey("barcode")
        val barcode_is_duplicated: TextKey get() = TextKey("barcode_is_duplicated")
        val barcode_scanner_disabled: TextKey get() = TextKey("barcode_scanner_disabled")
        val barcode_scanner_enabled: TextKey get() = TextKey("barcode_scanner_enabled")
        val barrel: TextKey get() = TextKey("barrel")
        val base_salary_expense: TextKey get() = TextKey("base_salary_expense")
        val based_on_purchase_price: TextKey get() = TextKey("based_on_purchase_price")
        val basket: TextKey get() = TextKey("basket")
        val bazaar_connection_failed: TextKey get() = TextKey("bazaar_connection_failed")
        val before_invoice: TextKey get() = TextKey("before_invoice")
        val before_starting_operation: TextKey get() = TextKey("before_starting_operation")
        val beginning_inventory: TextKey get() = TextKey("beginning_inventory")
        val between: TextKey get() = TextKey("between")
        val bid_and_tender_deposits: TextKey get() = TextKey("bid_and_tender_deposits")
        /**
         * billion and billions are two keys with different strings. Neither is derived from the
         * other, and they compare unequal.
         */
        val billion: TextKey get() = TextKey("billion")
        val billions: TextKey get() = TextKey("billions")
        val biometric_authentication: TextKey get() = TextKey("biometric_authentication")
        val biometrics_unsupported: TextKey get() = TextKey("biometrics_unsupported")
        val black_mark_model_required: TextKey get() = TextKey("black_mark_model_required")
        val ble_buffer_overflow: TextKey get() = TextKey("ble_buffer_overflow")
        val ble_characteristic_missing: TextKey get() = TextKey("ble_characteristic_missing")
        val ble_connection_failed: TextKey get() = TextKey("ble_connection_failed")
        val ble_disconnected: TextKey get() = TextKey("ble_disconnected")
        val ble_disconnected_code: TextKey get() = TextKey("ble_disconnected_code")
        val ble_endpoint_missing: TextKey get() = TextKey("ble_endpoint_missing")
        val ble_not_writable: TextKey get() = TextKey("ble_not_writable")
        val ble_notification_missing: TextKey get() = TextKey("ble_notification_missing")
        val ble_notifications_required: TextKey get() = TextKey("ble_notifications_required")
        val ble_open_failed: TextKey get() = TextKey("ble_open_failed")
        val ble_operation_failed: TextKey get() = TextKey("ble_operation_failed")
        val ble_response_unexpected: TextKey get() = TextKey("ble_response_unexpected")
        val ble_scan_failed: TextKey get() = TextKey("ble_scan_failed")
        val ble_scanner_unavailable: TextKey get() = TextKey("ble_scanner_unavailable")
        val ble_service_missing: TextKey get() = TextKey("ble_service_missing")
        val ble_unacknowledged_required: TextKey get() = TextKey("ble_unacknowledged_required")
        val blue: TextKey get() = TextKey("blue")
        val bluetooth_disconnected: TextKey get() = TextKey("bluetooth_disconnected")
        val bluetooth_printing_purpose: TextKey get() = TextKey("bluetooth_printing_purpose")
        val bluetooth_unavailable: TextKey get() = TextKey("bluetooth_unavailable")
        val board: TextKey get() = TextKey("board")
        val bolt: TextKey get() = TextKey("bolt")
        val bonuses_and_rewards_expense: TextKey get() = TextKey("bonuses_and_rewards_expense")
        val bonuses_payable: TextKey get() = TextKey("bonuses_payable")
        val bottle: TextKey get() = TextKey("bottle")
        val box: TextKey get() = TextKey("box")
        val branch: TextKey get() = TextKey("branch")
        val branch_code: TextKey get() = TextKey("branch_code")
        val browser_start_failed: TextKey get() = TextKey("browser_start_failed")
        val bucket: TextKey get() = TextKey("bucket")
        val build_dashboard: TextKey get() = TextKey("build_dashboard")
        val build_description: TextKey get() = TextKey("build_description")
        val building: TextKey get() = TextKey("building")
        val building_depreciation_expense: TextKey get() = TextKey("building_depreciation_expense")
        val bulk_update_product_price: TextKey get() = TextKey("bulk_update_product_price")
        val bundle: TextKey get() = TextKey("bundle")
        val burner: TextKey get() = TextKey("burner")
        val business: TextKey get() = TextKey("business")
        val business_access_denied: TextKey get() = TextKey("business_access_denied")

        val business_access_time_restricted: TextKey get() = TextKey("business_access_time_restricted")
        val business_created_sms_message: TextKey get() = TextKey("business_created_sms_message")
        val business_data_archive: TextKey get() = TextKey("business_data_archive")
        val business_deleted: TextKey get() = TextKey("business_deleted")
        val business_exit_completed: TextKey get() = TextKey("business_exit_completed")
        val business_financial_print_and_other_settings: TextKey get() = TextKey("business_financial_print_and_other_settings")
        val business_information: TextKey get() = TextKey("business_information")
        val business_information_value_was_updated: TextKey get() = TextKey("business_information_value_was_updated")
        val business_is_not_valid: TextKey get() = TextKey("business_is_not_valid")
        val business_left: TextKey get() = TextKey("business_left")
        val business_limit: TextKey get() = TextKey("business_limit")
        val business_load_failed: TextKey get() = TextKey("business_load_failed")
        val business_logo: TextKey get() = TextKey("business_logo")
        val business_logo_hint: TextKey get() = TextKey("business_logo_hint")
        val business_logo_value_was_updated: TextKey get() = TextKey("business_logo_value_was_updated")
        val business_name: TextKey get() = TextKey("business_name")
        val business_name_changed_from_value_to_value: TextKey get() = TextKey("business_name_changed_from_value_to_value")
        val business_name_must_be_longer_than_2_characters: TextKey get() = TextKey("business_name_must_be_longer_than_2_characters")
        val business_phone_exists: TextKey get() = TextKey("business_phone_exists")
        val business_profile: TextKey get() = TextKey("business_profile")
        val business_profile_updated: TextKey get() = TextKey("business_profile_updated")
        val business_set_up: TextKey get() = TextKey("business_set_up")
        val business_subscription: TextKey get() = TextKey("business_subscription")
        val business_subscription_activated: TextKey get() = TextKey("business_subscription_activated")
        val business_subscription_expired: TextKey get() = TextKey("business_subscription_expired")
        val business_type: TextKey get() = TextKey("business_type")
        val business_user_removed_details: TextKey get() = TextKey("business_user_removed_details")
        val business_value_was_deleted: TextKey get() = TextKey("business_value_was_deleted")
        val businesses: TextKey get() = TextKey("businesses")
        val buy_and_sell: TextKey get() = TextKey("buy_and_sell")
        val buy_and_sell_products: TextKey get() = TextKey("buy_and_sell_products")
        val buy_subscription: TextKey get() = TextKey("buy_subscription")
        val buyer: TextKey get() = TextKey("buyer")
        /**
         * TextKey.c wraps the one-character string "c", whose hash is 99. TextKey.c ==
         * TextKey("c") holds, as it does for every key built from the same text.
         */
        val c: TextKey get() = TextKey("c")
        val cafe_bazaar_is_not_installed_on_this_device: TextKey get() = TextKey("cafe_bazaar_is_not_installed_on_this_device")
        val calendar: TextKey get() = TextKey("calendar")
        val camera: TextKey get() = TextKey("camera")
        val camera_access_unavailable: TextKey get() = TextKey("camera_access_unavailable")
        val camera_purpose: TextKey get() = TextKey("camera_purpose")
        val can: TextKey get() = TextKey("can")
        val cancel: TextKey get() = TextKey("cancel")
        val cannot_save_because_the_financial_year_is_closed: TextKey get() = TextKey("cannot_save_because_the_financial_year_is_closed")
        val capital: TextKey get() = TextKey("capital")
        val capital_adjustments: TextKey get() = TextKey("capital_adjustments")
        val capital_statement: TextKey get() = TextKey("capital_statement")
        val capsule: TextKey get() = TextKey("capsule")
        val carat: TextKey get() = TextKey("carat")
        val card_number: TextKey get() = TextKey("card_number")
        val carrier_without_shipping_cost: TextKey get() = TextKey("carrier_without_shipping_cost")
        val carton: TextKey get() = TextKey("carton")
        val carton_master_case: TextKey get() = TextKey("carton_master_case")
        /**
         * cash, cash_flow and cash_on_hand are three independent values. Reading one never affects
         * the others, since each getter builds its own key from its own literal.
         */
        val cash: TextKey get() = TextKey("cash")
        val cash_and_bank_balances: TextKey get() = TextKey("cash_and_bank_balances")
        val cash_flow: TextKey get() = TextKey("cash_flow")
        val cash_flow_cheque_activity: TextKey get() = TextKey("cash_flow_cheque_activity")
        val cash_flow_point: TextKey get() = TextKey("cash_flow_point")
        val cash_on_hand: TextKey get() = TextKey("cash_on_hand")
        val cashbox: TextKey get() = TextKey("cashbox")
        val cashbox_account_turnover: TextKey get() = TextKey("cashbox_account_turnover")
        val cashbox_turnover: TextKey get() = TextKey("cashbox_turnover")
        val cashbox_value_was_created: TextKey get() = TextKey("cashbox_value_was_created")
        val cashbox_value_was_deleted: TextKey get() = TextKey("cashbox_value_was_deleted")
        val cashbox_value_was_updated: TextKey get() = TextKey("cashbox_value_was_updated")
        val cashboxes: TextKey get() = TextKey("cashboxes")
        val categories: TextKey get() = TextKey("categories")
        val category: TextKey get() = TextKey("category")
        val centimeter: TextKey get() = TextKey("centimeter")
        val change_invoice_status: TextKey get() = TextKey("change_invoice_status")
        val change_items: TextKey get() = TextKey("change_items")
        val change_mobile_number: TextKey get() = TextKey("change_mobile_number")
        val change_passcode: TextKey get() = TextKey("change_passcode")
        val change_password: TextKey get() = TextKey("change_password")
        val change_percent: TextKey get() = TextKey("change_percent")
        val change_price: TextKey get() = TextKey("change_price")
        val change_status: TextKey get() = TextKey("change_status")
        val change_status_to_normal: TextKey get() = TextKey("change_status_to_normal")
        val changed_check_delete_forbidden: TextKey get() = TextKey("changed_check_delete_forbidden")
        val changed_check_edit_forbidden: TextKey get() = TextKey("changed_check_edit_forbidden")
        val changing_the_mobile_number_coming_soon: TextKey get() = TextKey("changing_the_mobile_number_coming_soon")
        val characters_maximum_20: TextKey get() = TextKey("characters_maximum_20")
        val chart: TextKey get() = TextKey("chart")
        val chart_billions: TextKey get() = TextKey("chart_billions")
        val chart_color: TextKey get() = TextKey("chart_color")
        val chart_millions: TextKey get() = TextKey("chart_millions")
        val chart_of_accounts_subsidiary_accounts: TextKey get() = TextKey("chart_of_accounts_subsidiary_accounts")
        val chart_point: TextKey get() = TextKey("chart_point")
        val chart_reset: TextKey get() = TextKey("chart_reset")
        val chart_style: TextKey get() = TextKey("chart_style")
        val chart_thousands: TextKey get() = TextKey("chart_thousands")
        val chart_zoom_in: TextKey get() = TextKey("chart_zoom_in")
        val chart_zoom_out: TextKey get() = TextKey("chart_zoom_out")
        val check: TextKey get() = TextKey("check")
        val check_in_collection_value_was_collected: TextKey get() = TextKey("check_in_collection_value_was_collected")
        val check_payment: TextKey get() = TextKey("check_payment")
        val checks: TextKey get() = TextKey("checks")
        val cheque_already_added: TextKey get() = TextKey("cheque_already_added")
        val cheque_due_days: TextKey get() = TextKey("cheque_due_days")
        val cheque_number: TextKey get() = TextKey("cheque_number")
        val cheque_restored_details: TextKey get() = TextKey("cheque_restored_details")
        val choose_accounts: TextKey get() = TextKey("choose_accounts")
        val choose_accounts_hint: TextKey get() = TextKey("choose_accounts_hint")
        val choose_products: TextKey get() = TextKey("choose_products")
        val choose_shortcuts: TextKey get() = TextKey("choose_shortcuts")
        val choose_shortcuts_hint: TextKey get() = TextKey("choose_shortcuts_hint")
        val city: TextKey get() = TextKey("city")
        val clear_all_filters: TextKey get() = TextKey("clear_all_filters")
        val clear_check: TextKey get() = TextKey("clear_check")
        val clear_issued_check: TextKey get() = TextKey("clear_issued_check")
        val clear_received_check: TextKey get() = TextKey("clear_received_check")
        val clear_selection: TextKey get() = TextKey("clear_selection")
        val cleared: TextKey get() = TextKey("cleared")
        val close: TextKey get() = TextKey("close")
        val close_account: TextKey get() = TextKey("close_account")
        val close_and_transfer_balances: TextKey get() = TextKey("close_and_transfer_balances")
        val close_equity_account: TextKey get() = TextKey("close_equity_account")
        val close_expanded_chart: TextKey get() = TextKey("close_expanded_chart")
        val close_financial_year: TextKey get() = TextKey("close_financial_year")
        val close_financial_year_confirmation_description: TextKey get() = TextKey("close_financial_year_confirmation_description")
        val close_financial_year_failed: TextKey get() = TextKey("close_financial_year_failed")
        val close_financial_year_success: TextKey get() = TextKey("close_financial_year_success")
        val close_fiscal_year: TextKey get() = TextKey("close_fiscal_year")
        val close_permanent_accounts: TextKey get() = TextKey("close_permanent_accounts")
        val close_preview_financial_year_title: TextKey get() = TextKey("close_preview_financial_year_title")
        val close_preview_first_shareholder: TextKey get() = TextKey("close_preview_first_shareholder")
        val close_preview_second_shareholder: TextKey get() = TextKey("close_preview_second_shareholder")
        val close_temporary_account: TextKey get() = TextKey("close_temporary_account")
        val close_withdrawals_and_profit_shares: TextKey get() = TextKey("close_withdrawals_and_profit_shares")
        val closed_financial_year_rebuild_notice: TextKey get() = TextKey("closed_financial_year_rebuild_notice")
        val closing_after_tax: TextKey get() = TextKey("closing_after_tax")
        val closing_check_again: TextKey get() = TextKey("closing_check_again")
        val closing_confirm_description: TextKey get() = TextKey("closing_confirm_description")
        val closing_continue: TextKey get() = TextKey("closing_continue")
        val closing_continue_to: TextKey get() = TextKey("closing_continue_to")
        val closing_distributed: TextKey get() = TextKey("closing_distributed")
        val closing_document_final_check_failed: TextKey get() = TextKey("closing_document_final_check_failed")
        val closing_enabled: TextKey get() = TextKey("closing_enabled")
        val closing_fix_allocation: TextKey get() = TextKey("closing_fix_allocation")
        val closing_fix_checks: TextKey get() = TextKey("closing_fix_checks")
        val closing_fix_new_year: TextKey get() = TextKey("closing_fix_new_year")
        val closing_in_progress: TextKey get() = TextKey("closing_in_progress")
        val closing_loading: TextKey get() = TextKey("closing_loading")
        val closing_net_result: TextKey get() = TextKey("closing_net_result")
        val closing_previous: TextKey get() = TextKey("closing_previous")
        val closing_refreshing: TextKey get() = TextKey("closing_refreshing")
        val closing_retained: TextKey get() = TextKey("closing_retained")
        val closing_review_description: TextKey get() = TextKey("closing_review_description")
        val closing_step_allocation: TextKey get() = TextKey("closing_step_allocation")
        val closing_step_checks: TextKey get() = TextKey("closing_step_checks")
        val closing_step_count: TextKey get() = TextKey("closing_step_count")
        val closing_step_new_year: TextKey get() = TextKey("closing_step_new_year")
        val closing_step_review: TextKey get() = TextKey("closing_step_review")
        val closing_summary: TextKey get() = TextKey("closing_summary")
        val closing_the_fiscal_year_coming_soon: TextKey get() = TextKey("closing_the_fiscal_year_coming_soon")
        val closing_transfer_destination: TextKey get() = TextKey("closing_transfer_destination")
        val closing_updating: TextKey get() = TextKey("closing_updating")
        val cloud_access_anywhere: TextKey get() = TextKey("cloud_access_anywhere")
        val cloud_availability: TextKey get() = TextKey("cloud_availability")
        val cloud_storage_and_automatic_daily_backup: TextKey get() = TextKey("cloud_storage_and_automatic_daily_backup")
        val club: TextKey get() = TextKey("club")
        /**
         * The hash of "cm" is 99*31 + 109 = 3178. The hash of the later "mm" is 109*31 + 109 =
         * 3488, which is 310 apart because only the first character differs, by 10.
         */
        val cm: TextKey get() = TextKey("cm")

        /**
         * From here the getters are declared inline. Each caller gets the getter body copied in,
         * so a read of TextKey.cny compiles to the literal "cny" with no getter call. A change to
         * one of these literals reaches a caller only after that caller is recompiled, because
         * code compiled earlier still carries the old string.
         */
        inline val cny: TextKey get() = TextKey("cny")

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
         * The hash of "cr" is 99*31 + 114 = 3183. The hash of the later "dr" is 100*31 + 114 =
         * 3214. They are 31 apart because only the first character differs, by one.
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

        /**
         * From days_remaining on, the getters are no longer inline, and each body sits on its own
         * line. These compile to ordinary getter calls, so callers pick up a changed literal
         * without being recompiled. The value returned is the same as with the inline form.
         */
        val days_remaining: TextKey
            get() = TextKey("days_remaining")
        val debit: TextKey
            get() = TextKey("debit")
        val debtors: TextKey
            get() = TextKey("debtors")
        val debtors_and_creditors: TextKey
            get() = TextKey("debtors_and_creditors")
        val december: TextKey
            get() = TextKey("december")
        val decrease: TextKey
            get() = TextKey("decrease")
        val deduction_name_is_required_in_row_value: TextKey
            get() = TextKey("deduction_name_is_required_in_row_value")
        val deductions: TextKey
            get() = TextKey("deductions")
        /**
         * default is not a Kotlin keyword, so this property needs no backticks. It wraps the plain
         * string "default" and has no link to the system_default key further on.
         */
        val default: TextKey
            get() = TextKey("default")
        val default_accounts: TextKey
            get() = TextKey("default_accounts")
        val default_contact: TextKey
            get() = TextKey("default_contact")
        val default_inventory_method_warning: TextKey
            get() = TextKey("default_inventory_method_warning")
        val default_language: TextKey
            get() = TextKey("default_language")
        val default_printer_missing: TextKey
            get() = TextKey("default_printer_missing")
        val default_restriction_conflict: TextKey
            get() = TextKey("default_restriction_conflict")
        val default_source: TextKey
            get() = TextKey("default_source")
        val default_source_guide: TextKey
            get() = TextKey("default_source_guide")
        val defaults: TextKey
            get() = TextKey("defaults")
        val define_shareholder: TextKey
            get() = TextKey("define_shareholder")
        val delete: TextKey
            get() = TextKey("delete")
        val delete_account: TextKey
            get() = TextKey("delete_account")
        val delete_backup: TextKey
            get() = TextKey("delete_backup")
        val delete_bank: TextKey
            get() = TextKey("delete_bank")
        val delete_business: TextKey
            get() = TextKey("delete_business")
        val delete_business_password: TextKey
            get() = TextKey("delete_business_password")
        val delete_cashbox: TextKey
            get() = TextKey("delete_cashbox")
        val delete_contact: TextKey
            get() = TextKey("delete_contact")
        val delete_description: TextKey
            get() = TextKey("delete_description")
        val delete_group: TextKey
            get() = TextKey("delete_group")
        val delete_inventory_receipt: TextKey
            get() = TextKey("delete_inventory_receipt")
        val delete_journal_entry: TextKey
            get() = TextKey("delete_journal_entry")
        val delete_payment: TextKey
            get() = TextKey("delete_payment")
        val delete_petty_cash: TextKey
            get() = TextKey("delete_petty_cash")
        val delete_photo: TextKey
            get() = TextKey("delete_photo")
        val delete_price_list: TextKey
            get() = TextKey("delete_price_list")
        val delete_price_title: TextKey
            get() = TextKey("delete_price_title")
        val delete_product: TextKey
            get() = TextKey("delete_product")
        val delete_project: TextKey
            get() = TextKey("delete_project")
        val delete_purchase_invoice: TextKey
            get() = TextKey("delete_purchase_invoice")
        val delete_purchase_return: TextKey
            get() = TextKey("delete_purchase_return")
        val delete_receipt: TextKey
            get() = TextKey("delete_receipt")
        val delete_return_before_reset: TextKey
            get() = TextKey("delete_return_before_reset")
        val delete_sales_invoice: TextKey
            get() = TextKey("delete_sales_invoice")
        val delete_sales_return: TextKey
            get() = TextKey("delete_sales_return")
        val delete_transactions: TextKey
            get() = TextKey("delete_transactions")
        val delete_transfer: TextKey
            get() = TextKey("delete_transfer")
        val delete_user: TextKey
            get() = TextKey("delete_user")
        val delete_waste_invoice: TextKey
            get() = TextKey("delete_waste_invoice")
        val dependent_allowance: TextKey
            get() = TextKey("dependent_allowance")
        val deposit_interest_revenue: TextKey
            get() = TextKey("deposit_interest_revenue")
        val deposit_to_bank: TextKey
            get() = TextKey("deposit_to_bank")
        val depreciation_expenses: TextKey
            get() = TextKey("depreciation_expenses")
        val description: TextKey
            get() = TextKey("description")
        val description_field: TextKey
            get() = TextKey("description_field")
        val description_required: TextKey
            get() = TextKey("description_required")
        val description_value_was_created: TextKey
            get() = TextKey("description_value_was_created")
        val description_value_was_deleted: TextKey
            get() = TextKey("description_value_was_deleted")
        val description_value_was_updated: TextKey
            get() = TextKey("description_value_was_updated")
        val deselect_all: TextKey
            get() = TextKey("deselect_all")
        val desktop_and_web: TextKey
            get() = TextKey("desktop_and_web")
        val desktop_subscription: TextKey
            get() = TextKey("desktop_subscription")
        val desktop_updates_only: TextKey
            get() = TextKey("desktop_updates_only")
        val desktop_web_version: TextKey
            get() = TextKey("desktop_web_version")
        val destination: TextKey
            get() = TextKey("destination")
        val destination_fee: TextKey
            get() = TextKey("destination_fee")
        val destination_reference: TextKey
            get() = TextKey("destination_reference")
        val detail_account_explorer: TextKey
            get() = TextKey("detail_account_explorer")
        val detailed_and_flexible_reports: TextKey
            get() = TextKey("detailed_and_flexible_reports")
        val details: TextKey
            get() = TextKey("details")
        val details_required: TextKey
            get() = TextKey("details_required")
        val device: TextKey
            get() = TextKey("device")
        val dey: TextKey
            get() = TextKey("dey")
        val direct_print_update_required: TextKey
            get() = TextKey("direct_print_update_required")
        val disable_tax_in_invoices: TextKey
            get() = TextKey("disable_tax_in_invoices")
        val disabled: TextKey
            get() = TextKey("disabled")
        val discount: TextKey
            get() = TextKey("discount")
        val discount_applied: TextKey
            get() = TextKey("discount_applied")
        val discount_code: TextKey
            get() = TextKey("discount_code")
        val discount_in_row_value_cannot_be_negative: TextKey
            get() = TextKey("discount_in_row_value_cannot_be_negative")
        val discounted_items: TextKey
            get() = TextKey("discounted_items")
        val display: TextKey
            get() = TextKey("display")
        val display_failed_please_try_again: TextKey
            get() = TextKey("display_failed_please_try_again")
        val documents_in_collection: TextKey
            get() = TextKey("documents_in_collection")
        val does_not_equal: TextKey
            get() = TextKey("does_not_equal")
        val does_the_product_have_more_than_one_unit: TextKey
            get() = TextKey("does_the_product_have_more_than_one_unit")
        val donut_chart: TextKey
            get() = TextKey("donut_chart")
        val doubtful_debt_reserve: TextKey
            get() = TextKey("doubtful_debt_reserve")
        val download: TextKey
            get() = TextKey("download")
        val download_file_incomplete: TextKey
            get() = TextKey("download_file_incomplete")
        val download_incomplete: TextKey
            get() = TextKey("download_incomplete")
        val download_platforms: TextKey
            get() = TextKey("download_platforms")
        val dozen: TextKey
            get() = TextKey("dozen")
        /**
         * dr wraps the two-character string "dr". It is compared and hashed like any longer key,
         * with hash 3214.
         */
        val dr: TextKey
            get() = TextKey("dr")
        val draft: TextKey
            get() = TextKey("draft")
        val drag_this_button_to_reorder: TextKey
            get() = TextKey("drag_this_button_to_reorder")
        val draw_border: TextKey
            get() = TextKey("draw_border")
        val draw_signature: TextKey
            get() = TextKey("draw_signature")
        val driver_images_required: TextKey
            get() = TextKey("driver_images_required")
        val driver_paper_changed: TextKey
            get() = TextKey("driver_paper_changed")
        val driver_print_unavailable: TextKey
            get() = TextKey("driver_print_unavailable")
        val due: TextKey
            get() = TextKey("due")
        val due_date: TextKey
            get() = TextKey("due_date")
        val due_date_cannot_be_before_the_invoice_date: TextKey
            get() = TextKey("due_date_cannot_be_before_the_invoice_date")
        val due_date_is_not_valid: TextKey
            get() = TextKey("due_date_is_not_valid")
        val duplicate_invoice_products: TextKey
            get() = TextKey("duplicate_invoice_products")
        val duplicate_printer_name: TextKey
            get() = TextKey("duplicate_printer_name")
        val duplicate_printers: TextKey
            get() = TextKey("duplicate_printers")
        val duplicate_rows_are_not_allowed_in_an_invoice: TextKey
            get() = TextKey("duplicate_rows_are_not_allowed_in_an_invoice")
        val easily_define_products_and_services: TextKey
            get() = TextKey("easily_define_products_and_services")
        val economic_code: TextKey
            get() = TextKey("economic_code")
        val economic_information: TextKey
            get() = TextKey("economic_information")
        val edit: TextKey
            get() = TextKey("edit")
        val edit_account: TextKey
            get() = TextKey("edit_account")
        val edit_bank: TextKey
            get() = TextKey("edit_bank")
        val edit_business_logo: TextKey
            get() = TextKey("edit_business_logo")
        val edit_cashbox: TextKey
            get() = TextKey("edit_cashbox")
        val edit_contact: TextKey
            get() = TextKey("edit_contact")
        val edit_deadline: TextKey
            get() = TextKey("edit_deadline")
        val edit_description: TextKey
            get() = TextKey("edit_description")
        val edit_expense: TextKey
            get() = TextKey("edit_expense")
        val edit_financial_year: TextKey
            get() = TextKey("edit_financial_year")
        val edit_group: TextKey
            get() = TextKey("edit_group")
        val edit_income: TextKey
            get() = TextKey("edit_income")
        val edit_inventory_receipt: TextKey
            get() = TextKey("edit_inventory_receipt")
        val edit_invoice: TextKey
            get() = TextKey("edit_invoice")
        val edit_item: TextKey
            get() = TextKey("edit_item")
        val edit_journal_entry: TextKey
            get() = TextKey("edit_journal_entry")
        val edit_money_source: TextKey
            get() = TextKey("edit_money_source")
        val edit_payment: TextKey
            get() = TextKey("edit_payment")
        val edit_petty_cash: TextKey
            get() = TextKey("edit_petty_cash")
        val edit_price_list: TextKey
            get() = TextKey("edit_price_list")
        val edit_price_title: TextKey
            get() = TextKey("edit_price_title")
        val edit_product: TextKey
            get() = TextKey("edit_product")
        val edit_profile: TextKey
            get() = TextKey("edit_profile")
        val edit_project: TextKey
            get() = TextKey("edit_project")
        val edit_purchase_invoice: TextKey
            get() = TextKey("edit_purchase_invoice")
        val edit_purchase_return: TextKey
            get() = TextKey("edit_purchase_return")
        val edit_receipt: TextKey
            get() = TextKey("edit_receipt")
        val edit_sales_invoice: TextKey
            get() = TextKey("edit_sales_invoice")
        val edit_sales_return: TextKey
            get() = TextKey("edit_sales_return")
        val edit_service: TextKey
            get() = TextKey("edit_service")
        val edit_transfer: TextKey
            get() = TextKey("edit_transfer")
        val edit_user: TextKey
            get() = TextKey("edit_user")
        val edit_user_information: TextKey
            get() = TextKey("edit_user_information")
        val edit_waste_invoice: TextKey
            get() = TextKey("edit_waste_invoice")
        val education_center: TextKey
            get() = TextKey("education_center")
        val education_center_coming_soon_message: TextKey
            get() = TextKey("education_center_coming_soon_message")
        val effortless_invoicing: TextKey
            get() = TextKey("effortless_invoicing")
        /**
         * The number-word keys such as eight, eighteen and eight_hundred are independent strings.
         * Nothing here builds one from another, and each compares equal only to a key with its
         * exact text.
         */
        val eight: TextKey
            get() = TextKey("eight")
        val eight_hundred: TextKey
            get() = TextKey("eight_hundred")
        val eighteen: TextKey
            get() = TextKey("eighteen")
        val eighty: TextKey
            get() = TextKey("eighty")
        val electronic_trust_seal: TextKey
            get() = TextKey("electronic_trust_seal")
        val eleven: TextKey
            get() = TextKey("eleven")
        val email: TextKey
            get() = TextKey("email")
        val employee: TextKey
            get() = TextKey("employee")
        val employee_loans: TextKey
            get() = TextKey("employee_loans")
        val employee_termination_reserve: TextKey
            get() = TextKey("employee_termination_reserve")
        val employees: TextKey
            get() = TextKey("employees")
        val employer_social_security_expense: TextKey
            get() = TextKey("employer_social_security_expense")
        val empty_description: TextKey
            get() = TextKey("empty_description")
        val empty_list: TextKey
            get() = TextKey("empty_list")
        val empty_title: TextKey
            get() = TextKey("empty_title")
        val enable_bluetooth: TextKey
            get() = TextKey("enable_bluetooth")
        val enable_camera_access: TextKey
            get() = TextKey("enable_camera_access")

        /**
         * The explicit public modifier repeats Kotlin's default visibility. These properties are
         * reachable exactly like the unmarked ones above and below.
         */
        public val enable_device_biometrics: TextKey get() = TextKey("enable_device_biometrics")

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
         * A property named equals sits beside the equals method that every object has. Written
         * without an argument list, TextKey.equals reads this key, whose value is "equals".
         */
        public val equals: TextKey get() = TextKey("equals")

        public val equity: TextKey get() = TextKey("equity")

        public val equity_accounts: TextKey get() = TextKey("equity_accounts")

        public val esfand: TextKey get() = TextKey("esfand")

        public val eur: TextKey get() = TextKey("eur")

        public val eur_name: TextKey get() = TextKey("eur_name")

        public val excel_export: TextKey get() = TextKey("excel_export")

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
         * The getter wraps onto the next line only because of its length. It behaves like the
         * one-line getters around it.
         */
        public val fetch_close_financial_year_data_failed: TextKey
            get() = TextKey("fetch_close_financial_year_data_failed")

        public val fifo: TextKey get() = TextKey("fifo")

        public val fifo_full_title: TextKey get() = TextKey("fifo_full_title")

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

        /**
         * From general_ledger_summary through non_zero_balance the properties declare no type, and
         * the compiler infers TextKey from the constructor call. If one of these bodies were
         * changed to return a different type, the property's type would change with it. Callers
         * expecting a TextKey would then fail to compile at their own use sites rather than here.
         */
        val general_ledger_summary get() = TextKey("general_ledger_summary")
        val generated_document_summary get() = TextKey("generated_document_summary")
        val generated_documents get() = TextKey("generated_documents")
        val generic get() = TextKey("generic")
        val get_started get() = TextKey("get_started")
        val getting_started_description get() = TextKey("getting_started_description")
        val getting_started_title get() = TextKey("getting_started_title")
        val gift get() = TextKey("gift")
        val gigabyte_per_second get() = TextKey("gigabyte_per_second")
        val glass get() = TextKey("glass")
        val goblet get() = TextKey("goblet")
        val got_it get() = TextKey("got_it")
        val gram get() = TextKey("gram")
        val grand_total get() = TextKey("grand_total")
        val greater_than get() = TextKey("greater_than")
        val greater_than_or_equal_to get() = TextKey("greater_than_or_equal_to")
        val green get() = TextKey("green")
        val gregorian get() = TextKey("gregorian")
        val group get() = TextKey("group")
        val group_created get() = TextKey("group_created")
        val group_deleted get() = TextKey("group_deleted")
        val group_has_subgroups get() = TextKey("group_has_subgroups")
        val group_load_failed get() = TextKey("group_load_failed")
        val group_name_changed_from_value_to_value get() = TextKey("group_name_changed_from_value_to_value")
        val group_name_required get() = TextKey("group_name_required")
        val group_updated get() = TextKey("group_updated")
        val group_value_was_created get() = TextKey("group_value_was_created")
        val group_value_was_deleted get() = TextKey("group_value_was_deleted")
        val group_value_was_updated get() = TextKey("group_value_was_updated")
        val half_dozen get() = TextKey("half_dozen")
        val have_a_discount_code get() = TextKey("have_a_discount_code")
        val hidden get() = TextKey("hidden")
        val hide_hidden_items get() = TextKey("hide_hidden_items")
        val hide_item get() = TextKey("hide_item")
        val hide_unavailable_stock get() = TextKey("hide_unavailable_stock")
        val horizontal_spacing get() = TextKey("horizontal_spacing")
        val hospitality_expense get() = TextKey("hospitality_expense")
        val hour get() = TextKey("hour")
        val hourly_restriction get() = TextKey("hourly_restriction")
        val housing_and_food_allowance get() = TextKey("housing_and_food_allowance")
        val hundred get() = TextKey("hundred")
        val iban get() = TextKey("iban")
        val identity_information get() = TextKey("identity_information")
        val image get() = TextKey("image")
        val image_processing_failed_please_try_again get() = TextKey("image_processing_failed_please_try_again")
        val image_was_not_selected_please_try_again get() = TextKey("image_was_not_selected_please_try_again")
        val immediately get() = TextKey("immediately")
        val import_from_excel get() = TextKey("import_from_excel")
        /**
         * in is a hard keyword in Kotlin, so the property name needs backticks here and at every
         * Kotlin call site, written TextKey.`in`. The stored string is the plain "in", whose hash
         * is 105*31 + 110 = 3365.
         */
        val `in` get() = TextKey("in")
        val in_collection get() = TextKey("in_collection")
        val inactive get() = TextKey("inactive")
        val include get() = TextKey("include")
        val including_invoice get() = TextKey("including_invoice")
        val income get() = TextKey("income")
        val income_chart get() = TextKey("income_chart")
        val income_cheque_locked get() = TextKey("income_cheque_locked")
        val income_statement get() = TextKey("income_statement")
        val income_summary get() = TextKey("income_summary")
        val income_summary_control get() = TextKey("income_summary_control")
        val income_tax_description get() = TextKey("income_tax_description")
        val income_tax_payable get() = TextKey("income_tax_payable")
        val income_tax_payable_reserve get() = TextKey("income_tax_payable_reserve")
        val income_total_and_transaction_total_must_be_equal get() = TextKey("income_total_and_transaction_total_must_be_equal")
        val incomes get() = TextKey("incomes")
        val incoming get() = TextKey("incoming")
        val increase get() = TextKey("increase")
        val independent_businesses get() = TextKey("independent_businesses")
        val information_in_value_was_updated get() = TextKey("information_in_value_was_updated")
        val information_saved get() = TextKey("information_saved")
        val information_update_failed get() = TextKey("information_update_failed")
        val information_updated get() = TextKey("information_updated")
        val initial_balance get() = TextKey("initial_balance")
        val initial_capital get() = TextKey("initial_capital")
        val initial_load_offline get() = TextKey("initial_load_offline")
        val inquiry get() = TextKey("inquiry")
        val instagram get() = TextKey("instagram")
        val install_app get() = TextKey("install_app")
        val install_app_guide get() = TextKey("install_app_guide")
        val install_ios_guide get() = TextKey("install_ios_guide")
        val install_shortcut get() = TextKey("install_shortcut")
        val installation_not_found get() = TextKey("installation_not_found")
        val installment_sales_contract get() = TextKey("installment_sales_contract")
        val installment_sales_profit get() = TextKey("installment_sales_profit")
        val installment_status_report get() = TextKey("installment_status_report")
        val installments get() = TextKey("installments")
        val institute get() = TextKey("institute")
        val insufficient_stock_for_value get() = TextKey("insufficient_stock_for_value")
        val insurance_premium_payable get() = TextKey("insurance_premium_payable")
        val invalid_baud_rate get() = TextKey("invalid_baud_rate")
        val invalid_copies get() = TextKey("invalid_copies")
        val invalid_flow_control get() = TextKey("invalid_flow_control")
        val invalid_host get() = TextKey("invalid_host")
        val invalid_invoice_line_net_amount get() = TextKey("invalid_invoice_line_net_amount")
        val invalid_label_size get() = TextKey("invalid_label_size")
        val invalid_paper_size get() = TextKey("invalid_paper_size")
        val invalid_paper_width get() = TextKey("invalid_paper_width")
        val invalid_phomemo_settings get() = TextKey("invalid_phomemo_settings")
        val invalid_print_data get() = TextKey("invalid_print_data")
        val invalid_print_job get() = TextKey("invalid_print_job")
        val invalid_print_options get() = TextKey("invalid_print_options")
        val invalid_print_page get() = TextKey("invalid_print_page")
        val invalid_printable_area get() = TextKey("invalid_printable_area")
        val invalid_printer_address get() = TextKey("invalid_printer_address")
        val invalid_printer_dpi get() = TextKey("invalid_printer_dpi")
        val invalid_printer_model get() = TextKey("invalid_printer_model")
        val invalid_printer_port get() = TextKey("invalid_printer_port")
        val invalid_profit_distribution_account get() = TextKey("invalid_profit_distribution_account")
        val invalid_saved_printer get() = TextKey("invalid_saved_printer")
        val invalid_serial_format get() = TextKey("invalid_serial_format")
        val invalid_transfer_settings get() = TextKey("invalid_transfer_settings")
        val invalid_update_manifest get() = TextKey("invalid_update_manifest")
        val invalid_update_package get() = TextKey("invalid_update_package")
        val invalid_update_url get() = TextKey("invalid_update_url")
        val inventory get() = TextKey("inventory")
        val inventory_accounting_system get() = TextKey("inventory_accounting_system")
        val inventory_balance get() = TextKey("inventory_balance")
        val inventory_in_transit get() = TextKey("inventory_in_transit")
        val inventory_invoice get() = TextKey("inventory_invoice")
        val inventory_overage_shortage_control get() = TextKey("inventory_overage_shortage_control")
        val inventory_price_tracking get() = TextKey("inventory_price_tracking")
        val inventory_receipt_update_details get() = TextKey("inventory_receipt_update_details")
        val inventory_receipt_value_was_created get() = TextKey("inventory_receipt_value_was_created")
        val inventory_receipt_value_was_deleted get() = TextKey("inventory_receipt_value_was_deleted")
        val inventory_report get() = TextKey("inventory_report")
        val inventory_shrinkage_expense get() = TextKey("inventory_shrinkage_expense")
        val inventory_surplus_revenue get() = TextKey("inventory_surplus_revenue")
        val inventory_total_hint get() = TextKey("inventory_total_hint")
        val inventory_valuation_method get() = TextKey("inventory_valuation_method")
        val inventory_value get() = TextKey("inventory_value")
        val investment_revenue get() = TextKey("investment_revenue")
        val invitation_link_copied_to_clipboard get() = TextKey("invitation_link_copied_to_clipboard")
        val invitation_open_failed get() = TextKey("invitation_open_failed")
        val invitation_status get() = TextKey("invitation_status")
        val invoice get() = TextKey("invoice")
        val invoice_contact_locked get() = TextKey("invoice_contact_locked")
        val invoice_contact_required get() = TextKey("invoice_contact_required")
        val invoice_contacts get() = TextKey("invoice_contacts")
        val invoice_date_is_not_valid get() = TextKey("invoice_date_is_not_valid")
        val invoice_default_action_save_failed get() = TextKey("invoice_default_action_save_failed")
        val invoice_documents_update_description get() = TextKey("invoice_documents_update_description")
        val invoice_has_payment get() = TextKey("invoice_has_payment")
        val invoice_has_receipt get() = TextKey("invoice_has_receipt")
        val invoice_has_return get() = TextKey("invoice_has_return")
        val invoice_load_failed get() = TextKey("invoice_load_failed")
        val invoice_number get() = TextKey("invoice_number")
        val invoice_number_must_be_greater_than_zero get() = TextKey("invoice_number_must_be_greater_than_zero")
        val invoice_only get() = TextKey("invoice_only")
        val invoice_payments get() = TextKey("invoice_payments")
        val invoice_products_missing get() = TextKey("invoice_products_missing")
        val invoice_profit get() = TextKey("invoice_profit")
        val invoice_receipts get() = TextKey("invoice_receipts")
        val invoice_recorded get() = TextKey("invoice_recorded")
        val invoice_return get() = TextKey("invoice_return")
        val invoice_return_status_details get() = TextKey("invoice_return_status_details")
        val invoice_roll_too_narrow get() = TextKey("invoice_roll_too_narrow")
        val invoice_row_required get() = TextKey("invoice_row_required")
        val invoice_settings get() = TextKey("invoice_settings")
        val invoice_settings_load_failed get() = TextKey("invoice_settings_load_failed")
        val invoice_settlement_status_details get() = TextKey("invoice_settlement_status_details")
        val invoice_submit_options get() = TextKey("invoice_submit_options")
        val invoice_text_copied_to_clipboard get() = TextKey("invoice_text_copied_to_clipboard")

        /**
         * The loading through merged_journal entries sit between two runs of invoice_ keys. Each
         * property is reached by its name, so its position inside the companion has no effect on
         * what it returns.
         */
        val loading get() = TextKey("loading")
        val loading_widget get() = TextKey("loading_widget")
        val loading_delayed get() = TextKey("loading_delayed")
        val javascript_required get() = TextKey("javascript_required")
        val loss get() = TextKey("loss")
        val loss_value get() = TextKey("loss_value")
        val main_photo get() = TextKey("main_photo")
        val maintenance_expense get() = TextKey("maintenance_expense")
        val manage_account get() = TextKey("manage_account")
        val manage_businesses get() = TextKey("manage_businesses")
        val manager get() = TextKey("manager")
        val manual get() = TextKey("manual")
        val manual_document get() = TextKey("manual_document")
        val manufacturing_formula get() = TextKey("manufacturing_formula")
        val manufacturing_order get() = TextKey("manufacturing_order")
        val manufacturing_overhead_payable get() = TextKey("manufacturing_overhead_payable")
        val march get() = TextKey("march")
        val mark_as_not_returned get() = TextKey("mark_as_not_returned")
        val mark_as_returned get() = TextKey("mark_as_returned")
        val mark_as_settled get() = TextKey("mark_as_settled")
        val mark_as_unsettled get() = TextKey("mark_as_unsettled")
        val marketing_and_commission_expense get() = TextKey("marketing_and_commission_expense")
        val marketing_and_distribution_expenses get() = TextKey("marketing_and_distribution_expenses")
        val masked_value get() = TextKey("masked_value")
        val may get() = TextKey("may")
        val medium get() = TextKey("medium")
        val megawatt_hour get() = TextKey("megawatt_hour")
        val mehr get() = TextKey("mehr")
        val memorandum_accounts get() = TextKey("memorandum_accounts")
        val memorandum_credit_counterpart get() = TextKey("memorandum_credit_counterpart")
        val memorandum_debit_accounts get() = TextKey("memorandum_debit_accounts")
        val merchandise_purchases get() = TextKey("merchandise_purchases")
        val merchandise_sales get() = TextKey("merchandise_sales")
        val merchant_number get() = TextKey("merchant_number")
        val merge_contact_transactions get() = TextKey("merge_contact_transactions")
        val merge_contact_transactions_hint get() = TextKey("merge_contact_transactions_hint")
        val merge_contacts_minimum get() = TextKey("merge_contacts_minimum")
        val merge_transactions get() = TextKey("merge_transactions")
        val merged_documents get() = TextKey("merged_documents")
        val merged_journal get() = TextKey("merged_journal")

        /**
         * The invoice_ entries continue here after the block above. They are ordinary members of
         * the same companion object.
         */
        val invoice_summary_by_contact get() = TextKey("invoice_summary_by_contact")
        val invoice_summary_by_person get() = TextKey("invoice_summary_by_person")
        val invoice_tax_disabled get() = TextKey("invoice_tax_disabled")
        val invoice_tax_enabled get() = TextKey("invoice_tax_enabled")
        val invoice_total get() = TextKey("invoice_total")
        val invoice_type_locked get() = TextKey("invoice_type_locked")
        val invoice_updated get() = TextKey("invoice_updated")
        val invoice_value_status_was_changed get() = TextKey("invoice_value_status_was_changed")
        val invoices get() = TextKey("invoices")
        val iqd get() = TextKey("iqd")
        val iqd_name get() = TextKey("iqd_name")
        /**
         * The hashes of "irr" and "irt" are 104553 and 104555, which differ only by the gap
         * between 'r' and 't'. Their equals still separates them by comparing full text.
         */
        val irr get() = TextKey("irr")
        val irr_name get() = TextKey("irr_name")
        val irt get() = TextKey("irt")
        val irt_name get() = TextKey("irt_name")
        val issued_check get() = TextKey("issued_check")
        val issued_check_returned get() = TextKey("issued_check_returned")
        val issued_check_value_was_cleared get() = TextKey("issued_check_value_was_cleared")
        val issued_check_value_was_restored_to_normal_status get() = TextKey("issued_check_value_was_restored_to_normal_status")
        val issued_check_value_was_returned get() = TextKey("issued_check_value_was_returned")
        val issued_checks get() = TextKey("issued_checks")
        val item_count get() = TextKey("item_count")
        val item_count_unit get() = TextKey("item_count_unit")
        val item_created get() = TextKey("item_created")
        val item_edited get() = TextKey("item_edited")
        val items get() = TextKey("items")
        val jalali get() = TextKey("jalali")
        val january get() = TextKey("january")
        val jar get() = TextKey("jar")
        val jerrycan get() = TextKey("jerrycan")
        val join_business get() = TextKey("join_business")
        val join_request_rejected_details get() = TextKey("join_request_rejected_details")
        val journal get() = TextKey("journal")
        val journal_entries get() = TextKey("journal_entries")
        val journal_entry get() = TextKey("journal_entry")
        val journal_entry_description_required get() = TextKey("journal_entry_description_required")
        val journal_entry_edited get() = TextKey("journal_entry_edited")
        val journal_entry_is_locked get() = TextKey("journal_entry_is_locked")
        val journal_entry_list get() = TextKey("journal_entry_list")
        val journal_entry_load_failed get() = TextKey("journal_entry_load_failed")
        val journal_entry_recorded get() = TextKey("journal_entry_recorded")
        val journal_entry_updated get() = TextKey("journal_entry_updated")
        val journal_entry_value_was_created get() = TextKey("journal_entry_value_was_created")
        val journal_entry_value_was_deleted get() = TextKey("journal_entry_value_was_deleted")
        val journal_entry_value_was_locked get() = TextKey("journal_entry_value_was_locked")
        val journal_entry_value_was_unlocked get() = TextKey("journal_entry_value_was_unlocked")
        val journal_update_details get() = TextKey("journal_update_details")
        val jpy get() = TextKey("jpy")
        val jpy_name get() = TextKey("jpy_name")
        val july get() = TextKey("july")
        val june get() = TextKey("june")
        val khordad get() = TextKey("khordad")
        val kilogram get() = TextKey("kilogram")
        val kilometer get() = TextKey("kilometer")
        val kilowatt_hour get() = TextKey("kilowatt_hour")
        val kurdish get() = TextKey("kurdish")
        val kwd get() = TextKey("kwd")
        val kwd_name get() = TextKey("kwd_name")
        val label get() = TextKey("label")
        val label_content_overflow get() = TextKey("label_content_overflow")
        val label_count get() = TextKey("label_count")
        val label_exceeds_print_width get() = TextKey("label_exceeds_print_width")
        val label_height get() = TextKey("label_height")
        val label_height_mismatch get() = TextKey("label_height_mismatch")
        val label_margins_small get() = TextKey("label_margins_small")
        val label_padding get() = TextKey("label_padding")
        val label_paper_width_mismatch get() = TextKey("label_paper_width_mismatch")
        val label_size get() = TextKey("label_size")
        val label_too_short get() = TextKey("label_too_short")
        val label_value get() = TextKey("label_value")
        val label_width get() = TextKey("label_width")
        val land get() = TextKey("land")
        val landscape get() = TextKey("landscape")
        val large get() = TextKey("large")
        val last_30_days get() = TextKey("last_30_days")
        val last_activity get() = TextKey("last_activity")
        val last_invoice get() = TextKey("last_invoice")
        val last_month get() = TextKey("last_month")
        val last_name get() = TextKey("last_name")
        val last_name_required get() = TextKey("last_name_required")
        val last_quarter get() = TextKey("last_quarter")
        val last_sales_price get() = TextKey("last_sales_price")
        val last_supplier get() = TextKey("last_supplier")
        val last_week get() = TextKey("last_week")
        val last_year get() = TextKey("last_year")
        val latest_documents get() = TextKey("latest_documents")
        val layout_saved_locally get() = TextKey("layout_saved_locally")
        val lead_time get() = TextKey("lead_time")
        val leaf get() = TextKey("leaf")
        val leave_business get() = TextKey("leave_business")
        val leave_guide get() = TextKey("leave_guide")
        val leave_guide_description get() = TextKey("leave_guide_description")
        val leave_guide_title get() = TextKey("leave_guide_title")
        val ledger_accounts get() = TextKey("ledger_accounts")
        val legacy_reclosing_blocked get() = TextKey("legacy_reclosing_blocked")
        val legacy_reclosing_blocked_hint get() = TextKey("legacy_reclosing_blocked_hint")
        val legal_name get() = TextKey("legal_name")
        val legal_reserve get() = TextKey("legal_reserve")
        val legal_reserve_and_retained_earnings get() = TextKey("legal_reserve_and_retained_earnings")
        val less_than get() = TextKey("less_than")
        val less_than_or_equal_to get() = TextKey("less_than_or_equal_to")
        val level get() = TextKey("level")
        val liabilities get() = TextKey("liabilities")
        val liabilities_equity_balance get() = TextKey("liabilities_equity_balance")
        val license_rights get() = TextKey("license_rights")
        val lifo get() = TextKey("lifo")
        val lifo_full_title get() = TextKey("lifo_full_title")
        val light get() = TextKey("light")
        val line_chart get() = TextKey("line_chart")
        val lists get() = TextKey("lists")
        val liter get() = TextKey("liter")
        val loan_interest_expense get() = TextKey("loan_interest_expense")
        val loans_payable get() = TextKey("loans_payable")
        val local_printing_purpose get() = TextKey("local_printing_purpose")
        val lock get() = TextKey("lock")
        val lock_documents get() = TextKey("lock_documents")
        val lock_journal_entry get() = TextKey("lock_journal_entry")
        val locked_account_permission get() = TextKey("locked_account_permission")
        val log_in get() = TextKey("log_in")
        val log_in_sign_up get() = TextKey("log_in_sign_up")
        val login get() = TextKey("login")
        val logo get() = TextKey("logo")
        val long_term_accounts_and_notes_payable get() = TextKey("long_term_accounts_and_notes_payable")
        val long_term_accounts_payable get() = TextKey("long_term_accounts_payable")
        val long_term_deposits get() = TextKey("long_term_deposits")
        val long_term_notes_payable get() = TextKey("long_term_notes_payable")

        /**
         * merged_ledger carries on the m entries that stopped at merged_journal. Declaration order
         * inside the companion carries no meaning.
         */
        val merged_ledger get() = TextKey("merged_ledger")
        val meter get() = TextKey("meter")
        val milligram get() = TextKey("milligram")
        val milliliter get() = TextKey("milliliter")
        val millimeter get() = TextKey("millimeter")
        val million get() = TextKey("million")
        val millions get() = TextKey("millions")
        val minimum_order get() = TextKey("minimum_order")
        val minus get() = TextKey("minus")
        val minute get() = TextKey("minute")
        val miscellaneous_payroll_benefits get() = TextKey("miscellaneous_payroll_benefits")
        val mission_allowance get() = TextKey("mission_allowance")
        val mm get() = TextKey("mm")
        val mobile get() = TextKey("mobile")
        val mobile_number get() = TextKey("mobile_number")
        val mobile_number_changed get() = TextKey("mobile_number_changed")
        val mobile_number_changed_successfully get() = TextKey("mobile_number_changed_successfully")
        val mobile_number_for_user_account_value_was_changed get() = TextKey("mobile_number_for_user_account_value_was_changed")
        val mobile_number_length_is_incorrect get() = TextKey("mobile_number_length_is_incorrect")
        val mobile_number_registered_for_internet_banking get() = TextKey("mobile_number_registered_for_internet_banking")
        val mobile_number_required get() = TextKey("mobile_number_required")
        val mobile_phone get() = TextKey("mobile_phone")
        val mobile_subscription get() = TextKey("mobile_subscription")
        val mobile_version get() = TextKey("mobile_version")
        val model_width_mismatch get() = TextKey("model_width_mismatch")
        val mold get() = TextKey("mold")
        val monday get() = TextKey("monday")
        val money_source get() = TextKey("money_source")
        val money_source_created get() = TextKey("money_source_created")
        val money_source_load_failed get() = TextKey("money_source_load_failed")
        val money_source_name_changed_from_value_to_value get() = TextKey("money_source_name_changed_from_value_to_value")
        val money_source_name_required get() = TextKey("money_source_name_required")
        val money_source_updated get() = TextKey("money_source_updated")
        val month get() = TextKey("month")
        val monthly get() = TextKey("monthly")
        val monthly_interval get() = TextKey("monthly_interval")
        val mordad get() = TextKey("mordad")
        val move get() = TextKey("move")
        val move_next get() = TextKey("move_next")
        val move_previous get() = TextKey("move_previous")
        val move_widget get() = TextKey("move_widget")
        val multiple_businesses get() = TextKey("multiple_businesses")
        val multiple_changes_were_recorded_for_value_value get() = TextKey("multiple_changes_were_recorded_for_value_value")
        val multiple_sales_prices get() = TextKey("multiple_sales_prices")
        val multiple_units get() = TextKey("multiple_units")
        val multiple_units_guide get() = TextKey("multiple_units_guide")
        val name get() = TextKey("name")
        val national_id get() = TextKey("national_id")
        val negative_invoice_total get() = TextKey("negative_invoice_total")
        val negative_row_total get() = TextKey("negative_row_total")
        val negative_source_exists get() = TextKey("negative_source_exists")
        val negative_stock get() = TextKey("negative_stock")
        val net_profit_after_tax_for_value get() = TextKey("net_profit_after_tax_for_value")
        val net_profit_for_value get() = TextKey("net_profit_for_value")
        /**
         * new is not a Kotlin keyword, so TextKey.new needs no escaping. Its hash is 110*961 +
         * 101*31 + 119 = 108961.
         */
        val new get() = TextKey("new")
        val new_account get() = TextKey("new_account")
        val new_bank_account get() = TextKey("new_bank_account")
        val new_contact get() = TextKey("new_contact")
        val new_entry get() = TextKey("new_entry")
        val new_expense get() = TextKey("new_expense")
        val new_features_added_to_the_app get() = TextKey("new_features_added_to_the_app")
        val new_financial_year_balance_is_invalid get() = TextKey("new_financial_year_balance_is_invalid")
        val new_financial_year_end_must_be_after_start get() = TextKey("new_financial_year_end_must_be_after_start")
        val new_financial_year_information get() = TextKey("new_financial_year_information")
        val new_financial_year_information_description get() = TextKey("new_financial_year_information_description")
        val new_financial_year_must_start_after_current_year get() = TextKey("new_financial_year_must_start_after_current_year")
        val new_financial_year_period_overlaps get() = TextKey("new_financial_year_period_overlaps")
        val new_financial_year_title_and_period_are_required get() = TextKey("new_financial_year_title_and_period_are_required")
        val new_financial_year_title_max_length get() = TextKey("new_financial_year_title_max_length")
        val new_funds_transfer get() = TextKey("new_funds_transfer")
        val new_income get() = TextKey("new_income")
        val new_invoice get() = TextKey("new_invoice")
        val new_journal_entry get() = TextKey("new_journal_entry")
        val new_mobile_number_is_the_same_as_the_current_one get() = TextKey("new_mobile_number_is_the_same_as_the_current_one")
        val new_mobile_number_required get() = TextKey("new_mobile_number_required")
        val new_password get() = TextKey("new_password")
        val new_password_and_repeated_password_do_not_match get() = TextKey("new_password_and_repeated_password_do_not_match")
        val new_password_must_be_at_least_6_characters get() = TextKey("new_password_must_be_at_least_6_characters")
        val new_payment get() = TextKey("new_payment")
        val new_product get() = TextKey("new_product")
        val new_product_service get() = TextKey("new_product_service")
        val new_purchase get() = TextKey("new_purchase")
        val new_purchase_return get() = TextKey("new_purchase_return")
        val new_receipt get() = TextKey("new_receipt")
        val new_salary get() = TextKey("new_salary")
        val new_sale get() = TextKey("new_sale")
        val new_sale_return get() = TextKey("new_sale_return")
        val new_service get() = TextKey("new_service")
        val new_transfer get() = TextKey("new_transfer")
        val new_update get() = TextKey("new_update")
        val new_version_is_ready_to_use get() = TextKey("new_version_is_ready_to_use")
        val new_version_update_required get() = TextKey("new_version_update_required")
        val new_waste get() = TextKey("new_waste")
        val next get() = TextKey("next")
        val next_financial_year_not_found get() = TextKey("next_financial_year_not_found")
        val next_image get() = TextKey("next_image")
        val next_range get() = TextKey("next_range")
        val nickname get() = TextKey("nickname")
        val nickname_required get() = TextKey("nickname_required")
        val nine get() = TextKey("nine")
        val nine_hundred get() = TextKey("nine_hundred")
        val nineteen get() = TextKey("nineteen")
        val ninety get() = TextKey("ninety")
        /**
         * The hash of "no" is 110*31 + 111 = 3521. It is unrelated to the hash of yes further
         * down, since the strings share no characters.
         */
        val no get() = TextKey("no")
        val no_account_found get() = TextKey("no_account_found")
        val no_accounting_expertise get() = TextKey("no_accounting_expertise")
        val no_accounts_with_transactions get() = TextKey("no_accounts_with_transactions")
        val no_active_session_found get() = TextKey("no_active_session_found")
        val no_active_subscription_found get() = TextKey("no_active_subscription_found")
        val no_available_widgets get() = TextKey("no_available_widgets")
        val no_backup_found get() = TextKey("no_backup_found")
        val no_business_created get() = TextKey("no_business_created")
        val no_business_data get() = TextKey("no_business_data")
        val no_chart_data get() = TextKey("no_chart_data")
        val no_check_found get() = TextKey("no_check_found")
        val no_contact_found get() = TextKey("no_contact_found")
        val no_expense_found get() = TextKey("no_expense_found")
        val no_expense_recorded get() = TextKey("no_expense_recorded")
        val no_group_found get() = TextKey("no_group_found")
        val no_income_found get() = TextKey("no_income_found")
        val no_income_recorded get() = TextKey("no_income_recorded")
        val no_invoice_found get() = TextKey("no_invoice_found")
        val no_item_found get() = TextKey("no_item_found")
        val no_item_recorded get() = TextKey("no_item_recorded")
        val no_items get() = TextKey("no_items")
        val no_matching_widgets get() = TextKey("no_matching_widgets")
        val no_money_source_found get() = TextKey("no_money_source_found")
        val no_negative_cash_bank_or_petty_cash get() = TextKey("no_negative_cash_bank_or_petty_cash")
        val no_open_fiscal_year_was_found_for_this_business get() = TextKey("no_open_fiscal_year_was_found_for_this_business")
        val no_options get() = TextKey("no_options")
        val no_payment_found get() = TextKey("no_payment_found")
        val no_payment_recorded get() = TextKey("no_payment_recorded")
        val no_price_list_title_found get() = TextKey("no_price_list_title_found")
        val no_printable_pages get() = TextKey("no_printable_pages")
        val no_product_is_selected get() = TextKey("no_product_is_selected")
        val no_product_or_service_added_to_the_invoice get() = TextKey("no_product_or_service_added_to_the_invoice")
        val no_product_or_service_found get() = TextKey("no_product_or_service_found")
        val no_project get() = TextKey("no_project")
        val no_project_found get() = TextKey("no_project_found")
        val no_receipt_found get() = TextKey("no_receipt_found")
        val no_receipt_recorded get() = TextKey("no_receipt_recorded")
        val no_release_notes_recorded_for_this_version get() = TextKey("no_release_notes_recorded_for_this_version")
        val no_salary_found get() = TextKey("no_salary_found")
        val no_shareholder_recorded get() = TextKey("no_shareholder_recorded")
        val no_source_recorded get() = TextKey("no_source_recorded")
        val no_subscription_found get() = TextKey("no_subscription_found")
        val no_subscription_to_upgrade get() = TextKey("no_subscription_to_upgrade")
        val no_transaction_added get() = TextKey("no_transaction_added")
        val no_transaction_recorded get() = TextKey("no_transaction_recorded")
        val no_transfer_found get() = TextKey("no_transfer_found")
        val no_user_found get() = TextKey("no_user_found")
        val no_user_logs_found get() = TextKey("no_user_logs_found")
        val no_user_was_found_with_the_entered_mobile_number get() = TextKey("no_user_was_found_with_the_entered_mobile_number")
        val no_user_was_found_with_these_details get() = TextKey("no_user_was_found_with_these_details")
        val non_cash get() = TextKey("non_cash")
        val non_current_assets get() = TextKey("non_current_assets")
        val non_current_liabilities get() = TextKey("non_current_liabilities")
        val non_operating_expenses get() = TextKey("non_operating_expenses")
        val non_operating_revenue get() = TextKey("non_operating_revenue")
        val non_zero_balance get() = TextKey("non_zero_balance")

        /**
         * Explicit TextKey types resume here. These properties end up with the same type as the
         * untyped ones just above, so the difference is only in how the declaration reads.
         */
        val non_zero_turnover: TextKey get() = TextKey("non_zero_turnover")
        val non_zero_turnover_or_balance: TextKey get() = TextKey("non_zero_turnover_or_balance")
        val none: TextKey get() = TextKey("none")
        val normal: TextKey get() = TextKey("normal")
        val normalize_issued_check: TextKey get() = TextKey("normalize_issued_check")
        val normalize_received_check: TextKey get() = TextKey("normalize_received_check")
        val not_returned: TextKey get() = TextKey("not_returned")
        val not_these_categories: TextKey get() = TextKey("not_these_categories")
        val note: TextKey get() = TextKey("note")
        val note_text: TextKey get() = TextKey("note_text")
        val notes_payable: TextKey get() = TextKey("notes_payable")
        val notification_all_read: TextKey get() = TextKey("notification_all_read")
        val notification_allow_precise_timing: TextKey get() = TextKey("notification_allow_precise_timing")
        val notification_badge_overflow: TextKey get() = TextKey("notification_badge_overflow")
        val notification_browser_settings_hint: TextKey get() = TextKey("notification_browser_settings_hint")
        val notification_business_reminders: TextKey get() = TextKey("notification_business_reminders")
        val notification_channel_description: TextKey get() = TextKey("notification_channel_description")
        val notification_channel_name: TextKey get() = TextKey("notification_channel_name")
        val notification_cheque_description: TextKey get() = TextKey("notification_cheque_description")
        val notification_choose_time: TextKey get() = TextKey("notification_choose_time")
        val notification_clear_failed: TextKey get() = TextKey("notification_clear_failed")
        val notification_days_before: TextKey get() = TextKey("notification_days_before")
        val notification_delivery_failed: TextKey get() = TextKey("notification_delivery_failed")
        val notification_device_settings: TextKey get() = TextKey("notification_device_settings")
        val notification_empty: TextKey get() = TextKey("notification_empty")
        val notification_empty_description: TextKey get() = TextKey("notification_empty_description")
        val notification_enable: TextKey get() = TextKey("notification_enable")
        val notification_fetch_failed: TextKey get() = TextKey("notification_fetch_failed")
        val notification_invoice_description: TextKey get() = TextKey("notification_invoice_description")
        val notification_later: TextKey get() = TextKey("notification_later")
        val notification_loading: TextKey get() = TextKey("notification_loading")
        val notification_loading_message: TextKey get() = TextKey("notification_loading_message")
        val notification_mark_all_read: TextKey get() = TextKey("notification_mark_all_read")
        val notification_open_failed: TextKey get() = TextKey("notification_open_failed")
        val notification_paid_cheque_due: TextKey get() = TextKey("notification_paid_cheque_due")
        val notification_permission_denied_description: TextKey get() = TextKey("notification_permission_denied_description")
        val notification_permission_denied_title: TextKey get() = TextKey("notification_permission_denied_title")
        val notification_permission_failed: TextKey get() = TextKey("notification_permission_failed")
        val notification_permission_granted_description: TextKey get() = TextKey("notification_permission_granted_description")
        val notification_permission_granted_title: TextKey get() = TextKey("notification_permission_granted_title")
        val notification_permission_prompt_description: TextKey get() = TextKey("notification_permission_prompt_description")
        val notification_permission_prompt_title: TextKey get() = TextKey("notification_permission_prompt_title")
        val notification_permission_unavailable_description: TextKey get() = TextKey("notification_permission_unavailable_description")
        val notification_permission_unavailable_title: TextKey get() = TextKey("notification_permission_unavailable_title")
        val notification_phone_reminder: TextKey get() = TextKey("notification_phone_reminder")
        val notification_phone_reminder_brand: TextKey get() = TextKey("notification_phone_reminder_brand")
        val notification_phone_reminder_channel_disabled: TextKey get() = TextKey("notification_phone_reminder_channel_disabled")
        val notification_phone_reminder_count: TextKey get() = TextKey("notification_phone_reminder_count")
        val notification_phone_reminder_description: TextKey get() = TextKey("notification_phone_reminder_description")
        val notification_phone_reminder_device: TextKey get() = TextKey("notification_phone_reminder_device")
        val notification_phone_reminder_dismiss: TextKey get() = TextKey("notification_phone_reminder_dismiss")
        val notification_phone_reminder_full_screen_allow: TextKey get() = TextKey("notification_phone_reminder_full_screen_allow")
        val notification_phone_reminder_heading: TextKey get() = TextKey("notification_phone_reminder_heading")
        val notification_phone_reminder_open: TextKey get() = TextKey("notification_phone_reminder_open")
        val notification_phone_reminder_permission: TextKey get() = TextKey("notification_phone_reminder_permission")
        val notification_phone_reminder_snooze: TextKey get() = TextKey("notification_phone_reminder_snooze")
        val notification_phone_reminder_sound_hint: TextKey get() = TextKey("notification_phone_reminder_sound_hint")
        val notification_phone_reminder_sound_settings: TextKey get() = TextKey("notification_phone_reminder_sound_settings")
        val notification_precise_timing_description: TextKey get() = TextKey("notification_precise_timing_description")
        val notification_prompt_cheques: TextKey get() = TextKey("notification_prompt_cheques")
        val notification_prompt_description: TextKey get() = TextKey("notification_prompt_description")
        val notification_prompt_invoices: TextKey get() = TextKey("notification_prompt_invoices")
        val notification_prompt_settings_hint: TextKey get() = TextKey("notification_prompt_settings_hint")
        val notification_prompt_stock: TextKey get() = TextKey("notification_prompt_stock")
        val notification_prompt_title: TextKey get() = TextKey("notification_prompt_title")
        val notification_purchase_due: TextKey get() = TextKey("notification_purchase_due")
        val notification_read_sync_failed: TextKey get() = TextKey("notification_read_sync_failed")
        val notification_received_cheque_due: TextKey get() = TextKey("notification_received_cheque_due")
        val notification_reminder_day: TextKey get() = TextKey("notification_reminder_day")
        val notification_reminder_time: TextKey get() = TextKey("notification_reminder_time")
        val notification_reminder_time_value: TextKey get() = TextKey("notification_reminder_time_value")
        val notification_reorder_description: TextKey get() = TextKey("notification_reorder_description")
        val notification_reorder_point: TextKey get() = TextKey("notification_reorder_point")
        val notification_rule_disabled: TextKey get() = TextKey("notification_rule_disabled")
        val notification_rule_enabled: TextKey get() = TextKey("notification_rule_enabled")
        val notification_sale_due: TextKey get() = TextKey("notification_sale_due")
        val notification_same_day: TextKey get() = TextKey("notification_same_day")
        val notification_save_failed: TextKey get() = TextKey("notification_save_failed")
        val notification_save_settings: TextKey get() = TextKey("notification_save_settings")
        val notification_saving_settings: TextKey get() = TextKey("notification_saving_settings")
        val notification_settings: TextKey get() = TextKey("notification_settings")
        val notification_settings_no_access: TextKey get() = TextKey("notification_settings_no_access")
        val notification_settings_saved: TextKey get() = TextKey("notification_settings_saved")
        val notification_stock_description: TextKey get() = TextKey("notification_stock_description")
        val notification_time_zone: TextKey get() = TextKey("notification_time_zone")
        val notification_unavailable: TextKey get() = TextKey("notification_unavailable")
        val notification_unread: TextKey get() = TextKey("notification_unread")
        val notification_unread_accessibility: TextKey get() = TextKey("notification_unread_accessibility")
        val notification_unread_count: TextKey get() = TextKey("notification_unread_count")
        val notification_use_app_time_zone: TextKey get() = TextKey("notification_use_app_time_zone")
        val notification_waiting_for_device: TextKey get() = TextKey("notification_waiting_for_device")
        val notifications: TextKey get() = TextKey("notifications")
        val notifications_coming_soon: TextKey get() = TextKey("notifications_coming_soon")
        val november: TextKey get() = TextKey("november")
        val number: TextKey get() = TextKey("number")
        val october: TextKey get() = TextKey("october")
        val offer_sales_price_update: TextKey get() = TextKey("offer_sales_price_update")
        val office_furniture: TextKey get() = TextKey("office_furniture")
        val official_channels_guide: TextKey get() = TextKey("official_channels_guide")
        val official_website: TextKey get() = TextKey("official_website")
        val old_session_protection: TextKey get() = TextKey("old_session_protection")
        val omr: TextKey get() = TextKey("omr")
        val omr_name: TextKey get() = TextKey("omr_name")
        val one: TextKey get() = TextKey("one")
        val one_month_subscription: TextKey get() = TextKey("one_month_subscription")
        val online_business_access: TextKey get() = TextKey("online_business_access")
        val only_level: TextKey get() = TextKey("only_level")
        val only_self_issued_records: TextKey get() = TextKey("only_self_issued_records")
        val only_these_banks: TextKey get() = TextKey("only_these_banks")
        val only_these_cashboxes: TextKey get() = TextKey("only_these_cashboxes")
        val only_these_petty_cash_accounts: TextKey get() = TextKey("only_these_petty_cash_accounts")
        val only_these_projects_and_documents: TextKey get() = TextKey("only_these_projects_and_documents")
        val only_these_warehouses: TextKey get() = TextKey("only_these_warehouses")
        val open_account: TextKey get() = TextKey("open_account")
        val opening_amount: TextKey get() = TextKey("opening_amount")
        val opening_balance: TextKey get() = TextKey("opening_balance")
        val opening_balance_check_delete_forbidden: TextKey get() = TextKey("opening_balance_check_delete_forbidden")
        val opening_balance_check_edit_forbidden: TextKey get() = TextKey("opening_balance_check_edit_forbidden")
        val opening_balance_credit: TextKey get() = TextKey("opening_balance_credit")
        val opening_balance_debit: TextKey get() = TextKey("opening_balance_debit")
        val opening_balance_initial_capital: TextKey get() = TextKey("opening_balance_initial_capital")
        val opening_balance_update_details: TextKey get() = TextKey("opening_balance_update_details")
        val opening_balance_value_was_saved: TextKey get() = TextKey("opening_balance_value_was_saved")
        val opening_balances: TextKey get() = TextKey("opening_balances")
        val opening_balances_guide: TextKey get() = TextKey("opening_balances_guide")
        val opening_balances_title: TextKey get() = TextKey("opening_balances_title")
        val opening_bank_balance_guide: TextKey get() = TextKey("opening_bank_balance_guide")
        val opening_checks_in_collection: TextKey get() = TextKey("opening_checks_in_collection")
        val opening_cheque_value: TextKey get() = TextKey("opening_cheque_value")
        val opening_creditors_guide: TextKey get() = TextKey("opening_creditors_guide")
        val opening_debtors_guide: TextKey get() = TextKey("opening_debtors_guide")
        val opening_document_is_not_balanced: TextKey get() = TextKey("opening_document_is_not_balanced")
        val opening_entry: TextKey get() = TextKey("opening_entry")
        val opening_inventory_guide: TextKey get() = TextKey("opening_inventory_guide")
        val opening_inventory_payables_receivables_and_more: TextKey get() = TextKey("opening_inventory_payables_receivables_and_more")
        val opening_inventory_saved: TextKey get() = TextKey("opening_inventory_saved")
        val opening_issued_checks: TextKey get() = TextKey("opening_issued_checks")
        val opening_payable_cheques_guide: TextKey get() = TextKey("opening_payable_cheques_guide")
        val opening_period_inventory: TextKey get() = TextKey("opening_period_inventory")
        val opening_product_inventory: TextKey get() = TextKey("opening_product_inventory")
        val opening_receivable_cheques_guide: TextKey get() = TextKey("opening_receivable_cheques_guide")
        val opening_received_checks: TextKey get() = TextKey("opening_received_checks")
        val opening_stock: TextKey get() = TextKey("opening_stock")
        val opening_trial_balance: TextKey get() = TextKey("opening_trial_balance")
        val operating_expenses: TextKey get() = TextKey("operating_expenses")
        val operating_revenue: TextKey get() = TextKey("operating_revenue")
        val operation: TextKey get() = TextKey("operation")
        val ordibehesht: TextKey get() = TextKey("ordibehesht")
        val origin: TextKey get() = TextKey("origin")
        val origin_fee: TextKey get() = TextKey("origin_fee")
        val origin_reference: TextKey get() = TextKey("origin_reference")
        val other: TextKey get() = TextKey("other")
        val other_accounts: TextKey get() = TextKey("other_accounts")
        val other_accrued_expenses: TextKey get() = TextKey("other_accrued_expenses")

        /**
         * The blank lines and the wrapped getters in this run are layout only. Each property still
         * returns a fresh TextKey over its literal on every read.
         */
        val out_of_stock: TextKey
            get() = TextKey("out_of_stock")

        val outgoing: TextKey
            get() = TextKey("outgoing")

        val outgoing_value: TextKey
            get() = TextKey("outgoing_value")

        val outside_fiscal_year: TextKey
            get() = TextKey("outside_fiscal_year")

        val overdue: TextKey
            get() = TextKey("overdue")

        val overtime_expense: TextKey
            get() = TextKey("overtime_expense")

        val overview: TextKey
            get() = TextKey("overview")

        val owner: TextKey
            get() = TextKey("owner")

        val owner_drawings: TextKey
            get() = TextKey("owner_drawings")

        val ownership_percent_guide: TextKey
            get() = TextKey("ownership_percent_guide")

        val ownership_total_guide: TextKey
            get() = TextKey("ownership_total_guide")

        val pack: TextKey
            get() = TextKey("pack")

        val packet: TextKey
            get() = TextKey("packet")

        val page: TextKey
            get() = TextKey("page")

        val page_count_mismatch: TextKey
            get() = TextKey("page_count_mismatch")

        val paid: TextKey
            get() = TextKey("paid")

        val pair: TextKey
            get() = TextKey("pair")

        val pallet: TextKey
            get() = TextKey("pallet")

        val paper_type: TextKey
            get() = TextKey("paper_type")

        val paper_width_mismatch: TextKey
            get() = TextKey("paper_width_mismatch")

        val parity_even: TextKey
            get() = TextKey("parity_even")

        val parity_none: TextKey
            get() = TextKey("parity_none")

        val parity_odd: TextKey
            get() = TextKey("parity_odd")

        val partially_settled: TextKey
            get() = TextKey("partially_settled")

        val partnership_percent: TextKey
            get() = TextKey("partnership_percent")

        val passcode: TextKey
            get() = TextKey("passcode")

        val passcode_and_repeated_passcode_do_not_match: TextKey
            get() = TextKey("passcode_and_repeated_passcode_do_not_match")

        val password: TextKey
            get() = TextKey("password")

        val password_changed: TextKey
            get() = TextKey("password_changed")

        val password_changed_successfully: TextKey
            get() = TextKey("password_changed_successfully")

        val password_for_value_was_changed: TextKey
            get() = TextKey("password_for_value_was_changed")

        val password_is_incorrect: TextKey
            get() = TextKey("password_is_incorrect")

        val password_must_be_at_least_6_characters: TextKey
            get() = TextKey("password_must_be_at_least_6_characters")

        val password_must_meet_these_requirements: TextKey
            get() = TextKey("password_must_meet_these_requirements")

        val password_strength_value: TextKey
            get() = TextKey("password_strength_value")

        val paste_permissions: TextKey
            get() = TextKey("paste_permissions")

        val pay: TextKey
            get() = TextKey("pay")

        val pay_cash_check_for: TextKey
            get() = TextKey("pay_cash_check_for")

        val pay_cash_check_to: TextKey
            get() = TextKey("pay_cash_check_to")

        val pay_invoice_amount: TextKey
            get() = TextKey("pay_invoice_amount")

        val pay_to: TextKey
            get() = TextKey("pay_to")

        val pay_to_contact: TextKey
            get() = TextKey("pay_to_contact")

        val pay_to_other: TextKey
            get() = TextKey("pay_to_other")

        val payables: TextKey
            get() = TextKey("payables")

        val payer: TextKey
            get() = TextKey("payer")

        val payer_receiver: TextKey
            get() = TextKey("payer_receiver")

        val payment: TextKey
            get() = TextKey("payment")

        val payment_cheque_locked: TextKey
            get() = TextKey("payment_cheque_locked")

        val payment_completed: TextKey
            get() = TextKey("payment_completed")

        val payment_date: TextKey
            get() = TextKey("payment_date")

        val payment_edited: TextKey
            get() = TextKey("payment_edited")

        val payment_failed: TextKey
            get() = TextKey("payment_failed")

        val payment_list: TextKey
            get() = TextKey("payment_list")

        val payment_market_connection_failed: TextKey
            get() = TextKey("payment_market_connection_failed")

        val payment_market_is_not_installed_on_this_device: TextKey
            get() = TextKey("payment_market_is_not_installed_on_this_device")

        val payment_or_receipt: TextKey
            get() = TextKey("payment_or_receipt")

        val payment_page_open_failed: TextKey
            get() = TextKey("payment_page_open_failed")

        val payment_result_unavailable: TextKey
            get() = TextKey("payment_result_unavailable")

        val payment_status_failed: TextKey
            get() = TextKey("payment_status_failed")

        val payment_switch_number: TextKey
            get() = TextKey("payment_switch_number")

        val payment_terminal_number: TextKey
            get() = TextKey("payment_terminal_number")

        val payment_to_contact_voucher: TextKey
            get() = TextKey("payment_to_contact_voucher")

        val payment_total_mismatch: TextKey
            get() = TextKey("payment_total_mismatch")

        val payment_update_details: TextKey
            get() = TextKey("payment_update_details")

        val payment_value_was_created: TextKey
            get() = TextKey("payment_value_was_created")

        val payment_value_was_deleted: TextKey
            get() = TextKey("payment_value_was_deleted")

        val payment_voucher: TextKey
            get() = TextKey("payment_voucher")

        val payment_was_cancelled: TextKey
            get() = TextKey("payment_was_cancelled")

        val payments: TextKey
            get() = TextKey("payments")

        val payments_n_contact: TextKey
            get() = TextKey("payments_n_contact")

        val payroll: TextKey
            get() = TextKey("payroll")

        val payroll_coming_soon: TextKey
            get() = TextKey("payroll_coming_soon")

        val payroll_expenses: TextKey
            get() = TextKey("payroll_expenses")

        val payroll_payable: TextKey
            get() = TextKey("payroll_payable")

        val payroll_tax_payable: TextKey
            get() = TextKey("payroll_tax_payable")

        val pdf: TextKey
            get() = TextKey("pdf")

        val pending_invitation: TextKey
            get() = TextKey("pending_invitation")

        val people: TextKey
            get() = TextKey("people")

        val per_month: TextKey
            get() = TextKey("per_month")

        val percent: TextKey
            get() = TextKey("percent")

        /**
         * percent_must_be_between_0_and_100 and percent_must_be_between_zero_and_one_hundred wrap
         * different strings. They are unequal keys, and a check against one will not match the
         * other.
         */
        val percent_must_be_between_0_and_100: TextKey
            get() = TextKey("percent_must_be_between_0_and_100")

        val percent_must_be_between_zero_and_one_hundred: TextKey
            get() = TextKey("percent_must_be_between_zero_and_one_hundred")

        val percent_symbol: TextKey
            get() = TextKey("percent_symbol")

        val percent_value: TextKey
            get() = TextKey("percent_value")

        val period: TextKey
            get() = TextKey("period")

        val periodic: TextKey
            get() = TextKey("periodic")

        val periodical: TextKey
            get() = TextKey("periodical")

        val permissions: TextKey
            get() = TextKey("permissions")

        val perpetual: TextKey
            get() = TextKey("perpetual")

        val persian: TextKey
            get() = TextKey("persian")

        val person: TextKey
            get() = TextKey("person")

        val person_account_balance: TextKey
            get() = TextKey("person_account_balance")

        val person_account_card: TextKey
            get() = TextKey("person_account_card")

        val person_account_card_link: TextKey
            get() = TextKey("person_account_card_link")

        val person_balance_description: TextKey
            get() = TextKey("person_balance_description")

        val person_hour: TextKey
            get() = TextKey("person_hour")

        val person_value: TextKey
            get() = TextKey("person_value")

        val personal: TextKey
            get() = TextKey("personal")

        val petty_cash: TextKey
            get() = TextKey("petty_cash")

        val petty_cash_account_turnover: TextKey
            get() = TextKey("petty_cash_account_turnover")

        val petty_cash_accounts: TextKey
            get() = TextKey("petty_cash_accounts")

        val petty_cash_turnover: TextKey
            get() = TextKey("petty_cash_turnover")

        val petty_cash_value_was_created: TextKey
            get() = TextKey("petty_cash_value_was_created")

        val petty_cash_value_was_deleted: TextKey
            get() = TextKey("petty_cash_value_was_deleted")

        val petty_cash_value_was_updated: TextKey
            get() = TextKey("petty_cash_value_was_updated")

        val phomemo_paper_width: TextKey
            get() = TextKey("phomemo_paper_width")

        val phone: TextKey
            get() = TextKey("phone")

        /**
         * phone_1, phone_2 and phone_3 differ only in their last character. Their hashes therefore
         * step up by exactly 1 each, since the last character carries a weight of 1 in
         * String.hashCode.
         */
        val phone_1: TextKey
            get() = TextKey("phone_1")

        val phone_2: TextKey
            get() = TextKey("phone_2")

        val phone_3: TextKey
            get() = TextKey("phone_3")

        val phone_already_registered: TextKey
            get() = TextKey("phone_already_registered")

        val phone_change_limit: TextKey
            get() = TextKey("phone_change_limit")

        val phone_invitation_pending: TextKey
            get() = TextKey("phone_invitation_pending")

        val photo_limit: TextKey
            get() = TextKey("photo_limit")

        val pie_chart: TextKey
            get() = TextKey("pie_chart")

        val piece: TextKey
            get() = TextKey("piece")

        val pin: TextKey
            get() = TextKey("pin")

        val pin_contact: TextKey
            get() = TextKey("pin_contact")

        val pin_limit: TextKey
            get() = TextKey("pin_limit")

        val pin_product: TextKey
            get() = TextKey("pin_product")

        val plus_value: TextKey
            get() = TextKey("plus_value")

        val portrait: TextKey
            get() = TextKey("portrait")

        val pos_number: TextKey
            get() = TextKey("pos_number")

        val positive_row_addition_required: TextKey
            get() = TextKey("positive_row_addition_required")

        val positive_row_deduction_required: TextKey
            get() = TextKey("positive_row_deduction_required")

        val positive_stock: TextKey
            get() = TextKey("positive_stock")

        val postal_code: TextKey
            get() = TextKey("postal_code")

        val pre_close_checks: TextKey
            get() = TextKey("pre_close_checks")

        val preparing_app: TextKey
            get() = TextKey("preparing_app")

        val preparing_guide: TextKey
            get() = TextKey("preparing_guide")

        val prepayments: TextKey
            get() = TextKey("prepayments")

        val preview_too_large: TextKey
            get() = TextKey("preview_too_large")

        val previous: TextKey
            get() = TextKey("previous")

        val previous_account_balance: TextKey
            get() = TextKey("previous_account_balance")

        val previous_balance: TextKey
            get() = TextKey("previous_balance")

        val previous_image: TextKey
            get() = TextKey("previous_image")

        val previous_range: TextKey
            get() = TextKey("previous_range")

        val price_list: TextKey
            get() = TextKey("price_list")

        val price_list_change_details: TextKey
            get() = TextKey("price_list_change_details")

        val price_list_name_changed_from_value_to_value: TextKey
            get() = TextKey("price_list_name_changed_from_value_to_value")

        /**
         * out is a soft keyword, used only as a variance modifier, so it works here as a plain
         * identifier. This differs from in, which needed backticks. The entries from here to
         * our_mission sit after the price_list ones, and that position has no effect.
         */
        val out: TextKey
            get() = TextKey("out")

        val other_assets: TextKey
            get() = TextKey("other_assets")

        val other_devices_sign_out_cooldown: TextKey
            get() = TextKey("other_devices_sign_out_cooldown")

        val other_devices_sign_out_cooldown_with_time: TextKey
            get() = TextKey("other_devices_sign_out_cooldown_with_time")

        val other_distribution_expenses: TextKey
            get() = TextKey("other_distribution_expenses")

        val other_employee_costs_parent: TextKey
            get() = TextKey("other_employee_costs_parent")

        val other_employee_expenses: TextKey
            get() = TextKey("other_employee_expenses")

        val other_information: TextKey
            get() = TextKey("other_information")

        val other_intangibles: TextKey
            get() = TextKey("other_intangibles")

        val other_liabilities: TextKey
            get() = TextKey("other_liabilities")

        val other_opening_balances: TextKey
            get() = TextKey("other_opening_balances")

        val other_payables: TextKey
            get() = TextKey("other_payables")

        val other_payment: TextKey
            get() = TextKey("other_payment")

        val other_payments: TextKey
            get() = TextKey("other_payments")

        val other_receipt: TextKey
            get() = TextKey("other_receipt")

        val other_receipts: TextKey
            get() = TextKey("other_receipts")

        val other_receivables: TextKey
            get() = TextKey("other_receivables")

        val other_reports: TextKey
            get() = TextKey("other_reports")

        val other_revenue: TextKey
            get() = TextKey("other_revenue")

        val other_sessions_sign_out_cooldown: TextKey
            get() = TextKey("other_sessions_sign_out_cooldown")

        val other_sessions_sign_out_cooldown_with_time: TextKey
            get() = TextKey("other_sessions_sign_out_cooldown_with_time")

        val other_settings: TextKey
            get() = TextKey("other_settings")

        val other_unearned_revenue: TextKey
            get() = TextKey("other_unearned_revenue")

        val our_mission: TextKey
            get() = TextKey("our_mission")

    // Pricing and printing
    val price_lists: TextKey get() = TextKey("price_lists")
    /**
     * These entries are indented less than the ones above, but no closing brace comes before them.
     * They remain members of the companion object and are read as TextKey.prices_updated, like the
     * rest.
     */
    val prices_updated: TextKey get() = TextKey("prices_updated")
    val price_title_created: TextKey get() = TextKey("price_title_created")
    val price_title_updated: TextKey get() = TextKey("price_title_updated")
    val price_title_deleted: TextKey get() = TextKey("price_title_deleted")
    val price_list_value_was_created: TextKey get() = TextKey("price_list_value_was_created")
    val price_list_value_was_updated: TextKey get() = TextKey("price_list_value_was_updated")
    val price_list_value_was_deleted: TextKey get() = TextKey("price_list_value_was_deleted")
    val product_value_price_was_updated_in_bulk: TextKey get() = TextKey("product_value_price_was_updated_in_bulk")
    val primary: TextKey get() = TextKey("primary")
    val primary_unit: TextKey get() = TextKey("primary_unit")
    val primary_unit_required: TextKey get() = TextKey("primary_unit_required")
    val prior_year_restriction_conflict: TextKey get() = TextKey("prior_year_restriction_conflict")
    val privacy_policy: TextKey get() = TextKey("privacy_policy")

    val print_settings: TextKey get() = TextKey("print_settings")
    val printer_settings_version: TextKey get() = TextKey("printer_settings_version")
    val print_settings_value_were_updated: TextKey get() = TextKey("print_settings_value_were_updated")
    val print_output: TextKey get() = TextKey("print_output")
    val print_document_unavailable: TextKey get() = TextKey("print_document_unavailable")
    val print_limit_exceeded: TextKey get() = TextKey("print_limit_exceeded")
    val print_cancelled: TextKey get() = TextKey("print_cancelled")
    val print_timeout: TextKey get() = TextKey("print_timeout")

    // Printer management
    val printer_defaults: TextKey get() = TextKey("printer_defaults")
    val printer_manage: TextKey get() = TextKey("printer_manage")
    val printer_label: TextKey get() = TextKey("printer_label")
    val printer_name: TextKey get() = TextKey("printer_name")
    val printer_name_hint: TextKey get() = TextKey("printer_name_hint")
    val printer_add: TextKey get() = TextKey("printer_add")
    val printer_edit: TextKey get() = TextKey("printer_edit")
    val printer_edit_title: TextKey get() = TextKey("printer_edit_title")
    val printer_choose_connection: TextKey get() = TextKey("printer_choose_connection")
    val printer_save: TextKey get() = TextKey("printer_save")
    val printer_remove: TextKey get() = TextKey("printer_remove")
    val printer_load_failed: TextKey get() = TextKey("printer_load_failed")
    val printer_migration_failed: TextKey get() = TextKey("printer_migration_failed")
    val printer_remove_confirm: TextKey get() = TextKey("printer_remove_confirm")
    val printer_saved: TextKey get() = TextKey("printer_saved")
    val printer_created: TextKey get() = TextKey("printer_created")
    val printer_updated: TextKey get() = TextKey("printer_updated")
    val printer_removed: TextKey get() = TextKey("printer_removed")
    val printer_save_failed: TextKey get() = TextKey("printer_save_failed")
    val printer_name_required: TextKey get() = TextKey("printer_name_required")
    val printer_model_mismatch: TextKey get() = TextKey("printer_model_mismatch")
    val printer_revision_limit: TextKey get() = TextKey("printer_revision_limit")
    val printer_changed: TextKey get() = TextKey("printer_changed")
    val printer_choose_device: TextKey get() = TextKey("printer_choose_device")
    val printer_detail_failed: TextKey get() = TextKey("printer_detail_failed")
    val printer_missing: TextKey get() = TextKey("printer_missing")
    val printer_paper_summary: TextKey get() = TextKey("printer_paper_summary")
    val printable_area_changed: TextKey get() = TextKey("printable_area_changed")
    val print_width_multiple_eight: TextKey get() = TextKey("print_width_multiple_eight")
    val print_width_exceeds_paper: TextKey get() = TextKey("print_width_exceeds_paper")
    val printable_area_small: TextKey get() = TextKey("printable_area_small")
    val printer_connect_failed: TextKey get() = TextKey("printer_connect_failed")
    val printer_not_accepting_data: TextKey get() = TextKey("printer_not_accepting_data")
    val printer_unavailable: TextKey get() = TextKey("printer_unavailable")
    val print_busy: TextKey get() = TextKey("print_busy")
    val print_rejected: TextKey get() = TextKey("print_rejected")
    val printer_closing: TextKey get() = TextKey("printer_closing")
    val print_too_long: TextKey get() = TextKey("print_too_long")
    val printed_page_limit: TextKey get() = TextKey("printed_page_limit")
    val printer_invoice: TextKey get() = TextKey("printer_invoice")
    val printer_settings: TextKey get() = TextKey("printer_settings")
    val printer_diagnostics: TextKey get() = TextKey("printer_diagnostics")
    val printer_empty: TextKey get() = TextKey("printer_empty")
    val printer_empty_hint: TextKey get() = TextKey("printer_empty_hint")
    val printer_tab_connection: TextKey get() = TextKey("printer_tab_connection")
    val printer_tab_paper: TextKey get() = TextKey("printer_tab_paper")
    /**
     * printer_settings_revision and printer_settings_version are distinct strings, so they compare
     * unequal even though their names read alike.
     */
    val printer_settings_revision: TextKey get() = TextKey("printer_settings_revision")
    val printer_identity: TextKey get() = TextKey("printer_identity")
    val printer_permission_denied: TextKey get() = TextKey("printer_permission_denied")

    // Print operations
    val printing_failed_please_try_again: TextKey get() = TextKey("printing_failed_please_try_again")
    val print_receipt: TextKey get() = TextKey("print_receipt")
    val print_receiver: TextKey get() = TextKey("print_receiver")
    val print_sender: TextKey get() = TextKey("print_sender")
    val print_barcode: TextKey get() = TextKey("print_barcode")
    val print_invoice: TextKey get() = TextKey("print_invoice")
    val print_invoice_number: TextKey get() = TextKey("print_invoice_number")
    val print_journal_entry: TextKey get() = TextKey("print_journal_entry")
    val print_address_label: TextKey get() = TextKey("print_address_label")
    val print: TextKey get() = TextKey("print")
    val print_settings_load_failed: TextKey get() = TextKey("print_settings_load_failed")
    val print_settings_saved: TextKey get() = TextKey("print_settings_saved")

    // Product and service management
    val product: TextKey get() = TextKey("product")
    val product_name_guide: TextKey get() = TextKey("product_name_guide")
    val product_name_change_details: TextKey get() = TextKey("product_name_change_details")
    val product_name_required: TextKey get() = TextKey("product_name_required")
    val product_code_guide: TextKey get() = TextKey("product_code_guide")
    val product_tax_guide: TextKey get() = TextKey("product_tax_guide")
    val product_group_guide: TextKey get() = TextKey("product_group_guide")
    val product_prices_guide: TextKey get() = TextKey("product_prices_guide")
    val product_barcode_guide: TextKey get() = TextKey("product_barcode_guide")
    val product_description_guide: TextKey get() = TextKey("product_description_guide")
    val product_accounting_code_guide: TextKey get() = TextKey("product_accounting_code_guide")
    val product_images_guide: TextKey get() = TextKey("product_images_guide")
    val products_services: TextKey get() = TextKey("products_services")
    val products_and_services: TextKey get() = TextKey("products_and_services")
    val products_guide: TextKey get() = TextKey("products_guide")
    val product_or_service_value_was_created: TextKey get() = TextKey("product_or_service_value_was_created")
    val product_or_service_value_was_updated: TextKey get() = TextKey("product_or_service_value_was_updated")
    val product_or_service_value_was_deleted: TextKey get() = TextKey("product_or_service_value_was_deleted")
    val product_or_service_value_was_pinned: TextKey get() = TextKey("product_or_service_value_was_pinned")
    val product_or_service_value_was_unpinned: TextKey get() = TextKey("product_or_service_value_was_unpinned")
    val product_or_service_value_was_shown: TextKey get() = TextKey("product_or_service_value_was_shown")
    val product_or_service_value_was_hidden: TextKey get() = TextKey("product_or_service_value_was_hidden")
    val product_service: TextKey get() = TextKey("product_service")
    val product_information: TextKey get() = TextKey("product_information")
    val product_code: TextKey get() = TextKey("product_code")
    val product_type: TextKey get() = TextKey("product_type")
    val product_tax_unit_shakhe: TextKey get() = TextKey("product_tax_unit_shakhe")
    val product_tax_unit_nafar: TextKey get() = TextKey("product_tax_unit_nafar")
    val product_tax_type_vehicle_parts: TextKey get() = TextKey("product_tax_type_vehicle_parts")
    val product_tax_type_mobile: TextKey get() = TextKey("product_tax_type_mobile")
    val product_tax_type_home_appliances: TextKey get() = TextKey("product_tax_type_home_appliances")
    val product_tax_type_petrochemicals: TextKey get() = TextKey("product_tax_type_petrochemicals")
    val product_tax_type_textile_and_clothing: TextKey get() = TextKey("product_tax_type_textile_and_clothing")
    val product_tax_type_agricultural_products: TextKey get() = TextKey("product_tax_type_agricultural_products")
    val product_tax_type_livestock_and_meat: TextKey get() = TextKey("product_tax_type_livestock_and_meat")
    val product_tax_type_toys: TextKey get() = TextKey("product_tax_type_toys")
    val product_tax_type_tobacco: TextKey get() = TextKey("product_tax_type_tobacco")
    val product_tax_type_drugs: TextKey get() = TextKey("product_tax_type_drugs")
    val product_tax_type_gold_and_jewelry: TextKey get() = TextKey("product_tax_type_gold_and_jewelry")
    val product_tax_type_other: TextKey get() = TextKey("product_tax_type_other")
    val product_name: TextKey get() = TextKey("product_name")
    val product_value: TextKey get() = TextKey("product_value")
    val product_or_service_in_row_value_is_not_valid: TextKey get() = TextKey("product_or_service_in_row_value_is_not_valid")
    val product_stock_is_insufficient: TextKey get() = TextKey("product_stock_is_insufficient")
    val product_waste: TextKey get() = TextKey("product_waste")
    val production_order: TextKey get() = TextKey("production_order")
    val product_quantity: TextKey get() = TextKey("product_quantity")
    val product_reports: TextKey get() = TextKey("product_reports")
    val product_account_card: TextKey get() = TextKey("product_account_card")
    val product_inventory_card: TextKey get() = TextKey("product_inventory_card")
    val product_service_inventory_card: TextKey get() = TextKey("product_service_inventory_card")
    val product_deletion_blocked: TextKey get() = TextKey("product_deletion_blocked")
    val product_images: TextKey get() = TextKey("product_images")
    val product_created: TextKey get() = TextKey("product_created")
    val product_updated: TextKey get() = TextKey("product_updated")
    val product_load_failed: TextKey get() = TextKey("product_load_failed")
    val product_validation_failed: TextKey get() = TextKey("product_validation_failed")
    val profile: TextKey get() = TextKey("profile")

    // Profit and loss share
    val profit: TextKey get() = TextKey("profit")
    val profit_or_loss: TextKey get() = TextKey("profit_or_loss")
    val profit_and_loss_statement: TextKey get() = TextKey("profit_and_loss_statement")
    val profit_loss: TextKey get() = TextKey("profit_loss")
    val profit_distribution: TextKey get() = TextKey("profit_distribution")
    val profit_distribution_percent: TextKey get() = TextKey("profit_distribution_percent")
    val profit_distribution_amount: TextKey get() = TextKey("profit_distribution_amount")
    val profit_distribution_description: TextKey get() = TextKey("profit_distribution_description")
    val profit_share_account_description: TextKey get() = TextKey("profit_share_account_description")
    val profit_distribution_account_not_selected: TextKey get() = TextKey("profit_distribution_account_not_selected")
    val profit_and_loss_share: TextKey get() = TextKey("profit_and_loss_share")
    val profit_account_type_invalid: TextKey get() = TextKey("profit_account_type_invalid")
    val profit_and_loss_summary: TextKey get() = TextKey("profit_and_loss_summary")
    val profit_and_loss_shares: TextKey get() = TextKey("profit_and_loss_shares")
    val primary_and_secondary_units_must_be_different: TextKey get() = TextKey("primary_and_secondary_units_must_be_different")

        /**
         * Indentation returns to the companion's usual depth here. Scope is the same as for the
         * less-indented entries just above.
         */
        val profit_share_account_title: TextKey get() = TextKey("profit_share_account_title")
        val profit_value: TextKey get() = TextKey("profit_value")
        val project: TextKey get() = TextKey("project")
        val projects: TextKey get() = TextKey("projects")
        val project_card: TextKey get() = TextKey("project_card")
        val project_created: TextKey get() = TextKey("project_created")
        val project_load_failed: TextKey get() = TextKey("project_load_failed")
        val project_updated: TextKey get() = TextKey("project_updated")
        val project_name_required: TextKey get() = TextKey("project_name_required")
        val project_has_transactions: TextKey get() = TextKey("project_has_transactions")
        val project_management_and_cost_centers: TextKey get() = TextKey("project_management_and_cost_centers")
        val project_name_changed_from_value_to_value: TextKey get() = TextKey("project_name_changed_from_value_to_value")
        val project_value_was_created: TextKey get() = TextKey("project_value_was_created")
        val project_value_was_deleted: TextKey get() = TextKey("project_value_was_deleted")
        val project_value_was_updated: TextKey get() = TextKey("project_value_was_updated")
        val province: TextKey get() = TextKey("province")

        val purchase: TextKey get() = TextKey("purchase")
        val purchase_amount: TextKey get() = TextKey("purchase_amount")
        val purchase_cash_discounts: TextKey get() = TextKey("purchase_cash_discounts")
        val purchase_chart: TextKey get() = TextKey("purchase_chart")
        val purchase_cost: TextKey get() = TextKey("purchase_cost")
        val purchase_count: TextKey get() = TextKey("purchase_count")
        val purchase_description: TextKey get() = TextKey("purchase_description")
        val purchase_invoice_payment_voucher: TextKey get() = TextKey("purchase_invoice_payment_voucher")
        val purchase_invoice: TextKey get() = TextKey("purchase_invoice")
        val purchase_invoice_update_details: TextKey get() = TextKey("purchase_invoice_update_details")
        val purchase_invoices: TextKey get() = TextKey("purchase_invoices")
        val purchase_price: TextKey get() = TextKey("purchase_price")
        val purchase_price_change_details: TextKey get() = TextKey("purchase_price_change_details")
        val purchase_quantity: TextKey get() = TextKey("purchase_quantity")
        val purchase_return: TextKey get() = TextKey("purchase_return")
        val purchase_return_invoice: TextKey get() = TextKey("purchase_return_invoice")
        val purchase_return_invoice_receipt_voucher: TextKey get() = TextKey("purchase_return_invoice_receipt_voucher")
        val purchase_return_update_details: TextKey get() = TextKey("purchase_return_update_details")
        val purchase_return_invoices: TextKey get() = TextKey("purchase_return_invoices")
        val purchase_returns: TextKey get() = TextKey("purchase_returns")
        val purchase_sale_reports: TextKey get() = TextKey("purchase_sale_reports")
        val purchase_tax_applicable: TextKey get() = TextKey("purchase_tax_applicable")
        val purchase_vat: TextKey get() = TextKey("purchase_vat")
        val purchased: TextKey get() = TextKey("purchased")
        val purchases: TextKey get() = TextKey("purchases")
        val purchases_by_invoice: TextKey get() = TextKey("purchases_by_invoice")
        val purchases_by_product: TextKey get() = TextKey("purchases_by_product")
        val purchases_expenses: TextKey get() = TextKey("purchases_expenses")
        val purchase_invoice_value_was_created: TextKey get() = TextKey("purchase_invoice_value_was_created")
        val purchase_invoice_value_was_deleted: TextKey get() = TextKey("purchase_invoice_value_was_deleted")
        val purchase_return_value_was_created: TextKey get() = TextKey("purchase_return_value_was_created")
        val purchase_return_value_was_deleted: TextKey get() = TextKey("purchase_return_value_was_deleted")
        val purchase_tax: TextKey get() = TextKey("purchase_tax")
        val purple: TextKey get() = TextKey("purple")

        val quantity: TextKey get() = TextKey("quantity")
        val quantity_value: TextKey get() = TextKey("quantity_value")
        val quarter: TextKey get() = TextKey("quarter")
        val quarterly: TextKey get() = TextKey("quarterly")
        val quick_access: TextKey get() = TextKey("quick_access")
        val quick_guide: TextKey get() = TextKey("quick_guide")
        val quantity_in_row_value_must_be_greater_than_zero: TextKey get() = TextKey("quantity_in_row_value_must_be_greater_than_zero")

        val receive: TextKey get() = TextKey("receive")
        val receipt: TextKey get() = TextKey("receipt")
        val receipt_date: TextKey get() = TextKey("receipt_date")
        val receipt_edited: TextKey get() = TextKey("receipt_edited")
        val receipt_label: TextKey get() = TextKey("receipt_label")
        val receipt_list: TextKey get() = TextKey("receipt_list")
        val receipts_n_contact: TextKey get() = TextKey("receipts_n_contact")
        val receipts: TextKey get() = TextKey("receipts")
        val receipts_and_payments: TextKey get() = TextKey("receipts_and_payments")
        val received: TextKey get() = TextKey("received")
        val received_checks: TextKey get() = TextKey("received_checks")
        val received_check: TextKey get() = TextKey("received_check")
        val received_check_value_was_collected: TextKey get() = TextKey("received_check_value_was_collected")
        val received_check_value_was_returned: TextKey get() = TextKey("received_check_value_was_returned")
        val received_check_value_was_sent_to_bank: TextKey get() = TextKey("received_check_value_was_sent_to_bank")
        val received_check_returned: TextKey get() = TextKey("received_check_returned")
        val receive_cash_check_for: TextKey get() = TextKey("receive_cash_check_for")
        val receive_cash_check_from: TextKey get() = TextKey("receive_cash_check_from")
        val receive_from_other: TextKey get() = TextKey("receive_from_other")
        val received_data_is_not_valid_please_try_again: TextKey get() = TextKey("received_data_is_not_valid_please_try_again")
        val receipt_value_was_created: TextKey get() = TextKey("receipt_value_was_created")
        val receipt_value_was_deleted: TextKey get() = TextKey("receipt_value_was_deleted")
        val receipt_voucher: TextKey get() = TextKey("receipt_voucher")
        val receipt_from_contact: TextKey get() = TextKey("receipt_from_contact")
        val receive_cheque_locked: TextKey get() = TextKey("receive_cheque_locked")
        val receive_from_contact: TextKey get() = TextKey("receive_from_contact")
        val receive_invoice_payment: TextKey get() = TextKey("receive_invoice_payment")
        val received_bytes_mismatch: TextKey get() = TextKey("received_bytes_mismatch")
        val receipt_or_payment_recorded: TextKey get() = TextKey("receipt_or_payment_recorded")
        val receipt_update_details: TextKey get() = TextKey("receipt_update_details")
        val receipt_total_mismatch: TextKey get() = TextKey("receipt_total_mismatch")
        val receiver: TextKey get() = TextKey("receiver")
        val reclose_financial_year: TextKey get() = TextKey("reclose_financial_year")
        val reclose_financial_year_confirmation_description: TextKey get() = TextKey("reclose_financial_year_confirmation_description")
        val reclose_and_update_documents: TextKey get() = TextKey("reclose_and_update_documents")
        val recognition: TextKey get() = TextKey("recognition")
        val recommended: TextKey get() = TextKey("recommended")
        val record_date_must_be_within_the_financial_year: TextKey get() = TextKey("record_date_must_be_within_the_financial_year")
        val record_purchase_invoice: TextKey get() = TextKey("record_purchase_invoice")
        val record_purchase_return_invoice: TextKey get() = TextKey("record_purchase_return_invoice")
        val record_sales_invoice: TextKey get() = TextKey("record_sales_invoice")
        val record_sales_return_invoice: TextKey get() = TextKey("record_sales_return_invoice")
        val record_waste_invoice: TextKey get() = TextKey("record_waste_invoice")
        val reference_invoice_must_not_be_a_draft: TextKey get() = TextKey("reference_invoice_must_not_be_a_draft")
        val reference_account_root_mismatch: TextKey get() = TextKey("reference_account_root_mismatch")
        val reference_group_child_forbidden: TextKey get() = TextKey("reference_group_child_forbidden")
        val reference_invoice_only_for_return_invoices: TextKey get() = TextKey("reference_invoice_only_for_return_invoices")
        val reference_invoice_type_must_be_value: TextKey get() = TextKey("reference_invoice_type_must_be_value")
        val repeat_password: TextKey get() = TextKey("repeat_password")
        val repeat_your_passcode: TextKey get() = TextKey("repeat_your_passcode")
        val report_coming_soon: TextKey get() = TextKey("report_coming_soon")
        val reports: TextKey get() = TextKey("reports")
        val restrictions: TextKey get() = TextKey("restrictions")
        val repair_files: TextKey get() = TextKey("repair_files")
        val repair_blocked: TextKey get() = TextKey("repair_blocked")
        val repairing_files: TextKey get() = TextKey("repairing_files")
        val reject_request: TextKey get() = TextKey("reject_request")
        val reject_join_confirmation: TextKey get() = TextKey("reject_join_confirmation")
        val reorder_point: TextKey get() = TextKey("reorder_point")
        val reorder_point_control: TextKey get() = TextKey("reorder_point_control")
        val reorder_point_guide: TextKey get() = TextKey("reorder_point_guide")
        val remaining: TextKey get() = TextKey("remaining")
        val remaining_balance: TextKey get() = TextKey("remaining_balance")
        val register_shareholder: TextKey get() = TextKey("register_shareholder")
        val resend: TextKey get() = TextKey("resend")
        val remove_widget: TextKey get() = TextKey("remove_widget")
        val reference: TextKey get() = TextKey("reference")
        val reference_invoice_with_id_value_was_not_found: TextKey get() = TextKey("reference_invoice_with_id_value_was_not_found")
        val reference_account: TextKey get() = TextKey("reference_account")
        val reference_account_cannot_be_the_current_account: TextKey get() = TextKey("reference_account_cannot_be_the_current_account")
        val reference_account_cycle: TextKey get() = TextKey("reference_account_cycle")
        val reference_group: TextKey get() = TextKey("reference_group")
        val reference_group_cannot_be_the_current_group: TextKey get() = TextKey("reference_group_cannot_be_the_current_group")
        val reference_group_cycle: TextKey get() = TextKey("reference_group_cycle")
        val reference_required: TextKey get() = TextKey("reference_required")
        val request_accepted: TextKey get() = TextKey("request_accepted")
        val request_rejected: TextKey get() = TextKey("request_rejected")
        val required_field: TextKey get() = TextKey("required_field")
        val required_update: TextKey get() = TextKey("required_update")
        val requires_correction: TextKey get() = TextKey("requires_correction")
        val reservations: TextKey get() = TextKey("reservations")
        val restricted_weekday_required: TextKey get() = TextKey("restricted_weekday_required")
        val restriction_item_required: TextKey get() = TextKey("restriction_item_required")
        val restricted: TextKey get() = TextKey("restricted")
        val reject_business_join_request: TextKey get() = TextKey("reject_business_join_request")
        val restore_backup: TextKey get() = TextKey("restore_backup")
        val restore_backup_password: TextKey get() = TextKey("restore_backup_password")
        val restore_cheque_confirmation: TextKey get() = TextKey("restore_cheque_confirmation")

        /**
         * The entries from ranking_metric through quoted_separator sit between the restore and
         * retain entries. Each is reached by name, so this placement changes nothing about the
         * values returned.
         */
        val ranking_metric: TextKey get() = TextKey("ranking_metric")
        val read_only: TextKey get() = TextKey("read_only")
        val rejected: TextKey get() = TextKey("rejected")
        val refer: TextKey get() = TextKey("refer")
        val refunded: TextKey get() = TextKey("refunded")
        val registered: TextKey get() = TextKey("registered")
        val registration_number: TextKey get() = TextKey("registration_number")
        val rent_expense: TextKey get() = TextKey("rent_expense")
        val quadrillion: TextKey get() = TextKey("quadrillion")
        val quadrillions: TextKey get() = TextKey("quadrillions")
        val qar: TextKey get() = TextKey("qar")
        val qar_name: TextKey get() = TextKey("qar_name")
        val quintillion: TextKey get() = TextKey("quintillion")
        val quintillions: TextKey get() = TextKey("quintillions")
        val quoted_separator: TextKey get() = TextKey("quoted_separator")

        val retain_payment_tracking: TextKey get() = TextKey("retain_payment_tracking")
        val retained_earnings: TextKey get() = TextKey("retained_earnings")
        val retained_profit: TextKey get() = TextKey("retained_profit")
        val retry: TextKey get() = TextKey("retry")
        val retry_data: TextKey get() = TextKey("retry_data")
        val retry_layout: TextKey get() = TextKey("retry_layout")
        val retry_options: TextKey get() = TextKey("retry_options")
        /**
         * return is a hard keyword, so this property needs backticks, written TextKey.`return`.
         * The key it yields wraps the plain string "return".
         */
        val `return`: TextKey get() = TextKey("return")
        val return_amount: TextKey get() = TextKey("return_amount")
        val return_check: TextKey get() = TextKey("return_check")
        val return_invoice_exists: TextKey get() = TextKey("return_invoice_exists")
        val return_issued_check: TextKey get() = TextKey("return_issued_check")
        val return_quantity: TextKey get() = TextKey("return_quantity")
        val return_received_check: TextKey get() = TextKey("return_received_check")
        val return_to_app: TextKey get() = TextKey("return_to_app")
        val returned: TextKey get() = TextKey("returned")
        val revenue: TextKey get() = TextKey("revenue")
        val ring_disc: TextKey get() = TextKey("ring_disc")
        val ring_rim: TextKey get() = TextKey("ring_rim")
        val ring_roll: TextKey get() = TextKey("ring_roll")
        val roll: TextKey get() = TextKey("roll")
        val root_reference_account_forbidden: TextKey get() = TextKey("root_reference_account_forbidden")
        val root_reference_forbidden: TextKey get() = TextKey("root_reference_forbidden")
        val rose: TextKey get() = TextKey("rose")
        val rotation_allowance_expense: TextKey get() = TextKey("rotation_allowance_expense")
        val row_count: TextKey get() = TextKey("row_count")
        val row_discount_exceeds_gross: TextKey get() = TextKey("row_discount_exceeds_gross")
        val row_number_sign: TextKey get() = TextKey("row_number_sign")
        val rub: TextKey get() = TextKey("rub")
        val rub_name: TextKey get() = TextKey("rub_name")
        val run: TextKey get() = TextKey("run")
        val sachet: TextKey get() = TextKey("sachet")
        val salaries: TextKey get() = TextKey("salaries")
        val salaries_and_wages: TextKey get() = TextKey("salaries_and_wages")
        val salary_add_deduction: TextKey get() = TextKey("salary_add_deduction")
        val salary_add_earning: TextKey get() = TextKey("salary_add_earning")
        val salary_copy: TextKey get() = TextKey("salary_copy")
        val salary_created: TextKey get() = TextKey("salary_created")
        val salary_creditor_account: TextKey get() = TextKey("salary_creditor_account")
        val salary_debtor_account: TextKey get() = TextKey("salary_debtor_account")
        val salary_deleted: TextKey get() = TextKey("salary_deleted")
        val salary_document: TextKey get() = TextKey("salary_document")
        val salary_employee_insurance: TextKey get() = TextKey("salary_employee_insurance")
        val salary_employer_cost: TextKey get() = TextKey("salary_employer_cost")
        val salary_employer_insurance: TextKey get() = TextKey("salary_employer_insurance")
        val salary_fields: TextKey get() = TextKey("salary_fields")
        val salary_gross: TextKey get() = TextKey("salary_gross")
        val salary_insurance_account: TextKey get() = TextKey("salary_insurance_account")
        val salary_list: TextKey get() = TextKey("salary_list")
        val salary_loan: TextKey get() = TextKey("salary_loan")
        val salary_locked: TextKey get() = TextKey("salary_locked")
        val salary_no_rows: TextKey get() = TextKey("salary_no_rows")
        val salary_no_rows_description: TextKey get() = TextKey("salary_no_rows_description")
        val salary_payable: TextKey get() = TextKey("salary_payable")
        val salary_positive_total_required: TextKey get() = TextKey("salary_positive_total_required")
        val salary_print: TextKey get() = TextKey("salary_print")
        val salary_print_description: TextKey get() = TextKey("salary_print_description")
        val salary_print_kind: TextKey get() = TextKey("salary_print_kind")
        val salary_recorded: TextKey get() = TextKey("salary_recorded")
        val salary_remaining_leave: TextKey get() = TextKey("salary_remaining_leave")
        val salary_remove_field: TextKey get() = TextKey("salary_remove_field")
        val salary_settings_invalid: TextKey get() = TextKey("salary_settings_invalid")
        val salary_settings_saved: TextKey get() = TextKey("salary_settings_saved")
        val salary_slip: TextKey get() = TextKey("salary_slip")
        val salary_tax_account: TextKey get() = TextKey("salary_tax_account")
        val salary_unemployment_insurance: TextKey get() = TextKey("salary_unemployment_insurance")
        val salary_updated: TextKey get() = TextKey("salary_updated")
        val salary_updated_successfully: TextKey get() = TextKey("salary_updated_successfully")
        val salary_validation: TextKey get() = TextKey("salary_validation")
        val salary_value_created: TextKey get() = TextKey("salary_value_created")
        val salary_value_deleted: TextKey get() = TextKey("salary_value_deleted")
        val salary_value_updated: TextKey get() = TextKey("salary_value_updated")
        val salary_work_duration: TextKey get() = TextKey("salary_work_duration")
        val salary_working_days: TextKey get() = TextKey("salary_working_days")
        val salary_working_hours: TextKey get() = TextKey("salary_working_hours")
        val sale: TextKey get() = TextKey("sale")
        val sales: TextKey get() = TextKey("sales")
        val sales_amount: TextKey get() = TextKey("sales_amount")
        val sales_by_invoice: TextKey get() = TextKey("sales_by_invoice")
        val sales_by_product: TextKey get() = TextKey("sales_by_product")
        val sales_by_seller: TextKey get() = TextKey("sales_by_seller")
        val sales_cash_discounts: TextKey get() = TextKey("sales_cash_discounts")
        val sales_chart: TextKey get() = TextKey("sales_chart")
        val sales_count: TextKey get() = TextKey("sales_count")
        val sales_description: TextKey get() = TextKey("sales_description")
        val sales_expense_profit_reports: TextKey get() = TextKey("sales_expense_profit_reports")
        val sales_income: TextKey get() = TextKey("sales_income")
        val sales_invoice: TextKey get() = TextKey("sales_invoice")
        val sales_invoice_receipt_voucher: TextKey get() = TextKey("sales_invoice_receipt_voucher")
        val sales_invoice_update_details: TextKey get() = TextKey("sales_invoice_update_details")
        val sales_invoice_value_was_created: TextKey get() = TextKey("sales_invoice_value_was_created")
        val sales_invoice_value_was_deleted: TextKey get() = TextKey("sales_invoice_value_was_deleted")
        val sales_invoices: TextKey get() = TextKey("sales_invoices")
        val sales_price: TextKey get() = TextKey("sales_price")
        val sales_price_change_details: TextKey get() = TextKey("sales_price_change_details")
        val sales_quantity: TextKey get() = TextKey("sales_quantity")
        val sales_return: TextKey get() = TextKey("sales_return")
        val sales_return_invoice: TextKey get() = TextKey("sales_return_invoice")
        val sales_return_invoice_payment_voucher: TextKey get() = TextKey("sales_return_invoice_payment_voucher")
        val sales_return_invoices: TextKey get() = TextKey("sales_return_invoices")
        val sales_return_update_details: TextKey get() = TextKey("sales_return_update_details")
        val sales_return_value_was_created: TextKey get() = TextKey("sales_return_value_was_created")
        val sales_return_value_was_deleted: TextKey get() = TextKey("sales_return_value_was_deleted")
        val sales_returns: TextKey get() = TextKey("sales_returns")
        val sales_tax: TextKey get() = TextKey("sales_tax")
        val sales_tax_applicable: TextKey get() = TextKey("sales_tax_applicable")
        val sales_terms: TextKey get() = TextKey("sales_terms")
        val sales_vat: TextKey get() = TextKey("sales_vat")
        val saturday: TextKey get() = TextKey("saturday")
        val save: TextKey get() = TextKey("save")
        val save_changes: TextKey get() = TextKey("save_changes")
        val save_contact_guide: TextKey get() = TextKey("save_contact_guide")
        val save_draft: TextKey get() = TextKey("save_draft")
        val save_opening_balance: TextKey get() = TextKey("save_opening_balance")
        val save_product_guide: TextKey get() = TextKey("save_product_guide")
        val save_service_guide: TextKey get() = TextKey("save_service_guide")
        val save_shareholders: TextKey get() = TextKey("save_shareholders")
        val save_shareholders_guide: TextKey get() = TextKey("save_shareholders_guide")
        val save_source_guide: TextKey get() = TextKey("save_source_guide")
        val save_value: TextKey get() = TextKey("save_value")
        val sayyad_id: TextKey get() = TextKey("sayyad_id")
        val scrap_bundle: TextKey get() = TextKey("scrap_bundle")
        val search: TextKey get() = TextKey("search")
        val search_group: TextKey get() = TextKey("search_group")
        val search_options: TextKey get() = TextKey("search_options")
        val search_widgets: TextKey get() = TextKey("search_widgets")
        val second: TextKey get() = TextKey("second")
        val second_position: TextKey get() = TextKey("second_position")
        val secondary: TextKey get() = TextKey("secondary")
        val secondary_unit: TextKey get() = TextKey("secondary_unit")
        val secondary_unit_factor_invalid: TextKey get() = TextKey("secondary_unit_factor_invalid")
        val section_access_denied: TextKey get() = TextKey("section_access_denied")
        val security_lock: TextKey get() = TextKey("security_lock")
        val select: TextKey get() = TextKey("select")
        val select_a_bank: TextKey get() = TextKey("select_a_bank")
        val select_a_cashbox: TextKey get() = TextKey("select_a_cashbox")
        val select_a_check: TextKey get() = TextKey("select_a_check")
        val select_a_contact: TextKey get() = TextKey("select_a_contact")
        val select_a_customer: TextKey get() = TextKey("select_a_customer")
        val select_a_product_or_service: TextKey get() = TextKey("select_a_product_or_service")
        val select_a_source: TextKey get() = TextKey("select_a_source")
        val select_a_supplier: TextKey get() = TextKey("select_a_supplier")
        val select_a_wallet: TextKey get() = TextKey("select_a_wallet")
        val select_account: TextKey get() = TextKey("select_account")
        val select_all: TextKey get() = TextKey("select_all")
        val select_an_account: TextKey get() = TextKey("select_an_account")
        val select_an_expense: TextKey get() = TextKey("select_an_expense")
        val select_an_item: TextKey get() = TextKey("select_an_item")
        val select_at_least_one_platform: TextKey get() = TextKey("select_at_least_one_platform")
        val select_bank: TextKey get() = TextKey("select_bank")
        val select_browser_printer: TextKey get() = TextKey("select_browser_printer")
        val select_business_type: TextKey get() = TextKey("select_business_type")
        val select_driver_print: TextKey get() = TextKey("select_driver_print")
        val select_duration: TextKey get() = TextKey("select_duration")
        val select_from_contacts: TextKey get() = TextKey("select_from_contacts")
        val select_income: TextKey get() = TextKey("select_income")
        val select_invoice_labels: TextKey get() = TextKey("select_invoice_labels")
        val select_item: TextKey get() = TextKey("select_item")
        val select_month: TextKey get() = TextKey("select_month")
        val select_one_or_more_accounts: TextKey get() = TextKey("select_one_or_more_accounts")
        val select_phomemo_model: TextKey get() = TextKey("select_phomemo_model")
        val select_photo: TextKey get() = TextKey("select_photo")
        val select_printer: TextKey get() = TextKey("select_printer")
        val select_printer_again: TextKey get() = TextKey("select_printer_again")
        val select_printer_connection: TextKey get() = TextKey("select_printer_connection")
        val select_shareholder: TextKey get() = TextKey("select_shareholder")

        val select_shareholder_guide: TextKey
            get() = TextKey("select_shareholder_guide")
        val select_signature_image: TextKey
            get() = TextKey("select_signature_image")
        val select_stamp_image: TextKey
            get() = TextKey("select_stamp_image")
        val select_the_destination_account: TextKey
            get() = TextKey("select_the_destination_account")
        val select_the_money_source_logo: TextKey
            get() = TextKey("select_the_money_source_logo")
        val select_the_reference_account: TextKey
            get() = TextKey("select_the_reference_account")
        val select_the_source_account: TextKey
            get() = TextKey("select_the_source_account")
        val select_the_subsidiary_account: TextKey
            get() = TextKey("select_the_subsidiary_account")
        val select_value: TextKey
            get() = TextKey("select_value")
        val selected: TextKey
            get() = TextKey("selected")
        val selected_contact_was_not_found_id_value: TextKey
            get() = TextKey("selected_contact_was_not_found_id_value")
        val selected_contacts_merged: TextKey
            get() = TextKey("selected_contacts_merged")
        val selected_invoice_type_is_not_valid: TextKey
            get() = TextKey("selected_invoice_type_is_not_valid")
        val selected_items_deleted: TextKey
            get() = TextKey("selected_items_deleted")
        val selected_options: TextKey
            get() = TextKey("selected_options")
        val selected_project_was_not_found_id_value: TextKey
            get() = TextKey("selected_project_was_not_found_id_value")
        val selected_shipping_contact_was_not_found_id_value: TextKey
            get() = TextKey("selected_shipping_contact_was_not_found_id_value")
        val self_invitation_forbidden: TextKey
            get() = TextKey("self_invitation_forbidden")
        val seller: TextKey
            get() = TextKey("seller")
        val send: TextKey
            get() = TextKey("send")
        val send_check_to_bank: TextKey
            get() = TextKey("send_check_to_bank")
        val send_check_to_bank_for_collection: TextKey
            get() = TextKey("send_check_to_bank_for_collection")
        val sender: TextKey
            get() = TextKey("sender")
        val separate_multiple_barcodes_with_a_semicolon: TextKey
            get() = TextKey("separate_multiple_barcodes_with_a_semicolon")
        val separate_temporary_and_permanent_invoice_numbers: TextKey
            get() = TextKey("separate_temporary_and_permanent_invoice_numbers")
        val september: TextKey
            get() = TextKey("september")
        val serial_disconnected: TextKey
            get() = TextKey("serial_disconnected")
        val serial_eight_bits_required: TextKey
            get() = TextKey("serial_eight_bits_required")
        val serial_flow_unsupported: TextKey
            get() = TextKey("serial_flow_unsupported")
        val serial_format_unsupported: TextKey
            get() = TextKey("serial_format_unsupported")
        val serial_number_report: TextKey
            get() = TextKey("serial_number_report")
        val serial_open_failed: TextKey
            get() = TextKey("serial_open_failed")
        val serial_printer: TextKey
            get() = TextKey("serial_printer")
        val serial_timeout_unsupported: TextKey
            get() = TextKey("serial_timeout_unsupported")
        val service: TextKey
            get() = TextKey("service")
        val service_accounting_code_guide: TextKey
            get() = TextKey("service_accounting_code_guide")
        val service_barcode_guide: TextKey
            get() = TextKey("service_barcode_guide")
        val service_code: TextKey
            get() = TextKey("service_code")
        val service_code_guide: TextKey
            get() = TextKey("service_code_guide")
        val service_description_guide: TextKey
            get() = TextKey("service_description_guide")
        val service_group_guide: TextKey
            get() = TextKey("service_group_guide")
        val service_images: TextKey
            get() = TextKey("service_images")
        val service_images_guide: TextKey
            get() = TextKey("service_images_guide")
        val service_name_guide: TextKey
            get() = TextKey("service_name_guide")
        val service_purchase_return: TextKey
            get() = TextKey("service_purchase_return")
        val service_purchase_returns: TextKey
            get() = TextKey("service_purchase_returns")
        val service_purchases: TextKey
            get() = TextKey("service_purchases")
        val service_rates_guide: TextKey
            get() = TextKey("service_rates_guide")
        val service_revenue: TextKey
            get() = TextKey("service_revenue")
        val service_sales_return: TextKey
            get() = TextKey("service_sales_return")
        val service_sales_returns: TextKey
            get() = TextKey("service_sales_returns")
        val service_tax_guide: TextKey
            get() = TextKey("service_tax_guide")
        val service_title: TextKey
            get() = TextKey("service_title")
        val services_not_allowed_in_waste_invoice: TextKey
            get() = TextKey("services_not_allowed_in_waste_invoice")
        val session: TextKey
            get() = TextKey("session")
        val session_deleted: TextKey
            get() = TextKey("session_deleted")
        val session_signed_out: TextKey
            get() = TextKey("session_signed_out")
        /**
         * set is a soft keyword, meaningful only in accessor declarations, so here it is an
         * ordinary identifier. TextKey.set wraps "set", whose hash is 113762.
         */
        val set: TextKey
            get() = TextKey("set")
        val set_as_main_photo: TextKey
            get() = TextKey("set_as_main_photo")
        val set_unit: TextKey
            get() = TextKey("set_unit")
        val set_up_business: TextKey
            get() = TextKey("set_up_business")
        val set_up_new_business: TextKey
            get() = TextKey("set_up_new_business")
        val settings: TextKey
            get() = TextKey("settings")
        val settled: TextKey
            get() = TextKey("settled")
        val settlement_and_print: TextKey
            get() = TextKey("settlement_and_print")
        val setup: TextKey
            get() = TextKey("setup")
        val setup_complete_title: TextKey
            get() = TextKey("setup_complete_title")
        val setup_guide: TextKey
            get() = TextKey("setup_guide")
        val setup_shareholders: TextKey
            get() = TextKey("setup_shareholders")
        val seven: TextKey
            get() = TextKey("seven")
        val seven_hundred: TextKey
            get() = TextKey("seven_hundred")
        val seventeen: TextKey
            get() = TextKey("seventeen")
        val seventy: TextKey
            get() = TextKey("seventy")
        val severance_pay_expense: TextKey
            get() = TextKey("severance_pay_expense")
        val shahrivar: TextKey
            get() = TextKey("shahrivar")
        val share: TextKey
            get() = TextKey("share")
        val share_content: TextKey
            get() = TextKey("share_content")
        val shareholder: TextKey
            get() = TextKey("shareholder")
        val shareholder_already_added: TextKey
            get() = TextKey("shareholder_already_added")
        val shareholder_list_saved: TextKey
            get() = TextKey("shareholder_list_saved")
        val shareholder_percent_total_must_be_one_hundred: TextKey
            get() = TextKey("shareholder_percent_total_must_be_one_hundred")
        val shareholder_profit_and_loss_share: TextKey
            get() = TextKey("shareholder_profit_and_loss_share")
        val shareholder_required_for_opening_balance_edit: TextKey
            get() = TextKey("shareholder_required_for_opening_balance_edit")
        val shareholder_total_valid: TextKey
            get() = TextKey("shareholder_total_valid")
        val shareholders: TextKey
            get() = TextKey("shareholders")
        val shareholders_equity: TextKey
            get() = TextKey("shareholders_equity")
        val shareholders_guide: TextKey
            get() = TextKey("shareholders_guide")
        val shareholders_value_were_saved: TextKey
            get() = TextKey("shareholders_value_were_saved")
        val sharing_failed_please_try_again: TextKey
            get() = TextKey("sharing_failed_please_try_again")
        val sheet: TextKey
            get() = TextKey("sheet")
        val sheet_unit: TextKey
            get() = TextKey("sheet_unit")
        val shift_differential_expense: TextKey
            get() = TextKey("shift_differential_expense")
        val shipping: TextKey
            get() = TextKey("shipping")
        val shipping_amount_cannot_be_negative: TextKey
            get() = TextKey("shipping_amount_cannot_be_negative")
        val shipping_contact_only_for_sales_invoices: TextKey
            get() = TextKey("shipping_contact_only_for_sales_invoices")
        val shop: TextKey
            get() = TextKey("shop")
        val short_term_investments: TextKey
            get() = TextKey("short_term_investments")
        val show_and_change_user_permissions: TextKey
            get() = TextKey("show_and_change_user_permissions")
        val show_check_reference: TextKey
            get() = TextKey("show_check_reference")
        val show_discount_percent: TextKey
            get() = TextKey("show_discount_percent")
        val show_hidden_items: TextKey
            get() = TextKey("show_hidden_items")
        val show_item: TextKey
            get() = TextKey("show_item")
        val show_more_details: TextKey
            get() = TextKey("show_more_details")
        val show_price_list: TextKey
            get() = TextKey("show_price_list")
        val show_product_accounting_code: TextKey
            get() = TextKey("show_product_accounting_code")
        val show_product_code: TextKey
            get() = TextKey("show_product_code")
        val show_signature_area: TextKey
            get() = TextKey("show_signature_area")
        val show_value: TextKey
            get() = TextKey("show_value")
        val sign_in: TextKey
            get() = TextKey("sign_in")
        val sign_out: TextKey
            get() = TextKey("sign_out")
        val sign_out_device: TextKey
            get() = TextKey("sign_out_device")
        val sign_out_device_confirmation: TextKey
            get() = TextKey("sign_out_device_confirmation")
        val sign_up_completed: TextKey
            get() = TextKey("sign_up_completed")
        val sign_up_has_already_been_completed: TextKey
            get() = TextKey("sign_up_has_already_been_completed")
        val signature: TextKey
            get() = TextKey("signature")
        val signatures: TextKey
            get() = TextKey("signatures")
        val signed_out: TextKey
            get() = TextKey("signed_out")
        val simple_cloud_accounting: TextKey
            get() = TextKey("simple_cloud_accounting")
        val simple_financial_workflows: TextKey
            get() = TextKey("simple_financial_workflows")
        val single_piece: TextKey
            get() = TextKey("single_piece")
        val six: TextKey
            get() = TextKey("six")
        val six_hundred: TextKey
            get() = TextKey("six_hundred")
        val six_month_subscription: TextKey
            get() = TextKey("six_month_subscription")
        val sixteen: TextKey
            get() = TextKey("sixteen")
        val sixty: TextKey
            get() = TextKey("sixty")
        val size: TextKey
            get() = TextKey("size")
        val sizes: TextKey
            get() = TextKey("sizes")
        val slow_connection: TextKey
            get() = TextKey("slow_connection")
        val small: TextKey
            get() = TextKey("small")
        val small_barrel: TextKey
            get() = TextKey("small_barrel")
        val smart_customer_management: TextKey
            get() = TextKey("smart_customer_management")
        val sms_panel: TextKey
            get() = TextKey("sms_panel")
        val sms_rate_limited: TextKey
            get() = TextKey("sms_rate_limited")
        val software_assets: TextKey
            get() = TextKey("software_assets")
        val software_flow_required: TextKey
            get() = TextKey("software_flow_required")
        val sort: TextKey
            get() = TextKey("sort")
        val source: TextKey
            get() = TextKey("source")
        val source_account_turnover: TextKey
            get() = TextKey("source_account_turnover")
        val source_accounting_code_guide: TextKey
            get() = TextKey("source_accounting_code_guide")
        val source_balance_saved: TextKey
            get() = TextKey("source_balance_saved")
        val source_count: TextKey
            get() = TextKey("source_count")
        val source_details: TextKey
            get() = TextKey("source_details")
        val source_has_transactions: TextKey
            get() = TextKey("source_has_transactions")
        val source_name_guide: TextKey
            get() = TextKey("source_name_guide")
        val source_total_mismatch: TextKey
            get() = TextKey("source_total_mismatch")
        val spool: TextKey
            get() = TextKey("spool")
        val spring: TextKey
            get() = TextKey("spring")
        val square_centimeter: TextKey
            get() = TextKey("square_centimeter")
        val square_foot: TextKey
            get() = TextKey("square_foot")
        val square_meter: TextKey
            get() = TextKey("square_meter")
        val stamp: TextKey
            get() = TextKey("stamp")
        val standard: TextKey
            get() = TextKey("standard")
        val start: TextKey
            get() = TextKey("start")
        val start_date: TextKey
            get() = TextKey("start_date")
        /**
         * start_date_must_be_before_end_date and start_date_must_be_before_the_end_date differ by
         * the word "the". They are separate keys that never compare equal.
         */
        val start_date_must_be_before_end_date: TextKey
            get() = TextKey("start_date_must_be_before_end_date")
        val start_date_must_be_before_the_end_date: TextKey
            get() = TextKey("start_date_must_be_before_the_end_date")
        val start_operation: TextKey
            get() = TextKey("start_operation")
        val start_parenthesized: TextKey
            get() = TextKey("start_parenthesized")
        val start_time_must_be_before_end_time: TextKey
            get() = TextKey("start_time_must_be_before_end_time")
        val starting: TextKey
            get() = TextKey("starting")
        val starts_with: TextKey
            get() = TextKey("starts_with")
        val statement_of_capital: TextKey
            get() = TextKey("statement_of_capital")
        val status: TextKey
            get() = TextKey("status")

        val status_changed: TextKey get() = TextKey("status_changed")
        val step_progress: TextKey get() = TextKey("step_progress")
        val stock: TextKey get() = TextKey("stock")
        val stock_control: TextKey get() = TextKey("stock_control")
        val stock_investments: TextKey get() = TextKey("stock_investments")
        val stock_type: TextKey get() = TextKey("stock_type")
        val stock_value: TextKey get() = TextKey("stock_value")
        val stocktaking: TextKey get() = TextKey("stocktaking")
        val storage_blocked: TextKey get() = TextKey("storage_blocked")
        val store: TextKey get() = TextKey("store")
        /**
         * string wraps the lowercase text "string" and has no connection to the Kotlin String
         * type. Identifiers are case-sensitive, so the two names do not clash.
         */
        val string: TextKey get() = TextKey("string")
        val strong: TextKey get() = TextKey("strong")
        val sub_unit_quantity: TextKey get() = TextKey("sub_unit_quantity")
        val submit: TextKey get() = TextKey("submit")
        val submit_and_display: TextKey get() = TextKey("submit_and_display")
        val submit_and_settle: TextKey get() = TextKey("submit_and_settle")
        val submitted_data_is_larger_than_the_allowed_limit: TextKey get() = TextKey("submitted_data_is_larger_than_the_allowed_limit")
        val submitted_data_is_not_valid: TextKey get() = TextKey("submitted_data_is_not_valid")
        val subscription: TextKey get() = TextKey("subscription")
        val subscription_already_active: TextKey get() = TextKey("subscription_already_active")
        val subscription_calculation_failed: TextKey get() = TextKey("subscription_calculation_failed")
        val subscription_details: TextKey get() = TextKey("subscription_details")
        val subscription_information_was_not_found: TextKey get() = TextKey("subscription_information_was_not_found")
        val subscription_payment_result: TextKey get() = TextKey("subscription_payment_result")
        val subscription_payment_result_aino_accounting: TextKey get() = TextKey("subscription_payment_result_aino_accounting")
        val subscription_transfer_description: TextKey get() = TextKey("subscription_transfer_description")
        val subscription_transfer_destination: TextKey get() = TextKey("subscription_transfer_destination")
        val subscription_transfer_destination_active: TextKey get() = TextKey("subscription_transfer_destination_active")
        val subscription_transfer_destination_required: TextKey get() = TextKey("subscription_transfer_destination_required")
        val subscription_transfer_insufficient_time: TextKey get() = TextKey("subscription_transfer_insufficient_time")
        val subscription_transfer_limited: TextKey get() = TextKey("subscription_transfer_limited")
        val subscription_transfer_no_destinations: TextKey get() = TextKey("subscription_transfer_no_destinations")
        val subscription_transfer_success: TextKey get() = TextKey("subscription_transfer_success")
        val subscription_transfer_warning: TextKey get() = TextKey("subscription_transfer_warning")
        val subscription_upgrade_unavailable: TextKey get() = TextKey("subscription_upgrade_unavailable")
        val subscription_value_was_activated_or_updated: TextKey get() = TextKey("subscription_value_was_activated_or_updated")
        val subsidiary: TextKey get() = TextKey("subsidiary")
        val subsidiary_account_review: TextKey get() = TextKey("subsidiary_account_review")
        val subtitle: TextKey get() = TextKey("subtitle")
        val sum: TextKey get() = TextKey("sum")
        val summer: TextKey get() = TextKey("summer")
        val sunday: TextKey get() = TextKey("sunday")
        val supplier: TextKey get() = TextKey("supplier")
        val suppliers: TextKey get() = TextKey("suppliers")
        val supplies: TextKey get() = TextKey("supplies")
        val system_account_missing: TextKey get() = TextKey("system_account_missing")
        val system_accounts_cannot_be_deleted: TextKey get() = TextKey("system_accounts_cannot_be_deleted")
        val system_default: TextKey get() = TextKey("system_default")
        val tablet: TextKey get() = TextKey("tablet")
        val tall: TextKey get() = TextKey("tall")
        val tank: TextKey get() = TextKey("tank")
        val tanker: TextKey get() = TextKey("tanker")
        val tap_again_to_exit: TextKey get() = TextKey("tap_again_to_exit")
        val tap_plus_add_item_to_add_an_item: TextKey get() = TextKey("tap_plus_add_item_to_add_an_item")
        val tap_plus_to_add_a_contact: TextKey get() = TextKey("tap_plus_to_add_a_contact")
        val tap_plus_to_add_a_money_source: TextKey get() = TextKey("tap_plus_to_add_a_money_source")
        val tap_plus_to_add_a_product_or_service: TextKey get() = TextKey("tap_plus_to_add_a_product_or_service")
        val tap_plus_to_add_a_transaction: TextKey get() = TextKey("tap_plus_to_add_a_transaction")
        val tap_plus_to_add_an_account: TextKey get() = TextKey("tap_plus_to_add_an_account")
        val tax: TextKey get() = TextKey("tax")
        val tax_amount: TextKey get() = TextKey("tax_amount")
        val tax_authority_privacy: TextKey get() = TextKey("tax_authority_privacy")
        val tax_code: TextKey get() = TextKey("tax_code")
        val tax_in_row_value_cannot_be_negative: TextKey get() = TextKey("tax_in_row_value_cannot_be_negative")
        val tax_percent: TextKey get() = TextKey("tax_percent")
        val tax_report: TextKey get() = TextKey("tax_report")
        val tax_type: TextKey get() = TextKey("tax_type")
        val tax_unit: TextKey get() = TextKey("tax_unit")
        val taxpayer_system: TextKey get() = TextKey("taxpayer_system")
        val team_access_management: TextKey get() = TextKey("team_access_management")
        val team_collaboration: TextKey get() = TextKey("team_collaboration")
        val telegram_support: TextKey get() = TextKey("telegram_support")
        val temporary_invoice: TextKey get() = TextKey("temporary_invoice")
        val ten: TextKey get() = TextKey("ten")
        val terms_agreement: TextKey get() = TextKey("terms_agreement")
        val terms_and_conditions: TextKey get() = TextKey("terms_and_conditions")
        val thermal_address: TextKey get() = TextKey("thermal_address")
        val thermal_advanced: TextKey get() = TextKey("thermal_advanced")
        val thermal_baud: TextKey get() = TextKey("thermal_baud")
        val thermal_bixolon_zpl: TextKey get() = TextKey("thermal_bixolon_zpl")
        val thermal_ble: TextKey get() = TextKey("thermal_ble")
        val thermal_bluetooth: TextKey get() = TextKey("thermal_bluetooth")
        val thermal_brand: TextKey get() = TextKey("thermal_brand")
        val thermal_busy: TextKey get() = TextKey("thermal_busy")
        val thermal_characteristic: TextKey get() = TextKey("thermal_characteristic")
        val thermal_chunk: TextKey get() = TextKey("thermal_chunk")
        val thermal_compatibility: TextKey get() = TextKey("thermal_compatibility")
        val thermal_connection: TextKey get() = TextKey("thermal_connection")
        val thermal_copies: TextKey get() = TextKey("thermal_copies")
        val thermal_cut: TextKey get() = TextKey("thermal_cut")
        val thermal_databits: TextKey get() = TextKey("thermal_databits")
        val thermal_delay: TextKey get() = TextKey("thermal_delay")
        val thermal_dots: TextKey get() = TextKey("thermal_dots")
        val thermal_dpi: TextKey get() = TextKey("thermal_dpi")
        val thermal_driver: TextKey get() = TextKey("thermal_driver")
        val thermal_driver_available: TextKey get() = TextKey("thermal_driver_available")
        val thermal_driver_hint: TextKey get() = TextKey("thermal_driver_hint")
        val thermal_driver_label_size: TextKey get() = TextKey("thermal_driver_label_size")
        val thermal_driver_quality: TextKey get() = TextKey("thermal_driver_quality")
        val thermal_driver_receipt_size: TextKey get() = TextKey("thermal_driver_receipt_size")
        val thermal_failed: TextKey get() = TextKey("thermal_failed")
        val thermal_feed: TextKey get() = TextKey("thermal_feed")
        val thermal_flow: TextKey get() = TextKey("thermal_flow")
        val thermal_gap: TextKey get() = TextKey("thermal_gap")
        val thermal_label_hint: TextKey get() = TextKey("thermal_label_hint")
        val thermal_language: TextKey get() = TextKey("thermal_language")
        val thermal_media: TextKey get() = TextKey("thermal_media")
        val thermal_media_black_mark: TextKey get() = TextKey("thermal_media_black_mark")
        val thermal_media_continuous: TextKey get() = TextKey("thermal_media_continuous")
        val thermal_media_gap: TextKey get() = TextKey("thermal_media_gap")
        val thermal_model: TextKey get() = TextKey("thermal_model")
        val thermal_model_auto: TextKey get() = TextKey("thermal_model_auto")
        val thermal_model_generic: TextKey get() = TextKey("thermal_model_generic")
        val thermal_model_protocol: TextKey get() = TextKey("thermal_model_protocol")
        val thermal_munbyn_hint: TextKey get() = TextKey("thermal_munbyn_hint")
        val thermal_network_hint: TextKey get() = TextKey("thermal_network_hint")
        val thermal_no_devices: TextKey get() = TextKey("thermal_no_devices")
        val thermal_notify_characteristic: TextKey get() = TextKey("thermal_notify_characteristic")
        val thermal_number_required: TextKey get() = TextKey("thermal_number_required")
        val thermal_pair_hint: TextKey get() = TextKey("thermal_pair_hint")
        val thermal_paper: TextKey get() = TextKey("thermal_paper")
        val thermal_paper_settings: TextKey get() = TextKey("thermal_paper_settings")
        val thermal_parity: TextKey get() = TextKey("thermal_parity")
        val thermal_phomemo_density: TextKey get() = TextKey("thermal_phomemo_density")
        val thermal_phomemo_driver: TextKey get() = TextKey("thermal_phomemo_driver")
        val thermal_phomemo_feed: TextKey get() = TextKey("thermal_phomemo_feed")
        val thermal_phomemo_hint: TextKey get() = TextKey("thermal_phomemo_hint")
        val thermal_phomemo_other: TextKey get() = TextKey("thermal_phomemo_other")
        val thermal_phomemo_resolution: TextKey get() = TextKey("thermal_phomemo_resolution")
        val thermal_phomemo_tape_hint: TextKey get() = TextKey("thermal_phomemo_tape_hint")
        val thermal_platform_hint: TextKey get() = TextKey("thermal_platform_hint")
        val thermal_port: TextKey get() = TextKey("thermal_port")
        val thermal_preparing: TextKey get() = TextKey("thermal_preparing")
        val thermal_printer: TextKey get() = TextKey("thermal_printer")
        val thermal_quality_settings: TextKey get() = TextKey("thermal_quality_settings")
        val thermal_searching: TextKey get() = TextKey("thermal_searching")
        val thermal_select: TextKey get() = TextKey("thermal_select")
        val thermal_select_before_test: TextKey get() = TextKey("thermal_select_before_test")
        val thermal_selected_printer: TextKey get() = TextKey("thermal_selected_printer")
        val thermal_sending: TextKey get() = TextKey("thermal_sending")
        val thermal_sent: TextKey get() = TextKey("thermal_sent")
        val thermal_serial: TextKey get() = TextKey("thermal_serial")
        val thermal_service: TextKey get() = TextKey("thermal_service")
        val thermal_spooler: TextKey get() = TextKey("thermal_spooler")
        val thermal_stopbits: TextKey get() = TextKey("thermal_stopbits")
        val thermal_system: TextKey get() = TextKey("thermal_system")
        val thermal_system_hint: TextKey get() = TextKey("thermal_system_hint")
        val thermal_tcp: TextKey get() = TextKey("thermal_tcp")
        val thermal_test: TextKey get() = TextKey("thermal_test")
        val thermal_test_hint: TextKey get() = TextKey("thermal_test_hint")
        val thermal_threshold: TextKey get() = TextKey("thermal_threshold")
        val thermal_transfer_settings: TextKey get() = TextKey("thermal_transfer_settings")
        val thermal_usb: TextKey get() = TextKey("thermal_usb")
        val thermal_vendor_driver: TextKey get() = TextKey("thermal_vendor_driver")
        val thermal_vendor_hint: TextKey get() = TextKey("thermal_vendor_hint")
        val thermal_vendor_other: TextKey get() = TextKey("thermal_vendor_other")
        val thermal_virtual: TextKey get() = TextKey("thermal_virtual")
        val thermal_virtual_accepted: TextKey get() = TextKey("thermal_virtual_accepted")
        val thermal_virtual_bytes: TextKey get() = TextKey("thermal_virtual_bytes")

        val thermal_virtual_cancelled: TextKey get() = TextKey("thermal_virtual_cancelled")
        val thermal_virtual_clear: TextKey get() = TextKey("thermal_virtual_clear")
        val thermal_virtual_disconnect: TextKey get() = TextKey("thermal_virtual_disconnect")
        val thermal_virtual_generic: TextKey get() = TextKey("thermal_virtual_generic")
        val thermal_virtual_hint: TextKey get() = TextKey("thermal_virtual_hint")
        val thermal_virtual_incomplete: TextKey get() = TextKey("thermal_virtual_incomplete")
        val thermal_virtual_instructions: TextKey get() = TextKey("thermal_virtual_instructions")
        val thermal_virtual_normal: TextKey get() = TextKey("thermal_virtual_normal")
        val thermal_virtual_page: TextKey get() = TextKey("thermal_virtual_page")
        val thermal_virtual_pages: TextKey get() = TextKey("thermal_virtual_pages")
        val thermal_virtual_preview: TextKey get() = TextKey("thermal_virtual_preview")
        val thermal_virtual_preview_hint: TextKey get() = TextKey("thermal_virtual_preview_hint")
        val thermal_virtual_reject: TextKey get() = TextKey("thermal_virtual_reject")
        val thermal_virtual_result: TextKey get() = TextKey("thermal_virtual_result")
        val thermal_virtual_scenario: TextKey get() = TextKey("thermal_virtual_scenario")
        val thermal_virtual_segment: TextKey get() = TextKey("thermal_virtual_segment")
        val thermal_virtual_sent: TextKey get() = TextKey("thermal_virtual_sent")
        val thermal_virtual_short: TextKey get() = TextKey("thermal_virtual_short")
        val thermal_virtual_size: TextKey get() = TextKey("thermal_virtual_size")
        val thermal_virtual_start: TextKey get() = TextKey("thermal_virtual_start")
        val thermal_woosim_blackmark: TextKey get() = TextKey("thermal_woosim_blackmark")
        val thermal_woosim_media: TextKey get() = TextKey("thermal_woosim_media")
        val third_position: TextKey get() = TextKey("third_position")
        val thirteen: TextKey get() = TextKey("thirteen")
        val thirty: TextKey get() = TextKey("thirty")
        val this_month: TextKey get() = TextKey("this_month")
        val this_quarter: TextKey get() = TextKey("this_quarter")
        val this_week: TextKey get() = TextKey("this_week")
        val this_year: TextKey get() = TextKey("this_year")
        val thousand: TextKey get() = TextKey("thousand")
        val thousands: TextKey get() = TextKey("thousands")
        val thread: TextKey get() = TextKey("thread")
        val three: TextKey get() = TextKey("three")
        val three_hundred: TextKey get() = TextKey("three_hundred")
        val thursday: TextKey get() = TextKey("thursday")
        val time: TextKey get() = TextKey("time")
        val time_period: TextKey get() = TextKey("time_period")
        /**
         * The hashes of "tin" and "tir" are 114841 and 114845, because the last characters 'n'
         * (110) and 'r' (114) differ by 4. Equality still compares the whole strings.
         */
        val tin: TextKey get() = TextKey("tin")
        val tir: TextKey get() = TextKey("tir")
        val title: TextKey get() = TextKey("title")
        val title_required: TextKey get() = TextKey("title_required")
        /**
         * to is a standard-library infix function name rather than a keyword, so TextKey.to reads
         * this key without backticks.
         */
        val to: TextKey get() = TextKey("to")
        val to_date: TextKey get() = TextKey("to_date")
        val to_time: TextKey get() = TextKey("to_time")
        val today: TextKey get() = TextKey("today")
        val toghra: TextKey get() = TextKey("toghra")
        val tomorrow: TextKey get() = TextKey("tomorrow")
        val ton: TextKey get() = TextKey("ton")
        val ton_kilometer: TextKey get() = TextKey("ton_kilometer")
        val top_purchases: TextKey get() = TextKey("top_purchases")
        val top_sales: TextKey get() = TextKey("top_sales")
        val total: TextKey get() = TextKey("total")
        val total_amount: TextKey get() = TextKey("total_amount")
        val total_amount_in_row_value_cannot_be_negative: TextKey get() = TextKey("total_amount_in_row_value_cannot_be_negative")
        val total_assets: TextKey get() = TextKey("total_assets")
        val total_credit: TextKey get() = TextKey("total_credit")
        val total_debit: TextKey get() = TextKey("total_debit")
        val total_debits_and_credits_must_be_equal: TextKey get() = TextKey("total_debits_and_credits_must_be_equal")
        val total_equity: TextKey get() = TextKey("total_equity")
        val total_expenses: TextKey get() = TextKey("total_expenses")
        val total_income: TextKey get() = TextKey("total_income")
        val total_liabilities: TextKey get() = TextKey("total_liabilities")
        val total_liabilities_plus_equity: TextKey get() = TextKey("total_liabilities_plus_equity")
        val total_paid: TextKey get() = TextKey("total_paid")
        val total_payments: TextKey get() = TextKey("total_payments")
        val total_purchases: TextKey get() = TextKey("total_purchases")
        val total_receipts: TextKey get() = TextKey("total_receipts")
        val total_received: TextKey get() = TextKey("total_received")
        val total_sales: TextKey get() = TextKey("total_sales")
        val total_shareholder_percentage_must_equal_100: TextKey get() = TextKey("total_shareholder_percentage_must_equal_100")
        val tracking_number: TextKey get() = TextKey("tracking_number")
        val transaction_exceeds_invoice_balance: TextKey get() = TextKey("transaction_exceeds_invoice_balance")
        val transactions: TextKey get() = TextKey("transactions")
        val transactions_for_contact_value_were_merged: TextKey get() = TextKey("transactions_for_contact_value_were_merged")
        val transactions_with_details: TextKey get() = TextKey("transactions_with_details")
        val transfer: TextKey get() = TextKey("transfer")
        val transfer_bytes_mismatch: TextKey get() = TextKey("transfer_bytes_mismatch")
        val transfer_date_required: TextKey get() = TextKey("transfer_date_required")
        val transfer_funds_from_value_to_value: TextKey get() = TextKey("transfer_funds_from_value_to_value")
        val transfer_list: TextKey get() = TextKey("transfer_list")
        val transfer_load_failed: TextKey get() = TextKey("transfer_load_failed")
        val transfer_recorded: TextKey get() = TextKey("transfer_recorded")
        val transfer_subscription: TextKey get() = TextKey("transfer_subscription")
        val transfer_to_initial_capital: TextKey get() = TextKey("transfer_to_initial_capital")
        val transfer_update_details: TextKey get() = TextKey("transfer_update_details")
        val transfer_updated: TextKey get() = TextKey("transfer_updated")
        val transfer_value_was_created: TextKey get() = TextKey("transfer_value_was_created")
        val transfer_value_was_deleted: TextKey get() = TextKey("transfer_value_was_deleted")
        val transferred_cheque_has_later_activity: TextKey get() = TextKey("transferred_cheque_has_later_activity")
        val transferred_cheque_in_collection: TextKey get() = TextKey("transferred_cheque_in_collection")
        val transfers: TextKey get() = TextKey("transfers")
        val transportation_amount: TextKey get() = TextKey("transportation_amount")
        val travel_expense: TextKey get() = TextKey("travel_expense")
        val tray: TextKey get() = TextKey("tray")
        val trial_balance: TextKey get() = TextKey("trial_balance")
        val trial_subscription_days_remaining: TextKey get() = TextKey("trial_subscription_days_remaining")
        val trillion: TextKey get() = TextKey("trillion")
        val trillions: TextKey get() = TextKey("trillions")
        /**
         * try alone is a hard keyword, but try_lira and try_name are ordinary identifiers because
         * of their suffixes. Their values are exactly "try_lira" and "try_name".
         */
        val try_lira: TextKey get() = TextKey("try_lira")
        val try_name: TextKey get() = TextKey("try_name")
        val tube: TextKey get() = TextKey("tube")
        val tuesday: TextKey get() = TextKey("tuesday")
        val turnover: TextKey get() = TextKey("turnover")
        val twelve: TextKey get() = TextKey("twelve")
        val twelve_month_subscription: TextKey get() = TextKey("twelve_month_subscription")
        val twenty: TextKey get() = TextKey("twenty")
        val two: TextKey get() = TextKey("two")
        /**
         * two_billion, two_million and the other two_ entries are each a separate string. None is
         * built from two plus a number word.
         */
        val two_billion: TextKey get() = TextKey("two_billion")
        val two_hundred: TextKey get() = TextKey("two_hundred")
        val two_million: TextKey get() = TextKey("two_million")
        val two_quadrillion: TextKey get() = TextKey("two_quadrillion")
        val two_quintillion: TextKey get() = TextKey("two_quintillion")
        val two_thousand: TextKey get() = TextKey("two_thousand")
        val two_trillion: TextKey get() = TextKey("two_trillion")
        val two_values: TextKey get() = TextKey("two_values")
        val type: TextKey get() = TextKey("type")
        val unearned_revenue: TextKey get() = TextKey("unearned_revenue")
        val union: TextKey get() = TextKey("union")
        val unit: TextKey get() = TextKey("unit")
        val unit_amount: TextKey get() = TextKey("unit_amount")
        val unit_amount_is_not_valid: TextKey get() = TextKey("unit_amount_is_not_valid")
        val unit_price: TextKey get() = TextKey("unit_price")
        val unit_price_in_row_value_cannot_be_negative: TextKey get() = TextKey("unit_price_in_row_value_cannot_be_negative")
        val unknown_printer_model: TextKey get() = TextKey("unknown_printer_model")
        val unknown_source: TextKey get() = TextKey("unknown_source")
        val unlimited_features: TextKey get() = TextKey("unlimited_features")
        val unlimited_journal_entries: TextKey get() = TextKey("unlimited_journal_entries")
        val unlimited_users: TextKey get() = TextKey("unlimited_users")
        val unlock_journal_entry: TextKey get() = TextKey("unlock_journal_entry")
        val unlock_with_biometrics: TextKey get() = TextKey("unlock_with_biometrics")
        val unpackaged: TextKey get() = TextKey("unpackaged")
        val unpaid: TextKey get() = TextKey("unpaid")
        val unpin: TextKey get() = TextKey("unpin")
        val unpin_contact: TextKey get() = TextKey("unpin_contact")
        val unpin_product: TextKey get() = TextKey("unpin_product")
        val unrealized_installment_sales_profit: TextKey get() = TextKey("unrealized_installment_sales_profit")
        val unsafe_update_path: TextKey get() = TextKey("unsafe_update_path")
        val unsaved_changes_will_be_lost: TextKey get() = TextKey("unsaved_changes_will_be_lost")
        val unsettled: TextKey get() = TextKey("unsettled")
        val unsupported_browser: TextKey get() = TextKey("unsupported_browser")
        val unsupported_model_paper: TextKey get() = TextKey("unsupported_model_paper")
        val unsupported_print_mode: TextKey get() = TextKey("unsupported_print_mode")
        val unsupported_printer_connection: TextKey get() = TextKey("unsupported_printer_connection")
        val up_to_level: TextKey get() = TextKey("up_to_level")
        val upcoming: TextKey get() = TextKey("upcoming")
        val upcoming_step: TextKey get() = TextKey("upcoming_step")
        val update: TextKey get() = TextKey("update")
        val update_command_failed: TextKey get() = TextKey("update_command_failed")
        val update_downloading: TextKey get() = TextKey("update_downloading")
        val update_failed_try_again: TextKey get() = TextKey("update_failed_try_again")
        val update_financial_year_value: TextKey get() = TextKey("update_financial_year_value")
        val update_hash_mismatch: TextKey get() = TextKey("update_hash_mismatch")
        val update_helper_failed: TextKey get() = TextKey("update_helper_failed")
        val update_http_failed: TextKey get() = TextKey("update_http_failed")
        val update_information: TextKey get() = TextKey("update_information")
        val update_installing: TextKey get() = TextKey("update_installing")
        val update_invoice_documents: TextKey get() = TextKey("update_invoice_documents")
        val update_link_unavailable: TextKey get() = TextKey("update_link_unavailable")
        val update_manual_download: TextKey get() = TextKey("update_manual_download")
        val update_not_enough_space: TextKey get() = TextKey("update_not_enough_space")
        val update_pause_download: TextKey get() = TextKey("update_pause_download")
        val update_paused: TextKey get() = TextKey("update_paused")
        val update_platform_mismatch: TextKey get() = TextKey("update_platform_mismatch")

        val update_preparing: TextKey get() = TextKey("update_preparing")
        val update_price_list: TextKey get() = TextKey("update_price_list")
        val update_prices: TextKey get() = TextKey("update_prices")
        val update_receipt_and_payment_documents: TextKey get() = TextKey("update_receipt_and_payment_documents")
        val update_reload: TextKey get() = TextKey("update_reload")
        val update_restarting: TextKey get() = TextKey("update_restarting")
        val update_resume_download: TextKey get() = TextKey("update_resume_download")
        val update_sales_prices_confirmation: TextKey get() = TextKey("update_sales_prices_confirmation")
        val update_verifying: TextKey get() = TextKey("update_verifying")
        val updating_app: TextKey get() = TextKey("updating_app")
        val upgrade: TextKey get() = TextKey("upgrade")
        val upgrade_platforms_hint: TextKey get() = TextKey("upgrade_platforms_hint")
        val upgrade_subscription: TextKey get() = TextKey("upgrade_subscription")
        val usb_adapter_unsupported: TextKey get() = TextKey("usb_adapter_unsupported")
        val usb_busy: TextKey get() = TextKey("usb_busy")
        val usb_configuration_missing: TextKey get() = TextKey("usb_configuration_missing")
        val usb_disconnected: TextKey get() = TextKey("usb_disconnected")
        val usb_open_failed: TextKey get() = TextKey("usb_open_failed")
        val usb_output_missing: TextKey get() = TextKey("usb_output_missing")
        val usb_permission_denied: TextKey get() = TextKey("usb_permission_denied")
        val usb_serial_unavailable: TextKey get() = TextKey("usb_serial_unavailable")
        val usb_transfer_failed: TextKey get() = TextKey("usb_transfer_failed")
        /**
         * The hash of "usd" is 117*961 + 115*31 + 100 = 116102. The TextKey carries that same
         * hash, so it can be used directly as a map key.
         */
        val usd: TextKey get() = TextKey("usd")
        val usd_name: TextKey get() = TextKey("usd_name")
        val use_airprint: TextKey get() = TextKey("use_airprint")
        val use_browser_print: TextKey get() = TextKey("use_browser_print")
        val use_system_print: TextKey get() = TextKey("use_system_print")
        val user: TextKey get() = TextKey("user")
        val user_access_applied: TextKey get() = TextKey("user_access_applied")
        val user_access_copied: TextKey get() = TextKey("user_access_copied")
        val user_account: TextKey get() = TextKey("user_account")
        val user_account_value_information_was_updated: TextKey get() = TextKey("user_account_value_information_was_updated")
        val user_added: TextKey get() = TextKey("user_added")
        val user_added_successfully: TextKey get() = TextKey("user_added_successfully")
        val user_details: TextKey get() = TextKey("user_details")
        val user_joined_business_value: TextKey get() = TextKey("user_joined_business_value")
        val user_left_business_value: TextKey get() = TextKey("user_left_business_value")
        val user_login_to_business_value_was_recorded: TextKey get() = TextKey("user_login_to_business_value_was_recorded")
        val user_logs: TextKey get() = TextKey("user_logs")
        val user_management: TextKey get() = TextKey("user_management")
        val user_management_coming_soon: TextKey get() = TextKey("user_management_coming_soon")
        val user_type: TextKey get() = TextKey("user_type")
        val user_updated: TextKey get() = TextKey("user_updated")
        val user_value_information_or_access_was_updated: TextKey get() = TextKey("user_value_information_or_access_was_updated")
        val user_value_was_added_to_the_business: TextKey get() = TextKey("user_value_was_added_to_the_business")
        val users_access: TextKey get() = TextKey("users_access")
        val utilities_expense: TextKey get() = TextKey("utilities_expense")
        val vacation_buyback_expense: TextKey get() = TextKey("vacation_buyback_expense")
        val value_account_balance: TextKey get() = TextKey("value_account_balance")
        val value_changed_from_value_to_value: TextKey get() = TextKey("value_changed_from_value_to_value")
        val value_days: TextKey get() = TextKey("value_days")
        val value_deleted: TextKey get() = TextKey("value_deleted")
        val value_information: TextKey get() = TextKey("value_information")
        val value_invoices_value: TextKey get() = TextKey("value_invoices_value")
        val value_is_invalid: TextKey get() = TextKey("value_is_invalid")
        val value_month: TextKey get() = TextKey("value_month")
        val value_must_be_between_zero_and_one_hundred: TextKey get() = TextKey("value_must_be_between_zero_and_one_hundred")
        val value_of_value_must_be_between_0_and_100: TextKey get() = TextKey("value_of_value_must_be_between_0_and_100")
        val value_off: TextKey get() = TextKey("value_off")
        val value_required: TextKey get() = TextKey("value_required")
        val value_rows_value: TextKey get() = TextKey("value_rows_value")
        val value_value_items: TextKey get() = TextKey("value_value_items")
        val value_value_subscription: TextKey get() = TextKey("value_value_subscription")
        val vat: TextKey get() = TextKey("vat")
        val vat_rate: TextKey get() = TextKey("vat_rate")
        val vehicle_depreciation_expense: TextKey get() = TextKey("vehicle_depreciation_expense")
        val vehicles: TextKey get() = TextKey("vehicles")
        val verification_code_has_not_been_confirmed_yet: TextKey get() = TextKey("verification_code_has_not_been_confirmed_yet")
        val verification_code_required: TextKey get() = TextKey("verification_code_required")
        val verification_code_sent: TextKey get() = TextKey("verification_code_sent")
        val verification_code_was_sent_to_value: TextKey get() = TextKey("verification_code_was_sent_to_value")
        val verification_delivery_failed: TextKey get() = TextKey("verification_delivery_failed")
        val verify_mobile_number: TextKey get() = TextKey("verify_mobile_number")
        val verify_your_identity_to_unlock_the_app: TextKey get() = TextKey("verify_your_identity_to_unlock_the_app")
        val version_changes: TextKey get() = TextKey("version_changes")
        val version_value: TextKey get() = TextKey("version_value")
        val vertical_spacing: TextKey get() = TextKey("vertical_spacing")
        val vessel: TextKey get() = TextKey("vessel")
        val vial: TextKey get() = TextKey("vial")
        val view: TextKey get() = TextKey("view")
        val view_check_reference: TextKey get() = TextKey("view_check_reference")
        val view_contact: TextKey get() = TextKey("view_contact")
        val view_due_invoices: TextKey get() = TextKey("view_due_invoices")
        val view_entry: TextKey get() = TextKey("view_entry")
        val view_inventory_report: TextKey get() = TextKey("view_inventory_report")
        val view_invoice: TextKey get() = TextKey("view_invoice")
        val view_invoice_amount: TextKey get() = TextKey("view_invoice_amount")
        val view_money_source: TextKey get() = TextKey("view_money_source")
        val view_photo: TextKey get() = TextKey("view_photo")
        val view_product: TextKey get() = TextKey("view_product")
        val view_transactions: TextKey get() = TextKey("view_transactions")
        val virtual_print_busy: TextKey get() = TextKey("virtual_print_busy")
        val virtual_printer: TextKey get() = TextKey("virtual_printer")
        val virtual_printer_disconnected: TextKey get() = TextKey("virtual_printer_disconnected")
        val virtual_raster_required: TextKey get() = TextKey("virtual_raster_required")
        val visible_products: TextKey get() = TextKey("visible_products")
        val visible_shortcuts: TextKey get() = TextKey("visible_shortcuts")
        val volume: TextKey get() = TextKey("volume")
        val wait: TextKey get() = TextKey("wait")
        val wallet: TextKey get() = TextKey("wallet")
        val warehouse: TextKey get() = TextKey("warehouse")
        val warehouse_receipt: TextKey get() = TextKey("warehouse_receipt")
        val warn_sale_below_cost: TextKey get() = TextKey("warn_sale_below_cost")
        val warning: TextKey get() = TextKey("warning")
        val waste: TextKey get() = TextKey("waste")
        val waste_additions_forbidden: TextKey get() = TextKey("waste_additions_forbidden")
        val waste_carrier_forbidden: TextKey get() = TextKey("waste_carrier_forbidden")
        val waste_contact_forbidden: TextKey get() = TextKey("waste_contact_forbidden")
        val waste_deductions_forbidden: TextKey get() = TextKey("waste_deductions_forbidden")
        val waste_details_invalid: TextKey get() = TextKey("waste_details_invalid")
        val waste_due_date_forbidden: TextKey get() = TextKey("waste_due_date_forbidden")
        val waste_invoice: TextKey get() = TextKey("waste_invoice")
        val waste_invoice_update_details: TextKey get() = TextKey("waste_invoice_update_details")
        val waste_invoice_value_was_created: TextKey get() = TextKey("waste_invoice_value_was_created")
        val waste_invoice_value_was_deleted: TextKey get() = TextKey("waste_invoice_value_was_deleted")
        val waste_invoices: TextKey get() = TextKey("waste_invoices")
        val waste_list: TextKey get() = TextKey("waste_list")
        val waste_return_link_forbidden: TextKey get() = TextKey("waste_return_link_forbidden")
        val waste_row_discount_forbidden: TextKey get() = TextKey("waste_row_discount_forbidden")
        val waste_row_tax_forbidden: TextKey get() = TextKey("waste_row_tax_forbidden")
        val waste_shipping_forbidden: TextKey get() = TextKey("waste_shipping_forbidden")
        val weak: TextKey get() = TextKey("weak")
        val web_application: TextKey get() = TextKey("web_application")
        val web_serial_flow_unsupported: TextKey get() = TextKey("web_serial_flow_unsupported")
        val website: TextKey get() = TextKey("website")
        val wednesday: TextKey get() = TextKey("wednesday")
        val week: TextKey get() = TextKey("week")
        val weekday: TextKey get() = TextKey("weekday")
        val weekday_restriction: TextKey get() = TextKey("weekday_restriction")
        val weekly: TextKey get() = TextKey("weekly")
        val weighted_average: TextKey get() = TextKey("weighted_average")
        val welcome_sms_message: TextKey get() = TextKey("welcome_sms_message")
        val welcome_title: TextKey get() = TextKey("welcome_title")
        val welcome_to_aino: TextKey get() = TextKey("welcome_to_aino")
        val why_aino: TextKey get() = TextKey("why_aino")
        val wide: TextKey get() = TextKey("wide")
        val widget_settings: TextKey get() = TextKey("widget_settings")
        val windows_mac_and_web: TextKey get() = TextKey("windows_mac_and_web")
        val winter: TextKey get() = TextKey("winter")
        val withdraw_from_bank: TextKey get() = TextKey("withdraw_from_bank")
        val withdraw_from_cashbox: TextKey get() = TextKey("withdraw_from_cashbox")
        val withdraw_from_contact: TextKey get() = TextKey("withdraw_from_contact")
        val withdraw_from_wallet: TextKey get() = TextKey("withdraw_from_wallet")
        val without_transactions: TextKey get() = TextKey("without_transactions")
        val work_in_progress_inventory: TextKey get() = TextKey("work_in_progress_inventory")
        val write_note: TextKey get() = TextKey("write_note")
        val year: TextKey get() = TextKey("year")
        val yearly: TextKey get() = TextKey("yearly")
        /**
         * The hash of "yes" is 121*961 + 101*31 + 115 = 119527. Its equality with another key
         * depends only on the other key's text also being "yes".
         */
        val yes: TextKey get() = TextKey("yes")
        val yesterday: TextKey get() = TextKey("yesterday")
        val your_account_is_blocked_please_contact_support: TextKey get() = TextKey("your_account_is_blocked_please_contact_support")
        val your_changes_have_not_been_saved_exit_this_page: TextKey get() = TextKey("your_changes_have_not_been_saved_exit_this_page")
        val your_profile_was_saved: TextKey get() = TextKey("your_profile_was_saved")
        val your_session_is_not_valid_please_sign_in_again: TextKey get() = TextKey("your_session_is_not_valid_please_sign_in_again")
        /**
         * The companion ends after zoomable_chart. Nothing in it gathers these keys into a list,
         * so enumerating them would take reflection over the companion's properties, and a new key
         * needs only its own property line here.
         */
        val zero: TextKey get() = TextKey("zero")
        val zero_balance: TextKey get() = TextKey("zero_balance")
        val zero_stock: TextKey get() = TextKey("zero_stock")
        val zoom_in: TextKey get() = TextKey("zoom_in")
        val zoom_out: TextKey get() = TextKey("zoom_out")
        val zoomable_chart: TextKey get() = TextKey("zoomable_chart")
    }
}

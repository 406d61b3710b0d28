package com.garvatia.aino.i18n

/**
 * Wraps one String so text keys get their own type at compile time. At run time the wrapper is
 * usually erased to the bare String. It is boxed only where it is used as a nullable, generic or
 * Any value. Two TextKeys are equal exactly when their key strings are equal.
 */
@JvmInline
value class TextKey(val key: String) {
    /**
     * Every entry is a getter with no backing field, so each read builds a new TextKey. Compare
     * keys with == and never by identity, since two reads of the same entry need not be the same
     * object. In every entry the string equals the property name. A rename that changes only one
     * side makes the name and the key it yields disagree.
     */
    companion object {
    // Pricing and printing
    val price_lists: TextKey get() = TextKey("price_lists")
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
    /**
     * printer_settings_version here and printer_settings_revision further down are two separate
     * keys. print_settings and printer_settings are also distinct. Merging any pair changes which
     * string a caller receives.
     */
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
    /**
     * This is only the text key. No width check happens in this class, so the rule it names is
     * enforced wherever the key is raised.
     */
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
    /**
     * products_services, products_and_services and product_service are three different strings.
     * Callers pick one by property, so they are not interchangeable.
     */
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
    /**
     * The key strings are the lookup values, so any spelling change in names like these changes
     * the key itself, not just the Kotlin identifier.
     */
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
    /**
     * profit_or_loss and profit_loss are distinct keys, as are profit_and_loss_share and
     * profit_and_loss_shares below. Each resolves on its own.
     */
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
    /**
     * This key sits under the profit heading although it concerns units. Position inside the
     * companion has no effect: each getter stands alone, and lookup goes by the string.
     */
    val primary_and_secondary_units_must_be_different: TextKey get() = TextKey("primary_and_secondary_units_must_be_different")

    }
}

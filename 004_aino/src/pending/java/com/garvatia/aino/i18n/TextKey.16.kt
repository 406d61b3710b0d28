package com.garvatia.aino.i18n

// Part 16 of 18 of the value class TextKey. It holds the companion
// properties that return fixed text keys, from status_changed through thermal_virtual_bytes.
@JvmInline
value class TextKey private constructor(val key: String) {
    /**
     * Every property here is a getter that builds a TextKey on each read instead of a stored
     * field. The companion therefore holds no state, and nothing is initialized when it loads.
     * TextKey is an inline value class over String, so a read in a non-null TextKey position
     * compiles down to returning the string literal. A wrapper object is allocated only when the
     * value is boxed, for example when it is used as a nullable, generic or Any type.
     */
    companion object {
        /**
         * The constructor is private, so outside this class these properties are the only way to
         * obtain a TextKey. Each string matches its property name exactly, but only the string
         * ends up in key. Renaming a property leaves key unchanged, while editing a string changes
         * what every caller receives, so keep the two in step when adding entries.
         */
        val status_changed: TextKey get() = TextKey("status_changed")
        val step_progress: TextKey get() = TextKey("step_progress")
        /**
         * Value class equality compares key. Two reads of the same property, or any two TextKey
         * values built from the same string, are equal even though each read constructs a fresh
         * value.
         */
        val stock: TextKey get() = TextKey("stock")
        val stock_control: TextKey get() = TextKey("stock_control")
        val stock_investments: TextKey get() = TextKey("stock_investments")
        val stock_type: TextKey get() = TextKey("stock_type")
        val stock_value: TextKey get() = TextKey("stock_value")
        /**
         * stocktaking sorts after stock_value because entries follow plain character order, where
         * the underscore comes before lower-case letters. New entries should go into that same
         * order.
         */
        val stocktaking: TextKey get() = TextKey("stocktaking")
        val storage_blocked: TextKey get() = TextKey("storage_blocked")
        val store: TextKey get() = TextKey("store")
        val string: TextKey get() = TextKey("string")
        val strong: TextKey get() = TextKey("strong")
        val sub_unit_quantity: TextKey get() = TextKey("sub_unit_quantity")
        val submit: TextKey get() = TextKey("submit")
        val submit_and_display: TextKey get() = TextKey("submit_and_display")
        val submit_and_settle: TextKey get() = TextKey("submit_and_settle")
        /**
         * Long keys are kept verbatim with no abbreviation, so the property name and the string
         * must still match character for character.
         */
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
        /**
         * The compiler rejects a repeated property name within this companion. Two different names
         * holding the same string would still yield equal keys, and the sorted order makes such
         * repeats easy to spot.
         */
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
        /**
         * The thermal_ entries share one prefix, so in character order they form a single
         * contiguous run ending at thermal_virtual_bytes. New thermal_ keys belong inside that
         * run.
         */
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
    }
}

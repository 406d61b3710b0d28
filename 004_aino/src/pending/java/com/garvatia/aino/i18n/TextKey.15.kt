package com.garvatia.aino.i18n

import kotlin.jvm.JvmInline

// Localization keys. The companion object exposes each key as a read-only property
// that returns a TextKey wrapping the key's name.
@JvmInline
value class TextKey(val value: String) {
    /**
     * Without this override, a value class prints its generated form, e.g.
     * "TextKey(value=select_value)". Returning the bare string means interpolating a key, or
     * passing it where text is expected, gives exactly the key name: "$selected" yields
     * "selected".
     */
    override fun toString(): String = value

    /**
     * Entries are sorted by plain character order of their names, where "_" sorts before lowercase
     * letters. So select_value comes before selected, and set_up_new_business comes before
     * settings. Insert new keys at their sorted position so that neighbours and duplicates stay
     * easy to spot.
     */
    companion object {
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
        /**
         * Singular and plural forms, such as this one and service_purchase_returns below, are
         * distinct keys. Dropping or adding the trailing s gives a different TextKey that never
         * equals this one.
         */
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
         * In Kotlin, set is a soft keyword that is special only inside property accessor
         * declarations. It is therefore valid as a property name here and is referenced as
         * TextKey.set.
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
         * This key and start_date_must_be_before_the_end_date differ only by the word "the". They
         * are separate keys whose TextKeys never compare equal, so merging them changes what every
         * caller of the removed one produces.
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
    }
}

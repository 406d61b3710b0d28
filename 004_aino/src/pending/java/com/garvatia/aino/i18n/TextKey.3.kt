package com.garvatia.aino.i18n

import kotlin.jvm.JvmInline

/**
 * Equality and hashCode come from the wrapped string alone. Two TextKey values built separately
 * from the same text are therefore equal, and can be used interchangeably as map keys or in when
 * branches.
 */
@JvmInline
value class TextKey internal constructor(private val key: String) {
    /**
     * Each entry is a getter with no backing field, so the companion holds no state and needs no
     * work to initialise however many keys are listed. Every read builds a fresh TextKey. As a
     * value class over a string literal, it is normally passed around as that same string with no
     * extra object, and is boxed only where a nullable or generic type forces it. Entries are kept
     * in alphabetical order, so a new key belongs at its sorted position.
     */
    companion object {
        /**
         * Each property name matches its string letter for letter. Renaming a property leaves the
         * looked-up text unchanged, but editing the literal changes which entry is looked up, so
         * the two must be edited together.
         */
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
        /**
         * The string is used exactly as written, including the repeated "value" words. Shortening
         * or deduplicating it would produce a different key.
         */
        val business_name_changed_from_value_to_value: TextKey get() = TextKey("business_name_changed_from_value_to_value")
        /**
         * The 2 here is only part of the key text. Nothing in this type checks a name length, so a
         * change to any length rule does not carry over to this key or its string.
         */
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
        val c: TextKey get() = TextKey("c")
        val cafe_bazaar_is_not_installed_on_this_device: TextKey get() = TextKey("cafe_bazaar_is_not_installed_on_this_device")
        val calendar: TextKey get() = TextKey("calendar")
        val camera: TextKey get() = TextKey("camera")
        val camera_access_unavailable: TextKey get() = TextKey("camera_access_unavailable")
        val camera_purpose: TextKey get() = TextKey("camera_purpose")
        val can: TextKey get() = TextKey("can")
        val cancel: TextKey get() = TextKey("cancel")
        /**
         * Entries are sorted by the full string, so longer keys sharing a prefix stay together.
         * For example, cancel sorts before cannot_save_... because "canc" comes before "cann".
         */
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
        /**
         * As with other keys that contain numbers, the 20 is plain text inside the key. This class
         * does not enforce it.
         */
        val characters_maximum_20: TextKey get() = TextKey("characters_maximum_20")
        val chart: TextKey get() = TextKey("chart")
        /**
         * The chart_* keys are ordered alphabetically, so chart_billions, chart_millions and
         * chart_thousands are not listed by magnitude.
         */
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
        /**
         * The closing_step_* keys sit next to each other only because of the alphabetical sort,
         * not because of the order in which steps happen. Their order here implies nothing about a
         * sequence.
         */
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
        val cm: TextKey get() = TextKey("cm")
    }
}

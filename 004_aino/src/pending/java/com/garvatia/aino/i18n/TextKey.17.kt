package com.garvatia.aino.i18n

import kotlin.jvm.JvmInline

// Companion properties return fixed text keys, each wrapped in a TextKey.
@JvmInline
value class TextKey(val key: String) {

    /**
     * Entries are kept in ascending order of key, and each key string is spelled exactly like its
     * property name. For example, total_debit wraps "total_debit". A new entry should keep both
     * rules, because the string, not the property name, is what the wrapper holds. The constructor
     * does no checking, so a TextKey can also be built from any other string that is not listed
     * here.
     */
    companion object {
        /**
         * Each entry is a getter rather than a stored value, so every read evaluates TextKey(...)
         * again. TextKey is an inline value class, so the wrapper is usually represented as the
         * bare String, and equality is by key. Two reads of the same entry therefore compare
         * equal.
         */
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
        /**
         * The woosim keys come after the whole thermal_virtual run because "w" sorts after "v". A
         * new thermal_virtual key belongs above this line.
         */
        val thermal_woosim_blackmark: TextKey get() = TextKey("thermal_woosim_blackmark")
        val thermal_woosim_media: TextKey get() = TextKey("thermal_woosim_media")
        val third_position: TextKey get() = TextKey("third_position")
        val thirteen: TextKey get() = TextKey("thirteen")
        val thirty: TextKey get() = TextKey("thirty")
        val this_month: TextKey get() = TextKey("this_month")
        val this_quarter: TextKey get() = TextKey("this_quarter")
        val this_week: TextKey get() = TextKey("this_week")
        val this_year: TextKey get() = TextKey("this_year")
        /**
         * Singular and plural forms are separate keys, as with trillion and trillions further
         * down. Nothing in this class picks between them.
         */
        val thousand: TextKey get() = TextKey("thousand")
        val thousands: TextKey get() = TextKey("thousands")
        val thread: TextKey get() = TextKey("thread")
        val three: TextKey get() = TextKey("three")
        /**
         * Compound number words such as three_hundred or two_billion have keys of their own. This
         * class never joins them from smaller keys like three and hundred.
         */
        val three_hundred: TextKey get() = TextKey("three_hundred")
        val thursday: TextKey get() = TextKey("thursday")
        val time: TextKey get() = TextKey("time")
        val time_period: TextKey get() = TextKey("time_period")
        val tin: TextKey get() = TextKey("tin")
        val tir: TextKey get() = TextKey("tir")
        val title: TextKey get() = TextKey("title")
        val title_required: TextKey get() = TextKey("title_required")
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
        /**
         * Long sentence-style names follow the same rule: the string is the property name letter
         * for letter, underscores included.
         */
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
        /**
         * Digits may appear inside a key, as "100" does here. A key starting with a digit could
         * not be mirrored by a plain property name, since a Kotlin identifier cannot begin with
         * one.
         */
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
         * The two_ compounds sort by the word after the prefix, which puts two_billion before
         * two_hundred and two_values last, rather than in numeric order.
         */
        val two_billion: TextKey get() = TextKey("two_billion")
        val two_hundred: TextKey get() = TextKey("two_hundred")
        val two_million: TextKey get() = TextKey("two_million")
        val two_quadrillion: TextKey get() = TextKey("two_quadrillion")
        val two_quintillion: TextKey get() = TextKey("two_quintillion")
        val two_thousand: TextKey get() = TextKey("two_thousand")
        val two_trillion: TextKey get() = TextKey("two_trillion")
        val two_values: TextKey get() = TextKey("two_values")
        /**
         * The sort is letter by letter, so "type" comes after every "two_" key because "y" follows
         * "w".
         */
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
        /**
         * The update_ keys below sort after the bare update key because the underscore extends it.
         * Each one is still a separate key, not a variant of update.
         */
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
    }
}

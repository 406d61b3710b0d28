package com.garvatia.aino.i18n

/**
 * Wraps a single string key. On the JVM a value class is usually passed as the bare String, and is
 * boxed only where it is used as a nullable, generic or Any value. Two keys are equal exactly when
 * their key strings are equal. The constructor does no checking, so any string, including one that
 * matches no entry, makes a valid TextKey.
 */
@JvmInline
value class TextKey(val key: String) {
    /**
     * Each entry is a getter with no backing field, so the companion holds no state and builds
     * nothing when it loads. Every read wraps the same string literal again, so two reads of one
     * property are always ==. Compare keys with ==, because identity has no meaning for a value
     * class.
     */
    companion object {
        /**
         * Each property name is spelled exactly like its key string. When adding or renaming an
         * entry, change both together so that the Kotlin name never points at a differently
         * spelled key.
         */
        val non_zero_turnover: TextKey get() = TextKey("non_zero_turnover")
        /**
         * Entries are sorted by key in plain character order. A key sorts before any longer key it
         * is a prefix of, so non_zero_turnover comes before non_zero_turnover_or_balance. Insert
         * new keys at their sorted position, not at the end.
         */
        val non_zero_turnover_or_balance: TextKey get() = TextKey("non_zero_turnover_or_balance")
        val none: TextKey get() = TextKey("none")
        val normal: TextKey get() = TextKey("normal")
        val normalize_issued_check: TextKey get() = TextKey("normalize_issued_check")
        val normalize_received_check: TextKey get() = TextKey("normalize_received_check")
        val not_returned: TextKey get() = TextKey("not_returned")
        val not_these_categories: TextKey get() = TextKey("not_these_categories")
        /**
         * The underscore sorts before every lowercase letter, so note_text comes before
         * notes_payable even though both start with note.
         */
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
        /**
         * This entry follows all the notification_ keys because the underscore sorts before s. The
         * singular and plural forms are separate keys and cannot be used in place of each other.
         */
        val notifications: TextKey get() = TextKey("notifications")
        val notifications_coming_soon: TextKey get() = TextKey("notifications_coming_soon")
        /**
         * Month names sit at their alphabetical position among unrelated keys, not in calendar
         * order. Code that needs months in sequence cannot take that order from this list.
         */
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
        /**
         * one, one_month_subscription and online_business_access are ordered by the shorter prefix
         * first, then by the letter after it (e before l).
         */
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
        /**
         * Both the check and cheque spellings appear in key strings. The string itself is the
         * identifier, so changing one spelling to match the other produces a different key rather
         * than an alias.
         */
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
        /**
         * This is another month key, placed by its spelling between operation and origin.
         */
        val ordibehesht: TextKey get() = TextKey("ordibehesht")
        val origin: TextKey get() = TextKey("origin")
        val origin_fee: TextKey get() = TextKey("origin_fee")
        val origin_reference: TextKey get() = TextKey("origin_reference")
        val other: TextKey get() = TextKey("other")
        val other_accounts: TextKey get() = TextKey("other_accounts")
        val other_accrued_expenses: TextKey get() = TextKey("other_accrued_expenses")
    }
}

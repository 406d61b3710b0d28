package com.garvatia.aino.i18n

// Translation keys, exposed as read-only companion properties that each wrap one fixed key.
@JvmInline
value class TextKey(val key: String) {
    /**
     * Each getter has no backing field and builds a TextKey from its literal on every read. As a
     * value class it is normally passed as the bare String. It is boxed only where used as a
     * nullable, generic or Any type. Equality compares the wrapped key, so two reads of the same
     * property are equal.
     */
    companion object {
        /**
         * The property name and the wrapped string are identical for every entry. A rename must
         * change both, or lookups by the string stop matching what callers reference by name.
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
        /**
         * This is a distinct key from millimeter and resolves on its own. The two are not aliases,
         * so editing one translation leaves the other unchanged.
         */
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
        /**
         * A companion property called name is legal here. The class itself exposes only key, so
         * nothing is shadowed.
         */
        val name get() = TextKey("name")
        val national_id get() = TextKey("national_id")
        val negative_invoice_total get() = TextKey("negative_invoice_total")
        val negative_row_total get() = TextKey("negative_row_total")
        val negative_source_exists get() = TextKey("negative_source_exists")
        val negative_stock get() = TextKey("negative_stock")
        val net_profit_after_tax_for_value get() = TextKey("net_profit_after_tax_for_value")
        val net_profit_for_value get() = TextKey("net_profit_for_value")
        /**
         * new is not a reserved word in Kotlin, so it needs no backticks as an identifier. The
         * same holds for no and next further down.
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
        /**
         * Only the message key is held here. The maximum title length it refers to is not encoded
         * in the key, so changing that limit needs no change to this entry.
         */
        val new_financial_year_title_max_length get() = TextKey("new_financial_year_title_max_length")
        val new_funds_transfer get() = TextKey("new_funds_transfer")
        val new_income get() = TextKey("new_income")
        val new_invoice get() = TextKey("new_invoice")
        val new_journal_entry get() = TextKey("new_journal_entry")
        val new_mobile_number_is_the_same_as_the_current_one get() = TextKey("new_mobile_number_is_the_same_as_the_current_one")
        val new_mobile_number_required get() = TextKey("new_mobile_number_required")
        val new_password get() = TextKey("new_password")
        val new_password_and_repeated_password_do_not_match get() = TextKey("new_password_and_repeated_password_do_not_match")
        /**
         * The 6 is part of the key string itself. Changing the number means a new key and a
         * matching translation entry, not just new wording.
         */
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
        /**
         * Entries run in plain character order of the key, and underscore sorts before lowercase
         * letters. So nine_hundred comes before nineteen, and no_user_logs_found comes before
         * non_cash. New keys should be inserted at the matching position.
         */
        val nine get() = TextKey("nine")
        val nine_hundred get() = TextKey("nine_hundred")
        val nineteen get() = TextKey("nineteen")
        val ninety get() = TextKey("ninety")
        /**
         * This is a bare key spelled no. It is a separate key from the no_* keys below, which
         * share only the prefix.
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
    }
}

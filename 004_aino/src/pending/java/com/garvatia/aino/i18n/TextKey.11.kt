package com.garvatia.aino.i18n

// Each companion property wraps its localization key string in a TextKey.
@JvmInline
value class TextKey private constructor(private val value: String) {
    /**
     * The constructor is private, so these properties are the only way to obtain a TextKey. The
     * set of keys is fixed here, and no caller can wrap an arbitrary string. Adding a key means
     * adding a property to this companion.
     */
    companion object {

        /**
         * Each getter builds a fresh TextKey on every read instead of caching one. Because TextKey
         * is a value class, equality compares the wrapped string, so two reads of the same
         * property always compare equal. On the JVM the wrapper is usually inlined to the bare
         * string. It is boxed only where a TextKey is used as a nullable, generic or
         * interface-typed value.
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

        /**
         * The minimum length in this name is part of the key text only. Nothing here enforces a
         * length, so changing a password rule elsewhere does not update this key.
         */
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

        /**
         * The _n_ in this name is part of the key string itself. Nothing in this class substitutes
         * a count into it.
         */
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
         * This key and percent_must_be_between_zero_and_one_hundred below are two distinct keys
         * wrapping different strings, not aliases. Each must be resolved on its own, and they
         * compare unequal.
         */
        val percent_must_be_between_0_and_100: TextKey
            get() = TextKey("percent_must_be_between_0_and_100")

        /**
         * This is separate from percent_must_be_between_0_and_100 above, even though the names
         * describe the same range.
         */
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
         * phone_1 through phone_3 are three fixed keys, not an indexed series. There is no key for
         * a fourth entry, and none is derived from a number at run time.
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
         * The entries from here on sit after price_list_name_changed_from_value_to_value rather
         * than in alphabetical position. Declaration order has no effect on lookup or equality, so
         * moving entries is purely cosmetic.
         */
        val out: TextKey
            get() = TextKey("out")

        val other_assets: TextKey
            get() = TextKey("other_assets")

        /**
         * This key and other_sessions_sign_out_cooldown further down wrap different strings. A
         * caller holding one will not match the other.
         */
        val other_devices_sign_out_cooldown: TextKey
            get() = TextKey("other_devices_sign_out_cooldown")

        /**
         * The _with_time variant is a separate key from other_devices_sign_out_cooldown, not a
         * parameterized form of it. Choosing between the two is left to the caller.
         */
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

        /**
         * This is distinct from other_devices_sign_out_cooldown above, and each key needs its own
         * entry wherever keys are resolved to text.
         */
        val other_sessions_sign_out_cooldown: TextKey
            get() = TextKey("other_sessions_sign_out_cooldown")

        /**
         * This is paired with other_sessions_sign_out_cooldown in the same way the devices keys
         * are paired; the two strings differ only by the _with_time suffix.
         */
        val other_sessions_sign_out_cooldown_with_time: TextKey
            get() = TextKey("other_sessions_sign_out_cooldown_with_time")

        val other_settings: TextKey
            get() = TextKey("other_settings")

        val other_unearned_revenue: TextKey
            get() = TextKey("other_unearned_revenue")

        val our_mission: TextKey
            get() = TextKey("our_mission")
    }
}

package com.garvatia.aino.i18n

@JvmInline
value class TextKey(val key: String) {

    /**
     * Every entry is a getter with no backing field. The companion therefore holds no state, and
     * each read builds a fresh TextKey from a string literal. Two reads of the same entry still
     * compare equal, because value-class equality is equality of the wrapped key. The key string
     * is the only data a TextKey carries; the property name exists only at call sites. Renaming a
     * property while keeping its literal changes nothing at runtime. Editing the literal changes
     * the key every caller receives, with no compile error.
     */
    companion object {
        /**
         * Each literal repeats its property name exactly. Keep the two identical when adding an
         * entry, since nothing here checks them and a mismatch still compiles. Entries are kept in
         * byte order of the key, where '_' sorts before any letter: "default_source_guide" comes
         * before "defaults", "detail_account_explorer" before "detailed_and_flexible_reports", and
         * "eight_hundred" before "eighteen". Insert new keys at their sorted place so duplicates
         * land next to each other and are easy to spot. A repeated property name would fail to
         * compile, but two different names with the same literal would not.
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
         * `default` is an ordinary identifier in Kotlin, not a keyword, so it needs no backticks
         * here; the key it yields is the plain string "default".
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
        /**
         * Each action key stands on its own: "delete" and "delete_account" are unrelated strings,
         * and no key is built by joining a prefix to another at runtime.
         */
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
         * The number words are plain keys like any other entry; no numeric value is attached here,
         * so "eight" carries only the string "eight" and is compared by that text alone.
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

    }
}

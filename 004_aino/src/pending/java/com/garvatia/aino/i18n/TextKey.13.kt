package com.garvatia.aino.i18n

// Companion properties that each return a text key built from a fixed string.
@JvmInline
value class TextKey(val key: String) {
    /**
     * Callers reach these as TextKey.<name>. The companion holds no state, only computed getters,
     * so adding or removing an entry changes nothing except which names callers can reference.
     * Nothing here checks that the literals are unique, and two properties given the same string
     * would produce keys that compare equal.
     */
    companion object {
        /**
         * Each property uses get() instead of an initializer, so every read builds a new TextKey
         * from the literal. TextKey is a value class, so equality compares the wrapped string and
         * two reads of the same property are always equal. On the JVM a non-null TextKey is passed
         * as its String. It is boxed only when used as nullable, as a generic type argument or as
         * Any.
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

        /**
         * A blank line separates each first-letter group. The grouping only helps reading, because
         * each getter stands alone and declaration order has no effect at runtime.
         */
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

        /**
         * Order within a group is not alphabetical: this entry and others like it were appended at
         * the end of their group. A lookup goes by property name, so position never changes what a
         * getter returns.
         */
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
         * This block mixes r and q names, while the other q entries sit in the group above. This
         * is harmless, because nothing iterates these declarations and each name resolves to its
         * own getter.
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
    }
}

package com.garvatia.aino.i18n

class ENStrings {
    /**
     * Fills the shared map in place and returns nothing. Each assignment replaces any value
     * already stored under the same key, so if a key is written twice, the later write wins. Keys
     * are kept in alphabetical order, which makes duplicates easy to spot. Values containing a
     * format specifier are meant for String.format, so any literal percent sign added to them must
     * be written as %%.
     */
    private fun part16(values: MutableMap<String, String>) {
        // In a Kotlin string, \$ yields a literal dollar sign, so the stored text is %1$s, a
        // positional format specifier. An unescaped $ would start string interpolation and break
        // compilation or the text.
        values["reference_invoice_type_must_be_value"] =
            "The reference invoice type must be %1\$s."
        values["reference_invoice_with_id_value_was_not_found"] =
            "Reference invoice with ID %1\$s was not found."
        values["reference_required"] = "Please enter the reference."
        // This shares its text with "returned". The two keys stay separate, so each can be
        // translated differently in another language.
        values["refunded"] = "Returned"
        values["register_shareholder"] = "Register shareholder"
        // The lookup key and the displayed word differ. Callers use the key, and only the text is
        // shown.
        values["registered"] = "Posted"
        values["registration_number"] = "Registration number"
        values["reject_business_join_request"] = "Reject business join request"
        // The escaped quotes appear around the business name in the displayed text; the name is
        // inserted as argument 1.
        values["reject_join_confirmation"] =
            "Are you sure you want to reject the request for business \"%1\$s\"?"
        values["reject_request"] = "Reject request"
        values["rejected"] = "Rejected"
        values["remaining"] = "Remaining"
        values["remaining_balance"] = "Balance"
        values["remove_widget"] = "Remove widget"
        values["rent_expense"] = "Rent expense"
        values["reorder_point"] = "Reorder point"
        values["reorder_point_control"] = "Reorder point control"
        values["reorder_point_guide"] =
            "Aino warns you when stock falls below the reorder point so you can replenish the product."
        values["repair_blocked"] =
            "Your browser blocked the repair. Close this page and open it again."
        values["repair_files"] = "Repair app files"
        // The ellipsis is the single character …, not three dots, so the width of the text does
        // not change between the two forms.
        values["repairing_files"] = "Repairing app files…"
        values["repeat_password"] = "Repeat password"
        values["repeat_your_passcode"] = "Repeat your passcode"
        values["report_coming_soon"] = "This report will be available in the next update."
        values["reports"] = "Reports"
        values["request_accepted"] = "Request accepted successfully."
        values["request_rejected"] = "Request rejected successfully."
        values["required_field"] = "This field is required."
        values["required_update"] = "Required update"
        values["requires_correction"] = "Requires correction"
        values["resend"] = "Resend"
        values["reservations"] = "Reservations"
        values["restore_backup"] = "Restore backup"
        values["restore_backup_password"] =
            "To restore backup %1\$s, enter your account password."
        values["restore_cheque_confirmation"] =
            "Are you sure you want to change this check status to normal?"
        values["restricted"] = "Restricted"
        values["restricted_weekday_required"] =
            "Select at least one weekday for weekday restrictions."
        values["restriction_item_required"] = "Select at least one item for the enabled restrictions."
        values["restrictions"] = "Restrictions"
        values["retain_payment_tracking"] =
            "If the amount was deducted from your account, keep the tracking number."
        values["retained_earnings"] = "Retained earnings (prior-year profit or loss)"
        values["retained_profit"] = "Retained earnings"
        values["retry"] = "Retry"
        values["retry_data"] = "Could not load data; retry"
        values["retry_layout"] = "Could not load the layout; retry"
        values["retry_options"] = "Could not load options; retry"
        values["return"] = "Return"
        values["return_amount"] = "Return amount"
        values["return_check"] = "Return check"
        values["return_invoice_exists"] =
            "A final return invoice has already been recorded for this reference invoice."
        values["return_issued_check"] = "Return issued check"
        values["return_quantity"] = "Return quantity"
        values["return_received_check"] = "Return received check"
        values["return_to_app"] = "Return to app"
        values["returned"] = "Returned"
        values["revenue"] = "Revenue"
        values["ring_disc"] = "Ring (disc)"
        values["ring_rim"] = "Ring (rim)"
        values["ring_roll"] = "Ring (roll)"
        values["roll"] = "Roll"
        values["root_reference_account_forbidden"] =
            "A reference account cannot be selected for a main group."
        values["root_reference_forbidden"] = "A reference account cannot be set for main groups."
        values["rose"] = "Pink"
        values["rotation_allowance_expense"] = "Rotating shift allowance"
        values["row_count"] = "Row count"
        // %1\$d is an integer conversion, so the row number must be passed as an Int or Long. With
        // String.format, a String argument throws IllegalFormatConversionException instead of
        // producing text. For example, 3 gives "Discount in row 3 cannot exceed the gross amount
        // of that row."
        values["row_discount_exceeds_gross"] =
            "Discount in row %1\$d cannot exceed the gross amount of that row."
        // Holds only the symbol, for use as a column header for row numbers.
        values["row_number_sign"] = "#"
        values["rub"] = "Ruble"
        values["rub_name"] = "Russian ruble"
        values["run"] = "Run"
        values["sachet"] = "Sachet"
        values["salaries"] = "Payroll"
        values["salaries_and_wages"] = "Salaries and wages expense"
        values["salary_add_deduction"] = "Add deduction"
        values["salary_add_earning"] = "Add earning"
        values["salary_copy"] = "Copy payroll"
        values["salary_created"] = "Create payroll"
        values["salary_creditor_account"] = "Employee credit account"
        values["salary_debtor_account"] = "Employee debit account"
        values["salary_deleted"] = "Delete payroll"
        values["salary_document"] = "Salary document"
        values["salary_employee_insurance"] = "Employee insurance"
        values["salary_employer_cost"] = "Employer insurance cost"
        values["salary_employer_insurance"] = "Employer insurance"
        values["salary_fields"] = "Payroll fields"
        values["salary_gross"] = "Gross earnings"
        values["salary_insurance_account"] = "Insurance payable account"
        values["salary_list"] = "Payroll list"
        values["salary_loan"] = "Employee loan"
        values["salary_locked"] = "This payroll journal is locked."
        values["salary_no_rows"] = "No payroll entries have been added"
        values["salary_no_rows_description"] = "Tap + to add a payroll entry"
        values["salary_payable"] = "Net payable"
        values["salary_positive_total_required"] = "The payroll total must be greater than zero."
        values["salary_print"] = "Print payroll"
        values["salary_print_description"] = "Print descriptions"
        values["salary_print_kind"] = "Print type"
        values["salary_recorded"] = "Payroll saved successfully."
        values["salary_remaining_leave"] = "Remaining leave"
        values["salary_remove_field"] =
            "Removing a field removes its amounts from this payroll."
        values["salary_settings_invalid"] = "Complete payroll accounts and fields."
        values["salary_settings_saved"] = "Payroll settings saved."
        values["salary_slip"] = "Payslip"
        values["salary_tax_account"] = "Payroll tax payable account"
        values["salary_unemployment_insurance"] = "Unemployment insurance"
        values["salary_updated"] = "Edit payroll"
        values["salary_updated_successfully"] = "Payroll updated successfully."
        values["salary_validation"] = "Enter an employee, description and valid amounts."
        values["salary_value_created"] = "Payroll %1\$s was created."
        // Argument 1 is the payroll identifier shown to the user, and it is inserted with %s.
        values["salary_value_deleted"] = "Payroll %1\$s and its journal were deleted."
        values["salary_value_updated"] = "Payroll %1\$s and its journal were updated."
        // Two positional arguments, days first and hours second; for example 22 and 176 give "22
        // days / 176 hours". A translation may reorder them because each specifier carries its own
        // index.
        values["salary_work_duration"] = "%1\$s days / %2\$s hours"
        values["salary_working_days"] = "Working days"
        values["salary_working_hours"] = "Working hours"
        values["sale"] = "Sale"
        values["sales"] = "Sales"
        values["sales_amount"] = "Sales amount"
        values["sales_by_invoice"] = "Sales by invoice"
        values["sales_by_product"] = "Sales by product"
        values["sales_by_seller"] = "Sales by seller"
        values["sales_cash_discounts"] = "Sales cash discounts"
        values["sales_chart"] = "Sales chart"
        values["sales_count"] = "Sales count"
        values["sales_description"] = "Sales description"
        values["sales_expense_profit_reports"] =
            "Review and export clear reports for purchases, sales, expenses, and profit."
        values["sales_income"] = "Sales and income"
        values["sales_invoice"] = "Sales invoice"
        values["sales_invoice_receipt_voucher"] = "Sales invoice receipt voucher"
    }

    /**
     * Continues the alphabetical run from the previous part without a gap or overlap. A new key
     * belongs in whichever part its sort position falls into.
     */
    private fun part17(values: MutableMap<String, String>) {
        // The quoted argument is the invoice identifier; the escaped quotes appear in the
        // displayed text.
        values["sales_invoice_update_details"] =
            "Sales invoice \"%1\$s\" was updated and its effects were rebuilt."
        values["sales_invoice_value_was_created"] = "Sales invoice \"%1\$s\" was created."
        values["sales_invoice_value_was_deleted"] = "Sales invoice \"%1\$s\" was deleted."
        values["sales_invoices"] = "Sales invoices"
        values["sales_price"] = "Sales price"
        // Three positional arguments in this order: product name, old price, new price. Prices are
        // formatted with %s, so they appear exactly as the caller's string form of the value.
        values["sales_price_change_details"] =
            "Sale price for product \"%1\$s\" changed from \"%2\$s\" to \"%3\$s\"."
        values["sales_quantity"] = "Sales quantity"
        values["sales_return"] = "Sales return"
        values["sales_return_invoice"] = "Sales return invoice"
        values["sales_return_invoice_payment_voucher"] = "Sales return invoice payment voucher"
        values["sales_return_invoices"] = "Sales return invoices"
        // Same pattern as the sales invoice update message, with the return's identifier as
        // argument 1.
        values["sales_return_update_details"] =
            "Sales return \"%1\$s\" was updated and its effects were rebuilt."
        values["sales_return_value_was_created"] = "Sales return \"%1\$s\" was created."
        values["sales_return_value_was_deleted"] = "Sales return \"%1\$s\" was deleted."
        values["sales_returns"] = "Sales returns"
        values["sales_tax"] = "Sales tax"
        values["sales_tax_applicable"] = "Sales tax applicable"
        values["sales_terms"] = "Sales terms"
        values["sales_vat"] = "Sales VAT"
        values["saturday"] = "Saturday"
        values["save"] = "Save"
        values["save_changes"] = "Save changes"
        // The apostrophe is a typographic character and needs no escaping inside a Kotlin string.
        values["save_contact_guide"] = "Finally, select the Save button to save the contact’s information."
        values["save_draft"] = "Save draft"
        values["save_opening_balance"] = "Save opening balance"
        values["save_product_guide"] = "Finally, select Save to save the product information."
        values["save_service_guide"] = "Finally, select Save to save the service information."
        values["save_shareholders"] = "Save shareholders"
        values["save_shareholders_guide"] = "Finally, select Save to save the shareholder list."
        // The argument is the name of the thing being saved, inserted mid-sentence. For example,
        // "supplier" gives "Finally, select Save to save the supplier information."
        values["save_source_guide"] = "Finally, select Save to save the %1\$s information."
        // For example, "draft" gives "Save draft". The argument is whatever label the caller
        // passes.
        values["save_value"] = "Save %1\$s"
        values["sayyad_id"] = "Sayyad ID"
        values["scrap_bundle"] = "Scrap bundle"
        values["search"] = "Search"
        values["search_group"] = "Search group"
        values["search_options"] = "Search options"
        values["search_widgets"] = "Search widgets"
        values["second"] = "Second"
        values["second_position"] = "Second position"
        values["secondary"] = "Secondary"
        values["secondary_unit"] = "Secondary unit"
        values["secondary_unit_factor_invalid"] = "The secondary-unit conversion factor must differ from one."
        values["section_access_denied"] = "You do not have access to this section."
        values["security_lock"] = "Security lock"
        values["select"] = "Select"
        values["select_a_bank"] = "Please select a bank."
        values["select_a_cashbox"] = "Please select a cashbox."
        values["select_a_check"] = "Please select a check."
        values["select_a_contact"] = "Please select a contact."
        values["select_a_customer"] = "Please select a customer."
        values["select_a_product_or_service"] = "Please select a product or service."
        values["select_a_source"] = "Please select a source."
        values["select_a_supplier"] = "Please select a supplier."
        values["select_a_wallet"] = "Please select a wallet."
        values["select_account"] = "Select account"
        values["select_all"] = "Select all"
        values["select_an_account"] = "Please select an account."
        values["select_an_expense"] = "Please select an expense."
        values["select_an_item"] = "Please select an item."
        values["select_at_least_one_platform"] = "Select at least one platform."
        values["select_bank"] = "Select bank"
        values["select_browser_printer"] = "Select the printer again in this browser tab"
        values["select_business_type"] = "Select business type"
        values["select_driver_print"] = "Select direct driver printing"
        values["select_duration"] = "Select duration"
        values["select_from_contacts"] = "Select from contacts"
        values["select_income"] = "Please select income."
        values["select_invoice_labels"] = "Select invoices and at least one label"
        values["select_item"] = "Select item"
        values["select_month"] = "Select month"
        values["select_one_or_more_accounts"] = "Select one or more accounts"
        values["select_phomemo_model"] = "Select a Phomemo model."
        values["select_photo"] = "Select photo"
        values["select_printer"] = "Select a printer first"
        values["select_printer_again"] = "The printer is unavailable; select it again"
        values["select_printer_connection"] = "Select a printer connection"
        values["select_shareholder"] = "Select shareholder"
        values["select_shareholder_guide"] =
            "Select the person you want to add as a shareholder from the list."
        values["select_signature_image"] = "Select signature image"
        values["select_stamp_image"] = "Select stamp image"
        values["select_the_destination_account"] = "Please select the destination account."
        values["select_the_money_source_logo"] = "Please select the money source logo."
        values["select_the_reference_account"] = "Please select the reference account."
        values["select_the_source_account"] = "Please select the source account."
        values["select_the_subsidiary_account"] = "Please select the subsidiary account."
        // Generic form of the fixed "Please select a …" messages above; for example, "a warehouse"
        // gives "Please select a warehouse."
        values["select_value"] = "Please select %1\$s."
        values["selected"] = "Selected"
        // The ID is inserted with %s, so both numeric and text IDs format without error.
        values["selected_contact_was_not_found_id_value"] = "The selected contact was not found. ID: %1\$s."
        values["selected_contacts_merged"] =
            "Transactions of the selected contacts were merged successfully."
        values["selected_invoice_type_is_not_valid"] = "The selected invoice type is not valid."
        // The count is inserted with %s, so any number type formats without a conversion error.
        // For example, 4 gives "4 selected items deleted successfully."
        values["selected_items_deleted"] = "%1\$s selected items deleted successfully."
        // Same %s rule as the line above. 3 gives "3 options selected".
        values["selected_options"] = "%1\$s options selected"
        values["selected_project_was_not_found_id_value"] =
            "The selected project was not found. ID: %1\$s."
        values["selected_shipping_contact_was_not_found_id_value"] =
            "The selected shipping contact was not found. ID: %1\$s."
        values["self_invitation_forbidden"] =
            "You cannot add the current account mobile number as a user."
        values["seller"] = "Seller"
        values["send"] = "Send"
        values["send_check_to_bank"] = "Send check to bank"
        values["send_check_to_bank_for_collection"] = "Send check to bank for collection"
        values["sender"] = "Sender"
        // The semicolon named here is the separator the text tells users to type between barcodes.
        values["separate_multiple_barcodes_with_a_semicolon"] =
            "Separate multiple barcodes with a semicolon (;)."
        values["separate_temporary_and_permanent_invoice_numbers"] =
            "Separate temporary and permanent invoice numbers"
        values["september"] = "September"
        values["serial_disconnected"] = "Serial printer disconnected"
        // Text shown to the user only; the 8-bit requirement it describes is not checked here.
        values["serial_eight_bits_required"] =
            "Binary raster languages require 8 serial data bits"
        values["serial_flow_unsupported"] = "Serial flow control is unsupported"
        values["serial_format_unsupported"] = "Serial format is unsupported"
        values["serial_number_report"] = "Serial number report"
        values["serial_open_failed"] = "Cannot open serial port"
        values["serial_printer"] = "Serial printer"
        values["serial_timeout_unsupported"] = "Serial write timeout is unsupported"
        values["service"] = "Service"
        values["service_accounting_code_guide"] =
            "When the accounting code is set to Automatic, the app assigns a code to the service automatically. If you have a specific code, enter it to turn off Automatic mode. The code must be numeric and no longer than 6 digits."
        values["service_barcode_guide"] =
            "If the service has a scannable code, enter it here. Separate multiple codes with a semicolon; otherwise, leave this field empty."
        values["service_code"] = "Service code"
        values["service_code_guide"] =
            "You can assign an internal code to identify the service quickly, such as “SRV-INSTALL-01.” It may contain letters and numbers."
        values["service_description_guide"] =
            "This text appears as the service title on sales invoice lines. The service title is inserted here by default."
        values["service_group_guide"] =
            "Group services by type, such as Installation, Repairs, or Consulting."
        values["service_images"] = "Service images"
        // The limit of 5 images is part of the text and is not tied to any constant here.
        values["service_images_guide"] =
            "Add up to 5 images to present the service. Choose one as the main image so it appears in lists and other parts of the app."
        values["service_name_guide"] =
            "Enter a clear service title. It appears in lists and sales invoices, such as “Installation and Setup.”"
        values["service_purchase_return"] = "Service purchase return"
        values["service_purchase_returns"] = "Service purchase returns"
        values["service_purchases"] = "Service purchases"
        values["service_rates_guide"] =
            "If the service has different rates, such as Standard, Premium, or Contract, add and manage them here."
        values["service_revenue"] = "Service revenue"
        values["service_sales_return"] = "Service sales return"
        values["service_sales_returns"] = "Service sales returns"
    }
}

package com.garvatia.aino.i18n

// Private helpers that add English translation entries, from "edit_money_source"
// through "income_statement", to a map passed in by the caller.
class ENStrings {

    /**
     * Writes into the caller's map and returns nothing. A plain assignment replaces any value
     * already stored under the same key, so a key repeated here or in part7 keeps whichever
     * assignment runs last. Keys are added in alphabetical order, and part7 continues from where
     * this method stops.
     */
    private fun part6(values: MutableMap<String, String>) {
        values["edit_money_source"] = "Edit money source"
        values["edit_payment"] = "Edit payment"
        values["edit_petty_cash"] = "Edit petty cash"
        values["edit_price_list"] = "Edit price list"
        values["edit_price_title"] = "Edit price title"
        values["edit_product"] = "Edit product"
        values["edit_profile"] = "Edit profile"
        values["edit_project"] = "Edit project"
        values["edit_purchase_invoice"] = "Edit purchase invoice"
        values["edit_purchase_return"] = "Edit purchase return"
        values["edit_receipt"] = "Edit receipt"
        values["edit_sales_invoice"] = "Edit sales invoice"
        values["edit_sales_return"] = "Edit sales return"
        values["edit_service"] = "Edit service"
        values["edit_transfer"] = "Edit transfer"
        values["edit_user"] = "Edit user"
        values["edit_user_information"] = "Edit user information"
        values["edit_waste_invoice"] = "Edit waste invoice"
        values["education_center"] = "Learning center"
        // Each concatenated piece ends with a space so the sentences do not run together. For
        // example, "prepared. " + "Helpful" gives "prepared. Helpful".
        values["education_center_coming_soon_message"] =
                "The Aino Learning Center is being prepared. " +
                        "Helpful guides and training videos will be available soon."

        values["effortless_invoicing"] = "Effortless invoicing"
        // Number words are stored in lowercase, unlike the capitalized labels around them.
        values["eight"] = "eight"
        values["eight_hundred"] = "eight hundred"
        values["eighteen"] = "eighteen"
        values["eighty"] = "eighty"
        values["electronic_trust_seal"] = "Electronic Trust Seal"
        values["eleven"] = "eleven"
        values["email"] = "Email"
        values["employee"] = "Employee"
        values["employee_loans"] = "Employee loans"
        values["employee_termination_reserve"] = "Employee termination benefits provision"
        values["employees"] = "Employees"
        values["employer_social_security_expense"] = "Employer social security expense"
        values["empty_description"] = "Add your first widget to see key business information in one place."
        values["empty_list"] = "This list is empty."
        values["empty_title"] = "Make your dashboard your own"
        values["enable_bluetooth"] = "Turn Bluetooth on"
        values["enable_camera_access"] = "Please enable camera access."
        values["enable_device_biometrics"] =
                "First enable biometric authentication in your device settings."

        values["end"] = "End"
        values["end_date"] = "End date"
        values["end_date_must_be_after_start_date"] = "The end date must be after the start date."
        values["end_parenthesized"] = "(End)"
        values["ending_inventory"] = "Ending inventory"
        values["ending_period_inventory"] = "Ending period inventory"
        values["endorse_check"] = "Endorse check"
        values["endorsed"] = "Endorsed"
        values["endorsed_check"] = "Endorsed check"
        values["ends_with"] = "Ends with"
        values["english"] = "English"
        values["enter_ble_notification_uuid"] =
                "Enter the BLE notification characteristic UUID"
        values["enter_ble_uuids"] =
                "Enter full BLE service and characteristic UUIDs"
        values["enter_business_name"] = "Enter business name"
        values["enter_current_password"] = "Enter current password"
        values["enter_end_date"] = "Enter the end date."
        values["enter_financial_year_title"] = "Enter the financial year title."
        values["enter_legal_name"] = "Enter legal name"
        values["enter_new_password"] = "Enter new password"
        values["enter_percentage"] = "Enter percentage"
        values["enter_printer_host"] =
                "Enter a printer host name or IP address without a URL or port"

        // The range "1–80" uses an en dash, not a hyphen.
        values["enter_printer_name"] = "Enter a printer name (1–80 characters)"
        values["enter_start_date"] = "Enter the start date."
        // The backslash before the dollar sign stops Kotlin from treating "$s" as a string
        // template, so the stored text keeps the literal "%1$s" placeholder. With the invoice
        // value "1024", this becomes "Enter the due date for invoice 1024."
        values["enter_the_due_date_for_invoice_value"] =
                "Enter the due date for invoice %1\$s."

        values["enter_your_passcode"] = "Enter your passcode"
        values["entered_code_is_incorrect"] = "The entered code is incorrect."
        values["entered_discount_code_is_not_valid"] = "The entered discount code is not valid."
        values["entered_quantity_is_not_valid"] = "The entered quantity is not valid."
        values["entry_date_is_not_valid"] = "The entry date is not valid."
        values["entry_number"] = "Entry number"
        values["entry_number_is_not_valid"] = "The entry number is not valid."
        values["entry_order"] = "Entry order"
        values["entry_total"] = "Entry total"
        values["equals"] = "Equals"
        values["equity"] = "Equity"
        values["equity_accounts"] = "Equity accounts"
        values["esfand"] = "Esfand"
        // This key and "eur_name" hold the same text. The "gbp" and "gbp_name" pair hold different
        // texts.
        values["eur"] = "Euro"
        values["eur_name"] = "Euro"
        values["excel_export"] = "Excel export"
        // The escaped quotes place literal double quotes around the argument. For example, "Sales"
        // gives: Excel export was taken from "Sales".
        values["excel_export_was_taken_from_value"] =
                "Excel export was taken from \"%1\$s\"."

        values["excel_output"] = "Excel output"
        values["exclude"] = "Exclude"
        values["expand_chart"] = "Expand chart"
        // For example, "Reports" gives "Expand Reports".
        values["expand_group"] = "Expand %1\$s"
        values["expense"] = "Expense"
        values["expense_chart"] = "Expense chart"
        values["expense_total_mismatch"] =
                "Expense total and transaction total must be equal."

        values["expenses"] = "Expenses"
        values["expired"] = "Expired"
        values["expiry_date"] = "Expiry date"
        // A single positional argument follows the colon and space. For example, a date
        // "2024-01-31" gives "Expiry date: 2024-01-31".
        values["expiry_date_value"] = "Expiry date: %1\$s"
        values["export_and_print"] = "Export and print"
        values["export_and_print_address_label"] =
                "Export and print address label"
        values["export_and_print_invoice"] = "Export and print invoice"
        values["export_and_print_receive_receipt"] = "Export and print receipt"
        values["export_and_print_was_taken_from_value"] =
                "Export and print was taken from \"%1\$s\"."

        values["export_to_excel"] = "Export to Excel"
        values["fabric_bolt"] = "Fabric bolt"
        // The product name appears inside the text itself, so the sentence takes no argument.
        values["face_id_purpose"] = "Allow Aino to use Face ID to unlock the app."
        values["failed_attempts_limit"] =
                "The number of failed attempts exceeded the allowed limit."
        values["failed_to_load_user_information"] =
                "Failed to load user information."
        values["farvardin"] = "Farvardin"
        values["fast_invoice_creation"] =
                "Create invoices or proforma invoices in just a few steps, then print or send them to your customers."

        values["fax"] = "Fax"
        values["feature_coming_soon"] = "This feature will be available soon."
        values["february"] = "February"
        values["fee"] = "Fee"
        values["fetch_close_financial_year_data_failed"] =
                "Failed to fetch financial-year closing information"
        values["fifo"] = "FIFO"
        values["fifo_full_title"] = "First in, first out (FIFO)"
        values["fifteen"] = "fifteen"
        values["fifth_position"] = "Fifth position"
        values["fifty"] = "fifty"
        values["file_could_not_be_saved_please_try_again"] =
                "File could not be saved. Please try again."
        // Under java.util.Formatter rules, %1$d takes an integer argument rather than text. For
        // example, a count of 3 gives "Files: 3".
        values["file_count"] = "Files: %1\$d"
        values["file_saved"] = "File saved successfully."
        values["file_type"] = "File type"
        values["filter"] = "Filter"
        values["final_capital"] = "Final capital"
        values["finance"] = "Finance"
        // The sentence begins with the argument, so the text passed in supplies the subject of the
        // sentence.
        values["financial_close_amount_must_be_allocatable"] =
                "%1\$s must be between zero and the allocatable amount."

        values["financial_close_backup_failed"] =
                "The financial-year closing backup failed; no data was changed."

        // Two positional arguments joined by " - ". For example, "A" and "B" give "A - B".
        values["financial_close_description_value"] =
                "%1\$s - %2\$s"

        values["financial_information"] = "Financial information"
        values["financial_manager"] = "Financial manager"
        values["financial_reports"] = "Financial reports"
        values["financial_settings"] = "Financial settings"
        values["financial_settings_load_failed"] =
                "Financial settings could not be loaded. Please try again."
    }

    private fun part7(values: MutableMap<String, String>) {
        // Continues the alphabetical run from part6 in the same map. A key that part6 also sets is
        // replaced by the value written here if this method runs second.
        values["financial_settings_value_were_updated"] =
                "Financial settings \"%1\$s\" were updated."
        values["financial_toolkit"] = "Complete financial toolkit"
        values["financial_toolkit_details"] =
                "Invoices, products, inventory, payments, cheques, documents, and practical reports together."

        values["financial_year_backup_notice"] =
                "Review account balances. A dedicated financial-year closing backup will be created before any changes."

        values["financial_year_business_is_invalid"] =
                "The financial year's business is invalid."

        // Concatenated across three pieces. Every piece but the last must end with a space, or
        // words such as "state" and "before" are joined.
        values["financial_year_close_backup_restore_notice"] =
                "The system automatically creates a database backup before closing the financial period. " +
                        "If you have forgotten an entry, you can restore the database to its state " +
                        "before the financial year was closed."

        // The first piece ends with "account " so that it reads "account balances" when joined
        // with the next piece.
        values["financial_year_close_review_notice"] =
                "Before closing the financial period, review the business balance sheet and account " +
                        "balances, and make any necessary adjusting entries."

        values["financial_year_data_unavailable"] =
                "This financial year's information is unavailable."

        // The trailing space is part of the value. Text placed after it stays separated, as in
        // "Financial year ending " followed by a date.
        values["financial_year_ending_prefix"] = "Financial year ending "
        values["financial_year_entity_mapping_not_found"] =
                "Mapping for %1\$s with ID %2\$s was not found in the new financial year."

        values["financial_year_not_found"] = "Financial year not found."
        // The first argument is the old title and the second is the new title. For example, "2023"
        // and "2024" give: Financial year title changed from "2023" to "2024".
        values["financial_year_title_changed_from_value_to_value"] =
                "Financial year title changed from \"%1\$s\" to \"%2\$s\"."

        values["financial_year_value_was_closed"] =
                "Financial year \"%1\$s\" was closed."

        values["financial_year_value_was_updated"] =
                "Financial year \"%1\$s\" was updated."

        values["finish"] = "Finish"
        values["first_invoice"] = "First"
        values["first_invoice_guide"] =
                "You can now create your first sales invoice. Finalizing it completes setup and opens " +
                        "your full business dashboard."

        values["first_name"] = "First name"
        values["first_name_required"] = "Please enter your first name."
        values["first_position"] = "First position"
        values["first_sale"] = "First sale"
        values["fiscal_year"] = "Fiscal year"
        values["fiscal_year_end_date"] = "Fiscal year end date"
        values["fiscal_year_end_date_required"] =
                "Please enter the fiscal year end date."

        // Unlike "financial_year_ending_prefix", this entry carries its own placeholder, so no
        // text needs to be appended after it.
        values["fiscal_year_ending_value"] = "Fiscal year ending %1\$s"
        values["fiscal_year_information"] = "Fiscal year information"
        values["fiscal_year_is_not_valid"] = "Fiscal year is not valid."
        values["fiscal_year_start_date"] = "Fiscal year start date"
        values["fiscal_year_start_date_required"] =
                "Please enter the fiscal year start date."

        values["fiscal_year_title"] = "Fiscal year title"
        values["fiscal_year_title_required"] =
                "Please enter the fiscal year title."

        values["five"] = "five"
        values["five_hundred"] = "five hundred"
        values["fixed_asset_insurance"] = "Fixed asset insurance"
        values["fixed_assets"] = "Fixed assets"
        values["flow_control_none"] = "None"
        values["follow_up_priority"] = "Follow-up priority"
        values["font_size"] = "Text size"
        values["forgot_your_password"] = "Forgot your password?"
        values["form_builder"] = "Form builder"
        values["forty"] = "forty"
        values["four"] = "four"
        values["four_hundred"] = "four hundred"
        values["fourteen"] = "fourteen"
        values["fourth_position"] = "Fourth position"
        values["free_24_7_support"] = "Free 24/7 support"
        values["free_subscription"] = "Free subscription"
        values["free_updates_and_access_to_new_features"] =
                "Free updates and access to new features"

        values["freight_expense"] = "Freight expense"
        values["freight_revenue"] = "Freight revenue"
        values["frequently_used_descriptions"] =
                "Frequently used descriptions"

        values["friday"] = "Friday"
        values["from"] = "From"
        values["from_date"] = "From date"
        values["from_time"] = "From time"
        values["full_fiscal_year"] = "Full fiscal year"
        values["full_name"] = "Full name"
        // This value uses a typographic apostrophe (’) rather than a straight one.
        values["full_screen_reminder_hint"] =
                "Full-screen reminders need your phone’s permission. Until then, reminders appear as heads-up notifications."

        values["funds_in_transit"] = "Funds in transit"
        values["funds_transfer"] = "Funds transfer"
        values["furniture_depreciation_expense"] = "Furniture depreciation expense"
        values["gallery"] = "Gallery"
        values["gallon"] = "Gallon"
        values["garment"] = "Garment"
        values["gbp"] = "Pound"
        values["gbp_name"] = "British pound"
        values["general"] = "General"
        values["general_expenses"] = "General expenses"
        values["general_journal"] = "General journal"
        values["general_journal_summary"] = "General journal (summary)"
        values["general_ledger"] = "General ledger"
        values["general_ledger_summary"] = "General ledger (summary)"
        // Three positional arguments in order: document, debit, credit. For example, "12", "500"
        // and "500" give "Document 12 — debit 500 — credit 500".
        values["generated_document_summary"] =
                "Document %1\$s — debit %2\$s — credit %3\$s"

        values["generated_documents"] = "Generated documents"
        values["generic"] = "Generic"
        values["get_started"] = "Let’s get started"
        values["getting_started_description"] =
                "From business setup to your first sale, one step at a time."

        values["getting_started_title"] = "Your first steps with Aino ✨"
        values["gift"] = "Gift"
        values["gigabyte_per_second"] = "Gigabyte per second"
        // This key and "glass" both map to "Cup", so the two keys show the same text.
        values["glass"] = "Cup"
        values["goblet"] = "Cup"
        values["got_it"] = "Got it"
        values["gram"] = "Gram"
        values["grand_total"] = "Grand total"
        values["greater_than"] = "Greater than"
        values["greater_than_or_equal_to"] = "Greater than or equal to"
        values["green"] = "Green"
        values["gregorian"] = "Gregorian"
        values["group"] = "Group"
        values["group_created"] = "Group created successfully."
        values["group_deleted"] = "Group deleted successfully."
        values["group_has_subgroups"] =
                "This group has subgroups, so you cannot delete it."

        values["group_load_failed"] =
                "Group information could not be loaded. Please try again."

        // The old name comes first and the new name second, matching the order of %1$s and %2$s.
        values["group_name_changed_from_value_to_value"] =
                "Group name changed from \"%1\$s\" to \"%2\$s\"."

        values["group_name_required"] = "Please enter the group name."
        values["group_updated"] = "Group updated successfully."
        values["group_value_was_created"] =
                "Group \"%1\$s\" was created."

        values["group_value_was_deleted"] =
                "Group \"%1\$s\" was deleted."

        values["group_value_was_updated"] =
                "Group \"%1\$s\" was updated."

        values["half_dozen"] = "Half dozen"
        values["have_a_discount_code"] = "Have a discount code?"
        values["hidden"] = "Hidden"
        values["hide_hidden_items"] = "Hide hidden items"
        values["hide_item"] = "Hide"
        values["hide_unavailable_stock"] =
                "Hide products with zero or negative stock in sales invoices"

        values["horizontal_spacing"] = "Horizontal spacing"
        values["hospitality_expense"] = "Hospitality and pantry expense"
        values["hour"] = "Hour"
        values["hourly_restriction"] = "Hourly restriction"
        values["housing_and_food_allowance"] = "Housing and food allowance"
        // This value includes "one", unlike the key. It reads "one hundred", while "eight_hundred"
        // reads "eight hundred" with no leading word.
        values["hundred"] = "one hundred"
        values["iban"] = "IBAN"
        values["identity_information"] = "Identity information"
        values["image"] = "Image"
        values["image_processing_failed_please_try_again"] =
                "Image processing failed. Please try again."

        values["image_was_not_selected_please_try_again"] =
                "Image was not selected. Please try again."

        values["immediately"] = "Immediately"
        values["import_from_excel"] = "Import from Excel"
        values["in"] = "In"
        values["in_collection"] = "In collection"
        values["inactive"] = "Inactive"
        values["include"] = "Include"
        values["including_invoice"] = "Including invoice"
        values["income"] = "Income"
        values["income_chart"] = "Income chart"
        values["income_cheque_locked"] =
                "This income cannot be deleted because the status of one of its cheques has changed."

        values["income_statement"] = "Income statement"
    }
}

package com.garvatia.aino.i18n

/**
 * Holds the English UI text, keyed by string id. Lookups go through values; a missing id gives
 * null from Map.get, not an error.
 */
object ENStrings {
    /**
     * The default lazy mode is synchronized. The map is built once, on the first read of values,
     * and that result is reused after that. If several threads read it first at the same moment,
     * the builder still runs only once.
     */
    val values: Map<String, String> by lazy {
        // 2_898 is only a starting capacity for the builder. It avoids rehashing while the entries
        // are added, but it does not limit them. If the real count is higher or lower, only memory
        // and speed change, and nothing fails. Once this block returns, the map is read-only, so
        // the MutableMap given to each part can only be written during this call.
        buildMap(2_898) {
            // The parts run in this order. put replaces an existing value, so if a key appears in
            // two parts, the later part wins and no error is raised. Each part is a separate
            // method because the JVM limits a method's bytecode to 64 KB, and one function holding
            // every entry would get close to that limit.
            part0(this)
            part1(this)
            part2(this)
            part3(this)
            part4(this)
            part5(this)
            part6(this)
            part7(this)
            part8(this)
            part9(this)
            part10(this)
            part11(this)
            part12(this)
            part13(this)
            part14(this)
            part15(this)
            part16(this)
            part17(this)
            part18(this)
            part19(this)
            part20(this)
            part21(this)
            part22(this)
        }
    }

    /**
     * Writes the first group of entries into the builder passed from values. It keeps no reference
     * to the map. Keys appear in alphabetical order, and part1 continues where this part stops.
     */
    private fun part0(values: MutableMap<String, String>) {
        values.put("a4", "A4")
        values.put("a5", "A5")
        values.put("a_conversion_factor_greater_than_zero_required", "Please enter a conversion factor greater than zero.")
        values.put("a_description_is_required_for_a_waste_invoice", "A description is required for a waste invoice.")
        values.put("a_new_update_is_available", "A new update is available.")
        values.put("a_valid_credit_amount_required", "Please enter a valid credit amount.")
        values.put("a_valid_debit_amount_required", "Please enter a valid debit amount.")
        values.put("a_valid_value_required", "Please enter a valid value.")
        values.put("a_waste_invoice_cannot_be_recorded_as_a_draft", "A waste invoice cannot be recorded as a draft.")
        values.put("aban", "Aban")
        values.put("about_aino", "About Aino")
        values.put("accepted", "Accepted")
        values.put("access", "Access")
        values.put("access_time_restriction", "Access time restriction")
        values.put("access_to_previous_financial_years", "Access to previous financial years")
        values.put("access_your_data_anywhere_on_all_devices", "Access your data anywhere on all devices")
        values.put("account", "Account")
        values.put("account_books", "Account books")
        values.put("account_chart", "Account chart")
        values.put("account_created", "Account created successfully.")
        values.put("account_explorer", "Account explorer")
        values.put("account_has_children", "This account has subaccounts, so you cannot delete it.")
        values.put("account_has_transactions", "This account has recorded transactions, so you cannot delete it.")
        values.put("account_holder_name", "Account holder name")
        values.put("account_key_bank_accounts", "Bank accounts")
        values.put(
            "account_load_failed",
            "Account information could not be loaded. Please try again."
        )
        values.put("account_locked", "This account is locked.")
        // In the Kotlin source "\$" is an escape, so the stored text is the Java positional
        // specifier %1$s. This message takes two arguments, and %1$s and %2$s pick them by
        // position. A translation can therefore reorder them without changing the caller.
        values.put("account_name_changed_from_value_to_value", "Account name changed from \"%1\$s\" to \"%2\$s\".")
        values.put("account_name_required", "Please enter the account name.")
        values.put("account_number", "Account number")
        values.put("account_review", "Account review")
        values.put("account_transactions", "Account transactions")
        values.put("account_updated", "Account updated successfully.")
        // Each of these "was created/deleted/updated" messages expects exactly one argument, which
        // goes into the quotes. If String.format receives fewer arguments than the text refers to,
        // it throws MissingFormatArgumentException.
        values.put("account_value_was_created", "Account \"%1\$s\" was created.")
        values.put("account_value_was_deleted", "Account \"%1\$s\" was deleted.")
        values.put("account_value_was_updated", "Account \"%1\$s\" was updated.")
        values.put("accountant", "Accountant")
        values.put("accounting", "Accounting")
        values.put("accounting_app", "Aino accounting app")
        values.put("accounting_code", "Accounting code")
        values.put("accounting_code_is_duplicated", "The accounting code is duplicated.")
        values.put("accounting_code_is_not_valid", "The accounting code is not valid.")
        values.put("accounting_document", "Accounting document")
        values.put("accounting_journal_entry", "Journal entry")
        values.put("accounting_reports", "Accounting reports")
        values.put("accounts", "Accounts")
        values.put("accounts_and_notes_payable", "Accounts and notes payable")
        values.put("accounts_include_children", "Accounts (balances include subaccounts)")
        values.put("accounts_payable", "Accounts payable")
        values.put("accounts_receivable", "Accounts receivable")
        values.put("accounts_receivable_documents", "Notes receivable")
        values.put("accounts_table", "Chart of accounts")
        values.put("accounts_with_transactions", "Accounts with transactions")
        values.put("accumulated_building_depreciation", "Accumulated building depreciation")
        values.put("accumulated_depreciation", "Accumulated depreciation")
        values.put("accumulated_furniture_depreciation", "Accumulated office furniture depreciation")
        values.put("accumulated_vehicle_depreciation", "Accumulated vehicle depreciation")
        values.put("activate_subscription", "Activate subscription")
        values.put("active", "Active")
        values.put("active_sessions", "Active sessions")
        values.put("active_subscription", "Active subscription")
        values.put("activity_field", "Activity field")
        values.put("add_bank_account", "Add bank account")
        values.put("add_banking_title", "Add banks and cashboxes 🏦")
        values.put("add_cashbox", "Add a cashbox")
        values.put("add_contact", "Add contact")
        values.put("add_contacts_title", "Add your business contacts 🤝")
        values.put("add_description", "Add description")
        values.put("add_expense", "Add expense")
        values.put("add_group", "Add group")
        values.put("add_income", "Add income")
        values.put("add_item", "Add item")
        values.put("add_money_source", "Add money source")
        values.put("add_opening_balance", "Add opening balance")
        values.put("add_payment", "Add payment")
        values.put("add_person", "Add a person")
        values.put("add_photo", "Add photo")
        values.put("add_price_title", "Add price title")
        values.put("add_product", "Add a product")
        values.put("add_product_service", "Add product / service")
        values.put("add_products_title", "Add products and services 📦")
        values.put("add_project", "Add project")
        values.put("add_receipt", "Add receipt")
        values.put("add_row", "Add row")
        values.put("add_service", "Add a service")
        values.put("add_shareholder", "Add shareholder")
        values.put("add_shareholder_guide", "Select this button to add a new shareholder.")
        values.put("add_shareholders_title", "Add owners and their shares 👥")
        values.put("add_to_dashboard", "Add to dashboard")
        values.put(
            "add_transaction_hint",
            "Tap the + button at the bottom of the page to add a transaction."
        )
        values.put("add_user", "Add user")
        values.put("add_widget", "Add widget")
        // %1$d takes an integer. If a String is passed when this text is formatted with
        // String.format, it throws IllegalFormatConversionException.
        values.put("addition_name_is_required_in_row_value", "Addition name is required in row %1\$d.")
        values.put("additions", "Additions")
        values.put("address", "Address")
        values.put("address_information", "Address information")
        values.put("advance_receipts", "Advance receipts")
        values.put("advanced", "Advanced")
        values.put("advertising_expense", "Advertising expense")
        values.put("aed", "Dirham")
        values.put("aed_name", "UAE dirham")
        values.put("afn", "Afghani")
        values.put("afn_name", "Afghan afghani")
        values.put("after_1_hour", "After 1 hour")
        values.put("after_1_minute", "After 1 minute")
        values.put("after_5_hours", "After 5 hours")
        values.put("after_5_minutes", "After 5 minutes")
        values.put("aino_accounting", "Aino Accounting")
        values.put(
            "aino_address",
            "Sample Tech Ltd., Unit 1, Ground Floor, 12 Example Road, Demo City"
        )
        values.put(
            "aino_capabilities",
            "Capabilities that make Aino a dependable companion for your business"
        )
        values.put(
            "aino_copyright",
            "All rights reserved for Aino Accounting."
        )
        values.put(
            "aino_history",
            "Our journey began in 2018 at Kurdistan Province Science and Technology Park with a clear goal: to make accounting simpler for business owners. From the earliest days, we have developed Aino step by step, guided by our team’s experience and a close understanding of real business needs. Today, Aino is a comprehensive, cloud-based, multi-user accounting app that keeps up-to-date financial information available to you and your team across devices with an internet connection, while bringing invoicing, inventory, payments, and reporting into one integrated experience. For us, trust grows by listening to users and continually improving the product, so Aino can remain a dependable companion for managing your business today and helping it grow tomorrow."
        )
        values.put("aino_logo", "Aino logo")
        values.put(
            "aino_mission",
            "Our mission at Aino is to simplify financial management through cloud-based, multi-user accounting, so every business owner can manage their finances and make better-informed decisions without specialized accounting knowledge. We want up-to-date business information to be with you wherever you have an internet connection, with the ability to collaborate using defined user permissions, manage independent businesses under one account, and continue working on your preferred device. We focus on ease of use, clear information, and continuous improvement so you can spend less time on accounting complexity and more time serving customers and growing your business."
        )
        values.put(
            "aino_overview",
            "Aino is an integrated accounting app for managing business finances, helping you spend less time on complexity and make room to focus on growth."
        )
        values.put("aino_phone", "+1 555 0100")
        values.put("aino_social_media", "Aino on social media")
        values.put("aino_story", "The Aino story")
        values.put("all", "All")
        values.put(
            "all_in_one_accounting",
            "Aino is an all-in-one app that makes business accounting simpler than ever."
        )
        values.put("all_levels", "All levels")
        values.put("all_reports", "All reports")
        values.put("all_widgets_added", "All available widgets have been added")
        // %1$s takes whatever text the caller passes, so any number formatting has to happen
        // before the call.
        values.put("allocatable_net_profit_value", "Allocatable net profit: %1\$s")
        values.put("allow_duplicate_rows_in_invoices", "Allow duplicate rows in invoices")
        values.put(
            "allow_invoices_when_credit_limit_is_insufficient",
            "Allow invoices when credit limit is insufficient"
        )
        values.put(
            "allow_invoices_when_inventory_is_insufficient",
            "Allow invoices when inventory is insufficient"
        )
        values.put("allow_journal_entry_posting", "Allow journal entry posting")
    }

    /**
     * Continues the alphabetical run started in part0 and writes into the same builder. Its keys
     * must not repeat ones already written, or the value in this part silently replaces the
     * earlier one.
     */
    private fun part1(values: MutableMap<String, String>) {
        values.put(
            "always_with_you_on_every_device",
            "Always with you, on every device"
        )
        values.put("amber", "Golden")
        values.put("amount", "Amount")
        values.put("amount_is_outside_allocatable_range", "The amount is outside the allocatable range.")
        values.put("amount_required", "Please enter the amount.")
        values.put(
            "an_unknown_error_occurred_please_try_again",
            "An unknown error occurred. Please try again."
        )
        // The spaces before and after the word are part of the stored value. Trimming them would
        // run together the words in any text that is built with it.
        values.put("and", " and ")
        values.put("android_and_ios", "Android & iOS")
        values.put("annual_income_tax", "Income tax payable reserve")
        values.put("api_version_is_not_valid", "API version is not valid.")
        values.put("app_appearance", "App appearance")
        values.put("app_calendar", "App calendar")
        values.put(
            "app_load_failed",
            "Aino did not finish loading. Check your internet connection and try again. If the problem continues, repair the app files."
        )
        values.put("app_name", "Aino")
        values.put("app_theme", "App theme")
        values.put("apply", "Apply")
        values.put("approve", "Approve")
        values.put("approved", "Approved")
        values.put("april", "April")
        values.put("arabic", "Arabic")
        values.put("archive", "Archive")
        values.put("assets", "Assets")
        values.put("assets_asset_account_balance", "Assets (asset account balance)")
        values.put("assignment_date", "Assignment date")
        values.put("at_least_one_letter_and_one_number", "At least one letter and one number")
        // This $ stays literal because a space follows it. A $ followed by a letter or a brace
        // would start a Kotlin string template and change the value.
        values.put(
            "at_least_one_special_character_example_and",
            "At least one special character (example: # ? ! $ & @)"
        )
        values.put("attention", "Attention")
        values.put("august", "August")
        values.put("auto_cut_unsupported", "This model or print protocol does not support automatic cutting.")
        values.put("auto_lock", "Auto lock")
        values.put("auto_update_purchase_price", "Automatically update purchase price after saving a purchase invoice")
        values.put("auto_update_sales_price", "Automatically update sales price after saving a sales invoice")
        values.put("automatic", "Automatic")
        values.put("automatic_person_balance_document", "Automatically create person balancing document")
        values.put("autumn", "Autumn")
        values.put("available_everywhere", "Available on every platform")
        values.put("average_price", "Average price")
        values.put("average_purchase_price", "Average purchase price")
        values.put("average_sales_price", "Average sales price")
        values.put("azar", "Azar")
        values.put("backup", "Backup")
        // The 5 minutes here, and the 10 backups in backup_limit, are fixed text rather than
        // format arguments. A limit passed at runtime will not change these messages.
        values.put("backup_cooldown", "A new backup can be created 5 minutes after the previous backup.")
        values.put("backup_created", "Backup created successfully.")
        values.put("backup_deleted", "Backup deleted successfully.")
        values.put("backup_limit", "You can keep up to 10 backups at any time.")
        values.put(
            "backup_restore_failed",
            "The backup could not be restored due to a server error. Try again and contact support if the problem persists."
        )
        values.put("backup_restore_file_missing", "This backup file is missing from the server. Contact support to locate it.")
        values.put(
            "backup_restore_incompatible_schema",
            "The backup structure is incompatible with this version. Contact support to convert it without discarding data."
        )
        values.put(
            "backup_restore_invalid_archive",
            "The backup is incomplete or invalid and was not restored. Your current business data has not changed."
        )
        values.put(
            "backup_restore_invalid_data",
            "The backup was not restored because records or their relationships are invalid. Your current data has not changed. Contact support."
        )
        values.put("backup_restore_not_found", "The selected backup was not found. Refresh the backup list.")
        values.put("backup_restore_unsupported_format", "This backup format version is not supported. Contact support to convert the file.")
        values.put("backup_restored", "Restore backup")
        values.put("backup_restored_successfully", "Backup restored successfully.")
        values.put("backup_value_was_created", "Backup \"%1\$s\" was created.")
        values.put("backup_value_was_deleted", "Backup \"%1\$s\" was deleted.")
        values.put("backup_value_was_restored", "Backup \"%1\$s\" was restored.")
        values.put("bad_debt_expense", "Bad debt expense")
        values.put("bag", "Bag")
        values.put("bahman", "Bahman")
        values.put("balance", "Balance")
        values.put("balance_settled", "Balance: Settled")
        values.put("balance_sheet", "Balance sheet")
        values.put("balance_sheet_is_balanced", "Balance sheet is balanced")
        values.put("balance_sheet_is_not_balanced", "The balance sheet is not balanced")
        values.put("balance_side", "Balance type")
        values.put("balance_transfer_completed", "Balance transfer completed")
        values.put(
            "balance_transfer_completed_description",
            "The next financial year and its opening document are ready. Use the financial-year selector to enter it."
        )
        // Takes two string arguments, and they are used by position in this order.
        values.put("balance_value_value", "Balance: %1\$s %2\$s")
        values.put("bale", "Bale")
        values.put("bale_support", "Bale support")
        values.put("bank", "Bank")
        values.put("bank_account_turnover", "Bank account turnover")
        values.put("bank_account_value_was_created", "Bank account \"%1\$s\" was created.")
        values.put("bank_account_value_was_deleted", "Bank account \"%1\$s\" was deleted.")
        values.put("bank_account_value_was_updated", "Bank account \"%1\$s\" was updated.")
        values.put("bank_accounts", "Bank accounts")
        values.put("bank_and_cash", "Bank and cash")
        values.put("bank_ansar", "Ansar Bank")
        values.put("bank_ayande", "Ayandeh Bank")
        values.put("bank_blue", "BluBank")
        values.put("bank_cash", "Cash")
        values.put("bank_cashbox_wallet_account_turnover", "Bank, cashbox, wallet, account turnover")
        values.put("bank_collection_account", "Bank collection account")
        values.put(
            "bank_details_guide",
            "Enter the bank name and, when needed, details such as branch, account number, card number, IBAN, account holder, and POS number."
        )
        values.put("bank_dey", "Dey Bank")
        values.put("bank_eghtesade_novin", "Eghtesad Novin Bank")
        values.put("bank_etebare_tosee", "Tosee Credit Institution")
        values.put("bank_gardeshgari", "Tourism Bank")
        values.put("bank_ghavamin", "Ghavamin Bank")
        values.put("bank_guarantees", "Bank guarantees")
        values.put("bank_hekmat", "Hekmat Iranian Bank")
        values.put("bank_iran_venezoela", "Iran-Venezuela Bank")
        values.put("bank_iran_zamin", "Iran Zamin Bank")
        values.put("bank_karafarin", "Karafarin Bank")
        values.put("bank_keshavarzi", "Bank Keshavarzi")
        values.put("bank_khavarmiane", "Middle East Bank")
        values.put("bank_kosar", "Kosar Credit Institution")
        values.put("bank_late_penalties", "Bank late payment penalties")
        values.put("bank_maskan", "Bank Maskan")
        values.put("bank_mehr", "Mehr Iran Bank")
        values.put("bank_mehre_eghtesad", "Mehr Eqtesad Bank")
        values.put("bank_melat", "Bank Mellat")
        values.put("bank_melli", "Bank Melli")
        values.put("bank_name_required", "Please enter the bank name.")
        values.put("bank_parsian", "Parsian Bank")
        values.put("bank_pasargad", "Pasargad Bank")
        values.put("bank_post_bank", "Post Bank")
        values.put("bank_refah", "Refah Bank")
        values.put("bank_resalat", "Resalat Bank")
        values.put("bank_saderat", "Bank Saderat")
        values.put("bank_saman", "Saman Bank")
        values.put("bank_sanat_maadan", "Bank of Industry and Mine")
        values.put("bank_sarmaye", "Sarmayeh Bank")
        values.put("bank_sepah", "Sepah Bank")
        values.put("bank_service_fee", "Bank service fee")
        values.put("bank_service_fees", "Bank service fees")
        values.put("bank_shahr", "Shahr Bank")
        values.put("bank_sina", "Sina Bank")
        values.put("bank_tejarat", "Tejarat Bank")
        values.put("bank_tosee_saderat", "Export Development Bank")
        values.put("bank_tosee_taavon", "Tosee Taavon Bank")
        values.put("bank_turnover", "Bank turnover")
        values.put("banking", "Banking")
        values.put("banking_expenses", "Banking expenses")
        values.put(
            "banking_guide",
            "Add bank accounts for bank receipts and payments, and cashboxes for cash transactions. One bank account or cashbox is enough to continue."
        )
        values.put("banking_information", "Banking information")
        values.put("banks", "Banks")
    }

}

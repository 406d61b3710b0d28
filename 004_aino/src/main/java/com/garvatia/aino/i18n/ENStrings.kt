/*
 * Supplies the English interface and message text as one read-only map from snake_case keys to
 * strings, built the first time values is read. The lazy initializer creates a builder map and
 * hands it to twenty-three private helpers, part0 through part22, in that fixed order. Each helper
 * adds its own run of keys to the same builder, some taking it as a parameter and some as an
 * extension receiver. Many values are templates with positional markers such as %1$s or %2$d that
 * a caller fills with arguments; the rest are shown exactly as written.
 */
package com.garvatia.aino.i18n

/**
 * As a Kotlin object, ENStrings has a single instance per class loader, created on first
 * reference. That first reference does not fill any map, because the only state is the lazy
 * delegate below, whose initializer has not run yet. Callers reach the text only through values,
 * so every part function can stay private and can be renamed, merged or split without touching
 * callers. A lookup with a key that no part writes finds nothing: get returns null and getValue
 * throws NoSuchElementException.
 */
object ENStrings {
    /**
     * lazy with no mode argument uses LazyThreadSafetyMode.SYNCHRONIZED. The first thread to read
     * values runs the block while any concurrent reader waits, and every later read returns the
     * same map instance without rebuilding it. If the block threw, the delegate would stay
     * uninitialized and the next read would run the whole block again, starting from a fresh empty
     * builder. The first read pays for building every entry at once, which matters if that read
     * happens on a latency-sensitive path such as first screen drawing.
     */
    val values: Map<String, String> by lazy {
        // buildMap gives the lambda a fresh MutableMap<String, String> as its receiver and returns
        // it typed as a read-only Map once the lambda finishes; the key and value types are
        // inferred from the declared type of values. 2_898 is only an initial capacity hint, with
        // the underscore as a digit separator, so more or fewer entries change neither correctness
        // nor content, only how often the table may grow. The standard library documents that the
        // built map iterates entries in the order they were first added, so iteration follows the
        // call order below.
        buildMap(2_898) {
            // Inside the buildMap lambda, this is the builder map, and it is passed explicitly to
            // the helpers declared with a values parameter. Each helper writes straight into that
            // one map and returns Unit, so nothing is copied or merged between parts, and no part
            // ever sees a map other than the builder.
            part0(this)
            part1(this)
            part2(this)
            part3(this)
            // part4 and part5 are extension functions on MutableMap, so a bare call here resolves
            // against the lambda's implicit receiver, the same builder that part0 to part3
            // received as an argument. Mixing the two call styles does not change where the
            // entries land or their insertion order.
            part4()
            part5()
            part6(this)
            part7(this)
            part8(this)
            part9(this)
            part10(this)
            part11(this)
            // part12 and part13 are the other pair of extension-style helpers. Like part4 and
            // part5 they need no argument, because the builder is the implicit receiver of the
            // lambda at this point.
            part12()
            part13()
            part14(this)
            part15(this)
            part16(this)
            part17(this)
            part18(this)
            part19(this)
            part20(this)
            part21(this)
            // part22 is the last writer. Map.put replaces the value of an existing equal key, so
            // if a key also appeared in an earlier part, the text written here would be the one
            // kept. The order of these calls is therefore the precedence order for any repeated
            // key, and reordering them could change what a lookup returns.
            part22(this)
        }
    }

    /**
     * Writes the first run of keys, from a4 to allow_journal_entry_posting, with explicit
     * values.put calls. The previous value that each put returns is discarded, so a repeat of a
     * key in this part would overwrite silently. part1 continues with the key that follows
     * allow_journal_entry_posting in alphabetical order, and each later part likewise begins where
     * the previous one ends.
     */
    private fun part0(values: MutableMap<String, String>) {
        // Keys are case-sensitive strings. These two keep their uppercase forms only in the
        // values, so a lookup of the uppercase key text would find nothing and get would return
        // null.
        values.put("a4", "A4")
        values.put("a5", "A5")
        values.put("a_conversion_factor_greater_than_zero_required", "Please enter a conversion factor greater than zero.")
        values.put("a_description_is_required_for_a_waste_invoice", "A description is required for a waste invoice.")
        values.put("a_new_update_is_available", "A new update is available.")
        values.put("a_valid_credit_amount_required", "Please enter a valid credit amount.")
        values.put("a_valid_debit_amount_required", "Please enter a valid debit amount.")
        values.put("a_valid_value_required", "Please enter a valid value.")
        values.put("a_waste_invoice_cannot_be_recorded_as_a_draft", "A waste invoice cannot be recorded as a draft.")
        // One of twelve month-name keys spread through the alphabet: farvardin, ordibehesht,
        // khordad, tir, mordad, shahrivar, mehr, aban, azar, dey, bahman and esfand. Their values
        // are capitalised transliterations, unlike the Gregorian month keys january to december,
        // which map to the English names. The key dey is separate from bank_dey, which holds an
        // institution name.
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
        // account_has_children and account_has_transactions are complete sentences with no
        // placeholder, so the account's name cannot be inserted into them. A message that names
        // the account uses a template such as account_value_was_deleted below, which takes the
        // name as %1$s.
        values.put("account_has_children", "This account has subaccounts, so you cannot delete it.")
        values.put("account_has_transactions", "This account has recorded transactions, so you cannot delete it.")
        values.put("account_holder_name", "Account holder name")
        values.put("account_key_bank_accounts", "Bank accounts")
        // The call is spread over several source lines only for width. The key and the value are
        // the same two arguments as in the one-line puts, and the source line breaks are not part
        // of the stored text.
        values.put(
            "account_load_failed",
            "Account information could not be loaded. Please try again."
        )
        values.put("account_locked", "This account is locked.")
        // In an ordinary Kotlin string, $ starts a template, so %1$s written plainly would try to
        // insert a variable named s. The backslash makes the dollar sign literal, and the stored
        // text holds %1$s. The markers follow Java Formatter positional syntax: formatting with
        // "Cash" and "Main cash" gives Account name changed from "Cash" to "Main cash". The
        // backslash-quote escapes store plain double-quote characters.
        values.put("account_name_changed_from_value_to_value", "Account name changed from \"%1\$s\" to \"%2\$s\".")
        values.put("account_name_required", "Please enter the account name.")
        values.put("account_number", "Account number")
        values.put("account_review", "Account review")
        values.put("account_transactions", "Account transactions")
        values.put("account_updated", "Account updated successfully.")
        // account_value_was_created, account_value_was_deleted and account_value_was_updated share
        // one shape, a single %1$s between quotes. Formatting with "Sales" gives Account "Sales"
        // was created. The same value_was pattern recurs for banks, cashboxes, contacts, groups,
        // projects and other records further down.
        values.put("account_value_was_created", "Account \"%1\$s\" was created.")
        values.put("account_value_was_deleted", "Account \"%1\$s\" was deleted.")
        values.put("account_value_was_updated", "Account \"%1\$s\" was updated.")
        values.put("accountant", "Accountant")
        values.put("accounting", "Accounting")
        // accounting_app and aino_accounting hold the app's name in two wordings. Values are only
        // ever looked up by key, so two keys may hold similar or even identical text without
        // conflict.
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
        // The emoji is written directly into the literal, so the source must be read as UTF-8, the
        // Kotlin default. This character lies outside the Basic Multilingual Plane and counts as
        // two Char units in String.length. Code that measures or truncates these strings by length
        // would cut such a character in half.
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
        // add_shareholder_guide and the other *_guide keys hold full instructional sentences,
        // while keys like add_shareholder hold short button labels. A guide that names a button
        // repeats the label's wording inside its own text. Changing a label therefore leaves any
        // guide that quotes it unchanged.
        values.put("add_shareholder_guide", "Select this button to add a new shareholder.")
        values.put("add_shareholders_title", "Add owners and their shares 👥")
        values.put("add_to_dashboard", "Add to dashboard")
        values.put(
            "add_transaction_hint",
            "Tap the + button at the bottom of the page to add a transaction."
        )
        values.put("add_user", "Add user")
        values.put("add_widget", "Add widget")
        // %1$d expects an integer argument, so formatting with 3 gives Addition name is required
        // in row 3. Java's Formatter rejects a String for %d with
        // IllegalFormatConversionException, which is why row numbers in these messages must be
        // passed as numbers rather than preformatted text.
        values.put("addition_name_is_required_in_row_value", "Addition name is required in row %1\$d.")
        values.put("additions", "Additions")
        values.put("address", "Address")
        values.put("address_information", "Address information")
        values.put("advance_receipts", "Advance receipts")
        values.put("advanced", "Advanced")
        values.put("advertising_expense", "Advertising expense")
        // Currency entries come in pairs: a short key holding a brief label (Dirham) and a key
        // with the _name suffix holding the full name (UAE dirham). Several short labels repeat
        // across currencies, such as Dinar or Rial, so only the _name entry tells them apart in
        // the text.
        values.put("aed", "Dirham")
        values.put("aed_name", "UAE dirham")
        values.put("afn", "Afghani")
        values.put("afn_name", "Afghan afghani")
        // after_1_hour, after_1_minute, after_5_hours and after_5_minutes are display text only.
        // The map stores no numeric duration for them, so changing a number here changes only what
        // the user reads.
        values.put("after_1_hour", "After 1 hour")
        values.put("after_1_minute", "After 1 minute")
        values.put("after_5_hours", "After 5 hours")
        values.put("after_5_minutes", "After 5 minutes")
        values.put("aino_accounting", "Aino Accounting")
        // Fixed contact text with no placeholder. It is returned exactly as written, punctuation
        // included, and is not assembled from any other key.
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
        // One long paragraph kept in a single literal. The typographic apostrophe ’ is a literal
        // character, not an escape, and the text contains no % sign, so a positional formatter
        // would leave it unchanged.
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
        // The amount arrives as %1$s, a string, so the caller formats the number, with digits,
        // separators and any currency, before inserting it. A %d here would instead require an
        // integer argument and would leave number formatting to the formatter.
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
     * Writes the next run of keys, from always_with_you_on_every_device to banks, in the same
     * explicit values.put style as part0. part2 picks up the alphabet at bar_chart.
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
        // The value carries a leading and a trailing space, so it can sit directly between two
        // items: "A" + this value + "B" gives A and B. Trimming those spaces would make the joined
        // words touch.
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
        // A lone $ followed by a space does not start a template in Kotlin, so this value needs no
        // escape and stores the dollar sign as written. Only a $ followed by an identifier
        // character or an opening brace is read as a template.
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
        // The five-minute wait here and the ten-backup cap on the next lines exist only as words
        // inside the sentences. Editing these numbers changes the message and nothing else in this
        // map.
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
        // backup_restored holds an action title rather than a past-tense confirmation. The success
        // message is the separate backup_restored_successfully key two lines below, so the key
        // name alone does not say which text a caller gets.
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
        // Two string arguments in order with one space between them. Formatting with "1,200" and
        // "Cr" gives Balance: 1,200 Cr.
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
        // The bank_ keys from here on map to institution display names. The key spellings are
        // transliterations that often differ from the English display spelling, so a lookup must
        // use the key exactly as it stands rather than anything derived from the displayed name.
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
        // Not every bank_ key is an institution name: bank_cash, bank_collection_account,
        // bank_details_guide, bank_guarantees, bank_late_penalties, bank_name_required,
        // bank_service_fee(s) and bank_turnover sit in the same prefix range. The prefix alone
        // therefore cannot be used to collect the list of institutions.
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
        // bank_service_fee and bank_service_fees are separate keys with singular and plural text.
        // Each caller gets whichever wording its own key names.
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

    /**
     * values.apply makes values the receiver of the block, so each bare put resolves to
     * values.put. Every value in this part is a raw triple-quoted string, which processes no
     * backslash escapes. That is why the quotes inside these texts appear directly and the dollar
     * sign needs another form, as ble_disconnected_code shows.
     */
    private fun part2(values: MutableMap<String, String>) {
        values.apply {
            put("bar_chart", """Bar""")
            put("barcode", """Barcode""")
            put("barcode_is_duplicated", """The barcode is duplicated.""")
            put("barcode_scanner_disabled", """Barcode scanner disabled.""")
            put("barcode_scanner_enabled", """Barcode scanner enabled.""")
            put("barrel", """Barrel""")
            put("base_salary_expense", """Base salary""")
            put("based_on_purchase_price", """Based on purchase price""")
            put("basket", """Basket""")
            put("bazaar_connection_failed", """Could not connect to Cafe Bazaar.""")
            put("before_invoice", """Before invoice""")
            put("before_starting_operation", """Before starting""")
            put("beginning_inventory", """Beginning inventory""")
            put("between", """Between""")
            put("bid_and_tender_deposits", """Bid and tender deposits""")
            put("billion", """billion""")
            put("billions", """billions""")
            put("biometric_authentication", """Biometric authentication""")
            put("biometrics_unsupported", """Your device does not support biometric authentication.""")
            put("black_mark_model_required", """Black-mark feed requires a supported Woosim model.""")
            put("ble_buffer_overflow", """BLE notification buffer overflow""")
            put("ble_characteristic_missing", """BLE characteristic not found""")
            put("ble_connection_failed", """BLE connection failed""")
            put("ble_disconnected", """BLE disconnected""")
            // Inside a raw string, backslash-dollar would stay as two characters, so the code
            // writes ${'$'}, a template expression whose value is the Char '$'. The stored text is
            // therefore BLE disconnected (%1$s), and formatting with "133" gives BLE disconnected
            // (133).
            put("ble_disconnected_code", """BLE disconnected (%1${'$'}s)""")
            put("ble_endpoint_missing", """Printer BLE service/characteristic not found""")
            put("ble_not_writable", """BLE characteristic is not writable""")
            put("ble_notification_missing", """BLE notification channel unavailable""")
            put("ble_notifications_required", """This Phomemo model requires a BLE notification channel""")
            put("ble_open_failed", """Cannot open BLE printer""")
            // Two string arguments. Formatting with "write" and "8" gives BLE operation failed:
            // write (8).
            put("ble_operation_failed", """BLE operation failed: %1${'$'}s (%2${'$'}s)""")
            put("ble_response_unexpected", """Unexpected BLE response""")
            put("ble_scan_failed", """BLE scan failed (%1${'$'}s)""")
            put("ble_scanner_unavailable", """BLE scanner unavailable""")
            put("ble_service_missing", """BLE service not found""")
            put("ble_unacknowledged_required", """M02X requires BLE write without response""")
            put("blue", """Blue""")
            put("bluetooth_disconnected", """Bluetooth disconnected""")
            put("bluetooth_printing_purpose", """Connect to your Bluetooth receipt and address label printer.""")
            put("bluetooth_unavailable", """Bluetooth permission or support is unavailable""")
            put("board", """Board""")
            put("bolt", """Bolt""")
            put("bonuses_and_rewards_expense", """Bonuses and rewards""")
            put("bonuses_payable", """Bonuses payable""")
            put("bottle", """Bottle""")
            put("box", """Box""")
            put("branch", """Branch""")
            put("branch_code", """Branch code""")
            put("browser_start_failed", """Your browser could not start Aino. Update your browser and operating system, then try again.""")
            put("bucket", """Bucket""")
            put("build_dashboard", """Build your dashboard""")
            put("build_description", """Add the widgets you need and arrange them""")
            put("building", """Building""")
            put("building_depreciation_expense", """Building depreciation expense""")
            put("bulk_update_product_price", """Bulk update product price""")
            put("bundle", """Bundle""")
            put("burner", """Burner""")
            put("business", """Business""")
            put("business_access_denied", """You do not have access to this business.""")
            put("business_access_time_restricted", """Your access to this business is restricted at this time.""")
            // The raw string spans three source lines, and the line breaks are part of the stored
            // value. No trimIndent or trimMargin is applied, so the continuation lines start at
            // the first column; indenting them would add spaces to the start of each message line.
            // %1$s and %2$s are filled in order, the second inside double quotes.
            put("business_created_sms_message", """Dear %1${'$'}s,
The accounting system for business "%2${'$'}s" was created successfully.
Aino Accounting / ledgerapp.example""")
            put("business_data_archive", """Business data archive""")
            put("business_deleted", """Business deleted successfully.""")
            put("business_exit_completed", """You left the business successfully.""")
            put("business_financial_print_and_other_settings", """Business, financial, print, and other settings""")
            put("business_information", """Business information""")
            put("business_information_value_was_updated", """Business information "%1${'$'}s" was updated.""")
            put("business_is_not_valid", """The business is not valid.""")
            put("business_left", """Leave business""")
            // The limit of 10 is part of the sentence only. The map holds no numeric setting for
            // it, so the number shown must be kept in step by hand with whatever limit is applied.
            put("business_limit", """You cannot create more than 10 businesses.""")
            put("business_load_failed", """Business information could not be loaded. Please try again.""")
            put("business_logo", """Business logo""")
            put("business_logo_hint", """Upload your business logo to display it on invoices and reports.""")
            put("business_logo_value_was_updated", """Business logo "%1${'$'}s" was updated.""")
            put("business_name", """Business name""")
            put("business_name_changed_from_value_to_value", """Business name changed from "%1${'$'}s" to "%2${'$'}s".""")
            put("business_name_must_be_longer_than_2_characters", """Business name must be longer than 2 characters.""")
            put("business_phone_exists", """This mobile number has already been added to this business.""")
            put("business_profile", """Business profile""")
            put("business_profile_updated", """Business profile updated successfully.""")
            put("business_set_up", """Business set up successfully.""")
            put("business_subscription", """Business subscription""")
            put("business_subscription_activated", """Business subscription activated successfully.""")
            put("business_subscription_expired", """This business subscription has expired.""")
            put("business_type", """Business type""")
            put("business_user_removed_details", """User "%1${'$'}s" was deleted or disabled in the business.""")
            put("business_value_was_deleted", """Business "%1${'$'}s" was deleted.""")
            put("businesses", """Businesses""")
            put("buy_and_sell", """Buy and sell""")
            put("buy_and_sell_products", """Buy and sell products""")
            put("buy_subscription", """Buy subscription""")
            put("buyer", """Buyer""")
            put("c", """C""")
            put("cafe_bazaar_is_not_installed_on_this_device", """Cafe Bazaar is not installed on this device.""")
            put("calendar", """Calendar""")
            put("camera", """Camera""")
            put("camera_access_unavailable", """This device does not have camera access.""")
            put("camera_purpose", """Allow Aino to access the camera to scan barcodes and capture product photos.""")
            put("can", """Can""")
            put("cancel", """Cancel""")
            put("cannot_save_because_the_financial_year_is_closed", """This operation is not available because the financial year is closed.""")
            put("capital", """Capital""")
            put("capital_adjustments", """Capital increases or decreases""")
            put("capital_statement", """Capital statement""")
            put("capsule", """Capsule""")
            put("carat", """Carat""")
            put("card_number", """Card number""")
            put("carrier_without_shipping_cost", """When shipping cost is zero, a shipping contact must not be selected.""")
            put("carton", """Carton""")
            put("carton_master_case", """Carton (master case)""")
            put("cash", """Cash""")
            put("cash_and_bank_balances", """Cash and bank balances""")
            put("cash_flow", """Cash flow""")
            put("cash_flow_cheque_activity", """This operation cannot be deleted because one of its cheques has related accounting transactions.""")
            // Three positional strings separated by the middle dot, which is a literal character
            // in the raw string. Formatting with "May", "1,000" and "200" gives May · Incoming:
            // 1,000 · Outgoing: 200.
            put("cash_flow_point", """%1${'$'}s · Incoming: %2${'$'}s · Outgoing: %3${'$'}s""")
            put("cash_on_hand", """Cash on hand""")
            put("cashbox", """Cashbox""")
            put("cashbox_account_turnover", """Cashbox account turnover""")
            put("cashbox_turnover", """Cashbox turnover""")
            put("cashbox_value_was_created", """Cashbox "%1${'$'}s" was created.""")
            put("cashbox_value_was_deleted", """Cashbox "%1${'$'}s" was deleted.""")
            put("cashbox_value_was_updated", """Cashbox "%1${'$'}s" was updated.""")
            put("cashboxes", """Cashboxes""")
            put("categories", """Categories""")
            put("category", """Category""")
            put("centimeter", """Centimeter""")
            put("change_invoice_status", """Change invoice status""")
            // Last key of this part. part3 resumes at change_mobile_number in the same
            // apply-and-raw-string style.
            put("change_items", """Change items""")
        }
    }

    /**
     * Writes the keys from change_mobile_number to conflicting_printer_models, again as raw
     * strings inside values.apply. Dollar signs in the templates use the ${'$'} form for the same
     * reason as in part2.
     */
    private fun part3(values: MutableMap<String, String>) {
        values.apply {
            put("change_mobile_number", """Change mobile number""")
            put("change_passcode", """Change passcode""")
            put("change_password", """Change password""")
            put("change_percent", """Change percent""")
            put("change_price", """Change price""")
            put("change_status", """Change status""")
            put("change_status_to_normal", """Change status to normal""")
            put("changed_check_delete_forbidden", """The check status has changed, so this check cannot be deleted.""")
            put("changed_check_edit_forbidden", """The check status has changed, so this check cannot be edited.""")
            put("changing_the_mobile_number_coming_soon", """Changing the mobile number will be available in the next update.""")
            put("characters_maximum_20", """8 characters (maximum 20)""")
            put("chart", """Chart""")
            // chart_billions, chart_millions and chart_thousands each append a single letter to a
            // number the caller has already scaled and formatted. For example 2,400,000 shown in
            // millions as "2.4" becomes 2.4M. The suffix is fixed text, so a different
            // abbreviation would have to go into this value.
            put("chart_billions", """%1${'$'}sB""")
            put("chart_color", """Chart color""")
            put("chart_millions", """%1${'$'}sM""")
            put("chart_of_accounts_subsidiary_accounts", """Chart of accounts, subsidiary accounts""")
            // Joins two strings with a spaced middle dot. Formatting with "Mon" and "300" gives
            // Mon · 300.
            put("chart_point", """%1${'$'}s · %2${'$'}s""")
            put("chart_reset", """Show full chart""")
            put("chart_style", """Chart style""")
            put("chart_thousands", """%1${'$'}sK""")
            put("chart_zoom_in", """Zoom in chart""")
            put("chart_zoom_out", """Zoom out chart""")
            put("check", """Check""")
            put("check_in_collection_value_was_collected", """Check in collection "%1${'$'}s" was collected.""")
            put("check_payment", """Check payment""")
            put("checks", """Checks""")
            // Keys and values mix the spellings check and cheque: cheque_already_added says check
            // in its text, while cheque_number shows Cheque. Lookups need the exact key spelling,
            // and the displayed wording does not follow the key.
            put("cheque_already_added", """This check has already been added to transactions.""")
            put("cheque_due_days", """Show overdue cheques and cheques due within this many days""")
            put("cheque_number", """Cheque %1${'$'}s""")
            put("cheque_restored_details", """Received check "%1${'$'}s" was restored to normal status.""")
            put("choose_accounts", """Select accounts""")
            put("choose_accounts_hint", """Select the accounts you need""")
            put("choose_products", """Select products to display""")
            put("choose_shortcuts", """Select buttons""")
            put("choose_shortcuts_hint", """Select the buttons you need""")
            put("city", """City""")
            put("clear_all_filters", """Clear all filters""")
            put("clear_check", """Clear check""")
            put("clear_issued_check", """Clear issued check""")
            put("clear_received_check", """Clear received check""")
            put("clear_selection", """Clear""")
            put("cleared", """Cleared""")
            put("close", """Close""")
            put("close_account", """Close account""")
            put("close_and_transfer_balances", """Close financial year and transfer balances""")
            put("close_equity_account", """Close equity account""")
            put("close_expanded_chart", """Close expanded chart""")
            put("close_financial_year", """Close financial year""")
            put("close_financial_year_confirmation_description", """Are you sure you want to perform this operation?""")
            put("close_financial_year_failed", """Failed to close the financial year""")
            put("close_financial_year_success", """The financial year was closed and balances were transferred successfully.""")
            put("close_fiscal_year", """Close fiscal year""")
            put("close_permanent_accounts", """Close permanent accounts""")
            // A complete fixed title with no placeholder, unlike fiscal_year_ending_value, which
            // takes its date as %1$s. Whatever date appears in this text is shown exactly as
            // written.
            put("close_preview_financial_year_title", """Financial year ending 2027-03-20""")
            put("close_preview_first_shareholder", """First shareholder""")
            put("close_preview_second_shareholder", """Second shareholder""")
            put("close_temporary_account", """Close temporary accounts""")
            put("close_withdrawals_and_profit_shares", """Close drawings and profit/loss share accounts""")
            // The curly quotation marks around the placeholder are literal characters, and ${'$'}
            // again produces the dollar sign inside the raw string. The single argument is a year
            // title placed between those marks.
            put("closed_financial_year_rebuild_notice", """The next year is already set. Only this year's closing documents and the opening document for “%1${'$'}s” will be rebuilt with the latest data.""")
            put("closing_after_tax", """Balance after tax""")
            put("closing_check_again", """Check accounts again""")
            // %1$s is the year being closed and %2$s the year receiving the balances, following
            // the sentence. Formatting with "Year 1" and "Year 2" gives The year “Year 1” will
            // close and balances will transfer to “Year 2”. Continue?
            put("closing_confirm_description", """The year “%1${'$'}s” will close and balances will transfer to “%2${'$'}s”. Continue?""")
            put("closing_continue", """Continue""")
            put("closing_continue_to", """Continue: %1${'$'}s""")
            put("closing_distributed", """Shareholder allocation""")
            put("closing_document_final_check_failed", """The closing document's final check failed; the operation was rolled back.""")
            put("closing_enabled", """Enabled""")
            put("closing_fix_allocation", """Check the percentages, amounts, and allocation account to continue.""")
            put("closing_fix_checks", """Resolve the account checks that need correction to continue.""")
            put("closing_fix_new_year", """Complete the new year title and valid dates to continue.""")
            put("closing_in_progress", """Closing the financial year…""")
            put("closing_loading", """Preparing financial year details…""")
            put("closing_net_result", """Net profit or loss this year""")
            put("closing_previous", """Back""")
            put("closing_refreshing", """Updating account information…""")
            put("closing_retained", """Retained profit or loss""")
            put("closing_review_description", """Review the amounts and transfer details.""")
            put("closing_step_allocation", """Tax & profit""")
            put("closing_step_checks", """Account checks""")
            // Both markers are integers, the current step and then the total. Formatting with 2
            // and 4 gives Step 2 of 4. completed_steps and step_progress use the same two-integer
            // shape, and passing strings to them would be rejected for %d.
            put("closing_step_count", """Step %1${'$'}d of %2${'$'}d""")
            put("closing_step_new_year", """New year""")
            put("closing_step_review", """Final review""")
            put("closing_summary", """Amount summary""")
            put("closing_the_fiscal_year_coming_soon", """Closing the fiscal year will be available in the next update.""")
            put("closing_transfer_destination", """Transfer destination & posting settings""")
            put("closing_updating", """Updating…""")
            put("cloud_access_anywhere", """With your Aino cloud account, access your data anytime on mobile, desktop, and web.""")
            put("cloud_availability", """Cloud-based and available""")
            put("cloud_storage_and_automatic_daily_backup", """Cloud storage and automatic daily backup""")
            put("club", """Club""")
            // Despite the short key, the value is 8 cm, a size label that includes the number, not
            // a bare unit name.
            put("cm", """8 cm""")
            put("cny", """Yuan""")
            put("cny_name", """Chinese yuan""")
            put("code", """Code""")
            put("coil", """Coil""")
            put("collaboration_request", """Collaboration request""")
            put("collapse_group", """Collapse %1${'$'}s""")
            put("collect", """Collect""")
            put("collect_check_in_bank", """Collect check in bank""")
            put("collect_check_in_collection", """Collect check in collection""")
            put("collect_received_check", """Collect received check""")
            put("collected", """Collected""")
            put("collecting_cheques_guide", """Enter cheques submitted to the bank for collection here.""")
            put("color", """Color""")
            put("column_value", """Column %1${'$'}s""")
            put("columns", """Columns""")
            // The value is a comma followed by one space, and a raw string keeps that trailing
            // space. Joining "A" and "B" with it gives A, B; trimming the value would give A,B.
            put("comma_separator", """, """)
            put("commands", """Commands""")
            put("commuting_expense", """Commuting expense""")
            put("company", """Company""")
            put("company_name_guide", """For a legal entity, enter the company name. For an individual, leave this field empty.""")
            // The key completed maps to Done, and cleared and collected hold their own texts. A
            // caller has to choose the exact key for the wording it wants.
            put("completed", """Done""")
            put("completed_steps", """%1${'$'}d of %2${'$'}d steps complete""")
            put("confirm", """Confirm""")
            put("confirm_and_pay", """Confirm and pay""")
            put("confirm_close_financial_year", """Close financial year?""")
            put("confirm_delete_backup", """Are you sure you want to delete this backup?""")
            put("confirm_delete_description", """Are you sure you want to delete this description?""")
            put("confirm_delete_group", """Are you sure you want to delete this group?""")
            // The placeholder sits before the question mark, so the noun is inserted mid-sentence.
            // Formatting with "product" gives Are you sure you want to delete this product?
            put("confirm_delete_item", """Are you sure you want to delete this %1${'$'}s?""")
            put("confirm_delete_price_title", """Are you sure you want to delete this price title?""")
            put("confirm_exit", """Do you want to exit?""")
            put("confirm_leave_business", """Are you sure you want to leave business "%1${'$'}s"?""")
            put("confirm_reclose_financial_year", """Reclose financial year?""")
            put("confirm_run_action", """Are you sure you want to run "%1${'$'}s"?""")
            put("confirm_sign_out", """Do you want to sign out of your account?""")
            put("confirmed", """Confirmed""")
            // Last key of part3. part4 continues at connected_seller as an extension function.
            put("conflicting_printer_models", """Printer models conflict; select only one model.""")
        }
    }

    /**
     * Declared as a private extension on MutableMap<String, String>, so a bare put in the body is
     * this.put on whatever map the call is made on. From the buildMap lambda, that receiver is the
     * builder. Being private, it can be called only from inside ENStrings, where the only caller
     * is the initializer of values.
     */
    private fun MutableMap<String, String>.part4() {
        put("connected_seller", "Connected seller")
        put("connection_failed", "Connection failed. Please check your device internet connection.")
        put("connection_restored", "You are back online. Select Retry if the problem continues.")
        put("consumable_supplies_expense", "Consumable supplies expense")
        put("contact", "Contact")
        put("contact_aino", "Contact Aino")
        put("contact_balancing_entry", "Contact balancing entry")
        // The values in this part use ordinary quoted strings again, so dollar signs in templates
        // are written with a backslash. Long single-sentence texts like this one stay on one
        // source line and need no concatenation.
        put("contact_cash_flow_documents_update_description", "Running this command recreates and updates the accounting documents for contact receipt and payment vouchers based on the default receipt and payment accounts.")
        // The six-digit limit is only wording. source_accounting_code_guide further down says four
        // digits for money sources, while the product, service and contact guides say six, so each
        // text states its own number.
        put("contact_code_guide", "When the code is set to Automatic, the app assigns a code to the contact automatically. If you have a specific code, enter it to turn off Automatic mode. The code must be numeric and no longer than 6 digits.")
        put("contact_created", "Contact created successfully.")
        put("contact_group_guide", "You can group contacts by type, such as Suppliers, Employees, or Customers.")
        put("contact_groups", "Contact groups")
        put("contact_has_transactions", "This contact has recorded transactions, so you cannot delete it.")
        put("contact_information", "Contact information")
        put("contact_is_shareholder", "This contact is a shareholder, so you cannot delete it.")
        put("contact_ledger_card", "Contact ledger card")
        put("contact_load_failed", "Contact information could not be loaded. Please try again.")
        // %1$s is the contact whose transactions moved and %2$s the contact that received them.
        // Formatting with "A" and "B" gives Transactions for contact "A" were merged with contact
        // "B".
        put("contact_merge_details", "Transactions for contact \"%1\$s\" were merged with contact \"%2\$s\".")
        put("contact_name_changed_from_value_to_value", "Contact name changed from \"%1\$s\" to \"%2\$s\".")
        put("contact_nickname_guide", "The contact is identified and displayed by this nickname throughout the app. If you entered the person’s full name or company name, you can use it to choose a suitable nickname.")
        put("contact_number", "Contact number")
        put("contact_payment", "Contact payment")
        put("contact_receipt", "Contact receipt")
        put("contact_reports", "Contact reports")
        put("contact_support_guide", "Reach out with a question, suggestion, or support request.")
        put("contact_title", "Contact title")
        put("contact_title_guide", "Enter the contact’s title, such as Ms., Mr., Dr., or Engineer.")
        put("contact_type", "Contact type")
        put("contact_updated", "Contact updated successfully.")
        put("contact_value_was_created", "Contact \"%1\$s\" was created.")
        put("contact_value_was_deleted", "Contact \"%1\$s\" was deleted.")
        put("contact_value_was_hidden", "Contact \"%1\$s\" was hidden.")
        put("contact_value_was_pinned", "Contact \"%1\$s\" was pinned.")
        put("contact_value_was_shown", "Contact \"%1\$s\" was shown.")
        put("contact_value_was_unpinned", "Contact \"%1\$s\" was unpinned.")
        put("contact_value_was_updated", "Contact \"%1\$s\" was updated.")
        put("contacts", "Contacts")
        put("contacts_and_products", "Contacts and products")
        put("contacts_guide", "Add customers, suppliers, employees, and anyone else connected to your business so each person’s balance and transactions stay together.")
        // Here the markers appear in reverse order: %2$s first, %1$s second. Formatting with
        // "Target" and "Old1, Old2" gives Transactions for contacts "Old1, Old2" were merged into
        // target contact "Target". Positional markers let the text put arguments in any order
        // without changing the caller's argument list.
        put("contacts_merged", "Transactions for contacts \"%2\$s\" were merged into target contact \"%1\$s\".")
        put("continue_guide", "Continue guide")
        put("continue_to_restore_the_backup", "Continue to restore the backup.")
        put("control_accounts", "Control accounts")
        put("conversion_factor", "Conversion factor")
        put("copy", "Copy")
        put("copy_a_user_access_first", "Copy a user's access first.")
        put("copy_count_mismatch", "Received page count does not match the requested copies")
        put("copy_description_to_all_rows", "Copy description to all rows")
        put("copy_invoice", "Copy invoice")
        put("copy_permissions", "Copy permissions")
        put("copy_row", "Copy row")
        put("copy_volume", "Copy (volume)")
        put("cost_cheque_locked", "This expense cannot be deleted because the status of one of its cheques has changed.")
        put("count", "Count")
        put("count_on_aino", "Count on Aino")
        put("count_value", "Count: %1\$s")
        put("country", "Country")
        put("cpcl_dpi_required", "CPCL requires 203 or 300 DPI.")
        // cr and dr hold the short forms Cr and Dr, separate from the full words under credit and
        // debit. A screen that wants the abbreviation must use these keys.
        put("cr", "Cr")
        put("create_account", "Create account")
        put("create_backup", "Create backup")
        put("create_bank", "Create bank")
        put("create_barcode", "Create barcode")
        put("create_business_or_wait_for_invite", "You can now set up your first business or wait for another user to invite you to their business.")
        put("create_cashbox", "Create cashbox")
        put("create_contact", "Create contact")
        put("create_description", "Create description")
        put("create_first_invoice", "Create first invoice")
        put("create_group", "Create group")
        put("create_inventory_receipt", "Create inventory receipt")
        put("create_journal_entry", "Create journal entry")
        put("create_payment", "Create payment")
        put("create_petty_cash", "Create petty cash")
        put("create_price_list", "Create price list")
        put("create_product", "Create product")
        put("create_project", "Create project")
        put("create_purchase_invoice", "Create purchase invoice")
        put("create_purchase_return", "Create purchase return")
        put("create_receipt", "Create receipt")
        put("create_sales_invoice", "Create sales invoice")
        put("create_sales_return", "Create sales return")
        put("create_transfer", "Create transfer")
        put("create_waste_invoice", "Create waste invoice")
        put("credit", "Credit")
        put("credit_limit", "Credit limit")
        put("creditors", "Creditors")
        put("crop", "Crop")
        // crop_desktop_hint and crop_mobile_hint give different instructions for pointer and touch
        // input. The caller picks one key per platform; neither text mentions the other.
        put("crop_desktop_hint", "Click and drag to reposition the image")
        put("crop_flip_horizontal", "Flip")
        put("crop_image", "Crop image")
        put("crop_mobile_hint", "Drag to move; pinch or double-tap to zoom")
        put("crop_reset", "Reset")
        put("crop_rotate", "Rotate")
        put("crop_zoom", "Zoom")
        put("cross_platform_access", "Use Aino on web, Android, iOS, Windows, and macOS with one consistent experience.")
        put("cubic_meter", "Cubic meter")
        put("currency", "Currency")
        put("currency_rate_conversion_table", "Currency rate conversion table")
        put("currency_revaluation_gain", "Foreign exchange gain")
        put("currency_revaluation_loss", "Foreign exchange loss")
        put("currency_selection_locked", "Note: After selecting a currency, it cannot be changed.")
        put("current_assets", "Current assets")
        put("current_balance", "Current balance")
        put("current_fiscal_year", "Current fiscal year")
        put("current_invoice_type", "Current type")
        put("current_liabilities", "Current liabilities")
        put("current_password", "Current password")
        put("current_password_is_incorrect", "The current password is incorrect.")
        put("current_password_must_be_at_least_6_characters", "The current password must be at least 6 characters.")
        put("current_step", "Current step")
        put("custom_period", "Custom period")
        put("custom_title", "Custom title")
        put("customer", "Customer")
        put("customer_balance", "Customer balance")
        put("customer_ledger_review", "Create your customer list and review account balances and detailed transaction ledgers.")
        put("customer_supplier_vendor_statement", "Customer, supplier, vendor, statement")
        put("customers", "Customers")
        put("customers_and_vendors", "Customers and vendors")
        put("customize", "Customize")
        put("cylinder", "Cylinder")
        put("daily", "Daily")
        put("dark", "Dark")
        put("dashboard", "Dashboard")
        put("date", "Date")
        put("date_and_time", "Date and time")
        // Two strings joined by the word to. Formatting with "1 May" and "31 May" gives 1 May to
        // 31 May.
        put("date_range", "%1\$s to %2\$s")
        put("date_required", "Please enter the date.")
        // Last key of part4. part5 begins at day in the same extension style.
        put("date_restriction", "Date restriction")
    }

    /**
     * Second extension-style helper, writing the keys from day to edit_journal_entry through the
     * implicit receiver.
     */
    private fun MutableMap<String, String>.part5() {
        put("day", "Day")
        // A lowercase fragment with no placeholder, so the number of days has to be placed next to
        // it by the caller. trial_subscription_days_remaining, further down, is the template form
        // that takes the number as %1$d.
        put("days_remaining", "days remaining")
        put("debit", "Debit")
        put("debtors", "Debtors")
        put("debtors_and_creditors", "Debtors and creditors")
        put("december", "December")
        put("decrease", "Decrease")
        put("deduction_name_is_required_in_row_value", "Deduction name is required in row %1\$d.")
        put("deductions", "Deductions")
        put("default", "Default")
        put("default_accounts", "Default accounts")
        put("default_contact", "Default contact")
        put("default_inventory_method_warning", "If you are not familiar with inventory valuation methods, do not change the default value.")
        put("default_language", "Default language")
        put("default_printer_missing", "Default printer no longer exists in the saved settings")
        put("default_restriction_conflict", "The selected default is not compatible with the user restrictions.")
        // %1$s names the kind of source, and the guide on the next line uses the same slot in
        // mid-sentence. Formatting with "cashbox" gives Default cashbox.
        put("default_source", "Default %1\$s")
        put("default_source_guide", "When you set this %1\$s as the default, it is selected automatically while recording receipt or payment vouchers.")
        put("defaults", "Defaults")
        put("define_shareholder", "Define shareholder")
        put("delete", "Delete")
        put("delete_account", "Delete account")
        put("delete_backup", "Delete backup")
        put("delete_bank", "Delete bank")
        put("delete_business", "Delete business")
        // The business name goes inside quotes. Formatting with "Shop" gives To delete the
        // business "Shop", enter your account password.
        put("delete_business_password", "To delete the business \"%1\$s\", enter your account password.")
        put("delete_cashbox", "Delete cashbox")
        put("delete_contact", "Delete contact")
        put("delete_description", "Delete description")
        put("delete_group", "Delete group")
        put("delete_inventory_receipt", "Delete inventory receipt")
        put("delete_journal_entry", "Delete journal entry")
        put("delete_payment", "Delete payment")
        put("delete_petty_cash", "Delete petty cash")
        put("delete_photo", "Delete photo")
        put("delete_price_list", "Delete price list")
        put("delete_price_title", "Delete price title")
        put("delete_product", "Delete product")
        put("delete_project", "Delete project")
        put("delete_purchase_invoice", "Delete purchase invoice")
        put("delete_purchase_return", "Delete purchase return")
        put("delete_receipt", "Delete receipt")
        put("delete_return_before_reset", "To mark this invoice as not returned, delete the related return invoice.")
        put("delete_sales_invoice", "Delete sales invoice")
        put("delete_sales_return", "Delete sales return")
        put("delete_transactions", "Delete transactions")
        put("delete_transfer", "Delete transfer")
        put("delete_user", "Delete user")
        put("delete_waste_invoice", "Delete waste invoice")
        put("dependent_allowance", "Dependent allowance")
        put("deposit_interest_revenue", "Deposit interest income")
        put("deposit_to_bank", "Deposit to bank")
        put("depreciation_expenses", "Depreciation expenses")
        put("description", "Description")
        put("description_field", "Description")
        put("description_required", "Please enter the description.")
        put("description_value_was_created", "Description \"%1\$s\" was created.")
        put("description_value_was_deleted", "Description \"%1\$s\" was deleted.")
        put("description_value_was_updated", "Description \"%1\$s\" was updated.")
        put("deselect_all", "Deselect all")
        put("desktop_and_web", "Desktop and web")
        put("desktop_subscription", "Desktop subscription")
        put("desktop_updates_only", "In-app desktop updates are only supported on Windows and macOS.")
        put("desktop_web_version", "Desktop and web version")
        put("destination", "Destination")
        put("destination_fee", "Destination fee")
        put("destination_reference", "Destination reference")
        put("detail_account_explorer", "Detail account explorer")
        put("detailed_and_flexible_reports", "Detailed and flexible reports")
        put("details", "Details")
        put("details_required", "Please enter the details.")
        put("device", "Device")
        put("dey", "Dey")
        put("direct_print_update_required", "Update the server to enable direct printing.")
        put("disable_tax_in_invoices", "Disable tax in invoices")
        put("disabled", "Disabled")
        put("discount", "Discount")
        put("discount_applied", "Discount applied successfully.")
        put("discount_code", "Discount code")
        // An integer row number. Formatting with 2 gives Discount in row 2 cannot be negative.
        put("discount_in_row_value_cannot_be_negative", "Discount in row %1\$d cannot be negative.")
        put("discounted_items", "Discounted items")
        put("display", "Display")
        put("display_failed_please_try_again", "Display failed. Please try again.")
        put("documents_in_collection", "Notes in collection")
        put("does_not_equal", "Does not equal")
        put("does_the_product_have_more_than_one_unit", "Does the product have more than one unit?")
        put("donut_chart", "Donut")
        put("doubtful_debt_reserve", "Allowance for doubtful accounts")
        put("download", "Download")
        // Both byte counts arrive as strings through %s, so the caller decides how they are
        // written. Formatting with "512" and "1024" gives Downloaded file is incomplete: 512 of
        // 1024 bytes saved.
        put("download_file_incomplete", "Downloaded file is incomplete: %1\$s of %2\$s bytes saved.")
        put("download_incomplete", "Download incomplete: received %1\$s of %2\$s bytes. Check the connection and try again.")
        put("download_platforms", "Download other platforms")
        put("dozen", "Dozen")
        put("dr", "Dr")
        put("draft", "Draft")
        put("drag_this_button_to_reorder", "Drag this button to reorder")
        put("draw_border", "Draw border")
        put("draw_signature", "Draw signature")
        put("driver_images_required", "Driver printing requires images, not raw commands")
        put("driver_paper_changed", "Printer driver changed the paper size; configure the matching receipt or label size in the driver")
        put("driver_print_unavailable", "Direct driver printing is unavailable on this platform")
        put("due", "Due")
        put("due_date", "Due date")
        put("due_date_cannot_be_before_the_invoice_date", "The due date cannot be before the invoice date.")
        put("due_date_is_not_valid", "Due date is not valid.")
        // One string argument that holds the whole list, so the caller joins the names, for
        // example with comma_separator, before inserting them.
        put("duplicate_invoice_products", "Duplicate products or services were selected: %1\$s.")
        put("duplicate_printer_name", "A printer with this name already exists")
        put("duplicate_printers", "Duplicate printer IDs")
        put("duplicate_rows_are_not_allowed_in_an_invoice", "Duplicate rows are not allowed in an invoice.")
        put("easily_define_products_and_services", "Easily define products and services")
        put("economic_code", "Economic code")
        put("economic_information", "Economic information")
        put("edit", "Edit")
        put("edit_account", "Edit account")
        put("edit_bank", "Edit bank")
        put("edit_business_logo", "Edit business logo")
        put("edit_cashbox", "Edit cashbox")
        put("edit_contact", "Edit contact")
        put("edit_deadline", "Edit deadline")
        put("edit_description", "Edit description")
        put("edit_expense", "Edit expense")
        put("edit_financial_year", "Edit financial year")
        put("edit_group", "Edit group")
        put("edit_income", "Edit income")
        put("edit_inventory_receipt", "Edit inventory receipt")
        put("edit_invoice", "Edit invoice")
        put("edit_item", "Edit item")
        // Last key of part5. part6 resumes at edit_money_source with a values parameter.
        put("edit_journal_entry", "Edit journal entry")
    }

    /**
     * Uses the indexing operator, values[key] = text, which Kotlin translates to values.set and so
     * to put on the map. Templates in this part are ordinary strings with backslash-escaped dollar
     * signs.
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
        // The value is split into two string pieces joined with +, and both pieces are constants,
        // so the joined text is a single string. The first piece ends in a space; without it the
        // sentences would run together as prepared.Helpful.
        values["education_center_coming_soon_message"] =
                "The Aino Learning Center is being prepared. " +
                        "Helpful guides and training videos will be available soon."

        values["effortless_invoicing"] = "Effortless invoicing"
        // Number words are stored lowercase: units, teens, tens and the hundreds from two_hundred
        // up to nine_hundred each have their own key. The values are plain words with no
        // placeholders.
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
        // The assignment continues on the next source line only for width. The blank line after it
        // is just spacing and has no effect on the map.
        values["enable_device_biometrics"] =
                "First enable biometric authentication in your device settings."

        values["end"] = "End"
        values["end_date"] = "End date"
        values["end_date_must_be_after_start_date"] = "The end date must be after the start date."
        // end_parenthesized and start_parenthesized carry their own parentheses, so the caller
        // appends them as they are, e.g. "Invoice " + value gives Invoice (End).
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

        // The en dash between 1 and 80 is a literal character, and the range is text only; the map
        // does not check any name length.
        values["enter_printer_name"] = "Enter a printer name (1–80 characters)"
        values["enter_start_date"] = "Enter the start date."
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
        values["eur"] = "Euro"
        values["eur_name"] = "Euro"
        values["excel_export"] = "Excel export"
        values["excel_export_was_taken_from_value"] =
                "Excel export was taken from \"%1\$s\"."

        values["excel_output"] = "Excel output"
        values["exclude"] = "Exclude"
        values["expand_chart"] = "Expand chart"
        values["expand_group"] = "Expand %1\$s"
        values["expense"] = "Expense"
        values["expense_chart"] = "Expense chart"
        values["expense_total_mismatch"] =
                "Expense total and transaction total must be equal."

        values["expenses"] = "Expenses"
        values["expired"] = "Expired"
        values["expiry_date"] = "Expiry date"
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
        // fifo and lifo hold the short labels, and fifo_full_title and lifo_full_title hold the
        // spelled-out forms. weighted_average further down has only one form.
        values["fifo"] = "FIFO"
        values["fifo_full_title"] = "First in, first out (FIFO)"
        values["fifteen"] = "fifteen"
        values["fifth_position"] = "Fifth position"
        values["fifty"] = "fifty"
        values["file_could_not_be_saved_please_try_again"] =
                "File could not be saved. Please try again."
        values["file_count"] = "Files: %1\$d"
        values["file_saved"] = "File saved successfully."
        values["file_type"] = "File type"
        values["filter"] = "Filter"
        values["final_capital"] = "Final capital"
        values["finance"] = "Finance"
        // The single placeholder is the name of the amount being checked. Formatting with "Profit
        // distribution amount" gives Profit distribution amount must be between zero and the
        // allocatable amount.
        values["financial_close_amount_must_be_allocatable"] =
                "%1\$s must be between zero and the allocatable amount."

        values["financial_close_backup_failed"] =
                "The financial-year closing backup failed; no data was changed."

        // Two strings separated by a spaced ASCII hyphen. Formatting with "Year 1" and "Closing"
        // gives Year 1 - Closing.
        values["financial_close_description_value"] =
                "%1\$s - %2\$s"

        values["financial_information"] = "Financial information"
        values["financial_manager"] = "Financial manager"
        values["financial_reports"] = "Financial reports"
        values["financial_settings"] = "Financial settings"
        // Last key of part6. part7 starts at financial_settings_value_were_updated.
        values["financial_settings_load_failed"] =
                "Financial settings could not be loaded. Please try again."
    }

    /**
     * Writes the keys from financial_settings_value_were_updated to income_statement with indexing
     * assignments, several of them spread over concatenated lines.
     */
    private fun part7(values: MutableMap<String, String>) {
        values["financial_settings_value_were_updated"] =
                "Financial settings \"%1\$s\" were updated."
        values["financial_toolkit"] = "Complete financial toolkit"
        values["financial_toolkit_details"] =
                "Invoices, products, inventory, payments, cheques, documents, and practical reports together."

        values["financial_year_backup_notice"] =
                "Review account balances. A dedicated financial-year closing backup will be created before any changes."

        values["financial_year_business_is_invalid"] =
                "The financial year's business is invalid."

        // Three constant pieces are joined into one sentence. Each piece except the last ends in a
        // space, which keeps the words apart at the joins; dropping a trailing space would glue
        // two words together.
        values["financial_year_close_backup_restore_notice"] =
                "The system automatically creates a database backup before closing the financial period. " +
                        "If you have forgotten an entry, you can restore the database to its state " +
                        "before the financial year was closed."

        values["financial_year_close_review_notice"] =
                "Before closing the financial period, review the business balance sheet and account " +
                        "balances, and make any necessary adjusting entries."

        values["financial_year_data_unavailable"] =
                "This financial year's information is unavailable."

        // A prefix with a trailing space and no placeholder, so the caller appends the date
        // itself. fiscal_year_ending_value at the matching spot further down is the template form
        // that takes the date as %1$s.
        values["financial_year_ending_prefix"] = "Financial year ending "
        // %1$s names the kind of record and %2$s its ID. Formatting with "Account" and "42" gives
        // Mapping for Account with ID 42 was not found in the new financial year.
        values["financial_year_entity_mapping_not_found"] =
                "Mapping for %1\$s with ID %2\$s was not found in the new financial year."

        values["financial_year_not_found"] = "Financial year not found."
        values["financial_year_title_changed_from_value_to_value"] =
                "Financial year title changed from \"%1\$s\" to \"%2\$s\"."

        values["financial_year_value_was_closed"] =
                "Financial year \"%1\$s\" was closed."

        values["financial_year_value_was_updated"] =
                "Financial year \"%1\$s\" was updated."

        values["finish"] = "Finish"
        // first_invoice and last_invoice hold only the words First and Last, short labels that do
        // not include the word invoice.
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
        // Three strings separated by em dashes. Formatting with "12", "500" and "500" gives
        // Document 12 — debit 500 — credit 500.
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
        // glass and goblet both hold Cup. Values are not unique, so looking up a key from its
        // displayed text would be ambiguous.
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
        // hundred holds one hundred, with the word one included, while two_hundred to nine_hundred
        // hold their own multiples.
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

        // Last key of part7. part8 switches to a single putAll call.
        values["income_statement"] = "Income statement"
    }

    /**
     * Writes the keys from income_summary to item_edited in one bulk call. mapOf receives every
     * pair first; per its documentation, when a key repeats the last pair wins and iteration
     * follows the order of the pairs. putAll then copies those entries into the builder in that
     * order, and the temporary map is discarded afterwards.
     */
    private fun part8(values: MutableMap<String, String>) {
        // The trailing comma after the last pair is allowed by Kotlin. Among these pairs,
        // income_summary and income_summary_control share their text, irr and irt are separate
        // currency entries with their own names, the invalid_ keys are short printer and input
        // error texts, and item_created and item_edited take the item's noun as %1$s, so
        // formatting with "Product" gives Product created successfully.
        values.putAll(mapOf(
            "income_summary" to "Income summary",
            "income_summary_control" to "Income summary",
            "income_tax_description" to "Enter tax as a percentage or an amount.",
            "income_tax_payable" to "Income tax payable",
            "income_tax_payable_reserve" to "Income tax provision payable",
            "income_total_and_transaction_total_must_be_equal" to "Income total and transaction total must be equal.",
            "incomes" to "Income",
            "incoming" to "Incoming",
            "increase" to "Increase",
            "independent_businesses" to "Create independent businesses and move between them without fragmentation.",
            "information_in_value_was_updated" to "Information in \"%1\$s\" was updated.",
            "information_saved" to "Information saved successfully.",
            "information_update_failed" to "Information update failed.",
            "information_updated" to "Information updated successfully.",
            "initial_balance" to "Opening balance",
            "initial_capital" to "Initial capital",
            "initial_load_offline" to "You are offline. Connect to the internet to finish the initial download.",
            "inquiry" to "Inquiry",
            "instagram" to "Instagram",
            "install_app" to "Install Aino",
            "install_app_guide" to "Install Aino on your device for faster access, just like an app.",
            "install_ios_guide" to "Open the Share menu and choose Add to Home Screen.",
            "install_shortcut" to "Add Aino Accounting to your home screen",
            "installation_not_found" to "The installation folder was not found. Copy Aino.app to Applications and open it there.",
            "installment_sales_contract" to "Installment sales contract",
            "installment_sales_profit" to "Installment sales profit",
            "installment_status_report" to "Installment status report",
            "installments" to "Installments",
            "institute" to "Institute",
            "insufficient_stock_for_value" to "Insufficient stock for %1\$s.",
            "insurance_premium_payable" to "Insurance premium payable",
            "invalid_baud_rate" to "Invalid baud rate",
            "invalid_copies" to "Invalid copy count",
            "invalid_flow_control" to "Invalid flow control",
            "invalid_host" to "Invalid host",
            "invalid_invoice_line_net_amount" to "The net amount of one row has become negative. Check the discount, additions, and deductions.",
            "invalid_label_size" to "Invalid label dimensions",
            "invalid_paper_size" to "Invalid driver paper size",
            "invalid_paper_width" to "Invalid paper width.",
            "invalid_phomemo_settings" to "Invalid Phomemo media, density or feed.",
            "invalid_print_data" to "Print data is invalid or incomplete; generate the output again.",
            "invalid_print_job" to "Invalid print job; generate the output again for the selected printer.",
            "invalid_print_options" to "Invalid print options.",
            "invalid_print_page" to "Invalid print page",
            "invalid_printable_area" to "Invalid printer driver printable area",
            "invalid_printer_address" to "Invalid printer address",
            "invalid_printer_dpi" to "Invalid printer DPI.",
            "invalid_printer_model" to "Invalid printer model.",
            "invalid_printer_port" to "Invalid printer port",
            "invalid_profit_distribution_account" to "The profit distribution account is invalid.",
            "invalid_saved_printer" to "Invalid saved printer identity",
            "invalid_serial_format" to "Invalid serial format",
            "invalid_transfer_settings" to "Invalid transfer settings",
            "invalid_update_manifest" to "Update information is invalid.",
            "invalid_update_package" to "The update package does not contain a valid app image.",
            "invalid_update_url" to "Update URL must be absolute.",
            "inventory" to "Inventory",
            "inventory_accounting_system" to "Inventory accounting system",
            "inventory_balance" to "Inventory balance",
            "inventory_in_transit" to "Inventory in transit",
            "inventory_invoice" to "Inventory invoice",
            "inventory_overage_shortage_control" to "Inventory overage and shortage control",
            "inventory_price_tracking" to "Register all products and services in Aino and always stay informed about stock levels and prices.",
            "inventory_receipt_update_details" to "Inventory receipt \"%1\$s\" was updated and inventory was rebuilt.",
            "inventory_receipt_value_was_created" to "Inventory receipt \"%1\$s\" was created.",
            "inventory_receipt_value_was_deleted" to "Inventory receipt \"%1\$s\" was deleted.",
            "inventory_report" to "Inventory report",
            "inventory_shrinkage_expense" to "Inventory shrinkage and waste expense",
            "inventory_surplus_revenue" to "Inventory overage revenue",
            "inventory_total_hint" to "Total inventory value is shown regardless of the selected products.",
            "inventory_valuation_method" to "Inventory valuation method",
            "inventory_value" to "Total inventory value",
            "investment_revenue" to "Investment income",
            "invitation_link_copied_to_clipboard" to "Invitation link copied to clipboard.",
            "invitation_open_failed" to "Invitation link could not be opened. Please try again.",
            "invitation_status" to "Invitation status",
            "invoice" to "Invoice",
            "invoice_contact_locked" to "%1\$s has been recorded for this invoice; the contact cannot be changed.",
            "invoice_contact_required" to "Selecting a contact is required for invoice %1\$s.",
            "invoice_contacts" to "Invoice summary by contact",
            "invoice_date_is_not_valid" to "Invoice date is not valid.",
            "invoice_default_action_save_failed" to "Could not save the default action. Please try again.",
            "invoice_documents_update_description" to "Running this command recalculates and updates the profit of all invoices as well as their related accounting documents. In the perpetual inventory system, this operation resolves possible discrepancies and rebuilds and updates product inventory based on the latest information.",
            "invoice_has_payment" to "A payment has been recorded for this invoice, so you cannot delete it.",
            "invoice_has_receipt" to "A receipt has been recorded for this invoice, so you cannot delete it.",
            "invoice_has_return" to "A return invoice has been recorded for this invoice, so you cannot delete it.",
            "invoice_load_failed" to "Invoice information could not be loaded. Please try again.",
            "invoice_number" to "Invoice number",
            "invoice_number_must_be_greater_than_zero" to "Invoice number must be greater than zero.",
            "invoice_only" to "Invoice only",
            "invoice_payments" to "Invoice payments",
            "invoice_products_missing" to "Some selected products or services were not found: %1\$s.",
            "invoice_profit" to "Invoice profit",
            "invoice_receipts" to "Invoice receipts",
            "invoice_recorded" to "Invoice recorded successfully.",
            "invoice_return" to "Invoice return",
            "invoice_return_status_details" to "Invoice \"%1\$s\" status detail: return status changed to \"%2\$s\".",
            "invoice_roll_too_narrow" to "This roll is too narrow for a readable invoice; choose a wider printer or export the file.",
            "invoice_row_required" to "Add at least one product or service row to the invoice.",
            "invoice_settings" to "Invoice settings",
            "invoice_settings_load_failed" to "Invoice settings could not be loaded. Please try again.",
            "invoice_settlement_status_details" to "Invoice \"%1\$s\" status detail: settlement status changed to \"%2\$s\".",
            "invoice_submit_options" to "Invoice submission options",
            "invoice_summary_by_contact" to "Invoice summary by contact",
            "invoice_summary_by_person" to "Invoice summary by person",
            "invoice_tax_disabled" to "Invoice tax disabled.",
            "invoice_tax_enabled" to "Invoice tax enabled.",
            "invoice_text_copied_to_clipboard" to "Invoice text copied to clipboard.",
            "invoice_total" to "Invoice total",
            "invoice_type_locked" to "After adding a row or while editing, the invoice type cannot be changed.",
            "invoice_updated" to "Invoice updated successfully.",
            "invoice_value_status_was_changed" to "Invoice \"%1\$s\" status was changed.",
            "invoices" to "Invoices",
            "iqd" to "Dinar",
            "iqd_name" to "Iraqi dinar",
            "irr" to "Rial",
            "irr_name" to "Iranian rial",
            "irt" to "Toman",
            "irt_name" to "Iranian toman",
            "issued_check" to "Issued check",
            "issued_check_returned" to "Return issued check",
            "issued_check_value_was_cleared" to "Issued check \"%1\$s\" was cleared.",
            "issued_check_value_was_restored_to_normal_status" to "Issued check \"%1\$s\" was restored to normal status.",
            "issued_check_value_was_returned" to "Issued check \"%1\$s\" was returned.",
            "issued_checks" to "Issued checks",
            "item_count" to "Item count",
            "item_count_unit" to "Piece",
            "item_created" to "%1\$s created successfully.",
            "item_edited" to "%1\$s updated successfully.",
        ))
    }

    /**
     * Writes the keys from items to megawatt_hour through the same mapOf and putAll pattern as
     * part8, so the order of the pairs is their insertion order in the builder.
     */
    private fun part9(values: MutableMap<String, String>) {
        values.putAll(mapOf(
            "items" to "Items",
            "jalali" to "Jalali",
            "january" to "January",
            "jar" to "Jar",
            "javascript_required" to "Enable JavaScript in your browser settings to open Aino.",
            "jerrycan" to "Jerrycan",
            "join_business" to "Join business",
            "join_request_rejected_details" to "User join request for business \"%1\$s\" was rejected.",
            "journal" to "Journal",
            "journal_entries" to "Journal entries",
            "journal_entry" to "Journal entry",
            "journal_entry_description_required" to "Please enter the journal entry description.",
            "journal_entry_edited" to "Edit journal entry",
            "journal_entry_is_locked" to "The journal entry is locked.",
            "journal_entry_list" to "Journal entry list",
            "journal_entry_load_failed" to "Journal entry information could not be loaded. Please try again.",
            "journal_entry_recorded" to "Journal entry recorded successfully.",
            "journal_entry_updated" to "Journal entry updated successfully.",
            "journal_entry_value_was_created" to "Journal entry \"%1\$s\" was created.",
            "journal_entry_value_was_deleted" to "Journal entry \"%1\$s\" was deleted.",
            "journal_entry_value_was_locked" to "Journal entry \"%1\$s\" was locked.",
            "journal_entry_value_was_unlocked" to "Journal entry \"%1\$s\" was unlocked.",
            "journal_update_details" to "Journal entry \"%1\$s\" and its transactions were updated.",
            "jpy" to "Yen",
            "jpy_name" to "Japanese yen",
            "july" to "July",
            "june" to "June",
            "khordad" to "Khordad",
            "kilogram" to "Kilogram",
            "kilometer" to "Kilometer",
            "kilowatt_hour" to "Kilowatt-hour",
            "kurdish" to "Kurdish",
            "kwd" to "Dinar",
            "kwd_name" to "Kuwaiti dinar",
            "label" to "Label",
            "label_content_overflow" to "Label content exceeds the selected label height or some labels are missing",
            "label_count" to "%1\$s (%2\$s)",
            "label_exceeds_print_width" to "Label exceeds printable width; increase horizontal margins.",
            "label_height" to "Label height",
            "label_height_mismatch" to "Image export does not match the selected label height",
            "label_margins_small" to "Label content is outside the driver\u2019s printable area; increase label margins",
            "label_padding" to "Label padding",
            "label_paper_width_mismatch" to "Label width plus twice the horizontal margin must equal the printer paper width.",
            "label_size" to "Label size",
            "label_too_short" to "Image is shorter than this model\u2019s minimum label length.",
            "label_value" to "%1\$s: %2\$s",
            "label_width" to "Label width",
            "land" to "Land",
            "landscape" to "Landscape",
            "large" to "Large",
            "last_30_days" to "Last 30 days",
            "last_activity" to "Last activity",
            "last_invoice" to "Last",
            "last_month" to "Last month",
            "last_name" to "Last name",
            "last_name_required" to "Please enter your last name.",
            "last_quarter" to "Last quarter",
            "last_sales_price" to "Last sales price",
            "last_supplier" to "Last supplier",
            "last_week" to "Last week",
            "last_year" to "Last year",
            "latest_documents" to "Latest documents",
            "layout_saved_locally" to "Layout saved on this device; retry syncing",
            "lead_time" to "Lead time",
            "leaf" to "Sheet",
            "leave_business" to "Leave business",
            "leave_guide" to "Exit guide",
            "leave_guide_description" to "Your saved information will stay, but the guide will no longer appear for this business. You can continue setting up from the app menus.",
            "leave_guide_title" to "Leave the guide? \uD83E\uDD14",
            "ledger_accounts" to "Ledger accounts",
            "legacy_reclosing_blocked" to "Restored financial year is read-only",
            "legacy_reclosing_blocked_hint" to "This financial year is read-only. It cannot be closed again or have its balances transferred again.",
            "legal_name" to "Legal name",
            "legal_reserve" to "Legal reserve",
            "legal_reserve_and_retained_earnings" to "Legal reserve and retained earnings",
            "less_than" to "Less than",
            "less_than_or_equal_to" to "Less than or equal to",
            "level" to "Level",
            "liabilities" to "Liabilities",
            "liabilities_equity_balance" to "Liabilities + equity (liabilities + equity account balance)",
            "license_rights" to "License rights",
            "lifo" to "LIFO",
            "lifo_full_title" to "Last in, first out (LIFO)",
            "light" to "Light",
            "line_chart" to "Line",
            "lists" to "Lists",
            "liter" to "Liter",
            "loading" to "Loading",
            "loading_delayed" to "Loading is taking longer than usual. You can wait or try again.",
            "loading_widget" to "Loading %1\$s",
            "loan_interest_expense" to "Loan interest and fees",
            "loans_payable" to "Loans payable",
            "local_printing_purpose" to "Send receipts and address labels to the printer you select on your local network.",
            "lock" to "Lock",
            "lock_documents" to "Lock documents",
            "lock_journal_entry" to "Lock journal entry",
            "locked_account_permission" to "Document entry permission cannot be changed for a locked account.",
            "log_in" to "Log in",
            "log_in_sign_up" to "Log in / Sign up",
            "login" to "Login",
            "logo" to "Logo",
            "long_term_accounts_and_notes_payable" to "Long-term accounts and notes payable",
            "long_term_accounts_payable" to "Long-term accounts payable",
            "long_term_deposits" to "Long-term deposits",
            "long_term_notes_payable" to "Long-term notes payable",
            "loss" to "Loss",
            "loss_value" to "Loss: %1\$s",
            "main_photo" to "Main photo",
            "maintenance_expense" to "Property and equipment repairs and maintenance",
            "manage_account" to "Manage account",
            "manage_businesses" to "Business list",
            "manager" to "Manager",
            "manual" to "Manual",
            "manual_document" to "Manual journal entry",
            "manufacturing_formula" to "Manufacturing formula",
            "manufacturing_order" to "Manufacturing order",
            "manufacturing_overhead_payable" to "Manufacturing overhead payable",
            "march" to "March",
            "mark_as_not_returned" to "Mark as not returned",
            "mark_as_returned" to "Mark as returned",
            "mark_as_settled" to "Mark as settled",
            "mark_as_unsettled" to "Mark as unsettled",
            "marketing_and_commission_expense" to "Marketing and commission expense",
            "marketing_and_distribution_expenses" to "Marketing, distribution, and selling expenses",
            "masked_value" to "******",
            "may" to "May",
            "medium" to "Medium",
            "megawatt_hour" to "Megawatt-hour",
        ))
    }

    /**
     * Writes the keys from mehr to no_check_found with indexing assignments, each on its own line.
     */
    private fun part10(values: MutableMap<String, String>) {
        values["mehr"] = "Mehr"
        values["memorandum_accounts"] = "Memorandum accounts"
        values["memorandum_credit_counterpart"] = "Memorandum credit counterpart accounts"
        values["memorandum_debit_accounts"] = "Memorandum debit accounts"
        values["merchandise_purchases"] = "Merchandise purchases"
        values["merchandise_sales"] = "Merchandise sales"
        values["merchant_number"] = "Merchant number"
        values["merge_contact_transactions"] = "Merge contact transactions"
        values["merge_contact_transactions_hint"] = "Merge transactions of the selected contacts into this contact"
        values["merge_contacts_minimum"] = "Select at least two contacts to merge transactions."
        values["merge_transactions"] = "Merge transactions"
        values["merged_documents"] = "Merged documents"
        values["merged_journal"] = "Merged journal"
        values["merged_ledger"] = "Merged ledger"
        values["meter"] = "Meter"
        values["milligram"] = "Milligram"
        values["milliliter"] = "Milliliter"
        values["millimeter"] = "Millimeter"
        // million and millions are separate singular and plural words, matching the thousand,
        // billion, trillion, quadrillion and quintillion pairs elsewhere, all in lowercase.
        values["million"] = "million"
        values["millions"] = "millions"
        values["minimum_order"] = "Minimum order"
        values["minus"] = "minus"
        values["minute"] = "Minute"
        values["miscellaneous_payroll_benefits"] = "Miscellaneous payroll benefits"
        values["mission_allowance"] = "Travel duty allowance"
        // mm holds the lowercase abbreviation, while millimeter holds the full word. A caller
        // chooses the form by key.
        values["mm"] = "mm"
        values["mobile"] = "Mobile"
        values["mobile_number"] = "Mobile number"
        values["mobile_number_changed"] = "Change mobile number"
        values["mobile_number_changed_successfully"] = "Mobile number changed successfully."
        values["mobile_number_for_user_account_value_was_changed"] = "Mobile number for user account \"%1\$s\" was changed."
        values["mobile_number_length_is_incorrect"] = "The mobile number length is incorrect."
        values["mobile_number_registered_for_internet_banking"] = "Mobile number registered for internet banking"
        values["mobile_number_required"] = "Please enter your mobile number."
        values["mobile_phone"] = "Mobile phone"
        values["mobile_subscription"] = "Mobile subscription"
        values["mobile_version"] = "Mobile version"
        values["model_width_mismatch"] = "Print width does not match the selected model and paper."
        values["mold"] = "Mold"
        values["monday"] = "Monday"
        values["money_source"] = "Money source"
        values["money_source_created"] = "Money source created successfully."
        values["money_source_load_failed"] = "Money source information could not be loaded. Please try again."
        values["money_source_name_changed_from_value_to_value"] = "Money source name changed from \"%1\$s\" to \"%2\$s\"."
        values["money_source_name_required"] = "Please enter the money source name."
        values["money_source_updated"] = "Money source updated successfully."
        values["month"] = "Month"
        // monthly holds the lowercase word month and monthly_interval the label Monthly; yearly
        // likewise holds year. The short forms fit after a slash, as in per_month's "/ month".
        values["monthly"] = "month"
        values["monthly_interval"] = "Monthly"
        values["mordad"] = "Mordad"
        values["move"] = "Move"
        values["move_next"] = "Move later"
        values["move_previous"] = "Move earlier"
        values["move_widget"] = "Move %1\$s"
        values["multiple_businesses"] = "Multiple businesses, one account"
        // %1$s is the record's name and %2$s the list of changes. Formatting with "Cash" and
        // "name, code" gives Multiple changes were recorded for "Cash": name, code.
        values["multiple_changes_were_recorded_for_value_value"] = "Multiple changes were recorded for \"%1\$s\": %2\$s."
        values["multiple_sales_prices"] = "Multiple sales prices"
        values["multiple_units"] = "Multiple units"
        // The curly quotation marks are ordinary characters in a regular string and need no
        // escape; only the straight double quote would need one.
        values["multiple_units_guide"] = "Enable this option when the product is bought or sold in more than one unit. Then enter the secondary unit and conversion factor, such as “12 items = 1 carton.”"
        values["name"] = "Name"
        values["national_id"] = "National ID"
        // negative_invoice_total has no placeholder, while negative_row_total on the next line
        // takes the row as %1$d. Formatting it with 4 gives The net amount in row 4 has become
        // negative.
        values["negative_invoice_total"] = "Invoice amounts are not valid. The invoice grand total has become negative."
        values["negative_row_total"] = "The net amount in row %1\$d has become negative. Check additions and deductions."
        values["negative_source_exists"] = "A source has a negative balance"
        values["negative_stock"] = "Negative stock"
        values["net_profit_after_tax_for_value"] = "Net profit after tax - %1\$s"
        values["net_profit_for_value"] = "Net profit - %1\$s"
        values["new"] = "New"
        values["new_account"] = "New account"
        values["new_bank_account"] = "New bank account"
        values["new_contact"] = "New contact"
        values["new_entry"] = "New entry"
        values["new_expense"] = "New expense"
        values["new_features_added_to_the_app"] = "New features have been added to the app:"
        values["new_financial_year_balance_is_invalid"] = "The new financial year's balance is invalid after transfer; the operation was rolled back."
        values["new_financial_year_end_must_be_after_start"] = "The new financial year end date must be after its start date."
        values["new_financial_year_information"] = "New financial year information"
        values["new_financial_year_information_description"] = "Set the period, title, and inventory valuation method for the next financial year."
        values["new_financial_year_must_start_after_current_year"] = "The new financial year must start after the current financial year ends."
        values["new_financial_year_period_overlaps"] = "The new financial year period overlaps an existing financial year."
        values["new_financial_year_title_and_period_are_required"] = "The new financial year title and period are required."
        // The forty-character limit is only stated in the text; nothing in this map enforces it.
        values["new_financial_year_title_max_length"] = "The new financial year title may contain at most 40 characters."
        values["new_funds_transfer"] = "New funds transfer"
        values["new_income"] = "New income"
        values["new_invoice"] = "New invoice"
        values["new_journal_entry"] = "New journal entry"
        values["new_mobile_number_is_the_same_as_the_current_one"] = "The new mobile number is the same as the current one."
        values["new_mobile_number_required"] = "Please enter the new mobile number."
        values["new_password"] = "New password"
        values["new_password_and_repeated_password_do_not_match"] = "New password and repeated password do not match."
        values["new_password_must_be_at_least_6_characters"] = "New password must be at least 6 characters."
        values["new_payment"] = "New payment"
        values["new_product"] = "New product"
        values["new_product_service"] = "New product/service"
        values["new_purchase"] = "New purchase"
        values["new_purchase_return"] = "New purchase return"
        values["new_receipt"] = "New receipt"
        values["new_salary"] = "New payroll entry"
        values["new_sale"] = "New sale"
        values["new_sale_return"] = "New sales return"
        values["new_service"] = "New service"
        values["new_transfer"] = "New transfer"
        values["new_update"] = "New update"
        values["new_version_is_ready_to_use"] = "The new version is ready to use"
        values["new_version_update_required"] = "A new version with fresh features has been released. Update the app to use the new features."
        values["new_waste"] = "New waste entry"
        values["next"] = "Next"
        values["next_financial_year_not_found"] = "The next financial year for this closed year was not found."
        values["next_image"] = "Next image"
        values["next_range"] = "Next range"
        values["nickname"] = "Nickname"
        values["nickname_required"] = "Please enter the nickname."
        values["nine"] = "nine"
        values["nine_hundred"] = "nine hundred"
        values["nineteen"] = "nineteen"
        values["ninety"] = "ninety"
        values["no"] = "No"
        values["no_account_found"] = "No account found."
        values["no_accounting_expertise"] = "No accounting expertise required"
        values["no_accounts_with_transactions"] = "No accounts have transactions in the selected range"
        values["no_active_session_found"] = "No active session found."
        values["no_active_subscription_found"] = "No active subscription found."
        values["no_available_widgets"] = "No widgets are currently available."
        values["no_backup_found"] = "No backup found."
        values["no_business_created"] = "You have not set up any business yet."
        values["no_business_data"] = "There is no business data to export."
        values["no_chart_data"] = "No chart data for this period"
        // Last key of part10. part11 begins at no_contact_found.
        values["no_check_found"] = "No check found."
    }

    /**
     * Writes the keys from no_contact_found to notification_settings_saved, most of them
     * notification texts, with indexing assignments.
     */
    private fun part11(values: MutableMap<String, String>) {
        values["no_contact_found"] = "No contact found."
        values["no_expense_found"] = "No expense found."
        values["no_expense_recorded"] = "No expense has been recorded."
        values["no_group_found"] = "No group found."
        values["no_income_found"] = "No income found."
        values["no_income_recorded"] = "No income has been recorded."
        values["no_invoice_found"] = "No invoice found."
        values["no_item_found"] = "No item found."
        values["no_item_recorded"] = "No item has been recorded."
        values["no_items"] = "No items to display"
        values["no_matching_widgets"] = "No new widgets found with this name"
        values["no_money_source_found"] = "No money source found."
        values["no_negative_cash_bank_or_petty_cash"] = "No cash, bank, or petty-cash source has a negative balance"
        values["no_open_fiscal_year_was_found_for_this_business"] = "No open fiscal year was found for this business."
        values["no_options"] = "No options found"
        values["no_payment_found"] = "No payment found."
        values["no_payment_recorded"] = "No payment has been recorded."
        values["no_price_list_title_found"] = "No price list title found."
        values["no_printable_pages"] = "No printable pages."
        values["no_product_is_selected"] = "No product is selected."
        values["no_product_or_service_added_to_the_invoice"] = "No product or service has been added to the invoice."
        values["no_product_or_service_found"] = "No product or service found."
        values["no_project"] = "No project"
        values["no_project_found"] = "No project found."
        values["no_receipt_found"] = "No receipt found."
        values["no_receipt_recorded"] = "No receipt has been recorded."
        values["no_release_notes_recorded_for_this_version"] = "No release notes have been recorded for this version."
        values["no_salary_found"] = "No payroll found"
        values["no_shareholder_recorded"] = "No shareholder has been recorded."
        values["no_source_recorded"] = "No source has been recorded."
        values["no_subscription_found"] = "No subscription found."
        values["no_subscription_to_upgrade"] = "There is no active subscription to upgrade."
        values["no_transaction_added"] = "No transaction has been added."
        values["no_transaction_recorded"] = "No transaction has been recorded."
        values["no_transfer_found"] = "No transfer found."
        values["no_user_found"] = "No user found"
        values["no_user_logs_found"] = "No user logs found"
        values["no_user_was_found_with_the_entered_mobile_number"] = "No user was found with the entered mobile number."
        values["no_user_was_found_with_these_details"] = "No user was found with these details."
        values["non_cash"] = "Non-cash"
        values["non_current_assets"] = "Non-current assets"
        values["non_current_liabilities"] = "Non-current liabilities"
        values["non_operating_expenses"] = "Non-operating expenses"
        values["non_operating_revenue"] = "Non-operating revenue"
        values["non_zero_balance"] = "Non-zero balance"
        values["non_zero_turnover"] = "Non-zero turnover"
        values["non_zero_turnover_or_balance"] = "Non-zero turnover or balance"
        values["none"] = "None"
        values["normal"] = "Normal"
        values["normalize_issued_check"] = "Normalize issued check"
        values["normalize_received_check"] = "Normalize received check"
        values["not_returned"] = "Not returned"
        // The square brackets are literal characters in the text, not markup; the map neither
        // reads nor strips them.
        values["not_these_categories"] = "The user will not have access to these [categories]:"
        values["note"] = "Note"
        values["note_text"] = "Note text"
        values["notes_payable"] = "Notes payable"
        values["notification_all_read"] = "You have read them all"
        values["notification_allow_precise_timing"] = "Allow precise reminders"
        // A fixed badge text with no number placeholder, so a caller shows it in place of the
        // count rather than formatting it.
        values["notification_badge_overflow"] = "99+"
        values["notification_browser_settings_hint"] = "To enable notifications, open site settings from the icon beside the browser address and allow Notifications."
        values["notification_business_reminders"] = "Business reminders"
        values["notification_channel_description"] = "Invoice and cheque due dates and product reorder points"
        values["notification_channel_name"] = "Aino financial reminders"
        // Five string arguments with a newline from \n between the two lines of text. %1$s and
        // %2$s sit side by side with no space, so any separator has to be part of the second
        // argument. Formatting with "12", " (Shop)", "1 May", "500" and "USD" gives Cheque 12
        // (Shop), then on a new line Due 1 May • 500 USD.
        values["notification_cheque_description"] = "Cheque %1\$s%2\$s\nDue %3\$s • %4\$s %5\$s"
        values["notification_choose_time"] = "Choose a suitable time for each event."
        values["notification_clear_failed"] = "Could not clear all device notifications. Check device notification settings."
        values["notification_days_before"] = "%1\$s days before"
        values["notification_delivery_failed"] = "System notification activation failed. Check your connection and device notification settings."
        values["notification_device_settings"] = "Device settings"
        values["notification_empty"] = "No new notifications"
        values["notification_empty_description"] = "Reminders appear here on the selected day and time."
        values["notification_enable"] = "Enable notifications"
        values["notification_fetch_failed"] = "Could not load notifications. Try again."
        // Same five-argument shape as the cheque reminder, with Remaining before the amount.
        // Formatting with "7", "", "2 May", "300" and "USD" gives Invoice 7, then on a new line
        // Due 2 May • Remaining 300 USD.
        values["notification_invoice_description"] = "Invoice %1\$s%2\$s\nDue %3\$s • Remaining %4\$s %5\$s"
        values["notification_later"] = "Later"
        values["notification_loading"] = "Loading notifications"
        values["notification_loading_message"] = "Loading notifications…"
        values["notification_mark_all_read"] = "Mark all as read"
        values["notification_open_failed"] = "Could not open the notification; check your connection and access to the business."
        values["notification_paid_cheque_due"] = "Issued cheque due"
        values["notification_permission_denied_description"] = "To receive reminders, enable Aino notifications in your device or browser settings."
        values["notification_permission_denied_title"] = "Notification access is disabled"
        values["notification_permission_failed"] = "Could not request notification access. Try again."
        values["notification_permission_granted_description"] = "Reminders appear in your device notification center at the selected time."
        values["notification_permission_granted_title"] = "Notifications are enabled on this device"
        values["notification_permission_prompt_description"] = "Enable access to see important business reminders in your device notification center."
        values["notification_permission_prompt_title"] = "Keep your reminders with you"
        values["notification_permission_unavailable_description"] = "System notifications are unavailable here; reminders are still available from the bell menu."
        values["notification_permission_unavailable_title"] = "Follow notifications in the app"
        values["notification_phone_reminder"] = "Phone reminder"
        values["notification_phone_reminder_brand"] = "Aino • Due-date reminder"
        values["notification_phone_reminder_channel_disabled"] = "The phone reminder channel is off. Enable it in phone settings to receive reminders."
        // The count is an integer. Formatting with 3 gives 3 items to follow up; a string argument
        // would be rejected for %d.
        values["notification_phone_reminder_count"] = "%1\$d items to follow up"
        values["notification_phone_reminder_description"] = "Invoice and cheque due dates appear in a reminder screen with your phone’s alarm sound. Due-date details may be visible on the lock screen."
        values["notification_phone_reminder_device"] = "This phone only • Saved automatically"
        values["notification_phone_reminder_dismiss"] = "Dismiss reminder"
        values["notification_phone_reminder_full_screen_allow"] = "Allow full-screen reminders"
        values["notification_phone_reminder_heading"] = "Time for your reminder"
        values["notification_phone_reminder_open"] = "View details"
        values["notification_phone_reminder_permission"] = "Enable notification permission first."
        // The ten minutes is wording only; the map has no snooze duration setting.
        values["notification_phone_reminder_snooze"] = "In 10 minutes"
        values["notification_phone_reminder_sound_hint"] = "Uses your phone’s default alarm sound. Change sound, vibration and display in phone settings. Ringing lasts up to one minute."
        values["notification_phone_reminder_sound_settings"] = "Reminder sound and display settings"
        values["notification_precise_timing_description"] = "For reminders at the exact selected time, enable “Alarms and reminders” access."
        values["notification_prompt_cheques"] = "Received and issued cheque due dates"
        values["notification_prompt_description"] = "With Aino notifications, keep track of important business tasks on time."
        values["notification_prompt_invoices"] = "Purchase and sales invoice due dates"
        values["notification_prompt_settings_hint"] = "Choose notification types and reminder days and times in settings."
        values["notification_prompt_stock"] = "Stock reaching the reorder point"
        values["notification_prompt_title"] = "Reminders, right on time"
        values["notification_purchase_due"] = "Purchase invoice due"
        values["notification_read_sync_failed"] = "Read status was saved on this device; try syncing again."
        values["notification_received_cheque_due"] = "Received cheque due"
        values["notification_reminder_day"] = "Reminder timing"
        values["notification_reminder_time"] = "Reminder time"
        values["notification_reminder_time_value"] = "Reminder time, %1\$s"
        values["notification_reorder_description"] = "We remind you when stock reaches the reorder point. Restocking clears the alert."
        values["notification_reorder_point"] = "Product reorder point"
        values["notification_rule_disabled"] = "Reminder disabled"
        values["notification_rule_enabled"] = "Reminder enabled"
        values["notification_sale_due"] = "Sales invoice due"
        values["notification_same_day"] = "Same day"
        values["notification_save_failed"] = "Could not save settings. Try again."
        values["notification_save_settings"] = "Save notification settings"
        values["notification_saving_settings"] = "Saving notification settings"
        values["notification_settings"] = "Notification settings"
        values["notification_settings_no_access"] = "You do not have permission to change notification settings."
        // Last key of part11. part12 is the next extension-style helper.
        values["notification_settings_saved"] = "Notification settings saved"
    }

    /**
     * Extension-style helper writing the keys from notification_stock_description to
     * password_must_be_at_least_6_characters through the implicit receiver.
     */
    private fun MutableMap<String, String>.part12() {
        // Four string arguments, with a newline after the product name. Formatting with "Pens",
        // "3", "Box" and "5" gives Pens, then on a new line Stock 3 Box • Reorder point 5.
        put("notification_stock_description", "%1\$s\nStock %2\$s %3\$s • Reorder point %4\$s")
        put("notification_time_zone", "Reminder time zone")
        put("notification_unavailable", "This notification is no longer active or your access has changed.")
        put("notification_unread", "Unread")
        // A text meant for screen readers that takes the unread count as a string. Formatting with
        // "4" gives Notifications, 4 unread; notification_unread_count carries the same count
        // without the leading word.
        put("notification_unread_accessibility", "Notifications, %1\$s unread")
        put("notification_unread_count", "%1\$s unread")
        put("notification_use_app_time_zone", "Use the app time zone")
        put("notification_waiting_for_device", "Waiting for the device…")
        put("notifications", "Notifications")
        put("notifications_coming_soon", "Notifications will be available in the next update.")
        put("november", "November")
        put("number", "Number")
        put("october", "October")
        put("offer_sales_price_update", "Show sales price update message after recording a purchase invoice")
        put("office_furniture", "Office furniture")
        put("official_channels_guide", "Follow official channels for product news and support.")
        put("official_website", "Official website")
        put("old_session_protection", "Old session protection")
        put("omr", "Rial")
        put("omr_name", "Omani rial")
        put("one", "one")
        put("one_month_subscription", "1-month subscription")
        put("online_business_access", "Access up-to-date business information wherever you have an internet connection.")
        // only_level and up_to_level, further down, both take the level as %1$s. Formatting with
        // "2" gives Only level 2 or Up to level 2.
        put("only_level", "Only level %1\$s")
        // The placeholder sits inside literal brackets, so formatting with "invoices" gives The
        // user will only have access to [invoices] issued by themselves.
        put("only_self_issued_records", "The user will only have access to [%1\$s] issued by themselves.")
        put("only_these_banks", "The user will only have access to these banks:")
        put("only_these_cashboxes", "The user will only have access to these cashboxes:")
        put("only_these_petty_cash_accounts", "The user will only have access to these petty cash accounts:")
        // One value that holds two sentences separated by \n, which shows as two lines wherever
        // line breaks are honoured.
        put("only_these_projects_and_documents", "The user will only have access to these projects:\nThe user will only have access to documents issued for these projects.")
        put("only_these_warehouses", "The user will only have access to these warehouses:")
        put("open_account", "Open account")
        put("opening_amount", "Opening amount")
        put("opening_balance", "Opening balance")
        put("opening_balance_check_delete_forbidden", "This check is part of the opening balance and must be deleted from the relevant opening balance page.")
        put("opening_balance_check_edit_forbidden", "This check is part of the opening balance and must be edited from the relevant opening balance page.")
        put("opening_balance_credit", "Opening balance - Credit")
        put("opening_balance_debit", "Opening balance - Debit")
        put("opening_balance_initial_capital", "Opening balance - Initial capital")
        put("opening_balance_update_details", "Opening balance was saved. Edited section: \"%1\$s\". Details: \"%2\$s\".")
        put("opening_balance_value_was_saved", "Opening balance \"%1\$s\" was saved.")
        put("opening_balances", "Opening balances")
        put("opening_balances_guide", "If your business was already operating, enter opening bank and cash balances, receivables and payables, and initial product stock so your accounts and inventory begin with the correct figures.")
        put("opening_balances_title", "Record opening balances and inventory ✅")
        put("opening_bank_balance_guide", "Enter the banks’ opening balances here. An opening balance is the balance on the financial year’s start date.")
        put("opening_checks_in_collection", "Opening checks in collection")
        put("opening_cheque_value", "Open account - %1\$s")
        put("opening_creditors_guide", "Enter the people who have claims against you here.")
        put("opening_debtors_guide", "Enter the people who owe you money here.")
        put("opening_document_is_not_balanced", "The new financial year's opening document is not balanced; the operation was rolled back.")
        put("opening_entry", "Opening entry")
        put("opening_inventory_guide", "Enter the inventory available at the beginning of the financial year here.")
        put("opening_inventory_payables_receivables_and_more", "Opening inventory, payables, receivables, and more")
        put("opening_inventory_saved", "Opening inventory saved successfully.")
        put("opening_issued_checks", "Opening issued checks")
        put("opening_payable_cheques_guide", "Enter cheques currently held by others here.")
        put("opening_period_inventory", "Opening period inventory")
        put("opening_product_inventory", "Opening product inventory")
        put("opening_receivable_cheques_guide", "Enter uncollected cheques currently in your possession here.")
        put("opening_received_checks", "Opening received checks")
        put("opening_stock", "Opening stock")
        put("opening_trial_balance", "Opening trial balance")
        put("operating_expenses", "Operating expenses")
        put("operating_revenue", "Operating revenue")
        put("operation", "Operation")
        put("ordibehesht", "Ordibehesht")
        put("origin", "Origin")
        put("origin_fee", "Origin fee")
        put("origin_reference", "Origin reference")
        put("other", "Other")
        put("other_accounts", "Other accounts")
        put("other_accrued_expenses", "Other accrued expenses")
        put("other_assets", "Other assets")
        put("other_devices_sign_out_cooldown", "To sign out other devices, at least two days must have passed since this device signed in.")
        // The _with_time variant adds the allowed time as %1$s after the same sentence as
        // other_devices_sign_out_cooldown. Formatting with "10:00" appends Allowed time: 10:00.
        put("other_devices_sign_out_cooldown_with_time", "To sign out other devices, at least two days must have passed since this device signed in. Allowed time: %1\$s.")
        put("other_distribution_expenses", "Other distribution and selling expenses")
        put("other_employee_costs_parent", "Other employee costs")
        put("other_employee_expenses", "Other employee expenses")
        put("other_information", "Other information")
        put("other_intangibles", "Other intangible assets")
        put("other_liabilities", "Other liabilities")
        put("other_opening_balances", "Other opening balances")
        put("other_payables", "Other payables")
        put("other_payment", "Other payment")
        put("other_payments", "Other payments")
        put("other_receipt", "Other receipt")
        put("other_receipts", "Other receipts")
        put("other_receivables", "Other receivables")
        put("other_reports", "Other reports")
        put("other_revenue", "Other revenue")
        put("other_sessions_sign_out_cooldown", "To sign out other sessions, at least two days must have passed since this device signed in.")
        put("other_sessions_sign_out_cooldown_with_time", "To sign out other sessions, at least two days must have passed since this device signed in. Allowed time: %1\$s.")
        put("other_settings", "Other settings")
        put("other_unearned_revenue", "Other unearned revenue")
        put("our_mission", "Our mission")
        put("out", "Out")
        put("out_of_stock", "Out of stock")
        put("outgoing", "Outgoing")
        // The value starts with a space, a middle dot and another space, so it is meant to be
        // appended to another text rather than shown alone. "Jan" + this value formatted with
        // "200" gives Jan · Outgoing: 200.
        put("outgoing_value", " · Outgoing: %1\$s")
        put("outside_fiscal_year", "The selected period is outside the active fiscal year")
        put("overdue", "Overdue")
        put("overtime_expense", "Overtime")
        put("overview", "Overview")
        put("owner", "Owner")
        put("owner_drawings", "Owner drawings")
        put("ownership_percent_guide", "Enter this shareholder’s ownership percentage.")
        put("ownership_total_guide", "Make sure the combined ownership percentage of all shareholders is exactly 100%.")
        put("pack", "Pack")
        put("packet", "Packet")
        put("page", "Page")
        // Both page counts are strings. Formatting with "3" and "4" gives Received 3 pages;
        // expected 4 including copies.
        put("page_count_mismatch", "Received %1\$s pages; expected %2\$s including copies")
        put("paid", "Paid")
        put("pair", "Pair")
        put("pallet", "Pallet")
        put("paper_type", "Paper type")
        put("paper_width_mismatch", "Image export does not match the selected paper width")
        put("parity_even", "Even")
        put("parity_none", "None")
        put("parity_odd", "Odd")
        put("partially_settled", "Partially settled")
        put("partnership_percent", "Partnership percent")
        put("passcode", "Passcode")
        put("passcode_and_repeated_passcode_do_not_match", "Passcode and repeated passcode do not match.")
        put("password", "Password")
        put("password_changed", "Change password")
        put("password_changed_successfully", "Password changed successfully.")
        put("password_for_value_was_changed", "Password for \"%1\$s\" was changed.")
        put("password_is_incorrect", "The password is incorrect.")
        // Last key of part12. part13 continues at password_must_meet_these_requirements.
        put("password_must_be_at_least_6_characters", "Password must be at least 6 characters.")
    }

    /**
     * The last extension-style helper, writing the keys from password_must_meet_these_requirements
     * to print_journal_entry.
     */
    private fun MutableMap<String, String>.part13() {
        put("password_must_meet_these_requirements", "Password must meet these requirements:")
        put("password_strength_value", "Password strength: %1\$s")
        put("paste_permissions", "Paste permissions")
        put("pay", "Pay")
        put("pay_cash_check_for", "Pay cash/check for")
        put("pay_cash_check_to", "Pay cash/check to")
        put("pay_invoice_amount", "Pay invoice amount")
        put("pay_to", "Pay to")
        put("pay_to_contact", "Pay to contact")
        put("pay_to_other", "Pay to other")
        put("payables", "Payables")
        put("payer", "Payer")
        put("payer_receiver", "Payer / Receiver")
        put("payment", "Payment")
        put("payment_cheque_locked", "This payment cannot be deleted because the status of one of its cheques has changed.")
        put("payment_completed", "Payment completed successfully.")
        put("payment_date", "Payment date")
        put("payment_edited", "Edit payment")
        put("payment_failed", "Payment failed.")
        put("payment_list", "Payment list")
        put("payment_market_connection_failed", "Could not connect to the payment market.")
        put("payment_market_is_not_installed_on_this_device", "The payment market is not installed on this device.")
        put("payment_or_receipt", "Payment or receipt")
        put("payment_page_open_failed", "Payment page could not be opened. Please try again.")
        put("payment_result_unavailable", "The payment result was not received from the gateway. Please check the payment status using the tracking number.")
        put("payment_status_failed", "There was a problem checking the payment result.")
        put("payment_switch_number", "Payment switch number")
        put("payment_terminal_number", "Payment terminal number")
        put("payment_to_contact_voucher", "Payment to contact voucher")
        put("payment_total_mismatch", "Payment total and transaction total must be equal.")
        put("payment_update_details", "Payment \"%1\$s\" was updated and the related entry was rebuilt.")
        put("payment_value_was_created", "Payment \"%1\$s\" was created.")
        put("payment_value_was_deleted", "Payment \"%1\$s\" was deleted.")
        put("payment_voucher", "Payment voucher")
        put("payment_was_cancelled", "Payment was cancelled.")
        put("payments", "Payments")
        // \n splits the label into two lines, Payments and (Contact); receipts_n_contact has the
        // same shape.
        put("payments_n_contact", "Payments\n(Contact)")
        put("payroll", "Payroll")
        put("payroll_coming_soon", "Payroll will be available in the next update.")
        put("payroll_expenses", "Payroll expenses")
        put("payroll_payable", "Payroll payable")
        put("payroll_tax_payable", "Payroll tax payable")
        put("pdf", "PDF")
        put("pending_invitation", "Pending invitation")
        put("people", "People")
        put("per_month", "/ month")
        put("percent", "Percent")
        put("percent_must_be_between_0_and_100", "Percent must be between 0 and 100.")
        put("percent_must_be_between_zero_and_one_hundred", "The percentage must be between zero and one hundred.")
        put("percent_symbol", "%")
        put("percent_value", "%1\$s%")
        // The key period holds only a full stop, a single punctuation character for a caller to
        // append.
        put("period", ".")
        put("periodic", "Periodic")
        put("periodical", "Periodic")
        put("permissions", "Permissions")
        put("perpetual", "Perpetual")
        put("persian", "Persian")
        put("person", "Person")
        put("person_account_balance", "Person balancing document")
        put("person_account_card", "Person account card")
        put("person_account_card_link", "Person account card link")
        put("person_balance_description", "Simultaneous receivable and payable balances for each person will be offset.")
        put("person_hour", "Person-hour")
        put("person_value", "Person %1\$s")
        put("personal", "Personal")
        put("petty_cash", "Petty cash")
        put("petty_cash_account_turnover", "Petty cash account turnover")
        put("petty_cash_accounts", "Petty cash accounts")
        put("petty_cash_turnover", "Petty cash turnover")
        put("petty_cash_value_was_created", "Petty cash \"%1\$s\" was created.")
        put("petty_cash_value_was_deleted", "Petty cash \"%1\$s\" was deleted.")
        put("petty_cash_value_was_updated", "Petty cash \"%1\$s\" was updated.")
        put("phomemo_paper_width", "M04 paper must be 53, 80 or 110 mm.")
        put("phone", "Phone")
        put("phone_1", "Phone 1")
        put("phone_2", "Phone 2")
        put("phone_3", "Phone 3")
        put("phone_already_registered", "This mobile number is already registered.")
        put("phone_change_limit", "You can change your mobile number only up to 2 times.")
        put("phone_invitation_pending", "This mobile number has already been invited and is still pending.")
        put("photo_limit", "You can select up to 5 photos.")
        put("pie_chart", "Pie")
        put("piece", "Piece")
        put("pin", "Pin")
        put("pin_contact", "Pin contact")
        put("pin_limit", "You can pin up to 5 items.")
        put("pin_product", "Pin product")
        // A plus sign followed by the argument. Formatting with "5" gives +5, and the sign is
        // added even if the argument already carries one.
        put("plus_value", "+%1\$s")
        put("portrait", "Portrait")
        put("pos_number", "POS number")
        put("positive_row_addition_required", "Addition amount in row %1\$d must be greater than zero.")
        put("positive_row_deduction_required", "Deduction amount in row %1\$d must be greater than zero.")
        put("positive_stock", "Positive stock")
        put("postal_code", "Postal code")
        put("pre_close_checks", "Pre-close checks")
        put("preparing_app", "Preparing Aino…")
        put("preparing_guide", "Getting your setup guide ready…")
        put("prepayments", "Prepayments")
        put("preview_too_large", "Print preview is too large.")
        put("previous", "Previous")
        put("previous_account_balance", "Previous account balance")
        put("previous_balance", "Previous balance")
        put("previous_image", "Previous image")
        put("previous_range", "Previous range")
        put("price_list", "Price list")
        // The markers run %2$s, %1$s, %3$s, %4$s. Formatting with "Retail", "Pen", "10" and "12"
        // gives Price for "Pen" in price list "Retail" changed from "10" to "12".
        put("price_list_change_details", "Price for \"%2\$s\" in price list \"%1\$s\" changed from \"%3\$s\" to \"%4\$s\".")
        put("price_list_name_changed_from_value_to_value", "Price list name changed from \"%1\$s\" to \"%2\$s\".")
        put("price_list_value_was_created", "Price list \"%1\$s\" was created.")
        put("price_list_value_was_deleted", "Price list \"%1\$s\" was deleted.")
        put("price_list_value_was_updated", "Price list \"%1\$s\" was updated.")
        put("price_lists", "Price lists")
        put("price_title_created", "Price title created successfully.")
        put("price_title_deleted", "Price title deleted successfully.")
        put("price_title_updated", "Price title updated successfully.")
        put("prices_updated", "Prices updated successfully.")
        put("primary", "Primary")
        put("primary_and_secondary_units_must_be_different", "Primary and secondary units must be different.")
        put("primary_unit", "Primary unit")
        put("primary_unit_required", "Please enter the primary unit.")
        put("print", "Print")
        put("print_address_label", "Print address label")
        put("print_barcode", "Print barcode")
        put("print_busy", "Another print job is being sent")
        put("print_cancelled", "Print job cancelled; output may be incomplete")
        put("print_document_unavailable", "Print document unavailable")
        put("print_invoice", "Print invoice")
        put("print_invoice_number", "Print invoice number")
        // Last key of part13. part14 returns to a values parameter with indexing assignments.
        put("print_journal_entry", "Print journal entry")
    }

    /**
     * Writes the keys from print_limit_exceeded to profit_distribution with indexing assignments,
     * many of them printer texts.
     */
    private fun part14(values: MutableMap<String, String>) {
        values["print_limit_exceeded"] = "Print dimensions or job size exceed the printer limits."
        values["print_output"] = "Print output"
        values["print_receipt"] = "Print receipt"
        values["print_receiver"] = "Print receiver"
        values["print_rejected"] = "Printer queue rejected job"
        values["print_sender"] = "Print sender"
        values["print_settings"] = "Print settings"
        values["print_settings_load_failed"] = "Print settings could not be loaded. Please try again."
        values["print_settings_saved"] = "Print settings saved successfully."
        values["print_settings_value_were_updated"] = "Print settings \"%1\$s\" were updated."
        values["print_timeout"] = "Printer operation timed out; output may be incomplete"
        values["print_too_long"] = "Image exceeds this model\u2019s maximum print length."
        values["print_width_exceeds_paper"] = "Print width exceeds paper width."
        values["print_width_multiple_eight"] = "Invalid print width; use a multiple of 8 dots."
        values["printable_area_changed"] = "Printer driver changed the printable area"
        values["printable_area_small"] = "Driver printable area is too small"
        values["printed_page_limit"] = "Too many printed pages; increase the driver\u2019s receipt length"
        values["printer_add"] = "Add printer"
        values["printer_changed"] = "This printer was changed in another window; reload it before saving"
        values["printer_choose_connection"] = "First choose a connection and printer on the Connection tab."
        values["printer_choose_device"] = "Choose a connection and printer. For a network printer, enter its address."
        values["printer_closing"] = "Previous printer operation is still closing; try again"
        values["printer_connect_failed"] = "Cannot connect to printer"
        values["printer_created"] = "Printer added successfully"
        values["printer_defaults"] = "Print defaults"
        values["printer_detail_failed"] = "Printer details could not be loaded. Please try again."
        values["printer_diagnostics"] = "Test"
        values["printer_edit"] = "Edit and test"
        values["printer_edit_title"] = "Edit printer"
        values["printer_empty"] = "No saved printers"
        values["printer_empty_hint"] = "Add a printer once to use direct printing. You can also add a virtual printer to test without hardware."
        values["printer_identity"] = "Printer details"
        values["printer_invoice"] = "Invoice printing"
        values["printer_label"] = "Address label printing"
        values["printer_load_failed"] = "Printer settings could not be read. Saved data has been preserved."
        values["printer_manage"] = "Manage printers"
        values["printer_migration_failed"] = "Previous printer settings could not be imported. Select a printer or add a new one."
        values["printer_missing"] = "Printer no longer exists"
        values["printer_model_mismatch"] = "Printer model, protocol and DPI do not match."
        values["printer_name"] = "Printer name"
        values["printer_name_hint"] = "Use a recognizable name, such as \u201cCheckout receipts\u201d or \u201cShipping labels\u201d."
        values["printer_name_required"] = "Please enter the printer name"
        values["printer_not_accepting_data"] = "Printer stopped accepting data; output may be incomplete"
        values["printer_paper_summary"] = "%1\$d mm \u00b7 %2\$d DPI"
        values["printer_permission_denied"] = "Printer permission was denied"
        values["printer_remove"] = "Remove printer"
        // The printer name goes between curly quotes. Formatting with "Front desk" gives Remove
        // “Front desk”? If it is a default, system printing will replace it.
        values["printer_remove_confirm"] = "Remove \u201c%1\$s\u201d? If it is a default, system printing will replace it."
        values["printer_removed"] = "This printer was removed; add it again"
        values["printer_revision_limit"] = "Printer settings revision limit reached"
        values["printer_save"] = "Save printer"
        values["printer_save_failed"] = "Settings were not saved. Check the details below."
        values["printer_saved"] = "Printers"
        values["printer_settings"] = "Printer settings"
        values["printer_settings_revision"] = "Invalid printer settings revision"
        values["printer_settings_version"] = "Unsupported printer settings version"
        values["printer_tab_connection"] = "Connection"
        values["printer_tab_paper"] = "Paper"
        // The text continues on the next source line for width only; it stays one unbroken
        // sentence.
        values["printer_unavailable"] =
            "This connection is unavailable on this platform. Choose another printer or edit its settings."
        values["printer_updated"] = "Printer updated successfully"
        values["printing_failed_please_try_again"] = "Printing failed. Please try again."
        values["prior_year_restriction_conflict"] = "Previous financial-year access cannot be combined with project, source, or group restrictions."
        values["privacy_policy"] = "Privacy Policy"
        values["product"] = "Product"
        values["product_account_card"] = "Product account card"
        values["product_accounting_code_guide"] = "When the accounting code is set to Automatic, the app assigns a code to the product automatically. If you have a specific code, enter it to turn off Automatic mode. The code must be numeric and no longer than 6 digits."
        values["product_barcode_guide"] = "If the product has a barcode, enter it here. Separate multiple barcodes with a semicolon. You can use them during purchasing, sales, and stocktaking."
        values["product_code"] = "Product code"
        values["product_code_guide"] = "You can assign an internal code to identify the product quickly, such as \u201cKB-WL-01.\u201d It may contain letters and numbers."
        values["product_created"] = "Product created successfully."
        values["product_deletion_blocked"] = "This product or service has recorded transactions or stock control, so you cannot delete it."
        values["product_description_guide"] = "This text appears as the product title on sales invoice lines. The product name is inserted here by default."
        values["product_group_guide"] = "Group products by type, such as Kitchen Appliances, Mobile Accessories, or Consumables."
        values["product_images"] = "Product images"
        values["product_images_guide"] = "Aino lets you add up to 5 images for each product. Choose one as the main image; it appears in lists and other parts of the app."
        values["product_information"] = "Product information"
        values["product_inventory_card"] = "Product inventory card"
        values["product_load_failed"] = "Product information could not be loaded. Please try again."
        values["product_name"] = "Product name"
        values["product_name_change_details"] = "Product or service name changed from \"%1\$s\" to \"%2\$s\"."
        values["product_name_guide"] = "Enter the name used to display the product in lists, invoices, and reports, such as \u201cWireless Mouse Model X.\u201d"
        values["product_name_required"] = "Please enter the product name."
        values["product_or_service_in_row_value_is_not_valid"] = "The product or service in row %1\$d is not valid."
        values["product_or_service_value_was_created"] = "Product or service \"%1\$s\" was created."
        values["product_or_service_value_was_deleted"] = "Product or service \"%1\$s\" was deleted."
        values["product_or_service_value_was_hidden"] = "Product or service \"%1\$s\" was hidden."
        values["product_or_service_value_was_pinned"] = "Product or service \"%1\$s\" was pinned."
        values["product_or_service_value_was_shown"] = "Product or service \"%1\$s\" was shown."
        values["product_or_service_value_was_unpinned"] = "Product or service \"%1\$s\" was unpinned."
        values["product_or_service_value_was_updated"] = "Product or service \"%1\$s\" was updated."
        values["product_prices_guide"] = "If the product has different sales prices, such as Partner, Wholesale, or Retail, add and manage them here."
        values["product_quantity"] = "Product quantity"
        values["product_reports"] = "Product reports"
        values["product_service"] = "Product / Service"
        values["product_service_inventory_card"] = "Product, service, inventory card"
        values["product_stock_is_insufficient"] = "Product stock is insufficient."
        values["product_tax_guide"] = "Specify whether the product is subject to sales tax and enter or change its value-added tax rate."
        // The product_tax_type_ values begin with a number and a hyphen that are part of the
        // displayed text. The puts follow key order, not the order of those numbers, so iteration
        // over the map does not list them by their prefixes.
        values["product_tax_type_agricultural_products"] = "11- Essential agricultural products"
        values["product_tax_type_drugs"] = "1- Medicines"
        values["product_tax_type_gold_and_jewelry"] = "7- Gold, including bullion, coins, and jewelry"
        values["product_tax_type_home_appliances"] = "4- Electrical home appliances"
        values["product_tax_type_livestock_and_meat"] = "10- Live livestock, poultry, and red meat"
        values["product_tax_type_mobile"] = "3- Mobile phones"
        values["product_tax_type_other"] = "12- Other goods"
        values["product_tax_type_petrochemicals"] = "6- Oil, gas, and petrochemical products and derivatives"
        values["product_tax_type_textile_and_clothing"] = "8- Textiles and apparel"
        values["product_tax_type_tobacco"] = "2- Tobacco products"
        values["product_tax_type_toys"] = "9- Toys"
        values["product_tax_type_vehicle_parts"] = "5- Vehicle consumable and spare parts"
        // product_tax_unit_nafar and product_tax_unit_shakhe hold the English words Person and
        // Length; the key suffixes stay as they stand and are not derived from the values.
        values["product_tax_unit_nafar"] = "Person"
        values["product_tax_unit_shakhe"] = "Length"
        values["product_type"] = "Product type"
        values["product_updated"] = "Product updated successfully."
        values["product_validation_failed"] = "Product and service information could not be validated. Please try again."
        values["product_value"] = "Product %1\$s"
        values["product_value_price_was_updated_in_bulk"] = "Product \"%1\$s\" price was updated in bulk."
        values["product_waste"] = "Product waste"
        values["production_order"] = "Production order"
        values["products_and_services"] = "Products and services"
        values["products_guide"] = "Define anything you buy or sell as a product or service so it is ready to select on an invoice. Adding one product or service is enough to continue."
        values["products_services"] = "Products & services"
        values["profile"] = "Profile"
        values["profit"] = "Profit"
        values["profit_account_type_invalid"] = "The profit distribution account must be under assets or liabilities."
        values["profit_and_loss_share"] = "Profit and loss share"
        values["profit_and_loss_shares"] = "Profit and loss shares"
        values["profit_and_loss_statement"] = "Profit and loss statement"
        values["profit_and_loss_summary"] = "Profit and loss summary"
        // Last key of part14. part15 starts at profit_distribution_account_not_selected.
        values["profit_distribution"] = "Profit distribution"
    }

    /**
     * Writes the keys from profit_distribution_account_not_selected to
     * reference_invoice_only_for_return_invoices with indexing assignments.
     */
    private fun part15(values: MutableMap<String, String>) {
        values["profit_distribution_account_not_selected"] = "No profit distribution account was selected."
        values["profit_distribution_amount"] = "Profit distribution amount"
        values["profit_distribution_description"] = "Enter the percentage or amount to distribute among shareholders."
        values["profit_distribution_percent"] = "Profit distribution percentage"
        values["profit_loss"] = "Profit and loss"
        values["profit_or_loss"] = "Profit or loss"
        values["profit_share_account_description"] = "Select the account where each shareholder's share will be recorded."
        values["profit_share_account_title"] = "Profit or loss share account"
        values["profit_value"] = "Profit: %1\$s"
        values["project"] = "Project"
        values["project_card"] = "Project card"
        values["project_created"] = "Project created successfully."
        values["project_has_transactions"] = "This project has recorded transactions, so you cannot delete it."
        values["project_load_failed"] = "Project information could not be loaded. Please try again."
        values["project_management_and_cost_centers"] = "Manage projects and cost centers"
        values["project_name_changed_from_value_to_value"] = "Project name changed from \"%1\$s\" to \"%2\$s\"."
        values["project_name_required"] = "Please enter the project name."
        values["project_updated"] = "Project updated successfully."
        values["project_value_was_created"] = "Project \"%1\$s\" was created."
        values["project_value_was_deleted"] = "Project \"%1\$s\" was deleted."
        values["project_value_was_updated"] = "Project \"%1\$s\" was updated."
        values["projects"] = "Projects"
        values["province"] = "Province"
        values["purchase"] = "Purchase"
        values["purchase_amount"] = "Purchase amount"
        values["purchase_cash_discounts"] = "Purchase cash discounts"
        values["purchase_chart"] = "Purchase chart"
        // The key purchase_cost holds the combined label Purchases / cost of goods sold;
        // purchase_amount and purchase_price are separate keys with their own texts.
        values["purchase_cost"] = "Purchases / cost of goods sold"
        values["purchase_count"] = "Purchase count"
        values["purchase_description"] = "Purchase description"
        values["purchase_invoice"] = "Purchase invoice"
        values["purchase_invoice_payment_voucher"] = "Purchase invoice payment voucher"
        values["purchase_invoice_update_details"] = "Purchase invoice \"%1\$s\" was updated and its effects were rebuilt."
        values["purchase_invoice_value_was_created"] = "Purchase invoice \"%1\$s\" was created."
        values["purchase_invoice_value_was_deleted"] = "Purchase invoice \"%1\$s\" was deleted."
        values["purchase_invoices"] = "Purchase invoices"
        values["purchase_price"] = "Purchase price"
        values["purchase_price_change_details"] = "Purchase price for product \"%1\$s\" changed from \"%2\$s\" to \"%3\$s\"."
        values["purchase_quantity"] = "Purchase quantity"
        values["purchase_return"] = "Purchase return"
        values["purchase_return_invoice"] = "Purchase return invoice"
        values["purchase_return_invoice_receipt_voucher"] = "Purchase return invoice receipt voucher"
        values["purchase_return_invoices"] = "Purchase return invoices"
        values["purchase_return_update_details"] = "Purchase return \"%1\$s\" was updated and its effects were rebuilt."
        values["purchase_return_value_was_created"] = "Purchase return \"%1\$s\" was created."
        values["purchase_return_value_was_deleted"] = "Purchase return \"%1\$s\" was deleted."
        values["purchase_returns"] = "Purchase returns"
        values["purchase_sale_reports"] = "Purchase and sales reports"
        values["purchase_tax"] = "Purchase tax"
        values["purchase_tax_applicable"] = "Purchase tax applicable"
        values["purchase_vat"] = "Purchase VAT"
        values["purchased"] = "Purchased"
        values["purchases"] = "Purchases"
        values["purchases_by_invoice"] = "Purchases by invoice"
        values["purchases_by_product"] = "Purchases by product"
        values["purchases_expenses"] = "Purchases and expenses"
        values["purple"] = "Purple"
        values["qar"] = "Rial"
        values["qar_name"] = "Qatari rial"
        // quadrillion and quadrillions, like quintillion and quintillions below, are singular and
        // plural number words in lowercase.
        values["quadrillion"] = "quadrillion"
        values["quadrillions"] = "quadrillions"
        values["quantity"] = "Quantity"
        values["quantity_in_row_value_must_be_greater_than_zero"] = "Quantity in row %1\$d must be greater than zero."
        values["quantity_value"] = "Quantity"
        values["quarter"] = "Quarter"
        values["quarterly"] = "Quarterly"
        values["quick_access"] = "Quick access"
        values["quick_guide"] = "Quick guide"
        values["quintillion"] = "quintillion"
        values["quintillions"] = "quintillions"
        // The value is a closing quote, a comma, a space and an opening quote. Wrapping a joined
        // list in quotes, "\"" + listOf("a", "b").joinToString(value) + "\"", gives "a", "b".
        values["quoted_separator"] = "\", \""
        values["ranking_metric"] = "Rank by"
        values["read_only"] = "Read only"
        values["receipt"] = "Receipt"
        values["receipt_date"] = "Receipt date"
        values["receipt_edited"] = "Edit receipt"
        values["receipt_from_contact"] = "Receipt from contact"
        values["receipt_label"] = "Receipt / label"
        values["receipt_list"] = "Receipt list"
        // The single argument is the record kind. Formatting with "Receipt" gives Receipt recorded
        // successfully.
        values["receipt_or_payment_recorded"] = "%1\$s recorded successfully."
        values["receipt_total_mismatch"] = "Receipt total and transaction total must be equal."
        values["receipt_update_details"] = "Receipt \"%1\$s\" was updated and the related entry was rebuilt."
        values["receipt_value_was_created"] = "Receipt \"%1\$s\" was created."
        values["receipt_value_was_deleted"] = "Receipt \"%1\$s\" was deleted."
        values["receipt_voucher"] = "Receipt voucher"
        values["receipts"] = "Receipts"
        values["receipts_and_payments"] = "Receipts and payments"
        // \n splits the label into Receipts and (Contact) on two lines, matching
        // payments_n_contact.
        values["receipts_n_contact"] = "Receipts\n(Contact)"
        values["receive"] = "Receive"
        values["receive_cash_check_for"] = "Receive cash/check for"
        values["receive_cash_check_from"] = "Receive cash/check from"
        values["receive_cheque_locked"] = "This receipt cannot be deleted because the status of one of its cheques has changed."
        values["receive_from_contact"] = "Receive from contact"
        values["receive_from_other"] = "Receive from other"
        values["receive_invoice_payment"] = "Receive invoice payment"
        values["received"] = "Received"
        values["received_bytes_mismatch"] = "Virtual printer received different bytes"
        values["received_check"] = "Received check"
        values["received_check_returned"] = "Return received check"
        values["received_check_value_was_collected"] = "Received check \"%1\$s\" was collected."
        values["received_check_value_was_returned"] = "Received check \"%1\$s\" was returned."
        values["received_check_value_was_sent_to_bank"] = "Received check \"%1\$s\" was sent to bank."
        values["received_checks"] = "Received checks"
        values["received_data_is_not_valid_please_try_again"] = "The received data is not valid. Please try again."
        values["receiver"] = "Receiver"
        values["reclose_and_update_documents"] = "Reclose and update documents"
        values["reclose_financial_year"] = "Reclose financial year"
        values["reclose_financial_year_confirmation_description"] = "This year\u2019s closing documents and next year\u2019s opening document will be rebuilt using the latest balances."
        values["recognition"] = "Recognition"
        values["recommended"] = "Recommended"
        values["record_date_must_be_within_the_financial_year"] = "The record date must be between the financial year's start and end dates."
        values["record_purchase_invoice"] = "Record purchase invoice"
        values["record_purchase_return_invoice"] = "Record purchase return invoice"
        values["record_sales_invoice"] = "Record sales invoice"
        values["record_sales_return_invoice"] = "Record sales return invoice"
        values["record_waste_invoice"] = "Record waste invoice"
        values["refer"] = "Refer"
        values["reference"] = "Reference"
        values["reference_account"] = "Reference account"
        values["reference_account_cannot_be_the_current_account"] = "The reference account cannot be the current account."
        values["reference_account_cycle"] = "The reference account cannot be a child of the current account."
        values["reference_account_root_mismatch"] = "The reference account must be selected from the same root group."
        values["reference_group"] = "Reference group"
        values["reference_group_cannot_be_the_current_group"] = "The reference group cannot be the current group."
        values["reference_group_child_forbidden"] = "The reference group cannot be a child of the current group."
        values["reference_group_cycle"] = "The reference group cannot be a subgroup of the current group."
        values["reference_invoice_must_not_be_a_draft"] = "The reference invoice must not be a draft."
        // Last key of part15. part16 resumes at reference_invoice_type_must_be_value.
        values["reference_invoice_only_for_return_invoices"] = "A reference invoice can only be selected for purchase return and sales return invoices."
    }

    /**
     * Writes the keys from reference_invoice_type_must_be_value to sales_invoice_receipt_voucher
     * with indexing assignments, some wrapped onto a second source line.
     */
    private fun part16(values: MutableMap<String, String>) {
        // The argument is the required invoice type. Formatting with "sales" gives The reference
        // invoice type must be sales.
        values["reference_invoice_type_must_be_value"] =
            "The reference invoice type must be %1\$s."
        values["reference_invoice_with_id_value_was_not_found"] =
            "Reference invoice with ID %1\$s was not found."
        values["reference_required"] = "Please enter the reference."
        // refunded holds Returned, the same text as the key returned further down, so the two keys
        // display identically.
        values["refunded"] = "Returned"
        values["register_shareholder"] = "Register shareholder"
        // registered holds Posted; the displayed word does not follow the key.
        values["registered"] = "Posted"
        values["registration_number"] = "Registration number"
        values["reject_business_join_request"] = "Reject business join request"
        values["reject_join_confirmation"] =
            "Are you sure you want to reject the request for business \"%1\$s\"?"
        values["reject_request"] = "Reject request"
        values["rejected"] = "Rejected"
        values["remaining"] = "Remaining"
        // remaining_balance holds just Balance, the same text as the key balance.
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
        values["row_discount_exceeds_gross"] =
            "Discount in row %1\$d cannot exceed the gross amount of that row."
        // A single # character with no placeholder; the row number goes next to it outside this
        // value.
        values["row_number_sign"] = "#"
        values["rub"] = "Ruble"
        values["rub_name"] = "Russian ruble"
        values["run"] = "Run"
        values["sachet"] = "Sachet"
        // salaries holds Payroll, the same text as the key payroll; salaries_and_wages holds a
        // different label.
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
        values["salary_value_deleted"] = "Payroll %1\$s and its journal were deleted."
        values["salary_value_updated"] = "Payroll %1\$s and its journal were updated."
        // Two string arguments, days then hours. Formatting with "22" and "176" gives 22 days /
        // 176 hours.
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
        // Last key of part16. part17 continues at sales_invoice_update_details.
        values["sales_invoice_receipt_voucher"] = "Sales invoice receipt voucher"
    }

    /**
     * Writes the keys from sales_invoice_update_details to service_sales_returns with indexing
     * assignments.
     */
    private fun part17(values: MutableMap<String, String>) {
        values["sales_invoice_update_details"] =
            "Sales invoice \"%1\$s\" was updated and its effects were rebuilt."
        values["sales_invoice_value_was_created"] = "Sales invoice \"%1\$s\" was created."
        values["sales_invoice_value_was_deleted"] = "Sales invoice \"%1\$s\" was deleted."
        values["sales_invoices"] = "Sales invoices"
        values["sales_price"] = "Sales price"
        // Three string arguments: product, old price, new price. Formatting with "Pen", "10" and
        // "12" gives Sale price for product "Pen" changed from "10" to "12".
        values["sales_price_change_details"] =
            "Sale price for product \"%1\$s\" changed from \"%2\$s\" to \"%3\$s\"."
        values["sales_quantity"] = "Sales quantity"
        values["sales_return"] = "Sales return"
        values["sales_return_invoice"] = "Sales return invoice"
        values["sales_return_invoice_payment_voucher"] = "Sales return invoice payment voucher"
        values["sales_return_invoices"] = "Sales return invoices"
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
        values["save_contact_guide"] = "Finally, select the Save button to save the contact’s information."
        values["save_draft"] = "Save draft"
        values["save_opening_balance"] = "Save opening balance"
        values["save_product_guide"] = "Finally, select Save to save the product information."
        values["save_service_guide"] = "Finally, select Save to save the service information."
        values["save_shareholders"] = "Save shareholders"
        values["save_shareholders_guide"] = "Finally, select Save to save the shareholder list."
        // The argument names the kind of source. Formatting with "bank" gives Finally, select Save
        // to save the bank information.
        values["save_source_guide"] = "Finally, select Save to save the %1\$s information."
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
        // A generic prompt where the caller supplies the noun. Formatting with "a date" gives
        // Please select a date.
        values["select_value"] = "Please select %1\$s."
        values["selected"] = "Selected"
        values["selected_contact_was_not_found_id_value"] = "The selected contact was not found. ID: %1\$s."
        values["selected_contacts_merged"] =
            "Transactions of the selected contacts were merged successfully."
        values["selected_invoice_type_is_not_valid"] = "The selected invoice type is not valid."
        // The count is a string, so formatting with "3" gives 3 selected items deleted
        // successfully. Singular or plural wording is not adjusted by this value.
        values["selected_items_deleted"] = "%1\$s selected items deleted successfully."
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
        values["separate_multiple_barcodes_with_a_semicolon"] =
            "Separate multiple barcodes with a semicolon (;)."
        values["separate_temporary_and_permanent_invoice_numbers"] =
            "Separate temporary and permanent invoice numbers"
        values["september"] = "September"
        values["serial_disconnected"] = "Serial printer disconnected"
        values["serial_eight_bits_required"] =
            "Binary raster languages require 8 serial data bits"
        values["serial_flow_unsupported"] = "Serial flow control is unsupported"
        values["serial_format_unsupported"] = "Serial format is unsupported"
        values["serial_number_report"] = "Serial number report"
        values["serial_open_failed"] = "Cannot open serial port"
        values["serial_printer"] = "Serial printer"
        values["serial_timeout_unsupported"] = "Serial write timeout is unsupported"
        values["service"] = "Service"
        // Same wording as the product accounting-code guide except for the noun. The six-digit
        // limit is text only and is not checked by this map.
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
        // Last key of part17. part18 carries a suppression annotation.
        values["service_sales_returns"] = "Service sales returns"
    }

    @Suppress("LongMethod")
    private fun part18(values: MutableMap<String, String>) {
        values.put("service_tax_guide", "Specify whether the service is subject to sales tax and enter or change its value-added tax rate.")
        values.put("service_title", "Service title")
        values.put("services_not_allowed_in_waste_invoice", "Only products can be recorded in a waste invoice; services are not allowed. Row: %1\$d.")
        values.put("session", "Session")
        values.put("session_deleted", "Session deleted successfully.")
        values.put("session_signed_out", "You have been signed out.")
        // set and set_unit both hold Set. Two keys with the same text let callers in different
        // contexts change one without touching the other.
        values.put("set", "Set")
        values.put("set_as_main_photo", "Set as main photo")
        values.put("set_unit", "Set")
        values.put("set_up_business", "Set up business")
        values.put("set_up_new_business", "Set up new business")
        values.put("settings", "Settings")
        values.put("settled", "Settled")
        values.put("settlement_and_print", "Settle and print")
        values.put("setup", "Setup")
        // The emoji is stored directly in the literal and counts as two Char units in length.
        values.put("setup_complete_title", "Everything is ready to begin 🎉")
        // The quoted “Exit guide” matches the text of leave_guide. The match holds only as long as
        // both values are edited together.
        values.put("setup_guide", "This short guide prepares your business for accounting step by step, from adding people and products to creating your first sales invoice. If you have used Aino before, select “Exit guide” at the top of the page.")
        values.put("setup_shareholders", "Set up shareholders")
        values.put("seven", "seven")
        values.put("seven_hundred", "seven hundred")
        values.put("seventeen", "seventeen")
        values.put("seventy", "seventy")
        values.put("severance_pay_expense", "Employee severance buyout")
        values.put("shahrivar", "Shahrivar")
        values.put("share", "Share")
        values.put("share_content", "Share")
        values.put("shareholder", "Shareholder")
        values.put("shareholder_already_added", "This shareholder has already been added.")
        values.put("shareholder_list_saved", "Shareholder list saved successfully.")
        // The 0 to 100 range and the total of 100 are stated in words; the map does not check any
        // percentages.
        values.put("shareholder_percent_total_must_be_one_hundred", "Each shareholder percentage must be between 0 and 100, and the total must equal 100")
        values.put("shareholder_profit_and_loss_share", "Profit and loss share - %1\$s")
        values.put("shareholder_required_for_opening_balance_edit", "No shareholder has been recorded. To edit the opening balance, first record the shareholders.")
        values.put("shareholder_total_valid", "Shareholders exist and shares total 100%")
        values.put("shareholders", "Shareholders")
        values.put("shareholders_equity", "Shareholder equity")
        values.put("shareholders_guide", "Add the business owners and specify each ownership percentage. If you are the sole owner, add yourself with 100%. All shares must total exactly 100%.")
        values.put("shareholders_value_were_saved", "Shareholders \"%1\$s\" were saved.")
        values.put("sharing_failed_please_try_again", "Sharing failed. Please try again.")
        values.put("sheet", "Sheet")
        values.put("sheet_unit", "Sheet")
        values.put("shift_differential_expense", "Shift and night work differential")
        values.put("shipping", "Shipping")
        values.put("shipping_amount_cannot_be_negative", "Shipping amount cannot be negative.")
        values.put("shipping_contact_only_for_sales_invoices", "A shipping contact can only be selected for sales invoices and sales return invoices.")
        values.put("shop", "Shop")
        values.put("short_term_investments", "Short-term investments")
        values.put("show_and_change_user_permissions", "Show and change user permissions")
        values.put("show_check_reference", "Show check reference")
        values.put("show_discount_percent", "Show discount percent")
        values.put("show_hidden_items", "Show hidden items")
        values.put("show_item", "Show")
        values.put("show_more_details", "Show more details")
        values.put("show_price_list", "Show price list")
        values.put("show_product_accounting_code", "Show product accounting code")
        values.put("show_product_code", "Show product code")
        values.put("show_signature_area", "Show signature area")
        values.put("show_value", "Show %1\$s")
        values.put("sign_in", "Sign in")
        values.put("sign_out", "Sign out")
        values.put("sign_out_device", "Sign out device")
        values.put("sign_out_device_confirmation", "Do you want to sign this device out of your account?")
        values.put("sign_up_completed", "Sign-up completed successfully.")
        values.put("sign_up_has_already_been_completed", "Sign-up has already been completed.")
        values.put("signature", "Signature")
        values.put("signatures", "Signatures")
        values.put("signed_out", "You signed out successfully.")
        values.put("simple_cloud_accounting", "Cloud accounting, simple and always with you")
        values.put("simple_financial_workflows", "Complex financial workflows presented in a smooth, clear way.")
        values.put("single_piece", "Single piece")
        values.put("six", "six")
        values.put("six_hundred", "six hundred")
        values.put("six_month_subscription", "6-month subscription")
        values.put("sixteen", "sixteen")
        values.put("sixty", "sixty")
        values.put("size", "Size")
        values.put("sizes", "Sizes")
        values.put("slow_connection", "The first download may take a little longer on a slow connection. Please keep this page open…")
        values.put("small", "Small")
        values.put("small_barrel", "Small barrel")
        values.put("smart_customer_management", "Smart customer management")
        values.put("sms_panel", "SMS panel")
        values.put("sms_rate_limited", "SMS sending is temporarily limited. Try again later.")
        values.put("software_assets", "Software assets")
        values.put("software_flow_required", "This printer supports software flow control, not RTS/CTS")
        values.put("sort", "Sort")
        values.put("source", "Source")
        values.put("source_account_turnover", "Source account turnover")
        // %1$s appears twice, so one argument fills both places. Formatting with "bank" gives
        // assigns a code to the bank automatically and later for this bank. The four-digit limit
        // differs from the six digits stated in the product and service guides.
        values.put("source_accounting_code_guide", "When the accounting code is set to Automatic, the app assigns a code to the %1\$s automatically. If you have a specific code for this %1\$s, enter it to turn off Automatic mode. The code must be numeric and no longer than 4 digits.")
        values.put("source_balance_saved", "Source balance saved successfully.")
        values.put("source_count", "Source count")
        values.put("source_details", "%1\$s details")
        values.put("source_has_transactions", "This money source has recorded transactions, so you cannot delete it.")
        values.put("source_name_guide", "Enter the %1\$s name.")
        values.put("source_total_mismatch", "Source totals and transaction totals must be equal.")
        values.put("spool", "Spool")
        values.put("spring", "Spring")
        values.put("square_centimeter", "Square centimeter")
        values.put("square_foot", "Square foot")
        values.put("square_meter", "Square meter")
        values.put("stamp", "Stamp")
        values.put("standard", "Standard")
        values.put("start", "Start")
        values.put("start_date", "Start date")
        values.put("start_date_must_be_before_end_date", "Start date must be before end date.")
        values.put("start_date_must_be_before_the_end_date", "The start date must be before the end date.")
        values.put("start_operation", "Start operation")
        values.put("start_parenthesized", "(Start)")
        values.put("start_time_must_be_before_end_time", "Start time must be before end time.")
        values.put("starting", "Getting started…")
        values.put("starts_with", "Starts with")
        values.put("statement_of_capital", "Statement of capital")
        values.put("status", "Status")
        values.put("status_changed", "Status changed successfully.")
        // Two integers, as in closing_step_count. Formatting with 1 and 5 gives Step 1 of 5.
        values.put("step_progress", "Step %1\$d of %2\$d")
        values.put("stock", "Stock")
        values.put("stock_control", "Stock control")
        values.put("stock_investments", "Stock market investments")
        values.put("stock_type", "Stock type")
        // Two strings, a quantity then a unit. Formatting with "12" and "Box" gives Stock: 12 Box.
        values.put("stock_value", "Stock: %1\$s %2\$s")
        values.put("stocktaking", "Stocktaking")
        values.put("storage_blocked", "Your browser blocked Aino’s local storage. Allow this site to store data in your browser settings, then try again.")
        values.put("store", "Store")
        // The key named string holds a single hyphen; the name says nothing about the value.
        values.put("string", "-")
        values.put("strong", "Strong")
        values.put("sub_unit_quantity", "Quantity - sub-unit")
        values.put("submit", "Submit")
        values.put("submit_and_display", "Submit and display")
        // Last key of part18. part19 also carries the LongMethod suppression.
        values.put("submit_and_settle", "Submit and settle")
    }

    /**
     * The same suppression as part18, with no effect at run time. The body writes the keys from
     * submitted_data_is_larger_than_the_allowed_limit to thermal_spooler with explicit values.put
     * calls.
     */
    @Suppress("LongMethod")
    private fun part19(values: MutableMap<String, String>) {
        values.put("submitted_data_is_larger_than_the_allowed_limit", "The submitted data is larger than the allowed limit.")
        values.put("submitted_data_is_not_valid", "The submitted data is not valid.")
        values.put("subscription", "Subscription")
        values.put("subscription_already_active", "You currently have an active subscription.")
        values.put("subscription_calculation_failed", "Subscription amount could not be calculated. Please try again.")
        values.put("subscription_details", "Subscription details")
        values.put("subscription_information_was_not_found", "Subscription information was not found.")
        values.put("subscription_payment_result", "Subscription payment result")
        values.put("subscription_payment_result_aino_accounting", "Subscription payment result - Aino Accounting")
        values.put("subscription_transfer_description", "The subscription of %1\$s will be transferred to the selected business.")
        values.put("subscription_transfer_destination", "Destination business")
        values.put("subscription_transfer_destination_active", "The destination business now has an active subscription. Select another business.")
        values.put("subscription_transfer_destination_required", "Select a destination business.")
        // The 20 days, the 15 minutes here and the 10-day deduction in the next warning are only
        // words in the messages; this map stores none of them as numbers.
        values.put("subscription_transfer_insufficient_time", "The source subscription must have more than 20 days remaining. It may have changed; refresh the list.")
        values.put("subscription_transfer_limited", "Too many transfer attempts. Please try again in 15 minutes.")
        values.put("subscription_transfer_no_destinations", "You do not own any other business without an active subscription.")
        values.put("subscription_transfer_success", "Subscription transferred successfully.")
        values.put("subscription_transfer_warning", "Attention: Each time you transfer a business subscription, the system automatically deducts 10 days of validity as a transfer fee.")
        values.put("subscription_upgrade_unavailable", "This subscription cannot be upgraded.")
        values.put("subscription_value_was_activated_or_updated", "Subscription \"%1\$s\" was activated or updated.")
        values.put("subsidiary", "Subsidiary")
        values.put("subsidiary_account_review", "Subsidiary account review")
        values.put("subtitle", "Subtitle")
        values.put("sum", "Sum")
        values.put("summer", "Summer")
        values.put("sunday", "Sunday")
        values.put("supplier", "Supplier")
        values.put("suppliers", "Suppliers")
        values.put("supplies", "Supplies")
        values.put("system_account_missing", "System account %1\$s does not exist in the financial year.")
        values.put("system_accounts_cannot_be_deleted", "System accounts cannot be deleted.")
        values.put("system_default", "System default")
        values.put("tablet", "Tablet")
        values.put("tall", "Tall")
        values.put("tank", "Tank")
        values.put("tanker", "Tanker")
        values.put("tap_again_to_exit", "Tap again to exit.")
        values.put("tap_plus_add_item_to_add_an_item", "Tap + Add item to add an item.")
        values.put("tap_plus_to_add_a_contact", "Tap + to add a contact.")
        values.put("tap_plus_to_add_a_money_source", "Tap + to add a money source.")
        values.put("tap_plus_to_add_a_product_or_service", "Tap + to add a product or service.")
        values.put("tap_plus_to_add_a_transaction", "Tap + to add a transaction.")
        values.put("tap_plus_to_add_an_account", "Tap + to add an account.")
        values.put("tax", "Tax")
        values.put("tax_amount", "Tax amount")
        values.put("tax_authority_privacy", "Aino is not connected to any tax authority, and your data remains protected.")
        values.put("tax_code", "Tax code")
        values.put("tax_in_row_value_cannot_be_negative", "Tax in row %1\$d cannot be negative.")
        values.put("tax_percent", "Tax percent")
        values.put("tax_report", "Tax report")
        values.put("tax_type", "Tax type")
        values.put("tax_unit", "Tax unit")
        values.put("taxpayer_system", "Taxpayer system")
        values.put("team_access_management", "Invite your team and manage each user’s access based on their responsibilities.")
        values.put("team_collaboration", "Multi-user collaboration")
        values.put("telegram_support", "Telegram support")
        values.put("temporary_invoice", "Temporary invoice")
        values.put("ten", "ten")
        // Ends with a trailing space so that a link text, such as terms_and_conditions, can be
        // appended directly: the two joined read ...you agree to the Terms and Conditions.
        values.put("terms_agreement", "By continuing to use Aino Accounting, you agree to the ")
        values.put("terms_and_conditions", "Terms and Conditions")
        values.put("thermal_address", "Printer address or IP")
        values.put("thermal_advanced", "Advanced settings and compatibility")
        values.put("thermal_baud", "Serial baud rate")
        values.put("thermal_bixolon_zpl", "Set the printer to BPL-Z / ZPL mode and configure the media and label sensor in the manufacturer utility.")
        values.put("thermal_ble", "Bluetooth Low Energy (BLE)")
        values.put("thermal_bluetooth", "Bluetooth Classic (paired)")
        values.put("thermal_brand", "Printer brand")
        values.put("thermal_busy", "Another print job is being sent.")
        values.put("thermal_characteristic", "BLE write characteristic UUID")
        values.put("thermal_chunk", "Transfer chunk (bytes)")
        values.put("thermal_compatibility", "Match the language and resolution to the printer specifications. A common 80 mm / 203 DPI printable width is 576 dots. BLE requires the model’s service UUIDs.")
        values.put("thermal_connection", "Connection")
        values.put("thermal_copies", "Copies")
        values.put("thermal_cut", "Auto cut (if supported by the printer)")
        values.put("thermal_databits", "Data bits")
        values.put("thermal_delay", "Delay between chunks (ms)")
        values.put("thermal_dots", "Printable width (dots)")
        values.put("thermal_dpi", "Head resolution (DPI)")
        values.put("thermal_driver", "Direct printing with installed driver")
        values.put("thermal_driver_available", "Use direct printing with the manufacturer’s driver for this model. Install the correct model driver on this computer first.")
        values.put("thermal_driver_hint", "Find and select an installed printer. Print sends the image to this printer without opening a print dialog.")
        values.put("thermal_driver_label_size", "Paper size includes label width and height plus surrounding margins. Select the same size in the driver; labels print at actual size.")
        values.put("thermal_driver_quality", "Prints the server’s high-quality image. The model driver manages native resolution, printable margins, cutting and media settings.")
        values.put("thermal_driver_receipt_size", "Invoices use 80 mm paper. Configure an 80 mm roll in the driver; long receipts continue without losing content.")
        values.put("thermal_failed", "Sending did not complete. Check the paper output before retrying.")
        values.put("thermal_feed", "Feed lines after printing")
        values.put("thermal_flow", "Serial flow control")
        values.put("thermal_gap", "Label gap; zero for continuous media (mm)")
        values.put("thermal_label_hint", "For direct labels, label width plus both horizontal margins must equal the printer paper width.")
        values.put("thermal_language", "Printer command language")
        values.put("thermal_media", "Paper or label media")
        values.put("thermal_media_black_mark", "Black mark labels")
        values.put("thermal_media_continuous", "Continuous roll")
        values.put("thermal_media_gap", "Labels with gaps")
        values.put("thermal_model", "Printer model")
        values.put("thermal_model_auto", "Print size and default settings are applied when you choose a model.")
        values.put("thermal_model_generic", "Other printers / manual settings")
        values.put("thermal_model_protocol", "Profile command language: %1\$s")
        values.put("thermal_munbyn_hint", "Match the 203 DPI preset to the printer self-test page. ITPP941B direct printing uses USB; for its Bluetooth connection or other models, open the image in the MUNBYN app. AirPrint models use system printing.")
        values.put("thermal_network_hint", "Connect this device and the printer to the same network.")
        values.put("thermal_no_devices", "No printer found. Check the connection, permissions and service UUID.")
        values.put("thermal_notify_characteristic", "BLE notification characteristic UUID")
        values.put("thermal_number_required", "Enter a number.")
        values.put("thermal_pair_hint", "Pair the printer in your device Bluetooth settings, then search here.")
        values.put("thermal_paper", "Paper width (mm)")
        values.put("thermal_paper_settings", "Paper and printing")
        values.put("thermal_parity", "Parity")
        values.put("thermal_phomemo_density", "Phomemo print density (1–8)")
        values.put("thermal_phomemo_driver", "For other models such as M08F, M832, M150, M421, P15 and newer PM series, open the image or PDF in the official Phomemo app, or use system printing with the manufacturer’s driver. Their direct protocols are not verified.")
        values.put("thermal_phomemo_feed", "Paper feed after printing (dots)")
        values.put("thermal_phomemo_hint", "Commands follow public Phomemo protocol references; physical hardware has not been tested. Set the installed roll width and print a test first. The selected connection must be available on your device.")
        values.put("thermal_phomemo_other", "Other Phomemo models — file / driver")
        // Two integers, resolution then printable width. Formatting with 203 and 384 gives Head
        // resolution: 203 DPI — printable width: 384 dots.
        values.put("thermal_phomemo_resolution", "Head resolution: %1\$d DPI — printable width: %2\$d dots")
        values.put("thermal_phomemo_tape_hint", "Tape width is measured across the print head (12–15 mm). This model is unsuitable for invoices; label content must fit this narrow width.")
        values.put("thermal_platform_hint", "Only connections available on this device are shown. Proprietary models need a manufacturer driver or app. Browsers cannot open raw TCP sockets; iOS has no generic Bluetooth SPP access.")
        values.put("thermal_port", "Network port")
        values.put("thermal_preparing", "Preparing print…")
        values.put("thermal_printer", "Receipt and label printer")
        values.put("thermal_quality_settings", "Quality and paper handling")
        values.put("thermal_searching", "Searching for printers…")
        values.put("thermal_select", "Find and select printer")
        values.put("thermal_select_before_test", "Select a printer or enter its address before printing a test.")
        values.put("thermal_selected_printer", "Selected printer")
        values.put("thermal_sending", "Sending: %1\$d%")
        values.put("thermal_sent", "Data sent to the printer or print queue. Physical output cannot be confirmed remotely.")
        values.put("thermal_serial", "Serial / USB adapter / COM")
        values.put("thermal_service", "BLE service UUID")
        // Last key of part19. part20 returns to indexing assignments.
        values.put("thermal_spooler", "System raw print queue")
    }

    /**
     * Writes the keys from thermal_stopbits to two_thousand with indexing assignments. Unlike the
     * other quoted-string parts, its templates spell the dollar sign as ${'$'} rather than with a
     * backslash.
     */
    private fun part20(values: MutableMap<String, String>) {
        values["thermal_stopbits"] = "Stop bits"
        values["thermal_system"] = "System print dialog"
        values["thermal_system_hint"] = "Use this for installed drivers, AirPrint and manufacturer print services. Also choose the paper size in the driver."
        values["thermal_tcp"] = "Network / Wi-Fi / Ethernet"
        values["thermal_test"] = "Print calibration pattern"
        values["thermal_test_hint"] = "Use a short test print to check paper size and alignment."
        values["thermal_threshold"] = "Black threshold (1–254)"
        values["thermal_transfer_settings"] = "Connection and compatibility settings"
        values["thermal_usb"] = "USB / OTG"
        values["thermal_vendor_driver"] = "No direct-print profile is available for this model. Use PDF/image export, the manufacturer app or an installed driver."
        values["thermal_vendor_hint"] = "Select the exact model and hardware variant. Some interfaces are optional; choose one fitted to your device. Proprietary BLE for this brand currently requires the manufacturer app or driver."
        values["thermal_vendor_other"] = "Other models — file / driver"
        values["thermal_virtual"] = "Virtual printer (test)"
        values["thermal_virtual_accepted"] = "Complete transfer; raster reconstructed"
        // ${'$'} inside an ordinary quoted string stores the same dollar sign that a backslash
        // escape would, so the text holds %1$d, %2$d and %3$d. Formatting with 100, 120 and 4
        // gives Received 100 of 120 bytes in 4 writes.
        values["thermal_virtual_bytes"] = "Received %1${'$'}d of %2${'$'}d bytes in %3${'$'}d writes"
        values["thermal_virtual_cancelled"] = "Test cancelled"
        values["thermal_virtual_clear"] = "Clear test result"
        values["thermal_virtual_disconnect"] = "Disconnect during transfer"
        values["thermal_virtual_generic"] = "This test uses a generic profile; it does not emulate the manufacturer’s driver."
        values["thermal_virtual_hint"] = "Test mode is active. Data is received in memory and never sent to a physical printer."
        values["thermal_virtual_incomplete"] = "Test failed; complete output was not confirmed"
        values["thermal_virtual_instructions"] = "Use the calibration button for an offline test. Save this printer and select it in the print sheet to test an invoice or address label."
        values["thermal_virtual_normal"] = "Successful transfer"
        values["thermal_virtual_page"] = "Output page in received order"
        // Two integers. Formatting with 6 and 2 gives 6 received pages, including 2 requested
        // copies.
        values["thermal_virtual_pages"] = "%1${'$'}d received pages, including %2${'$'}d requested copies"
        values["thermal_virtual_preview"] = "Preview reconstructed from printer commands"
        values["thermal_virtual_preview_hint"] = "Preview is scaled to the display. This test does not verify mechanical margins, paper feed, cutting, or physical print quality."
        values["thermal_virtual_reject"] = "Reject data"
        values["thermal_virtual_result"] = "Test result and preview"
        values["thermal_virtual_scenario"] = "Test scenario"
        values["thermal_virtual_segment"] = "Long page preview segment"
        values["thermal_virtual_sent"] = "Test succeeded; output was received by the virtual printer only."
        values["thermal_virtual_short"] = "Short writes"
        // The multiplication sign is a literal character. Formatting with 576 and 800 gives Raster
        // dimensions: 576 × 800 dots.
        values["thermal_virtual_size"] = "Raster dimensions: %1${'$'}d × %2${'$'}d dots"
        values["thermal_virtual_start"] = "Test without a printer"
        values["thermal_woosim_blackmark"] = "Feed to black mark after printing"
        values["thermal_woosim_media"] = "Continuous roll is the default. For black-mark labels, configure the sensor and enable black-mark feeding in advanced settings. Use the driver for gap labels."
        values["third_position"] = "Third position"
        values["thirteen"] = "thirteen"
        values["thirty"] = "thirty"
        values["this_month"] = "This month"
        values["this_quarter"] = "This quarter"
        values["this_week"] = "This week"
        values["this_year"] = "This year"
        // thousand and thousands are the lowercase singular and plural scale words, and
        // two_thousand follows a few lines below.
        values["thousand"] = "thousand"
        values["thousands"] = "thousands"
        values["thread"] = "Thread"
        values["three"] = "three"
        values["three_hundred"] = "three hundred"
        values["thursday"] = "Thursday"
        values["time"] = "Time"
        values["time_period"] = "Time period"
        values["tin"] = "Tin"
        values["tir"] = "Tir"
        values["title"] = "Title"
        values["title_required"] = "Please enter the title."
        values["to"] = "To"
        values["to_date"] = "To date"
        values["to_time"] = "To time"
        values["today"] = "Today"
        values["toghra"] = "Toghra"
        values["tomorrow"] = "Tomorrow"
        values["ton"] = "Ton"
        values["ton_kilometer"] = "Ton-kilometer"
        values["top_purchases"] = "Top purchases"
        values["top_sales"] = "Top sales"
        values["total"] = "Total"
        values["total_amount"] = "Total amount"
        values["total_amount_in_row_value_cannot_be_negative"] = "Total amount in row %1${'$'}d cannot be negative."
        values["total_assets"] = "Total assets"
        values["total_credit"] = "Total credit"
        values["total_debit"] = "Total debit"
        values["total_debits_and_credits_must_be_equal"] = "Total debits and credits must be equal."
        values["total_equity"] = "Total equity"
        values["total_expenses"] = "Total expenses"
        values["total_income"] = "Total income"
        values["total_liabilities"] = "Total liabilities"
        values["total_liabilities_plus_equity"] = "Total liabilities + equity"
        values["total_paid"] = "Total paid"
        values["total_payments"] = "Total payments"
        values["total_purchases"] = "Total purchases"
        values["total_receipts"] = "Total receipts"
        values["total_received"] = "Total received"
        values["total_sales"] = "Total sales"
        values["total_shareholder_percentage_must_equal_100"] = "Total shareholder percentage must equal 100."
        values["tracking_number"] = "Tracking number"
        values["transaction_exceeds_invoice_balance"] = "Transaction total must not exceed the remaining invoice amount."
        values["transactions"] = "Transactions"
        values["transactions_for_contact_value_were_merged"] = "Transactions for contact \"%1${'$'}s\" were merged."
        values["transactions_with_details"] = "Transactions with details"
        values["transfer"] = "Transfer"
        values["transfer_bytes_mismatch"] = "Transfer skipped or duplicated bytes"
        values["transfer_date_required"] = "Please enter the transfer date."
        // Two source names in order. Formatting with "Bank" and "Cashbox" gives Transfer funds
        // from Bank to Cashbox.
        values["transfer_funds_from_value_to_value"] = "Transfer funds from %1${'$'}s to %2${'$'}s"
        values["transfer_list"] = "Transfer list"
        values["transfer_load_failed"] = "Transfer information could not be loaded. Please try again."
        values["transfer_recorded"] = "Transfer recorded successfully."
        values["transfer_subscription"] = "Transfer subscription"
        values["transfer_to_initial_capital"] = "Transfer to initial capital"
        values["transfer_update_details"] = "Transfer \"%1${'$'}s\" was updated and the related entry was rebuilt."
        values["transfer_updated"] = "Transfer updated successfully."
        values["transfer_value_was_created"] = "Transfer \"%1${'$'}s\" was created."
        values["transfer_value_was_deleted"] = "Transfer \"%1${'$'}s\" was deleted."
        values["transferred_cheque_has_later_activity"] = "This year cannot be reclosed because at least one transferred cheque has later activity or a status change in the next financial year."
        values["transferred_cheque_in_collection"] = "Transferred cheque in collection"
        values["transfers"] = "Transfers"
        values["transportation_amount"] = "Transportation amount"
        values["travel_expense"] = "Travel and duty trips"
        values["tray"] = "Tray"
        values["trial_balance"] = "Trial balance"
        // The day count is an integer. Formatting with 5 gives 5 days until trial ends.
        values["trial_subscription_days_remaining"] = "%1${'$'}d days until trial ends"
        values["trillion"] = "trillion"
        values["trillions"] = "trillions"
        values["try_lira"] = "Lira"
        values["try_name"] = "Turkish lira"
        values["tube"] = "Tube"
        values["tuesday"] = "Tuesday"
        values["turnover"] = "Turnover"
        values["twelve"] = "twelve"
        values["twelve_month_subscription"] = "12-month subscription"
        values["twenty"] = "twenty"
        values["two"] = "two"
        // two_billion, two_hundred, two_million, two_quadrillion, two_quintillion and
        // two_thousand, with two_trillion at the start of part21, hold the lowercase word two
        // followed by the scale word.
        values["two_billion"] = "two billion"
        values["two_hundred"] = "two hundred"
        values["two_million"] = "two million"
        values["two_quadrillion"] = "two quadrillion"
        values["two_quintillion"] = "two quintillion"
        // Last key of part20. part21 continues at two_trillion.
        values["two_thousand"] = "two thousand"
    }

    /**
     * Writes the keys from two_trillion to vessel with indexing assignments, using ${'$'} for
     * dollar signs as part20 does.
     */
    private fun part21(values: MutableMap<String, String>) {
        values["two_trillion"] = "two trillion"
        // Two strings joined by one space. Formatting with "12" and "Box" gives 12 Box.
        values["two_values"] = "%1${'$'}s %2${'$'}s"
        values["type"] = "Type"
        values["unearned_revenue"] = "Unearned sales revenue"
        values["union"] = "Union"
        values["unit"] = "Unit"
        values["unit_amount"] = "Unit amount"
        values["unit_amount_is_not_valid"] = "The unit amount is not valid."
        values["unit_price"] = "Unit price"
        values["unit_price_in_row_value_cannot_be_negative"] = "Unit price in row %1${'$'}d cannot be negative."
        values["unknown_printer_model"] = "Unknown printer model: %1${'$'}s."
        values["unknown_source"] = "Unknown source"
        values["unlimited_features"] = "Unlimited features"
        values["unlimited_journal_entries"] = "Unlimited journal entries"
        values["unlimited_users"] = "Unlimited users"
        values["unlock_journal_entry"] = "Unlock journal entry"
        values["unlock_with_biometrics"] = "Unlock with biometrics"
        values["unpackaged"] = "Unpackaged"
        values["unpaid"] = "Unpaid"
        values["unpin"] = "Unpin"
        values["unpin_contact"] = "Unpin contact"
        values["unpin_product"] = "Unpin product"
        values["unrealized_installment_sales_profit"] = "Unrealized installment sales profit"
        values["unsafe_update_path"] = "Update package contains an unsafe path: %1${'$'}s"
        values["unsaved_changes_will_be_lost"] = "Unsaved changes will be lost."
        values["unsettled"] = "Unsettled"
        values["unsupported_browser"] = "This browser does not support the features Aino needs. Update your browser and operating system, and open the link in your device’s main browser."
        values["unsupported_model_paper"] = "This model does not support the selected paper width."
        values["unsupported_print_mode"] = "Use file export or the system driver for this model."
        values["unsupported_printer_connection"] = "This printer model does not support the selected direct connection; use its driver or image export"
        values["up_to_level"] = "Up to level %1${'$'}s"
        values["upcoming"] = "Not yet due"
        values["upcoming_step"] = "Ahead"
        values["update"] = "Update"
        // Two strings separated by a full stop and a space. Formatting with "install" and "Denied"
        // gives Update command failed: install. Denied.
        values["update_command_failed"] = "Update command failed: %1${'$'}s. %2${'$'}s"
        values["update_downloading"] = "Downloading update"
        values["update_failed_try_again"] = "The update failed. Please try again."
        values["update_financial_year_value"] = "Update %1${'$'}s"
        values["update_hash_mismatch"] = "Downloaded update hash does not match the manifest."
        values["update_helper_failed"] = "Could not prepare installation. Please retry. Log: %1${'$'}s"
        // Both parts are strings, so the status code arrives preformatted. Formatting with "404"
        // and "Not found" gives Update download failed with HTTP 404. Not found.
        values["update_http_failed"] = "Update download failed with HTTP %1${'$'}s. %2${'$'}s"
        values["update_information"] = "Update information"
        values["update_installing"] = "Installing update"
        values["update_invoice_documents"] = "Update invoice documents"
        values["update_link_unavailable"] = "The update link is currently unavailable. Please try again later."
        values["update_manual_download"] = "Download installer for manual installation"
        values["update_not_enough_space"] = "There is not enough free disk space to download and install the update."
        values["update_pause_download"] = "Pause download"
        values["update_paused"] = "Update download is paused"
        values["update_platform_mismatch"] = "Update platform is %1${'$'}s; expected %2${'$'}s."
        values["update_preparing"] = "Preparing update"
        values["update_price_list"] = "Update price list"
        values["update_prices"] = "Update prices"
        values["update_receipt_and_payment_documents"] = "Update receipt and payment documents"
        values["update_reload"] = "Update and reload"
        values["update_restarting"] = "Restarting the app"
        values["update_resume_download"] = "Resume download"
        values["update_sales_prices_confirmation"] = "Do you want to update the sales prices of the products you purchased?"
        values["update_verifying"] = "Verifying the download…"
        values["updating_app"] = "Updating"
        values["upgrade"] = "Upgrade"
        values["upgrade_platforms_hint"] = "Upgrade to activate other platforms and use your remaining days."
        values["upgrade_subscription"] = "Upgrade subscription"
        values["usb_adapter_unsupported"] = "Unsupported USB serial adapter"
        values["usb_busy"] = "USB interface is busy"
        values["usb_configuration_missing"] = "USB printer configuration not found"
        values["usb_disconnected"] = "USB printer disconnected"
        values["usb_open_failed"] = "Cannot open USB printer"
        values["usb_output_missing"] = "No USB printer output endpoint"
        values["usb_permission_denied"] = "USB permission denied"
        values["usb_serial_unavailable"] = "USB serial port unavailable"
        values["usb_transfer_failed"] = "USB transfer failed: %1${'$'}s"
        values["usd"] = "Dollar"
        values["usd_name"] = "US dollar"
        values["use_airprint"] = "Use AirPrint or the manufacturer’s iOS print service"
        values["use_browser_print"] = "Use the browser print dialog"
        values["use_system_print"] = "Use the system print dialog"
        values["user"] = "User"
        values["user_access_applied"] = "User access applied."
        values["user_access_copied"] = "User access copied."
        values["user_account"] = "User account"
        values["user_account_value_information_was_updated"] = "User account \"%1${'$'}s\" information was updated."
        values["user_added"] = "Add user"
        values["user_added_successfully"] = "User added successfully."
        values["user_details"] = "User details"
        values["user_joined_business_value"] = "User joined business \"%1${'$'}s\"."
        values["user_left_business_value"] = "User left business \"%1${'$'}s\"."
        values["user_login_to_business_value_was_recorded"] = "User login to business \"%1${'$'}s\" was recorded."
        values["user_logs"] = "User logs"
        values["user_management"] = "User management"
        values["user_management_coming_soon"] = "User management will be available in the next update."
        values["user_type"] = "User type"
        values["user_updated"] = "User updated successfully."
        values["user_value_information_or_access_was_updated"] = "User \"%1${'$'}s\" information or access was updated."
        values["user_value_was_added_to_the_business"] = "User \"%1${'$'}s\" was added to the business."
        values["users_access"] = "Users and permissions"
        values["utilities_expense"] = "Utilities expense"
        values["vacation_buyback_expense"] = "Vacation buyback"
        values["value_account_balance"] = "%1${'$'}s account balance"
        // Three strings: what changed, old value, new value. Formatting with "Price", "10" and
        // "12" gives Price changed from "10" to "12", with no full stop at the end.
        values["value_changed_from_value_to_value"] = "%1${'$'}s changed from \"%2${'$'}s\" to \"%3${'$'}s\""
        // Starts with a space, a slash and a space, so it is meant to follow another text.
        // Formatting with 30 gives " / 30 days".
        values["value_days"] = " / %1${'$'}d days"
        values["value_deleted"] = "%1${'$'}s deleted successfully."
        values["value_information"] = "%1${'$'}s information"
        values["value_invoices_value"] = "%1${'$'}d invoices - %2${'$'}s"
        values["value_is_invalid"] = "%1${'$'}s is invalid."
        // An integer followed by a hyphen. Formatting with 6 gives 6-month;
        // value_value_subscription builds the longer form, where 12 and "month" give 12-month
        // subscription.
        values["value_month"] = "%1${'$'}d-month"
        values["value_must_be_between_zero_and_one_hundred"] = "%1${'$'}s must be between zero and one hundred."
        values["value_of_value_must_be_between_0_and_100"] = "The value of %1${'$'}s must be between 0 and 100."
        values["value_off"] = "%1${'$'}d% OFF"
        values["value_required"] = "Please enter %1${'$'}s."
        values["value_rows_value"] = "%1${'$'}s; rows: %2${'$'}s"
        values["value_value_items"] = "%1${'$'}s %2${'$'}s items"
        values["value_value_subscription"] = "%1${'$'}d-%2${'$'}s subscription"
        values["vat"] = "VAT"
        values["vat_rate"] = "VAT rate"
        values["vehicle_depreciation_expense"] = "Vehicle depreciation expense"
        values["vehicles"] = "Vehicles"
        values["verification_code_has_not_been_confirmed_yet"] = "The verification code has not been confirmed yet."
        values["verification_code_required"] = "Please enter the verification code."
        values["verification_code_sent"] = "Verification code sent successfully."
        values["verification_code_was_sent_to_value"] = "The verification code was sent to %1${'$'}s."
        values["verification_delivery_failed"] = "Verification code could not be sent. Please try again in a few moments."
        values["verify_mobile_number"] = "Verify mobile number"
        values["verify_your_identity_to_unlock_the_app"] = "Verify your identity to unlock the app."
        values["version_changes"] = "Version changes"
        values["version_value"] = "Version %1${'$'}s"
        values["vertical_spacing"] = "Vertical spacing"
        // Last key of part21. part22 writes the final run of keys.
        values["vessel"] = "Vessel"
    }

    /**
     * The last helper called by the initializer. It writes the keys from vial to zoomable_chart
     * with indexing assignments.
     */
    private fun part22(values: MutableMap<String, String>) {
        values["vial"] = "Vial"
        values["view"] = "View"
        values["view_check_reference"] = "View check reference"
        values["view_contact"] = "View contact"
        values["view_due_invoices"] = "View due invoices"
        values["view_entry"] = "View entry"
        values["view_inventory_report"] = "View inventory report"
        values["view_invoice"] = "View invoice"
        values["view_invoice_amount"] = "View invoice amount"
        values["view_money_source"] = "View money source"
        values["view_photo"] = "View photo"
        values["view_product"] = "View product"
        values["view_transactions"] = "View transactions"
        values["virtual_print_busy"] = "Another virtual print job is running"
        values["virtual_printer"] = "Aino Virtual Printer"
        values["virtual_printer_disconnected"] = "Virtual printer disconnected during transfer"
        values["virtual_raster_required"] = "The virtual printer accepts raw raster jobs, not driver documents"
        values["visible_products"] = "Products to display"
        values["visible_shortcuts"] = "Shortcuts to display"
        values["volume"] = "Volume"
        // The text ends in three ASCII full stops, while other loading texts such as
        // notification_loading_message use the single ellipsis character; each key shows its own
        // form.
        values["wait"] = "Please wait..."
        values["wallet"] = "Wallet"
        values["warehouse"] = "Warehouse"
        values["warehouse_receipt"] = "Warehouse receipt"
        values["warn_sale_below_cost"] = "Show warning when sales price is below purchase price"
        values["warning"] = "Warning"
        values["waste"] = "Waste"
        // The waste_ keys from here on are separate messages, one per field a waste invoice must
        // leave empty. A caller chooses the key for the field involved, and
        // waste_row_discount_forbidden and waste_row_tax_forbidden take the row as %1$d, e.g. 3
        // gives row 3.
        values["waste_additions_forbidden"] = "Additions must not be recorded in a waste invoice."
        values["waste_carrier_forbidden"] = "A shipping contact must not be selected for a waste invoice."
        values["waste_contact_forbidden"] = "A contact must not be selected for a waste invoice."
        values["waste_deductions_forbidden"] = "Deductions must not be recorded in a waste invoice."
        values["waste_details_invalid"] = "Waste invoice information is not valid. Check the description and product rows."
        values["waste_due_date_forbidden"] = "A due date must not be entered for a waste invoice."
        values["waste_invoice"] = "Waste invoice"
        values["waste_invoice_update_details"] = "Waste invoice \"%1${'$'}s\" was updated and its effects were rebuilt."
        values["waste_invoice_value_was_created"] = "Waste invoice \"%1${'$'}s\" was created."
        values["waste_invoice_value_was_deleted"] = "Waste invoice \"%1${'$'}s\" was deleted."
        values["waste_invoices"] = "Waste invoices"
        values["waste_list"] = "Waste list"
        values["waste_return_link_forbidden"] = "A waste invoice must not be linked to a return invoice."
        values["waste_row_discount_forbidden"] = "Do not enter a discount for row %1${'$'}d of the waste invoice."
        values["waste_row_tax_forbidden"] = "Do not enter tax for row %1${'$'}d of the waste invoice."
        values["waste_shipping_forbidden"] = "Shipping cost must not be entered for a waste invoice."
        values["weak"] = "Weak"
        values["web_application"] = "Web application"
        values["web_serial_flow_unsupported"] = "Web Serial does not support XON/XOFF; use the desktop app"
        values["website"] = "Website"
        values["wednesday"] = "Wednesday"
        values["week"] = "Week"
        values["weekday"] = "Weekday"
        values["weekday_restriction"] = "Weekday restriction"
        values["weekly"] = "Weekly"
        values["weighted_average"] = "Weighted average"
        // Line breaks come from \n escapes here, while business_created_sms_message in part2 uses
        // real newlines inside a raw string; both store the same newline character. The single
        // argument is the greeting's name. The fifteen days are text only.
        values["welcome_sms_message"] = "Dear %1${'$'}s,\nWelcome to Aino.\nFrom now on, you can create your business in Aino and try all features free for 15 days.\nAino Accounting / ledger.example"
        // The two escapes form one surrogate pair, a single character that String.length counts as
        // two.
        values["welcome_title"] = "Welcome to Aino \uD83D\uDC4B"
        values["welcome_to_aino"] = "Welcome to Aino"
        values["why_aino"] = "Why count on Aino?"
        values["wide"] = "Wide"
        values["widget_settings"] = "%1${'$'}s settings"
        values["windows_mac_and_web"] = "Windows, Mac, and web"
        values["winter"] = "Winter"
        values["withdraw_from_bank"] = "Withdraw from bank"
        values["withdraw_from_cashbox"] = "Withdraw from cashbox"
        values["withdraw_from_contact"] = "Withdraw from contact"
        values["withdraw_from_wallet"] = "Withdraw from wallet"
        values["without_transactions"] = "Without transactions"
        values["work_in_progress_inventory"] = "Work-in-progress inventory"
        values["write_note"] = "Write your note here…"
        values["year"] = "Year"
        values["yearly"] = "year"
        values["yes"] = "Yes"
        values["yesterday"] = "Yesterday"
        values["your_account_is_blocked_please_contact_support"] = "Your account is blocked. Please contact support."
        values["your_changes_have_not_been_saved_exit_this_page"] = "Your changes have not been saved. Exit this page?"
        values["your_profile_was_saved"] = "Your profile was saved successfully."
        values["your_session_is_not_valid_please_sign_in_again"] = "Your session is not valid. Please sign in again."
        // The lowercase zero is a number word like one and two; zero_balance and zero_stock hold
        // unrelated capitalised labels.
        values["zero"] = "zero"
        values["zero_balance"] = "Zero balance"
        values["zero_stock"] = "Zero stock"
        values["zoom_in"] = "Zoom in"
        values["zoom_out"] = "Zoom out"
        // This is the last entry written into the builder. When part22 returns, the buildMap
        // lambda ends and the map becomes the read-only value of values.
        values["zoomable_chart"] = "Zoomable chart"
    }
}

/*
 * Defines the string keys under which preferences are stored, grouped by concern: the passcode
 * lock, auth tokens and their suspended copies, locale and theme, window geometry, the current
 * business and financial year context, and pending or dismissed update details. The list
 * properties at the end gather some of these keys by stored type, so callers can iterate over them
 * in bulk instead of naming each key.
 */
package com.garvatia.aino.data.model

object PreferencesKeys {
    /**
     * Each value is a const and is inlined at every use. Renaming a constant is harmless, but
     * changing its string changes the key that is actually read and written.
     */
    const val PASSCODE = "passcode"
    const val PASSCODE_ENABLED = "passcode_enabled"
    const val PASSCODE_BIOMETRIC = "passcode_biometric"
    const val PASSCODE_AUTO_LOCK = "passcode_auto_lock"
    const val PASSCODE_LAST_ACTIVE = "passcode_last_active"
    const val PASSCODE_LOCKED = "passcode_locked"
    const val PASSCODE_MANUAL_LOCK = "passcode_manual_lock"
    const val PASSCODE_FAILED_ATTEMPTS = "passcode_failed_attempts"
    const val PASSCODE_LOCKOUT_UNTIL = "passcode_lockout_until"
    const val PASSCODE_LOCKOUT_LEVEL = "passcode_lockout_level"
    const val PASSCODE_LOCKOUT_DURATION = "passcode_lockout_duration"

    const val API_TOKEN = "api_token"
    const val REFRESH_TOKEN = "refresh_token"
    const val API_TOKEN_EXPIRATION = "api_token_expiration"
    const val REFRESH_TOKEN_EXPIRATION = "refresh_token_expiration"
    const val AUTH_SESSION_STATE = "auth_session_state"
    const val AUTH_PENDING_COUNTRY_CODE = "auth_pending_country_code"
    const val AUTH_PENDING_PHONE = "auth_pending_phone"
    /**
     * The suspended keys mirror API_TOKEN, REFRESH_TOKEN, the pending country code and phone, and
     * both expirations. AUTH_SESSION_STATE has no suspended counterpart.
     */
    const val AUTH_SUSPENDED_API_TOKEN = "auth_suspended_api_token"
    const val AUTH_SUSPENDED_REFRESH_TOKEN = "auth_suspended_refresh_token"
    const val AUTH_SUSPENDED_API_TOKEN_EXPIRATION = "auth_suspended_api_token_expiration"
    const val AUTH_SUSPENDED_REFRESH_TOKEN_EXPIRATION = "auth_suspended_refresh_token_expiration"
    const val AUTH_SUSPENDED_PENDING_COUNTRY_CODE = "auth_suspended_pending_country_code"
    const val AUTH_SUSPENDED_PENDING_PHONE = "auth_suspended_pending_phone"

    const val LANGUAGE = "language"
    const val TIME_ZONE = "time_zone"
    const val APP_THEME = "app_theme"

    const val WINDOW_WIDTH = "window_width"
    const val WINDOW_HEIGHT = "window_height"
    const val WINDOW_POS_X = "window_pos_x"
    const val WINDOW_POS_Y = "window_pos_y"
    const val WINDOW_PLACEMENT = "window_placement"

    /**
     * Every key from BUSINESS_ID through FINANCIAL_YEAR_IS_FIRST appears in exactly one of the two
     * session context lists below.
     */
    const val BUSINESS_ID = "business_id"
    const val FINANCIAL_YEAR_ID = "financial_year_id"
    const val FINANCIAL_YEAR_TITLE = "financial_year_title"
    const val BUSINESS_IMAGE_ID = "business_image_id"
    const val BUSINESS_NAME = "business_name"
    const val BUSINESS_ACCESS_PROFILE = "business_access_profile"
    const val CURRENCY = "currency"
    const val CURRENCY_NAME = "currency_name"
    const val CURRENCY_DECIMALS = "currency_decimals"
    const val CALENDAR = "calendar"
    const val TAX = "tax"
    const val FINANCIAL_YEAR_START_DATE = "financial_year_start_date"
    const val FINANCIAL_YEAR_END_DATE = "financial_year_end_date"
    const val FINANCIAL_YEAR_IS_CLOSED = "financial_year_is_closed"
    const val FINANCIAL_YEAR_IS_FIRST = "financial_year_is_first"
    /**
     * Unlike the business block above, the update keys belong to none of the lists below.
     */
    const val UPDATE_PENDING_WEB_RELEASE = "update_pending_web_release"
    const val UPDATE_PENDING_VERSION_NAME = "update_pending_version_name"
    const val UPDATE_PENDING_BUILD_NUMBER = "update_pending_build_number"
    const val UPDATE_PENDING_RELEASES = "update_pending_releases"
    const val UPDATE_DISMISSED_VERSION_NAME = "update_dismissed_version_name"
    const val UPDATE_DISMISSED_BUILD_NUMBER = "update_dismissed_build_number"
    const val UPDATE_DISMISSED_AT = "update_dismissed_at"
    /**
     * Only the auth keys stored as strings are listed here. The two expiration keys are in
     * AUTH_LONG_KEYS, so walking both lists covers all seven active auth keys.
     */
    val AUTH_STRING_KEYS = listOf(
        API_TOKEN,
        REFRESH_TOKEN,
        AUTH_SESSION_STATE,
        AUTH_PENDING_COUNTRY_CODE,
        AUTH_PENDING_PHONE
    )
    val AUTH_LONG_KEYS = listOf(
        API_TOKEN_EXPIRATION,
        REFRESH_TOKEN_EXPIRATION
    )
    /**
     * Together with AUTH_SUSPENDED_LONG_KEYS, this covers all six suspended keys. A suspended key
     * left out of both lists would not be reached by code that iterates them.
     */
    val AUTH_SUSPENDED_STRING_KEYS = listOf(
        AUTH_SUSPENDED_API_TOKEN,
        AUTH_SUSPENDED_REFRESH_TOKEN,
        AUTH_SUSPENDED_PENDING_COUNTRY_CODE,
        AUTH_SUSPENDED_PENDING_PHONE
    )
    val AUTH_SUSPENDED_LONG_KEYS = listOf(
        AUTH_SUSPENDED_API_TOKEN_EXPIRATION,
        AUTH_SUSPENDED_REFRESH_TOKEN_EXPIRATION
    )
    /**
     * FINANCIAL_YEAR_IS_CLOSED, FINANCIAL_YEAR_IS_FIRST and the start and end dates are grouped
     * here with the string keys, while CURRENCY_DECIMALS is grouped with the ids in
     * SESSION_CONTEXT_LONG_KEYS.
     */
    val SESSION_CONTEXT_STRING_KEYS = listOf(
        BUSINESS_NAME,
        FINANCIAL_YEAR_TITLE,
        CURRENCY,
        CURRENCY_NAME,
        CALENDAR,
        TAX,
        FINANCIAL_YEAR_START_DATE,
        FINANCIAL_YEAR_END_DATE,
        FINANCIAL_YEAR_IS_CLOSED,
        FINANCIAL_YEAR_IS_FIRST,
        BUSINESS_ACCESS_PROFILE
    )
    /**
     * The two session context lists hold fifteen keys between them. The passcode, language, time
     * zone, theme, window and update keys are in neither list, so bulk work over these lists
     * leaves them untouched.
     */
    val SESSION_CONTEXT_LONG_KEYS = listOf(
        BUSINESS_ID,
        FINANCIAL_YEAR_ID,
        BUSINESS_IMAGE_ID,
        CURRENCY_DECIMALS
    )
}

/*
 * Two possible outcomes of a shareholder update: Success or Duplicate.
 */
package com.garvatia.aino.kmp.ui.viewmodel

enum class ShareholderUpdateResult {
    Success,
    Duplicate
}

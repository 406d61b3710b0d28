// Stand-in (see com.adamglin.PhosphorIcons): the Fill icons this program names, each the filled
// material icon nearest to it.
package com.adamglin.phosphoricons.fill

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Savings
import androidx.compose.ui.graphics.vector.ImageVector
import com.adamglin.phosphoricons.FillGroup

val FillGroup.CaretDown: ImageVector get() = Icons.Filled.KeyboardArrowDown
val FillGroup.CaretLeft: ImageVector get() = Icons.AutoMirrored.Filled.KeyboardArrowLeft
val FillGroup.CaretRight: ImageVector get() = Icons.AutoMirrored.Filled.KeyboardArrowRight
/**
 * The library draws a vault, but this stub returns Material's piggy-bank Savings icon.
 */
val FillGroup.Vault: ImageVector get() = Icons.Filled.Savings
val FillGroup.Wallet: ImageVector get() = Icons.Filled.AccountBalanceWallet

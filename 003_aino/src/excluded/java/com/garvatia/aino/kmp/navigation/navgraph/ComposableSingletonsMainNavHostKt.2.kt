/*
 * Holds long-lived composable lambdas for navigation destinations, each built by
 * composableLambdaInstance with a fixed integer key and tracking off, then cast to a plain
 * function type. Each lambda forwards its arguments unchanged to a lambda function whose name
 * repeats its key. The arity varies by field. Entry-only content takes (NavBackStackEntry,
 * Composer, Int). Animated content puts an AnimatedContentScope first. One field takes only
 * (Composer, Int). Because the fields live in an object, each instance is created once, on first
 * access, and then reused across recompositions instead of being allocated per call.
 */
package com.garvatia.aino.kmp.navigation.navgraph

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.navigation.NavBackStackEntry
import com.garvatia.aino.kmp.ui.screen.user.PhoneScreen

// Cached composable lambda instances for the MainNavHost destinations.
object `ComposableSingletons$MainNavHostKt` {
  /**
   * The first argument is the group key the runtime uses to match this lambda between
   * compositions, so it should stay unique here and unchanged across builds. Passing false means
   * the lambda is not tracked for invalidation, which fits a body that captures nothing and only
   * calls a fixed function.
   */
  internal val `lambda$1800831115`: Function3<NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(1800831115, false) { entry: NavBackStackEntry, composer: Composer,
      changed: Int ->
    lambda_1800831115lambda0(entry, composer, changed)
  } as Function3<NavBackStackEntry, Composer, Int, Unit>

  /**
   * Same shape as the field above. The entry, the Composer and the changed bitmask pass through
   * untouched, so any decision to skip work rests with the called function.
   */
  internal val `lambda$1617406851`: Function3<NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(1617406851, false) { entry: NavBackStackEntry, composer: Composer,
      changed: Int ->
    lambda_1617406851lambda0(entry, composer, changed)
  } as Function3<NavBackStackEntry, Composer, Int, Unit>

  internal val `lambda$2048323652`: Function3<NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(2048323652, false) { entry: NavBackStackEntry, composer: Composer,
      changed: Int ->
    lambda_2048323652lambda0(entry, composer, changed)
  } as Function3<NavBackStackEntry, Composer, Int, Unit>

  /**
   * A negative key such as -1815726843 shows up as a leading underscore in the field and callee
   * names, because a minus sign can't appear in an identifier. The key passed to the runtime keeps
   * its sign.
   */
  internal val `lambda$_1815726843`: Function3<NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(-1815726843, false) { entry: NavBackStackEntry, composer: Composer,
      changed: Int ->
    lambda__1815726843lambda0(entry, composer, changed)
  } as Function3<NavBackStackEntry, Composer, Int, Unit>

  internal val `lambda$_1384810042`: Function3<NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(-1384810042, false) { entry: NavBackStackEntry, composer: Composer,
      changed: Int ->
    lambda__1384810042lambda0(entry, composer, changed)
  } as Function3<NavBackStackEntry, Composer, Int, Unit>

  internal val `lambda$_953893241`: Function3<NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(-953893241, false) { entry: NavBackStackEntry, composer: Composer,
      changed: Int ->
    lambda__953893241lambda0(entry, composer, changed)
  } as Function3<NavBackStackEntry, Composer, Int, Unit>

  internal val `lambda$_522976440`: Function3<NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(-522976440, false) { entry: NavBackStackEntry, composer: Composer,
      changed: Int ->
    lambda__522976440lambda0(entry, composer, changed)
  } as Function3<NavBackStackEntry, Composer, Int, Unit>

  internal val `lambda$_92059639`: Function3<NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(-92059639, false) { entry: NavBackStackEntry, composer: Composer,
      changed: Int ->
    lambda__92059639lambda0(entry, composer, changed)
  } as Function3<NavBackStackEntry, Composer, Int, Unit>

  /**
   * Only the line wrapping differs here. The type and forwarding match the other entry-only
   * fields.
   */
  internal val `lambda$338857162`: Function3<NavBackStackEntry, Composer, Int,
      Unit> = composableLambdaInstance(338857162, false) { entry: NavBackStackEntry,
      composer: Composer, changed: Int ->
    lambda_338857162lambda0(entry, composer, changed)
  } as Function3<NavBackStackEntry, Composer, Int, Unit>

  internal val `lambda$_647164878`: Function3<NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(-647164878, false) { entry: NavBackStackEntry, composer: Composer,
      changed: Int ->
    lambda__647164878lambda0(entry, composer, changed)
  } as Function3<NavBackStackEntry, Composer, Int, Unit>

  /**
   * This is the one field without a NavBackStackEntry parameter, so its callee receives only the
   * Composer and the changed bitmask and has no route data to read.
   */
  internal val `lambda$1009041484`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1009041484, false) { composer: Composer, changed: Int ->
    lambda_1009041484lambda0(composer, changed)
  } as Function2<Composer, Int, Unit>

  /**
   * As with every field, the cast fixes the declared type, so a caller must invoke it with exactly
   * an entry, a Composer and an Int.
   */
  internal val `lambda$_216248077`: Function3<NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(-216248077, false) { entry: NavBackStackEntry, composer: Composer,
      changed: Int ->
    lambda__216248077lambda0(entry, composer, changed)
  } as Function3<NavBackStackEntry, Composer, Int, Unit>

  internal val `lambda$214668724`: Function3<NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(214668724, false) { entry: NavBackStackEntry, composer: Composer,
      changed: Int ->
    lambda_214668724lambda0(entry, composer, changed)
  } as Function3<NavBackStackEntry, Composer, Int, Unit>

  internal val `lambda$1076502326`: Function3<NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(1076502326, false) { entry: NavBackStackEntry, composer: Composer,
      changed: Int ->
    lambda_1076502326lambda0(entry, composer, changed)
  } as Function3<NavBackStackEntry, Composer, Int, Unit>

  internal val `lambda$1507419127`: Function3<NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(1507419127, false) { entry: NavBackStackEntry, composer: Composer,
      changed: Int ->
    lambda_1507419127lambda0(entry, composer, changed)
  } as Function3<NavBackStackEntry, Composer, Int, Unit>

  /**
   * Animated destinations get four arguments: the AnimatedContentScope comes first, followed by
   * the entry, so the callee can use the transition scope alongside the back stack entry.
   */
  internal val `lambda$_1781916565`: Function4<AnimatedContentScope, NavBackStackEntry, Composer,
      Int, Unit> = composableLambdaInstance(-1781916565, false) {
      // The scope receiver is flattened into an ordinary first parameter. Composer and changed
      // always come last, which is the order Compose uses for composable calls.
      scope: AnimatedContentScope, entry: NavBackStackEntry, composer: Composer, changed: Int ->
    lambda__1781916565lambda0(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  internal val `lambda$1229139564`: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit> = composableLambdaInstance(1229139564, false) { scope: AnimatedContentScope, entry:
      NavBackStackEntry, composer: Composer, changed: Int ->
    lambda_1229139564lambda0(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Same four-argument forwarding as the animated fields above. Only the key and callee differ.
   */
  internal val `lambda$_54771603`: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit> = composableLambdaInstance(-54771603, false) { scope: AnimatedContentScope, entry:
      NavBackStackEntry, composer: Composer, changed: Int ->
    lambda__54771603lambda0(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  internal val `lambda$_1338682770`: Function4<AnimatedContentScope, NavBackStackEntry, Composer,
      Int, Unit> = composableLambdaInstance(-1338682770, false) {
      scope: AnimatedContentScope, entry: NavBackStackEntry, composer: Composer, changed: Int ->
    lambda__1338682770lambda0(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Changing this key would make the runtime treat the lambda as a new group, which discards state
   * remembered under the old key.
   */
  internal val `lambda$1672373359`: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit> = composableLambdaInstance(1672373359, false) { scope: AnimatedContentScope, entry:
      NavBackStackEntry, composer: Composer, changed: Int ->
    lambda_1672373359lambda0(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  internal val `lambda$388462192`: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit> = composableLambdaInstance(388462192, false) { scope: AnimatedContentScope, entry:
      NavBackStackEntry, composer: Composer, changed: Int ->
    lambda_388462192lambda0(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * This is the last animated field, with the same parameter order and cast as the others.
   */
  internal val `lambda$_895448975`: Function4<AnimatedContentScope, NavBackStackEntry, Composer,
      Int, Unit> = composableLambdaInstance(-895448975, false) {
      scope: AnimatedContentScope, entry: NavBackStackEntry, composer: Composer, changed: Int ->
    lambda__895448975lambda0(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  @Composable
  private fun lambda__1824447243lambda0(scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // Called with no arguments, so PhoneScreen falls back on the defaults of any parameters it
    // declares.
    PhoneScreen()
  }
}

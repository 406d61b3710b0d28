/*
 * Keeps prebuilt composable lambdas as singleton fields, each created once when the object is
 * first initialized and then handed out unchanged. Each private field passes a plain composable
 * block to composableLambdaInstance and casts the result to a function type that adds a Composer
 * and an Int after the block's own parameters. The matching internal property only reads that
 * field back, under a getter name fixed with @JvmName. The blocks come in three shapes: one taking
 * a NavBackStackEntry, one taking nothing, and one taking an AnimatedContentScope and a
 * NavBackStackEntry. The private function at the end is the body that one of the four-argument
 * blocks forwards to.
 */
package com.garvatia.aino.kmp.navigation.navgraph

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.navigation.NavBackStackEntry
import com.garvatia.aino.kmp.ui.screen.user.PhoneScreen

// Holds the composable lambda singletons of the main navigation host and their accessors.
internal object `ComposableSingletons$MainNavHostKt` {
  /**
   * Does no work beyond returning its backing field. Being internal, it is visible only inside the
   * same module.
   */
  internal val lambda_645585525: Function3<NavBackStackEntry, Composer, Int, Unit>
    /**
     * The backslashes keep each $ literal instead of starting a string template, so the JVM getter
     * is named getLambda$645585525$Aino_app_shared. Changing this string changes the name that
     * bytecode callers link against.
     */
    @JvmName(name = "getLambda\$645585525\$Aino_app_shared")
    get() = `lambda$645585525`

  /**
   * composableLambdaInstance is given 1800831115, the same integer that appears in the field name,
   * with tracked set to false, and the block it wraps forwards the entry to a separately named
   * function. Type arguments are erased at runtime, so the cast checks only that the result is a
   * Function3. The declared type adds the Composer and Int that a caller must supply after the
   * entry.
   */
  private val `lambda$1800831115`: Function3<NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(1800831115, false, @Composable { it: NavBackStackEntry ->
        `lambda_1800831115$lambda$0`(it)
      }) as Function3<NavBackStackEntry, Composer, Int, Unit>

  /**
   * The backing field is a val with an initializer, so this getter returns the same instance for
   * the object's whole life.
   */
  internal val lambda_1800831115: Function3<NavBackStackEntry, Composer, Int, Unit>
    @JvmName(name = "getLambda\$1800831115\$Aino_app_shared")
    get() = `lambda$1800831115`

  /**
   * Kotlin runs an object's property initializers top to bottom on first access, so this instance
   * is created after the one above and before the next. An initializer that threw would fail the
   * initialization of the whole object.
   */
  private val `lambda$1617406851`: Function3<NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(1617406851, false, @Composable { it: NavBackStackEntry ->
        `lambda_1617406851$lambda$0`(it)
      }) as Function3<NavBackStackEntry, Composer, Int, Unit>

  /**
   * The accessor's Kotlin name, its JVM getter name and its backing field name all embed the same
   * integer, and that integer is what pairs an accessor with its field.
   */
  internal val lambda_1617406851: Function3<NavBackStackEntry, Composer, Int, Unit>
    @JvmName(name = "getLambda\$1617406851\$Aino_app_shared")
    get() = `lambda$1617406851`

  private val `lambda$2048323652`: Function3<NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(2048323652, false, @Composable { it: NavBackStackEntry ->
        `lambda_2048323652$lambda$0`(it)
      }) as Function3<NavBackStackEntry, Composer, Int, Unit>

  internal val lambda_2048323652: Function3<NavBackStackEntry, Composer, Int, Unit>
    @JvmName(name = "getLambda\$2048323652\$Aino_app_shared")
    get() = `lambda$2048323652`

  /**
   * For a negative key, identifiers use an underscore where the minus sign would be. Key
   * -1815726843 gives field _lambda$_1815726843, accessor lambda__1815726843 and getter
   * getLambda$_1815726843$Aino_app_shared, while the argument passed to composableLambdaInstance
   * stays negative.
   */
  private val `_lambda$_1815726843`: Function3<NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(-1815726843, false, @Composable { it: NavBackStackEntry ->
        `lambda__1815726843$lambda$0`(it)
      }) as Function3<NavBackStackEntry, Composer, Int, Unit>

  /**
   * The double underscore is the lambda_ prefix followed by the underscore that replaces the minus
   * sign. A positive key such as 2048323652 above gets a single underscore instead.
   */
  internal val lambda__1815726843: Function3<NavBackStackEntry, Composer, Int, Unit>
    @JvmName(name = "getLambda\$_1815726843\$Aino_app_shared")
    get() = `_lambda$_1815726843`

  /**
   * Another block of the entry-taking shape. It differs from its neighbours only in its key and in
   * the function it forwards to, so they all share one declared type.
   */
  private val `_lambda$_1384810042`: Function3<NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(-1384810042, false, @Composable { it: NavBackStackEntry ->
        `lambda__1384810042$lambda$0`(it)
      }) as Function3<NavBackStackEntry, Composer, Int, Unit>

  internal val lambda__1384810042: Function3<NavBackStackEntry, Composer, Int, Unit>
    @JvmName(name = "getLambda\$_1384810042\$Aino_app_shared")
    get() = `_lambda$_1384810042`

  private val `_lambda$_953893241`: Function3<NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(-953893241, false, @Composable { it: NavBackStackEntry ->
        `lambda__953893241$lambda$0`(it)
      }) as Function3<NavBackStackEntry, Composer, Int, Unit>

  internal val lambda__953893241: Function3<NavBackStackEntry, Composer, Int, Unit>
    @JvmName(name = "getLambda\$_953893241\$Aino_app_shared")
    get() = `_lambda$_953893241`

  private val `_lambda$_522976440`: Function3<NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(-522976440, false, @Composable { it: NavBackStackEntry ->
        `lambda__522976440$lambda$0`(it)
      }) as Function3<NavBackStackEntry, Composer, Int, Unit>

  internal val lambda__522976440: Function3<NavBackStackEntry, Composer, Int, Unit>
    @JvmName(name = "getLambda\$_522976440\$Aino_app_shared")
    get() = `_lambda$_522976440`

  private val `_lambda$_92059639`: Function3<NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(-92059639, false, @Composable { it: NavBackStackEntry ->
        `lambda__92059639$lambda$0`(it)
      }) as Function3<NavBackStackEntry, Composer, Int, Unit>

  internal val lambda__92059639: Function3<NavBackStackEntry, Composer, Int, Unit>
    @JvmName(name = "getLambda\$_92059639\$Aino_app_shared")
    get() = `_lambda$_92059639`

  /**
   * This is the first positive key after a run of negative ones, so the names lose their leading
   * underscore: field lambda$338857162 and accessor lambda_338857162.
   */
  private val `lambda$338857162`: Function3<NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(338857162, false, @Composable { it: NavBackStackEntry ->
        `lambda_338857162$lambda$0`(it)
      }) as Function3<NavBackStackEntry, Composer, Int, Unit>

  internal val lambda_338857162: Function3<NavBackStackEntry, Composer, Int, Unit>
    @JvmName(name = "getLambda\$338857162\$Aino_app_shared")
    get() = `lambda$338857162`

  /**
   * The key is negative again, so the minus of -647164878 becomes the leading underscore in both
   * the field and the getter name.
   */
  private val `_lambda$_647164878`: Function3<NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(-647164878, false, @Composable { it: NavBackStackEntry ->
        `lambda__647164878$lambda$0`(it)
      }) as Function3<NavBackStackEntry, Composer, Int, Unit>

  internal val lambda__647164878: Function3<NavBackStackEntry, Composer, Int, Unit>
    @JvmName(name = "getLambda\$_647164878\$Aino_app_shared")
    get() = `_lambda$_647164878`

  /**
   * Unlike its neighbours, this block declares no parameter, so its cast type is Function2 with
   * only Composer and Int. It cannot be used where a Function3 taking an entry is required.
   */
  private val `lambda$1009041484`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1009041484, false, @Composable {
        // The forwarding call passes nothing, matching the block's empty parameter list.
        `lambda_1009041484$lambda$0`()
      }) as Function2<Composer, Int, Unit>

  /**
   * Returns the parameterless singleton. Its getter follows the same naming rule for a positive
   * key.
   */
  internal val lambda_1009041484: Function2<Composer, Int, Unit>
    @JvmName(name = "getLambda\$1009041484\$Aino_app_shared")
    get() = `lambda$1009041484`

  /**
   * Back to the entry-taking shape, with a negative key named by the same underscore rule.
   */
  private val `_lambda$_216248077`: Function3<NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(-216248077, false, @Composable { it: NavBackStackEntry ->
        `lambda__216248077$lambda$0`(it)
      }) as Function3<NavBackStackEntry, Composer, Int, Unit>

  internal val lambda__216248077: Function3<NavBackStackEntry, Composer, Int, Unit>
    @JvmName(name = "getLambda\$_216248077\$Aino_app_shared")
    get() = `_lambda$_216248077`

  private val `lambda$214668724`: Function3<NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(214668724, false, @Composable { it: NavBackStackEntry ->
        `lambda_214668724$lambda$0`(it)
      }) as Function3<NavBackStackEntry, Composer, Int, Unit>

  internal val lambda_214668724: Function3<NavBackStackEntry, Composer, Int, Unit>
    @JvmName(name = "getLambda\$214668724\$Aino_app_shared")
    get() = `lambda$214668724`

  private val `lambda$1076502326`: Function3<NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(1076502326, false, @Composable { it: NavBackStackEntry ->
        `lambda_1076502326$lambda$0`(it)
      }) as Function3<NavBackStackEntry, Composer, Int, Unit>

  internal val lambda_1076502326: Function3<NavBackStackEntry, Composer, Int, Unit>
    @JvmName(name = "getLambda\$1076502326\$Aino_app_shared")
    get() = `lambda$1076502326`

  /**
   * This is the last entry-taking block; every block after it adds a scope parameter.
   */
  private val `lambda$1507419127`: Function3<NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(1507419127, false, @Composable { it: NavBackStackEntry ->
        `lambda_1507419127$lambda$0`(it)
      }) as Function3<NavBackStackEntry, Composer, Int, Unit>

  internal val lambda_1507419127: Function3<NavBackStackEntry, Composer, Int, Unit>
    @JvmName(name = "getLambda\$1507419127\$Aino_app_shared")
    get() = `lambda$1507419127`

  /**
   * From here each block declares two parameters, an AnimatedContentScope as it and the
   * NavBackStackEntry as backStackEntry, and forwards both in that order. The cast type is
   * therefore Function4, with Composer and Int after them. This order matches a composable lambda
   * that has AnimatedContentScope as its receiver and the entry as its argument, because a
   * receiver becomes the first parameter.
   */
  private val `_lambda$_1781916565`: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit> = composableLambdaInstance(-1781916565, false, @Composable { it: AnimatedContentScope,
      backStackEntry: NavBackStackEntry ->
    `lambda__1781916565$lambda$0`(it, backStackEntry)
  }) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * The declared type wraps over two lines but is the same Function4 as its backing field. The
   * getter again only returns that field.
   */
  internal val lambda__1781916565: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$_1781916565\$Aino_app_shared")
    get() = `_lambda$_1781916565`

  /**
   * The key 1229139564 is positive, so there is no leading underscore; otherwise it forwards its
   * two arguments the same way as the block above.
   */
  private val `lambda$1229139564`: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit> = composableLambdaInstance(1229139564, false, @Composable { it: AnimatedContentScope,
      backStackEntry: NavBackStackEntry ->
    `lambda_1229139564$lambda$0`(it, backStackEntry)
  }) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  internal val lambda_1229139564: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$1229139564\$Aino_app_shared")
    get() = `lambda$1229139564`

  private val `_lambda$_54771603`: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit> = composableLambdaInstance(-54771603, false, @Composable { it: AnimatedContentScope,
      backStackEntry: NavBackStackEntry ->
    `lambda__54771603$lambda$0`(it, backStackEntry)
  }) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  internal val lambda__54771603: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$_54771603\$Aino_app_shared")
    get() = `_lambda$_54771603`

  private val `_lambda$_1338682770`: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit> = composableLambdaInstance(-1338682770, false, @Composable { it: AnimatedContentScope,
      backStackEntry: NavBackStackEntry ->
    `lambda__1338682770$lambda$0`(it, backStackEntry)
  }) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  internal val lambda__1338682770: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$_1338682770\$Aino_app_shared")
    get() = `_lambda$_1338682770`

  private val `lambda$1672373359`: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit> = composableLambdaInstance(1672373359, false, @Composable { it: AnimatedContentScope,
      backStackEntry: NavBackStackEntry ->
    `lambda_1672373359$lambda$0`(it, backStackEntry)
  }) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  internal val lambda_1672373359: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$1672373359\$Aino_app_shared")
    get() = `lambda$1672373359`

  private val `lambda$388462192`: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit> = composableLambdaInstance(388462192, false, @Composable { it: AnimatedContentScope, backStackEntry:
      NavBackStackEntry ->
    `lambda_388462192$lambda$0`(it, backStackEntry)
  }) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  internal val lambda_388462192: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$388462192\$Aino_app_shared")
    get() = `lambda$388462192`

  private val `_lambda$_895448975`: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit> = composableLambdaInstance(-895448975, false, @Composable { it: AnimatedContentScope, backStackEntry:
      NavBackStackEntry ->
    `lambda__895448975$lambda$0`(it, backStackEntry)
  }) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  internal val lambda__895448975: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$_895448975\$Aino_app_shared")
    get() = `_lambda$_895448975`

  /**
   * This is the block whose forwarded body is shown at the end of the object. Both arguments go to
   * that function, which reads neither.
   */
  private val `_lambda$_1824447243`: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit> = composableLambdaInstance(-1824447243, false, @Composable { it: AnimatedContentScope,
      backStackEntry: NavBackStackEntry ->
    `lambda__1824447243$lambda$0`(it, backStackEntry)
  }) as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  internal val lambda__1824447243: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$_1824447243\$Aino_app_shared")
    get() = `_lambda$_1824447243`

  /**
   * The remaining properties all share the four-argument type and follow the same naming rule. Key
   * -194481388 gives accessor lambda__194481388 and getter getLambda$_194481388$Aino_app_shared.
   */
  internal val lambda__194481388: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$_194481388\$Aino_app_shared")
    get() = `_lambda$_194481388`

  internal val lambda_1435484467: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$1435484467\$Aino_app_shared")
    get() = `lambda$1435484467`

  internal val lambda__1229516974: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$_1229516974\$Aino_app_shared")
    get() = `_lambda$_1229516974`

  internal val lambda_400448881: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$400448881\$Aino_app_shared")
    get() = `lambda$400448881`

  internal val lambda_1447855308: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$1447855308\$Aino_app_shared")
    get() = `lambda$1447855308`

  internal val lambda__109242685: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$_109242685\$Aino_app_shared")
    get() = `_lambda$_109242685`

  internal val lambda__517266300: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$_517266300\$Aino_app_shared")
    get() = `_lambda$_517266300`

  internal val lambda__925289915: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$_925289915\$Aino_app_shared")
    get() = `_lambda$_925289915`

  internal val lambda__1333313530: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$_1333313530\$Aino_app_shared")
    get() = `_lambda$_1333313530`

  internal val lambda__1741337145: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$_1741337145\$Aino_app_shared")
    get() = `_lambda$_1741337145`

  internal val lambda_2145606536: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$2145606536\$Aino_app_shared")
    get() = `lambda$2145606536`

  internal val lambda_1737582921: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$1737582921\$Aino_app_shared")
    get() = `lambda$1737582921`

  internal val lambda_949715719: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$949715719\$Aino_app_shared")
    get() = `lambda$949715719`

  internal val lambda__1633973210: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$_1633973210\$Aino_app_shared")
    get() = `_lambda$_1633973210`

  internal val lambda_77305157: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$77305157\$Aino_app_shared")
    get() = `lambda$77305157`

  internal val lambda_1788583524: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$1788583524\$Aino_app_shared")
    get() = `lambda$1788583524`

  internal val lambda__795105405: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$_795105405\$Aino_app_shared")
    get() = `_lambda$_795105405`

  internal val lambda_916172962: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$916172962\$Aino_app_shared")
    get() = `lambda$916172962`

  internal val lambda__1667515967: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$_1667515967\$Aino_app_shared")
    get() = `_lambda$_1667515967`

  internal val lambda_43762400: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$43762400\$Aino_app_shared")
    get() = `lambda$43762400`

  internal val lambda_1755040767: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$1755040767\$Aino_app_shared")
    get() = `lambda$1755040767`

  internal val lambda_988268657: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$988268657\$Aino_app_shared")
    get() = `lambda$988268657`

  internal val lambda_2101231208: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$2101231208\$Aino_app_shared")
    get() = `lambda$2101231208`

  internal val lambda_2108170591: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$2108170591\$Aino_app_shared")
    get() = `lambda$2108170591`

  internal val lambda__1755879904: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$_1755879904\$Aino_app_shared")
    get() = `_lambda$_1755879904`

  internal val lambda__1324963103: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$_1324963103\$Aino_app_shared")
    get() = `_lambda$_1324963103`

  internal val lambda__894046302: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$_894046302\$Aino_app_shared")
    get() = `_lambda$_894046302`

  internal val lambda__463129501: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$_463129501\$Aino_app_shared")
    get() = `_lambda$_463129501`

  internal val lambda__32212700: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$_32212700\$Aino_app_shared")
    get() = `_lambda$_32212700`

  internal val lambda_398704101: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$398704101\$Aino_app_shared")
    get() = `lambda$398704101`

  internal val lambda_829620902: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$829620902\$Aino_app_shared")
    get() = `lambda$829620902`

  internal val lambda_1260537703: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$1260537703\$Aino_app_shared")
    get() = `lambda$1260537703`

  internal val lambda__2139839179: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$_2139839179\$Aino_app_shared")
    get() = `_lambda$_2139839179`

  internal val lambda__1708922378: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$_1708922378\$Aino_app_shared")
    get() = `_lambda$_1708922378`

  internal val lambda__1278005577: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$_1278005577\$Aino_app_shared")
    get() = `_lambda$_1278005577`

  internal val lambda__847088776: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$_847088776\$Aino_app_shared")
    get() = `_lambda$_847088776`

  internal val lambda__416171975: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$_416171975\$Aino_app_shared")
    get() = `_lambda$_416171975`

  /**
   * This is the last accessor. Its key 14744826 is positive, so the getter is
   * getLambda$14744826$Aino_app_shared with no leading underscore.
   */
  internal val lambda_14744826: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int,
      Unit>
    @JvmName(name = "getLambda\$14744826\$Aino_app_shared")
    get() = `lambda$14744826`

  /**
   * Takes the scope and the entry only to fit the Function4 block that forwards to it. Neither is
   * read, so PhoneScreen gets nothing from whichever back stack entry is showing.
   */
  @Composable
  private fun `lambda__1824447243$lambda$0`(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    PhoneScreen()
  }
}

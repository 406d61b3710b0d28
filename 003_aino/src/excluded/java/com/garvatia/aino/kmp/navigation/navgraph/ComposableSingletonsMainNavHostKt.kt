/*
 * Keeps a set of composable lambdas in one singleton object, each built once by
 * composableLambdaInstance with its own integer key and false as the tracked argument. Each field
 * wraps a block that passes its arguments, unchanged, to the method whose name is the field name
 * plus a $lambda$0 suffix, so the field supplies one reusable instance and the method supplies the
 * body. Three shapes occur: four-argument lambdas that take an AnimatedContentScope and a
 * NavBackStackEntry, three-argument lambdas that take only the NavBackStackEntry, and one
 * two-argument lambda that takes only the Composer and the change flags. The fields are set up in
 * declaration order when the object is first accessed, and no field reads another, so callers need
 * no particular order of calls.
 */
package com.garvatia.aino.kmp.navigation.navgraph

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.navigation.NavBackStackEntry

// Cached composable lambdas for the main nav host; each one forwards to its own lambda method.
public object `ComposableSingletons$MainNavHostKt` {
  /**
   * Key -1824447243 goes to composableLambdaInstance and false fills the tracked argument; every
   * later field follows this same pattern. The composer and changed values are Compose runtime
   * parameters, so the block passes them on exactly as received rather than building new ones.
   */
  private var lambda__1824447243: Function4<AnimatedContentScope, NavBackStackEntry,
      Composer, Int, Unit> = composableLambdaInstance(-1824447243, false)
      { scope: AnimatedContentScope, entry: NavBackStackEntry,
          composer: Composer, changed: Int ->
    `lambda__1824447243$lambda$0`(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Same four-argument shape, with key -194481388. The block captures nothing from outside the
   * object, so this one instance can serve every call for as long as the object lives.
   */
  private var lambda__194481388: Function4<AnimatedContentScope, NavBackStackEntry,
      Composer, Int, Unit> = composableLambdaInstance(-194481388, false)
      { scope: AnimatedContentScope, entry: NavBackStackEntry,
          composer: Composer, changed: Int ->
    `lambda__194481388$lambda$0`(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key 1435484467 is positive, but the forwarding is the same: all four arguments go on in the
   * order they were received.
   */
  private var lambda_1435484467: Function4<AnimatedContentScope, NavBackStackEntry,
      Composer, Int, Unit> = composableLambdaInstance(1435484467, false)
      { scope: AnimatedContentScope, entry: NavBackStackEntry,
          composer: Composer, changed: Int ->
    `lambda_1435484467$lambda$0`(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * The cast after the closing brace fixes this field as a Function4, so callers invoke it with
   * scope, entry, composer and changed. If the field type, the block's parameter list or the cast
   * changes, the other two must change with it.
   */
  private var lambda__1229516974: Function4<AnimatedContentScope, NavBackStackEntry,
      Composer, Int, Unit> = composableLambdaInstance(-1229516974, false)
      { scope: AnimatedContentScope, entry: NavBackStackEntry,
          composer: Composer, changed: Int ->
    `lambda__1229516974$lambda$0`(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key 400448881. No two fields in this object share a key. The digits of each key also appear in
   * its field name and in the name of its forwarded method, which lets a reader match each field
   * to its method.
   */
  private var lambda_400448881: Function4<AnimatedContentScope, NavBackStackEntry,
      Composer, Int, Unit> = composableLambdaInstance(400448881, false)
      { scope: AnimatedContentScope, entry: NavBackStackEntry,
          composer: Composer, changed: Int ->
    `lambda_400448881$lambda$0`(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key 1447855308. Like every field here it is a private var, so only code inside this object can
   * read or replace the stored instance.
   */
  private var lambda_1447855308: Function4<AnimatedContentScope, NavBackStackEntry,
      Composer, Int, Unit> = composableLambdaInstance(1447855308, false)
      { scope: AnimatedContentScope, entry: NavBackStackEntry,
          composer: Composer, changed: Int ->
    `lambda_1447855308$lambda$0`(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key -109242685. All four parameters, including the AnimatedContentScope, reach the forwarded
   * method, so none is dropped at this layer.
   */
  private var lambda__109242685: Function4<AnimatedContentScope, NavBackStackEntry,
      Composer, Int, Unit> = composableLambdaInstance(-109242685, false)
      { scope: AnimatedContentScope, entry: NavBackStackEntry,
          composer: Composer, changed: Int ->
    `lambda__109242685$lambda$0`(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key -517266300. The four parameter types are all different, so swapping any two arguments in
   * the forwarding call would not compile.
   */
  private var lambda__517266300: Function4<AnimatedContentScope, NavBackStackEntry,
      Composer, Int, Unit> = composableLambdaInstance(-517266300, false)
      { scope: AnimatedContentScope, entry: NavBackStackEntry,
          composer: Composer, changed: Int ->
    `lambda__517266300$lambda$0`(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key -925289915. The instance is created once, on first access to the object, and then reused
   * instead of being rebuilt on each composition.
   */
  private var lambda__925289915: Function4<AnimatedContentScope, NavBackStackEntry,
      Composer, Int, Unit> = composableLambdaInstance(-925289915, false)
      { scope: AnimatedContentScope, entry: NavBackStackEntry,
          composer: Composer, changed: Int ->
    `lambda__925289915$lambda$0`(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key -1333313530. The block names its parameter types explicitly, and they are the same four
   * types as the field, so the forwarded method receives arguments that are already typed.
   */
  private var lambda__1333313530: Function4<AnimatedContentScope, NavBackStackEntry,
      Composer, Int, Unit> = composableLambdaInstance(-1333313530, false)
      { scope: AnimatedContentScope, entry: NavBackStackEntry,
          composer: Composer, changed: Int ->
    `lambda__1333313530$lambda$0`(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key -1741337145. The block computes nothing itself, so any change to what this lambda renders
   * belongs in the forwarded method, not here.
   */
  private var lambda__1741337145: Function4<AnimatedContentScope, NavBackStackEntry,
      Composer, Int, Unit> = composableLambdaInstance(-1741337145, false)
      { scope: AnimatedContentScope, entry: NavBackStackEntry,
          composer: Composer, changed: Int ->
    `lambda__1741337145$lambda$0`(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key 2145606536 is an Int literal just under the largest Int, 2147483647, so it fits in the
   * 32-bit key parameter without overflow.
   */
  private var lambda_2145606536: Function4<AnimatedContentScope, NavBackStackEntry,
      Composer, Int, Unit> = composableLambdaInstance(2145606536, false)
      { scope: AnimatedContentScope, entry: NavBackStackEntry,
          composer: Composer, changed: Int ->
    `lambda_2145606536$lambda$0`(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key 1737582921. Here too, changed carries the caller's bit flags through to the forwarded
   * method untouched.
   */
  private var lambda_1737582921: Function4<AnimatedContentScope, NavBackStackEntry,
      Composer, Int, Unit> = composableLambdaInstance(1737582921, false)
      { scope: AnimatedContentScope, entry: NavBackStackEntry,
          composer: Composer, changed: Int ->
    `lambda_1737582921$lambda$0`(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key -1252968660. The block's result is the Unit returned by the forwarded method, which
   * matches the Unit at the end of the field type.
   */
  private var lambda__1252968660: Function4<AnimatedContentScope, NavBackStackEntry,
      Composer, Int, Unit> = composableLambdaInstance(-1252968660, false)
      { scope: AnimatedContentScope, entry: NavBackStackEntry,
          composer: Composer, changed: Int ->
    `lambda__1252968660$lambda$0`(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key -491087349. The field is a var, but nothing in this object assigns it again after its
   * initializer runs.
   */
  private var lambda__491087349: Function4<AnimatedContentScope, NavBackStackEntry,
      Composer, Int, Unit> = composableLambdaInstance(-491087349, false)
      { scope: AnimatedContentScope, entry: NavBackStackEntry,
          composer: Composer, changed: Int ->
    `lambda__491087349$lambda$0`(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key 270793962. As in every field, the tracked argument is false.
   */
  private var lambda_270793962: Function4<AnimatedContentScope, NavBackStackEntry,
      Composer, Int, Unit> = composableLambdaInstance(270793962, false)
      { scope: AnimatedContentScope, entry: NavBackStackEntry,
          composer: Composer, changed: Int ->
    `lambda_270793962$lambda$0`(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key 1032675273. Another four-argument field whose block passes scope, entry, composer and
   * changed straight through.
   */
  private var lambda_1032675273: Function4<AnimatedContentScope, NavBackStackEntry,
      Composer, Int, Unit> = composableLambdaInstance(1032675273, false)
      { scope: AnimatedContentScope, entry: NavBackStackEntry,
          composer: Composer, changed: Int ->
    `lambda_1032675273$lambda$0`(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key 1794556584. The AnimatedContentScope comes first in both the field type and the forwarding
   * call, and the parameter order of the forwarded method follows the same order.
   */
  private var lambda_1794556584: Function4<AnimatedContentScope, NavBackStackEntry,
      Composer, Int, Unit> = composableLambdaInstance(1794556584, false)
      { scope: AnimatedContentScope, entry: NavBackStackEntry,
          composer: Composer, changed: Int ->
    `lambda_1794556584$lambda$0`(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key -1738529401. Same four-argument forwarding, with no logic of its own.
   */
  private var lambda__1738529401: Function4<AnimatedContentScope, NavBackStackEntry,
      Composer, Int, Unit> = composableLambdaInstance(-1738529401, false)
      { scope: AnimatedContentScope, entry: NavBackStackEntry,
          composer: Composer, changed: Int ->
    `lambda__1738529401$lambda$0`(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key -976648090. This instance is independent of its neighbours, since its block refers only to
   * its own forwarded method.
   */
  private var lambda__976648090: Function4<AnimatedContentScope, NavBackStackEntry,
      Composer, Int, Unit> = composableLambdaInstance(-976648090, false)
      { scope: AnimatedContentScope, entry: NavBackStackEntry,
          composer: Composer, changed: Int ->
    `lambda__976648090$lambda$0`(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key -214766779. The structure matches the fields above, so moving this declaration up or down
   * would change only the order in which it is initialized.
   */
  private var lambda__214766779: Function4<AnimatedContentScope, NavBackStackEntry,
      Composer, Int, Unit> = composableLambdaInstance(-214766779, false)
      { scope: AnimatedContentScope, entry: NavBackStackEntry,
          composer: Composer, changed: Int ->
    `lambda__214766779$lambda$0`(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key 547114532. A four-argument field whose type repeats the same four-part signature as its
   * neighbours.
   */
  private var lambda_547114532: Function4<AnimatedContentScope, NavBackStackEntry,
      Composer, Int, Unit> = composableLambdaInstance(547114532, false)
      { scope: AnimatedContentScope, entry: NavBackStackEntry,
          composer: Composer, changed: Int ->
    `lambda_547114532$lambda$0`(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key -984292586. The entry argument is the NavBackStackEntry handed in by the caller, passed on
   * without being read here.
   */
  private var lambda__984292586: Function4<AnimatedContentScope, NavBackStackEntry,
      Composer, Int, Unit> = composableLambdaInstance(-984292586, false)
      { scope: AnimatedContentScope, entry: NavBackStackEntry,
          composer: Composer, changed: Int ->
    `lambda__984292586$lambda$0`(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key 2101231208. This is the last of the opening run of four-argument fields. Below it,
   * three-argument fields start to appear between them.
   */
  private var lambda_2101231208: Function4<AnimatedContentScope, NavBackStackEntry,
      Composer, Int, Unit> = composableLambdaInstance(2101231208, false)
      { scope: AnimatedContentScope, entry: NavBackStackEntry,
          composer: Composer, changed: Int ->
    `lambda_2101231208$lambda$0`(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key 1800831115, and the first three-argument shape. With no AnimatedContentScope, the block
   * takes only entry, composer and changed, and the cast targets Function3 to match.
   */
  private var lambda_1800831115: Function3<NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(1800831115, false)
      { entry: NavBackStackEntry, composer: Composer, changed: Int ->
    `lambda_1800831115$lambda$0`(entry, composer, changed)
  } as Function3<NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key 2108170591. Four-argument again. From here down, the three- and four-argument shapes
   * mostly alternate, each with its own key and its own forwarded method.
   */
  private var lambda_2108170591: Function4<AnimatedContentScope, NavBackStackEntry,
      Composer, Int, Unit> = composableLambdaInstance(2108170591, false)
      { scope: AnimatedContentScope, entry: NavBackStackEntry,
          composer: Composer, changed: Int ->
    `lambda_2108170591$lambda$0`(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key 1617406851. A three-argument field, so the forwarded method is called without any scope
   * argument.
   */
  private var lambda_1617406851: Function3<NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(1617406851, false)
      { entry: NavBackStackEntry, composer: Composer, changed: Int ->
    `lambda_1617406851$lambda$0`(entry, composer, changed)
  } as Function3<NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key -1755879904. A four-argument field that sits between two three-argument ones.
   */
  private var lambda__1755879904: Function4<AnimatedContentScope, NavBackStackEntry,
      Composer, Int, Unit> = composableLambdaInstance(-1755879904, false)
      { scope: AnimatedContentScope, entry: NavBackStackEntry,
          composer: Composer, changed: Int ->
    `lambda__1755879904$lambda$0`(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key 2048323652. Three-argument form: entry, composer and changed are passed in that order.
   */
  private var lambda_2048323652: Function3<NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(2048323652, false)
      { entry: NavBackStackEntry, composer: Composer, changed: Int ->
    `lambda_2048323652$lambda$0`(entry, composer, changed)
  } as Function3<NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key -1324963103. Four-argument form, built and cast the same way as the first field.
   */
  private var lambda__1324963103: Function4<AnimatedContentScope, NavBackStackEntry,
      Composer, Int, Unit> = composableLambdaInstance(-1324963103, false)
      { scope: AnimatedContentScope, entry: NavBackStackEntry,
          composer: Composer, changed: Int ->
    `lambda__1324963103$lambda$0`(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key -1815726843. Three-argument form. Its cast names Function3, and using Function4 here would
   * not match the block's declared parameters.
   */
  private var lambda__1815726843: Function3<NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(-1815726843, false)
      { entry: NavBackStackEntry, composer: Composer, changed: Int ->
    `lambda__1815726843$lambda$0`(entry, composer, changed)
  } as Function3<NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key -894046302. Four-argument form, forwarding all parameters unchanged.
   */
  private var lambda__894046302: Function4<AnimatedContentScope, NavBackStackEntry,
      Composer, Int, Unit> = composableLambdaInstance(-894046302, false)
      { scope: AnimatedContentScope, entry: NavBackStackEntry,
          composer: Composer, changed: Int ->
    `lambda__894046302$lambda$0`(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key -1384810042. Three-argument form, where entry is the only value that does not come from
   * Compose.
   */
  private var lambda__1384810042: Function3<NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(-1384810042, false)
      { entry: NavBackStackEntry, composer: Composer, changed: Int ->
    `lambda__1384810042$lambda$0`(entry, composer, changed)
  } as Function3<NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key -463129501. This four-argument field and the next one sit side by side, which breaks the
   * alternating pattern.
   */
  private var lambda__463129501: Function4<AnimatedContentScope, NavBackStackEntry,
      Composer, Int, Unit> = composableLambdaInstance(-463129501, false)
      { scope: AnimatedContentScope, entry: NavBackStackEntry,
          composer: Composer, changed: Int ->
    `lambda__463129501$lambda$0`(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key -32212700. A second four-argument field in a row. It is unaffected by its neighbour, since
   * no field depends on another.
   */
  private var lambda__32212700: Function4<AnimatedContentScope, NavBackStackEntry,
      Composer, Int, Unit> = composableLambdaInstance(-32212700, false)
      { scope: AnimatedContentScope, entry: NavBackStackEntry,
          composer: Composer, changed: Int ->
    `lambda__32212700$lambda$0`(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key -953893241. Three-argument form, where the alternation resumes.
   */
  private var lambda__953893241: Function3<NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(-953893241, false)
      { entry: NavBackStackEntry, composer: Composer, changed: Int ->
    `lambda__953893241$lambda$0`(entry, composer, changed)
  } as Function3<NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key 398704101. Four-argument form with the same forwarding shape.
   */
  private var lambda_398704101: Function4<AnimatedContentScope, NavBackStackEntry,
      Composer, Int, Unit> = composableLambdaInstance(398704101, false)
      { scope: AnimatedContentScope, entry: NavBackStackEntry,
          composer: Composer, changed: Int ->
    `lambda_398704101$lambda$0`(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key -522976440. Three-argument form, keyed and flagged like the others.
   */
  private var lambda__522976440: Function3<NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(-522976440, false)
      { entry: NavBackStackEntry, composer: Composer, changed: Int ->
    `lambda__522976440$lambda$0`(entry, composer, changed)
  } as Function3<NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key 829620902. Four-argument form.
   */
  private var lambda_829620902: Function4<AnimatedContentScope, NavBackStackEntry,
      Composer, Int, Unit> = composableLambdaInstance(829620902, false)
      { scope: AnimatedContentScope, entry: NavBackStackEntry,
          composer: Composer, changed: Int ->
    `lambda_829620902$lambda$0`(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key -92059639. Three-argument form. The key has fewer digits than most, but it is handled no
   * differently.
   */
  private var lambda__92059639: Function3<NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(-92059639, false)
      { entry: NavBackStackEntry, composer: Composer, changed: Int ->
    `lambda__92059639$lambda$0`(entry, composer, changed)
  } as Function3<NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key 1260537703. Four-argument form.
   */
  private var lambda_1260537703: Function4<AnimatedContentScope, NavBackStackEntry,
      Composer, Int, Unit> = composableLambdaInstance(1260537703, false)
      { scope: AnimatedContentScope, entry: NavBackStackEntry,
          composer: Composer, changed: Int ->
    `lambda_1260537703$lambda$0`(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key 338857162. Three-argument form, forwarding entry, composer and changed.
   */
  private var lambda_338857162: Function3<NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(338857162, false)
      { entry: NavBackStackEntry, composer: Composer, changed: Int ->
    `lambda_338857162$lambda$0`(entry, composer, changed)
  } as Function3<NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key -2139839179 is close to the smallest Int, -2147483648, and still within range.
   */
  private var lambda__2139839179: Function4<AnimatedContentScope, NavBackStackEntry,
      Composer, Int, Unit> = composableLambdaInstance(-2139839179, false)
      { scope: AnimatedContentScope, entry: NavBackStackEntry,
          composer: Composer, changed: Int ->
    `lambda__2139839179$lambda$0`(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key -647164878. Three-argument form.
   */
  private var lambda__647164878: Function3<NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(-647164878, false)
      { entry: NavBackStackEntry, composer: Composer, changed: Int ->
    `lambda__647164878$lambda$0`(entry, composer, changed)
  } as Function3<NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key -1708922378. Four-argument form, just before the only two-argument field.
   */
  private var lambda__1708922378: Function4<AnimatedContentScope, NavBackStackEntry,
      Composer, Int, Unit> = composableLambdaInstance(-1708922378, false)
      { scope: AnimatedContentScope, entry: NavBackStackEntry,
          composer: Composer, changed: Int ->
    `lambda__1708922378$lambda$0`(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key 1009041484. This is the only field typed Function2. Its block receives just the composer
   * and changed, so the forwarded method gets no navigation entry and no animation scope.
   */
  private var lambda_1009041484: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1009041484, false)
      { composer: Composer, changed: Int ->
    `lambda_1009041484$lambda$0`(composer, changed)
  } as Function2<Composer, Int, Unit>

  /**
   * Key -216248077. Back to the three-argument shape after the two-argument field.
   */
  private var lambda__216248077: Function3<NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(-216248077, false)
      { entry: NavBackStackEntry, composer: Composer, changed: Int ->
    `lambda__216248077$lambda$0`(entry, composer, changed)
  } as Function3<NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key -1278005577. Four-argument form.
   */
  private var lambda__1278005577: Function4<AnimatedContentScope, NavBackStackEntry,
      Composer, Int, Unit> = composableLambdaInstance(-1278005577, false)
      { scope: AnimatedContentScope, entry: NavBackStackEntry,
          composer: Composer, changed: Int ->
    `lambda__1278005577$lambda$0`(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key 214668724. Three-argument form.
   */
  private var lambda_214668724: Function3<NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(214668724, false)
      { entry: NavBackStackEntry, composer: Composer, changed: Int ->
    `lambda_214668724$lambda$0`(entry, composer, changed)
  } as Function3<NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key -847088776. This four-argument field is followed by another four-argument one.
   */
  private var lambda__847088776: Function4<AnimatedContentScope, NavBackStackEntry,
      Composer, Int, Unit> = composableLambdaInstance(-847088776, false)
      { scope: AnimatedContentScope, entry: NavBackStackEntry,
          composer: Composer, changed: Int ->
    `lambda__847088776$lambda$0`(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key -416171975. The second of that consecutive pair of four-argument fields.
   */
  private var lambda__416171975: Function4<AnimatedContentScope, NavBackStackEntry,
      Composer, Int, Unit> = composableLambdaInstance(-416171975, false)
      { scope: AnimatedContentScope, entry: NavBackStackEntry,
          composer: Composer, changed: Int ->
    `lambda__416171975$lambda$0`(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key 645585525. The last three-argument field in the object.
   */
  private var lambda_645585525: Function3<NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(645585525, false)
      { entry: NavBackStackEntry, composer: Composer, changed: Int ->
    `lambda_645585525$lambda$0`(entry, composer, changed)
  } as Function3<NavBackStackEntry, Composer, Int, Unit>

  /**
   * Key 14744826, and the last field, a four-argument one. It is initialized after all the others
   * because it is declared last.
   */
  private var lambda_14744826: Function4<AnimatedContentScope, NavBackStackEntry,
      Composer, Int, Unit> = composableLambdaInstance(14744826, false)
      { scope: AnimatedContentScope, entry: NavBackStackEntry,
          composer: Composer, changed: Int ->
    `lambda_14744826$lambda$0`(scope, entry, composer, changed)
  } as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>
}

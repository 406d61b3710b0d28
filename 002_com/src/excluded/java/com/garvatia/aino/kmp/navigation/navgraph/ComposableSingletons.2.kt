/*
 * Keeps composable lambdas for the main navigation host, grouped in a nested object so callers
 * reach them as ComposableSingletons.MainNavHostKt plus the property name. Each property is a val
 * built once, when the nested object is first read, and every later read returns that same
 * instance, so a composition that reads it again gets an identical lambda rather than a fresh one.
 * The lambdas come in three shapes: scope and back stack entry, entry alone, or no arguments. Each
 * one passes its arguments unchanged to the function of the same name with a Lambda0 suffix. No
 * property holds mutable state, and the lambdas themselves need no call order.
 */
package com.garvatia.aino.kmp.navigation.navgraph

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

// Holder of the composable lambdas of the main navigation host. Each lambda forwards
// to its body function.
@Suppress("ObjectPropertyName", "PropertyName")
object ComposableSingletons {
    /**
     * On the JVM this nested object is initialized once, under the class-initialization lock, the
     * first time any of its properties is read. That step builds every lambda below but runs none
     * of them, so reading one property does no composition work.
     */
    object MainNavHostKt {

        /**
         * Two-argument shape: the first parameter is the animated content scope and the second is
         * the back stack entry. In Kotlin, a function type with a receiver and one that takes the
         * receiver as its first parameter are assignable to each other, so this value can be
         * passed where an AnimatedContentScope.(NavBackStackEntry) -> Unit is expected. Both
         * arguments reach lambdaN1824447243Lambda0 untouched and in the same order.
         */
        val lambdaN1824447243: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit =
            { scope, entry ->
                lambdaN1824447243Lambda0(scope, entry)
            }

        /**
         * The wrapper adds nothing of its own, so what this destination shows, and how it reacts
         * to the entry, is decided entirely in lambdaN194481388Lambda0. Editing this property
         * alone cannot change that.
         */
        val lambdaN194481388: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit =
            { scope, entry ->
                lambdaN194481388Lambda0(scope, entry)
            }

        val lambda1435484467: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit =
            { scope, entry ->
                lambda1435484467Lambda0(scope, entry)
            }

        val lambdaN1229516974: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit =
            { scope, entry ->
                lambdaN1229516974Lambda0(scope, entry)
            }

        val lambda400448881: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit =
            { scope, entry ->
                lambda400448881Lambda0(scope, entry)
            }

        val lambda1447855308: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit =
            { scope, entry ->
                lambda1447855308Lambda0(scope, entry)
            }

        val lambdaN109242685: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit =
            { scope, entry ->
                lambdaN109242685Lambda0(scope, entry)
            }

        val lambdaN517266300: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit =
            { scope, entry ->
                lambdaN517266300Lambda0(scope, entry)
            }

        val lambdaN925289915: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit =
            { scope, entry ->
                lambdaN925289915Lambda0(scope, entry)
            }

        val lambdaN1333313530: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit =
            { scope, entry ->
                lambdaN1333313530Lambda0(scope, entry)
            }

        val lambdaN1741337145: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit =
            { scope, entry ->
                lambdaN1741337145Lambda0(scope, entry)
            }

        val lambda2145606536: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit =
            { scope, entry ->
                lambda2145606536Lambda0(scope, entry)
            }

        val lambda1737582921: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit =
            { scope, entry ->
                lambda1737582921Lambda0(scope, entry)
            }

        val lambda949715719: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit =
            { scope, entry ->
                lambda949715719Lambda0(scope, entry)
            }

        /**
         * The properties are independent and none reads another. Their declaration order only
         * fixes the order in which they are created, which has no visible effect because creating
         * a lambda runs no code from its body.
         */
        val lambdaN1633973210: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit =
            { scope, entry ->
                lambdaN1633973210Lambda0(scope, entry)
            }

        val lambda77305157: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit =
            { scope, entry ->
                lambda77305157Lambda0(scope, entry)
            }

        val lambda1788583524: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit =
            { scope, entry ->
                lambda1788583524Lambda0(scope, entry)
            }

        val lambdaN795105405: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit =
            { scope, entry ->
                lambdaN795105405Lambda0(scope, entry)
            }

        val lambda916172962: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit =
            { scope, entry ->
                lambda916172962Lambda0(scope, entry)
            }

        val lambdaN1667515967: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit =
            { scope, entry ->
                lambdaN1667515967Lambda0(scope, entry)
            }

        val lambda43762400: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit =
            { scope, entry ->
                lambda43762400Lambda0(scope, entry)
            }

        val lambda1755040767: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit =
            { scope, entry ->
                lambda1755040767Lambda0(scope, entry)
            }

        val lambda988268657: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit =
            { scope, entry ->
                lambda988268657Lambda0(scope, entry)
            }

        val lambda2101231208: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit =
            { scope, entry ->
                lambda2101231208Lambda0(scope, entry)
            }

        /**
         * Single-argument shape: only the back stack entry is passed, so lambda1800831115Lambda0
         * gets no AnimatedContentScope and cannot reach the animated content scope through this
         * path.
         */
        val lambda1800831115: @Composable (NavBackStackEntry) -> Unit =
            { entry ->
                lambda1800831115Lambda0(entry)
            }

        val lambda2108170591: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit =
            { scope, entry ->
                lambda2108170591Lambda0(scope, entry)
            }

        val lambda1617406851: @Composable (NavBackStackEntry) -> Unit =
            { entry ->
                lambda1617406851Lambda0(entry)
            }

        val lambdaN1755879904: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit =
            { scope, entry ->
                lambdaN1755879904Lambda0(scope, entry)
            }

        val lambda2048323652: @Composable (NavBackStackEntry) -> Unit =
            { entry ->
                lambda2048323652Lambda0(entry)
            }

        val lambdaN1324963103: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit =
            { scope, entry ->
                lambdaN1324963103Lambda0(scope, entry)
            }

        val lambdaN1815726843: @Composable (NavBackStackEntry) -> Unit =
            { entry ->
                lambdaN1815726843Lambda0(entry)
            }

        val lambdaN894046302: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit =
            { scope, entry ->
                lambdaN894046302Lambda0(scope, entry)
            }

        val lambdaN1384810042: @Composable (NavBackStackEntry) -> Unit =
            { entry ->
                lambdaN1384810042Lambda0(entry)
            }

        val lambdaN463129501: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit =
            { scope, entry ->
                lambdaN463129501Lambda0(scope, entry)
            }

        /**
         * If a body function's parameter list changes, the declared type of its property has to
         * change with it. Every reader of the property then receives the new shape, so both sides
         * must be edited together.
         */
        val lambdaN32212700: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit =
            { scope, entry ->
                lambdaN32212700Lambda0(scope, entry)
            }

        val lambdaN953893241: @Composable (NavBackStackEntry) -> Unit =
            { entry ->
                lambdaN953893241Lambda0(entry)
            }

        val lambda398704101: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit =
            { scope, entry ->
                lambda398704101Lambda0(scope, entry)
            }

        val lambdaN522976440: @Composable (NavBackStackEntry) -> Unit =
            { entry ->
                lambdaN522976440Lambda0(entry)
            }

        val lambda829620902: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit =
            { scope, entry ->
                lambda829620902Lambda0(scope, entry)
            }

        val lambdaN92059639: @Composable (NavBackStackEntry) -> Unit =
            { entry ->
                lambdaN92059639Lambda0(entry)
            }

        val lambda1260537703: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit =
            { scope, entry ->
                lambda1260537703Lambda0(scope, entry)
            }

        val lambda338857162: @Composable (NavBackStackEntry) -> Unit =
            { entry ->
                lambda338857162Lambda0(entry)
            }

        val lambdaN2139839179: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit =
            { scope, entry ->
                lambdaN2139839179Lambda0(scope, entry)
            }

        val lambdaN647164878: @Composable (NavBackStackEntry) -> Unit =
            { entry ->
                lambdaN647164878Lambda0(entry)
            }

        val lambdaN1708922378: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit =
            { scope, entry ->
                lambdaN1708922378Lambda0(scope, entry)
            }

        /**
         * No-argument shape: lambda1009041484Lambda0 is called with nothing, so it cannot read a
         * back stack entry or its arguments. Anything it depends on must come from somewhere other
         * than the navigation entry.
         */
        val lambda1009041484: @Composable () -> Unit = { lambda1009041484Lambda0() }

        /**
         * The entry is handed over as it is, since the parameter type is non-null and this wrapper
         * does no checking or argument parsing. Reading arguments from the entry is left to
         * lambdaN216248077Lambda0.
         */
        val lambdaN216248077: @Composable (NavBackStackEntry) -> Unit =
            { entry ->
                lambdaN216248077Lambda0(entry)
            }

        val lambdaN1278005577: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit =
            { scope, entry ->
                lambdaN1278005577Lambda0(scope, entry)
            }

        val lambda214668724: @Composable (NavBackStackEntry) -> Unit =
            { entry ->
                lambda214668724Lambda0(entry)
            }

        val lambdaN847088776: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit =
            { scope, entry ->
                lambdaN847088776Lambda0(scope, entry)
            }

        val lambdaN416171975: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit =
            { scope, entry ->
                lambdaN416171975Lambda0(scope, entry)
            }

        val lambda645585525: @Composable (NavBackStackEntry) -> Unit =
            { entry ->
                lambda645585525Lambda0(entry)
            }

        /**
         * To add a lambda, declare a val of the right shape here with a unique name, together with
         * a matching Lambda0 body function. It becomes available when the nested object is
         * initialized, at the same time as all the others.
         */
        val lambda14744826: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit =
            { scope, entry ->
                lambda14744826Lambda0(scope, entry)
            }
    }
}

/*
 * Exposes name-to-resource lookup maps for drawables, strings, string arrays, plurals and fonts as
 * extension properties on Res. Each map sits behind its own lazy holder, so it is built on first
 * read, and each starts with no entries. Callers see only a read-only Map view.
 */
package aino.app.desktopapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * The holder's value is computed once and then shared by every later read of the delegated
 * property.
 */
private val allDrawableResourcesLazy = lazy {
    mutableMapOf<String, DrawableResource>(
    )
}

/**
 * The opt-in is needed because these collector properties belong to an experimental resource API.
 */
@OptIn(ExperimentalResourceApi::class)
public actual val Res.allDrawableResources: Map<String, DrawableResource> by allDrawableResourcesLazy

private val allStringResourcesLazy = lazy {
    mutableMapOf<String, StringResource>(
    )
}

@OptIn(ExperimentalResourceApi::class)
public actual val Res.allStringResources: Map<String, StringResource> by allStringResourcesLazy

private val allStringArrayResourcesLazy = lazy {
    mutableMapOf<String, StringArrayResource>(
    )
}

@OptIn(ExperimentalResourceApi::class)
public actual val Res.allStringArrayResources: Map<String, StringArrayResource> by allStringArrayResourcesLazy

private val allPluralStringResourcesLazy = lazy {
    mutableMapOf<String, PluralStringResource>(
    )
}

@OptIn(ExperimentalResourceApi::class)
public actual val Res.allPluralStringResources: Map<String, PluralStringResource> by allPluralStringResourcesLazy

private val allFontResourcesLazy = lazy {
    mutableMapOf<String, org.jetbrains.compose.resources.FontResource>(
    )
}

@OptIn(ExperimentalResourceApi::class)
public actual val Res.allFontResources: Map<String, org.jetbrains.compose.resources.FontResource> by allFontResourcesLazy

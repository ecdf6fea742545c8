/*
 * Supplies the JVM's default locale, read anew on every invocation.
 */
package com.sytavio.shazamkit.internal.injector.catalog.shazam.client.storefront

import java.util.Locale

internal object DefaultLocale : () -> Locale {
    override fun invoke(): Locale = Locale.getDefault()
}

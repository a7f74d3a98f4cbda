/*
 * Null-safe let for pairs and triples: the transform runs only when every component is non-null,
 * and null is returned otherwise without calling it.
 */
@file:JvmName("MultiLetNotNullUtils")

package ru.dorrovel.gasser.utils

import kotlin.Pair
import kotlin.Triple

fun <A, B, R> Pair<A?, B?>.letNotNull(transform: (A, B) -> R): R? {
    val (a, b) = this
    return if (a == null || b == null) null else transform(a, b)
}

fun <A, B, C, R> Triple<A?, B?, C?>.letNotNull(transform: (A, B, C) -> R): R? {
    val (a, b, c) = this
    return if (a == null || b == null || c == null) null else transform(a, b, c)
}

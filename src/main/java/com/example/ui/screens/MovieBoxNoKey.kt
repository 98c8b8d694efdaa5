/*
 * Key lambda that returns null for every argument.
 */
package com.example.ui.screens

import kotlin.jvm.functions.Function1

private object MovieBoxNoKey : Function1<Any?, Nothing?> {

    override fun invoke(p1: Any?): Nothing? = null
}

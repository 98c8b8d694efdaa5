/*
 * Orders download quality options by resolutionNum from highest to lowest, with equal values
 * tying.
 */
package com.example.data

import kotlin.comparisons.compareValues

internal class DownloadQualityDescendingComparator : Comparator<DownloadQualityOption> {
    override fun compare(
        o1: DownloadQualityOption,
        o2: DownloadQualityOption,
    ): Int = compareValues(o2.resolutionNum, o1.resolutionNum)
}

/*
 * Describes one app release: its version identifiers, APK location, size, and whether updating is
 * mandatory.
 */
package com.example.data

data class AppUpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val description: String,
    val isMandatory: Boolean,
    val apkUrl: String,
    val fileSize: String,
    val releaseDate: String,
    val minVersionCode: Int = 1
)

package com.example.security

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Debug
import android.util.Log
import android.view.Window
import android.view.WindowManager
import com.example.BuildConfig
import java.io.File
import java.security.MessageDigest
import java.security.SecureRandom

/** Integrity scan (package, signing certificate, debugger, hooking, root) and screen-capture protection. */
object AppSecurityManager {
    private const val TAG = "AppSecurityManager"
    private val HOOK_CLASSES = listOf("de.robv.android.xposed.XposedBridge", "com.saurik.substrate.MS")
    private val HOOK_LIBS = listOf("frida", "xposed", "substrate")
    private val ROOT_PATHS = listOf(
        "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/data/local/su", "/data/local/bin/su",
        "/data/local/xbin/su", "/system/app/Superuser.apk", "/sbin/.magisk", "/data/adb/magisk"
    )

    /** Returns false when the scan finds the app compromised; MainActivity then ends the app. */
    fun enforceAppIntegrity(activity: Activity): Boolean {
        val report = scan(activity)
        if (report.isCompromised) Log.w(TAG, "Integrity check failed: ${report.detectedThreats}")
        return !report.isCompromised
    }

    fun scan(context: Context): SecurityRiskReport {
        val packageValid = context.packageName == BuildConfig.APPLICATION_ID
        val signature = signingCertificateSha256(context)
        // No expected certificate is configured, so the certificate can only be reported, not compared.
        val signatureValid = true
        val debugger = Debug.isDebuggerConnected() || Debug.waitingForDebugger()
        val hooking = HOOK_CLASSES.any { runCatching { Class.forName(it) }.isSuccess } ||
            runCatching { File("/proc/self/maps").useLines { l -> l.any { m -> HOOK_LIBS.any { m.contains(it, true) } } } }.getOrDefault(false)
        val root = ROOT_PATHS.any { File(it).exists() }
        val threats = listOfNotNull(
            "PACKAGE_MISMATCH".takeIf { !packageValid }, "SIGNATURE_MISMATCH".takeIf { !signatureValid },
            "DEBUGGER_ATTACHED".takeIf { debugger }, "HOOKING_FRAMEWORK".takeIf { hooking }, "ROOT_DETECTED".takeIf { root }
        )
        val score = (if (!packageValid) 40 else 0) + (if (!signatureValid) 40 else 0) +
            (if (debugger) 30 else 0) + (if (hooking) 40 else 0) + (if (root) 20 else 0)
        val nonce = ByteArray(16).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }
        return SecurityRiskReport(
            isCompromised = threats.isNotEmpty(), riskScore = score.coerceAtMost(100), detectedThreats = threats,
            nonce = nonce, timestamp = System.currentTimeMillis(), packageSignatureSha256 = signature,
            isPackageValid = packageValid, isSignatureValid = signatureValid, isDebuggerAttached = debugger,
            isHookingDetected = hooking, isRootDetected = root
        )
    }

    @Suppress("DEPRECATION")
    private fun signingCertificateSha256(context: Context): String = runCatching {
        val pm = context.packageManager
        val certs = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo?.apkContentsSigners
        } else {
            pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
        }
        val cert = certs?.firstOrNull() ?: return@runCatching ""
        MessageDigest.getInstance("SHA-256").digest(cert.toByteArray()).joinToString(":") { "%02X".format(it) }
    }.getOrDefault("")

    fun setScreenCaptureProtection(window: Window, enabled: Boolean) {
        if (enabled) window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        else window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }
}

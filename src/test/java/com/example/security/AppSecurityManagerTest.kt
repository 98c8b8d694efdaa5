/*
 * Exercises AppSecurityManager and SecureStorageManager on a Robolectric activity. A plain start
 * scans as valid with no debugger and no threats, and screen-capture protection sets and clears
 * FLAG_SECURE on the window. A saved string is verified by decrypting the stored preference by
 * hand with the keystore key. The second test calls AndroidKeyStoreStandIn.install before anything
 * asks for the AndroidKeyStore type.
 */
package com.example.security

import android.content.Context
import android.util.Base64
import android.view.WindowManager
import androidx.activity.ComponentActivity
import com.example.AndroidKeyStoreStandIn
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppSecurityManagerTest {

    @Test
    fun normalStartPassesTheIntegrityCheck() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val report = AppSecurityManager.scan(activity)
        assertTrue(report.isPackageValid)
        assertFalse(report.isDebuggerAttached)
        assertEquals(emptyList<String>(), report.detectedThreats)
        assertTrue(AppSecurityManager.enforceAppIntegrity(activity))

        AppSecurityManager.setScreenCaptureProtection(activity.window, true)
        // Both directions are checked so the test catches a toggle that only ever adds the flag.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
        AppSecurityManager.setScreenCaptureProtection(activity.window, false)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE == 0)
    }

    @Test
    fun storedStringIsEncryptedAndOpensWithTheDeviceKey() {
        AndroidKeyStoreStandIn.install()
        val context = Robolectric.buildActivity(ComponentActivity::class.java).setup().get().applicationContext
        SecureStorageManager.saveEncryptedString(context, "user_email", "someone@mail.example")
        val stored = context.getSharedPreferences("secure_storage", Context.MODE_PRIVATE).getString("user_email", null)!!
        assertNotEquals("someone@mail.example", stored)
        // The stored value is Base64 without line wrapping of a 12-byte IV followed by the GCM
        // ciphertext and tag. Decrypting with that layout and the alias secure_storage_key pins
        // both the format and the key.
        val sealed = Base64.decode(stored, Base64.NO_WRAP)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        val key = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }.getKey("secure_storage_key", null)
        // The 128-bit tag length and IV at offset 0, length 12 must match the writer; doFinal then
        // reads the ciphertext starting at byte 12.
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, sealed, 0, 12))
        assertEquals("someone@mail.example", String(cipher.doFinal(sealed, 12, sealed.size - 12)))
    }
}

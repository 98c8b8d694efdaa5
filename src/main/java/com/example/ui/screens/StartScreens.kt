/*
 * Builds the screens that lead a user from app start into a profile, on top of four shared pieces:
 * a scrolling titled page, a single-line field, a full-width button and an error line. Each screen
 * keeps what the user types in remembered local state and passes it to StreamingViewModel when a
 * button is clicked. Screens change only by calling navigateTo with an AppDestination. The splash
 * screen picks the first destination from whether a signed-in session exists. The sign-in,
 * register and code screens show the view model's auth error flow, and the profile screens list,
 * add or delete profiles before entering the hub or kids mode.
 */
package com.example.ui.screens

import android.util.Base64
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.AppDestination
import com.example.data.StreamingViewModel
import com.example.data.launchFacebookLogin
import com.example.ui.theme.LocalAppColors
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The whole column scrolls, and the padding comes after verticalScroll, so it is part of the
 * scrolled content; children sit 12dp apart below the title.
 */
@Composable
internal fun StartPage(title: String, content: @Composable () -> Unit) {
    val colors = LocalAppColors.current
    Column(
        Modifier.fillMaxSize().background(colors.background).verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The 32dp top padding adds to the 24dp page padding, so the title starts 56dp below the
        // top edge.
        Text(title, color = colors.textPrimary, fontSize = 26.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 32.dp, bottom = 8.dp))
        content()
    }
}

/**
 * The keyboard type also decides masking: only KeyboardType.Password hides the text, so a caller
 * gets a password field by passing that type alone.
 */
@Composable
internal fun StartField(value: String, onChange: (String) -> Unit, label: String, tag: String, keyboard: KeyboardType = KeyboardType.Text) {
    val colors = LocalAppColors.current
    OutlinedTextField(
        value, onChange, label = { Text(label, color = colors.textMuted) }, singleLine = true,
        visualTransformation = if (keyboard == KeyboardType.Password) PasswordVisualTransformation() else androidx.compose.ui.text.input.VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = keyboard),
        modifier = Modifier.fillMaxWidth().testTag(tag)
    )
}

/**
 * With primary true the button is filled in the theme accent; with false it is outlined with
 * primary-text colour. Both fill the width and carry tag for UI tests.
 */
@Composable
internal fun StartButton(text: String, tag: String, primary: Boolean = true, onClick: () -> Unit) {
    val colors = LocalAppColors.current
    val mod = Modifier.fillMaxWidth().testTag(tag)
    if (primary) Button(onClick, mod, shape = RoundedCornerShape(8.dp), colors = ButtonDefaults.buttonColors(containerColor = colors.accent)) { Text(text) }
    else OutlinedButton(onClick, mod, shape = RoundedCornerShape(8.dp)) { Text(text, color = colors.textPrimary) }
}

/**
 * Renders nothing for null, empty or whitespace-only text, so screens can pass the error flow's
 * value unchecked; the default tag lets tests find the auth error on any screen.
 */
@Composable
internal fun StartMessage(text: String?, tag: String = "auth_error") {
    if (!text.isNullOrBlank()) Text(text, color = LocalAppColors.current.live, fontSize = 13.sp, modifier = Modifier.testTag(tag))
}

@Composable
fun SplashScreen(vm: StreamingViewModel) {
    val colors = LocalAppColors.current
    // Keyed on Unit, the effect runs once when the splash enters composition. The session check is
    // read only after the 800 ms pause and sends a signed-in user to profile selection and anyone
    // else to the welcome page.
    LaunchedEffect(Unit) {
        delay(800)
        vm.navigateTo(if (vm.hasSignedInSession()) AppDestination.PROFILE_SELECT else AppDestination.WELCOME)
    }
    Box(Modifier.fillMaxSize().background(colors.background).testTag("splash"), contentAlignment = Alignment.Center) {
        Icon(Icons.Default.PlayArrow, null, tint = colors.accent, modifier = Modifier.size(96.dp))
    }
}

@Composable
fun WelcomeScreen(vm: StreamingViewModel) {
    StartPage("Welcome") {
        Text("Movies, series, live TV and courses in one place.", color = LocalAppColors.current.textSecondary)
        StartButton("Sign in", "welcome_sign_in") { vm.navigateTo(AppDestination.LOGIN) }
        StartButton("Create account", "welcome_register", primary = false) { vm.navigateTo(AppDestination.REGISTER) }
    }
}

/** Unsigned stand-in Google ID token whose claims carry the typed email (no Google sign-in SDK here). */
private fun standInGoogleIdToken(email: String): String {
    // Encodes to base64url with no line wrapping and no padding, the form used for JWT segments.
    fun b64(s: String) = Base64.encodeToString(s.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
    val claims = JSONObject().put("sub", email.lowercase()).put("email", email).put("name", email.substringBefore("@"))
    // Joins the header, the claims and an empty third segment with dots, so the result ends in a
    // trailing dot and carries no signature.
    return b64("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + b64(claims.toString()) + "."
}

@Composable
fun LoginScreen(vm: StreamingViewModel) {
    val error by vm.firebaseAuthError.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The email field takes the view model's current email once; remember then keeps the typed
    // value and ignores later changes to userEmail.
    var email by remember { mutableStateOf(vm.userEmail.value) }
    var password by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var resetCode by remember { mutableStateOf("") }
    // resetSent puts the form in reset mode: the password field becomes the new password, and a
    // code field with a confirm button replaces Sign in.
    var resetSent by remember { mutableStateOf(false) }
    // info holds neutral status text shown above the error line; the sign-in and code-request
    // buttons clear it first, so an old note does not sit beside a new error.
    var info by remember { mutableStateOf<String?>(null) }
    StartPage("Sign in") {
        StartField(email, { email = it }, "Email", "login_email", KeyboardType.Email)
        StartField(password, { password = it }, if (resetSent) "New password" else "Password", "login_password", KeyboardType.Password)
        if (resetSent) {
            StartField(resetCode, { resetCode = it }, "Reset code", "reset_code", KeyboardType.Number)
            StartButton("Set new password", "reset_confirm") {
                // On success the form leaves reset mode and empties the password field before
                // showing the note that asks the user to sign in.
                vm.completePasswordReset(email, resetCode, password, { resetSent = false; password = ""; info = "Password changed. Please sign in." })
            }
        } else {
            StartButton("Sign in", "login_submit") { info = null; vm.signInWithEmail(email, password) }
        }
        StartButton("Email me a code", "login_email_code", primary = false) { info = null; vm.requestEmailOtp(email) }
        TextButton({ vm.sendPasswordReset(email, { resetSent = true; info = "We sent a reset code to $email." }) }, Modifier.testTag("login_forgot")) {
            Text("Forgot password?", color = LocalAppColors.current.textSecondary)
        }
        StartField(phone, { phone = it }, "Phone number", "login_phone", KeyboardType.Phone)
        StartButton("Text me a code", "login_phone_code", primary = false) { info = null; vm.requestPhoneOtp(phone) }
        // The token is built from the email field as it stands, so an empty field yields claims
        // whose values are all empty.
        StartButton("Continue with Google", "login_google", primary = false) { vm.loginWithGoogle(standInGoogleIdToken(email), email) }
        // rememberCoroutineScope ties this call to the screen, so it is cancelled if the screen
        // leaves composition; the context comes from LocalContext.
        StartButton("Continue with Facebook", "login_facebook", primary = false) { scope.launch { vm.launchFacebookLogin(context) } }
        // info is a delegated var, so Kotlin cannot smart-cast it after the null check, and !! is
        // needed.
        if (info != null) Text(info!!, color = LocalAppColors.current.textSecondary, fontSize = 13.sp, modifier = Modifier.testTag("login_info"))
        StartMessage(error)
        TextButton({ vm.navigateTo(AppDestination.REGISTER) }, Modifier.testTag("login_to_register")) {
            Text("New here? Create an account", color = LocalAppColors.current.accent)
        }
    }
}

@Composable
fun RegisterScreen(vm: StreamingViewModel) {
    val error by vm.firebaseAuthError.collectAsState()
    var name by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var referral by remember { mutableStateOf("") }
    StartPage("Create account") {
        StartField(name, { name = it }, "Name", "register_name")
        StartField(email, { email = it }, "Email", "register_email", KeyboardType.Email)
        StartField(password, { password = it }, "Password", "register_password", KeyboardType.Password)
        StartField(referral, { referral = it }, "Referral code (optional)", "register_referral")
        // Unlike sign-in, every field starts empty; referral is passed even when left blank, so
        // registerWithEmail decides how an empty code is treated.
        StartButton("Create account", "register_submit") { vm.registerWithEmail(name, email, password, referral) }
        StartMessage(error)
        TextButton({ vm.navigateTo(AppDestination.LOGIN) }, Modifier.testTag("register_to_login")) {
            Text("Already have an account? Sign in", color = LocalAppColors.current.accent)
        }
    }
}

@Composable
fun OtpVerifyScreen(vm: StreamingViewModel) {
    val error by vm.firebaseAuthError.collectAsState()
    val email by vm.userEmail.collectAsState()
    var code by remember { mutableStateOf("") }
    StartPage("Enter your code") {
        // A blank email switches to wording that names no address.
        Text(if (email.isNotBlank()) "We sent a 6-digit code to $email." else "Enter the 6-digit code we sent you.", color = LocalAppColors.current.textSecondary)
        // Keeps only digits and at most six of them, so pasting '12-34 567' stores '123456'.
        StartField(code, { code = it.filter(Char::isDigit).take(6) }, "Code", "otp_code", KeyboardType.Number)
        StartButton("Verify", "otp_verify") { vm.verifyOtp(code) }
        StartMessage(error)
        TextButton({ vm.navigateTo(AppDestination.LOGIN) }, Modifier.testTag("otp_back")) { Text("Back", color = LocalAppColors.current.accent) }
    }
}

@Composable
fun ProfileSelectScreen(vm: StreamingViewModel) {
    val colors = LocalAppColors.current
    val context = LocalContext.current
    val profiles by vm.profiles.collectAsState()
    // editing is held as a MutableState object rather than a delegated var, because the object
    // itself is passed to ProfileSelectClick.
    val editing = remember { mutableStateOf(false) }
    StartPage(if (editing.value) "Tap a profile to delete it" else "Who's watching?") {
        profiles.forEach { p ->
            Row(
                Modifier.fillMaxWidth().background(colors.cardBg, RoundedCornerShape(8.dp)).clickable {
                    // In edit mode a tap builds DeleteProfileAction and invokes it at once,
                    // passing true when the selected language is 'BN'. Otherwise
                    // ProfileSelectClick runs first, then the app goes to kids mode for a kids
                    // profile and to the main hub for any other.
                    if (editing.value) DeleteProfileAction(vm, p, context, vm.selectedLanguage.value == "BN")()
                    else ProfileSelectClick(vm, p, editing)().also { vm.navigateTo(if (p.isKids) AppDestination.KIDS_MODE else AppDestination.MAIN_HUB) }
                }.padding(12.dp).testTag("profile_${p.id}"),
                horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically
            ) {
                // A 40dp circle filled with the profile's iconColor.
                Box(Modifier.size(40.dp).background(p.iconColor, CircleShape))
                Column {
                    Text(p.name, color = colors.textPrimary, fontWeight = FontWeight.Bold)
                    if (p.isKids) Text("Kids", color = colors.textMuted, fontSize = 12.sp)
                }
            }
        }
        StartButton("Add profile", "profile_add", primary = false) { vm.navigateTo(AppDestination.CREATE_PROFILE) }
        // Toggles edit mode; the page title and this button's label both follow the same flag.
        StartButton(if (editing.value) "Done" else "Manage profiles", "profile_edit_mode", primary = false) { editing.value = !editing.value }
    }
}

@Composable
fun CreateProfileScreen(vm: StreamingViewModel) {
    var name by remember { mutableStateOf("") }
    var isKids by remember { mutableStateOf(false) }
    StartPage("Add profile") {
        StartField(name, { name = it }, "Profile name", "create_profile_name")
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Kids profile", color = LocalAppColors.current.textPrimary, modifier = Modifier.weight(1f))
            Switch(isKids, { isKids = it }, Modifier.testTag("create_profile_kids"))
        }
        StartButton("Save", "create_profile_save") {
            // A blank name makes Save do nothing. Otherwise the name is trimmed, so '  Sam ' is
            // saved as 'Sam', and the app returns to profile selection.
            if (name.isNotBlank()) {
                vm.addProfile(name.trim(), isKids)
                vm.navigateTo(AppDestination.PROFILE_SELECT)
            }
        }
        // Back leaves without saving, and the typed name is lost with the screen's remembered
        // state.
        StartButton("Back", "create_profile_back", primary = false) { vm.navigateTo(AppDestination.PROFILE_SELECT) }
    }
}

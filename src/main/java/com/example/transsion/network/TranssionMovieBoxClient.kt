/*
 * Builds an HTTP client stack from device values gathered once. init fills private fields with a
 * stable identifier, SIM operator codes, transport kind and app version. createOkHttpClient passes
 * those values to a header interceptor placed ahead of the other interceptors, and createRetrofit
 * wraps that client with the base URL and a Moshi converter; every create call builds a fresh
 * client and Retrofit. init must run before the first create call, because checkInitialized sets
 * the flag and a later init then returns without reading the device.
 */
package com.example.transsion.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import com.example.BuildConfig
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.UUID
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Factory to create OkHttpClient and Retrofit configured for Transsion MovieBox / Aoneroom API.
 * 
 * Interceptors are added in this order:
 *   1. CommonHeadersInterceptor
 *   2. GatewaySignerInterceptor
 *   3. MultipleBaseUrlInterceptor
 *   4. HttpLoggingInterceptor (level NONE)
 */
object TranssionMovieBoxClient {

    private const val BASE_URL = BuildConfig.CATALOGUE_API_URL

    private const val SIGNATURE_HASH = "YOUR_SIGNATURE_HASH"

    /**
     * Random for each process until init replaces it with the derived value from computeVaid.
     */
    private var vaid: String = UUID.randomUUID().toString()
    private var mcc: String = "000"
    private var mnc: String = "0"
    private var networkType: String = "UNKNOWN"
    private var appVersion: String = "1.0"
    private var appContext: Context? = null
    private var initialized = false

    @Synchronized
    fun init(context: Context) {
        // The finally block sets the flag even when a step throws, so a failed init is never
        // retried and the fields not yet assigned keep their defaults.
        if (initialized) return
        try {
            appContext = context.applicationContext
            vaid = computeVaid(context)
            mcc = getMcc(context)
            mnc = getMnc(context)
            networkType = getNetworkType(context)
            // A null versionName and a failed package lookup both give "1.0".
            appVersion = try {
                context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "1.0"
            } catch (e: Exception) {
                "1.0"
            }
        } catch (e: Exception) {
            Log.w("TranssionClient", "Failed during init, using defaults: ${e.message}")
        } finally {
            initialized = true
        }
    }

    private fun computeVaid(context: Context): String {
        return try {
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
            // Without an ANDROID_ID this hashes the package name alone.
            val raw = context.packageName + androidId
            val cleaned = raw.replace(Regex("[^a-zA-Z0-9._-]"), "")
            // nameUUIDFromBytes is MD5-based, so the same package and ANDROID_ID give the same
            // UUID across restarts.
            UUID.nameUUIDFromBytes(cleaned.toByteArray(Charsets.UTF_8)).toString()
        } catch (e: Exception) {
            // Falls back to a random value, which changes on every process start.
            UUID.randomUUID().toString()
        }
    }

    private fun getMcc(context: Context): String {
        return try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            val operator = tm?.simOperator
            // simOperator holds MCC then MNC, so "310260" gives "310"; a value shorter than three
            // characters gives "000".
            if (operator != null && operator.length >= 3) operator.substring(0, 3) else "000"
        } catch (e: Exception) {
            "000"
        }
    }

    private fun getMnc(context: Context): String {
        return try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            val operator = tm?.simOperator
            // For "310260" this gives "260"; a value of three characters or fewer gives "0".
            if (operator != null && operator.length > 3) operator.substring(3) else "0"
        } catch (e: Exception) {
            "0"
        }
    }

    private fun getNetworkType(context: Context): String {
        return try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val network = cm?.activeNetwork ?: return "UNKNOWN"
            val capabilities = cm.getNetworkCapabilities(network) ?: return "UNKNOWN"
            // Checks run in order, so a network with both Wi-Fi and cellular transport reports
            // "WIFI", and any cellular network reports "4G" whatever its generation.
            when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "4G"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ETHERNET"
                else -> "UNKNOWN"
            }
        } catch (e: Exception) {
            "UNKNOWN"
        }
    }

    fun createOkHttpClient(): OkHttpClient {
        checkInitialized()

        // Interceptors run in the order they are added, and the header values are read from the
        // fields at the time the client is built.
        val baseClient = OkHttpClient.Builder()
            .addInterceptor(
                CommonHeadersInterceptor(
                    signatureHash = SIGNATURE_HASH,
                    vaid = vaid,
                    mcc = mcc,
                    mnc = mnc,
                    networkType = networkType,
                    appVersion = appVersion
                )
            )
            .addInterceptor(GatewaySignerInterceptor())
            .addInterceptor(MultipleBaseUrlInterceptor())

        // Logging interceptor, disabled (level NONE)
        baseClient.addInterceptor(
            HttpLoggingInterceptor().apply {
                // At NONE the interceptor passes traffic through without logging anything.
                level = HttpLoggingInterceptor.Level.NONE
            }
        )

        return baseClient.build()
    }

    fun createRetrofit(): Retrofit {
        checkInitialized()
        // addLast places the reflective Kotlin adapter after Moshi's built-in adapters.
        val moshi = Moshi.Builder()
            .addLast(KotlinJsonAdapterFactory())
            .build()

        return Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(createOkHttpClient())
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
    }

    fun <T> createApi(apiClass: Class<T>): T {
        checkInitialized()
        return createRetrofit().create(apiClass)
    }

    private fun checkInitialized() {
        if (!initialized) {
            // Proceed with the default values when init() was never called.
            initialized = true
        }
    }
}

/*
 * Fetches app configuration and catalogue data (subject details, search results, season info and
 * resources) through two API interfaces, passing the target host with each request. Every public
 * method switches to Dispatchers.IO and walks candidateHosts in order. It returns Result.success
 * with the body's data from the first host whose HTTP response is successful and whose body has
 * code 200 and non-null data. Exceptions from a host are swallowed and the next host is tried.
 * When the list runs out, the method returns Result.failure with a fixed message, so callers never
 * see the underlying error.
 */
package com.example.transsion.repository

import com.example.BuildConfig
import com.example.transsion.api.InfraInitApi
import com.example.transsion.api.TranssionMovieApi
import com.example.transsion.model.ConfigInitData
import com.example.transsion.model.ConfigInitMobileInfraReq
import com.example.transsion.model.ConfigLocalState
import com.example.transsion.model.InfrasSourceType
import com.example.transsion.model.ResourceResponse
import com.example.transsion.model.SearchResult
import com.example.transsion.model.SeasonInfo
import com.example.transsion.model.Subject
import com.example.transsion.network.TranssionMovieBoxClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Repository that tries each candidate host in order and returns
 * the first successful result.
 */
class TranssionMovieBoxRepository {

    /**
     * Both API objects are built by TranssionMovieBoxClient on first use, so neither exists until
     * a method that needs it runs.
     */
    private val infraInitApi: InfraInitApi by lazy { TranssionMovieBoxClient.createApi(InfraInitApi::class.java) }
    private val movieApi: TranssionMovieApi by lazy { TranssionMovieBoxClient.createApi(TranssionMovieApi::class.java) }

    // Tried in this order; the first host answering with code 200 and data wins.
    private val candidateHosts: List<String> = listOf(BuildConfig.CATALOGUE_API_URL)

    suspend fun init(): Result<ConfigInitData> = withContext(Dispatchers.IO) {
        // The init request reports a single local state, with source type APP.
        val req = ConfigInitMobileInfraReq(listOf(ConfigLocalState(InfrasSourceType.APP)))
        for (host in candidateHosts) {
            try {
                val response = infraInitApi.initMobileInfra(host, req)
                if (response.isSuccessful) {
                    // A successful HTTP status alone is not enough: the body must also carry code
                    // 200 and non-null data, which is why the !! below cannot throw. A null body,
                    // another code or missing data falls through to the next host.
                    response.body()?.takeIf { it.code == 200 && it.data != null }?.let {
                        return@withContext Result.success(it.data!!)
                    }
                }
            } catch (e: Exception) {
                // Try the next host.
            }
        }
        // Also reached at once if candidateHosts is empty. The exceptions caught above are not
        // attached to this failure.
        return@withContext Result.failure(Exception("Init failed on all candidate hosts"))
    }

    /**
     * Same host loop as init, keyed by subjectId. A host answering code 200 with null data counts
     * as a miss, so with only one candidate host the result is Result.failure.
     */
    suspend fun getSubject(subjectId: String): Result<Subject> = withContext(Dispatchers.IO) {
        for (host in candidateHosts) {
            try {
                val response = movieApi.getSubjectDetail(host, subjectId)
                if (response.isSuccessful) {
                    response.body()
                        ?.takeIf { it.code == 200 && it.data != null }
                        ?.let { return@withContext Result.success(it.data!!) }
                }
            } catch (e: Exception) {
                // Try the next host.
            }
        }
        return@withContext Result.failure(Exception("getSubject failed on all candidate hosts"))
    }

    /**
     * page defaults to 1 and is forwarded unchanged; no range check is done here, so 0 or negative
     * values reach the API as given.
     */
    suspend fun search(query: String, page: Int = 1): Result<SearchResult> = withContext(Dispatchers.IO) {
        for (host in candidateHosts) {
            try {
                val response = movieApi.search(host, query, page)
                if (response.isSuccessful) {
                    response.body()
                        ?.takeIf { it.code == 200 && it.data != null }
                        ?.let { return@withContext Result.success(it.data!!) }
                }
            } catch (e: Exception) {
                // Try the next host.
            }
        }
        return@withContext Result.failure(Exception("search failed on all candidate hosts"))
    }

    suspend fun getSeasonInfo(subjectId: String): Result<SeasonInfo> = withContext(Dispatchers.IO) {
        for (host in candidateHosts) {
            try {
                val response = movieApi.getSeasonInfo(host, subjectId)
                if (response.isSuccessful) {
                    response.body()
                        ?.takeIf { it.code == 200 && it.data != null }
                        ?.let { return@withContext Result.success(it.data!!) }
                }
            } catch (e: Exception) {
                // Try the next host.
            }
        }
        return@withContext Result.failure(Exception("getSeasonInfo failed on all candidate hosts"))
    }

    /**
     * postId is optional, and null is passed through to getResources as is.
     */
    suspend fun getResources(subjectId: String, postId: String? = null): Result<ResourceResponse> = withContext(Dispatchers.IO) {
        for (host in candidateHosts) {
            try {
                val response = movieApi.getResources(host, subjectId, postId)
                if (response.isSuccessful) {
                    response.body()
                        ?.takeIf { it.code == 200 && it.data != null }
                        ?.let { return@withContext Result.success(it.data!!) }
                }
            } catch (e: Exception) {
                // Try the next host.
            }
        }
        // Returned after every host has either thrown or answered without usable data.
        return@withContext Result.failure(Exception("getResources failed on all candidate hosts"))
    }

}

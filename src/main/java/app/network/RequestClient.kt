/*
 * Contract for a suspending request that reports either a JSON response or an error message.
 */
package app.network

import org.json.JSONObject

interface RequestClient {
    suspend fun request(
        headers: Map<String, String>,
        onResponse: suspend (JSONObject) -> Unit,
        onError: suspend (String) -> Unit
    )
}

/*
 * Sends a raw request through the OkHttp client behind the shared Retrofit instance to a path the
 * stub server lacks, and checks that the 404 answer's body is still readable as text.
 */
package com.garlatro.novel.net

import com.garlatro.novel.AppTest
import com.garlatro.novel.app.AppConstants
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Test

class HttpCallTest : AppTest() {

    @Test
    fun anErrorAnswerKeepsItsBodyReadable() {
        val client = HttpCall.retrofit.callFactory() as OkHttpClient
        val response = client.newCall(Request.Builder().url(AppConstants.BASE_URL + "nothing").build()).execute()
        assertEquals(404, response.code())
        assertEquals("not found", response.body()!!.string())
    }
}

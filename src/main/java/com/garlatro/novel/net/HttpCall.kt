/*
 * Wires up the app's single Retrofit service over an OkHttp client whose interceptors attach the
 * user's token and token_time to every request and decrypt responses from the app's own server.
 * Request data passes through addQueryParameterInterceptor, then addHeaderInterceptor, then the
 * logging interceptor, then DataEncryptInterceptor. Responses come back in the reverse order, so
 * the logger prints bodies after DataEncryptInterceptor has decrypted them. Both token
 * interceptors read the current user from MyApplication.INSTANCE on every call, so a login or
 * logout takes effect on the next request without rebuilding the client.
 */
package com.garlatro.novel.net

import android.content.Intent
import android.text.TextUtils
import com.garlatro.novel.MyApplication
import com.garlatro.novel.app.AppConstants
import com.garlatro.novel.membership.commonui.LoginActivity
import com.garlatro.novel.net.converter.string.StringConverterFactory
import com.garlatro.novel.utils.DesUtil
import com.garlatro.novel.utils.LogUtil
import com.garlatro.novel.utils.Preference
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import okio.Buffer
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode

object HttpCall {

    /**
     * Delegated to Preference under the key "token" with default ""; the interceptors below read
     * the token from MyApplication's userInfo instead.
     */
    private var token: String by Preference("token", "")
    var SUCCESS_CODE = 200
        private set

    /**
     * Created once on first access; later reads reuse this instance rather than going through the
     * retrofit getter again.
     */
    val service: ApiService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { retrofit.create(ApiService::class.java) }

    //拦截所有请求，Post请求将token,token_time添加到请求body中，其他请求添加到请求url中
    private fun addQueryParameterInterceptor(): Interceptor {
        return Interceptor { chain ->
            val token = if (MyApplication.INSTANCE!!.userInfo == null) ""
            else MyApplication.INSTANCE!!.userInfo!!.token ?: ""

            val tokenTime = if (MyApplication.INSTANCE!!.userInfo == null) ""
            else MyApplication.INSTANCE!!.userInfo!!.token_time ?: ""

            val originalRequest = chain.request()
            val originUrl = originalRequest.url()
            val requestBuilder: Request.Builder
            // POST bodies get the credentials inside the body, encrypted with DesUtil; every other
            // method gets them as URL query parameters.
            if ("POST" == originalRequest.method()) {
                val hasFile = originalRequest.body() is MultipartBody
                if (hasFile) {//判断是否有文件上传
                    val multipartBody = (originalRequest.body() as MultipartBody)
                    val parts = multipartBody.parts()//文本参数

                    // The rebuilt body is always multipart/form-data: the original parts are
                    // copied in order, then token and token_time are appended as form parts with
                    // no filename.
                    val builder = MultipartBody.Builder()
                    builder.setType(MultipartBody.FORM)
                    val encryptTokenBody = RequestBody.create(MediaType.parse("text/plain"), DesUtil.encrypt(token))
                    val encryptTokenTimeBody = RequestBody.create(MediaType.parse("text/plain"), DesUtil.encrypt(tokenTime))

                    for (part in parts) {
                        builder.addPart(part)//添加文本参数
                    }

                    builder.addFormDataPart("token", null, encryptTokenBody)//添加token
                    builder.addFormDataPart("token_time", null, encryptTokenTimeBody)//添加token_time

                    requestBuilder = originalRequest.newBuilder()
                    requestBuilder.post(builder.build())
                } else {
                    val builder = FormBody.Builder()
                    builder.add("token", DesUtil.encrypt(token))
                    builder.add("token_time", DesUtil.encrypt(tokenTime))
                    val formBody = builder.build()

                    // For example, an original body "a=1" becomes
                    // "a=1&token=<enc>&token_time=<enc>"; an empty or absent body gives no leading
                    // "&". The FormBody output is already URL-encoded.
                    var postBodyString = bodyToString(originalRequest.body())
                    postBodyString += (if (postBodyString.isNotEmpty()) "&" else "") + bodyToString(formBody)
                    requestBuilder = originalRequest.newBuilder()
                    requestBuilder.post(
                        RequestBody
                            .create(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"), postBodyString)
                    )
                }
            } else {
                requestBuilder = originalRequest.newBuilder()
                // Scheme and host are reset to their current values, so only the two query
                // parameters change; token and tokenTime are appended as they are, without
                // DesUtil.
                val newUrl = originUrl.newBuilder()
                    .scheme(originUrl.scheme())
                    .host(originUrl.host())
                    .addQueryParameter("token", token)
                    .addQueryParameter("token_time", tokenTime)
                requestBuilder.method(originalRequest.method(), originalRequest.body()).url(newUrl.build())
            }
            chain.proceed(requestBuilder.build())
        }
    }

    /**
     * Serialises a body by writing it into an in-memory buffer and reading it back as UTF-8; a
     * null body yields "", and an IOException yields the fixed text "did not work".
     */
    internal fun bodyToString(request: RequestBody?): String {
        try {
            val buffer = Buffer()
            return if (request != null) {
                request.writeTo(buffer)
                buffer.readUtf8()
            } else
                ""
        } catch (e: IOException) {
            return "did not work"
        }

    }

    //将加密后的token,token_time添加到所有请求的header中
    private fun addHeaderInterceptor(): Interceptor {
        return Interceptor { chain ->
            val token = if (MyApplication.INSTANCE!!.userInfo == null) ""
            else MyApplication.INSTANCE!!.userInfo!!.token ?: ""
            val tokenTime = if (MyApplication.INSTANCE!!.userInfo == null) ""
            else MyApplication.INSTANCE!!.userInfo!!.token_time ?: ""
            LogUtil.e("addHeaderInterceptor(),hasToken:${token.isNotEmpty()},token_time:$tokenTime")
            val originalRequest = chain.request()
            // header() replaces any existing header with the same name instead of adding a second
            // value.
            val builder = originalRequest.newBuilder()
                .header("token", DesUtil.encrypt(token))
                .header("time", DesUtil.encrypt(tokenTime))
                .method(originalRequest.method(), originalRequest.body())
            chain.proceed(builder.build())
        }
    }

    /**
     * Each read builds a new Retrofit and, through okHttpClient, a new OkHttpClient.
     * StringConverterFactory is registered before Gson, so Retrofit asks it first for each type.
     */
    internal val retrofit: Retrofit
        get() = Retrofit.Builder().baseUrl(AppConstants.BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(StringConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

    private val okHttpClient: OkHttpClient
        get() {
            val loggingInterceptor = HttpLoggingInterceptor()
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY   //显示响应日志
            // The order of addInterceptor calls fixes the chain order described at the top of the
            // file.
            return OkHttpClient.Builder().addInterceptor(addQueryParameterInterceptor())
                .addInterceptor(addHeaderInterceptor())
                .addInterceptor(loggingInterceptor)
                .addInterceptor(DataEncryptInterceptor)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS).build()
        }

    object DataEncryptInterceptor : Interceptor {

        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val mediaType = MediaType.parse("text/plain; charset=utf-8")
            var response = chain.proceed(request)
            // Only 200 responses are rewritten; any other status is returned untouched.
            if (response.code() == 200) {
                val responseBody = response.body()!!
                // string() consumes the body stream, which is why a new body has to be built
                // below.
                var content = responseBody.string()
                val url = response.request().url().toString()
                if (url.contains(AppConstants.BASE_URL)) {
                    // Backslashes and double quotes are stripped before decrypting, so a payload
                    // sent as a JSON string such as "\"abc\"" becomes abc. getInt and getString
                    // throw if "code" or "data" is missing.
                    content = DesUtil.decrypt(content.replace("\\", "").replace("\"", ""))
                    val jsonObject = JSONObject(content)
                    val code = jsonObject.getInt("code")
                    if (TextUtils.isEmpty(jsonObject.getString("data"))) {
                        // org.json removes a key when it is put with null, so
                        // {"code":200,"data":""} becomes {"code":200}.
                        jsonObject.put("data", null)
                        content = jsonObject.toString()
                    }

                    // Codes 101 and 102 open LoginActivity from the current activity, if there is
                    // one, and then clear the stored user. The response is still passed on to the
                    // caller.
                    if (code == 101 || code == 102) {//token,过期,token未登录
                        val intent = Intent(MyApplication.currentActivity, LoginActivity::class.java)
                        MyApplication.currentActivity?.startActivity(intent)

                        MyApplication.INSTANCE!!.deleteUserInfo()
                    }
                }
                responseBody.close()
                // 200 responses from other hosts are re-wrapped too, always with a text/plain
                // UTF-8 media type.
                val newResponseBody = ResponseBody.create(mediaType, content)
                response = response.newBuilder().body(newResponseBody).build()
                response.close()
            }
            return response
        }
    }


}

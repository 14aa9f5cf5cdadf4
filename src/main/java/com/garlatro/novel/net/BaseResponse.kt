/*
 * Wraps each backend reply as a status code, message and nullable payload.
 */
package com.garlatro.novel.net

/**
 * 服务器返回结果的统一封装
 */
class BaseResponse<T>(val code: Int, val msg: String, val data: T?) {

    fun isSuccess(): Boolean {
        return code == HttpCall.SUCCESS_CODE
    }
}

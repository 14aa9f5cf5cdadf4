package com.garlatro.novel.exception

/**
 * A response whose code is not the success code: the server's code and message.
 */
class ApiException(val code: Int, val msg: String) : Exception(msg)

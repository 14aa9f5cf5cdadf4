/*
 * Integer status codes: zero marks success, and 1002 through 1006 name unknown, server, network,
 * API-parsing and local-logic failures.
 */
package com.garlatro.novel.exception

object ErrorStatus {
    const val SUCCESS: Int = 0    // 服务器连接成功
    const val UNKNOWN_ERROR: Int = 1002  // 未知错误
    const val SERVER_ERROR: Int = 1003   // 服务器无法连接
    const val NETWORK_ERROR: Int = 1004  // 网络错误
    const val API_ERROR: Int = 1005  // API解析
    const val LOCAL_LOGIC_ERROR: Int = 1006 // 本地逻辑错误
}

/*
 * Response body of the consumption-history call, whose items fill the history list.
 */
package com.garlatro.novel.membership

import java.util.ArrayList

data class ConsumeHistoryBean(
    val items: ArrayList<HistoryDetailBean>
)

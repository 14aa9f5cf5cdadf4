/*
 * Pairs a read-record entry with a mutable selection flag for list use.
 */
package com.garlatro.novel.bean.home

import com.garlatro.novel.bean.netbean.ReadRecordContentBean

/**
 * The record stays fixed while isSelect can be toggled in place, starting unselected unless a
 * value is passed.
 */
class ReadRecordList(val record: ReadRecordContentBean, var isSelect: Boolean = false)

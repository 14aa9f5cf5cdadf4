/*
 * Declares a class with no fields or constructor parameters, so any instance carries no data.
 */
package com.garlatro.novel.bean.netbean

class DeleteRecordAllBean

/*
 * A marker type with no fields, so every instance is alike and only its type conveys meaning.
 */
package com.garlatro.novel.bean.event

class UpdateHomeNavHead

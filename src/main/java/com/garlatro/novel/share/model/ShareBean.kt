/*
 * One share's title, text, picture url or resource id and link; Serializable so it can travel as
 * an Intent extra.
 */
package com.garlatro.novel.share.model

import java.io.Serializable

class ShareBean(var title: String,
                var text: String,
                var imageUrl: String,
                var imageRes: Int,
                var url: String) : Serializable

/*
 * Holds four item lists, each paired with its own title string.
 */
package com.garlatro.novel.bean.netbean

import java.util.ArrayList

data class HomeContentBean(
         val items1:ArrayList<HomeContentTypeBean>,
         val items1_title:String,
         val items2:ArrayList<HomeContentTypeBean>,
         val items2_title:String,
         val items3:ArrayList<HomeContentTypeBean>,
         val items3_title:String,

         val items4:ArrayList<HomeCartoonContentBean>,
         val items4_title:String
)

package com.garlatro.novel.shop

import androidx.fragment.app.Fragment

/**
 * 商城 Fragment（MainActivity 只声明并隐藏它，从不创建）
 */
class ShopFragment : Fragment()

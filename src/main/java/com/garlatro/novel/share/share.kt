/*
 * Fetches a share link for the current user and opens a share dialog with it, showing a toast
 * first that coins are short. shareForCoins reads the stored open id, encrypts it with DesUtil,
 * requests the link and, on success, parses the reply and passes the resulting URL to
 * showShareDialog. showShareDialog initialises ShareProxy with the three app ids before it builds
 * and shows the dialog.
 */
package com.garlatro.novel.share

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.gt.doubledisplay.http.rxjava.observable.NetTransformer
import com.garlatro.novel.app.AppConstants
import com.garlatro.novel.net.HttpCall
import com.garlatro.novel.rx.HttpObserver
import com.garlatro.novel.share.model.ShareBean
import com.garlatro.novel.share.view.ShareDialogBuilder
import com.garlatro.novel.utils.DesUtil
import com.garlatro.novel.utils.Preference
import com.garlatro.novel.utils.ToastUtil
import org.json.JSONObject

object share {
    fun shareForCoins(ac: Activity) {
        var openId = Preference(AppConstants.KEY_USER_OPENID, "")
        // Delegated read of the saved open id; it is an empty string when none is stored.
        val user: String by openId
        ToastUtil.getInstance().showToast("书币不足,分享即可获得")
        HttpCall.service.get_share_url(DesUtil.encrypt(user))
                .compose(NetTransformer.transformerOriginal())
                .subscribe(object :HttpObserver<String>(){
                    override fun success(result: String) {


                        var url = ""
                        try {
                            val data = JSONObject(result).getString("data")
                            // The data field holds a JSON string, so it is parsed a second time to
                            // read url.
                            url = JSONObject(data).getString("url")
                        } catch (e: Exception) {
                            // Any parse failure shares a fixed fallback link and skips the
                            // prefixed URL below.
                            showShareDialog(ac, "http://share.example/index.php?m=App&c=Index&a=shareto&")
                            return
                        }
                        try {
                            showShareDialog(ac, AppConstants.YUMIN + url)
                        } catch (e: Exception) {
                            showShareDialog(ac, url)
                        }

                    }
                })

    }

    fun showShareDialog(ac: Activity, url: String) {
        val appIds = arrayOf(AppConstants.QQ_APP_ID, AppConstants.WECHAT_APP_ID, AppConstants.WEIBO_APP_ID)
        ShareProxy.getInstance().init(ac, appIds)
        ShareDialogBuilder().setContext(ac)
                .setShareChannels(intArrayOf(2, 3, 0, 1))
                .setColumn(4)
                .setModel(ShareBean("示例小说", "这里有丰富的小说和漫画哦，小哥哥小姐姐快来瞧瞧吧", "", 0, url))
                .build().show((ac as FragmentActivity).supportFragmentManager)

    }
}

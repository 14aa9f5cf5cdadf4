/*
 * Declares, for Retrofit, every HTTP call the app makes to its content backend, plus two calls to
 * WeChat's OAuth service. Backend routes are chosen by the m, c and a query parameters inside each
 * path. The c value separates areas, so action names such as xsbanner, xsrank, xsnew, xslist and
 * xsclasslist recur under Index, Indexmh and Indexts, and except for xslist they return the same
 * bean type under each. Each method returns an RxJava Observable that sends its request only when
 * subscribed. Most replies are parsed into BaseResponse with a typed payload; a few arrive as a
 * raw String that callers must parse themselves.
 */
package com.garlatro.novel.net

import com.garlatro.novel.bean.BookshelfCollectionsBean
import com.garlatro.novel.bean.NovelCommemtBean
import com.garlatro.novel.bean.UserInfo
import com.garlatro.novel.bean.member.ChargeCentreBean
import com.garlatro.novel.bean.member.ShareUrlBean
import com.garlatro.novel.bean.member.SmsCodeBean
import com.garlatro.novel.bean.netbean.CartoonChapterContentBean
import com.garlatro.novel.bean.netbean.HomeCarouselBean
import com.garlatro.novel.bean.netbean.HomeCartoonBean
import com.garlatro.novel.bean.netbean.HomeContentBean
import com.garlatro.novel.bean.netbean.HomeNovelTodayUpdateBean
import com.garlatro.novel.bean.netbean.HomeRankingBean
import com.garlatro.novel.bean.netbean.HomeSearchBean
import com.garlatro.novel.bean.netbean.HomeThreeContentBean
import com.garlatro.novel.bean.netbean.HomeVideoBean
import com.garlatro.novel.bean.netbean.NovelChapterInfoBean
import com.garlatro.novel.bean.netbean.NovelClassifyBean
import com.garlatro.novel.bean.netbean.NovelClassifyTagBean
import com.garlatro.novel.bean.netbean.NovelCommemtListBean
import com.garlatro.novel.bean.netbean.NovelDetailChapterBean
import com.garlatro.novel.bean.netbean.NovelDetailContentBean
import com.garlatro.novel.bean.netbean.NovelDetailNewestBean
import com.garlatro.novel.bean.netbean.NovelNewInterestBean
import com.garlatro.novel.bean.netbean.NovelVipBean
import com.garlatro.novel.bean.netbean.ReadRecordBean
import com.garlatro.novel.bean.netbean.RewardMoneyResult
import com.garlatro.novel.bean.netbean.RewardResultBean
import com.garlatro.novel.bean.netbean.VideoDetailBean
import com.garlatro.novel.bean.netbean.VideoRecommendBean
import com.garlatro.novel.bean.pay.AppSettingParamBean
import com.garlatro.novel.bean.pay.OrderInfoBean
import com.garlatro.novel.bean.pay.WxAccessTokenBean
import com.garlatro.novel.bean.pay.WxPrePayOrderBean
import com.garlatro.novel.bean.pay.WxUserInfo
import com.garlatro.novel.membership.ConsumeHistoryBean

import io.reactivex.Observable

import java.util.ArrayList

import okhttp3.MultipartBody

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface ApiService {

    /**
     * The leading slash makes Retrofit resolve this path against the host of the base URL and
     * discard any path the base URL carries. The other relative paths here are appended to the
     * base URL's path instead, so the two styles reach the same place only when the base URL has
     * no path. The reply is returned as an unparsed String.
     */
    @FormUrlEncoded
    @POST("/index.php?m=App&c=index&a=shareurl")
    fun get_share_url(@Field("openid") openid: String): Observable<String>

    /**
     * A GET whose route parameters already sit in the path. The reply is a raw String, so all
     * parsing falls to the subscriber.
     */
    @GET("index.php?m=App&c=Pub&a=indexlogo")
    fun firstAd(): Observable<String>


    /**
     * An absolute URL replaces the base URL entirely, so this call always reaches this fixed host
     * whatever base URL the Retrofit instance is built with. It shares the Update controller with
     * sanxiangget below, and like it yields a raw String.
     */
    @GET("https://203.0.113.46/index.php?m=App&c=Update&a=notice")
    fun gonggaoget(): Observable<String>

    /**
     * The result is a raw String.
     */
    @GET("index.php?m=App&c=Update&a=index")
    fun sanxiangget(): Observable<String>

    /**
     * A POST with an empty body and no arguments. The profile arrives as BaseResponse<UserInfo>,
     * the same payload type that login, register, wechatLogin, qqLogin and editUserInfo return, so
     * one UserInfo model serves all of them.
     */
    @POST("index.php?m=App&c=Indexmy&a=index")
    fun requestUserInfo(): Observable<BaseResponse<UserInfo>>

    // 首页小说栏
    @POST("index.php?m=App&c=Index&a=xsbanner")
    fun homeNovel(): Observable<BaseResponse<HomeCarouselBean>>

    // 首页小说/漫画栏今日更新
    @POST("index.php?m=App&c=Index&a=xsnew")
    fun homeNovelTodayUpdate(): Observable<BaseResponse<HomeNovelTodayUpdateBean>>

    /**
     * Video listings come from the Indexsp controller rather than Index. HomeVideoBean is also the
     * reply type of videoSearch, so the same list handling can show both the home feed and search
     * results.
     */
    @POST("index.php?m=App&c=Indexsp&a=splist")
    fun homeVideo(): Observable<BaseResponse<HomeVideoBean>>

    // 首页小说/漫画/音频/视频四个接口为一个数据
    @POST("index.php?m=App&c=Index&a=xslist")
    fun homeFourContent(): Observable<BaseResponse<HomeContentBean>>

    // 首页小说栏
    @FormUrlEncoded
    @POST("index.php?m=App&c=Index&a=xsrank")
    fun homeNovelRanking(@Field("type") type: String): Observable<BaseResponse<HomeRankingBean>>

    // 小说/漫画搜索
    @FormUrlEncoded
    @POST("index.php?m=App&c=Index&a=search")
    fun homeSearch(@Field("keyword") keyword: String,@Field("btype") btype: String): Observable<BaseResponse<HomeSearchBean>>

    // 小说详情
    @FormUrlEncoded
    @POST("index.php?m=App&c=Index&a=xsinfo")
    fun novelDetail(@Field("id") id: String): Observable<BaseResponse<NovelDetailContentBean>>

    // 小说详情和目录
    @FormUrlEncoded
    @POST("index.php?m=App&c=Index&a=xschapter")
    fun novelDetailSchapter(@Field("id") id: String): Observable<BaseResponse<NovelDetailChapterBean>>

    // 小说最新推荐
    @FormUrlEncoded
    @POST("index.php?m=App&c=Index&a=news")
    fun novelNewestDetail(@Field("id") id: String): Observable<BaseResponse<NovelDetailNewestBean>>

    // 小说猜你喜欢
    @FormUrlEncoded
    @POST("index.php?m=App&c=Index&a=Interest")
    fun novelInterestDetail(@Field("id") id: String,@Field("btype") btype: String): Observable<BaseResponse<List<NovelNewInterestBean>>>

    // 小说VIP栏
    @POST("index.php?m=App&c=Index&a=xsvip")
    fun novelVip(): Observable<BaseResponse<NovelVipBean>>

    //音频VIP栏
    @POST("index.php?m=App&c=Indexts&a=xsvip")
    fun voiceVip(): Observable<BaseResponse<NovelVipBean>>

    // 小说内容
    @FormUrlEncoded
    @POST("index.php?m=App&c=Index&a=xslook")
    fun novelChapterInfo(@Field("id") id: String, @Field("chaps") chaps: String): Observable<BaseResponse<NovelChapterInfoBean>>

    // 漫画内容
    @FormUrlEncoded
    @POST("index.php?m=App&c=Index&a=xsflip")
    fun novelChapterInfo(@Field("id") id: String, @Field("chaps") chaps: String, @Field("anid") anid: String): Observable<BaseResponse<NovelChapterInfoBean>>

    // 漫画内容
    @FormUrlEncoded
    @POST("index.php?m=App&c=Index&a=xsflip")
    fun cartoonChapterContent(@Field("anid") anid: String, @Field("chaps") chaps: String,@Field("id") id: String): Observable<BaseResponse<CartoonChapterContentBean>>

    //小说分类
    @FormUrlEncoded
    @POST("index.php?m=App&c=Index&a=xsclasslist")
    fun novelClassify(@Field("type") type: String,
                      @Field("swz") swz: String,
                      @Field("isfw") isfw: String,
                      @Field("islong") islong: String,
                      @Field("cateids") cateids: String,
                      @Field("page") page: String,
                      @Field("tag") tag: String
    ): Observable<BaseResponse<NovelClassifyBean>>

    // 音频分类
    @FormUrlEncoded
    @POST("index.php?m=App&c=Indexts&a=xsclasslist")
    fun audioClassify(@Field("type") type: String,
                      @Field("swz") swz: String,
                      @Field("isfw") isfw: String,
                      @Field("islong") islong: String,
                      @Field("cateids") cateids: String,
                      @Field("page") page: String,
                      @Field("tag") tag: String
    ): Observable<BaseResponse<NovelClassifyBean>>

    // 小说分类标签
    @POST("index.php?m=App&c=Index&a=xsclass")
    fun novelClassifyTag(): Observable<BaseResponse<ArrayList<NovelClassifyTagBean>>>

    // 收藏小说
    @FormUrlEncoded
    @POST("index.php?m=App&c=Index&a=xscollect")
    fun novelCollect(@Field("anid") anid: String): Observable<BaseResponse<String>>


    // 收藏列表
    @FormUrlEncoded
    @POST("index.php?m=App&c=Index&a=xscollectlist")
    fun novelCollections(@Field("page") page: String): Observable<BaseResponse<BookshelfCollectionsBean>>

    // 删除收藏小说
    @FormUrlEncoded
    @POST("index.php?m=App&c=Index&a=xscollectdel")
    fun deleteNovelById(@Field("id") id: String): Observable<BaseResponse<String>>

    // 阅读记录列表
    @FormUrlEncoded
    @POST("index.php?m=App&c=Index&a=readshistory")
    fun readRecord(@Field("page") page: String): Observable<BaseResponse<ReadRecordBean>>

    // 删除阅读记录
    @FormUrlEncoded
    @POST("index.php?m=App&c=Index&a=delhistory")
    fun deleteRecord(@Field("id") id: String): Observable<BaseResponse<String>>

    // 删除全部阅读记录
    @FormUrlEncoded
    @POST("index.php?m=App&c=Index&a=alldelhistory")
    fun deleteRecordAll(@Field("id") id: String): Observable<BaseResponse<String>>

    // 删除全部收藏记录
    @FormUrlEncoded
    @POST("index.php?m=App&c=Index&a=xscollectalldel")
    fun deleteCollectNovel(@Field("id") id: String): Observable<BaseResponse<String>>

    //分享链接
    @POST("index.php?m=App&c=Indexmy&a=share")
    fun requestShareURL(): Observable<BaseResponse<ShareUrlBean>>

    // 签到
    @POST("index.php?m=App&c=Indexmy&a=sign")
    fun memberSignIn(): Observable<BaseResponse<String>>

    // 充值中心充值
    @POST("index.php?m=App&c=Indexmy&a=charge")
    fun chargeCenter(): Observable<BaseResponse<ChargeCentreBean>>

    // 编辑用户信息
    @FormUrlEncoded
    @POST("index.php?m=App&c=Indexmy&a=edit")
    fun editUserInfo(@Field("nickname") nickname: String, @Field("headimg") headimg: String?): Observable<BaseResponse<UserInfo>>

    @Multipart
    @POST("index.php?m=App&c=Indexmy&a=edit")
    fun editUserInfoMultipart(@Query("nickname") nickname: String, @Part headimg: MultipartBody.Part?): Observable<BaseResponse<UserInfo>>

    // 绑定手机
    @FormUrlEncoded
    @POST("index.php?m=App&c=Pub&a=bind")
    fun bindPhone(@Field("mobile") mobile: String, @Field("code") code: String): Observable<BaseResponse<String>>

    // 消费记录
    @POST("index.php?m=App&c=Indexmy&a=finance")
    fun consumeHistory(): Observable<BaseResponse<ConsumeHistoryBean>>

    // 用户手机号登录
    @FormUrlEncoded
    @POST("index.php?m=App&c=Pub&a=logins")
    fun login(@Field("mobile") mobile: String, @Field("pass") pass: String): Observable<BaseResponse<UserInfo>>

    // 微信登录
    @FormUrlEncoded
    @POST("index.php?m=App&c=Pub&a=wxlogin")
    fun wechatLogin(@Field("openid") openid: String, @Field("access_token") access_token: String): Observable<BaseResponse<UserInfo>>

    // QQ登录
    @FormUrlEncoded
    @POST("index.php?m=App&c=Pub&a=qqlogin")
    fun qqLogin(@Field("openid") openid: String, @Field("access_token") access_token: String): Observable<BaseResponse<UserInfo>>

    // 用户注册
    @FormUrlEncoded
    @POST("index.php?m=App&c=Pub&a=register")
    fun register(@Field("mobile") mobile: String, @Field("pass") pass: String, @Field("code") code: String): Observable<BaseResponse<UserInfo>>

    // 修改密码
    @FormUrlEncoded
    @POST("index.php?m=App&c=Pub&a=findpass")
    fun changePassword(@Field("mobile") mobile: String, @Field("pass") pass: String, @Field("code") code: String): Observable<BaseResponse<String>>

    // 发送短信验证码
    @FormUrlEncoded
    @POST("index.php?m=App&c=Pub&a=vcode")
    fun sendSMSCodeToPhone(@Field("mobile") mobile: String): Observable<BaseResponse<SmsCodeBean>>

    // 退出登录
    @FormUrlEncoded
    @POST("index.php?m=App&c=Pub&a=logouts")
    fun loginOut(@Field("token") token: String): Observable<BaseResponse<String>>

    // 微信预支付订单和支付签名
    @FormUrlEncoded
    @POST("index.php?m=App&c=Pay&a=charge")
    fun createWechatPrePayOrder(@Field("id") id: String): Observable<BaseResponse<WxPrePayOrderBean>>

    // 阿里预支付订单和签名
    @FormUrlEncoded
    @POST("index.php?m=App&c=Pays&a=alipay")
    fun aliPayOrderInfo(@Field("id") id: String): Observable<BaseResponse<OrderInfoBean>>

    // 微信app settings
    @POST("index.php?m=App&c=Index&a=wx")
    fun retrieveWechatParam(): Observable<BaseResponse<AppSettingParamBean>>

    /**
     * The absolute URL sends this call to WeChat's OAuth service instead of the backend. The reply
     * is parsed straight into WxAccessTokenBean, without the BaseResponse wrapper, because that
     * service's JSON does not use the backend's code, msg and data envelope. In WeChat's OAuth
     * flow, the access token and openid it returns are what requestWxUserinfoByToken and
     * wechatLogin take next, so this call has to finish first.
     */
    @GET("https://api.weixin.qq.com/sns/oauth2/access_token")
        /* appid应用唯一标识，在微信开放平台提交应用审核通过后获得
           secret应用密钥AppSecret，在微信开放平台提交应用审核通过后获得
           code填写第一步获取的code参数
           grant_type填authorization_code*/
    fun requestWxAccessToken(@Query("appid") appid: String,
                             @Query("secret") secret: String,
                             @Query("code") code: String,
                             @Query("grant_type") grantType: String): Observable<WxAccessTokenBean>

    /**
     * Also bypasses the backend through an absolute URL. It needs the access_token and openid
     * obtained from requestWxAccessToken, sent as query parameters on a GET.
     */
    @GET("https://api.weixin.qq.com/sns/userinfo")
        /*access_token	接口调用凭证
          openid	普通用户的标识，对当前开发者帐号唯一
          lang	语言，zh_CN代表简体中文，zh_TW代表繁体，en代表英文*/
    fun requestWxUserinfoByToken(@Query("access_token") access_token: String,
                                 @Query("openid") openid: String,
                                 @Query("lang") lang: String): Observable<BaseResponse<WxUserInfo>>


    // 视频详情
    @FormUrlEncoded
    @POST("index.php?m=App&c=Indexsp&a=details")
    fun videoDetail(@Field("id") id: String): Observable<BaseResponse<VideoDetailBean>>

    //领取赏金
    @FormUrlEncoded
    @POST("index.php?m=App&c=Prize&a=reward")
    fun rewardNovel(@Field("anid") anid: String, @Field("prize") prize: String): Observable<BaseResponse<RewardResultBean>>

    //赏金信息
    @POST("index.php?m=App&c=Prize&a=info")
    fun rewardNovelMoney(): Observable<BaseResponse<RewardMoneyResult>>

    // 视频购买
    @FormUrlEncoded
    @POST("index.php?m=App&c=Paysp&a=pay")
    fun videoAliPay(@Field("id") id: String, @Field("paymodel") paymodel: String): Observable<BaseResponse<OrderInfoBean>>

    /**
     * Calls the same Paysp pay action as videoAliPay with the same two fields. The two
     * declarations differ only in their declared reply type, and that type decides how Retrofit's
     * converter parses the body. The caller must therefore pick the method that matches the
     * paymodel it sends: this one yields WxPrePayOrderBean, and videoAliPay yields OrderInfoBean.
     */
    @FormUrlEncoded
    @POST("index.php?m=App&c=Paysp&a=pay")
    fun videoWechatPay(@Field("id") id: String, @Field("paymodel") paymodel: String): Observable<BaseResponse<WxPrePayOrderBean>>


    // 查看三个分类接口
    @FormUrlEncoded
    @POST("index.php?m=App&c=Index&a=region")
    fun threeHomeContent(@Field("btype") btype: String): Observable<BaseResponse<HomeThreeContentBean>>

    // 视频详情查看推荐
    @FormUrlEncoded
    @POST("index.php?m=App&c=Indexsp&a=lists")
    fun videoDetailRecommend(@Field("id") id: String): Observable<BaseResponse<VideoRecommendBean>>

    // 视频搜索
    @FormUrlEncoded
    @POST("index.php?m=App&c=Indexsp&a=search")
    fun videoSearch(@Field("keyword") keyword: String): Observable<BaseResponse<HomeVideoBean>>

    //----------------------------评论---------------------
    // 评论小说
    @FormUrlEncoded
    @POST("index.php?m=App&c=Comment&a=add")
    fun commentNovel(@Field("anid") anid: String, @Field("content") content: String): Observable<BaseResponse<NovelCommemtBean>>

    // 评论详情
    @FormUrlEncoded
    @POST("index.php?m=App&c=Comment&a=getList")
    fun novelCommentList(@Field("anid") anid: String): Observable<BaseResponse<NovelCommemtListBean>>


    // 注销账号
    @FormUrlEncoded
    @POST("index.php?m=App&c=Pub&a=closeaccount")
    fun closeaccount(@Field("mobile") mobile: String, @Field("openid") openid: String): Observable<String>

    @POST("https://api.pay-host.example/index.php?m=App&c=Pays&a=alipay")
    fun test(): Observable<String>


    //漫画分类
    @FormUrlEncoded
    @POST("index.php?m=App&c=Indexmh&a=xsclasslist")
    fun cartoonClassify(@Field("type") type: String,
                      @Field("swz") swz: String,
                      @Field("isfw") isfw: String,
                      @Field("islong") islong: String,
                      @Field("cateids") cateids: String,
                      @Field("page") page: String,
                      @Field("tag") tag: String
    ): Observable<BaseResponse<NovelClassifyBean>>

    /**
     * The VIP shelf under Indexmh is parsed into the same NovelVipBean as novelVip and voiceVip,
     * so one model covers the novel, comic and audio VIP sections. The comic and audio methods
     * from here down mirror the Index ones, except that homeCartoonFour and homeVoiceFour use
     * HomeCartoonBean where homeFourContent uses HomeContentBean.
     */
    @POST("index.php?m=App&c=Indexmh&a=xsvip")
    fun cartoonVip(): Observable<BaseResponse<NovelVipBean>>

    // 首页漫画栏今日更新
    @POST("index.php?m=App&c=Indexmh&a=xsnew")
    fun homeCartoonTodayUpdate(): Observable<BaseResponse<HomeNovelTodayUpdateBean>>

    // 首页漫画栏列表
    @POST("index.php?m=App&c=Indexmh&a=xslist")
    fun homeCartoonFour(): Observable<BaseResponse<HomeCartoonBean>>

    // 首页漫画栏排行
    @FormUrlEncoded
    @POST("index.php?m=App&c=Indexmh&a=xsrank")
    fun homeCartoonRanking(@Field("type") type: String): Observable<BaseResponse<HomeRankingBean>>

    // 首页漫画栏
    @POST("index.php?m=App&c=Indexmh&a=xsbanner")
    fun homeCartoon(): Observable<BaseResponse<HomeCarouselBean>>
////////////////////////////////////////////语音////////////////////////////
    // 首页音频栏
    @POST("index.php?m=App&c=Indexts&a=xsbanner")
    fun homeVoice(): Observable<BaseResponse<HomeCarouselBean>>
    // 首页音频栏排行
    @FormUrlEncoded
    @POST("index.php?m=App&c=Indexts&a=xsrank")
    fun homeVoiceRanking(@Field("type") type: String): Observable<BaseResponse<HomeRankingBean>>

    // 首页音频栏今日更新
    @POST("index.php?m=App&c=Indexts&a=xsnew")
    fun homeVoiceTodayUpdate(): Observable<BaseResponse<HomeNovelTodayUpdateBean>>

    // 首页音频栏列表
    @POST("index.php?m=App&c=Indexts&a=xslist")
    fun homeVoiceFour(): Observable<BaseResponse<HomeCartoonBean>>
}

/*
 * Holds the server base address and the full URL of each backend endpoint the app calls. Each URL
 * is one fixed path appended to HTTP_URL. All endpoint strings are computed once, when the class
 * is first initialized, and callers read the static fields directly. The class keeps no other
 * state, has no methods, and needs no particular call order.
 */
package com.dorsalix.yishi;

public class Config {

   /**
    * Because this field is static final and set from a literal, it is a compile-time constant, and
    * Java copies its value into every class that reads it. After changing it, recompile every
    * class that references it, not just this one. It has no trailing slash and every path below
    * begins with one, so each joined URL has exactly one slash between host and path.
    */
   public final static String HTTP_URL="https://backend.example";//正式


        //公共接口
        public static String Login=HTTP_URL+"/app/user/login";//登陆
        /**
         * None of the endpoint fields are final, so any code can reassign one at run time, and
         * every later reader in the process sees the new value. They are also not compile-time
         * constants, so their values are read from this class at run time rather than copied into
         * callers.
         */
        public static String OneClickLogin=HTTP_URL+"/app/user/oneClickLogin";//一键登陆
        public static String CheckCode=HTTP_URL+"/app/mobileMessage/checkVerificationCode";//验证验证码
        public static String GetCode=HTTP_URL+"/app/mobileMessage/getVerificationCode";//获取验证码
        public static String ReprintedArticle=HTTP_URL+"/app/article/reprinted";//转载文章
        public static String AppScan=HTTP_URL+"/app/user/appScan";//APP扫码处理
        public static String ScanLoginAffirm=HTTP_URL+"/app/user/scanLoginAffirm";//扫码登录确认
        public static String GetWordList=HTTP_URL+"/app/wordsart/getList";//获取文字列表
        public static String GetWordTypeList=HTTP_URL+"/app/wordsarttype/getList";//获取文案分类列表
        /**
         * DeleteWordsart and DeleteWordSart, declared further down, both hold
         * /app/wordsart/delete. They are two distinct fields whose names differ only in letter
         * case, so editing or reassigning one leaves the other unchanged.
         */
        public static String DeleteWordsart=HTTP_URL+"/app/wordsart/delete";//删除文案
        public static String UpdateWordSart=HTTP_URL+"/app/wordsart/update";//修改文字
        public static String  AddWordsartType=HTTP_URL+"/app/wordsarttype/add";//添加分类
        public static String AddWordSart=HTTP_URL+"/app/wordsart/add";//添加文案
        /**
         * GetArticleList and GetMyArticleList both resolve to /app/article/getList. Any change to
         * that endpoint has to be made in both fields.
         */
        public static String GetArticleList=HTTP_URL+"/app/article/getList";//获取文章列表
        public static String  GetIndexList=HTTP_URL+"/app/article/getIndexList";//获取首页文章列表
        public static String  GetArticleDetail=HTTP_URL+"/app/article/getDetail";//获取文章详情
        /**
         * GetCourseList and GetHelpArticle carry the same trailing comment but point at different
         * paths under /app/help, getCourseList and getHelpArticle. Pick the one whose path matches
         * the request you need.
         */
        public static String GetCourseList=HTTP_URL+"/app/help/getCourseList";//获取教程
        public static String GetFirmAll=HTTP_URL+"/app/firm/getAll";//行业库
        public static String GetPhoneBlacklist=HTTP_URL+"/app/phoneblacklist/getPhoneBlacklist";//过滤号码信息
        public static String AddRecord=HTTP_URL+"/app/feedback/addRecord";//添加意见反馈
        public static  String GetClueList=HTTP_URL+"/app/clue/getList";//获取线索列表
        public static  String GetHotList=HTTP_URL+"/app/mediamaterial/getHotList";//获取热门视频列表
        /**
         * Five fields from here on share the /app/crawler prefix, and each differs only in its
         * last path segment. DelDyWatermark keeps mixed case in that segment, so its casing must
         * be preserved when editing the string.
         */
        public static  String GetQgqy=HTTP_URL+"/app/crawler/getQgqy";//获取全国企业
        public static  String GetQgqyDetails=HTTP_URL+"/app/crawler/getQgqyDetails";//获取企业详情
        public static  String GetHouseList=HTTP_URL+"/app/crawler/getHouseList";//获取房源列表
        public static  String GetIndustryList=HTTP_URL+"/app/crawler/getIndustryList";//获取行业列表
        public static  String DelDyWatermark=HTTP_URL+"/app/crawler/DelDyWatermark";//去除抖音水印
        public static String CheckPhone=HTTP_URL+"/app/user/checkPhone";//手机号号码是否存在
        public static String Register=HTTP_URL+"/app/user/register";//注册
        public static String UpdatePassword=HTTP_URL+"/app/user/updateLoginPassword";//修改密码
        public static String FindPassword=HTTP_URL+"/app/user/findLoginPassword";//找回密码
        /**
         * GetUpList has no trailing comment. Its path sits under /app/smsdetails, the same prefix
         * as GetSmsDetailsList, SendSms, SendExperienceSms, GetSmsCount and GetSMSDetails.
         */
        public static String GetUpList=HTTP_URL+"/app/smsdetails/getUpList";
        public static String GetSmsDetailsList=HTTP_URL+"/app/smsdetails/getList";//获取短信明细列表
        public static String EditCardInfo=HTTP_URL+"/app/cardinfo/editCardInfo";//编辑名片模板
        public static String GetCardInfo=HTTP_URL+"/app/cardinfo/getCardInfo";//获取名片模板
        public static String GetCardStyle=HTTP_URL+"/app/copywriter/getCardStyleList";//获取名片模板风格
        public static String AddClient=HTTP_URL+"/app/client/addClient";//添加客户账号信息
        public static String ClientGetList=HTTP_URL+"/app/client/getList";//获取客户列表
        public static String GetUserList=HTTP_URL+"/app/user/getUserList";//获取账号列表
        public static String GetTypeList=HTTP_URL+"/app/mediamaterial/getTypeList";//获取作品类型列表
        /**
         * GetMaterialList and GetPictureVideo carry the same trailing comment, yet they use
         * different resources, /app/mediamaterial/getList and /app/picturevideo/getList. They are
         * not interchangeable.
         */
        public static String GetMaterialList=HTTP_URL+"/app/mediamaterial/getList";//获取素材列表
        /**
         * GetSubList and GetDouYinList both resolve to /app/subscribeset/getList. As with the
         * other duplicate pairs, the two fields must be kept in step by hand.
         */
        public static String GetSubList=HTTP_URL+"/app/subscribeset/getList";//获取订阅账号列表
        public static String EditStatus=HTTP_URL+"/app/subscribeset/editStatus";//修改订阅状态
        public static String EditRecommend=HTTP_URL+"/app/user/editRecommend";//账号精选
        public static String GetDataBankList=HTTP_URL+"/app/databank/getList";//获取库名
        public static String  DeleteDataBank=HTTP_URL+"/app/databank/delete";//删除库名
        public static String  UpdateBankName=HTTP_URL+"/app/databank/updateName";//更改库名
        public static String  DataBankAdd=HTTP_URL+"/app/databank/add";//创建库名
        public static String  AddPictureVideo=HTTP_URL+"/app/picturevideo/add";//创建素材
        public static String  GetPictureVideo=HTTP_URL+"/app/picturevideo/getList";//获取素材列表
        public static String  DeletePictureVideo=HTTP_URL+"/app/picturevideo/delete";//删除素材
        public static String  DeleteArticle=HTTP_URL+"/app/article/delete";//删除文章
        public static String  GetVideoClueList=HTTP_URL+"/app/videoclue/getList";//获取视频线索
        public static String  GetMyArticleList=HTTP_URL+"/app/article/getList";//获取我的文章列表
        public static String  GetVideoclueIndexList=HTTP_URL+"/app/videoclue/getIndexList";//获取视频首页
        public static String  ArticleAdd=HTTP_URL+"/app/article/add";//上传文章
        public static String  ContactInfo=HTTP_URL+"/app/systemparam/contactInfo";//联系方式
        public static String  UpdateArticle=HTTP_URL+"/app/article/update";//修改文章
        public static String  GetArticle=HTTP_URL+"/app/article/getArticle";//获取文章
        public static String  GetMessageDetail=HTTP_URL+"/app/message/getDetail";//消息详情
        public static String  SetJiGuangId=HTTP_URL+"/app/user/setJiGuangId";//设置极光推送ID
        public static String  GetMessageList=HTTP_URL+"/app/message/getList";//获取消息列表详情
        public static String  GetNewVersion=HTTP_URL+"/app/version/getNewVersion";//获取新版本信息
        public static String  GetMealList=HTTP_URL+"/app/member/getMealList";//获取套餐列表
        /**
         * This path and the two recharge paths below end in a version suffix, v1 or V1, that the
         * field names do not carry. Moving to another server version means editing the path string
         * here; the field name stays the same.
         */
        public static String  GetCashList=HTTP_URL+"/app/cashflowv1/getList";//获取交易明细
        public static String  GetAppUser=HTTP_URL+"/app/user/getAppUser";//获取用户信息
        public static String  SendSms=HTTP_URL+"/app/smsdetails/sendSms";//发送短信
        /**
         * Unlike most fields here, updateTime starts with a lowercase letter, and callers must use
         * that exact spelling.
         */
        public static String  updateTime=HTTP_URL+"/app/user/updateTime";//更新时间
        public static String  SendExperienceSms=HTTP_URL+"/app/smsdetails/sendExperienceSms";//体验短信
        public static String  SmsRechargeByWeChat=HTTP_URL+"/app/smsorder/rechargeV1";//短信充值
        public static String   SubAdd=HTTP_URL+"/app/subscribeset/add";//添加订阅账号
        public static String   Withdrawal=HTTP_URL+"/app/withdrawal/add";//提现
        public static String   RechargeByWeChat=HTTP_URL+"/app/payment/payByIospayV1";//充值
        public static String   UpdateAliPayAccount=HTTP_URL+"/app/user/updateAliPayAccount";//修改支付宝账号
        public static String   GetShareList=HTTP_URL+"/app/sharearticle/getList";//获取推广文章列表
        public static String   GetDouYinList=HTTP_URL+"/app/subscribeset/getList";//获取抖音号
        public static String   ShareArticle=HTTP_URL+"/app/sharearticle/add";//创建分享信息
        public static String   GetClassList=HTTP_URL+"/app/articleclassification/getList";//获取分类
        /**
         * UpdatePicName renames an entry under /app/picturevideo. UpdateName, on the next line,
         * renames a category under /app/wordsarttype, even though its name does not say which
         * resource it targets.
         */
        public static String   UpdatePicName=HTTP_URL+"/app/picturevideo/updateName";//修改名称
        public static String   UpdateName=HTTP_URL+"/app/wordsarttype/updateName";//修改分类名称
        public static String   GetUploadToken=HTTP_URL+"/app/common/getUploadToken";//获取上传token
        public static String   Upload=HTTP_URL+"/app/common/upload";//上传文件
        public static String   UpdateInfo=HTTP_URL+"/app/user/updateInfo";//修改个人信息
        public static String   UpdateLogo=HTTP_URL+"/app/user/updateLogo";//修改logo
        public static String   AddSearchRecord=HTTP_URL+"/app/searchrecord/addRecord";//添加搜索记录
        public static String   LogOut=HTTP_URL+"/app/user/logOut";//退出登录
        public static String   Unsubscribe=HTTP_URL+"/app/user/unsubscribe";//注销
        public static String   PopularizeAdd=HTTP_URL+"/app/popularize/add";//添加推广
        public static String   GetClientCount=HTTP_URL+"/app/client/getClientCount";//获取客户统计
        public static String   PopularizeGetList=HTTP_URL+"/app/popularize/getList";//获取推广产品列表
        public static String   GetSmsCount=HTTP_URL+"/app/smsdetails/getSmsCount";//获取短信统计
        public static String   GetPosterList=HTTP_URL+"/app/poster/getPosterList";//获取海报列表
        public static String   GetHelpArticle=HTTP_URL+"/app/help/getHelpArticle";//获取教程
        public static String   GetPosterType=HTTP_URL+"/app/poster/getPosterType";//获取海报分类
        public static String   GetClientDetails=HTTP_URL+"/app/client/getClientDetails";//获取客户详情
        public static String   GetContactsList=HTTP_URL+"/app/contacts/getList";//获取电话
        /**
         * DeleteContacts and DeleteByUserId share a trailing comment but call different paths
         * under /app/contacts, delete and deleteByUserId.
         */
        public static String   DeleteContacts=HTTP_URL+"/app/contacts/delete";//删除电话
        public static String   GetKyUsed=HTTP_URL+"/app/help/getKyUsed";//获取看一看教程
        public static String   VisitRecord=HTTP_URL+"/app/visitrecord/getList";//获取访问记录
        /**
         * GetSMSDetails calls /app/smsdetails/getDetails, while GetSmsDetailsList calls
         * /app/smsdetails/getList. The two names differ by more than case and lead to separate
         * endpoints.
         */
        public static String   GetSMSDetails=HTTP_URL+"/app/smsdetails/getDetails";//获取短信发送详情
        public static String   GetUserTransRecord=HTTP_URL+"/app/video/getUserTransformRecord";//获取转换详情
        public static String   GetRechargeList=HTTP_URL+"/app/smsorder/getRechargeList";//获取充值记录
        public static String   DeleteByUserId=HTTP_URL+"/app/contacts/deleteByUserId";//删除电话
        public static String   DeletePopularize=HTTP_URL+"/app/popularize/deletePopularize";//删除推广
        public static String   GetSystemParam=HTTP_URL+"/app/systemparam/getSystemParamDetail";//获取参数
        public static String   GetHotModelMaterialList=HTTP_URL+"/app/model/getHotModelMaterialList";//获取热门视频模板列表
        public static String   GetCouponList=HTTP_URL+"/app/coupon/getList";//获取优惠券列表
        public static String   GetAdList=HTTP_URL+"/app/advert/getAdList";//获取广告列表
        public static String   GetHotHubTypeList=HTTP_URL+"/app/hotVideo/getHotHubTypeList";//获取热点分类列表
        public static String   GetHotHubList=HTTP_URL+"/app/hotVideo/getHotHubList";//获取热点视频列表
        public static String   DelUserTransform=HTTP_URL+"/app/video/delUserTransform";//清空转换记录
        public static String   PrivateLetterSet=HTTP_URL+"/app/videoclue/privateLetterSet";//私信设置
        public static String   GetRecommendArticle=HTTP_URL+"/app/article/getRecommendArticle";//推荐文章
        public static String   GetCityList=HTTP_URL+"/app/area/getAllAreaList";//地区列表
        /**
         * DeleteWordSart resolves to the same URL as DeleteWordsart above.
         */
        public static String   DeleteWordSart=HTTP_URL+"/app/wordsart/delete";//删除文案
        public static String   GetPopTypeList=HTTP_URL+"/app/popularize/getTypeList";//获取推广分类列表
        public static String   DeleteType=HTTP_URL+"/app/wordsarttype/delete";//删除分类
        public static String   GetDyKeyList=HTTP_URL+"/app/dykeywords/getList";//获取抖音关键词列表
        /**
         * addXiaohao, getXiaohaoList and deleteXiaohao use lowercase initials, and their paths
         * live under /app/userEmpower. The removal call uses the segment remove, not delete.
         */
        public static String   addXiaohao=HTTP_URL+"/app/userEmpower/add";//添加小号
        public static String   getXiaohaoList=HTTP_URL+"/app/userEmpower/getList";//获取小号列表
        public static String   deleteXiaohao=HTTP_URL+"/app/userEmpower/remove";//删除小号
}

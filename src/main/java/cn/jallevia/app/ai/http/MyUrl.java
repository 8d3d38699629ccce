/*
 * Holds the server endpoint URLs as static strings, each made by appending a path to baseUrl.
 * baseUrl comes from a system property when one is set, otherwise from the first entry of
 * baseUrls. Each endpoint string is concatenated once during class initialization, so assigning
 * baseUrl afterwards leaves the endpoints unchanged.
 */
package cn.jallevia.app.ai.http;

public class MyUrl {
    /**
     * Each root ends with a slash, so the relative paths below join onto it without adding one.
     */
    public static String[] baseUrls = {
            "http://203.0.113.10:9008/"     //线上正式
    };

    /**
     * Static fields initialize in textual order, so this must stay after baseUrls and before the
     * endpoints, or the fallback or the endpoints would read null.
     */
    public static String baseUrl = System.getProperty("jallevia.baseUrl", baseUrls[0]); // a run points it at its server

    //user
    public static String login = baseUrl + "user/login";            //登录
    public static String findByPhone = baseUrl + "user/findByPhone";
    public static String sendSMS = baseUrl + "user/sendSMS";        //发送验证码
    public static String smsLogin = baseUrl + "user/SmsLogin";      //验证码登录
    public static String findPass = baseUrl + "user/findPass";      //忘记密码
    public static String setPassword = baseUrl + "user/setPassword";//忘记密码-修改密码
    public static String wechatLogin = baseUrl + "user/WXByMobile";     //微信登陆接口
    public static String WXByUser = baseUrl + "user/WXByUser";         //微信绑定

    //userManage
    public static String findUser = baseUrl + "message/findUser";               //身份信息-查询
    public static String updateUser = baseUrl + "message/updateUser";           //身份信息-编辑
    public static String findByHistory = baseUrl + "message/findByHistory";     //病史信息-查询
    public static String updateHistory = baseUrl + "message/updateHistory";     //病史信息-编辑
    public static String findAddress = baseUrl + "message/findAddress";         //送货信息-查询
    public static String updateAddress = baseUrl + "message/updateAddress";     //送货信息-编辑
    public static String feedBack = baseUrl + "hearing/feedback";               //听力咨询-增加

    //earUpload
    public static String findDetails = baseUrl + "hearing/findDetails"; //查询验配纪录
    public static String saveDetails = baseUrl + "hearing/saveDetails"; //保存验配纪录
    public static String saveDouDetails = baseUrl + "hearing/saveDouDetails"; //关联左右耳纪录
    public static String updateFile = baseUrl + "upload/simple";        //上传文件

    //听测人
    public static String testerList = baseUrl + "patient/testUserList"; //听测人列表
    /**
     * Tester endpoints use two prefixes: listing and lookup go under patient/, while binding goes
     * under message/.
     */
    public static String bindTestUser = baseUrl + "message/bindTestUser"; //听测人绑定
    public static String findTestUser = baseUrl + "patient/findTestUser"; //听测人查询

    public static String cancelUserSelf = baseUrl + "message/cancelUserSelf"; //账号注销
}

/*
 * Holds the endpoint addresses used by the requester classes as compile-time String constants.
 * Each URL_ constant joins the Server base with a path, so changing Server moves every one of them
 * at once; the requester classes take them as the url value of their ARequestType annotation,
 * which Java accepts only because each is a static final String built from literals. Img_server is
 * its own literal, not derived from Server.
 */
package com.normevo.wwbapp.service;

public class RequesterManager {
    /**
     * Base of every URL_ constant below; it has no trailing slash because each path begins with
     * one.
     */
    public final static String Server = "https://www.api-server.example";
    /**
     * Written out separately and ending in a slash, so it does not follow a change to Server and
     * paths appended to it must not start with a slash.
     */
    public final static String Img_server = "https://www.api-server.example/";

    /**
     * These two error-reporting addresses sit under /project rather than the /wwb_api prefix used
     * by the rest.
     */
    public final static String URL_AddBug = Server +"/project/AddBug";//上传异常

    public final static String URL_AddBugLog = Server +"/project/AddBugLog";//上传Log异常
    /**
     * Most API paths follow /wwb_api/api/v1/ plus an area such as user, my, course, forum, index
     * or news; for example URL_IndexTutorApi is Server followed by
     * /wwb_api/api/v1/index/IndexTutorApi.
     */
    public final static String URL_UserLoginApi = Server + "/wwb_api/api/v1/user/UserLoginApi";// 用户登录

    public final static String URL_UserRegisterApi = Server + "/wwb_api/api/v1/user/UserRegisterApi";//用户注册

    public final static String URL_SendMsgApi = Server + "/wwb_api/api/v1/user/SendMsgApi";//发送短信

    public final static String URL_CourseCategoryApi = Server + "/wwb_api/api/v1/course/CourseCategoryApi";//课程分类

    public final static String URL_CourseCategory2Api = Server + "/wwb_api/api/v1/course/CourseCategory2Api";//新的课程分类

    public final static String URL_UserForgetPwdApi = Server + "/wwb_api/api/v1/user/UserForgetPwdApi";//忘记密碼

    public final static String URL_UpdateUserInfo = Server + "/wwb_api/api/v1/my/UpdateUserInfo";//更新用戶信息

    /**
     * This path, like URL_AddForumFavorite and URL_DelForumApi, leaves out the v1 segment.
     */
    public final static String URL_DelCollectApi = Server + "/wwb_api/api/DelCollectApi";//删除收藏

    public final static String URL_NewsList = Server +"/wwb_api/api/v1/news/NewsList";//新闻列表

    /**
     * Points at /wwb_file rather than /wwb_api, so it is outside the API prefix.
     */
    public final static String  URL_uploadImage = Server +"/wwb_file/UploadServlet";//上传图片地址

    public final static String URL_MyContactPhoneApi = Server +"/wwb_api/api/v1/my/MyContactPhoneApi";//获取联系电话

    public final static String URL_MyFeedBackApi = Server +"/wwb_api/api/v1/my/MyFeedBackApi";//意见反馈

    public final static String URL_AppUpdate = Server +"/wwb_api/api/v1/update/AppUpdate";//版本更新

    public final static String URL_AboutApi = Server +"/wwb_api/api/v1/my/AboutApi";//关于我们

    public final static String URL_ForumListApi = Server +"/wwb_api/api/v1/forum/ForumListApi";//论坛列表

    public final static String URL_AddForumThreadsApi = Server +"/wwb_api/api/v1/forum/AddForumThreadsApi";//论坛添加主题

    public final static String URL_ForumDetailApi = Server +"/wwb_api/api/v1/forum/ForumDetailApi";//主题详情

    public final static String URL_ForumThreadsCommentListApi = Server +"/wwb_api/api/v1/forum/ForumThreadsCommentListApi";//论坛评论列表

    public final static String URL_ForumThreadsCommentDetailApi = Server +"/wwb_api/api/v1/forum/ForumThreadsCommentDetailApi";//论坛评论详情

    public final static String URL_AddForumCommentApi = Server +"/wwb_api/api/v1/forum/AddForumCommentApi";//论坛添加评论

    public final static String URL_AddForumCommentPraiseApi = Server +"/wwb_api/api/v1/forum/AddForumCommentPraiseApi";//论坛添加赞

    public final static String URL_AddForumFavorite = Server + "/wwb_api/api/AddForumFavorite"; //论坛添加论坛收藏或取消收藏

    public final static String URL_DelForumApi = Server+ "/wwb_api/api/DelForumApi"; //删除论坛帖子

    public final static String URL_IndexHotCourseApi = Server+ "/wwb_api/api/v1/index/IndexHotCourseApi"; //主界面获取热门课程

    public final static String URL_SearchCityApi = Server+ "/wwb_api/api/v1/my/SearchCityApi"; //搜索城市

    public final static String URL_UserUpdatePwdApi = Server + "/wwb_api/api/v1/my/UserUpdatePwdApi";


    public final static String URL_MyCollectApi = Server + "/wwb_api/api/v1/my/MyCollectApi";

    public final static String URL_IndexAdvertApi = Server + "/wwb_api/api/v1/index/IndexAdvertApi";


    public final static String URL_CourseListApi = Server + "/wwb_api/api/v1/course/CourseListApi";

    public final static String URL_CourseSonCategoryApi = Server + "/wwb_api/api/v1/course/CourseSonCategoryApi";

    public final static String URL_CourseAddPraiseApi = Server + "/wwb_api/api/v1/course/CourseAddPraiseApi";//课程点赞

    public final static String URL_CourseFavoriteApi = Server + "/wwb_api/api/v1/course/CourseFavoriteApi";//课程收藏

    public final static String URL_AddCommentPraiseApi = Server + "/wwb_api/api/v1/course/AddCommentPraiseApi";//评论点赞

    public final static String URL_CourseAddCommentApi = Server + "/wwb_api/api/v1/course/CourseAddCommentApi";//课程评论

    public final static String URL_CourseAddPlayCountApi = Server + "/wwb_api/api/v1/course/CourseAddPlayCountApi";//课程添加播放数

    public final static String URL_CourseDetailApi = Server + "/wwb_api/api/v1/course/CourseDetailApi";//课程详情

    public final static String URL_CourseCommentListApi = Server + "/wwb_api/api/v1/course/CourseCommentListApi";//课程评论列表

    public final static String URL_CourseCommentDetailApi = Server + "/wwb_api/api/v1/course/CourseCommentDetailApi";//课程评论详情

    public final static String URL_CourseDelPraiseApi = Server + "/wwb_api/api/v1/course/CourseDelPraiseApi";//课程取消点赞

    public final static String URL_DelCommentPraiseApi = Server + "/wwb_api/api/v1/user/DelCommentPraiseApi";//评论取消点赞

    public final static String URL_MemberImgsApi = Server + "/wwb_api/api/v1/my/MemberImgsApi";//用户头像

    public final static String URL_MemberMoneyApi = Server + "/wwb_api/api/v1/my/MemberMoneyApi";

    public final static String URL_indexList = Server + "/wwb_api/api/v1/index/indexList";//问答首页

    /**
     * Used by RequesterIndexTutorApi, with URL_IndexTutorDetail below used by
     * RequesterIndexTutorDetail.
     */
    public final static String URL_IndexTutorApi = Server + "/wwb_api/api/v1/index/IndexTutorApi";//导师列表

    public final static String URL_IndexTutorDetail = Server + "/wwb_api/api/v1/index/IndexTutorDetail";//导师详情


    public final static String URL_IndexAdvertViewCountApi = Server + "/wwb_api/api/v1/advert/IndexAdvertViewCountApi";//广告访问率

    public final static String URL_AliPayOrderInfoApi = Server + "/wwb_api/api/v1/my/AliPayOrderInfoApi";

    public final static String URL_MyBuyCourseApi = Server + "/wwb_api/api/v1/course/MyBuyCourseApi";

    public final static String URL_practiceNum = Server + "/wwb_api/api/v1/index/practiceNum";
    public final static String URL_MyOrderApi = Server + "/wwb_api/api/v1/course/MyOrderApi";

    public final static String URL_addQuestion = Server + "/wwb_api/api/v1/my/addQuestion";

    /**
     * Used by RequesterListQuestion; the question constants around it sit under the my area.
     */
    public final static String URL_listQuestion = Server + "/wwb_api/api/v1/my/listQuestion";
    public final static String URL_questionNum = Server + "/wwb_api/api/v1/my/questionNum";
    public final static String URL_AddNewViewCount = Server + "/wwb_api/api/v1/news/AddNewViewCount";//增加新闻点击率
}

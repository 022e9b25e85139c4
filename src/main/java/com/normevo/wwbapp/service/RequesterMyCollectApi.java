/*
 * Describes the favourites call to URL_MyCollectApi. setParams turns a Params with token, paging
 * values, a type and the user's id into text through g.toJson and keeps it in the annotated params
 * field. Response pairs a Header with status, message and success flag and a Body that has two
 * lists, one of forum posts and one of courses. Both lists start empty.
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;
import java.util.ArrayList;

/** 我的收藏
 *
 */
@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post",
        url = RequesterManager.URL_MyCollectApi)
public class RequesterMyCollectApi extends ABaseAndroidRequester {

	/**
	 * Empty until setParams runs; a later call replaces it whole.
	 */
	@ARequestParam
    public String params = "";

    //设置参数
    public void setParams(Params bean) {
        this.params = g.toJson(bean);
    }

    //请求参数类,每个注释都是必要字段
    public class Params {
        public String token = "";//token
        public int pageSize = 0;//当前请求的分页大小
        public int page = 0;//当前第几页
        /**
         * Selects which kind of favourite is asked for; Body has a list for each kind, so callers
         * read the one matching the type they sent.
         */
        public String type = "";//课程传 course 论坛传  forum
        public String clientUserId = "";//当前用户ID

    }
    public class Header implements Serializable {
                                                public String status="";
                                                public String msg="";
                                                public boolean success=false;
    }

    /**
     * Course favourite entry with the same fields as RequesterMyBuyCourseApi.List, declared again
     * here, so changing one does not change the other.
     */
    public class CourseVos implements Serializable {

                                                public String type="";
                                                public String praiseCount="";
                                                public boolean isPraise=false;
                                                public String font3="";
                                                public String font2="";
                                                public String font1="";
                                                public String tag="";
                                                public boolean isBuyCourse=false;
                                                public String money="";
                                                public String rectangularIcon="";
                                                public String courseLevel="";
                                                /**
                                                 * isCollect is a boolean flag, while the counts
                                                 * below it are strings that start empty.
                                                 */
                                                public boolean isCollect=false;
                                                public String createTime="";
                                                public String isFreeCharge="";
                                                public String falsePlayCount="";// 虚假播放量
                                                public String truePlayCount="";//真实播放量
                                                public String collectCount="";// 收藏数
                                                public String commentsCount="";//虚拟评论数
                                                public String videoFile="";
                                                public String iconFileId="";
                                                public String description="";
                                                public String title="";
                                                public String categoryId="";
                                                public String id="";
    }

    public class ThreadsVos implements Serializable {
                                                public ArrayList<String> imgs=new ArrayList<>();//图片
                                                public boolean isCollect=false;
                                                public boolean isMember=false;
                                                public String city="";
                                                public String icon="";
                                                public String nickName="";//昵称
                                                public String createTime="";//创建时间
                                                public String collectCount="";
                                                public String commentsCount="";
                                                public String forumId="";//专区id
                                                public String createClientId="";
                                                public String content="";//内容
                                                public String name="";//专区名
                                                public String id="";//帖子id
    }

    public class Body implements Serializable {
                                                /**
                                                 * Element type comes from RequesterForumListApi, so
                                                 * changes to that class change how these posts are
                                                 * modelled.
                                                 */
                                                public ArrayList<RequesterForumListApi.List> threadsVos =new ArrayList<>();//论坛帖子
                                                /**
                                                 * Filled with CourseVos entries; a fresh Body has it
                                                 * empty.
                                                 */
                                                public ArrayList<CourseVos> courseVos =new ArrayList<>();//课程帖子

    }
    @ARequestResult
    public class Response implements Serializable {
        public Response() {
        }

        public Body body = new Body();
        /**
         * Built with body at construction, so a new Response can be read without null checks.
         */
        public Header header = new Header();
    }
}

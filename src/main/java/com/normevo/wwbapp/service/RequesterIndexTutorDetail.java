/*
 * Describes the tutor detail call to URL_IndexTutorDetail. setParams takes a Params carrying
 * token, paging values and the tutor id, and stores the text g.toJson gives for it in the
 * annotated params field. The reply type Response pairs a Header with status, message and success
 * flag and a Body with the tutor's profile text plus a course list and an activity list. Both
 * entry types have the same eighteen fields, and every field starts at an empty string, false or
 * an empty list, so a fresh Response holds no null.
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;
import java.util.ArrayList;

/** 首页-导师详情
 *
 */
@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post",
        url = RequesterManager.URL_IndexTutorDetail)
public class RequesterIndexTutorDetail extends ABaseAndroidRequester {

	/**
	 * Empty until setParams runs; calling it twice keeps only the second bean's text.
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
         * Names the tutor whose detail is wanted; the tutor list call has no such field, so this
         * is the one extra input here.
         */
        public String id = "";//导师id
    }
    public class Header implements Serializable {
                                                public String status="";
                                                public String msg="";
                                                public boolean success=false;
    }

    /**
     * Entry of Body.listaActivity; it has the same field names and types as ListaCourse, so code
     * that moves data between the two can map them field by field.
     */
    public class ListaActivity implements Serializable {
                                                public String tag="";
                                                public boolean isBuyCourse=false;
                                                public String money="";
                                                public String rectangularIcon="";//快速预览图 263*149
                                                public String courseLevel="";
                                                /**
                                                 * isCollect and isBuyCourse are booleans while
                                                 * isFreeCharge below is a string, so checks on them
                                                 * are written differently.
                                                 */
                                                public boolean isCollect=false;
                                                public String createTime="";
                                                public String isFreeCharge="";
                                                /**
                                                 * The play, collect and comment counts are strings,
                                                 * so totals or sorting need parsing first, and a
                                                 * fresh entry holds an empty string rather than
                                                 * zero.
                                                 */
                                                public String falsePlayCount="";//虚假播放量
                                                public String truePlayCount="";//真播放量
                                                public String collectCount="";//虚假收藏数
                                                public String commentsCount="";//虚假评论数
                                                public String videoFile="";//视频地址
                                                public String iconFileId="";
                                                public String description="";//简介
                                                public String title="";//标题
                                                public String categoryId="";
                                                public String id="";
    }

    /**
     * Entry of Body.listaCourse; see ListaActivity for the shared field set.
     */
    public class ListaCourse implements Serializable {
                                                public String tag="";
                                                public boolean isBuyCourse=false;
                                                public String money="";
                                                public String rectangularIcon="";//快速预览图 263*149
                                                public String courseLevel="";//课程难度
                                                public boolean isCollect=false;
                                                public String createTime="";
                                                public String isFreeCharge="";
                                                public String falsePlayCount="";//虚拟播放量
                                                public String truePlayCount="";//真实播放量
                                                public String collectCount="";//收藏数
                                                public String commentsCount="";//虚拟评论数
                                                public String videoFile="";//视频地址
                                                public String iconFileId="";
                                                public String description="";//课程简介
                                                public String title="";//课程标题
                                                public String categoryId="";
                                                public String id="";//课程ID
    }

    public class Body implements Serializable {
                                                public ArrayList<ListaCourse> listaCourse=new ArrayList<>();//导师的课程列表
                                                public ArrayList<ListaActivity> listaActivity=new ArrayList<>();//导师的活动列表
                                                /**
                                                 * Plain strings rather than objects; a new Body
                                                 * starts with this list empty.
                                                 */
                                                public ArrayList<String> types=new ArrayList<>();//导师的类型
                                                /**
                                                 * The profile fields below are separate strings with
                                                 * no structure; a fresh Body has each one empty.
                                                 */
                                                public String info="";
                                                public String works="";
                                                public String profession="";
                                                public String school="";
                                                public String birthday="";
                                                public String description="";
                                                public String tutorName="";
                                                public String id="";//导师id
                                                public String introduce="";

    }
    @ARequestResult
    public class Response implements Serializable {
        public Response() {
        }

        public Body body = new Body();
        /**
         * Created together with body at construction, so both can be read on a new Response
         * without null checks.
         */
        public Header header = new Header();
    }
}

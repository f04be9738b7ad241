/*
 * Detail record for one post, extending BaseModel. It holds text and media, burn settings, read,
 * share and agree markers, ad fields, and nested CommentModel and AgreeModel lists. All scalars
 * are strings, so flags such as sum_agree hold "0" or "1" as text.
 */
package com.fenrinor.youyou.model;

import java.util.List;

public class UpdateDetailsModel extends BaseModel {

    public String user_id;
    public String detail_id;
    public String create_at;
    public String title;
    public String text;
    public String audio;
    public String pic1;
    public String avatar;
    public String nickname;
    public String burn_icon;
    public String  flag_read;//是否已读
    public String  flag_share;//是否已分享
    /**
     * A list of image strings, kept apart from the single pic1 string.
     */
    public List<String> pic;
    public String  burn_time;
    public String  video;
    public String  deadline;
    public String  sum_agree; // 0 未赞过  1 已赞
    public String  sum_read;// 0 未阅读  1 已阅读
    public String  sum_comment;// 0 未有评论  1已有评论
    public String visibility;// 1 公开   2黑名单用户     3指定人
    public String flag_private;   //1 公开 2不公开
    public String advertise_link; //广告链接
    public String advertise_avatar;
    public String advertise_name;
    public String flag_show_visit; //0 不公开  1公开
    public List<CommentModel> comment_list;
    public List<AgreeModel> agree_list;



}

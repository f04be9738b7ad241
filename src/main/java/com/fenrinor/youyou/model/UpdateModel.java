package com.fenrinor.youyou.model;

import java.io.Serializable;
import java.util.List;

/**
 * A post in a list. Server ints and bools are all held as strings, so compare "0"/"1" or
 * "true"/"false" as text.
 */
public class UpdateModel implements Serializable {
    /*public	str	"300"	　动态编号
	title	str	"title"	　标题
	author_name	str	"xxx"	　作者昵称
	author	int			　作者id
	nickname	str			匿名作者昵称（相对当前用户），如果不在是

	avatar	str	url		匿名作者头像
	comment_num	int			　评论数量
	burn_icon	int	0	　阅后即焚图标
	burn_time	int	0	　阅后即焚时间
	hot_num	int	0	　热度值
	praise_num	int	0	　赞数量
	pic1	str	url	　一张缩略图
	flag_read	bool	false	　是否阅读过，
	flag_agree	bool	false	　是否赞过，
	flag_share	bool	false	　是否转发过，
	state	int	0	　数量
	publish_type	int		　文章发表的类型（5-广告，） 　
	create_at	int	1475144495	　公布动态时间
	flag_private	bool	false	动态能否公开公开1-是   2-否
     advertise_type int 广告类型，1 优惠卡券、2 打折信息、3 个人信息及形象推广、4 项目信息推广、5短视频
	 advertise_name[str]  广告链接标题
	 advertise_link[str] 广告链接
	advertise_avatar[str]  广告商头像
	*/
    public String ori_publlish_id;
    public String publish_id;
    public String detail_id;
    public String advertise_type;
    public String  author_name;
    public String  author;
    public String  nickname;
    public String  avatar;
    public String  comment_num;
    public String  count;
    public String  burn_icon;
    public String  burn_time;
    public String  hot_num;
    public String  praise_num;
    public String  pic1;

    public String  flag_read;
    public String  flag_agree;
    public String  flag_share;
    public String  state;
    /**
     * publish_type "5" marks an advertisement. The advertise_* fields then apply, with
     * advertise_type from 1 to 5.
     */
    public String  publish_type;

    /**
     * Unix seconds, for example 1475144495.
     */
    public String  create_at;
    /**
     * flag_private: 1 public, 2 not public.
     */
    public String  flag_private;

    public String text;
    public String title;
    public String video;
    public String audio;
    public String visibility;//看动态是否需要鉴权   1-不公开    2-公开
    public String  deadline;
    public String  sum_agree; // 0 未赞过  1 已赞
    public String  sum_read;// 0 未阅读  1 已阅读
    public String  sum_comment;// 0 未有评论  1已有评论

    public String publisher_name;
    public String publisher_id;
    public String author_id;

    public String advertise_link; //广告链接
    public String advertise_avatar;
    public String advertise_name;
    public String flag_show_visit; //0 不公开  1公开
    public List<CommentModel> comment_list;
    public List<AgreeModel> agree_list;

}

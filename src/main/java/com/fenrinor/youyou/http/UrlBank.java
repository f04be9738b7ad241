/*
 * Central table of the server endpoint addresses used by the HTTP layer, with no methods and no
 * mutable state: every field is a public static final String made by appending a path under
 * index.php to HOST. Because HOST and every path are literals, each field is a compile-time
 * constant, so javac copies the finished string into any class that reads it; changing HOST or a
 * path only takes effect in callers that are recompiled too. Paths are used verbatim, including
 * their letter case, and some distinct fields resolve to the same address (delBlackListUrl and
 * delBlackUrl, searchFriendUrl and getPhonecontactUrl), so editing one such field leaves its twin
 * pointing at the old path.
 */
package com.fenrinor.youyou.http;

/**
 * @类说明 路由
 */
public class UrlBank {

    /**
     * Base prefix shared by every endpoint below, which is built as HOST plus a relative path; the
     * trailing slash here is required because none of those paths starts with one. For example,
     * getSeedUrl becomes this value followed directly by index.php/Api/seeds, with exactly one
     * slash at the join; dropping the slash would fuse app_server and index.php into a single path
     * segment for every field. Since this is a constant expression, classes that read any derived
     * field hold their own inlined copy and must be rebuilt after a change here.
     */
    public static final String HOST = "https://server.example/app_server/";

	 /**------------------------------------------- VCode ---------------------------------------------------*/
	 /**
	 * 校验验证码
	 */
	 public static final String checkCodeUrl = HOST + "index.php/Api/vcodes/verify";
	 
	 /**
	  * 发送验证码
	  */
	 public static final String sendCodeUrl = HOST + "index.php/Api/vcodes/send";
	 
	 
     /**--------------------------------------------- Friend -------------------------------------------------**/
     /**
      * 获取好友列表
      */
     public static final String getFirendListUrl = HOST + "index.php/Api/friends/dir";
     /**
      * 添加好友
      */
     public static final String addFriendUrl = HOST + "index.php/Api/friends/add";
     
     /**
      * 添加好友通过id
      */
     public static final String addFriendByid = HOST + "index.php/Api/friends/invite/byUuid";
     
     /**
      * 通过搜索添加好友
      */
     public static final String AddFriendBySearchUrl = HOST + "index.php/Api/friends/mobile";
     
     /**
      * 邀请好友列表
      */
     public static final String inviteListUrl = HOST + "index.php/Api/friends/invite/dir";
     
     /**
      * 通过手机或邮箱搜索好友和群
      */
     public static final String searchFriendUrl = HOST + "index.php/Api/friends/mobileContactor";
     /**
      * 邀请好友
      */
     public static final String inviteFriendUrl = HOST + "index.php/Api/friends/invite/send";
     
     /**
      * 添加分组
      */
     public static final String addFriendGroupUrl = HOST + "index.php/Api/friendSets/add";
     
     /**
      * 获取分组成员列表
      */
     public static final String getGroupNumberUrl = HOST + "index.php/Api/friendSets/members/dir";
     
     /**
      * 添加分组成员
      */
     public static final String addGroupNumberUrl = HOST + "index.php/Api/friendSets/members/add";
     
     /**
      * 删除分组成员
      */
     public static final String deleteGroupNumberUrl = HOST + "index.php/Api/friendSets/members/delete";
     
     
     /**
      * 拒绝邀请
      */
     public static final String refuseApplyUrl = HOST + "index.php/Api/friends/invite/refuse";
     
     /**
      * 移除黑名单
      */
     public static final String delBlackListUrl = HOST + "index.php/Api/friends/delBlack";
     
     /**
      * 删除分组
      */
     public static final String deleteFriendGroupUrl = HOST + "index.php/Api/friendSets/delete";
     
     /**
      * 添加加黑名单
      */

     public static final String setBlackUrl = HOST +"index.php/Api/friends/setBlack";
     
     /**
      * 解除黑名单
      */
     public static final String removeBlackUrl = HOST +"index.php/Api/friends/resolveBlack";
     
     /**
      * 获取手机通讯录
      */
     public static final String getPhonecontactUrl = HOST + "index.php/Api/friends/mobileContactor";
     
     /**
      * 获取黑名单列表
      */
     public static final String getBlackMailList = HOST + "index.php/Api/friends/blackMail";
     /**
      * 根据iuuid获取信息
      */
     public static final String getOthersInfoUrl = HOST + "index.php/Api/friends/getOthers";
     /**
      * 删除好友
      */
     public static final String deleteFriendUrl = HOST + "index.php/Api/friends/delete";


     /**
      * 获取好友信息
      */
     public static final String getFriendInfoUrl = HOST + "index.php/Api/friends/get";
     
     /**
      * 获取单聊用户信息
      */
     public static final String getSingChatInfoUrl = HOST + "index.php/Api/friends/getChatter";
     
     
     /**
      * 搜索好友
      */
     public static final String findFriendByNicknameUrl = HOST + "index.php/Api/friends/nickname";
     
     /**
      * 请求好友邀请未读数量
      */
     public static final String inviteUrl = HOST + "index.php/Api/friends/invite/num";
     
     /**
      * 请求好友分组列表
      */
     public static final String getfriendGroupListUrl = HOST + "index.php/Api/friendSets/dir";
     
     /**
      * 添加加入组成员
      */
     public static final String addCrowdNumberUrl= HOST +"index.php/Api/ChatGroups/members/add";
     
     /**
      * 好友设置仅聊天，朋友圈，不让他看自己朋友圈接口
      */
     public static final String getFriendSetStatusURL = HOST + "index.php/Api/friends/setShow";
     
     /**------------------------------------------- USER ---------------------------------------------------*/
     /**
      * 登录
      */
     public static final String loginUrl = HOST +"index.php/Api/users/logon";
     
     /**
      * 注册
      */
     public static final String registerUrl = HOST +"index.php/Api/users/reg";
     
     /**
      * 提交用户信息
      */
     public static final String submitInfoUrl = HOST +"index.php/Api/users/userInfo";
     
     /**
      * 获取省份
      */
     public static final String getProvinceUrl = HOST +"index.php/Api/users/province";
     
     /**
      * 获取城市
      */
     public static final String getCityUrl = HOST +"index.php/Api/users/city";
     
     /**
      * 更新邮箱
      */
     public static final String updateEmailUrl = HOST +"index.php/Api/users/updateEma";
     
     /**
      * 更新手机
      */
     public static final String updateMobileUrl = HOST +"index.php/Api/users/updateMobile";
     
     /**
      * 修改密码
      */
     
     public static final String updatePwUrl = HOST +"index.php/Api/users/updatePw";
     
     /**
      * 申请注销
      */
     public static final String frozenUrl = HOST +"index.php/Api/users/frozen";
     
     /**
      * 上传地址
      */
     public static final String setPosition = HOST +"index.php/Api/users/locate";
     
     /**
      * 设置屏蔽动态
      */
     public static final String userIgnoreUrl = HOST +"index.php/Api/friends/userIgnore";
     
     
     /**
      * 设置好友自定义头像
      */
     public static final String privateReAvatarUrl = HOST +"index.php/api/friends/customizeAvatar";
  
     /**
      * 设置单聊备注
      */
     public static final String privateReNameUrl = HOST +"index.php/api/friends/customizeNickname";
     
 	/**
      * 设置隐私
      */
     public static final String setPrivacyUrl = HOST +"index.php/Api/users/sPrivacy";
     
     /**
      * 获取隐私
      */
     public static final String getPrivacyUrl = HOST +"index.php/Api/users/privacy";
     /**
      * 重置密码
      */
     public static final String resetPwUrl = HOST +"index.php/Api/users/resetPw";
     /**
      * 更新用户信息
      */
     public static final String updateInfoUrl = HOST +"index.php/Api/users/update";
     /**
      * 上传消息免打扰
      */
	 public static final String setCrowdnoDisturbUrl = HOST +"index.php/Api/ChatGroups/members/setNoDisturb";
     /**
      * 删除不让他看
      */
	 public static final String delNotLetListUrl = HOST +"index.php/Api/friends/delNotLet";
	 
	 /**
	   * 删除不看他
	   */
	 public static final String delNotWantListUrl = HOST +"index.php/Api/friends/delNotWant";
     
     /**
      * 不看他列表
      */
     
     public static final String getNotWantUrrl = HOST +"index.php/Api/friends/notWant";
     
     /**
      * 不让他看列表
      */
     
     public static final String getNotLetUrl = HOST +"index.php/Api/friends/notLet";
     
     /**
      * checkOnline
      */
     public static final String checkOnlineUrl = HOST +"index.php/Api/users/checkOnline";
     
     
     /**
      * 获取用户信息
      */
     public static final String getUserInfoUrl = HOST +"index.php/Api/users/get";

     /**
      * 取消拉黑
      */
     public static final String delBlackUrl = HOST +"index.php/Api/friends/delBlack";
     
     /**
      * 朋友圈列表
      */
     public static final String getMomentListUrl = HOST + "index.php/Api/friends/moment";
     
     /**---------------------------------------- aliyun ------------------------------------------------------*/
     /**
      * 获取阿里云Token
      */
     public static final String getOliyunUrl =  HOST + "index.php/Api/aliyun/oss/getStsToken";
     
     /**
      * 获取用户相册照片列表
      */
     public static final String getAlbumUrl =  HOST + "index.php/Api/users/album";
     /**
      * 用户添加照片
      */
     public static final String addAlbumUrl =  HOST + "index.php/Api/users/addPhoto";
     /**
      * 设置密码
      */
     public static final String changeUrl =  HOST + "index.php/Api/users/changePw";
     /**
      * 获取种子
      */
     public static final String getSeedUrl =  HOST + "index.php/Api/seeds";
     /**
      * 上传用户背景
      */
     public static final String setBackgroudUrl =  HOST + "index.php/Api/users/background";
     /**
      * 删除用户相册照片
      */
     public static final String deleteAlbumUrl =  HOST + "index.php/Api/users/delPhoto";
     /**
      * 获取好友的动态列表
      */
     public static final String getFriendUpdateListUrl =  HOST + "index.php/Api/publishes/friendPublish";
     /**
      * 获取最热动态列表
      */
     public static final String getHotUpdateListUrl =  HOST + "index.php/Api/publishes/hotPublish";
     /**
      * 获取附近列表
      */
     public static final String getNearByListUrrl =  HOST + "index.php/Api/friends/nearby";
     
     /**
      * 设置是否显示附近列表
      */
     
     public static final String setNearByStausUrl =  HOST + "index.php/Api/friends/setNearby";

     /**
      * 获取附近列表状态
      */
     public static final String getNearByStatusUrl =  HOST + "index.php/Api/friends/nearbyStatus";

     /**
      * 获取好友的动态列表分页
      */
     public static final String getFriendUpdateMoreListUrl =  HOST + "index.php/Api/publishes/friendPublishs";
     /**
      * 发布动态
      */
     public static final String publicUpdateUrl =  HOST + "index.php/Api/publishes/publish";
     /**
      * 获取个人动态
      */
     public static final String getMineUpdateListUrl =  HOST + "index.php/Api/users/getPublish";
     /**
      * 获取点赞列表
      */
     public static final String getPraiseUrl =  HOST + "index.php/Api/publishes/praise";
     /**
      * 获取所有动态
      */
     public static final String getPublicListUrl =  HOST + "index.php/Api/publishes/dir";
     
     
     /**
      * 获取原创动态
      */
     public static final String getOriginalUrl =  HOST + "index.php/Api/publishes/original";

     /**------------------------------------------- OBJECT ---------------------------------------------------*/
     /**
      * chatLog
      */
     public static final String chatUrl = HOST +"index.php/api/chatLog";
     /**------------------------------------------- ABOUT ---------------------------------------------------*/
     /**
      * 平台介绍
      */
     public static final String introUrl = HOST +"index.php/Api/about/intro";
     
     /**
      * 用户协议
      */
     public static final String agreeUrl = HOST +"index.php/Api/about/agree";
     
     /**
      * 注册用户协议
      */
     public static final String secregisterUrl = HOST + "index.php/Api/users/register";
     
     /**
      * 帮助
      */
     public static final String helpUrl = HOST +"index.php/Api/about/help";
     
     /**
      * 获取群广告
      */
     public static final String getGroupAdvUrl = HOST +"index.php/Api/groupAdv";
     
  
     /**------------------------------------------- UPDATE ---------------------------------------------------*/
    

     /**
      * 删除朋友圈动态
      */
     public static final String deleteUpdateUrl = HOST + "index.php/Api/publishes/delete";
     /**
      * 获取动态详情列表
      */
     public static final String updateDetailsUrl = HOST + "index.php/Api/publishes/detail";
     /**
      * 最热 动态详情列表
      */
     public static final String hotDetailsUrl = HOST + "index.php/Api/publishHot/detail";
     /**
      * 最热动态点赞
      */
     public static final String hotPraiseUrl = HOST + "index.php/Api/publishHot/agree";
     /**
      * 获取用户点赞数
      */
     public static final String getAgreeCountUrl = HOST + "index.php/Api/users/getAgreeNum";
     /**
      * 获取用户Q等级信息
      */
     public static final String getQlevelUrl = HOST + "index.php/Api/users/getQInfo";

     /**
      * 点赞动态
      */
     public static final String updateAgreeUrl = HOST + "index.php/Api/publishes/agree";
     /**
      * 广告点赞
      */
     public static final String advagreeUrl = HOST + "index.php/Api/advs/agree";
     /**
      * 提交举报
      */
     public static final String complaintUrl = HOST + "index.php/Api/users/Complaint/add";

     /**
      * 发布动态评论
      */
     public static final String commentUrl = HOST + "index.php/Api/comment/add";
     /**
      * 广告发布评论
      */
     public static final String advCommentUrl = HOST + "index.php/Api/advs/comment";
     /**
      * 删除动态评论
      */
     public static final String delCommentUrl = HOST + "index.php/Api/comment/del";
     /**
      * 隐藏一条动态
      */
     public static final String hideoneUpdateUrl = HOST + "index.php/Api/publishes/hideOne";
     /**
      * 设置评论状态
      */
     public static final String setCommentStatusUrl = HOST + "index.php/Api/comment/setStatus";
     
     /**
      * 获取评论列表
      */
     public static final String getCommentListUrl =  HOST + "index.php/Api/comment/more";
     /**
      * 获取广告评论列表
      */
     public static final String getAdvCommentListUrl =  HOST + "index.php/Api/advs/listComment";
     /**
      * 仅自己可见
      */
     public static final String onlyMeSeeUrl = HOST + "index.php/Api/publishes/setStatus";
     
     /**
      * 仅好友可见
      */
     public static final String showVisitUrl = HOST + "index.php/Api/publishes/setVisit";
     /**
      * 新增浏览
      */
     public static final String visitUrl = HOST + "index.php/Api/advs/visit";
     /**
      * 设置动态截止时间
      */
     public static final String setDeadlineUrl = HOST + "index.php/Api/publishes/setDeadline";
     /**
      * 广告详情
      */

     public static final String advDetailsUrl = HOST +"index.php/Api/advs/detail";
     /**------------------------------------- SYSTEM --------------------------------------------------**/
     /**
      * 反馈
      */
     public static final String feedbackUrl = HOST + "index.php/Api/users/addSuggest";
     
     /**
      *检测是否升级
      */
     public static final String checkUpdate = HOST + "index.php/Api/users/version";
     
     /**
      *获取融云Token
      */
     public static final String getRongYunTokenUrl = HOST + "index.php/Api/rongCloud/getToken";
     
     /**
      *获取群信息
      */
     public static final String getGroupInfoUrl = HOST + "index.php/Api/chatGroups/get";
     
     /**
      *退出群组
      */
     public static final String logoutCrowUrl = HOST + "index.php/Api/ChatGroups/members/delete";
     
     /**
      *修改群名
      */
     public static final String crowdReNameUrl = HOST + "index.php/Api/ChatGroups/rename";
     
     /**
      *获取群组的列表
      */
     public static final String getGroupListUrl = HOST + "index.php/Api/ChatGroups/dir";
     
     /**
      *获取群信息
      */
     public static final String crowdInfoUrl = HOST + "index.php/Api/ChatGroups/members/groupInfo";
     
     /**
      *是否群主
      */
     public static final String isCrowdOwnerUrl = HOST + "index.php/Api/ChatGroups/isOwner";
     /**
      *修改群在成员昵称
      */
     public static final String setInCrowdNameUrl = HOST + "index.php/Api/ChatGroups/members/setName";
     
     /**
      *删除群
      */
     public static final String deleteCrowdUrl = HOST + "index.php/Api/ChatGroups/delete";
     
     /**
      *新建群
      */
     public static final String addGroupUrl = HOST + "index.php/Api/ChatGroup/add";
     
     /**
      *设置群公告
      */
     public static final String crowdReNoticeUrl = HOST + "index.php/Api/ChatGroups/announce";
     
     /**
      *设置群成员头像
      */
     public static final String setInCrowdAvatarUrl = HOST + "index.php/Api/ChatGroups/members/setAvatar";
     
     /**
      *设置群置顶
      */
     public static final String setCrowdTopUrl = HOST + "index.php/Api/ChatGroups/members/setTop";
     
     /**
      *设置群成员激活
      */
     public static final String setActiveUrl = HOST + "index.php/Api/chatGroups/members/active";
     
     /**
      *审核成员
      */
     public static final String auditUrl = HOST + "index.php/Api/chatGroups/members/audit";
     
     /**
      *设置成员自由邀请
      */
     public static final String setFreeInviteUrl = HOST + "index.php/Api/ChatGroups/setFreeInvite";
     
     /**
      *设置群是否显示动态
      */
     public static final String setdynamicUrl = HOST + "index.php/Api/chatGroups/members/dynamic";
     
     /**
      *删除附近状态
      */
     public static final String delNearByStatusUrl = HOST + "index.php/Api/friends/delNearBy";
     
     /**
      *移除手机通讯录联系人
      */
     public static final String deleteMobileUrl = HOST + "index.php/Api/friends/removeMobileContactor";
     
     /**
      *转让群主
      */
     public static final String changeOwnerUrl = HOST + "index.php/Api/ChatGroups/changeOwner";
     
     /**
      *获取群成员列表
      */
     public static final String getCrowdNumberListUrl = HOST + "index.php/Api/ChatGroups/members/dir";
     
}

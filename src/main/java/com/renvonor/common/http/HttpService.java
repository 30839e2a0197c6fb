/*
 * Declares the client's HTTP API as a Retrofit interface: each method stands for one endpoint, and
 * Retrofit builds the request from the method's annotations. Every call returns an RxJava 1
 * Observable, so no request is sent until a caller subscribes. Replies come back as BaseResp when
 * only a status is needed, SimpResp<T> for a single value, or QueryResp<T> for lists and rankings,
 * and verifyCode alone returns the raw ResponseBody. Paged queries pass start and offset. The
 * interface keeps no state, so calls can be made in any order.
 */
package com.renvonor.common.http;

import com.renvonor.model.BaseResp;
import com.renvonor.model.QueryResp;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.AdverseInfo;
import com.renvonor.model.entity.AgencyInfo;
import com.renvonor.model.entity.AgencyMemberInfo;
import com.renvonor.model.entity.AlbumInfo;
import com.renvonor.model.entity.AwardInfo;
import com.renvonor.model.entity.CarInfo;
import com.renvonor.model.entity.CashOutRecord;
import com.renvonor.model.entity.CityGroup;
import com.renvonor.model.entity.CommentInfo;
import com.renvonor.model.entity.ConfigInfo;
import com.renvonor.model.entity.DiscountInfo;
import com.renvonor.model.entity.FansUserInfo;
import com.renvonor.model.entity.FollowInfo;
import com.renvonor.model.entity.GiftLabelInfo;
import com.renvonor.model.entity.LevelInfo;
import com.renvonor.model.entity.LoginResult;
import com.renvonor.model.entity.MomentInfo;
import com.renvonor.model.entity.NewFollowersInfo;
import com.renvonor.model.entity.NowTerm;
import com.renvonor.model.entity.RankLabelInfo;
import com.renvonor.model.entity.RecommendInfo;
import com.renvonor.model.entity.RoomInfo;
import com.renvonor.model.entity.ShowInfo;
import com.renvonor.model.entity.TalentInfo;
import com.renvonor.model.entity.TopUpRecord;
import com.renvonor.model.entity.UserDirectMessage;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.model.entity.UserOrderedInfo;
import com.renvonor.model.entity.UserTaskInfo;
import com.renvonor.model.entity.UserVIPInfo;
import com.renvonor.model.entity.VideoInfo;
import com.renvonor.model.entity.VipInfo;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import rx.Observable;

public interface HttpService {
    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("um/applogin")
    Observable<SimpResp<LoginResult>> login(@Field("account") String account,
                                            @Field("password") String password,
                                            @Field("imei") String imei);

    /**
     * 注册
     */
    @FormUrlEncoded
    @POST("um/appregister")
    Observable<SimpResp<LoginResult>> register(@Field("account") String account,
                                               @Field("password") String password,
                                               @Field("email") String email);


    /**
     * SNS登录
     */
    @FormUrlEncoded
    @POST("sns/applogin")
    Observable<SimpResp<LoginResult>> snsLogin(@Field("token") String token,
                                               @Field("type") String type,
                                               @Field("imei") String imei);

    /**
     * SNS绑定
     */
    @FormUrlEncoded
    @POST("sns/link")
    Observable<BaseResp> snsBind(@Field("snsType") Integer snsType,
                                 @Field("token") String token);

    /**
     * SNS解绑
     */
    @FormUrlEncoded
    @POST("sns/unlink")
    Observable<BaseResp> snsUnbind(@Field("snsType") Integer snsType);

    /**
     * 忘记密码
     */
    @GET("resetpasswordstreamkar")
    Observable<BaseResp> forgotPassword(@Query("email") String email,
                                        @Query("validateCode") String code);

    /**
     * 获取验证码
     */
    @GET("verifycode")
    Observable<ResponseBody> verifyCode();

    /**
     * 配置项
     */
    @GET("common/queryconfigs")
    Observable<SimpResp<ConfigInfo>> queryConfigs();

    /**
     * 提交设备信息
     */
    @FormUrlEncoded
    @POST("um/addmobile")
    Observable<BaseResp> savePhoneInfo(@FieldMap Map<String, String> postParams);

    /**
     * 检查登录
     */
    @GET("um/checklogin")
    Observable<SimpResp<LoginResult>> checkLogin(@Query("refresh") int refresh);

    /**
     * 获取任务列表
     */
    @GET("um/querymission")
    Observable<QueryResp<List<UserTaskInfo>>> queryTask();

    /**
     * 领取奖励
     */
    @GET("um/missionreward")
    Observable<BaseResp> getReward(@Query("userMissionId") Long id);

    /**
     * 获取折扣
     */
    @GET("common/querydiscount")
    Observable<SimpResp<DiscountInfo>> queryDiscount(@Query("goodsType") String goodsType);

    /**
     * 用户反馈
     */
    @FormUrlEncoded
    @POST("um/feedback")
    Observable<BaseResp> feedback(@Field("contact") String contact,
                                  @Field("content") String content);

    /**
     * 获取地区信息
     */
    @GET("common/queryarea")
    Observable<QueryResp<List<CityGroup>>> queryArea();

    /**
     * 获取车配置
     */
    @GET("common/querycar")
    Observable<QueryResp<List<CarInfo>>> queryCar(@Query("queryType") int queryType);

    /**
     * 获取用户VIP信息
     */
    @GET("um/querypersonal")
    Observable<QueryResp<List<UserOrderedInfo<UserVIPInfo>>>> queryOrderedVIP(@Query("queryType") int queryType,
                                                                              @Query("goodsType") String goodsType,
                                                                              @Query("userId") Integer userId);

    /**
     * 获取用户座驾信息
     */
    @GET("um/querypersonal")
    Observable<QueryResp<List<UserOrderedInfo<CarInfo>>>> queryOrderedCar(@Query("queryType") int queryType,
                                                                          @Query("goodsType") String goodsType,
                                                                          @Query("userId") Integer userId);

    /**
     * 获取VIP配置
     */
    @GET("common/queryvip")
    Observable<QueryResp<List<VipInfo>>> queryVIP(@Query("vipStatus") Integer vipStatus);

    /**
     * 购买VIP
     */
    @FormUrlEncoded
    @POST("um/ordervip")
    Observable<BaseResp> buyVIP(@Field("vipId") int vipId, @Field("unit") String unit);

    /**
     * 购买座驾
     */
    @FormUrlEncoded
    @POST("um/ordercar")
    Observable<BaseResp> buyCar(@Field("carId") int carId, @Field("unit") String unit);

    /**
     * 获取等级配置
     */
    @GET("common/querylevel")
    Observable<QueryResp<List<LevelInfo>>> queryLevel();

    /**
     * 获取礼物配置
     */
    @GET("um/gifts")
    Observable<QueryResp<List<GiftLabelInfo>>> queryGifts();

    /**
     * 更改房间海报
     */
    @FormUrlEncoded
    @POST("um/edituserinfo")
    Observable<BaseResp> changeRoomPoster(@Field("roomimg") String bgImg);

    /**
     * 上传文件
     */
    @Multipart
    @POST("common/uploadfile")
    Observable<SimpResp<String>> uploadFile(@Part MultipartBody.Part file);

    /**
     * 添加相册
     */
    @FormUrlEncoded
    @POST("um/addalbum")
    Observable<BaseResp> addAlbum(@Field("resource") String resource);

    /**
     * 查询动态信息
     */
    @GET("um/querydynamic")
    Observable<QueryResp<List<MomentInfo>>> queryMoment(@Query("queryType") int queryType,
                                                        @Query("start") int start,
                                                        @Query("offset") int offset,
                                                        @Query("userId") Integer userId);

    /**
     * 获取评论
     */
    @GET("um/querydynamicreply")
    Observable<QueryResp<List<CommentInfo>>> queryComment(@Query("queryType") int queryType,
                                                          @Query("start") int start,
                                                          @Query("offset") int offset,
                                                          @Query("dynamicid") Integer dynamicId);

    /**
     * 查询公会信息
     */
    @GET("agency/queryagency")
    Observable<QueryResp<List<AgencyInfo>>> queryAgency(@Query("queryType") int queryType,
                                                        @Query("start") int start,
                                                        @Query("offset") int offset,
                                                        @Query("status") int status,
                                                        @Query("id") Integer id);

    /**
     * 查询公会成员信息
     */
    @GET("agency/queryagencymem")
    Observable<QueryResp<List<AgencyMemberInfo>>> queryAgencyMember(@Query("queryType") int queryType,
                                                                    @Query("start") int start,
                                                                    @Query("offset") int offset,
                                                                    @Query("id") Integer id,
                                                                    @Query("status") Integer status,
                                                                    @Query("memberType") Integer memberType,
                                                                    @Query("family") Integer family);

    /**
     * 查询公会拥有主播信息
     */
    @GET("agency/queryagencytalent")
    Observable<QueryResp<List<RoomInfo>>> queryAgencyTalent(@Query("queryType") int queryType,
                                                            @Query("start") int start,
                                                            @Query("offset") int offset,
                                                            @Query("agencyId") Integer agencyId);

    /**
     * 获取相册信息
     */
    @GET("um/queryalbum")
    Observable<QueryResp<List<AlbumInfo>>> queryAlbum(@Query("queryType") int queryType,
                                                      @Query("start") int start,
                                                      @Query("offset") int offset,
                                                      @Query("userId") Integer userId);

    /**
     * 获取人气榜
     */
    @GET("rank/popular")
    Observable<QueryResp<RankLabelInfo<RoomInfo>>> queryPopular(@Query("start") int start,
                                                                @Query("offset") int offset);

    /**
     * 获取标签榜
     */
    @GET("home/labelrank")
    Observable<QueryResp<List<RankLabelInfo>>> queryLabelRanks();

    /**
     * 获取某个标签下数据
     */
    @GET("rank/label")
    Observable<QueryResp<RankLabelInfo<RoomInfo>>> queryLabelRank(@Query("start") int start,
                                                                  @Query("offset") int offset,
                                                                  @Query("labelId") Integer labelId);

    /**
     * 获取人气用户榜
     */
    @GET("rank/pop")
    Observable<QueryResp<RankLabelInfo<UserInfo>>> queryPop(@Query("start") int start,
                                                            @Query("offset") int offset,
                                                            @Query("timeType") int timeType);

    /**
     * 获取粉丝榜
     */
    @GET("rank/fans")
    Observable<QueryResp<RankLabelInfo<FansUserInfo>>> queryFans(@Query("start") int start,
                                                                 @Query("offset") int offset,
                                                                 @Query("roomId") int roomId,
                                                                 @Query("timeType") int timeType);

    /**
     * 获取明星榜
     */
    @GET("rank/star")
    Observable<QueryResp<RankLabelInfo<UserInfo>>> queryStar(@Query("start") int start,
                                                             @Query("offset") int offset,
                                                             @Query("timeType") int timeType);

    /**
     * 获取富豪榜
     */
    @GET("rank/rich")
    Observable<QueryResp<RankLabelInfo<UserInfo>>> queryRich(@Query("start") int start,
                                                             @Query("offset") int offset,
                                                             @Query("timeType") int timeType);

    /**
     * 获取推荐
     */
    @GET("room/queryrecommend")
    Observable<QueryResp<List<RecommendInfo>>> queryRecommend(@Query("start") int start,
                                                              @Query("offset") int offset);

    /**
     * 获取广告
     */
    @GET("home/advertise")
    Observable<QueryResp<List<AdverseInfo>>> queryAdvertise(@Query("adtype") int adType);

    /**
     * 获取推荐房间
     */
    @GET("home/recommend")
    Observable<QueryResp<List<RecommendInfo>>> queryRecommends();

    /**
     * 根据id查询在线主播
     */
    @GET("um/onlineinfo")
    Observable<SimpResp<RoomInfo>> queryOnline(@Query("id") Integer id);

    /**
     * 搜索
     */
    @GET("um/search")
    Observable<QueryResp<List<RoomInfo>>> search(@Query("queryType") int queryType,
                                                 @Query("keyword") String keyword,
                                                 @Query("mode") int mode);

    /**
     * 搜索用户
     */
    @GET("um/searchuser")
    Observable<QueryResp<List<RoomInfo>>> searchUser(@Query("keyword") String keyword,
                                                     @Query("queryType") int queryType,
                                                     @Query("start") int start,
                                                     @Query("offset") int offset);

    /**
     * 搜索主播
     */
    @GET("um/searchtalent")
    Observable<QueryResp<List<RoomInfo>>> searchTalent(@Query("keyword") String keyword,
                                                       @Query("start") int start,
                                                       @Query("offset") int offset);

    /**
     * 查询用户信息
     */
    @GET("um/queryuser")
    Observable<QueryResp<List<UserInfo>>> queryUser(@Query("id") Integer id);

    /**
     * 查询用户信息
     */
    @GET("um/queryuser")
    Observable<QueryResp<List<RoomInfo>>> queryTalent(@Query("id") Integer id);

    /**
     * 查询节目单
     */
    @GET("common/queryshow")
    Observable<QueryResp<List<ShowInfo>>> queryShow(@Query("time") String time);

    /**
     * 查询关注的主播或者观看的直播间
     */
    @GET("um/queryconcern")
    Observable<QueryResp<FollowInfo<List<RoomInfo>>>> queryFollowedOrWatched(@Query("queryType") int queryType,
                                                                             @Query("start") int start,
                                                                             @Query("offset") int offset,
                                                                             @Query("userId") Integer userId,
                                                                             @Query("concernType") int concernType);

    /**
     * 查询房间的关注用户
     */
    @GET("um/queryconcern")
    Observable<QueryResp<FollowInfo<List<UserInfo>>>> queryFollow(@Query("queryType") int queryType,
                                                                  @Query("start") int start,
                                                                  @Query("offset") int offset,
                                                                  @Query("roomId") Integer id,
                                                                  @Query("concernType") int concernType);

    /**
     * 修改用户信息
     */
    @FormUrlEncoded
    @POST("um/edituserinfo")
    Observable<BaseResp> changeUserInfo(@Field("area") String area,
                                        @Field("sex") Integer sex,
                                        @Field("email") String email,
                                        @Field("nickname") String nickname,
                                        @Field("birthday") String dateString);

    /**
     * 修改头像
     */
    @FormUrlEncoded
    @POST("um/editimage")
    Observable<BaseResp> changeAvatar(@Field("fileName") String fileName,
                                      @Field("x") int x,
                                      @Field("y") int y,
                                      @Field("destWidth") int destWidth,
                                      @Field("destHeight") int destHeight,
                                      @Field("showWidth") int showWidth,
                                      @Field("showHeight") int showHeight);

    /**
     * 修改密码
     */
    @FormUrlEncoded
    @POST("um/appeditpwd")
    Observable<BaseResp> changePassword(@Field("oldPwd") String oldPwd,
                                        @Field("newPwd") String newPwd);

    /**
     * 删除相册
     */
    @FormUrlEncoded
    @POST("um/delalbum")
    Observable<BaseResp> deleteAlbum(@Field("albumId") Integer id);

    /**
     * 关注主播
     */
    @FormUrlEncoded
    @POST("um/addconcern")
    Observable<SimpResp<Integer>> follow(@Field("roomId") Integer roomId);

    /**
     * 取消关注
     */
    @FormUrlEncoded
    @POST("um/delconcern")
    Observable<SimpResp<Integer>> unfollow(@Field("roomId") Integer roomId);

    /**
     * 投诉
     */
    @FormUrlEncoded
    @POST("complain/add")
    Observable<BaseResp> complain(@Field("type") String type,
                                  @Field("target") Integer id,
                                  @Field("remark") String remark);

    /**
     * 查询提现信息
     */
    @GET("talent/queryexchangeinfo")
    Observable<QueryResp<List<CashOutRecord>>> queryCashOutRecords(@Query("startTime") String startTime,
                                                                   @Query("endTime") String endTime,
                                                                   @Query("status") Integer status,
                                                                   @Query("queryType") int queryType);

    /**
     * 查询收支记录
     */
    @GET("um/querybill")
    Observable<QueryResp<List<TopUpRecord>>> queryTransactions(@Query("startTime") String startTime,
                                                               @Query("endTime") String endTime,
                                                               @Query("billType") Integer billType);

    /**
     * 评论
     */
    @FormUrlEncoded
    @POST("um/adddynamicreply")
    Observable<BaseResp> comment(@Field("dynamicid") int dynamicid,
                                 @Field("content") String content);

    /**
     * 查询主播申请信息
     */
    @GET("talent/querytalent")
    Observable<QueryResp<List<TalentInfo>>> queryTalentInfo(@Query("queryType") int queryType,
                                                            @Query("id") Integer id);

    /**
     * 申请成为主播
     */
    @FormUrlEncoded
    @POST("talent/subscribe")
    Observable<BaseResp> requestTalent(@Field("identify") String identify,
                                       @Field("introduce") String introduce,
                                       @Field("phoneNumber") String phoneNumber,
                                       @Field("name") String name);

    /**
     * 分页查询主播申请信息
     */
    @GET("talent/querytalent")
    Observable<QueryResp<List<TalentInfo>>> queryTalentRequest(@Query("queryType") int queryType,
                                                               @Query("start") int start,
                                                               @Query("offset") int offset,
                                                               @Query("id") Integer id);

    /**
     * 提现
     */
    @FormUrlEncoded
    @POST("talent/exchangecoins")
    Observable<BaseResp> cashOut(@Field("coins") Integer coins,
                                 @Field("currency") String currency,
                                 @Field("email") String email,
                                 @Field("account") String account,
                                 @Field("type") int type,
                                 @Field("accountname") String accountname);

    /**
     * 查询房间管理员
     */
    @GET("room/queryroommanager")
    Observable<QueryResp<List<UserInfo>>> queryRoomManager(@Query("queryType") int queryType,
                                                           @Query("roomId") Integer id);

    /**
     * 加入公会
     */
    @FormUrlEncoded
    @POST("agency/addagencymem")
    Observable<SimpResp<String>> joinAgency(@Field("family") int family);

    /**
     * 退出公会
     */
    @FormUrlEncoded
    @POST("agency/quitagency")
    Observable<BaseResp> quitAgency(@Field("family") int family);

    /**
     * 点赞视频
     */
    @FormUrlEncoded
    @POST("userVideos/like")
    Observable<BaseResp> likeVideo(@Field("videoId") Integer id);

    /**
     * 播放
     */
    @FormUrlEncoded
    @POST("userVideos/play")
    Observable<BaseResp> playVideo(@Field("videoId") Integer id);

    /**
     * 是否私有
     */
    @FormUrlEncoded
    @POST("userVideos/setprivate")
    Observable<BaseResp> setVideoPrivate(@Field("videoId") Integer id, @Field("prv") String isPrivate);

    /**
     * 删除视频
     */
    @FormUrlEncoded
    @POST("userVideos/del")
    Observable<BaseResp> deleteVideo(@Field("videoId") Integer id);

    /**
     * 查询视频相关
     */
    @GET("userVideos/list")
    Observable<QueryResp<List<VideoInfo>>> queryVideos(@Query("sort") String sort,
                                                       @Query("userId") Integer id,
                                                       @Query("userType") Integer userType,
                                                       @Query("start") int start,
                                                       @Query("offset") int offset);

    /**
     * 查询视频相关
     */
    @GET("userVideos/detail")
    Observable<SimpResp<VideoInfo>> queryVideo(@Query("videoId") Integer id);

    /**
     * M-Pesa支付
     */
    @GET("mpesa/paymentwithmpesa")
    Observable<BaseResp> paymentWithMpesa(@Query("amount") double amount,
                                          @Query("msisdn") String phoneNumber,
                                          @Query("userId") Integer id);

    /**
     * 主播申请短信验证
     */
    @FormUrlEncoded
    @POST("talent/smsverification")
    Observable<BaseResp> talentSmsVerification(@Field("id") Integer id,
                                               @Field("code") Integer code);

    /**
     * 重新发送验证码
     */
    @FormUrlEncoded
    @POST("talent/resendsmsverification")
    Observable<BaseResp> resendSmsVerification(@Field("id") Integer id,
                                               @Field("phoneNumber") String phoneNumber);

    /**
     * 通过短信申请主播
     */
    @FormUrlEncoded
    @POST("talent/subscribeopentalentbysms")
    Observable<BaseResp> requestOpenTalent(@Field("name") String name,
                                           @Field("cnic") String identify,
                                           @Field("phoneNumber") String number,
                                           @Field("roomImg") String displayMedia);

    /**
     * 抽奖-校验签到
     */
    @POST("lottery/checkUserPhone")
    Observable<BaseResp> lotteryCheckSigned();

    /**
     * 抽奖-发送验证码
     */
    @FormUrlEncoded
    @POST("lottery/sendSMS?frm=LIVEBASE")
    Observable<BaseResp> lotterySendCode(@Field("phoneNumber") String number);

    /**
     * 抽奖-验证验证码
     */
    @FormUrlEncoded
    @POST("lottery/verifyUserPhone")
    Observable<BaseResp> lotteryCheckCode(@Field("code") String code);

    /**
     * 抽奖-获取当前期数
     */
    @FormUrlEncoded
    @POST("lottery/nowTerm")
    Observable<SimpResp<NowTerm>> lotteryNowTerm(@Field("play") String play);

    /**
     * 抽奖-获取奖励列表
     */
    @FormUrlEncoded
    @POST("lottery/awardInfo")
    Observable<QueryResp<List<AwardInfo>>> lotteryAwardInfo(@Field("play") String play);

    /**
     * 查询所有私信
     */
    @GET("/getalldirectmessage")
    Observable<QueryResp<List<UserDirectMessage>>> queryAllDirectMessage();

    /**
     * 获取私信
     */
    @GET("/getdirectmessage")
    Observable<QueryResp<List<UserDirectMessage>>> queryDirectMessage(@Query("userId") Integer userId,
                                                                      @Query("start") int start,
                                                                      @Query("offset") int offset);

    /*
     * 发送私信
     */
    @GET("/senddirectmessage")
    Observable<BaseResp> sendDirectMessage(@Query("toId") Integer id,
                                           @Query("message") String msg,
                                           @Query("queryType") int queryType);

    /**
     * 查询关注者信息
     */
    @GET("/querytopfollowers")
    Observable<QueryResp<List<NewFollowersInfo>>> queryTopFollowers(@Query("sTime") String startTime,
                                                                    @Query("eTime") String endTime);
}

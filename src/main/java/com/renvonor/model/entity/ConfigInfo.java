/*
 * Holds server-supplied configuration as string fields with getters and setters, and turns raw
 * values into usable ones at read time. Many getters take a caller default and return it when the
 * stored string is null, empty or whitespace only. Others fall back to fixed values instead. The
 * numeric getters parse the string and return the default when parsing fails, and getCurrencyRate
 * never returns null. UploadLogService reads the log expiry period from an instance it gets
 * through SystemConfig.
 */
package com.renvonor.model.entity;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class ConfigInfo extends BaseBean {
    /**
     * Fallback for both report-content getters: four options separated by '#'. The field is static
     * but not final.
     */
    private static String REPORT_CONTENT_DEFAULT = "Advertisement#Pornography#Scam#Harassment";

    /**
     * Outer map keyed by integer, inner map from string to integer; the getter and setter pass the
     * same reference through.
     */
    private Map<Integer, Map<String, Integer>> imageConfig;
    private String label_show_in_home;// 1:直播间显示标签；0:直播间不显示
    private String new_label_id;// 新加坡标签id 永不改变
    private String amazon_s3_bucket_name;// amazon s3
    private String amazon_s3_address;// amazon s3
    private String need_picture_validation;// 录入经纪人信息时是否需要填写图片验证码
    private String medal_price;// 勋章价格 如"100000,10,1" 100000朱丽叶;10:单次充值次数;1:视频勋章
    private String sofa_price_add;// 沙发加钱
    private String max_size_upload_file;// 上传图片大小限制
    private String path_share_image;// 分享图片
    private String path_temp;// 临时文件
    private String currency_unit;// K 表示印尼币
    private Map<String, Double> currencyRate;// 货币以及对应的汇率  key是单位  value是汇率
    private String sign_by_account_pwd;// 进房间是否需要密码
    private String goma_lotto_price;// 彩票单价
    private String goma_lotto_smcenter;// 彩票短信中心电话
    private String goma_lotto_command;// 彩票短信格式
    private String goma_lotto_play;// 彩票玩法
    private String goma_lotto_3d_roomid;// 3D直播间id
    private String multi_plat_inbox_support;// 信息通道 是否支持多平台支持 1:e+ 0:极光
    private String push_channel_all;// 推送渠道
    private String push_channel_vip_talent;// vip推送渠道
    private String wifi_support;
    private String wifi_credentials;// wifi密码
    private String mpesa_paybill_number;// mpesa paybill 数字
    private String youtube_channels_home;// 首页显示的直播频道id
    private String cash_out_currency_rate;// 主页兑换赛点的汇率
    /**
     * When this is blank, getYoutube_key returns a fixed string instead.
     */
    private String youtube_key;
    private String app_android;//更多按钮是否显示【后台控制】 0：不显示 1：显示

    private String upload_android_log;// 接收者id, 多个ID用"-"分隔
    private String android_log_expiry_period;// 日志过期时间, 单位：天

    private String report_content_user;// 举报用户
    private String report_content_video;// 举报直播

    /**
     * StringUtils.isBlank treats null, "" and "   " alike, so all three give defVaule, while " x "
     * is returned with its spaces.
     */
    public String getPush_channel_all(String defVaule) {
        if (StringUtils.isBlank(push_channel_all)) {
            return defVaule;
        }
        return push_channel_all;
    }

    public void setPush_channel_all(String push_channel_all) {
        this.push_channel_all = push_channel_all;
    }

    public void setPush_channel_vip_talent(String push_channel_vip_talent) {
        this.push_channel_vip_talent = push_channel_vip_talent;
    }

    public String getWifi_support() {
        return wifi_support;
    }

    public void setWifi_support(String wifi_support) {
        this.wifi_support = wifi_support;
    }

    public String getWifi_credentials() {
        return wifi_credentials;
    }

    public void setWifi_credentials(String wifi_credentials) {
        this.wifi_credentials = wifi_credentials;
    }

    public String getGoma_lotto_3d_roomid() {
        return goma_lotto_3d_roomid;
    }

    public void setGoma_lotto_3d_roomid(String goma_lotto_3d_roomid) {
        this.goma_lotto_3d_roomid = goma_lotto_3d_roomid;
    }

    /**
     * A blank value gives REPORT_CONTENT_DEFAULT rather than a caller default, so this never
     * returns null.
     */
    public String getReport_content_user() {
        if (StringUtils.isBlank(report_content_user)) {
            return REPORT_CONTENT_DEFAULT;
        }
        return report_content_user;
    }

    public void setReport_content_user(String report_content_user) {
        this.report_content_user = report_content_user;
    }

    /**
     * Same rule as the user variant: a blank value gives the shared '#'-separated default.
     */
    public String getReport_content_video() {
        if (StringUtils.isBlank(report_content_video)) {
            return REPORT_CONTENT_DEFAULT;
        }
        return report_content_video;
    }

    public void setYoutube_channels_home(String youtube_channels_home) {
        this.youtube_channels_home = youtube_channels_home;
    }

    public String getYoutube_channels_home() {
        return youtube_channels_home;
    }

    /**
     * A blank key gives the built-in fallback, so callers always receive a non-blank string.
     */
    public String getYoutube_key() {
        if (StringUtils.isBlank(youtube_key)) {
            return "YOUR_YOUTUBE_API_KEY";
        }
        return youtube_key;
    }

    public void setYoutube_key(String youtube_key) {
        this.youtube_key = youtube_key;
    }

    public void setReport_content_video(String report_content_video) {
        this.report_content_video = report_content_video;
    }

    /**
     * There is no blank check: Integer.valueOf throws NumberFormatException for null, "" or " 5",
     * so each of these logs a stack trace and returns def. "-3" is accepted as is.
     * UploadLogService passes 10 and multiplies the result into milliseconds.
     */
    public Integer getAndroid_log_expiry_period(Integer def) {
        try {
            return Integer.valueOf(android_log_expiry_period);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return def;
        }
    }

    public void setAndroid_log_expiry_period(String android_log_expiry_period) {
        this.android_log_expiry_period = android_log_expiry_period;
    }

    /**
     * Returns defVaule when the stored channel is blank, otherwise the raw string.
     */
    public String getPush_channel_vip_talent(String defVaule) {
        if (StringUtils.isBlank(push_channel_vip_talent)) {
            return defVaule;
        }
        return push_channel_vip_talent;
    }

    /**
     * Returns the raw '-'-separated id string, or defVaule when it is blank; splitting is left to
     * the caller.
     */
    public String getUpload_android_log(String defVaule) {
        if (StringUtils.isBlank(upload_android_log)) {
            return defVaule;
        }
        return upload_android_log;
    }

    public void setUpload_android_log(String upload_android_log) {
        this.upload_android_log = upload_android_log;
    }

    /**
     * Blank gives defVaule; any other value is returned unparsed.
     */
    public String getMpesa_paybill_number(String defVaule) {
        if (StringUtils.isBlank(mpesa_paybill_number)) {
            return defVaule;
        }
        return mpesa_paybill_number;
    }

    public void setMpesa_paybill_number(String mpesa_paybill_number) {
        this.mpesa_paybill_number = mpesa_paybill_number;
    }

    public String getNeed_picture_validation() {
        return need_picture_validation;
    }

    public void setNeed_picture_validation(String need_picture_validation) {
        this.need_picture_validation = need_picture_validation;
    }

    public String getCurrency_unit() {
        return currency_unit;
    }

    public void setCurrency_unit(String currency_unit) {
        this.currency_unit = currency_unit;
    }

    public String getApp_android() {
        return app_android;
    }

    public void setApp_android(String app_android) {
        this.app_android = app_android;
    }

    public Map<Integer, Map<String, Integer>> getImageConfig() {
        return imageConfig;
    }

    public void setImageConfig(Map<Integer, Map<String, Integer>> imageConfig) {
        this.imageConfig = imageConfig;
    }

    /**
     * When no map is stored, this returns a new empty HashMap on each call; entries put into it
     * are not kept in this object.
     */
    public Map<String, Double> getCurrencyRate() {
        if (currencyRate == null) {
            return new HashMap<>();
        }
        return currencyRate;
    }

    public void setCurrencyRate(Map<String, Double> currencyRate) {
        this.currencyRate = currencyRate;
    }

    public String getSofa_price_add() {
        return sofa_price_add;
    }

    public void setSofa_price_add(String sofa_price_add) {
        this.sofa_price_add = sofa_price_add;
    }

    public String getAmazon_s3_bucket_name() {
        return amazon_s3_bucket_name;
    }

    public void setAmazon_s3_bucket_name(String amazon_s3_bucket_name) {
        this.amazon_s3_bucket_name = amazon_s3_bucket_name;
    }

    public String getLabel_show_in_home() {
        return label_show_in_home;
    }

    public void setLabel_show_in_home(String label_show_in_home) {
        this.label_show_in_home = label_show_in_home;
    }

    public String getMedal_price() {
        return medal_price;
    }

    public void setMedal_price(String medal_price) {
        this.medal_price = medal_price;
    }

    public String getMax_size_upload_file() {
        return max_size_upload_file;
    }

    public void setMax_size_upload_file(String max_size_upload_file) {
        this.max_size_upload_file = max_size_upload_file;
    }

    public String getPath_share_image() {
        return path_share_image;
    }

    public void setPath_share_image(String path_share_image) {
        this.path_share_image = path_share_image;
    }

    public String getPath_temp() {
        return path_temp;
    }

    public void setPath_temp(String path_temp) {
        this.path_temp = path_temp;
    }

    public String getAmazon_s3_address() {
        return amazon_s3_address;
    }

    public void setAmazon_s3_address(String amazon_s3_address) {
        this.amazon_s3_address = amazon_s3_address;
    }

    public String getNew_label_id() {
        return new_label_id;
    }

    public void setNew_label_id(String new_label_id) {
        this.new_label_id = new_label_id;
    }

    public String getSign_by_account_pwd() {
        return sign_by_account_pwd;
    }

    public void setSign_by_account_pwd(String sign_by_account_pwd) {
        this.sign_by_account_pwd = sign_by_account_pwd;
    }

    /**
     * Blank gives defVaule, otherwise the stored command string.
     */
    public String getGoma_lotto_command(String defVaule) {
        if (StringUtils.isBlank(goma_lotto_command)) {
            return defVaule;
        }
        return goma_lotto_command;
    }

    public void setGoma_lotto_command(String goma_lotto_command) {
        this.goma_lotto_command = goma_lotto_command;
    }

    /**
     * Blank gives defVaule, otherwise the stored number string.
     */
    public String getGoma_lotto_smcenter(String defVaule) {
        if (StringUtils.isBlank(goma_lotto_smcenter)) {
            return defVaule;
        }
        return goma_lotto_smcenter;
    }

    public void setGoma_lotto_smcenter(String goma_lotto_smcenter) {
        this.goma_lotto_smcenter = goma_lotto_smcenter;
    }

    /**
     * Blank skips parsing and returns defVaule. For a non-blank value, "5" gives 5, while "5.0" or
     * "abc" prints a stack trace and falls through to defVaule.
     */
    public int getGoma_lotto_price(int defVaule) {
        if (StringUtils.isBlank(goma_lotto_price) == false) {
            try
            {
                return Integer.valueOf(goma_lotto_price);
            }catch (NumberFormatException e)
            {
                e.printStackTrace();
            }
        }
        return defVaule;
    }

    public void setGoma_lotto_price(String goma_lotto_price) {
        this.goma_lotto_price = goma_lotto_price;
    }

    /**
     * Blank gives defVaule, otherwise the stored play string.
     */
    public String getGoma_lotto_play(String defVaule) {
        if (StringUtils.isBlank(goma_lotto_play)) {
            return defVaule;
        }
        return goma_lotto_play;
    }

    public void setGoma_lotto_play(String goma_lotto_play) {
        this.goma_lotto_play = goma_lotto_play;
    }

    public String getMulti_plat_inbox_support() {
        return multi_plat_inbox_support;
    }

    public void setMulti_plat_inbox_support(String multi_plat_inbox_support) {
        this.multi_plat_inbox_support = multi_plat_inbox_support;
    }

    /**
     * Blank gives the fixed string "200"; the value stays a string, so callers parse it.
     */
    public String getCash_out_currency_rate() {
        if (StringUtils.isBlank(cash_out_currency_rate)) {
            return "200";
        }
        return cash_out_currency_rate;
    }

    public void setCash_out_currency_rate(String cash_out_currency_rate) {
        this.cash_out_currency_rate = cash_out_currency_rate;
    }

    /**
     * Builds the text by reflection over every field, so new fields show up without edits here.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}

/*
 * Holds the payload of several server responses in one Serializable class. AvatarPostBean,
 * BaseInfoGetBean, DailyDataBean, FwBindInfoPutBean, GeneticInfoGetBean and TrendChartBean each
 * expose a Data through getData(). Each response fills only the fields it carries, so the rest
 * keep Java defaults: 0, false or null. Fields are package-private and only token and authCode
 * have setters, so every other value can be set only from inside this package or by reflection.
 * The fields fall into groups: profile and warning counters, home-page trend lists, family-history
 * strings, base-info strings, and a day's problem periods with paging flags.
 */
package com.pelrorix.module_network.Bean;

import com.pelrorix.module_utils.CustomizeView.TrendBean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable lets a whole instance be written with Java serialization, which succeeds only if
 * every non-null field value, including list elements such as TrendBean and ProblemBean, is itself
 * serializable.
 */
public class Data implements Serializable {

    /**注册者姓名*/
    String name;
    /**注册者生日*/
    String birthday;
    /**注册城市*/
    String city;
    /**性别*/
    int sex;
    /**是否已设置visualHeight*/
    boolean hasValidData;
    /**当天户外时长，单位：分钟*/
    int outsideTime;
    /**目前主页上显示的总趋势对应的评价*/
    int overview;
    /**全天过矫次数*/
    int overWarnCount;
    /**近距离智能作业次数*/
    int nearWarnCountSmart;
    /**近距离全局作业次数*/
    int nearWarnCountAll;

    int state;

    public String getAppVersion() {
        return appVersion;
    }

    /**app版本*/
    String appVersion;

    String link;
    /**
     * A missing value reads as 0, which the note maps to not shown; getFlag returns the raw int,
     * so any other number reaches callers unchanged.
     */
    int flag;//0：不显示   1：显示

    /**
     * 获取基本信息时服务器返回的内容
     */

    String avatar;//头像url

    //近距离基础能力
    int baseProx;
    //近距离智能作业距离
    int nearWorkProx;
    //远距离智能作业距离
    int overLookProx;
    //矫正视力标识位
    int authCode;

    /**
     * Five separate int values read through getAux20 to getAux60; FwBindInfoDao carries fields
     * with the same five names, and each defaults to 0 when absent.
     */
    int aux20, aux30, aux40, aux50, aux60;

    //淘宝绑定标志位
    int writeBack;

    /**
     * 服务器同步时间
     */
    String lastSyncTime;//最近同步时间
    /**
     * Besides authCode, this is the only field with a setter, so code holding a Data can replace
     * the token in place, and every other reference to the same instance then sees the new value.
     */
    String token;

    /**
     * 佩戴状态
     */
    int tired;

    /**
     * 判因代码
     */
    int judgeReason;

    String description;

    /**
     * Boxed, so it is null when never set; getReal() passes that null through, and unboxing it
     * into a boolean throws NullPointerException.
     */
    Boolean real;

    public String getLink() {
        return link;
    }

    public int getFlag() {
        return flag;
    }

    public String getDescription() {
        return description;
    }

    public Boolean getReal() {
        return real;
    }

    public int getBaseProx() {
        return baseProx;
    }

    public int getNearWorkProx() {
        return nearWorkProx;
    }

    public int getOverLookProx() {
        return overLookProx;
    }

    public int getAux20() {
        return aux20;
    }

    public int getAux30() {
        return aux30;
    }

    public int getAux40() {
        return aux40;
    }

    public int getAux50() {
        return aux50;
    }

    public int getAux60() {
        return aux60;
    }

    public int getWriteBack() {
        return writeBack;
    }

    public int getJudgeReason() {
        return judgeReason;
    }

    public int getOverWarnCount() {
        return overWarnCount;
    }


    public int getNearWarnCountSmart() {
        return nearWarnCountSmart;
    }

    public int getNearWarnCountAll() {
        return nearWarnCountAll;
    }

    public String getLastSyncTime() {
        return lastSyncTime;
    }

    public int getTired() {
        return tired;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * 眼部贴当前状态
     */
    int itemValueSum;


    /**
     * 过矫
     */
    int overLookWarnCount;

    public int getItemValueSum() {
        return itemValueSum;
    }

    public int getOverLookWarnCount() {
        return overLookWarnCount;
    }


    public int getNearWorkWarnAllCount() {
        return nearWorkWarnAllCount;
    }

    int nearWorkWarnAllCount;

    public int getOverLookWarn() {
        return overLookWarn;
    }

    int overLookWarn;




    public int getNearWorkWarnAll() {
        return nearWorkWarnAll;
    }

    public int getNearWorkWarnSmart() {
        return nearWorkWarnSmart;
    }

    int nearWorkWarnAll;
    /**
     * 智能作业不良的预警开关
     */
    int nearWorkWarnSmart;

    public int getOverview() {
        return overview;
    }

    public boolean isHasValidData() {
        return hasValidData;
    }

    public String getName() {
        return name;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCity() {
        return city;
    }

    public int getSex() {
        return sex;
    }

    public int getOutsideTime() {
        return outsideTime;
    }

    public int getNearWorkWarnCount() {
        return nearWorkWarnCount;
    }


    /**
     * Kept apart from nearWorkWarnAllCount, nearWarnCountAll and nearWarnCountSmart; each counter
     * has its own getter, and none is derived from another here.
     */
    int nearWorkWarnCount;
    /*---------------------------------首页趋势获取内容--------------------------------------*/

    /**
     * 三个从远视到近视的一组数据 近距离阅读趋势和弹窗趋势
     */
    //距离
    int dis;
    /**
     * Home-trend list read alongside dis and angle; getTrendList returns this same reference, so
     * edits made by one caller reach every holder of this Data.
     */
    List<TrendBean> trendList;

    //角度
    int angle;

    //光照
    List<TrendBean> list;

    public int getDis() {
        return dis;
    }

    public List<TrendBean> getTrendList() {
        return trendList;
    }

    public int getAngle() {
        return angle;
    }

    public List<TrendBean> getList() {
        return list;
    }

    public boolean isWarnCountChange() {
        return warnCountChange;
    }

    /**
     * Primitive, so an absent value reads as false.
     */
    boolean warnCountChange;


    /*---------------------------------------------首页的数据---------------------------------------------*/

    /**
     * Data内的日常数据 三个一组的
     */
    List<TrendBean> disList;

    List<TrendBean> luxList;

    List<TrendBean> angleList;

    List<TrendBean> outsideList;

    List<TrendBean> tiredList;


    /**
     * Data内的日常数据 只要显示数字的
     */
    List<TrendBean> disDescribeList;

    List<TrendBean> luxDescribeList;

    List<TrendBean> tiredDescribeList;

    List<TrendBean> angleDescribeList;

    List<TrendBean> outsideDescribeList;

    /**
     * The lists disList, luxList, angleList, outsideList and tiredList pair by name with the five
     * DescribeList fields; each getter returns its field directly, with no copy, and null unless
     * the field was filled.
     */
    public List<TrendBean> getDisList() {
        return disList;
    }

    public List<TrendBean> getLuxList() {
        return luxList;
    }

    public List<TrendBean> getAngleList() {
        return angleList;
    }

    public List<TrendBean> getOutsideList() {
        return outsideList;
    }

    public List<TrendBean> getTiredList() {
        return tiredList;
    }

    public List<TrendBean> getDisDescribeList() {
        return disDescribeList;
    }

    public List<TrendBean> getLuxDescribeList() {
        return luxDescribeList;
    }

    public List<TrendBean> getTiredDescribeList() {
        return tiredDescribeList;
    }

    public List<TrendBean> getAngleDescribeList() {
        return angleDescribeList;
    }

    public List<TrendBean> getOutsideDescribeList() {
        return outsideDescribeList;
    }

    /**
     * Data内的过矫详情，目前只要显示数字
     */
    public List<TrendBean> getOverList() {
        return overList;
    }

    List<TrendBean> overList;

    /**
     * Data内的近距离智能，有四个，近，远 浏览，作业
     */
    public List<TrendBean> getNearListSmart() {
        return nearListSmart;
    }

    public List<TrendBean> getShakeListSmart() {
        return shakeListSmart;
    }

    public List<TrendBean> getShakeListAll() {
        return shakeListAll;
    }

    public List<TrendBean> getNearListAll() {
        return nearListAll;
    }

    /**
     * Smart and All variants exist for both the near and the shake lists; the four are
     * independent, and any one may be null while the others are filled.
     */
    List<TrendBean> nearListSmart;

    List<TrendBean> shakeListSmart;

    List<TrendBean> shakeListAll;

    List<TrendBean> nearListAll;

    /**
     * Data内的弹窗趋势，有两个，碎片时间和枕边表现
     */
    /**
     * 拿到更改趋势前的原生趋势
     */
    public List<TrendBean> getCardList() {
        return cardList;
    }

    /**
     * 拿到自动补全过的趋势
     */
    public List<TrendBean> getAutoCompletedTrendList() {
        return autoCompletedTrendList;
    }

    /**
     * cardList holds the trend before any change and autoCompletedTrendList the completed one;
     * nothing in this class derives one from the other.
     */
    List<TrendBean> cardList;
    /**
     * Private, unlike its neighbours, so other code in this package cannot set it directly; only
     * this class or reflection can.
     */
    private List<TrendBean> autoCompletedTrendList;

    /*---------------------------------------------家族史的数据---------------------------------------------*/
    String fathDiopLeft;
    /**
     * Twelve strings, a left and a right value for six relatives, matching GeneticInfoDao field
     * for field; values stay as text, so any parsing is left to the caller.
     */
    String fathDiopRight;
    String mothDiopLeft;
    String mothDiopRight;
    String grandpaDiopLeft;
    String grandpaDiopRight;
    String grandmaDiopLeft;
    String grandmaDiopRight;
    String mGrandmaDiopLeft;
    String mGrandmaDiopRight;
    String mGrandpaDiopLeft;
    String mGrandpaDiopRight;

    public String getFathDiopLeft() {
        return fathDiopLeft;
    }

    public String getFathDiopRight() {
        return fathDiopRight;
    }

    public String getMothDiopLeft() {
        return mothDiopLeft;
    }

    public String getMothDiopRight() {
        return mothDiopRight;
    }

    public String getGrandpaDiopLeft() {
        return grandpaDiopLeft;
    }

    public String getGrandpaDiopRight() {
        return grandpaDiopRight;
    }

    public String getGrandmaDiopLeft() {
        return grandmaDiopLeft;
    }

    public String getGrandmaDiopRight() {
        return grandmaDiopRight;
    }

    public String getmGrandmaDiopLeft() {
        return mGrandmaDiopLeft;
    }

    public String getmGrandmaDiopRight() {
        return mGrandmaDiopRight;
    }

    public String getmGrandpaDiopLeft() {
        return mGrandpaDiopLeft;
    }

    public String getmGrandpaDiopRight() {
        return mGrandpaDiopRight;
    }

    /*---------------------------------------------基础信息的数据---------------------------------------------*/
    /**
     * 基础信息数据
     */
    //角膜曲率半径--------------------
    String kchmLeft;  //左眼kchm
    /**
     * These base-info strings share their names with EyeInfoPutDao's fields, so a value read here
     * can be passed to the matching setter there without conversion.
     */
    String kchmRight;//右眼kchm
    String axlLeft;  //左眼axl
    String axlRight;//右眼axl
    //瞳距----------------------------
    String pd;
    String pn;
    //前房深度-------------------------
    String ac;
    //眼压----------------------------
    String bcc;
    //调节力--------------------------
    String pra;
    String nra;
    //视网膜敏感度--------------------
    String senLeft;
    String senRight;
    String senDouble;
    //角膜地形图----------------------
    String diopLeft;
    String diopRight;
    //瞳孔是否异常---------------------
    String pupil;
    //能力视力-------------------------
    String ucvaLeft;
    String ucvaRight;
    //屈光检查-------------------------
    String spectLeft;
    String spectRight;
    //综合验光-------------------------
    String bscvaLeft;
    String bscvaRight;
    String eyeHealth;

    /**
     * 当天的用眼健康走势图数据
     */
    List<ProblemBean> problemList;

    /**
     * Boxed Long, null when absent; unboxing getLastUpdateTime() into a long then throws
     * NullPointerException.
     */
    Long lastUpdateTime;

    //亮度
    int lux;
    //阅读时长
    int readTime;
    //返回当前是否有前一天的数据 0--无  1--有
    int hasPreDay;
    //返回当前是否有后一天的数据
    int hasNextDay;

    /**
     * Periods of the day, each with a start, an end and a mode; null unless the response carries
     * them.
     */
    public List<ProblemBean> getProblemList() {
        return problemList;
    }

    public Long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public int getLux() {
        return lux;
    }

    public int getReadTime() {
        return readTime;
    }

    /**
     * Uses 0 for none and 1 for present, per the note; hasNextDay has the same int type, and both
     * read 0 when absent.
     */
    public int getHasPreDay() {
        return hasPreDay;
    }

    public int getHasNextDay() {
        return hasNextDay;
    }

    public String getKchmLeft() {
        return kchmLeft;
    }

    public String getKchmRight() {
        return kchmRight;
    }

    public String getAxlLeft() {
        return axlLeft;
    }

    public String getAxlRight() {
        return axlRight;
    }

    public String getPd() {
        return pd;
    }

    public String getPn() {
        return pn;
    }

    public String getAc() {
        return ac;
    }

    public String getBcc() {
        return bcc;
    }

    public String getPra() {
        return pra;
    }

    public String getNra() {
        return nra;
    }

    public String getSenLeft() {
        return senLeft;
    }

    public String getSenRight() {
        return senRight;
    }

    public String getSenDouble() {
        return senDouble;
    }

    public String getDiopLeft() {
        return diopLeft;
    }

    public String getDiopRight() {
        return diopRight;
    }

    public String getPupil() {
        return pupil;
    }

    public String getUcvaLeft() {
        return ucvaLeft;
    }

    public String getUcvaRight() {
        return ucvaRight;
    }

    public String getSpectLeft() {
        return spectLeft;
    }

    public String getSpectRight() {
        return spectRight;
    }

    public String getBscvaLeft() {
        return bscvaLeft;
    }

    public String getBscvaRight() {
        return bscvaRight;
    }

    public int getState() {
        return state;
    }

    public String getEyeHealth() {
        return eyeHealth;
    }

    public String getToken() {
        return token;
    }

    /**
     * Replaces the token on this instance, so any other reference to the same Data sees the
     * change.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public int getAuthCode() {
        return authCode;
    }

    /**
     * Counterpart setter for authCode and the only mutator besides setToken.
     */
    public void setAuthCode(int authCode) {
        this.authCode = authCode;
    }
}

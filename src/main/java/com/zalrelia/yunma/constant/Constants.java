/*
 * Groups the app's shared constants into nested holder classes: preference keys and storage path
 * fragments, broadcast action names, database column and table names, download and player state
 * codes, grade classification codes, activity request codes and handler message codes. Other code
 * refers to them as Constants.Inner.NAME, so each value is an agreement between whoever writes a
 * preference, intent, row or message and whoever reads it. Every member is a compile-time constant
 * except one: StaticVariables holds a single mutable flag shared across the whole process. Several
 * URL values are built by joining HTTP_URL with a path when the class initialises.
 */
package com.zalrelia.yunma.constant;

/**
 * 静态常量定义
 */
public class Constants {

    /**
     * A non-static inner class that holds only static final constants. Java permits this because
     * each one is a compile-time constant. Callers read it as Constants.PublicConstants.NAME
     * without creating any instance.
     */
    public class PublicConstants {
        // 一次性的存放全局的变量
        public static final String SHARED_PREFERENCES_NAME = "yunma_sharedpreferences";

        //是否是第一次进入应用
        public static final String FIRST_IN = "version2_first";

        // HTTP主要地址
        public static final String HTTP_URL = "http://www.learning-site.example/";

        // HTTP URL
        public static final String URL_SUFFIX = "&fm=ios";
        /**
         * Both suffixes start with '&', so they form a valid query only when appended to a URL
         * that already contains '?'. For example, SEARCH_URL + "math" + URL_SUFFIX ends in
         * "?keywords=math&fm=ios". The keyword is not encoded here, so callers must handle spaces
         * and symbols themselves.
         */
        public static final String NO_PLAYER_SUFFIX = "&play=no";


        // 题目地址
        public static final String PAGE_DETAIL_URL = HTTP_URL + "index.php/exampage/index/";

        // 文件存储路经
        public static final String FILE_SAVE_PATH = "/yunma/files";
        //头像存储路径
        public static final String IMAGE_SAVE_PATH = "/yunma/images/";
        //缓存路径
        public static final String IMAGE_CACHE_PATH = "/yunma/cache";
        //视频存放路径
        public static final String VIDEO_SAVE_PATH = "/yunma/videos";

        //后缀名
        public static final String IMAGE_SUFFIX_NAME = ".yunma";


        //年级列表
        public static final String GRAGE = "grade";


        /**
         * This is a bare key string, not a path or URL, so changing its text affects any code that
         * looks values up by it.
         */
        public static final String HEADER = "header";//头

        //首页包名
        public static final String HOME_PACKAGE_NAME = "home_page";
        /**
         * Page identifiers are told apart only by their string values, so each must stay unique.
         * SEARCH_PACKAGE_NAMEM is used under that exact name.
         */
        public static final String CLASSIFICATION_PACKAGE_NAME = "classification_page";
        public static final String RECOMMEND_PACKAGE_NAME = "recommend_page";
        public static final String MAIN_PACKAGE_NAME = "main_page";
        public static final String SEARCH_PACKAGE_NAMEM = "search_page";

        // 搜索的URL
        public static final String SEARCH_URL = HTTP_URL + "index.php/search/result?keywords=";
        //日志存储路径
        public static final String LOG_SAVE_PATH = "/yunma/log";
        // 头像地址
        public static final String HEAD_IMAGE_IP = HTTP_URL;
        //头像文件名
        public static final String HEAD_IMAGE_FILE_NAME = "headImage.jpg";

        //登陆用户数据报名
        public static final String USER_TOKEN = "user_token";
        /**
         * These keys name the signed-in user's fields and are all distinct, so saved values never
         * overwrite each other. TARGET's key text is "password". Renaming a Java constant is
         * harmless, but changing a key's string value cuts off anything already saved under the
         * old text.
         */
        public static final String MEMBER_ID = "member_id";
        public static final String PHONE_NUMBER = "phone_number";
        public static final String NICKNAME = "nickname";
        public static final String SEX = "sex";
        public static final String SCHOOL = "school";
        public static final String TARGET = "password";

        //跳转地址
        public static final String TO_VIDEO_URL1 = "http://www.learning-site.example/player/";
        /**
         * The video address is built in three parts: TO_VIDEO_URL1, then a path segment, then
         * TO_VIDEO_URL2, then the token. TO_VIDEO_URL2 begins with '?' because it opens the query
         * after the path. It ends with "userToken=" so the token value must be appended last,
         * giving "...player/<segment>?fm=ios&userToken=<token>".
         */
        public static final String TO_VIDEO_URL2 = "?fm=ios&userToken=";

        //**********ACTION*************//
        public static final String DESCRIPTOR = "com.umeng.share";
        /**
         * These are the platform's standard intent action and category strings. Intents match them
         * by exact text, so the spelling must not change.
         */
        public static final String CALL_PHONE = "android.intent.action.CALL";
        public static final String CATEGORY =  "android.intent.category.DEFAULT";

        //广告
        public static final String AD_IS_CHANGE = "ad_is_change";
        /**
         * Keys for advertisement data. Each value is distinct, so entries saved under one key
         * never collide with another.
         */
        public static final String AD_IMAGE_SIZE = "ad_image_size";
        public static final String AD_PARAMETER = "ad_parameter";

        public static final String AD_PAGE_SRC = "ad_page_src";
        /**
         * Unlike the keys around it, this value is a name used for the ad image rather than a
         * lookup key.
         */
        public static final String AD_PAGE_IMAGE_NAME  = "yunmaAd";
        public static final String AD_TIME  = "ad_time";
        public static final String AD_SIGN  = "ad_sign";

    }


    /**
     * APP 广播
     */
    public class BroadcastReceiverActions {
        /**
         * 广播返回主页
         */
        public static final String BACK_TO_HOME = "back.to.home";

        /**
         * 广播 收藏视频
         */
        public static final String COLLECTION_SUCCESS = "collect.success.main";

        /**
         * 广播 新增评论
         */
        public static final String NEW_POINT = "newpoint";

        /**
         * 广播 点击消息列表中的一个或全部消息发生变化
         */
        public static final String ACTION_QUERY_MY_MESSAGE = "action_query_my_message";

        /**
         * 退出登录
         */
        public static final String EXIT_APP = "exit_app_action";

        /**
         * 获取验证码
         */
        public static final String GET_SMS_ACTION="android.provider.Telephony.SMS_RECEIVED";

        /**
         * 统计退出的个数
         */
        public static final String EXIT_NUM_ACTION="com.exit.num";

        /**
         * 修改用户的个人信息成功，刷新mainActivity的login信息
         */
        public static final String ACTION_CHANGE_INFO_SUCCESS = "action_change_info_success";

        /**
         * 修改用户的手机号成功
         */
        public static final String ACTION_CHANGE_PHONE_SUCCESS = "action_change_phone_success";



        //**********ACTION*************//
        // 更换网址
        public static final String URL_CHANGE_ACTION="url.change.action";



        /**
         * 下载开始广播
         */
        public static final String ACTION_DOWNLOADSTART = "action_download_start";

        /**
         * 下载中广播
         */
        public static final String ACTION_DOWNLOADING = "action_downloading";

        /**
         * 下载失败广播
         */
        public static final String ACTION_DOWNLOAD_FAILED = "action_download_failed";

        /**
         * 下载完成广播
         */
        public static final String ACTION_DOWNLOAD_FINISH = "action_download_finish";


        /**
         * Pause的广播
         */
        public static final String ACTION_PAUSE = "action_pause";
        /**
         * PauseFinish广播
         */
        public static final String ACTION_PAUSE_FINISH = "action_pause_finish";

        /**
         * Continue广播
         */
        public static final String ACTION_CONTINUE = "action_continue";

        /**
         * 下载完成的删除广播
         */
        public static final String ACTION_FINISH_TO_CANCEL = "action_finish_to_cancel";

        /**
         * waiting的删除广播
         */
        public static final String ACTION_WAITING_TO_CANCEL = "action_waiting_to_cancel";

        /**
         * pause到cancel的广播
         */
        public static final String ACTION_PAUSE_TO_CANCEL = "action_pause_to_cancel";

        /**
         * 暂停的广播
         */
        public static final String ACTION_BOOK_PAUSE = "action_book_pause";

        /**
         * 下载取消广播
         */
        public static final String ACTION_DOWNLOAD_CANCEL = "action_download_cancel";

        /**
         * 下载取消完成的广播
         */
        public static final String ACTION_DOWNLOAD_CANCEL_FINISH = "action_download_cancel_finish";

        /**
         * 下载中的删除广播
         */
        public static final String ACTION_BOOK_CANCEL = "action_book_cancel";

        /**
         * 下载中的删除完成的广播
         */
        public static final String ACTION_BOOK_CANCEL_FINISH = "action_book_cancel_finish";

        /**
         * 暂停完成的广播
         */
        public static final String ACTION_BOOK_PAUSE_FINISH = "action_book_pause_finish";

        /**
         * 完成的广播
         */
        public static final String ACTION_BOOK_FINISH = "action_book_finish";

        /**
         * 视频下载
         */
        public static final String ACTION_VIDEO_DOWNLOAD = "action_video_download";
    }

    /**
     * 数据库常量
     */
    public class DatabaseContants {
        // 数据库常量
        public static final String ID = "id";
        /**
         * These values are database column names. If one changes after a table already exists on a
         * device, queries using the new text will no longer find the old column unless the schema
         * is migrated.
         */
        public static final String BOOK_ID = "bookId";
        public static final String VIDEO_COUNT = "videoCount";
        public static final String IMAGE_URL = "imageUrl";
        public static final String NAME = "name";
        /**
         * DEFINITION and DEFINITION_VALUE are two separate columns, so a row can carry both a
         * label and a value for quality.
         */
        public static final String DEFINITION = "definition";// 可识音清晰度
        public static final String DEFINITION_VALUE = "definitionValue";// 清晰度值
        public static final String DOWNLOAD_STATUS = "downloadStatus";// 状态
        public static final String DOWNLOAD_POTENCY = "downloadPotency";// 下载进度
        public static final String VIDEO_SIZE = "videoSize";// 缓存视频大小
        public static final String VIDEO_FILE_NAME = "videoFileName";// 缓存文件名
        public static final String DOWNLOAD_URL = "downloadUrl";//缓存网址
        /**
         * Both the constant name and its column text keep the spelling "quesition". Any query or
         * schema must use this exact text.
         */
        public static final String QUESITION_ID = "quesitionId";//题
        public static final String QUESTION_CONTENTS = "questionContents";
        public static final String VIDEOID_FOR_BOOK_TABLE = "videoIdForBook_table";


        //录本数据库
        public static final String BOOK_TABLE_NAME = "book_table";
        //录视频数据库
        public static final String VIDEO_TABLE_NAME = "video_table";
    }

    /**
     * Status codes run from 1 to 5, all distinct. Because none is 0, an int left at its default
     * value matches no status and needs its own handling.
     */
    public class DownloadStatus {
        public static final int NO_DOWNLOAD = 1;//未下载
        public static final int DOWNLOADING = 2;//下载中
        public static final int PAUSE = 3;//暂停中
        public static final int DOWNLOAD_SUCCESS = 4;//下载成功
        public static final int WAITING = 5;//等待中
    }

    /*
     * 以下String类型为四级分类标识
     * 0:1  小学
     * 0:20 初中
     * 0:33 高中
     * 0:43 其它
     * 0:20:21  初一
     * 0:20:24  初二
     * 0:20:27  初三
     * 0:20:30  初四
     * 0:20:21:22 初一上
     * 0:20:21:23 初一下
     */
    //年级指标
    public class GradeValues {
        /**
         * Each grade code is a colon-separated path of ids that always ends in ':'. The trailing
         * colon keeps prefix checks exact. PRIMARY "0:1:" is a prefix of "0:1:17:18:", but it is
         * not a prefix of a code such as "0:17:", which "0:1" alone would wrongly match.
         */
        public static final String PRIMARY = "0:1:";//小学
        public static final String PRIMARY_GRADE_ONE = "0:1:2:";//小学一年级
        public static final String PRIMARY_GRADE_TWO = "0:1:5:";//小学二年级
        public static final String PRIMARY_GRADE_THREE = "0:1:8:";//小学三年级
        public static final String PRIMARY_GRADE_FORE = "0:1:11:";//小学四年级
        public static final String PRIMARY_GRADE_FIVE = "0:1:14:";//小学五年级
        public static final String PRIMARY_GRADE_SIX = "0:1:17:";//小学六年级
        /**
         * Each grade reserves three consecutive ids: the grade itself, then its first term, then
         * its second term. Grade one uses 2, 3 and 4, and grade two starts at 5. A term code is
         * its grade code with one more id added, so it extends the grade as a prefix.
         */
        public static final String PRIMARY_GRADE_ONE_UP = "0:1:2:3:";//一年级上学期
        public static final String PRIMARY_GRADE_TWO_UP = "0:1:5:6:";//二年级上学期
        public static final String PRIMARY_GRADE_THREE_UP = "0:1:8:9:";//三年级上学期
        public static final String PRIMARY_GRADE_FORE_UP = "0:1:11:12:";//四年级上学期
        public static final String PRIMARY_GRADE_FIVE_UP = "0:1:14:15:";//五年级上学期
        public static final String PRIMARY_GRADE_SIX_UP = "0:1:17:18:";//六年级上学期
        public static final String PRIMARY_GRADE_ONE_DOWN = "0:1:2:4:";//一年级下学期
        public static final String PRIMARY_GRADE_TWO_DOWN = "0:1:5:7:";//二年级下学期
        public static final String PRIMARY_GRADE_THREE_DOWN = "0:1:8:10:";//三年级下学期
        public static final String PRIMARY_GRADE_FORE_DOWN = "0:1:11:13:";//四年级下学期
        public static final String PRIMARY_GRADE_FIVE_DOWN = "0:1:14:16:";//五年级下学期
        public static final String PRIMARY_GRADE_SIX_DOWN = "0:1:17:19:";//六年级下学期
        /**
         * Junior ids continue where primary ends at 19, starting from 20. Each junior grade again
         * takes three consecutive ids: 21, 24, 27 and 30.
         */
        public static final String JUNIOR = "0:20:";//初中
        public static final String JUNIOR_GRADE_ONE = "0:20:21:";//初中一年级
        public static final String JUNIOR_GRADE_TWO = "0:20:24:";//初中二年级
        public static final String JUNIOR_GRADE_THREE = "0:20:27:";//初中三年级
        /**
         * Junior has a fourth grade (30, with terms 31 and 32), unlike primary's six grades or
         * senior's three. Code that walks these levels must not assume one fixed count per stage.
         */
        public static final String JUNIOR_GRADE_FORE = "0:20:30:";//初中四年级
        public static final String JUNIOR_GRADE_ONE_UP = "0:20:21:22:";//初中一年级上学期
        public static final String JUNIOR_GRADE_TWO_UP = "0:20:24:25:";//初中二年级上学期
        public static final String JUNIOR_GRADE_THREE_UP = "0:20:27:28:";//初中三年级上学期
        public static final String JUNIOR_GRADE_FORE_UP = "0:20:30:31:";//初中四年级上学期
        public static final String JUNIOR_GRADE_ONE_DOWN = "0:20:21:23:";//初中一年级下学期
        public static final String JUNIOR_GRADE_TWO_DOWN = "0:20:24:26:";//初中二年级下学期
        public static final String JUNIOR_GRADE_THREE_DOWN = "0:20:27:29:";//初中三年级下学期
        public static final String JUNIOR_GRADE_FORE_DOWN = "0:20:30:32:";//初中四年级下学期
        /**
         * Senior ids continue from 33, after junior's last id of 32. Its three grades start at 34,
         * 37 and 40, and its final term id is 42.
         */
        public static final String SENIOR = "0:33:";//高中
        public static final String SENIOR_GRADE_ONE = "0:33:34:";//高中一年级
        public static final String SENIOR_GRADE_TWO = "0:33:37:";//高中二年级
        public static final String SENIOR_GRADE_THREE = "0:33:40:";//高中三年级
        public static final String SENIOR_GRADE_ONE_UP = "0:33:34:35:";//高中一年级上学期
        public static final String SENIOR_GRADE_TWO_UP = "0:33:37:38:";//高中二年级上学期
        public static final String SENIOR_GRADE_THREE_UP = "0:33:40:41:";//高中三年级上学期
        public static final String SENIOR_GRADE_ONE_DOWN = "0:33:34:36:";//高中一年级下学期
        public static final String SENIOR_GRADE_TWO_DOWN = "0:33:37:39:";//高中二年级下学期
        public static final String SENIOR_GRADE_THREE_DOWN = "0:33:40:42:";//高中三年级下学期
        /**
         * OTHER takes id 43, the next after senior's 42, and has no grade or term codes beneath
         * it.
         */
        public static final String OTHER = "0:43:";//其它
    }

    /**
     * 请求码
     */
    public class RequestCode {
        /**
         * Request codes are distinct integers from 1 to 10, so one result handler can tell every
         * request apart. They overlap with HandlerWhat values, so the two sets must never be
         * compared against each other.
         */
        public static final int TWO_DIMENSIONAL = 1;

        public static final int TAKE_PICTURE = 2;

        public static final int CHOOSE_PICTURE = 3;

        public static final int CUT_PICTURE = 4;

        public static final int CHANGE_DATA_FINISH = 5;

        public static final int CHOOSE_GRADE = 6;

        public static final int QUERY_MY_MSG = 7;

        public static final int CHOOSE_SCHOOL = 8;

        public static final int CHOOSE_NICKNAME = 9;

        public static final int CHOOSE_PHONE = 10;
    }

    /**
     * Activity 之间Handler交互类型
     */
    public class HandlerWhat {
        /**
         * Message codes 1 to 35 are each distinct within this class, so one handler can switch
         * over all of them. A new code needs a value that is not already taken here.
         */
        public static final int HTTP_SUCCESS = 1;

        public static final int HTTP_FAIL = 2;

        public static final int HTTP_ERROR = 3;

        public static final int CONNECTION_AGAIN = 4;

        public static final int HTTP_START = 5;

        public static final int TO_SEARCH = 6;

        public static final int CHOOSE_DATE_FINISH = 7;

        public static final int CHOOSE_SEX_FINISH = 8;

        public static final int AD_CHANGE_ATTO = 9;
        //头像上传
        public static final int HEADIMAGE_UPLOAD_SUCCESS = 10;
        public static final int HEADIMAGE_UPLOAD_FAILD = 11;

        // APP更新
        public static final int APP_UPDATE = 12;
        public static final int NOT_APP_UPDATE = 13;
        public static final int DOWNLOAD_NEW_VERSION_FINISH = 14;

        /**
         * HTTP_NULL is separate from HTTP_FAIL and HTTP_ERROR, so a handler can react differently
         * to an empty response.
         */
        public static final int HTTP_NULL = 15;

        public static final int GET_VERIFICATION_SUCCESS = 16;
        public static final int GET_VERIFICATION_FAIL = 17;
        public static final int GET_VERIFICATION_ERROR = 18;

        public static final int COUNT_DOWN = 19;

        public static final int FIRST_BUTTON_CLICK = 20;
        public static final int SECOND_BUTTON_CLICK = 21;

        public static final int DIALOG_BUTTON_CLICK = 22;
        public static final int START_UPDATE = 23;


        /**
         * Download URL lookup reports success and failure with its own pair of codes, not the
         * general HTTP ones.
         */
        public static final int GET_DOWNLOAD_URL_SUCCESS = 24;
        public static final int GET_DOWNLOAD_URL_FAILED = 25;

        public static final int DEL_SUCCESS = 26;
        public static final int DEL_FAIL1 = 27;
        public static final int DELONE_SUCCESS = 28;

        /**
         * The history and search codes split results from empty outcomes, so a handler can show an
         * empty state without treating it as an error.
         */
        public static final int HTTP_HISTORY_SUCCESS = 29;
        public static final int HTTP_SEARCH_SUCCESS = 30;
        public static final int HTTP_SEARCH_NULL = 31;
        public static final int HTTP_SEARCHHIS_NULL = 32;
        /**
         * LOGIN_UNUSED, LOGIN_AGAIN and EXIT_APP take the last values, 33 to 35. A new code should
         * start at 36.
         */
        public static final int LOGIN_UNUSED = 33;
        public static final int LOGIN_AGAIN = 34;
        public static final int EXIT_APP = 35;
    }

    /**
     * 静态变量定义
     */
    public static class StaticVariables {

        /**
         * This is the only non-final member of Constants. It starts as true when the class loads
         * and keeps whatever value was last written, for the life of the process, across every
         * class that reads it.
         */
        public static boolean IsNavigationCanClick = true;
    }


    /**
     * 视频播放器
     */
    public class VideoPlayer {
        /**
         * Video Player Status Quo
         */
        public static final int STATE_IDLE = 1;
        /**
         * Player states run from 1 to 6, all distinct. Because there is no 0 state, an int left at
         * its default value matches none of them and must be set before it is compared.
         */
        public static final int STATE_PREPARING = 2;
        public static final int STATE_BUFFERING = 3;
        public static final int STATE_PAUSE = 4;
        public static final int STATE_PLAY = 5;
        public static final int STATE_ENDED = 6;
    }
}

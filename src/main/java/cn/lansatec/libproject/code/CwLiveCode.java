package cn.lansatec.libproject.code;

/**
 * 活体检测关于错误码相关说明
 */
public interface CwLiveCode {
    /**
     * 成功
     */
    int SUCCESS = 618;

    /**
     * 未检测到人脸
     */
    int NO_FACE = 700;

    /**
     * 检测到多个人脸
     */
    int MULTIPLE_FACE = 701;

    /**
     * 更换人员
     */
    int CHANGE_FACE = 702;

    /**
     * 超时
     */
    int TIME_OUT = 703;

    /**
     * 动作不规范
     */
    int ACTION_NOT_STANDARD = 704;

    /**
     * 重新进行活体
     */
    int RESTART_LIVE = 705;

    /**
     * 失败
     */
    int FAIL = 706;

    /**
     * 劫持
     */
    int HIJACK = 707;

    /**
     * 其它攻击
     */
    int OTHER_ATTACK = 708;

    /**
     * 不安全的运行环境
     */
    int UNSAFE_ENVIRONMENT = 709;

    /**
     * 无相机权限
     */
    int NOT_CAMERA_PERMISSION = 710;

    /**
     * 取消任务
     */
    int LIVE_START_CANCEL = 711;

    /**
     * 取消活体
     */
    int LIVE_CANCEL = 712;

    /**
     * 网络错误
     */
    int NETWORK_ERR = 713;

    /**
     * 初始化失败
     */
    int INIT_FAIL = 714;

    /**
     * 人脸 算法模型 初始化失败
     */
    int LIVE_INIT_MODEL_FAIL = 715;

    /**
     * 人脸 算法其它初始化错误
     */
    int LIVE_INIT_OTHER_FAIL = 716;

    /**
     * UI 界面暂不支持
     */
    int UI_NOT_SUPPORT = 717;
    /**
     * 包名不支持
     */
    int PACKAGE_NAME_NOT_SUPPORT = 718;

}

/*
 * Holds the settings for one face liveness check and hands them to Builder to start the check.
 * Every setter stores its value and returns this, so settings chain in one expression; a few
 * setters clamp their input and the rest store it as given. Callbacks, the UI and face-track
 * classes and the parameter encoder are transient, so they stay with this instance and drop out of
 * any serialized copy. getRandomActionList turns actionList, actionCount and randomAction into the
 * action sequence. It shuffles actionList in place and writes the clamped count back, and clone
 * gives each copy its own list to shuffle.
 */
package cn.lansatec.libproject.config;

import android.content.Context;

import cn.lansatec.libproject.Builder;
import cn.lansatec.libproject.callback.FrontDetectCallback;
import cn.lansatec.libproject.callback.FrontLiveCallback;
import cn.lansatec.libproject.callback.ResultCallBack;
import cn.lansatec.libproject.enc.Base64Enc;
import cn.lansatec.libproject.enc.IEnc;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 活体配置
 */
public class CwLiveConfig implements Serializable {
    /**
     * Fixed so Java serialization does not derive a version from the class shape, which keeps a
     * stored or passed copy readable after compatible changes.
     */
    private static final long serialVersionUID = 1;

    private String licence = "";

    /**
     * Default 3; faceHackCount() raises any value below 1 to 1, so once that setter runs the field
     * holds at least 1.
     */
    private int faceHackCount = 3;

    /**
     * 是否炫彩活体
     */
    private boolean isLiveByFlashColors = false;

    /**
     * 动作组
     */
    private int actionGroup = 1;

    /**
     * 动作个数
     */
    private int actionCount = 3;

    /**
     * 自定义活体动作列表
     */
    private List<Integer> actionList = new ArrayList<>(DEFAULT_ACTION_LIST);
    /**
     * Each config starts with its own copy, so getRandomActionList, which shuffles actionList in
     * place, leaves this order and other configs alone.
     */
    private static final List<Integer> DEFAULT_ACTION_LIST;

    static {
        // Runs once when the class loads, before any instance exists, so the actionList
        // initializer of every new config copies these four values in this order.
        DEFAULT_ACTION_LIST = new ArrayList<Integer>();
        DEFAULT_ACTION_LIST.add(2);
        DEFAULT_ACTION_LIST.add(4);
        DEFAULT_ACTION_LIST.add(16);
        DEFAULT_ACTION_LIST.add(8);
    }

    /**
     * 随机动作
     */
    private boolean randomAction = true;

    /**
     * 是否返回检测结果的图片
     */
    private boolean returnActionPic = false;

    /**
     * 开始动作超时时间
     */
    private int prepareStageTimeout = 0;

    /**
     * 单个动作超时时间
     */
    private int actionStageTimeout = 8;

    /**
     * 是否有声音
     */
    private boolean playSound = true;

    /**
     * 活体检测模式，1 为前端检测
     */
    @HackMode
    private int hackMode = 2;

    private boolean showReadyPage = true;
    private boolean showSuccessResultPage = true;
    private boolean showFailResultPage = true;

    /**
     * 是否开启安全检测
     */
    private boolean checkRuntimeEnvironment = true;
    /**
     * 安全检测未通过时是否拦截
     */
    private boolean interceptUnsafeRuntimeEnvironment = true;

    /**
     * 前后置摄像头
     */
    private int facing = 1;

    /**
     * 保存抬头Logo路径
     */
    private String saveLogoPath = "";

    /**
     * 图片压缩比例
     */
    private int imageCompressionRatio = 100;

    /**
     * 隐藏水印
     */
    private String hiddenWatermask;


    public boolean isLiveByFlashColors(){
        return isLiveByFlashColors;
    }

    public int getFaceHackCount() {
        return faceHackCount;
    }

    /**
     * Example: faceHackCount(0) or faceHackCount(-5) stores 1, while faceHackCount(4) stores 4.
     */
    public CwLiveConfig faceHackCount(int faceHackCount) {
        this.faceHackCount = Math.max(faceHackCount, 1);
        return this;
    }

    public CwLiveConfig liveByFlashColors(boolean isLiveByFlashColors) {
        this.isLiveByFlashColors = isLiveByFlashColors;
        return this;
    }

    /**
     * Clamps again on read, so the reported group is never below 1 whatever the field holds.
     */
    public int getActionGroup() {
        return Math.max(actionGroup, 1);
    }

    public CwLiveConfig actionGroup(int actionGroup) {
        this.actionGroup = Math.max(actionGroup, 1);
        return this;
    }

    /**
     * Starts as null, unlike licence and saveLogoPath, which start as empty strings.
     */
    private String bottomTipsString;

    private boolean beauty = false;
    private int beautyType = 6;

    /**
     * Base64Enc is the default only for objects built with new. Java deserialization does not run
     * this initializer for a Serializable class, so a deserialized config has a null encoder until
     * faceParamsEnc() is called.
     */
    private transient IEnc faceParamsEnc = new Base64Enc();



    /**
     * Every setting takes its field initializer default, so no setter has to be called before use.
     */
    public CwLiveConfig() {

    }

    public CwLiveConfig licence(String licence) {
        this.licence = licence;
        return this;
    }

    /**
     * 设置动作个数
     */
    public CwLiveConfig actionCount(int actionCount) {
        // Stored as given. getRandomActionList later lowers it to the list size, saves that value,
        // and treats 0 as no actions.
        this.actionCount = actionCount;
        return this;
    }

    /**
     * 设置动作列表
     */
    public CwLiveConfig actionList(List<Integer> actionList) {
        // Keeps the caller's list itself, not a copy. getRandomActionList shuffles it in place
        // when randomAction is on, so the caller sees its order change, and a list that rejects
        // set operations makes that shuffle throw UnsupportedOperationException. Null is accepted;
        // getRandomActionList then swaps in an empty list.
        this.actionList = actionList;
        return this;
    }

    /**
     * 是否开始随机动作
     */
    public CwLiveConfig randomAction(boolean randomAction) {
        this.randomAction = randomAction;
        return this;
    }

    /**
     * 是否返回动作图片
     */
    public CwLiveConfig returnActionPic(boolean returnActionPic) {
        this.returnActionPic = returnActionPic;
        return this;
    }

    /**
     * 准备命令时间
     */
    public CwLiveConfig prepareStageTimeout(int prepareStageTimeout) {
        // Negative times become 0: for example, -3 stores 0 while 5 stores 5.
        this.prepareStageTimeout = Math.max(prepareStageTimeout, 0);
        return this;
    }

    /**
     * 动作时间
     */
    public CwLiveConfig actionStageTimeout(int actionStageTimeout) {
        // Unlike prepareStageTimeout, no lower bound is applied here.
        this.actionStageTimeout = actionStageTimeout;
        return this;
    }

    /**
     * 是否有声音
     */
    public CwLiveConfig playSound(boolean playSound) {
        this.playSound = playSound;
        return this;
    }

    public int getHackMode() {
        return hackMode;
    }

    /**
     * The annotation has no members and source retention, so it is dropped at compile time and
     * does not limit which int hackMode accepts.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface HackMode {

    }

    /**
     * Any int is stored; isFrontHack reports true only for 1.
     */
    public CwLiveConfig hackMode(@HackMode int hackMode) {
        this.hackMode = hackMode;
        return this;
    }

    public boolean isShowReadyPage() {
        return showReadyPage;
    }

    public CwLiveConfig showReadyPage(boolean showReadyPage) {
        this.showReadyPage = showReadyPage;
        return this;
    }

    public boolean isShowSuccessResultPage() {
        return showSuccessResultPage;
    }

    public CwLiveConfig showSuccessResultPage(boolean showSuccessResultPage) {
        this.showSuccessResultPage = showSuccessResultPage;
        return this;
    }

    public boolean isShowFailResultPage() {
        return showFailResultPage;
    }

    public CwLiveConfig showFailResultPage(boolean showFailResultPage) {
        this.showFailResultPage = showFailResultPage;
        return this;
    }

    /**
     * 设置是否检测运行环境
     */
    public CwLiveConfig checkRuntimeEnvironment(boolean checkRuntimeEnvironment, boolean interceptUnsafeRuntimeEnvironment) {
        // Both flags are set together, so switching the check on or off always restates whether an
        // unsafe result blocks.
        this.checkRuntimeEnvironment = checkRuntimeEnvironment;
        this.interceptUnsafeRuntimeEnvironment = interceptUnsafeRuntimeEnvironment;
        return this;
    }

    public boolean isCheckRuntimeEnvironment() {
        return checkRuntimeEnvironment;
    }

    public boolean isInterceptUnsafeRuntimeEnvironment() {
        return interceptUnsafeRuntimeEnvironment;
    }

    public int getFacing() {
        return facing;
    }

    public CwLiveConfig facing(int facing) {
        this.facing = facing;
        return this;
    }

    public String getSaveLogoPath() {
        return saveLogoPath;
    }

    public CwLiveConfig saveLogoPath(String saveLogoPath) {
        this.saveLogoPath = saveLogoPath;
        return this;
    }

    public boolean isBeauty() {
        return beauty;
    }

    public CwLiveConfig beauty(boolean beauty) {
        this.beauty = beauty;
        return this;
    }

    private int beautyLevel = 2;

    public int getBeautyLevel() {
        return beautyLevel;
    }

    public CwLiveConfig beautyLevel(int beautyLevel) {
        this.beautyLevel = beautyLevel;
        return this;
    }

    public int getBeautyType() {
        return beautyType;
    }

    public CwLiveConfig beautyType(int beautyType) {
        this.beautyType = beautyType;
        return this;
    }

    public int getActionCount() {
        return actionCount;
    }

    /**
     * Returns the live list, so its order reflects the last shuffle done by getRandomActionList,
     * and changes made through it alter this config.
     */
    public List<Integer> getActionList() {
        return actionList;
    }

    /**
     * Stores the class under fragmentClass, which getFragmentClass reads back.
     */
    public CwLiveConfig ui(Class fragmentClass) {
        this.fragmentClass = fragmentClass;
        return this;
    }

    public boolean isRandomAction() {
        return randomAction;
    }

    public boolean isReturnActionPic() {
        return returnActionPic;
    }

    public int getPrepareStageTimeout() {
        return prepareStageTimeout;
    }

    public int getActionStageTimeout() {
        return actionStageTimeout;
    }

    public boolean isPlaySound() {
        return playSound;
    }

    public String getLicence() {
        return licence;
    }

    /**
     * Transient like the other Class and callback fields, so it is null in a deserialized copy,
     * while clone shares the same reference.
     */
    private transient Class fragmentClass;

    public Class getFragmentClass() {
        return fragmentClass;
    }


    private transient Class faceTrackClass;

    public Class getFaceTrackClass() {
        return faceTrackClass;
    }

    public CwLiveConfig faceTrackClass(Class faceTrackClass) {
        this.faceTrackClass = faceTrackClass;
        return this;
    }

    public int getImageCompressionRatio() {
        return imageCompressionRatio;
    }

    public CwLiveConfig imageCompressionRatio(int imageCompressionRatio) {
        this.imageCompressionRatio = imageCompressionRatio;
        return this;
    }

    public String getHiddenWatermask() {
        return hiddenWatermask;
    }

    public CwLiveConfig hiddenWatermask(String hiddenWatermask) {
        this.hiddenWatermask = hiddenWatermask;
        return this;
    }

    public String getBottomTipsString() {
        return bottomTipsString;
    }

    public CwLiveConfig bottomTipsString(String bottomTipsString) {
        this.bottomTipsString = bottomTipsString;
        return this;
    }

    public IEnc getFaceParamsEnc() {
        return faceParamsEnc;
    }

    public CwLiveConfig faceParamsEnc(IEnc faceParamsEnc) {
        this.faceParamsEnc = faceParamsEnc;
        return this;
    }

    /**
     * The three callbacks are transient; clone hands the same callback objects to the copy.
     */
    private transient FrontLiveCallback frontLiveCallback;

    private transient ResultCallBack resultCallBack;

    private transient FrontDetectCallback frontDetectCallback;

    public FrontLiveCallback getFrontLiveCallback() {
        return frontLiveCallback;
    }

    public CwLiveConfig frontLiveCallback(FrontLiveCallback frontLiveCallback) {
        this.frontLiveCallback = frontLiveCallback;
        return this;
    }

    public ResultCallBack getResultCallBack() {
        return resultCallBack;
    }

    public CwLiveConfig resultCallBack(ResultCallBack resultCallBack) {
        this.resultCallBack = resultCallBack;
        return this;
    }

    public FrontDetectCallback getFrontDetectCallback() {
        return frontDetectCallback;
    }

    public CwLiveConfig frontDetectCallback(FrontDetectCallback frontDetectCallback) {
        this.frontDetectCallback = frontDetectCallback;
        return this;
    }

    /**
     * Derived from hackMode on each call, so it follows any later hackMode() call.
     */
    public boolean isFrontHack() {
        return getHackMode() == 1;
    }


    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionCount {

    }

    /**
     * 返回的列表首位固定为 1；随机时动作 2/4 与 16/8 两组若在列表中出现，结果中各至少保留一个
     */
    public List<Integer> getRandomActionList() {
        // Null is replaced by an immutable empty list, and the empty check below returns before
        // anything could try to shuffle it.
        if (actionList == null) {
            actionList = Collections.emptyList();
        }
        // With no count or no actions the sequence is just the leading 1; for example, actionCount
        // 0 gives [1].
        if (actionCount == 0 || actionList.isEmpty()) {
            List<Integer> randomActionList = new ArrayList<>(8);
            randomActionList.add(0, 1);
            return randomActionList;
        }

        // Writes the clamped value back into the field, so later getActionCount calls see it.
        // Example: 4 actions and actionCount 6 leave actionCount at 4. A negative count passes
        // through this min unchanged and makes subList throw IndexOutOfBoundsException.
        actionCount = Math.min(actionList.size(), actionCount);

        // Ordered mode takes the first actionCount entries without shuffling, so actionList keeps
        // its order. With the default list and count 3 the result is [1, 2, 4, 16].
        if (!isRandomAction()) {
            List<Integer> orderActionList = new ArrayList<>(8);
            orderActionList.add(0, 1);
            orderActionList.addAll(actionList.subList(0, actionCount));
            return orderActionList;
        }

        List<Integer> result = null;

        // The group rule applies only to counts 2 to 4. A single pick could never hold an action
        // from both groups, so a count of 1, like any count above 4, uses the plain shuffle below.
        if (1 < actionCount && actionCount <= 4) {
            boolean has12 = actionList.contains(2) || actionList.contains(4);
            boolean has34 = actionList.contains(16) || actionList.contains(8);
            if (has12 && has34) {
                boolean canNext = false;
                while (!canNext) {
                    // Shuffles the whole list and retries until the first actionCount entries hold
                    // one of 2 or 4 and one of 16 or 8. Example with the default list and count 2:
                    // [2, 4, 8, 16] yields [2, 4] and is retried, while [4, 16, 2, 8] yields [4,
                    // 16] and is kept. Each try is random, so the number of rounds has no fixed
                    // bound.
                    Collections.shuffle(actionList);
                    // Copies the prefix because a subList view would follow later shuffles of
                    // actionList, and inserting the leading 1 into a view would insert it into
                    // actionList itself.
                    result = new ArrayList<>(actionList.subList(0, actionCount));
                    canNext = (result.contains(2) || result.contains(4))
                            && (result.contains(16) || result.contains(8));
                }
            } else if (has12) {
                // Only the 2/4 group is present in the list, so only that group must appear in the
                // prefix.
                boolean canNext = false;
                while (!canNext) {
                    Collections.shuffle(actionList);
                    result = new ArrayList<>(actionList.subList(0, actionCount));
                    canNext = result.contains(2) || result.contains(4);
                }
            } else if (has34) {
                // Only the 16/8 group is present in the list, so only that group must appear in
                // the prefix.
                boolean canNext = false;
                while (!canNext) {
                    Collections.shuffle(actionList);
                    result = new ArrayList<>(actionList.subList(0, actionCount));
                    canNext = result.contains(16) || result.contains(8);
                }
            } else {
                // Neither group is present, so any prefix is accepted after one shuffle.
                Collections.shuffle(actionList);
                result = new ArrayList<>(actionList.subList(0, actionCount));
            }
        } else {
            // Counts of 1 or above 4 take one shuffle with no group requirement.
            Collections.shuffle(actionList);
            result = new ArrayList<>(actionList.subList(0, actionCount));
        }

        List<Integer> randomActionList = null == result ? new ArrayList<Integer>() : result;
        // Shifts the picked actions right so that 1 leads; with count 3 the returned list has 4
        // entries.
        randomActionList.add(0, 1);

        return randomActionList;
    }

    /**
     * Passes this config itself to Builder along with the activity class to open.
     */
    public void startActivty(Context context, Class activityClass) {
        Builder.startLiveActivty(context, this, activityClass);
    }

    /**
     * Static, so a result code can be forwarded to Builder without a config instance.
     */
    public static void setFaceResult(Context context, int faceResult) {
        Builder.setFaceResult(context, faceResult);
    }

    @Override
    public String toString() {
        // Covers the scalar settings only. The runtime check flags, beauty settings, watermark,
        // tips and all transient fields are left out, and showSuccessResultPage is printed as
        // showResultPage.
        return "CwLiveConfig{" +
                "licence='" + licence + '\'' +
                ", faceHackCount=" + faceHackCount +
                ", isLiveByFlashColors=" + isLiveByFlashColors +
                ", actionGroup=" + actionGroup +
                ", actionCount=" + actionCount +
                ", actionList=" + actionList +
                ", randomAction=" + randomAction +
                ", returnActionPic=" + returnActionPic +
                ", prepareStageTimeout=" + prepareStageTimeout +
                ", actionStageTimeout=" + actionStageTimeout +
                ", playSound=" + playSound +
                ", hackMode=" + hackMode +
                ", showReadyPage=" + showReadyPage +
                ", showResultPage=" + showSuccessResultPage +
                ", showFailResultPage=" + showFailResultPage +
                ", facing=" + facing +
                ", saveLogoPath='" + saveLogoPath + '\'' +
                ", imageCompressionRatio=" + imageCompressionRatio +
                '}';
    }

    @Override
    public CwLiveConfig clone() {
        // Builds a fresh instance and copies every instance field, transient ones included, so the
        // copy keeps the callbacks and classes that serialization would drop.
        CwLiveConfig config = new CwLiveConfig();
        config.licence = licence;
        config.checkRuntimeEnvironment = checkRuntimeEnvironment;
        config.interceptUnsafeRuntimeEnvironment = interceptUnsafeRuntimeEnvironment;

        config.faceHackCount = faceHackCount;
        config.isLiveByFlashColors = isLiveByFlashColors;

        config.actionGroup = actionGroup;
        config.actionCount = actionCount;
        // Only the action list is copied into a new list, so shuffling the clone's actions leaves
        // this config's order alone. A null actionList makes this constructor throw
        // NullPointerException.
        config.actionList = new ArrayList<>(actionList);
        config.randomAction = randomAction;

        config.returnActionPic = returnActionPic;
        config.prepareStageTimeout = prepareStageTimeout;

        config.actionStageTimeout = actionStageTimeout;
        config.playSound = playSound;

        config.hackMode = hackMode;
        config.showReadyPage = showReadyPage;

        config.showSuccessResultPage = showSuccessResultPage;
        config.showFailResultPage = showFailResultPage;

        config.facing = facing;
        config.saveLogoPath = saveLogoPath;

        config.imageCompressionRatio = imageCompressionRatio;
        config.hiddenWatermask = hiddenWatermask;

        config.bottomTipsString = bottomTipsString;
        config.beauty = beauty;

        config.beautyType = beautyType;
        config.beautyLevel = beautyLevel;

        config.fragmentClass = fragmentClass;
        config.faceTrackClass = faceTrackClass;

        // The encoder and callbacks are shared by reference, so both configs report to the same
        // callback objects.
        config.faceParamsEnc = faceParamsEnc;
        config.frontLiveCallback = frontLiveCallback;
        config.resultCallBack = resultCallBack;
        config.frontDetectCallback = frontDetectCallback;


        return config;
    }
}

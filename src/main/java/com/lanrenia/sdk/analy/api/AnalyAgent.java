/*
 * Static entry point of a game analytics SDK. The host calls onLauncherCreate, then
 * startWithConfigure with an AnalyConfig, then event methods such as onLogin, onPayment or
 * setGameRoleInfo. startWithConfigure keeps the config and notifier in static fields, and
 * basicStatistics gathers device identifiers, saves them to PrefsStore and sends a device or
 * install report. Each event method checks the config, reads the saved UUID back from PrefsStore
 * and drops the event if it is empty, then picks a reporter by mAnalyConfig.mType. For
 * E_7477_MGAME, role info is either uploaded at once or saved through RoleDao, driven by a counter
 * mirrored in MemoryCache; a five-minute timer or onExitApp later uploads the saved row.
 */
package com.lanrenia.sdk.analy.api;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.support.annotation.IntDef;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.lanrenia.sdk.analy.api.data.RoleInfoBean;
import com.lanrenia.sdk.config.ServerConfig;
import com.lanrenia.sdk.report.AnalyReporter;
import com.lanrenia.sdk.report.DeviceReporter;
import com.lanrenia.sdk.report.EventReporter;
import com.lanrenia.sdk.report.StatReporter;
import com.lanrenia.sdk.storage.MemoryCache;
import com.lanrenia.sdk.storage.RoleDao;
import com.lanrenia.sdk.storage.RoleInfo;
import com.lanrenia.sdk.util.AppLogger;
import com.lanrenia.sdk.util.ArrayUtils;
import com.lanrenia.sdk.util.ChannelHelper;
import com.lanrenia.sdk.util.DeviceInfoHelper;
import com.lanrenia.sdk.util.LogWrapper;
import com.lanrenia.sdk.util.NetUtils;
import com.lanrenia.sdk.util.PrefsStore;
import com.lanrenia.sdk.util.SignUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class AnalyAgent {

    /**
     * Both constants describe this SDK and are written to the log by init; versionInfo and
     * onLauncherCreate take their version values from the caller instead.
     */
    public static final String VERSION_NAME = "1.9.6";
    public static final int VERSION_CODE = 196;

    /**
     * 统计场景类型
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ E_7477_MGAME, E_TPARTY, E_7477_H5GAME, E_GLOBAL })
    public @interface EScenarioType {
    }

    /**
     * The four scenario values 101 to 104 are the only ones the switch statements handle; the
     * IntDef has source retention, so it is checked only by tooling, and any other int falls to
     * each switch's default branch and sends nothing.
     */
    public static final int E_7477_H5GAME = 103;

    public static final int E_7477_MGAME = 101;
    /**
     * Set only by startWithConfigure; checkConfig and most methods dereference it, so they need
     * that call to have run first.
     */
    private static AnalyConfig mAnalyConfig;
    /**
     * Receives onFinish(0, "fail") from startWithConfigure or onFinish(0, "success") from
     * basicStatistics; the first argument is 0 on both paths, so only the message tells the
     * outcome.
     */
    private static ConfigNotifier mInitNotifier;

    public static final String TAG = "AnalyAgent";

    public static final int E_GLOBAL = 104;

    public static final int E_TPARTY = 102;

    /**
     * Counts setGameRoleInfo calls for E_7477_MGAME since the last upload, and submitToServer
     * resets it to 0. It is copied to MemoryCache under "level_flag" at the end of each call, so
     * getLevel always sees the count from the previous call.
     */
    private static int levelFlag;

    /**
     * The periodic role upload timer, created by the first onLauncherCreate call only.
     */
    private static Timer timer;

    /**
     * Returns true when the config is unusable, meaning the app ID, key or channel ID is null or
     * empty; callers treat true as a signal to stop. It dereferences mAnalyConfig, so it throws a
     * NullPointerException if startWithConfigure has not run.
     */
    private static boolean checkConfig() {
        return TextUtils.isEmpty( mAnalyConfig.mAppID ) || //
                TextUtils.isEmpty( mAnalyConfig.mTGkey ) || //
                TextUtils.isEmpty( mAnalyConfig.mChannelID );
    }

    /**
     * Uploads the saved RoleDao row unless getLevel is 0. A value of 0 means the last
     * setGameRoleInfo or an upload already sent the data. A value of -1 means no counter is
     * cached, so a pending row is assumed. The class lock is the same one setGameRoleInfo and the
     * timer task hold, so the counter does not change during the check.
     */
    private static synchronized void exitSubmitData() {

        if ( getLevel() > 0 || getLevel() == -1 ) {
            getDbInfoAndSubmitToServer();
        }

    }

    /**
     * 获取渠道id
     */
    public static String getChannelID( Context cxt ) {
        // Uses ServerConfig.getDefaultValue() as the fallback; the AnalyConfig constructors call
        // this when no channel ID is passed or it is empty.
        return ChannelHelper.getChannel( cxt, ServerConfig.getDefaultValue() );
    }

    /**
     * Called only through onLauncherCreate. The deBug flag reaches LogWrapper alone, while the
     * AppLogger level follows ServerConfig.testMode, which setDeubg changes.
     */
    private static void init( Context context, boolean deBug, String oaid, String versionCode, String versionName ) {
        AppLogger.tag = ServerConfig.platformTag;
        AppLogger.setLevel( ServerConfig.testMode ? Log.VERBOSE : Log.INFO );
        AppLogger.info( "AnalyAgent SDK \nversionCode:" + VERSION_CODE + "\nversionName:" + VERSION_NAME );
        AppLogger.info( "AnalyAgent Log Level:" + AppLogger.getLevelName() );

        // Must be set before the first putString, so these values and the device identifiers
        // written later by basicStatistics land in the same preferences store that the getters
        // read.
        PrefsStore.prefsName = "YXKJ_CPS_PREFS";
        // A null or empty oaid is stored as an empty string; every report method reads it back
        // with an empty default, so reports carry "" rather than null.
        PrefsStore.putString( context, "YXKJ_DEVICE_OAID", TextUtils.isEmpty( oaid ) ? "" : oaid );
        PrefsStore.putString( context, "SPKEY_SDK_VERSIONCODE", versionCode );
        PrefsStore.putString( context, "SPKEY_SDK_VERSIONNAME", versionName );
        Log.i( "????", TextUtils.isEmpty( oaid ) ? "" : oaid );
        LogWrapper.init( deBug, context, "YXKJ-CPS" );
        // Starts periodic role uploads; only the first onLauncherCreate call schedules the timer.
        regularlySubmit();
    }

    /**
     * Handles the answer to the request issued with AnalyConfig's request code; other codes, and
     * any answer before startWithConfigure, are ignored. PERMISSION_GRANTED is 0, so an all-zero
     * array means every permission was granted. basicStatistics runs whether or not they were.
     */
    public static void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) {

        if ( mAnalyConfig != null && requestCode == mAnalyConfig.mRequestCode ) {
            if ( ArrayUtils.isAllZero( grantResults ) ) {
                AppLogger.info( "成功获取权限" );
            } else {

                AppLogger.warn( "please grant the permission used for analysis" );
                AppLogger.warn( "请授予权限，否则无法进行统计分析！" );

            }
            // startWithConfigure also calls basicStatistics, so each matching answer sends the
            // device report and onFinish(0, "success") once more.
            basicStatistics();
        }
    }

    /**
     * Creates one Timer whose task first fires after 5 * 60 * 1000 = 300000 ms, five minutes, and
     * then every five minutes on the Timer's background thread. The null check turns later calls
     * into no-ops, so calling onLauncherCreate again does not add timers.
     */
    private static void regularlySubmit() {
        if ( timer != null ) {
            return;
        }
        timer = new Timer();

        timer.schedule( new TimerTask() {

            @Override
            public void run() {

                // Same pending check as exitSubmitData, under the same lock as setGameRoleInfo.
                // getDbInfoAndSubmitToServer reads mAnalyConfig, so startWithConfigure must have
                // run before the first tick.
                synchronized ( AnalyAgent.class ) {
                    if ( getLevel() > 0 || getLevel() == -1 ) {

                        getDbInfoAndSubmitToServer();

                    }
                }

            }
        }, 5 * 60 * 1000, 5 * 60 * 1000 );
    }

    /**
     * Switches ServerConfig.testMode and reapplies the AppLogger level at once: VERBOSE in test
     * mode, INFO otherwise.
     */
    public static void setDeubg( boolean deBug ) {
        ServerConfig.testMode = deBug;
        AppLogger.setLevel( ServerConfig.testMode ? Log.VERBOSE : Log.INFO );
    }

    /**
     * Stores both arguments before the check, because checkConfig reads mAnalyConfig. An
     * incomplete config reports "fail" and skips basicStatistics, so no UUID is saved and every
     * later event method returns early. A complete config runs basicStatistics, which ends with
     * "success". initNotifier is called on both paths, so it must not be null.
     */
    public static void startWithConfigure( AnalyConfig analyConfig, ConfigNotifier initNotifier ) {
        if ( analyConfig == null ) {
            throw new NullPointerException( "AnalyConfig is null" );
        }
        mAnalyConfig = analyConfig;
        mInitNotifier = initNotifier;
        if ( checkConfig() ) {
            mInitNotifier.onFinish( 0, "fail" );
            return;
        }

        basicStatistics();
    }

    /**
     * Sends one role record through StatReporter and resets the counter: levelFlag and the cached
     * "level_flag" both become 0. getLevel then reads 0, so exitSubmitData and the timer skip the
     * RoleDao row until setGameRoleInfo runs again. The oaid is the value init stored.
     */
    private static void submitToServer( String uid, String userName, String sId, String roleName, String level, RoleInfoBean roleInfoBean ) {
        levelFlag = 0;
        MemoryCache.put( "level_flag", Integer.valueOf( 0 ) );
        String oaid = PrefsStore.getStringWithDefault( mAnalyConfig.mCxt, "YXKJ_DEVICE_OAID", "" );
        StatReporter.getInstance().reportRoleInfo( mAnalyConfig, uid, userName, sId, roleName, level, oaid, roleInfoBean );

    }

    /**
     * Loads the saved role, copies each field into a RoleInfoBean and uploads it with
     * submitToServer. If loadRole returns null, nothing is sent and the counter stays as it is.
     * Both callers hold the class lock.
     */
    private static void getDbInfoAndSubmitToServer() {

        RoleInfo roleInfo = getRoleInfoFromDb();

        if ( null != roleInfo ) {

            RoleInfoBean roleInfoBean = new RoleInfoBean();
            roleInfoBean.setSid( roleInfo.getSid() );
            roleInfoBean.setCreateRoleTime( roleInfo.getCreateRoleTime() );
            roleInfoBean.setRoleAccumulatesRecharge( roleInfo.getRoleAccumulatesRecharge() );
            roleInfoBean.setRoleCumulativeLoginDays( roleInfo.getRoleCumulativeLoginDays() );
            roleInfoBean.setRoleId( roleInfo.getRoleId() );
            roleInfoBean.setRoleLastLoginTime( roleInfo.getRoleLastLoginTime() );
            roleInfoBean.setRoleLevel( roleInfo.getRoleLevel() );
            roleInfoBean.setRoleName( roleInfo.getRoleName() );
            roleInfoBean.setRolePower( roleInfo.getRolePower() );
            roleInfoBean.setsName( roleInfo.getSName() );
            roleInfoBean.setsStartTime( roleInfo.getSStartTime() );
            roleInfoBean.setUid( roleInfo.getUid() );
            roleInfoBean.setUsername( roleInfo.getUsername() );
            roleInfoBean.setRoleRechargeDay( roleInfo.getRoleRechargeDay() );

            // The role name argument comes from getRole(), the field submitToDb fills, while the
            // bean's role name comes from getRoleName().
            submitToServer( roleInfo.getUid(), roleInfo.getUsername(), roleInfo.getSid(), roleInfo.getRole(), roleInfo.getLevel(), roleInfoBean );

        }
    }

    /**
     * 上报激活事件。
     */
    public static void onActive( String uid, String username ) {
        if ( checkConfig() ) {
            return;
        }

        String uuid = getUUID( mAnalyConfig.mCxt );
        String ip = getDeviceIp( mAnalyConfig.mCxt );
        String oaid = PrefsStore.getStringWithDefault( mAnalyConfig.mCxt, "YXKJ_DEVICE_OAID", "" );
        // getUUID returns what basicStatistics saved. An empty value means that step has not run
        // or stopped on the config check, and the event is dropped rather than sent without an ID.
        if ( TextUtils.isEmpty( uuid ) ) {
            return;
        }

        switch ( mAnalyConfig.mType ) {
            case E_7477_MGAME:
                StatReporter.getInstance().reportRegister( mAnalyConfig, uuid, uid, username, oaid );
                break;
            case E_7477_H5GAME:
                break;
            case E_TPARTY:
                break;
            case E_GLOBAL:
                AnalyReporter.getInstance().reportActive( mAnalyConfig, uuid, uid, username, "1", ip );
                break;
            default:
                break;
        }
    }

    /**
     * email激活。
     */
    public static void onActiveWithEmail( String uid, String username ) {
        if ( checkConfig() ) {
            return;
        }
        String uuid = getUUID( mAnalyConfig.mCxt );
        String ip = getDeviceIp( mAnalyConfig.mCxt );

        if ( TextUtils.isEmpty( uuid ) ) {
            return;
        }

        switch ( mAnalyConfig.mType ) {
            case E_7477_MGAME:
                break;
            case E_7477_H5GAME:
                break;
            case E_TPARTY:
                break;
            case E_GLOBAL:
                AnalyReporter.getInstance().reportActive( mAnalyConfig, uuid, uid, username, "2", ip );
                break;
            default:
                break;
        }
    }

    /**
     * 游戏退出时调用，手游类型下会先上传缓存的角色信息并清空内存缓存。
     */
    public static void onExitApp( String uId, String userName ) {
        if ( checkConfig() ) {
            return;
        }

        String uuid = getUUID( mAnalyConfig.mCxt );
        String ip = getDeviceIp( mAnalyConfig.mCxt );
        String oaid = PrefsStore.getStringWithDefault( mAnalyConfig.mCxt, "YXKJ_DEVICE_OAID", "" );
        if ( TextUtils.isEmpty( uuid ) ) {
            return;
        }

        switch ( mAnalyConfig.mType ) {
            case E_7477_MGAME:
                // Order matters: exitSubmitData reads the counter from MemoryCache, so it must run
                // before clear() empties the cache. After the clear, getLevel returns -1 and the
                // next setGameRoleInfo uploads directly.
                exitSubmitData();
                MemoryCache.clear();
                StatReporter.getInstance().reportLogout( mAnalyConfig, uuid, uId, userName, oaid );

                break;
            case E_7477_H5GAME:
                break;
            case E_TPARTY:
                EventReporter.getInstance().reportLogout( mAnalyConfig.mAppID, mAnalyConfig.mTGkey, uuid, mAnalyConfig.mChannelID, uId, userName );
                break;
            case E_GLOBAL:
                AnalyReporter.getInstance().reportLogout( mAnalyConfig, uuid, uId, userName, ip );
                break;
            default:
                break;
        }
    }

    /**
     * E_GLOBAL marks this login with tag "1"; the email variant passes "2", and the provider
     * variants pass the provider name. E_7477_H5GAME sends nothing.
     */
    public static void onLogin( String uId, String userName ) {
        if ( checkConfig() ) {
            return;
        }

        String uuid = getUUID( mAnalyConfig.mCxt );
        String ip = getDeviceIp( mAnalyConfig.mCxt );
        String oaid = PrefsStore.getStringWithDefault( mAnalyConfig.mCxt, "YXKJ_DEVICE_OAID", "" );

        if ( TextUtils.isEmpty( uuid ) ) {
            return;
        }

        switch ( mAnalyConfig.mType ) {
            case E_7477_MGAME:

                StatReporter.getInstance().reportLogin( mAnalyConfig, uuid, uId, userName, oaid );
                break;
            case E_7477_H5GAME:
                break;
            case E_TPARTY:
                EventReporter.getInstance().reportLogin( mAnalyConfig.mAppID, mAnalyConfig.mTGkey, uuid, mAnalyConfig.mChannelID, uId, userName );
                break;
            case E_GLOBAL:
                AnalyReporter.getInstance().reportLogin( mAnalyConfig, uuid, uId, userName, "1", ip );
                break;
            default:
                break;
        }
    }

    /**
     * 设备登录，仅手游类型上报。
     */
    public static void onLoginByDevice( String uId, String userName ) {
        if ( checkConfig() ) {
            return;
        }

        String uuid = getUUID( mAnalyConfig.mCxt );
        String oaid = PrefsStore.getStringWithDefault( mAnalyConfig.mCxt, "YXKJ_DEVICE_OAID", "" );
        if ( TextUtils.isEmpty( uuid ) ) {
            return;
        }

        switch ( mAnalyConfig.mType ) {
            case E_7477_MGAME:
                // Device login is sent as StatReporter's try-play report.
                StatReporter.getInstance().reportTryPlay( mAnalyConfig, uuid, uId, userName, oaid );

                break;
            case E_7477_H5GAME:
                break;
            case E_TPARTY:
                break;
            case E_GLOBAL:
                break;
            default:
                break;
        }

    }

    /**
     * 使用email账号登陆，请在游戏登陆成功后调用。
     */
    public static void onLoginWithEmail( String uId, String userName ) {
        if ( checkConfig() ) {
            return;
        }

        String uuid = getUUID( mAnalyConfig.mCxt );
        String ip = getDeviceIp( mAnalyConfig.mCxt );

        if ( TextUtils.isEmpty( uuid ) ) {
            return;
        }

        switch ( mAnalyConfig.mType ) {
            case E_7477_MGAME:
                break;
            case E_7477_H5GAME:
                break;
            case E_TPARTY:
                break;
            case E_GLOBAL:
                // Same E_GLOBAL login report as onLogin, with tag "2", the tag the other email
                // methods also use.
                AnalyReporter.getInstance().reportLogin( mAnalyConfig, uuid, uId, userName, "2", ip );
                break;
            default:
                break;
        }
    }

    /**
     * 使用FB账号登陆，请在游戏登陆成功后调用。
     */
    public static void onLoginWithFacebook( String uId, String userName ) {
        if ( checkConfig() ) {
            return;
        }

        String uuid = getUUID( mAnalyConfig.mCxt );
        String ip = getDeviceIp( mAnalyConfig.mCxt );

        if ( TextUtils.isEmpty( uuid ) ) {
            return;
        }

        switch ( mAnalyConfig.mType ) {
            case E_7477_MGAME:
                break;
            case E_7477_H5GAME:
                break;
            case E_TPARTY:
                break;
            case E_GLOBAL:
                // Passes the provider name itself as the login tag instead of a number;
                // onLoginWithGoogle does the same with its own name.
                AnalyReporter.getInstance().reportLogin( mAnalyConfig, uuid, uId, userName, "facebook", ip );
                break;
            default:
                break;
        }
    }

    /**
     * 使用Google账号登陆，请在游戏登陆成功后调用。
     */
    public static void onLoginWithGoogle( String uId, String userName ) {
        if ( checkConfig() ) {
            return;
        }

        String uuid = getUUID( mAnalyConfig.mCxt );
        String ip = getDeviceIp( mAnalyConfig.mCxt );

        if ( TextUtils.isEmpty( uuid ) ) {
            return;
        }

        switch ( mAnalyConfig.mType ) {
            case E_7477_MGAME:
                break;
            case E_7477_H5GAME:
                break;
            case E_TPARTY:
                break;
            case E_GLOBAL:
                AnalyReporter.getInstance().reportLogin( mAnalyConfig, uuid, uId, userName, "google", ip );
                break;
            default:
                break;
        }
    }

    /**
     * 手机号登陆，仅手游类型上报。
     */
    public static void onLoginWithPhone( String uId, String userName ) {
        if ( checkConfig() ) {
            return;
        }

        String uuid = getUUID( mAnalyConfig.mCxt );
        String oaid = PrefsStore.getStringWithDefault( mAnalyConfig.mCxt, "YXKJ_DEVICE_OAID", "" );

        if ( TextUtils.isEmpty( uuid ) ) {
            return;
        }

        switch ( mAnalyConfig.mType ) {
            case E_7477_MGAME:
                // Phone login has its own StatReporter call; the other types ignore it.
                StatReporter.getInstance().reportPhoneLogin( mAnalyConfig, uuid, uId, userName, oaid );
                break;
            case E_7477_H5GAME:
                break;
            case E_TPARTY:
                break;
            case E_GLOBAL:
                break;
            default:
                break;
        }

    }

    /**
     * 玩家账号登出时调用
     */
    public static void onLogout( String uid, String userName ) {
        if ( checkConfig() ) {
            return;
        }

        String uuid = getUUID( mAnalyConfig.mCxt );
        String ip = getDeviceIp( mAnalyConfig.mCxt );
        String oaid = PrefsStore.getStringWithDefault( mAnalyConfig.mCxt, "YXKJ_DEVICE_OAID", "" );
        if ( TextUtils.isEmpty( uuid ) ) {
            return;
        }

        switch ( mAnalyConfig.mType ) {
            case E_7477_MGAME:
                StatReporter.getInstance().reportLogout( mAnalyConfig, uuid, uid, userName, oaid );

                break;
            case E_7477_H5GAME:
                break;
            case E_TPARTY:
                EventReporter.getInstance().reportLogout( mAnalyConfig.mAppID, mAnalyConfig.mTGkey, uuid, mAnalyConfig.mChannelID, uid, userName );
                break;
            case E_GLOBAL:
                AnalyReporter.getInstance().reportLogout( mAnalyConfig, uuid, uid, userName, ip );
                break;
            default:
                break;
        }

    }

    /**
     * 上报充值事件
     */

    public static void onPayment( String uid, String userName, String transactionID, String paymentType, String virtualCurrencyAmount, String currencyType,
            String iapID, String currencyAmount, RoleInfoBean rolInfoBean ) {

        if ( checkConfig() ) {
            return;
        }

        String uuid = getUUID( mAnalyConfig.mCxt );
        String ip = getDeviceIp( mAnalyConfig.mCxt );
        String oaid = PrefsStore.getStringWithDefault( mAnalyConfig.mCxt, "YXKJ_DEVICE_OAID", "" );

        if ( TextUtils.isEmpty( uuid ) ) {
            return;
        }

        // Each type uses a different subset of the arguments. E_7477_MGAME sends transactionID,
        // virtualCurrencyAmount and rolInfoBean. E_TPARTY sends only transactionID and
        // virtualCurrencyAmount. E_GLOBAL sends all except rolInfoBean and adds the IP, so
        // paymentType, currencyType, iapID and currencyAmount reach E_GLOBAL only.
        switch ( mAnalyConfig.mType ) {
            case E_7477_MGAME:

                StatReporter.getInstance().reportPayment( mAnalyConfig, uuid, uid, userName, transactionID, virtualCurrencyAmount, oaid, rolInfoBean );

                break;
            case E_7477_H5GAME:
                break;
            case E_TPARTY:
                EventReporter.getInstance()
                        .reportPayment( mAnalyConfig.mAppID, mAnalyConfig.mTGkey, uuid, mAnalyConfig.mChannelID, uid, userName, transactionID, virtualCurrencyAmount );
                break;
            case E_GLOBAL:
                AnalyReporter.getInstance().reportPayment( mAnalyConfig, uuid, uid, userName, transactionID, paymentType, virtualCurrencyAmount, currencyType,
                        iapID, currencyAmount, ip );
                break;

            default:
                break;
        }
    }

    /**
     * 账号注册，请在游戏注册成功后调用。
     */
    public static void onRegister( String uId, String userName ) {
        if ( checkConfig() ) {
            return;
        }

        String uuid = getUUID( mAnalyConfig.mCxt );
        String ip = getDeviceIp( mAnalyConfig.mCxt );
        String oaid = PrefsStore.getStringWithDefault( mAnalyConfig.mCxt, "YXKJ_DEVICE_OAID", "" );
        if ( TextUtils.isEmpty( uuid ) ) {
            return;
        }

        switch ( mAnalyConfig.mType ) {
            case E_7477_MGAME:
                StatReporter.getInstance().reportRegister( mAnalyConfig, uuid, uId, userName, oaid );

                break;
            case E_7477_H5GAME:
                break;
            case E_TPARTY:
                break;
            case E_GLOBAL:
                // Adds mArea, the device locale's country code captured when AnalyConfig was
                // built, with tag "1"; onRegisterWithEmail sends "2".
                AnalyReporter.getInstance().reportRegister( mAnalyConfig, uuid, uId, userName, "1", mAnalyConfig.mArea, ip );
                break;
            default:
                break;
        }
    }

    /**
     * 使用email账号注册，请在游戏注册成功后调用。
     */
    public static void onRegisterWithEmail( String uId, String userName ) {
        if ( checkConfig() ) {
            return;
        }

        String uuid = getUUID( mAnalyConfig.mCxt );
        String ip = getDeviceIp( mAnalyConfig.mCxt );

        if ( TextUtils.isEmpty( uuid ) ) {
            return;
        }

        switch ( mAnalyConfig.mType ) {
            case E_7477_MGAME:
                break;
            case E_7477_H5GAME:
                break;
            case E_TPARTY:
                break;
            case E_GLOBAL:
                AnalyReporter.getInstance().reportRegister( mAnalyConfig, uuid, uId, userName, "2", mAnalyConfig.mArea, ip );
                break;
            default:
                break;
        }
    }

    /**
     * 上报游客登陆事件，请在游戏切换成游客登陆后调用。
     */
    public static void onTourist( String uid, String userName ) {
        if ( checkConfig() ) {
            return;
        }
        String uuid = getUUID( mAnalyConfig.mCxt );
        String ip = getDeviceIp( mAnalyConfig.mCxt );
        String oaid = PrefsStore.getStringWithDefault( mAnalyConfig.mCxt, "YXKJ_DEVICE_OAID", "" );

        if ( TextUtils.isEmpty( uuid ) ) {
            return;
        }

        // Guest login goes out as a trial-login report for E_7477_MGAME and E_GLOBAL; E_TPARTY and
        // E_7477_H5GAME send nothing.
        switch ( mAnalyConfig.mType ) {
            case E_7477_MGAME:
                StatReporter.getInstance().reportTrialLogin( mAnalyConfig, uuid, uid, userName, oaid );
                break;
            case E_7477_H5GAME:
                break;
            case E_TPARTY:
                break;
            case E_GLOBAL:
                AnalyReporter.getInstance().reportTrialLogin( mAnalyConfig, uuid, uid, userName, ip );
                break;
            default:
                break;
        }
    }

    /**
     * 上报角色信息
     */
    public static synchronized void setGameRoleInfo( String uId, String userName, String sId, String roleId, String roleName, String lv, RoleInfoBean rolInfoBean ) {
        if ( checkConfig() ) {
            return;
        }
        String uuid = getUUID( mAnalyConfig.mCxt );
        String ip = getDeviceIp( mAnalyConfig.mCxt );

        if ( TextUtils.isEmpty( uuid ) ) {
            return;
        }

        switch ( mAnalyConfig.mType ) {
            case E_7477_MGAME:
                // The increment happens before the check, while getLevel still returns the
                // previous count. Trace from a fresh start: call 1 sees -1, uploads and leaves 0.
                // Calls 2 to 6 see 0 to 4, save to RoleDao and cache 1 to 5. Call 7 sees 5,
                // uploads and resets to 0. After the first direct upload, every sixth call uploads
                // and the five between are saved.
                levelFlag++;

                // A value of -1 means no counter is cached. The first call after start, or after
                // onExitApp cleared MemoryCache, uploads at once whatever levelFlag holds, and
                // submitToServer then resets it.
                if ( getLevel() == -1 ) {
                    // 直接上传
                    submitToServer( uId, userName, sId, roleName, lv, rolInfoBean );

                } else {

                    if ( getLevel() == 5 ) {

                        submitToServer( uId, userName, sId, roleName, lv, rolInfoBean );

                    } else {

                        // Only the level, uid, username, sid, role name and a millisecond
                        // timestamp go into the saved row; roleId and rolInfoBean are not part of
                        // it. The timer or exitSubmitData uploads it later.
                        RoleInfo roleInfo = new RoleInfo();
                        roleInfo.setLevel( lv );
                        roleInfo.setUid( uId );
                        roleInfo.setUsername( userName );

                        roleInfo.setSid( sId );
                        roleInfo.setRole( roleName );
                        roleInfo.setTime( System.currentTimeMillis() + "" );

                        submitToDb( roleInfo );

                    }

                }

                // Runs after the branch. After an upload it writes 0, since submitToServer already
                // reset levelFlag; otherwise it writes the new count.
                MemoryCache.put( "level_flag", Integer.valueOf( levelFlag ) );

                break;
            case E_7477_H5GAME:
                break;
            case E_TPARTY:
                EventReporter.getInstance().reportRole( mAnalyConfig.mAppID, mAnalyConfig.mTGkey, uId, userName, sId, roleName, lv );
                break;
            case E_GLOBAL:
                // E_GLOBAL is the only branch that passes roleId as its own argument.
                AnalyReporter.getInstance().reportRoleInfo( mAnalyConfig, uId, userName, sId, roleId, roleName, lv, ip );
                break;
            default:
                break;
        }
    }

    /**
     * 上报sdk版本信息
     */
    public static void versionInfo( int sdkVersionCode, String sdkVersionName ) {
        if ( checkConfig() ) {
            return;
        }

        String uuid = getUUID( mAnalyConfig.mCxt );
        String ip = getDeviceIp( mAnalyConfig.mCxt );
        String oaid = PrefsStore.getStringWithDefault( mAnalyConfig.mCxt, "YXKJ_DEVICE_OAID", "" );

        if ( TextUtils.isEmpty( uuid ) ) {
            return;
        }

        switch ( mAnalyConfig.mType ) {
            case E_7477_MGAME:
                StatReporter.getInstance().reportSdkInfo( mAnalyConfig, uuid, sdkVersionCode, sdkVersionName, oaid );
                break;
            case E_7477_H5GAME:
                break;
            case E_TPARTY:
                break;
            case E_GLOBAL:
                // 上传版本信息
                AnalyReporter.getInstance().reportSdkVersion( mAnalyConfig, uuid, sdkVersionCode, sdkVersionName, ip );
                break;
            default:
                break;
        }
    }

    /**
     * Public so onRequestPermissionsResult can rerun it. Each run reads the identifiers afresh and
     * overwrites the stored values.
     */
    public static void basicStatistics() {
        if ( checkConfig() ) {
            return;
        }

        String uuid = DeviceInfoHelper.getDeviceUuid( mAnalyConfig.mCxt );
        String imeiStr = DeviceInfoHelper.getImei( mAnalyConfig.mCxt );
        String macStr = DeviceInfoHelper.getMac( mAnalyConfig.mCxt );
        String androidId = DeviceInfoHelper.getAndroidId( mAnalyConfig.mCxt );

        String localIp = NetUtils.getLocalIp( mAnalyConfig.mCxt );

        // These writes must come before any event method: getUUID, getIMEI, getMac, getAndroidId
        // and getDeviceIp read these keys, and the event methods stop when the UUID is empty.
        PrefsStore.putString( mAnalyConfig.mCxt, "YXKJ_DEVICE_UUID", uuid );
        PrefsStore.putString( mAnalyConfig.mCxt, "YXKJ_DEVICE_IMEI", imeiStr );
        PrefsStore.putString( mAnalyConfig.mCxt, "YXKJ_DEVICE_MAC", macStr );
        PrefsStore.putString( mAnalyConfig.mCxt, "YXKJ_DEVICE_ANDROIDID", androidId );
        PrefsStore.putString( mAnalyConfig.mCxt, "YXKJ_DEVICE_IP", localIp );

        // The oaid comes from init, so onLauncherCreate must run first for it to be present;
        // otherwise the empty default is sent.
        String oaid = PrefsStore.getStringWithDefault( mAnalyConfig.mCxt, "YXKJ_DEVICE_OAID", "" );

        switch ( mAnalyConfig.mType ) {
            case E_7477_MGAME:

                StatReporter.getInstance().reportDeviceInfo( mAnalyConfig, uuid, imeiStr, macStr, androidId, oaid );

                break;
            case E_7477_H5GAME:
                // E_7477_H5GAME gets only this device report; every event method breaks without
                // sending for it.
                DeviceReporter.getInstance().reportDevice( mAnalyConfig.mAppID, mAnalyConfig.mTGkey, uuid, mAnalyConfig.mChannelID, imeiStr, macStr,
                        androidId, oaid );
                break;
            case E_TPARTY:
                EventReporter.getInstance().reportDeviceInfo( mAnalyConfig.mAppID, mAnalyConfig.mTGkey, uuid, mAnalyConfig.mChannelID, imeiStr, macStr,
                        androidId );

                // E_TPARTY sends two reports: device info, then a login report carrying the app
                // signature and its digest.
                EventReporter.getInstance().reportLogin( mAnalyConfig.mAppID, mAnalyConfig.mTGkey, uuid, mAnalyConfig.mChannelID,
                        SignUtil.getSignature( mAnalyConfig.mCxt ), SignUtil.getSignatureDigest( mAnalyConfig.mCxt ) );

                break;
            case E_GLOBAL:
                // E_GLOBAL counts this as an install and sends the local IP instead of the oaid.
                AnalyReporter.getInstance().reportInstall( mAnalyConfig, uuid, imeiStr, macStr, androidId, localIp );
                break;
            default:
                break;
        }
        // Sent for every type, including an unknown one that reported nothing, and again on each
        // rerun.
        mInitNotifier.onFinish( 0, "success" );
    }

    /**
     * Returns the counter cached by setGameRoleInfo and submitToServer. It returns -1 when the key
     * is absent, such as at start-up or after onExitApp clears MemoryCache, or when the key holds
     * a non-Integer. For -1, setGameRoleInfo uploads directly, and exitSubmitData and the timer
     * upload the RoleDao row.
     */
    public static int getLevel() {
        Object levelFlag = MemoryCache.get( "level_flag" );
        if ( levelFlag == null ) {
            return -1;
        }
        if ( levelFlag instanceof Integer ) {
            return ( Integer ) levelFlag;
        }
        return -1;
    }

    /**
     * Returns true when nothing needs asking: below Android M (API 23), runtime permission
     * requests do not apply; at or above it, true means every needed permission is already
     * granted. Otherwise it requests the missing ones with mRequestCode and returns false, and the
     * answer arrives through onRequestPermissionsResult. The scenario type comes from
     * mAnalyConfig, not from config, so startWithConfigure must already have stored one.
     */
    private static boolean checkMultiplePermissions( AnalyConfig config ) {
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
            return true;
        }

        String[] neededPermissions;
        if ( mAnalyConfig.mType == E_GLOBAL ) {
            // 国际版需要定位权限
            neededPermissions = new String[] {//
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
        } else {
            neededPermissions = new String[] {//
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, //
                    Manifest.permission.ACCESS_FINE_LOCATION,//
                    Manifest.permission.ACCESS_COARSE_LOCATION, //
                    Manifest.permission.READ_PHONE_STATE//
            };
        }
        // Collects only the missing permissions, so a later call asks for fewer. The warning is
        // logged only for permissions the system flags for a rationale, typically ones the user
        // has already denied once.
        List< String > permissions = new ArrayList<>();

        // A Fragment-built config leaves mActivity null. This branch checks through the Fragment's
        // context and requests through the Fragment, so the result goes to the Fragment's own
        // callback.
        if ( config.mActivity == null ) {
            for ( String singlePermission : neededPermissions ) {
                if ( config.mFragment.getContext().checkSelfPermission( singlePermission ) != PackageManager.PERMISSION_GRANTED ) {
                    if ( config.mFragment.shouldShowRequestPermissionRationale( singlePermission ) ) {
                        AppLogger.warn( "please grant the permission used for analysis" );
                        AppLogger.warn( "请授予权限，否则无法进行统计分析！" );
                    }

                    permissions.add( singlePermission );
                }
            }

            int deniedSize = permissions.size();
            if ( deniedSize == 0 ) {
                return true;
            }

            config.mFragment.requestPermissions( permissions.toArray( new String[deniedSize] ), mAnalyConfig.mRequestCode );

            return false;
        } else {
            for ( String singlePermission : neededPermissions ) {
                if ( config.mActivity.checkSelfPermission( singlePermission ) != PackageManager.PERMISSION_GRANTED ) {
                    if ( config.mActivity.shouldShowRequestPermissionRationale( singlePermission ) ) {
                        AppLogger.warn( "please grant the permission used for analysis" );
                        AppLogger.warn( "请授予权限，否则无法进行统计分析！" );
                    }

                    permissions.add( singlePermission );
                }
            }
            int deniedSize = permissions.size();
            if ( deniedSize == 0 ) {
                return true;
            }

            config.mActivity.requestPermissions( permissions.toArray( new String[deniedSize] ), mAnalyConfig.mRequestCode );

            return false;
        }
    }

    /**
     * Returns the stored object itself, so changes to its public fields affect later reports.
     */
    public static AnalyConfig getAnalyConfig() {
        return mAnalyConfig;
    }

    /**
     * Like getIMEI, getMac and getUUID, this reads a value basicStatistics saved, or returns an
     * empty string before then.
     */
    public static String getAndroidId( Context context ) {
        return PrefsStore.getStringWithDefault( context, "YXKJ_DEVICE_ANDROIDID", "" );
    }

    /**
     * Unlike the other getters, this uses PrefsStore.getString without an explicit default.
     */
    public static String getDeviceIp( Context context ) {
        return PrefsStore.getString( context, "YXKJ_DEVICE_IP" );
    }

    public static String getIMEI( Context context ) {
        return PrefsStore.getStringWithDefault( context, "YXKJ_DEVICE_IMEI", "" );
    }

    public static ConfigNotifier getInitNotifier() {
        return mInitNotifier;
    }

    public static String getMac( Context cxt ) {

        return PrefsStore.getStringWithDefault( cxt, "YXKJ_DEVICE_MAC", "" );
    }

    /**
     * A null result is treated by getDbInfoAndSubmitToServer as nothing pending.
     */
    private static RoleInfo getRoleInfoFromDb() {
        return RoleDao.getInstance( mAnalyConfig.mCxt ).loadRole();
    }

    public static String getUUID( Context context ) {

        return PrefsStore.getStringWithDefault( context, "YXKJ_DEVICE_UUID", "" );
    }

    public static void onDestroy( Activity act ) {
        act.isTaskRoot();

    }

    /**
     * Should run before startWithConfigure so the preferences name and oaid are in place when
     * basicStatistics writes and reads them. Calling it again rewrites those values but starts no
     * second timer.
     */
    public static void onLauncherCreate( Context context, boolean deBug, String oaid, String versionCode, String versionName ) {
        init( context, deBug, oaid, versionCode, versionName );

    }

    public static void onPause( Context cxt ) {
    }

    public static void onResume( Context cxt ) {

    }

    /**
     * Called only from setGameRoleInfo with the class lock held, using the context from
     * mAnalyConfig.
     */
    private static void submitToDb( RoleInfo roleInfo ) {
        RoleDao.getInstance( mAnalyConfig.mCxt ).saveRole( roleInfo );
    }

    /**
     * Holds the app ID, key, channel, scenario type and request code, the context used for
     * preferences and reporters, and the host used for permission requests. Exactly one of
     * mActivity and mFragment is set, depending on which constructor built it.
     */
    public static class AnalyConfig {

        // 游戏地区
        public String mArea;

        public String mAppID = null;

        public Context mCxt;

        // 渠道号
        public String mChannelID = null;
        public String mTGkey = null;
        public int mType = E_7477_MGAME;
        public boolean mIsCrashEnable = true;
        public Activity mActivity = null;
        public Fragment mFragment;

        /**
         * Private, but AnalyAgent reads it directly as the enclosing class; it matches the
         * permission request to onRequestPermissionsResult.
         */
        private int mRequestCode;

        private AnalyConfig() {
        }

        /**
         * Short form: the channel comes from getChannelID, and crash reporting is on.
         */
        public AnalyConfig( Activity cxt, String appID, String tgkey, @EScenarioType int type, int requestCode ) {
            this( cxt, appID, tgkey, AnalyAgent.getChannelID( cxt ), type, requestCode, true );

        }

        public AnalyConfig( Activity cxt, String appID, String tgkey, @EScenarioType int type, int requestCode, boolean enableCrashReport ) {
            this( cxt, appID, tgkey, AnalyAgent.getChannelID( cxt ), type, requestCode, enableCrashReport );

        }

        /**
         * Full Activity form: the Activity serves as both mCxt and mActivity. A null or empty
         * channelId falls back to getChannelID, so checkConfig fails on the channel only when that
         * lookup also yields nothing.
         */
        public AnalyConfig( Activity cxt, String appID, String tgkey, String channelId, @EScenarioType int type, int requestCode, boolean enableCrashReport ) {
            mCxt = cxt;
            mActivity = cxt;
            mAppID = appID;
            mTGkey = tgkey;
            mChannelID = channelId;
            // 类型
            mType = type;
            mIsCrashEnable = enableCrashReport;

            Configuration cfg = mCxt.getResources().getConfiguration();
            Locale locale = cfg.locale;
            // Locale.getCountry gives the region code of the current configuration, for example
            // "CN" for zh_CN, or an empty string when the locale has no region.
            mArea = locale.getCountry();
            if ( TextUtils.isEmpty( mChannelID ) ) {
                mChannelID = AnalyAgent.getChannelID( mCxt );

            }
            mRequestCode = requestCode;

        }

        // Fragment

        public AnalyConfig( Fragment fragment, String appID, String tgkey, @EScenarioType int type, int requestCode ) {
            // fragment.getContext() returns null when the Fragment is not attached, and the full
            // constructor dereferences that context, so build the config after attachment.
            this( fragment, appID, tgkey, AnalyAgent.getChannelID( fragment.getContext() ), type, requestCode, true );

        }

        public AnalyConfig( Fragment fragment, String appID, String tgkey, @EScenarioType int type, int requestCode, boolean enableCrashReport ) {
            this( fragment, appID, tgkey, AnalyAgent.getChannelID( fragment.getContext() ), type, requestCode, enableCrashReport );

        }

        /**
         * mActivity stays null here, which is how checkMultiplePermissions picks the Fragment
         * branch.
         */
        public AnalyConfig( Fragment fragment, String appID, String tgkey, String channelId, @EScenarioType int type, int requestCode, boolean enableCrashReport ) {
            mCxt = fragment.getContext();
            mFragment = fragment;
            mAppID = appID;
            mTGkey = tgkey;
            // 类型
            mType = type;
            mChannelID = channelId;
            mIsCrashEnable = enableCrashReport;

            Configuration cfg = mCxt.getResources().getConfiguration();
            Locale locale = cfg.locale;
            mArea = locale.getCountry();
            if ( TextUtils.isEmpty( mChannelID ) ) {
                mChannelID = AnalyAgent.getChannelID( mCxt );

            }
            mRequestCode = requestCode;

        }
    }
}

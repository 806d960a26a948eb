package com.lorrera;

import android.content.Context;
import android.text.TextUtils;

import com.coupang.ads.AdsContext;
import com.lorrera.adapters.AdViewAdapter;
import com.lorrera.adapters.DTExchangeAdapter;
import com.lorrera.adapters.InMobiAdapter;
import com.lorrera.adapters.LevelPlayAdapter;
import com.lorrera.adapters.PangleAdapter;
import com.lorrera.adapters.UnityAdapter;
import com.lorrera.manager.LogPrint;
import com.lorrera.manager.SpManager;
import com.lorrera.sdk.CommonUtils;
import com.lorrera.sdk.Url;

import java.lang.reflect.Constructor;

/**
 * Lorrera SDK 메인 엔트리 포인트 클래스
 *
 * @apiNote Lorrera SDK는 Mediation Adapter를 통해 다양한 광고 네트워크를 지원합니다.
 *
 * <h3>초기화 흐름</h3>
 * <ol>
 *     <li><b>1단계:</b> {@link #initSDK(Context)}로 필수 SDK 초기화 (Coupang Ads)</li>
 *     <li><b>2단계:</b> 각 미디에이션 메서드로 개별 광고 네트워크 초기화</li>
 * </ol>
 *
 * <h3>권장 초기화 순서</h3>
 * <pre>{@code
 * // 1. 필수 SDK 초기화
 * LorreraSDK.initSDK(context);
 *
 * // 2. 설정
 * LorreraSDK.getInstance().setTestMode(BuildConfig.DEBUG);
 * LorreraSDK.getInstance().setLogPrint(true);
 *
 * // 3. 미디에이션 초기화 (원하는 것만)
 * LorreraSDK.getInstance().setUnityGameId(context, unityKey);
 * LorreraSDK.getInstance().setLevelPlayAppKey(context, levelPlayKey);
 * LorreraSDK.getInstance().setInMobiAppKey(inMobiKey);
 * }</pre>
 *
 * <h3>지원 미디에이션</h3>
 * <ul>
 *     <li>Unity Ads - {@link #setUnityGameId(Context, String)}</li>
 *     <li>Unity LevelPlay - {@link #setLevelPlayAppKey(Context, String)}</li>
 *     <li>InMobi - {@link #setInMobiAppKey(String)}</li>
 *     <li>ADVIEW - {@link #setADViewAppKey(String)}</li>
 *     <li>DTExchange - {@link #setDTExChangeAppKey(String)}</li>
 *     <li>Pangle - {@link #setPangleAppKey(String)}</li>
 * </ul>
 */
public class LorreraSDK {

    /**
     * SDK 싱글톤 인스턴스
     */
    private volatile static LorreraSDK instance;

    /**
     * LevelPlay SDK class 경로
     */
    private static final String LEVELPLAY_CLASS = "com.unity3d.mediation.LevelPlay";

    /**
     * Unity Ads SDK class 경로
     */
    private static final String UNITY_ADS_CLASS = "com.unity3d.ads.UnityAds";

    /**
     * Coupang Ads Context class 경로
     */
    private static final String COUPANG_ADS_CONTEXT = "com.coupang.ads.AdsContext";

    /**
     * Coupang Ads 초기화 여부
     */
    private static boolean isInited = false;

    /**
     * 전면 광고 영상 전체화면 모드 여부
     */
    public static boolean isFullScreenMode = false;

    /**
     * 테스트 모드 여부
     */
    protected boolean isTestMode = false;

    /**
     * 로그 출력 여부 (디버그 로그 콘솔 출력)
     */
    protected boolean isLogPrint = false;

    /**
     * Unity SDK에 사용 할 GameID
     */
    protected String unityGameId = "";

    /**
     * LevelPlay App Key
     */
    protected String levelPlaySDKAppKey = "";

    /**
     * 싱글톤 생성자
     */
    private LorreraSDK() {
    }

    /**
     * Lorrera 어댑터 인스턴스를 가져옵니다.
     * <p>
     * Double-Checked Locking 패턴을 사용하여 스레드 안전하게 싱글톤 인스턴스를 반환합니다.
     * 최초 호출 시 인스턴스를 생성하며, 이후 호출에서는 기존 인스턴스를 반환합니다.
     * </p>
     *
     * @return LorreraSDK 싱글톤 인스턴스
     */
    public static LorreraSDK getInstance() {
        // The volatile field plus the second null check under the lock keep two racing threads
        // from each creating an instance.
        if (instance == null) {
            synchronized (LorreraSDK.class) {
                if (instance == null) {
                    instance = new LorreraSDK();
                }
            }
        }
        return instance;
    }

    /**
     * SDK 초기화
     *
     * @param context Context
     */
    public static void initSDK(Context context) {
        // 광고 ID 가져오기
        CommonUtils.getAdId(context);
        // The user agent is computed only when none is stored yet, so repeated initSDK calls reuse
        // the saved value.
        if ( TextUtils.isEmpty( SpManager.getString(context, "Key.USER_AGENT") ) ) {
            CommonUtils.setUserAgent(context);
        }

        // Coupang SDK 초기화
        initCoupangSDK(context);
    }

    /**
     * 미디에이션 Adapter 초기화를 수행합니다.
     * <p>
     * checkClass가 지정된 경우 해당 클래스가 존재할 때만 초기화를 실행합니다.
     * 초기화 과정에서 발생하는 예외는 로그로 기록됩니다.
     * </p>
     *
     * @param name       로그에 표시할 광고 네트워크 이름
     * @param checkClass 존재 여부를 확인할 SDK 클래스 경로 (null이면 확인하지 않음)
     * @param execute    초기화 작업
     */
    private void initMediationAdapter(
            String name,
            String checkClass,
            Runnable execute
    ) {
        String msg = "";
        try {
            if ( checkClass != null ) {
                // Throws ClassNotFoundException when this network's SDK is not on the classpath,
                // so execute never runs. Running the adapter anyway could raise
                // NoClassDefFoundError, which is an Error and would pass through both catch blocks
                // below.
                Class.forName( checkClass );
            }
            execute.run();
            LogPrint.d("initSDK - " + name + " SDK init success");
            // This return skips the shared log line below, so msg is only set and printed on a
            // failure path.
            return;
        } catch (ClassNotFoundException e) {
            msg = "initSDK - " + name + " SDK init fail - ClassNotFoundException";
        } catch (Exception e) {
            msg = "initSDK - " + name + " SDK init fail - " + e.getLocalizedMessage();
        }

        LogPrint.d(msg);
    }

    /**
     * Coupang SDK 초기화
     *
     * @param context Context
     */
    private static void initCoupangSDK( Context context ) {

        // 초기화 진행중복 방지
        if ( isInited ) {
            // isInited turns true only after the constructor call succeeds, so a failed attempt is
            // tried again on the next initSDK call.
            return;
        }

        String msg;
        try {

            // Companion 접근으로 AdsContext 클래스 로드
            AdsContext.Companion companion = AdsContext.o;
            // The AdsContext instance is created through its Context constructor and then dropped.
            // Any failure, including an exception thrown inside the constructor, lands in the
            // catch below and leaves isInited false.
            Constructor<?>  instance = AdsContext.class
                    .getConstructor(Context.class);
            instance.newInstance(context);
            LogPrint.d("initSDK - Coupang SDK init success");
            isInited = true;
            return;

        } catch (Exception e) {
            msg = "initSDK - Coupang SDK init fail";
            LogPrint.d(msg);
            msg = e.getLocalizedMessage();
        }

        LogPrint.d(msg);
    }

    /**
     * 로그 출력 여부 반환
     *
     * @return 로그 출력 여부
     */
    public boolean isShowLog() {
        return this.isLogPrint;
    }

    /**
     * 테스트 모드 여부 반환
     *
     * @return 테스트 모드 여부
     */
    public boolean isTestMode() {
        return this.isTestMode;
    }

    /**
     * AdView 초기화
     *
     * @param appKey AdView App Key
     */
    public void setADViewAppKey(String appKey) {
        // There is no class check here, so a missing ADVIEW SDK shows up only as whatever the
        // adapter throws, and only Exceptions are caught and logged.
        this.initMediationAdapter(
                "ADVIEW",
                null,
                ()-> AdViewAdapter.initSDK(appKey)
        );
    }

    /**
     * DT Exchange 초기화
     *
     * @param appKey DT Exchange App Key
     */
    public void setDTExChangeAppKey(String appKey) {
        this.initMediationAdapter(
                "DTExchange",
                null,
                ()-> DTExchangeAdapter.initSDK(appKey)
        );
    }

    /**
     * 전면 광고 영상 전체화면 모드 설정
     *
     * @apiNote 전면 광고 영상 player 호출 이전에 setFullScreenMode(true) 설정 시,
     *          전면 광고 영상 전체화면 사용
     *
     * @param isFullScreenMode 전체화면 모드 설정 여부
     */
    public void setFullScreenMode(boolean isFullScreenMode) {
        // This is a static field, so the value is shared by every caller and must be set before
        // the interstitial video player starts.
        LorreraSDK.isFullScreenMode = isFullScreenMode;
    }

    /**
     * InMobi 초기화
     *
     * @param appKey InMobi App Key
     */
    public void setInMobiAppKey(String appKey) {
        this.initMediationAdapter(
                "InMobi",
                null,
                ()-> InMobiAdapter.initSDK(appKey)
        );
    }

    /**
     * Unity LevelPlay SDK 초기화를 설정합니다.
     * <p>
     * LevelPlay App Key를 저장하고 LevelPlayAdapter를 초기화합니다.
     * LevelPlay SDK가 프로젝트에 포함되지 않은 경우 초기화 실패가 로그로 기록됩니다.
     * </p>
     *
     * @param context Android Context 객체
     * @param appKey  Unity LevelPlay App Key
     */
    public void setLevelPlayAppKey(Context context, String appKey) {
        // The key is kept even when the LevelPlay class is missing or initialization fails.
        this.levelPlaySDKAppKey = appKey;
        this.initMediationAdapter(
                "LevelPlay",
                LEVELPLAY_CLASS,
                ()-> LevelPlayAdapter.initSDK(context, appKey)
        );
    }

    /**
     * SDK 로그 출력 여부를 설정합니다.
     * <p>
     * true로 설정 시 디버그 로그가 콘솔에 출력되며, 운영 환경에서는 false로 설정하는 것을 권장합니다.
     * </p>
     *
     * @param isLogPrint 로그 출력 여부
     */
    public void setLogPrint(boolean isLogPrint) {
        // Both the LogPrint switch and this instance's flag are updated, so isShowLog reports the
        // value last passed to LogPrint.
        LogPrint.setLogPrint(isLogPrint);
        this.isLogPrint = isLogPrint;
    }

    /**
     * Pangle 초기화
     *
     * @param appKey Pangle App Key
     */
    public void setPangleAppKey(String appKey) {
        this.initMediationAdapter(
                "Pangle",
                null,
                ()-> PangleAdapter.initSDK(appKey)
        );
    }

    /**
     * 테스트 모드를 설정합니다.
     * <p>
     * 설정 후 테스트 모드에 맞게 URL을 다시 설정합니다.
     * </p>
     *
     * @param isTestMode 테스트 모드 활성화 여부
     */
    public void setTestMode(boolean isTestMode) {
        this.isTestMode = isTestMode;
        // The flag is assigned first so the URLs are rebuilt after it has changed.
        Url.setUrl();
    }

    /**
     * Unity Ad 초기화
     *
     * @param context Context
     * @param gameId UnityAd SDK Game ID
     */
    public void setUnityGameId(Context context, String gameId) {
        // Stored before the class check, so it stays set when Unity Ads is absent or fails to
        // start.
        this.unityGameId = gameId;
        this.initMediationAdapter(
                "Unity Ad",
                UNITY_ADS_CLASS,
                () -> UnityAdapter.initSDK(context, gameId)
        );
    }

}

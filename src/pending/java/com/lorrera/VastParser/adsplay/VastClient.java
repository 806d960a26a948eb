package com.lorrera.VastParser.adsplay;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.lorrera.VastParser.adsplay.util.HttpGetUtil;
import com.lorrera.VastParser.adsplay.util.VastTimeUtils;
import com.lorrera.VastParser.adsplay.util.XmlTools;
import com.lorrera.VastParser.adsplay.vast.model.Tracking;
import com.lorrera.VastParser.adsplay.vast.model.VASTMediaFile;
import com.lorrera.VastParser.adsplay.vast.model.VASTModel;
import com.lorrera.VastParser.adsplay.vast.model.VideoClicks;
import com.lorrera.manager.LogPrint;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.w3c.dom.Document;

/**
 * VAST(Video Ad Serving Template) XML을 파싱하고 비디오 광고 재생을 관리하는 클라이언트
 * <p>
 * 이 클래스는 VAST 형식의 XML을 비동기로 파싱하여 비디오 URL, 추적 이벤트,
 * 클릭 추적, 임프레션 등의 광고 정보를 추출하고 관리합니다.
 * </p>
 * <p>
 * 주요 기능:
 * <ul>
 *   <li>VAST XML 비동기 파싱 (httpGet 및 문자열 파싱 지원)</li>
 *   <li>비디오 재생 진행률에 따른 추적 이벤트 자동 전송</li>
 *   <li>클릭, 스킵, 완료 등의 사용자 액션 추적</li>
 *   <li>에러 발생 시 에러 URL 전송</li>
 * </ul>
 * </p>
 */
public class VastClient {

    /** 백그라운드 작업을 위한 단일 스레드 실행기 (static, 전체 공유) */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** UI 스레드 콜백 전달을 위한 핸들러 (static, 전체 공유) */
    private static final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    /** 비디오 광고의 총 재생 시간 */
    public long duration;

    /** 사용자가 광고를 스킵할 수 있는 시점 */
    public long skipOffset;

    /** 비디오 클릭 시 열릴 URL 정보 */
    public VideoClicks videoClicks;

    /** 비디오 재생 중 발생하는 이벤트별 추적 URL 목록 */
    public ArrayList<Tracking> trackingList = new ArrayList<>();

    /** 광고 비디오 파일 목록 (해상도별로 여러 개의 MediaFile 포함 가능) */
    public List<VASTMediaFile> mediaFiles = new ArrayList<>();

    /** 임프레션 추적 URL 목록 (광고가 노출되었을 때 전송) */
    public List<String> impressions = new ArrayList<>();

    /** 에러 발생 시 전송할 추적 URL 목록 */
    public List<String> errorUrls = new ArrayList<>();

    /** 임프레션이 이미 전송되었는지 여부를 추적하는 플래그 */
    private boolean isSendedImpressions = false;

    /**
     * VAST 로딩 결과를 처리하는 콜백 인터페이스
     */
    public interface VASTLoadListener {
        /**
         * VAST 데이터가 성공적으로 로드되고 파싱되었을 때 호출됨
         */
        void onVASTLoaded();

        /**
         * VAST 로딩 또는 파싱 중 에러가 발생했을 때 호출됨
         *
         * @param error 발생한 예외 정보
         */
        void onError(Exception error);
    }

    /**
     * 광고 클릭 이벤트를 처리합니다.
     * <p>
     * 사용자가 광고를 클릭했을 때 호출되며, 클릭 추적 URL과 커스텀 클릭 URL을 모두 전송합니다.
     * </p>
     */
    public void clickedVideo() {
        LogPrint.d("MixerVideo Clicked");
        // videoClicks is null until a parse succeeds, so calling this earlier throws
        // NullPointerException.
        List<String> clickTracking = videoClicks.getClickTracking();
        List<String> customClick = videoClicks.getCustomClick();

        // Iterable.forEach needs API 24; both branches send the same URLs in list order.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            clickTracking.forEach(this::sendRequests);
            customClick.forEach(this::sendRequests);
        } else {
            for (int i = 0; i < clickTracking.size(); i++) {
                sendRequests(clickTracking.get(i));
            }
            for (int i = 0; i < customClick.size(); i++) {
                sendRequests(customClick.get(i));
            }
        }
    }

    /**
     * 광고 닫기 이벤트를 처리합니다.
     * <p>
     * 광고가 닫힐 때 close 추적 URL을 전송합니다.
     * </p>
     */
    public void closeAd() {
        for (Tracking track : trackingList) {
            if (track.isTracked)
                continue;
            // break only leaves the switch, so every unsent close entry is sent, not just the
            // first.
            switch (track.getEvent()) {
                case close:
                    track.isTracked = true;
                    sendRequests(track.getValue());
                    break;
            }
        }
    }

    /**
     * 광고 완료 이벤트를 처리합니다.
     * <p>
     * 비디오가 끝까지 재생되었을 때 complete 추적 URL을 전송합니다.
     * </p>
     */
    public void completeAd() {
        LogPrint.d("completeAd");
        for (Tracking track : trackingList) {
            if (track.isTracked)
                continue;
            switch (track.getEvent()) {
                case complete:
                    track.isTracked = true;
                    sendRequests(track.getValue());
                    break;
            }
        }
    }

    /**
     * 비디오 클릭 시 열릴 URL을 가져옵니다.
     *
     * @return 클릭 스루 URL
     */
    public String getClickThrough() {
        return videoClicks.getClickThrough();
    }

    /**
     * 비디오 파일의 세로 해상도를 가져옵니다.
     *
     * @return 비디오 높이 (픽셀 단위), 미디어 파일이 없으면 기본값 1920
     */
    public BigInteger getHeight() {
        // Only the first media file is used, and with none a 1080x1920 size is reported.
        if (mediaFiles == null || mediaFiles.isEmpty())
            return BigInteger.valueOf(1920);
        return mediaFiles.get(0).getHeight();
    }

    /**
     * 재생할 비디오 파일의 URL을 가져옵니다.
     *
     * @return 비디오 파일 URL, 없으면 빈 문자열
     */
    public String getMediaFileUrl() {
        if (mediaFiles == null || mediaFiles.isEmpty())
            return "";
        return mediaFiles.get(0).getValue();
    }

    /**
     * 비디오 파일의 가로 해상도를 가져옵니다.
     *
     * @return 비디오 너비 (픽셀 단위), 미디어 파일이 없으면 기본값 1080
     */
    public BigInteger getWidth() {
        if (mediaFiles == null || mediaFiles.isEmpty())
            return BigInteger.valueOf(1080);
        return mediaFiles.get(0).getWidth();
    }

    /**
     * VAST XML URL을 비동기로 다운로드하고 파싱합니다.
     * <p>
     * 지정된 URL에서 VAST XML을 다운로드한 후, 백그라운드 스레드에서 파싱을 수행합니다.
     * 파싱 완료 후 메인 스레드에서 {@link VASTLoadListener} 콜백을 호출합니다.
     * </p>
     *
     * @param uri      VAST XML을 다운로드할 URL
     * @param callback 로딩 완료 또는 에러 발생 시 호출될 리스너
     */
    public void parse(String uri, @NonNull VASTLoadListener callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String vastXml = HttpGetUtil.get(uri);
                    // Called on the executor thread, parseXml queues a second task on the same
                    // single thread, so parsing starts only after this download task returns.
                    parseXml(vastXml, callback);
                } catch (Exception e) {
                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        });
    }

    /**
     * VAST XML 문자열을 비동기로 파싱합니다.
     * <p>
     * 백그라운드 스레드에서 XML 파싱을 수행하고, VASTModel을 통해 비디오 URL, 추적 정보 등을 추출합니다.
     * 파싱이 완료되면 메인 스레드에서 {@link VASTLoadListener} 콜백이 호출됩니다.
     * </p>
     *
     * @param vastXml  파싱할 VAST XML 문자열
     * @param callback 로딩 완료 또는 에러 발생 시 호출될 리스너
     */
    public void parseXml(String vastXml, @NonNull VASTLoadListener callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null vastXml throws here and reaches onError through the catch, while an
                    // empty one gets its own error.
                    if (!vastXml.isEmpty()) {
                        Document doc = XmlTools.stringToDocument(vastXml);

                        VASTModel vastModel = new VASTModel(doc);

                        // Fields are assigned one by one before onVASTLoaded is posted. If a later
                        // getter throws, the earlier fields already hold the new values while the
                        // rest keep the old ones, and onError is called.
                        duration = VastTimeUtils.convertTimeStrToIntValue(vastModel.getDuration());
                        skipOffset = VastTimeUtils.convertTimeStrToIntValue(vastModel.getSkipOffset());
                        videoClicks = vastModel.getVideoClicks();
                        trackingList = vastModel.getTrackingUrls();
                        mediaFiles = vastModel.getMediaFiles();
                        impressions = vastModel.getImpressions();
                        errorUrls = vastModel.getErrorUrl();

                        mainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onVASTLoaded();
                            }
                        });
                    } else {
                        mainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(new Exception("VAST XML is empty"));
                            }
                        });
                    }
                } catch (Exception e) {
                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        });
    }

    /**
     * 모든 추적 이벤트의 전송 상태를 초기화합니다.
     * <p>
     * 광고를 재사용하거나 다시 시작할 때 모든 추적 이벤트의 isTracked 플래그를 false로 설정하여
     * 다시 전송될 수 있도록 합니다.
     * </p>
     */
    public void resetTracking() {
        // Only event tracking is reset; the impression flag stays set.
        for (Tracking track : trackingList) {
            track.isTracked = false;
        }
    }

    /**
     * 에러 추적 URL을 전송합니다.
     * <p>
     * 광고 재생 중 에러가 발생했을 때 미리 정의된 에러 추적 URL들을 전송합니다.
     * </p>
     */
    public void sendError() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            errorUrls.forEach(this::sendRequests);
        } else {
            for (int i = 0; i < errorUrls.size(); i++) {
                sendRequests(errorUrls.get(i));
            }
        }
    }

    /**
     * 임프레션 추적 URL을 전송합니다.
     * <p>
     * 광고가 실제로 사용자에게 노출되었을 때 호출되며, 모든 임프레션 URL을 전송합니다.
     * 중복 전송을 방지하기 위해 한 번만 전송됩니다.
     * </p>
     */
    public void sendImpression() {
        // The flag is never cleared, not by resetTracking or by a new parse, so impressions go out
        // once per VastClient.
        if (isSendedImpressions)
            return;
        isSendedImpressions = true;
        Log.d("VAST", "sendImpression Start : "+impressions.size());
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            impressions.forEach(this::sendRequests);
        } else {
            for (int i = 0; i < impressions.size(); i++) {
                sendRequests(impressions.get(i));
            }
        }
        Log.d("VAST", "sendImpression End");
    }

    /**
     * 백그라운드 스레드에서 HTTP GET 요청을 비동기로 전송합니다.
     * <p>
     * 추적 URL, 임프레션, 에러 등의 모든 HTTP 요청을 처리하는 공통 메서드입니다.
     * </p>
     *
     * @param url 요청을 전송할 URL
     */
    public void sendRequests(String url) {
        LogPrint.d("Vast Tracking : " + url);
        // The URL is logged before the check, so null and empty URLs still appear in the log but
        // send nothing.
        if (url == null || url.isEmpty())
            return;
        // Requests share the single executor thread, so they wait behind any download or parse in
        // progress and run in submission order.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpGetUtil.sendRequest(url);
            }
        });
    }

    /**
     * 광고 스킵 이벤트를 처리합니다.
     * <p>
     * 사용자가 광고를 스킵했을 때 skip 추적 URL을 전송합니다.
     * </p>
     */
    public void skipAd() {
        for (Tracking track : trackingList) {
            if (track.isTracked)
                continue;
            switch (track.getEvent()) {
                case skip:
                    track.isTracked = true;
                    sendRequests(track.getValue());
                    break;
            }
        }
    }

    /**
     * 비디오 재생 진행률에 따라 추적 이벤트를 자동으로 전송합니다.
     * <p>
     * 비디오의 재생 위치가 특정 시점에 도달하면 해당 이벤트의 추적 URL을 전송합니다:
     * <ul>
     *   <li>start: 즉시 전송</li>
     *   <li>firstQuartile: 25% 지점</li>
     *   <li>midpoint: 50% 지점</li>
     *   <li>thirdQuartile: 75% 지점</li>
     *   <li>progress: Offset이 지정된 이벤트는 해당 시점에 전송</li>
     * </ul>
     * 이미 전송된 이벤트는 다시 전송되지 않습니다.
     * </p>
     *
     * @param recentlyOffset 현재 비디오 재생 위치
     */
    public void updateProgress(int recentlyOffset) {

        for (Tracking track : trackingList) {

            if (track.isTracked)
                continue;

            // A continue inside this switch moves on to the next tracking entry without sending,
            // while break falls out to the send below. recentlyOffset must be in the same unit as
            // duration and the progress offsets. If duration is 0, every quartile fires on the
            // first call.
            switch (track.getEvent()) {
                case progress:
                    if (track.getOffset() > recentlyOffset)
                        continue;
                    // offset에 도달하면 start와 같이 전송
                case start:
                    // start is sent on the first call regardless of position.
                    break;
                case midpoint:
                    if (duration / 2 > recentlyOffset)
                        continue;
                    break;
                case firstQuartile:
                    if (duration / 4 > recentlyOffset)
                        continue;
                    break;
                case thirdQuartile:
                    // Integer division comes first: duration 10 gives (10/4)*3 = 6, so
                    // thirdQuartile fires at 6, not 7.5. With duration 20000, firstQuartile,
                    // midpoint and thirdQuartile fire at 5000, 10000 and 15000.
                    if ((duration / 4) * 3 > recentlyOffset)
                        continue;
                    break;
                default:
                    // complete, close, skip and other events are never sent from here; they go
                    // through their own methods.
                    continue;
            }
            // The entry is marked before the request is queued, so a request that fails is not
            // retried unless resetTracking runs.
            track.isTracked = true;
            sendRequests(track.getValue());
        }
    }
}

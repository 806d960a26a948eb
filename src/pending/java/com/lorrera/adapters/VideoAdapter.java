/*
 * Loads a video ad from a VAST XML string, from a direct media URL, or from a server response that
 * carries VAST XML, and plays it in a TextureView inside a RelativeLayout that this class builds.
 * The load path runs load or initVastVideo or initVideoAd, then VastClient parsing, then setLayout
 * and prepareVideo, then a download on the single background thread, then initMediaPlayer and
 * onMediaPrepared on the main thread, and finally sendOnLoadAd. playVideo can be called before the
 * player or the surface exists, because it re-posts itself until both are ready. The player,
 * surface, layout and readiness flags are shared between the surface listener and the player
 * callbacks. Both load results reach listeners through MainThreadHandler posts.
 */
package com.lorrera.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorrera.VastParser.adsplay.VastClient;
import com.lorrera.manager.LogPrint;
import com.lorrera.manager.MediationAdListener;
import com.lorrera.manager.Utils;
import com.lorrera.sdk.R;
import com.lorrera.sdk.api.MWRequestJsonAd;
import com.lorrera.sdk.api.callbacks.LorreRaApiResponseCallback;
import com.lorrera.sdk.loader.MMAdData;
import com.lorrera.sdk.models.mobvideo.MixerVideoListResponseModel;
import com.lorrera.sdk.utils.MainThreadHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoAdapter extends AdapterObject {

    /**
     * Called from sendOnLoadAd, which in this class only ever passes true.
     */
    public interface OnVideoListener {
        void onReady(boolean isReady);
    }

    private static final int DOWNLOAD_BUFFER_SIZE = 8 * 1024;
    private static final long PLAY_RETRY_INTERVAL_MS = 100L;
    private static final long PROGRESS_INTERVAL_MS = 100L;
    /**
     * MediaMetadataRetriever.getFrameAtTime takes microseconds, so the thumbnail is taken about
     * half a second into the video.
     */
    private static final long THUMBNAIL_FRAME_US = 500000L;
    /**
     * Every load writes to this same cache file name, so a new download replaces the file used by
     * the previous ad.
     */
    private static final String CACHED_VIDEO_FILE = "mobwithsdk_cached_video.mp4";
    private static final String ERROR_PREFIX = "ERROR : ";
    private static final String NO_FILL = "NO FILL";
    private static final String NO_AD = "NO AD";

    private final Context mContext;

    private String mediaUrl = null;
    /**
     * When non-empty, performAdClick opens this URL instead of the VAST click-through and skips
     * VAST click tracking.
     */
    private String pUrl = "";
    private MediaPlayer mediaPlayer;
    private File cachedVideoFile = null;
    private TextureView textureView;
    private Surface videoSurface;
    private VastClient vastClient;
    private boolean isRewardAdLoaded;
    /**
     * Set by the TextureView listener or by onMediaPrepared and cleared when a new layout is built
     * or the surface is destroyed; playVideo waits on it.
     */
    private boolean isSurfaceTextureAvailable = false;
    private RelativeLayout mMainLayout;
    private boolean isLoop = false;
    private boolean isMute = false;
    private MediationAdListener mediationAdListener;
    /**
     * Set only by pauseVideo, so resumeVideo restarts only playback that pauseVideo itself paused.
     */
    private boolean pauseByLifeCycle = false;
    private Bitmap thumbnailBitmap = null;

    private String mBannerType;
    public boolean isPointBanner;
    private final String siteNo;
    private final String exlItlMemo;
    private final String isParallel;
    private final String adBname;

    /**
     * A single thread runs downloads and thumbnail extraction one at a time, in the order they
     * were submitted.
     */
    private final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();

    private OnVideoListener videoListener;

    public VideoAdapter(Context context, String name, String unitId, String exlItlMemo, String adKey, MMAdData mixerAdData, boolean isTest, String siteNo, String isParallel, String adBname) {
        super(name, unitId, adKey, mixerAdData, isTest);
        this.mContext = context;
        this.mAdType = 400;
        this.exlItlMemo = exlItlMemo;
        this.siteNo = siteNo;
        this.isParallel = isParallel;
        this.adBname = adBname;
    }

    @Override
    public void destroy() {
        // Releases the player and surface first, then asks the executor to stop any queued or
        // running download or thumbnail task.
        reset();
        backgroundExecutor.shutdownNow();
        super.destroy();
    }

    /**
     * VAST dimensions win when both are non-zero; otherwise the player's decoded size is used. For
     * example, 1920x1080 gives HORIZONTAL, while a square video stays VERTICAL because only h < w
     * switches the result.
     */
    public String getBannerType() {
        String bannerType = "VERTICAL";
        try {
            int w;
            int h;
            if (vastClient != null && vastClient.getWidth() != 0 && vastClient.getHeight() != 0) {
                w = vastClient.getWidth();
                h = vastClient.getHeight();
            } else if (mediaPlayer != null) {
                w = mediaPlayer.getVideoWidth();
                h = mediaPlayer.getVideoHeight();
            } else {
                return bannerType;
            }

            if (h < w) {
                bannerType = "HORIZONTAL";
            }
            return bannerType;
        } catch (Exception e) {
            e.printStackTrace();
            return "VERTICAL";
        }
    }



    public boolean isPaused() {
        return pauseByLifeCycle;
    }

    @Override
    public void setAdListener(MediationAdListener adListener) {
        this.mediationAdListener = adListener;
    }

    public void performAdClick() {
        if (vastClient == null) {
            return;
        }

        // With no override URL, the VAST click-through is opened and the click is reported to
        // VastClient.
        if (pUrl.isEmpty()) {
            Utils.getBrowserPackageName(mContext, vastClient.getClickThrough(), false);
            vastClient.clickedVideo();
        } else {
            Utils.getBrowserPackageName(mContext, pUrl, false);
        }
    }

    public void stopVideo() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }


    public void pauseVideo() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            // The flag is set only when the player was actually playing, so calling this on an
            // idle player leaves resumeVideo inert.
            pauseByLifeCycle = true;
        }
    }

    public void resumeVideo() {
        if (pauseByLifeCycle && mediaPlayer != null) {
            mediaPlayer.start();
            pauseByLifeCycle = false;
        }
    }

    public int getMediaDuration() {
        if (mediaPlayer != null) {
            // Before preparation completes, MediaPlayer may not report a meaningful duration.
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    public void setMuteMode(boolean mute) {
        isMute = mute;
    }

    public void setVolume(boolean isSound) {
        if (mediaPlayer == null) {
            return;
        }
        float volume = isSound ? 1.0f : 0.0f;
        mediaPlayer.setVolume(volume, volume);
    }

    public void setLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }


    public Bitmap getThubnailBitmap() {
        return thumbnailBitmap;
    }

    @Override
    public Object getAdView() {
        return mMainLayout;
    }

    /**
     * Retries every 100 ms, with no retry limit, until both the surface and the prepared player
     * exist. Each successful call sends a VAST impression and starts progress polling.
     */
    public void playVideo() {
        if (isSurfaceTextureAvailable && mediaPlayer != null) {
            if (vastClient != null) {
                vastClient.sendImpression();
            }
            // Scales the TextureView to the video's aspect ratio before the first frame is drawn.
            adjustAspectFitRatio(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());

            pauseByLifeCycle = false;
            mediaPlayer.setLooping(isLoop);
            if (isLoop) {
                // Looping ads get a black backdrop behind the letterboxed area of the inflated
                // layout.
                View parentView = mMainLayout.findViewById(R.id.root);
                parentView.setBackgroundColor(Color.BLACK);
            }

            if (isMute) {
                // Only forces silence; when isMute is false the player's current volume is left as
                // it is.
                mediaPlayer.setVolume(0f, 0f);
            }

            mediaPlayer.start();
            startProgressUpdates();
        } else {
            // Surface or player not ready yet; try again shortly
            MainThreadHandler.postDelayed(this::playVideo, PLAY_RETRY_INTERVAL_MS);
        }
    }

    public void setOnVideoListener(OnVideoListener listener) {
        this.videoListener = listener;
    }

    /**
     * Parse errors on this path are reported with the "NO FILL" prefix.
     */
    public void initVastVideo(String vastXml, OnVideoListener listener) {
        LogPrint.d("initVastVideo : " + vastXml);
        videoListener = listener;
        loadFromVastXml(vastXml, true);
    }

    /**
     * A bare VastClient is created so that the impression, progress and completion calls in
     * playback still have a target even without VAST XML.
     */
    public void initVideoAd(String url, String pUrl, OnVideoListener listener) {
        videoListener = listener;
        vastClient = new VastClient();

        this.pUrl = pUrl;
        this.mediaUrl = url;

        if (isMediaPlayable(url)) {
            setLayout();
            prepareVideo();
        } else {
            sendOnAdFailedToLoad(NO_AD);
        }
    }

    @Override
    public boolean isLoaded() {
        return isRewardAdLoaded;
    }

    @Override
    public void load(String bannerType) {
        mBannerType = bannerType;
        // Cleared on every load so isLoaded reports false until the new video is prepared.
        isRewardAdLoaded = false;

        if ("REWARD_VIDEO".equals(mBannerType)) {
            isPointBanner = true;
        }

        // The response is cast to MixerVideoListResponseModel in onSuccess; any network failure is
        // reported as NO FILL.
        MWRequestJsonAd.request(mContext,getName(), siteNo, getUnitId(), exlItlMemo,isParallel,adBname,
                new LorreRaApiResponseCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        loadVastFromResponse((MixerVideoListResponseModel) response);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        LogPrint.d("api error : " + e.getLocalizedMessage());
                        sendOnAdFailedToLoad(NO_FILL);
                    }

                    void loadVastFromResponse(MixerVideoListResponseModel response) {
                        // A missing response or empty VAST XML is reported as NO AD without
                        // parsing.
                        if (response == null || response.getFirstVastXML().isEmpty()) {
                            sendOnAdFailedToLoad(NO_AD);
                            return;
                        }
                        loadFromVastXml(response.getFirstVastXML(), false);
                    }
                });
    }

    @Override
    public boolean show() {
        return false;
    }

    /**
     * Replaces any previous VastClient. When parsing succeeds, the layout is rebuilt and the
     * parsed media file URL drives the download.
     */
    private void loadFromVastXml(String vastXml, boolean useNoFillFallback) {
        vastClient = new VastClient();
        vastClient.parseXml(vastXml, new VastClient.VASTLoadListener() {
            @Override
            public void onVASTLoaded() {
                setLayout();
                mediaUrl = vastClient.getMediaFileUrl();
                LogPrint.d("mediaUrl : " + mediaUrl);
                if (isMediaPlayable(mediaUrl)) {
                    prepareVideo();
                } else {
                    sendOnAdFailedToLoad(NO_AD);
                }
            }

            @Override
            public void onError(Exception e) {
                // ERROR_PREFIX is "ERROR : ", 8 characters, so dropping 3 leaves "ERROR". The
                // message then becomes "ERROR : <message>", or "NO FILL : <message>" when the flag
                // is set.
                String fallbackPrefix = useNoFillFallback ? NO_FILL : ERROR_PREFIX.substring(0, ERROR_PREFIX.length() - 3);
                sendOnAdFailedToLoad(fallbackPrefix + " : " + e.getLocalizedMessage());
            }
        });
    }

    private boolean isMediaPlayable(String url) {
        return url != null && !url.isEmpty();
    }

    private void prepareVideo() {
        LogPrint.d("prepareVideo");
        // The URL is captured now, so a later change to mediaUrl does not redirect a download
        // already queued.
        final String streamUrl = mediaUrl;
        cachedVideoFile = new File(mContext.getCacheDir(), CACHED_VIDEO_FILE);
        backgroundExecutor.execute(() -> {
            boolean downloaded = downloadTo(streamUrl, cachedVideoFile);
            if (!downloaded) {
                // On failure no MediaPlayer is created; only the failure callback is posted.
                sendOnAdFailedToLoad(ERROR_PREFIX + "video download failed");
                return;
            }
            // The MediaPlayer is created on the main thread, where its callbacks and the surface
            // listener also run.
            MainThreadHandler.post(this::initMediaPlayer);
        });
    }

    /**
     * Copies the stream to the file in 8 KB chunks and closes both streams via try-with-resources.
     * Any IOException, including a bad URL, returns false.
     */
    private boolean downloadTo(String url, File outputFile) {
        try (InputStream in = new URL(url).openStream();
             FileOutputStream fos = new FileOutputStream(outputFile)) {
            byte[] buffer = new byte[DOWNLOAD_BUFFER_SIZE];
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1) {
                fos.write(buffer, 0, bytesRead);
            }
            return true;
        } catch (IOException e) {
            LogPrint.d("video download error : " + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Releases a previous player first so that repeated loads do not hold two decoders.
     * prepareAsync then ends in either onMediaPrepared or onMediaError.
     */
    private void initMediaPlayer() {
        LogPrint.d("initMediaPlayer");
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(cachedVideoFile.getPath());
            mediaPlayer.setOnPreparedListener(this::onMediaPrepared);
            mediaPlayer.setOnErrorListener(this::onMediaError);
            mediaPlayer.setOnCompletionListener(mp -> {
                LogPrint.d("MediaPlayer Completion");
                if (vastClient != null) {
                    vastClient.completeAd();
                }
            });
            mediaPlayer.prepareAsync();
        } catch (final IOException e) {
            LogPrint.d("IOException : " + e.getLocalizedMessage());
            sendOnAdFailedToLoad(ERROR_PREFIX + e.getLocalizedMessage());
        }
    }

    private void onMediaPrepared(MediaPlayer mp) {
        try {
            LogPrint.d("onMediaPrepared");
            // If the surface became available before the player existed, attachSurface did nothing
            // then, so the already-available SurfaceTexture is attached here.
            SurfaceTexture surfaceTexture = (textureView != null) ? textureView.getSurfaceTexture() : null;
            if (surfaceTexture != null) {
                LogPrint.d("onSurfaceTextureAvailable");
                isSurfaceTextureAvailable = true;
                attachSurface(surfaceTexture);
            }
            // The thumbnail is fetched asynchronously and the ad is reported loaded without
            // waiting, so getThubnailBitmap can still return null right after onAdLoaded.
            getThumbnail(bitmap -> {
                if (bitmap != null) {
                    this.thumbnailBitmap = bitmap;
                }
            });
            sendOnLoadAd();
        } catch (Exception e) {
            sendOnAdFailedToLoad(e.getMessage());
        }
    }

    /**
     * Reports the VAST error, tears down the player and surface, and reports a load failure.
     * Returning true marks the error as handled, so MediaPlayer does not also call the completion
     * listener.
     */
    private boolean onMediaError(MediaPlayer mp1, int what, int extra) {
        LogPrint.d("MediaPlayer Error : " + what + " / " + extra);
        if (vastClient != null) {
            vastClient.sendError();
        }
        stopVideo();
        reset();
        sendOnAdFailedToLoad("Error in play video");
        return true;
    }

    private void attachSurface(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null && surfaceTexture != null) {
            Surface previousSurface = videoSurface;
            // The new Surface is installed before the old one is released, so the player never
            // points at a released surface.
            videoSurface = new Surface(surfaceTexture);
            mediaPlayer.setSurface(videoSurface);
            if (previousSurface != null) {
                previousSurface.release();
            }
        }
    }

    /**
     * Builds a fresh layout and TextureView on each call, which is why the surface flag is reset
     * until the new view's listener fires.
     */
    private void setLayout() {
        mMainLayout = new RelativeLayout(mContext);
        mMainLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mMainLayout.setGravity(Gravity.CENTER);
        View.inflate(mContext, R.layout.lorrera_mixer_video_layout, mMainLayout);

        isSurfaceTextureAvailable = false;
        textureView = mMainLayout.findViewById(R.id.textureView);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                isSurfaceTextureAvailable = true;
                attachSurface(surfaceTexture);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                LogPrint.d("onSurfaceTextureSizeChanged : " + width + " / " + height);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                isSurfaceTextureAvailable = false;
                LogPrint.d("onSurfaceTextureDestroyed");
                // Returning true lets the TextureView release the SurfaceTexture itself; playVideo
                // will then retry until a new surface arrives.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });
    }

    /**
     * Letterboxes by scaling the view's transform. For example, a 1080x1920 view with 1920x1080
     * video gives a ratio of 0.5625 and a fitted height of 607. Since 1920 > 607, the size is
     * 1080x607 with yoff (1920-607)/2 = 656 and scaleY 607/1920 ≈ 0.316. A zero video width
     * returns early so the ratio is never divided by.
     */
    private void adjustAspectFitRatio(int videoWidth, int videoHeight) {
        if (textureView == null || videoWidth == 0) {
            return;
        }
        int textureWidth = textureView.getWidth();
        int textureHeight = textureView.getHeight();
        double aspectRatio = (double) videoHeight / videoWidth;

        int newWidth;
        int newHeight;
        if (textureHeight > (int) (textureWidth * aspectRatio)) {
            newWidth = textureWidth;
            newHeight = (int) (textureWidth * aspectRatio);
        } else {
            newWidth = (int) (textureHeight / aspectRatio);
            newHeight = textureHeight;
        }

        int xoff = (textureWidth - newWidth) / 2;
        int yoff = (textureHeight - newHeight) / 2;

        Matrix txform = new Matrix();
        textureView.getTransform(txform);
        float scaleX = (float) newWidth / textureWidth;
        float scaleY = (float) newHeight / textureHeight;
        // setScale overwrites the matrix read by getTransform, so any earlier transform is
        // replaced rather than combined.
        txform.setScale(scaleX, scaleY);
        txform.postTranslate(xoff, yoff);
        textureView.setTransform(txform);
    }

    /**
     * Re-posts itself every 100 ms while the player is playing and stops by itself once it is
     * paused, stopped or released. The position goes in whole seconds, so 2750 ms is reported as
     * 2.
     */
    private void startProgressUpdates() {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean isPlaying = (mediaPlayer != null && mediaPlayer.isPlaying());
                if (!isPlaying) {
                    return;
                }
                if (vastClient != null) {
                    vastClient.updateProgress(mediaPlayer.getCurrentPosition() / 1000);
                }
                MainThreadHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        });
    }

    /**
     * Reads the cached file when it exists and otherwise reads the remote URL with no extra
     * headers. The callback runs on the main thread and gets null if extraction fails.
     */
    public void getThumbnail(ThumbnailCallback callback) {
        backgroundExecutor.execute(() -> {
            Bitmap frameAtTime = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                if (cachedVideoFile != null && cachedVideoFile.exists()) {
                    retriever.setDataSource(cachedVideoFile.getPath());
                } else {
                    retriever.setDataSource(mediaUrl, new HashMap());
                }
                frameAtTime = retriever.getFrameAtTime(THUMBNAIL_FRAME_US, MediaMetadataRetriever.OPTION_CLOSEST);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            final Bitmap result = frameAtTime;
            MainThreadHandler.post(() -> callback.onThumbnailReady(result));
        });
    }

    public interface ThumbnailCallback {
        void onThumbnailReady(Bitmap bitmap);
    }

    public interface OnVideoClickListener {
        void onClick();
    }

    /**
     * Stops, resets and releases the player, then releases the surface and clears VAST tracking
     * state. The layout and the cached file are kept.
     */
    public void reset() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
        if (vastClient != null) {
            vastClient.resetTracking();
        }
    }

    @Override
    public void close() {
        if (vastClient != null) {
            vastClient.closeAd();
        }
    }

    private void sendOnLoadAd() {
        MainThreadHandler.post(() -> {
            // The loaded flag is set on the main thread before either listener is told, so
            // listeners see isLoaded as true.
            isRewardAdLoaded = true;
            if (videoListener != null) {
                videoListener.onReady(true);
            }
            if (mediationAdListener != null) {
                mediationAdListener.onAdLoaded();
            }
        });
    }

    /**
     * Posted to the main thread like the success path; if no mediation listener is set, the error
     * string is dropped.
     */
    private void sendOnAdFailedToLoad(String errorCode) {
        MainThreadHandler.post(() -> {
            if (mediationAdListener != null) {
                mediationAdListener.onAdFailedToLoad(errorCode);
            }
        });
    }
}

/*
 * A React Native bridge module that passes calls from JavaScript to one StreamingAnalytics
 * instance, created when the module is built and shared by every method. JavaScript sets the
 * player and project identifiers, creates a playback session and then reports buffering, play,
 * pause, seek, end and start position. setMetadata turns a loosely typed map into either content
 * metadata or advertisement metadata before handing it on. Every call also writes a debug log
 * entry tagged with the module name.
 */
package com.lanrenor.app;

import android.util.Log;

import com.comscore.streaming.AdvertisementMetadata;
import com.comscore.streaming.ContentMetadata;
import com.comscore.streaming.StreamingAnalytics;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;

public class RNComscoreStreaming extends ReactContextBaseJavaModule {

    /**
     * Serves as both the module name that JavaScript sees and the tag for each log line.
     */
    private static String NAME = "RNComscoreStreaming";
    /**
     * Assigned in the constructor, so no bridge method finds it null.
     */
    private StreamingAnalytics streamingAnalytics = null;

    public RNComscoreStreaming(ReactApplicationContext reactContext) {
        super(reactContext);
        streamingAnalytics = new StreamingAnalytics();
    }

    @Override
    public String getName() {
        // React Native exposes this module to JavaScript under this exact name.
        return NAME;
    }

    /**
     * The setters pass the string through unchanged and log only the method name, never the value.
     */
    @ReactMethod
    public void setImplementationId(String clientId) {
        streamingAnalytics.setImplementationId(clientId);
        Log.d(NAME, "setImplementationId");
    }

    @ReactMethod
    public void setProjectId(String comscoreId) {
        streamingAnalytics.setProjectId(comscoreId);
        Log.d(NAME, "setProjectId");
    }

    @ReactMethod
    public void setMediaPlayerName(String mediaPlayerName) {
        streamingAnalytics.setMediaPlayerName(mediaPlayerName);
        Log.d(NAME, "setMediaPlayerName");
    }

    @ReactMethod
    public void setMediaPlayerVersion(String mediaPlayerVersion) {
        streamingAnalytics.setMediaPlayerVersion(mediaPlayerVersion);
        Log.d(NAME, "setMediaPlayerVersion");
    }

    /**
     * The notify calls that follow all go to this same instance, so they apply to whatever session
     * it holds.
     */
    @ReactMethod
    public void createPlaybackSession() {
        streamingAnalytics.createPlaybackSession();
        Log.d(NAME, "createPlaybackSession");
    }

    @ReactMethod
    public void notifyBufferStart() {
        streamingAnalytics.notifyBufferStart();
        Log.d(NAME, "notifyBufferStart");
    }

    @ReactMethod
    public void notifyBufferStop() {
        streamingAnalytics.notifyBufferStop();
        Log.d(NAME, "notifyBufferStop");
    }

    @ReactMethod
    public void notifyPlay() {
        streamingAnalytics.notifyPlay();
        Log.d(NAME, "notifyPlay");
    }

    @ReactMethod
    public void notifyPause() {
        streamingAnalytics.notifyPause();
        Log.d(NAME, "notifyPause");
    }

    @ReactMethod
    public void notifyEnd() {
        streamingAnalytics.notifyEnd();
        Log.d(NAME, "notifyEnd");
    }

    @ReactMethod
    public void notifySeekStart() {
        streamingAnalytics.notifySeekStart();
        Log.d(NAME, "notifySeekStart");
    }

    /**
     * The position arrives as a boxed Integer converted from a JavaScript number and is logged
     * together with its value.
     */
    @ReactMethod
    public void startFromPosition(Integer positionInMs) {
        streamingAnalytics.startFromPosition(positionInMs);
        Log.d(NAME, "startFromPosition, positionInMs: " + positionInMs);
    }

    /**
     * Chooses the metadata kind from which keys are present. A map with programTitle becomes
     * content metadata. A map with a nested relatedContentMetadata map becomes advertisement
     * metadata. Anything else is only logged and sends nothing.
     */
    @ReactMethod
    public void setMetadata(ReadableMap metadata) {
        // Only the key's presence is checked here, so a non-string programTitle still takes this
        // branch and ends up as an empty title.
        if (metadata.hasKey("programTitle")) {
            ContentMetadata contentMetadata = parseContentMetadata(metadata);
            streamingAnalytics.setMetadata(contentMetadata);
            Log.d(NAME, "Set content metadata");
        } else if (metadata.hasKey("relatedContentMetadata") && metadata.getType("relatedContentMetadata") == ReadableType.Map) {
            ReadableMap contentMetadataMap = metadata.getMap("relatedContentMetadata");
            AdvertisementMetadata.Builder metadataBuilder = new AdvertisementMetadata.Builder();
            int length = 0;
            String advertisingType = "";
            // lengthMs and mediaType are read from the outer map, not from the nested one. A
            // lengthMs inside relatedContentMetadata becomes the content length instead.
            if (metadata.hasKey("lengthMs") && metadata.getType("lengthMs") == ReadableType.Number) {
                length = metadata.getInt("lengthMs");
            }
            if (metadata.hasKey("mediaType") && metadata.getType("mediaType") == ReadableType.String) {
                advertisingType = metadata.getString("mediaType");
            }
            // Example: {mediaType: "OnDemandMidRoll", lengthMs: 30000, relatedContentMetadata:
            // {programTitle: "X"}} gives ad type 212, length 30000 and content titled "X". If
            // mediaType is missing, the empty string maps to 200.
            AdvertisementMetadata advertisementMetadata = metadataBuilder
                    .mediaType(parseAdvertisingType(advertisingType))
                    .length(length)
                    .relatedContentMetadata(parseContentMetadata(contentMetadataMap))
                    .build();
            streamingAnalytics.setMetadata(advertisementMetadata);
            Log.d(NAME, "Set advertising metadata");
        } else {
            Log.d(NAME, "Invalid setMetadata call");
        }
    }

    /**
     * Reads each field only when its key is present with the expected type. Otherwise it uses 0
     * for the length and the empty string for text, so a partial or mistyped map still builds
     * without throwing.
     */
    private ContentMetadata parseContentMetadata(ReadableMap contentMetadataMap) {
        ContentMetadata.Builder contentMetadataBuilder = new ContentMetadata.Builder();
        // A lengthMs given as a string, for example "30000", is ignored and the length stays 0.
        int length = (contentMetadataMap.hasKey("lengthMs") && contentMetadataMap.getType("lengthMs") == ReadableType.Number ? contentMetadataMap.getInt("lengthMs") : 0);
        String uniqueContentId = (contentMetadataMap.hasKey("uniqueContentId") && contentMetadataMap.getType("uniqueContentId") == ReadableType.String ? contentMetadataMap.getString("uniqueContentId") : "");
        String publisherBrandName = (contentMetadataMap.hasKey("publisherBrandName") && contentMetadataMap.getType("publisherBrandName") == ReadableType.String ? contentMetadataMap.getString("publisherBrandName") : "");
        String programId = (contentMetadataMap.hasKey("programId") && contentMetadataMap.getType("programId") == ReadableType.String ? contentMetadataMap.getString("programId") : "");
        String programTitle = (contentMetadataMap.hasKey("programTitle") && contentMetadataMap.getType("programTitle") == ReadableType.String ? contentMetadataMap.getString("programTitle") : "");
        String episodeTitle = (contentMetadataMap.hasKey("episodeTitle") && contentMetadataMap.getType("episodeTitle") == ReadableType.String ? contentMetadataMap.getString("episodeTitle") : "");
        // The JavaScript key is episodeSeasonNumber, not seasonNumber. Season and episode numbers
        // must be sent as strings.
        String seasonNumber = (contentMetadataMap.hasKey("episodeSeasonNumber") && contentMetadataMap.getType("episodeSeasonNumber") == ReadableType.String ? contentMetadataMap.getString("episodeSeasonNumber") : "");
        String episodeNumber = (contentMetadataMap.hasKey("episodeNumber") && contentMetadataMap.getType("episodeNumber") == ReadableType.String ? contentMetadataMap.getString("episodeNumber") : "");
        String contentGenre = (contentMetadataMap.hasKey("contentGenre") && contentMetadataMap.getType("contentGenre") == ReadableType.String ? contentMetadataMap.getString("contentGenre") : "");
        boolean isCompleteEpisode = false;
        // Only the exact string "1" marks a complete episode. Values such as "0", "true", a
        // boolean or the number 1 all leave it false.
        if (contentMetadataMap.hasKey("completeEpisodeFlag") && contentMetadataMap.getType("completeEpisodeFlag") == ReadableType.String) {
            String episodeFlag = contentMetadataMap.getString("completeEpisodeFlag");
            isCompleteEpisode = "1".equals(episodeFlag);
        }
        String stationTitle = (contentMetadataMap.hasKey("stationTitle") && contentMetadataMap.getType("stationTitle") == ReadableType.String ? contentMetadataMap.getString("stationTitle") : "");
        // The c3, c4 and c6 keys are passed through unchanged as strings to the matching
        // dictionary classification setters.
        String c3 = (contentMetadataMap.hasKey("c3") && contentMetadataMap.getType("c3") == ReadableType.String ? contentMetadataMap.getString("c3") : "");
        String c4 = (contentMetadataMap.hasKey("c4") && contentMetadataMap.getType("c4") == ReadableType.String ? contentMetadataMap.getString("c4") : "");
        String c6 = (contentMetadataMap.hasKey("c6") && contentMetadataMap.getType("c6") == ReadableType.String ? contentMetadataMap.getString("c6") : "");
        // 112: comScore content media type code
        return contentMetadataBuilder
                .mediaType(112)
                .length(length)
                .uniqueId(uniqueContentId)
                .publisherName(publisherBrandName)
                .programId(programId)
                .programTitle(programTitle)
                .episodeTitle(episodeTitle)
                .episodeSeasonNumber(seasonNumber)
                .episodeNumber(episodeNumber)
                .genreName(contentGenre)
                .classifyAsCompleteEpisode(isCompleteEpisode)
                .stationTitle(stationTitle)
                .dictionaryClassificationC3(c3)
                .dictionaryClassificationC4(c4)
                .dictionaryClassificationC6(c6)
                .build();
    }

    // Maps an advertisement type name to its comScore media type code
    private int parseAdvertisingType(String type) {
        // Matching is exact and case-sensitive. For example, "OnDemandPreRoll" gives 211, while
        // "ondemandpreroll" or any unknown name gives 200.
        switch (type) {
            case "OnDemandMidRoll":
                return 212;
            case "OnDemandPreRoll":
                return 211;
            default:
                return 200;
        }
    }
}

/*
 * Turns a JSON string returned for a media page into groups of DownloadObject entries and hands
 * them to a listener. parseJSON picks a parser from substrings of the page URL and, for some
 * sites, from whether the JSON starts with an array. Each parser reads a "meta" object, a thumb
 * and a list of "url" or "action" entries, and builds one DownloadObject per entry. The result
 * lists and the per-entry values live in fields shared by all parsers, so the outer list keeps
 * growing across calls on one instance. Quoted JSON text is unwrapped by substringRow before it is
 * stored.
 */
package com.jalmero.vdpfiles.helper;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalmero.vdpfiles.App;
import com.jalmero.vdpfiles.model.DownloadObject;

import java.util.ArrayList;
import java.util.Random;

public class JsonParseHelper {

    /**
     * Inner list for the group being built. The array parsers replace it for each element, while
     * the single-object parsers append to whatever list it already holds.
     */
    private ArrayList<DownloadObject> mAlDownloadObjects = new ArrayList<>();
    /**
     * Outer list returned by every parser. It is created once and never cleared, so groups from
     * earlier parseJSON calls stay in it.
     */
    private ArrayList<ArrayList<DownloadObject>> mAlPlaylistDownloadObjects = new ArrayList<>();
    /**
     * Last parser result passed to the listener. When no branch of parseJSON assigns it, the
     * previous value (at first an empty list) is sent again.
     */
    private ArrayList<ArrayList<DownloadObject>> mAlSendedPlaylist = new ArrayList<>();
    private OnJSONParseFinishedListener onJSONParseFinishedListener;
    private Random random;

    //From web
    private boolean noAudio;
    /**
     * Per-entry values shared by the parsers. Each parser assigns them before building its
     * DownloadObjects, so what is left from an earlier entry or call is not read.
     */
    private long filesize;
    private String subname;

    //From web playlist
    private String thumb;
    private String duration;

    /**
     * Receives the groups when parseJSON finishes, on the same thread and right after the chosen
     * parser returns.
     */
    public interface OnJSONParseFinishedListener {
        void onJSONParseFinished(ArrayList<ArrayList<DownloadObject>> alPlaylistDownloadObjects);
    }


    /**
     * The listener must be non-null, because parseJSON calls it on every path.
     */
    public JsonParseHelper(OnJSONParseFinishedListener onJSONParseFinishedListener) {
        this.onJSONParseFinishedListener = onJSONParseFinishedListener;
        random = new Random();
    }

    /**
     * Chooses a parser by testing the URL for site substrings in a fixed order, so a URL matching
     * an earlier test never reaches a later one. For example, a URL containing both "1tv" and
     * "ntv" goes to the 1tv parser. YouTube URLs are parsed only when App.authentication reports
     * an activated user; otherwise they fall through to the remaining tests.
     */
    public void parseJSON(String jsonString, String url) {

        if (url.contains("youtu") && App.authentication.isUserActivated()) {
            mAlSendedPlaylist = parseJsonFromYoutubeOrVimeoOrSoundcloudOrFacebook(jsonString);

        } else if (url.contains("vimeo")) {
            mAlSendedPlaylist = parseJsonFromYoutubeOrVimeoOrSoundcloudOrFacebook(jsonString);

        } else if (url.contains("soundcloud")) {
            // A leading "[" marks a JSON array holding several items; anything else is parsed as a
            // single object.
            if (jsonString.substring(0, 1).equals("[")) {
                mAlSendedPlaylist = parseJsonSoundcloudPlaylist(jsonString);

            } else {
                mAlSendedPlaylist = parseJsonFromYoutubeOrVimeoOrSoundcloudOrFacebook(jsonString);
            }

        } else if (url.contains("vk")) {
            mAlSendedPlaylist = parseJsonFromYoutubeOrVimeoOrSoundcloudOrFacebook(jsonString);

        } else if (url.contains("1tv")) {
            // Only the array form is handled for 1tv; for any other input mAlSendedPlaylist keeps
            // its previous value.
            if (jsonString.substring(0, 1).equals("[")) {
                mAlSendedPlaylist = parseJson1TvPlaylist(jsonString);

            }

        } else if (url.contains("ntv")) {
            mAlSendedPlaylist = parseJsonNTVPlaylist(jsonString);

        } else if(url.contains("vesti")) {
            mAlSendedPlaylist = parseJsonVestiPlaylist(jsonString);

        } else if(url.contains("instagram")) {
            if(jsonString.substring(0, 1).equals("[")) {
                mAlSendedPlaylist = parseJsonFromInstagramPlaylist(jsonString);
            } else {
                mAlSendedPlaylist = parseJsonFromYoutubeOrVimeoOrSoundcloudOrFacebook(jsonString);
            }

        } else if(url.contains("facebook")) {
            mAlSendedPlaylist = parseJsonFromYoutubeOrVimeoOrSoundcloudOrFacebook(jsonString);
        } else if(url.contains("dailymotion")) {
            mAlSendedPlaylist = parseJsonFromYoutubeOrVimeoOrSoundcloudOrFacebook(jsonString);
        } else {
            // Unknown hosts only log here; the listener below still receives the previous result.
            Log.d("AAAAA", "incorrect url!");
        }


        // Reached from every branch, including the unmatched one, so the caller always gets a
        // callback.
        onJSONParseFinishedListener.onJSONParseFinished(mAlSendedPlaylist);
    }


    //Парсинг Playlist из SoundCloud
    private ArrayList<ArrayList<DownloadObject>> parseJsonSoundcloudPlaylist(String jsonPlaylist) {
        // Each array element becomes its own inner group, built from its "url" array, and entries
        // in that array that are not objects are skipped. Title and duration come from the
        // element's "meta", while thumb, subname and filesize are left empty or zero.
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement = jsonParser.parse(jsonPlaylist);

        if (!jsonElement.toString().equals("")) {
            JsonArray jsonArray = jsonElement.getAsJsonArray();

            for (int i = 0; i < jsonArray.size(); i++) {

                mAlDownloadObjects = new ArrayList<>();

                JsonObject jsonRoot = jsonArray.get(i).getAsJsonObject();

                JsonArray jsonUrl = jsonRoot.get("url").getAsJsonArray();

                JsonObject jsonMeta = jsonRoot.get("meta").getAsJsonObject();

                for (int z = 0; z < jsonUrl.size(); z++) {
                    if (jsonUrl.get(z).isJsonObject()) {

                        JsonObject json = jsonUrl.get(z).getAsJsonObject();
                        thumb = "";
                        // toString() returns the JSON form, so a string value keeps its
                        // surrounding quotes, e.g. "\"720p\"". substringRow strips them when the
                        // object is built.
                        String url = json.get("url").toString();
                        String name = json.get("name").toString();
                        // no_audio is found by searching the entry's serialized text, so the key
                        // or any value containing that text sets the flag.
                        noAudio = json.toString().contains("no_audio");

                        String title = jsonMeta.get("title").toString();
                        filesize = 0;
                        subname = "";
                        duration = jsonMeta.get("duration").toString();

                        mAlDownloadObjects.add(new DownloadObject(substringRow(url), substringRow(name),
                                substringRow(subname), noAudio, substringRow(title), substringRow(thumb),
                                filesize, substringRow(duration), false));
                    }

                }

                // The group is added even when no entry was an object, which leaves an empty inner
                // list.
                mAlPlaylistDownloadObjects.add(mAlDownloadObjects);
            }

        }
        return mAlPlaylistDownloadObjects;
    }


    //Парсинг Playlist из 1tv.ru
    private ArrayList<ArrayList<DownloadObject>> parseJson1TvPlaylist(String jsonPlaylist) {
        // Works like the SoundCloud parser, but items come from the "action" array. The URL is
        // read from attr.data-copy, the thumb from the element root, and duration is left empty.
        // Elements without "action" are skipped and add no group.
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement = jsonParser.parse(jsonPlaylist);

        if (!jsonElement.toString().equals("")) {
            JsonArray jsonArray = jsonElement.getAsJsonArray();

            for (int i = 0; i < jsonArray.size(); i++) {

                mAlDownloadObjects = new ArrayList<>();

                JsonObject jsonRoot = jsonArray.get(i).getAsJsonObject();

                if (jsonRoot.get("action") != null) {
                    JsonArray jsonUrl = jsonRoot.get("action").getAsJsonArray();
                    JsonObject jsonMeta = jsonRoot.get("meta").getAsJsonObject();

                    for (int z = 0; z < jsonUrl.size(); z++) {

                        JsonObject json = jsonUrl.get(z).getAsJsonObject();

                        String name = json.get("name").toString();
                        subname = json.get("subname").toString();
                        String url = json.get("attr").getAsJsonObject().get("data-copy").toString();
                        noAudio = json.toString().contains("no_audio");
                        filesize = 0;
                        thumb = jsonRoot.get("thumb").toString();

                        String title = jsonMeta.get("title").toString();
                        duration = "";

                        if (jsonRoot.get("action") != null) {
                            mAlDownloadObjects.add(new DownloadObject(substringRow(url), substringRow(name),
                                    substringRow(subname), noAudio, substringRow(title), substringRow(thumb),
                                    filesize, substringRow(duration), false));
                        }
                    }

                    mAlPlaylistDownloadObjects.add(mAlDownloadObjects);
                }

            }

        }
        return mAlPlaylistDownloadObjects;
    }


    //Парсинг Playlist из NTV
    private ArrayList<ArrayList<DownloadObject>> parseJsonNTVPlaylist(String jsonPlaylist) {
        // Parses a single object, not an array. Its entries are appended to the current
        // mAlDownloadObjects, which is not replaced here, and that list is then added as one
        // group.
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement = jsonParser.parse(jsonPlaylist);

        if (!jsonElement.toString().equals("")) {
            JsonObject jsonRoot = jsonElement.getAsJsonObject();
            JsonObject jsonMeta = jsonRoot.get("meta").getAsJsonObject();
            JsonArray jsonUrl = jsonRoot.get("url").getAsJsonArray();

            for (int z = 0; z < jsonUrl.size(); z++) {

                JsonObject json = jsonUrl.get(z).getAsJsonObject();

                String url = json.get("url").toString();
                String name = json.get("name").toString();
                subname = json.get("subname").toString();
                noAudio = json.toString().contains("no_audio");
                filesize = 0;
                thumb = jsonRoot.get("thumb").toString();
                duration = jsonMeta.get("duration").toString();

                String title = jsonMeta.get("title").toString();

                mAlDownloadObjects.add(new DownloadObject(substringRow(url), substringRow(name), substringRow(subname),
                        noAudio, substringRow(title), "http:" + thumb.substring(1, thumb.length() - 1),
                        filesize, substringRow(duration), false));
            }

            mAlPlaylistDownloadObjects.add(mAlDownloadObjects);

        }
        return mAlPlaylistDownloadObjects;
    }


    //Парсинг Playlist из Вести
    private ArrayList<ArrayList<DownloadObject>> parseJsonVestiPlaylist(String jsonPlaylist) {
        // Single-object form of the 1tv layout: entries come from "action" with the URL in
        // attr.data-copy, and they all go into the current inner list, which is added as one
        // group.
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement = jsonParser.parse(jsonPlaylist);

        if (!jsonElement.toString().equals("")) {
            JsonObject jsonRoot = jsonElement.getAsJsonObject();
            JsonObject jsonMeta = jsonRoot.get("meta").getAsJsonObject();
            JsonArray jsonUrl = jsonRoot.get("action").getAsJsonArray();

            for (int z = 0; z < jsonUrl.size(); z++) {

                JsonObject json = jsonUrl.get(z).getAsJsonObject();

                String name = json.get("name").toString();
                subname = json.get("subname").toString();
                String url = json.get("attr").getAsJsonObject().get("data-copy").toString();
                noAudio = json.toString().contains("no_audio");
                filesize = 0;
                thumb = jsonRoot.get("thumb").toString();

                duration = "";

                String title = jsonMeta.get("title").toString();

                mAlDownloadObjects.add(new DownloadObject(substringRow(url), substringRow(name),
                        substringRow(subname), noAudio, substringRow(title), substringRow(thumb),
                        filesize, substringRow(duration), false));
            }

            mAlPlaylistDownloadObjects.add(mAlDownloadObjects);

        }
        return mAlPlaylistDownloadObjects;
    }

    /** Парсинг из YouTube / Vimeo / Soundcoud **/
    private ArrayList<ArrayList<DownloadObject>> parseJsonFromYoutubeOrVimeoOrSoundcloudOrFacebook(String jsonVideo) {
        // Handles one media object. Thumb and duration are read once from the root and "meta",
        // falling back to empty text, and are shared by every entry of its "url" array. Input that
        // is not a JSON object, such as an array, adds nothing and returns the outer list
        // unchanged.
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement = jsonParser.parse(jsonVideo);

        if (!jsonElement.toString().equals("") && jsonElement.isJsonObject()) {
            JsonObject jsonRoot = jsonElement.getAsJsonObject();

            JsonObject metaObject = jsonRoot.get("meta").getAsJsonObject();

            if(jsonRoot.get("thumb") != null) {
                thumb = jsonRoot.get("thumb").toString();
            } else {
                thumb = "";
            }

            String title = metaObject.get("title").toString();

            if(metaObject.get("duration") != null) {
                duration = metaObject.get("duration").toString();
            } else {
                duration = "";
            }

            // Gson's getAsJsonArray returns null when the key is absent, so the loop below needs
            // "url" to be present.
            JsonArray jsonArrayUrl = jsonRoot.getAsJsonArray("url");

            for (int i = 0; i < jsonArrayUrl.size(); i++) {
                if (jsonArrayUrl.get(i).isJsonObject()) {
                    JsonObject json = jsonArrayUrl.get(i).getAsJsonObject();

                    String url = json.get("url").toString();
                    String name = json.get("name").toString();

                    // Presence is tested on the serialized text rather than by key lookup, so
                    // "subname" appearing inside any value also takes this branch.
                    if(json.toString().contains("subname")) {
                        subname = json.get("subname").toString();
                    } else {
                        subname = "";
                    }

                    if(json.toString().contains("filesize")) {
                        // The filesize is a JSON number, so its text parses directly, e.g. 1048576
                        // becomes 1048576L.
                        filesize = Long.parseLong(json.get("filesize").toString());
                    } else {
                        filesize = 0;
                    }

                    noAudio = json.toString().contains("no_audio");

                    mAlDownloadObjects.add(new DownloadObject(substringRow(url), substringRow(name),
                            substringRow(subname), noAudio, substringRow(title), substringRow(thumb), filesize, substringRow(duration), false));

                }
            }

            mAlPlaylistDownloadObjects.add(mAlDownloadObjects);
        }

        return mAlPlaylistDownloadObjects;
    }


    /**
     * Array form of the previous parser: each element gets a fresh inner group with its own thumb,
     * title and duration. Unlike that parser, every "url" entry here must be an object.
     */
    private ArrayList<ArrayList<DownloadObject>> parseJsonFromInstagramPlaylist(String jsonPlaylist) {
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement = jsonParser.parse(jsonPlaylist);

        if (!jsonElement.toString().equals("")) {
            JsonArray jsonArray = jsonElement.getAsJsonArray();

            for (int i = 0; i < jsonArray.size(); i++) {

                mAlDownloadObjects = new ArrayList<>();

                JsonObject jsonRoot = jsonArray.get(i).getAsJsonObject();

                JsonObject metaObject = jsonRoot.get("meta").getAsJsonObject();

                if(jsonRoot.get("thumb") != null) {
                    thumb = jsonRoot.get("thumb").toString();
                } else {
                    thumb = "";
                }

                String title = metaObject.get("title").toString();

                if(metaObject.get("duration") != null) {
                    duration = metaObject.get("duration").toString();
                } else {
                    duration = "";
                }

                JsonArray jsonArrayUrl = jsonRoot.getAsJsonArray("url");

                for (int z = 0; z < jsonArrayUrl.size(); z++) {

                    JsonObject json = jsonArrayUrl.get(z).getAsJsonObject();

                    String url = json.get("url").toString();
                    String name = json.get("name").toString();

                    if(json.toString().contains("subname")) {
                        subname = json.get("subname").toString();
                    } else {
                        subname = "";
                    }

                    if(json.toString().contains("filesize")) {
                        filesize = Long.parseLong(json.get("filesize").toString());
                    } else {
                        filesize = 0;
                    }

                    noAudio = json.toString().contains("no_audio");

                    mAlDownloadObjects.add(new DownloadObject(substringRow(url), substringRow(name),
                            substringRow(subname), noAudio, substringRow(title), substringRow(thumb), filesize, substringRow(duration), false));

                }

                mAlPlaylistDownloadObjects.add(mAlDownloadObjects);

            }
        }

        return mAlPlaylistDownloadObjects;
    }


    /**
     * Strips the first and last character, which removes the quotes that JsonElement.toString()
     * keeps around strings, e.g. "\"abc\"" gives "abc". Empty text is returned as it is, which is
     * how fields set to "" pass through.
     */
    private String substringRow(String row) {
        if(!row.equals("")) {
            return row.substring(1, row.length() - 1);
        } else {
            return row;
        }
    }
}

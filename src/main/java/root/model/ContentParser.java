package root.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

import root.parse.ContentItem;

/**
 * <p>JSON parsers for the application content.</p>
 */
public final class ContentParser {
    /**
     * <p>Parse a radio episodes JSON object.</p>
     * @param json The episodes JSON object.
     * @return The episodes content object or null if the parsing failed.
     */
    public static ContentItem.Episodes parseEpisodes(JSONObject json) {
        // Every level from data down to pageInfo must be a JSON object; if any one is missing, the
        // result is null rather than a partial Episodes.
        JSONObject data = json.optJSONObject("data");
        if ((data != null)) {
            JSONObject tag = data.optJSONObject("tag");
            if ((tag != null)) {
                JSONObject episodesConnection = tag.optJSONObject("allEpisodesConnection");
                if ((episodesConnection != null)) {
                    JSONObject pageInfo = episodesConnection.optJSONObject("pageInfo");
                    if ((pageInfo != null)) {
                        String id = tag.optString("id");
                        int totalCount = episodesConnection.optInt("totalCount");
                        boolean hasNextPage = pageInfo.optBoolean("hasNextPage");
                        String endCursor = pageInfo.optString("endCursor");
                        // Without an edges array the Episodes is still built, but with a null list
                        // rather than an empty one.
                        JSONArray episodesArray = episodesConnection.optJSONArray("edges");
                        List<ContentItem.Episode> episodes = null;
                        if ((episodesArray != null)) {
                            List<JSONObject> edges = toJsonObjects(episodesArray);
                            List<ContentItem.Episode> episodeItems = new ArrayList<ContentItem.Episode>(CollectionsKt.collectionSizeOrDefault(edges, 10));
                            for (JSONObject edge : edges) {
                                // An edge lacking node, originTag or publishTime adds a null
                                // entry. The list therefore keeps one slot per edge, in edge
                                // order.
                                ContentItem.Episode episode = null;
                                if (edge != null) {
                                    JSONObject node = edge.optJSONObject("node");
                                    if (node != null) {
                                        JSONObject originTag = node.optJSONObject("originTag");
                                        if (originTag != null) {
                                            // The podcast is parsed before publishTime is checked,
                                            // and it is dropped when publishTime is absent.
                                            ContentItem.Podcast podcast = parsePodcast(originTag);
                                            JSONObject publishTime = node.optJSONObject("publishTime");
                                            if ((publishTime != null)) {
                                                long timestamp = publishTime.optLong("timestamp");
                                                String nodeId = node.optString("id");
                                                String name = node.optString("name");
                                                String spl = node.optString("spl");
                                                boolean downloadable = node.optBoolean("downloadable");
                                                // A missing or non-numeric dotId makes parseInt
                                                // throw NumberFormatException, which leaves only
                                                // this entry null.
                                                try {
                                                    int dotId = Integer.parseInt(node.optString("dotId"));
                                                    long duration = node.optLong("duration");
                                                    episode = new ContentItem.Episode(nodeId, name, spl, downloadable, podcast, true, dotId, duration, timestamp);
                                                } catch (NumberFormatException e) {
                                                }
                                            }
                                        }
                                    }
                                }
                                episodeItems.add(episode);
                            }
                            // Callers receive a read-only list.
                            episodes = Collections.unmodifiableList(episodeItems);
                        }
                        return new ContentItem.Episodes(id, totalCount, hasNextPage, endCursor, episodes);
                    }
                }
            }
        }
        return null;
    }

    /**
     * <p>Parse a radio tag id JSON object.</p>
     * @param json The tag id JSON object.
     * @return The tag id content object or null if the parsing failed.
     */
    public static ContentItem.RadioTagId parseRadioTagId(JSONObject json) {
        // Returns the value of the first configuration entry whose key matches, and later
        // duplicates are ignored. Null means no entry matched, or data or configuration is absent.
        JSONObject data = json.optJSONObject("data");
        if ((data != null)) {
            JSONArray configuration = data.optJSONArray("configuration");
            if ((configuration != null)) {
                List<JSONObject> elements = toJsonObjects(configuration);
                for (JSONObject entry : elements) {
                    if (Intrinsics.areEqual(entry.optString("key"), "tag.radioClassicPraha.id")) {
                        if (entry != null) {
                            String id = entry.optString("value");
                            return new ContentItem.RadioTagId(id);
                        }
                    }
                }
                return null;
            }
        }
        return null;
    }

    /**
     * <p>Parse a radio link JSON object.</p>
     * @param json The link JSON object.
     * @return The radio link content object or null if the parsing failed.
     */
    public static ContentItem.RadioLink parseRadioLink(JSONObject json) {
        Intrinsics.checkNotNullParameter(json, "json");
        JSONObject data = json.optJSONObject("data");
        if ((data != null)) {
            // The first link named classic wins. Null means none matched, or data or radioLinks is
            // absent.
            JSONArray links = data.optJSONArray("radioLinks");
            if ((links != null)) {
                List<JSONObject> elements = toJsonObjects(links);
                for (JSONObject link : elements) {
                    if (Intrinsics.areEqual(link.optString("name"), "classic")) {
                        if (link != null) {
                            String url = link.optString("link");
                            return new ContentItem.RadioLink(url);
                        }
                    }
                }
                return null;
            }
        }
        return null;
    }

    /**
     * <p>Parse a radio live JSON object.</p>
     * @param json The live JSON object.
     * @return The radio live content object.
     */
    public static ContentItem.OnAir parseOnAir(JSONObject json) {
        // Never returns null. refresh_time falls back to 15 when absent, and song, programme and
        // speaker stay null when their objects are missing.
        long refreshTime = json.optLong("refresh_time", 15L);
        ContentItem.Song song = parseSong(json.optJSONObject("song"));
        JSONObject programme = json.optJSONObject("programme");
        ContentItem.Programme prog = null;
        if (programme != null) {
            prog = new ContentItem.Programme(programme.optString("title"), programme.optBoolean("is_prerecorded"));
        }
        JSONObject presenter = json.optJSONObject("speaker");
        ContentItem.Speaker speaker = null;
        if (presenter != null) {
            JSONObject image = presenter.optJSONObject("image");
            String imageUrl = null;
            if (image != null) {
                // The image URL stays null when the speaker has no image object.
                imageUrl = image.optString("url");
            }
            speaker = new ContentItem.Speaker(presenter.optString("title"), presenter.optString("email"), imageUrl);
        }
        return new ContentItem.OnAir(refreshTime, song, prog, speaker);
    }

    /**
     * <p>Parse a radio podcasts JSON object.</p>
     * @param json The podcasts JSON object.
     * @return The podcasts content object or null if the parsing failed.
     */
    public static ContentItem.Podcasts parsePodcasts(JSONObject json) {
        // Same shape rule as parseEpisodes: any missing level gives null, and a missing edges
        // array gives a null podcast list.
        JSONObject data = json.optJSONObject("data");
        if ((data != null)) {
            JSONObject tag = data.optJSONObject("tag");
            if ((tag != null)) {
                JSONObject directTagsConnection = tag.optJSONObject("directTagsConnection");
                if ((directTagsConnection != null)) {
                    JSONObject pageInfo = directTagsConnection.optJSONObject("pageInfo");
                    if ((pageInfo != null)) {
                        int totalCount = directTagsConnection.optInt("totalCount");
                        boolean hasNextPage = pageInfo.optBoolean("hasNextPage");
                        String endCursor = pageInfo.optString("endCursor");
                        JSONArray podcastsArray = directTagsConnection.optJSONArray("edges");
                        List<ContentItem.Podcast> podcasts = null;
                        if ((podcastsArray != null)) {
                            List<JSONObject> edges = toJsonObjects(podcastsArray);
                            List<ContentItem.Podcast> podcastItems = new ArrayList<ContentItem.Podcast>(CollectionsKt.collectionSizeOrDefault(edges, 10));
                            for (JSONObject edge : edges) {
                                JSONObject node = edge.optJSONObject("node");
                                // An edge without a node adds a null placeholder, so indices match
                                // the edges array.
                                ContentItem.Podcast podcast = node != null ? parsePodcast(node) : null;
                                podcastItems.add(podcast);
                            }
                            podcasts = Collections.unmodifiableList(podcastItems);
                        }
                        return new ContentItem.Podcasts(totalCount, hasNextPage, endCursor, podcasts);
                    }
                }
            }
        }
        return null;
    }

    /**
     * <p>Collect the JSON objects of a JSON array.</p>
     * @param array The JSON array to be parsed.
     * @return The list of JSON objects in the array.
     */
    public static List<JSONObject> toJsonObjects(JSONArray array) {
        List<JSONObject> result = new ArrayList<>();
        int length = array.length();
        for (int i = 0; i < length; i++) {
            // Non-object elements, including JSON nulls, become null entries instead of being
            // skipped. The result length therefore always equals array.length().
            result.add(array.optJSONObject(i));
        }

        return Collections.unmodifiableList(result);
    }

    /**
     * <p>Parse a podcast JSON object.</p>
     * @param json The podcast JSON object.
     * @return The podcast content object.
     */
    public static ContentItem.Podcast parsePodcast(JSONObject json) {
        // json must be non-null. optString substitutes its default for a missing id or name.
        String id = json.optString("id");
        String name = json.optString("name");

        return new ContentItem.Podcast(id, name);
    }

    /**
     * <p>Parse a song JSON object.</p>
     * @param json The song JSON object.
     * @return The song content object or null if the input object is null.
     */
    public static ContentItem.Song parseSong(JSONObject json) {
        if ((json == null)) {
            return null;
        }

        String artist = json.optString("artist");
        String title = json.optString("title");
        JSONObject playedOn = json.optJSONObject("played_on");
        // timestamp is null only when played_on is absent; a played_on without a timestamp gives
        // 0, not null.
        Long timestamp = playedOn != null ? playedOn.optLong("timestamp") : null;

        return new ContentItem.Song(artist, title, timestamp);
    }
}

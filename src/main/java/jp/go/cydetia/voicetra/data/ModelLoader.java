/*
 * Loads fixed phrases from the bundled JSON asset and from data sets registered at runtime, and
 * holds them in memory. Registered JSON and per-phrase use counts are kept in SQLite. load
 * installs the bundled set first, so it sits at index 0, and then the stored sets. install merges
 * each set's stored use counts and gives every phrase a numeric id. Every public query calls
 * ensureLoaded, so the first query triggers the load. All public methods are synchronized, so the
 * lists and the database writes do not interleave.
 */
package jp.go.cydetia.voicetra.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import jp.go.cydetia.voicetra.R;
import jp.go.cydetia.voicetra.model.FixedPhrase;
import jp.go.cydetia.voicetra.model.FixedPhraseGroup;
import jp.go.cydetia.voicetra.settings.SettingsManager;

/**
 * The fixed-phrase model: the data set that ships with the app (asset fixedphrase/default.json)
 * and the data sets registered from import links, with each phrase's use count and last-used time.
 * The registered data sets and the use counts are kept in the SQLite database fixedphrase.db.
 * <p>
 * Data-set format (JSON): {@code groups} [{id, colorId, name {language: text}, phrases [phrase id]}],
 * {@code phrases} [{id, title {language: text}, text {language: text}, replies [{language: text}]}],
 * optional {@code select} {language: group id} (the group each language shows after registering).
 */
public class ModelLoader extends SQLiteOpenHelper {
    private static final String BUNDLED_DATA_SET = "fixedphrase/default.json";

    /**
     * key is the phrase's JSON id and is unique only within its data set; id is the numeric handle
     * set by install, which FixedPhrase.id and updatePhrase use.
     */
    private static final class Phrase {
        long id;
        String key;
        JSONObject title;
        JSONObject text;
        JSONArray replies;
        int useCount;
        long lastUsedTime;
    }

    /**
     * key is the group's JSON id and is matched against select entries. phrases holds the same
     * Phrase objects as the set's map, so a changed count shows through every group.
     */
    private static final class Group {
        String key;
        JSONObject name;
        long colorId;
        final List<Phrase> phrases = new ArrayList<>();
    }

    /**
     * id is "" for the bundled set and the registration id otherwise; languages collects every key
     * of every phrase text, in first-seen order.
     */
    private static final class DataSet {
        String id;
        JSONObject select;
        final Map<String, Phrase> phrases = new LinkedHashMap<>();
        final List<Group> groups = new ArrayList<>();
        final Set<String> languages = new LinkedHashSet<>();
    }

    final Context context;
    private final List<DataSet> dataSets = new ArrayList<>();
    /**
     * Spans every installed set, so a phrase id alone finds its phrase whatever its data set.
     */
    private final Map<Long, Phrase> phrasesById = new HashMap<>();
    /**
     * Never reset by load, so a reload hands out new ids; ids held from before then no longer
     * resolve.
     */
    private long nextId = 1;
    /**
     * Set only after a load completes, so a failed load is retried by the next query.
     */
    private boolean loaded;

    ModelLoader(Context context) {
        super(context, "fixedphrase.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE data_set (id TEXT PRIMARY KEY, json TEXT NOT NULL)");
        // Rows are keyed by data-set id and phrase key, not by numeric id, so counts survive
        // reloads and re-registration under the same id.
        db.execSQL("CREATE TABLE phrase_use (data_set TEXT NOT NULL, phrase TEXT NOT NULL,"
                + " use_count INTEGER NOT NULL, last_used INTEGER NOT NULL, PRIMARY KEY (data_set, phrase))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Reads the bundled data set, the registered ones and the use counts. */
    public synchronized void load() {
        // Clearing first makes this a full reload rather than an append.
        dataSets.clear();
        phrasesById.clear();
        try (InputStream in = context.getAssets().open(BUNDLED_DATA_SET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies the asset in 8 KiB chunks until read returns no more bytes, then decodes the
            // whole buffer as UTF-8.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The bundled set gets id "", so its use counts are stored under data_set "" and find
            // never returns it.
            install(parse("", new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8))));
            // Stored sets come back in rowid order and are appended after the bundled one.
            try (Cursor cursor = getReadableDatabase().query("data_set", new String[] {"id", "json"},
                    null, null, null, null, "rowid")) {
                while (cursor.moveToNext()) {
                    install(parse(cursor.getString(0), new JSONObject(cursor.getString(1))));
                }
            }
        } catch (IOException | JSONException e) {
            // An unreadable asset or malformed JSON, bundled or stored, ends the load here with
            // loaded still false.
            throw new IllegalStateException(e);
        }
        loaded = true;
    }

    private void ensureLoaded() {
        if (!loaded) {
            load();
        }
    }

    /** The groups that have a name in the language, in data-set order (each name once). */
    public synchronized List<FixedPhraseGroup> getGroups(String language) {
        ensureLoaded();
        List<FixedPhraseGroup> groups = new ArrayList<>();
        // Names are shared across data sets: two groups both named "Hotel" in the language show
        // once, with the first one's color, and getPhrases then merges their phrases.
        Set<String> names = new LinkedHashSet<>();
        for (DataSet set : dataSets) {
            for (Group group : set.groups) {
                // optString gives "" for a missing language, so groups without a name in it are
                // skipped.
                String name = group.name.optString(language);
                if (!name.isEmpty() && names.add(name)) {
                    groups.add(new FixedPhraseGroup(name, group.colorId));
                }
            }
        }
        return groups;
    }

    /** The languages the phrases of the language are translated into. */
    public synchronized List<String> getTargetLanguages(String language) {
        ensureLoaded();
        Set<String> codes = new LinkedHashSet<>();
        for (DataSet set : dataSets) {
            // Example: one set with texts in ja and en and another in ja and zh give [en, zh] for
            // "ja" but only [ja] for "en".
            if (set.languages.contains(language)) {
                codes.addAll(set.languages);
            }
        }
        codes.remove(language);
        return new ArrayList<>(codes);
    }

    /** The phrases of the group named groupName in the language, translated into targetLanguage. */
    public synchronized List<FixedPhrase> getPhrases(String language, String groupName, String targetLanguage) {
        ensureLoaded();
        List<FixedPhrase> phrases = new ArrayList<>();
        for (DataSet set : dataSets) {
            for (Group group : set.groups) {
                // Matches by display name, not key, so every group with this name in any data set
                // contributes phrases.
                if (!group.name.optString(language).equals(groupName)) {
                    continue;
                }
                for (Phrase phrase : group.phrases) {
                    // Phrases without text in the source language are left out; a missing target
                    // text gives an empty destination instead.
                    if (phrase.text.optString(language).isEmpty()) {
                        continue;
                    }
                    FixedPhrase item = new FixedPhrase();
                    item.id = phrase.id;
                    item.title = phrase.title == null ? "" : phrase.title.optString(language);
                    item.source = phrase.text.optString(language);
                    item.destination = phrase.text.optString(targetLanguage);
                    // Replies are optional; an entry that is not an object yields empty strings,
                    // so both reply arrays keep the same indexes.
                    int count = phrase.replies == null ? 0 : phrase.replies.length();
                    item.replySources = new String[count];
                    item.replyDestinations = new String[count];
                    for (int i = 0; i < count; i++) {
                        JSONObject reply = phrase.replies.optJSONObject(i);
                        item.replySources[i] = reply == null ? "" : reply.optString(language);
                        item.replyDestinations[i] = reply == null ? "" : reply.optString(targetLanguage);
                    }
                    item.colorId = group.colorId;
                    item.useCount = phrase.useCount;
                    item.lastUsedTime = phrase.lastUsedTime;
                    phrases.add(item);
                }
            }
        }
        return phrases;
    }

    /** Saves the phrase's use count and last-used time. */
    public synchronized void updatePhrase(FixedPhrase item) {
        ensureLoaded();
        // Ids not installed now, such as those from before a reload or from a replaced set, are
        // ignored.
        Phrase phrase = phrasesById.get(item.id);
        if (phrase == null) {
            return;
        }
        phrase.useCount = item.useCount;
        phrase.lastUsedTime = item.lastUsedTime;
        ContentValues values = new ContentValues();
        values.put("data_set", dataSetOf(phrase).id);
        values.put("phrase", phrase.key);
        values.put("use_count", phrase.useCount);
        values.put("last_used", phrase.lastUsedTime);
        // Replace overwrites the single row for this data-set id and phrase key.
        getWritableDatabase().insertWithOnConflict("phrase_use", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** True if a data set with this id was registered from a link. */
    public synchronized boolean isRegistered(String dataSetId) {
        ensureLoaded();
        // find starts past index 0, so the bundled set never counts as registered.
        return find(dataSetId) != null;
    }

    /**
     * Registers a downloaded data set under dataSetId, replacing one registered before under it,
     * and puts into selectedGroups the group name it selects for each language.
     *
     * A link without a data-set id registers under the source URL.
     *
     * @return "" on success, else the reason the data set was refused
     */
    public synchronized String register(JSONObject json, String dataSetId, String source,
            Map<String, String> selectedGroups) {
        ensureLoaded();
        dataSetId = dataSetId != null ? dataSetId : source;
        DataSet set;
        try {
            // Parsing comes before any change, so a refused data set leaves both the database and
            // the in-memory sets as they were.
            set = parse(dataSetId, json);
        } catch (JSONException e) {
            return context.getString(R.string.FixedPhraseRegistrationInvalidDataFormatted, e.getMessage());
        }
        SQLiteDatabase db = getWritableDatabase();
        db.delete("data_set", "id = ?", new String[] {dataSetId});
        ContentValues values = new ContentValues();
        values.put("id", dataSetId);
        values.put("json", json.toString());
        db.insert("data_set", null, values);
        // The old set's phrases are dropped from the id map. Their stored counts stay in
        // phrase_use, and install reads them back for phrases whose key remains.
        DataSet old = find(dataSetId);
        if (old != null) {
            dataSets.remove(old);
            phrasesById.values().removeAll(old.phrases.values());
        }
        // The new set is appended last, after every set loaded or registered before it.
        install(set);
        if (set.select != null) {
            // select maps a language to a group key. Example: {"en": "g2"} with group g2 named
            // {"en": "Hotel"} puts en → Hotel. If no group with that key is named in the language,
            // nothing is put.
            for (Iterator<String> it = set.select.keys(); it.hasNext(); ) {
                String language = it.next();
                for (Group group : set.groups) {
                    if (group.key.equals(set.select.optString(language)) && !group.name.optString(language).isEmpty()) {
                        selectedGroups.put(language, group.name.optString(language));
                    }
                }
            }
        }
        // An empty string is the success value, set apart from any refusal reason.
        return "";
    }

    /** The names, in the own language, of every group the phrase belongs to. */
    public synchronized List<String> getGroupPhraseNames(long phraseId) {
        ensureLoaded();
        Phrase phrase = phrasesById.get(phraseId);
        if (phrase == null) {
            // Null marks an unknown phrase, which differs from a phrase with no named groups.
            return null;
        }
        // The language comes from the settings, not from the caller.
        String language = SettingsManager.getInstance(context).getLanguage();
        List<String> names = new ArrayList<>();
        // Only the phrase's own data set is searched; contains compares Phrase objects, so
        // same-key phrases in other sets do not match.
        for (Group group : dataSetOf(phrase).groups) {
            String name = group.name.optString(language);
            if (group.phrases.contains(phrase) && !name.isEmpty() && !names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }

    /** A registered data set (index 0 is the bundled one). */
    private DataSet find(String dataSetId) {
        // Starts at 1 to skip the bundled set.
        for (int i = 1; i < dataSets.size(); i++) {
            if (Objects.equals(dataSets.get(i).id, dataSetId)) {
                return dataSets.get(i);
            }
        }
        return null;
    }

    private DataSet dataSetOf(Phrase phrase) {
        for (DataSet set : dataSets) {
            // Compares by identity, so a same-key phrase from another data set does not claim this
            // one.
            if (set.phrases.get(phrase.key) == phrase) {
                return set;
            }
        }
        throw new IllegalStateException();
    }

    private static DataSet parse(String id, JSONObject json) throws JSONException {
        DataSet set = new DataSet();
        set.id = id;
        // getJSONArray, getString and getJSONObject throw on missing keys, so phrases, their id
        // and text, and groups with their id, name and phrases are required. title, replies,
        // colorId (0 by default) and select are optional.
        JSONArray phrases = json.getJSONArray("phrases");
        for (int i = 0; i < phrases.length(); i++) {
            JSONObject item = phrases.getJSONObject(i);
            Phrase phrase = new Phrase();
            phrase.key = item.getString("id");
            phrase.title = item.optJSONObject("title");
            phrase.text = item.getJSONObject("text");
            phrase.replies = item.optJSONArray("replies");
            // A repeated phrase id replaces the earlier phrase but keeps its first position in the
            // ordered map.
            set.phrases.put(phrase.key, phrase);
            for (Iterator<String> it = phrase.text.keys(); it.hasNext(); ) {
                set.languages.add(it.next());
            }
        }
        JSONArray groups = json.getJSONArray("groups");
        // A data set needs at least one group; an empty phrases array is allowed.
        if (groups.length() == 0) {
            throw new JSONException("no groups");
        }
        for (int i = 0; i < groups.length(); i++) {
            JSONObject item = groups.getJSONObject(i);
            Group group = new Group();
            group.key = item.getString("id");
            group.name = item.getJSONObject("name");
            group.colorId = item.optLong("colorId");
            JSONArray keys = item.getJSONArray("phrases");
            for (int j = 0; j < keys.length(); j++) {
                Phrase phrase = set.phrases.get(keys.getString(j));
                if (phrase == null) {
                    // One group naming an unknown phrase key refuses the whole data set.
                    throw new JSONException("group " + group.key + " names an unknown phrase " + keys.getString(j));
                }
                group.phrases.add(phrase);
            }
            set.groups.add(group);
        }
        set.select = json.optJSONObject("select");
        return set;
    }

    private void install(DataSet set) {
        Map<String, long[]> uses = new HashMap<>();
        // Loads this set's stored counts, keyed by phrase key, before ids are handed out.
        try (Cursor cursor = getReadableDatabase().query("phrase_use", new String[] {"phrase", "use_count", "last_used"},
                "data_set = ?", new String[] {set.id}, null, null, null)) {
            while (cursor.moveToNext()) {
                uses.put(cursor.getString(0), new long[] {cursor.getLong(1), cursor.getLong(2)});
            }
        }
        for (Phrase phrase : set.phrases.values()) {
            // Example: a bundled set of 3 phrases gets ids 1 to 3, and the next set installed
            // starts at 4.
            phrase.id = nextId++;
            long[] use = uses.get(phrase.key);
            if (use != null) {
                // Counts are stored as SQLite integers and cast back to int here.
                phrase.useCount = (int) use[0];
                phrase.lastUsedTime = use[1];
            }
            phrasesById.put(phrase.id, phrase);
        }
        dataSets.add(set);
    }
}

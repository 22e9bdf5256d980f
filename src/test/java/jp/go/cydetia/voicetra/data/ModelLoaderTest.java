/*
 * Checks under Robolectric that ModelLoader reads the bundled phrase set, keeps per-phrase use
 * data across instances, and replaces a registered data set when the same id is registered again.
 * Each test then builds a fresh ModelLoader on the same context to show the state is held beyond
 * the first instance.
 */
package jp.go.cydetia.voicetra.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import jp.go.cydetia.voicetra.model.FixedPhrase;
import jp.go.cydetia.voicetra.model.FixedPhraseGroup;

@RunWith(RobolectricTestRunner.class)
public class ModelLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Appends each group name followed by ';', so three groups give "a;b;c;" and none gives "",
     * which lets one string check both order and count.
     */
    private static String names(Iterable<FixedPhraseGroup> groups) {
        StringBuilder names = new StringBuilder();
        for (FixedPhraseGroup group : groups) {
            names.append(group.name).append(';');
        }
        return names.toString();
    }

    @Test
    public void loadsTheBundledSetAndKeepsUseCounts() {
        ModelLoader loader = ModelLoaderFactory.create(context);
        loader.load();
        assertEquals("挨拶;買い物;道案内;", names(loader.getGroups("ja")));
        assertEquals("问候;购物;问路;", names(loader.getGroups("zh-CN")));
        assertEquals(Arrays.asList("ja", "en", "zh-CN"), loader.getTargetLanguages("ko"));
        // Index 2 is the third phrase of the Korean directions group when Chinese is the target.
        FixedPhrase phrase = loader.getPhrases("ko", "길 안내", "zh-CN").get(2);
        assertEquals("여기서 멀어요?", phrase.source);
        assertEquals("走路五分钟。", phrase.replyDestinations[0]);
        // The reload expects exactly 2, so the bundled count starts at zero, and updatePhrase must
        // store it where a new loader reads it.
        phrase.useCount += 2;
        phrase.lastUsedTime = 1234;
        loader.updatePhrase(phrase);

        // Constructed directly rather than through the factory, so nothing can come from an
        // instance already in memory.
        ModelLoader reloaded = new ModelLoader(context);
        reloaded.load();
        // The same position is read through the English group and a Japanese target, so the stored
        // count has to follow the phrase and not the language pair.
        FixedPhrase again = reloaded.getPhrases("en", "Directions", "ja").get(2);
        assertEquals(2, again.useCount);
        assertEquals(1234, again.lastUsedTime);
        // The fourth Directions phrase also sits in Greetings, and its group names come back in
        // that order.
        assertEquals(Arrays.asList("Greetings", "Directions"), reloaded.getGroupPhraseNames(reloaded.getPhrases("en", "Directions", "ja").get(3).id));
    }

    @Test
    public void registeringAgainReplacesTheDataSet() throws Exception {
        ModelLoader loader = ModelLoaderFactory.getInstance(context);
        // %s becomes the group's English name; group g holds phrase p, and select picks g for
        // English.
        String set = "{\"groups\": [{\"id\": \"g\", \"name\": {\"en\": \"%s\"}, \"phrases\": [\"p\"]}],"
                + " \"phrases\": [{\"id\": \"p\", \"text\": {\"en\": \"Hi.\", \"ja\": \"やあ。\"}}], \"select\": {\"en\": \"g\"}}";
        Map<String, String> selected = new HashMap<>();
        // An empty string means the registration succeeded.
        assertEquals("", loader.register(new JSONObject(String.format(set, "Old")), "d", "http://x/d.json", selected));
        assertEquals("", loader.register(new JSONObject(String.format(set, "New")), "d", "http://x/d.json", selected));
        // Re-registering id "d" swaps Old for New instead of adding a second group after the three
        // bundled ones.
        assertEquals("Greetings;Shopping;Directions;New;", names(loader.getGroups("en")));
        assertEquals("New", selected.get("en"));
        assertTrue(loader.isRegistered("d"));
        // A group that names a phrase missing from "phrases" is refused, and the message names the
        // unknown id.
        assertTrue(loader.register(new JSONObject("{\"phrases\": [], \"groups\": [{\"id\": \"g\", \"name\": {}, \"phrases\": [\"p\"]}]}"),
                "e", "", selected).contains("unknown phrase p"));

        ModelLoader reloaded = new ModelLoader(context);
        assertEquals("Greetings;Shopping;Directions;New;", names(reloaded.getGroups("en")));
        // The phrase's Japanese text is the destination when translating from English to Japanese.
        assertEquals("やあ。", reloaded.getPhrases("en", "New", "ja").get(0).destination);
    }
}

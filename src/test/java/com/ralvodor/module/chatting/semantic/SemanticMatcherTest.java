/*
 * Drives SemanticMatcher end to end against BackendServer: keyword loading is started, then the
 * same sentence is fed to onInputChanged again and again until the MatchListener reports a
 * non-null answer list. The loop pumps the main looper and sleeps between rounds, so callbacks
 * posted to the main thread get to run, and it gives up after 200 rounds of 50 ms, about ten
 * seconds. The assertions then fix the answer count, what the first answer says and the id of the
 * second.
 */
package com.ralvodor.module.chatting.semantic;

import android.app.Application;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.http.HttpClient;
import com.ralvodor.sharelibrary.bean.semantic.SemanticMatchAnswer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Smart-reply suggestions: while the teacher types, the keywords of the prefetched index found
 * in the text are matched on the server and the best answers come back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SemanticMatcherTest {

    @Before
    public void setUp() {
        BackendServer.start();
        // The server is started before HttpClient is initialised, so every request a test makes
        // has somewhere to go.
        HttpClient.getInstance().init(RuntimeEnvironment.getApplication(), false);
    }

    @Test
    public void typedTextGetsTheMatchingAnswers() throws Exception {
        SemanticMatcher matcher = new SemanticMatcher();
        // The listener writes the result and the test thread reads it, so an AtomicReference
        // carries it between them.
        final AtomicReference<List<SemanticMatchAnswer>> matched = new AtomicReference<>();
        matcher.setMatchListener(new SemanticMatcher.MatchListener() {
            @Override
            public void onMatched(List<SemanticMatchAnswer> answerList) {
                // Null lists are dropped, so only a real answer list ends the polling loop.
                if (answerList != null) {
                    matched.set(answerList);
                }
            }
        });
        matcher.loadKeywords();
        // Typed again every second: matching waits for the keywords, which arrive in their own time.
        for (int i = 0; i < 200 && matched.get() == null; i++) {
            // The text is sent when i is 0, 20, 40 and so on; at 50 ms a round that is about once
            // a second.
            if (i % 20 == 0) {
                // The text alternates with and without the final full stop, so two calls in a row
                // never pass the same string: i = 0 and 40 send the bare text, and i = 20 and 60
                // send it with the stop.
                matcher.onInputChanged(i % 40 == 0 ? "孩子发烧了，体温39度，今天要请假" : "孩子发烧了，体温39度，今天要请假。");
            }
            // Runs any work the matcher or HttpClient posted to the main looper before the next
            // check.
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        assertNotNull("answers for the typed text", matched.get());
        assertEquals(2, matched.get().size());
        assertTrue(matched.get().get(0).answerText.contains("38.5"));
        assertEquals(2, matched.get().get(1).answerId);
    }
}

/*
 * Suggests answers while the user types. onInputChanged feeds a PublishSubject whose debounce
 * passes on only input followed by 500 ms of quiet. matchAnswers then finds which loaded keywords
 * the text contains and turns that list into JSON. The JSON serves as key for both answerCache and
 * pendingQueries, and the server is asked only on a cache miss with no request already in flight.
 * Results go to the current MatchListener; a listener swapped or cleared meanwhile gets nothing
 * from the keyword-match or server paths. loadKeywords must have stored a non-empty list before
 * any matching happens.
 */
package com.ralvodor.module.chatting.semantic;

import android.text.TextUtils;

import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.chatting.R;
import com.ralvodor.sharelibrary.bean.semantic.SemanticKeyword;
import com.ralvodor.sharelibrary.bean.semantic.SemanticKeywordBean;
import com.ralvodor.sharelibrary.bean.semantic.SemanticMatchAnswer;
import com.ralvodor.sharelibrary.bean.semantic.SemanticMatchAnswerBean;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.RunnableScheduler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;
import rx.subjects.PublishSubject;

public class SemanticMatcher {

    private MatchListener matchListener;

    /**
     * One worker and a one-slot queue with discard policy: while one match runs and another waits,
     * newer debounced inputs are dropped silently.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, new LinkedBlockingQueue(1),
            new ThreadPoolExecutor.DiscardPolicy());

    /**
     * Static, so keywords loaded by one instance serve every instance; null turns matching off.
     */
    private static List<SemanticKeyword> keywords;

    /**
     * Keyed by the keyword JSON, so different texts containing the same keywords share one answer
     * list.
     */
    private Map<String, List<SemanticMatchAnswer>> answerCache = new HashMap<>();
    private Set<String> pendingQueries = new HashSet<>();

    public interface MatchListener {
        void onMatched(List<SemanticMatchAnswer> answerList);
    }

    private PublishSubject<CharSequence> queryStream = PublishSubject.create();

    public SemanticMatcher() {
        // debounce emits on RxJava's computation scheduler by default, so matchAnswers runs off
        // the main thread. Example: typing "a", "ab" and "abc" within 500 ms gives one call, with
        // "abc".
        queryStream.debounce(500, TimeUnit.MILLISECONDS)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onDebouncedInput((CharSequence) o);
                    }

                    public void onDebouncedInput(CharSequence debouncedInput) {
                        if (debouncedInput!=null){
                            matchAnswers(debouncedInput.toString());
                        }
                    }
                });
    }


    public void setMatchListener(MatchListener listener) {
        this.matchListener = listener;
    }


    public void clearMatchListener() {
        matchListener = null;
    }


    public boolean hasMatchListener() {
        return matchListener != null;
    }

    public void release(){

    }

    public void loadKeywords(){
        RequestParams params = new RequestParams();
        // Allows a cached response, unlike the match requests, which turn caching off.
        params.setLoadCache(true);
        HttpClient.getInstance().request(R.string.intelligent_chat_answerKeywords, params, new HttpCallback2() {
            @Override
            public void onSuccess(int i, String s) {
                SemanticKeywordBean keywordBean = GsonUtil.fromJson(s, SemanticKeywordBean.class);
                if (null != keywordBean && keywordBean.isSuccess()){
                    List<SemanticKeyword> keywordList = keywordBean.data;
                    updateKeywords(keywordList);
                }
            }
        });
    }

    public void onInputChanged(CharSequence query){
        queryStream.onNext(query);
    }


    private void matchAnswers(final String query) {
        // Skipped entirely, with no callback, when no listener is set, keywords are not loaded or
        // the text is over 200 characters.
        if (matchListener != null && keywords != null && query.length() <= 200) {
            // Empty input clears suggestions by passing null to the listener.
            if (TextUtils.isEmpty(query)) {
                final MatchListener listener = this.matchListener;
                RunnableScheduler.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMatched(null);
                    }
                });
            } else {
                // Captured so that results can later be compared against the field and dropped if
                // the listener has changed.
                final MatchListener listener = this.matchListener;
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        List<Keyword> matchedKeywords = extractKeywords(query, keywords);
                        // When no keyword is found, null is delivered, clearing any earlier
                        // suggestions.
                        if (matchedKeywords == null || matchedKeywords.isEmpty()) {
                            if (listener == matchListener) {
                                RunnableScheduler.runInBackground(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onMatched(null);
                                    }
                                });
                            }
                            return;
                        }
                        final String matchJson = GsonUtil.toJsonIfReady(matchedKeywords);
                        // A request for this keyword set is already in flight, so this input
                        // relies on that request's reply instead of sending another.
                        if (pendingQueries.contains(matchJson)) {
                            return;
                        }
                        final List<SemanticMatchAnswer> cachedAnswers = answerCache.get(matchJson);
                        if (cachedAnswers != null) {
                            if (listener == matchListener) {
                                RunnableScheduler.runInBackground(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onMatched(answerCache.get(matchJson));
                                    }
                                });
                            }
                        } else {
                            // Marked before the request, so repeated inputs with the same keywords
                            // skip it; both callbacks clear the mark, so a failed set can be
                            // retried.
                            pendingQueries.add(matchJson);
                            RequestParams params = new RequestParams();
                            params.setLoadCache(false);
                            params.setActivityShowLoading(null, false);
                            params.addParam("answerText", query);
                            // Asks the server for the top 3 answers for the raw text together with
                            // the matched keywords.
                            params.addParamValue("top", 3);
                            params.addParam("matches", matchJson);
                            HttpClient.getInstance().request(R.string.intelligent_chat_answerMatch, params, new HttpCallback2() {
                                @Override
                                public void onSuccess(int i, String s) {
                                    pendingQueries.remove(matchJson);
                                    SemanticMatchAnswerBean matchAnswerBean = GsonUtil.fromJson(s, SemanticMatchAnswerBean.class);
                                    // A successful reply is cached even when the listener has
                                    // since changed, so a later identical keyword set is served
                                    // locally.
                                    if (null != matchAnswerBean && matchAnswerBean.isSuccess()) {
                                        //TODO 是否需要清理？
                                        answerCache.put(matchJson, matchAnswerBean.data);
                                        if (listener == matchListener) {
                                            listener.onMatched(matchAnswerBean.data);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(int i, Throwable throwable) {
                                    pendingQueries.remove(matchJson);
                                }
                            });
                        }
                    }
                });
            }
        }
    }


    private void updateKeywords(List<SemanticKeyword> keywordList) {
        if (keywordList == null || keywordList.isEmpty()) {
            // A null or empty list leaves keywords null, which turns off matching in matchAnswers.
            keywords = null;
        } else {
            keywords = keywordList;
        }
    }


    /**
     * Returns matched keywords in the order of keywordList; a keyword listed twice is counted
     * twice once its first entry has matched. Example: the list ["cat","dog","cat"] with text "my
     * cat" gives one entry, cat with count 2.
     */
    private List<Keyword> extractKeywords(String content, List<SemanticKeyword> keywordList) {
        List<Keyword> keywords = new ArrayList<>();
        Map<String, Keyword> keywordSet = new HashMap<>();
        // Returns an empty list, not null, when keywords are missing or the text is empty.
        if (keywordList == null || keywordList.isEmpty() || TextUtils.isEmpty(content)) {
            return keywords;
        }
        for (SemanticKeyword kw : keywordList) {
            String keywordStr = kw.keyword;
            if (TextUtils.isEmpty(keywordStr)) {
                continue;
            }
            Keyword existingKeyword = keywordSet.get(keywordStr);
            if (existingKeyword != null) {
                existingKeyword.add();
                continue;
            }
            if (content.contains(keywordStr)) {
                Keyword k = new Keyword(1, kw.keyword);
                keywords.add(k);
                keywordSet.put(keywordStr, k);
            }
        }
        return keywords;
    }

    /**
     * Serialized into the "matches" JSON, so cnt and keyword make up both the request value and
     * the cache key.
     */
    private class Keyword implements Serializable {
        public int cnt;
        public String keyword;

        public Keyword(int cnt, String keyword) {
            this.cnt = cnt;
            this.keyword = keyword;
        }

        public void add() {
            cnt++;
        }
    }

}

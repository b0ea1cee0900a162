/*
 * Static helpers that post smart-reply usage to the server. Each answer event becomes one request
 * with answerId, questionId and opType (1 shown, 2 used) to the given API, sent with no callback.
 * Two static counters, inputs and sends, are shared by every caller for the life of the process.
 * reportInput only counts, and reportSend counts a send and then posts both totals, so callers
 * decide when to zero them through resetInput, reset or clear.
 */
package com.ralvodor.module.chatting.report;

import android.content.Context;

import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.sharelibrary.bean.semantic.SemanticAnswer;
import com.ralvodor.util.EventTracker;

import java.util.List;

/**
 * Reports how the smart-reply answers are used (to the report path given as an API key): shown
 * (opType 1) or taken (opType 2), and how many inputs went out since the chat opened or the last
 * reset.
 */
public class ReportTracker {

    private static final int OP_SHOW = 1;
    private static final int OP_USE = 2;

    private static int inputCount;
    private static int sendCount;

    public static void reportAnswerShow(int api, long answerId, long questionId) {
        send(api, answerId, questionId, OP_SHOW);
    }

    public static void reportAnswerSend(int api, long answerId, long questionId) {
        send(api, answerId, questionId, OP_USE);
    }

    public static void report(int api, long answerId) {
        // Without a question, questionId goes out as 0.
        send(api, answerId, 0, OP_USE);
    }

    public static void report(int api, long answerId, long questionId) {
        send(api, answerId, questionId, OP_USE);
    }

    public static void report(int api, List<SemanticAnswer> answers) {
        // Each answer is sent as its own show request; a null list sends nothing.
        if (answers != null) {
            for (SemanticAnswer answer : answers) {
                send(api, answer.answerId, answer.questionId, OP_SHOW);
            }
        }
    }

    public static void reportInput(int api) {
        inputCount++;
    }

    /** Sends the counts of typed and sent texts since the last reset. */
    public static void reportSend(int api) {
        // Counted before the request, so the first send after a reset reports sends=1.
        sendCount++;
        RequestParams params = new RequestParams();
        params.addParam("inputs", String.valueOf(inputCount));
        params.addParam("sends", String.valueOf(sendCount));
        HttpClient.getInstance().request(api, params, null);
    }

    public static void track(Context context, String source) {
        EventTracker.onEvent(context, source);
    }

    public static void resetInput() {
        inputCount = 0;
    }

    public static void reset() {
        sendCount = 0;
    }

    public static void clear() {
        inputCount = 0;
        sendCount = 0;
    }

    private static void send(int api, long answerId, long questionId, int opType) {
        RequestParams params = new RequestParams();
        params.addParam("answerId", String.valueOf(answerId));
        params.addParam("questionId", String.valueOf(questionId));
        params.addParam("opType", String.valueOf(opType));
        HttpClient.getInstance().request(api, params, null);
    }
}

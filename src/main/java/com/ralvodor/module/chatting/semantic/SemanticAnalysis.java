/*
 * Decides, for an incoming chat text, whether to ask a remote question-answer service, and returns
 * any answer already stored on the message. Progress lives on the message's "hx_has_semantic"
 * attribute: 1 means skipped for length, 2 means a query got a success reply, and any other value
 * lets the check run. pendingMessages stops a second query while one is in flight. A successful
 * query with answers stores the raw response on "hx_semantic" and calls back, so a later
 * processIncoming returns it. It also builds two empty marker messages and forwards show-once
 * checks to the guide and tip gates.
 */
package com.ralvodor.module.chatting.semantic;

import android.text.TextUtils;

import com.ralvodor.chat.message.ChatIdUtils;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.chatting.R;
import com.ralvodor.sharelibrary.base.RequestCallback;
import com.ralvodor.sharelibrary.bean.contacts.ContactsMemberKindergartenBean;
import com.ralvodor.sharelibrary.bean.semantic.SemanticAnswerBean;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.GsonUtil;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.prefs.PrefsHelper;

public class SemanticAnalysis {
    /**
     * Schools sent with each query as schoolInfo; a null or empty list omits that parameter.
     */
    private List<ContactsMemberKindergartenBean.KindergartenListBean> kindergartens;

    SemanticGuideGate guideGate = new SemanticGuideGate();
    SemanticTipGate tipGate = new SemanticTipGate();

    /**
     * Messages whose query is in flight; tryMarkPending adds them, and both the success and
     * failure callbacks remove them, so a failed query can be retried later.
     */
    Set<EMMessage> pendingMessages = new HashSet<>();

    /**
     * Each gate answers true at most once per instance, so only the first call here can succeed.
     */
    public boolean canShowGuide(String openId) {
        return guideGate != null && guideGate.shouldShowGuide(openId);
    }

    public boolean canShowTip(String openId) {
        return tipGate != null && tipGate.shouldShowTip(openId);
    }

    /**
     * Both factories build a send message with an empty text body and differ only in the integer
     * "type" attribute.
     */
    public EMMessage createSearchMessage() {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        TextMessageBody body = new TextMessageBody("");
        message.addBody(body);
        int type = 8080;
        message.setAttribute("type", type);
        return message;
    }

    public EMMessage createTipMessage() {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        TextMessageBody body = new TextMessageBody("");
        message.addBody(body);
        int type = 8081;
        message.setAttribute("type", type);
        return message;
    }


    /**
     * Returns "" unless an answer is already stored; a query started here never returns its answer
     * from this call, and the callback only signals that one has been stored.
     */
    public String processIncoming(EMMessage message, RequestCallback<Object> callback) {
        String answer = "";
        if (message.getBody() instanceof TextMessageBody) {
            String content = ((TextMessageBody) message.getBody()).getMessage();
            int len = content == null ? 0 : content.length();
            // Example: a 5-character text is marked 1 at once and is never queried, now or on
            // later calls; a null body counts as length 0.
            if (len < 7 || len > 200) {
                markChecked(message);
            } else {
                int status = message.getIntAttribute("hx_has_semantic", 0);
                boolean canPerform = needsSemanticCheck(status);
                if (canPerform) {
                    answer = message.getStringAttribute("hx_semantic", "");
                    if (TextUtils.isEmpty(answer)) {
                        // Status 2 with no stored answer means the service replied without usable
                        // answers, so no new query is sent.
                        if (hasAnswered(status)) {
                            answer = "";
                        } else {
                            // Fails when this message already has a query running, keeping one
                            // request per message.
                            boolean proceed = tryMarkPending(message);
                            if (!proceed) {
                                answer = "";
                            } else {
                                AppLogger.logError("开始查询知识问答库!" + "开始查询知识问答库!" + "开始查询知识问答库!");
                                // The response arrives asynchronously, so answer stays "" for this
                                // call.
                                queryAnswer(content, message, callback);
                                answer = "";
                            }
                        }
                    }
                }
            }
        }
        return answer;
    }


    private void queryAnswer(String content, final EMMessage message, final RequestCallback<Object> callback) {
        RequestParams params = new RequestParams();
        params.setLoadCache(false);
        List<Question> questionList = new ArrayList<>();
        // Asks for the top 3 answers; fromUid is the message's "hx_openid" attribute, toUid is the
        // user's own openid, and the message time fills both the send and receive times.
        Question q = new Question(content, 3, message.getMsgId(),
                message.getStringAttribute("hx_openid", ""),
                PrefsHelper.getString("openid", ""), message.getMsgTime());
        questionList.add(q);
        params.addParamValue("questions", GsonUtil.toJson(questionList));
        if (kindergartens != null && !kindergartens.isEmpty()) {
            List<SchoolInfo> schoolInfoList = new ArrayList<>();
            for (ContactsMemberKindergartenBean.KindergartenListBean bean : kindergartens) {
                SchoolInfo schoolInfo = new SchoolInfo(bean.id, bean.leagueId);
                schoolInfoList.add(schoolInfo);
            }
            params.addParamValue("schoolInfo", GsonUtil.toJson(schoolInfoList));
        }

        HttpClient.getInstance().request(R.string.intelligent_chat_findAnswer, params, new HttpCallback2() {
            @Override
            public void onSuccess(int i, String s) {
                // Status 2 is set on any success reply, even one without answers, and that stops
                // later queries for this message.
                clearPending(message);
                markAnswered(message);
                SemanticAnswerBean bean = (SemanticAnswerBean) GsonUtil.fromJson2(s, SemanticAnswerBean.class);
                if (null != bean && bean.isSuccess()) {
                    boolean hasInfo = false;
                    if (null != bean.data && !bean.data.isEmpty()) {
                        for (SemanticAnswerBean.DataBean dataBean : bean.data) {
                            // One data entry with a non-empty list of either answer kind is enough
                            // to store the response.
                            if ((dataBean.beiliaoAnswers != null && !dataBean.beiliaoAnswers.isEmpty())
                                    || (dataBean.schoolAnswers != null && !dataBean.schoolAnswers.isEmpty())) {
                                hasInfo = true;
                                break;
                            }
                        }
                    }
                    if (hasInfo) {
                        // Stores the whole response text, which processIncoming later returns as
                        // the answer.
                        message.setAttribute("hx_semantic", s);
                        if (callback != null) {
                            // Called with null; the caller learns only that an answer now exists
                            // on the message.
                            callback.onSuccess(null);
                        }
                    }
                }
                // Runs whether or not answers were found, so the new status attribute is passed to
                // ChatIdUtils.updateMessage too.
                ChatIdUtils.updateMessage(message);
            }

            @Override
            public void onFailure(int i, Throwable throwable) {
                // Status is left as it was, so the next processIncoming for this message queries
                // again.
                clearPending(message);
            }
        });
    }


    public void setKindergartens(List<ContactsMemberKindergartenBean.KindergartenListBean> kindergartens) {
        this.kindergartens = kindergartens;
    }

    public List<ContactsMemberKindergartenBean.KindergartenListBean> getKindergartens() {
        return kindergartens;
    }

    /**
     * Serialized by Gson into the "questions" parameter; recvTime copies sendTime.
     */
    class Question implements Serializable {
        private static final long serialVersionUID = 1;
        public String questionText;
        public int top;
        public String msgId;
        public String fromUid;
        public String toUid;
        public long sendTime;
        public long recvTime;

        public Question(String questionText, int top, String msgId, String fromUid, String toUid, long sendTime) {
            this.questionText = questionText;
            this.top = top;
            this.msgId = msgId;
            this.fromUid = fromUid;
            this.toUid = toUid;
            this.sendTime = sendTime;
            this.recvTime = sendTime;
        }
    }

    class SchoolInfo implements Serializable {
        public long schoolId;
        public long brandId;

        public SchoolInfo(long schoolId, long brandId) {
            this.schoolId = schoolId;
            this.brandId = brandId;
        }
    }


    private boolean hasAnswered(int status) {
        return status == 2;
    }

    private boolean needsSemanticCheck(int status) {
        return status != 1;
    }


    private void markChecked(EMMessage message) {
        message.setAttribute("hx_has_semantic", 1);
    }

    private void markAnswered(EMMessage message) {
        message.setAttribute("hx_has_semantic", 2);
    }

    private boolean tryMarkPending(EMMessage message) {
        if (pendingMessages.contains(message)) return false;
        pendingMessages.add(message);
        return true;
    }

    private void clearPending(EMMessage message) {
        pendingMessages.remove(message);
    }


}

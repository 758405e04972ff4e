/*
 * Push message model converted to and from JSON. fromJson requires id and createdAt and fills the
 * other fields with defaults when they are absent. It also derives expireAt from a ttl in seconds
 * and splits publishId into sender and sent ids; JSON errors become IllegalArgumentException.
 * toJson writes JSON from the fields and leaves out those at their defaults. markAsRead and
 * dismiss report the message id to AdpPushClient through emit.
 */
package com.lorredex.push;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage extends BaseMessage {
    /**
     * In milliseconds, since expireAt is createdAt plus ttl seconds times 1000.
     */
    private long createdAt;
    protected String body;

    private boolean inApp;
    private boolean stateful;
    /**
     * 0 means no expiry; fromJson sets it only for a positive ttl.
     */
    private long expireAt;

    private String senderId;
    private String sentId;

    private JSONObject data;

    /**
     * Stored as the inverse of the JSON silent flag, so it defaults to true.
     */
    private boolean notify = true;
    /**
     * useAsAlert and alertText are written by toJson but are not read by fromJson.
     */
    private boolean useAsAlert = false;
    private String alertText;

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public boolean isInApp() {
        return inApp;
    }

    public void setInApp(boolean inApp) {
        this.inApp = inApp;
    }

    public boolean isStateful() {
        return stateful;
    }

    public void setStateful(boolean stateful) {
        this.stateful = stateful;
    }

    public long getExpireAt() {
        return expireAt;
    }

    public void setExpireAt(long expireAt) {
        this.expireAt = expireAt;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSentId() {
        return sentId;
    }

    public void setSentId(String sentId) {
        this.sentId = sentId;
    }

    public boolean isUseAsAlert() {
        return useAsAlert;
    }

    public void setUseAsAlert(boolean useAsAlert) {
        this.useAsAlert = useAsAlert;
    }

    public String getAlertText() {
        return alertText;
    }

    public void setAlertText(String alertText) {
        this.alertText = alertText;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    /**
     * topicName comes from the caller rather than the JSON, and receivedAt is the device clock at
     * parse time.
     */
    public static PushMessage fromJson(String json, String topicName) {
        PushMessage msg = new PushMessage();
        try {
            JSONObject jsonObject = new JSONObject(json);
            msg.setTopicName(topicName);
            // getString and getLong throw when id or createdAt is missing; the catch below turns
            // that into IllegalArgumentException.
            msg.setId(jsonObject.getString("id"));
            msg.setCreatedAt(jsonObject.getLong("createdAt"));
            msg.setReceivedAt(System.currentTimeMillis());
            // optString never returns null, so body is set even when content is absent.
            msg.setBody(jsonObject.optString("content"));
            msg.setData(jsonObject.optJSONObject("data"));

            // ttl is in seconds: createdAt 1000 with ttl 60 gives expireAt 61000; a zero or
            // negative ttl leaves expireAt at 0.
            long ttl = jsonObject.optLong("ttl", 0l);
            if (ttl > 0) {
                msg.setExpireAt(msg.getCreatedAt() + ttl * 1000);
            }

            msg.setInApp(jsonObject.optBoolean("inApp"));
            // silent set to true clears notify; a missing silent leaves notify true.
            msg.setNotify(!jsonObject.optBoolean("silent", false));
            msg.setStateful(jsonObject.optBoolean("stateful"));

            String publishId = jsonObject.optString("publishId");
            if (publishId != null) {
                // For example, s1/x/m9 gives sender s1 and sent id m9, and the middle segment is
                // dropped; any other segment count leaves both null.
                String[] parts = publishId.split("/");
                if (parts.length == 3) {
                    msg.setSenderId(parts[0]);
                    msg.setSentId(parts[2]);
                }
            }

            return msg;
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid Json " + e.getMessage());
        }
    }

    public String toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", this.id);

            jsonObject.put("createdAt", this.createdAt);

            if (this.body != null)
                jsonObject.put("content", this.body);

            // Converted back to seconds by integer division: expireAt 61000 and createdAt 1000
            // give a ttl of 60, and any sub-second remainder is dropped.
            if (this.expireAt > 0)
                jsonObject.put("ttl", (this.getExpireAt()-this.getCreatedAt())/1000);

            if (inApp)
                jsonObject.put("inApp", true);

            // Flags are written only when they differ from their defaults, so a missing key means
            // the default.
            if (!notify)
                jsonObject.put("silent", true);

            if (stateful)
                jsonObject.put("stateful", true);

            if (useAsAlert)
                jsonObject.put("useAsAlert", true);

            if (alertText != null)
                jsonObject.put("alertText", alertText);

            if (data != null)
                jsonObject.put("data", data);

            return jsonObject.toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid Json " + e.getMessage());
        }
    }

    @Override
    public String toString() {
        return "PushMessage{" +
                "id='" + id + '\'' +
                ", createdAt=" + createdAt +
                ", topic='" + topicName + '\'' +
                ", inapp='" + inApp + '\'' +
                ", stateful='" + stateful + '\'' +
                ", data='" + (data!=null? data.toString():"null") + '\'' +
                '}';
    }

    @Override
    public String getIntentType() {
        return "com.lorredex.push.client.MSGRECEIVE";
    }

    public void markAsRead(){
        markAsRead(this.id);
    }

    public static void markAsRead(String id){
        AdpPushClient.get().emit("seen", id);
    }

    public void dismiss(){
        messageDismissed(this.id);
    }

    public static void messageDismissed(String id){
        AdpPushClient.get().emit("dismiss", id);
    }
}

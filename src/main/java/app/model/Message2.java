/*
 * Holds one stored message with its server id, text, send and receive times, read flag, payload,
 * topic, amount and two type codes. The no-argument constructor leaves every field at its default
 * value. The nine-argument constructor fills all but id, header, type and desc, which callers then
 * set through setters.
 */
package app.model;

import java.io.Serializable;
import java.sql.Timestamp;

public class Message2 implements Serializable {


    /**
     * The id is a long here, while AppDao.deleteMessages and updateMessageTagIds take int ids, so
     * any id past the int range cannot be passed to those calls.
     */
    private long id;
    private String serverId;
    private String message;
    private Timestamp sentDate;
    private Timestamp receivedDate;
    /**
     * The read column is INTEGER because SQLite has no boolean type, so this flag and the stored
     * numbers have to be converted between when loading and saving.
     */
    private boolean read;
    /**
     * ansar_message has no column for this flag; it stays false unless setHeader is called.
     */
    private boolean header;
    private String data;
    private String topic;
    /**
     * The amount column is INTEGER; a long keeps values past the int range.
     */
    private long amount;
    private int dataType;
    private int type;
    private String desc;


    public Message2() {

    }


    public Message2(String serverId, String message, Timestamp sentDate, Timestamp receivedDate, boolean read, String data, String topic, long amount, int dataType) {
        this.serverId = serverId;
        this.message = message;
        this.sentDate = sentDate;
        this.receivedDate = receivedDate;
        this.read = read;
        this.data = data;
        this.topic = topic;
        this.amount = amount;
        this.dataType = dataType;

    }


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Timestamp getSentDate() {
        return sentDate;
    }

    public void setSentDate(Timestamp sentDate) {
        this.sentDate = sentDate;
    }

    public Timestamp getReceivedDate() {
        return receivedDate;
    }

    public void setReceivedDate(Timestamp receivedDate) {
        this.receivedDate = receivedDate;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}

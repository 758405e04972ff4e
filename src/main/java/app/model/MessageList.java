/*
 * Wraps messages as one Serializable object; the constructor stores the given list itself rather
 * than a copy, so passing null leaves it null.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MessageList implements Serializable {


    private List<Message2> messages = new ArrayList();


    public MessageList(List<Message2> messages) {

        this.messages=messages;
    }


    public List<Message2> getMessages() {
        return messages;
    }

    public void setMessages(List<Message2> messages) {
        this.messages = messages;
    }
}

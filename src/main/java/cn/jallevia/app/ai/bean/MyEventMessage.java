package cn.jallevia.app.ai.bean;

/**
 * EventBus message between screens ("finish", "testFinish").
 */
public class MyEventMessage {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

package site.obvoro.common.message.sender;

/**
 * A message from an approval flow (Type_ 1 in s_message).
 */
public class MVWorkflowSender extends MVDefaultSender {

    public MVWorkflowSender(String userCode, String subject, String content) {
        super(userCode, subject, content);
    }

    @Override
    protected int getType() {
        return 1;
    }
}

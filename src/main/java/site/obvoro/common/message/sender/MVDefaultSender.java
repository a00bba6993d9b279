package site.obvoro.common.message.sender;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;

import site.obvoro.common.core.other.UserNotFindException;

/**
 * A message to one user of the corp: a row of s_message, which the user reads as unread
 * (Status_ 0) until opened.
 */
public class MVDefaultSender {
    private final String userCode;
    private final String subject;
    private final StringBuilder content;

    public MVDefaultSender(String userCode, String subject, String content) {
        this.userCode = userCode;
        this.subject = subject;
        this.content = new StringBuilder(content);
    }

    /** Appends text to the content, formatted with the arguments when there are any. */
    public MVDefaultSender append(String text, Object... args) {
        content.append(args.length == 0 ? text : String.format(text, args));
        return this;
    }

    /** The kind of message: 0 a plain one, 1 one from an approval flow. */
    protected int getType() {
        return 0;
    }

    /** Stores the message for the user; a user code that no user of the corp has is refused. */
    public void send(IHandle handle) throws UserNotFindException {
        MysqlQuery user = new MysqlQuery(handle);
        user.add("select Code_ from s_userinfo");
        user.addWhere().eq("CorpNo_", handle.getCorpNo()).eq("Code_", userCode).build();
        user.openReadonly();
        if (user.eof())
            throw new UserNotFindException(userCode);
        MysqlQuery ds = new MysqlQuery(handle);
        ds.add("select * from s_message");
        ds.addWhere().eq("UID_", 0).build();
        ds.open();
        ds.append();
        ds.setValue("CorpNo_", handle.getCorpNo());
        ds.setValue("UserCode_", userCode);
        ds.setValue("Subject_", subject);
        ds.setValue("Content_", content.toString());
        ds.setValue("Type_", getType());
        ds.setValue("AppUser_", handle.getUserCode());
        ds.post();
    }
}

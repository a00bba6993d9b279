package site.obvoro.common.oa;

/**
 * A row of the central address book: who (type_) and where it came from (source_), both stored
 * as their ordinal.
 */
public class AddressBookEntity {

    public enum AddressBookType {
        公司同事
    }

    public enum Source {
        引入
    }
}

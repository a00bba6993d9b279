package site.obvoro.oa.contacts;

/**
 * A contact group as the list page writes it into its script: its name and its group number.
 */
public class GroupRecord {
    private String name;
    private int group;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }
}

package site.obvoro.common;

import cn.cerc.db.core.ServerConfig;

import java.util.List;

/**
 * The corps of customers that some code serves in their own way, each list from the setting of
 * its name in application.properties (corp numbers separated by commas).
 */
public class CustomerList {

    /** The corps of the customer langWang (CSM), whose rejected 应收/应付 bills keep the reason in Description_. */
    public static List<String> langWangCsmCorpNos() {
        return List.of(ServerConfig.getProperty("customer.langWangCsm", "").split("\\s*,\\s*"));
    }
}

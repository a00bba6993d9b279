package site.obvoro.oa.contacts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import cn.cerc.db.core.DataSet;
import site.obvoro.oa.TestBase;

/** C9: the central address book, plus the matching drivers for an FPL corp's colleague search. */
class AddressBookSearchTest extends TestBase {

    @BeforeEach
    void drivers() {
        execute("delete from s_driver where CorpNo_=?", CORP);
        execute("insert into s_driver (CorpNo_,driver_user_code_,name_,phone_num_,DeptCode_,type_,remark_) values"
                + " (?,'D01','张师傅','13900000001','T1',0,''),(?,'D02','赵师傅','13900000002','T1',2,'张家口线'),"
                + " (?,'D03','张大','13900000003','T1',1,''),(?,'D04','钱师傅','13900000004','T2',0,'')",
                CORP, CORP, CORP, CORP);
        execute("insert ignore into Dept (CorpNo_,Code_,Name_) values (?,'T1','车队'),(?,'T2','张江车队')", CORP, CORP);
    }

    @AfterEach
    void notFpl() {
        execute("update s_ourinfo set Original_=0 where CorpNo_=?", CORP);
    }

    @Test
    void colleaguesWithDriversOnlyInAnFplCorp() throws Exception {
        DataSet plain = call(admin(), "SvrAddressBookSearch.search", "type", 0, "search", "张").getDataOutElseThrow();
        assertEquals(1, plain.size());
        assertEquals("张三", plain.getString("name_"));

        execute("update s_ourinfo set Original_=1 where CorpNo_=?", CORP);
        DataSet fpl = call(admin(), "SvrAddressBookSearch.search", "type", 0, "search", "张").getDataOutElseThrow();
        // 张师傅 by name, 赵师傅 by remark, 钱师傅 by department; 张大 is not of type 0 or 2
        assertEquals(4, fpl.size());
        assertTrue(fpl.locate("name_", "钱师傅"));
        assertEquals("张江车队", fpl.getString("corp_name_"));
        assertEquals("13900000004", fpl.getString("contact_"));
        assertTrue(!fpl.locate("name_", "张大"));
        // other address book types get the central rows alone
        assertEquals(0, call(admin(), "SvrAddressBookSearch.search", "type", 1, "search", "张").dataOut().size());
    }
}

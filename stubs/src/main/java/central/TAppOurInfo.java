package central;

import java.util.UUID;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.IService;

/** Stand-in for the central server: the sign-in tokens that a corp gives its machines. */
@Component
@Scope("prototype")
public class TAppOurInfo implements IService {

    /** The valid tokens of a user on a machine. */
    public DataSet downloadERPToken(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select Token_,CorpNo_,UserCode_,MachineCode_,Computer_,Viability_ from center_token");
        query.addWhere().eq("CorpNo_", headIn.getString("CorpNo_")).eq("MachineCode_", headIn.getString("MachineCode_"))
                .eq("UserCode_", headIn.getString("UserCode_")).gt("Viability_", 0).build();
        query.openReadonly();
        return query.setOk();
    }

    /** Creates a token for a user on a machine; the head of the reply holds it as Token_. */
    @DataValidate(value = "UserCode_", name = "用户代码")
    @DataValidate(value = "MachineCode_", name = "设备代码")
    public DataSet appendERPToken(IHandle handle, DataRow headIn) {
        String token = UUID.randomUUID().toString().replace("-", "");
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from center_token");
        query.addWhere().eq("Token_", token).build();
        query.open();
        query.append();
        query.setValue("Token_", token);
        query.setValue("CorpNo_", headIn.getString("CorpNo_"));
        query.setValue("UserCode_", headIn.getString("UserCode_"));
        query.setValue("MachineCode_", headIn.getString("MachineCode_"));
        query.setValue("Computer_", headIn.getString("Computer_"));
        query.setValue("Permissions_", headIn.getString("Permissions_"));
        query.setValue("Remark_", headIn.getString("Remark_"));
        query.setValue("Viability_", 1);
        query.setValue("CreateTime_", new Datetime());
        query.post();
        DataSet dataOut = new DataSet();
        dataOut.head().setValue("Token_", token);
        return dataOut.setOk();
    }
}

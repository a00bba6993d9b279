package central;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.IService;

/** Stand-in for the central server: who a sign-in token belongs to, and whether it is still valid. */
@Component
@Scope("prototype")
public class TAppCurrentUser implements IService {

    /** The token's row (CorpNo_, UserCode_, Viability_); none for an unknown token. */
    public DataSet getByToken(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select Token_,CorpNo_,UserCode_,MachineCode_,Viability_ from center_token");
        query.addWhere().eq("Token_", headIn.getString("LoginID_")).build();
        query.openReadonly();
        return query.setOk();
    }
}

/*
 * Searches the caller's address book. It starts from the rows returned by the remote address-book
 * search. For the colleague type, in a corp whose info has original FPL, it also appends driver
 * records fetched locally. A driver is kept when the search text appears in its name, phone,
 * department name or remark, and it is added as an imported colleague.
 */
package site.obvoro.oa.contacts;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.mis.ado.BatchCache;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.IService;
import cn.cerc.mis.core.LastModified;

import java.util.Optional;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.admin.AdminServices;
import site.obvoro.common.admin.CenterToken;
import site.obvoro.common.admin.Original;
import site.obvoro.common.admin.entity.DeptEntity;
import site.obvoro.common.admin.entity.OurInfoEntity;
import site.obvoro.common.cache.OurInfoList;
import site.obvoro.common.cache.UserList;
import site.obvoro.common.fpl.FplCommonServices;
import site.obvoro.common.oa.AddressBookEntity;

@Description("我的通讯录")
@Component
@Scope("prototype")
@LastModified(name = "王明", date = "2024-04-29")
public class SvrAddressBookSearch implements IService {

    @Description("查找电话的相关信息")
    public DataSet search(IHandle handle, DataRow headIn) throws DataValidateException {
        // The remote call runs under a CenterToken built from the handle. A failure stops the run
        // with the service message; otherwise its output is the base result.
        ServiceSign center = AdminServices.SvrAddressBook.search.callRemote(new CenterToken(handle), headIn);
        DataValidateException.stopRun(center.message(), center.isFail());
        DataSet result = center.dataOut();
        String search = headIn.getString("search");
        int type = headIn.getInt("type");
        Optional<OurInfoEntity> ourInfo = OurInfoList.get(handle.getCorpNo());
        // Drivers are merged only when all three hold: the type is the 公司同事 ordinal, the corp info
        // exists, and its original is FPL. Any other case returns the remote rows unchanged.
        if (type == AddressBookEntity.AddressBookType.公司同事.ordinal() && ourInfo.isPresent() && ourInfo.get().getOriginal_() == Original.FPL) {
            // Asks for up to 9999 drivers with type_ "0,2".
            ServiceSign drivers = FplCommonServices.SvrDriverDetalis.getDriverInfosByCode.callLocal(handle, DataRow.of("maxRecord", 9999, "type_", "0,2"));
            // A failed driver call is not an error here: the remote rows are still returned as
            // success.
            if (drivers.isFail()) {
                return result.setOk();
            }
            DataSet dataOut = drivers.dataOut();
            BatchCache<DeptEntity> deptList = EntityQuery.findBatch(handle, DeptEntity.class);
            while (dataOut.fetch()) {
                String deptName = deptList.getOrDefault(DeptEntity::getName_,dataOut.getString("DeptCode_") );
                // A plain substring test, so an empty search keeps every driver. A search of "138"
                // keeps a driver whose phone_num_ contains 138 even if no other field does.
                if( dataOut.getString("name_").contains(search)
                        || dataOut.getString("phone_num_").contains(search)
                        || deptName.contains(search)
                        || dataOut.getString("remark_").contains(search) ) {
                    result.append();
                    // The department name is stored as corp_name_ and the phone as contact_.
                    // account_id_ is resolved from the driver user code through UserList.
                    result.setValue("corp_no_", handle.getCorpNo())
                            .setValue("type_", AddressBookEntity.AddressBookType.公司同事.ordinal())
                            .setValue("user_code_", dataOut.getString("driver_user_code_"))
                            .setValue("account_id_", UserList.getUserId(dataOut.getString("driver_user_code_")))
                            .setValue("source_", AddressBookEntity.Source.引入.ordinal())
                            .setValue("name_", dataOut.getString("name_"))
                            .setValue("corp_name_", deptName)
                            .setValue("contact_", dataOut.getString("phone_num_"))
                            .setValue("remark_", dataOut.getString("remark_"));
                }

            }
        }
        return result.setOk();
    }

}

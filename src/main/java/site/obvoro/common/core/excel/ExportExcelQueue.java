/*
 * Reruns a search whose input was kept in Redis and streams its records as an .xlsx. Export first
 * reads the service name and export key from the request and fetches the saved input. It then runs
 * the service straight away and returns a page. The workbook is built only when that page
 * executes, from the template's columns and the rows the service returned.
 */
package site.obvoro.common.core.excel;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.redis.JedisFactory;
import cn.cerc.mis.core.IForm;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.LocalService;
import cn.cerc.mis.excel.input.ImportExcel;
import cn.cerc.mis.excel.input.ImportExcel.Column;
import redis.clients.jedis.Jedis;
import site.obvoro.common.core.WorkingException;

/**
 * An export of a page's search to Excel: the request names the service and the export key that
 * LocalService.getExportKey kept the search's data in under; the search runs again and its records
 * are sent as an .xlsx whose columns are the template's (resource excel/&lt;templateId&gt;.txt).
 */
public class ExportExcelQueue {
    private final IForm form;

    public ExportExcelQueue(IForm form) {
        this.form = form;
    }

    /** The file of the search; sheetName names its sheet. */
    public IPage export(String templateId, String sheetName) throws WorkingException {
        String service = form.getRequest().getParameter("service");
        // Both values come from the request; a missing parameter yields null here.
        String exportKey = form.getRequest().getParameter("exportKey");
        String dataIn;
        // The Redis connection is closed right after the read, before the service call.
        try (Jedis redis = JedisFactory.getJedis()) {
            dataIn = redis.get(LocalService.EXPORT_PREFIX + exportKey);
        }
        // A missing service name, or a key that is unknown or has expired, stops the export here
        // before any service runs.
        if (service == null || dataIn == null)
            throw new WorkingException("导出的查询已过期，请重新查询后再导出！");
        LocalService svr = new LocalService(form, service);
        svr.dataIn().setJson(dataIn);
        // The service runs inside export rather than in the returned page, so its failure reaches
        // the caller as a WorkingException carrying the service's message.
        if (!svr.exec())
            throw new WorkingException(svr.message());
        DataSet dataOut = svr.dataOut();
        // The returned page writes the file itself and then returns null.
        return () -> {
            List<Column> columns = ImportExcel.columns(templateId);
            try (Workbook book = new XSSFWorkbook()) {
                Sheet sheet = book.createSheet(sheetName);
                // Row 0 holds the template's column titles, in the template's column order.
                Row titles = sheet.createRow(0);
                for (int i = 0; i < columns.size(); i++)
                    titles.createCell(i).setCellValue(columns.get(i).title());
                dataOut.first();
                while (dataOut.fetch()) {
                    // Each record goes on the sheet row given by its record number, so records sit
                    // beneath the title row.
                    Row row = sheet.createRow(dataOut.recNo());
                    for (int i = 0; i < columns.size(); i++)
                        write(row, i, columns.get(i), dataOut);
                }
                HttpServletResponse response = form.getResponse();
                response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                // The download is named after the template: template "X" gives X.xlsx, and
                // sheetName does not affect the file name.
                response.setHeader("Content-Disposition", "attachment; filename=" + templateId + ".xlsx");
                book.write(response.getOutputStream());
            }
            return null;
        };
    }

    /**
     * Kinds int and number become numeric cells when the field has a value; an empty numeric
     * field, or any other kind, becomes a text cell from getString rather than a 0.
     */
    private static void write(Row row, int col, Column column, DataSet dataSet) {
        String field = column.field();
        boolean number = "int".equals(column.kind()) || "number".equals(column.kind());
        if (number && dataSet.hasValue(field))
            row.createCell(col).setCellValue(dataSet.getDouble(field));
        else
            row.createCell(col).setCellValue(dataSet.getString(field));
    }
}

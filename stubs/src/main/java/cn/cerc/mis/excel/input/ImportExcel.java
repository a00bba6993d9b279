package cn.cerc.mis.excel.input;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;

/**
 * Stand-in for the cn.cerc framework: an Excel import. The template (resource
 * excel/&lt;templateId&gt;.txt, a line "field,title,kind[,required]" a column, kind string, int,
 * number or date) names the columns. init() reads the request: its form fields into the head, its
 * uploaded files as rows; readFileData reads a file's first sheet by the titles of its first row.
 */
public class ImportExcel {
    public record Column(String field, String title, String kind, boolean required) {
    }

    private final HttpServletRequest request;
    private final HttpServletResponse response;
    private final DataSet dataSet = new DataSet();
    private final List<FileItem> files = new ArrayList<>();
    private String templateId;

    public ImportExcel(HttpServletRequest request, HttpServletResponse response) {
        this.request = request;
        this.response = response;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public static List<Column> columns(String templateId) throws IOException {
        try (InputStream in = ImportExcel.class.getClassLoader().getResourceAsStream("excel/" + templateId + ".txt")) {
            if (in == null)
                throw new IOException("excel template not found: " + templateId);
            List<Column> items = new ArrayList<>();
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
                String[] parts = line.trim().split(",");
                if (parts.length >= 3)
                    items.add(new Column(parts[0], parts[1], parts[2], parts.length > 3 && "required".equals(parts[3])));
            }
            return items;
        }
    }

    public void init() throws FileUploadException, IOException {
        if (!ServletFileUpload.isMultipartContent(request)) {
            request.getParameterMap().forEach((key, values) -> dataSet.head().setValue(key, values[0]));
            return;
        }
        ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
        upload.setHeaderEncoding("UTF-8");
        for (FileItem item : upload.parseRequest(request)) {
            if (item.isFormField()) {
                dataSet.head().setValue(item.getFieldName(), item.getString("UTF-8"));
            } else if (item.getSize() > 0) {
                files.add(item);
                dataSet.append().setValue("_index", files.size() - 1).setValue("name", item.getName());
            }
        }
        dataSet.first();
    }

    public DataSet dataSet() {
        return dataSet;
    }

    /** Sends an empty .xlsx with the template's titles. */
    public void exportTemplate() throws IOException {
        try (Workbook book = new XSSFWorkbook()) {
            Row row = book.createSheet(templateId).createRow(0);
            List<Column> columns = columns(templateId);
            for (int i = 0; i < columns.size(); i++)
                row.createCell(i).setCellValue(columns.get(i).title());
            response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            response.setHeader("Content-Disposition", "attachment; filename=template.xlsx");
            book.write(response.getOutputStream());
        }
    }

    /** The rows of an uploaded file (.xls or .xlsx), a field a template column. */
    public DataSet readFileData(DataRow fileRow) throws IOException, ColumnValidateException {
        List<Column> columns = columns(templateId);
        DataSet result = new DataSet();
        FileItem file = files.get(fileRow.getInt("_index"));
        try (InputStream in = file.getInputStream(); Workbook book = WorkbookFactory.create(in)) {
            Sheet sheet = book.getSheetAt(0);
            DataFormatter formatter = new DataFormatter();
            Map<Integer, Column> byIndex = new HashMap<>();
            Row titles = sheet.getRow(sheet.getFirstRowNum());
            for (Cell cell : titles) {
                String title = formatter.formatCellValue(cell).trim();
                columns.stream().filter(item -> item.title().equals(title)).findFirst()
                        .ifPresent(item -> byIndex.put(cell.getColumnIndex(), item));
            }
            for (Column column : columns) {
                if (column.required() && !byIndex.containsValue(column))
                    throw new ColumnValidateException("缺少栏位：" + column.title(), titles.getRowNum() + 1,
                            titles.getLastCellNum());
            }
            for (int r = sheet.getFirstRowNum() + 1; r <= sheet.getLastRowNum(); r++) {
                Row row = sheet.getRow(r);
                if (row == null)
                    continue;
                DataRow record = new DataRow();
                for (Map.Entry<Integer, Column> entry : byIndex.entrySet())
                    record.setValue(entry.getValue().field(), value(row, entry.getKey(), entry.getValue(), formatter));
                if (record.fields().stream().anyMatch(record::hasValue))
                    result.append().current().copyValues(record);
            }
        }
        return result.first();
    }

    private static Object value(Row row, int col, Column column, DataFormatter formatter) throws ColumnValidateException {
        Cell cell = row.getCell(col);
        String text = cell == null ? "" : formatter.formatCellValue(cell).trim();
        if (text.isEmpty()) {
            if (column.required())
                throw new ColumnValidateException(column.title() + " 不允许为空", row.getRowNum() + 1, col);
            return "";
        }
        try {
            switch (column.kind()) {
            case "int":
                return Integer.parseInt(text);
            case "number":
                return Double.parseDouble(text);
            case "date":
                if (cell.getCellType() == CellType.NUMERIC && DateUtil.isCellDateFormatted(cell))
                    return new Datetime(cell.getDateCellValue()).getDate();
                return new Datetime(text).getDate();
            default:
                return text;
            }
        } catch (IllegalArgumentException e) {
            throw new ColumnValidateException(String.format("%s 的值【%s】不正确", column.title(), text), row.getRowNum() + 1,
                    col);
        }
    }
}

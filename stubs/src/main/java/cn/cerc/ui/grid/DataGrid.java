package cn.cerc.ui.grid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import cn.cerc.db.core.DataSet;
import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.ExpendField;
import cn.cerc.ui.fields.OperaField;

/**
 * Stand-in for the cn.cerc framework: the records of a data set, one a row. Its fields are its
 * columns, shown as a table; when lines are added (a phone's layout) each record is an item of a
 * list instead, written line by line, and a line set as a table shows its fields with their labels.
 * The fields of its expender, and the lines set to an ExpendField, stay hidden until the record's
 * ExpendField is clicked.
 */
public class DataGrid extends UIComponent {
    private DataSet dataSet;
    private final List<Line> lines = new ArrayList<>();
    private Consumer<Line> beforeOutput;
    private UIComponent expender;

    public DataGrid(UIComponent owner) {
        super(owner);
    }


    public DataGrid setDataSet(DataSet dataSet) {
        this.dataSet = dataSet;
        return this;
    }

    public Line addLine() {
        Line line = new Line();
        lines.add(line);
        return line;
    }

    /** The owner of the fields that each record shows under its row only when asked. */
    public UIComponent getExpender() {
        if (expender == null)
            expender = new UIComponent(this);
        return expender;
    }

    /** Runs before each line of each record is written, so it can hide the line. */
    public DataGrid setBeforeOutput(Consumer<Line> beforeOutput) {
        this.beforeOutput = beforeOutput;
        return this;
    }

    private List<AbstractField> getColumns() {
        List<AbstractField> items = new ArrayList<>();
        for (UIComponent item : getComponents()) {
            if (item instanceof AbstractField field)
                items.add(field);
        }
        return items;
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<div id=\"%s\" class=\"dbgrid\">", getId() != null ? getId() : "grid");
        if (lines.isEmpty())
            outputTable(html);
        else
            outputLines(html);
        html.print("</div>");
    }

    private void outputTable(HtmlWriter html) {
        List<AbstractField> columns = getColumns();
        html.print("<table><tr>");
        for (AbstractField field : columns)
            html.print("<th>%s</th>", HtmlWriter.escape(field.getName()));
        html.print("</tr>");
        dataSet.first();
        while (dataSet.fetch()) {
            html.print(expender != null ? "<tbody class=\"record\"><tr>" : "<tr>");
            for (AbstractField field : columns) {
                html.print(field.getAlign() != null ? String.format("<td style=\"text-align:%s\">", field.getAlign()) : "<td>");
                field.outputCell(html, dataSet);
                html.print("</td>");
            }
            html.print("</tr>");
            if (expender != null)
                outputExpender(html, columns.size());
        }
        html.print("</table>");
    }

    private void outputExpender(HtmlWriter html, int span) {
        html.print("<tr class=\"expender\" style=\"display:none\"><td colspan=\"%s\">", span);
        for (UIComponent item : expender.getComponents()) {
            if (item instanceof AbstractField field) {
                html.print("<span>%s：", HtmlWriter.escape(field.getName()));
                field.outputCell(html, dataSet);
                html.print("</span> ");
            }
        }
        html.print("</td></tr></tbody>");
    }

    private void outputLines(HtmlWriter html) {
        html.print("<ol>");
        dataSet.first();
        while (dataSet.fetch()) {
            html.print("<li>");
            for (Line line : lines) {
                line.visible = true;
                if (beforeOutput != null)
                    beforeOutput.accept(line);
                if (line.visible)
                    line.output(html);
            }
            html.print("</li>");
        }
        html.print("</ol>");
    }

    public class Line {
        private final List<AbstractField> items = new ArrayList<>();
        private boolean table;
        private boolean visible = true;
        private ExpendField expendField;

        public Line addItem(AbstractField... fields) {
            Collections.addAll(items, fields);
            return this;
        }

        public Line setTable(boolean table) {
            this.table = table;
            return this;
        }

        /** The line is hidden until its record's expendField is clicked. */
        public Line setExpender(ExpendField expendField) {
            this.expendField = expendField;
            return this;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public DataSet dataSet() {
            return dataSet;
        }

        private void output(HtmlWriter html) {
            String hidden = expendField != null ? " expender\" style=\"display:none" : "";
            html.print(table ? "<table class=\"line%s\"><tr>" : "<div class=\"line%s\">", hidden);
            for (AbstractField field : items) {
                String label = field.getShortName();
                if (table) {
                    html.print("<td>%s</td><td>", HtmlWriter.escape(label));
                    field.outputCell(html, dataSet);
                    html.print("</td>");
                } else {
                    html.print(field instanceof OperaField ? "<span class=\"right\">" : "<span>");
                    if (!label.isEmpty())
                        html.print("%s：", HtmlWriter.escape(label));
                    field.outputCell(html, dataSet);
                    html.print("</span>");
                }
            }
            html.print(table ? "</tr></table>" : "</div>");
        }
    }
}

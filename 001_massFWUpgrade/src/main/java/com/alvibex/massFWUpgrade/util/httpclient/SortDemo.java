/*
 * Shows a Swing window with a three-column table whose rows the user can reorder by clicking a
 * column header; the TableRowSorter attached to the table does the reordering over the
 * DefaultTableModel data.
 */
package com.alvibex.massFWUpgrade.util.httpclient;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

public class SortDemo extends JPanel
{
    private static final long serialVersionUID = 1L;
    
    public static void main(String[] args)
    {
        JFrame frame = new JFrame("JTable的排序测试");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        
        Object[][] tableData = {
                {"王明", "中国", "1.0.0.1"},
                {"姚明", "中国", "2.0.0.5"},
                {"赵子龙", "西蜀", "3.0.0.4"},
                {"曹操", "北魏", "4.0.0.8"},
                {"Bill Gates", "美国", "5.4.1.2"},
                {"Mike", "英国", "9.2.1.2"}
        };
        String[] columnTitles = {"姓名", "国籍", "年龄"};
        DefaultTableModel model = new DefaultTableModel(tableData, columnTitles);
        // The model reports Object as every column's class, so the sorter compares cell values by
        // their text; the dotted values in the third column are ordered as strings, not as
        // numbers.
        JTable table = new JTable(model);
        
        // 利用TableRowSorter产生排序器
        TableRowSorter<DefaultTableModel> sorter = new TableRowSorter<DefaultTableModel>(model);
        
        // 为JTable实例设置排序器
        table.setRowSorter(sorter);
        frame.add(new JScrollPane(table), BorderLayout.CENTER);
        // The window is fixed at 300 × 150 pixels; the scroll pane lets the user scroll to rows
        // that do not fit.
        frame.setSize(300, 150);
        frame.setVisible(true);
    }
}

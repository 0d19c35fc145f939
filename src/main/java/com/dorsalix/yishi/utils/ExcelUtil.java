/*
 * Export runs in two steps: initExcel creates the file with one named sheet and a header row, then
 * writeObjListToExcel reopens it, copies it into a writable workbook and fills rows below the
 * header. The second call needs a file made by the first, since it writes into sheet 0 of an
 * existing workbook. Both methods print and swallow errors, so callers get no failure signal.
 */
package com.dorsalix.yishi.utils;

import android.content.Context;

import com.dorsalix.yishi.dao.MapInfoEntity;

import java.io.File;
import java.io.IOException;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.read.biff.BiffException;

/**
 * 导出 .xls 表格（jxl）：initExcel 建表并写表头，writeObjListToExcel 接着写数据行。
 */
public class ExcelUtil {

    public static void initExcel(String filePath, String sheetName, String[] colName) {
        try {
            WritableWorkbook workbook = Workbook.createWorkbook(new File(filePath));
            WritableSheet sheet = workbook.createSheet(sheetName, 0);
            // Row 0 holds the headers; column i takes colName[i].
            for (int col = 0; col < colName.length; col++) {
                sheet.addCell(new Label(col, 0, colName[col]));
            }
            workbook.write();
            workbook.close();
        } catch (IOException | WriteException e) {
            e.printStackTrace();
        }
    }

    //每行：名称、联系方式、地址；withName 时第 4 列为姓名
    public static void writeObjListToExcel(List<MapInfoEntity> objList, String fileName, boolean withName, Context c) {
        try {
            File file = new File(fileName);
            Workbook book = Workbook.getWorkbook(file);
            // jxl workbooks cannot be edited in place, so createWorkbook(file, book) makes a
            // writable copy, and write then saves it over the same file.
            WritableWorkbook workbook = Workbook.createWorkbook(file, book);
            WritableSheet sheet = workbook.getSheet(0);
            for (int i = 0; i < objList.size(); i++) {
                MapInfoEntity entity = objList.get(i);
                // Data starts at row 1 under the header: item 0 lands in row 1 and item 4 in row
                // 5. Every call starts again at row 1, so a later call overwrites those rows
                // instead of appending.
                sheet.addCell(new Label(0, i + 1, entity.getStoreName()));
                sheet.addCell(new Label(1, i + 1, entity.getPhone()));
                sheet.addCell(new Label(2, i + 1, entity.getAddress()));
                if (withName) {
                    sheet.addCell(new Label(3, i + 1, entity.getLegalRepresentative()));
                }
            }
            workbook.write();
            workbook.close();
            // The read-only source is closed only after the copy has been written.
            book.close();
        } catch (IOException | WriteException | BiffException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Fills an Excel template by copying it with JExcel and replacing ${key} placeholders in text
 * cells with values from a map. Both constructors read the template, copy it into an in-memory
 * workbook and run merge on every label cell of every sheet. They keep the result in
 * writableWorkbook and baos. After the two-argument constructor, the caller must write and close
 * getWritableWorkbook() before getBaos() holds the file bytes. The three-argument constructor does
 * that itself and copies the bytes to the given stream.
 */
package net.evnevio.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jxl.CellType;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;
import jxl.write.Label;
import jxl.write.WritableCell;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

/**
 *<br>
 *<br>テンプレートと、押し込みたい文字列で、Excel Workbookを作る。
 *
 */
public class MergeXls {
	public MergeXls(File inputFile,Map data) throws BiffException,
	IOException, RowsExceededException, WriteException {

			WorkbookSettings ws = new WorkbookSettings();
			// These settings reach only the output workbook; the template is read by
			// getWorkbook(inputFile) with default settings.
			ws.setLocale(new Locale("ja", "JP"));
			ws.setEncoding("Windows-31J");
			ws.setGCDisabled(true);
			Workbook inputBook = Workbook.getWorkbook(inputFile);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();//出力Book用
			WritableWorkbook outputBook = Workbook.createWorkbook(baos,
					inputBook, ws);
			//テンプレートファイルからコピーした全シートを取得
			WritableSheet[] outputSheets = outputBook.getSheets();
			for (int k = 0; k < outputSheets.length; k++) {
				WritableSheet sheet = outputSheets[k];
				// 取得したシートをさらに各行単位でfor文
				for (int i = 0; i < sheet.getRows(); i++) {
					//行の列単位でfor文
					for (int j = 0; j < sheet.getColumns(); j++) {
						// getWritableCell takes the column first, so j is the column and i the
						// row.
						WritableCell cell = sheet.getWritableCell(j, i);
						CellType inputCellType = cell.getType();
						// Only text cells are rewritten; numbers, dates and formulas are copied
						// unchanged.
						if (inputCellType == CellType.LABEL) {
							((Label) cell).setString(merge(cell
									.getContents(),data));
						}
					}
				}
			}
			setWritableWorkbook(outputBook);
			setBaos(baos);
	}
	
	
public MergeXls(File inputFile,OutputStream outputStream,Map data) throws BiffException,
	IOException, RowsExceededException, WriteException {

		WorkbookSettings ws = new WorkbookSettings();
		ws.setLocale(new Locale("ja", "JP"));
		ws.setEncoding("Windows-31J");
		ws.setGCDisabled(true);
		Workbook inputBook = Workbook.getWorkbook(inputFile);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();//出力Book用
		WritableWorkbook outputBook = Workbook.createWorkbook(baos,
				inputBook, ws);
		//テンプレートファイルからコピーした全シートを取得
		WritableSheet[] outputSheets = outputBook.getSheets();
		for (int k = 0; k < outputSheets.length; k++) {
			WritableSheet sheet = outputSheets[k];
			// 取得したシートをさらに各行単位でfor文
			for (int i = 0; i < sheet.getRows(); i++) {
				//行の列単位でfor文
				for (int j = 0; j < sheet.getColumns(); j++) {
					WritableCell cell = sheet.getWritableCell(j, i);
					CellType inputCellType = cell.getType();
					if (inputCellType == CellType.LABEL) {
						((Label) cell).setString(merge(cell
								.getContents(),data));
					}
				}
			}
		}
		setWritableWorkbook(outputBook);
		setBaos(baos);

		// write() serialises the workbook into baos and close() finishes it; only after both are
		// the bytes complete enough to copy out.
		writableWorkbook.write();
		writableWorkbook.close();
		outputStream.write(baos.toByteArray());
		outputStream.flush();
	
	
}
	
	/**
	 * <br>
	 * <br>文字列中のreplace処理。${}中のを変数名として処理。valueが見つからなければ空文字へ
	 * @param target
	 * @param data
	 * @return
	 */
	protected	String merge(String target,Map data){
		
		// Null or empty cell text becomes an empty string.
		if (target == null||"".equals(target)) {
			return "";
		}
		// Only the first ${ and the first } are examined; if either is missing or } comes first,
		// the text is returned unchanged, as with a}${b}.
		int prefixIndex = target.indexOf("${");
		int suffixIndex = target.indexOf("}");
		if (!(-1 < prefixIndex && prefixIndex < suffixIndex)) {
			return target;
		}

		String key = target.substring("${".length() + prefixIndex,
				suffixIndex);
		// Map values are cast to String, and a missing key yields an empty replacement.
		String value = (String) data.get(key);
		if (value == null) {
			value = "";
		}
		// Every occurrence of that one placeholder is replaced, so ${n} and ${n} with n=A gives A
		// and A, while a second key such as ${m} remains untouched.
		return target.replaceAll(
				new StringBuilder("\\$\\{").append(Pattern.quote(key))
				.append("\\}").toString(), Matcher.quoteReplacement(value));
	}
	
	
	WritableWorkbook writableWorkbook = null;
/**
 * @return writableWorkbook
 */
public WritableWorkbook getWritableWorkbook() {
	return writableWorkbook;
}
/**
 * @param writableWorkbook セットする writableWorkbook
 */
public void setWritableWorkbook(WritableWorkbook writableWorkbook) {
	this.writableWorkbook = writableWorkbook;
}
ByteArrayOutputStream	baos = null;
/**
 * @return baos
 */
public ByteArrayOutputStream getBaos() {
	return baos;
}
/**
 * @param baos セットする baos
 */
public void setBaos(ByteArrayOutputStream baos) {
	this.baos = baos;
}
}

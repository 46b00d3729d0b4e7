/*
 * Builds a two-sheet template with JExcelAPI before each test and checks MergeXls output: ${key}
 * placeholders in labels replaced from the map on every sheet, unknown keys emptied, and other
 * cells copied unchanged. One constructor writes the result to a stream; the other keeps it in
 * memory, so the caller must write and close the workbook before reading its bytes.
 */
package net.evnevio.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MergeXlsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File template;

	private final Map data = new HashMap();

	@Before
	public void writeTemplate() throws Exception {
		// TemporaryFolder deletes the file after each test, so every test merges a freshly written
		// template.
		template = folder.newFile("template.xls");
		WritableWorkbook book = Workbook.createWorkbook(template);
		WritableSheet first = book.createSheet("first", 0);
		first.addCell(new Label(0, 0, "Name: ${name}"));
		first.addCell(new Label(0, 1, "${name} and ${name}"));
		first.addCell(new Label(0, 2, "${missing}"));
		first.addCell(new Label(0, 3, "plain"));
		// A number cell beside the labels shows that non-label cells pass through with their
		// value.
		first.addCell(new jxl.write.Number(1, 0, 3.5));
		book.createSheet("second", 1).addCell(new Label(1, 1, "${name}"));
		book.write();
		// JExcelAPI needs write before close, or the file holds no workbook.
		book.close();
		data.put("name", "Taro");
	}

	private Sheet[] read(byte[] xls) throws Exception {
		return Workbook.getWorkbook(new ByteArrayInputStream(xls)).getSheets();
	}

	@Test
	public void mergesLabelsOfEverySheetIntoTheStream() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new MergeXls(template, out, data);
		Sheet[] sheets = read(out.toByteArray());
		assertEquals("Name: Taro", sheets[0].getCell(0, 0).getContents());
		assertEquals("Taro and Taro", sheets[0].getCell(0, 1).getContents());
		// ${missing} has no key in the map, so the whole label becomes empty.
		assertEquals("", sheets[0].getCell(0, 2).getContents());
		assertEquals("plain", sheets[0].getCell(0, 3).getContents());
		// A delta of 0 demands the exact stored 3.5.
		assertEquals(3.5, ((jxl.NumberCell) sheets[0].getCell(1, 0)).getValue(), 0);
		assertEquals("Taro", sheets[1].getCell(1, 1).getContents());
	}

	@Test
	public void keepsMergedWorkbookInMemory() throws Exception {
		MergeXls xls = new MergeXls(template, data);
		xls.getWritableWorkbook().write();
		xls.getWritableWorkbook().close();
		assertEquals("Taro", read(xls.getBaos().toByteArray())[1].getCell(1, 1).getContents());
	}

	@Test
	public void mergeKeepsValuesLiteralAndSkipsBraceBeforePlaceholder() throws Exception {
		MergeXls xls = new MergeXls(template, data);
		// The key is added after construction; merge takes the map at call time, so it still sees
		// "price".
		data.put("price", "$1.50");
		// The '$' in "$1.50" comes through as written instead of being read as a group reference.
		assertEquals("cost $1.50", xls.merge("cost ${price}", data));
		assertEquals("a}b${name}", xls.merge("a}b${name}", data));
	}
}

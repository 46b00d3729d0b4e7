/*
 * Carries one uploaded Struts FormFile on a ValidatorForm, so the upload field is bound through
 * its getter and setter.
 */
package net.evnevio.util;

import org.apache.struts.upload.FormFile;
import org.apache.struts.validator.ValidatorForm;

/**
 *<br>
 *<br>File uploadの形においてValidation Frameworkを使うので、
 *<br>ValidatorFormを継承して作成する。getter/setterを忘れずに。
 *<br>
 */
public class FormFileBean extends ValidatorForm {

	FormFile file;

	public FormFile getFile() {
		return file;
	}

	public void setFile(FormFile file) {
		this.file = file;
	}
}

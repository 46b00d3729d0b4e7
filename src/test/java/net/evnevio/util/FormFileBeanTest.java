/*
 * Drives a real Struts ActionServlet with a hand-built multipart POST and checks that the form
 * bean stored under "fileForm" holds the uploaded name and bytes, and that the request forwards to
 * /done.jsp.
 */
package net.evnevio.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.apache.struts.action.ActionServlet;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

public class FormFileBeanTest {

	@Test
	public void strutsFillsTheFormWithTheUploadedFile() throws Exception {
		MockServletContext context = new MockServletContext();
		ActionServlet servlet = new ActionServlet();
		servlet.init(new MockServletConfig(context, "action"));

		MockHttpServletRequest req = new MockHttpServletRequest(context, "POST", "/upload.do");
		// Struts takes the action path from the servlet path, so the URI given to the constructor
		// alone is not enough.
		req.setServletPath("/upload.do");
		req.setContentType("multipart/form-data; boundary=XyZ");
		// The boundary matches the one in the content type, parts are CRLF-separated, and
		// "--XyZ--" closes the body.
		req.setContent(("--XyZ\r\n"
				+ "Content-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\n"
				+ "hello\r\n--XyZ--\r\n").getBytes("ISO-8859-1"));
		MockHttpServletResponse res = new MockHttpServletResponse();
		servlet.service(req, res);

		FormFileBean form = (FormFileBean) req.getAttribute("fileForm");
		assertEquals("a.txt", form.getFile().getFileName());
		assertArrayEquals("hello".getBytes("ISO-8859-1"), form.getFile().getFileData());
		assertEquals("/done.jsp", res.getForwardedUrl());
	}
}

/*
 * Writes a tiny HTML page whose zero-delay meta refresh sends the browser to another URL. All the
 * work happens in the constructor, so creating an instance is the whole call. The first two
 * constructors build the target from the request's context path plus uri, optionally with an id
 * and extra query text. The third takes uri as given. The uri, id and params values pass through
 * escape so they cannot leave the content attribute.
 */
package net.evnevio.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <br>
 * <br>
 * Redirection的な（ＧＥＴの形）で何かを出力したい時に使う<br>
 * meta refresh を含むHTMLをレスポンスへ直接出力する。<br>
 * <br>
 *
 */
public class HTTPGetRedirection {

	/**
	 * @param req
	 * @param res
	 * @param uri
	 * @param id
	 */
	public HTTPGetRedirection(HttpServletRequest req, HttpServletResponse res, String uri, String id) {
		try {
			res.setContentType("text/html");
			// With an id, the URL becomes contextPath/uri?id=id; for example, context /app, uri
			// list.do and id 7 give /app/list.do?id=7.
			if (id != null) {
				res.getWriter().print(
						new StringBuilder(
								"<html><head>	<meta http-equiv=\"refresh\" content=\"0;url=")
								.append(req.getContextPath())
								.append("/")
								.append(escape(uri))
								.append("?id=")
								.append(escape(id))
								.append("\"></head></html>").toString());
			} else {
				res.getWriter().print(
						new StringBuilder(
								"<html><head>	<meta http-equiv=\"refresh\" content=\"0;url=")
								.append(req.getContextPath()).append("/")
								.append(escape(uri)).append(
										"\"></head></html>").toString());

			}
		} catch (Exception e) {
			// Failures are only printed, so the caller gets no exception and the response may be
			// left partly written.
			e.printStackTrace();

		}
	}

	/**
	 * @param req
	 * @param res
	 * @param uri
	 * @param id
	 * @param params
	 */
	public HTTPGetRedirection(HttpServletRequest req, HttpServletResponse res,
			String uri, String id, String params) {
		try {
			res.setContentType("text/html");
			if(id != null){
				res.getWriter().print(
						new StringBuilder(
						"<html><head>	<meta http-equiv=\"refresh\" content=\"0;url=")
						.append(req.getContextPath())
						.append("/")
						.append(escape(uri))
						.append("?id=")
						.append(escape(id))
						.append("&")
						.append(escape(params)).append(
								"\"></head></html>").toString());
			}else{
				// Without an id, params alone form the query string, for example /app/list.do?a=1.
				res.getWriter().print(
						new StringBuilder(
						"<html><head>	<meta http-equiv=\"refresh\" content=\"0;url=")
						.append(req.getContextPath())
						.append("/")
						.append(escape(uri))
						.append("?")
						.append(escape(params)).append(
								"\"></head></html>").toString());

			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}
	
	/**
	 * @param req
	 * @param res
	 * @param uri
	 */
	public HTTPGetRedirection(HttpServletRequest req, HttpServletResponse res,
			String uri) {
		try {
			res.setContentType("text/html");
				// The context path is not prepended here, so uri is used exactly as the caller
				// wrote it.
				res.getWriter().print(
						new StringBuilder(
						"<html><head>	<meta http-equiv=\"refresh\" content=\"0;url=")
						.append(escape(uri)).append(
							"\"></head></html>").toString());

			
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	// 属性値から抜け出せないように " < > を実体参照へ置き換える
	private static String escape(String s) {
		// A null value returned here is appended by StringBuilder as the text null.
		if (s == null) {
			return null;
		}
		// The & character is left alone, so params such as a=1&b=2 keep their separator.
		return s.replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}
}

/*
 * Runs the application's file features over HTTP as a browser and as an open-API caller would, and
 * checks the answers against the database. The nested Web client owns one cookie jar, so a
 * logged-in instance keeps its session and a bare new Web() acts as an anonymous visitor. Requests
 * go out as form posts whose single field "args" holds URL-encoded JSON, as hand-built multipart
 * uploads, or as plain GETs. The static helpers decode answers, assert success and read single
 * values with SQL to reach ids that the HTTP answers don't return. Each test logs in afresh and
 * first creates its own dictionary record to own its attachments.
 */
package com.melrivex.quicksilver.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Files over HTTP as the browser (and an API caller) calls them: attachments, the file API,
 * pictures and images, previews through the PDF converter stand-in, and the misc utilities.
 */
public class FilesWebTest {

	/**
	 * Sent as "unitId" together with a dictionary record's id as "entityId"; that pair names the
	 * record that an attachment belongs to.
	 */
	private static final String DICTIONARY_UNIT = "00000000-0000-0000-0001-000000000015";

	private static final byte[] PDF = "%PDF-1.4\n1 0 obj <<>> endobj\ntrailer <<>>\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);

	/**
	 * Built once when the class loads. Its byte length is compared with what several endpoints
	 * serve back, so each of those checks requires the image to come back byte for byte.
	 */
	private static final byte[] PNG = png();

	/**
	 * Encodes a 5 by 3 RGB image, whose pixels are all zero, as PNG bytes in memory. The checked
	 * IOException is rethrown unchecked so the method can initialise the static field above.
	 */
	static byte[] png() {
		try {
			java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(5, 3, java.awt.image.BufferedImage.TYPE_INT_RGB);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			javax.imageio.ImageIO.write(image, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A browser: keeps its session cookie; posts forms and multipart uploads. */
	static class Web {
		/**
		 * Each Web has its own CookieManager, so the session cookie set by login goes out only on
		 * later requests of that same instance.
		 */
		final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		/**
		 * Read once per instance; every request URL is this base, a slash and the relative path.
		 */
		final String base = QsTestEnvironment.baseUrl();

		/**
		 * Posts the administrator credentials to the login data method, and the session cookie
		 * lands in this instance's cookie jar. optBoolean gives false when "_failed" is absent, so
		 * an empty answer also counts as a success. Returning this allows new Web().login().
		 */
		Web login() {
			JSONObject answer = json(post("Qs.OnlineUser.login.data", new JSONObject().put("loginName",
					QsTestEnvironment.ADMIN_LOGIN).put("password", QsTestEnvironment.ADMIN_PASSWORD), null));
			assertFalse(answer.optBoolean("_failed"), answer.toString());
			return this;
		}

		/**
		 * Sends the whole argument object as one form field, "args=" plus the URL-encoded JSON
		 * text. The header parameter is null or a single "Name: value" string.
		 */
		HttpResponse<byte[]> post(String path, JSONObject args, String header) {
			HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(base + "/" + path))
					.header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
					.POST(HttpRequest.BodyPublishers.ofString("args=" + URLEncoder.encode(args.toString(), StandardCharsets.UTF_8)));
			if (header != null) {
				// For example, "Range: bytes=0-3" becomes the header Range with the value
				// bytes=0-3.
				b.header(header.split(": ")[0], header.split(": ")[1]);
			}
			return send(b);
		}

		/**
		 * Builds a multipart body by hand: a part "args" with the JSON text, then a part with the
		 * given field name and file name that holds the raw bytes, then the closing delimiter.
		 */
		HttpResponse<byte[]> upload(String path, JSONObject args, String field, String fileName, byte[] content) {
			// A random UUID in the boundary makes it unlikely that binary content such as the PNG
			// contains the delimiter.
			String boundary = "----t18" + UUID.randomUUID();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The JSON goes in as plain text, because multipart parts need no URL encoding.
			String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"args\"\r\n\r\n" + args + "\r\n--" + boundary
					+ "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"" + fileName
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
			out.writeBytes(head.getBytes(StandardCharsets.UTF_8));
			out.writeBytes(content);
			// In multipart, the CRLF before the closing delimiter belongs to the delimiter, so the
			// server receives exactly the content bytes.
			out.writeBytes(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
			return send(HttpRequest.newBuilder(URI.create(base + "/" + path))
					.header("Content-Type", "multipart/form-data; boundary=" + boundary)
					.POST(HttpRequest.BodyPublishers.ofByteArray(out.toByteArray())));
		}

		HttpResponse<byte[]> get(String path, String header) {
			HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(base + "/" + path)).GET();
			if (header != null) {
				b.header(header.split(": ")[0], header.split(": ")[1]);
			}
			return send(b);
		}

		/**
		 * Names a data method without its suffix; ".data" is appended, and the answer is parsed as
		 * JSON.
		 */
		JSONObject data(String method, JSONObject args) {
			return json(post(method + ".data", args, null));
		}

		/**
		 * Wraps transport failures and interrupts unchecked, so the helpers and tests need no
		 * throws clause for them and any such failure ends the test.
		 */
		private HttpResponse<byte[]> send(HttpRequest.Builder b) {
			try {
				return http.send(b.build(), HttpResponse.BodyHandlers.ofByteArray());
			} catch (IOException | InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * A body that is empty after trimming becomes an empty object, which ok() then accepts. Any
	 * other body that is not JSON makes the JSONObject constructor throw.
	 */
	static JSONObject json(HttpResponse<byte[]> response) {
		String body = new String(response.body(), StandardCharsets.UTF_8).trim();
		return body.isEmpty() ? new JSONObject() : new JSONObject(body);
	}

	/**
	 * Unlike json(), the text is not trimmed, so exact-match assertions see the body as sent.
	 */
	static String text(HttpResponse<byte[]> response) {
		return new String(response.body(), StandardCharsets.UTF_8);
	}

	/**
	 * Checks both ways the application reports failure: "_failed" true (web data methods), or a
	 * "_header_" whose "success" is not true (open API). Because && binds tighter than ||, the
	 * header test counts only when "_header_" is present. So {"_header_":{"success":false}} fails,
	 * and {} passes.
	 */
	static JSONObject ok(JSONObject answer) {
		assertFalse(answer.optBoolean("_failed") || answer.has("_header_")
				&& !answer.getJSONObject("_header_").optBoolean("success"), answer.toString());
		return answer;
	}

	/**
	 * ImageIO.read returns null for bytes that are no readable image, so such a body makes this
	 * call throw instead of returning a width.
	 */
	static int width(HttpResponse<byte[]> image) throws IOException {
		assertEquals(200, image.statusCode());
		return javax.imageio.ImageIO.read(new ByteArrayInputStream(image.body())).getWidth();
	}

	/**
	 * Returns the entry names in archive order, with directory-prefixed names such as
	 * "sub/one.txt" kept as written.
	 */
	static List<String> zipNames(byte[] zip) throws IOException {
		List<String> names = new ArrayList<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
				names.add(e.getName());
			}
		}
		return names;
	}

	/**
	 * Opens a fresh connection per call and returns the first column of the first row as text, or
	 * null when there is no row. Counts therefore come back as strings, such as "0".
	 */
	static String one(String sql) throws Exception {
		try (Connection c = QsTestEnvironment.connect(QsTestEnvironment.database()); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/**
	 * Saves one dictionary record that carries only FName, and returns the first id in the
	 * answer's entityIds.
	 */
	private String dictionary(Web web, String name) {
		return ok(web.data("Qs.Dictionary.save", new JSONObject().put("data", new JSONArray().put(new JSONObject()
				.put("FName", name))))).getJSONArray("entityIds").getString(0);
	}

	/**
	 * Uploads two attachments to one record, lists them, and downloads one raw and both as a zip.
	 * It then uses the open API with a user token to upload a temporary file and an attachment,
	 * fetch both back, and be refused without a token.
	 */
	@Test
	public void attachmentsOfARecordAndTheFileApi() throws Exception {
		Web web = new Web().login();
		String entity = dictionary(web, "T18 with attachments");
		JSONObject target = new JSONObject().put("unitId", DICTIONARY_UNIT).put("entityId", entity);
		String a1 = ok(json(web.upload("Qs.Attachment.uploadEntityAttachment.data", new JSONObject(target.toString())
				.put("description", "first"), "file", "notes.txt", "T18 notes".getBytes()))).getString("id");
		ok(json(web.upload("Qs.Attachment.uploadEntityAttachment.data", target, "file", "paper.pdf", PDF)));
		// The page code travels in the query string, while the master record id goes in args.
		String list = text(web.post("Qs.Attachment.getListData.data?pageCode=Qs.Attachment.List",
				new JSONObject().put("masterEntityId", entity), null));
		assertTrue(list.contains("\"FName\":\"notes.txt\"") && list.contains("\"FName\":\"paper.pdf\""), list);
		// The attachment list page writes its upload size limit into the HTML as "maxSize".
		assertTrue(text(web.get("Qs.Attachment.List.page", null)).contains("\"maxSize\": 10485760"));
		// With a single id in attachmentIds, the answer is the file's own bytes, not an archive.
		HttpResponse<byte[]> single = web.post("Qs.Attachment.downloadFile.file",
				new JSONObject().put("attachmentIds", new JSONArray().put(a1)), null);
		assertEquals("T18 notes", text(single));
		// Posting only the record's unitId and entityId downloads all of its attachments as one
		// zip. The record is new to this test, so exactly the two uploaded names are expected.
		List<String> names = zipNames(web.post("Qs.Attachment.downloadFile.file", target, null).body());
		assertTrue(names.size() == 2 && names.containsAll(List.of("paper.pdf", "notes.txt")), names.toString());
		// the File API with a user token
		// (the token configuration "User" may be missing from the seed data: made here when it is)
		if (one("select count(*) from TsTokenConfig where FCode = 'User'").equals("0")) {
			ok(web.data("Qs.TokenConfig.save", new JSONObject().put("data", new JSONArray()
					.put(new JSONObject().put("FCode", "User").put("FEnabled", true).put("FTimeoutSeconds", 600)))));
		}
		// Gets a token id for the administrator by posting the credentials as a JSON body.
		String tokenId = apply(web);
		// Open API calls read the token from "_header_" inside their args; the object is copied
		// before each use so it is never altered.
		JSONObject header = new JSONObject().put("_header_", new JSONObject().put("tokenId", tokenId));
		JSONObject file = ok(json(web.upload("openapi/qs/file/upload", new JSONObject(header.toString()).put("life", "temp"),
				"file", "api.txt", "T18 api".getBytes())));
		// Keeps the URL from "openapi/" onward so it is relative to base; whatever comes before
		// that part in the returned url is dropped.
		String path = file.getString("url").replaceFirst(".*/openapi/", "openapi/");
		// A plain GET carries no args, so the token goes as a query parameter.
		assertEquals("T18 api", text(web.get(path + "?tokenId=" + tokenId, null)));
		String a3 = ok(json(web.upload("openapi/qs/attachment/upload", new JSONObject(target.toString())
				.put("_header_", header.get("_header_")).put("description", "by api"), "file", "api.pdf", PDF))).getString("id");
		// Checks the stored description directly in TsAttachment, because the open API answer is
		// read only for the id.
		assertEquals("by api", one("select FDescription from TsAttachment where FId = '" + a3 + "'"));
		// For a GET, the whole args object, header included, is URL-encoded into the query string.
		HttpResponse<byte[]> down = web.get("openapi/qs/attachment/download?args=" + URLEncoder.encode(new JSONObject(
				header.toString()).put("attachmentIds", new JSONArray().put(a1)).toString(), StandardCharsets.UTF_8), null);
		assertEquals("T18 notes", text(down));
		// Empty args carry no "_header_" token. The answer is not passed to ok() because a failure
		// is expected, reported by the error code inside "_header_".
		JSONObject noToken = json(web.upload("openapi/qs/file/upload", new JSONObject(), "file", "x.txt", "x".getBytes()));
		assertEquals("Qs.Token.Required", noToken.getJSONObject("_header_").getString("errorCode"), noToken.toString());
	}

	/**
	 * Unlike the other calls, this open API endpoint takes a JSON body rather than the "args" form
	 * field. ok() then checks the "_header_" success flag.
	 */
	private String apply(Web web) {
		HttpResponse<byte[]> r = web.send(HttpRequest.newBuilder(URI.create(web.base + "/openapi/qs/user/token/apply"))
				.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(new JSONObject()
						.put("loginName", QsTestEnvironment.ADMIN_LOGIN).put("password", QsTestEnvironment.ADMIN_PASSWORD)
						.put("deviceType", "Computer").toString())));
		return ok(json(r)).getString("tokenId");
	}

	/**
	 * Uploads a picture and views it by id, by disk file and by path, and checks path refusal,
	 * placeholder images, PDF previews with byte ranges, the conversion monitor and the conversion
	 * endpoint.
	 */
	@Test
	public void picturesImagesAndPreviews() throws Exception {
		Web web = new Web().login();
		String picture = ok(json(web.upload("Qs.Picture.upload.data", new JSONObject(), "file", "dot.png", PNG))).getString("pictureId");
		// a file that is no image is refused as such
		JSONObject notImage = json(web.upload("Qs.Picture.upload.data", new JSONObject(), "file", "dot.txt", "no image".getBytes()));
		// Not wrapped in ok(), since refusal is expected; the message is searched in the whole
		// answer.
		assertTrue(notImage.toString().contains("invalid source image"), notImage.toString());
		assertTrue(text(web.post("Qs.Picture.View.page", new JSONObject().put("pictureId", picture), null))
				.contains("\"pictureId\": \"" + picture + "\""));
		// The picture is served with the PNG content type and not as a generic download.
		HttpResponse<byte[]> view = web.post("Qs.Picture.view.file", new JSONObject().put("pictureId", picture), null);
		assertEquals("image/png", view.headers().firstValue("Content-Type").orElse(""));
		// Follows the picture row to its disk file row, and joins FPath and FName with "/" to get
		// the path that viewImageByPath accepts.
		String diskFile = one("select FDiskFileId from TsPicture where FId = '" + picture + "'");
		String pathName = one("select concat(FPath, '/', FName) from TsDiskFile where FId = '" + diskFile + "'");
		// A Web that never logs in: the path-based image view is expected to answer it without a
		// session.
		Web anonymous = new Web();
		assertEquals(PNG.length, web.post("Qs.DiskFile.viewImageById.file", new JSONObject().put("diskFileId", diskFile),
				null).body().length);
		assertEquals(PNG.length, anonymous.get("Qs.DiskFile.viewImageByPath.file?path=" + pathName, null).body().length);
		// A path that starts with "../" is refused with this plain-text message instead of an
		// image.
		assertEquals("access not allowed.", text(anonymous.get("Qs.DiskFile.viewImageByPath.file?path=../" + pathName, null)));
		// the placeholders: a deleted image (64), the avatar of a user who has none (80, or 128 when larger is asked)
		assertEquals(64, width(anonymous.get("Qs.DiskFile.viewImageByPath.file?path=none.png", null)));
		assertEquals(80, width(web.post("Qs.Picture.viewAvatar.file", new JSONObject(), null)));
		assertEquals(128, width(web.post("Qs.Picture.viewAvatar.file", new JSONObject().put("size", 100), null)));
		// a PDF previews (ranges too); another type reports that it can't be converted
		String entity = dictionary(web, "T18 previews");
		JSONObject target = new JSONObject().put("unitId", DICTIONARY_UNIT).put("entityId", entity);
		String pdf = ok(json(web.upload("Qs.Attachment.uploadEntityAttachment.data", target, "file", "doc.pdf", PDF))).getString("id");
		String txt = ok(json(web.upload("Qs.Attachment.uploadEntityAttachment.data", target, "file", "doc.txt", "t".getBytes()))).getString("id");
		// Attachment answers give attachment ids, so the disk file ids that the preview calls need
		// are read from TsAttachment.
		String pdfFile = one("select FDiskFileId from TsAttachment where FId = '" + pdf + "'");
		String txtFile = one("select FDiskFileId from TsAttachment where FId = '" + txt + "'");
		// The test expects the PDF's preview to be reported as both supported and already existing
		// right after the upload.
		JSONObject info = ok(web.data("Qs.DiskFile.getPreviewInfo", new JSONObject().put("diskFileId", pdfFile)));
		assertTrue(info.getJSONObject("preview").getBoolean("supported") && info.getJSONObject("preview").getBoolean("exists"), info.toString());
		info = ok(web.data("Qs.DiskFile.getPreviewInfo", new JSONObject().put("diskFileId", txtFile)));
		assertFalse(info.getJSONObject("preview").getBoolean("supported"), info.toString());
		// Sent through get()'s header parameter; a partial answer, 206, with exactly the four
		// bytes "%PDF" is expected.
		HttpResponse<byte[]> range = web.get("Preview.file?diskFileId=" + pdfFile, "Range: bytes=0-3");
		assertEquals(206, range.statusCode());
		assertEquals("%PDF", text(range));
		// The text file has no preview, so the preview URL answers 404.
		assertEquals(404, web.get("Preview.file?diskFileId=" + txtFile, null).statusCode());
		assertTrue(text(web.get("Qs.DiskFile.ConversionMonitor.page", null)).contains("clientData"));
		// Expects a "success" count of at least one, which this test's PDF upload can account for.
		JSONObject monitor = ok(web.data("Qs.DiskFile.getConversionMonitorData", new JSONObject()));
		assertTrue(monitor.getInt("success") >= 1, monitor.toString());
		// the conversion-server role: a PDF comes back, another type is refused
		HttpResponse<byte[]> converted = web.upload("Qs.DiskFile.convertToPreview.file", new JSONObject(), "file", "in.pdf", PDF);
		assertEquals("application/pdf", converted.headers().firstValue("Content-Type").orElse(""));
		assertEquals("file type not acceptable", text(web.upload("Qs.DiskFile.convertToPreview.file", new JSONObject(), "file",
				"in.txt", "t".getBytes())));
	}

	/**
	 * Covers long-URL arguments, the SQL console, application files under the server home, the
	 * index advisor, CORS, and a set of small pages and utilities.
	 */
	@Test
	public void miscUtilities() throws Exception {
		Web web = new Web().login();
		String entity = dictionary(web, "T18 long args");
		ok(web.data("Qs.DictionaryItem.save", new JSONObject().put("data", new JSONArray().put(new JSONObject()
				.put("FDictionaryId", entity).put("FValue", "A").put("FText", "T18 item A").put("FEnabled", true).put("FIndex", 1)))));
		// The key is made by a fresh Web that never logs in. The GET with argsKey then reaches the
		// stored dictionaryId, so the combo box data lists item A.
		String key = ok(new Web().data("Qs.Misc.putLongUrlArguments", new JSONObject().put("dictionaryId", entity))).getString("key");
		assertTrue(text(web.get("Qs.Dictionary.getComboBoxItemsJson.data?argsKey=" + key, null)).contains("T18 item A"));
		// SQL console
		assertTrue(text(web.get("Qs.Misc.SqlExecute.page", null)).contains("\"dataSourceId\": \"default\""));
		// Two statements separated by ";" run in one call: the update reports "1 rows affected."
		// and the select's rows come back under "list".
		JSONObject run = ok(web.data("Qs.Misc.executeSql", new JSONObject().put("sql",
				"update TsDictionaryItem set FIndex = 2 where FText = 'T18 item A'; select FText from TsDictionaryItem where FText = 'T18 item A'")));
		assertTrue(run.toString().contains("1 rows affected.") && run.getJSONObject("list").toString().contains("T18 item A"), run.toString());
		// Exactly one record is expected, because this test's dictionary holds only the item saved
		// above.
		JSONObject page = ok(web.data("Qs.Misc.getSqlResultList", new JSONObject().put("sql",
				"select FText from TsDictionaryItem where FDictionaryId = '" + entity + "'")));
		assertEquals(1, page.getJSONObject("list").getJSONArray("records").length(), page.toString());
		// The export gives SQL text with values written as FText='...'.
		assertTrue(text(web.post("Qs.Misc.exportResultSet.file", new JSONObject().put("sql",
				"select FText from TsDictionaryItem where FText = 'T18 item A'"), null)).contains("FText='T18 item A'"));
		// A query on a table that does not exist yields an answer containing "error"; it is not
		// passed through ok().
		assertTrue(web.data("Qs.Misc.executeSql", new JSONObject().put("sql", "select * from TsNoSuchTable")).toString().contains("error"));
		// application files under the server home
		assertTrue(text(web.get("Qs.Misc.ApplicationManage.page", null)).contains("\"hasPrivilege\": true"));
		ok(json(web.upload("Qs.Misc.uploadApplicationFile.data", new JSONObject().put("path", "/extension"), "file", "t18.txt", "T18 file".getBytes())));
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("sub/one.txt"));
			out.write("one".getBytes());
			out.putNextEntry(new ZipEntry("two.txt"));
			out.write("two".getBytes());
		}
		ok(json(web.upload("Qs.Misc.uploadApplicationFilePackage.data", new JSONObject().put("path", "/extension/t18"), "file", "p.zip",
				zip.toByteArray())));
		String files = ok(web.data("Qs.Misc.getApplicationFileList", new JSONObject().put("path", "/extension/t18"))).toString();
		assertTrue(files.contains("\"name\":\"two.txt\"") && files.contains("\"name\":\"sub\""), files);
		// Naming one file downloads its raw bytes; naming two entries, one of them a directory,
		// downloads a zip that holds the directory's files with their paths.
		assertEquals("T18 file", text(web.post("Qs.Misc.downloadApplicationFile.file", new JSONObject().put("path", "/extension")
				.put("files", new JSONArray().put("t18.txt")), null)));
		assertTrue(zipNames(web.post("Qs.Misc.downloadApplicationFile.file", new JSONObject().put("path", "/extension/t18")
				.put("files", new JSONArray().put("two.txt").put("sub")), null).body()).contains("sub/one.txt"));
		// Deleting a directory that still has content is refused, so the lines after it delete
		// bottom-up: one.txt, then sub and two.txt, then t18 and t18.txt. Each directory is empty
		// before it goes.
		assertEquals("E-Qs-Application-CannotDeleteNonEmptyDirectory", web.data("Qs.Misc.deleteApplicationFile", new JSONObject()
				.put("path", "/extension").put("files", new JSONArray().put("t18"))).optString("message"));
		ok(web.data("Qs.Misc.deleteApplicationFile", new JSONObject().put("path", "/extension/t18/sub").put("files", new JSONArray().put("one.txt"))));
		ok(web.data("Qs.Misc.deleteApplicationFile", new JSONObject().put("path", "/extension/t18").put("files", new JSONArray().put("sub").put("two.txt"))));
		ok(web.data("Qs.Misc.deleteApplicationFile", new JSONObject().put("path", "/extension").put("files", new JSONArray().put("t18").put("t18.txt"))));
		// A path that climbs above the application home is refused with this message code.
		assertEquals("E-Qs-Application-FileOutOfRange", web.data("Qs.Misc.getApplicationFileList", new JSONObject().put("path", "/../..")).optString("message"));
		// database index advisor
		assertTrue(text(web.get("Qs.Misc.DatabaseIndexManage.page", null)).contains("\"dataSources\""));
		JSONObject ds = new JSONObject().put("dataSource", "default");
		assertTrue(ok(web.data("Qs.Misc.getDatabaseIndexes", ds)).toString().contains("\"name\":\"PRIMARY\""));
		// Expects at least one recommended index on this database; after they are created, the
		// same query must return none.
		assertTrue(ok(web.data("Qs.Misc.getRecommendedDatabaseIndexes", ds)).getJSONArray("data").length() > 0);
		ok(web.data("Qs.Misc.createRecommendedDatabaseIndexes", ds));
		assertEquals(0, ok(web.data("Qs.Misc.getRecommendedDatabaseIndexes", ds)).getJSONArray("data").length());
		// CORS whitelist and its effect
		assertTrue(text(web.get("Qs.Misc.CorsConfig.page", null)).contains("\"value\": \"AllowWhiteList\""));
		ok(web.data("Qs.Misc.saveCorsConfig", new JSONObject().put("mode", "AllowWhiteList").put("whiteList",
				new JSONArray().put("http://a.example").put(" http://b.example "))));
		// The Origin header goes through get()'s "Name: value" parameter; no session is needed to
		// test connections.
		Web anonymous = new Web();
		assertEquals("http://b.example", anonymous.get("Qs.Misc.testConnection.data", "Origin: http://b.example").headers()
				.firstValue("Access-Control-Allow-Origin").orElse(""));
		// An origin that is not on the whitelist gets no Access-Control-Allow-Origin header at
		// all.
		assertFalse(anonymous.get("Qs.Misc.testConnection.data", "Origin: http://c.example").headers()
				.firstValue("Access-Control-Allow-Origin").isPresent());
		assertEquals("Invalid CORS mode: Never", web.data("Qs.Misc.saveCorsConfig", new JSONObject().put("mode", "Never")
				.put("whiteList", new JSONArray())).optString("message"));
		ok(web.data("Qs.Misc.saveCorsConfig", new JSONObject().put("mode", "AllowAll").put("whiteList", new JSONArray())));
		assertEquals("http://c.example", anonymous.get("Qs.Misc.testConnection.data", "Origin: http://c.example").headers()
				.firstValue("Access-Control-Allow-Origin").orElse(""));
		// captcha, editor images, e-mail link, about, logo, batch upload, client flags and log, ping
		HttpResponse<byte[]> captcha = web.get("Qs.Misc.getCaptcha.file", null);
		assertEquals("image/png", captcha.headers().firstValue("Content-Type").orElse(""));
		// A wrong guess still answers normally, with "pass" false, so ok() passes and only the
		// flag is checked.
		assertFalse(ok(web.data("Qs.Misc.verifyCaptcha", new JSONObject().put("text", "-"))).getBoolean("pass"));
		// This editor upload uses the field name "imgFile" and returns a url that is fetched back
		// as a path relative to base.
		String kind = ok(json(web.upload("Qs.Misc.uploadKindEditorFile.data", new JSONObject(), "imgFile", "k.png", PNG))).getString("url");
		assertEquals(PNG.length, web.get(kind, null).body().length);
		// The callback number from the query string, 7, is written into the returned script's
		// callFunction call together with the image path.
		assertTrue(text(web.upload("Qs.Misc.uploadCkEditorFile.data?CKEditorFuncNum=7", new JSONObject(), "upload", "c.png", PNG))
				.contains("callFunction(7, 'Qs.DiskFile.ViewImageByPath.file?path="));
		HttpResponse<byte[]> paster = anonymous.get("Qs.Misc.InstallWordPaster.page", null);
		assertTrue(paster.statusCode() == 200 && text(paster).contains("\"crxName\":\"chrWordPstCXZX\""), text(paster));
		// A logged-in open stores the page arguments, which getOnlineArgsFromEmail then returns.
		// Without a session the answer is 302; HttpClient follows no redirects by default, so the
		// status stays visible.
		assertEquals(200, web.post("Qs.Misc.OpenPageFromEmail.page", new JSONObject().put("pageCode", "Qs.Dictionary.List"), null).statusCode());
		assertEquals("Qs.Dictionary.List", ok(web.data("Qs.Misc.getOnlineArgsFromEmail", new JSONObject())).getJSONObject("args").getString("pageCode"));
		assertEquals(302, new Web().post("Qs.Misc.OpenPageFromEmail.page", new JSONObject().put("pageCode", "Qs.Dictionary.List"), null).statusCode());
		assertTrue(text(web.get("Qs.Misc.About.page", null)).contains("\"maxRegistered\""));
		// The logo is served without a session; its Last-Modified value is sent back as
		// If-Modified-Since on the next request.
		HttpResponse<byte[]> logo = anonymous.post("Qs.Misc.getLogo.file", new JSONObject().put("fileName", "Logo.png"), null);
		assertEquals("image/png", logo.headers().firstValue("Content-Type").orElse(""));
		// the browser's copy is still fresh
		assertEquals(304, anonymous.post("Qs.Misc.getLogo.file", new JSONObject().put("fileName", "Logo.png"),
				"If-Modified-Since: " + logo.headers().firstValue("Last-Modified").orElse("")).statusCode());
		assertTrue(text(web.get("Qs.Misc.BatchUpload.page", null)).contains("clientData"));
		// The parameters script starts with a call of Utility.loadParamters with an object
		// literal.
		assertTrue(text(web.get("Qs.Misc.getParamters.script", null)).startsWith("Utility.loadParamters({"));
		// The client log call and the connection test both succeed without a session.
		ok(anonymous.data("Qs.Misc.writeLog", new JSONObject().put("level", "info").put("message", "T18 client log")));
		assertTrue(ok(anonymous.data("Qs.Misc.testConnection", new JSONObject())).getBoolean("success"));
	}
}

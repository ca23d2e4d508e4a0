// Stand-in for the app's servers: the plain HTTP side (config files, captcha, uploads, stored files, pages).
package stub.server;

import flex.messaging.io.amf.ASObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.eclipse.jetty.util.ajax.JSON;

public final class Web {

	private static final SecureRandom random = new SecureRandom();

	private Web() {
	}

	/** The main server and its backup: the app reads the root's first two children. */
	public static class HostInfo extends HttpServlet {
		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			resp.setContentType("text/xml;charset=UTF-8");
			resp.getWriter().print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<hostInfo>\n"
					+ "  <backupMainServerAddress1>" + State.site.get("siteAddress") + "</backupMainServerAddress1>\n"
					+ "  <backupMainServerAddress2>" + State.site.get("domainAddress") + "</backupMainServerAddress2>\n"
					+ "</hostInfo>\n");
		}
	}

	/** Latest app version and where to get it (root's first and second child). */
	public static class ApkVersion extends HttpServlet {
		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			resp.setContentType("text/xml;charset=UTF-8");
			resp.getWriter().print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<apk>\n"
					+ "  <version>" + Config.APK_VERSION + "</version>\n"
					+ "  <url>" + Config.base() + "/softDown/prokf.apk</url>\n</apk>\n");
		}
	}

	/** The installer package apkversion.xml points at: an archive naming the app's package and the offered version. */
	public static class Apk extends HttpServlet {
		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			resp.setContentType("application/vnd.android.package-archive");
			// The archive holds only a plain-text AndroidManifest.xml naming the package and the
			// offered version. An installable Android package also carries compiled code, a
			// binary-XML manifest and a signature, so this download can be opened as a zip and its
			// version read, but Android will not install it.
			try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(resp.getOutputStream())) {
				zip.putNextEntry(new java.util.zip.ZipEntry("AndroidManifest.xml"));
				zip.write(("<manifest package=\"com.mobile.pro.prokf\" versionName=\"" + Config.APK_VERSION + "\"/>\n")
						.getBytes(java.nio.charset.StandardCharsets.UTF_8));
				zip.closeEntry();
			}
		}
	}

	/** Captcha image; its code is kept for the next login check. */
	public static class ValidateCode extends HttpServlet {
		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			String chars = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";
			StringBuilder code = new StringBuilder();
			for (int i = 0; i < 4; i++) {
				code.append(chars.charAt(random.nextInt(chars.length())));
			}
			State.validateCode = code.toString();
			BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, 80, 30);
			g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 20));
			for (int i = 0; i < 4; i++) {
				g.setColor(new Color(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
				g.drawString(String.valueOf(code.charAt(i)), 6 + i * 18, 22 + random.nextInt(5) - 2);
			}
			g.dispose();
			resp.setContentType("image/png");
			resp.setHeader("Cache-Control", "no-cache");
			ImageIO.write(img, "png", resp.getOutputStream());
		}
	}

	/**
	 * FileUploadServlet?saveFileName=: chat file, served at /chatTranFile/&lt;saveFileName&gt;.
	 * CommonFileUploadServlet: file (+ videoshowimage, relationId, relationType), kept as a
	 * CommonFile and served at /getCommonFile/&lt;saveFileName&gt;. Both answer {"url": ...}.
	 */
	public static class Upload extends HttpServlet {
		@Override
		protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			Part file;
			try {
				file = req.getPart("file");
			} catch (Exception e) {
				file = null;
			}
			if (file == null) {
				resp.sendError(400, "no file");
				return;
			}
			String path;
			if (req.getServletPath().equals("/FileUploadServlet")) {
				String name = req.getParameter("saveFileName");
				if (name == null || name.isEmpty() || name.contains("/")) {
					resp.sendError(400, "saveFileName");
					return;
				}
				path = "/chatTranFile/" + name;
				State.files.put(path, read(file));
			} else {
				ASObject cf = saveCommonFile(file.getSubmittedFileName(), read(file),
						req.getParameter("relationId"), req.getParameter("relationType"));
				path = "/getCommonFile/" + cf.get("saveFileName");
				Part image;
				try {
					image = req.getPart("videoshowimage");
				} catch (Exception e) {
					image = null;
				}
				if (image != null) {
					ASObject shown = saveCommonFile(image.getSubmittedFileName(), read(image),
							req.getParameter("relationId"), req.getParameter("relationType"));
					cf.put("_showImage", shown.get("saveFileName"));
					// the app shows a clip's frame from the clip's address with .jpg for .mp4/.3gp
					String frame = path.replaceFirst("\\.(mp4|3gp)$", ".jpg");
					if (!frame.equals(path)) {
						State.files.put(frame, State.files.get("/getCommonFile/" + shown.get("saveFileName")));
					}
				}
			}
			resp.setContentType("application/json;charset=UTF-8");
			resp.getWriter().print(JSON.toString(Collections.singletonMap("url", Config.base() + path)));
		}

		private static byte[] read(Part p) throws IOException {
			try (InputStream in = p.getInputStream()) {
				return in.readAllBytes();
			}
		}
	}

	/** Keeps bytes as a CommonFile (saveFileName = new id + the name's extension). */
	public static ASObject saveCommonFile(String fileName, byte[] data, String relationId, Object relationType) {
		String ext = fileName != null && fileName.lastIndexOf('.') >= 0 ? fileName.substring(fileName.lastIndexOf('.')) : "";
		ASObject cf = Wire.bean("CommonFile");
		cf.put("id", State.newId());
		cf.put("saveFileName", cf.get("id") + ext.toLowerCase());
		cf.put("_fileName", fileName);
		cf.put("_relationId", relationId);
		cf.put("_relationType", relationType == null ? null : relationType.toString());
		State.files.put("/getCommonFile/" + cf.get("saveFileName"), data);
		return State.put("CommonFile", cf);
	}

	/** getHeadIcon?userId=: the agent's stored head image. */
	public static class HeadIcon extends HttpServlet {
		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			ASObject agent = State.agent(req.getParameter("userId"));
			Object headImg = agent == null ? null : agent.get("headImg");
			if (headImg == null || !serve("/" + headImg, req, resp)) {
				resp.sendError(404);
			}
		}
	}

	/** Stored files by path: /chatTranFile/..., /getCommonFile/..., agent head images. */
	public static class Files extends HttpServlet {
		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			if (!serve(path(req), req, resp)) {
				resp.sendError(404);
			}
		}
	}

	/**
	 * jsCode?publishId=: the web-chat script a site embeds (ChatCodeActivity shows the tag). Each
	 * load is a visitor's page view (page = Referer or pageUrl; visitorId, pageTitle, srcPageUrl as
	 * the script sends them), kept by CustomerService.visit; the script gets the visitor's id back.
	 */
	public static class JsCode extends HttpServlet {
		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			String visitorId = req.getParameter("visitorId");
			String pageUrl = req.getParameter("pageUrl") != null ? req.getParameter("pageUrl") : req.getHeader("Referer");
			String id = stub.server.beans.CustomerService.visit(req.getParameter("publishId"),
					visitorId == null || visitorId.isEmpty() ? State.newId() : visitorId, req.getRemoteAddr(), pageUrl,
					req.getParameter("pageTitle"), req.getParameter("srcPageUrl"));
			if (id == null) {
				resp.sendError(404);
				return;
			}
			resp.setContentType("text/javascript;charset=UTF-8");
			resp.getWriter().print("var prokfVisitorId=\"" + id + "\";\n");
		}
	}

	/** The path inside the context, "//" made "/" (the request URI keeps them). */
	static String path(HttpServletRequest req) {
		return req.getServletPath() + (req.getPathInfo() == null ? "" : req.getPathInfo());
	}

	static boolean serve(String path, HttpServletRequest req, HttpServletResponse resp) throws IOException {
		byte[] data = State.files.get(path);
		if (data == null) {
			return false;
		}
		String type = req.getServletContext().getMimeType(path);
		resp.setContentType(type == null ? "application/octet-stream" : type);
		resp.setContentLength(data.length);
		resp.getOutputStream().write(data);
		return true;
	}

	/** The pages the app opens in its web views, written from what the server holds. */
	public static class Page extends HttpServlet {
		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			String path = path(req);
			if (serve(path, req, resp)) {
				return;
			}
			StringBuilder body = new StringBuilder();
			String title;
			if (path.equals("/")) {
				title = "prokf";
				body.append("<p>").append(Config.base()).append("</p>");
			} else if (path.equals("/rules/privacy.html")) {
				title = "隐私政策";
				body.append("<p>本应用保存您注册时填写的账号，以及您发送的消息和文件，仅用于提供服务。</p>");
			} else if (path.equals("/mykefu.html")) {
				ASObject agent = State.agentByUserName(req.getParameter("userName"));
				if (agent == null) {
					resp.sendError(404);
					return;
				}
				title = "我的客服";
				body.append("<p>").append(esc(agent.get("agentName"))).append("</p><p>")
						.append(esc(agent.get("userName"))).append("</p>");
			} else if (path.equals("/cmsshow.jsp")) {
				ASObject item = State.get("CmsItem", req.getParameter("id"));
				if (item == null) {
					resp.sendError(404);
					return;
				}
				title = String.valueOf(item.get("title"));
				body.append("<p>").append(esc(item.get("createrName"))).append("</p><div>")
						.append(esc(item.get("context"))).append("</div>");
			} else if (path.equals("/softDown/mobiledown.jsp")) {
				title = "下载";
				body.append("<p><a href=\"").append(Config.base()).append("/softDown/prokf.apk\">Android ")
						.append(esc(Config.APK_VERSION)).append("</a></p>");
			} else if (path.equals("/shorturlhelpa.html")) {
				title = "帮助";
				body.append("<p>").append(esc(req.getParameter("id"))).append("</p>");
			} else if (path.equals("/preauth")) {
				// the shop web app: a mall code of publishPointManger.createMalltoken opens it once
				ASObject mall = State.remove("MallCode", req.getParameter("code"));
				ASObject agent = mall == null ? null : State.agent((String) mall.get("_agentId"));
				if (agent == null) {
					resp.sendError(403);
					return;
				}
				title = "商城";
				body.append("<p>").append(esc(agent.get("agentName"))).append("</p>");
				if (req.getParameter("redirect") != null) {
					body.append("<p><a href=\"").append(esc(req.getParameter("redirect"))).append("\">")
							.append(esc(req.getParameter("redirect"))).append("</a></p>");
				}
				body.append(SHOP_SCRIPT);
			} else if (path.startsWith("/workflow/")) {
				ASObject agent = State.agent(State.agentOfToken(req.getParameter("token")));
				if (agent == null) {
					resp.sendError(403);
					return;
				}
				title = path.substring("/workflow/".length());
				body.append("<p>").append(esc(agent.get("agentName"))).append("</p>");
				for (Map.Entry<String, String[]> e : req.getParameterMap().entrySet()) {
					if (!e.getKey().equals("token")) {
						body.append("<p>").append(esc(e.getKey())).append(": ").append(esc(e.getValue()[0])).append("</p>");
					}
				}
			} else {
				resp.sendError(404);
				return;
			}
			resp.setContentType("text/html;charset=UTF-8");
			PrintWriter w = resp.getWriter();
			w.print("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + esc(title) + "</title></head><body><h1>"
					+ esc(title) + "</h1>" + body + "</body></html>");
		}
	}

	/**
	 * The shop page's side of the app's bridge (object "nativeApp" through DSBridge's _dsbridge)
	 * and the handlers the app calls on the page.
	 */
	private static final String SHOP_SCRIPT = "<p><button onclick=\"nativeApp('scanBarCode')\">扫一扫</button> "
			+ "<button onclick=\"nativeApp('openScan',{value:{}})\">识别车牌</button> "
			+ "<button onclick=\"nativeApp('chargeWallet')\">充值</button> "
			+ "<button onclick=\"nativeApp('closeWindow')\">关闭</button></p><p id=\"scan\"></p>"
			+ "<script>function nativeApp(m,v){return window._dsbridge?JSON.parse(_dsbridge.call('nativeApp.'+m,"
			+ "JSON.stringify({data:v===undefined?null:v}))).data:null}"
			+ "function scanCode(k,v){document.getElementById('scan').textContent=v;return true}"
			+ "function getCurrentPath(){return location.pathname}function goPageBack(){history.back();return location.pathname}"
			+ "function goForward(p){location.href=p}function callPayStatus(){location.reload()}function logout(){return true}"
			+ "</script>";

	static String esc(Object o) {
		return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}

/*
 * Stand-in for the 企邻 app's HTTP server, which can't be had: every endpoint that the app calls,
 * answered from in-memory state that starts from seed.json beside this class. Every answer is the
 * envelope {"success": bool, "msg": str, "error_code": int, "infor": ...}. Run `StandInServer [port]`
 * and start the app with -Dqilin.sys_root=<the printed URL>; tests call start(0) for a free port.
 */
package com.prinetro.qilin.server;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StandInServer implements HttpHandler {

	/** An endpoint's refusal: answered as {"success": false, "msg": message, "error_code": code}. */
	private static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** Turns a state row into the JSON object that the app's model reads. */
	private interface View {
		JSONObject of(JSONObject row) throws JSONException;
	}

	private static final String GONE = "即将访问的页面不存在或已被删除";
	/** Profile fields that a user may hide from others (their *_v is "1"). */
	private static final String[] PRIVATE = { "realname", "age", "sex", "marrage", "jobposition", "home",
			"school", "car_sharing", "dating" };
	private static final String[] PROFILE = { "id", "username", "email", "nickname", "charindex", "taglist",
			"selfsign", "company_role", "validflag", "devicetype", "deviceid", "regdate", "lastlogintime" };
	private static final List<String> NO_TOKEN = Arrays.asList("init", "client_login", "reply_list",
			"indexad_list", "systag_list", "syscompany_backimg_list", "code_get", "code_verify");

	private final HttpServer http;
	private final JSONObject sys;
	private final Map<String, List<JSONObject>> db = new HashMap<String, List<JSONObject>>();
	private final Map<String, Integer> lastId = new HashMap<String, Integer>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Set<String> verified = new HashSet<String>();
	private final Random random = new Random();

	// The request being answered (handle is synchronized).
	private String base;
	private Map<String, String> params;
	private byte[] upload;
	private String uploadName;
	private JSONObject me;

	private StandInServer(int port) throws Exception {
		JSONObject seed = new JSONObject(new String(read(StandInServer.class.getResourceAsStream("seed.json")), UTF_8));
		sys = seed.getJSONObject("sys");
		for (Iterator<String> names = seed.keys(); names.hasNext();) {
			String table = names.next();
			JSONArray rows = seed.optJSONArray(table);
			for (int i = 0; rows != null && i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				tableRows(table).add(row);
				for (String key : new String[] { "avatar", "logo", "img", "file" }) {
					if (!string(row, key).isEmpty()) {
						files.put(string(row, key), png(string(row, key).hashCode()));
					}
				}
			}
		}
		http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", this);
		http.start();
	}

	/** Starts a server on the port (0: a free one). */
	public static StandInServer start(int port) throws Exception {
		return new StandInServer(port);
	}

	/** The root URL, for the system property qilin.sys_root. */
	public String url() {
		return "http://localhost:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("企邻 stand-in server: -Dqilin.sys_root=" + server.url());
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		String host = ex.getRequestHeaders().getFirst("Host");
		base = "http://" + (host != null ? host : "localhost:" + http.getAddress().getPort()) + "/";
		String type = "application/json; charset=UTF-8";
		byte[] body;
		if (!"GET".equals(ex.getRequestMethod())) {
			body = answer(name, ex);
		} else if (path.endsWith("webview/parm/aboutus")) {
			type = "text/html; charset=UTF-8";
			body = ("<html><body><h3>关于企邻</h3><p>" + string(sys, "about") + "</p></body></html>").getBytes(UTF_8);
		} else if (path.endsWith("webview/parm/indexad") && row("ads", adId(ex)) != null) {
			JSONObject ad = row("ads", adId(ex));
			type = "text/html; charset=UTF-8";
			body = ("<html><body><h3>" + string(ad, "name") + "</h3><img src=\"" + base + "files/" + string(ad, "img")
					+ "\"/></body></html>").getBytes(UTF_8);
		} else if (path.startsWith("/files/") && files.containsKey(name)) {
			type = URLConnection.guessContentTypeFromName(name);
			body = files.get(name);
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private byte[] answer(String name, HttpExchange ex) throws IOException {
		int code = 0;
		String msg = "操作成功";
		Object infor = null;
		try {
			readParams(ex);
			me = NO_TOKEN.contains(name) ? null : row("users", string(tokens, param("token")));
			failIf(me == null && !NO_TOKEN.contains(name), 401, "登录已失效，请重新登录");
			infor = call(name);
		} catch (Fail f) {
			code = f.code;
			msg = f.getMessage();
		} catch (JSONException e) {
			code = 500;
			msg = "服务器数据错误：" + e.getMessage();
		}
		try {
			return new JSONObject().put("success", code == 0).put("msg", msg).put("error_code", code)
					.putOpt("infor", infor).toString().getBytes(UTF_8);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** The form fields into params; a multipart request's one file into upload/uploadName. */
	private void readParams(HttpExchange ex) throws IOException {
		params = new HashMap<String, String>();
		upload = null;
		byte[] raw = read(ex.getRequestBody());
		String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (contentType.startsWith("multipart/form-data")) {
			String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
			for (String part : new String(raw, ISO_8859_1).split(Pattern.quote(boundary))) {
				int head = part.indexOf("\r\n\r\n");
				if (head < 0) {
					continue;
				}
				String headers = part.substring(0, head);
				byte[] value = part.substring(head + 4, part.length() - 2).getBytes(ISO_8859_1);
				String field = between(headers, "name=\"");
				if (headers.contains("filename=\"")) {
					upload = value;
					uploadName = between(headers, "filename=\"");
				} else {
					params.put(field, new String(value, UTF_8));
				}
			}
		} else {
			for (String pair : new String(raw, UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
	}

	/** The endpoints: each returns its "infor" (null for none) or throws Fail. */
	private Object call(String name) throws JSONException {
		switch (name) {
		case "init":
			return arr(new JSONObject().put("sys_web_service", base).put("sys_pagesize", pagesize())
					.put("sys_plugins", base + "plugins/"));
		case "client_login": {
			JSONObject u = first(where("users", "username", param("username")));
			failIf(u == null || !string(u, "password").equals(param("password")), 1, "用户名或密码错误");
			String token = UUID.randomUUID().toString();
			tokens.put(token, id(u));
			u.put("lastlogintime", now());
			return arr(user(u, true).put("token", token));
		}
		case "client_loginout":
			tokens.remove(param("token"));
			return null;
		case "client_get": {
			JSONObject u = need("users", param("id"));
			failIf(has("follows", "client_id", id(u), "keytype", "4", "keyid", id(me)), 403, "即将访问的页面无权查看");
			return arr(user(u, u == me).put("followflag", has("follows", "client_id", id(me), "keytype", "1", "keyid", id(u)) ? 1 : 0));
		}
		case "client_save":
			for (String key : new String[] { "nickname", "sex", "age", "realname", "marrage", "jobposition", "selfsign",
					"taglist", "home", "school", "car_sharing", "dating" }) {
				me.put(key, "无".equals(param(key)) ? "" : param(key));
			}
			return null;
		case "privacy_save":
			for (String key : PRIVATE) {
				me.put(key + "_v", "1".equals(param(key + "_v")) ? "1" : "0");
			}
			return null;
		case "file_upload": {
			failIf(upload == null, 1, "请选择要上传的文件");
			int dot = uploadName.lastIndexOf('.');
			String file = "up" + files.size() + (dot >= 0 ? uploadName.substring(dot) : "");
			files.put(file, upload);
			if ("1".equals(param("keytype"))) {
				me.put("avatar", file);
			} else if ("3".equals(param("keytype"))) {
				admin(id(need("companies", param("keyid")))).put("logo", file);
			} else {
				insert("imgs", "keytype", param("keytype"), "keyid", param("keyid"), "client_id", id(me), "orderby", param("orderby"),
						"content", "无".equals(param("content")) ? "" : param("content"), "file", file);
			}
			return arr(new JSONObject().put("imgurl", url(file)).put("imgurlbig", url(file)));
		}
		case "delete_sysimg":
			remove("imgs", "keytype", param("keytype"), "keyid", param("keyid"));
			return null;
		case "building_get": {
			JSONObject b = param("id").isEmpty() ? myBuilding() : need("buildings", param("id"));
			failIf(b == null, 403, "您还未加入任何公司");
			return arr(new JSONObject().put("id", id(b)).put("name", string(b, "name"))
					.put("children", parts(id(b), "0", 0, "1".equals(param("flag")))));
		}
		case "building_list": {
			String[] words = (param("keyword") + ",").split(",", -1);
			boolean near = "1".equals(param("keytype"));
			JSONObject mine = myBuilding();
			final double[] at = near ? point(words[0], words[1]) : point(string(mine, "lng"), string(mine, "lat"));
			List<JSONObject> list = filter(tableRows("buildings"), b -> near || string(b, "name").contains(words[0]) && inCity(b, words[1]));
			Collections.sort(list, byDistance(at));
			return page(list, b -> pick(b, "id", "name", "tag", "address", "lat", "lng").put("distance", km(b, at))
					.put("imgurl", url(string(b, "img"))));
		}
		case "building_add": {
			failIf(param("name").isEmpty() || param("address").isEmpty(), 1, "请输入写字楼名称和地址");
			String b = id(insert("buildings", "name", param("name"), "tag", param("desc"), "address", param("address"), "lng", param("lng"),
					"lat", param("lat"), "city", "", "district", "", "img", ""));
			String top = id(insert("parts", "building_id", b, "parentid", "0", "name", "无"));
			String unit = id(insert("parts", "building_id", b, "parentid", top, "name", "无"));
			insert("parts", "building_id", b, "parentid", unit, "name", "1层");
			return null;
		}
		case "district_list":
			return list(where("districts", "parentid", param("city_id")),
					d -> pick(d, "id", "name", "parentid", "nodepath", "namepath", "charindex", "level", "orderby"));
		case "easy_query": {
			final double[] at = point(param("lng"), param("lat"));
			List<JSONObject> hits = new ArrayList<JSONObject>();
			List<JSONObject> buildings = new ArrayList<JSONObject>(tableRows("buildings"));
			Collections.sort(buildings, byDistance(at));
			for (JSONObject b : buildings) {
				JSONArray items = new JSONArray();
				for (JSONObject c : where("companies", "building_id", id(b))) {
					if (matches(c, param("keyword"))) {
						items.put(brief(c));
					}
				}
				if (items.length() > 0 && inCity(b, param("city"))) {
					hits.add(new JSONObject().put("building_id", id(b)).put("building_name", string(b, "name"))
							.put("distance", km(b, at)).put("company_num", "" + items.length()).put("companyItems", items));
				}
			}
			return page(hits, null);
		}
		case "company_get":
			failIf(param("id").isEmpty() || "0".equals(param("id")), 404, "您还未加入任何公司");
			return arr(company(need("companies", param("id"))));
		case "company_list": {
			return page(filter(tableRows("companies"), c -> matches(c, param("keyword"))), this::brief);
		}
		case "company_join":
			join(need("companies", param("company_id")));
			return null;
		case "company_saveoperate": {
			String keytype = param("keytype"), role = string(me, "company_role");
			if ("4".equals(keytype)) {
				failIf("1".equals(role) && where("users", "company_id", string(me, "company_id")).size() > 1, 1, "请先转让超级管理员");
				me.put("company_id", "").put("company_role", "");
				return null;
			}
			JSONObject u = need("users", param("keyid"));
			// Only a super admin names or removes admins; an admin acts on those below his role.
			failIf(u == me || string(me, "company_id").isEmpty() || !string(me, "company_id").equals(string(u, "company_id"))
					|| ("1".equals(keytype) ? !"1".equals(role) : "3".equals(role) || role.compareTo(string(u, "company_role")) >= 0),
					403, "没有权限");
			if ("1".equals(keytype)) {
				u.put("company_role", "1".equals(param("opertype")) ? "2" : "3");
			} else if ("2".equals(keytype)) {
				u.put("company_id", "").put("company_role", "");
			} else {
				u.put("company_role", role);
				me.put("company_role", "1".equals(role) ? "2" : "3");
			}
			return null;
		}
		case "company_invite": {
			JSONObject u = need("users", param("client_id")), c = myCompany();
			notify(id(u), "1", "7", id(c), string(me, "nickname") + "邀请您加入" + string(c, "name"));
			return null;
		}
		case "client_list": {
			// 1 colleagues, 2 anyone by nickname or phone, 3 the company's admins, 4 its plain staff
			String keytype = param("keytype"), company = string(me, "company_id"), word = param("keyword");
			List<JSONObject> list = filter(tableRows("users"), u -> "2".equals(keytype)
					? u != me && (string(u, "nickname").contains(word) || string(u, "username").contains(word))
					: !company.isEmpty() && company.equals(string(u, "company_id"))
							&& ("1".equals(keytype) || "3".equals(string(u, "company_role")) == "4".equals(keytype)));
			return page(list, u -> pick(u, "id", "nickname", "jobposition", "company_role").put("avatar", url(string(u, "avatar")))
					.put("name", string(row("companies", string(u, "company_id")), "name")).put("imgItems", imgs("13", id(u))));
		}
		case "news_list":
			return page(desc(where("news", "company_id", param("company_id"))), this::news);
		case "news_get":
			return arr(news(need("news", param("id"))));
		case "news_add":
			failIf(param("title").isEmpty() || param("content").isEmpty(), 1, "请输入新闻标题和内容");
			return arr(pick(insert("news", "company_id", id(admin(string(me, "company_id"))), "name", param("title"), "content", param("content")), "id"));
		case "news_remove": {
			JSONObject n = need("news", param("id"));
			admin(string(n, "company_id"));
			tableRows("news").remove(n);
			remove("imgs", "keytype", "14", "keyid", id(n));
			return null;
		}
		case "blog_list": {
			String keytype = param("keytype"), building = id(myBuilding());
			// 1 my building's, 2 a city's (those shared to it, flag 1), 3 one user's; never those of users I shield
			return page(filter(desc(tableRows("blogs")), b -> ("1".equals(keytype) ? !building.isEmpty() && building.equals(string(b, "building_id"))
					: "2".equals(keytype) ? "1".equals(string(b, "flag")) && inCity(row("buildings", string(b, "building_id")), param("keyid"))
					: string(b, "client_id").equals(param("keyid")))
					&& !has("follows", "client_id", id(me), "keytype", "4", "keyid", string(b, "client_id"))), this::blog);
		}
		case "blog_get":
			return arr(blog(need("blogs", param("id"))));
		case "blog_add": {
			JSONObject c = row("companies", string(me, "company_id"));
			failIf(c == null, 1, "未加入公司，不可发布动态");
			failIf(param("content").isEmpty(), 1, "请输入发布的内容");
			return arr(pick(insert("blogs", "client_id", id(me), "content", param("content"), "flag", param("flag"),
					"building_id", string(c, "building_id")), "id"));
		}
		case "blog_saveoperate": {
			JSONObject b = need("blogs", param("id"));
			failIf(!string(b, "client_id").equals(id(me)), 403, "没有权限");
			tableRows("blogs").remove(b);
			remove("replies", "blog_id", id(b));
			remove("follows", "keytype", "3", "keyid", id(b));
			remove("imgs", "keytype", "2", "keyid", id(b));
			return null;
		}
		case "reply_list":
			return page(where("replies", "blog_id", param("keyid")), this::reply);
		case "reply_add": {
			JSONObject b = need("blogs", param("keyid"));
			failIf(param("content").isEmpty(), 1, "请输入评论内容");
			JSONObject parent = row("replies", param("parentid"));
			insert("replies", "blog_id", id(b), "client_id", id(me), "content", param("content"), "parentid", parent == null ? "0" : id(parent));
			notify(string(b, "client_id"), "2", "2", id(b), string(me, "nickname") + "评论了你的动态：" + param("content"));
			if (parent != null && !string(parent, "client_id").equals(string(b, "client_id"))) {
				notify(string(parent, "client_id"), "2", "2", id(b), string(me, "nickname") + "回复了你：" + param("content"));
			}
			return null;
		}
		case "reply_remove": {
			JSONObject r = need("replies", param("id"));
			failIf(!string(r, "client_id").equals(id(me)) && !string(row("blogs", string(r, "blog_id")), "client_id").equals(id(me)), 403, "没有权限");
			tableRows("replies").remove(r);
			return null;
		}
		case "follow_operator": {
			String keytype = param("keytype"), keyid = param("keyid");
			need("2".equals(keytype) ? "companies" : "3".equals(keytype) ? "blogs" : "users", keyid);
			if (!"2".equals(param("oper"))) {
				if (!has("follows", "client_id", id(me), "keytype", keytype, "keyid", keyid)) {
					insert("follows", "client_id", id(me), "keytype", keytype, "keyid", keyid);
					if ("1".equals(keytype)) {
						notify(keyid, "1", "5", id(me), string(me, "nickname") + "关注了你");
					}
				}
			} else {
				remove("follows", "client_id", id(me), "keytype", keytype, "keyid", keyid);
			}
			return null;
		}
		case "follow_list": {
			// 1 users that keyid follows, 2 companies that keyid follows, 3 fans of user keyid, 4 fans of company keyid
			String keytype = param("keytype");
			boolean mine = "1".equals(keytype) || "2".equals(keytype);
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject f : desc(mine ? where("follows", "client_id", param("keyid"), "keytype", keytype)
					: where("follows", "keytype", "3".equals(keytype) ? "1" : "2", "keyid", param("keyid")))) {
				JSONObject r = "2".equals(keytype) ? row("companies", string(f, "keyid")) : row("users", string(f, mine ? "keyid" : "client_id"));
				if (r != null) {
					list.add(r);
				}
			}
			final boolean companies = "2".equals(keytype);
			return page(list, r -> {
				JSONObject c = companies ? r : row("companies", string(r, "company_id"));
				List<JSONObject> news = desc(where("news", "company_id", id(c)));
				return new JSONObject().put("id", id(r)).put("nickname", companies ? string(r, "name") : string(r, "nickname"))
						.put("avatar", url(string(r, companies ? "logo" : "avatar"))).put("logo", url(string(c, "logo")))
						.put("jobposition", string(r, "jobposition")).put("company_name", string(c, "name"))
						.put("news_title", companies && !news.isEmpty() ? string(news.get(0), "name") : "")
						.put("imgItems", imgs(companies ? "4" : "13", id(r)));
			});
		}
		case "report_add":
			insert("reports", "client_id", id(me), "keytype", param("keytype"), "keyid", param("keyid"));
			return null;
		case "notice_list":
			return page(desc(where("notices", "client_id", id(me), "noticetype", param("noticetype"))), this::notice);
		case "notice_saveoperate": {
			String op = param("operatetype");
			boolean bulk = "3".equals(op) && "1".equals(param("keytype")) && "0".equals(param("keyid"));
			for (String id : bulk ? param("id").split(",") : new String[] { param("id") }) {
				JSONObject n = first(where("notices", "id", id.trim(), "client_id", id(me)));
				failIf(n == null, 404, "该通知不存在");
				if ("3".equals(op)) {
					tableRows("notices").remove(n);
				} else {
					// 1 ignore, else agree; an answered staff invitation is told to the inviter.
					if ("7".equals(string(n, "keytype")) && !"1".equals(op)) {
						join(need("companies", string(n, "keyid")));
					}
					n.put("dealflag", "1".equals(op) ? "2" : "1");
					if ("7".equals(string(n, "keytype"))) {
						notify(string(n, "from_id"), "1", "1".equals(op) ? "6" : "5", id(me),
								string(me, "nickname") + ("1".equals(op) ? "拒绝了" : "接受了") + "您的邀请");
					}
				}
			}
			return null;
		}
		case "msg_list": {
			List<JSONObject> rows = slice(filter(desc(tableRows("msgs")), m -> string(m, "client_id").equals(id(me)) && string(m, "to_id").equals(param("to_id"))
					|| string(m, "client_id").equals(param("to_id")) && string(m, "to_id").equals(id(me))));
			// Page 0 (the poll) lists the newest in ascending id order, older pages descending.
			if ("0".equals(param("page"))) {
				Collections.reverse(rows);
			}
			return list(rows, m -> {
				JSONObject u = row("users", string(m, "client_id"));
				return pick(m, "id", "msgtype", "client_id", "content", "regdate").put("nickname", string(u, "nickname"))
						.put("avatar", url(string(u, "avatar")));
			});
		}
		case "msg_add": {
			JSONObject to = need("users", param("to_id"));
			failIf(param("content").isEmpty(), 1, "请输入消息内容");
			insert("msgs", "client_id", id(me), "to_id", id(to), "msgtype", param("msgtype"), "content", param("content"));
			remove("notices", "client_id", id(to), "noticetype", "3", "keyid", id(me));
			notify(id(to), "3", "3", id(me), param("content"));
			return null;
		}
		case "indexad_list":
			return list(where("ads", "keytype", param("keytype"), "keyid", param("keyid")),
					a -> pick(a, "id", "name", "url").put("imgurl", url(string(a, "img"))));
		case "systag_list":
			return list(tableRows("systags"), null);
		case "syscompany_backimg_list":
			return list(tableRows("backimgs"), b -> pick(b, "id").put("imgurl", url(string(b, "img"))));
		case "device_save":
			me.put("deviceid", param("deviceid")).put("channelid", param("channelid"));
			return null;
		case "advice_add":
			failIf(param("content").isEmpty(), 1, "请输入投诉建议的内容");
			insert("advices", "client_id", id(me), "content", param("content"));
			return null;
		case "password_save":
			failIf(!string(me, "password").equals(param("old_password")), 1, "原密码不正确");
			failIf(param("new_password").isEmpty(), 1, "请输入新密码");
			me.put("password", param("new_password"));
			return null;
		case "client_check":
			failIf(!string(me, "username").equals(param("mobile")), 1, "原手机号不正确");
			return null;
		case "code_get": {
			failIf(!param("username").matches("\\d{11}"), 1, "请输入正确的手机号");
			String code = String.format(Locale.US, "%04d", random.nextInt(10000));
			codes.put(param("username"), code);
			System.out.println("[SMS to " + param("username") + "] 企邻验证码：" + code);
			return null;
		}
		case "code_verify":
			failIf(param("code").isEmpty() || !param("code").equals(codes.get(param("username"))), 1, "验证码错误");
			codes.remove(param("username"));
			verified.add(param("username"));
			return null;
		case "phonenum_reset":
			failIf(!verified.contains(param("mobile")), 1, "请先验证新手机号");
			failIf(!where("users", "username", param("mobile")).isEmpty(), 1, "该手机号已注册");
			verified.remove(param("mobile"));
			me.put("username", param("mobile"));
			return null;
		case "company_save": {
			failIf(param("name").isEmpty(), 1, "请输入公司名称");
			need("buildings", param("building_id"));
			need("parts", param("floor_id"));
			JSONObject c;
			if (param("id").isEmpty()) {
				failIf(!string(me, "company_id").isEmpty(), 1, "您已加入公司，请先退出");
				c = insert("companies", "logo", "", "content", "");
				me.put("company_id", id(c)).put("company_role", "1");
			} else {
				c = admin(id(need("companies", param("id"))));
			}
			for (String key : new String[] { "name", "tel", "selfsign", "address", "building_id", "floor_id", "lat", "lng", "taglist" }) {
				c.put(key, param(key));
			}
			return arr(pick(c, "id"));
		}
		case "upload_sysimg": {
			JSONObject c = admin(id(need("companies", param("company_id"))));
			int orderby = imgs("4", id(c)).length();
			for (String sysid : param("sysids").split(",")) {
				JSONObject b = row("backimgs", sysid.trim());
				if (b != null) {
					insert("imgs", "keytype", "4", "keyid", id(c), "client_id", id(me), "orderby", "" + orderby++, "content", "", "file", string(b, "img"));
				}
			}
			return null;
		}
		case "mobile_list":
			for (String mobile : param("mobiles").split(",")) {
				if (!mobile.trim().isEmpty()) {
					System.out.println("[SMS to " + mobile.trim() + "] " + invitation());
				}
			}
			return null;
		case "invite_content_get":
			return arr(new JSONObject().put("content", invitation()));
		default:
			throw new Fail(404, "没有这个接口：" + name);
		}
	}

	// ---- views of the state, in the keys that the app's models read ----

	private JSONObject user(JSONObject u, boolean self) throws JSONException {
		JSONObject o = pick(u, PROFILE);
		for (String key : PRIVATE) {
			boolean hidden = !self && "1".equals(string(u, key + "_v"));
			o.put(key, hidden ? "" : string(u, key)).put(key + "_v", string(u, key + "_v"));
		}
		JSONObject c = row("companies", string(u, "company_id")), b = row("buildings", string(c, "building_id"));
		JSONArray backgrounds = imgs("13", id(u));
		return o.put("mobile", string(u, "username")).put("password", "").put("company_id", id(c)).put("company_name", string(c, "name"))
				.put("building_id", id(b)).put("building_lat", string(b, "lat")).put("building_lng", string(b, "lng"))
				.put("building_no_id", string(row("parts", string(c, "floor_id")), "parentid"))
				.put("avatar", url(string(u, "avatar"))).put("avatarbig", url(string(u, "avatar")))
				.put("follow_count", "" + where("follows", "client_id", id(u), "keytype", "1").size())
				.put("fans_count", "" + where("follows", "keytype", "1", "keyid", id(u)).size())
				.put("imgcount", "" + backgrounds.length()).put("imgItems", backgrounds).put("onlineflag", "1")
				.put("lastloginversion", string(sys, "android_last_version")).put("android_must_update", string(sys, "android_must_update"))
				.put("android_last_version", string(sys, "android_last_version")).put("android_update_url", string(sys, "android_update_url"));
	}

	private JSONObject company(JSONObject c) throws JSONException {
		JSONObject b = row("buildings", string(c, "building_id"));
		List<JSONObject> news = desc(where("news", "company_id", id(c)));
		return pick(c, "id", "name", "tel", "address", "selfsign", "content", "taglist", "building_id", "floor_id")
				.put("lat", string(c, "lat").isEmpty() ? string(b, "lat") : string(c, "lat")).put("lng", string(c, "lng").isEmpty() ? string(b, "lng") : string(c, "lng"))
				.put("logo", url(string(c, "logo"))).put("logobig", url(string(c, "logo"))).put("news_id", news.isEmpty() ? "" : id(news.get(0)))
				.put("fans_count", "" + where("follows", "keytype", "2", "keyid", id(c)).size())
				.put("is_follow", has("follows", "client_id", id(me), "keytype", "2", "keyid", id(c)) ? 1 : 0)
				.put("member_count", where("users", "company_id", id(c)).size()).put("imgItems", imgs("4", id(c)));
	}

	/** One company in a list, in the keys of CompanyDesc, CompanyInfo and CompanyItemInfo. */
	private JSONObject brief(JSONObject c) throws JSONException {
		return pick(c, "id", "name", "selfsign", "building_id").put("company_id", id(c)).put("company_name", string(c, "name"))
				.put("logo", url(string(c, "logo")));
	}

	/** The building's tree below parentid: buildings, units, then floors with their companies. */
	private JSONArray parts(String building, String parentid, int depth, boolean companies) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject x : where("parts", "building_id", building, "parentid", parentid)) {
			JSONObject o = pick(x, "id", "name");
			if (depth < 2) {
				o.put("children", parts(building, id(x), depth + 1, companies));
			} else {
				JSONArray list = new JSONArray();
				for (JSONObject c : where("companies", "floor_id", id(x))) {
					if (companies && matches(c, param("keyword")) && matches(c, param("keyword2"))) {
						list.put(brief(c));
					}
				}
				o.put("leaf", "1").put("companylist", list);
			}
			out.put(o);
		}
		return out;
	}

	private JSONObject news(JSONObject n) throws JSONException {
		JSONArray images = imgs("14", id(n));
		return pick(n, "id", "name", "content", "regdate").put("imgItems", images)
				.put("imgurlbig", images.length() > 0 ? images.getJSONObject(0).getString("imgurlbig") : "");
	}

	private JSONObject reply(JSONObject r) throws JSONException {
		JSONObject parent = row("replies", string(r, "parentid")), to = row("users", string(parent, "client_id"));
		JSONObject u = row("users", string(r, "client_id"));
		return pick(r, "id", "client_id", "content", "regdate").put("nickname", string(u, "nickname")).put("avatar", url(string(u, "avatar")))
				.put("parentid", parent == null ? 0 : num(id(parent))).put("to_client_id", id(to)).put("to_nickname", string(to, "nickname"));
	}

	private JSONObject blog(JSONObject b) throws JSONException {
		JSONObject u = row("users", string(b, "client_id")), c = row("companies", string(u, "company_id"));
		JSONArray images = imgs("2", id(b)), replies = new JSONArray(), goods = new JSONArray();
		for (JSONObject r : where("replies", "blog_id", id(b))) {
			replies.put(reply(r));
		}
		List<JSONObject> likes = where("follows", "keytype", "3", "keyid", id(b));
		for (JSONObject like : likes) {
			goods.put(new JSONObject().put("id", string(like, "client_id")).put("nickname", string(row("users", string(like, "client_id")), "nickname")));
		}
		return pick(b, "id", "client_id", "content", "regdate").put("nickname", string(u, "nickname")).put("avatar", url(string(u, "avatar")))
				.put("jobposition", string(u, "jobposition")).put("company_id", id(c)).put("name", string(c, "name"))
				.put("goodflag", has("follows", "client_id", id(me), "keytype", "3", "keyid", id(b)) ? 1 : 0)
				.put("goodcount", likes.size()).put("imgcount", images.length()).put("imgItems", images)
				.put("replayItems", replies).put("goodItems", goods);
	}

	private JSONObject notice(JSONObject n) throws JSONException {
		boolean company = "8".equals(string(n, "keytype"));
		JSONObject from = row(company ? "companies" : "users", string(n, "from_id"));
		return pick(n, "id", "keyid", "from_id", "content", "regdate").put("keytype", num(string(n, "keytype")))
				.put("dealflag", num(string(n, "dealflag"))).put("nickname", string(from, company ? "name" : "nickname"))
				.put("avatar", url(string(from, company ? "logo" : "avatar")));
	}

	private JSONArray imgs(String keytype, String keyid) throws JSONException {
		List<JSONObject> rows = where("imgs", "keytype", keytype, "keyid", keyid);
		Collections.sort(rows, (a, b) -> num(string(a, "orderby")) - num(string(b, "orderby")));
		JSONArray out = new JSONArray();
		for (JSONObject r : rows) {
			out.put(pick(r, "id", "client_id", "content", "orderby").put("imgurl", url(string(r, "file"))).put("imgurlbig", url(string(r, "file"))));
		}
		return out;
	}

	// ---- state helpers ----

	private void notify(String to, String noticetype, String keytype, String keyid, String content) throws JSONException {
		if (!to.equals(id(me))) {
			insert("notices", "client_id", to, "noticetype", noticetype, "keytype", keytype, "keyid", keyid, "from_id", id(me),
					"content", content, "dealflag", "0");
		}
	}

	private void join(JSONObject c) throws JSONException {
		failIf(!string(me, "company_id").isEmpty(), 1, "您已加入公司，请先退出");
		me.put("company_id", id(c)).put("company_role", "3");
	}

	private JSONObject myCompany() {
		JSONObject c = row("companies", string(me, "company_id"));
		failIf(c == null, 1, "您还未加入任何公司");
		return c;
	}

	/** The company, when the caller is its super admin or admin. */
	private JSONObject admin(String company) {
		JSONObject c = myCompany();
		failIf(!id(c).equals(company) || "3".equals(string(me, "company_role")), 403, "没有权限");
		return c;
	}

	private JSONObject myBuilding() {
		return row("buildings", string(row("companies", string(me, "company_id")), "building_id"));
	}

	private String invitation() {
		return string(me, "nickname") + "邀请你加入企邻，和同楼的同事、邻居一起交流：" + base;
	}

	private List<JSONObject> tableRows(String table) {
		List<JSONObject> rows = db.get(table);
		if (rows == null) {
			db.put(table, rows = new ArrayList<JSONObject>());
		}
		return rows;
	}

	private List<JSONObject> where(String table, String... keyValues) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject r : tableRows(table)) {
			boolean all = true;
			for (int i = 0; i < keyValues.length; i += 2) {
				all &= string(r, keyValues[i]).equals(keyValues[i + 1]);
			}
			if (all) {
				out.add(r);
			}
		}
		return out;
	}

	private static List<JSONObject> filter(List<JSONObject> rows, Predicate<JSONObject> keep) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject r : rows) {
			if (keep.test(r)) {
				out.add(r);
			}
		}
		return out;
	}

	private static void failIf(boolean refused, int code, String msg) {
		if (refused) {
			throw new Fail(code, msg);
		}
	}

	private boolean has(String table, String... keyValues) {
		return !where(table, keyValues).isEmpty();
	}

	private void remove(String table, String... keyValues) {
		tableRows(table).removeAll(where(table, keyValues));
	}

	/** The id of the ad page's query "id=…". */
	private static String adId(HttpExchange ex) {
		String query = String.valueOf(ex.getRequestURI().getQuery());
		return query.startsWith("id=") ? query.substring(3) : "";
	}

	private JSONObject row(String table, String id) {
		return id.isEmpty() ? null : first(where(table, "id", id));
	}

	/** The row, or the failure that the screens read as a gone page. */
	private JSONObject need(String table, String id) {
		JSONObject r = row(table, id);
		failIf(r == null, 404, GONE);
		return r;
	}

	private JSONObject insert(String table, String... keyValues) throws JSONException {
		Integer last = lastId.get(table);
		if (last == null) {
			last = 0;
			for (JSONObject r : tableRows(table)) {
				last = Math.max(last, num(id(r)));
			}
		}
		lastId.put(table, ++last);
		JSONObject r = new JSONObject().put("id", "" + last).put("regdate", now());
		for (int i = 0; i < keyValues.length; i += 2) {
			r.put(keyValues[i], keyValues[i + 1]);
		}
		tableRows(table).add(r);
		return r;
	}

	/** One page of rows: exactly sys_pagesize long from page × sys_pagesize (all rows without a page). */
	private List<JSONObject> slice(List<JSONObject> rows) {
		if (!params.containsKey("page")) {
			return rows;
		}
		int from = Math.max(0, num(param("page"))) * pagesize();
		return new ArrayList<JSONObject>(rows.subList(Math.min(from, rows.size()), Math.min(from + pagesize(), rows.size())));
	}

	/** {"listItems": [...]}, each row through view (as it is when view is null). */
	private JSONObject list(List<JSONObject> rows, View view) throws JSONException {
		JSONArray items = new JSONArray();
		for (JSONObject r : rows) {
			items.put(view == null ? r : view.of(r));
		}
		return new JSONObject().put("listItems", items);
	}

	private JSONObject page(List<JSONObject> rows, View view) throws JSONException {
		return list(slice(rows), view);
	}

	private static JSONArray arr(JSONObject o) {
		return new JSONArray().put(o);
	}

	private static List<JSONObject> desc(List<JSONObject> rows) {
		List<JSONObject> out = new ArrayList<JSONObject>(rows);
		Collections.reverse(out);
		return out;
	}

	private static JSONObject first(List<JSONObject> rows) {
		return rows.isEmpty() ? null : rows.get(0);
	}

	private static JSONObject pick(JSONObject r, String... keys) throws JSONException {
		JSONObject o = new JSONObject();
		for (String key : keys) {
			o.put(key, string(r, key));
		}
		return o;
	}

	/** A company matches an empty or "无" keyword, else one in its name or its building's name. */
	private boolean matches(JSONObject c, String keyword) {
		return keyword.isEmpty() || "无".equals(keyword) || string(c, "name").contains(keyword)
				|| string(row("buildings", string(c, "building_id")), "name").contains(keyword);
	}

	private static boolean inCity(JSONObject b, String city) {
		return city.isEmpty() || "全部".equals(city) || city.equals(string(b, "city")) || city.equals(string(b, "district"));
	}

	private static double[] point(String lng, String lat) {
		try {
			return new double[] { Double.parseDouble(lng), Double.parseDouble(lat) };
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Kilometres from at ({lng, lat}) to the building; MAX_VALUE when either is unknown. */
	private static double distance(JSONObject b, double[] at) {
		double[] to = point(string(b, "lng"), string(b, "lat"));
		if (at == null || to == null) {
			return Double.MAX_VALUE;
		}
		double lat1 = Math.toRadians(at[1]), lat2 = Math.toRadians(to[1]), dLng = Math.toRadians(to[0] - at[0]);
		double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	private static String km(JSONObject b, double[] at) {
		double d = distance(b, at);
		return d == Double.MAX_VALUE ? "" : String.format(Locale.US, "%.2f", d);
	}

	private static Comparator<JSONObject> byDistance(final double[] at) {
		return (a, b) -> Double.compare(distance(a, at), distance(b, at));
	}

	private String param(String key) {
		return params.containsKey(key) ? params.get(key).trim() : "";
	}

	private int pagesize() {
		return sys.optInt("sys_pagesize", 10);
	}

	private String url(String file) {
		return file.isEmpty() ? "" : base + "files/" + file;
	}

	private static String string(JSONObject o, String key) {
		return o == null ? "" : o.optString(key, "");
	}

	private static String string(Map<String, String> map, String key) {
		return map.containsKey(key) ? map.get(key) : "";
	}

	private static String id(JSONObject o) {
		return string(o, "id");
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	private static String between(String text, String start) {
		int from = text.indexOf(start) + start.length();
		return text.substring(from, text.indexOf('"', from));
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** A small one-coloured PNG standing in for a seed picture. */
	private static byte[] png(int colour) throws IOException {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 256; i++) {
			image.setRGB(i % 16, i / 16, colour | 0x404040);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}

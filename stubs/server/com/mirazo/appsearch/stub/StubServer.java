/*
 * Stand-in of the app's own server, for development and tests (not part of the app). It answers the
 * calls of the app's handler classes: POST <appsearch.server>service<Name>Servlet with a UTF-8 JSON
 * body whose key "0" names the method, answered with the gzip of the JSON result. Answers are
 * computed from catalogue.json (next to this package) and from what the app stored, kept in memory
 * until stop(). It also serves the catalogue's package files (files/) and icons (icons/); market
 * URLs under /189store.com/ act as that market: a request there is redirected (303) to the file.
 */
package com.mirazo.appsearch.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mirazo.appsearch.bean.pojo.AppMerge;
import com.mirazo.appsearch.bean.pojo.Browse;
import com.mirazo.appsearch.bean.pojo.Download;
import com.mirazo.appsearch.bean.pojo.InstallRecord;
import com.mirazo.appsearch.bean.pojo.PageInation;
import com.mirazo.appsearch.bean.pojo.PrickRecord;
import com.mirazo.appsearch.bean.pojo.SearchAppCategory;
import com.mirazo.appsearch.bean.pojo.SearchParam;
import com.mirazo.appsearch.bean.pojo.Share;
import com.mirazo.appsearch.bean.pojo.TCateMap;
import com.mirazo.appsearch.bean.pojo.User;
import com.mirazo.appsearch.bean.pojo.UserMark;
import com.mirazo.appsearch.constant.Const;
import com.mirazo.appsearch.util.GzipUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class StubServer {

	/** The key HandlerInstallRecordMapperServlet encrypts its body with. */
	private static final String INSTALL_RECORD_KEY = "ENCRYPTION_KEY_PLACEHOLDER";

	private static final Comparator<JSONObject> HOT = Comparator.comparingLong(a -> -a.getLongValue("nDownloadNumber"));
	private static final Comparator<JSONObject> NEWEST = (a, b) -> b.getDate("dReleaseDate").compareTo(a.getDate("dReleaseDate"));
	private static final Comparator<JSONObject> BEST = (a, b) -> Float.compare(b.getFloatValue("fScore"), a.getFloatValue("fScore"));

	private static HttpServer server;
	private static ExecutorService executor;
	private static File dir;
	private static List<JSONObject> apps, categories, topics;
	/** What the app stored, by servlet name. */
	private static final Map<String, List<Object>> stored = new HashMap<>();

	/** Starts the stand-in on the port given (default 8090) and prints the setting that points the app at it. */
	public static void main(String[] args) throws Exception {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("app server stand-in: -Dappsearch.server=http://127.0.0.1:" + port + "/appsearch/");
	}

	/**
	 * Loads the catalogue afresh, forgets what was stored and listens on 127.0.0.1:port (0 picks a
	 * free port). The catalogue folder is the system property appsearch.stub.dir, by default
	 * stubs/server under the working directory. Returns the bound port.
	 */
	public static synchronized int start(int port) throws IOException {
		stop();
		dir = new File(System.getProperty("appsearch.stub.dir", "stubs/server"));
		JSONObject catalogue = JSON.parseObject(new String(Files.readAllBytes(new File(dir, "catalogue.json").toPath()), StandardCharsets.UTF_8));
		apps = catalogue.getJSONArray("apps").toJavaList(JSONObject.class);
		categories = catalogue.getJSONArray("categories").toJavaList(JSONObject.class);
		topics = catalogue.getJSONArray("topics").toJavaList(JSONObject.class);
		stored.clear();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", StubServer::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	/** A copy of the records the app stored through that servlet (e.g. "serviceShareServlet"), oldest first. */
	public static synchronized List<Object> records(String servlet) {
		return new ArrayList<>(stored.getOrDefault(servlet, new ArrayList<>()));
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = GzipUtil.convertToBytes(ex.getRequestBody());
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort());
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (path.endsWith("Servlet") && "POST".equals(ex.getRequestMethod())) {
				byte[] answer;
				try {
					answer = GzipUtil.compressBytes(GzipUtil.toJSONBytes(call(name, body, base)));
				} catch (Exception e) {
					// a request this server cannot read
					send(ex, 400, e.toString().getBytes(StandardCharsets.UTF_8));
					return;
				}
				send(ex, 200, answer);
			} else if (path.startsWith("/189store.com/") && !path.startsWith("/189store.com/files/")) {
				ex.getResponseHeaders().set("Location", base + "/189store.com/files/" + name);
				send(ex, 303, null);
			} else {
				File file = new File(dir, (path.startsWith("/icons/") ? "icons/" : "files/") + name);
				if (!(path.startsWith("/icons/") || path.startsWith("/files/") || path.startsWith("/189store.com/files/"))
						|| !name.matches("[\\w.-]+") || !file.isFile()) {
					send(ex, 404, null);
					return;
				}
				byte[] data = Files.readAllBytes(file.toPath());
				ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive");
				ex.getResponseHeaders().set("Accept-Length", String.valueOf(data.length));
				send(ex, 200, data);
			}
		} catch (Exception e) {
			send(ex, 500, null);
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, byte[] data) throws IOException {
		ex.sendResponseHeaders(status, data == null ? -1 : data.length);
		if (data != null) {
			ex.getResponseBody().write(data);
		}
	}

	private static synchronized Object call(String servlet, byte[] body, String base) throws Exception {
		if (servlet.equals("serviceInstallRecordServlet")) {
			// encrypted with DES, then gzipped
			Cipher cipher = Cipher.getInstance(Const.DES_Algorithm);
			cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance(Const.DES_Algorithm)
					.generateSecret(new DESKeySpec(INSTALL_RECORD_KEY.getBytes(StandardCharsets.UTF_8))));
			body = cipher.doFinal(GzipUtil.extractBytes(body));
		}
		JSONObject req = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
		String method = servlet + "." + req.getString("0");
		switch (method) {
		case "serviceAppMergeServlet.selectAutoTip":
			List<String> names = new ArrayList<>();
			for (JSONObject a : search(arg(req, "keyword", String.class))) {
				if (names.size() < 10) {
					names.add(a.getString("vcAppName"));
				}
			}
			return names;
		case "serviceAppMergeServlet.selectSearch":
			return page(search(Objects.requireNonNull(arg(req, "searchParam", SearchParam.class).getKeyword())), req, base);
		case "serviceAppMergeServlet.selectSearchList":
			List<JSONObject> listed = new ArrayList<>();
			for (Integer id : arg(req, "listInteger", JSONArray.class).toJavaList(Integer.class)) {
				listed.add(app(id));
			}
			return merge(listed, base);
		case "serviceAppMergeServlet.selectRecommendApp":
			int type = arg(req, "type", Integer.class);
			if (type != 2 && type != 3) {
				throw new IllegalArgumentException("type " + type);
			}
			return page(sorted(type == 2 ? HOT : NEWEST), req, base);
		case "serviceAppMergeServlet.selectUserGuessApp":
			// first the categories this user browsed or downloaded most, the best scored first within
			long user = arg(req, "nUserId", Long.class);
			Map<String, Integer> weight = new HashMap<>();
			for (Object o : records("serviceBrowseServlet")) {
				count(weight, user, ((Browse) o).getNUserId(), ((Browse) o).getNAppMergeId());
			}
			for (Object o : records("serviceDownloadServlet")) {
				count(weight, user, ((Download) o).getNUserId(), ((Download) o).getNAppMergeId());
			}
			List<JSONObject> guess = sorted(BEST);
			guess.sort(Comparator.comparingInt(a -> -weight.getOrDefault(a.getString("vcAppCategoryName"), 0)));
			return page(guess, req, base);
		case "serviceAppMergeServlet.selectSoftTopicAppName":
			List<SearchAppCategory> topicRows = new ArrayList<>();
			for (JSONObject t : topics) {
				SearchAppCategory row = new SearchAppCategory();
				row.setNAppCategoryId(t.getLong("nAppCategoryId"));
				row.setVcCategoryLevel1(t.getString("vcCategoryLevel1"));
				row.setVcDesc(t.getString("vcDesc"));
				row.setVcIconName(t.getString("vcIconName"));
				row.setnRank(topicRows.size() + 1);
				topicRows.add(row);
			}
			return topicRows;
		case "serviceAppMergeServlet.selectSoftTopicApp":
			long topicId = arg(req, "nAppCategoryId", Long.class);
			List<JSONObject> topicApps = new ArrayList<>();
			for (JSONObject t : topics) {
				if (t.getLongValue("nAppCategoryId") == topicId) {
					for (Integer id : t.getJSONArray("apps").toJavaList(Integer.class)) {
						topicApps.add(app(id));
					}
				}
			}
			return page(topicApps, req, base);
		case "serviceAppMergeServlet.selectSoftGuessApp":
			// related apps: the same category first, then the best scored; never the app itself
			JSONObject of = app(arg(req, "nAppMergeId", Long.class));
			List<JSONObject> related = sorted(BEST);
			related.remove(of);
			if (of != null) {
				related.sort(Comparator.comparing(a -> !a.getString("vcAppCategoryName").equals(of.getString("vcAppCategoryName"))));
			}
			return merge(related.subList(0, Math.min(Const.ROW_NUM_FOR_ANDROID, related.size())), base);
		case "serviceAppMergeServlet.selectDetailAppMergeInfo":
			JSONObject detail = app(arg(req, "nAppMergeId", Long.class));
			return detail == null ? null : merge(detail, base);
		case "serviceAppMergeServlet.selectLatestAppsearch":
			List<JSONObject> own = sorted(NEWEST);
			own.removeIf(a -> !Const.APPSEARCH_PACKAGE_NAME.equals(a.getString("vcPackageName")));
			return merge(own, base);
		case "serviceCategoryServlet.selectCategoryList":
			String level1 = arg(req, "vcCategoryLevel1", String.class);
			List<TCateMap> rows = new ArrayList<>();
			for (JSONObject c : categories) {
				if (level1.equals(c.getString("vcCategoryLevel1"))) {
					TCateMap row = new TCateMap();
					row.setnCategoryId(c.getInteger("nCategoryId"));
					row.setVcCategoryLevel1(level1);
					row.setVcCategoryLevel2(c.getString("vcCategoryLevel2"));
					row.setVcCategoryDesc(c.getString("vcCategoryDesc"));
					row.setVcIconName(c.getString("vcIconName"));
					row.setnRank(rows.size() + 1);
					rows.add(row);
				}
			}
			return rows;
		case "serviceCategoryServlet.selectCategoryByLevel":
			List<JSONObject> inCategory = category(arg(req, "vcCategoryLevel2", String.class));
			return new PageInation(inCategory.size(), merge(inCategory.subList(0, Math.min(Const.ROW_NUM_FOR_ANDROID, inCategory.size())), base), true);
		case "serviceCategoryServlet.selectCategoryByPage":
			JSONObject criteria = arg(req, "mCategoryCriteria", JSONObject.class);
			List<JSONObject> slice = category(Objects.requireNonNull(criteria.getString("vcCategoryLevel2")));
			int from = Math.min(criteria.getIntValue("offset"), slice.size());
			return merge(slice.subList(from, Math.min(from + criteria.getIntValue("limit"), slice.size())), base);
		case "serviceUserServlet.selectByExample":
			List<Object> users = records("serviceUserServlet");
			users.removeIf(u -> !Objects.equals(((User) u).getNImsi(), req.getString("nImsi")));
			return users;
		case "serviceUserServlet.insert":
			return insert(servlet, req, "record", User.class, (u, id) -> {
				u.setNUserId(id);
				if (u.getDCreateTime() == null) {
					u.setDCreateTime(new Date());
				}
			});
		case "serviceBrowseServlet.insert":
			return insert(servlet, req, "browse", Browse.class, Browse::setNBrowseId);
		case "serviceDownloadServlet.insert":
			return insert(servlet, req, "download", Download.class, (d, id) -> {
				d.setNDownloadId(id);
				JSONObject a = app(d.getNAppMergeId());
				if (a != null) {
					a.put("nDownloadNumber", a.getLongValue("nDownloadNumber") + 1);
				}
			});
		case "servicePrickRecordServlet.insert":
			return insert(servlet, req, "prickRecord", PrickRecord.class, PrickRecord::setNTPrickRecordId);
		case "serviceShareServlet.insert":
			return insert(servlet, req, "share", Share.class, Share::setNShareId);
		case "serviceUserMarkServlet.insert":
			return insert(servlet, req, "userMark", UserMark.class, (m, id) -> {
				m.setNMarkId(id);
				if (m.getDMark() == null) {
					m.setDMark(new Date());
				}
			});
		case "serviceUserMarkServlet.selectUserMark":
			long markedApp = arg(req, "nAppMergeId", Long.class);
			List<Object> marks = records("serviceUserMarkServlet");
			marks.removeIf(m -> !Objects.equals(((UserMark) m).getNAppMergeId(), markedApp));
			marks.sort(Comparator.comparing((Object m) -> ((UserMark) m).getDMark()).thenComparing(m -> ((UserMark) m).getNMarkId()).reversed());
			return marks;
		case "serviceInstallRecordServlet.insertBatch":
			for (InstallRecord r : JSON.parseArray(arg(req, "listInstallRecord", String.class), InstallRecord.class)) {
				store(servlet, r, InstallRecord::setNInstallRecordId);
			}
			return 1;
		default:
			throw new IllegalArgumentException("no call " + method);
		}
	}

	private static <T> T arg(JSONObject req, String key, Class<T> type) {
		return Objects.requireNonNull(req.getObject(key, type), key);
	}

	private static <T> int insert(String servlet, JSONObject req, String key, Class<T> type, BiConsumer<T, Long> setId) {
		store(servlet, arg(req, key, type), setId);
		return 1;
	}

	private static <T> void store(String servlet, T record, BiConsumer<T, Long> setId) {
		List<Object> list = stored.computeIfAbsent(servlet, s -> new ArrayList<>());
		setId.accept(record, (long) list.size() + 1);
		list.add(record);
	}

	private static void count(Map<String, Integer> weight, long user, Long recordUser, Long appId) {
		JSONObject a = app(appId);
		if (recordUser != null && recordUser == user && a != null) {
			weight.merge(a.getString("vcAppCategoryName"), 1, Integer::sum);
		}
	}

	private static JSONObject app(Number id) {
		for (JSONObject a : apps) {
			if (id != null && a.getLongValue("nAppMergeId") == id.longValue()) {
				return a;
			}
		}
		return null;
	}

	private static List<JSONObject> sorted(Comparator<JSONObject> order) {
		List<JSONObject> list = new ArrayList<>(apps);
		list.sort(order);
		return list;
	}

	/** Apps whose name or description holds the keyword: name matches first, the most downloaded first within. */
	private static List<JSONObject> search(String keyword) {
		String k = keyword.trim().toLowerCase(Locale.ROOT);
		List<JSONObject> byName = new ArrayList<>(), byDesc = new ArrayList<>();
		for (JSONObject a : sorted(HOT)) {
			if (a.getString("vcAppName").toLowerCase(Locale.ROOT).contains(k)) {
				byName.add(a);
			} else if (a.getString("vcDesc").toLowerCase(Locale.ROOT).contains(k)) {
				byDesc.add(a);
			}
		}
		byName.addAll(byDesc);
		return byName;
	}

	private static List<JSONObject> category(String level2) {
		List<JSONObject> list = new ArrayList<>(apps);
		list.removeIf(a -> !level2.equals(a.getString("vcAppCategoryName")));
		return list;
	}

	/** PageInation's list form: the ids of all, the first page as AppMerge. */
	private static PageInation page(List<JSONObject> list, JSONObject req, String base) {
		List<Integer> ids = new ArrayList<>();
		for (JSONObject a : list) {
			ids.add(a.getInteger("nAppMergeId"));
		}
		return new PageInation(ids, merge(list.subList(0, Math.min(Const.ROW_NUM_FOR_ANDROID, list.size())), base), req.getBooleanValue("mIsAndroidRequest"));
	}

	private static List<AppMerge> merge(List<JSONObject> list, String base) {
		List<AppMerge> merged = new ArrayList<>();
		for (JSONObject a : list) {
			if (a != null) {
				merged.add(merge(a, base));
			}
		}
		return merged;
	}

	/** The catalogue's app as the server sends it: its markets merged, one comma-separated entry each. */
	private static AppMerge merge(JSONObject a, String base) {
		AppMerge m = new AppMerge();
		m.setNAppMergeId(a.getLong("nAppMergeId"));
		m.setVcAppName(a.getString("vcAppName"));
		m.setVcVersionCode(a.getString("vcVersionCode"));
		m.setVcAppCategoryName(a.getString("vcAppCategoryName"));
		m.setVcAuthor(a.getString("vcAuthor"));
		m.setFCost(a.getString("fCost"));
		m.setDReleaseDate(a.getDate("dReleaseDate"));
		m.setNDownloadNumber(a.getLong("nDownloadNumber"));
		m.setNAppSize(String.format(Locale.ROOT, "%.1fKB", new File(dir, "files/" + a.getString("file")).length() / 1024.0));
		m.setFScore(a.getFloat("fScore"));
		m.setVcAppIconUrl(base + a.getString("vcAppIconUrl"));
		m.setVcDesc(a.getString("vcDesc"));
		m.setVcSupportAndroid(a.getString("vcSupportAndroid"));
		StringJoiner names = new StringJoiner(","), urls = new StringJoiner(","), packages = new StringJoiner(","), ids = new StringJoiner(",");
		for (JSONObject market : a.getJSONArray("markets").toJavaList(JSONObject.class)) {
			names.add(market.getString("vcMarketName"));
			urls.add(base + market.getString("vcAppUrl"));
			packages.add(a.getString("vcPackageName"));
			ids.add(market.getString("nAppInfoId"));
		}
		m.setVcMarketName(names.toString());
		m.setVcAppUrl(urls.toString());
		m.setVcPackageName(packages.toString());
		m.setNAppInfoId(ids.toString());
		return m;
	}
}

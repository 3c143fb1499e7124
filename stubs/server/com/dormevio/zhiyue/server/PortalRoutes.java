package com.dormevio.zhiyue.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The app square and the regions: the portal's apps ("portalApps"), searching them, an app's build
 * parameters; the regions ("regions"), nearest first when the app sends where it is, and the user's choice.
 */
public class PortalRoutes {

	final State state;
	final StartupRoutes startup;
	final UserRoutes users;

	public PortalRoutes(State state) {
		this.state = state;
		this.startup = new StartupRoutes(state);
		this.users = new UserRoutes(state);
	}

	public void addTo(Router router) {
		router.on("api/portal/apps", req -> users.page(req, list("portalApps"), PortalRoutes::appInfo))
				.on("api/portal/all", req -> Json.arr(apps(null)))
				.on("api/app/search", req -> Json.arr(apps(req.require("keyword"))))
				.on("api/app/info", this::appInfo)
				.on("api/portal/regions", req -> regions(req, null))
				.on("api/portal/search", req -> regions(req, req.require("keyword")))
				.on("api/portal/setRegion", this::setRegion)
				.on("api/portal/startup", this::portalStartup);
	}

	List<ObjectNode> list(String name) {
		List<ObjectNode> items = new ArrayList<ObjectNode>();
		for (JsonNode item : state.list(name))
			items.add((ObjectNode) item);
		return items;
	}

	/** AppInfo {id, name, icon, desc}. */
	static ObjectNode appInfo(ObjectNode app) {
		return Json.pick(app, "id", "name", "icon", "desc");
	}

	/** The portal's apps whose name or description holds the keyword (all of them for null). */
	List<ObjectNode> apps(String keyword) {
		List<ObjectNode> found = new ArrayList<ObjectNode>();
		for (ObjectNode app : list("portalApps")) {
			if (keyword == null || app.path("name").asText().contains(keyword) || app.path("desc").asText().contains(keyword))
				found.add(appInfo(app));
		}
		return found;
	}

	/** BuildParam of an app: that of this server's own app or of a portal app that has its own, else the app's name, icon and intro. */
	Object appInfo(Request req) {
		String appId = req.require("appId");
		ObjectNode app = appId.equals(state.app().path("id").asText()) ? state.app()
				: UserRoutes.found(state.find("portalApps", "id", appId), "应用不存在");
		if (app.has("buildParam"))
			return ((ObjectNode) app.get("buildParam").deepCopy()).put("id", app.path("id").asLong());
		return Json.obj("id", app.path("id").asLong(), "name", app.path("name").asText(),
				"icon", app.path("icon").asText(), "intro", app.path("desc").asText());
	}

	/** PortalRegions {items, next, total}: regions (holding the keyword), nearest first to lbs "lng,lat". */
	Object regions(Request req, String keyword) {
		String lbs = req.param("lbs", null);
		List<ObjectNode> found = new ArrayList<ObjectNode>();
		for (ObjectNode region : list("regions")) {
			if (keyword == null || region.path("name").asText().contains(keyword)) {
				ObjectNode view = Json.pick(region, "id", "name", "appId").put("distance", -1);
				if (lbs != null && lbs.matches("-?[\\d.]+,-?[\\d.]+"))
					view.put("distance", distance(region, lbs.split(",")));
				found.add(view);
			}
		}
		found.sort((a, b) -> Long.compare(a.path("distance").asLong(), b.path("distance").asLong()));
		ObjectNode page = (ObjectNode) users.page(req, found, r -> r);
		return page.put("total", "" + found.size());
	}

	/** Metres from the region's centre to lng,lat, on a sphere. */
	static long distance(ObjectNode region, String[] lngLat) {
		double lat1 = Math.toRadians(region.path("lat").asDouble()), lat2 = Math.toRadians(Double.parseDouble(lngLat[1]));
		double dLng = Math.toRadians(Double.parseDouble(lngLat[0]) - region.path("lng").asDouble());
		double cos = Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLng);
		return Math.round(6371000 * Math.acos(Math.max(-1, Math.min(1, cos))));
	}

	/** The user's region becomes the one chosen; answers PortalRegion. */
	Object setRegion(Request req) {
		ObjectNode region = UserRoutes.found(state.find("regions", "id", req.require("region")), "地区不存在");
		ObjectNode chosen = Json.pick(region, "id", "name", "appId");
		req.requireUser().set("region", chosen);
		return chosen;
	}

	/** PortalStartup: AppStartup with the user's region and the first page of regions. */
	Object portalStartup(Request req) {
		ObjectNode answer = (ObjectNode) startup.startup(req);
		ObjectNode user = req.user();
		if (user != null && user.has("region"))
			answer.set("region", user.get("region"));
		answer.set("regions", (JsonNode) regions(req, null));
		return answer;
	}
}

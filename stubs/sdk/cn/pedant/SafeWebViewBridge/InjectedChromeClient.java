// Stand-in for pedant's Safe Java-JS WebView Bridge (cn.pedant.SafeWebViewBridge): InjectedChromeClient.
// Instead of addJavascriptInterface, it injects into each page a JS object named injectedName whose
// functions are the public static methods of injectedCls that take a WebView first. A call goes through
// prompt() as JSON {"method": name, "args": [...]}; onJsPrompt runs the method with the WebView and the
// arguments (strings, numbers, booleans) and answers {"code": 200, "result": ...}, or code 500 on failure.
// Alerts are confirmed without a dialog.
package cn.pedant.SafeWebViewBridge;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashSet;
import java.util.Set;

public class InjectedChromeClient extends WebChromeClient {

	private final String injectedName;
	private final Class<?> injectedCls;
	private boolean injected;

	public InjectedChromeClient(String injectedName, Class injectedCls) {
		this.injectedName = injectedName;
		this.injectedCls = injectedCls;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		result.confirm();
		return true;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (newProgress <= 25) {
			injected = false;
		} else if (!injected) {
			view.loadUrl(injectionScript());
			injected = true;
		}
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		result.confirm(call(view, message));
		return true;
	}

	private String injectionScript() {
		Set<String> names = new LinkedHashSet<String>();
		for (Method method : bridgeMethods()) {
			names.add(method.getName());
		}
		StringBuilder js = new StringBuilder("javascript:(function(){if(window.").append(injectedName)
				.append(")return;var o={};");
		for (String name : names) {
			js.append("o.").append(name).append("=function(){return JSON.parse(prompt(JSON.stringify({method:'")
					.append(name).append("',args:Array.prototype.slice.call(arguments)}))).result;};");
		}
		return js.append("window.").append(injectedName).append("=o;})()").toString();
	}

	private String call(WebView view, String message) {
		JSONObject answer = new JSONObject();
		try {
			JSONObject request = new JSONObject(message);
			JSONArray args = request.optJSONArray("args");
			int argCount = args == null ? 0 : args.length();
			for (Method method : bridgeMethods()) {
				Class<?>[] types = method.getParameterTypes();
				if (method.getName().equals(request.getString("method")) && types.length == argCount + 1) {
					Object[] values = new Object[types.length];
					values[0] = view;
					for (int i = 0; i < argCount; i++) {
						values[i + 1] = convert(args.get(i), types[i + 1]);
					}
					answer.put("code", 200).put("result", method.invoke(null, values));
					return answer.toString();
				}
			}
			answer.put("code", 500).put("result", "no method " + request.getString("method"));
		} catch (Exception e) {
			try {
				answer.put("code", 500).put("result", String.valueOf(e));
			} catch (JSONException ignored) {
			}
		}
		return answer.toString();
	}

	private Set<Method> bridgeMethods() {
		Set<Method> methods = new LinkedHashSet<Method>();
		for (Method method : injectedCls.getDeclaredMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (Modifier.isPublic(method.getModifiers()) && Modifier.isStatic(method.getModifiers())
					&& types.length > 0 && types[0] == WebView.class) {
				methods.add(method);
			}
		}
		return methods;
	}

	private static Object convert(Object value, Class<?> type) {
		if (value == JSONObject.NULL) {
			return null;
		}
		if (type == String.class) {
			return String.valueOf(value);
		}
		if (type == int.class || type == Integer.class) {
			return ((Number) value).intValue();
		}
		if (type == long.class || type == Long.class) {
			return ((Number) value).longValue();
		}
		if (type == double.class || type == Double.class) {
			return ((Number) value).doubleValue();
		}
		return value;
	}
}

package GalnoVex;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

/**
 * Sends one request described by a row: url, requestType (GET, POST, PATCH or DELETE) and
 * postdata, a JSON body. The response's headers are put back into the row as header:name, their
 * angle brackets written as &lt; and &gt;. An error status raises a ConnectorException with the
 * message and code read at the error paths of the JSON body.
 */
public class RequestTransport {
	private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(30)).build();
	private String[] messagePaths = { "/json/message" };
	private String[] codePaths = new String[0];

	public void setErrorPaths(String[] messagePaths, String[] codePaths) {
		this.messagePaths = messagePaths;
		this.codePaths = codePaths;
	}

	public String send(Row request) {
		String method = TextHelper.defaultIfEmpty(request.get("requestType"), "GET").toUpperCase();
		String body = request.get("postdata");
		HttpResponse<String> response;
		try {
			HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(request.get("url")))
					.timeout(Duration.ofSeconds(60)).header("Accept", "application/json");
			if (body == null || method.equals("GET") || method.equals("DELETE")) {
				builder.method(method, HttpRequest.BodyPublishers.noBody());
			} else {
				builder.header("Content-Type", "application/json").method(method, HttpRequest.BodyPublishers.ofString(body));
			}
			response = CLIENT.send(builder.build(), HttpResponse.BodyHandlers.ofString());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new ConnectorOperationException(e);
		} catch (IOException | IllegalArgumentException e) {
			throw new ConnectorException("500", "Unable to send the request to " + request.get("url") + ": " + Utils.getMessage(e));
		}
		response.headers().map().forEach((name, values) -> request.set("header:" + name,
				values.get(0).replace("<", "&lt;").replace(">", "&gt;")));
		if (response.statusCode() >= 400) {
			String message = firstValue(response.body(), messagePaths);
			String code = firstValue(response.body(), codePaths);
			throw new ConnectorException(TextHelper.defaultIfEmpty(code, String.valueOf(response.statusCode())),
					TextHelper.defaultIfEmpty(message, "HTTP " + response.statusCode() + " " + response.body()));
		}
		return response.body();
	}

	private static String firstValue(String json, String[] paths) {
		for (String path : paths) {
			String value = JsonRowReader.valueAt(json, path);
			if (!TextUtil.isEmpty(value))
				return value;
		}
		return null;
	}
}

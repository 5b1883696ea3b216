package org.com.dm.stub;

import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.h2.tools.RunScript;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * STAND-IN for the services backend, which cannot be had here: a small working replacement on the
 * JDK's HttpServer and an in-memory H2 database loaded from SQL scripts. Each endpoint takes the
 * POSTed JSON object and answers {"MESSAGE":{"CODE","MSG"},"DATA":[...]}, every value as text.
 * Start alone: java org.com.dm.stub.ServiciosStub [port] [script...] (default 8090 stubs/demo.sql).
 */
public class ServiciosStub {

	private static final Gson GSON = new GsonBuilder().serializeNulls().create();
	private static final String COLUMNAS = "ID_COMPONENTE, ID_VISTA, ID_TIPO_COMPONENTE, ID_ESQUEMA, ORDEN, "
			+ "NOMBRE_PARAMETRO, ACCION, DESCRIPCION, TITLE, PLACEHOLDER, STYLE, LONGITUD, REQUERIDO, READONLY, "
			+ "TABINDEX, INITIAL, MULTIPLE_SELECT, MULTIPLE_LABEL, ONLY_ALPHA, DEFAULT_DATE, MAX_DATE, MIN_DATE, "
			+ "DATE_PICKER_BEGIN_TO, LINK_ELIMINAR, SHOW_PREVIEW";
	private static int bases;

	private final Connection connection;
	private final HttpServer server;

	public ServiciosStub(int port, String... scripts) throws Exception {
		connection = DriverManager.getConnection("jdbc:h2:mem:servicios" + (++bases) + ";DB_CLOSE_DELAY=-1");
		for (String script : scripts) {
			load(script);
		}
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/services/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		String[] scripts = args.length > 1 ? java.util.Arrays.copyOfRange(args, 1, args.length)
				: new String[] { "stubs/demo.sql" };
		new ServiciosStub(port, scripts);
		System.out.println("Servicios en http://localhost:" + port + "/services");
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public synchronized void load(String script) throws Exception {
		try (Reader reader = new FileReader(script)) {
			RunScript.execute(connection, reader);
		}
	}

	private synchronized void handle(HttpExchange exchange) {
		Map<String, Object> respuesta = new LinkedHashMap<String, Object>();
		Map<String, String> message = new LinkedHashMap<String, String>();
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		message.put("CODE", "0");
		message.put("MSG", "OK");
		try {
			JsonObject params = JsonParser
					.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
					.getAsJsonObject();
			String servicio = exchange.getRequestURI().getPath().substring("/services".length());
			if (servicio.equals("/componentes/vista")) {
				JsonObject vista = vista(params);
				run("SELECT ID_VISTA, PAGE, VISTA, REGLA_NAVEGACION FROM VISTA WHERE ID_VISTA = :view", vista, data);
				if (data.isEmpty()) {
					message.put("CODE", "1");
					message.put("MSG", "Vista no encontrada: " + vista.get("view").getAsString());
				}
			} else if (servicio.equals("/componentes")) {
				run("SELECT " + COLUMNAS + " FROM COMPONENTE WHERE ID_VISTA = :view ORDER BY CAST(ORDEN AS INT)",
						vista(params), data);
			} else if (servicio.equals("/componentes/parametros")) {
				run("SELECT CAMPO, PARAMETRO FROM COMPONENTE_PARAMETRO WHERE ID_VISTA = :id_vista "
						+ "AND ID_COMPONENTE = :ID_COMPONENTE", params, data);
			} else {
				List<Map<String, String>> sentencia = new ArrayList<Map<String, String>>();
				JsonObject componente = new JsonObject();
				componente.add("ID_COMPONENTE", params.get("ID_COMPONENTE"));
				run("SELECT SENTENCIA FROM COMPONENTE WHERE ID_COMPONENTE = :ID_COMPONENTE", componente, sentencia);
				if (sentencia.isEmpty()) {
					throw new SQLException("Componente no encontrado: " + params.get("ID_COMPONENTE"));
				}
				boolean select = run(sentencia.get(0).get("SENTENCIA"), params, data);
				if (select && data.isEmpty() && !servicio.equals("/componente")) {
					message.put("CODE", "1");
					message.put("MSG", "Sin resultados");
				}
			}
		} catch (Exception ex) {
			message.put("CODE", "-1");
			message.put("MSG", String.valueOf(ex.getMessage()));
			data.clear();
		}
		respuesta.put("MESSAGE", message);
		respuesta.put("DATA", data);
		try {
			byte[] body = GSON.toJson(respuesta).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** La vista se nombra con "view" o, sin el, con el primer valor. */
	private static JsonObject vista(JsonObject params) {
		JsonObject vista = new JsonObject();
		JsonElement nombre = params.has("view") ? params.get("view")
				: params.entrySet().isEmpty() ? null : params.entrySet().iterator().next().getValue();
		vista.addProperty("view", nombre == null || nombre.isJsonNull() ? null : nombre.getAsString());
		return vista;
	}

	/**
	 * Ejecuta la sentencia con sus :nombre como parametros JDBC; con ADJUNTOS, una vez por archivo.
	 * Devuelve si fue un SELECT.
	 */
	private boolean run(String sql, JsonObject params, List<Map<String, String>> data) throws SQLException {
		List<String> nombres = new ArrayList<String>();
		String jdbc = parse(sql, nombres);
		List<JsonObject> ejecuciones = new ArrayList<JsonObject>();
		if (params.has("ADJUNTOS") && params.get("ADJUNTOS").isJsonArray()) {
			for (JsonElement adjunto : (JsonArray) params.get("ADJUNTOS")) {
				JsonObject valores = params.deepCopy();
				for (Map.Entry<String, JsonElement> campo : adjunto.getAsJsonObject().entrySet()) {
					valores.add(campo.getKey(), campo.getValue());
				}
				ejecuciones.add(valores);
			}
		} else {
			ejecuciones.add(params);
		}
		boolean select = false;
		for (JsonObject valores : ejecuciones) {
			try (PreparedStatement statement = connection.prepareStatement(jdbc, Statement.RETURN_GENERATED_KEYS)) {
				for (int i = 0; i < nombres.size(); i++) {
					JsonElement valor = valores.get(nombres.get(i));
					statement.setString(i + 1, valor == null || valor.isJsonNull() ? null : valor.getAsString());
				}
				select = statement.execute();
				if (select) {
					rows(statement.getResultSet(), data);
				} else {
					ResultSet keys = statement.getGeneratedKeys();
					Map<String, String> row = new LinkedHashMap<String, String>();
					if (keys.next()) {
						row.put("ID", keys.getString(1));
					} else {
						row.put("FILAS", String.valueOf(statement.getUpdateCount()));
					}
					data.add(row);
				}
			}
		}
		return select;
	}

	private static void rows(ResultSet rs, List<Map<String, String>> data) throws SQLException {
		ResultSetMetaData meta = rs.getMetaData();
		while (rs.next()) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				row.put(meta.getColumnLabel(i), rs.getString(i));
			}
			data.add(row);
		}
	}

	/** Cambia cada :nombre (fuera de comillas) por ? y anota su nombre. */
	private static String parse(String sql, List<String> nombres) {
		StringBuilder jdbc = new StringBuilder();
		boolean comillas = false;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '\'') {
				comillas = !comillas;
			}
			int fin = i + 1;
			while (!comillas && c == ':' && fin < sql.length()
					&& (Character.isLetterOrDigit(sql.charAt(fin)) || sql.charAt(fin) == '_')) {
				fin++;
			}
			if (fin > i + 1) {
				nombres.add(sql.substring(i + 1, fin));
				jdbc.append('?');
				i = fin - 1;
			} else {
				jdbc.append(c);
			}
		}
		return jdbc.toString();
	}
}

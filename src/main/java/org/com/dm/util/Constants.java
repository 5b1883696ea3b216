/*
 * Holds the service paths and settings, read once from JVM system properties (-Ddm.*) when the
 * class loads; a property set later has no effect until restart. Callers concatenate RUTA_SERVICES
 * with a REST_SERVICE_* path, as Commit does with RUTA_SERVICES + REST_SERVICE_SAVE. CONTENT_TYPE
 * maps an upper-case file extension to its MIME type.
 */
package org.com.dm.util;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Constantes y parametros de la aplicacion; los parametros son propiedades del sistema (-Ddm.*).
 */
public final class Constants {

	/**
	 * Only static members are used, so no instance is ever needed.
	 */
	private Constants() {
	}

	/**
	 * The second argument applies only when the property is unset at class load.
	 */
	public static final String RUTA_SERVICES = System.getProperty("dm.services", "http://localhost:8090/services");
	public static final String RUTA_RECURSOS = System.getProperty("dm.recursos", "/resources");

	public static final String REST_SERVICE_COMPONENTES_VIEW = "/componentes/vista";
	public static final String REST_SERVICE_COMPONENTES = "/componentes";
	/**
	 * Singular path used by Load and Mail to fetch one component's data, unlike the plural paths
	 * that list components.
	 */
	public static final String REST_SERVICE_COMPONENT = "/componente";
	public static final String REST_SERVICE_COMPONENTES_PARAMETERES = "/componentes/parametros";
	public static final String REST_SERVICE_SAVE = "/guardar";
	public static final String REST_SERVICE_SAVE_CLOB = "/guardarclob";

	// REPOSITORIO SVN DE LOS REQUERIMIENTOS
	public static final String SVN_URL = System.getProperty("dm.svn.url", "http://localhost/svn");
	public static final String SVN_USER = System.getProperty("dm.svn.user", "");
	public static final String SVN_PASSWORD = System.getProperty("dm.svn.password", "");

	// SERVIDOR DE CORREO
	public static final String SMTP_HOST = System.getProperty("dm.smtp.host", "localhost");
	/**
	 * Kept as text; Mail places it into the JavaMail Properties as a String.
	 */
	public static final String SMTP_PORT = System.getProperty("dm.smtp.port", "25");
	public static final String SMTP_FROM = System.getProperty("dm.smtp.from", "dm@localhost");

	/**
	 * Shared BigDecimal of -1 so callers compare against one instance instead of building new
	 * ones.
	 */
	public static final BigDecimal ONE_NEGATIVE_BIGDECIMAL = new BigDecimal(-1);

	// TIPO MIME POR EXTENSION DE ARCHIVO (EN MAYUSCULAS)
	public static final Map<String, String> CONTENT_TYPE = new HashMap<String, String>();
	static {
		// Keys are upper case only, so callers must upper-case the extension; a lookup with "pdf"
		// finds nothing.
		CONTENT_TYPE.put("PDF", "application/pdf");
		CONTENT_TYPE.put("DOC", "application/msword");
		CONTENT_TYPE.put("DOCX", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		CONTENT_TYPE.put("XLS", "application/vnd.ms-excel");
		CONTENT_TYPE.put("XLSX", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		CONTENT_TYPE.put("PPT", "application/vnd.ms-powerpoint");
		CONTENT_TYPE.put("PPTX", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
		CONTENT_TYPE.put("TXT", "text/plain");
		CONTENT_TYPE.put("CSV", "text/csv");
		CONTENT_TYPE.put("XML", "application/xml");
		CONTENT_TYPE.put("HTML", "text/html");
		CONTENT_TYPE.put("ZIP", "application/zip");
		CONTENT_TYPE.put("JPG", "image/jpeg");
		CONTENT_TYPE.put("JPEG", "image/jpeg");
		CONTENT_TYPE.put("PNG", "image/png");
		CONTENT_TYPE.put("GIF", "image/gif");
		CONTENT_TYPE.put("BMP", "image/bmp");
	}
}

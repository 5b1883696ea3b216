/*
 * Fetches mail rows from the component service using the schema and component ids of the given
 * component row. It then builds one HTML message per row and sends each through SMTP, with host,
 * port and sender taken from Constants. One Session serves all messages. A failed send throws and
 * ends the loop, so earlier rows stay sent and later ones are not sent.
 */
package org.com.dm.json;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.servlet.http.HttpServletRequest;

import org.com.dm.util.Constants;
import org.com.dm.util.Lanzador;
import org.springframework.ui.ModelMap;
import org.springframework.web.client.RestTemplate;

/**
 * Envia por SMTP los correos que devuelve el componente: una fila por correo, columnas PARA, ASUNTO y
 * MENSAJE (HTML).
 */
public class Mail {

	public void send(HttpServletRequest request, LinkedHashMap<String, Object> parametro, ModelMap model,
			RestTemplate restTemplate, LinkedHashMap linkedHashMap) throws Exception {
		// Overwrites these keys in the caller's parametro map, so the caller sees them afterwards.
		parametro.put("ID_ESQUEMA", linkedHashMap.get("ID_ESQUEMA").toString());
		parametro.put("ID_COMPONENTE", linkedHashMap.get("ID_COMPONENTE").toString());
		// A non-zero CODE makes sendReturnData throw before any mail is built.
		List<LinkedHashMap<String, Object>> list = new Lanzador(restTemplate)
				.sendReturnData(Constants.RUTA_SERVICES + Constants.REST_SERVICE_COMPONENT, parametro, model, request);
		Properties properties = new Properties();
		properties.put("mail.smtp.host", Constants.SMTP_HOST);
		properties.put("mail.smtp.port", Constants.SMTP_PORT);
		Session session = Session.getInstance(properties);
		for (LinkedHashMap<String, Object> correo : list) {
			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(Constants.SMTP_FROM));
			// PARA may hold several comma-separated addresses. A missing PARA throws
			// NullPointerException, while a missing ASUNTO or MENSAJE becomes the text "null"
			// through String.valueOf.
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(correo.get("PARA").toString()));
			message.setSubject(String.valueOf(correo.get("ASUNTO")), "UTF-8");
			message.setContent(String.valueOf(correo.get("MENSAJE")), "text/html; charset=UTF-8");
			Transport.send(message);
		}
	}
}

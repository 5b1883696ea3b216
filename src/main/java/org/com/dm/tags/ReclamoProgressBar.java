/*
 * Renders a jQuery UI progress bar for one component in the session's active view list. doStartTag
 * looks the component up by id and writes a div, a label span and an inline script. The script
 * sets the bar's max to valorMaximo, or 100 when it is null, and its value to the component's
 * value. It then colours the bar by which quarter of the maximum the value reaches, using
 * progresion as computed in setValorMaximo. When no component matches, only an empty line is
 * written.
 */
package org.com.dm.tags;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.com.dm.bean.VistaComponente;
import org.com.dm.bean.VistaComponenteList;
import org.com.dm.web.controller.ControllerSessionComponent;

/**
 * Tag que dibuja una barra de progreso (jQuery UI) con el valor del
 * componente indicado, coloreada según el tramo alcanzado.
 */
public class ReclamoProgressBar extends TagSupport {
	private String componente;
	/**
	 * Width of one colour band, a quarter of the maximum. It stays 0 until setValorMaximo parses a
	 * number; then every threshold is 0 and any value shows purple.
	 */
	private Integer progresion = 0;
	private String valorMaximo;

	public ReclamoProgressBar() {
	}

	public int doStartTag() throws JspException {
		try {
			HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
			VistaComponenteList vistaComponenteList = new ControllerSessionComponent().getActiveComponentsViewList(request);
			// A null result leaves control empty, so no bar markup is emitted.
			VistaComponente vistaComponente = vistaComponenteList.getComponentByIdComponente(componente);
			String control="";
			if(vistaComponente!=null){
				// In the browser, a non-numeric value or one below 1 becomes 0. The thresholds are
				// fixed server-side as multiples of progresion: with max 100, progresion is 25, so
				// a value of 30 fails <25 but passes <50 and is yellow, while 100 or more is
				// purple.
				control = 
					"<div id='progressbar_"+ componente +"'></div> \n" +
					"<span name='label_progressbar_"+ componente +"' id='label_progressbar_"+ componente +"'></span> \n" +
					"<script> \n" +
					"$(function() { \n" +
					"var dias  = parseInt('"+escapeJs(String.valueOf(vistaComponente.getValue()))+"'); \n" +
					"var total = parseInt('"+(valorMaximo == null?"100":valorMaximo.trim()) +"'); \n" +
					"if(isNaN(dias) || dias < 1){ \n" +
					"\t  dias = 0; \n" +
					"} \n" +
					"$('#progressbar_"+ componente +"').progressbar(); \n" +
					"$('#progressbar_"+ componente +"').progressbar('option', 'max', total); \n" +
					"$('#progressbar_"+ componente +"').progressbar('option', 'value', dias); \n" +
					"$('#progressbar_"+ componente +"').css({  }); \n" +
					"if(dias < "+ (progresion * 1) +"){ \n" +
					"\t  $('#progressbar_"+ componente +" > div').css({ 'background-color': 'Green' }); \n" +
					"}else if(dias < "+ (progresion * 2) +"){ \n" +
					"\t  $('#progressbar_"+ componente +" > div').css({ 'background-color': 'Yellow' }); \n" +
					"}else if(dias < "+ (progresion * 3) +"){ \n" +
					"\t  $('#progressbar_"+ componente +" > div').css({ 'background-color': 'Orange' }); \n" +
					"}else if(dias < "+ (progresion * 4) +"){ \n" +
					"\t  $('#progressbar_"+ componente +" > div').css({ 'background-color': 'Red' }); \n" +
					"}else{ \n" +
					"\t  $('#progressbar_"+ componente +" > div').css({ 'background-color': 'Purple' }); \n" +
					"} \n" +
					"$('#label_progressbar_"+ componente +"').html('<strong><b>'+dias+' / '+total+'</b></strong>'); \n" +
					"}); \n" +
					"</script>";
			}

			JspWriter out = pageContext.getOut();
			out.println(control);
		}catch (IOException e) {
			throw new JspException("Error: IOException" + e.getMessage());
		}
		// The tag body is never evaluated.
		return SKIP_BODY;
	}
	
	public int doEndTag() throws JspException {
        return EVAL_PAGE;
	}
	
	/**
	 * Escapa un valor para insertarlo dentro de un literal JavaScript entre comillas simples.
	 */
	private static String escapeJs(String value){
		StringBuilder sb = new StringBuilder(value.length());
		for(int i = 0; i < value.length(); i++){
			char c = value.charAt(i);
			switch(c){
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				// Angle brackets become hex escapes so the value cannot close the surrounding
				// script element.
				case '<': sb.append("\\x3c"); break;
				case '>': sb.append("\\x3e"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	public void setComponente(String componente){
		this.componente = componente;
	}
	
	/**
	 * Guarda el valor máximo y calcula el tamaño de cada uno de los cuatro tramos de color.
	 */
	public void setValorMaximo(String valorMaximo){
		this.valorMaximo = valorMaximo;
		try{
			// Integer division follows, so 10 gives bands ending at 2, 4, 6 and 8. A null or
			// non-numeric value throws and is printed, leaving progresion unchanged while
			// valorMaximo is still stored.
			this.progresion = Integer.parseInt(valorMaximo);
			this.progresion = this.progresion / 4;
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}

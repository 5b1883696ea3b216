/*
 * JSP tag that writes the markup produced by org.com.dm.json.Map for one component of the active
 * view. doStartTag looks up the component named by componente and copies the tag's dataIntro,
 * dataStep, dataPosition, dataToolTipClass and dataHighLightClass values onto it. It then builds
 * an ordered parameter map from related components plus the schema and component ids, and sends it
 * through Lanzador to the URL built from Constants.RUTA_SERVICES and REST_SERVICE_COMPONENT. The
 * component, the response, the id, style, title and the update and showLoading flags are passed to
 * the renderer, and its output is printed. The tag body is skipped, and the page continues
 * afterwards.
 */
package org.com.dm.tags;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;
import org.com.dm.bean.VistaComponente;
import org.com.dm.bean.VistaComponenteList;
import org.com.dm.util.Constants;
import org.com.dm.util.Lanzador;
import org.com.dm.util.Util;
import org.com.dm.web.controller.ControllerSessionComponent;
import org.springframework.web.client.RestTemplate;

public class MapTag  extends TagSupport{
	
	private String componente;
	/**
	 * style is passed to the renderer as given, null included.
	 */
	private String style;
	private String title;
	/**
	 * update and showLoading stay strings here and are turned into booleans only in doStartTag.
	 */
	private String update;
	private String showLoading;
	private String dataIntro;
	private String dataStep;
	private String dataToolTipClass;
	private String dataHighLightClass;
	private String dataPosition;
	private final static Logger logger = Logger.getLogger(MapTag.class);


	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public int doStartTag() throws JspException {
		// A new RestTemplate is created on each call and handed to Lanzador for the service
		// request.
		RestTemplate restTemplate   = new RestTemplate();
		try {	
			HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();//obtiene el request	
			VistaComponenteList vistaComponenteList = new ControllerSessionComponent().getActiveComponentsViewList(request);
			VistaComponente vistaComponente = vistaComponenteList.getComponentByIdComponente(componente);
			// Unset tag attributes are null, and they still overwrite whatever the component held.
			vistaComponente.setDataIntro(dataIntro);
			vistaComponente.setDataStep(dataStep);
			vistaComponente.setDataPosition(dataPosition);
			vistaComponente.setDataToolTipClass(dataToolTipClass);
			vistaComponente.setDataHighLightClass(dataHighLightClass);
			logger.info("load component"+vistaComponente.getId_tipo_componente()+"/"+vistaComponente.getId_vista()+"/"+vistaComponente.getId_componente());
			LinkedHashMap<Integer,String> parametro =new LinkedHashMap<Integer, String>();
			String nombre_parametro = vistaComponente.getNombre_parametro();
			// Only components whose id contains nombre_parametro and whose orden is non-empty
			// contribute, keyed by Integer.parseInt(orden). A null value becomes "", a duplicate
			// orden keeps the later value, and a non-numeric orden throws NumberFormatException.
			if(nombre_parametro != null && nombre_parametro.compareTo("")!=0){
				for(Map.Entry<String,VistaComponente> temp: vistaComponenteList.getMapComponents().entrySet()){
					if(temp.getValue().getId_componente().contains(nombre_parametro) && temp.getValue().getOrden() != null && !temp.getValue().getOrden().equals(""))
						parametro.put(Integer.parseInt(temp.getValue().getOrden()),temp.getValue().getValue()==null?"":temp.getValue().getValue().toString());	
				}
			}
			LinkedHashMap<String,Object> parametrosAll = new Util().ordenar(parametro);
			parametrosAll.put("ID_ESQUEMA", vistaComponente.getId_esquema());
			parametrosAll.put("ID_COMPONENTE", vistaComponente.getId_componente());
			// The response map goes to the renderer unchanged. The renderer is written as
			// org.com.dm.json.Map in full because java.util.Map is imported under the short name.
			LinkedHashMap  beanResponse  = new Lanzador(restTemplate).sendReturnMessage(Constants.RUTA_SERVICES+Constants.REST_SERVICE_COMPONENT, parametrosAll,null);
			// A missing title becomes "". update is off and showLoading on unless set to "true" or
			// "false".
			String control =new org.com.dm.json.Map().load(vistaComponente,beanResponse,componente,style,title==null?"":title,Boolean.parseBoolean(update),showLoading==null||Boolean.parseBoolean(showLoading));
			JspWriter out = pageContext.getOut();//Writer de la pagina
			out.println(control);
		}catch(IOException e){
			// Every failure, IO or not, reaches the container as a JspException that carries only
			// the message text, while the stack trace goes to standard error.
			e.printStackTrace();
       		throw new JspException("Error: IOException" + e.getMessage()); 
        }catch(Exception e){
			e.printStackTrace();
       		throw new JspException("Error: IOException" + e.getMessage()); 
        }
		// SKIP_BODY means the tag's body content is not rendered.
		return SKIP_BODY;
	}
	
	@Override
	public int doEndTag() throws JspException {
		// EVAL_PAGE lets the rest of the JSP run after the tag.
		return EVAL_PAGE;
	}

	public String getComponente() {
		return componente;
	}

	public void setComponente(String componente) {
		this.componente = componente;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUpdate() {
		return update;
	}

	public void setUpdate(String update) {
		this.update = update;
	}

	public String getShowLoading() {
		return showLoading;
	}

	public void setShowLoading(String showLoading) {
		this.showLoading = showLoading;
	}

	public String getDataIntro() {
		return dataIntro;
	}

	public void setDataIntro(String dataIntro) {
		this.dataIntro = dataIntro;
	}

	public String getDataStep() {
		return dataStep;
	}

	public void setDataStep(String dataStep) {
		this.dataStep = dataStep;
	}

	public String getDataToolTipClass() {
		return dataToolTipClass;
	}

	public void setDataToolTipClass(String dataToolTipClass) {
		this.dataToolTipClass = dataToolTipClass;
	}

	public String getDataHighLightClass() {
		return dataHighLightClass;
	}

	public void setDataHighLightClass(String dataHighLightClass) {
		this.dataHighLightClass = dataHighLightClass;
	}

	public String getDataPosition() {
		return dataPosition;
	}

	public void setDataPosition(String dataPosition) {
		this.dataPosition = dataPosition;
	}

}
